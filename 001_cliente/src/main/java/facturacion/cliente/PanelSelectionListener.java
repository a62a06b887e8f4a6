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
	public void valueChanged(ListSelectionEvent arg0) {
		// Skips intermediate events, so buttons refresh once per finished selection change.
		if(arg0.getValueIsAdjusting()) { return; }
		dialog.refreshButtons();
	}
}
