/*
 * Forwards each finished table selection change to SeleccionReglaComisionDialog.updateButtons, and
 * skips the intermediate events sent while the selection is still being adjusted.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ReglaSelectionListener implements ListSelectionListener {

	final SeleccionReglaComisionDialog dialog;


	ReglaSelectionListener(SeleccionReglaComisionDialog dialog) {
		this.dialog = dialog;
	}


	public void valueChanged(ListSelectionEvent le) {
		if (le.getValueIsAdjusting()) {
			return;
		}
		dialog.updateButtons();
	}

}
