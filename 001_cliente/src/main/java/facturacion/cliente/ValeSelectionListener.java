/*
 * After each completed selection change, has the owning transfer dialog fill a suggested amount
 * and then re-evaluate whether saving is allowed.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ValeSelectionListener implements ListSelectionListener {
    final PaymentTransferDialog owner;

    ValeSelectionListener(final PaymentTransferDialog owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(final ListSelectionEvent event) {
        // Ignores in-progress adjustments.
        if (event.getValueIsAdjusting()) {
            return;
        }
        // Runs before the save check, so that check evaluates the dialog after the amount is
        // filled.
        this.owner.fillSuggestedAmount();
        this.owner.updateSaveEnabled();
    }
}
