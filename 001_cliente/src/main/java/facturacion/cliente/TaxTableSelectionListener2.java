/*
 * Calls the dialog's updateControls once a tax-table selection change has settled, ignoring
 * adjusting events, so the remove button follows the selected row.
 */
package facturacion.cliente;

class TaxTableSelectionListener2 implements
        javax.swing.event.ListSelectionListener {

    final PurchaseBookExtraDialog dialog;

    TaxTableSelectionListener2(PurchaseBookExtraDialog dialog) {
        this.dialog = dialog;
    }

    public void valueChanged(javax.swing.event.ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        dialog.updateControls();
    }
}
