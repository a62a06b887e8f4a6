/*
 * Table model whose getColumnClass reports Boolean for the third column, so a JTable draws that
 * column as check boxes.
 */
package facturacion.cliente;

import javax.swing.table.DefaultTableModel;

class DetailTableModel extends DefaultTableModel
{
	final PurchaseInvoiceDialog2 owner;
	DetailTableModel(PurchaseInvoiceDialog2 owner, Object[][] data, Object[] columns)
	{
		super(data, columns);
		this.owner = owner;
	}
	
	/**
	 * One entry per column; only indices 0 to 2 are covered.
	 */
	Class[] columnTypes = new Class[]{ Object.class, Object.class, Boolean.class };
	public Class getColumnClass(int columnIndex)
	{
		return columnTypes[columnIndex];
	}
}
