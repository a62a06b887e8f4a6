/*
 * Keeps SectorSelectDialog's accept button in step with the table, calling updateButtons once each
 * selection change has settled.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;

class SectorSelectionListener implements javax.swing.event.ListSelectionListener {
	final SectorSelectDialog dialog;

	SectorSelectionListener(final SectorSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting())
			return;
			
		dialog.updateButtons();
	}
}
