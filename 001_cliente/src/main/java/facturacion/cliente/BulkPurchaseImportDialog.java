/*
 * Imports purchase documents from a tab-separated text file into the purchase books, after the
 * user lines up and tidies the file's columns. loadTabFile reads the chosen file into the shared
 * Informe data and shows it in contentTable. setupHeaderTable fills headerTable with twelve fixed
 * field titles, which the user drags over the matching content columns. updateColumnIndexes turns
 * that arrangement into one data column per field, and it must run before any code reads fields
 * through those indexes. The row tools edit contentTable and data together so the two stay in
 * step, and saving turns each selected row into an InvoiceRecord passed to
 * AppContext.DataAccess.importPurchases.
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
import java.io.File;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.table.TableColumn;

import reutil.Fecha;
import reutil.LectorArchTab;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Dialog class for bulk purchase invoice import.
 */
public class BulkPurchaseImportDialog extends javax.swing.JDialog
        implements ActionListener, ItemListener, KeyListener, MouseListener {

    /**
     * A save refuses selections of more than this many rows, so at most this many go in one import.
     * shortenSelection offers this value as the ceiling.
     */
    private static int maxRows = 6000;

    /** Data obtained from the selected text file. */
    private Informe data = null;
    /** Header of the text file. */
    private Informe headerData = null;

    /**
     * Column of data that holds each of the twelve fields, as a model index of contentTable.
     * updateColumnIndexes recomputes every one from the current order of the dragged titles, so a
     * value read before that call may point at a column the user has since moved.
     */
    private int dateColumn;
    private int docTypeColumn;
    private int numberColumn;
    private int supplierColumn;
    private int rutColumn;
    private int exemptColumn;
    private int netColumn;
    private int taxColumn;
    /**
     * The code is only read inside the block that handles a present additional tax with credit, so
     * it never stands on its own.
     */
    private int extraTaxCodeColumn;
    private int extraTaxColumn;
    private int extraTaxScColumn;
    private int totalColumn;

    /** Document types with the aliases accepted for each. */
    private Vector docTypes = new Vector();

    /** Selected book for importing. */
    private facturacion.ent.Libro selectedBook;


    /**
     * Maps field i, where i is the model index of its title in headerTable (0 the date, 4 the RUT,
     * 11 the total), to the data column drawn beneath it. The first block finds the screen
     * position each title sits at now. Example: if "RUT Prov." was dragged to screen position 1
     * and the content columns were never moved, rutColumn becomes 1, the second column of data.
     * The mapping relies on both tables having the twelve titled columns, which exist once
     * loadTabFile has padded and shown a file.
     */
    private void updateColumnIndexes() {
        dateColumn = headerTable.convertColumnIndexToView(0);
        docTypeColumn = headerTable.convertColumnIndexToView(1);
        numberColumn = headerTable.convertColumnIndexToView(2);
        supplierColumn = headerTable.convertColumnIndexToView(3);
        rutColumn = headerTable.convertColumnIndexToView(4);
        exemptColumn = headerTable.convertColumnIndexToView(5);
        netColumn = headerTable.convertColumnIndexToView(6);
        taxColumn = headerTable.convertColumnIndexToView(7);
        extraTaxCodeColumn = headerTable.convertColumnIndexToView(8);
        extraTaxColumn = headerTable.convertColumnIndexToView(9);
        extraTaxScColumn = headerTable.convertColumnIndexToView(10);
        totalColumn = headerTable.convertColumnIndexToView(11);

        // The same screen position is now looked up in the content table, giving the model index
        // that data.get and data.set expect.
        dateColumn = contentTable.convertColumnIndexToModel(dateColumn);
        docTypeColumn = contentTable.convertColumnIndexToModel(docTypeColumn);
        numberColumn = contentTable.convertColumnIndexToModel(numberColumn);
        supplierColumn = contentTable.convertColumnIndexToModel(supplierColumn);
        rutColumn = contentTable.convertColumnIndexToModel(rutColumn);
        exemptColumn = contentTable.convertColumnIndexToModel(exemptColumn);
        netColumn = contentTable.convertColumnIndexToModel(netColumn);
        taxColumn = contentTable.convertColumnIndexToModel(taxColumn);
        extraTaxCodeColumn = contentTable.convertColumnIndexToModel(extraTaxCodeColumn);
        extraTaxColumn = contentTable.convertColumnIndexToModel(extraTaxColumn);
        extraTaxScColumn = contentTable.convertColumnIndexToModel(extraTaxScColumn);
        totalColumn = contentTable.convertColumnIndexToModel(totalColumn);
    }

    /** Creates new form BulkPurchaseImportDialog */
    public BulkPurchaseImportDialog(JFrame parent, boolean modal) {
        // Parent and modality go to JDialog; initComponents has to run before the listener setup
        // below, because every table and button is created there.
        super(parent, modal);

        initComponents();

        // The content table's own header cannot be resized by dragging. The header table's column
        // model gets a ColumnResizeTracker, content column moves reach a ColumnMoveTracker, and
        // content row selection changes reach a RowChangeListener, each given this dialog.
        contentTable.getTableHeader().setResizingAllowed(false);
        headerTable.getTableHeader().getColumnModel().addColumnModelListener(
                new ColumnResizeTracker(this));
        contentTable.getTableHeader().getColumnModel().addColumnModelListener(
                new ColumnMoveTracker(this));
        contentTable.getSelectionModel().addListSelectionListener(
                new RowChangeListener(this));

        // Each DocumentType pairs a type constant with the spellings accepted in the document type
        // column, numeric codes included. Lookup goes through DocumentType.find on text that was
        // uppercased, had '.' and '/' turned into '-', went through Util.formatear and lost one
        // trailing '-'; so "fac.el." can reach find as "FAC-EL". This order is also the order in
        // which the recognized types are listed in the save error message.
        docTypes.add(new reutil.DocumentType(facturacion.ent.DocumentTypes.INVOICE, new String[] {
                    "F", "FAC", "FACTURA", "FAC-NU",
                    "30"
                }));
        docTypes.add(new reutil.DocumentType(facturacion.ent.DocumentTypes.ELECTRONIC_INVOICE, new String[] {
                    "FEL", "FE", "FACE", "FACTURA ELECTRONICA",
                    "FAC-EN", "FAC-EL", "F-EL", "33"
                }));
        docTypes.add(new reutil.DocumentType(facturacion.ent.DocumentTypes.EXEMPT_INVOICE, new String[] {
                    "FEX", "FAC-EX", "F-EX", "FACTURA EXENTA",
                    "32"
                }));
        docTypes.add(new reutil.DocumentType(facturacion.ent.DocumentTypes.ELECTRONIC_EXEMPT_INVOICE, new String[] {
                    "FEXE", "FEXEL", "FAC-EXE", "FAC-EE",
                    "F-EX-EL", "FACTURA EXENTA ELECTRONICA", "34"
                }));
        docTypes.add(new reutil.DocumentType(facturacion.ent.DocumentTypes.CREDIT_NOTE, new String[] {
                    "NC", "N", "N-C", "NOTA CREDITO",
                    "60"
                }));
        docTypes.add(new reutil.DocumentType(facturacion.ent.DocumentTypes.ELECTRONIC_CREDIT_NOTE, new String[] {
                    "NCEL", "NCE", "N-C-EL", "NC-EL", "NOTA CREDITO ELECTRONICA", "61"
                }));
        docTypes.add(new reutil.DocumentType(facturacion.ent.DocumentTypes.DEBIT_NOTE, new String[] {
                    "ND", "N-D", "NOTA DEBITO", "55"
                }));
        docTypes.add(new reutil.DocumentType(facturacion.ent.DocumentTypes.ELECTRONIC_DEBIT_NOTE, new String[] {
                    "NDEL", "NDE", "N-D-EL", "ND-EL", "NOTA DEBITO ELECTRONICA", "56"
                }));
        // Import declarations have no numeric alias, and their document numbers get a
        // one-character "-x" suffix stripped before validation.
        docTypes.add(new reutil.DocumentType(facturacion.ent.DocumentTypes.IMPORT_DECLARATION, new String[] {
                    "DIN", "DI", "DECLARACION INGRESO"
                }));

        // Runs once the type table is complete, before the buttons are first enabled or disabled.
        afterInit();

        // No file is loaded yet, so data is null and no row is selected, and every select and row
        // button starts disabled.
        updateButtonStates();

        UtilI.showWindow(this);
    }

    /**
     * Update the states of button according to situation.
     * Don't forget to change states of popup menu buttons too.
     */
    final void updateButtonStates() {
        // The three select buttons need loaded data. The row buttons and the two popup items need
        // at least one selected row, since getSelectedRow returns -1 when nothing is selected.
        selectAllButton.setEnabled(data != null);
        selectValidButton.setEnabled(data != null);
        selectInvalidButton.setEnabled(data != null);

        int ri = contentTable.getSelectedRow();

        saveButton.setEnabled(ri != -1);
        deleteRowsButton.setEnabled(ri != -1);
        clearColumnButton.setEnabled(ri != -1);
        addCheckDigitButton.setEnabled(ri != -1);
        mergeColumnsButton.setEnabled(ri != -1);

        //this is the same code, but for the popup
        shortenSelectionItem.setEnabled(ri != -1);
        addPrefixItem.setEnabled(ri != -1);
    }

    /**
     * Fill the header table with the expected column titles.
     */
    private void setupHeaderTable(int columnCount) {
        // Builds the title row shown over the content columns: twelve fixed titles for model
        // indexes 0 to 11, then a single space for any extra column. columnCount must be at least
        // 12 for the fixed assignments, and loadTabFile guarantees that by padding.
        String[] headers = new String[columnCount];

        headers[0] = "Fecha";
        headers[1] = "Tipo Doc.";
        headers[2] = "N\u00b0 Doc.";
        headers[3] = "Proveedor";
        headers[4] = "RUT Prov.";
        headers[5] = "Mto exento";
        headers[6] = "Mto neto";
        headers[7] = "Mto IVA";
        headers[8] = "Cod Imp Adic(CC)";
        headers[9] = "Imp Adic(CC)";
        headers[10] = "Imp Adic(SC)";
        headers[11] = "Mto Total";

        // Extra columns, 13 up to 18 from the file, get a blank title and match no field, because
        // updateColumnIndexes only looks at titles 0 to 11.
        for (int i = 12; i < columnCount; i++) {
            headers[i] = " ";
        }

        headerData = new Informe(headers);

        int[] sizes = new int[columnCount];

        for (int i = 0; i < columnCount; i++) {
            // Integer division: 12 columns start at 8 each, 18 columns at 5 each.
            sizes[i] = 100 / columnCount;
        }

        UtilI.fillTable(headerTable, sizes, headerData);

        // On a fresh load the content table is already filled, so its widths are copied to the
        // titles; with no data there is nothing to line up with.
        if (data == null) {
            return;
        }

        //we make widths equal again
        copyColumnWidthsToHeader();
    }

    /** Equalize column widths of the two tables. */
    final void copyColumnWidthsToHeader() {
        //number of columns
        int cc = contentTable.getColumnCount();
        // Copies by screen position, not by model index: the title at position c takes the width
        // of whichever content column is displayed at position c, which keeps each title over the
        // column beneath it after drags. Only positions both tables have are copied.
        if (headerTable.getColumnCount() < cc) {
            cc = headerTable.getColumnCount();
        }

        for (int c = 0; c < cc; c++) {
            headerTable.getColumnModel().getColumn(c).setPreferredWidth(
                    contentTable.getColumnModel().getColumn(c).getPreferredWidth());
        }

        // doLayout applies the new preferred widths at once instead of waiting for the next layout
        // pass.
        headerTable.doLayout();
    }

    /** Equalizes column widths of the two tables. */
    final void copyHeaderWidthsToContent() {
        // Reverse direction of copyColumnWidthsToHeader, also copied by screen position and
        // limited to the smaller column count, with contentTable laid out again afterwards.
        int cc = contentTable.getColumnCount();
        if (headerTable.getColumnCount() < cc) {
            cc = headerTable.getColumnCount();
        }

        for (int c = 0; c < cc; c++) {
            TableColumn hc = headerTable.getColumnModel().getColumn(c);
            contentTable.getColumnModel().getColumn(c).setPreferredWidth(
                    hc.getPreferredWidth());
        }

        contentTable.doLayout();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Builds the Swing form. Buttons, the column count field and both popup items send actions
        // to this dialog, the book checkbox sends item events, and contentTable sends key and
        // mouse events. The handlers below tell sources apart by reference. Most components sit at
        // fixed coordinates in AbsoluteLayout panels, so moving one means editing its
        // AbsoluteConstraints.
        popupMenu = new javax.swing.JPopupMenu();
        shortenSelectionItem = new javax.swing.JMenuItem();
        addPrefixItem = new javax.swing.JMenuItem();
        mainPanel = new javax.swing.JPanel();
        tabs = new javax.swing.JTabbedPane();
        dataPanel = new javax.swing.JPanel();
        fileContentPanel = new javax.swing.JPanel();
        contentScroll = new javax.swing.JScrollPane();
        contentTable = new javax.swing.JTable();
        headerScroll = new javax.swing.JScrollPane();
        headerTable = new javax.swing.JTable();
        stepsPanel = new javax.swing.JPanel();
        step3Label = new javax.swing.JLabel();
        saveButton = new javax.swing.JButton();
        rowButtonsPanel = new javax.swing.JPanel();
        deleteRowsButton = new javax.swing.JButton();
        clearColumnButton = new javax.swing.JButton();
        mergeColumnsButton = new javax.swing.JButton();
        addCheckDigitButton = new javax.swing.JButton();
        popupButton = new javax.swing.JButton();
        selectRowsPanel = new javax.swing.JPanel();
        selectRowsLabel = new javax.swing.JLabel();
        selectValidButton = new javax.swing.JButton();
        selectInvalidButton = new javax.swing.JButton();
        selectAllButton = new javax.swing.JButton();
        step4Label = new javax.swing.JLabel();
        listBadRutsButton = new javax.swing.JButton();
        decimalsLabel = new javax.swing.JLabel();
        moveToBookCheck = new javax.swing.JCheckBox();
        bookNameField = new javax.swing.JTextField();
        browseBookButton = new javax.swing.JButton();
        duplicateNoteLabel = new javax.swing.JLabel();
        cancelIfDuplicateCheck = new javax.swing.JCheckBox();
        keepOnlyBookDocsCheck = new javax.swing.JCheckBox();
        helpButton = new javax.swing.JButton();
        step2LeftPanel = new javax.swing.JPanel();
        step2Panel = new javax.swing.JPanel();
        fileNameField = new javax.swing.JTextField();
        browseFileButton = new javax.swing.JButton();
        step2Label = new javax.swing.JLabel();
        columnCountPanel = new javax.swing.JPanel();
        readColumnsLabel = new javax.swing.JLabel();
        columnCountField = new javax.swing.JTextField();
        columnsLabel = new javax.swing.JLabel();
        step1Panel = new javax.swing.JPanel();
        step1Label = new javax.swing.JLabel();
        explanationButton = new javax.swing.JButton();

        shortenSelectionItem.setText("Acortar selección");
        shortenSelectionItem.addActionListener(this);

        popupMenu.add(shortenSelectionItem);

        addPrefixItem.setText("Agregar Prefijo a Columna");
        addPrefixItem.addActionListener(this);

        popupMenu.add(addPrefixItem);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ingreso Masivo Facturas de COMPRA");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        dataPanel.setPreferredSize(new java.awt.Dimension(795, 520));
        dataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        fileContentPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "=> Contenido del archivo", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        fileContentPanel.setLayout(new java.awt.BorderLayout());

        contentScroll.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        // Starts with no rows or columns; UtilI.fillTable replaces its contents when a file is
        // loaded.
        contentTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{}
                , new String[]{

                }
                ));
        contentTable.addKeyListener(this);
        contentTable.addMouseListener(this);
        contentScroll.setViewportView(contentTable);

        fileContentPanel.add(contentScroll, java.awt.BorderLayout.CENTER);

        headerScroll.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        headerScroll.setMinimumSize(new java.awt.Dimension(23, 21));
        // With a height of 21 pixels this scroll pane shows little more than the title strip,
        // placed in the NORTH slot right above the content table.
        headerScroll.setPreferredSize(new java.awt.Dimension(452, 21));
        // Four-column placeholder model; setupHeaderTable replaces it with the field titles once a
        // file is read.
        headerTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                },
                new String[]{
                    "Title 1", "Title 2", "Title 3", "Title 4"
                }
                ));
        headerScroll.setViewportView(headerTable);

        fileContentPanel.add(headerScroll, java.awt.BorderLayout.NORTH);

        dataPanel.add(fileContentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 72, 1134, 252));

        stepsPanel.setMinimumSize(new java.awt.Dimension(619, 150));
        stepsPanel.setPreferredSize(new java.awt.Dimension(511, 175));
        stepsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        step3Label.setForeground(new java.awt.Color(0, 0, 255));
        step3Label.setText("PASO 3: Haga coincidir datos con títulos (arrastre los títulos.)");
        stepsPanel.add(step3Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        saveButton.setText("GUARDAR Facturas Seleccionadas");
        saveButton.addActionListener(this);

        stepsPanel.add(saveButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(783, 117, -1, -1));

        rowButtonsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "A Filas Seleccionadas:", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        rowButtonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        deleteRowsButton.setText("ELIMINAR");
        deleteRowsButton.addActionListener(this);

        rowButtonsPanel.add(deleteRowsButton);

        clearColumnButton.setText("Borrar COLUMNA..");
        clearColumnButton.addActionListener(this);

        rowButtonsPanel.add(clearColumnButton);

        mergeColumnsButton.setText("Fusionar columnas..");
        mergeColumnsButton.addActionListener(this);

        rowButtonsPanel.add(mergeColumnsButton);

        addCheckDigitButton.setText("Poner Dígito Verificador a COLUMNA..");
        addCheckDigitButton.addActionListener(this);

        rowButtonsPanel.add(addCheckDigitButton);

        popupButton.setText("...");
        popupButton.addMouseListener(this);

        rowButtonsPanel.add(popupButton);

        stepsPanel.add(rowButtonsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 81, 522, 81));

        selectRowsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        selectRowsLabel.setText("Seleccionar filas:");
        selectRowsPanel.add(selectRowsLabel);

        selectValidButton.setText("Válidas");
        selectValidButton.addActionListener(this);

        selectRowsPanel.add(selectValidButton);

        selectInvalidButton.setText("Inválidas");
        selectInvalidButton.addActionListener(this);

        selectRowsPanel.add(selectInvalidButton);

        selectAllButton.setText("Todas");
        selectAllButton.addActionListener(this);

        selectRowsPanel.add(selectAllButton);

        stepsPanel.add(selectRowsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 45, 396, 27));

        step4Label.setForeground(new java.awt.Color(0, 0, 255));
        step4Label.setText("PASO 4: Proceda usando opciones facilitadas.");
        stepsPanel.add(step4Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 9, -1, -1));

        listBadRutsButton.setText("Listar RUTs malos");
        listBadRutsButton.addActionListener(this);

        stepsPanel.add(listBadRutsButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(549, 45, -1, -1));

        decimalsLabel.setText("No deben haber decimales. Separador de miles sólo puede ser un punto.");
        stepsPanel.add(decimalsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(702, 9, -1, -1));

        moveToBookCheck.setText("mover al libro:");
        moveToBookCheck.addItemListener(this);

        stepsPanel.add(moveToBookCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(702, 45, -1, -1));

        bookNameField.setEditable(false);
        stepsPanel.add(bookNameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(819, 45, 126, -1));

        browseBookButton.setText("...");
        browseBookButton.addActionListener(this);

        stepsPanel.add(browseBookButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(945, 45, -1, -1));

        duplicateNoteLabel.setText("(incluso si ya estuviese registrada)");
        stepsPanel.add(duplicateNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(720, 72, -1, -1));

        // Starts checked; its state is handed to importPurchases as a flag on every save.
        cancelIfDuplicateCheck.setSelected(true);
        cancelIfDuplicateCheck.setText("cancelar si se repite documento");
        stepsPanel.add(cancelIfDuplicateCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(747, 144, -1, -1));

        // Also handed to importPurchases; saveSelectedInvoices asks a different confirmation when
        // both this and the book checkbox are checked.
        keepOnlyBookDocsCheck.setText("dejar el libro sólo con estos documentos");
        stepsPanel.add(keepOnlyBookDocsCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(702, 90, -1, -1));

        helpButton.setText("?");
        helpButton.addActionListener(this);

        stepsPanel.add(helpButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(954, 81, -1, -1));

        dataPanel.add(stepsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 324, 1134, -1));

        step2LeftPanel.setLayout(new java.awt.BorderLayout());

        step2Panel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        fileNameField.setEditable(false);
        step2Panel.add(fileNameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 45, 216, -1));

        browseFileButton.setText("...");
        browseFileButton.addActionListener(this);

        step2Panel.add(browseFileButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 45, -1, -1));

        step2Label.setForeground(new java.awt.Color(0, 0, 255));
        step2Label.setText("PASO 2: Indique el archivo generado");
        step2Panel.add(step2Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 45, -1, -1));

        columnCountPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 2));

        readColumnsLabel.setText("(se leerán");
        columnCountPanel.add(readColumnsLabel);

        columnCountField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // The default of 12 matches the twelve import fields. Pressing Enter in the field fires an
        // action that runs loadTabFile, which checks the count and asks for a file again.
        columnCountField.setText("12");
        columnCountField.setPreferredSize(new java.awt.Dimension(30, 20));
        columnCountField.addActionListener(this);

        columnCountPanel.add(columnCountField);

        columnsLabel.setText("columnas)");
        columnCountPanel.add(columnsLabel);

        step2Panel.add(columnCountPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 45, 207, 27));

        step1Panel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 8, 1));

        step1Label.setForeground(new java.awt.Color(0, 0, 255));
        step1Label.setText("PASO 1: Genere archivo según explicación");
        step1Panel.add(step1Label);

        explanationButton.setText("explicación...");
        // actionPerformed routes by source, so this command string has no effect on which handler
        // runs.
        explanationButton.setActionCommand("Ver explicación");
        explanationButton.addActionListener(this);

        step1Panel.add(explanationButton);

        step2Panel.add(step1Panel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 423, 27));

        step2LeftPanel.add(step2Panel, java.awt.BorderLayout.WEST);

        dataPanel.add(step2LeftPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 796, -1));

        tabs.addTab("Datos", dataPanel);

        mainPanel.add(tabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 1143, 531));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 1143, 531));

        pack();
    }

    /**
     * Components created by initComponents; the event handlers compare event sources against these
     * references.
     */
    private javax.swing.JButton addCheckDigitButton;
    private javax.swing.JMenuItem addPrefixItem;
    private javax.swing.JTextField bookNameField;
    private javax.swing.JButton browseBookButton;
    private javax.swing.JButton browseFileButton;
    private javax.swing.JCheckBox cancelIfDuplicateCheck;
    private javax.swing.JButton clearColumnButton;
    private javax.swing.JTextField columnCountField;
    private javax.swing.JPanel columnCountPanel;
    private javax.swing.JLabel columnsLabel;
    private javax.swing.JScrollPane contentScroll;
    private javax.swing.JTable contentTable;
    private javax.swing.JLabel decimalsLabel;
    private javax.swing.JButton deleteRowsButton;
    private javax.swing.JPanel dataPanel;
    private javax.swing.JLabel duplicateNoteLabel;
    private javax.swing.JButton explanationButton;
    private javax.swing.JPanel fileContentPanel;
    private javax.swing.JTextField fileNameField;
    private javax.swing.JScrollPane headerScroll;
    private javax.swing.JTable headerTable;
    private javax.swing.JButton helpButton;
    private javax.swing.JCheckBox keepOnlyBookDocsCheck;
    private javax.swing.JButton listBadRutsButton;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JButton mergeColumnsButton;
    private javax.swing.JCheckBox moveToBookCheck;
    private javax.swing.JPopupMenu popupMenu;
    private javax.swing.JButton popupButton;
    private javax.swing.JLabel readColumnsLabel;
    private javax.swing.JPanel rowButtonsPanel;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton selectAllButton;
    private javax.swing.JButton selectInvalidButton;
    private javax.swing.JLabel selectRowsLabel;
    private javax.swing.JPanel selectRowsPanel;
    private javax.swing.JButton selectValidButton;
    private javax.swing.JMenuItem shortenSelectionItem;
    private javax.swing.JLabel step1Label;
    private javax.swing.JPanel step1Panel;
    private javax.swing.JLabel step2Label;
    private javax.swing.JPanel step2LeftPanel;
    private javax.swing.JPanel step2Panel;
    private javax.swing.JLabel step3Label;
    private javax.swing.JLabel step4Label;
    private javax.swing.JPanel stepsPanel;
    private javax.swing.JTabbedPane tabs;

    /** Process actions (button) from the user. */
    public void actionPerformed(ActionEvent ev) {
        // Dispatches by comparing the event source with each component by reference; at most one
        // handler runs, and an unmatched source is ignored.
        if (ev.getSource() == saveButton) {
            saveSelectedInvoices(ev);
        } else if (ev.getSource() == deleteRowsButton) {
            deleteSelectedRows(ev);
        } else if (ev.getSource() == clearColumnButton) {
            clearColumnContent(ev);
        } else if (ev.getSource() == mergeColumnsButton) {
            mergeColumns(ev);
        } else if (ev.getSource() == addCheckDigitButton) {
            addCheckDigit(ev);
        } else if (ev.getSource() == selectValidButton) {
            selectValidRows(ev);
        } else if (ev.getSource() == selectInvalidButton) {
            selectInvalidRows(ev);
        } else if (ev.getSource() == selectAllButton) {
            selectAllRows(ev);
        } else if (ev.getSource() == listBadRutsButton) {
            listBadRuts(ev);
        } else if (ev.getSource() == browseBookButton) {
            chooseBook(ev);
        } else if (ev.getSource() == helpButton) {
            showBookHelp(ev);
        } else if (ev.getSource() == browseFileButton) {
            browseFile(ev);
        } else if (ev.getSource() == explanationButton) {
            showExplanation(ev);
        } else if (ev.getSource() == shortenSelectionItem) {
            shortenSelection(ev);
        } else if (ev.getSource() == addPrefixItem) {
            addColumnPrefix(ev);
        } else if (ev.getSource() == columnCountField) {
            onColumnCountEntered(ev);
        }
    }

    /**
     * Only the book checkbox registered this dialog as an item listener.
     */
    public void itemStateChanged(ItemEvent itemEvent) {
        if (itemEvent.getSource() == moveToBookCheck) {
            onMoveToBookToggled(itemEvent);
        }
    }

    public void keyPressed(KeyEvent ev) {
    //empty
    }

    public void keyReleased(KeyEvent ev) {
        if (ev.getSource() == contentTable) {
            onTableKeyReleased(ev);
        }
    }

    public void keyTyped(KeyEvent ev) {
    //empty
    }

    public void mouseClicked(MouseEvent ev) {
        if (ev.getSource() == contentTable) {
            onTableClicked(ev);
        }
    }

    public void mouseEntered(MouseEvent ev) {
    //empty
    }

    public void mouseExited(MouseEvent ev) {
    //empty
    }

    /**
     * Which mouse event is the popup trigger differs by platform, press on some and release on
     * others, so press and release are both checked on the content table. The "..." button opens
     * the menu on any press.
     */
    public void mousePressed(MouseEvent ev) {
        if (ev.getSource() == contentTable) {
            showPopupOnPress(ev);
        } else if (ev.getSource() == popupButton) {
            showPopup(ev);
        }
    }

    public void mouseReleased(MouseEvent ev) {
        if (ev.getSource() == contentTable) {
            showPopupOnRelease(ev);
        }
    }

    /** Show the popup menu if the user clicked on a showable cell. */
    private void showPopupOnRelease(MouseEvent ev) {
        if (ev.isPopupTrigger()) {
            // The menu is only shown while contentTable has a selected column.
            if (contentTable.getSelectedColumn() == -1) {
                return;
            }

            popupMenu.show(ev.getComponent(), ev.getX(), ev.getY());
        }
    }

    /** Show the popup menu if the user clicked on a showable cell. */
    private void showPopupOnPress(MouseEvent ev) {
        if (ev.isPopupTrigger()) {
            if (contentTable.getSelectedColumn() == -1) {
                return;
            }

            popupMenu.show(ev.getComponent(), ev.getX(), ev.getY());
        }
    }

    /** Show an explanation for spreadsheet import option. */
    private void showExplanation(ActionEvent ev) {
        // Describes the input loadTabFile expects: a spreadsheet saved as tab-separated text with
        // no quotes around text.
        UtilI.showMessage(this,
                "Con Microsoft Excel, OpenOffice Calc, u otro programa de planillas de cálculo,\n" +
                "debe GUARDAR la planilla que tiene información de las facturas a registrar\n" +
                "como un Archivo de TEXTO separado por TABULACIONES, SIN usar comillas para delimitar el texto.");
    }

    /** On table cell clicked. */
    private void onTableClicked(MouseEvent ev) {
    }

    /** On table cell modified by keyboard. */
    private void onTableKeyReleased(KeyEvent ev) {
    }

    /** Turn a description of date into a standard date.
     * Separators become '-', a two-digit year gets a '20' prefix and
     * Spanish month abbreviations become their number.
     */
    private String normalizeDate(String date) {
        // Returns the cleaned text and leaves parse errors to the caller, which passes it to Fecha
        // and UtilFechas.esFecha. Example: "5/3/24" becomes "5-3-24"; its third-from-last
        // character is '-', so "20" goes before the last two digits, giving "5-3-2024".
        // "05-03-2024" is left alone because its third-from-last character is a digit. Blank input
        // comes back empty, which callers report as a missing date. The month replacements match
        // only lowercase abbreviations with a '-' on both sides.
        String fecha = date.replace("/", "-").replace(".", "-").trim();

        //two-digit year, prefix it with 20
        if (fecha.length() >= 3 &&
                fecha.charAt(fecha.length() - 3) == '-') {
            fecha = fecha.substring(0, fecha.length() - 2) + "20" +
                    fecha.substring(fecha.length() - 2);
        }

        fecha = fecha.replace("-ene-", "01");
        fecha = fecha.replace("-feb-", "02");
        fecha = fecha.replace("-mar-", "03");
        fecha = fecha.replace("-abr-", "04");
        fecha = fecha.replace("-may-", "05");
        fecha = fecha.replace("-jun-", "06");
        fecha = fecha.replace("-jul-", "07");
        fecha = fecha.replace("-ago-", "08");
        fecha = fecha.replace("-sep-", "09");
        fecha = fecha.replace("-oct-", "10");
        fecha = fecha.replace("-nov-", "11");
        fecha = fecha.replace("-dic-", "12");

        return fecha;
    }

    /** Save all selected invoices. */
    private void saveSelectedInvoices(ActionEvent ev) {
        // One of three confirmations, picked by the two checkboxes: no book chosen, a book with
        // the keep-only option, or a book without it. Each message describes what the import will
        // do to the books. Declining any of them exits before a single row is read.
        if (!moveToBookCheck.isSelected()) {
            if (!UtilI.confirm(this,
                    "No ha marcado libro de compra, está seguro?\n\n" +
                    "En este caso cada factura se asignará al primer libro que haya disponible desde la fecha de emisión de cada documento.")) {
                return;
            }
        } else if (keepOnlyBookDocsCheck.isSelected()) {
            if (!UtilI.confirm(this,
                    "El libro de compras seleccionado no quedará con más facturas, notas crédito y débito que las indicadas aquí.\n" +
                    "Continuar?")) {
                return;
            }
        } else {
            if (!UtilI.confirm(this,
                    "Se agregarán estos documentos al libro seleccionado, y los documentos que ya estén presentes en el libro no se moverán.\n" +
                    "Continuar?")) {
                return;
            }
        }

        // Recomputed here because titles may have been dragged since the last call.
        updateColumnIndexes();

        //checar que todas las facturas seleccionadas estén bien:
        //rut válido, nombre no vacío, fecha, tipo y número de documento válidos

        int[] ris = UtilI.getSelectedRows(contentTable);

        //protección por muchas filas a la vez
        if (ris.length > maxRows) {
            // Example: 6001 selected rows are refused outright; shortenSelection can trim the
            // selection down to the limit.
            UtilI.showError(this,
                    "Son demasiadas filas. Máximo " + maxRows + " cada vez.\n" +
                    "Debe acortar la selección.");

            return;
        }

        // Records are only collected here. importPurchases is not called until every selected row
        // has passed, so a failure on any row stops the save before anything is sent.
        Vector documentRecords = new Vector();

        //temp
        int rowIndex;
        facturacion.ent.InvoiceRecord documentRecord;
        String s;

        //por cada invoice seleccionada
        for (int i = 0; i < ris.length; i++) {
            //index de la fila
            rowIndex = ris[i];

            // The selected table row index is also used as the data row index, so table and data
            // must keep the same row order. Messages show it plus one, as a 1-based row number.
            documentRecord = new facturacion.ent.InvoiceRecord();

            //rut prov
            documentRecord.rut = "" + data.get(rowIndex, rutColumn);
            //nombre prov
            documentRecord.supplierName = "" + data.get(rowIndex, supplierColumn);

            //normalizamos rut
            documentRecord.rut = Util.cleanRut(documentRecord.rut);

            //revisemos rut de receptor
            if (documentRecord.rut.length() == 0) {
                // The check runs after Util.cleanRut, so a value that cleans down to nothing
                // counts as missing.
                UtilI.showError(this, "Falta RUT en fila N\u00b0 " + (rowIndex + 1));

                return;
            }

            //revisemos si hay rut válido
            if (!reutil.Validador.esRut(documentRecord.rut)) {
                UtilI.showError(this,
                        "RUT inválido: " + documentRecord.rut + " en fila N\u00b0 " + (rowIndex + 1));

                return;
            }

            // The supplier name is only checked once the RUT has passed.
            if (documentRecord.supplierName.length() == 0) {
                UtilI.showError(this, "Falta NOMBRE de PROVEEDOR en fila N\u00b0 " + (rowIndex + 1));

                return;
            }

            //ahora fecha fact
            s = normalizeDate("" + data.get(rowIndex, dateColumn));

            if (s.length() == 0) {
                UtilI.showError(this, "Falta FECHA de factura en fila N\u00b0 " + (rowIndex + 1));

                return;
            }

            //validamos formato mientras convertimos
            try {
                // A Fecha constructor that throws is reported as a bad format. Text that Fecha
                // accepts still has to pass UtilFechas.esFecha below.
                documentRecord.date = new Fecha(s);
            } catch (Exception e) {
                UtilI.showError(this,
                        "Hay FECHA con formato inválido en fila N\u00b0 " + (rowIndex + 1) + "\n" +
                        "Formato debe ser DD/MM/AAAA o DD-MM-AAAA");

                return;
            }

            if (!reutil.UtilFechas.esFecha(s)) {
                UtilI.showError(this,
                        "Hay FECHA inválida en fila N\u00b0 " + (rowIndex + 1) + "\n" +
                        "(" + s + ")");

                return;
            }

            //finalmente doc type
            s = "" + data.get(rowIndex, docTypeColumn);
            // The type text gets the same treatment the aliases are matched against: '.' and '/'
            // become '-', it is uppercased, passed through Util.formatear, and one trailing '-' is
            // dropped. For example, "nc." can end up as "NC".
            s = s.replace(".", "-").replace("/", "-");

            s = Util.formatear(s.toUpperCase());

            if (s.endsWith("-")) {
                s = s.substring(0, s.length() - 1);
            }

            if (s.length() == 0) {
                UtilI.showError(this,
                        "No se ha indicado el TIPO de documento en fila N\u00b0 " + (rowIndex + 1));

                return;
            }

            // A result of -1 means no alias in docTypes matched the normalized text.
            documentRecord.docType = reutil.DocumentType.find(s, docTypes);

            if (documentRecord.docType == -1) {
                int j;
                reutil.DocumentType docType;

                // Builds a help text that names every known type and lists its aliases separated
                // by commas. It is shown in a modal text dialog, and the save stops.
                String err =
                        "No se reconoce tipo de documento en fila N\u00b0 " + (rowIndex + 1) + "\n" +
                        "Se encontró: " + s + "\n" +
                        "Tipos reconocidos son:\n";

                for (j = 0; j < docTypes.size(); j++) {
                    docType = (reutil.DocumentType) docTypes.get(j);

                    err += facturacion.ent.DocumentTypes.getName(docType.type) + " :  (" +
                            Util.getSConComas(java.util.Arrays.asList(docType.aliases)) + ")\n";
                }

                // The closing note matches the normalization above: '-', '.' and '/' are treated
                // alike, and a trailing one is ignored.
                err += "\n(en vez de un guión puede haber un punto o un slash(/) eso no importa,\n" +
                        "tampoco importa si hay un punto extra al final)";

                UtilI.showTextDialog(this, true, err);

                return;
            }

            //al menos ahora si es solo el número
            s = ("" + data.get(rowIndex, numberColumn)).trim();
            // Dots count as thousands separators here, so "1.234" becomes 1234.
            s = s.replace(".", "");

            //en DIN se quita el sufijo "-x" del número
            if (documentRecord.docType == facturacion.ent.DocumentTypes.IMPORT_DECLARATION) {
                // For import declarations only, a trailing '-' plus one character is removed:
                // "12345-6" has '-' second from the end and becomes "12345". The length check of 3
                // keeps at least one character in front.
                if (s.length() >= 3 && s.charAt(s.length() - 2) == '-') { //xxx-s
                    s = s.substring(0, s.length() - 2).trim();
                }
            }

            // The document number is checked with esLong and a bound of 1, where the amounts below
            // use 0. On failure the message shows the cell as written, not the cleaned text.
            if (!reutil.Validador.esLong(s, 1L)) {
                UtilI.showError(this,
                        "No hay NÚMERO válido en fila N\u00b0 " +
                        (rowIndex + 1) + "\n(se encontró " +
                        data.get(rowIndex, numberColumn) + ")");

                return;
            }

            documentRecord.number = Long.parseLong(s);

            //montos - de acuerdo si esta presente
            if (data.tieneAlgo(rowIndex, exemptColumn)) {
                //primero quitamos puntos
                s = ("" + data.get(rowIndex, exemptColumn)).replace(".", "").
                        replace("$", "");
                //si es nota crédito puede dejar signo "-" por delante
                if (facturacion.ent.DocumentTypes.isCreditNote(documentRecord.docType) &&
                        s.startsWith("-")) {
                    // Each amount is optional: when tieneAlgo finds nothing, the field keeps
                    // whatever InvoiceRecord starts with. Dots and '$' are stripped, so
                    // "$1.190.000" becomes "1190000". A leading '-' is dropped for credit notes
                    // only, so "-1.500" on a credit note is stored as 1500, while on an invoice
                    // the '-' stays and goes to esLong.
                    s = s.substring(1);
                }

                // Trimming comes after the sign is removed, so "- 1500" on a credit note also
                // becomes 1500.
                s = s.trim();

                if (!reutil.Validador.esLong(s, 0L)) {
                    UtilI.showError(this,
                            "Valor exento no válido en fila N\u00b0 " + (rowIndex + 1) + "\n" +
                            "Dice: " + s);

                    return;
                }

                documentRecord.exempt = Long.parseLong(s);
            }

            // Net, IVA, both additional taxes and the total follow the same cleaning, sign rule
            // and esLong check as the exempt amount; only the field and the message text change.
            if (data.tieneAlgo(rowIndex, netColumn)) {
                s = ("" + data.get(rowIndex, netColumn)).replace(".", "").
                        replace("$", "");
                if (facturacion.ent.DocumentTypes.isCreditNote(documentRecord.docType) &&
                        s.startsWith("-")) {
                    s = s.substring(1);
                }

                s = s.trim();

                if (!reutil.Validador.esLong(s, 0L)) {
                    UtilI.showError(this,
                            "Valor neto no válido en fila N\u00b0 " + (rowIndex + 1) + "\n" +
                            "Dice: " + s);

                    return;
                }

                documentRecord.net = Long.parseLong(s);
            }

            if (data.tieneAlgo(rowIndex, taxColumn)) {
                s = ("" + data.get(rowIndex, taxColumn)).replace(".", "").
                        replace("$", "");
                if (facturacion.ent.DocumentTypes.isCreditNote(documentRecord.docType) &&
                        s.startsWith("-")) {
                    s = s.substring(1);
                }

                s = s.trim();

                if (!reutil.Validador.esLong(s, 0L)) {
                    UtilI.showError(this,
                            "Valor IVA no válido en fila N\u00b0 " + (rowIndex + 1) + "\n" +
                            "Dice: " + s);

                    return;
                }

                documentRecord.tax = Long.parseLong(s);
            }

            //imp adic con crédito y su código
            if (data.tieneAlgoNoCero(rowIndex, extraTaxColumn)) {
                // This block is guarded by tieneAlgoNoCero, while the other amounts use tieneAlgo,
                // and the tax code below is handled only inside it.
                s = ("" + data.get(rowIndex, extraTaxColumn)).replace(".", "").
                        replace("$", "");
                if (facturacion.ent.DocumentTypes.isCreditNote(documentRecord.docType) &&
                        s.startsWith("-")) {
                    s = s.substring(1);
                }

                s = s.trim();

                if (!reutil.Validador.esLong(s, 0L)) {
                    UtilI.showError(this,
                            "Valor Imp.Adic.CC no válido en fila N\u00b0 " +
                            (rowIndex + 1) + "\n" + "Dice: " + s);

                    return;
                }

                documentRecord.extraTax = Long.parseLong(s);

                // An empty code leaves extraTaxCode unset. A non-empty one must pass esInt with
                // the range 1 to 9999, or the save stops.
                s = "" + data.get(rowIndex, extraTaxCodeColumn);

                if (s.length() > 0) {
                    if (!reutil.Validador.esInt(s, 1, 9999)) {
                        UtilI.showError(this,
                                "Código Imp.Adic.CC no válido en fila N\u00b0 " +
                                (rowIndex + 1) + "\n" + "Dice: " + s);

                        return;
                    }

                    documentRecord.extraTaxCode = Integer.parseInt(s);
                }
            }

            //al final el imp adic sin crédito
            if (data.tieneAlgo(rowIndex, extraTaxScColumn)) {
                s = ("" + data.get(rowIndex, extraTaxScColumn)).replace(".", "").
                        replace("$", "");
                if (facturacion.ent.DocumentTypes.isCreditNote(documentRecord.docType) &&
                        s.startsWith("-")) {
                    s = s.substring(1);
                }

                s = s.trim();

                if (!reutil.Validador.esLong(s, 0L)) {
                    UtilI.showError(this,
                            "Valor Imp.Adic.SC no válido en fila N\u00b0 " +
                            (rowIndex + 1) + "\n" + "Dice: " + s);

                    return;
                }

                documentRecord.extraTaxSc = Long.parseLong(s);
            }

            if (data.tieneAlgo(rowIndex, totalColumn)) {
                s = ("" + data.get(rowIndex, totalColumn)).replace(".", "").
                        replace("$", "");
                if (facturacion.ent.DocumentTypes.isCreditNote(documentRecord.docType) &&
                        s.startsWith("-")) {
                    s = s.substring(1);
                }

                s = s.trim();

                if (!reutil.Validador.esLong(s, 0L)) {
                    UtilI.showError(this,
                            "Valor total no válido en fila N\u00b0 " + (rowIndex + 1) + "\n" +
                            "Dice: " + s);

                    return;
                }

                documentRecord.total = Long.parseLong(s);
            }

            // Exempt document types may carry exempt amounts and additional taxes, but a positive
            // net or IVA stops the save.
            if (facturacion.ent.DocumentTypes.isExempt(documentRecord.docType) &&
                    (documentRecord.net > 0 || documentRecord.tax > 0)) {
                UtilI.showError(this,
                        "Documento de tipo exento no debería admitir neto ni iva, como en fila " +
                        (rowIndex + 1) + "\n\n" +
                        "(" +
                        facturacion.ent.DocumentTypes.getName(documentRecord.docType) +
                        " N\u00b0" + documentRecord.number + ")");

                return;
            }

            //cuadratura
            if ((documentRecord.exempt + documentRecord.net + documentRecord.tax +
                    documentRecord.extraTax + documentRecord.extraTaxSc >=
                    documentRecord.total + 8L ||
                    documentRecord.exempt + documentRecord.net + documentRecord.tax +
                    documentRecord.extraTax + documentRecord.extraTaxSc <=
                    documentRecord.total - 8L) &&
                    !UtilI.confirm(this, "Los valores de exento($" + documentRecord.exempt + "), neto($" + documentRecord.net + "), IVA($" +
                    documentRecord.tax + "),\n" + "imp.adic($" +
                    (documentRecord.extraTax + documentRecord.extraTaxSc) + ") y total($" + documentRecord.total + ")\n" +
                    "NO CUADRAN en la fila N\u00b0 " + (rowIndex + 1) + ".\n\n" +
                    "Desea continuar?")) {
                // Balance check: the sum of exempt, net, IVA and both additional taxes may differ
                // from the total by up to 7 either way without a question. Example: 0 + 1000 + 190
                // = 1190 against a total of 1195 passes, since 1190 is neither at least 1203 nor
                // at most 1187. Against a total of 1200 it is at most 1192, so the user is asked,
                // and declining stops the whole save.
                return;
            }

            // Only rows that passed every check, or whose imbalance the user accepted, reach this
            // list.
            documentRecords.add(documentRecord);
        }

        //preguntemos si pone OK:
        if (!UtilI.confirm(this,
                "Por favor, REVISE BIEN que haya ordenado bien la información.\n" +
                "Si se equivoca, no puede eliminar facturas masivamente.\n" +
                "Una alternativa es, antes de importar, sacar respaldo de datos del programa.\n" +
                "Desea continuar?")) {
            // Last confirmation before anything is sent; its message warns that imported documents
            // cannot be removed in bulk.
            return;
        }

        // -1 is passed when no book is chosen. moveToBookCheck is only set by chooseBook after
        // selectedBook is assigned, and onMoveToBookToggled unchecks it while selectedBook is
        // null, so selectedBook.id is read only when a book exists.
        int bookId = -1;

        if (moveToBookCheck.isSelected()) {
            bookId = selectedBook.id;
        }

        try {
            // All validated records go in one call, together with the session, the book id and
            // both checkbox flags. An exception is shown, and the table and its selection stay as
            // they were.
            facturacion.app.AppContext.DataAccess.importPurchases(facturacion.app.AppContext.Session, documentRecords, bookId,
                    cancelIfDuplicateCheck.isSelected(), keepOnlyBookDocsCheck.isSelected());
        } catch (Exception e) {
            UtilI.showError(this, e);

            return;
        }

        UtilI.showMessage(this, "Listo. Importación realizada según las filas seleccionadas.");

        updateButtonStates();

        // The refresh above would enable save again while rows are still selected, so it is turned
        // off afterwards and an immediate second click cannot resend the same selection.
        saveButton.setEnabled(false);
    }

    /** Return whether a row is valid candidate for importing. */
    private boolean isRowValid(int rowIndex) {
        //las mismas revisiones anteriores
        facturacion.ent.InvoiceRecord documentRecord = new facturacion.ent.InvoiceRecord();

        // Silent form of the per-row checks in saveSelectedInvoices, used by selectValidRows and
        // selectInvalidRows: it returns false at the first failed check instead of showing a
        // message. It checks neither exempt types against net and IVA nor the balance against the
        // total, so a row it accepts can still be stopped or questioned on save. The column fields
        // must already be refreshed by updateColumnIndexes, and the record built here is
        // discarded.
        String s;

        //rut prov
        documentRecord.rut = "" + data.get(rowIndex, rutColumn);
        //nombre prov
        documentRecord.supplierName = "" + data.get(rowIndex, supplierColumn);

        //normalizamos rut
        documentRecord.rut = Util.cleanRut(documentRecord.rut);

        //revisemos rut de receptor
        if (documentRecord.rut.length() == 0) {
            return false;
        }

        //revisemos si hay rut válido
        if (!reutil.Validador.esRut(documentRecord.rut)) {
            return false;
        }

        if (documentRecord.supplierName.length() == 0) {
            return false;
        }

        //ahora fecha fact
        s = normalizeDate("" + data.get(rowIndex, dateColumn));

        if (s.length() == 0) {
            return false;
        }

        //validamos formato mientras convertimos
        try {
            documentRecord.date = new Fecha(s);
        } catch (Exception e) {
            return false;
        }

        if (!reutil.UtilFechas.esFecha(s)) {
            return false;
        }

        //finalmente doc type
        s = "" + data.get(rowIndex, docTypeColumn);
        s = s.replace(".", "-").replace("/", "-");

        s = Util.formatear(s.toUpperCase());

        if (s.endsWith("-")) {
            s = s.substring(0, s.length() - 1);
        }

        if (s.length() == 0) {
            return false;
        }

        //This might be due to a dot extra at the end, so remove the dot, it might still
        //be a valid type
        if (s.endsWith(".")) {
            s = s.substring(0, s.length() - 1);
        }

        s = s.replace("/", "-").replace(".", "-");

        documentRecord.docType = reutil.DocumentType.find(s, docTypes);

        if (documentRecord.docType == -1) {
            return false;
        }

        //al menos ahora si es solo el número
        s = ("" + data.get(rowIndex, numberColumn)).trim();
        s = s.replace(".", "");

        //fix din-nd
        if (documentRecord.docType == facturacion.ent.DocumentTypes.IMPORT_DECLARATION) {
            if (s.length() >= 3 && s.charAt(s.length() - 2) == '-') { //xxx-s
                s = s.substring(0, s.length() - 2).trim();
            }
        }

        if (!reutil.Validador.esLong(s, 1L)) {
            return false;
        }

        documentRecord.number = Long.parseLong(s);

        //montos - de acuerdo si esta presente
        if (data.tieneAlgo(rowIndex, exemptColumn)) {
            //primero quitamos puntos
            s = ("" + data.get(rowIndex, exemptColumn)).replace(".", "").
                    replace("$", "");
            //si es nota crédito puede dejar signo "-" por delante
            if (facturacion.ent.DocumentTypes.isCreditNote(documentRecord.docType) &&
                    s.startsWith("-")) {
                s = s.substring(1);
            }

            if (!reutil.Validador.esLong(s, 0L)) {
                return false;
            }

            documentRecord.exempt = Long.parseLong(s);
        }

        if (data.tieneAlgo(rowIndex, netColumn)) {
            s = ("" + data.get(rowIndex, netColumn)).replace(".", "").
                    replace("$", "");
            if (facturacion.ent.DocumentTypes.isCreditNote(documentRecord.docType) &&
                    s.startsWith("-")) {
                s = s.substring(1);
            }

            s = s.trim();

            if (!reutil.Validador.esLong(s, 0L)) {
                return false;
            }

            documentRecord.net = Long.parseLong(s);
        }

        if (data.tieneAlgo(rowIndex, taxColumn)) {
            s = ("" + data.get(rowIndex, taxColumn)).replace(".", "").
                    replace("$", "");
            if (facturacion.ent.DocumentTypes.isCreditNote(documentRecord.docType) &&
                    s.startsWith("-")) {
                s = s.substring(1);
            }

            s = s.trim();

            if (!reutil.Validador.esLong(s, 0L)) {
                return false;
            }

            documentRecord.tax = Long.parseLong(s);
        }

        //imp adic con crédito y su código
        if (data.tieneAlgoNoCero(rowIndex, extraTaxColumn)) {
            s = ("" + data.get(rowIndex, extraTaxColumn)).replace(".", "").
                    replace("$", "");
            if (facturacion.ent.DocumentTypes.isCreditNote(documentRecord.docType) &&
                    s.startsWith("-")) {
                s = s.substring(1);
            }

            s = s.trim();

            if (!reutil.Validador.esLong(s, 0L)) {
                return false;
            }

            documentRecord.extraTax = Long.parseLong(s);

            s = "" + data.get(rowIndex, extraTaxCodeColumn);

            if (s.length() > 0) {
                if (!reutil.Validador.esInt(s, 1, 9999)) {
                    return false;
                }

                documentRecord.extraTaxCode = Integer.parseInt(s);
            }
        }

        //al final el imp adic sin crédito
        if (data.tieneAlgo(rowIndex, extraTaxScColumn)) {
            s = ("" + data.get(rowIndex, extraTaxScColumn)).replace(".", "").
                    replace("$", "");
            if (facturacion.ent.DocumentTypes.isCreditNote(documentRecord.docType) &&
                    s.startsWith("-")) {
                s = s.substring(1);
            }

            s = s.trim();

            if (!reutil.Validador.esLong(s, 0L)) {
                return false;
            }

            documentRecord.extraTaxSc = Long.parseLong(s);
        }

        //total
        if (data.tieneAlgo(rowIndex, totalColumn)) {
            s = ("" + data.get(rowIndex, totalColumn)).replace(".", "").
                    replace("$", "");
            if (facturacion.ent.DocumentTypes.isCreditNote(documentRecord.docType) &&
                    s.startsWith("-")) {
                s = s.substring(1);
            }

            s = s.trim();

            if (!reutil.Validador.esLong(s, 0L)) {
                return false;
            }

            documentRecord.total = Long.parseLong(s);
        }

        //previous validations ok
        return true;
    }

    /** On change of number of columns in the import file. */
    private void onColumnCountEntered(ActionEvent ev) {
        // Pressing Enter in the column count field goes through the same path as the browse
        // button, so a file is chosen again with the new count.
        loadTabFile();
    }

    /** Load tab file into tables. */
    private void loadTabFile() {
        //verifiquemos todo antes
        if (!reutil.Validador.esInt(columnCountField.getText(), 6, 18)) {
            // The count must be a whole number from 6 to 18; otherwise nothing is read and the
            // earlier data stays.
            UtilI.showError(this,
                    "Indique correcta cantidad de columnas, de 6 a 18");

            return;
        }

        int columnCount = Integer.parseInt(columnCountField.getText());

        // A null result means the chooser was cancelled, and the earlier data stays loaded.
        File ff = UtilI.chooseFile(this, "Abrir archivo de texto con tabulaciones");

        if (ff == null) {
            return;
        }

        // data is only replaced when leer returns. If it throws, the error is shown and the
        // previously loaded data and tables remain.
        LectorArchTab reader = new LectorArchTab(ff, columnCount);

        //obtenemos informacion
        try {
            data = reader.leer();
        } catch (Exception e) {
            UtilI.showError(this, e);

            return;
        }

        // An empty file resets data to null and clears the table, which disables the row buttons.
        if (data.size() == 0) {
            data = null;
            contentTable.setModel(new javax.swing.table.DefaultTableModel());
            updateButtonStates();
            UtilI.showError(this, "El archivo no tiene nada");

            return;
        }

        data.formatear();

        // Fewer than 12 columns are padded with empty ones up to 12. Example: a count of 7 adds 5
        // empty columns.
        if (columnCount < 12) {
            data.agregarCols(12 - columnCount, ""); //if less than 12, be consistent
            columnCount = 12;
        }

        // From here on columnCount is at least 12, which setupHeaderTable and updateColumnIndexes
        // rely on.
        data.inicializarColumnas(columnCount);

        // Column titles come from ponerTitulosLetras; the editing tools turn the letters the user
        // types into columns with data.getNCol.
        data.ponerTitulosLetras();

        fileNameField.setText(ff.getName());

        int i;

        int[] widths = new int[columnCount];

        for (i = 0; i < columnCount; i++) {
            // Example: with 12 columns each starts at 100 / 12 = 8.
            widths[i] = 100 / columnCount;
        }

        // The content table is filled before setupHeaderTable, whose width copy reads the content
        // columns.
        UtilI.fillTable(contentTable, widths, data);

        //setup header
        setupHeaderTable(columnCount);

        // data is now non-null, so the select buttons become enabled.
        updateButtonStates();
    }

    /** Let the user browse a file. */
    private void browseFile(ActionEvent ev) {
        // Uses the same load path as Enter in the column count field, which checks the count
        // first.
        loadTabFile();
    }

    /** Delete all selected rows. */
    private void deleteSelectedRows(ActionEvent ev) {
        //obtenemos las filas selecionadas
        int[] ris = UtilI.getSelectedRows(contentTable);

        // The array is walked from its end. With indexes in ascending order, for example 2 and 5,
        // row 5 goes first; removing 2 first would shift the old row 5 to 4 and remove the wrong
        // one.
        for (int i = ris.length - 1; i >= 0; i--) {
            data.eliminarFila(ris[i]); //en orden inverso de index
        }

        //por si acaso remake tables

        //save order
        int mc = data.getNCols();
        // mis records, for each screen position, the data column shown there before the table is
        // rebuilt, so the user's drags can be restored.
        int[] mis = new int[mc];

        for (int i = 0; i < mc; i++) {
            // Read before fillTable, because the rebuild changes which data column each screen
            // position shows.
            mis[i] = contentTable.convertColumnIndexToModel(i);
        }

        //refill table
        int[] widths = new int[mc];

        for (int i = 0; i < mc; i++) {
            widths[i] = 100 / mc;
        }

        // After the refill the loop puts each data column back at its recorded position. Example:
        // if data column 3 was at position 0, it is found at its new position m and moved to 0.
        // Positions are settled from left to right, and moveColumn(m, i) with m at or after i
        // never disturbs positions already set.
        UtilI.fillTable(contentTable, widths, data);

        //move columns to remember user move
        for (int i = 0; i < mc; i++) {
            int m = contentTable.convertColumnIndexToView(mis[i]);

            if (m != i) {
                //move columns to its original order
                contentTable.moveColumn(m, i);
            }
        }

        // Content widths were reset to 100 / column count, so the titles are resized to match.
        contentTable.doLayout();

        //arreglemos header
        copyColumnWidthsToHeader();
    }

    /** Clear content of selected column. */
    private void clearColumnContent(ActionEvent ev) {
        //obtengamos letra de columna
        String sss = UtilI.askText(this,
                "Letra de Columna a borrar contenido?\n\n(pueden ser varias separadas por coma)");

        // Cancelling the prompt clears nothing.
        if (sss == null) {
            return;
        }

        // The answer may list several letters separated by commas, such as "A, C". Every letter is
        // resolved before anything is cleared, so one unknown letter clears nothing at all.
        Vector ss = Util.getPartesString(sss, ",");

        int[] mcs = new int[ss.size()];

        for (int i = 0; i < ss.size(); i++) {
            sss = ((String) ss.get(i)).trim();

            mcs[i] = data.getNCol(sss);

            if (mcs[i] == -1) {
                UtilI.showError(this, "NO HAY columna con letra '" + sss + "'");

                return;
            }
        }

        int mc;

        for (int i = 0; i < mcs.length; i++) {
            mc = mcs[i];

            // setValueAt needs the screen index and data.set needs the model index, because
            // columns may have been dragged.
            int vc = contentTable.convertColumnIndexToView(mc);

            //borremos contenido en view y en data
            int[] ris = UtilI.getSelectedRows(contentTable);

            for (int ri = 0; ri < ris.length; ri++) {
                // Cleared in both places so the table and data stay in step for later saves and
                // checks.
                contentTable.setValueAt("", ris[ri], vc);
                data.set(ris[ri], mc, "");
            }
        }
    }

    /** Select rows that can be imported. */
    private void selectValidRows(ActionEvent ev) {
        // Indexes are refreshed first because isRowValid reads fields through them. The selection
        // across all rows is cleared, then each row that passes is added.
        updateColumnIndexes();

        contentTable.removeRowSelectionInterval(0, data.size() - 1);

        for (int i = 0; i < data.size(); i++) {
            if (!isRowValid(i)) {
                continue;
            }

            //ok, guardamos esto una invoice importable
            contentTable.addRowSelectionInterval(i, i);
        }
    }

    /** Select rows which cannot be imported. */
    private void selectInvalidRows(ActionEvent ev) {
        // Same pass as selectValidRows with the test reversed, so it selects exactly the rows
        // isRowValid rejects.
        updateColumnIndexes();

        contentTable.removeRowSelectionInterval(0, data.size() - 1);

        for (int i = 0; i < data.size(); i++) {
            if (isRowValid(i)) {
                continue;
            }

            //ok, this is an invalid row
            contentTable.addRowSelectionInterval(i, i);
        }
    }

    /** Select all rows in the table. */
    private void selectAllRows(ActionEvent ev) {
        // Extends the selection to every data row from 0 to size - 1.
        contentTable.addRowSelectionInterval(0, data.size() - 1);
    }

    /** Add check digit to all selected rows. */
    private void addCheckDigit(ActionEvent ev) {
        // Appends "-" and the digit from Util.calcDV to each non-empty cell of the chosen column
        // in the selected rows; for example, "12345678" becomes "12345678-" followed by that
        // digit. Empty cells are skipped.
        int[] ris = UtilI.getSelectedRows(contentTable);

        //obtengamos letra de columna
        String sss = UtilI.askText(this,
                "Letra de Columna que contiene RUT sin dígito verificador?");

        if (sss == null) {
            return;
        }

        int mc = data.getNCol(sss);

        if (mc == -1) {
            UtilI.showError(this, "NO HAY columna con letra " + sss);

            return;
        }

        // data uses the model index mc, while the table needs the column's current screen index.
        int vc = contentTable.convertColumnIndexToView(mc);

        //temp
        int ri;
        String s;

        for (int i = 0; i < ris.length; i++) {
            ri = ris[i];

            s = "" + data.get(ri, mc);

            if (s.length() == 0) {
                continue; //empty
            }

            s = s + "-" + Util.calcDV(s);

            //set it
            contentTable.setValueAt(s, ri, vc);
            data.set(ri, mc, s);
        }
    }

    /** Merge two columns. */
    private void mergeColumns(ActionEvent ev) {
        //tomemos columna de destino
        String ss = UtilI.askText(this,
                "Letra de la Columna a la cual se le agregará el contenido de otra?");

        // Both letters are asked first; cancelling either prompt, or an unknown letter, leaves
        // every cell unchanged.
        if (ss == null) {
            return;
        }

        int mcDestino = data.getNCol(ss);

        if (mcDestino == -1) {
            UtilI.showError(this, "NO HAY columna con letra " + ss);

            return;
        }

        //tomemos columna origen
        ss = UtilI.askText(this,
                "Letra de la Columna cuyo contenido se anexará a la otra?");

        if (ss == null) {
            return;
        }

        int mcOrigen = data.getNCol(ss);

        if (mcOrigen == -1) {
            UtilI.showError(this, "NO HAY columna con letra " + ss);

            return;
        }

        // A column cannot be merged into itself; that is refused before any cell changes.
        if (mcDestino == mcOrigen) {
            UtilI.showError(this, "Ha indicado LA MISMA COLUMNA");

            return;
        }

        int vcDestino = contentTable.convertColumnIndexToView(mcDestino);
        int vcOrigen = contentTable.convertColumnIndexToView(mcOrigen);

        //temp
        String sOrigen, sDestino;

        //ahora recorremos para hacer el merge en cada celda
        int[] ris = UtilI.getSelectedRows(contentTable);

        //temp
        int ri;

        for (int i = 0; i < ris.length; i++) {
            ri = ris[i];

            sDestino = "" + data.get(ri, mcDestino);
            sOrigen = "" + data.get(ri, mcOrigen);

            String s = null;

            // Cases for each selected row: both cells empty, the row is skipped; only the source
            // filled, the source value moves over; both filled, they are joined with a space, so
            // "JUAN" and "PEREZ" give "JUAN PEREZ". In every case that is not skipped the source
            // cell is emptied.
            if (sDestino.length() == 0) {
                if (sOrigen.length() == 0) {
                    continue; //dos vacíos
                }

                s = sOrigen;
            } else { //hay destino
                if (sOrigen.length() != 0) {
                    s = sDestino + " " + sOrigen;
                } else {
                    s = sDestino;
                }
            }

            //lo agregamos al destino
            contentTable.setValueAt(s, ri, vcDestino);
            contentTable.setValueAt("", ri, vcOrigen);

            data.set(ri, mcDestino, s);
            data.set(ri, mcOrigen, "");
        }

        for (int i = 0; i < data.size(); i++) {
        }
    }

    /**
     * Called by the constructor after the document types are registered and before the first
     * updateButtonStates.
     */
    private void afterInit() {
        //empty
    }

    /** Shows the pop-up menu when the user clicks the pop-up button. */
    private void showPopup(MouseEvent ev) {
        // Shows the menu at the press point on the "..." button, with no popup-trigger or
        // selection check.
        popupMenu.show(ev.getComponent(), ev.getX(), ev.getY());
    }

    /** Let the user set a maximum of selected rows. */
    private void shortenSelection(ActionEvent ev) {
        // askInt offers maxRows as the default, with 1 as its other argument, and a result of 0 or
        // less stops with no change. The selection is cut to the first maxs entries returned by
        // getSelectedRows: with 10 rows selected and 4 entered, entries 4 to 9 are deselected. A
        // value above maxRows is accepted here; the limit is enforced when saving.
        int maxs = UtilI.askInt(this,
                "Se acortará la cantidad de filas seleccionadas.\n\n" +
                "Cual será el tope máximo de filas seleccionadas? (puede ser hasta " +
                maxRows + ")",
                Integer.valueOf(maxRows), 1);

        if (maxs <= 0) {
            return;
        }

        int[] ris = UtilI.getSelectedRows(contentTable);

        for (int i = maxs; i < ris.length; i++) {
            contentTable.removeRowSelectionInterval(ris[i], ris[i]);
        }

        UtilI.showMessage(this, "Listo. Se han seleccionado sólo hasta " + maxs + " filas.");
    }

    /** Allow to add a prefix to a column. */
    private void addColumnPrefix(ActionEvent ev) {
        // Puts the prefix and a space in front of each non-empty cell of the chosen column in the
        // selected rows, so prefix "A" on "123" gives "A 123". Cancelling either prompt leaves the
        // data unchanged.
        int[] ris = UtilI.getSelectedRows(contentTable);

        //tomemos columna de destino
        String ss = UtilI.askText(this,
                "Letra de Columna a ponerle un prefijo?");

        if (ss == null) {
            return;
        }

        int mc = data.getNCol(ss);

        if (mc == -1) {
            UtilI.showError(this, "NO HAY columna con letra " + ss);

            return;
        }

        String prefijo = UtilI.askText(this, "Prefijo para la columna " + ss + "?");

        if (prefijo == null) {
            return;
        }

        // The screen index is needed for setValueAt, while data is written by model index.
        int vc = contentTable.convertColumnIndexToView(mc);

        for (int i = 0; i < ris.length; i++) {
            int ri = ris[i];

            String s = "" + data.get(ri, mc);

            if (s.length() == 0) {
                continue; //empty
            }

            s = prefijo + " " + s;

            //set it
            contentTable.setValueAt(s, ri, vc);
            data.set(ri, mc, s);
        }
    }

    /** Show a list of all ill formatted RUTs. */
    private void listBadRuts(ActionEvent ev) {
        // Checks every data row, not just the selected ones, and skips blank cells. A failing
        // value is listed as written in the file, one per line, after its cleaned form fails
        // esRut. With no bad RUTs the dialog shows empty text.
        updateColumnIndexes();

        //temp
        String s, ss;

        //build a list with bad ruts
        s = "";

        for (int i = 0; i < data.size(); i++) {
            ss = ("" + data.get(i, rutColumn)).trim();
            if (ss.length() == 0) {
                continue;
            } //will not check it

            if (!reutil.Validador.esRut(Util.cleanRut(ss))) {
                s = s + ss + "\n";
            }
        }

        UtilI.showTextDialog(this, "RUTs incorrectos", s);
    }

    /** Show dialog for selecting the proper book, if any. */
    private void chooseBook(ActionEvent ev) {
        // The book chooser is opened modal and its result is read right after construction. A null
        // result means no book was picked, and the earlier book, if any, stays.
        SeleccionLibroCompra bsd = new SeleccionLibroCompra(this, true);

        if (bsd.getResultado() == null) {
            return;
        }

        selectedBook = (facturacion.ent.Libro) bsd.getResultado();
        bookNameField.setText("" + selectedBook);
        // Checking the box fires itemStateChanged; selectedBook is already set, so
        // onMoveToBookToggled leaves it checked.
        moveToBookCheck.setSelected(true);
    }

    /** Watch book checked or unchecked. */
    private void onMoveToBookToggled(ItemEvent itemev) {
        //take book selection
        if (selectedBook == null) {
            // Keeps the rule that the checkbox can only stay checked once a book is chosen. The
            // event fired by this setSelected(false) reaches the handler again, and the repeat
            // call changes nothing, so it ends there.
            moveToBookCheck.setSelected(false);
        }
    }

    /** Shows details on how does option 'dejar el libro sólo con...' works. */
    private void showBookHelp(ActionEvent ev) {
        // The message tells the user that, with the keep-only option, documents already in the
        // book but missing from this import go to the unassigned book.
        UtilI.showMessage(this,
                "Si marca 'dejar el libro sólo con...', entonces en el libro que seleccione,\n" +
                "no quedarán más facturas, notas de crédito y débito que las que se importen en la operación.\n\n" +
                "Si en el libro ya habían facturas que ahora no se están mencionando, éstas se moverán al libro 'no asignado'");
    }
}
