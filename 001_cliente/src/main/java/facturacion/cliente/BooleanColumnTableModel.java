/*
 * Table model for exactly three columns where only the third reports Boolean, so a JTable shows
 * that column as checkboxes.
 */
package facturacion.cliente;

import javax.swing.table.DefaultTableModel;

class BooleanColumnTableModel extends DefaultTableModel {

	BooleanColumnTableModel(DispatchOrderDialog owner,
			Object data[][], Object columnNames[]) {
		super(data, columnNames);
		columnClasses = (new Class[] {
					java.lang.Object.class,
					java.lang.Object.class,
					java.lang.Boolean.class
				});
		this.owner = owner;
	}

	@Override
	public Class getColumnClass(int i) {
		// Indexes the fixed three-entry array, so only columns 0 to 2 are valid.
		return columnClasses[i];
	}

	Class columnClasses[];
	final DispatchOrderDialog owner;
}
