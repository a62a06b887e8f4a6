/*
 * Skips events while the selection is still adjusting. Once a change settles, it calls
 * loadSelectedPayment and then refreshButtons on its DeletedPaymentsDialog2.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class PaymentTableSelectionListener implements ListSelectionListener {

    final DeletedPaymentsDialog2 owner;

    PaymentTableSelectionListener(DeletedPaymentsDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        if (event.getValueIsAdjusting())
            return;

        owner.loadSelectedPayment();
        owner.refreshButtons();
    }
}
