/*
 * Forwards table selection changes to ClientAssignDialog.updateButtons once the selection settles,
 * ignoring intermediate events that are still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ClientSelectionListener implements ListSelectionListener {

    final ClientAssignDialog dialog;

    ClientSelectionListener(ClientAssignDialog d) {
        dialog = d;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }

        dialog.updateButtons();
    }
}
