/*
 * Once a selection change on the watched table stops adjusting, asks its CajaDiariaDialog owner to
 * refresh its buttons through refrescarBotones.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionListener6 implements ListSelectionListener {

	final CajaDiariaDialog owner;

	RowSelectionListener6(CajaDiariaDialog dialog) {
		this.owner = dialog;
	}

	public void valueChanged(ListSelectionEvent event) {
		if (event.getValueIsAdjusting()) {
			return;
		}
		owner.refrescarBotones();
	}
}
