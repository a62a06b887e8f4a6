/*
 * Relays selection changes in the orders table to PurchaseOrderListDialog, which reloads the
 * chosen order's lines and re-enables its buttons.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class OrderSelectionListener implements ListSelectionListener {

    final PurchaseOrderListDialog dialog;

    OrderSelectionListener(PurchaseOrderListDialog aDialog) {
        dialog = aDialog;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Skips intermediate events while a selection is still changing, so each order is fetched
        // once.
        if (e.getValueIsAdjusting()) {
            return;
        }
        dialog.loadSelectedOrder();
        dialog.updateButtonStates();
    }
}
