/*
 * Relays table selection changes to CommuneSelectDialog.updateButtons, skipping adjusting events
 * so the buttons update once per finished change.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

	class CommuneSelectListener implements ListSelectionListener {
	final CommuneSelectDialog parent;
	CommuneSelectListener(CommuneSelectDialog d) { parent = d; }
	public void valueChanged(ListSelectionEvent e) {
		if(e.getValueIsAdjusting()) return;
		parent.updateButtons();
	}
}
