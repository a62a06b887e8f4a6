/*
 * Table model that reports its third column as Boolean so a JTable shows check boxes there, while
 * the first two columns stay plain objects; getColumnClass reads the fixed array.
 */
package facturacion.cliente;

import javax.swing.table.DefaultTableModel;

class ModeloTablaBooleano extends DefaultTableModel {

  Class[] tiposColumna = {
    Object.class,
    Object.class,
    java.lang.Boolean.class
  };

  final PanelRendicion panel;

  ModeloTablaBooleano(PanelRendicion panel, Object[][] data, Object[] names) {
    super(data, names);
    this.panel = panel;
  }

  // TableModel Methods

  @Override
  public Class getColumnClass(int columnIndex) {
    return tiposColumna[columnIndex];
  }
}
