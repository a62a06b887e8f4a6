package facturacion.cliente;

/**
 * Keeps the dialog's Accept button in step with the table selection.
 */
class SalesChannelSelectionListener implements javax.swing.event.ListSelectionListener
{
	final SalesChannelDialog dialog;
	
	SalesChannelSelectionListener(SalesChannelDialog dialog)
	{
		this.dialog = dialog;
	}
	
	public void valueChanged(javax.swing.event.ListSelectionEvent e)
	{
		// Ignore intermediate events while the selection is still changing
		if (e.getValueIsAdjusting())
			return;

		dialog.updateButtons();
	}
}
