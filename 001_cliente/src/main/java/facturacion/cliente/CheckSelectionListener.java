package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * ListSelectionListener para Fila checksTable Seleccionada
 */
class CheckSelectionListener implements ListSelectionListener {
	final ReceivedCheckListDialog dialog;
	CheckSelectionListener(ReceivedCheckListDialog dialog) { this.dialog = dialog; }
	@Override
	public void valueChanged(ListSelectionEvent arg0) {
		// Skips intermediate events, so buttons update once per finished selection change.
		if(arg0.getValueIsAdjusting()) return;
		dialog.updateButtonStates();
	}
}
