/*
 * Refreshes the dialog's view button when the detail table's selection settles, ignoring the
 * events fired while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener5 implements ListSelectionListener
{
	final PurchasedProductDialog dialog;

	TableSelectionListener5(PurchasedProductDialog dialog)
	{
		this.dialog=dialog;
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		if(e.getValueIsAdjusting())
			return;
		dialog.updateViewButton();
	}
}
