/*
 * Re-checks the client dialog's button state each time its table selection settles, skipping the
 * intermediate events fired while a selection is still being adjusted.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ClientSelectListener implements ListSelectionListener {

    final ClientSelectDialog owner;

    ClientSelectListener(ClientSelectDialog owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting())
            return;

        //Sucede cuando cambia la lista ...
        owner.updateButtonState();
    }
}
