/*
 * Selection listener for the withholdings table. Once a selection change settles it re-runs
 * RetencionesDialog.actualizarEstado, so Eliminar follows the selected row.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class OyenteSeleccionRetenciones implements ListSelectionListener {
    final RetencionesDialog dialogo;

    OyenteSeleccionRetenciones(RetencionesDialog dialogo) {
        this.dialogo = dialogo;
    }

    public void valueChanged(ListSelectionEvent ev) {
        if( ev.getValueIsAdjusting() )
            return;
        dialogo.actualizarEstado();
    }
}
