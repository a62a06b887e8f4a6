/*
 * Shows a picker of bases that the user narrows by typed text and by an active, inactive or both
 * filter, and ends with the full PrintConfig of the chosen row or of a newly added one. The
 * constructor builds the widgets and fetches records for the checked radio. It shows the window
 * only if that fetch produced a list. allRecords keeps the fetched set and fillTable rebuilds
 * tableModel from it, so refiltering needs no new fetch, while a radio change fetches again.
 * Accept, Enter in the table, double-click and a single-match Enter in the search field all end in
 * acceptSelection, which sets the value getSelected returns.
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
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PrintConfig;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class BaseSearchDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener {

	/**
	 * Rows currently shown; resultTable row indices index into it, and onSearchEnter and
	 * onArrowDown use its size as the visible row count.
	 */
	private Informe tableModel = null;
	/**
	 * Every record for the current radio filter; it stays null if the first fetch fails, which
	 * makes setup report failure, and a later failed fetch leaves the previous set in place.
	 */
	private Informe allRecords = null;
	/**
	 * Result handed out by getSelected; stays null when the dialog is cancelled or closed without
	 * a pick.
	 */
	private PrintConfig selectedEntity = null;
	
	private JButton acceptButton;
	private JButton addButton;
	private JButton cancelButton;
	private ButtonGroup radioGroup;
	private JLabel searchLabel;
	private JLabel listLabel;
	private JPanel mainPanel;
	private JPanel buttonPanel;
	private JPanel addPanel;
	private JScrollPane tableScroll;
	private JPanel radioPanel;
	private JPanel filterPanel;
	private JRadioButton activeRadio;
	private JRadioButton bothRadio;
	private JRadioButton inactiveRadio;
	private JTable resultTable;
	private JTextField searchField;

	/** Creates new form BaseSearchDialog */
	public BaseSearchDialog(JDialog parent, boolean modal) {
		// If setup fails the dialog is disposed without ever being shown, so getSelected then
		// returns null.
		super(parent, modal);
		
		if(!setup()) {
			dispose();
			return;
		}
		
		UtilI.showWindow(this);
	}
	
	private boolean setup() {
		initComponents();
		
		loadRecords();
		if(allRecords == null)
			return false;
		
		// Listeners are attached only after the first load has succeeded, so building the initial
		// table does not fire them.
		resultTable.getSelectionModel().addListSelectionListener(new RowSelectionListener8(this));
		searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
		
		updateAcceptEnabled();
		searchField.requestFocus();
		
		return true;
	}
	
	/**
	 * Package-visible so RowSelectionListener8 can call it once a selection settles; Accept stays
	 * disabled while no row is selected.
	 */
	final void updateAcceptEnabled() {
		acceptButton.setEnabled(resultTable.getSelectedRow() != -1);
	}
	
	/** Load base document records based on filter */
	private void loadRecords() {
		// Get the base doc type.
		int type = DocumentTypes.BOTH; // Default : BOTH
		// The radio checked right now decides which type the service returns; at construction
		// activeRadio is already selected, so the first load asks for ACTIVE.
		if(activeRadio.isSelected())
			type = DocumentTypes.ACTIVE;
		else if(inactiveRadio.isSelected())
			type = DocumentTypes.INACTIVE;
		
		try {
			allRecords = AppContext.CatalogService.getBases(AppContext.Session, type);
		}
		catch(Exception e) {
			// On failure allRecords keeps its earlier value and the table is not refilled.
			UtilI.showError(this, e);
			return;
		}
		
		fillTable();
	}
	
	/** Fill result table based on search. */
	final void fillTable() {
		// A fresh model on each call, so rows from an earlier search never linger.
		tableModel = new Informe();
		
		// What is the search text ?
		String search;
		try {
			search = searchField.getDocument().getText(0, searchField.getDocument().getLength()); 
		}
		catch(Exception e) {
			UtilI.showError(this, e);
			return;
		}
		
		// Normalize the search text.
		search = Util.formatear(search);
		search = Util.formatearMay(search);
		
		
		for(int i = 0; i < allRecords.size(); i++) {
			// Column 0 of each record is the name; concatenating with "" turns a null value into
			// the text "null" instead of failing.
			String name = "" + allRecords.get(i, 0);
			
			// Compare the name with the search text.
			boolean show = false;
			if(Util.matches(search, name))
				show = true;
			
			if(show) {
				// The id goes in as the row's first cell, so the name lands in column 1.
				int id = (Integer)allRecords.getExtra(i, "id");
				Vector row = new Vector();
				row.add(id);
				row.add(name);
				tableModel.agregarFila(row);
			}
		}
		
		// The id in column 0 goes to pasarAExtra under the key "id", which acceptSelection later
		// reads back with getExtra; only the single "Nombre" column, width 100, is then given to
		// fillTable.
		tableModel.pasarAExtra(0, "id");
		tableModel.setTitulosColumnas(new String[] { "Nombre" });
		
		int[] columns = { 100 };
		UtilI.fillTable(resultTable, columns, tableModel);
	}
	
	private void initComponents() {
		radioGroup = new ButtonGroup();
		mainPanel = new JPanel();
		tableScroll = new JScrollPane();
		resultTable = new JTable();
		buttonPanel = new JPanel();
		acceptButton = new JButton();
		cancelButton = new JButton();
		searchLabel = new JLabel();
		searchField = new JTextField();
		listLabel = new JLabel();
		addPanel = new JPanel();
		addButton = new JButton();
		filterPanel = new JPanel();
		radioPanel = new JPanel();
		activeRadio = new JRadioButton();
		inactiveRadio = new JRadioButton();
		bothRadio = new JRadioButton();
		
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Seleccione Base");
		// The window close button leads to windowClosing, which hides and disposes the dialog and
		// leaves selectedEntity null.
		addWindowListener(this);
		getContentPane().setLayout(new AbsoluteLayout());
		
		mainPanel.setLayout(new AbsoluteLayout());
		
		resultTable.setModel(new DefaultTableModel(new Object[][] {
				},
				new String[] {
				}));
		resultTable.addKeyListener(this);
		resultTable.addMouseListener(this);
		tableScroll.setViewportView(resultTable);
		
		mainPanel.add(tableScroll, new AbsoluteConstraints(20, 74, 738, 315));
		
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		
		acceptButton.setText("Aceptar");
		acceptButton.addActionListener(this);
		buttonPanel.add(acceptButton);
		
		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		
		mainPanel.add(buttonPanel, new AbsoluteConstraints(549, 432, 216, 27));
		
		searchLabel.setText("Busque por parte de la direcci\u00f3n, comuna o nombre :");
		mainPanel.add(searchLabel, new AbsoluteConstraints(18, 9, -1, -1));
		
		searchField.addActionListener(this);
		searchField.addKeyListener(this);
		mainPanel.add(searchField, new AbsoluteConstraints(18, 27, 110, -1));
		
		listLabel.setText("o seleccione de la lista :");
		mainPanel.add(listLabel, new AbsoluteConstraints(18, 54, -1, -1));
		
		addPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		
		addButton.setText("Agregar");
		addButton.addActionListener(this);
		addPanel.add(addButton);
		
		mainPanel.add(addPanel, new AbsoluteConstraints(9, 432, 468, 27));
		
		filterPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
		
		radioPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));
		
		radioGroup.add(activeRadio);
		// Selected before the item listener is attached, so this default fires no reload during
		// construction.
		activeRadio.setSelected(true);
		activeRadio.setText("Activas");
		activeRadio.addItemListener(this);
		radioPanel.add(activeRadio);
		
		radioGroup.add(inactiveRadio);
		inactiveRadio.setText("Inactivas");
		inactiveRadio.addItemListener(this);
		radioPanel.add(inactiveRadio);
		
		radioGroup.add(bothRadio);
		bothRadio.setText("Ambos");
		bothRadio.addItemListener(this);
		radioPanel.add(bothRadio);
		
		filterPanel.add(radioPanel);
		
		mainPanel.add(filterPanel, new AbsoluteConstraints(414, 396, 351, -1));
		
		getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 774, 468));
		
		pack();
	}
	
	/**
	 * One listener serves all three buttons and the search field, dispatching by event source;
	 * Enter in the search field arrives here as an action.
	 */
	public void actionPerformed(ActionEvent evt) {
		if(evt.getSource() == acceptButton)
			onAcceptButton(evt);
		else if(evt.getSource() == cancelButton)
			onCancelButton(evt);
		else if(evt.getSource() == searchField)
			onSearchEnter(evt);
		else if(evt.getSource() == addButton)
			openAddDialog(evt);
	}
	
	public void itemStateChanged(ItemEvent evt) {
		if(evt.getSource() == activeRadio)
			onActiveSelected(evt);
		else if(evt.getSource() == inactiveRadio)
			onInactiveSelected(evt);
		else if(evt.getSource() == bothRadio)
			onBothSelected(evt);
	}
	
	/**
	 * Key presses in the table go to the Enter handler, and those in the search field go to the
	 * down-arrow handler.
	 */
	public void keyPressed(KeyEvent evt) {
		if(evt.getSource() == resultTable)
			onEnterKey(evt);
		else if(evt.getSource() == searchField)
			onArrowDown(evt);
	}
	
	public void keyReleased(KeyEvent keyevent) {
	}
	
	public void keyTyped(KeyEvent keyevent) {
	}
	
	/** MouseClicked event handler. */
	public void mouseClicked(MouseEvent evt) {
		if(evt.getSource() == resultTable)
			onDoubleClick(evt);
	}
	
	public void mouseEntered(MouseEvent mouseevent) {
	}
	
	public void mouseExited(MouseEvent mouseevent) {
	}
	
	public void mousePressed(MouseEvent mouseevent) {
	}
	
	public void mouseReleased(MouseEvent mouseevent) {
	}
	
	public void windowActivated(WindowEvent windowevent) {
	}
	
	public void windowClosed(WindowEvent windowevent) {
	}
	
	public void windowClosing(WindowEvent evt) {
		if(evt.getSource() == this)
			onWindowClosing(evt);
	}
	
	public void windowDeactivated(WindowEvent windowevent) {
	}
	
	public void windowDeiconified(WindowEvent windowevent) {
	}
	
	public void windowIconified(WindowEvent windowevent) {
	}
	
	public void windowOpened(WindowEvent windowevent) {
	}
	
	private void onEnterKey(KeyEvent evt) {
		if(evt.getKeyCode() == KeyEvent.VK_ENTER && resultTable.getSelectedRow() != -1)
			acceptSelection();
	}
	
	private void onDoubleClick(MouseEvent evt) {
		if(evt.getClickCount() == 2 && resultTable.getSelectedRow() != -1)
			acceptSelection();
	}
	
	private void openAddDialog(ActionEvent evt) {
		// Open the print config dialog to add a new one
		PrintConfigDialog2 dlg = new PrintConfigDialog2(this, true, -1, true);
		// A null saved config means nothing was added, so the search dialog stays open.
		if (dlg.getSaved() == null)
			return;
		
		// The newly saved config becomes the result directly, with no fetch by id.
		selectedEntity = dlg.getSaved();
		
		setVisible(false);
		dispose();
	}
	
	private void onAcceptButton(ActionEvent evt) {
		acceptSelection();
	}
	
	private void onCancelButton(ActionEvent evt) {
		setVisible(false);
		dispose();
	}
	
	public Object getSelected() {
		return selectedEntity;
	}
	
	/** WindowClosing event handler */
	private void onWindowClosing(WindowEvent evt) {
		setVisible(false);
		dispose();
	}
	
	private void onSearchEnter(ActionEvent evt) {
		// If single result, select automatically
		if(tableModel.size() == 1) {
			resultTable.setRowSelectionInterval(0, 0);
			acceptSelection();
		}
	}
	
	private void onArrowDown(KeyEvent evt) {
		if(evt.getKeyCode() != KeyEvent.VK_DOWN)
			return;
		
		int selectedRow = resultTable.getSelectedRow();
		// No row selected ? Select first.
		if(selectedRow == -1) {
			if(tableModel.size() > 0)
				resultTable.setRowSelectionInterval(0, 0);
		}
		else if(selectedRow < tableModel.size()-1) { // More than last ?
			++selectedRow;
			resultTable.setRowSelectionInterval(selectedRow, selectedRow);
		}
		
		// Focus moves to the table even when the selection did not change, so further keys are
		// handled there.
		resultTable.requestFocus();
	}
	
	private void onActiveSelected(ItemEvent evt) {
		// Prevent double event fire from the two radios when this selected.
		if(!activeRadio.isSelected())
			return;
		
		// Refilling the table may drop the old selection, so the Accept state is recomputed.
		loadRecords();
		updateAcceptEnabled();
	}
	
	private void onInactiveSelected(ItemEvent evt) {
		// Prevent double event fire from the two radios when this selected.
		if(!inactiveRadio.isSelected())
			return;
		
		loadRecords();
		updateAcceptEnabled();
	}
	
	private void onBothSelected(ItemEvent evt) {
		// Prevent double event fire from the two radios when this selected.
		if(!bothRadio.isSelected())
			return;
		
		loadRecords();
		updateAcceptEnabled();
	}
	
	private void acceptSelection() {
		// A row is selected on every path here: Enter and double-click check it, Accept is enabled
		// only with a selection, and onSearchEnter selects row 0 itself.
		int row = resultTable.getSelectedRow();
		int id = (Integer)tableModel.getExtra (row, "id");
		try {
			// The full PrintConfig is fetched by the row's hidden id; if this fails the error is
			// shown and the dialog stays open with no result set.
			selectedEntity = AppContext.CatalogService.getPrintConfig (AppContext.Session, id);
		}
		catch (Exception e) {
			UtilI.showError (this, e);
			return;
		}
		setVisible (false);
		dispose();
	}
}
