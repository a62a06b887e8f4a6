package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Para responder a la seleccion de items dentro de la tabla inferior y asi habilitar/deshabilitar los botones de Asignacion y Eliminacion de Costos Manuales
 */
class DetailSelectionListener8 implements ListSelectionListener {

    final InvoiceCostListDialog owner;

    DetailSelectionListener8(InvoiceCostListDialog aowner) { owner = aowner; }

    @Override
    public void valueChanged( ListSelectionEvent e ) {
        
        // Ignores intermediate selection events and refreshes the buttons once the selection is
        // final.
        if( e.getValueIsAdjusting() )
            return;

        owner.updateButtonState();
        
    }

}
