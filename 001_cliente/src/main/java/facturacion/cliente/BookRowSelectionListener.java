/*
 * Turns selection changes in the sales book dialog's declare table into a refresh of its copy and
 * delete buttons.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class BookRowSelectionListener implements ListSelectionListener {
    final SalesBookDialog dialog;
    
    BookRowSelectionListener(SalesBookDialog dialog) {
        this.dialog = dialog;
    }
    
    public void valueChanged(ListSelectionEvent e) {
        // The event fires repeatedly while a selection is being dragged, so only the final,
        // settled selection is passed on.
        if (e.getValueIsAdjusting()) {
            return;
        }
        this.dialog.updateButtons();
    }
    
}
