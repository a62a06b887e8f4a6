/*
 * Copies header widths to the content table of the bulk purchase import dialog when a column is
 * resized or moved. A resize arrives from DefaultTableColumnModel as a margin change. Other events
 * are ignored.
 */
package facturacion.cliente;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

class ColumnResizeTracker implements TableColumnModelListener {

    /**
     * Target of every width copy; it is assigned once.
     */
    final BulkPurchaseImportDialog owner;

    ColumnResizeTracker(BulkPurchaseImportDialog owner) {
        this.owner = owner;
    }

    public void columnMarginChanged(ChangeEvent e) {
        owner.copyHeaderWidthsToContent();
    }

    public void columnMoved(TableColumnModelEvent e) {
        owner.copyHeaderWidthsToContent();
    }

    public void columnRemoved(TableColumnModelEvent e) {
    }

    public void columnAdded(TableColumnModelEvent e) {
    }

    public void columnSelectionChanged(ListSelectionEvent e) {
    }
}
