/*
 * Keeps GrupoClientesForm's buttons in step with its client table by calling actualizarBotones
 * once each selection change has finished.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SeleccionTablaListener implements ListSelectionListener {

    final GrupoClientesForm ventana;

    SeleccionTablaListener(GrupoClientesForm ventanaRef) {
        super();
        ventana = ventanaRef;
    }

    public void valueChanged(ListSelectionEvent e) {
        //ignore extra messages
        if (e.getValueIsAdjusting())
            return;
        ventana.actualizarBotones();
    }
}
