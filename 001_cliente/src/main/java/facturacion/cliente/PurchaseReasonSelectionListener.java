/*
 * Forwards completed selection changes in the reason table to PurchaseReasonDialog.updateButtons,
 * ignoring intermediate events fired while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class PurchaseReasonSelectionListener implements ListSelectionListener {
    final PurchaseReasonDialog dialog;

    PurchaseReasonSelectionListener(final PurchaseReasonDialog dialog) {
        this.dialog = dialog;
    }

    public void valueChanged(final ListSelectionEvent listSelectionEvent) {
        if (listSelectionEvent.getValueIsAdjusting()) {
            return;
        }
        dialog.updateButtons();
    }
}
