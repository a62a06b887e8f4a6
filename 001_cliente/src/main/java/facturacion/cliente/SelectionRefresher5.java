/*
 * Calls the owning dispatch order dialog's updateButtons once a list selection change settles,
 * skipping intermediate adjusting events.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionRefresher5 implements ListSelectionListener {

	SelectionRefresher5(DispatchOrderDialog owner) {
		this.owner = owner;
	}

	@Override
	public void valueChanged(ListSelectionEvent event) {
		// Adjusting events arrive mid-drag; only the final one refreshes.
		if (!event.getValueIsAdjusting()) {
			owner.updateButtons();
		}
	}

	final DispatchOrderDialog owner;
}
