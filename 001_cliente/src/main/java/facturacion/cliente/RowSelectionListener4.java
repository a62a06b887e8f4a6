package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Reloads the secondary table, then updates controls, once per completed selection change and
 * skipping drag events.
 */
class RowSelectionListener4 implements ListSelectionListener
{
	final PurchaseInvoiceDialog4 owner;
	RowSelectionListener4(PurchaseInvoiceDialog4 owner)
	{
		this.owner = owner;
	}
	
	public void valueChanged(ListSelectionEvent evt)
	{
		//Ignora los eventos desencadenados por seleccionar varios items arrastrando el mouse sobre la tabla.
		if(evt.getValueIsAdjusting())
			return;
		
		owner.refreshStockDetail();
		owner.updateControls();
	}
}
