/*
 * Re-evaluates StockHistoryDialog's button states once a table selection change settles, and
 * ignores events that are still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SeleccionTablaListener4 implements ListSelectionListener {
    final StockHistoryDialog dialogo;

    SeleccionTablaListener4(StockHistoryDialog dialogo) {
        this.dialogo = dialogo;
    }

    @Override
    public void valueChanged(ListSelectionEvent lse) {
        if (lse.getValueIsAdjusting()) {
            return;
        }
        dialogo.actualizarBotones();

    }
}
