/*
 * Ignores selection events that are still adjusting. Once the selection settles, calls
 * ProveedorImportDialog.habilitarBotones.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ItemSelectionListener5 implements ListSelectionListener {


    final ProveedorImportDialog itemTable;

    ItemSelectionListener5(ProveedorImportDialog itemTable) {
        this.itemTable = itemTable;
    }


    public void valueChanged(ListSelectionEvent ev) {

    	if (ev.getValueIsAdjusting()) {
            return;
        }

    	itemTable.habilitarBotones();
        
        
    }


}
