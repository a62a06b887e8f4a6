/*
 * Refreshes the buttons of a BoletaDialog2 whenever the selection in a table it watches settles.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DeudaRefreshListener implements ListSelectionListener {
    DeudaRefreshListener(BoletaDialog2 dialog) {
        this.owner = dialog;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        // Adjusting events are skipped so the refresh happens once per completed selection.
        if(event.getValueIsAdjusting()) {
            return;
        } else {
            this.owner.refreshButtons();
            return;
        }
    }

    final BoletaDialog2 owner;
}
