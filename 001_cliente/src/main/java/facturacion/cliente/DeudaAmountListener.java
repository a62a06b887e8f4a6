/*
 * Copies the observation text box of a BoletaDialog2 into the payment selected in its line table,
 * on every insert, removal or attribute change of the text.
 */
package facturacion.cliente;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import facturacion.ent.Payment;
import reutil.Util;

class DeudaAmountListener implements DocumentListener {
    DeudaAmountListener(BoletaDialog2 dialog) {
        this.owner = dialog;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        // The selected row doubles as the index into owner.payments, so both must list the
        // payments in the same order. No selection means the edit is dropped.
        int i = this.owner.lineTable.getSelectedRow();
        if(i == -1)
            return;
        Payment agselect = (Payment)owner.payments.get(i);
        // Only observation is updated here; other payment fields are left alone.
        agselect.observation = Util.formatearMay(owner.fieldObservation.getText());
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        changedUpdate(e);
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        changedUpdate(e);
    }

    final BoletaDialog2 owner;
}
