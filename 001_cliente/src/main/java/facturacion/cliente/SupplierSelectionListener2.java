/*
 * Calls SupplierListDialog2.updateButtonStates once each table selection change settles, skipping
 * the intermediate events sent while it is still being adjusted.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SupplierSelectionListener2 implements ListSelectionListener {

    final SupplierListDialog2 dialog;

    SupplierSelectionListener2(SupplierListDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        dialog.updateButtonStates();
    }

}
