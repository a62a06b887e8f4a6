/*
 * Calls the dialog's updateControls after a row-selection change in the detail table settles,
 * ignoring intermediate adjusting events. It is registered by the first constructor.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SalesDetailRowListener implements ListSelectionListener {

	final SalesDetailReport report;

	SalesDetailRowListener(SalesDetailReport report) {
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
