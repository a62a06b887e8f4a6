/*
 * Swing dialog for looking up one supplier invoice and showing its header, totals, line items and
 * linked dispatch guides. A user with the right permissions can also edit its extra shipping data,
 * correct its identifiers, switch its shipped and arrived flags, assign internal surcharges, and
 * print or export it. Every button, menu item, radio button and table reports to this one object
 * as listener, and the listener methods route each event by its source to a private handler.
 * Handlers change the shared invoice and mode fields, call the data layer through AppContext, and
 * then call refreshState, which recomputes which controls are enabled and visible. Loading runs
 * loadInvoice, then populateFields, resetView and updateAmounts. The peso or foreign radio then
 * decides whether amounts and the item table show stored totals or exchange-converted figures.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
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
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.PdfViewer;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Acts as its own action, item and mouse listener, so every control's events land in the three
 * dispatch methods below and are told apart only by event source.
 */
public class InvoiceQueryDialog extends JDialog implements ActionListener, ItemListener, MouseListener
{
	// 1: no invoice loaded, 2: viewing, 4: editing
    private int mode;
	/**
	 * Set only by a successful loadInvoice. refreshTotals reads its taxIncluded flag, where 1
	 * means tax is included. A null queryResult, as before any load, counts as not included.
	 */
	private facturacion.ent.InvoiceQueryResult queryResult = null;
	/**
	 * The invoice shown and edited in place. Pickers write their values straight into it, and
	 * saveInvoice copies the text fields in. It stays null when the dialog opens with an id that
	 * fails to load, so refreshState reads it only behind a null test or a mode test that is false
	 * in mode 1.
	 */
	private facturacion.ent.Invoice invoice;
	/**
	 * Set by resetView only while it selects pesoRadio itself, so onPesoSelected skips the amount
	 * and state refresh that this selection would otherwise trigger partway through the reset.
	 * onUsdSelected does not check it.
	 */
	private boolean suppressEvents = false;
	private JButton browseBankButton;
	private JButton searchButton;
	private JButton changeShipDateButton;
	private JButton changeArrivalDateButton;
	private JButton cancelButton;
	private JButton browseCostCenterButton;
	private JButton deleteButton;
	private JButton browseArrivalDateButton;
	private JButton browseShipDateButton;
	private JButton browseIssueDateButton;
	private ButtonGroup currencyGroup;
	private JButton saveButton;
	private JButton menuButton;
	private JButton editButton;
	private JButton viewDataButton;
	private JButton browsePortButton;
	private JButton clearBankButton;
	private JButton clearArrivalDateButton;
	private JButton clearShipDateButton;
	private JButton clearPortButton;
	private JLabel refNumberLabel;
	private JLabel observationsLabel;
	private JLabel arrivedLabel;
	private JLabel exemptLabel;
	private JLabel taxLabel;
	private JLabel globalSurchargeLabel;
	private JLabel issueDateLabel;
	private JLabel shippedLabel;
	private JLabel idLabel;
	private JLabel globalDiscountLabel;
	private JLabel netLabel;
	private JLabel vatLabel;
	private JLabel totalLabel;
	private JPanel mainPanel;
	private JPanel totalsPanel;
	private JPanel rootPanel;
	private JScrollPane observationsScroll;
	private JPopupMenu.Separator firstSeparator;
	private JPopupMenu.Separator secondSeparator;
	private JLabel contactLabel;
	private JLabel arrivalDateLabel;
	private JLabel taxStatusLabel;
	private JLabel costCenterLabel;
	private JLabel paymentTermsLabel;
	private JLabel deliveryTermsLabel;
	private JLabel quoteLabel;
	private JLabel letterOfCreditLabel;
	private JLabel bankLabel;
	private JLabel billOfLadingLabel;
	private JLabel vesselLabel;
	private JLabel importDeclarationLabel;
	private JLabel arrivalPortLabel;
	private JLabel shipDateLabel;
	private JLabel shippedValueLabel;
	private JLabel arrivedValueLabel;
	private JLabel originalCurrencyLabel;
	private JLabel supplierLabel;
	private JLabel dispatchGuidesLabel;
	private JLabel exchangeRateLabel;
	private JLabel viewInLabel;
	private JMenuItem assignSurchargesItem;
	private JMenuItem fixExchangeRateItem;
	private JMenuItem sendPdfItem;
	private JMenuItem printDataItem;
	private JMenuItem stockFromDispatchItem;
	private JMenuItem stockFromEntryItem;
	private JMenuItem fixIdItem;
	private JMenuItem fixRefItem;
	private JMenuItem fixTypeItem;
	private JPanel contactPanel;
	private JPanel costCenterPanel;
	private JPanel deliveryTermsPanel;
	private JPanel billOfLadingPanel;
	private JPanel vesselPanel;
	private JPanel paymentTermsPanel;
	private JPanel quotePanel;
	private JPanel letterOfCreditPanel;
	private JPanel bankPanel;
	private JPanel shipDatePanel;
	private JPanel arrivalDatePanel;
	private JPanel issueDatePanel;
	private JPanel arrivalPortPanel;
	private JPanel extraDataPanel;
	private JPanel importDeclarationPanel;
	private JPanel dispatchPanel;
	private JPanel extraDataContainer;
	private JTabbedPane tabbedPane;
	private JPopupMenu contextMenu;
	private JRadioButton usdRadio;
	private JRadioButton pesoRadio;
	private ButtonGroup menuButtonGroup;
	private JScrollPane itemsScroll;
	private JScrollPane dispatchScroll;
	private JTable itemsTable;
	private JTable dispatchTable;
	private JTextField contactField;
	private JTextField bankField;
	private JTextField vesselField;
	private JTextField costCenterField;
	private JTextField deliveryTermsField;
	private JTextField paymentTermsField;
	private JTextField quoteField;
	private JTextField globalDiscountField;
	private JTextField exemptField;
	private JTextField arrivalDateField;
	private JTextField shipDateField;
	private JTextField issueDateField;
	private JTextField taxField;
	private JTextField vatField;
	private JTextField originalCurrencyField;
	private JTextField billOfLadingField;
	private JTextField letterOfCreditField;
	private JTextField importDeclarationField;
	private JTextField netField;
	private JTextField refNumberField;
	private JTextField idField;
	private JTextArea observationsArea;
	private JTextField supplierField;
	private JTextField arrivalPortField;
	private JTextField globalSurchargeField;
	private JTextField exchangeRateField;
	private JTextField totalField;

	/**
	 * Passes -1 as both id and document type, which initialize takes to mean that no invoice was
	 * given, so it opens the search dialog at once.
	 */
	public InvoiceQueryDialog(JFrame owner, boolean isModal)
	{
		super(owner, isModal);
		this.initialize(-1L, -1);
	}

	/**
	 * Opens directly on the given internal id and document type. If that load fails, the dialog is
	 * still shown, in mode 1.
	 */
	public InvoiceQueryDialog(JDialog owner, boolean isModal, long id, int documentType)
	{
		super(owner, isModal);
		this.initialize(id, documentType);
	}

	/**
	 * Builds the components, adjusts what is visible, then either starts an empty session with a
	 * search or loads the requested invoice, and finally shows the window.
	 */
	private void initialize(long id, int documentType)
	{
		// Must run first, because every following line and refreshState use the components it
		// creates.
		this.buildComponents();
		// Overrides the third tab's title set in buildComponents, in line with the guide table and
		// its label being hidden just below.
		this.tabbedPane.setTitleAt(2, "Observaciones");
		this.dispatchScroll.setVisible(false);
		this.dispatchGuidesLabel.setVisible(false);
		this.stockFromDispatchItem.setVisible(false);
		this.fixTypeItem.setVisible(false);
		this.sendPdfItem.setVisible(false);
		this.printDataItem.setVisible(false);
		// The guide table's selection model gets this listener in addition to the mouse listener
		// added in buildComponents.
		this.dispatchTable.getSelectionModel().addListSelectionListener(new ItemSelectionListener(this));
		// The Más Datos panel has fixed bounds inside a null-layout container, and both are handed
		// to UtilI.centerPanel here.
		UtilI.centerPanel(this.extraDataPanel, this.extraDataContainer);
		// Only the JFrame constructor passes -1. Mode 1 and refreshState are applied before the
		// modal search opens, so the controls are in the no-invoice state meanwhile. If the search
		// loads an invoice, searchInvoice switches to mode 2 itself.
		if (id == -1) {
			this.invoice = new facturacion.ent.Invoice();
			this.mode = 1;
			this.refreshState();
			this.searchInvoice((ActionEvent)null);
		}
		else {
			// Evaluation builds may not open a specific invoice: the dialog is disposed and
			// returns before it is ever shown.
			if (UtilI.versionEvaluacion) {
				UtilI.showMessage(this, "En versi\u00f3n de evaluaci\u00f3n no puede revisar invoice");
				this.dispose();
				return;
			}
			// A failed load, whether from an error, a missing record or missing permission, leaves
			// mode 1 with invoice still null. Among the mode-driven buttons, refreshState then
			// enables only Buscar.
			if (this.loadInvoice(id, documentType)) {
				this.mode = 2;
			}
			else {
				this.mode = 1;
			}
			this.refreshState();
		}
		// Shown only after the mode and every control state are settled.
		UtilI.showWindow(this);
	}

	/**
	 * Recomputes enabled, editable and visible states from mode, the invoice's contents and
	 * permissions, and handlers call it after changing any of these. Mode 4 unlocks the editable
	 * fields and pickers. Mode 2 unlocks actions that change the saved invoice directly. Each
	 * clear button needs both mode 4 and a value to clear.
	 */
	final void refreshState() {
		this.cancelButton.setEnabled(this.mode == 4);
		this.searchButton.setEnabled(this.mode == 2 || this.mode == 1);
		this.editButton.setEnabled(this.mode == 2);
		this.saveButton.setEnabled(this.mode == 4);
		this.deleteButton.setEnabled(this.mode == 2);
		// The RI label appears whenever the invoice has internal surcharges, whatever the mode.
		this.taxStatusLabel.setVisible(this.invoice != null && this.invoice.hasInternalSurcharges());
		this.menuButton.setEnabled(this.mode == 2);
		this.fixIdItem.setEnabled(this.mode == 2);
		this.fixRefItem.setEnabled(this.mode == 2);
		this.fixTypeItem.setEnabled(this.mode == 2);
		// The && stops at the mode test, so invoice.lines and invoice.currency are read only in
		// mode 2, when an invoice is loaded.
		this.assignSurchargesItem.setEnabled(this.mode == 2 && this.invoice.lines.size() > 0);
		this.fixExchangeRateItem.setEnabled(this.mode == 2 && this.invoice.currency > 0);
		this.printDataItem.setEnabled(this.mode == 2);
		this.sendPdfItem.setEnabled(this.mode == 2);
		this.browseIssueDateButton.setEnabled(this.mode == 4);
		this.browseCostCenterButton.setEnabled(this.mode == 4);
		this.contactField.setEditable(this.mode == 4);
		this.browseBankButton.setEnabled(this.mode == 4);
		// Same guard pattern in mode 4: the bank, ship date, arrival date and port clear buttons
		// test their invoice field only after the mode check passes.
		this.clearBankButton.setEnabled(this.mode == 4 && this.invoice.bankId != 0);
		this.letterOfCreditField.setEditable(this.mode == 4);
		this.importDeclarationField.setEditable(this.mode == 4);
		this.paymentTermsField.setEditable(this.mode == 4);
		this.deliveryTermsField.setEditable(this.mode == 4);
		this.quoteField.setEditable(this.mode == 4);
		this.vesselField.setEditable(this.mode == 4);
		this.billOfLadingField.setEditable(this.mode == 4);
		this.browseShipDateButton.setEnabled(this.mode == 4);
		this.clearShipDateButton.setEnabled(this.mode == 4 && this.invoice.shipDate != null);
		this.browseArrivalDateButton.setEnabled(this.mode == 4);
		this.clearArrivalDateButton.setEnabled(this.mode == 4 && this.invoice.arrivalDate != null);
		this.browsePortButton.setEnabled(this.mode == 4);
		this.clearPortButton.setEnabled(this.mode == 4 && this.invoice.arrivalPortId > 0);
		this.changeArrivalDateButton.setEnabled(this.mode == 2);
		this.changeShipDateButton.setEnabled(this.mode == 2);
		this.observationsArea.setEditable(this.mode == 4);
		// The exchange rate and the peso/foreign radios appear only for a non-zero currency, the
		// same test refreshTotals uses to choose the converted table.
		this.exchangeRateLabel.setVisible(this.invoice != null && this.invoice.currency != 0);
		this.exchangeRateField.setVisible(this.invoice != null && this.invoice.currency != 0);
		this.viewInLabel.setVisible(this.invoice != null && this.invoice.currency != 0);
		this.pesoRadio.setVisible(this.invoice != null && this.invoice.currency != 0);
		this.usdRadio.setVisible(this.invoice != null && this.invoice.currency != 0);
		this.viewDataButton.setEnabled(this.invoice != null && this.invoice.supplierId != 0);
		// Permission checks run after the mode rules and only ever disable, so they can narrow but
		// never widen what the mode allows. Holding 7003 switches off the same edit actions as
		// lacking 1130.
		if (Permiso.ok(7003)) {
			this.editButton.setEnabled(false);
			this.deleteButton.setEnabled(false);
			this.fixIdItem.setEnabled(false);
			this.fixRefItem.setEnabled(false);
			this.fixTypeItem.setEnabled(false);
			this.fixExchangeRateItem.setEnabled(false);
			this.changeShipDateButton.setEnabled(false);
			this.changeArrivalDateButton.setEnabled(false);
		}
		if (!Permiso.ok(1130)) {
			this.editButton.setEnabled(false);
			this.deleteButton.setEnabled(false);
			this.fixIdItem.setEnabled(false);
			this.fixRefItem.setEnabled(false);
			this.fixTypeItem.setEnabled(false);
			this.fixExchangeRateItem.setEnabled(false);
			this.changeShipDateButton.setEnabled(false);
			this.changeArrivalDateButton.setEnabled(false);
		}
		// Printing and PDF export need 1103. Viewing supplier data needs 1102 or 1104. Assigning
		// surcharges needs 1122.
		if (!Permiso.ok(1103)) {
			this.printDataItem.setEnabled(false);
			this.sendPdfItem.setEnabled(false);
		}
		if (!Permiso.ok(1102) && !Permiso.ok(1104)) {
			this.viewDataButton.setEnabled(false);
		}
		if (!Permiso.ok(1122)) {
			this.assignSurchargesItem.setEnabled(false);
		}
	}

	/**
	 * Creates every component, places it with absolute coordinates and registers this dialog as
	 * listener. Nothing is filled with invoice data here; populateFields and the table loaders do
	 * that later.
	 */
	private void buildComponents() {
		this.contextMenu = new JPopupMenu();
		this.fixIdItem = new JMenuItem();
		this.fixRefItem = new JMenuItem();
		this.fixTypeItem = new JMenuItem();
		this.assignSurchargesItem = new JMenuItem();
		this.fixExchangeRateItem = new JMenuItem();
		this.firstSeparator = new JPopupMenu.Separator();
		this.sendPdfItem = new JMenuItem();
		this.printDataItem = new JMenuItem();
		this.secondSeparator = new JPopupMenu.Separator();
		this.stockFromDispatchItem = new JMenuItem();
		this.stockFromEntryItem = new JMenuItem();
		this.menuButtonGroup = new ButtonGroup();
		this.currencyGroup = new ButtonGroup();
		this.rootPanel = new JPanel();
		this.tabbedPane = new JTabbedPane();
		this.mainPanel = new JPanel();
		this.refNumberLabel = new JLabel();
		this.refNumberField = new JTextField();
		this.supplierLabel = new JLabel();
		this.supplierField = new JTextField();
		this.issueDatePanel = new JPanel();
		this.issueDateLabel = new JLabel();
		this.issueDateField = new JTextField();
		this.browseIssueDateButton = new JButton();
		this.totalsPanel = new JPanel();
		this.netLabel = new JLabel();
		this.vatLabel = new JLabel();
		this.totalLabel = new JLabel();
		this.netField = new JTextField();
		this.vatField = new JTextField();
		this.totalField = new JTextField();
		this.exemptLabel = new JLabel();
		this.exemptField = new JTextField();
		this.taxLabel = new JLabel();
		this.taxField = new JTextField();
		this.globalDiscountLabel = new JLabel();
		this.globalDiscountField = new JTextField();
		this.globalSurchargeLabel = new JLabel();
		this.globalSurchargeField = new JTextField();
		this.originalCurrencyLabel = new JLabel();
		this.exchangeRateLabel = new JLabel();
		this.exchangeRateField = new JTextField();
		this.originalCurrencyField = new JTextField();
		this.viewInLabel = new JLabel();
		this.pesoRadio = new JRadioButton();
		this.usdRadio = new JRadioButton();
		this.taxStatusLabel = new JLabel();
		this.itemsScroll = new JScrollPane();
		this.itemsTable = new JTable();
		this.viewDataButton = new JButton();
		this.idLabel = new JLabel();
		this.idField = new JTextField();
		this.extraDataContainer = new JPanel();
		this.extraDataPanel = new JPanel();
		this.contactPanel = new JPanel();
		this.contactLabel = new JLabel();
		this.contactField = new JTextField();
		this.bankPanel = new JPanel();
		this.bankLabel = new JLabel();
		this.bankField = new JTextField();
		this.browseBankButton = new JButton();
		this.clearBankButton = new JButton();
		this.letterOfCreditPanel = new JPanel();
		this.letterOfCreditLabel = new JLabel();
		this.letterOfCreditField = new JTextField();
		this.importDeclarationPanel = new JPanel();
		this.importDeclarationLabel = new JLabel();
		this.importDeclarationField = new JTextField();
		this.costCenterPanel = new JPanel();
		this.costCenterLabel = new JLabel();
		this.costCenterField = new JTextField();
		this.browseCostCenterButton = new JButton();
		this.deliveryTermsPanel = new JPanel();
		this.deliveryTermsLabel = new JLabel();
		this.deliveryTermsField = new JTextField();
		this.paymentTermsPanel = new JPanel();
		this.paymentTermsLabel = new JLabel();
		this.paymentTermsField = new JTextField();
		this.quotePanel = new JPanel();
		this.quoteLabel = new JLabel();
		this.quoteField = new JTextField();
		this.vesselPanel = new JPanel();
		this.vesselLabel = new JLabel();
		this.vesselField = new JTextField();
		this.billOfLadingPanel = new JPanel();
		this.billOfLadingLabel = new JLabel();
		this.billOfLadingField = new JTextField();
		this.shipDatePanel = new JPanel();
		this.shipDateLabel = new JLabel();
		this.shipDateField = new JTextField();
		this.browseShipDateButton = new JButton();
		this.clearShipDateButton = new JButton();
		this.shippedLabel = new JLabel();
		this.shippedValueLabel = new JLabel();
		this.changeShipDateButton = new JButton();
		this.arrivalDatePanel = new JPanel();
		this.arrivalDateLabel = new JLabel();
		this.browseArrivalDateButton = new JButton();
		this.clearArrivalDateButton = new JButton();
		this.arrivalDateField = new JTextField();
		this.arrivedLabel = new JLabel();
		this.arrivedValueLabel = new JLabel();
		this.changeArrivalDateButton = new JButton();
		this.arrivalPortPanel = new JPanel();
		this.arrivalPortLabel = new JLabel();
		this.browsePortButton = new JButton();
		this.clearPortButton = new JButton();
		this.arrivalPortField = new JTextField();
		this.dispatchPanel = new JPanel();
		this.dispatchScroll = new JScrollPane();
		this.dispatchTable = new JTable();
		this.dispatchGuidesLabel = new JLabel();
		this.observationsLabel = new JLabel();
		this.observationsScroll = new JScrollPane();
		this.observationsArea = new JTextArea();
		this.deleteButton = new JButton();
		this.searchButton = new JButton();
		this.editButton = new JButton();
		this.saveButton = new JButton();
		this.cancelButton = new JButton();
		this.menuButton = new JButton();
		// Context-menu items report to actionPerformed. The menu itself opens only from the menu
		// button's mousePressed.
		this.fixIdItem.setText("Corregir el ID del documento");
		this.fixIdItem.addActionListener(this);
		this.contextMenu.add(this.fixIdItem);
		this.fixRefItem.setText("Corregir el N\u00famero de Referencia del documento");
		this.fixRefItem.addActionListener(this);
		this.contextMenu.add(this.fixRefItem);
		this.fixTypeItem.setText("Corregir el Tipo del documento");
		this.fixTypeItem.addActionListener(this);
		this.contextMenu.add(this.fixTypeItem);
		this.assignSurchargesItem.setText("Ver/Asignar Recargos internos");
		this.assignSurchargesItem.addActionListener(this);
		this.contextMenu.add(this.assignSurchargesItem);
		this.fixExchangeRateItem.setText("Corregir el Tipo de Cambio");
		this.fixExchangeRateItem.addActionListener(this);
		this.contextMenu.add(this.fixExchangeRateItem);
		this.contextMenu.add(this.firstSeparator);
		this.sendPdfItem.setText("Enviar PDF por e-mail...");
		this.sendPdfItem.addActionListener(this);
		this.contextMenu.add(this.sendPdfItem);
		this.printDataItem.setText("Imprimir datos...");
		this.printDataItem.addActionListener(this);
		this.contextMenu.add(this.printDataItem);
		this.contextMenu.add(this.secondSeparator);
		this.stockFromDispatchItem.setText("Ingresar stock con Gu\u00eda de Despacho");
		this.contextMenu.add(this.stockFromDispatchItem);
		this.stockFromEntryItem.setText("Ingresar stock con Vale de Entrada");
		this.stockFromEntryItem.addActionListener(this);
		this.contextMenu.add(this.stockFromEntryItem);
		// 2 is DISPOSE_ON_CLOSE, so closing the window releases the dialog.
		this.setDefaultCloseOperation(2);
		this.setTitle("Consulta de Invoice");
		this.getContentPane().setLayout(new AbsoluteLayout());
		this.rootPanel.setLayout(new AbsoluteLayout());
		this.mainPanel.setLayout(new AbsoluteLayout());
		// Font style 1 is bold. The same style value is used for the other header labels and flag
		// labels below.
		this.refNumberLabel.setFont(new Font("Tahoma", 1, 12));
		this.refNumberLabel.setText("N\u00famero Ref.");
		this.mainPanel.add(this.refNumberLabel, new AbsoluteConstraints(126, 9, -1, -1));
		this.refNumberField.setEditable(false);
		this.mainPanel.add(this.refNumberField, new AbsoluteConstraints(27, 27, 81, -1));
		this.supplierLabel.setFont(new Font("Tahoma", 1, 12));
		this.supplierLabel.setText("Proveedor");
		this.mainPanel.add(this.supplierLabel, new AbsoluteConstraints(279, 9, -1, -1));
		this.supplierField.setEditable(false);
		this.mainPanel.add(this.supplierField, new AbsoluteConstraints(279, 27, 360, -1));
		// Titled border with default justification and position, a plain 11-point title and blue
		// title text.
		this.issueDatePanel.setBorder(BorderFactory.createTitledBorder(null, "Fecha", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
		this.issueDatePanel.setLayout(new AbsoluteLayout());
		this.issueDateLabel.setText("Emisi\u00f3n");
		this.issueDatePanel.add(this.issueDateLabel, new AbsoluteConstraints(27, 27, -1, -1));
		this.issueDateField.setEditable(false);
		this.issueDatePanel.add(this.issueDateField, new AbsoluteConstraints(108, 27, 108, -1));
		this.browseIssueDateButton.setText("...");
		this.browseIssueDateButton.addActionListener(this);
		this.issueDatePanel.add(this.browseIssueDateButton, new AbsoluteConstraints(216, 27, -1, -1));
		this.mainPanel.add(this.issueDatePanel, new AbsoluteConstraints(18, 54, 279, 72));
		this.totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
		this.totalsPanel.setLayout(new AbsoluteLayout());
		this.netLabel.setText("Neto");
		this.totalsPanel.add(this.netLabel, new AbsoluteConstraints(210, 50, -1, -1));
		this.vatLabel.setText("IVA");
		this.totalsPanel.add(this.vatLabel, new AbsoluteConstraints(210, 70, -1, -1));
		this.totalLabel.setText("Total");
		this.totalsPanel.add(this.totalLabel, new AbsoluteConstraints(210, 110, -1, -1));
		this.netField.setEditable(false);
		// Alignment 4 is SwingConstants.RIGHT, so every amount in the totals panel is
		// right-aligned.
		this.netField.setHorizontalAlignment(4);
		this.totalsPanel.add(this.netField, new AbsoluteConstraints(270, 50, 80, -1));
		this.vatField.setEditable(false);
		this.vatField.setHorizontalAlignment(4);
		this.totalsPanel.add(this.vatField, new AbsoluteConstraints(270, 70, 80, -1));
		this.totalField.setEditable(false);
		this.totalField.setHorizontalAlignment(4);
		this.totalsPanel.add(this.totalField, new AbsoluteConstraints(270, 110, 80, -1));
		this.exemptLabel.setText("Exento");
		this.totalsPanel.add(this.exemptLabel, new AbsoluteConstraints(210, 30, -1, -1));
		this.exemptField.setEditable(false);
		this.exemptField.setHorizontalAlignment(4);
		this.totalsPanel.add(this.exemptField, new AbsoluteConstraints(270, 30, 80, -1));
		this.taxLabel.setText("+ IMP.");
		this.totalsPanel.add(this.taxLabel, new AbsoluteConstraints(210, 90, -1, -1));
		this.taxField.setEditable(false);
		this.taxField.setHorizontalAlignment(4);
		this.totalsPanel.add(this.taxField, new AbsoluteConstraints(270, 90, 80, -1));
		this.globalDiscountLabel.setText("Dcto global");
		this.totalsPanel.add(this.globalDiscountLabel, new AbsoluteConstraints(30, 30, -1, -1));
		this.globalDiscountField.setEditable(false);
		this.globalDiscountField.setHorizontalAlignment(4);
		this.totalsPanel.add(this.globalDiscountField, new AbsoluteConstraints(100, 30, 80, -1));
		this.globalSurchargeLabel.setText("Rcgo global");
		this.totalsPanel.add(this.globalSurchargeLabel, new AbsoluteConstraints(30, 50, -1, -1));
		this.globalSurchargeField.setEditable(false);
		this.globalSurchargeField.setHorizontalAlignment(4);
		this.totalsPanel.add(this.globalSurchargeField, new AbsoluteConstraints(100, 50, 80, -1));
		this.originalCurrencyLabel.setText("Mon.Orig.");
		this.totalsPanel.add(this.originalCurrencyLabel, new AbsoluteConstraints(9, 108, -1, -1));
		this.exchangeRateLabel.setText("=>TC");
		this.totalsPanel.add(this.exchangeRateLabel, new AbsoluteConstraints(18, 135, -1, -1));
		this.exchangeRateField.setEditable(false);
		this.totalsPanel.add(this.exchangeRateField, new AbsoluteConstraints(72, 135, 72, -1));
		this.originalCurrencyField.setEditable(false);
		this.totalsPanel.add(this.originalCurrencyField, new AbsoluteConstraints(72, 108, 54, -1));
		this.viewInLabel.setText("ver en:");
		this.totalsPanel.add(this.viewInLabel, new AbsoluteConstraints(216, 144, -1, -1));
		// Both radios share currencyGroup, so selecting one also fires a deselect event on the
		// other. The two handlers ignore the deselected side.
		this.currencyGroup.add(this.pesoRadio);
		this.pesoRadio.setText("$");
		this.pesoRadio.addItemListener(this);
		this.totalsPanel.add(this.pesoRadio, new AbsoluteConstraints(270, 140, -1, -1));
		this.currencyGroup.add(this.usdRadio);
		this.usdRadio.setText("US$");
		this.usdRadio.addItemListener(this);
		this.totalsPanel.add(this.usdRadio, new AbsoluteConstraints(315, 140, -1, -1));
		this.taxStatusLabel.setFont(new Font("Tahoma", 1, 11));
		this.taxStatusLabel.setText("RI");
		this.totalsPanel.add(this.taxStatusLabel, new AbsoluteConstraints(369, 9, -1, -1));
		this.mainPanel.add(this.totalsPanel, new AbsoluteConstraints(324, 54, 396, 171));
		// Starts with an empty model. InvoiceHelper replaces its contents every time refreshTotals
		// runs.
		this.itemsTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
		this.itemsTable.addMouseListener(this);
		this.itemsScroll.setViewportView(this.itemsTable);
		this.mainPanel.add(this.itemsScroll, new AbsoluteConstraints(18, 234, 702, 198));
		this.viewDataButton.setText("ver datos");
		this.viewDataButton.addActionListener(this);
		this.mainPanel.add(this.viewDataButton, new AbsoluteConstraints(639, 27, -1, -1));
		this.idLabel.setFont(new Font("Tahoma", 1, 12));
		this.idLabel.setText("ID");
		this.mainPanel.add(this.idLabel, new AbsoluteConstraints(27, 9, -1, -1));
		this.idField.setEditable(false);
		this.mainPanel.add(this.idField, new AbsoluteConstraints(126, 27, 135, -1));
		this.tabbedPane.addTab("Datos Principales", this.mainPanel);
		// Null layout: the Más Datos panel keeps the explicit bounds set further down, and
		// initialize later passes it to UtilI.centerPanel.
		this.extraDataContainer.setLayout(null);
		this.extraDataPanel.setBorder(BorderFactory.createTitledBorder(null, "M\u00e1s Datos", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
		// Axis 1 is Y_AXIS, which stacks the row panels top to bottom in the order they are added.
		this.extraDataPanel.setLayout(new BoxLayout(this.extraDataPanel, 1));
		this.contactPanel.setLayout(new AbsoluteLayout());
		this.contactLabel.setText("Atenci\u00f3n (contacto)");
		this.contactPanel.add(this.contactLabel, new AbsoluteConstraints(18, 9, -1, -1));
		this.contactPanel.add(this.contactField, new AbsoluteConstraints(153, 9, 315, -1));
		this.extraDataPanel.add(this.contactPanel);
		this.bankPanel.setLayout(new AbsoluteLayout());
		this.bankLabel.setText("Banco Carta Cr\u00e9dito");
		this.bankPanel.add(this.bankLabel, new AbsoluteConstraints(18, 9, -1, -1));
		this.bankField.setEditable(false);
		this.bankPanel.add(this.bankField, new AbsoluteConstraints(153, 9, 270, -1));
		this.browseBankButton.setText("...");
		this.browseBankButton.addActionListener(this);
		this.bankPanel.add(this.browseBankButton, new AbsoluteConstraints(423, 9, -1, -1));
		this.clearBankButton.setText("x");
		this.clearBankButton.addActionListener(this);
		this.bankPanel.add(this.clearBankButton, new AbsoluteConstraints(477, 9, -1, -1));
		this.extraDataPanel.add(this.bankPanel);
		this.letterOfCreditPanel.setLayout(new AbsoluteLayout());
		this.letterOfCreditLabel.setText("N\u00b0 Carta Cr\u00e9dito");
		this.letterOfCreditPanel.add(this.letterOfCreditLabel, new AbsoluteConstraints(18, 9, -1, -1));
		this.letterOfCreditPanel.add(this.letterOfCreditField, new AbsoluteConstraints(153, 9, 153, -1));
		this.extraDataPanel.add(this.letterOfCreditPanel);
		this.importDeclarationPanel.setLayout(new AbsoluteLayout());
		this.importDeclarationLabel.setText("N\u00b0 Dec. Ingreso");
		this.importDeclarationPanel.add(this.importDeclarationLabel, new AbsoluteConstraints(18, 9, -1, -1));
		// Pressing Enter here reaches actionPerformed, which routes it to onCostCenterEnter and
		// the cost-center picker.
		this.importDeclarationField.addActionListener(this);
		this.importDeclarationPanel.add(this.importDeclarationField, new AbsoluteConstraints(153, 9, 153, -1));
		this.extraDataPanel.add(this.importDeclarationPanel);
		this.costCenterPanel.setLayout(new AbsoluteLayout());
		this.costCenterLabel.setText("Centro de Costo");
		this.costCenterPanel.add(this.costCenterLabel, new AbsoluteConstraints(18, 9, -1, -1));
		this.costCenterField.setEditable(false);
		this.costCenterPanel.add(this.costCenterField, new AbsoluteConstraints(153, 9, 270, -1));
		this.browseCostCenterButton.setText("...");
		this.browseCostCenterButton.addActionListener(this);
		this.costCenterPanel.add(this.browseCostCenterButton, new AbsoluteConstraints(423, 9, -1, -1));
		this.extraDataPanel.add(this.costCenterPanel);
		this.deliveryTermsPanel.setLayout(new AbsoluteLayout());
		this.deliveryTermsLabel.setText("Cond. de Entrega");
		this.deliveryTermsPanel.add(this.deliveryTermsLabel, new AbsoluteConstraints(18, 9, -1, -1));
		this.deliveryTermsPanel.add(this.deliveryTermsField, new AbsoluteConstraints(153, 9, 315, -1));
		this.extraDataPanel.add(this.deliveryTermsPanel);
		this.paymentTermsPanel.setLayout(new AbsoluteLayout());
		this.paymentTermsLabel.setText("Cond. de Pago");
		this.paymentTermsPanel.add(this.paymentTermsLabel, new AbsoluteConstraints(18, 9, -1, -1));
		this.paymentTermsPanel.add(this.paymentTermsField, new AbsoluteConstraints(153, 9, 315, -1));
		this.extraDataPanel.add(this.paymentTermsPanel);
		this.quotePanel.setLayout(new AbsoluteLayout());
		this.quoteLabel.setText("Cotizaci\u00f3n");
		this.quotePanel.add(this.quoteLabel, new AbsoluteConstraints(18, 9, -1, -1));
		this.quotePanel.add(this.quoteField, new AbsoluteConstraints(153, 9, 108, -1));
		this.extraDataPanel.add(this.quotePanel);
		this.vesselPanel.setLayout(new AbsoluteLayout());
		this.vesselLabel.setText("Barco");
		this.vesselPanel.add(this.vesselLabel, new AbsoluteConstraints(18, 9, -1, -1));
		this.vesselPanel.add(this.vesselField, new AbsoluteConstraints(153, 9, 108, -1));
		this.extraDataPanel.add(this.vesselPanel);
		this.billOfLadingPanel.setLayout(new AbsoluteLayout());
		this.billOfLadingLabel.setText("Bill of Loading N\u00b0");
		this.billOfLadingPanel.add(this.billOfLadingLabel, new AbsoluteConstraints(18, 9, -1, -1));
		// Pressing Enter in the bill-of-lading field opens the ship-date picker through
		// onBillOfLadingEnter.
		this.billOfLadingField.addActionListener(this);
		this.billOfLadingPanel.add(this.billOfLadingField, new AbsoluteConstraints(153, 9, 108, -1));
		this.extraDataPanel.add(this.billOfLadingPanel);
		this.shipDatePanel.setLayout(new AbsoluteLayout());
		this.shipDateLabel.setText("Fecha de Embarque");
		this.shipDatePanel.add(this.shipDateLabel, new AbsoluteConstraints(18, 9, -1, -1));
		this.shipDateField.setEditable(false);
		this.shipDatePanel.add(this.shipDateField, new AbsoluteConstraints(153, 9, 108, -1));
		this.browseShipDateButton.setText("...");
		this.browseShipDateButton.addActionListener(this);
		this.shipDatePanel.add(this.browseShipDateButton, new AbsoluteConstraints(261, 9, -1, -1));
		this.clearShipDateButton.setText("x");
		this.clearShipDateButton.addActionListener(this);
		this.shipDatePanel.add(this.clearShipDateButton, new AbsoluteConstraints(315, 9, -1, -1));
		this.shippedLabel.setText("se embarc\u00f3?");
		this.shipDatePanel.add(this.shippedLabel, new AbsoluteConstraints(369, 9, -1, -1));
		this.shippedValueLabel.setFont(new Font("Tahoma", 1, 11));
		this.shippedValueLabel.setText("S\u00cd");
		this.shipDatePanel.add(this.shippedValueLabel, new AbsoluteConstraints(441, 9, -1, -1));
		this.changeShipDateButton.setText("cambiar");
		this.changeShipDateButton.addActionListener(this);
		this.shipDatePanel.add(this.changeShipDateButton, new AbsoluteConstraints(459, 5, -1, -1));
		this.extraDataPanel.add(this.shipDatePanel);
		this.arrivalDatePanel.setLayout(new AbsoluteLayout());
		this.arrivalDateLabel.setText("Fecha de Arribo");
		this.arrivalDatePanel.add(this.arrivalDateLabel, new AbsoluteConstraints(18, 9, -1, -1));
		this.browseArrivalDateButton.setText("...");
		this.browseArrivalDateButton.addActionListener(this);
		this.arrivalDatePanel.add(this.browseArrivalDateButton, new AbsoluteConstraints(261, 9, -1, -1));
		this.clearArrivalDateButton.setText("x");
		this.clearArrivalDateButton.addActionListener(this);
		this.arrivalDatePanel.add(this.clearArrivalDateButton, new AbsoluteConstraints(315, 9, -1, -1));
		this.arrivalDateField.setEditable(false);
		this.arrivalDatePanel.add(this.arrivalDateField, new AbsoluteConstraints(153, 9, 108, -1));
		this.arrivedLabel.setText("lleg\u00f3?");
		this.arrivalDatePanel.add(this.arrivedLabel, new AbsoluteConstraints(405, 9, -1, -1));
		this.arrivedValueLabel.setFont(new Font("Tahoma", 1, 11));
		this.arrivedValueLabel.setText("S\u00cd");
		this.arrivalDatePanel.add(this.arrivedValueLabel, new AbsoluteConstraints(441, 9, -1, -1));
		this.changeArrivalDateButton.setText("cambiar");
		this.changeArrivalDateButton.addActionListener(this);
		this.arrivalDatePanel.add(this.changeArrivalDateButton, new AbsoluteConstraints(459, 5, -1, -1));
		this.extraDataPanel.add(this.arrivalDatePanel);
		this.arrivalPortPanel.setLayout(new AbsoluteLayout());
		this.arrivalPortLabel.setText("Puerto de Arribo");
		this.arrivalPortPanel.add(this.arrivalPortLabel, new AbsoluteConstraints(18, 9, -1, -1));
		this.browsePortButton.setText("...");
		this.browsePortButton.addActionListener(this);
		this.arrivalPortPanel.add(this.browsePortButton, new AbsoluteConstraints(423, 9, -1, -1));
		this.clearPortButton.setText("x");
		this.clearPortButton.addActionListener(this);
		this.arrivalPortPanel.add(this.clearPortButton, new AbsoluteConstraints(477, 9, -1, -1));
		this.arrivalPortField.setEditable(false);
		this.arrivalPortPanel.add(this.arrivalPortField, new AbsoluteConstraints(153, 9, 270, -1));
		this.extraDataPanel.add(this.arrivalPortPanel);
		this.extraDataContainer.add(this.extraDataPanel);
		this.extraDataPanel.setBounds(90, 9, 549, 423);
		this.tabbedPane.addTab("M\u00e1s Datos", this.extraDataContainer);
		this.dispatchPanel.setLayout(new AbsoluteLayout());
		// The guide table gets a three-column model up front, and loadDispatchTable later refills
		// it through UtilI.fillTable.
		this.dispatchTable.setModel(new ColumnClassTableModel(this, new Object[][] { }, new String[] { "Doc.", "N\u00famero", "Fecha" }));
		this.dispatchTable.addMouseListener(this);
		this.dispatchScroll.setViewportView(this.dispatchTable);
		this.dispatchPanel.add(this.dispatchScroll, new AbsoluteConstraints(18, 36, 378, 135));
		this.dispatchGuidesLabel.setText("Gu\u00edas de despacho relacionadas :");
		this.dispatchPanel.add(this.dispatchGuidesLabel, new AbsoluteConstraints(18, 18, -1, -1));
		this.observationsLabel.setText("Observaciones :");
		this.dispatchPanel.add(this.observationsLabel, new AbsoluteConstraints(18, 189, -1, -1));
		this.observationsArea.setColumns(20);
		this.observationsArea.setRows(5);
		this.observationsScroll.setViewportView(this.observationsArea);
		this.dispatchPanel.add(this.observationsScroll, new AbsoluteConstraints(18, 207, 693, 207));
		this.tabbedPane.addTab("Gu\u00edas y Observaciones", this.dispatchPanel);
		this.rootPanel.add(this.tabbedPane, new AbsoluteConstraints(5, 5, 740, 468));
		this.deleteButton.setText("Eliminar");
		this.deleteButton.addActionListener(this);
		this.rootPanel.add(this.deleteButton, new AbsoluteConstraints(117, 477, -1, -1));
		this.searchButton.setText("Buscar");
		this.searchButton.addActionListener(this);
		this.rootPanel.add(this.searchButton, new AbsoluteConstraints(36, 477, -1, -1));
		this.editButton.setText("Modificar");
		this.editButton.addActionListener(this);
		this.rootPanel.add(this.editButton, new AbsoluteConstraints(279, 477, -1, -1));
		this.saveButton.setText("Guardar");
		this.saveButton.addActionListener(this);
		this.rootPanel.add(this.saveButton, new AbsoluteConstraints(369, 477, -1, -1));
		this.cancelButton.setText("Cancelar");
		this.cancelButton.addActionListener(this);
		this.rootPanel.add(this.cancelButton, new AbsoluteConstraints(459, 477, -1, -1));
		this.menuButton.setText("...");
		// The menu button uses a mouse listener rather than an action listener, so the popup can
		// be placed at the point where the mouse was pressed.
		this.menuButton.addMouseListener(this);
		this.rootPanel.add(this.menuButton, new AbsoluteConstraints(666, 477, -1, -1));
		// The root panel is placed at fixed size, and pack then sizes the dialog around it.
		this.getContentPane().add(this.rootPanel, new AbsoluteConstraints(0, 0, 750, 513));
		this.pack();
    }

	/**
	 * Routes by comparing the event source against each component reference in an if/else chain. A
	 * source that matches no branch is ignored, so a new control needs its own branch here as well
	 * as addActionListener.
	 */
	@Override
	public void actionPerformed(ActionEvent actionEvent)
	{
		if (actionEvent.getSource() == this.browseIssueDateButton) {
			this.changeIssueDate(actionEvent);
		}
		else if (actionEvent.getSource() == this.viewDataButton) {
			this.openSupplierDialog(actionEvent);
		}
		else if (actionEvent.getSource() == this.browseBankButton) {
			this.browseBank(actionEvent);
		}
		else if (actionEvent.getSource() == this.clearBankButton) {
			this.clearBank(actionEvent);
		}
		else if (actionEvent.getSource() == this.browseCostCenterButton) {
			this.browseCostCenter(actionEvent);
		}
		else if (actionEvent.getSource() == this.billOfLadingField) {
			this.onBillOfLadingEnter(actionEvent);
		}
		else if (actionEvent.getSource() == this.browseShipDateButton) {
			this.changeShipDate(actionEvent);
		}
		else if (actionEvent.getSource() == this.clearShipDateButton) {
			this.clearShipDate(actionEvent);
		}
		else if (actionEvent.getSource() == this.changeShipDateButton) {
			this.toggleShipped(actionEvent);
		}
		else if (actionEvent.getSource() == this.browseArrivalDateButton) {
			this.changeArrivalDate(actionEvent);
		}
		else if (actionEvent.getSource() == this.clearArrivalDateButton) {
			this.clearArrivalDate(actionEvent);
		}
		else if (actionEvent.getSource() == this.changeArrivalDateButton) {
			this.toggleArrived(actionEvent);
		}
		else if (actionEvent.getSource() == this.browsePortButton) {
			this.browsePort(actionEvent);
		}
		else if (actionEvent.getSource() == this.clearPortButton) {
			this.clearPort(actionEvent);
		}
		else if (actionEvent.getSource() == this.deleteButton) {
			this.deleteInvoice(actionEvent);
		}
		else if (actionEvent.getSource() == this.searchButton) {
			this.searchInvoice(actionEvent);
		}
		else if (actionEvent.getSource() == this.editButton) {
			this.enterEditMode(actionEvent);
		}
		else if (actionEvent.getSource() == this.saveButton) {
			this.saveInvoice(actionEvent);
		}
		else if (actionEvent.getSource() == this.cancelButton) {
			this.cancelEdit(actionEvent);
		}
		else if (actionEvent.getSource() == this.fixIdItem) {
			this.fixInvoiceId(actionEvent);
		}
		else if (actionEvent.getSource() == this.fixRefItem) {
			this.changeReference(actionEvent);
		}
		else if (actionEvent.getSource() == this.fixTypeItem) {
			this.noOpAction(actionEvent);
		}
		else if (actionEvent.getSource() == this.assignSurchargesItem) {
			this.assignSurcharges(actionEvent);
		}
		else if (actionEvent.getSource() == this.fixExchangeRateItem) {
			this.changeExchangeRate(actionEvent);
		}
		else if (actionEvent.getSource() == this.sendPdfItem) {
			this.sendPdf(actionEvent);
		}
		else if (actionEvent.getSource() == this.printDataItem) {
			this.printData(actionEvent);
		}
		else if (actionEvent.getSource() == this.stockFromEntryItem) {
			this.newStockEntry(actionEvent);
		}
		else if (actionEvent.getSource() == this.importDeclarationField) {
			this.onCostCenterEnter(actionEvent);
		}
	}
	/**
	 * Called for both SELECTED and DESELECTED events. Each handler checks isSelected, so only the
	 * newly chosen radio recalculates anything.
	 */
	@Override
	public void itemStateChanged(ItemEvent itemEvent)
	{
		if (itemEvent.getSource() == this.pesoRadio) {
			this.onPesoSelected(itemEvent);
		}
		else if (itemEvent.getSource() == this.usdRadio) {
			this.onUsdSelected(itemEvent);
		}
	}
	/**
	 * Handles clicks on the two tables. Each handler checks for a double click itself, so single
	 * clicks do nothing.
	 */
	@Override
	public void mouseClicked(MouseEvent mouseEvent)
	{
		if (mouseEvent.getSource() == this.itemsTable) {
			this.editItem(mouseEvent);
		}
		else if (mouseEvent.getSource() == this.dispatchTable) {
			this.openDispatchGuide(mouseEvent);
		}
	}
	/**
	 * The popup opens on mouse press from the menu button only, and that button is disabled
	 * outside mode 2.
	 */
	@Override
	public void mousePressed(MouseEvent mouseEvent)
	{
		if (mouseEvent.getSource() == this.menuButton) {
			this.showContextMenu(mouseEvent);
		}
	}
	@Override
	public void mouseReleased(MouseEvent mouseEvent) {}
	@Override
	public void mouseEntered(MouseEvent mouseEvent) {}
	@Override
	public void mouseExited(MouseEvent mouseEvent) {}
	/**
	 * Builds an Informe with one row per dispatch guide, in the vector's order, holding the type
	 * name, the guide number and the guide id. It then hands the rows to UtilI.fillTable with
	 * column widths 54, 23 and 23. Row order must match invoice.dispatchGuides, because
	 * openDispatchGuide finds the guide by row index. An empty guide list gives a table with no
	 * rows.
	 */
	private void loadDispatchTable() {
		String[] titles = new String[] { "Doc.", "Fecha", "N\u00famero" };
		Informe data = new Informe(titles);
		for (int i = 0; i < this.invoice.dispatchGuides.size(); ++i) {
			facturacion.ent.DispatchGuideLine guide = (facturacion.ent.DispatchGuideLine)this.invoice.dispatchGuides.get(i);
			Vector cells = new Vector();
			cells.add(facturacion.ent.DocumentTypes.typeName(guide.documentType));
			cells.add(guide.number);
			cells.add(Long.valueOf(guide.id));
			data.agregarFila(cells);
		}
		int[] columnWidths = new int[] { 54, 23, 23 };
		UtilI.fillTable(this.dispatchTable, columnWidths, data);
	}
	/**
	 * Needs a double click and a selected row. The row index picks the guide from
	 * invoice.dispatchGuides, and its id, type and subtype open a non-modal guide lookup.
	 */
	private void openDispatchGuide(MouseEvent mouseEvent) {
		if (mouseEvent.getClickCount() != 2) {
			return;
		}
		if (this.dispatchTable.getSelectedRow() == -1) {
			return;
		}
		int row = this.dispatchTable.getSelectedRow();
		new ConsultaGuiaDespacho(this, false, ((facturacion.ent.DispatchGuideLine)this.invoice.dispatchGuides.get(row)).id, ((facturacion.ent.DispatchGuideLine)this.invoice.dispatchGuides.get(row)).documentType, ((facturacion.ent.DispatchGuideLine)this.invoice.dispatchGuides.get(row)).documentSubtype);
	}

	/**
	 * The popup is shown at the press point, with coordinates relative to the pressed component.
	 */
	private void showContextMenu(MouseEvent mouseEvent) {
		this.contextMenu.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
	}

	private void noOpAction(ActionEvent actionEvent) {}
	/**
	 * Asks for a new internal id, checks it with Validador.esLong against 1, asks for confirmation
	 * and saves it through updateId, keyed by the current id and branch code. Only after that
	 * succeeds do the screen and the invoice change. Cancelling the input returns null and changes
	 * nothing, and a save error keeps the old id.
	 */
	private void fixInvoiceId(ActionEvent actionEvent) {
		String newId = JOptionPane.showInputDialog(this, "Nueva ID para la invoice:");
		if (newId == null) {
			return;
		}
		if (!Validador.esLong(newId, 1L)) {
			UtilI.showMessage(this, "Ingrese un _n\u00famero_ para el ID de la invoice");
			return;
		}
		long anId = Long.parseLong(newId);
		if (!UtilI.confirm(this, "Est\u00e1 seguro de modificar el ID de la invoice a " + anId + "?")) {
			return;
		}
		try {
			facturacion.app.AppContext.DataAccess.updateId(facturacion.app.AppContext.Session, this.invoice.id, this.invoice.branchCode, anId);
		}
		catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		// refNumberField is the field that shows invoice.id, while idField shows the reference
		// number, so the new id is written here.
		this.refNumberField.setText("" + anId);
		this.invoice.id = (int) anId;
	}

	/**
	 * Opens the supplier's data non-modally for invoice.supplierId. The button is enabled only
	 * when that id is non-zero.
	 */
	private void openSupplierDialog(ActionEvent actionEvent) {
		new SupplierDialog(this, false, this.invoice.supplierId, false);
	}

	/**
	 * A double-clicked row opens the editor that matches its lineType: 0 opens LineItemDialog, 4
	 * opens ServiceDetailDialog2, and any other value opens DocumentChargeDialog. Each editor
	 * receives the current mode, and a null result returns early with nothing changed. The
	 * returned line replaces the row only when mode is not 2, so nothing is written back while
	 * viewing.
	 */
	private void editItem(MouseEvent mouseEvent) {
		if (mouseEvent.getClickCount() != 2) {
			return;
		}
		int row = this.itemsTable.getSelectedRow();
		if (row == -1) {
			return;
		}
		facturacion.ent.DocumentLine line = (facturacion.ent.DocumentLine)this.invoice.lines.get(row);
		if (line.lineType == 0) {
			LineItemDialog d = new LineItemDialog(this, true, line, this.invoice, this.mode);
			if (d.getResult() == null) {
				return;
			}
			line = (facturacion.ent.DocumentLine)d.getResult();
		}
		else if (line.lineType == 4) {
			ServiceDetailDialog2 d2 = new ServiceDetailDialog2(this, true, line, this.invoice, this.mode);
			if (d2.getResult() == null) {
				return;
			}
			line = (facturacion.ent.DocumentLine)d2.getResult();
		}
		else {
			DocumentChargeDialog d2 = new DocumentChargeDialog(this, true, line, this.mode);
			if (d2.getResult() == null) {
				return;
			}
			line = d2.getResult();
		}
		// Amounts and the item table are recomputed after the replacement, so the totals reflect
		// the edited line.
		if (this.mode != 2) {
			this.invoice.replaceLine(line, row);
			this.refreshAmounts();
		}
		this.refreshState();
	}

	/**
	 * Reloads the item table rather than the totals fields. With a non-zero currency and the
	 * foreign radio chosen it uses the rounded variant for that currency; otherwise it uses the
	 * plain loader. The tax-included argument is false until an invoice has been loaded. It
	 * finishes by rebuilding the cost-center text.
	 */
	private void refreshTotals() {
		Vector details = this.invoice.getLines();
		if (this.invoice.currency != 0 && !this.pesoRadio.isSelected()) {
			InvoiceHelper.loadDetailTableRounded(this, this.itemsTable, details, this.queryResult != null && this.queryResult.taxIncluded == 1, this.invoice.currency, true);
		}
		else {
			InvoiceHelper.loadDetailTable(this, this.itemsTable, details, this.queryResult != null && this.queryResult.taxIncluded == 1);
		}
		this.refreshCostCenterText();
	}

	/**
	 * Fetches the invoice by id and document type and returns whether it is now shown. A lookup
	 * error, a missing record, or lacking all of 1130, 1131 and 1135 each return false and leave
	 * the previous invoice and queryResult untouched. The permission test runs after the lookup,
	 * so a missing record is reported before a permission problem.
	 */
	private boolean loadInvoice(long id, int documentType) {
		facturacion.ent.InvoiceQueryResult result;
		try {
			result = facturacion.app.AppContext.DataAccess.findInvoiceById(facturacion.app.AppContext.Session, id, documentType);
		}
		catch (Exception e) {
			UtilI.showError(this, e);
			return false;
		}
		if (result == null) {
			UtilI.showWarning(this, "NO EXISTE " + facturacion.ent.DocumentTypes.typeName(documentType) + " con ID " + id + ".");
			return false;
		}
		if (!Permiso.ok(1130) && !Permiso.ok(1131) && !Permiso.ok(1135)) {
			UtilI.showWarning(this, "No tiene permiso para consultar invoices");
			return false;
		}
		// Both fields must be set before populateFields, which reads invoice directly and reads
		// queryResult through refreshTotals.
		this.invoice = result.invoice;
		this.queryResult = result;
		this.populateFields();
		// populateFields always leaves pesoRadio selected through resetView, so every invoice with
		// currency above 0 is switched to the foreign radio here. That selection fires
		// onUsdSelected, which reloads the amounts and the table in converted form. For example,
		// currency 1 ends on the foreign view, while currency 0 stays on pesos.
		if (this.invoice.currency > 0 && this.pesoRadio.isSelected()) {
			this.usdRadio.setSelected(true);
		}
		return true;
	}

	/**
	 * Clears all fields, resets the radio to pesos without running its handler, then reloads the
	 * guide table and the item table from the current invoice.
	 */
	private void resetView() {
		UtilI.clearFields(this, true);
		this.suppressEvents = true;
		this.pesoRadio.setSelected(true);
		this.suppressEvents = false;
		this.loadDispatchTable();
		this.refreshTotals();
	}

	/**
	 * Fills every field from invoice after clearing them. An invoice with id 0, like the empty one
	 * set after a delete, stops right after the clear. The supplier, bank and port names are
	 * looked up in one block, so if any lookup fails the error is shown and every later field
	 * stays blank.
	 */
	private void populateFields() {
		this.resetView();
		if (this.invoice.id == 0L) {
			return;
		}
		// refNumberField gets the internal id and idField the reference number, the same pairing
		// that fixInvoiceId and changeReference use.
		this.refNumberField.setText("" + this.invoice.id);
		this.idField.setText("" + this.invoice.referenceNumber);
		this.issueDateField.setText("" + this.invoice.issueDate);
		try {
			String supplierName = facturacion.app.AppContext.CatalogService.getSupplierName(facturacion.app.AppContext.Session, this.invoice.supplierId);
			this.supplierField.setText(supplierName);
			// Bank and port names are looked up only for non-zero ids. Otherwise their fields keep
			// the empty text left by the clear.
			if (this.invoice.bankId != 0) {
				String bankName = facturacion.app.AppContext.DataAccess.getBankName(facturacion.app.AppContext.Session, this.invoice.bankId);
				this.bankField.setText(bankName);
			}
			if (this.invoice.arrivalPortId != 0) {
				String portName = facturacion.app.AppContext.CatalogService.getArrivalPortName(facturacion.app.AppContext.Session, this.invoice.arrivalPortId);
				this.arrivalPortField.setText(portName);
			}
		}
		catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		this.letterOfCreditField.setText("" + this.invoice.letterOfCredit);
		this.importDeclarationField.setText(this.invoice.importDeclaration);
		this.billOfLadingField.setText("" + this.invoice.billOfLading);
		this.deliveryTermsField.setText(this.invoice.deliveryTerms);
		this.vesselField.setText(this.invoice.vessel);
		if (this.invoice.shipDate != null) {
			this.shipDateField.setText("" + this.invoice.shipDate);
		}
		if (this.invoice.arrivalDate != null) {
			this.arrivalDateField.setText("" + this.invoice.arrivalDate);
		}
		// The flags are compared with 1, so any other value shows NO.
		if (this.invoice.shipped == 1) {
			this.shippedValueLabel.setText("S\u00cd");
		}
		else {
			this.shippedValueLabel.setText("NO");
		}
		if (this.invoice.arrived == 1) {
			this.arrivedValueLabel.setText("S\u00cd");
		}
		else {
			this.arrivedValueLabel.setText("NO");
		}
		this.originalCurrencyField.setText(Util.currencyName(this.invoice.currency));
		// The exchange rate is shown only for currency above 0, rounded to two decimals.
		if (this.invoice.currency > 0) {
			UtilI.setDecimal(this.exchangeRateField, Util.round(this.invoice.exchange.rate, 2));
		}
		// The foreign radio takes the invoice currency's name as its label.
		this.usdRadio.setText(Util.currencyName(this.invoice.currency));
		this.contactField.setText(this.invoice.contact);
		this.refreshCostCenterText();
		this.paymentTermsField.setText(this.invoice.paymentTerms);
		this.quoteField.setText(this.invoice.quote);
		// Stored observations pass through Util.toDisplayText here, and saveInvoice applies
		// Util.formatear when writing them back.
		this.observationsArea.setText(Util.toDisplayText(this.invoice.observations));
		// Passing false skips reloading the table, since resetView already loaded it; only the
		// totals fields are filled.
		this.updateAmounts(false);
	}

	/**
	 * Shorthand for updateAmounts(true), which fills the totals fields and reloads the item table.
	 */
	private void refreshAmounts() {
		this.updateAmounts(true);
	}

	/**
	 * Shows converted amounts from invoice.exchange, formatted for the invoice currency, only when
	 * the foreign radio is chosen and the exchange has a rate. Otherwise it shows the raw
	 * invoice.totals values as plain strings. The original-currency field names the invoice
	 * currency when a rate exists and originalCurrency when none does. With updateTable set, the
	 * item table is reloaded as well.
	 */
	private void updateAmounts(boolean updateTable) {
		if (!this.pesoRadio.isSelected() && this.invoice.exchange.hasRate()) {
			this.globalDiscountField.setText(Util.getSValorTotalPantalla(this.invoice.exchange.globalDiscountAmount, this.invoice.currency));
			this.globalSurchargeField.setText(Util.getSValorTotalPantalla(this.invoice.exchange.globalSurchargeAmount, this.invoice.currency));
			this.exemptField.setText(Util.getSValorTotalPantalla(this.invoice.exchange.exempt, this.invoice.currency));
			this.netField.setText(Util.getSValorTotalPantalla(this.invoice.exchange.net, this.invoice.currency));
			this.vatField.setText(Util.getSValorTotalPantalla(this.invoice.exchange.vat, this.invoice.currency));
			this.taxField.setText(Util.getSValorTotalPantalla(this.invoice.exchange.taxAmount, this.invoice.currency));
			this.totalField.setText(Util.getSValorTotalPantalla(this.invoice.exchange.total, this.invoice.currency));
			this.originalCurrencyField.setText(Util.currencyName(this.invoice.currency));
		}
		else {
			this.globalDiscountField.setText("" + this.invoice.totals.globalDiscount);
			this.globalSurchargeField.setText("" + this.invoice.totals.globalSurcharge);
			this.exemptField.setText("" + this.invoice.totals.exempt);
			this.netField.setText("" + this.invoice.totals.net);
			this.vatField.setText("" + this.invoice.totals.vat);
			this.taxField.setText("" + this.invoice.totals.tax);
			this.totalField.setText("" + this.invoice.totals.total);
			if (this.invoice.exchange.hasRate()) {
				this.originalCurrencyField.setText(Util.currencyName(this.invoice.currency));
			}
			else {
				this.originalCurrencyField.setText(Util.currencyName(this.invoice.originalCurrency));
			}
		}
		if (updateTable) {
			this.refreshTotals();
		}
	}

	/**
	 * After confirmation the record is deleted by id and branch code. Only when that succeeds is
	 * the invoice replaced by an empty one, the fields cleared through populateFields and the mode
	 * dropped to 1. On failure the invoice stays on screen in mode 2.
	 */
	private void deleteInvoice(ActionEvent actionEvent) {
		if (!UtilI.confirm(this, "Est\u00e1 seguro de ELIMINAR esta invoice?")) {
			return;
		}
		try {
			facturacion.app.AppContext.DataAccess.deleteInvoice(facturacion.app.AppContext.Session, this.invoice.id, this.invoice.branchCode);
		}
		catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		this.invoice = new facturacion.ent.Invoice();
		this.populateFields();
		this.mode = 1;
		this.refreshState();
	}

	/**
	 * Stores the payment days and recomputes dueDate from issueDate and those days through
	 * UtilFechas.sumarDias, so the due date always follows the current issue date.
	 */
	private void updateMarkup(int days) {
		this.invoice.paymentDays = days;
		this.invoice.dueDate = UtilFechas.sumarDias(this.invoice.issueDate, days);
	}

	/**
	 * The picker starts at the current issue date, and a null result means cancel. After a change
	 * the due date is recomputed, keeping the existing paymentDays.
	 */
	private void changeIssueDate(ActionEvent actionEvent) {
		VObtFecha d = new VObtFecha(this, true, this.invoice.issueDate);
		if (d.get() == null) {
			return;
		}
		this.invoice.issueDate = d.get();
		this.issueDateField.setText("" + this.invoice.issueDate);
		this.updateMarkup(this.invoice.paymentDays);
	}

	/**
	 * Copies the free-text fields into invoice and saves it whole. Values set by pickers, such as
	 * dates, bank, port and cost center, are already on the invoice. UtilI.commitEdits runs before
	 * any field is read. On a save error the dialog stays in mode 4 with the edits kept.
	 */
	private void saveInvoice(ActionEvent actionEvent) {
		UtilI.commitEdits(this);
		this.invoice.deliveryTerms = this.deliveryTermsField.getText();
		this.invoice.letterOfCredit = this.letterOfCreditField.getText();
		this.invoice.importDeclaration = this.importDeclarationField.getText();
		this.invoice.vessel = this.vesselField.getText();
		this.invoice.billOfLading = this.billOfLadingField.getText();
		this.invoice.contact = this.contactField.getText();
		this.invoice.quote = this.quoteField.getText();
		this.invoice.paymentTerms = this.paymentTermsField.getText();
		this.invoice.observations = Util.formatear(this.observationsArea.getText());
		try {
			facturacion.app.AppContext.DataAccess.saveInvoice(facturacion.app.AppContext.Session, this.invoice);
		}
		catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		this.mode = 2;
		this.refreshState();
	}

	/**
	 * Discards in-memory edits by reloading the invoice from the store, then returns to mode 2
	 * whatever the reload reports.
	 */
	private void cancelEdit(ActionEvent actionEvent) {
		this.loadInvoice(this.invoice.id, this.invoice.branchCode);
		this.mode = 2;
		this.refreshState();
	}

	/**
	 * Only changes the mode. No copy of the invoice is kept, so cancelling relies on reloading it.
	 */
	private void enterEditMode(ActionEvent actionEvent) {
		this.mode = 4;
		this.refreshState();
	}

	/**
	 * Opens the modal search, where -1 from getInternalId means nothing was chosen. A failed load
	 * keeps the current invoice and mode, so whatever was on screen stays visible.
	 */
	private void searchInvoice(ActionEvent actionEvent) {
		if (UtilI.versionEvaluacion) {
			UtilI.showMessage(this, "En versi\u00f3n de evaluaci\u00f3n no puede revisar invoice");
			return;
		}
		InvoiceSearchDialog d = new InvoiceSearchDialog(this, true);
		if (d.getInternalId() == -1L) {
			return;
		}
		if (!this.loadInvoice(d.getInternalId(), d.getDocumentType())) {
			return;
		}
		this.mode = 2;
		this.refreshState();
	}

	/**
	 * Exports the invoice to a PDF named after its id in the work directory and opens it in a
	 * viewer. It then starts an email with that subject and an empty recipient and body. An export
	 * error stops before the viewer and the email.
	 */
	private void sendPdf(ActionEvent actionEvent) {
		InvoicePrinter printer = new InvoicePrinter(this, null);
		printer.loadInvoice(this.invoice);
		try {
			String fileName = Util.getWorkDir() + File.separator + "factura_proveedor_" + this.invoice.id + ".pdf";
			printer.exportPdf(fileName);
		}
		catch (Exception pe) {
			UtilI.showError(this, pe);
			return;
		}
		// The same file name is rebuilt and made absolute for the viewer.
		String pdf = new File(Util.getWorkDir() + File.separator + "factura_proveedor_" + this.invoice.id + ".pdf").getAbsolutePath();
		// collapse doubled path separators
		pdf = pdf.replace(File.separatorChar, '>');
		// The '>' placeholder lets a pair of separators be matched as a plain string. For example,
		// a\\b becomes a>>b, then a>b, then a\b. One replace pass turns each pair into a single
		// separator.
		pdf = pdf.replace(">>", ">");
		pdf = pdf.replace('>', File.separatorChar);
		// The path is wrapped in double quotes before it is handed to PdfViewer.
		new PdfViewer(this, false, "\"" + pdf + "\"");
		String subject = "Factura Proveedor N\u00b0" + this.invoice.id;
		UtilI.composeEmail("", subject, "");
		this.refreshState();
	}

	/**
	 * Loads the invoice into a new printer and prints it directly, with no export or preview in
	 * this method.
	 */
	private void printData(ActionEvent actionEvent) {
		InvoicePrinter printer = new InvoicePrinter(this, null);
		printer.loadInvoice(this.invoice);
		printer.printInvoice();
	}

	/**
	 * Ignored while resetView selects pesos itself and on the deselect event. Otherwise it reloads
	 * the amounts and table in pesos and refreshes the controls.
	 */
	private void onPesoSelected(ItemEvent itemEvent) {
		if (this.suppressEvents) {
			return;
		}
		if (!this.pesoRadio.isSelected()) {
			return;
		}
		this.refreshAmounts();
		this.refreshState();
	}

	/**
	 * Runs on every selection of the foreign radio, including the one loadInvoice makes, and
	 * reloads the amounts and table in converted form.
	 */
	private void onUsdSelected(ItemEvent itemEvent) {
		if (!this.usdRadio.isSelected()) {
			return;
		}
		this.refreshAmounts();
		this.refreshState();
	}

	/**
	 * Opens the surcharge dialog, where a null global list means cancel. The new global surcharges
	 * and line details are saved first, and the invoice in memory changes only after the save
	 * succeeds. Each returned line's position is copied onto the invoice detail at the same index,
	 * so both lists must be in the same order and the invoice needs at least as many details.
	 */
	private void assignSurcharges(ActionEvent actionEvent) {
		SurchargeDialog2 d = new SurchargeDialog2(this, true, this.invoice);
		if (d.getGlobalSurcharges() == null) {
			return;
		}
		Vector newGlobals = d.getGlobalSurcharges();
		Vector newLines = d.getDetails();
		try {
			facturacion.app.AppContext.DataAccess.updateSurcharges(facturacion.app.AppContext.Session, this.invoice.id, this.invoice.branchCode, this.invoice.supplierId, newGlobals, newLines);
		}
		catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		this.invoice.applySurcharges(newGlobals);
		for (int i = 0; i < newLines.size(); ++i) {
			facturacion.ent.DocumentLine line2 = (facturacion.ent.DocumentLine)newLines.get(i);
			facturacion.ent.DocumentLine updated = (facturacion.ent.DocumentLine)this.invoice.getDetails().get(i);
			this.invoice.setLinePosition(updated, line2.position);
		}
		UtilI.showMessage(this, "Listo.");
	}

	/**
	 * Stores the chosen bank's id and shows its name. refreshState then enables the clear button,
	 * and focus moves to the letter-of-credit field.
	 */
	private void browseBank(ActionEvent actionEvent) {
		BankSelectDialog bd = new BankSelectDialog(this, true);
		if (bd.getResult() == null) {
			return;
		}
		facturacion.ent.Bank result = bd.getResult();
		this.invoice.bankId = result.id;
		this.bankField.setText(result.name);
		this.refreshState();
		this.letterOfCreditField.requestFocus();
	}

	/**
	 * A bank id of 0 means no bank: it disables clearBankButton and makes populateFields skip the
	 * name lookup.
	 */
	private void clearBank(ActionEvent actionEvent) {
		this.invoice.bankId = 0;
		this.bankField.setText("");
		this.refreshState();
	}

	/**
	 * Sets invoice.costCenterId, rebuilds the cost-center text from invoice.getCostCenterIds, then
	 * moves focus to the delivery terms field.
	 */
	private void browseCostCenter(ActionEvent actionEvent) {
		CostCenterDialog2 cc = new CostCenterDialog2(this, true);
		if (cc.getResult() == null) {
			return;
		}
		facturacion.ent.CostCenter result = (facturacion.ent.CostCenter)cc.getResult();
		this.invoice.costCenterId = result.id;
		this.refreshCostCenterText();
		this.deliveryTermsField.requestFocus();
	}

	/**
	 * Passes Enter in the bill-of-lading field on to the ship-date picker.
	 */
	private void onBillOfLadingEnter(ActionEvent actionEvent) {
		this.changeShipDate((ActionEvent)null);
	}

	/**
	 * The picker starts at the current ship date, which may be null. Cancelling leaves the date
	 * unchanged; otherwise refreshState enables the clear button.
	 */
	private void changeShipDate(ActionEvent actionEvent) {
		VObtFecha d = new VObtFecha(this, true, this.invoice.shipDate);
		if (d.get() == null) {
			return;
		}
		this.invoice.shipDate = d.get();
		this.shipDateField.setText("" + this.invoice.shipDate);
		this.refreshState();
	}

	/**
	 * null means no ship date, which disables the clear button again.
	 */
	private void clearShipDate(ActionEvent actionEvent) {
		this.invoice.shipDate = null;
		this.shipDateField.setText("");
		this.refreshState();
	}

	/**
	 * Same flow as changeShipDate, applied to the arrival date and its clear button.
	 */
	private void changeArrivalDate(ActionEvent actionEvent) {
		VObtFecha d = new VObtFecha(this, true, this.invoice.arrivalDate);
		if (d.get() == null) {
			return;
		}
		this.invoice.arrivalDate = d.get();
		this.arrivalDateField.setText("" + this.invoice.arrivalDate);
		this.refreshState();
	}

	/**
	 * null means no arrival date, which disables the clear button again.
	 */
	private void clearArrivalDate(ActionEvent actionEvent) {
		this.invoice.arrivalDate = null;
		this.arrivalDateField.setText("");
		this.refreshState();
	}

	/**
	 * Stores the chosen port's id and shows its name. A null selection means cancel.
	 */
	private void browsePort(ActionEvent actionEvent) {
		PortSelectDialog pd = new PortSelectDialog(this, true);
		if (pd.getSelected() == null) {
			return;
		}
		facturacion.ent.ArrivalPort result = (facturacion.ent.ArrivalPort)pd.getSelected();
		this.invoice.arrivalPortId = result.id;
		this.arrivalPortField.setText(result.name);
		this.refreshState();
	}

	/**
	 * A port id of 0 means no port; the clear button needs arrivalPortId above 0.
	 */
	private void clearPort(ActionEvent actionEvent) {
		this.invoice.arrivalPortId = 0;
		this.arrivalPortField.setText("");
		this.refreshState();
	}

	/**
	 * After confirmation, opens a non-modal stock entry dialog for this invoice. The invoice here
	 * is not changed.
	 */
	private void newStockEntry(ActionEvent actionEvent) {
		if (!UtilI.confirm(this, "Se crear\u00e1 un Vale de Entrada de stock con la mercader\u00eda indicada. Desea continuar?")) {
			return;
		}
		new ValeEntradaDialogo(this, false, this.invoice);
	}

	/**
	 * Saves the opposite flag first, passing true when shipped is 0, then flips the local value
	 * with 1 minus shipped, so 0 becomes 1 and 1 becomes 0. Values are expected to be 0 or 1. It
	 * works straight from mode 2, with no edit or save step.
	 */
	private void toggleShipped(ActionEvent actionEvent) {
		try {
			facturacion.app.AppContext.DataAccess.setShipped(facturacion.app.AppContext.Session, this.invoice.id, this.invoice.branchCode, this.invoice.shipped == 0);
		}
		catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		this.invoice.shipped = 1 - this.invoice.shipped;
		if (this.invoice.shipped == 1) {
			this.shippedValueLabel.setText("S\u00cd");
		}
		else {
			this.shippedValueLabel.setText("NO");
		}
		this.refreshState();
	}

	/**
	 * Same flow as toggleShipped, applied to the arrived flag and its label.
	 */
	private void toggleArrived(ActionEvent actionEvent) {
		try {
			facturacion.app.AppContext.DataAccess.setArrived(facturacion.app.AppContext.Session, this.invoice.id, this.invoice.branchCode, this.invoice.arrived == 0);
		}
		catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		this.invoice.arrived = 1 - this.invoice.arrived;
		if (this.invoice.arrived == 1) {
			this.arrivedValueLabel.setText("S\u00cd");
		}
		else {
			this.arrivedValueLabel.setText("NO");
		}
		this.refreshState();
	}
	/**
	 * The prompt starts with the current reference, and any text is accepted. The store is updated
	 * first, and the screen and invoice change only if that succeeds.
	 */
	private void changeReference(ActionEvent actionEvent) {
		String newReference = JOptionPane.showInputDialog(this, "Nuevo N\u00famero de Referencia de la invoice:", this.invoice.referenceNumber);
		if (newReference == null) {
			return;
		}
		if (!UtilI.confirm(this, "Est\u00e1 seguro de modificar el N\u00b0referencia de la invoice a " + newReference + "?")) {
			return;
		}
		try {
			facturacion.app.AppContext.DataAccess.updateReference(facturacion.app.AppContext.Session, this.invoice.id, this.invoice.branchCode, newReference);
		}
		catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		this.idField.setText("" + newReference);
		this.invoice.referenceNumber = newReference;
	}

	/**
	 * Asks for a new rate with two decimals, starting from the current rate rounded to two places;
	 * null means cancel. After a successful update the invoice is reloaded from the store, so the
	 * amounts shown are the stored ones after the change.
	 */
	private void changeExchangeRate(ActionEvent actionEvent) {
		BigDecimal newRate = UtilI.askDecimal(this, "Tipo Cambio?", Util.round(this.invoice.exchange.rate, 2), 0L, false, 2);
		if (newRate == null) {
			return;
		}
		try {
			facturacion.app.AppContext.DataAccess.updateExchangeRate(facturacion.app.AppContext.Session, this.invoice.id, this.invoice.branchCode, this.invoice.supplierId, newRate);
		}
		catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		this.loadInvoice(this.invoice.id, this.invoice.branchCode);
		this.refreshState();
	}

	/**
	 * Enter in the import declaration field opens the cost-center picker.
	 */
	private void onCostCenterEnter(ActionEvent actionEvent) {
		this.browseCostCenter((ActionEvent)null);
	}

	/**
	 * Joins one entry per cost-center id with "; ". Each entry is the code and name separated by a
	 * space, or the name alone when the code is empty. For example, ids 3 and 7 with codes "A1"
	 * and "" and names Obra and Taller give "A1 Obra; Taller". A lookup error is shown and the
	 * field keeps its previous text, while an empty id list clears the field.
	 */
	private void refreshCostCenterText() {
		Vector types = this.invoice.getCostCenterIds();
		String typeText = "";
		for (int i = 0; i < types.size(); ++i) {
			int typeId = (Integer)types.get(i);
			try {
				String typePrefix = facturacion.app.AppContext.DataAccess.getCostCenterCode(facturacion.app.AppContext.Session, typeId);
				String typeLabel = facturacion.app.AppContext.DataAccess.getCostCenterName(facturacion.app.AppContext.Session, typeId);
				if (i > 0) {
					typeText += "; ";
				}
				if (typePrefix.length() > 0) {
					typeText = typeText + typePrefix + " " + typeLabel;
				}
				else {
					typeText += typeLabel;
				}
			}
			catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
		}
		this.costCenterField.setText(typeText);
	}
}
