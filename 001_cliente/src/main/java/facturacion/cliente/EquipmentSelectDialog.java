package facturacion.cliente;

import java.awt.Color;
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
 * Dialogo de seleccion de un equipo exixente o insercion de un nuevo equipo
 * 
 */
public class EquipmentSelectDialog extends JDialog implements ActionListener,
		ItemListener, KeyListener, MouseListener, WindowListener {

	/** Result of dialog */
	private Object result;

	/** Report data */
	private Informe tableData = null;
	/**
	 * queryResult is the server answer for lastSearchText. tableData is the part of it that passed
	 * the local filter and is what the table shows.
	 */
	private Informe queryResult = null;

	/** Caché status data */
	private int lastSearchType = -1;
	/**
	 * lastSearchType -1 means nothing is cached, so the next search goes to the server.
	 * lastSearchText is the text that produced queryResult.
	 */
	private String lastSearchText = "";

	/** Objects */
	private JButton acceptButton;
	private JButton addButton;
	private JButton cancelButton;
	private ButtonGroup filterGroup;
	private JLabel searchLabel;
	private JPanel mainPanel;
	private JLabel listLabel;
	private JLabel hintLabel;
	private JPanel radioPanel;
	private JPanel filterPanel;
	private JRadioButton activeRadio;
	private JRadioButton bothRadio;
	private JRadioButton inactiveRadio;
	private JScrollPane scrollPane;
	private JTable table;
	private JTextField searchField;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            Dialogo sobre el cual se mostrara
	 * @param modal
	 *            El dialogo ha sido invocado en un modo modal??
	 */
	public EquipmentSelectDialog(JDialog parent, boolean modal) {
		super(parent, modal);

		// Go initialize
		initialize();
	}

	/** Initialization Method */
	private void initialize() {

		// Objects
		buildComponents();
		// The status radios are hidden, so Active stays selected. documentType still takes part in
		// the cache key.
		filterPanel.setVisible(false);
		table.getSelectionModel().addListSelectionListener(
				new EquipmentSelectionListener(this));
		searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));

		// Update Tables
		search();
		// search() never updates the buttons itself, so this sets the accept button for the
		// initial state.
		updateButtons();

		// Final Steps
		searchField.requestFocus();
		// Shown once the first search has run; with an empty field that search hides the list and
		// shows the hint.
		UtilI.showWindow(this);
	}

	/**
	 * Habilita/Deshabilita botones segun el estado actual de este dialogo
	 */
	final void updateButtons() {

		// Activar/Desactivar aceptar
		// seleccion en la lista?, etc.
		acceptButton.setEnabled(table.getSelectedRow() != -1);

		// Desactivar/Activar equipo nuevo
		if (!Permiso.ok(1406))
			addButton.setEnabled(false);
	}

	/**
	 * Carga la lista de equipos
	 */
	final void search() {
		// DEBUG
		System.out.println("0: " + System.currentTimeMillis());

		// Determino el estado a listar
		int documentType = facturacion.ent.DocumentTypes.ACTIVE;
		// Inactive is checked before Both. With neither selected the status is Active.
		if (inactiveRadio.isSelected()) {
			documentType = facturacion.ent.DocumentTypes.INACTIVE;
		} else if (bothRadio.isSelected()) {
			documentType = facturacion.ent.DocumentTypes.BOTH;
		}

		// Copy search string
		String searchText;
		try {
			// Get string
			searchText = searchField.getDocument().getText(0,
					searchField.getDocument().getLength());
		} catch (Exception ex) {
			UtilI.showError(this, ex);

			// Bail out
			return;
		}

		// Stop if to few chars
		if (searchText.trim().length() <= 1) {
			// Fewer than two non-blank characters hide the list and show the hint. For example, "
			// a " trims to one character and stops here, while "ab" goes on. The cache is cleared
			// so the next longer text queries the server again.
			scrollPane.setVisible(false);
			listLabel.setVisible(false);
			hintLabel.setVisible(true);
			lastSearchType = -1;
			tableData = null;
			table.clearSelection();
			return;
		}

		// If same search, just filter in table
		if (lastSearchType == documentType
				&& searchText.indexOf(lastSearchText) != -1) {
			// When the status is unchanged and the new text contains the last queried text, the
			// kept result is only refiltered, with no server call. For example, after "AB1",
			// typing "AB12" reuses it, while going back to "AB" queries again. This relies on the
			// answer for the shorter text holding every match for the longer one.
			fillTable();
			return;
		}

		// Get equipment list
		try {
			// The server gets the raw field text. Normalizing and upper-casing happen only in the
			// local filter.
			queryResult = AppContext.DataAccess.searchEquipment(
					AppContext.Session, searchText);
		} catch (Exception ex) {
			// Print exception
			UtilI.showError(this, ex);

			// Bail out
			return;
		}

		// If no matches
		if (queryResult == null) {
			// A null result means no matches. The list is hidden and the cache is cleared so the
			// next text queries again.
			scrollPane.setVisible(false);
			listLabel.setVisible(false);
			hintLabel.setVisible(true);
			lastSearchType = -1;

			// Bail out
			return;
		}

		// Show list controls
		scrollPane.setVisible(true);
		listLabel.setVisible(true);
		hintLabel.setVisible(false);

		// Set cache info
		lastSearchType = documentType;
		lastSearchText = searchText;

		// DEBUG
		System.out.println("nro cols extra=" + queryResult.getNColsExtra());
		System.out.println("nro elems de col extra="
				+ queryResult.getColExtra("id").size());

		// Update table
		fillTable();
	}

	/**
	 * Rellena tabla de equipos
	 */
	private void fillTable() {
		// Set Columns
		String columns[] = { "N\u00b0 Serie", "Marca", "Modelo", "Cliente" };

		// Set Data
		tableData = new Informe(columns);

		// Search final string
		String sourceString;
		try {
			sourceString = searchField.getDocument().getText(0,
					searchField.getDocument().getLength());
		} catch (Exception ex) {
			// Show message
			UtilI.showError(this, ex);

			// Bail out
			return;
		}
		// Normalized and upper-cased once for all rows.
		sourceString = Util.formatearMay(Util.formatearMay(sourceString));

		// Go through list of equipment
		for (int i = 0; i < queryResult.size(); i++) {
			// Match??
			boolean matches = false;
			// Matches only by prefix of the serial number, with the serial only upper-cased. For
			// example, "ab1" becomes "AB1" and keeps serial "ab123" but not "XAB1".
			if (("" + queryResult.get(i, 0)).toUpperCase()
					.startsWith(sourceString))
				matches = true;

			// If match
			if (matches) {
				Vector rowData = new Vector();
				rowData.add(queryResult.get(i, 0));
				rowData.add(queryResult.get(i, 1));
				rowData.add(queryResult.get(i, 2));
				rowData.add(queryResult.get(i, 3));
				// Four visible columns, then the id as a fifth value. setExtraColumn(4, "Id")
				// names it so confirmSelection can read it by name.
				rowData.add(queryResult.getExtra(i, "Id"));

				// Append data
				tableData.agregarFila(rowData);
			}
		}

		// Name the extra id column
		tableData.pasarAExtra(4, "Id");

		// Update table
		int[] widths = { 18, 15, 25, 42 };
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
		filterPanel = new JPanel();
		radioPanel = new JPanel();
		activeRadio = new JRadioButton();
		inactiveRadio = new JRadioButton();
		bothRadio = new JRadioButton();
		scrollPane = new JScrollPane();
		table = new JTable();
		hintLabel = new JLabel();

		//
		// Dialog Configuration
		//
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle ("Seleccione Equipo");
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
				new AbsoluteConstraints(594, 468, -1, -1));

		//
		// Accept button Configuration
		//
		acceptButton.setText("Aceptar");
		acceptButton.addActionListener(this);

		// Add to container
		mainPanel.add(acceptButton,
				new AbsoluteConstraints(513, 468, -1, -1));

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
		searchField.addActionListener(this);
		// Enter in the field fires onSearchEntered through the action listener. The key listener
		// handles the down arrow.
		searchField.addKeyListener(this);

		// Add to container
		mainPanel.add(searchField, new AbsoluteConstraints(18, 36, 110, -1));

		//
		// Search Label Configuration
		//
		searchLabel.setText("Busque por N\u00b0 de SERIE :");

		// Add to container
		mainPanel.add(searchLabel, new AbsoluteConstraints(18, 18, -1, -1));

		//
		// Filter panel Configuration
		//
		filterPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

		// Radio Panel Cofiguration
		radioPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

		// Active radio button
		filterGroup.add(activeRadio);
		// Active is the default. It is selected before the item listener is attached, so no search
		// runs while the table does not exist yet.
		activeRadio.setSelected(true);
		activeRadio.setText("Activos");
		activeRadio.addItemListener(this);

		// Add to container
		radioPanel.add(activeRadio);

		// Inactive radio button
		filterGroup.add(inactiveRadio);
		inactiveRadio.setText("Inactivos");
		inactiveRadio.addItemListener(this);

		// Add to container
		radioPanel.add(inactiveRadio);

		// Both radio button
		filterGroup.add(bothRadio);
		bothRadio.setText("Ambos");
		bothRadio.addItemListener(this);

		// Add to container
		radioPanel.add(bothRadio);

		// Add radio panel to filter panel
		filterPanel.add(radioPanel);

		// Add filter panel to container
		mainPanel.add(filterPanel, new AbsoluteConstraints(324, 432, 351, -1));

		//
		// Table Configuration
		//
		table.setModel(new DefaultTableModel(
				new Object[][] {},
				new String[] { "Código", "Descripción", "Stock" }));
		table.addKeyListener(this);
		table.addMouseListener(this);
		scrollPane.setViewportView(table);

		// Add to container
		mainPanel.add(scrollPane, new AbsoluteConstraints(18, 81, 648, 351));

		//
		// Hint label configuration
		//
		hintLabel.setForeground(new Color(255, 0, 0));
		// Shown instead of the list while the text is too short or the query found nothing.
		hintLabel.setText("<-  SEA MÁS ESPECÍFICO");

		// Add to container
		mainPanel.add(hintLabel, new AbsoluteConstraints(135, 36, -1, -1));

		// Add panel to container
		getContentPane().add(mainPanel,
				new AbsoluteConstraints(0, 0, 684, 504));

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
		} else if (e.getSource() == searchField) {
			// Enter accepts straight from the field, but only when the filtered list has exactly
			// one row.
			onSearchEntered(e);
		}
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == activeRadio) {
			onActiveSelected(e);
		} else if (e.getSource() == inactiveRadio) {
			onInactiveSelected(e);
		} else if (e.getSource() == bothRadio) {
			onBothSelected(e);
		}
	}

	// Key listener methods implementation
	public void keyPressed(KeyEvent e) {
		if (e.getSource() == searchField) {
			// Down arrow in the field moves into the table. Before the first search tableData is
			// null and nothing is selected.
			onTableArrowDown(e);
		} else if (e.getSource() == table) {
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

	/** Confirms item selection on table */
	private void confirmSelection() {
		// Get selected row
		int selectedRow = table.getSelectedRow();

		// Get equipment Id
		int id = ((Integer) tableData.getExtra(
				selectedRow, "Id")).intValue();

		// Exctraemos el objeto
		try {
			// The id comes from the hidden column of tableData for the selected row. On failure
			// the dialog stays open and result is unchanged.
			result = AppContext.DataAccess.getEquipment(
					AppContext.Session, id);
		} catch (Exception ex) {
			// Show message
			UtilI.showError(this, ex);
			return;
		}

		// Close dialog
		setVisible(false);
		dispose();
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
		search();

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
		search();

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
		search();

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
			// Select first item (no data until a search has run)
			if (tableData != null && tableData.size() > 0)
				table.setRowSelectionInterval(0, 0);
		} else {
			// If is not last row
			if (selectedRow < tableData.size() - 1)
				table.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
		}

		// Put focus on table
		table.requestFocus();
	}

	/** Invoked when Enter is pressed in search field */
	private void onSearchEntered(ActionEvent e) {
		// Make sure we have one item
		if (tableData == null || tableData.size() != 1) {
			// Enter before any search, or with zero or several rows, shows this message and keeps
			// the dialog open. With exactly one row, selectAll() below selects it, so
			// confirmSelection reads row 0.
			UtilI.showMessage(this,
					"NO EXISTE Equipo único con ese número de serie");
			return;
		}

		// Select all in table, just so we can confirm selection
		table.selectAll();

		// Confirm selection
		confirmSelection();
	}

	/** Invoked when add button is clicked */
	private void onAddClicked(ActionEvent e) {
		// Call new equipment dialog
		EquipmentDialog dialog = new EquipmentDialog(this, true, -1, true, -1, -1);

		// Bail out if no result
		if (dialog.getResult() == null)
			return;

		// Store result
		result = dialog.getResult();

		// Close dialog
		setVisible(false);
		// The equipment created in EquipmentDialog becomes the result. If none was created, this
		// dialog stays open.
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
	public facturacion.ent.Equipment getResult() {
		// null when the dialog was cancelled or closed, or when the lookup failed.
		return (facturacion.ent.Equipment) result;
	}

	/** Cierra dialogo sin seleccion */
	private void closeDialog(WindowEvent e) {
		// Closing the window leaves result null.
		setVisible(false);
		dispose();
	}
}
