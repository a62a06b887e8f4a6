/*
 * Calls the supplier dialog's updateButtons once a table selection change settles, skipping events
 * sent while it is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SupplierSelectionListener3 implements ListSelectionListener {

	final SupplierSelectDialog owner;

	SupplierSelectionListener3(SupplierSelectDialog owner) { this.owner = owner; }

	public void valueChanged(ListSelectionEvent event) {
		if (event.getValueIsAdjusting()) { return; }
		owner.updateButtons();
	}
}
