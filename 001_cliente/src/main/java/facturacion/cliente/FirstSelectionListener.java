/*
 * Passes each settled list-selection change to the owning FondosRendicionDialog, which then
 * refreshes its buttons. Events fired while the selection is still adjusting are skipped, so
 * actualizarBotones runs once per final change.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class FirstSelectionListener implements ListSelectionListener {

    final FondosRendicionDialog dialogo;

    FirstSelectionListener(FondosRendicionDialog dialogo) {
        this.dialogo = dialogo;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }

        dialogo.actualizarBotones();
    }

}
