/*
 * Lets the user pick a supplier from a list loaded once per active, inactive or both filter, with
 * no background thread. loadSuppliers fetches every supplier for the chosen filter, and
 * filterTable narrows that list locally into filteredSuppliers by rut prefix or by parts of the
 * names, then fills the table. Changing the radio filter reloads from the database and applies the
 * current text again. Accepting a row, Enter in the search field, or the add dialog stores
 * selectedId or selected and closes the dialog directly. getSelected and getSelectedId resolve the
 * choice afterwards.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Supplier2;
import reutil.Informe;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

/**
 * modal dialog for selection of supplier
 * usage :
 * 		SupplierSelectDialog dialog = new  SupplierSelectDialog(this, true);
 *		if (dialog.getSelected() == null) { return; }
 *      Supplier2 supplier = (Supplier2)dialog.getSelected();
 */
public class SupplierSelectDialog extends JDialog
implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener {

	/**
	 * Id of the row accepted from the list or matched in handleSearchEnter; -1 means none.
	 */
	private int selectedId = -1;
	/**
	 * Full supplier from a database rut lookup or the add dialog; getSelected and getSelectedId
	 * prefer it over selectedId.
	 */
	private Object selected = null;
	/**
	 * Every supplier for the current filter; text filtering never goes back to the database.
	 */
	private Informe suppliers = null;
	/**
	 * Rows shown in the table, indexed by table row number; stays null while suppliers has never
	 * loaded.
	 */
	private Informe filteredSuppliers = null;

	private JButton acceptButton;
	private JButton addNewButton;
	private JButton cancelButton;
	private ButtonGroup buttonGroup;
	private JLabel searchLabel;
	private JLabel listLabel;
	private JPanel contentPanel;
	private JScrollPane scrollPane;
	private JPanel filterPanel;
	private JRadioButton activeRadio;
	private JRadioButton bothRadio;
	private JRadioButton inactiveRadio;
	private JTable table;
	private JTextField searchField;


	public SupplierSelectDialog(JDialog parent, boolean modal) {
		super(parent, modal);
		this.setup();
	}


	/**
	 * Suppliers are loaded before updateButtons and showWindow, so the table is already filled
	 * when the dialog first appears.
	 */
	private void setup() {
		this.buildUi();
		table.getSelectionModel().addListSelectionListener(new SupplierSelectionListener3(this));
		searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
		this.loadSuppliers();
		this.updateButtons();
		searchField.requestFocus();
		UtilI.showWindow(this);
	}


	/**
	 * enable/disable buttons for given table state<br/><br/>
	 * accepting needs a selected row<br/>
	 * adding a new supplier needs permission 1102<br/>
	 */
	final void updateButtons() {
		acceptButton.setEnabled(table.getSelectedRow() != -1);
		if (!Permiso.ok(1102)) { addNewButton.setEnabled(false); }
	}


	/**
	 * loads suppliers from database, filters them, and refreshes view
	 */
	private void loadSuppliers() {
		// Active is the default when neither other radio is selected.
		int filter = DocumentTypes.ACTIVE;
		if (inactiveRadio.isSelected()) { filter = DocumentTypes.INACTIVE; }
		else if (bothRadio.isSelected()) { filter = DocumentTypes.BOTH; }
		try {
			// On failure the message is shown, and the previous suppliers and table are kept.
			suppliers = AppContext.CatalogService.findSuppliers(AppContext.Session, filter);
		} catch (Exception exception) { UtilI.showError(this, exception); return; }
		this.filterTable();
	}


	/**
	 * refreshes filteredSuppliers and all data dependent on it
	 */
	final void filterTable() {
		// Until suppliers are loaded nothing is filtered and filteredSuppliers keeps its value.
		// Afterwards it is a new object on each call, assigned before anything else can return, so
		// it is never null again; handleSearchEnter() relies on that to choose between a local
		// and a database lookup.
		if (suppliers == null) { return; }
		filteredSuppliers = new Informe();
		String searchText;
		try { searchText = searchField.getDocument().getText(0, searchField.getDocument().getLength()); }
		catch (Exception exception) { UtilI.showError(this, exception); return; }

		// Dots and hyphens are dropped here from the search text and below from each rut, so
		// separators on either side don't affect the prefix test.
		String searchRut = Util.formatearMay(Util.formatear(searchText).replace(".", "").replace("-", "")); // search text without rut separators

		for (int row = 0; row < suppliers.size(); row++) { // loop supplier data
			String rut = "" + suppliers.get(row, 0);
			String name = "" + suppliers.get(row, 1);
			String shortName = "" + suppliers.get(row, 2);
			boolean valid = false;
			// A rut prefix match wins; otherwise Util.matches tests the text against name and
			// short name joined by one space.
			if (rut.replace(".", "").replace("-", "").startsWith(searchRut)) { valid = true; } // filter on rut
			else if (Util.matches(searchRut, name+" "+shortName)) { valid = true; } // filter on parts of name and short name
			if (valid) { // add valid supplier rows to table data
				// The column order rut, name, short name, id matches the index 3 given to
				// pasarAExtra and the three headings.
				Vector data = new Vector();
				data.add(rut);
				data.add(name);
				data.add(shortName);
				data.add(suppliers.getExtra(row, "id"));
				filteredSuppliers.agregarFila(data);
			}
		}

		filteredSuppliers.pasarAExtra(3, "id");
		filteredSuppliers.setTitulosColumnas(new String[] {"RUT", "Razón Social", "Nombre Corto"});
		// Relative widths for rut, name and short name.
		int[] widths = new int[] {16, 63, 21};
		UtilI.fillTable(table, widths, filteredSuppliers);
	}





	/**
	 * Fixed-position layout; the table, filter radios and buttons sit under the search field.
	 */
	private void buildUi() {
		buttonGroup = new ButtonGroup();
		contentPanel = new JPanel();
		cancelButton = new JButton();
		acceptButton = new JButton();
		addNewButton = new JButton();
		listLabel = new JLabel();
		searchField = new JTextField();
		searchLabel = new JLabel();
		scrollPane = new JScrollPane();
		table = new JTable();
		filterPanel = new JPanel();
		activeRadio = new JRadioButton();
		inactiveRadio = new JRadioButton();
		bothRadio = new JRadioButton();

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Seleccione Proveedor");
		addWindowListener(this);
		getContentPane().setLayout(new AbsoluteLayout());

		contentPanel.setLayout(new AbsoluteLayout());

		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);

		contentPanel.add(cancelButton, new AbsoluteConstraints(504, 468, -1, -1));

		acceptButton.setText("Aceptar");
		acceptButton.addActionListener(this);

		contentPanel.add(acceptButton, new AbsoluteConstraints(423, 468, -1, -1));

		addNewButton.setText("Agregar Nuevo");
		addNewButton.addActionListener(this);

		contentPanel.add(addNewButton, new AbsoluteConstraints(18, 468, -1, -1));

		listLabel.setText("o seleccione de la lista :");
		contentPanel.add(listLabel, new AbsoluteConstraints(18, 54, -1, -1));

		searchField.addActionListener(this);
		searchField.addKeyListener(this);

		contentPanel.add(searchField, new AbsoluteConstraints(18, 27, 110, -1));

		searchLabel.setText("Busque por RUT o partes de razón social/nombre corto :");
		contentPanel.add(searchLabel, new AbsoluteConstraints(18, 9, -1, -1));

		// Placeholder headings; filterTable passes the supplier headings along with the rows.
		table.setModel(new DefaultTableModel(new Object [][] {}, new String [] {"RUT", "Razón Social"}));
		table.addKeyListener(this);
		table.addMouseListener(this);

		scrollPane.setViewportView(table);

		contentPanel.add(scrollPane, new AbsoluteConstraints(18, 72, 558, 360));

		// FlowLayout alignment 1 is CENTER.
		filterPanel.setLayout(new FlowLayout(1, 5, 1));

		buttonGroup.add(activeRadio);
		activeRadio.setSelected(true);
		activeRadio.setText("Activos");
		activeRadio.addItemListener(this);

		filterPanel.add(activeRadio);

		buttonGroup.add(inactiveRadio);
		inactiveRadio.setText("Inactivos");
		inactiveRadio.addItemListener(this);

		filterPanel.add(inactiveRadio);

		buttonGroup.add(bothRadio);
		bothRadio.setText("Ambos");
		bothRadio.addItemListener(this);

		filterPanel.add(bothRadio);

		contentPanel.add(filterPanel, new AbsoluteConstraints(378, 432, -1, -1));

		getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 594, 504));

		pack();
	}

	/**
	 * Enter in the search field arrives here too, since buildUi makes this dialog its action
	 * listener.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == cancelButton) { this.handleCancel(event); }
		else if (event.getSource() == acceptButton) { this.handleAccept(event); }
		else if (event.getSource() == addNewButton) { this.handleAddNew(event); }
		else if (event.getSource() == searchField) { this.handleSearchEnter(event); }
	}

	public void itemStateChanged(ItemEvent event) {
		if (event.getSource() == activeRadio) { this.handleActiveFilter(event); }
		else if (event.getSource() == inactiveRadio) { this.handleInactiveFilter(event); }
		else if (event.getSource() == bothRadio) { this.handleBothFilter(event); }
	}

	public void keyPressed(KeyEvent event) {
		if (event.getSource() == searchField) { this.handleSearchKey(event); }
		else if (event.getSource() == table) { this.handleTableKey(event); }
	}

	public void keyReleased(KeyEvent event) {  }

	public void keyTyped(KeyEvent event) {  }

	public void mouseClicked(MouseEvent event) {
		if (event.getSource() == table) { this.handleTableClick(event); }
	}

	public void mouseEntered(MouseEvent event) {  }

	public void mouseExited(MouseEvent event) {  }

	public void mousePressed(MouseEvent event) {  }

	public void mouseReleased(MouseEvent event) {  }

	public void windowActivated(WindowEvent event) {  }

	public void windowClosed(WindowEvent event) {  }

	public void windowClosing(WindowEvent event) {
		if (event.getSource() == this) { this.handleWindowClose(event); }
	}

	public void windowDeactivated(WindowEvent event) {  }

	public void windowDeiconified(WindowEvent event) {  }

	public void windowIconified(WindowEvent event) {  }

	public void windowOpened(WindowEvent event) {  }

	private void handleTableClick(MouseEvent event) {
		if (event.getClickCount() == 2 && table.getSelectedRow() != -1) { this.acceptSelection(); return; }
	}

	private void handleTableKey(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.VK_ENTER && table.getSelectedRow() != -1) { this.acceptSelection(); return; }
	}

	/**
	 * Only the newly selected radio acts; each filter change reloads from the database and
	 * reapplies the current text.
	 */
	private void handleBothFilter(ItemEvent event) {
		if (bothRadio.isSelected()) {
			this.loadSuppliers();
			this.updateButtons();
			searchField.requestFocus();
		}
	}

	private void handleInactiveFilter(ItemEvent event) {
		if (inactiveRadio.isSelected()) {
			this.loadSuppliers();
			this.updateButtons();
			searchField.requestFocus();
		}
	}

	private void handleActiveFilter(ItemEvent event) {
		if (activeRadio.isSelected()) {
			this.loadSuppliers();
			this.updateButtons();
			searchField.requestFocus();
		}
	}

	private void handleSearchKey(KeyEvent event) {
		// From no selection Down picks row 0 if there is one, and at the last row it stays put;
		// focus moves to the table, where Enter accepts.
		if (filteredSuppliers != null && event.getKeyCode() == KeyEvent.VK_DOWN) { // move selection down the list
			int selected = table.getSelectedRow();
			if (selected == -1) {
				if (filteredSuppliers.size() > 0) { table.setRowSelectionInterval(0, 0); }
			} else {
				if (selected < filteredSuppliers.size() - 1) {
					table.setRowSelectionInterval(selected + 1, selected + 1);
				}
			}
			table.requestFocus();
		}
		else if (event.getKeyCode() == KeyEvent.VK_F2) { this.openAddDialog(); } // open add dialog
	}

	private void handleSearchEnter(ActionEvent event) {
		UtilI.commitEdits(this);
		// The field is rewritten with Util.formatRut before anything else, so the formatted text
		// is both what the user sees and what is compared.
		searchField.setText(Util.formatRut(searchField.getText()));
		if (searchField.getText().length() == 0) { return; }
		Supplier2 supplier = null;
		// Once suppliers have loaded, only these rows are searched, and a miss ends in the
		// not-found message without a database call.
		if (filteredSuppliers != null) { // find supplier in filteredSuppliers
			int row;
			for (row = 0; row < filteredSuppliers.size(); row++) {
				String rut = "" + filteredSuppliers.get(row, 0);
				if (searchField.getText().equals(rut)) { // find by rut
					selectedId = filteredSuppliers.getExtraInt(row, "id");
					setVisible(false);
					dispose();
					return;
				}
			}
			for (row = 0; row < filteredSuppliers.size(); row++) { // prefer find by rut over shortName
				String shortName = "" + filteredSuppliers.get(row, 2);
				// Short names compare ignoring case, while the rut loop above compares exactly.
				if (searchField.getText().equalsIgnoreCase(shortName)) { // find by shortName
					selectedId = filteredSuppliers.getExtraInt(row, "id");
					setVisible(false);
					dispose();
					return;
				}
			}
		} else {
			// no report data laying around, fallback to database search
			try { AppContext.CatalogService.validateRut(AppContext.Session, searchField.getText()); }
			catch (Exception exception) { UtilI.showError(this, exception); return; } // invalid rut entered
			// Reached only when validateRut did not throw; a null result falls through to the
			// not-found message.
			try { supplier = AppContext.DataAccess.findSupplierByRut(AppContext.Session, searchField.getText()); }
			catch (Exception exception) { UtilI.showError(this, exception); return; }
		}
		if (supplier == null) { UtilI.showMessage(this, "No hay proveedor con ese RUT"); return; }
		// The full object is kept, so getSelected needs no further load.
		selected = supplier;
		setVisible(false); dispose(); return;
	}

	private void handleAddNew(ActionEvent event) {
		this.openAddDialog();
	}

	private void openAddDialog() {
		// A disabled button means permission 1102 is missing; this guard also covers F2.
		if (!addNewButton.isEnabled()) { return; }
		SupplierDialog dialog = new SupplierDialog(this, true, -1, true);
		// A null result means nothing was added, and this dialog stays open.
		if (dialog.getResult() == null) { return; }
		selected = dialog.getResult();
		setVisible(false); dispose();
	}

	private void handleAccept(ActionEvent event) {
		acceptSelection();
		return;
	}

	private void handleCancel(ActionEvent event) {
		// Closing without setting selected or selectedId makes getSelected return null.
		setVisible(false); dispose(); return;
	}

	private void acceptSelection() {
		// The table handlers check that a row is selected, and the accept button is enabled only
		// while one is.
		int row = table.getSelectedRow();
		selectedId = (Integer)filteredSuppliers.getExtra(row, "Id");
		setVisible(false); dispose(); return;
	}


	/**
	 * @return a full object, even if only selectedId was set<br/>
	 * returns null when nothing was selected or loading failed
	 */
	public Object getSelected() {
		// Loaded once from the id and cached in selected.
		if (selected != null) { return selected; }
		if (selectedId == -1) { return null; }
		try { selected = AppContext.CatalogService.getSupplier(AppContext.Session, selectedId); }
		catch (Exception exception) { UtilI.showError(this, exception); return null; }
		return selected;
	}


	public int getSelectedId() {
		// A full object carries its own id; otherwise this is the list id, or -1 when nothing was
		// picked.
		if (selected != null) { return ((Supplier2)selected).id; }
		return selectedId;
	}


	private void handleWindowClose(WindowEvent event) {
		// Closing from the title bar acts like Cancel.
		setVisible(false); dispose(); return;
	}
}
