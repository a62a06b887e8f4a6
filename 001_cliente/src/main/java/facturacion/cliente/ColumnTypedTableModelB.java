/*
 * Table model whose third column reports Boolean, so a JTable draws it as checkboxes, while the
 * first two columns report Object; it also keeps the owning note-detail dialog.
 */
package facturacion.cliente;

import javax.swing.table.DefaultTableModel;

class ColumnTypedTableModelB extends DefaultTableModel {
    Class[] columnClasses = {Object.class, Object.class, Boolean.class};
    final NoteDetailDialog owner;
    ColumnTypedTableModelB(NoteDetailDialog dialog, Object adata[][], Object acolumnNames[])
    {
        super(adata, acolumnNames);
        owner = dialog;
    }
    
    @Override
    public Class getColumnClass(int col) {
        return columnClasses[col];
    }
}
