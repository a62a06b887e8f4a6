/*
 * DefaultTableModel that reports a fixed class for each of its three columns, Boolean for the
 * last, so a JTable shows that column as check boxes.
 */
package facturacion.cliente;

import javax.swing.table.DefaultTableModel;

class ColumnClassTableModel4 extends DefaultTableModel
 {
  Class[] columnClasses={Object.class,Object.class,Boolean.class};

  final InvoiceDialog3 owner;

  ColumnClassTableModel4(InvoiceDialog3 owner,Object[][] data,Object[] columnas)
   {
    super(data,columnas);
    this.owner=owner;
   }

  @Override
public Class getColumnClass(int col)
   {
    return(columnClasses[col]);
   }
 }
