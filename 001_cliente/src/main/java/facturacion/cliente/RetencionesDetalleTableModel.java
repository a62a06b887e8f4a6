/*
 * Table model for a withholdings detail table that keeps a reference to its owning panel and
 * reports the third column as Boolean, so a JTable renders and edits that column as check boxes.
 */
package facturacion.cliente;

import javax.swing.table.DefaultTableModel;

class RetencionesDetalleTableModel extends DefaultTableModel {

    final RetencionesDetallePanel owner;

    RetencionesDetalleTableModel(RetencionesDetallePanel o, Object[][] data,
                          Object[] columnNames){
        super(data, columnNames);
        owner = o;
    }
Class[] columnClasses = new Class[]{
        Object.class,
        Object.class,
        Boolean.class
                           };
    @Override
    public Class getColumnClass(int columnIndex) {
        return  columnClasses[columnIndex];
    }
}
