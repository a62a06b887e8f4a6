/*
 * Keeps AccountSelectDialog's Aceptar button in step with the table selection, calling
 * updateButtonState only after each selection change has settled.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AccountSelectionListener implements ListSelectionListener {

    final AccountSelectDialog owner;

    AccountSelectionListener(AccountSelectDialog o) {
        owner = o;
    }

    public void valueChanged(ListSelectionEvent event) {
        if (event.getValueIsAdjusting()) {
            return;
        }
        owner.updateButtonState();
    }
}
