/*
 * Calls the owner's actualizarEstadoBotones whenever a table selection change finishes;
 * intermediate events, flagged as still adjusting, are skipped.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ReportTableSelectionListener implements ListSelectionListener {

    final NotaVentaVersusVentaDialog owner;

    ReportTableSelectionListener(NotaVentaVersusVentaDialog owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        if (event.getValueIsAdjusting()) {
            return;
        }
        owner.actualizarEstadoBotones();
    }
}
