/*
 * Passes settled row-selection changes from the commission table to
 * CommissionListDialog2.updateButtons, so its Accept button follows the selection.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class CommissionSelectionListener implements ListSelectionListener
{
    final CommissionListDialog2 owner;

    CommissionSelectionListener(CommissionListDialog2 commissionlistdialog2)
    {
        owner = commissionlistdialog2;
    }

    public void valueChanged(ListSelectionEvent listselectionevent)
    {
        // Skips the interim events fired while a selection is still changing, so the button is
        // refreshed once per final selection.
        if(listselectionevent.getValueIsAdjusting())
            return;
        owner.updateButtons();
    }
}
