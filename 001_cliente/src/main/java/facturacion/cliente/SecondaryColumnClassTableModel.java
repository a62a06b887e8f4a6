package facturacion.cliente;

import javax.swing.table.DefaultTableModel;

/**
 * Model of the guide's invoices: number, observation and "Queda facturada?", the third column
 * Boolean so the table draws a checkbox.
 */
class SecondaryColumnClassTableModel extends DefaultTableModel {
    Class[] columnClasses = {Object.class, Object.class, Boolean.class};

    final ConsultaGuiaDespacho owner;

    SecondaryColumnClassTableModel(ConsultaGuiaDespacho owner, Object[][] data, Object[] columns) {
        super(data, columns);
        this.owner = owner;
    }

    public Class getColumnClass(int col) {
        return columnClasses[col];
    }
}
