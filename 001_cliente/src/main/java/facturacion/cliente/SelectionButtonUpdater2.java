/*
 * Refreshes the dialog's button states when the prices table selection settles, ignoring the
 * intermediate events fired while the selection is still being adjusted.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionButtonUpdater2 implements ListSelectionListener {

    final ClientProductCodeDialog dialog;

    SelectionButtonUpdater2(ClientProductCodeDialog dlg) {
        dialog = dlg;
    }

    @Override
    public void valueChanged(ListSelectionEvent evt) {
        if (evt.getValueIsAdjusting()) {
            return;
        }
        dialog.updateButtonStates();
    }
}
