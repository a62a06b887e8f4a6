/*
 * Reacts to each finished selection change in the purchase invoice table. It has the dialog fetch
 * and show the selected invoice's lines, then recheck whether Exportar can be enabled.
 * Intermediate adjusting events are skipped.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class InvoiceSelectionListener2 implements ListSelectionListener {

    InvoiceSelectionListener2(PurchaseInvoiceListDialog dialog) {
        this.dialog = dialog;
    }
    
    public void valueChanged(ListSelectionEvent event) {
        if (event.getValueIsAdjusting())
            return;
        dialog.loadSelectedInvoice();
        dialog.updateExportButton();
    }

    private final PurchaseInvoiceListDialog dialog;
    
}
