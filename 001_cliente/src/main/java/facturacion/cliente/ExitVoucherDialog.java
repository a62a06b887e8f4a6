/*
 * A three-step wizard dialog that builds an exit voucher, saves it through the remote catalog
 * service, and then prints it or exports it as a PDF. Step 0 collects the date, title,
 * observations and detail lines, each line tied to the chosen warehouse. Step 1 sets the optional
 * keeper and picker, and step 2 shows a paged preview and offers save, then print or PDF. All
 * handlers go through actionPerformed, change the step, the voucher or the flags saved, printed,
 * pdfReady and connectionLost, and then call updateControls, which rebuilds every enabled and
 * visible state from those fields. resetVoucher starts a new voucher and keeps the previous date.
 */
package facturacion.cliente;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.io.File;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.DatosIniciales;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.EmployeeAssignment;
import facturacion.ent.Product2;
import facturacion.ent.ValeSalida;
import facturacion.ent.VoucherDetail;
import facturacion.ent.Warehouse;
import reutil.Fecha;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Listens to its own buttons, the code field and the details table, so one instance handles every
 * event and sorts them by source.
 */
public class ExitVoucherDialog extends
        javax.swing.JDialog implements ActionListener, KeyListener, MouseListener {

    /**
     * Current wizard step, 0 to 2; it doubles as the tab index, since the tabs are added in the
     * same order.
     */
    private int step = 0;
    /**
     * Set to 3 by resetVoucher; the code field is editable only when it is 3, and the value is
     * also passed to the detail edit dialog.
     */
    private int accessMode;
    /**
     * Set when a save fails with a RemoteException; while true, updateControls disables navigation
     * and shows the clickable warning label, until a later save succeeds or the voucher is reset.
     */
    private boolean connectionLost = false;
    /**
     * The voucher being built; resetVoucher replaces it and every handler writes into it.
     */
    private ValeSalida voucher;
    /**
     * Renders the preview into previewPanel and also prints and exports the saved voucher; created
     * before the first resetVoucher because updateControls reads its page counters.
     */
    private StockVoucherPrinter previewPager;
    /**
     * True only after printVoucher reports success; checked together with pdfReady before
     * finishing without a confirmation.
     */
    private boolean printed = false;
    private boolean pdfReady = false;
    /**
     * True when the PDF path reached the clipboard; when false, the path is shown in
     * pdfLocationField instead.
     */
    private boolean pdfCopied = false;
    /**
     * Once true, save, back, cancel and done are disabled, while print, PDF and TERMINAR become
     * enabled.
     */
    private boolean saved = false;
    private Warehouse warehouse = null;
    /**
     * True when the initial data supplied a default warehouse; the warehouse button then stays
     * disabled, and resets leave the chosen warehouse as it is.
     */
    private boolean warehouseSet = false;
    private javax.swing.JButton backButton;
    private javax.swing.JButton warehouseButton;
    private javax.swing.JButton keeperButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton dateButton;
    private javax.swing.ButtonGroup buttonGroupOne;
    private javax.swing.ButtonGroup buttonGroupTwo;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton sendPdfButton;
    private javax.swing.JButton printButton;
    private javax.swing.JButton doneButton;
    private javax.swing.JButton nextPageButton;
    private javax.swing.JButton prevPageButton;
    private javax.swing.JButton addProductButton;
    private javax.swing.JButton clearKeeperButton;
    private javax.swing.JButton clearRetiraButton;
    private javax.swing.JButton pickRetiraButton;
    private javax.swing.JButton nextButton;
    private javax.swing.JLabel warehouseLabel;
    private javax.swing.JLabel addLabel;
    private javax.swing.JLabel step2Label;
    private javax.swing.JLabel dateLabel;
    private javax.swing.JLabel step1Label;
    private javax.swing.JLabel retiraLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel pagerPanel;
    private javax.swing.JPanel emptyPanel;
    private javax.swing.JPanel titlePanel;
    private javax.swing.JPanel rootPanel;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JPanel observationsPanel;
    private javax.swing.JPanel printPanel;
    private javax.swing.JScrollPane observationsScroll;
    private javax.swing.JLabel keeperLabel;
    private javax.swing.JLabel codeLabel;
    private javax.swing.JLabel pageLabel;
    private javax.swing.JLabel savedLabel;
    private javax.swing.JLabel interruptedLabel;
    private javax.swing.JLabel pdfLocationLabel;
    private javax.swing.JPanel addPanel;
    private javax.swing.JPanel datePanel;
    private javax.swing.JPanel extraDataPanel;
    private javax.swing.JPanel extraDataTab;
    private javax.swing.JPanel previewPanel;
    private javax.swing.JTabbedPane tabs;
    private javax.swing.ButtonGroup buttonGroupThree;
    private javax.swing.JScrollPane detailsScroll;
    private javax.swing.JTable detailsTable;
    private javax.swing.JTextField warehouseField;
    private javax.swing.JTextField keeperField;
    private javax.swing.JTextField codeField;
    private javax.swing.JTextField dateField;
    private javax.swing.JTextArea observationsArea;
    private javax.swing.JTextField pdfLocationField;
    private javax.swing.JTextField retiraField;
    private javax.swing.JTextField titleField;
    private javax.swing.JPanel buttonPanel;

    /**
     * Crea dialogo de emisión de vales de salida
     */
    public ExitVoucherDialog(JFrame parent, boolean modal) {
        // If the initial data cannot be loaded, the dialog is disposed without ever being shown.
        super(parent, modal);
        if (!loadInitialData()) {
            dispose();
            return;
        }
        UtilI.showWindow((Window) ExitVoucherDialog.this);
    }

    /**
     * Builds the components first, because every later step here writes into them; returns false
     * only when the initial data call throws.
     */
    private boolean loadInitialData() {
        buildComponents();
        sendPdfButton.setVisible(false);
        DatosIniciales di;
        try {
            di = AppContext.DataAccess.getInitialData(AppContext.Session);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        // When codeEntry is 0, the code field and its label are hidden, so products can only be
        // added through the search dialog.
        if (di.codeEntry == 0) {
            codeLabel.setVisible(false);
            codeField.setVisible(false);
        }
        // A default warehouse from the initial data is fixed for the life of the dialog through
        // warehouseSet.
        if (di.defaultWarehouse != null) {
            warehouse = di.defaultWarehouse;
            warehouseField.setText(warehouse.name);
            warehouseSet = true;
        }
        // The pager draws into previewPanel with the print settings from the initial data.
        previewPager = new StockVoucherPrinter(this,
                previewPanel, di.printSettings);
        // Runs after the pager exists, because resetVoucher ends in updateControls, which queries
        // previewPager.
        resetVoucher();
        return true;
    }

    /**
     * Activa y desactiva controles
     */
    private void updateControls() {
        // Going back is allowed from step 1 onward and only until the voucher is saved, so a saved
        // voucher cannot be edited.
        backButton.setEnabled(step >= 1 && !saved);
        cancelButton.setEnabled(!saved);
        doneButton.setEnabled(!saved);
        // Disables all three tabs and then enables only the current one, so tabs cannot be
        // switched by clicking; the step changes only through the wizard buttons.
        for (int i = 0; i <= 2; i++) {
            tabs.setEnabledAt(i, false);
        }
        tabs.setEnabledAt(step, true);
        tabs.setSelectedIndex(step);
        // The done shortcut appears only in steps 0 and 1, because in step 2 the save button does
        // that job.
        doneButton.setVisible(step <= 1);
        warehouseButton.setEnabled(!warehouseSet);
        codeField.setEditable(accessMode == 3);
        // In step 2, save stays enabled until a save succeeds; print, PDF and TERMINAR require a
        // saved voucher, because they use its number.
        if (step < 2) {
            nextButton.setText("Siguiente >");
            nextButton.setEnabled(true);
        } else {
            saveButton.setEnabled(!saved);
            sendPdfButton.setEnabled(saved);
            printButton.setEnabled(saved);
            nextButton.setText("TERMINAR");
            nextButton.setEnabled(saved);
        }
        clearKeeperButton.setEnabled(voucher.keeperId != 0);
        clearRetiraButton.setEnabled(voucher.pickerId != 0);
        // The pager's current page starts at 0. With 3 pages on page 0, the test 1 < 3 enables
        // next and 1 > 1 disables previous; on page 2, next is disabled.
        nextPageButton.setEnabled(previewPager.getCurrentPage() + 1 < previewPager.getPageCount());
        prevPageButton.setEnabled(previewPager.getCurrentPage() + 1 > 1);
        savedLabel.setVisible(saved);
        pdfLocationLabel.setVisible(pdfReady);
        pdfLocationField.setVisible(pdfReady && !pdfCopied);
        interruptedLabel.setVisible(connectionLost);
        // Applied last, so a lost connection overrides every navigation enable set above and
        // leaves only the save button to retry.
        if (connectionLost) {
            backButton.setEnabled(false);
            nextButton.setEnabled(false);
            cancelButton.setEnabled(false);
            doneButton.setEnabled(false);
        }
    }

    /**
     * Resetea formulario y objetos.
     */
    private void resetVoucher() {
        // Keeps the previous voucher's date when it has one, so consecutive vouchers share a date;
        // on the first call, a new Fecha is used.
        step = 0;
        connectionLost = false;
        Fecha dv;
        if (voucher != null && voucher.date != null) {
            dv = voucher.date;
        } else {
            dv = new Fecha();
        }
        voucher = new ValeSalida();
        voucher.date = dv;
        // The new voucher has no title, observations, keeper or picker yet.
        titleField.setText("");
        observationsArea.setText("");
        keeperField.setText("");
        retiraField.setText("");
        // Redraws the date and empties the details table from the new voucher.
        refreshHeader();
        // Every reset puts back the default warehouse, unless the initial data fixed one.
        if (!warehouseSet) warehouse = DocumentTypes.defaultWarehouse;
        warehouseField.setText(warehouse == null ? "" : warehouse.name);
        // Clearing printed, pdfReady and saved is what unlocks editing again; pdfCopied is left
        // alone because it is only read while pdfReady is true.
        printed = false;
        pdfReady = false;
        saved = false;
        accessMode = 3;
        updateControls();
        titleField.requestFocus();
    }

    /**
     * Creates the widgets, lays them out at absolute positions, and registers this dialog as the
     * listener for each interactive component.
     */
    private void buildComponents() {
        buttonGroupOne = new javax.swing.ButtonGroup();
        buttonGroupTwo = new javax.swing.ButtonGroup();
        buttonGroupThree = new javax.swing.ButtonGroup();
        rootPanel = new javax.swing.JPanel();
        tabs = new javax.swing.JTabbedPane();
        mainPanel = new javax.swing.JPanel();
        datePanel = new javax.swing.JPanel();
        dateLabel = new javax.swing.JLabel();
        dateField = new javax.swing.JTextField();
        dateButton = new javax.swing.JButton();
        addPanel = new javax.swing.JPanel();
        warehouseLabel = new javax.swing.JLabel();
        warehouseField = new javax.swing.JTextField();
        warehouseButton = new javax.swing.JButton();
        addLabel = new javax.swing.JLabel();
        addProductButton = new javax.swing.JButton();
        codeLabel = new javax.swing.JLabel();
        codeField = new javax.swing.JTextField();
        titlePanel = new javax.swing.JPanel();
        titleField = new javax.swing.JTextField();
        observationsPanel = new javax.swing.JPanel();
        observationsScroll = new javax.swing.JScrollPane();
        observationsArea = new javax.swing.JTextArea();
        detailsPanel = new javax.swing.JPanel();
        detailsScroll = new javax.swing.JScrollPane();
        detailsTable = new javax.swing.JTable();
        extraDataTab = new javax.swing.JPanel();
        extraDataPanel = new javax.swing.JPanel();
        keeperLabel = new javax.swing.JLabel();
        keeperField = new javax.swing.JTextField();
        keeperButton = new javax.swing.JButton();
        retiraLabel = new javax.swing.JLabel();
        retiraField = new javax.swing.JTextField();
        pickRetiraButton = new javax.swing.JButton();
        clearKeeperButton = new javax.swing.JButton();
        clearRetiraButton = new javax.swing.JButton();
        printPanel = new javax.swing.JPanel();
        printButton = new javax.swing.JButton();
        step1Label = new javax.swing.JLabel();
        previewPanel = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        step2Label = new javax.swing.JLabel();
        sendPdfButton = new javax.swing.JButton();
        pdfLocationLabel = new javax.swing.JLabel();
        pdfLocationField = new javax.swing.JTextField();
        savedLabel = new javax.swing.JLabel();
        pagerPanel = new javax.swing.JPanel();
        pageLabel = new javax.swing.JLabel();
        emptyPanel = new javax.swing.JPanel();
        prevPageButton = new javax.swing.JButton();
        nextPageButton = new javax.swing.JButton();
        interruptedLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        doneButton = new javax.swing.JButton();
        backButton = new javax.swing.JButton();
        nextButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing the window disposes it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Emisión de Vale de Salida");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        rootPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        datePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Fecha de Emisión", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        datePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        dateLabel.setText("Emisión");
        datePanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        // The date can be changed only through the picker opened by dateButton.
        dateField.setEditable(false);
        datePanel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 27, 90, -1));

        dateButton.setText("...");
        dateButton.addActionListener(this);
        datePanel.add(dateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 27, -1, -1));

        mainPanel.add(datePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 279, 63));

        addPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Agregar detalle", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        addPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        warehouseLabel.setText("1.- DE LA BODEGA :  ");
        addPanel.add(warehouseLabel);

        // Read-only; warehouseButtonActionPerformed and resetVoucher fill it.
        warehouseField.setEditable(false);
        warehouseField.setPreferredSize(new java.awt.Dimension(170, 20));
        addPanel.add(warehouseField);

        warehouseButton.setText("...");
        warehouseButton.addActionListener(this);
        addPanel.add(warehouseButton);

        addLabel.setText("    2.- AGREGAR : ");
        addPanel.add(addLabel);

        addProductButton.setText("Producto");
        addProductButton.addActionListener(this);
        addPanel.add(addProductButton);

        codeLabel.setText("CÓDIGO: ");
        addPanel.add(codeLabel);

        codeField.setPreferredSize(new java.awt.Dimension(120, 20));
        // A JTextField fires its action on Enter, which triggers the lookup by product code.
        codeField.addActionListener(this);
        addPanel.add(codeField);

        mainPanel.add(addPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 279, 747, 54));

        titlePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Título", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        titlePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        titlePanel.add(titleField, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, 342, -1));

        mainPanel.add(titlePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 9, 396, 63));

        observationsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Observaciones"));
        observationsPanel.setLayout(new java.awt.BorderLayout());

        observationsArea.setColumns(20);
        observationsArea.setRows(3);
        observationsScroll.setViewportView(observationsArea);

        observationsPanel.add(observationsScroll, java.awt.BorderLayout.CENTER);

        mainPanel.add(observationsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 342, 756, 99));

        detailsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        detailsPanel.setLayout(new java.awt.BorderLayout());

        // The model starts empty; fillDetailsTable replaces the whole content on every refresh.
        detailsTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][] {

                },
                new String[] {

                }
        ));
        // Key presses delete the selected detail; mouse double-clicks edit it.
        detailsTable.addKeyListener(this);
        detailsTable.addMouseListener(this);
        detailsScroll.setViewportView(detailsTable);

        detailsPanel.add(detailsScroll, java.awt.BorderLayout.CENTER);

        mainPanel.add(detailsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 81, 756, 198));

        tabs.addTab("Datos Salida", mainPanel);

        extraDataTab.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        extraDataPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Más Datos"));
        extraDataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        keeperLabel.setText("Bodeguero");
        extraDataPanel.add(keeperLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

        // Both person fields are read-only and are set only through the employee selection and
        // clear buttons.
        keeperField.setEditable(false);
        extraDataPanel.add(keeperField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 36, 252, -1));

        keeperButton.setText("...");
        keeperButton.addActionListener(this);
        extraDataPanel.add(keeperButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 36, -1, -1));

        retiraLabel.setText("Quien Retira");
        extraDataPanel.add(retiraLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

        retiraField.setEditable(false);
        extraDataPanel.add(retiraField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 63, 252, -1));

        pickRetiraButton.setText("...");
        pickRetiraButton.addActionListener(this);
        extraDataPanel.add(pickRetiraButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 63, -1, -1));

        clearKeeperButton.setText("x");
        clearKeeperButton.addActionListener(this);
        extraDataPanel.add(clearKeeperButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 36, -1, -1));

        clearRetiraButton.setText("x");
        clearRetiraButton.addActionListener(this);
        extraDataPanel.add(clearRetiraButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 63, -1, -1));

        extraDataTab.add(extraDataPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 135, 486, 108));

        tabs.addTab("Más Datos", extraDataTab);

        printPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        printPanel.add(printButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 315, -1, -1));

        step1Label.setForeground(new java.awt.Color(0, 0, 255));
        step1Label.setText("PASO 1: GUARDAR");
        printPanel.add(step1Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 144, -1, -1));

        previewPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Preview", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        previewPanel.setLayout(new java.awt.BorderLayout());
        printPanel.add(previewPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 370, 405));

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        printPanel.add(saveButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 189, -1, -1));

        step2Label.setForeground(new java.awt.Color(0, 0, 255));
        step2Label.setText("PASO 2: IMPRIMIR");
        printPanel.add(step2Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 270, -1, -1));

        sendPdfButton.setText("Enviar PDF por E-mail");
        sendPdfButton.addActionListener(this);
        printPanel.add(sendPdfButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 18, -1, -1));

        pdfLocationLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        pdfLocationLabel.setForeground(new java.awt.Color(0, 160, 0));
        pdfLocationLabel.setText("UBICACIÓN DE ARCHIVO EN PORTAPAPELES");
        printPanel.add(pdfLocationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 45, -1, -1));

        // Filled only when the PDF path could not be copied to the clipboard.
        pdfLocationField.setEditable(false);
        printPanel.add(pdfLocationField, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 63, 306, -1));

        savedLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        savedLabel.setForeground(new java.awt.Color(0, 160, 0));
        savedLabel.setText("VALE GUARDADO CON NÚMERO ...");
        printPanel.add(savedLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 216, -1, -1));

        pageLabel.setText("Página 1 de 1");
        pagerPanel.add(pageLabel);
        pagerPanel.add(emptyPanel);

        prevPageButton.setText("<");
        prevPageButton.addActionListener(this);
        pagerPanel.add(prevPageButton);

        nextPageButton.setText(">");
        nextPageButton.addActionListener(this);
        pagerPanel.add(nextPageButton);

        printPanel.add(pagerPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 414, 342, -1));

        interruptedLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        interruptedLabel.setForeground(new java.awt.Color(255, 0, 0));
        interruptedLabel.setText("<HTML><U>CONEXIÓN INTERRUMPIDA...</U></YHTML>");
        // Clicking this label opens the explanation of what an interrupted save means.
        interruptedLabel.addMouseListener(this);
        printPanel.add(interruptedLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 171, -1, -1));

        tabs.addTab("Impresión", printPanel);

        // The tab order main, extra data, printing must stay in step with the step values 0, 1 and
        // 2 used by updateControls.
        rootPanel.add(tabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, -1, 783, 480));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        doneButton.setText("Listo!");
        doneButton.addActionListener(this);
        buttonPanel.add(doneButton);

        backButton.setText("< Atrás");
        backButton.addActionListener(this);
        buttonPanel.add(backButton);

        nextButton.setText("Siguiente >");
        nextButton.addActionListener(this);
        buttonPanel.add(nextButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        rootPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(266, 477, 504, 30));

        getContentPane().add(rootPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 792, 513));

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Routes by comparing the event source with each registered component; a component added
        // without a branch here would be silently ignored.
        if (evt.getSource() == dateButton) {
            dateButtonActionPerformed(evt);
        } else if (evt.getSource() == warehouseButton) {
            warehouseButtonActionPerformed(evt);
        } else if (evt.getSource() == addProductButton) {
            addProductButtonActionPerformed(evt);
        } else if (evt.getSource() == keeperButton) {
            keeperButtonActionPerformed(evt);
        } else if (evt.getSource() == pickRetiraButton) {
            pickRetiraButtonActionPerformed(evt);
        } else if (evt.getSource() == clearKeeperButton) {
            clearKeeperButtonActionPerformed(evt);
        } else if (evt.getSource() == clearRetiraButton) {
            clearRetiraButtonActionPerformed(evt);
        } else if (evt.getSource() == printButton) {
            printButtonActionPerformed(evt);
        } else if (evt.getSource() == saveButton) {
            saveButtonActionPerformed(evt);
        } else if (evt.getSource() == sendPdfButton) {
            sendPdfButtonActionPerformed(evt);
        } else if (evt.getSource() == prevPageButton) {
            prevPageButtonActionPerformed(evt);
        } else if (evt.getSource() == nextPageButton) {
            nextPageButtonActionPerformed(evt);
        } else if (evt.getSource() == doneButton) {
            doneButtonActionPerformed(evt);
        } else if (evt.getSource() == backButton) {
            backButtonActionPerformed(evt);
        } else if (evt.getSource() == nextButton) {
            nextButtonActionPerformed(evt);
        } else if (evt.getSource() == cancelButton) {
            cancelButtonActionPerformed(evt);
        } else if (evt.getSource() == codeField) {
            codeFieldActionPerformed(evt);
        }
    }

    @Override
    public void keyPressed(java.awt.event.KeyEvent evt) {
        // Only the details table registers this listener, and only key presses matter.
        if (evt.getSource() == detailsTable) {
            detailsTableKeyPressed(evt);
        }
    }

    @Override
    public void keyReleased(java.awt.event.KeyEvent evt) {
    }

    @Override
    public void keyTyped(java.awt.event.KeyEvent evt) {
    }

    @Override
    public void mouseClicked(java.awt.event.MouseEvent evt) {
        // Handles double-clicks on the details table and clicks on the connection warning label.
        if (evt.getSource() == detailsTable) {
            detailsTableMouseClicked(evt);
        } else if (evt.getSource() == interruptedLabel) {
            interruptedLabelMouseClicked(evt);
        }
    }

    @Override
    public void mouseEntered(java.awt.event.MouseEvent evt) {
    }

    @Override
    public void mouseExited(java.awt.event.MouseEvent evt) {
    }

    @Override
    public void mousePressed(java.awt.event.MouseEvent evt) {
    }

    @Override
    public void mouseReleased(java.awt.event.MouseEvent evt) {
    }

    private void nextPageButtonActionPerformed(ActionEvent evt) {
        // Advances one page and writes a 1-based label, so page index 1 of 3 reads as "Página 2 de
        // 3"; repaint redraws the preview and updateControls refreshes the arrows.
        previewPager.setCurrentPage(previewPager.getCurrentPage() + 1);
        pageLabel.setText("Página " + (previewPager.getCurrentPage() + 1) + " de " + previewPager.getPageCount());
        repaint();
        updateControls();
    }

    private void prevPageButtonActionPerformed(ActionEvent evt) {
        previewPager.setCurrentPage(previewPager.getCurrentPage() - 1);
        pageLabel.setText("Página " + (previewPager.getCurrentPage() + 1) + " de " + previewPager.getPageCount());
        repaint();
        updateControls();
    }

    private void sendPdfButtonActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // Exports into the work directory as vale_salida_<numero>.pdf; it is only reachable
            // after a save, so numero is set.
            previewPager.exportPdf(Util.getWorkDir() + File.separator
                    + "vale_salida_" + voucher.numero + ".pdf");
        } catch (Exception ex) {
            UtilI.showError(ExitVoucherDialog.this, ex);
            return;
        }
        File source = new File(Util.getWorkDir() + File.separator
                + "vale_salida_" + voucher.numero + ".pdf");
        // pdfReady is set before the clipboard attempt, so finishing will not ask for confirmation
        // even if the copy fails.
        pdfReady = true;
        // Swaps every separator for '>' and replaces each adjacent pair with one, then swaps back;
        // for example, a doubled separator inside the path becomes a single one.
        String fn = source.getAbsolutePath().replace(
                File.separatorChar, '>').replace(">>", ">").replace(
                '>', File.separatorChar);
        // Assumes the copy succeeds; the catch reverts the flag and shows the path in a text field
        // instead.
        pdfCopied = true;
        try {
            // The path is quoted so it pastes as a single argument even when it contains spaces.
            UtilI.copyToClipboard("\"" + fn + "\"");
        } catch (Exception ex) {
            pdfLocationLabel.setText("UBICACIÓN DE ARCHIVO GENERADO :");
            pdfLocationField.setText(fn);
            pdfCopied = false;
        }
        if (pdfCopied) {
            pdfLocationLabel.setText("UBICACIÓN DE ARCHIVO EN PORTAPAPELES");
        }
        // Opens an email draft whose subject carries the voucher number, with the recipient and
        // body left empty.
        UtilI.composeEmail("", "Vale de Salida, No." + voucher.numero, "");
        updateControls();
    }

    private void saveButtonActionPerformed(ActionEvent evt) {
        saveVoucher();
    }

    /**
     * Guarda el vale de salida
     */
    private void saveVoucher() {
        // Clave única para que un reintento no guarde el vale dos veces
        if (voucher.uniqueKey == 0L) {
            voucher.uniqueKey = Util.uniqueId();
        }
        try {
            // The service returns the assigned voucher number, which becomes the label text, the
            // PDF name and the email subject.
            voucher.numero = AppContext.CatalogService.saveExitVoucher(AppContext.Session, voucher);
        } catch (Exception ex) {
            // Only a RemoteException marks the connection as lost; any other failure is only
            // reported, and the user stays in step 2 with save still enabled.
            if (ex instanceof RemoteException) {
                connectionLost = true;
                updateControls();
            }
            UtilI.showError(this, ex);
            return;
        }
        // A successful retry clears the lost-connection state set by an earlier failure.
        connectionLost = false;
        saved = true;
        savedLabel.setText("VALE GUARDADO CON NÚMERO " + voucher.numero);
        // The pager receives the saved voucher, with its number, for printing and export.
        previewPager.setSavedVoucher(voucher);
        updateControls();
    }

    private void printButtonActionPerformed(ActionEvent evt) {
        // A false result leaves printed unchanged, so finishing still asks for confirmation.
        if (!previewPager.printVoucher()) {
            return;
        }
        printed = true;
        // Moves focus to the next button, which now reads TERMINAR.
        nextButton.requestFocus();
    }

    private void addProductButtonActionPerformed(ActionEvent evt) {
        // A warehouse is required, because each detail records the warehouse id chosen at the
        // moment it is added.
        if (warehouse == null) {
            UtilI.showWarning((Window) ExitVoucherDialog.this, "Indique la BODEGA primero");
            warehouseButton.requestFocus();
            return;
        }
        // Asks for the quantity first, with 1 as the default; a null result means the prompt was
        // cancelled.
        BigDecimal quantity = UtilI.askDecimal(
                ExitVoucherDialog.this, "Cantidad", "1", 0L, false, DocumentTypes.QUANTITY_DECIMALS);
        if (quantity == null) {
            return;
        }
        VoucherDetail vd = new VoucherDetail();
        vd.quantity = quantity;
        vd.warehouseId = warehouse.id;
        // Cancelling the product search discards the quantity already entered, since no detail is
        // added.
        ProductSearchDialog psd = new ProductSearchDialog(
                ExitVoucherDialog.this, true);
        if (psd.getSelectedProduct() == null) {
            return;
        }
        Product2 product = psd.getSelectedProduct();
        vd.cost = product.cost;
        vd.productId = product.id;
        vd.description = product.description;
        vd.unitName = product.unit.name;
        // The detail takes its cost, description and unit from the product; price and total are
        // left to VoucherDetail and voucher.addDetail.
        voucher.addDetail(vd);
        refreshDetails();
        UtilI.scrollToEnd(detailsScroll);
        updateControls();
    }

    private void detailsTableMouseClicked(java.awt.event.MouseEvent evt) {
        // Only a double-click edits a row; single clicks just select it.
        if (evt.getClickCount() != 2) {
            return;
        }
        int selectedRow = detailsTable.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        // The table rows are built in the order of voucher.details, so the selected row index
        // addresses the same detail.
        VoucherDetail vd = (VoucherDetail) voucher.details.get(
                selectedRow);
        facturacion.cliente.VoucherDetailDialog mdd = new facturacion.cliente.VoucherDetailDialog(this, true, DocumentTypes.VALE_SALIDA, vd, accessMode);
        // A null result means the edit was cancelled, and the detail stays as it was.
        if (mdd.getResultado() == null) {
            return;
        }
        vd = mdd.getResultado();
        voucher.setDetail(vd, selectedRow);
        refreshDetails();
        updateControls();
    }

    private void backButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // There is no lower bound here; updateControls keeps the back button disabled at step 0
        // and after saving.
        step--;
        updateControls();
    }

    /**
     * Refresca tabla de detalles en base a los datos del vale
     */
    private void fillDetailsTable() {
        // Builds one row per detail, looking up the warehouse name, product code and product name
        // from the server, so n details cost 3n remote calls.
        Vector dlt = voucher.getDetails();
        Informe table = new Informe();
        for (int i = 0; i < dlt.size(); i++) {
            VoucherDetail vd = (VoucherDetail) dlt.get(i);
            String warehouseDesc;
            String code;
            String product;
            Object[] rowData = new Object[7];
            // Rows are numbered from 1, so the first detail shows "1.-".
            rowData[0] = (i + 1) + ".-";
            rowData[2] = vd.quantity;
            rowData[5] = vd.unitPrice;
            rowData[6] = vd.total;
            try {
                warehouseDesc = AppContext.DataAccess.getWarehouseName(
                        AppContext.Session, vd.warehouseId);
                code = AppContext.CatalogService.getProductCode(AppContext.Session, vd.productId);
                product = AppContext.CatalogService.getProductName(
                        AppContext.Session, vd.productId);
            } catch (Exception ex) {
                UtilI.showError(ExitVoucherDialog.this, ex);
                // Any lookup failure aborts the whole refresh before fillTable runs, so the table
                // keeps its previous content.
                return;
            }
            rowData[1] = warehouseDesc;
            rowData[3] = code;
            rowData[4] = product;
            table.agregarFila(Util.toVector(rowData));
        }
        table.setTitulosColumnas(new String[]{" ", "Bodega", "Cantidad",
                    "Código", "Ítem", "Precio U.", "Total"
                });
        // Marks the quantity and price column types before formatearCifras formats columns 2, 5
        // and 6.
        table.setTipoCol(2, Informe.COL_CANT);
        table.setTipoCol(5, Informe.COL_PREC);
        table.formatearCifras(new int[]{2, 5, 6});
        // Removes the total column before the price column, so index 5 still points at the price;
        // the 5 remaining columns match the 5 widths below.
        table.eliminarColumna(6, true);
        table.eliminarColumna(5, true);
        int[] columnWidths = new int[]{6, 12, 10, 13, 59};
        UtilI.fillTable(detailsTable, columnWidths, table);
    }

    /**
     * Refresca toda la información usada por el dialogo
     */
    private void refreshHeader() {
        // Re-enables every component of the dialog, then shows the date if there is one and
        // rebuilds the details table.
        UtilI.enableComponents(ExitVoucherDialog.this, true);
        if (voucher.date != null) {
            dateField.setText(voucher.date + "");
        }
        fillDetailsTable();
    }

    private void refreshDetails() {
        fillDetailsTable();
    }

    private void detailsTableKeyPressed(java.awt.event.KeyEvent evt) {
        // Only the Delete key removes a detail, and only when a row is selected; there is no
        // confirmation.
        if (evt.getKeyCode() != KeyEvent.VK_DELETE) {
            return;
        }
        int selectedRow = detailsTable.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        voucher.removeDetail(selectedRow);
        refreshDetails();
        updateControls();
    }

    private void dateButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The picker opens on the voucher's current date; a null result means it was cancelled.
        reutil.VObtFecha dpd = new reutil.VObtFecha(
                ExitVoucherDialog.this, true, voucher.date);
        if (dpd.get() == null) {
            return;
        }
        voucher.date = dpd.get();
        dateField.setText(voucher.date + "");
        titleField.requestFocus();
    }

    private void nextButtonActionPerformed(java.awt.event.ActionEvent evt) {
        advanceStep();
    }

    private void advanceStep() {
        // Commits pending edits first, so the text read below is current.
        UtilI.commitEdits(this);
        if (step == 0) {
            // Step 0 requires a non-empty title and at least one detail; the title and
            // observations are copied into the voucher only at this point.
            if (titleField.getText().length() == 0) {
                UtilI.showMessage((Window) ExitVoucherDialog.this,
                        "Debe indicar un TÍTULO.");
                titleField.requestFocus();
                return;
            }
            if (voucher.getDetails().size() == 0) {
                UtilI.showMessage((Window) ExitVoucherDialog.this,
                        "Debe agregar algún Detalle.");
                return;
            }
            voucher.titulo = titleField.getText();
            voucher.observaciones = Util.formatear(observationsArea.getText());
        } else if (step == 1) {
            // Leaving step 1 builds the preview, so step 2 opens on a rendered page with its page
            // label.
            previewPager.preview(voucher);
            pageLabel.setText("Página " + (previewPager.getCurrentPage() + 1)
                    + " de " + previewPager.getPageCount());
        } else {
            // From step 2, finishing without printing or creating a PDF needs a confirmation; the
            // reset then returns to step 0 and skips the step increment below.
            if (!printed && !pdfReady) {
                if (!UtilI.confirm(
                        ExitVoucherDialog.this,
                        "No ha impreso, desea aún así terminar?")) {
                    return;
                }
            }
            resetVoucher();
            return;
        }
        step++;
        updateControls();
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Discards the current voucher and all its details, keeping only its date.
        resetVoucher();
    }

    private void warehouseButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The new warehouse applies only to details added afterwards; existing details keep their
        // warehouse id.
        WarehouseSelectDialog wsd = new WarehouseSelectDialog(
                ExitVoucherDialog.this, true);
        if (wsd.getResult() == null) {
            return;
        }
        warehouse = (Warehouse) wsd.getResult();
        warehouseField.setText(warehouse.name);
    }

    private void keeperButtonActionPerformed(java.awt.event.ActionEvent evt) {
        EmployeeSelectDialog esd = new EmployeeSelectDialog(ExitVoucherDialog.this,
                true);
        if (esd.getSelectedEmployee() == null) {
            return;
        }
        Employee e = esd.getSelectedEmployee();
        // Only the employee id is stored for the keeper; the name is shown but not kept in the
        // voucher.
        voucher.keeperId = e.id;
        keeperField.setText(e.name);
        updateControls();
    }

    private void pickRetiraButtonActionPerformed(java.awt.event.ActionEvent evt) {
        EmployeeSelectDialog esd = new EmployeeSelectDialog(ExitVoucherDialog.this,
                true);
        if (esd.getSelectedEmployee() == null) {
            return;
        }
        Employee e = esd.getSelectedEmployee();
        voucher.pickerId = e.id;
        // The picker's unit comes from the employee's first assignment, or stays empty when the
        // employee has none.
        voucher.pickerUnit = "";
        if (e.assignments.size() != 0) {
            voucher.pickerUnit = ((EmployeeAssignment) e.assignments.get(0)).unit.name;
        }
        retiraField.setText(e.name);
        updateControls();
    }

    private void clearRetiraButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Clearing sets the id back to 0, which updateControls reads to disable this clear button.
        voucher.pickerId = 0;
        voucher.pickerUnit = "";
        retiraField.setText("");
        updateControls();
    }

    private void clearKeeperButtonActionPerformed(java.awt.event.ActionEvent evt) {
        voucher.keeperId = 0;
        keeperField.setText("");
        updateControls();
    }

    private void doneButtonActionPerformed(java.awt.event.ActionEvent evt) {
        int prevStep;
        // Calls advanceStep repeatedly until step 2 is reached and then saves. From step 0 with
        // valid input this goes 0 to 1 (data copied), 1 to 2 (preview built), then save. If a step
        // refuses, for example because the title is empty, the step stays the same and the loop
        // stops.
        while (true) {
            if (step == 2) {
                saveVoucher();
                if (!saved) {
                    return;
                }
                return;
            }
            prevStep = step;
            advanceStep();
            if (prevStep == step) {
                break;
            }
        }
    }

    private void interruptedLabelMouseClicked(java.awt.event.MouseEvent evt) {
        // Non-modal explanation: the save may or may not have reached the server, and pressing
        // save again is offered as the way to retry.
        UtilI.showTextDialog(
                ExitVoucherDialog.this,
                false,
                "Se interrumpió la conexión al mandar a guardar."
                + "\n\nEl documento PUEDE QUE YA SE HAYA GUARDADO, o no."
                + "\n\nPuede presionar 'Guardar' nuevamente para intentar reconectar, no tema pues"
                + " el documento NO se guardará dos veces.");
    }

    private void codeFieldActionPerformed(java.awt.event.ActionEvent evt) {
        String code;
        // Same warehouse precondition as adding through the search dialog.
        if (warehouse == null) {
            UtilI.showWarning((Window) ExitVoucherDialog.this, "Indique la BODEGA primero");
            warehouseButton.requestFocus();
            return;
        }
        // The field shows the text after Util.formatear, and an empty result is ignored.
        codeField.setText(Util.formatear(codeField.getText()));
        code = codeField.getText();
        if (code.length() == 0) {
            return;
        }
        Product2 product;
        try {
            product = AppContext.CatalogService.findProductByCode(
                    AppContext.Session, code);
        } catch (Exception ex) {
            UtilI.showError(ExitVoucherDialog.this, ex);
            return;
        }
        // Only an existing product whose disabled field is 0 is added, with quantity 1; a missing
        // or disabled product gives the same "NO EXISTE" message.
        if ((product != null) && (product.disabled == 0)) {
            VoucherDetail vd = new VoucherDetail();
            vd.quantity = BigDecimal.ONE;
            vd.warehouseId = warehouse.id;
            vd.cost = product.cost;
            vd.productId = product.id;
            vd.description = product.description;
            vd.unitName = product.unit.name;
            voucher.addDetail(vd);
            refreshDetails();
            UtilI.scrollToEnd(detailsScroll);
            updateControls();
            // Clears the field and keeps focus there so the next code can be entered right away;
            // the beep confirms the addition.
            codeField.setText("");
            updateControls();
            codeField.requestFocus();
            UtilI.beep();
        } else {
            UtilI.showMessage((Window) ExitVoucherDialog.this, "NO EXISTE producto");
        }
    }

}
