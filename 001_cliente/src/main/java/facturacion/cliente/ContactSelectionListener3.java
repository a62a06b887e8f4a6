package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Custom ListSelectionListener for the contact search screen.
 */
class ContactSelectionListener3
   implements ListSelectionListener
{
	/** Reference to Dialog.                                                   */
	final ContactSelectDialog2 dialog;

	/**
	 * Checks user input on parent dialog.
	 * 
	 * @param dialog
	 */
	ContactSelectionListener3(ContactSelectDialog2 dialog)
	{
		// Start attributes
		this.dialog = dialog;
	}
	
	/**
	 *  Handles list selection events.
	 *
	 * @param e List selection event.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
        // Ignore extra messages.
        if (e.getValueIsAdjusting())
            return;

		// Update buttons state
		dialog.updateButtons();
    }
}
