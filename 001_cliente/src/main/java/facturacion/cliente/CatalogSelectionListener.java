package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Refreshes the owner's view once per completed selection change and skips intermediate drag
 * events.
 */
class CatalogSelectionListener implements ListSelectionListener
{
	final InvoiceDialog3 owner;
	CatalogSelectionListener(InvoiceDialog3 owner)
	{
		this.owner = owner;
	}
	
	public void valueChanged(ListSelectionEvent evt)
	{
		//Ignora los eventos desencadenados por seleccionar varios items arrastrando el mouse sobre la tabla.
		if(evt.getValueIsAdjusting())
			return;
		
		owner.refreshView();
	}
}
