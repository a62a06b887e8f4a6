/*
 * Lists cylinders by their Z measure and returns the one the user picks through getResult. init
 * builds the widgets, attaches the selection and search-document listeners, loads cylinders for
 * the status picked in the radio group, filters them into tableModel and shows the window. A row
 * can be accepted with Accept, Enter or a double click. A measure typed in the search field and
 * confirmed with Enter is looked up directly, and Agregar Nueva opens CylinderDialog to create
 * one. Each of these stores the cylinder in result and disposes the dialog, while Cancel or the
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
import facturacion.ent.Cylinder;
import facturacion.ent.DocumentTypes;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class CylinderDialog2 extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener {

    /**
     * Cylinder returned by getResult; null unless acceptSelectedRow, searchByMeasure or addNew
     * assigns it, and searchByMeasure may assign null when its lookup finds nothing.
     */
    private java.lang.Object result;

    /**
     * Creates new form
     */
    public CylinderDialog2(javax.swing.JDialog parent, boolean modal) {
	super(parent, modal);
	init();
    }

    private void init() {
	// Must run first; the listeners, loadData, updateButtons and the focus request below all use
	// components it creates.
	buildComponents();

	// Selection changes reach updateButtons through CylinderSelectionListener, which ignores
	// adjusting events.
	resultTable.getSelectionModel().addListSelectionListener(new CylinderSelectionListener(this));

	searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));

	// The first load asks for active cylinders because buildComponents preselects Activos.
	loadData();
	updateButtons();

	searchField.requestFocus();

	UtilI.showWindow(this);
    }

    /**
     * Accept follows whether a row is selected. The add button is only disabled here and never
     * enabled again, so once Permiso.ok(822) is false it stays disabled.
     */
    final void updateButtons() {
	acceptButton.setEnabled(resultTable.getSelectedRow() != -1);

	if (!Permiso.ok(822)) {
	    addNewButton.setEnabled(false);
	}
    }

    /**
     * Available cylinders
     */
    private java.util.Vector cylinders = new java.util.Vector();

    private void loadData() {

	// Status comes from the radio group: Inactivos gives INACTIVE, Ambos gives ALL, otherwise
	// ACTIVE.
	int status = DocumentTypes.ACTIVE;

	if (this.inactiveRadio.isSelected()) {
	    status = DocumentTypes.INACTIVE;
	} else if (this.bothRadio.isSelected()) {
	    status = DocumentTypes.ALL;
	}

	try {
	    cylinders = AppContext.DataAccess.getCylinders(AppContext.Session, status);
	} catch (Exception ex) {
	    UtilI.showError(this, ex);
	    return;
	}

	fillTable();
    }

    /**
     * Filtered rows shown in the table
     */
    private Informe tableModel = null;

    /**
     * Rebuilds tableModel from cylinders, keeping those whose Z, written as text, starts with the
     * filter. For example a Z of 12.5 gives "12.5", which is kept for the filter "12" and dropped
     * for "2". An empty filter keeps every cylinder.
     */
    final void fillTable() {

	String columns[] = {"Z"};
	tableModel = new Informe(columns);

	String filter = "";

	try {
	    // If reading the document throws, the error is shown and the table stays as it was.
	    filter = searchField.getDocument().getText(0, searchField.getDocument().getLength());
	} catch (java.lang.Exception e) {
	    UtilI.showError(this, e);
	    return;
	}

	filter = Util.formatearMay(Util.formatearMay(filter));

	// Each element is cast to Cylinder, so the vector must hold only Cylinder objects.
	for (java.util.Enumeration e = cylinders.elements(); e.hasMoreElements();) {
	    Cylinder cylinder = (Cylinder) e.nextElement();

	    boolean include = false;
	    String c = "" + cylinder.z;
	    if (c.startsWith(filter)) {
		include = true;
	    }

	    if (!include) {
		continue;
	    }

	    // Each row holds Z at index 0 and the id at index 1; pasarAExtra below takes the id by
	    // that index under "Id", the key acceptSelectedRow reads.
	    java.util.Vector row = new java.util.Vector();
	    row.add(cylinder.z);
	    row.add(cylinder.id);
	    tableModel.agregarFila(row);
	}

	tableModel.pasarAExtra(1, "Id");

	// One width for the single visible column "Z".
	int widths[] = {100};
	UtilI.fillTable(resultTable, widths, tableModel);
    }

    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    private void buildComponents() {
        // Creates the widgets, places them with absolute coordinates and registers this dialog as
        // listener on the buttons, radios, search field, table and window.
        statusGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        acceptButton = new javax.swing.JButton();
        addNewButton = new javax.swing.JButton();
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

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Z Cilindros");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 468, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        mainPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 468, -1, -1));

        addNewButton.setText("Agregar Nueva");
        addNewButton.addActionListener(this);
        mainPanel.add(addNewButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 468, -1, -1));

        listLabel.setText("o seleccione de la lista :");
        mainPanel.add(listLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        // Enter in the field fires the action that runs searchByMeasure; the key listener handles
        // the Down arrow.
        searchField.addActionListener(this);
        searchField.addKeyListener(this);
        mainPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 110, -1));

        searchLabel.setText("Busque por medida :");
        mainPanel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        radioWrapper.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        radioPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        // Preselected, so the initial loadData asks for active cylinders.
        activeRadio.setSelected(true);
        activeRadio.setText("Activos");
        activeRadio.addItemListener(this);
        // The group allows one selected radio, so a switch sends a deselect event to one radio and
        // a select event to another.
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

        mainPanel.add(radioWrapper, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 432, 351, -1));

        resultTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Código", "Descripción", "Stock"
            }
        ));
        // These listeners make Enter and double click on the table accept the selected row.
        resultTable.addKeyListener(this);
        resultTable.addMouseListener(this);
        scrollPane.setViewportView(resultTable);

        mainPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, 414, 351));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 450, 504));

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
	// Routes each action to its handler by comparing the event source with the components wired in
	// buildComponents.
	if (ev.getSource() == cancelButton) {
	    onCancel(ev);
	} else if (ev.getSource() == acceptButton) {
	    acceptSelection(ev);
	} else if (ev.getSource() == addNewButton) {
	    addNew(ev);
	} else if (ev.getSource() == searchField) {
	    searchByMeasure(ev);
	}
    }

    @Override
    public void itemStateChanged(ItemEvent ev) {
	// Each handler checks its own radio's isSelected, so only the select half of a switch triggers
	// a reload.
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
     * Only a double click acts; a missing selection is left to acceptSelectedRow, which returns
     * when no row is selected.
     */
    private void onTableDoubleClick(MouseEvent ev) {
	if (ev.getClickCount() != 2) {
	    return;
	}

	acceptSelectedRow();
    }

    /**
     * Maps the selected row to its stored id, fetches the full cylinder with getCylinder and
     * closes the dialog with it as result. A failed fetch shows the error and keeps the dialog
     * open with result unchanged.
     */
    private void acceptSelectedRow() {
	int row = resultTable.getSelectedRow();
	if (row == -1) {
	    return;
	}

	int id = tableModel.getExtraInt(row, "Id");

	try {
	    result = AppContext.DataAccess.getCylinder(AppContext.Session, id);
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
	// Keys other than Enter are ignored, and so is Enter with no selected row.
	if (ev.getKeyCode() != KeyEvent.VK_ENTER) {
	    return;
	}
	if (resultTable.getSelectedRow() == -1) {
	    return;
	}
	acceptSelectedRow();
    }

    private void onActiveSelected(ItemEvent ev) {
	if (activeRadio.isSelected()) {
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

    private void onBothSelected(ItemEvent ev) {
	if (bothRadio.isSelected()) {
	    loadData();
	    updateButtons();
	    searchField.requestFocus();
	}
    }

    /**
     * Down in the search field selects the first row when none is selected and rows exist, or the
     * next row unless the last one is already selected. With 4 rows and row 3 selected nothing
     * changes. Focus then moves to the table so Enter can accept.
     */
    private void onArrowDown(KeyEvent ev) {
	if (ev.getKeyCode() != KeyEvent.VK_DOWN) {
	    return;
	}

	int row = resultTable.getSelectedRow();
	if (row == -1) {
	    // tableModel is null until fillTable has completed once, hence the null check before size.
	    if (tableModel != null && tableModel.size() > 0) {
		resultTable.setRowSelectionInterval(0, 0);
	    }
	} else {
	    if (row < (tableModel.size() - 1)) {
		resultTable.setRowSelectionInterval(row + 1, row + 1);
	    }
	}
	resultTable.requestFocus();
    }

    private void searchByMeasure(ActionEvent ev) {

	// The field is rewritten with the Util.formatear result, so validation and lookup both use
	// that text.
	searchField.setText(Util.formatear(searchField.getText()));
	if (searchField.getText().length() == 0) {
	    return;
	}

	// Text that Validador.esBD rejects with the arguments shown gets a warning and no lookup; only
	// accepted text reaches Util.toBigDecimal.
	if (!Validador.esBD(searchField.getText(), 0L, false, 6)) {
	    UtilI.showWarning(this, "Indique medida válida");
	    return;
	}

	try {
	    result = AppContext.DataAccess.findCylinderByZ(AppContext.Session, Util.toBigDecimal(searchField.getText()));
	} catch (java.lang.Exception e) {
	    UtilI.showError(this, e);
	    return;
	}

	// Nothing found: a message is shown, the dialog stays open and result remains null.
	if (result == null) {
	    UtilI.showMessage(this, "No se encuentra cilindro con ese Z.");
	    return;
	}

	setVisible(false);
	dispose();
    }

    private void addNew(ActionEvent ev) {

	// CylinderDialog's result is read as soon as its constructor returns; null means nothing was
	// created and this dialog stays open.
	CylinderDialog dlg = new CylinderDialog(this, true, -1, true);

	if (dlg.getResult() == null) {
	    return;
	}

	// return with the newly created record
	result = dlg.getResult();
	setVisible(false);
	dispose();
    }

    private void acceptSelection(ActionEvent ev) {
	acceptSelectedRow();
    }

    /**
     * Closes the dialog without selection
     */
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
}
