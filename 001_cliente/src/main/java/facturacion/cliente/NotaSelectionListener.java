/*
 * Forwards selection changes from the notes table to its dialog, which reloads the note's lines
 * and re-checks the Accept button.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class NotaSelectionListener implements ListSelectionListener {
    final SalesNoteSelectDialog owner;

    NotaSelectionListener(SalesNoteSelectDialog owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        // Skips the intermediate events sent while a selection is still being dragged.
        if (event.getValueIsAdjusting())
            return;
        owner.onNotaSelected();
        owner.updateAcceptButton();
    }
}
