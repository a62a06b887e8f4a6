/*
 * Calls dialog.updateButtons each time the PaymentTermSearchDialog table selection settles,
 * ignoring adjusting events, so Aceptar tracks whether a row is selected.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class PaymentTermSelectionListener
implements ListSelectionListener {
    final PaymentTermSearchDialog dialog;

    PaymentTermSelectionListener(PaymentTermSearchDialog paymenttermsearchdialog) {
        dialog = paymenttermsearchdialog;
    }

    public void valueChanged(ListSelectionEvent listselectionevent) {
        if(listselectionevent.getValueIsAdjusting())
            return;
        else
        {
            dialog.updateButtons();
            return;
        }
    }
}
