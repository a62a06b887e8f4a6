/*
 * Runs a three-step Swing wizard that builds an adjustment voucher, stores it through
 * AppContext.CatalogService and prints it. Step 0 collects the date, title, notes and signed
 * detail lines: entries are positive, while exits and raw materials are negative. Step 1 sets an
 * optional employee, and step 2 saves, shows a paged preview and prints. pageIndex holds the step
 * and is also the index of the only enabled tab. Most handlers change the shared voucher or flags
 * and then call updateButtons, which recomputes every enabled state from that data. After
 * finishing, resetWizard starts a fresh voucher in the same open dialog, and a second constructor
 * preloads lines from a production order.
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
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.AdjustmentVoucher;
import facturacion.ent.BomComponent;
import facturacion.ent.DatosIniciales;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Product2;
import facturacion.ent.ProductionOrder;
import facturacion.ent.VoucherDetail;
import facturacion.ent.Warehouse;
import reutil.VObtFecha;
import reutil.UtilFechas;
import reutil.Fecha;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own listener for every button, for table keys and for mouse clicks, and it
 * dispatches each event by comparing its source.
 */
public class AdjustmentVoucherDialog2 extends JDialog implements ActionListener, KeyListener, MouseListener {
    
    /**
     * Current wizard step, 0 to 2. updateButtons uses it directly as a tab index, so it must stay
     * within the three tabs added in initComponents.
     */
    private int pageIndex = 0;
    /**
     * Set to 3 in resetWizard and passed unchanged to VoucherDetailDialog whenever a line is
     * edited.
     */
    private int dialogMode;
    /**
     * Set when saving fails with a RemoteException. While it is true, updateButtons shows the red
     * label and disables navigation, which leaves Guardar as the way to retry.
     */
    private boolean connectionLost = false;

    /**
     * The voucher being built. resetWizard replaces it with a new instance and keeps only the
     * date.
     */
    private AdjustmentVoucher voucher;

    /**
     * Draws the preview into previewPanel and prints it. Its page index is zero-based, so the page
     * labels add 1 to it.
     */
    private VoucherPrinter pager;
    
    /**
     * Set only after printDocument succeeds. While it is false, finishing step 2 asks for
     * confirmation.
     */
    private boolean printed = false;
    /**
     * Together with fileCopied, it only decides in updateButtons whether the clipboard label and
     * field are visible.
     */
    private boolean clipboardReady = false;
    private boolean fileCopied = false;
    /**
     * Becomes true once saveVoucher gets a number back. It then locks Back, Cancel, Done and Save,
     * and enables Print and TERMINAR.
     */
    private boolean saved = false;
    
    /**
     * Warehouse given to lines added with ENTRADA, SALIDA and PROD. Those handlers refuse to add
     * anything while it is null.
     */
    private Warehouse warehouse = null;
    /**
     * True only when the initial data carried a default warehouse. In that case resetWizard keeps
     * the current warehouse, and the selector button is disabled outside step 1.
     */
    private boolean warehouseSelected = false;

    /**
     * Order whose lines were preloaded. Its number is copied into the voucher on save, and
     * resetWizard clears it.
     */
    private ProductionOrder productionOrder = null;

    // Variables declaration - do not modify                     
    private ButtonGroup groupPrimary;
    private ButtonGroup groupSecondary;
    private JButton btnSave;
    private JButton btnPrint;
    private JButton btnDone;
    private JButton btnNextPage;
    private JButton btnPrevPage;
    private JButton btnEntry
                ,btnExit
                ,btnProduction;
    private JButton btnClearEmployee;
    private JButton btnNext;
    private JLabel labelWarehouse
                    ,labelAdd;
    private JLabel labelStep2;
    private JLabel labelIssueDate;
    private JLabel labelStep1;
    private JPanel pagerPanel
                    ,detailsPanel
                        ,spacerPanel;
    private JPanel titlePanel;
    private JPanel contentPanel;
    private JPanel notesPanel;
    private JPanel printPanel;
    private JPanel buttonsPanel;
    private JScrollPane notesScroll;
    private JLabel labelEmployee;
    private JLabel labelPageInfo;
    private JLabel labelSaved;
    private JLabel labelConnectionError;
    private JLabel labelClipboard;
    private JPanel toolbarPanel
                    ,mainPanel;
    private JPanel employeePanel;
    private JPanel datePanel;
    private JPanel extraPanel;
    private JPanel extraTabPanel;
    private JPanel previewPanel;
    private JTabbedPane tabbedPane;
    private ButtonGroup groupTertiary;
    private JScrollPane tableScroll;
    private JTable table;
    private JTextField warehouseField;
    private JTextField employeeField;
    
    private JButton btnCancel
                   ,btnChangeDate
                   ,btnSelectWarehouse
                   ,btnSelectEmployee
                   ,btnBack;
    
    private JTextField dateField
                       ,clipboardField
                       ,titleField;
    
    private JTextArea notesArea;
    
    // End of variables declaration                   
    
    public AdjustmentVoucherDialog2(JFrame an_owner, boolean any_modality) {
        
        super(an_owner, any_modality);
        
        // Any loading error has already been shown, so the dialog is disposed and returns without
        // ever being displayed.
        if(!loadInitialData()) {
            dispose();
            return;
        }

        UtilI.showWindow(this);
        
    }

    /**
     * Opens the wizard preloaded from a production order, with another dialog as its owner instead
     * of a frame.
     */
    public AdjustmentVoucherDialog2(JDialog an_owner, boolean any_modality, ProductionOrder an_order) {

        super(an_owner, any_modality);

        if(!loadInitialData()) {
            dispose();
            return;
        }

        // Must come after loadInitialData, because that method ends in resetWizard. resetWizard
        // clears productionOrder and replaces the voucher, so running it later would drop the
        // preloaded lines.
        loadProductionOrder(an_order);

        UtilI.showWindow(this);

    }

    /**
     * Builds the widgets, loads server data and resets the wizard. If either remote load fails, it
     * returns false after showing the error.
     */
    private boolean loadInitialData() {

        // The widgets must exist first, since the rest of this method writes into warehouseField,
        // previewPanel and extraPanel.
        initComponents();

        DatosIniciales initialData = null;
        try {
            initialData = AppContext.DataAccess.loadInitialData(AppContext.Session);
        } catch(Exception e) {
            UtilI.showError(this, e);
            return false;
        }

        // A default warehouse marks the warehouse as chosen, so resetWizard will not overwrite it
        // with DocumentTypes.defaultWarehouse.
        if(initialData.defaultWarehouse != null) {
            warehouse = initialData.defaultWarehouse;
            warehouseField.setText(warehouse.name);
            warehouseSelected = true;
        }

        // The printer draws into previewPanel using the print format that came with the initial
        // data.
        pager = new VoucherPrinter(this, previewPanel, initialData.printFormat);

        UtilI.centerPanel(extraPanel, extraTabPanel);
        
        // DocumentTypes.types is static, so loading it here replaces the types for every user of
        // that class. resetWizard reads DocumentTypes.defaultWarehouse, so it runs after this load.
        try {
            
            // Cargar todos los Tipos de Documentos
            DocumentTypes.types = AppContext.CatalogService.loadDocumentTypes(AppContext.Session);
            
        } catch(Exception e) {
            UtilI.showError(this, e);
            return false;
        }

        // Activar Paso 1
        this.resetWizard();

        return true;

    }
    
    /**
     * Recomputes the enabled and visible state of the controls from pageIndex, saved,
     * connectionLost and the other flags. Handlers call it after a change instead of toggling
     * buttons themselves.
     */
    private void updateButtons() {
        
        btnBack.setEnabled( pageIndex >= 1 && !saved);
        btnCancel.setEnabled( !saved);
        btnDone.setEnabled(!saved);

        // Activar Paso
        int i;
        // All three tabs are disabled and only the current one is re-enabled, so the user can move
        // between steps only with Back, Next and Done.
        for(i = 0; i <= 2; i++) {
            tabbedPane.setEnabledAt(i, false);
        }
        tabbedPane.setEnabledAt(pageIndex, true);
        tabbedPane.setSelectedIndex(pageIndex);

        // Applies on every step; the step 1 branch below overrides it.
        btnSelectWarehouse.setEnabled( !warehouseSelected);
        
        // On step 2, Save is open until the voucher is saved, Print opens only after saving, and
        // Next becomes TERMINAR, usable only once saved. On steps 0 and 1, Save and Print keep
        // whatever state they had before.
        if(pageIndex < 2) {
            
            btnNext.setText("Siguiente >");
            btnNext.setEnabled(true);
            
        } else {
            
            btnSave.setEnabled( !saved);
            
            btnPrint.setEnabled(saved);
            
            btnNext.setText("TERMINAR");
            btnNext.setEnabled( saved);
            
        }
        
        if(pageIndex == 1) {
            // Choosing an employee needs permission 570, or permission 571 together with a voucher
            // dated today. The warehouse selector follows the same decision, so changing the date
            // on step 0 changes what step 1 allows.
            btnSelectEmployee.setEnabled( Permiso.ok(570) || (Permiso.ok(571) && UtilFechas.esHoy(voucher.date)) );
            btnSelectWarehouse.setEnabled( btnSelectEmployee.isEnabled() );
            btnClearEmployee.setEnabled(voucher.employeeId != 0);
        }
        
        // currentPage is zero-based. With 3 pages, > is enabled on pages 0 and 1 (0+1<3 and
        // 1+1<3), and < is enabled on pages 1 and 2.
        btnNextPage.setEnabled(pager.getCurrentPage()+1 < pager.getPageCount());
        btnPrevPage.setEnabled(pager.getCurrentPage()+1 > 1);
        
        labelSaved.setVisible(saved);
        labelClipboard.setVisible(clipboardReady);
        clipboardField.setVisible(clipboardReady && !fileCopied);
        labelConnectionError.setVisible(connectionLost);

        // After a lost connection, Save is the only remaining action, and navigation stays off
        // until a later save succeeds and clears the flag.
        if(connectionLost) {
            btnBack.setEnabled(false);
            btnNext.setEnabled(false);
            btnCancel.setEnabled(false);
            btnDone.setEnabled(false);
        }
        
    }
    
    /**
     * Starts a new voucher on step 0; it runs at startup, on Cancelar and after TERMINAR. The
     * previous voucher's date is carried over, so consecutive vouchers keep the chosen date.
     */
    private void resetWizard() {
        
        pageIndex = 0;

        connectionLost = false;

        productionOrder = null;

        Fecha theDate;
        if(voucher != null && voucher.date != null) 
            theDate = voucher.date;
        else
            theDate = new Fecha();

        voucher = new AdjustmentVoucher();
        voucher.date = theDate;

        // Reset table form
        clearForm();

        // clearForm has just blanked warehouseField, so the field is refilled here. Without a
        // fixed default, the warehouse goes back to DocumentTypes.defaultWarehouse.
        if(!warehouseSelected)
            warehouse = DocumentTypes.defaultWarehouse;
        warehouseField.setText(warehouse != null ? warehouse.name : "");
        printed = false;
        clipboardReady = false;
        saved = false;

        dialogMode = 3;

        updateButtons();
        // Focus goes to the title, the first field that step 0 requires.
        titleField.requestFocus();
        
    }

    /**
     * Turns a production order into voucher lines: first every ordered product as a positive line,
     * then every component of every line as a negative one. As a result, all ordered products are
     * listed before any component.
     */
    private void loadProductionOrder(ProductionOrder an_order) {

        titleField.setText("Orden de Produccion N°" + an_order.number);

        productionOrder = an_order;

        for(int i = 0; i < an_order.lines.size(); i++) {
            DocumentLine l = (DocumentLine) an_order.lines.get(i);

            VoucherDetail d = new VoucherDetail();
            d.productId = l.productId;
            d.quantity = l.quantity;
            // Every line from a production order goes to DocumentTypes.defaultWarehouse, regardless of
            // the warehouse selected in the dialog.
            d.warehouseId = DocumentTypes.defaultWarehouse.id;

            this.voucher.addDetail(d);
        }

        for(int i = 0; i < an_order.lines.size(); i++) {
            DocumentLine l = (DocumentLine) an_order.lines.get(i);

            for(int j = 0; j < l.components.size(); j++) {
                DocumentLine c = (DocumentLine) l.components.get(j);

                VoucherDetail d = new VoucherDetail();
                d.productId = c.productId;
                // The component quantity is taken as stored on the order line and only negated,
                // not multiplied; a component quantity of 2.5 becomes -2.5.
                d.quantity = c.quantity.negate();
                d.warehouseId = DocumentTypes.defaultWarehouse.id;

                this.voucher.addDetail(d);
            }
        }

        refreshTable();

        updateButtons();
        // Focus goes to Next, since the title and the lines are already filled for step 0.
        btnNext.requestFocus();
    }

    /**
     * Builds the tabs Datos Ajuste, Más Datos and Impresión in that order, so their indexes 0 to 2
     * match the pageIndex values. Most panels use the NetBeans AbsoluteLayout, so positions and
     * sizes are fixed in pixels.
     */
    private void initComponents() {

        groupPrimary = new ButtonGroup();
        groupSecondary = new ButtonGroup();
        groupTertiary = new ButtonGroup();
        contentPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        mainPanel = new JPanel();
        datePanel = new JPanel();
        labelIssueDate = new JLabel();
        dateField = new JTextField();
        btnChangeDate = new JButton();
        toolbarPanel = new JPanel();
        labelWarehouse = new JLabel();
        warehouseField = new JTextField();
        btnSelectWarehouse = new JButton();
        labelAdd = new JLabel();
        btnEntry = new JButton();
        btnExit = new JButton();
        btnProduction = new JButton();
        titlePanel = new JPanel();
        titleField = new JTextField();
        detailsPanel = new JPanel();
        tableScroll = new JScrollPane();
        table = new JTable();
        notesPanel = new JPanel();
        notesScroll = new JScrollPane();
        notesArea = new JTextArea();
        extraTabPanel = new JPanel();
        extraPanel = new JPanel();
        employeePanel = new JPanel();
        labelEmployee = new JLabel();
        employeeField = new JTextField();
        btnSelectEmployee = new JButton();
        btnClearEmployee = new JButton();
        printPanel = new JPanel();
        btnPrint = new JButton();
        labelStep1 = new JLabel();
        previewPanel = new JPanel();
        btnSave = new JButton();
        labelStep2 = new JLabel();
        labelClipboard = new JLabel();
        clipboardField = new JTextField();
        labelSaved = new JLabel();
        labelPageInfo = new JLabel();
        pagerPanel = new JPanel();
        btnPrevPage = new JButton();
        btnNextPage = new JButton();
        labelConnectionError = new JLabel();
        spacerPanel = new JPanel();
        buttonsPanel = new JPanel();
        btnDone = new JButton();
        btnBack = new JButton();
        btnNext = new JButton();
        btnCancel = new JButton();

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("Emisión de Vale de Ajuste");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        datePanel.setBorder(BorderFactory.createTitledBorder(null, "Fecha de Emisión", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        datePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        labelIssueDate.setText("Emisión");
        datePanel.add(labelIssueDate, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        dateField.setEditable(false);
        datePanel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 90, -1));

        btnChangeDate.setText("...");
        btnChangeDate.addActionListener(this);

        datePanel.add(btnChangeDate, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 27, -1, -1));

        mainPanel.add(datePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 279, 63));

        toolbarPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        labelWarehouse.setText("1.- BODEGA : ");
        toolbarPanel.add(labelWarehouse);

        warehouseField.setEditable(false);
        warehouseField.setPreferredSize(new Dimension(160, 20));
        toolbarPanel.add(warehouseField);

        btnSelectWarehouse.setText("...");
        btnSelectWarehouse.addActionListener(this);
        toolbarPanel.add(btnSelectWarehouse);

        labelAdd.setText("   2.- AGREGAR : ");
        toolbarPanel.add(labelAdd);

        btnEntry.setText("ENTRADA");
        btnEntry.addActionListener(this);
        toolbarPanel.add(btnEntry);

        btnExit.setText("SALIDA");
        btnExit.addActionListener(this);
        toolbarPanel.add(btnExit);

        btnProduction.setText("PROD");
        btnProduction.setToolTipText("Producción (se agregarán también materias primas)");
        btnProduction.addActionListener(this);
        toolbarPanel.add(btnProduction);

        mainPanel.add(toolbarPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 288, 729, 36));

        titlePanel.setBorder(BorderFactory.createTitledBorder(null, "Título", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        titlePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        titlePanel.add(titleField, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, 333, -1));

        mainPanel.add(titlePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(351, 9, 387, 63));

        detailsPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        detailsPanel.setPreferredSize(new Dimension(468, 432));
        detailsPanel.setLayout(new BorderLayout());

        // Starts with an empty model; buildTable later replaces the contents through
        // UtilI.fillTable.
        table.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        // Deleting and editing lines are driven by key and mouse events on the table, which
        // keyPressed and mouseClicked route to their handlers.
        table.addKeyListener(this);
        table.addMouseListener(this);
        tableScroll.setViewportView(table);

        detailsPanel.add(tableScroll, BorderLayout.CENTER);

        mainPanel.add(detailsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, 729, 198));

        notesPanel.setBorder(BorderFactory.createTitledBorder("Observaciones"));
        notesPanel.setLayout(new BorderLayout());

        notesArea.setColumns(20);
        notesArea.setRows(3);
        notesScroll.setViewportView(notesArea);

        notesPanel.add(notesScroll, BorderLayout.CENTER);

        mainPanel.add(notesPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 342, 729, 99));

        tabbedPane.addTab("Datos Ajuste", mainPanel);

        // With a null layout, extraPanel needs the explicit bounds set below.
        extraTabPanel.setLayout(null);

        extraPanel.setBorder(BorderFactory.createTitledBorder(null, "Más Datos", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        extraPanel.setLayout(new BoxLayout(extraPanel, BoxLayout.Y_AXIS));

        employeePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        labelEmployee.setText("Bodeguero");
        employeePanel.add(labelEmployee, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        employeeField.setEditable(false);
        employeePanel.add(employeeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 9, 270, -1));

        btnSelectEmployee.setText("...");
        btnSelectEmployee.addActionListener(this);

        employeePanel.add(btnSelectEmployee, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 9, -1, -1));

        btnClearEmployee.setText("x");
        btnClearEmployee.addActionListener(this);

        employeePanel.add(btnClearEmployee, new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 9, -1, -1));

        extraPanel.add(employeePanel);

        extraTabPanel.add(extraPanel);
        extraPanel.setBounds(108, 153, 513, 99);

        tabbedPane.addTab("Más Datos", extraTabPanel);

        printPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        btnPrint.setText("Imprimir");
        btnPrint.addActionListener(this);

        printPanel.add(btnPrint, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 324, -1, -1));

        labelStep1.setForeground(new java.awt.Color(0, 0, 255));
        labelStep1.setText("PASO 1: GUARDAR");
        printPanel.add(labelStep1, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 171, -1, -1));

        previewPanel.setBorder(BorderFactory.createTitledBorder(null, "Preview", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        previewPanel.setLayout(new BorderLayout());
        printPanel.add(previewPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 370, 405));

        btnSave.setText("Guardar");
        btnSave.addActionListener(this);

        printPanel.add(btnSave, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 216, -1, -1));

        labelStep2.setForeground(new java.awt.Color(0, 0, 255));
        labelStep2.setText("PASO 2: IMPRIMIR");
        printPanel.add(labelStep2, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 279, -1, -1));

        labelClipboard.setFont(new java.awt.Font("Tahoma", 1, 11));
        labelClipboard.setForeground(new java.awt.Color(0, 160, 0));
        labelClipboard.setText("UBICACIÓN DE ARCHIVO EN PORTAPAPELES");
        printPanel.add(labelClipboard, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 396, -1, -1));

        clipboardField.setEditable(false);
        printPanel.add(clipboardField, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 414, 306, -1));

        labelSaved.setFont(new java.awt.Font("Tahoma", 1, 11));
        labelSaved.setForeground(new java.awt.Color(0, 160, 0));
        // Placeholder text only; saveVoucher replaces it with the real number before updateButtons
        // makes the label visible.
        labelSaved.setText("VALE CONSUMO GUARDADO CON NÚMERO ...");
        printPanel.add(labelSaved, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 243, -1, -1));

        labelPageInfo.setText("Página 1 de 1");
        pagerPanel.add(labelPageInfo);
        pagerPanel.add(spacerPanel);

        btnPrevPage.setText("<");
        btnPrevPage.addActionListener(this);
        pagerPanel.add(btnPrevPage);

        btnNextPage.setText(">");
        btnNextPage.addActionListener(this);
        pagerPanel.add(btnNextPage);

        printPanel.add(pagerPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 414, 342, -1));

        labelConnectionError.setFont(new java.awt.Font("Tahoma", 1, 11));
        labelConnectionError.setForeground(new java.awt.Color(255, 0, 0));
        labelConnectionError.setText("<HTML><U>CONEXIÓN INTERRUMPIDA...</U></YHTML>");
        // Clicking this label opens the explanation shown by onConnectionLabelClick.
        labelConnectionError.addMouseListener(this);
        printPanel.add(labelConnectionError, new org.netbeans.lib.awtextra.AbsoluteConstraints(540, 198, -1, -1));

        tabbedPane.addTab("Impresión", printPanel);

        contentPanel.add(tabbedPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, -1, 756, 480));

        buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        btnDone.setText("Listo!");
        btnDone.addActionListener(this);
        buttonsPanel.add(btnDone);

        btnBack.setText("< Atrás");
        btnBack.addActionListener(this);
        buttonsPanel.add(btnBack);

        btnNext.setText("Siguiente >");
        btnNext.addActionListener(this);
        buttonsPanel.add(btnNext);

        btnCancel.setText("Cancelar");
        btnCancel.addActionListener(this);
        buttonsPanel.add(btnCancel);

        contentPanel.add(buttonsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 477, 468, 30));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 765, 513));

        pack();
    }

    /**
     * Routes each button to its handler by comparing the event source. Every button registers this
     * dialog as its listener in initComponents.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if(evt.getSource() == btnChangeDate) {
            onChangeDate(evt);
        }
        else
        if(evt.getSource() == btnSelectWarehouse) {
            onSelectWarehouse(evt);
        }
        else
        if(evt.getSource() == btnEntry) {
            onEntry(evt);
        }
        else
        if(evt.getSource() == btnExit) {
            onExit(evt);
        }
        else
        if(evt.getSource() == btnProduction) {
            onProduction(evt);
        }
        else
        if(evt.getSource() == btnSelectEmployee) {
            onSelectEmployee(evt);
        }
        else
        if(evt.getSource() == btnClearEmployee) {
            onClearEmployee(evt);
        }
        else
        if(evt.getSource() == btnPrint) {
            onPrint(evt);
        }
        else
        if(evt.getSource() == btnSave) {
            onSave(evt);
        }
        else
        if(evt.getSource() == btnPrevPage) {
            onPrevPage(evt);
        }
        else
        if(evt.getSource() == btnNextPage) {
            onNextPage(evt);
        }
        else
        if(evt.getSource() == btnDone) {
            onDone(evt);
        }
        else
        if(evt.getSource() == btnBack) {
            onBack(evt);
        }
        else
        if(evt.getSource() == btnNext) {
            onNext(evt);
        }
        else
        if(evt.getSource() == btnCancel) {
            onCancel(evt);
        }
    }

    @Override
    public void keyPressed(KeyEvent evt) {
        if(evt.getSource() == table) {
            onTableKeyPressed(evt);
        }
    }

    @Override
    public void keyReleased(KeyEvent evt) {
    }

    @Override
    public void keyTyped(KeyEvent evt) {
    }

    /**
     * Fires on any click; the table handler itself ignores clicks that are not double clicks.
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
        if(evt.getSource() == table) {
            onTableDoubleClick(evt);
        }
        else
        if(evt.getSource() == labelConnectionError) {
            onConnectionLabelClick(evt);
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
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
    }

    private void onSelectEmployee(ActionEvent evt) {
        
        EmployeeSelectDialog dlg = new EmployeeSelectDialog(this, true);
        
        // A null selection leaves the voucher untouched. After a selection, updateButtons enables
        // the clear button because employeeId is no longer 0.
        if(dlg.getSelectedEmployee() == null) 
            return;
        
        Employee emp = dlg.getSelectedEmployee();
        voucher.employeeId = emp.id;
        employeeField.setText(emp.name);
        
        updateButtons();
    }
    
    private void onNextPage(ActionEvent evt) {
        
        // The page buttons are enabled only when another page exists, so the index stays in range.
        // The label shows it one-based: index 1 of 3 reads as Página 2 de 3.
        pager.setCurrentPage(pager.getCurrentPage()+1);
        labelPageInfo.setText("Página " + (pager.getCurrentPage()+1) + " de " + pager.getPageCount());
        repaint();
        updateButtons();
        
    }
    
    private void onPrevPage(ActionEvent evt) {
        
        pager.setCurrentPage(pager.getCurrentPage()-1);
        labelPageInfo.setText("Página " + (pager.getCurrentPage()+1) + " de " + pager.getPageCount());
        repaint();
        updateButtons();
        
    }

    private void onSave(ActionEvent evt) {

        // saveVoucher does not refresh the buttons after a successful save, so the refresh happens
        // here.
        saveVoucher();

        updateButtons();

    }

    /**
     * Sends the voucher to the server and stores the number it returns. On failure, saved stays
     * false, so the user can press Guardar again.
     */
    private void saveVoucher() {

        // Asociar vale con orden de producción
        if(productionOrder != null)
            voucher.productionOrderNumber = productionOrder.number;

        // The timestamp is set only on the first attempt, so a retry after a lost connection sends
        // the same timestamp as before.
        if(voucher.timestamp == 0)
            voucher.timestamp = System.currentTimeMillis();

        try {

            // The returned number becomes the voucher's number and is shown in labelSaved.
            voucher.number = AppContext.CatalogService.saveAdjustment(AppContext.Session, voucher);

        } catch(Exception ex) {

            // Only a RemoteException counts as a lost connection: the save may or may not have
            // reached the server, so the warning label is shown and navigation is locked. Other
            // errors are only reported.
            if (ex instanceof RemoteException) {
                connectionLost = true;
                updateButtons();
            }

            UtilI.showError(this, ex);
            return;

        }

        connectionLost = false;
        saved = true;

        labelSaved.setText("VALE AJUSTE GUARDADO CON NÚMERO " + voucher.number);

    }
    
    private void onPrint(ActionEvent evt) {

        // When printDocument returns false, printed stays false, so finishing still asks for
        // confirmation.
        if(!pager.printDocument())
            return;

        printed = true;

        btnNext.requestFocus();
    }

    /**
     * Adds one incoming line: it checks the warehouse, asks for a quantity (default 1), then asks
     * for a product. Cancelling either dialog adds nothing. The quantity stays positive, whereas
     * onExit stores the same input negated.
     */
    private void onEntry(ActionEvent evt) {

        if(warehouse == null) {

            UtilI.showWarning(this, "Indique la BODEGA primero");
            btnSelectWarehouse.requestFocus();
            return;
        }

        BigDecimal quantity;

        /**
        *   Pedir cantidad a agregar
        */
        quantity = UtilI.askDecimal(this, "Cantidad", Integer.valueOf(1), 0L, false, DocumentTypes.quantityFormat);
        // A null quantity means the input was cancelled, and nothing has been added yet.
        if(quantity == null) {
            return;
        }

        /**
        *   Nueva línea
        */
        VoucherDetail l = new VoucherDetail();
        // Line numbers count from 1 by position at the time of adding. The table's sequence column
        // is computed from position and does not read this value.
        l.line = voucher.details.size()+1;
        l.quantity = quantity;
        l.warehouseId = warehouse.id;

        // The quantity is asked before the product, so cancelling the product search discards the
        // quantity already entered.
        ProductSearchDialog prodSelector = new ProductSearchDialog(this, true);
        if(prodSelector.getSelectedProduct() == null) {
            return;
        }

        /**
         *  Guardar registro de la línea
         */
        Product2 prod = prodSelector.getSelectedProduct();
        l.productCode = prod.code;
        l.productId = prod.id;
        l.unit = prod.unit;
        l.typeName = String.valueOf(prod.type);

        this.voucher.addDetail(l);

        refreshTable();
        /**
        *   Mover scroll hacia la última línea
        */
        UtilI.scrollToEnd(tableScroll);

        updateButtons();
    }
    
    /**
     * A double click opens the selected line in VoucherDetailDialog. The selected row is used
     * directly as the index into voucher.details, which works because buildTable adds rows in
     * detail order.
     */
    private void onTableDoubleClick(MouseEvent evt) {

        if(evt.getClickCount() != 2)
            return;

        // Verificar la fila seleccionada
        int item = table.getSelectedRow();
        if(item == -1) {
            return;
        }

        /* 
            * Presentar detalle en diálogo de edición 
            */
        VoucherDetail existingDetail = (VoucherDetail) voucher.details.get(item);
        VoucherDetailDialog dlg = new VoucherDetailDialog(this, true, DocumentTypes.detailMode, existingDetail, dialogMode);
        // A null result means the edit was cancelled and the line stays as it was.
        if(dlg.getResultado() == null) {
            return;
        }

        /*
            * Guardar detalle en lista
            */
        VoucherDetail newDetail = dlg.getResultado();
        voucher.replaceDetail(newDetail, item);

        refreshTable();
        updateButtons();
        
    }

    private void onBack(ActionEvent evt) {
        // Back never goes below step 0, since updateButtons enables it only when pageIndex is at
        // least 1 and nothing is saved.
        pageIndex--;
        updateButtons();
    }

    /**
     * Rebuilds the whole table from the voucher, asking the server for each line's warehouse name,
     * product code and product name: three calls per line. If any call fails, the error is shown
     * and the table keeps its old contents.
     */
    private void buildTable() {

        Vector details = voucher.getDetails();
        Informe data = new Informe();

        for(int i = 0; i < details.size(); i++) {
            VoucherDetail d = (VoucherDetail) details.get(i);

            // The sequence text comes from the position, for example "1.-" for the first line, so
            // it renumbers itself after deletions.
            String sequence = (i+1) + ".-"
                    ,warehouseName
                    ,productCode
                    ,productName;
            BigDecimal quantity = d.quantity;
            BigDecimal unitCost = d.unitPrice;
            BigDecimal lineCost = d.total;

            try {
                warehouseName = AppContext.DataAccess.getWarehouseName(AppContext.Session, d.warehouseId);
                productCode = AppContext.CatalogService.getProductCode(AppContext.Session, d.productId);
                productName = AppContext.CatalogService.getProductName(AppContext.Session, d.productId);
            } catch(Exception e) {
                UtilI.showError(this, e);
                return;
            }

            data.agregarFila(Util.toVector(new Object[] { sequence, warehouseName, quantity, productCode, productName, unitCost, lineCost }));
        }

        data.setTitulosColumnas(new String[] { " ", "Bodega", "Cantidad", "Código", "Ítem", "Precio U.", "Total" });
        data.setTipoCol(2, Informe.COL_CANT);
        data.setTipoCol(5, Informe.COL_PREC);
        // Quantity, unit price and total are the numeric columns; total and price are then left
        // out of the table.
        data.formatearCifras(new int[] { 2, 5, 6 });

        // Column 6 is removed before column 5 so that index 5 still points at the price when it
        // goes. Five columns remain, matching the five widths below.
        data.eliminarColumna(6, true);
        data.eliminarColumna(5, true);
        
        int[] widths = {6, 12, 10, 13, 59};

        UtilI.fillTable(table, widths, data);
    }

    /**
     * Shows the voucher date, blanks the title, notes, warehouse and employee fields, then
     * rebuilds the table, which is empty for a new voucher.
     */
    private void clearForm() {

        if(voucher.date != null) {
            dateField.setText(""+voucher.date);

        } else {
            dateField.setText("");
        }

        titleField.setText("");
        notesArea.setText("");
        warehouseField.setText("");
        employeeField.setText("");

        buildTable();
    }

    private void refreshTable() {
        buildTable();
    }
    
    private void onTableKeyPressed(KeyEvent evt) {
        // Delete removes the selected line from the voucher without confirmation; every other key
        // is ignored.
        if(evt.getKeyCode() != KeyEvent.VK_DELETE)
            return;

        // Verificar la fila seleccionada
        int item = table.getSelectedRow();
        if(item == -1) {
            return;
        }
        voucher.removeDetail(item);
        refreshTable();
        updateButtons();
    }
    
    private void onChangeDate(ActionEvent evt) {
        
        VObtFecha picker = new VObtFecha(this, true, voucher.date);
        
        // A null result means the picker was cancelled. A new date also changes the step 1
        // permission check, which tests whether the date is today.
        if(picker.get() == null) 
            return;
        
        voucher.date = picker.get();
        dateField.setText(""+voucher.date);
        
    }
    
    private void onNext(ActionEvent evt) {
        advanceStep();
    }

    /**
     * Moves one step forward after checking the current one. Step 0 needs a title and at least one
     * line, and copies the title and notes into the voucher; step 1 loads the voucher into the
     * preview; step 2 finishes and resets. pageIndex increases only when no check fails, and
     * onDone relies on this to detect a stop.
     */
    private void advanceStep() {

        UtilI.commitEdits(this);

        if(pageIndex == 0) {

            // Verificar Título
            if(titleField.getText().length() == 0) {
                UtilI.showMessage(this, "Debe indicar un TÍTULO.");
                return;
            }

            // Verificar cantidad de detalles
            if(voucher.getDetails().size() == 0) {
                UtilI.showMessage(this, "Debe agregar algún Detalle.");
                return;
            }

            voucher.title = titleField.getText();
            voucher.notes = Util.formatear(notesArea.getText());

        } else
        if(pageIndex == 1) {

            // The preview is rebuilt only when leaving step 1, so lines changed after going back
            // are shown once the user moves forward again.
            pager.loadVoucher(voucher);
            labelPageInfo.setText("Página " + (pager.getCurrentPage()+1) + " de " + pager.getPageCount());

        } else {

            // Finishing without printing needs confirmation; declining keeps the dialog on step 2.
            if (!printed && !UtilI.confirm(this, "No ha impreso, desea aún así terminar?"))
                return;

            // Returns before the increment, because resetWizard has already set step 0.
            this.resetWizard();
            return;
        }

        pageIndex++;

        updateButtons();

    }
    
    private void onCancel(ActionEvent evt) {
        // Cancel discards the current voucher and its lines without asking, keeping only the date.
        resetWizard();
    }

    private void onSelectWarehouse(ActionEvent evt) {
        // The chosen warehouse applies only to lines added afterwards, since existing lines keep
        // their own warehouseId. Choosing one does not change warehouseSelected.
        WarehouseSelectDialog dlg = new WarehouseSelectDialog(this, true);

        if(dlg.getResult() == null)
            return; // Cancelled

        warehouse = (Warehouse) dlg.getResult();
        warehouseField.setText(warehouse.name);
    }

    /**
     * Same flow as onEntry, except that the quantity is negated, so an input of 3 is stored as -3.
     */
    private void onExit(ActionEvent evt) {

        if(warehouse == null) {

            UtilI.showWarning(this, "Indique la BODEGA primero");
            btnSelectWarehouse.requestFocus();
            return;
        }

        BigDecimal quantity;

        /**
        *   Pedir cantidad a agregar
        */
        quantity = UtilI.askDecimal(this, "Cantidad", Integer.valueOf(1), 0L, false, DocumentTypes.quantityFormat);
        if(quantity == null) {
            return;
        }

        /**
        *   Nueva línea
        */
        VoucherDetail l = new VoucherDetail();
        l.line = voucher.details.size()+1;
        l.quantity = quantity.negate();
        l.warehouseId = warehouse.id;

        ProductSearchDialog prodSelector = new ProductSearchDialog(this, true);
        if(prodSelector.getSelectedProduct() == null) {
            return;
        }

        /**
         *  Guardar registro de la línea
         */
        Product2 prod = prodSelector.getSelectedProduct();
        l.productCode = prod.code;
        l.productId = prod.id;
        l.unit = prod.unit;
        l.typeName = String.valueOf(prod.type);

        this.voucher.addDetail(l);

        refreshTable();
        /**
        *   Mover scroll hacia la última línea
        */
        UtilI.scrollToEnd(tableScroll);

        updateButtons();
    }

    private void onClearEmployee(ActionEvent evt) {

        // Zero means no employee; updateButtons checks the same value to decide whether the clear
        // button is enabled.
        voucher.employeeId = 0;
        employeeField.setText("");

        updateButtons();
    }

    /**
     * Runs the remaining steps as if Next were pressed each time, then saves on step 2. It stops
     * at the first step whose checks fail, which it detects by pageIndex not changing. From step
     * 0, with a title and lines, it goes 0, 1, 2 and then saves.
     */
    private void onDone(ActionEvent evt) {
        while(true) {
            if(pageIndex == 2) {

                saveVoucher();

                updateButtons();
                
                if(!saved)
                    return;
                
                return;
            }

            int before = pageIndex;
            advanceStep();
            int after = pageIndex;

            if(before == after)
                return;
        }
    }

    /**
     * Adds a produced item as a positive line plus one negative line for each bill of materials
     * component, all in the selected warehouse.
     */
    private void onProduction(ActionEvent evt) {

        if(warehouse == null) {

            UtilI.showWarning(this, "Favor indique la BODEGA primero");
            btnSelectWarehouse.requestFocus();
            return;
        }

        BigDecimal quantity;

        /**
        *   Pedir cantidad a agregar
        */
        quantity = UtilI.askDecimal(this, "Cantidad", Integer.valueOf(1), 0L, false, DocumentTypes.quantityFormat);
        if (quantity == null) {
            return;
        }

        /**
        *   Nueva línea
        */
        VoucherDetail l = new VoucherDetail();
        l.line = voucher.details.size() + 1;
        l.quantity = quantity;
        l.warehouseId = warehouse.id;

        ProductSearchDialog prodSelector = new ProductSearchDialog(this, true);
        if (prodSelector.getSelectedProduct() == null) {
            return;
        }

        /**
         *  Guardar registro de la línea
         */
        Product2 prod = prodSelector.getSelectedProduct();
        
        // The components are loaded before anything is added, so a failure here leaves the voucher
        // unchanged.
        try {
            
            prod.bomComponents = AppContext.CatalogService.getComponents(AppContext.Session, prod.id);
            
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        l.productCode = prod.code;
        l.productId = prod.id;
        l.unit = prod.unit;
        l.typeName = String.valueOf(prod.type);

        // Remembered so that a later failure can remove exactly the lines this call added.
        int detailsBefore = voucher.details.size();
        this.voucher.addDetail(l);

        // Agregar materia prima
        for(int i = 0; i < prod.bomComponents.size(); i++) {
            BomComponent c = (BomComponent) prod.bomComponents.get(i);

            VoucherDetail d = new VoucherDetail();
            d.warehouseId = warehouse.id;
            d.productId = c.productId;
            // The component quantity is multiplied by the produced quantity: -0.5 with 3 produced
            // gives -1.5. That result is rounded to six places and passed through
            // Util.quitarCeros. abs and then negate turn it into -1.5 whatever sign the bill of
            // materials used, so components are always stored as negative lines.
            d.quantity = c.quantity.multiply(l.quantity);
            d.quantity = Util.quitarCeros(Util.round(d.quantity, 6)).abs().negate();

            Product2 componentProduct;
            try {
                componentProduct = AppContext.CatalogService.getProduct(AppContext.Session, c.productId);
            } catch(Exception ex) {
                // A failure here removes the produced line and any earlier raw material lines
                // added by this call, so the voucher is left as it was before, as with the bill
                // of materials failure above.
                UtilI.showError(this, ex);
                while(voucher.details.size() > detailsBefore)
                    voucher.removeDetail(voucher.details.size() - 1);
                refreshTable();
                updateButtons();
                return;
            }

            d.productCode = componentProduct.code;
            d.unit = componentProduct.unit;
            d.typeName = String.valueOf(componentProduct.type);

            voucher.addDetail(d);
        }
        
        refreshTable();
        updateButtons();
    }

    private void onConnectionLabelClick(MouseEvent evt) {

        // Only shows the explanation text; it changes no state.
        UtilI.showTextDialog(this, false, "Se interrumpió la conexión al mandar a guardar.\n\n" +
                            "El documento PUEDE QUE YA SE HAYA GUARDADO, o no.\n\n" +
                            "Puede presionar 'Guardar' nuevamente para intentar reconectar, no tema pues el documento NO se guardará dos veces.");

    }
    
}
