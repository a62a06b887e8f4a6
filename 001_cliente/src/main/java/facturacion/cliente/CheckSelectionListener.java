/*
 * Refreshes the received-checks dialog's button states once a table row selection settles,
 * skipping events fired while the selection is still adjusting.
 */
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
	public void valueChanged(ListSelectionEvent evt) {
		if(evt.getValueIsAdjusting()) return;
		dialog.updateButtonStates();
	}
}
