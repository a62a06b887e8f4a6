/*
 * Re-evaluates the dialog's button states whenever the supplier table selection settles, ignoring
 * intermediate events fired while the selection is still being adjusted.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SupplierSelectionListener implements ListSelectionListener
{
    final SupplierListDialog dialog;

    SupplierSelectionListener(SupplierListDialog dialog)
    {
        this.dialog= dialog;
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        if (e.getValueIsAdjusting())
            return;
        dialog.updateButtonStates();
    }
}
