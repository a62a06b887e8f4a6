/*
 * Forwards settled row-selection changes of the adjustment voucher detail table to the dialog's
 * updateButtons, ignoring events whose selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DetailSelectionListener3
    implements ListSelectionListener {

    final AdjustmentVoucherDetailDialog dialog;

    DetailSelectionListener3(
        AdjustmentVoucherDetailDialog dialog) {
        this.dialog = dialog;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting())
            return;

        dialog.updateButtons();
    }
}
