/*
 * Passes settled selection changes of the expense table on to
 * ExpenseTypeDialog2.updateButtonState, ignoring intermediate adjusting events such as those fired
 * during a mouse drag.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ExpenseSelectionListener implements ListSelectionListener {
    final ExpenseTypeDialog2 owner;

    ExpenseSelectionListener(ExpenseTypeDialog2 owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }

        owner.updateButtonState();
    }
}
