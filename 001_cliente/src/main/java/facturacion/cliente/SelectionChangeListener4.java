/*
 * Forwards final row-selection changes of the dialog's table to its recomputation of allocations,
 * selected total and buttons, skipping changes still adjusting and those raised while the dialog
 * is adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeListener4 implements ListSelectionListener {
	private final AsignacionAdelantoDialog dialog_;
	
	SelectionChangeListener4(AsignacionAdelantoDialog dialog) {
		this.dialog_ = dialog;
	}
	
	public void valueChanged(ListSelectionEvent evt) {
		if (evt.getValueIsAdjusting())
			return;
		if (dialog_.ajustando)
			return;
		dialog_.actualizarAsignaciones();
		dialog_.actualizarTotalSeleccionado();
		dialog_.actualizarBotones();
	}
}
