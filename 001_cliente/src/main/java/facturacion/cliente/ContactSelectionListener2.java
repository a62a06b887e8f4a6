/*
 * Relays selection changes on the contact list to ContactSelectionDialog.updateButtons once the
 * change is final, ignoring the intermediate events fired while the selection is still moving.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ContactSelectionListener2
        implements ListSelectionListener
{
    final ContactSelectionDialog owner;

    ContactSelectionListener2(ContactSelectionDialog o)
    {
        owner = o;
    }

    public void valueChanged(ListSelectionEvent e)
    {
        if (e.getValueIsAdjusting())
            return;
        owner.updateButtons();
    }
}
