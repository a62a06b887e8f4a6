/*
 * Reacts only to column moves, calling ProductImportDialog.copySourceWidthsToMapping. Margin, add,
 * remove and selection events do nothing.
 */
package facturacion.cliente;

import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

class CardColumnMoveListener implements TableColumnModelListener {


    final ProductImportDialog cardTable;

    CardColumnMoveListener(ProductImportDialog cardTable) {

        this.cardTable = cardTable;
        
    }


    public void columnMarginChanged(ChangeEvent e) {
    }

    /**
     * Width changes are left out, so this listener syncs only on moves.
     */
    public void columnMoved(TableColumnModelEvent e) {
        cardTable.copySourceWidthsToMapping();
    }

    public void columnRemoved(TableColumnModelEvent e) {
    }

    public void columnAdded(TableColumnModelEvent e) {
    }

    public void columnSelectionChanged(javax.swing.event.ListSelectionEvent e) {
    }


}
