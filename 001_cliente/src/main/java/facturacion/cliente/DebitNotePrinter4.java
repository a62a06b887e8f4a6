/*
 * Drives a five-tab wizard that builds a debit note for one client, checks it, saves it through
 * AppContext.DataAccess, and then prints it, sends it or records a payment for it. Every listener
 * callback on the dialog comes back to this class, which picks a private handler by event source;
 * each handler changes the shared `document` and then calls refreshAmounts and/or refreshButtons
 * so the screen matches it. The `step` field is the index of the only enabled tab: advanceStep
 * checks the current tab and moves forward, goBack moves back, and both skip the stock tab (index
 * 3) when `autoStockUpdate` is 0. The `saved` and `printed` flags gate the last tab's buttons and
 * the close prompts. resetDocument starts a fresh note on the same dialog after cancel or after
 * the final step.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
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
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.math.BigDecimal;
import java.rmi.RemoteException;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.Anulacion;
import facturacion.ent.Balance;
import facturacion.ent.Client;
import facturacion.ent.CompanyConfig;
import facturacion.ent.Concept;
import facturacion.ent.Contact;
import facturacion.ent.CostCenter;
import facturacion.ent.CreditNote;
import facturacion.ent.DescriptionTemplate;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.EstadoEnvio;
import facturacion.ent.Impuesto;
import facturacion.ent.Invoice;
import facturacion.ent.LineDetail;
import facturacion.ent.MissingItem;
import facturacion.ent.PaymentCondition;
import facturacion.ent.PaymentPlan;
import facturacion.ent.Price;
import facturacion.ent.PrintRequest;
import facturacion.ent.Product2;
import facturacion.ent.ProductStock;
import facturacion.ent.SaveResult;
import facturacion.ent.Seller;
import facturacion.ent.SendStatus;
import facturacion.ent.Warehouse;
import reutil.Impresora;
import reutil.Sucursal;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Archivo;
import reutil.Validador;
import reutil.PdfViewer;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;
import reutil.Fecha;

public class DebitNotePrinter4 extends JDialog implements ActionListener,
                                                  ItemListener, KeyListener,
                                                  MouseListener,
                                                  MouseMotionListener,
                                                  WindowListener {

    /**
     * Runs from 0 to 4 and matches the tab order in buildComponents; refreshButtons enables only
     * the tab at this index, so the user can move between tabs only with the navigation buttons.
     */
    private int step = 0; // current wizard step
    /**
     * Passed to every line-editing dialog; in this class only resetDocument assigns it, and it
     * sets 3.
     */
    private int mode;
    /**
     * Set when a save throws RemoteException and cleared by a later successful save or a "YA
     * EXISTE" error; while true, refreshButtons shows connectionLabel and disables navigation and
     * number editing.
     */
    private boolean connectionFailed = false;
    private Client client = new Client(); // current client
    /**
     * loadAddress reads this to choose between the client's own fields and the branch fields;
     * loadClientById presets it to the first branch flagged facturacionAqui==1.
     */
    private Sucursal clientAddress = null; //null means headquarters
    /**
     * The note being built and shared by every handler; resetDocument replaces it with a new
     * Invoice, so handlers must read it again rather than keep a reference across a reset.
     */
    private Invoice document;
    /**
     * Built in initialize over normalPreviewPanel; when step 3 completes it receives the document
     * via setNote, and printDocument asks it to confirm printing when AppContext.directPrinting is
     * on.
     */
    private DebitNotePrinter linesEditor;
    /**
     * Built over electronicPreviewPanel; saveDocument hands it the document to reject electronic
     * notes that do not fit on one page, and hands it the document again after save so it carries
     * the assigned number.
     */
    private ElectronicPrinter pdfPreview;
    /**
     * Set only by printDocument when one of its print paths finishes; the final step and
     * closeDialog ask for confirmation while it is false.
     */
    private boolean printed = false;
    /**
     * Set by saveDocument after the server accepts the note; refreshButtons uses it to lock
     * editing and navigation and to unlock print, payment and send buttons.
     */
    private boolean saved = false;
    /**
     * Created when tab 1 is completed and autoStockUpdate is 1; stays null otherwise, which is why
     * refreshStockTable checks for null before using it.
     */
    private StockAllocator stockUpdate = null; //controller of stock changes
    /**
     * Copied from companyConfig.autoStock when tab 1 is completed and forced to 0 unless the
     * modality is quantity correction; 0 makes the stock tab skipped in both directions and leaves
     * the stock lines out of the save.
     */
    private int autoStockUpdate = 0;
    /**
     * The warehouse list from companyConfig, read when tab 1 is completed; its size decides
     * whether the other-warehouse controls are shown.
     */
    private Vector warehouses;
    /**
     * Not cleared by resetDocument, so a period picked for one note is applied again to the next
     * one; when still null, it is looked up from the issue date when tab 1 is completed.
     */
    private AccountingPeriod accountingPeriod = null;
    /**
     * The issuing branch; resetDocument sets it to the login branch and chooseBranch may replace
     * it; completing tab 2 builds the issuer snapshot from it.
     */
    private Sucursal branch = null;
    /**
     * Loaded once in initialize; resetDocument, the price-mode and code-panel settings, printing
     * and stock setup all read it, so nothing can use the dialog before initialize succeeds.
     */
    private CompanyConfig companyConfig = null;
    /**
     * Started by sendToSii; in the electronic-sending print path, printDocument requires it to
     * exist and report SendStatus.SENT before generating the PDF.
     */
    private PdfDocumentTask sendTask = null;
    /**
     * Started after an electronic note is saved without a manual number; printDocument reads its
     * estado to decide whether printing is allowed, and resetDocument and closeDialog cancel it.
     */
    private SiiSendMonitor pdfTask = null;

    /**
     * When true, the user types the folio even for electronic notes, no SII monitor is started
     * after save, and legacyDocumentLabel is shown.
     */
    private boolean manualNumber = false;

    /**
     * If initialize fails (for example the company configuration cannot be loaded), the dialog is
     * disposed before it is ever shown.
     */
    public DebitNotePrinter4(JFrame parent, boolean modal) {
        super(parent, modal);

        if (!initialize()) {
            dispose();
            return;
        }

        UtilI.showWindow(this);

    }

    /**
     * manualNumber is assigned before initialize because initialize and the refreshButtons call
     * inside resetDocument already read it.
     */
    public DebitNotePrinter4(JFrame parent, boolean modal, boolean manualNumber) {
        super(parent, modal);

        this.manualNumber = manualNumber;

        if (!initialize()) {
            dispose();
            return;
        }

        UtilI.showWindow(this);

    }

    /**
     * Returns false only when the company configuration cannot be loaded; the components must
     * exist first because every later statement and resetDocument use them.
     */
    private boolean initialize() {

        buildComponents();

        legacyDocumentLabel.setVisible(manualNumber);

        // The send panel is shown only when AppContext.electronicSending is on, and it starts on
        // the "feReal" card, which holds the SII progress bar and the notice label.
        sendPanel.setVisible(AppContext.electronicSending);
        UtilI.showCard(sendPanel, "feReal");
        testCasePanel.setVisible(false);

        // Selection changes in the stock-out table and the detail table are passed to helper
        // listeners that receive this dialog.
        stockOutTable.getSelectionModel().addListSelectionListener(new DebitNoteSelectionReloader(this));
        detailTable.getSelectionModel().addListSelectionListener(new DebitNoteSelectionRefresher(this));

        // Besides loading the configuration, this writes DocumentTypes.companyCode and the current
        // branch's formatVersion into shared static state; advanceStep later compares today with
        // that formatVersion to decide whether the issue-date check is shown.
        try {
            companyConfig = AppContext.DataAccess.loadCompanyConfig(AppContext.Session, DocumentTypes.currentBranch.id);
            DocumentTypes.companyCode = companyConfig.companyCode;
            DocumentTypes.currentBranch.formatVersion = companyConfig.formatVersion;
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }

        // The quick code-entry box under the detail table appears only when
        // companyConfig.codeEntry is 1; several handlers return focus to it when it is visible.
        codePanel.setVisible(companyConfig.codeEntry == 1);

        linesEditor = new DebitNotePrinter(this,
                                           normalPreviewPanel,
                                           companyConfig.printFormat);
        pdfPreview = new ElectronicPrinter(this,
                                       electronicPreviewPanel,
                                       companyConfig.electronicFormat);
        // The preview editors and the centered layout must exist before resetDocument, which ends
        // in refreshButtons and clearClient.
        UtilI.centerPanel(moreDataPanel, moreDataTab);
        resetDocument();

        return true;

    }

    /**
     * Recomputes the enabled and visible state of every control from step, saved,
     * connectionFailed, the document's modality and lines, the table selections and the Permiso
     * checks; it needs a non-null document and is called after almost every change.
     */
    final void refreshButtons() {

        // The manual "send to SII" button exists only with electronic sending and an electronic
        // document type, and works only after save while no PDF task is running.
        sendSiiButton.setVisible(AppContext.electronicSending && DocumentTypes.isElectronic(document.docType));
        sendSiiButton.setEnabled(saved && !pdfProgress.isVisible());

        // Going back is allowed from tab 1 onward until the note is saved; after save the wizard
        // can only finish.
        previousButton.setEnabled(step >= 1 && !saved);
        viewClientButton.setEnabled(rutField.getText().length() != 0);
        headquartersButton.setEnabled(rutField.getText().length() != 0);
        branchSelectButton.setEnabled(rutField.getText().length() != 0);
        // On tab 0 the next button needs a selected client (a non-empty RUT field); from tab 2 on
        // it is enabled until the final-step override below.
        nextButton.setEnabled(step > 1 ||
                              rutField.getText().length() != 0);

        doneButton.setEnabled(step >= 1 &&
                              !saved);

        this.cancelButton.setEnabled(!saved);

        // All five tabs are disabled and then only the current one is enabled and selected, so
        // clicking a tab header cannot skip the checks in advanceStep.
        for (int i = 0; i <= 4; i++) {
            tabs.setEnabledAt(i, false);
        }
        tabs.setEnabledAt(step, true);
        tabs.setSelectedIndex(step);

        // On the last tab the next button becomes "TERMINAR" and works only once the note is
        // saved.
        if (step < 4) {
            nextButton.setText("Siguiente >");
        }
        else {
            nextButton.setText("TERMINAR");
            nextButton.setEnabled(saved);
        }

        // The number can be typed before save when it is manual, when electronic invoicing is off,
        // or when the type is not supported online; otherwise the folio comes back from the server
        // in saveDocument.
        numberField.setEditable(!saved &&
                                (manualNumber ||
                                 !AppContext.electronicInvoicing ||
                                 !DocumentTypes.isSupportedOnline(AppContext.Session, document.docType))
                                );

        // The same condition, but after save, offers renumbering through correctNumber.
        correctNumberButton.setVisible(saved &&
                               (manualNumber ||
                                !AppContext.electronicInvoicing ||
                                !DocumentTypes.isSupportedOnline(AppContext.Session, document.docType))
        );

        saveButton.setEnabled(!saved);

        // The notice about what was sent to the client is shown only for a saved electronic note
        // with client sending on and an automatic number.
        electronicNoticeLabel.setVisible(saved && DocumentTypes.isElectronic(document.docType)
                                         && AppContext.sendsToClients && !manualNumber);

        printButton.setEnabled(saved);
        sendEmailButton.setEnabled(saved && DocumentTypes.isElectronic(document.docType) && AppContext.electronicSending);
        paymentButton.setEnabled(saved);
        // Stock row buttons follow the stock-out table: remove and change quantity need a selected
        // row, remove-all needs at least one row.
        removeItemButton.setEnabled(stockOutTable.getSelectedRow() != -1);
        removeAllButton.setEnabled(stockOutTable.getRowCount() != 0);

        changeQuantityButton.setEnabled(stockOutTable.getSelectedRow() != -1);

        // Price mode can change only outside annulment mode and while the document is empty or its
        // allowsTaxModeChange permits it, because onTaxIncludedChanged recalculates every line.
        taxIncludedCheck.setEnabled(document.modality != Invoice.NOTE_ANNULMENT &&
                                    (document.lines.size() == 0 || document.allowsTaxModeChange()));

        clearPaymentTermsButton.setEnabled(paymentTermsField.getText().length() > 0);

        // The selected detail row, if any, decides below whether the assign-invoice menu item
        // applies.
        int i = detailTable.getSelectedRow();
        DocumentLine l = null;
        if (i != -1) {
            l = (DocumentLine) document.lines.get(i);
        }
        // The "..." line menu exists only in price-correction mode, the only mode in which
        // assignInvoiceToLine is offered.
        lineMenuButton.setVisible(document.modality == Invoice.PRICE_CORRECTION);

        // Assigning an origin invoice applies only to a selected line without product and without
        // details, that is a free line not yet tied to any invoice line.
        assignInvoiceMenuItem.setEnabled(l != null && l.productId == 0 &&
                                         l.details.size() == 0 && document.modality == Invoice.PRICE_CORRECTION);

        // Annulment notes take their lines from a credit note; the other modalities take them from
        // invoices.
        creditNoteButton.setVisible(document.modality == Invoice.NOTE_ANNULMENT);
        invoiceButton.setVisible(document.modality != Invoice.NOTE_ANNULMENT);

        // The product and service buttons are hidden here; the free item button appears only for
        // price correction, and discount and surcharge appear for price or quantity correction.
        boolean itemButtons = false;
        boolean bCorrec = document.modality == Invoice.PRICE_CORRECTION;
        boolean bCorrecCant = bCorrec || document.modality == Invoice.QUANTITY_CORRECTION;

        productButton.setVisible(itemButtons);
        serviceButton.setVisible(itemButtons);
        freeItemButton.setVisible(bCorrec);
        discountButton.setVisible(bCorrecCant);
        surchargeButton.setVisible(bCorrecCant);

        // This label replaces the one set in buildComponents, and addFreeItem's confirmation text
        // refers to it.
        freeItemButton.setText("Recargo omitido");

        relatedInvoicesField.setEditable(false);

        // After a connection failure the user is kept on the print tab; only save (and its retry)
        // stays usable, because the note may already be stored on the server.
        connectionLabel.setVisible(connectionFailed);
        if (connectionFailed) {
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
            this.cancelButton.setEnabled(false);
            doneButton.setEnabled(false);
            numberField.setEditable(false);
        }

        // The permission checks run last, so their results override everything set above.
        if (Permiso.ok(7007)) {
            paymentTermsButton.setEnabled(false);
        }

        if (!Permiso.ok(2205)) {
            freeItemButton.setEnabled(false);
        }

        if (!Permiso.ok(922)) {
            productButton.setVisible(false);
            serviceButton.setVisible(false);
            freeItemButton.setVisible(false);
        }
        if (!Permiso.ok(1363)) {
            sellerButton.setEnabled(false);
        }
        if (!Permiso.ok(530)) {
            addItemButton.setEnabled(false);
            removeItemButton.setEnabled(false);
            removeAllButton.setEnabled(false);
            changeQuantityButton.setEnabled(false);
            changeModeButton.setEnabled(false);
        }
        if (Permiso.ok(7001)) {
            printButton.setEnabled(false);
        }

    }

    /**
     * Starts a new note on the same dialog: it stops the background tasks, builds a fresh Invoice,
     * resets flags, radios and client, and returns to tab 0.
     */
    private void resetDocument() {

        step = 0;
        connectionFailed = false;
        stockUpdate = null;
        // The send and monitor tasks belong to the previous note, so they are stopped before their
        // progress bars are hidden.
        if (sendTask != null) {
            sendTask.requestStop();
        }
        pdfProgress.setVisible(false);
        if (pdfTask != null) {
            pdfTask.cancel();
        }
        siiProgress.setVisible(false);
        Fecha now;
        BigDecimal vatRate;
        if (document != null &&
            document.issueDate != null) { //keep issue date and vat rate of the previous document
            now = document.issueDate;
            vatRate = document.totals.taxRate;
        }
        else {
            // With no previous date, today is used; the cached configuration VAT rate is reused
            // when the configuration date is today, and otherwise the current rate is fetched; if
            // that fetch fails the method returns before the new document is built, leaving the
            // previous one in place.
            now = new Fecha();
            if (now.compareTo(companyConfig.date)==0) {
                vatRate = companyConfig.vatRate;
            }
            else {
                try {
                    vatRate = AppContext.CatalogService.getIvaRate(AppContext.Session);
                }
                catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
            }
        }
        // A new Invoice replaces the old one; issueDate and date start as the same Fecha object.
        document = new Invoice();
        document.docType = DocumentTypes.DEBIT_NOTE;
        document.issueDate = document.date = now;
        document.totals.taxRate = vatRate;

        // The default document-type radio follows the company configuration; any value other than
        // the paper debit note selects the electronic one.
        if (companyConfig.defaultDocType == DocumentTypes.DEBIT_NOTE) {
            debitRadio.setSelected(true);
        }
        else {
            electronicDebitRadio.setSelected(true);
        }
        // Only tax-included mode is set here; loadDocumentData then mirrors document.taxIncluded
        // into the checkbox.
        if (companyConfig.priceMode == DocumentTypes.TAX_INCLUDED) {
            document.taxIncluded = 1;
        }

        loadDocumentData();

        // A period chosen for an earlier note is carried over because resetDocument does not clear
        // accountingPeriod.
        if (accountingPeriod != null) {
            document.periodId = accountingPeriod.id;
            periodField.setText("" + accountingPeriod);
        }
        branch = DocumentTypes.defaultBranch; //branch chosen at login
        document.branchId = branch.id;
        branchField.setText(branch.nombre);

        // Changing the issuing branch needs a permission; the branch shown starts as the login
        // branch.
        branchButton.setEnabled(Permiso.ok(3));
        // Zero payment days makes the due date equal to the issue date until a client or condition
        // sets other terms.
        setPaymentTerms(0);
        saved = false;
        printed = false;
        modalityLabel.setText("");
        // The modality radios are cleared and enabled again, since completing tab 0 disables them
        // for the rest of the note.
        modeGroup.clearSelection();
        annulmentRadio.setEnabled(true);
        quantityRadio.setEnabled(true);
        priceRadio.setEnabled(true);
        // mode is set before refreshButtons and clearClient run, and the line dialogs receive it
        // later.
        mode = 3;
        refreshButtons();
        clearClient();
        // Unticked so that, when the check is visible, tab 1 cannot be completed until the issue
        // date is confirmed again.
        issueDateCheck.setSelected(false);

    }

    /**
     * Empties every client field and the headquarters/branch markers; the attention field takes
     * the empty new client's value rather than a blank literal.
     */
    private void clearClient() {

        client = new Client();
        rutField.setText("");
        clientNameField.setText("");
        shortNameField.setText("");
        clientNoteArea.setText("");
        clientAddress = null;
        addressField.setText("");
        communeField.setText("");
        phoneField.setText("");
        phone2Field.setText("");
        arrowLabel.setVisible(false);
        arrowLabel2.setVisible(false);
        defaultBillingCheck.setSelected(false);
        attentionField.setText(client.attention);
        refreshButtons();

    }

    /**
     * Creates every component and places it with absolute coordinates; this dialog registers
     * itself as the listener of each interactive one, and the tabs are added in the order the step
     * index expects: client, note data, more data, stock, printing.
     */
    private void buildComponents() {
        extraGroup = new ButtonGroup();
        modeGroup = new ButtonGroup();
        documentTypeGroup = new ButtonGroup();
        detailMenu = new JPopupMenu();
        assignInvoiceMenuItem = new JMenuItem();
        contentPanel = new JPanel();
        tabs = new JTabbedPane();
        clientTabPanel = new JPanel();
        searchButton = new JButton();
        selectedClientPanel = new JPanel();
        rutField = new JTextField();
        clientNameField = new JTextField();
        rutLabel = new JLabel();
        nameLabel = new JLabel();
        observationsLabel = new JLabel();
        shortNameLabel = new JLabel();
        shortNameField = new JTextField();
        clientNoteScroll = new JScrollPane();
        clientNoteArea = new JTextArea();
        viewClientButton = new JButton();
        step1Label = new JLabel();
        step2Label = new JLabel();
        addressPanel = new JPanel();
        addressLabel = new JLabel();
        addressField = new JTextField();
        communeField = new JTextField();
        communeLabel = new JLabel();
        phoneLabel = new JLabel();
        phoneField = new JTextField();
        phone2Field = new JTextField();
        arrowLabel = new JLabel();
        branchSelectButton = new JButton();
        headquartersButton = new JButton();
        arrowLabel2 = new JLabel();
        defaultBillingCheck = new JCheckBox();
        step4ModeLabel = new JLabel();
        priceRadio = new JRadioButton();
        quantityRadio = new JRadioButton();
        debitRadio = new JRadioButton();
        electronicDebitRadio = new JRadioButton();
        step3Label = new JLabel();
        annulmentRadio = new JRadioButton();
        noteTabPanel = new JPanel();
        datesPanel = new JPanel();
        issueLabel = new JLabel();
        dueLabel = new JLabel();
        issueDateField = new JTextField();
        issueDateButton = new JButton();
        dueDateField = new JTextField();
        dueDateButton = new JButton();
        paymentTermsLabel = new JLabel();
        paymentTermsField = new JTextField();
        paymentTermsButton = new JButton();
        clearPaymentTermsButton = new JButton();
        issueDateCheck = new JCheckBox();
        totalsPanel = new JPanel();
        netLabel = new JLabel();
        vatLabel = new JLabel();
        totalLabel = new JLabel();
        netField = new JTextField();
        ivaField = new JTextField();
        totalField = new JTextField();
        exemptLabel = new JLabel();
        exemptField = new JTextField();
        taxLabel = new JLabel();
        taxPlusField = new JTextField();
        globalDiscountLabel = new JLabel();
        globalDiscountField = new JTextField();
        globalSurchargeField = new JTextField();
        globalSurchargeLabel = new JLabel();
        addButtonsPanel = new JPanel();
        addLabel = new JLabel();
        productButton = new JButton();
        serviceButton = new JButton();
        invoiceButton = new JButton();
        creditNoteButton = new JButton();
        freeItemButton = new JButton();
        discountButton = new JButton();
        surchargeButton = new JButton();
        lineMenuButton = new JButton();
        commentPanel = new JPanel();
        commentLabel = new JLabel();
        commentField = new JTextField();
        taxIncludedPanel = new JPanel();
        taxIncludedCheck = new JCheckBox();
        detailsCardPanel = new JPanel();
        detailsPanel = new JPanel();
        detailScroll = new JScrollPane();
        detailTable = new JTable();
        codePanel = new JPanel();
        codeLabel = new JLabel();
        codeField = new JTextField();
        feCardPanel = new JPanel();
        referenceScroll = new JScrollPane();
        referenceArea = new JTextArea();
        moreDataTab = new JPanel();
        moreDataPanel = new JPanel();
        attentionPanel = new JPanel();
        attentionLabel = new JLabel();
        attentionField = new JTextField();
        attentionButton = new JButton();
        costCenterPanel = new JPanel();
        costCenterLabel = new JLabel();
        costCenterField = new JTextField();
        costCenterButton = new JButton();
        conceptPanel = new JPanel();
        conceptLabel = new JLabel();
        accountingConceptField = new JTextField();
        conceptButton = new JButton();
        shipToPanel = new JPanel();
        shipToLabel = new JLabel();
        shipToField = new JTextField();
        relatedPanel = new JPanel();
        relatedInvoicesLabel = new JLabel();
        relatedInvoicesField = new JTextField();
        purchaseOrderPanel = new JPanel();
        purchaseOrderLabel = new JLabel();
        purchaseOrderField = new JTextField();
        periodPanel = new JPanel();
        periodLabel = new JLabel();
        periodField = new JTextField();
        periodButton = new JButton();
        branchPanel = new JPanel();
        branchLabel = new JLabel();
        branchField = new JTextField();
        branchButton = new JButton();
        sellerPanel = new JPanel();
        sellerLabel = new JLabel();
        sellerField = new JTextField();
        sellerButton = new JButton();
        stockPanel = new JPanel();
        stockOutLabel = new JLabel();
        stockExistLabel = new JLabel();
        warehouseScroll = new JScrollPane();
        stockOutTable = new JTable();
        stockScroll = new JScrollPane();
        warehouseTable = new JTable();
        otherWarehouseButton = new JButton();
        warehouseHintLabel = new JLabel();
        otherWarehouseLabel = new JLabel();
        insufficientStockLabel = new JLabel();
        stockButtonsPanel = new JPanel();
        addItemButton = new JButton();
        removeItemButton = new JButton();
        removeAllButton = new JButton();
        changeQuantityButton = new JButton();
        changeModeButton = new JButton();
        printTabPanel = new JPanel();
        step1PrintLabel = new JLabel();
        numberField = new JTextField();
        correctNumberButton = new JButton();
        step2PrintLabel = new JLabel();
        saveButton = new JButton();
        step3PrintLabel = new JLabel();
        printButton = new JButton();
        step4PrintLabel = new JLabel();
        paymentButton = new JButton();
        sendEmailButton = new JButton();
        testCasePanel = new JPanel();
        testCaseField = new JTextField();
        testLabel = new JLabel();
        previewCardPanel = new JPanel();
        normalPreviewPanel = new JPanel();
        electronicPreviewPanel = new JPanel();
        sendPanel = new JPanel();
        desisSendPanel = new JPanel();
        sendSiiButton = new JButton();
        pdfProgress = new JProgressBar();
        realSendPanel = new JPanel();
        siiProgress = new JProgressBar();
        electronicNoticeLabel = new JLabel();
        legacyDocumentLabel = new JLabel();
        connectionLabel = new JLabel();
        navigationPanel = new JPanel();
        doneButton = new JButton();
        previousButton = new JButton();
        nextButton = new JButton();
        cancelButton = new JButton();
        modalityLabel = new JLabel();

        // The popup is shown by showLineMenu when the "..." button is pressed; its only item calls
        // assignInvoiceToLine.
        assignInvoiceMenuItem.setText("asignar Factura al detalle..");
        assignInvoiceMenuItem.addActionListener(this);

        detailMenu.add(assignInvoiceMenuItem);

        // The window's close button does nothing by itself; windowClosing routes to closeDialog,
        // which may refuse to close while there is unsaved work.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Emisi\u00f3n de Nota de D\u00e9bito");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        contentPanel.setLayout(new AbsoluteLayout());

        clientTabPanel.setLayout(new AbsoluteLayout());

        searchButton.setText("BUSCAR");
        searchButton.addActionListener(this);
        clientTabPanel.add(searchButton, new AbsoluteConstraints(567, 108, -1, -1));

        selectedClientPanel.setBorder(BorderFactory.createTitledBorder(null, "Cliente Seleccionado", 0, 0, null, new Color(0, 0, 255)));
        selectedClientPanel.setLayout(new AbsoluteLayout());

        // The client fields are read-only; only loadClientById and clearClient fill them, and
        // refreshButtons reads rutField to know whether a client is chosen.
        rutField.setEditable(false);
        selectedClientPanel.add(rutField, new AbsoluteConstraints(110, 30, 110, -1));

        clientNameField.setEditable(false);
        selectedClientPanel.add(clientNameField, new AbsoluteConstraints(110, 60, 290, -1));

        rutLabel.setText("RUT");
        selectedClientPanel.add(rutLabel, new AbsoluteConstraints(20, 30, -1, -1));

        nameLabel.setText("Nombre");
        selectedClientPanel.add(nameLabel, new AbsoluteConstraints(20, 60, -1, -1));

        observationsLabel.setText("Observaciones");
        selectedClientPanel.add(observationsLabel, new AbsoluteConstraints(20, 120, -1, -1));

        shortNameLabel.setText("Nombre corto");
        selectedClientPanel.add(shortNameLabel, new AbsoluteConstraints(20, 90, -1, -1));

        shortNameField.setEditable(false);
        selectedClientPanel.add(shortNameField, new AbsoluteConstraints(110, 90, 130, -1));

        clientNoteArea.setEditable(false);
        clientNoteArea.setLineWrap(true);
        clientNoteScroll.setViewportView(clientNoteArea);

        selectedClientPanel.add(clientNoteScroll, new AbsoluteConstraints(110, 120, 290, 70));

        viewClientButton.setText("ver datos");
        viewClientButton.addActionListener(this);
        selectedClientPanel.add(viewClientButton, new AbsoluteConstraints(320, 20, -1, -1));

        clientTabPanel.add(selectedClientPanel, new AbsoluteConstraints(20, 10, 420, 210));

        step1Label.setForeground(new Color(0, 0, 255));
        step1Label.setText("1.- SELECCIONE CLIENTE");
        clientTabPanel.add(step1Label, new AbsoluteConstraints(459, 63, -1, -1));

        step2Label.setForeground(new Color(0, 0, 255));
        step2Label.setText("2.- VERIFIQUE DIRECCI\u00d3N A UTILIZAR");
        clientTabPanel.add(step2Label, new AbsoluteConstraints(459, 162, -1, -1));

        addressPanel.setBorder(BorderFactory.createTitledBorder(null, "Direcci\u00f3n para Facturaci\u00f3n", 0, 0, null, new Color(0, 0, 255)));
        addressPanel.setLayout(new AbsoluteLayout());

        addressLabel.setText("Direcci\u00f3n");
        addressPanel.add(addressLabel, new AbsoluteConstraints(20, 80, -1, -1));

        addressField.setEditable(false);
        addressPanel.add(addressField, new AbsoluteConstraints(110, 80, 280, -1));

        communeField.setEditable(false);
        addressPanel.add(communeField, new AbsoluteConstraints(110, 110, 160, -1));

        communeLabel.setText("Comuna");
        addressPanel.add(communeLabel, new AbsoluteConstraints(20, 110, -1, -1));

        phoneLabel.setText("Fonos");
        addressPanel.add(phoneLabel, new AbsoluteConstraints(20, 140, -1, -1));

        phoneField.setEditable(false);
        addressPanel.add(phoneField, new AbsoluteConstraints(110, 140, 110, -1));

        phone2Field.setEditable(false);
        addressPanel.add(phone2Field, new AbsoluteConstraints(230, 140, 110, -1));

        arrowLabel.setText("->");
        addressPanel.add(arrowLabel, new AbsoluteConstraints(90, 40, -1, -1));

        // The branch and headquarters buttons change clientAddress, and the arrow labels show
        // which source loadAddress used.
        branchSelectButton.setText("SUCURSAL");
        branchSelectButton.addActionListener(this);
        addressPanel.add(branchSelectButton, new AbsoluteConstraints(270, 40, -1, -1));

        headquartersButton.setText("CASA MATRIZ");
        headquartersButton.addActionListener(this);
        addressPanel.add(headquartersButton, new AbsoluteConstraints(110, 40, -1, -1));

        arrowLabel2.setText("->");
        addressPanel.add(arrowLabel2, new AbsoluteConstraints(250, 40, -1, -1));

        // Read-only marker set by loadAddress to show whether the shown address is the client's
        // default billing address.
        defaultBillingCheck.setText("Facturaci\u00f3n por defecto es aqu\u00ed");
        defaultBillingCheck.setEnabled(false);
        addressPanel.add(defaultBillingCheck, new AbsoluteConstraints(110, 170, -1, -1));

        clientTabPanel.add(addressPanel, new AbsoluteConstraints(20, 230, 420, 210));

        step4ModeLabel.setForeground(new Color(0, 0, 255));
        step4ModeLabel.setText("4.- SELECCIONE MODALIDAD :");
        clientTabPanel.add(step4ModeLabel, new AbsoluteConstraints(459, 297, -1, -1));

        // The three modality radios share modeGroup, so at most one is selected; advanceStep reads
        // them on tab 0.
        modeGroup.add(priceRadio);
        priceRadio.setText("CORRECCI\u00d3N DE PRECIO");
        clientTabPanel.add(priceRadio, new AbsoluteConstraints(504, 360, -1, -1));

        modeGroup.add(quantityRadio);
        quantityRadio.setText("CORRECCI\u00d3N DE CANTIDAD");
        clientTabPanel.add(quantityRadio, new AbsoluteConstraints(504, 387, -1, -1));

        // debitRadio has both an item listener and an action listener; the action handler is
        // empty, so only the item handler moves focus.
        documentTypeGroup.add(debitRadio);
        debitRadio.setSelected(true);
        debitRadio.setText("NOTA DE D\u00c9BITO");
        debitRadio.addItemListener(this);
        debitRadio.addActionListener(this);
        clientTabPanel.add(debitRadio, new AbsoluteConstraints(504, 225, -1, -1));

        documentTypeGroup.add(electronicDebitRadio);
        electronicDebitRadio.setText("NOTA DE D\u00c9BITO ELECTR\u00d3NICA");
        electronicDebitRadio.addItemListener(this);
        clientTabPanel.add(electronicDebitRadio, new AbsoluteConstraints(504, 252, -1, -1));

        step3Label.setForeground(new Color(0, 0, 255));
        step3Label.setText("3.- INDIQUE EL TIPO DEL DOCUMENTO :");
        clientTabPanel.add(step3Label, new AbsoluteConstraints(459, 189, -1, -1));

        modeGroup.add(annulmentRadio);
        annulmentRadio.setText("ANULACI\u00d3N DE NOTA CR\u00c9DITO");
        annulmentRadio.addItemListener(this);
        clientTabPanel.add(annulmentRadio, new AbsoluteConstraints(504, 333, -1, -1));

        tabs.addTab("Datos Cliente", clientTabPanel);

        noteTabPanel.setLayout(new AbsoluteLayout());

        datesPanel.setBorder(BorderFactory.createTitledBorder(null, "Fechas", 0, 0, null, new Color(0, 0, 255)));
        datesPanel.setLayout(new AbsoluteLayout());

        issueLabel.setText("Emisi\u00f3n");
        datesPanel.add(issueLabel, new AbsoluteConstraints(27, 27, -1, -1));

        dueLabel.setText("Vencimiento");
        datesPanel.add(dueLabel, new AbsoluteConstraints(27, 81, -1, -1));

        issueDateField.setEditable(false);
        datesPanel.add(issueDateField, new AbsoluteConstraints(108, 27, 99, -1));

        issueDateButton.setText("...");
        issueDateButton.addActionListener(this);
        datesPanel.add(issueDateButton, new AbsoluteConstraints(207, 27, -1, -1));

        dueDateField.setEditable(false);
        datesPanel.add(dueDateField, new AbsoluteConstraints(108, 81, 99, -1));

        dueDateButton.setText("...");
        dueDateButton.addActionListener(this);
        datesPanel.add(dueDateButton, new AbsoluteConstraints(207, 81, -1, -1));

        paymentTermsLabel.setText("Cond. Pago");
        datesPanel.add(paymentTermsLabel, new AbsoluteConstraints(27, 54, -1, -1));

        // The payment terms text is not typed: choosePaymentTerms and loadClientById fill it and
        // clearPaymentTerms empties it; tab 2 copies it into the document.
        paymentTermsField.setEditable(false);
        paymentTermsField.setToolTipText("En d\u00edas. Cada vez que lo modifica, la condici\u00f3n de pago de la factura es modificada autom\u00e1ticamente.");
        datesPanel.add(paymentTermsField, new AbsoluteConstraints(108, 54, 99, -1));

        paymentTermsButton.setText("...");
        paymentTermsButton.addActionListener(this);
        datesPanel.add(paymentTermsButton, new AbsoluteConstraints(207, 54, -1, -1));

        clearPaymentTermsButton.setText("x");
        clearPaymentTermsButton.addActionListener(this);
        datesPanel.add(clearPaymentTermsButton, new AbsoluteConstraints(261, 54, -1, -1));

        // No text and no initial visibility decision here; advanceStep shows it only once today
        // reaches the branch formatVersion date, and chooseIssueDate ticks it.
        datesPanel.add(issueDateCheck, new AbsoluteConstraints(261, 27, -1, -1));

        noteTabPanel.add(datesPanel, new AbsoluteConstraints(9, 9, 315, 117));

        totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales", 0, 0, null, new Color(0, 0, 255)));
        totalsPanel.setLayout(new AbsoluteLayout());

        netLabel.setText("Neto");
        totalsPanel.add(netLabel, new AbsoluteConstraints(210, 50, -1, -1));

        vatLabel.setText("IVA");
        totalsPanel.add(vatLabel, new AbsoluteConstraints(210, 70, -1, -1));

        totalLabel.setText("Total");
        totalsPanel.add(totalLabel, new AbsoluteConstraints(210, 110, -1, -1));

        netField.setEditable(false);
        netField.setHorizontalAlignment(SwingConstants.RIGHT);
        totalsPanel.add(netField, new AbsoluteConstraints(270, 50, 80, -1));

        ivaField.setEditable(false);
        ivaField.setHorizontalAlignment(SwingConstants.RIGHT);
        totalsPanel.add(ivaField, new AbsoluteConstraints(270, 70, 80, -1));

        totalField.setEditable(false);
        totalField.setHorizontalAlignment(SwingConstants.RIGHT);
        totalsPanel.add(totalField, new AbsoluteConstraints(270, 110, 80, -1));

        exemptLabel.setText("Exento");
        totalsPanel.add(exemptLabel, new AbsoluteConstraints(210, 30, -1, -1));

        exemptField.setEditable(false);
        exemptField.setHorizontalAlignment(SwingConstants.RIGHT);
        totalsPanel.add(exemptField, new AbsoluteConstraints(270, 30, 80, -1));

        taxLabel.setText("+ IMP.");
        totalsPanel.add(taxLabel, new AbsoluteConstraints(210, 90, -1, -1));

        taxPlusField.setEditable(false);
        taxPlusField.setHorizontalAlignment(SwingConstants.RIGHT);
        totalsPanel.add(taxPlusField, new AbsoluteConstraints(270, 90, 80, -1));

        globalDiscountLabel.setText("Dcto global");
        totalsPanel.add(globalDiscountLabel, new AbsoluteConstraints(30, 30, -1, -1));

        globalDiscountField.setEditable(false);
        globalDiscountField.setHorizontalAlignment(SwingConstants.RIGHT);
        totalsPanel.add(globalDiscountField, new AbsoluteConstraints(100, 30, 80, -1));

        globalSurchargeField.setEditable(false);
        globalSurchargeField.setHorizontalAlignment(SwingConstants.RIGHT);
        totalsPanel.add(globalSurchargeField, new AbsoluteConstraints(100, 50, 80, -1));

        globalSurchargeLabel.setText("Rcgo global");
        totalsPanel.add(globalSurchargeLabel, new AbsoluteConstraints(30, 50, -1, -1));

        noteTabPanel.add(totalsPanel, new AbsoluteConstraints(333, 9, 387, 162));

        addButtonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        addLabel.setText("AGREGAR :  ");
        addButtonsPanel.add(addLabel);

        productButton.setText("Producto");
        productButton.addActionListener(this);
        addButtonsPanel.add(productButton);

        serviceButton.setText("Servicio");
        serviceButton.addActionListener(this);
        addButtonsPanel.add(serviceButton);

        invoiceButton.setText("Factura");
        invoiceButton.addActionListener(this);
        addButtonsPanel.add(invoiceButton);

        creditNoteButton.setText("NC");
        creditNoteButton.addActionListener(this);
        addButtonsPanel.add(creditNoteButton);

        freeItemButton.setText("\u00cdtem libre");
        freeItemButton.addActionListener(this);
        addButtonsPanel.add(freeItemButton);

        discountButton.setText("Descuento");
        discountButton.addActionListener(this);
        addButtonsPanel.add(discountButton);

        surchargeButton.setText("Recargo");
        surchargeButton.addActionListener(this);
        addButtonsPanel.add(surchargeButton);

        lineMenuButton.setText("...");
        lineMenuButton.addMouseListener(this);
        addButtonsPanel.add(lineMenuButton);

        noteTabPanel.add(addButtonsPanel, new AbsoluteConstraints(13, 414, 702, 30));

        commentPanel.setLayout(new BorderLayout());

        commentLabel.setText("Comentario   ");
        commentPanel.add(commentLabel, BorderLayout.WEST);

        // F1 in the comment field opens the comment template chooser.
        commentField.addKeyListener(this);
        commentPanel.add(commentField, BorderLayout.CENTER);

        noteTabPanel.add(commentPanel, new AbsoluteConstraints(18, 387, 693, -1));

        taxIncludedPanel.setBorder(BorderFactory.createTitledBorder("\u00bfPrecios con IVA?"));
        taxIncludedPanel.setLayout(new AbsoluteLayout());

        taxIncludedCheck.setText("Precios c/IVA");
        taxIncludedCheck.addItemListener(this);
        taxIncludedPanel.add(taxIncludedCheck, new AbsoluteConstraints(117, 18, -1, -1));

        noteTabPanel.add(taxIncludedPanel, new AbsoluteConstraints(9, 126, 315, 45));

        // Two cards share this area: "detalles" shows the line table and "fe" shows the annulment
        // text; refreshDetails picks one.
        detailsCardPanel.setLayout(new CardLayout());

        detailsPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles", 0, 0, null, new Color(0, 0, 255)));
        detailsPanel.setLayout(new BorderLayout());

        // Empty model only until refreshDetails fills the table with its own columns.
        detailTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Double click edits a line, mouse movement sets description tooltips, and the Delete key
        // removes a line.
        detailTable.addMouseListener(this);
        detailTable.addMouseMotionListener(this);
        detailTable.addKeyListener(this);
        detailScroll.setViewportView(detailTable);

        detailsPanel.add(detailScroll, BorderLayout.CENTER);

        // Shown only when companyConfig.codeEntry is 1; Enter in the code field adds a product by
        // code.
        codePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 1));

        codeLabel.setText("C\u00d3DIGO:  ");
        codePanel.add(codeLabel);

        codeField.setPreferredSize(new Dimension(120, 20));
        codeField.addActionListener(this);
        codePanel.add(codeField);

        detailsPanel.add(codePanel, BorderLayout.SOUTH);

        detailsCardPanel.add(detailsPanel, "detalles");

        feCardPanel.setLayout(new BorderLayout());

        referenceArea.setColumns(20);
        referenceArea.setEditable(false);
        referenceArea.setLineWrap(true);
        referenceArea.setRows(5);
        referenceScroll.setViewportView(referenceArea);

        feCardPanel.add(referenceScroll, BorderLayout.CENTER);

        detailsCardPanel.add(feCardPanel, "fe");

        noteTabPanel.add(detailsCardPanel, new AbsoluteConstraints(9, 180, 711, 198));

        tabs.addTab("Datos Nota de D\u00e9bito", noteTabPanel);

        moreDataTab.setLayout(null);

        moreDataPanel.setBorder(BorderFactory.createTitledBorder(null, "M\u00e1s Datos", 0, 0, null, new Color(0, 0, 255)));
        moreDataPanel.setLayout(new BoxLayout(moreDataPanel, BoxLayout.Y_AXIS));

        attentionPanel.setLayout(new AbsoluteLayout());

        attentionLabel.setText("Atenci\u00f3n");
        attentionPanel.add(attentionLabel, new AbsoluteConstraints(18, 9, -1, -1));

        attentionPanel.add(attentionField, new AbsoluteConstraints(153, 9, 315, -1));

        attentionButton.setText("...");
        attentionButton.addActionListener(this);
        attentionPanel.add(attentionButton, new AbsoluteConstraints(468, 9, -1, -1));

        moreDataPanel.add(attentionPanel);

        costCenterPanel.setLayout(new AbsoluteLayout());

        costCenterLabel.setText("Centro de Costo");
        costCenterPanel.add(costCenterLabel, new AbsoluteConstraints(18, 9, -1, -1));

        costCenterField.setEditable(false);
        costCenterPanel.add(costCenterField, new AbsoluteConstraints(153, 9, 315, -1));

        costCenterButton.setText("...");
        costCenterButton.addActionListener(this);
        costCenterPanel.add(costCenterButton, new AbsoluteConstraints(468, 9, -1, -1));

        moreDataPanel.add(costCenterPanel);

        conceptPanel.setLayout(new AbsoluteLayout());

        conceptLabel.setText("Concepto Contable");
        conceptPanel.add(conceptLabel, new AbsoluteConstraints(18, 4, -1, -1));

        accountingConceptField.setEditable(false);
        conceptPanel.add(accountingConceptField, new AbsoluteConstraints(153, 5, 315, -1));

        conceptButton.setText("...");
        conceptButton.addActionListener(this);
        conceptPanel.add(conceptButton, new AbsoluteConstraints(468, 5, -1, -1));

        moreDataPanel.add(conceptPanel);

        shipToPanel.setLayout(new AbsoluteLayout());

        shipToLabel.setText("Despacho a");
        shipToPanel.add(shipToLabel, new AbsoluteConstraints(18, 9, -1, -1));

        shipToPanel.add(shipToField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(shipToPanel);

        relatedPanel.setLayout(new AbsoluteLayout());

        relatedInvoicesLabel.setText("Facturas rel.");
        relatedPanel.add(relatedInvoicesLabel, new AbsoluteConstraints(18, 9, -1, -1));

        relatedInvoicesField.setEditable(false);
        relatedPanel.add(relatedInvoicesField, new AbsoluteConstraints(153, 9, 110, -1));

        moreDataPanel.add(relatedPanel);

        purchaseOrderPanel.setLayout(new AbsoluteLayout());

        purchaseOrderLabel.setText("Orden de Compra");
        purchaseOrderPanel.add(purchaseOrderLabel, new AbsoluteConstraints(18, 9, -1, -1));

        purchaseOrderPanel.add(purchaseOrderField, new AbsoluteConstraints(153, 9, 110, -1));

        moreDataPanel.add(purchaseOrderPanel);

        periodPanel.setLayout(new AbsoluteLayout());

        periodLabel.setText("Per\u00edodo Contable");
        periodPanel.add(periodLabel, new AbsoluteConstraints(18, 9, -1, -1));

        periodField.setEditable(false);
        periodPanel.add(periodField, new AbsoluteConstraints(153, 9, 144, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        periodPanel.add(periodButton, new AbsoluteConstraints(297, 9, 45, -1));

        moreDataPanel.add(periodPanel);

        branchPanel.setLayout(new AbsoluteLayout());

        branchLabel.setText("Sucursal");
        branchPanel.add(branchLabel, new AbsoluteConstraints(18, 9, -1, -1));

        branchField.setEditable(false);
        branchPanel.add(branchField, new AbsoluteConstraints(153, 9, 144, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);
        branchPanel.add(branchButton, new AbsoluteConstraints(297, 9, 45, -1));

        moreDataPanel.add(branchPanel);

        sellerPanel.setLayout(new AbsoluteLayout());

        sellerLabel.setText("Vendedor");
        sellerPanel.add(sellerLabel, new AbsoluteConstraints(18, 9, -1, -1));

        sellerField.setEditable(false);
        sellerPanel.add(sellerField, new AbsoluteConstraints(153, 9, 315, -1));

        sellerButton.setText("...");
        sellerButton.addActionListener(this);
        sellerPanel.add(sellerButton, new AbsoluteConstraints(468, 9, -1, -1));

        moreDataPanel.add(sellerPanel);

        moreDataTab.add(moreDataPanel);
        moreDataPanel.setBounds(99, 72, 549, 297);

        tabs.addTab("M\u00e1s Datos", moreDataTab);

        stockPanel.setLayout(new AbsoluteLayout());

        stockOutLabel.setText("SALIDAS de \u00cdtems de BODEGA :");
        stockPanel.add(stockOutLabel, new AbsoluteConstraints(18, 18, -1, -1));

        stockExistLabel.setText("Existencias del detalle :");
        stockPanel.add(stockExistLabel, new AbsoluteConstraints(531, 18, -1, -1));

        // Placeholder rows until refreshStockTable fills it from the stock allocator.
        stockOutTable.setModel(new DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {

            }
        ));
        stockOutTable.addMouseListener(this);
        warehouseScroll.setViewportView(stockOutTable);

        stockPanel.add(warehouseScroll, new AbsoluteConstraints(18, 36, 486, 306));

        warehouseTable.setModel(new DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {

            }
        ));
        stockScroll.setViewportView(warehouseTable);

        stockPanel.add(stockScroll, new AbsoluteConstraints(531, 36, 171, 306));

        otherWarehouseButton.setText("...");
        otherWarehouseButton.addActionListener(this);
        stockPanel.add(otherWarehouseButton, new AbsoluteConstraints(20, 420, -1, -1));

        // The hint, the other-warehouse button and its label are shown only when there is more
        // than one warehouse.
        warehouseHintLabel.setText("-> Para redistribuir la cantidad saliente de un \u00edtem desde bodegas, haga doble click sobre \u00e9l.");
        stockPanel.add(warehouseHintLabel, new AbsoluteConstraints(18, 351, -1, -1));

        otherWarehouseLabel.setText("Usar otra bodega en primera instancia");
        stockPanel.add(otherWarehouseLabel, new AbsoluteConstraints(70, 420, -1, -1));

        insufficientStockLabel.setForeground(new Color(255, 0, 0));
        insufficientStockLabel.setText("EL STOCK ACTUAL ES INSUFICIENTE");
        stockPanel.add(insufficientStockLabel, new AbsoluteConstraints(513, 378, -1, -1));

        stockButtonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        addItemButton.setText("Agregar \u00cdtem");
        addItemButton.addActionListener(this);
        stockButtonsPanel.add(addItemButton);

        removeItemButton.setText("Quitar \u00cdtem");
        removeItemButton.addActionListener(this);
        stockButtonsPanel.add(removeItemButton);

        removeAllButton.setText("Quitar Todos");
        removeAllButton.addActionListener(this);
        stockButtonsPanel.add(removeAllButton);

        changeQuantityButton.setText("Modificar Cantidad");
        changeQuantityButton.addActionListener(this);
        stockButtonsPanel.add(changeQuantityButton);

        stockPanel.add(stockButtonsPanel, new AbsoluteConstraints(27, 369, 477, 36));

        changeModeButton.setText("Cambiar Modo");
        changeModeButton.addActionListener(this);
        stockPanel.add(changeModeButton, new AbsoluteConstraints(585, 405, -1, -1));

        tabs.addTab("Actualizaci\u00f3n de Stock", stockPanel);

        printTabPanel.setLayout(new AbsoluteLayout());

        step1PrintLabel.setForeground(new Color(0, 0, 255));
        step1PrintLabel.setText("PASO 1: Ingresar el N\u00daMERO de la Nota.");
        printTabPanel.add(step1PrintLabel, new AbsoluteConstraints(450, 45, -1, -1));

        // Enter in this field triggers a save, the same as the save button.
        numberField.setHorizontalAlignment(SwingConstants.RIGHT);
        numberField.addActionListener(this);
        printTabPanel.add(numberField, new AbsoluteConstraints(540, 90, 72, -1));

        correctNumberButton.setText("Corregir...");
        correctNumberButton.addActionListener(this);
        printTabPanel.add(correctNumberButton, new AbsoluteConstraints(612, 90, -1, -1));

        step2PrintLabel.setForeground(new Color(0, 0, 255));
        step2PrintLabel.setText("PASO 2: GUARDAR");
        printTabPanel.add(step2PrintLabel, new AbsoluteConstraints(450, 144, -1, -1));

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        printTabPanel.add(saveButton, new AbsoluteConstraints(540, 180, -1, -1));

        step3PrintLabel.setForeground(new Color(0, 0, 255));
        step3PrintLabel.setText("PASO 3: IMPRIMIR");
        printTabPanel.add(step3PrintLabel, new AbsoluteConstraints(450, 261, -1, -1));

        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        printTabPanel.add(printButton, new AbsoluteConstraints(540, 288, -1, -1));

        step4PrintLabel.setForeground(new Color(0, 0, 255));
        step4PrintLabel.setText("PASO 4: Registrar Pago (opcional)");
        printTabPanel.add(step4PrintLabel, new AbsoluteConstraints(450, 360, -1, -1));

        paymentButton.setText("Pago...");
        paymentButton.addActionListener(this);
        printTabPanel.add(paymentButton, new AbsoluteConstraints(540, 396, -1, -1));

        sendEmailButton.setText("Enviar PDF E-mail");
        sendEmailButton.addActionListener(this);
        printTabPanel.add(sendEmailButton, new AbsoluteConstraints(522, 315, -1, -1));

        testCasePanel.setLayout(new AbsoluteLayout());

        testCasePanel.add(testCaseField, new AbsoluteConstraints(90, 9, 81, -1));

        testLabel.setText("caso pruebas");
        testCasePanel.add(testLabel, new AbsoluteConstraints(9, 9, -1, -1));

        printTabPanel.add(testCasePanel, new AbsoluteConstraints(558, 117, 171, 27));

        previewCardPanel.setBorder(BorderFactory.createTitledBorder(null, "Preview", 0, 0, null, new Color(0, 0, 255)));
        // "normal" holds the paper preview and "elec" the electronic one; completing tab 0 picks
        // the card from the document type.
        previewCardPanel.setLayout(new CardLayout());

        normalPreviewPanel.setLayout(new BorderLayout());
        previewCardPanel.add(normalPreviewPanel, "normal");

        electronicPreviewPanel.setLayout(new BorderLayout());
        previewCardPanel.add(electronicPreviewPanel, "elec");

        printTabPanel.add(previewCardPanel, new AbsoluteConstraints(9, 9, 387, 441));

        // "feDesis" holds the manual send button and PDF progress, "feReal" the SII progress and
        // client notice; initialize shows "feReal".
        sendPanel.setLayout(new CardLayout());

        desisSendPanel.setLayout(new AbsoluteLayout());

        sendSiiButton.setText("Mandar al SII");
        sendSiiButton.addActionListener(this);
        desisSendPanel.add(sendSiiButton, new AbsoluteConstraints(95, 0, -1, -1));

        pdfProgress.setFont(new Font("Tahoma", 1, 11));
        pdfProgress.setStringPainted(true);
        desisSendPanel.add(pdfProgress, new AbsoluteConstraints(9, 27, 270, 18));

        sendPanel.add(desisSendPanel, "feDesis");

        realSendPanel.setLayout(new AbsoluteLayout());

        siiProgress.setFont(new Font("Tahoma", 1, 11));
        siiProgress.setPreferredSize(new Dimension(146, 18));
        siiProgress.setStringPainted(true);
        realSendPanel.add(siiProgress, new AbsoluteConstraints(36, 9, 216, -1));

        electronicNoticeLabel.setText("xml enviado a cliente. pdf enviado a cliente.");
        realSendPanel.add(electronicNoticeLabel, new AbsoluteConstraints(9, 27, -1, -1));

        sendPanel.add(realSendPanel, "feReal");

        printTabPanel.add(sendPanel, new AbsoluteConstraints(432, 207, 288, 45));

        legacyDocumentLabel.setForeground(new Color(255, 0, 0));
        legacyDocumentLabel.setText("DOCUMENTO SISTEMA ANTERIOR, NO SE ENVIAR\u00c1 AL SII");
        printTabPanel.add(legacyDocumentLabel, new AbsoluteConstraints(405, 9, -1, -1));

        connectionLabel.setFont(new Font("Tahoma", 1, 11));
        connectionLabel.setForeground(new Color(255, 0, 0));
        connectionLabel.setText("<HTML><U>CONEXI\u00d3N INTERRUMPIDA...</U></YHTML>");
        connectionLabel.addMouseListener(this);
        printTabPanel.add(connectionLabel, new AbsoluteConstraints(549, 162, -1, -1));

        tabs.addTab("Impresi\u00f3n", printTabPanel);

        // The tab pane occupies the top of the dialog and the navigation buttons sit below it.
        contentPanel.add(tabs, new AbsoluteConstraints(5, -1, 740, 480));

        navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        doneButton.setText("Listo!");
        doneButton.addActionListener(this);
        navigationPanel.add(doneButton);

        previousButton.setText("< Atr\u00e1s");
        previousButton.addActionListener(this);
        navigationPanel.add(previousButton);

        nextButton.setText("Siguiente >");
        nextButton.addActionListener(this);
        navigationPanel.add(nextButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        navigationPanel.add(cancelButton);

        contentPanel.add(navigationPanel, new AbsoluteConstraints(275, 477, 459, 30));

        modalityLabel.setText("Modalidad...");
        contentPanel.add(modalityLabel, new AbsoluteConstraints(30, 490, -1, -1));

        getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 750, 513));

        // pack sizes the dialog from the absolute constraints before it is shown.
        pack();
    }

    private ButtonGroup extraGroup;
    private ButtonGroup modeGroup;
    private ButtonGroup documentTypeGroup;
    private JPanel contentPanel;
    private JLabel modalityLabel;
    private JPanel navigationPanel;
    private JButton doneButton;
    private JButton previousButton;
    private JButton nextButton;
    private JButton cancelButton;
    private JTabbedPane tabs;
    private JPanel clientTabPanel;
    private JButton searchButton;
    private JPanel selectedClientPanel;
    private JTextField rutField;
    private JTextField clientNameField;
    private JLabel rutLabel;
    private JLabel nameLabel;
    private JLabel observationsLabel;
    private JLabel shortNameLabel;
    private JTextField shortNameField;
    private JScrollPane clientNoteScroll;
    private JTextArea clientNoteArea;
    private JButton viewClientButton;
    private JLabel step1Label;
    private JLabel step2Label;
    private JPanel addressPanel;
    private JLabel addressLabel;
    private JTextField addressField;
    private JTextField communeField;
    private JLabel communeLabel;
    private JLabel phoneLabel;
    private JTextField phoneField;
    private JTextField phone2Field;
    private JLabel arrowLabel;
    private JButton branchSelectButton;
    private JButton headquartersButton;
    private JLabel arrowLabel2;
    private JCheckBox defaultBillingCheck;
    private JLabel step3Label;
    private JRadioButton priceRadio;
    private JRadioButton quantityRadio;
    private JRadioButton debitRadio;
    private JRadioButton electronicDebitRadio;
    private JLabel step4ModeLabel;
    private JRadioButton annulmentRadio;
    private JPanel noteTabPanel;
    private JPanel datesPanel;
    private JLabel issueLabel;
    private JLabel dueLabel;
    private JTextField issueDateField;
    private JButton issueDateButton;
    private JTextField dueDateField;
    private JButton dueDateButton;
    private JLabel paymentTermsLabel;
    private JTextField paymentTermsField;
    private JButton paymentTermsButton;
    private JButton clearPaymentTermsButton;
    private JCheckBox issueDateCheck;
    private JPanel totalsPanel;
    private JLabel netLabel;
    private JLabel vatLabel;
    private JLabel totalLabel;
    private JTextField netField;
    private JTextField ivaField;
    private JTextField totalField;
    private JLabel exemptLabel;
    private JTextField exemptField;
    private JLabel taxLabel;
    private JTextField taxPlusField;
    private JLabel globalDiscountLabel;
    private JTextField globalDiscountField;
    private JLabel globalSurchargeLabel;
    private JTextField globalSurchargeField;
    private JPanel addButtonsPanel;
    private JLabel addLabel;
    private JButton productButton;
    private JButton serviceButton;
    private JButton invoiceButton;
    private JButton creditNoteButton;
    private JButton freeItemButton;
    private JButton discountButton;
    private JButton surchargeButton;
    private JButton lineMenuButton;
    private JPanel commentPanel;
    private JLabel commentLabel;
    private JTextField commentField;
    private JPanel taxIncludedPanel;
    private JCheckBox taxIncludedCheck;
    private JPanel detailsCardPanel;
    private JPanel detailsPanel;
    private JScrollPane detailScroll;
    private JTable detailTable;
    private JPanel codePanel;
    private JLabel codeLabel;
    private JTextField codeField;
    private JPanel feCardPanel;
    private JScrollPane referenceScroll;
    private JTextArea referenceArea;
    private JPanel moreDataTab;
    private JPanel moreDataPanel;
    private JPanel attentionPanel;
    private JLabel attentionLabel;
    private JTextField attentionField;
    private JButton attentionButton;
    private JPanel costCenterPanel;
    private JLabel costCenterLabel;
    private JTextField costCenterField;
    private JButton costCenterButton;
    private JPanel conceptPanel;
    private JLabel conceptLabel;
    private JTextField accountingConceptField;
    private JButton conceptButton;
    private JPanel shipToPanel;
    private JLabel shipToLabel;
    private JTextField shipToField;
    private JPanel relatedPanel;
    private JLabel relatedInvoicesLabel;
    private JTextField relatedInvoicesField;
    private JPanel purchaseOrderPanel;
    private JLabel purchaseOrderLabel;
    private JTextField purchaseOrderField;
    private JPanel periodPanel;
    private JLabel periodLabel;
    private JTextField periodField;
    private JButton periodButton;
    private JPanel branchPanel;
    private JLabel branchLabel;
    private JTextField branchField;
    private JButton branchButton;
    private JPanel sellerPanel;
    private JLabel sellerLabel;
    private JTextField sellerField;
    private JButton sellerButton;
    private JPanel stockPanel;
    private JLabel stockExistLabel;
    private JLabel stockOutLabel;
    private JScrollPane warehouseScroll;
    private JTable warehouseTable;
    private JScrollPane stockScroll;
    private JTable stockOutTable;
    private JLabel warehouseHintLabel;
    private JLabel otherWarehouseLabel;
    private JLabel insufficientStockLabel;
    private JPanel stockButtonsPanel;
    private JButton addItemButton;
    private JButton removeItemButton;
    private JButton removeAllButton;
    private JButton changeQuantityButton;
    private JButton otherWarehouseButton;
    private JButton changeModeButton;
    private JPanel printTabPanel;
    private JLabel step1PrintLabel;
    private JTextField numberField;
    private JButton correctNumberButton;
    private JLabel step2PrintLabel;
    private JButton saveButton;
    private JLabel step3PrintLabel;
    private JButton printButton;
    private JLabel step4PrintLabel;
    private JButton paymentButton;
    private JButton sendEmailButton;
    private JPanel testCasePanel;
    private JTextField testCaseField;
    private JLabel testLabel;
    private JPanel previewCardPanel;
    private JPanel normalPreviewPanel;
    private JPanel electronicPreviewPanel;
    private JPanel sendPanel;
    private JPanel desisSendPanel;
    private JButton sendSiiButton;
    private JProgressBar pdfProgress;
    private JPanel realSendPanel;
    private JProgressBar siiProgress;
    private JLabel electronicNoticeLabel;
    private JLabel legacyDocumentLabel;
    private JLabel connectionLabel;
    private JPopupMenu detailMenu;
    private JMenuItem assignInvoiceMenuItem;

    /**
     * Routes each action event to one handler by comparing the source with each registered
     * component; a source not listed is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        if (e.getSource()==searchButton) {
            searchClient(e);
        }
        else if (e.getSource()==viewClientButton) {
            viewClient(e);
        }
        else if (e.getSource()==branchSelectButton) {
            selectAddress(e);
        }
        else if (e.getSource()==headquartersButton) {
            useHeadquarters(e);
        }
        else if (e.getSource()==debitRadio) {
            onNoteTypeAction(e);
        }
        else if (e.getSource()==issueDateButton) {
            chooseIssueDate(e);
        }
        else if (e.getSource()==dueDateButton) {
            chooseDueDate(e);
        }
        else if (e.getSource()==paymentTermsButton) {
            choosePaymentTerms(e);
        }
        else if (e.getSource()==clearPaymentTermsButton) {
            clearPaymentTerms(e);
        }
        else if (e.getSource()==productButton) {
            addProduct(e);
        }
        else if (e.getSource()==serviceButton) {
            addService(e);
        }
        else if (e.getSource()==invoiceButton) {
            addReferenceInvoice(e);
        }
        else if (e.getSource()==creditNoteButton) {
            addReferenceCreditNote(e);
        }
        else if (e.getSource()==freeItemButton) {
            addFreeItem(e);
        }
        else if (e.getSource()==discountButton) {
            addDiscount(e);
        }
        else if (e.getSource()==surchargeButton) {
            addSurcharge(e);
        }
        else if (e.getSource()==codeField) {
            addProductByCode(e);
        }
        else if (e.getSource()==attentionButton) {
            chooseAttention(e);
        }
        else if (e.getSource()==costCenterButton) {
            chooseCostCenter(e);
        }
        else if (e.getSource()==conceptButton) {
            chooseAccountingConcept(e);
        }
        else if (e.getSource()==periodButton) {
            choosePeriod(e);
        }
        else if (e.getSource()==branchButton) {
            chooseBranch(e);
        }
        else if (e.getSource()==sellerButton) {
            chooseSeller(e);
        }
        else if (e.getSource()==otherWarehouseButton) {
            chooseWarehouse(e);
        }
        else if (e.getSource()==addItemButton) {
            addWarehouseLine(e);
        }
        else if (e.getSource()==removeItemButton) {
            removeSelectedLine(e);
        }
        else if (e.getSource()==removeAllButton) {
            removeAllLines(e);
        }
        else if (e.getSource()==changeQuantityButton) {
            changeQuantity(e);
        }
        else if (e.getSource()==changeModeButton) {
            changeStockMode(e);
        }
        else if (e.getSource()==numberField) {
            // Enter in the number field saves, the same as the save button.
            saveOnEnter(e);
        }
        else if (e.getSource()==correctNumberButton) {
            correctNumber(e);
        }
        else if (e.getSource()==saveButton) {
            saveAction(e);
        }
        else if (e.getSource()==printButton) {
            printAction(e);
        }
        else if (e.getSource()==paymentButton) {
            // The payment button opens the payment dialog through openDocumentPreview.
            openDocumentPreview(e);
        }
        else if (e.getSource()==sendEmailButton) {
            exportPdf(e);
        }
        else if (e.getSource()==sendSiiButton) {
            sendToSii(e);
        }
        else if (e.getSource()==doneButton) {
            finishWizard(e);
        }
        else if (e.getSource()==previousButton) {
            goBack(e);
        }
        else if (e.getSource()==nextButton) {
            goNext(e);
        }
        else if (e.getSource()==cancelButton) {
            cancel(e);
        }
        else if (e.getSource()==assignInvoiceMenuItem) {
            assignInvoiceToLine(e);
        }
    }

    /**
     * Item events also arrive when code calls setSelected, so these handlers run for programmatic
     * changes too.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {

        if (e.getSource()==debitRadio) {
            onNoteTypeSelected(e);
        }
        else if (e.getSource()==electronicDebitRadio) {
            onElectronicSelected(e);
        }
        else if (e.getSource()==annulmentRadio) {
            onAnnulmentChanged(e);
        }
        else if (e.getSource()==taxIncludedCheck) {
            onTaxIncludedChanged(e);
        }
    }

    /**
     * Only key presses are used: F1 in the comment field and Delete in the detail table.
     */
    @Override
    public void keyPressed(KeyEvent e) {

        if (e.getSource()==commentField) {
            chooseCommentTemplate(e);
        }
        else if (e.getSource()==detailTable) {
            removeLineOnDelete(e);
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Click handling: double clicks edit detail lines or stock rows; a click on the connection
     * label explains the failure.
     */
    @Override
    public void mouseClicked(MouseEvent e) {

        if (e.getSource()==detailTable) {
            onDetailDoubleClick(e);
        }
        else if (e.getSource()==stockOutTable) {
            openStockEditor(e);
        }
        else if (e.getSource()==connectionLabel) {
            showConnectionWarning(e);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * The line menu opens on mouse press rather than click, at the press position.
     */
    @Override
    public void mousePressed(MouseEvent e) {

        if (e.getSource()==lineMenuButton) {
            showLineMenu(e);
        }

    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    /**
     * Mouse movement over the detail table updates its tooltip with the line description under the
     * pointer.
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        if (e.getSource()==detailTable) { //tooltips
            showDetailTooltip(e);
        }
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    /**
     * The only window event handled is closing, which goes through closeDialog's confirmations.
     */
    @Override
    public void windowClosing(WindowEvent e) {

        if (e.getSource()==this) {
            closeDialog(e);
        }
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    /**
     * Opens the payment dialog non-modally with the saved note's number, type and client; the
     * button is enabled only after save.
     */
    private void openDocumentPreview(ActionEvent e) {

        new PaymentDialog3(this,false,
                           document.number,
                           document.docType,
                           document.clientId,null);

    }

    private void printAction(ActionEvent e) {
        printDocument();
    }

    /**
     * Tries four print paths in order and uses the first that matches: direct printing of an
     * electronic note, electronic invoicing, electronic sending, and otherwise paper printing;
     * `printed` is set only when the chosen path completes.
     */
    private void printDocument() {

        if (AppContext.isDirectPrinting && DocumentTypes.isElectronic(document.docType)) {
            // An error state from the SII monitor blocks printing outright.
            if (EstadoEnvio.esError(pdfTask.getEstado())) {
                UtilI.showMessage(this,"Hubo env\u00edo o documento con problemas. No se puede imprimir.");
                return;
            }
            // Before the SII reports the note as received, printing is allowed only if the company
            // configuration permits it, and then only after confirmation while askBeforePrint is
            // 1.
            if (pdfTask.getEstado() < EstadoEnvio.RECEIVED) {
                if (!companyConfig.printBeforeReceipt) {
                    UtilI.showMessage(this, "El documento no es imprimible si no es al menos recibido por el SII.");
                    return;
                }
                if (DocumentTypes.askBeforePrint==1) {
                    // The options map to 0 = yes, 1 = no and 2 = yes and stop asking; closing the
                    // question box returns CLOSED_OPTION and counts as no.
                    int op = UtilI.askOption(this, "El documento a\u00fan no ha sido recibido por el SII, desea imprimir de todas formas?\n" +
                                       "\n(se seguir\u00e1 intentando, incluso si ud. cierra la ventana." +
                                       "\nDespu\u00e9s puede ver estados en SII->Listar Env\u00edos al SII)\n ",
                                       new String[]{"S\u00ed","No","S\u00ed, y no volver a preguntarme"});
                    System.out.println("op="+op);
                    if (op==1||op==JOptionPane.CLOSED_OPTION) {
                        return;
                    }
                    // Option 2 tries to store the preference on the server and clears the local
                    // flag even if that call throws, so the rest of this session stops asking.
                    if (op==2) {
                        try {
                            AppContext.DataAccess.setAskBeforePrint(AppContext.Session,0);
                        }
                        catch(Exception x) {
                        }
                        DocumentTypes.askBeforePrint = 0;
                    }
                }
            }
            try {
                // Opens the stored electronic document for printing by its key.
                InvoiceHelper.openDocument(this,document.getKey(),true,false);
            }
            catch(Exception x) {
                UtilI.showError(this,x);
                return;
            }
            printed = true;
            return;
        }
        // With electronic invoicing there is no override: the note must at least be received by
        // the SII before printing.
        if (AppContext.electronicInvoicing && DocumentTypes.isElectronic(document.docType)) {
            if (EstadoEnvio.esError(pdfTask.getEstado())) {
                UtilI.showMessage(this,"Hubo env\u00edo o documento con problemas. No se puede imprimir.");
                return;
            }
            if (pdfTask.getEstado() < EstadoEnvio.RECEIVED) {
                UtilI.showMessage(this, "El documento no es imprimible si no es al menos recibido por el SII.");
                return;
            }
            try {
                InvoiceHelper.openDocument(this,document.getKey(),true,false);
            }
            catch(Exception x) {
                UtilI.showError(this,x);
                return;
            }
            printed = true;
            return;
        }
        // In electronic-sending mode the PDF comes from the send task, so the user must first
        // press the send button and wait until its status is SENT.
        if (AppContext.electronicSending && DocumentTypes.isElectronic(document.docType)) {
            if (sendTask==null) {
                UtilI.showWarning(this,"Favor mandar documento al SII, use bot\u00f3n de m\u00e1s arriba");
                return;
            }
            if (sendTask.getStatus()!=SendStatus.SENT) {
                UtilI.showMessage(this,"A\u00fan no se ha enviado archivo u ocurri\u00f3 un error.");
                return;
            }
            try {
                sendTask.generatePdf();
            }
            catch(Exception x) {
                UtilI.showError(this,x);
                return;
            }
            printed = true;
            return;
        }
        // Paper notes either print locally after the line editor confirms, or become a print
        // request for the printer assigned to the document type.
        if (AppContext.directPrinting) {
            if (!linesEditor.confirmPrint()) {
                return;
            }
        }
        else {
            Impresora assignee = DocumentTypes.getPrinter(document.docType);
            // When no printer name is configured for the type, the user picks one in
            // ClientSelectDialog4, whose selection is cast to Impresora; cancelling leaves
            // `printed` false.
            if (DocumentTypes.getPrinterName(document.docType) == null) {
                ClientSelectDialog4 clientSelectDialog =
                    new ClientSelectDialog4(this,true);
                if (clientSelectDialog.getSelectedClient()==null) {
                    return;
                }
                assignee = (Impresora)clientSelectDialog.getSelectedClient();
            }
            PrintRequest printRequest = new PrintRequest();
            printRequest.number = document.number;
            printRequest.docType = document.docType;
            printRequest.assigneeId = assignee.id;
            try {
                AppContext.DataAccess.registerPrint(AppContext.Session,printRequest);
            }
            catch(Exception ex) {
                UtilI.showError(this,ex);
                return;
            }
        }

        // Focus moves to the next button so that, after printing, the next press finishes the
        // note.
        printed = true;

        nextButton.requestFocus();

    }

    /**
     * Saves and, only on success, refreshes the buttons (which locks editing) and moves focus to
     * print.
     */
    private void saveAction(ActionEvent e) {
        if (!saveDocument()) {
            return;
        }
        refreshButtons();
        refreshButtons();
        printButton.requestFocus();
    }

    /**
     * Renumbers a saved note on the server: the new number must pass Validador.esInt and two
     * confirmations; the second decides whether the old folio is also voided, and the local number
     * changes only after the server call succeeds.
     */
    private void correctNumber(ActionEvent e) {
        String s = JOptionPane.showInputDialog(this, "Nuevo n\u00famero para el documento:");
        if (s==null) {
            return;
        }
        if (!Validador.esInt(s,1)) {
            UtilI.showWarning(this,"Ingrese un _n\u00famero_ v\u00e1lido");
            return;
        }
        int i = Integer.parseInt(s);

        if (!UtilI.confirm(this,"Est\u00e1 seguro de modificar el n\u00famero del documento a " + i + "?")) {
            return;
        }

        boolean b = UtilI.confirm(this,"Desea al mismo tiempo ANULAR el folio " + document.number + "?");

        try {
            AppContext.DataAccess.changeNumber(AppContext.Session,document.number,document.docType,i,b);
        }
        catch(Exception ex) {
            UtilI.showError(this,ex);
            return;
        }
        numberField.setText(""+i);
        document.number = i;

        repaint();

    }

    /**
     * The event is passed as null because saveAction does not read it.
     */
    private void saveOnEnter(ActionEvent e) {
        saveAction((ActionEvent)null);
    }

    /**
     * Clears the condition text and the document's payment condition; payment days and the due
     * date keep their current values.
     */
    private void clearPaymentTerms(ActionEvent e) {
        document.clearPaymentCondition();
        paymentTermsField.setText("");
        refreshButtons();
        if (codePanel.isVisible()) {
            codeField.requestFocus();
        }
    }

    /**
     * Loads the payment plan of the chosen condition and stores both on the document;
     * setPaymentTerms then derives the due date, for example issue date plus 30 for a 30-day
     * condition.
     */
    private void choosePaymentTerms(ActionEvent e) {
        PaymentTermSearchDialog d = new PaymentTermSearchDialog(this,true);
        if (d.getResult()==null) {
            return;
        }
        PaymentCondition pc = (PaymentCondition)d.getResult();
        PaymentPlan plan;
        try {
            plan = AppContext.CatalogService.getPaymentPlan(AppContext.Session,pc.planId);
        }
        catch(Exception ex) {
            UtilI.showError(this,ex);
            return;
        }
        document.setPaymentCondition(pc,plan);
        paymentTermsField.setText(pc.description);
        setPaymentTerms(pc.days);
        refreshButtons();
        if (codePanel.isVisible()) {
            codeField.requestFocus();
        }
    }

    /**
     * Returns true when the stock allocator has unassigned quantities, which stops tab 3 from
     * being completed; a lookup error also returns true, so a failure blocks rather than lets the
     * note through.
     */
    private boolean hasStockShortage() {

        Vector v;
        try {
            v = stockUpdate.getUnassignedUpdates();
        }
        catch(Exception ex) {
            UtilI.showError(this,ex);
            return true;
        }

        if (v.size()==0) {
            return false;
        }

        String s = "Lo siguiente no se encuentra en stock:\n";
        // At most ten missing items are listed and "..." marks the rest; a product name longer
        // than 50 characters keeps its first 49 followed by "...", so a 60-character name shows as
        // 52.
        for (int i=0;i<v.size() && i<10;i++) {
            MissingItem m = (MissingItem)v.get(i);
            String strProducto;
            try {
                strProducto = AppContext.CatalogService.getProductName(AppContext.Session,m.productId);
            }
            catch(Exception ex) {
                UtilI.showError(this,ex);
                return true;
            }
            if (strProducto.length()>50) {
                strProducto = strProducto.substring(0,49) + "...";
            }
            // Quantities are shown with thousands separators and no decimals.
            s += "Faltan " + Util.getCifraConPuntos(m.quantity,0) + " " + strProducto + "\n";
        }
        if (v.size()>10) {
            s += "...\n";
        }

        UtilI.showMessage(this, s);
        return true;

    }

    /**
     * The selected row index is passed as is, including -1 when nothing is selected; the warehouse
     * table gets two columns sized 60 and 40.
     */
    final void refreshWarehouseTable() { //warehouses from which the selected stock line comes
        int i = stockOutTable.getSelectedRow();
        Informe n;
        try {
            n = stockUpdate.buildStockTable(i);
        }
        catch(Exception ex) {
            UtilI.showError(this,ex);
            return;
        }
        int widths[] = {60,40};
        UtilI.fillTable(warehouseTable,widths,n);
        refreshButtons();

    }

    /**
     * Does nothing until a stock allocator exists; the red shortage label follows whether any
     * update is still unassigned.
     */
    private void refreshStockTable() {
        if (stockUpdate==null) {
            return;
        }
        Informe d = stockUpdate.buildUpdateTable();
        int widths[] = {14,50,20,16};
        UtilI.fillTable(stockOutTable,widths,d);
        insufficientStockLabel.setVisible(stockUpdate.getUnassignedUpdates().size()!=0);

    }

    /**
     * The table row is mapped to its group in the allocator before reading and writing quantities;
     * the value is shown with a decimal comma and read back with a dot, so "1,5" is stored as 1.5.
     */
    private void changeQuantity(ActionEvent e) {
        int i = stockOutTable.getSelectedRow();
        int index = stockUpdate.groupIndexOf(i);
        ProductStock l = stockUpdate.getGroup(index);
        String s = UtilI.askText(this,"Cantidad",(""+l.quantity).replace('.',','));
        if (s==null) {
            return;
        }
        s = s.replace(',','.');
        // The number must pass both Validador checks, one of which limits it to
        // DocumentTypes.QUANTITY_DECIMALS decimals.
        if (!(Validador.esDouble(s,0d,false) &&
            Validador.esDecimal(s,DocumentTypes.QUANTITY_DECIMALS))) {
            UtilI.showWarning(this,"Ingrese una cantidad correcta. M\u00e1ximo " + DocumentTypes.QUANTITY_DECIMALS + " decimales.");
            return;
        }
        BigDecimal cantidad = new BigDecimal(s);
        try {
            stockUpdate.setItemQuantity(index,cantidad);
        }
        catch(Exception ex) {
            UtilI.showError(this,ex);
            return;
        }
        refreshStockTable();

    }

    /**
     * Removes the first group repeatedly; the loop ends only because each removeGroup(0) shortens
     * the list that copyUpdates reports.
     */
    private void removeAllLines(ActionEvent e) {

        while(stockUpdate.copyUpdates().size()!=0) {
            stockUpdate.removeGroup(0);
        }
        refreshStockTable();
        refreshButtons();

    }

    /**
     * The selected table row is passed straight to removeGroup; the button is enabled only when a
     * row is selected.
     */
    private void removeSelectedLine(ActionEvent e) {
        int i = stockOutTable.getSelectedRow();
        stockUpdate.removeGroup(i);
        refreshStockTable();
        refreshButtons();
    }

    /**
     * Adds a stock movement only to the allocator, not a line to the note: the quantity is asked
     * first with 1 as default, then the product.
     */
    private void addWarehouseLine(ActionEvent e) {
        BigDecimal cantidad = UtilI.askDecimal(this,
                                    "Cantidad",
                                    "1",
                                    0L,
                                    false,
                                    DocumentTypes.QUANTITY_DECIMALS);
        if (cantidad==null) {
            return;
        }
        ProductSearchDialog selectFromPricelistDialog =
            new ProductSearchDialog(this,true,true,-1);

        if (selectFromPricelistDialog.getSelectedProduct()==null) {
            return;
        }
        Product2 producto = selectFromPricelistDialog.getSelectedProduct();
        try {
            stockUpdate.addItem(cantidad,producto);
        }
        catch(Exception ex) {
            UtilI.showError(this,ex);
            return;
        }

        refreshStockTable();

    }

    /**
     * The chosen warehouse is handed to the allocator, which redistributes the pending stock
     * movements.
     */
    private void chooseWarehouse(ActionEvent e) {
        WarehouseSelectDialog warehouseChooseDialog =
            new WarehouseSelectDialog(this,true);
        if (warehouseChooseDialog.getResult()==null) {
            return;
        }
        Warehouse b = (Warehouse)warehouseChooseDialog.getResult();
        try {
            stockUpdate.changeWarehouse(b.id);
        }
        catch(Exception ex) {
            UtilI.showError(this,ex);
            return;
        }

        refreshStockTable();
        refreshButtons();

    }

    /**
     * On a double click, the selected stock row is edited in StockOutDialog against the allocator
     * itself; the table is refreshed only when the dialog is accepted.
     */
    private void openStockEditor(MouseEvent e) {
        if (e.getClickCount()!=2) {
            return;
        }
        int i = stockOutTable.getSelectedRow();
        if (i==-1) {
            return;
        }
        if (!new StockOutDialog(this,true,stockUpdate,i).isAccepted()) {
            return;
        }
        refreshStockTable();

    }

    /**
     * The chosen seller becomes the note's seller through applyInvoiceHeader, replacing the client
     * default set when tab 0 was completed.
     */
    private void chooseSeller(ActionEvent e) {
        SellerSelectionDialog d = new SellerSelectionDialog(this,true);
        if (d.getSelected()==null) {
            return;
        }
        applyInvoiceHeader((Seller)d.getSelected());
    }

    /**
     * After the confirmation, a free line with quantity 1 and no preset description is edited in
     * the product line dialog.
     */
    private void addFreeItem(ActionEvent e) {
        BigDecimal u = BigDecimal.ONE;
        if (!UtilI.confirm(this,"Normalmente prefiera el bot\u00f3n Factura.\n\n" +
                                "Considere el bot\u00f3n \"Recargo omitido\", s\u00f3lo si es dif\u00edcil asignar el recargo a detalles individuales.\n\n" +
                                "Desea continuar?")) {
            return;
        }
        addFreeLine((String)null,u);
    }

    /**
     * The chosen period is kept in a field, so it also applies to the following notes until
     * another one is picked.
     */
    private void choosePeriod(ActionEvent e) {
        AccountingPeriodPicker foundAccountingPeriodSelectionDialog =
            new AccountingPeriodPicker(this,true);
        if (foundAccountingPeriodSelectionDialog.getSelected()==null) {
            return;
        }
        accountingPeriod =
            (AccountingPeriod)foundAccountingPeriodSelectionDialog.getSelected();
        document.periodId = accountingPeriod.id;
        periodField.setText(""+accountingPeriod);
    }

    /**
     * Mirrors the checkbox into document.taxIncluded and recalculates; it also runs when code
     * calls setSelected on the checkbox, which is how loadDocumentData and the reference handlers
     * keep the document's price mode in step.
     */
    private void onTaxIncludedChanged(ItemEvent e) {
        if (taxIncludedCheck.isSelected()) {
            document.taxIncluded = 1;
        }
        else {
            document.taxIncluded = 0;
        }
        document.recalculate();
        refreshAmounts();
        refreshButtons();
    }

    /**
     * Builds a service line numbered after the last line, with the price for the current price
     * mode; cancelling either dialog discards it, and the line editor may return a changed line,
     * which is what gets added.
     */
    private void addService(ActionEvent e) {
        BigDecimal cantidad = UtilI.askDecimal(this,
                                      "Cantidad",
                                      "1",
                                      0L,
                                      false,
                                      DocumentTypes.QUANTITY_DECIMALS);
        if (cantidad==null) {
            return;
        }
        DocumentLine linea = new DocumentLine();
        linea.lineNumber = document.lines.size()+1;
        linea.quantity = cantidad;
        ServiceSearchDialog selectServiceDialog =
                new ServiceSearchDialog(this,true);
        if (selectServiceDialog.getResult()==null) {
            return;
        }
        Product2 s = selectServiceDialog.getResult();
        linea.description = s.name;
        linea.productId = s.id;
        linea.lineType = s.kind;
        linea.code = s.code;
        linea.unitPrice = s.getPrice(document.taxIncluded);
        linea.tax = new Impuesto(s.taxCode);

        DocumentLineDialog discountEditDialog = new
            DocumentLineDialog(this,true, linea, document,
            mode);
        if (discountEditDialog.getResult()==null) {
            return;
        }
        DocumentLine l = (DocumentLine)discountEditDialog.getResult();
        document.addLine(l);

        refreshAmounts();
        UtilI.scrollToEnd(detailScroll);

        refreshButtons();

    }

    /**
     * The surcharge template may expand into several lines through buildLines, and each one is
     * added; unlike a discount, the surcharge also copies its discountBase.
     */
    private void addSurcharge(ActionEvent e) {
        SurchargeDialog s = new SurchargeDialog(this,true);
        if (s.getResult()==null) {
            return;
        }
        Product2 r = (Product2)s.getResult();

        DocumentLine linea = new DocumentLine();
        linea.quantity = new BigDecimal("1");
        linea.lineNumber = document.getLines().size()+1;
        linea.description = r.name;
        linea.productId = r.id;
        linea.lineType = r.kind;
        linea.discountMode = r.discountType;
        linea.rate = r.rate;
        linea.discountBase = r.discountBase;
        linea.tax = new Impuesto(r.taxCode);
        for (DocumentLine l : (Vector<DocumentLine>) document.buildLines(linea,r)) {
            document.addLine(l);
        }

        refreshAmounts();
        UtilI.scrollToEnd(detailScroll);
        refreshButtons();

    }

    /**
     * Adds the lines built from the chosen discount; when the first one has rate 0 and a total of
     * at most 1 (a fixed amount not yet entered), the last table row is selected and opened for
     * editing so the amount can be typed.
     */
    private void addDiscount(ActionEvent e) {
        SelectDiscountDialog s =
                new SelectDiscountDialog(this,true);
        if (s.getSelection()==null) {
            return;
        }
        Product2 d = (Product2)s.getSelection();

        DocumentLine linea = new DocumentLine();
        linea.quantity = new BigDecimal("1");
        linea.lineNumber = document.getLines().size()+1;
        linea.description = d.name;
        linea.productId = d.id;
        linea.lineType = d.kind;
        linea.discountMode = d.discountType;
        linea.rate = d.rate;
        linea.tax = new Impuesto(d.taxCode);
        Vector v = document.buildLines(linea,d);
        for (DocumentLine l : (Vector<DocumentLine>) v) {
            document.addLine(l);
        }

        refreshAmounts();
        UtilI.scrollToEnd(detailScroll);
        refreshButtons();

        if (((DocumentLine)v.get(0)).rate.compareTo(BigDecimal.ZERO)==0 &&
            ((DocumentLine)v.get(0)).total.compareTo(BigDecimal.ONE)<=0) {
            detailTable.setRowSelectionInterval(detailTable.getModel()
                                                           .getRowCount()-1,
                                                detailTable.getModel()
                                                           .getRowCount()-1);
            editSelectedLine();
        }

    }

    /**
     * When companyConfig.skipQuantityPrompt is 1, no quantity is asked and the line starts at
     * zero, which addProductLine marks so the line editor can still change the price.
     */
    private void addProduct(ActionEvent e) {
        BigDecimal cantidad = BigDecimal.ZERO;
        Object codigo = null;
        Product2 producto;
        if (companyConfig.skipQuantityPrompt==1) {
            ProductSearchDialog selectFromPricelistDialog =
                    new ProductSearchDialog(this,true,true,false);
            if (selectFromPricelistDialog.getSelectedProduct()==null) {
                return;
            }
            producto = selectFromPricelistDialog.getSelectedProduct();
        }
        else {
            cantidad = UtilI.askDecimal(this,
                               "Cantidad",
                               "1",
                               0L,
                               false,
                               DocumentTypes.QUANTITY_DECIMALS);
            if (cantidad==null) {
                return;
            }
            ProductSearchDialog selectFromPricelistDialog =
                    new ProductSearchDialog(this,true,true,false);
            if (selectFromPricelistDialog.getSelectedProduct()==null) {
                return;
            }
            producto = selectFromPricelistDialog.getSelectedProduct();
        }
        addProductLine(producto,cantidad);

    }

    /**
     * Copies the product's identity, unit, classification and tax into a new line; exempt document
     * types drop the tax, and the price comes from the product for the current price mode.
     */
    private void addProductLine(Product2 p,BigDecimal cantidad) {
        DocumentLine line = new DocumentLine();
        line.quantity = cantidad;
        line.description = p.name;
        line.productId = p.id;
        line.code = p.code;
        line.unitCode = p.unit.code;
        line.classification = p.classification;
        line.tax = new Impuesto(p.taxCode);
        line.zeroQuantity = line.quantity.compareTo(BigDecimal.ZERO)==0; //lets the line editor change price of a zero quantity line
        if (DocumentTypes.isExempt(document.docType)) {
            line.tax.removeTax();
        }

        line.unitPrice = p.getPrice(document.taxIncluded);

        ProductLineDialog addItemDialog =
            new ProductLineDialog(this,true,line,document,mode);
        // Only the line returned by the dialog is added, so the user's edits in ProductLineDialog
        // win over the defaults above.
        if (addItemDialog.getResult()==null) {
            return;
        }
        line = (DocumentLine)addItemDialog.getResult();
        document.addLine(line);
        refreshAmounts();
        UtilI.scrollToEnd(detailScroll);

        refreshButtons();
        // Focus returns to the code box when it is visible so the next code can be scanned,
        // otherwise to the product button.
        if (codePanel.isVisible()) {
            codeField.requestFocus();
        }
        else {
            productButton.requestFocus();
        }

    }

    /**
     * A null description leaves the line's default one in place; exempt types drop the tax before
     * the editor opens.
     */
    private void addFreeLine(String i,BigDecimal cantidad) {
        DocumentLine line = new DocumentLine();
        line.quantity = cantidad;
        if (i!=null) {
            line.description = i;
        }
        if (DocumentTypes.isExempt(document.docType)) {
            line.tax.removeTax();
        }
        ProductLineDialog addItemDialog =
            new ProductLineDialog(this,true,line,document,mode);
        if (addItemDialog.getResult()==null) {
            return;
        }
        line = (DocumentLine)addItemDialog.getResult();
        document.addLine(line);
        refreshAmounts();
        UtilI.scrollToEnd(detailScroll);

        refreshButtons();

    }

    /**
     * Fills the address panel from headquarters when clientAddress is null, otherwise from the
     * chosen branch; if the commune lookup fails, the fields after it keep their old values.
     */
    private void loadAddress() {

        if (clientAddress==null) {
            addressField.setText(client.address);

            String s;
            try {
                s = AppContext.DataAccess.getCommuneName(AppContext.Session,client.communeId);
            }
            catch(Exception ex) {
                UtilI.showError(this,ex);
                return;
            }
            communeField.setText(s);
            phoneField.setText(client.phone);
            phone2Field.setText(client.phone2);
            arrowLabel.setVisible(true);
            arrowLabel2.setVisible(false);
            // At headquarters the default-billing mark is ticked unless some branch is flagged
            // facturacionAqui==1; for example, with one flagged branch out of three the mark is
            // cleared.
            defaultBillingCheck.setSelected(true);
            for (int i=0;i<client.branches.size();i++) {
                if (((Sucursal)client.branches.get(i)).facturacionAqui==1) {
                    defaultBillingCheck.setSelected(false);
                    return;
                }
            }
            return;
        }
        addressField.setText(clientAddress.direccion);

        String commune;
        try {
            commune = AppContext.DataAccess.getCommuneName(AppContext.Session,clientAddress.idComuna);
        }
        catch(Exception ex) {
            UtilI.showError(this,ex);
            return;
        }
        communeField.setText(commune);
        phoneField.setText(clientAddress.fono1);
        phone2Field.setText(clientAddress.fono2);
        arrowLabel.setVisible(false);
        arrowLabel2.setVisible(true);
        // For a branch, the mark simply follows that branch's own flag.
        defaultBillingCheck.setSelected(clientAddress.facturacionAqui==1);

    }

    /**
     * After a branch is picked, the client's branch list is reloaded so loadAddress sees current
     * facturacionAqui flags.
     */
    private void selectAddress(ActionEvent e) {
        SeleccionClienteDialog branchSelectDialog = new
            SeleccionClienteDialog(this,true,client.id);
        if (branchSelectDialog.obtenerSucursal()==null) {
            return;
        }
        clientAddress = branchSelectDialog.obtenerSucursal();
        try {
            client.branches = AppContext.DataAccess.getClientBranches(AppContext.Session,client.id);
        }
        catch(Exception ex) {
            UtilI.showError(this,ex);
            return;
        }
        loadAddress();

    }

    /**
     * Switching back to headquarters only clears the branch and reloads the panel.
     */
    private void useHeadquarters(ActionEvent e) {
        clientAddress = null;
        loadAddress();
    }

    private void viewClient(ActionEvent e) {
        // ClientDialog is modal, so the reload below runs after it closes.
        new ClientDialog(this,true,client.id,false);
        loadClientById(client.id); //reload client data after it may have been edited
        refreshButtons();
    }

    /**
     * Double clicking edits a line except in annulment mode, whose lines must match the cancelled
     * credit note.
     */
    private void onDetailDoubleClick(MouseEvent e) {
        if (e.getClickCount()==2 &&
            document.modality!=Invoice.NOTE_ANNULMENT) {
            editSelectedLine();
            if (codeField.isVisible()) {
                codeField.requestFocus();
            }
            return;
        }
    }

    /**
     * Opens the editor that matches the selected line's type: 0 uses the product line dialog, 4
     * uses the dialog addService uses, and any other type uses the discount/surcharge dialog; the
     * result replaces the line at the same index.
     */
    private void editSelectedLine() {
        int i = detailTable.getSelectedRow();
        if (i==-1) {
            return;
        }
        DocumentLine current = (DocumentLine)document.lines.get(i);
        DocumentLine line;
        if (current.lineType==0) {
            ProductLineDialog addItemDialog =
                new ProductLineDialog(this,true,current,document,mode);
            if (addItemDialog.getResult()==null) {
                return;
            }
            line = (DocumentLine)addItemDialog.getResult();
        }
        else if (current.lineType==4) {
            DocumentLineDialog discountEditDialog =
                    new DocumentLineDialog(this,true,current,document,mode);
            if (discountEditDialog.getResult()==null) {
                return;
            }
            line = (DocumentLine)discountEditDialog.getResult();
        }
        else { //surcharge/discount
            DocumentDiscountDialog documentDiscountEditDialog =
                new DocumentDiscountDialog(this,true,current,mode);
            if (documentDiscountEditDialog.getResult()==null) {
                return;
            }
            line = documentDiscountEditDialog.getResult();
        }

        document.replaceLine(line,i);
        refreshAmounts();
        refreshButtons();

    }

    /**
     * The recursive call covers the skipped stock tab: with autoStockUpdate 0, going back from tab
     * 4 lands on tab 3 and is sent straight on to tab 2.
     */
    private void goBack(ActionEvent e) {
        step--;
        refreshButtons();
        if (step==3 && autoStockUpdate==0) { //stock step is skipped when stock is not updated
            goBack((ActionEvent)null);
        }
    }

    /**
     * A selected id of -1 means the search dialog was cancelled.
     */
    private void searchClient(ActionEvent e) {
        ClientSelectDialog clientSearchDialog =
            new ClientSelectDialog(this,true);

        if (clientSearchDialog.getSelectedId()==-1) {
            return;
        }

        if (!loadClientById(clientSearchDialog.getSelectedId())) {
            return;
        }

        nextButton.requestFocus();

    }

    /**
     * Loads the client with its balance for the current type and branch and, if it qualifies,
     * makes it the note's client, picks the billing address and applies its payment condition;
     * returns false and clears the client when it is missing or incomplete.
     */
    private boolean loadClientById(int clientId) {

        Balance balance;
        try {
            // The lookup uses the document's current type and branch, so it depends on values set
            // by resetDocument and chooseBranch.
            balance = AppContext.DataAccess.loadClientBalance(AppContext.Session,clientId,document.docType,document.branchId);
        }
        catch (Exception ex) {
            UtilI.showError(this,ex);
            return false;
        }
        if (balance==null) {
            clearClient();
            return false;
        }

        if (balance.client.national!=1) { //foreign clients use the generic RUT
            balance.client.rut = "55.555.555-5";
        }
        if (!balance.client.isComplete()) {
            UtilI.showMessage(this, "A este cliente no se le han registrado datos relevantes.\nDebe hacerse antes de emitir documentos tributarios.");
            clearClient();
            return false;
        }
        if (balance.client.national!=1) {
            balance.client.rut = "55.555.555-5";
        }
        // The client's data are written into the visible fields and into document.clientId, which
        // the reference handlers compare against.
        client = balance.client;
        rutField.setText(client.rut);
        clientNameField.setText(client.name);
        shortNameField.setText(client.shortName);
        clientNoteArea.setText(Util.toDisplayText(client.notes));
        attentionField.setText(client.attention);
        document.clientId = client.id;
        document.customer = client; // the receiver the printed note shows

        // The first branch flagged for billing becomes the address; without one, headquarters is
        // used.
        clientAddress = null;
        for (int i=0;i<client.branches.size();i++) {
            Sucursal s = (Sucursal)client.branches.get(i);
            if (s.facturacionAqui==1) {
                clientAddress = s;
                break;
            }
        }
        loadAddress();

        // The balance's payment condition and plan replace whatever the note had, and the due date
        // is recalculated from its days.
        PaymentCondition condition = balance.paymentCondition;
        PaymentPlan plan = balance.paymentPlan;
        document.setPaymentCondition(condition,plan);
        paymentTermsField.setText(condition.description);
        setPaymentTerms(condition.days);

        refreshButtons();
        return true;

    }

    /**
     * Rebuilds the detail table from the document's lines; a note carrying annulment text shows
     * that text on the "fe" card instead and leaves the table as it was.
     */
    private void refreshDetails() {

        if (document.annulmentText.length()>0) {
            UtilI.showCard(detailsCardPanel,"fe");
            referenceArea.setText(document.annulmentText);
            return;
        }

        UtilI.showCard(detailsCardPanel,"detalles");
        try {
            // Defaults are loaded before wrapDefaultLines is used below to count how many printed
            // rows each description takes.
            DebitNotePrinter.loadDefaults();
        }
        catch(Exception ex) {
            UtilI.showError(this,ex);
            return;
        }
        Vector v = document.getLines();
        Informe d = new Informe();
        int item = 1;
        for (int i=0;i<v.size();i++) {
            DocumentLine line = (DocumentLine)v.get(i);

            Object data[] = new Object[8];
            data[1] = "";
            for (int j=0;j<line.details.size();j++) {
                if (data[1].toString().length()>0) {
                    data[1] = data[1] + ",";
                }
                LineDetail r = (LineDetail)line.details.get(j);
                if (r.invoiceFolio>0L) {
                    data[1] = data[1] + DocumentTypes.prefix(r.invoiceType) + r.invoiceFolio + "-" + r.invoiceLine;
                }
                else {
                    data[1] = data[1] + DocumentTypes.prefix(r.noteType) + r.noteFolio + "-" + r.noteLine;
                }
            }
            // A line without details but with an origin folio shows only the prefix and that
            // folio.
            if (line.details.size()==0 &&
                line.originFolio>0L) {
                data[1] = DocumentTypes.prefix(line.originType) + line.originFolio;
            }
            // Item numbers follow printed rows: with the counter at 4 and a description that wraps
            // into three rows, the label is "4-6.-" and the counter moves to 6, then to 7 at the
            // end of the loop.
            if (Product2.isItem(line.lineType)) {
                Vector as = DebitNotePrinter.wrapDefaultLines(line.description);
                if (as.size()>1) {
                    data[0] = item + "-" + (item+as.size()-1) + ".-";
                    item = item + as.size()-1;
                }
                else {
                    data[0] = item + ".-";
                }
                data[2] = line.quantity;
                data[5] = line.unitPrice;
                data[7] = line.total;
            }
            else {
                data[2] = "";
                data[5] = "";
                if (line.lineType==2) {
                    data[0] = "Descuento (neto)";
                    if (line.tax.exempt==1) {
                        data[0] = "Descuento (exento)";
                    }
                    data[7] = line.total.negate();
                    if (line.rate.compareTo(new BigDecimal("0"))!=0) {
                        data[5] = "-" + Util.getCifraConPuntos(line.rate,0) + "%";
                    }
                }
                else if (line.lineType==1) {
                    data[0] = "Recargo (neto)";
                    if (line.tax.exempt==1) {
                        data[0] = "Recargo (exento)";
                    }
                    data[7] = line.total;
                    if (line.rate.compareTo(new BigDecimal("0"))!=0) {
                        data[5] = Util.getCifraConPuntos(line.rate,0) + "%";
                    }
                }
                item--;
            }
            data[3] = line.code;
            data[4] = line.description;
            // For catalog products, a code or description that differs from the current catalog is
            // marked; this makes two catalog calls per product line on every refresh.
            if (line.productId!=0) {
                String codigo;
                String strProducto;
                try {
                    codigo = AppContext.CatalogService.getProductCode(AppContext.Session,line.productId);
                    strProducto = AppContext.CatalogService.getProductName(AppContext.Session,line.productId);
                }
                catch(Exception ex) {
                    UtilI.showError(this,ex);
                    return;
                }
                if (!codigo.equals(line.code)) { //marks values that differ from the catalog
                    data[3] = "(*)" + line.code;
                }
                if (!strProducto.equals(line.description)) {
                    data[4] = "(*)" + line.description;
                }
            }
            // The discount column shows the percentage when it is nonzero, otherwise the amount,
            // otherwise nothing.
            data[6] = "";
            if (line.discountPercent.compareTo(BigDecimal.ZERO)!=0) {
                data[6] = "-" + Util.getCifraConPuntos(line.discountPercent,0) + "%";
            }
            else if (line.discountAmount.compareTo(BigDecimal.ZERO)!=0) {
                data[6] = "-" + Util.getCifraConPuntos(line.discountAmount, 0);
            }
            d.agregarFila(Util.toVector(data));
            item++;
        }
        // Quantity and unit price get their own column types, and the numeric columns 2, 5, 6 and
        // 7 are formatted.
        d.setTitulosColumnas(new String[]{"L\u00ednea","Det.Orig","Cantidad","C\u00f3digo","\u00cdtem","Precio Unit.","desc","Total"});
        d.setTipoCol(2,Informe.COL_CANT);
        d.setTipoCol(5,Informe.COL_PREC);
        d.formatearCifras(new int[]{2,5,6,7});

        // Both width sets add up to 100; without the code column its share goes to the item and
        // quantity columns.
        if (companyConfig.showCodeColumn==1) {
            int w[] = {6,13,10,12,30,10,8,11};
            UtilI.fillTable(detailTable,w,d);
        }
        else {
            d.eliminarColumna("C\u00f3digo",true);
            int w[] = {6,13,11,41,10,8,11};
            UtilI.fillTable(detailTable,w,d);
        }

        // Because every refreshAmounts ends here, the cost center and related-invoice fields are
        // brought up to date after each change to the lines.
        refreshCostCenterLabel();
        refreshReferences();

    }

    /**
     * Annulment notes list the documents they cancel; the other modalities collect each distinct
     * folio and type pair from line details and line origins, using CreditNote objects as holders,
     * so two lines from the same invoice add it once.
     */
    private void refreshReferences() {
        if (document.modality==Invoice.NOTE_ANNULMENT) {
            relatedInvoicesField.setText(CreditNote.describe(document.referencedDocuments));
            return;
        }
        Vector r = new Vector<>();
        for (int i=0;i<document.getDetailLines().size();i++) {
            DocumentLine line = (DocumentLine)document.getDetailLines().get(i);
            for (int j=0;j<line.details.size();j++) {
                LineDetail x = (LineDetail)line.details.get(j);
                if (x.invoiceFolio>0L) {
                    if (!CreditNote.contains(x.invoiceFolio,x.invoiceType,r)) {
                        r.add(new CreditNote(0,x.invoiceFolio,x.invoiceType));
                    }
                }
                else if (x.noteFolio>0L && !CreditNote.contains(x.noteFolio,x.noteType,r)) {
                    r.add(new CreditNote(0,x.noteFolio,x.noteType));
                }
            }
            if (line.originFolio>0L && !CreditNote.contains(line.originFolio,line.originType,r)) {
                r.add(new CreditNote(0,line.originFolio,line.originType));
            }
        }
        relatedInvoicesField.setText(CreditNote.describe(r));
    }

    /**
     * Re-enables all components, shows the issue date and syncs the price-mode checkbox, which in
     * turn may fire onTaxIncludedChanged before the amounts are shown.
     */
    private void loadDocumentData() {
        UtilI.enableComponents(this, true);
        if (document.issueDate!=null) {
            issueDateField.setText(""+document.issueDate);
        }

        taxIncludedCheck.setSelected(document.taxIncluded==1);

        refreshAmounts();

    }

    /**
     * Copies the document totals into the read-only fields as plain strings and then rebuilds the
     * detail table.
     */
    private void refreshAmounts() {
        globalDiscountField.setText(""+document.totals.globalDiscount);
        globalSurchargeField.setText(""+document.totals.globalSurcharge);

        exemptField.setText(""+document.totals.exempt);
        netField.setText(""+document.totals.net);
        ivaField.setText(""+document.totals.vat);
        taxPlusField.setText(""+document.totals.additionalTaxes);
        totalField.setText(""+document.totals.total);
        refreshDetails();

    }

    /**
     * Delete removes the selected line except in annulment mode, then refreshes totals and
     * buttons.
     */
    private void removeLineOnDelete(KeyEvent e) {
        if (e.getKeyCode()==KeyEvent.VK_DELETE &&
            document.modality!=Invoice.NOTE_ANNULMENT) {
            int i = detailTable.getSelectedRow();
            if (i==-1) {
                return;
            }
            document.removeLine(i);
            refreshAmounts();
            refreshButtons();
            return;
        }
    }

    /**
     * Stores the payment days and derives the due date from the issue date, so a 30-day term on an
     * issue date of the 1st of a month gives a due date 30 days later.
     */
    private void setPaymentTerms(int i) {
        document.paymentDays = i;
        document.dueDate = UtilFechas.sumarDias(document.issueDate,i);
        dueDateField.setText(""+document.dueDate);
        productButton.requestFocus();
    }

    /**
     * Turns the picked due date back into a number of days from the issue date; a date before the
     * issue date is refused, and 15 days after issue stores 15 payment days.
     */
    private void chooseDueDate(ActionEvent e) {
        VObtFecha p = new VObtFecha(this,true,document.dueDate);
        if (p.get()==null) {
            return;
        }
        int i = UtilFechas.getDiasDif(p.get(),document.issueDate);
        if (i<0) {
            UtilI.showWarning(this,"La fecha de vencimiento no puede ser anterior a la de emisi\u00f3n");
            return;
        }
        setPaymentTerms(i);
    }

    /**
     * Changes the issue date: without the right permission only today is accepted; a different
     * date fetches the VAT rate again, the due date keeps the same number of payment days, and the
     * confirmation check is ticked.
     */
    private void chooseIssueDate(ActionEvent e) {
        VObtFecha p = new VObtFecha(this,true,document.issueDate);
        if (p.get()==null) {
            return;
        }
        if (!Permiso.ok(920) && !UtilFechas.esHoy(p.get())) {
            UtilI.showWarning(this,"No tiene permiso para emitir notas de d\u00e9bito de d\u00edas anteriores.");
            return;
        }

        // The rate is requested only when the date actually changes, so picking the same date
        // keeps the current rate.
        if (p.get().compareTo(document.issueDate) != 0) {
            try {
                document.totals.taxRate = AppContext.CatalogService.getIvaRate(AppContext.Session);
            }
            catch(Exception ex) {
                UtilI.showError(this,ex);
                return;
            }
        }

        document.issueDate = document.date = p.get();
        issueDateField.setText(""+document.issueDate);

        setPaymentTerms(document.paymentDays); //to update due date
        issueDateCheck.setSelected(true);

    }

    /**
     * The event is not used; advanceStep does the work.
     */
    private void goNext(ActionEvent e) {
        advanceStep();
    }

    /**
     * Checks and completes the current tab, then increments step; any failed check returns before
     * the increment, which finishWizard uses to detect that it must stop.
     */
    private void advanceStep() {
        // Pending edits in text fields are committed first so the checks below read what the user
        // typed.
        UtilI.commitEdits(this);
        if (step==0) {
            if (annulmentRadio.isSelected() &&
                Permiso.ok(7005)) {
                UtilI.showMessage(this,"No tiene permiso para emitir Nota de D\u00e9bito por Anulaci\u00f3n");
                return;
            }
            if (rutField.getText().length()==0) {
                UtilI.showMessage(this,"Indique el cliente");
                return;
            }
            // The document type comes from the type radio; anything other than the paper debit
            // note becomes the electronic debit note.
            if (debitRadio.isSelected()) {
                document.docType = DocumentTypes.DEBIT_NOTE;
            }
            else {
                document.docType = DocumentTypes.ELECTRONIC_DEBIT_NOTE;
            }

            // Each modality sets the note's modality and the status label; with no modality
            // selected the user stays on tab 0.
            if (annulmentRadio.isSelected()) {
                document.modality = Invoice.NOTE_ANNULMENT;
                modalityLabel.setText("NOTA DE D\u00c9BITO x ANULACI\u00d3N DE NC");
            }
            else if (priceRadio.isSelected()) {
                document.modality = Invoice.PRICE_CORRECTION;
                modalityLabel.setText("NOTA DE D\u00c9BITO x CORRECCI\u00d3N DE PRECIO");
            }
            else if (quantityRadio.isSelected()) {
                document.modality = Invoice.QUANTITY_CORRECTION;
                modalityLabel.setText("NOTA DE D\u00c9BITO x CORRECCI\u00d3N DE CANTIDAD");
            }
            else {
                UtilI.showMessage(this,"Indique MODALIDAD");
                return;
            }
            //once set, the modality cannot be changed
            annulmentRadio.setEnabled(false);
            priceRadio.setEnabled(false);
            quantityRadio.setEnabled(false);

            // The receiver snapshot is taken from the client and address chosen now; changing the
            // address later requires coming back to tab 0.
            try {
                InvoiceHelper.fillSnapshotFromEntity(document.receiverData, client, clientAddress);
            }
            catch(Exception ex) {
                UtilI.showError(this,ex);
                return;
            }

            // The client's default seller is applied only when none has been chosen yet.
            if (document.sellerId==0) {
                Seller vd;
                try {
                    vd = AppContext.CatalogService.getSeller(AppContext.Session,client.sellerId); //client default seller
                }
                catch(Exception ex) {
                    UtilI.showError(this,ex);
                    return;
                }
                applyInvoiceHeader(vd);
            }

            // The preview card shown on the print tab follows the document type chosen here.
            if (DocumentTypes.isElectronic(document.docType)) {
                UtilI.showCard(previewCardPanel, "elec");
            }
            else {
                UtilI.showCard(previewCardPanel,"normal");
            }

            // The issue-date confirmation check appears only once today is on or after the branch
            // formatVersion date.
            if (DocumentTypes.currentBranch.formatVersion!=null &&
                    new Fecha().compareTo(DocumentTypes.currentBranch.formatVersion)>=0) {
                issueDateCheck.setVisible(true);
            }
            else {
                issueDateCheck.setVisible(false);
            }

        }
        else if (step==1) {
            // A tax-included electronic note cannot carry additional taxes, so that combination is
            // refused before the other checks.
            if (document.taxIncluded==1 &&
                DocumentTypes.isElectronic(document.docType) &&
                document.totals.additionalTaxes.compareTo(BigDecimal.ZERO)>0) {
                UtilI.showMessage(this,DocumentTypes.displayName(document.docType) + " no puede llevar montos brutos y a la vez tener impuestos adicionales o espec\u00edficos");
                return;
            }

            if (DocumentTypes.currentBranch.formatVersion!=null &&
                new Fecha().compareTo(DocumentTypes.currentBranch.formatVersion)>=0) {
                issueDateCheck.setVisible(true);
            }
            else {
                issueDateCheck.setVisible(false);
            }

            // A note needs at least one detail line, unless it is an annulment carrying annulment
            // text.
            if (document.getDetailLines().size()==0 &&
                document.annulmentText.length()==0) {
                UtilI.showMessage(this,"Debe agregar alg\u00fan Detalle.");
                return;
            }
            if (document.hasNegativeTotal()) {
                UtilI.showMessage(this,"Hay un total negativo, eso no es admisible.");
                return;
            }
            // When the check is visible, the user must have confirmed the issue date through
            // chooseIssueDate.
            if (issueDateCheck.isVisible() && !issueDateCheck.isSelected()) {
                UtilI.showWarning(this,"Confirme la FECHA de EMISI\u00d3N");
                return;
            }
            // Every line needing an original document must have one, assigned through the "..."
            // line menu.
            if (document.hasMissingReferences()) {
                UtilI.showMessage(this,"Favor indicar documento referido original para el detalle que le falte.\n" +
                                  "Seleccione detalle con un solo click y use opci\u00f3n \"asignar doc.original\" en el bot\u00f3n de 3 puntitos.");
                return;
            }

            // Without an explicit choice, the period is derived from the issue date.
            if (accountingPeriod==null) {
                try {
                    accountingPeriod = AppContext.CatalogService.accountingPeriodFor(AppContext.Session,document.issueDate);
                }
                catch(Exception ex) {
                    UtilI.showError(this,ex);
                    return;
                }
                document.periodId = accountingPeriod.id;
                periodField.setText(""+accountingPeriod);
            }

            try {
                warehouses = companyConfig.warehouses;
                autoStockUpdate = companyConfig.autoStock;
            }
            catch(Exception ex) {
                UtilI.showError(this,ex);
                return;
            }
            if (document.modality!=Invoice.QUANTITY_CORRECTION) { //only quantity corrections update stock
                autoStockUpdate = 0;
            }
            // The allocator is rebuilt from the note's lines without asking when none exists yet
            // or when Permiso.ok(530) is false (the same check that disables the stock editing
            // buttons); otherwise the user chooses, so manual changes on the stock tab can be
            // kept.
            if (autoStockUpdate==1 &&
                (stockUpdate==null ||
                 !Permiso.ok(530) ||
                 UtilI.confirm(this,"Desea regenerar autom\u00e1ticamente la actualizaci\u00f3n de stock?"))) {
                try {
                    stockUpdate = new
                        StockAllocator(document.lines,
                                       new Vector(),
                                       false, warehouses);
                }
                catch(Exception ex) {
                    UtilI.showError(this,ex);
                    return;
                }
                refreshStockTable();
            }
            // The other-warehouse controls and the hint make sense only with more than one
            // warehouse.
            otherWarehouseButton.setVisible(warehouses.size()>1);
            otherWarehouseLabel.setVisible(warehouses.size()>1);
            warehouseHintLabel.setVisible(warehouses.size()>1);

            //the referenced quantity cannot exceed the line quantity
            for (int i=0;i<document.lines.size();i++) {
                // For example, an item line with quantity 3 whose single detail references 5 has
                // the detail lowered to 3.
                DocumentLine line = (DocumentLine)document.lines.get(i);
                if (Product2.isItem(line.lineType) && line.details.size()==1) {
                    LineDetail detail = (LineDetail)line.details.get(0);
                    if (line.quantity.compareTo(detail.quantity)<0) {
                        detail.quantity = line.quantity;
                    }
                }
            }
            // The related-documents field is refreshed after the detail quantities may have
            // changed.
            refreshReferences();
        }
        else if (step==2) {
            // Tab 2 copies the free-text fields into the document; they are not bound live, so
            // this is the only place they are read.
            document.relatedInvoices = relatedInvoicesField.getText();
            document.purchaseOrder = purchaseOrderField.getText();
            document.paymentTerms = paymentTermsField.getText();
            document.shipTo = shipToField.getText();
            document.attention = attentionField.getText();
            document.comment = commentField.getText();
            // A purchase order that is non-empty but that Util.formatear reduces to nothing is
            // refused.
            if (document.purchaseOrder.length()>0 &&
                Util.formatear(document.purchaseOrder).length()==0) {
                UtilI.showMessage(this,"Indique una Orden de Compra v\u00e1lida");
                purchaseOrderField.requestFocus();
                return;
            }
            try {
                // The issuer snapshot is built from the branch chosen now, after any chooseBranch
                // change.
                InvoiceHelper.fillSnapshotFromDocument(document.issuerData,branch);
            }
            catch(Exception ex) {
                UtilI.showError(this,ex);
                return;
            }
        }
        else {
            // On the last tab the next button finishes: after a confirmation when the note was not
            // printed, resetDocument starts a new note and returns without incrementing, since the
            // step is already 0.
            if (step!=3) {
                if (!printed &&
                    !UtilI.confirm(this,"No ha impreso, desea a\u00fan as\u00ed terminar?")) {
                    return;
                }
                resetDocument();
                return;
            }
            // With automatic stock, any shortage keeps the user on the stock tab.
            if (autoStockUpdate==1 &&
                hasStockShortage()) {
                return;
            }

            // Both previews receive the finished document before the print tab is shown.
            linesEditor.setNote(document);
            pdfPreview.setDocument(document);
            long folioM;
            try {
                // The next folio is only a proposal shown in the number field; for electronic
                // notes the saved number comes from the server result instead.
                folioM = AppContext.DataAccess.nextFolio(AppContext.Session,document.docType,document.branchId);
            }
            catch(Exception ex) {
                UtilI.showError(this,ex);
                return;
            }
            numberField.setText(""+folioM);

            // When the folio is assigned automatically the number is not a user step, so the
            // remaining steps are renumbered from 1.
            if (AppContext.electronicInvoicing && DocumentTypes.isSupportedOnline(AppContext.Session,document.docType) &&
                !manualNumber) {
                step1PrintLabel.setText("N\u00daMERO de la Nota de D\u00e9bito.");
                step2PrintLabel.setText("PASO 1: GUARDAR");
                step3PrintLabel.setText("PASO 2: IMPRIMIR");
                step4PrintLabel.setText("PASO 3: Registrar Pago (opcional)");
            }
            else {
                step1PrintLabel.setText("PASO 1: Ingresar el N\u00daMERO de la Nota.");
                step2PrintLabel.setText("PASO 2: GUARDAR");
                step3PrintLabel.setText("PASO 3: IMPRIMIR");
                step4PrintLabel.setText("PASO 4: Registrar Pago (opcional)");
            }
        }
        // The step is incremented, then the stock tab is skipped by advancing again when stock is
        // not updated, so one press can move from tab 2 to tab 4.
        step++;
        refreshButtons();
        if (step==3 && autoStockUpdate==0) { //stock step is skipped when stock is not updated
            goNext((ActionEvent)null);
        }
        // Entering the lines tab puts focus where lines are added: the code box when visible,
        // otherwise the product button.
        if (step==1) {
            if (codePanel.isVisible()) {
                codeField.requestFocus();
            }
            else {
                productButton.requestFocus();
            }
        }
    }

    /**
     * Saves the note and returns true on success; electronic notes with electronic invoicing take
     * the first branch, where the server assigns the folio, and every other case saves the typed
     * number.
     */
    private boolean saveDocument() {

        if (AppContext.electronicInvoicing &&
            DocumentTypes.isElectronic(document.docType)) {

            pdfPreview.setDocument(document);
            // An electronic note must fit on one page of the electronic preview.
            if (!pdfPreview.isSinglePage()) {
                UtilI.showMessage(this,"El documento electr\u00f3nico no puede ocupar m\u00e1s de una p\u00e1gina. Por favor incluya menos detalles.");
                return false;
            }

            // Stock movements go with the save only when stock is updated automatically; otherwise
            // an empty list is sent.
            Vector stockLines =
                autoStockUpdate==1
                    ? stockUpdate.copyUpdates()
                    : new Vector<>();
            // Zero asks the server for the folio; with a manual number the typed value, after
            // Validador.esInt, is sent instead.
            document.number = 0;
            if (manualNumber) {
                numberField.setText(Util.formatear(numberField.getText()));
                if (!Validador.esInt(numberField.getText(), 1)) {
                    UtilI.showMessage(this,"Ingrese un n\u00famero v\u00e1lido para la Nota de D\u00e9bito");
                    numberField.requestFocus();
                    return false;
                }
                document.number = Integer.parseInt(numberField.getText());
            }
            // The creation stamp is generated only once per note, so a retry after a connection
            // failure sends the same stamp again.
            if (document.creationStamp==0L) {
                document.creationStamp = Util.uniqueId();
            }
            SaveResult r;
            try {
                r = AppContext.DataAccess.saveDocument(AppContext.Session, document, stockLines);
            }
            catch(Exception ex) {
                // A RemoteException leaves the outcome unknown and turns on the connection
                // warning; a message starting with "YA EXISTE" turns it off again before the error
                // is shown.
                if (ex instanceof RemoteException) {
                    connectionFailed = true;
                    refreshButtons();
                }
                if (ex.getMessage()!=null &&
                    ex.getMessage().startsWith("YA EXISTE")) {
                    connectionFailed = false;
                    refreshButtons();
                }
                UtilI.showError(this,ex);
                return false;
            }
            connectionFailed = false;

            // The server's folio, stamps, id, DTE data and send id are copied into the document;
            // the monitor and printing use the key and send id.
            document.number = r.folio;
            document.saveStamp = r.stamp;
            document.saveTime = r.time;
            document.id = r.id;
            document.dteStatus = r.dteStatus;
            document.dteStamp = r.dteStamp;
            document.sendId = r.sendId;
            // The notice depends on the result: a PDF e-mail plus XML recipients, a PDF e-mail
            // alone, or XML recipients alone; with a manual number it stays empty.
            electronicNoticeLabel.setText("");
            electronicNoticeLabel.setToolTipText("");
            if (!manualNumber) {
                if (r.pdfEmail.length()>0) {
                    electronicNoticeLabel.setToolTipText("pdf a e-mail " + r.pdfEmail);
                    if (r.xmlRecipients>0) {
                        electronicNoticeLabel.setText("tambi\u00e9n se enviar\u00e1 PDF y XML a cliente electr\u00f3nico");
                    }
                    else {
                        electronicNoticeLabel.setText("tambi\u00e9n se enviar\u00e1 PDF a cliente");
                    }
                }
                else if (r.xmlRecipients>0) {
                    electronicNoticeLabel.setText("tambi\u00e9n se enviar\u00e1 DTE(xml) a cliente electr\u00f3nico");
                }
            }
            numberField.setText(""+document.number);

            // saved is set before refreshButtons so editing locks and the print and send buttons
            // unlock at once; the preview is given the document again, now with its folio.
            saved = true;
            pdfPreview.setDocument(document);
            refreshButtons();

            // The SII monitor runs on its own thread and reports into siiProgress; printDocument
            // later reads its estado, and manual-number notes do not get one.
            if (!manualNumber) {
                siiProgress.setVisible(true);
                siiProgress.setIndeterminate(true);
                pdfTask = new SiiSendMonitor(document.sendId,document.getKey(),siiProgress);
                refreshButtons();
                new Thread(pdfTask).start();
            }

            return true;

        }

        // Paper notes, and electronic notes without electronic invoicing, save the number typed in
        // the field, which must pass Validador.esInt.
        numberField.setText(Util.formatear(numberField.getText()));
        if (!Validador.esInt(numberField.getText(), 1)) {
            UtilI.showMessage(this,"Ingrese un n\u00famero v\u00e1lido para la nota de d\u00e9bito");
            return false;
        }
        document.number = Integer.parseInt(numberField.getText());

        try {
            SaveResult r;
            // Stock movements are included only in automatic stock mode, as in the electronic
            // branch.
            if (autoStockUpdate==1) {
                r = AppContext.DataAccess.saveDocument(AppContext.Session, document, stockUpdate.copyUpdates());
            }
            else {
                r = AppContext.DataAccess.saveDocument(AppContext.Session, document, new Vector());
            }
            connectionFailed = false;
            document.id = r.id;
            document.saveStamp = r.stamp;
            document.saveTime = r.time;
        }
        catch(Exception ex) {
            if (ex instanceof RemoteException) {
                connectionFailed = true;
                refreshButtons();
            }
            if (ex.getMessage()!=null &&
                ex.getMessage().startsWith("YA EXISTE")) {
                connectionFailed = false;
                refreshButtons();
            }
            UtilI.showError(this,ex);
            return false;
        }
        // This branch does not call refreshButtons; saveAction and finishWizard do it after the
        // call.
        saved = true;
        return true;
    }

    /**
     * Stores the seller's employee id and code on the document and shows the employee's name.
     */
    private void applyInvoiceHeader(Seller vd) {
        document.sellerId = vd.employee.id;
        document.salesData.sellerCode = vd.code;
        sellerField.setText(vd.employee.name);
    }

    /**
     * Cancelling discards the note without confirmation and starts a new one.
     */
    private void cancel(ActionEvent e) {
        resetDocument();
    }

    /**
     * Switches the allocator's manual mode and redraws the stock table and buttons.
     */
    private void changeStockMode(ActionEvent e) {
        try {
            stockUpdate.toggleManual();
        }
        catch(Exception ex) {
            UtilI.showError(this,ex);
            return;
        }
        refreshStockTable();
        refreshButtons();

    }

    /**
     * Changing the branch also updates the issuer snapshot's branch name right away; completing
     * tab 2 rebuilds that snapshot from the branch.
     */
    private void chooseBranch(ActionEvent e) {
        SeleccionSucursalDialog branchSelectDialog =
            new SeleccionSucursalDialog(this,true);
        if (branchSelectDialog.obtenerSucursal()==null) {
            return;
        }
        branch = (Sucursal)branchSelectDialog.obtenerSucursal();
        document.branchId = branch.id;
        document.issuerData.branchName = branch.nombre;
        branchField.setText(branch.nombre);
    }

    /**
     * Choosing a document type only moves focus to the number field.
     */
    private void onNoteTypeSelected(ItemEvent e) {
        if (debitRadio.isSelected()) {
            numberField.requestFocus();
        }
    }

    private void onNoteTypeAction(ActionEvent e) {
    }

    private void onElectronicSelected(ItemEvent e) {
        if (electronicDebitRadio.isSelected()) {
            numberField.requestFocus();
        }
    }

    /**
     * Each chosen cost center is added to the document's list rather than replacing it, and the
     * label shows all of them.
     */
    private void chooseCostCenter(ActionEvent e) {
        CostCenterDialog2 s =
            new CostCenterDialog2(this,true);
        if (s.getResult()==null) {
            return;
        }
        CostCenter center = (CostCenter)s.getResult();
        document.addCostCenter(center.id);

        refreshCostCenterLabel();

        commentField.requestFocus();

    }

    /**
     * Advances tab by tab until the last one and then saves and, if the save worked, prints; it
     * stops as soon as advanceStep leaves the step unchanged, for example when a check on tab 1
     * fails.
     */
    private void finishWizard(ActionEvent event) {
        while(true) {
            if (step==4) {
                saveDocument();
                refreshButtons();
                if (saved) {
                    printDocument();
                }
                return;
            }
            int i = step;
            advanceStep();
            if (step==i) { //stops when a step could not be completed
                return;
            }
        }
    }

    /**
     * Adds one unit of the product whose code was typed, without opening a line editor: exempt
     * types drop the tax, the price comes from findCustomerPrice for this branch, client, price
     * mode and quantity, and the box is cleared for the next code.
     */
    private void addProductByCode(ActionEvent e) {
        codeField.setText(Util.formatear(codeField.getText()));
        String s = codeField.getText();
        if (s.length()==0) {
            return;
        }
        Product2 p;
        try {
            p = AppContext.CatalogService.findProductByCode(AppContext.Session,s);
        }
        catch(Exception ex) {
            UtilI.showError(this,ex);
            return;
        }
        if (p==null) {
            UtilI.showMessage(this, "NO EXISTE producto");
            return;
        }

        DocumentLine line = new DocumentLine();
        line.lineType = p.kind;
        line.quantity = BigDecimal.ONE;
        line.description = p.name;
        line.productId = p.id;
        line.code = p.code;
        line.unitCode = p.unit.code;
        line.tax = new Impuesto(p.taxCode);
        if (DocumentTypes.isExempt(document.docType)) {
            line.tax.removeTax();
        }
        line.classification = p.classification;
        Price lp;
        try {
            lp = AppContext.DataAccess.findCustomerPrice(AppContext.Session,DocumentTypes.currentBranch.id,
                                                document.clientId,
                                                line.productId,
                                                document.taxIncluded,
                                                line.quantity, true);
        }
        catch(Exception ex) {
            UtilI.showError(this,ex);
            return;
        }
        line.applyPrice(lp);
        document.addLine(line);
        refreshAmounts();
        codeField.setText("");
        refreshButtons();
        codeField.requestFocus();

    }

    /**
     * Asks the server to send the saved note and then starts a task that reports into pdfProgress;
     * refreshButtons disables the send button while that bar is visible.
     */
    private void sendToSii(ActionEvent e) {
        try {
            AppContext.DataAccess.sendToSii(AppContext.Session,document);
        }
        catch(Exception ex) {
            UtilI.showError(this,ex);
            return;
        }
        pdfProgress.setVisible(true);
        pdfProgress.setIndeterminate(true);
        sendTask = new PdfDocumentTask(document.getKey(),pdfProgress);
        refreshButtons();
        new Thread(sendTask).start();

    }

    /**
     * A saved note under electronic sending asks before closing unprinted and cancels the monitor;
     * an unsaved note with lines, or in annulment mode, asks before closing; otherwise the dialog
     * closes at once.
     */
    private void closeDialog(WindowEvent e) {

        if (saved) {

            if (AppContext.electronicSending) {
                if (!printed &&
                    !UtilI.confirm(this,"No ha IMPRESO, desea a\u00fan as\u00ed terminar?")) {
                    return;
                }
                if (pdfTask!=null) {
                    pdfTask.cancel();
                }
            }
        }
        else if ((document.lines.size()>0 ||
                  document.modality==Invoice.NOTE_ANNULMENT)
                 &&
            !UtilI.confirm(this,"Est\u00e1 seguro de cerrar la ventana sin guardar?")) {
            return;
        }
        setVisible(false);
        dispose();

    }

    private void onAnnulmentChanged(ItemEvent e) {
    }

    /**
     * Adds lines from an invoice chosen by the user after several checks: online support for
     * electronic types, not voided, not cancelled by a note, not rejected by the SII, and same
     * client.
     */
    private void addReferenceInvoice(ActionEvent e) {
        SalesInvoiceDialog foundSalesInvoiceSearchDialog = new
            SalesInvoiceDialog(this,true);

        // A number of -1 means the search was cancelled.
        if (foundSalesInvoiceSearchDialog.getInvoiceNumber()==-1L) {
            return;
        }
        int docType = foundSalesInvoiceSearchDialog.getDocType();
        if (AppContext.onlineValidation &&
            DocumentTypes.isElectronic(document.docType) &&
            DocumentTypes.isElectronic(docType) &&
            !DocumentTypes.isSupportedOnline(AppContext.Session, docType)) {
            UtilI.showMessage(this,
                                   "No puede referenciar una " + DocumentTypes.displayName(docType) + " ya que el programa no soporta ese tipo de documento en l\u00ednea con el SII\n" +
                                   "entonces esta Nota de D\u00e9bito ser\u00e1 rechazada");
            return;

        }
        Invoice r;
        boolean rechazada;
        try {
            r = AppContext.DataAccess.loadInvoice(AppContext.Session,foundSalesInvoiceSearchDialog.getInvoiceNumber(),docType);
            rechazada = AppContext.DataAccess.isRejected(AppContext.Session,r.id);
        }
        catch(Exception ex) {
            UtilI.showError(this,ex);
            return;
        }

        if (r.folioVoided==1) {
            UtilI.showMessage(this, "Esa factura est\u00e1 ANULADA (folio anulado)");
            return;
        }
        if (r.voidedByNote==1) {
            UtilI.showMessage(this, "Esa factura est\u00e1 ANULADA con Nota de Cr\u00e9dito. No puede hacerle Nota de D\u00e9bito.");
            return;
        }
        if (rechazada) {
            UtilI.showMessage(this, "La "+DocumentTypes.displayName(r.docType)+" N\u00b0"
                    +r.number+" previamente generada fue RECHAZADA por el SII,\n"+
                    "por ende es como si no existiera y no puede emitirle Nota de D\u00e9bito,\n\n"
                    +"Puede(y debe) directamente ELIMINAR el registro de la factura del sistema, para incluso despu\u00e9s reutilizar el mismo folio en un nuevo documento,\n"
                    +"o bien puede ANULAR el folio tanto en el programa como en la p\u00e1gina del SII.");
            return;
        }

        // Client ids above 1 count as an already chosen client and must match; otherwise the
        // invoice's client is loaded into the note.
        if (document.clientId>1) {
            if (r.clientId!=document.clientId) {
                UtilI.showMessage(this, "Esa factura NO es del MISMO CLIENTE");
                return;
            }
        }
        else {
            loadClientById(r.clientId);
        }

        // When the note already has lines, the invoice prices are converted to the note's price
        // mode; the first invoice instead sets the note's mode through the checkbox listener.
        if (document.lines.size()>0) {
            if (document.taxIncluded==1) {
                r.toPricesWithVat();
            }
            else {
                r.toNetPrices();
            }
        }
        else { //first line
            taxIncludedCheck.setSelected(r.taxIncluded==1);
        }
        SelectDetailsDialog selectDetailsDialog =
            new SelectDetailsDialog(this,true,r.getLines(),document.modality);
        if (selectDetailsDialog.getSelectedItems()==null) {
            return;
        }
        Vector v = selectDetailsDialog.getSelectedItems();
        // Each selected line keeps its quantity as previousQuantity, gets a single detail pointing
        // at its invoice folio, type and line, and takes the invoice's rates before being added.
        for (int i=0;i<v.size();i++) {
            DocumentLine line = (DocumentLine)v.get(i);
            line.previousQuantity = line.quantity;
            LineDetail ld = new LineDetail();
            ld.quantity = line.quantity;
            ld.invoiceFolio = line.documentFolio;
            ld.invoiceType = line.documentType;
            ld.invoiceLine = line.lineNumber;
            line.details.clear();
            line.details.add(ld);
            line.copyRates(r.rates);
            document.addLine((DocumentLine)v.get(i));
        }
        refreshAmounts();

    }

    /**
     * Handles a credit-note reference: in annulment mode it replaces the note's lines (after
     * confirmation when there are some), checks the note's type, state and client, and then either
     * records an annulment text or copies the credit note's lines.
     */
    private void addReferenceCreditNote(ActionEvent e) {

        if (document.modality==Invoice.NOTE_ANNULMENT &&
            document.lines.size()>0 && !UtilI.confirm(this,"Si la ND anula una nota de cr\u00e9dito, debe tener los mismos detalles.\nLos detalles que YA est\u00e1n agregados se reemplazar\u00e1n para que quede igual a la nota de cr\u00e9dito que indicar\u00e1.\nDesea continuar?")) {
            return;
        }

        CreditNoteTypeDialog tipoSelectDialog = new CreditNoteTypeDialog(this,true);
        if (tipoSelectDialog.getNumber()==-1L) {
            return;
        }

        // An electronic debit note can cancel only an electronic credit note, and a paper one only
        // a paper note.
        if (DocumentTypes.isElectronic(document.docType) &&
            document.modality==Invoice.NOTE_ANNULMENT &&
            !DocumentTypes.isElectronic(tipoSelectDialog.getDocType())) {
            UtilI.showMessage(this,
                    "Ha indicado un tipo de documento no electr\u00f3nico. No se puede anular con documento electr\u00f3nico.");
            return;
        }
        if (!DocumentTypes.isElectronic(document.docType) &&
            document.modality==Invoice.NOTE_ANNULMENT &&
            DocumentTypes.isElectronic(tipoSelectDialog.getDocType())) {
            UtilI.showMessage(this,
                    "Ha indicado un tipo de documento electr\u00f3nico. No se puede anular con documento NO electr\u00f3nico.");
            return;
        }

        Invoice nca;
        boolean rechazada;
        try {
            nca = AppContext.DataAccess.loadCreditNote(AppContext.Session,(int) tipoSelectDialog.getNumber(),tipoSelectDialog.getDocType());
            rechazada = AppContext.DataAccess.isRejected(AppContext.Session,nca.id);
        }
        catch(Exception ex) {
            UtilI.showError(this,ex);
            return;
        }

        // Notes already voided, already cancelled by a debit note or rejected by the SII are
        // refused; a note that itself cancels another document needs an extra confirmation.
        if (nca.folioVoided==1) {
            UtilI.showMessage(this, "Esa nota de cr\u00e9dito est\u00e1 ya ANULADA directamente, sin nota de d\u00e9bito");
            return;
        }
        if (nca.voidedByNote==1) {
            UtilI.showMessage(this, "Esa nota de cr\u00e9dito ya fue ANULADA con Nota de D\u00e9bito, no puede hacerlo de nuevo");
            return;
        }
        if (nca.modality==Invoice.ANNULMENT &&
            !UtilI.confirm(this,"La Nota de Cr\u00e9dito indicada ANULA otro Documento. Est\u00e1 SEGURO de continuar?\n\n" +
                                "(prefiera en general reemitir el documento anulado al principio, en vez de anular de forma anidada)")) {
            return;
        }
        if (rechazada) {
            UtilI.showMessage(this, "La "+DocumentTypes.displayName(nca.docType)+" N\u00b0"
                    +nca.number+" previamente generada fue RECHAZADA por el SII,\n"+
                    "por ende es como si no existiera y no procede anular con Nota de D\u00e9bito,\n\n"
                    +"Puede(y debe) directamente ELIMINAR el registro del sistema, para incluso despu\u00e9s reutilizar el mismo folio en un nuevo documento,\n"
                    +"o bien ANULAR el folio tanto en el programa como en la p\u00e1gina del SII.");
            return;
        }
        if (document.clientId>1) {
            if (nca.clientId!=document.clientId) {
                UtilI.showMessage(this, "Esa nota de cr\u00e9dito NO es del MISMO CLIENTE");
                return;
            }
        }
        else {
            loadClientById(nca.clientId);
        }

        // A text-correction credit note has no amounts to reverse: the note gets the annulment
        // text instead of lines, and a single reference with code 1 to that credit note.
        if (nca.modality==Invoice.TEXT_CORRECTION) {
            document.annulmentText = "ANULA " + DocumentTypes.displayName(nca.docType) + " N\u00b0" + nca.number;
            document.lines.clear();
            document.recalculate();
            document.references.clear();
            Anulacion ad = new Anulacion();
            ad.folio = ""+nca.number;
            ad.docType = ""+nca.docType;
            ad.date = nca.issueDate;
            ad.code = 1;
            ad.reason = "Anula " + DocumentTypes.displayName(nca.docType);
            document.references.add(ad);
            document.referencedDocuments.clear();
            document.referencedDocuments.add(nca.getKey());
            refreshAmounts();
            refreshReferences();
            return;
        }
        document.annulmentText = "";
        // In annulment mode every line of the credit note is copied; its origin is cleared and it
        // gets one detail pointing at the credit note's folio, type and line.
        if (document.modality==Invoice.NOTE_ANNULMENT) { //copy the lines of the credit note
            taxIncludedCheck.setSelected(nca.taxIncluded==1);
            document.lines.clear();

            for (int i=0;i<nca.getLines().size();i++) {
                DocumentLine line = (DocumentLine)nca.getLines().get(i);
                line.originFolio = 0L;
                line.originType = 0;

                LineDetail r = new LineDetail();
                r.quantity = line.quantity;
                r.noteFolio = line.documentFolio;
                r.noteType = line.documentType;
                r.noteLine = line.lineNumber;
                line.details.clear();
                line.details.add(r);
                document.addLine(line);
            }
            // The reference list is rebuilt with a single code 1 reference to the cancelled credit
            // note, and referencedDocuments holds its key for the related-documents field.
            document.references.clear();
            Anulacion ad = new Anulacion();
            ad.folio = ""+nca.number;
            ad.docType = ""+nca.docType;
            ad.date = nca.issueDate;
            ad.code = 1;
            ad.reason = "Anula " + DocumentTypes.displayName(nca.docType);
            document.references.add(ad);
            document.referencedDocuments.clear();
            document.referencedDocuments.add(nca.getKey());
            refreshAmounts();
            refreshReferences();
            UtilI.showWarning(this, "N\u00f3tese que el programa no desaplicar\u00e1 todo efecto de la Nota de Cr\u00e9dito autom\u00e1ticamente, a\u00fan no tiene la funci\u00f3n.\n\n" +
                                          "Si la Nota de Cr\u00e9dito en su momento provoc\u00f3 que una factura dejara de estar relacionada a una Nota de Venta,\n" +
                                          "y ahora se desea que esa Factura sea \"revalidada\", despu\u00e9s de emitir esta Nota de D\u00e9bito habr\u00eda que volver a\n" +
                                          "relacionar cada detalle de Nota de Venta con detalle de dicha Factura que sea necesario!");
            return;
        }

    }

    /**
     * With electronic invoicing the stored document is exported by key; with electronic sending
     * the stored PDF is written to the temp directory as "<type name>_<number>.pdf" and opened in
     * a viewer; in other cases nothing happens.
     */
    private void exportPdf(ActionEvent e) {
        if (AppContext.electronicInvoicing &&
            DocumentTypes.isElectronic(document.docType)) {
            try {
                InvoiceHelper.exportDocumentPdf(this,document.getKey(),true,false);
                return;
            }
            catch(Exception x) {
                UtilI.showError(this,x);
                return;
            }
        }
        if (AppContext.electronicSending &&
            DocumentTypes.isElectronic(document.docType)) {
            Archivo p;
            try {
                p = AppContext.DataAccess.getStoredPdf(AppContext.Session,1,document.getKey().id);
            }
            catch(Exception ex) {
                UtilI.showError(this,ex);
                return;
            }
            String f = Util.getTempDir() + File.separator + DocumentTypes.displayName(document.docType) + "_" + document.number + ".pdf";
            try {
                p.guardarComo(new File(f));
            }
            catch(Exception exp) {
                UtilI.showError(this,exp);
                return;
            }
            new PdfViewer(this,false,"\""+f+"\"");
            return;
        }
    }

    /**
     * Only F1 opens the chooser, and the chosen template text replaces the whole comment.
     */
    private void chooseCommentTemplate(KeyEvent e) {
        if (e.getKeyCode()!=KeyEvent.VK_F1) {
            return;
        }
        CommentChooser descriptionSearchDialog =
            new CommentChooser(this,true);
        if (descriptionSearchDialog.getSelection()==null) {
            return;
        }
        DescriptionTemplate s =
            (DescriptionTemplate)descriptionSearchDialog.getSelection();

        commentField.setText(s.text);
        commentField.requestFocus();

    }

    /**
     * Sets the original invoice of a free line in price-correction mode: the chosen invoice must
     * not be voided and must belong to the note's client, its prices are converted to the note's
     * mode, and its rates are applied with the line's quantity.
     */
    private void assignInvoiceToLine(ActionEvent e) {
        DocumentLine line =
            (DocumentLine)document.getLines().get(detailTable.getSelectedRow());
        if (line.productId==0) {
            SalesInvoiceDialog s = new SalesInvoiceDialog(this,true);
            if (s.getInvoiceNumber()==-1L) {
                return;
            }
            Invoice nca;
            try {
                nca = AppContext.DataAccess.loadInvoice(AppContext.Session,s.getInvoiceNumber(),s.getDocType());
            }
            catch(Exception ex) {
                UtilI.showError(this,ex);
                return;
            }
            if (nca.folioVoided==1) {
                UtilI.showMessage(this, "Esa factura est\u00e1 ANULADA sin nota de cr\u00e9dito");
                return;
            }
            if (document.clientId>1 && nca.clientId!=document.clientId) {
                UtilI.showMessage(this, "Esa factura NO es del MISMO CLIENTE");
                return;
            }
            if (document.lines.size()>0) {
                if (document.taxIncluded==1) {
                    nca.toPricesWithVat();
                }
                else {
                    nca.toNetPrices();
                }
            }
            line.originFolio = nca.number;
            line.originType = nca.docType;
            line.applyRates(nca.rates,line.quantity);
        }

        refreshAmounts();

        refreshReferences();

    }

    /**
     * The popup is shown where the "..." button was pressed.
     */
    private void showLineMenu(MouseEvent e) {
        detailMenu.show(e.getComponent(),e.getX(),e.getY());
    }

    /**
     * The chosen accounting concept is stored on the document and its name is shown.
     */
    private void chooseAccountingConcept(ActionEvent e) {
        ConceptSelectDialog conceptSelectDialog =
            new ConceptSelectDialog(this,true);
        if (conceptSelectDialog.getSelectedConcept()==null) {
            return;
        }
        Concept cc = conceptSelectDialog.getSelectedConcept();
        document.conceptId = cc.id;
        accountingConceptField.setText(cc.name);
    }

    /**
     * Explains the connection label: the note may or may not have been stored, and saving again is
     * presented as the way to retry.
     */
    private void showConnectionWarning(MouseEvent e) {

        UtilI.showTextDialog(this,
                      false,
                      "Se interrumpi\u00f3 la conexi\u00f3n al mandar a guardar.\n\n" +
                      "El documento PUEDE QUE YA SE HAYA GUARDADO, o no.\n" +
                      "\n" +
                      "Puede presionar 'Guardar' nuevamente para intentar reconectar, no tema pues el documento NO se guardar\u00e1 dos veces.");

    }

    /**
     * Only the contact's name is placed in the attention field; completing tab 2 copies that field
     * into the document.
     */
    private void chooseAttention(ActionEvent e) {
        ClientContactSelectDialog contactSearchDialog =
            new ClientContactSelectDialog(this,true,document.clientId);
        if (contactSearchDialog.getResult()==null) {
            return;
        }
        Contact contact = (Contact)contactSearchDialog.getResult();
        attentionField.setText(contact.name);
    }

    /**
     * Shows the wrapped description as an HTML tooltip only over the item or description column;
     * the row index is used directly on the document's lines, since refreshDetails builds one row
     * per line in the same order.
     */
    private void showDetailTooltip(MouseEvent e) { //tooltips
        int fila = detailTable.rowAtPoint(e.getPoint());
        int columnField = detailTable.columnAtPoint(e.getPoint());

        if (!detailTable.getColumnName(columnField).equalsIgnoreCase("\u00edtem") &&
            !detailTable.getColumnName(columnField).equalsIgnoreCase("descripci\u00f3n")) {
            detailTable.setToolTipText(null);
            return;
        }

        String s = Util.wrapText(((DocumentLine)document.getLines().get(fila)).description,true);
        detailTable.setToolTipText(Util.toDisplayText("<html>"+s+"</html>"));

    }

    /**
     * Builds the cost-center text as "code name" pairs separated by "; ", or the name alone when
     * the code is empty; a lookup error shows the error and leaves the field unchanged.
     */
    private void refreshCostCenterLabel() {
        Vector v = document.getCostCenterIds();
        String t = "";
        for (int i=0;i<v.size();i++) {
            int p = (Integer)v.get(i);
            try {
                String cod = AppContext.DataAccess.getCostCenterCode(AppContext.Session,p);
                String s = AppContext.DataAccess.getCostCenterName(AppContext.Session,p);
                if (i>0) {
                    t += "; ";
                }
                if (cod.length()>0) {
                    t += cod + " " + s;
                }
                else {
                    t += s;
                }
            }
            catch(Exception ex) {
                UtilI.showError(this,ex);
                return;
            }
        }
        costCenterField.setText(t);

    }
}
