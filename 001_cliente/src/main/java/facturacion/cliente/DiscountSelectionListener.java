/*
 * Calls updateButtons on its CommissionDiscountDialog once a range-table selection change settles,
 * ignoring intermediate adjusting events.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DiscountSelectionListener implements ListSelectionListener {

	final CommissionDiscountDialog d;
	
	DiscountSelectionListener(CommissionDiscountDialog d) {
		this.d = d;
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e) {
		if(e.getValueIsAdjusting() == true) return;
		d.updateButtons();
	}

}
