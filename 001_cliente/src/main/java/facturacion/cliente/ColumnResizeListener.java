/*
 * Keeps the client import dialog's data widths in step with this column model. Width changes,
 * which DefaultTableColumnModel reports as margin changes, and column moves both trigger
 * syncDataWidths.
 */
package facturacion.cliente;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

class ColumnResizeListener implements TableColumnModelListener {
  
    /**
     * Dialog that does the actual width copy; it is fixed at construction.
     */
    final ClientImportDialog owner;
    
    ColumnResizeListener(ClientImportDialog owner) {
        this.owner=owner;
    }
    
    public void columnMarginChanged(ChangeEvent e) {
        owner.syncDataWidths();
    }
    public void columnMoved(TableColumnModelEvent e) {
      owner.syncDataWidths();
    }
    public void columnRemoved(TableColumnModelEvent e) {
    }
    public void columnAdded(TableColumnModelEvent e) {
    }
 public void columnSelectionChanged(ListSelectionEvent e){
  }
}
