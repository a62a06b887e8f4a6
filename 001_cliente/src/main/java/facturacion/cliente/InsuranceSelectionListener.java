/*
 * Keeps InsuranceSelectDialog's accept button in step with the table, calling updateButtons once
 * each selection change has settled.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;

class InsuranceSelectionListener implements javax.swing.event.ListSelectionListener {
	final InsuranceSelectDialog dialog;

	InsuranceSelectionListener(final InsuranceSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting())
			return;
			
		dialog.updateButtons();
	}
}
