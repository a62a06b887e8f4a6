/*
 * Refreshes ConsultaRespuestasDialogo's button states each time its responses table selection
 * settles, skipping events fired while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListenerSeleccionTabla implements ListSelectionListener {

    final ConsultaRespuestasDialogo dialogo;

    ListenerSeleccionTabla(ConsultaRespuestasDialogo dlg) {
        this.dialogo = dlg;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        dialogo.actualizarBotones();
    }
}
