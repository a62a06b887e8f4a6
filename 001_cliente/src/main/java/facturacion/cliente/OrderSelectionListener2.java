/*
 * Keeps PendingOrdersDialog's buttons in step with its order table selection, refreshing them only
 * after a selection change has settled.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class OrderSelectionListener2 implements ListSelectionListener {
    final PendingOrdersDialog owner;

    OrderSelectionListener2(PendingOrdersDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void valueChanged(ListSelectionEvent ev) {
        if (ev.getValueIsAdjusting()) return;
        owner.refreshButtons();
    }
}
