/*
 * Table model over the given rows and column names. It declares the third column Boolean, so a
 * JTable shows that column as checkboxes, and it keeps its InvoiceDetailDialog.
 */
package facturacion.cliente;

import javax.swing.table.DefaultTableModel;

class BooleanColumnTableModel2 extends DefaultTableModel {
  Class[] columnClasses = { Object.class
                           ,Object.class
                           ,Boolean.class
                          };

  BooleanColumnTableModel2(InvoiceDetailDialog owner, Object[][] data, Object[] columnNames) {
    super(data, columnNames);
    this.owner = owner;
  }

  public Class getColumnClass(int columnIndex) {
    return columnClasses[columnIndex];
  }

  final InvoiceDetailDialog owner;
}
