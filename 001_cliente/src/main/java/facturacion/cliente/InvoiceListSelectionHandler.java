/*
 * Links list-table selection to the dialog: once a selection change settles, it reloads the
 * selected invoice's details and re-evaluates whether export is enabled.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class InvoiceListSelectionHandler implements ListSelectionListener
{
	InvoiceListSelectionHandler(InvoiceListDialog dialog) { this.dialog = dialog; }
	
	public void valueChanged(ListSelectionEvent e)
	{
		if(e.getValueIsAdjusting()) return;
		dialog.loadSelectedInvoice();
		dialog._cueExportability();
	}

	final InvoiceListDialog dialog;
}
