package facturacion.cliente;

import javax.swing.JDialog;
import javax.swing.table.DefaultTableModel;

/**
 * Model of a related-documents table (number, observation, invoiced flag): the third column is
 * Boolean so JTable renders it as a checkbox.
 */
class RelatedDocsTableModel extends DefaultTableModel {
  Class[] columnClasses = new Class[] {
      java.lang.Object.class, java.lang.Object.class, java.lang.Boolean.class
  };
  final JDialog owner;

  RelatedDocsTableModel(JDialog owner, Object[][] data, Object[] colName) {
    super(data, colName);
    this.owner = owner;
  }

  public Class getColumnClass(int columnIndex) {
    return columnClasses[columnIndex];
  }

}
