package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Relays list selection changes to the owning dialog so it can refresh its buttons.
 */
class OwnerSelectionListener implements ListSelectionListener
{
    final SeleccionLibroVenta owner;

    OwnerSelectionListener(SeleccionLibroVenta seleccionLibroVenta)
    {
        owner = seleccionLibroVenta;
    }

    public void valueChanged(ListSelectionEvent listselectionevent)
    {
        // Skips events fired mid-drag, so buttons refresh once, after the selection settles.
        if(listselectionevent.getValueIsAdjusting())
            return;
        owner.actualizarBotones();
    }
}
