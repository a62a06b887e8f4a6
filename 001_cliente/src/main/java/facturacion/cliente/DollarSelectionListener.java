/*
 * Relays table selection changes to the dollar dialog's updateEnabled, ignoring events fired while
 * the selection is still adjusting, so buttons refresh once per change.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DollarSelectionListener implements ListSelectionListener {

    final DollarValuesDialog dialog;

    DollarSelectionListener(DollarValuesDialog dialog) {
        this.dialog = dialog;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }

        dialog.updateEnabled();
    }
}
