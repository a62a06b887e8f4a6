/*
 * Forwards each completed table selection change to AddressSelectDialog.updateAcceptState,
 * skipping events that are still adjusting, so the Accept button follows the selection.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AddressSelectionListener implements ListSelectionListener {

    final AddressSelectDialog owner;

    AddressSelectionListener(final AddressSelectDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        owner.updateAcceptState();
    }
}
