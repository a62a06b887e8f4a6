package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Custom "Invoice" ListSelectionListener.
 */
class InvoiceSelectionListener
   implements ListSelectionListener
{

	/** Reference to Dialog.                                                   */
	final InvoiceAssignmentDialog dialog;

	/**
	 * Checks user input on parent dialog.
	 * 
	 * @param dialog
	 */
	InvoiceSelectionListener(InvoiceAssignmentDialog dialog)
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
