/*
 * Refreshes the owner's button state once a room table selection change settles, and skips the
 * events where the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RoomListSelectionListener implements ListSelectionListener {

	final RoomPickerDialog owner;

	RoomListSelectionListener(RoomPickerDialog owner) {
		this.owner = owner;
	}

	public void valueChanged(ListSelectionEvent event) {
		if (event.getValueIsAdjusting())
			return;

		owner.updateButtonState();
    }
}
