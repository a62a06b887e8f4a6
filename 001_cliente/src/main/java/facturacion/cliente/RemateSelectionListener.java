/*
 * Forwards each finished table selection change to SeleccionRemateDialog.updateButtons, and skips
 * intermediate events sent while a selection is still being adjusted.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RemateSelectionListener implements ListSelectionListener {

	final SeleccionRemateDialog dialog;


	RemateSelectionListener(SeleccionRemateDialog dialog) {
		this.dialog = dialog;
	}


	public void valueChanged(ListSelectionEvent le) {
		if (le.getValueIsAdjusting()) {
			return;
		}
		dialog.updateButtons();
	}

}
