/*
 * Calls BulkInvoiceDialog.copyWidthsToData whenever a column is resized or moved. Other
 * column-model events are ignored.
 */
package facturacion.cliente;

import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

class ColumnMarginListener implements TableColumnModelListener {
	

    /**
     * Target dialog, fixed at construction.
     */
    final BulkInvoiceDialog table;

    ColumnMarginListener(BulkInvoiceDialog table) {	
        this.table = table;
    }
	
	public void columnMarginChanged(ChangeEvent e) {

        table.copyWidthsToData();

    }
	
	public void columnMoved(TableColumnModelEvent e) {
        table.copyWidthsToData();
    }
	
	public void columnRemoved(TableColumnModelEvent e) {
    }
	
	public void columnAdded(TableColumnModelEvent e) {
    }
	
	public void columnSelectionChanged(javax.swing.event.ListSelectionEvent e) {
    }
	
}
