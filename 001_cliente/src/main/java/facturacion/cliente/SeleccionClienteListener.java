/*
 * Keeps SeleccionClienteDialog's accept button in step with the table selection, skipping events
 * fired while a selection is still adjusting so each change updates once.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SeleccionClienteListener implements ListSelectionListener
{
    final SeleccionClienteDialog dialogo;

    SeleccionClienteListener(SeleccionClienteDialog dialogo)
    {
        this.dialogo = dialogo;
    }

    public void valueChanged(ListSelectionEvent e)
    {
        if(e.getValueIsAdjusting()) return;

        dialogo.actualizarBotonAceptar();
    }
}
