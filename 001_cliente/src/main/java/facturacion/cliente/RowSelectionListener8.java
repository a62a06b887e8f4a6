/*
 * Keeps BaseSearchDialog's Accept button in step with its table selection, acting only once a
 * selection change has settled.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionListener8 implements ListSelectionListener {

	final BaseSearchDialog owner;
	
	RowSelectionListener8 (BaseSearchDialog owner) {
		this.owner = owner;
	}
	
	public void valueChanged (ListSelectionEvent evt) {
		if ( evt.getValueIsAdjusting() )
			return;
		owner.updateAcceptEnabled();
	}
}
