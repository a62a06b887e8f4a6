/*
 * Listener that refreshes SellerCommissionDialog2's button states once a selection change in its
 * detail table has settled. It ignores the intermediate events fired while the selection is still
 * adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SellerCommissionSelectionRefresher implements ListSelectionListener {

    final SellerCommissionDialog2 dialogo;

    SellerCommissionSelectionRefresher(final SellerCommissionDialog2 dialogo) {
        this.dialogo = dialogo;
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
        if (e.getValueIsAdjusting())
            return;
        dialogo.actualizarBotones();
    }
}
