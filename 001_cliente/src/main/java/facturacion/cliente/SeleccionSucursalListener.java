/*
 * Refreshes SeleccionSucursalDialog's accept button whenever the table selection settles, ignoring
 * events fired while the user is still dragging or adjusting the selection.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SeleccionSucursalListener implements ListSelectionListener
{
    final SeleccionSucursalDialog dialogo;

    SeleccionSucursalListener(SeleccionSucursalDialog dialogo)
    {
        this.dialogo = dialogo;
    }

    public void valueChanged(ListSelectionEvent e)
    {
        if(e.getValueIsAdjusting()) return;

        dialogo.actualizarBotonAceptar();
    }
}
