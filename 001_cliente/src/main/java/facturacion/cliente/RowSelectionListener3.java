package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Receives events when a row is selected.
 */
class RowSelectionListener3 implements ListSelectionListener
{
    /** Enclosing dialog.
     */
    final CostCenterDialog3 owner;

    /** Constructor.
     */
    RowSelectionListener3(CostCenterDialog3 aOwner)
    {
        owner = aOwner;
    }

    /** Called whenever the value of the selection changes.
     */
    public void valueChanged(ListSelectionEvent aE)
    {
        // Skips the intermediate events fired while a selection is still being made, so
        // updateSelection runs once per settled change.
        if (aE.getValueIsAdjusting())
        {
            return;
        }

        owner.updateSelection();
    }
}
