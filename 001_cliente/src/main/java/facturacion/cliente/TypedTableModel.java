/*
 * A table model for CreditNoteDialog that reports its third column as Boolean, so a JTable shows
 * it as a checkbox, while the first two columns stay Object.
 */
package facturacion.cliente;

import javax.swing.table.DefaultTableModel;

class TypedTableModel extends DefaultTableModel {
  Class[] columnClasses = new Class[] {
      java.lang.Object.class, java.lang.Object.class, java.lang.Boolean.class
  };
  final CreditNoteDialog owner;

  TypedTableModel(CreditNoteDialog owner, Object[][] data, Object[] colName) {
    super(data, colName);
    this.owner = owner;
  }

  public Class getColumnClass(int columnIndex) {
    return columnClasses[columnIndex];
  }

}
