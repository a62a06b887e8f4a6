/*
 * Forwards finished selection changes to VehicleSelectDialogSimple so it can refresh its buttons,
 * and ignores events that are still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ClientSelectionHandler2 implements ListSelectionListener
{
    final VehicleSelectDialogSimple owner;

    ClientSelectionHandler2(VehicleSelectDialogSimple parent)
    {
        owner= parent;
    }


    @Override
        public void valueChanged(ListSelectionEvent e)
    {
        if (e.getValueIsAdjusting()) return;
        owner.updateButtons();
    }
}
