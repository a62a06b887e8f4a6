/*
 * Shows the rows of an Informe in a table and lets the user shift the selected rows up or down one
 * place at a time, then stores the resulting order for a document number through
 * AppContext.CatalogService.saveOrder. Each move edits the Informe directly, removing and
 * reinserting the row together with its "id" extra value, then reloads the table from it and
 * restores the selection. The move buttons are enabled from the current selection, recomputed
 * after every move and, through SelectionChangeListener3, after every settled selection change.
 * Saving sends the ids in their current row order.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import reutil.Informe;
import reutil.UtilI;

public class ReorderDialog 
	extends JDialog implements ActionListener, WindowListener {

	private int documentNumber;
	private Informe valueModel;

	private boolean saved = false;
	
	public ReorderDialog(JDialog parent, boolean modal, 
			int documentNumber, Informe valueModel) {
		super(parent, modal);
		this.documentNumber = documentNumber;
		this.valueModel = valueModel;
		buildComponents();
		valueTable.getSelectionModel().addListSelectionListener(
			new SelectionChangeListener3(this));
		// refreshTable must run before updateMoveButtons because it replaces a null valueModel
		// with an empty Informe, and updateMoveButtons calls size() on it.
		refreshTable();
		updateMoveButtons();
		UtilI.showWindow(this);
	}
	
	/** Avalúa y si corresponde enciende o apaga los botones que permiten
	 * mover los items seleccionados hacia arriba y abajo.
	 */
	final void updateMoveButtons() {
		// getSelectedRow gives the lowest selected index, or -1 with no selection. For 5 rows with
		// rows 1 and 3 selected, both buttons are enabled; if row 4 is selected too, down is
		// disabled because the highest selected index is already the last.
		int row = valueTable.getSelectedRow();
		moveUpButton.setEnabled(row > 0);
		int lastRow = valueTable.getSelectionModel().getMaxSelectionIndex();
		moveDownButton.setEnabled(row != -1 && lastRow < valueModel.size() - 1);
	}

	// <editor-fold defaultstate="collapsed" 
	//           desc=" Generated Code ">//GEN-BEGIN:initComponents
	private void buildComponents() {
		contentPanel = new JPanel();
		buttonPanel = new JPanel();
		saveButton = new JButton();
		cancelButton = new JButton();
		tablePanel = new JPanel();
		tableScrollPane = new JScrollPane();
		valueTable = new JTable();
		movePanel = new JPanel();
		moveLabel = new JLabel();
		moveUpButton = new JButton();
		moveDownButton = new JButton();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Puede ordenar valores");
		addWindowListener(this);

		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		saveButton.setText("Guardar");
		saveButton.addActionListener(this);

		buttonPanel.add(saveButton);

		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);

		buttonPanel.add(cancelButton);

		contentPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(
			0, 333, 531, 36));

		tablePanel.setLayout(new BorderLayout());

		// Placeholder model; refreshTable later passes valueTable and the Informe to
		// UtilI.fillTable.
		valueTable.setModel(new DefaultTableModel(
			new Object [][] {
				{null, null, null, null},
				{null, null, null, null},
				{null, null, null, null},
				{null, null, null, null}
			},
			new String [] {
				"Title 1", "Title 2", "Title 3", "Title 4"
			}));
		tableScrollPane.setViewportView(valueTable);

		tablePanel.add(tableScrollPane, BorderLayout.CENTER);

		movePanel.setLayout(new FlowLayout(
			FlowLayout.RIGHT, 5, 1));

		moveLabel.setText("Mover:");
		movePanel.add(moveLabel);

		moveUpButton.setText("<");
		moveUpButton.addActionListener(this);

		movePanel.add(moveUpButton);

		moveDownButton.setText(">");
		moveDownButton.addActionListener(this);

		movePanel.add(moveDownButton);

		tablePanel.add(movePanel, BorderLayout.SOUTH);

		contentPanel.add(tablePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(
			27, 27, 441, 279));

		getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(
			0, 0, 495, 378));

		pack();
	}//GEN-END:initComponents

	public void actionPerformed(java.awt.event.ActionEvent evt) {
		if (evt.getSource() == moveUpButton)
			moveUp(evt);
		else if (evt.getSource() == moveDownButton)
			moveDown(evt);
		else if (evt.getSource() == saveButton)
			save(evt);
		else if (evt.getSource() == cancelButton)
			cancel(evt);
	}

	public void windowActivated(java.awt.event.WindowEvent evt) {
	}

	public void windowClosed(java.awt.event.WindowEvent evt) {
	}

	public void windowClosing(java.awt.event.WindowEvent evt) {
		if (evt.getSource() == this)
			closeWindow(evt);
	}

	public void windowDeactivated(java.awt.event.WindowEvent evt) {
	}

	public void windowDeiconified(java.awt.event.WindowEvent evt) {
	}

	public void windowIconified(java.awt.event.WindowEvent evt) {
	}

	public void windowOpened(java.awt.event.WindowEvent evt) {
	}

	private void cancel(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancel
		setVisible(false);
		dispose();
	}//GEN-LAST:event_cancel

	private void save(java.awt.event.ActionEvent evt) {
		//GEN-FIRST:event_save
		
		Vector /* Integer */ ids = new Vector();
		// The ids are read in the Informe's current row order, and that order is what saveOrder
		// receives.
		for (int i = 0; i < valueModel.size(); i++) {
			ids.add(valueModel.getExtraInt(i, "id").intValue());
		}
		try {
			AppContext.CatalogService.saveOrder(
				AppContext.Session, documentNumber, ids);
		} catch (Exception ex) {
			// On failure the dialog stays open and saved stays false, so the user can retry or
			// cancel.
			UtilI.showError(this, ex);
			return;
		}
		
		saved = true;
		setVisible(false);
		dispose();
	}//GEN-LAST:event_save

	private void closeWindow(java.awt.event.WindowEvent evt) {
		//GEN-FIRST:event_closeWindow
		setVisible(false);
		dispose();
	}//GEN-LAST:event_closeWindow

	private void moveUp(java.awt.event.ActionEvent evt) {
		//GEN-FIRST:event_moveUp
		int rows[] = UtilI.getSelectedRows(valueTable);
		
		// dado que su subida es subir hacia arriba, y se procede de
		// arriba hacia abajo, no hay problema en volver a pasarse los
		// índices de inicio en el modelo: estos van a seguir fijos
		// una vez que un item ha sido acomodado.
		
		for (int i = 0; i < rows.length; i++) {
			// The up button is only enabled when the lowest selected row is above 0, so row - 1 is
			// never negative. Example: with rows 2 and 3 selected, row 2 moves to 1, then row 3
			// moves to 2, and the unselected row formerly at 1 ends at 3.
			int row = rows[i];
			
			Vector rowValues = valueModel.getFila(row);
			int id = valueModel.getExtraInt(row, "id");
			
			valueModel.eliminarFila(row);
			
			valueModel.insertarFila(rowValues, row - 1);
			// The id is inserted at the same new index as the row, so the extra column lines up
			// with the reinserted row.
			valueModel.getColExtra("id").add(row - 1, id);
		}
		
		refreshTable();
		// Button state computed here sees the cleared selection; each reselection below fires the
		// selection listener, which recomputes it for the new selection.
		updateMoveButtons();
		
		// el refresco de la tabla deshizo la selección. como ahora
		// se sube se sabe exactamente qué hay que reseleccionar.
		for (int i = 0; i < rows.length; i++) {
			rows[i]--;
			valueTable.addRowSelectionInterval(rows[i], rows[i]);
		}
	}//GEN-LAST:event_moveUp

	private void moveDown(java.awt.event.ActionEvent evt) {
		//GEN-FIRST:event_moveDown
		int rows[] = UtilI.getSelectedRows(valueTable);
		
		// se procede desde abajo hacia arriba al resubir los elementos.
		for (int i = rows.length - 1; i >= 0; i--) {
			// Working from the highest selected row down keeps a moved row from landing on a
			// selected row not yet processed. Example with rows 1 and 2 selected out of 4: row 2
			// moves to 3, then row 1 moves to 2. The down button is only enabled when the highest
			// selected row is before the last, so row + 1 stays within the model.
			int row = rows[i];
			
			Vector rowValues = valueModel.getFila(row);
			int id = valueModel.getExtraInt(row, "id");
			
			valueModel.eliminarFila(row);
			
			valueModel.insertarFila(rowValues, row + 1);
			valueModel.getColExtra("id").add(row + 1, id);
		}
		
		refreshTable();
		updateMoveButtons();
		
		// se sabe exactamente qué filas reseleccionar.
		for (int i = 0; i < rows.length; i++) {
			rows[i]++;
			valueTable.addRowSelectionInterval(rows[i], rows[i]);
		}
	}//GEN-LAST:event_moveDown

	// <editor-fold defaultstate="collapsed" 
	// desc=" Variables Declaration ">//GEN-BEGIN:variables
	private javax.swing.JButton cancelButton;
	private javax.swing.JButton saveButton;
	private javax.swing.JButton moveDownButton;
	private javax.swing.JButton moveUpButton;
	private javax.swing.JLabel moveLabel;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JPanel contentPanel;
	private javax.swing.JPanel tablePanel;
	private javax.swing.JPanel movePanel;
	private javax.swing.JScrollPane tableScrollPane;
	private javax.swing.JTable valueTable;
	// </editor-fold>//GEN-END:variables

	/** Carga la tabla de valores con lo que efectivamente tiene el {@code valueModel}.
	 */
	private void refreshTable() {
		// Column widths handed to UtilI.fillTable for whichever Informe is shown.
		int colWidths[] = new int[] { 30, 70 };
		
		// A null Informe is replaced by an empty one with the two column titles, so the size and
		// move code always has an object to work on.
		if (valueModel == null) {
			valueModel = new Informe();
			valueModel.setTitulosColumnas(new String[] { "Valor", "Valores que representa" });
		}
		
		UtilI.fillTable(valueTable, colWidths, valueModel);
	}

}
