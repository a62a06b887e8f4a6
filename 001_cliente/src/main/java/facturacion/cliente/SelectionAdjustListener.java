package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Refreshes the owner dialog once a list selection change has settled.
 */
class SelectionAdjustListener implements ListSelectionListener {

    final OrderDetailSalesDialog owner;

    SelectionAdjustListener(OrderDetailSalesDialog owner) { this.owner = owner; }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Skips intermediate events while the selection is still changing, so refreshButtons runs
        // once per completed change.
        if (e.getValueIsAdjusting()) return;
        owner.refreshButtons();
    }
}
