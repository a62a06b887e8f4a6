/*
 * Forwards settled selection changes of the new-codes table to NewCodesDialog.updateButtons,
 * skipping events fired while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class NewCodesSelectionListener implements ListSelectionListener
{
    final NewCodesDialog owner;

    NewCodesSelectionListener(final NewCodesDialog owner)
    {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e)
    {
        if (e.getValueIsAdjusting())
        {
            return;
        }

        owner.updateButtons();
    }
}
