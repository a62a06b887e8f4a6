/*
 * Listens for list-selection changes and, once a selection settles, calls updateControls on the
 * ProductDetailDialog it was built with.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class InvoiceSelectionRelay implements ListSelectionListener {
    final ProductDetailDialog owner;

    InvoiceSelectionRelay(ProductDetailDialog owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        // Skipping adjusting events avoids repeated owner updates while the user is still changing
        // the selection.
        if (event.getValueIsAdjusting()) {
            return;
        }
        owner.updateControls();
    }
}
