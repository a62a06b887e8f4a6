/*
 * Passes settled row-selection changes from the documents table to updateButtonStates, ignoring
 * events while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionOwnerListenerA implements ListSelectionListener
{
    final InvoiceListDialog5 owner;

    SelectionOwnerListenerA(InvoiceListDialog5 owner)
    {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e)
    {
        if (e.getValueIsAdjusting())
            return;

        owner.updateButtonStates();
    }
}
