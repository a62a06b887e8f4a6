/*
 * Listens for list-selection changes and, once a selection settles, calls refreshState on the
 * SupplierDialog it was built with.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class LineSelectionRelay implements ListSelectionListener {
    final SupplierDialog owner;

    LineSelectionRelay(SupplierDialog owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        // Adjusting events arrive repeatedly during a drag, and returning here keeps refreshState
        // to one call per change.
        if (event.getValueIsAdjusting()) {
            return;
        }
        owner.refreshState();
    }
}
