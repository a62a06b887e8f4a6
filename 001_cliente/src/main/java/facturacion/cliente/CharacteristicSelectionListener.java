package facturacion.cliente;

/**
 * Keeps the dialog's Accept button in step with the table selection.
 */
class CharacteristicSelectionListener implements javax.swing.event.ListSelectionListener
{
	final CharacteristicDialog2 dialog;
	
	CharacteristicSelectionListener(CharacteristicDialog2 dialog)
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
