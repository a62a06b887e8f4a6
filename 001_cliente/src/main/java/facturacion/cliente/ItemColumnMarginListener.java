/*
 * Calls ProveedorImportDialog.copiarAnchosADatos whenever a column is resized or moved. Added,
 * removed and selection events are ignored.
 */
package facturacion.cliente;

import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

class ItemColumnMarginListener implements TableColumnModelListener {


    /**
     * Dialog whose copy method runs on each width change or move; set once by the constructor.
     */
    final ProveedorImportDialog itemTable;

    ItemColumnMarginListener(ProveedorImportDialog itemTable) {	
        
    	this.itemTable = itemTable;
    
    }


    public void columnMarginChanged(ChangeEvent e) {
        itemTable.copiarAnchosADatos();
    }

    public void columnMoved(TableColumnModelEvent e) {
        itemTable.copiarAnchosADatos();
    }

    public void columnRemoved(TableColumnModelEvent e) {
    }

    public void columnAdded(TableColumnModelEvent e) {
    }

    public void columnSelectionChanged(javax.swing.event.ListSelectionEvent e) {
    }	


}
