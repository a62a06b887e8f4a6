/*
 * Forwards table selection changes to SectorComunaAssignDialog.updateButtons once the selection
 * settles, ignoring intermediate events that are still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SectorComunaSelectionListener implements ListSelectionListener {

    final SectorComunaAssignDialog dialog;

    SectorComunaSelectionListener(SectorComunaAssignDialog d) {
        dialog = d;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }

        dialog.updateButtons();
    }
}
