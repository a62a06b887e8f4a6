/*
 * Forwards completed selection changes in the branch table to BranchAmountDialog.updateButtons,
 * skipping the intermediate events fired while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class BranchTableSelectionListener implements ListSelectionListener {
    final BranchAmountDialog dialog;

    BranchTableSelectionListener(final BranchAmountDialog dialog) {
        this.dialog = dialog;
    }

    public void valueChanged(final ListSelectionEvent listSelectionEvent) {
        if (listSelectionEvent.getValueIsAdjusting()) {
            return;
        }
        dialog.updateButtons();
    }
}
