/*
 * Keeps LibroBoletasDialog's buttons in step with its table: each finished selection change calls
 * updateButtons, while events fired mid-adjustment are skipped to avoid repeated refreshes.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ParentRefreshListener implements ListSelectionListener {

    final LibroBoletasDialog dialog;

    ParentRefreshListener(LibroBoletasDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void valueChanged(ListSelectionEvent evt) {
        if (evt.getValueIsAdjusting()) {
            return;
        }
        this.dialog.updateButtons();
    }

}
