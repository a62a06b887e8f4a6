/*
 * Swing dialog that edits one ExceptionRecord held in exceptionRecord. A constructor builds the
 * widgets and loads the record, either a fresh one or one read by id through
 * AppContext.DataAccess, then sets mode and shows the window. The period, document-type, user and
 * branch buttons each open a chooser, write the result into that shared record and redraw the
 * matching table through a refresh method. Radio buttons choose between all users or branches and
 * only listed ones, and they enable the add buttons to match. Save validates the record, copies
 * the radio choices into usersMode and branchesMode, inserts or updates depending on mode, and
 * closes the dialog.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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
import facturacion.ent.ExceptionRecord;
import reutil.VObtCualquierCosa;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class ExceptionDialog extends JDialog implements ActionListener, ItemListener {
	/**
	 * Single record shared by every handler: loadRecord replaces it, the choosers change it, and
	 * save writes it back.
	 */
	private ExceptionRecord exceptionRecord;
	/**
	 * Starts as MODE_VIEW. Each constructor that runs to the end sets MODE_NEW or MODE_EDIT, and
	 * save treats any mode other than MODE_NEW as an update.
	 */
	private int mode = MODE_VIEW;

	/**
	 * Opens the exception with the given id for editing, or a blank one when exceptionId is -1.
	 */
	public ExceptionDialog(JDialog owner, boolean modal, int exceptionId) {
		super(owner, modal);
		initComponents();

		if(exceptionId != -1) {
			// If the load fails, loadRecord has already shown the error. The dialog is disposed
			// before it is ever shown, and mode is left unchanged.
			if(!loadRecord(exceptionId)) {
				dispose();
				return;
			}

			mode = MODE_EDIT;
		}
		else {
			loadRecord(-1);

			mode = MODE_NEW;
		}

		// loadRecord has already set the radios, so the add buttons are synced to them before the
		// window appears.
		updateButtonStates();
		UtilI.showWindow(this);
	}

	/**
	 * Opens a new exception preset with the given document types. The vector must hold Integer
	 * codes, because refreshDocumentTypes casts each element.
	 */
	public ExceptionDialog(JDialog owner, boolean modal, Vector documentTypes) {
		super(owner, modal);
		initComponents();

		loadRecord(-1);

		// loadRecord already drew an empty document-type table, so the table is redrawn after the
		// caller's vector is swapped in.
		exceptionRecord.documentTypes = documentTypes;
		refreshDocumentTypes();

		mode = MODE_NEW;

		updateButtonStates();
		UtilI.showWindow(this);
	}

	/**
	 * The add buttons work only in selective mode. While an "all" radio is selected, the matching
	 * list cannot grow.
	 */
	private void updateButtonStates() {
		addUserButton.setEnabled(usersSelectiveRadio.isSelected());
		addBranchButton.setEnabled(branchesSelectiveRadio.isSelected());
	}

	private void initComponents() {
		// Builds every widget and places it at an absolute position in a 720 by 468 panel. The 4x4
		// placeholder table models are only initial content; the refresh methods fill these tables
		// through UtilI.fillTable.
		userTypeGroup = new ButtonGroup();
		branchTypeGroup = new ButtonGroup();
		contentPanel = new JPanel();
		buttonsPanel = new JPanel();
		saveButton = new JButton();
		cancelButton = new JButton();
		periodLabel = new JLabel();
		periodField = new JTextField();
		periodButton = new JButton();
		usersPanel = new JPanel();
		usersNorthPanel = new JPanel();
		usersLabel = new JLabel();
		usersAllRadio = new JRadioButton();
		usersSelectiveRadio = new JRadioButton();
		usersContentPanel = new JPanel();
		usersScrollPane = new JScrollPane();
		usersTable = new JTable();
		usersSouthPanel = new JPanel();
		addUserButton = new JButton();
		documentTypesPanel = new JPanel();
		documentTypesNorthPanel = new JPanel();
		documentTypesLabel = new JLabel();
		documentTypesContentPanel = new JPanel();
		documentTypesScrollPane = new JScrollPane();
		documentTypesTable = new JTable();
		documentTypesSouthPanel = new JPanel();
		selectDocTypeButton = new JButton();
		branchesPanel = new JPanel();
		branchesNorthPanel = new JPanel();
		branchesLabel = new JLabel();
		branchesAllRadio = new JRadioButton();
		branchesSelectiveRadio = new JRadioButton();
		branchesContentPanel = new JPanel();
		branchesScrollPane = new JScrollPane();
		branchesTable = new JTable();
		branchesSouthPanel = new JPanel();
		addBranchButton = new JButton();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Excepción de Bloqueo de Fechas");
		getContentPane().setLayout(new AbsoluteLayout());

		contentPanel.setLayout(new AbsoluteLayout());

		saveButton.setText("Guardar");
		saveButton.addActionListener(this);
		buttonsPanel.add(saveButton);

		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);
		buttonsPanel.add(cancelButton);

		contentPanel.add(buttonsPanel, new AbsoluteConstraints(0, 423, 720, 36));

		periodLabel.setForeground(new Color(0, 0, 255));
		periodLabel.setText("PERÍODO:");
		contentPanel.add(periodLabel, new AbsoluteConstraints(18, 18, -1, -1));

		periodField.setEditable(false);
		contentPanel.add(periodField, new AbsoluteConstraints(18, 36, 234, -1));

		periodButton.setText("...");
		periodButton.addActionListener(this);
		contentPanel.add(periodButton, new AbsoluteConstraints(252, 36, -1, -1));

		usersPanel.setLayout(new BorderLayout());

		usersNorthPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 1));

		usersLabel.setForeground(new Color(0, 0, 255));
		usersLabel.setText("USUARIOS:   ");
		usersNorthPanel.add(usersLabel);

		userTypeGroup.add(usersAllRadio);
		usersAllRadio.setSelected(true);
		usersAllRadio.setText("todos ");
		usersNorthPanel.add(usersAllRadio);

		userTypeGroup.add(usersSelectiveRadio);
		usersSelectiveRadio.setText("los siguientes:");
		usersSelectiveRadio.addItemListener(this);
		usersNorthPanel.add(usersSelectiveRadio);

		usersPanel.add(usersNorthPanel, BorderLayout.NORTH);

		usersContentPanel.setLayout(new BorderLayout());

		usersTable.setModel(new DefaultTableModel(new Object[][]{
			{null, null, null, null},
			{null, null, null, null},
			{null, null, null, null},
			{null, null, null, null}
		},
			new String[]{
			"Title 1", "Title 2", "Title 3", "Title 4"
		}));
		usersScrollPane.setViewportView(usersTable);

		usersContentPanel.add(usersScrollPane, BorderLayout.CENTER);

		usersSouthPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 1));

		addUserButton.setText("Agregar..");
		addUserButton.addActionListener(this);
		usersSouthPanel.add(addUserButton);

		usersContentPanel.add(usersSouthPanel, BorderLayout.SOUTH);

		usersPanel.add(usersContentPanel, BorderLayout.CENTER);

		contentPanel.add(usersPanel, new AbsoluteConstraints(387, 9, 297, 171));

		documentTypesPanel.setLayout(new BorderLayout());

		documentTypesNorthPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));

		documentTypesLabel.setForeground(new Color(0, 0, 255));
		documentTypesLabel.setText("TIPOS DE DOCUMENTO:");
		documentTypesNorthPanel.add(documentTypesLabel);

		documentTypesPanel.add(documentTypesNorthPanel, BorderLayout.NORTH);

		documentTypesContentPanel.setLayout(new BorderLayout());

		documentTypesTable.setModel(new DefaultTableModel(new Object[][]{
			{null, null, null, null},
			{null, null, null, null},
			{null, null, null, null},
			{null, null, null, null}
		},
			new String[]{
			"Title 1", "Title 2", "Title 3", "Title 4"
		}));
		documentTypesScrollPane.setViewportView(documentTypesTable);

		documentTypesContentPanel.add(documentTypesScrollPane, BorderLayout.CENTER);

		documentTypesSouthPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 1));

		selectDocTypeButton.setText("Seleccionar..");
		selectDocTypeButton.addActionListener(this);
		documentTypesSouthPanel.add(selectDocTypeButton);

		documentTypesContentPanel.add(documentTypesSouthPanel, BorderLayout.SOUTH);

		documentTypesPanel.add(documentTypesContentPanel, BorderLayout.CENTER);

		contentPanel.add(documentTypesPanel, new AbsoluteConstraints(18, 72, 279, 288));

		branchesPanel.setLayout(new BorderLayout());

		branchesNorthPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 1));

		branchesLabel.setForeground(new Color(0, 0, 255));
		branchesLabel.setText("SUCURSALES:    ");
		branchesNorthPanel.add(branchesLabel);

		branchTypeGroup.add(branchesAllRadio);
		branchesAllRadio.setSelected(true);
		branchesAllRadio.setText("todas ");
		branchesNorthPanel.add(branchesAllRadio);

		branchTypeGroup.add(branchesSelectiveRadio);
		branchesSelectiveRadio.setText("las siguientes:");
		branchesSelectiveRadio.addItemListener(this);
		branchesNorthPanel.add(branchesSelectiveRadio);

		branchesPanel.add(branchesNorthPanel, BorderLayout.NORTH);

		branchesContentPanel.setLayout(new BorderLayout());

		branchesTable.setModel(new DefaultTableModel(new Object[][]{
			{null, null, null, null},
			{null, null, null, null},
			{null, null, null, null},
			{null, null, null, null}
		},
			new String[]{
			"Title 1", "Title 2", "Title 3", "Title 4"
		}));
		branchesScrollPane.setViewportView(branchesTable);

		branchesContentPanel.add(branchesScrollPane, BorderLayout.CENTER);

		branchesSouthPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 1));

		addBranchButton.setText("Agregar..");
		addBranchButton.addActionListener(this);
		branchesSouthPanel.add(addBranchButton);

		branchesContentPanel.add(branchesSouthPanel, BorderLayout.SOUTH);

		branchesPanel.add(branchesContentPanel, BorderLayout.CENTER);

		contentPanel.add(branchesPanel, new AbsoluteConstraints(387, 189, 297, 171));

		getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 720, 468));

		pack();
	}

	/**
	 * The dialog listens to all six buttons itself and routes each event by its source.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == saveButton) this.onSave(e);
		else if(e.getSource() == cancelButton) this.onCancel(e);
		else if(e.getSource() == periodButton) this.onSelectPeriod(e);
		else if(e.getSource() == addUserButton) this.onAddUsers(e);
		else if(e.getSource() == selectDocTypeButton) this.onSelectDocumentTypes(e);
		else if(e.getSource() == addBranchButton) this.onAddBranches(e);
	}

	public void itemStateChanged(ItemEvent e) {
		if(e.getSource() == usersSelectiveRadio) this.onUsersToggled(e);
		else if(e.getSource() == branchesSelectiveRadio) this.onBranchesToggled(e);
	}

	/////////////////////////////////////////////

	private void onSave(ActionEvent e) {
		this.save();
	}

	private void onCancel(ActionEvent e) {
		setVisible(false);
		dispose();
	}

	/**
	 * ChoiceDialog works with positions, so stored ids are mapped to indices in
	 * DocumentTypes.CODES and back. For example, an id at position 2 of that array
	 * opens preselected as index 2.
	 */
	private void onSelectDocumentTypes(ActionEvent e) {
		// Get indices for initial list
		int[] selectedIndices = new int[exceptionRecord.documentTypes.size()];

		for(int i=0; i<exceptionRecord.documentTypes.size(); i++)
			selectedIndices[i] = Util.indexOf(((Integer) exceptionRecord.documentTypes.get(i)).intValue(), DocumentTypes.CODES);

		// Get names for items list
		Vector docTypeNames = new Vector();

		// Item names follow the order of CODES, which is what lets an index returned by the
		// chooser be turned back into a code.
		for(int i=0; i<DocumentTypes.CODES.length; i++)
			docTypeNames.add(DocumentTypes.nameOf(DocumentTypes.CODES[i]));

		// Display dialog
		VObtCualquierCosa dialog = new VObtCualquierCosa(this, true, "Seleccione tipo o tipos", docTypeNames, selectedIndices);

		// A getISel result of -1 is taken as nothing chosen, and the record keeps its previous
		// document types.
		if(dialog.getISel() == -1) return;

		////////

		// Get tipos de doc. seleccionados
		Vector selectedItems = new Vector();
		int[] selectedIndexes = dialog.getISels();

		for(int i=0; i<selectedIndexes.length; i++) {
			int selectedIndex = selectedIndexes[i];
			int selectedId = DocumentTypes.CODES[selectedIndex];

			// The int code is autoboxed to Integer, which matches the Integer cast that
			// refreshDocumentTypes applies when it reads the vector.
			selectedItems.add(selectedId);
		}

		// The whole selection replaces the previous list instead of being appended to it, unlike
		// users and branches.
		exceptionRecord.documentTypes = selectedItems;
		refreshDocumentTypes();

		// Actualizar estado de componentes
		updateButtonStates();
	}

	private void onSelectPeriod(ActionEvent e) {
		// The chooser opens with the current dates. A null result leaves both the record and the
		// field unchanged.
		VObtPeriodo dialog = new VObtPeriodo(this, true, exceptionRecord.fromDate, exceptionRecord.toDate);

		if(dialog.get() == null) return;

		Periodo dateRange = dialog.get();

		exceptionRecord.fromDate = dateRange.fechaIni;
		exceptionRecord.toDate = dateRange.fechaFin;

		// The field shows the Periodo's string form. It is not editable, so this chooser is the
		// only way to set the period.
		periodField.setText("" + dateRange);
	}

	private void onAddBranches(ActionEvent e) {
		SeleccionSucursalDialog dialog =
			new SeleccionSucursalDialog(this, true, true);


		// A result of -1 from obtenerId leaves the record untouched.
		int result = dialog.obtenerId();

		if(result == -1) return;

		/////

		exceptionRecord.branches.addAll(dialog.obtenerSeleccionados());
		Util.normalize(exceptionRecord.branches);

		refreshBranches();
		updateButtonStates();
	}

	private void onAddUsers(ActionEvent e) {
		UsuarioSelectionDialog dialog =
			new UsuarioSelectionDialog(this, true);

		String nick = dialog.getSelectedNick();

		// A null nick means nothing was picked, and the user list stays as it was.
		if(nick == null) return;

		/////

		exceptionRecord.users.addAll(dialog.getSelectedNicks());
		Util.normalize(exceptionRecord.users);

		refreshUsers();
		updateButtonStates();
	}

	private void onUsersToggled(ItemEvent e) {
		updateButtonStates();
	}

	private void onBranchesToggled(ItemEvent e) {
		updateButtonStates();
	}

	///////////////////////////////////

	private boolean loadRecord(int id) {
		// An id of -1 marks a new record. It starts with both modes set to 1, the value save
		// writes for "all", which matches the default radio selection.
		if(id == -1) {
			exceptionRecord = new ExceptionRecord();
			periodField.setText("");

			exceptionRecord.usersMode = 1;
			exceptionRecord.branchesMode = 1;

			usersAllRadio.setSelected(true);
			branchesAllRadio.setSelected(true);

			refreshDocumentTypes();
			refreshUsers();
			refreshBranches();

			return true;
		}

		try {
			// On failure the error is shown and false is returned so the constructor can dispose
			// the dialog; exceptionRecord is not reassigned.
			exceptionRecord = AppContext.DataAccess.loadException(AppContext.Session, id);
		}
		catch(Exception e) {
			UtilI.showError(this, e);
			return false;
		}

		// Actualizar rótulos

		periodField.setText("");

		// The period field is filled only when both dates are present; otherwise it stays blank.
		if(exceptionRecord.fromDate != null && exceptionRecord.toDate != null)
			periodField.setText("" + new Periodo(exceptionRecord.fromDate, exceptionRecord.toDate));

		refreshDocumentTypes();
		refreshUsers();
		refreshBranches();

		// Actualizar botones de opción

		if(exceptionRecord.usersMode == 1) usersAllRadio.setSelected(true);
		else usersSelectiveRadio.setSelected(true);

		// As with users just above, mode 1 selects the "all" radio and any other value selects the
		// selective one, the reverse of how save encodes the choice.
		if(exceptionRecord.branchesMode == 1) branchesAllRadio.setSelected(true);
		else branchesSelectiveRadio.setSelected(true);

		return true;
	}

	/**
	 * Rebuilds the one-column document-type table from the record's codes, showing each code's
	 * name from DocumentTypes.nameOf. An empty list gives an empty table.
	 */
	private void refreshDocumentTypes() {
		Informe data = new Informe();

		for(int i=0; i<exceptionRecord.documentTypes.size(); i++) {
			int documentType = ((Integer) exceptionRecord.documentTypes.get(i)).intValue();

			data.agregarComoFila(new Object[]{DocumentTypes.nameOf(documentType)});
		}

		data.setTitulosColumnas(new String[]{"Tipos de Documento"});

		int[] sizes = new int[]{WIDTH_DOC_TYPES};

		UtilI.fillTable(documentTypesTable, sizes, data);
	}

	/**
	 * Looks up each user's display name through AuthService, one call per nick. The first failed
	 * lookup shows the error and returns before fillTable, so the table keeps its previous rows.
	 * For example, with three nicks where the second lookup fails, none of the three appear.
	 */
	private void refreshUsers() {
		Informe data = new Informe();

		for(int i=0; i<exceptionRecord.users.size(); i++) {
			String nick = (String) exceptionRecord.users.get(i);
			String name;

			try {
				name = AppContext.AuthService.getNombrePorId(AppContext.Session, nick);
			}
			catch(Exception e) {
				UtilI.showError(this, e);
				return;
			}

			data.agregarComoFila(new Object[]{name});
		}

		data.setTitulosColumnas(new String[]{"Usuarios"});

		int[] sizes = new int[]{WIDTH_USERS};

		UtilI.fillTable(usersTable, sizes, data);
	}

	/**
	 * Works like refreshUsers but resolves branch ids through CatalogService. A failed lookup
	 * leaves the branch table as it was.
	 */
	private void refreshBranches() {
		Informe data = new Informe();

		for(int i=0; i<exceptionRecord.branches.size(); i++) {
			int branch = ((Integer) exceptionRecord.branches.get(i)).intValue();
			String name;

			try {
				name = AppContext.CatalogService.getBranchName(AppContext.Session, branch);
			}
			catch(Exception e) {
				UtilI.showError(this, e);
				return;
			}

			data.agregarComoFila(new Object[]{name});
		}

		data.setTitulosColumnas(new String[]{"Sucursales"});

		int[] sizes = new int[]{WIDTH_BRANCHES};

		UtilI.fillTable(branchesTable, sizes, data);
	}

	/**
	 * Checks run in order, and the first one that fails shows a message and returns with the
	 * dialog still open. The order is: a period (fromDate set), at least one document type, then
	 * users and branches, each checked only when its selective radio is chosen.
	 */
	private void save() {
		// Verificar período
		if(exceptionRecord.fromDate == null) {
			UtilI.showMessage(this, "Favor indique el PERÍODO");
			return;
		}

		// Verificar tipos de documentos
		if(exceptionRecord.documentTypes.size() == 0) {
			UtilI.showMessage(this, "Indique los tipos de documento");
			return;
		}

		// Verificar usuarios
		if(usersSelectiveRadio.isSelected() && exceptionRecord.users.size() == 0) {
			UtilI.showMessage(this, "Indique los usuarios que gozan de la excepción o marque 'todos'");
			return;
		}

		// Verificar sucursales
		if(branchesSelectiveRadio.isSelected() && exceptionRecord.branches.size() == 0) {
			UtilI.showMessage(this, "Indique las sucursales que gozan de la excepción o marque 'todas'");
			return;
		}

		// Asignar modos de usuarios y sucursales
		exceptionRecord.usersMode = (usersSelectiveRadio.isSelected() ? 0 : 1);
		// Selective is stored as 0 and all as 1, the encoding loadRecord reads back when choosing
		// radios.
		exceptionRecord.branchesMode = (branchesSelectiveRadio.isSelected() ? 0 : 1);

		/////

		try {
			// MODE_NEW inserts and stores the returned id in the record. Every other mode updates
			// the loaded record.
			if(mode == MODE_NEW) {
				exceptionRecord.id = AppContext.DataAccess.insertException(AppContext.Session, exceptionRecord);
			}
			else {
				AppContext.DataAccess.updateException(AppContext.Session, exceptionRecord);
			}
		}
		catch(Exception e) {
			// If the insert or update fails, the error is shown and the dialog stays open with the
			// edits intact, so Save can be pressed again.
			UtilI.showError(this, e);
			return;
		}

		/////

		mode = 2;
		updateButtonStates();

		// The dialog closes only after a successful write.
		setVisible(false);
		dispose();
	}

	private JButton cancelButton;
	private ButtonGroup branchTypeGroup;
	private ButtonGroup userTypeGroup;
	private JButton saveButton;
	private JButton periodButton;
	private JButton addBranchButton;
	private JButton selectDocTypeButton;
	private JButton addUserButton;
	private JLabel periodLabel;
	private JLabel documentTypesLabel;
	private JLabel branchesLabel;
	private JLabel usersLabel;
	private JPanel documentTypesContentPanel;
	private JPanel usersNorthPanel;
	private JPanel usersPanel;
	private JPanel documentTypesPanel;
	private JPanel documentTypesNorthPanel;
	private JPanel usersContentPanel;
	private JPanel buttonsPanel;
	private JPanel branchesPanel;
	private JPanel documentTypesSouthPanel;
	private JPanel branchesNorthPanel;
	private JPanel usersSouthPanel;
	private JPanel branchesContentPanel;
	private JPanel branchesSouthPanel;
	private JScrollPane documentTypesScrollPane;
	private JScrollPane usersScrollPane;
	private JScrollPane branchesScrollPane;
	private JPanel contentPanel;
	private JRadioButton branchesSelectiveRadio;
	private JRadioButton branchesAllRadio;
	private JRadioButton usersAllRadio;
	private JRadioButton usersSelectiveRadio;
	private JTable branchesTable;
	private JTable documentTypesTable;
	private JTable usersTable;
	private JTextField periodField;

	//////////

	static final int MODE_NEW = 3;
	/**
	 * Values held in mode. save compares only against MODE_NEW to choose an insert.
	 */
	static final int MODE_EDIT = 4;
	static final int MODE_VIEW = 1;

	/**
	 * Column size passed to UtilI.fillTable for each single-column table.
	 */
	private static final int WIDTH_DOC_TYPES = 100;
	private static final int WIDTH_USERS = 100;
	private static final int WIDTH_BRANCHES = 100;
}
