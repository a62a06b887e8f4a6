/*
 * Re-runs the folio dialog's button state once per settled selection change in its assigned-ranges
 * table, ignoring events that are still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AssignedTableListener implements ListSelectionListener {
	AssignedTableListener(FolioAssignmentDialog dlg) {
		this.dlg = dlg;
	}

	public void valueChanged(ListSelectionEvent evt) {
		if (evt.getValueIsAdjusting()) {
			return;
		}
		dlg.updateButtons();
	}

	final FolioAssignmentDialog dlg;
}
