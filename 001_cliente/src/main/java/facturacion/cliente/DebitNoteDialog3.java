/*
 * Runs a four-tab wizard that records a supplier debit note. Tab 0 takes the supplier, document
 * type, number and modality. Tab 1 takes dates, detail lines and totals, tab 2 takes extra
 * accounting data, and tab 3 plans stock entries into warehouses. The field step is the one
 * cursor: refreshState enables just the tab whose index equals step, so the user moves only
 * through goNext and goBack, and goNext validates the current tab before it advances. Every edit
 * goes into the Invoice held in debitNote, and refreshTotals copies its totals back into the text
 * fields. At step 3 goNext saves through AppContext.DataAccess and then either closes or starts a
 * fresh document with resetDocument, which needs config already loaded by initialize.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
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

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Account;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.Concept;
import facturacion.ent.CostCenter;
import facturacion.ent.Discount2;
import facturacion.ent.DocumentData;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentSettings;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Impuesto;
import facturacion.ent.Invoice;
import facturacion.ent.PaymentCondition;
import facturacion.ent.PaymentConditionDetail;
import facturacion.ent.Product2;
import facturacion.ent.ProductStock;
import facturacion.ent.Rendicion;
import facturacion.ent.Supplier2;
import facturacion.ent.Warehouse;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * One object is its own listener for actions, item changes, keys and mouse clicks. Each handler
 * compares the event source with a component field and calls the matching private method, so a new
 * control must be registered in buildUi and given a branch in the matching dispatcher.
 */
public class DebitNoteDialog3 
extends JDialog 
implements ActionListener, ItemListener, KeyListener, MouseListener{
    
    /**
     * Index of the wizard tab being shown, from 0 to 3. It also selects the branch goNext
     * validates, and refreshState disables every tab except this one.
     */
    private int step = 0;
    /**
     * Set to 3 by resetDocument and passed unchanged to the line, service, charge and
     * non-recoverable VAT dialogs.
     */
    private int mode;
    private JTextArea textArea = new JTextArea();
    
    /**
     * Supplier shown in tab 0. clearSupplierFields replaces it with an empty Supplier2, and
     * viewSupplierData reads its id.
     */
    private Supplier2 supplier = new Supplier2();
    /**
     * Document being built. It is null only when initialize fails before resetDocument runs, which
     * is why the rendicion constructor checks it.
     */
    private Invoice debitNote;
    /**
     * Stock entry plan for tab 3. It is null until goNext builds it at step 1, and the stock
     * handlers other than refreshStockTable use it without a null check.
     */
    private StockAllocator stockPlan = null;
    /**
     * Copied from config.stockUpdateMode on every reset. goNext forces it to 0 for any modality
     * other than quantity, and the save and the skipping of the stock tab both depend on whether
     * it is 1.
     */
    private int stockFlag = 0;
    /**
     * Warehouse list from config. Its size decides whether the warehouse button and hints show and
     * whether tab 3 is skipped.
     */
    private Vector warehouses;
    /**
     * Compared with the issue date in goNext step 1. In the code shown it is only ever assigned
     * null.
     */
    private AccountingPeriod originalPeriod = null;
    /**
     * Period picked through choosePeriod. clearPeriod and resetDocument set it back to null, which
     * means the text "primero disponible" shows.
     */
    private AccountingPeriod selectedPeriod = null;
    /**
     * True only in the rendicion constructor. After a save it makes goNext dispose the dialog
     * instead of resetting it for another note.
     */
    private boolean closeOnSave = false;
    /**
     * Set only by the rendicion constructor; cancelDocument links each new note to it again.
     */
    private Rendicion fundsRendition = null;
    /**
     * Document settings loaded once in initialize. They supply the stock update mode, the
     * warehouses, whether empty details are allowed and the extended detail flag for the table.
     */
    private DocumentSettings config;
    
    
    /**
     * Standalone entry point. It builds the dialog and then shows it through UtilI.showWindow.
     */
    public DebitNoteDialog3(JFrame parent, boolean modal) {
        super(parent, modal);
        initialize();
        UtilI.showWindow(this);
    }
    
    /**
     * Entry point used from a funds rendition. After initialize it ties the new note to the
     * rendicion and marks the dialog to close after a save.
     */
    public DebitNoteDialog3(JDialog parent, boolean modal, Rendicion rendicion) {
        super(parent, modal);
        initialize();
        // initialize leaves debitNote null when the settings fail to load and the dialog has been
        // disposed, so nothing is shown in that case.
        if(debitNote == null)
            return;
        closeOnSave = true;
        fundsRendition = rendicion;
        // rendicion must not be null here, because its id and description are read directly.
        debitNote.fundsRenditionId = rendicion.id;
        fundsField.setText(rendicion.description);
        UtilI.showWindow(this);
    }
    
    /**
     * Order matters here: buildUi creates every component the later lines touch, config must load
     * before resetDocument reads config.stockUpdateMode, and a load failure disposes the dialog
     * and returns before resetDocument.
     */
    private void initialize(){
        buildUi();
        // A SummarySelectionListener built with this dialog watches the row selection of the stock
        // table.
        stockTable.getSelectionModel().addListSelectionListener(new SummarySelectionListener(this));
        fundsPanel.setVisible(AppContext.fundsEnabled);
        UtilI.centerPanel(moreDataPanel, moreDataContainer);
        // noneRadio sits in the same ButtonGroup as the two type radios but stays hidden.
        // resetDocument selects it to clear the visible type choice.
        noneRadio.setVisible(false);
        textArea.setLineWrap(true);
        
        try{
            config = AppContext.DataAccess.loadDocumentSettings(AppContext.Session);
            // DocumentTypes.globalOption is static, so loading this dialog overwrites the value
            // for every other user of DocumentTypes.
            DocumentTypes.globalOption = config.globalOption;
            stockFlag = config.stockUpdateMode;
            warehouses = config.warehouses;
        }catch(Exception ex){
            UtilI.showError(this, ex);
            dispose();
            return;
        }   
        
        // Builds the first empty document, which leaves debitNote non-null from here on.
        resetDocument();
    }

    
    /**
     * Recomputes which buttons and tabs are enabled from step, the supplier name, the stock table
     * selection and the period id. Permission checks come last so they can switch off what the
     * earlier lines turned on. debitNote must be non-null before this runs.
     */
    final void refreshState(){
        
        backButton.setEnabled(step >= 1);
        viewDataButton.setEnabled(supplierNameField.getText().length() != 0);
        // Steps 0 and 1 need a supplier loaded, judged by a non-empty name field. From step 2 on,
        // Next is always enabled.
        nextButton.setEnabled(step > 1 || supplierNameField.getText().length() != 0);

        
        // Every tab from 0 to 3 is disabled and then only the current one is enabled and selected,
        // so clicking a tab header cannot skip validation.
        for(int i = 0; i <= 3; i++)
            tabbedPane.setEnabledAt(i, false);
        tabbedPane.setEnabledAt(step, true);
        tabbedPane.setSelectedIndex(step);
        
        
        // At step 3 the Next button turns into the save action, matching goNext's final branch.
        if(step < 3)
            nextButton.setText("Siguiente >");
        else nextButton.setText("GUARDAR");
        
        
        
        // Remove and change-quantity need a selected stock row. Remove-all needs at least one row.
        removeItemButton.setEnabled(stockTable.getSelectedRow() != -1);
        removeAllItemsButton.setEnabled(stockTable.getRowCount() != 0);
        changeQuantityButton.setEnabled(stockTable.getSelectedRow() != -1);
        
        // The clear button is active only when an explicit period id above 0 is set. clearPeriod
        // sets it back to 0.
        clearPeriodButton.setEnabled(debitNote.accountingPeriodId > 0);
        
        // Without Permiso.ok(531) the four stock-editing buttons stay disabled whatever the lines
        // above decided.
        if(!Permiso.ok(531)){
            addItemButton.setEnabled(false);
            removeItemButton.setEnabled(false);
            removeAllItemsButton.setEnabled(false);
            changeQuantityButton.setEnabled(false);
        }
        
        if(!Permiso.ok(2205)){
            freeItemButton.setEnabled(false);
        }
    }
    
    
    /**
     * Starts a new blank debit note while keeping the previous issue date. It returns every
     * control to its step 0 state, including re-enabling the type and modality radios that goNext
     * locked.
     */
    private void resetDocument(){
        step = 0;
        stockPlan = null;
        stockFlag = config.stockUpdateMode;
        
        Fecha issueDate;
        // Carrying the old issue date over means several notes entered in a row share a date. Only
        // the first document, or one whose date was null, gets today's Fecha.
        if(debitNote != null && debitNote.issueDate != null)
            issueDate = debitNote.issueDate;
        else issueDate = new Fecha();
            
        
        // The old Invoice, with its lines, totals and stock links, is dropped entirely. Only the
        // issue date survives.
        debitNote = new Invoice();
        
        debitNote.issueDate = issueDate;
        debitNote.documentType = DocumentTypes.DEBIT_NOTE;
        // fillFields must run after the new Invoice is assigned, because it reads debitNote.number
        // and issueDate and rebuilds the detail table from it.
        fillFields();
        
        selectedPeriod = null;
        originalPeriod = null;
        // fillFields has just blanked periodField, so the "first available" wording is restored
        // here to match accountingPeriodId 0.
        periodField.setText("primero disponible");
        
        debitNote.branchId = DocumentTypes.currentBranch.id;
        branchField.setText(DocumentTypes.currentBranch.name);
        // Only users passing Permiso.ok(3) may change the branch from DocumentTypes.currentBranch.
        branchButton.setEnabled(Permiso.ok(3));
        
        debitRadio.setEnabled(true);
        electronicRadio.setEnabled(true);
        
        // Selecting the hidden radio deselects both visible type radios, which a ButtonGroup
        // cannot do by setSelected(false). goNext then requires a real choice.
        noneRadio.setSelected(true);
        
        // Unticked, so goNext step 1 blocks until chooseIssueDate runs again for this document.
        issueDateConfirmBox.setSelected(false);
        
        modalityStatusLabel.setText("");
        // The modality group is cleared with clearSelection. Unlike the type group, it has no
        // hidden option.
        modalityGroup.clearSelection();
        
        quantityRadio.setEnabled(true);
        priceRadio.setEnabled(true);
        
        mode = 3;
        // Runs before clearSupplierFields, which calls refreshState again once the supplier fields
        // are empty.
        refreshState();
        
        clearSupplierFields();
    }
    
    /**
     * Creates every Swing component and places most of them with AbsoluteLayout coordinates. Each
     * field used by the handlers is assigned here, so nothing else in the dialog may run first.
     * Buttons, editable total fields and the document number field register this object as their
     * ActionListener.
     */
    private void buildUi(){
        modalityGroup = new ButtonGroup();
        typeGroup = new ButtonGroup();
        contentPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        supplierDataPanel = new JPanel();
        searchButton = new JButton();
        newButton = new JButton();
        documentNumberField = new JTextField();
        supplierPanel = new JPanel();
        rutField = new JTextField();
        supplierNameField = new JTextField();
        rutLabel = new JLabel();
        nameLabel = new JLabel();
        notesLabel = new JLabel();
        shortNameLabel = new JLabel();
        shortNameField = new JTextField();
        viewDataButton = new JButton();
        notesScroll = new JScrollPane();
        notesArea = new JTextArea();
        supplierStepLabel = new JLabel();
        documentTypeStepLabel = new JLabel();
        documentNumberStepLabel = new JLabel();
        debitRadio = new JRadioButton();
        electronicRadio = new JRadioButton();
        noneRadio = new JRadioButton();
        modalityStepLabel = new JLabel();
        priceRadio = new JRadioButton();
        quantityRadio = new JRadioButton();
        debitDataPanel = new JPanel();
        datesPanel = new JPanel();
        issueDateLabel = new JLabel();
        dueDateLabel = new JLabel();
        issueDateField = new JTextField();
        issueDateButton = new JButton();
        dueDateField = new JTextField();
        dueDateButton = new JButton();
        paymentTermLabel = new JLabel();
        paymentTermField = new JTextField();
        paymentTermButton = new JButton();
        issueDateConfirmBox = new JCheckBox();
        totalsPanel = new JPanel();
        netLabel = new JLabel();
        vatLabel = new JLabel();
        totalLabel = new JLabel();
        netField = new JTextField();
        vatField = new JTextField();
        totalField = new JTextField();
        exemptLabel = new JLabel();
        exemptField = new JTextField();
        taxExtraLabel = new JLabel();
        taxExtraField = new JTextField();
        globalDiscountLabel = new JLabel();
        globalDiscountField = new JTextField();
        globalSurchargeLabel = new JLabel();
        globalSurchargeField = new JTextField();
        unrecoverableVatLabel = new JLabel();
        unrecoverableVatField = new JTextField();
        viewTotalsLink = new JLabel();
        addItemsPanel = new JPanel();
        addLabel = new JLabel();
        productButton = new JButton();
        serviceButton = new JButton();
        freeItemButton = new JButton();
        discountButton = new JButton();
        surchargeButton = new JButton();
        detailsPanel = new JPanel();
        detailsScroll = new JScrollPane();
        detailsTable = new JTable();
        commentPanel = new JPanel();
        commentLabel = new JLabel();
        commentField = new JTextField();
        taxIncludedPanel = new JPanel();
        taxIncludedBox = new JCheckBox();
        moreDataContainer = new JPanel();
        moreDataPanel = new JPanel();
        attentionPanel = new JPanel();
        attentionLabel = new JLabel();
        attentionField = new JTextField();
        costCenterPanel = new JPanel();
        costCenterLabel = new JLabel();
        costCenterField = new JTextField();
        costCenterButton = new JButton();
        costCenterLevelButton = new JButton();
        conceptPanel = new JPanel();
        conceptLabel = new JLabel();
        conceptField = new JTextField();
        conceptButton = new JButton();
        accountPanel = new JPanel();
        accountLabel = new JLabel();
        accountField = new JTextField();
        accountButton = new JButton();
        relatedPanel = new JPanel();
        relatedInvoicesLabel = new JLabel();
        relatedField = new JTextField();
        purchaseOrderPanel = new JPanel();
        purchaseOrderLabel = new JLabel();
        purchaseOrderField = new JTextField();
        periodPanel = new JPanel();
        periodLabel = new JLabel();
        periodField = new JTextField();
        periodButton = new JButton();
        clearPeriodButton = new JButton();
        fundsPanel = new JPanel();
        fundsLabel = new JLabel();
        fundsField = new JTextField();
        branchPanel = new JPanel();
        branchLabel = new JLabel();
        branchField = new JTextField();
        branchButton = new JButton();
        stockUpdatePanel = new JPanel();
        stockScroll = new JScrollPane();
        stockTable = new JTable();
        warehouseButton = new JButton();
        redistributeHintLabel = new JLabel();
        useWarehouseLabel = new JLabel();
        stockButtonsPanel = new JPanel();
        addItemButton = new JButton();
        removeItemButton = new JButton();
        removeAllItemsButton = new JButton();
        changeQuantityButton = new JButton();
        entriesLabel = new JLabel();
        navPanel = new JPanel();
        backButton = new JButton();
        nextButton = new JButton();
        cancelButton = new JButton();
        modalityStatusLabel = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Registro de Nota de Débito");
        getContentPane().setLayout(new AbsoluteLayout());

        contentPanel.setLayout(new AbsoluteLayout());

        supplierDataPanel.setLayout(new AbsoluteLayout());

        searchButton.setText("BUSCAR");
        searchButton.addActionListener(this);
        supplierDataPanel.add(searchButton, new AbsoluteConstraints(621, 108, -1, -1));

        newButton.setText("NUEVO");
        newButton.addActionListener(this);
        supplierDataPanel.add(newButton, new AbsoluteConstraints(522, 108, -1, -1));

        documentNumberField.setHorizontalAlignment(SwingConstants.RIGHT);
        // Pressing Enter in the number field fires an action event that onDocumentNumberEnter
        // turns into goNext.
        documentNumberField.addActionListener(this);
        supplierDataPanel.add(documentNumberField, new AbsoluteConstraints(558, 306, 70, -1));

        supplierPanel.setBorder(BorderFactory.createTitledBorder(null, "Proveedor Seleccionado", 0, 0, null, new Color(0, 0, 255)));
        supplierPanel.setLayout(new AbsoluteLayout());

        rutField.setEditable(false);
        supplierPanel.add(rutField, new AbsoluteConstraints(108, 36, 110, -1));

        supplierNameField.setEditable(false);
        supplierPanel.add(supplierNameField, new AbsoluteConstraints(108, 63, 290, -1));

        rutLabel.setText("RUT");
        supplierPanel.add(rutLabel, new AbsoluteConstraints(18, 36, -1, -1));

        nameLabel.setText("Nombre");
        supplierPanel.add(nameLabel, new AbsoluteConstraints(18, 63, -1, -1));

        notesLabel.setText("Observaciones");
        supplierPanel.add(notesLabel, new AbsoluteConstraints(18, 117, -1, -1));

        shortNameLabel.setText("Nombre corto");
        supplierPanel.add(shortNameLabel, new AbsoluteConstraints(18, 90, -1, -1));

        shortNameField.setEditable(false);
        supplierPanel.add(shortNameField, new AbsoluteConstraints(108, 90, 144, -1));

        viewDataButton.setText("ver datos");
        viewDataButton.addActionListener(this);
        supplierPanel.add(viewDataButton, new AbsoluteConstraints(320, 20, -1, -1));

        notesArea.setEditable(false);
        notesArea.setLineWrap(true);
        notesScroll.setViewportView(notesArea);

        supplierPanel.add(notesScroll, new AbsoluteConstraints(108, 117, 288, 70));

        supplierDataPanel.add(supplierPanel, new AbsoluteConstraints(20, 130, 420, 210));

        supplierStepLabel.setForeground(new Color(0, 0, 255));
        supplierStepLabel.setText("1.- SELECCIONE PROVEEDOR");
        supplierDataPanel.add(supplierStepLabel, new AbsoluteConstraints(459, 72, -1, -1));

        documentTypeStepLabel.setForeground(new Color(0, 0, 255));
        documentTypeStepLabel.setText("2.- INDIQUE EL TIPO DEL DOCUMENTO :");
        supplierDataPanel.add(documentTypeStepLabel, new AbsoluteConstraints(459, 162, -1, -1));

        documentNumberStepLabel.setForeground(new Color(0, 0, 255));
        documentNumberStepLabel.setText("3.- INGRESE SU NÚMERO :");
        supplierDataPanel.add(documentNumberStepLabel, new AbsoluteConstraints(459, 270, -1, -1));

        typeGroup.add(debitRadio);
        debitRadio.setText("NOTA DE DÉBITO");
        // Item listeners on the type radios only move focus to the number field. The document type
        // itself is read in goNext.
        debitRadio.addItemListener(this);
        supplierDataPanel.add(debitRadio, new AbsoluteConstraints(504, 198, -1, -1));

        typeGroup.add(electronicRadio);
        electronicRadio.setText("NOTA DE DÉBITO ELECTRÓNICA");
        electronicRadio.addItemListener(this);
        supplierDataPanel.add(electronicRadio, new AbsoluteConstraints(504, 225, -1, -1));

        typeGroup.add(noneRadio);
        noneRadio.setText("ninguna");
        supplierDataPanel.add(noneRadio, new AbsoluteConstraints(648, 270, -1, -1));

        modalityStepLabel.setForeground(new Color(0, 0, 255));
        modalityStepLabel.setText("4.- INDIQUE MODALIDAD :");
        supplierDataPanel.add(modalityStepLabel, new AbsoluteConstraints(459, 351, -1, -1));

        modalityGroup.add(priceRadio);
        priceRadio.setText("CORRECCIÓN DE PRECIO");
        supplierDataPanel.add(priceRadio, new AbsoluteConstraints(522, 378, -1, -1));

        modalityGroup.add(quantityRadio);
        quantityRadio.setText("CORRECCIÓN DE CANTIDAD");
        supplierDataPanel.add(quantityRadio, new AbsoluteConstraints(522, 405, -1, -1));

        tabbedPane.addTab("Datos Proveedor", supplierDataPanel);

        debitDataPanel.setLayout(new AbsoluteLayout());

        datesPanel.setBorder(BorderFactory.createTitledBorder(null, "Fechas", 0, 0, null, new Color(0, 0, 255)));
        datesPanel.setLayout(new AbsoluteLayout());

        issueDateLabel.setText("Emisión");
        datesPanel.add(issueDateLabel, new AbsoluteConstraints(18, 27, -1, -1));

        dueDateLabel.setText("Vencimiento");
        datesPanel.add(dueDateLabel, new AbsoluteConstraints(18, 81, -1, -1));

        issueDateField.setEditable(false);
        datesPanel.add(issueDateField, new AbsoluteConstraints(99, 27, 117, -1));

        issueDateButton.setText("...");
        issueDateButton.addActionListener(this);
        datesPanel.add(issueDateButton, new AbsoluteConstraints(216, 27, -1, -1));

        dueDateField.setEditable(false);
        datesPanel.add(dueDateField, new AbsoluteConstraints(99, 81, 117, -1));

        dueDateButton.setText("...");
        dueDateButton.addActionListener(this);
        datesPanel.add(dueDateButton, new AbsoluteConstraints(216, 81, -1, -1));

        paymentTermLabel.setText("Cond. Pago");
        datesPanel.add(paymentTermLabel, new AbsoluteConstraints(18, 54, -1, -1));

        paymentTermField.setEditable(false);
        // The tooltip promises automatic changes, but the field itself is read-only and is changed
        // through paymentTermButton and choosePaymentTerm.
        paymentTermField.setToolTipText("En días. Cada vez que lo modifica, la condición de pago de la factura es modificada automáticamente.");
        datesPanel.add(paymentTermField, new AbsoluteConstraints(99, 54, 117, -1));

        paymentTermButton.setText("...");
        paymentTermButton.addActionListener(this);
        datesPanel.add(paymentTermButton, new AbsoluteConstraints(216, 54, -1, -1));

        // The confirmation checkbox has no text and sits beside the issue date. Only
        // chooseIssueDate ticks it.
        datesPanel.add(issueDateConfirmBox, new AbsoluteConstraints(270, 27, -1, -1));

        debitDataPanel.add(datesPanel, new AbsoluteConstraints(18, 9, 297, 117));

        totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales", 0, 0, null, new Color(0, 0, 255)));
        totalsPanel.setLayout(new AbsoluteLayout());

        netLabel.setText("Neto");
        totalsPanel.add(netLabel, new AbsoluteConstraints(207, 50, -1, -1));

        vatLabel.setText("IVA");
        totalsPanel.add(vatLabel, new AbsoluteConstraints(207, 70, -1, -1));

        totalLabel.setText("Total");
        totalsPanel.add(totalLabel, new AbsoluteConstraints(207, 130, -1, -1));

        netField.setHorizontalAlignment(SwingConstants.RIGHT);
        // Net, VAT, exempt and extra-tax fields are editable. Enter in each runs a recalcFrom
        // method that recomputes the total field from the four values.
        netField.addActionListener(this);
        totalsPanel.add(netField, new AbsoluteConstraints(270, 50, 81, -1));

        vatField.setHorizontalAlignment(SwingConstants.RIGHT);
        vatField.addActionListener(this);
        totalsPanel.add(vatField, new AbsoluteConstraints(270, 70, 81, -1));

        totalField.setHorizontalAlignment(SwingConstants.RIGHT);
        // The total field gets no listener. It changes only through the recalc methods,
        // refreshTotals or direct typing, and goNext validates it.
        totalsPanel.add(totalField, new AbsoluteConstraints(270, 130, 81, -1));

        exemptLabel.setText("Exento");
        totalsPanel.add(exemptLabel, new AbsoluteConstraints(207, 30, -1, -1));

        exemptField.setHorizontalAlignment(SwingConstants.RIGHT);
        exemptField.addActionListener(this);
        totalsPanel.add(exemptField, new AbsoluteConstraints(270, 30, 81, -1));

        taxExtraLabel.setText("+ IMP.");
        totalsPanel.add(taxExtraLabel, new AbsoluteConstraints(207, 110, -1, -1));

        taxExtraField.setHorizontalAlignment(SwingConstants.RIGHT);
        taxExtraField.addActionListener(this);
        totalsPanel.add(taxExtraField, new AbsoluteConstraints(270, 110, 81, -1));

        globalDiscountLabel.setText("Dcto global");
        totalsPanel.add(globalDiscountLabel, new AbsoluteConstraints(30, 30, -1, -1));

        globalDiscountField.setEditable(false);
        globalDiscountField.setHorizontalAlignment(SwingConstants.RIGHT);
        totalsPanel.add(globalDiscountField, new AbsoluteConstraints(90, 30, 80, -1));

        globalSurchargeLabel.setText("Rcgo global");
        totalsPanel.add(globalSurchargeLabel, new AbsoluteConstraints(30, 50, -1, -1));

        globalSurchargeField.setEditable(false);
        globalSurchargeField.setHorizontalAlignment(SwingConstants.RIGHT);
        totalsPanel.add(globalSurchargeField, new AbsoluteConstraints(90, 50, 80, -1));

        unrecoverableVatLabel.setText("IVA no rec");
        totalsPanel.add(unrecoverableVatLabel, new AbsoluteConstraints(207, 90, -1, -1));

        unrecoverableVatField.setEditable(false);
        unrecoverableVatField.setHorizontalAlignment(SwingConstants.RIGHT);
        totalsPanel.add(unrecoverableVatField, new AbsoluteConstraints(270, 90, 81, -1));

        viewTotalsLink.setText("<html><b>-><u>ver</u></b></html>");
        // This HTML label acts as a link. mouseClicked routes its clicks to editUnrecoverableVat.
        viewTotalsLink.addMouseListener(this);
        totalsPanel.add(viewTotalsLink, new AbsoluteConstraints(351, 90, -1, -1));

        debitDataPanel.add(totalsPanel, new AbsoluteConstraints(324, 9, 390, 162));

        addItemsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        addLabel.setText("AGREGAR :  ");
        addItemsPanel.add(addLabel);

        productButton.setText("Producto");
        productButton.addActionListener(this);
        addItemsPanel.add(productButton);

        serviceButton.setText("Servicio");
        serviceButton.addActionListener(this);
        addItemsPanel.add(serviceButton);

        freeItemButton.setText("Ítem Libre");
        freeItemButton.addActionListener(this);
        addItemsPanel.add(freeItemButton);

        discountButton.setText("Descuento");
        discountButton.addActionListener(this);
        addItemsPanel.add(discountButton);

        surchargeButton.setText("Recargo");
        surchargeButton.addActionListener(this);
        addItemsPanel.add(surchargeButton);

        debitDataPanel.add(addItemsPanel, new AbsoluteConstraints(147, 414, 576, 36));

        detailsPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles", 0, 0, null, new Color(0, 0, 255)));
        detailsPanel.setLayout(new BorderLayout());

        // Starts with an empty model. InvoiceHelper.loadDetailTable replaces it whenever
        // refreshDetailsTable runs.
        detailsTable.setModel(new DefaultTableModel(new Object [][] {}, new String [] {}));
        detailsTable.addKeyListener(this);
        detailsTable.addMouseListener(this);
        detailsScroll.setViewportView(detailsTable);

        detailsPanel.add(detailsScroll, BorderLayout.CENTER);

        debitDataPanel.add(detailsPanel, new AbsoluteConstraints(18, 180, 702, 207));

        commentPanel.setMinimumSize(new Dimension(67, 19));
        commentPanel.setPreferredSize(new Dimension(67, 19));
        commentPanel.setLayout(new BorderLayout());

        commentLabel.setText("Comentario    ");
        commentPanel.add(commentLabel, BorderLayout.WEST);
        commentPanel.add(commentField, BorderLayout.CENTER);

        debitDataPanel.add(commentPanel, new AbsoluteConstraints(27, 387, 684, 19));

        taxIncludedPanel.setBorder(BorderFactory.createTitledBorder("¿Precios con IVA?"));
        taxIncludedPanel.setLayout(new AbsoluteLayout());

        taxIncludedBox.setText("Precios c/IVA");
        taxIncludedBox.addItemListener(this);
        taxIncludedPanel.add(taxIncludedBox, new AbsoluteConstraints(99, 18, -1, -1));

        debitDataPanel.add(taxIncludedPanel, new AbsoluteConstraints(18, 126, 297, 45));

        tabbedPane.addTab("Datos Nota Débito", debitDataPanel);

        // The container has a null layout so moreDataPanel can be given fixed bounds below and
        // later centred by UtilI.centerPanel.
        moreDataContainer.setLayout(null);

        moreDataPanel.setBorder(BorderFactory.createTitledBorder(null, "Más Datos", 0, 0, null, new Color(0, 0, 255)));
        moreDataPanel.setLayout(new BoxLayout(moreDataPanel, BoxLayout.Y_AXIS));

        attentionPanel.setLayout(new AbsoluteLayout());

        attentionLabel.setText("Atención");
        attentionPanel.add(attentionLabel, new AbsoluteConstraints(18, 9, -1, -1));
        attentionPanel.add(attentionField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(attentionPanel);

        costCenterPanel.setLayout(new AbsoluteLayout());

        costCenterLabel.setText("Centro de Costo");
        costCenterPanel.add(costCenterLabel, new AbsoluteConstraints(18, 9, -1, -1));

        costCenterField.setEditable(false);
        costCenterPanel.add(costCenterField, new AbsoluteConstraints(153, 9, 315, -1));

        costCenterButton.setText("...");
        costCenterButton.addActionListener(this);
        costCenterPanel.add(costCenterButton, new AbsoluteConstraints(468, 9, -1, -1));

        costCenterLevelButton.setText(">1");
        costCenterLevelButton.addActionListener(this);
        costCenterPanel.add(costCenterLevelButton, new AbsoluteConstraints(522, 9, -1, -1));

        moreDataPanel.add(costCenterPanel);

        conceptPanel.setLayout(new AbsoluteLayout());

        conceptLabel.setText("Concepto Contable");
        conceptPanel.add(conceptLabel, new AbsoluteConstraints(18, 4, -1, -1));

        conceptField.setEditable(false);
        conceptPanel.add(conceptField, new AbsoluteConstraints(153, 5, 315, -1));

        conceptButton.setText("...");
        conceptButton.addActionListener(this);
        conceptPanel.add(conceptButton, new AbsoluteConstraints(468, 5, -1, -1));

        moreDataPanel.add(conceptPanel);

        accountPanel.setLayout(new AbsoluteLayout());

        accountLabel.setText("Cuenta Contable");
        accountPanel.add(accountLabel, new AbsoluteConstraints(18, 9, -1, -1));

        accountField.setEditable(false);
        accountPanel.add(accountField, new AbsoluteConstraints(153, 9, 315, -1));

        accountButton.setText("...");
        accountButton.addActionListener(this);
        accountPanel.add(accountButton, new AbsoluteConstraints(468, 9, -1, -1));

        moreDataPanel.add(accountPanel);

        relatedPanel.setLayout(new AbsoluteLayout());

        relatedInvoicesLabel.setText("Facturas relac.");
        relatedPanel.add(relatedInvoicesLabel, new AbsoluteConstraints(18, 9, -1, -1));
        relatedPanel.add(relatedField, new AbsoluteConstraints(153, 9, 110, -1));

        moreDataPanel.add(relatedPanel);

        purchaseOrderPanel.setLayout(new AbsoluteLayout());

        purchaseOrderLabel.setText("Orden de Compra");
        purchaseOrderPanel.add(purchaseOrderLabel, new AbsoluteConstraints(18, 9, -1, -1));
        purchaseOrderPanel.add(purchaseOrderField, new AbsoluteConstraints(153, 9, 110, -1));

        moreDataPanel.add(purchaseOrderPanel);

        periodPanel.setLayout(new AbsoluteLayout());

        periodLabel.setText("Período Contable");
        periodPanel.add(periodLabel, new AbsoluteConstraints(18, 9, -1, -1));

        periodField.setEditable(false);
        periodPanel.add(periodField, new AbsoluteConstraints(153, 9, 144, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        periodPanel.add(periodButton, new AbsoluteConstraints(297, 9, 45, -1));

        clearPeriodButton.setText("x");
        clearPeriodButton.addActionListener(this);
        periodPanel.add(clearPeriodButton, new AbsoluteConstraints(351, 9, -1, -1));

        moreDataPanel.add(periodPanel);

        fundsPanel.setLayout(new AbsoluteLayout());

        fundsLabel.setText("Rendición de Fondos");
        fundsPanel.add(fundsLabel, new AbsoluteConstraints(18, 9, -1, -1));

        fundsField.setEditable(false);
        fundsPanel.add(fundsField, new AbsoluteConstraints(153, 9, 110, -1));

        moreDataPanel.add(fundsPanel);

        branchPanel.setLayout(new AbsoluteLayout());

        branchLabel.setText("Sucursal");
        branchPanel.add(branchLabel, new AbsoluteConstraints(18, 9, -1, -1));

        branchField.setEditable(false);
        branchPanel.add(branchField, new AbsoluteConstraints(153, 9, 144, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);
        branchPanel.add(branchButton, new AbsoluteConstraints(297, 9, 45, -1));

        moreDataPanel.add(branchPanel);

        moreDataContainer.add(moreDataPanel);
        moreDataPanel.setBounds(90, 45, 594, 306);

        tabbedPane.addTab("Más Datos", moreDataContainer);

        stockUpdatePanel.setLayout(new AbsoluteLayout());

        // The four empty rows are placeholders. UtilI.fillTable replaces the model once a stock
        // plan exists.
        stockTable.setModel(new DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {}
        ));
        stockTable.addMouseListener(this);
        stockScroll.setViewportView(stockTable);

        stockUpdatePanel.add(stockScroll, new AbsoluteConstraints(18, 36, 693, 288));

        warehouseButton.setText("...");
        warehouseButton.addActionListener(this);
        stockUpdatePanel.add(warehouseButton, new AbsoluteConstraints(20, 420, -1, -1));

        redistributeHintLabel.setText("-> Para redistribuir la cantidad entrante de un ítem a bodegas, haga doble click sobre él.");
        stockUpdatePanel.add(redistributeHintLabel, new AbsoluteConstraints(18, 333, -1, -1));

        useWarehouseLabel.setText("Usar otra bodega en primera instancia");
        stockUpdatePanel.add(useWarehouseLabel, new AbsoluteConstraints(70, 420, -1, -1));

        stockButtonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        addItemButton.setText("Agregar Ítem");
        addItemButton.addActionListener(this);
        stockButtonsPanel.add(addItemButton);

        removeItemButton.setText("Quitar Ítem");
        removeItemButton.addActionListener(this);
        stockButtonsPanel.add(removeItemButton);

        removeAllItemsButton.setText("Quitar Todos");
        removeAllItemsButton.addActionListener(this);
        stockButtonsPanel.add(removeAllItemsButton);

        changeQuantityButton.setText("Modificar Cantidad");
        changeQuantityButton.addActionListener(this);
        stockButtonsPanel.add(changeQuantityButton);

        stockUpdatePanel.add(stockButtonsPanel, new AbsoluteConstraints(180, 351, 531, 36));

        entriesLabel.setText("ENTRADAS de Ítems a BODEGA :");
        stockUpdatePanel.add(entriesLabel, new AbsoluteConstraints(18, 18, -1, -1));

        tabbedPane.addTab("Actualización de Stock", stockUpdatePanel);

        contentPanel.add(tabbedPane, new AbsoluteConstraints(5, -1, 740, 480));

        navPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        backButton.setText("< Atrás");
        backButton.addActionListener(this);
        navPanel.add(backButton);

        nextButton.setText("Siguiente >");
        nextButton.addActionListener(this);
        navPanel.add(nextButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        navPanel.add(cancelButton);

        contentPanel.add(navPanel, new AbsoluteConstraints(411, 480, 315, 30));

        modalityStatusLabel.setText("Modalidad...");
        contentPanel.add(modalityStatusLabel, new AbsoluteConstraints(18, 495, -1, -1));

        getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 750, 520));

        // pack sizes the dialog to the absolute-positioned content panel of 750 by 520.
        pack();
    }
    
    
    
    // manejo de eventos
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Compares the source with each component field in turn. A source with no branch, such as
        // totalField, is ignored. Document number, net, VAT, exempt and extra-tax fields arrive
        // here when Enter is pressed.
        if(evt.getSource() == searchButton)
            findSupplier(evt);
        
        else if(evt.getSource() == newButton)
            pickSupplier(evt);
        
        else if(evt.getSource() == documentNumberField)
            onDocumentNumberEnter(evt);
        
        else if(evt.getSource() == viewDataButton)
            viewSupplierData(evt);
        
        else if(evt.getSource() == issueDateButton)
            chooseIssueDate(evt);
        
        else if(evt.getSource() == dueDateButton)
            chooseDueDate(evt);
        
        else if(evt.getSource() == paymentTermButton)
            choosePaymentTerm(evt);
        
        else if(evt.getSource() == netField)
            recalcFromNet(evt);
        
        else if(evt.getSource() == vatField)
            recalcFromVat(evt);
        
        else if(evt.getSource() == exemptField)
            recalcFromExempt(evt);
        
        else if(evt.getSource() == taxExtraField)
            recalcFromTaxExtra(evt);
        
        else if(evt.getSource() == productButton)
            addProductLine(evt);
        
        else if(evt.getSource() == serviceButton)
            addServiceLine(evt);
        
        else if(evt.getSource() == freeItemButton)
            addFreeLine(evt);
        
        else if(evt.getSource() == discountButton)
            addDiscount(evt);
        
        else if(evt.getSource() == surchargeButton)
            addSurcharge(evt);
        
        else if(evt.getSource() == costCenterButton)
            chooseCostCenter(evt);
        
        else if(evt.getSource() == costCenterLevelButton)
            editCostCenterLevels(evt);
        
        else if(evt.getSource() == conceptButton)
            chooseConcept(evt);
        
        else if(evt.getSource() == accountButton)
            chooseAccount(evt);
        
        else if(evt.getSource() == periodButton)
            choosePeriod(evt);
        
        else if(evt.getSource() == clearPeriodButton)
            clearPeriod(evt);
        
        else if(evt.getSource() == branchButton)
            chooseBranch(evt);
        
        else if(evt.getSource() == warehouseButton)
            addWarehouseEntry(evt);
        
        else if(evt.getSource() == addItemButton)
            addStockItem(evt);
        
        else if(evt.getSource() == removeItemButton)
            removeStockEntry(evt);
        
        else if(evt.getSource() == removeAllItemsButton)
            removeAllStockEntries(evt);
        
        else if(evt.getSource() == changeQuantityButton)
            editQuantity(evt);
        else if(evt.getSource() == backButton)
            goBack(evt);
        
        else if(evt.getSource() == nextButton)
            goNext(evt);
        
        else if(evt.getSource() == cancelButton)
            cancelDocument(evt);
    }
    
    @Override
    public void itemStateChanged(ItemEvent evt) {
        // Type radios fire on both selection and deselection, so the focus helpers check
        // isSelected before acting.
        if(evt.getSource() == debitRadio)
            focusNumberWhenDebit(evt);
        
        else if(evt.getSource() == electronicRadio)
            focusNumberWhenElectronic(evt);
        
        else if(evt.getSource() == taxIncludedBox)
            togglePriceWithTax(evt);
    }
    
    @Override
    public void keyPressed(KeyEvent evt) {
        // Only the detail table has a key listener. Delete removes its selected line.
        if(evt.getSource() == detailsTable)
            removeDetailOnDelete(evt);
    }
    
    @Override
    public void keyReleased(KeyEvent evt) {
    }
    
    @Override
    public void keyTyped(KeyEvent evt) {
    }
    
    
    @Override
    public void mouseClicked(MouseEvent evt) {
        // The same handler serves three components. The table handlers ignore anything but a
        // double click.
        if(evt.getSource() == viewTotalsLink)
            editUnrecoverableVat(evt);
        else if(evt.getSource() == detailsTable)
            editDetailLine(evt);
        else if(evt.getSource() == stockTable)
            editStockEntry(evt);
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
    
    
    // stock ------------
    
    private void refreshStockTable(){
        // Does nothing before goNext creates stockPlan. Otherwise it rebuilds the stock table from
        // the plan's Informe.
        if(stockPlan == null)
            return;
        
        Informe rd = stockPlan.buildUpdateTable();
        // Column widths for the four columns of the stock update table. addWarehouseEntry repeats
        // the same array.
        int[] sizes = {14, 50, 20, 16};
        UtilI.fillTable(stockTable, sizes, rd);
    }
    
    /**
     * Changes the quantity of the stock group under the selected row. The row is mapped to a group
     * index through stockPlan, because the table rows and the plan's groups are indexed
     * separately.
     */
    private void editQuantity(ActionEvent evt){
        int row = stockTable.getSelectedRow();
        int groupIndex = stockPlan.groupIndexOf(row);
        ProductStock entry = stockPlan.getGroup(groupIndex);
        
        // The current quantity is shown with a comma for the decimal point, and the reply is
        // turned back to dots before parsing. For example, an entry of "2,5" becomes "2.5" and
        // then a BigDecimal of 2.5.
        String input = UtilI.askText(this, "Cantidad", (""+entry.quantity).replace('.', ','));
        if(input == null) return;
        input = input.replace(',', '.');
        
        // Validador.esDouble with 0.0 and false, plus a check on the decimal places against
        // DocumentTypes.quantityDecimals, must both pass. Otherwise the user is told the limit and
        // nothing changes.
        if(!Validador.esDouble(input, 0.0, false) || 
                !Validador.esDecimal(input, DocumentTypes.quantityDecimals)){
            UtilI.showMessage(this, "Ingrese una cantidad correcta. Máximo "+DocumentTypes.quantityDecimals+" decimales.");
            return;
        }
        
        BigDecimal quantity = new BigDecimal(input);
        try{
            // setItemQuantity may throw. The error is shown and the table is left as it was.
            stockPlan.setItemQuantity(groupIndex, quantity);
        }catch(Exception ex){
            UtilI.showError(this, ex);
            return;
        }
        
        refreshStockTable();
    }
    
    /**
     * Removes groups from the front until stockPlan.copyUpdates() reports none left, so the loop
     * relies on each removeGroup(0) shrinking that list.
     */
    private void removeAllStockEntries(ActionEvent evt){
        while(stockPlan.copyUpdates().size() != 0)
            stockPlan.removeGroup(0);
        refreshStockTable();
        refreshState();
    }
    
    /**
     * The selected table row is passed directly as the group index here, unlike editQuantity,
     * which maps it first.
     */
    private void removeStockEntry(ActionEvent evt){
        int row = stockTable.getSelectedRow();
        stockPlan.removeGroup(row);
        refreshStockTable();
        refreshState();
    }
    
    /**
     * Asks for the quantity first, then the product. Cancelling either dialog adds nothing to the
     * plan.
     */
    private void addStockItem(ActionEvent evt){
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, DocumentTypes.quantityDecimals);
        if(quantity == null)
            return;
        
        ProductSearchDialog pd = new ProductSearchDialog(this, true, true, -1);
        if(pd.getSelectedProduct() == null)
            return;
        Product2 product = pd.getSelectedProduct();
        
        try{
            stockPlan.addItem(quantity, product);
        }catch(Exception ex){
            UtilI.showError(this, ex);
            return;
        }
        
        refreshStockTable();
    }
    
    /**
     * Moves the plan to the chosen warehouse through changeWarehouse and redraws the table. Errors
     * from either call leave the table unchanged.
     */
    private void addWarehouseEntry(ActionEvent evt){
        WarehouseSelectDialog dialog = new WarehouseSelectDialog(this, true);
        if(dialog.getResult() == null)
            return;
        Warehouse warehouse = (Warehouse)dialog.getResult();
        
        Informe data;
        try{
            stockPlan.changeWarehouse(warehouse.id);
            data = stockPlan.buildUpdateTable();
        }catch(Exception ex){
            UtilI.showError(this, ex);
            return;
        }
        int[] sizes = {14, 50, 20, 16};
        UtilI.fillTable(stockTable, sizes, data);
        
        refreshState();
    }
    
    /**
     * A double click on a row opens StockInDialog on the shared stockPlan for that row. The table
     * is redrawn only when the dialog reports it was accepted.
     */
    private void editStockEntry(java.awt.event.MouseEvent evt){
        if(evt.getClickCount() != 2)
            return;
        
        int row = stockTable.getSelectedRow();
        if(row == -1)
            return;
        
        StockInDialog dialog = new StockInDialog(this, true, stockPlan, row);
        if(!dialog.isAccepted())
            return;
        
        refreshStockTable();
    }
    
// tarifas ----------
    
    private void addSurcharge(ActionEvent evt){
        // Adds a surcharge line built from the chosen Product2. The quantity is always 1 and the
        // line number follows the current detail lines.
        SurchargeDialog sd = new SurchargeDialog(this, true);
        if(sd.getResult() == null)
            return;
        Product2 chargeTariff = (Product2)sd.getResult();

        DocumentLine line = new DocumentLine();
        line.quantity = new BigDecimal("1");
        // Numbering is the detail line count plus 1. For example, with 3 detail lines the new line
        // becomes number 4.
        line.lineNumber = debitNote.getDetailLines().size()+1;
        line.productId = chargeTariff.id;
        line.code = chargeTariff.code;
        line.lineType = chargeTariff.lineType; 
        line.value = chargeTariff.value;
        line.tax = new Impuesto(chargeTariff.tax);
        
        Vector lines;
        try{
            // buildLines can return several lines for one charge. All are added in order, and a
            // failure adds none of them.
            lines = debitNote.buildLines(line, chargeTariff);
        }catch(Exception ex){
            UtilI.showError(this, ex);
            return;
        }
        
        for(DocumentLine l:(Vector<DocumentLine>)lines)
            debitNote.addLine(l);
        
        refreshTotals();
        UtilI.scrollToEnd(detailsScroll);
        refreshState();
    }
    
    /**
     * Adds a discount line in the same way as addSurcharge. Only the selection dialog and the
     * getter differ.
     */
    private void addDiscount(ActionEvent evt){
        SelectDiscountDialog dd = new SelectDiscountDialog(this, true);
        if(dd.getSelection() == null)
            return;
        Product2 chargeTariff = (Product2)dd.getSelection();

        DocumentLine line = new DocumentLine();
        line.quantity = new BigDecimal("1");
        line.lineNumber = debitNote.getDetailLines().size()+1;
        line.productId = chargeTariff.id;
        line.code = chargeTariff.code;
        line.lineType = chargeTariff.lineType; 
        line.value = chargeTariff.value;
        line.tax = new Impuesto(chargeTariff.tax);
        
        Vector lines;
        try{
            lines = debitNote.buildLines(line, chargeTariff);
        }catch(Exception ex){
            UtilI.showError(this, ex);
            return;
        }
        
        for(DocumentLine l:(Vector<DocumentLine>)lines)
            debitNote.addLine(l);
        
        refreshTotals();
        UtilI.scrollToEnd(detailsScroll);
        refreshState();
    }
    
    
    /**
     * Adds a service line. The quantity is asked first, then the service is picked, then
     * ServiceDetailDialog2 edits the line. Cancelling at any point leaves the document untouched.
     */
    private void addServiceLine(ActionEvent evt){
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, DocumentTypes.quantityDecimals);
        if(quantity == null) return;
        
        DocumentLine line = new DocumentLine();
        // Service and product lines number themselves from debitNote.lines, while charges use
        // getDetailLines.
        line.lineNumber = debitNote.lines.size()+1;
        line.quantity = quantity;
        
        ServiceSearchDialog psd = new ServiceSearchDialog(this, true);
        if(psd.getResult() == null)
            return;
        Product2 productService = psd.getResult();
            
        line.productId = productService.id;
        line.code = productService.code;
        line.lineType = productService.lineType;
        line.description = productService.description;
        line.tax = new Impuesto(productService.tax);
        
        ServiceDetailDialog2 sdd = new ServiceDetailDialog2(this, true, line, debitNote, mode);
        if(sdd.getResult() == null)
            return;
        line = (DocumentLine)sdd.getResult();
        
        debitNote.addLine(line);
        refreshTotals();
        UtilI.scrollToEnd(detailsScroll);
        refreshState();
    }
    
// opciones formulario ---------
    
    private void togglePriceWithTax(ItemEvent evt){
        // Maps the checkbox to pricesWithVat 1 or 0, then has the Invoice recalculate its line
        // prices before the totals are redrawn.
        if(taxIncludedBox.isSelected())
            debitNote.pricesWithVat = 1;
        else debitNote.pricesWithVat = 0;
        debitNote.recalculatePrices();
        refreshTotals();
        refreshState();
    }
    
    /**
     * Picking a period sets both selectedPeriod and the document's accountingPeriodId, which also
     * enables the clear button through refreshState.
     */
    private void choosePeriod(ActionEvent evt){
        AccountingPeriodPicker picker = new AccountingPeriodPicker(this, true);
        if(picker.getSelected() == null) return;
        selectedPeriod = (AccountingPeriod)picker.getSelected();
        debitNote.accountingPeriodId = selectedPeriod.id;
        periodField.setText(""+selectedPeriod);
        refreshState();
    }
    
    
    /**
     * Only moves focus to the number field when the electronic type becomes selected. The type
     * itself is read later in goNext.
     */
    private void focusNumberWhenElectronic(ItemEvent evt){
        if(electronicRadio.isSelected())
            documentNumberField.requestFocus();
    }
    
    private void focusNumberWhenDebit(ItemEvent evt){
        if(debitRadio.isSelected())
            documentNumberField.requestFocus();
    }
    
    
    /**
     * Adds a product line. The quantity comes first, then the product search, then a check against
     * exempt documents, and finally LineItemDialog edits the line before it is added.
     */
    private void addProductLine(ActionEvent evt){
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, DocumentTypes.quantityDecimals);
        if(quantity == null) return;
        
        DocumentLine line = new DocumentLine();
        line.lineNumber = debitNote.lines.size()+1;
        line.quantity = quantity;
        
        ProductSearchDialog psd = new ProductSearchDialog(this, true);
        if(psd.getSelectedProduct() == null)
            return;
        Product2 product = psd.getSelectedProduct();
        
        // An exempt document type rejects products whose tax has exempt == 0, and the line is
        // discarded.
        if(DocumentTypes.isExempt(debitNote.documentType) && product.tax.exempt == 0){
            UtilI.showWarning(this, 
                    "Ha seleccionado un producto AFECTO A IVA,\n no se puede agregar al documento ya que es EXENTO");
            return;
        }
            
        line.productId = product.id;
        line.code = product.code;
        // Product lines are stored with lineType 0. editDetailLine uses that value to reopen them
        // in LineItemDialog.
        line.lineType = 0;
        line.description = product.description;
        line.unit = product.unit.name;
        line.listPrice = product.listPrice;
        line.tax = new Impuesto(product.tax);
        
        LineItemDialog lid = new LineItemDialog(this, true, line, debitNote, mode);
        if(lid.getResult() == null)
            return;
        line = (DocumentLine)lid.getResult();
        
        debitNote.addLine(line);
        refreshTotals();
        UtilI.scrollToEnd(detailsScroll);
        refreshState();
    }
    
    /**
     * Adds a line with no catalogue product. For exempt document types its tax is marked exempt
     * before LineItemDialog opens.
     */
    private void addFreeLine(ActionEvent evt){
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, DocumentTypes.quantityDecimals);
        if(quantity == null) return;
        
        DocumentLine line = new DocumentLine();
        line.lineNumber = debitNote.lines.size()+1;
        line.quantity = quantity;
        if(DocumentTypes.isExempt(debitNote.documentType))
            line.tax.exempt = 1;
        
        LineItemDialog lid = new LineItemDialog(this, true, line, debitNote, mode);
        if(lid.getResult() == null)
            return;
        line = (DocumentLine)lid.getResult();
        debitNote.addLine(line);
        
        refreshTotals();
        UtilI.scrollToEnd(detailsScroll);
        refreshState();
    }
    
// totales -----------------
    
    private void recalcFromVat(ActionEvent evt){
        // Recomputes the total from a VAT typed by hand, without recomputing VAT from net. Exempt,
        // net and extra tax count as 0 when they fail Validador.esLong. For example, exempt 500 +
        // net 1000 + VAT 190 + extra 50 gives a total of 1740.
        long desiredVat;
        if(!Validador.esLong(vatField.getText(), 0L)){
            UtilI.showMessage(this, "Ingrese iva correcto");
            return;
        }
        else desiredVat = Util.getLong(vatField.getText());
        
        long net = 0;
        if(Validador.esLong(netField.getText(), 0L))
            net = Util.getLong(netField.getText());
        
        long exempt = 0;
        if(Validador.esLong(exemptField.getText(), 0L))
            exempt = Util.getLong(exemptField.getText());
        
        
        long extraTax = 0;
        if(Validador.esLong(taxExtraField.getText(), 0L))
            extraTax = Util.getLong(taxExtraField.getText());
        
        long desiredTotal = exempt + net + desiredVat + extraTax;
        
        totalField.setText(""+desiredTotal);
        // Focus jumps to Next so a second Enter does not re-run the recalculation.
        nextButton.requestFocus();
    }
    
    /**
     * Recomputes the total after the extra-tax field changes. VAT is derived again from net with
     * Util.percentOf and debitNote.totals.taxRate rather than read from the VAT field, but the VAT
     * field itself is left as typed.
     */
    private void recalcFromTaxExtra(ActionEvent evt){
        long desiredTaxExtra;
        if(!Validador.esLong(taxExtraField.getText(), 0L)){
            UtilI.showMessage(this, "Ingrese monto de impuesto adicional correcto");
            return;
        }
        else desiredTaxExtra = Util.getLong(taxExtraField.getText());
        
        long net = 0;
        if(Validador.esLong(netField.getText(), 0L))
            net = Util.getLong(netField.getText());
        
        long vat = Util.percentOf(net, debitNote.totals.taxRate);
        
        long exempt = 0;
        if(Validador.esLong(exemptField.getText(), 0L))
            exempt = Util.getLong(exemptField.getText());
        
        
        long total = exempt + net + vat + desiredTaxExtra;
        
        totalField.setText(""+total);
        nextButton.requestFocus();
    }
    
    /**
     * Recomputes VAT from net and then the total after the exempt amount changes. Both the VAT and
     * total fields are overwritten, so any hand-typed VAT is lost.
     */
    private void recalcFromExempt(ActionEvent evt){
        long exempt;
        if(!Validador.esLong(exemptField.getText(), 0L)){
            UtilI.showMessage(this, "Ingrese exento correcto");
            return;
        }
        else exempt = Util.getLong(exemptField.getText());
        
        long net = 0;
        if(Validador.esLong(netField.getText(), 0L))
            net = Util.getLong(netField.getText());
        
        long vat = Util.percentOf(net, debitNote.totals.taxRate);
        
        long extraTax = 0;
        if(Validador.esLong(taxExtraField.getText(), 0L))
            extraTax = Util.getLong(taxExtraField.getText());
        
        long total = exempt + net + vat + extraTax;
        
        vatField.setText(""+vat);
        totalField.setText(""+total);
        nextButton.requestFocus();
    }
    
    /**
     * Derives VAT from the new net with Util.percentOf and the document's taxRate, then sums
     * exempt, net, VAT and extra tax into the total. Both VAT and total are rewritten.
     */
    private void recalcFromNet(ActionEvent evt){
        long net;
        if(!Validador.esLong(netField.getText(), 0L)){
            UtilI.showMessage(this, "Ingrese neto correcto");
            return;
        }
        else net = Util.getLong(netField.getText());
        
        long vat = Util.percentOf(net, debitNote.totals.taxRate);
        
        long exempt = 0;
        if(Validador.esLong(exemptField.getText(), 0L))
            exempt = Util.getLong(exemptField.getText());
        
        long extraTax = 0;
        if(Validador.esLong(taxExtraField.getText(), 0L))
            extraTax = Util.getLong(taxExtraField.getText());
        
        long total = exempt + net + vat + extraTax;
        
        vatField.setText(""+vat);
        totalField.setText(""+total);
        nextButton.requestFocus();
    }
    
    
    
    /**
     * After SupplierDialog closes, the supplier is reloaded by id so any edits made there show up.
     * The reload also resets the payment condition and due date from the supplier data.
     */
    private void viewSupplierData(ActionEvent evt){
        
        new SupplierDialog(this, true, 
            supplier.id, false);
        loadSupplier(supplier.id);
        
        refreshState();
    }
    
    /**
     * Enter in the number field only advances when Next is enabled, which at step 0 means a
     * supplier is loaded.
     */
    private void onDocumentNumberEnter(ActionEvent evt){
        if(nextButton.isEnabled())
            goNext(null);
    }
    
    
    
    /**
     * A double click reopens the line in the editor matching its lineType: 0 goes to
     * LineItemDialog, 4 to ServiceDetailDialog2, and any other value to DocumentChargeDialog. The
     * edited result replaces the line at the same row.
     */
    private void editDetailLine(java.awt.event.MouseEvent evt){
        if(evt.getClickCount() != 2)
            return;
        
        int row = detailsTable.getSelectedRow();
        if(row == -1)
            return;
        
        DocumentLine line = (DocumentLine)debitNote.lines.get(row);
        
        if(line.lineType == 0){
            LineItemDialog lid = new LineItemDialog(this, true, line, 
                debitNote, mode);
            if(lid.getResult() == null)
                return;
            line = (DocumentLine)lid.getResult();
        }
        else if(line.lineType == 4){
            ServiceDetailDialog2 sdd = new ServiceDetailDialog2(this, true, line, 
                debitNote, mode);
            if(sdd.getResult() == null)
                return;
            line = (DocumentLine)sdd.getResult();
        }
        else {
            DocumentChargeDialog cd = new DocumentChargeDialog(this, true, line, mode);
            if(cd.getResult() == null)
                return;
            line = cd.getResult();
        }
        
        // The line is replaced in place, so its row index must still match the Invoice's line
        // order.
        debitNote.replaceLine(line, row);
        
        refreshTotals();
        refreshState();
    }
    
    /**
     * Moves one tab back and refreshes. The back button is disabled at step 0, so step does not go
     * below 0 through the button.
     */
    private void goBack(ActionEvent evt){
        step--;
        refreshState();
        
        if(step == 3){
            if((stockFlag == 1 && warehouses.size() == 1 && !Permiso.ok(531)) || 
                    stockFlag == 0)
                goBack(null);

        }
    }
    
    /**
     * Empties the supplier object and its fields. Because refreshState sees an empty name, Next
     * and view-data are disabled until another supplier loads.
     */
    private void clearSupplierFields(){
        supplier = new Supplier2();
        
        rutField.setText("");
        supplierNameField.setText("");
        shortNameField.setText("");
        notesArea.setText("");
        relatedField.setText("");
        
        refreshState();
        rutField.requestFocus();
    }
    
    /**
     * Opens SupplierDialog in create mode with id -1. The supplier it returns is loaded through
     * its id.
     */
    private void pickSupplier(ActionEvent evt){
        SupplierDialog sd = new SupplierDialog(this, true, -1, true);
        if(sd.getResult() == null)
            return;
        
        loadSupplier(((Supplier2)sd.getResult()).id);
        documentNumberField.requestFocus();
    }
    
    /**
     * An id of -1 from SupplierSelectDialog means nothing was chosen.
     */
    private void findSupplier(ActionEvent evt){
        SupplierSelectDialog supplierSelect = new SupplierSelectDialog(this, true);
        if(supplierSelect.getSelectedId() == -1)
            return;
        
        loadSupplier(supplierSelect.getSelectedId());
        documentNumberField.requestFocus();
    }
    
    /**
     * Loads supplier data for the current document type and fills tab 0, the related invoices
     * field, the payment condition and the due date. It returns false and clears the supplier when
     * no data comes back, or shows the error when the query fails.
     */
    private boolean loadSupplier(int supplierId){
        DocumentData dd;
        try{
            dd = AppContext.DataAccess.loadSupplierData(
                AppContext.Session, supplierId, debitNote.documentType);
            // A null DocumentData or supplier clears every supplier field instead of keeping the
            // previous supplier.
            if(dd == null || dd.supplier == null){
                clearSupplierFields();
                return false;
            }
        }catch(Exception ex){
            UtilI.showError(this, ex);
            return false;
        }
        
        // A supplier whose rutFlag is not 1 is given the fixed RUT text shown, which then fills
        // rutField and so passes the RUT check in goNext.
        if(dd.supplier.rutFlag != 1) 
            dd.supplier.rut = "55.555.555-5";
        
        supplier = dd.supplier;
        
        rutField.setText(supplier.rut);
        supplierNameField.setText(supplier.name);
        shortNameField.setText(supplier.shortName);
        notesArea.setText(Util.toDisplayText(supplier.notes));
        
        debitNote.supplierId = supplier.id;
        relatedField.setText("");
        
        // The payment condition and its detail come from the same query. applyPaymentDays then
        // computes the due date from their days count.
        debitNote.setPaymentCondition(dd.paymentCondition, dd.paymentConditionDetail);
        paymentTermField.setText(dd.paymentCondition.name);
        applyPaymentDays(dd.paymentCondition.days);
        
        refreshState();
        return true;
    }
    
    /**
     * Redraws the detail table from getDetailLines, with the extended layout when
     * config.extendedDetail is 1. It then rebuilds the cost-center label, which queries the data
     * layer once per cost center.
     */
    private void refreshDetailsTable(){
        Vector lines = debitNote.getDetailLines();
        InvoiceHelper.loadDetailTable(this, detailsTable, lines, config.extendedDetail == 1);
        refreshCostCenterLabel();
    }
    
    /**
     * Writes the blank document's number and issue date and zeroes every total field. A number of
     * 0 leaves the number field empty. The detail table is redrawn last from the empty document.
     */
    private void fillFields(){
        if(debitNote.number != 0)
            documentNumberField.setText(""+debitNote.number);
        else documentNumberField.setText("");
        
        if(debitNote.issueDate != null)
            issueDateField.setText(""+debitNote.issueDate);
        else issueDateField.setText("");
        
        paymentTermField.setText("");
        dueDateField.setText("");
        
        rutField.setText("");
        supplierNameField.setText("");
        shortNameField.setText("");
        notesArea.setText("");
        
        taxIncludedBox.setSelected(false);
        
        globalSurchargeField.setText("0");
        globalDiscountField.setText("0");
        exemptField.setText("0");
        netField.setText("0");
        vatField.setText("0");
        unrecoverableVatField.setText("0");
        taxExtraField.setText("0");
        totalField.setText("0");
        
        attentionField.setText("");
        commentField.setText("");
        
        paymentTermField.setText("");
        purchaseOrderField.setText("");
        periodField.setText("");
        fundsField.setText("");
        
        refreshDetailsTable();
    }
    
    /**
     * Copies each total from debitNote.totals into its field, including the non-recoverable VAT,
     * and then redraws the detail lines.
     */
    private void refreshTotals(){
        globalDiscountField.setText(""+debitNote.totals.globalDiscount);
        globalSurchargeField.setText(""+debitNote.totals.globalSurcharge);
        exemptField.setText(""+debitNote.totals.exempt);
        netField.setText(""+debitNote.totals.net);
        vatField.setText(""+debitNote.totals.vat);
        
        unrecoverableVatField.setText(""+debitNote.totals.nonRecoverableVat);
        
        taxExtraField.setText(""+debitNote.totals.additionalTaxes);
        totalField.setText(""+debitNote.totals.total);
        
        refreshDetailsTable();
    }
    
    /**
     * Delete removes the selected line from the Invoice and redraws totals. With no selection
     * nothing happens.
     */
    private void removeDetailOnDelete(KeyEvent evt){
        if(evt.getKeyCode() != KeyEvent.VK_DELETE)
            return;
        
        int row = detailsTable.getSelectedRow();
        if(row == -1)
            return;
        
        debitNote.removeLine(row);
        
        refreshTotals();
        refreshState();
    }
    
    /**
     * Stores the days on the document and sets the due date to the issue date plus that many days.
     * For example, an issue date on the 1st with 30 days gives a due date on the 31st.
     */
    private void applyPaymentDays(int days){
        debitNote.paymentDays = days;
        debitNote.dueDate = UtilFechas.sumarDias(debitNote.issueDate, days);
        dueDateField.setText(""+debitNote.dueDate);
        
        productButton.requestFocus();
    }
    
    /**
     * Works the payment days out from a picked due date, as the day gap from the issue date. A
     * negative gap is rejected, and otherwise the days go through applyPaymentDays.
     */
    private void chooseDueDate(ActionEvent evt){
        VObtFecha d = new VObtFecha(this, true, 
            debitNote.dueDate);
        if(d.get() == null)
            return;
        
        int days = UtilFechas.getDiasDif(d.get(), debitNote.issueDate);
        if(days < 0){
            UtilI.showMessage(this, 
                "La fecha de vencimiento no puede ser anterior a la de emisión");
            return;
        }
        
        applyPaymentDays(days);
    }
    
    /**
     * Sets the issue date and re-applies the current payment days, so the due date moves with it.
     * Ticking the confirm box is what satisfies the step 1 check.
     */
    private void chooseIssueDate(ActionEvent evt){
        VObtFecha d = new VObtFecha(this, true, 
            debitNote.issueDate);
        if(d.get() == null)
            return;
        debitNote.issueDate = d.get();
        
        issueDateField.setText(""+debitNote.issueDate);
        applyPaymentDays(debitNote.paymentDays);
        issueDateConfirmBox.setSelected(true);
    }
    
// flujo --------
    
    private void goNext(ActionEvent evt){
        
        // UtilI.commitEdits(this) runs before any field is read. Each step branch returns early on
        // a failed check, leaving step unchanged.
        UtilI.commitEdits(this);
        
        // Step 0 checks type, number, supplier and modality in that order, then rejects a number
        // already registered for the same supplier and type.
        if(step == 0){
            
            if(debitRadio.isSelected())
                debitNote.documentType = DocumentTypes.DEBIT_NOTE;
            else if(electronicRadio.isSelected())
                debitNote.documentType = DocumentTypes.ELECTRONIC_DEBIT_NOTE;
            else {
                UtilI.showWarning(this, "Indique el tipo del documento");
                return;
            }
            
            // The number must pass Validador.esInt with minimum 1 before Integer.parseInt reads it
            // below.
            if(!Validador.esInt(documentNumberField.getText(), 1)){
                UtilI.showWarning(this, 
                    "Ingrese un número válido para el documento");
                documentNumberField.requestFocus();
                documentNumberField.selectAll();
                return;
            }
            
            if(rutField.getText().length() == 0){
                UtilI.showWarning(this, "Indique el RUT del proveedor.");
                return;
            }
        
            
            // Modality is required. Its label shows on the status line for the rest of the
            // document.
            if(priceRadio.isSelected()){
                debitNote.modality = Invoice.MODALITY_PRICE;
                detailsScroll.setViewportView(detailsTable);
                modalityStatusLabel.setText("NOTA DE DÉBITO POR PRECIO");
            }
            else if(quantityRadio.isSelected()){
                debitNote.modality = Invoice.MODALITY_QUANTITY;
                detailsScroll.setViewportView(detailsTable);
                modalityStatusLabel.setText("NOTA DE DÉBITO POR CANTIDAD O DEVOLUCIÓN");
            }
            else {
                UtilI.showWarning(this, "Indique MODALIDAD");
                return;
            }
            
            priceRadio.setEnabled(false);
            quantityRadio.setEnabled(false);
            
            // Reached only after the type and number checks, so documentType and number are both
            // set when existsDocument queries the data layer.
            debitNote.number = Integer.parseInt(documentNumberField.getText());
            boolean exists;
            try{
                exists = AppContext.DataAccess.existsDocument(
                    AppContext.Session, debitNote.number, 
                    debitNote.documentType, debitNote.supplierId);
            }catch(Exception ex){
                UtilI.showError(this, ex);
                return;
            }
            
            if(exists){
                UtilI.showWarning(this, 
                    "Ya existe registrado un documento con el mismo número, proveedor y tipo.");
                return;
            }
            // The type radios are locked only after the duplicate check passes. resetDocument
            // unlocks them.
            debitRadio.setEnabled(false);
            electronicRadio.setEnabled(false);
            
            
            // A cost center id of 0 is shown as unclassified until chooseCostCenter sets one.
            if(debitNote.costCenterId == 0)
                costCenterField.setText("* no clasificado *");
            
        }
        
        else if(step == 1){
            
            // The confirm box starts unticked after each reset. Until chooseIssueDate runs, Next
            // at step 1 stops here.
            if(issueDateConfirmBox.isVisible() && !issueDateConfirmBox.isSelected()){
                UtilI.showMessage(this, "Confirme la FECHA de EMISIÓN");
                return;
            }
            
            // Empty detail lists are allowed only when config.allowEmptyDetails is not 0.
            if(config.allowEmptyDetails == 0 && debitNote.getDetailLines().size() == 0){
                UtilI.showWarning(this, "Debe agregar algún Detalle.");
                return;
            }
            
            // totales
            if(!Validador.esInt(exemptField.getText(), 0)){
                UtilI.showMessage(this, 
                    "Ingrese una cantidad entera válida en el total exento");
                return;
            }
            
            if(!Validador.esInt(netField.getText(), 0)){
                UtilI.showMessage(this, 
                    "Ingrese una cantidad entera válida en el total neto");
                return;
            }
            
            if(!Validador.esInt(vatField.getText(), 0)){
                UtilI.showMessage(this, 
                    "Ingrese una cantidad entera válida en el total de IVA");
                return;
            }
            
            if(!Validador.esInt(taxExtraField.getText(), 0)){
                UtilI.showMessage(this, 
                    "Ingrese una cantidad entera válida en el total de impuestos adicionales");
                return;
            }
            
            // The total is validated with minimum 1, while exempt, net, VAT and extra tax use 0.
            if(!Validador.esInt(totalField.getText(), 1)){
                UtilI.showMessage(this, 
                    "Ingrese una cantidad entera válida en el total de la factura");
                return;
            }
            
            // The validated field texts become the stored totals. Non-recoverable VAT is a long,
            // while the rest are BigDecimal.
            debitNote.totals.exempt = new BigDecimal(Integer.parseInt(exemptField.getText()));
            debitNote.totals.net = new BigDecimal(Integer.parseInt(netField.getText()));
            debitNote.totals.vat = new BigDecimal(Integer.parseInt(vatField.getText()));
            debitNote.totals.nonRecoverableVat = Util.getLong(unrecoverableVatField.getText());
            debitNote.totals.additionalTaxes = new BigDecimal(Integer.parseInt(taxExtraField.getText()));
            debitNote.totals.total = new BigDecimal(Integer.parseInt(totalField.getText()));
            
            // checkTotals runs after the typed totals are stored. The vatDifference and
            // totalDifference it leaves are what the warning checks.
            debitNote.checkTotals();
            String message = "";
            // A difference of 1 peso passes silently. From 2 on it is listed in the warning. For
            // example, a VAT difference of 3 and a total difference of 0 give one warning
            // paragraph.
            if(debitNote.totals.vatDifference > 1 || debitNote.totals.totalDifference > 1){
                message = 
                    "Fíjese:";
                
                if(debitNote.totals.vatDifference > 1)
                    message += "\n\n"+
                        "hay una diferencia de $"+debitNote.totals.vatDifference+" pesos "+
                        "entre el IVA indicado y el valor de (Neto x %Iva)";
                
                if(debitNote.totals.totalDifference > 1)
                    message += "\n\n" + 
                        "hay una diferencia de $"+debitNote.totals.totalDifference+" pesos "+
                        "entre el Total, y la sumatoria del resto de valores";
            }
            
            if(message.length() > 0){
                if(!UtilI.confirmWarning(this,
                        "¿Son correctos los totales del documento?" + 
                        "\n\n"+message))
                    return;
            }
            else if(!UtilI.confirm(this, 
                    "¿Son correctos los totales del documento?"))
                return;
            
            // Additional taxes and VAT-inclusive prices exclude each other. Such a document is
            // stopped after the totals are confirmed.
            if(debitNote.totals.additionalTaxes.compareTo(BigDecimal.ZERO) != 0 &&
                    debitNote.pricesWithVat == 1){
                UtilI.showWarning(this, 
                    "El documento no puede tener impuestos adicionales y mostrar precios con IVA a la vez.");
                return;
            }
            
            // Non-recoverable VAT above total VAT is refused. For example, VAT 190 with 200 marked
            // non-recoverable blocks the step.
            if(debitNote.totals.nonRecoverableVat > debitNote.totals.vat.longValue()){
                UtilI.showWarning(this, 
                    "El IVA no recuperable no puede ser mayor que el IVA total del documento");
                return;
            }
            
            
            
            debitNote.comment = commentField.getText();
            
                        
            // actualizar stock?
            if(debitNote.modality != Invoice.MODALITY_QUANTITY)
                stockFlag = 0;

            // Stock is touched only in quantity modality. The plan is rebuilt from the current
            // lines when none exists yet, when the user lacks Permiso.ok(531), or when the user
            // agrees to regenerate. Because of short-circuiting, the prompt appears only for a
            // user holding that permission who already has a plan.
            if(stockFlag == 1 && (stockPlan == null ||
                    !Permiso.ok(531) ||
                    UtilI.confirm(this, "Desea regenerar automáticamente la actualización de stock?")))
            {

                // crear stockPlan
                try{
                    stockPlan = new StockAllocator(debitNote.lines, new Vector(), true, warehouses);
                }catch(Exception ex){
                    UtilI.showError(this, ex);
                    return;
                }
                refreshStockTable();
            }
            
            // Warehouse choice and redistribution hints show only when more than one warehouse is
            // configured.
            warehouseButton.setVisible(warehouses.size() > 1);
            useWarehouseLabel.setVisible(warehouses.size() > 1);
            redistributeHintLabel.setVisible(warehouses.size() > 1);
            
            // próximo período contable desde fecha de emisión
            
            if(selectedPeriod == null && originalPeriod != null &&
                    debitNote.issueDate.toInt() <=  originalPeriod.getEndNumber()){
                debitNote.accountingPeriodId = originalPeriod.id;
                periodField.setText(""+originalPeriod);
            }
        }
        
        else if(step == 2){
            // At step 2 the related invoices field must not be empty. Its text is stored as given.
            if(relatedField.getText().length() == 0){
                if(debitNote.modality == Invoice.MODALITY_CREDIT_NOTE)
                    UtilI.showMessage(this, "Debe indicar la nota de crédito relacionada");
                else UtilI.showMessage(this, "Debe indicar la(s) factura(s) relacionada(s)");
                relatedField.requestFocus();
                return;
            }
            
            // The free-text fields of tab 2 are copied into the document only here, so edits made
            // after this step are not saved.
            debitNote.relatedInvoices = relatedField.getText();
            debitNote.purchaseOrder = purchaseOrderField.getText();
            debitNote.paymentTermText = paymentTermField.getText();
            debitNote.attention = attentionField.getText();
            
            // la cantidad asignada a centros de costo no puede superar la del detalle
            for(int i = 0; i < debitNote.getCostCenterLines().size(); i++){
                // Each cost-center line must pass isCostCenterValid. The warning numbers the first
                // failing line from 1.
                if(!((DocumentLine)debitNote.getCostCenterLines().get(i)).isCostCenterValid()){
                    UtilI.showWarning(this, 
                        "La cantidad asignada a Centro de Costo SUPERA la cantidad del detalle número "
                        + (i+1) + ", fíjese y corrija por favor.");
                    return;
                }
            }
        }
        else {
            // Step 3 saves. With stockFlag 1 the plan's updates go with the note, and otherwise an
            // empty Vector does. A failed save keeps the dialog on this step.
            try{
                if(stockFlag == 1)
                    AppContext.DataAccess.saveDebitNote(
                        AppContext.Session, debitNote,
                        stockPlan.copyUpdates());
                else AppContext.DataAccess.saveDebitNote(
                        AppContext.Session, debitNote, new Vector());
            }catch(Exception ex){
                UtilI.showError(this, ex);
                return;
            }
            
            // Without Permiso.ok(1201) or Permiso.ok(1202) the user only gets a success notice.
            // With either one, they are offered a payment dialog.
            if(!Permiso.ok(1201) && !Permiso.ok(1202))
                UtilI.showMessage(this, "La nota de débito ha sido guardada con éxito.");
            else if(UtilI.confirm(this, "La nota de débito ha sido guardada con éxito.\n" + 
                    "Desea registrar un pago al proveedor sobre la nota de débito?")){
                // When this dialog is modal and owned by another JDialog, the payment dialog is
                // given that owner, so it does not depend on this dialog, which closeOnSave may
                // dispose next.
                if(isModal() && getParent() instanceof JDialog)
                    new PaymentDialog2((JDialog)getParent(), false, 
                        debitNote.number, debitNote.documentType, debitNote.supplierId); 
                else new PaymentDialog2(this, false,
                    debitNote.number, debitNote.documentType, debitNote.supplierId);
            }
            
            // Rendicion-launched dialogs close after one save. Standalone ones reset for the next
            // note, keeping the issue date.
            if(closeOnSave){
                setVisible(false);
                dispose();
            }
            else resetDocument();
            return;
        }
        
        // Advancing goes through refreshState, which selects and enables the new tab.
        step++;
        refreshState();
        
        // The stock tab is skipped by calling goNext again, which at step 3 saves at once. This
        // happens when stockFlag is 0, or when it is 1 with one warehouse and no Permiso.ok(531).
        if(step == 3){
            if((stockFlag == 1 && warehouses.size() == 1 && !Permiso.ok(531)) || 
                    stockFlag == 0)
                goNext(null);

        }
    }
    
    /**
     * Throws the current document away through resetDocument. When launched from a rendicion, the
     * new blank note is linked to it again.
     */
    private void cancelDocument(ActionEvent evt){
        resetDocument();
        if(fundsRendition != null){
            debitNote.fundsRenditionId = fundsRendition.id;
            fundsField.setText(fundsRendition.description);
        }
    }
    
    
// otros
    
    private void chooseBranch(ActionEvent evt){
        // The branch chosen here overrides the DocumentTypes.currentBranch default set by
        // resetDocument.
        SeleccionSucursalDialog d = new SeleccionSucursalDialog(this, true);
        if(d.obtenerSucursal()== null)
            return;
        
        reutil.Sucursal branch = (reutil.Sucursal)d.obtenerSucursal();
        debitNote.branchId = branch.id;
        branchField.setText(branch.nombre);
    }
    
    
    /**
     * Applies one cost center to the document through setCostCenter, then rebuilds the label from
     * the ids the document reports.
     */
    private void chooseCostCenter(ActionEvent evt){
        CostCenterDialog2 ccd = new CostCenterDialog2(this, true);
        if(ccd.getResult() == null)
            return;
        CostCenter costCenter = (CostCenter)ccd.getResult();
        
        debitNote.setCostCenter(costCenter.id);
        refreshCostCenterLabel();
    }
    
    /**
     * MultiCostCenterDialog edits the cost-center lines. Each result overwrites debitNote.lines at
     * the same index, so the result order must match the line order from index 0.
     */
    private void editCostCenterLevels(ActionEvent evt){
        MultiCostCenterDialog d = new MultiCostCenterDialog(this, true, 
            debitNote.getCostCenterLines(), true);
        if(d.getResult() == null)
            return;
        
        for(int i = 0; i < d.getResult().size(); i++){
            DocumentLine line = (DocumentLine)d.getResult().get(i);
            debitNote.lines.set(i, line);
        }
        
        // updateCostCenters runs after every line is replaced, so it sees the full edited set.
        debitNote.updateCostCenters();
        
        refreshCostCenterLabel();
        refreshState();
    }
    
    /**
     * Fetching the condition detail from CatalogService may fail, and then the document keeps its
     * old condition. On success the condition, its name and the due date all update.
     */
    private void choosePaymentTerm(ActionEvent evt){
        PaymentTermSearchDialog d = new PaymentTermSearchDialog(this, true);
        if(d.getResult() == null)
            return;
        PaymentCondition term = (PaymentCondition)d.getResult();
        
        PaymentConditionDetail paymentConditionDetail;
        try{
            paymentConditionDetail = AppContext.CatalogService.getPaymentConditionDetail(AppContext.Session, term.detailId);
        }catch(Exception ex){
            UtilI.showError(this, ex);
            return;
        }
        
        debitNote.setPaymentCondition(term, paymentConditionDetail);
        paymentTermField.setText(term.name);
        applyPaymentDays(term.days);
    }
    
    /**
     * Stores only the account id on the document. Its name is for display.
     */
    private void chooseAccount(ActionEvent evt){
        ChartAccountDialog dialog = new ChartAccountDialog(this, true);
        if(dialog.getSelectedAccount() == null)
            return;
        Account account = dialog.getSelectedAccount();
        debitNote.accountId = account.id;
        accountField.setText(account.name);
    }
    
    /**
     * An accountingPeriodId of 0 stands for the first available period. refreshState then disables
     * the clear button.
     */
    private void clearPeriod(ActionEvent evt){
        
        debitNote.accountingPeriodId = 0;
        periodField.setText("primero disponible");
        
        selectedPeriod = null;
        
        refreshState();
    }
    
    /**
     * Stores only the concept id. The field shows its name.
     */
    private void chooseConcept(ActionEvent evt){
        ConceptSelectDialog dialog = new ConceptSelectDialog(this, true);
        if(dialog.getSelectedConcept() == null)
            return;
        
        Concept concept = dialog.getSelectedConcept();
        debitNote.conceptId = concept.id;
        conceptField.setText(concept.name);
    }
    
    /**
     * Opens the non-recoverable VAT editor. The VAT field must parse as a long first, because that
     * value is copied into totals.vat before the dialog reads the document.
     */
    private void editUnrecoverableVat(java.awt.event.MouseEvent evt){
        if(!Validador.esLong(vatField.getText())){
            UtilI.showMessage(this, "Primero indique la cantidad de IVA del documento");
            vatField.requestFocus();
            return;
        }
        
        // tomar cantidad recién indicada IVA
        debitNote.totals.vat = new BigDecimal(Long.parseLong(vatField.getText()));
        
        // A null list means the dialog was cancelled, and the previous lines and amount stay.
        IvaNoRecuperableDialog iva = new IvaNoRecuperableDialog(this, true, debitNote, mode);
        if(iva.getListaIva() == null)
            return;
        debitNote.totals.nonRecoverableVatLines = iva.getListaIva();
        // The amount is rebuilt as the sum of the returned Discount2 amounts. For example, lines
        // of 300 and 200 give 500.
        debitNote.totals.nonRecoverableVat = 0;
        
        for(int i = 0; i < debitNote.totals.nonRecoverableVatLines.size(); i++){
            Discount2 d = (Discount2)debitNote.totals.nonRecoverableVatLines.get(i);
            debitNote.totals.nonRecoverableVat += d.amount;
        }
        unrecoverableVatField.setText(""+debitNote.totals.nonRecoverableVat);
        
        refreshState();
    }
    
    /**
     * Builds the cost-center text from the document's ids, fetching name and code for each.
     * Entries are joined by "; ", and an entry with an empty name shows only its code. For
     * example, ids for "A"/"10" and ""/"20" give "A 10; 20".
     */
    private void refreshCostCenterLabel(){
        Vector costCenterIds = debitNote.getCostCenterIds();
        String label = "";
        
        for(int i = 0; i < costCenterIds.size(); i++){
            int costCenterId = (Integer)costCenterIds.get(i);
            
            String name, code;
            try{
                name = AppContext.DataAccess.getCostCenterName(
                    AppContext.Session, costCenterId);
                code = AppContext.DataAccess.getCostCenterCode(
                    AppContext.Session, costCenterId);
            }catch(Exception ex){
                // A lookup failure shows the error and returns before setText, leaving the
                // previous label in place.
                UtilI.showError(this, ex);
                return;
            }
            
            if(i > 0)
                label += "; ";
            
            if(name.length() > 0)
                label += (name + " " + code);
            else label += code;
            
        }
        
        costCenterField.setText(label);
    }
    
    // campos 
    
    private JButton addItemButton;
    /**
     * Every component field below is assigned in buildUi and stays null before it runs.
     */
    private JButton backButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton costCenterButton;
    private JButton costCenterLevelButton;
    private JButton conceptButton;
    private JButton paymentTermButton;
    private JButton viewDataButton;
    private JButton accountButton;
    private JButton discountButton;
    private JButton issueDateButton;
    private JButton dueDateButton;
    private ButtonGroup modalityGroup;
    private ButtonGroup typeGroup;
    private JButton warehouseButton;
    private JButton changeQuantityButton;
    private JButton newButton;
    private JButton periodButton;
    private JButton productButton;
    private JButton removeItemButton;
    private JButton clearPeriodButton;
    private JButton removeAllItemsButton;
    private JButton surchargeButton;
    private JButton serviceButton;
    private JButton nextButton;
    private JButton branchButton;
    private JButton freeItemButton;
    private JCheckBox issueDateConfirmBox;
    private JCheckBox taxIncludedBox;
    private JLabel supplierStepLabel;
    private JLabel addLabel;
    private JLabel entriesLabel;
    private JLabel modalityStepLabel;
    private JLabel globalDiscountLabel;
    private JLabel relatedInvoicesLabel;
    private JLabel documentTypeStepLabel;
    private JLabel shortNameLabel;
    private JLabel documentNumberStepLabel;
    private JLabel unrecoverableVatLabel;
    private JLabel viewTotalsLink;
    private JLabel rutLabel;
    private JLabel nameLabel;
    private JLabel issueDateLabel;
    private JLabel notesLabel;
    private JLabel globalSurchargeLabel;
    private JLabel exemptLabel;
    private JLabel taxExtraLabel;
    private JLabel dueDateLabel;
    private JLabel commentLabel;
    private JLabel netLabel;
    private JLabel vatLabel;
    private JLabel totalLabel;
    private JPanel debitDataPanel;
    private JPanel stockButtonsPanel;
    private JPanel totalsPanel;
    private JPanel contentPanel;
    private JPanel navPanel;
    private JPanel supplierDataPanel;
    private JPanel stockUpdatePanel;
    private JPanel detailsPanel;
    private JPanel supplierPanel;
    private JPanel commentPanel;
    private JScrollPane stockScroll;
    private JScrollPane notesScroll;
    private JLabel attentionLabel;
    private JLabel periodLabel;
    private JLabel branchLabel;
    private JLabel costCenterLabel;
    private JLabel accountLabel;
    private JLabel conceptLabel;
    private JLabel fundsLabel;
    private JLabel paymentTermLabel;
    private JLabel modalityStatusLabel;
    private JLabel useWarehouseLabel;
    private JLabel purchaseOrderLabel;
    private JLabel redistributeHintLabel;
    private JPanel addItemsPanel;
    private JPanel attentionPanel;
    private JPanel costCenterPanel;
    private JPanel conceptPanel;
    private JPanel accountPanel;
    private JPanel relatedPanel;
    private JPanel datesPanel;
    private JPanel moreDataPanel;
    private JPanel purchaseOrderPanel;
    private JPanel moreDataContainer;
    private JPanel periodPanel;
    private JPanel taxIncludedPanel;
    private JPanel fundsPanel;
    private JPanel branchPanel;
    private JTabbedPane tabbedPane;
    private JRadioButton quantityRadio;
    private JRadioButton priceRadio;
    private JRadioButton noneRadio;
    private JRadioButton debitRadio;
    private JRadioButton electronicRadio;
    private JScrollPane detailsScroll;
    private JTable detailsTable;
    private JTable stockTable;
    private JTextField attentionField;
    private JTextField costCenterField;
    private JTextField commentField;
    private JTextField conceptField;
    private JTextField paymentTermField;
    private JTextField accountField;
    private JTextField globalDiscountField;
    private JTextArea notesArea;
    private JTextField exemptField;
    private JTextField relatedField;
    private JTextField issueDateField;
    private JTextField dueDateField;
    private JTextField taxExtraField;
    private JTextField vatField;
    private JTextField unrecoverableVatField;
    private JTextField netField;
    private JTextField supplierNameField;
    private JTextField shortNameField;
    private JTextField documentNumberField;
    private JTextField purchaseOrderField;
    private JTextField periodField;
    private JTextField globalSurchargeField;
    private JTextField fundsField;
    private JTextField rutField;
    private JTextField branchField;
    private JTextField totalField;
    
}
