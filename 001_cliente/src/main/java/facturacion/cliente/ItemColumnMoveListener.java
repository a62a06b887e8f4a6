/*
 * Reacts only to column moves, calling ProveedorImportDialog.copiarAnchosACabecera. Margin, add,
 * remove and selection events do nothing.
 */
package facturacion.cliente;

import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

class ItemColumnMoveListener implements TableColumnModelListener {


    final ProveedorImportDialog itemTable;

    ItemColumnMoveListener(ProveedorImportDialog itemTable) {

        this.itemTable = itemTable;
        
    }


    public void columnMarginChanged(ChangeEvent e) {
    }

    /**
     * Width changes are left out, so this sync runs on moves only.
     */
    public void columnMoved(TableColumnModelEvent e) {
        itemTable.copiarAnchosACabecera();
    }

    public void columnRemoved(TableColumnModelEvent e) {
    }

    public void columnAdded(TableColumnModelEvent e) {
    }

    public void columnSelectionChanged(javax.swing.event.ListSelectionEvent e) {
    }

}
