/*
 * Forwards finished selection changes on the quotation list to the dialog, which reloads the
 * detail table and refreshes the button states.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class QuotationSelectionListener implements ListSelectionListener {

    final QuotationListDialog dialog;

    QuotationSelectionListener(QuotationListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void valueChanged(ListSelectionEvent evt) {
        // Intermediate events during a drag are skipped, so each finished selection triggers at
        // most one fetch.
        if (evt.getValueIsAdjusting())
            return;

        // Loads the detail first, then refreshes the buttons for the new selection.
        dialog.loadSelectedQuotation();
        dialog.updateButtons();
    }

}
