/*
 * Forwards notesTable selection changes to DebitNoteListDialog, skipping adjusting events so one
 * finished selection triggers one note fetch, then refreshes the dialog's enabled controls.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class NoteSelectionListener2 implements ListSelectionListener {

    final DebitNoteListDialog owner;

    NoteSelectionListener2(DebitNoteListDialog owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        owner.loadSelectedNote();
        owner.refreshState();
    }
}
