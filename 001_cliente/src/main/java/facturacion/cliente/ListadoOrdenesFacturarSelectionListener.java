/*
 * Passes each settled selection change in the invoicing dialog's orders table to
 * actualizarBotones, so Facturar and Exportar follow the selected rows.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListadoOrdenesFacturarSelectionListener
        implements ListSelectionListener {

    final ListadoOrdenesFacturarDialog dialogo;

    ListadoOrdenesFacturarSelectionListener(ListadoOrdenesFacturarDialog dialogo) {
        this.dialogo = dialogo;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events during a drag are skipped; only the final selection counts.
        if (e.getValueIsAdjusting()) {
            return;
        }
        dialogo.actualizarBotones();
    }
}
