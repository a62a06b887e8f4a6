/*
 * Selection listener that calls actualizarEstado on its FactoringDialog once a selection change
 * settles, ignoring events sent while still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class FirstTableSelectionListener implements ListSelectionListener {
	FirstTableSelectionListener(FactoringDialog owner) {
		this.owner = owner;
	}

	public void valueChanged(ListSelectionEvent e) {
    if(e.getValueIsAdjusting()) return;

    owner.actualizarEstado();
  }

  final FactoringDialog owner;
}
