/*
 * Refreshes the stock alarm dialog's move buttons once a table selection settles, skipping the
 * interim events sent while the selection is still being adjusted.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class StockSelectionListener2 implements ListSelectionListener{

    final AlarmaStockBajoDialog dialog;

    StockSelectionListener2(AlarmaStockBajoDialog dialog){
        this.dialog=dialog;
    }

    public void valueChanged(ListSelectionEvent evt){
        if (evt.getValueIsAdjusting()) return;
        dialog.updateButtons();
    }
}
