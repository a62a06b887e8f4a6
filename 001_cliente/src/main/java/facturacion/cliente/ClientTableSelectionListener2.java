/*
 * Forwards settled selection changes on the client table to ClientSearchDialog.updateButtons, so
 * the accept button follows the selection.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ClientTableSelectionListener2 implements ListSelectionListener {

    final ClientSearchDialog owner;

    ClientTableSelectionListener2(ClientSearchDialog owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        // Skips intermediate events while the selection is still changing.
        if (event.getValueIsAdjusting())
            return;

        this.owner.updateButtons();
    }

}
