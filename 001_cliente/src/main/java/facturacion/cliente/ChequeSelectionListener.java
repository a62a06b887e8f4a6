/*
 * Relays selection changes from the cheque table to its dialog, ignoring events fired while the
 * selection is still adjusting, so buttons refresh once.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ChequeSelectionListener implements ListSelectionListener {

	ChequeSelectionListener(ChequesEmitidosDialog dlg) {
		this.dialogo = dlg;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) {
			return;
		}

		// Cuando cambió la selección, hay que actualizar los botones
		dialogo.actualizarBotones();
	}
	final ChequesEmitidosDialog dialogo;
}
