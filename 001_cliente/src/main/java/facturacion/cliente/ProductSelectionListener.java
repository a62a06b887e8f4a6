package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ProductSelectionListener implements ListSelectionListener {

    final ProductCostDialog dialog;
    //Cada vez que cambia la seleccion del listado, actualizo los botones...
    ProductSelectionListener( ProductCostDialog d ) { dialog = d; }
    @Override
    public void valueChanged( ListSelectionEvent e ) {

        if ( e.getValueIsAdjusting() ) return;
        // Refreshes the buttons once per finished selection change.
        dialog.updateButtons();
        
    }

}
