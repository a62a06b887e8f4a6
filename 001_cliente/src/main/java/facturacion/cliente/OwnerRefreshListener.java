/*
 * Reruns PurchaseBookDialog.updateControls whenever its list selection changes, ignoring the
 * intermediate events Swing sends while a selection is still being adjusted.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class OwnerRefreshListener implements ListSelectionListener {

    final PurchaseBookDialog owner;

    OwnerRefreshListener(PurchaseBookDialog o) {
        owner = o;
    }

    @Override
    public void valueChanged(ListSelectionEvent evt) {
        if (evt.getValueIsAdjusting() == true) {
            return;
        }
        owner.updateControls();
    }

}
