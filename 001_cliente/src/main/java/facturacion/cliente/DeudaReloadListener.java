/*
 * On each settled selection change, updates a BoletaDialog2's observation display and then its
 * buttons.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DeudaReloadListener implements ListSelectionListener {
    DeudaReloadListener(BoletaDialog2 dialog) {
        this.owner = dialog;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        if(event.getValueIsAdjusting()) {
            return;
        } else {
            // Observation is updated first, so refreshButtons sees the state of the new row.
            this.owner.updateObservation();
            this.owner.refreshButtons();
            return;
        }
    }

    final BoletaDialog2 owner;
}
