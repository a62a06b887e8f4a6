/*
 * Lets the user pick a die from a table, or create a new one through DieTypeDialog. The table is
 * narrowed by an active, inactive or both radio filter and by a name search. reloadDies fetches
 * the full list for the current filter into rows, and filterDies rebuilds the table model from
 * rows, keeping each die's id beside its name. Selection changes reach updateButtons through
 * TableSelectionListener8. Every confirm path goes through confirmSelection, which maps the
 * selected row back to an id and refetches the die before closing. The caller reads the result
 * through getSelected.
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
import java.util.Iterator;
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
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Die;
import facturacion.ent.DocumentTypes;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class DieDialog extends JDialog
		implements ActionListener, ItemListener, KeyListener, MouseListener,
		WindowListener {

	/**
	 * Null until confirmSelection fetches a die or DieTypeDialog returns one.
	 */
	private Object selected;

	/**
	 * Unfiltered list from the last successful reloadDies. It starts empty, so filtering before
	 * any load gives an empty table.
	 */
	private Vector rows = new Vector();

	/**
	 * Model behind the table, rebuilt on every filterDies. It stays null until the first
	 * filterDies, which onArrowDown checks for.
	 */
	private Informe tableModel = null;

	private JButton acceptButton;

	private JButton addButton;

	private JButton cancelButton;

	private ButtonGroup statusGroup;

	private JLabel searchLabel;

	private JLabel hintLabel;

	private JPanel mainPanel;

	private JScrollPane scrollPane;

	private JPanel radioWrapper;

	private JPanel radioPanel;

	private JRadioButton activeRadio;

	private JRadioButton bothRadio;

	private JRadioButton inactiveRadio;

	private JTable dieTable;

	private JTextField searchField;

	public DieDialog(JDialog dialog, boolean modal) {
		super(dialog, modal);
		setUp();
	}

	/**
	 * Widgets must exist before the table selection listener and the search document listener are
	 * attached. The first load and button update follow, and the search field takes focus before
	 * the window is shown.
	 */
	private void setUp() {
		initComponents();
		dieTable.getSelectionModel().addListSelectionListener(
				new TableSelectionListener8(this));
		searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
		reloadDies();
		updateButtons();
		searchField.requestFocus();

		UtilI.showWindow(this);
	}

	/**
	 * Package-visible so TableSelectionListener8 can call it. Accept needs a selected row. When
	 * Permiso.ok(820) is false the add button is disabled and never re-enabled here.
	 */
	final void updateButtons() {
		acceptButton.setEnabled(dieTable.getSelectedRow() != -1);

		if (!Permiso.ok(820)) {
			addButton.setEnabled(false);
		}
	}

	/**
	 * Picks the DocumentTypes filter from the radios, replaces rows with the service result and
	 * reapplies the current search. On failure the error is shown and both rows and the table are
	 * left unchanged.
	 */
	private void reloadDies() {
		int statusFilter = DocumentTypes.ACTIVE;
		if (inactiveRadio.isSelected()) {
			statusFilter = DocumentTypes.INACTIVE;
		} else if (bothRadio.isSelected()) {
			statusFilter = DocumentTypes.BOTH;
		}

		try {
			rows = AppContext.CatalogService.listDies(AppContext.Session,
					statusFilter);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		filterDies();
	}

	/** Rebuilds the table with the dies whose name matches the search text. */
	final void filterDies() {
		String[] cols = {"Nombre"};
		tableModel = new Informe(cols);

		String search;
		try {
			search = searchField.getDocument().getText(0,
					searchField.getDocument().getLength());
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		// The search text is normalized by Util.formatear and then Util.formatearMay before
		// Util.matches compares it with each die name.
		search = Util.formatearMay(Util.formatear(search));

		Iterator rowIter = rows.iterator();
		while (rowIter.hasNext()) {
			Die d = (Die) rowIter.next();

			boolean include = false;

			if (Util.matches(search, d.name)) {
				include = true;
			}

			if (include) {
				// Each row holds the name at index 0 and the id, boxed as an Integer, at index 1.
				// pasarAExtra(1, "Id") below acts on index 1, and confirmSelection reads the id
				// back through getExtraInt(row, "Id"), so the id must stay at that index.
				Vector row = new Vector();
				row.add(d.name);
				row.add(Integer.valueOf(d.id));
				tableModel.agregarFila(row);
			}
		}

		tableModel.pasarAExtra(1, "Id");

		// One width entry for the single named column, Nombre.
		int[] sizes = {100};

		UtilI.fillTable(dieTable, sizes, tableModel);
	}

	private void initComponents() {
		statusGroup = new ButtonGroup();
		mainPanel = new JPanel();
		cancelButton = new JButton();
		addButton = new JButton();
		acceptButton = new JButton();
		hintLabel = new JLabel();
		searchField = new JTextField();
		searchLabel = new JLabel();
		radioWrapper = new JPanel();
		radioPanel = new JPanel();
		activeRadio = new JRadioButton();
		inactiveRadio = new JRadioButton();
		bothRadio = new JRadioButton();
		scrollPane = new JScrollPane();
		dieTable = new JTable();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Seleccione Tipo de Troquel");
		addWindowListener(this);
		getContentPane().setLayout(new AbsoluteLayout());

		mainPanel.setLayout(new AbsoluteLayout());

		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);
		mainPanel.add(cancelButton, new AbsoluteConstraints(360, 468, -1, -1));

		acceptButton.setText("Aceptar");
		acceptButton.addActionListener(this);
		mainPanel.add(acceptButton, new AbsoluteConstraints(279, 468, -1, -1));

		addButton.setText("Agregar Nueva");
		addButton.addActionListener(this);
		mainPanel.add(addButton, new AbsoluteConstraints(18, 468, -1, -1));

		hintLabel.setText("o seleccione de la lista :");
		mainPanel.add(hintLabel, new AbsoluteConstraints(18, 63, -1, -1));

		searchField.addActionListener(this);
		// Key presses in the search field go to onArrowDown, so pressing Down moves into the
		// table.
		searchField.addKeyListener(this);
		mainPanel.add(searchField, new AbsoluteConstraints(18, 36, 110, -1));

		searchLabel.setText("Busque por parte del nombre :");
		mainPanel.add(searchLabel, new AbsoluteConstraints(18, 18, -1, -1));

		radioPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

		radioWrapper.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

		statusGroup.add(activeRadio);
		// Active is checked before its item listener is attached, so no reload fires during
		// construction; setUp loads the table itself.
		activeRadio.setSelected(true);
		activeRadio.setText("Activas");
		activeRadio.addItemListener(this);
		radioWrapper.add(activeRadio);

		statusGroup.add(inactiveRadio);
		inactiveRadio.setText("Inactivas");
		inactiveRadio.addItemListener(this);
		radioWrapper.add(inactiveRadio);

		statusGroup.add(bothRadio);
		bothRadio.setText("Ambas");
		bothRadio.addItemListener(this);
		radioWrapper.add(bothRadio);

		radioPanel.add(radioWrapper);

		mainPanel.add(radioPanel, new AbsoluteConstraints(90, 432, 351, -1));

		dieTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{
				"C\u00f3digo", "Descripci\u00f3n", "Stock"}));
		// The table reports Enter key presses and double clicks to this dialog; selection changes
		// use the separate listener added in setUp.
		dieTable.addKeyListener(this);
		dieTable.addMouseListener(this);
		scrollPane.setViewportView(dieTable);

		mainPanel.add(scrollPane, new AbsoluteConstraints(18, 81, 414, 351));

		getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 450, 504));

		pack();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == cancelButton) {
			onCancelClicked(e);
		} else if (e.getSource() == acceptButton) {
			onAcceptClicked(e);
		} else if (e.getSource() == addButton) {
			openNewDieDialog(e);
		} else if (e.getSource() == searchField) {
			onSearchAction(e);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		if (event.getSource() == activeRadio) {
			onActiveSelected(event);
		} else if (event.getSource() == inactiveRadio) {
			onInactiveSelected(event);
		} else if (event.getSource() == bothRadio) {
			onBothSelected(event);
		}
	}

	/**
	 * Key presses are routed by source: the search field handles Down, and the table handles
	 * Enter.
	 */
	@Override
	public void keyPressed(KeyEvent event) {
		if (event.getSource() == searchField) {
			onArrowDown(event);
		} else if (event.getSource() == dieTable) {
			onEnterKey(event);
		}
	}

	@Override
	public void keyReleased(KeyEvent event) {
	}

	@Override
	public void keyTyped(KeyEvent event) {
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		if (event.getSource() == dieTable) {
			onRowDoubleClick(event);
		}
	}

	@Override
	public void mouseEntered(MouseEvent event) {
	}

	@Override
	public void mouseExited(MouseEvent event) {
	}

	@Override
	public void mousePressed(MouseEvent event) {
	}

	@Override
	public void mouseReleased(MouseEvent event) {
	}

	@Override
	public void windowActivated(WindowEvent event) {
	}

	@Override
	public void windowClosed(WindowEvent event) {
	}

	@Override
	public void windowClosing(WindowEvent event) {
		if (event.getSource() == this) {
			closeDialog(event);
		}
	}

	@Override
	public void windowDeactivated(WindowEvent event) {
	}

	@Override
	public void windowDeiconified(WindowEvent event) {
	}

	@Override
	public void windowIconified(WindowEvent event) {
	}

	@Override
	public void windowOpened(WindowEvent event) {
	}

	/**
	 * Only the second click of a double click confirms; confirmSelection itself ignores it when no
	 * row is selected.
	 */
	private void onRowDoubleClick(MouseEvent event) {
		if (event.getClickCount() != 2) {
			return;
		}

		confirmSelection();
	}

	private void onEnterKey(KeyEvent event) {
		int key = event.getKeyCode();

		if (key == KeyEvent.VK_ENTER) {
			if (dieTable.getSelectedRow() == -1)
				return;

			confirmSelection();
		}
	}

	/**
	 * Switching radios fires a deselect and a select event, and only the newly selected button
	 * reloads. Focus then returns to the search field for further typing.
	 */
	private void onBothSelected(ItemEvent event) {
		if (bothRadio.isSelected()) {
			reloadDies();
			updateButtons();
			searchField.requestFocus();
		}
	}

	private void onInactiveSelected(ItemEvent event) {
		if (inactiveRadio.isSelected()) {
			reloadDies();
			updateButtons();
			searchField.requestFocus();
		}
	}

	private void onActiveSelected(ItemEvent event) {
		if (activeRadio.isSelected()) {
			reloadDies();
			updateButtons();
			searchField.requestFocus();
		}
	}

	/** Moves the selection from the search field down into the table. */
	private void onArrowDown(KeyEvent evt) {
		if (evt.getKeyCode() != KeyEvent.VK_DOWN) {
			return;
		}

		// Null only while no filterDies has run, for instance when the first load failed; focus
		// still moves to the table.
		if (tableModel == null) {
			dieTable.requestFocus();
			return;
		}
		// Worked example with 5 rows: no selection selects row 0, row 2 moves to row 3, and row 4
		// stays put. Every path past the key check ends with the table focused.
		int y = dieTable.getSelectedRow();
		if (y == -1) {
			if (tableModel.size() > 0) {
				dieTable.setRowSelectionInterval(0, 0);
			}
		} else if (y < tableModel.size() - 1) {
			dieTable.setRowSelectionInterval(y + 1, y + 1);
		}
		dieTable.requestFocus();
	}

	/**
	 * Table row indexes are used directly as tableModel rows, so the two must list the same rows
	 * in the same order. On a fetch failure the error is shown and the dialog stays open.
	 */
	private void confirmSelection() {
		int row = dieTable.getSelectedRow();
		if (row == -1) {
			return;
		}

		int id = tableModel.getExtraInt(row, "Id");
		try {
			selected = AppContext.CatalogService.getDie(
					AppContext.Session, id);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		setVisible(false);
		dispose();
	}

	private void onSearchAction(ActionEvent event) {
	}

	private void openNewDieDialog(ActionEvent event) {
		// A null result means nothing was created, so this dialog stays open. A non-null result is
		// returned as-is, without the getDie round trip used for table picks.
		DieTypeDialog dialog = new DieTypeDialog(this, true, -1, true);

		if (dialog.getResult() == null) {
			return;
		}

		selected = dialog.getResult();

		setVisible(false);
		dispose();
	}

	/**
	 * Same path as Enter and double click; the no-selection case is handled inside
	 * confirmSelection.
	 */
	private void onAcceptClicked(ActionEvent event) {
		confirmSelection();
	}

	/**
	 * Closes without assigning selected.
	 */
	private void onCancelClicked(ActionEvent event) {
		setVisible(false);
		dispose();
	}

	/**
	 * Read after the dialog closes; a null result means no die was chosen or created.
	 */
	public Object getSelected() {
		return selected;
	}

	/**
	 * Reached through windowClosing; hides and disposes the same way Cancel does.
	 */
	private void closeDialog(WindowEvent event) {
		setVisible(false);
		dispose();
	}

}
