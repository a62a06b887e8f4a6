/*
 * Relays selection changes from the documents table to the dialog, ignoring events while the
 * selection is still adjusting, so the buttons refresh once per settled selection.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DialogSelectionListener3 implements ListSelectionListener {

    final PurchaseDocumentsDialog dialog;

    DialogSelectionListener3(PurchaseDocumentsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        this.dialog.updateButtons();
    }
}
