/*
 * Keeps the ReorderDialog move buttons in step with the table selection, skipping events sent
 * while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeListener3 implements ListSelectionListener {
	final ReorderDialog owner;
	SelectionChangeListener3(ReorderDialog owner) {
		this.owner = owner;
	}
	public void valueChanged(ListSelectionEvent lse) {
		if (lse.getValueIsAdjusting())
			return;
		
		owner.updateMoveButtons();
	}
}
