/*
 * Re-runs PriceListViewDialog.updateButtons whenever the price table's selection settles, so the
 * PDF button follows whether a row is selected.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener18 implements ListSelectionListener {
    final PriceListViewDialog owner;
    
    TableSelectionListener18(PriceListViewDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void valueChanged(ListSelectionEvent e) {
        if(e.getValueIsAdjusting())
            return;
        
        owner.updateButtons();        
    }
       
}
