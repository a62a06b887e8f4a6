/*
 * Relays table selection changes to TaxSelectDialog.updateButtons, skipping adjusting events so
 * the buttons update once per finished change.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

	class TaxSelectListener implements ListSelectionListener {
	final TaxSelectDialog parent;
	TaxSelectListener(TaxSelectDialog d) { parent = d; }
	public void valueChanged(ListSelectionEvent e) {
		if(e.getValueIsAdjusting()) return;
		parent.updateButtons();
	}
}
