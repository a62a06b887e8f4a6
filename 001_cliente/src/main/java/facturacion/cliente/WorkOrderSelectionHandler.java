/*
 * Calls WorkOrderDialog3.updateButtonStates once each list selection change settles, ignoring the
 * adjusting events sent while the user is still selecting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class WorkOrderSelectionHandler implements ListSelectionListener {
	final WorkOrderDialog3 owner;
	WorkOrderSelectionHandler(WorkOrderDialog3 dialog) {
		owner = dialog;
	}
	@Override
	public void valueChanged(ListSelectionEvent event) {
		if(event.getValueIsAdjusting())
			return;
		owner.updateButtonStates();
	}
}
