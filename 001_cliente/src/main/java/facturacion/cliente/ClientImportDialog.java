/*
 * Imports clients from a tab-separated text file. loadFile reads the file into fileData and shows
 * it in dataTable. Above it, previewTable shows a row of fixed titles (RUT, Nombre, Comuna, ...)
 * that the user drags over the matching data columns, and updateColumnIndexes later turns that
 * title order into data column indexes. The row and column tools (delete, clear, merge, prefix,
 * check digit, NULL clearing) edit dataTable and fileData side by side, and the row-selection
 * buttons apply the same checks as saving. saveSelectedClients builds one Proveedor per selected
 * row and sends them all to AppContext.DataAccess in one call, while a second tab lists, adds and
 * deletes commune aliases through the same data access.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Proveedor;
import reutil.Alias;
import reutil.Comuna;
import reutil.LectorArchTab;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own listener for every button, menu item, table key and mouse event wired in
 * initComponents, and each handler picks its action by comparing the event source with a component
 * field.
 */
public class ClientImportDialog extends JDialog implements ActionListener, KeyListener, MouseListener {

    /**
     * Saving refuses a selection whose size exceeds this value. It is also the default cap offered
     * by shortenSelection.
     */
    private static int maxRows = 6000;
    /**
     * Rows read from the chosen file, with edits made by the row and column tools written into it.
     * Saving and validation read from here, not from the table. It stays null until a non-empty
     * file is loaded, and the file-level buttons are enabled only when it is non-null.
     */
    private Informe fileData = null;
    /**
     * Built from the header titles alone in buildPreviewTable. The preview table exists to be
     * dragged, not to hold client data.
     */
    private Informe previewData = null;
    /**
     * These fields hold data-model column indexes, one per preview title, and are valid only right
     * after updateColumnIndexes. Because the user can drag columns at any time, each method that
     * reads them refreshes them first.
     */
    private int rutColumn;
    private int nameColumn;
    private int shortNameColumn;
    private int addressColumn;
    private int communeColumn;
    private int giroColumn;
    private int phoneColumn;
    private int phone2Column;
    private int faxColumn;
    private int contactColumn;
    private int contactEmailColumn;
    private int contactCellColumn;
    private int sellerCodeColumn;
    private int observationColumn;
    private int paymentTermsColumn;
    private int creditColumn;
    private int blockedColumn;
    /**
     * Alias rows shown in the Alias tab. Each row carries an extra "id" value that
     * deleteAliasOnKey uses to delete it.
     */
    private Informe aliasData;
    private JButton addAliasButton;
    private JButton chooseFileButton;
    private JButton reviewCommunesButton;
    private JButton mergeColumnsButton;
    private JButton saveButton;
    private JButton listBadRutsButton;
    private JButton moreOptionsButton;
    private JButton addCheckDigitButton;
    private JButton deleteColumnButton;
    private JButton deleteRowsButton;
    private JButton selectValidButton;
    private JButton selectInvalidButton;
    private JButton selectAllButton;
    private JButton explainButton;
    private JCheckBox updatePaymentCheck;
    private JCheckBox errorOnDuplicateCheck;
    private JCheckBox updateRestCheck;
    private JLabel step4Label;
    private JLabel columnsLabel;
    private JLabel amountNoteLabel2;
    private JLabel step1Label;
    private JLabel step2Label;
    private JLabel updateIfRepeatedLabel;
    private JLabel step3Label;
    private JLabel selectRowsLabel;
    private JLabel amountNoteLabel1;
    private JLabel aliasNoteLabel;
    private JLabel readColumnsLabel;
    private JPanel dataTabPanel;
    private JPanel step1Panel;
    private JPanel mainPanel;
    private JPanel aliasTabPanel;
    private JPanel aliasListPanel;
    private JPanel aliasButtonPanel;
    private JPanel filePanel;
    private JPanel contentPanel;
    private JPanel rowActionsPanel;
    private JPanel matchPanel;
    private JPanel fileContainerPanel;
    private JPanel rowSelectPanel;
    private JPanel optionsPanel;
    private JPanel columnsPanel;
    private JScrollPane previewScroll;
    private JScrollPane aliasScroll;
    private JTabbedPane tabbedPane;
    private JMenuItem shortenSelectionItem;
    private JMenuItem addPrefixItem;
    private JMenuItem clearNullItem;
    private JPopupMenu popupMenu;
    private JScrollPane contentScroll;
    private JTable aliasTable;
    private JTable dataTable;
    private JTable previewTable;
    private JTextField fileNameField;
    /**
     * Holds the number of columns to read, which loadFile accepts only as an integer from 2 to 18.
     */
    private JTextField columnCountField;

    // Maps each title of the preview header (in its current view order) to the data model column beneath it.
    private void updateColumnIndexes() {
        // Example: if the user dragged the "Nombre" title to the first position, preview model
        // column 1 now sits at view 0, so nameColumn becomes 0 at this stage.
        rutColumn = previewTable.convertColumnIndexToView(0);
        nameColumn = previewTable.convertColumnIndexToView(1);
        shortNameColumn = previewTable.convertColumnIndexToView(2);
        addressColumn = previewTable.convertColumnIndexToView(3);
        communeColumn = previewTable.convertColumnIndexToView(4);
        giroColumn = previewTable.convertColumnIndexToView(5);
        phoneColumn = previewTable.convertColumnIndexToView(6);
        phone2Column = previewTable.convertColumnIndexToView(7);
        faxColumn = previewTable.convertColumnIndexToView(8);
        contactColumn = previewTable.convertColumnIndexToView(9);
        contactEmailColumn = previewTable.convertColumnIndexToView(10);
        contactCellColumn = previewTable.convertColumnIndexToView(11);
        sellerCodeColumn = previewTable.convertColumnIndexToView(12);
        observationColumn = previewTable.convertColumnIndexToView(13);
        paymentTermsColumn = previewTable.convertColumnIndexToView(14);
        creditColumn = previewTable.convertColumnIndexToView(15);
        blockedColumn = previewTable.convertColumnIndexToView(16);
        // Second pass: the preview view position is looked up as a view position in dataTable,
        // because the data columns can be dragged too. A title therefore maps to whatever data
        // column is shown beneath it.
        rutColumn = dataTable.convertColumnIndexToModel(rutColumn);
        nameColumn = dataTable.convertColumnIndexToModel(nameColumn);
        shortNameColumn = dataTable.convertColumnIndexToModel(shortNameColumn);
        addressColumn = dataTable.convertColumnIndexToModel(addressColumn);
        communeColumn = dataTable.convertColumnIndexToModel(communeColumn);
        giroColumn = dataTable.convertColumnIndexToModel(giroColumn);
        phoneColumn = dataTable.convertColumnIndexToModel(phoneColumn);
        phone2Column = dataTable.convertColumnIndexToModel(phone2Column);
        faxColumn = dataTable.convertColumnIndexToModel(faxColumn);
        contactColumn = dataTable.convertColumnIndexToModel(contactColumn);
        contactEmailColumn = dataTable.convertColumnIndexToModel(contactEmailColumn);
        contactCellColumn = dataTable.convertColumnIndexToModel(contactCellColumn);
        sellerCodeColumn = dataTable.convertColumnIndexToModel(sellerCodeColumn);
        observationColumn = dataTable.convertColumnIndexToModel(observationColumn);
        paymentTermsColumn = dataTable.convertColumnIndexToModel(paymentTermsColumn);
        creditColumn = dataTable.convertColumnIndexToModel(creditColumn);
        blockedColumn = dataTable.convertColumnIndexToModel(blockedColumn);
    }

    public ClientImportDialog(JFrame parent, boolean modal) {
        super(parent, modal);

        // Components must exist before the listeners below are attached to their column and
        // selection models.
        initComponents();

        // With header resizing disabled, the user cannot change data column widths directly.
        // syncDataWidths copies the preview widths onto the data table instead.
        dataTable.getTableHeader().setResizingAllowed(false);
        // Listens on the preview header's column model, so drags and resizes of the title row
        // reach this dialog.
        previewTable.getTableHeader().getColumnModel().addColumnModelListener(new ColumnResizeListener(this));
        // Listens on the data table's column model, so reordering data columns reaches this
        // dialog.
        dataTable.getTableHeader().getColumnModel().addColumnModelListener(new ColumnMoveListener(this));

        // Watches the data table's row selection, on which the row-level buttons depend.
        dataTable.getSelectionModel().addListSelectionListener(new RowSelectionListener5(this));

        // Fills the Alias tab before the dialog is shown. A load failure is reported, and the
        // dialog still opens.
        reloadAliases();
        // No file is loaded yet, so the file-level and row-level buttons start disabled.
        updateButtonStates();
        UtilI.showWindow(this);
    }

    /**
     * File-level actions need fileData, and row-level actions need at least one selected row in
     * dataTable. It is called from the constructor, after loading a file and after a save.
     */
    final void updateButtonStates() {
        selectAllButton.setEnabled(fileData != null);
        selectValidButton.setEnabled(fileData != null);
        selectInvalidButton.setEnabled(fileData != null);

        // JTable returns -1 when no row is selected, which disables every row action and the save
        // button.
        int viewRow = dataTable.getSelectedRow();

        deleteColumnButton.setEnabled(viewRow != -1);
        deleteRowsButton.setEnabled(viewRow != -1);
        mergeColumnsButton.setEnabled(viewRow != -1);
        addCheckDigitButton.setEnabled(viewRow != -1);
        saveButton.setEnabled(viewRow != -1);

        shortenSelectionItem.setEnabled(viewRow != -1);
        addPrefixItem.setEnabled(viewRow != -1);
        clearNullItem.setEnabled(viewRow != -1);

        reviewCommunesButton.setEnabled(fileData != null);
        listBadRutsButton.setEnabled(fileData != null);
    }

    /**
     * Precondition: columnCount must be at least 17, because titles 0..16 are always written.
     * loadFile guarantees this by padding the data to 17 columns. Widths use integer division, so
     * 17 columns give 5 each and 18 columns also give 5 each.
     */
    private void buildPreviewTable(int columnCount) {
        String[] columnTitles = new String[columnCount];
        columnTitles[0] = "RUT";
        columnTitles[1] = "Nombre";
        columnTitles[2] = "Nom.Corto";
        columnTitles[3] = "Direcci\u00f3n";
        columnTitles[4] = "Comuna";
        columnTitles[5] = "Giro";
        columnTitles[6] = "Fono";
        columnTitles[7] = "Fono 2";
        columnTitles[8] = "Fax";
        columnTitles[9] = "Contacto";
        columnTitles[10] = "E-mail contacto";
        columnTitles[11] = "Celular contacto";
        columnTitles[12] = "C\u00f3d.Vendedor";
        columnTitles[13] = "Obs";
        columnTitles[14] = "Cond.Pago";
        columnTitles[15] = "Cr\u00e9dito";
        columnTitles[16] = "Bloq";

        // Columns beyond the 17 known fields get a blank title. For example, with 18 columns,
        // column 17 is titled " " and maps to no client field.
        for (int col = 17; col < columnCount; ++col) {
            columnTitles[col] = " ";
        }

        previewData = new Informe(columnTitles);
        int[] widths = new int[columnCount];

        for (int i = 0; i < columnCount; ++i) {
            widths[i] = 100 / columnCount;
        }

        UtilI.fillTable(previewTable, widths, previewData);

        // Before any file is loaded there are no data column widths to copy.
        if (fileData == null) {
            return;
        }

        syncPreviewWidths();
    }

    /**
     * Copies each data column's preferred width onto the preview column at the same view index, so
     * every title sits over the data column drawn below it.
     */
    final void syncPreviewWidths() {
        int colCount = dataTable.getColumnCount();
        // Only the smaller of the two column counts is used, so getColumn is never asked for a
        // column that one table lacks.
        if (previewTable.getColumnCount() < colCount) {
            colCount = previewTable.getColumnCount();
        }

        for (int i = 0; i < colCount; ++i) {
            previewTable.getColumnModel().getColumn(i).setPreferredWidth(dataTable.getColumnModel().getColumn(i).getPreferredWidth());
        }

        // doLayout applies the new preferred widths right away instead of waiting for the next
        // layout pass.
        previewTable.doLayout();
    }

    /**
     * The reverse of syncPreviewWidths: data column widths follow the preview titles, matched by
     * view index and limited to the smaller column count.
     */
    final void syncDataWidths() {
        int colCount = dataTable.getColumnCount();
        if (previewTable.getColumnCount() < colCount) {
            colCount = previewTable.getColumnCount();
        }

        for (int i = 0; i < colCount; ++i) {
            TableColumn prevCol = previewTable.getColumnModel().getColumn(i);
            TableColumn dataCol = dataTable.getColumnModel().getColumn(i);
            dataCol.setPreferredWidth(prevCol.getPreferredWidth());
        }

        dataTable.doLayout();
    }

    /**
     * Builds the whole UI with fixed AbsoluteLayout coordinates. The Datos tab holds steps 1–4 and
     * the data grid, and the Alias tab holds the commune alias list. Every actionable component
     * registers this dialog as its listener.
     */
    private void initComponents() {
        popupMenu = new JPopupMenu();
        shortenSelectionItem = new JMenuItem();
        addPrefixItem = new JMenuItem();
        clearNullItem = new JMenuItem();
        mainPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        dataTabPanel = new JPanel();
        contentPanel = new JPanel();
        contentScroll = new JScrollPane();
        dataTable = new JTable();
        previewScroll = new JScrollPane();
        previewTable = new JTable();
        matchPanel = new JPanel();
        step3Label = new JLabel();
        saveButton = new JButton();
        rowActionsPanel = new JPanel();
        deleteRowsButton = new JButton();
        deleteColumnButton = new JButton();
        mergeColumnsButton = new JButton();
        addCheckDigitButton = new JButton();
        moreOptionsButton = new JButton();
        rowSelectPanel = new JPanel();
        selectRowsLabel = new JLabel();
        selectValidButton = new JButton();
        selectInvalidButton = new JButton();
        selectAllButton = new JButton();
        step4Label = new JLabel();
        listBadRutsButton = new JButton();
        reviewCommunesButton = new JButton();
        optionsPanel = new JPanel();
        updatePaymentCheck = new JCheckBox();
        updateRestCheck = new JCheckBox();
        errorOnDuplicateCheck = new JCheckBox();
        amountNoteLabel1 = new JLabel();
        amountNoteLabel2 = new JLabel();
        updateIfRepeatedLabel = new JLabel();
        fileContainerPanel = new JPanel();
        filePanel = new JPanel();
        fileNameField = new JTextField();
        chooseFileButton = new JButton();
        step2Label = new JLabel();
        columnsPanel = new JPanel();
        readColumnsLabel = new JLabel();
        columnCountField = new JTextField();
        columnsLabel = new JLabel();
        step1Panel = new JPanel();
        step1Label = new JLabel();
        explainButton = new JButton();
        aliasTabPanel = new JPanel();
        aliasNoteLabel = new JLabel();
        aliasListPanel = new JPanel();
        aliasScroll = new JScrollPane();
        aliasTable = new JTable();
        aliasButtonPanel = new JPanel();
        addAliasButton = new JButton();

        // The popup menu items act on the selected rows, and updateButtonStates disables them when
        // no row is selected.
        shortenSelectionItem.setText("Acortar selecci\u00f3n");
        shortenSelectionItem.addActionListener(this);
        popupMenu.add(shortenSelectionItem);

        addPrefixItem.setText("Agregar Prefijo a Columna");
        addPrefixItem.addActionListener(this);
        popupMenu.add(addPrefixItem);

        clearNullItem.setText("Borrar celdas que digan \"NULL\"");
        clearNullItem.addActionListener(this);
        popupMenu.add(clearNullItem);

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Ingreso de Clientes por Archivo");
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        dataTabPanel.setPreferredSize(new Dimension(795, 520));
        dataTabPanel.setLayout(new AbsoluteLayout());

        contentPanel.setBorder(BorderFactory.createTitledBorder(null, "=> Contenido del archivo", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        contentPanel.setLayout(new BorderLayout());

        contentScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // Starts empty. loadFile replaces the model with the file contents.
        dataTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        dataTable.addKeyListener(this);
        dataTable.addMouseListener(this);
        contentScroll.setViewportView(dataTable);

        contentPanel.add(contentScroll, BorderLayout.CENTER);

        previewScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        previewScroll.setMinimumSize(new Dimension(23, 21));
        previewScroll.setPreferredSize(new Dimension(452, 21));

        // Placeholder model, replaced by the real title row in buildPreviewTable once a file is
        // loaded.
        previewTable.setModel(new DefaultTableModel(new Object[][]{
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null}
        }, new String[]{
            "Title 1", "Title 2", "Title 3", "Title 4"
        }));
        previewScroll.setViewportView(previewTable);

        // The preview sits in the NORTH slot of the same panel as the data scroll pane, so its
        // titles line up over the data columns. Both scroll panes always show a vertical
        // scrollbar, which keeps their column widths equal.
        contentPanel.add(previewScroll, BorderLayout.NORTH);

        dataTabPanel.add(contentPanel, new AbsoluteConstraints(0, 72, 1008, 252));

        matchPanel.setMinimumSize(new Dimension(619, 150));
        matchPanel.setPreferredSize(new Dimension(511, 175));
        matchPanel.setLayout(new AbsoluteLayout());

        step3Label.setForeground(new Color(0, 0, 255));
        step3Label.setText("PASO 3: Haga coincidir datos con t\u00edtulos (arrastre los t\u00edtulos.)");
        matchPanel.add(step3Label, new AbsoluteConstraints(18, 9, -1, -1));

        saveButton.setText("GUARDAR Clientes Seleccionados");
        saveButton.addActionListener(this);
        matchPanel.add(saveButton, new AbsoluteConstraints(801, 144, -1, -1));

        rowActionsPanel.setBorder(BorderFactory.createTitledBorder(null, "A Filas Seleccionadas:", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        rowActionsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        deleteRowsButton.setText("ELIMINAR");
        deleteRowsButton.addActionListener(this);
        rowActionsPanel.add(deleteRowsButton);

        deleteColumnButton.setText("Borrar COLUMNA..");
        deleteColumnButton.addActionListener(this);
        rowActionsPanel.add(deleteColumnButton);

        mergeColumnsButton.setText("Fusionar columnas..");
        mergeColumnsButton.addActionListener(this);
        rowActionsPanel.add(mergeColumnsButton);

        addCheckDigitButton.setText("Poner D\u00edgito Verificador a COLUMNA..");
        addCheckDigitButton.addActionListener(this);
        rowActionsPanel.add(addCheckDigitButton);

        moreOptionsButton.setText("...");
        // This button opens the popup through mousePressed (showPopup), not through an action
        // event.
        moreOptionsButton.addMouseListener(this);
        rowActionsPanel.add(moreOptionsButton);

        matchPanel.add(rowActionsPanel, new AbsoluteConstraints(9, 81, 522, 81));

        rowSelectPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        selectRowsLabel.setText("Seleccionar filas:");
        rowSelectPanel.add(selectRowsLabel);

        selectValidButton.setText("V\u00e1lidas");
        selectValidButton.addActionListener(this);
        rowSelectPanel.add(selectValidButton);

        selectInvalidButton.setText("Inv\u00e1lidas");
        selectInvalidButton.addActionListener(this);
        rowSelectPanel.add(selectInvalidButton);

        selectAllButton.setText("Todas");
        selectAllButton.addActionListener(this);
        rowSelectPanel.add(selectAllButton);

        matchPanel.add(rowSelectPanel, new AbsoluteConstraints(9, 45, 396, 27));

        step4Label.setForeground(new Color(0, 0, 255));
        step4Label.setText("PASO 4: Proceda usando opciones facilitadas.");
        matchPanel.add(step4Label, new AbsoluteConstraints(387, 9, -1, -1));

        listBadRutsButton.setText("Listar RUTs malos");
        listBadRutsButton.addActionListener(this);
        matchPanel.add(listBadRutsButton, new AbsoluteConstraints(549, 54, -1, -1));

        reviewCommunesButton.setText("Revisar Comunas no registradas");
        reviewCommunesButton.addActionListener(this);
        matchPanel.add(reviewCommunesButton, new AbsoluteConstraints(693, 54, -1, -1));

        optionsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        // The three check boxes are passed to importClients in this order: payment/credit/block,
        // rest, error on duplicate.
        updatePaymentCheck.setText("cond.pago, cr\u00e9dito y bloqueo");
        optionsPanel.add(updatePaymentCheck);

        updateRestCheck.setText("resto");
        optionsPanel.add(updateRestCheck);

        errorOnDuplicateCheck.setText("dar error");
        optionsPanel.add(errorOnDuplicateCheck);

        matchPanel.add(optionsPanel, new AbsoluteConstraints(531, 117, 477, 27));

        amountNoteLabel1.setText("Monto cr\u00e9dito no debe tener decimales,");
        matchPanel.add(amountNoteLabel1, new AbsoluteConstraints(711, 9, -1, -1));

        amountNoteLabel2.setText("y punto separador de miles puede ser punto, no coma.");
        matchPanel.add(amountNoteLabel2, new AbsoluteConstraints(711, 27, -1, -1));

        updateIfRepeatedLabel.setText("Si cliente se repite, actualizar:");
        matchPanel.add(updateIfRepeatedLabel, new AbsoluteConstraints(855, 99, -1, -1));

        dataTabPanel.add(matchPanel, new AbsoluteConstraints(0, 324, 1008, -1));

        fileContainerPanel.setLayout(new BorderLayout());

        filePanel.setLayout(new AbsoluteLayout());

        fileNameField.setEditable(false);
        filePanel.add(fileNameField, new AbsoluteConstraints(216, 45, 216, -1));

        chooseFileButton.setText("...");
        chooseFileButton.addActionListener(this);
        filePanel.add(chooseFileButton, new AbsoluteConstraints(432, 45, -1, -1));

        step2Label.setForeground(new Color(0, 0, 255));
        step2Label.setText("PASO 2: Indique el archivo generado");
        filePanel.add(step2Label, new AbsoluteConstraints(18, 45, -1, -1));

        columnsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));

        readColumnsLabel.setText("(se leer\u00e1n");
        columnsPanel.add(readColumnsLabel);

        columnCountField.setHorizontalAlignment(JTextField.RIGHT);
        // The default of 15 is below 17, so loadFile pads two empty columns to reach the 17 titled
        // fields.
        columnCountField.setText("15");
        columnCountField.setPreferredSize(new Dimension(30, 20));
        columnsPanel.add(columnCountField);

        columnsLabel.setText("columnas)");
        columnsPanel.add(columnsLabel);

        filePanel.add(columnsPanel, new AbsoluteConstraints(477, 45, 207, 27));

        step1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 8, 1));

        step1Label.setForeground(new Color(0, 0, 255));
        step1Label.setText("PASO 1: Genere archivo seg\u00fan explicaci\u00f3n");
        step1Panel.add(step1Label);

        explainButton.setText("explicaci\u00f3n...");
        // The action command is not used for dispatch, because actionPerformed matches on the
        // source component.
        explainButton.setActionCommand("Ver explicaci\u00f3n");
        explainButton.addActionListener(this);
        step1Panel.add(explainButton);

        filePanel.add(step1Panel, new AbsoluteConstraints(9, 9, 423, 27));

        fileContainerPanel.add(filePanel, BorderLayout.WEST);

        dataTabPanel.add(fileContainerPanel, new AbsoluteConstraints(0, 0, 796, -1));

        tabbedPane.addTab("Datos", dataTabPanel);

        aliasTabPanel.setLayout(new AbsoluteLayout());

        aliasNoteLabel.setText("Muchas veces una comuna se escribe de distintas formas.");
        aliasTabPanel.add(aliasNoteLabel, new AbsoluteConstraints(90, 27, -1, -1));

        aliasListPanel.setBorder(BorderFactory.createTitledBorder("Lista de Alias para COMUNAS"));
        aliasListPanel.setLayout(new BorderLayout());

        // Placeholder model, replaced by reloadAliases.
        aliasTable.setModel(new DefaultTableModel(new Object[][]{
            new Object[0],
            new Object[0],
            new Object[0],
            new Object[0]
        }, new String[0]));
        // The key listener lets the Delete key remove the selected alias (see deleteAliasOnKey).
        aliasTable.addKeyListener(this);
        aliasScroll.setViewportView(aliasTable);

        aliasListPanel.add(aliasScroll, BorderLayout.CENTER);

        aliasButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

        addAliasButton.setText("Agregar");
        addAliasButton.addActionListener(this);
        aliasButtonPanel.add(addAliasButton);

        aliasListPanel.add(aliasButtonPanel, BorderLayout.SOUTH);

        aliasTabPanel.add(aliasListPanel, new AbsoluteConstraints(81, 54, 252, 405));

        tabbedPane.addTab("Alias", aliasTabPanel);

        mainPanel.add(tabbedPane, new AbsoluteConstraints(0, 0, 1017, 522));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 1017, 522));

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == saveButton) {
            saveSelectedClients(evt);
        } else if (evt.getSource() == deleteRowsButton) {
            deleteSelectedRows(evt);
        } else if (evt.getSource() == deleteColumnButton) {
            clearColumnContent(evt);
        } else if (evt.getSource() == mergeColumnsButton) {
            mergeColumns(evt);
        } else if (evt.getSource() == addCheckDigitButton) {
            addCheckDigit(evt);
        } else if (evt.getSource() == selectValidButton) {
            selectValidRows(evt);
        } else if (evt.getSource() == selectInvalidButton) {
            selectInvalidRows(evt);
        } else if (evt.getSource() == selectAllButton) {
            selectAllRows(evt);
        } else if (evt.getSource() == listBadRutsButton) {
            listBadRuts(evt);
        } else if (evt.getSource() == reviewCommunesButton) {
            reviewCommunes(evt);
        } else if (evt.getSource() == chooseFileButton) {
            loadFile(evt);
        } else if (evt.getSource() == explainButton) {
            showFileFormatHelp(evt);
        } else if (evt.getSource() == addAliasButton) {
            addAlias(evt);
        } else if (evt.getSource() == shortenSelectionItem) {
            shortenSelection(evt);
        } else if (evt.getSource() == addPrefixItem) {
            addColumnPrefix(evt);
        } else if (evt.getSource() == clearNullItem) {
            clearNullCells(evt);
        }
    }

    @Override
    public void keyPressed(KeyEvent evt) {
        // Only the alias table reacts to key presses. dataTable key events are handled on release
        // instead.
        if (evt.getSource() == aliasTable) {
            deleteAliasOnKey(evt);
        }
    }

    @Override
    public void keyReleased(KeyEvent evt) {
        if (evt.getSource() == dataTable) {
            onDataKeyReleased(evt);
        }
    }

    @Override
    public void keyTyped(KeyEvent evt) {
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == dataTable) {
            onDataTableClicked(evt);
        }
    }

    @Override
    public void mouseEntered(MouseEvent evt) {
    }

    @Override
    public void mouseExited(MouseEvent evt) {
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        if (evt.getSource() == dataTable) {
            maybePopupOnPress(evt);
        } else if (evt.getSource() == moreOptionsButton) {
            showPopup(evt);
        }
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
        if (evt.getSource() == dataTable) {
            maybePopupOnRelease(evt);
        }
    }

    private void maybePopupOnRelease(MouseEvent evt) {
        if (evt.isPopupTrigger()) {
            // The menu opens only when a data column is selected, so a right click on empty space
            // shows nothing.
            if (dataTable.getSelectedColumn() == -1) {
                return;
            }
            popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }

    private void maybePopupOnPress(MouseEvent evt) {
        if (evt.isPopupTrigger()) {
            // Same check as on release, so the popup appears on whichever event the platform
            // treats as the trigger.
            if (dataTable.getSelectedColumn() == -1) {
                return;
            }
            popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }

    private void showFileFormatHelp(ActionEvent evt) {
        // The hint text describes the only format loadFile handles: tab-separated plain text with
        // no quote delimiters.
        UtilI.showMessage(this, "Con Microsoft Excel, OpenOffice Calc, u otro programa de planillas de c\u00e1lculo,\n"
                + "debe GUARDAR la planilla que tiene informaci\u00f3n de los clientes a registrar\n"
                + "como un Archivo de TEXTO separado por TABULACIONES, SIN usar comillas para delimitar el texto.");
    }

    private void onDataTableClicked(MouseEvent evt) {
    }

    private void onDataKeyReleased(KeyEvent evt) {
    }

    private void saveSelectedClients(ActionEvent evt) {
        // Column indexes are refreshed before reading, so the current title order decides which
        // file column fills each client field.
        updateColumnIndexes();
        int[] selectedRows = UtilI.getSelectedRows(dataTable);

        // Example: with 8000 rows selected and a cap of 6000, nothing is saved. The user can trim
        // the selection with the popup's shortenSelection.
        if (selectedRows.length > maxRows) {
            UtilI.showWarning(this, "Son demasiadas filas. M\u00e1ximo " + maxRows + " cada vez.\n"
                    + "Debe acortar la selecci\u00f3n.");
            return;
        }

        Vector<Proveedor> clientsToSave = new Vector<>();

        // Every row is checked before anything is sent. The first invalid row stops the whole save
        // with a warning, and importClients is never called.
        for (int i = 0; i < selectedRows.length; ++i) {
            int row = selectedRows[i];
            Proveedor client = new Proveedor();

            client.rut = "" + fileData.get(row, rutColumn);
            client.name = "" + fileData.get(row, nameColumn);
            client.shortName = "" + fileData.get(row, shortNameColumn);
            client.address = "" + fileData.get(row, addressColumn);
            client.commune = "" + fileData.get(row, communeColumn);
            client.businessLine = "" + fileData.get(row, giroColumn);
            client.phone = "" + fileData.get(row, phoneColumn);
            client.phone2 = "" + fileData.get(row, phone2Column);
            client.fax = "" + fileData.get(row, faxColumn);
            client.contact = "" + fileData.get(row, contactColumn);
            client.contactEmail = "" + fileData.get(row, contactEmailColumn);
            client.contactCell = "" + fileData.get(row, contactCellColumn);
            client.sellerCode = "" + fileData.get(row, sellerCodeColumn);
            client.observations = "" + fileData.get(row, observationColumn);
            client.paymentTerms = "" + fileData.get(row, paymentTermsColumn);
            client.credit = "" + fileData.get(row, creditColumn);
            // The block flag is lowercased. Other fields are kept as read.
            client.blocked = ("" + fileData.get(row, blockedColumn)).toLowerCase();
            // The RUT is cleaned before validation. An empty RUT is accepted and saved empty, and
            // only a non-empty one must pass Validador.esRut.
            client.rut = Util.cleanRut(client.rut);

            if (client.rut.length() != 0 && !Validador.esRut(client.rut)) {
                UtilI.showWarning(this, "RUT inv\u00e1lido: " + client.rut);
                return;
            }

            if (client.name.length() == 0) {
                UtilI.showWarning(this, "Hay un cliente sin NOMBRE");
                return;
            }

            // A client with a contact e-mail but no contact name gets "?" as the contact name.
            if (client.contactEmail.length() != 0 && client.contact.length() == 0) {
                client.contact = "?";
            }

            // Example: "$ 1.500.000" becomes "1.500.000" after dropping the sign and trimming,
            // then "1500000" once dots are removed, and that value is checked as an integer. A
            // comma decimal such as "1500,50" keeps its comma.
            if (client.credit.startsWith("$")) {
                client.credit = client.credit.substring(1).trim();
            }

            client.credit = client.credit.replace(".", "");

            if (client.credit.length() > 0 && !Validador.esInt(client.credit, 0)) {
                // The reported row number is the position within the selection plus one, not the
                // file row. For example, with rows 4 and 9 selected, a failure on row 9 reports
                // "fila 2".
                UtilI.showWarning(this, "Hay cr\u00e9dito no num\u00e9rico en fila " + (i + 1));
                return;
            }

            clientsToSave.add(client);
        }

        try {
            // All validated clients go in one call together with the three update options. On an
            // exception the error is shown, and the save button stays enabled so the user can
            // retry.
            AppContext.DataAccess.importClients(AppContext.Session, clientsToSave, updatePaymentCheck.isSelected(),
                         updateRestCheck.isSelected(), errorOnDuplicateCheck.isSelected());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        UtilI.showMessage(this, "Listo. Importaci\u00f3n realizada seg\u00fan las filas seleccionadas.");
        updateButtonStates();
        // This runs after updateButtonStates, which would have re-enabled saving while rows are
        // still selected. The button stays off until the buttons are next refreshed.
        saveButton.setEnabled(false);
    }

    private void loadFile(ActionEvent evt) {
        // The count must be an integer from 2 to 18. Otherwise no file chooser is shown.
        if (!Validador.esInt(columnCountField.getText(), 2, 18)) {
            UtilI.showWarning(this, "Indique correcta cantidad de columnas, de 2 a 18");
            return;
        }

        int colCount = Integer.parseInt(columnCountField.getText());
        // A cancelled chooser returns null and leaves the current data untouched.
        File datFile = UtilI.chooseFile(this, "Abrir archivo de texto con tabulaciones");

        if (datFile == null) {
            return;
        }

        // The reader is given the requested column count, and the whole file is read in the try
        // block below, so a read error leaves fileData as it was before the read.
        LectorArchTab reader = new LectorArchTab(datFile, colCount);

        try {
            fileData = reader.leer();
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // An empty file is discarded rather than shown.
        if (fileData.size() == 0) {
            fileData = null;
            UtilI.showWarning(this, "El archivo no tiene nada");
            return;
        }

        fileData.formatear();

        // The preview header always has at least 17 titles, so pad the data with empty columns.
        if (colCount < 17) {
            fileData.agregarCols(17 - colCount, "");
            colCount = 17;
        }

        // colCount is now at least 17, which meets buildPreviewTable's precondition. The letter
        // titles set next are what the letter prompts resolve through getNColLetra.
        fileData.inicializarColumnas(colCount);
        fileData.ponerTitulosLetras();
        fileNameField.setText(datFile.getName());
        int[] widths = new int[colCount];

        for (int i = 0; i < colCount; ++i) {
            // Equal integer widths. For example, 17 columns give 5 each.
            widths[i] = 100 / colCount;
        }

        UtilI.fillTable(dataTable, widths, fileData);
        // The preview is built after the data table is filled, so syncPreviewWidths inside it can
        // copy real data column widths.
        buildPreviewTable(colCount);
        updateButtonStates();
    }

    /**
     * Removes the selected rows from fileData, then reloads the table while keeping the user's
     * column order, since that order is what matches data columns to the dragged titles.
     */
    private void deleteSelectedRows(ActionEvent evt) {
        int[] selectedRows = UtilI.getSelectedRows(dataTable);

        // Rows are removed from last to first, so with indexes in ascending order an earlier
        // removal never shifts a row still waiting to be removed.
        for (int i = selectedRows.length - 1; i >= 0; --i) {
            int row = selectedRows[i];
            fileData.eliminarFila(row);
        }

        // Records which model column is shown at each view position before the reload.
        int colCount = fileData.getNCols();
        int[] modelColumns = new int[colCount];

        for (int col = 0; col < colCount; ++col) {
            modelColumns[col] = dataTable.convertColumnIndexToModel(col);
        }

        int[] widths = new int[colCount];

        for (int col = 0; col < colCount; ++col) {
            widths[col] = 100 / colCount;
        }

        UtilI.fillTable(dataTable, widths, fileData);

        // Restore the column order the user had before the table was reloaded.
        for (int col = 0; col < colCount; ++col) {
            int viewIndex = dataTable.convertColumnIndexToView(modelColumns[col]);
            if (viewIndex != col) {
                dataTable.moveColumn(viewIndex, col);
            }
        }

        dataTable.doLayout();
        // Preview widths are copied again, because the reload reset the data column widths.
        syncPreviewWidths();
    }

    private void clearColumnContent(ActionEvent evt) {
        // Clears the content of whole columns (chosen by letter) in the selected rows only. The
        // columns themselves stay in place, so the title mapping does not shift.
        String columnLetter = UtilI.askText(this, "Letra de Columna a borrar contenido?\n\n(pueden ser varias separadas por coma)");

        if (columnLetter == null) {
            return;
        }

        Vector<String> letters = Util.getPartesString(columnLetter, ",");
        int[] columns = new int[letters.size()];

        // Every letter is resolved before any cell changes. Example: "A, X" with no column X warns
        // and leaves column A untouched too.
        for (int i = 0; i < letters.size(); ++i) {
            String letter = letters.get(i).trim();
            int column = fileData.getNColLetra(letter);

            if (column == -1) {
                UtilI.showWarning(this, "NO HAY columna con letra '" + letter + "'");
                return;
            }

            columns[i] = column;
        }

        int[] selectedRows;

        for (int i = 0; i < columns.length; ++i) {
            int column = columns[i];
            int viewColumn = dataTable.convertColumnIndexToView(column);
            selectedRows = UtilI.getSelectedRows(dataTable);

            for (int j = 0; j < selectedRows.length; ++j) {
                int row = selectedRows[j];
                // The shown cell is written at its view column and fileData at its model column.
                // The two are kept in step because saving reads only fileData.
                dataTable.setValueAt("", row, viewColumn);
                fileData.set(row, column, "");
            }
        }
    }

    private void selectValidRows(ActionEvent evt) {
        // fileData size 0 returns early, because removeRowSelectionInterval(0, -1) would be an
        // invalid range.
        if (fileData.size() == 0) {
            return;
        }
        updateColumnIndexes();
        // Clears the selection and then re-selects row by row. This treats table row indexes and
        // fileData row indexes as the same.
        dataTable.removeRowSelectionInterval(0, fileData.size() - 1);

        for (int row = 0; row < fileData.size(); ++row) {
            if (isRowValid(row)) {
                dataTable.addRowSelectionInterval(row, row);
            }
        }
    }

    /**
     * Applies the same RUT, name and credit checks as saveSelectedClients, but reports the result
     * instead of stopping. It leaves out the contact "?" fill-in, and it relies on the caller
     * having just run updateColumnIndexes.
     */
    private boolean isRowValid(int row) {
        boolean valid = true;
        String rut = "" + fileData.get(row, rutColumn);
        String name = "" + fileData.get(row, nameColumn);
        String cleanRut = Util.cleanRut(rut);

        if (cleanRut.length() != 0 && !Validador.esRut(cleanRut)) {
            valid = false;
        }

        // The name is not trimmed, so a name made only of spaces counts as present.
        if (name.length() == 0) {
            valid = false;
        }

        String credit = "" + fileData.get(row, creditColumn);

        if (credit.startsWith("$")) {
            credit = credit.substring(1).trim();
        }

        credit = credit.replace(".", "");

        // Example: "$ 250.000" becomes "250000" and passes, while "abc" fails.
        if (credit.length() > 0 && !Validador.esInt(credit, 0)) {
            valid = false;
        }

        return valid;
    }

    /**
     * The inverse of selectValidRows: it clears the selection and then selects the rows isRowValid
     * rejects.
     */
    private void selectInvalidRows(ActionEvent evt) {
        if (fileData.size() == 0) {
            return;
        }
        updateColumnIndexes();
        dataTable.removeRowSelectionInterval(0, fileData.size() - 1);

        for (int row = 0; row < fileData.size(); ++row) {
            if (!isRowValid(row)) {
                dataTable.addRowSelectionInterval(row, row);
            }
        }
    }

    private void selectAllRows(ActionEvent evt) {
        if (fileData.size() == 0) {
            return;
        }
        // Adds every row to the selection. The early return above avoids the invalid interval (0,
        // -1) on an empty file.
        dataTable.addRowSelectionInterval(0, fileData.size() - 1);
    }

    private void deleteAliasOnKey(KeyEvent evt) {
        // Only the Delete key acts. Other keys pressed in the alias table are ignored.
        if (evt.getKeyCode() != KeyEvent.VK_DELETE) {
            return;
        }

        int row = aliasTable.getSelectedRow();

        if (row == -1) {
            return;
        }

        // The database id is read from the row's extra "id" value, not from a visible column.
        int aliasId = aliasData.getExtraInt(row, "id");

        try {
            AppContext.DataAccess.deleteCommuneAlias(AppContext.Session, aliasId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // The table is reloaded from the data source after the delete, not edited in place, so it
        // always shows the stored list.
        reloadAliases();
    }

    private void addAlias(ActionEvent evt) {
        // The selector dialog is opened as modal. A null selection means no commune was chosen,
        // and nothing is added.
        CommuneSelectDialog communeSelector = new CommuneSelectDialog(this, true);

        if (communeSelector.getSelected() == null) {
            return;
        }

        Comuna commune = (Comuna) communeSelector.getSelected();
        String aliasName = UtilI.askText(this, "ALIAS para la comuna " + commune.nombre + "?");

        // A cancelled or empty alias name adds nothing.
        if (aliasName == null || aliasName.length() == 0) {
            return;
        }

        Alias alias = new Alias(commune.id, aliasName);

        try {
            AppContext.DataAccess.addCommuneAlias(AppContext.Session, alias);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        reloadAliases();
    }

    /**
     * Appends "-" and Util.calcDV of the cell to each non-empty cell of the given column in the
     * selected rows. Example: "12345678" becomes "12345678-" followed by the computed digit. The
     * column is chosen by letter, whatever title is over it.
     */
    private void addCheckDigit(ActionEvent evt) {
        int[] selectedRows = UtilI.getSelectedRows(dataTable);
        String columnLetter = UtilI.askText(this, "Letra de Columna que contiene RUT sin d\u00edgito verificador?");

        if (columnLetter == null) {
            return;
        }

        int column = fileData.getNColLetra(columnLetter);

        if (column == -1) {
            UtilI.showWarning(this, "NO HAY columna con letra " + columnLetter);
            return;
        }

        // The letter gives a model column, and the view column is needed to write the shown cell.
        int viewColumn = dataTable.convertColumnIndexToView(column);

        for (int i = 0; i < selectedRows.length; ++i) {
            int row = selectedRows[i];
            String rut = "" + fileData.get(row, column);

            if (rut.length() != 0) {
                String rutWithDigit = rut + "-" + Util.calcDV(rut);
                dataTable.setValueAt(rutWithDigit, row, viewColumn);
                fileData.set(row, column, rutWithDigit);
            }
        }
    }

    /**
     * Appends a source column's text to a target column in the selected rows and empties the
     * source. Example: target "Av. Sur" and source "123" give "Av. Sur 123". An empty target takes
     * "123" as is, and a row where both are empty is skipped.
     */
    private void mergeColumns(ActionEvent evt) {
        String targetLetter = UtilI.askText(this, "Letra de la Columna " + "a la cual se le agregar\u00e1 el contenido de otra?");

        if (targetLetter == null) {
            return;
        }

        int targetColumn = fileData.getNColLetra(targetLetter);

        if (targetColumn == -1) {
            UtilI.showWarning(this, "NO HAY columna con letra " + targetLetter);
            return;
        }

        String sourceLetter = UtilI.askText(this, "Letra de la Columna cuyo contenido se anexar\u00e1 a la otra?");

        if (sourceLetter == null) {
            return;
        }

        int sourceColumn = fileData.getNColLetra(sourceLetter);

        if (sourceColumn == -1) {
            UtilI.showWarning(this, "NO HAY columna con letra " + sourceLetter);
            return;
        }

        // Merging a column into itself would append its text to itself and then clear it, so it is
        // refused.
        if (targetColumn == sourceColumn) {
            UtilI.showWarning(this, "Ha indicado LA MISMA COLUMNA");
            return;
        }

        int targetViewColumn = dataTable.convertColumnIndexToView(targetColumn);
        int sourceViewColumn = dataTable.convertColumnIndexToView(sourceColumn);
        int[] selectedRows = UtilI.getSelectedRows(dataTable);

        for (int i = 0; i < selectedRows.length; ++i) {
            int row = selectedRows[i];
            String targetValue = "" + fileData.get(row, targetColumn);
            String sourceValue = "" + fileData.get(row, sourceColumn);

            String merged;
            if (targetValue.length() != 0) {
                merged = sourceValue.length() != 0 ? targetValue + " " + sourceValue : targetValue;
            } else {
                if (sourceValue.length() == 0) {
                    continue;
                }
                merged = sourceValue;
            }

            dataTable.setValueAt(merged, row, targetViewColumn);
            dataTable.setValueAt("", row, sourceViewColumn);
            fileData.set(row, targetColumn, merged);
            fileData.set(row, sourceColumn, "");
        }

        for (int i = 0; i < fileData.size(); ++i) {
        }
    }

    private void showPopup(MouseEvent evt) {
        // Opens without checking for a selected column. The menu items still depend on a selected
        // row through updateButtonStates.
        popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /**
     * Keeps the first maxCount entries of the current selection and deselects the rest.
     */
    private void shortenSelection(ActionEvent evt) {
        int maxCount = UtilI.askInt(this, "Se acortar\u00e1 la cantidad de filas seleccionadas.\n\n"
                + "Cual ser\u00e1 el tope m\u00e1ximo de filas seleccionadas? (puede ser hasta " + maxRows + ")",
                Integer.valueOf(maxRows), 1);

        // A result of zero or less (for example when the prompt yields no usable number) leaves
        // the selection as it is.
        if (maxCount <= 0) {
            return;
        }

        int[] selectedRows = UtilI.getSelectedRows(dataTable);

        // The array was captured before any deselection, so removing rows does not disturb the
        // loop. Example: 8000 selected with a cap of 6000 deselects entries 6000 to 7999. If the
        // cap is at least the selection size, nothing changes.
        for (int i = maxCount; i < selectedRows.length; ++i) {
            int row = selectedRows[i];
            dataTable.removeRowSelectionInterval(row, row);
        }

        UtilI.showMessage(this, "Listo. Se han seleccionado s\u00f3lo hasta " + maxCount + " filas.");
    }

    /**
     * Puts prefix + " " + value into each non-empty cell of the lettered column in the selected
     * rows. Example: prefix "Av." and "Sur 12" give "Av. Sur 12". An empty prefix still adds a
     * leading space.
     */
    private void addColumnPrefix(ActionEvent evt) {
        int[] selectedRows = UtilI.getSelectedRows(dataTable);
        String columnLetter = UtilI.askText(this, "Letra de Columna a ponerle un prefijo?");

        if (columnLetter == null) {
            return;
        }

        int column = fileData.getNColLetra(columnLetter);

        if (column == -1) {
            UtilI.showWarning(this, "NO HAY columna con letra " + columnLetter);
            return;
        }

        String prefix = UtilI.askText(this, "Prefijo para la columna " + columnLetter + "?");

        if (prefix == null) {
            return;
        }

        int viewColumn = dataTable.convertColumnIndexToView(column);

        for (int i = 0; i < selectedRows.length; ++i) {
            int row = selectedRows[i];
            String value = "" + fileData.get(row, column);

            if (value.length() != 0) {
                dataTable.setValueAt(prefix + " " + value, row, viewColumn);
                fileData.set(row, column, prefix + " " + value);
            }
        }
    }

    private void listBadRuts(ActionEvent evt) {
        // Scans every row in the file, not just the selection, and lists each trimmed non-empty
        // RUT that fails validation after cleaning, one per line. If none fails, the dialog shows
        // an empty text.
        updateColumnIndexes();
        String message = "";

        for (int row = 0; row < fileData.size(); ++row) {
            String rut = "" + fileData.get(row, rutColumn);
            rut = rut.trim();

            if (rut.length() != 0 && !Validador.esRut(Util.cleanRut(rut))) {
                message = message + rut + "\n";
            }
        }

        UtilI.showTextDialog(this, "RUTs incorrectos", message);
    }

    /**
     * Collects the trimmed, non-empty commune names of the selected rows (repeats included) and
     * asks the data access which are not registered. If any are found and the user confirms, it
     * opens the review dialog with them.
     */
    private void reviewCommunes(ActionEvent evt) {
        updateColumnIndexes();
        Vector<String> communes = new Vector<>();
        int[] selectedRows = dataTable.getSelectedRows();

        for (int i = 0; i < selectedRows.length; ++i) {
            int row = selectedRows[i];
            String commune = "" + fileData.get(row, communeColumn);
            commune = commune.trim();

            if (commune.length() > 0) {
                communes.add(commune);
            }
        }

        Vector communeObjects;

        try {
            communeObjects = AppContext.DataAccess.findUnregisteredCommunes(AppContext.Session, communes);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        if (communeObjects.size() == 0) {
            UtilI.showMessage(this, "No hay(en las filas seleccionadas.");
            return;
        }

        if (!UtilI.confirm(this, "En las filas seleccionadas hay " + communeObjects.size() + " comunas escritas mal, o no registradas.\n"
                + "Desea revisarlas?")) {
            return;
        }

        // Opened non-modal, so the user can keep working in this dialog while reviewing.
        new CommuneNameReviewDialog(this, false, communeObjects);
    }

    /**
     * Empties every cell in the selected rows whose whole text is "NULL" in any letter case, such
     * as "null" or "Null", across all fileData columns.
     */
    private void clearNullCells(ActionEvent evt) {
        if (!UtilI.confirm(this, "Se limpiar\u00e1n celdas cuyo contenido sea \u00fanicamente la palabra 'NULL'. Continuar?")) {
            return;
        }

        int[] selectedRows = UtilI.getSelectedRows(dataTable);

        for (int i = 0; i < selectedRows.length; ++i) {
            int row = selectedRows[i];

            for (int col = 0; col < fileData.getNCols(); ++col) {
                String value = "" + fileData.get(row, col);

                if (value.length() != 0 && value.toUpperCase().equals("NULL")) {
                    // fileData is indexed by model column, so the shown cell is found by
                    // converting to the view column.
                    int viewColumn = dataTable.convertColumnIndexToView(col);
                    dataTable.setValueAt("", row, viewColumn);
                    fileData.set(row, col, "");
                }
            }
        }
    }

    /**
     * Loads the alias list into the Alias tab with two equal columns. On failure the error is
     * shown, and the previous aliasData and table contents remain.
     */
    private void reloadAliases() {
        try {
            aliasData = AppContext.DataAccess.getCommuneAliases(AppContext.Session);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        int[] widths = new int[]{50, 50};
        UtilI.fillTable(aliasTable, widths, aliasData);
    }
}
