/*
 * Runs a six-tab wizard that registers a supplier purchase invoice. Tab 0 picks the supplier and
 * document address, tab 1 links dispatch guides, tab 2 builds the lines and totals, tab 3 collects
 * extra header data, tab 4 edits stock entries, and tab 5 numbers, saves, prints and records
 * payment. The step field is the only cursor through that flow: goNext validates and copies the
 * current tab into the shared Invoice before moving on, and goBack only moves back; both skip the
 * guides and stock tabs when they have nothing to do. The dialog is itself the listener for its
 * buttons, radios, some check boxes, tables and menu items, and the dispatch methods route each
 * event by its source to a private handler. Handlers change the Invoice, the selected guides or
 * the StockAllocator, then redraw through refreshTotals, refreshDetailTable or refreshStockTable
 * and call refreshButtons; resetInvoice puts everything back at tab 0 with a fresh Invoice.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.CostCenter;
import facturacion.ent.CreditNote;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DispatchGuideLine;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Impuesto;
import facturacion.ent.Invoice;
import facturacion.ent.PaymentCondition;
import facturacion.ent.PaymentMethod;
import facturacion.ent.Product2;
import facturacion.ent.PurchaseOrder;
import facturacion.ent.Supplier2;
import facturacion.ent.TaxProfile;
import facturacion.ent.Warehouse;
import reutil.Sucursal;
import reutil.MiTableModel;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Holds the wizard state in fields: the Invoice being built, the supplier and its chosen branch
 * address, the guides and purchase order being billed, the stock allocation, and the saved and
 * printed flags that gate the last tab. Because this object is the listener for everything, a new
 * control needs two things: a listener registration in buildComponents and a branch in the
 * matching dispatch method.
 */
public class PurchaseInvoiceDialog3 extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener
{
	/**
	 * Index of both the current wizard step and the current tab, from 0 (supplier) to 5
	 * (printing). refreshButtons enables and selects only this tab, so the value must stay within
	 * the six tabs that buildComponents adds.
	 */
	private int step = 0;
	/**
	 * Mode value passed unchanged to LineItemDialog, ServiceDetailDialog2 and
	 * DocumentDiscountDialog. resetInvoice sets it to 3.
	 */
	private int itemMode;

	/**
	 * The initializer and clearSupplier both replace this with a fresh Supplier2. refreshButtons
	 * treats a zero-length name as meaning no supplier has been chosen yet.
	 */
	private Supplier2 supplier = new Supplier2();
	/**
	 * Branch used as the document address. When null, loadSupplierAddress shows the head office
	 * address stored on the supplier itself.
	 */
	private Sucursal selectedAddress;
	/**
	 * Invoice being assembled. resetInvoice replaces it with a new object, so no handler should
	 * keep a reference to it across a reset.
	 */
	private Invoice invoice;
	/**
	 * Decides whether refreshButtons shows the red connection label; resetInvoice clears it.
	 */
	private boolean connectionLost = false;

	/**
	 * Reloaded by loadSupplier. Only its size is used: it sets the pending-guides text and decides
	 * whether goNext and goBack skip the guides tab.
	 */
	private Vector pendingGuides = new Vector();
	/**
	 * Guides linked to this invoice, kept index-aligned with invoice.guideLinks. addGuides appends
	 * to both lists, removeGuides removes the same index from both, and fillGuidesTable and goNext
	 * treat row i of the table as guideLinks.get(i).
	 */
	private Vector selectedGuides = new Vector();

	/**
	 * Set only by linkPurchaseOrder. When it is set, saveInvoice passes the order's number and
	 * type to the save call; otherwise both values go as -1.
	 */
	private PurchaseOrder purchaseOrder = null;

	/**
	 * Per-warehouse stock entries for the invoice lines, built by goNext when it leaves tab 2 with
	 * stockMode 1. The stock tab is skipped when stockMode is 0, so its handlers only run after
	 * this has been built.
	 */
	private StockAllocator stockUpdate = null;
	/**
	 * Stock option read by goNext at tab 2. With 1, stock entries are built, edited and saved with
	 * the invoice; with 0, the stock tab is skipped and an empty update list is saved.
	 */
	private int stockMode = 0;
	/**
	 * Warehouses in DocumentTypes.warehouseScope, loaded at tab 2. Its size decides whether the
	 * warehouse controls appear and whether the stock tab can be skipped.
	 */
	private Vector warehouses;

	/**
	 * Chosen by the user or looked up from the issue date. It survives resetInvoice, which applies
	 * it again to each new invoice.
	 */
	private AccountingPeriod selectedPeriod = null;

	/**
	 * Value from getDetailsOptional. With 0, leaving tab 2 requires at least one line; with 1,
	 * that tab shows the label saying details are optional.
	 */
	private int documentType = 0;
	/**
	 * The default payment condition and its payment method, loaded once in initialize.
	 * resetInvoice attaches them to each fresh invoice.
	 */
	private PaymentCondition companyData;
	private PaymentMethod companyBranch;

    /**
     * Preview panel drawn inside previewContainer. It receives the invoice when the user leaves
     * tab 4, and it prints the invoice on tab 5.
     */
    private InvoicePrinter6 previewPanel;

	/**
	 * If printed is false, goNext asks for confirmation before finishing. saved locks editing and
	 * the Back button, and it unlocks print, payment, Corregir and TERMINAR in refreshButtons.
	 */
	private boolean printed = false;
	private boolean saved = false;
	/**
	 * When either of these flags is set, or invoice.sourceId is nonzero, finishing closes the
	 * dialog instead of starting another invoice.
	 */
	private boolean finished = false;
	private boolean cancelled = false;

    /**
     * The dialog is shown only when initialize succeeds. On failure initialize has already
     * disposed it, so the constructor returns without ever making it visible.
     */
    public PurchaseInvoiceDialog3(JFrame parent, boolean modal)
    {
        super(parent, modal);
		if (!initialize())
		{
			return;
		}
        UtilI.showWindow(this);
    }

	/**
	 * Reprices each item line from the supplier price list, using the invoice's price mode and
	 * supplierId; discount and surcharge lines keep their values. The first failed lookup shows
	 * its error and stops, so lines after it keep their old prices.
	 */
	private void recalculateLines()
	{
		for (int i = 0; i < invoice.lines.size(); i++)
		{
			DocumentLine detail = (DocumentLine)invoice.lines.get(i);
			if (Product2.isItem(detail.lineType))
			{
				try
				{
					detail.applyPurchasePrice(AppContext.CatalogService.loadSupplierPrice(AppContext.Session, detail.productId, invoice.priceMode,
					  DocumentTypes.SUPPLIER_PRICE_TYPE, invoice.supplierId));
				}
				catch (Exception e)
				{
					UtilI.showError(this, e);
					return;
				}
				// Only the line table and the buttons are redrawn here, once per repriced line.
				// The totals fields are not rewritten by this method.
				refreshDetailTable();
				refreshButtons();
			}
		}
	}

    /**
     * The steps run in a fixed order. Components must exist before an error can be shown over
     * them, and companyData must be loaded before resetInvoice applies it. The listeners, the
     * preview panel and the settings must be in place before the first reset refreshes the
     * buttons. Any failure shows the error, disposes the dialog and returns false so the
     * constructor does not show it.
     */
    private boolean initialize()
	{
        buildComponents();

		// The user needs at least one of permissions 1300 or 1301 to open this dialog.
		if (!Permiso.ok(1300) &&
		  !Permiso.ok(1301))
		{
			UtilI.showError(this, "No tiene permiso para registrar este tipo de documento.");
			dispose();
			return false;
		}

		try
		{
			// Both values are kept for the whole life of the dialog and reused by every reset.
			companyData = AppContext.DataAccess.getDefaultPaymentCondition(AppContext.Session);
			companyBranch = AppContext.CatalogService.getPaymentMethod(AppContext.Session, companyData.methodId);
		}
		catch (Exception e)
		{
			UtilI.showError(this, e);
			dispose();
			return false;
		}

		guidesTable.getSelectionModel().addListSelectionListener(new SeriesSelectionListener(this));
		stockTable.getSelectionModel().addListSelectionListener(new ColumnSelectionListener(this));

		previewPanel = new InvoicePrinter6(this, previewContainer);

		// The funds row on the more-data tab is shown only when AppContext.fundsEnabled is set.
		fundsPanel.setVisible(AppContext.fundsEnabled);

		UtilI.centerPanel(moreDataPanel, moreDataTab);

		try
		{
			documentType = AppContext.CatalogService.getDetailsOptional(AppContext.Session);
		}
		catch (Exception e)
		{
			UtilI.showError(this, e);
			dispose();
			return false;
		}

		try
		{
			// Stored in a static field of DocumentTypes, so the value is shared with other code
			// and reloaded each time this dialog opens.
			DocumentTypes.purchaseSettings = AppContext.CatalogService.getPurchaseSettings(AppContext.Session);
		}
		catch (Exception e)
		{
			UtilI.showError(this, e);
			dispose();
			return false;
		}

		// The first reset builds the initial invoice and sets all button states.
		resetInvoice();

		return true;
	}

	
	
	/**
	 * Derives all navigation and enabling state from step, saved, the supplier name and the
	 * selected table rows. It is called after almost every change, so any control whose state
	 * depends on these values belongs here. The permission checks run last so that they override
	 * the enabling done above them.
	 */
	final void refreshButtons()
	{
		// Back is allowed from tab 1 onwards, but never after saving.
		backButton.setEnabled(step >= 1 && !saved);
		viewDataButton.setEnabled(supplier.name.length() != 0);
		// On tabs 0 and 1, Next needs a loaded supplier. From tab 2 it is always enabled, until
		// the last tab, where it becomes TERMINAR and is enabled only once the invoice is saved.
		nextButton.setEnabled(step > 1 || supplier.name.length() != 0);

		headOfficeButton.setEnabled(supplier.name.length() != 0);
		selectBranchButton.setEnabled(supplier.name.length() != 0);

		cancelButton.setEnabled(!saved);

		// All six tabs are disabled and only the current one is enabled again. This stops the user
		// from jumping between tabs with the mouse, so movement goes only through goNext and
		// goBack.
		for (int i = 0; i <= 5; i++)
		{
			tabs.setEnabledAt(i, false);
		}
		tabs.setEnabledAt(step, true);
		tabs.setSelectedIndex(step);

		if (step < 5)
		{
			nextButton.setText("Siguiente >");
		}
		else
		{
			nextButton.setText("TERMINAR");
			nextButton.setEnabled(saved);
		}

		// Once saved, the number can only be changed through the Corregir button, which calls
		// correctNumber.
		invoiceNumberField.setEditable(!saved);
		correctButton.setVisible(saved);

		saveButton.setEnabled(!saved);
		printButton.setEnabled(saved);
		paymentButton.setEnabled(saved);

		// Shown only on the lines tab, and only when details are optional (documentType 1).
		optionalLabel.setVisible(step == 2 && documentType == 1);

		// These four buttons act on the selected row or on the row count, so they are enabled from
		// the current state of the guides and stock tables.
		removeGuidesButton.setEnabled(guidesTable.getSelectedRow() != -1);
		removeStockButton.setEnabled(stockTable.getSelectedRow() != -1);
		removeAllButton.setEnabled(stockTable.getRowCount() != 0);
		editQuantityButton.setEnabled(stockTable.getSelectedRow() != -1);
		connectionLabel.setVisible(connectionLost);

		// Without permission 2205 the free-item button stays disabled whatever the step.
		if (!Permiso.ok(2205))
		{
			freeItemButton.setEnabled(false);
		}

		// Without permission 531 every stock-editing button is disabled. goNext and goBack also
		// use this permission when deciding whether the stock tab is worth showing.
		if (!Permiso.ok(531))
		{
			addStockButton.setEnabled(false);
			removeStockButton.setEnabled(false);
			removeAllButton.setEnabled(false);
			editQuantityButton.setEnabled(false);
		}
	}

    /**
     * Starts a new invoice at tab 0, keeping the previous issue date, the chosen accounting period
     * and the current branch. clearForm has to run after the new Invoice is created, because it
     * reads that invoice's number and issue date. The supplier is cleared last; its refreshButtons
     * call leaves the supplier-dependent buttons disabled.
     */
    private void resetInvoice()
	{
		step = 0;
		connectionLost = false;
		selectedGuides = new Vector();
		purchaseOrder = null;
		stockUpdate = null;

		Fecha dateValue;
		// The previous invoice's issue date is carried over to the next invoice. Only the first
		// invoice in the dialog gets a new Fecha.
		if (invoice != null && invoice.issueDate != null)
        {
			dateValue = invoice.issueDate;
		}
		else
		{
			dateValue = new Fecha();
		}
		invoice = new Invoice();
        invoice.issueDate = invoice.date = dateValue;

       	clearForm();
        if (selectedPeriod != null)
		{
			invoice.periodId = selectedPeriod.id;
			periodField.setText("" + selectedPeriod);
		}

		// The branch defaults to DocumentTypes.currentBranch. Permission 3 is needed to choose
		// another branch through pickBranchButton.
		invoice.branchId = DocumentTypes.currentBranch.id;
		branchField.setText(DocumentTypes.currentBranch.name);
		pickBranchButton.setEnabled(Permiso.ok(3));

		// The document-type radios are unlocked again here; goNext locks them when it leaves tab
		// 0.
		invoiceRadio.setEnabled(true);
		electronicRadio.setEnabled(true);

		// setPaymentCondition(0) sets paymentDays to 0 and makes the due date equal to the issue
		// date. After that, the company default condition is attached to the invoice and its
		// description is shown.
		setPaymentCondition(0);

		invoice.setPaymentCondition(companyData, companyBranch);
		paymentCondField.setText(companyData.description);

		saved = false;
		printed = false;
		itemMode = 3;
		refreshButtons();

		clearSupplier();
	}

    /**
     * Creates every control, lays it out with absolute coordinates, and registers this dialog as
     * its listener. The tabs are added in the order that step indexes them: supplier, guides,
     * invoice data, more data, stock and printing.
     */
    private void buildComponents()
	{
        defaultGroup = new ButtonGroup();
        stockGroup = new ButtonGroup();
        typeGroup = new ButtonGroup();
        pricesGroup = new ButtonGroup();
        popupMenu = new JPopupMenu();
        purchaseOrderItem = new JMenuItem();
        dispatchGuideItem = new JMenuItem();
        rootPanel = new JPanel();
        tabs = new JTabbedPane();
        supplierPanel = new JPanel();
        searchButton = new JButton();
        newButton = new JButton();
        supplierInfoPanel = new JPanel();
        rutField = new JTextField();
        nameField = new JTextField();
        rutLabel = new JLabel();
        nameLabel = new JLabel();
        notesLabel = new JLabel();
        shortNameLabel = new JLabel();
        shortNameField = new JTextField();
        viewDataButton = new JButton();
        observationsScroll = new JScrollPane();
        observationsArea = new JTextArea();
        step1Label = new JLabel();
        step3Label = new JLabel();
        invoiceRadio = new JRadioButton();
        electronicRadio = new JRadioButton();
        addressPanel = new JPanel();
        addressLabel = new JLabel();
        addressField = new JTextField();
        communeField = new JTextField();
        communeLabel = new JLabel();
        phoneLabel = new JLabel();
        phone1Field = new JTextField();
        phone2Field = new JTextField();
        arrowLabel1 = new JLabel();
        selectBranchButton = new JButton();
        headOfficeButton = new JButton();
        arrowLabel2 = new JLabel();
        defaultPurchaseCheck = new JCheckBox();
        step2Label = new JLabel();
        invoiceButtonPanel = new JPanel();
        invoiceHintLabel = new JLabel();
        menuButton = new JButton();
        guidesPanel = new JPanel();
        addGuideNumbersCheck = new JCheckBox();
        groupSameDescriptionCheck = new JCheckBox();
        groupSamePriceCheck = new JCheckBox();
        loadDetailsButton = new JButton();
        guidesStep1Label = new JLabel();
        guidesStep2Label = new JLabel();
        guidesScroll = new JScrollPane();
        guidesTable = new JTable();
        guideButtonsPanel = new JPanel();
        arrowLabel = new JLabel();
        addGuidesButton = new JButton();
        removeGuidesButton = new JButton();
        guidesPendingLabel = new JLabel();
        invoiceDataPanel = new JPanel();
        datesPanel = new JPanel();
        issueLabel = new JLabel();
        dueLabel = new JLabel();
        issueDateField = new JTextField();
        issueDateButton = new JButton();
        dueDateField = new JTextField();
        dueDateButton = new JButton();
        paymentCondField = new JTextField();
        paymentCondLabel = new JLabel();
        paymentTermsButton = new JButton();
        totalsPanel = new JPanel();
        netLabel = new JLabel();
        ivaLabel = new JLabel();
        totalLabel = new JLabel();
        netField = new JTextField();
        vatField = new JTextField();
        totalField = new JTextField();
        exemptLabel = new JLabel();
        exemptField = new JTextField();
        taxLabel = new JLabel();
        additionalTaxField = new JTextField();
        globalDiscountLabel = new JLabel();
        globalDiscountField = new JTextField();
        surchargeGlobalLabel = new JLabel();
        surchargeField = new JTextField();
        ivaRetLabel = new JLabel();
        ivaRetField = new JTextField();
        addPanel = new JPanel();
        addLabel = new JLabel();
        productButton = new JButton();
        serviceButton = new JButton();
        freeItemButton = new JButton();
        discountButton = new JButton();
        surchargeButton = new JButton();
        detailPanel = new JPanel();
        detailScroll = new JScrollPane();
        detailTable = new JTable();
        pricesWithTaxPanel = new JPanel();
        pricesWithTaxCheck = new JCheckBox();
        moreDataTab = new JPanel();
        moreDataPanel = new JPanel();
        attentionPanel = new JPanel();
        attentionLabel = new JLabel();
        attentionField = new JTextField();
        costCenterPanel = new JPanel();
        costCenterLabel = new JLabel();
        costCenterField = new JTextField();
        costCenterButton = new JButton();
        commentPanel = new JPanel();
        commentLabel = new JLabel();
        commentField = new JTextField();
        quotePanel = new JPanel();
        quoteLabel = new JLabel();
        quoteField = new JTextField();
        descriptionPanel = new JPanel();
        descriptionLabel = new JLabel();
        descriptionField = new JTextField();
        guidesInfoPanel = new JPanel();
        guidesLabel = new JLabel();
        guidesField = new JTextField();
        purchaseOrderPanel = new JPanel();
        purchaseOrderLabel = new JLabel();
        purchaseOrderField = new JTextField();
        periodPanel = new JPanel();
        periodLabel = new JLabel();
        periodField = new JTextField();
        periodButton = new JButton();
        fundsPanel = new JPanel();
        fundsLabel = new JLabel();
        fundsField = new JTextField();
        branchPanel = new JPanel();
        branchLabel = new JLabel();
        branchField = new JTextField();
        pickBranchButton = new JButton();
        stockPanel = new JPanel();
        stockScroll = new JScrollPane();
        stockTable = new JTable();
        stockWarehouseButton = new JButton();
        redistributeLabel = new JLabel();
        otherWarehouseLabel = new JLabel();
        stockButtonsPanel = new JPanel();
        addStockButton = new JButton();
        removeStockButton = new JButton();
        removeAllButton = new JButton();
        editQuantityButton = new JButton();
        stockEntriesLabel = new JLabel();
        printPanel = new JPanel();
        previewContainer = new JPanel();
        numberStepLabel = new JLabel();
        invoiceNumberField = new JTextField();
        correctButton = new JButton();
        step2SaveLabel = new JLabel();
        saveButton = new JButton();
        printStepLabel = new JLabel();
        showGuidesCheck = new JCheckBox();
        printButton = new JButton();
        paymentStepLabel = new JLabel();
        paymentButton = new JButton();
        connectionLabel = new JLabel();
        navPanel = new JPanel();
        backButton = new JButton();
        nextButton = new JButton();
        cancelButton = new JButton();
        optionalLabel = new JLabel();

        // The popup on the '...' button offers to load a purchase order or to show a hint about
        // billing dispatch guides. Both menu items are handled in actionPerformed.
        purchaseOrderItem.setText("Orden de Compra...");
        purchaseOrderItem.addActionListener(this);
        popupMenu.add(purchaseOrderItem);

        dispatchGuideItem.setText("Gu\u00eda de Despacho...");
        dispatchGuideItem.addActionListener(this);
        popupMenu.add(dispatchGuideItem);

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Factura de Compra");
        getContentPane().setLayout(new AbsoluteLayout());

        rootPanel.setLayout(new AbsoluteLayout());

        supplierPanel.setLayout(new AbsoluteLayout());

        searchButton.setText("BUSCAR");
        searchButton.addActionListener(this);
        supplierPanel.add(searchButton, new AbsoluteConstraints(621, 162, -1, -1));

        newButton.setText("NUEVO");
        newButton.addActionListener(this);
        supplierPanel.add(newButton, new AbsoluteConstraints(522, 162, -1, -1));

        supplierInfoPanel.setBorder(BorderFactory.createTitledBorder(null, "Proveedor Seleccionado", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        supplierInfoPanel.setLayout(new AbsoluteLayout());

        rutField.setEditable(false);
        supplierInfoPanel.add(rutField, new AbsoluteConstraints(108, 36, 110, -1));

        nameField.setEditable(false);
        supplierInfoPanel.add(nameField, new AbsoluteConstraints(108, 63, 290, -1));

        rutLabel.setText("RUT");
        supplierInfoPanel.add(rutLabel, new AbsoluteConstraints(18, 36, -1, -1));

        nameLabel.setText("Nombre");
        supplierInfoPanel.add(nameLabel, new AbsoluteConstraints(18, 63, -1, -1));

        notesLabel.setText("Observaciones");
        supplierInfoPanel.add(notesLabel, new AbsoluteConstraints(18, 117, -1, -1));

        shortNameLabel.setText("Nombre corto");
        supplierInfoPanel.add(shortNameLabel, new AbsoluteConstraints(18, 90, -1, -1));

        shortNameField.setEditable(false);
        supplierInfoPanel.add(shortNameField, new AbsoluteConstraints(108, 90, 144, -1));

        viewDataButton.setText("ver datos");
        viewDataButton.addActionListener(this);
        supplierInfoPanel.add(viewDataButton, new AbsoluteConstraints(320, 20, -1, -1));

        observationsArea.setEditable(false);
        observationsArea.setLineWrap(true);
        observationsScroll.setViewportView(observationsArea);

        supplierInfoPanel.add(observationsScroll, new AbsoluteConstraints(108, 117, 288, 70));

        supplierPanel.add(supplierInfoPanel, new AbsoluteConstraints(18, 18, 420, 210));

        step1Label.setForeground(new Color(0, 0, 255));
        step1Label.setText("1.- SELECCIONE PROVEEDOR");
        supplierPanel.add(step1Label, new AbsoluteConstraints(459, 117, -1, -1));

        step3Label.setForeground(new Color(0, 0, 255));
        step3Label.setText("3.- INDIQUE EL TIPO DEL DOCUMENTO :");
        supplierPanel.add(step3Label, new AbsoluteConstraints(459, 261, -1, -1));

        // invoiceRadio and electronicRadio share typeGroup, so only one can be selected. goNext
        // reads invoiceRadio at tab 0 to choose between the plain and the electronic
        // purchase-invoice types.
        typeGroup.add(invoiceRadio);
        invoiceRadio.setSelected(true);
        invoiceRadio.setText("FACTURA DE COMPRA");
        invoiceRadio.addItemListener(this);
        supplierPanel.add(invoiceRadio, new AbsoluteConstraints(486, 306, -1, -1));

        typeGroup.add(electronicRadio);
        electronicRadio.setText("FACTURA DE COMPRA ELECTR\u00d3NICA");
        electronicRadio.addItemListener(this);
        supplierPanel.add(electronicRadio, new AbsoluteConstraints(486, 333, -1, -1));

        addressPanel.setBorder(BorderFactory.createTitledBorder(null, "Direcci\u00f3n en Documento", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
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

        phone1Field.setEditable(false);
        addressPanel.add(phone1Field, new AbsoluteConstraints(110, 140, 110, -1));

        phone2Field.setEditable(false);
        addressPanel.add(phone2Field, new AbsoluteConstraints(230, 140, 110, -1));

        arrowLabel1.setText("->");
        addressPanel.add(arrowLabel1, new AbsoluteConstraints(90, 40, -1, -1));

        selectBranchButton.setText("SUCURSAL");
        selectBranchButton.addActionListener(this);
        addressPanel.add(selectBranchButton, new AbsoluteConstraints(270, 40, -1, -1));

        headOfficeButton.setText("CASA MATRIZ");
        headOfficeButton.addActionListener(this);
        addressPanel.add(headOfficeButton, new AbsoluteConstraints(110, 40, -1, -1));

        arrowLabel2.setText("->");
        addressPanel.add(arrowLabel2, new AbsoluteConstraints(250, 40, -1, -1));

        // For display only. loadSupplierAddress ticks it when the address shown is the supplier's
        // default purchase address.
        defaultPurchaseCheck.setText("Compra por defecto es aqu\u00ed");
        defaultPurchaseCheck.setEnabled(false);
        addressPanel.add(defaultPurchaseCheck, new AbsoluteConstraints(110, 170, -1, -1));

        supplierPanel.add(addressPanel, new AbsoluteConstraints(18, 234, 414, 210));

        step2Label.setForeground(new Color(0, 0, 255));
        step2Label.setText("2.- VERIFIQUE DIRECCI\u00d3N A LA QUE SE DIRIGE");
        supplierPanel.add(step2Label, new AbsoluteConstraints(459, 234, -1, -1));

        invoiceButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

        invoiceHintLabel.setFont(new Font("Arial", 3, 12));
        invoiceHintLabel.setText("Facturar documento...");
        invoiceButtonPanel.add(invoiceHintLabel);

        menuButton.setText("...");
        // This button uses a mouse listener, so mousePressed can open the popup at the point where
        // it was pressed.
        menuButton.addMouseListener(this);
        invoiceButtonPanel.add(menuButton);

        supplierPanel.add(invoiceButtonPanel, new AbsoluteConstraints(450, 27, 252, 27));

        tabs.addTab("Datos Proveedor", supplierPanel);

        guidesPanel.setLayout(new AbsoluteLayout());

        // These three options are read only by groupGuideItems and averagePrice. Changing them has
        // no effect until the guide details are loaded again.
        addGuideNumbersCheck.setSelected(true);
        addGuideNumbersCheck.setText("Agregar n\u00fameros de gu\u00edas al final de descripciones de productos.");
        guidesPanel.add(addGuideNumbersCheck, new AbsoluteConstraints(135, 315, -1, -1));

        groupSameDescriptionCheck.setSelected(true);
        groupSameDescriptionCheck.setText("Agrupar el mismo producto aunque tenga distintas descripciones en gu\u00edas.");
        guidesPanel.add(groupSameDescriptionCheck, new AbsoluteConstraints(135, 342, -1, -1));

        groupSamePriceCheck.setText("Agrupar el mismo producto aunque tenga distintos precios en gu\u00edas");
        guidesPanel.add(groupSamePriceCheck, new AbsoluteConstraints(135, 369, -1, -1));

        loadDetailsButton.setText("Cargar Detalles");
        loadDetailsButton.addActionListener(this);
        guidesPanel.add(loadDetailsButton, new AbsoluteConstraints(306, 414, -1, -1));

        guidesStep1Label.setForeground(new Color(0, 0, 255));
        guidesStep1Label.setText("Paso 1: DETERMINE GU\u00cdAS DE DESPACHO RELACIONADAS Y SI QUEDAN COMO TOTALMENTE FACTURADAS");
        guidesPanel.add(guidesStep1Label, new AbsoluteConstraints(36, 54, -1, -1));

        guidesStep2Label.setForeground(new Color(0, 0, 255));
        guidesStep2Label.setText("Paso 2: INDIQUE OPCIONES Y CARGUE DETALLES DE GU\u00cdAS A FACTURA (OPCIONAL)");
        guidesPanel.add(guidesStep2Label, new AbsoluteConstraints(36, 279, -1, -1));

        // fillGuidesTable replaces this initial model with four columns and makes the 'Facturada?'
        // column (index 3) editable. goNext reads that column as a Boolean.
        guidesTable.setModel(new SeriesTableModel(this, new Object[0][], new String[] {
                "N\u00famero", "Observaci\u00f3n", "Queda facturada?"
            }));
        guidesTable.addMouseListener(this);
        guidesScroll.setViewportView(guidesTable);

        guidesPanel.add(guidesScroll, new AbsoluteConstraints(36, 81, 666, 135));

        guideButtonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        arrowLabel.setText("--->");
        guideButtonsPanel.add(arrowLabel);

        addGuidesButton.setText("Agregar Gu\u00edas");
        addGuidesButton.addActionListener(this);
        guideButtonsPanel.add(addGuidesButton);

        removeGuidesButton.setText("Quitar Gu\u00edas");
        removeGuidesButton.addActionListener(this);
        guideButtonsPanel.add(removeGuidesButton);

        guidesPanel.add(guideButtonsPanel, new AbsoluteConstraints(396, 216, 306, 36));

        guidesPendingLabel.setText("EL PROVEEDOR TIENE X GU\u00cdAS POR FACTURAR");
        guidesPanel.add(guidesPendingLabel, new AbsoluteConstraints(36, 18, -1, -1));

        tabs.addTab("Gu\u00edas Facturadas", guidesPanel);

        invoiceDataPanel.setLayout(new AbsoluteLayout());

        datesPanel.setBorder(BorderFactory.createTitledBorder(null, "Fechas", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        datesPanel.setLayout(new AbsoluteLayout());

        issueLabel.setText("Emisi\u00f3n");
        datesPanel.add(issueLabel, new AbsoluteConstraints(18, 27, -1, -1));

        dueLabel.setText("Vencimiento");
        datesPanel.add(dueLabel, new AbsoluteConstraints(18, 81, -1, -1));

        issueDateField.setEditable(false);
        datesPanel.add(issueDateField, new AbsoluteConstraints(99, 27, 108, -1));

        issueDateButton.setText("...");
        issueDateButton.addActionListener(this);
        datesPanel.add(issueDateButton, new AbsoluteConstraints(207, 27, -1, -1));

        dueDateField.setEditable(false);
        datesPanel.add(dueDateField, new AbsoluteConstraints(99, 81, 108, -1));

        dueDateButton.setText("...");
        dueDateButton.addActionListener(this);
        datesPanel.add(dueDateButton, new AbsoluteConstraints(207, 81, -1, -1));

        paymentCondField.setEditable(false);
        paymentCondField.setToolTipText("En d\u00edas. Cada vez que lo modifica, la condici\u00f3n de pago de la factura es modificada autom\u00e1ticamente.");
        datesPanel.add(paymentCondField, new AbsoluteConstraints(99, 54, 108, -1));

        paymentCondLabel.setText("Cond. Pago");
        datesPanel.add(paymentCondLabel, new AbsoluteConstraints(18, 54, -1, -1));

        paymentTermsButton.setText("...");
        paymentTermsButton.addActionListener(this);
        datesPanel.add(paymentTermsButton, new AbsoluteConstraints(207, 54, -1, -1));

        invoiceDataPanel.add(datesPanel, new AbsoluteConstraints(18, 9, 270, 117));

        totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        totalsPanel.setLayout(new AbsoluteLayout());

        netLabel.setText("Neto");
        totalsPanel.add(netLabel, new AbsoluteConstraints(207, 50, -1, -1));

        ivaLabel.setText("IVA");
        totalsPanel.add(ivaLabel, new AbsoluteConstraints(207, 70, -1, -1));

        totalLabel.setText("Total");
        totalsPanel.add(totalLabel, new AbsoluteConstraints(207, 130, -1, -1));

        netField.setEditable(false);
        netField.setHorizontalAlignment(SwingConstants.RIGHT);
        // These read-only totals fields are routed to calcNetTax, calcVatTotal, calcExempt and
        // calcAdditionalTax through their action listeners.
        netField.addActionListener(this);
        totalsPanel.add(netField, new AbsoluteConstraints(270, 50, 81, -1));

        vatField.setEditable(false);
        vatField.setHorizontalAlignment(SwingConstants.RIGHT);
        vatField.addActionListener(this);
        totalsPanel.add(vatField, new AbsoluteConstraints(270, 70, 81, -1));

        totalField.setEditable(false);
        totalField.setHorizontalAlignment(SwingConstants.RIGHT);
        totalsPanel.add(totalField, new AbsoluteConstraints(270, 130, 81, -1));

        exemptLabel.setText("Exento");
        totalsPanel.add(exemptLabel, new AbsoluteConstraints(207, 30, -1, -1));

        exemptField.setEditable(false);
        exemptField.setHorizontalAlignment(SwingConstants.RIGHT);
        exemptField.addActionListener(this);
        totalsPanel.add(exemptField, new AbsoluteConstraints(270, 30, 81, -1));

        taxLabel.setText("+ IMP.");
        totalsPanel.add(taxLabel, new AbsoluteConstraints(207, 110, -1, -1));

        additionalTaxField.setEditable(false);
        additionalTaxField.setHorizontalAlignment(SwingConstants.RIGHT);
        additionalTaxField.addActionListener(this);
        totalsPanel.add(additionalTaxField, new AbsoluteConstraints(270, 110, 81, -1));

        globalDiscountLabel.setText("Dcto global");
        totalsPanel.add(globalDiscountLabel, new AbsoluteConstraints(27, 30, -1, -1));

        globalDiscountField.setEditable(false);
        globalDiscountField.setHorizontalAlignment(SwingConstants.RIGHT);
        totalsPanel.add(globalDiscountField, new AbsoluteConstraints(99, 30, 80, -1));

        surchargeGlobalLabel.setText("Rcgo global");
        totalsPanel.add(surchargeGlobalLabel, new AbsoluteConstraints(27, 50, -1, -1));

        surchargeField.setEditable(false);
        surchargeField.setHorizontalAlignment(SwingConstants.RIGHT);
        totalsPanel.add(surchargeField, new AbsoluteConstraints(99, 50, 80, -1));

        ivaRetLabel.setText("IVA Ret.");
        totalsPanel.add(ivaRetLabel, new AbsoluteConstraints(207, 90, -1, -1));

        ivaRetField.setEditable(false);
        ivaRetField.setHorizontalAlignment(SwingConstants.RIGHT);
        totalsPanel.add(ivaRetField, new AbsoluteConstraints(270, 90, 81, -1));

        invoiceDataPanel.add(totalsPanel, new AbsoluteConstraints(324, 9, 390, 171));

        addPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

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

        discountButton.setText("Descuento");
        discountButton.addActionListener(this);
        addPanel.add(discountButton);

        surchargeButton.setText("Recargo");
        surchargeButton.addActionListener(this);
        addPanel.add(surchargeButton);

        invoiceDataPanel.add(addPanel, new AbsoluteConstraints(135, 414, 576, 36));

        detailPanel.setBorder(BorderFactory.createTitledBorder("Detalles"));
        detailPanel.setLayout(new BorderLayout());

        // Starts empty; refreshDetailTable installs the six real columns. The Delete key goes to
        // deleteLineOnKey and double clicks go to editLine.
        detailTable.setModel(new DefaultTableModel(new Object [][] {

            }, new String [] {

            }));
        detailTable.addKeyListener(this);
        detailTable.addMouseListener(this);
        detailScroll.setViewportView(detailTable);

        detailPanel.add(detailScroll, BorderLayout.CENTER);

        invoiceDataPanel.add(detailPanel, new AbsoluteConstraints(18, 180, 693, 225));

        pricesWithTaxPanel.setBorder(BorderFactory.createTitledBorder("\u00bfPrecios con IVA?"));
        pricesWithTaxPanel.setLayout(new AbsoluteLayout());

        pricesWithTaxCheck.setText("Precios c/IVA");
        pricesWithTaxCheck.addItemListener(this);
        pricesWithTaxPanel.add(pricesWithTaxCheck, new AbsoluteConstraints(99, 18, -1, -1));

        invoiceDataPanel.add(pricesWithTaxPanel, new AbsoluteConstraints(18, 135, 270, 45));

        tabs.addTab("Datos Factura", invoiceDataPanel);

        // moreDataTab has a null layout. moreDataPanel gets fixed bounds below, and initialize
        // centers it with UtilI.centerPanel.
        moreDataTab.setLayout(null);

        moreDataPanel.setBorder(BorderFactory.createTitledBorder("M\u00e1s Datos"));
        moreDataPanel.setLayout(new BoxLayout(moreDataPanel, BoxLayout.Y_AXIS));

        attentionPanel.setLayout(new AbsoluteLayout());

        attentionLabel.setText("Atenci\u00f3n");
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

        moreDataPanel.add(costCenterPanel);

        commentPanel.setLayout(new AbsoluteLayout());

        commentLabel.setText("Comentario");
        commentPanel.add(commentLabel, new AbsoluteConstraints(18, 9, -1, -1));
        commentPanel.add(commentField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(commentPanel);

        quotePanel.setLayout(new AbsoluteLayout());

        quoteLabel.setText("Cotizaci\u00f3n");
        quotePanel.add(quoteLabel, new AbsoluteConstraints(18, 9, -1, -1));
        quotePanel.add(quoteField, new AbsoluteConstraints(153, 9, 110, -1));

        moreDataPanel.add(quotePanel);

        descriptionPanel.setLayout(new AbsoluteLayout());

        descriptionLabel.setText("Descripci\u00f3n");
        descriptionPanel.add(descriptionLabel, new AbsoluteConstraints(18, 9, -1, -1));
        descriptionPanel.add(descriptionField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(descriptionPanel);

        guidesInfoPanel.setLayout(new AbsoluteLayout());

        guidesLabel.setText("Gu\u00edas");
        guidesInfoPanel.add(guidesLabel, new AbsoluteConstraints(18, 9, -1, -1));
        guidesInfoPanel.add(guidesField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(guidesInfoPanel);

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

        fundsPanel.setLayout(new AbsoluteLayout());

        fundsLabel.setText("Rendici\u00f3n de Fondos");
        fundsPanel.add(fundsLabel, new AbsoluteConstraints(18, 9, -1, -1));

        fundsField.setEditable(false);
        fundsPanel.add(fundsField, new AbsoluteConstraints(153, 9, 110, -1));

        moreDataPanel.add(fundsPanel);

        branchPanel.setLayout(new AbsoluteLayout());

        branchLabel.setText("Sucursal");
        branchPanel.add(branchLabel, new AbsoluteConstraints(18, 9, -1, -1));

        branchField.setEditable(false);
        branchPanel.add(branchField, new AbsoluteConstraints(153, 9, 144, -1));

        pickBranchButton.setText("...");
        pickBranchButton.addActionListener(this);
        branchPanel.add(pickBranchButton, new AbsoluteConstraints(297, 9, 45, -1));

        moreDataPanel.add(branchPanel);

        moreDataTab.add(moreDataPanel);
        moreDataPanel.setBounds(108, 27, 540, 360);

        tabs.addTab("M\u00e1s Datos", moreDataTab);

        stockPanel.setLayout(new AbsoluteLayout());

        // Holds four empty placeholder rows until refreshStockTable fills it from the
        // StockAllocator.
        stockTable.setModel(new DefaultTableModel(new Object[][] { {}, {}, {}, {} }, new String [] {

            }));
        stockTable.addMouseListener(this);
        stockScroll.setViewportView(stockTable);

        stockPanel.add(stockScroll, new AbsoluteConstraints(18, 36, 693, 288));

        stockWarehouseButton.setText("...");
        stockWarehouseButton.addActionListener(this);
        stockPanel.add(stockWarehouseButton, new AbsoluteConstraints(20, 420, -1, -1));

        redistributeLabel.setText("-> Para redistribuir la cantidad entrante de un \u00edtem a bodegas, haga doble click sobre \u00e9l.");
        stockPanel.add(redistributeLabel, new AbsoluteConstraints(18, 333, -1, -1));

        otherWarehouseLabel.setText("Usar otra bodega en primera instancia");
        stockPanel.add(otherWarehouseLabel, new AbsoluteConstraints(70, 420, -1, -1));

        stockButtonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        addStockButton.setText("Agregar \u00cdtem");
        addStockButton.addActionListener(this);
        stockButtonsPanel.add(addStockButton);

        removeStockButton.setText("Quitar \u00cdtem");
        removeStockButton.addActionListener(this);
        stockButtonsPanel.add(removeStockButton);

        removeAllButton.setText("Quitar Todos");
        removeAllButton.addActionListener(this);
        stockButtonsPanel.add(removeAllButton);

        editQuantityButton.setText("Modificar Cantidad");
        editQuantityButton.addActionListener(this);
        stockButtonsPanel.add(editQuantityButton);

        stockPanel.add(stockButtonsPanel, new AbsoluteConstraints(180, 351, 531, 36));

        stockEntriesLabel.setText("ENTRADAS de \u00cdtems a BODEGA :");
        stockPanel.add(stockEntriesLabel, new AbsoluteConstraints(18, 18, -1, -1));

        tabs.addTab("Actualizaci\u00f3n Stock", stockPanel);

        printPanel.setLayout(new AbsoluteLayout());

        previewContainer.setBorder(BorderFactory.createTitledBorder(null, "Preview", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        previewContainer.setLayout(new BorderLayout());
        printPanel.add(previewContainer, new AbsoluteConstraints(10, 10, 370, 440));

        numberStepLabel.setForeground(new Color(0, 0, 255));
        numberStepLabel.setText("PASO 1: Ingresar el N\u00daMERO de la Factura-de-compra");
        printPanel.add(numberStepLabel, new AbsoluteConstraints(432, 72, -1, -1));

        invoiceNumberField.setHorizontalAlignment(SwingConstants.RIGHT);
        invoiceNumberField.addActionListener(this);
        printPanel.add(invoiceNumberField, new AbsoluteConstraints(522, 117, 72, -1));

        correctButton.setText("Corregir...");
        correctButton.addActionListener(this);
        printPanel.add(correctButton, new AbsoluteConstraints(594, 117, -1, -1));

        step2SaveLabel.setForeground(new Color(0, 0, 255));
        step2SaveLabel.setText("PASO 2: GUARDAR");
        printPanel.add(step2SaveLabel, new AbsoluteConstraints(432, 162, -1, -1));

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        printPanel.add(saveButton, new AbsoluteConstraints(522, 198, -1, -1));

        printStepLabel.setForeground(new Color(0, 0, 255));
        printStepLabel.setText("PASO 3: IMPRIMIR");
        printPanel.add(printStepLabel, new AbsoluteConstraints(432, 243, -1, -1));

        showGuidesCheck.setText("Indicar GU\u00cdAS DE DESPACHO en el detalle");
        showGuidesCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        showGuidesCheck.setMargin(new Insets(0, 0, 0, 0));
        showGuidesCheck.addItemListener(this);
        printPanel.add(showGuidesCheck, new AbsoluteConstraints(432, 270, -1, -1));

        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        printPanel.add(printButton, new AbsoluteConstraints(522, 288, -1, -1));

        paymentStepLabel.setForeground(new Color(0, 0, 255));
        paymentStepLabel.setText("PASO 4: Registrar Pago (opcional)");
        printPanel.add(paymentStepLabel, new AbsoluteConstraints(432, 342, -1, -1));

        paymentButton.setText("Pago...");
        paymentButton.addActionListener(this);
        printPanel.add(paymentButton, new AbsoluteConstraints(522, 378, -1, -1));

        connectionLabel.setFont(new Font("Tahoma", 1, 11));
        connectionLabel.setForeground(new Color(255, 0, 0));
        connectionLabel.setText("<HTML><U>CONEXI\u00d3N INTERRUMPIDA...</U></YHTML>");
        connectionLabel.addMouseListener(this);
        printPanel.add(connectionLabel, new AbsoluteConstraints(531, 180, -1, -1));

        tabs.addTab("Impresi\u00f3n", printPanel);

        // The tab pane and the navigation panel share rootPanel. The Back, Next and Cancel buttons
        // sit outside the tabs, so they stay visible on every step.
        rootPanel.add(tabs, new AbsoluteConstraints(5, -1, 740, 480));

        navPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        backButton.setText("< Atr\u00e1s");
        backButton.addActionListener(this);
        navPanel.add(backButton);

        nextButton.setText("Siguiente >");
        nextButton.addActionListener(this);
        navPanel.add(nextButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        navPanel.add(cancelButton);

        rootPanel.add(navPanel, new AbsoluteConstraints(432, 477, 300, 30));

        optionalLabel.setText("REGISTRAR LOS DETALLES ES OPCIONAL.");
        rootPanel.add(optionalLabel, new AbsoluteConstraints(40, 490, -1, -1));

        getContentPane().add(rootPanel, new AbsoluteConstraints(0, 0, 750, 520));

        pack();
    }

	
	/**
	 * Routes each action event by comparing its source with each control in turn. The handler
	 * names do not always match the button labels. For example, discountButton runs
	 * addServiceItem, which opens the discount picker, and surcharges are added through
	 * addProductItem. A source that is not listed here does nothing.
	 */
	public void actionPerformed(ActionEvent e)
	{
        if (e.getSource() == searchButton)
		{
			searchSupplier(e);
		}
		else if (e.getSource() == newButton)
		{
			chooseSupplierFromList(e);
		}
		else if (e.getSource() == viewDataButton)
		{
			newSupplier(e);
		}
		else if (e.getSource() == selectBranchButton)
		{
			selectBranch(e);
		}
		else if (e.getSource() == headOfficeButton)
		{
			clearAddress(e);
		}
		else if (e.getSource() == loadDetailsButton)
		{
			groupGuideItems(e);
		}
		else if (e.getSource() == addGuidesButton)
		{
			addGuides(e);
		}
		else if (e.getSource() == removeGuidesButton)
		{
			removeGuides(e);
		}
		else if (e.getSource() == issueDateButton)
		{
			pickIssueDate(e);
		}
		else if (e.getSource() == dueDateButton)
		{
			pickDueDate(e);
		}
		else if (e.getSource() == paymentTermsButton)
		{
			// The payment-terms button runs chooseAddress, which picks a payment condition.
			chooseAddress(e);
		}
		else if (e.getSource() == netField)
		{
			calcNetTax(e);
		}
		else if (e.getSource() == vatField)
		{
			calcVatTotal(e);
		}
		else if (e.getSource() == exemptField)
		{
			calcExempt(e);
		}
		else if (e.getSource() == additionalTaxField)
		{
			calcAdditionalTax(e);
		}
		else if (e.getSource() == productButton)
		{
			// productButton adds a catalog product line, serviceButton adds a service line, and
			// freeItemButton adds a free-text line.
			addServiceFromStock(e);
		}
		else if (e.getSource() == serviceButton)
		{
			addFreeItem(e);
		}
		else if (e.getSource() == freeItemButton)
		{
			addFreeItemLine(e);
		}
		else if (e.getSource() == discountButton)
		{
			addServiceItem(e);
		}
		else if (e.getSource() == surchargeButton)
		{
			addProductItem(e);
		}
		else if (e.getSource() == costCenterButton)
		{
			chooseCostCenter(e);
		}
		else if (e.getSource() == periodButton)
		{
			pickPeriod(e);
		}
		else if (e.getSource() == pickBranchButton)
		{
			// pickBranchButton runs chooseWarehouse, which sets the invoice's own branch.
			chooseWarehouse(e);
		}
		else if (e.getSource() == stockWarehouseButton)
		{
			pickStockWarehouse(e);
		}
		else if (e.getSource() == addStockButton)
		{
			addStockItem(e);
		}
		else if (e.getSource() == removeStockButton)
		{
			removeStockItem(e);
		}
		else if (e.getSource() == removeAllButton)
		{
			removeAllStock(e);
		}
		else if (e.getSource() == editQuantityButton)
		{
			editStockQuantity(e);
		}
		else if (e.getSource() == invoiceNumberField)
		{
			// Pressing Enter in the number field saves, just as the Guardar button does.
			onNumberEntered(e);
		}
		else if (e.getSource() == correctButton)
		{
			correctNumber(e);
		}
		else if (e.getSource() == saveButton)
		{
			saveDocument(e);
		}
		else if (e.getSource() == printButton)
		{
			printPreview(e);
		}
		else if (e.getSource() == paymentButton)
		{
			openPaymentDialog(e);
		}
		else if (e.getSource() == backButton)
		{
			goBack(e);
		}
		else if (e.getSource() == nextButton)
		{
			goNext(e);
		}
		else if (e.getSource() == cancelButton)
		{
			// Cancel throws away the current invoice and restarts at tab 0 without closing the
			// dialog.
			restart(e);
		}
		else if (e.getSource() == purchaseOrderItem)
		{
			linkPurchaseOrder(e);
		}
		else if (e.getSource() == dispatchGuideItem)
		{
			showGuideHelp(e);
		}
	}

	
	/**
	 * A radio button fires on both selection and deselection; each handler checks isSelected so
	 * that only the newly selected button acts.
	 */
	public void itemStateChanged(ItemEvent e)
	{
        if (e.getSource() == invoiceRadio)
		{
			onPaperSelected(e);
		}
		else if (e.getSource() == electronicRadio)
		{
			onElectronicSelected(e);
		}
		else if (e.getSource() == pricesWithTaxCheck)
		{
			togglePricesWithTax(e);
		}
		else if (e.getSource() == showGuidesCheck)
		{
			setGuideGrouping(e);
		}
	}

	
	/**
	 * Only the detail table registers this listener, and deleteLineOnKey acts only on the Delete
	 * key.
	 */
	public void keyPressed(KeyEvent e)
	{
        if (e.getSource() == detailTable)
		{
			deleteLineOnKey(e);
		}
	}
	
	public void keyReleased(KeyEvent e){}
	public void keyTyped(KeyEvent e){}

	
	/**
	 * The table handlers act only on double clicks. The connection label shows its explanation on
	 * any click.
	 */
	public void mouseClicked(MouseEvent e)
	{
		if (e.getSource() == guidesTable)
		{
			editGuide(e);
		}
		else if (e.getSource() == detailTable)
		{
			editLine(e);
		}
		else if (e.getSource() == stockTable)
		{
			editStockRow(e);
		}
		else if (e.getSource() == connectionLabel)
		{
			showConnectionWarning(e);
		}
	}

	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}

	
	/**
	 * The popup opens when the mouse is pressed, not when it is clicked.
	 */
	public void mousePressed(MouseEvent e)
	{
		if (e.getSource() == menuButton)
		{
			showPopup(e);
		}
	}

	public void mouseReleased(MouseEvent e){}


	/**
	 * Picks a payment condition, loads its payment method, stores both on the invoice, shows the
	 * description and recomputes the due date from the condition's day count. If the picker is
	 * cancelled or the method lookup fails, the invoice is left unchanged.
	 */
	private void chooseAddress(ActionEvent e)
	{
		PaymentTermSearchDialog dialog = new PaymentTermSearchDialog(this, true);
		if (dialog.getResult() == null)
		{
			return;
		}
		PaymentCondition address = (PaymentCondition)dialog.getResult();

		PaymentMethod branch;
		try
		{
			branch = AppContext.CatalogService.getPaymentMethod(AppContext.Session, address.methodId);
		}
		catch (Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}
		invoice.setPaymentCondition(address, branch);
		paymentCondField.setText(address.description);
		setPaymentCondition(address.days);
	}

	/**
	 * On a double click, opens a non-modal view of the guide in the selected row. The row index
	 * can be used on selectedGuides because fillGuidesTable writes one row per guide, in the same
	 * order.
	 */
	private void editGuide(MouseEvent e)
	{
		if (e.getClickCount() == 2 && guidesTable.getSelectedRow() != -1)
		{
			int row = guidesTable.getSelectedRow();
			new ConsultaGuiaDespacho(this, false, ((DispatchGuide)selectedGuides.get(row)).number,
			  ((DispatchGuide)selectedGuides.get(row)).tipo,
			  ((DispatchGuide)selectedGuides.get(row)).ownerId);
		}
	}

	/**
	 * Adds the surcharge chosen in SurchargeDialog with quantity 1. invoice.buildLines expands the
	 * template into one or more lines, and all of them are appended before the totals are redrawn.
	 * lineNumber is the current line count plus one; for example, it is 4 when three lines already
	 * exist.
	 */
	private void addProductItem(ActionEvent e)
	{
		SurchargeDialog dialog = new SurchargeDialog(this, true);
		if (dialog.getResult() == null)
		{
			return;
		}
		Product2 data = (Product2)dialog.getResult();

		DocumentLine detail = new DocumentLine();
		detail.quantity = new BigDecimal("1");
		detail.lineNumber = invoice.getLines().size() + 1;
		detail.description = data.description;
		detail.productId = data.id;
		detail.lineType = data.itemType;
		detail.percent = data.percent;
		detail.tax = new Impuesto(data.taxProfile);

		Vector lines;
		try
		{
			lines = invoice.buildLines(detail, data);
		}
		catch (Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}
		for (DocumentLine line : (Vector<DocumentLine>)lines)
		{
			invoice.addLine(line);
		}

		refreshTotals();
		refreshButtons();
	}

	/**
	 * Same flow as addProductItem, except that the template comes from SelectDiscountDialog.
	 */
	private void addServiceItem(ActionEvent e)
	{
		SelectDiscountDialog dialog = new SelectDiscountDialog(this, true);
		if (dialog.getSelection() == null)
		{
			return;
		}
		Product2 data = (Product2)dialog.getSelection();

		DocumentLine detail = new DocumentLine();
		detail.quantity = new BigDecimal("1");
		detail.lineNumber = invoice.getLines().size() + 1;
		detail.description = data.description;
		detail.productId = data.id;
		detail.lineType = data.itemType;
		detail.percent = data.percent;
		detail.tax = new Impuesto(data.taxProfile);

		Vector lines;
		try
		{
			lines = invoice.buildLines(detail, data);
		}
		catch (Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}
		for (DocumentLine line : (Vector<DocumentLine>)lines)
		{
			invoice.addLine(line);
		}

		refreshTotals();
		refreshButtons();
	}

	/**
	 * Asks for the quantity first, then the service, then lets ServiceDetailDialog2 edit the
	 * prepared line. Cancelling any of the three dialogs abandons the line without touching the
	 * invoice.
	 */
	private void addFreeItem(ActionEvent e)
	{
		BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L,
		  false, DocumentTypes.quantityDecimals);
		if (quantity == null)
		{
			return;
		}
		DocumentLine detail = new DocumentLine();
		detail.lineNumber = invoice.lines.size() + 1;
		detail.quantity = quantity;

		ServiceSearchDialog searchDialog = new ServiceSearchDialog(this, true);
		if (searchDialog.getResult() == null)
		{
			return;
		}
		Product2 data = searchDialog.getResult();
		detail.description = data.description;
		detail.productId = data.id;
		detail.lineType = data.itemType;
		detail.code = data.code;
		detail.tax = new Impuesto(data.taxProfile);

		ServiceDetailDialog2 dialog = new ServiceDetailDialog2(this, true,
		  detail, invoice, itemMode);
		if (dialog.getResult() == null)
		{
			return;
		}
		detail = (DocumentLine)dialog.getResult();

		invoice.addLine(detail);
		refreshTotals();
		refreshButtons();
	}

	/**
	 * Removes the selected guides from both selectedGuides and the invoice's guide links. The rows
	 * are sorted and removed from the highest index down, so each removal does not shift the
	 * indexes still to be removed. For example, rows {1, 3} remove 3 first and then 1.
	 */
	private void removeGuides(ActionEvent e)
	{
		int rows[] = guidesTable.getSelectedRows();
		Arrays.sort(rows);
		Vector detailsToDelete = new Vector();
		for (int i = rows.length - 1; i >= 0; i--)
		{
			selectedGuides.remove(rows[i]);
			invoice.removeGuideLink(rows[i]);
		}
		refreshGuideNumbers();
		fillGuidesTable();
		refreshButtons();
	}

	/**
	 * Passes the keys of the guides already linked to the selection dialog. The chosen guides are
	 * appended both to selectedGuides and to the invoice's guide references, in the same order,
	 * which keeps the two lists aligned.
	 */
	private void addGuides(ActionEvent e)
	{
		Vector selectables = DispatchGuideLine.toKeys(invoice.guideLinks);

		DocumentSelectionDialog dialog = new DocumentSelectionDialog(this, true,
		  supplier.id, selectables);
		if (dialog.getSelection().size() == 0)
		{
			return;
		}

		for (DispatchGuide data : (Vector<DispatchGuide>)dialog.getSelection())
		{
			selectedGuides.add(data);
			invoice.addGuideRef(data.toReference());
		}

		refreshGuideNumbers();
		fillGuidesTable();
		refreshButtons();
	}

	/**
	 * Builds a comma-separated list of guide numbers. For example, guides 101 and 205 give
	 * "101,205"; no guides give an empty string. The list is stored on the invoice and in the
	 * guides field of tab 3.
	 */
	private void refreshGuideNumbers()
	{
		String numbers = "";
		for (int i = 0; i < selectedGuides.size(); i++)
		{
			if (i != 0)
			{
				numbers += ",";
			}
			numbers += ((DispatchGuide)selectedGuides.get(i)).number;
		}
		invoice.guideNumbers = numbers;
		guidesField.setText(numbers);
	}
	
	/**
	 * Computes one unit price for a merged line from the matching lines of all selected guides. A
	 * line matches when it has the same product id and, unless grouping across descriptions is on,
	 * the same description ignoring case. Each match is copied before its unitPrice is set to the
	 * net or gross price for the price mode and recalculated, so the guide's own line is not
	 * altered. The price is the summed total divided by the summed quantity, then shortened as
	 * shown below.
	 */
	private BigDecimal averagePrice(DocumentLine detail, String description)
	{
		BigDecimal totalQuantityInGuides = BigDecimal.ZERO;
		BigDecimal totalValueInGuides = BigDecimal.ZERO;
		Vector sameLines = new Vector();
		for (int i = 0; i < selectedGuides.size(); i++)
		{
			DispatchGuide data = (DispatchGuide)selectedGuides.get(i);
			for (int j = 0; j < data.getLines().size(); j++)
			{
				DocumentLine line = ((DocumentLine)data.getLines().get(j)).copy();
				if (line.productId == detail.productId &&
					(groupSameDescriptionCheck.isSelected() ||
					 line.description.equalsIgnoreCase(description)))
				{
					if (invoice.priceMode == 0)
					{
						line.unitPrice = line.netPrice;
					}
					else
					{
						line.unitPrice = line.grossPrice;
					}
					line.calculate(invoice.amountDecimals, invoice.priceMode, invoice.totals.taxRate);
					
					totalQuantityInGuides = totalQuantityInGuides.add(line.quantity);
					totalValueInGuides = totalValueInGuides.add(line.total);
					sameLines.add(line);
				}
			}
		}
		
		//se calcula el promedio de precios
		DocumentLine test = new DocumentLine();
		// Reference price at six decimals. Example: suppose calculate gives a total of 300 for 3
		// units and 220 for 2 units; 520 / 5 then gives 104.000000.
		test.quantity = totalQuantityInGuides;
		test.unitPrice = totalValueInGuides.divide(totalQuantityInGuides, 6, BigDecimal.ROUND_HALF_UP);
		test.tax = detail.tax;
		test.calculate(invoice.amountDecimals, invoice.priceMode, invoice.totals.taxRate);
		
		//hay deficiencias de aritmética, vea... calculo el
		//precio promedio con menos decimales para ver si el total
		//también me da igual... (aunque el precio sea levemente modificado)
		for (int decimals = 0; decimals < 6; decimals++)
		{
			// Tries 0 to 5 decimals and returns the first, shortest price whose recalculated total
			// equals the six-decimal total. In the example above, 104 with 0 decimals already
			// matches. If no shorter price matches, the six-decimal price is kept.
			DocumentLine test2 = new DocumentLine();
			test2.quantity = totalQuantityInGuides;
			test2.unitPrice = totalValueInGuides.divide(totalQuantityInGuides, decimals, BigDecimal.ROUND_HALF_UP);
			test2.tax = detail.tax;
			test2.calculate(invoice.amountDecimals, invoice.priceMode, invoice.totals.taxRate);
			
			if (test2.total.compareTo(test.total) == 0)
			{
				return test2.unitPrice;
			}
		}
		
		return test.unitPrice;
	}
	
	/**
	 * Rebuilds the invoice lines from all selected guides. Lines are merged according to the
	 * grouping check boxes, and guide numbers are optionally appended to descriptions; then the
	 * wizard moves to the next tab. Every existing line is removed first, so lines entered by hand
	 * before loading are discarded.
	 */
	private void groupGuideItems(ActionEvent e)
	{
		//limpia todo
		for (int i = invoice.getLines().size() - 1; i >= 0; i--)
		{
			invoice.removeLine(i);
		}

		//hace foto del original
		Vector origin = new Vector();
		// origin holds one list per invoice line, in line order, naming the guide references that
		// line came from. Entries are added only where a line is added or merged below, which
		// keeps origin.get(k) matched with line k.
		for (int i = 0; i < selectedGuides.size(); i++)
		{
			DispatchGuide data = (DispatchGuide)selectedGuides.get(i);
			Vector detailMaster = data.getLines();

			for (int j = 0; j < detailMaster.size(); j++)
			{
				DocumentLine detail = (DocumentLine)detailMaster.get(j);
				// Each guide line's unitPrice is set to its net or gross price according to the
				// invoice's price mode. Prices are therefore compared in the same basis as the
				// invoice.
				if (invoice.priceMode == 0)
				{
					detail.unitPrice = detail.netPrice;
				}
				else
				{
					detail.unitPrice = detail.grossPrice;
				}
			}
			
			for (int j = 0; j < detailMaster.size(); j++)
			{
				DocumentLine detail = (DocumentLine)detailMaster.get(j);
				boolean addItem = true;
				for (int k = 0; k < invoice.lines.size(); k++)
				{
					DocumentLine detail2 = (DocumentLine)invoice.lines.get(k);
					// Skips invoice line k unless all of these hold. First, the products match:
					// the same nonzero id, or ids summing to zero with descriptions equal ignoring
					// case. Second, the descriptions match, or grouping across descriptions is on.
					// Third, unit price and discount both match, or grouping across prices is on.
					// Because && binds tighter than ||, the price check box applies only to that
					// last price-and-discount test.
					if (!((detail.productId != 0
					  && detail.productId == detail2.productId)
					  || (detail.productId + detail2.productId == 0
					  && detail.description.equalsIgnoreCase(detail2.description)))
					  || (!detail.description.equalsIgnoreCase(detail2.description)
					  && !groupSameDescriptionCheck.isSelected())
					  || (detail.unitPrice.compareTo(detail2.unitPrice) != 0
					  || detail.discountPercent.compareTo(detail2.discountPercent) != 0)
					  && !groupSamePriceCheck.isSelected())
					{
						continue;
					}
					// On a merge the quantities are added. If the descriptions differ, the catalog
					// description replaces the existing one. If price or discount differ, the
					// discount is zeroed and averagePrice supplies a combined unit price. The
					// guide's reference is then added to origin for line k.
					detail2.quantity = detail2.quantity.add(detail.quantity);

					if (!detail.description.equalsIgnoreCase(detail2.description))
					{
						String description;
						try
						{
							description = AppContext.CatalogService.getProductDescription(AppContext.Session, detail2.productId);
						}
						catch (Exception ex)
						{
							UtilI.showError(this, ex);
							return;
						}
						detail2.description = description;
					}
					
					if (detail.unitPrice.compareTo(detail2.unitPrice) != 0
					  || detail.discountPercent.compareTo(detail2.discountPercent) != 0)
					{
						detail2.discountPercent = BigDecimal.ZERO;
						detail2.unitPrice = averagePrice(detail2, detail.description);
					}
					
					((Vector)origin.get(k)).add(data.toReference());
					invoice.recalculate();
					addItem = false;
					break;
				}
				// No existing line matched. A product line first gets its tax profile reloaded
				// from the catalog; then the guide line is appended, and origin gets a new
				// one-element list for it.
				if (addItem)
				{
					if (detail.productId != 0)
					{
						Impuesto tax;
						try
						{
							tax = AppContext.CatalogService.loadTaxInfo(AppContext.Session, detail.productId);
						}
						catch (Exception ex)
						{
							UtilI.showError(this, ex);
							return;
						}
						detail.tax = new Impuesto(tax);
					}
					
					invoice.addLine(detail);

					Vector itemOrigins = new Vector();
					itemOrigins.add(data.toReference());
					origin.add(itemOrigins);
				}
			}
		}

		// Appends the guide numbers to each description. Duplicate references (same number and
		// type) are removed by scanning from the end, which keeps the first occurrence. Example:
		// origins 101, 101, 205 become 101, 205, and the description gains " (según guías 101,
		// 205)". A single origin adds " (según guía 101)" instead.
		if (addGuideNumbersCheck.isSelected())
		{
			for (int i = 0; i < invoice.getLines().size(); i++)
			{
				DocumentLine detail = (DocumentLine)invoice.getLines().get(i);

				Vector notes = (Vector)origin.get(i);
				for (int j = notes.size() - 1; j >= 1; j--)
				{
					long number = ((CreditNote)notes.get(j)).number;
					int type = ((CreditNote)notes.get(j)).type;

					boolean ok = false;
					for (int k = 0; k < j; k++)
					{
						if (((CreditNote)notes.get(k)).number == number &&
						  ((CreditNote)notes.get(k)).type == type)
						{
							ok = true;
							break;
						}
					}
					if (ok)
					{
						notes.removeElementAt(j);
					}
				}

				if (notes.size() == 1)
				{
					long number = ((CreditNote)notes.get(0)).number;
					detail.description += " (según guía " + number + ")";
				}
				else
				{
					long number = ((CreditNote)notes.get(0)).number;
					String numbers = " (según guías " + number;

					for (int i2 = 1; i2 < notes.size(); i2++)
					{
						long newNumber = ((CreditNote)notes.get(i2)).number;
						numbers += ", " + newNumber;
					}
					detail.description += numbers + ")";
				}
			}
		}

		refreshTotals();
		// Leaves the guides tab as if Next had been pressed, which also copies the 'Facturada?'
		// flags from the guides table into the links.
		goNext(null);
	}

	/**
	 * Removes group 0 repeatedly until copyUpdates returns an empty list, which empties the
	 * allocation.
	 */
	private void removeAllStock(ActionEvent e)
	{
		while (stockUpdate.copyUpdates().size() != 0)
		{
			stockUpdate.removeGroup(0);
		}
		refreshStockTable();
		refreshButtons();
	}

	/**
	 * Translates the selected table row into a group index with groupIndexOf before reading and
	 * changing that group's quantity. The prompt starts from the current quantity, and
	 * setItemQuantity may reject the new value by throwing.
	 */
	private void editStockQuantity(ActionEvent e)
	{
		int row = stockTable.getSelectedRow();
		int detailRow = stockUpdate.groupIndexOf(row);

		BigDecimal quantity = UtilI.askDecimal(this, "Cantidad",
		  stockUpdate.getGroup(detailRow).quantity, 0L, false,
		  DocumentTypes.quantityDecimals);
		if (quantity == null)
		{
			return;
		}
		try
		{
			stockUpdate.setItemQuantity(detailRow, quantity);
		}
		catch (Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}
		refreshStockTable();
	}

	/**
	 * Removes the allocation group for the selected row, redraws the table, and lets
	 * refreshButtons update the row-dependent buttons.
	 */
	private void removeStockItem(ActionEvent e)
	{
		int row = stockTable.getSelectedRow();
		stockUpdate.removeGroup(row);

		refreshStockTable();
		refreshButtons();
	}

	/**
	 * Does nothing until goNext has built the allocation. After that, it redraws from
	 * buildUpdateTable with column widths that add up to 100.
	 */
	private void refreshStockTable()
	{
		if (stockUpdate == null)
		{
			return;
		}
		Informe data = stockUpdate.buildUpdateTable();
		int widths[] = new int[] { 14, 50, 20, 16 };
		UtilI.fillTable(stockTable, widths, data);
	}

	/**
	 * Writes one row per linked guide: type name, date, number, and whether its link is marked
	 * invoiced (invoiced == 1). Only the 'Facturada?' column is editable, and goNext copies its
	 * values back into the links when the user leaves the tab.
	 */
	private void fillGuidesTable()
	{
		String headers[] = new String[] { "Doc.", "Fecha", "Número", "Facturada?" };
		Informe data = new Informe(headers);

		for (int i = 0; i < selectedGuides.size(); i++)
		{
			DispatchGuide order = (DispatchGuide)selectedGuides.get(i);
			Vector row = new Vector();
			row.add(DocumentTypes.getName(order.tipo));
			row.add(order.date);
			row.add(order.number);
			row.add(((DispatchGuideLine)invoice.guideLinks.get(i)).invoiced == 1);

			data.agregarFila(row);
		}

		int widths[] = new int[] { 63, 12, 12, 13 };
		UtilI.fillTable(guidesTable, widths, data);
		UtilI.setColumnEditable(guidesTable, "3", true);
	}

	/**
	 * Asks for a quantity, then a product, and adds them to the stock allocation. Cancelling
	 * either prompt, or an exception from addItem, leaves the table as it was.
	 */
	private void addStockItem(ActionEvent e)
	{
		BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L,
		  false, DocumentTypes.quantityDecimals);
		if (quantity == null)
		{
			return;
		}
		ProductSearchDialog searchDialog = new ProductSearchDialog(this, true, true, -1);
		if (searchDialog.getSelectedProduct() == null)
		{
			return;
		}
		Product2 data = searchDialog.getSelectedProduct();

		try
		{
			stockUpdate.addItem(quantity, data);
		}
		catch (Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}
		refreshStockTable();
	}

	/**
	 * The chosen period is also kept in selectedPeriod. goNext therefore does not replace it with
	 * the issue date's period, and resetInvoice applies it to later invoices.
	 */
	private void pickPeriod(ActionEvent e)
	{
		AccountingPeriodPicker dialog = new AccountingPeriodPicker(this, true);
		if (dialog.getSelected() == null)
		{
			return;
		}
		selectedPeriod = (AccountingPeriod)dialog.getSelected();
		invoice.periodId = selectedPeriod.id;
		periodField.setText("" + selectedPeriod);
	}

	/**
	 * Price mode 1 means prices include VAT and 0 means net prices. The whole invoice is
	 * recalculated and redrawn after switching.
	 */
	private void togglePricesWithTax(ItemEvent e)
	{
		if (pricesWithTaxCheck.isSelected())
		{
			invoice.priceMode = 1;
		}
		else
		{
			invoice.priceMode = 0;
		}
		invoice.recalculate();
		refreshTotals();
		refreshButtons();
	}

	/**
	 * A double click opens StockInDialog directly on the allocation. The table is redrawn only if
	 * the dialog is accepted.
	 */
	private void editStockRow(MouseEvent e)
	{
		if (e.getClickCount() != 2)
		{
			return;
		}
		int row = stockTable.getSelectedRow();
		if (row == -1)
		{
			return;
		}
		StockInDialog inDialog = new StockInDialog(this, true, stockUpdate, row);
		if (!inDialog.isAccepted())
		{
			return;
		}
		refreshStockTable();
	}

	/**
	 * Moves the allocation to the chosen warehouse with changeWarehouse and redraws it with the
	 * same widths as refreshStockTable. A failure leaves the table unchanged.
	 */
	private void pickStockWarehouse(ActionEvent e)
	{
		WarehouseSelectDialog dialog = new WarehouseSelectDialog(this, true);
		if (dialog.getResult() == null)
		{
			return;
		}
		Warehouse warehouse = (Warehouse)dialog.getResult();

		Informe data;
		try
		{
			stockUpdate.changeWarehouse(warehouse.id);
			data = stockUpdate.buildUpdateTable();
		}
		catch (Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}
		int widths[] = new int[] { 14, 50, 20, 16 };
		UtilI.fillTable(stockTable, widths, data);
		refreshButtons();
	}

	/**
	 * These two handlers only move the focus. The document type is read from the radios later, in
	 * goNext.
	 */
	private void onElectronicSelected(ItemEvent e)
	{
		if (electronicRadio.isSelected())
		{
			invoiceNumberField.requestFocus();
		}
	}

	private void onPaperSelected(ItemEvent e)
	{
		if (invoiceRadio.isSelected())
		{
			invoiceNumberField.requestFocus();
		}
	}

	/**
	 * Adds a catalog product line (lineType 0). The product's tax profile is copied into tax, and
	 * taxes refers to that same Impuesto; exempt document types force tax kind 1 and clear the
	 * additional taxes. The supplier's price is applied before LineItemDialog edits the line. With
	 * AppContext.mergeEqualLines, a line with the same product, description, unit price and
	 * discount absorbs the quantity instead; for example, adding 2 to an existing 3 gives 5.
	 */
	private void addServiceFromStock(ActionEvent e)
	{
		BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L,
		  false, DocumentTypes.quantityDecimals);
		if (quantity == null)
		{
			return;
		}
		DocumentLine detail = new DocumentLine();
		detail.quantity = quantity;

		ProductSearchDialog searchDialog = new ProductSearchDialog(this, true);
		if (searchDialog.getSelectedProduct() == null)
		{
			return;
		}
		Product2 data = searchDialog.getSelectedProduct();
		detail.description = data.description;
		detail.productId = data.id;
		detail.lineType = 0;
		detail.code = data.code;
		detail.unit = data.unit.name;
		detail.tax = new Impuesto(data.taxProfile);
		detail.taxes = detail.tax; // its exemption as the line editor (LineItemDialog) shows and sets it
		if (DocumentTypes.isExempt(invoice.documentType))
		{
			detail.tax.kind = 1;
			detail.tax.additionalTaxes.clear();
		}

		try
		{
			detail.applyPurchasePrice(AppContext.CatalogService.loadSupplierPrice(AppContext.Session, data.id,
			  invoice.priceMode, DocumentTypes.SUPPLIER_PRICE_TYPE, invoice.supplierId));
		}
		catch (Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}
		LineItemDialog dialog = new LineItemDialog(this, true, detail, invoice, itemMode);
		if (dialog.getResult() == null)
		{
			return;
		}
		detail = (DocumentLine)dialog.getResult();

		if (AppContext.mergeEqualLines)
		{
			for (int i = 0; i < invoice.lines.size(); i++)
			{
				DocumentLine detail2 = (DocumentLine)invoice.lines.get(i);
				if (detail.productId == detail2.productId &&
				  detail.description.equals(detail2.description) &&
				  detail.unitPrice.compareTo(detail2.unitPrice) == 0 &&
				  detail.discountPercent.compareTo(detail2.discountPercent) == 0)
				{
					detail2.quantity = detail2.quantity.add(detail.quantity);
					invoice.setLine(detail2, i);
					refreshTotals();
					refreshButtons();
					return;
				}
			}
		}
		invoice.addLine(detail);
		refreshTotals();
		refreshButtons();
	}

	/**
	 * Free-text line: no product is chosen, so description and price come from LineItemDialog. For
	 * exempt document types the tax kind is forced to 1 first.
	 */
	private void addFreeItemLine(ActionEvent e)
	{
		BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L,
		  false, DocumentTypes.quantityDecimals);
		if (quantity == null)
		{
			return;
		}
		DocumentLine detail = new DocumentLine();
		detail.lineNumber = invoice.lines.size() + 1;
		detail.quantity = quantity;

		if (DocumentTypes.isExempt(invoice.documentType))
		{
			detail.tax.kind = 1;
		}

		LineItemDialog dialog = new LineItemDialog(this, true, detail, invoice, itemMode);
		if (dialog.getResult() == null)
		{
			return;
		}
		detail = (DocumentLine)dialog.getResult();

		invoice.addLine(detail);
		refreshTotals();
		refreshButtons();
	}

	/**
	 * Recomputes only the total, from the VAT the user typed. Any net, exempt or additional field
	 * that does not parse counts as 0. Example: exempt 0, net 1000, VAT 190 and additional 0 give
	 * a total of 1190.
	 */
	private void calcVatTotal(ActionEvent e)
	{
		if (!Validador.esLong(vatField.getText(), 0L))
		{
			UtilI.showWarning(this, "Ingrese iva correcto");
			return;
		}
		long vat = Util.getLong(vatField.getText());
		long net = 0;
		if (Validador.esLong(netField.getText(), 0L))
		{
			net = Util.getLong(netField.getText());
		}
		long exempt = 0;
		if (Validador.esLong(exemptField.getText(), 0L))
		{
			exempt = Util.getLong(exemptField.getText());
		}
		long additional = 0;
		if (Validador.esLong(additionalTaxField.getText(), 0L))
		{
			additional = Util.getLong(additionalTaxField.getText());
		}
		totalField.setText("" + (exempt + net + vat + additional));
		nextButton.requestFocus();
	}

	/**
	 * Computes VAT from the net and the invoice tax rate, uses it in the sum, and writes only the
	 * total.
	 */
	private void calcAdditionalTax(ActionEvent e)
	{
		if (!Validador.esLong(additionalTaxField.getText(), 0L))
		{
			UtilI.showWarning(this, "Ingrese monto de impuesto adicional correcto");
			return;
		}
		long additional = Util.getLong(additionalTaxField.getText());
		long net = 0;
		if (Validador.esLong(netField.getText(), 0L))
		{
			net = Util.getLong(netField.getText());
		}
		long vat = Util.percentOf(net, invoice.totals.taxRate);
		long exempt = 0;
		if (Validador.esLong(exemptField.getText(), 0L))
		{
			exempt = Util.getLong(exemptField.getText());
		}
		totalField.setText("" + (exempt + net + vat + additional));
		nextButton.requestFocus();
	}

	/**
	 * VAT is recomputed from the net and the tax rate, and both VAT and total are written back.
	 */
	private void calcExempt(ActionEvent e)
	{
		if (!Validador.esLong(exemptField.getText(), 0L))
		{
			UtilI.showWarning(this, "Ingrese exento correcto");
			return;
		}
		long exempt = Util.getLong(exemptField.getText());
		long net = 0;
		if (Validador.esLong(netField.getText(), 0L))
		{
			net = Util.getLong(netField.getText());
		}
		long vat = Util.percentOf(net, invoice.totals.taxRate);
		long additional = 0;
		if (Validador.esLong(additionalTaxField.getText(), 0L))
		{
			additional = Util.getLong(additionalTaxField.getText());
		}
		long total = exempt + net + vat + additional;

		vatField.setText("" + vat);
		totalField.setText("" + total);
		nextButton.requestFocus();
	}

	/**
	 * Example: if percentOf gives 190 for a net of 1000, then with exempt 0 and additional 0 the
	 * fields become VAT 190 and total 1190. Focus then moves to Next.
	 */
	private void calcNetTax(ActionEvent e)
	{
		if (!Validador.esLong(netField.getText(), 0L))
		{
			UtilI.showWarning(this, "Ingrese neto correcto");
			return;
		}
		long net = Util.getLong(netField.getText());
		long vat = Util.percentOf(net, invoice.totals.taxRate);
		long exempt = 0;
		if (Validador.esLong(exemptField.getText(), 0L))
		{
			exempt = Util.getLong(exemptField.getText());
		}
		long additional = 0;
		if (Validador.esLong(additionalTaxField.getText(), 0L))
		{
			additional = Util.getLong(additionalTaxField.getText());
		}
		long total = exempt + net + vat + additional;

		vatField.setText("" + vat);
		totalField.setText("" + total);
		nextButton.requestFocus();
	}

	/**
	 * Opens SupplierDialog for the current supplier, then reloads it with loadSupplier so edits
	 * made there reach the form. The reload also clears the linked guides and reprices item lines.
	 */
	private void newSupplier(ActionEvent e)
	{
		new SupplierDialog(this, true, supplier.id, false);
		loadSupplier(supplier.id);
		refreshButtons();
	}

	/**
	 * Stores the chosen cost center id on the invoice. goNext shows '* no clasificado *' while the
	 * id is still 0.
	 */
	private void chooseCostCenter(ActionEvent e)
	{
		CostCenterDialog2 dialog = new CostCenterDialog2(this, true);
		if (dialog.getResult() == null)
		{
			return;
		}
		CostCenter center = (CostCenter)dialog.getResult();

		costCenterField.setText(center.name);
		invoice.costCenterId = center.id;

		commentField.requestFocus();
	}

	/**
	 * The editor depends on the line type: 0 uses LineItemDialog, 4 uses ServiceDetailDialog2, and
	 * every other type, such as discount 2 and surcharge 1, uses DocumentDiscountDialog. setLine
	 * puts the edited result back at the same row; cancelling leaves the row untouched.
	 */
	private void editLine(MouseEvent e)
	{
		if (e.getClickCount() != 2)
		{
			return;
		}
		int row = detailTable.getSelectedRow();
		if (row == -1)
		{
			return;
		}
		DocumentLine detail = (DocumentLine)invoice.lines.get(row);

		if (detail.lineType == 0)
		{
			LineItemDialog dialog = new LineItemDialog(this, true, detail, invoice, itemMode);
			if (dialog.getResult() == null)
			{
				return;
			}
			detail = (DocumentLine)dialog.getResult();
		}
		else if (detail.lineType == 4)
		{
			ServiceDetailDialog2 dialog = new ServiceDetailDialog2(this, true, detail, invoice, itemMode);
			if (dialog.getResult() == null)
			{
				return;
			}
			detail = (DocumentLine)dialog.getResult();
		}
		else
		{
			DocumentDiscountDialog dialog = new DocumentDiscountDialog(this, true,
			  detail, itemMode);
			if (dialog.getResult() == null)
			{
				return;
			}
			detail = dialog.getResult();
		}
		invoice.setLine(detail, row);
		refreshTotals();
		refreshButtons();
	}

	/**
	 * Only step changes; nothing entered on later tabs is undone.
	 */
	private void goBack(ActionEvent e)
	{
		step--;

		refreshButtons();
		// se salta la pestaña de stock cuando no hay nada que ajustar en ella
		if (step == 4 && (stockMode == 1 &&
		  warehouses.size() == 1 && !Permiso.ok(531) ||
		  stockMode == 0))
		{
			// The stock tab counts as empty when stockMode is 0, or when it is 1 with a single
			// warehouse and no permission 531. In that case the recursive call moves on to tab 3.
			goBack(null);
		}
		// Example: going back from tab 2 with no pending guides makes step 1, then the recursive
		// call makes it 0.
		if (step == 1 && pendingGuides.size() == 0)
		{
			goBack(null);
		}
	}

	/**
	 * Empties the supplier fields, the address fields and the guides text. The invoice's
	 * supplierId and client are left unchanged until another supplier is loaded.
	 */
	private void clearSupplier()
	{
		supplier = new Supplier2();
		rutField.setText("");
		nameField.setText("");
		shortNameField.setText("");
		observationsArea.setText("");
		guidesField.setText("");

		selectedAddress = null;
		addressField.setText("");
		communeField.setText("");
		phone1Field.setText("");
		phone2Field.setText("");
		arrowLabel1.setVisible(false);
		arrowLabel2.setVisible(false);
		defaultPurchaseCheck.setSelected(false);
		refreshButtons();
	}

	/**
	 * Loads the chosen supplier again by id, so the full record and its branches come from the
	 * catalog.
	 */
	private void searchSupplier(ActionEvent e)
	{
		SupplierSelectDialog dialog = new SupplierSelectDialog(this, true);
		if (dialog.getSelected() == null)
		{
			return;
		}
		Supplier2 data2 = (Supplier2)dialog.getSelected();
		loadSupplier(data2.id);
		invoiceNumberField.requestFocus();
	}

	/**
	 * Opens SupplierDialog with id -1 and loads the supplier it returns by id.
	 */
	private void chooseSupplierFromList(ActionEvent e)
	{
		SupplierDialog dialog = new SupplierDialog(this, true, -1, true);
		if (dialog.getResult() == null)
		{
			return;
		}
		Supplier2 data = (Supplier2)dialog.getResult();

		loadSupplier(data.id);
		invoiceNumberField.requestFocus();
	}

	/**
	 * Loads a supplier and resets everything tied to it: form fields, the invoice's supplierId and
	 * client, the linked guides, the pending-guides count, the default address and item prices. A
	 * null supplier clears the form. A failed first lookup keeps the previous supplier, while a
	 * later failure stops partway after showing the error.
	 */
	private void loadSupplier(int id)
	{
		Supplier2 data2;
		try
		{
			data2 = AppContext.CatalogService.getSupplier(AppContext.Session, id);
			if (data2 == null)
			{
				clearSupplier();
				return;
			}
		}
		catch (Exception e)
		{
			UtilI.showError(this, e);
			return;
		}
		supplier = data2;

		rutField.setText("");
		if (data2.hasRut())
		{
			rutField.setText(data2.rut);
		}
		nameField.setText(data2.name);
		shortNameField.setText(data2.shortName);
		observationsArea.setText(Util.toDisplayText(data2.notes));

		invoice.supplierId = data2.id;
		// The invoice form (InvoicePrinter6) prints the seller where a sale prints its client.
		invoice.client = new facturacion.ent.Client();
		invoice.client.name = data2.name; invoice.client.rut = data2.rut; invoice.client.giro = data2.businessLine; invoice.client.address = data2.address;
		invoice.client.commune = data2.commune; invoice.client.city = data2.city; invoice.client.phone = data2.phone1; invoice.client.phone2 = data2.phone2;
		invoice.client.fax = data2.fax; invoice.client.contact = data2.contact;
		// Guides chosen for an earlier supplier are dropped from both aligned lists, and the table
		// is redrawn empty.
		selectedGuides = new Vector();
		invoice.guideLinks.clear();
		guidesField.setText("");
		fillGuidesTable();

		try
		{
			pendingGuides = AppContext.DataAccess.getPendingGuides(AppContext.Session, data2.id);
		}
		catch (Exception e)
		{
			UtilI.showError(this, e);
			return;
		}
		// With more than one pending guide the label shows the count, for example 'El proveedor
		// tiene 3 GUÍAS POR FACTURAR.'; the else branch shows fixed text.
		if (pendingGuides.size() > 1)
		{
			guidesPendingLabel.setText("El proveedor tiene " + pendingGuides.size() + " GUÍAS POR FACTURAR.");
		}
		else
		{
			guidesPendingLabel.setText("El proveedor tiene UNA GUÍA POR FACTURAR.");
		}

		//averigua cual es la dirección "por defecto"
		selectedAddress = null;
		// The first branch with compraAqui == 1 becomes the document address. If no branch is
		// marked, selectedAddress stays null and the head office address is used.
		for (int i = 0; i < data2.branches.size(); i++)
		{
			Sucursal branch = (Sucursal)data2.branches.get(i);
			if (branch.compraAqui == 1)
			{
				selectedAddress = branch;
				break;
			}
		}

		loadSupplierAddress();
		// Prices of existing item lines are updated to the new supplier's price list.
		recalculateLines();
		refreshButtons();
	}

	/**
	 * Shows the head office address when selectedAddress is null, and the branch address
	 * otherwise; the arrow labels point at whichever button is active. A failed commune lookup
	 * stops before the phones and arrows are updated.
	 */
	private void loadSupplierAddress()
	{
		if (selectedAddress == null)
		{
			addressField.setText(supplier.address);

			String communeName;
			try
			{
				communeName = AppContext.DataAccess.getCommuneName(AppContext.Session, supplier.communeId);
			}
			catch (Exception e)
			{
				UtilI.showError(this, e);
				return;
			}
			communeField.setText(communeName);

			phone1Field.setText(supplier.phone1);
			phone2Field.setText(supplier.phone2);
			arrowLabel1.setVisible(true);
			arrowLabel2.setVisible(false);
			defaultPurchaseCheck.setSelected(true);

			//si alguna sucursal es la dirección por defecto, la casa matriz no lo es
			for (int i = 0; i < supplier.branches.size(); i++)
			{
				if (((Sucursal)supplier.branches.get(i)).compraAqui == 1)
				{
					defaultPurchaseCheck.setSelected(false);
					break;
				}
			}
		}
		else
		{
			addressField.setText(selectedAddress.direccion);

			String communeName;
			try
			{
				communeName = AppContext.DataAccess.getCommuneName(AppContext.Session, selectedAddress.idComuna);
			}
			catch (Exception e)
			{
				UtilI.showError(this, e);
				return;
			}
			communeField.setText(communeName);

			phone1Field.setText(selectedAddress.fono1);
			phone2Field.setText(selectedAddress.fono2);
			arrowLabel1.setVisible(false);
			arrowLabel2.setVisible(true);
			defaultPurchaseCheck.setSelected(selectedAddress.compraAqui == 1);
		}
	}

	/**
	 * Rebuilds the six-column detail table. Item lines show quantity, unit price and total.
	 * Discount (lineType 2) and surcharge (lineType 1) rows show a label instead of a number,
	 * their percent in the price column, and, for discounts, the total negated. A description that
	 * differs from its product's catalog description gets a '(*)' prefix. A failed catalog lookup
	 * stops before the table is filled.
	 */
	private void refreshDetailTable()
	{
		Vector details = invoice.getLines();
		Informe data = new Informe();
		for (int i = 0; i < details.size(); i++)
		{
			DocumentLine detail = (DocumentLine)details.get(i);
			Object values[] = new Object[6];
			values[0] = "" + (i + 1) + ".-";

			if (Product2.isItem(detail.lineType))
			{
				values[1] = detail.quantity;
				values[3] = detail.unitPrice;
				values[5] = detail.total;
			}
			else
			{
				values[1] = "";
				values[3] = "";

				if (detail.lineType == 2)
				{
					values[0] = "Descuento (neto)";
					if (detail.tax.kind == 1)
					{
						values[0] = "Descuento (exento)";
					}
					// The total is negated only in the displayed row; the line object keeps its
					// value.
					values[5] = detail.total.negate();
					if (detail.percent.compareTo(new BigDecimal("0")) != 0)
					{
						values[3] = "-" + Util.getCifraConPuntos(detail.percent, 0) + "%";
					}
				}
				else if (detail.lineType == 1)
				{
					values[0] = "Recargo (neto)";
					if (detail.tax.kind == 1)
					{
						values[0] = "Recargo (exento)";
					}
					values[5] = detail.total;
					if (detail.percent.compareTo(new BigDecimal("0")) != 0)
					{
						values[3] = Util.getCifraConPuntos(detail.percent, 0) + "%";
					}
				}
			}
			values[2] = detail.description;
			if (detail.productId != 0)
			{
				String oldDescription;
				try
				{
					oldDescription = AppContext.CatalogService.getProductDescription(AppContext.Session, detail.productId);
				}
				catch (Exception e)
				{
					UtilI.showError(this, e);
					return;
				}
				if (!oldDescription.equals(detail.description))
				{
					values[2] = "(*)" + detail.description;
				}
			}
			values[4] = "";
			if (detail.discountPercent.compareTo(new BigDecimal("0")) != 0)
			{
				values[4] = Util.getCifraConPuntos(detail.discountPercent, 0) + "%";
			}

			data.agregarFila(Util.toVector(values));
		}
		// Column 1 is typed as quantity and column 3 as price, and columns 1, 3, 4 and 5 get
		// number formatting. The widths add up to 100.
		data.setTitulosColumnas(new String[]
		  { "No.", "Cantidad", "Ítem", "Precio Unit.", "% desc", "Total" });
		data.setTipoCol(1, Informe.COL_CANT);
		data.setTipoCol(3, Informe.COL_PREC);
		data.formatearCifras(new int[]
		  { 1, 3, 4, 5 });

		int widths[] = new int[] { 6, 11, 53, 11, 8, 11 };
		UtilI.fillTable(detailTable, widths, data);
	}

	/**
	 * Writes the fresh invoice's number and issue date into their fields, blanks or zeros the
	 * other fields, and redraws the empty detail table. The address fields are left to
	 * clearSupplier.
	 */
	private void clearForm()
	{
		if (invoice.number != 0)
		{
			invoiceNumberField.setText("" + invoice.number);
		}
		else
		{
			invoiceNumberField.setText("");
		}
		if (invoice.issueDate != null)
		{
			issueDateField.setText("" + invoice.issueDate);
		}
		else
		{
			issueDateField.setText("");
		}
		paymentCondField.setText("");
		dueDateField.setText("");
		rutField.setText("");
		nameField.setText("");
		shortNameField.setText("");
		observationsArea.setText("");

		pricesWithTaxCheck.setSelected(false);
		surchargeField.setText("0");
		globalDiscountField.setText("0");
		exemptField.setText("0");
		netField.setText("0");
		vatField.setText("0");
		ivaRetField.setText("0");
		additionalTaxField.setText("0");
		totalField.setText("0");
		attentionField.setText("");
		commentField.setText("");
		quoteField.setText("");
		purchaseOrderField.setText("");
		periodField.setText("");
		fundsField.setText("");

		refreshDetailTable();
	}

	/**
	 * Only copies the invoice's current totals and redraws the lines; it does not call recalculate
	 * itself.
	 */
	private void refreshTotals()
	{
		globalDiscountField.setText("" + invoice.totals.globalDiscount);
		surchargeField.setText("" + invoice.totals.globalSurcharge);
		exemptField.setText("" + invoice.totals.exempt);
		netField.setText("" + invoice.totals.net);
		vatField.setText("" + invoice.totals.vat);
		ivaRetField.setText("" + invoice.totals.withheldVat);
		additionalTaxField.setText("" + invoice.totals.additionalTaxes);
		totalField.setText("" + invoice.totals.total);

		refreshDetailTable();
	}

	/**
	 * Delete removes the selected line from the invoice. Other keys, or no selected row, are
	 * ignored.
	 */
	private void deleteLineOnKey(KeyEvent e)
	{
		if (e.getKeyCode() != KeyEvent.VK_DELETE)
		{
			return;
		}
		int row = detailTable.getSelectedRow();
		if (row == -1)
		{
			return;
		}
		invoice.removeLine(row);
		refreshTotals();
		refreshButtons();
	}

	/**
	 * Stores the day count and derives the due date from the issue date, for example 30 days after
	 * it. pickIssueDate calls this again so the due date follows a changed issue date.
	 */
	private void setPaymentCondition(int days)
	{
		invoice.paymentDays = days;
		invoice.dueDate = UtilFechas.sumarDias(invoice.issueDate, days);
		dueDateField.setText("" + invoice.dueDate);
		productButton.requestFocus();
	}

	/**
	 * Turns the chosen due date back into a day count from the issue date. A date before the issue
	 * date gives a negative count and is rejected. Example: issue on day 1 and due on day 31 gives
	 * 30 days.
	 */
	private void pickDueDate(ActionEvent e)
	{
		VObtFecha dialog = new VObtFecha(this, true, invoice.dueDate);
		if (dialog.get() == null)
		{
			return;
		}
		int days = UtilFechas.getDiasDif(dialog.get(), invoice.issueDate);
		if (days < 0)
		{
			UtilI.showWarning(this, "La fecha de vencimiento no puede ser anterior a la de emisión");
			return;
		}
		setPaymentCondition(days);
	}

	/**
	 * Without permission 1100 only today's date is accepted. The new issue date also sets
	 * invoice.date and moves the due date by the existing payment days.
	 */
	private void pickIssueDate(ActionEvent e)
	{
		VObtFecha dialog =
		  new VObtFecha(this, true, invoice.issueDate);
		if (dialog.get() == null)
		{
			return;
		}
		if (!Permiso.ok(1100) &&
		  !UtilFechas.esHoy(dialog.get()))
		{
			UtilI.showWarning(this, "No tiene permiso para registrar facturas de otros días.");
			return;
		}
		invoice.issueDate = invoice.date = dialog.get();
		issueDateField.setText("" + invoice.issueDate);
		setPaymentCondition(invoice.paymentDays);
	}

	/**
	 * Validates and stores the current tab, then moves forward. Each step branch returns early on
	 * an error, so step stays where it was. After the increment, tabs with nothing to do are
	 * skipped by calling goNext again, which also runs the skipped tab's branch. The tab 5 branch
	 * finishes instead of moving forward. Pending table edits are committed first so typed values
	 * are not lost.
	 */
	private void goNext(ActionEvent e)
	{
		UtilI.commitEdits(this);
		if (step == 0)
		{
			//ok, escribe los datos del proveedor
			if (!supplier.isComplete())
			{
				// Tab 0: the supplier's data must be complete before it is used on a tax document.
				UtilI.showError(this, "A este proveedor no se le han registrado datos "+
				  "relevantes.\nDebe hacerse antes de emitir documentos tributarios.");
				return;
			}

			// The document type is fixed here, and the radios stay locked until the next reset.
			// Exempt types hide the prices-with-VAT option and turn it off.
			if (invoiceRadio.isSelected())
			{
				invoice.documentType = DocumentTypes.PURCHASE_INVOICE;
			}
			else
			{
				invoice.documentType = DocumentTypes.ELECTRONIC_PURCHASE_INVOICE;
			}
			if (DocumentTypes.isExempt(invoice.documentType))
			{
				pricesWithTaxCheck.setSelected(false);
				pricesWithTaxPanel.setVisible(false);
			}
			else
			{
				pricesWithTaxPanel.setVisible(true);
			}

			invoiceRadio.setEnabled(false);
			electronicRadio.setEnabled(false);

			if (invoice.costCenterId == 0)
			{
				costCenterField.setText("* no clasificado *");
			}

			try
			{
				// Fills the invoice receptor from the supplier and the chosen address. An error
				// keeps the wizard on tab 0.
				InvoiceHelper.fillFormFromLine(invoice.receptor, supplier, selectedAddress);
			}
			catch (Exception ex)
			{
				UtilI.showError(this, ex);
				return;
			}
		}
		else if (step == 1)
		{
			//marca qué guías quedan como totalmente facturadas
			if (invoice.guideLinks.size() != 0)
			{
				for (int i = 0; i < invoice.guideLinks.size(); i++)
				{
					// Tab 1: copies each row's 'Facturada?' check box into its aligned guide link,
					// as 1 or 0.
					if ((Boolean)((MiTableModel)guidesTable.getModel()).getValueAt(i, 3))
					{
						((DispatchGuideLine)invoice.guideLinks.get(i)).invoiced = 1;
					}
					else
					{
						((DispatchGuideLine)invoice.guideLinks.get(i)).invoiced = 0;
					}
				}
			}
		}
		else if (step == 2)
		{
			//verifica que haya agregado algún detalle y que no haya
			//impuestos adicionales con precios con IVA
			if (documentType == 0 &&
			  invoice.getLines().size() == 0)
			{
				// Tab 2: lines are required only when documentType is 0.
				UtilI.showError(this, "Debe agregar algún Detalle.");
				return;
			}
			// An invoice cannot have both additional taxes and prices that include VAT.
			if (invoice.totals.additionalTaxes.compareTo(BigDecimal.ZERO) != 0 &&
			  invoice.priceMode == 1)
			{
				UtilI.showError(this, "El documento no puede tener impuestos adicionales y " +
				  "mostrar precios con IVA a la vez.");
				return;
			}

			//pone la descripción del primer detalle en descripción
			if (invoice.getLines().size() != 0)
			{
				// The first line's description fills in the description field on tab 3.
				descriptionField.setText(
				  ((DocumentLine)invoice.getLines().get(0)).description
				);
			}
			// If no period has been chosen, the period for the issue date is looked up and kept
			// for later invoices as well.
			if (selectedPeriod == null)
			{
				try
				{
					selectedPeriod = AppContext.CatalogService.getAccountingPeriod(AppContext.Session, invoice.issueDate);
				}
				catch (Exception ex)
				{
					UtilI.showError(this, ex);
					return;
				}
				invoice.periodId = selectedPeriod.id;

				periodField.setText("" + selectedPeriod);
			}

			try
			{
				warehouses = AppContext.DataAccess.getWarehouses(AppContext.Session,
				  DocumentTypes.warehouseScope);
				stockMode = AppContext.CatalogService.obtenerOpcionesStock(AppContext.Session).registrarFactura;
			}
			catch (Exception ex)
			{
				UtilI.showError(this, ex);
				return;
			}
			// With stockMode 1, the allocation is rebuilt from the invoice lines when none exists,
			// when the user lacks permission 531, or when the user confirms. Because || stops at
			// the first true operand, the question is asked only when an allocation exists and the
			// user holds permission 531.
			if (stockMode == 1 &&
			  (stockUpdate == null || !Permiso.ok(531) ||
			  UtilI.confirm(this, "Desea regenerar automáticamente la actualización de stock?")))
			{
				try
				{
					stockUpdate = new StockAllocator(
					  invoice.lines, new Vector(), true, warehouses
					);
				}
				catch (Exception ex)
				{
					UtilI.showError(this, ex);
					return;
				}
				refreshStockTable();
			}
			// The warehouse button and the redistribution hints appear only when there is more
			// than one warehouse.
			stockWarehouseButton.setVisible(warehouses.size() > 1);
			otherWarehouseLabel.setVisible(warehouses.size() > 1);
			redistributeLabel.setVisible(warehouses.size() > 1);
		}
		else if (step == 3)
		{
			// Tab 3: copies the free-text fields into the invoice.
			invoice.attention = attentionField.getText();
			invoice.comment = commentField.getText();
			invoice.paymentConditionText = paymentCondField.getText();
			invoice.quote = quoteField.getText();
			invoice.description = descriptionField.getText();
			invoice.guideNumbers = guidesField.getText();
			invoice.purchaseOrderText = purchaseOrderField.getText();
		}
		else if (step == 4)
		{
			// Tab 4: hands the invoice to the preview and fills in the next document number for
			// its type. The user may still change the number before saving.
			previewPanel.setInvoice(invoice);

			int number;
			try
			{
				number = AppContext.DataAccess.getNextNumber(AppContext.Session,
				  invoice.documentType);
			}
			catch (Exception ex)
			{
				UtilI.showError(this, ex);
				return;
			}
			invoiceNumberField.setText("" + number);
		}
		else
		{
			// Tab 5 (TERMINAR): asks before finishing an unprinted invoice. The dialog closes only
			// when finished, cancelled or a sourceId is set; otherwise a new invoice starts.
			if (!printed && !UtilI.confirm(this, "No ha impreso, desea aún así terminar?"))
			{
				return;
			}
			if (finished || invoice.sourceId != 0 || cancelled)
			{
				this.setVisible(false);
				this.dispose();
				return;
			}
			resetInvoice();
			return;
		}

		step++;
		refreshButtons();

		// With no pending guides, tab 1 is skipped. Its branch still runs, but there are no links
		// to update.
		if (step == 1 && pendingGuides.size() == 0)
		{
			goNext(null);
		}
		// se salta la pestaña de stock cuando no hay nada que ajustar en ella
		if (step == 4 &&
		  (stockMode == 1 &&
		   warehouses.size() == 1 && !Permiso.ok(531) ||
		  stockMode == 0))
		{
			// Skipping the stock tab runs the tab 4 branch at once, so the preview is set and the
			// next number is fetched.
			goNext(null);
		}
	}

	private void restart(ActionEvent e)
	{
		resetInvoice();
	}

	/**
	 * Makes the chosen branch the document address and reloads supplier.branches from the catalog
	 * before the branch address is shown.
	 */
	private void selectBranch(ActionEvent e)
	{
		BranchListDialog dialog = new BranchListDialog(this, true, supplier.id);
		if (dialog.getSelected() == null)
		{
			return;
		}
		selectedAddress = (Sucursal)dialog.getSelected();
		try
		{
			supplier.branches = AppContext.CatalogService.getSupplierBranches(AppContext.Session,
				supplier.id);
		}
		catch (Exception e2)
		{
			UtilI.showError(this, e2);
			return;
		}
		loadSupplierAddress();
	}

	/**
	 * Clearing selectedAddress makes loadSupplierAddress show the supplier's own head office
	 * address.
	 */
	private void clearAddress(ActionEvent e)
	{
		selectedAddress = null;
		loadSupplierAddress();
	}

	private void onNumberEntered(ActionEvent e)
	{
		saveDocument(null);
	}

	/**
	 * After saving, lets the user renumber the stored invoice, optionally annulling it under its
	 * old number in the same call. The answer must be a valid integer. The field and the invoice
	 * take the new number only after changeNumber succeeds.
	 */
	private void correctNumber(ActionEvent e)
	{
		String answer = JOptionPane.showInputDialog(this,
		  "Nuevo número para el documento:");
		if (answer == null)
		{
			return;
		}
		if (!Validador.esInt(answer, 1))
		{
			UtilI.showWarning(this, "Ingrese un _número_ válido");
			return;
		}
		int newNumber = Integer.parseInt(answer);
		if (!UtilI.confirm(this, "Está seguro de modificar el número " +
		  "de la factura-de-compra a " + newNumber + "?"))
		{
			return;
		}

		boolean deleteInvoice = UtilI.confirm(this,
		  "Desea al mismo tiempo ANULAR la factura-de-compra " + invoice.number + "?");
		try
		{
			AppContext.DataAccess.changeNumber(AppContext.Session, invoice.number, invoice.documentType,
			  newNumber, deleteInvoice);
		}
		catch (Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}
		invoiceNumberField.setText("" + newNumber);
		invoice.number = newNumber;
		repaint();
	}

	/**
	 * Saves, then refreshes the buttons, so a successful save locks editing and enables printing
	 * and payment.
	 */
	private void saveDocument(ActionEvent e)
	{
		this.saveInvoice();
		refreshButtons();
		printButton.requestFocus();
	}

	/**
	 * The preview's guideMode follows the check box, and the repaint shows the change straight
	 * away.
	 */
	private void setGuideGrouping(ItemEvent e)
	{
		previewPanel.guideMode = showGuidesCheck.isSelected();
		repaint();
	}

	/**
	 * printed is set only when printing reports success, which is what lets TERMINAR finish
	 * without asking.
	 */
	private void printPreview(ActionEvent e)
	{
		if (!previewPanel.printInvoiceWithGuides(showGuidesCheck.isSelected()))
		{
			return;
		}
		printed = true;
		nextButton.requestFocus();
	}

	/**
	 * When this dialog is modal and its parent is a JDialog, that parent owns the non-modal
	 * payment dialog; otherwise this dialog owns it.
	 */
	private void openPaymentDialog(ActionEvent e)
	{
		if (this.isModal() && this.getParent() instanceof JDialog)
		{
			new PaymentDialog2((JDialog)this.getParent(), false,
			  invoice.number, invoice.documentType, invoice.supplierId);
		}
		else
		{
			new PaymentDialog2(this, false, invoice.number, invoice.documentType, invoice.supplierId);
		}
	}

	private void showPopup(MouseEvent e)
	{
		popupMenu.show(e.getComponent(), e.getX(), e.getY());
	}

	/**
	 * Loads a purchase order by number: it must exist and must not be annulled, and a warning
	 * appears if its supplier has pending guides. The current invoice is then reset, the supplier
	 * loaded, and the order lines copied in. An empty RUT field after loading stops the process
	 * before the order is attached.
	 */
	private void linkPurchaseOrder(ActionEvent e)
	{
		String ansNumber = UtilI.askText(this, "Número de Orden de Compra");
		if (ansNumber == null)
		{
			return;
		}
		if (!Validador.esInt(ansNumber, 1))
		{
			UtilI.showError(this, "Ingrese un número válido");
			return;
		}
		int number = Integer.parseInt(ansNumber);
		PurchaseOrder order;

		try
		{
			order = AppContext.CatalogService.getPurchaseOrder(AppContext.Session,
			  (long)number, DocumentTypes.PURCHASE_ORDER);
		}
		catch (Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}

		if (order == null)
		{
			UtilI.showError(this, "La Orden de Compra " + number + " NO EXISTE");
			return;
		}
		if (order.annulled == 1)
		{
			UtilI.showError(this, "La Orden de Compra " + number + " ESTÁ ANULADA");
			return;
		}

		int pendingCount;
		try
		{
			pendingCount = AppContext.DataAccess.getPendingGuides(AppContext.Session,
				order.supplierId).size();
		}
		catch (Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}
		if (pendingCount != 0)
		{
			UtilI.showWarning(this, "El proveedor tiene "
			  + pendingCount + " guías por facturar.\nTenga cuidado, por si en " +
			  "realidad lo que usted necesita es facturar una guía.");
		}

		// The reset comes before loading the supplier, so the order starts from a clean invoice at
		// tab 0.
		resetInvoice();

		loadSupplier(order.supplierId);
		if (rutField.getText().length() == 0)
		{
			return;
		}
		purchaseOrder = order;
		// The invoice takes the order's price mode, and the check box is set to match.
		invoice.priceMode = order.priceMode;
		pricesWithTaxCheck.setSelected(invoice.priceMode == 1);

		Vector details = order.getLines();
		for (DocumentLine detail : (Vector<DocumentLine>)details)
		{
			// Example: a line ordered for 10 with 4 pending is billed for 4. A pending quantity of
			// 0 keeps the ordered quantity.
			if (detail.pendingQuantity.compareTo(BigDecimal.ZERO) != 0)
			{
				detail.quantity = detail.pendingQuantity;
			}
			invoice.addLine(detail);
		}

		refreshTotals();
		purchaseOrderField.setText("" + order.number);
		refreshButtons();
	}

	private void showGuideHelp(ActionEvent e)
	{
		UtilI.showWarning(this, "Para facturar guías de despacho, seleccione " +
		  "el proveedor y siga el curso normal.\nEl programa le permitirá " +
		  "indicar guías a facturar en la pantalla siguiente.");
	}

	/**
	 * Sets the invoice's own branch from SeleccionSucursalDialog; resetInvoice enables this button
	 * only with permission 3.
	 */
	private void chooseWarehouse(ActionEvent e)
	{
		SeleccionSucursalDialog dialog = new SeleccionSucursalDialog(this, true);
		if (dialog.obtenerSucursal() == null)
		{
			return;
		}
		Sucursal data = (Sucursal)dialog.obtenerSucursal();

		invoice.branchId = data.id;
		branchField.setText(data.nombre);
	}

	private void showConnectionWarning(MouseEvent e)
	{
		UtilI.showTextDialog(this, false, "Se interrumpió la conexión al " +
		  "mandar a guardar.\n\nEl documento PUEDE QUE YA SE HAYA " +
		  "GUARDADO, o no.\n\nPuede presionar 'Guardar' nuevamente para " +
		  "intentar reconectar, no tema pues el documento NO se guardará " +
		  "dos veces.");
	}

	/**
	 * Checks the number field, stores the number on the invoice, and saves the invoice with its
	 * stock updates (only when stockMode is 1) and the purchase order reference. saved becomes
	 * true only when the call returns normally, so after a failure the form stays editable for
	 * another try.
	 */
	private void saveInvoice()
	{
		if (!Validador.esInt(invoiceNumberField.getText(), 1))
		{
			UtilI.showError(this, "Ingrese un número válido para la factura-de-compra");
			return;
		}
		invoice.number = Integer.parseInt(invoiceNumberField.getText());

		// -1 in both values means no purchase order is linked.
		long purchaseOrderNumber = -1;
		int purchaseOrderSupplier = -1;
		if (purchaseOrder != null)
		{
			purchaseOrderNumber = purchaseOrder.number;
			purchaseOrderSupplier = purchaseOrder.type;
		}
		try
		{
			if (stockMode == 1)
			{
				AppContext.DataAccess.savePurchaseInvoice(AppContext.Session,
				  invoice, new Vector(), stockUpdate.copyUpdates(),
				  purchaseOrderNumber, purchaseOrderSupplier);
			}
			else
			{
				AppContext.DataAccess.savePurchaseInvoice(AppContext.Session,
				  invoice, new Vector(), new Vector(),
				  purchaseOrderNumber, purchaseOrderSupplier);
			}
		}
		catch (Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}
		// Setting this flag is what refreshButtons uses to lock editing and enable printing.
		saved = true;
	}

    /**
     * Controls created by buildComponents. The dispatch methods compare event sources against
     * these references, so each one must be assigned before it is registered.
     */
    private JButton addGuidesButton;
    private JButton addStockButton;
    private JButton backButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton headOfficeButton;
    private JButton costCenterButton;
    private JButton paymentTermsButton;
    private JButton loadDetailsButton;
    private JButton viewDataButton;
    private JButton correctButton;
    private JButton discountButton;
    private JButton issueDateButton;
    private JButton dueDateButton;
    private ButtonGroup defaultGroup;
    private ButtonGroup stockGroup;
    private ButtonGroup pricesGroup;
    private ButtonGroup typeGroup;
    private JButton saveButton;
    private JButton printButton;
    private JButton menuButton;
    private JButton stockWarehouseButton;
    private JButton editQuantityButton;
    private JButton newButton;
    private JButton paymentButton;
    private JButton periodButton;
    private JButton productButton;
    private JButton removeGuidesButton;
    private JButton removeStockButton;
    private JButton removeAllButton;
    private JButton surchargeButton;
    private JButton serviceButton;
    private JButton nextButton;
    private JButton pickBranchButton;
    private JButton selectBranchButton;
    private JButton freeItemButton;
    private JCheckBox addGuideNumbersCheck;
    private JCheckBox groupSameDescriptionCheck;
    private JCheckBox groupSamePriceCheck;
    private JCheckBox defaultPurchaseCheck;
    private JCheckBox showGuidesCheck;
    private JCheckBox pricesWithTaxCheck;
    private JLabel step1Label;
    private JLabel addLabel;
    private JLabel arrowLabel;
    private JLabel step2Label;
    private JLabel globalDiscountLabel;
    private JLabel step3Label;
    private JLabel shortNameLabel;
    private JLabel ivaRetLabel;
    private JLabel step2SaveLabel;
	private JLabel rutLabel;
	private JLabel nameLabel;
    private JLabel issueLabel;
    private JLabel printStepLabel;
    private JLabel paymentStepLabel;
    private JLabel invoiceHintLabel;
    private JLabel notesLabel;
    private JLabel surchargeGlobalLabel;
    private JLabel exemptLabel;
    private JLabel numberStepLabel;
    private JLabel guidesStep1Label;
    private JLabel taxLabel;
    private JLabel dueLabel;
    private JLabel guidesStep2Label;
    private JLabel stockEntriesLabel;
    private JLabel netLabel;
    private JLabel ivaLabel;
    private JLabel totalLabel;
    private JPanel invoiceDataPanel;
    private JPanel guidesPanel;
    private JPanel guideButtonsPanel;
    private JPanel printPanel;
    private JPanel addressPanel;
    private JPanel invoiceButtonPanel;
    private JPanel totalsPanel;
    private JPanel rootPanel;
    private JPanel navPanel;
    private JPanel supplierPanel;
    private JPanel stockPanel;
    private JPanel detailPanel;
    private JPanel supplierInfoPanel;
    private JPanel stockButtonsPanel;
    private JScrollPane stockScroll;
    private JScrollPane observationsScroll;
    private JScrollPane guidesScroll;
    private JLabel attentionLabel;
    private JLabel commentLabel;
    private JLabel periodLabel;
    private JLabel branchLabel;
    private JLabel arrowLabel1;
    private JLabel costCenterLabel;
    private JLabel descriptionLabel;
    private JLabel communeLabel;
    private JLabel fundsLabel;
    private JLabel quoteLabel;
    private JLabel addressLabel;
    private JLabel phoneLabel;
    private JLabel paymentCondLabel;
    private JLabel guidesLabel;
    private JLabel otherWarehouseLabel;
    private JLabel optionalLabel;
    private JLabel connectionLabel;
    private JLabel purchaseOrderLabel;
    private JLabel redistributeLabel;
    private JLabel guidesPendingLabel;
    private JLabel arrowLabel2;
    private JMenuItem purchaseOrderItem;
    private JMenuItem dispatchGuideItem;
    private JPanel addPanel;
    private JPanel attentionPanel;
    private JPanel costCenterPanel;
    private JPanel commentPanel;
    private JPanel quotePanel;
    private JPanel descriptionPanel;
    private JPanel datesPanel;
    private JPanel guidesInfoPanel;
    private JPanel moreDataPanel;
    private JPanel purchaseOrderPanel;
    private JPanel moreDataTab;
    private JPanel periodPanel;
    private JPanel pricesWithTaxPanel;
    private JPanel previewContainer;
    private JPanel fundsPanel;
    private JPanel branchPanel;
    private JTabbedPane tabs;
    private JPopupMenu popupMenu;
    private JRadioButton invoiceRadio;
    private JRadioButton electronicRadio;
    private JScrollPane detailScroll;
    private JTable detailTable;
    private JTable guidesTable;
    private JTable stockTable;
    private JTextField attentionField;
    private JTextField costCenterField;
    private JTextField commentField;
    private JTextField communeField;
    private JTextField paymentCondField;
    private JTextField quoteField;
    private JTextField descriptionField;
    private JTextField globalDiscountField;
    private JTextArea observationsArea;
    private JTextField addressField;
    private JTextField exemptField;
    private JTextField issueDateField;
    private JTextField dueDateField;
    private JTextField phone1Field;
    private JTextField phone2Field;
    private JTextField guidesField;
    private JTextField additionalTaxField;
    private JTextField vatField;
    private JTextField ivaRetField;
    private JTextField netField;
	private JTextField nameField;
    private JTextField shortNameField;
    private JTextField invoiceNumberField;
    private JTextField purchaseOrderField;
    private JTextField periodField;
    private JTextField surchargeField;
    private JTextField fundsField;
    private JTextField rutField;
    private JTextField branchField;
    private JTextField totalField;
}
