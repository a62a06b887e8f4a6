/*
 * Refreshes the owning ServiceLookupDialog's button state when the table selection settles,
 * ignoring events fired while it is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;

class ServiceSelectionListener implements javax.swing.event.ListSelectionListener
{
	final ServiceLookupDialog dialog;
	
	ServiceSelectionListener(ServiceLookupDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		if (e.getValueIsAdjusting()) return;
		dialog.updateButtonState();
	}
}
