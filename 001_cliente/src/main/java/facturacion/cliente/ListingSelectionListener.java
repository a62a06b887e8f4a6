/*
 * Forwards each settled selection change to the PriceListDialog4 owner, which then shows the
 * selected price and refreshes its buttons.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListingSelectionListener implements ListSelectionListener {
    final PriceListDialog4 owner;
    
    ListingSelectionListener(PriceListDialog4 owner) {
        this.owner = owner;
    }
    
    @Override
    public void valueChanged(ListSelectionEvent e) {
        if(e.getValueIsAdjusting())
            return;
        
        owner.showSelectedPrice();
        owner.refreshButtons();
    }
}
