/*
 * Same behavior as SalesDetailRowListener but registered by the preselected-filters constructor:
 * each settled selection change calls updateControls.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SalesDetailRowListenerAlt implements ListSelectionListener {

	final SalesDetailReport report;

	SalesDetailRowListenerAlt(SalesDetailReport report) {
		this.report = report;
	}

	@Override
	public void valueChanged(ListSelectionEvent event) {
		if (event.getValueIsAdjusting()) {
			return;
		}

		this.report.updateControls();
	}
}
