/*
 * Updates the bulk purchase import dialog's buttons once a row selection settles, skipping events
 * sent while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowChangeListener implements ListSelectionListener {

    final BulkPurchaseImportDialog owner;

    RowChangeListener(BulkPurchaseImportDialog owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        owner.updateButtonStates();
    }
}
