/*
 * Ties a selection model to a StockReportDialog, holding a fixed reference to the dialog and
 * calling it back from valueChanged.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Forwards settled selection changes to actualizarEstado of the given StockReportDialog.
 */
class ListenerSeleccionRespuestas implements ListSelectionListener {

    final StockReportDialog panel;

    ListenerSeleccionRespuestas(StockReportDialog panel) {
        this.panel = panel;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Skipping adjusting events avoids a refresh for every row passed during a drag.
        if (e.getValueIsAdjusting()) {
            return;
        }
        panel.actualizarEstado();
    }
}
