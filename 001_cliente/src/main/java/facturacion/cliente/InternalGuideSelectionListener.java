/*
 * Re-runs the guide dialog's export enablement each time the table selection settles, skipping the
 * events fired while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class InternalGuideSelectionListener implements ListSelectionListener {

    final InternalGuideListDialog dialogo;

    InternalGuideSelectionListener(InternalGuideListDialog dialogo) {
        this.dialogo = dialogo;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        dialogo.habilitarExportar();
    }
}
