/*
 * Refreshes the dialog's button states when the non-recoverable VAT table's row selection changes,
 * skipping intermediate events while the selection is still adjusting.
 */
package facturacion.cliente;

class NonRecoverableTableSelectionListener implements
        javax.swing.event.ListSelectionListener {

    final PurchaseBookExtraDialog dialog;

    NonRecoverableTableSelectionListener(PurchaseBookExtraDialog dialog) {
        this.dialog = dialog;
    }

    public void valueChanged(javax.swing.event.ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        dialog.updateControls();
    }
}
