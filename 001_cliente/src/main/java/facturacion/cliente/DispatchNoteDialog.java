/*
 * A five-step Swing wizard records a dispatch guide received from a supplier and saves it with its
 * stock entries and purchase-order references. Step 0 takes the supplier, modality, guide type and
 * number; step 1 takes the lines and totals; step 2 takes extra header data; step 3 allocates
 * incoming quantities to warehouses; step 4 takes observations, saves and can print barcodes.
 * Every button, menu item and listener goes through the listener methods below, which dispatch by
 * event source to one handler each. Handlers change the shared dispatchNote, then call
 * refreshTotalFields and refreshButtons so the screen matches it. advance() validates the current
 * step and copies its fields into dispatchNote before the step index moves, so values reach the
 * document only in step order.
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
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import facturacion.app.AppContext;
import facturacion.ent.CostCenter;
import facturacion.ent.CreditNote;
import facturacion.ent.Config;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentData;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Impuesto;
import facturacion.ent.Product2;
import facturacion.ent.PurchaseOrder;
import facturacion.ent.Supplier2;
import facturacion.ent.Warehouse;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Dialogo de gestion de guias de despacho recibidas.
 */
public class DispatchNoteDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener {

    /**
     * Index of the wizard tab in use, 0 to 4, and the same as the tab index. advance raises it
     * only after validation passes, and goBack lowers it. Both skip step 3 when it has nothing to
     * offer. refreshButtons enables only this tab.
     */
    private int step;
    /**
     * Set to 3 by reset and passed unchanged to every LineItemDialog.
     */
    private int docMode;
    /**
     * Supplier shown on step 0. clearSupplier sets it to an empty Supplier2 and loadSupplier
     * replaces it. viewSupplier and searchSupplier read its id.
     */
    private Supplier2 supplier;
    /**
     * Guide being built. reset replaces it with a new instance that keeps only the previous issue
     * date. Line edits go through its addLine, replaceLine and removeLine, and the totals fields
     * are read back from its totals.
     */
    private DispatchGuide dispatchNote;
    /**
     * Purchase orders merged in by loadOrder. save turns each one into a reference that is stored
     * with the guide. reset empties the list.
     */
    private Vector orders;          
    /**
     * Allocation of incoming quantities to warehouses. It stays null until step 1 is left with
     * stockMode 1. It backs the stock tab, and save uses its updates.
     */
    private StockAllocator stockUpdate = null;  
    /**
     * Copied from config. With 0, step 3 is always skipped and save sends an empty update list.
     * With 1, a StockAllocator is built when leaving step 1.
     */
    private int stockMode = 0;
    /**
     * Copied from config and handed to every StockAllocator. Its size decides whether the
     * warehouse controls on step 3 are shown and whether step 3 is skipped.
     */
    private Vector pendingGuides;     
    private Config config;      
    /**
     * Set to true only after saveDocument succeeds, and cleared by reset. While true, back,
     * cancel, OK, save and the observations area are locked, and TERMINAR and barcode printing are
     * unlocked.
     */
    private boolean saved = false;

    /**
     * orders and supplier get values here as well as in reset, because setUp returns before
     * calling reset when loading the configuration fails.
     */
    public DispatchNoteDialog(JFrame propietario, boolean modal) {
        super(propietario, modal);
        this.orders = new Vector();
        this.supplier = new Supplier2();
        setUp();
        UtilI.showWindow(this);
    }

    /**
     * Components must exist before the configuration is read, and the configuration before reset,
     * because reset reads DocumentTypes.defaultBranch and refreshButtons reads the fields set
     * here. If loading fails the error is shown and reset is skipped, so dispatchNote stays null.
     */
    private void setUp() {
        buildComponents();
        this.importPanel.setVisible(false);
        stockTable.getSelectionModel().addListSelectionListener(new TableSelectionRefresher(this));          
        // noneRadio stays in the document-type group but is invisible. reset selects it so that no
        // guide type is chosen, which lets advance detect that the user has picked neither GUÍA
        // nor GUÍA ELECTRÓNICA.
        this.noneRadio.setVisible(false);           
        UtilI.centerPanel(moreDataPanel, this.moreDataTabPanel);
        try {
            config = AppContext.DataAccess.loadConfig(AppContext.Session);
            // A static assignment, so every other user of DocumentTypes.documentKinds sees the
            // kinds loaded for this session.
            DocumentTypes.documentKinds = config.documentKinds;
            this.stockMode = config.stockMode;
            this.pendingGuides = config.pendingGuides;
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        reset();
    }

    /**
     * Recomputes the enabled state of the controls from step, saved, the supplier name, the line
     * count, the table selections and the permissions. Nearly every handler calls it last. It
     * reads dispatchNote.lines without a null check, so dispatchNote must already exist.
     */
    final void refreshButtons() {
        backButton.setEnabled(step >= 1
                && !saved);
        cancelButton.setEnabled(supplierNameField.getText().length() > 0
                && !saved);
        viewSupplierButton.setEnabled(supplierNameField.getText().length() != 0);
        // On step 0, Next needs a supplier name on screen. From step 1 on it is enabled here,
        // although step 4 overrides it further down.
        nextButton.setEnabled(step >= 1 || supplierNameField.getText().length() != 0);
        okButton.setEnabled(step >= 1
                && dispatchNote.lines.size() > 0
                && !saved);             
        this.observationsArea.setEditable(!saved);
        this.taxRegimeLabel.setVisible(dispatchNote != null 
                && dispatchNote.isElectronic());

        // Disabling all five tabs and then enabling the current one stops the user from jumping
        // between steps by clicking tabs. The bound 4 matches the five tabs added in
        // buildComponents.
        for (int i = 0; i <= 4; i++) {
            this.tabbedPane.setEnabledAt(i, false);
        }
        this.tabbedPane.setEnabledAt(step, true);
        this.tabbedPane.setSelectedIndex(step);
        // On the last step Next becomes TERMINAR and works only after a save, while Guardar works
        // only before one. This makes save-then-finish the only way out of step 4.
        if (step < 4) {
            nextButton.setText("Siguiente >");
        } else {
            nextButton.setText("TERMINAR");
            nextButton.setEnabled(saved);
            saveButton.setEnabled(!saved);
            barcodeButton.setEnabled(saved);
        }

        int detalleSeleccionado = detailTable.getSelectedRow();
        moveUpItem.setEnabled(detalleSeleccionado > 0);
        // Move-down needs a selected row that is not the last one. With 3 lines, row 2 gives 2 <
        // 2, so the item is disabled; row 1 enables it.
        moveDownItem.setEnabled(detalleSeleccionado != -1
                && detalleSeleccionado < (dispatchNote.lines.size() - 1));
        multiplyPricesItem.setEnabled(dispatchNote.lines.size() > 0);

        removeItemButton.setEnabled(stockTable.getSelectedRow() != -1);
        removeAllButton.setEnabled(stockTable.getRowCount() != 0);
        changeQuantityButton.setEnabled(stockTable.getSelectedRow() != -1);

        // The price-mode panel and the editable totals apply only to the purchase modality; for a
        // transfer the totals are shown read-only.
        this.pricesPanel.setVisible(purchaseRadio.isSelected());
        this.exemptField.setEditable(purchaseRadio.isSelected());
        this.netField.setEditable(purchaseRadio.isSelected());
        this.ivaField.setEditable(purchaseRadio.isSelected());
        this.taxField.setEditable(purchaseRadio.isSelected());
        this.totalField.setEditable(purchaseRadio.isSelected());

        // The permission checks come after the state-based rules and only ever disable, so a
        // missing permission wins over anything enabled above.
        if (!Permiso.ok(2205)) {
            freeItemButton.setEnabled(false);
        }
       
        if (!Permiso.ok(531)) {
            addItemButton.setEnabled(false);
            removeItemButton.setEnabled(false);
            removeAllButton.setEnabled(false);
            changeQuantityButton.setEnabled(false);
        }
      
        if (!Permiso.ok(1122)
                && !Permiso.ok(1123)) {
            importDetailsItem.setEnabled(false);
        }
    }

    /**
     * Starts a new guide on step 0 with nothing loaded. The previous guide's issue date is kept,
     * so consecutive guides keep the same date; only the first one gets today's date. dispatchNote
     * must be replaced before resetFields runs, because resetFields reads its number, date and
     * lines.
     */
    private void reset() {
        step = 0;
        saved = false;
        orders = new Vector();
        stockUpdate = null;                   

        Fecha date;
        if (dispatchNote == null || dispatchNote.issueDate == null) {
            date = new Fecha();
        } else {
            date = dispatchNote.issueDate;
        }
        dispatchNote = new DispatchGuide();
        dispatchNote.kind = DispatchGuide.PURCHASE;
        dispatchNote.issueDate = date;
        resetFields();

        // The branch comes from the session default; chooseBranch can change it on step 2.
        dispatchNote.branchId = DocumentTypes.defaultBranch.id;
        branchField.setText(DocumentTypes.defaultBranch.nombre);

        // Changing the branch needs permission 3.
        branchButton.setEnabled(Permiso.ok(3));         

        // advance disables these radios once step 0 passes, and only reset enables them again.
        purchaseRadio.setEnabled(true);
        transferRadio.setEnabled(true);
        guideRadio.setEnabled(true);
        electronicGuideRadio.setEnabled(true);

        noneRadio.setSelected(true);
        this.docMode = 3;

        // clearSupplier calls refreshButtons again after emptying the supplier fields, so Next and
        // Cancel end up disabled until a supplier is chosen.
        refreshButtons();
        clearSupplier();
    }

    //region Inicializacion e inicializacion de componentes gui
    private void buildComponents() {
        modalityGroup = new javax.swing.ButtonGroup();
        documentTypeGroup = new javax.swing.ButtonGroup();
        spareGroup = new javax.swing.ButtonGroup();
        useDocumentMenu = new javax.swing.JPopupMenu();
        loadOrderItem = new javax.swing.JMenuItem();
        loadGuideItem = new javax.swing.JMenuItem();
        detailMenu = new javax.swing.JPopupMenu();
        multiplyPricesItem = new javax.swing.JMenuItem();
        importDetailsItem = new javax.swing.JMenuItem();
        menuSeparator = new javax.swing.JPopupMenu.Separator();
        moveDownItem = new javax.swing.JMenuItem();
        moveUpItem = new javax.swing.JMenuItem();
        mainPanel = new javax.swing.JPanel();
        tabbedPane = new javax.swing.JTabbedPane();
        supplierTabPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        newButton = new javax.swing.JButton();
        guideNumberField = new javax.swing.JTextField();
        supplierPanel = new javax.swing.JPanel();
        rutField = new javax.swing.JTextField();
        supplierNameField = new javax.swing.JTextField();
        rutLabel = new javax.swing.JLabel();
        nameLabel = new javax.swing.JLabel();
        observationLabel = new javax.swing.JLabel();
        shortNameLabel = new javax.swing.JLabel();
        shortNameField = new javax.swing.JTextField();
        viewSupplierButton = new javax.swing.JButton();
        supplierNoteScroll = new javax.swing.JScrollPane();
        supplierNoteArea = new javax.swing.JTextArea();
        step1Label = new javax.swing.JLabel();
        documentTypeLabel = new javax.swing.JLabel();
        step4Label = new javax.swing.JLabel();
        noneRadio = new javax.swing.JRadioButton();
        step2Label = new javax.swing.JLabel();
        purchaseRadio = new javax.swing.JRadioButton();
        transferRadio = new javax.swing.JRadioButton();
        guideRadio = new javax.swing.JRadioButton();
        electronicGuideRadio = new javax.swing.JRadioButton();
        useDocumentPanel = new javax.swing.JPanel();
        useDocumentLabel = new javax.swing.JLabel();
        useDocumentButton = new javax.swing.JButton();
        guidePanel = new javax.swing.JPanel();
        datesPanel = new javax.swing.JPanel();
        issueLabel = new javax.swing.JLabel();
        issueDateField = new javax.swing.JTextField();
        issueDateButton = new javax.swing.JButton();
        totalsPanel = new javax.swing.JPanel();
        netLabel = new javax.swing.JLabel();
        ivaLabel = new javax.swing.JLabel();
        totalLabel = new javax.swing.JLabel();
        netField = new javax.swing.JTextField();
        ivaField = new javax.swing.JTextField();
        totalField = new javax.swing.JTextField();
        exemptLabel = new javax.swing.JLabel();
        exemptField = new javax.swing.JTextField();
        taxLabel = new javax.swing.JLabel();
        taxField = new javax.swing.JTextField();
        taxRegimeLabel = new javax.swing.JLabel();
        addPanel = new javax.swing.JPanel();
        addLabel = new javax.swing.JLabel();
        addProductButton = new javax.swing.JButton();
        freeItemButton = new javax.swing.JButton();
        addOrderButton = new javax.swing.JButton();
        addMenuButton = new javax.swing.JButton();
        detailsPanel = new javax.swing.JPanel();
        detailScroll = new javax.swing.JScrollPane();
        detailTable = new javax.swing.JTable();
        commentPanel = new javax.swing.JPanel();
        commentLabel = new javax.swing.JLabel();
        commentField = new javax.swing.JTextField();
        pricesPanel = new javax.swing.JPanel();
        pricesWithTaxCheckBox = new javax.swing.JCheckBox();
        moreDataPanel = new javax.swing.JPanel();
        moreDataTabPanel = new JPanel();
        importPanel = new javax.swing.JPanel();
        importCheckBox = new javax.swing.JCheckBox();
        attentionPanel = new javax.swing.JPanel();
        attentionLabel = new javax.swing.JLabel();
        attentionField = new javax.swing.JTextField();
        costCenterPanel = new javax.swing.JPanel();
        costCenterLabel = new javax.swing.JLabel();
        costCenterField = new javax.swing.JTextField();
        costCenterButton = new javax.swing.JButton();
        costCenterMoreButton = new javax.swing.JButton();
        paymentPanel = new javax.swing.JPanel();
        paymentLabel = new javax.swing.JLabel();
        paymentField = new javax.swing.JTextField();
        dispatchPanel = new javax.swing.JPanel();
        dispatchLabel = new javax.swing.JLabel();
        dispatchField = new javax.swing.JTextField();
        orderPanel = new javax.swing.JPanel();
        orderLabel = new javax.swing.JLabel();
        orderField = new javax.swing.JTextField();
        branchPanel = new javax.swing.JPanel();
        branchLabel = new javax.swing.JLabel();
        branchField = new javax.swing.JTextField();
        branchButton = new javax.swing.JButton();
        stockTabPanel = new javax.swing.JPanel();
        stockScroll = new javax.swing.JScrollPane();
        stockTable = new javax.swing.JTable();
        warehouseButton = new javax.swing.JButton();
        redistributeHintLabel = new javax.swing.JLabel();
        otherWarehouseLabel = new javax.swing.JLabel();
        detailButtonsPanel = new javax.swing.JPanel();
        addItemButton = new javax.swing.JButton();
        removeItemButton = new javax.swing.JButton();
        removeAllButton = new javax.swing.JButton();
        changeQuantityButton = new javax.swing.JButton();
        entriesLabel = new javax.swing.JLabel();
        observationsPanel = new javax.swing.JPanel();
        observationsLabel = new javax.swing.JLabel();
        observationsScroll = new javax.swing.JScrollPane();
        observationsArea = new javax.swing.JTextArea();
        finalStepLabel = new javax.swing.JLabel();
        saveButton = new javax.swing.JButton();
        barcodeQuestionLabel = new javax.swing.JLabel();
        barcodeButton = new javax.swing.JButton();
        bottomButtonsPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        backButton = new javax.swing.JButton();
        nextButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        loadOrderItem.setText("Orden de Compra...");
        loadOrderItem.addActionListener(this);
        useDocumentMenu.add(loadOrderItem);

        loadGuideItem.setText("otra Guía de Despacho...");
        loadGuideItem.addActionListener(this);
        useDocumentMenu.add(loadGuideItem);

        multiplyPricesItem.setText("Multiplicar Precios por un Valor (o Tipo Cambio)");
        multiplyPricesItem.addActionListener(this);
        detailMenu.add(multiplyPricesItem);

        importDetailsItem.setText("agregar recargos internos...");
        importDetailsItem.addActionListener(this);
        detailMenu.add(importDetailsItem);
        detailMenu.add(menuSeparator);

        moveDownItem.setText("-> mover detalle hacia abajo");
        moveDownItem.addActionListener(this);
        detailMenu.add(moveDownItem);

        moveUpItem.setText("<- mover detalle hacia arriba");
        moveUpItem.addActionListener(this);
        detailMenu.add(moveUpItem);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Guía de Despacho recibida");
        // AbsoluteLayout places components at the fixed x, y, width and height given in each
        // AbsoluteConstraints; -1 keeps the preferred size.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        supplierTabPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        searchButton.setText("BUSCAR");
        searchButton.addActionListener(this);
        supplierTabPanel.add(searchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(621, 117, -1, -1));

        newButton.setText("NUEVO");
        newButton.addActionListener(this);
        supplierTabPanel.add(newButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 117, -1, -1));

        guideNumberField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        guideNumberField.addActionListener(this);
        supplierTabPanel.add(guideNumberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(558, 414, 70, -1));

        supplierPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Proveedor Seleccionado", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        supplierPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        rutField.setEditable(false);
        supplierPanel.add(rutField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 36, 110, -1));

        supplierNameField.setEditable(false);
        supplierPanel.add(supplierNameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 63, 290, -1));

        rutLabel.setText("RUT");
        supplierPanel.add(rutLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

        nameLabel.setText("Nombre");
        supplierPanel.add(nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        observationLabel.setText("Observaciones");
        supplierPanel.add(observationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 117, -1, -1));

        shortNameLabel.setText("Nombre corto");
        supplierPanel.add(shortNameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 90, -1, -1));

        shortNameField.setEditable(false);
        supplierPanel.add(shortNameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 90, 144, -1));

        viewSupplierButton.setText("ver datos");
        viewSupplierButton.addActionListener(this);
        supplierPanel.add(viewSupplierButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 18, -1, -1));

        supplierNoteArea.setEditable(false);
        supplierNoteArea.setLineWrap(true);
        supplierNoteScroll.setViewportView(supplierNoteArea);

        supplierPanel.add(supplierNoteScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 117, 288, 70));

        supplierTabPanel.add(supplierPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 126, 423, 210));

        step1Label.setForeground(new java.awt.Color(0, 0, 255));
        step1Label.setText("1.- SELECCIONE PROVEEDOR");
        supplierTabPanel.add(step1Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 72, -1, -1));

        documentTypeLabel.setForeground(new java.awt.Color(0, 0, 255));
        documentTypeLabel.setText("3.- INDIQUE EL TIPO DEL DOCUMENTO :");
        supplierTabPanel.add(documentTypeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 288, -1, -1));

        step4Label.setForeground(new java.awt.Color(0, 0, 255));
        step4Label.setText("4.- INGRESE SU NÚMERO :");
        supplierTabPanel.add(step4Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 387, -1, -1));

        documentTypeGroup.add(noneRadio);
        noneRadio.setText("ninguna");
        supplierTabPanel.add(noneRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 351, -1, -1));

        step2Label.setForeground(new java.awt.Color(0, 0, 255));
        step2Label.setText("2.- INDIQUE MODALIDAD :");
        supplierTabPanel.add(step2Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 180, -1, -1));

        // Modality group: purchase is preselected, and advance maps it to DispatchGuide.PURCHASE;
        // any other choice becomes TRANSFER.
        modalityGroup.add(purchaseRadio);
        purchaseRadio.setSelected(true);
        purchaseRadio.setText("COMPRA POR FACTURAR");
        purchaseRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        purchaseRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        supplierTabPanel.add(purchaseRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 216, -1, -1));

        modalityGroup.add(transferRadio);
        transferRadio.setText("TRASLADO NO VENTA");
        transferRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        transferRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        supplierTabPanel.add(transferRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 243, -1, -1));

        // The two guide types share a group with the hidden noneRadio. Their item listeners move
        // the focus to the number field once one is chosen.
        documentTypeGroup.add(guideRadio);
        guideRadio.setText("GUÍA");
        guideRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        guideRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        guideRadio.addItemListener(this);
        supplierTabPanel.add(guideRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 324, -1, -1));

        documentTypeGroup.add(electronicGuideRadio);
        electronicGuideRadio.setText("GUÍA ELECTRÓNICA");
        electronicGuideRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        electronicGuideRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        electronicGuideRadio.addItemListener(this);
        supplierTabPanel.add(electronicGuideRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 351, -1, -1));

        useDocumentPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        useDocumentLabel.setFont(new java.awt.Font("Arial", 3, 12));
        useDocumentLabel.setText("Usar documento...");
        useDocumentPanel.add(useDocumentLabel);

        useDocumentButton.setText("...");
        // A mouse press on this button opens the popup with the order and guide loaders. A click
        // also reaches useDocument through the action listener.
        useDocumentButton.addMouseListener(this);
        useDocumentButton.addActionListener(this);
        useDocumentPanel.add(useDocumentButton);

        supplierTabPanel.add(useDocumentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 27, 252, 27));

        tabbedPane.addTab("Datos Proveedor", supplierTabPanel);

        guidePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        datesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Fechas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        datesPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        issueLabel.setText("Emisión");
        datesPanel.add(issueLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        issueDateField.setEditable(false);
        datesPanel.add(issueDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 27, 99, -1));

        issueDateButton.setText("...");
        issueDateButton.addActionListener(this);
        datesPanel.add(issueDateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 27, -1, -1));

        guidePanel.add(datesPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, 270, 72));

        totalsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        totalsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        netLabel.setText("Neto");
        totalsPanel.add(netLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 50, -1, -1));

        ivaLabel.setText("IVA");
        totalsPanel.add(ivaLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 70, -1, -1));

        totalLabel.setText("Total");
        totalsPanel.add(totalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 110, -1, -1));

        netField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        netField.addActionListener(this);
        totalsPanel.add(netField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 50, 80, -1));

        ivaField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        ivaField.addActionListener(this);
        totalsPanel.add(ivaField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 70, 80, -1));

        totalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(totalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 110, 80, -1));

        exemptLabel.setText("Exento");
        totalsPanel.add(exemptLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 30, -1, -1));

        exemptField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        exemptField.addActionListener(this);
        totalsPanel.add(exemptField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 30, 80, -1));

        taxLabel.setText("+ IMP.");
        totalsPanel.add(taxLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 90, -1, -1));

        taxField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        taxField.addActionListener(this);
        totalsPanel.add(taxField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 90, 80, -1));

        taxRegimeLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        taxRegimeLabel.setText("RI");
        totalsPanel.add(taxRegimeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 9, -1, -1));

        guidePanel.add(totalsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 18, 387, 150));

        addPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        addLabel.setText("AGREGAR :  ");
        addPanel.add(addLabel);

        addProductButton.setText("Producto");
        addProductButton.addActionListener(this);
        addPanel.add(addProductButton);

        freeItemButton.setText("Ítem Libre");
        freeItemButton.addActionListener(this);
        addPanel.add(freeItemButton);

        addOrderButton.setText("OC");
        addOrderButton.addActionListener(this);
        addPanel.add(addOrderButton);

        addMenuButton.setText("...");
        // This button has only a mouse listener, so it works purely by opening the details popup
        // on press.
        addMenuButton.addMouseListener(this);
        addPanel.add(addMenuButton);

        guidePanel.add(addPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(264, 414, 450, 36));

        detailsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Detalles"));
        detailsPanel.setLayout(new java.awt.BorderLayout());

        // The detail table starts with no columns or rows. fillDetailTable fills it from
        // dispatchNote's lines.
        detailTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Delete removes the selected line and a double click edits it; see onDeleteKey and
        // editDetail.
        detailTable.addKeyListener(this);
        detailTable.addMouseListener(this);
        detailScroll.setViewportView(detailTable);

        detailsPanel.add(detailScroll, java.awt.BorderLayout.CENTER);

        guidePanel.add(detailsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 180, 693, 207));

        commentPanel.setMinimumSize(new java.awt.Dimension(67, 19));
        commentPanel.setPreferredSize(new java.awt.Dimension(67, 19));
        commentPanel.setLayout(new java.awt.BorderLayout());

        commentLabel.setText("Comentario    ");
        commentPanel.add(commentLabel, java.awt.BorderLayout.WEST);
        commentPanel.add(commentField, java.awt.BorderLayout.CENTER);

        guidePanel.add(commentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 387, 675, 19));

        pricesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("¿Precios con IVA?"));
        pricesPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        pricesWithTaxCheckBox.setText("Precios c/IVA");
        pricesWithTaxCheckBox.addItemListener(this);
        pricesPanel.add(pricesWithTaxCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 18, -1, -1));

        guidePanel.add(pricesPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 126, 270, 45));

        tabbedPane.addTab("Datos Guía", guidePanel);

        // With no layout manager, moreDataPanel keeps the bounds set below, and setUp later
        // centres it with UtilI.centerPanel.
        moreDataTabPanel.setLayout(null);

        moreDataPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Más Datos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        moreDataPanel.setLayout(new javax.swing.BoxLayout(moreDataPanel, javax.swing.BoxLayout.Y_AXIS));

        importPanel.setPreferredSize(new java.awt.Dimension(196, 29));
        importPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        importCheckBox.setText("de Importación");
        importPanel.add(importCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 2, -1, -1));

        moreDataPanel.add(importPanel);

        attentionPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        attentionLabel.setText("Atención");
        attentionPanel.add(attentionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
        attentionPanel.add(attentionField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(attentionPanel);

        costCenterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        costCenterLabel.setText("Centro de Costo");
        costCenterPanel.add(costCenterLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        costCenterField.setEditable(false);
        costCenterPanel.add(costCenterField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

        costCenterButton.setText("...");
        costCenterButton.addActionListener(this);
        costCenterPanel.add(costCenterButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 9, -1, -1));

        costCenterMoreButton.setText(">1");
        costCenterMoreButton.addActionListener(this);
        costCenterPanel.add(costCenterMoreButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 9, -1, -1));

        moreDataPanel.add(costCenterPanel);

        paymentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        paymentLabel.setText("Cond. de Pago");
        paymentPanel.add(paymentLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
        paymentPanel.add(paymentField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 144, -1));

        moreDataPanel.add(paymentPanel);

        dispatchPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        dispatchLabel.setText("Despacho a");
        dispatchPanel.add(dispatchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
        dispatchPanel.add(dispatchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(dispatchPanel);

        orderPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        orderLabel.setText("Orden de Compra");
        orderPanel.add(orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
        orderPanel.add(orderField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 144, -1));

        moreDataPanel.add(orderPanel);

        branchPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        branchLabel.setText("Sucursal");
        branchPanel.add(branchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        branchField.setEditable(false);
        branchPanel.add(branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 144, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);
        branchPanel.add(branchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 9, 45, -1));

        moreDataPanel.add(branchPanel);

        moreDataTabPanel.add(moreDataPanel);
        moreDataPanel.setBounds(90, 72, 585, 243);

        tabbedPane.addTab("Más Datos", moreDataTabPanel);

        stockTabPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // Starts with four blank rows and no columns until refreshStockTable or chooseWarehouse
        // loads the allocation.
        stockTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {

            }
        ));
        // A double click on a row opens StockInDialog to split that row's quantity among
        // warehouses.
        stockTable.addMouseListener(this);
        stockScroll.setViewportView(stockTable);

        stockTabPanel.add(stockScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 693, 288));

        warehouseButton.setText("...");
        warehouseButton.addActionListener(this);
        stockTabPanel.add(warehouseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 420, -1, -1));

        redistributeHintLabel.setText("-> Para redistribuir la cantidad entrante de un ítem a bodegas, haga doble click sobre él.");
        stockTabPanel.add(redistributeHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 333, -1, -1));

        otherWarehouseLabel.setText("Usar otra bodega");
        stockTabPanel.add(otherWarehouseLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 420, -1, -1));

        detailButtonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        addItemButton.setText("Agregar Ítem");
        addItemButton.addActionListener(this);
        detailButtonsPanel.add(addItemButton);

        removeItemButton.setText("Quitar Ítem");
        removeItemButton.addActionListener(this);
        detailButtonsPanel.add(removeItemButton);

        removeAllButton.setText("Quitar Todos");
        removeAllButton.addActionListener(this);
        detailButtonsPanel.add(removeAllButton);

        changeQuantityButton.setText("Modificar Cantidad");
        changeQuantityButton.addActionListener(this);
        detailButtonsPanel.add(changeQuantityButton);

        stockTabPanel.add(detailButtonsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 351, 531, 36));

        entriesLabel.setText("ENTRADAS de Ítems a BODEGA :");
        stockTabPanel.add(entriesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        tabbedPane.addTab("Actualización de Stock", stockTabPanel);

        observationsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        observationsLabel.setText("Observaciones :");
        observationsPanel.add(observationsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        observationsArea.setColumns(20);
        observationsArea.setRows(5);
        observationsScroll.setViewportView(observationsArea);

        observationsPanel.add(observationsScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, 576, 216));

        finalStepLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        finalStepLabel.setForeground(new java.awt.Color(0, 0, 255));
        finalStepLabel.setText("PASO FINAL 1: Guardar");
        observationsPanel.add(finalStepLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 315, -1, -1));

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        observationsPanel.add(saveButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 342, -1, -1));

        barcodeQuestionLabel.setForeground(new java.awt.Color(0, 0, 255));
        barcodeQuestionLabel.setText("Imprimir Códigos de Barra?");
        observationsPanel.add(barcodeQuestionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 387, -1, -1));

        barcodeButton.setText("Imprimir Códigos Barra");
        barcodeButton.addActionListener(this);
        observationsPanel.add(barcodeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 414, -1, -1));

        tabbedPane.addTab("Observaciones", observationsPanel);

        mainPanel.add(tabbedPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, -1, 740, 480));

        bottomButtonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        okButton.setText("Listo");
        okButton.addActionListener(this);
        bottomButtonsPanel.add(okButton);

        backButton.setText("< Atrás");
        backButton.addActionListener(this);
        bottomButtonsPanel.add(backButton);

        nextButton.setText("Siguiente >");
        nextButton.addActionListener(this);
        bottomButtonsPanel.add(nextButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        bottomButtonsPanel.add(cancelButton);

        mainPanel.add(bottomButtonsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(336, 477, 396, 30));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 750, 520));

        // pack sizes the dialog around the 750×520 content placed above.
        pack();
    }
    //endregion

    //region Metodos de eventos clic de los botones

    @Override
    public void actionPerformed(ActionEvent e) {
        // Dispatch works by identity comparison against the event source. Any component registered
        // with this listener in buildComponents needs a branch here, or its events are silently
        // ignored.
        if (e.getSource() == searchButton) {
            searchSupplier(e);
        } else if (e.getSource() == newButton) {
            chooseSupplier(e);
        } else if (e.getSource() == guideNumberField) {
            onNumberEntered(e);
        } else if (e.getSource() == this.viewSupplierButton) {
            viewSupplier(e);
        } else if (e.getSource() == this.useDocumentButton) {
            useDocument(e);
        } else if (e.getSource() == this.issueDateButton) {
            editIssueDate(e);
        } else if (e.getSource() == netField) {
            computeNetTotal(e);
        } else if (e.getSource() == ivaField) {
            computeVat(e);
        } else if (e.getSource() == exemptField) {
            computeExemptTotal(e);
        } else if (e.getSource() == taxField) {
            computeTaxTotal(e);
        } else if (e.getSource() == this.addProductButton) {
            addProduct(e);
        } else if (e.getSource() == this.freeItemButton) {
            addFreeItem(e);
        } else if (e.getSource() == addOrderButton) {
            addFromOrder(e);
        } else if (e.getSource() == warehouseButton) {
            chooseWarehouse(e);
        } else if (e.getSource() == branchButton) {
            chooseBranch(e);
        } else if (e.getSource() == this.costCenterButton) {
            chooseCostCenter(e);
        } else if (e.getSource() == this.costCenterMoreButton) {
            editDetails(e);
        } else if (e.getSource() == addItemButton) {
            addItem(e);
        } else if (e.getSource() == removeItemButton) {
            removeItem(e);
        } else if (e.getSource() == removeAllButton) {
            removeAllItems(e);
        } else if (e.getSource() == changeQuantityButton) {
            editQuantity(e);
        } else if (e.getSource() == saveButton) {
            save(e);
        } else if (e.getSource() == barcodeButton) {
            printBarcodes(e);
        } else if (e.getSource() == okButton) {
            finish(e);
        } else if (e.getSource() == backButton) {
            goBack(e);
        } else if (e.getSource() == nextButton) {
            goNext(e);
        } else if (e.getSource() == cancelButton) {
            cancel(e);
        } else if (e.getSource() == loadOrderItem) {
            searchOrder(e);
        } else if (e.getSource() == loadGuideItem) {
            loadGuide(e);

        } else if (e.getSource() == multiplyPricesItem) {
            multiplyPrices(e);
        } else if (e.getSource() == importDetailsItem) {
            importDetails(e);
        } else if (e.getSource() == moveDownItem) {
            moveDetailDown(e);
        } else if (e.getSource() == moveUpItem) {
            moveDetailUp(e);
        }
    }

    /**
     * Item events fire on both selection and deselection, so each handler checks the current state
     * instead of the event type.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == guideRadio) {
            onGuiaSelected(e);
        } else if (e.getSource() == electronicGuideRadio) {
            onElectronicSelected(e);
        } else if (e.getSource() == this.pricesWithTaxCheckBox) {
            onPrecioIvaChanged(e);
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Only the detail table registers this key listener; other sources are ignored.
        if (e.getSource() == detailTable) {
            onDeleteKey(e);
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Single clicks also arrive here; each handler ignores clicks whose count is not 2.
        if (e.getSource() == detailTable) {
            editDetail(e);
        } else if (e.getSource() == stockTable) {
            editDetailOnDoubleClick(e);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // The popups open on mouse press, at the pointer position relative to the pressed button.
        if (e.getSource() == useDocumentButton) {
            showUseDocumentMenu(e);
        } else if (e.getSource() == addMenuButton) {
            showDetailMenu(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }
    //endregion

    //region Eventos
    private void onPrecioIvaChanged(ItemEvent e) {
        // Switches the guide between prices with and without IVA, recalculates every line and the
        // totals, then shows the new figures. loadOrder and loadGuide call setSelected on this
        // box, which fires the same recalculation whenever the box state actually changes.
        if (pricesWithTaxCheckBox.isSelected()) {
            dispatchNote.pricesWithTax = 1;
        } else {
            dispatchNote.pricesWithTax = 0;
        }
        dispatchNote.recalculate();
        refreshTotalFields();
        refreshButtons();
    }

    /**
     * Moves the focus to the number field so that step 4 on the first tab follows straight after
     * picking the type.
     */
    private void onGuiaSelected(ItemEvent e) {
        if (guideRadio.isSelected()) {
            guideNumberField.requestFocus();
        }
    }

    private void onElectronicSelected(ItemEvent e) {
        if (electronicGuideRadio.isSelected()) {
            guideNumberField.requestFocus();
        }
    }

    /**
     * Maps the selected stock row to its allocation group with groupIndexOf. It then asks for a
     * new quantity, prefilled with the group's current quantity. Cancelling the prompt or a
     * rejected quantity leaves the allocation and the table unchanged.
     */
    private void editQuantity(ActionEvent e) {
        int selectedRow = stockTable.getSelectedRow();
        int groupIndex = stockUpdate.groupIndexOf(selectedRow);

        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad",
                stockUpdate.getGroup(groupIndex).quantity, 0, false, DocumentTypes.quantityFormat);
        if (quantity == null) {
            return;
        }
        try {
            stockUpdate.setItemQuantity(groupIndex, quantity);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        refreshStockTable();
    }

    /**
     * The loop ends only when copyUpdates returns an empty list, so each removeGroup(0) call must
     * shrink that list by at least one group.
     */
    private void removeAllItems(ActionEvent e) {
        while (stockUpdate.copyUpdates().size() != 0) {
            stockUpdate.removeGroup(0);
        }
        refreshStockTable();
        refreshButtons();
    }

    /**
     * Removes the group at the selected row. The button is enabled only while a stock row is
     * selected.
     */
    private void removeItem(ActionEvent e) {
        int selectedRow = stockTable.getSelectedRow();
        stockUpdate.removeGroup(selectedRow);
        refreshStockTable();
        refreshButtons();
    }

    /**
     * Asks for the quantity first and the product second; cancelling either one adds nothing. An
     * error from addItem is shown and the table is not refreshed.
     */
    private void addItem(ActionEvent e) {
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0, false, DocumentTypes.quantityFormat);
        if (quantity == null) {
            return;
        }
        ProductSearchDialog pickDialog = new ProductSearchDialog(this, true, true, -1);
        if (pickDialog.getSelectedProduct() == null) {
            return;
        }
        Product2 product = pickDialog.getSelectedProduct();
        try {
            stockUpdate.addItem(quantity, product);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        refreshStockTable();
    }

    /**
     * Moves the whole allocation to the chosen warehouse and redraws the table from the rebuilt
     * report, with the same column widths as refreshStockTable. If changeWarehouse fails, the
     * table keeps its previous contents.
     */
    private void chooseWarehouse(ActionEvent e) {
        WarehouseSelectDialog warehouseDialog = new WarehouseSelectDialog(this, true);
        if (warehouseDialog.getResult() == null) {
            return;
        }
        Warehouse warehouse = (Warehouse) warehouseDialog.getResult();
        Informe table;
        try {
            stockUpdate.changeWarehouse(warehouse.id);
            table = stockUpdate.buildUpdateTable();
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        int[] widths = {14, 50, 20, 16};
        UtilI.fillTable(stockTable, widths, table);
        this.refreshButtons();
    }

    /**
     * StockInDialog works on stockUpdate directly for the selected row. The table is redrawn only
     * when the dialog reports that it was accepted.
     */
    private void editDetailOnDoubleClick(MouseEvent e) {
        if (e.getClickCount() != 2) {
            return;
        }
        int selectedIndex = stockTable.getSelectedRow();
        if (selectedIndex == -1) {
            return;
        }
        StockInDialog dialog = new StockInDialog(this, true, stockUpdate, selectedIndex);
        if (!dialog.isAccepted()) {
            return;
        }
        refreshStockTable();
    }

    /**
     * Does nothing while no allocation exists, as with stockMode 0 or before step 1 is left.
     */
    private void refreshStockTable() {
        if (stockUpdate == null) {
            return;
        }
        Informe table = stockUpdate.buildUpdateTable();
        int[] widths = {14, 50, 20, 16};
        UtilI.fillTable(stockTable, widths, table);
    }

    /**
     * Builds a line from a catalog product in stages: quantity, then product, then product data
     * and purchase price, then review in LineItemDialog. Cancelling any prompt discards the line.
     * The price lookup uses the product code, the guide's price mode, its tax rate and its
     * supplier, so the supplier must be loaded first. A lookup failure aborts before the review
     * dialog opens.
     */
    private void addProduct(ActionEvent e) {
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0,
                false, DocumentTypes.quantityFormat);
        if (quantity == null) {
            return;
        }
        DocumentLine line = new DocumentLine();
        line.quantity = quantity;
        ProductSearchDialog pickDialog = new ProductSearchDialog(this, true);
        if (pickDialog.getSelectedProduct() == null) {
            return;
        }
        Product2 product = pickDialog.getSelectedProduct();

        line.productId = product.id;
        line.productCode = product.code;
        line.discount = BigDecimal.ZERO;
        line.productName = product.name;
        line.description = product.name;
        line.unit = product.unitInfo.unitName;
        line.tax = new Impuesto(product.taxInfo);

        try {
            line.applyPurchasePrice(
                    AppContext.CatalogService.priceOf(AppContext.Session,
                            product.code, dispatchNote.pricesWithTax,
                            dispatchNote.totals.taxRate, dispatchNote.supplierId));
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // Only the line returned by the dialog is added. A null result means the user cancelled,
        // and dispatchNote is not touched.
        LineItemDialog dialog = new LineItemDialog(this, true, line, dispatchNote, docMode);
        if (dialog.getResult() == null) {
            return;
        }

        DocumentLine newLine = (DocumentLine) dialog.getResult();
        dispatchNote.addLine(newLine);
        refreshTotalFields();
        UtilI.scrollToEnd(this.detailScroll);
        refreshButtons();
    }

    private void addFreeItem(ActionEvent e) {
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0, false, DocumentTypes.quantityFormat);
        if (quantity == null) {
            return;
        }
        DocumentLine line = new DocumentLine();
        line.lineNumber = dispatchNote.lines.size() + 1;
        line.quantity = quantity;
        if (DocumentTypes.usesInventory(dispatchNote.documentType)) {
            line.tax.exempt = 1;
        }
        LineItemDialog dialog = new LineItemDialog(this, true, line, dispatchNote, docMode);
        if (dialog.getResult() == null) {
            return;
        }
        DocumentLine newLine = (DocumentLine) dialog.getResult();
        dispatchNote.addLine(newLine);
        refreshTotalFields();
        UtilI.scrollToEnd(this.detailScroll);
        refreshButtons();
    }

    /**
     * Enter in the IVA field keeps the IVA as typed and recomputes only the total. Any other field
     * that is not a valid integer counts as 0; for example exempt 0, net 1000, IVA 190 and tax "x"
     * give 1190.
     */
    private void computeVat(ActionEvent e) {
        if (!Validador.esInt(ivaField.getText(), 0)) {
            UtilI.showWarning(this, "Ingrese IVA correcto");
            return;
        }
        long iva = Util.getLong(ivaField.getText());
        long net = 0;
        if (Validador.esInt(netField.getText(), 0)) {
            net = Util.getLong(netField.getText());
        }
        long exempt = 0;
        if (Validador.esInt(exemptField.getText(), 0)) {
            exempt = Util.getLong(exemptField.getText());
        }
        long tax = 0;
        if (Validador.esInt(taxField.getText(), 0)) {
            tax = Util.getLong(taxField.getText());
        }
        totalField.setText("" + (exempt + net + iva + tax));
        nextButton.requestFocus();
    }

    /**
     * Enter in the additional-tax field rebuilds the total from exempt, net, tax and an IVA
     * computed from the net with Util.percentOf and the guide's tax rate. ivaField itself is left
     * as it is.
     */
    private void computeTaxTotal(ActionEvent e) {
        if (!Validador.esInt(taxField.getText(), 0)) {
            UtilI.showWarning(this, "Ingrese monto de impuesto adicional correcto");
            return;
        }
        long tax = Util.getLong(taxField.getText());
        long net = 0;
        if (Validador.esInt(netField.getText(), 0)) {
            net = Util.getLong(netField.getText());
        }
        long iva = Util.percentOf(net, dispatchNote.totals.taxRate);
        long exempt = 0;
        if (Validador.esInt(exemptField.getText(), 0)) {
            exempt = Util.getLong(exemptField.getText());
        }
        totalField.setText("" + (exempt + net + iva + tax));
        nextButton.requestFocus();
    }

    /**
     * Enter in the exempt field recomputes the IVA from the net and the guide's tax rate, writes
     * it back to ivaField and then rewrites the total. Any IVA typed by hand is lost.
     */
    private void computeExemptTotal(ActionEvent e) {
        if (!Validador.esInt(exemptField.getText(), 0)) {
            UtilI.showWarning(this, "Ingrese exento correcto");
            return;
        }
        long exempt = Util.getLong(exemptField.getText());
        long net = 0;
        if (Validador.esInt(netField.getText(), 0)) {
            net = Util.getLong(netField.getText());
        }
        long iva = Util.percentOf(net, dispatchNote.totals.taxRate);
        long tax = 0;
        if (Validador.esInt(taxField.getText(), 0)) {
            tax = Util.getLong(taxField.getText());
        }
        long total = exempt + net + iva + tax;
        ivaField.setText("" + iva);
        totalField.setText("" + total);
        nextButton.requestFocus();
    }

    /**
     * Enter in the net field derives the IVA from the new net and the guide's tax rate and
     * rewrites both IVA and total. Missing or invalid exempt and tax values count as 0. The focus
     * then moves to Next, so a second Enter continues the wizard.
     */
    private void computeNetTotal(ActionEvent e) {
        if (!Validador.esInt(netField.getText(), 0)) {
            UtilI.showWarning(this, "Ingrese neto correcto");
            return;
        }
        long net = Util.getLong(netField.getText());
        long iva = Util.percentOf(net, dispatchNote.totals.taxRate);
        long exempt = 0;
        if (Validador.esInt(exemptField.getText(), 0)) {
            exempt = Util.getLong(exemptField.getText());
        }
        long tax = 0;
        if (Validador.esInt(taxField.getText(), 0)) {
            tax = Util.getLong(taxField.getText());
        }
        long total = exempt + net + iva + tax;
        ivaField.setText("" + iva);
        totalField.setText("" + total);
        nextButton.requestFocus();
    }

    /**
     * Shows the stored supplier and then reloads it. The reload also runs dispatchNote.loadHeader
     * again with fresh header data and lines for that supplier.
     */
    private void viewSupplier(ActionEvent e) {
        new SupplierDialog(this, true, this.supplier.id, false);
        loadSupplier(this.supplier.id);
        refreshButtons();
    }

    /**
     * Enter in the number field acts as Next, but only while Next is enabled, which on step 0
     * needs a supplier.
     */
    private void onNumberEntered(ActionEvent e) {
        if (nextButton.isEnabled()) {
            goNext(null);
        }
    }

    /**
     * The selected table row is used directly as an index into dispatchNote.lines, so the table
     * must show the lines in list order, as fillDetailTable does. The edited line replaces the
     * original at the same position.
     */
    private void editDetail(MouseEvent e) {
        if (e.getClickCount() != 2) {
            return;
        }
        int selectedIndex = detailTable.getSelectedRow();
        DocumentLine currentItem = (DocumentLine) dispatchNote.lines.get(selectedIndex);
        LineItemDialog dialog = new LineItemDialog(this, true, currentItem, dispatchNote, docMode);
        if (dialog.getResult() == null) {
            return;
        }

        DocumentLine newLine = (DocumentLine) dialog.getResult();
        dispatchNote.replaceLine(newLine, selectedIndex);

        refreshTotalFields();
        refreshButtons();
    }

    /**
     * A step back does not undo anything the forward step copied into dispatchNote. If it lands on
     * a step 3 that advance would skip, it recurses once more to step 2.
     */
    private void goBack(ActionEvent e) {
        step--;
        refreshButtons();
        // The stock step is skipped when there is nothing to choose on it
        if (step == 3
                && (stockMode == 1
                && this.pendingGuides.size() == 1
                && !Permiso.ok(531)
                || stockMode == 0)) {
            goBack(null);
        }
    }

    /**
     * Clears the supplier on screen and in the supplier field. dispatchNote.supplierId keeps
     * whatever value it had.
     */
    private void clearSupplier() {
        supplier = new Supplier2();
        rutField.setText("");
        supplierNameField.setText("");
        shortNameField.setText("");
        supplierNoteArea.setText("");
        refreshButtons();
    }

    /**
     * Opens SupplierDialog with id -1 and the flag true, then loads the returned supplier by id so
     * that the screen and the guide header come from the stored data.
     */
    private void chooseSupplier(ActionEvent e) {
        SupplierDialog dialog = new SupplierDialog(this, true, -1, true);
        if (dialog.getResult() == null) {
            return;
        }
        loadSupplier(((Supplier2) dialog.getResult()).id);
        this.guideNumberField.requestFocus();
    }

    /**
     * After a supplier is picked, the supplier's orders are queried with fixed filters. If any
     * come back, their count is shown as a warning before the user continues with the guide
     * number.
     */
    private void searchSupplier(ActionEvent e) {
        SupplierSelectDialog dialog = new SupplierSelectDialog(this, true);
        if (dialog.getSelectedId() == -1) {
            return;
        }
        loadSupplier(dialog.getSelectedId());

       
        Informe table;
        try {
            table = AppContext.ReportService.loadOrders(AppContext.Session, 0, supplier.id, 
                    null, -1, false, false, true, false);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        if (table.size() > 0) {
            UtilI.showWarning(this, "El Proveedor tiene al menos "
                    + table.size() + " Órdenes pendientes de facturar.\n"
                    + "Cerciórese de si en realidad deiera recoger los datos a partir de una de dichas Órdenes!");
        }
        this.guideNumberField.requestFocus();
    }

    /**
     * Loads a supplier with the header defaults and lines that apply to the guide's current
     * document type. A null result or one without a supplier clears the supplier and returns
     * false. An exception shows the error, returns false and leaves the screen unchanged. Callers
     * decide whether loading worked by checking whether supplierNameField is empty.
     */
    private boolean loadSupplier(int supplierId) {
        DocumentData invoiceData;
        try {
            invoiceData = AppContext.DataAccess.loadDocumentData(AppContext.Session, supplierId, dispatchNote.documentType);
            if (invoiceData == null || invoiceData.supplier == null) {
                clearSupplier();
                return false;
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }

        supplier = invoiceData.supplier;
        rutField.setText(supplier.rut);
        supplierNameField.setText(supplier.name);
        shortNameField.setText(supplier.shortName);
        supplierNoteArea.setText(Util.toDisplayText(supplier.notes));
        // Sets the guide's supplier before loadHeader. advance's duplicate check and the price
        // lookups in addProduct both read supplierId.
        dispatchNote.supplierId = supplier.id;
        dispatchNote.loadHeader(invoiceData.header, invoiceData.lines);
        paymentField.setText(invoiceData.header.paymentCondition);

        refreshButtons();
        return true;
    }

    /**
     * Renders the lines using the price mode stored in config, not the guide's own pricesWithTax
     * flag. It then refreshes the cost-center text, so each redraw also reloads the cost-center
     * names.
     */
    private void fillDetailTable() {
        Vector items = dispatchNote.getLines();
        InvoiceHelper.loadDetailTable(this, this.detailTable, items, config.pricesWithTax == 1);
        refreshOrderList();
    }

    /**
     * Writes the new guide's number and date into their fields, where a number of 0 shows as
     * empty. The totals are set to "0" and the other fields emptied. The detail table is then
     * redrawn from the guide's lines.
     */
    private void resetFields() {
        if (dispatchNote.number != 0) {
            guideNumberField.setText("" + dispatchNote.number);
        } else {
            guideNumberField.setText("");
        }
        if (dispatchNote.issueDate != null) {
            issueDateField.setText("" + dispatchNote.issueDate);
        } else {
            issueDateField.setText("");
        }
        rutField.setText("");
        supplierNameField.setText("");
        shortNameField.setText("");
        supplierNoteArea.setText("");
        exemptField.setText("0");
        netField.setText("0");
        ivaField.setText("0");
        taxField.setText("0");
        totalField.setText("0");
        attentionField.setText("");
        commentField.setText("");
        paymentField.setText("");
        dispatchField.setText("");
        orderField.setText("");
        observationsArea.setText("");
        fillDetailTable();
    }

    /**
     * Copies the guide's totals into the five fields, replacing any amounts typed by hand, and
     * redraws the detail table.
     */
    private void refreshTotalFields() {
        exemptField.setText("" + dispatchNote.totals.exempt);
        netField.setText("" + dispatchNote.totals.net);
        ivaField.setText("" + dispatchNote.totals.vat);
        taxField.setText("" + dispatchNote.totals.tax);
        totalField.setText("" + dispatchNote.totals.total);
        fillDetailTable();
    }

    /**
     * Only the Delete key with a selected row removes a line; after removal the totals and buttons
     * are refreshed.
     */
    private void onDeleteKey(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_DELETE) {
            return;
        }
        int selectedIndex = detailTable.getSelectedRow();
        if (selectedIndex == -1) {
            return;
        }
        dispatchNote.removeLine(selectedIndex);
        refreshTotalFields();
        refreshButtons();
    }

    /**
     * The date dialog opens on the guide's current issue date. A null answer means cancel and
     * leaves the date unchanged.
     */
    private void editIssueDate(ActionEvent e) {
        VObtFecha dateDialog = new VObtFecha(this, true, dispatchNote.issueDate);
        if (dateDialog.get() == null) {
            return;
        }
        dispatchNote.issueDate = dateDialog.get();
        issueDateField.setText("" + dispatchNote.issueDate);
    }

    private void goNext(ActionEvent e) {
        advance();
    }

    /**
     * Checks the current step and copies its fields into dispatchNote, then moves forward. Any
     * failed check shows a message and returns before step changes, so the wizard stays on the
     * step that needs correcting. finish relies on this: it treats an unchanged step as a failure.
     */
    private void advance() {
        // Pending edits in editable components are committed before any field text is read.
        UtilI.commitEdits(this);

        if (step == 0) {
            if (noneRadio.isSelected()) {
                UtilI.showMessage(this, "Indique el tipo del documento");
                return;
            }
            // The number must pass Validador.esInt with argument 1 before it is parsed; if it
            // fails, the field is selected for retyping.
            if (!Validador.esInt(guideNumberField.getText(), 1)) {
                UtilI.showMessage(this, "Ingrese un número válido para la guía");
                guideNumberField.requestFocus();
                guideNumberField.selectAll();
                return;
            }
            if (rutField.getText().length() == 0) {
                UtilI.showMessage(this, "Indique el RUT del proveedor.");
                return;
            }
            dispatchNote.number = Integer.parseInt(guideNumberField.getText());
            if (guideRadio.isSelected()) {
                dispatchNote.documentType = DocumentTypes.GUIDE;
            } else if (electronicGuideRadio.isSelected()) {
                dispatchNote.documentType = DocumentTypes.ELECTRONIC_GUIDE;
            }
            // A guide with the same number and type from the same supplier must not already exist.
            // If the check itself fails, the error is shown and the step stays at 0.
            boolean exists;
            try {
                exists = AppContext.DataAccess.existsDocument(AppContext.Session, dispatchNote.number, dispatchNote.documentType, dispatchNote.supplierId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            if (exists) {
                UtilI.showMessage(this, "Ya existe una "
                        + DocumentTypes.typeName(dispatchNote.documentType)
                        + " " + dispatchNote.number + " registrada de dicho proveedor");
                return;
            }
            // Once step 0 is passed, the type and modality can no longer be changed, even after
            // going back. Only reset enables these radios again.
            purchaseRadio.setEnabled(false);
            transferRadio.setEnabled(false);
            guideRadio.setEnabled(false);
            electronicGuideRadio.setEnabled(false);
            if (purchaseRadio.isSelected()) {
                dispatchNote.kind = DispatchGuide.PURCHASE;
            } else {
                dispatchNote.kind = DispatchGuide.TRANSFER;
            }
        } else if (step == 1) {
            // At least one line is required; the hidden stock and extra-data steps depend on lines
            // being present.
            if (dispatchNote.getLines().size() == 0) {
                UtilI.showMessage(this, "Debe agregar algún Detalle.");
                return;
            }
            if (!Validador.esInt(exemptField.getText(), 0)) {
                UtilI.showWarning(this, "Ingrese una cantidad entera válida en el total exento");
                return;
            }
            if (!Validador.esInt(netField.getText(), 0)) {
                UtilI.showWarning(this, "Ingrese una cantidad entera válida en el total neto");
                return;
            }
            if (!Validador.esInt(ivaField.getText(), 0)) {
                UtilI.showWarning(this, "Ingrese una cantidad entera válida en el total de IVA");
                return;
            }
            if (!Validador.esInt(taxField.getText(), 0)) {
                UtilI.showWarning(this, "Ingrese una cantidad entera válida en el total de impuestos adicionales");
                return;
            }
            if (!Validador.esInt(totalField.getText(), 0)) {
                UtilI.showWarning(this, "Ingrese una cantidad entera válida en el total de la guía");
                return;
            }
            // The amounts in the fields become the guide's totals, so values typed over the
            // computed ones are the ones saved.
            dispatchNote.totals.exempt = new BigDecimal(Util.getLong(exemptField.getText()));
            dispatchNote.totals.net = new BigDecimal(Util.getLong(netField.getText()));
            dispatchNote.totals.vat = new BigDecimal(Util.getLong(ivaField.getText()));
            dispatchNote.totals.tax = new BigDecimal(Util.getLong(taxField.getText()));
            dispatchNote.totals.total = new BigDecimal(Util.getLong(totalField.getText()));
            dispatchNote.comment = commentField.getText();
            // With stockMode 1, a new allocation is built when none exists yet. It is also rebuilt
            // whenever the user lacks permission 531, since without it the stock editing buttons
            // are disabled anyway. Otherwise it is rebuilt only if the user confirms, and
            // declining keeps the earlier manual allocation. The new allocation starts in the
            // session's default warehouse.
            if (stockMode == 1) {
                if ((stockUpdate == null
                        || !Permiso.ok(531)
                        || UtilI.confirm(this, "Desea regenerar automáticamente la actualización de stock?"))) {
                    try {
                        stockUpdate = new StockAllocator(dispatchNote.lines, new Vector(), true, pendingGuides);
                        stockUpdate.changeWarehouse(DocumentTypes.defaultWarehouse.id);
                    } catch (Exception ex) {
                        UtilI.showError(this, ex);
                        return;
                    }
                    refreshStockTable();
                }
            }
            // The warehouse button, its label and the double-click hint appear only when
            // pendingGuides has more than one entry.
            this.warehouseButton.setVisible(pendingGuides.size() > 1);
            this.otherWarehouseLabel.setVisible(pendingGuides.size() > 1);
            this.redistributeHintLabel.setVisible(pendingGuides.size() > 1);
        } else if (step == 2) {
            dispatchNote.importFlag = importCheckBox.isSelected() ? 1 : 0;
            dispatchNote.attention = attentionField.getText();
            dispatchNote.paymentCondition = paymentField.getText();
            dispatchNote.dispatchTo = dispatchField.getText();
            dispatchNote.orderRef = orderField.getText();
            // Every line must pass isCostCenterValid. The message numbers lines from 1, so index 0
            // is reported as detail 1.
            for (int i = 0; i < dispatchNote.getLines().size(); i++) {
                if (!((DocumentLine) dispatchNote.getLines().get(i)).isCostCenterValid()) {
                    UtilI.showMessage(this, "La cantidad asignada a Centro de Costo SUPERA la cantidad del detalle número " + (i + 1) + ", fíjese y corrija por favor.");
                    return;
                }
            }
        } else if (step == 3) {

        } else {
            // On step 4, Next is enabled only after a save. It closes the dialog when savedId is
            // non-zero, and otherwise resets for another guide without moving step.
            if (dispatchNote.savedId != 0) {
                this.setVisible(false);
                this.dispose();
            } else {
                reset();
            }
            return;
        }
        step++;
        // Example: with stockMode 0, leaving step 2 sets step to 3, the nested goNext passes
        // through the empty step-3 branch, and the wizard lands on step 4.
        refreshButtons();
        // The stock step is skipped when there is nothing to choose on it
        if (step == 3
                && (stockMode == 1
                && this.pendingGuides.size() == 1
                && !Permiso.ok(531)
                || stockMode == 0)) {
            goNext(null);
        }
    }

    /**
     * Discards everything entered, including the supplier, lines, orders and allocation, and
     * returns to step 0.
     */
    private void cancel(ActionEvent e) {
        reset();
    }

    private void showUseDocumentMenu(MouseEvent e) {
        this.useDocumentMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    private void useDocument(ActionEvent e) {
    }

    private void searchOrder(ActionEvent e) {
        loadOrder(true);
    }

    /**
     * Merges a purchase order into the guide. With clearForm true, from the popup menu, the form
     * is reset and the order's supplier and price mode are adopted. With false, from the OC button
     * on step 1, the order's prices are converted to the guide's price mode instead. Without
     * permission 1150 or 1155, only orders dated on the server's current date are accepted.
     * Missing or cancelled orders are rejected with a message.
     */
    private void loadOrder(boolean clearForm) {
        String summary = UtilI.askText(this, "Número de Orden de Compra");
        if (summary == null) {
            return;
        }
        if (!Validador.esInt(summary, 1)) {
            UtilI.showMessage(this, "Ingrese un número válido");
            return;
        }
        int number = Integer.parseInt(summary);
        PurchaseOrder order;
        try {
            order = AppContext.CatalogService.findOrder(AppContext.Session, (long) number, DocumentTypes.ORDER_TYPE);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        if (order == null) {
            UtilI.showMessage(this, "La Orden de Compra " + number + " NO EXISTE");
            return;
        }
        if (order.cancelled == 1) {
            UtilI.showMessage(this, "La Orden de Compra " + number + " ESTÁ ANULADA");
            return;
        }
        if (!Permiso.ok(1150)
                && !Permiso.ok(1155)) {
            Fecha today;
            try {
                today = AppContext.DataAccess.getCurrentDate(AppContext.Session);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            if (order.fecha.compareTo(today) != 0) {
                UtilI.showMessage(this, "No tiene permiso para leer Órdenes de Compra de fecha no actual");
                return;
            }
        }
        if (clearForm) {
            // A local count that shadows the pendingGuides field; it comes from the supplier's
            // pending guides and is used only for the warning.
            int pendingGuides = 0;
            try {
                pendingGuides = AppContext.DataAccess.getPendingGuides(AppContext.Session, order.supplierId).size();
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            if (pendingGuides != 0) {
                UtilI.showWarning(this, "El proveedor tiene " + pendingGuides + " guías por facturar.\n"
                        + "Tenga cuidado, por si en realidad lo que usted necesita es facturar una guía.");
            }
            // reset also empties orders, so after a clearing load the list holds only this order.
            reset();
            loadSupplier(order.supplierId);
            // An empty supplier name means loadSupplier failed, so the order is not merged.
            if (this.supplierNameField.getText().length() == 0) {
                return;
            }
            dispatchNote.pricesWithTax = order.pricesWithTax;
            pricesWithTaxCheckBox.setSelected(dispatchNote.pricesWithTax == 1);
        } else if (dispatchNote.pricesWithTax == 1 && order.pricesWithTax == 0) {
            order.toNetPrices();
        } else if (dispatchNote.pricesWithTax == 0 && order.pricesWithTax == 1) {
            order.toGrossPrices();
        }
        // Order numbers build up as a comma-separated list in orderField; loading 15 and then 22
        // gives "15,22".
        this.orders.add(order);
        if (this.orderField.getText().length() == 0) {
            orderField.setText("" + order.number);
        } else {
            orderField.setText(orderField.getText() + "," + order.number);
        }
        for (DocumentLine line : (Vector<DocumentLine>) order.getLines()) {
            // A non-zero originalQuantity replaces the line's quantity before the line is added to
            // the guide.
            if (line.originalQuantity.compareTo(BigDecimal.ZERO) != 0) {
                line.quantity = line.originalQuantity;
            }
            dispatchNote.addLine(line);
            line.setSourceRef(order.sourceRef);     
        }

        refreshTotalFields();
        refreshOrderList();
        refreshButtons();
    }

    /**
     * Despite its name, this writes the names of the guide's cost centers into costCenterField,
     * joined by "; ", for example "Ventas; Bodega". Each id needs its own lookup. The first failed
     * lookup shows an error and leaves the field unchanged.
     */
    private void refreshOrderList() {
        Vector ids = dispatchNote.getCostCenterIds();
        String list = "";
        for (int i = 0; i < ids.size(); i++) {
            int id = (Integer) ids.get(i);
            String name;
            try {
                name = AppContext.DataAccess.getCostCenterName(AppContext.Session, id);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            if (i > 0) {
                list += "; ";
            }
            list += name;
        }
        this.costCenterField.setText(list);
    }

    /**
     * Fills the form from another stored guide, found by the number, type and branch of the search
     * result. The local dispatchNote holds the loaded guide while this.dispatchNote is the one
     * being built, so both are written out explicitly below. Voided guides are rejected. Without
     * permission 1140 or 1145, only guides issued on the server's current date are accepted. The
     * guide number is not copied, so the user still enters the number on step 0.
     */
    private void loadGuide(ActionEvent e) {
        GuiaSearchDialog dialog = new GuiaSearchDialog(this, true);
        if (dialog.getResult() == null) {
            return;
        }
        CreditNote guide = dialog.getResult();
        long number = guide.number;
        int documentType = guide.type;
        int branchId = guide.branchId;
        DispatchGuide dispatchNote;
        try {
            dispatchNote = AppContext.DataAccess.findGuide(AppContext.Session, number, documentType, branchId);

        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        if (dispatchNote == null) {
            UtilI.showMessage(this, "NO EXISTE la "
                    + DocumentTypes.documentName(documentType) + " N°" + number);
            return;
        }
        if (dispatchNote.voided == 1) {
            UtilI.showMessage(this, "La Guía indicada ESTÁ ANULADA");
            return;
        }
        if (!Permiso.ok(1140)
                && !Permiso.ok(1145)) {
            Fecha today;
            try {
                today = AppContext.DataAccess.getCurrentDate(AppContext.Session);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            if (dispatchNote.issueDate.compareTo(today) != 0) {
                UtilI.showMessage(this, "No tiene permiso para leer Guías recibidas de fecha no actual");
                return;
            }
        }
        // reset runs only after every check passes, so a rejected guide leaves the current form
        // untouched.
        reset();
        loadSupplier(dispatchNote.supplierId);
        if (this.supplierNameField.getText().length() == 0) {
            return;
        }
        this.dispatchNote.documentType = dispatchNote.documentType;
        if (this.dispatchNote.documentType == DocumentTypes.GUIDE) {
            this.guideRadio.setSelected(true);
        } else {
            this.electronicGuideRadio.setSelected(true);
        }
        if (this.dispatchNote.kind == DispatchGuide.PURCHASE) {         
            this.purchaseRadio.setSelected(true);
        } else {
            this.transferRadio.setSelected(true);
        }
        // Copying the price mode before setting the check box means that the item event, if it
        // fires, recalculates with the flag already matching.
        this.dispatchNote.pricesWithTax = dispatchNote.pricesWithTax;       
        this.pricesWithTaxCheckBox.setSelected(this.dispatchNote.pricesWithTax == 1);
        paymentField.setText(dispatchNote.paymentCondition);
        // Lines come over with their original quantity when it is non-zero and are appended to the
        // freshly reset guide.
        for (DocumentLine line : (Vector<DocumentLine>) dispatchNote.getLines()) {
            if (line.originalQuantity.compareTo(BigDecimal.ZERO) != 0) {
                line.quantity = line.originalQuantity;
            }
            this.dispatchNote.addLine(line);
        }

        refreshTotalFields();
        refreshOrderList();
        refreshButtons();
    }

    /**
     * Only the guide's branch id and the name shown change; nothing already entered is
     * recalculated.
     */
    private void chooseBranch(ActionEvent e) {
        SeleccionSucursalDialog branchDialog = new SeleccionSucursalDialog(this, true);
        if (branchDialog.obtenerSucursal() == null) {
            return;
        }
        reutil.Sucursal branch = (reutil.Sucursal) branchDialog.obtenerSucursal();
        dispatchNote.branchId = branch.id;
        branchField.setText(branch.nombre);
    }

    /**
     * Assigns a single cost center to the guide through setCostCenter, shows its name, and moves
     * the focus to the payment-condition field.
     */
    private void chooseCostCenter(ActionEvent e) {
        CostCenterDialog2 ccDialog = new CostCenterDialog2(this, true);
        if (ccDialog.getResult() == null) {
            return;
        }
        CostCenter costCenter = (CostCenter) ccDialog.getResult();
        costCenterField.setText(costCenter.name);
        dispatchNote.setCostCenter(costCenter.id);
        paymentField.requestFocus();
    }

    /**
     * Lets the user split lines among several cost centers. Each returned line is written back at
     * its own index and the lines are renumbered. The cost-center text is then rebuilt from the
     * guide.
     */
    private void editDetails(ActionEvent e) {
        MultiCostCenterDialog dialog = new MultiCostCenterDialog(this, true, dispatchNote.getLines(), true);
        if (dialog.getResult() == null) {
            return;
        }
        for (int i = 0; i < dialog.getResult().size(); i++) {
            DocumentLine line = (DocumentLine) dialog.getResult().get(i);
            dispatchNote.lines.set(i, line);
        }
        dispatchNote.renumber();
        refreshOrderList();
        refreshButtons();
    }

    /**
     * Merges another order into the guide on step 1 without clearing it.
     */
    private void addFromOrder(ActionEvent e) {
        loadOrder(false);
    }

    /**
     * Stores the guide with its order references. With stockMode 1, the allocation's updates are
     * stored too; otherwise an empty list is sent. On failure, saved stays false, so Guardar
     * remains enabled for another try. On success, refreshButtons locks editing and enables
     * TERMINAR and barcode printing.
     */
    private void save(ActionEvent e) {
        dispatchNote.observations = Util.formatear(observationsArea.getText());
       
        Vector references = new Vector();
        for (int i = 0; i < orders.size(); i++) {
            references.add(((PurchaseOrder) orders.get(i)).toReference());
        }
        try {
            if (stockMode == 1) {
                AppContext.DataAccess.saveDocument(AppContext.Session, dispatchNote,
                        stockUpdate.copyUpdates(), references);
            } else {
                AppContext.DataAccess.saveDocument(AppContext.Session, dispatchNote,
                        new Vector(), references);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        saved = true;
        refreshButtons();
    }

    /**
     * Opens a non-modal barcode dialog for the saved guide, so the wizard stays usable while it is
     * open.
     */
    private void printBarcodes(ActionEvent e) {
        new BarcodePrintDialog(this, false, dispatchNote);
    }

    /**
     * Listo keeps calling advance until step 4 is reached and then saves. The loop stops as soon
     * as a call leaves step unchanged, which means a check failed and its message has been shown.
     * Example: from step 1 with stockMode 0, the first call reaches 2, the second reaches 4
     * through the skip, and the third pass saves.
     */
    private void finish(ActionEvent e) {
        int lastStep;
        do {
            if (step == 4) {
                save(null);
                return;
            }
            lastStep = step;
            advance();
        } while (lastStep < step);
    }

    /**
     * The popup opens only while the button is enabled.
     */
    private void showDetailMenu(MouseEvent e) {
        if (!addMenuButton.isEnabled()) {
            return;
        }
        detailMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Multiplies every value in the guide by the factor, so a factor of 2 doubles each price and
     * total. The factor is not stored, and the values from before cannot be recovered.
     */
    private void multiplyPrices(ActionEvent e) {
        BigDecimal multiplier = UtilI.askDecimal(this, "Condiderar hacer esto sólo después de agregar todos los detalles,\n"
                + "ya que no se conservan los valores originales, ni guardará el factor.\n\n"
                + "Solamente se multiplicarán todos los valores por el factor a indicar.\n\nFactor?",
                null, 0, false, 2);
        if (multiplier == null) {
            return;
        }
        dispatchNote.multiplyBy(multiplier);
        refreshTotalFields();
        refreshButtons();
    }

    /**
     * Removes the selected line and reinserts it one place lower, then recalculates and redraws.
     * If the line really landed there, the selection follows it: [A,B,C] with B selected becomes
     * [A,C,B] with row 2 selected.
     */
    private void moveDetailDown(ActionEvent e) {
        int selectedIndex = detailTable.getSelectedRow();

        DocumentLine detail = (DocumentLine) dispatchNote.lines.get(selectedIndex);
        dispatchNote.lines.remove(detail);
        dispatchNote.lines.insertElementAt(detail, selectedIndex + 1);
        dispatchNote.recalculate();

        fillDetailTable();

        if (dispatchNote.lines.get(selectedIndex + 1) == detail) {
            detailTable.setRowSelectionInterval(selectedIndex + 1, selectedIndex + 1);
        } else {
            detailTable.setRowSelectionInterval(selectedIndex, selectedIndex);
        }
        refreshButtons();
    }

    /**
     * Mirror of moveDetailDown. [A,B,C] with B selected becomes [B,A,C] with row 0 selected;
     * refreshButtons keeps the item disabled on row 0.
     */
    private void moveDetailUp(ActionEvent e) {
        int selectedIndex = detailTable.getSelectedRow();

        DocumentLine detail = (DocumentLine) dispatchNote.lines.get(selectedIndex);
        dispatchNote.lines.remove(detail);
        dispatchNote.lines.insertElementAt(detail, selectedIndex - 1);
        dispatchNote.recalculate();

        fillDetailTable();
        if (dispatchNote.lines.get(selectedIndex - 1) == detail) {
            detailTable.setRowSelectionInterval(selectedIndex - 1, selectedIndex - 1);
        } else {
            detailTable.setRowSelectionInterval(selectedIndex, selectedIndex);
        }
        refreshButtons();
    }

    /**
     * A null surcharge list means the dialog was cancelled. Otherwise the guide-wide surcharges
     * are applied first, then each returned line replaces the line at the same index.
     */
    private void importDetails(ActionEvent e) {
        SurchargeDialog2 dialog = new SurchargeDialog2(this, true, dispatchNote);
        if (dialog.getGlobalSurcharges() == null) {
            return;
        }
        dispatchNote.applySurcharges(dialog.getGlobalSurcharges());
        for (int i = 0; i < dialog.getDetails().size(); i++) {
            DocumentLine line = (DocumentLine) dialog.getDetails().get(i);
            dispatchNote.replaceLine(line, i);
        }
        refreshTotalFields();
        refreshButtons();
    }
    //endregion

    //region Variables declaration - do not modify
    private javax.swing.JButton addItemButton;
    private javax.swing.JButton backButton;
    private javax.swing.JButton searchButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton costCenterButton;
    private javax.swing.JButton costCenterMoreButton;
    private javax.swing.JButton viewSupplierButton;
    private javax.swing.JButton issueDateButton;
    private javax.swing.ButtonGroup spareGroup;
    private javax.swing.ButtonGroup modalityGroup;
    /**
     * Holds noneRadio, guideRadio and electronicGuideRadio, so exactly one of the three is
     * selected at any time.
     */
    private javax.swing.ButtonGroup documentTypeGroup;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton barcodeButton;
    private javax.swing.JButton okButton;
    private javax.swing.JButton useDocumentButton;
    private javax.swing.JButton addMenuButton;
    private javax.swing.JButton warehouseButton;
    private javax.swing.JButton changeQuantityButton;
    private javax.swing.JButton newButton;
    private javax.swing.JButton addOrderButton;
    private javax.swing.JButton addProductButton;
    private javax.swing.JButton removeItemButton;
    private javax.swing.JButton removeAllButton;
    private javax.swing.JButton nextButton;
    private javax.swing.JButton branchButton;
    private javax.swing.JButton freeItemButton;
    private javax.swing.JCheckBox importCheckBox;
    /**
     * Mirrors dispatchNote.pricesWithTax; its item listener is the only path that recalculates
     * lines for a change of price mode.
     */
    private javax.swing.JCheckBox pricesWithTaxCheckBox;
    private javax.swing.JLabel step1Label;
    private javax.swing.JLabel addLabel;
    private javax.swing.JLabel entriesLabel;
    private javax.swing.JLabel observationsLabel;
    private javax.swing.JLabel finalStepLabel;
    private javax.swing.JLabel documentTypeLabel;
    private javax.swing.JLabel barcodeQuestionLabel;
    private javax.swing.JLabel shortNameLabel;
    private javax.swing.JLabel step4Label;
    private javax.swing.JLabel rutLabel;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JLabel issueLabel;
    private javax.swing.JLabel useDocumentLabel;
    private javax.swing.JLabel observationLabel;
    private javax.swing.JLabel exemptLabel;
    private javax.swing.JLabel taxLabel;
    private javax.swing.JLabel step2Label;
    private javax.swing.JLabel commentLabel;
    private javax.swing.JLabel netLabel;
    private javax.swing.JLabel ivaLabel;
    private javax.swing.JLabel totalLabel;
    private javax.swing.JPanel guidePanel;
    private javax.swing.JPanel detailButtonsPanel;
    private javax.swing.JPanel useDocumentPanel;
    private javax.swing.JPanel observationsPanel;
    private javax.swing.JPanel totalsPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel bottomButtonsPanel;
    private javax.swing.JPanel supplierTabPanel;
    private javax.swing.JPanel stockTabPanel;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JPanel supplierPanel;
    private javax.swing.JPanel commentPanel;
    private javax.swing.JScrollPane stockScroll;
    private javax.swing.JScrollPane supplierNoteScroll;
    private javax.swing.JScrollPane observationsScroll;
    private javax.swing.JPopupMenu.Separator menuSeparator;
    private javax.swing.JLabel attentionLabel;
    private javax.swing.JLabel branchLabel;
    private javax.swing.JLabel taxRegimeLabel;
    private javax.swing.JLabel costCenterLabel;
    private javax.swing.JLabel paymentLabel;
    private javax.swing.JLabel dispatchLabel;
    private javax.swing.JLabel otherWarehouseLabel;
    private javax.swing.JLabel orderLabel;
    private javax.swing.JLabel redistributeHintLabel;
    private javax.swing.JMenuItem multiplyPricesItem;
    private javax.swing.JMenuItem loadGuideItem;
    private javax.swing.JMenuItem loadOrderItem;
    private javax.swing.JMenuItem moveDownItem;
    private javax.swing.JMenuItem moveUpItem;
    private javax.swing.JMenuItem importDetailsItem;
    private javax.swing.JPanel addPanel;
    private javax.swing.JPanel attentionPanel;
    private javax.swing.JPanel costCenterPanel;
    private javax.swing.JPanel paymentPanel;
    private javax.swing.JPanel importPanel;
    private javax.swing.JPanel dispatchPanel;
    private javax.swing.JPanel datesPanel;
    private javax.swing.JPanel moreDataPanel;
    private javax.swing.JPanel orderPanel;
    private javax.swing.JPanel moreDataTabPanel;
    private javax.swing.JPanel pricesPanel;
    private javax.swing.JPanel branchPanel;
    /**
     * Tab index equals step index: 0 supplier, 1 guide data, 2 more data, 3 stock update, 4
     * observations.
     */
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JPopupMenu useDocumentMenu;
    private javax.swing.JPopupMenu detailMenu;
    /**
     * On leaving step 0, a selected guideRadio sets the document type to DocumentTypes.GUIDE.
     */
    private javax.swing.JRadioButton guideRadio;
    private javax.swing.JRadioButton electronicGuideRadio;
    /**
     * Invisible default of the document-type group; while it is selected, step 0 cannot be passed.
     */
    private javax.swing.JRadioButton noneRadio;
    private javax.swing.JRadioButton transferRadio;
    /**
     * Drives both the guide kind set in advance and whether the price panel and totals are
     * editable.
     */
    private javax.swing.JRadioButton purchaseRadio;
    private javax.swing.JScrollPane detailScroll;
    /**
     * Rows follow the order of dispatchNote.lines; editing, deleting and moving all use the row
     * index as the list index.
     */
    private javax.swing.JTable detailTable;
    /**
     * Rows come from stockUpdate.buildUpdateTable; editQuantity maps a row to its group with
     * groupIndexOf.
     */
    private javax.swing.JTable stockTable;
    private javax.swing.JTextField attentionField;
    private javax.swing.JTextField costCenterField;
    private javax.swing.JTextField commentField;
    private javax.swing.JTextField paymentField;
    private javax.swing.JTextField dispatchField;
    private javax.swing.JTextArea supplierNoteArea;
    private javax.swing.JTextField exemptField;
    private javax.swing.JTextField issueDateField;
    private javax.swing.JTextField taxField;
    private javax.swing.JTextField ivaField;
    private javax.swing.JTextField netField;
    private javax.swing.JTextField supplierNameField;
    private javax.swing.JTextField shortNameField;
    /**
     * Read as the guide number only in step 0 of advance; Enter here triggers Next.
     */
    private javax.swing.JTextField guideNumberField;
    private javax.swing.JTextArea observationsArea;
    private javax.swing.JTextField orderField;
    private javax.swing.JTextField rutField;
    private javax.swing.JTextField branchField;
    /**
     * Editable only for the purchase modality; its integer value becomes dispatchNote.totals.total
     * when step 1 is left.
     */
    private javax.swing.JTextField totalField;
    //endregion
}
