/*
 * Runs a seven-tab Swing wizard that records a purchase invoice issued for a client. The user
 * picks the client and document number, can pull lines from the client's pending dispatch guides,
 * builds and totals the detail lines, adds extra, transport and payment data, can plan stock
 * movements, and saves through AppContext.DataAccess. The field step is the index of the one
 * enabled tab: nextStep checks the current tab, copies it into the shared Invoice and moves on,
 * skipping tabs that do not apply, and previousStep mirrors those skips. The dialog is its own
 * listener for every control and routes each event by source to one private handler. The Invoice,
 * the selected guide list and the StockAllocator are the state all handlers share, and resetForm
 * rebuilds them after a save or a cancel.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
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
import javax.swing.JPanel;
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
import facturacion.ent.AccountType;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.Bank;
import facturacion.ent.Client;
import facturacion.ent.CostCenter;
import facturacion.ent.CreditNote;
import facturacion.ent.DeliveryPlace;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DispatchGuideLine;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Impuesto;
import facturacion.ent.Invoice;
import facturacion.ent.ItemTax;
import facturacion.ent.MissingItem;
import facturacion.ent.NotaVenta;
import facturacion.ent.PaymentCondition;
import facturacion.ent.PaymentTerm;
import facturacion.ent.Price;
import facturacion.ent.PriceList;
import facturacion.ent.Product2;
import facturacion.ent.Quote;
import facturacion.ent.Seller;
import facturacion.ent.Warehouse;
import reutil.Sucursal;
import reutil.Comuna;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Region;
import reutil.Informe;
import reutil.MiTableModel;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog registers itself as action, focus, item, key and mouse listener on its own controls,
 * so each interface method below is a dispatcher that compares event.getSource() against the
 * component fields and calls the matching handler.
 */
public class PurchaseInvoiceDialog4 extends JDialog implements ActionListener,
		FocusListener, ItemListener, KeyListener, MouseListener {
	/**
	 * Index of the current wizard tab, from 0 (client) to 6 (observations); updateControls enables
	 * and selects only this tab, so the user can move between tabs only with the back and next
	 * buttons.
	 */
	private int step = 0;
	/**
	 * Passed unchanged to every line editor dialog; resetForm sets it to 3 and nothing else here
	 * changes it.
	 */
	private int lineEditMode;
	private Client client = new Client();
	/**
	 * Client branch whose address is shown as the issuing address; null means the client's
	 * headquarters address is used instead.
	 */
	private Sucursal clientBranch;
	private DeliveryPlace deliveryPlace;
	/**
	 * Optional second price list, sent as the partial list in price lookups; null makes
	 * addProductItem and addServiceItem pass -1 in its place.
	 */
	private PriceList partialPriceList = null;
	private PriceList globalPriceList = null;
	private Invoice invoice;
	/**
	 * Guides the client still has to invoice, loaded by loadClient; only their count is used, to
	 * word the guides label and to decide whether the guides tab is skipped.
	 */
	private Vector pendingGuides = new Vector<>();
	/**
	 * Guides chosen for this invoice, kept index-aligned with invoice.guides: addGuides appends to
	 * both and removeSelectedGuides removes the same indexes from both, so row i of the guides
	 * table describes entry i of each.
	 */
	private Vector selectedGuides = new Vector<>();
	/**
	 * Plans the stock movements for the invoice lines; built in the step-2 branch of nextStep only
	 * when stockUpdateMode is 1, and set back to null by resetForm.
	 */
	private StockAllocator stockAllocator = null;
	/**
	 * Stock option read from the catalog service at step 2; 1 builds a StockAllocator, shows the
	 * stock tab and sends its updates on save, while 0 skips the stock tab in both directions.
	 */
	private int stockUpdateMode = 0;
	private Vector warehouses;
	/**
	 * When nonzero, init loads a quote and copies its client, payment terms and lines; quoteId and
	 * salesNoteId also lock several controls and change where the wizard goes after a save or a
	 * cancel.
	 */
	private int quoteId = 0;
	private int salesNoteId = 0;
	private Quote quote = null;
	private NotaVenta salesNote = null;
	/**
	 * Chosen or looked-up accounting period; resetForm does not clear it, so a period picked for
	 * one invoice is reapplied to the next one.
	 */
	private AccountingPeriod accountingPeriod = null;
	private Sucursal currentBranch = null;
	/**
	 * Price entry mode read in init; resetForm compares it with DocumentTypes.PRICES_WITH_VAT_MODE
	 * to decide whether a new invoice starts with VAT-inclusive prices.
	 */
	private int defaultPriceMode = 0;
	/**
	 * When true, a successful save closes the dialog instead of resetting it for another invoice.
	 */
	private boolean closeAfterSave = false;

	/**
	 * Builds the dialog and shows it only when init succeeds; on failure init has already shown a
	 * message and disposed the window, so the constructor returns without showing anything.
	 */
	public PurchaseInvoiceDialog4(JFrame frame, boolean modal) {
		super(frame, modal);
		if (!this.init())
			return;
		UtilI.showWindow(this);
	}

	/**
	 * Builds the components, checks permissions, loads company settings, resets the form and, for
	 * a quote or sales note, preloads the client and lines; each failure shows a message, disposes
	 * the dialog and returns false.
	 */
	private boolean init() {
		this.initComponents();
		this.netCostPanel.setVisible(false);
		// The user needs at least one of these two permissions to register this kind of document
		// at all.
		if (!Permiso.ok(1350) && !Permiso.ok(1351)) {
			UtilI.showMessage(this,
					"No tiene permiso para registrar este tipo de documento.");
			this.dispose();
			return false;
		}
		// Row selection on the stock table is reported to a RowSelectionListener4 built with this
		// dialog.
		this.stockTable.getSelectionModel().addListSelectionListener(
				new RowSelectionListener4(this));
		// Centers the fixed-size "Más Datos" box inside its tab, whose panel uses a null layout.
		UtilI.centerPanel(this.moreDataInnerPanel, this.moreDataPanel);
		if (AppContext.simplifiedMode) {
		}
		try {
			// These settings must load before resetForm, because resetForm reads defaultPriceMode
			// to decide whether the new invoice starts with VAT-inclusive prices.
			DocumentTypes.companyConfig = AppContext.DataAccess
					.loadCompanyConfig(AppContext.Session, DocumentTypes.currentBranch.id);
			this.defaultPriceMode = AppContext.CatalogService
					.getPriceEntryMode(AppContext.Session);
			int lastPrice = AppContext.CatalogService
					.getIntOption(AppContext.Session, "usarUltimoPrecio");
			// The "U.P." checkbox starts checked only when the catalog option usarUltimoPrecio
			// equals 1.
			this.lastPriceCheck.setSelected(lastPrice == 1);
		} catch (Exception e) {
			UtilI.showError(this, e);
			this.dispose();
			return false;
		}
		// Creates the first empty Invoice; the quote and sales note branches below write into it,
		// so they must run after this call.
		this.resetForm();
		try {
			// Catalog setup is checked after the form exists; a failure still closes the dialog.
			AppContext.CatalogService.validateSetup(AppContext.Session);
		} catch (Exception e) {
			UtilI.showError(this, e);
			this.dispose();
			return false;
		}
		// Quote path: loads the quote, then the client it names, and rejects the quote when
		// loadClient leaves a client with an empty RUT, as clearClient does after a failed lookup.
		if (this.quoteId != 0) {
			try {
				this.quote = AppContext.DataAccess.getQuote(AppContext.Session,
						(long) this.quoteId, DocumentTypes.QUOTE);
			} catch (Exception e) {
				UtilI.showError(this, e);
				this.dispose();
				return false;
			}
			this.loadClient(this.quote.clientId);
			if (this.client.rut.length() == 0) {
				UtilI.showMessage(this, "No se encuentra el cliente");
				this.dispose();
				return false;
			}
			// Copies the quote's VAT mode, payment condition and payment term so the invoice
			// starts with the same terms; setPaymentDays recomputes the due date from the issue
			// date.
			this.invoice.pricesIncludeVat = this.quote.pricesIncludeVat;
			this.pricesWithVatCheck.setSelected(this.invoice.pricesIncludeVat == 1);
			PaymentCondition condition = new PaymentCondition();
			condition.name = this.quote.paymentConditionName;
			condition.days = this.quote.paymentDays;
			condition.mode = this.quote.paymentMode;
			condition.type = this.quote.paymentType;
			PaymentTerm term = new PaymentTerm();
			term.code = this.quote.termCode;
			term.label = this.quote.termLabel;
			this.invoice.setPaymentCondition(condition, term);
			this.paymentTermsField.setText(condition.name);
			this.setPaymentDays(condition.days);
			// Uses the pending quantity when it is nonzero, so only what is still pending gets
			// invoiced; for example, a line of 10 with 4 pending is added with quantity 4, and a
			// line with 0 pending keeps its 10.
			for (DocumentLine line : (Vector<DocumentLine>) this.quote.getLines()) {
				if (line.pendingQuantity.compareTo(BigDecimal.ZERO) != 0)
					line.quantity = line.pendingQuantity;
				this.invoice.addLine(line);
			}
			this.refreshTotals();
			// Shows the quote number in the "Cotización" field of the extra-data tab.
			this.quotationField.setText("" + this.quote.number);
		} else if (this.salesNoteId != 0) {
			try {
				this.salesNote = AppContext.DataAccess.getSalesNote(AppContext.Session,
						this.salesNoteId, DocumentTypes.SALES_NOTE);
			} catch (Exception e) {
				UtilI.showError(this, e);
				this.dispose();
				return false;
			}
			this.loadClient(this.salesNote.clientId);
			if (this.client.rut.length() == 0) {
				UtilI.showMessage(this, "No se encuentra el cliente");
				this.dispose();
				return false;
			}
			// The VAT mode comes from the sales note, and setting the checkbox can fire its item
			// listener, which writes the same value back and recalculates.
			this.invoice.pricesIncludeVat = this.salesNote.pricesIncludeVat;
			this.pricesWithVatCheck.setSelected(this.invoice.pricesIncludeVat == 1);
			PaymentCondition condition = new PaymentCondition();
			condition.name = this.quote.paymentConditionName;
			condition.days = this.quote.paymentDays;
			condition.mode = this.quote.paymentMode;
			condition.type = this.quote.paymentType;
			PaymentTerm term = new PaymentTerm();
			term.code = this.quote.termCode;
			term.label = this.quote.termLabel;
			this.invoice.setPaymentCondition(condition, term);
			this.paymentTermsField.setText(condition.name);
			this.setPaymentDays(condition.days);
			for (DocumentLine line : (Vector<DocumentLine>) this.salesNote.getLines()) {
				if (line.pendingQuantity.compareTo(BigDecimal.ZERO) != 0)
					line.quantity = line.pendingQuantity;
				this.invoice.addLine(line);
			}
			this.refreshTotals();
		}
		return true;
	}

	/**
	 * Recomputes the enabled, visible and editable state of every control from step, the loaded
	 * client, the invoice and the user's permissions; handlers call it after any change that can
	 * affect those states.
	 */
	final void updateControls() {
		this.backButton.setEnabled(this.step >= 1);
		this.viewClientButton.setEnabled(this.client.rut.length() != 0);
		this.headquartersButton.setEnabled(this.client.rut.length() != 0);
		this.branchButton.setEnabled(this.client.rut.length() != 0);
		// Next needs a loaded client on tabs 0 and 1; from tab 2 onward it stays enabled whatever
		// the client state.
		this.nextButton.setEnabled((this.step > 1)
				|| (this.client.rut.length() != 0));
		// Disables all seven tabs and then re-enables only the current one, so clicking a tab
		// header cannot skip the wizard's checks.
		for (int index = 0; index <= 6; ++index)
			this.mainTabs.setEnabledAt(index, false);
		this.mainTabs.setEnabledAt(this.step, true);
		this.mainTabs.setSelectedIndex(this.step);
		// The last tab turns Next into the save button; nextStep saves when it runs on step 6.
		if (this.step < 6)
			this.nextButton.setText("Siguiente >");
		else
			this.nextButton.setText("GUARDAR");
		this.removeGuidesButton.setEnabled(this.guidesTable.getSelectedRow() != -1);
		this.clearPartialPriceButton.setEnabled(this.partialPriceList != null);
		this.removeItemButton.setEnabled(this.stockTable.getSelectedRow() != -1);
		this.removeAllButton.setEnabled(this.stockTable.getRowCount() != 0);
		this.modifyQuantityButton.setEnabled(this.stockTable.getSelectedRow() != -1);
		// Every transport control is usable only while "Documento Acompaña Bienes" is selected.
		this.dispatchIssuerRadio.setVisible(this.transportYesRadio.isSelected());
		this.dispatchReceiverRadio.setVisible(this.transportYesRadio.isSelected());
		this.originAddressField.setEditable(this.transportYesRadio.isSelected());
		this.selectOriginButton.setEnabled(this.transportYesRadio.isSelected());
		this.selectWarehouseButton.setEnabled(this.transportYesRadio.isSelected());
		this.destinationAddressField.setEditable(this.transportYesRadio.isSelected());
		this.selectDestinationButton.setEnabled(this.transportYesRadio.isSelected());
		this.transportInfoField.setEditable(this.transportYesRadio.isSelected());
		this.carrierRutField.setEditable(this.transportYesRadio.isSelected());
		this.driverRutField.setEditable(this.transportYesRadio.isSelected());
		this.driverNameField.setEditable(this.transportYesRadio.isSelected());
		// A cancellation date and a bank deposit exclude each other: while the date is set, the
		// bank, account type and account number inputs are locked.
		this.clearCancellationButton.setEnabled(this.invoice.cancellationDate != null);
		this.selectBankButton.setEnabled(this.invoice.cancellationDate == null);
		this.selectAccountTypeButton.setEnabled(this.invoice.cancellationDate == null);
		this.accountNumberField.setEditable(this.invoice.cancellationDate == null);
		this.clearBankButton.setEnabled(this.invoice.bank.length() != 0);
		this.clearAccountTypeButton.setEnabled(this.invoice.accountType.length() != 0);
		this.changeModeButton.setEnabled(Permiso.ok(530)
				|| Permiso.ok(532));
		// With a loaded quote or sales note, the client, the guides and the seller are fixed by
		// the source document.
		if (((this.quoteId > 0) && (this.quote != null))
				|| ((this.salesNoteId > 0) && (this.salesNote != null))) {
			this.searchButton.setEnabled(false);
			this.newClientButton.setEnabled(false);
			this.guideIdsField.setEditable(false);
			this.selectSellerButton.setEnabled(false);
			// Users without either of these permissions also cannot change the address, the price
			// lists, the items, the cost center, the issue date or the quote field.
			if (!Permiso.ok(100) && !Permiso.ok(101)) {
				this.headquartersButton.setEnabled(false);
				this.branchButton.setEnabled(false);
				this.priceListPanel.setVisible(false);
				this.addItemsPanel.setVisible(false);
				this.selectCostCenterButton.setVisible(false);
				this.issueDateButton.setEnabled(false);
				this.quotationField.setEnabled(false);
				// For a cash payment type on the source document, the payment terms and the due
				// date are locked too.
				if (((this.quote != null) && (this.quote.paymentType == PaymentCondition.CASH_TYPE))
						|| ((this.salesNote != null)
								&& (this.salesNote.paymentType == PaymentCondition.CASH_TYPE))) {
					this.paymentTermsField.setEditable(false);
					this.paymentConditionButton.setEnabled(false);
					this.dueDateButton.setEnabled(false);
				}
			}
		}
		// Each of the following checks only disables controls enabled above, so it has to run
		// after them.
		if (!Permiso.ok(792)) {
			this.globalPriceButton.setEnabled(false);
			this.partialPriceButton.setEnabled(false);
			this.clearPartialPriceButton.setEnabled(false);
			this.pxcCheck.setEnabled(false);
		}
		if (!Permiso.ok(2205))
			this.freeTextButton.setEnabled(false);
		if (!Permiso.ok(1363))
			this.selectSellerButton.setEnabled(false);
		// Without this permission the stock buttons are disabled; the same permission is also
		// checked in nextStep before asking whether to rebuild stock.
		if (!Permiso.ok(530)) {
			this.addItemButton.setEnabled(false);
			this.removeItemButton.setEnabled(false);
			this.removeAllButton.setEnabled(false);
			this.modifyQuantityButton.setEnabled(false);
		}
	}

	/**
	 * Starts a new invoice at tab 0 and keeps only the issue date, the accounting period and the
	 * price-mode default from before; it is called at startup, after a save and on cancel.
	 */
	private void resetForm() {
		this.step = 0;
		this.selectedGuides = new Vector<>();
		this.serviceNoRadio.setSelected(true);
		this.stockAllocator = null;
		Fecha issueDate;
		// Keeps the previous issue date so that several invoices can be entered for the same day;
		// the first time, or with no prior date, today is used.
		if ((this.invoice != null) && (this.invoice.issueDate != null))
			issueDate = this.invoice.issueDate;
		else
			issueDate = new Fecha();
		// A new Invoice replaces the old one, so any handler still holding the old reference sees
		// none of the later edits.
		this.invoice = new Invoice();
		this.invoice.transport = new facturacion.ent.ShippingInfo(); // donde escribe la pestaña Transporte (un Invoice nuevo no lo trae)
		this.invoice.documentType = DocumentTypes.INITIAL_DOCUMENT_TYPE;
		this.invoice.issueDate = issueDate;
		// A new invoice starts with VAT-inclusive prices only under the configured price mode;
		// otherwise the Invoice's own default is kept.
		if (this.defaultPriceMode == DocumentTypes.PRICES_WITH_VAT_MODE) {
			this.invoice.pricesIncludeVat = 1;
		}
		// Writes the new invoice into the fields and blanks all totals to "0"; it must run before
		// updateControls, which reads fields of the invoice.
		this.loadDocumentFields();
		// Reapplies a previously chosen accounting period to the new invoice.
		if (this.accountingPeriod != null) {
			this.invoice.accountingPeriodId = this.accountingPeriod.id;
			this.periodField.setText("" + this.accountingPeriod);
		}
		// The invoice branch starts at DocumentTypes.defaultBranch, and users with permission 3
		// can change it through selectBranch.
		this.currentBranch = DocumentTypes.defaultBranch;
		this.invoice.branchId = this.currentBranch.id;
		this.branchField.setText(this.currentBranch.nombre);
		this.selectBranchButton.setEnabled(Permiso.ok(3));
		this.setPaymentDays(0);
		this.modeStatusLabel.setText("");
		this.electronicRadio.setEnabled(true);
		this.nonElectronicRadio.setEnabled(true);
		// Line editor mode handed to ProductLineDialog, DocumentLineDialog and
		// DocumentChargeDialog.
		this.lineEditMode = 3;
		this.updateControls();
		// Clears the client last; clearClient calls updateControls again, so the final control
		// state reflects the empty client.
		this.clearClient();
	}

	/**
	 * Empties the client data and the address fields; an empty client RUT is what disables the
	 * client buttons and Next on tab 0.
	 */
	private void clearClient() {
		this.client = new Client();
		this.clientRutField.setText("");
		this.clientNameField.setText("");
		this.shortNameField.setText("");
		this.observationsArea.setText("");
		this.clientBranch = null;
		this.addressField.setText("");
		this.communeField.setText("");
		this.phoneField.setText("");
		this.phoneField2.setText("");
		this.headquartersArrowLabel.setVisible(false);
		this.branchArrowLabel.setVisible(false);
		this.defaultBillingCheck.setSelected(false);
		this.guideIdsField.setText("");
		this.attentionField.setText("");
		this.updateControls();
	}

	/**
	 * Creates and lays out every component with absolute coordinates; handlers are attached only
	 * to the controls that have a matching branch in the dispatch methods.
	 */
	private void initComponents() {
		this.extraGroup = new ButtonGroup();
		this.modeGroup = new ButtonGroup();
		this.transportGroup = new ButtonGroup();
		this.deliveryGroup = new ButtonGroup();
		this.serviceGroup = new ButtonGroup();
		this.mainPanel = new JPanel();
		this.mainTabs = new JTabbedPane();
		this.clientTabPanel = new JPanel();
		this.clientInfoPanel = new JPanel();
		this.clientRutField = new JTextField();
		this.clientNameField = new JTextField();
		this.rutLabel = new JLabel();
		this.nameLabel = new JLabel();
		this.observationsLabel = new JLabel();
		this.shortNameLabel = new JLabel();
		this.shortNameField = new JTextField();
		this.observationsScroll = new JScrollPane();
		this.observationsArea = new JTextArea();
		this.viewClientButton = new JButton();
		this.selectClientHintLabel = new JLabel();
		this.newClientButton = new JButton();
		this.searchButton = new JButton();
		this.addressPanel = new JPanel();
		this.addressLabel = new JLabel();
		this.addressField = new JTextField();
		this.communeField = new JTextField();
		this.communeLabel = new JLabel();
		this.phoneLabel = new JLabel();
		this.phoneField = new JTextField();
		this.phoneField2 = new JTextField();
		this.headquartersArrowLabel = new JLabel();
		this.branchButton = new JButton();
		this.headquartersButton = new JButton();
		this.branchArrowLabel = new JLabel();
		this.defaultBillingCheck = new JCheckBox();
		this.verifyAddressHintLabel = new JLabel();
		this.modeHintLabel = new JLabel();
		this.electronicRadio = new JRadioButton();
		this.nonElectronicRadio = new JRadioButton();
		this.documentNumberHintLabel = new JLabel();
		this.documentNumberField = new JTextField();
		this.guidesTabPanel = new JPanel();
		this.appendGuideNumbersCheck = new JCheckBox();
		this.groupSameDescriptionCheck = new JCheckBox();
		this.groupSamePriceCheck = new JCheckBox();
		this.loadDetailsButton = new JButton();
		this.step1Label = new JLabel();
		this.step2Label = new JLabel();
		this.guidesScroll = new JScrollPane();
		this.guidesTable = new JTable();
		this.guideButtonsPanel = new JPanel();
		this.arrowLabel = new JLabel();
		this.addGuidesButton = new JButton();
		this.removeGuidesButton = new JButton();
		this.guidesCountLabel = new JLabel();
		this.invoiceTabPanel = new JPanel();
		this.datesPanel = new JPanel();
		this.issueLabel = new JLabel();
		this.dueLabel = new JLabel();
		this.issueDateField = new JTextField();
		this.issueDateButton = new JButton();
		this.dueDateField = new JTextField();
		this.dueDateButton = new JButton();
		this.paymentConditionButton = new JButton();
		this.paymentTermsField = new JTextField();
		this.paymentConditionLabel = new JLabel();
		this.totalsPanel = new JPanel();
		this.netLabel = new JLabel();
		this.vatLabel = new JLabel();
		this.totalLabel = new JLabel();
		this.netField = new JTextField();
		this.vatField = new JTextField();
		this.totalField = new JTextField();
		this.exemptLabel = new JLabel();
		this.exemptField = new JTextField();
		this.extraTaxLabel = new JLabel();
		this.extraTaxField = new JTextField();
		this.globalDiscountLabel = new JLabel();
		this.globalDiscountField = new JTextField();
		this.globalSurchargeField = new JTextField();
		this.globalSurchargeLabel = new JLabel();
		this.withholdingPanel = new JPanel();
		this.withheldVatLabel = new JLabel();
		this.withheldVatField = new JTextField();
		this.unwithheldVatLabel = new JLabel();
		this.unwithheldVatField = new JTextField();
		this.taxAdjustLabel = new JLabel();
		this.addItemsPanel = new JPanel();
		this.addLabel = new JLabel();
		this.productButton = new JButton();
		this.serviceButton = new JButton();
		this.freeTextButton = new JButton();
		this.discountButton = new JButton();
		this.surchargeButton = new JButton();
		this.detailsPanel = new JPanel();
		this.detailsScroll = new JScrollPane();
		this.detailsTable = new JTable();
		this.priceListPanel = new JPanel();
		this.globalLabel = new JLabel();
		this.globalPriceListField = new JTextField();
		this.globalPriceButton = new JButton();
		this.partialPriceButton = new JButton();
		this.partialPriceListField = new JTextField();
		this.partialLabel = new JLabel();
		this.clearPartialPriceButton = new JButton();
		this.pxcCheck = new JCheckBox();
		this.lastPriceCheck = new JCheckBox();
		this.commentLabel = new JLabel();
		this.commentField = new JTextField();
		this.vatPanel = new JPanel();
		this.pricesWithVatCheck = new JCheckBox();
		this.netCostPanel = new JPanel();
		this.dollarLabel = new JLabel();
		this.netCostField = new JTextField();
		this.moreDataPanel = new JPanel();
		this.moreDataInnerPanel = new JPanel();
		this.attentionPanel = new JPanel();
		this.attentionLabel = new JLabel();
		this.attentionField = new JTextField();
		this.costCenterPanel = new JPanel();
		this.costCenterLabel = new JLabel();
		this.costCenterField = new JTextField();
		this.selectCostCenterButton = new JButton();
		this.quotationPanel = new JPanel();
		this.quotationLabel = new JLabel();
		this.quotationField = new JTextField();
		this.dispatchPanel = new JPanel();
		this.dispatchToLabel = new JLabel();
		this.dispatchField = new JTextField();
		this.guidesPanel = new JPanel();
		this.guidesLabel = new JLabel();
		this.guideIdsField = new JTextField();
		this.purchaseOrderPanel = new JPanel();
		this.purchaseOrderLabel = new JLabel();
		this.purchaseOrderField = new JTextField();
		this.periodPanel = new JPanel();
		this.periodLabel = new JLabel();
		this.periodField = new JTextField();
		this.accountingPeriodButton = new JButton();
		this.branchPanel = new JPanel();
		this.branchLabel = new JLabel();
		this.branchField = new JTextField();
		this.selectBranchButton = new JButton();
		this.sellerPanel = new JPanel();
		this.sellerLabel = new JLabel();
		this.sellerField = new JTextField();
		this.selectSellerButton = new JButton();
		this.otherDataPanel = new JPanel();
		this.transportTabs = new JTabbedPane();
		this.transportTabPanel = new JPanel();
		this.originPanel = new JPanel();
		this.originAddressField = new JTextField();
		this.originCommuneField = new JTextField();
		this.originAddressLabel = new JLabel();
		this.originCommuneLabel = new JLabel();
		this.selectOriginButton = new JButton();
		this.correctOriginHintLabel = new JLabel();
		this.ownWarehouseHintLabel = new JLabel();
		this.selectWarehouseButton = new JButton();
		this.destinationPanel = new JPanel();
		this.destinationCommuneField = new JTextField();
		this.destinationAddressLabel = new JLabel();
		this.destinationCommuneLabel = new JLabel();
		this.selectDestinationButton = new JButton();
		this.destinationAddressField = new JTextField();
		this.correctDestinationHintLabel = new JLabel();
		this.receiverAddressHintLabel = new JLabel();
		this.selectDeliveryPlaceButton = new JButton();
		this.clearDeliveryPlaceButton = new JButton();
		this.otherInfoPanel = new JPanel();
		this.transportInfoField = new JTextField();
		this.carrierRutField = new JTextField();
		this.driverRutField = new JTextField();
		this.driverNameField = new JTextField();
		this.transportInfoLabel = new JLabel();
		this.carrierRutLabel = new JLabel();
		this.driverRutLabel = new JLabel();
		this.driverNameLabel = new JLabel();
		this.transportYesRadio = new JRadioButton();
		this.transportNoRadio = new JRadioButton();
		this.dispatchIssuerRadio = new JRadioButton();
		this.dispatchReceiverRadio = new JRadioButton();
		this.paymentTabPanel = new JPanel();
		this.cancellationPanel = new JPanel();
		this.cancelDateLabel = new JLabel();
		this.cancellationDateField = new JTextField();
		this.cancellationDateButton = new JButton();
		this.clearCancellationButton = new JButton();
		this.bankAccountPanel = new JPanel();
		this.accountTypeLabel = new JLabel();
		this.accountNumberLabel = new JLabel();
		this.bankLabel = new JLabel();
		this.accountNumberField = new JTextField();
		this.bankNameField = new JTextField();
		this.accountTypeField = new JTextField();
		this.selectBankButton = new JButton();
		this.selectAccountTypeButton = new JButton();
		this.clearBankButton = new JButton();
		this.clearAccountTypeButton = new JButton();
		this.scheduledPaymentsPanel = new JPanel();
		this.scheduledScroll = new JScrollPane();
		this.scheduledPaymentsTable = new JTable();
		this.addPaymentButton = new JButton();
		this.associatedDocsTabPanel = new JPanel();
		this.associatedDocsPanel = new JPanel();
		this.associatedDocsScroll = new JScrollPane();
		this.associatedDocsTable = new JTable();
		this.addAssociatedDocButton = new JButton();
		this.servicesPanel = new JPanel();
		this.serviceQuestionLabel = new JLabel();
		this.serviceNoRadio = new JRadioButton();
		this.serviceOtherRadio = new JRadioButton();
		this.periodicDomesticRadio = new JRadioButton();
		this.periodicNonDomesticRadio = new JRadioButton();
		this.stockTabPanel = new JPanel();
		this.stockOutLabel = new JLabel();
		this.stockDetailLabel = new JLabel();
		this.stockScroll = new JScrollPane();
		this.stockTable = new JTable();
		this.stockDetailScroll = new JScrollPane();
		this.stockDetailTable = new JTable();
		this.stockWarehouseButton = new JButton();
		this.redistributeHintLabel = new JLabel();
		this.useOtherWarehouseLabel = new JLabel();
		this.insufficientStockLabel = new JLabel();
		this.stockButtonsPanel = new JPanel();
		this.addItemButton = new JButton();
		this.removeItemButton = new JButton();
		this.removeAllButton = new JButton();
		this.modifyQuantityButton = new JButton();
		this.changeModeButton = new JButton();
		this.notesTabPanel = new JPanel();
		this.notesLabel = new JLabel();
		this.notesScroll = new JScrollPane();
		this.notesArea = new JTextArea();
		this.modeStatusLabel = new JLabel();
		this.buttonsPanel = new JPanel();
		this.backButton = new JButton();
		this.nextButton = new JButton();
		this.cancelButton = new JButton();

		// Value 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window disposes the dialog.
		this.setDefaultCloseOperation(2);
		this.setTitle("Factura de Compra (emitida por cliente)");
		this.getContentPane().setLayout(new AbsoluteLayout());

		this.mainPanel.setLayout(new AbsoluteLayout());

		this.clientTabPanel.setLayout(new AbsoluteLayout());

		this.clientInfoPanel.setBorder(BorderFactory.createTitledBorder(null,
				"Cliente Seleccionado", 0, 0, new Font("Tahoma", 0, 11),
				new Color(0, 0, 255)));
		this.clientInfoPanel.setLayout(new AbsoluteLayout());

		this.clientRutField.setEditable(false);
		this.clientInfoPanel.add(this.clientRutField,
				new AbsoluteConstraints(110, 30, 110, -1));

		this.clientNameField.setEditable(false);
		this.clientInfoPanel.add(this.clientNameField,
				new AbsoluteConstraints(110, 60, 290, -1));

		this.rutLabel.setText("RUT");
		this.clientInfoPanel.add(this.rutLabel,
				new AbsoluteConstraints(20, 30, -1, -1));

		this.nameLabel.setText("Nombre");
		this.clientInfoPanel.add(this.nameLabel,
				new AbsoluteConstraints(20, 60, -1, -1));

		this.observationsLabel.setText("Observaciones");
		this.clientInfoPanel.add(this.observationsLabel,
				new AbsoluteConstraints(20, 120, -1, -1));

		this.shortNameLabel.setText("Nombre corto");
		this.clientInfoPanel.add(this.shortNameLabel,
				new AbsoluteConstraints(20, 90, -1, -1));

		this.shortNameField.setEditable(false);
		this.clientInfoPanel.add(this.shortNameField,
				new AbsoluteConstraints(110, 90, 130, -1));

		this.observationsArea.setEditable(false);
		this.observationsArea.setLineWrap(true);
		this.observationsScroll.setViewportView(this.observationsArea);

		this.clientInfoPanel.add(this.observationsScroll,
				new AbsoluteConstraints(110, 120, 290, 70));

		this.viewClientButton.setText("ver datos");
		this.viewClientButton.addActionListener(this);
		this.clientInfoPanel.add(this.viewClientButton,
				new AbsoluteConstraints(320, 20, -1, -1));

		this.clientTabPanel.add(this.clientInfoPanel,
				new AbsoluteConstraints(18, 18, 420, 210));

		this.selectClientHintLabel.setForeground(new Color(0, 0, 255));
		this.selectClientHintLabel.setText("1.- SELECCIONE CLIENTE");
		this.clientTabPanel.add(this.selectClientHintLabel,
				new AbsoluteConstraints(468, 90, -1, -1));

		this.newClientButton.setText("NUEVO");
		this.newClientButton.addActionListener(this);
		this.clientTabPanel.add(this.newClientButton,
				new AbsoluteConstraints(522, 135, -1, -1));

		this.searchButton.setText("BUSCAR");
		this.searchButton.addActionListener(this);
		this.clientTabPanel.add(this.searchButton,
				new AbsoluteConstraints(621, 135, -1, -1));

		this.addressPanel.setBorder(BorderFactory.createTitledBorder(null,
				"Dirección legal emisora", 0, 0, new Font("Tahoma", 0, 11),
				new Color(0, 0, 255)));
		this.addressPanel.setLayout(new AbsoluteLayout());

		this.addressLabel.setText("Dirección");
		this.addressPanel.add(this.addressLabel,
				new AbsoluteConstraints(20, 80, -1, -1));

		this.addressField.setEditable(false);
		this.addressPanel.add(this.addressField,
				new AbsoluteConstraints(110, 80, 280, -1));

		this.communeField.setEditable(false);
		this.addressPanel.add(this.communeField,
				new AbsoluteConstraints(110, 110, 160, -1));

		this.communeLabel.setText("Comuna");
		this.addressPanel.add(this.communeLabel,
				new AbsoluteConstraints(20, 110, -1, -1));

		this.phoneLabel.setText("Fonos");
		this.addressPanel.add(this.phoneLabel,
				new AbsoluteConstraints(20, 140, -1, -1));

		this.phoneField.setEditable(false);
		this.addressPanel.add(this.phoneField,
				new AbsoluteConstraints(110, 140, 110, -1));

		this.phoneField2.setEditable(false);
		this.addressPanel.add(this.phoneField2,
				new AbsoluteConstraints(230, 140, 110, -1));

		this.headquartersArrowLabel.setText("->");
		this.addressPanel.add(this.headquartersArrowLabel,
				new AbsoluteConstraints(90, 40, -1, -1));

		this.branchButton.setText("SUCURSAL");
		this.branchButton.addActionListener(this);
		this.addressPanel.add(this.branchButton,
				new AbsoluteConstraints(270, 40, -1, -1));

		this.headquartersButton.setText("CASA MATRIZ");
		this.headquartersButton.addActionListener(this);
		this.addressPanel.add(this.headquartersButton,
				new AbsoluteConstraints(110, 40, -1, -1));

		this.branchArrowLabel.setText("->");
		this.addressPanel.add(this.branchArrowLabel,
				new AbsoluteConstraints(250, 40, -1, -1));

		this.defaultBillingCheck.setText("Facturación por defecto es aquí");
		this.defaultBillingCheck.setEnabled(false);
		this.addressPanel.add(this.defaultBillingCheck,
				new AbsoluteConstraints(110, 170, -1, -1));

		this.clientTabPanel.add(this.addressPanel,
				new AbsoluteConstraints(18, 234, 420, 210));

		this.verifyAddressHintLabel.setForeground(new Color(0, 0, 255));
		this.verifyAddressHintLabel.setText("2.- VERIFIQUE DIRECCIÓN EMISORA");
		this.clientTabPanel.add(this.verifyAddressHintLabel,
				new AbsoluteConstraints(468, 207, -1, -1));

		this.modeHintLabel.setForeground(new Color(0, 0, 255));
		this.modeHintLabel.setText("3.- INDIQUE MODALIDAD");
		this.clientTabPanel.add(this.modeHintLabel,
				new AbsoluteConstraints(468, 243, -1, -1));

		// The electronic and non-electronic radios share a group; nextStep reads electronicRadio
		// at step 0 to choose the document type.
		this.modeGroup.add(this.electronicRadio);
		this.electronicRadio.setText("ELECTRÓNICA");
		this.electronicRadio.addActionListener(this);
		this.clientTabPanel.add(this.electronicRadio,
				new AbsoluteConstraints(531, 306, -1, -1));

		this.modeGroup.add(this.nonElectronicRadio);
		// Non-electronic is selected by default; it has an item listener while the electronic
		// radio has an action listener, and both only move focus to the document number.
		this.nonElectronicRadio.setSelected(true);
		this.nonElectronicRadio.setText("NO ELECTRÓNICA");
		this.nonElectronicRadio.addItemListener(this);
		this.clientTabPanel.add(this.nonElectronicRadio,
				new AbsoluteConstraints(531, 279, -1, -1));

		this.documentNumberHintLabel.setForeground(new Color(0, 0, 255));
		this.documentNumberHintLabel.setText("4.- INGRESE NÚMERO DE DOCUMENTO");
		this.clientTabPanel.add(this.documentNumberHintLabel,
				new AbsoluteConstraints(468, 351, -1, -1));

		// Alignment 4 is SwingConstants.RIGHT; the numeric fields below use it too.
		this.documentNumberField.setHorizontalAlignment(4);
		// Pressing Enter in the number field runs nextStep directly, the same as pressing Next.
		this.documentNumberField.addActionListener(this);
		this.clientTabPanel.add(this.documentNumberField,
				new AbsoluteConstraints(558, 396, 70, -1));

		// First tab added, so it is index 0; the seven addTab calls on mainTabs must keep their
		// order because step and updateControls address tabs by index.
		this.mainTabs.addTab("Datos Cliente", this.clientTabPanel);

		this.guidesTabPanel.setLayout(new AbsoluteLayout());

		// The three grouping and labeling options below are read only by loadGuideItems and
		// computeUnitPrice.
		this.appendGuideNumbersCheck.setSelected(true);
		this.appendGuideNumbersCheck
				.setText("Agregar números de guías al final de descripciones de productos.");
		this.guidesTabPanel.add(this.appendGuideNumbersCheck,
				new AbsoluteConstraints(135, 315, -1, -1));

		this.groupSameDescriptionCheck.setSelected(true);
		this.groupSameDescriptionCheck
				.setText("Agrupar el mismo producto aunque tenga distintas descripciones en guías.");
		this.guidesTabPanel.add(this.groupSameDescriptionCheck,
				new AbsoluteConstraints(135, 342, -1, -1));

		this.groupSamePriceCheck.setSelected(true);
		this.groupSamePriceCheck
				.setText("Agrupar el mismo producto aunque tenga distintos precios en guías");
		this.guidesTabPanel.add(this.groupSamePriceCheck,
				new AbsoluteConstraints(135, 369, -1, -1));

		this.loadDetailsButton.setText("Cargar Detalles");
		this.loadDetailsButton.addActionListener(this);
		this.guidesTabPanel.add(this.loadDetailsButton,
				new AbsoluteConstraints(306, 414, -1, -1));

		this.step1Label.setForeground(new Color(0, 0, 255));
		this.step1Label
				.setText("Paso 1: DETERMINE GUÍAS DE DESPACHO RELACIONADAS Y SI QUEDAN COMO TOTALMENTE FACTURADAS");
		this.guidesTabPanel.add(this.step1Label,
				new AbsoluteConstraints(36, 54, -1, -1));

		this.step2Label.setForeground(new Color(0, 0, 255));
		this.step2Label
				.setText("Paso 2: INDIQUE OPCIONES Y CARGUE DETALLES DE GUÍAS A FACTURA (OPCIONAL)");
		this.guidesTabPanel.add(this.step2Label,
				new AbsoluteConstraints(36, 279, -1, -1));

		// This three-column model is only a placeholder; refreshGuideTable refills the table with
		// four columns, the fourth an editable checkbox.
		this.guidesTable.setModel(new ReportTableModel(this, new Object[0][],
				new String[] { "Número", "Observación", "Queda facturada?" }));
		// Double-clicking a guide row opens that guide's detail.
		this.guidesTable.addMouseListener(this);
		this.guidesScroll.setViewportView(this.guidesTable);

		this.guidesTabPanel.add(this.guidesScroll,
				new AbsoluteConstraints(36, 81, 666, 135));

		// FlowLayout alignment 2 is FlowLayout.RIGHT, which keeps the buttons right-aligned.
		this.guideButtonsPanel.setLayout(new FlowLayout(2));

		this.arrowLabel.setText("--->");
		this.guideButtonsPanel.add(this.arrowLabel);

		this.addGuidesButton.setText("Agregar Guías");
		this.addGuidesButton.addActionListener(this);
		this.guideButtonsPanel.add(this.addGuidesButton);

		this.removeGuidesButton.setText("Quitar Guías");
		this.removeGuidesButton.addActionListener(this);
		this.guideButtonsPanel.add(this.removeGuidesButton);

		this.guidesTabPanel.add(this.guideButtonsPanel,
				new AbsoluteConstraints(396, 216, 306, 36));

		this.guidesCountLabel.setText("EL CLIENTE TIENE X GUÍAS POR FACTURAR");
		this.guidesTabPanel.add(this.guidesCountLabel,
				new AbsoluteConstraints(36, 18, -1, -1));

		this.mainTabs.addTab("Guías Facturadas", this.guidesTabPanel);

		this.invoiceTabPanel.setLayout(new AbsoluteLayout());

		this.datesPanel.setBorder(BorderFactory.createTitledBorder(null,
				"Fechas", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
		this.datesPanel.setLayout(new AbsoluteLayout());

		this.issueLabel.setText("Emisión");
		this.datesPanel.add(this.issueLabel,
				new AbsoluteConstraints(18, 27, -1, -1));

		this.dueLabel.setText("Vencimiento");
		this.datesPanel.add(this.dueLabel,
				new AbsoluteConstraints(18, 81, -1, -1));

		this.issueDateField.setEditable(false);
		this.datesPanel.add(this.issueDateField,
				new AbsoluteConstraints(99, 27, 108, -1));

		this.issueDateButton.setText("...");
		this.issueDateButton.addActionListener(this);
		this.datesPanel.add(this.issueDateButton,
				new AbsoluteConstraints(207, 27, -1, -1));

		this.dueDateField.setEditable(false);
		this.datesPanel.add(this.dueDateField,
				new AbsoluteConstraints(99, 81, 108, -1));

		this.dueDateButton.setText("...");
		this.dueDateButton.addActionListener(this);
		this.datesPanel.add(this.dueDateButton,
				new AbsoluteConstraints(207, 81, -1, -1));

		this.paymentConditionButton.setText("...");
		this.paymentConditionButton.addActionListener(this);
		this.datesPanel.add(this.paymentConditionButton,
				new AbsoluteConstraints(207, 54, -1, -1));

		this.paymentTermsField.setEditable(false);
		// The tooltip describes typed days, yet the field is not editable; the days change through
		// the condition button or the due-date picker.
		this.paymentTermsField
				.setToolTipText("En días. Cada vez que lo modifica, la condición de pago de la factura es modificada automáticamente.");
		this.datesPanel.add(this.paymentTermsField,
				new AbsoluteConstraints(99, 54, 108, -1));

		this.paymentConditionLabel.setText("Cond. Pago");
		this.datesPanel.add(this.paymentConditionLabel,
				new AbsoluteConstraints(18, 54, -1, -1));

		this.invoiceTabPanel.add(this.datesPanel, new AbsoluteConstraints(9, 9,
				270, 117));

		this.totalsPanel.setBorder(BorderFactory.createTitledBorder(null,
				"Totales", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
		this.totalsPanel.setLayout(new AbsoluteLayout());

		this.netLabel.setText("Neto");
		this.totalsPanel.add(this.netLabel, new AbsoluteConstraints(217, 50, -1,
				-1));

		this.vatLabel.setText("IVA");
		this.totalsPanel.add(this.vatLabel, new AbsoluteConstraints(217, 70, -1,
				-1));

		this.totalLabel.setText("Total");
		this.totalsPanel.add(this.totalLabel, new AbsoluteConstraints(217, 110,
				-1, -1));

		// Enter in the net, VAT, exempt and tax fields reaches the handlers near the end of the
		// class; only extra tax and the VAT split recompute the total.
		this.netField.setHorizontalAlignment(4);
		this.netField.addActionListener(this);
		this.totalsPanel.add(this.netField, new AbsoluteConstraints(280, 50, 81,
				-1));

		this.vatField.setHorizontalAlignment(4);
		this.vatField.addActionListener(this);
		this.totalsPanel.add(this.vatField, new AbsoluteConstraints(280, 70, 81,
				-1));

		this.totalField.setHorizontalAlignment(4);
		this.totalsPanel.add(this.totalField, new AbsoluteConstraints(280, 110,
				81, -1));

		this.exemptLabel.setText("Exento");
		this.totalsPanel.add(this.exemptLabel, new AbsoluteConstraints(217, 30,
				-1, -1));

		this.exemptField.setHorizontalAlignment(4);
		this.exemptField.addActionListener(this);
		this.totalsPanel.add(this.exemptField, new AbsoluteConstraints(280, 30,
				81, -1));

		this.extraTaxLabel.setText("+ IMP.");
		this.totalsPanel.add(this.extraTaxLabel, new AbsoluteConstraints(217, 90,
				-1, -1));

		this.extraTaxField.setHorizontalAlignment(4);
		this.extraTaxField.addActionListener(this);
		this.totalsPanel.add(this.extraTaxField, new AbsoluteConstraints(280, 90,
				81, -1));

		this.globalDiscountLabel.setText("Dcto global");
		this.totalsPanel.add(this.globalDiscountLabel, new AbsoluteConstraints(
				30, 30, -1, -1));

		this.globalDiscountField.setEditable(false);
		this.globalDiscountField.setHorizontalAlignment(4);
		this.totalsPanel.add(this.globalDiscountField, new AbsoluteConstraints(
				100, 30, 80, -1));

		this.globalSurchargeField.setEditable(false);
		this.globalSurchargeField.setHorizontalAlignment(4);
		this.totalsPanel.add(this.globalSurchargeField, new AbsoluteConstraints(
				100, 50, 80, -1));

		this.globalSurchargeLabel.setText("Rcgo global");
		this.totalsPanel.add(this.globalSurchargeLabel, new AbsoluteConstraints(
				30, 50, -1, -1));

		this.withholdingPanel.setLayout(new AbsoluteLayout());

		this.withheldVatLabel.setText("IVA retenido");
		this.withholdingPanel.add(this.withheldVatLabel, new AbsoluteConstraints(
				9, 9, -1, -1));

		this.withheldVatField.setHorizontalAlignment(4);
		this.withheldVatField.addActionListener(this);
		this.withholdingPanel.add(this.withheldVatField, new AbsoluteConstraints(
				90, 9, 81, -1));

		this.unwithheldVatLabel.setText("IVA no ret.");
		this.withholdingPanel.add(this.unwithheldVatLabel, new AbsoluteConstraints(
				9, 29, -1, -1));

		this.unwithheldVatField.setHorizontalAlignment(4);
		this.unwithheldVatField.addActionListener(this);
		this.withholdingPanel.add(this.unwithheldVatField,
				new AbsoluteConstraints(90, 29, 81, -1));

		// Clicking this small "T" label copies the whole VAT into withheld VAT through
		// onTaxAdjustClick.
		this.taxAdjustLabel.setText("T");
		this.taxAdjustLabel.addMouseListener(this);
		this.withholdingPanel.add(this.taxAdjustLabel, new AbsoluteConstraints(
				180, 9, -1, -1));

		this.totalsPanel.add(this.withholdingPanel,
				new AbsoluteConstraints(9, 99, 198, 54));

		this.invoiceTabPanel.add(this.totalsPanel, new AbsoluteConstraints(324, 9,
				387, 162));

		this.addItemsPanel.setLayout(new FlowLayout(2));

		this.addLabel.setText("AGREGAR :  ");
		this.addItemsPanel.add(this.addLabel);

		this.productButton.setText("Producto");
		this.productButton.addActionListener(this);
		this.addItemsPanel.add(this.productButton);

		this.serviceButton.setText("Servicio");
		this.serviceButton.addActionListener(this);
		this.addItemsPanel.add(this.serviceButton);

		this.freeTextButton.setText("Texto libre");
		this.freeTextButton.addActionListener(this);
		this.addItemsPanel.add(this.freeTextButton);

		this.discountButton.setText("Descuento");
		this.discountButton.addActionListener(this);
		this.addItemsPanel.add(this.discountButton);

		this.surchargeButton.setText("Recargo");
		this.surchargeButton.addActionListener(this);
		this.addItemsPanel.add(this.surchargeButton);

		this.invoiceTabPanel.add(this.addItemsPanel, new AbsoluteConstraints(18,
				414, 684, 36));

		this.detailsPanel.setBorder(BorderFactory.createTitledBorder(null,
				"Detalles", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
		this.detailsPanel.setLayout(new BorderLayout());

		// Empty placeholder model; refreshDetailTable fills in the six real columns.
		this.detailsTable.setModel(new DefaultTableModel(new Object[0][],
				new String[0]));
		// Key presses let the Delete key remove a line, and a double-click opens the line editor.
		this.detailsTable.addKeyListener(this);
		this.detailsTable.addMouseListener(this);
		this.detailsScroll.setViewportView(this.detailsTable);

		this.detailsPanel.add(this.detailsScroll, "Center");

		this.invoiceTabPanel.add(this.detailsPanel,
				new AbsoluteConstraints(9, 234, 702, 144));

		this.priceListPanel.setBorder(BorderFactory.createTitledBorder(null,
				"Lista de Precios a Usar", 0, 0, new Font("Tahoma", 0, 11),
				new Color(0, 0, 255)));
		this.priceListPanel.setLayout(new AbsoluteLayout());

		this.globalLabel.setText("Global");
		this.priceListPanel.add(this.globalLabel, new AbsoluteConstraints(27, 27,
				-1, -1));

		this.globalPriceListField.setEditable(false);
		this.priceListPanel.add(this.globalPriceListField, new AbsoluteConstraints(
				81, 27, 126, -1));

		this.globalPriceButton.setText("...");
		this.globalPriceButton.addActionListener(this);
		this.priceListPanel.add(this.globalPriceButton, new AbsoluteConstraints(
				207, 27, -1, -1));

		this.partialPriceButton.setText("...");
		this.partialPriceButton.addActionListener(this);
		this.priceListPanel.add(this.partialPriceButton, new AbsoluteConstraints(
				450, 27, -1, -1));

		this.partialPriceListField.setEditable(false);
		this.priceListPanel.add(this.partialPriceListField, new AbsoluteConstraints(
				324, 27, 126, -1));

		this.partialLabel.setText("Parcial");
		this.priceListPanel.add(this.partialLabel, new AbsoluteConstraints(270, 27,
				-1, -1));

		this.clearPartialPriceButton.setText("X");
		this.clearPartialPriceButton.addActionListener(this);
		this.priceListPanel.add(this.clearPartialPriceButton,
				new AbsoluteConstraints(504, 27, -1, -1));

		// PxC starts checked; its value is passed only to the product price lookup, and the
		// service lookup always passes false.
		this.pxcCheck.setSelected(true);
		this.pxcCheck.setText("PxC");
		this.pxcCheck
				.setToolTipText("Se refiere al uso automático de ponderamiento de precios según cantidad");
		this.priceListPanel.add(this.pxcCheck, new AbsoluteConstraints(549, 27,
				-1, -1));

		this.lastPriceCheck.setText("U.P.");
		this.lastPriceCheck
				.setToolTipText("Se refiere a que el último precio dado al cliente tiene absoluta prioridad");
		this.priceListPanel.add(this.lastPriceCheck, new AbsoluteConstraints(603, 27,
				-1, -1));

		this.invoiceTabPanel.add(this.priceListPanel,
				new AbsoluteConstraints(9, 171, 702, 63));

		this.commentLabel.setText("Comentario");
		this.invoiceTabPanel.add(this.commentLabel, new AbsoluteConstraints(18,
				387, -1, 19));

		this.invoiceTabPanel.add(this.commentField, new AbsoluteConstraints(89,
				387, 612, 18));

		this.vatPanel.setBorder(BorderFactory.createTitledBorder("¿Precios con IVA?"));
		this.vatPanel.setLayout(new AbsoluteLayout());

		this.pricesWithVatCheck.setText("Precios c/IVA");
		// Toggling this checkbox switches the invoice between net and VAT-inclusive prices and
		// recalculates every line.
		this.pricesWithVatCheck.addItemListener(this);
		this.vatPanel.add(this.pricesWithVatCheck, new AbsoluteConstraints(99, 18,
				-1, -1));

		this.invoiceTabPanel.add(this.vatPanel, new AbsoluteConstraints(9, 126,
				270, 45));

		this.netCostPanel.setBorder(BorderFactory.createTitledBorder("Costo Neto"));
		this.netCostPanel.setLayout(new AbsoluteLayout());

		this.dollarLabel.setText("$");
		this.netCostPanel.add(this.dollarLabel, new AbsoluteConstraints(18, 27, -1,
				-1));

		this.netCostField.setEditable(false);
		this.netCostField.setHorizontalAlignment(4);
		this.netCostField.addActionListener(this);
		this.netCostPanel.add(this.netCostField, new AbsoluteConstraints(27, 27,
				81, -1));

		this.invoiceTabPanel.add(this.netCostPanel, new AbsoluteConstraints(279,
				18, 126, 45));

		this.mainTabs.addTab("Datos Factura", this.invoiceTabPanel);

		// Null layout: the inner box gets fixed bounds below, and init centers it with
		// UtilI.centerPanel.
		this.moreDataPanel.setLayout(null);

		this.moreDataInnerPanel.setBorder(BorderFactory.createTitledBorder("Más Datos"));
		// Axis 1 is BoxLayout.Y_AXIS, which stacks each labeled row panel vertically.
		this.moreDataInnerPanel.setLayout(new BoxLayout(this.moreDataInnerPanel, 1));

		this.attentionPanel.setLayout(new AbsoluteLayout());

		this.attentionLabel.setText("Atención");
		this.attentionPanel.add(this.attentionLabel, new AbsoluteConstraints(18, 9,
				-1, -1));

		this.attentionPanel.add(this.attentionField, new AbsoluteConstraints(153, 9,
				315, -1));

		this.moreDataInnerPanel.add(this.attentionPanel);

		this.costCenterPanel.setLayout(new AbsoluteLayout());

		this.costCenterLabel.setText("Centro de Costo");
		this.costCenterPanel.add(this.costCenterLabel, new AbsoluteConstraints(18, 9,
				-1, -1));

		this.costCenterField.setEditable(false);
		this.costCenterPanel.add(this.costCenterField, new AbsoluteConstraints(153,
				9, 315, -1));

		this.selectCostCenterButton.setText("...");
		this.selectCostCenterButton.addActionListener(this);
		this.costCenterPanel.add(this.selectCostCenterButton,
				new AbsoluteConstraints(468, 9, -1, -1));

		this.moreDataInnerPanel.add(this.costCenterPanel);

		this.quotationPanel.setLayout(new AbsoluteLayout());

		this.quotationLabel.setText("Cotización");
		this.quotationPanel.add(this.quotationLabel, new AbsoluteConstraints(18, 9,
				-1, -1));

		this.quotationPanel.add(this.quotationField, new AbsoluteConstraints(153, 9,
				110, -1));

		this.moreDataInnerPanel.add(this.quotationPanel);

		this.dispatchPanel.setLayout(new AbsoluteLayout());

		this.dispatchToLabel.setText("Despacho a");
		this.dispatchPanel.add(this.dispatchToLabel, new AbsoluteConstraints(18, 9,
				-1, -1));

		this.dispatchPanel.add(this.dispatchField, new AbsoluteConstraints(153, 9,
				315, -1));

		this.moreDataInnerPanel.add(this.dispatchPanel);

		this.guidesPanel.setLayout(new AbsoluteLayout());

		this.guidesLabel.setText("Guías");
		this.guidesPanel.add(this.guidesLabel, new AbsoluteConstraints(18, 9, -1,
				-1));

		this.guidesPanel.add(this.guideIdsField, new AbsoluteConstraints(153, 9,
				315, -1));

		this.moreDataInnerPanel.add(this.guidesPanel);

		this.purchaseOrderPanel.setLayout(new AbsoluteLayout());

		this.purchaseOrderLabel.setText("Orden de Compra");
		this.purchaseOrderPanel.add(this.purchaseOrderLabel, new AbsoluteConstraints(
				18, 9, -1, -1));

		this.purchaseOrderPanel.add(this.purchaseOrderField, new AbsoluteConstraints(
				153, 9, 110, -1));

		this.moreDataInnerPanel.add(this.purchaseOrderPanel);

		this.periodPanel.setLayout(new AbsoluteLayout());

		this.periodLabel.setText("Período Contable");
		this.periodPanel.add(this.periodLabel, new AbsoluteConstraints(18, 9, -1,
				-1));

		this.periodField.setEditable(false);
		this.periodPanel.add(this.periodField, new AbsoluteConstraints(153, 9, 144,
				-1));

		this.accountingPeriodButton.setText("...");
		this.accountingPeriodButton.addActionListener(this);
		this.periodPanel.add(this.accountingPeriodButton,
				new AbsoluteConstraints(297, 9, 45, -1));

		this.moreDataInnerPanel.add(this.periodPanel);

		this.branchPanel.setLayout(new AbsoluteLayout());

		this.branchLabel.setText("Sucursal");
		this.branchPanel.add(this.branchLabel, new AbsoluteConstraints(18, 9, -1,
				-1));

		this.branchField.setEditable(false);
		this.branchPanel.add(this.branchField, new AbsoluteConstraints(153, 9, 144,
				-1));

		this.selectBranchButton.setText("...");
		this.selectBranchButton.addActionListener(this);
		this.branchPanel.add(this.selectBranchButton, new AbsoluteConstraints(297, 9,
				45, -1));

		this.moreDataInnerPanel.add(this.branchPanel);

		this.sellerPanel.setLayout(new AbsoluteLayout());

		this.sellerLabel.setText("Vendedor");
		this.sellerPanel.add(this.sellerLabel, new AbsoluteConstraints(18, 9, -1,
				-1));

		this.sellerField.setEditable(false);
		this.sellerPanel.add(this.sellerField, new AbsoluteConstraints(153, 9, 315,
				-1));

		this.selectSellerButton.setText("...");
		this.selectSellerButton.addActionListener(this);
		this.sellerPanel.add(this.selectSellerButton, new AbsoluteConstraints(468, 9,
				-1, -1));

		this.moreDataInnerPanel.add(this.sellerPanel);

		this.moreDataPanel.add(this.moreDataInnerPanel);
		this.moreDataInnerPanel.setBounds(99, 63, 540, 315);

		this.mainTabs.addTab("Más Datos", this.moreDataPanel);

		this.otherDataPanel.setLayout(new AbsoluteLayout());

		this.transportTabPanel.setLayout(new AbsoluteLayout());

		this.originPanel.setBorder(BorderFactory.createTitledBorder("Dirección Origen de Especies"));
		this.originPanel.setLayout(new AbsoluteLayout());

		this.originPanel.add(this.originAddressField, new AbsoluteConstraints(153, 27,
				243, -1));

		this.originCommuneField.setEditable(false);
		this.originPanel.add(this.originCommuneField, new AbsoluteConstraints(153, 54,
				117, -1));

		this.originAddressLabel.setText("Dirección Origen");
		this.originPanel.add(this.originAddressLabel, new AbsoluteConstraints(27, 27,
				-1, -1));

		this.originCommuneLabel.setText("Comuna Origen");
		this.originPanel.add(this.originCommuneLabel, new AbsoluteConstraints(27, 54,
				-1, -1));

		this.selectOriginButton.setText("...");
		this.selectOriginButton.addActionListener(this);
		this.originPanel.add(this.selectOriginButton, new AbsoluteConstraints(270, 54,
				-1, -1));

		this.correctOriginHintLabel.setFont(new Font("Tahoma", 1, 11));
		this.correctOriginHintLabel.setText("CORRIJA SI ES DISTINTA A");
		this.originPanel.add(this.correctOriginHintLabel, new AbsoluteConstraints(468,
				18, -1, -1));

		this.ownWarehouseHintLabel.setFont(new Font("Tahoma", 1, 11));
		this.ownWarehouseHintLabel.setText("DIRECCIÓN DE SU BODEGA.");
		this.originPanel.add(this.ownWarehouseHintLabel, new AbsoluteConstraints(468,
				45, -1, -1));

		this.selectWarehouseButton.setText("Sel. Bodega...");
		this.selectWarehouseButton.addActionListener(this);
		this.originPanel.add(this.selectWarehouseButton, new AbsoluteConstraints(468,
				63, -1, -1));

		this.transportTabPanel.add(this.originPanel, new AbsoluteConstraints(18, 72,
				675, 90));

		this.destinationPanel.setBorder(BorderFactory
				.createTitledBorder("Dirección Destino de Especies"));
		this.destinationPanel.setLayout(new AbsoluteLayout());

		this.destinationCommuneField.setEditable(false);
		this.destinationPanel.add(this.destinationCommuneField,
				new AbsoluteConstraints(153, 54, 117, -1));

		this.destinationAddressLabel.setText("Dirección Destino");
		this.destinationPanel.add(this.destinationAddressLabel,
				new AbsoluteConstraints(27, 27, -1, -1));

		this.destinationCommuneLabel.setText("Comuna Destino");
		this.destinationPanel.add(this.destinationCommuneLabel,
				new AbsoluteConstraints(27, 54, -1, -1));

		this.selectDestinationButton.setText("...");
		this.selectDestinationButton.addActionListener(this);
		this.destinationPanel.add(this.selectDestinationButton,
				new AbsoluteConstraints(270, 54, -1, -1));

		this.destinationPanel.add(this.destinationAddressField,
				new AbsoluteConstraints(153, 27, 243, -1));

		this.correctDestinationHintLabel.setFont(new Font("Tahoma", 1, 11));
		this.correctDestinationHintLabel.setText("CORRIJA SI ES DISTINTA A");
		this.destinationPanel.add(this.correctDestinationHintLabel,
				new AbsoluteConstraints(468, 18, -1, -1));

		this.receiverAddressHintLabel.setFont(new Font("Tahoma", 1, 11));
		this.receiverAddressHintLabel.setText("DIRECCIÓN LEGAL DEL RECEPTOR.");
		this.destinationPanel.add(this.receiverAddressHintLabel,
				new AbsoluteConstraints(468, 45, -1, -1));

		this.selectDeliveryPlaceButton.setText("Sel. Lugar Entrega...");
		this.selectDeliveryPlaceButton.addActionListener(this);
		this.destinationPanel.add(this.selectDeliveryPlaceButton,
				new AbsoluteConstraints(468, 63, -1, -1));

		this.clearDeliveryPlaceButton.setText("x");
		this.clearDeliveryPlaceButton.addActionListener(this);
		this.destinationPanel.add(this.clearDeliveryPlaceButton,
				new AbsoluteConstraints(621, 63, -1, -1));

		this.transportTabPanel.add(this.destinationPanel, new AbsoluteConstraints(18,
				171, 675, 90));

		this.otherInfoPanel.setBorder(BorderFactory.createTitledBorder("Otros Datos"));
		this.otherInfoPanel.setLayout(new AbsoluteLayout());

		this.otherInfoPanel.add(this.transportInfoField,
				new AbsoluteConstraints(153, 27, 243, 18));

		// The two RUT fields are reformatted with Util.formatRut when they lose focus, and the
		// step-4 checks later validate that format.
		this.carrierRutField.addFocusListener(this);
		this.otherInfoPanel.add(this.carrierRutField, new AbsoluteConstraints(153,
				54, 126, 18));

		this.driverRutField.addFocusListener(this);
		this.otherInfoPanel.add(this.driverRutField, new AbsoluteConstraints(153,
				81, 126, 18));

		this.otherInfoPanel.add(this.driverNameField, new AbsoluteConstraints(153,
				108, 243, 18));

		this.transportInfoLabel.setText("Info. Transporte");
		this.otherInfoPanel.add(this.transportInfoLabel, new AbsoluteConstraints(27,
				27, -1, -1));

		this.carrierRutLabel.setText("RUT Transportista");
		this.otherInfoPanel.add(this.carrierRutLabel, new AbsoluteConstraints(27, 54,
				-1, -1));

		this.driverRutLabel.setText("RUT Chofer");
		this.otherInfoPanel.add(this.driverRutLabel, new AbsoluteConstraints(27, 81,
				-1, -1));

		this.driverNameLabel.setText("Nombre Chofer");
		this.otherInfoPanel.add(this.driverNameLabel, new AbsoluteConstraints(27,
				108, -1, -1));

		this.transportTabPanel.add(this.otherInfoPanel, new AbsoluteConstraints(18,
				270, 423, 135));

		// Both transport radios have item listeners; one switch fires a deselect on one radio and
		// a select on the other, and each handler acts only when its own radio is selected.
		this.transportGroup.add(this.transportYesRadio);
		this.transportYesRadio.setText("Documento Acompaña Bienes");
		this.transportYesRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		this.transportYesRadio.setMargin(new Insets(0, 0, 0, 0));
		this.transportYesRadio.addItemListener(this);
		this.transportTabPanel.add(this.transportYesRadio, new AbsoluteConstraints(
				135, 45, -1, -1));

		this.transportGroup.add(this.transportNoRadio);
		// "No acompaña" is the default, so the transport fields start locked and the step-4
		// address checks are skipped.
		this.transportNoRadio.setSelected(true);
		this.transportNoRadio.setText("Documento NO Acompaña Bienes");
		this.transportNoRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		this.transportNoRadio.setMargin(new Insets(0, 0, 0, 0));
		this.transportNoRadio.addItemListener(this);
		this.transportTabPanel.add(this.transportNoRadio, new AbsoluteConstraints(
				135, 18, -1, -1));

		this.deliveryGroup.add(this.dispatchIssuerRadio);
		this.dispatchIssuerRadio.setText("Despacho por cuenta del Emisor");
		this.dispatchIssuerRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		this.dispatchIssuerRadio.setMargin(new Insets(0, 0, 0, 0));
		this.transportTabPanel.add(this.dispatchIssuerRadio, new AbsoluteConstraints(
				369, 18, -1, -1));

		this.deliveryGroup.add(this.dispatchReceiverRadio);
		this.dispatchReceiverRadio.setText("Despacho por cuenta del Receptor");
		this.dispatchReceiverRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		this.dispatchReceiverRadio.setMargin(new Insets(0, 0, 0, 0));
		this.transportTabPanel.add(this.dispatchReceiverRadio, new AbsoluteConstraints(
				369, 45, -1, -1));

		this.transportTabs.addTab("Transporte", this.transportTabPanel);

		this.paymentTabPanel.setLayout(new AbsoluteLayout());

		this.cancellationPanel.setBorder(BorderFactory
				.createTitledBorder("Cancelación Previa"));
		this.cancellationPanel.setLayout(new AbsoluteLayout());

		this.cancelDateLabel.setText("Fecha Cancel.");
		this.cancellationPanel.add(this.cancelDateLabel, new AbsoluteConstraints(18,
				36, -1, -1));

		this.cancellationDateField.setEditable(false);
		this.cancellationPanel.add(this.cancellationDateField,
				new AbsoluteConstraints(117, 36, 99, -1));

		this.cancellationDateButton.setText("...");
		this.cancellationDateButton.addActionListener(this);
		this.cancellationPanel.add(this.cancellationDateButton, new AbsoluteConstraints(
				216, 36, -1, -1));

		this.clearCancellationButton.setText("x");
		this.clearCancellationButton.addActionListener(this);
		this.cancellationPanel.add(this.clearCancellationButton,
				new AbsoluteConstraints(270, 36, -1, -1));

		this.paymentTabPanel.add(this.cancellationPanel, new AbsoluteConstraints(
				117, 18, 324, 72));

		this.bankAccountPanel.setBorder(BorderFactory.createTitledBorder("Depósito en Cuenta"));
		this.bankAccountPanel.setLayout(new AbsoluteLayout());

		this.accountTypeLabel.setText("Tipo Cuenta");
		this.bankAccountPanel.add(this.accountTypeLabel, new AbsoluteConstraints(18,
				63, -1, -1));

		this.accountNumberLabel.setText("No. Cuenta");
		this.bankAccountPanel.add(this.accountNumberLabel, new AbsoluteConstraints(18,
				90, -1, -1));

		this.bankLabel.setText("Banco");
		this.bankAccountPanel.add(this.bankLabel, new AbsoluteConstraints(18, 36, -1,
				-1));

		this.bankAccountPanel.add(this.accountNumberField, new AbsoluteConstraints(117,
				90, 198, -1));

		this.bankNameField.setEditable(false);
		this.bankAccountPanel.add(this.bankNameField, new AbsoluteConstraints(117, 36,
				198, -1));

		this.accountTypeField.setEditable(false);
		this.bankAccountPanel.add(this.accountTypeField, new AbsoluteConstraints(117,
				63, 198, -1));

		this.selectBankButton.setText("...");
		this.selectBankButton.addActionListener(this);
		this.bankAccountPanel.add(this.selectBankButton, new AbsoluteConstraints(315,
				36, -1, -1));

		this.selectAccountTypeButton.setText("...");
		this.selectAccountTypeButton.addActionListener(this);
		this.bankAccountPanel.add(this.selectAccountTypeButton,
				new AbsoluteConstraints(315, 63, -1, -1));

		this.clearBankButton.setText("x");
		this.clearBankButton.addActionListener(this);
		this.bankAccountPanel.add(this.clearBankButton, new AbsoluteConstraints(369,
				36, -1, -1));

		this.clearAccountTypeButton.setText("x");
		this.clearAccountTypeButton.addActionListener(this);
		this.bankAccountPanel.add(this.clearAccountTypeButton,
				new AbsoluteConstraints(369, 63, -1, -1));

		this.paymentTabPanel.add(this.bankAccountPanel, new AbsoluteConstraints(117,
				126, 423, 126));

		this.scheduledPaymentsPanel.setBorder(BorderFactory.createTitledBorder("Pagos Programados"));
		this.scheduledPaymentsPanel.setLayout(new BorderLayout());

		this.scheduledPaymentsTable.setModel(new DefaultTableModel(new Object[0][],
				new String[] { "Fecha", "Monto", "Descripción" }));
		this.scheduledScroll.setViewportView(this.scheduledPaymentsTable);

		this.scheduledPaymentsPanel.add(this.scheduledScroll, "Center");

		this.paymentTabPanel.add(this.scheduledPaymentsPanel,
				new AbsoluteConstraints(117, 261, 513, 126));

		this.addPaymentButton.setText("Agregar");
		this.paymentTabPanel.add(this.addPaymentButton, new AbsoluteConstraints(549,
				387, -1, -1));

		this.transportTabs.addTab("Forma Pago", this.paymentTabPanel);

		this.associatedDocsTabPanel.setLayout(new AbsoluteLayout());

		this.associatedDocsPanel.setBorder(BorderFactory.createTitledBorder("Documentos Asociados"));
		this.associatedDocsPanel.setLayout(new BorderLayout());

		// The four blank rows are initial contents of the associated-documents table.
		this.associatedDocsTable.setModel(new DefaultTableModel(new Object[][] {
				{ null, null, null, null }, { null, null, null, null },
				{ null, null, null, null }, { null, null, null, null } }, new String[] {
				" ", "Tipo Doc.", "Número", "Fecha" }));
		this.associatedDocsScroll.setViewportView(this.associatedDocsTable);

		this.associatedDocsPanel.add(this.associatedDocsScroll, "Center");

		this.associatedDocsTabPanel.add(this.associatedDocsPanel,
				new AbsoluteConstraints(81, 54, 540, 234));

		this.addAssociatedDocButton.setText("Agregar");
		this.associatedDocsTabPanel.add(this.addAssociatedDocButton,
				new AbsoluteConstraints(558, 306, -1, -1));

		this.transportTabs.addTab("Otros Documentos Asociados",
				this.associatedDocsTabPanel);

		this.servicesPanel.setLayout(new AbsoluteLayout());

		this.serviceQuestionLabel.setText("Es ésta una facturación de Servicios?");
		this.servicesPanel.add(this.serviceQuestionLabel, new AbsoluteConstraints(
				180, 81, -1, -1));

		this.serviceGroup.add(this.serviceNoRadio);
		this.serviceNoRadio.setText("NO");
		this.serviceNoRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		this.serviceNoRadio.setMargin(new Insets(0, 0, 0, 0));
		this.servicesPanel.add(this.serviceNoRadio, new AbsoluteConstraints(315, 135,
				-1, -1));

		this.serviceGroup.add(this.serviceOtherRadio);
		this.serviceOtherRadio.setText("SÍ, de otros servicios");
		this.serviceOtherRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		this.serviceOtherRadio.setMargin(new Insets(0, 0, 0, 0));
		this.servicesPanel.add(this.serviceOtherRadio, new AbsoluteConstraints(315,
				216, -1, -1));

		this.serviceGroup.add(this.periodicDomesticRadio);
		this.periodicDomesticRadio.setText("SÍ, de Servicios Periódicos Domiciliarios");
		this.periodicDomesticRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0,
				0));
		this.periodicDomesticRadio.setMargin(new Insets(0, 0, 0, 0));
		this.servicesPanel.add(this.periodicDomesticRadio, new AbsoluteConstraints(
				315, 162, -1, -1));

		this.serviceGroup.add(this.periodicNonDomesticRadio);
		this.periodicNonDomesticRadio
				.setText("SÍ, de Servicios Periódicos no Domiciliarios");
		this.periodicNonDomesticRadio.setBorder(BorderFactory.createEmptyBorder(0, 0,
				0, 0));
		this.periodicNonDomesticRadio.setMargin(new Insets(0, 0, 0, 0));
		this.servicesPanel.add(this.periodicNonDomesticRadio, new AbsoluteConstraints(
				315, 189, -1, -1));

		this.transportTabs.addTab("Otros", this.servicesPanel);

		this.otherDataPanel.add(this.transportTabs, new AbsoluteConstraints(9, 9,
				756, 441));

		this.mainTabs.addTab("Otros Datos", this.otherDataPanel);

		this.stockTabPanel.setLayout(new AbsoluteLayout());

		this.stockOutLabel.setText("SALIDAS de Ítems de BODEGA :");
		this.stockTabPanel.add(this.stockOutLabel, new AbsoluteConstraints(18, 18,
				-1, -1));

		this.stockDetailLabel.setText("Existencias del detalle :");
		this.stockTabPanel.add(this.stockDetailLabel, new AbsoluteConstraints(531,
				18, -1, -1));

		// Starts with four empty rows until refreshStockTable fills it from the StockAllocator.
		this.stockTable.setModel(new DefaultTableModel(new Object[][] { new Object[0],
				new Object[0], new Object[0], new Object[0] }, new String[0]));
		this.stockTable.addMouseListener(this);
		this.stockScroll.setViewportView(this.stockTable);

		this.stockTabPanel.add(this.stockScroll, new AbsoluteConstraints(18,
				36, 486, 306));

		this.stockDetailTable.setModel(new DefaultTableModel(new Object[][] { new Object[0],
				new Object[0], new Object[0], new Object[0] }, new String[0]));
		this.stockDetailScroll.setViewportView(this.stockDetailTable);

		this.stockTabPanel.add(this.stockDetailScroll, new AbsoluteConstraints(531,
				36, 171, 306));

		this.stockWarehouseButton.setText("...");
		this.stockWarehouseButton.addActionListener(this);
		this.stockTabPanel.add(this.stockWarehouseButton, new AbsoluteConstraints(
				20, 420, -1, -1));

		// This hint, the warehouse button and its label are shown only when more than one
		// warehouse exists, as set in nextStep.
		this.redistributeHintLabel
				.setText("-> Para redistribuir la cantidad saliente de un ítem desde bodegas, haga doble click sobre él.");
		this.stockTabPanel.add(this.redistributeHintLabel, new AbsoluteConstraints(
				18, 351, -1, -1));

		this.useOtherWarehouseLabel.setText("Usar otra bodega en primera instancia");
		this.stockTabPanel.add(this.useOtherWarehouseLabel, new AbsoluteConstraints(
				70, 420, -1, -1));

		this.insufficientStockLabel.setForeground(new Color(255, 0, 0));
		this.insufficientStockLabel.setText("EL STOCK ACTUAL ES INSUFICIENTE");
		this.stockTabPanel.add(this.insufficientStockLabel, new AbsoluteConstraints(
				513, 387, -1, -1));

		this.stockButtonsPanel.setLayout(new FlowLayout(2));

		this.addItemButton.setText("Agregar Ítem");
		this.addItemButton.addActionListener(this);
		this.stockButtonsPanel.add(this.addItemButton);

		this.removeItemButton.setText("Quitar Ítem");
		this.removeItemButton.addActionListener(this);
		this.stockButtonsPanel.add(this.removeItemButton);

		this.removeAllButton.setText("Quitar Todos");
		this.removeAllButton.addActionListener(this);
		this.stockButtonsPanel.add(this.removeAllButton);

		this.modifyQuantityButton.setText("Modificar Cantidad");
		this.modifyQuantityButton.addActionListener(this);
		this.stockButtonsPanel.add(this.modifyQuantityButton);

		this.stockTabPanel.add(this.stockButtonsPanel, new AbsoluteConstraints(27, 369,
				477, 36));

		this.changeModeButton.setText("Cambiar Modo");
		this.changeModeButton.addActionListener(this);
		this.stockTabPanel.add(this.changeModeButton, new AbsoluteConstraints(576,
				405, -1, -1));

		this.mainTabs.addTab("Actualización Stock", this.stockTabPanel);

		this.notesTabPanel.setLayout(new AbsoluteLayout());

		this.notesLabel.setText("Observaciones :");
		this.notesTabPanel.add(this.notesLabel, new AbsoluteConstraints(18,
				54, -1, -1));

		this.notesArea.setColumns(20);
		this.notesArea.setRows(5);
		this.notesScroll.setViewportView(this.notesArea);

		this.notesTabPanel.add(this.notesScroll, new AbsoluteConstraints(18, 72, 693,
				315));

		this.mainTabs.addTab("Observaciones", this.notesTabPanel);

		// The tab strip fills the dialog above the status label and the back, next and cancel
		// buttons.
		this.mainPanel.add(this.mainTabs, new AbsoluteConstraints(5, -1, 729, 480));

		this.modeStatusLabel.setText("Modalidad...");
		this.mainPanel.add(this.modeStatusLabel, new AbsoluteConstraints(30, 490,
				-1, -1));

		this.buttonsPanel.setLayout(new FlowLayout(2));

		this.backButton.setText("< Atrás");
		this.backButton.addActionListener(this);
		this.buttonsPanel.add(this.backButton);

		this.nextButton.setText("Siguiente >");
		this.nextButton.addActionListener(this);
		this.buttonsPanel.add(this.nextButton);

		this.cancelButton.setText("Cancelar");
		this.cancelButton.addActionListener(this);
		this.buttonsPanel.add(this.cancelButton);

		this.mainPanel.add(this.buttonsPanel, new AbsoluteConstraints(396, 477, 320,
				30));

		this.getContentPane().add(this.mainPanel, new AbsoluteConstraints(0, 0, 738,
				513));

		// Sizes the dialog to the preferred sizes given by the absolute constraints.
		this.pack();
	}

	/**
	 * Routes every action event to one handler by comparing the source with each component field;
	 * a source that matches none is ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == this.viewClientButton)
			this.viewClientData(event);
		else if (event.getSource() == this.newClientButton)
			this.createClient(event);
		else if (event.getSource() == this.searchButton)
			this.searchClient(event);
		else if (event.getSource() == this.branchButton)
			this.selectClientBranch(event);
		else if (event.getSource() == this.headquartersButton)
			this.selectHeadquarters(event);
		else if (event.getSource() == this.electronicRadio)
			this.focusDocumentNumber(event);
		else if (event.getSource() == this.documentNumberField)
			this.onDocumentNumberAction(event);
		else if (event.getSource() == this.loadDetailsButton)
			this.loadGuideItems(event);
		else if (event.getSource() == this.addGuidesButton)
			this.addGuides(event);
		else if (event.getSource() == this.removeGuidesButton)
			this.removeSelectedGuides(event);
		else if (event.getSource() == this.issueDateButton)
			this.selectIssueDate(event);
		else if (event.getSource() == this.dueDateButton)
			this.selectDueDate(event);
		else if (event.getSource() == this.paymentConditionButton)
			this.selectPaymentCondition(event);
		else if (event.getSource() == this.netField)
			this.onNetTotalAction(event);
		else if (event.getSource() == this.vatField)
			this.onVatTotalAction(event);
		else if (event.getSource() == this.exemptField)
			this.onExemptTotalAction(event);
		else if (event.getSource() == this.extraTaxField)
			this.onExtraTaxAction(event);
		else if (event.getSource() == this.withheldVatField)
			this.onWithheldVatAction(event);
		else if (event.getSource() == this.unwithheldVatField)
			this.onUnwithheldVatAction(event);
		else if (event.getSource() == this.productButton)
			this.addProductItem(event);
		else if (event.getSource() == this.serviceButton)
			this.addServiceItem(event);
		else if (event.getSource() == this.freeTextButton)
			this.addFreeTextItem(event);
		else if (event.getSource() == this.discountButton)
			this.addDiscountItem(event);
		else if (event.getSource() == this.surchargeButton)
			this.addSurchargeItem(event);
		else if (event.getSource() == this.globalPriceButton)
			this.selectGlobalPriceList(event);
		else if (event.getSource() == this.partialPriceButton)
			this.selectPartialPriceList(event);
		else if (event.getSource() == this.clearPartialPriceButton)
			this.clearPartialPriceList(event);
		else if (event.getSource() == this.netCostField)
			this.onNetCostAction(event);
		else if (event.getSource() == this.selectCostCenterButton)
			this.selectCostCenter(event);
		else if (event.getSource() == this.accountingPeriodButton)
			this.selectAccountingPeriod(event);
		else if (event.getSource() == this.selectBranchButton)
			this.selectBranch(event);
		else if (event.getSource() == this.selectSellerButton)
			this.selectSeller(event);
		else if (event.getSource() == this.selectOriginButton)
			this.selectOriginComuna(event);
		else if (event.getSource() == this.selectWarehouseButton)
			this.selectOriginWarehouse(event);
		else if (event.getSource() == this.selectDestinationButton)
			this.selectDestinationComuna(event);
		else if (event.getSource() == this.selectDeliveryPlaceButton)
			this.selectDeliveryPlace(event);
		else if (event.getSource() == this.clearDeliveryPlaceButton)
			this.clearDeliveryPlace(event);
		else if (event.getSource() == this.cancellationDateButton)
			this.selectCancellationDate(event);
		else if (event.getSource() == this.clearCancellationButton)
			this.clearCancellation(event);
		else if (event.getSource() == this.selectBankButton)
			this.selectBank(event);
		else if (event.getSource() == this.selectAccountTypeButton)
			this.selectAccountType(event);
		else if (event.getSource() == this.clearBankButton)
			this.clearBank(event);
		else if (event.getSource() == this.clearAccountTypeButton)
			this.clearAccountType(event);
		else if (event.getSource() == this.stockWarehouseButton)
			this.selectStockWarehouse(event);
		else if (event.getSource() == this.addItemButton)
			this.addStockItem(event);
		else if (event.getSource() == this.removeItemButton)
			this.removeStockItem(event);
		else if (event.getSource() == this.removeAllButton)
			this.removeAllStockItems(event);
		else if (event.getSource() == this.modifyQuantityButton)
			this.modifyStockQuantity(event);
		else if (event.getSource() == this.changeModeButton)
			this.changeMode(event);
		else if (event.getSource() == this.backButton)
			this.previousStep(event);
		else if (event.getSource() == this.nextButton)
			this.onNextClicked(event);
		else if (event.getSource() == this.cancelButton)
			this.cancel(event);
	}

	@Override
	public void focusGained(FocusEvent event) {
	}

	/**
	 * Formats the carrier or driver RUT as soon as the user leaves the field.
	 */
	@Override
	public void focusLost(FocusEvent event) {
		if (event.getSource() == this.carrierRutField)
			this.formatCarrierRut(event);
		else if (event.getSource() == this.driverRutField)
			this.formatDriverRut(event);
	}

	/**
	 * Item events arrive both on selection and on deselection; each handler checks the state
	 * itself.
	 */
	@Override
	public void itemStateChanged(ItemEvent event) {
		if (event.getSource() == this.nonElectronicRadio)
			this.onNonElectronicChanged(event);
		else if (event.getSource() == this.pricesWithVatCheck)
			this.onPricesWithVatChanged(event);
		else if (event.getSource() == this.transportYesRadio)
			this.onTransportChanged(event);
		else if (event.getSource() == this.transportNoRadio)
			this.onNoTransportChanged(event);
	}

	/**
	 * Only key presses on the detail table are handled, for deleting lines.
	 */
	@Override
	public void keyPressed(KeyEvent event) {
		if (event.getSource() == this.detailsTable)
			this.onDetailKeyPressed(event);
	}

	@Override
	public void keyReleased(KeyEvent event) {
	}

	@Override
	public void keyTyped(KeyEvent event) {
	}

	/**
	 * Routes clicks by source; the handlers check the click count themselves where a double-click
	 * is required.
	 */
	@Override
	public void mouseClicked(MouseEvent event) {
		if (event.getSource() == this.guidesTable)
			this.openGuideDetail(event);
		else if (event.getSource() == this.taxAdjustLabel)
			this.onTaxAdjustClick(event);
		else if (event.getSource() == this.detailsTable)
			this.editDetailLine(event);
		else if (event.getSource() == this.stockTable)
			this.openStockDistribution(event);
	}

	@Override
	public void mouseEntered(MouseEvent event) {
	}

	@Override
	public void mouseExited(MouseEvent event) {
	}

	@Override
	public void mousePressed(MouseEvent event) {
	}

	@Override
	public void mouseReleased(MouseEvent event) {
	}

	/**
	 * Moves focus to the document number once electronic mode is chosen, since the number is the
	 * next thing to enter.
	 */
	private void focusDocumentNumber(ActionEvent event) {
		if (this.electronicRadio.isSelected())
			this.documentNumberField.requestFocus();
	}

	/**
	 * Removes the selected guide rows from both parallel lists and redraws; the invoice lines
	 * already loaded from those guides are kept.
	 */
	private void removeSelectedGuides(ActionEvent event) {
		int[] rows = this.guidesTable.getSelectedRows();
		// Sorting and then removing from the highest index keeps the lower indexes valid; for rows
		// [3, 1] the code removes 3 first, then 1.
		Arrays.sort(rows);
		new Vector<>();
		for (int index = rows.length - 1; index >= 0; --index) {
			this.selectedGuides.remove(rows[index]);
			this.invoice.removeGuide(rows[index]);
		}
		this.updateGuideField();
		this.refreshGuideTable();
		this.updateControls();
	}

	/**
	 * Lets the user pick more guides for this client and appends each one to selectedGuides and,
	 * as a reference, to invoice.guides in the same order.
	 */
	private void addGuides(ActionEvent event) {
		// The keys of guides already on the invoice go to the picker together with the client id.
		Vector guideReferences = DispatchGuideLine.toKeys(this.invoice.guides);
		GuidePickerDialog picker = new GuidePickerDialog(this, true,
				this.client.id, guideReferences);
		// An empty result means nothing was chosen, and the lists stay as they were.
		if (picker.getResult().size() == 0)
			return;
		for (DispatchGuide guide : (Vector<DispatchGuide>) picker.getResult()) {
			this.selectedGuides.add(guide);
			this.invoice.addGuideRef(guide.toReference());
		}
		this.updateGuideField();
		this.refreshGuideTable();
		this.updateControls();
	}

	/**
	 * A double-click on a selected guide row opens a non-modal detail view for that guide's number
	 * and document type.
	 */
	private void openGuideDetail(MouseEvent event) {
		if (event.getClickCount() == 2
				&& this.guidesTable.getSelectedRow() != -1) {
			int row = this.guidesTable.getSelectedRow();
			new DetailSelectionPanel(this, false,
					((DispatchGuide) this.selectedGuides.get(row)).number,
					((DispatchGuide) this.selectedGuides.get(row)).documentType);
			return;
		}
	}

	/**
	 * Joins the selected guide numbers with commas, for example 12, 15 and 20 give "12,15,20", and
	 * stores the text on the invoice and in the extra-data tab.
	 */
	private void updateGuideField() {
		String numbers = "";
		for (int index = 0; index < this.selectedGuides.size(); ++index) {
			if (index != 0)
				numbers += ",";
			numbers += ((DispatchGuide) this.selectedGuides.get(index)).number;
		}
		this.invoice.guideNumbers = numbers;
		this.guideIdsField.setText(numbers);
	}

	/**
	 * Rebuilds the guides table from selectedGuides; the fourth column shows and edits the
	 * fullyInvoiced flag of the entry with the same index in invoice.guides.
	 */
	private void refreshGuideTable() {
		String[] columns = { "Doc.", "Fecha", "Número", "Facturada?" };
		Informe guideData = new Informe(columns);
		for (int index = 0; index < this.selectedGuides.size(); ++index) {
			DispatchGuide guide = (DispatchGuide) this.selectedGuides.get(index);
			Vector row = new Vector<>();
			row.add(DocumentTypes.documentName(guide.documentType));
			row.add(guide.date);
			row.add(Long.valueOf(guide.number));
			// Index i is read from invoice.guides for guide i of selectedGuides, which relies on
			// the two lists staying aligned.
			row.add(Boolean.valueOf(((DispatchGuideLine) this.invoice.guides
					.get(index)).fullyInvoiced == 1));
			guideData.agregarFila(row);
		}
		final int[] columnWidths = { 63, 12, 12, 13 };
		UtilI.fillTable(this.guidesTable, columnWidths, guideData);
		// Only column "3", the invoiced checkbox, can be edited; nextStep reads it back at step 1.
		UtilI.setColumnEditable(this.guidesTable, "3", true);
	}

	// Average unit price of the matching guide lines, rounded to the fewest
	// decimals that still give the same total.
	private BigDecimal computeUnitPrice(DocumentLine line, String description) {
		// Sums quantity and total over every selected guide line with the same item id and, when
		// description grouping is off, the same description ignoring case.
		BigDecimal totalQuantity = BigDecimal.ZERO;
		BigDecimal totalAmount = BigDecimal.ZERO;
		Vector group = new Vector<>();
		for (int guideIndex = 0; guideIndex < this.selectedGuides.size(); ++guideIndex) {
			DispatchGuide guide = (DispatchGuide) this.selectedGuides.get(guideIndex);
			for (int lineIndex = 0; lineIndex < guide.getLines().size(); ++lineIndex) {
				DocumentLine guideLine = ((DocumentLine) guide.getLines().get(lineIndex))
						.copy();
				// Guide lines are copied before their price is set and recalculated, so these
				// changes stay off the guides themselves.
				if ((guideLine.itemId != line.itemId)
						|| (!this.groupSameDescriptionCheck.isSelected() && !guideLine.description
								.equalsIgnoreCase(description)))
					continue;
				// Uses the guide's net or gross price, whichever matches the invoice's VAT mode,
				// so the summed totals are in the invoice's terms.
				if (this.invoice.pricesIncludeVat == 0)
					guideLine.unitPrice = guideLine.netPrice;
				else
					guideLine.unitPrice = guideLine.grossPrice;
				guideLine.calculate(this.invoice.priceSettings,
						this.invoice.pricesIncludeVat, this.invoice.totals.taxRates);
				totalQuantity = totalQuantity.add(guideLine.quantity);
				totalAmount = totalAmount.add(guideLine.total);
				group.add(guideLine);
			}
		}
		// The reference line carries the average price at 6 decimals; the line's own tax is copied
		// so that calculate applies the same taxes.
		DocumentLine average = new DocumentLine();
		average.quantity = totalQuantity;
		// Rounding mode 4 is half-up; the divide throws ArithmeticException if the matching
		// quantities sum to zero.
		average.unitPrice = totalAmount.divide(totalQuantity, 6, 4);
		average.tax = line.tax;
		average.calculate(this.invoice.priceSettings,
				this.invoice.pricesIncludeVat, this.invoice.totals.taxRates);
		// Tries 0 to 5 decimals and returns the first price whose line total equals the reference
		// total; for 100 over a quantity of 4 the average is 25.000000, and the zero-decimal try,
		// 25, has the same value.
		for (int decimals = 0; decimals < 6; ++decimals) {
			DocumentLine check = new DocumentLine();
			check.quantity = totalQuantity;
			check.unitPrice = totalAmount.divide(totalQuantity, decimals, 4);
			check.tax = line.tax;
			check.calculate(this.invoice.priceSettings,
					this.invoice.pricesIncludeVat, this.invoice.totals.taxRates);
			if (check.total.compareTo(average.total) == 0)
				return check.unitPrice;
		}
		// Falls back to the full 6-decimal average when no shorter price gives the same total.
		return average.unitPrice;
	}

	/**
	 * Replaces all invoice lines with lines built from the selected guides, merging lines for the
	 * same item as the grouping options allow, then can append guide numbers to the descriptions
	 * and moves on to the invoice tab.
	 */
	private void loadGuideItems(ActionEvent event) {
		// Removes lines from the end so the remaining indexes stay valid while lines are removed
		// one by one.
		for (int index = this.invoice.getLines().size() - 1; index >= 0; --index)
			this.invoice.removeLine(index);
		// One list of guide references per invoice line, appended in the same order as the lines
		// so index i belongs to invoice line i.
		Vector guidesPerLine = new Vector<>();
		for (int guideIndex = 0; guideIndex < this.selectedGuides.size(); ++guideIndex) {
			DispatchGuide guide = (DispatchGuide) this.selectedGuides.get(guideIndex);
			Vector items = guide.getLines();
			for (int itemIndex = 0; itemIndex < items.size(); ++itemIndex) {
				DocumentLine line = (DocumentLine) items.get(itemIndex);
				// Sets the price on the guide's own line objects before they are copied, choosing
				// net or gross per the VAT mode, so copies and later comparisons use the invoice's
				// price basis.
				if (this.invoice.pricesIncludeVat == 0)
					line.unitPrice = line.netPrice;
				else
					line.unitPrice = line.grossPrice;
			}
			for (int itemIndex = 0; itemIndex < items.size(); ++itemIndex) {
				// Each guide line is copied before it is merged or added, so later changes to
				// invoice lines do not reach the guide.
				DocumentLine line = ((DocumentLine) items.get(itemIndex)).copy();
				boolean merged = false;
				for (int lineIndex = 0; lineIndex < this.invoice.lines.size(); ++lineIndex) {
					DocumentLine existing = (DocumentLine) this.invoice.lines
							.get(lineIndex);
					// Lines match when they share a nonzero item id, or when their item ids sum to
					// zero and their descriptions match ignoring case; non-matching lines are
					// skipped.
					if (((line.itemId == 0) || (line.itemId != existing.itemId))
							&& (((line.itemId + existing.itemId) != 0) || !line.description
									.equalsIgnoreCase(existing.description)))
						continue;
					// Differing descriptions still merge when the group-by-description option is
					// on.
					boolean sameDescription = line.description
							.equalsIgnoreCase(existing.description)
							|| this.groupSameDescriptionCheck.isSelected();
					// Differing unit price or discount still merge when group-by-price is on;
					// otherwise the search moves on to later invoice lines.
					boolean combine = sameDescription
							&& (this.groupSamePriceCheck.isSelected() || ((line.unitPrice
									.compareTo(existing.unitPrice) == 0) && (line.discountPercent
									.compareTo(existing.discountPercent) == 0)));
					if (!combine)
						continue;
					// Adds the new line's quantity to the existing line, then fixes its
					// description and price if they differed.
					existing.quantity = existing.quantity.add(line.quantity);
					// Merged lines with different descriptions take the catalog item name; a
					// lookup failure shows the error and stops loading, leaving the lines built so
					// far.
					if (!line.description.equalsIgnoreCase(existing.description)) {
						String itemName;
						try {
							itemName = AppContext.CatalogService.getItemName(
									AppContext.Session, existing.itemId);
						} catch (Exception e) {
							UtilI.showError(this, e);
							return;
						}
						existing.description = itemName;
					}
					// When price or discount differ, the discount is dropped and the price becomes
					// the group's average from computeUnitPrice, so the merged total matches the
					// sum of the guide lines.
					if ((line.unitPrice.compareTo(existing.unitPrice) != 0)
							|| (line.discountPercent.compareTo(existing.discountPercent) != 0)) {
						existing.discountPercent = BigDecimal.ZERO;
						existing.unitPrice = this.computeUnitPrice(existing, line.description);
					}
					((Vector) guidesPerLine.get(lineIndex)).add(guide.toReference());
					this.invoice.recalculate();
					merged = true;
					break;
				}
				// A line that joined no existing line is added as new; a catalog item gets its
				// current tax data from the catalog service instead of the guide's.
				if (!merged) {
					if (line.itemId != 0) {
						Impuesto tax;
						try {
							tax = AppContext.CatalogService.loadTaxInfo(
									AppContext.Session, line.itemId);
						} catch (Exception e) {
							UtilI.showError(this, e);
							return;
						}
						line.tax = new Impuesto(tax);
					}
					// A new line gets its own list of guide references with this guide as the
					// first entry.
					this.invoice.addLine(line);
					Vector lineGuides = new Vector<>();
					lineGuides.add(guide.toReference());
					guidesPerLine.add(lineGuides);
				}
			}
		}
		// Appends the guide numbers behind each line's description after removing repeats of the
		// same number and type, keeping the first.
		if (this.appendGuideNumbersCheck.isSelected()) {
			for (int lineIndex = 0; lineIndex < this.invoice.getLines().size(); ++lineIndex) {
				DocumentLine line = (DocumentLine) this.invoice.getLines().get(lineIndex);
				Vector guides = (Vector) guidesPerLine.get(lineIndex);
				// Walks from the end and drops an entry already seen at a lower index; for
				// example, guides [12, 15, 12] become [12, 15].
				for (int j = guides.size() - 1; j >= 1; --j) {
					long guideNumber = ((CreditNote) guides.get(j)).number;
					int guideType = ((CreditNote) guides.get(j)).documentType;
					boolean found = false;
					for (int i = 0; i < j; ++i)
						if ((((CreditNote) guides.get(i)).number == guideNumber)
								&& (((CreditNote) guides.get(i)).documentType == guideType)) {
							found = true;
							break;
						}
					if (found)
						guides.removeElementAt(j);
				}
				// One guide gives " (según guía 12)", and several give " (según guías 12, 15)".
				if (guides.size() == 1) {
					long guideNumber = ((CreditNote) guides.get(0)).number;
					line.description += " (según guía " + guideNumber + ")";
				} else {
					long guideNumber = ((CreditNote) guides.get(0)).number;
					String ids = " (según guías " + guideNumber;
					for (int j = 1; j < guides.size(); ++j) {
						long otherNumber = ((CreditNote) guides.get(j)).number;
						ids += ", " + otherNumber;
					}
					line.description += ids + ")";
				}
			}
		}
		// Refreshes the totals and the detail table before the wizard leaves the guides tab.
		this.refreshTotals();
		// Moves from the guides tab to the invoice tab; nextStep first stores each guide's
		// invoiced checkbox on invoice.guides.
		this.onNextClicked((ActionEvent) null);
	}

	/**
	 * Drops the chosen delivery place and puts the client's own address back as the destination.
	 */
	private void clearDeliveryPlace(ActionEvent event) {
		this.resetDestinationAddress();
		this.updateControls();
	}

	/**
	 * Takes the destination from one of the client's delivery places and fills the transport
	 * commune and region from it.
	 */
	private void selectDeliveryPlace(ActionEvent event) {
		SelectDeliveryPlaceDialog picker = new SelectDeliveryPlaceDialog(this,
				true, this.client.id);
		if (picker.getResult() == null)
			return;
		this.deliveryPlace = (DeliveryPlace) picker.getResult();
		this.destinationAddressField.setText(this.deliveryPlace.address);
		Comuna comuna;
		Region region;
		try {
			comuna = AppContext.DataAccess.loadComuna(AppContext.Session,
					this.deliveryPlace.comunaId);
			region = AppContext.DataAccess.loadRegion(AppContext.Session,
					comuna.idRegion);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		// These writes come after both lookups; a failed lookup leaves the address text changed
		// but the transport ids and names unchanged.
		this.invoice.transport.destComunaId = comuna.id;
		this.invoice.transport.destComunaName = comuna.nombre;
		this.invoice.transport.destRegionName = region.nombre;
		this.destinationCommuneField.setText(comuna.nombre);
		this.updateControls();
	}

	/**
	 * Formatting is delegated to Util.formatRut; nextStep later validates the result with
	 * Validador.esRutConPuntos.
	 */
	private void formatDriverRut(FocusEvent event) {
		this.driverRutField.setText(Util.formatRut(this.driverRutField.getText()));
	}

	private void formatCarrierRut(FocusEvent event) {
		this.carrierRutField.setText(Util.formatRut(this.carrierRutField.getText()));
	}

	/**
	 * Fills the origin from a chosen warehouse: its address into the field and its commune name
	 * into the commune field.
	 */
	private void selectOriginWarehouse(ActionEvent event) {
		WarehouseSelectDialog chooser = new WarehouseSelectDialog(this, true);
		if (chooser.getResult() == null)
			return;
		Warehouse warehouse = (Warehouse) chooser.getResult();
		this.originAddressField.setText(warehouse.address);
		Comuna comuna;
		try {
			comuna = AppContext.DataAccess.loadComuna(AppContext.Session,
					warehouse.comunaId);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		this.originCommuneField.setText(comuna.nombre);
	}

	/**
	 * Runs on every switch; updateControls first locks or unlocks the transport fields, and the
	 * transport data is cleared only when "No" has become the selection.
	 */
	private void onNoTransportChanged(ItemEvent event) {
		this.updateControls();
		if (!this.transportNoRadio.isSelected())
			return;
		// A dispatchType of 0 means no transport, matching the default that nextStep also sets at
		// step 4.
		this.invoice.dispatchType = 0;
		this.originAddressField.setText("");
		this.originCommuneField.setText("");
		this.invoice.transport.originComunaId = 0;
		this.invoice.transport.originComunaName = "";
		this.invoice.transport.originRegionName = "";
		this.destinationAddressField.setText("");
		this.destinationCommuneField.setText("");
		this.invoice.transport.destComunaId = 0;
		this.invoice.transport.destComunaName = "";
		this.invoice.transport.destRegionName = "";
		this.transportInfoField.setText("");
		this.carrierRutField.setText("");
		this.driverRutField.setText("");
		this.driverNameField.setText("");
	}

	/**
	 * Fills default transport data when "Sí" is chosen: dispatch by the issuer, origin at the
	 * invoice's warehouse or else the current branch, and destination at the client's address.
	 */
	private void onTransportChanged(ItemEvent event) {
		this.updateControls();
		if (!this.transportYesRadio.isSelected())
			return;
		this.dispatchIssuerRadio.setSelected(true);
		// A nonzero warehouseId on the invoice takes priority as the origin over the current
		// branch.
		if (this.invoice.warehouseId != 0) {
			Warehouse warehouse;
			try {
				warehouse = AppContext.DataAccess.findWarehouse(AppContext.Session,
						this.invoice.warehouseId);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			this.originAddressField.setText(warehouse.address);
			Comuna comuna;
			Region region;
			try {
				comuna = AppContext.DataAccess.loadComuna(AppContext.Session,
						warehouse.comunaId);
				region = AppContext.DataAccess.loadRegion(AppContext.Session,
						comuna.idRegion);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			this.invoice.transport.originComunaId = warehouse.comunaId;
			this.invoice.transport.originComunaName = comuna.nombre;
			this.invoice.transport.originRegionName = region.nombre;
			this.originCommuneField.setText(comuna.nombre);
		} else {
			this.originAddressField.setText(DocumentTypes.currentBranch.address);
			Comuna comuna;
			Region region;
			try {
				comuna = AppContext.DataAccess.loadComuna(AppContext.Session,
						DocumentTypes.currentBranch.comunaId);
				region = AppContext.DataAccess.loadRegion(AppContext.Session,
						comuna.idRegion);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			this.invoice.transport.originComunaId = comuna.id;
			this.invoice.transport.originComunaName = comuna.nombre;
			this.invoice.transport.originRegionName = region.nombre;
			this.originCommuneField.setText(comuna.nombre);
		}
		// Resets the destination to the client's legal address and forgets any delivery place
		// picked earlier.
		this.resetDestinationAddress();
		this.updateControls();
	}

	/**
	 * Takes the client address stored on the invoice as the destination and looks up its commune
	 * and region for the transport data.
	 */
	private void resetDestinationAddress() {
		this.deliveryPlace = null;
		// The text fields are set before the lookups, so a failed lookup still shows the client
		// address with the older transport ids.
		this.destinationAddressField.setText(this.invoice.clientAddress.address);
		this.destinationCommuneField.setText(this.invoice.clientAddress.comunaName);
		Comuna comuna;
		Region region;
		try {
			comuna = AppContext.DataAccess.loadComuna(AppContext.Session,
					this.invoice.clientAddress.communeId);
			region = AppContext.DataAccess.loadRegion(AppContext.Session,
					comuna.idRegion);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		this.invoice.transport.destComunaId = comuna.id;
		this.invoice.transport.destComunaName = comuna.nombre;
		this.invoice.transport.destRegionName = region.nombre;
	}

	/**
	 * Clearing the account type re-enables the matching clear button only after a new type is
	 * chosen, through updateControls.
	 */
	private void clearAccountType(ActionEvent event) {
		this.invoice.accountType = "";
		this.accountTypeField.setText("");
		this.updateControls();
	}

	private void clearBank(ActionEvent event) {
		this.bankNameField.setText("");
		this.invoice.bank = "";
		this.updateControls();
	}

	/**
	 * Stores the account type code on the invoice and shows the readable name.
	 */
	private void selectAccountType(ActionEvent event) {
		AccountTypeDialog picker = new AccountTypeDialog(this, true);
		if (picker.getSelectedItem() == null)
			return;
		AccountType accountType = (AccountType) picker.getSelectedItem();
		this.invoice.accountType = accountType.code;
		this.accountTypeField.setText(accountType.name);
		this.updateControls();
	}

	/**
	 * The bank is stored on the invoice by name, not by id.
	 */
	private void selectBank(ActionEvent event) {
		BankSelectDialog picker = new BankSelectDialog(this, true);
		if (picker.getResult() == null)
			return;
		Bank bank = picker.getResult();
		this.bankNameField.setText(bank.name);
		this.invoice.bank = bank.name;
		this.updateControls();
	}

	/**
	 * Removing the cancellation date unlocks the bank deposit fields again through updateControls.
	 */
	private void clearCancellation(ActionEvent event) {
		this.invoice.cancellationDate = null;
		this.cancellationDateField.setText("");
		this.updateControls();
	}

	/**
	 * Sets a prior cancellation date and wipes every bank deposit field and scheduled payment,
	 * since updateControls locks the deposit inputs while a cancellation date is set.
	 */
	private void selectCancellationDate(ActionEvent event) {
		VObtFecha picker = new VObtFecha(this, true,
				this.invoice.cancellationDate);
		if (picker.get() == null)
			return;
		this.invoice.cancellationDate = picker.get();
		this.cancellationDateField.setText("" + picker.get());
		this.invoice.bank = "";
		this.bankNameField.setText("");
		this.invoice.accountType = "";
		this.accountTypeField.setText("");
		this.invoice.accountNumber = "";
		this.accountNumberField.setText("");
		this.invoice.scheduledPayments = new Vector<>();
		this.clearPaymentRows();
		this.updateControls();
	}

	/**
	 * Overrides the destination commune by hand; only the region lookup can fail, and on failure
	 * nothing changes.
	 */
	private void selectDestinationComuna(ActionEvent event) {
		CommuneSelectDialog picker = new CommuneSelectDialog(this, true);
		if (picker.getSelected() == null)
			return;
		Comuna comuna = (Comuna) picker.getSelected();
		Region region;
		try {
			region = AppContext.DataAccess.loadRegion(AppContext.Session,
					comuna.idRegion);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		this.destinationCommuneField.setText(comuna.nombre);
		this.invoice.transport.destComunaId = comuna.id;
		this.invoice.transport.destComunaName = comuna.nombre;
		this.invoice.transport.destRegionName = region.nombre;
	}

	/**
	 * Same as the destination picker, but writes the origin commune and region.
	 */
	private void selectOriginComuna(ActionEvent event) {
		CommuneSelectDialog picker = new CommuneSelectDialog(this, true);
		if (picker.getSelected() == null)
			return;
		Comuna comuna = (Comuna) picker.getSelected();
		Region region;
		try {
			region = AppContext.DataAccess.loadRegion(AppContext.Session,
					comuna.idRegion);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		this.originCommuneField.setText(comuna.nombre);
		this.invoice.transport.originComunaId = comuna.id;
		this.invoice.transport.originComunaName = comuna.nombre;
		this.invoice.transport.originRegionName = region.nombre;
	}

	/**
	 * Enter in the net cost field advances the wizard only when the invoice has at least one line.
	 */
	private void onNetCostAction(ActionEvent event) {
		if (this.invoice.lines.size() != 0)
			this.onNextClicked((ActionEvent) null);
	}

	/**
	 * Removes the first group until the allocator reports no updates, then redraws the table.
	 */
	private void removeAllStockItems(ActionEvent event) {
		while (this.stockAllocator.copyUpdates().size() != 0)
			this.stockAllocator.removeGroup(0);
		this.refreshStockTable();
		this.updateControls();
	}

	/**
	 * Converts the selected table row to a group index, asks for a new quantity starting at that
	 * group's current one, and lets the allocator apply it.
	 */
	private void modifyStockQuantity(ActionEvent event) {
		int row = this.stockTable.getSelectedRow();
		int movementIndex = this.stockAllocator.groupIndexOf(row);
		BigDecimal quantity = UtilI.askDecimal(this, "Cantidad",
				this.stockAllocator.getGroup(movementIndex).quantity,
				0L, false, DocumentTypes.QUANTITY_DECIMALS);
		if (quantity == null)
			return;
		try {
			this.stockAllocator.setItemQuantity(movementIndex, quantity);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		this.refreshStockTable();
	}

	/**
	 * Uses the selected table row itself as the group index to remove.
	 */
	private void removeStockItem(ActionEvent event) {
		int row = this.stockTable.getSelectedRow();
		this.stockAllocator.removeGroup(row);
		this.refreshStockTable();
		this.updateControls();
	}

	/**
	 * Asks for the quantity before the product, so cancelling either prompt leaves the allocator
	 * unchanged.
	 */
	private void addStockItem(ActionEvent event) {
		BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false,
				DocumentTypes.QUANTITY_DECIMALS);
		if (quantity == null)
			return;
		// The extra arguments to this search dialog differ from the product search in
		// addProductItem.
		ProductSearchDialog picker = new ProductSearchDialog(this, true, true, -1);
		if (picker.getSelectedProduct() == null)
			return;
		Product2 product = picker.getSelectedProduct();
		try {
			this.stockAllocator.addItem(quantity, product);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		this.refreshStockTable();
	}

	/**
	 * Moves the allocation to another warehouse chosen by the user; a failure in the allocator
	 * shows the error and keeps the previous plan.
	 */
	private void selectStockWarehouse(ActionEvent event) {
		WarehouseSelectDialog chooser = new WarehouseSelectDialog(this, true);
		if (chooser.getResult() == null)
			return;
		Warehouse warehouse = (Warehouse) chooser.getResult();
		try {
			this.stockAllocator.changeWarehouse(warehouse.id);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		this.refreshStockTable();
		this.updateControls();
	}

	/**
	 * A double-click on a stock row opens the distribution dialog for that row, and the table is
	 * redrawn only when that dialog was accepted.
	 */
	private void openStockDistribution(MouseEvent event) {
		if (event.getClickCount() != 2)
			return;
		int row = this.stockTable.getSelectedRow();
		if (row == -1)
			return;
		if (!new StockOutDialog(this, true, this.stockAllocator, row).isAccepted())
			return;
		this.refreshStockTable();
	}

	/**
	 * Redraws the stock table from the allocator; without an allocator nothing changes.
	 */
	private void refreshStockTable() {
		if (this.stockAllocator == null)
			return;
		Informe stockData = this.stockAllocator.buildUpdateTable();
		final int[] columnWidths = { 14, 50, 20, 16 };
		UtilI.fillTable(this.stockTable, columnWidths, stockData);
		// The red shortage label shows whenever some update is not assigned; showStockShortage
		// uses the same list to block the stock step.
		this.insufficientStockLabel.setVisible(this.stockAllocator.getUnassignedUpdates().size() != 0);
	}

	/**
	 * A period picked by hand is kept; nextStep looks one up from the issue date only while none
	 * is set.
	 */
	private void selectAccountingPeriod(ActionEvent event) {
		AccountingPeriodPicker picker = new AccountingPeriodPicker(this, true);
		if (picker.getSelected() == null)
			return;
		this.accountingPeriod = (AccountingPeriod) picker.getSelected();
		this.invoice.accountingPeriodId = this.accountingPeriod.id;
		this.periodField.setText("" + this.accountingPeriod);
	}

	/**
	 * Switches the whole invoice between net and VAT-inclusive prices, then recalculates every
	 * line and the totals.
	 */
	private void onPricesWithVatChanged(ItemEvent event) {
		if (this.pricesWithVatCheck.isSelected())
			this.invoice.pricesIncludeVat = 1;
		else
			this.invoice.pricesIncludeVat = 0;
		this.invoice.recalculate();
		this.refreshTotals();
		this.updateControls();
	}

	/**
	 * Adds a line without a catalog item: only the quantity and the next line number are set
	 * before the product line editor opens.
	 */
	private void addFreeTextItem(ActionEvent event) {
		BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false,
				DocumentTypes.QUANTITY_DECIMALS);
		if (quantity == null)
			return;
		DocumentLine line = new DocumentLine();
		// Line numbers are one-based and follow the current line count, so 3 existing lines give
		// number 4.
		line.lineNumber = this.invoice.lines.size() + 1;
		line.quantity = quantity;
		ProductLineDialog editor = new ProductLineDialog(this, true, line,
				this.invoice, this.lineEditMode);
		if (editor.getResult() == null)
			return;
		DocumentLine edited = (DocumentLine) editor.getResult();
		this.invoice.addLine(edited);
		this.refreshTotals();
		this.updateControls();
	}

	/**
	 * Clearing the partial list makes later price lookups pass -1 for it.
	 */
	private void clearPartialPriceList(ActionEvent event) {
		this.partialPriceList = null;
		this.partialPriceListField.setText("");
		this.updateControls();
	}

	/**
	 * Partial lists come from the same picker as global ones, filtered with PriceList.PARTIAL.
	 */
	private void selectPartialPriceList(ActionEvent event) {
		PriceListDialog picker = new PriceListDialog(this, true,
				PriceList.PARTIAL, false);
		if (picker.getResult() == null)
			return;
		this.partialPriceList = (PriceList) picker.getResult();
		this.partialPriceListField.setText(this.partialPriceList.name);
		this.updateControls();
	}

	/**
	 * The global list is normally set by loadClient from the client's own list; this lets the user
	 * choose another.
	 */
	private void selectGlobalPriceList(ActionEvent event) {
		PriceListDialog picker = new PriceListDialog(this, true,
				PriceList.GLOBAL, false);
		if (picker.getResult() == null)
			return;
		this.globalPriceList = (PriceList) picker.getResult();
		this.globalPriceListField.setText(this.globalPriceList.name);
	}

	/**
	 * Adds a service line: the quantity, then the service, then a price from the client's last
	 * price or from the price lists, then the service editor.
	 */
	private void addServiceItem(ActionEvent event) {
		BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false,
				DocumentTypes.QUANTITY_DECIMALS);
		if (quantity == null)
			return;
		DocumentLine line = new DocumentLine();
		line.lineNumber = this.invoice.lines.size() + 1;
		line.quantity = quantity;
		ServiceSearchDialog picker = new ServiceSearchDialog(this, true);
		if (picker.getResult() == null)
			return;
		Product2 service = picker.getResult();
		line.description = service.name;
		line.itemId = service.id;
		line.lineType = service.type;
		line.code = service.code;
		// With "U.P." checked, the client's most recent price and discount for this item are used;
		// a String in the discount cell leaves the discount as it is.
		if (this.lastPriceCheck.isSelected()) {
			Informe result;
			try {
				result = AppContext.DataAccess.getLastPrices(AppContext.Session,
						this.client.id, service.id, this.invoice.pricesIncludeVat);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			if (result.size() != 0) {
				line.unitPrice = (BigDecimal) result.get(0, 0);
				if (!(result.get(0, 1) instanceof String))
					line.discountPercent = (BigDecimal) result.get(0, 1);
			}
		}
		// Consults the price lists only when no last price was found, so a stored last price
		// always wins over the list price.
		if (line.unitPrice.compareTo(BigDecimal.ZERO) == 0) {
			// -1 stands for "no partial list" in the price lookup.
			int partialListId = -1;
			if (this.partialPriceList != null)
				partialListId = this.partialPriceList.id;
			Price price;
			try {
				price = AppContext.DataAccess.findPrice(AppContext.Session,
						DocumentTypes.currentBranch.id, this.invoice.clientId,
						service.id, this.globalPriceList.id, partialListId,
						this.invoice.pricesIncludeVat, line.quantity, false);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			line.applyPrice(price);
		}
		// For services the tax is set after pricing, where for products it is set before.
		line.tax = new Impuesto(service.taxData);
		DocumentLineDialog editor = new DocumentLineDialog(this, true, line,
				this.invoice, this.lineEditMode);
		if (editor.getResult() == null)
			return;
		DocumentLine edited = (DocumentLine) editor.getResult();
		this.invoice.addLine(edited);
		this.refreshTotals();
		this.updateControls();
	}

	/**
	 * Fills the side table with stock for the selected stock row; it is package-visible rather
	 * than private.
	 */
	final void refreshStockDetail() {
		int row = this.stockTable.getSelectedRow();
		Informe stockData;
		try {
			stockData = this.stockAllocator.buildStockTable(row);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		final int[] columnWidths = { 60, 40 };
		UtilI.fillTable(this.stockDetailTable, columnWidths, stockData);
		this.updateControls();
	}

	/**
	 * Adds one or more lines for a chosen surcharge: the template line carries its percentage, and
	 * the invoice's buildLines turns it into the lines actually added.
	 */
	private void addSurchargeItem(ActionEvent event) {
		SurchargeDialog picker = new SurchargeDialog(this, true);
		if (picker.getResult() == null)
			return;
		Product2 surcharge = (Product2) picker.getResult();
		DocumentLine line = new DocumentLine();
		line.quantity = new BigDecimal("1");
		line.lineNumber = this.invoice.getLines().size() + 1;
		line.description = surcharge.name;
		line.itemId = surcharge.id;
		line.lineType = surcharge.type;
		line.adjustmentPercent = surcharge.percent;
		line.tax = new Impuesto(surcharge.taxData);
		Vector items;
		// buildLines can return several lines, and all of them are appended in order.
		try {
			items = this.invoice.buildLines(line, surcharge);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		for (DocumentLine item : (Vector<DocumentLine>) items) {
			this.invoice.addLine(item);
		}
		this.refreshTotals();
		this.updateControls();
	}

	/**
	 * Built the same way as a surcharge, from the item chosen in SurchargeDialog; the line type
	 * stored on each line comes from that item.
	 */
	private void addDiscountItem(ActionEvent event) {
		SurchargeDialog picker = new SurchargeDialog(this, true);
		if (picker.getResult() == null)
			return;
		Product2 discount = (Product2) picker.getResult();
		DocumentLine line = new DocumentLine();
		line.quantity = new BigDecimal("1");
		line.lineNumber = this.invoice.getLines().size() + 1;
		line.description = discount.name;
		line.itemId = discount.id;
		line.lineType = discount.type;
		line.adjustmentPercent = discount.percent;
		line.tax = new Impuesto(discount.taxData);
		Vector items;
		try {
			items = this.invoice.buildLines(line, discount);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		for (DocumentLine item : (Vector<DocumentLine>) items) {
			this.invoice.addLine(item);
		}
		this.refreshTotals();
		this.updateControls();
	}

	/**
	 * Adds a product line: the quantity, then the product, then its tax, then a price from the
	 * client's last price or the price lists, then the product editor, and finally the net cost is
	 * recomputed.
	 */
	private void addProductItem(ActionEvent event) {
		BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false,
				DocumentTypes.QUANTITY_DECIMALS);
		if (quantity == null)
			return;
		DocumentLine line = new DocumentLine();
		line.lineNumber = this.invoice.lines.size() + 1;
		line.quantity = quantity;
		ProductSearchDialog picker = new ProductSearchDialog(this, true);
		if (picker.getSelectedProduct() == null)
			return;
		Product2 product = picker.getSelectedProduct();
		line.description = product.name;
		line.itemId = product.id;
		line.productId = product.id; // el producto con que lo leen el paso de stock (StockAllocator) y el servidor
		line.code = product.code;
		line.unit = product.unit.name;
		line.notes = product.notes;
		line.tax = new Impuesto(product.taxData);
		// For an exempt document type the product's tax is forced to exempt and its additional
		// taxes are removed, whatever the catalog data says.
		if (DocumentTypes.isExemptDocument(this.invoice.documentType)) {
			line.tax.exempt = 1;
			line.tax.additionalTaxes.clear();
		}
		// The last-price rule works the same way as in addServiceItem.
		if (this.lastPriceCheck.isSelected()) {
			Informe result;
			try {
				result = AppContext.DataAccess.getLastPrices(AppContext.Session,
						this.client.id, product.id, this.invoice.pricesIncludeVat);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			if (result.size() != 0) {
				line.unitPrice = (BigDecimal) result.get(0, 0);
				if (!(result.get(0, 1) instanceof String))
					line.discountPercent = (BigDecimal) result.get(0, 1);
			}
		}
		if (line.unitPrice.compareTo(BigDecimal.ZERO) == 0) {
			int partialListId = -1;
			if (this.partialPriceList != null)
				partialListId = this.partialPriceList.id;
			Price price;
			try {
				// Unlike services, the PxC checkbox is passed here; the global list must already
				// exist, which loadClient guarantees once a client is loaded.
				price = AppContext.DataAccess.findPrice(AppContext.Session,
						DocumentTypes.currentBranch.id, this.invoice.clientId,
						product.id, this.globalPriceList.id, partialListId,
						this.invoice.pricesIncludeVat, line.quantity,
						this.pxcCheck.isSelected());
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			line.applyPrice(price);
		}
		ProductLineDialog editor = new ProductLineDialog(this, true, line, this.invoice,
				this.lineEditMode);
		if (editor.getResult() == null)
			return;
		DocumentLine edited = (DocumentLine) editor.getResult();
		this.invoice.addLine(edited);
		this.refreshTotals();
		// Scrolls the detail table to the bottom so the new line is visible.
		UtilI.scrollToEnd(this.detailsScroll);
		this.updateNetCost();
		this.updateControls();
	}

	/**
	 * Sums netCost over every line and shows it with longValue, which drops the fraction; 1234.99
	 * shows as "1234".
	 */
	private void updateNetCost() {
		BigDecimal total = BigDecimal.ZERO;
		for (int index = 0; index < this.invoice.lines.size(); ++index) {
			total = total.add(((DocumentLine) this.invoice.lines.get(index)).netCost);
		}
		this.netCostField.setText("" + total.longValue());
	}

	/**
	 * Switches the issuing address back to the client's headquarters.
	 */
	private void selectHeadquarters(ActionEvent event) {
		this.clientBranch = null;
		this.loadClientAddress();
	}

	/**
	 * Shows the headquarters address when no branch is chosen, or otherwise the branch's address,
	 * commune, phones and default-billing flag.
	 */
	private void loadClientAddress() {
		if (this.clientBranch == null) {
			this.addressField.setText(this.client.address);
			String comunaName;
			try {
				comunaName = AppContext.DataAccess.getCommuneName(AppContext.Session,
						this.client.communeId);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			this.communeField.setText(comunaName);
			this.phoneField.setText(this.client.phone);
			this.phoneField2.setText(this.client.phone2);
			this.headquartersArrowLabel.setVisible(true);
			this.branchArrowLabel.setVisible(false);
			// Headquarters counts as the default billing address only while no branch of the
			// client is marked as the billing place.
			this.defaultBillingCheck.setSelected(true);
			for (int index = 0; index < this.client.branches.size(); ++index)
				if (((Sucursal) this.client.branches.get(index)).facturacionAqui == 1) {
					this.defaultBillingCheck.setSelected(false);
					break;
				}
		} else {
			this.addressField.setText(this.clientBranch.direccion);
			String comunaName;
			try {
				comunaName = AppContext.DataAccess.getCommuneName(AppContext.Session,
						this.clientBranch.idComuna);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			this.communeField.setText(comunaName);
			this.phoneField.setText(this.clientBranch.fono1);
			this.phoneField2.setText(this.clientBranch.fono2);
			this.headquartersArrowLabel.setVisible(false);
			this.branchArrowLabel.setVisible(true);
			this.defaultBillingCheck.setSelected(this.clientBranch.facturacionAqui == 1);
		}
	}

	/**
	 * Picks one of the client's branches as the issuing address and reloads the branch list before
	 * redrawing, so the default-billing checkbox reflects current data.
	 */
	private void selectClientBranch(ActionEvent event) {
		SeleccionClienteDialog picker = new SeleccionClienteDialog(this, true, this.client.id);
		if (picker.obtenerSucursal() == null)
			return;
		this.clientBranch = picker.obtenerSucursal();
		try {
			this.client.branches = AppContext.DataAccess.getClientBranches(
					AppContext.Session, this.client.id);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		this.loadClientAddress();
	}

	/**
	 * After a client is loaded, focus moves to the document number, the next input on tab 0.
	 */
	private void searchClient(ActionEvent event) {
		ClientSelectDialog picker = new ClientSelectDialog(this, true);
		if (picker.getResult() == null)
			return;
		this.loadClient(((Client) picker.getResult()).id);
		this.documentNumberField.requestFocus();
	}

	/**
	 * Creates a client through ClientDialog and then loads it the same way as a searched client.
	 */
	private void createClient(ActionEvent event) {
		ClientDialog editor = new ClientDialog(this, true, -1, true);
		if (editor.getResult() == null)
			return;
		this.loadClient(((Client) editor.getResult()).id);
		this.documentNumberField.requestFocus();
	}

	/**
	 * Opens the client editor for the current client and then reloads it, so changes made there
	 * reach this form.
	 */
	private void viewClientData(ActionEvent event) {
		new ClientDialog(this, true, this.client.id, false);
		this.loadClient(this.client.id);
		this.updateControls();
	}

	/**
	 * Stores the cost center on the invoice, which keeps step 0 from putting a default cost center
	 * on the screen.
	 */
	private void selectCostCenter(ActionEvent event) {
		CostCenterDialog2 picker = new CostCenterDialog2(this, true);
		if (picker.getResult() == null)
			return;
		CostCenter costCenter = (CostCenter) picker.getResult();
		this.costCenterField.setText(costCenter.name);
		this.invoice.costCenterId = costCenter.id;
		this.commentField.requestFocus();
	}

	/**
	 * Stores the seller's id and code details on the invoice, and step 0 then keeps this choice
	 * instead of loading the client's default seller.
	 */
	private void selectSeller(ActionEvent event) {
		SellerSelectionDialog picker = new SellerSelectionDialog(this, true);
		if (picker.getSelected() == null)
			return;
		Seller seller = (Seller) picker.getSelected();
		this.invoice.sellerId = seller.person.id;
		this.invoice.receiverData.sellerDetails = seller.details;
		this.invoice.receiverData.sellerCode = seller.person.code;
		this.sellerField.setText(seller.person.name);
	}

	/**
	 * On a double-click, edits the selected detail line in the editor that fits its type and puts
	 * the result back at the same position.
	 */
	private void editDetailLine(MouseEvent event) {
		if (event.getClickCount() != 2)
			return;
		int row = this.detailsTable.getSelectedRow();
		if (row == -1)
			return;
		DocumentLine line = (DocumentLine) this.invoice.lines.get(row);
		DocumentLine edited;
		// Type 0 lines use the product editor, type 4 the service-style line editor, and every
		// other type the charge editor, which gets no invoice.
		if (line.lineType == 0) {
			ProductLineDialog editor = new ProductLineDialog(this, true, line,
					this.invoice, this.lineEditMode);
			if (editor.getResult() == null)
				return;
			edited = (DocumentLine) editor.getResult();
		} else if (line.lineType == 4) {
			DocumentLineDialog editor = new DocumentLineDialog(this, true, line,
					this.invoice, this.lineEditMode);
			if (editor.getResult() == null)
				return;
			edited = (DocumentLine) editor.getResult();
		} else {
			DocumentChargeDialog editor = new DocumentChargeDialog(this, true, line,
					this.lineEditMode);
			if (editor.getResult() == null)
				return;
			edited = editor.getResult();
		}
		// Replacing in place keeps line order, and therefore the row-to-line index mapping of the
		// detail table.
		this.invoice.replaceLine(edited, row);
		this.refreshTotals();
		// Only product lines contribute net cost, so only their edits trigger a recount.
		if (edited.lineType == 0)
			this.updateNetCost();
		this.updateControls();
	}

	/**
	 * Steps back one tab and repeats through recursion while the new tab is one that nextStep also
	 * skips, so Back never lands on a tab that Next would pass over.
	 */
	private void previousStep(ActionEvent event) {
		--this.step;
		this.updateControls();
		// With stock updates off, the stock tab is passed over on the way back; from step 6 the
		// recursion then also passes over step 4 and ends on 3.
		if ((this.step == 5) && (this.stockUpdateMode == 0))
			this.previousStep((ActionEvent) null);
		// Tab 4 is passed over backwards just as nextStep passes over it forwards.
		if (this.step == 4)
			this.previousStep((ActionEvent) null);
		// The guides tab is passed over when the client has no pending guides or the invoice comes
		// from a quote or sales note, ending on tab 0.
		if ((this.step == 1)
				&& ((this.pendingGuides.size() == 0)
						|| (this.quoteId > 0) || (this.salesNoteId > 0)))
			this.previousStep((ActionEvent) null);
	}

	/**
	 * Loads a client by id and refreshes everything that depends on the client: the name fields,
	 * the billing branch, the address, the guides, the price lists and the payment terms.
	 */
	private void loadClient(int clientId) {
		Client loaded;
		try {
			loaded = AppContext.DataAccess.loadClient(AppContext.Session, clientId);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		// A missing client clears the form's client data, leaving an empty RUT that callers such
		// as init check.
		if (loaded == null) {
			this.clearClient();
			return;
		}
		this.client = loaded;
		this.clientRutField.setText("");
		if (loaded.showsRut())
			this.clientRutField.setText(loaded.rut);
		this.clientNameField.setText(loaded.name);
		this.shortNameField.setText(loaded.shortName);
		this.observationsArea.setText(Util.toDisplayText(loaded.observations));
		this.attentionField.setText(loaded.attention);
		this.invoice.clientId = loaded.id;
		this.clientBranch = null;
		// The first branch flagged as the billing place becomes the issuing address; when none is
		// flagged, the headquarters is used.
		for (int index = 0; index < loaded.branches.size(); ++index) {
			Sucursal branch = (Sucursal) loaded.branches.get(index);
			if (branch.facturacionAqui == 1) {
				this.clientBranch = branch;
				break;
			}
		}
		this.loadClientAddress();
		// Switching clients drops any guides picked for the previous client from both parallel
		// lists.
		this.selectedGuides = new Vector<>();
		this.invoice.guides = new Vector<>();
		this.guideIdsField.setText("");
		this.refreshGuideTable();
		try {
			this.pendingGuides = AppContext.DataAccess.getPendingGuides(
					AppContext.Session, loaded.id);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		// More than one pending guide shows the count, for example "El cliente tiene 3 GUÍAS POR
		// FACTURAR."; otherwise the singular text is shown.
		if (this.pendingGuides.size() > 1)
			this.guidesCountLabel.setText("El cliente tiene "
					+ this.pendingGuides.size() + " GUÍAS POR FACTURAR.");
		else
			this.guidesCountLabel.setText("El cliente tiene UNA GUÍA POR FACTURAR.");
		// The client's own price list becomes the global list, and any partial list from the
		// previous client is cleared first.
		try {
			this.globalPriceList = AppContext.DataAccess.loadPriceList(
					AppContext.Session, loaded.priceListId, false);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		this.globalPriceListField.setText(this.globalPriceList.name);
		this.partialPriceList = null;
		this.partialPriceListField.setText("");
		// A partial list id of 0 means the client has no partial list.
		if (loaded.partialPriceListId != 0) {
			try {
				this.partialPriceList = AppContext.DataAccess.loadPriceList(
						AppContext.Session, loaded.partialPriceListId, false);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			this.partialPriceListField.setText(this.partialPriceList.name);
		}
		Object o = null;
		PaymentCondition condition;
		PaymentTerm term;
		// The client's payment condition and its term set the invoice terms, and setPaymentDays
		// derives the due date from them.
		try {
			condition = AppContext.DataAccess.getPaymentCondition(
					AppContext.Session, loaded.paymentConditionId);
			term = AppContext.CatalogService.loadPaymentTerm(AppContext.Session,
					condition.id);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		this.invoice.setPaymentCondition(condition, term);
		this.paymentTermsField.setText(condition.name);
		this.setPaymentDays(condition.days);
		this.updateControls();
	}

	/**
	 * Rebuilds the six-column detail table from the invoice lines in order, so row i of the table
	 * is invoice line i.
	 */
	private void refreshDetailTable() {
		Vector details = this.invoice.getLines();
		Informe detailData = new Informe();
		int index = 0;
		// position numbers only item lines; for item, discount, item the first column reads "1.-",
		// "Descuento (neto)", "2.-".
		for (int position = 1; index < details.size(); ++index, ++position) {
			DocumentLine line = (DocumentLine) details.get(index);
			Object[] row = new Object[6];
			// Item rows show quantity, unit price and total; discount and surcharge rows leave
			// quantity blank and show a percentage in the price column.
			if (Product2.isItem(line.lineType)) {
				row[0] = position + ".-";
				row[1] = line.quantity;
				row[3] = line.unitPrice;
				row[5] = line.total;
			} else {
				row[1] = "";
				row[3] = "";
				if (line.lineType == 2) {
					row[0] = "Descuento (neto)";
					if (line.tax.exempt == 1)
						row[0] = "Descuento (exento)";
					row[5] = line.total.negate();
					if (line.adjustmentPercent.compareTo(new BigDecimal("0")) != 0)
						row[3] = "-" + Util.getCifraConPuntos(line.adjustmentPercent, 0)
								+ "%";
				} else if (line.lineType == 1) {
					row[0] = "Recargo (neto)";
					if (line.tax.exempt == 1)
						row[0] = "Recargo (exento)";
					row[5] = line.total;
					if (line.adjustmentPercent.compareTo(new BigDecimal("0")) != 0)
						row[3] = Util.getCifraConPuntos(line.adjustmentPercent, 0) + "%";
				}
				// Undoes the increment for non-item rows, so the next item keeps the running
				// number.
				--position;
			}
			row[2] = line.description;
			// "(*)" marks a line whose description differs from the catalog name; a lookup failure
			// stops the refresh and leaves the previous table contents.
			if (line.itemId != 0) {
				String itemName;
				try {
					itemName = AppContext.CatalogService.getItemName(
							AppContext.Session, line.itemId);
				} catch (Exception e) {
					UtilI.showError(this, e);
					return;
				}
				if (!itemName.equals(line.description))
					row[2] = "(*)" + line.description;
			}
			row[4] = "";
			if (line.discountPercent.compareTo(new BigDecimal("0")) != 0)
				row[4] = Util.getCifraConPuntos(line.discountPercent, 0) + "%";
			detailData.agregarFila(Util.toVector(row));
		}
		detailData.setTitulosColumnas(new String[] { " ", "Cantidad", "Ítem",
				"Precio Unit.", "% desc", "Total" });
		// Declares the quantity and price columns for formatting, then formats columns 1, 3, 4 and
		// 5.
		detailData.setTipoCol(1, Informe.COL_CANT);
		detailData.setTipoCol(3, Informe.COL_PREC);
		detailData.formatearCifras(new int[] { 1, 3, 4, 5 });
		final int[] columnWidths = { 7, 11, 52, 11, 8, 11 };
		UtilI.fillTable(this.detailsTable, columnWidths, detailData);
	}

	/**
	 * Copies the invoice number, dates and VAT mode into the fields and blanks every other input
	 * and total, leaving the detail table empty for a new invoice.
	 */
	private void loadDocumentFields() {
		if (this.invoice.number != 0L)
			this.documentNumberField.setText("" + this.invoice.number);
		else
			this.documentNumberField.setText("");
		if (this.invoice.issueDate != null)
			this.issueDateField.setText("" + this.invoice.issueDate);
		else
			this.issueDateField.setText("");
		this.dueDateField.setText("");
		this.pricesWithVatCheck.setSelected(this.invoice.pricesIncludeVat == 1);
		this.clientRutField.setText("");
		this.clientNameField.setText("");
		this.shortNameField.setText("");
		this.observationsArea.setText("");
		this.globalDiscountField.setText("0");
		this.globalSurchargeField.setText("0");
		this.exemptField.setText("0");
		this.netField.setText("0");
		this.vatField.setText("0");
		this.withheldVatField.setText("0");
		this.unwithheldVatField.setText("0");
		this.extraTaxField.setText("0");
		this.totalField.setText("0");
		this.netCostField.setText("0");
		this.attentionField.setText("");
		this.costCenterField.setText("");
		this.commentField.setText("");
		this.paymentTermsField.setText("");
		this.quotationField.setText("");
		this.dispatchField.setText("");
		this.purchaseOrderField.setText("");
		this.periodField.setText("");
		this.sellerField.setText("");
		this.cancellationDateField.setText("");
		this.bankNameField.setText("");
		this.accountTypeField.setText("");
		this.accountNumberField.setText("");
		this.clearPaymentRows();
		this.refreshDetailTable();
	}

	/**
	 * Shows the invoice's computed totals as whole numbers with longValue, which drops any
	 * fraction, and then redraws the detail table.
	 */
	private void refreshTotals() {
		this.globalDiscountField.setText("" + this.invoice.totals.globalDiscount.longValue());
		this.globalSurchargeField.setText("" + this.invoice.totals.globalSurcharge.longValue());
		this.exemptField.setText("" + this.invoice.totals.exempt.longValue());
		this.netField.setText("" + this.invoice.totals.net.longValue());
		this.vatField.setText("" + this.invoice.totals.vat.longValue());
		this.withheldVatField.setText("" + this.invoice.totals.withheldVat.longValue());
		// Unwithheld VAT is not stored; it is shown as total VAT minus withheld VAT, so 1900 with
		// 1500 withheld shows 400.
		this.unwithheldVatField.setText(""
				+ this.invoice.totals.vat.subtract(this.invoice.totals.withheldVat)
						.longValue());
		this.extraTaxField.setText("" + this.invoice.totals.additionalTaxes.longValue());
		this.totalField.setText("" + this.invoice.totals.total.longValue());
		this.refreshDetailTable();
	}

	private void clearPaymentRows() {
	}

	/**
	 * Removes the selected detail line when the Delete key is pressed.
	 */
	private void onDetailKeyPressed(KeyEvent event) {
		// 127 is KeyEvent.VK_DELETE; any other key is ignored.
		if (event.getKeyCode() != 127)
			return;
		int row = this.detailsTable.getSelectedRow();
		if (row == -1)
			return;
		int lineType = ((DocumentLine) this.invoice.lines.get(row)).lineType;
		this.invoice.removeLine(row);
		this.refreshTotals();
		if (lineType == 0)
			this.updateNetCost();
		this.updateControls();
	}

	/**
	 * Changes the payment condition, loads its term and recomputes the due date from the
	 * condition's days.
	 */
	private void selectPaymentCondition(ActionEvent event) {
		PaymentTermSearchDialog picker = new PaymentTermSearchDialog(this, true);
		if (picker.getResult() == null)
			return;
		PaymentCondition condition = (PaymentCondition) picker.getResult();
		PaymentTerm term;
		try {
			term = AppContext.CatalogService.loadPaymentTerm(AppContext.Session,
					condition.id);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		this.invoice.setPaymentCondition(condition, term);
		this.paymentTermsField.setText(condition.name);
		this.setPaymentDays(condition.days);
	}

	/**
	 * Stores the payment days and sets the due date to issue date plus days, so 30 days after
	 * issue gives a due date 30 days later.
	 */
	private void setPaymentDays(int days) {
		this.invoice.paymentDays = days;
		this.invoice.dueDate = UtilFechas.sumarDias(this.invoice.issueDate, days);
		this.dueDateField.setText("" + this.invoice.dueDate);
		// Focus moves to the product button, the usual next action on the invoice tab.
		this.productButton.requestFocus();
	}

	/**
	 * Derives the payment days from a chosen due date and rejects dates that give a negative
	 * difference from the issue date.
	 */
	private void selectDueDate(ActionEvent event) {
		VObtFecha picker = new VObtFecha(this, true,
				this.invoice.dueDate);
		if (picker.get() == null)
			return;
		int days = UtilFechas.getDiasDif(picker.get(), this.invoice.issueDate);
		if (days < 0) {
			UtilI.showWarning(this,
					"La fecha de vencimiento no puede ser anterior a la de emisión");
			return;
		}
		this.setPaymentDays(days);
	}

	/**
	 * Changes the issue date, subject to the permission check, and shifts the due date with it.
	 */
	private void selectIssueDate(ActionEvent event) {
		VObtFecha picker = new VObtFecha(this, true,
				this.invoice.issueDate);
		if (picker.get() == null)
			return;
		// Without permission 1350 only today's date can be chosen.
		if (!Permiso.ok(1350) && !UtilFechas.esHoy(picker.get())) {
			UtilI.showWarning(this,
					"No tiene permiso para crear facturas-de-compra de otros días.");
			return;
		}
		this.invoice.issueDate = picker.get();
		this.issueDateField.setText("" + this.invoice.issueDate);
		// Reapplying the stored days moves the due date along; with 30 days, moving the issue date
		// 5 days later moves the due date 5 days later as well.
		this.setPaymentDays(this.invoice.paymentDays);
	}

	/**
	 * Both the Next button and several automatic advances come through here with a null event.
	 */
	private void onNextClicked(ActionEvent event) {
		this.nextStep();
	}

	/**
	 * Checks and stores the current tab's data, then moves step forward and recurses over tabs
	 * that do not apply; on step 6 it saves instead. Any failed check returns with step unchanged,
	 * leaving the user on the same tab.
	 */
	private void nextStep() {
		UtilI.commitEdits(this);
		if (this.step == 0) {
			if (this.clientNameField.getText().length() == 0) {
				UtilI.showMessage(this, "Debe indicar CLIENTE");
				return;
			}
			if (!this.client.isComplete()) {
				UtilI.showMessage(this,
						"A este cliente no se le han registrado datos relevantes.\nDebe hacerse antes de registrar documentos tributarios.");
				return;
			}
			// The number must pass Validador.esInt with 1 before Integer.parseInt reads it, so the
			// parse below sees only text that was checked.
			if (!Validador.esInt(this.documentNumberField.getText(), 1)) {
				UtilI.showMessage(this,
						"Ingrese un número válido para la factura-de-compra");
				this.documentNumberField.requestFocus();
				this.documentNumberField.selectAll();
				return;
			}
			this.invoice.number = Integer.parseInt(this.documentNumberField.getText());
			// The radio choice sets the document type and the status text shown under the tabs for
			// the rest of the wizard.
			if (this.electronicRadio.isSelected()) {
				this.invoice.documentType = DocumentTypes.ELECTRONIC_PURCHASE_INVOICE;
				this.modeStatusLabel.setText("FACTURA-DE-COMPRA ELECTRÓNICA");
			} else {
				this.invoice.documentType = DocumentTypes.PURCHASE_INVOICE;
				this.modeStatusLabel.setText("FACTURA-DE-COMPRA");
			}
			// Loads the client's default seller only when none was chosen, so a seller picked
			// earlier survives going back to tab 0.
			if (this.invoice.sellerId == 0) {
				Seller seller;
				try {
					seller = AppContext.CatalogService.loadDefaultSeller(
							AppContext.Session, this.client.sellerId);
				} catch (Exception e) {
					UtilI.showError(this, e);
					return;
				}
				this.invoice.sellerId = seller.person.id;
				this.invoice.receiverData.sellerDetails = seller.details;
				this.invoice.receiverData.sellerCode = seller.person.code;
				this.sellerField.setText(seller.person.name);
			}
			// Only the field text gets the default cost center's name; invoice.costCenterId stays
			// 0 until the user picks a center.
			if (this.invoice.costCenterId == 0) {
				CostCenter costCenter;
				try {
					costCenter = AppContext.DataAccess.getCostCenter(
							AppContext.Session, 0);
				} catch (Exception e) {
					UtilI.showError(this, e);
					return;
				}
				this.costCenterField.setText(costCenter.name);
			}
			// Copies the client and the chosen branch into the invoice's receiver data; this step
			// must finish before the invoice tab is reached.
			try {
				InvoiceHelper.fillSnapshotFromEntity(this.invoice.receiverData, this.client,
						this.clientBranch);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
		} else if (this.step == 1) {
			// Stores each guide's "Facturada?" checkbox, read from column 3 of the guides table,
			// as fullyInvoiced 1 or 0 on the entry with the same index.
			if (this.invoice.guides.size() != 0) {
				for (int index = 0; index < this.invoice.guides.size(); ++index) {
					if ((Boolean) ((MiTableModel) this.guidesTable.getModel())
							.getValueAt(index, 3))
						((DispatchGuideLine) this.invoice.guides.get(index)).fullyInvoiced = 1;
					else
						((DispatchGuideLine) this.invoice.guides.get(index)).fullyInvoiced = 0;
				}
			}
		} else if (this.step == 2) {
			// At least one line is required before the totals are checked.
			if (this.invoice.getLines().size() == 0) {
				UtilI.showMessage(this, "Debe agregar algún Detalle.");
				return;
			}
			// The total fields can be edited, so each one must hold a whole number; the total is
			// checked with 1L where the others use 0L.
			if (!Validador.esLong(this.exemptField.getText(), 0L)) {
				UtilI.showWarning(this,
						"Ingrese una cantidad entera válida en el total exento");
				return;
			}
			if (!Validador.esLong(this.netField.getText(), 0L)) {
				UtilI.showWarning(this,
						"Ingrese una cantidad entera válida en el total neto");
				return;
			}
			if (!Validador.esLong(this.vatField.getText(), 0L)) {
				UtilI.showWarning(this,
						"Ingrese una cantidad entera válida en el total de IVA");
				return;
			}
			if (!Validador.esLong(this.withheldVatField.getText(), 0L)) {
				UtilI.showWarning(this,
						"Ingrese una cantidad entera válida en el total de IVA Retenido");
				return;
			}
			if (!Validador.esLong(this.unwithheldVatField.getText(), 0L)) {
				UtilI.showWarning(this,
						"Ingrese una cantidad entera válida en el total de IVA NO Retenido");
				return;
			}
			if (!Validador.esLong(this.extraTaxField.getText(), 0L)) {
				UtilI.showWarning(this,
						"Ingrese una cantidad entera válida en el total de impuestos adicionales");
				return;
			}
			if (!Validador.esLong(this.totalField.getText(), 1L)) {
				UtilI.showWarning(this,
						"Ingrese una cantidad entera válida en el total del documento");
				return;
			}
			// After the format checks the user confirms the totals; declining keeps the wizard on
			// this tab.
			if (!UtilI.confirm(this,
					"¿Son correctos los totales de la factura de compra?"))
				return;
			// The typed totals replace the computed ones on the invoice; cleanNumber is applied
			// before each BigDecimal is built.
			this.invoice.totals.exempt = new BigDecimal(Util.cleanNumber(this.exemptField.getText()));
			this.invoice.totals.net = new BigDecimal(Util.cleanNumber(this.netField.getText()));
			this.invoice.totals.vat = new BigDecimal(Util.cleanNumber(this.vatField.getText()));
			this.invoice.totals.withheldVat = new BigDecimal(Util.cleanNumber(this.withheldVatField.getText()));
			this.invoice.totals.additionalTaxes = new BigDecimal(Util.cleanNumber(this.extraTaxField.getText()));
			this.invoice.totals.total = new BigDecimal(Util.cleanNumber(this.totalField.getText()));
			// Withheld VAT may not exceed total VAT; 1900 of VAT with 2000 withheld is rejected.
			if (this.invoice.totals.vat.compareTo(this.invoice.totals.withheldVat) < 0) {
				UtilI.showMessage(this,
						"El IVA retenido no puede ser mayor al IVA total del documento.");
				this.withheldVatField.requestFocus();
				return;
			}
			// With any VAT at all, some of it must be withheld; VAT 1900 with 0 withheld is
			// rejected.
			if ((this.invoice.totals.withheldVat.compareTo(BigDecimal.ZERO) == 0)
					&& (this.invoice.totals.vat.compareTo(BigDecimal.ZERO) > 0)) {
				UtilI.showMessage(this, "El IVA retenido no puede ser cero.");
				this.withheldVatField.requestFocus();
				return;
			}
			// Withheld plus unwithheld must equal the total VAT: 1500 plus 400 is accepted for
			// 1900, while 1500 plus 300 is not.
			BigDecimal unwithheld = new BigDecimal(Util.cleanNumber(this.unwithheldVatField.getText()));
			if (this.invoice.totals.vat.compareTo(this.invoice.totals.withheldVat
					.add(unwithheld)) != 0) {
				UtilI.showMessage(this,
						"La suma del IVA retenido y el no retenido no cuadra con el IVA total del documento.");
				this.withheldVatField.requestFocus();
				return;
			}
			// Additional taxes are not accepted together with VAT-inclusive prices.
			if ((this.invoice.totals.additionalTaxes.compareTo(BigDecimal.ZERO) != 0)
					&& (this.invoice.pricesIncludeVat == 1)) {
				UtilI.showMessage(this,
						"El documento no puede tener impuestos adicionales y mostrar precios con IVA a la vez.");
				return;
			}
			// Warehouses and the stock option are reloaded each time the invoice tab is passed, so
			// later steps see current settings.
			try {
				this.warehouses = AppContext.DataAccess.getWarehouses(
						AppContext.Session, DocumentTypes.WAREHOUSE_LIST);
				this.stockUpdateMode = AppContext.CatalogService
						.obtenerOpcionesStock(AppContext.Session).registrarFacturaCompra;
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			// With stock updates on, the allocator is built the first time; after that it is
			// rebuilt without asking for users lacking permission 530, and only on confirmation
			// for users who have it.
			if ((this.stockUpdateMode == 1)
					&& ((this.stockAllocator == null)
							|| !Permiso.ok(530) || UtilI.confirm(this,
							"Desea regenerar automáticamente la actualización de stock?"))) {
				try {
					this.stockAllocator = new StockAllocator(this.invoice.lines,
							new Vector(), false, this.warehouses);
				} catch (Exception e) {
					UtilI.showError(this, e);
					return;
				}
				this.refreshStockTable();
			}
			// Warehouse choice and redistribution controls only make sense when there is more than
			// one warehouse.
			this.stockWarehouseButton.setVisible(this.warehouses.size() > 1);
			this.useOtherWarehouseLabel.setVisible(this.warehouses.size() > 1);
			this.redistributeHintLabel.setVisible(this.warehouses.size() > 1);
			// The comment is copied from its field here, not kept in step while typing.
			this.invoice.comment = this.commentField.getText();
			// Without a period chosen by hand, the one holding the issue date is looked up and
			// shown.
			if (this.accountingPeriod == null) {
				try {
					this.accountingPeriod = AppContext.CatalogService
							.findAccountingPeriod(AppContext.Session,
									this.invoice.issueDate);
				} catch (Exception e) {
					UtilI.showError(this, e);
					return;
				}
				this.invoice.accountingPeriodId = this.accountingPeriod.id;
				this.periodField.setText("" + this.accountingPeriod);
			}
		} else if (this.step == 3) {
			// Copies the extra-data tab into the invoice, so hand edits to the guides text
			// override the list built from selected guides.
			this.invoice.guideNumbers = this.guideIdsField.getText();
			this.invoice.purchaseOrder = this.purchaseOrderField.getText();
			this.invoice.dispatchTo = this.dispatchField.getText();
			this.invoice.attention = this.attentionField.getText();
			this.invoice.quotation = this.quotationField.getText();
		} else if (this.step == 4) {
			// With transport on, both origin and destination addresses are required.
			if (this.transportYesRadio.isSelected()) {
				if (UtilI.warnIfEmpty(this, this.originAddressField,
						"Ingrese Dirección de Origen del Transporte"))
					return;
				if (UtilI.warnIfEmpty(this, this.destinationAddressField,
						"Ingrese Dirección de Destino del Transporte"))
					return;
			}
			// Deposit data is all or nothing: bank, account type and account number must all be
			// empty or all filled, so a bank and type without a number is rejected.
			if ((this.invoice.bank.length() == 0) != (this.invoice.accountType
					.length() == 0)
					|| (this.invoice.bank.length() == 0) != (this.accountNumberField
							.getText().length() == 0)) {
				UtilI.showMessage(this,
						"Indique donde se depositará el pago, íntegramente, o no indique nada.");
				return;
			}
			// The transport fields are stored before the RUT checks below; a rejected RUT leaves
			// them stored, and the user stays on this tab.
			this.invoice.transport.originAddress = this.originAddressField.getText();
			this.invoice.transport.destAddress = this.destinationAddressField.getText();
			this.invoice.transport.info = this.transportInfoField.getText();
			this.invoice.transport.carrierRut = this.carrierRutField.getText();
			this.invoice.transport.driverRut = this.driverRutField.getText();
			this.invoice.transport.driverName = this.driverNameField.getText();
			// A driver name without a driver RUT is rejected.
			if ((this.driverNameField.getText().length() != 0)
					&& (this.driverRutField.getText().length() == 0)) {
				UtilI.showMessage(this,
						"Si indica el nombre del chofer, indique su RUT");
				return;
			}
			if ((this.invoice.transport.carrierRut.length() != 0)
					&& !Validador.esRutConPuntos(this.invoice.transport.carrierRut)) {
				UtilI.showMessage(this,
						"El RUT del transportista es inválido");
				return;
			}
			if ((this.invoice.transport.driverRut.length() != 0)
					&& !Validador.esRutConPuntos(this.invoice.transport.driverRut)) {
				UtilI.showMessage(this, "El RUT del chofer es inválido");
				return;
			}
			// dispatchType is 0 without transport, 1 for dispatch by the receiver, 2 for dispatch
			// by the issuer, and 3 for the issuer to a delivery place of type 0.
			this.invoice.dispatchType = 0;
			if (this.transportYesRadio.isSelected())
				if (this.dispatchReceiverRadio.isSelected())
					this.invoice.dispatchType = 1;
				else {
					this.invoice.dispatchType = 2;
					if ((this.deliveryPlace != null)
							&& (this.deliveryPlace.type == 0))
						this.invoice.dispatchType = 3;
				}
			this.invoice.accountNumber = this.accountNumberField.getText();
			// serviceType is 0 for "NO", 1 for periodic domestic services, 2 for periodic
			// non-domestic services and 3 for other services.
			this.invoice.serviceType = 0;
			if (this.periodicDomesticRadio.isSelected())
				this.invoice.serviceType = 1;
			else if (this.periodicNonDomesticRadio.isSelected())
				this.invoice.serviceType = 2;
			else if (this.serviceOtherRadio.isSelected())
				this.invoice.serviceType = 3;
		} else if (this.step != 5) {
			// Step 6, the last tab: stores the observations and saves the invoice, with the
			// allocator's updates only when stock updates are on; this path returns without
			// advancing.
			this.invoice.observations = Util.formatear(this.notesArea.getText());
			try {
				if (this.stockUpdateMode == 1)
					AppContext.DataAccess.savePurchaseInvoice(AppContext.Session,
							this.invoice, new Vector(),
							this.stockAllocator.copyUpdates());
				else
					AppContext.DataAccess.savePurchaseInvoice(AppContext.Session,
							this.invoice, new Vector(), new Vector());
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			// With payment permission the user may register a client payment on the saved invoice
			// at once; otherwise only a success notice is shown.
			if (Permiso.ok(201) || Permiso.ok(202)) {
				if (UtilI.confirm(this,
						"La factura ha sido guardada con éxito.\nDesea registrar un pago del cliente sobre la factura?"))
					new PaymentDialog3(this, false, this.invoice.number,
							this.invoice.documentType, this.invoice.clientId, null);
			} else
				UtilI.showWarning(this,
						"La factura ha sido guardada con éxito.");
			// An invoice from a quote or sales note, or a dialog opened with closeAfterSave,
			// closes after saving; otherwise the form resets for the next invoice.
			if ((this.quoteId > 0) || (this.salesNoteId > 0)) {
				this.setVisible(false);
				this.dispose();
			} else if (this.closeAfterSave) {
				this.setVisible(false);
				this.dispose();
			} else
				this.resetForm();
			return;
		} else if ((this.stockUpdateMode == 1) && this.showStockShortage())
			return;
		// Reached only after the current tab's checks pass; on step 5 with stock updates on,
		// unassigned stock blocks the advance before this line.
		++this.step;
		this.updateControls();
		// Coming from a quote or sales note, the guides tab is passed over; the recursive call
		// stores nothing because invoice.guides is empty.
		if ((this.step == 1) && ((this.quoteId > 0) || (this.salesNoteId > 0)))
			this.nextStep();
		// A client without pending guides also passes over the guides tab.
		if ((this.step == 1) && (this.pendingGuides.size() == 0))
			this.nextStep();
		// Tab 4 is passed over by running its checks at once; if they fail, step stays 4 and the
		// tab is shown so the user can correct it.
		if (this.step == 4)
			this.nextStep();
		// With stock updates off, the stock tab is passed over and the wizard lands on the
		// observations tab.
		if ((this.step == 5) && (this.stockUpdateMode == 0))
			this.nextStep();
	}

	/**
	 * Returns true and lists what is missing when the allocator has unassigned updates, or when an
	 * item name cannot be loaded; returns false when nothing is missing.
	 */
	private boolean showStockShortage() {
		Vector missingItems = this.stockAllocator.getUnassignedUpdates();
		if (missingItems.size() == 0)
			return false;
		String message = "Lo siguiente no se encuentra en stock:\n";
		// Lists at most 10 missing items, each as its missing quantity and item name.
		for (int index = 0; (index < missingItems.size()) && (index < 10); ++index) {
			MissingItem missing = (MissingItem) missingItems.get(index);
			String itemName;
			try {
				itemName = AppContext.CatalogService.getItemName(AppContext.Session,
						missing.itemId);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return true;
			}
			// Names longer than 50 characters are cut to 49 characters plus "...", so a
			// 60-character name shows as 52 characters.
			if (itemName.length() > 50)
				itemName = itemName.substring(0, 49) + "...";
			message += "Faltan " + Util.getCifraConPuntos(missing.missingQuantity, 0)
					+ " " + itemName + "\n";
		}
		// A final "..." line marks that more than 10 items are missing.
		if (missingItems.size() > 10)
			message += "...\n";
		UtilI.showMessage(this, message);
		return true;
	}

	/**
	 * Cancel discards the invoice being entered.
	 */
	private void cancel(ActionEvent event) {
		// Without a source quote or sales note the dialog stays open with a fresh form; otherwise
		// it closes.
		if ((this.quote == null) && (this.salesNote == null)) {
			this.resetForm();
			return;
		}
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * Choosing the non-electronic mode moves focus to the document number, just as the electronic
	 * radio does.
	 */
	private void onNonElectronicChanged(ItemEvent event) {
		if (this.nonElectronicRadio.isSelected())
			this.documentNumberField.requestFocus();
	}

	/**
	 * Sets the issuing branch of the invoice; this is separate from the client branch used for the
	 * address.
	 */
	private void selectBranch(ActionEvent event) {
		ShippingAddressDialog picker = new ShippingAddressDialog(this, true);
		if (picker.getResult() == null)
			return;
		this.currentBranch = (Sucursal) picker.getResult();
		this.invoice.branchId = this.currentBranch.id;
		this.branchField.setText(this.currentBranch.nombre);
	}

	/**
	 * Toggles the allocator between automatic and manual distribution and redraws; an error leaves
	 * the mode unchanged.
	 */
	private void changeMode(ActionEvent event) {
		try {
			this.stockAllocator.toggleManual();
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		this.refreshStockTable();
		this.updateControls();
	}

	private void onNetTotalAction(ActionEvent event) {
	}

	private void onVatTotalAction(ActionEvent event) {
	}

	/**
	 * Editing extra taxes recomputes the document total.
	 */
	private void onExtraTaxAction(ActionEvent event) {
		this.recalcTotal();
	}

	private void onExemptTotalAction(ActionEvent event) {
	}

	/**
	 * Derives unwithheld VAT as total VAT minus withheld VAT when both fields hold whole numbers;
	 * VAT 1900 with 1500 withheld gives 400.
	 */
	private void onWithheldVatAction(ActionEvent event) {
		if (Validador.esLong(this.withheldVatField.getText(), 0L)
				&& Validador.esLong(this.vatField.getText(), 0L)) {
			long totalVat = Long.parseLong(this.vatField.getText());
			long withheldVat = Long.parseLong(this.withheldVatField.getText());
			// Withheld VAT above the total leaves both fields as typed; nextStep rejects that case
			// at step 2.
			if (withheldVat > totalVat)
				return;
			this.unwithheldVatField.setText("" + (totalVat - withheldVat));
			this.recalcTotal();
			return;
		}
	}

	/**
	 * Editing the unwithheld VAT recomputes the total without changing the withheld amount.
	 */
	private void onUnwithheldVatAction(ActionEvent event) {
		this.recalcTotal();
	}

	/**
	 * Shortcut for full withholding: withheld VAT becomes the whole VAT and unwithheld becomes 0,
	 * then the total is recomputed.
	 */
	private void onTaxAdjustClick(MouseEvent event) {
		UtilI.commitEdits(this);
		this.withheldVatField.setText(this.vatField.getText());
		this.unwithheldVatField.setText("0");
		this.recalcTotal();
	}

	/**
	 * Recomputes the total as exempt plus net plus additional taxes plus unwithheld VAT; withheld
	 * VAT is left out, and text that is not a whole number leaves the total untouched.
	 */
	private void recalcTotal() {
		if (Validador.esInt(this.exemptField.getText())
				&& Validador.esInt(this.netField.getText())
				&& Validador.esInt(this.unwithheldVatField.getText())
				&& Validador.esInt(this.extraTaxField.getText())) {
			long exempt = Long.parseLong(this.exemptField.getText());
			long net = Long.parseLong(this.netField.getText());
			long unwithheldVat = Long.parseLong(this.unwithheldVatField.getText());
			long extraTax = Long.parseLong(this.extraTaxField.getText());
			// For example, exempt 0, net 10000, extra taxes 0 and unwithheld VAT 1900 give a total
			// of 11900.
			this.totalField.setText("" + (exempt + net + extraTax + unwithheldVat));
		}
	}

	/**
	 * Enter in the document number advances from tab 0 when the checks pass.
	 */
	private void onDocumentNumberAction(ActionEvent event) {
		this.nextStep();
	}

	private JButton addGuidesButton;
	private JButton addItemButton;
	private JButton backButton;
	private JButton selectBankButton;
	private JButton selectWarehouseButton;
	private JButton searchButton;
	private JButton changeModeButton;
	private JButton cancelButton;
	private JButton headquartersButton;
	private JButton selectCostCenterButton;
	private JButton selectDestinationButton;
	private JButton selectOriginButton;
	private JButton paymentConditionButton;
	private JButton loadDetailsButton;
	private JButton viewClientButton;
	private JButton discountButton;
	private JButton issueDateButton;
	private JButton cancellationDateButton;
	private JButton dueDateButton;
	private ButtonGroup transportGroup;
	private ButtonGroup deliveryGroup;
	private ButtonGroup serviceGroup;
	private ButtonGroup modeGroup;
	private ButtonGroup extraGroup;
	private JButton globalPriceButton;
	private JButton partialPriceButton;
	private JButton selectDeliveryPlaceButton;
	private JButton stockWarehouseButton;
	private JButton modifyQuantityButton;
	private JButton newClientButton;
	private JButton addPaymentButton;
	private JButton accountingPeriodButton;
	private JButton productButton;
	private JButton clearBankButton;
	private JButton clearCancellationButton;
	private JButton removeGuidesButton;
	private JButton removeItemButton;
	private JButton clearPartialPriceButton;
	private JButton clearDeliveryPlaceButton;
	private JButton clearAccountTypeButton;
	private JButton removeAllButton;
	private JButton surchargeButton;
	private JButton serviceButton;
	private JButton nextButton;
	private JButton selectBranchButton;
	private JButton branchButton;
	private JButton freeTextButton;
	private JButton selectAccountTypeButton;
	private JButton selectSellerButton;
	private JCheckBox appendGuideNumbersCheck;
	private JCheckBox groupSameDescriptionCheck;
	private JCheckBox groupSamePriceCheck;
	private JCheckBox defaultBillingCheck;
	private JCheckBox pxcCheck;
	private JCheckBox pricesWithVatCheck;
	private JCheckBox lastPriceCheck;
	private JButton addAssociatedDocButton;
	private JLabel selectClientHintLabel;
	private JLabel addLabel;
	private JLabel stockDetailLabel;
	private JLabel dollarLabel;
	private JLabel transportInfoLabel;
	private JLabel globalLabel;
	private JLabel cancelDateLabel;
	private JLabel arrowLabel;
	private JLabel carrierRutLabel;
	private JLabel driverRutLabel;
	private JLabel accountTypeLabel;
	private JLabel stockOutLabel;
	private JLabel driverNameLabel;
	private JLabel accountNumberLabel;
	private JLabel bankLabel;
	private JLabel correctDestinationHintLabel;
	private JLabel receiverAddressHintLabel;
	private JLabel correctOriginHintLabel;
	private JLabel notesLabel;
	private JLabel rutLabel;
	private JLabel nameLabel;
	private JLabel shortNameLabel;
	private JLabel issueLabel;
	private JLabel globalSurchargeLabel;
	private JLabel ownWarehouseHintLabel;
	private JLabel observationsLabel;
	private JLabel serviceQuestionLabel;
	private JLabel exemptLabel;
	private JLabel originAddressLabel;
	private JLabel step1Label;
	private JLabel commentLabel;
	private JLabel originCommuneLabel;
	private JLabel destinationAddressLabel;
	private JLabel destinationCommuneLabel;
	private JLabel extraTaxLabel;
	private JLabel dueLabel;
	private JLabel documentNumberHintLabel;
	private JLabel withheldVatLabel;
	private JLabel step2Label;
	private JLabel verifyAddressHintLabel;
	private JLabel netLabel;
	private JLabel unwithheldVatLabel;
	private JLabel vatLabel;
	private JLabel totalLabel;
	private JPanel stockButtonsPanel;
	private JPanel guidesTabPanel;
	private JPanel otherDataPanel;
	private JPanel detailsPanel;
	private JPanel transportTabPanel;
	private JPanel paymentTabPanel;
	private JPanel servicesPanel;
	private JPanel guideButtonsPanel;
	private JPanel otherInfoPanel;
	private JPanel cancellationPanel;
	private JPanel bankAccountPanel;
	private JPanel totalsPanel;
	private JPanel originPanel;
	private JPanel destinationPanel;
	private JPanel associatedDocsTabPanel;
	private JPanel associatedDocsPanel;
	private JPanel scheduledPaymentsPanel;
	private JPanel notesTabPanel;
	private JPanel mainPanel;
	private JPanel stockTabPanel;
	private JPanel clientTabPanel;
	private JPanel addressPanel;
	private JPanel clientInfoPanel;
	private JPanel buttonsPanel;
	private JScrollPane stockScroll;
	private JScrollPane observationsScroll;
	private JScrollPane stockDetailScroll;
	private JScrollPane scheduledScroll;
	private JScrollPane associatedDocsScroll;
	private JScrollPane guidesScroll;
	private JScrollPane notesScroll;
	private JTabbedPane transportTabs;
	private JLabel attentionLabel;
	private JLabel periodLabel;
	private JLabel branchLabel;
	private JLabel headquartersArrowLabel;
	private JLabel costCenterLabel;
	private JLabel communeLabel;
	private JLabel quotationLabel;
	private JLabel globalDiscountLabel;
	private JLabel dispatchToLabel;
	private JLabel addressLabel;
	private JLabel phoneLabel;
	private JLabel paymentConditionLabel;
	private JLabel guidesLabel;
	private JLabel modeHintLabel;
	private JLabel taxAdjustLabel;
	private JLabel partialLabel;
	private JLabel modeStatusLabel;
	private JLabel useOtherWarehouseLabel;
	private JLabel purchaseOrderLabel;
	private JLabel redistributeHintLabel;
	private JLabel guidesCountLabel;
	private JLabel insufficientStockLabel;
	private JLabel branchArrowLabel;
	private JLabel sellerLabel;
	private JPanel addItemsPanel;
	private JPanel attentionPanel;
	private JPanel costCenterPanel;
	private JPanel netCostPanel;
	private JPanel quotationPanel;
	private JPanel invoiceTabPanel;
	private JPanel dispatchPanel;
	private JPanel datesPanel;
	private JPanel guidesPanel;
	private JPanel priceListPanel;
	private JPanel moreDataInnerPanel;
	private JPanel purchaseOrderPanel;
	private JPanel moreDataPanel;
	private JPanel periodPanel;
	private JPanel vatPanel;
	private JPanel branchPanel;
	private JPanel withholdingPanel;
	/**
	 * Its tab index is the wizard step; updateControls and nextStep address the tabs by position
	 * from 0 to 6.
	 */
	private JTabbedPane mainTabs;
	private JPanel sellerPanel;
	private JRadioButton transportYesRadio;
	private JRadioButton dispatchIssuerRadio;
	private JRadioButton dispatchReceiverRadio;
	private JRadioButton electronicRadio;
	private JRadioButton nonElectronicRadio;
	private JRadioButton serviceOtherRadio;
	private JRadioButton serviceNoRadio;
	private JRadioButton periodicDomesticRadio;
	private JRadioButton periodicNonDomesticRadio;
	private JRadioButton transportNoRadio;
	private JScrollPane detailsScroll;
	/**
	 * Rows match invoice.lines index for index, so the selected row is used directly as a line
	 * index.
	 */
	private JTable detailsTable;
	private JTable associatedDocsTable;
	/**
	 * Row i shows selectedGuides entry i, and column 3 edits the fullyInvoiced flag of
	 * invoice.guides entry i.
	 */
	private JTable guidesTable;
	private JTable scheduledPaymentsTable;
	private JTable stockDetailTable;
	/**
	 * Rows come from StockAllocator.buildUpdateTable; selecting a row fills the stock detail table
	 * on the right.
	 */
	private JTable stockTable;
	private JTextField attentionField;
	private JTextField bankNameField;
	private JTextField costCenterField;
	private JTextField commentField;
	private JTextField communeField;
	private JTextField destinationCommuneField;
	private JTextField originCommuneField;
	private JTextField paymentTermsField;
	private JTextField netCostField;
	private JTextField quotationField;
	private JTextField globalDiscountField;
	private JTextField dispatchField;
	private JTextArea observationsArea;
	private JTextField addressField;
	private JTextField destinationAddressField;
	private JTextField originAddressField;
	private JTextField exemptField;
	private JTextField issueDateField;
	private JTextField cancellationDateField;
	private JTextField dueDateField;
	private JTextField phoneField;
	private JTextField phoneField2;
	private JTextField guideIdsField;
	/**
	 * Shown as total VAT minus withheld VAT; nextStep checks that the two parts add up to the
	 * total VAT.
	 */
	private JTextField unwithheldVatField;
	private JTextField withheldVatField;
	private JTextField extraTaxField;
	private JTextField transportInfoField;
	private JTextField vatField;
	private JTextField globalPriceListField;
	private JTextField partialPriceListField;
	private JTextField netField;
	private JTextField clientNameField;
	private JTextField driverNameField;
	private JTextField shortNameField;
	/**
	 * Holds the purchase invoice number, parsed at step 0 after Validador.esInt accepts it.
	 */
	private JTextField documentNumberField;
	private JTextField accountNumberField;
	private JTextArea notesArea;
	private JTextField purchaseOrderField;
	private JTextField periodField;
	private JTextField globalSurchargeField;
	private JTextField clientRutField;
	private JTextField driverRutField;
	private JTextField carrierRutField;
	private JTextField branchField;
	private JTextField accountTypeField;
	/**
	 * Can be typed over or recomputed by recalcTotal, and must hold a whole number accepted with
	 * 1L before step 2 stores it.
	 */
	private JTextField totalField;
	private JTextField sellerField;
}
