/*
 * Table model for a JTable whose third column reports Boolean, so the default renderer draws
 * checkboxes, while the first two report Object; it also keeps the owning debit-note dialog.
 */
package facturacion.cliente;

import javax.swing.table.DefaultTableModel;

class ColumnTypedTableModel extends DefaultTableModel {
    Class[] columnClasses = {Object.class, Object.class, Boolean.class};
    final DebitNoteDialog owner;
    ColumnTypedTableModel(DebitNoteDialog dialog, Object adata[][], Object acolumnNames[])
    {
        super(adata, acolumnNames);
        owner = dialog;
    }
    
    @Override
    public Class getColumnClass(int col) {
        return columnClasses[col];
    }
}
