/*
 * Calls the owning purchase order dialog's updateControls once a list selection change settles,
 * skipping intermediate adjusting events.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionRefresher4 implements ListSelectionListener {

	SelectionRefresher4(PurchaseOrderDialog owner) {
		this.owner = owner;
	}

	@Override
	public void valueChanged(ListSelectionEvent event) {
		// Adjusting events arrive mid-drag; only the final one refreshes.
		if (!event.getValueIsAdjusting()) {
			owner.updateControls();
		}
	}

	final PurchaseOrderDialog owner;
}
