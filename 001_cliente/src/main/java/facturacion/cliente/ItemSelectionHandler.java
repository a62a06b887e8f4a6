/*
 * Forwards each settled list selection change to WorkOrderEditor.updateButtonStates, skipping the
 * intermediate events fired while a selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ItemSelectionHandler implements ListSelectionListener {
	final WorkOrderEditor owner;
	ItemSelectionHandler(WorkOrderEditor form) {
		owner = form;
	}
	@Override
	public void valueChanged(ListSelectionEvent event) {
		if(event.getValueIsAdjusting())
			return;
		owner.updateButtonStates();
	}
}
