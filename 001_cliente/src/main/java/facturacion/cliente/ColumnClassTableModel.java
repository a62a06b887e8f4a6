/*
 * Table model built from the given rows and column names; it reports each column's class from a
 * fixed three-entry array, making the third column Boolean.
 */
package facturacion.cliente;

import javax.swing.table.DefaultTableModel;

class ColumnClassTableModel extends DefaultTableModel
{
  ColumnClassTableModel(InvoiceQueryDialog owner, Object[][] rows, Object[] columnNames)
  {
    super(rows, columnNames);
    this.owner = owner;
  }
  
  
  final InvoiceQueryDialog owner;
  Class[] columnClasses = new Class[] { Object.class, Object.class, Boolean.class };
  
  
  public Class getColumnClass(int columnIndex)
  {
    return columnClasses[columnIndex];
  }
  
}
