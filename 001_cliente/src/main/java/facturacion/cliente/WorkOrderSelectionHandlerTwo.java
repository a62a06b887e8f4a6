/*
 * Recomputes WorkOrderDialog3's button states through updateButtonStates after a completed
 * selection change; events still marked as adjusting return early without updating.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class WorkOrderSelectionHandlerTwo implements ListSelectionListener {
	final WorkOrderDialog3 owner;
	WorkOrderSelectionHandlerTwo(WorkOrderDialog3 dialog) {
		owner = dialog;
	}
	@Override
	public void valueChanged(ListSelectionEvent event) {
		if(event.getValueIsAdjusting())
			return;
		owner.updateButtonStates();
	}
}
