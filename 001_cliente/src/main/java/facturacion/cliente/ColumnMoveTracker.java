/*
 * Forwards column moves to the bulk purchase import dialog, which copies the moved column widths
 * to its header. Every other column model event is ignored.
 */
package facturacion.cliente;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

class ColumnMoveTracker implements TableColumnModelListener {

    /**
     * Dialog notified on every move; it is set once in the constructor and never changed.
     */
    final BulkPurchaseImportDialog owner;

    ColumnMoveTracker(BulkPurchaseImportDialog owner) {
        this.owner = owner;
    }

    public void columnMarginChanged(ChangeEvent e) {
    }

    public void columnMoved(TableColumnModelEvent e) {
        owner.copyColumnWidthsToHeader();
    }

    public void columnRemoved(TableColumnModelEvent e) {
    }

    public void columnAdded(TableColumnModelEvent e) {
    }

    public void columnSelectionChanged(ListSelectionEvent e) {
    }
}
