/*
 * Passes final row-selection changes in the credit-note table to the dialog, skipping adjusting
 * events, so each settled selection reloads the note once and refreshes export.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class CreditNoteSelectionListener2 implements ListSelectionListener {

    final CreditNoteListDialog3 owner;

    CreditNoteSelectionListener2(CreditNoteListDialog3 owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        owner.loadSelectedNote();
        owner.updateExportButton();
    }
}
