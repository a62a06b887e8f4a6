/*
 * Re-evaluates a SeleccionPrecioDialog's Aceptar button once its price table settles on a new
 * selection, skipping the intermediate events fired while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TablaSeleccionListener2 implements ListSelectionListener{
    final SeleccionPrecioDialog dialogo;

    TablaSeleccionListener2( SeleccionPrecioDialog dialogo ){
        this.dialogo=dialogo;
    }
    @Override
	public void valueChanged( ListSelectionEvent evt ){
        if( evt.getValueIsAdjusting() ){
            return;
        }
        dialogo.actualizarEstadoAceptar();
    }
}
