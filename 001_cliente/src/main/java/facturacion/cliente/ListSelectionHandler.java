/*
 * Refreshes the owner dialog's button states whenever a list selection settles.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListSelectionHandler implements ListSelectionListener {
    final OrdenCompraDialog owner;

    ListSelectionHandler(OrdenCompraDialog owner) {
        super();
        this.owner = owner;

    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Events sent while the selection is still adjusting are skipped, so buttons refresh once
        // per finished change.
        if (e.getValueIsAdjusting()) return;
        owner.actualizarEstadoBotones();
    }
}
