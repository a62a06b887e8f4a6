/*
 * Reacts only to column moves, calling BulkInvoiceDialog.copyWidthsToHeader. Width changes and the
 * other column-model events are ignored.
 */
package facturacion.cliente;

import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

class ColumnMoveListener2 implements TableColumnModelListener {
	
    
    final BulkInvoiceDialog table;

    ColumnMoveListener2(BulkInvoiceDialog table) {

        this.table = table;
        
    }
    
	public void columnMarginChanged(ChangeEvent e) {
    }

    
	/**
	 * Width changes are left out, so the header copy runs on moves only.
	 */
	public void columnMoved(TableColumnModelEvent e) {

        table.copyWidthsToHeader();

    }

    public void columnRemoved(TableColumnModelEvent e) {
    }
    
	public void columnAdded(TableColumnModelEvent e) {
    }
    
	public void columnSelectionChanged(javax.swing.event.ListSelectionEvent e) {
    }


}
