package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listener de selección para los datos de la tabla de órdenes de OrderListDialog2.
 */
class OrderSelectionListener3 implements ListSelectionListener {
    final OrderListDialog2 owner;

    OrderSelectionListener3(OrderListDialog2 frame) {
        this.owner = frame;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // While a drag is in progress, the order is loaded only once, when the selection settles.
        if (e.getValueIsAdjusting()) {
            return;
        }

        // The order is loaded first, then export is refreshed.
        this.owner.loadSelectedOrder();
        this.owner.refreshExportState();
    }
}
