package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * simple listener para observar selecciones en la tabla de vendedores
 * disponibles y responder habilitando el botón aceptar
 */
class SellerSelectionHandler implements ListSelectionListener 
{
    final SellerSelectionDialog owner;

    SellerSelectionHandler(SellerSelectionDialog parent)
    {
        owner= parent;
    }


    @Override
        public void valueChanged(ListSelectionEvent e)
    {
        // Ignores events while the selection is still adjusting, so updateButtons runs once per
        // settled selection change.
        if (e.getValueIsAdjusting()) return;
        owner.updateButtons();
    }
}
