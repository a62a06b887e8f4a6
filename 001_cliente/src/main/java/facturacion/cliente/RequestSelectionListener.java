/*
 * Forwards table selection changes to the owning list dialog so it re-evaluates its buttons once
 * each change settles.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RequestSelectionListener implements ListSelectionListener {

	final RequestListDialog owner;

	RequestSelectionListener(RequestListDialog owner) {
		this.owner = owner;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// A drag raises many adjusting events; waiting for the final one refreshes the buttons
		// once.
		if (e.getValueIsAdjusting()) {
			return;
		}

		owner.updateButtons();
	}
}
