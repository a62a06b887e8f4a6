/*
 * Recomputes the owning ProductLookupDialog's button state once the table selection settles,
 * skipping events fired while it is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;

class ProductSelectionListener2 implements javax.swing.event.ListSelectionListener
{
	final ProductLookupDialog dialog;
	
	ProductSelectionListener2(ProductLookupDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		if (e.getValueIsAdjusting()) return;
		dialog.updateButtonState();
	}
}
