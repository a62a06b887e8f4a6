/*
 * Drives a six-step wizard that records a purchase invoice received from a supplier. The steps
 * are: choose supplier, type and number; mark the dispatch guides being invoiced; enter details
 * and totals; fill extra accounting data; review warehouse stock entries; then save, print, pay or
 * print barcodes. The tab shown is always the tab at index step, and nextStep checks the current
 * step and copies form data into the Invoice held in document before it advances, skipping the
 * guide and stock steps when they do not apply; back applies the same skips in reverse. Every
 * Swing event comes to this one object and is routed by its source to a private handler. Other
 * entry points (purchase order, similar invoice, re-registering an invoice, or an invoice from
 * another company) reset the form and prefill document before the wizard continues.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import reutil.Util;
import reutil.UtilI;

/**
 * Serves as its own listener for actions, item changes, keys and mouse events. Each component
 * registers this object in buildComponents, and the dispatch methods compare the event source by
 * identity. A new control therefore needs both a registration there and a branch in the matching
 * dispatch method, or its events are silently ignored.
 */
public class PurchaseInvoiceDialog2 extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener {

    /**
     * Current wizard step, from 0 to 5, used directly as the tab index: 0 supplier, 1 guides, 2
     * invoice data, 3 more data, 4 stock, 5 observations. Only nextStep, back and resetDocument
     * change it.
     */
    private int step = 0;
    /**
     * Set to 3 on every reset and passed unchanged to each line, discount, tax and non-recoverable
     * IVA editor dialog.
     */
    private int mode;
    /**
     * Supplier currently loaded; replaced by loadSupplier and emptied by clearSupplier. Its id
     * feeds the guide picker and the data viewer, and loadSupplier also copies it into
     * document.supplierId.
     */
    private facturacion.ent.Supplier2 supplier = new facturacion.ent.Supplier2();
    /**
     * The invoice being built. resetDocument replaces it with a fresh Invoice that keeps only the
     * emission date, so a reference to the old object held elsewhere stops tracking the form after
     * a reset.
     */
    private facturacion.ent.Invoice document;
    /**
     * When not null, step 2 compares its totals with the typed ones and may copy them over, and
     * refreshButtons locks the number, date, totals and prices-with-IVA controls and shows the
     * product correction button.
     */
    private facturacion.ent.Invoice sourceDocument = null;
    /**
     * Guides the supplier still has to invoice, set by loadSupplier. When it is empty, the guides
     * step is skipped both when moving forward and when moving back.
     */
    private Vector pendingGuides = new Vector();
    /**
     * Guides chosen for this invoice. Position i must match element i of document.guideRefs and
     * row i of guidesTable; addGuides and removeGuides change both lists together to keep that
     * alignment.
     */
    private Vector selectedGuides = new Vector();
    /**
     * Purchase orders loaded into this invoice; save converts each one to a reference and passes
     * the list to savePurchaseInvoice.
     */
    private Vector purchaseOrders = new Vector();
    /**
     * Warehouse allocation built at step 2 from the invoice lines and the selected guides. It
     * stays null until then, and the stock tab handlers use it without checking for null.
     */
    private StockAllocator stockUpdate = null;
    /**
     * Stock mode from the purchase context. With 1, step 2 builds an allocation and step 4 copies
     * it into stockLines; with 0, the stock tab is skipped and no stock lines are saved.
     */
    private int stockFlag = 0;
    /**
     * Warehouses from the purchase context. Its size decides whether the warehouse button and
     * notes show, and whether the stock step can be skipped.
     */
    private Vector warehouseList;
    /**
     * Period of the original invoice, set by redoInvoice. Step 2 applies it only when no period
     * was picked by hand and the emission day is not past its end day.
     */
    private facturacion.ent.AccountingPeriod suggestedRate = null;
    /**
     * Period picked by hand in selectPeriod. While it is set, step 2 leaves the suggested period
     * alone; clearPeriod sets it back to null.
     */
    private facturacion.ent.AccountingPeriod selectedRate = null;
    /**
     * True when the dialog was opened for a fund rendition. At the end of the last step the dialog
     * then closes instead of resetting for another invoice.
     */
    private boolean prefilled = false;
    /**
     * When 1, the last step offers to print a movement guide. It is loaded only when movement
     * guides are enabled in AppContext, so otherwise it stays 0.
     */
    private int printMovementGuide = 0;
    /**
     * Default payment condition from the purchase context. resetDocument applies it to each new
     * document together with typeInfo and uses its days for the first due date.
     */
    private facturacion.ent.PaymentCondition companyInfo;
    /**
     * Branch data that goes with the default payment condition in document.setPaymentCondition on
     * every reset.
     */
    private facturacion.ent.Branch typeInfo;
    /**
     * Purchase context loaded once at startup. It supplies confirmation flags, whether details and
     * motive are required, the default motive and whether product codes show in the details table.
     */
    private facturacion.ent.Contexto options;
    /**
     * Set once save succeeds. From then on back, ready, cancel and observation editing are
     * disabled, and printing, payment, barcodes and the TERMINAR button become available.
     */
    private boolean finished = false;
    /**
     * Stock updates copied when leaving step 4, or an empty Vector when stockFlag is 0. This
     * snapshot is what save sends, so allocation changes made later only count if step 4 is passed
     * again.
     */
    private Vector stockLines = new Vector();
    private JButton addGuidesButton;
    private JButton addItemButton;
    private JButton backButton;
    private JButton searchButton;
    private JButton changeProductButton;
    private JButton cancelButton;
    private JButton costCenterButton;
    private JButton costCenterNextButton;
    private JButton conceptButton;
    private JButton condPagoButton;
    private JButton loadDetailsButton;
    private JButton viewDataButton;
    private JButton correctProductButton;
    private JButton accountButton;
    private JButton discountButton;
    private JButton emissionDateButton;
    private JButton dueDateButton;
    private javax.swing.ButtonGroup modeGroup;
    private javax.swing.ButtonGroup measureGroup;
    private javax.swing.ButtonGroup currencyGroup;
    private javax.swing.ButtonGroup priceGroup;
    private javax.swing.ButtonGroup documentTypeGroup;
    private JButton saveButton;
    private JButton printButton;
    private JButton barcodeButton;
    private JButton readyButton;
    private JButton useDocumentButton;
    private JButton extraMenuButton;
    private JButton warehouseButton;
    private JButton modifyQuantityButton;
    private JButton origCurrencyButton;
    private JButton motiveButton;
    private JButton autoButton;
    private JButton newButton;
    private JButton orderButton;
    private JButton periodButton;
    private JButton productButton;
    private JButton removeGuidesButton;
    private JButton removeItemButton;
    private JButton motiveClearButton;
    private JButton periodClearButton;
    private JButton removeAllButton;
    private JButton surchargeButton;
    private JButton payButton;
    private JButton serviceButton;
    private JButton nextButton;
    private JButton branchButton;
    private JButton freeItemButton;
    private JButton exchangeButton;
    private JCheckBox addGuideNumbersBox;
    private JCheckBox groupSameDescriptionBox;
    private JCheckBox groupSamePriceBox;
    private JCheckBox paymentCondBox;
    private JCheckBox emissionDateBox;
    private JCheckBox motiveBox;
    private JCheckBox freeDeliveryBox;
    private JCheckBox commonIvaBox;
    private JCheckBox origCurrencyBox;
    private JCheckBox pricesWithIvaBox;
    private JLabel step1Label;
    private JLabel addLabel;
    private JLabel arrowLabel;
    private JLabel observationsLabel;
    private JLabel finalStepLabel;
    private JLabel globalDiscountLabel;
    private JLabel printQuestionLabel;
    private JLabel payQuestionLabel;
    private JLabel step2Label;
    private JLabel barcodeQuestionLabel;
    private JLabel shortNameLabel;
    private JLabel step3Label;
    private JLabel spacerLabel;
    private JLabel ivaNoRecLabel;
    private JLabel seeLink;
    private JLabel rutLabel;
    private JLabel nameLabel;
    private JLabel issueDateLabel;
    private JLabel useDocumentLabel;
    private JLabel observationLabel;
    private JLabel globalSurchargeLabel;
    private JLabel exemptLabel;
    private JLabel step1GuideLabel;
    private JLabel plusTaxLabel;
    private JLabel dueDateLabel;
    private JLabel step2GuideLabel;
    private JLabel stockHeaderLabel;
    private JLabel netLabel;
    private JLabel ivaLabel;
    private JLabel totalLabel;
    private JPanel documentPanel;
    private JPanel guidesPanel;
    private JPanel guideButtonsPanel;
    private JPanel finalPanel;
    private JPanel useDocumentPanel;
    private JPanel totalsPanel;
    private JPanel contentPanel;
    private JPanel footerPanel;
    private JPanel supplierPanel;
    private JPanel stockPanel;
    private JPanel detailsPanel;
    private JPanel supplierDataPanel;
    private JPanel stockButtonsPanel;
    private JScrollPane stockScroll;
    private JScrollPane supplierNoteScroll;
    private JScrollPane guidesScroll;
    private JScrollPane observationsScroll;
    private JPopupMenu.Separator menuSeparator;
    private JLabel attentionLabel;
    private JLabel commentLabel;
    private JLabel periodLabel;
    private JLabel branchLabel;
    private JLabel motiveLabel;
    private JLabel riLabel;
    private JLabel costCenterLabel;
    private JLabel accountLabel;
    private JLabel conceptLabel;
    private JLabel descriptionLabel;
    private JLabel fundsLabel;
    private JLabel quoteLabel;
    private JLabel condPagoLabel;
    private JLabel guidesLabel;
    private JLabel warehouseNoteLabel;
    private JLabel origMoneyLabel;
    private JLabel orderLabel;
    private JLabel stockNoteLabel;
    private JLabel guidesCountLabel;
    private JLabel tcLabel;
    private JLabel seeInLabel;
    private JLabel seeLink2;
    private JMenuItem invoiceSimilarItem;
    private JMenuItem invoiceRedoItem;
    private JMenuItem dispatchItem;
    private JMenuItem purchaseOrderItem;
    private JMenuItem moveDownItem;
    private JMenuItem moveUpItem;
    private JMenuItem multiplyItem;
    private JMenuItem surchargeItem;
    private JPanel addPanel;
    private JPanel attentionPanel;
    private JPanel costCenterPanel;
    private JPanel commentPanel;
    private JPanel conceptPanel;
    private JPanel quotePanel;
    private JPanel accountPanel;
    private JPanel descriptionPanel;
    private JPanel datesPanel;
    private JPanel guidesRefPanel;
    private JPanel extraDataPanel;
    private JPanel motivePanel;
    private JPanel currencyPanel;
    private JPanel orderPanel;
    private JPanel extraHolderPanel;
    private JPanel periodPanel;
    private JPanel pricesIvaPanel;
    private JPanel fundsPanel;
    private JPanel branchPanel;
    private JTabbedPane tabs;
    private JPopupMenu purchaseMenu;
    private JPopupMenu detailMenu;
    private JRadioButton invoiceRadio;
    private JRadioButton electronicRadio;
    private JRadioButton exemptRadio;
    private JRadioButton exemptElectronicRadio;
    private JRadioButton usdRadio;
    private JRadioButton clpRadio;
    private JScrollPane detailsScroll;
    private JScrollPane extraScroll;
    private JTable detailsTable;
    private JTable guidesTable;
    private JTable stockTable;
    private JTextField attentionField;
    private JTextField costCenterField;
    private JTextField commentField;
    private JTextField conceptField;
    private JTextField condPagoField;
    private JTextField quoteField;
    private JTextField accountField;
    private JTextField descriptionField;
    private JTextField globalDiscountField;
    private JTextArea supplierNoteArea;
    private JTextField exemptField;
    private JTextField emissionField;
    private JTextField dueField;
    private JTextField guidesField;
    private JTextField surchargeField;
    private JTextField ivaField;
    private JTextField ivaNoRecField;
    private JTextField origCurrencyField;
    private JTextField motiveField;
    private JTextField netField;
    private JTextField supplierNameField;
    private JTextField shortNameField;
    private JTextField invoiceNumberField;
    private JTextArea observationsArea;
    private JTextField orderField;
    private JTextField periodField;
    private JTextField globalSurchargeField;
    private JTextField fundsField;
    private JTextField rutField;
    private JTextField branchField;
    private JTextField tcField;
    private JTextField totalField;

    /**
     * Builds the form and loads the context. If loading fails the dialog is disposed before it is
     * ever shown, and the constructor returns early.
     */
    public PurchaseInvoiceDialog2(JFrame parent, boolean modal) {
        super(parent, modal);

        if (!loadInitialData()) {
            dispose();
            return;
        }
        reutil.UtilI.showWindow(this);
    }

    /**
     * Opens already tied to a fund rendition: its id is stored on the first document and its
     * number shown in the funds field. Setting prefilled makes the final step close the dialog
     * instead of starting another invoice.
     */
    public PurchaseInvoiceDialog2(JDialog parent, boolean modal, facturacion.ent.Rendicion sourceDocument) {
        super(parent, modal);

        if (!loadInitialData()) {
            dispose();
            return;
        }
        prefilled = true;
        document.renditionId = sourceDocument.id;
        fundsField.setText(sourceDocument.number);
        reutil.UtilI.showWindow(this);
    }

    /**
     * Every other statement touches components, so buildComponents runs first. The purchase
     * context comes in one call and is spread into fields and into the shared DocumentTypes
     * settings; any exception is shown and false is returned so the caller disposes the dialog.
     * resetDocument runs last because it needs companyInfo, typeInfo and options to be loaded.
     */
    private boolean loadInitialData() {
        buildComponents();
        freeDeliveryBox.setVisible(false);
        commonIvaBox.setVisible(false);
        multiplyItem.setVisible(false);
        try {
            options = AppContext.DataAccess.loadPurchaseContext(AppContext.Session);
            companyInfo = options.defaultPaymentCondition;
            typeInfo = options.defaultBranch;
            facturacion.ent.DocumentTypes.settings = options.settings;
            stockFlag = options.stockMode;
            warehouseList = options.warehouses;
            if (AppContext.movementGuideEnabled) {
                printMovementGuide = AppContext.CatalogService.getMovementGuideOption(AppContext.Session);
            }
        } catch(Exception ex) {
            reutil.UtilI.showError(this, ex);
            return false;
        }
        detailsTable.getSelectionModel().addListSelectionListener(new DetailSelectionListener6(this));
        guidesTable.getSelectionModel().addListSelectionListener(new ItemSelectionListener3(this));
        stockTable.getSelectionModel().addListSelectionListener(new SummarySelectionListener3(this));
        // With confirmPaymentCondition 0 the box is ticked and hidden. Step 2 demands confirmation
        // only from visible boxes, so the condition counts as confirmed; resetDocument later
        // unticks it, which has no effect while it is hidden.
        if (options.confirmPaymentCondition == 0) {
            paymentCondBox.setSelected(true);
            paymentCondBox.setVisible(false);
        }
        // Step 3 tests motiveBox without looking at visibility, so it has to stay ticked here.
        // resetDocument unticks it only when confirmMotive is 1, so this pre-ticked state survives
        // every reset.
        if (options.confirmMotive == 0) {
            motiveBox.setSelected(true);
            motiveBox.setVisible(false);
        }
        fundsPanel.setVisible(AppContext.fundsEnabled);
        reutil.UtilI.centerPanel(extraDataPanel, extraHolderPanel);
        resetDocument();
        return true;
    }

    /**
     * Recomputes enabled, visible and editable state of the controls from step, finished, the
     * document and the form; it changes no document data and is called after almost every change.
     * Permission checks come last so that they override anything enabled by the state rules above
     * them.
     */
    final void refreshButtons() {
        // The original-currency panel is shown only for the document type EXEMPT_INVOICE.
        currencyPanel.setVisible(document.documentType == facturacion.ent.DocumentTypes.EXEMPT_INVOICE);
        backButton.setEnabled(step >= 1 && !finished);
        viewDataButton.setEnabled(supplierNameField.getText().length() != 0);
        // Past step 1 Next needs nothing else; at steps 0 and 1 it needs a loaded supplier, judged
        // by a non-empty name field.
        nextButton.setEnabled(step > 1 || supplierNameField.getText().length() != 0);
        // Ready needs step 2 or later, no save yet, and either at least one line or a context
        // where details are optional.
        readyButton.setEnabled(step >= 2 && !finished && (document.lines.size() > 0 || options.detailsOptional == 1));
        cancelButton.setEnabled(!finished);
        observationsArea.setEditable(!finished);
        // Automatic numbering needs a loaded supplier and one of the four type radios, because
        // autoNumber reads the selected type.
        autoButton.setEnabled(supplierNameField.getText().length() != 0 && (invoiceRadio.isSelected() || electronicRadio.isSelected() || exemptRadio.isSelected() || exemptElectronicRadio.isSelected()));
        riLabel.setVisible(document != null && document.hasInternalSurcharges());

        // There are six tabs, one per step. All are disabled and only the one at index step is
        // re-enabled and selected, so the user moves between tabs only through Next and Back.
        for (int i = 0; i <= 5; i++) tabs.setEnabledAt(i, false);
        tabs.setEnabledAt(step, true);
        tabs.setSelectedIndex(step);

        // On the last step Next reads TERMINAR and works only after a successful save, while Save
        // works only before it. Printing, payment and barcodes wait for the save.
        if (step < 5) {
            nextButton.setText("Siguiente >");
        } else {
            nextButton.setText("TERMINAR");
            nextButton.setEnabled(finished);
            saveButton.setEnabled(!finished);
            printButton.setEnabled(finished);
            payButton.setEnabled(finished);
            barcodeButton.setEnabled(finished);
        }

        // getSelectedRow returns -1 with no selection, which is checked before indexing
        // document.lines; table rows are taken to be in the same order as document.lines.
        int selectedRow = detailsTable.getSelectedRow();
        changeProductButton.setVisible(selectedRow != -1 && facturacion.ent.Product2.isItem(((facturacion.ent.DocumentLine) document.lines.get(selectedRow)).lineType));
        correctProductButton.setVisible(sourceDocument != null);

        // A source document fixes supplier, number, date and totals, so their controls are locked.
        // Product correction is allowed only on a selected line of type 0.
        if (sourceDocument != null) {
            newButton.setEnabled(false);
            searchButton.setEnabled(false);
            invoiceNumberField.setEditable(false);
            emissionDateButton.setEnabled(false);
            exemptField.setEditable(false);
            netField.setEditable(false);
            ivaField.setEditable(false);
            totalField.setEditable(false);
            pricesWithIvaBox.setEnabled(false);
            correctProductButton.setEnabled(selectedRow != -1 && ((facturacion.ent.DocumentLine) document.lines.get(selectedRow)).lineType == 0);
        }

        removeGuidesButton.setEnabled(guidesTable.getSelectedRow() != -1);
        removeItemButton.setEnabled(stockTable.getSelectedRow() != -1);
        removeAllButton.setEnabled(stockTable.getRowCount() != 0);
        modifyQuantityButton.setEnabled(stockTable.getSelectedRow() != -1);
        motiveClearButton.setEnabled(document.motiveId != 0);
        // Rate controls show whenever the document currency is not pesos. They must be updated
        // before the editable flags below, which read tcField.isVisible() as just set.
        seeInLabel.setVisible(document.currency != Util.MONEDA_PESOS);
        clpRadio.setVisible(document.currency != Util.MONEDA_PESOS);
        usdRadio.setVisible(document.currency != Util.MONEDA_PESOS);
        tcLabel.setVisible(document.currency != Util.MONEDA_PESOS);
        tcField.setVisible(document.currency != Util.MONEDA_PESOS);
        exchangeButton.setVisible(document.currency != Util.MONEDA_PESOS);
        // Totals can be typed only in pesos view with no foreign currency; otherwise they are
        // derived and read-only. Example: pesos and $ selected makes them editable, while choosing
        // another currency shows the rate field and locks them.
        globalDiscountField.setEditable(!tcField.isVisible() && clpRadio.isSelected());
        globalSurchargeField.setEditable(!tcField.isVisible() && clpRadio.isSelected());
        exemptField.setEditable(!tcField.isVisible() && clpRadio.isSelected());
        netField.setEditable(!tcField.isVisible() && clpRadio.isSelected());
        ivaField.setEditable(!tcField.isVisible() && clpRadio.isSelected());
        surchargeField.setEditable(!tcField.isVisible() && clpRadio.isSelected());
        totalField.setEditable(!tcField.isVisible() && clpRadio.isSelected());
        periodClearButton.setEnabled(document.periodId > 0);

        // The permission codes are passed to reutil.Permiso.ok as they stand. Running these checks
        // last makes a missing permission win over the state rules above.
        if (!reutil.Permiso.ok(2205)) freeItemButton.setEnabled(false);
        if (!reutil.Permiso.ok(531)) {
            addItemButton.setEnabled(false);
            removeItemButton.setEnabled(false);
            removeAllButton.setEnabled(false);
            modifyQuantityButton.setEnabled(false);
        }
        if (!reutil.Permiso.ok(1201) && !reutil.Permiso.ok(1202)) payButton.setEnabled(false);
        if (!reutil.Permiso.ok(1122) && !reutil.Permiso.ok(1123)) surchargeItem.setEnabled(false);
    }

    /**
     * Returns the wizard to step 0 with a fresh Invoice. The previous emission date is kept, so
     * consecutive invoices default to the same date, and the first reset uses a new Fecha. The
     * document must be replaced before clearForm and setPaymentDays because both read it; the due
     * date is then recomputed from the kept date and the default condition's days.
     */
    private void resetDocument() {
        step = 0;
        freeDeliveryBox.setSelected(false);
        commonIvaBox.setSelected(false);
        finished = false;
        selectedGuides = new Vector();
        purchaseOrders = new Vector();
        stockUpdate = null;
        reutil.Fecha emissionDate;
        if(document!= null && document.emissionDate!= null){
        	emissionDate = document.emissionDate;
        }else{
        	emissionDate = new reutil.Fecha();
        }
        document = new facturacion.ent.Invoice();
        document.emissionDate = emissionDate;
        clpRadio.setSelected(true);
        clearForm();
        selectedRate  = null;
        suggestedRate = null;
        // clearForm blanks periodField, so its placeholder text has to be set again after that
        // call.
        periodField.setText("primero disponible");
        origCurrencyField.setText("$");
        if(origCurrencyBox.isVisible())  origCurrencyBox.setSelected(false);
        document.branchId = facturacion.ent.DocumentTypes.currentBranch.id;
        branchField.setText(facturacion.ent.DocumentTypes.currentBranch.name);
        // The branch can be changed only with permission 3; the field always starts at the current
        // branch.
        branchButton.setEnabled(reutil.Permiso.ok(3));

        // Step 0 disables the type radios, so a reset enables them again, and clearing the group
        // forces the user to choose a type once more.
        invoiceRadio.setEnabled(true);
        exemptRadio.setEnabled(true);
        electronicRadio.setEnabled(true);
        exemptElectronicRadio.setEnabled(true);
        documentTypeGroup.clearSelection();
        setPaymentDays(companyInfo.days);
        emissionDateBox.setSelected(false);
        paymentCondBox.setSelected(false);
        document.setPaymentCondition(companyInfo, typeInfo);
        condPagoField.setText(companyInfo.text);
        // The motive confirmation is unticked only when the context asks for it; otherwise it
        // stays ticked as set in loadInitialData.
        if (options.confirmMotive == 1) {
            motiveBox.setSelected(false);
        }
        mode = 3;
        refreshButtons();
        // clearSupplier also calls refreshButtons and moves focus to the RUT field, so the form
        // ends ready for a new supplier.
        clearSupplier();
    }

    /**
     * Creates every control, wires each to this listener and places it with absolute coordinates.
     * Tabs are added in the order supplier, guides, invoice data, more data, stock, observations,
     * so a tab's index equals the step number used by refreshButtons and nextStep; reordering the
     * addTab calls would break that mapping. Nothing here touches document, which does not exist
     * yet.
     */
    private void buildComponents() {
        modeGroup = new javax.swing.ButtonGroup();
        measureGroup = new javax.swing.ButtonGroup();
        documentTypeGroup = new javax.swing.ButtonGroup();
        priceGroup = new javax.swing.ButtonGroup();
        purchaseMenu = new JPopupMenu();
        purchaseOrderItem = new JMenuItem();
        dispatchItem = new JMenuItem();
        invoiceSimilarItem = new JMenuItem();
        invoiceRedoItem = new JMenuItem();
        detailMenu = new JPopupMenu();
        surchargeItem = new JMenuItem();
        menuSeparator = new JPopupMenu.Separator();
        moveDownItem = new JMenuItem();
        moveUpItem = new JMenuItem();
        multiplyItem = new JMenuItem();
        currencyGroup = new javax.swing.ButtonGroup();
        contentPanel = new JPanel();
        tabs = new JTabbedPane();
        supplierPanel = new JPanel();
        searchButton = new JButton();
        newButton = new JButton();
        invoiceNumberField = new JTextField();
        supplierDataPanel = new JPanel();
        rutField = new JTextField();
        supplierNameField = new JTextField();
        rutLabel = new JLabel();
        nameLabel = new JLabel();
        observationLabel = new JLabel();
        shortNameLabel = new JLabel();
        shortNameField = new JTextField();
        viewDataButton = new JButton();
        supplierNoteScroll = new JScrollPane();
        supplierNoteArea = new JTextArea();
        step1Label = new JLabel();
        step2Label = new JLabel();
        step3Label = new JLabel();
        invoiceRadio = new JRadioButton();
        exemptRadio = new JRadioButton();
        electronicRadio = new JRadioButton();
        exemptElectronicRadio = new JRadioButton();
        useDocumentPanel = new JPanel();
        useDocumentLabel = new JLabel();
        useDocumentButton = new JButton();
        autoButton = new JButton();
        guidesPanel = new JPanel();
        addGuideNumbersBox = new JCheckBox();
        groupSameDescriptionBox = new JCheckBox();
        groupSamePriceBox = new JCheckBox();
        loadDetailsButton = new JButton();
        step1GuideLabel = new JLabel();
        step2GuideLabel = new JLabel();
        guidesScroll = new JScrollPane();
        guidesTable = new JTable();
        guideButtonsPanel = new JPanel();
        arrowLabel = new JLabel();
        addGuidesButton = new JButton();
        removeGuidesButton = new JButton();
        guidesCountLabel = new JLabel();
        documentPanel = new JPanel();
        datesPanel = new JPanel();
        issueDateLabel = new JLabel();
        dueDateLabel = new JLabel();
        emissionField = new JTextField();
        emissionDateButton = new JButton();
        dueField = new JTextField();
        dueDateButton = new JButton();
        condPagoField = new JTextField();
        condPagoLabel = new JLabel();
        condPagoButton = new JButton();
        emissionDateBox = new JCheckBox();
        paymentCondBox = new JCheckBox();
        totalsPanel = new JPanel();
        netLabel = new JLabel();
        ivaLabel = new JLabel();
        totalLabel = new JLabel();
        netField = new JTextField();
        ivaField = new JTextField();
        totalField = new JTextField();
        exemptLabel = new JLabel();
        exemptField = new JTextField();
        plusTaxLabel = new JLabel();
        surchargeField = new JTextField();
        globalDiscountLabel = new JLabel();
        globalDiscountField = new JTextField();
        globalSurchargeLabel = new JLabel();
        globalSurchargeField = new JTextField();
        riLabel = new JLabel();
        seeLink2 = new JLabel();
        seeLink = new JLabel();
        ivaNoRecLabel = new JLabel();
        ivaNoRecField = new JTextField();
        currencyPanel = new JPanel();
        origMoneyLabel = new JLabel();
        origCurrencyField = new JTextField();
        origCurrencyButton = new JButton();
        origCurrencyBox = new JCheckBox();
        exchangeButton = new JButton();
        tcField = new JTextField();
        tcLabel = new JLabel();
        seeInLabel = new JLabel();
        clpRadio = new JRadioButton();
        usdRadio = new JRadioButton();
        addPanel = new JPanel();
        addLabel = new JLabel();
        productButton = new JButton();
        serviceButton = new JButton();
        freeItemButton = new JButton();
        orderButton = new JButton();
        discountButton = new JButton();
        surchargeButton = new JButton();
        extraMenuButton = new JButton();
        detailsPanel = new JPanel();
        detailsScroll = new JScrollPane();
        detailsTable = new JTable();
        pricesIvaPanel = new JPanel();
        pricesWithIvaBox = new JCheckBox();
        freeDeliveryBox = new JCheckBox();
        commonIvaBox = new JCheckBox();
        extraScroll = new JScrollPane();
        extraHolderPanel = new JPanel();
        extraDataPanel = new JPanel();
        attentionPanel = new JPanel();
        attentionLabel = new JLabel();
        attentionField = new JTextField();
        costCenterPanel = new JPanel();
        costCenterLabel = new JLabel();
        costCenterField = new JTextField();
        costCenterButton = new JButton();
        costCenterNextButton = new JButton();
        conceptPanel = new JPanel();
        conceptLabel = new JLabel();
        conceptField = new JTextField();
        conceptButton = new JButton();
        accountPanel = new JPanel();
        accountLabel = new JLabel();
        accountField = new JTextField();
        accountButton = new JButton();
        commentPanel = new JPanel();
        commentLabel = new JLabel();
        commentField = new JTextField();
        quotePanel = new JPanel();
        quoteLabel = new JLabel();
        quoteField = new JTextField();
        descriptionPanel = new JPanel();
        descriptionLabel = new JLabel();
        descriptionField = new JTextField();
        guidesRefPanel = new JPanel();
        guidesLabel = new JLabel();
        guidesField = new JTextField();
        motivePanel = new JPanel();
        motiveLabel = new JLabel();
        motiveField = new JTextField();
        motiveButton = new JButton();
        motiveBox = new JCheckBox();
        motiveClearButton = new JButton();
        orderPanel = new JPanel();
        orderLabel = new JLabel();
        orderField = new JTextField();
        periodPanel = new JPanel();
        periodLabel = new JLabel();
        periodField = new JTextField();
        periodButton = new JButton();
        periodClearButton = new JButton();
        fundsPanel = new JPanel();
        fundsLabel = new JLabel();
        fundsField = new JTextField();
        branchPanel = new JPanel();
        branchLabel = new JLabel();
        branchField = new JTextField();
        branchButton = new JButton();
        stockPanel = new JPanel();
        stockScroll = new JScrollPane();
        stockTable = new JTable();
        warehouseButton = new JButton();
        stockNoteLabel = new JLabel();
        warehouseNoteLabel = new JLabel();
        stockButtonsPanel = new JPanel();
        addItemButton = new JButton();
        removeItemButton = new JButton();
        removeAllButton = new JButton();
        modifyQuantityButton = new JButton();
        stockHeaderLabel = new JLabel();
        finalPanel = new JPanel();
        observationsLabel = new JLabel();
        observationsScroll = new JScrollPane();
        observationsArea = new JTextArea();
        finalStepLabel = new JLabel();
        saveButton = new JButton();
        printQuestionLabel = new JLabel();
        printButton = new JButton();
        payQuestionLabel = new JLabel();
        payButton = new JButton();
        barcodeQuestionLabel = new JLabel();
        barcodeButton = new JButton();
        footerPanel = new JPanel();
        changeProductButton = new JButton();
        correctProductButton = new JButton();
        spacerLabel = new JLabel();
        readyButton = new JButton();
        backButton = new JButton();
        nextButton = new JButton();
        cancelButton = new JButton();
        // purchaseMenu holds the ways to start from another document and is shown from
        // useDocumentButton; detailMenu holds line tools and is shown from extraMenuButton. Their
        // items are routed in actionPerformed.
        purchaseOrderItem.setText("Orden de Compra...");
        purchaseOrderItem.addActionListener(this);
        purchaseMenu.add(purchaseOrderItem);
        dispatchItem.setText("Gu\u00eda de Despacho...");
        dispatchItem.addActionListener(this);
        purchaseMenu.add(dispatchItem);
        invoiceSimilarItem.setText("Factura (registrar otra SIMILAR)...");
        invoiceSimilarItem.addActionListener(this);
        purchaseMenu.add(invoiceSimilarItem);
        invoiceRedoItem.setText("Factura (volver a registrar)...");
        invoiceRedoItem.addActionListener(this);
        purchaseMenu.add(invoiceRedoItem);
        surchargeItem.setText("agregar recargos internos...");
        surchargeItem.addActionListener(this);
        detailMenu.add(surchargeItem);
        detailMenu.add(menuSeparator);
        moveDownItem.setText("-> mover detalle hacia abajo");
        moveDownItem.addActionListener(this);
        detailMenu.add(moveDownItem);
        moveUpItem.setText("<- mover detalle hacia arriba");
        moveUpItem.addActionListener(this);
        detailMenu.add(moveUpItem);
        multiplyItem.setText("multiplicar valores");
        multiplyItem.addActionListener(this);
        detailMenu.add(multiplyItem);
        // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window disposes the dialog.
        setDefaultCloseOperation(2);
        setTitle("Factura de Compra");
        getContentPane().setLayout(new AbsoluteLayout());
        contentPanel.setLayout(new AbsoluteLayout());
        supplierPanel.setLayout(new AbsoluteLayout());
        searchButton.setText("BUSCAR");
        searchButton.addActionListener(this);
        supplierPanel.add(searchButton, new AbsoluteConstraints(621, 117, -1, -1));
        newButton.setText("NUEVO");
        newButton.addActionListener(this);
        supplierPanel.add(newButton, new AbsoluteConstraints(522, 117, -1, -1));
        // 4 is SwingConstants.RIGHT, used for the numeric fields. Pressing Enter in this field
        // fires invoiceNumberEntered, which advances when Next is enabled.
        invoiceNumberField.setHorizontalAlignment(4);
        invoiceNumberField.addActionListener(this);
        supplierPanel.add(invoiceNumberField, new AbsoluteConstraints(558, 396, 72, -1));
        supplierDataPanel.setBorder(BorderFactory.createTitledBorder(null, "Proveedor Seleccionado", 0, 0, null, new Color(0, 0, 255)));
        supplierDataPanel.setLayout(new AbsoluteLayout());
        rutField.setEditable(false);
        supplierDataPanel.add(rutField, new AbsoluteConstraints(108, 36, 110, -1));
        supplierNameField.setEditable(false);
        supplierDataPanel.add(supplierNameField, new AbsoluteConstraints(108, 63, 290, -1));
        rutLabel.setText("RUT");
        supplierDataPanel.add(rutLabel, new AbsoluteConstraints(18, 36, -1, -1));
        nameLabel.setText("Nombre");
        supplierDataPanel.add(nameLabel, new AbsoluteConstraints(18, 63, -1, -1));
        observationLabel.setText("Observaciones");
        supplierDataPanel.add(observationLabel, new AbsoluteConstraints(18, 117, -1, -1));
        shortNameLabel.setText("Nombre corto");
        supplierDataPanel.add(shortNameLabel, new AbsoluteConstraints(18, 90, -1, -1));
        shortNameField.setEditable(false);
        supplierDataPanel.add(shortNameField, new AbsoluteConstraints(108, 90, 144, -1));
        viewDataButton.setText("ver datos");
        viewDataButton.addActionListener(this);
        supplierDataPanel.add(viewDataButton, new AbsoluteConstraints(320, 20, -1, -1));
        supplierNoteArea.setEditable(false);
        supplierNoteArea.setLineWrap(true);
        supplierNoteScroll.setViewportView(supplierNoteArea);
        supplierDataPanel.add(supplierNoteScroll, new AbsoluteConstraints(108, 117, 288, 70));
        supplierPanel.add(supplierDataPanel, new AbsoluteConstraints(20, 130, 420, 210));
        step1Label.setForeground(new Color(0, 0, 255));
        step1Label.setText("1.- SELECCIONE PROVEEDOR");
        supplierPanel.add(step1Label, new AbsoluteConstraints(459, 72, -1, -1));
        step2Label.setForeground(new Color(0, 0, 255));
        step2Label.setText("2.- INDIQUE EL TIPO DEL DOCUMENTO :");
        supplierPanel.add(step2Label, new AbsoluteConstraints(460, 180, -1, -1));
        step3Label.setForeground(new Color(0, 0, 255));
        step3Label.setText("3.- INGRESE SU N\u00daMERO :");
        supplierPanel.add(step3Label, new AbsoluteConstraints(460, 360, -1, -1));
        documentTypeGroup.add(invoiceRadio);
        invoiceRadio.setText("FACTURA");
        invoiceRadio.addItemListener(this);
        supplierPanel.add(invoiceRadio, new AbsoluteConstraints(495, 279, -1, -1));
        documentTypeGroup.add(exemptRadio);
        exemptRadio.setText("FACTURA EXENTA");
        exemptRadio.addItemListener(this);
        supplierPanel.add(exemptRadio, new AbsoluteConstraints(495, 306, -1, -1));
        documentTypeGroup.add(electronicRadio);
        electronicRadio.setText("FACTURA ELECTR\u00d3NICA");
        electronicRadio.addItemListener(this);
        supplierPanel.add(electronicRadio, new AbsoluteConstraints(495, 225, -1, -1));
        documentTypeGroup.add(exemptElectronicRadio);
        exemptElectronicRadio.setText("FACTURA EXENTA ELECTR\u00d3NICA");
        exemptElectronicRadio.addItemListener(this);
        supplierPanel.add(exemptElectronicRadio, new AbsoluteConstraints(495, 252, -1, -1));
        // FlowLayout(2, 5, 0) means right alignment, a 5 pixel horizontal gap and no vertical gap;
        // font style 3 on the label is bold italic.
        useDocumentPanel.setLayout(new FlowLayout(2, 5, 0));
        useDocumentLabel.setFont(new Font("Arial", 3, 12));
        useDocumentLabel.setText("Usar documento...");
        useDocumentPanel.add(useDocumentLabel);
        useDocumentButton.setText("...");
        // A mouse listener instead of an action listener, so mousePressed can open the popup at
        // the point where the button was pressed.
        useDocumentButton.addMouseListener(this);
        useDocumentPanel.add(useDocumentButton);
        supplierPanel.add(useDocumentPanel, new AbsoluteConstraints(450, 27, 252, 27));
        autoButton.setText("autom.");
        autoButton.addActionListener(this);
        supplierPanel.add(autoButton, new AbsoluteConstraints(630, 396, -1, -1));
        tabs.addTab("Datos Proveedor", supplierPanel);
        guidesPanel.setLayout(new AbsoluteLayout());
        addGuideNumbersBox.setSelected(true);
        addGuideNumbersBox.setText("Agregar n\u00fameros de gu\u00edas al final de descripciones de productos.");
        guidesPanel.add(addGuideNumbersBox, new AbsoluteConstraints(135, 315, -1, -1));
        groupSameDescriptionBox.setSelected(true);
        groupSameDescriptionBox.setText("Agrupar el mismo producto aunque tenga distintas descripciones en gu\u00edas.");
        guidesPanel.add(groupSameDescriptionBox, new AbsoluteConstraints(135, 342, -1, -1));
        groupSamePriceBox.setSelected(true);
        groupSamePriceBox.setText("Agrupar el mismo producto aunque tenga distintos precios en gu\u00edas");
        guidesPanel.add(groupSamePriceBox, new AbsoluteConstraints(135, 369, -1, -1));
        loadDetailsButton.setText("Cargar Detalles");
        loadDetailsButton.addActionListener(this);
        guidesPanel.add(loadDetailsButton, new AbsoluteConstraints(306, 414, -1, -1));
        step1GuideLabel.setForeground(new Color(0, 0, 255));
        step1GuideLabel.setText("Paso 1: AGREGUE GU\u00cdAS DE DESPACHO RELACIONADAS Y SI QUEDAN 100% FACTURADAS");
        guidesPanel.add(step1GuideLabel, new AbsoluteConstraints(36, 54, -1, -1));
        step2GuideLabel.setForeground(new Color(0, 0, 255));
        step2GuideLabel.setText("Paso 2: INDIQUE OPCIONES Y CARGUE DETALLES DE GU\u00cdAS A FACTURA (OPCIONAL)");
        guidesPanel.add(step2GuideLabel, new AbsoluteConstraints(36, 279, -1, -1));
        // This first model is replaced through UtilI.fillTable by refreshGuidesTable once a
        // supplier loads; step 1 then reads column 3 from whatever model that leaves.
        guidesTable.setModel(new DetailTableModel(this, new Object[0][], new String[]{"N\u00famero", "Observaci\u00f3n", "Queda facturada?"}));
        guidesTable.addMouseListener(this);
        guidesScroll.setViewportView(guidesTable);
        guidesPanel.add(guidesScroll, new AbsoluteConstraints(36, 81, 666, 135));
        guideButtonsPanel.setLayout(new FlowLayout(2));
        arrowLabel.setText("--->");
        guideButtonsPanel.add(arrowLabel);
        addGuidesButton.setText("Agregar Gu\u00edas");
        addGuidesButton.addActionListener(this);
        guideButtonsPanel.add(addGuidesButton);
        removeGuidesButton.setText("Quitar Gu\u00edas");
        removeGuidesButton.addActionListener(this);
        guideButtonsPanel.add(removeGuidesButton);
        guidesPanel.add(guideButtonsPanel, new AbsoluteConstraints(396, 216, 306, 36));
        guidesCountLabel.setText("EL PROVEEDOR TIENE X GU\u00cdAS POR FACTURAR");
        guidesPanel.add(guidesCountLabel, new AbsoluteConstraints(36, 18, -1, -1));
        tabs.addTab("Gu\u00edas Facturadas", guidesPanel);
        documentPanel.setLayout(new AbsoluteLayout());
        datesPanel.setBorder(BorderFactory.createTitledBorder(null, "Fechas", 0, 0, null, new Color(0, 0, 255)));
        datesPanel.setLayout(new AbsoluteLayout());
        issueDateLabel.setText("Emisi\u00f3n");
        datesPanel.add(issueDateLabel, new AbsoluteConstraints(18, 27, -1, -1));
        dueDateLabel.setText("Vencimiento");
        datesPanel.add(dueDateLabel, new AbsoluteConstraints(18, 81, -1, -1));
        emissionField.setEditable(false);
        datesPanel.add(emissionField, new AbsoluteConstraints(99, 27, 117, -1));
        emissionDateButton.setText("...");
        emissionDateButton.addActionListener(this);
        datesPanel.add(emissionDateButton, new AbsoluteConstraints(216, 27, -1, -1));
        dueField.setEditable(false);
        datesPanel.add(dueField, new AbsoluteConstraints(99, 81, 117, -1));
        dueDateButton.setText("...");
        dueDateButton.addActionListener(this);
        datesPanel.add(dueDateButton, new AbsoluteConstraints(216, 81, -1, -1));
        condPagoField.setEditable(false);
        condPagoField.setToolTipText("En d\u00edas. Cada vez que lo modifica, la condici\u00f3n de pago de la factura es modificada autom\u00e1ticamente.");
        datesPanel.add(condPagoField, new AbsoluteConstraints(99, 54, 117, -1));
        condPagoLabel.setText("Cond. Pago");
        datesPanel.add(condPagoLabel, new AbsoluteConstraints(18, 54, -1, -1));
        condPagoButton.setText("...");
        condPagoButton.addActionListener(this);
        datesPanel.add(condPagoButton, new AbsoluteConstraints(216, 54, -1, -1));
        datesPanel.add(emissionDateBox, new AbsoluteConstraints(270, 27, -1, -1));
        datesPanel.add(paymentCondBox, new AbsoluteConstraints(270, 54, -1, -1));
        documentPanel.add(datesPanel, new AbsoluteConstraints(18, 9, 297, 117));
        totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales", 0, 0, null, new Color(0, 0, 255)));
        totalsPanel.setLayout(new AbsoluteLayout());
        netLabel.setText("Neto");
        totalsPanel.add(netLabel, new AbsoluteConstraints(207, 50, -1, -1));
        ivaLabel.setText("IVA");
        totalsPanel.add(ivaLabel, new AbsoluteConstraints(207, 70, -1, -1));
        totalLabel.setText("Total");
        totalsPanel.add(totalLabel, new AbsoluteConstraints(207, 130, -1, -1));
        // Enter in the net, IVA, exempt and extra tax fields recomputes the total, and for net and
        // exempt also the IVA shown.
        netField.setHorizontalAlignment(4);
        netField.addActionListener(this);
        totalsPanel.add(netField, new AbsoluteConstraints(270, 50, 81, -1));
        ivaField.setHorizontalAlignment(4);
        ivaField.addActionListener(this);
        totalsPanel.add(ivaField, new AbsoluteConstraints(270, 70, 81, -1));
        totalField.setHorizontalAlignment(4);
        totalsPanel.add(totalField, new AbsoluteConstraints(270, 130, 81, -1));
        exemptLabel.setText("Exento");
        totalsPanel.add(exemptLabel, new AbsoluteConstraints(207, 30, -1, -1));
        exemptField.setHorizontalAlignment(4);
        exemptField.addActionListener(this);
        totalsPanel.add(exemptField, new AbsoluteConstraints(270, 30, 81, -1));
        plusTaxLabel.setText("+ IMP.");
        totalsPanel.add(plusTaxLabel, new AbsoluteConstraints(207, 110, -1, -1));
        // Built read-only, but refreshButtons makes it and the other totals editable whenever
        // pesos are shown and no foreign currency is set.
        surchargeField.setEditable(false);
        surchargeField.setHorizontalAlignment(4);
        surchargeField.addActionListener(this);
        totalsPanel.add(surchargeField, new AbsoluteConstraints(270, 110, 81, -1));
        globalDiscountLabel.setText("Dcto global");
        totalsPanel.add(globalDiscountLabel, new AbsoluteConstraints(27, 30, -1, -1));
        globalDiscountField.setEditable(false);
        globalDiscountField.setHorizontalAlignment(4);
        totalsPanel.add(globalDiscountField, new AbsoluteConstraints(90, 30, 80, -1));
        globalSurchargeLabel.setText("Rcgo global");
        totalsPanel.add(globalSurchargeLabel, new AbsoluteConstraints(27, 50, -1, -1));
        globalSurchargeField.setEditable(false);
        globalSurchargeField.setHorizontalAlignment(4);
        totalsPanel.add(globalSurchargeField, new AbsoluteConstraints(90, 50, 80, -1));
        riLabel.setFont(new Font("Tahoma", 1, 11));
        riLabel.setText("RI");
        totalsPanel.add(riLabel, new AbsoluteConstraints(360, 9, -1, -1));
        // seeLink2 sits beside the extra tax total and opens the additional tax detail; seeLink
        // sits beside the non-recoverable IVA total and opens its detail. Both require pesos view.
        seeLink2.setText("<html><b>-><u>ver</u></b></html>");
        seeLink2.addMouseListener(this);
        totalsPanel.add(seeLink2, new AbsoluteConstraints(351, 108, -1, -1));
        seeLink.setText("<html><b>-><u>ver</u></b></html>");
        seeLink.addMouseListener(this);
        totalsPanel.add(seeLink, new AbsoluteConstraints(351, 90, -1, -1));
        ivaNoRecLabel.setText("IVA no rec");
        totalsPanel.add(ivaNoRecLabel, new AbsoluteConstraints(207, 90, -1, -1));
        ivaNoRecField.setEditable(false);
        ivaNoRecField.setHorizontalAlignment(4);
        totalsPanel.add(ivaNoRecField, new AbsoluteConstraints(270, 90, 81, -1));
        currencyPanel.setLayout(new AbsoluteLayout());
        origMoneyLabel.setText("Mon.Orig.");
        currencyPanel.add(origMoneyLabel, new AbsoluteConstraints(0, 0, -1, -1));
        origCurrencyField.setEditable(false);
        currencyPanel.add(origCurrencyField, new AbsoluteConstraints(63, 0, 54, -1));
        origCurrencyButton.setText("...");
        origCurrencyButton.addActionListener(this);
        currencyPanel.add(origCurrencyButton, new AbsoluteConstraints(117, 0, -1, -1));
        origCurrencyBox.addItemListener(this);
        currencyPanel.add(origCurrencyBox, new AbsoluteConstraints(162, 0, -1, -1));
        exchangeButton.setText("...");
        exchangeButton.addActionListener(this);
        currencyPanel.add(exchangeButton, new AbsoluteConstraints(135, 27, -1, -1));
        tcField.setEditable(false);
        currencyPanel.add(tcField, new AbsoluteConstraints(63, 27, 72, -1));
        tcLabel.setText("=>TC");
        currencyPanel.add(tcLabel, new AbsoluteConstraints(9, 27, -1, -1));
        seeInLabel.setText("ver en:");
        currencyPanel.add(seeInLabel, new AbsoluteConstraints(9, 63, -1, -1));
        // clpRadio and usdRadio choose the currency the totals are shown in; once a foreign
        // currency is chosen, usdRadio's text becomes that currency's symbol.
        currencyGroup.add(clpRadio);
        clpRadio.setSelected(true);
        clpRadio.setText("$");
        clpRadio.addItemListener(this);
        currencyPanel.add(clpRadio, new AbsoluteConstraints(63, 54, -1, -1));
        currencyGroup.add(usdRadio);
        usdRadio.setText("US$");
        usdRadio.addItemListener(this);
        currencyPanel.add(usdRadio, new AbsoluteConstraints(108, 54, -1, -1));
        totalsPanel.add(currencyPanel, new AbsoluteConstraints(9, 90, 189, 81));
        documentPanel.add(totalsPanel, new AbsoluteConstraints(324, 9, 390, 180));
        addPanel.setLayout(new FlowLayout(2));
        addLabel.setText("AGREGAR :  ");
        addPanel.add(addLabel);
        productButton.setText("Producto");
        productButton.addActionListener(this);
        addPanel.add(productButton);
        serviceButton.setText("Servicio");
        serviceButton.addActionListener(this);
        addPanel.add(serviceButton);
        freeItemButton.setText("\u00cdtem Libre");
        freeItemButton.addActionListener(this);
        addPanel.add(freeItemButton);
        orderButton.setText("OC");
        orderButton.addActionListener(this);
        addPanel.add(orderButton);
        discountButton.setText("Descuento");
        discountButton.addActionListener(this);
        addPanel.add(discountButton);
        surchargeButton.setText("Recargo");
        surchargeButton.addActionListener(this);
        addPanel.add(surchargeButton);
        extraMenuButton.setText("...");
        extraMenuButton.addMouseListener(this);
        addPanel.add(extraMenuButton);
        documentPanel.add(addPanel, new AbsoluteConstraints(0, 405, 735, 36));
        detailsPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles", 0, 0, null, new Color(0, 0, 255)));
        detailsPanel.setLayout(new BorderLayout());
        // Starts with an empty model; refreshDetailsTable fills it from document. The key listener
        // supports deleting the selected line with the Delete key.
        detailsTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        detailsTable.addMouseListener(this);
        detailsTable.addKeyListener(this);
        detailsScroll.setViewportView(detailsTable);
        detailsPanel.add(detailsScroll, "Center");
        documentPanel.add(detailsPanel, new AbsoluteConstraints(18, 189, 693, 216));
        pricesIvaPanel.setBorder(BorderFactory.createTitledBorder("\u00bfPrecios con IVA?"));
        pricesIvaPanel.setLayout(new AbsoluteLayout());
        pricesWithIvaBox.setText("Precios c/IVA");
        pricesWithIvaBox.addItemListener(this);
        pricesIvaPanel.add(pricesWithIvaBox, new AbsoluteConstraints(99, 18, -1, -1));
        documentPanel.add(pricesIvaPanel, new AbsoluteConstraints(18, 144, 297, 45));
        freeDeliveryBox.setText("entrega gratuita");
        documentPanel.add(freeDeliveryBox, new AbsoluteConstraints(90, 126, -1, -1));
        commonIvaBox.setText("iva uso com\u00fan");
        documentPanel.add(commonIvaBox, new AbsoluteConstraints(225, 126, -1, -1));
        tabs.addTab("Datos Factura", documentPanel);
        // A null layout on the holder lets extraDataPanel keep the bounds set below inside the
        // scroll pane; BoxLayout axis 1 is Y_AXIS, so the rows stack vertically.
        extraHolderPanel.setLayout(null);
        extraDataPanel.setBorder(BorderFactory.createTitledBorder(null, "M\u00e1s Datos", 0, 0, null, new Color(0, 0, 255)));
        extraDataPanel.setLayout(new BoxLayout(extraDataPanel, 1));
        attentionPanel.setLayout(new AbsoluteLayout());
        attentionLabel.setText("Atenci\u00f3n");
        attentionPanel.add(attentionLabel, new AbsoluteConstraints(18, 9, -1, -1));
        attentionPanel.add(attentionField, new AbsoluteConstraints(153, 9, 315, -1));
        extraDataPanel.add(attentionPanel);
        costCenterPanel.setLayout(new AbsoluteLayout());
        costCenterLabel.setText("Centro de Costo");
        costCenterPanel.add(costCenterLabel, new AbsoluteConstraints(18, 9, -1, -1));
        costCenterField.setEditable(false);
        costCenterPanel.add(costCenterField, new AbsoluteConstraints(153, 9, 315, -1));
        costCenterButton.setText("...");
        costCenterButton.addActionListener(this);
        costCenterPanel.add(costCenterButton, new AbsoluteConstraints(468, 9, -1, -1));
        costCenterNextButton.setText(">1");
        costCenterNextButton.addActionListener(this);
        costCenterPanel.add(costCenterNextButton, new AbsoluteConstraints(522, 9, -1, -1));
        extraDataPanel.add(costCenterPanel);
        conceptPanel.setLayout(new AbsoluteLayout());
        conceptLabel.setText("Concepto Contable");
        conceptPanel.add(conceptLabel, new AbsoluteConstraints(18, 4, -1, -1));
        conceptField.setEditable(false);
        conceptPanel.add(conceptField, new AbsoluteConstraints(153, 5, 315, -1));
        conceptButton.setText("...");
        conceptButton.addActionListener(this);
        conceptPanel.add(conceptButton, new AbsoluteConstraints(468, 5, -1, -1));
        extraDataPanel.add(conceptPanel);
        accountPanel.setLayout(new AbsoluteLayout());
        accountLabel.setText("Cuenta Contable");
        accountPanel.add(accountLabel, new AbsoluteConstraints(18, 9, -1, -1));
        accountField.setEditable(false);
        accountPanel.add(accountField, new AbsoluteConstraints(153, 9, 315, -1));
        accountButton.setText("...");
        accountButton.addActionListener(this);
        accountPanel.add(accountButton, new AbsoluteConstraints(468, 9, -1, -1));
        extraDataPanel.add(accountPanel);
        commentPanel.setLayout(new AbsoluteLayout());
        commentLabel.setText("Comentario");
        commentPanel.add(commentLabel, new AbsoluteConstraints(18, 9, -1, -1));
        commentPanel.add(commentField, new AbsoluteConstraints(153, 9, 315, -1));
        extraDataPanel.add(commentPanel);
        quotePanel.setLayout(new AbsoluteLayout());
        quoteLabel.setText("Cotizaci\u00f3n");
        quotePanel.add(quoteLabel, new AbsoluteConstraints(18, 9, -1, -1));
        quotePanel.add(quoteField, new AbsoluteConstraints(153, 9, 110, -1));
        extraDataPanel.add(quotePanel);
        descriptionPanel.setLayout(new AbsoluteLayout());
        descriptionLabel.setText("Descripci\u00f3n");
        descriptionPanel.add(descriptionLabel, new AbsoluteConstraints(18, 9, -1, -1));
        descriptionPanel.add(descriptionField, new AbsoluteConstraints(153, 9, 315, -1));
        extraDataPanel.add(descriptionPanel);
        guidesRefPanel.setLayout(new AbsoluteLayout());
        guidesLabel.setText("Gu\u00edas");
        guidesRefPanel.add(guidesLabel, new AbsoluteConstraints(18, 9, -1, -1));
        guidesRefPanel.add(guidesField, new AbsoluteConstraints(153, 9, 315, -1));
        extraDataPanel.add(guidesRefPanel);
        motivePanel.setLayout(new AbsoluteLayout());
        motiveLabel.setText("Motivo de Compra");
        motivePanel.add(motiveLabel, new AbsoluteConstraints(18, 9, -1, -1));
        motiveField.setEditable(false);
        motivePanel.add(motiveField, new AbsoluteConstraints(153, 9, 315, -1));
        motiveButton.setText("...");
        motiveButton.addActionListener(this);
        motivePanel.add(motiveButton, new AbsoluteConstraints(468, 9, 45, -1));
        motivePanel.add(motiveBox, new AbsoluteConstraints(567, 9, -1, -1));
        motiveClearButton.setText("x");
        motiveClearButton.addActionListener(this);
        motivePanel.add(motiveClearButton, new AbsoluteConstraints(522, 9, -1, -1));
        extraDataPanel.add(motivePanel);
        orderPanel.setLayout(new AbsoluteLayout());
        orderLabel.setText("Orden de Compra");
        orderPanel.add(orderLabel, new AbsoluteConstraints(18, 9, -1, -1));
        orderPanel.add(orderField, new AbsoluteConstraints(153, 9, 110, -1));
        extraDataPanel.add(orderPanel);
        periodPanel.setLayout(new AbsoluteLayout());
        periodLabel.setText("Per\u00edodo Contable");
        periodPanel.add(periodLabel, new AbsoluteConstraints(18, 9, -1, -1));
        periodField.setEditable(false);
        periodField.setText("primero disponible");
        periodPanel.add(periodField, new AbsoluteConstraints(153, 9, 144, -1));
        periodButton.setText("...");
        periodButton.addActionListener(this);
        periodPanel.add(periodButton, new AbsoluteConstraints(297, 9, 45, -1));
        periodClearButton.setText("x");
        periodClearButton.addActionListener(this);
        periodPanel.add(periodClearButton, new AbsoluteConstraints(351, 9, -1, -1));
        extraDataPanel.add(periodPanel);
        fundsPanel.setLayout(new AbsoluteLayout());
        fundsLabel.setText("Rendici\u00f3n de Fondos");
        fundsPanel.add(fundsLabel, new AbsoluteConstraints(18, 9, -1, -1));
        fundsField.setEditable(false);
        fundsPanel.add(fundsField, new AbsoluteConstraints(153, 9, 110, -1));
        extraDataPanel.add(fundsPanel);
        branchPanel.setLayout(new AbsoluteLayout());
        branchLabel.setText("Sucursal");
        branchPanel.add(branchLabel, new AbsoluteConstraints(18, 9, -1, -1));
        branchField.setEditable(false);
        branchPanel.add(branchField, new AbsoluteConstraints(153, 9, 144, -1));
        branchButton.setText("...");
        branchButton.addActionListener(this);
        branchPanel.add(branchButton, new AbsoluteConstraints(297, 9, 45, -1));
        extraDataPanel.add(branchPanel);
        extraHolderPanel.add(extraDataPanel);
        extraDataPanel.setBounds(81, 18, 603, 423);
        extraScroll.setViewportView(extraHolderPanel);
        tabs.addTab("M\u00e1s Datos", extraScroll);
        stockPanel.setLayout(new AbsoluteLayout());
        // A model with four empty rows and no columns to start with; refreshStockTable replaces it
        // once an allocation exists.
        stockTable.setModel(new DefaultTableModel(new Object[][]{new Object[0], new Object[0], new Object[0], new Object[0]},
                new String[0]));
        stockTable.addMouseListener(this);
        stockScroll.setViewportView(stockTable);
        stockPanel.add(stockScroll, new AbsoluteConstraints(18, 36, 693, 288));
        warehouseButton.setText("...");
        warehouseButton.addActionListener(this);
        stockPanel.add(warehouseButton, new AbsoluteConstraints(20, 420, -1, -1));
        stockNoteLabel.setText("-> Para redistribuir la cantidad entrante de un \u00edtem a bodegas, haga doble click sobre \u00e9l.");
        stockPanel.add(stockNoteLabel, new AbsoluteConstraints(18, 333, -1, -1));
        warehouseNoteLabel.setText("Usar otra bodega en primera instancia");
        stockPanel.add(warehouseNoteLabel, new AbsoluteConstraints(70, 420, -1, -1));
        stockButtonsPanel.setLayout(new FlowLayout(2));
        addItemButton.setText("Agregar \u00cdtem");
        addItemButton.addActionListener(this);
        stockButtonsPanel.add(addItemButton);
        removeItemButton.setText("Quitar \u00cdtem");
        removeItemButton.addActionListener(this);
        stockButtonsPanel.add(removeItemButton);
        removeAllButton.setText("Quitar Todos");
        removeAllButton.addActionListener(this);
        stockButtonsPanel.add(removeAllButton);
        modifyQuantityButton.setText("Modificar Cantidad");
        modifyQuantityButton.addActionListener(this);
        stockButtonsPanel.add(modifyQuantityButton);
        stockPanel.add(stockButtonsPanel, new AbsoluteConstraints(180, 351, 531, 36));
        stockHeaderLabel.setText("ENTRADAS de \u00cdtems a BODEGA :");
        stockPanel.add(stockHeaderLabel, new AbsoluteConstraints(18, 18, -1, -1));
        tabs.addTab("Actualizaci\u00f3n Stock", stockPanel);
        finalPanel.setLayout(new AbsoluteLayout());
        observationsLabel.setText("Observaciones :");
        finalPanel.add(observationsLabel, new AbsoluteConstraints(18, 54, -1, -1));
        observationsArea.setColumns(20);
        observationsArea.setRows(5);
        observationsScroll.setViewportView(observationsArea);
        finalPanel.add(observationsScroll, new AbsoluteConstraints(18, 72, 576, 162));
        finalStepLabel.setFont(new Font("Tahoma", 1, 11));
        finalStepLabel.setForeground(new Color(0, 0, 255));
        finalStepLabel.setText("PASO FINAL 1: Guardar");
        finalPanel.add(finalStepLabel, new AbsoluteConstraints(468, 261, -1, -1));
        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        finalPanel.add(saveButton, new AbsoluteConstraints(522, 288, -1, -1));
        printQuestionLabel.setForeground(new Color(0, 0, 255));
        printQuestionLabel.setText("Imprimir?");
        finalPanel.add(printQuestionLabel, new AbsoluteConstraints(468, 324, -1, -1));
        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        finalPanel.add(printButton, new AbsoluteConstraints(522, 351, -1, -1));
        payQuestionLabel.setForeground(new Color(0, 0, 255));
        payQuestionLabel.setText("Registrar Pago si hay?");
        finalPanel.add(payQuestionLabel, new AbsoluteConstraints(468, 387, -1, -1));
        payButton.setText("Registrar Pago");
        payButton.addActionListener(this);
        finalPanel.add(payButton, new AbsoluteConstraints(522, 414, -1, -1));
        barcodeQuestionLabel.setForeground(new Color(0, 0, 255));
        barcodeQuestionLabel.setText("Imprimir C\u00f3digos de Barra?");
        finalPanel.add(barcodeQuestionLabel, new AbsoluteConstraints(243, 387, -1, -1));
        barcodeButton.setText("Imprimir C\u00f3digos Barra");
        barcodeButton.addActionListener(this);
        finalPanel.add(barcodeButton, new AbsoluteConstraints(270, 414, -1, -1));
        tabs.addTab("Observaciones", finalPanel);
        contentPanel.add(tabs, new AbsoluteConstraints(5, -1, 740, 480));
        footerPanel.setLayout(new FlowLayout(2));
        changeProductButton.setText("cp");
        changeProductButton.setToolTipText("CAMBIAR PRODUCTO INDICADO");
        changeProductButton.addActionListener(this);
        footerPanel.add(changeProductButton);
        correctProductButton.setFont(new Font("Tahoma", 1, 11));
        correctProductButton.setText("Corr.Prod.");
        correctProductButton.addActionListener(this);
        footerPanel.add(correctProductButton);
        spacerLabel.setText("              ");
        footerPanel.add(spacerLabel);
        readyButton.setText("Listo");
        readyButton.addActionListener(this);
        footerPanel.add(readyButton);
        backButton.setText("< Atr\u00e1s");
        backButton.addActionListener(this);
        footerPanel.add(backButton);
        nextButton.setText("Siguiente >");
        nextButton.addActionListener(this);
        footerPanel.add(nextButton);
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        footerPanel.add(cancelButton);
        contentPanel.add(footerPanel, new AbsoluteConstraints(165, 477, 567, 30));
        getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 750, 520));
        // pack sizes the dialog from the absolute layout of the content panel, which is 750 by
        // 520.
        pack();
    }

    /**
     * Routes each action by comparing the event source with each component; each source is a
     * distinct object, so the order of the branches does not matter. Sources not listed are
     * ignored.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == searchButton) {
            searchSupplier(event);
        } else if (event.getSource() == newButton) {
            newSupplier(event);
        } else if (event.getSource() == invoiceNumberField) {
            invoiceNumberEntered(event);
        } else if (event.getSource() == viewDataButton) {
            viewSupplierData(event);
        } else if (event.getSource() == autoButton) {
            autoNumber(event);
        } else if (event.getSource() == loadDetailsButton) {
            loadGuideDetails(event);
        } else if (event.getSource() == addGuidesButton) {
            addGuides(event);
        } else if (event.getSource() == removeGuidesButton) {
            removeGuides(event);
        } else if (event.getSource() == emissionDateButton) {
            selectEmissionDate(event);
        } else if (event.getSource() == dueDateButton) {
            selectDueDate(event);
        } else if (event.getSource() == condPagoButton) {
            selectPaymentCondition(event);
        } else if (event.getSource() == netField) {
            netEntered(event);
        } else if (event.getSource() == ivaField) {
            ivaEntered(event);
        } else if (event.getSource() == exemptField) {
            exemptEntered(event);
        } else if (event.getSource() == surchargeField) {
            extraTaxEntered(event);
        } else if (event.getSource() == origCurrencyButton) {
            selectOrigCurrency(event);
        } else if (event.getSource() == exchangeButton) {
            changeExchangeRate(event);
        } else if (event.getSource() == productButton) {
            addProduct(event);
        } else if (event.getSource() == serviceButton) {
            addService(event);
        } else if (event.getSource() == freeItemButton) {
            addFreeItem(event);
        } else if (event.getSource() == orderButton) {
            addPurchaseOrder(event);
        } else if (event.getSource() == discountButton) {
            addDiscount(event);
        } else if (event.getSource() == surchargeButton) {
            addSurcharge(event);
        } else if (event.getSource() == costCenterButton) {
            selectCostCenter(event);
        } else if (event.getSource() == costCenterNextButton) {
            editCostCenters(event);
        } else if (event.getSource() == conceptButton) {
            selectConcept(event);
        } else if (event.getSource() == accountButton) {
            selectAccount(event);
        } else if (event.getSource() == motiveButton) {
            selectMotive(event);
        } else if (event.getSource() == motiveClearButton) {
            clearMotive(event);
        } else if (event.getSource() == periodButton) {
            selectPeriod(event);
        } else if (event.getSource() == periodClearButton) {
            clearPeriod(event);
        } else if (event.getSource() == branchButton) {
            selectBranch(event);
        } else if (event.getSource() == warehouseButton) {
            selectWarehouse(event);
        } else if (event.getSource() == addItemButton) {
            addStockItem(event);
        } else if (event.getSource() == removeItemButton) {
            removeStockItem(event);
        } else if (event.getSource() == removeAllButton) {
            removeAllStockItems(event);
        } else if (event.getSource() == modifyQuantityButton) {
            modifyStockQuantity(event);
        } else if (event.getSource() == saveButton) {
            save(event);
        } else if (event.getSource() == printButton) {
            printInvoice(event);
        } else if (event.getSource() == payButton) {
            registerPayment(event);
        } else if (event.getSource() == barcodeButton) {
            printBarcodes(event);
        } else if (event.getSource() == changeProductButton) {
            changeProduct(event);
        } else if (event.getSource() == correctProductButton) {
            correctProduct(event);
        } else if (event.getSource() == readyButton) {
            ready(event);
        } else if (event.getSource() == backButton) {
            back(event);
        } else if (event.getSource() == nextButton) {
            next(event);
        } else if (event.getSource() == cancelButton) {
            cancel(event);
        } else if (event.getSource() == purchaseOrderItem) {
            usePurchaseOrder(event);
        } else if (event.getSource() == dispatchItem) {
            useDispatchGuide(event);
        } else if (event.getSource() == invoiceSimilarItem) {
            useSimilarInvoice(event);
        } else if (event.getSource() == invoiceRedoItem) {
            redoInvoice(event);
        } else if (event.getSource() == surchargeItem) {
            addInternalSurcharges(event);
        } else if (event.getSource() == moveDownItem) {
            moveDetailDown(event);
        } else if (event.getSource() == moveUpItem) {
            moveDetailUp(event);
        } else if (event.getSource() == multiplyItem) {
            multiplyValues(event);
        }
    }

    /**
     * Item events fire on both selection and deselection. Most handlers check isSelected and act
     * only on selection, while origCurrencyChanged refreshes the buttons in both cases.
     */
    @Override
    public void itemStateChanged(ItemEvent event) {
        if (event.getSource() == invoiceRadio) {
            invoiceChanged(event);
        } else if (event.getSource() == exemptRadio) {
            exemptChanged(event);
        } else if (event.getSource() == electronicRadio) {
            electronicChanged(event);
        } else if (event.getSource() == exemptElectronicRadio) {
            exemptElectronicChanged(event);
        } else if (event.getSource() == origCurrencyBox) {
            origCurrencyChanged(event);
        } else if (event.getSource() == clpRadio) {
            clpChanged(event);
        } else if (event.getSource() == usdRadio) {
            usdChanged(event);
        } else if (event.getSource() == pricesWithIvaBox) {
            pricesWithIvaChanged(event);
        }
    }

    @Override
    public void keyPressed(KeyEvent event) {
        if (event.getSource() == detailsTable) {
            detailsKeyPressed(event);
        }
    }

    @Override
    public void keyReleased(KeyEvent event) {}

    @Override
    public void keyTyped(KeyEvent event) {}

    /**
     * Click routing only; the table handlers filter for double clicks themselves.
     */
    @Override
    public void mouseClicked(MouseEvent event) {
        if (event.getSource() == guidesTable) {
            guidesTableClicked(event);
        } else if (event.getSource() == seeLink2) {
            extraTaxLinkClicked(event);
        } else if (event.getSource() == seeLink) {
            ivaNoRecLinkClicked(event);
        } else if (event.getSource() == detailsTable) {
            detailsTableClicked(event);
        } else if (event.getSource() == stockTable) {
            stockTableClicked(event);
        }
    }

    @Override
    public void mouseEntered(MouseEvent event) {}

    @Override
    public void mouseExited(MouseEvent event) {}

    /**
     * Popups open on mouse press, at the press point relative to the pressed button.
     */
    @Override
    public void mousePressed(MouseEvent event) {
        if (event.getSource() == useDocumentButton) {
            useDocumentPressed(event);
        } else if (event.getSource() == extraMenuButton) {
            extraMenuPressed(event);
        }
    }

    @Override
    public void mouseReleased(MouseEvent event) {}

    /**
     * The dialog's answer is read right after it is constructed, and null means nothing was
     * chosen. Branch detail for the condition is fetched before the document changes, so a failed
     * lookup leaves the old condition in place. The due date moves through setPaymentDays, and the
     * confirmation box is ticked because the user chose the condition explicitly.
     */
    private void selectPaymentCondition(ActionEvent event) {
        PaymentTermSearchDialog dialog = new PaymentTermSearchDialog(this, true);
        if (dialog.getResult() == null) {
            return;
        }
        facturacion.ent.PaymentCondition condition = (facturacion.ent.PaymentCondition) dialog.getResult();
        facturacion.ent.Branch branch;
        try {
            branch = AppContext.CatalogService.findPaymentDetail(AppContext.Session, condition.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        document.setPaymentCondition(condition, branch);
        condPagoField.setText(condition.text);
        setPaymentDays(condition.days);
        paymentCondBox.setSelected(true);
    }

    /**
     * A double click on a guide row opens that guide non-modally. Row i is read from
     * selectedGuides at the same index, which relies on the table being built from that list.
     */
    private void guidesTableClicked(MouseEvent event) {
        if (event.getClickCount() == 2 && guidesTable.getSelectedRow() != -1) {
            int selectedRow = guidesTable.getSelectedRow();
            new ConsultaGuiaDespacho(this, false, ((facturacion.ent.DispatchGuide) selectedGuides.get(selectedRow)).number,
                    ((facturacion.ent.DispatchGuide) selectedGuides.get(selectedRow)).documentType,
                    ((facturacion.ent.DispatchGuide) selectedGuides.get(selectedRow)).supplierId);
            return;
        }
    }

    /**
     * Starts from one line with quantity 1 built from the chosen surcharge product, then lets
     * document.buildLines expand it; each returned line is appended. When exactly one line comes
     * back with value zero and total at most 1, that last row is selected and opened in its editor
     * so the user can type the amount. Example: a product with value 0 gives one line with total
     * 0, so the editor opens at once. If building fails, nothing is added.
     */
    private void addSurcharge(ActionEvent event) {
        SurchargeDialog dialog = new SurchargeDialog(this, true);
        if (dialog.getResult() == null) {
            return;
        }
        facturacion.ent.Product2 product = (facturacion.ent.Product2) dialog.getResult();
        facturacion.ent.DocumentLine line = new facturacion.ent.DocumentLine();
        line.quantity = new BigDecimal("1");
        // The new line number is the next position, so with three lines present it becomes 4.
        line.lineNumber = document.getDetails().size() + 1;
        line.description = product.name;
        line.productId = product.id;
        line.lineType = product.kind;
        line.value = product.value;
        line.taxInfo = new facturacion.ent.TaxInfo(product.taxData);
        Vector lines;
        try {
            lines = document.buildLines(line, product);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        for (facturacion.ent.DocumentLine adjustment : (Vector<facturacion.ent.DocumentLine>) lines) {
            document.addDetail(adjustment);
        }
        refreshTotals();
        UtilI.scrollToEnd(detailsScroll);
        refreshButtons();
        if (lines.size() == 1 && ((facturacion.ent.DocumentLine) lines.get(0)).value.compareTo(BigDecimal.ZERO) == 0
                && ((facturacion.ent.DocumentLine) lines.get(0)).total.compareTo(BigDecimal.ONE) <= 0) {
            detailsTable.setRowSelectionInterval(detailsTable.getModel().getRowCount() - 1, detailsTable.getModel().getRowCount() - 1);
            editSelectedDetail();
        }
    }

    /**
     * Same flow as addSurcharge but with the discount picker: one line of quantity 1 is expanded
     * by buildLines and all results are appended, and a single zero-value result is opened for
     * editing right away.
     */
    private void addDiscount(ActionEvent event) {
        SelectDiscountDialog dialog = new SelectDiscountDialog(this, true);
        if (dialog.getSelection() == null) {
            return;
        }
        facturacion.ent.Product2 product = (facturacion.ent.Product2) dialog.getSelection();
        facturacion.ent.DocumentLine line = new facturacion.ent.DocumentLine();
        line.quantity = new BigDecimal("1");
        line.lineNumber = document.getDetails().size() + 1;
        line.description = product.name;
        line.productId = product.id;
        line.lineType = product.kind;
        line.value = product.value;
        line.taxInfo = new facturacion.ent.TaxInfo(product.taxData);
        Vector lines;
        try {
            lines = document.buildLines(line, product);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        for (facturacion.ent.DocumentLine adjustment : (Vector<facturacion.ent.DocumentLine>) lines) {
            document.addDetail(adjustment);
        }
        refreshTotals();
        UtilI.scrollToEnd(detailsScroll);
        refreshButtons();
        if (lines.size() == 1 && ((facturacion.ent.DocumentLine) lines.get(0)).value.compareTo(BigDecimal.ZERO) == 0
                && ((facturacion.ent.DocumentLine) lines.get(0)).total.compareTo(BigDecimal.ONE) <= 0) {
            detailsTable.setRowSelectionInterval(detailsTable.getModel().getRowCount() - 1, detailsTable.getModel().getRowCount() - 1);
            editSelectedDetail();
        }
    }

    /**
     * Asks for the quantity first, then the service, then opens the line editor; cancelling any of
     * the three returns before the document is touched. Tax info is built with the document type,
     * while the product path clears taxes itself for exempt types.
     */
    private void addService(ActionEvent event) {
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, facturacion.ent.DocumentTypes.QUANTITY_DECIMALS);
        if (quantity == null) {
            return;
        }
        facturacion.ent.DocumentLine line = new facturacion.ent.DocumentLine();
        line.lineNumber = document.lines.size() + 1;
        line.quantity = quantity;
        ServiceSearchDialog search = new ServiceSearchDialog(this, true);
        if (search.getResult() == null) {
            return;
        }
        facturacion.ent.Product2 product = search.getResult();
        line.description = product.name;
        line.productId = product.id;
        line.lineType = product.kind;
        line.code = product.code;
        line.taxInfo = new facturacion.ent.TaxInfo(product.taxData, document.documentType);
        DocumentLineDialog lineDialog = new DocumentLineDialog(this, true, line, document, mode);
        if (lineDialog.getResult() == null) {
            return;
        }
        facturacion.ent.DocumentLine edited = (facturacion.ent.DocumentLine) lineDialog.getResult();
        document.addDetail(edited);
        refreshTotals();
        UtilI.scrollToEnd(detailsScroll);
        refreshButtons();
    }

    /**
     * Rows are removed from the highest index down so earlier indices stay valid. Example: with
     * rows 1 and 3 selected, 3 goes first; removing 1 first would shift old row 3 to 2. Each guide
     * and its reference are removed at the same index to keep the two lists aligned.
     */
    private void removeGuides(ActionEvent event) {
        int[] selectedRows = guidesTable.getSelectedRows();
        Arrays.sort(selectedRows);
        new Vector<>();
        for (int i = selectedRows.length - 1; i >= 0; i--) {
            selectedGuides.remove(selectedRows[i]);
            document.removeGuideRef(selectedRows[i]);
        }
        updateGuideNumbers();
        refreshGuidesTable();
        refreshButtons();
    }

    /**
     * The references already on the document go to the picker so it can tell which guides are
     * chosen. Each picked guide is appended together with its reference, which keeps
     * selectedGuides and document.guideRefs aligned.
     */
    private void addGuides(ActionEvent event) {
        Vector refs = facturacion.ent.GuideRef.toDocRefs(document.guideRefs);
        GuidePickerDialog dialog = new GuidePickerDialog(this, true, supplier.id, refs);
        if (dialog.getResult().size() == 0) {
            return;
        }
        for (facturacion.ent.DispatchGuide guide : (Vector<facturacion.ent.DispatchGuide>) dialog.getResult()) {
            selectedGuides.add(guide);
            document.addGuideRef(guide.toReference());
        }
        updateGuideNumbers();
        refreshGuidesTable();
        refreshButtons();
    }

    /**
     * Joins the guide numbers with commas and no spaces, for example 101 and 105 give "101,105",
     * and writes the result both to the document and to the guides field in the extra data tab.
     */
    private void updateGuideNumbers() {
        String numbers = "";
        for (int i = 0; i < selectedGuides.size(); i++) {
            if (i != 0) {
                numbers = numbers + ",";
            }
            numbers = numbers + ((facturacion.ent.DispatchGuide) selectedGuides.get(i)).number;
        }
        document.guideNumbers = numbers;
        guidesField.setText(numbers);
    }

    // Average price of the grouped guide lines, using the fewest decimals that keep the same line total.
    private BigDecimal averageGroupedPrice(facturacion.ent.DocumentLine line, String description) {
        BigDecimal quantity = BigDecimal.ZERO;
        BigDecimal amount = BigDecimal.ZERO;
        Vector lines = new Vector<>();
        // Sums quantity and computed total over every line, in every selected guide, that has the
        // same product id; descriptions must also match ignoring case unless description grouping
        // is on. Each copy is priced net or gross to match the document before calculate, so the
        // sums are in the document's price basis.
        for (int i = 0; i < selectedGuides.size(); i++) {
            facturacion.ent.DispatchGuide guide = (facturacion.ent.DispatchGuide) selectedGuides.get(i);
            for (int j = 0; j < guide.getDetails().size(); j++) {
                facturacion.ent.DocumentLine guideLine = ((facturacion.ent.DocumentLine) guide.getDetails().get(j)).copy();
                if (guideLine.productId == line.productId && (groupSameDescriptionBox.isSelected() || guideLine.description.equalsIgnoreCase(description))) {
                    if (document.pricesWithIva == 0) {
                        guideLine.unitPrice = guideLine.netPrice;
                    } else {
                        guideLine.unitPrice = guideLine.grossPrice;
                    }
                    guideLine.calculate(document.priceCurrency, document.pricesWithIva, document.totals.taxRate);
                    quantity = quantity.add(guideLine.quantity);
                    amount = amount.add(guideLine.total);
                    lines.add(guideLine);
                }
            }
        }
        facturacion.ent.DocumentLine average = new facturacion.ent.DocumentLine();
        average.quantity = quantity;
        // Reference price at 6 decimals with rounding mode 4, which is BigDecimal.ROUND_HALF_UP;
        // its computed total is what a shorter price must reproduce. If the matched quantities sum
        // to zero, divide throws ArithmeticException.
        average.unitPrice = amount.divide(quantity, 6, 4);
        average.taxInfo = line.taxInfo;
        average.calculate(document.priceCurrency, document.pricesWithIva, document.totals.taxRate);
        // Tries scales 0 to 5 and returns the first one whose computed total equals the reference.
        // Example: totals 300 and 200 over quantities 3 and 1 give 500/4 = 125.000000; scale 0
        // gives 125, which is returned if its computed total matches. If no scale matches, the
        // 6-decimal price is returned.
        for (int scale = 0; scale < 6; scale++) {
            facturacion.ent.DocumentLine rounded = new facturacion.ent.DocumentLine();
            rounded.quantity = quantity;
            rounded.unitPrice = amount.divide(quantity, scale, 4);
            rounded.taxInfo = line.taxInfo;
            rounded.calculate(document.priceCurrency, document.pricesWithIva, document.totals.taxRate);
            if (rounded.total.compareTo(average.total) == 0) {
                return rounded.unitPrice;
            }
        }
        return average.unitPrice;
    }

    /**
     * Rebuilds all invoice lines from the selected guides and then advances the wizard. Existing
     * lines are removed from the end first. Each guide line is copied, priced net or gross to
     * match the document, and then merged into an existing line or appended. lineGuides keeps, for
     * each invoice line, the guide references that fed it; it grows in step with document.lines,
     * so index k in both lists names the same line.
     */
    private void loadGuideDetails(ActionEvent event) {
        for (int i = document.getDetails().size() - 1; i >= 0; i--) {
            document.removeDetail(i);
        }
        Vector lineGuides = new Vector<>();
        for (int i = 0; i < selectedGuides.size(); i++) {
            facturacion.ent.DispatchGuide guide = (facturacion.ent.DispatchGuide) selectedGuides.get(i);
            Vector guideLines = new Vector<>();
            for (int j = 0; j < guide.getDetails().size(); j++) {
                // Copies are used so that pricing and merging never change the guide's own lines.
                facturacion.ent.DocumentLine guideLine = ((facturacion.ent.DocumentLine) guide.getDetails().get(j)).copy();
                if (document.pricesWithIva == 0) {
                    guideLine.unitPrice = guideLine.netPrice;
                } else {
                    guideLine.unitPrice = guideLine.grossPrice;
                }
                guideLines.add(guideLine);
            }
            for (int j = 0; j < guideLines.size(); j++) {
                facturacion.ent.DocumentLine guideLine = (facturacion.ent.DocumentLine) guideLines.get(j);
                int merged = 0;
                int k = 0;
                while (k < document.lines.size()) {
                    facturacion.ent.DocumentLine detail = (facturacion.ent.DocumentLine) document.lines.get(k);
                    // A row is skipped unless both lines name the same product: the same nonzero
                    // productId, or ids adding to zero (as with two free lines) with equal
                    // descriptions ignoring case. It is also skipped when descriptions differ and
                    // description grouping is off, or when price or discount differ and price
                    // grouping is off. Example: product 5 at 100 and at 120 merge when price
                    // grouping is on and stay separate when it is off.
                    if ((guideLine.productId == 0 || guideLine.productId != detail.productId) && (guideLine.productId + detail.productId != 0 || !guideLine.description.equalsIgnoreCase(detail.description))
                            || !guideLine.description.equalsIgnoreCase(detail.description) && !groupSameDescriptionBox.isSelected()
                            || (guideLine.unitPrice.compareTo(detail.unitPrice) != 0 || guideLine.discount.compareTo(detail.discount) != 0) && !groupSamePriceBox.isSelected()) {
                        k++;
                        continue;
                    }
                    // The quantities are added first. When the descriptions differ, the catalog
                    // product name replaces the line's description so it does not keep one guide's
                    // wording; a failed name lookup aborts with only the lines loaded so far.
                    detail.quantity = detail.quantity.add(guideLine.quantity);
                    if (!guideLine.description.equalsIgnoreCase(detail.description)) {
                        String name;
                        try {
                            name = AppContext.CatalogService.getProductName(AppContext.Session, detail.productId);
                        } catch (Exception e) {
                            UtilI.showError(this, e);
                            return;
                        }
                        detail.description = name;
                    }
                    // A differing price or discount makes the merged line use the averaged price
                    // over every selected guide, with the discount set to zero.
                    if (guideLine.unitPrice.compareTo(detail.unitPrice) != 0 || guideLine.discount.compareTo(detail.discount) != 0) {
                        detail.discount = BigDecimal.ZERO;
                        detail.unitPrice = averageGroupedPrice(detail, guideLine.description);
                    }
                    detail.merge(guideLine);
                    ((Vector) lineGuides.get(k)).add(guide.toReference());
                    document.recalculate();
                    merged = 1;
                    break;
                }
                // A line with a product gets its taxes reloaded from the catalog; a free line
                // keeps the tax info copied from the guide. A failed tax lookup aborts.
                if (merged == 0) {
                    if (guideLine.productId != 0) {
                        facturacion.ent.Impuesto taxes;
                        try {
                            taxes = AppContext.CatalogService.loadTaxInfo(AppContext.Session, guideLine.productId);
                        } catch (Exception e) {
                            UtilI.showError(this, e);
                            return;
                        }
                        guideLine.taxInfo = new facturacion.ent.TaxInfo(taxes);
                    }
                    document.addDetail(guideLine);
                    Vector refs = new Vector<>();
                    refs.add(guide.toReference());
                    lineGuides.add(refs);
                }
            }
        }
        if (addGuideNumbersBox.isSelected()) {
            for (int i = 0; i < document.getDetails().size(); i++) {
                facturacion.ent.DocumentLine detail = (facturacion.ent.DocumentLine) document.getDetails().get(i);
                Vector refs = (Vector) lineGuides.get(i);
                // Walks from the end and drops each reference whose number and type already appear
                // earlier, which keeps first occurrences in their order. Example: [10, 12, 10]
                // becomes [10, 12].
                for (int j = refs.size() - 1; j >= 1; j--) {
                    long number = ((facturacion.ent.DocRef) refs.get(j)).number;
                    int type = ((facturacion.ent.DocRef) refs.get(j)).type;
                    int duplicate = 0;
                    for (int k = 0; k < j; k++) {
                        if (((facturacion.ent.DocRef) refs.get(k)).number == number
                                && ((facturacion.ent.DocRef) refs.get(k)).type == type) {
                            duplicate = 1;
                            break;
                        }
                    }
                    if (duplicate != 0) {
                        refs.removeElementAt(j);
                    }
                }
                // One reference appends " (según guía 10)", and several append " (según guías 10,
                // 12)", to the line's description.
                if (refs.size() == 1) {
                    long number = ((facturacion.ent.DocRef) refs.get(0)).number;
                    detail.description = detail.description + " (seg\u00fan gu\u00eda " + number + ")";
                } else {
                    long first = ((facturacion.ent.DocRef) refs.get(0)).number;
                    String text = " (seg\u00fan gu\u00edas " + first;
                    for (int j = 1; j < refs.size(); j++) {
                        long number = ((facturacion.ent.DocRef) refs.get(j)).number;
                        text = text + ", " + number;
                    }
                    detail.description = detail.description + text + ")";
                }
            }
        }
        refreshTotals();
        // Advances as if Next were pressed, so loading details also runs step 1, which copies the
        // invoiced ticks into the guide references.
        next((ActionEvent) null);
    }

    /**
     * Empties the allocation by removing group 0 until no updates remain, then refreshes the table
     * and buttons.
     */
    private void removeAllStockItems(ActionEvent event) {
        while (stockUpdate.copyUpdates().size() != 0) {
            stockUpdate.removeGroup(0);
        }
        refreshStockTable();
        refreshButtons();
    }

    /**
     * The table row is mapped to an allocation group through groupIndexOf before asking, and the
     * prompt starts from that group's quantity. If setItemQuantity throws, the error is shown and
     * the table is left as it was.
     */
    private void modifyStockQuantity(ActionEvent event) {
        int selectedRow = stockTable.getSelectedRow();
        int index = stockUpdate.groupIndexOf(selectedRow);
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", stockUpdate.getGroup(index).quantity, 0L, false, facturacion.ent.DocumentTypes.QUANTITY_DECIMALS);
        if (quantity == null) {
            return;
        }
        try {
            stockUpdate.setItemQuantity(index, quantity);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        refreshStockTable();
    }

    private void removeStockItem(ActionEvent event) {
        int selectedRow = stockTable.getSelectedRow();
        stockUpdate.removeGroup(selectedRow);
        refreshStockTable();
        refreshButtons();
    }

    /**
     * Asks for the quantity before the product. The allocator adds the entry and may refuse it by
     * throwing, in which case nothing changes on screen.
     */
    private void addStockItem(ActionEvent event) {
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, facturacion.ent.DocumentTypes.QUANTITY_DECIMALS);
        if (quantity == null) {
            return;
        }
        ProductSearchDialog search = new ProductSearchDialog(this, true, true, -1);
        if (search.getSelectedProduct() == null) {
            return;
        }
        facturacion.ent.Product2 product = search.getSelectedProduct();
        try {
            stockUpdate.addItem(quantity, product);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        refreshStockTable();
    }

    /**
     * Does nothing before step 2 builds the allocation. The column widths are passed to
     * UtilI.fillTable as listed, the same ones selectWarehouse uses.
     */
    private void refreshStockTable() {
        if (stockUpdate == null) {
            return;
        }
        reutil.Informe data = stockUpdate.buildUpdateTable();
        int[] widths = {14, 50, 20, 16};
        UtilI.fillTable(stockTable, widths, data);
    }

    /**
     * Rebuilds the table from selectedGuides, taking the invoiced flag from the guide reference at
     * the same index, so both lists must stay aligned. Column 3 is made editable so the user can
     * tick the guides left fully invoiced; step 1 reads those ticks back.
     */
    private void refreshGuidesTable() {
        String[] columns = {"Doc.", "Fecha", "N\u00famero", "Facturada?"};
        reutil.Informe data = new reutil.Informe(columns);
        for (int i = 0; i < selectedGuides.size(); i++) {
            facturacion.ent.DispatchGuide guide = (facturacion.ent.DispatchGuide) selectedGuides.get(i);
            Vector row = new Vector<>();
            row.add(facturacion.ent.DocumentTypes.getName(guide.documentType));
            row.add(guide.date);
            row.add(Long.valueOf(guide.number));
            row.add(Boolean.valueOf(((facturacion.ent.GuideRef) document.guideRefs.get(i)).invoiced == 1));
            data.agregarFila(row);
        }
        int[] widths = {63, 12, 12, 13};
        UtilI.fillTable(guidesTable, widths, data);
        UtilI.setColumnEditable(guidesTable, "3", true);
    }

    /**
     * A period picked here is stored on the document and stops step 2 from applying the suggested
     * period.
     */
    private void selectPeriod(ActionEvent event) {
        AccountingPeriodPicker dialog = new AccountingPeriodPicker(this, true);
        if (dialog.getSelected() == null) {
            return;
        }
        selectedRate = (facturacion.ent.AccountingPeriod) dialog.getSelected();
        document.periodId = selectedRate.id;
        periodField.setText("" + selectedRate);
        refreshButtons();
    }

    /**
     * With a foreign currency set, its currency and rate are saved, the conversion is cleared, the
     * flag is switched and the document recalculated, and then the same currency and rate are
     * applied again so the foreign totals follow the new basis. Without one, only the flag changes
     * and the document is recalculated. Both paths refresh totals and buttons.
     */
    private void pricesWithIvaChanged(ItemEvent event) {
        if (document.currency != 0) {
            int currency = document.currency;
            BigDecimal rate = document.foreignTotals.rate;
            document.clearForeignCurrency();
            if (pricesWithIvaBox.isSelected()) {
                document.pricesWithIva = 1;
            } else {
                document.pricesWithIva = 0;
            }
            document.recalculate();
            document.setForeignCurrency(currency, rate);
        } else {
            if (pricesWithIvaBox.isSelected()) {
                document.pricesWithIva = 1;
            } else {
                document.pricesWithIva = 0;
            }
            document.recalculate();
        }
        refreshTotals();
        refreshButtons();
    }

    /**
     * A double click on a stock row opens the redistribution dialog for that row; the table is
     * refreshed only when the dialog reports acceptance.
     */
    private void stockTableClicked(MouseEvent event) {
        if (event.getClickCount() != 2) {
            return;
        }
        int selectedRow = stockTable.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        if (!new StockInDialog(this, true, stockUpdate, selectedRow).isAccepted()) {
            return;
        }
        refreshStockTable();
    }

    /**
     * Moves the whole allocation to the chosen warehouse and rebuilds the table. If either call
     * throws, the error is shown and the table is left unchanged.
     */
    private void selectWarehouse(ActionEvent event) {
        WarehouseSelectDialog dialog = new WarehouseSelectDialog(this, true);
        if (dialog.getResult() == null) {
            return;
        }
        facturacion.ent.Warehouse warehouse = (facturacion.ent.Warehouse) dialog.getResult();
        reutil.Informe data;
        try {
            stockUpdate.changeWarehouse(warehouse.id);
            data = stockUpdate.buildUpdateTable();
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        int[] widths = {14, 50, 20, 16};
        UtilI.fillTable(stockTable, widths, data);
        refreshButtons();
    }

    /**
     * This and the next three handlers do the same for their own radio: once a type is chosen,
     * focus moves to the number field so the number can be typed at once.
     */
    private void exemptElectronicChanged(ItemEvent event) {
        if (exemptElectronicRadio.isSelected()) {
            invoiceNumberField.requestFocus();
        }
    }

    private void electronicChanged(ItemEvent event) {
        if (electronicRadio.isSelected()) {
            invoiceNumberField.requestFocus();
        }
    }

    private void exemptChanged(ItemEvent event) {
        if (exemptRadio.isSelected()) {
            invoiceNumberField.requestFocus();
        }
    }

    private void invoiceChanged(ItemEvent event) {
        if (invoiceRadio.isSelected()) {
            invoiceNumberField.requestFocus();
        }
    }

    /**
     * Quantity, then product, then supplier price, then editor; cancelling or a failed lookup adds
     * nothing. The line type is set to 0 so later edits open the product editor. For exempt
     * document types the line is marked exempt and its taxes cleared before pricing. The price is
     * looked up for the product, the document's IVA basis and the supplier.
     */
    private void addProduct(ActionEvent event) {
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, facturacion.ent.DocumentTypes.QUANTITY_DECIMALS);
        if (quantity == null) {
            return;
        }
        facturacion.ent.DocumentLine line = new facturacion.ent.DocumentLine();
        line.quantity = quantity;
        ProductSearchDialog search = new ProductSearchDialog(this, true);
        if (search.getSelectedProduct() == null) {
            return;
        }
        facturacion.ent.Product2 product = search.getSelectedProduct();
        line.description = product.name;
        line.productId = product.id;
        line.lineType = 0;
        line.code = product.code;
        line.unit = product.unit.name;
        line.taxInfo = new facturacion.ent.TaxInfo(product.taxData);
        if (facturacion.ent.DocumentTypes.isExempt(document.documentType)) {
            line.taxInfo.exempt = 1;
            line.taxInfo.taxes.clear();
        }
        try {
            line.applyPurchasePrice(AppContext.CatalogService.loadSupplierPrice(AppContext.Session, product.id, document.pricesWithIva, facturacion.ent.DocumentTypes.SUPPLIER_PRICE_TYPE, document.supplierId));
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        ProductLineDialog lineDialog = new ProductLineDialog(this, true, line, document, mode);
        if (lineDialog.getResult() == null) {
            return;
        }
        facturacion.ent.DocumentLine edited = (facturacion.ent.DocumentLine) lineDialog.getResult();
        document.addDetail(edited);
        refreshTotals();
        UtilI.scrollToEnd(detailsScroll);
        refreshButtons();
    }

    /**
     * A line with no product: only the quantity is asked for, the exempt flag is set for exempt
     * types, and the product editor fills the rest.
     */
    private void addFreeItem(ActionEvent event) {
        facturacion.ent.DocumentLine line = new facturacion.ent.DocumentLine();
        line.lineNumber = document.lines.size() + 1;
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, facturacion.ent.DocumentTypes.QUANTITY_DECIMALS);
        if (quantity == null) {
            return;
        }
        line.quantity = quantity;
        if (facturacion.ent.DocumentTypes.isExempt(document.documentType)) {
            line.taxInfo.exempt = 1;
        }
        ProductLineDialog lineDialog = new ProductLineDialog(this, true, line, document, mode);
        if (lineDialog.getResult() == null) {
            return;
        }
        facturacion.ent.DocumentLine edited = (facturacion.ent.DocumentLine) lineDialog.getResult();
        document.addDetail(edited);
        refreshTotals();
        UtilI.scrollToEnd(detailsScroll);
        refreshButtons();
    }

    /**
     * Keeps the typed IVA and recomputes only the total from the other fields; a field that does
     * not validate counts as 0. Example: exempt 0, net 1000, IVA 190 and extra 50 give a total of
     * 1240.
     */
    private void ivaEntered(ActionEvent event) {
        if (!reutil.Validador.esLong(ivaField.getText(), 0L)) {
            UtilI.showWarning(this, "Ingrese iva correcto");
            return;
        }
        long iva = Util.getLong(ivaField.getText());
        long net = 0L;
        if (reutil.Validador.esLong(netField.getText(), 0L)) {
            net = Util.getLong(netField.getText());
        }
        long exempt = 0L;
        if (reutil.Validador.esLong(exemptField.getText(), 0L)) {
            exempt = Util.getLong(exemptField.getText());
        }
        long extraTax = 0L;
        if (reutil.Validador.esLong(surchargeField.getText(), 0L)) {
            extraTax = Util.getLong(surchargeField.getText());
        }
        totalField.setText("" + (exempt + net + iva + extraTax));
        nextButton.requestFocus();
    }

    /**
     * The total uses IVA derived from the net at document.totals.taxRate instead of the typed IVA,
     * and ivaField itself is left unchanged.
     */
    private void extraTaxEntered(ActionEvent event) {
        if (!reutil.Validador.esLong(surchargeField.getText(), 0L)) {
            UtilI.showWarning(this, "Ingrese monto de impuesto adicional correcto");
            return;
        }
        long extraTax = Util.getLong(surchargeField.getText());
        long net = 0L;
        if (reutil.Validador.esLong(netField.getText(), 0L)) {
            net = Util.getLong(netField.getText());
        }
        long iva = Util.percentOf(net, document.totals.taxRate);
        long exempt = 0L;
        if (reutil.Validador.esLong(exemptField.getText(), 0L)) {
            exempt = Util.getLong(exemptField.getText());
        }
        totalField.setText("" + (exempt + net + iva + extraTax));
        nextButton.requestFocus();
    }

    /**
     * Like netEntered, the IVA is derived from the net and written back to ivaField, so any IVA
     * typed by hand is replaced.
     */
    private void exemptEntered(ActionEvent event) {
        if (!reutil.Validador.esLong(exemptField.getText(), 0L)) {
            UtilI.showWarning(this, "Ingrese exento correcto");
            return;
        }
        long exempt = Util.getLong(exemptField.getText());
        long net = 0L;
        if (reutil.Validador.esLong(netField.getText(), 0L)) {
            net = Util.getLong(netField.getText());
        }
        long iva = Util.percentOf(net, document.totals.taxRate);
        long extraTax = 0L;
        if (reutil.Validador.esLong(surchargeField.getText(), 0L)) {
            extraTax = Util.getLong(surchargeField.getText());
        }
        long total = exempt + net + iva + extraTax;
        ivaField.setText("" + iva);
        totalField.setText("" + total);
        nextButton.requestFocus();
    }

    /**
     * Derives the IVA from the net with Util.percentOf at the document tax rate and writes both
     * IVA and total. Example: exempt 500, net 1000 and a derived IVA of 190 with no extra tax give
     * 1690.
     */
    private void netEntered(ActionEvent event) {
        if (!reutil.Validador.esLong(netField.getText(), 0L)) {
            UtilI.showWarning(this, "Ingrese neto correcto");
            return;
        }
        long net = Util.getLong(netField.getText());
        long iva = Util.percentOf(net, document.totals.taxRate);
        long exempt = 0L;
        if (reutil.Validador.esLong(exemptField.getText(), 0L)) {
            exempt = Util.getLong(exemptField.getText());
        }
        long extraTax = 0L;
        if (reutil.Validador.esLong(surchargeField.getText(), 0L)) {
            extraTax = Util.getLong(surchargeField.getText());
        }
        long total = exempt + net + iva + extraTax;
        ivaField.setText("" + iva);
        totalField.setText("" + total);
        nextButton.requestFocus();
    }

    /**
     * After the supplier editor closes, the supplier is loaded again so edits show; that reload
     * also clears chosen guides and may offer invoices from the other company.
     */
    private void viewSupplierData(ActionEvent event) {
        new SupplierDialog(this, true, supplier.id, false);
        loadSupplier(supplier.id);
        refreshButtons();
    }

    /**
     * Pressing Enter in the number field acts like Next, but only when Next is enabled.
     */
    private void invoiceNumberEntered(ActionEvent event) {
        if (nextButton.isEnabled()) {
            next((ActionEvent) null);
        }
    }

    /**
     * Sets one cost center on the document and then rebuilds the display text from the document's
     * full cost center list.
     */
    private void selectCostCenter(ActionEvent event) {
        CostCenterDialog2 dialog = new CostCenterDialog2(this, true);
        if (dialog.getResult() == null) {
            return;
        }
        facturacion.ent.CostCenter costCenter = (facturacion.ent.CostCenter) dialog.getResult();
        document.setCostCenter(costCenter.id);
        refreshCostCenterText();
        commentField.requestFocus();
    }

    /**
     * Joins each cost center as code and name, or name alone when the code is empty, separated by
     * "; ". Example: code "10" with name Sales and an empty code with name Plant give "10 Sales;
     * Plant". A failed lookup leaves the field unchanged.
     */
    private void refreshCostCenterText() {
        Vector ids = document.getCostCenterIds();
        String text = "";
        for (int i = 0; i < ids.size(); i++) {
            int id = (Integer) ids.get(i);
            try {
                String code = AppContext.DataAccess.getCostCenterCode(AppContext.Session, id);
                String name = AppContext.DataAccess.getCostCenterName(AppContext.Session, id);
                if (i > 0) {
                    text = text + "; ";
                }
                if (code.length() > 0) {
                    text = text + code + " " + name;
                } else {
                    text = text + name;
                }
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
        }
        costCenterField.setText(text);
    }

    /**
     * Same currency handling as pricesWithIvaChanged: the line is edited with the conversion
     * cleared and the same currency and rate are applied afterwards. In the pesos path
     * editSelectedDetail already refreshes totals and buttons.
     */
    private void detailsTableClicked(MouseEvent event) {
        if (event.getClickCount() != 2) {
            return;
        }
        if (document.currency > 0) {
            int currency = document.currency;
            BigDecimal rate = document.foreignTotals.rate;
            document.clearForeignCurrency();
            editSelectedDetail();
            document.setForeignCurrency(currency, rate);
            refreshTotals();
            refreshButtons();
        } else {
            editSelectedDetail();
        }
    }

    /**
     * Chooses the editor by line type: type 0 opens the product line editor, type 4 the document
     * line editor, and any other type the discount editor. The edited line replaces the one at the
     * selected row.
     */
    private void editSelectedDetail() {
        int selectedRow = detailsTable.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        facturacion.ent.DocumentLine line = (facturacion.ent.DocumentLine) document.lines.get(selectedRow);
        facturacion.ent.DocumentLine edited;
        if (line.lineType == 0) {
            ProductLineDialog dialog = new ProductLineDialog(this, true, line, document, mode);
            if (dialog.getResult() == null) {
                return;
            }
            edited = (facturacion.ent.DocumentLine) dialog.getResult();
        } else if (line.lineType == 4) {
            DocumentLineDialog dialog = new DocumentLineDialog(this, true, line, document, mode);
            if (dialog.getResult() == null) {
                return;
            }
            edited = (facturacion.ent.DocumentLine) dialog.getResult();
        } else {
            DocumentDiscountDialog dialog = new DocumentDiscountDialog(this, true, line, mode);
            if (dialog.getResult() == null) {
                return;
            }
            edited = dialog.getResult();
        }
        document.replaceLine(edited, selectedRow);
        refreshTotals();
        refreshButtons();
    }

    /**
     * Goes back one step and applies the skip rules in reverse: arriving at step 4 with stock
     * skipped moves on to 3, and arriving at step 1 with no pending guides moves on to 0. Example:
     * with stockFlag 0, step 5 becomes 4 and then 3.
     */
    private void back(ActionEvent event) {
        step--;
        refreshButtons();
        if (step == 4 && (stockFlag == 1 && warehouseList.size() == 1 && !reutil.Permiso.ok(531) || stockFlag == 0)) {
            back((ActionEvent) null);
        }
        if (step == 1 && pendingGuides.size() == 0) {
            back((ActionEvent) null);
        }
    }

    /**
     * Replaces the supplier with an empty one, blanks its fields and the guides field, and moves
     * focus to the RUT field.
     */
    private void clearSupplier() {
        supplier = new facturacion.ent.Supplier2();
        rutField.setText("");
        supplierNameField.setText("");
        shortNameField.setText("");
        supplierNoteArea.setText("");
        guidesField.setText("");
        refreshButtons();
        rutField.requestFocus();
    }

    /**
     * Opens the supplier editor in create mode; once a supplier is saved it is loaded, including
     * the offer of invoices from the other company.
     */
    private void newSupplier(ActionEvent event) {
        SupplierDialog dialog = new SupplierDialog(this, true, -1, true);
        if (dialog.getSelected() == null) {
            return;
        }
        loadSupplier(((facturacion.ent.Supplier2) dialog.getSelected()).id);
        invoiceNumberField.requestFocus();
    }

    /**
     * After loading the chosen supplier, checks for purchase orders still pending and warns with
     * their count, so the invoice can be entered from an order instead.
     */
    private void searchSupplier(ActionEvent event) {
        SupplierSelectDialog search = new SupplierSelectDialog(this, true);
        if (search.getSelectedId() == -1) {
            return;
        }
        if (!loadSupplier(search.getSelectedId())) {
            return;
        }
        reutil.Informe orders;
        try {
            orders = AppContext.ReportService.loadOrders(AppContext.Session, 0, supplier.id, null, -1, false, false, true, false);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        if (orders.size() > 0) {
            UtilI.showMessage(this,
                    new StringBuilder().append("El Proveedor tiene al menos ").append(orders.size())
                    .append(" \u00d3rdenes pendientes de facturar.\n")
                    .append("Cerci\u00f3rese de si en realidad debiera registrar esta factura a partir de una de dichas \u00d3rdenes!")
                    .toString());
        }
        invoiceNumberField.requestFocus();
    }

    /**
     * Default overload, which offers invoices already issued in the other company.
     */
    private boolean loadSupplier(int supplierId) {
        return loadSupplier(supplierId, true);
    }

    /**
     * Loads the supplier and its pending guides, payment condition and default motive into the
     * form. When offerOtherCompany is true and invoices from the other company exist, the user may
     * pick one; its lines are mapped to local products, the form is reset and loaded again with
     * the offer turned off, and the wizard moves on to the invoice data step. Returns false when
     * the supplier is missing or a call fails.
     */
    private boolean loadSupplier(int supplierId, boolean offerOtherCompany) {
        facturacion.ent.DocumentData data;
        try {
            data = AppContext.DataAccess.loadSupplierData(AppContext.Session, supplierId, facturacion.ent.DocumentTypes.INVOICE);
            // No data, or data without a supplier, clears the supplier and returns false; a thrown
            // error returns false without clearing.
            if (data == null || data.supplier == null) {
                clearSupplier();
                return false;
            }
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }
        if (offerOtherCompany && data.otherInvoices.size() > 0) {
            reutil.VObtCualquierCosa selection = new reutil.VObtCualquierCosa(this, true,
                    "Seleccione factura ya emitida en otra raz\u00f3n social para cargar:", data.otherInvoices);
            if (selection.get() != null) {
                facturacion.ent.DocRef ref = (facturacion.ent.DocRef) selection.get();
                facturacion.ent.Invoice issued;
                try {
                    issued = AppContext.DataAccess.findInvoiceInOtherCompany(AppContext.Session, data.supplier.rut, ref.number, ref.type);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return false;
                }
                if (issued == null) {
                    UtilI.showError(this, "Ya no existe el documento referenciado");
                    return false;
                }
                Vector unmatched = new Vector<>();
                int hasAdjustments = 0;
                Vector codes = new Vector<>();
                // Adjustment lines are removed in place, and i-- keeps the index on the element
                // that slid into the removed slot. Lines with a code are collected in order for
                // one batch product lookup.
                for (int i = 0; i < issued.lines.size(); i++) {
                    facturacion.ent.DocumentLine line = (facturacion.ent.DocumentLine) issued.lines.get(i);
                    if (facturacion.ent.Product2.isAdjustment(line.lineType)) {
                        hasAdjustments = 1;
                        issued.lines.removeElementAt(i);
                        i--;
                    } else if (line.code.length() != 0) {
                        codes.add(line.code);
                    }
                }
                if (hasAdjustments != 0) {
                    UtilI.showWarning(this,
                            "La factura tiene descuentos o recargos. No se cargar\u00e1n esos autom\u00e1ticamente.\nFavor NO OLVIDAR AGREGARLOS USTED antes de guardar la factura.");
                }
                Vector matches;
                int detailIndex;
                try {
                    matches = AppContext.CatalogService.findProductsByCode(AppContext.Session, codes);
                    detailIndex = 0;
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return false;
                }
                int codeIndex = 0;
                // Matches come back in the order of the codes, so codeIndex advances only for
                // coded lines. Example: lines A with code X, B with no code and C with code Y give
                // codes [X, Y]; A uses match 0, B is unmatched and C uses match 1.
                for (; detailIndex < issued.lines.size(); detailIndex++) {
                    facturacion.ent.DocumentLine line = (facturacion.ent.DocumentLine) issued.lines.get(detailIndex);
                    // These links came with the invoice loaded from the other company and are
                    // cleared before its lines are added here.
                    line.orderLineId = 0;
                    line.guideLineId = 0;
                    line.stockLineId = 0;
                    if (line.code.length() != 0) {
                        if (matches.get(codeIndex) == null) {
                            line.productId = 0;
                            unmatched.add(line);
                        } else {
                            line.productId = ((reutil.ProductCodes) matches.get(codeIndex)).productId;
                        }
                        codeIndex++;
                    } else {
                        line.productId = 0;
                        unmatched.add(line);
                    }
                }
                // The user assigns products to unmatched lines in the dialog, and the lines are
                // checked again afterwards. If any line still has productId 0, the method returns
                // true without loading the invoice.
                if (unmatched.size() > 0) {
                    int missing = 0;
                    new NewCodesDialog(this, true, unmatched);
                    for (int i = 0; i < unmatched.size(); i++) {
                        if (((facturacion.ent.DocumentLine) unmatched.get(i)).productId == 0) {
                            missing = 1;
                            break;
                        }
                    }
                    if (missing != 0) {
                        return true;
                    }
                }
                // Reset comes first; the recursive load with the offer turned off fills the
                // supplier fields without asking again, and its failure returns false.
                resetDocument();
                if (!loadSupplier(supplierId, false)) {
                    return false;
                }
                if (issued.documentType == facturacion.ent.DocumentTypes.INVOICE) {
                    invoiceRadio.setSelected(true);
                } else if (issued.documentType == facturacion.ent.DocumentTypes.ELECTRONIC_INVOICE) {
                    electronicRadio.setSelected(true);
                } else if (issued.documentType == facturacion.ent.DocumentTypes.EXEMPT_INVOICE) {
                    exemptRadio.setSelected(true);
                } else {
                    exemptElectronicRadio.setSelected(true);
                }
                invoiceNumberField.setText("" + issued.number);
                // The first nextStep validates step 0 with the copied type and number. It lands on
                // step 2 when there are no pending guides because of the auto-skip, and on step 1
                // otherwise, which the second call passes.
                nextStep();
                if (step == 1) {
                    nextStep();
                }
                // The date is set after the steps, and setPaymentDays then recomputes the due date
                // from it.
                document.emissionDate = issued.emissionDate;
                emissionField.setText("" + issued.emissionDate);
                setPaymentDays(issued.paymentDays);
                for (int i = 0; i < issued.lines.size(); i++) {
                    facturacion.ent.DocumentLine line = (facturacion.ent.DocumentLine) issued.lines.get(i);
                    document.addDetail(line);
                }
                refreshTotals();
                refreshButtons();
                return true;
            }
        }
        // For any rutKind other than 1, the supplier's RUT is replaced with this fixed literal
        // before it is shown and stored.
        if (data.supplier.rutKind != 1) {
            data.supplier.rut = "55.555.555-5";
        }
        supplier = data.supplier;
        rutField.setText(supplier.rut);
        supplierNameField.setText(supplier.name);
        shortNameField.setText(supplier.shortName);
        supplierNoteArea.setText(Util.toDisplayText(supplier.notes));
        document.supplierId = supplier.id;
        // A new supplier drops any guides chosen for the previous one, both the list and the
        // document's references.
        selectedGuides = new Vector();
        document.guideRefs = new Vector<>();
        guidesField.setText("");
        refreshGuidesTable();
        pendingGuides = data.pendingGuides;
        // More than one pending guide shows the count; any other size shows the fixed singular
        // text.
        if (pendingGuides.size() > 1) {
            guidesCountLabel.setText("El proveedor tiene " + pendingGuides.size() + " GU\u00cdAS POR FACTURAR.");
        } else {
            guidesCountLabel.setText("El proveedor tiene UNA GU\u00cdA POR FACTURAR.");
        }
        // The supplier's own payment condition replaces the default and moves the due date.
        document.setPaymentCondition(data.paymentCondition, data.branch);
        condPagoField.setText(data.paymentCondition.text);
        setPaymentDays(data.paymentCondition.days);
        // The context's default motive is set; a failed name lookup is shown, but loading still
        // continues and returns true.
        document.motiveId = options.defaultMotiveId;
        try {
            String motiveName = AppContext.DataAccess.getMotiveName(AppContext.Session, document.motiveId);
            motiveField.setText(motiveName);
        } catch (Exception e) {
            UtilI.showError(this, e);
        }
        refreshButtons();
        return true;
    }

    /**
     * In pesos view lines are listed as stored; otherwise they are shown rounded in the document
     * currency. Product codes show when options.showCodes is 1.
     */
    private void refreshDetailsTable() {
        if (clpRadio.isSelected()) {
            Vector details = document.getDetails();
            InvoiceHelper.loadDetailTable(this, detailsTable, details, options.showCodes == 1);
        } else {
            Vector details = document.getDetails();
            InvoiceHelper.loadDetailTableRounded(this, detailsTable, details, options.showCodes == 1, document.currency, true);
        }
        refreshCostCenterText();
    }

    /**
     * Number and emission date come from the current document, so a fresh document gives blank
     * fields except for a kept date. Every amount field goes back to "0" and every text field is
     * blanked.
     */
    private void clearForm() {
        if (document.number != 0L) {
            invoiceNumberField.setText("" + document.number);
        } else {
            invoiceNumberField.setText("");
        }
        if (document.emissionDate != null) {
            emissionField.setText("" + document.emissionDate);
        } else {
            emissionField.setText("");
        }
        condPagoField.setText("");
        dueField.setText("");
        rutField.setText("");
        supplierNameField.setText("");
        shortNameField.setText("");
        supplierNoteArea.setText("");
        pricesWithIvaBox.setSelected(false);
        globalSurchargeField.setText("0");
        globalDiscountField.setText("0");
        exemptField.setText("0");
        netField.setText("0");
        ivaField.setText("0");
        ivaNoRecField.setText("0");
        surchargeField.setText("0");
        totalField.setText("0");
        attentionField.setText("");
        commentField.setText("");
        quoteField.setText("");
        descriptionField.setText("");
        orderField.setText("");
        periodField.setText("");
        fundsField.setText("");
        observationsArea.setText("");
        refreshDetailsTable();
    }

    /**
     * Shows totals in the foreign currency only when the document has a rate and that view is
     * selected; otherwise pesos totals are shown. tcField is blanked first so it stays empty when
     * no rate exists. The details table is redrawn at the end, in the same view.
     */
    private void refreshTotals() {
        tcField.setText("");
        if (document.foreignTotals.hasRate() && usdRadio.isSelected()) {
            globalDiscountField.setText(Util.getSValorTotalPantalla(document.foreignTotals.discount, document.currency));
            globalSurchargeField.setText(Util.getSValorTotalPantalla(document.foreignTotals.surcharge, document.currency));
            exemptField.setText(Util.formatPlain(Util.convert(document.foreignTotals.exempt, document.currency)));
            netField.setText(Util.formatPlain(Util.convert(document.foreignTotals.net, document.currency)));
            ivaField.setText(Util.formatPlain(Util.convert(document.foreignTotals.vat, document.currency)));
            ivaNoRecField.setText("");
            surchargeField.setText(Util.formatPlain(Util.convert(document.foreignTotals.additionalTaxes, document.currency)));
            totalField.setText(Util.formatPlain(Util.convert(document.foreignTotals.total, document.currency)));
            origCurrencyField.setText(Util.getSMoneda(document.currency));
            tcField.setText(Util.getCifraConPuntos(Util.quitarCeros(document.foreignTotals.rate)));
        } else {
            globalDiscountField.setText("" + document.totals.discount);
            globalSurchargeField.setText("" + document.totals.surcharge);
            exemptField.setText("" + document.totals.exempt);
            netField.setText("" + document.totals.net);
            ivaField.setText("" + document.totals.vat);
            ivaNoRecField.setText("" + document.totals.nonRecoverableVat);
            surchargeField.setText("" + document.totals.additionalTaxes);
            totalField.setText("" + document.totals.total);
            // In pesos view the original currency and rate are still shown when a rate exists;
            // without one the field shows the document's price currency.
            if (document.foreignTotals.hasRate()) {
                origCurrencyField.setText(Util.getSMoneda(document.currency));
                tcField.setText(Util.getCifraConPuntos(Util.quitarCeros(document.foreignTotals.rate)));
            } else {
                origCurrencyField.setText(Util.getSMoneda(document.priceCurrency));
            }
        }
        refreshDetailsTable();
    }

    private void detailsKeyPressed(KeyEvent event) {
        // 127: Delete key
        if (event.getKeyCode() != 127) {
            return;
        }
        int selectedRow = detailsTable.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        document.removeDetail(selectedRow);
        refreshTotals();
        refreshButtons();
    }

    /**
     * Due date equals emission date plus days. Example: an emission on the 1st with 30 days gives
     * a due date 30 days later through UtilFechas.sumarDias. Focus then moves to the Product
     * button on every call, including from resetDocument.
     */
    private void setPaymentDays(int days) {
        document.paymentDays = days;
        document.dueDate = reutil.UtilFechas.sumarDias(document.emissionDate, days);
        dueField.setText("" + document.dueDate);
        productButton.requestFocus();
    }

    /**
     * Converts the chosen due date into a day count from the emission date; a negative count is
     * rejected with a warning. Example: emission on the 1st and due on the 31st give 30 days.
     */
    private void selectDueDate(ActionEvent event) {
        reutil.VObtFecha dialog = new reutil.VObtFecha(this, true, document.dueDate);
        if (dialog.get() == null) {
            return;
        }
        int days = reutil.UtilFechas.getDiasDif(dialog.get(), document.emissionDate);
        if (days < 0) {
            UtilI.showWarning(this, "La fecha de vencimiento no puede ser anterior a la de emisi\u00f3n");
            return;
        }
        setPaymentDays(days);
    }

    /**
     * Without permission 1100 only today's date is accepted. The stored payment days are applied
     * again so the due date moves with the new emission date, and the date is marked as confirmed.
     */
    private void selectEmissionDate(ActionEvent event) {
        reutil.VObtFecha dialog = new reutil.VObtFecha(this, true, document.emissionDate);
        if (dialog.get() == null) {
            return;
        }
        if (!reutil.Permiso.ok(1100) && !reutil.UtilFechas.esHoy(dialog.get())) {
            UtilI.showWarning(this, "No tiene permiso para registrar facturas de otros d\u00edas.");
            return;
        }
        document.emissionDate = dialog.get();
        emissionField.setText("" + document.emissionDate);
        setPaymentDays(document.paymentDays);
        emissionDateBox.setSelected(true);
    }

    private void next(ActionEvent event) {
        nextStep();
    }

    /**
     * Checks the current step and copies its data, then increments step and applies the skips. Any
     * failed check shows a message and returns before the increment, leaving step unchanged; ready
     * relies on that to stop looping.
     */
    private void nextStep() {
        UtilI.commitEdits(this);
        if (step == 0) {
            if (supplierNameField.getText().length() == 0) {
                UtilI.showError(this, "Indique el proveedor.");
                return;
            }
            if (documentTypeGroup.getSelection() == null) {
                UtilI.showError(this, "Indique el tipo del documento");
                return;
            }
            if (invoiceRadio.isSelected()) {
                document.documentType = facturacion.ent.DocumentTypes.INVOICE;
            } else if (exemptRadio.isSelected()) {
                document.documentType = facturacion.ent.DocumentTypes.EXEMPT_INVOICE;
            } else if (electronicRadio.isSelected()) {
                document.documentType = facturacion.ent.DocumentTypes.ELECTRONIC_INVOICE;
            } else {
                document.documentType = facturacion.ent.DocumentTypes.ELECTRONIC_EXEMPT_INVOICE;
            }
            // Dots are stripped before validation, so "12.345" becomes 12345; number and folio are
            // cleared first so a rejected entry leaves neither set.
            invoiceNumberField.setText(invoiceNumberField.getText().replace(".", ""));
            document.number = 0;
            document.folio = "";
            if (!reutil.Validador.esInt(invoiceNumberField.getText(), 1)) {
                UtilI.showError(this, "Ingrese el n\u00famero correcto de la factura");
                invoiceNumberField.requestFocus();
                invoiceNumberField.selectAll();
                return;
            }
            document.number = Integer.parseInt(invoiceNumberField.getText());
            document.folio = invoiceNumberField.getText();
            int found = 0;
            boolean exists;
            try {
                if (document.number > 0L) {
                    exists = AppContext.DataAccess.invoiceExists(AppContext.Session, document.number, document.documentType, document.supplierId);
                } else {
                    exists = AppContext.DataAccess.invoiceExists(AppContext.Session, document.number, document.documentType, document.supplierId);
                }
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            // A document of the same number, type and supplier already recorded stops the wizard
            // at step 0.
            if (exists) {
                UtilI.showError(this,
                        "YA EXISTE una " + facturacion.ent.DocumentTypes.getName(document.documentType) + " N\u00b0" + document.number
                        + " registrada de dicho proveedor");
                return;
            }
            // Exempt types hide and untick prices-with-IVA; other types show it again.
            if (facturacion.ent.DocumentTypes.isExempt(document.documentType)) {
                pricesWithIvaBox.setSelected(false);
                pricesIvaPanel.setVisible(false);
            } else {
                pricesIvaPanel.setVisible(true);
            }
            // The type is fixed from here on; only resetDocument enables the radios again.
            invoiceRadio.setEnabled(false);
            exemptRadio.setEnabled(false);
            electronicRadio.setEnabled(false);
            exemptElectronicRadio.setEnabled(false);
            refreshCostCenterText();
        } else if (step == 1) {
            // Copies the "Facturada?" column (index 3) into each guide ref as 1 or 0. Row i must
            // match document.guideRefs element i. The table model must be a
            // reutil.MiTableModel here or the cast fails.
            if (document.guideRefs.size() != 0) {
                for (int i = 0; i < document.guideRefs.size(); i++) {
                    if ((Boolean) ((reutil.MiTableModel) guidesTable.getModel()).getValueAt(i, 3)) {
                        ((facturacion.ent.GuideRef) document.guideRefs.get(i)).invoiced = 1;
                    } else {
                        ((facturacion.ent.GuideRef) document.guideRefs.get(i)).invoiced = 0;
                    }
                }
            }
        } else if (step == 2) {
            // When totals differ from the source document the user must agree, and then the source
            // totals replace the typed ones; refusing stays on this step.
            if (this.sourceDocument != null && !this.sourceDocument.totals.sameAs(document.totals, true)) {
                if (!UtilI.confirm(this,
                        "Los TOTALES del DTE recibido NO SON iguales a los introducidos ahora.\n\nFavor f\u00edjese bien por si ha cometido alg\u00fan error.\n\nSe volver\u00e1n a rescatar los totales del documento copiando lo que dice el DTE, desea continuar?")) {
                    return;
                }
                document.totals = this.sourceDocument.totals;
            }
            // Hidden confirmation boxes are skipped, so a context without confirmation never
            // blocks here.
            if (emissionDateBox.isVisible() && !emissionDateBox.isSelected()) {
                UtilI.showWarning(this, "Confirme la FECHA de EMISI\u00d3N");
                return;
            }
            if (paymentCondBox.isVisible() && !paymentCondBox.isSelected()) {
                UtilI.showWarning(this, "Confirme la CONDICI\u00d3N DE PAGO");
                return;
            }
            if (options.detailsOptional == 0 && document.getDetails().size() == 0) {
                UtilI.showError(this, "Debe agregar alg\u00fan Detalle.");
                return;
            }
            if (freeDeliveryBox.isSelected()) {
                document.deliveryKind = facturacion.ent.Invoice.FREE_DELIVERY;
            } else {
                document.deliveryKind = 0;
            }
            // In pesos view every totals field must hold a valid whole number; the total is
            // checked with 1L instead of 0L. In foreign view the totals already on the document
            // are used.
            if (clpRadio.isSelected()) {
                if (!reutil.Validador.esLong(exemptField.getText(), 0L)) {
                    UtilI.showWarning(this, "Ingrese una cantidad entera v\u00e1lida en el total exento");
                    return;
                }
                if (!reutil.Validador.esLong(netField.getText(), 0L)) {
                    UtilI.showWarning(this, "Ingrese una cantidad entera v\u00e1lida en el total neto");
                    return;
                }
                if (!reutil.Validador.esLong(ivaField.getText(), 0L)) {
                    UtilI.showWarning(this, "Ingrese una cantidad entera v\u00e1lida en el total de IVA");
                    return;
                }
                if (!reutil.Validador.esLong(surchargeField.getText(), 0L)) {
                    UtilI.showWarning(this,
                            "Ingrese una cantidad entera v\u00e1lida en el total de impuestos adicionales");
                    return;
                }
                if (!reutil.Validador.esLong(totalField.getText(), 1L)) {
                    UtilI.showWarning(this, "Ingrese una cantidad entera v\u00e1lida en el total de la factura");
                    return;
                }
            }
            // Each additional tax entered must have a nonzero amount before the step can continue.
            for (int i = 0; i < document.totals.extraTaxes.size(); i++) {
                if (((facturacion.ent.Discount) document.totals.extraTaxes.get(i)).amount.compareTo(BigDecimal.ZERO) == 0) {
                    UtilI.showWarning(this,
                            "Por favor detalle los impuestos adicionales o espec\u00edficos (al lado del total '+ IMP')");
                    return;
                }
            }
            // In pesos view the typed totals replace the document's, and checkTotals computes the
            // differences. Only a difference above 1 produces a warning. Example: an IVA
            // difference of 1 passes silently, while 2 is reported in the confirmation.
            String warning = "";
            if (clpRadio.isSelected()) {
                document.totals.exempt = new BigDecimal(Util.getLong(exemptField.getText()));
                document.totals.net = new BigDecimal(Util.getLong(netField.getText()));
                document.totals.vat = new BigDecimal(Util.getLong(ivaField.getText()));
                document.totals.nonRecoverableVat = Util.getLong(ivaNoRecField.getText());
                document.totals.additionalTaxes = new BigDecimal(Util.getLong(surchargeField.getText()));
                document.totals.total = new BigDecimal(Util.getLong(totalField.getText()));
                document.checkTotals();
                if (document.totals.vatDifference > 1L || document.totals.totalDifference > 1L) {
                    warning = "F\u00edjese:";
                    if (document.totals.vatDifference > 1L) {
                        warning = warning + "\n\nhay una diferencia de $" + document.totals.vatDifference
                                + " pesos entre el IVA indicado y el valor de (Neto x %Iva)";
                    }
                    if (document.totals.totalDifference > 1L) {
                        warning = warning + "\n\nhay una diferencia de $" + document.totals.totalDifference
                                + " pesos entre el Total, y la sumatoria del resto de valores";
                    }
                }
            }
            // The user confirms the totals in every case; with additional taxes the message also
            // reminds the user to detail them, and any warning text is appended.
            if (document.totals.additionalTaxes.longValue() > 0L) {
                if (warning.length() > 0) {
                    if (!UtilI.confirmWarning(this,
                            "\u00bfSon correctos los totales de la factura?\n\nRecuerde adem\u00e1s especificar cada impuesto adicional en caso de tener cr\u00e9dito fiscal (al lado del valor '+ IMP')\n\n"
                            + warning)) {
                        return;
                    }
                } else if (!UtilI.confirm(this,
                        "\u00bfSon correctos los totales de la factura?\n\nRecuerde adem\u00e1s especificar cada impuesto adicional en caso de tener cr\u00e9dito fiscal (al lado del total '+ IMP')")) {
                    return;
                }
            } else if (warning.length() > 0) {
                if (!UtilI.confirmWarning(this, "\u00bfSon correctos los totales de la factura?\n\n" + warning)) {
                    return;
                }
            } else if (!UtilI.confirm(this, "\u00bfSon correctos los totales de la factura?")) {
                return;
            }
            // Exempt types must have no net and no IVA and some exempt amount; other types need a
            // net and at least one taxable line or taxable adjustment.
            if (facturacion.ent.DocumentTypes.isExempt(document.documentType)) {
                if (document.totals.net.compareTo(BigDecimal.ZERO) != 0 || document.totals.vat.compareTo(BigDecimal.ZERO) != 0) {
                    UtilI.showError(this, "El documento es de tipo EXENTO, no puede haber NETO ni IVA.");
                    return;
                }
                if (document.totals.exempt.compareTo(BigDecimal.ZERO) == 0) {
                    UtilI.showError(this,
                            "En Factura EXENTA, debe haber necesariamente un monto EXENTO total mayor a cero.");
                    return;
                }
            } else {
                if (document.totals.net.compareTo(BigDecimal.ZERO) == 0) {
                    UtilI.showError(this, "El documento debe tener NETO.");
                    return;
                }
                if (!document.hasNetLines() && !document.hasTaxableAdjustments()) {
                    UtilI.showError(this,
                            "TODOS los productos y servicios en el documento son EXENTOS,\n el tipo del documento entonces debe ser EXENTO.");
                    return;
                }
            }
            if (document.totals.additionalTaxes.compareTo(BigDecimal.ZERO) != 0 && document.pricesWithIva == 1) {
                UtilI.showError(this,
                        "El documento no puede tener impuestos adicionales y mostrar precios con IVA a la vez.");
                return;
            }
            // Non-recoverable IVA above the document's total IVA is rejected.
            if (document.totals.nonRecoverableVat > document.totals.vat.longValue()) {
                UtilI.showError(this, "El IVA no recuperable no puede ser mayor que el IVA total del documento");
                return;
            }
            // The first line's description, cut to 100 characters, becomes the default invoice
            // description shown at step 3.
            if (document.getDetails().size() != 0) {
                descriptionField.setText(Util.truncate(((facturacion.ent.DocumentLine) document.getDetails().get(0)).description, 100));
            }
            // Regenerates the allocation when stockFlag is 1 and either none exists yet, the user
            // lacks permission 531, or the user agrees. The question is asked only when an
            // allocation exists and the permission is present. The allocation is built from the
            // current lines and the selected guides' references.
            if (stockFlag == 1 && (stockUpdate == null || !reutil.Permiso.ok(531)
                    || UtilI.confirm(this, "Desea regenerar autom\u00e1ticamente la actualizaci\u00f3n de stock?"))) {
                Vector guideRefs = new Vector<>();
                for (int i = 0; i < selectedGuides.size(); i++) {
                    guideRefs.add(((facturacion.ent.DispatchGuide) selectedGuides.get(i)).toReference());
                }
                try {
                    stockUpdate = new StockAllocator(document.lines, guideRefs, true, warehouseList);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return;
                }
                refreshStockTable();
            }
            // Warehouse choice and redistribution notes show only with more than one warehouse.
            warehouseButton.setVisible(warehouseList.size() > 1);
            warehouseNoteLabel.setVisible(warehouseList.size() > 1);
            stockNoteLabel.setVisible(warehouseList.size() > 1);
            // Common-use IVA copies the whole IVA when ticked and is zero otherwise.
            if (commonIvaBox.isSelected()) {
                document.totals.commonUseIva = document.totals.vat.longValue();
            } else {
                document.totals.commonUseIva = 0L;
            }
            // The suggested period applies only when none was picked by hand and the emission day
            // is not past the period's end day.
            if (selectedRate == null && suggestedRate != null && document.emissionDate.dia <= suggestedRate.getEndDay()) {
                document.periodId = suggestedRate.id;
                periodField.setText("" + suggestedRate);
            }
        } else if (step == 3) {
            // The motive must be confirmed, and it must be set when the context requires one; then
            // the text fields are copied into the document.
            if (!motiveBox.isSelected()) {
                UtilI.showWarning(this, "Confirme el MOTIVO DE COMPRA");
                return;
            }
            if (options.motiveRequired == 1 && document.motiveId == 0) {
                UtilI.showWarning(this, "Debe indicar el MOTIVO DE COMPRA");
                return;
            }
            document.attention = attentionField.getText();
            document.comment = commentField.getText();
            document.paymentConditionText = condPagoField.getText();
            document.quote = quoteField.getText();
            document.description = descriptionField.getText();
            document.guideNumbers = guidesField.getText();
            document.purchaseOrderText = orderField.getText();
            // Each cost center line must be valid; the message names the failing line by its
            // position starting from 1.
            for (int i = 0; i < document.getCostCenterLines().size(); i++) {
                if (!((facturacion.ent.DocumentLine) document.getCostCenterLines().get(i)).isCostCenterValid()) {
                    UtilI.showError(this,
                            "La cantidad asignada a Centro de Costo SUPERA la cantidad del detalle n\u00famero "
                            + (i + 1) + ", f\u00edjese y corrija por favor.");
                    return;
                }
            }
        } else {
            // Leaving step 5 after saving. The movement guide is offered only when enabled.
            // Without a rendition and with document.parentId 0 the form resets for the next
            // invoice; otherwise the dialog closes.
            if (step != 4) {
                if (printMovementGuide == 1 && UtilI.confirm(this, "Desea imprimir Gu\u00eda de Movimientos?")) {
                    MovementGuidePrinter printer = new MovementGuidePrinter(this, null);
                    printer.loadDocument(document);
                    printer.printMovement();
                }
                if (!prefilled && document.parentId == 0L) {
                    resetDocument();
                    return;
                }
                setVisible(false);
                dispose();
                return;
            }
            // Leaving step 4 copies the allocation into stockLines, which is what save will send.
            if (stockFlag == 1) {
                stockLines = stockUpdate.copyUpdates();
            } else {
                stockLines = new Vector();
            }
        }
        // After advancing, steps that do not apply are passed by calling next again, which runs
        // that step's branch before moving on: step 1 with no pending guides, and step 4 when
        // stock is off, or with a single warehouse and no permission 531. Example: stockFlag 0 at
        // step 3 goes to 4 and then at once to 5.
        step++;
        refreshButtons();
        if (step == 1 && pendingGuides.size() == 0) {
            next((ActionEvent) null);
        }
        if (step == 4 && (stockFlag == 1 && warehouseList.size() == 1 && !reutil.Permiso.ok(531) || stockFlag == 0)) {
            next((ActionEvent) null);
        }
        if (step == 5) {
            observationsArea.requestFocus();
        }
    }

    /**
     * Cancelling drops the document and returns to step 0, keeping only the emission date.
     */
    private void cancel(ActionEvent event) {
        resetDocument();
    }

    private void useDocumentPressed(MouseEvent event) {
        purchaseMenu.show(event.getComponent(), event.getX(), event.getY());
    }

    private void usePurchaseOrder(ActionEvent event) {
        loadPurchaseOrder(true);
    }

    /**
     * Adds the lines of a purchase order, either as the start of a new invoice or onto the current
     * one. It validates the number, loads the order and rejects a missing or cancelled order.
     * Without permission 1150 or 1155 only orders dated on the server's date are accepted.
     */
    private void loadPurchaseOrder(boolean newInvoice) {
        String text = UtilI.askText(this, "N\u00famero de Orden de Compra");
        if (text == null) {
            return;
        }
        if (!reutil.Validador.esInt(text, 1)) {
            UtilI.showError(this, "Ingrese un n\u00famero v\u00e1lido");
            return;
        }
        int orderNumber = Integer.parseInt(text);
        facturacion.ent.PurchaseOrder order;
        try {
            order = AppContext.CatalogService.getPurchaseOrder(AppContext.Session, (long) orderNumber, facturacion.ent.DocumentTypes.PURCHASE_ORDER);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        if (order == null) {
            UtilI.showError(this, "La Orden de Compra " + orderNumber + " NO EXISTE");
            return;
        }
        if (order.cancelled == 1) {
            UtilI.showError(this, "La Orden de Compra " + orderNumber + " EST\u00c1 ANULADA");
            return;
        }
        if (!reutil.Permiso.ok(1150) && !reutil.Permiso.ok(1155)) {
            reutil.Fecha today;
            try {
                today = AppContext.DataAccess.getServerDate(AppContext.Session);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            if (order.fecha.compareTo(today) != 0) {
                UtilI.showError(this, "No tiene permiso para leer \u00d3rdenes de Compra de fecha no actual");
                return;
            }
        }
        // A new invoice warns about pending guides, resets, loads the order's supplier and takes
        // the order's IVA basis; if the supplier did not load, nothing is added.
        if (newInvoice) {
            int found = 0;
            int size;
            try {
                size = AppContext.DataAccess.getPendingGuides(AppContext.Session, order.supplierId).size();
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            if (size != 0) {
                UtilI.showWarning(this,
                        new StringBuilder().append("El proveedor tiene ").append(size)
                        .append(" gu\u00edas por facturar.\n")
                        .append("Tenga cuidado, por si en realidad lo que usted necesita es facturar una gu\u00eda.")
                        .toString());
            }
            resetDocument();
            loadSupplier(order.supplierId);
            if (supplierNameField.getText().length() == 0) {
                return;
            }
            document.pricesWithIva = order.preciosConIva;
            pricesWithIvaBox.setSelected(document.pricesWithIva == 1);
        } else if (document.pricesWithIva == 1 && order.preciosConIva == 0) {
            order.toGrossPrices();
        } else if (document.pricesWithIva == 0 && order.preciosConIva == 1) {
            order.toNetPrices();
        }
        // Order numbers accumulate in the order field separated by commas, for example "15" and
        // then "15,22".
        purchaseOrders.add(order);
        if (orderField.getText().length() == 0) {
            orderField.setText("" + order.number);
        } else {
            orderField.setText(orderField.getText() + "," + order.number);
        }
        // A nonzero pending quantity replaces the ordered quantity. The source reference is set
        // after the line is added to the document.
        for (facturacion.ent.DocumentLine line : (Vector<facturacion.ent.DocumentLine>) order.getDetails()) {
            if (line.pendingQuantity.compareTo(BigDecimal.ZERO) != 0) {
                line.quantity = line.pendingQuantity;
            }
            document.addDetail(line);
            line.setSourceRef(order.linkRef);
        }
        refreshTotals();
        refreshCostCenterText();
        refreshButtons();
    }

    /**
     * Only shows instructions; guides are chosen on the guides step after selecting the supplier.
     */
    private void useDispatchGuide(ActionEvent event) {
        UtilI.showWarning(this,
                "Para facturar gu\u00edas de despacho, seleccione el proveedor y siga el curso normal.\nEl programa le permitir\u00e1 indicar gu\u00edas a facturar en la pantalla siguiente.");
    }

    /**
     * Starts a new invoice copied from an existing one: its type, lines, IVA basis, additional
     * taxes, texts and accounting ids, but not its number, date or guides. It warns about pending
     * guides, and without permission 1100 or 1110 only invoices dated on the server's date may be
     * read.
     */
    private void useSimilarInvoice(ActionEvent event) {
        InvoiceSearchDialog search = new InvoiceSearchDialog(this, true);
        if (search.getInternalId() == -1L) {
            return;
        }
        long number = search.getInternalId();
        int type = search.getDocumentType();
        facturacion.ent.Invoice original;
        try {
            original = search.loadInvoice();
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        if (original == null) {
            UtilI.showError(this, "NO EXISTE la " + facturacion.ent.DocumentTypes.getFullName(type) + " N\u00b0" + number);
            return;
        }
        int found = 0;
        int size;
        try {
            size = AppContext.DataAccess.getPendingGuides(AppContext.Session, original.supplierId).size();
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        if (size != 0) {
            UtilI.showWarning(this,
                    new StringBuilder().append("El proveedor tiene ").append(size).append(" gu\u00edas por facturar.\n")
                    .append("Tenga cuidado, por si en realidad lo que usted necesita es facturar una gu\u00eda.")
                    .toString());
        }
        if (!reutil.Permiso.ok(1100) && !reutil.Permiso.ok(1110)) {
            reutil.Fecha today;
            try {
                today = AppContext.DataAccess.getServerDate(AppContext.Session);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            if (original.emissionDate.compareTo(today) != 0) {
                UtilI.showError(this, "No tiene permiso para leer Facturas recibidas de fecha no actual");
                return;
            }
        }
        // The form is reset before loading the supplier; an empty name afterwards means the
        // supplier did not load, and the copy stops.
        resetDocument();
        loadSupplier(original.supplierId);
        if (supplierNameField.getText().length() == 0) {
            return;
        }
        document.documentType = original.documentType;
        if (document.documentType == facturacion.ent.DocumentTypes.INVOICE) {
            invoiceRadio.setSelected(true);
        } else if (document.documentType == facturacion.ent.DocumentTypes.EXEMPT_INVOICE) {
            exemptRadio.setSelected(true);
        } else if (document.documentType == facturacion.ent.DocumentTypes.ELECTRONIC_INVOICE) {
            electronicRadio.setSelected(true);
        } else {
            exemptElectronicRadio.setSelected(true);
        }
        document.pricesWithIva = original.pricesWithIva;
        // A pesos invoice adds its lines one by one. A foreign one takes lines, currency and both
        // sets of totals directly, shows currency and rate, then recalculates.
        if (original.currency == 0) {
            pricesWithIvaBox.setSelected(document.pricesWithIva == 1);
            for (facturacion.ent.DocumentLine line : (Vector<facturacion.ent.DocumentLine>) original.getDetails()) {
                document.addDetail(line);
            }
        } else {
            document.lines = original.lines;
            document.currency = original.currency;
            document.totals = original.totals;
            document.foreignTotals = original.foreignTotals;
            origCurrencyField.setText(Util.getSMoneda(document.currency));
            tcField.setText(Util.getCifraConPuntos(Util.quitarCeros(original.foreignTotals.rate)));
            document.recalculate();
            pricesWithIvaBox.setSelected(document.pricesWithIva == 1);
        }
        document.takeAdditionalTaxes(original);
        attentionField.setText(original.attention);
        commentField.setText(original.comment);
        quoteField.setText(original.quote);
        orderField.setText(original.purchaseOrderText);
        // Names are looked up for the copied ids; a failed lookup stops before the fields are
        // filled, leaving the copied data on the document.
        document.classificationId = original.classificationId;
        document.conceptId = original.conceptId;
        document.accountId = original.accountId;
        document.motiveId = original.motiveId;
        String motiveName;
        String conceptName;
        String accountName;
        try {
            motiveName = AppContext.DataAccess.getMotiveName(AppContext.Session, original.motiveId);
            conceptName = AppContext.DataAccess.getConceptName(AppContext.Session, document.conceptId);
            accountName = AppContext.DataAccess.getAccountName(AppContext.Session, original.accountId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        conceptField.setText(conceptName);
        accountField.setText(accountName);
        motiveField.setText(motiveName);
        refreshCostCenterText();
        refreshTotals();
        refreshButtons();
    }

    /**
     * Only the document's branch id and the shown name change.
     */
    private void selectBranch(ActionEvent event) {
        SeleccionSucursalDialog dialog = new SeleccionSucursalDialog(this, true);
        if (dialog.obtenerSucursal() == null) {
            return;
        }
        reutil.Sucursal branch = (reutil.Sucursal) dialog.obtenerSucursal();
        document.branchId = branch.id;
        branchField.setText(branch.nombre);
    }

    /**
     * Choosing a motive also confirms it, which step 3 requires.
     */
    private void selectMotive(ActionEvent event) {
        PurchaseReasonDialog dialog = new PurchaseReasonDialog(this, true);
        if (dialog.getSelected() == null) {
            return;
        }
        facturacion.ent.PurchaseReason motive = (facturacion.ent.PurchaseReason) dialog.getSelected();
        document.motiveId = motive.id;
        motiveField.setText(motive.name);
        motiveBox.setSelected(true);
        refreshButtons();
        nextButton.requestFocus();
    }

    /**
     * Clears the motive id and text; step 3 then rejects the step when the context requires a
     * motive.
     */
    private void clearMotive(ActionEvent event) {
        document.motiveId = 0;
        motiveField.setText("");
        refreshButtons();
    }

    /**
     * Deletes an existing invoice and reloads its data so it can be saved again. The original is
     * deleted right after the user confirms and before nextStep runs, which is what lets the
     * duplicate number check at step 0 pass for the same number. Its period becomes the suggested
     * one, and its guides, references, lines and texts are restored.
     */
    private void redoInvoice(ActionEvent event) {
        InvoiceSearchDialog search = new InvoiceSearchDialog(this, true);
        if (search.getInternalId() == -1L) {
            return;
        }
        long number = search.getInternalId();
        int type = search.getDocumentType();
        facturacion.ent.Invoice original;
        try {
            original = search.loadInvoice();
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        if (original == null) {
            UtilI.showError(this, "YA EXIST\u00cdA la " + facturacion.ent.DocumentTypes.getFullName(type) + " N\u00b0" + number);
            return;
        }
        if (original.cancelled == 1) {
            UtilI.showError(this, "La Factura indicada EST\u00c1 ANULADA, no tiene datos que rescatar.");
            return;
        }
        // Without permission 1100 or 1110, only invoices dated on the server's date may be
        // re-registered.
        if (!reutil.Permiso.ok(1100) && !reutil.Permiso.ok(1110)) {
            reutil.Fecha today;
            try {
                today = AppContext.DataAccess.getServerDate(AppContext.Session);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            if (original.emissionDate.compareTo(today) != 0) {
                UtilI.showError(this, "No tiene permiso para leer Facturas recibidas de fecha no actual");
                return;
            }
        }
        if (!UtilI.confirm(this,
                "La factura original se ELIMINAR\u00c1, y a continuaci\u00f3n podr\u00e1 modificar datos para guardar nuevamente.\nDesea continuar?")) {
            return;
        }
        try {
            AppContext.DataAccess.deletePurchaseDocument(AppContext.Session, original.number, original.documentType, original.supplierId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        resetDocument();
        // A failed period lookup is shown and leaves no suggestion, but the process continues.
        try {
            suggestedRate = AppContext.CatalogService.getPeriod(AppContext.Session, original.periodId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            suggestedRate = null;
        }
        loadSupplier(original.supplierId);
        // An empty RUT after loading means the supplier did not load; the original is already
        // deleted at this point.
        if (rutField.getText().length() == 0) {
            return;
        }
        document.documentType = original.documentType;
        if (document.documentType == facturacion.ent.DocumentTypes.INVOICE) {
            invoiceRadio.setSelected(true);
        } else if (document.documentType == facturacion.ent.DocumentTypes.EXEMPT_INVOICE) {
            exemptRadio.setSelected(true);
        } else if (document.documentType == facturacion.ent.DocumentTypes.ELECTRONIC_INVOICE) {
            electronicRadio.setSelected(true);
        } else {
            exemptElectronicRadio.setSelected(true);
        }
        invoiceNumberField.setText("" + original.number);
        // One nextStep validates step 0; the guides are loaded after it and their references are
        // copied from the original.
        nextStep();
        int hasGuides = 0;
        try {
            if (original.guideRefs.size() > 0) {
                hasGuides = 1;
                for (int i = 0; i < original.guideRefs.size(); i++) {
                    facturacion.ent.GuideRef ref = (facturacion.ent.GuideRef) original.guideRefs.get(i);
                    facturacion.ent.DispatchGuide guide = AppContext.DataAccess.loadGuide(AppContext.Session, ref.number, ref.type, original.supplierId);
                    selectedGuides.add(guide);
                }
            }
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        document.sourceInfo = original.sourceInfo;
        document.guideRefs = original.guideRefs;
        if (hasGuides != 0) {
            refreshGuidesTable();
        }
        document.pricesWithIva = original.pricesWithIva;
        if (original.currency == 0) {
            pricesWithIvaBox.setSelected(document.pricesWithIva == 1);
            for (facturacion.ent.DocumentLine line : (Vector<facturacion.ent.DocumentLine>) original.getDetails()) {
                document.addDetail(line);
            }
        } else {
            document.lines = original.lines;
            document.currency = original.currency;
            document.totals = original.totals;
            document.foreignTotals = original.foreignTotals;
            origCurrencyField.setText(Util.getSMoneda(document.currency));
            tcField.setText(Util.getCifraConPuntos(Util.quitarCeros(original.foreignTotals.rate)));
            document.recalculate();
            pricesWithIvaBox.setSelected(document.pricesWithIva == 1);
        }
        document.takeAdditionalTaxes(original);
        attentionField.setText(original.attention);
        commentField.setText(original.comment);
        quoteField.setText(original.quote);
        orderField.setText(original.purchaseOrderText);
        guidesField.setText(original.guideNumbers);
        document.accountId = original.accountId;
        document.motiveId = original.motiveId;
        document.conceptId = original.conceptId;
        String motiveName;
        String conceptName;
        String accountName;
        try {
            motiveName = AppContext.DataAccess.getMotiveName(AppContext.Session, original.motiveId);
            conceptName = AppContext.DataAccess.getConceptName(AppContext.Session, document.conceptId);
            accountName = AppContext.DataAccess.getAccountName(AppContext.Session, original.accountId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        refreshCostCenterText();
        motiveField.setText(motiveName);
        conceptField.setText(conceptName);
        accountField.setText(accountName);
        refreshTotals();
        refreshButtons();
    }

    /**
     * The dialog's lines replace document lines by position starting from 0, then the document's
     * cost center data is updated and the text rebuilt.
     */
    private void editCostCenters(ActionEvent event) {
        MultiCostCenterDialog dialog = new MultiCostCenterDialog(this, true, document.getCostCenterLines(), true);
        if (dialog.getResult() == null) {
            return;
        }
        for (int i = 0; i < dialog.getResult().size(); i++) {
            facturacion.ent.DocumentLine line = (facturacion.ent.DocumentLine) dialog.getResult().get(i);
            document.lines.set(i, line);
        }
        document.updateCostCenters();
        refreshCostCenterText();
        refreshButtons();
    }

    private void addPurchaseOrder(ActionEvent event) {
        loadPurchaseOrder(false);
    }

    /**
     * Formats the observations, turns loaded orders into references and saves the document with
     * its stock lines in a single call; an empty Vector is passed as the first list. On error
     * nothing is marked finished. Success sets finished, which unlocks printing, payment and
     * TERMINAR.
     */
    private void save(ActionEvent event) {
        document.observations = Util.formatear(observationsArea.getText());
        Vector orderRefs = new Vector<>();
        for (int i = 0; i < purchaseOrders.size(); i++) {
            orderRefs.add(((facturacion.ent.PurchaseOrder) purchaseOrders.get(i)).toReference());
        }
        try {
            AppContext.DataAccess.savePurchaseInvoice(AppContext.Session, document, new Vector(), stockLines, orderRefs);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        finished = true;
        refreshButtons();
    }

    private void printInvoice(ActionEvent event) {
        InvoicePrinter printer = new InvoicePrinter(this, null);
        printer.loadInvoice(document);
        printer.printInvoice();
    }

    /**
     * When this dialog is modal and owned by another dialog, the payment dialog is owned by that
     * owner; otherwise by this dialog. Either way it opens non-modal.
     */
    private void registerPayment(ActionEvent event) {
        if (isModal() && getParent() instanceof JDialog) {
            new PaymentDialog2((JDialog) getParent(), false, document.number, document.documentType, document.supplierId);
        } else {
            new PaymentDialog2(this, false, document.number, document.documentType, document.supplierId);
        }
    }

    private void printBarcodes(ActionEvent event) {
        new BarcodePrintDialog(this, false, document);
    }

    /**
     * Asks the server for the next number for the selected type and this supplier and puts it in
     * the field; step 0 still checks it as usual.
     */
    private void autoNumber(ActionEvent event) {
        int number;
        int documentType;
        if (invoiceRadio.isSelected()) {
            documentType = facturacion.ent.DocumentTypes.INVOICE;
        } else if (exemptRadio.isSelected()) {
            documentType = facturacion.ent.DocumentTypes.EXEMPT_INVOICE;
        } else if (electronicRadio.isSelected()) {
            documentType = facturacion.ent.DocumentTypes.ELECTRONIC_INVOICE;
        } else {
            documentType = facturacion.ent.DocumentTypes.ELECTRONIC_EXEMPT_INVOICE;
        }
        try {
            number = AppContext.DataAccess.nextInvoiceNumber(AppContext.Session, documentType, document.supplierId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        invoiceNumberField.setText("" + number);
    }

    /**
     * Presses Next repeatedly until a step fails or step 5 is reached, then saves. previousStep is
     * compared with step to detect a failure, since a failed step returns without incrementing.
     * Example: from step 2 with everything valid, the steps run 2, 3, 4 (or skip it), 5, then
     * save.
     */
    private void ready(ActionEvent event) {
        int previousStep;
        do {
            if (step == 5) {
                save((ActionEvent) null);
                return;
            }
            previousStep = step;
            nextStep();
        } while (previousStep < step);
    }

    /**
     * -1 means cancelled. 0 returns to pesos by clearing the conversion. Any other currency asks
     * for a rate with 2 decimals, applies it and switches the view to that currency, whose symbol
     * becomes the label of usdRadio.
     */
    private void selectOrigCurrency(ActionEvent event) {
        reutil.VObtTipoMoneda dialog = new reutil.VObtTipoMoneda(this, true);
        if (dialog.get() == -1) {
            return;
        }
        if (dialog.get() != 0) {
            BigDecimal rate = UtilI.askDecimal(this, "Tipo Cambio?", (Object) null, 0L, false, 2);
            if (rate == null) {
                return;
            }
            document.setForeignCurrency(dialog.get(), rate);
            refreshTotals();
            origCurrencyBox.setSelected(true);
            usdRadio.setText(Util.getSMoneda(document.currency));
            usdRadio.setSelected(true);
            refreshButtons();
        } else {
            document.clearForeignCurrency();
            tcField.setText("");
            origCurrencyBox.setSelected(true);
            clpRadio.setSelected(true);
            refreshTotals();
            refreshButtons();
        }
    }

    /**
     * Switching views redraws totals and details in the newly selected currency.
     */
    private void usdChanged(ItemEvent event) {
        if (usdRadio.isSelected()) {
            refreshTotals();
            refreshButtons();
        }
    }

    private void clpChanged(ItemEvent event) {
        if (clpRadio.isSelected()) {
            refreshTotals();
            refreshButtons();
        }
    }

    private void origCurrencyChanged(ItemEvent event) {
        refreshButtons();
    }

    /**
     * Applies a new rate to the current currency and shows it formatted; totals are redrawn from
     * the converted document.
     */
    private void changeExchangeRate(ActionEvent event) {
        BigDecimal rate = UtilI.askDecimal(this, "Tipo Cambio?", (Object) null, 0L, false, 2);
        if (rate == null) {
            return;
        }
        document.setForeignCurrency(document.currency, rate);
        tcField.setText(Util.getCifraConPuntos(Util.quitarCeros(rate)));
        refreshTotals();
        refreshButtons();
    }

    private void extraMenuPressed(MouseEvent event) {
        detailMenu.show(event.getComponent(), event.getX(), event.getY());
    }

    /**
     * Applies the dialog's global surcharges, then replaces each line by position with the
     * dialog's version of it.
     */
    private void addInternalSurcharges(ActionEvent event) {
        SurchargeDialog2 dialog = new SurchargeDialog2(this, true, document);
        if (dialog.getGlobalSurcharges() == null) {
            return;
        }
        document.applySurcharges(dialog.getGlobalSurcharges());
        for (int i = 0; i < dialog.getDetails().size(); i++) {
            facturacion.ent.DocumentLine line = (facturacion.ent.DocumentLine) dialog.getDetails().get(i);
            document.replaceLine(line, i);
        }
        refreshTotals();
        refreshButtons();
    }

    /**
     * Moves the selected line one place down and keeps it selected. After recalculate the code
     * checks whether the line sits at the target position and otherwise keeps the old row
     * selected. Example: row 2 moves to row 3. The last row cannot move down.
     */
    private void moveDetailDown(ActionEvent event) {
        int selectedRow = detailsTable.getSelectedRow();
        if (selectedRow == -1 || selectedRow >= document.lines.size() - 1) {
            return;
        }
        facturacion.ent.DocumentLine line = (facturacion.ent.DocumentLine) document.lines.get(selectedRow);
        document.lines.remove(line);
        document.lines.insertElementAt(line, selectedRow + 1);
        document.recalculate();
        refreshDetailsTable();
        if (document.lines.get(selectedRow + 1) == line) {
            detailsTable.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
        } else {
            detailsTable.setRowSelectionInterval(selectedRow, selectedRow);
        }
        refreshButtons();
    }

    /**
     * Mirror of moveDetailDown: the first row cannot move up, and the selection follows the line
     * when recalculate leaves it at the new position.
     */
    private void moveDetailUp(ActionEvent event) {
        int selectedRow = detailsTable.getSelectedRow();
        if (selectedRow <= 0) {
            return;
        }
        facturacion.ent.DocumentLine line = (facturacion.ent.DocumentLine) document.lines.get(selectedRow);
        document.lines.remove(line);
        document.lines.insertElementAt(line, selectedRow - 1);
        document.recalculate();
        refreshDetailsTable();
        if (document.lines.get(selectedRow - 1) == line) {
            detailsTable.setRowSelectionInterval(selectedRow - 1, selectedRow - 1);
        } else {
            detailsTable.setRowSelectionInterval(selectedRow, selectedRow);
        }
        refreshButtons();
    }

    /**
     * Multiplies each unit price by the factor, rounding to whole units in pesos and to 2 decimals
     * otherwise. Example: 850 times 1.5 gives 1275, and 12.345 times 2 gives 24.69 in a foreign
     * currency.
     */
    private void multiplyValues(ActionEvent event) {
        BigDecimal factor = UtilI.askDecimal(this, "Factor?", (Object) null, 0L, false, 6);
        if (factor == null) {
            return;
        }
        for (int i = 0; i < document.lines.size(); i++) {
            facturacion.ent.DocumentLine line = (facturacion.ent.DocumentLine) document.lines.get(i);
            line.unitPrice = line.unitPrice.multiply(factor);
            if (document.priceCurrency == Util.MONEDA_PESOS) {
                line.unitPrice = Util.round(line.unitPrice, 0);
            } else {
                line.unitPrice = Util.round(line.unitPrice, 2);
            }
        }
        document.recalculate();
        refreshTotals();
        refreshButtons();
    }

    /**
     * Only available with pesos shown. The field total sums all tax amounts, and
     * creditableExtraTax sums only those with fiscalCredit 1. Taxes of 300 (creditable) and 200 give
     * 500 and 300.
     */
    private void extraTaxLinkClicked(MouseEvent event) {
        if (!clpRadio.isSelected()) {
            UtilI.showWarning(this, "Primero solicite mostrar valores en pesos por favor");
            return;
        }
        ImpuestosDialog dialog = new ImpuestosDialog(this, true, document, mode);
        if (dialog.getImpuestos() == null) {
            return;
        }
        // The dialog's list replaces the extra taxes as a whole. surchargeField shows the full
        // sum, which step 2 reads back into additionalTaxes.
        document.totals.extraTaxes = dialog.getImpuestos();
        long total = 0L;
        long creditable = 0L;
        for (int i = 0; i < document.totals.extraTaxes.size(); i++) {
            facturacion.ent.Discount tax = (facturacion.ent.Discount) document.totals.extraTaxes.get(i);
            total += tax.amount.longValue();
            if (tax.fiscalCredit == 1) {
                creditable += tax.amount.longValue();
            }
        }
        surchargeField.setText("" + total);
        document.totals.creditableExtraTax = new BigDecimal(creditable);
        refreshButtons();
    }

    private void selectAccount(ActionEvent event) {
        ChartAccountDialog dialog = new ChartAccountDialog(this, true);
        if (dialog.getSelectedAccount() == null) {
            return;
        }
        facturacion.ent.Account account = dialog.getSelectedAccount();
        document.accountId = account.id;
        accountField.setText(account.name);
    }

    /**
     * Clearing returns to "primero disponible" with period id 0 and no manual period, so step 2
     * may apply a suggested one again.
     */
    private void clearPeriod(ActionEvent event) {
        document.periodId = 0;
        periodField.setText("primero disponible");
        selectedRate = null;
        refreshButtons();
    }

    /**
     * Relinks the selected line to another product's code and id while keeping its description and
     * type.
     */
    private void correctProduct(ActionEvent event) {
        int selectedRow = detailsTable.getSelectedRow();
        facturacion.ent.DocumentLine line = (facturacion.ent.DocumentLine) document.lines.get(selectedRow);
        facturacion.ent.Product2 product = new ProductSearchDialog(this, true, line.description).getSelectedProduct();
        if (product == null) {
            return;
        }
        line.code = product.code;
        line.productId = product.id;
        refreshDetailsTable();
        refreshButtons();
    }

    private void selectConcept(ActionEvent event) {
        ConceptSelectDialog dialog = new ConceptSelectDialog(this, true);
        if (dialog.getSelectedConcept() == null) {
            return;
        }
        facturacion.ent.Concept concept = dialog.getSelectedConcept();
        document.conceptId = concept.id;
        conceptField.setText(concept.name);
    }

    /**
     * Unlike correctProduct, this takes the new product's name and sets the line type to 0, but
     * keeps the old code.
     */
    private void changeProduct(ActionEvent event) {
        int selectedRow = detailsTable.getSelectedRow();
        facturacion.ent.DocumentLine line = (facturacion.ent.DocumentLine) document.lines.get(selectedRow);
        ProductSearchDialog search = new ProductSearchDialog(this, true);
        if (search.getSelectedProduct() == null) {
            return;
        }
        facturacion.ent.Product2 product = search.getSelectedProduct();
        line.productId = product.id;
        line.description = product.name;
        line.lineType = 0;
        refreshDetailsTable();
        refreshButtons();
    }

    /**
     * Requires pesos view and a valid IVA, which is stored into the document before the dialog
     * opens so the dialog works with the IVA currently typed. The returned lines replace the old
     * ones and their amounts are summed into nonRecoverableVat; step 2 later rejects a sum above
     * the IVA.
     */
    private void ivaNoRecLinkClicked(MouseEvent event) {
        if (!clpRadio.isSelected()) {
            UtilI.showWarning(this, "Primero solicite mostrar valores en pesos por favor");
            return;
        }
        if (!reutil.Validador.esLong(ivaField.getText())) {
            UtilI.showWarning(this, "Primero indique la cantidad de IVA del documento");
            ivaField.requestFocus();
            return;
        }
        document.totals.vat = new BigDecimal(Long.parseLong(ivaField.getText()));
        IvaNoRecuperableDialog dialog = new IvaNoRecuperableDialog(this, true, document, mode);
        if (dialog.getListaIva() == null) {
            return;
        }
        document.totals.nonRecoverableVatLines = dialog.getListaIva();
        document.totals.nonRecoverableVat = 0L;
        for (int i = 0; i < document.totals.nonRecoverableVatLines.size(); i++) {
            facturacion.ent.Discount2 item = (facturacion.ent.Discount2) document.totals.nonRecoverableVatLines.get(i);
            document.totals.nonRecoverableVat += item.amount;
        }
        ivaNoRecField.setText("" + document.totals.nonRecoverableVat);
        refreshButtons();
    }
}
