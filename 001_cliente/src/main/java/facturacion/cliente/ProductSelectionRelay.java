/*
 * Listens for list-selection changes and, once a selection settles, calls updateControls on the
 * ProductDetailDialog it was built with.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ProductSelectionRelay implements ListSelectionListener {
    final ProductDetailDialog owner;

    ProductSelectionRelay(ProductDetailDialog owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        // Only the final, non-adjusting event reaches the owner, which avoids redundant updates
        // while selection changes.
        if (event.getValueIsAdjusting()) {
            return;
        }
        owner.updateControls();
    }
}
