/*
 * Passes the guide table's final selection changes to the dialog, skipping intermediate adjusting
 * events, so each selection loads its guide once and refreshes Exportar.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SeleccionGuiaListener implements ListSelectionListener {

    final ListadoGuiasRecibidas dialogo;

    SeleccionGuiaListener(ListadoGuiasRecibidas dialogo) {
        this.dialogo = dialogo;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting())
            return;
        dialogo.cargarGuiaSeleccionada();
        dialogo.actualizarExportar();
    }
}
