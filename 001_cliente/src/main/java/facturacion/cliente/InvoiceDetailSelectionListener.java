/*
 * Refreshes InvoiceDetailDialog3's button states once a detail table selection change settles,
 * skipping events fired while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class InvoiceDetailSelectionListener implements ListSelectionListener {

    final InvoiceDetailDialog3 owner;

    InvoiceDetailSelectionListener(InvoiceDetailDialog3 owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        if (event.getValueIsAdjusting()) {
            return;
        }
        owner.updateButtonStates();
    }
}
