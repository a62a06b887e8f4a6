/*
 * Forwards column moves in a table's column model to the client import dialog so it can realign
 * its preview column widths. Margin, add, remove and selection events do nothing here.
 */
package facturacion.cliente;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

class ColumnMoveListener implements TableColumnModelListener {
  
    /**
     * Dialog told about each move; it is fixed at construction.
     */
    final ClientImportDialog owner;
    
    ColumnMoveListener(ClientImportDialog owner) {
        this.owner=owner;
    }
    
    public void columnMarginChanged(ChangeEvent e) {
    }
    public void columnMoved(TableColumnModelEvent e) {
      owner.syncPreviewWidths();
    }
    public void columnRemoved(TableColumnModelEvent e) {
    }
    public void columnAdded(TableColumnModelEvent e) {
    }
  public void columnSelectionChanged(ListSelectionEvent e){
  }
}
