/*
 * Makes the work order dialog re-check export enablement once a table selection change settles,
 * ignoring events fired while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class WorkOrderSelectionListener implements ListSelectionListener {

    final WorkOrderListDialog dialogo;

    WorkOrderSelectionListener(WorkOrderListDialog dialogo) {
        this.dialogo = dialogo;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        dialogo.habilitarExportar();
    }
}
