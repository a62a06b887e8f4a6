package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Descripción: Clase para manejar el cambio de selección sobre la
 *              tabla de deudas.
 */
class DeudaSelectionListener2 implements ListSelectionListener {
	final DeudaClienteDialog dialogo;

	DeudaSelectionListener2(final DeudaClienteDialog dialogo) {
		this.dialogo = dialogo;
	}

	public void valueChanged(final ListSelectionEvent e) {
		// Intermediate adjusting events are skipped, so the total is computed once per finished
		// selection change.
		if (e.getValueIsAdjusting()) {
			return;
		}

		// The total is updated before the state, so the total field becomes visible with its new
		// value.
		dialogo.actualizarTotal();
		dialogo.actualizarEstado();
	}
}
