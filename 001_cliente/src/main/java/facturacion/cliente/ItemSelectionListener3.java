package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Refreshes the owner's buttons once per completed selection change and skips intermediate drag
 * events.
 */
class ItemSelectionListener3 implements ListSelectionListener
{
	final PurchaseInvoiceDialog2 owner;
	ItemSelectionListener3(PurchaseInvoiceDialog2 owner)
	{
		this.owner = owner;
	}
	
	public void valueChanged(ListSelectionEvent evt)
	{
		//Ignora los eventos desencadenados por seleccionar varios items arrastrando el mouse sobre la tabla.
		if(evt.getValueIsAdjusting())
			return;
		
		owner.refreshButtons();
	}
}
