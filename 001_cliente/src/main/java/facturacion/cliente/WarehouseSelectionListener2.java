/*
 * Refreshes the warehouse dialog's accept button whenever its table selection settles, enabling it
 * only while a row is selected.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class WarehouseSelectionListener2 implements ListSelectionListener {

    final SelectWarehouseDialog dialog;

    WarehouseSelectionListener2(SelectWarehouseDialog dialog) {
        this.dialog = dialog;
    }

    public void valueChanged(ListSelectionEvent e) {
        // Skips interim events fired while the selection is still changing.
        if (e.getValueIsAdjusting()) {
            return;
        }
        dialog.updateAcceptButton();
    }
}
