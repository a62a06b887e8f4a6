/*
 * Forwards row-selection changes to OrderDetailSalesDialog, calling refreshButtons only after a
 * selection change has stopped adjusting, so intermediate events are skipped.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ResumenSelectionListener implements ListSelectionListener {
    final OrderDetailSalesDialog owner;

    ResumenSelectionListener(OrderDetailSalesDialog owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        if (!event.getValueIsAdjusting()) {
            owner.refreshButtons();
        }
    }
}
