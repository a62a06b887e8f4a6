/*
 * A Swing dialog that loads a tab-separated text file of sales documents into a grid, lets the
 * user drag a row of field titles over the data columns, tidy cells with column tools, and import
 * the selected rows as invoices. loadFile fills data (a reutil.Informe) and dataTable, then builds
 * the matching header table of titles. data is the state the handlers read and write: cell edits
 * go to data by model column and to dataTable by view column. Before validating or importing,
 * updateColumnIndexes maps each title's position to the data column under it. importInvoices
 * checks each selected row in turn, stops at the first failure, and sends the batch to
 * AppContext.DataAccess only after every row passes and the user confirms; isRowValid repeats most
 * of those checks silently for the select buttons.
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
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * La clase importa las facturas desde texto escrito con tabs.
 * Fecha<TAB>Tipo<TAB>Número<TAB>Cliente<TAB>RUT<TAB>exento<TAB>neto<TAB>iva<TAB>total<TAB>cond.pago<TAB>orden compra<TAB>recepción<TAB>otimp<TAB>valorimp
 */
public class BulkInvoiceDialog extends JDialog
                implements ActionListener, KeyListener, MouseListener {
    /**
     * Upper bound on rows per import, checked in importInvoices and offered as the default ceiling
     * in shortenSelection. It is static but not final, so all dialog instances share one value.
     */
    private static int MAX_ROWS = 6000;
    /**
     * Parsed file contents. It is null until loadFile succeeds and is set back to null when the
     * chosen file has no rows. The code uses row i of data as row i of dataTable and addresses
     * columns by model index.
     */
    private reutil.Informe data = null;
    /**
     * Titles shown in headerTable, rebuilt by createHeaders each time a file loads.
     */
    private reutil.Informe headers = null;
    /**
     * These fourteen fields hold, for each invoice field, the model column of data that sits under
     * that field's title. They only reflect the current layout right after updateColumnIndexes has
     * run.
     */
    private int dateColumn; //Fecha<TAB>
    private int typeColumn; //Tipo<TAB>
    private int numberColumn; //Número<TAB>
    private int clientColumn; //Cliente<TAB>
    private int rutColumn; //RUT<TAB>
    private int exemptColumn; //exento<TAB>
    private int netColumn; //neto<TAB>
    private int vatColumn; //iva<TAB>
    private int totalColumn; //total<TAB>
    private int paymentTermsColumn; //cond.pago<TAB>
    private int purchaseOrderColumn; //orden compra<TAB>
    private int receptionDateColumn; //recepción<TAB>
    private int extraTaxCodeColumn; //otimp<TAB>
    private int extraTaxColumn; //valorimp

    //~--- fields -------------------------------------------------------------

    private JButton browseButton;
    private JButton mergeColumnsButton;
    private JButton saveButton;
    private JButton reorderButton;
    private JButton checkDigitButton;
    private JButton clearColumnButton;
    private JButton deleteButton;
    private JButton selectValidButton;
    private JButton selectInvalidButton;
    private JButton selectAllButton;
    private JButton explainButton;
    private JCheckBox skipDuplicatesCheck;
    private JButton listBadRutsButton;
    private JLabel step4Label;
    private JLabel columnsLabel;
    private JLabel step1Label;
    private JLabel step2Label;
    private JLabel decimalsWarningLabel;
    private JLabel step3Label;
    private JLabel selectRowsLabel;
    private JLabel thousandsWarningLabel;
    private JLabel readColumnsLabel;
    private JPanel dataPanel;
    private JPanel step1Panel;
    private JPanel mainPanel;
    private JPanel step2Panel;
    private JPanel contentPanel;
    private JPanel selectedRowsPanel;
    private JPanel actionsPanel;
    private JPanel leftPanel;
    private JPanel selectPanel;
    private JPanel columnCountPanel;
    private JScrollPane headerScroll;
    private JTabbedPane tabbedPane;
    private JMenuItem shortenSelectionItem;
    private JMenuItem addPrefixItem;
    private JPopupMenu popupMenu;
    private JScrollPane dataScroll;
    private JTable dataTable;
    private JTable headerTable;
    private JTextField fileNameField;
    private JTextField columnCountField;
    /**
     * Alias table filled by the constructor and searched by reutil.DocumentType.find. Its order is
     * also the order in which importInvoices lists the recognised types in its error text.
     */
    private Vector docTypes = new Vector();

    /**
     * Resolves which data column lies under each title. Title k is model column k of headerTable
     * (0 = Fecha through 13 = Imp.Adic, as createHeaders orders them). Its view position is
     * wherever the user dragged it, and the dataTable model column shown at that same view
     * position is stored. Example: the titles are left in place but data column C is dragged to
     * the first position of dataTable; dateColumn is then headerTable view 0, which becomes
     * dataTable model 2. Each handler that reads fields by these indexes calls this first, because
     * columns can be dragged at any time.
     */
    private void updateColumnIndexes() {
        dateColumn = headerTable.convertColumnIndexToView(0);
        typeColumn = headerTable.convertColumnIndexToView(1);
        numberColumn = headerTable.convertColumnIndexToView(2);
        clientColumn = headerTable.convertColumnIndexToView(3);
        rutColumn = headerTable.convertColumnIndexToView(4);
        exemptColumn = headerTable.convertColumnIndexToView(5);
        netColumn = headerTable.convertColumnIndexToView(6);
        vatColumn = headerTable.convertColumnIndexToView(7);
        totalColumn = headerTable.convertColumnIndexToView(8);
        paymentTermsColumn = headerTable.convertColumnIndexToView(9);
        purchaseOrderColumn = headerTable.convertColumnIndexToView(10);
        receptionDateColumn = headerTable.convertColumnIndexToView(11);
        extraTaxCodeColumn = headerTable.convertColumnIndexToView(12);
        extraTaxColumn = headerTable.convertColumnIndexToView(13);
        // Second pass: the view positions found above become data's model columns, since data.get
        // takes model indexes.
        dateColumn = dataTable.convertColumnIndexToModel(dateColumn);
        typeColumn = dataTable.convertColumnIndexToModel(typeColumn);
        numberColumn = dataTable.convertColumnIndexToModel(numberColumn);
        clientColumn = dataTable.convertColumnIndexToModel(clientColumn);
        rutColumn = dataTable.convertColumnIndexToModel(rutColumn);
        exemptColumn = dataTable.convertColumnIndexToModel(exemptColumn);
        netColumn = dataTable.convertColumnIndexToModel(netColumn);
        vatColumn = dataTable.convertColumnIndexToModel(vatColumn);
        totalColumn = dataTable.convertColumnIndexToModel(totalColumn);
        paymentTermsColumn = dataTable.convertColumnIndexToModel(paymentTermsColumn);
        purchaseOrderColumn = dataTable.convertColumnIndexToModel(purchaseOrderColumn);
        receptionDateColumn = dataTable.convertColumnIndexToModel(receptionDateColumn);
        extraTaxCodeColumn = dataTable.convertColumnIndexToModel(extraTaxCodeColumn);
        extraTaxColumn = dataTable.convertColumnIndexToModel(extraTaxColumn);
    }

    /**
     * Builds the widgets, hooks the column and selection listeners, sets the initial button states
     * and fills the document-type aliases before the window is shown.
     */
    public BulkInvoiceDialog(JFrame frame, boolean modal) {
        super(frame, modal);
        initComponents();
        // Column resizing is turned off in the data table's header. Widths move between the two
        // tables through copyWidthsToHeader and copyWidthsToData.
        dataTable.getTableHeader().setResizingAllowed(false);
        // Each listener receives this dialog. The header table's column model gets one listener,
        // and the data table gets one on its column model and one on its row selection.
        headerTable.getTableHeader().getColumnModel().addColumnModelListener(new ColumnMarginListener(this));
        dataTable.getTableHeader().getColumnModel().addColumnModelListener(new ColumnMoveListener2(this));
        dataTable.getSelectionModel().addListSelectionListener(new SelectionRefreshListener4(this));
        onInitialized();
        // With data still null and no row selected, this leaves the select, bad-RUT list, save and
        // selected-row buttons disabled at start.
        updateButtonStates();
        // Each entry pairs a DocumentTypes constant with the spellings accepted in the Tipo
        // column, numeric ones included. The spellings use hyphens because importInvoices and
        // isRowValid turn '/' and '.' into '-' before searching, so "FAC/EX" and "FAC.EX" both
        // become "FAC-EX".
        docTypes.add(new reutil.DocumentType(facturacion.ent.DocumentTypes.INVOICE,
                        new String[] { "F", "FAC", "FACTURA", "FAC-NU", "30" }));
        docTypes.add(new reutil.DocumentType(facturacion.ent.DocumentTypes.ELECTRONIC_INVOICE,
                        new String[] { "FEL", "FE", "FACE", "FACTURA ELECTRONICA", "FAC-EN", "FAC-EL", "F-EL", "33" }));
        docTypes.add(new reutil.DocumentType(facturacion.ent.DocumentTypes.EXEMPT_INVOICE,
                        new String[] { "FEX", "FAC-EX", "F-EX", "FACTURA EXENTA", "32" }));
        docTypes.add(new reutil.DocumentType(facturacion.ent.DocumentTypes.ELECTRONIC_EXEMPT_INVOICE,
                        new String[] { "FEXE", "FEXEL", "FAC-EXE", "FAC-EE", "F-EX-EL", "FACTURA EXENTA ELECTRONICA", "34" }));
        docTypes.add(new reutil.DocumentType(facturacion.ent.DocumentTypes.CREDIT_NOTE,
                        new String[] { "NC", "N", "N-C", "NOTA CREDITO", "60" }));
        docTypes.add(new reutil.DocumentType(facturacion.ent.DocumentTypes.ELECTRONIC_CREDIT_NOTE,
                        new String[] { "NCEL", "NCE", "N-C-EL", "NC-EL", "NOTA CREDITO ELECTRONICA", "61" }));
        docTypes.add(new reutil.DocumentType(facturacion.ent.DocumentTypes.DEBIT_NOTE,
                        new String[] { "ND", "N-D", "NOTA DEBITO", "55" }));
        docTypes.add(new reutil.DocumentType(facturacion.ent.DocumentTypes.ELECTRONIC_DEBIT_NOTE,
                        new String[] { "NDEL", "NDE", "N-D-EL", "ND-EL", "NOTA DEBITO ELECTRONICA", "56" }));
        // Runs after docTypes is filled, so the aliases exist before the window is shown.
        reutil.UtilI.showWindow(this);
    }

    /**
     * The select buttons and the bad-RUT list button need loaded data. The row actions and popup
     * items also need at least one selected row.
     */
    final void updateButtonStates() {
        listBadRutsButton.setEnabled(data != null);
        selectAllButton.setEnabled(data != null);
        selectValidButton.setEnabled(data != null);
        selectInvalidButton.setEnabled(data != null);

        // JTable returns -1 when no row is selected, and that is the only case that turns the row
        // actions off.
        int row = dataTable.getSelectedRow();

        saveButton.setEnabled(row != -1);
        deleteButton.setEnabled(row != -1);
        clearColumnButton.setEnabled(row != -1);
        checkDigitButton.setEnabled(row != -1);
        mergeColumnsButton.setEnabled(row != -1);
        shortenSelectionItem.setEnabled(row != -1);
        addPrefixItem.setEnabled(row != -1);
    }

    /**
     * Builds the title row for headerTable with cols columns. The first fourteen titles are fixed,
     * and their order is the field numbering that updateColumnIndexes relies on. cols must be at
     * least 14, which loadFile guarantees by padding. Extra columns get a blank title so they can
     * sit over unused data columns.
     */
    private void createHeaders(int cols) {
        String[] titles = new String[cols];

        titles[0] = "Fecha";
        titles[1] = "Tipo Doc.";
        titles[2] = "N° Doc.";
        titles[3] = "Cliente";
        titles[4] = "RUT Cli.";
        titles[5] = "Mto exento";
        titles[6] = "Mto neto";
        titles[7] = "Mto IVA";
        titles[8] = "Mto Total";
        titles[9] = "Cond.Pago";
        titles[10] = "O.Compra";
        titles[11] = "F.Recep.";
        titles[12] = "Cód.Imp.Adic";
        titles[13] = "Imp.Adic";

        for (int i = 14; i < cols; i++) {
            titles[i] = " ";
        }

        headers = new reutil.Informe(titles);

        // Uses the same integer-division width as loadFile, so both tables start aligned; for
        // example, 18 columns give 100 / 18 = 5 each.
        int[] cWidths = new int[cols];

        for (int i = 0; i < cols; i++) {
            cWidths[i] = 100 / cols;
        }

        reutil.UtilI.fillTable(headerTable, cWidths, headers);

        // Without data there are no data-column widths to copy.
        if (data == null) {
            return;
        }

        copyWidthsToHeader();
    }

    /**
     * Copies each data column's preferred width to the header column at the same view position, so
     * the titles stay over the cells beneath them. Only the columns both tables have are copied.
     * The method is package-visible, so other classes in the package can call it.
     */
    final void copyWidthsToHeader() {
        int cols = dataTable.getColumnCount();

        if (headerTable.getColumnCount() < cols) {
            cols = headerTable.getColumnCount();
        }

        for (int i = 0; i < cols; i++) {
            headerTable.getColumnModel().getColumn(i).setPreferredWidth(
                            dataTable.getColumnModel().getColumn(i).getPreferredWidth());
        }

        headerTable.doLayout();
    }

    /**
     * The reverse of copyWidthsToHeader: header widths are pushed onto the data table, position by
     * position, over the columns both tables share.
     */
    final void copyWidthsToData() {
        int cols = dataTable.getColumnCount();

        if (headerTable.getColumnCount() < cols) {
            cols = headerTable.getColumnCount();
        }

        for (int i = 0; i < cols; i++) {
            TableColumn column = headerTable.getColumnModel().getColumn(i);

            dataTable.getColumnModel().getColumn(i).setPreferredWidth(column.getPreferredWidth());
        }

        dataTable.doLayout();
    }

    /**
     * Builds the widget tree: one "Datos" tab holding the file steps, the header and data tables,
     * and the actions panel. Almost every part is placed at fixed AbsoluteLayout coordinates.
     * Buttons and popup items report to this dialog through actionPerformed, which dispatches by
     * source; reorderButton reports mouse presses instead.
     */
    private void initComponents() {
        popupMenu = new JPopupMenu();
        shortenSelectionItem = new JMenuItem();
        addPrefixItem = new JMenuItem();
        mainPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        dataPanel = new JPanel();
        contentPanel = new JPanel();
        dataScroll = new JScrollPane();
        dataTable = new JTable();
        headerScroll = new JScrollPane();
        headerTable = new JTable();
        actionsPanel = new JPanel();
        step3Label = new JLabel();
        saveButton = new JButton();
        selectedRowsPanel = new JPanel();
        deleteButton = new JButton();
        clearColumnButton = new JButton();
        mergeColumnsButton = new JButton();
        checkDigitButton = new JButton();
        reorderButton = new JButton();
        selectPanel = new JPanel();
        selectRowsLabel = new JLabel();
        selectValidButton = new JButton();
        selectInvalidButton = new JButton();
        selectAllButton = new JButton();
        step4Label = new JLabel();
        listBadRutsButton = new JButton();
        decimalsWarningLabel = new JLabel();
        thousandsWarningLabel = new JLabel();
        skipDuplicatesCheck = new JCheckBox();
        leftPanel = new JPanel();
        step2Panel = new JPanel();
        fileNameField = new JTextField();
        browseButton = new JButton();
        step2Label = new JLabel();
        columnCountPanel = new JPanel();
        readColumnsLabel = new JLabel();
        columnCountField = new JTextField();
        columnsLabel = new JLabel();
        step1Panel = new JPanel();
        step1Label = new JLabel();
        explainButton = new JButton();

        //======== popupMenu ========
        {

            //---- shortenSelectionItem ----
            shortenSelectionItem.setText("Acortar selección");
            // Both popup items go through actionPerformed. The popup opens on a right-click over
            // the data table or on a press of reorderButton.
            shortenSelectionItem.addActionListener(this);
            popupMenu.add(shortenSelectionItem);

            //---- addPrefixItem ----
            addPrefixItem.setText("Agregar Prefijo a Columna");
            addPrefixItem.addActionListener(this);
            popupMenu.add(addPrefixItem);
        }

        //======== this ========
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("Ingreso Masivo facturas de VENTA");
        // AbsoluteLayout places each child by the pixel constraints given with its add call, so
        // moving a component means editing those numbers.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        //======== mainPanel ========
        {
            mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

            //======== tabbedPane ========
            {

                //======== dataPanel ========
                {
                    dataPanel.setPreferredSize(new Dimension(795, 520));
                    dataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

                    //======== contentPanel ========
                    {
                        contentPanel.setBorder(BorderFactory.createTitledBorder(null,
                                                        "=> Contenido del archivo", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
                                                        new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 255)));
                        contentPanel.setLayout(new BorderLayout());

                        //======== dataScroll ========
                        {
                            dataScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

                            //---- dataTable ----
                            dataTable.setModel(new DefaultTableModel(new Object[][] {
                            }, new String[] {

                            }));
                            // Key and mouse events from the table reach keyReleased, mouseClicked,
                            // mousePressed and mouseReleased below.
                            dataTable.addKeyListener(this);
                            dataTable.addMouseListener(this);
                            dataScroll.setViewportView(dataTable);
                        }
                        contentPanel.add(dataScroll, BorderLayout.CENTER);

                        //======== headerScroll ========
                        {
                            headerScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
                            headerScroll.setMinimumSize(new Dimension(23, 21));
                            headerScroll.setPreferredSize(new Dimension(452, 21));

                            //---- headerTable ----
                            headerTable.setModel(new DefaultTableModel(new Object[][] {
                                                            {null, null, null, null},
                                                            {null, null, null, null},
                                                            {null, null, null, null},
                                                            {null, null, null, null},
                                            },
                                                            new String[] {
                                                                            "Title 1", "Title 2", "Title 3", "Title 4"
                            }));
                            headerScroll.setViewportView(headerTable);
                        }
                        // The header table sits NORTH of the data scroll pane inside contentPanel,
                        // so its columns line up horizontally with the data columns.
                        contentPanel.add(headerScroll, BorderLayout.NORTH);
                    }
                    dataPanel.add(contentPanel,
                                    new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 72, 1008, 252));

                    //======== actionsPanel ========
                    {
                        actionsPanel.setMinimumSize(new Dimension(619, 150));
                        actionsPanel.setPreferredSize(new Dimension(511, 175));
                        actionsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

                        //---- step3Label ----
                        step3Label.setForeground(new Color(0, 0, 255));
                        step3Label.setText(
                                        "PASO 3: Haga coincidir datos con títulos (arrastre los títulos.)");
                        actionsPanel.add(step3Label,
                                        new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

                        //---- saveButton ----
                        saveButton.setText("GUARDAR Facturas Seleccionadas");
                        // Starts importInvoices on the currently selected rows.
                        saveButton.addActionListener(this);
                        actionsPanel.add(saveButton,
                                        new org.netbeans.lib.awtextra.AbsoluteConstraints(774, 117, -1, -1));

                        //======== selectedRowsPanel ========
                        {
                            selectedRowsPanel.setBorder(BorderFactory.createTitledBorder(null,
                                                            "A Filas Seleccionadas:", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
                                                            new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 255)));
                            selectedRowsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

                            //---- deleteButton ----
                            deleteButton.setText("ELIMINAR");
                            // actionPerformed sends this button to reorderColumns, which deletes
                            // the selected rows from data.
                            deleteButton.addActionListener(this);
                            selectedRowsPanel.add(deleteButton);

                            //---- clearColumnButton ----
                            clearColumnButton.setText("Borrar COLUMNA..");
                            clearColumnButton.addActionListener(this);
                            selectedRowsPanel.add(clearColumnButton);

                            //---- mergeColumnsButton ----
                            mergeColumnsButton.setText("Fusionar columnas..");
                            mergeColumnsButton.addActionListener(this);
                            selectedRowsPanel.add(mergeColumnsButton);

                            //---- checkDigitButton ----
                            checkDigitButton.setText("Poner Dígito Verificador a COLUMNA..");
                            checkDigitButton.addActionListener(this);
                            selectedRowsPanel.add(checkDigitButton);

                            //---- reorderButton ----
                            reorderButton.setText("...");
                            // Uses a mouse listener instead of an action listener, so mousePressed
                            // can open the popup at the press point.
                            reorderButton.addMouseListener(this);
                            selectedRowsPanel.add(reorderButton);
                        }
                        actionsPanel.add(selectedRowsPanel,
                                        new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 81, 522, 81));

                        //======== selectPanel ========
                        {
                            selectPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

                            //---- selectRowsLabel ----
                            selectRowsLabel.setText("Seleccionar filas:");
                            selectPanel.add(selectRowsLabel);

                            //---- selectValidButton ----
                            selectValidButton.setText("Válidas");
                            selectValidButton.addActionListener(this);
                            selectPanel.add(selectValidButton);

                            //---- selectInvalidButton ----
                            selectInvalidButton.setText("Inválidas");
                            selectInvalidButton.addActionListener(this);
                            selectPanel.add(selectInvalidButton);

                            //---- selectAllButton ----
                            selectAllButton.setText("Todas");
                            selectAllButton.addActionListener(this);
                            selectPanel.add(selectAllButton);
                        }
                        actionsPanel.add(selectPanel,
                                        new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 45, 396, 27));

                        //---- step4Label ----
                        step4Label.setForeground(new Color(0, 0, 255));
                        step4Label.setText("PASO 4: Proceda usando opciones facilitadas.");
                        actionsPanel.add(step4Label,
                                        new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 9, -1, -1));

                        //---- listBadRutsButton ----
                        listBadRutsButton.setText("Listar RUTs malos");
                        listBadRutsButton.addActionListener(this);
                        actionsPanel.add(listBadRutsButton,
                                        new org.netbeans.lib.awtextra.AbsoluteConstraints(549, 45, -1, -1));

                        //---- decimalsWarningLabel ----
                        decimalsWarningLabel.setForeground(new Color(255, 0, 0));
                        decimalsWarningLabel.setText("cifras deben estar sin decimales.");
                        actionsPanel.add(decimalsWarningLabel,
                                        new org.netbeans.lib.awtextra.AbsoluteConstraints(720, 18, -1, -1));

                        //---- thousandsWarningLabel ----
                        thousandsWarningLabel.setText("separador de miles sólo puede ser un punto.");
                        actionsPanel.add(thousandsWarningLabel,
                                        new org.netbeans.lib.awtextra.AbsoluteConstraints(720, 36, -1, -1));

                        //---- skipDuplicatesCheck ----
                        skipDuplicatesCheck.setSelected(true);
                        skipDuplicatesCheck.setText("no procesar si se repite documento");
                        actionsPanel.add(skipDuplicatesCheck,
                                        new org.netbeans.lib.awtextra.AbsoluteConstraints(747, 144, -1, -1));
                    }
                    dataPanel.add(actionsPanel,
                                    new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 324, 1008, -1));

                    //======== leftPanel ========
                    {
                        leftPanel.setLayout(new BorderLayout());

                        //======== step2Panel ========
                        {
                            step2Panel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

                            //---- fileNameField ----
                            fileNameField.setEditable(false);
                            step2Panel.add(fileNameField,
                                            new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 45, 216, -1));

                            //---- browseButton ----
                            browseButton.setText("...");
                            browseButton.addActionListener(this);
                            step2Panel.add(browseButton,
                                            new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 45, -1, -1));

                            //---- step2Label ----
                            step2Label.setForeground(new Color(0, 0, 255));
                            step2Label.setText("PASO 2: Indique el archivo generado");
                            step2Panel.add(step2Label,
                                            new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 45, -1, -1));

                            //======== columnCountPanel ========
                            {
                                columnCountPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));

                                //---- readColumnsLabel ----
                                readColumnsLabel.setText("(se leerán");
                                columnCountPanel.add(readColumnsLabel);

                                //---- columnCountField ----
                                columnCountField.setHorizontalAlignment(SwingConstants.RIGHT);
                                // Default column count. loadFile accepts 6 to 18 and pads anything
                                // below 14 with empty columns.
                                columnCountField.setText("12");
                                columnCountField.setPreferredSize(new Dimension(30, 20));
                                columnCountPanel.add(columnCountField);

                                //---- columnsLabel ----
                                columnsLabel.setText("columnas)");
                                columnCountPanel.add(columnsLabel);
                            }
                            step2Panel.add(columnCountPanel,
                                            new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 45, 207, 27));

                            //======== step1Panel ========
                            {
                                step1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 8, 1));

                                //---- step1Label ----
                                step1Label.setForeground(new Color(0, 0, 255));
                                step1Label.setText("PASO 1: Genere archivo según explicación");
                                step1Panel.add(step1Label);

                                //---- explainButton ----
                                explainButton.setText("explicación...");
                                // The action command is not consulted; actionPerformed matches
                                // explainButton by its source.
                                explainButton.setActionCommand("Ver explicación");
                                explainButton.addActionListener(this);
                                step1Panel.add(explainButton);
                            }
                            step2Panel.add(step1Panel,
                                            new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 423, 27));
                        }
                        leftPanel.add(step2Panel, BorderLayout.WEST);
                    }
                    dataPanel.add(leftPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 796, -1));
                }
                tabbedPane.addTab("Datos", dataPanel);
            }
            mainPanel.add(tabbedPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 1017, 522));
        }
        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 1017, 522));
        // Sizes the dialog to the preferred sizes set above.
        pack();
    }

    //~--- methods ------------------------------------------------------------

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Dispatches on the event source, not the action command, so each listener registered in
        // initComponents needs a branch here. An action from a source with no branch is ignored.
        if (ae.getSource() == saveButton) {
            importInvoices(ae);
        } else if (ae.getSource() == deleteButton) {
            reorderColumns(ae);
        } else if (ae.getSource() == clearColumnButton) {
            clearColumnContent(ae);
        } else if (ae.getSource() == mergeColumnsButton) {
            mergeColumns(ae);
        } else if (ae.getSource() == checkDigitButton) {
            addCheckDigit(ae);
        } else if (ae.getSource() == selectValidButton) {
            selectValidRows(ae);
        } else if (ae.getSource() == selectInvalidButton) {
            selectInvalidRows(ae);
        } else if (ae.getSource() == selectAllButton) {
            selectAllRows(ae);
        } else if (ae.getSource() == listBadRutsButton) {
            listInvalidRuts(ae);
        } else if (ae.getSource() == browseButton) {
            loadFile(ae);
        } else if (ae.getSource() == explainButton) {
            showExportInstructions(ae);
        } else if (ae.getSource() == shortenSelectionItem) {
            shortenSelection(ae);
        } else if (ae.getSource() == addPrefixItem) {
            addColumnPrefix(ae);
        }
    }

    @Override
    public void keyPressed(KeyEvent ke) {}

    @Override
    public void keyReleased(KeyEvent ke) {
        if (ke.getSource() == dataTable) {
            onTableKeyReleased(ke);
        }
    }

    @Override
    public void keyTyped(KeyEvent ke) {}

    @Override
    public void mouseClicked(MouseEvent me) {
        if (me.getSource() == dataTable) {
            onTableClicked(me);
        }
    }

    @Override
    public void mouseEntered(MouseEvent me) {}

    @Override
    public void mouseExited(MouseEvent me) {}

    /**
     * On some platforms the popup trigger comes on press and on others on release, so both
     * mousePressed and mouseReleased check the data table for one.
     */
    @Override
    public void mousePressed(MouseEvent me) {
        if (me.getSource() == dataTable) {
            showPopupIfPressed(me);
        } else if (me.getSource() == reorderButton) {
            showPopupMenu(me);
        }
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        if (me.getSource() == dataTable) {
            showPopupIfReleased(me);
        }
    }

    /**
     * Shows the row popup only for a popup-trigger release and only while a column is selected in
     * the data table; a plain click does nothing here.
     */
    private void showPopupIfReleased(MouseEvent me) {
        if (me.isPopupTrigger()) {
            if (dataTable.getSelectedColumn() == -1) {
                return;
            }

            popupMenu.show(me.getComponent(), me.getX(), me.getY());
        }
    }

    /**
     * The press-time twin of showPopupIfReleased, with the same column-selection condition.
     */
    private void showPopupIfPressed(MouseEvent me) {
        if (me.isPopupTrigger()) {
            if (dataTable.getSelectedColumn() == -1) {
                return;
            }

            popupMenu.show(me.getComponent(), me.getX(), me.getY());
        }
    }

    /**
     * Explains how to make the input: save the spreadsheet as tab-separated text with no quote
     * delimiters, which is the format loadFile reads.
     */
    private void showExportInstructions(ActionEvent ae) {
        reutil.UtilI.showMessage(this,
                        "Con Microsoft Excel, OpenOffice Calc, u otro programa de planillas de cálculo,\n"
                        + "debe GUARDAR la planilla que tiene información de las facturas a registrar\n"
                        + "como un Archivo de TEXTO separado por TABULACIONES, SIN usar comillas para delimitar el texto."
                        );
    }

    private void onTableClicked(MouseEvent me) {}

    private void onTableKeyReleased(KeyEvent ke) {}

    /**
     * Validates each selected row into an InvoiceData and imports them as one batch. Per row, the
     * checks run in a fixed order: client, date, reception date, number, type, amounts, extra tax,
     * RUT, then totals. The first failure shows an error naming the 1-based row and returns, so
     * nothing is imported unless every selected row passes. The only check the user can override
     * is the totals mismatch confirmation.
     */
    private void importInvoices(ActionEvent ae) {
        // The column mapping is refreshed first, because titles or data columns may have been
        // dragged since the last action.
        updateColumnIndexes();

        // Selected view rows are used directly as data row indexes.
        int[] rows = reutil.UtilI.getSelectedRows(dataTable);

        // The limit is inclusive: at most 6000 selected rows pass, and 6001 are rejected.
        if (rows.length > MAX_ROWS) {
            reutil.UtilI.showError(this, "Son demasiadas filas. Máximo " + MAX_ROWS + " cada vez.\n"
                            + "Debe acortar la selección.");

            return;
        }

        // Collects the validated rows. It is sent only if the loop finishes without returning.
        Vector invoices = new Vector();

        for (int j = 0; j < rows.length; j++) {
            // i is the data row. Messages show i + 1, so the first row is reported as row 1.
            int i = rows[j];
            facturacion.ent.InvoiceData invoice = new facturacion.ent.InvoiceData();

            // The RUT is cleaned and checked near the end of the row, after the amounts are known,
            // because an empty RUT is allowed only for documents marked as void.
            invoice.rut = "" + data.get(i, rutColumn);
            invoice.client = "" + data.get(i, clientColumn);

            // The client name is not trimmed first, so a cell holding only spaces passes this
            // check.
            if (invoice.client.length() == 0) {
                reutil.UtilI.showError(this, "Falta NOMBRE de CLIENTE en fila N° " + (i + 1));
                return;
            }

            // Fecha
            String date = "" + data.get(i, dateColumn);

            // normalizeDate turns "5.3.24" into "5-3-2024" before parsing. An empty cell stays
            // empty and is reported as a missing date.
            date = normalizeDate(date);

            if (date.length() == 0) {
                reutil.UtilI.showError(this, "Falta FECHA de factura en fila N° " + (i + 1));
                return;
            }

            // Two separate tests follow: reutil.Fecha must parse the text, or it is reported as a
            // bad format, and then UtilFechas.esFecha must accept it, or it is reported as
            // invalid.
            try {
                invoice.date = new reutil.Fecha(date);
            } catch (Exception ex) {
                reutil.UtilI.showError(this, "Hay FECHA con formato inválido en fila N° " + (i + 1) + "\n"
                                + "Formato debe ser DD/MM/AAAA o DD-MM-AAAA");
                return;
            }

            if (!reutil.UtilFechas.esFecha(date)) {
                reutil.UtilI.showError(this, "Hay FECHA inválida en fila N° " + (i + 1) + "\n"
                                + "(" + date + ")");
                return;
            }

            invoice.paymentTerms = "" + data.get(i, paymentTermsColumn);
            invoice.purchaseOrder = "" + data.get(i, purchaseOrderColumn);

            // Recepción
            String receptionDate = "" + data.get(i, receptionDateColumn);

            // The reception date is optional. Only a non-empty normalized value is parsed, and it
            // goes through the same two tests as the document date.
            receptionDate = normalizeDate(receptionDate);

            if (receptionDate.length() != 0) {
                try {
                    invoice.receptionDate = new reutil.Fecha(receptionDate);
                } catch (Exception ex) {
                    reutil.UtilI.showError(this, "Hay FECHA RECEPCIÓN con formato inválido en fila N° "
                                    + (i + 1) + "\n"
                                    + "Formato debe ser DD/MM/AAAA o DD-MM-AAAA");
                    return;
                }

                if (!reutil.UtilFechas.esFecha(receptionDate)) {
                    reutil.UtilI.showError(this, "Hay FECHA RECEPCIÓN inválida en fila N° " + (i + 1) + "\n"
                                    + "(" + receptionDate + ")");
                    return;
                }
            }

            // Número Doc.
            String number = ("" + data.get(i, numberColumn)).trim().replace(".", "");

            // Dots are stripped as thousand separators before the integer test, so "1.234" is read
            // as 1234. parseInt runs only after esInt has accepted the same text.
            if (!reutil.Validador.esInt(number, 1)) {
                reutil.UtilI.showError(this, "No hay NÚMERO válido en fila N° " + (i + 1) + "\n"
                                + "(se encontró " + data.get(i, numberColumn) + ")");
                return;
            }

            invoice.number = Integer.parseInt(number);

            // tipo
            String type = "" + data.get(i, typeColumn);

            if (type.length() == 0) {
                reutil.UtilI.showError(this, "No se ha indicado el TIPO de factura en fila N° " + (i + 1));
                return;
            }

            // One trailing dot is dropped, then '/' and '.' become '-'. For example, "FAC.EX."
            // becomes "FAC-EX", an alias of EXEMPT_INVOICE.
            if (type.endsWith(".")) {
                type = type.substring(0, type.length() - 1);
            }

            String type2 = type.replace("/", "-").replace(".", "-");

            // find returns -1 when no alias matches. In that case the message lists every type
            // with its aliases so the user can correct the column.
            invoice.type = reutil.DocumentType.find(type2, docTypes);

            if (invoice.type == -1) {
                String msg = "No se reconoce tipo de documento en fila N° " + (i + 1) + "\n"
                             + "Se encontró: " + type2 + "\n"
                             + "Tipos reconocidos son:\n";

                for (int k = 0; k < docTypes.size(); k++) {
                    reutil.DocumentType dt = (reutil.DocumentType) docTypes.get(k);

                    msg += facturacion.ent.DocumentTypes.nameOf(dt.type) + " :  (" + reutil.Util.getSConComas(java.util.Arrays.asList(dt.aliases))
                           + ")\n";
                }

                reutil.UtilI.showTextDialog(this, true, msg + "\n(en vez de un guión puede haber un punto o un slash(/) eso no importa,"
                                + "\ntampoco importa si hay un punto extra al final)");

                return;
            }

            // exento
            if (data.tieneAlgo(i, exemptColumn)) {
                String number2 = "" + data.get(i, exemptColumn);

                number2 = number2.replace(".", "").replace(",", "").trim();

                if (number2.startsWith("$")) {
                    number2 = number2.substring(1).trim();
                }

                if (number2.startsWith("-")) {
                    number2 = number2.substring(1).trim(); // por si está en negativo
                }

                // The error shows the cleaned text, not the original cell, because number2 has
                // already been rewritten.
                if (!reutil.Validador.esLong(number2, 0L)) {
                    reutil.UtilI.showError(this, "Valor exento no válido en fila N° " + (i + 1) + "\n"
                                    + "Dice: " + number2);
                    return;
                }

                invoice.exempt = Long.parseLong(number2);
            }

            // neto
            if (data.tieneAlgo(i, netColumn)) {
                String number2 = "" + data.get(i, netColumn);

                number2 = number2.replace(".", "").replace(",", "").trim();

                if (number2.startsWith("$")) {
                    number2 = number2.substring(1).trim();
                }

                if (number2.startsWith("-")) {
                    number2 = number2.substring(1).trim(); // por si está en negativo
                }

                if (!reutil.Validador.esLong(number2, 0L)) {
                    reutil.UtilI.showError(this, "Valor neto no válido en fila N° " + (i + 1) + "\n"
                                    + "Dice: " + number2);
                    return;
                }

                invoice.net = Long.parseLong(number2);
            }

            // iva
            if (data.tieneAlgo(i, vatColumn)) {
                String number2 = "" + data.get(i, vatColumn);

                number2 = number2.replace(".", "").replace(",", "").trim();

                if (number2.startsWith("$")) {
                    number2 = number2.substring(1).trim();
                }

                if (number2.startsWith("-")) {
                    number2 = number2.substring(1).trim(); // por si está en negativo
                }

                if (!reutil.Validador.esLong(number2, 0L)) {
                    reutil.UtilI.showError(this, "Valor IVA no válido en fila N° " + (i + 1) + "\n"
                                    + "Dice: " + number2);
                    return;
                }

                invoice.vat = Long.parseLong(number2);
            }

            // total
            if (data.tieneAlgo(i, totalColumn)) {
                String number2 = "" + data.get(i, totalColumn);

                number2 = number2.replace(".", "").replace(",", "").trim();

                if (number2.startsWith("$")) {
                    number2 = number2.substring(1).trim();
                }

                if (number2.startsWith("-")) {
                    number2 = number2.substring(1).trim(); // por si está en negativo
                }

                if (!reutil.Validador.esLong(number2, 0L)) {
                    reutil.UtilI.showError(this, "Valor total no válido en fila N° " + (i + 1) + "\n"
                                    + "Dice: " + number2);
                    return;
                }

                invoice.total = Long.parseLong(number2);
            }

            // impuesto adicional
            if (data.tieneAlgo(i, extraTaxColumn)) {
                String number2 = "" + data.get(i, extraTaxColumn);

                number2 = number2.replace(".", "").replace(",", "").trim();

                if (number2.startsWith("$")) {
                    number2 = number2.substring(1).trim();
                }

                if (number2.startsWith("-")) {
                    number2 = number2.substring(1).trim(); // por si está en negativo
                }

                if (!reutil.Validador.esLong(number2, 0L)) {
                    reutil.UtilI.showError(this, "Valor imp.adic. no válido en fila N° " + (i + 1) + "\n"
                                    + "Dice: " + number2);
                    return;
                }

                invoice.extraTax = Long.parseLong(number2);

                if (invoice.extraTax > 0) {
                    number2 = "" + data.get(i, extraTaxCodeColumn);

                    if (!reutil.Validador.esInt(number2, 1)) {
                        reutil.UtilI.showError(this,
                                        "Código imp.adic. no válido en fila N° " + (i + 1) + "\n"
                                        + "Dice: " + number2);

                        return;
                    }

                    // Parses the untrimmed cell text, relying on the esInt test above having
                    // accepted that same text.
                    invoice.extraTaxCode = Integer.parseInt("" + data.get(i, extraTaxCodeColumn));
                }
            }

            // RUT
            invoice.rut = reutil.Util.cleanRut(invoice.rut);

            // An empty RUT after cleanRut is accepted only when exempt, net, VAT and total are all
            // not positive and the upper-cased client name contains "NULA", as in "Factura nula".
            // Otherwise it is reported as missing. A non-empty RUT must pass esRut.
            if (invoice.rut.length() == 0) {
                // sólo se acepta RUT vacío en documentos nulos sin montos
                if (((invoice.exempt > 0) || (invoice.net > 0) || (invoice.vat > 0) || (invoice.total > 0))
                                || (invoice.client.toUpperCase().indexOf("NULA") == -1)) {
                    reutil.UtilI.showError(this, "Falta RUT en fila N° " + (i + 1));
                    return;
                }
            } else if (!reutil.Validador.esRut(invoice.rut)) {
                reutil.UtilI.showError(this, "RUT inválido: " + invoice.rut + " en fila " + "N° " + (i + 1) + " ("
                                + invoice.rut + ")");
                return;
            }

            // valores válidos
            if ((invoice.net == 0) && (invoice.exempt == 0) && (invoice.rut.length() > 0)) {
                // A row with a RUT needs a net or an exempt amount. Void rows with an empty RUT
                // skip this test.
                reutil.UtilI.showError(this, "No hay neto ni exento en la fila N° " + (i + 1));
                return;
            }

            if ((invoice.net == 0) && (invoice.extraTax > 0)) {
                // Extra tax is only allowed on a row that has a net amount.
                reutil.UtilI.showError(this, "Hay impuesto adicional sin valor neto en la fila N° " + (i + 1));
                return;
            }

            // The totals check tolerates a difference of one. With exempt 0, net 100000, VAT 19000
            // and extra 0, a total of 119001 passes silently. A total of 119002 gives a sum of
            // 119000, which is <= 119002 - 2, so the user is asked. Declining aborts the whole
            // import.
            if (((invoice.exempt + invoice.net + invoice.vat + invoice.extraTax) >= (invoice.total + 2)) || ((invoice.exempt + invoice.net
                   + invoice.vat + invoice.extraTax) <= (invoice.total - 2))) {
                if (!reutil.UtilI.confirm(this,
                                        "Los valores de exento($" + invoice.exempt + "), "
                                        + "neto($" + invoice.net + "), IVA($" + invoice.vat + ")" + ", "
                                        + "imp.adic($" + invoice.extraTax + ") y "
                                        + "total($" + invoice.total + ")\n" + "NO CUADRAN en la fila N° " + (i
                                            + 1) + "\n\nDesea aún así continuar?")) {
                    return;
                }
            }

            invoices.add(invoice);
        }

        // Final confirmation before anything is written. Declining discards the validated batch.
        if (!reutil.UtilI.confirm(this,
                           "Por favor, REVISE BIEN que haya ordenado bien la información.\n"
                           + "Si se equivoca, no puede eliminar facturas masivamente.\n"
                           + "Una alternativa es, antes de importar, sacar respaldo de datos del programa.\n"
                           + "Desea continuar?")) {
            return;
        }

        // DataAccess receives the session, the whole batch and the duplicate checkbox state. Any
        // exception is shown and the method returns without the success message.
        try {
            facturacion.app.AppContext.DataAccess.importInvoices(facturacion.app.AppContext.Session,
                            invoices, skipDuplicatesCheck.isSelected());
        } catch (Exception ex) {
            reutil.UtilI.showError(this, ex);
            return;
        }

        reutil.UtilI.showMessage(this, "Listo. Importación realizada según las filas seleccionadas.");
        updateButtonStates();
        // updateButtonStates re-enables save while rows remain selected. Disabling it afterwards
        // keeps the same selection from being saved again straight away.
        saveButton.setEnabled(false);
    }

    /**
     * Normalizes date text. '/' and '.' become '-', the text is trimmed, and a two-digit year is
     * widened by inserting "20" before it. Then each lowercase Spanish month abbreviation enclosed
     * in hyphens is replaced by its two-digit number, hyphens included. Example: "5.3.24" becomes
     * "5-3-24", then "5-3-2024". Empty text stays empty.
     */
    private String normalizeDate(String date) {
        date = date.replace("/", "-").replace(".", "-").trim();

        // The year test looks for a '-' third from the end, meaning exactly two characters follow
        // the last separator. "05-03-2024" has a digit in that spot and is left alone.
        if ((date.length() >= 3) && (date.charAt(date.length() - 3) == '-')) {
            date = date.substring(0, date.length() - 2) + "20"
                   + date.substring(date.length() - 2);
        }

        date = date.replace("-ene-", "01");
        date = date.replace("-feb-", "02");
        date = date.replace("-mar-", "03");
        date = date.replace("-abr-", "04");
        date = date.replace("-may-", "05");
        date = date.replace("-jun-", "06");
        date = date.replace("-jul-", "07");
        date = date.replace("-ago-", "08");
        date = date.replace("-sep-", "09");
        date = date.replace("-oct-", "10");
        date = date.replace("-nov-", "11");
        date = date.replace("-dic-", "12");

        return date;
    }

    /**
     * A silent version of the per-row checks in importInvoices that returns false at the first
     * failure instead of showing a message. It has no totals-balance test, so a row whose amounts
     * do not add up still counts as valid. Callers must run updateColumnIndexes first.
     */
    private boolean isRowValid(int i) {
        facturacion.ent.InvoiceData invoice = new facturacion.ent.InvoiceData();

        invoice.rut = "" + data.get(i, rutColumn);
        invoice.client = "" + data.get(i, clientColumn);

        if (invoice.client.length() == 0) {
            return false;
        }

        // Fecha
        String date = "" + data.get(i, dateColumn);

        date = normalizeDate(date);

        if (date.length() == 0) {
            return false;
        }

        try {
            invoice.date = new reutil.Fecha(date);
        } catch (Exception ex) {
            return false;
        }

        if (!reutil.UtilFechas.esFecha(date)) {
            return false;
        }

        // Recepción
        String receptionDate = "" + data.get(i, receptionDateColumn);

        receptionDate = normalizeDate(receptionDate);

        if (receptionDate.length() != 0) {
            // Repeats part of normalizeDate on its output. For a normalized value such as
            // "05-03-2024", neither step changes anything.
            receptionDate = receptionDate.replace("/", "-");

            if ((receptionDate.length() >= 3) && (receptionDate.charAt(receptionDate.length() - 3) == '-')) {
                receptionDate = receptionDate.substring(0, receptionDate.length() - 2) + "20"
                                + receptionDate.substring(receptionDate.length() - 2);
            }

            try {
                invoice.receptionDate = new reutil.Fecha(receptionDate);
            } catch (Exception ex) {
                return false;
            }

            if (!reutil.UtilFechas.esFecha(receptionDate)) {
                return false;
            }
        }

        // Número Doc.
        String number = ("" + data.get(i, numberColumn)).trim().replace(".", "");

        if (!reutil.Validador.esInt(number, 1)) {
            // As in importInvoices, the number text is trimmed and its dots removed before the
            // test, so "1.234" is accepted here too.
            return false;
        }

        invoice.number = Integer.parseInt(number);

        // tipo
        String type = "" + data.get(i, typeColumn);

        if (type.length() == 0) {
            return false;
        }

        if (type.endsWith(".")) {
            type = type.substring(0, type.length() - 1);
        }

        String type2 = type.replace("/", "-").replace(".", "-");

        invoice.type = reutil.DocumentType.find(type2, docTypes);

        if (invoice.type == -1) {
            return false;
        }

        // exento
        if (data.tieneAlgo(i, exemptColumn)) {
            String number2 = "" + data.get(i, exemptColumn);

            number2 = number2.replace(".", "").replace(",", "").trim();

            if (number2.startsWith("$")) {
                number2 = number2.substring(1).trim();
            }

            if (number2.startsWith("-")) {
                number2 = number2.substring(1).trim(); // por si está en negativo
            }

            if (!reutil.Validador.esLong(number2, 0L)) {
                return false;
            }

            invoice.exempt = Long.parseLong(number2);
        }

        // neto
        if (data.tieneAlgo(i, netColumn)) {
            String number2 = "" + data.get(i, netColumn);

            number2 = number2.replace(".", "").replace(",", "").trim();

            if (number2.startsWith("$")) {
                number2 = number2.substring(1).trim();
            }

            if (number2.startsWith("-")) {
                number2 = number2.substring(1).trim(); // por si está en negativo
            }

            if (!reutil.Validador.esLong(number2, 0L)) {
                return false;
            }

            invoice.net = Long.parseLong(number2);
        }

        // iva
        if (data.tieneAlgo(i, vatColumn)) {
            String number2 = "" + data.get(i, vatColumn);

            number2 = number2.replace(".", "").replace(",", "").trim();

            if (number2.startsWith("$")) {
                number2 = number2.substring(1).trim();
            }

            if (number2.startsWith("-")) {
                number2 = number2.substring(1).trim(); // por si está en negativo
            }

            if (!reutil.Validador.esLong(number2, 0L)) {
                return false;
            }

            invoice.vat = Long.parseLong(number2);
        }

        // total
        if (data.tieneAlgo(i, totalColumn)) {
            String number2 = "" + data.get(i, totalColumn);

            number2 = number2.replace(".", "").replace(",", "").trim();

            if (number2.startsWith("$")) {
                number2 = number2.substring(1).trim();
            }

            if (number2.startsWith("-")) {
                number2 = number2.substring(1).trim(); // por si está en negativo
            }

            if (!reutil.Validador.esLong(number2, 0L)) {
                return false;
            }

            invoice.total = Long.parseLong(number2);
        }

        // impuesto adicional
        if (data.tieneAlgo(i, extraTaxColumn)) {
            String number2 = "" + data.get(i, extraTaxColumn);

            number2 = number2.replace(".", "").replace(",", "").trim();

            if (number2.startsWith("$")) {
                number2 = number2.substring(1).trim();
            }

            if (number2.startsWith("-")) {
                number2 = number2.substring(1).trim(); // por si está en negativo
            }

            if (!reutil.Validador.esLong(number2, 0L)) {
                return false;
            }

            invoice.extraTax = Long.parseLong(number2);

            if (invoice.extraTax > 0) {
                number2 = "" + data.get(i, extraTaxCodeColumn);

                if (!reutil.Validador.esInt(number2, 1)) {
                    return false;
                }

                invoice.extraTaxCode = Integer.parseInt("" + data.get(i, extraTaxCodeColumn));
            }
        }

        // RUT
        invoice.rut = reutil.Util.cleanRut(invoice.rut);

        // The same empty-RUT rule as importInvoices, split into two tests.
        if (invoice.rut.length() == 0) {
            // sólo se acepta RUT vacío en documentos nulos sin montos
            if ((invoice.exempt > 0) || (invoice.net > 0) || (invoice.vat > 0) || (invoice.total > 0)) {
                return false;
            }

            if (invoice.client.toUpperCase().indexOf("NULA") == -1) {
                return false;
            }
        }
        else if (!reutil.Validador.esRut(invoice.rut)) {
            return false;
        }

        // valores válidos
        if ((invoice.net == 0) && (invoice.exempt == 0) && (invoice.rut.length() > 0)) {
            return false;
        }

        if ((invoice.net == 0) && (invoice.extraTax > 0)) {
            return false;
        }

        return true;
    }

    /**
     * Reads the chosen file into data, shows it in dataTable and rebuilds the title row. The
     * column count must be an integer from 6 to 18. A cancelled chooser, a read error or an empty
     * file returns without touching the tables, and an empty file also sets data to null.
     */
    private void loadFile(ActionEvent ae) {
        if (!reutil.Validador.esInt(columnCountField.getText(), 6, 18)) {
            reutil.UtilI.showError(this, "Indique correcta cantidad de columnas, de 6 a 18");
            return;
        }

        // parseInt runs only after esInt has accepted the same text with the 6 to 18 bounds.
        int columns = Integer.parseInt(columnCountField.getText());

        File file = reutil.UtilI.chooseFile(this, "Abrir archivo de texto con tabulaciones");

        if (file == null) {
            return;
        }

        reutil.LectorArchTab importer = new reutil.LectorArchTab(file, columns);

        try {
            // If reading fails, data keeps its previous value, because the assignment never
            // happens.
            data = importer.leer();
        } catch (Exception ex) {
            reutil.UtilI.showError(this, ex);
            return;
        }

        if (data.size() == 0) {
            data = null;
            reutil.UtilI.showError(this, "El archivo no tiene nada");
            return;
        }

        data.formatear();

        // if now less cols than 14, add
        if (columns < 14) {
            // Padding guarantees at least 14 columns, so every invoice field has a column to map
            // to. For example, 12 requested columns get 2 empty ones, giving 14 columns of width
            // 100 / 14 = 7 each.
            data.agregarCols(14 - columns, "");
            columns = 14;
        }

        data.inicializarColumnas(columns);
        // The column tools below look columns up by letter through data.getNColLetra.
        data.ponerTitulosLetras();

        fileNameField.setText(file.getName());

        int[] cWidths = new int[columns];

        for (int i = 0; i < columns; i++) {
            cWidths[i] = 100 / columns;
        }

        reutil.UtilI.fillTable(dataTable, cWidths, data);
        // The header table gets the same column count, so every data column has a title slot above
        // it.
        createHeaders(columns);
        updateButtonStates();
    }

    /**
     * Deletes the selected rows from data and redraws the table while keeping the user's column
     * arrangement. Rows are removed from the highest index down so earlier indexes stay valid:
     * deleting rows 2 and 5 removes 5 first and leaves row 2 in place. The view order is recorded
     * before fillTable and restored after it.
     */
    private void reorderColumns(ActionEvent ae) {
        int[] rows = reutil.UtilI.getSelectedRows(dataTable);

        for (int i = rows.length - 1; i >= 0; i--) {
            int row = rows[i];

            data.eliminarFila(row);
        }

        int cols = data.getNCols();

        // origOrder[i] is the model column shown at view position i before the rebuild.
        int[] origOrder = new int[cols];

        for (int i = 0; i < cols; i++) {
            origOrder[i] = dataTable.convertColumnIndexToModel(i);
        }

        int[] cWidths = new int[cols];

        for (int i = 0; i < cols; i++) {
            cWidths[i] = 100 / cols;
        }

        reutil.UtilI.fillTable(dataTable, cWidths, data);

        // move data table columns
        for (int i = 0; i < cols; i++) {
            // Positions below i are already restored, so each model column is found at i or later
            // and moved left. Example: origOrder {2,0,1} with a rebuilt view of 0,1,2. At i=0,
            // model 2 moves from view 2 to 0, giving 2,0,1, and the later positions already match.
            int origIndex = dataTable.convertColumnIndexToView(origOrder[i]);

            if (origIndex != i) {
                dataTable.moveColumn(origIndex, i);
            }
        }

        dataTable.doLayout();
        // The header keeps its own order; only the widths are copied across.
        copyWidthsToHeader();
    }

    /**
     * Empties the listed columns in the selected rows. Letters come comma-separated, e.g. "B, D".
     * Every letter is resolved before any cell changes, so one unknown letter aborts with nothing
     * cleared. Each cell is written twice: in data by model column and in dataTable by view
     * column.
     */
    private void clearColumnContent(ActionEvent ae) {
        String option = reutil.UtilI.askText(this, "Letra de Columna a borrar contenido?\n"
                        + "\n(pueden ser varias separadas por coma)");

        if (option == null) {
            return;
        }

        Vector options = reutil.Util.getPartesString(option, ",");
        int[] columns = new int[options.size()];

        for (int i = 0; i < options.size(); i++) {
            String opt = ((String) options.get(i)).trim();
            // getNColLetra returns -1 for a letter with no column.
            int col = data.getNColLetra(opt);

            if (col == -1) {
                reutil.UtilI.showError(this, "NO HAY columna con letra '" + opt + "'");
                return;
            }

            columns[i] = col;
        }

        for (int i = 0; i < columns.length; i++) {
            int col = columns[i];
            int col2 = dataTable.convertColumnIndexToView(col);
            // The selected rows are read again for each column; clearing cells does not change the
            // selection.
            int[] rows = reutil.UtilI.getSelectedRows(dataTable);

            for (int j = 0; j < rows.length; j++) {
                int row = rows[j];

                dataTable.setValueAt("", row, col2);
                data.set(row, col, "");
            }
        }
    }

    /**
     * Selects exactly the rows isRowValid accepts, after dropping any existing selection.
     */
    private void selectValidRows(ActionEvent ae) {
        updateColumnIndexes();

        // empezar de nuevo
        dataTable.removeRowSelectionInterval(0, data.size() - 1);

        for (int i = 0; i < data.size(); i++) {
            if (isRowValid(i)) {
                // Each valid row is added as its own one-row interval, so the valid rows need not
                // be contiguous.
                dataTable.addRowSelectionInterval(i, i);
            }
        }
    }

    /**
     * The mirror of selectValidRows. It selects the rows isRowValid rejects, which are rows
     * importInvoices would stop on, apart from its totals prompt.
     */
    private void selectInvalidRows(ActionEvent ae) {
        updateColumnIndexes();

        // empezar de nuevo
        dataTable.removeRowSelectionInterval(0, data.size() - 1);

        for (int i = 0; i < data.size(); i++) {
            if (!isRowValid(i)) {
                dataTable.addRowSelectionInterval(i, i);
            }
        }
    }

    private void selectAllRows(ActionEvent ae) {
        // marcar todos
        dataTable.addRowSelectionInterval(0, data.size() - 1);
    }

    /**
     * Appends "-" plus the check digit from reutil.Util.calcDV to each non-empty cell of the
     * chosen column in the selected rows. For example, "12345678" becomes "12345678-" followed by
     * calcDV's result.
     */
    private void addCheckDigit(ActionEvent ae) {
        int[] rows = reutil.UtilI.getSelectedRows(dataTable);
        String letter = reutil.UtilI.askText(this, "Letra de Columna que contiene RUT sin dígito verificador?");

        if (letter == null) {
            return;
        }

        // An unknown letter is reported and nothing changes.
        int col = data.getNColLetra(letter);

        if (col == -1) {
            reutil.UtilI.showError(this, "NO HAY columna con letra " + letter);
            return;
        }

        int col2 = dataTable.convertColumnIndexToView(col);

        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            String rut = "" + data.get(row, col);

            if (rut.length() == 0) {
                continue;
            }

            rut = rut + "-" + reutil.Util.calcDV(rut);

            dataTable.setValueAt(rut, row, col2);
            data.set(row, col, rut);
        }
    }

    /**
     * Appends one column's text to another for the selected rows and empties the source. The
     * target is asked for first, then the source, and naming the same column twice is refused. Per
     * row: if both cells are empty the row is left alone, if one is empty the other is copied, and
     * if both are filled they are joined with a space, so "Juan" and "Pérez" give "Juan Pérez".
     */
    private void mergeColumns(ActionEvent ae) {
        String letter = reutil.UtilI.askText(this, "Letra de la Columna a la cual se le agregará el contenido de otra?");

        if (letter == null) {
            return;
        }

        int col1 = data.getNColLetra(letter);

        if (col1 == -1) {
            reutil.UtilI.showError(this, "NO HAY columna con letra " + letter);
            return;
        }

        letter = reutil.UtilI.askText(this, "Letra de la Columna cuyo contenido se anexará a la otra?");

        if (letter == null) {
            return;
        }

        int col2 = data.getNColLetra(letter);

        if (col2 == -1) {
            reutil.UtilI.showError(this, "NO HAY columna con letra " + letter);
            return;
        }

        if (col1 == col2) {
            reutil.UtilI.showError(this, "Ha indicado LA MISMA COLUMNA");
            return;
        }

        int col1a = dataTable.convertColumnIndexToView(col1);
        int col2a = dataTable.convertColumnIndexToView(col2);
        int[] rows = reutil.UtilI.getSelectedRows(dataTable);

        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            String val1 = "" + data.get(row, col1);
            String val2 = "" + data.get(row, col2);
            String newval = "";

            if (val1.length() == 0) {
                if (val2.length() == 0) {
                    continue;
                } else {
                    newval = val2;
                }
            } else {
                if (val2.length() == 0) {
                    newval = val1;
                } else {
                    newval = val1 + " " + val2;
                }
            }

            // The target takes the merged text and the source is cleared, in the table by view
            // column and in data by model column.
            dataTable.setValueAt(newval, row, col1a);
            dataTable.setValueAt("", row, col2a);
            data.set(row, col1, newval);
            data.set(row, col2, "");
        }

        for (int i = 0; i < data.size(); i++) {
        }
    }

    /**
     * Opens the row popup at the press point on reorderButton, with no popup-trigger or
     * column-selection check.
     */
    private void showPopupMenu(MouseEvent me) {
        popupMenu.show(me.getComponent(), me.getX(), me.getY());
    }

    /**
     * Trims the current selection to at most max rows so it fits under MAX_ROWS. Rows from
     * position max onward in the selected-row array are unselected: with 8000 selected and max
     * 6000, the last 2000 in that array are dropped. A value of zero or less changes nothing.
     */
    private void shortenSelection(ActionEvent ae) {
        int max = reutil.UtilI.askInt(this,
                        "Se acortará la cantidad de filas seleccionadas.\n"
                        + "\nCual será el tope máximo de filas seleccionadas? (puede ser hasta "
                        + MAX_ROWS + ")", Integer.valueOf(MAX_ROWS), 1);

        if (max <= 0) {
            return;
        }

        int[] rows = reutil.UtilI.getSelectedRows(dataTable);

        // The array is read before this loop, so unselecting rows here does not shift the
        // positions being visited.
        for (int i = max; i < rows.length; i++) {
            int row = rows[i];

            dataTable.removeRowSelectionInterval(row, row);
        }

        reutil.UtilI.showMessage(this, "Listo. Se han seleccionado sólo hasta " + max + " filas.");
    }

    /**
     * Prefixes each non-empty cell of a chosen column in the selected rows with the given text and
     * a space, so prefix "OC" turns "123" into "OC 123". If askText returns null for either
     * prompt, nothing changes.
     */
    private void addColumnPrefix(ActionEvent ae) {
        int[] rows = reutil.UtilI.getSelectedRows(dataTable);
        String option = reutil.UtilI.askText(this, "Letra de Columna a ponerle un prefijo?");

        if (option == null) {
            return;
        }

        int col = data.getNColLetra(option);

        if (col == -1) {
            reutil.UtilI.showError(this, "NO HAY columna con letra " + option);
            return;
        }

        option = reutil.UtilI.askText(this, "Prefijo para la columna " + option + "?");

        if (option == null) {
            return;
        }

        // The table is written by view column and data by model column, as in the other column
        // tools.
        int col2 = dataTable.convertColumnIndexToView(col);

        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            String val1 = "" + data.get(row, col);

            if (val1.length() == 0) {
                continue;
            }

            dataTable.setValueAt(option + " " + val1, row, col2);
            data.set(row, col, option + " " + val1);
        }
    }

    /**
     * Lists the RUT column cells that fail esRut after cleanRut, one per line, showing the trimmed
     * text as typed. Empty cells are skipped; importInvoices judges empty RUTs by the
     * void-document rule instead. An empty dialog means every non-empty RUT passed.
     */
    private void listInvalidRuts(ActionEvent ae) {
        // The RUT column is found through the titles, so the list follows wherever the "RUT Cli."
        // title was dragged.
        updateColumnIndexes();

        String mensaje = "";

        for (int i = 0; i < data.size(); i++) {
            String rut = "" + data.get(i, rutColumn);

            rut = rut.trim();

            if (rut.length() == 0) {
                continue;
            }

            if (!reutil.Validador.esRut(reutil.Util.cleanRut(rut))) {
                mensaje += rut + "\n";
            }
        }

        reutil.UtilI.showTextDialog(this, "RUTs incorrectos", mensaje);
    }

    private void onInitialized() {
    }
}
