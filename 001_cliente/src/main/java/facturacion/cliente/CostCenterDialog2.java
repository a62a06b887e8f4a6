/*
 * Shows a dialog, modal when the caller asks, that lists cost centers and returns the one the user
 * picks through getResult. init builds the widgets and hooks the selection and search-document
 * listeners. It then loads records for the status chosen in the radio group, filters them into
 * tableModel and shows the window. The user can accept a row (Accept, Enter or double click), type
 * a code and press Enter to look it up directly, or create a new record through CostCenterDialog.
 * Each of these paths stores the record in result and disposes the dialog, while Cancel or the
 * window's close button dispose it without touching result.
 */
package facturacion.cliente;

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

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class CostCenterDialog2 extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener {

    /**
     * Record handed back by getResult; null until acceptSelectedRow, searchByCode or addNew
     * assigns it, and searchByCode may also assign null when its lookup finds nothing.
     */
    private java.lang.Object result;
    /**
     * Only changes the title: when true, init replaces the default title after buildComponents;
     * the two-argument constructor leaves it false.
     */
    private boolean obraMode = false;

    /**
     * Creates new form
     */
    public CostCenterDialog2(javax.swing.JDialog parent, boolean modal) {
	super(parent, modal);
	init();
    }

    /**
     * The title is set in init() after buildComponents() because buildComponents() sets the
     * default title, which would otherwise overwrite this one.
     */
    public CostCenterDialog2(javax.swing.JDialog parent, boolean modal, boolean obramode) {
	super(parent, modal);
	// Must be assigned before init runs, since init reads it to pick the title.
	this.obraMode = obramode;
	init();
    }

    private void init() {
	// Has to come first: the listeners, loadData, updateButtons and the focus request below all
	// use components created here.
	buildComponents();
	if (obraMode) {
	    setTitle("Seleccione Centro de Costo (OBRA)");
	}

	// Keeps Accept in step with the selection; CostCenterSelectionListener skips adjusting events
	// and then calls updateButtons.
	resultTable.getSelectionModel().addListSelectionListener(new CostCenterSelectionListener(this));

	searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));

	// No radio has been changed yet and buildComponents preselects Activos, so the first load asks
	// for active records.
	loadData();
	updateButtons();

	searchField.requestFocus();

	// The window is shown last, once data, listeners and button states are in place.
	UtilI.showWindow(this);
    }

    /**
     * Accept is enabled only while a row is selected. The add button is only ever disabled here
     * and never enabled again, so once Permiso.ok(2101) is false it stays off for the life of the
     * dialog.
     */
    final void updateButtons() {
	acceptButton.setEnabled(resultTable.getSelectedRow() != -1);

	if (!Permiso.ok(2101)) {
	    addNewButton.setEnabled(false);
	}
    }

    private void loadData() {

	// Maps the radio group to a status: Inactivos gives INACTIVE, Ambos gives ALL, and otherwise
	// (Activos) ACTIVE is kept.
	int status = DocumentTypes.ACTIVE;

	if (this.inactiveRadio.isSelected()) {
	    status = DocumentTypes.INACTIVE;
	} else if (this.bothRadio.isSelected()) {
	    status = DocumentTypes.ALL;
	}

	try {
	    records = AppContext.DataAccess.getCostCenters(AppContext.Session, status);
	} catch (java.lang.Exception e) {
	    // A failed load shows the error and skips fillTable, so records and the table keep their
	    // previous content.
	    UtilI.showError(this, e);
	    return;
	}

	fillTable();
    }

    /**
     * Loaded cost centers
     */
    private Informe records = null;

    /**
     * Filtered rows shown in the table
     */
    private Informe tableModel = null;

    /**
     * Rebuilds tableModel from records using the current search text. A record is kept when its
     * upper-cased code starts with the filter, or else when Util.matches accepts the filter
     * against its name. For example code "ab12" becomes "AB12" and is kept for the filter "AB"
     * without the name being checked. An empty filter keeps every record, because startsWith with
     * an empty string is always true.
     */
    final void fillTable() {

	String columns[] = {"Código", "Nombre", "Dirección", "Comuna"};
	tableModel = new Informe(columns);

	String filter = "";

	try {
	    // The text is read through the document; if that throws, the error is shown and the
	    // previous table is left in place.
	    filter = searchField.getDocument().getText(0, searchField.getDocument().getLength());
	} catch (java.lang.Exception e) {
	    UtilI.showError(this, e);
	    return;
	}

	filter = Util.formatearMay(Util.formatearMay(filter));

	// records is null before the first successful load, and then the loop adds no rows.
	for (int row = 0; records != null && row < records.size(); row++) {
	    boolean include = false;

	    // Concatenating with "" turns a null cell into the text "null" instead of throwing.
	    String code = "" + records.get(row, 0);
	    String name = "" + records.get(row, 1);
	    String address = "" + records.get(row, 2);
	    String commune = "" + records.get(row, 3);
	    int id = records.getExtraInt(row, "id");

	    if (code.toUpperCase().startsWith(filter)) {
		include = true;
	    } else if (Util.matches(filter, name)) {
		include = true;
	    }

	    if (!include) {
		continue;
	    }

	    // Row layout: the four visible values, then the id at index 4, the position pasarAExtra
	    // takes below.
	    java.util.Vector values = new java.util.Vector();
	    values.add(code);
	    values.add(name);
	    values.add(address);
	    values.add(commune);
	    values.add(id);
	    tableModel.agregarFila(values);
	}

	// The index 4 matches the id's place in each row vector, and the four widths match the four
	// column names; acceptSelectedRow later reads this id back with getExtraInt.
	tableModel.pasarAExtra(4, "Id");

	int widths[] = {14, 22, 46, 18};
	UtilI.fillTable(resultTable, widths, tableModel);

    }

    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    private void buildComponents() {
        // Creates every widget, places them with absolute coordinates and registers this dialog as
        // listener on the buttons, radios, search field, table and window.
        statusGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        acceptButton = new javax.swing.JButton();
        listLabel = new javax.swing.JLabel();
        searchField = new javax.swing.JTextField();
        searchLabel = new javax.swing.JLabel();
        radioWrapper = new javax.swing.JPanel();
        radioPanel = new javax.swing.JPanel();
        activeRadio = new javax.swing.JRadioButton();
        inactiveRadio = new javax.swing.JRadioButton();
        bothRadio = new javax.swing.JRadioButton();
        scrollPane = new javax.swing.JScrollPane();
        resultTable = new javax.swing.JTable();
        addNewButton = new javax.swing.JButton();

        // The window's close button disposes the dialog; windowClosing also routes to closeDialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Centro Costo");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 468, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        mainPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 468, -1, -1));

        listLabel.setText("o seleccione de la lista :");
        mainPanel.add(listLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        // A text field fires an action on Enter, which actionPerformed turns into a direct code
        // lookup; the key listener handles the Down arrow.
        searchField.addActionListener(this);
        searchField.addKeyListener(this);
        mainPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 110, -1));

        searchLabel.setText("Busque por CÓDIGO o parte del nombre :");
        mainPanel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        radioWrapper.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        radioPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        // Activos starts selected, and that is the status loadData uses on the first load.
        activeRadio.setSelected(true);
        activeRadio.setText("Activos");
        activeRadio.addItemListener(this);
        // The group keeps one radio selected at a time, so a switch sends a deselect event to one
        // radio and a select event to another.
        statusGroup.add(activeRadio);
        radioPanel.add(activeRadio);

        inactiveRadio.setText("Inactivos");
        inactiveRadio.addItemListener(this);
        statusGroup.add(inactiveRadio);
        radioPanel.add(inactiveRadio);

        bothRadio.setText("Ambos");
        bothRadio.addItemListener(this);
        statusGroup.add(bothRadio);
        radioPanel.add(bothRadio);

        radioWrapper.add(radioPanel);

        mainPanel.add(radioWrapper, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 432, 351, -1));

        resultTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Código", "Descripción", "Stock"
            }
        ));
        // These two listeners give Enter and double click their accept behaviour.
        resultTable.addKeyListener(this);
        resultTable.addMouseListener(this);
        scrollPane.setViewportView(resultTable);

        mainPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, 576, 351));

        addNewButton.setText("Agregar Nuevo");
        addNewButton.addActionListener(this);
        mainPanel.add(addNewButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 468, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 612, 504));

        pack();
    }

    // Variables declaration
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton addNewButton;
    private javax.swing.JRadioButton activeRadio;
    private javax.swing.JButton cancelButton;
    private javax.swing.JRadioButton bothRadio;
    private javax.swing.JRadioButton inactiveRadio;
    private javax.swing.ButtonGroup statusGroup;
    private javax.swing.JLabel searchLabel;
    private javax.swing.JLabel listLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JPanel radioPanel;
    private javax.swing.JPanel radioWrapper;
    private javax.swing.JTable resultTable;
    private javax.swing.JTextField searchField;
    // End of variables declaration

    /**
     * CALLBACKS
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
	// Dispatches on the event source; each action component wired in buildComponents has its own
	// branch.
	if (ev.getSource() == cancelButton) {
	    onCancel(ev);
	} else if (ev.getSource() == acceptButton) {
	    acceptSelection(ev);
	} else if (ev.getSource() == searchField) {
	    searchByCode(ev);
	} else if (ev.getSource() == addNewButton) {
	    addNew(ev);
	}
    }

    @Override
    public void itemStateChanged(ItemEvent ev) {
	// Each handler reloads only when its own radio is the selected one, so the deselect event of
	// the previous radio does nothing.
	if (ev.getSource() == activeRadio) {
	    onActiveSelected(ev);
	} else if (ev.getSource() == inactiveRadio) {
	    onInactiveSelected(ev);
	} else if (ev.getSource() == bothRadio) {
	    onBothSelected(ev);
	}
    }

    @Override
    public void keyPressed(KeyEvent ev) {
	// Keys from the search field go to the Down-arrow handler and keys from the table go to the
	// Enter handler; each handler ignores every other key.
	if (ev.getSource() == searchField) {
	    onArrowDown(ev);
	} else if (ev.getSource() == resultTable) {
	    onTableEnter(ev);
	}
    }

    @Override
    public void keyReleased(KeyEvent ev) {
    }

    @Override
    public void keyTyped(KeyEvent ev) {
    }

    @Override
    public void mouseClicked(MouseEvent ev) {
	if (ev.getSource() == resultTable) {
	    onTableDoubleClick(ev);
	}
    }

    @Override
    public void mouseEntered(MouseEvent ev) {
    }

    @Override
    public void mouseExited(MouseEvent ev) {
    }

    @Override
    public void mousePressed(MouseEvent ev) {
    }

    @Override
    public void mouseReleased(MouseEvent ev) {
    }

    @Override
    public void windowActivated(WindowEvent ev) {
    }

    @Override
    public void windowClosed(WindowEvent ev) {
    }

    @Override
    public void windowClosing(WindowEvent ev) {
	if (ev.getSource() == this) {
	    closeDialog(ev);
	}
    }

    @Override
    public void windowDeactivated(WindowEvent ev) {
    }

    @Override
    public void windowDeiconified(WindowEvent ev) {
    }

    @Override
    public void windowIconified(WindowEvent ev) {
    }

    @Override
    public void windowOpened(WindowEvent ev) {
    }

    /**
     * Needs exactly two clicks and a selected row; a single click only changes the selection.
     */
    private void onTableDoubleClick(MouseEvent ev) {
	if (ev.getClickCount() != 2) {
	    return;
	}
	if (resultTable.getSelectedRow() == -1) {
	    return;
	}
	acceptSelectedRow();
    }

    /**
     * Reads the id stored with the selected row, fetches the full cost center by that id and
     * closes the dialog with it as result. If the fetch throws, the error is shown, the dialog
     * stays open and result is unchanged.
     */
    private void acceptSelectedRow() {
	int row = resultTable.getSelectedRow();
	if (row == -1) {
	    return;
	}

	// The table's selected index is used directly as the tableModel row.
	int id = tableModel.getExtraInt(row, "id");

	try {
	    result = AppContext.DataAccess.getCostCenter(AppContext.Session, id);
	} catch (java.lang.Exception e) {
	    UtilI.showError(this, e);
	    return;
	}

	setVisible(false);
	dispose();
    }

    /**
     * @param ev Se oprimió Enter en la tabla
     */
    private void onTableEnter(KeyEvent ev) {
	// Any key other than Enter is ignored, and so is Enter when no row is selected.
	if (ev.getKeyCode() != KeyEvent.VK_ENTER) {
	    return;
	}
	if (resultTable.getSelectedRow() == -1) {
	    return;
	}
	acceptSelectedRow();
    }

    private void onBothSelected(ItemEvent ev) {
	if (bothRadio.isSelected()) {
	    loadData();
	    updateButtons();
	    searchField.requestFocus();
	}
    }

    private void onInactiveSelected(ItemEvent ev) {
	if (inactiveRadio.isSelected()) {
	    loadData();
	    updateButtons();
	    searchField.requestFocus();
	}
    }

    private void onActiveSelected(ItemEvent ev) {
	if (activeRadio.isSelected()) {
	    loadData();
	    updateButtons();
	    searchField.requestFocus();
	}
    }

    /**
     * @param ev Se oprimió flecha abajo en búsqueda
     */
    private void onArrowDown(KeyEvent ev) {
	// Down moves from the search field into the list. With nothing selected it selects the first
	// row if there is one; otherwise it moves one row down, stopping at the last. With 3 rows, row
	// 1 selected gives row 2, and row 2 selected stays. Focus then goes to the table so Enter can
	// accept.
	if (ev.getKeyCode() != KeyEvent.VK_DOWN) {
	    return;
	}

	int row = resultTable.getSelectedRow();
	if (row == -1) {
	    if (tableModel.size() > 0) {
		resultTable.setRowSelectionInterval(0, 0);
	    }
	} else {
	    if (row < (tableModel.size() - 1)) {
		resultTable.setRowSelectionInterval(row + 1, row + 1);
	    }
	}
	resultTable.requestFocus();
    }

    private void searchByCode(ActionEvent ev) {

	// The field is rewritten with the Util.formatear result, so the user sees exactly the text
	// that was looked up.
	searchField.setText(Util.formatear(searchField.getText()));
	// Empty text after formatting does nothing.
	if (searchField.getText().length() == 0) {
	    return;
	}

	try {
	    result = AppContext.DataAccess.findCostCenterByCode(AppContext.Session, searchField.getText());
	} catch (java.lang.Exception e) {
	    UtilI.showError(this, e);
	    return;
	}

	// No match: the message is shown, the dialog stays open and result is left null.
	if (result == null) {
	    UtilI.showMessage(this, "No se encuentra centro de costo con ese código.");
	    return;
	}

	setVisible(false);
	dispose();
    }

    private void acceptSelection(ActionEvent ev) {
	acceptSelectedRow();
    }

    private void onCancel(ActionEvent ev) {
	setVisible(false);
	dispose();
    }

    /**
     * Returns null when the dialog was cancelled or closed before anything was chosen.
     */
    public java.lang.Object getResult() {
	return result;
    }

    /**
     * Closes the dialog
     */
    private void closeDialog(WindowEvent ev) {
	setVisible(false);
	dispose();
    }

    private void addNew(ActionEvent ev) {

	// CostCenterDialog's result is read as soon as its constructor returns; a null result means
	// nothing was created and this dialog stays open.
	CostCenterDialog dlg = new CostCenterDialog(this, true, -1, true);

	if (dlg.getResult() == null) {
	    return;
	}

	// return with the newly created record
	result = dlg.getResult();
	setVisible(false);
	dispose();
    }
}
