/*
 * Passes settled selection changes of the deleted-documents table to the dialog, which reloads the
 * line detail and buttons; in-progress adjustments are ignored.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DocumentSelectionListener implements ListSelectionListener
{
	final DeletedDocumentsDialog owner;

	DocumentSelectionListener(DeletedDocumentsDialog owner)
	{
		super();
		this.owner = owner;
	}
	
	public void valueChanged(ListSelectionEvent e)
	{
		if(e.getValueIsAdjusting()) return;
		owner.loadSelectedDocument();
		owner.updateButtons();
	}
}
