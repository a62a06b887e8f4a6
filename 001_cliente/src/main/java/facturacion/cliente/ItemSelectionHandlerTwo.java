/*
 * Calls WorkOrderEditor.updateButtonStates once per finished selection change, ignoring events
 * whose getValueIsAdjusting is true, so mid-drag changes trigger no updates.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ItemSelectionHandlerTwo implements ListSelectionListener {
	final WorkOrderEditor owner;
	ItemSelectionHandlerTwo(WorkOrderEditor form) {
		owner = form;
	}
	@Override
	public void valueChanged(ListSelectionEvent event) {
		if(event.getValueIsAdjusting())
			return;
		owner.updateButtonStates();
	}
}
