/*
 * Ignores list selection events that are still adjusting. When the selection settles, calls
 * BulkInvoiceDialog.updateButtonStates.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionRefreshListener4 implements ListSelectionListener {


    final BulkInvoiceDialog table;

    SelectionRefreshListener4(BulkInvoiceDialog table) {
        this.table = table;
    }

    public void valueChanged(ListSelectionEvent ev) {

    	if (ev.getValueIsAdjusting()) {
            return;
        }

        table.updateButtonStates();

    }

}
