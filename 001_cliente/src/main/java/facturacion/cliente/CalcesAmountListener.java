/*
 * Mirrors the payment comment box of a ReceiptDialog into the payment chosen in its payments
 * table. Every edit of the box rewrites that payment's fields.
 */
package facturacion.cliente;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import facturacion.ent.Payment;
import reutil.Util;

class CalcesAmountListener implements DocumentListener {
    CalcesAmountListener(ReceiptDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void changedUpdate(DocumentEvent event) {
        // The selected table row is also used as the index into owner.payments, so that list must
        // stay in the same order as the table rows. With no row selected, the edit is ignored.
        int i = this.owner.tablaPagos.getSelectedRow();
        if(i == -1)
            return;
        Payment agselect = (Payment)owner.payments.get(i);
        // One formatted value is written to three fields, so comment, detailText and observation
        // always stay equal.
        agselect.comment = agselect.detailText = agselect.observation = Util.formatearMay(owner.txtComentarioPago.getText());
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        changedUpdate(e);
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        changedUpdate(e);
    }

    final ReceiptDialog owner;
}
