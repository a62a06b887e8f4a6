package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// clase respectiva para definir  el evento de selección
class SelectionHandler3 implements ListSelectionListener {
	final DeletedPaymentsDialog dialog;
	
	SelectionHandler3(DeletedPaymentsDialog dialog) {
		this.dialog = dialog;
	
	}
	/**
	 * Ignores intermediate drag events, so the detail reloads only once per selection.
	 */
	public void valueChanged(ListSelectionEvent event) {
		// If cell selection is changing, ignore
		if (event.getValueIsAdjusting())
			return;

		dialog.onSelectionChanged();
		dialog.updateButtons();
	}
}
