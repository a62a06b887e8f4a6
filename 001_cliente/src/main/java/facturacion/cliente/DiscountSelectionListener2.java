/*
 * Passes row selection changes from the discount table to its dialog so the dialog can refresh its
 * buttons once each selection change is complete.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DiscountSelectionListener2 implements ListSelectionListener
{

    DiscountSelectionListener2(SelectDiscountDialog selectdiscountdialog)
    {
        super();
        owner = selectdiscountdialog;
    }

   public void valueChanged(ListSelectionEvent listselectionevent)
    {
        // Intermediate events from an unfinished selection gesture are skipped.
        if(listselectionevent.getValueIsAdjusting())
        {
            return;
        } else
        {
            owner.updateButtons();
            return;
        }
    }

    final SelectDiscountDialog owner;
}
