/*
 * Reloads the detail table of a DeudaConsultaDialog and runs its onLoaded hook each time the
 * summary selection settles.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DeudaConsultaSelectionListener implements ListSelectionListener {
    @Override
    public void valueChanged(ListSelectionEvent event) {
        // Skipping adjusting events means the detail is rebuilt once per final selection.
        if(event.getValueIsAdjusting())
            return;
        owner.loadDetail();
        owner.onLoaded();
    }

    DeudaConsultaSelectionListener(DeudaConsultaDialog dialog) {
        owner = dialog;
    }

    final DeudaConsultaDialog owner;
}
