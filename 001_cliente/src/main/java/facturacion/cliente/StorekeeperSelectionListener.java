/*
 * Refreshes the storekeeper dialog's buttons whenever its table selection settles, so accept is
 * enabled only while a row is selected.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class StorekeeperSelectionListener implements ListSelectionListener {

    final SelectStorekeeperDialog dialog;

    StorekeeperSelectionListener(SelectStorekeeperDialog dialog) {
        this.dialog = dialog;
    }

    public void valueChanged(ListSelectionEvent e) {
        // Skips interim events fired while the selection is still changing.
        if (e.getValueIsAdjusting()) {
            return;
        }
        dialog.updateButtons();
    }
}
