/*
 * Tells the purchase price list dialog to update its buttons whenever the table selection settles;
 * events fired mid-adjustment, such as during a drag, are ignored.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class PriceTableSelectionListener implements ListSelectionListener {

    final PurchasePriceListDialog dialog;

    PriceTableSelectionListener(PurchasePriceListDialog purchasePriceListDialog){
        super();
        dialog = purchasePriceListDialog;
    }
    public void valueChanged(ListSelectionEvent event) {
        if (event.getValueIsAdjusting())
            return;
        dialog.updateButtons();
    }
}
