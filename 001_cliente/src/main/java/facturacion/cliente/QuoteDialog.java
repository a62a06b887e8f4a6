/*
 * Runs a four-step wizard that builds a facturacion.ent.Quote: client and address, then lines and
 * totals, then delivery and contact data, then save, preview, print and email. The step field
 * picks the one enabled tab of mainTabs. advance validates the current step before incrementing
 * it, and updateButtons recomputes the button states from the shared fields (quote, client, price
 * lists, step and the printed, sent, saved and connectionLost flags), so it runs after most
 * changes. Each constructor calls initialize first and disposes the dialog on failure, then may
 * preload data. Line edits go through Quote methods, and refreshTotals then redraws totals and
 * tables.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import reutil.Util;
import reutil.UtilI;

/**
 * Dialog to create and edit quotes.
 */
public class QuoteDialog extends JDialog implements ActionListener, ComponentListener, ItemListener, KeyListener, MouseListener, WindowListener, reutil.ObservadorLibreI {

    /**
     * When true, cancel and finishing the last step close and dispose the dialog instead of
     * starting a fresh quote. updateButtons also keeps the new-client and search buttons disabled
     * while it is set.
     */
    private boolean standalone = false;

    /**
     * Wizard position from 0 to 3, matching the order in which buildComponents adds tabs to
     * mainTabs: 0 client data, 1 quote data, 2 more data, 3 printing. advance increments it only
     * after that step's checks pass, goBack decrements it, and updateButtons enables and selects
     * only the tab at this index.
     */
    private int step = 0;

    /**
     * Set when saveQuote fails with a RemoteException, and cleared by the next successful save or
     * by newQuote. While it is true, updateButtons shows the red warning label and disables back,
     * next, cancel, done and the number field. Save stays enabled because saved is still false, so
     * pressing Save is the way to retry.
     */
    private boolean connectionLost = false;

    /**
     * Access level passed to the line, section and discount editors that take one. newQuote fixes
     * it at 3.
     */
    private int userLevel;

    /**
     * Set in initialize only when the user lacks permission 750. It then makes loadClient reject
     * clients assigned to another seller and forces this seller onto every loaded client. It also
     * supplies the discount limits for the price check in advance, restricts loadQuoteToCopy, and
     * disables the seller picker.
     */
    private facturacion.ent.Seller seller = null;

    /**
     * Client currently shown on the first tab. loadClient replaces it and stores the same object
     * in quote.client. clearClientFields swaps in an empty Client without touching the quote.
     */
    private facturacion.ent.Client client = new facturacion.ent.Client();

    /**
     * Address the quote is aimed at: null means the client's main address, otherwise one of the
     * client's branches. loadAddress renders whichever it holds, and advance at step 0 passes it
     * to AddressFiller to fill quote.address.
     */
    private reutil.Sucursal selectedAddress;

    /**
     * The quote being built. newQuote and loadQuote replace it as a whole, so code re-reads the
     * field rather than keeping a reference. Package access leaves it reachable from classes in
     * the same package.
     */
    facturacion.ent.Quote quote;

    /**
     * True only after loadQuote has brought in an existing quote, and passed to saveQuote as its
     * last argument. newQuote resets it, so quotes started through loadQuoteToCopy are saved with
     * false.
     */
    private boolean loaded = false;

    /**
     * Optional second price list. Price lookups pass its id, or -1 when it is null. When it is
     * set, quantity pricing is offered only if this list supports it as well.
     */
    private facturacion.ent.PriceList partialPriceList = null;

    /**
     * Main price list, taken from the client's data in loadClient or chosen by the user.
     * updatePxcCheck and the price lookups in addProduct and addService read its fields directly,
     * so they expect a client to have been loaded first.
     */
    private facturacion.ent.PriceList globalPriceList = null;

    /**
     * Builds the pages of the quote for preview, print and PDF. In ticket mode it gets no preview
     * panel and previewPager draws instead. Its settings also supply the defaults read by
     * newQuote, addTable and addSection.
     */
    private QuotePrinter3 pager;
    /**
     * Created only when config.ticketMode is 1. markPrinted and advance use it only in that mode,
     * so it stays null otherwise.
     */
    private TicketPreviewHost previewPager;

    /**
     * Set after a successful print. Together with sent, it decides whether finishing the last step
     * asks for confirmation.
     */
    private boolean printed = false;

    /**
     * Set as soon as a PDF is written for emailing; the email itself is only composed, never
     * confirmed.
     */
    private boolean sent = false;

    /**
     * Set by a successful save. It locks back, done, save and number editing, and on the last tab
     * it unlocks email, print, finish and the technical-offer buttons.
     */
    private boolean saved = false;

    /**
     * Tree of sections, tables and lines shown in detailsScroll. It stays null in single-section
     * mode, and until the user leaves step 0 or a quote is loaded. updateButtons uses whether it
     * is null to choose between tree-based and table-based button rules.
     */
    private TreeViewPanel detailSelection = null;

    /**
     * Table format from config.defaultFormat. It is used for new quotes and for every table added
     * by addTable, addSection or deleteSelection.
     */
    private int defaultType = 0;

    /**
     * Price mode from config.defaultPriceMode. When it equals PRICES_WITH_IVA, newQuote starts
     * quotes with prices that include IVA.
     */
    private int defaultKind = 0;

    /**
     * Loaded once in initialize. Its flags drive ticket mode, visibility and discount mode, and
     * newQuote reads it again for each new quote.
     */
    private facturacion.ent.Config config;

    /**
     * Result of the last client load: credit balance, credit mode and payment term, used by the
     * credit checks in advance and by showCreditBalance. It starts as an empty Balance so
     * showCreditBalance, which the first newQuote reaches through refreshTotals, has something to
     * read before any client is loaded.
     */
    private facturacion.ent.Balance clientLookup = new facturacion.ent.Balance();

    /**
     * Non-modal credit situation window opened in window or alert credit mode. newQuote hides and
     * disposes it, and loadClient disposes the previous one before opening another.
     */
    private CreditSituationDialog creditWindow = null;

    /**
     * Reset to 0 by every loadClient. advance starts the payment dialog task only when the total
     * exceeds both the credit balance and this value. Example: balance 300000, this 0 and total
     * 350000 on a non-cash term starts the task.
     */
    long creditLimit = 0L;

    /**
     * Snapshot panel placed over mainPanel while a background check runs. showOverlay adds it, and
     * hideOverlay removes it and clears the reference.
     */
    private reutil.PanelLogo overlay = null;

    /**
     * When non-null, repositionWindows moves this window to 8 pixels left of and 22 pixels below
     * the dialog's origin each time the dialog moves.
     */
    public PriceAuthDialog sideWindow = null;

    /**
     * Kept at the same offset as sideWindow by repositionWindows.
     */
    public CreditShortageDialog otherSideWindow = null;

    /**
     * Tracks whether toggleDetailsCollapse has hidden the price list panel and stretched the
     * detail tabs upward into its place.
     */
    private boolean priceListCollapsed = false;

    /**
     * Opens a blank quote. If initialize fails, because the permission is missing or a lookup
     * errors, the dialog is disposed before it is ever shown.
     */
    public QuoteDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        if (!initialize()) {
            dispose();
            return;
        }

        UtilI.showWindow(this);
    }

    /**
     * Reopens the saved quote with the given number. advanceStep then runs the step-0 work, so the
     * dialog opens on the quote-data tab instead of the client tab. If loading fails the dialog is
     * disposed.
     */
    public QuoteDialog(JDialog parent, boolean modal, long number) {
        super(parent, modal);
        if (!initialize()) {
            dispose();
            return;
        }
        if (!loadQuote(number)) {
            dispose();
            return;
        }

        advanceStep();

        UtilI.showWindow(this);
    }

    /**
     * Starts a quote from a sale. A client id of 1 or less skips client selection and leaves the
     * client blank. Otherwise a client that cannot be loaded, or that belongs to another seller,
     * aborts the dialog. Unlike the invoice constructor, this one stays on the client tab.
     */
    public QuoteDialog(JDialog parent, boolean modal, int clientId, facturacion.ent.NotaVenta sale) {
        super(parent, modal);

        if (!initialize()) {
            dispose();
            return;
        }

        if (clientId > 1 && !selectClient(clientId)) {
            dispose();
            return;
        }

        // Changing the checkbox fires onPriceWithIvaChanged, which copies the flag into the quote
        // and recalculates.
        priceWithIvaCheck.setSelected(sale.pricesWithIva == 1);
        for (int i = 0; i < sale.lines.size(); i++) {
            // Lines are added as copy() results rather than the sale's own objects. All of them go
            // into the first table of section 1, the section after the fixed one at index 0.
            facturacion.ent.DocumentLine line = ((facturacion.ent.DocumentLine) sale.lines.get(i)).copy();
            quote.addLine(line, (facturacion.ent.ItemGroup) ((facturacion.ent.QuoteGroup) quote.sections.get(1)).tables.get(0));
        }

        // Redraws totals and tables once after the bulk insert; updateButtons follows because the
        // client may have changed.
        refreshTotals();

        updateButtons();
        UtilI.showWindow(this);
    }

    /**
     * Starts a quote from an invoice. For a client id above 1, the invoice's address, the caller's
     * branch and all payment fields replace what loadClient has just set. The dialog then advances
     * past the client tab.
     */
    public QuoteDialog(JDialog parent, boolean modal, facturacion.ent.Invoice invoice, reutil.Sucursal branch) {
        super(parent, modal);

        if (!initialize()) {
            dispose();
            return;
        }

        if (invoice.clientId > 1) {

            if (!selectClient(invoice.clientId)) {
                dispose();
                return;
            }

            quote.address = invoice.address;

            // Overrides the default-billing branch that loadClient picked. loadAddress then
            // redraws the address fields for this branch, or for the main address if branch is
            // null.
            selectedAddress = branch;
            loadAddress();

            // loadClient has already set payment terms from the client record; these assignments
            // replace them with the invoice's terms, and only the name appears on screen.
            quote.paymentTermsName = invoice.paymentTermsName;
            quote.paymentTermsId = invoice.paymentTermsId;
            quote.paymentDays = invoice.paymentDays;
            quote.paymentType = invoice.paymentType;
            quote.installments = invoice.installments;
            quote.installmentInterval = invoice.installmentInterval;
            quote.paymentNote = invoice.paymentNote;

            paymentTermsField.setText(quote.paymentTermsName);
        }

        // Applied for any client id, so price mode follows the invoice even when no client is
        // loaded.
        priceWithIvaCheck.setSelected(invoice.pricesWithIva == 1);

        for (int i = 0; i < invoice.lines.size(); i++) {
            facturacion.ent.DocumentLine line = ((facturacion.ent.DocumentLine) invoice.lines.get(i)).copy();
            quote.addLine(line, (facturacion.ent.ItemGroup) ((facturacion.ent.QuoteGroup) quote.sections.get(1)).tables.get(0));
        }

        refreshTotals();

        updateButtons();
        advanceStep();
        UtilI.showWindow(this);
    }

    /**
     * Builds the components, applies the permission and configuration switches, loads config,
     * creates the pager, and opens a blank quote. It returns false when the user lacks permission
     * or a lookup fails, and every constructor then disposes the dialog. Order matters: newQuote
     * reads config and pager.settings, so both must exist before it runs.
     */
    private boolean initialize() {
        buildComponents();

        // Guide selection, technical-offer, ticket-printing and number-prefix controls start
        // hidden.
        internalGuideLabel.setVisible(false);
        guideField.setVisible(false);
        internalGuideButton.setVisible(false);
        clearGuideButton.setVisible(false);
        techOfferButton.setVisible(false);
        sendTechEmailButton.setVisible(false);
        step0Label.setVisible(false);
        numberField.setVisible(false);
        detailsTable.getSelectionModel().addListSelectionListener(new QuoteSelectionRefresher(this));

        totalizeCheck.setVisible(true);
        printTicketButton.setVisible(false);

        // Access requires permission 750, or permission 760 when
        // AppContext.secondaryPermissionEnabled is set. Example: a user holding only 760 gets in
        // only while that flag is on.
        if (!reutil.Permiso.ok(750) && (!AppContext.secondaryPermissionEnabled || !reutil.Permiso.ok(760))) {
            UtilI.showMessage(this, "No tiene permiso para emitir cotizaci\u00f3n");
            return false;
        }

        if (AppContext.hideServices) {
            serviceButton.setVisible(false);
        }

        // Single-section mode hides the section and table buttons and removes detailTabs index 1,
        // the global discounts and surcharges tab. The line-adding methods then always target the
        // first table of section 1.
        if (AppContext.singleSection) {
            sectionButton.setVisible(false);
            tableButton.setVisible(false);
            detailTabs.remove(1);
        }

        // Rows are removed rather than hidden, so the BoxLayout column closes the gaps.
        // centerPanel runs only after every removal, so it centres the final form.
        if (AppContext.hideDispatch) {
            moreDataForm.remove(productStateRow);
            moreDataForm.remove(deliveryDateRow);
            deliveryPlaceLabel.setText("Despacho a");
        }

        if (!AppContext.extendedMode) {
            moreDataForm.remove(partsRow);
            moreDataForm.remove(plateRow);
            moreDataForm.remove(incidentRow);
            moreDataForm.remove(liquidatorRow);
        }

        UtilI.centerPanel(moreDataForm, moreDataContent);

        // config feeds newQuote, updateButtons and most actions, so a failure here aborts the
        // dialog.
        try {
            config = AppContext.DataAccess.getConfig(AppContext.Session);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }

        if (config.purchaseOrder == 0) {
            purchaseOrderRow.setVisible(false);
        }

        netCostPanel.setVisible(reutil.Permiso.ok(713) && config.showCost == 1);

        // numberFormat is static on DocumentTypes, so this setting reaches every user of that
        // class, not only this dialog.
        facturacion.ent.DocumentTypes.numberFormat = config.numberFormat;
        defaultType = config.defaultFormat;
        defaultKind = config.defaultPriceMode;
        upCheck.setSelected(config.useLastPrice == 1);

        // Ticket mode hides paging and section controls and hands previewPanel to a
        // TicketPreviewHost. A QuotePrinter3 is still created with no panel, because newQuote,
        // updateButtons and save read pager.
        if (config.ticketMode == 1) {
            pagingPanel.setVisible(false);
            sectionButton.setVisible(false);
            tableButton.setVisible(false);
            previewPager = new TicketPreviewHost(this, previewPanel);

            pager = new QuotePrinter3(this, null);
        } else {
            pager = new QuotePrinter3(this, previewPanel, config.printSettings);
        }

        // Users without permission 750 work as a fixed seller, looked up by the logged-in employee
        // id.
        if (!reutil.Permiso.ok(750)) {
            try {
                seller = AppContext.CatalogService.findSeller(AppContext.Session, AppContext.Session.idEmpleado);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return false;
            }
        }

        newQuote();

        // The number field starts with the prefix from print settings; save formats it and stores
        // it in quote.prefix.
        numberField.setText(pager.settings.prefix);

        return true;
    }

    /**
     * Recomputes enable and visibility states for the whole dialog from step, the flags and the
     * quote. Later statements override earlier ones, so the connection-lost block and the
     * permission checks at the end win over the step rules. It reads quote, config and pager, so
     * it cannot run before initialize has created them.
     */
    final void updateButtons() {
        // Quantity pricing can be offered only when the global list supports it and the partial
        // list is absent or supports it too; a null global list disables the box.
        pxcCheck.setEnabled(globalPriceList != null && globalPriceList.quantityPricing == 1
                && (partialPriceList == null || partialPriceList.quantityPricing == 1));

        // Client selection is locked in standalone mode and for quotes tied to an internal guide.
        if (standalone || quote.guideNumber > 0) {
            newClientButton.setEnabled(false);
            searchButton.setEnabled(false);
        }
        // Back and done need step 1 or later and an unsaved quote. Next needs a client name on
        // steps 0 and 1 and is free from step 2 on, until the step-3 block ties it to saved.
        back.setEnabled(step >= 1 && !saved);
        viewDataButton.setEnabled(nameField.getText().length() != 0);
        nextButton.setEnabled(step > 1 || nameField.getText().length() != 0);
        doneButton.setEnabled(step >= 1 && !saved);
        headOfficeButton.setEnabled(nameField.getText().length() != 0);
        branchOfficeButton.setEnabled(nameField.getText().length() != 0);
        cancelButton.setEnabled(nameField.getText().length() != 0 && !saved);
        clearGuideButton.setEnabled(quote.guideNumber > 0);
        congOkCheck.setVisible(false);
        freshOkCheck.setVisible(false);

        // There are four tabs, indices 0 to 3. All are disabled, then only the current step's tab
        // is re-enabled and selected, so clicking a tab cannot skip a step's checks.
        for (int i = 0; i <= 3; i++) {
            mainTabs.setEnabledAt(i, false);
        }

        mainTabs.setEnabledAt(step, true);
        mainTabs.setSelectedIndex(step);

        // On the last tab, next becomes TERMINAR and, like email and print, waits for a successful
        // save.
        if (step < 3) {
            nextButton.setText("Siguiente >");
        } else {
            saveButton.setEnabled(!saved);
            emailButton.setEnabled(saved);
            printButton.setEnabled(saved);
            printTicketButton.setEnabled(saved);
            nextButton.setText("TERMINAR");
            nextButton.setEnabled(saved);
            techOfferButton.setEnabled(saved);
            sendTechEmailButton.setEnabled(saved);
        }

        // Number correction is offered only after a save in ticket mode.
        correctNumberButton.setVisible(saved && config.ticketMode == 1);
        clearPartialButton.setEnabled(partialPriceList != null);

        // With the tree, adding lines needs a selected table, and adding a table needs a selected
        // section. Without the tree, the code buttons follow the selected table row instead.
        if (detailSelection != null) {
            productButton.setEnabled(detailSelection.currentSub() != null);
            serviceButton.setEnabled(detailSelection.currentSub() != null);
            freeItemButton.setEnabled(detailSelection.currentSub() != null);
            tableButton.setEnabled(detailSelection.currentDoc() != null);
            // Services cannot be added to tables using free dimensions, square metres or square
            // centimetres.
            if (serviceButton.isEnabled()) {
                facturacion.ent.ItemGroup table = detailSelection.currentSub();
                if (table.format == facturacion.ent.ItemGroup.FORMAT_FREE_DIM
                        || table.format == facturacion.ent.ItemGroup.FORMAT_M2
                        || table.format == facturacion.ent.ItemGroup.FORMAT_CM2) {
                    serviceButton.setEnabled(false);
                }
            }
        } else {
            // The row index is used directly on quote.getLines(), the same order
            // refreshDetailsTable lists. Code editing is offered only for item lines.
            int row = detailsTable.getSelectedRow();
            if (row != -1) {
                facturacion.ent.DocumentLine detail = (facturacion.ent.DocumentLine) quote.getLines().get(row);
                codeButton.setEnabled(facturacion.ent.Product2.isItem(detail.lineType));
                codeBButton.setEnabled(facturacion.ent.Product2.isItem(detail.lineType));
                clientCodeButton.setEnabled(facturacion.ent.Product2.isItem(detail.lineType));
            } else {
                codeButton.setEnabled(false);
                clientCodeButton.setEnabled(false);
                codeBButton.setEnabled(false);
            }
        }

        codeToolbar.setVisible(false);
        sellerPickButton.setEnabled(seller == null);
        clearDeliveryDateButton.setEnabled(quote != null && quote.deliveryDate != null);
        clearLiquidatorButton.setEnabled(quote.liquidatorId != 0);
        clearPartsButton.setEnabled(quote.partsShipmentId != 0);
        // Paging uses a zero-based index. At index 0 of 3 pages, next is enabled (1 < 3) and
        // previous is disabled (1 > 1 is false).
        nextPageButton.setEnabled(pager.getPageIndex() + 1 < pager.getPageCount());
        prevPageButton.setEnabled(pager.getPageIndex() + 1 > 1);
        savedMessageLabel.setVisible(saved);
        numberField.setEditable(!saved);
        connectionLostLabel.setVisible(connectionLost);

        // A lost connection overrides the step rules above, leaving Save as the only way forward.
        if (connectionLost) {
            back.setEnabled(false);
            nextButton.setEnabled(false);
            cancelButton.setEnabled(false);
            doneButton.setEnabled(false);
            numberField.setEditable(false);
        }

        // Permission checks run last, so they override any enablement granted above.
        if (!reutil.Permiso.ok(851)) {
            discountButton.setEnabled(false);
        }

        if (!reutil.Permiso.ok(852)) {
            surchargeButton.setEnabled(false);
        }

        if (!reutil.Permiso.ok(792)) {
            globalPriceListButton.setEnabled(false);
            partialPriceListButton.setEnabled(false);
            clearPartialButton.setEnabled(false);
            pxcCheck.setEnabled(false);
        }

        if (!reutil.Permiso.ok(2205)) {
            freeItemButton.setEnabled(false);
        }

        if (reutil.Permiso.ok(7007)) {
            paymentTermsButton.setEnabled(false);
        }
    }

    /**
     * Resets the wizard to step 0 with a fresh Quote. The previous issue date is kept if there was
     * one, so consecutive quotes share a date. Section and table defaults come from defaultType
     * and the pager's print settings.
     */
    private void newQuote() {
        step = 0;
        connectionLost = false;
        loaded = false;

        reutil.Fecha issueDate;
        if (quote != null && quote.issueDate != null) {
            issueDate = quote.issueDate;
        } else {
            issueDate = new reutil.Fecha();
        }

        quote = new facturacion.ent.Quote();
        quote.docType = facturacion.ent.DocumentTypes.QUOTE;
        // initSections builds the default sections from defaultType and the printer's code and
        // number column flags. The single-section paths read section index 1, table 0, from this
        // structure.
        quote.initSections(defaultType, pager.settings.showCode, 0, pager.settings.showNumber);
        quote.issueDate = issueDate;
        // Totalized by default; loadSettings ticks totalizeCheck to match.
        quote.totalize = 1;

        if (defaultKind == facturacion.ent.DocumentTypes.PRICES_WITH_IVA) {
            quote.pricesWithIva = 1;
        }

        quote.printFormat = pager.settings.printFormat;
        extendedDetailCheck.setSelected(config.extendedDetail == 1);
        // loadSettings re-enables every component, shows dates, notes and checks, and calls
        // refreshTotals, so the new quote must already be assigned. updateButtons runs afterwards
        // to restore the real states.
        loadSettings();
        // The quote's branch comes from the static current branch. Choosing another branch needs
        // permission 3.
        quote.branchId = facturacion.ent.DocumentTypes.currentBranch.id;
        branchField.setText(facturacion.ent.DocumentTypes.currentBranch.name);
        branchPickButton.setEnabled(reutil.Permiso.ok(3));
        // Due date is the issue date plus config.dueDays; with 30 days the due field shows that
        // date followed by "(30d)".
        setDueDays(config.dueDays);

        printed = false;
        sent = false;
        saved = false;
        userLevel = 3;

        // Runs before clearClientFields, which calls updateButtons again once the client fields
        // are empty.
        updateButtons();

        clearClientFields();

        currencyLabel.setVisible(config.multiCurrency == 1);
        currencyField.setVisible(config.multiCurrency == 1);
        currencyButton.setVisible(config.multiCurrency == 1);
        currencyConfirmCheck.setVisible(config.confirmCurrency == 1);
        currencyConfirmCheck.setSelected(false);

        // A credit window left open for the previous client is closed.
        if (creditWindow != null && creditWindow.isVisible()) {
            creditWindow.setVisible(false);
            creditWindow.dispose();
        }

        // Discount mode 0 shows a single generic discount button; mode 1 shows separate percent
        // and amount buttons instead.
        discountButton.setVisible(config.discountMode == 0);
        percentDiscountButton.setVisible(config.discountMode == 1);
        amountDiscountButton.setVisible(config.discountMode == 1);
    }

    /**
     * Blanks the client fields and arrows and replaces client with an empty Client. It does not
     * change quote.clientId or the price lists. It refreshes buttons so client-dependent actions
     * turn off.
     */
    private void clearClientFields() {
        client = new facturacion.ent.Client();
        rutField.setText("");
        nameField.setText("");
        shortNameField.setText("");
        observationsArea.setText("");
        selectedAddress = null;
        addressField.setText("");
        communeField.setText("");
        phone1Field.setText("");
        phone2Field.setText("");
        mainAddressArrow.setVisible(false);
        branchArrow.setVisible(false);
        defaultBillingCheck.setSelected(false);
        contactNameField.setText("");
        contactPhoneField.setText("");
        contactEmailField.setText("");
        updateButtons();
    }

    /** Initializes the GUI. */
    private void buildComponents() {
        priceGroup = new ButtonGroup();
        columnGroup = new ButtonGroup();
        optionGroup = new ButtonGroup();
        formatGroup = new ButtonGroup();
        detailPopup = new JPopupMenu();
        formatMenu = new JMenu();
        fmtStandardItem = new JRadioButtonMenuItem();
        fmtDescPriceItem = new JRadioButtonMenuItem();
        fmtDescTotalItem = new JRadioButtonMenuItem();
        fmtDimM2Item = new JRadioButtonMenuItem();
        fmtDimCmItem = new JRadioButtonMenuItem();
        fmtDimPriceItem = new JRadioButtonMenuItem();
        fmtFreeDimItem = new JRadioButtonMenuItem();
        menuSeparatorA = new JSeparator();
        columnNumberItem = new JCheckBoxMenuItem();
        columnCodeItem = new JCheckBoxMenuItem();
        columnUnitItem = new JCheckBoxMenuItem();
        deleteItem = new JMenuItem();
        menuSeparatorB = new JSeparator();
        moveUpItem = new JMenuItem();
        moveUpMoreItem = new JMenuItem();
        moveDownItem = new JMenuItem();
        moveDownMoreItem = new JMenuItem();
        quotePopup = new JPopupMenu();
        newQuoteItem = new JMenuItem();
        editQuoteItem = new JMenuItem();
        mainPanel = new JPanel();
        mainTabs = new JTabbedPane();
        clientTabPanel = new JPanel();
        clientPanel = new JPanel();
        rutField = new JTextField();
        nameField = new JTextField();
        rutLabel = new JLabel();
        nameLabel = new JLabel();
        observationsLabel = new JLabel();
        shortNameLabel = new JLabel();
        shortNameField = new JTextField();
        viewDataButton = new JButton();
        observationsScroll = new JScrollPane();
        observationsArea = new JTextArea();
        selectClientLabel = new JLabel();
        newClientButton = new JButton();
        searchButton = new JButton();
        addressPanel = new JPanel();
        addressLabel = new JLabel();
        addressField = new JTextField();
        communeField = new JTextField();
        communeLabel = new JLabel();
        phonesLabel = new JLabel();
        phone1Field = new JTextField();
        phone2Field = new JTextField();
        mainAddressArrow = new JLabel();
        branchOfficeButton = new JButton();
        headOfficeButton = new JButton();
        branchArrow = new JLabel();
        defaultBillingCheck = new JCheckBox();
        verifyAddressLabel = new JLabel();
        fromQuotePanel = new JPanel();
        fromQuoteLabel = new JLabel();
        fromQuoteButton = new JButton();
        internalGuideLabel = new JLabel();
        guideField = new JTextField();
        internalGuideButton = new JButton();
        clearGuideButton = new JButton();
        quoteTabPanel = new JPanel();
        datesPanel = new JPanel();
        issueLabel = new JLabel();
        dueLabel = new JLabel();
        issueDateField = new JTextField();
        issueDateButton = new JButton();
        dueDateField = new JTextField();
        dueDateButton = new JButton();
        paymentTermsButton = new JButton();
        paymentTermsField = new JTextField();
        paymentTermsLabel = new JLabel();
        totalsPanel = new JPanel();
        netLabel = new JLabel();
        ivaLabel = new JLabel();
        totalLabel = new JLabel();
        netField = new JTextField();
        ivaField = new JTextField();
        totalField = new JTextField();
        exemptLabel = new JLabel();
        exemptField = new JTextField();
        taxLabel = new JLabel();
        taxField = new JTextField();
        globalDiscountLabel = new JLabel();
        globalDiscountField = new JTextField();
        globalSurchargeField = new JTextField();
        globalSurchargeLabel = new JLabel();
        totalizeCheck = new JCheckBox();
        currencyLabel = new JLabel();
        currencyField = new JTextField();
        currencyButton = new JButton();
        currencyConfirmCheck = new JCheckBox();
        creditBalanceLabel = new JLabel();
        creditField = new JTextField();
        refreshCreditLabel = new JLabel();
        ivaPercentField = new JTextField();
        netCostPanel = new JPanel();
        costCurrencyLabel = new JLabel();
        netCostField = new JTextField();
        marginLabel = new JLabel();
        addToolbar = new JPanel();
        addLabel = new JLabel();
        sectionButton = new JButton();
        tableButton = new JButton();
        productButton = new JButton();
        serviceButton = new JButton();
        freeItemButton = new JButton();
        discountButton = new JButton();
        percentDiscountButton = new JButton();
        amountDiscountButton = new JButton();
        surchargeButton = new JButton();
        priceListPanel = new JPanel();
        globalLabel = new JLabel();
        globalPriceListField = new JTextField();
        globalPriceListButton = new JButton();
        partialPriceListButton = new JButton();
        partialPriceListField = new JTextField();
        partialLabel = new JLabel();
        clearPartialButton = new JButton();
        pxcCheck = new JCheckBox();
        upCheck = new JCheckBox();
        priceOptionsPanel = new JPanel();
        priceWithIvaCheck = new JCheckBox();
        extendedDetailCheck = new JCheckBox();
        detailTabs = new JTabbedPane();
        detailsPanel = new JPanel();
        detailsScroll = new JScrollPane();
        detailsTable = new JTable();
        discountsPanel = new JPanel();
        discountsScroll = new JScrollPane();
        discountsTable = new JTable();
        notesPanel = new JPanel();
        notesScroll = new JScrollPane();
        notesArea = new JTextArea();
        firstRowTitleCheck = new JCheckBox();
        moreDataScroll = new JScrollPane();
        moreDataContent = new JPanel();
        moreDataForm = new JPanel();
        contactRow = new JPanel();
        contactLabel = new JLabel();
        contactNameField = new JTextField();
        contactPickButton = new JButton();
        emailRow = new JPanel();
        contactEmailLabel = new JLabel();
        contactEmailField = new JTextField();
        phoneRow = new JPanel();
        contactPhoneLabel = new JLabel();
        contactPhoneField = new JTextField();
        costCenterRow = new JPanel();
        costCenterLabel = new JLabel();
        costCenterField = new JTextField();
        costCenterButton = new JButton();
        deliveryTermsRow = new JPanel();
        deliveryTermsLabel = new JLabel();
        deliveryTermsField = new JTextField();
        departmentRow = new JPanel();
        departmentLabel = new JLabel();
        departmentField = new JTextField();
        partsRow = new JPanel();
        partsLabel = new JLabel();
        partsShipField = new JTextField();
        partsShipmentButton = new JButton();
        clearPartsButton = new JButton();
        placeRow = new JPanel();
        deliveryPlaceLabel = new JLabel();
        deliveryPlaceField = new JTextField();
        productStateRow = new JPanel();
        productStateLabel = new JLabel();
        productStateField = new JTextField();
        deliveryDateRow = new JPanel();
        deliveryDateLabel = new JLabel();
        deliveryDateField = new JTextField();
        deliveryDateButton = new JButton();
        clearDeliveryDateButton = new JButton();
        immediateCheck = new JCheckBox();
        liquidatorRow = new JPanel();
        liquidatorLabel = new JLabel();
        liquidatorField = new JTextField();
        liquidatorButton = new JButton();
        clearLiquidatorButton = new JButton();
        purchaseOrderRow = new JPanel();
        purchaseOrderLabel = new JLabel();
        purchaseOrderField = new JTextField();
        ocDateLabel = new JLabel();
        ocDateField = new JTextField();
        ocDateButton = new JButton();
        plateRow = new JPanel();
        plateLabel = new JLabel();
        plateField = new JTextField();
        referenceRow = new JPanel();
        referenceLabel = new JLabel();
        referenceField = new JTextField();
        incidentRow = new JPanel();
        incidentLabel = new JLabel();
        incidentField = new JTextField();
        branchRow = new JPanel();
        branchLabel = new JLabel();
        branchField = new JTextField();
        branchPickButton = new JButton();
        sellerRow = new JPanel();
        sellerLabel = new JLabel();
        sellerField = new JTextField();
        sellerPickButton = new JButton();
        printPanel = new JPanel();
        printButton = new JButton();
        step2Label = new JLabel();
        step1Label = new JLabel();
        previewPanel = new JPanel();
        saveButton = new JButton();
        emailButton = new JButton();
        savedMessageLabel = new JLabel();
        pagingPanel = new JPanel();
        pageLabel = new JLabel();
        pagingSpacer = new JPanel();
        prevPageButton = new JButton();
        nextPageButton = new JButton();
        printTicketButton = new JButton();
        correctNumberButton = new JButton();
        techOfferButton = new JButton();
        sendTechEmailButton = new JButton();
        numberField = new JTextField();
        step0Label = new JLabel();
        connectionLostLabel = new JLabel();
        bottomBar = new JPanel();
        codeToolbar = new JPanel();
        codeButton = new JButton();
        codeBButton = new JButton();
        clientCodeButton = new JButton();
        refreshButton = new JButton();
        southBar = new JPanel();
        checksPanel = new JPanel();
        congOkCheck = new JCheckBox();
        freshOkCheck = new JCheckBox();
        doneButton = new JButton();
        back = new JButton();
        nextButton = new JButton();
        cancelButton = new JButton();
        // The format submenu and column items live in detailPopup, which observar shows for the
        // tree's popup event.
        formatMenu.setText("Formato...");
        // formatGroup makes the seven format items mutually exclusive. Selecting one deselects the
        // previous item, which fires itemStateChanged for both, so each format handler returns
        // unless its own item is now selected.
        formatGroup.add(fmtStandardItem);
        fmtStandardItem.setText("Cantidad, Descripci\u00f3n, Precio U., Total (EST\u00c1NDAR 1)");
        fmtStandardItem.addItemListener(this);
        formatMenu.add(fmtStandardItem);
        formatGroup.add(fmtDescPriceItem);
        fmtDescPriceItem.setText("Descripci\u00f3n, Precio (EST\u00c1NDAR 2)");
        fmtDescPriceItem.addItemListener(this);
        formatMenu.add(fmtDescPriceItem);
        formatGroup.add(fmtDescTotalItem);
        fmtDescTotalItem.setText("Cantidad, Descripci\u00f3n, Total");
        fmtDescTotalItem.addItemListener(this);
        formatMenu.add(fmtDescTotalItem);
        formatGroup.add(fmtDimM2Item);
        fmtDimM2Item.setText("Cantidad, Dimensiones(a x b), Descripci\u00f3n, M2, $ x M2, Total");
        fmtDimM2Item.addItemListener(this);
        formatMenu.add(fmtDimM2Item);
        formatGroup.add(fmtDimCmItem);
        fmtDimCmItem.setText("Cantidad, Dimensiones(a x b), Descripci\u00f3n, CM2, $ x CM2, Total");
        fmtDimCmItem.addItemListener(this);
        formatMenu.add(fmtDimCmItem);
        formatGroup.add(fmtDimPriceItem);
        fmtDimPriceItem.setText("Cantidad, Dimensiones(a x b), Descripci\u00f3n, Precio U., Total");
        fmtDimPriceItem.addItemListener(this);
        formatMenu.add(fmtDimPriceItem);
        formatGroup.add(fmtFreeDimItem);
        fmtFreeDimItem.setText("Cantidad, Dimensiones(libre), Descripci\u00f3n, Precio U., Total");
        fmtFreeDimItem.addItemListener(this);
        formatMenu.add(fmtFreeDimItem);
        formatMenu.add(menuSeparatorA);
        // Column items are independent check items. Their handlers write 1 or 0 into the selected
        // table's showNumber, showCode or showUnit.
        columnNumberItem.setText("Columna No.");
        columnNumberItem.addItemListener(this);
        formatMenu.add(columnNumberItem);
        columnCodeItem.setText("Columna C\u00f3digo");
        columnCodeItem.addItemListener(this);
        formatMenu.add(columnCodeItem);
        columnUnitItem.setText("Columna Unidad");
        columnUnitItem.addItemListener(this);
        formatMenu.add(columnUnitItem);
        detailPopup.add(formatMenu);
        deleteItem.setText("Eliminar");
        deleteItem.addActionListener(this);
        detailPopup.add(deleteItem);
        detailPopup.add(menuSeparatorB);
        moveUpItem.setText("Subir");
        moveUpItem.addActionListener(this);
        detailPopup.add(moveUpItem);
        moveUpMoreItem.setText("Subir M\u00e1s...");
        moveUpMoreItem.addActionListener(this);
        detailPopup.add(moveUpMoreItem);
        moveDownItem.setText("Bajar");
        moveDownItem.addActionListener(this);
        detailPopup.add(moveDownItem);
        moveDownMoreItem.setText("Bajar M\u00e1s...");
        moveDownMoreItem.addActionListener(this);
        detailPopup.add(moveDownMoreItem);
        // quotePopup opens from fromQuoteButton on mouse press. Its two items either copy another
        // quote into a new one or load one for editing.
        newQuoteItem.setText("otra Cotizaci\u00f3n (hacer nueva)");
        newQuoteItem.addActionListener(this);
        quotePopup.add(newQuoteItem);
        editQuoteItem.setText("otra Cotizaci\u00f3n (para modificar)");
        editQuoteItem.addActionListener(this);
        quotePopup.add(editQuoteItem);
        // 0 is DO_NOTHING_ON_CLOSE, so the close button only runs onWindowClosing, which asks
        // before discarding unsaved lines.
        setDefaultCloseOperation(0);
        setTitle("Cotizaci\u00f3n");
        addWindowListener(this);
        addComponentListener(this);
        // Absolute layout pins each component at pixel coordinates relative to its parent's
        // top-left corner, with -1 for a natural width or height.
        getContentPane().setLayout(new AbsoluteLayout());
        mainPanel.setLayout(new AbsoluteLayout());
        clientTabPanel.setLayout(new AbsoluteLayout());
        clientPanel.setBorder(BorderFactory.createTitledBorder(null, "Cliente Seleccionado", 0, 0, new Font("Tahoma", 0, 11),
                new Color(0, 0, 255)));
        clientPanel.setLayout(new AbsoluteLayout());
        // Client fields are read-only; only loadClient and clearClientFields change them.
        rutField.setEditable(false);
        clientPanel.add(rutField, new AbsoluteConstraints(108, 36, 108, -1));
        nameField.setEditable(false);
        clientPanel.add(nameField, new AbsoluteConstraints(108, 63, 288, -1));
        rutLabel.setText("RUT");
        clientPanel.add(rutLabel, new AbsoluteConstraints(18, 36, -1, -1));
        nameLabel.setText("Nombre");
        clientPanel.add(nameLabel, new AbsoluteConstraints(18, 63, -1, -1));
        observationsLabel.setText("Observaciones");
        clientPanel.add(observationsLabel, new AbsoluteConstraints(18, 117, -1, -1));
        shortNameLabel.setText("Nombre corto");
        clientPanel.add(shortNameLabel, new AbsoluteConstraints(18, 90, -1, -1));
        shortNameField.setEditable(false);
        clientPanel.add(shortNameField, new AbsoluteConstraints(108, 90, 135, -1));
        viewDataButton.setText("ver datos");
        viewDataButton.addActionListener(this);
        clientPanel.add(viewDataButton, new AbsoluteConstraints(315, 18, -1, -1));
        observationsArea.setEditable(false);
        observationsArea.setLineWrap(true);
        observationsScroll.setViewportView(observationsArea);
        clientPanel.add(observationsScroll, new AbsoluteConstraints(108, 117, 288, 72));
        clientTabPanel.add(clientPanel, new AbsoluteConstraints(18, 18, 414, 207));
        selectClientLabel.setForeground(new Color(0, 0, 255));
        selectClientLabel.setText("1.- SELECCIONE CLIENTE");
        clientTabPanel.add(selectClientLabel, new AbsoluteConstraints(459, 162, -1, -1));
        newClientButton.setText("NUEVO");
        newClientButton.addActionListener(this);
        clientTabPanel.add(newClientButton, new AbsoluteConstraints(513, 207, -1, -1));
        searchButton.setText("BUSCAR");
        searchButton.addActionListener(this);
        clientTabPanel.add(searchButton, new AbsoluteConstraints(612, 207, -1, -1));
        addressPanel.setBorder(BorderFactory.createTitledBorder(null, "Direcci\u00f3n para Cotizaci\u00f3n", 0, 0,
                new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        addressPanel.setLayout(new AbsoluteLayout());
        addressLabel.setText("Direcci\u00f3n");
        addressPanel.add(addressLabel, new AbsoluteConstraints(20, 80, -1, -1));
        addressField.setEditable(false);
        addressPanel.add(addressField, new AbsoluteConstraints(110, 80, 280, -1));
        communeField.setEditable(false);
        addressPanel.add(communeField, new AbsoluteConstraints(110, 110, 160, -1));
        communeLabel.setText("Comuna");
        addressPanel.add(communeLabel, new AbsoluteConstraints(20, 110, -1, -1));
        phonesLabel.setText("Fonos");
        addressPanel.add(phonesLabel, new AbsoluteConstraints(20, 140, -1, -1));
        phone1Field.setEditable(false);
        addressPanel.add(phone1Field, new AbsoluteConstraints(110, 140, 110, -1));
        phone2Field.setEditable(false);
        addressPanel.add(phone2Field, new AbsoluteConstraints(230, 140, 110, -1));
        mainAddressArrow.setText("->");
        addressPanel.add(mainAddressArrow, new AbsoluteConstraints(90, 40, -1, -1));
        branchOfficeButton.setText("SUCURSAL");
        branchOfficeButton.addActionListener(this);
        addressPanel.add(branchOfficeButton, new AbsoluteConstraints(270, 40, -1, -1));
        headOfficeButton.setText("CASA MATRIZ");
        headOfficeButton.addActionListener(this);
        addressPanel.add(headOfficeButton, new AbsoluteConstraints(110, 40, -1, -1));
        branchArrow.setText("->");
        addressPanel.add(branchArrow, new AbsoluteConstraints(250, 40, -1, -1));
        defaultBillingCheck.setText("Facturaci\u00f3n por defecto es aqu\u00ed");
        defaultBillingCheck.setEnabled(false);
        addressPanel.add(defaultBillingCheck, new AbsoluteConstraints(110, 170, -1, -1));
        clientTabPanel.add(addressPanel, new AbsoluteConstraints(18, 234, 414, 210));
        verifyAddressLabel.setForeground(new Color(0, 0, 255));
        verifyAddressLabel.setText("2.- VERIFIQUE DIRECCI\u00d3N A LA QUE SE DIRIGE");
        clientTabPanel.add(verifyAddressLabel, new AbsoluteConstraints(459, 351, -1, -1));
        // FlowLayout alignment 2 is RIGHT, so the label and button sit against the right edge.
        fromQuotePanel.setLayout(new FlowLayout(2, 5, 0));
        fromQuoteLabel.setFont(new Font("Arial", 3, 12));
        fromQuoteLabel.setText("Hacer cotizaci\u00f3n a partir de...");
        fromQuotePanel.add(fromQuoteLabel);
        fromQuoteButton.setText("...");
        // Registered as a mouse listener, not an action listener, so mousePressed can show the
        // popup at the pointer position.
        fromQuoteButton.addMouseListener(this);
        fromQuotePanel.add(fromQuoteButton);
        clientTabPanel.add(fromQuotePanel, new AbsoluteConstraints(441, 27, 288, 27));
        internalGuideLabel.setForeground(new Color(0, 0, 255));
        internalGuideLabel.setText("o SELECCIONE GU\u00cdA INTENA");
        clientTabPanel.add(internalGuideLabel, new AbsoluteConstraints(459, 261, -1, -1));
        guideField.setEditable(false);
        clientTabPanel.add(guideField, new AbsoluteConstraints(522, 297, 72, -1));
        internalGuideButton.setText("...");
        internalGuideButton.addActionListener(this);
        clientTabPanel.add(internalGuideButton, new AbsoluteConstraints(594, 297, -1, -1));
        clearGuideButton.setText("x");
        clearGuideButton.addActionListener(this);
        clientTabPanel.add(clearGuideButton, new AbsoluteConstraints(648, 297, -1, -1));
        mainTabs.addTab("Datos Cliente", clientTabPanel);
        quoteTabPanel.setLayout(new AbsoluteLayout());
        datesPanel.setBorder(BorderFactory.createTitledBorder(null, "Fechas", 0, 0, new Font("Tahoma", 0, 11),
                new Color(0, 0, 255)));
        datesPanel.setLayout(new AbsoluteLayout());
        issueLabel.setText("Emisi\u00f3n");
        datesPanel.add(issueLabel, new AbsoluteConstraints(27, 27, -1, -1));
        dueLabel.setText("Vencimiento");
        datesPanel.add(dueLabel, new AbsoluteConstraints(27, 81, -1, -1));
        issueDateField.setEditable(false);
        datesPanel.add(issueDateField, new AbsoluteConstraints(108, 27, 108, -1));
        issueDateButton.setText("...");
        issueDateButton.addActionListener(this);
        datesPanel.add(issueDateButton, new AbsoluteConstraints(216, 27, -1, -1));
        dueDateField.setEditable(false);
        datesPanel.add(dueDateField, new AbsoluteConstraints(108, 81, 108, -1));
        dueDateButton.setText("...");
        dueDateButton.addActionListener(this);
        datesPanel.add(dueDateButton, new AbsoluteConstraints(216, 81, -1, -1));
        paymentTermsButton.setText("...");
        paymentTermsButton.addActionListener(this);
        datesPanel.add(paymentTermsButton, new AbsoluteConstraints(216, 54, -1, -1));
        paymentTermsField.setEditable(false);
        datesPanel.add(paymentTermsField, new AbsoluteConstraints(108, 54, 108, -1));
        paymentTermsLabel.setText("Cond. Pago");
        datesPanel.add(paymentTermsLabel, new AbsoluteConstraints(27, 54, -1, -1));
        quoteTabPanel.add(datesPanel, new AbsoluteConstraints(9, 9, 279, 117));
        totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales", 0, 0, new Font("Tahoma", 0, 11),
                new Color(0, 0, 255)));
        // Double-clicking the totals panel toggles the cost panel for users with permission 713.
        totalsPanel.addMouseListener(this);
        totalsPanel.setLayout(new AbsoluteLayout());
        netLabel.setText("Neto");
        totalsPanel.add(netLabel, new AbsoluteConstraints(210, 50, -1, -1));
        ivaLabel.setText("IVA");
        totalsPanel.add(ivaLabel, new AbsoluteConstraints(210, 70, -1, -1));
        totalLabel.setText("Total");
        totalsPanel.add(totalLabel, new AbsoluteConstraints(210, 110, -1, -1));
        netField.setEditable(false);
        // Alignment 4 is SwingConstants.RIGHT, so amounts line up on the right.
        netField.setHorizontalAlignment(4);
        totalsPanel.add(netField, new AbsoluteConstraints(270, 50, 80, -1));
        ivaField.setEditable(false);
        ivaField.setHorizontalAlignment(4);
        totalsPanel.add(ivaField, new AbsoluteConstraints(270, 70, 80, -1));
        totalField.setEditable(false);
        totalField.setHorizontalAlignment(4);
        totalsPanel.add(totalField, new AbsoluteConstraints(270, 110, 80, -1));
        exemptLabel.setText("Exento");
        totalsPanel.add(exemptLabel, new AbsoluteConstraints(210, 30, -1, -1));
        exemptField.setEditable(false);
        exemptField.setHorizontalAlignment(4);
        totalsPanel.add(exemptField, new AbsoluteConstraints(270, 30, 80, -1));
        taxLabel.setText("+ IMP.");
        totalsPanel.add(taxLabel, new AbsoluteConstraints(210, 90, -1, -1));
        taxField.setEditable(false);
        taxField.setHorizontalAlignment(4);
        totalsPanel.add(taxField, new AbsoluteConstraints(270, 90, 80, -1));
        globalDiscountLabel.setText("Dcto global");
        totalsPanel.add(globalDiscountLabel, new AbsoluteConstraints(27, 27, -1, -1));
        globalDiscountField.setEditable(false);
        globalDiscountField.setHorizontalAlignment(4);
        totalsPanel.add(globalDiscountField, new AbsoluteConstraints(99, 27, 81, -1));
        globalSurchargeField.setEditable(false);
        globalSurchargeField.setHorizontalAlignment(4);
        totalsPanel.add(globalSurchargeField, new AbsoluteConstraints(99, 47, 81, -1));
        globalSurchargeLabel.setText("Rcgo global");
        totalsPanel.add(globalSurchargeLabel, new AbsoluteConstraints(27, 47, -1, -1));
        totalizeCheck.setSelected(true);
        totalizeCheck.setText("Se totaliza");
        // Toggling the box sets quote.totalize and recalculates. advance at step 1 also refuses
        // global adjustments when it is off.
        totalizeCheck.addItemListener(this);
        totalsPanel.add(totalizeCheck, new AbsoluteConstraints(270, 9, -1, -1));
        currencyLabel.setText("Moneda");
        totalsPanel.add(currencyLabel, new AbsoluteConstraints(9, 135, -1, -1));
        currencyField.setEditable(false);
        totalsPanel.add(currencyField, new AbsoluteConstraints(72, 135, 54, -1));
        currencyButton.setText("...");
        currencyButton.addActionListener(this);
        totalsPanel.add(currencyButton, new AbsoluteConstraints(126, 135, -1, -1));
        totalsPanel.add(currencyConfirmCheck, new AbsoluteConstraints(171, 135, -1, -1));
        creditBalanceLabel.setText("Saldo Cr\u00e9dito:");
        totalsPanel.add(creditBalanceLabel, new AbsoluteConstraints(198, 144, -1, -1));
        creditField.setEditable(false);
        creditField.setHorizontalAlignment(4);
        totalsPanel.add(creditField, new AbsoluteConstraints(270, 144, 81, -1));
        refreshCreditLabel.setText("act.");
        refreshCreditLabel.setToolTipText("Cargar de nuevo el saldo de cr\u00e9dito");
        // Clicking this label re-fetches the client's credit balance from the server.
        refreshCreditLabel.addMouseListener(this);
        totalsPanel.add(refreshCreditLabel, new AbsoluteConstraints(360, 144, -1, -1));
        ivaPercentField.setEditable(false);
        ivaPercentField.setFont(new Font("Tahoma", 0, 10));
        ivaPercentField.setHorizontalAlignment(0);
        // Initial text only; refreshTotals overwrites it with quote.totals.taxRate, and clicking
        // the field lets the user type a new rate.
        ivaPercentField.setText("19%");
        ivaPercentField.addMouseListener(this);
        totalsPanel.add(ivaPercentField, new AbsoluteConstraints(351, 72, 36, -1));
        netCostPanel.setBorder(BorderFactory.createTitledBorder("Costo Neto Prod."));
        netCostPanel.setLayout(new AbsoluteLayout());
        costCurrencyLabel.setText("$");
        netCostPanel.add(costCurrencyLabel, new AbsoluteConstraints(18, 18, -1, -1));
        netCostField.setEditable(false);
        netCostField.setHorizontalAlignment(4);
        netCostPanel.add(netCostField, new AbsoluteConstraints(27, 18, 81, -1));
        marginLabel.setText("m: 00,0%");
        netCostPanel.add(marginLabel, new AbsoluteConstraints(117, 20, -1, -1));
        totalsPanel.add(netCostPanel, new AbsoluteConstraints(9, 72, 189, 45));
        quoteTabPanel.add(totalsPanel, new AbsoluteConstraints(351, 9, 396, 171));
        addToolbar.setLayout(new FlowLayout(2, 5, 1));
        addLabel.setText("AGREGAR:  ");
        addToolbar.add(addLabel);
        sectionButton.setText("Secci\u00f3n");
        sectionButton.addActionListener(this);
        addToolbar.add(sectionButton);
        tableButton.setText("Tabla");
        tableButton.addActionListener(this);
        addToolbar.add(tableButton);
        productButton.setText("Producto");
        productButton.addActionListener(this);
        addToolbar.add(productButton);
        serviceButton.setText("Servicio");
        serviceButton.addActionListener(this);
        addToolbar.add(serviceButton);
        freeItemButton.setText("\u00cdtem Libre");
        freeItemButton.addActionListener(this);
        addToolbar.add(freeItemButton);
        discountButton.setText("Descto");
        discountButton.addActionListener(this);
        addToolbar.add(discountButton);
        percentDiscountButton.setText("Dcto %");
        percentDiscountButton.addActionListener(this);
        addToolbar.add(percentDiscountButton);
        amountDiscountButton.setText("Dcto $");
        amountDiscountButton.addActionListener(this);
        addToolbar.add(amountDiscountButton);
        surchargeButton.setText("Recargo");
        surchargeButton.addActionListener(this);
        addToolbar.add(surchargeButton);
        quoteTabPanel.add(addToolbar, new AbsoluteConstraints(0, 414, 756, 36));
        priceListPanel.setBorder(BorderFactory.createTitledBorder(null, "Lista de Precios a usar", 0, 0, new Font("Tahoma", 0, 11),
                new Color(0, 0, 255)));
        priceListPanel.setMinimumSize(new Dimension(729, 50));
        priceListPanel.setPreferredSize(new Dimension(729, 50));
        priceListPanel.setLayout(new AbsoluteLayout());
        globalLabel.setText("Global");
        priceListPanel.add(globalLabel, new AbsoluteConstraints(18, 27, -1, -1));
        globalPriceListField.setEditable(false);
        priceListPanel.add(globalPriceListField, new AbsoluteConstraints(81, 27, 153, -1));
        globalPriceListButton.setText("...");
        globalPriceListButton.addActionListener(this);
        priceListPanel.add(globalPriceListButton, new AbsoluteConstraints(234, 27, -1, -1));
        partialPriceListButton.setText("...");
        partialPriceListButton.addActionListener(this);
        priceListPanel.add(partialPriceListButton, new AbsoluteConstraints(513, 27, -1, -1));
        partialPriceListField.setEditable(false);
        priceListPanel.add(partialPriceListField, new AbsoluteConstraints(360, 27, 153, -1));
        partialLabel.setText("Parcial");
        priceListPanel.add(partialLabel, new AbsoluteConstraints(306, 27, -1, -1));
        clearPartialButton.setText("X");
        clearPartialButton.addActionListener(this);
        priceListPanel.add(clearPartialButton, new AbsoluteConstraints(567, 27, -1, -1));
        // Both price checkboxes start ticked. initialize then sets upCheck from
        // config.useLastPrice, and updatePxcCheck resets pxcCheck whenever price lists change.
        pxcCheck.setSelected(true);
        pxcCheck.setText("PxC");
        pxcCheck.setToolTipText("Se refiere al uso autom\u00e1tico de ponderamiento de precios seg\u00fan cantidad");
        pxcCheck.addItemListener(this);
        priceListPanel.add(pxcCheck, new AbsoluteConstraints(612, 27, -1, -1));
        upCheck.setSelected(true);
        upCheck.setText("U.P.");
        upCheck.setToolTipText("Se refiere a que el \u00faltimo precio dado al cliente tiene absoluta prioridad");
        upCheck.addItemListener(this);
        priceListPanel.add(upCheck, new AbsoluteConstraints(666, 27, -1, -1));
        quoteTabPanel.add(priceListPanel, new AbsoluteConstraints(9, 180, 738, 63));
        priceOptionsPanel.setBorder(BorderFactory.createTitledBorder("Precios con IVA?  Detalle extendido?"));
        priceOptionsPanel.setLayout(new AbsoluteLayout());
        priceWithIvaCheck.setText("Precios c/IVA");
        priceWithIvaCheck.addItemListener(this);
        priceOptionsPanel.add(priceWithIvaCheck, new AbsoluteConstraints(45, 18, -1, -1));
        extendedDetailCheck.setText("Detalle extendido");
        priceOptionsPanel.add(extendedDetailCheck, new AbsoluteConstraints(153, 18, -1, -1));
        quoteTabPanel.add(priceOptionsPanel, new AbsoluteConstraints(9, 135, 279, 45));
        // Double-clicking the tab strip collapses or restores the price list panel above it.
        detailTabs.addMouseListener(this);
        detailsPanel.setLayout(new BorderLayout());
        // Empty model until refreshDetailsTable fills it; discountsTable starts the same way until
        // refreshAdjustmentsTable runs.
        detailsTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        // Double-click edits a line and the Delete key removes it; discountsTable gets the same
        // pair of listeners for global adjustments.
        detailsTable.addMouseListener(this);
        detailsTable.addKeyListener(this);
        detailsScroll.setViewportView(detailsTable);
        detailsPanel.add(detailsScroll, "Center");
        detailTabs.addTab("Detalles", detailsPanel);
        discountsPanel.setLayout(new BorderLayout());
        discountsTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        discountsTable.addKeyListener(this);
        discountsTable.addMouseListener(this);
        discountsScroll.setViewportView(discountsTable);
        discountsPanel.add(discountsScroll, "Center");
        detailTabs.addTab("Descuentos y Recargos globales", discountsPanel);
        notesPanel.setLayout(new BorderLayout());
        notesArea.setFont(new Font("Courier", 0, 12));
        notesScroll.setViewportView(notesArea);
        notesPanel.add(notesScroll, "Center");
        firstRowTitleCheck.setText("Primera fila del texto es T\u00edtulo");
        notesPanel.add(firstRowTitleCheck, "South");
        detailTabs.addTab("Notas", notesPanel);
        quoteTabPanel.add(detailTabs, new AbsoluteConstraints(9, 243, 747, 162));
        mainTabs.addTab("Datos Cotizaci\u00f3n", quoteTabPanel);
        // moreDataContent has no layout manager and a preferred height of 570, so moreDataScroll
        // can scroll it. moreDataForm gets explicit bounds further on, and initialize re-centres
        // it with centerPanel.
        moreDataContent.setPreferredSize(new Dimension(0, 570));
        moreDataContent.setLayout(null);
        moreDataForm.setBorder(BorderFactory.createTitledBorder(null, "M\u00e1s Datos", 0, 0, new Font("Tahoma", 0, 11),
                new Color(0, 0, 255)));
        // BoxLayout axis 1 is Y_AXIS, so rows stack vertically and initialize can drop rows
        // without leaving holes.
        moreDataForm.setLayout(new BoxLayout(moreDataForm, 1));
        contactRow.setLayout(new AbsoluteLayout());
        contactLabel.setText("Atenci\u00f3n (contacto)");
        contactRow.add(contactLabel, new AbsoluteConstraints(18, 6, -1, -1));
        contactRow.add(contactNameField, new AbsoluteConstraints(153, 6, 315, -1));
        contactPickButton.setText("...");
        contactPickButton.addActionListener(this);
        contactRow.add(contactPickButton, new AbsoluteConstraints(468, 6, -1, -1));
        moreDataForm.add(contactRow);
        emailRow.setLayout(new AbsoluteLayout());
        contactEmailLabel.setText("E-mail Contacto");
        emailRow.add(contactEmailLabel, new AbsoluteConstraints(36, 6, -1, -1));
        emailRow.add(contactEmailField, new AbsoluteConstraints(153, 6, 315, -1));
        moreDataForm.add(emailRow);
        phoneRow.setLayout(new AbsoluteLayout());
        contactPhoneLabel.setText("Fono Contacto");
        phoneRow.add(contactPhoneLabel, new AbsoluteConstraints(36, 6, -1, -1));
        phoneRow.add(contactPhoneField, new AbsoluteConstraints(153, 6, 315, -1));
        moreDataForm.add(phoneRow);
        costCenterRow.setLayout(new AbsoluteLayout());
        costCenterLabel.setText("Centro de Costo");
        costCenterRow.add(costCenterLabel, new AbsoluteConstraints(18, 6, -1, -1));
        costCenterField.setEditable(false);
        costCenterRow.add(costCenterField, new AbsoluteConstraints(153, 6, 315, -1));
        costCenterButton.setText("...");
        costCenterButton.addActionListener(this);
        costCenterRow.add(costCenterButton, new AbsoluteConstraints(468, 6, -1, -1));
        moreDataForm.add(costCenterRow);
        deliveryTermsRow.setLayout(new AbsoluteLayout());
        deliveryTermsLabel.setText("Cond. de Entrega");
        deliveryTermsRow.add(deliveryTermsLabel, new AbsoluteConstraints(18, 6, -1, -1));
        deliveryTermsRow.add(deliveryTermsField, new AbsoluteConstraints(153, 6, 315, -1));
        moreDataForm.add(deliveryTermsRow);
        departmentRow.setLayout(new AbsoluteLayout());
        departmentLabel.setText("Departamento");
        departmentRow.add(departmentLabel, new AbsoluteConstraints(18, 6, -1, -1));
        departmentRow.add(departmentField, new AbsoluteConstraints(153, 6, 315, -1));
        moreDataForm.add(departmentRow);
        partsRow.setLayout(new AbsoluteLayout());
        partsLabel.setText("Env\u00edo Repuestos");
        partsRow.add(partsLabel, new AbsoluteConstraints(18, 6, -1, -1));
        partsShipField.setEditable(false);
        partsRow.add(partsShipField, new AbsoluteConstraints(153, 6, 315, -1));
        partsShipmentButton.setText("...");
        partsShipmentButton.addActionListener(this);
        partsRow.add(partsShipmentButton, new AbsoluteConstraints(468, 6, -1, -1));
        clearPartsButton.setText("x");
        clearPartsButton.addActionListener(this);
        partsRow.add(clearPartsButton, new AbsoluteConstraints(522, 6, -1, -1));
        moreDataForm.add(partsRow);
        placeRow.setLayout(new AbsoluteLayout());
        deliveryPlaceLabel.setText("Lugar de Entrega");
        placeRow.add(deliveryPlaceLabel, new AbsoluteConstraints(18, 6, -1, -1));
        placeRow.add(deliveryPlaceField, new AbsoluteConstraints(153, 6, 315, -1));
        moreDataForm.add(placeRow);
        productStateRow.setLayout(new AbsoluteLayout());
        productStateLabel.setText("Estado Producto(s)");
        productStateRow.add(productStateLabel, new AbsoluteConstraints(18, 6, -1, -1));
        productStateRow.add(productStateField, new AbsoluteConstraints(153, 6, 315, -1));
        moreDataForm.add(productStateRow);
        deliveryDateRow.setLayout(new AbsoluteLayout());
        deliveryDateLabel.setText("Fecha de Entrega");
        deliveryDateRow.add(deliveryDateLabel, new AbsoluteConstraints(18, 6, -1, -1));
        deliveryDateField.setEditable(false);
        deliveryDateRow.add(deliveryDateField, new AbsoluteConstraints(153, 6, 108, -1));
        deliveryDateButton.setText("...");
        deliveryDateButton.addActionListener(this);
        deliveryDateRow.add(deliveryDateButton, new AbsoluteConstraints(261, 6, -1, -1));
        clearDeliveryDateButton.setText("x");
        clearDeliveryDateButton.addActionListener(this);
        deliveryDateRow.add(clearDeliveryDateButton, new AbsoluteConstraints(315, 6, -1, -1));
        immediateCheck.setText("INMEDIATA");
        immediateCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        immediateCheck.setMargin(new Insets(0, 0, 0, 0));
        // Ticking this box clears the delivery date, and picking a date unticks it.
        immediateCheck.addItemListener(this);
        deliveryDateRow.add(immediateCheck, new AbsoluteConstraints(369, 11, -1, -1));
        moreDataForm.add(deliveryDateRow);
        liquidatorRow.setLayout(new AbsoluteLayout());
        liquidatorLabel.setText("Liquidador");
        liquidatorRow.add(liquidatorLabel, new AbsoluteConstraints(18, 6, -1, -1));
        liquidatorField.setEditable(false);
        liquidatorRow.add(liquidatorField, new AbsoluteConstraints(153, 6, 315, -1));
        liquidatorButton.setText("...");
        liquidatorButton.addActionListener(this);
        liquidatorRow.add(liquidatorButton, new AbsoluteConstraints(468, 6, -1, -1));
        clearLiquidatorButton.setText("x");
        clearLiquidatorButton.addActionListener(this);
        liquidatorRow.add(clearLiquidatorButton, new AbsoluteConstraints(522, 6, -1, -1));
        moreDataForm.add(liquidatorRow);
        purchaseOrderRow.setLayout(new AbsoluteLayout());
        purchaseOrderLabel.setText("Orden de Compra");
        purchaseOrderRow.add(purchaseOrderLabel, new AbsoluteConstraints(18, 6, -1, -1));
        purchaseOrderRow.add(purchaseOrderField, new AbsoluteConstraints(153, 6, 144, -1));
        ocDateLabel.setText("Fecha OC");
        purchaseOrderRow.add(ocDateLabel, new AbsoluteConstraints(306, 6, -1, -1));
        ocDateField.setEditable(false);
        ocDateField.setFocusable(false);
        purchaseOrderRow.add(ocDateField, new AbsoluteConstraints(378, 6, 90, -1));
        ocDateButton.setText("...");
        ocDateButton.addActionListener(this);
        purchaseOrderRow.add(ocDateButton, new AbsoluteConstraints(468, 6, -1, -1));
        moreDataForm.add(purchaseOrderRow);
        plateRow.setLayout(new AbsoluteLayout());
        plateLabel.setText("Patente");
        plateRow.add(plateLabel, new AbsoluteConstraints(18, 6, -1, -1));
        plateRow.add(plateField, new AbsoluteConstraints(153, 6, 144, -1));
        moreDataForm.add(plateRow);
        referenceRow.setLayout(new AbsoluteLayout());
        referenceLabel.setText("Referencia");
        referenceRow.add(referenceLabel, new AbsoluteConstraints(18, 6, -1, -1));
        referenceRow.add(referenceField, new AbsoluteConstraints(153, 6, 315, -1));
        moreDataForm.add(referenceRow);
        incidentRow.setLayout(new AbsoluteLayout());
        incidentLabel.setText("Siniestro N\u00b0");
        incidentRow.add(incidentLabel, new AbsoluteConstraints(18, 6, -1, -1));
        incidentRow.add(incidentField, new AbsoluteConstraints(153, 6, 144, -1));
        moreDataForm.add(incidentRow);
        branchRow.setLayout(new AbsoluteLayout());
        branchLabel.setText("Sucursal");
        branchRow.add(branchLabel, new AbsoluteConstraints(18, 6, -1, -1));
        branchField.setEditable(false);
        branchRow.add(branchField, new AbsoluteConstraints(153, 6, 144, -1));
        branchPickButton.setText("...");
        branchPickButton.addActionListener(this);
        branchRow.add(branchPickButton, new AbsoluteConstraints(297, 6, 45, -1));
        moreDataForm.add(branchRow);
        sellerRow.setLayout(new AbsoluteLayout());
        sellerLabel.setText("Vendedor");
        sellerRow.add(sellerLabel, new AbsoluteConstraints(18, 6, -1, -1));
        sellerField.setEditable(false);
        sellerRow.add(sellerField, new AbsoluteConstraints(153, 6, 315, -1));
        sellerPickButton.setText("...");
        sellerPickButton.addActionListener(this);
        sellerRow.add(sellerPickButton, new AbsoluteConstraints(468, 6, -1, -1));
        moreDataForm.add(sellerRow);
        moreDataContent.add(moreDataForm);
        moreDataForm.setBounds(90, 9, 585, 450);
        moreDataScroll.setViewportView(moreDataContent);
        mainTabs.addTab("M\u00e1s Datos", moreDataScroll);
        printPanel.setLayout(new AbsoluteLayout());
        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        printPanel.add(printButton, new AbsoluteConstraints(603, 315, -1, -1));
        step2Label.setForeground(new Color(0, 0, 255));
        step2Label.setText("PASO 2: \u00bfEnviar por E-MAIL? \u00bfIMPRIMIR?");
        printPanel.add(step2Label, new AbsoluteConstraints(450, 270, -1, -1));
        step1Label.setForeground(new Color(0, 0, 255));
        step1Label.setText("PASO 1: GUARDAR");
        printPanel.add(step1Label, new AbsoluteConstraints(450, 135, -1, -1));
        previewPanel.setBorder(BorderFactory.createTitledBorder(null, "Preview", 0, 0, new Font("Tahoma", 0, 11),
                new Color(0, 0, 255)));
        previewPanel.setLayout(new BorderLayout());
        printPanel.add(previewPanel, new AbsoluteConstraints(10, 10, 370, 405));
        // Save is step 1 of the print tab; email, print and finish stay disabled until it
        // succeeds.
        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        printPanel.add(saveButton, new AbsoluteConstraints(540, 180, -1, -1));
        emailButton.setText("Enviar por E-mail");
        emailButton.addActionListener(this);
        printPanel.add(emailButton, new AbsoluteConstraints(468, 315, -1, -1));
        savedMessageLabel.setFont(new Font("Tahoma", 1, 11));
        savedMessageLabel.setForeground(new Color(0, 160, 0));
        savedMessageLabel.setText("COTIZACI\u00d3N GUARDADA CON EL N\u00daMERO ...");
        printPanel.add(savedMessageLabel, new AbsoluteConstraints(432, 207, -1, -1));
        pageLabel.setText("P\u00e1gina 1 de 1");
        pagingPanel.add(pageLabel);
        pagingPanel.add(pagingSpacer);
        prevPageButton.setText("<");
        prevPageButton.addActionListener(this);
        pagingPanel.add(prevPageButton);
        nextPageButton.setText(">");
        nextPageButton.addActionListener(this);
        pagingPanel.add(nextPageButton);
        printPanel.add(pagingPanel, new AbsoluteConstraints(36, 414, 342, 36));
        printTicketButton.setText("Imprimir Ticket");
        printTicketButton.addActionListener(this);
        printPanel.add(printTicketButton, new AbsoluteConstraints(603, 342, -1, -1));
        correctNumberButton.setText("corregir nro..");
        correctNumberButton.addActionListener(this);
        printPanel.add(correctNumberButton, new AbsoluteConstraints(612, 225, -1, -1));
        techOfferButton.setText("Imprimir Oferta T\u00e9cnica");
        techOfferButton.addActionListener(this);
        printPanel.add(techOfferButton, new AbsoluteConstraints(531, 378, -1, -1));
        sendTechEmailButton.setText("Enviar por E-mail of.t\u00e9c.");
        sendTechEmailButton.addActionListener(this);
        printPanel.add(sendTechEmailButton, new AbsoluteConstraints(531, 405, -1, -1));
        printPanel.add(numberField, new AbsoluteConstraints(540, 90, 63, -1));
        step0Label.setForeground(new Color(0, 0, 255));
        step0Label.setText("PASO 0: Verificar Secci\u00f3n (prefijo n\u00famero)");
        printPanel.add(step0Label, new AbsoluteConstraints(450, 45, -1, -1));
        connectionLostLabel.setFont(new Font("Tahoma", 1, 11));
        connectionLostLabel.setForeground(new Color(255, 0, 0));
        connectionLostLabel.setText("<HTML><U>CONEXI\u00d3N INTERRUMPIDA...</U></YHTML>");
        // Clicking the lost-connection label explains that pressing Save again is the way to
        // retry.
        connectionLostLabel.addMouseListener(this);
        printPanel.add(connectionLostLabel, new AbsoluteConstraints(549, 162, -1, -1));
        mainTabs.addTab("Impresi\u00f3n", printPanel);
        // The order of the tabs added above defines the step numbers 0 to 3 used by step and
        // updateButtons.
        mainPanel.add(mainTabs, new AbsoluteConstraints(5, -1, 765, 480));
        bottomBar.setLayout(new BorderLayout());
        // FlowLayout alignment 3 is LEADING; the code toolbar is hidden on every updateButtons
        // run.
        codeToolbar.setLayout(new FlowLayout(3));
        codeButton.setText("Cod");
        codeButton.addActionListener(this);
        codeToolbar.add(codeButton);
        codeBButton.setText("Cod B");
        codeBButton.addActionListener(this);
        codeToolbar.add(codeBButton);
        clientCodeButton.setText("Cod.Cli");
        clientCodeButton.addActionListener(this);
        codeToolbar.add(clientCodeButton);
        refreshButton.setText("act");
        refreshButton.addActionListener(this);
        codeToolbar.add(refreshButton);
        bottomBar.add(codeToolbar, "West");
        // The navigation buttons are right-aligned inside the east side of the bottom bar.
        southBar.setLayout(new FlowLayout(2));
        checksPanel.setLayout(new FlowLayout(1, 5, 0));
        congOkCheck.setText("Cong.OK");
        checksPanel.add(congOkCheck);
        freshOkCheck.setText("Fresco OK");
        checksPanel.add(freshOkCheck);
        southBar.add(checksPanel);
        doneButton.setText("Listo!");
        doneButton.addActionListener(this);
        southBar.add(doneButton);
        back.setText("< Atr\u00e1s");
        back.addActionListener(this);
        southBar.add(back);
        nextButton.setText("Siguiente >");
        nextButton.addActionListener(this);
        southBar.add(nextButton);
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        southBar.add(cancelButton);
        bottomBar.add(southBar, "East");
        mainPanel.add(bottomBar, new AbsoluteConstraints(0, 479, 774, 36));
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 774, 513));
        // pack sizes the dialog from the absolute constraints above.
        pack();
    }

    /**
     * Dispatches button and menu clicks by comparing the event source against each component.
     * Every action-listening component registered this dialog as its listener in buildComponents.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == viewDataButton) {
            viewClientData(evt);
        } else if (evt.getSource() == newClientButton) {
            newClient(evt);
        } else if (evt.getSource() == searchButton) {
            searchClient(evt);
        } else if (evt.getSource() == branchOfficeButton) {
            chooseAddress(evt);
        } else if (evt.getSource() == headOfficeButton) {
            useMainAddress(evt);
        } else if (evt.getSource() == internalGuideButton) {
            pickInternalGuide(evt);
        } else if (evt.getSource() == clearGuideButton) {
            clearInternalGuide(evt);
        } else if (evt.getSource() == issueDateButton) {
            chooseIssueDate(evt);
        } else if (evt.getSource() == dueDateButton) {
            chooseDueDate(evt);
        } else if (evt.getSource() == paymentTermsButton) {
            choosePaymentTerms(evt);
        } else if (evt.getSource() == currencyButton) {
            chooseCurrency(evt);
        } else if (evt.getSource() == sectionButton) {
            addSection(evt);
        } else if (evt.getSource() == tableButton) {
            addTable(evt);
        } else if (evt.getSource() == productButton) {
            addProduct(evt);
        } else if (evt.getSource() == serviceButton) {
            addService(evt);
        } else if (evt.getSource() == freeItemButton) {
            addFreeItem(evt);
        } else if (evt.getSource() == discountButton) {
            addDiscount(evt);
        } else if (evt.getSource() == percentDiscountButton) {
            addDiscountPercent(evt);
        } else if (evt.getSource() == amountDiscountButton) {
            addDiscountAmount(evt);
        } else if (evt.getSource() == surchargeButton) {
            addSurcharge(evt);
        } else if (evt.getSource() == globalPriceListButton) {
            chooseGlobalPriceList(evt);
        } else if (evt.getSource() == partialPriceListButton) {
            choosePartialPriceList(evt);
        } else if (evt.getSource() == clearPartialButton) {
            clearPartialPriceList(evt);
        } else if (evt.getSource() == contactPickButton) {
            pickContact(evt);
        } else if (evt.getSource() == costCenterButton) {
            pickCostCenter(evt);
        } else if (evt.getSource() == partsShipmentButton) {
            pickPartsShipment(evt);
        } else if (evt.getSource() == clearPartsButton) {
            clearPartsShipment(evt);
        } else if (evt.getSource() == deliveryDateButton) {
            chooseDeliveryDate(evt);
        } else if (evt.getSource() == clearDeliveryDateButton) {
            clearDeliveryDate(evt);
        } else if (evt.getSource() == liquidatorButton) {
            pickLiquidator(evt);
        } else if (evt.getSource() == clearLiquidatorButton) {
            clearLiquidator(evt);
        } else if (evt.getSource() == ocDateButton) {
            chooseOcDate(evt);
        } else if (evt.getSource() == branchPickButton) {
            chooseBranch(evt);
        } else if (evt.getSource() == sellerPickButton) {
            pickSeller(evt);
        } else if (evt.getSource() == printButton) {
            markPrinted(evt);
        } else if (evt.getSource() == saveButton) {
            onSaveClicked(evt);
        } else if (evt.getSource() == emailButton) {
            exportPdf(evt);
        } else if (evt.getSource() == prevPageButton) {
            previousPage(evt);
        } else if (evt.getSource() == nextPageButton) {
            nextPage(evt);
        } else if (evt.getSource() == printTicketButton) {
            printTicket(evt);
        } else if (evt.getSource() == correctNumberButton) {
            editQuoteNumber(evt);
        } else if (evt.getSource() == techOfferButton) {
            printTechOffer(evt);
        } else if (evt.getSource() == sendTechEmailButton) {
            emailTechOffer(evt);
        } else if (evt.getSource() == codeButton) {
            editCode(evt);
        } else if (evt.getSource() == codeBButton) {
            editBarCode(evt);
        } else if (evt.getSource() == clientCodeButton) {
            editClientCode(evt);
        } else if (evt.getSource() == refreshButton) {
            reloadCodes(evt);
        } else if (evt.getSource() == doneButton) {
            finish(evt);
        } else if (evt.getSource() == back) {
            goBack(evt);
        } else if (evt.getSource() == nextButton) {
            onNextClicked(evt);
        } else if (evt.getSource() == cancelButton) {
            cancel(evt);
        } else if (evt.getSource() == deleteItem) {
            deleteSelection(evt);
        } else if (evt.getSource() == moveUpItem) {
            moveUpOne(evt);
        } else if (evt.getSource() == moveUpMoreItem) {
            moveUpBy(evt);
        } else if (evt.getSource() == moveDownItem) {
            moveDownOne(evt);
        } else if (evt.getSource() == moveDownMoreItem) {
            moveDownBy(evt);
        } else if (evt.getSource() == newQuoteItem) {
            loadQuoteToCopy(evt);
        } else if (evt.getSource() == editQuoteItem) {
            loadQuoteToEdit(evt);
        }
    }

    @Override
    public void componentHidden(ComponentEvent evt) {
    }

    /**
     * Keeps the side windows positioned relative to the dialog whenever it moves.
     */
    @Override
    public void componentMoved(ComponentEvent evt) {
        if (evt.getSource() == this) {
            repositionWindows(evt);
        }
    }

    @Override
    public void componentResized(ComponentEvent evt) {
    }

    @Override
    public void componentShown(ComponentEvent evt) {
    }

    /**
     * Item events arrive on both selection and deselection, and also from code calling
     * setSelected. Handlers that care check isSelected themselves.
     */
    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == totalizeCheck) {
            onTotalizeChanged(evt);
        } else if (evt.getSource() == pxcCheck) {
            onPxcChanged(evt);
        } else if (evt.getSource() == upCheck) {
            onUpCheckChanged(evt);
        } else if (evt.getSource() == priceWithIvaCheck) {
            onPriceWithIvaChanged(evt);
        } else if (evt.getSource() == immediateCheck) {
            onImmediateChanged(evt);
        } else if (evt.getSource() == fmtStandardItem) {
            onFormatStandardChanged(evt);
        } else if (evt.getSource() == fmtDescPriceItem) {
            onFormatDescPriceChanged(evt);
        } else if (evt.getSource() == fmtDescTotalItem) {
            onFormatDescTotalChanged(evt);
        } else if (evt.getSource() == fmtDimM2Item) {
            onFormatDimM2Changed(evt);
        } else if (evt.getSource() == fmtDimCmItem) {
            onFormatDimCmChanged(evt);
        } else if (evt.getSource() == fmtDimPriceItem) {
            onFormatDimPriceChanged(evt);
        } else if (evt.getSource() == fmtFreeDimItem) {
            onFormatFreeDimChanged(evt);
        } else if (evt.getSource() == columnNumberItem) {
            applyNumberColumn(evt);
        } else if (evt.getSource() == columnCodeItem) {
            onColumnCodeChanged(evt);
        } else if (evt.getSource() == columnUnitItem) {
            applyUnitColumn(evt);
        }
    }

    /**
     * Only key presses are handled; both handlers act on the Delete key alone.
     */
    @Override
    public void keyPressed(KeyEvent evt) {
        if (evt.getSource() == detailsTable) {
            onDetailsKey(evt);
        } else if (evt.getSource() == discountsTable) {
            onDiscountsKey(evt);
        }
    }

    @Override
    public void keyReleased(KeyEvent evt) {
    }

    @Override
    public void keyTyped(KeyEvent evt) {
    }

    /**
     * mouseClicked fires on every click, so the double-click handlers check getClickCount
     * themselves.
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == totalsPanel) {
            toggleNetCost(evt);
        } else if (evt.getSource() == refreshCreditLabel) {
            refreshCredit(evt);
        } else if (evt.getSource() == ivaPercentField) {
            editIvaPercent(evt);
        } else if (evt.getSource() == detailTabs) {
            onTabsDoubleClick(evt);
        } else if (evt.getSource() == detailsTable) {
            onDetailsDoubleClick(evt);
        } else if (evt.getSource() == discountsTable) {
            onDiscountsDoubleClick(evt);
        } else if (evt.getSource() == connectionLostLabel) {
            showConnectionWarning(evt);
        }
    }

    @Override
    public void mouseEntered(MouseEvent evt) {
    }

    @Override
    public void mouseExited(MouseEvent evt) {
    }

    /**
     * The quote popup opens on press rather than on click.
     */
    @Override
    public void mousePressed(MouseEvent evt) {
        if (evt.getSource() == fromQuoteButton) {
            showQuotePopup(evt);
        }
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
    }

    @Override
    public void windowActivated(WindowEvent evt) {
    }

    @Override
    public void windowClosed(WindowEvent evt) {
    }

    /**
     * With DO_NOTHING_ON_CLOSE, this is the only path the window's close button takes.
     */
    @Override
    public void windowClosing(WindowEvent evt) {
        if (evt.getSource() == this) {
            onWindowClosing(evt);
        }
    }

    @Override
    public void windowDeactivated(WindowEvent evt) {
    }

    @Override
    public void windowDeiconified(WindowEvent evt) {
    }

    @Override
    public void windowIconified(WindowEvent evt) {
    }

    @Override
    public void windowOpened(WindowEvent evt) {
    }

    /**
     * Moves the selected line, table or section down by a count the user types. The item is
     * checked first, then the table, then the section, so the most specific selection wins.
     * Example: with 5 lines, index 2 and a count of 2, the check 2 >= 3 fails and the line lands
     * at index 4; a count of 3 gives 2 >= 2 and nothing moves. It is reached only from the tree
     * popup, so detailSelection is non-null.
     */
    private void moveDownBy(ActionEvent evt) {
        Integer num = UtilI.askInteger(this, "Bajar cu\u00e1ntos espacios?", "1", 1);
        // Cancelling the prompt returns null and leaves everything in place.
        if (num == null) {
            return;
        }

        int steps = num;
        if (detailSelection.getSelectedItem() != null) {
            facturacion.ent.ItemGroup parent = detailSelection.currentSub();
            facturacion.ent.DocumentLine detail = detailSelection.getSelectedItem();
            int n = parent.lines.indexOf(detail);

            if (n >= parent.lines.size() - steps) return;

            // After removal the list is one shorter, and the guard keeps n + steps at most that
            // new length, so insertElementAt stays in range.
            parent.lines.remove(n);
            parent.lines.insertElementAt(detail, n + steps);

            // Reselecting keeps the moved element highlighted so a repeated move acts on it again.
            detailSelection.selectItem(detail);
        } else if (detailSelection.getSelectedSub() != null) {
            facturacion.ent.QuoteGroup section = detailSelection.currentDoc();
            facturacion.ent.ItemGroup table = detailSelection.getSelectedSub();
            int n = section.tables.indexOf(table);

            if (n >= section.tables.size() - steps) return;

            section.tables.remove(n);
            section.tables.insertElementAt(table, n + steps);

            detailSelection.selectSub(table);
        } else if (detailSelection.getSelectedDoc() != null) {
            facturacion.ent.QuoteGroup section = detailSelection.getSelectedDoc();
            int n = quote.sections.indexOf(section);

            if (n >= quote.sections.size() - steps) return;

            quote.sections.remove(n);
            quote.sections.insertElementAt(section, n + steps);

            detailSelection.selectDoc(section);
        }

        refreshDetailsTable();
        updateButtons();
    }

    /**
     * Moves the selection up by a count. Lines and tables can reach index 0, but sections use n <=
     * steps, so a section never reaches index 0, where the fixed first section lives. Example: a
     * section at index 3 with a count of 2 lands at 1; at index 2 with a count of 2 it stays put.
     */
    private void moveUpBy(ActionEvent evt) {
        Integer num = UtilI.askInteger(this, "Subir cu\u00e1ntos espacios?", "1", 1);
        if (num == null) {
            return;
        }

        int steps = num;
        if (detailSelection.getSelectedItem() != null) {
            facturacion.ent.ItemGroup parent = detailSelection.currentSub();
            facturacion.ent.DocumentLine detail = detailSelection.getSelectedItem();
            int n = parent.lines.indexOf(detail);

            if (n < steps) return;

            parent.lines.remove(n);
            parent.lines.insertElementAt(detail, n - steps);

            detailSelection.selectItem(detail);
        } else if (detailSelection.getSelectedSub() != null) {
            facturacion.ent.QuoteGroup section = detailSelection.currentDoc();
            facturacion.ent.ItemGroup table = detailSelection.getSelectedSub();
            int n = section.tables.indexOf(table);

            if (n < steps) return;

            section.tables.remove(n);
            section.tables.insertElementAt(table, n - steps);

            detailSelection.selectSub(table);
        } else if (detailSelection.getSelectedDoc() != null) {
            facturacion.ent.QuoteGroup section = detailSelection.getSelectedDoc();
            int n = quote.sections.indexOf(section);

            if (n <= steps) return;

            quote.sections.remove(n);
            quote.sections.insertElementAt(section, n - steps);

            detailSelection.selectDoc(section);
        }

        refreshDetailsTable();
        updateButtons();
    }

    /**
     * One-place move down; the last element of its list cannot move.
     */
    private void moveDownOne(ActionEvent evt) {
        if (detailSelection.getSelectedItem() != null) {
            facturacion.ent.ItemGroup parent = detailSelection.currentSub();
            facturacion.ent.DocumentLine detail = detailSelection.getSelectedItem();
            int n = parent.lines.indexOf(detail);

            if (n >= parent.lines.size() - 1) return;

            parent.lines.remove(n);
            parent.lines.insertElementAt(detail, n + 1);

            detailSelection.selectItem(detail);
        } else if (detailSelection.getSelectedSub() != null) {
            facturacion.ent.QuoteGroup section = detailSelection.currentDoc();
            facturacion.ent.ItemGroup table = detailSelection.getSelectedSub();
            int n = section.tables.indexOf(table);

            if (n >= section.tables.size() - 1) return;

            section.tables.remove(n);
            section.tables.insertElementAt(table, n + 1);

            detailSelection.selectSub(table);
        } else if (detailSelection.getSelectedDoc() != null) {
            facturacion.ent.QuoteGroup section = detailSelection.getSelectedDoc();
            int n = quote.sections.indexOf(section);

            if (n >= quote.sections.size() - 1) return;

            quote.sections.remove(n);
            quote.sections.insertElementAt(section, n + 1);

            detailSelection.selectDoc(section);
        }

        refreshDetailsTable();
        updateButtons();
    }

    /**
     * One-place move up. Afterwards the tree is refreshed rather than reselecting the moved
     * element.
     */
    private void moveUpOne(ActionEvent evt) {
        if (detailSelection.getSelectedItem() != null) {
            facturacion.ent.ItemGroup parent = detailSelection.currentSub();
            facturacion.ent.DocumentLine detail = detailSelection.getSelectedItem();
            int n = parent.lines.indexOf(detail);

            if (n <= 0) return;

            parent.lines.remove(n);
            parent.lines.insertElementAt(detail, n - 1);

            detailSelection.selectItem(detail);
        } else if (detailSelection.getSelectedSub() != null) {
            facturacion.ent.QuoteGroup section = detailSelection.currentDoc();
            facturacion.ent.ItemGroup table = detailSelection.getSelectedSub();
            int n = section.tables.indexOf(table);

            if (n <= 0) return;

            section.tables.remove(n);
            section.tables.insertElementAt(table, n - 1);
        } else if (detailSelection.getSelectedDoc() != null) {
            facturacion.ent.QuoteGroup section = detailSelection.getSelectedDoc();
            int n = quote.sections.indexOf(section);

            // the first section is fixed
            if (n <= 1) return;

            quote.sections.remove(n);
            quote.sections.insertElementAt(section, n - 1);
        }

        detailSelection.refresh();
        refreshDetailsTable();
        updateButtons();
    }

    /**
     * Writes the column flag into the selected table. observar shows the format menu only when the
     * selected table is empty.
     */
    private void applyNumberColumn(ItemEvent evt) {
        facturacion.ent.ItemGroup table = detailSelection.getSelectedSub();
        if (columnNumberItem.isSelected()) {
            table.showNumber = 1;
        } else {
            table.showNumber = 0;
        }

        refreshDetailsTable();
        updateButtons();
    }

    /**
     * Only ticking clears the delivery date; unticking leaves it empty until a date is picked.
     */
    private void onImmediateChanged(ItemEvent evt) {
        if (immediateCheck.isSelected()) {
            quote.deliveryDate = null;
            deliveryDateField.setText("");
        }

        updateButtons();
    }

    /**
     * upCheck is read when lines are added, so a toggle alone needs no action.
     */
    private void onUpCheckChanged(ItemEvent evt) {
    }

    /**
     * Adds a free-text line with no product lookup and no automatic price; ProductLineDialog
     * supplies description and price. In DESC_PRICE tables no quantity is asked and it stays 1.
     * Cancelling either prompt adds nothing.
     */
    private void addFreeItem(ActionEvent evt) {
        facturacion.ent.DocumentLine detail = new facturacion.ent.DocumentLine();
        detail.quantity = BigDecimal.ONE;

        facturacion.ent.ItemGroup table;
        if (AppContext.singleSection) {
            table = (facturacion.ent.ItemGroup) ((facturacion.ent.QuoteGroup) quote.sections.get(1)).tables.get(0);
        } else {
            table = detailSelection.currentSub();
        }

        if (table.format != facturacion.ent.ItemGroup.FORMAT_DESC_PRICE) {
            BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, facturacion.ent.DocumentTypes.quantityDecimals);
            if (quantity == null) {
                return;
            }

            detail.quantity = quantity;
        }

        // Copies the table's area flag so the editor shows dimension inputs for area formats.
        detail.usesArea = table.usesArea;
        ProductLineDialog editor = new ProductLineDialog(this, true, detail, table.format, quote, userLevel);
        if (editor.getResult() == null) {
            return;
        }

        facturacion.ent.DocumentLine edited = (facturacion.ent.DocumentLine) editor.getResult();
        quote.addLine(edited, table);

        refreshTotals();
        updateButtons();
        freeItemButton.requestFocus();
    }

    /**
     * Also runs when code calls setSelected with a new state, as the constructors, loadSettings
     * and loadQuote do, so the quote is recalculated on each change.
     */
    private void onPriceWithIvaChanged(ItemEvent evt) {
        if (priceWithIvaCheck.isSelected()) {
            quote.pricesWithIva = 1;
        } else {
            quote.pricesWithIva = 0;
        }

        quote.recalculate();

        refreshTotals();
        updateButtons();
    }

    /**
     * The format handlers share one pattern: ignore the deselection event, set the selected
     * table's format and area flag, then redraw. Only the M2 and CM2 handlers set usesArea to 1.
     */
    private void onFormatDescPriceChanged(ItemEvent evt) {
        if (!fmtDescPriceItem.isSelected()) return;

        facturacion.ent.ItemGroup table = detailSelection.getSelectedSub();
        table.format = facturacion.ent.ItemGroup.FORMAT_DESC_PRICE;
        table.usesArea = 0;
        refreshDetailsTable();
        updateButtons();
    }

    private void onColumnCodeChanged(ItemEvent evt) {
        facturacion.ent.ItemGroup table = detailSelection.getSelectedSub();
        if (columnCodeItem.isSelected()) {
            table.showCode = 1;
        } else {
            table.showCode = 0;
        }

        refreshDetailsTable();
        updateButtons();
    }

    private void onFormatFreeDimChanged(ItemEvent evt) {
        if (!fmtFreeDimItem.isSelected()) return;

        facturacion.ent.ItemGroup table = detailSelection.getSelectedSub();
        table.format = facturacion.ent.ItemGroup.FORMAT_FREE_DIM;
        table.usesArea = 0;
        refreshDetailsTable();
        updateButtons();
    }

    private void onFormatDimM2Changed(ItemEvent evt) {
        if (!fmtDimM2Item.isSelected()) return;

        facturacion.ent.ItemGroup table = detailSelection.getSelectedSub();
        table.format = facturacion.ent.ItemGroup.FORMAT_M2;
        table.usesArea = 1;
        refreshDetailsTable();
        updateButtons();
    }

    private void onFormatDescTotalChanged(ItemEvent evt) {
        if (!fmtDescTotalItem.isSelected()) return;

        facturacion.ent.ItemGroup table = detailSelection.getSelectedSub();
        table.format = facturacion.ent.ItemGroup.FORMAT_QTY_DESC_TOTAL;
        table.usesArea = 0;
        refreshDetailsTable();
        updateButtons();
    }

    private void onFormatStandardChanged(ItemEvent evt) {
        if (!fmtStandardItem.isSelected()) return;

        facturacion.ent.ItemGroup table = detailSelection.getSelectedSub();
        table.format = 0;
        table.usesArea = 0;
        refreshDetailsTable();
        updateButtons();
    }

    /**
     * quote.totalize mirrors the checkbox: 0 unless it is ticked. advance at step 1 copies it
     * again from the box.
     */
    private void onTotalizeChanged(ItemEvent evt) {
        quote.totalize = 0;

        if (totalizeCheck.isSelected()) {
            quote.totalize = 1;
        }

        quote.recalculate();
        refreshTotals();
    }

    /**
     * Deletes the selected section, table or line, checking the section first. When a deleted
     * table leaves its section empty, a fresh default table replaces it so the section can still
     * take lines.
     */
    private void deleteSelection(ActionEvent evt) {
        if (detailSelection.getSelectedDoc() != null) {
            removeSection(detailSelection.getSelectedDoc());
        } else if (detailSelection.getSelectedSub() != null) {
            facturacion.ent.ItemGroup table = detailSelection.getSelectedSub();
            // The owning section is found before removeTable runs, so it is still known afterwards
            // for the empty check.
            facturacion.ent.QuoteGroup section = quote.sectionOf(table);

            removeTable(table);
            // a section always keeps at least one table
            if (section.tables.size() == 0) {
                facturacion.ent.ItemGroup newTable = new facturacion.ent.ItemGroup();
                newTable.format = defaultType;
                newTable.showCode = pager.settings.showCode;
                newTable.showNumber = pager.settings.showNumber;
                section.tables.add(newTable);
            }
        } else if (detailSelection.getSelectedItem() != null) {
            removeDetail(detailSelection.getSelectedItem());
        }

        detailSelection.refresh();
        updateButtons();
    }

    /**
     * Appends a table with the default format and print flags to the current section and selects
     * it, so the next product goes into it.
     */
    private void addTable(ActionEvent evt) {
        facturacion.ent.QuoteGroup section = detailSelection.currentDoc();
        facturacion.ent.ItemGroup table = new facturacion.ent.ItemGroup();
        table.format = defaultType;
        table.showCode = pager.settings.showCode;
        table.showNumber = pager.settings.showNumber;
        table.showUnit = pager.settings.showUnit;
        section.tables.add(table);
        detailSelection.selectSub(table);
        refreshDetailsTable();

        updateButtons();

        productButton.requestFocus();
    }

    /**
     * DetalleSeccionDialog returns a new section, or null when cancelled. The section gets one
     * default table before being added, so a section is never created empty, and that table is
     * selected.
     */
    private void addSection(ActionEvent evt) {
        DetalleSeccionDialog dialog = new DetalleSeccionDialog(this, true, null, userLevel);
        if (dialog.getResult() == null) {
            return;
        }

        facturacion.ent.QuoteGroup section = (facturacion.ent.QuoteGroup) dialog.getResult();
        facturacion.ent.ItemGroup table = new facturacion.ent.ItemGroup();
        table.format = defaultType;
        table.showCode = pager.settings.showCode;
        table.showNumber = pager.settings.showNumber;
        table.showUnit = pager.settings.showUnit;
        section.tables.add(table);
        quote.addSection(section);

        detailSelection.selectSub(table);

        refreshDetailsTable();
        updateButtons();

        productButton.requestFocus();
    }

    /**
     * Moves the preview back one page; updateButtons disables this arrow on the first page, so the
     * index stays at zero or above. The label is one-based, so index 0 of 3 reads "Página 1 de 3".
     */
    private void previousPage(ActionEvent evt) {
        pager.setPageIndex(pager.getPageIndex() - 1);
        pageLabel.setText("P\u00e1gina " + (pager.getPageIndex() + 1) + " de " + pager.getPageCount());
        repaint();
        updateButtons();
    }

    /**
     * Moves the preview forward one page; updateButtons disables this arrow on the last page,
     * keeping the index below the page count.
     */
    private void nextPage(ActionEvent evt) {
        pager.setPageIndex(pager.getPageIndex() + 1);
        pageLabel.setText("P\u00e1gina " + (pager.getPageIndex() + 1) + " de " + pager.getPageCount());
        repaint();
        updateButtons();
    }

    /**
     * pxcCheck is read by addProduct when pricing a line, so a toggle alone needs no action.
     */
    private void onPxcChanged(ItemEvent evt) {
    }

    /**
     * Writes the saved quote as a PDF in the temp directory, opens it in a viewer, and starts an
     * email draft to the contact. An export error shows a message and leaves sent unchanged.
     */
    private void exportPdf(ActionEvent evt) {
        try {
            pager.exportPdf(Util.getTempDir() + File.separator + "cotizacion_" + quote.number + ".pdf");
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        File file = new File(Util.getTempDir() + File.separator + "cotizacion_" + quote.number + ".pdf");
        sent = true;
        // Collapses doubled separators by mapping them to '>' and squeezing ">>" to ">". Example:
        // a path containing "tmp" followed by two backslashes and "cotizacion_5.pdf" ends up with
        // a single backslash. The path is then quoted for PdfViewer.
        String path = file.getAbsolutePath().replace(File.separatorChar, '>').replace(">>", ">").replace('>', File.separatorChar);

        new reutil.PdfViewer(this, false, "\"" + path + "\"");

        String message = "Cotizaci\u00f3n solicitada, No." + quote.number;
        // The email subject adds the incident number when one was entered.
        if (quote.incidentNumber.length() != 0)
            message = message + ", Siniestro No." + quote.incidentNumber;

        UtilI.composeEmail(quote.address.contactEmail, message, "");
        updateButtons();
    }

    /**
     * Lets the user pick one of the client's branches; a cancelled dialog keeps the previous
     * address. Branches are reloaded afterwards so loadAddress and later lookups see current data.
     */
    private void chooseAddress(ActionEvent evt) {
        SeleccionClienteDialog dialog = new SeleccionClienteDialog(this, true, client.id);
        if (dialog.obtenerSucursal() == null) {
            return;
        }

        selectedAddress = dialog.obtenerSucursal();

        try {
            client.branches = AppContext.DataAccess.getBranches(AppContext.Session, client.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        loadAddress();
    }

    /**
     * Switches back to the client's main address.
     */
    private void useMainAddress(ActionEvent evt) {
        selectedAddress = null;
        loadAddress();
    }

    /**
     * Shows the main address when selectedAddress is null, otherwise the branch. For the main
     * address, the default-billing box is ticked only if no branch has facturacionAqui set to 1. A
     * failed commune lookup shows an error and leaves the remaining fields as they were.
     */
    private void loadAddress() {
        if (selectedAddress == null) {
            addressField.setText(client.address);

            String commune;
            try {
                commune = AppContext.DataAccess.getCommuneName(AppContext.Session, client.communeId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }

            communeField.setText(commune);
            phone1Field.setText(client.phone1);
            phone2Field.setText(client.phone2);
            mainAddressArrow.setVisible(true);
            branchArrow.setVisible(false);
            defaultBillingCheck.setSelected(true);

            // The first branch flagged for billing unticks the box and ends the method.
            for (int i = 0; i < client.branches.size(); i++) {
                if (((reutil.Sucursal) client.branches.get(i)).facturacionAqui == 1) {
                    defaultBillingCheck.setSelected(false);
                    return;
                }
            }

            return;
        }

        addressField.setText(selectedAddress.direccion);

        String commune;
        try {
            commune = AppContext.DataAccess.getCommuneName(AppContext.Session, selectedAddress.idComuna);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        communeField.setText(commune);
        phone1Field.setText(selectedAddress.fono1);
        phone2Field.setText(selectedAddress.fono2);
        mainAddressArrow.setVisible(false);
        branchArrow.setVisible(true);
        defaultBillingCheck.setSelected(selectedAddress.facturacionAqui == 1);
    }

    /**
     * Drops the partial list; updatePxcCheck then re-evaluates quantity pricing from the global
     * list alone.
     */
    private void clearPartialPriceList(ActionEvent evt) {
        partialPriceList = null;
        partialPriceListField.setText("");
        updateButtons();
        updatePxcCheck();
    }

    /**
     * A null result means the picker was cancelled. Existing lines keep their prices; only lines
     * priced from now on use the new list.
     */
    private void choosePartialPriceList(ActionEvent evt) {
        PriceListDialog dialog = new PriceListDialog(this, true, facturacion.ent.PriceList.PARTIAL, false);

        if (dialog.getResult() == null) {
            return;
        }

        partialPriceList = (facturacion.ent.PriceList) dialog.getResult();
        partialPriceListField.setText(partialPriceList.name);
        updatePxcCheck();

        updateButtons();
    }

    /**
     * Same flow for the global list, which the price lookups in addProduct and addService always
     * use.
     */
    private void chooseGlobalPriceList(ActionEvent evt) {
        PriceListDialog dialog = new PriceListDialog(this, true, facturacion.ent.PriceList.GLOBAL, false);

        if (dialog.getResult() == null) {
            return;
        }

        globalPriceList = (facturacion.ent.PriceList) dialog.getResult();
        globalPriceListField.setText(globalPriceList.name);
        updatePxcCheck();

        updateButtons();
    }

    private void clearDeliveryDate(ActionEvent evt) {
        quote.deliveryDate = null;
        deliveryDateField.setText("");
        updateButtons();
    }

    /**
     * Picking a date cancels immediate delivery and shows the date in its string form.
     */
    private void chooseDeliveryDate(ActionEvent evt) {
        reutil.VObtFecha dialog = new reutil.VObtFecha(this, true, quote.deliveryDate);
        if (dialog.get() == null) {
            return;
        }

        quote.deliveryDate = dialog.get();
        quote.immediateDelivery = 0;
        immediateCheck.setSelected(false);
        deliveryDateField.setText("" + quote.deliveryDate);
        updateButtons();
    }

    /**
     * Goes through save, which finish also uses on the last step.
     */
    private void onSaveClicked(ActionEvent evt) {
        save();
    }

    /**
     * Stores the prefix, stamps draftId and sends the quote. On success it copies the server's
     * number, id, date, time and revision into the quote, marks it saved and builds the preview
     * pages. A RemoteException also sets connectionLost. Any failure shows the error and leaves
     * saved false, so Save can be pressed again.
     */
    private void save() {
        // Normalises the prefix with Util.formatear and writes it back, so the field and the quote
        // agree.
        numberField.setText(Util.formatear(numberField.getText()));

        quote.prefix = numberField.getText();

        // draftId is taken from the millisecond clock only once per quote and kept on later
        // attempts, so a retry after a lost connection sends the same value.
        if (quote.draftId == 0L) {
            quote.draftId = System.currentTimeMillis();
        }

        try {
            facturacion.ent.SaveResult result = AppContext.DataAccess.saveQuote(AppContext.Session, quote, loaded);
            connectionLost = false;
            quote.number = result.number;
            quote.id = result.id;
            quote.savedDate = result.savedDate;
            quote.savedTime = result.savedTime;
            quote.revision = result.revision;
        } catch (Exception e) {
            if (e instanceof RemoteException) {
                connectionLost = true;
                updateButtons();
            }

            UtilI.showError(this, e);
            return;
        }

        saved = true;
        savedMessageLabel.setText("COTIZACI\u00d3N GUARDADA CON N\u00daMERO " + quote.number);

        // Pages are built only after the server has assigned the number, so the preview shows it.
        pager.buildPages();
        updateButtons();
    }

    /**
     * Prints through pager normally, or through previewPager in ticket mode. printed is set only
     * when printing reports success, and focus moves to next for finishing.
     */
    private void markPrinted(ActionEvent evt) {
        if (config.ticketMode == 0) {
            if (!pager.sendToPrinter()) return;
        } else if (!previewPager.printQuote()) {
            return;
        }

        printed = true;

        nextButton.requestFocus();
    }

    /**
     * Adds a service line to the selected table, or to the first table of section 1 in
     * single-section mode. When upCheck is ticked the client's last price for the service is tried
     * first. If the price is still zero it comes from the price lists. The line is added only if
     * the editor returns a result.
     */
    private void addService(ActionEvent evt) {
        facturacion.ent.DocumentLine detail = new facturacion.ent.DocumentLine();
        facturacion.ent.ItemGroup table;

        if (AppContext.singleSection) {
            table = (facturacion.ent.ItemGroup) ((facturacion.ent.QuoteGroup) quote.sections.get(1)).tables.get(0);
        } else {
            table = detailSelection.currentSub();
        }

        if (table.format != facturacion.ent.ItemGroup.FORMAT_DESC_PRICE) {
            BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, facturacion.ent.DocumentTypes.quantityDecimals);
            if (quantity == null) {
                return;
            }

            detail.quantity = quantity;
        } else {
            detail.quantity = BigDecimal.ONE;
        }

        ServiceSearchDialog dialog = new ServiceSearchDialog(this, true);
        if (dialog.getResult() == null) {
            return;
        }

        facturacion.ent.Product2 product = dialog.getResult();
        detail.description = product.description;
        detail.productId = product.id;
        detail.lineType = product.type;
        detail.code = product.code;
        detail.tax = new facturacion.ent.Impuesto(product.taxType);
        detail.taxes = new facturacion.ent.Impuesto(product.taxes); // its additional taxes, which recalculate adds

        // The first row holds the last unit price in column 0 and a discount in column 1; a String
        // in column 1 is skipped, leaving the discount unset.
        if (upCheck.isSelected()) {
            reutil.Informe data;

            try {
                data = AppContext.DataAccess.getLastPrice(AppContext.Session, client.id, product.id, quote.pricesWithIva);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }

            if (data.size() != 0) {
                detail.unitPrice = (BigDecimal) data.get(0, 0);

                if (!(data.get(0, 1) instanceof String)) {
                    detail.discountPercent = (BigDecimal) data.get(0, 1);
                }
            }
        }

        // A zero price after the last-price step triggers a list lookup, with -1 sent as the
        // partial id when no partial list is set. globalPriceList must be present, which
        // loadClient ensures.
        if (detail.unitPrice.compareTo(BigDecimal.ZERO) == 0) {
            int partialId = -1;

            if (partialPriceList != null) {
                partialId = partialPriceList.id;
            }

            facturacion.ent.Price price;

            try {
                // The last argument is false here, where addProduct passes pxcCheck.isSelected().
                price = AppContext.DataAccess.getPrice(AppContext.Session, facturacion.ent.DocumentTypes.currentBranch.id,
                        quote.clientId, product.id, globalPriceList.id, partialId, quote.pricesWithIva,
                        detail.getPricingQuantity(), false);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }

            detail.applyPrice(price);
        }

        DocumentLineDialog editor = new DocumentLineDialog(this, true, detail, table.format, quote, userLevel);
        if (editor.getResult() == null) {
            return;
        }

        facturacion.ent.DocumentLine edited = (facturacion.ent.DocumentLine) editor.getResult();
        quote.addLine(edited, table);

        refreshTotals();

        // In single-section mode the view scrolls so the new bottom line is visible.
        if (AppContext.singleSection) {
            UtilI.scrollToEnd(detailsScroll);
        }

        updateButtons();

        serviceButton.requestFocus();
    }

    /**
     * Adds a global surcharge chosen in SurchargeDialog. buildAdjustmentLines may produce several
     * lines, each added as an adjustment. When exactly one line results with zero percent and a
     * total of at most 1, its editor opens at once and cancelling removes it. In single-section
     * mode the editor never opens automatically.
     */
    private void addSurcharge(ActionEvent evt) {
        SurchargeDialog dialog = new SurchargeDialog(this, true);
        if (dialog.getResult() == null) {
            return;
        }

        facturacion.ent.Product2 adjustment = (facturacion.ent.Product2) dialog.getResult();
        facturacion.ent.DocumentLine detail = new facturacion.ent.DocumentLine();
        detail.quantity = BigDecimal.ONE;
        // Positions the line after the existing ones; with 4 lines it gets position 5.
        detail.position = quote.getLines().size() + 1;
        detail.description = adjustment.description;
        detail.productId = adjustment.id;
        detail.lineType = adjustment.type;
        detail.subtype = adjustment.subtype;
        detail.percent = adjustment.percent;
        detail.tax = new facturacion.ent.Impuesto(adjustment.taxType);
        Vector out = quote.buildAdjustmentLines(detail, adjustment);
        for (facturacion.ent.DocumentLine line : (Vector<facturacion.ent.DocumentLine>) out) {
            quote.addAdjustment(line);
        }

        refreshTotals();
        updateButtons();

        if (!AppContext.singleSection && out.size() == 1 && ((facturacion.ent.DocumentLine) out.get(0)).percent.compareTo(BigDecimal.ZERO) == 0
                && ((facturacion.ent.DocumentLine) out.get(0)).total.compareTo(BigDecimal.ONE) <= 0) {
            // refreshTotals has just rebuilt discountsTable, so the new adjustment is its last
            // row.
            discountsTable.setRowSelectionInterval(discountsTable.getModel().getRowCount() - 1,
                    discountsTable.getModel().getRowCount() - 1);
            editGlobalAdjustment(true);
        }
    }

    private void addDiscount(ActionEvent evt) {
        addGlobalAdjustment(null, false, false);
    }

    /**
     * Adds a global discount; with a null adjustment a selection dialog appears, filtered by the
     * two flags. The editor opens immediately when one line results and either the product is
     * editable, or the line has zero percent and a total of at most 1, because && binds tighter
     * than ||.
     */
    private void addGlobalAdjustment(facturacion.ent.Product2 adjustment, boolean showPercent, boolean showAmount) {
        if (adjustment == null) {
            SelectDiscountDialog dialog = new SelectDiscountDialog(this, true, showPercent, showAmount);
            if (dialog.getSelection() == null) {
                return;
            }

            adjustment = (facturacion.ent.Product2) dialog.getSelection();
        }

        facturacion.ent.DocumentLine detail = new facturacion.ent.DocumentLine();

        detail.quantity = BigDecimal.ONE;
        detail.position = quote.getLines().size() + 1;
        detail.description = adjustment.description;
        detail.productId = adjustment.id;
        detail.lineType = adjustment.type;
        detail.subtype = adjustment.subtype;
        detail.percent = adjustment.percent;
        detail.tax = new facturacion.ent.Impuesto(adjustment.taxType);
        Vector out = quote.buildAdjustmentLines(detail, adjustment);

        for (facturacion.ent.DocumentLine line : (Vector<facturacion.ent.DocumentLine>) out) {
            quote.addAdjustment(line);
        }

        refreshTotals();
        updateButtons();

        if (!AppContext.singleSection && out.size() == 1 && (adjustment.editable == 1
                || ((facturacion.ent.DocumentLine) out.get(0)).percent.compareTo(BigDecimal.ZERO) == 0
                && ((facturacion.ent.DocumentLine) out.get(0)).total.compareTo(BigDecimal.ONE) <= 0)) {
            discountsTable.setRowSelectionInterval(discountsTable.getModel().getRowCount() - 1,
                    discountsTable.getModel().getRowCount() - 1);
            editGlobalAdjustment(true);
        }
    }

    /**
     * Ticks PxC when the global list, and the partial list if any, support quantity pricing. It
     * reads globalPriceList fields, so a client must be loaded; updateButtons decides separately
     * whether the box is enabled.
     */
    private void updatePxcCheck() {
        pxcCheck.setSelected(globalPriceList.quantityPricing == 1
                && (partialPriceList == null || partialPriceList.quantityPricing == 1));
    }

    /**
     * Adds a catalog product. It asks for a quantity unless the table is DESC_PRICE, then copies
     * descriptions, codes, unit, cost, taxes and the area flag from the chosen product. The price
     * comes from the last price or from the lists, with quantity pricing per PxC. The editor must
     * confirm before the line is added, and a FocusRequester is queued on the event thread at the
     * end.
     */
    private void addProduct(ActionEvent evt) {
        facturacion.ent.DocumentLine detail = new facturacion.ent.DocumentLine();
        facturacion.ent.ItemGroup table;

        if (AppContext.singleSection) {
            table = (facturacion.ent.ItemGroup) ((facturacion.ent.QuoteGroup) quote.sections.get(1)).tables.get(0);
        } else {
            table = detailSelection.currentSub();
        }

        if (table.format != facturacion.ent.ItemGroup.FORMAT_DESC_PRICE) {
            BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, facturacion.ent.DocumentTypes.quantityDecimals);
            if (quantity == null) {
                return;
            }

            detail.quantity = quantity;
        } else {
            detail.quantity = BigDecimal.ONE;
        }

        ProductSearchDialog dialog = new ProductSearchDialog(this, true, true, false);
        if (dialog.getSelectedProduct() == null) {
            return;
        }

        facturacion.ent.Product2 product = dialog.getSelectedProduct();
        detail.description = product.description;
        detail.extraDescription = product.extraDescription;
        detail.technicalDescription = product.technicalDescription;
        detail.productId = product.id;
        // Cost is copied so refreshNetCost can compute the margin for the quote.
        detail.cost = product.cost;
        detail.code = product.code;
        detail.barcode = product.barcode;
        detail.unit = product.unit.name;
        detail.tax = new facturacion.ent.Impuesto(product.taxType);
        detail.taxes = new facturacion.ent.Impuesto(product.taxes); // its additional taxes, which recalculate adds
        detail.usesArea = table.usesArea;

        if (upCheck.isSelected()) {
            reutil.Informe data;

            try {
                data = AppContext.DataAccess.getLastPrice(AppContext.Session, client.id, product.id, quote.pricesWithIva);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }

            if (data.size() != 0) {
                detail.unitPrice = (BigDecimal) data.get(0, 0);

                if (!(data.get(0, 1) instanceof String)) {
                    detail.discountPercent = (BigDecimal) data.get(0, 1);
                }
            }
        }

        if (detail.unitPrice.compareTo(BigDecimal.ZERO) == 0) {
            int partialId = -1;

            if (partialPriceList != null)
                partialId = partialPriceList.id;

            facturacion.ent.Price price;

            try {
                price = AppContext.DataAccess.getPrice(AppContext.Session, facturacion.ent.DocumentTypes.currentBranch.id,
                        quote.clientId, product.id, globalPriceList.id, partialId, quote.pricesWithIva,
                        detail.getPricingQuantity(), pxcCheck.isSelected());
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }

            detail.applyPrice(price);
        }

        ProductLineDialog editor = new ProductLineDialog(this, true, detail, table.format, quote, userLevel, 3);
        if (editor.getResult() == null) {
            return;
        }

        facturacion.ent.DocumentLine edited = (facturacion.ent.DocumentLine) editor.getResult();
        quote.addLine(edited, table);

        refreshTotals();

        if (AppContext.singleSection) {
            UtilI.scrollToEnd(detailsScroll);
        }

        updateButtons();

        productButton.requestFocus();
        SwingUtilities.invokeLater(new FocusRequester(this));
    }

    /**
     * A result of -1 means nothing was chosen; a failed load keeps the current client.
     */
    private void searchClient(ActionEvent evt) {
        ClientSelectDialog dialog = new ClientSelectDialog(this, true);
        if (dialog.getSelectedId() == -1) {
            return;
        }

        if (!selectClient(dialog.getSelectedId())) {
            return;
        }

        nextButton.requestFocus();
    }

    /**
     * Opens ClientDialog for a new client and loads it once the dialog returns a record.
     */
    private void newClient(ActionEvent evt) {
        ClientDialog dialog = new ClientDialog(this, true, -1, true);
        if (dialog.getResult() == null) {
            return;
        }

        if (!selectClient(((facturacion.ent.Client) dialog.getResult()).id)) {
            return;
        }

        nextButton.requestFocus();
    }

    /**
     * Opens the client's record, then reloads it with keepPaymentTerms true, so edits show up but
     * the quote's chosen payment terms stay.
     */
    private void viewClientData(ActionEvent evt) {
        new ClientDialog(this, true, client.id, false);
        if (!loadClient(client.id, true)) {
            return;
        }

        updateButtons();
    }

    private void pickCostCenter(ActionEvent evt) {
        CostCenterDialog2 dialog = new CostCenterDialog2(this, true);
        if (dialog.getResult() == null) {
            return;
        }

        facturacion.ent.CostCenter center = (facturacion.ent.CostCenter) dialog.getResult();
        costCenterField.setText(center.name);
        quote.costCenterId = center.id;
    }

    private void pickSeller(ActionEvent evt) {
        SellerSelectionDialog dialog = new SellerSelectionDialog(this, true);
        if (dialog.getSelected() == null) {
            return;
        }

        facturacion.ent.Seller selSeller = (facturacion.ent.Seller) dialog.getSelected();
        quote.sellerId = selSeller.user.id;
        sellerField.setText(selSeller.user.name);
    }

    /**
     * Removes the line, then redraws totals and tables.
     */
    private void removeDetail(facturacion.ent.DocumentLine detail) {
        quote.removeLine(detail);
        refreshTotals();
        updateButtons();
    }

    /**
     * Opens the editor matching the line type: 0 the product editor, 4 the document line editor,
     * any other type the discount editor. The result replaces the line at the same index in its
     * table and the quote is recalculated. Cancelling leaves the line untouched. observar calls it
     * when a tree line is double-clicked.
     */
    private void editDetail(facturacion.ent.DocumentLine detail) {
        facturacion.ent.ItemGroup table = quote.tableOf(detail);
        int index = table.lines.indexOf(detail);
        facturacion.ent.DocumentLine edited;
        if (detail.lineType == 0) {
            ProductLineDialog editor = new ProductLineDialog(this, true, detail, table.format, quote, userLevel, 4);
            if (editor.getResult() == null) {
                return;
            }
            edited = (facturacion.ent.DocumentLine) editor.getResult();
        } else if (detail.lineType == 4) {
            DocumentLineDialog editor = new DocumentLineDialog(this, true, detail, quote, userLevel);
            if (editor.getResult() == null) {
                return;
            }
            edited = (facturacion.ent.DocumentLine) editor.getResult();
        } else {
            DocumentDiscountDialog editor = new DocumentDiscountDialog(this, true, detail, userLevel);
            if (editor.getResult() == null) {
                return;
            }
            edited = editor.getResult();
        }

        table.lines.set(index, edited);
        quote.recalculate();
        refreshTotals();
        updateButtons();
    }

    /**
     * Only double-clicks open the editor.
     */
    private void onDiscountsDoubleClick(MouseEvent evt) {
        if (evt.getClickCount() != 2) {
            return;
        }

        editGlobalAdjustment(false);
    }

    /**
     * Edits the global adjustment at the selected discounts-table row, which indexes
     * getAdjustments in the order refreshAdjustmentsTable lists them. removeOnCancel is true only
     * straight after adding, so cancelling that first edit discards the new line.
     */
    private void editGlobalAdjustment(boolean removeOnCancel) {
        int row = discountsTable.getSelectedRow();
        if (row == -1) {
            return;
        }

        Vector adjustments = quote.getAdjustments();
        DocumentDiscountDialog editor = new DocumentDiscountDialog(this, true, (facturacion.ent.DocumentLine) adjustments.get(row), userLevel);
        if (editor.getResult() == null) {
            if (removeOnCancel) {
                quote.removeLineAt(row);
                refreshTotals();
            }
            return;
        }

        adjustments.set(row, editor.getResult());
        quote.recalculate();
        refreshTotals();
        updateButtons();
    }

    /**
     * Back is enabled only from step 1 on, so step does not go below 0.
     */
    private void goBack(ActionEvent evt) {
        step--;
        updateButtons();
    }

    /**
     * Loads a client and resets the quote's payment terms from the client record.
     */
    private boolean selectClient(int clientId) {
        return loadClient(clientId, false);
    }

    /**
     * Loads a client with its balance, price lists, seller and payment term, and fills the first
     * tab. Returns false when the lookup fails, when nothing is found (which also blanks the
     * client fields), or when a fixed seller does not own the client. With keepPaymentTerms true
     * the quote's payment terms stay as they are. It also resets creditLimit and may open a credit
     * window.
     */
    private boolean loadClient(int clientId, boolean keepPaymentTerms) {
        facturacion.ent.Balance data;
        try {
            data = AppContext.DataAccess.loadClient(AppContext.Session, clientId, quote.docType, quote.branchId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }

        if (data == null) {
            clearClientFields();
            return false;
        }

        if (this.seller != null && this.seller.user.id != data.client.sellerId) {
            UtilI.showMessage(this, "El Cliente se encuentra asignado a otro Vendedor");
            return false;
        }

        // The same Client object goes into both fields, so client and quote.client stay in step.
        client = quote.client = data.client; // the printers read the quote's client
        clientLookup = data;
        rutField.setText(client.rut);
        nameField.setText(client.name);
        shortNameField.setText(client.shortName);
        observationsArea.setText(Util.toDisplayText(client.notes));
        contactNameField.setText(client.contactName);
        contactPhoneField.setText(client.contactPhone);
        contactEmailField.setText(client.contactEmail);
        quote.clientId = client.id;
        // Preselects the first branch flagged for default billing, otherwise the main address.
        selectedAddress = null;
        for (int i = 0; i < client.branches.size(); i++) {
            reutil.Sucursal branch = (reutil.Sucursal) client.branches.get(i);
            if (branch.facturacionAqui == 1) {
                selectedAddress = branch;
                break;
            }
        }

        loadAddress();
        contactNameField.setText(client.contactName);
        contactEmailField.setText(client.contactEmail);
        contactPhoneField.setText(client.contactPhone);

        if (!keepPaymentTerms) {
            quote.setPaymentTerms(data.paymentTerm, data.paymentSchedule);
            paymentTermsField.setText(data.paymentTerm.name);
        }

        facturacion.ent.Seller assignedSeller;
        // A fixed seller always wins over the client's assigned seller.
        if (this.seller != null) {
            assignedSeller = this.seller;
        } else {
            assignedSeller = data.seller;
        }

        quote.sellerId = assignedSeller.user.id;
        sellerField.setText(assignedSeller.user.name);
        globalPriceList = data.globalPriceList;
        partialPriceList = data.partialPriceList;
        globalPriceListField.setText(globalPriceList.name);
        partialPriceListField.setText("");
        if (partialPriceList != null) {
            partialPriceListField.setText(partialPriceList.name);
        }

        updateButtons();
        showCreditBalance();

        // Window credit mode opens the non-modal credit situation window straight away.
        if (data.creditMode == facturacion.ent.DocumentTypes.CREDIT_MODE_WINDOW) {
            if (creditWindow != null) {
                creditWindow.dispose();
            }
            creditWindow = new CreditSituationDialog(this, false, quote.docType, client.id);
        }

        creditLimit = 0L;
        updatePxcCheck();
        return true;
    }

    /**
     * Shows the balance, in red when the quote total exceeds it. Example: balance 100000 with
     * total 120000 turns red, while total 100000 stays black because the comparison is strict.
     */
    private void showCreditBalance() {
        creditField.setText(Util.getCifraConPuntos(clientLookup.creditBalance));
        if (quote.totals.total.compareTo(new BigDecimal(clientLookup.creditBalance)) > 0) {
            creditField.setForeground(Color.RED);
        } else {
            creditField.setForeground(Color.BLACK);
        }
    }

    /**
     * With the tree, refreshes the tree and the adjustments table only. In single-section mode it
     * rebuilds the flat table from every line. Each line with a product id costs two catalog
     * lookups, which mark a code or description that differs from the catalog with "(*)". A lookup
     * error aborts the redraw.
     */
    private void refreshDetailsTable() {
        if (this.detailSelection != null) {
            this.detailSelection.refresh();
        }

        if (!AppContext.singleSection) {
            refreshAdjustmentsTable();
            return;
        }

        Vector lines = quote.getLines();
        reutil.Informe data = new reutil.Informe();
        int i = 0;
        // Adjustment rows get no number: their decrement is cancelled by the increment at the end
        // of the loop. Example: item, discount, item gives "1.-", a label, then "2.-".
        int number = 1;
        while (i < lines.size()) {
            facturacion.ent.DocumentLine detail = (facturacion.ent.DocumentLine) lines.get(i);
            Object[] row = new Object[9];
            if (facturacion.ent.Product2.isItem(detail.lineType)) {
                row[0] = number + ".-";
                row[1] = detail.quantity;
                row[6] = detail.unitPrice;
                row[8] = detail.total;
            } else {
                row[1] = "";
                row[6] = "";
                if (detail.lineType == 2) {
                    row[0] = "Descuento (neto)";
                    if (detail.tax.exempt == 1) {
                        row[0] = "Descuento (exento)";
                    }
                    // Discounts are shown negated, and a percent discount gets a leading minus
                    // sign.
                    row[8] = detail.total.negate();
                    if (detail.percent.compareTo(BigDecimal.ZERO) != 0) {
                        row[6] = "-" + Util.getCifraConPuntos(detail.percent, 0) + "%";
                    }
                } else if (detail.lineType == 1) {
                    row[0] = "Recargo (neto)";
                    if (detail.tax.exempt == 1) {
                        row[0] = "Recargo (exento)";
                    }
                    row[8] = detail.total;
                    if (detail.percent.compareTo(BigDecimal.ZERO) != 0) {
                        row[6] = Util.getCifraConPuntos(detail.percent, 0) + "%";
                    }
                }
                // adjustments are not numbered
                number--;
            }

            row[2] = detail.code;
            row[3] = detail.barcode;
            row[4] = detail.clientCode;
            row[5] = detail.description;
            if (detail.productId != 0) {
                String barcode = "";
                String code;
                String description;
                try {
                    code = AppContext.CatalogService.getProductCode(AppContext.Session, detail.productId);
                    description = AppContext.CatalogService.getProductDescription(AppContext.Session, detail.productId);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return;
                }

                // mark values that differ from the catalog
                if (!code.equals(detail.code)) {
                    row[2] = "(*)" + detail.code;
                }
                if (!barcode.equals(detail.barcode)) {
                    row[3] = "(*)" + detail.barcode;
                }
                if (!description.equals(detail.description)) {
                    row[5] = "(*)" + detail.description;
                }
            }

            // Column 7 shows the per-line discount, percent before amount; 10 percent reads
            // "-10%".
            row[7] = "";
            if (detail.discountPercent.compareTo(BigDecimal.ZERO) != 0) {
                row[7] = "-" + Util.getCifraConPuntos(detail.discountPercent, 0) + "%";
            } else if (detail.discountAmount.compareTo(BigDecimal.ZERO) != 0) {
                row[7] = "-" + Util.getCifraConPuntos(detail.discountAmount, 0);
            }

            data.agregarFila(Util.toVector(row));
            i++;
            number++;
        }

        // Nine columns are titled, then the two code columns are removed, leaving seven, which
        // matches the seven widths.
        data.setTitulosColumnas(new String[]{" ", "Cantidad", "C\u00f3digo", "C\u00f3d.barra", "C\u00f3d.cliente", "\u00cdtem",
                "Precio Unit", "desc", "Total"});
        data.setTipoCol(1, reutil.Informe.COL_CANT);
        data.setTipoCol(6, reutil.Informe.COL_PREC);
        data.setColumnCurrency(8, quote.currency);
        data.formatearCifras(new int[]{1, 6, 7, 8});
        data.eliminarColumna("C\u00f3d.cliente", true);
        data.eliminarColumna("C\u00f3d.barra", true);
        int[] widths = {6, 11, 13, 40, 11, 8, 11};
        UtilI.fillTable(detailsTable, widths, data);
    }

    /**
     * Lists global adjustments as type, description, percent and total. Line type 2 is shown as a
     * discount and any other type as a surcharge. Descriptions that differ from the catalog are
     * marked "(*)", and a lookup error aborts the redraw.
     */
    private void refreshAdjustmentsTable() {
        Vector adjustments = quote.getAdjustments();
        reutil.Informe data = new reutil.Informe();
        for (int i = 0; i < adjustments.size(); i++) {
            facturacion.ent.DocumentLine detail = (facturacion.ent.DocumentLine) adjustments.get(i);
            Object[] row = new Object[4];
            row[1] = detail.description;
            row[2] = "";
            if (detail.lineType == 2) {
                row[0] = "Descuento (neto)";
                if (detail.tax.exempt == 1) {
                    row[0] = "Descuento (exento)";
                }
                row[3] = "-" + Util.getSValorTotalPantalla(detail.total, quote.currency);
                if (detail.percent.compareTo(new BigDecimal("0")) != 0) {
                    row[2] = "-" + Util.getCifraConPuntos(detail.percent, 0) + "%";
                }
            } else {
                row[0] = "Recargo (neto)";
                if (detail.tax.exempt == 1) {
                    row[0] = "Recargo (exento)";
                }
                row[3] = Util.getSValorTotalPantalla(detail.total, quote.currency);
                if (detail.percent.compareTo(new BigDecimal("0")) != 0) {
                    row[2] = Util.getCifraConPuntos(detail.percent, 0) + "%";
                }
            }

            if (detail.productId != 0) {
                String description;
                try {
                    description = AppContext.CatalogService.getProductDescription(AppContext.Session, detail.productId);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return;
                }

                if (!description.equals(detail.description)) {
                    row[1] = "(*)" + detail.description;
                }
            }

            data.agregarFila(Util.toVector(row));
        }

        data.setTitulosColumnas(new String[]{"Tipo", "Descripci\u00f3n", "%", "Total"});
        data.formatearCifras(new int[]{2, 3});
        int[] widths = {12, 69, 7, 12};
        UtilI.fillTable(discountsTable, widths, data);
    }

    /**
     * Resets the inputs for a new quote from print settings. enableComponents turns everything on,
     * so updateButtons must run afterwards to restore the real states, as newQuote does.
     */
    private void loadSettings() {
        UtilI.enableComponents(this, true);
        if (quote.issueDate != null) {
            issueDateField.setText("" + quote.issueDate);
        }

        priceWithIvaCheck.setSelected(quote.pricesWithIva == 1);
        notesArea.setText(Util.toDisplayText(pager.settings.notes));
        firstRowTitleCheck.setSelected(pager.settings.firstLineIsTitle == 1);
        // Only an actual state change fires onTotalizeChanged.
        totalizeCheck.setSelected(true);
        immediateCheck.setSelected(false);
        refreshTotals();
    }

    /**
     * Redraws the totals from quote.totals, then cost and margin, the detail tables and the credit
     * balance. Methods that change lines call it after the Quote method has done its work.
     */
    private void refreshTotals() {
        ivaPercentField.setText(Util.getCifraConPuntos(quote.totals.taxRate) + "%");
        globalDiscountField.setText(Util.getSValorTotalPantalla(quote.totals.globalDiscount, quote.currency));
        globalSurchargeField.setText(Util.getSValorTotalPantalla(quote.totals.globalSurcharge, quote.currency));
        exemptField.setText(Util.getSValorTotalPantalla(quote.totals.exempt, quote.currency));
        netField.setText(Util.getSValorTotalPantalla(quote.totals.net, quote.currency));
        ivaField.setText(Util.getSValorTotalPantalla(quote.totals.vat, quote.currency));
        taxField.setText(Util.getSValorTotalPantalla(quote.totals.otherTaxes, quote.currency));
        totalField.setText(Util.getSValorTotalPantalla(quote.totals.total, quote.currency));
        currencyField.setText(Util.currencyName(quote.currency));
        refreshNetCost();
        refreshDetailsTable();
        showCreditBalance();
    }

    /**
     * Converts the quote to an invoice to get net cost and margin. When free items are present it
     * shows "hay I.L." and a blank margin instead. Cost is truncated to whole units and margin
     * rounded to one decimal, so 1234.9 shows as 1234 and 23.46 as 23.5.
     */
    private void refreshNetCost() {
        facturacion.ent.Invoice invoice = quote.toInvoice();
        if (invoice.hasFreeItems()) {
            netCostField.setText("hay I.L.");
            marginLabel.setText("");
            return;
        }

        BigDecimal cost = invoice.getNetCost();
        BigDecimal margin = facturacion.ent.PriceList.margin(invoice.getNetAmount(), cost, config.marginMode);
        BigDecimal roundedCost = Util.truncate(cost, 0);
        BigDecimal roundedMargin = Util.round(margin, 1);
        netCostField.setText(Util.getCifraConPuntos(roundedCost));
        marginLabel.setText("m: " + Util.getCifraConPuntos(roundedMargin) + "%");
    }

    /**
     * Refreshes product-line costs from the catalog, pairing the i-th cost with the i-th line.
     * This relies on productIds and productLines, called with the same arguments, listing lines in
     * the same order. Used after loading or copying a quote.
     */
    private void reloadCosts() {
        Vector ids = quote.productIds(0, false);
        Vector costs;
        try {
            costs = AppContext.CatalogService.getCosts(AppContext.Session, ids);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        Vector lines = quote.productLines(0, false);
        for (int i = 0; i < lines.size(); i++) {
            ((facturacion.ent.DocumentLine) lines.get(i)).cost = (BigDecimal) costs.get(i);
        }

        quote.recalculate();
        refreshNetCost();
    }

    /**
     * 127 is KeyEvent.VK_DELETE; Delete removes the selected global adjustment.
     */
    private void onDiscountsKey(KeyEvent evt) {
        if (evt.getKeyCode() != 127) {
            return;
        }

        int row = discountsTable.getSelectedRow();
        if (row == -1) {
            return;
        }

        Vector adjustments = quote.getAdjustments();
        quote.removeLine((facturacion.ent.DocumentLine) adjustments.get(row));
        refreshTotals();
        updateButtons();
    }

    /**
     * Applies the chosen term and its schedule. They are stored in clientLookup as well, so the
     * cash test in advance's credit check uses the new term.
     */
    private void choosePaymentTerms(ActionEvent evt) {
        PaymentTermsDialog dialog = new PaymentTermsDialog(this, true);
        if (dialog.getSelected() == null) {
            return;
        }

        facturacion.ent.PaymentTerm term = (facturacion.ent.PaymentTerm) dialog.getSelected();
        facturacion.ent.PaymentSchedule schedule;
        try {
            schedule = AppContext.CatalogService.getPaymentSchedule(AppContext.Session, term.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        quote.setPaymentTerms(term, schedule);
        clientLookup.paymentTerm = term;
        clientLookup.paymentSchedule = schedule;
        paymentTermsField.setText(term.name);
    }

    /**
     * Due date is issue date plus the given days, shown with the day count, such as "(30d)". Focus
     * then moves to the product button.
     */
    private void setDueDays(int days) {
        quote.dueDate = reutil.UtilFechas.sumarDias(quote.issueDate, days);
        String date = "" + quote.dueDate;
        dueDateField.setText(date + " (" + days + "d)");
        productButton.requestFocus();
    }

    /**
     * Turns the chosen due date into a day span from the issue date; a date before the issue date
     * is rejected with a warning.
     */
    private void chooseDueDate(ActionEvent evt) {
        reutil.VObtFecha dialog = new reutil.VObtFecha(this, true, quote.dueDate);
        if (dialog.get() == null) {
            return;
        }

        int days = reutil.UtilFechas.getDiasDif(dialog.get(), quote.issueDate);
        if (days < 0) {
            UtilI.showWarning(this, "La fecha de vencimiento no puede ser anterior a la de emisi\u00f3n");
            return;
        }

        setDueDays(days);
    }

    /**
     * Keeps the span between the issue and due dates. The span is measured before the issue date
     * changes, so a 30-day span stays 30 days after the move.
     */
    private void chooseIssueDate(ActionEvent evt) {
        int days = reutil.UtilFechas.getDiasDif(quote.dueDate, quote.issueDate);
        reutil.VObtFecha dialog = new reutil.VObtFecha(this, true, quote.issueDate);
        if (dialog.get() == null) {
            return;
        }

        quote.issueDate = dialog.get();
        issueDateField.setText("" + quote.issueDate);
        setDueDays(days);
    }

    private void onNextClicked(ActionEvent evt) {
        advanceStep();
    }

    /**
     * Runs the step with both the price check and the credit check active.
     */
    private void advanceStep() {
        advance(false, false);
    }

    /**
     * Validates and commits the current step, then increments step. Any early return leaves step
     * unchanged, which finish relies on. Step 0 fills the address and builds the tree. Step 1
     * validates lines, copies options and runs the price and credit checks. Step 2 validates
     * contact data, copies fields and loads the preview. Step 3 finishes. The flags skip one check
     * each, and each background task receives the other flag.
     */
    public void advance(boolean skipPriceCheck, boolean skipCreditCheck) {
        UtilI.commitEdits(this);
        if (step == 0) {
            // A quote without a cost center shows the text "* no clasificado *".
            if (quote.costCenterId == 0) {
                costCenterField.setText("* no clasificado *");
            }

            try {
                // Fills quote.address from the client and the selected address; on error the
                // wizard stays on step 0.
                AddressFiller.fill(quote.address, client, selectedAddress);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }

            // The tree panel is built when leaving step 0 and takes over detailsScroll from the
            // flat table.
            if (!AppContext.singleSection) {
                detailSelection = new TreeViewPanel(this, detailsScroll, this);
                detailSelection.setSale(quote);
            }
        } else if (step == 1) {
            // Step 1 requires at least one line, no negative total, no empty tables, no global
            // adjustments when not totalized, and a confirmed currency when confirmation is
            // configured.
            if (quote.getLines().size() == 0) {
                UtilI.showMessage(this, "Debe agregar alg\u00fan Detalle.");
                return;
            }

            if (quote.hasNegativeTotal()) {
                UtilI.showMessage(this, "Hay un total negativo, eso no es admisible.");
                return;
            }

            if (quote.hasEmptyTables()) {
                UtilI.showMessage(this, "No puede dejar tablas vac\u00edas. Si no las va a usar, elim\u00ednelas.");
                return;
            }

            if (!totalizeCheck.isSelected() && quote.getAdjustments().size() != 0) {
                UtilI.showMessage(this,
                        "No puede incluir Descuentos o Recargos Globales si no totalizar\u00e1 la Cotizaci\u00f3n");
                return;
            }

            if (currencyConfirmCheck.isVisible() && !currencyConfirmCheck.isSelected()) {
                UtilI.showWarning(this, "Indique o confirme la MONEDA en que est\u00e1n los valores.");
                return;
            }

            // Options are copied into the quote only after all checks pass.
            quote.totalize = totalizeCheck.isSelected() ? 1 : 0;
            quote.notes = Util.formatear(notesArea.getText());
            quote.firstLineIsTitle = firstRowTitleCheck.isSelected() ? 1 : 0;
            quote.extendedDetail = extendedDetailCheck.isSelected() ? 1 : 0;
            quote.frozenOk = congOkCheck.isSelected() ? 1 : 0;
            quote.freshOk = freshOkCheck.isSelected() ? 1 : 0;

            // The price check runs only for pesos. The discount limit is the seller's cash limit,
            // replaced by the credit limit for non-cash terms, and stays null when there is no
            // fixed seller.
            if (!skipPriceCheck && quote.currency == Util.MONEDA_PESOS) {
                Vector lines = new Vector<>();
                for (int i = 0; i < quote.getLines().size(); i++) {
                    lines.add(new facturacion.ent.PriceCheckLine((facturacion.ent.DocumentLine) quote.getLines().get(i)));
                }

                BigDecimal discountLimit = null;
                if (seller != null) {
                    discountLimit = seller.cashDiscountLimit;
                    if (quote.paymentType != facturacion.ent.PaymentTerm.CASH) {
                        discountLimit = seller.creditDiscountLimit;
                    }
                }

                facturacion.ent.Cobranza check;
                try {
                    check = AppContext.DataAccess.checkPrices(AppContext.Session, quote.docType, quote.branchId, lines,
                            quote.clientId, quote.pricesWithIva, quote.totals.taxRate, discountLimit);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return;
                }

                // When authorization is required, the branch is reset, the overlay covers the
                // wizard and DialogWaitTask takes over; step is not advanced here.
                if (check.requiereAutorizacion()) {
                    quote.branchId = facturacion.ent.DocumentTypes.currentBranch.id;
                    showOverlay();
                    new DialogWaitTask(this, this, check, skipCreditCheck).execute();
                    return;
                }
            }

            // The credit check runs only for pesos. Example: balance 300000, creditLimit 0 and
            // total 350000 on a non-cash term start PaymentDialogTask and stop here. On a cash
            // term the code falls through to the warnings below and the step still advances.
            if (!skipCreditCheck && quote.currency == Util.MONEDA_PESOS) {
                if (quote.totals.total.compareTo(new BigDecimal(clientLookup.creditBalance)) > 0
                        && quote.totals.total.compareTo(new BigDecimal(creditLimit)) > 0
                        && clientLookup.paymentTerm.cash == 0) {
                    showOverlay();
                    new PaymentDialogTask(this, this, quote, skipPriceCheck).execute();
                    return;
                }

                // These warnings are non-modal and do not stop the step. Alert mode opens the
                // credit window. Otherwise a positive balance shows the shortfall, for example
                // 350000 minus 300000 gives 50000. A zero or negative balance asks for payment in
                // full.
                if (quote.totals.total.compareTo(new BigDecimal(clientLookup.creditBalance)) > 0) {
                    if (clientLookup.creditMode == facturacion.ent.DocumentTypes.CREDIT_MODE_ALERT
                            && (creditWindow == null || !creditWindow.isVisible())) {
                        creditWindow = new CreditSituationDialog(this, false, quote.docType, client.id);
                    } else if (clientLookup.creditBalance > 0L) {
                        UtilI.showTextDialog(this, false, "Cr\u00e9dito sobrepasado",
                                new StringBuilder().append("El cliente ").append(client.name).append("\n")
                                .append("no tiene suficiente saldo de cr\u00e9dito.\n\n")
                                .append("El monto de la factura es $ ").append(Util.getCifraConPuntos(quote.totals.total)).append("\n\n")
                                .append("Deber\u00e1 abonar al menos   $ ")
                                .append(Util.getCifraConPuntos(quote.totals.total.subtract(new BigDecimal(clientLookup.creditBalance)))).toString(),
                                400, 190);
                    } else {
                        UtilI.showTextDialog(this, false, "Cr\u00e9dito sobrepasado",
                                new StringBuilder().append("El cliente ").append(client.name).append("\n")
                                .append("no tiene saldo de cr\u00e9dito.\n\n")
                                .append("Deber\u00e1 cancelar la factura en su totalidad").toString(), 400, 190);
                    }
                }
            }
        } else {
            // Finishing from step 3 asks for confirmation when the quote was neither printed nor
            // sent. Standalone dialogs close; otherwise newQuote resets step to 0, and returning
            // skips the increment below.
            if (step != 2) {
                if (!printed && !sent && !UtilI.confirm(this, "No ha impreso ni enviado por e-mail, desea a\u00fan as\u00ed terminar?")) {
                    return;
                }

                if (standalone) {
                    setVisible(false);
                    dispose();
                    return;
                }

                newQuote();
                return;
            }

            // Step 2 checks the email syntax when one is given, and requires a contact name
            // whenever an email or phone is entered.
            if (contactEmailField.getText().length() != 0 && !reutil.Validador.esEmail(contactEmailField.getText())) {
                UtilI.showWarning(this, "El e-mail no es correcto");
                return;
            }

            if (contactEmailField.getText().length() + contactPhoneField.getText().length() > 0
                    && contactNameField.getText().length() == 0) {
                UtilI.showMessage(this, "Si indicar\u00e1 email o fono del contacto, indique el contacto");
                return;
            }

            // Free-text fields are copied into the quote and its address only here, so edits made
            // after step 2 do not reach it.
            quote.incidentNumber = incidentField.getText();
            quote.deliveryTerms = deliveryTermsField.getText();
            quote.paymentTermsName = paymentTermsField.getText();
            quote.address.contactName = contactNameField.getText();
            quote.address.contactEmail = contactEmailField.getText();
            quote.address.contactPhone = contactPhoneField.getText();
            quote.address.department = departmentField.getText();
            quote.partsShipment = partsShipField.getText();
            quote.productState = productStateField.getText();
            quote.deliveryPlace = deliveryPlaceField.getText();
            quote.plate = plateField.getText();
            quote.reference = referenceField.getText();
            quote.immediateDelivery = immediateCheck.isSelected() ? 1 : 0;
            quote.purchaseOrder = purchaseOrderField.getText();
            // A purchase order number requires its date; without a number, any earlier date is
            // dropped.
            if (purchaseOrderField.getText().length() != 0) {
                if (quote.purchaseOrderDate == null) {
                    UtilI.showMessage(this, "Indique Fecha de Orden de Compra");
                    return;
                }
            } else {
                quote.purchaseOrderDate = null;
                ocDateField.setText("");
            }

            // The preview is built from the quote before step 3 is shown; in ticket mode
            // previewPager shows it and the page label is blanked.
            pager.loadQuote(quote);
            pageLabel.setText("P\u00e1gina " + (pager.getPageIndex() + 1) + " de " + pager.getPageCount());
            if (config.ticketMode == 1) {
                previewPager.setQuote(quote);
                pageLabel.setText("");
            }
        }

        // Reached only when every check of the current step has passed.
        step++;
        updateButtons();
    }

    /**
     * Covers the wizard with a snapshot while a background task runs: captures mainPanel, hides
     * the tabs and navigation bar, and adds the overlay at full panel size. An overlay still
     * present is reused with its earlier snapshot.
     */
    private void showOverlay() {
        BufferedImage image = UtilI.captureImage((Component) mainPanel, (Rectangle) null);
        mainTabs.setVisible(false);
        southBar.setVisible(false);
        if (overlay == null) {
            overlay = new reutil.PanelLogo(mainPanel, image);
        }

        mainPanel.add(overlay, new AbsoluteConstraints(0, 0, mainPanel.getWidth(), mainPanel.getHeight()));
    }

    /**
     * Undoes showOverlay and restores the tabs and navigation bar. Clearing overlay makes the next
     * showOverlay take a new snapshot.
     */
    final void hideOverlay() {
        mainPanel.remove(overlay);
        overlay = null;
        mainTabs.setVisible(true);
        southBar.setVisible(true);
    }

    /**
     * Edits the section in place with level 3; nothing changes when the dialog is cancelled.
     */
    private void editSection(facturacion.ent.QuoteGroup section) {
        if (new DetalleSeccionDialog(this, true, section, 3).getResult() == null) {
            return;
        }

        refreshDetailsTable();
        repaint();
    }

    /**
     * Removes the section, recalculates, then redraws totals and tables.
     */
    private void removeSection(facturacion.ent.QuoteGroup section) {
        quote.removeSection(section);
        quote.recalculate();
        refreshTotals();
        repaint();
    }

    /**
     * Removes the table, recalculates, then redraws; deleteSelection adds a replacement when the
     * section is left empty.
     */
    private void removeTable(facturacion.ent.ItemGroup table) {
        quote.removeTable(table);
        quote.recalculate();
        refreshTotals();
        repaint();
    }

    /**
     * Callback from TreeViewPanel. Double-clicking a line or section opens its editor, and the
     * popup event configures and shows detailPopup. A press on an empty table syncs the format
     * menu. It ends with updateButtons and returns null.
     */
    @Override
    public Object observar(Object source, int event, Object data) {
        if (event == TreeViewPanel.KIND_ITEM) {
            editDetail((facturacion.ent.DocumentLine) data);
        } else if (event == TreeViewPanel.KIND_DOCUMENT) {
            editSection((facturacion.ent.QuoteGroup) data);
        } else if (event == TreeViewPanel.EVENT_POPUP) {
            // Delete is shown when anything is selected. The format menu appears only for an empty
            // table, so the format of existing lines never changes.
            deleteItem.setVisible(detailSelection.getSelectedDoc() != null || detailSelection.getSelectedSub() != null
                    || detailSelection.getSelectedItem() != null);
            formatMenu.setVisible(detailSelection.getSelectedSub() != null && detailSelection.getSelectedSub().lines.size() == 0);
            if (detailSelection.getSelectedDoc() != null) {
                // Section 0 is fixed, so up needs index 2 or more and up-more needs 3. Example
                // with 4 sections at index 2: up on, up-more off, down on (2 < 3), down-more off
                // (2 < 2 is false).
                int index = quote.sections.indexOf(detailSelection.getSelectedDoc());
                moveUpItem.setEnabled(index >= 2);
                moveDownItem.setEnabled(index < quote.sections.size() - 1);
                moveUpMoreItem.setEnabled(index >= 3);
                moveDownMoreItem.setEnabled(index < quote.sections.size() - 2);
            } else if (detailSelection.getSelectedSub() != null) {
                facturacion.ent.QuoteGroup section = detailSelection.currentDoc();
                int index = section.tables.indexOf(detailSelection.getSelectedSub());
                moveUpItem.setEnabled(index >= 1);
                moveDownItem.setEnabled(index < section.tables.size() - 1);
                moveUpMoreItem.setEnabled(index >= 2);
                moveDownMoreItem.setEnabled(index < section.tables.size() - 2);
                // The unit column is offered only for the standard and quantity-description-total
                // formats; other formats untick and disable it. It reads the radio state set by
                // the preceding press event.
                if (!fmtStandardItem.isSelected() && !fmtDescTotalItem.isSelected()) {
                    columnUnitItem.setSelected(false);
                    columnUnitItem.setEnabled(false);
                } else {
                    columnUnitItem.setEnabled(true);
                }
            } else {
                facturacion.ent.ItemGroup table = detailSelection.currentSub();
                int index = table.lines.indexOf(detailSelection.getSelectedItem());
                moveUpItem.setEnabled(index >= 1);
                moveDownItem.setEnabled(index < table.lines.size() - 1);
                moveUpMoreItem.setEnabled(index >= 2);
                moveDownMoreItem.setEnabled(index < table.lines.size() - 2);
            }

            // For the popup event, data carries the triggering MouseEvent.
            MouseEvent mouseEvent = (MouseEvent) data;
            detailPopup.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
        } else if (event == TreeViewPanel.EVENT_PRESS && detailSelection.getSelectedSub() != null) {
            facturacion.ent.ItemGroup table = detailSelection.getSelectedSub();
            if (table.lines.size() == 0) {
                if (table.format == 0) {
                    fmtStandardItem.setSelected(true);
                } else if (table.format == facturacion.ent.ItemGroup.FORMAT_QTY_DESC_TOTAL) {
                    fmtDescTotalItem.setSelected(true);
                } else if (table.format == facturacion.ent.ItemGroup.FORMAT_M2) {
                    fmtDimM2Item.setSelected(true);
                } else if (table.format == facturacion.ent.ItemGroup.FORMAT_CM2) {
                    fmtDimCmItem.setSelected(true);
                } else if (table.format == facturacion.ent.ItemGroup.FORMAT_FREE_DIM) {
                    fmtFreeDimItem.setSelected(true);
                } else if (table.format == facturacion.ent.ItemGroup.FORMAT_DIM_PRICE) {
                    fmtDimPriceItem.setSelected(true);
                } else {
                    fmtDescPriceItem.setSelected(true);
                }

                columnNumberItem.setSelected(table.showNumber == 1);
                columnCodeItem.setSelected(table.showCode == 1);
                columnUnitItem.setSelected(table.showUnit == 1);
            }
        }

        updateButtons();
        return null;
    }

    /**
     * Closes a standalone dialog; otherwise discards the current quote and starts a new one.
     */
    private void cancel(ActionEvent evt) {
        if (standalone) {
            setVisible(false);
            dispose();
            return;
        }

        newQuote();
    }

    private void applyUnitColumn(ItemEvent evt) {
        facturacion.ent.ItemGroup table = detailSelection.getSelectedSub();
        if (columnUnitItem.isSelected()) {
            table.showUnit = 1;
        } else {
            table.showUnit = 0;
        }

        refreshDetailsTable();
        updateButtons();
    }

    /**
     * Fills only the contact fields; advance at step 2 copies them into quote.address.
     */
    private void pickContact(ActionEvent evt) {
        ClientContactSelectDialog dialog = new ClientContactSelectDialog(this, true, quote.clientId);
        if (dialog.getResult() == null) {
            return;
        }

        facturacion.ent.Contact contact = (facturacion.ent.Contact) dialog.getResult();
        contactNameField.setText(contact.name);
        contactEmailField.setText(contact.email);
        contactPhoneField.setText(contact.phone);
    }

    /**
     * Picks the liquidator from the client's contacts and stores the contact's id.
     */
    private void pickLiquidator(ActionEvent evt) {
        ClientContactSelectDialog dialog = new ClientContactSelectDialog(this, true, quote.clientId);
        if (dialog.getResult() == null) {
            return;
        }

        facturacion.ent.Contact contact = (facturacion.ent.Contact) dialog.getResult();
        quote.liquidatorId = contact.id;
        liquidatorField.setText(contact.name);

        updateButtons();
    }

    private void clearLiquidator(ActionEvent evt) {
        quote.liquidatorId = 0;
        liquidatorField.setText("");
        updateButtons();
    }

    /**
     * Stores the place's id and name, and fills the delivery place with "address, commune". A
     * failed commune lookup keeps the id and name but leaves the delivery place unchanged.
     */
    private void pickPartsShipment(ActionEvent evt) {
        SelectDeliveryPlaceDialog dialog = new SelectDeliveryPlaceDialog(this, true, quote.clientId);
        if (dialog.getResult() == null) {
            return;
        }

        facturacion.ent.DeliveryPlace place = (facturacion.ent.DeliveryPlace) dialog.getResult();
        quote.partsShipmentId = place.id;
        partsShipField.setText(place.name);

        String commune;
        try {
            commune = AppContext.DataAccess.getCommuneName(AppContext.Session, place.comunaId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        deliveryPlaceField.setText(place.address + ", " + commune);

        updateButtons();
    }

    /**
     * Clears the parts shipment together with the delivery place text it filled in.
     */
    private void clearPartsShipment(ActionEvent evt) {
        quote.partsShipmentId = 0;
        partsShipField.setText("");
        deliveryPlaceField.setText("");
        updateButtons();
    }

    /**
     * Square-centimetre format measures area, like the M2 format.
     */
    private void onFormatDimCmChanged(ItemEvent evt) {
        if (!fmtDimCmItem.isSelected()) return;

        facturacion.ent.ItemGroup table = detailSelection.getSelectedSub();
        table.format = facturacion.ent.ItemGroup.FORMAT_CM2;
        table.usesArea = 1;
        refreshDetailsTable();
        updateButtons();
    }

    private void showQuotePopup(MouseEvent evt) {
        quotePopup.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /**
     * Starts a new quote from a saved one. It rejects bad numbers, missing or voided quotes, and,
     * for fixed sellers without permission 754, quotes of other sellers. It then resets, loads the
     * client and takes the source's sections, totalize flag, price mode and payment terms. loaded
     * stays false, so the result saves as a new quote.
     */
    private void loadQuoteToCopy(ActionEvent evt) {
        String text = UtilI.askText(this, "N\u00famero de Cotizaci\u00f3n (se cargar\u00e1 cliente y detalles)");
        if (text == null) {
            return;
        }

        // Non-numeric input is rejected before parsing.
        if (!reutil.Validador.esInt(text, 1)) {
            UtilI.showMessage(this, "Ingrese un n\u00famero v\u00e1lido");
            return;
        }

        int number = Integer.parseInt(text);
        facturacion.ent.Quote source;
        try {
            source = AppContext.DataAccess.getQuote(AppContext.Session, (long) number, facturacion.ent.DocumentTypes.QUOTE);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        if (source == null) {
            UtilI.showMessage(this, "La cotizaci\u00f3n " + number + " no existe");
            return;
        }

        if (source.voided == 1) {
            UtilI.showMessage(this, "La cotizaci\u00f3n " + number + " est\u00e1 anulada");
            return;
        }

        if (seller != null && !reutil.Permiso.ok(754) && source.sellerId != AppContext.Session.idEmpleado) {
            UtilI.showMessage(this,
                    new StringBuilder().append("La cotizaci\u00f3n ").append(number)
                    .append(" no lo tiene a usted como vendedor. ").append("No puede consultarla.").toString());
            return;
        }

        newQuote();
        selectClient(source.clientId);
        // The source's section list is taken over directly rather than rebuilt.
        quote.sections = source.sections;
        quote.totalize = source.totalize;
        if (quote.totalize == 1) {
            totalizeCheck.setSelected(true);
        }

        quote.pricesWithIva = source.pricesWithIva;
        priceWithIvaCheck.setSelected(quote.pricesWithIva == 1);
        quote.recalculate();
        quote.setPaymentTerms(source.getPaymentTerm(), source.getPaymentSchedule());
        paymentTermsField.setText(quote.paymentTermsName);
        setDueDays(reutil.UtilFechas.getDiasDif(quote.dueDate, quote.issueDate));
        // Costs come from the current catalog rather than the saved quote.
        reloadCosts();
        refreshTotals();
        updateButtons();
    }

    /**
     * Loads a saved quote for editing in this dialog; loadQuote reports its own errors.
     */
    private void loadQuoteToEdit(ActionEvent evt) {
        String text = UtilI.askText(this, "N\u00famero de Cotizaci\u00f3n?");
        if (text == null) {
            return;
        }

        if (!reutil.Validador.esInt(text, 1)) {
            UtilI.showMessage(this, "Ingrese un n\u00famero v\u00e1lido");
            return;
        }

        loadQuote((long) Integer.parseInt(text));
    }

    /**
     * -1 means cancelled. Choosing a currency ticks the confirmation box, so step 1's currency
     * check passes.
     */
    private void chooseCurrency(ActionEvent evt) {
        reutil.VObtTipoMoneda dialog = new reutil.VObtTipoMoneda(this, true);
        if (dialog.get() == -1) {
            return;
        }

        quote.currency = dialog.get();
        quote.recalculate();
        refreshTotals();
        currencyConfirmCheck.setSelected(true);
        updateButtons();
    }

    private void onFormatDimPriceChanged(ItemEvent evt) {
        if (!fmtDimPriceItem.isSelected()) return;

        facturacion.ent.ItemGroup table = detailSelection.getSelectedSub();
        table.format = facturacion.ent.ItemGroup.FORMAT_DIM_PRICE;
        table.usesArea = 0;
        refreshDetailsTable();
        updateButtons();
    }

    /**
     * Changes the quote's branch to the one picked in ShippingAddressDialog.
     */
    private void chooseBranch(ActionEvent evt) {
        ShippingAddressDialog dialog = new ShippingAddressDialog(this, true);
        if (dialog.getResult() == null) {
            return;
        }

        reutil.Sucursal branch = (reutil.Sucursal) dialog.getResult();
        quote.branchId = branch.id;
        branchField.setText(branch.nombre);
    }

    /**
     * The row is an index into quote.getLines, in the same order refreshDetailsTable uses. Unlike
     * editDetail, the quote is recalculated after the change.
     */
    private void onDetailsDoubleClick(MouseEvent evt) {
        if (evt.getClickCount() != 2) {
            return;
        }

        int row = detailsTable.getSelectedRow();
        if (row == -1) {
            return;
        }

        facturacion.ent.DocumentLine detail = (facturacion.ent.DocumentLine) quote.getLines().get(row);
        facturacion.ent.ItemGroup table = quote.tableOf(detail);
        int index = table.lines.indexOf(detail);
        facturacion.ent.DocumentLine edited;
        // Same line-type split as editDetail, but the product editor is opened without the table
        // format.
        if (detail.lineType == 0) {
            ProductLineDialog editor = new ProductLineDialog(this, true, detail, quote, userLevel);
            if (editor.getResult() == null) {
                return;
            }
            edited = (facturacion.ent.DocumentLine) editor.getResult();
        } else if (detail.lineType == 4) {
            DocumentLineDialog editor = new DocumentLineDialog(this, true, detail, quote, userLevel);
            if (editor.getResult() == null) {
                return;
            }
            edited = (facturacion.ent.DocumentLine) editor.getResult();
        } else {
            DocumentDiscountDialog editor = new DocumentDiscountDialog(this, true, detail, userLevel);
            if (editor.getResult() == null) {
                return;
            }
            edited = editor.getResult();
        }

        table.lines.set(index, edited);
        quote.recalculate();
        refreshTotals();
        updateButtons();
    }

    /**
     * Delete removes the line at the selected row, an index into getLines.
     */
    private void onDetailsKey(KeyEvent evt) {
        if (evt.getKeyCode() != 127) {
            return;
        }

        int row = detailsTable.getSelectedRow();
        if (row == -1) {
            return;
        }

        quote.removeLineAt(row);
        refreshTotals();
        updateButtons();
    }

    /**
     * Fetches the catalog's amount-discount product and adds it without the picker; the flags
     * matter only when the picker opens.
     */
    private void addDiscountAmount(ActionEvent evt) {
        facturacion.ent.Product2 adjustment;
        try {
            adjustment = AppContext.CatalogService.getAmountDiscountProduct(AppContext.Session, 2);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        addGlobalAdjustment(adjustment, false, true);
    }

    /**
     * Fetches the catalog's percent-discount product and adds it without the picker.
     */
    private void addDiscountPercent(ActionEvent evt) {
        facturacion.ent.Product2 adjustment;
        try {
            adjustment = AppContext.CatalogService.getPercentDiscountProduct(AppContext.Session, 2);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        addGlobalAdjustment(adjustment, true, false);
    }

    /**
     * Re-reads the balance from the server and redraws it.
     */
    private void refreshCredit(MouseEvent evt) {
        try {
            clientLookup.creditBalance = AppContext.DataAccess.getCreditBalance(AppContext.Session, quote.clientId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        showCreditBalance();
    }

    /**
     * Advances until step 3, then saves. The loop stops when a step fails or hands off to a
     * background task, because step then stays the same. Example from step 1: 1 to 2, 2 to 3, then
     * save.
     */
    private void finish(ActionEvent evt) {
        int previousStep;
        do {
            if (this.step == 3) {
                save();
                return;
            }

            previousStep = this.step;
            advanceStep();
        } while (previousStep != this.step);
    }

    /**
     * Lets the user set the IVA rate with two decimals; cancelling returns null and changes
     * nothing.
     */
    private void editIvaPercent(MouseEvent evt) {
        BigDecimal percent = UtilI.askDecimal(this, "% IVA?", quote.totals.taxRate, 0L, false, 2);
        if (percent == null) {
            return;
        }

        quote.totals.taxRate = percent;
        quote.recalculate();
        refreshTotals();
        updateButtons();
    }

    /**
     * Prints a ticket through a fresh TicketPreviewHost without a preview panel.
     */
    private void printTicket(ActionEvent evt) {
        TicketPreviewHost printer = new TicketPreviewHost(this, null);
        printer.setQuote(quote);
        if (printer.printQuote()) {
            printed = true;
        }

        updateButtons();
    }

    /**
     * Places the side windows 8 pixels left of and 22 pixels below the dialog's origin, discarding
     * any exception from setLocation.
     */
    private void repositionWindows(ComponentEvent evt) {
        if (sideWindow != null) {
            try {
                sideWindow.setLocation(getX() - 8, getY() + 22);
            } catch (Exception e) {
            }
        }

        if (otherSideWindow != null) {
            try {
                otherSideWindow.setLocation(getX() - 8, getY() + 22);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Asks only when the quote is unsaved and has at least one line; saved or empty quotes close
     * directly.
     */
    private void onWindowClosing(WindowEvent evt) {
        if (!saved && quote.getLines().size() > 0
                && !UtilI.confirm(this, "Est\u00e1 seguro de cerrar la ventana sin guardar?")) {
            return;
        }

        setVisible(false);
        dispose();
    }

    /**
     * Empty or cancelled input is ignored. For catalog products the code is saved on the server
     * first, and a failure there leaves the line unchanged.
     */
    private void editClientCode(ActionEvent evt) {
        int row = detailsTable.getSelectedRow();
        facturacion.ent.DocumentLine detail = (facturacion.ent.DocumentLine) quote.getLines().get(row);
        String code = UtilI.askText(this, "Modificar C\u00f3digo de producto del cliente:", detail.clientCode);
        if (code != null && code.length() != 0) {
            if (detail.productId > 0) {
                try {
                    AppContext.CatalogService.saveClientCode(AppContext.Session, detail.productId, quote.clientId, code);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return;
                }
            }

            detail.clientCode = code;
            refreshDetailsTable();
            updateButtons();
        }
    }

    /**
     * An empty code is accepted; only cancelling is ignored. The change stays on the line.
     */
    private void editCode(ActionEvent evt) {
        int row = detailsTable.getSelectedRow();
        facturacion.ent.DocumentLine detail = (facturacion.ent.DocumentLine) quote.getLines().get(row);

        String code = UtilI.askText(this, "Modificar C\u00f3digo en \u00edtem libre:", detail.code);
        if (code == null) {
            return;
        }

        detail.code = code;
        refreshDetailsTable();
        updateButtons();
    }

    /**
     * Reloads codes from the catalog, reading each descriptor at the same index as its line in
     * getAllLines. Lines without a product keep their codes, and a null client code becomes "".
     */
    private void reloadCodes(ActionEvent evt) {
        Vector details = quote.getAllLines();
        Vector ids = quote.itemIds(0);
        Vector descriptors;

        try {
            descriptors = AppContext.CatalogService.getClientCodes(AppContext.Session, ids, quote.clientId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        for (int i = 0; i < details.size(); i++) {
            facturacion.ent.DocumentLine detail = (facturacion.ent.DocumentLine) details.get(i);
            if (detail.productId != 0) {
                reutil.ProductCodes descriptor = (reutil.ProductCodes) descriptors.get(i);
                detail.code = descriptor.code;
                detail.barcode = descriptor.barcode;
                detail.clientCode = descriptor.clientCode;

                if (detail.clientCode == null) {
                    detail.clientCode = "";
                }
            }
        }

        refreshDetailsTable();
        updateButtons();
    }

    /**
     * Double-click toggles the cost panel, gated by permission 713.
     */
    private void toggleNetCost(MouseEvent evt) {
        if (evt.getClickCount() == 2 && reutil.Permiso.ok(713)) {
            netCostPanel.setVisible(!netCostPanel.isVisible());
        }
    }

    /**
     * Changes the number locally without saving; ticket mode repaints, other modes rebuild pages.
     * -1 means cancelled.
     */
    private void editQuoteNumber(ActionEvent evt) {
        int number = UtilI.askInt(this, "N\u00famero de Cotizaci\u00f3n?", ("" + quote.number), 1);
        if (number == -1) {
            return;
        }

        quote.number = number;
        savedMessageLabel.setText("COTIZACI\u00d3N GUARDADA CON N\u00daMERO " + quote.number);

        if (config.ticketMode == 1) {
            repaint();
        } else {
            pager.buildPages();
        }
    }

    private void editBarCode(ActionEvent evt) {
        int row = detailsTable.getSelectedRow();
        facturacion.ent.DocumentLine detail = (facturacion.ent.DocumentLine) quote.getLines().get(row);

        String code = UtilI.askText(this, "Modificar C\u00f3digo de barra en \u00edtem libre:", detail.barcode);
        if (code == null) {
            return;
        }

        detail.barcode = code;
        refreshDetailsTable();
        updateButtons();
    }

    /**
     * Prints the technical offer with a QuotePrinter that has no preview panel.
     */
    private void printTechOffer(ActionEvent evt) {
        QuotePrinter printer = new QuotePrinter(this, null);
        printer.loadQuote(quote);
        printer.printDocument();
    }

    /**
     * Builds the file name from the client name: spaces become underscores, then disallowed
     * characters become spaces, and the result is cut to 50 characters. Example: "A/B Sur" becomes
     * "A/B_Sur", then "A B_Sur".
     */
    private void emailTechOffer(ActionEvent evt) {
        String clientName = client.name;
        String forbidden = "/\\:*\"?<>|";
        String fileName = clientName.replace(" ", "_");
        // characters not allowed in file names
        for (int i = 0; i < forbidden.length(); i++) {
            fileName = fileName.replace(forbidden.substring(i, i + 1), " ");
        }

        if (fileName.length() > 50) {
            fileName = fileName.substring(0, 50);
        }

        QuotePrinter printer = new QuotePrinter(this, null);
        printer.loadQuote(quote);
        try {
            printer.exportPdf(Util.getTempDir() + File.separator + "oferta_tecnica_" + quote.number + "_" + fileName + ".pdf");
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        File file = new File(Util.getTempDir() + File.separator + "oferta_tecnica_" + quote.number + "_" + fileName + ".pdf");
        sent = true;
        String path = file.getAbsolutePath().replace(File.separatorChar, '>').replace(">>", ">")
                .replace('>', File.separatorChar);
        new reutil.PdfViewer(this, false, "\"" + path + "\"");
        String message = "Oferta T\u00e9cnica solicitada, No." + quote.number;
        if (quote.incidentNumber.length() != 0) {
            message = message + ", Siniestro No." + quote.incidentNumber;
        }

        UtilI.composeEmail(quote.address.contactEmail, message, "");
        updateButtons();
    }

    /**
     * Stores the purchase order date, which step 2 requires whenever an order number is entered.
     */
    private void chooseOcDate(ActionEvent evt) {
        reutil.VObtFecha dialog = new reutil.VObtFecha(this, true, quote.purchaseOrderDate);
        if (dialog.get() == null) {
            return;
        }

        quote.purchaseOrderDate = dialog.get();
        ocDateField.setText("" + quote.purchaseOrderDate);

        updateButtons();
    }

    /**
     * Double-click toggles the price list collapse.
     */
    private void onTabsDoubleClick(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            toggleDetailsCollapse();
        }
    }

    /**
     * Loads the guide's client first and stores the guide number only if that succeeds;
     * updateButtons then locks client selection.
     */
    private void pickInternalGuide(ActionEvent evt) {
        GuideSearchDialog dialog = new GuideSearchDialog(this, true);
        if (dialog.getResult() == null) {
            return;
        }

        facturacion.ent.GuideRecord guide = (facturacion.ent.GuideRecord) dialog.getResult();
        if (!selectClient(guide.clientId)) {
            return;
        }

        quote.guideNumber = guide.number;
        guideField.setText("" + guide.number);

        updateButtons();
    }

    /**
     * Clears the guide link; updateButtons then disables the clear button.
     */
    private void clearInternalGuide(ActionEvent evt) {
        quote.guideNumber = 0;
        guideField.setText("");

        updateButtons();
    }

    /**
     * Explains that a save interrupted by a lost connection may or may not have been stored, and
     * that pressing Save again retries.
     */
    private void showConnectionWarning(MouseEvent evt) {
        UtilI.showTextDialog(this, false,
                "Se interrumpi\u00f3 la conexi\u00f3n al mandar a guardar.\n\nEl documento PUEDE QUE YA SE HAYA GUARDADO, o no.\n\nPuede presionar 'Guardar' nuevamente para intentar reconectar, no tema pues el documento NO se guardar\u00e1 dos veces.");
    }

    /**
     * Collapsing moves the tabs up to the price panel's y and grows them by the gap: tabs at y 243
     * with height 162 and the panel at y 180 become y 180 with height 225. Expanding moves them
     * down by the panel's height plus one and shrinks them by the same amount.
     */
    private void toggleDetailsCollapse() {
        if (!priceListCollapsed) {
            int tabsX = detailTabs.getX();
            int tabsY = detailTabs.getY();
            int tabsWidth = detailTabs.getWidth();
            int tabsHeight = detailTabs.getHeight();
            int plY = priceListPanel.getY();

            priceListCollapsed = true;
            priceListPanel.setVisible(false);
            quoteTabPanel.remove(detailTabs);
            quoteTabPanel.add(detailTabs, new AbsoluteConstraints(tabsX, plY, tabsWidth, tabsHeight + (tabsY - plY)));
        } else {
            int tabsX = detailTabs.getX();
            int tabsY = detailTabs.getY();
            int tabsNewY = detailTabs.getY() + priceListPanel.getHeight() + 1;
            int tabsWidth = detailTabs.getWidth();
            int tabsHeight = detailTabs.getHeight();

            priceListCollapsed = false;
            priceListPanel.setVisible(true);
            quoteTabPanel.remove(detailTabs);
            quoteTabPanel.add(detailTabs, new AbsoluteConstraints(tabsX, tabsNewY, tabsWidth, tabsHeight + (tabsY - tabsNewY)));
        }
    }

    /**
     * Loads a saved quote: fetches it, rejects missing or voided ones, resets, copies it in,
     * reloads the client and restores every field. Returns false on any error, and the constructor
     * then disposes the dialog.
     */
    private boolean loadQuote(long number) {
        facturacion.ent.Quote source;

        try {
            source = AppContext.DataAccess.getQuote(AppContext.Session, number, facturacion.ent.DocumentTypes.QUOTE);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }

        if (source == null) {
            UtilI.showMessage(this, "NO EXISTE Cotizaci\u00f3n N\u00b0" + number);
            return false;
        }

        if (source.voided == 1) {
            UtilI.showMessage(this, "La cotizaci\u00f3n " + number + " est\u00e1 ANULADA");
            return false;
        }

        newQuote();
        // Set after newQuote, which clears it.
        loaded = true;
        quote = source.copy();
        extendedDetailCheck.setSelected(quote.extendedDetail == 1);
        // selectClient sets the seller and payment terms from the client record, so the saved
        // seller and terms are restored right afterwards.
        selectClient(quote.clientId);
        quote.sellerId = source.sellerId;

        try {
            // restoreAddress compares against what loadAddress has just displayed, so it must
            // follow selectClient.
            restoreAddress(source);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }

        if (quote.guideNumber > 0) {
            guideField.setText("" + quote.guideNumber);
        }

        if (!AppContext.singleSection) {
            this.detailSelection = new TreeViewPanel(this, detailsScroll, this);
            this.detailSelection.setSale(quote);
        }

        issueDateField.setText("" + quote.issueDate);
        setDueDays(reutil.UtilFechas.getDiasDif(source.dueDate, source.issueDate));
        paymentTermsField.setText(source.paymentTermsName);
        quote.setPaymentTerms(source.getPaymentTerm(), source.getPaymentSchedule());
        totalizeCheck.setSelected(quote.totalize == 1);
        notesArea.setText(Util.toDisplayText(quote.notes));
        firstRowTitleCheck.setSelected(quote.firstLineIsTitle == 1);
        priceWithIvaCheck.setSelected(quote.pricesWithIva == 1);
        deliveryTermsField.setText(quote.deliveryTerms);

        try {
            String center = AppContext.DataAccess.getCostCenterName(AppContext.Session, quote.costCenterId);
            costCenterField.setText(center);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }

        if (quote.deliveryDate != null) {
            deliveryDateField.setText("" + quote.deliveryDate);
        }

        // Seller ids of 1 or less show "(oficina)".
        if (quote.sellerId <= 1) {
            sellerField.setText("(oficina)");
        } else {
            try {
                String sellerName = AppContext.DataAccess.getSellerName(AppContext.Session, quote.sellerId);
                sellerField.setText(sellerName);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return false;
            }
        }

        contactNameField.setText(quote.address.contactName);
        contactEmailField.setText(quote.address.contactEmail);
        contactPhoneField.setText(quote.address.contactPhone);
        departmentField.setText(quote.address.department);
        partsShipField.setText(quote.partsShipment);
        productStateField.setText(quote.productState);
        deliveryPlaceField.setText(quote.deliveryPlace);
        purchaseOrderField.setText(quote.purchaseOrder);
        plateField.setText(quote.plate);
        referenceField.setText(quote.reference);
        incidentField.setText(quote.incidentNumber);
        congOkCheck.setSelected(quote.frozenOk == 1);
        freshOkCheck.setSelected(quote.freshOk == 1);

        // Costs are refreshed from the catalog before totals are redrawn, so the margin uses
        // current costs.
        reloadCosts();
        refreshTotals();
        return true;
    }

    /**
     * If the saved address differs from the one displayed, it tries the main address and then each
     * branch, matching on street and commune, and selects the first match. With no match the
     * display is left as it is. Lookup errors propagate to loadQuote.
     */
    private void restoreAddress(facturacion.ent.Quote source) throws Exception {
        if (source.address.street.compareTo(addressField.getText()) != 0
                || source.address.commune.compareTo(communeField.getText()) != 0) {
            String mainCommune = AppContext.DataAccess.getCommuneName(AppContext.Session, client.communeId);

            if (source.address.street.compareTo(client.address) == 0 && source.address.commune.compareTo(mainCommune) == 0) {
                selectedAddress = null;
                loadAddress();
                return;
            }

            Vector addresses = AppContext.DataAccess.getBranches(AppContext.Session, source.clientId);

            for (int i = 0; i < addresses.size(); i++) {
                reutil.Sucursal address = (reutil.Sucursal) addresses.get(i);
                String otherCommune = AppContext.DataAccess.getCommuneName(AppContext.Session, address.idComuna);

                if (source.address.street.compareTo(address.direccion) == 0 && source.address.commune.compareTo(otherCommune) == 0) {
                    selectedAddress = address;
                    loadAddress();
                    return;
                }
            }
        }
    }

    /**
     * Swing components created in buildComponents; they stay null until then, so initialize builds
     * them before anything else.
     */
    private JButton fromQuoteButton;
    private JButton refreshButton;
    private JButton back;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton headOfficeButton;
    private JButton costCenterButton;
    private JButton codeButton;
    private JButton codeBButton;
    private JButton clientCodeButton;
    private JButton paymentTermsButton;
    private JButton viewDataButton;
    private JButton contactPickButton;
    private JButton correctNumberButton;
    private JButton discountButton;
    private JButton amountDiscountButton;
    private JButton percentDiscountButton;
    private JButton sendTechEmailButton;
    private JButton issueDateButton;
    private JButton deliveryDateButton;
    private JButton ocDateButton;
    private JButton dueDateButton;
    private JButton internalGuideButton;
    private ButtonGroup priceGroup;
    private ButtonGroup columnGroup;
    private JButton saveButton;
    private JButton emailButton;
    private JButton printButton;
    private JButton printTicketButton;
    private JButton techOfferButton;
    private JButton liquidatorButton;
    private JButton globalPriceListButton;
    private JButton partialPriceListButton;
    private JButton doneButton;
    private JButton partsShipmentButton;
    private JButton nextPageButton;
    private JButton prevPageButton;
    private JButton currencyButton;
    private JButton newClientButton;
    /**
     * Package access, unlike most components here.
     */
    JButton productButton;
    private JButton clearDeliveryDateButton;
    private JButton clearGuideButton;
    private JButton clearLiquidatorButton;
    private JButton clearPartialButton;
    private JButton clearPartsButton;
    private JButton surchargeButton;
    private JButton sectionButton;
    private JButton serviceButton;
    /**
     * Its label switches between "Siguiente >" and "TERMINAR" depending on the step.
     */
    private JButton nextButton;
    private JButton tableButton;
    private JButton branchPickButton;
    private JButton branchOfficeButton;
    private JButton freeItemButton;
    private JButton sellerPickButton;
    private JCheckBox firstRowTitleCheck;
    private JCheckBoxMenuItem columnCodeItem;
    private JCheckBoxMenuItem columnNumberItem;
    private JCheckBoxMenuItem columnUnitItem;
    private JCheckBox congOkCheck;
    private JCheckBox extendedDetailCheck;
    private JCheckBox defaultBillingCheck;
    private JCheckBox freshOkCheck;
    private JCheckBox immediateCheck;
    /**
     * Shown only when confirmation is configured; step 1 requires it ticked, and chooseCurrency
     * ticks it.
     */
    private JCheckBox currencyConfirmCheck;
    /**
     * Selection set by updatePxcCheck and read by addProduct for quantity pricing.
     */
    private JCheckBox pxcCheck;
    private JCheckBox priceWithIvaCheck;
    private JCheckBox totalizeCheck;
    /**
     * Read when lines are added to decide whether the last price is tried first.
     */
    private JCheckBox upCheck;
    private JLabel selectClientLabel;
    private JLabel addLabel;
    private JLabel costCurrencyLabel;
    private JLabel ocDateLabel;
    private JLabel globalLabel;
    private JLabel step2Label;
    private JLabel rutLabel;
    private JLabel nameLabel;
    private JLabel shortNameLabel;
    private JLabel issueLabel;
    private JLabel globalSurchargeLabel;
    private JLabel fromQuoteLabel;
    private JLabel observationsLabel;
    private JLabel creditBalanceLabel;
    private JLabel exemptLabel;
    private JLabel step1Label;
    private JLabel taxLabel;
    private JLabel dueLabel;
    private JLabel netLabel;
    private JLabel ivaLabel;
    private JLabel totalLabel;
    private JPanel priceOptionsPanel;
    private JPanel detailsPanel;
    private JPanel pagingSpacer;
    private JPanel fromQuotePanel;
    private JPanel notesPanel;
    private JPanel totalsPanel;
    private JPanel clientTabPanel;
    private JPanel printPanel;
    private JPanel addressPanel;
    private JPanel clientPanel;
    private JPanel bottomBar;
    private JScrollPane observationsScroll;
    private JScrollPane notesScroll;
    private JScrollPane moreDataScroll;
    private JSeparator menuSeparatorA;
    private JSeparator menuSeparatorB;
    private JLabel refreshCreditLabel;
    private JLabel contactLabel;
    private JLabel liquidatorLabel;
    private JLabel deliveryDateLabel;
    private JLabel branchLabel;
    private JLabel mainAddressArrow;
    private JLabel costCenterLabel;
    private JLabel communeLabel;
    private JLabel deliveryTermsLabel;
    private JLabel contactEmailLabel;
    private JLabel departmentLabel;
    private JLabel referenceLabel;
    private JLabel contactPhoneLabel;
    private JLabel incidentLabel;
    private JLabel plateLabel;
    private JLabel partsLabel;
    private JLabel purchaseOrderLabel;
    private JLabel globalDiscountLabel;
    private JLabel addressLabel;
    private JLabel productStateLabel;
    private JLabel phonesLabel;
    private JLabel partialLabel;
    private JLabel deliveryPlaceLabel;
    private JLabel marginLabel;
    private JLabel currencyLabel;
    private JLabel pageLabel;
    private JLabel savedMessageLabel;
    private JLabel connectionLostLabel;
    private JLabel paymentTermsLabel;
    private JLabel step0Label;
    private JLabel internalGuideLabel;
    private JLabel branchArrow;
    private JLabel sellerLabel;
    private JLabel verifyAddressLabel;
    private JMenuItem moveDownItem;
    private JMenuItem moveDownMoreItem;
    private JMenuItem newQuoteItem;
    private JMenuItem editQuoteItem;
    private JMenuItem deleteItem;
    private JMenuItem moveUpItem;
    private JMenuItem moveUpMoreItem;
    private JPopupMenu quotePopup;
    private JMenu formatMenu;
    private JPanel addToolbar;
    private JPanel southBar;
    private JPanel costCenterRow;
    private JPanel codeToolbar;
    private JPanel deliveryTermsRow;
    private JPanel contactRow;
    private JPanel netCostPanel;
    private JPanel discountsPanel;
    private JPanel quoteTabPanel;
    private JPanel departmentRow;
    private JPanel emailRow;
    private JPanel partsRow;
    private JPanel productStateRow;
    private JPanel deliveryDateRow;
    private JPanel datesPanel;
    private JPanel phoneRow;
    private JPanel checksPanel;
    private JPanel liquidatorRow;
    private JPanel priceListPanel;
    private JPanel placeRow;
    private JPanel moreDataForm;
    private JPanel pagingPanel;
    private JPanel incidentRow;
    private JPanel purchaseOrderRow;
    private JPanel mainPanel;
    private JPanel moreDataContent;
    private JPanel plateRow;
    private JPanel previewPanel;
    private JPanel referenceRow;
    private JPanel branchRow;
    /**
     * Tab index equals step.
     */
    private JTabbedPane mainTabs;
    private JPanel sellerRow;
    private JPopupMenu detailPopup;
    private JRadioButtonMenuItem fmtDescTotalItem;
    private JRadioButtonMenuItem fmtDescPriceItem;
    private JRadioButtonMenuItem fmtDimCmItem;
    private JRadioButtonMenuItem fmtFreeDimItem;
    private JRadioButtonMenuItem fmtDimM2Item;
    private JRadioButtonMenuItem fmtDimPriceItem;
    private JRadioButtonMenuItem fmtStandardItem;
    private ButtonGroup formatGroup;
    private ButtonGroup optionGroup;
    private JScrollPane discountsScroll;
    private JScrollPane detailsScroll;
    private JTabbedPane detailTabs;
    private JTable discountsTable;
    /**
     * Rows index quote.getLines() in single-section mode.
     */
    private JTable detailsTable;
    private JTextField costCenterField;
    private JTextArea notesArea;
    private JTextField communeField;
    private JTextField deliveryTermsField;
    private JTextField paymentTermsField;
    private JTextField contactNameField;
    private JTextField netCostField;
    private JTextField departmentField;
    private JTextField globalDiscountField;
    private JTextArea observationsArea;
    private JTextField addressField;
    private JTextField contactEmailField;
    private JTextField partsShipField;
    private JTextField productStateField;
    private JTextField exemptField;
    private JTextField issueDateField;
    private JTextField deliveryDateField;
    private JTextField ocDateField;
    private JTextField dueDateField;
    private JTextField phone1Field;
    private JTextField phone2Field;
    private JTextField contactPhoneField;
    private JTextField guideField;
    private JTextField taxField;
    private JTextField ivaField;
    private JTextField liquidatorField;
    private JTextField globalPriceListField;
    private JTextField partialPriceListField;
    private JTextField deliveryPlaceField;
    private JTextField currencyField;
    private JTextField incidentField;
    private JTextField netField;
    private JTextField nameField;
    private JTextField shortNameField;
    private JTextField purchaseOrderField;
    private JTextField plateField;
    private JTextField ivaPercentField;
    /**
     * Holds the number prefix; save formats it and stores it in quote.prefix.
     */
    private JTextField numberField;
    private JTextField globalSurchargeField;
    private JTextField referenceField;
    private JTextField rutField;
    private JTextField creditField;
    private JTextField branchField;
    private JTextField totalField;
    private JTextField sellerField;
}
