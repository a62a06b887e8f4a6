/*
 * Refreshes the controls of a ReceiptDialog whenever the selection in a table it watches settles.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class CalcesRefreshListener implements ListSelectionListener {
    CalcesRefreshListener(ReceiptDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        // Adjusting events fire repeatedly during a drag; skipping them makes the refresh run once
        // per final selection.
        if(event.getValueIsAdjusting()) {
            return;
        } else {
            this.owner.refreshControls();
            return;
        }
    }

    final ReceiptDialog owner;
}
