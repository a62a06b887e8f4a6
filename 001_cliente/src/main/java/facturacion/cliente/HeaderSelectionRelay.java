/*
 * Listens for list-selection changes and, once a selection settles, calls updateControls on the
 * ProductDetailDialog it was built with.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class HeaderSelectionRelay implements ListSelectionListener {
    final ProductDetailDialog owner;

    HeaderSelectionRelay(ProductDetailDialog owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        // Intermediate events during a mouse drag are ignored, so the owner updates only once per
        // completed change.
        if (event.getValueIsAdjusting()) {
            return;
        }
        owner.updateControls();
    }
}
