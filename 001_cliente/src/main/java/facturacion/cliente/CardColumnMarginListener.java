/*
 * Forwards column width changes and column moves on a table's column model to
 * ProductImportDialog.copyMappingWidthsToSource. Added, removed and selection events are ignored.
 */
package facturacion.cliente;

import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

class CardColumnMarginListener implements TableColumnModelListener {


    /**
     * Dialog whose copy method runs on each width change or move; set once by the constructor.
     */
    final ProductImportDialog cardTable;

    CardColumnMarginListener(ProductImportDialog cardTable) {	
        this.cardTable = cardTable;
    }


    public void columnMarginChanged(ChangeEvent e) {
        cardTable.copyMappingWidthsToSource();
    }

    public void columnMoved(TableColumnModelEvent e) {
        cardTable.copyMappingWidthsToSource();
    }

    public void columnRemoved(TableColumnModelEvent e) {
    }

    public void columnAdded(TableColumnModelEvent e) {
    }

    public void columnSelectionChanged(javax.swing.event.ListSelectionEvent e) {
    }	


}
