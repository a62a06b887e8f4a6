package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * ListSelectionListener que actualiza los botones al cambiar la fila seleccionada
 */
class PanelSelectionListener implements ListSelectionListener {
	final CustomerListDialog dialog;
	PanelSelectionListener(CustomerListDialog dialog) { this.dialog = dialog; }
	@Override
	public void valueChanged(ListSelectionEvent evt) {
		// Skips intermediate events, so buttons refresh once per finished selection change.
		if(evt.getValueIsAdjusting()) { return; }
		dialog.refreshButtons();
	}
}
