/*
 * Selection listener for the correction detail table. Once a selection change settles it re-runs
 * the dialog's actualizarEstado, skipping intermediate adjusting events.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class OyenteSeleccionDetalles implements ListSelectionListener {
    final DetalleCorreccionDialog dialogo;

    OyenteSeleccionDetalles(DetalleCorreccionDialog dialogo) {
        this.dialogo = dialogo;
    }

    public void valueChanged(ListSelectionEvent ev) {
        if( ev.getValueIsAdjusting() )
            return;
        dialogo.actualizarEstado();
    }
}
