/*
 * Relays finished selection changes on the invoice table to InvoiceListDialog2.updateButtonStates.
 * Events flagged as still adjusting are skipped, so button states are recomputed once per
 * completed change.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionListener7
    implements ListSelectionListener {

    final InvoiceListDialog2 dialog;

    RowSelectionListener7(InvoiceListDialog2 dialog1) {
        dialog = dialog1;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        } else {
            // Some row was actually selected or unselected
            dialog.updateButtonStates();
            return;
        }
    }
}
