/*
 * Listens for list-selection changes and, once a selection settles, calls updateControls on the
 * ProductDetailDialog it was built with.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class GroupSelectionRelay implements ListSelectionListener {
    final ProductDetailDialog owner;

    GroupSelectionRelay(ProductDetailDialog owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        // Events fired mid-drag report true here, so returning early limits updates to the final
        // selection.
        if (event.getValueIsAdjusting()) {
            return;
        }
        owner.updateControls();
    }
}
