package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.Window;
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
import javax.swing.JCheckBox;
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
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Dialogo de seleccion de una herramienta exixente o insercion de una
 * nueva
 * 
 */
public class ToolSelectDialog extends JDialog implements ActionListener,
		ItemListener, KeyListener, MouseListener, WindowListener {

	/** Result of dialog */
	private Object result;

	/** Item sobre el cual seleccionar Herramientas */
	private facturacion.ent.ItemRecord tool;

	/** Report data */
	private Informe tableData = null;
	/**
	 * queryResult holds the full list from the last successful query. tableData holds only the
	 * rows that passed the search filter and is what the table shows, so table row indexes refer
	 * to tableData.
	 */
	private Informe queryResult = null;

	/** Objects */
	private JButton acceptButton;
	private JButton addButton;
	private JButton cancelButton;
	private ButtonGroup filterGroup;
	private JButton browseButton;
	private JCheckBox typeCheckBox;
	private JLabel searchLabel;
	private JLabel listLabel;
	private JPanel mainPanel;
	private JScrollPane scrollPane;
	private JPanel filterPanel;
	private JPanel radioPanel;
	private JRadioButton activeRadio;
	private JRadioButton bothRadio;
	private JRadioButton inactiveRadio;
	private JTable table;
	private JTextField searchField;
	private JTextField toolField;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            Dialogo sobre el cual se mostrara
	 * @param modal
	 *            El dialogo ha sido invocado en un modo modal??
	 */
	public ToolSelectDialog(JDialog parent, boolean modal, int equipmentType) {
		super(parent, modal);

		// Get equipment type info
		try {
			// Loads the type given by the caller. When it comes back null, the type filter stays
			// off and its check box stays disabled.
			tool = AppContext.CatalogService.getEquipmentType(AppContext.Session,
					equipmentType);
		} catch (Exception ex) {
			// On failure the dialog is disposed before initialize(), so no components are built,
			// the dialog is never shown and getResult() stays null.
			UtilI.showError(this, ex);
			dispose();
			return;
		}
		// Go initialize
		initialize();

	}

	/** Initialization Method */
	private void initialize() {

		// Objects
		buildComponents();
		// Keeps the accept button in step with the table selection.
		table.getSelectionModel().addListSelectionListener(
				new ToolSelectionListener(this));
		// Registered only after buildComponents(), which creates the search field.
		searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));

		// Update Tables. When an equipment type was specified, selecting the check box fires
		// onTypeToggled, which loads the list filtered by this type.
		if (tool != null) {
			toolField.setText(tool.name);
			typeCheckBox.setSelected(true);
		} else {
			loadTools();
		}
		// Still needed after loadTools(), because loadTools() returns before its own
		// updateButtons() when the query fails.
		updateButtons();

		// Final Steps
		searchField.requestFocus();
		// Shown last, once the list is loaded and the search field has asked for focus.
		UtilI.showWindow(this);
	}

	/**
	 * Habilita/Deshabilita botones segun el estado actual de este dialogo
	 */
	final void updateButtons() {
		// Deactivate filter selection
		typeCheckBox.setEnabled(tool != null);

		// Activar/Desactivar aceptar
		// seleccion en la lista?, etc.
		acceptButton.setEnabled(table.getSelectedRow() != -1);

		// Desactivar/Activar equipo nuevo
		if (!Permiso.ok(418))
			addButton.setEnabled(false);
	}

	/**
	 * Carga la lista de herramientas
	 */
	private void loadTools() {
		// Determino el estado a listar
		int documentType = facturacion.ent.DocumentTypes.ACTIVE;
		// Inactive is checked before Both. With neither selected the list shows active tools.
		if (inactiveRadio.isSelected()) {
			documentType = facturacion.ent.DocumentTypes.INACTIVE;
		} else if (bothRadio.isSelected()) {
			documentType = facturacion.ent.DocumentTypes.BOTH;
		}

		// Determino Tipo de herramienta
		int toolId = -1;
		// -1 asks for tools of every type. tool is read only while the box is checked. The box is
		// enabled only while tool is non-null, and onBrowseClicked sets tool before checking it.
		if (typeCheckBox.isSelected()) {
			toolId = tool.id;
		}

		// Get tool list
		try {
			// On failure, queryResult and the table keep the previous list and the buttons are not
			// refreshed.
			queryResult = AppContext.DataAccess.listTools(
					AppContext.Session, documentType, toolId);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		// Update table
		fillTable();
		updateButtons();
	}

	/**
	 * Rellena tabla de equipos
	 */
	final void fillTable() {
		// Set Columns
		String columns[] = { "Tipo", "Descripción" };

		// Set Data
		tableData = new Informe(columns);

		// Search final string
		String sourceString;
		try {
			// Reads the whole field, so fillTable can refilter the kept queryResult on its own
			// without a new query.
			sourceString = searchField.getDocument().getText(0,
					searchField.getDocument().getLength());
		} catch (Exception ex) {
			// Show message
			UtilI.showError(this, ex);

			// Bail out
			return;
		}
		// Normalized and upper-cased once, so every row is compared against the same form of the
		// text.
		sourceString = Util.formatearMay(Util.formatearMay(sourceString));

		// Go through list of tools
		for (int i = 0; i < queryResult.size(); i++) {
			// Get current data
			int id = ((Integer) queryResult.getExtra(i,
					"Id")).intValue();
			// Concatenating with an empty string turns a null cell into the text "null" instead of
			// throwing.
			String type = ""
					+ queryResult.get(i, 0);
			String description = ""
					+ queryResult.get(i, 1);

			// Match??
			boolean matches = false;
			// A row is kept when the text matches either its type or its description.
			if (Util.matches(sourceString, type))
				matches = true;
			else if (Util.matches(sourceString, description))
				matches = true;

			// If match
			if (matches) {
				// Two visible values and then the id. setExtraColumn(2, "Id") below names that
				// third value, so confirmSelection can read it by name from tableData.
				Vector rowData = new Vector();
				rowData.add(type);
				rowData.add(description);
				rowData.add(new Integer(id));

				// Append data
				tableData.agregarFila(rowData);
			}
		}

		// Name the extra id column
		tableData.pasarAExtra(2, "Id");

		// Update table
		int[] widths = { 40, 60 };
		// One width per visible column; the id column has none.
		UtilI.fillTable(table, widths, tableData);
	}

	/**
	 * Construye Componentes
	 */
	private void buildComponents() {
		filterGroup = new ButtonGroup();
		mainPanel = new JPanel();
		cancelButton = new JButton();
		acceptButton = new JButton();
		addButton = new JButton();
		listLabel = new JLabel();
		searchField = new JTextField();
		searchLabel = new JLabel();
		radioPanel = new JPanel();
		filterPanel = new JPanel();
		activeRadio = new JRadioButton();
		inactiveRadio = new JRadioButton();
		bothRadio = new JRadioButton();
		scrollPane = new JScrollPane();
		table = new JTable();
		typeCheckBox = new JCheckBox();
		toolField = new JTextField();
		browseButton = new JButton();

		//
		// Dialog Configuration
		//
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle ("Seleccione Herramienta");
		addWindowListener(this);
		getContentPane().setLayout(new AbsoluteLayout());

		//
		// Panel Configuration
		//
		mainPanel.setLayout(new AbsoluteLayout());

		//
		// Cancel button Configuration
		//
		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);

		// Add to container
		mainPanel.add(cancelButton,
				new AbsoluteConstraints(522, 468, -1, -1));

		//
		// Accept button Configuration
		//
		acceptButton.setText("Aceptar");
		acceptButton.addActionListener(this);

		// Add to container
		mainPanel.add(acceptButton,
				new AbsoluteConstraints(441, 468, -1, -1));

		//
		// Add button configuration
		//
		addButton.setText("Agregar Nuevo");
		addButton.addActionListener(this);

		// Add to container
		mainPanel.add(addButton, new AbsoluteConstraints(18, 468, -1, -1));

		//
		// List Label configuration
		//
		listLabel.setText("o seleccione de la lista :");

		// Add to container
		mainPanel.add(listLabel, new AbsoluteConstraints(18, 63, -1, -1));

		//
		// Search Field Configuration
		//
		searchField.addKeyListener(this);

		// Add to container
		mainPanel.add(searchField, new AbsoluteConstraints(18, 36, 110, -1));

		//
		// Search Label Configuration
		//
		searchLabel.setText("Busque por parte de descripción :");

		// Add to container
		mainPanel.add(searchLabel, new AbsoluteConstraints(18, 18, -1, -1));

		//
		// Radio panel Configuration
		//
		radioPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

		// Filter Panel Cofiguration
		filterPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

		// Active radio button
		filterGroup.add(activeRadio);
		// Active is the default filter. It is selected before the item listener is attached, so no
		// load runs while the table does not exist yet.
		activeRadio.setSelected(true);
		activeRadio.setText("Activos");
		activeRadio.addItemListener(this);

		// Add to container
		filterPanel.add(activeRadio);

		// Inactive radio button
		filterGroup.add(inactiveRadio);
		inactiveRadio.setText("Inactivos");
		inactiveRadio.addItemListener(this);

		// Add to container
		filterPanel.add(inactiveRadio);

		// Both radio button
		filterGroup.add(bothRadio);
		bothRadio.setText("Ambos");
		bothRadio.addItemListener(this);

		// Add to container
		filterPanel.add(bothRadio);

		// Add filter panel to container
		radioPanel.add(filterPanel);

		// Add radio panel to container
		mainPanel.add(radioPanel, new AbsoluteConstraints(252, 432, 351, -1));

		//
		// Table Configuration
		//
		table.setModel(new DefaultTableModel(
				new Object[][] {},
				new String[] { "Tipo", "Descripción" }));
		table.addKeyListener(this);
		table.addMouseListener(this);
		scrollPane.setViewportView(table);

		// Add to container
		mainPanel.add(scrollPane, new AbsoluteConstraints(18, 81, 576, 351));

		//
		// Equipment type check configuration
		//
		typeCheckBox.setText("Tipo");
		// Each toggle reloads, on checking and on unchecking alike. If the box is already checked,
		// setSelected(true) fires no event, which is why onBrowseClicked calls loadTools itself in
		// that case.
		typeCheckBox.addItemListener(this);

		// Add to container
		mainPanel.add(typeCheckBox, new AbsoluteConstraints(279, 36, -1, -1));

		//
		// Tool field configuration
		//
		toolField.setEditable(false);

		// Add to container
		mainPanel.add(toolField, new AbsoluteConstraints(342, 36, 207, -1));

		//
		// Browse configuration
		//
		browseButton.setText("...");
		browseButton.addActionListener(this);

		// Add to container
		mainPanel.add(browseButton, new AbsoluteConstraints(549, 36, -1, -1));

		// Add panel to container
		getContentPane().add(mainPanel,
				new AbsoluteConstraints(0, 0, 612, 504));

		//
		// Pack dialog
		//
		pack();
	}

	// Action listener methods impementation
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == cancelButton) {
			onCancelClicked(e);
		} else if (e.getSource() == acceptButton) {
			onAcceptClicked(e);
		} else if (e.getSource() == addButton) {
			onAddClicked(e);
		} else if (e.getSource() == browseButton) {
			onBrowseClicked(e);
		}
	}

	/**
	 * Item events also arrive on deselection. The radio handlers ignore those, so moving between
	 * radios queries once, not twice.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == activeRadio) {
			onActiveSelected(e);
		} else if (e.getSource() == inactiveRadio) {
			onInactiveSelected(e);
		} else if (e.getSource() == bothRadio) {
			onBothSelected(e);
		} else if (e.getSource() == typeCheckBox) {
			onTypeToggled(e);
		}
	}

	// Key listener methods implementation
	public void keyPressed(KeyEvent e) {
		if (e.getSource() == searchField) {
			// Down arrow in the search field moves the selection into the table: the first row
			// when none is selected, otherwise the next row, and never past the last.
			onTableArrowDown(e);
		} else if (e.getSource() == table) {
			// Enter on the table confirms the selected row.
			onTableEnterKey(e);
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	// Mouse lsitener methods implementation
	public void mouseClicked(MouseEvent e) {
		if (e.getSource() == table) {
			// Only a double click on a selected row confirms.
			onTableDoubleClick(e);
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	// Window Listener methods implementation
	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	/**
	 * Closing the window leaves result null, so the caller can tell a cancel from a selection.
	 */
	public void windowClosing(WindowEvent e) {
		if (e.getSource() == this)
			closeDialog(e);
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	// Event methods
	/** nvoked when user double clicks row in table */
	private void onTableDoubleClick(MouseEvent e) {
		// Ignore if not double click
		if (e.getClickCount() != 2)
			return;

		// Ignore if no row selected
		if (table.getSelectedRow() == -1)
			return;

		// Confirm selection
		confirmSelection();
	}

	/** Invoked when pressing a key over table */
	private void onTableEnterKey(KeyEvent e) {
		// Ignore if not enter
		if (e.getKeyCode() != KeyEvent.VK_ENTER)
			return;

		// Ignore is no row selected
		if (table.getSelectedRow() == -1)
			return;

		// Confirm selection
		confirmSelection();
	}

	/** Invoked when Both radio button is selected */
	private void onBothSelected(ItemEvent e) {
		// Ignore if deselected
		if (!bothRadio.isSelected())
			return;

		// Update table
		loadTools();

		// Enable/Disable buttons
		updateButtons();

		// Set focus on search field
		searchField.requestFocus();
	}

	/** Invoked when Inactive radio button is selected */
	private void onInactiveSelected(ItemEvent e) {
		// Ignore if deselected
		if (!inactiveRadio.isSelected())
			return;

		// Update table
		loadTools();

		// Enable/Disable buttons
		updateButtons();

		// Set focus on search field
		searchField.requestFocus();
	}

	/** Invoked when active radio button is selected */
	private void onActiveSelected(ItemEvent e) {
		// Ignore if deselected
		if (!activeRadio.isSelected())
			return;

		// Update table
		loadTools();

		// Enable/Disable buttons
		updateButtons();

		// Set focus on search field
		searchField.requestFocus();
	}

	/** Invoked when key is pressed in search field */
	private void onTableArrowDown(KeyEvent e) {
		// If not down arrow
		if (e.getKeyCode() != KeyEvent.VK_DOWN)
			return;

		// Get selected row
		int selectedRow = table.getSelectedRow();

		// If none selectd
		if (selectedRow == -1) {
			// Select first item
			if (tableData.size() > 0)
				table.setRowSelectionInterval(0, 0);
		} else {
			// If is not last row
			if (selectedRow < tableData.size() - 1)
				table.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
		}

		// Put focus on table
		table.requestFocus();
	}

	/** Confirms item selection on table */
	private void confirmSelection() {
		// Get selected row
		int selectedRow = table.getSelectedRow();

		// Get equipment Id
		int id = ((Integer) tableData.getExtra(
				selectedRow, "Id")).intValue();

		// Exctraemos el objeto
		try {
			// The id comes from the hidden column of tableData, so it belongs to the visible row
			// even when the filter has hidden others.
			result = AppContext.DataAccess.getTool(
					AppContext.Session, id);
		} catch (Exception ex) {
			// Show message
			UtilI.showError(this, ex);
			// On failure the dialog stays open and result keeps its earlier value.
			return;
		}

		// Close dialog
		setVisible(false);
		// result is set before the dialog closes.
		dispose();
	}

	/** Invoked when add button is clicked */
	private void onAddClicked(ActionEvent e) {
		// Call new tool dialog
		ToolMaintenanceDialog dialog = new ToolMaintenanceDialog(this, true,
				-1, true);

		// Bail out if no result
		if (dialog.getResult() == null)
			return;

		// Store result
		result = dialog.getResult();

		// Close dialog
		setVisible(false);
		// The new tool from the maintenance dialog becomes this dialog's result. When that dialog
		// returns none, this one stays open.
		dispose();
	}

	/** Invoked when accept button is clicked */
	private void onAcceptClicked(ActionEvent e) {
		// Confirm selection
		confirmSelection();
	}

	/** Invoked when cancel button is clicked */
	private void onCancelClicked(ActionEvent e) {
		// Close dialog
		setVisible(false);
		dispose();
	}

	/** Gets result */
	public Object getResult() {
		// null when the dialog was cancelled or closed, or when the lookup failed.
		return result;
	}

	/** Cierra dialogo sin seleccion */
	private void closeDialog(WindowEvent e) {
		setVisible(false);
		dispose();
	}

	/** Invoked when Browse button is clicked */
	private void onBrowseClicked(ActionEvent e) {
		// Create Dialog
		EquipmentTypeDialog dialog = new EquipmentTypeDialog(this, true);

		// Check for selection
		if (dialog.getResult() == null)
			return;

		// Get result
		tool = (facturacion.ent.ItemRecord) dialog
				.getResult();

		// Update equipment type field
		toolField.setText(tool.name);

		// Load equipment if type check selected
		if (typeCheckBox.isSelected())
			loadTools();
		else
			typeCheckBox.setSelected(true);
	}

	/** Invoked when equipment type check box is toggled */
	private void onTypeToggled(ItemEvent e) {
		// Update equipment list
		loadTools();
	}
}
