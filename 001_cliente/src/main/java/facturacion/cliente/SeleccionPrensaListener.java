/*
 * Refreshes a SeleccionPrensaDialog's buttons once its results table settles on a new selection,
 * skipping the intermediate events fired while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SeleccionPrensaListener implements ListSelectionListener{
    final SeleccionPrensaDialog dialogo;
    
    SeleccionPrensaListener( SeleccionPrensaDialog dialogo ){
        this.dialogo=dialogo;
    }

    @Override
    public void valueChanged( ListSelectionEvent evt ){
        if( evt.getValueIsAdjusting() ){
            return;
        }
        dialogo.actualizarBotones();
    }
}
