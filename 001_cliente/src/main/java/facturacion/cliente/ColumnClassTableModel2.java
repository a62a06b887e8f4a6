/*
 * Table model whose column types are fixed, so JTable draws the third column as a Boolean check
 * box; indexes past the third column throw.
 */
package facturacion.cliente;

import javax.swing.table.DefaultTableModel;

class ColumnClassTableModel2 extends DefaultTableModel {

	@Override
	public Class getColumnClass(int index) {
		return columnClasses[index];
	}
	Class columnClasses[] = {
		java.lang.Object.class, java.lang.Object.class, java.lang.Boolean.class
	};
	final WorkOrderEditor owner;

	ColumnClassTableModel2(WorkOrderEditor form, Object data[][], Object columnNames[]) {
		super(data, columnNames);
		owner = form;
	}
}
