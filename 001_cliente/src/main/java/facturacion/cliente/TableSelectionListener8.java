/*
 * Forwards finished selection changes of the die table to DieDialog.updateButtons, skipping events
 * while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener8 implements ListSelectionListener {
	final DieDialog owner;

	TableSelectionListener8(DieDialog adialog) {
		owner = adialog;
	}

	@Override
	public void valueChanged(ListSelectionEvent evt) {
		if (evt.getValueIsAdjusting()) {
			return;
		}

		owner.updateButtons();
	}

}
