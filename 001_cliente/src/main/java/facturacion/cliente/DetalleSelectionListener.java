/*
 * Forwards row-selection changes from the payment detail table to PaymentDetailDialog, calling
 * actualizarEstado only once a selection change has finished adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DetalleSelectionListener implements ListSelectionListener {
    final PaymentDetailDialog owner;

    DetalleSelectionListener(PaymentDetailDialog owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        if (!event.getValueIsAdjusting()) {
            owner.actualizarEstado();
        }
    }
}
