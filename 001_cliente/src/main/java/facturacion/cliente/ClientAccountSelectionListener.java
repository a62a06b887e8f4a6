/*
 * Forwards row selection changes from the client statement table to its dialog, ignoring
 * intermediate adjusting events so button states refresh once per finished selection.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ClientAccountSelectionListener implements ListSelectionListener {

    final ClientAccountStatementDialog owner;

    ClientAccountSelectionListener(ClientAccountStatementDialog owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent lse) {
        if (lse.getValueIsAdjusting()) {
            return;
        }
        owner.updateButtonStates();
    }
}
