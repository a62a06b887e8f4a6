/*
 * Keeps the dialog's buttons in step with the detail table selection by calling updateButtons once
 * each change settles, skipping intermediate adjusting events.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class InventoryCountSelectionListener implements ListSelectionListener {

	final InventoryCountDialog dialog;

	InventoryCountSelectionListener(InventoryCountDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// si sigue ajustando saltar
		if (e.getValueIsAdjusting()) // sólo cuando ya escogió
		{
			return;
		}
		dialog.updateButtons();
	}

}
