/*
 * Refreshes the owning MassPaymentDialog's buttons once the documents table selection settles,
 * skipping events fired while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** 
 * actualiza botones Liquidar, etc...
 */
class RowSelectionHandler4 implements ListSelectionListener {
    final MassPaymentDialog owner;

    RowSelectionHandler4(MassPaymentDialog owner) {
        this.owner=owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        owner.actualizarBotones();
    }

}
