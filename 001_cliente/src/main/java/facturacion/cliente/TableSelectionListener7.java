/*
 * Calls DocumentSearchDialog.updateButtons only once a table selection change has settled,
 * ignoring adjusting events, so the accept button follows the final selection.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener7 implements ListSelectionListener {

    final DocumentSearchDialog owner;

    TableSelectionListener7(DocumentSearchDialog owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent evt) {
        if (evt.getValueIsAdjusting()) {
            // operation not yet ended
            return;
        }
        this.owner.updateButtons();
    }
}
