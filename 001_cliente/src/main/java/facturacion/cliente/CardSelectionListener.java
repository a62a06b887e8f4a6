/*
 * Skips list selection events while the selection is still adjusting. Once it settles, calls
 * ProductImportDialog.updateButtonStates.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class CardSelectionListener implements ListSelectionListener {


    final ProductImportDialog cardTable;

    CardSelectionListener(ProductImportDialog cardTable) {
        this.cardTable = cardTable;
    }


    public void valueChanged(ListSelectionEvent ev) {
    	
    	if (ev.getValueIsAdjusting()) {
            return;
        }
    	
        cardTable.updateButtonStates();
        
    }


}
