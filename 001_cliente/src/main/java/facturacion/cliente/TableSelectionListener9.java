/*
 * Re-evaluates the owner dialog's button enabling whenever the table selection settles, ignoring
 * intermediate adjusting events sent during a drag.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener9 implements ListSelectionListener {

    final SalesDocOptionsDialog owner;
    TableSelectionListener9(SalesDocOptionsDialog owner) {this.owner=owner;}

    @Override
    public void valueChanged(ListSelectionEvent ev) {
            if (ev.getValueIsAdjusting()) return;
            owner.updateButtons();
    }
}
