/*
 * Passes each settled selection change in the mandante table to updateAcceptButton, skipping
 * events that arrive while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class MandanteSelectionListener implements ListSelectionListener {

    final MandanteSelectDialog dialog;

    MandanteSelectionListener(MandanteSelectDialog dialog) {
        this.dialog=dialog;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) return;

        // Ajusta permiso de accept button
        dialog.updateAcceptButton();
    }

}
