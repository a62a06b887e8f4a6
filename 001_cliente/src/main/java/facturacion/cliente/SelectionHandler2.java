/*
 * Refreshes the dialog's button states once each table selection change settles, skipping the
 * intermediate events sent while the selection is still being adjusted.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionHandler2 implements ListSelectionListener {
    final LogoComposerDialog dialog;

    SelectionHandler2(LogoComposerDialog dialog) {
        this.dialog = dialog;
    }

    public void valueChanged(ListSelectionEvent evt) {
        if (evt.getValueIsAdjusting()) {
            return; // the mouse button has not yet been released
        }
        dialog.updateButtonStates();
    }
}
