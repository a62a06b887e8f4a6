/*
 * Forwards settled row-selection changes of the detail table to
 * DetallesCotizacionesReport.actualizarEstado.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionHandler5 implements ListSelectionListener {
    final DetallesCotizacionesReport informe;

    RowSelectionHandler5(DetallesCotizacionesReport informe) {
        this.informe = informe;
    }

    @Override
    public void valueChanged(ListSelectionEvent evt) {
        // Skips intermediate events while the selection is still being dragged.
        if(evt.getValueIsAdjusting())
            return;
        informe.actualizarEstado();
    }
}
