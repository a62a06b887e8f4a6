/*
 * Forwards a finished selection change to StockMovementDialog2, first updating its selected
 * voucher and then its button states, and skips events still marked as adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RefrescoSeleccionListener
        implements ListSelectionListener {

    final StockMovementDialog2 vista;

    RefrescoSeleccionListener(StockMovementDialog2 vista) {
        this.vista = vista;
    }

    @Override
    public void valueChanged(ListSelectionEvent lse) {
        if (lse.getValueIsAdjusting())  // ignorar eventos consecutivos
        {
            return;
        }
        vista.updateSelectedVoucher();
        vista.updateButtonStates();

    }
}
