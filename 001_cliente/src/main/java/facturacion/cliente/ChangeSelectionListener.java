package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Captures the selection before refreshing the view, once per completed change and skipping drag
 * events.
 */
class ChangeSelectionListener implements ListSelectionListener
{
	final InvoiceDialog3 owner;
	ChangeSelectionListener(InvoiceDialog3 owner)
	{
		this.owner = owner;
	}
	
	public void valueChanged(ListSelectionEvent evt)
	{
		//Ignora los eventos desencadenados por seleccionar varios items arrastrando el mouse sobre la tabla.
		if(evt.getValueIsAdjusting())
			return;
		
		owner.captureSelection();
		owner.refreshView();
	}
}
