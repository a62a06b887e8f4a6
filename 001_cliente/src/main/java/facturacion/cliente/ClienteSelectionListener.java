/*
 * Recomputes the dialog's button and menu states each time the client table's selection settles,
 * ignoring the intermediate events sent while the selection is still changing.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ClienteSelectionListener implements ListSelectionListener {

    final ClienteListDialog dialogo;

    ClienteSelectionListener(ClienteListDialog dialog) {
        dialogo = dialog;
    }

    @Override
    public void valueChanged(ListSelectionEvent evt) {
        if (evt.getValueIsAdjusting()) {
            return;
        }
        dialogo.actualizarEstadoBotones();
    }
}
