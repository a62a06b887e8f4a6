/*
 * Swing dialog for viewing, editing and acting on one quotation, which is held in the quote field.
 * Construction builds the widgets, hides or removes panels according to AppContext flags, then
 * either asks for a quotation number or loads the given one. loadQuotation and loadRevision fetch
 * from DataAccess, check permissions and call populateFields, which fills every widget with
 * suppressEvents set so the checkbox handlers ignore those programmatic changes. Each button, menu
 * item, checkbox and table reaches one private handler through the listener methods, and
 * refreshButtonStates recomputes enablement from mode, the quote's flags and permissions after
 * most changes. Status, number, void, delete, claim, guide, linked-document and frozen/fresh
 * handlers write to DataAccess at once, while the date, seller, branch, cost-center, adjuster and
 * spare-parts pickers only change the in-memory quote until saveQuotation hands it to saveQuote.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import reutil.UtilI;

/**
 * The dialog is its own listener for every widget it builds, and implements
 * reutil.ObservadorLibreI so that the TreeViewPanel created in setupForQuotation can report item
 * clicks back through observar.
 */
public class QuotationDialog extends JDialog implements ActionListener,
        ItemListener, MouseListener, reutil.ObservadorLibreI {

    /**
     * Passing -1 makes setupForQuotation start with a blank Quote in mode 1 and immediately open
     * the number prompt of searchQuotation.
     */
    public QuotationDialog(JFrame parent, boolean modal) {
        super(parent, modal);

        setupForQuotation(-1);
    }

    /**
     * Loads the given quotation. If loadQuotation refuses it (missing, no permission or a lookup
     * error), the dialog still opens, with a blank Quote in mode 1, and no prompt is shown.
     */
    public QuotationDialog(JDialog parent, boolean modal, long quoteNumber) {
        super(parent, modal);

        setupForQuotation(quoteNumber);
    }

    /**
     * The order of steps matters: widgets must exist before anything touches them, the panel
     * layout is settled before centerPanel runs, detailHelper exists before any load, and the
     * window is shown only once mode and button states are final.
     */
    private void setupForQuotation(long quoteNumber) {

        // Every later line in this method and in refreshButtonStates uses fields that
        // buildComponents assigns, so this call must come first.
        buildComponents();

        hiddenReferenceField.setVisible(false);

        try {
            // Only a parameter value of exactly 1 turns on the purchase-order panel; any other
            // integer hides it.
            cotConOc = facturacion.app.AppContext.CatalogService.getIntParameter(facturacion.app.AppContext.Session,
                    "cotConOC") == 1;
        } catch (Exception e) {
            // When the parameter cannot be read, the dialog is disposed and setup stops here, so
            // it is never shown and quote stays null.
            UtilI.showError(this, e);
            this.dispose();
            return;
        }
        if (!cotConOc) {
            // hide purchase order data
            purchaseOrderPanel.setVisible(false);
        }

        // These menu items and the claim widgets are hidden but remain registered with this
        // dialog. refreshButtonStates keeps setting their enabled state, which has no visible
        // effect while they stay invisible.
        menuSeparator.setVisible(false);
        printTechnicalItem.setVisible(false);
        emailTechnicalItem.setVisible(false);
        claimField.setVisible(false);
        claimButton.setVisible(false);

        // The frozen and fresh checkboxes are hidden as well, but their item listeners remain
        // wired to onFrozenOkToggled and onFreshOkToggled.
        frozenOkCheck.setVisible(false);
        freshOkCheck.setVisible(false);

        // Cost and margin labels and fields follow one flag together; refreshTotals fills the
        // fields whether they are visible or not.
        costLabel.setVisible(facturacion.app.AppContext.showCosts);
        costField.setVisible(facturacion.app.AppContext.showCosts);
        marginLabel.setVisible(facturacion.app.AppContext.showCosts);
        marginField.setVisible(facturacion.app.AppContext.showCosts);

        // Registered here rather than in buildComponents; the table and its selection model must
        // already exist.
        documentsTable.getSelectionModel().addListSelectionListener(
                new TableSelectionListener15(this));

        // In single-section mode the discounts tab disappears and refreshDetailsTable fills
        // detailsTable itself; otherwise a TreeViewPanel takes over the details scroll pane and
        // the discounts table holds the global adjustments.
        if (facturacion.app.AppContext.singleSection) {
            detailsTabs.remove(discountsPanel);
        }

        // organize extra data tab
        if (facturacion.app.AppContext.hideDeliveryPlace) {
            // Container.remove does nothing for a component that is no longer a child, so
            // productStatusPanel being removed again under hideDeliveryData is harmless when both
            // flags are set.
            extraDataContentPanel.remove(deliveryPlacePanel);
            extraDataContentPanel.remove(productStatusPanel);
        }
        if (facturacion.app.AppContext.hideDeliveryData) {
            extraDataContentPanel.remove(productStatusPanel);
            extraDataContentPanel.remove(deliveryDatePanel);
            extraDataContentPanel.remove(referencePanel);
        }
        // With claims disabled, four claim-related rows leave the extra-data panel; with claims
        // enabled, the delivery-place row keeps its panel and only its label text changes.
        if (!facturacion.app.AppContext.claimsEnabled) {
            extraDataContentPanel.remove(claimPanel);
            extraDataContentPanel.remove(patentePanel);
            extraDataContentPanel.remove(sparePartsPanel);
            extraDataContentPanel.remove(adjusterPanel);
        } else {
            this.deliveryPlaceLabel.setText("Despacho a");
        }
        // Runs after every removal, so it works with the rows that remain in the BoxLayout column.
        UtilI.centerPanel(extraDataContentPanel, extraDataHostPanel);

        // setup tree view
        if (!facturacion.app.AppContext.singleSection) {
            // detailHelper must exist before any load, because loadQuotation and loadRevision call
            // detailHelper.setSale whenever singleSection is false. In single-section mode it
            // stays null, and refreshDetailsTable checks for that.
            detailHelper = new TreeViewPanel(this, detailsScroll, this);
        }

        // editar o crear nuevo
        if (quoteNumber == -1) {
            // A blank Quote is assigned before refreshButtonStates, which dereferences quote
            // without a null check.
            quote = new facturacion.ent.Quote();
            mode = 1;
            refreshButtonStates();
            // The event argument is not used. If the user cancels the prompt or the load fails,
            // the dialog stays in mode 1 with the blank quote, where Buscar is the only enabled
            // action.
            searchQuotation(null);
        } else {
            // On success loadQuotation has already replaced quote and filled the form; on failure
            // it leaves quote untouched, which here is still null, hence the blank Quote assigned
            // below.
            if (loadQuotation(quoteNumber)) {
                // se carg&#243; cotizaci&#243;n
                mode = 2;
            } else {
                // NO se carg&#243; cotizaci&#243;n
                quote = new facturacion.ent.Quote();
                mode = 1;
            }
            refreshButtonStates();
        }

        // Shown only after the mode is chosen and the button states are applied, so the first
        // paint already reflects them.
        UtilI.showWindow(this);
    }

    /**
     * Sets enablement in three layers: base rules from mode (1 = nothing loaded, 2 = viewing a
     * loaded quotation, 4 = editing), then voided, permission and revision overrides that only
     * ever disable. Because the overrides only switch things off, they must stay after the base
     * block. In mode 1 Buscar is the only control this method enables. quote must be non-null
     * before any call.
     */
    final void refreshButtonStates() {

        // getSelectedRow returns -1 when no row of the linked-documents table is selected, which
        // keeps Quitar disabled.
        int linkedDocumentIndex = documentsTable.getSelectedRow();

        // manage BUTTONS
        removeDocumentButton.setEnabled((mode == 2) && (linkedDocumentIndex != -1));

        // Linking a new sales note, guide or invoice needs a loaded quotation whose voided flag is
        // 0.
        salesNoteButton.setEnabled((mode == 2) && (quote.voided == 0));
        guideButton.setEnabled((mode == 2) && (quote.voided == 0));
        invoiceButton.setEnabled((mode == 2) && (quote.voided == 0));

        // Save and Cancel exist only in mode 4, so editing can end only through saveQuotation or
        // cancelEdit.
        cancelButton.setEnabled(mode == 4);
        searchButton.setEnabled((mode == 2) || (mode == 1));

        previewButton.setEnabled(mode == 2);
        printButton.setEnabled(mode == 2);

        editButton.setEnabled((mode == 2));
        saveButton.setEnabled(mode == 4);
        deleteButton.setEnabled(mode == 2);
        voidButton.setEnabled(mode == 2);
        // The hidden reference field is editable in mode 4 even though setupForQuotation keeps it
        // invisible; saveQuotation still copies its text into internalReference.
        hiddenReferenceField.setEditable(mode == 4);

        editDocumentButton.setEnabled((mode == 2) && (quote.voided == 0));

        frozenOkCheck.setEnabled(mode == 2);
        freshOkCheck.setEnabled(mode == 2);

        // fechas
        issueDateButton.setEnabled(mode == 4);
        dueDateButton.setEnabled(mode == 4);
        paymentTermsButton.setEnabled(mode == 4);

        totalizeCheck.setEnabled(mode == 4);
        extendedDetailCheck.setEnabled(mode == 4);

        // menu
        menuButton.setEnabled(mode == 2);

        fixNumberItem.setEnabled(mode == 2);
        viewAddressItem.setEnabled((mode == 2) && (quote.voided == 0));
        emailItem.setEnabled((mode == 2) && (quote.voided == 0));
        // Switching revisions is offered only when the quotation has at least one revision besides
        // the one shown, since revisionCount must be non-zero.
        viewRevisionItem.setEnabled((mode == 2) && (quote.revisionCount != 0));
        editDetailsItem.setEnabled((mode == 2) && (quote.voided == 0));
        invoiceItem.setEnabled((mode == 2) && (quote.voided == 0));
        printTechnicalItem.setEnabled((mode == 2) && (quote.voided == 0));
        emailTechnicalItem.setEnabled((mode == 2) && (quote.voided == 0));

        viewDataButton.setEnabled((mode == 2) && (quote.clientId != 0));
        costCenterButton.setEnabled(mode == 4);
        sellerButton.setEnabled(mode == 4);
        statusButton.setEnabled(mode == 2);
        claimButton.setEnabled((mode == 2) && (quote.voided == 0));
        deliveryDateButton.setEnabled(mode == 4);
        // These clear buttons depend on quote values and not only on mode, which is why the
        // handlers that set or clear the delivery date, adjuster and spare-parts place call this
        // method again.
        clearDeliveryButton.setEnabled((mode == 4) && (quote.deliveryDate != null));
        immediateCheck.setEnabled(mode == 4);
        adjusterButton.setEnabled(mode == 4);
        clearAdjusterButton.setEnabled((mode == 4) && (quote.adjusterId != 0));
        sparePartsButton.setEnabled(mode == 4);
        clearSparePartsButton.setEnabled((mode == 4) && (quote.sparePartsPlaceId != 0));

        notesArea.setEditable(mode == 4);
        contactField.setEditable(mode == 4);
        contactEmailField.setEditable(mode == 4);
        contactPhoneField.setEditable(mode == 4);
        departmentField.setEditable(mode == 4);
        deliveryTermsField.setEditable(mode == 4);
        productStatusField.setEditable(mode == 4);
        deliveryPlaceField.setEditable(mode == 4);
        patenteField.setEditable(mode == 4);
        referenceField.setEditable(mode == 4);
        claimNumberField.setEditable(mode == 4);
        purchaseOrderField.setEditable(mode == 4);
        purchaseOrderDateButton.setEnabled(mode == 4);
        branchButton.setEnabled(mode == 4);
        firstRowTitleCheck.setEnabled(mode == 4);

        observationsArea.setEditable(mode == 4);

        // A voided quotation loses edit, detail editing, status, preview, print and void even in
        // mode 2; linked-document buttons were already disabled above through the voided test.
        if ((quote != null) && (quote.voided == 1)) {
            // NULA
            this.editButton.setEnabled(false);
            this.editDetailsItem.setEnabled(false);
            this.statusButton.setEnabled(false);
            this.previewButton.setEnabled(false);
            this.printButton.setEnabled(false);
            voidButton.setEnabled(false);
        }

        // Without permission 750 the seller can never be changed. In mode 2 the user must also
        // have 760 and canEdit, which loadQuotation sets only for a quotation of the session's own
        // active seller; otherwise every action that changes the quotation or its links is
        // switched off.
        if (!reutil.Permiso.ok(750)) {

            sellerButton.setEnabled(false);

            if ((mode == 2) && (!reutil.Permiso.ok(760) || !this.canEdit)) {
                // no puede modificar ni revisar cotización
                claimButton.setEnabled(false);
                this.editButton.setEnabled(false);
                this.editDetailsItem.setEnabled(false);
                this.statusButton.setEnabled(false);
                deleteButton.setEnabled(false);
                voidButton.setEnabled(false);
                fixNumberItem.setEnabled(false);
                removeDocumentButton.setEnabled(false);
                salesNoteButton.setEnabled(false);
                guideButton.setEnabled(false);
                invoiceButton.setEnabled(false);
            }
        }

        // Invoicing from the menu needs permission 100 or 101; lacking both disables it in every
        // mode.
        if (!reutil.Permiso.ok(100)
                && !reutil.Permiso.ok(101)) {
            invoiceItem.setEnabled(false);
        }

        // A negative number or a revision below revisionCount marks a view that cannot be acted
        // on. For example revision 1 of a quotation with revisionCount 3 is read-only here, while
        // viewRevisionItem is left as set above so the user can still switch back.
        if ((quote.number < 0) || (quote.revision < quote.revisionCount)) {
            claimButton.setEnabled(false);
            this.editButton.setEnabled(false);
            this.editDetailsItem.setEnabled(false);
            this.invoiceItem.setEnabled(false);
            this.statusButton.setEnabled(false);
            deleteButton.setEnabled(false);
            voidButton.setEnabled(false);
            deleteButton.setEnabled(false);
            voidButton.setEnabled(false);
            previewButton.setEnabled(false);
            printButton.setEnabled(false);
            fixNumberItem.setEnabled(false);
            emailItem.setEnabled(false);
            removeDocumentButton.setEnabled(false);
            salesNoteButton.setEnabled(false);
            guideButton.setEnabled(false);
            invoiceButton.setEnabled(false);
        }

        // Unlike the other checks, holding permission 7007 disables the payment-terms button
        // rather than enabling it.
        if (reutil.Permiso.ok(7007)) {
            paymentTermsButton.setEnabled(false);
        }
    }

    /**
     * Builds every widget, lays them out with absolute positions and registers this dialog as
     * listener on each interactive one. It reads no quote data; populateFields and the refresh
     * methods fill the widgets later.
     */
    private void buildComponents() {
        contextMenu = new javax.swing.JPopupMenu();
        viewAddressItem = new javax.swing.JMenuItem();
        fixNumberItem = new javax.swing.JMenuItem();
        emailItem = new javax.swing.JMenuItem();
        viewRevisionItem = new javax.swing.JMenuItem();
        editDetailsItem = new javax.swing.JMenuItem();
        invoiceItem = new javax.swing.JMenuItem();
        menuSeparator = new javax.swing.JPopupMenu.Separator();
        printTechnicalItem = new javax.swing.JMenuItem();
        emailTechnicalItem = new javax.swing.JMenuItem();
        buttonGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        mainTabs = new javax.swing.JTabbedPane();
        mainDataPanel = new javax.swing.JPanel();
        numberLabel = new javax.swing.JLabel();
        numberField = new javax.swing.JTextField();
        clientLabel = new javax.swing.JLabel();
        clientField = new javax.swing.JTextField();
        datesPanel = new javax.swing.JPanel();
        issueLabel = new javax.swing.JLabel();
        dueLabel = new javax.swing.JLabel();
        issueDateField = new javax.swing.JTextField();
        issueDateButton = new javax.swing.JButton();
        dueDateField = new javax.swing.JTextField();
        dueDateButton = new javax.swing.JButton();
        paymentTermsLabel = new javax.swing.JLabel();
        paymentTermsField = new javax.swing.JTextField();
        paymentTermsButton = new javax.swing.JButton();
        totalsPanel = new javax.swing.JPanel();
        netLabel = new javax.swing.JLabel();
        vatLabel = new javax.swing.JLabel();
        totalLabel = new javax.swing.JLabel();
        netField = new javax.swing.JTextField();
        vatField = new javax.swing.JTextField();
        totalField = new javax.swing.JTextField();
        exemptLabel = new javax.swing.JLabel();
        exemptField = new javax.swing.JTextField();
        taxLabel = new javax.swing.JLabel();
        taxField = new javax.swing.JTextField();
        globalDiscountLabel = new javax.swing.JLabel();
        globalDiscountField = new javax.swing.JTextField();
        globalChargeLabel = new javax.swing.JLabel();
        globalChargeField = new javax.swing.JTextField();
        totalizeCheck = new javax.swing.JCheckBox();
        costLabel = new javax.swing.JLabel();
        costField = new javax.swing.JTextField();
        marginField = new javax.swing.JTextField();
        marginLabel = new javax.swing.JLabel();
        currencyField = new javax.swing.JTextField();
        currencyLabel = new javax.swing.JLabel();
        frozenOkCheck = new javax.swing.JCheckBox();
        freshOkCheck = new javax.swing.JCheckBox();
        viewDataButton = new javax.swing.JButton();
        detailsTabs = new javax.swing.JTabbedPane();
        detailsPanel = new javax.swing.JPanel();
        detailsScroll = new javax.swing.JScrollPane();
        detailsTable = new javax.swing.JTable();
        discountsPanel = new javax.swing.JPanel();
        discountsScroll = new javax.swing.JScrollPane();
        discountsTable = new javax.swing.JTable();
        notesPanel = new javax.swing.JPanel();
        notesScroll = new javax.swing.JScrollPane();
        notesArea = new javax.swing.JTextArea();
        firstRowTitleCheck = new javax.swing.JCheckBox();
        statusLabel = new javax.swing.JLabel();
        statusField = new javax.swing.JTextField();
        statusButton = new javax.swing.JButton();
        claimField = new javax.swing.JTextField();
        claimButton = new javax.swing.JButton();
        hiddenReferenceField = new javax.swing.JTextField();
        extendedDetailCheck = new javax.swing.JCheckBox();
        extraDataScroll = new javax.swing.JScrollPane();
        extraDataHostPanel = new javax.swing.JPanel();
        extraDataContentPanel = new javax.swing.JPanel();
        contactPanel = new javax.swing.JPanel();
        contactLabel = new javax.swing.JLabel();
        contactField = new javax.swing.JTextField();
        contactEmailPanel = new javax.swing.JPanel();
        contactEmailLabel = new javax.swing.JLabel();
        contactEmailField = new javax.swing.JTextField();
        contactPhonePanel = new javax.swing.JPanel();
        contactPhoneLabel = new javax.swing.JLabel();
        contactPhoneField = new javax.swing.JTextField();
        costCenterPanel = new javax.swing.JPanel();
        costCenterLabel = new javax.swing.JLabel();
        costCenterField = new javax.swing.JTextField();
        costCenterButton = new javax.swing.JButton();
        deliveryTermsPanel = new javax.swing.JPanel();
        deliveryTermsLabel = new javax.swing.JLabel();
        deliveryTermsField = new javax.swing.JTextField();
        departmentPanel = new javax.swing.JPanel();
        departmentLabel = new javax.swing.JLabel();
        departmentField = new javax.swing.JTextField();
        sparePartsPanel = new javax.swing.JPanel();
        sparePartsLabel = new javax.swing.JLabel();
        sparePartsField = new javax.swing.JTextField();
        clearSparePartsButton = new javax.swing.JButton();
        sparePartsButton = new javax.swing.JButton();
        productStatusPanel = new javax.swing.JPanel();
        productStatusLabel = new javax.swing.JLabel();
        productStatusField = new javax.swing.JTextField();
        deliveryDatePanel = new javax.swing.JPanel();
        deliveryDateLabel = new javax.swing.JLabel();
        deliveryDateField = new javax.swing.JTextField();
        deliveryDateButton = new javax.swing.JButton();
        clearDeliveryButton = new javax.swing.JButton();
        immediateCheck = new javax.swing.JCheckBox();
        deliveryPlacePanel = new javax.swing.JPanel();
        deliveryPlaceLabel = new javax.swing.JLabel();
        deliveryPlaceField = new javax.swing.JTextField();
        adjusterPanel = new javax.swing.JPanel();
        adjusterLabel = new javax.swing.JLabel();
        adjusterField = new javax.swing.JTextField();
        adjusterButton = new javax.swing.JButton();
        clearAdjusterButton = new javax.swing.JButton();
        purchaseOrderPanel = new javax.swing.JPanel();
        purchaseOrderLabel = new javax.swing.JLabel();
        purchaseOrderField = new javax.swing.JTextField();
        orderDateLabel = new javax.swing.JLabel();
        purchaseOrderDateField = new javax.swing.JTextField();
        purchaseOrderDateButton = new javax.swing.JButton();
        patentePanel = new javax.swing.JPanel();
        patenteLabel = new javax.swing.JLabel();
        patenteField = new javax.swing.JTextField();
        referencePanel = new javax.swing.JPanel();
        referenceLabel = new javax.swing.JLabel();
        referenceField = new javax.swing.JTextField();
        claimPanel = new javax.swing.JPanel();
        claimNumberLabel = new javax.swing.JLabel();
        claimNumberField = new javax.swing.JTextField();
        branchPanel = new javax.swing.JPanel();
        branchLabel = new javax.swing.JLabel();
        branchField = new javax.swing.JTextField();
        branchButton = new javax.swing.JButton();
        sellerPanel = new javax.swing.JPanel();
        sellerLabel = new javax.swing.JLabel();
        sellerButton = new javax.swing.JButton();
        sellerField = new javax.swing.JTextField();
        relatedPanel = new javax.swing.JPanel();
        linkedDocsPanel = new javax.swing.JPanel();
        linkedDocsScroll = new javax.swing.JScrollPane();
        documentsTable = new javax.swing.JTable();
        linkedDocsSouthPanel = new javax.swing.JPanel();
        docButtonsPanel = new javax.swing.JPanel();
        addLabel = new javax.swing.JLabel();
        salesNoteButton = new javax.swing.JButton();
        guideButton = new javax.swing.JButton();
        invoiceButton = new javax.swing.JButton();
        removeDocumentButton = new javax.swing.JButton();
        observationsScroll = new javax.swing.JScrollPane();
        observationsArea = new javax.swing.JTextArea();
        observationsLabel = new javax.swing.JLabel();
        relatedDocsLabel = new javax.swing.JLabel();
        guideLabel = new javax.swing.JLabel();
        guideField = new javax.swing.JTextField();
        editDocumentButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        searchButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        voidButton = new javax.swing.JButton();
        previewButton = new javax.swing.JButton();
        printButton = new javax.swing.JButton();
        menuButton = new javax.swing.JButton();

        // Menu items route through actionPerformed by source: viewAddressItem reaches
        // openRevisionHistory, which opens AddressDialog, and editDetailsItem reaches
        // previewQuotation, which opens QuoteDialog, so the handler names differ from the menu
        // labels.
        viewAddressItem.setText("Ver la dirección en el documento");
        viewAddressItem.addActionListener(this);

        contextMenu.add(viewAddressItem);

        fixNumberItem.setText("Corregir el número del documento");
        fixNumberItem.addActionListener(this);

        contextMenu.add(fixNumberItem);

        emailItem.setText("Enviar por E-mail");
        emailItem.addActionListener(this);

        contextMenu.add(emailItem);

        viewRevisionItem.setText("Ver otra Revisión");
        viewRevisionItem.addActionListener(this);

        contextMenu.add(viewRevisionItem);

        editDetailsItem.setText("Modificar Detalles (rehacer cotización)");
        editDetailsItem.addActionListener(this);

        contextMenu.add(editDetailsItem);

        invoiceItem.setText("Facturar");
        invoiceItem.addActionListener(this);

        contextMenu.add(invoiceItem);

        contextMenu.add(menuSeparator);

        printTechnicalItem.setText("Imprimir Oferta Técnica");
        printTechnicalItem.addActionListener(this);

        contextMenu.add(printTechnicalItem);

        emailTechnicalItem.setText("Enviar por E-mail Oferta Técnica");
        emailTechnicalItem.addActionListener(this);

        contextMenu.add(emailTechnicalItem);

        // DISPOSE_ON_CLOSE releases the dialog when the window is closed, and nothing is saved;
        // edits pending in mode 4 are lost.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Consulta de Cotización");
        // AbsoluteConstraints take x, y, width and height, and a width or height of -1 means the
        // component's preferred size.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainDataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        numberLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        numberLabel.setText("Número");
        mainDataPanel.add(numberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        numberField.setEditable(false);
        mainDataPanel.add(numberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 70, -1));

        clientLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        clientLabel.setText("Cliente");
        mainDataPanel.add(clientLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 9, -1, -1));

        clientField.setEditable(false);
        mainDataPanel.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 27, 315, -1));

        datesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Fechas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        datesPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        issueLabel.setText("Emisión");
        datesPanel.add(issueLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        dueLabel.setText("Vencimiento");
        datesPanel.add(dueLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 81, -1, -1));

        issueDateField.setEditable(false);
        datesPanel.add(issueDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 108, -1));

        issueDateButton.setText("...");
        issueDateButton.addActionListener(this);

        datesPanel.add(issueDateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 27, -1, -1));

        dueDateField.setEditable(false);
        datesPanel.add(dueDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 81, 108, -1));

        dueDateButton.setText("...");
        dueDateButton.addActionListener(this);

        datesPanel.add(dueDateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 81, -1, -1));

        paymentTermsLabel.setText("Cond. Pago");
        datesPanel.add(paymentTermsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));

        paymentTermsField.setEditable(false);
        datesPanel.add(paymentTermsField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 54, 108, -1));

        paymentTermsButton.setText("...");
        paymentTermsButton.addActionListener(this);

        datesPanel.add(paymentTermsButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 54, -1, -1));

        mainDataPanel.add(datesPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, 279, 117));

        totalsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        totalsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        netLabel.setText("Neto");
        totalsPanel.add(netLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 50, -1, -1));

        vatLabel.setText("IVA");
        totalsPanel.add(vatLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 70, -1, -1));

        totalLabel.setText("Total");
        totalsPanel.add(totalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 110, -1, -1));

        netField.setEditable(false);
        netField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(netField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 50, 80, -1));

        vatField.setEditable(false);
        vatField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(vatField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 70, 80, -1));

        totalField.setEditable(false);
        totalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(totalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 110, 80, -1));

        exemptLabel.setText("Exento");
        totalsPanel.add(exemptLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 30, -1, -1));

        exemptField.setEditable(false);
        exemptField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(exemptField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 30, 80, -1));

        taxLabel.setText("+ IMP.");
        totalsPanel.add(taxLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 90, -1, -1));

        taxField.setEditable(false);
        taxField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(taxField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 90, 80, -1));

        globalDiscountLabel.setText("Dcto global");
        totalsPanel.add(globalDiscountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        globalDiscountField.setEditable(false);
        globalDiscountField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(globalDiscountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 27, 80, -1));

        globalChargeLabel.setText("Rcgo global");
        totalsPanel.add(globalChargeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 47, -1, -1));

        globalChargeField.setEditable(false);
        globalChargeField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(globalChargeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 47, 80, -1));

        // The checkbox is selected before its item listener is added, so this initial state fires
        // no event into onTotalizeToggled; populateFields later sets the real value from
        // quote.totalize.
        totalizeCheck.setSelected(true);
        totalizeCheck.setText("Se totaliza");
        totalizeCheck.addItemListener(this);

        totalsPanel.add(totalizeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 9, -1, -1));

        costLabel.setText("Costo");
        totalsPanel.add(costLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 72, -1, -1));

        costField.setEditable(false);
        costField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(costField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 72, 81, -1));

        marginField.setEditable(false);
        marginField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(marginField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 90, 81, -1));

        marginLabel.setText("Margen");
        totalsPanel.add(marginLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));

        currencyField.setEditable(false);
        totalsPanel.add(currencyField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 126, 81, -1));

        currencyLabel.setText("Moneda");
        totalsPanel.add(currencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 126, -1, -1));

        // Both checkboxes report to this dialog's item listener; the handlers write to DataAccess
        // immediately rather than at save.
        frozenOkCheck.setText("Congelado OK");
        frozenOkCheck.addItemListener(this);

        totalsPanel.add(frozenOkCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 135, -1, -1));

        freshOkCheck.setText("Fresco OK");
        freshOkCheck.addItemListener(this);

        totalsPanel.add(freshOkCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 135, -1, -1));

        mainDataPanel.add(totalsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 54, 387, 162));

        viewDataButton.setText("ver datos");
        viewDataButton.addActionListener(this);

        mainDataPanel.add(viewDataButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 27, -1, -1));

        detailsPanel.setLayout(new java.awt.BorderLayout());

        // An empty model is a placeholder; refreshDetailsTable replaces the content through
        // UtilI.fillTable.
        detailsTable.setModel(new javax.swing.table.DefaultTableModel(new Object [][] {}, new String [] { }));

        // Clicks arrive in mouseClicked, and openDetailLine acts only on double clicks.
        detailsTable.addMouseListener(this);
        detailsScroll.setViewportView(detailsTable);

        detailsPanel.add(detailsScroll, java.awt.BorderLayout.CENTER);

        detailsTabs.addTab("Detalles", detailsPanel);

        discountsPanel.setLayout(new java.awt.BorderLayout());

        discountsTable.setModel(new javax.swing.table.DefaultTableModel(new Object [][] {}, new String [] { }));

        discountsTable.addMouseListener(this);
        discountsScroll.setViewportView(discountsTable);

        discountsPanel.add(discountsScroll, java.awt.BorderLayout.CENTER);

        detailsTabs.addTab("Descuentos y Recargos globales", discountsPanel);

        notesPanel.setLayout(new java.awt.BorderLayout());

        notesArea.setFont(new java.awt.Font("Courier", 0, 12));
        notesScroll.setViewportView(notesArea);

        notesPanel.add(notesScroll, java.awt.BorderLayout.CENTER);

        // This checkbox has no listener; its state is read only when saveQuotation sets
        // firstRowTitle.
        firstRowTitleCheck.setText("Primera fila del texto es Título");
        notesPanel.add(firstRowTitleCheck, java.awt.BorderLayout.SOUTH);

        detailsTabs.addTab("Notas", notesPanel);

        mainDataPanel.add(detailsTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 225, 693, 207));

        statusLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        statusLabel.setText("Estado");
        mainDataPanel.add(statusLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 9, -1, -1));

        statusField.setEditable(false);
        mainDataPanel.add(statusField, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 27, 162, -1));

        statusButton.setText("...");
        statusButton.addActionListener(this);

        mainDataPanel.add(statusButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(666, 27, -1, -1));

        claimField.setEditable(false);
        mainDataPanel.add(claimField, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 0, 162, -1));

        claimButton.setText("...");
        claimButton.addActionListener(this);

        mainDataPanel.add(claimButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 0, -1, -1));
        // The field is added here but hidden in setupForQuotation; it holds internalReference,
        // which populateFields sets and saveQuotation reads back.
        mainDataPanel.add(hiddenReferenceField, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 180, 72, -1));

        // No item listener is attached; saveQuotation reads the state into extendedDetail.
        extendedDetailCheck.setText("Detalle extendido");
        mainDataPanel.add(extendedDetailCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 180, -1, -1));

        mainTabs.addTab("Datos Principales", mainDataPanel);

        // The host panel has a null layout, so the content panel needs the explicit bounds set
        // below. The preferred height of 570 gives the scroll pane something to scroll when the
        // tab is shorter than that.
        extraDataHostPanel.setPreferredSize(new java.awt.Dimension(0, 570));
        extraDataHostPanel.setLayout(null);

        extraDataContentPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Más Datos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        // BoxLayout on the Y axis stacks the rows in the order they are added, so rows that
        // setupForQuotation removes leave no gap.
        extraDataContentPanel.setLayout(new javax.swing.BoxLayout(extraDataContentPanel, javax.swing.BoxLayout.Y_AXIS));

        contactPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contactLabel.setText("Atención (contacto)");
        contactPanel.add(contactLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
        contactPanel.add(contactField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315, -1));

        extraDataContentPanel.add(contactPanel);

        contactEmailPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contactEmailLabel.setText("E-mail Contacto");
        contactEmailPanel.add(contactEmailLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 6, -1, -1));
        contactEmailPanel.add(contactEmailField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315, -1));

        extraDataContentPanel.add(contactEmailPanel);

        contactPhonePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contactPhoneLabel.setText("Fono Contacto");
        contactPhonePanel.add(contactPhoneLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 6, -1, -1));
        contactPhonePanel.add(contactPhoneField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315, -1));

        extraDataContentPanel.add(contactPhonePanel);

        costCenterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        costCenterLabel.setText("Centro de Costo");
        costCenterPanel.add(costCenterLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));

        costCenterField.setEditable(false);
        costCenterPanel.add(costCenterField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315, -1));

        costCenterButton.setText("...");
        costCenterButton.addActionListener(this);

        costCenterPanel.add(costCenterButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 6, -1, -1));

        extraDataContentPanel.add(costCenterPanel);

        deliveryTermsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        deliveryTermsLabel.setText("Cond. de Entrega");
        deliveryTermsPanel.add(deliveryTermsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
        deliveryTermsPanel.add(deliveryTermsField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315, -1));

        extraDataContentPanel.add(deliveryTermsPanel);

        departmentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        departmentLabel.setText("Departamento");
        departmentPanel.add(departmentLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
        departmentPanel.add(departmentField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315, -1));

        extraDataContentPanel.add(departmentPanel);

        sparePartsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        sparePartsLabel.setText("Envío Repuestos");
        sparePartsPanel.add(sparePartsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));

        sparePartsField.setEditable(false);
        sparePartsPanel.add(sparePartsField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315, -1));

        clearSparePartsButton.setText("x");
        clearSparePartsButton.addActionListener(this);

        sparePartsPanel.add(clearSparePartsButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 6, -1, -1));

        sparePartsButton.setText("...");
        sparePartsButton.addActionListener(this);

        sparePartsPanel.add(sparePartsButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 6, -1, -1));

        extraDataContentPanel.add(sparePartsPanel);

        productStatusPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        productStatusLabel.setText("Estado Producto(s)");
        productStatusPanel.add(productStatusLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
        productStatusPanel.add(productStatusField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315, -1));

        extraDataContentPanel.add(productStatusPanel);

        deliveryDatePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        deliveryDateLabel.setText("Fecha de Entrega");
        deliveryDatePanel.add(deliveryDateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));

        deliveryDateField.setEditable(false);
        deliveryDatePanel.add(deliveryDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 108, -1));

        deliveryDateButton.setText("...");
        deliveryDateButton.addActionListener(this);

        deliveryDatePanel.add(deliveryDateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 6, -1, -1));

        clearDeliveryButton.setText("x");
        clearDeliveryButton.addActionListener(this);

        deliveryDatePanel.add(clearDeliveryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 6, -1, -1));

        immediateCheck.setText("INMEDIATA");
        immediateCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        immediateCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        immediateCheck.addItemListener(this);

        deliveryDatePanel.add(immediateCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 11, -1, -1));

        extraDataContentPanel.add(deliveryDatePanel);

        deliveryPlacePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        deliveryPlaceLabel.setText("Lugar de Entrega");
        deliveryPlacePanel.add(deliveryPlaceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
        deliveryPlacePanel.add(deliveryPlaceField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315, -1));

        extraDataContentPanel.add(deliveryPlacePanel);

        adjusterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        adjusterLabel.setText("Liquidador");
        adjusterPanel.add(adjusterLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));

        adjusterField.setEditable(false);
        adjusterPanel.add(adjusterField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315, -1));

        adjusterButton.setText("...");
        adjusterButton.addActionListener(this);

        adjusterPanel.add(adjusterButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 6, -1, -1));

        clearAdjusterButton.setText("x");
        clearAdjusterButton.addActionListener(this);

        adjusterPanel.add(clearAdjusterButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 6, -1, -1));

        extraDataContentPanel.add(adjusterPanel);

        purchaseOrderPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        purchaseOrderLabel.setText("Orden de Compra");
        purchaseOrderPanel.add(purchaseOrderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
        purchaseOrderPanel.add(purchaseOrderField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 144, -1));

        orderDateLabel.setText("Fecha OC");
        purchaseOrderPanel.add(orderDateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 6, -1, -1));

        purchaseOrderDateField.setEditable(false);
        purchaseOrderDateField.setFocusable(false);
        purchaseOrderPanel.add(purchaseOrderDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 6, 90, -1));

        purchaseOrderDateButton.setText("...");
        purchaseOrderDateButton.addActionListener(this);

        purchaseOrderPanel.add(purchaseOrderDateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 6, -1, -1));

        extraDataContentPanel.add(purchaseOrderPanel);

        patentePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        patenteLabel.setText("Patente");
        patentePanel.add(patenteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
        patentePanel.add(patenteField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 144, -1));

        extraDataContentPanel.add(patentePanel);

        referencePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        referenceLabel.setText("Referencia");
        referencePanel.add(referenceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
        referencePanel.add(referenceField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315, -1));

        extraDataContentPanel.add(referencePanel);

        claimPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        claimNumberLabel.setText("Siniestro N°");
        claimPanel.add(claimNumberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
        claimPanel.add(claimNumberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 144, -1));

        extraDataContentPanel.add(claimPanel);

        branchPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        branchLabel.setText("Sucursal");
        branchPanel.add(branchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));

        branchField.setEditable(false);
        branchPanel.add(branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 144, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);

        branchPanel.add(branchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 6, 45, -1));

        extraDataContentPanel.add(branchPanel);

        sellerPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        sellerLabel.setText("Vendedor");
        sellerPanel.add(sellerLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));

        sellerButton.setText("...");
        sellerButton.addActionListener(this);

        sellerPanel.add(sellerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 6, -1, -1));

        sellerField.setEditable(false);
        sellerPanel.add(sellerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315, -1));

        extraDataContentPanel.add(sellerPanel);

        extraDataHostPanel.add(extraDataContentPanel);
        extraDataContentPanel.setBounds(90, 9, 585, 513);

        extraDataScroll.setViewportView(extraDataHostPanel);

        mainTabs.addTab("Más Datos", extraDataScroll);

        relatedPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        linkedDocsPanel.setLayout(new java.awt.BorderLayout());

        // Three column titles match the three widths that loadLinkedDocuments passes to fillTable
        // when it fills the table from documentsModel.
        documentsTable.setModel(new ColumnClassTableModel3(this, new Object[][]{}, new String[]{"Número", "Observación", "Queda facturada?"}));

        // Double clicks reach openLinkedDocument, which reads the document id from documentsModel
        // for the selected row.
        documentsTable.addMouseListener(this);
        linkedDocsScroll.setViewportView(documentsTable);

        linkedDocsPanel.add(linkedDocsScroll, java.awt.BorderLayout.CENTER);

        linkedDocsSouthPanel.setLayout(new java.awt.BorderLayout());

        docButtonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 1, 2));

        addLabel.setText("Agregar");
        docButtonsPanel.add(addLabel);

        salesNoteButton.setText("Nota Venta");
        salesNoteButton.addActionListener(this);

        docButtonsPanel.add(salesNoteButton);

        guideButton.setText("Guía");
        guideButton.addActionListener(this);

        docButtonsPanel.add(guideButton);

        invoiceButton.setText("Factura");
        invoiceButton.addActionListener(this);

        docButtonsPanel.add(invoiceButton);

        removeDocumentButton.setText("Quitar");
        removeDocumentButton.addActionListener(this);

        docButtonsPanel.add(removeDocumentButton);

        linkedDocsSouthPanel.add(docButtonsPanel, java.awt.BorderLayout.EAST);

        linkedDocsPanel.add(linkedDocsSouthPanel, java.awt.BorderLayout.SOUTH);

        relatedPanel.add(linkedDocsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 99, 405, 144));

        observationsArea.setColumns(20);
        observationsArea.setRows(5);
        observationsScroll.setViewportView(observationsArea);

        relatedPanel.add(observationsScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 288, 702, 126));

        observationsLabel.setText("Observaciones :");
        relatedPanel.add(observationsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 270, -1, -1));

        relatedDocsLabel.setText("Documentos relacionados : (directamente)");
        relatedPanel.add(relatedDocsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 81, -1, -1));

        guideLabel.setText("Guía Interna:");
        relatedPanel.add(guideLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 36, -1, -1));

        guideField.setEditable(false);
        relatedPanel.add(guideField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 36, 72, -1));

        editDocumentButton.setText("Modificar");
        editDocumentButton.addActionListener(this);

        relatedPanel.add(editDocumentButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(342, 36, -1, -1));

        mainTabs.addTab("Documentos relacionados y Observaciones", relatedPanel);

        mainPanel.add(mainTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, 5, 740, 470));

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);

        mainPanel.add(deleteButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(100, 480, -1, -1));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);

        mainPanel.add(searchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 480, -1, -1));

        editButton.setText("Modificar");
        editButton.addActionListener(this);

        mainPanel.add(editButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(260, 480, -1, -1));

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);

        mainPanel.add(saveButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(350, 480, -1, -1));

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        mainPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(440, 480, -1, -1));

        voidButton.setText("Anular");
        voidButton.addActionListener(this);

        mainPanel.add(voidButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 480, -1, -1));

        previewButton.setText("Preview");
        previewButton.addActionListener(this);

        mainPanel.add(previewButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(530, 480, -1, -1));

        printButton.setText("Imprimir");
        printButton.addActionListener(this);

        mainPanel.add(printButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(610, 480, -1, -1));

        // Only a mouse listener is attached, so the popup opens on mouse press at the pointer
        // position; activating the button from the keyboard fires no mousePressed and does not
        // open the menu.
        menuButton.setText("...");
        menuButton.addMouseListener(this);

        mainPanel.add(menuButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(690, 480, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 750, 510));

        // pack sizes the dialog from the absolute constraints of mainPanel, which is 750 by 510.
        pack();
    }

    /**
     * Dispatches by source identity, one handler per widget; a source not listed is ignored.
     * Routing by source lets guideButton reach editLinkedDocumentNumber, invoiceButton
     * addLinkedDocumentByRevision and editDocumentButton chooseInternalGuide.
     */
    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        if (evt.getSource() == issueDateButton) {
            chooseIssueDate(evt);
        } else if (evt.getSource() == dueDateButton) {
            chooseDueDate(evt);
        } else if (evt.getSource() == paymentTermsButton) {
            choosePaymentTerms(evt);
        } else if (evt.getSource() == viewDataButton) {
            viewClientData(evt);
        } else if (evt.getSource() == statusButton) {
            changeStatus(evt);
        } else if (evt.getSource() == claimButton) {
            chooseClaim(evt);
        } else if (evt.getSource() == costCenterButton) {
            chooseCostCenter(evt);
        } else if (evt.getSource() == clearSparePartsButton) {
            clearSpareParts(evt);
        } else if (evt.getSource() == sparePartsButton) {
            chooseSpareParts(evt);
        } else if (evt.getSource() == deliveryDateButton) {
            chooseDeliveryDate(evt);
        } else if (evt.getSource() == clearDeliveryButton) {
            clearDeliveryDate(evt);
        } else if (evt.getSource() == adjusterButton) {
            chooseAdjuster(evt);
        } else if (evt.getSource() == clearAdjusterButton) {
            clearAdjuster(evt);
        } else if (evt.getSource() == purchaseOrderDateButton) {
            chooseOrderDate(evt);
        } else if (evt.getSource() == branchButton) {
            chooseBranch(evt);
        } else if (evt.getSource() == sellerButton) {
            chooseSeller(evt);
        } else if (evt.getSource() == salesNoteButton) {
            addSalesNote(evt);
        } else if (evt.getSource() == guideButton) {
            editLinkedDocumentNumber(evt);
        } else if (evt.getSource() == invoiceButton) {
            addLinkedDocumentByRevision(evt);
        } else if (evt.getSource() == removeDocumentButton) {
            removeLinkedDocument(evt);
        } else if (evt.getSource() == deleteButton) {
            deleteQuotation(evt);
        } else if (evt.getSource() == searchButton) {
            searchQuotation(evt);
        } else if (evt.getSource() == editButton) {
            startEditing(evt);
        } else if (evt.getSource() == saveButton) {
            saveQuotation(evt);
        } else if (evt.getSource() == cancelButton) {
            cancelEdit(evt);
        } else if (evt.getSource() == voidButton) {
            voidQuotation(evt);
        } else if (evt.getSource() == previewButton) {
            openPreviewOrEditor(evt);
        } else if (evt.getSource() == printButton) {
            printQuotation(evt);
        } else if (evt.getSource() == viewAddressItem) {
            openRevisionHistory(evt);
        } else if (evt.getSource() == fixNumberItem) {
            changeNumber(evt);
        } else if (evt.getSource() == emailItem) {
            emailQuotation(evt);
        } else if (evt.getSource() == viewRevisionItem) {
            reviseQuotation(evt);
        } else if (evt.getSource() == editDetailsItem) {
            previewQuotation(evt);
        } else if (evt.getSource() == invoiceItem) {
            invoiceQuotation(evt);
        } else if (evt.getSource() == printTechnicalItem) {
            printTechnicalOffer(evt);
        } else if (evt.getSource() == emailTechnicalItem) {
            emailTechnicalOffer(evt);
        } else if (evt.getSource() == editDocumentButton) {
            chooseInternalGuide(evt);
        }
    }

    /**
     * Item events fire on both selection and deselection, so each handler reads the checkbox's
     * current state instead of the event's state change.
     */
    @Override
    public void itemStateChanged(java.awt.event.ItemEvent evt) {
        if (evt.getSource() == totalizeCheck) {
            onTotalizeToggled(evt);
        } else if (evt.getSource() == frozenOkCheck) {
            onFrozenOkToggled(evt);
        } else if (evt.getSource() == freshOkCheck) {
            onFreshOkToggled(evt);
        } else if (evt.getSource() == immediateCheck) {
            onImmediateToggled(evt);
        }
    }

    /**
     * All three tables report every click here; each handler ignores anything but a double click.
     */
    @Override
    public void mouseClicked(java.awt.event.MouseEvent evt) {
        if (evt.getSource() == detailsTable) {
            openDetailLine(evt);
        } else if (evt.getSource() == discountsTable) {
            openDiscountDetail(evt);
        } else if (evt.getSource() == documentsTable) {
            openLinkedDocument(evt);
        }
    }

    @Override
    public void mouseEntered(java.awt.event.MouseEvent evt) {
    }

    @Override
    public void mouseExited(java.awt.event.MouseEvent evt) {
    }

    /**
     * The context menu opens on press rather than click, so it appears while the button is held
     * down.
     */
    @Override
    public void mousePressed(java.awt.event.MouseEvent evt) {
        if (evt.getSource() == menuButton) {
            showContextMenu(evt);
        }
    }

    @Override
    public void mouseReleased(java.awt.event.MouseEvent evt) {
    }

    /**
     * 1 means no quotation loaded, 2 viewing, 4 editing; no other value is assigned.
     * refreshButtonStates and the detail-line editors read it, and only startEditing sets 4.
     */
    private int mode;

    /**
     * The quotation being shown. The load methods replace it only after their checks pass,
     * deleteQuotation and the constructors assign a blank Quote, and the pickers mutate it in
     * place until it is saved.
     */
    private facturacion.ent.Quote quote;
    /**
     * While true, every checkbox handler returns at once. populateFields sets it around the whole
     * form fill, and the frozen/fresh handlers set it around their own rollback of a checkbox.
     */
    private boolean suppressEvents = false;
    /**
     * Set by each successful load to whether the quotation's seller is the session's own active
     * seller; refreshButtonStates uses it in mode 2 when permission 750 is missing.
     */
    private boolean canEdit = false;
    /**
     * Null in single-section mode. Otherwise it holds the tree view that shows the quote's lines,
     * recreated by populateFields for a blank quote and given each loaded quote through setSale.
     */
    private TreeViewPanel detailHelper = null;

    /**
     * True when the cotConOC parameter was 1 at construction; it is only read there to decide
     * whether the purchase-order panel stays visible.
     */
    private boolean cotConOc = false;

    /**
     * A null result means the search dialog was cancelled. The payment schedule is fetched for the
     * chosen condition's scheduleId, and the quote is changed only if that fetch succeeds. The
     * name written to the field here is what saveQuotation later copies into quote.paymentTerms.
     */
    private void choosePaymentTerms(java.awt.event.ActionEvent evt) {

        PaymentTermSearchDialog psd = new PaymentTermSearchDialog(this, true);
        if (psd.getResult() == null) {
            return;
        }

        facturacion.ent.PaymentCondition pc = (facturacion.ent.PaymentCondition) psd.getResult();
        facturacion.ent.PaymentSchedule b;
        try {
            b = facturacion.app.AppContext.CatalogService.getPaymentSchedule(
                    facturacion.app.AppContext.Session, pc.scheduleId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        quote.setPaymentCondition(pc, b);
        paymentTermsField.setText(pc.name);
    }

    /**
     * Selecting INMEDIATA clears any delivery date; clearing the box leaves the date alone.
     * immediateDelivery itself is copied from the checkbox only in saveQuotation.
     */
    private void onImmediateToggled(java.awt.event.ItemEvent evt) {
        if (suppressEvents) {
            return;
        }

        if (immediateCheck.isSelected()) {
            quote.deliveryDate = null;
            deliveryDateField.setText("");
        }

        // Recomputing the buttons disables the clear-delivery button, which requires a non-null
        // deliveryDate.
        refreshButtonStates();
    }

    /**
     * Copies the checkbox into totalize as 0 or 1, recalculates the quote so its totals match,
     * then redraws totals and detail tables through refreshTotals.
     */
    private void onTotalizeToggled(java.awt.event.ItemEvent evt) {
        if (suppressEvents) {
            return;
        }
        quote.totalize = 0;
        if (totalizeCheck.isSelected()) {
            quote.totalize = 1;
        }
        quote.recalculate();
        refreshTotals();
    }

    /**
     * Exports the quotation as a PDF into the temp directory, shows it in a non-modal viewer and
     * opens an e-mail draft to the quote's contact. A failed export stops before the viewer or the
     * draft appear.
     */
    private void emailQuotation(java.awt.event.ActionEvent evt) {

        // abre preview de cotización
        QuotePrinter3 cp = new QuotePrinter3(this, null);
        cp.loadQuote(quote);
        try {
            // For quotation 123 the file is cotizacion_123.pdf inside reutil.Util.getTempDir();
            // the same path is rebuilt below to open the file.
            cp.exportPdf(reutil.Util.getTempDir() + File.separator + "cotizacion_" + quote.number + ".pdf");
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        File pdfFile = new File(reutil.Util.getTempDir() + File.separator + "cotizacion_" + quote.number + ".pdf");
        pdfFile.getAbsolutePath().replace(File.separatorChar, '>').replace(">>", ">").replace('>', File.separatorChar);
        // The path is wrapped in double quotes so a temp directory containing spaces reaches the
        // viewer as one argument.
        new reutil.PdfViewer(this, false, "\"" + pdfFile.getPath() + "\"");

        // The claim number is appended only when non-empty; for quotation 123 with claim number A9
        // the subject is "Cotización solicitada, No. 123, Siniestro No. A9".
        String subject = "Cotización solicitada, No. " + quote.number;
        if (quote.claimNumber.length() != 0) {
            subject += ", Siniestro No. " + quote.claimNumber;
        }
        // The recipient comes from quote.contact.email, so text typed into the contact e-mail
        // field but not yet saved is not used.
        UtilI.composeEmail(quote.contact.email, subject, "");
        refreshButtonStates();
    }

    /**
     * Opens AddressDialog modally with the current quote; nothing is reloaded afterwards.
     */
    private void openRevisionHistory(java.awt.event.ActionEvent evt) {
        new AddressDialog(this, true, quote);
    }

    /**
     * A selected id of -1 means the status dialog was closed without a choice. The status is
     * written to DataAccess first, and quote.status and the status field change only if that
     * succeeds.
     */
    private void changeStatus(java.awt.event.ActionEvent evt) {

        QuoteStatusDialog sd = new QuoteStatusDialog(this, true);
        if (sd.getSelectedId() == -1) {
            return;
        }

        int status = sd.getSelectedId();

        try {
            facturacion.app.AppContext.DataAccess.updateDocumentStatus(facturacion.app.AppContext.Session,
                    quote.number, facturacion.ent.DocumentTypes.QUOTATION, status);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        quote.status = sd.getSelectedId();
        refreshStatusField();
    }

    /**
     * Only the in-memory quote changes; saveQuotation persists it. The following refresh disables
     * this same clear button.
     */
    private void clearDeliveryDate(java.awt.event.ActionEvent evt) {
        quote.deliveryDate = null;
        deliveryDateField.setText("");
        refreshButtonStates();
    }

    /**
     * The date dialog opens on the current delivery date and returns null on cancel. Choosing a
     * date turns off immediate delivery, since the two are exclusive.
     */
    private void chooseDeliveryDate(java.awt.event.ActionEvent evt) {
        reutil.VObtFecha dpd = new reutil.VObtFecha(this, true, quote.deliveryDate);
        if (dpd.get() == null) {
            return;
        }
        quote.deliveryDate = dpd.get();
        deliveryDateField.setText("" + quote.deliveryDate);

        // reset immediate check
        quote.immediateDelivery = 0;
        // If the box was selected, this fires onImmediateToggled, which with the box now cleared
        // only refreshes the buttons and so leaves the new date in place.
        immediateCheck.setSelected(false);
        refreshButtonStates();
    }

    /**
     * Non-modal, so the client window can stay open beside this dialog.
     */
    private void viewClientData(java.awt.event.ActionEvent evt) {
        new ClientDialog(this, false, quote.clientId, false);
    }

    /**
     * Renumbers the stored document immediately. A cancelled prompt returns null; non-integer text
     * gets a warning; the user must confirm before anything is written.
     */
    private void changeNumber(java.awt.event.ActionEvent evt) {
        String number = JOptionPane.showInputDialog(this, "Nuevo número para la cotización:");
        if (number == null) {
            return;
        }
        if (!reutil.Validador.esInt(number, 0)) {
            UtilI.showWarning(this, "Ingrese un _número_ para la cotización");
            return;
        }
        int num = Integer.parseInt(number);
        if (!UtilI.confirm(this, "Está seguro de modificar el número de la cotización a " + num + "?")) {
            return;
        }

        // The call receives the old number with the documentId and the new number; the field and
        // quote.number change only after it succeeds.
        try {
            facturacion.app.AppContext.DataAccess.changeDocumentNumber(facturacion.app.AppContext.Session,
                    quote.number, quote.documentId, num);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        numberField.setText("" + num);
        quote.number = num;
    }

    /**
     * Coordinates are relative to the pressed component, so the popup opens where the mouse went
     * down on menuButton.
     */
    private void showContextMenu(MouseEvent evt) {
        contextMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /**
     * A null result means cancel. Only the cost center id and the displayed name change;
     * saveQuotation persists them.
     */
    private void chooseCostCenter(java.awt.event.ActionEvent evt) {
        CostCenterDialog2 ccd = new CostCenterDialog2(this, true);
        if (ccd.getResult() == null) {
            return;
        }

        facturacion.ent.CostCenter center = (facturacion.ent.CostCenter) ccd.getResult();
        quote.costCenterId = center.id;
        costCenterField.setText(center.name);
    }

    /**
     * Stores the seller's user id. loadQuotation compares sellerId with the session's idEmpleado,
     * so a new seller affects canEdit only after the next load.
     */
    private void chooseSeller(java.awt.event.ActionEvent evt) {
        SellerSelectionDialog ssd = new SellerSelectionDialog(this, true);
        if (ssd.getSelected() == null) {
            return;
        }
        facturacion.ent.Seller man = (facturacion.ent.Seller) ssd.getSelected();
        quote.sellerId = man.user.id;
        sellerField.setText(man.user.name);
    }

    /**
     * The print format is read on each call. Format 1 uses TicketPreviewHost and any other value uses
     * QuotePrinter3.
     */
    private void openPreviewOrEditor(java.awt.event.ActionEvent evt) {

        int format;
        try {
            format = facturacion.app.AppContext.CatalogService.getQuotePrintFormat(
                    facturacion.app.AppContext.Session);
        } catch (Exception e) {
            // A failed format lookup shows the error and opens no preview.
            UtilI.showError(this, e);
            return;
        }

        if (format == 1) {
            TicketPreviewHost cp = new TicketPreviewHost(this, null);
            cp.setQuote(quote);
            cp.showPreview();
        } else {
            // preview
            QuotePrinter3 cp = new QuotePrinter3(this, null);
            cp.loadQuote(quote);
            cp.openPreview(true);
        }
    }

    /**
     * Voids after confirmation, then reloads so the voided flag and the "N U L A" client text come
     * from the stored record.
     */
    private void voidQuotation(ActionEvent evt) {

        if (!UtilI.confirm(this, "Está seguro de ANULAR esta cotización?")) {
            return;
        }

        try {
            // The last argument is passed as 0; quote is reloaded only after this call succeeds.
            facturacion.app.AppContext.DataAccess.voidDocument(facturacion.app.AppContext.Session, quote.number, quote.documentId, 0);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // When the reload fails, mode 1 leaves only Buscar enabled, while quote still holds the
        // copy loaded before voiding.
        if (!loadQuotation(quote.number)) {
            UtilI.showMessage(this, "La cotización se anuló, pero no se pudo volver a recuperar.");
            mode = 1;
            refreshButtonStates();
            return;
        }

        mode = 2;
        refreshButtonStates();
    }

    /**
     * The selected row is used as an index into getAdjustments, which matches because
     * refreshDiscountsTable adds one row per adjustment in that same order.
     */
    private void openDiscountDetail(java.awt.event.MouseEvent evt) {

        if (evt.getClickCount() != 2) {
            return;
        }

        int selectedRow = discountsTable.getSelectedRow();

        if (selectedRow == -1) {
            return;
        }

        facturacion.ent.DocumentLine ld = (facturacion.ent.DocumentLine) quote.getAdjustments().get(selectedRow);

        editDetailLine(ld);
    }

    /**
     * Rebuilds what shows the quote's lines. With a tree view (not single-section) it refreshes
     * the tree and the discounts table and stops; in single-section mode it builds a nine-column
     * report row by row, marks values that differ from the current catalog, drops two columns and
     * fills detailsTable.
     */
    private void refreshDetailsTable() {

        if (detailHelper != null) {
            detailHelper.refresh();
        }

        if (!facturacion.app.AppContext.singleSection) {
            refreshDiscountsTable();
            return;
        }

        Vector v = quote.getLines();
        reutil.Informe rd = new reutil.Informe();
        // i walks the line vector and j is the display number given to product lines.
        for (int i = 0, j = 1; i < v.size();
                i++, j++) {
            facturacion.ent.DocumentLine ld = (facturacion.ent.DocumentLine) v.get(i);
            Object fila[] = new Object[9];

            // Product lines show their number, quantity, unit price and total; other lines show a
            // label and leave quantity and unit price empty.
            if (facturacion.ent.Product2.isProduct(ld.lineType)) {
                fila[0] = j + ".-";
                fila[1] = ld.quantity;
                fila[6] = ld.unitPrice;
                fila[8] = ld.total;
            } else {
                fila[1] = "";
                fila[6] = "";
                // Line type 2 is shown as a discount with its total negated, type 1 as a charge
                // with a positive total; a tax type code of 1 switches the label to exento.
                if (ld.lineType == 2) {
                    fila[0] = "Descuento (neto)";
                    if (ld.taxType.code == 1) {
                        fila[0] = "Descuento (exento)";
                    }
                    fila[8] = ld.total.negate();
                    // porcentaje
                    if (ld.percent.compareTo(BigDecimal.ZERO) != 0) {
                        // A discount of percent 10 shows "-10%" here; a zero percent leaves the
                        // price cell empty.
                        fila[6] = "-" + reutil.Util.getCifraConPuntos(ld.percent, 0) + "%";
                    }
                } else if (ld.lineType == 1) {
                    fila[0] = "Recargo (neto)";
                    if (ld.taxType.code == 1) {
                        fila[0] = "Recargo (exento)";
                    }
                    fila[8] = ld.total;

                    // porcentaje
                    if (ld.percent.compareTo(BigDecimal.ZERO) != 0) {
                        fila[6] = reutil.Util.getCifraConPuntos(ld.percent, 0) + "%";
                    }
                }
                // Undoes the loop's j++ so adjustment lines use no number: product, discount,
                // product display as "1.-", a discount label, then "2.-".
                j--;
            }

            fila[2] = ld.code;
            fila[3] = ld.barcode;
            fila[4] = ld.clientCode;
            fila[5] = ld.description;

            // For lines tied to a product, the stored code and description are compared with the
            // catalog's current values and a differing value gets a "(*)" prefix, so a line whose
            // product was renamed shows as "(*)" plus the stored description.
            if (ld.productId != 0) {
                String currentBarcode = "";
                String currentCode;
                String currentDescription;
                try {
                    currentCode = facturacion.app.AppContext.CatalogService.getProductCode(
                            facturacion.app.AppContext.Session, ld.productId);
                    currentDescription = facturacion.app.AppContext.CatalogService.getProductDescription(
                            facturacion.app.AppContext.Session, ld.productId);
                } catch (Exception e) {
                    // A failed lookup aborts the whole rebuild before fillTable, so the table
                    // keeps whatever it showed before.
                    UtilI.showError(this, e);
                    return;
                }

                if (!currentCode.equals(ld.code)) {
                    fila[2] = "(*)" + ld.code;
                }

                if (!currentBarcode.equals(ld.barcode)) {
                    fila[3] = "(*)" + ld.barcode;
                }

                if (!currentDescription.equals(ld.description)) {
                    fila[5] = "(*)" + ld.description;
                }
            }

            // A non-zero percent discount wins over an amount discount: percent 5 shows "-5%",
            // otherwise amount 200 shows "-200" formatted with getCifraConPuntos, and neither
            // leaves the cell empty.
            fila[7] = "";
            if (ld.discountPercent.compareTo(BigDecimal.ZERO) != 0) {
                fila[7] = "-" + reutil.Util.getCifraConPuntos(ld.discountPercent, 0) + "%";
            } else if (ld.discountAmount.compareTo(BigDecimal.ZERO) != 0) {
                fila[7] = "-" + reutil.Util.getCifraConPuntos(ld.discountAmount, 0);
            }

            rd.agregarFila(reutil.Util.toVector(fila));
        }

        rd.setTitulosColumnas(new String[]{" ", "Cantidad",
                    "Código", "Cód.barra", "Cód.cliente",
                    "Ítem", "Precio Unit", "desc", "Total"});
        rd.setTipoCol(1, reutil.Informe.COL_CANT);
        rd.setTipoCol(6, reutil.Informe.COL_PREC);
        rd.setColumnCurrency(8,
                quote.currency);
        // These indexes refer to the nine columns before the two removals below.
        rd.formatearCifras(new int[]{1, 6, 7, 8});
        // Removing client code and barcode leaves seven columns, matching the seven widths, which
        // add up to 100.
        rd.eliminarColumna("Cód.cliente", true);
        rd.eliminarColumna("Cód.barra", true);
        int[] widths = new int[]{6, 11, 13, 40, 11, 8, 11};
        UtilI.fillTable(detailsTable, widths, rd);
    }

    /**
     * Builds one four-column row per global adjustment: type label, description, percent and
     * signed total formatted for the quote's currency.
     */
    private void refreshDiscountsTable() {
        Vector v = quote.getAdjustments();
        reutil.Informe rd = new reutil.Informe();
        for (int i = 0; i < v.size(); i++) {
            facturacion.ent.DocumentLine ld = (facturacion.ent.DocumentLine) v.get(i);
            Object fila[] = new Object[4];

            fila[1] = ld.description;
            fila[2] = "";
            if (ld.lineType == 2) {
                fila[0] = "Descuento (neto)";
                if (ld.taxType.code == 1) {
                    fila[0] = "Descuento (exento)";
                }
                fila[3] = "-" + reutil.Util.getSValorTotalPantalla(ld.total,
                        quote.currency);

                // porcentaje
                if (ld.percent.compareTo(BigDecimal.ZERO) != 0) {
                    fila[2] = "-" + reutil.Util.getCifraConPuntos(ld.percent, 0) + "%";
                }
            } else {
                fila[0] = "Recargo (neto)";
                if (ld.taxType.code == 1) {
                    fila[0] = "Recargo (exento)";
                }
                fila[3] = reutil.Util.getSValorTotalPantalla(ld.total,
                        quote.currency);

                // porcentaje
                if (ld.percent.compareTo(BigDecimal.ZERO) != 0) {
                    fila[2] = reutil.Util.getCifraConPuntos(ld.percent, 0) + "%";
                }
            }

            if (ld.productId != 0) {
                String currentDescription;
                try {
                    currentDescription = facturacion.app.AppContext.CatalogService.getProductDescription(
                            facturacion.app.AppContext.Session, ld.productId);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    // As in refreshDetailsTable, a failed lookup aborts before fillTable and
                    // leaves the old rows.
                    return;
                }

                if (!currentDescription.equals(ld.description)) {
                    fila[1] = "(*)" + ld.description;
                }
            }

            rd.agregarFila(reutil.Util.toVector(fila));
        }

        rd.setTitulosColumnas(new String[]{"Tipo", "Descripción", "%", "Total"});
        rd.formatearCifras(new int[]{2, 3});

        // The four widths add up to 100.
        int[] widths = new int[]{12, 69, 7, 12};
        UtilI.fillTable(discountsTable, widths, rd);
    }

    /**
     * Fetches the quotation, checks access and only then replaces quote, so every false return
     * leaves the previous quote and the form unchanged. Callers decide the mode from the result.
     */
    private boolean loadQuotation(long number) {

        facturacion.ent.Quote q2;

        try {
            q2 = facturacion.app.AppContext.DataAccess.getQuote(facturacion.app.AppContext.Session,
                    number, facturacion.ent.DocumentTypes.QUOTATION);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }

        if (q2 == null) {
            UtilI.showMessage(this, "NO EXISTE cotización núme"
                    + "ro " + number);
            return false;
        }

        boolean isMyQuotation = false;

        // A quotation counts as the user's own only when the session has a non-zero employee id
        // equal to the quote's sellerId and that seller is active; a zero id never matches.
        if ((facturacion.app.AppContext.Session.idEmpleado != 0)
                && (facturacion.app.AppContext.Session.idEmpleado == q2.sellerId)) {
            try {
                isMyQuotation = facturacion.app.AppContext.CatalogService.isActiveSeller(
                        facturacion.app.AppContext.Session, q2.sellerId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return false;
            }
        }

        // Access is granted with permission 750 or 754, or for one's own quotation with 760 or
        // 764; any other combination is refused.
        if (!reutil.Permiso.ok(750)
                && !reutil.Permiso.ok(754)
                && !(isMyQuotation
                && (reutil.Permiso.ok(760)
                || reutil.Permiso.ok(764)))) {
            UtilI.showMessage(this, "No tiene permiso para consulta"
                    + "r esta cotización");
            return false;
        }

        // quote and canEdit are assigned together, after all checks, so they always describe the
        // same loaded quotation.
        quote = q2;
        canEdit = isMyQuotation;

        if (!facturacion.app.AppContext.singleSection) {
            // Requires detailHelper, which setupForQuotation creates before any load when
            // singleSection is false.
            detailHelper.setSale(q2);
        }

        populateFields();
        return true;
    }

    /**
     * Same flow and permission rules as loadQuotation, but fetches one revision by quotation
     * number, document id and revision number.
     */
    private boolean loadRevision(long number, int quoteDocumentId, int revision) {

        facturacion.ent.Quote q2;

        try {
            q2 = facturacion.app.AppContext.DataAccess.getQuotationRevision(facturacion.app.AppContext.Session,
                    number, quoteDocumentId, revision);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }

        if (q2 == null) {
            UtilI.showMessage(this, "NO EXISTE cotización núme"
                    + "ro " + number + ", revisión " + revision);
            return false;
        }

        boolean isMyQuotation = false;

        if ((facturacion.app.AppContext.Session.idEmpleado != 0)
                && (facturacion.app.AppContext.Session.idEmpleado == q2.sellerId)) {
            try {
                isMyQuotation = facturacion.app.AppContext.CatalogService.isActiveSeller(
                        facturacion.app.AppContext.Session, q2.sellerId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return false;
            }
        }

        if (!reutil.Permiso.ok(750)
                && !reutil.Permiso.ok(754)
                && !(isMyQuotation
                && (reutil.Permiso.ok(760)
                || reutil.Permiso.ok(764)))) {
            UtilI.showMessage(this, "No tiene permiso para consulta"
                    + "r la revisión");
            return false;
        }

        // The revision replaces quote, so refreshButtonStates later compares its revision with
        // revisionCount to decide whether actions stay enabled.
        quote = q2;
        canEdit = isMyQuotation;

        if (!facturacion.app.AppContext.singleSection) {
            detailHelper.setSale(q2);
        }

        populateFields();
        return true;
    }

    /**
     * Resets the checkboxes and fields, then reloads the linked documents and the details table
     * for the current quote, so quote must already hold the quotation to show. Restores
     * suppressEvents on return to the value it had on entry, so checkbox changes populateFields
     * makes after this call don't reach the item handlers.
     */
    private void clearForm() {

        boolean wasSuppressed = suppressEvents;
        suppressEvents = true;
        totalizeCheck.setSelected(false);
        firstRowTitleCheck.setSelected(false);
        immediateCheck.setSelected(false);
        extendedDetailCheck.setSelected(false);
        UtilI.clearFields(this, true);
        suppressEvents = wasSuppressed;

        loadLinkedDocuments();
        this.refreshDetailsTable();
    }

    /**
     * Fills every widget from quote. The first call re-enters itself with suppressEvents set and
     * clears it afterwards, so the whole body always runs suppressed and no checkbox handler
     * writes back to quote or DataAccess while fields are filled.
     */
    private void populateFields() {

        if (!suppressEvents) {
            suppressEvents = true;
            populateFields();
            suppressEvents = false;
            return;
        }

        // clear
        clearForm();

        // quote Number
        if (quote.number == 0) {

            // quote under creation
            if (!facturacion.app.AppContext.singleSection) {
                detailHelper = new TreeViewPanel(this, detailsScroll, this);
            }
            return;
        }

        numberField.setText(quote.getFormattedNumber());
        issueDateField.setText("" + quote.issueDate);

        // A failed branch lookup stops the fill here, leaving the fields after this point cleared.
        try {
            String s = facturacion.app.AppContext.CatalogService.getBranchName(
                    facturacion.app.AppContext.Session, quote.branchId);
            branchField.setText(s);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // For a voided quotation only number, issue date, branch, the "N U L A" text and status
        // are shown; every other field stays cleared.
        if (quote.voided == 1) {
            clientField.setText("***  N U L A  ***");
            refreshStatusField();
            return;
        }

        frozenOkCheck.setSelected(quote.frozenOk == 1);
        freshOkCheck.setSelected(quote.freshOk == 1);

        // The due date is followed by the validity in days, so a quote due 30 days after issue
        // shows " (30d)" after the date.
        String s = "" + quote.dueDate;
        int validity = reutil.UtilFechas.getDiasDif(quote.dueDate, quote.issueDate);
        dueDateField.setText(s + " (" + validity + "d)");
        try {
            String s2 = facturacion.app.AppContext.DataAccess.getClientName(
                    facturacion.app.AppContext.Session, quote.clientId);
            clientField.setText(s2);

            // The claim name is looked up only for a positive claimId; otherwise the claim field
            // stays cleared.
            if (quote.claimId > 0) {
                s2 = facturacion.app.AppContext.DataAccess.getClaimName(
                        facturacion.app.AppContext.Session, quote.claimId);
                claimField.setText(s2);
            }

        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }


        hiddenReferenceField.setText(quote.internalReference);
        refreshTotals();
        totalizeCheck.setSelected(quote.totalize == 1);
        extendedDetailCheck.setSelected(quote.extendedDetail == 1);

        // notes
        notesArea.setText(reutil.Util.toDisplayText(quote.notes));
        firstRowTitleCheck.setSelected(quote.firstRowTitle == 1);

        // extra properties
        deliveryTermsField.setText(quote.deliveryTerms);
        paymentTermsField.setText(quote.paymentTerms);

        try {
            s = facturacion.app.AppContext.DataAccess.getCostCenterName(
                    facturacion.app.AppContext.Session, quote.costCenterId);
            costCenterField.setText(s);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        if (quote.adjusterId != 0) {
            try {
                s = facturacion.app.AppContext.DataAccess.getContactName(
                        facturacion.app.AppContext.Session, quote.adjusterId);
                adjusterField.setText(s);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
        }

        if (quote.sparePartsPlaceId != 0) {
            try {
                s = facturacion.app.AppContext.DataAccess.getDeliveryPlaceName(
                        facturacion.app.AppContext.Session, quote.sparePartsPlaceId);
                sparePartsField.setText(s);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
        }

        if (quote.deliveryDate != null) {
            deliveryDateField.setText("" + quote.deliveryDate);
        }

        // Seller id 0 leaves the field empty, id 1 shows "(oficina)" without a lookup, and any
        // other id is resolved through getSellerName.
        if (quote.sellerId != 0) {
            try {
                s = "(oficina)";
                if (quote.sellerId != 1) {
                    s = facturacion.app.AppContext.DataAccess.getSellerName(
                            facturacion.app.AppContext.Session, quote.sellerId);
                }
                sellerField.setText(s);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
        }
        contactField.setText(quote.contact.name);
        contactEmailField.setText(quote.contact.email);
        contactPhoneField.setText(quote.contact.phone);
        departmentField.setText(quote.contact.department);
        productStatusField.setText(quote.productStatus);
        deliveryPlaceField.setText(quote.deliveryPlace);
        patenteField.setText(quote.licensePlate);

        referenceField.setText(quote.reference);
        claimNumberField.setText("" + quote.claimNumber);
        purchaseOrderField.setText(quote.purchaseOrder);
        if (quote.purchaseOrderDate != null) {
            purchaseOrderDateField.setText("" + quote.purchaseOrderDate);
        }

        immediateCheck.setSelected(quote.immediateDelivery == 1);
        observationsArea.setText(reutil.Util.toDisplayText(quote.observations));

        // An internal guide of 0 leaves the guide field empty.
        if (quote.internalGuide != 0) {
            guideField.setText("" + quote.internalGuide);
        }

        refreshStatusField();
        refreshDetailsTable();
    }

    /**
     * quote.status is used directly as an index into STATUS_NAMES, so a status outside that
     * array's range throws an ArrayIndexOutOfBoundsException.
     */
    private void refreshStatusField() {
        statusField.setText(facturacion.ent.Quote.STATUS_NAMES[quote.status]);
    }

    /**
     * The figures follow totalizeCheck at the moment of the call, not quote.totalize. When
     * selected it shows the quote's totals; otherwise every amount shows zero in the quote's
     * currency and cost and margin are blanked.
     */
    private void refreshTotals() {

        if (totalizeCheck.isSelected()) {
            globalDiscountField.setText(reutil.Util.getSValorTotalPantalla(
                    quote.totals.globalDiscount, quote.currency));
            globalChargeField.setText(reutil.Util.getSValorTotalPantalla(
                    quote.totals.globalCharge, quote.currency));
            exemptField.setText(reutil.Util.getSValorTotalPantalla(
                    quote.totals.exempt, quote.currency));
            netField.setText(reutil.Util.getSValorTotalPantalla(
                    quote.totals.net, quote.currency));
            vatField.setText(reutil.Util.getSValorTotalPantalla(
                    quote.totals.vat, quote.currency));
            taxField.setText(reutil.Util.getSValorTotalPantalla(
                    quote.totals.otherTaxes, quote.currency));
            totalField.setText(reutil.Util.getSValorTotalPantalla(
                    quote.totals.total, quote.currency));
            currencyField.setText(reutil.Util.currencyName(
                    quote.currency));
            costField.setText("" + quote.totals.cost);
            // Margin is net plus exempt minus cost: net 1000, exempt 200 and cost 700 give 500.
            marginField.setText(""
                    + quote.totals.net.add(quote.totals.exempt).subtract(quote.totals.cost));

        } else {
            globalDiscountField.setText(reutil.Util.getSValorTotalPantalla(BigDecimal.ZERO,
                    quote.currency));
            globalChargeField.setText(reutil.Util.getSValorTotalPantalla(BigDecimal.ZERO,
                    quote.currency));
            exemptField.setText(reutil.Util.getSValorTotalPantalla(BigDecimal.ZERO,
                    quote.currency));
            netField.setText(reutil.Util.getSValorTotalPantalla(BigDecimal.ZERO,
                    quote.currency));
            vatField.setText(reutil.Util.getSValorTotalPantalla(BigDecimal.ZERO,
                    quote.currency));
            taxField.setText(reutil.Util.getSValorTotalPantalla(BigDecimal.ZERO,
                    quote.currency));
            totalField.setText(reutil.Util.getSValorTotalPantalla(BigDecimal.ZERO,
                    quote.currency));
            costField.setText("");
            marginField.setText("");
            // The unselected branch names the currency with getSMoneda, while the selected branch
            // uses currencyName.
            currencyField.setText(reutil.Util.getSMoneda(quote.currency));
        }

        // Every totals refresh also rebuilds the detail tables, so callers need not call
        // refreshDetailsTable separately.
        refreshDetailsTable();
    }

    /**
     * Deletes the stored quotation after confirmation. On success the form is cleared through a
     * blank Quote and the dialog returns to mode 1, where only Buscar remains.
     */
    private void deleteQuotation(ActionEvent evt) {
        if (!UtilI.confirm(this, "Está seguro de ELIMINAR esta cotización?")) {
            return;
        }

        try {
            facturacion.app.AppContext.DataAccess.deleteDocument(facturacion.app.AppContext.Session, quote.number, quote.documentId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        quote = new facturacion.ent.Quote();
        // populateFields sees number 0, so it clears the form and, in multi-section mode,
        // recreates the tree view before returning.
        populateFields();
        mode = 1;
        refreshButtonStates();
    }

    /**
     * The due date becomes the issue date plus n days, and the field shows the same n in brackets.
     */
    private void setValidityDays(int n) {

        quote.dueDate = reutil.UtilFechas.sumarDias(quote.issueDate, n);
        String s = "" + quote.dueDate;
        dueDateField.setText(s + " (" + n + "d)");
    }

    /**
     * Rejects a due date before the issue date; otherwise it stores the difference in days through
     * setValidityDays, so a due date 15 days after issue shows " (15d)".
     */
    private void chooseDueDate(java.awt.event.ActionEvent evt) {

        reutil.VObtFecha dpd = new reutil.VObtFecha(this, true, quote.dueDate);

        if (dpd.get() == null) {
            return;
        }

        int validity = reutil.UtilFechas.getDiasDif(dpd.get(), quote.issueDate);
        if (validity < 0) {
            UtilI.showWarning(this, "La fecha de vencimiento no p"
                    + "uede ser anterior a la de emisión");
            return;
        }

        setValidityDays(validity);
    }

    /**
     * The validity is measured before the issue date changes, so the due date moves with it: a
     * 30-day quote whose issue date moves 5 days later gets a due date 5 days later, still 30d.
     */
    private void chooseIssueDate(java.awt.event.ActionEvent evt) {
        int q = reutil.UtilFechas.getDiasDif(quote.dueDate, quote.issueDate);
        reutil.VObtFecha dpd = new reutil.VObtFecha(this, true, quote.issueDate);
        if (dpd.get() == null) {
            return;
        }
        quote.issueDate = dpd.get();
        issueDateField.setText("" + quote.issueDate);
        setValidityDays(q);
    }

    /**
     * Copies the editable fields into quote, validates them and stores the quote through
     * saveQuote. The two validation returns happen after some fields were already copied; those
     * stay in quote until cancelEdit reloads it.
     */
    private void saveQuotation(ActionEvent evt) {

        // Runs before any field is read, so the values read below include the latest typing.
        UtilI.commitEdits(this);

        // Entering an e-mail or phone for the contact requires a contact name: phone filled and
        // name empty returns here without saving.
        if ((contactEmailField.getText().length()
                + contactPhoneField.getText().length()) > 0) {
            if (contactField.getText().length() == 0) {
                UtilI.showMessage(this, "Si indicará email o fono d"
                        + "el contacto, indique el contacto");
                return;
            }
        }


        quote.internalReference = hiddenReferenceField.getText();

        quote.claimNumber = claimNumberField.getText();
        quote.notes = reutil.Util.formatear(
                notesArea.getText());
        // Checkbox states are stored as the integers 0 and 1, and the same pattern follows for
        // immediateDelivery and extendedDetail.
        quote.firstRowTitle = 0;
        if (firstRowTitleCheck.isSelected()) {
            quote.firstRowTitle = 1;
        }

        // extra properties
        quote.deliveryTerms = deliveryTermsField.getText();
        quote.paymentTerms = paymentTermsField.getText();

        quote.contact.name = contactField.getText();
        quote.contact.email = contactEmailField.getText();
        quote.contact.phone = contactPhoneField.getText();
        quote.contact.department = departmentField.getText();
        quote.sparePartsText = sparePartsField.getText();
        quote.productStatus = productStatusField.getText();
        quote.deliveryPlace = deliveryPlaceField.getText();
        quote.purchaseOrder = purchaseOrderField.getText();
        // A purchase-order number needs a date picked with chooseOrderDate; an empty number clears
        // any stored date along with its field.
        if (purchaseOrderField.getText().length() != 0) {
            if (quote.purchaseOrderDate == null) {
                UtilI.showMessage(this, "Indique Fecha "
                        + "de Orden de Compra");
                return;
            }
        } else {
            quote.purchaseOrderDate = null;
            purchaseOrderDateField.setText("");
        }
        quote.licensePlate = patenteField.getText();
        quote.reference = referenceField.getText();
        quote.immediateDelivery = 0;
        if (immediateCheck.isSelected()) {
            quote.immediateDelivery = 1;
        }
        quote.observations = reutil.Util.formatear(
                observationsArea.getText());
        quote.extendedDetail = 0;
        if (extendedDetailCheck.isSelected()) {
            quote.extendedDetail = 1;
        }

        // The third argument is passed as false. On failure the mode stays 4, so the user can fix
        // the data and save again or cancel.
        try {
            facturacion.app.AppContext.DataAccess.saveQuote(facturacion.app.AppContext.Session, quote, false);

        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // The saved quote is not reloaded; the form keeps showing the values just copied into it.
        mode = 2;
        refreshButtonStates();
    }

    /**
     * Discards in-memory edits by reloading the stored quotation; the mode becomes 2 whatever
     * loadQuotation returns.
     */
    private void cancelEdit(ActionEvent evt) {
        loadQuotation(quote.number);
        mode = 2;
        refreshButtonStates();
    }

    /**
     * Only the mode changes; refreshButtonStates turns on the editors and pickers, and Save and
     * Cancel.
     */
    private void startEditing(ActionEvent evt) {
        mode = 4;
        refreshButtonStates();
    }

    /**
     * Same format choice as openPreviewOrEditor: 1 uses TicketPreviewHost, anything else
     * QuotePrinter3.
     */
    private void printQuotation(ActionEvent evt) {

        int format;

        try {
            format = facturacion.app.AppContext.CatalogService.getQuotePrintFormat(
                    facturacion.app.AppContext.Session);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        if (format == 1) {
            TicketPreviewHost qp4 = new TicketPreviewHost(this, null);
            qp4.setQuote(quote);
            qp4.printQuote();
        } else {

            // direct print
            QuotePrinter3 cp = new QuotePrinter3(this, null);
            cp.loadQuote(quote);
            cp.sendToPrinter();
        }
    }

    /**
     * Edits one line reported by the tree view. The line's group comes from tableOf, and the
     * dialog depends on line type: 0 product, 4 document line, anything else discount. A null
     * result means cancel. In mode 2 the dialogs only view, so nothing is written back.
     */
    private void editDetailLine(facturacion.ent.DocumentLine ld) {

        facturacion.ent.ItemGroup it = this.quote.tableOf(ld);
        int idx = it.lines.indexOf(ld);

        if (ld.lineType == 0) {
            // The group's format is passed to the product dialog here; the double-click path in
            // openDetailLine calls it without one.
            ProductLineDialog pld = new ProductLineDialog(this, true, ld,
                    it.format, quote, mode);
            if (pld.getResult() == null) {
                return;
            }
            ld = (facturacion.ent.DocumentLine) pld.getResult();

        } else if (ld.lineType == 4) {
            DocumentLineDialog dld = new DocumentLineDialog(this, true, ld,
                    quote, mode);
            if (dld.getResult() == null) {
                return;
            }
            ld = (facturacion.ent.DocumentLine) dld.getResult();

        } else {
            DocumentDiscountDialog ddd = new DocumentDiscountDialog(this, true, ld, mode);
            if (ddd.getResult() == null) {
                return;
            }
            ld = ddd.getResult();
        }

        if (mode != 2) {
            // The edited line replaces the original at its old index in its group, then totals are
            // recalculated and redrawn, which also rebuilds the detail tables.
            it.lines.set(idx, ld);
            this.quote.recalculate();
            this.refreshTotals();
        }
        refreshButtonStates();
    }

    /**
     * Callback from TreeViewPanel; only KIND_ITEM notifications are handled, with args being the
     * clicked DocumentLine. The return value is always null.
     */
    @Override
    public Object observar(Object sender, int type,
            Object args) {

        if (type == TreeViewPanel.KIND_ITEM) {
            editDetailLine((facturacion.ent.DocumentLine) args);
        }

        return null;
    }

    /**
     * Asks for a number and loads it; a cancelled prompt, invalid text or refused load leaves
     * quote and mode unchanged.
     */
    private void searchQuotation(ActionEvent evt) {
        String number = JOptionPane.showInputDialog(this, "Ingrese el número de cotización:");
        if (number == null) {
            return;
        }
        if (!reutil.Validador.esInt(number, 1)) {
            UtilI.showMessage(this, "Ingrese un número correcto.");
            return;
        }
        int num = Integer.parseInt(number);

        if (!loadQuotation(num)) {
            return;
        }

        mode = 2;
        refreshButtonStates();
    }

    /**
     * Opens the related document whose id is stored as the "idDoc" extra of the selected row; this
     * relies on documentsModel being the model loadLinkedDocuments last put into the table, row
     * for row.
     */
    private void openLinkedDocument(MouseEvent evt) {

        if (evt.getClickCount() != 2) {
            return;
        }

        int selectedRow = documentsTable.getSelectedRow();

        if (selectedRow == -1) {
            return;
        }

        int idDoc = (Integer) this.documentsModel.getExtra(selectedRow, "idDoc");

        facturacion.cliente.InvoiceHelper.openDocumentById(
                this, false, idDoc);
    }

    /**
     * Reached from guideButton. A guide number of -1 means the dialog was cancelled; the chosen
     * guide is linked by its id and the related-documents table reloads.
     */
    private void editLinkedDocumentNumber(ActionEvent evt) {

        GuideNumberDialog gd = new GuideNumberDialog(this, true);
        if (gd.getGuideNumber() == -1) {
            return;
        }

        gd.getGuideNumber();
        gd.getGuideType();
        int documentFromId = gd.getGuideId();

        try {
            facturacion.app.AppContext.DataAccess.linkDocument(facturacion.app.AppContext.Session,
                    quote.number, quote.documentId, documentFromId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        loadLinkedDocuments();
        refreshButtonStates();

    }

    /**
     * Reached from invoiceButton. A doc type of -1 means cancel; the chosen record id is linked to
     * this quotation and the list reloads.
     */
    private void addLinkedDocumentByRevision(ActionEvent evt) {

        SalesInvoiceDialog fd = new SalesInvoiceDialog(this, true);
        if (fd.getDocType() == -1) {
            return;
        }

        int id = fd.getRecordId();

        try {
            facturacion.app.AppContext.DataAccess.linkDocument(facturacion.app.AppContext.Session,
                    quote.number, quote.documentId, id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        loadLinkedDocuments();
        refreshButtonStates();
    }

    /**
     * Depends on a row being selected, which refreshButtonStates requires before enabling Quitar.
     * The link is removed in DataAccess before the table reloads.
     */
    private void removeLinkedDocument(ActionEvent evt) {

        if (!UtilI.confirm(this, "Está seg"
                + "uro de dejar de relacionar el documento?")) {
            return;
        }

        int i = documentsTable.getSelectedRow();
        int idDoc = (Integer) documentsModel.getExtra(i, "idDoc");

        try {
            facturacion.app.AppContext.DataAccess.unlinkDocument(facturacion.app.AppContext.Session, quote.number, quote.documentId, idDoc);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        loadLinkedDocuments();
        refreshButtonStates();
    }

    /**
     * Uses SalesInvoiceDialog like the invoice button but tests getInvoiceNumber for the -1 cancel
     * value before linking the record id.
     */
    private void addSalesNote(ActionEvent evt) {
        SalesInvoiceDialog fnd = new SalesInvoiceDialog(this, true);
        if (fnd.getInvoiceNumber() == -1) {
            return;
        }
        int idDoc = fnd.getRecordId();

        try {
            facturacion.app.AppContext.DataAccess.linkDocument(facturacion.app.AppContext.Session,
                    quote.number, quote.documentId, idDoc);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        loadLinkedDocuments();
        refreshButtonStates();
    }

    /**
     * Lists contacts of the quote's own client; the adjuster id and name change only in memory,
     * and the refresh enables the matching clear button.
     */
    private void chooseAdjuster(java.awt.event.ActionEvent evt) {

        ClientContactDialog ccd = new ClientContactDialog(this,
                true, quote.clientId, -1, false);
        if (ccd.getResult() == null) {
            return;
        }

        facturacion.ent.Contact con = (facturacion.ent.Contact) ccd.getResult();
        quote.adjusterId = con.id;
        adjusterField.setText(con.name);

        refreshButtonStates();
    }

    /**
     * Zero means no adjuster, which also disables this clear button at the next refresh.
     */
    private void clearAdjuster(java.awt.event.ActionEvent evt) {

        quote.adjusterId = 0;
        adjusterField.setText("");

        refreshButtonStates();
    }

    /**
     * Also clears the delivery-place text, which chooseSpareParts filled from the chosen place's
     * address.
     */
    private void clearSpareParts(java.awt.event.ActionEvent evt) {

        quote.sparePartsPlaceId = 0;
        sparePartsField.setText("");
        deliveryPlaceField.setText("");

        refreshButtonStates();
    }

    /**
     * Offers the client's delivery places. Choosing one sets the spare-parts place and overwrites
     * the delivery-place field with its address and commune.
     */
    private void chooseSpareParts(java.awt.event.ActionEvent evt) {

        SelectDeliveryPlaceDialog sdpd = new SelectDeliveryPlaceDialog(this, true, quote.clientId);

        if (sdpd.getResult() == null) {
            return;
        }

        facturacion.ent.DeliveryPlace addr = (facturacion.ent.DeliveryPlace) sdpd.getResult();
        quote.sparePartsPlaceId = addr.id;
        sparePartsField.setText(addr.name);

        String com;
        try {
            // If the commune lookup fails, the place id and its name are already set but the
            // delivery-place text keeps its old value.
            com = facturacion.app.AppContext.DataAccess.getCommuneName(facturacion.app.AppContext.Session, addr.comunaId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // An address "Calle 1" in commune "Centro" becomes "Calle 1, Centro".
        deliveryPlaceField.setText(
                addr.address + ", " + com);

        refreshButtonStates();
    }

    /**
     * Switches between the current quotation and its stored revisions. The number to fetch is
     * quote.number when positive; otherwise it is derived from the negative number, and rev is
     * chosen by prompt or toggle before the right load method runs.
     */
    private void reviseQuotation(ActionEvent evt) {

        long p;
        int rev = 0;

        if (quote.number > 0) {
            p = quote.number;
        } else {
            // For a negative number the sign is dropped and the value divided by 100 with integer
            // division: -4502 gives 45.
            p = -quote.number / 100;
        }

        // With exactly one revision no prompt appears and the view toggles: revision 0 yields rev
        // 1 and revision 1 yields rev 0.
        if (quote.revisionCount == 1) {
            rev = 1 - quote.revision;
        } else {
            String s;
            s = JOptionPane.showInputDialog(this,
                    "Ingrese el número de revisión (0 p"
                    + "ara versión original):");
            if (s == null) {
                return;
            }
            if (!reutil.Validador.esInt(s, 0)) {
                UtilI.showMessage(this, "Ingrese un número correcto.");
                return;
            }
            rev = Integer.parseInt(s);
        }

        // A rev equal to revisionCount means the current version, fetched with loadQuotation; any
        // other value goes through loadRevision with the current documentId.
        if (quote.revisionCount == rev) {
            if (!loadQuotation(p)) {
                return;
            }
        } else if (!loadRevision(p, quote.documentId, rev)) {
            return;
        }

        mode = 2;
        refreshButtonStates();
    }

    /**
     * Reached from editDetailsItem. Opens QuoteDialog for this number, then reloads once that call
     * returns so changes made there appear here.
     */
    private void previewQuotation(java.awt.event.ActionEvent evt) {

        new QuoteDialog(this, true, quote.number);

        if (loadQuotation(quote.number)) {
            mode = 2;
            refreshButtonStates();
        }
    }

    /**
     * Passes quote.toSale() to the invoice dialog, then reloads the quotation so its links and
     * state are current.
     */
    private void invoiceQuotation(java.awt.event.ActionEvent evt) {

        new InvoiceDialog3(this, true, quote.toSale());
        if (loadQuotation(quote.number)) {
            mode = 2;
            refreshButtonStates();
        }

    }

    /**
     * A null branch means cancel; only branchId and the displayed name change until the quote is
     * saved.
     */
    private void chooseBranch(java.awt.event.ActionEvent evt) {

        SeleccionSucursalDialog ssd = new SeleccionSucursalDialog(this, true);
        if (ssd.obtenerSucursal() == null) {
            return;
        }

        reutil.Sucursal s = (reutil.Sucursal) ssd.obtenerSucursal();
        quote.branchId = s.id;
        branchField.setText(s.nombre);
    }

    /**
     * The row index is used directly as an index into getDetailLines. This matches only while the
     * table rows keep the order in which refreshDetailsTable added them. Discount lines are edited in
     * place, not replaced in their group, before the quote is recalculated.
     */
    private void openDetailLine(MouseEvent evt) {
        if (evt.getClickCount() != 2) {
            return;
        }

        int selectedRow = detailsTable.getSelectedRow();

        if (selectedRow == -1) {
            return;
        }

        facturacion.ent.DocumentLine ld = (facturacion.ent.DocumentLine) quote.getLines().get(selectedRow);

        facturacion.ent.ItemGroup it = this.quote.tableOf(ld);
        int idx = it.lines.indexOf(ld);

        if (ld.lineType == 0) {
            ProductLineDialog pld = new ProductLineDialog(this, true, ld,
                    quote, mode);
            if (pld.getResult() == null) {
                return;
            }
            ld = (facturacion.ent.DocumentLine) pld.getResult();
            // In mode 2 the dialog only views the line, so the result is not put back into the
            // group.
            if (mode != 2) {
                it.lines.set(idx, ld);
            }

        } else if (ld.lineType == 4) {
            DocumentLineDialog dld = new DocumentLineDialog(this, true, ld,
                    quote, mode);
            if (dld.getResult() == null) {
                return;
            }
            ld = (facturacion.ent.DocumentLine) dld.getResult();
            if (mode != 2) {
                it.lines.set(idx, ld);
            }

        } else {
            // The discount dialog result is not stored back into the group here; the line passed
            // in is the one left in the quote.
            DocumentDiscountDialog ddd = new DocumentDiscountDialog(this, true, ld, mode);

            if (ddd.getResult() == null) {
                return;
            }
            ld = ddd.getResult();
        }

        if (mode != 2) {
            this.quote.recalculate();
            this.refreshTotals();
        }
        refreshButtonStates();
    }

    /**
     * Writes the frozen flag to DataAccess as soon as the box changes. On failure the box is set
     * back under suppressEvents so the rollback does not re-enter this handler; on success the
     * quotation is reloaded.
     */
    private void onFrozenOkToggled(java.awt.event.ItemEvent evt) {
        if (suppressEvents) {
            return;
        }

        if (frozenOkCheck.isSelected()) {
            System.out.println("1");
            System.out.println("2");

            try {
                facturacion.app.AppContext.DataAccess.setFrozenOk(facturacion.app.AppContext.Session,
                        quote.number, 1);
            } catch (Exception e) {
                UtilI.showError(this, e);
                suppressEvents = true;
                frozenOkCheck.setSelected(false);
                suppressEvents = false;
                return;
            }
        } else {
            System.out.println("11");
            System.out.println("22");
            try {
                facturacion.app.AppContext.DataAccess.setFrozenOk(facturacion.app.AppContext.Session,
                        quote.number, 0);
            } catch (Exception e) {
                UtilI.showError(this, e);
                suppressEvents = true;
                frozenOkCheck.setSelected(true);
                suppressEvents = false;
                return;
            }
        }
        // The reload refills the form under suppressEvents, so setting the checkbox from the
        // stored value does not trigger this handler again.
        loadQuotation(quote.number);
    }

    /**
     * Same flow as onFrozenOkToggled for the fresh flag: immediate write, rollback under
     * suppressEvents on failure, reload on success.
     */
    private void onFreshOkToggled(java.awt.event.ItemEvent evt) {
        if (suppressEvents) {
            return;
        }

        if (freshOkCheck.isSelected()) {
            try {
                facturacion.app.AppContext.DataAccess.setFreshOk(facturacion.app.AppContext.Session,
                        quote.number, 1);
            } catch (Exception e) {
                UtilI.showError(this, e);
                suppressEvents = true;
                freshOkCheck.setSelected(false);
                suppressEvents = false;
                return;
            }
        } else {

            try {
                facturacion.app.AppContext.DataAccess.setFreshOk(facturacion.app.AppContext.Session,
                        quote.number, 0);
            } catch (Exception e) {
                UtilI.showError(this, e);
                suppressEvents = true;
                freshOkCheck.setSelected(true);
                suppressEvents = false;
                return;
            }
        }
        loadQuotation(quote.number);
    }

    /**
     * Assigns a claim chosen in the lookup dialog. The assignment is stored at once with the quote
     * number formatted by getCifraConPuntos, and quote.claimId and the field change only
     * afterwards.
     */
    private void chooseClaim(ActionEvent evt) {

        ProductLookupDialog d = new ProductLookupDialog(
                this, true);

        if (d.getSelectedItem() == null) {
            return;
        }

        reutil.Estado c = (reutil.Estado) d.getSelectedItem();

        try {
            facturacion.app.AppContext.DataAccess.assignClaim(facturacion.app.AppContext.Session,
                    c.id, reutil.Util.getCifraConPuntos(quote.number));
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        quote.claimId = c.id;

        claimField.setText(
                c.nombre);
    }

    /**
     * Prints the technical offer directly with QuotePrinter; no preview and no reload follow.
     */
    private void printTechnicalOffer(ActionEvent evt) {

        QuotePrinter cp = new QuotePrinter(this, null);
        cp.loadQuote(quote);
        cp.printDocument();
    }

    /**
     * Exports the technical offer as a PDF whose name holds the quote number and a cleaned client
     * name, shows it in a viewer and opens an e-mail draft. A failed client lookup or export stops
     * before anything is shown.
     */
    private void emailTechnicalOffer(ActionEvent evt) {
        // nombre de cliente
        String client;
        try {
            client = facturacion.app.AppContext.DataAccess.getClientName(
                    facturacion.app.AppContext.Session, quote.clientId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // Each of these nine characters is replaced with a space in the file name.
        String chars = "/\\:*\"?<>|";

        // Spaces become underscores first, and the listed characters become spaces afterwards: a
        // client "Foo Bar/Sur" yields "Foo_Bar Sur".
        String filename = client.replace(" ", "_");
        for (int i = 0; i < chars.length(); i++) {
            filename = filename.replace(chars.substring(i, i + 1), " ");
        }

        // The cleaned name is cut to its first 50 characters; shorter names are kept whole.
        if (filename.length() > 50) {
            filename = filename.substring(0, 50);
        }

        // abre preview de la oferta técnica
        QuotePrinter cp = new QuotePrinter(this, null);
        cp.loadQuote(quote);

        try {
            cp.exportPdf(reutil.Util.getTempDir() + File.separator + "oferta_tecnica_" + quote.number + "_" + filename + ".pdf");
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        File pdfFile = new File(reutil.Util.getTempDir() + File.separator + "oferta_tecnica_" + quote.number + "_" + filename + ".pdf");
        // Separators are swapped for '>', each ">>" pair collapsed and the result swapped back, so
        // a doubled separator becomes one; three in a row become two, since replace works left to
        // right over non-overlapping pairs.
        String normalizedPath = pdfFile.getAbsolutePath().replace(File.separatorChar, '>').replace(">>", ">").replace('>', File.separatorChar);
        new reutil.PdfViewer(this, false, "\"" + normalizedPath + "\"");

        // The subject gets the claim number only when one is set, as in emailQuotation.
        String subject = "Oferta Técnica solicitada, No." + quote.number;
        if (quote.claimNumber.length() != 0) {
            subject += ", Siniestro No. " + quote.claimNumber;
        }
        UtilI.composeEmail(quote.contact.email, subject, "");
        refreshButtonStates();
    }

    /**
     * The date opens on the current purchase-order date and returns null on cancel; saveQuotation
     * requires this date whenever purchase-order text is present.
     */
    private void chooseOrderDate(ActionEvent evt) {
        reutil.VObtFecha dpd = new reutil.VObtFecha(this, true,
                quote.purchaseOrderDate);
        if (dpd.get() == null) {
            return;
        }

        quote.purchaseOrderDate = dpd.get();
        purchaseOrderDateField.setText(
                "" + quote.purchaseOrderDate);

        refreshButtonStates();
    }

    /**
     * Reached from editDocumentButton. The chosen guide number is stored immediately, and quote
     * and the field change only after the write succeeds.
     */
    private void chooseInternalGuide(ActionEvent evt) {

        GuideSearchDialog gd = new GuideSearchDialog(this, true);
        if (gd.getResult() == null) {
            return;
        }

        facturacion.ent.GuideRecord g = (facturacion.ent.GuideRecord) gd.getResult();
        try {
            facturacion.app.AppContext.DataAccess.setInternalGuide(facturacion.app.AppContext.Session,
                    quote.number, g.number);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        quote.internalGuide = g.number;
        guideField.setText("" + g.number);
    }

    /**
     * Reloads the related documents by quote.recordId into documentsModel and the table. A failure
     * keeps the previous model and skips the button refresh; success ends with refreshButtonStates
     * so Quitar follows the new rows.
     */
    private void loadLinkedDocuments() {

        try {
            documentsModel = facturacion.app.AppContext.DataAccess.findRelatedDocuments(facturacion.app.AppContext.Session,
                    quote.recordId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        int[] widths = new int[]{32, 36, 32};

        UtilI.fillTable(documentsTable, widths, documentsModel);
        refreshButtonStates();

    }

    /**
     * Widget fields below are all assigned in buildComponents; refreshButtonStates, populateFields
     * and saveQuotation read them, so none may be used before setupForQuotation has called
     * buildComponents.
     */
    private javax.swing.JButton invoiceButton;
    private javax.swing.JButton guideButton;
    private javax.swing.JButton salesNoteButton;
    private javax.swing.JButton voidButton;
    private javax.swing.JButton searchButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton costCenterButton;
    private javax.swing.JButton paymentTermsButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton statusButton;
    private javax.swing.JButton claimButton;
    private javax.swing.JButton issueDateButton;
    private javax.swing.JButton deliveryDateButton;
    private javax.swing.JButton purchaseOrderDateButton;
    private javax.swing.JButton dueDateButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton printButton;
    private javax.swing.JButton adjusterButton;
    private javax.swing.JButton sparePartsButton;
    private javax.swing.JButton menuButton;
    private javax.swing.JButton editButton;
    private javax.swing.JButton editDocumentButton;
    private javax.swing.JButton previewButton;
    private javax.swing.JButton removeDocumentButton;
    private javax.swing.JButton clearDeliveryButton;
    private javax.swing.JButton clearAdjusterButton;
    private javax.swing.JButton clearSparePartsButton;
    private javax.swing.JButton branchButton;
    private javax.swing.JButton sellerButton;
    private javax.swing.JButton viewDataButton;
    private javax.swing.JCheckBox firstRowTitleCheck;
    private javax.swing.JCheckBox frozenOkCheck;
    private javax.swing.JCheckBox extendedDetailCheck;
    private javax.swing.JCheckBox freshOkCheck;
    private javax.swing.JCheckBox immediateCheck;
    private javax.swing.JCheckBox totalizeCheck;
    private javax.swing.JLabel numberLabel;
    private javax.swing.JLabel addLabel;
    private javax.swing.JLabel observationsLabel;
    private javax.swing.JLabel orderDateLabel;
    private javax.swing.JLabel guideLabel;
    private javax.swing.JLabel exemptLabel;
    private javax.swing.JLabel taxLabel;
    private javax.swing.JLabel globalChargeLabel;
    private javax.swing.JLabel issueLabel;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JLabel dueLabel;
    private javax.swing.JLabel relatedDocsLabel;
    private javax.swing.JLabel netLabel;
    private javax.swing.JLabel vatLabel;
    private javax.swing.JLabel totalLabel;
    private javax.swing.JPanel totalsPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel notesPanel;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JPanel relatedPanel;
    private javax.swing.JPanel linkedDocsPanel;
    private javax.swing.JPanel docButtonsPanel;
    private javax.swing.JScrollPane notesScroll;
    private javax.swing.JScrollPane observationsScroll;
    private javax.swing.JScrollPane linkedDocsScroll;
    private javax.swing.JScrollPane extraDataScroll;
    private javax.swing.JTabbedPane mainTabs;
    private javax.swing.JLabel adjusterLabel;
    private javax.swing.JLabel deliveryDateLabel;
    private javax.swing.JLabel branchLabel;
    private javax.swing.JLabel costCenterLabel;
    private javax.swing.JLabel deliveryTermsLabel;
    private javax.swing.JLabel contactLabel;
    private javax.swing.JLabel departmentLabel;
    private javax.swing.JLabel contactEmailLabel;
    private javax.swing.JLabel contactPhoneLabel;
    private javax.swing.JLabel referenceLabel;
    private javax.swing.JLabel claimNumberLabel;
    private javax.swing.JLabel patenteLabel;
    private javax.swing.JLabel sparePartsLabel;
    private javax.swing.JLabel purchaseOrderLabel;
    private javax.swing.JLabel costLabel;
    private javax.swing.JLabel globalDiscountLabel;
    private javax.swing.JLabel productStatusLabel;
    private javax.swing.JLabel deliveryPlaceLabel;
    private javax.swing.JLabel marginLabel;
    private javax.swing.JLabel currencyLabel;
    private javax.swing.JLabel paymentTermsLabel;
    private javax.swing.JLabel clientLabel;
    private javax.swing.JLabel sellerLabel;
    private javax.swing.JMenuItem emailItem;
    private javax.swing.JMenuItem invoiceItem;
    private javax.swing.JMenuItem emailTechnicalItem;
    private javax.swing.JMenuItem printTechnicalItem;
    private javax.swing.JMenuItem fixNumberItem;
    private javax.swing.JMenuItem editDetailsItem;
    private javax.swing.JMenuItem viewAddressItem;
    private javax.swing.JMenuItem viewRevisionItem;
    private javax.swing.JPanel costCenterPanel;
    private javax.swing.JPanel deliveryTermsPanel;
    private javax.swing.JPanel contactPanel;
    private javax.swing.JPanel discountsPanel;
    private javax.swing.JPanel mainDataPanel;
    private javax.swing.JPanel departmentPanel;
    private javax.swing.JPanel contactEmailPanel;
    private javax.swing.JPanel sparePartsPanel;
    private javax.swing.JPanel productStatusPanel;
    private javax.swing.JPanel deliveryDatePanel;
    private javax.swing.JPanel datesPanel;
    private javax.swing.JPanel contactPhonePanel;
    private javax.swing.JPanel adjusterPanel;
    private javax.swing.JPanel deliveryPlacePanel;
    private javax.swing.JPanel extraDataContentPanel;
    private javax.swing.JPanel linkedDocsSouthPanel;
    private javax.swing.JPanel claimPanel;
    private javax.swing.JPanel purchaseOrderPanel;
    private javax.swing.JPanel extraDataHostPanel;
    private javax.swing.JPanel patentePanel;
    private javax.swing.JPanel referencePanel;
    private javax.swing.JPanel branchPanel;
    private javax.swing.JPanel sellerPanel;
    private javax.swing.JPopupMenu contextMenu;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JScrollPane discountsScroll;
    private javax.swing.JScrollPane detailsScroll;
    private javax.swing.JPopupMenu.Separator menuSeparator;
    private javax.swing.JTabbedPane detailsTabs;
    private javax.swing.JTable discountsTable;
    private javax.swing.JTable detailsTable;
    private javax.swing.JTable documentsTable;
    private javax.swing.JTextField costCenterField;
    private javax.swing.JTextField clientField;
    private javax.swing.JTextArea notesArea;
    private javax.swing.JTextField deliveryTermsField;
    private javax.swing.JTextField paymentTermsField;
    private javax.swing.JTextField contactField;
    private javax.swing.JTextField costField;
    private javax.swing.JTextField departmentField;
    private javax.swing.JTextField globalDiscountField;
    private javax.swing.JTextField contactEmailField;
    private javax.swing.JTextField sparePartsField;
    private javax.swing.JTextField statusField;
    private javax.swing.JTextField claimField;
    private javax.swing.JTextField productStatusField;
    private javax.swing.JTextField exemptField;
    private javax.swing.JTextField issueDateField;
    private javax.swing.JTextField deliveryDateField;
    private javax.swing.JTextField purchaseOrderDateField;
    private javax.swing.JTextField dueDateField;
    private javax.swing.JTextField contactPhoneField;
    private javax.swing.JTextField guideField;
    private javax.swing.JTextField taxField;
    private javax.swing.JTextField vatField;
    private javax.swing.JTextField adjusterField;
    private javax.swing.JTextField deliveryPlaceField;
    private javax.swing.JTextField marginField;
    private javax.swing.JTextField currencyField;
    private javax.swing.JTextField claimNumberField;
    private javax.swing.JTextField netField;
    private javax.swing.JTextField numberField;
    private javax.swing.JTextArea observationsArea;
    private javax.swing.JTextField purchaseOrderField;
    private javax.swing.JTextField patenteField;
    private javax.swing.JTextField hiddenReferenceField;
    private javax.swing.JTextField globalChargeField;
    private javax.swing.JTextField referenceField;
    private javax.swing.JTextField branchField;
    private javax.swing.JTextField totalField;
    private javax.swing.JTextField sellerField;

    /**
     * Report behind documentsTable; its "idDoc" extras supply the document ids used by
     * openLinkedDocument and removeLinkedDocument. It stays null until loadLinkedDocuments first
     * succeeds.
     */
    private reutil.Informe documentsModel;

}
