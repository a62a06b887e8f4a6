/*
 * Lets a user pick a document type, review the folio ranges already assigned to branches and the
 * folios already used, and add, overwrite or delete ranges. selectDocType drives loading: it asks
 * for a type, then loadRanges fills the assigned table and keeps its rows in rangeModel, and
 * loadUsed fills the used-folios tab. Add and overwrite both go through readRange, which turns the
 * from, to and branch inputs into a FolioRange, then call the data access layer, clear the inputs
 * and reload. updateButtons runs after each change and on every settled selection, so delete is
 * enabled only while a row is selected.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.FolioRange;
import reutil.Sucursal;
import reutil.VObtCualquierCosa;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

public class FolioAssignmentDialog extends JDialog implements ActionListener,
		WindowListener {
	/**
	 * Branch chosen for the next range; null until one is picked and reset to null by clearInputs,
	 * and readRange refuses to build a range while it is null.
	 */
	private Sucursal selectedBranch = null;
	/**
	 * Document type whose ranges are shown; -1 until a type is loaded, and copied into every range
	 * that readRange builds.
	 */
	private int docType = -1;
	/**
	 * Rows currently shown in the assigned table; onDelete and the next-start suggestion read it
	 * by table row index, so it must always be replaced together with the table contents.
	 */
	private Informe rangeModel = null;
	private int stage = 1;

	public FolioAssignmentDialog(JFrame parent, boolean modal) {
		super(parent, modal);
		init();
	}

	/**
	 * The selection listener is registered before the first load so that refilling the table also
	 * refreshes the buttons. If the user cancels the type chooser, the dialog is disposed without
	 * ever being shown.
	 */
	private void init() {
		buildUi();
		assignedTable.getSelectionModel().addListSelectionListener(
				new AssignedTableListener(this));
		if (!selectDocType()) {
			dispose();
			return;
		}
		updateButtons();
		UtilI.showWindow(this);
	}

	/**
	 * This method only ever disables controls; it never re-enables the add, overwrite, browse or
	 * text fields, which stay enabled from construction when the permission check passes.
	 */
	final void updateButtons() {
		int row = assignedTable.getSelectedRow();
		deleteButton.setEnabled(row != -1);
		// Without permission 9552 the dialog is read-only
		if (!Permiso.ok(9552)) {
			deleteButton.setEnabled(false);
			addButton.setEnabled(false);
			overwriteButton.setEnabled(false);
			fromField.setEditable(false);
			toField.setEditable(false);
			browseBranchButton.setEnabled(false);
		}
	}

	/**
	 * Returns false only when the data access call fails, leaving docType, the type field and the
	 * table as they were. Passing -1 skips data access and shows an empty table with three
	 * headers.
	 */
	private boolean loadRanges(int newDocType) {
		int[] colSizes = new int[] { 20, 20, 60 };
		if (newDocType == -1) {
			typeField.setText("");
			String[] headers = new String[] { "Desde", "Hasta", "Sucursal" };
			rangeModel = new Informe(headers);
			UtilI.fillTable(assignedTable, colSizes, rangeModel);
			docType = newDocType;
			return true;
		}
		try {
			rangeModel = AppContext.DataAccess.getAssignedRanges(
					AppContext.Session, newDocType);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return false;
		}
		UtilI.fillTable(assignedTable, colSizes, rangeModel);
		// scroll to the last row
		assignedScroll.getViewport().setViewPosition(
				new Point(0, 1000000));
		docType = newDocType;
		typeField.setText(DocumentTypes.getName(newDocType));
		updateButtons();
		// With no ranges yet, the user types the start; otherwise the start is filled in and focus
		// goes to the end field.
		if (rangeModel.size() == 0) {
			fromField.requestFocus();
		} else {
			// the next range starts right after the last assigned one
			int v = rangeModel.getInt(rangeModel.size() - 1, 1);
			fromField.setText("" + (v + 1));
			toField.requestFocus();
		}
		return true;
	}

	/**
	 * Fills the used-folios tab; on failure it shows the error and leaves the previous table
	 * contents in place.
	 */
	private boolean loadUsed(int newDocType) {
		Informe model;
		try {
			model = AppContext.DataAccess.getUsedFolios(AppContext.Session,
					newDocType);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return false;
		}
		int[] colSizes = new int[] { 40, 60 };
		UtilI.fillTable(usedTable, colSizes, model);
		// The same large offset as the assigned table moves the view toward the last rows.
		usedScroll.getViewport().setViewPosition(new Point(0, 1000000));
		return true;
	}

	private void clearInputs() {
		fromField.setText("");
		toField.setText("");
		selectedBranch = null;
		branchField.setText("");
	}

	/**
	 * Builds the widgets with fixed absolute positions. Both tables start with placeholder models
	 * that UtilI.fillTable replaces on the first load.
	 */
	private void buildUi() {
		mainPanel = new JPanel();
		typeLabel = new JLabel();
		typeField = new JTextField();
		newRangePanel = new JPanel();
		fromField = new JTextField();
		toField = new JTextField();
		toLabel = new JLabel();
		fromLabel = new JLabel();
		buttonPanel = new JPanel();
		addButton = new JButton();
		overwriteButton = new JButton();
		branchLabel = new JLabel();
		branchField = new JTextField();
		browseBranchButton = new JButton();
		browseTypeButton = new JButton();
		tabs = new JTabbedPane();
		assignedPanel = new JPanel();
		assignedScroll = new JScrollPane();
		assignedTable = new JTable();
		deletePanel = new JPanel();
		deleteButton = new JButton();
		usedPanel = new JPanel();
		usedScroll = new JScrollPane();
		usedTable = new JTable();
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Asignaci\u00f3n de Folios");
		addWindowListener(this);
		getContentPane().setLayout(new AbsoluteLayout());
		mainPanel.setLayout(new AbsoluteLayout());
		typeLabel.setText("Tipo Documento");
		mainPanel.add(typeLabel, new AbsoluteConstraints(27, 18, -1, -1));
		typeField.setEditable(false);
		mainPanel.add(typeField, new AbsoluteConstraints(126, 18, 180, -1));
		newRangePanel.setBorder(BorderFactory.createTitledBorder(null,
				"Nuevo Rango:", TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11),
				new Color(0, 0, 255)));
		newRangePanel.setLayout(new AbsoluteLayout());
		newRangePanel.add(fromField, new AbsoluteConstraints(18, 45, 63, -1));
		// Pressing Enter in the end field opens the branch chooser through onEnterRange.
		toField.addActionListener(this);
		newRangePanel.add(toField, new AbsoluteConstraints(99, 45, 63, -1));
		toLabel.setText("Hasta");
		newRangePanel.add(toLabel, new AbsoluteConstraints(99, 27, -1, -1));
		fromLabel.setText("Desde");
		newRangePanel.add(fromLabel, new AbsoluteConstraints(18, 27, -1, -1));
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 8));
		addButton.setText("Agregar");
		addButton.addActionListener(this);
		buttonPanel.add(addButton);
		overwriteButton.setText("Sobreponer");
		overwriteButton.addActionListener(this);
		buttonPanel.add(overwriteButton);
		newRangePanel.add(buttonPanel, new AbsoluteConstraints(45, 81, 351, 36));
		branchLabel.setText("Sucursal");
		newRangePanel.add(branchLabel, new AbsoluteConstraints(180, 27, -1, -1));
		branchField.setEditable(false);
		branchField.setFocusable(false);
		newRangePanel.add(branchField, new AbsoluteConstraints(180, 45, 162, -1));
		browseBranchButton.setText("...");
		browseBranchButton.addActionListener(this);
		newRangePanel.add(browseBranchButton, new AbsoluteConstraints(342, 45,
				-1, -1));
		mainPanel.add(newRangePanel, new AbsoluteConstraints(18, 342, 405, 126));
		browseTypeButton.setText("...");
		browseTypeButton.addActionListener(this);
		mainPanel.add(browseTypeButton, new AbsoluteConstraints(306, 18, -1, -1));
		assignedPanel.setBorder(BorderFactory.createTitledBorder(null,
				"Rangos Asignados por Sucursal",
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11),
				new Color(0, 0, 255)));
		assignedPanel.setLayout(new BorderLayout());
		assignedTable.setModel(new DefaultTableModel(new Object[0][],
				new String[0]));
		assignedScroll.setViewportView(assignedTable);
		assignedPanel.add(assignedScroll, BorderLayout.CENTER);
		deletePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
		deleteButton.setText("Eliminar");
		deleteButton.addActionListener(this);
		deletePanel.add(deleteButton);
		assignedPanel.add(deletePanel, "South");
		tabs.addTab("Rangos Asignados", assignedPanel);
		usedPanel.setLayout(new BorderLayout());
		usedTable.setModel(new DefaultTableModel(new Object[][] {
				{ null, null, null, null }, { null, null, null, null },
				{ null, null, null, null }, { null, null, null, null } },
				new String[] { "Title 1", "Title 2", "Title 3", "Title 4" }));
		usedScroll.setViewportView(usedTable);
		usedPanel.add(usedScroll, BorderLayout.CENTER);
		tabs.addTab("Folios ya Ocupados", usedPanel);
		mainPanel.add(tabs, new AbsoluteConstraints(18, 54, 405, 279));
		getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 441, 477));
		pack();
	}

	/**
	 * Dispatches on the event source, because one listener serves the end field and all five
	 * buttons.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == toField) {
			onEnterRange(evt);
		} else if (evt.getSource() == addButton) {
			onAdd(evt);
		} else if (evt.getSource() == overwriteButton) {
			onOverwrite(evt);
		} else if (evt.getSource() == browseBranchButton) {
			browseBranch(evt);
		} else if (evt.getSource() == browseTypeButton) {
			onBrowseType(evt);
		} else if (evt.getSource() == deleteButton) {
			onDelete(evt);
		}
	}

	public void windowActivated(WindowEvent evt) {
	}

	public void windowClosed(WindowEvent evt) {
	}

	/**
	 * Hides and disposes the dialog itself; no state is saved on close.
	 */
	public void windowClosing(WindowEvent evt) {
		if (evt.getSource() == this) {
			close(evt);
		}
	}

	public void windowDeactivated(WindowEvent evt) {
	}

	public void windowDeiconified(WindowEvent evt) {
	}

	public void windowIconified(WindowEvent evt) {
	}

	public void windowOpened(WindowEvent evt) {
	}

	private void close(WindowEvent evt) {
		setVisible(false);
		dispose();
	}

	private void browseBranch(ActionEvent evt) {
		chooseBranch();
	}

	/**
	 * The early return makes Enter in the end field do nothing for users whose browse button was
	 * disabled by updateButtons. A null result from the chooser means no branch was picked, and
	 * the previous selection is kept.
	 */
	private void chooseBranch() {
		if (!browseBranchButton.isEnabled()) {
			return;
		}
		SeleccionSucursalDialog dlg = new SeleccionSucursalDialog(this, true);
		if (dlg.obtenerSucursal() == null) {
			return;
		}
		selectedBranch = (Sucursal) dlg.obtenerSucursal();
		branchField.setText(selectedBranch.nombre);
		updateButtons();
		// Focus moves to Add, the next step once a branch is set.
		addButton.requestFocus();
	}

	private void onBrowseType(ActionEvent evt) {
		selectDocType();
	}

	/**
	 * On failure the inputs are kept so the user can correct them. On success clearInputs must run
	 * before loadRanges, because loadRanges writes the suggested start into the from field and
	 * clearing afterwards would erase it.
	 */
	private void onAdd(ActionEvent evt) {
		FolioRange range = readRange();
		if (range == null) {
			return;
		}
		try {
			AppContext.DataAccess.addRange(AppContext.Session, range);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		clearInputs();
		loadRanges(docType);
		updateButtons();
	}

	/**
	 * Same flow as onAdd, but sends the range to overwriteRange instead of addRange.
	 */
	private void onOverwrite(ActionEvent evt) {
		FolioRange range = readRange();
		if (range == null) {
			return;
		}
		try {
			AppContext.DataAccess.overwriteRange(AppContext.Session, range);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		clearInputs();
		loadRanges(docType);
		updateButtons();
	}

	private void onEnterRange(ActionEvent evt) {
		chooseBranch();
	}

	/**
	 * Selected view rows are used directly as rangeModel rows, and column 0 of each is sent as an
	 * identifier. With no selection an empty list would be sent, but the delete button is enabled
	 * only while a row is selected.
	 */
	private void onDelete(ActionEvent evt) {
		int[] rows = assignedTable.getSelectedRows();
		Vector ids = new Vector();
		for (int i = 0; i < rows.length; i++) {
			int id = rows[i];
			ids.add(rangeModel.getInt(id, 0));
		}
		try {
			AppContext.DataAccess.deleteRanges(AppContext.Session,
					docType, ids);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		loadRanges(docType);
		updateButtons();
	}

	/**
	 * Checks run in order: from, to, from not greater than to, then branch, and each failure shows
	 * a message and returns null. For example, from 10 to 5 is rejected, while 7 to 7 gives a
	 * one-folio range.
	 */
	private FolioRange readRange() {
		UtilI.commitEdits(this);
		if (!Validador.esInt(fromField.getText(), 1)) {
			UtilI.showMessage(this,
					"Indique correcto n\u00famero de inicio de rango");
			fromField.requestFocus();
			return null;
		}
		if (!Validador.esInt(toField.getText(), 1)) {
			UtilI.showMessage(this,
					"Indique correcto n\u00famero de fin de rango");
			toField.requestFocus();
			return null;
		}
		FolioRange newRange = new FolioRange();
		newRange.docType = docType;
		newRange.from = Integer.parseInt(fromField.getText());
		newRange.to = Integer.parseInt(toField.getText());
		if (newRange.from > newRange.to) {
			UtilI.showMessage(this, "Indique correcto rango");
			return null;
		}
		if (selectedBranch == null) {
			UtilI.showMessage(this,
					"Indique la sucursal a la cual se asigna el rango");
			browseBranchButton.requestFocus();
			return null;
		}
		newRange.branchId = selectedBranch.id;
		return newRange;
	}

	/**
	 * Offers ten fixed document types by display name and maps the chosen index back to its type
	 * code. A cancel returns false, which makes init dispose the dialog; when called later from
	 * the browse button, a cancel leaves the current type loaded.
	 */
	private boolean selectDocType() {
		int[] docTypes = new int[]{DocumentTypes.FOLIO_TYPE_1, DocumentTypes.FOLIO_TYPE_2, 
				DocumentTypes.FOLIO_TYPE_3, DocumentTypes.FOLIO_TYPE_4, DocumentTypes.FOLIO_TYPE_5,
				DocumentTypes.FOLIO_TYPE_6, DocumentTypes.FOLIO_TYPE_7, DocumentTypes.FOLIO_TYPE_8,
				DocumentTypes.FOLIO_TYPE_9, DocumentTypes.FOLIO_TYPE_10};
		String[] labels = new String[docTypes.length];
		for (int i = 0; i < docTypes.length; i++) {
			labels[i] = DocumentTypes.getName(docTypes[i]);
		}
		VObtCualquierCosa dlg = new VObtCualquierCosa(this, true,
				"Seleccione tipo de documento", labels);
		if (dlg.get() == null) {
			return false;
		}
		// A failure here stops before loadUsed and before stage changes, so the previous type
		// stays in effect.
		if (!loadRanges(docTypes[dlg.getISel()])) {
			return false;
		}
		loadUsed(docTypes[dlg.getISel()]);
		stage = 2;
		updateButtons();
		return true;
	}

	private JButton addButton;
	private JButton deleteButton;
	private JButton overwriteButton;
	private JButton browseBranchButton;
	private JButton browseTypeButton;
	private JLabel typeLabel;
	private JLabel fromLabel;
	private JLabel toLabel;
	private JLabel branchLabel;
	private JPanel mainPanel;
	private JPanel assignedPanel;
	private JPanel newRangePanel;
	private JPanel buttonPanel;
	private JPanel deletePanel;
	private JPanel usedPanel;
	private JTabbedPane tabs;
	private JScrollPane usedScroll;
	private JScrollPane assignedScroll;
	private JTable usedTable;
	private JTable assignedTable;
	private JTextField fromField;
	private JTextField toField;
	private JTextField branchField;
	private JTextField typeField;
}
