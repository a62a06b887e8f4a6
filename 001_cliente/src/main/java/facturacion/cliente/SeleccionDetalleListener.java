/*
 * Forwards table selection changes to the dialog's actualizarEstado once the selection settles, so
 * the warehouse-correction menu item follows whether a row is selected.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SeleccionDetalleListener implements ListSelectionListener {

    final CorreccionDetalleVale dialogo;

    SeleccionDetalleListener(CorreccionDetalleVale corr) {
        dialogo = corr;
    }

    public void valueChanged(ListSelectionEvent evt) {
        if (evt.getValueIsAdjusting()) {
            return;
        }
        dialogo.actualizarEstado();
    }
}
