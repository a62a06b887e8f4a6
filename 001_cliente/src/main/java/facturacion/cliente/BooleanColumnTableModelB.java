/*
 * Table model over the given rows and column names. It declares the third column Boolean, so a
 * JTable shows that column as checkboxes, and it keeps its InvoiceDetailDialog2.
 */
package facturacion.cliente;

import javax.swing.table.DefaultTableModel;

class BooleanColumnTableModelB extends DefaultTableModel {
  Class[] columnClasses = { Object.class
                           ,Object.class
                           ,Boolean.class
                          };

  BooleanColumnTableModelB(InvoiceDetailDialog2 owner, Object[][] data, Object[] columnNames) {
    super(data, columnNames);
    this.owner = owner;
  }

  public Class getColumnClass(int columnIndex) {
    return columnClasses[columnIndex];
  }

  final InvoiceDetailDialog2 owner;
}
