/*
 * Calls CreditNoteSelectDialog.updateButtonState whenever the table selection settles, ignoring
 * intermediate adjusting events, so the accept button tracks the selection.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class CreditNoteSelectionListener implements ListSelectionListener {

    final CreditNoteSelectDialog dialog;

    CreditNoteSelectionListener(CreditNoteSelectDialog adaptee) {
        dialog = adaptee;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        dialog.updateButtonState();
    }
}
