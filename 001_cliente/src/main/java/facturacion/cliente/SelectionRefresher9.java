/*
 * Relays settled selection changes in the deposits table to ListadoDepositos.actualizarBotones and
 * skips intermediate events while a selection is still being adjusted.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionRefresher9 implements ListSelectionListener {
    final ListadoDepositos owner;

    SelectionRefresher9(ListadoDepositos propietario) 
    {
        owner = propietario;
    }

//  emisor: ListSelectionListener  fuente=tablaListado 
    @Override
    public void valueChanged(ListSelectionEvent evt) 
    {
        if (evt.getValueIsAdjusting()) {
            return;
        }
        owner.actualizarBotones();
    }
}
