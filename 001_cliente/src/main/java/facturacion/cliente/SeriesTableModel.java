/*
 * Table model giving its third column the Boolean class, so the JTable shows and edits it with
 * check boxes.
 */
package facturacion.cliente;

import javax.swing.table.DefaultTableModel;

class SeriesTableModel extends DefaultTableModel
{
	final PurchaseInvoiceDialog3 owner;
	SeriesTableModel(PurchaseInvoiceDialog3 owner, Object[][] data, Object[] columns)
	{
		super(data, columns);
		this.owner = owner;
	}
	
	/**
	 * Indexed directly by getColumnClass, so it holds exactly one class per column.
	 */
	Class[] columnTypes = new Class[]{ Object.class, Object.class, Boolean.class };
	public Class getColumnClass(int columnIndex)
	{
		return columnTypes[columnIndex];
	}
}
