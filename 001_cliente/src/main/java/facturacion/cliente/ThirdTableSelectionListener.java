/*
 * Selection listener that calls updateButtons on its FactoringDialog2 once a selection change
 * settles, behaving exactly like SecondTableSelectionListener.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ThirdTableSelectionListener implements ListSelectionListener {
	  ThirdTableSelectionListener(FactoringDialog2 owner) {
			this.owner = owner;
		}

		public void valueChanged(ListSelectionEvent e) {
  	    if(e.getValueIsAdjusting()) return;
  	    owner.updateButtons();
  	  }

	  final FactoringDialog2 owner;
}
