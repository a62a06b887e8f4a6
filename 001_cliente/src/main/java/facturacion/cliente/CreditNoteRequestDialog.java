/*
 * Runs a four-step Swing wizard that builds a credit note request: an Invoice whose documentType
 * is CREDIT_NOTE_REQUEST. The steps are client and modality, detail lines and totals, extra header
 * data, and save/print. The field quantityDecimals holds the current step and doubles as the tab
 * index. goNext validates the current step and advances, goBack steps back, and refreshControls
 * re-derives every button, tab and visibility from that index plus the saved, printed and
 * connectionLost flags and the document's modality. Lines come either from a referenced invoice or
 * receipt (chooseReferenceDocument) or from item, discount and surcharge dialogs. Each change ends
 * in refreshTotals, which redraws the totals and the line table. Saving sends the document through
 * CatalogService.saveRequest with a requestId generated once per document.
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
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Iterator;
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
import facturacion.ent.AccountingPeriod;
import facturacion.ent.Balance;
import facturacion.ent.Client;
import facturacion.ent.CompanySettings;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Impuesto;
import facturacion.ent.Invoice;
import facturacion.ent.LineDetail;
import facturacion.ent.PaymentCondition;
import facturacion.ent.PaymentConditionDetail;
import facturacion.ent.PrintRequest;
import facturacion.ent.Product2;
import facturacion.ent.Seller;
import reutil.Impresora;
import reutil.Sucursal;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class CreditNoteRequestDialog
extends JDialog
implements
ActionListener, ItemListener, KeyListener, MouseListener, MouseMotionListener, WindowListener
{
	/**
	 * Current wizard step, from 0 to 3, used directly as the tab index by refreshControls. goNext
	 * increments it, goBack decrements it and resetWizard sets it back to 0.
	 */
	private int quantityDecimals = 0;
	/**
	 * Passed unchanged to every line-editing dialog. resetWizard sets it to 3 and nothing else in
	 * this class changes it.
	 */
	private int companyKind;
	/**
	 * Set only when saveDocument fails with a RemoteException and cleared on a successful save.
	 * While it is true, refreshControls shows connectionLabel and disables Back, Next and Cancel,
	 * so the user can only retry Guardar.
	 */
	private boolean connectionLost = false;
	/**
	 * Text area for the errata modality. goNext puts it in tableScroll in place of the line table,
	 * and at step 1 its text becomes document.textoNota.
	 */
	private JTextArea erratasText = new JTextArea();
	/**
	 * Replaced by loadClient and reset to an empty Client by clearClientData. Its id, branches and
	 * sellerCode feed the address display, the receiver snapshot and the default seller.
	 */
	private Client client = new Client();
	/**
	 * Null means the client's own address (shown as CASA MATRIZ); otherwise it is the chosen
	 * branch. showSelectedAddress renders whichever applies, and goNext passes it to
	 * InvoiceHelper.fillSnapshotFromEntity.
	 */
	private Sucursal selectedAddress;
	/**
	 * The request being built. resetWizard replaces it with a fresh Invoice on every new run, so
	 * handlers must read it through this field rather than keep a reference.
	 */
	private Invoice document;
	/**
	 * Renders the preview into previewPanel. It receives the document at the end of step 2 and
	 * prints it locally from handlePrint.
	 */
	private InvoicePrinter4 previewer;
	/**
	 * Set only after a successful print. At the final step, goNext asks for confirmation before
	 * finishing when it is false.
	 */
	private boolean printed = false;
	/**
	 * True once saveRequest has returned a number. It locks Save, Cancel and Back and unlocks
	 * Print and TERMINAR.
	 */
	private boolean saved = false;
	/**
	 * Not cleared by resetWizard, so a period picked or fetched for one request is reapplied to
	 * the next. When it is still null at step 1, goNext fetches the period for the issue date.
	 */
	private AccountingPeriod accountingPeriod = null;
	/**
	 * Copied from settings.kind. When it equals VAT_INCLUSIVE_KIND, resetWizard starts each
	 * document with pricesWithVat = 1.
	 */
	private int companyKindCode = 0;
	/**
	 * Company settings loaded once in the constructor. They supply the preview format, the default
	 * credit note type and whether the item code column is shown.
	 */
	private CompanySettings settings;
	private JButton backButton;
	private JButton searchButton;
	private JButton cancelButton;
	private JButton headOfficeButton;
	private JButton paymentTermsButton;
	private JButton viewDataButton;
	private JButton discountButton;
	private JButton invoiceButton;
	private JButton issueDateButton;
	private JButton dueDateButton;
	private ButtonGroup extraGroup;
	private ButtonGroup modalityGroup;
	private ButtonGroup documentTypeGroup;
	private JButton saveButton;
	private JButton printButton;
	private JButton freeItemButton;
	private JButton moreButton;
	private JButton periodButton;
	private JButton productButton;
	private JButton clearPaymentButton;
	private JButton surchargeButton;
	private JButton serviceButton;
	private JButton nextButton;
	private JButton branchButton;
	private JButton branchAddressButton;
	private JButton sellerButton;
	private JCheckBox sameAsDefaultCheck;
	private JCheckBox vatPricesCheck;
	private JLabel step1Label;
	private JLabel referencesLabel;
	private JLabel globalSurchargeLabel;
	private JLabel step3Label;
	private JLabel shortNameLabel;
	private JLabel step2Label;
	private JLabel step2PrintLabel;
	private JLabel rutLabel;
	private JLabel nameLabel;
	private JLabel issueDateLabel;
	private JLabel notesLabel;
	private JLabel step1SaveLabel;
	private JLabel exemptLabel;
	private JLabel commentLabel;
	private JLabel taxLabel;
	private JLabel globalDiscountLabel;
	private JLabel netLabel;
	private JLabel vatLabel;
	private JLabel totalLabel;
	private JPanel creditNotePanel;
	private JPanel buttonsPanel;
	private JPanel contentPanel;
	private JPanel commentPanel;
	private JPanel clientTab;
	private JPanel printTab;
	private JPanel addressPanel;
	private JPanel clientPanel;
	private JPanel detailsPanel;
	private JScrollPane notesScroll;
	private JLabel addLabel;
	private JLabel attentionLabel;
	private JLabel periodLabel;
	private JLabel branchLabel;
	private JLabel headOfficeArrow;
	private JLabel communeLabel;
	private JLabel paymentTermsLabel;
	private JLabel dispatchLabel;
	private JLabel addressLabel;
	private JLabel dueDateLabel;
	private JLabel phonesLabel;
	private JLabel step4Label;
	private JLabel savedMessageLabel;
	private JLabel connectionLabel;
	private JLabel purchaseOrderLabel;
	private JLabel branchArrow;
	private JLabel sellerLabel;
	private JMenuItem assignInvoiceItem;
	private JPanel addButtonsPanel;
	private JPanel attentionPanel;
	private JPanel dispatchPanel;
	private JPanel referencesPanel;
	private JPanel datesPanel;
	private JPanel moreDataPanel;
	private JPanel vatPricesPanel;
	private JPanel purchaseOrderPanel;
	private JPanel moreDataTab;
	private JPanel periodPanel;
	private JPanel previewPanel;
	private JPanel branchPanel;
	private JPanel totalsPanel;
	private JTabbedPane tabs;
	private JPanel sellerPanel;
	private JPopupMenu tablePopupMenu;
	private JRadioButton errataRadio;
	private JRadioButton annulmentRadio;
	private JRadioButton returnRadio;
	private JRadioButton quantityCorrectionRadio;
	private JRadioButton priceCorrectionRadio;
	private JRadioButton creditNoteRadio;
	private JRadioButton electronicCreditNoteRadio;
	private JScrollPane tableScroll;
	private JTable lineTable;
	private JTextField attentionField;
	private JTextField commentField;
	private JTextField communeField;
	private JTextField paymentTermsField;
	private JTextField globalDiscountField;
	private JTextField dispatchField;
	private JTextArea notesArea;
	private JTextField addressField;
	private JTextField referencesField;
	private JTextField exemptField;
	private JTextField issueDateField;
	private JTextField dueDateField;
	private JTextField phone1Field;
	private JTextField phone2Field;
	private JTextField taxField;
	private JTextField vatField;
	private JLabel modalityLabel;
	private JTextField netField;
	private JTextField clientNameField;
	private JTextField shortNameField;
	private JTextField purchaseOrderField;
	private JTextField periodField;
	private JTextField globalSurchargeField;
	private JTextField rutField;
	private JTextField branchField;
	private JTextField totalField;
	private JTextField sellerField;

	public CreditNoteRequestDialog(JFrame parent, boolean modal)
	{
		// initComponents must run first because every later step, including resetWizard, reads the
		// components it creates.
		super(parent, modal);
		initComponents();
		try
		{
			// Settings are required by resetWizard and refreshLineTable. If loading fails the
			// dialog is disposed and the constructor returns before any of them runs.
			settings = AppContext.DataAccess.getCompanySettings(AppContext.Session);
		}
		catch(Exception exc)
		{
			UtilI.showError(this, exc);
			dispose();
			return;
		}
		// Writes a static field on DocumentTypes, so this value is shared with every other user of
		// that class in the process.
		DocumentTypes.companyCode = settings.companyCode;
		companyKindCode = settings.kind;
		previewer = new InvoicePrinter4(this, previewPanel, settings.previewFormat);
		// moreDataTab has a null layout, so the "Más Datos" panel is positioned by this call
		// rather than by a layout manager.
		UtilI.centerPanel(moreDataPanel, moreDataTab);
		erratasText.setLineWrap(true);
		// Creates the first document. It must precede showWindow because refreshControls
		// dereferences document, which is null until resetWizard assigns it.
		resetWizard();
		UtilI.showWindow(this);
	}

	/**
	 * Recomputes the enabled, visible and text state of the wizard controls from the step, the
	 * flags, the modality and the selected table row. Nearly every handler calls it last, so state
	 * should be changed first and this called afterwards.
	 */
	private void refreshControls()
	{
		// Back is available from step 1 on and only before saving, which keeps the step index from
		// dropping below 0.
		backButton.setEnabled(quantityDecimals >= 1 && !saved);
		// The client-related buttons need a loaded client, detected by a non-empty RUT field.
		viewDataButton.setEnabled(rutField.getText().length() != 0);
		headOfficeButton.setEnabled(rutField.getText().length() != 0);
		branchAddressButton.setEnabled(rutField.getText().length() != 0);
		// At step 0 Next needs a client. At later steps it is enabled here, but the final-step
		// branch below and the connectionLost branch can override it.
		nextButton.setEnabled(quantityDecimals > 1 || rutField.getText().length() != 0);
		cancelButton.setEnabled(!saved);
		// Disabling all four tabs and re-enabling only the current one stops the user from jumping
		// between steps through the tab headers. The loop bound 3 matches the four tabs added in
		// initComponents.
		for (int i=0; i<=3; i++)
			tabs.setEnabledAt(i, false);
		tabs.setEnabledAt(quantityDecimals, true);
		tabs.setSelectedIndex(quantityDecimals);
		// Steps 0 to 2 show "Siguiente >". Step 3 turns the button into TERMINAR and allows it
		// only after saving.
		if (quantityDecimals < 3)
			nextButton.setText("Siguiente >");
		else
		{
			nextButton.setText("TERMINAR");
			nextButton.setEnabled(saved);
		}
		// In annulment the lines are copied whole from the referenced document, so the AGREGAR
		// label is hidden.
		addLabel.setVisible(document.modality != Invoice.ANNULMENT);
		// The selected row indexes document.lines. With no selection (-1) the line stays null and
		// the assign-invoice item is disabled.
		int selectedRow = lineTable.getSelectedRow();
		DocumentLine line = null;
		if (selectedRow != -1)
			line = (DocumentLine)document.lines.get(selectedRow);
		moreButton.setVisible(document.modality == Invoice.PRICE_CORRECTION);
		// Assigning an invoice by hand applies only in price correction, and only to a selected
		// line with no item id and no references yet.
		assignInvoiceItem.setEnabled(line != null && line.itemId == 0 && line.references.size() == 0 &&
			document.modality == Invoice.PRICE_CORRECTION);
		// los botones de producto y servicio nunca se muestran
		boolean b = false;
		// b3 (price correction only) controls the free item button. b1 (price correction, quantity
		// correction or return) controls the discount and surcharge buttons.
		boolean b3 = (document.modality == Invoice.PRICE_CORRECTION);
		boolean b1 = b3 || document.modality == Invoice.QUANTITY_CORRECTION || document.modality == Invoice.RETURN;
		productButton.setVisible(b);
		serviceButton.setVisible(b);
		freeItemButton.setVisible(b3);
		discountButton.setVisible(b1);
		surchargeButton.setVisible(b1);
		// The free item button is relabelled on every refresh, replacing the "Ítem libre" text set
		// in initComponents.
		freeItemButton.setText("Descuento omitido");
		referencesField.setEditable(false);
		saveButton.setEnabled(! saved);
		savedMessageLabel.setVisible(saved);
		printButton.setEnabled(saved);
		// Set last among the navigation rules so that a lost connection overrides every enabling
		// above.
		connectionLabel.setVisible(connectionLost);
		if (connectionLost)
		{
			backButton.setEnabled(false);
			nextButton.setEnabled(false);
			cancelButton.setEnabled(false);
		}
		// Permission checks run after all the visibility rules so they can only narrow what those
		// rules allowed.
		if (! Permiso.ok(2205))
			freeItemButton.setEnabled(false);
		if (document.modality != Invoice.ANNULMENT)
		{
			if (! Permiso.ok(904))
			{
				productButton.setVisible(false);
				serviceButton.setVisible(false);
				freeItemButton.setVisible(false);
			}
		}
		if (! Permiso.ok(1363))
			sellerButton.setEnabled(false);
		if (Permiso.ok(7001))
			printButton.setEnabled(false);
	}

	/**
	 * Starts a new request from scratch. It resets the step, the flags, the document, the radios
	 * and the fields, while keeping the issue date, the accounting period and the current branch.
	 */
	private void resetWizard()
	{
		quantityDecimals = 0;
		connectionLost = false;
		Fecha date;
		// Keeps the previous issue date, so a second request made in the same session starts on
		// the date chosen for the first. Only the very first run, or a document without a date,
		// falls back to a new Fecha().
		if (document == null || document.issueDate == null)
			date = new Fecha();
		else date = document.issueDate;
		document = new Invoice();
		document.issueDate = document.date = date;
		document.documentType = DocumentTypes.CREDIT_NOTE_REQUEST;
		// The default document type radio follows settings.creditNoteType. Any value other than
		// CREDIT_NOTE selects the electronic option.
		if (settings.creditNoteType == DocumentTypes.CREDIT_NOTE)
			creditNoteRadio.setSelected(true);
		else electronicCreditNoteRadio.setSelected(true);
		if (companyKindCode == DocumentTypes.VAT_INCLUSIVE_KIND)
			document.pricesWithVat = 1;
		// clearDocumentFields blanks periodField, so the kept accounting period has to be written
		// back after it, not before.
		clearDocumentFields();
		if (accountingPeriod != null)
		{
			document.periodId = accountingPeriod.id;
			periodField.setText("" + accountingPeriod);
		}
		document.branchId = DocumentTypes.currentBranch.id;
		branchField.setText(DocumentTypes.currentBranch.name);
		branchButton.setEnabled(Permiso.ok(3));
		// With 0 payment days the due date equals the issue date until a payment condition is
		// applied.
		applyPaymentDays(0);
		saved = false;
		printed = false;
		modalityLabel.setText("");
		// No modality is preselected, so goNext at step 0 rejects the step until the user picks
		// one.
		modalityGroup.clearSelection();
		annulmentRadio.setEnabled(true);
		priceCorrectionRadio.setEnabled(true);
		quantityCorrectionRadio.setEnabled(true);
		returnRadio.setEnabled(true);
		errataRadio.setEnabled(true);
		companyKind = 3;
		// Called before clearClientData, which calls it again after emptying the client fields.
		refreshControls();
		clearClientData();
	}

	/**
	 * Drops the loaded client and empties every client and address field. Afterwards the RUT field
	 * is blank, which disables the client buttons and Next at step 0.
	 */
	private void clearClientData()
	{
		client = new Client();
		rutField.setText("");
		clientNameField.setText("");
		shortNameField.setText("");
		notesArea.setText("");
		selectedAddress = null;
		addressField.setText("");
		communeField.setText("");
		phone1Field.setText("");
		phone2Field.setText("");
		headOfficeArrow.setVisible(false);
		branchArrow.setVisible(false);
		sameAsDefaultCheck.setSelected(false);
		attentionField.setText("");
		refreshControls();
	}

	/**
	 * Builds the full component tree. Tabs are added in the order client, credit note data, more
	 * data and print, and refreshControls relies on those indices 0 to 3. Every interactive
	 * control registers this dialog as its listener, and the listener methods below dispatch by
	 * event source.
	 */
	private void initComponents()
	{
		extraGroup = new ButtonGroup();
		modalityGroup = new ButtonGroup();
		documentTypeGroup = new ButtonGroup();
		tablePopupMenu = new JPopupMenu();
		assignInvoiceItem = new JMenuItem();
		contentPanel = new JPanel();
		tabs = new JTabbedPane();
		clientTab = new JPanel();
		searchButton = new JButton();
		clientPanel = new JPanel();
		rutField = new JTextField();
		clientNameField = new JTextField();
		rutLabel = new JLabel();
		nameLabel = new JLabel();
		notesLabel = new JLabel();
		shortNameLabel = new JLabel();
		shortNameField = new JTextField();
		notesScroll = new JScrollPane();
		notesArea = new JTextArea();
		viewDataButton = new JButton();
		step4Label = new JLabel();
		priceCorrectionRadio = new JRadioButton();
		errataRadio = new JRadioButton();
		step1Label = new JLabel();
		step2Label = new JLabel();
		addressPanel = new JPanel();
		addressLabel = new JLabel();
		addressField = new JTextField();
		communeField = new JTextField();
		communeLabel = new JLabel();
		phonesLabel = new JLabel();
		phone1Field = new JTextField();
		phone2Field = new JTextField();
		headOfficeArrow = new JLabel();
		branchAddressButton = new JButton();
		headOfficeButton = new JButton();
		branchArrow = new JLabel();
		sameAsDefaultCheck = new JCheckBox();
		returnRadio = new JRadioButton();
		step3Label = new JLabel();
		creditNoteRadio = new JRadioButton();
		electronicCreditNoteRadio = new JRadioButton();
		quantityCorrectionRadio = new JRadioButton();
		annulmentRadio = new JRadioButton();
		creditNotePanel = new JPanel();
		datesPanel = new JPanel();
		issueDateLabel = new JLabel();
		dueDateLabel = new JLabel();
		issueDateField = new JTextField();
		issueDateButton = new JButton();
		dueDateField = new JTextField();
		dueDateButton = new JButton();
		paymentTermsLabel = new JLabel();
		paymentTermsField = new JTextField();
		paymentTermsButton = new JButton();
		clearPaymentButton = new JButton();
		totalsPanel = new JPanel();
		netLabel = new JLabel();
		vatLabel = new JLabel();
		totalLabel = new JLabel();
		netField = new JTextField();
		vatField = new JTextField();
		totalField = new JTextField();
		exemptLabel = new JLabel();
		exemptField = new JTextField();
		taxLabel = new JLabel();
		taxField = new JTextField();
		globalDiscountLabel = new JLabel();
		globalDiscountField = new JTextField();
		globalSurchargeField = new JTextField();
		globalSurchargeLabel = new JLabel();
		addButtonsPanel = new JPanel();
		addLabel = new JLabel();
		productButton = new JButton();
		serviceButton = new JButton();
		invoiceButton = new JButton();
		freeItemButton = new JButton();
		discountButton = new JButton();
		surchargeButton = new JButton();
		moreButton = new JButton();
		commentPanel = new JPanel();
		commentLabel = new JLabel();
		commentField = new JTextField();
		detailsPanel = new JPanel();
		tableScroll = new JScrollPane();
		lineTable = new JTable();
		vatPricesPanel = new JPanel();
		vatPricesCheck = new JCheckBox();
		moreDataTab = new JPanel();
		moreDataPanel = new JPanel();
		attentionPanel = new JPanel();
		attentionLabel = new JLabel();
		attentionField = new JTextField();
		dispatchPanel = new JPanel();
		dispatchLabel = new JLabel();
		dispatchField = new JTextField();
		referencesPanel = new JPanel();
		referencesLabel = new JLabel();
		referencesField = new JTextField();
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
		printTab = new JPanel();
		previewPanel = new JPanel();
		step1SaveLabel = new JLabel();
		step2PrintLabel = new JLabel();
		printButton = new JButton();
		saveButton = new JButton();
		savedMessageLabel = new JLabel();
		connectionLabel = new JLabel();
		modalityLabel = new JLabel();
		buttonsPanel = new JPanel();
		backButton = new JButton();
		nextButton = new JButton();
		cancelButton = new JButton();

		assignInvoiceItem.setText("asignar Factura..");
		// The popup item is reached through the "..." button next to the add buttons. Its action
		// goes to assignInvoice.
		assignInvoiceItem.addActionListener(this);

		tablePopupMenu.add(assignInvoiceItem);

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Registro de Solicitud de Nota de Crédito");
		addWindowListener(this);
		getContentPane().setLayout(new AbsoluteLayout());

		contentPanel.setLayout(new AbsoluteLayout());

		clientTab.setLayout(new AbsoluteLayout());

		searchButton.setText("BUSCAR");
		searchButton.addActionListener(this);

		clientTab.add(searchButton, new AbsoluteConstraints(558, 99, -1, -1));

		clientPanel.setBorder(BorderFactory.createTitledBorder(null, "Cliente Seleccionado", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));
		clientPanel.setLayout(new AbsoluteLayout());

		rutField.setEditable(false);
		clientPanel.add(rutField, new AbsoluteConstraints(110, 30, 110, -1));

		clientNameField.setEditable(false);
		clientPanel.add(clientNameField, new AbsoluteConstraints(110, 60, 290, -1));

		rutLabel.setText("RUT");
		clientPanel.add(rutLabel, new AbsoluteConstraints(20, 30, -1, -1));

		nameLabel.setText("Nombre");
		clientPanel.add(nameLabel, new AbsoluteConstraints(20, 60, -1, -1));

		notesLabel.setText("Observaciones");
		clientPanel.add(notesLabel, new AbsoluteConstraints(20, 120, -1, -1));

		shortNameLabel.setText("Nombre corto");
		clientPanel.add(shortNameLabel, new AbsoluteConstraints(20, 90, -1, -1));

		shortNameField.setEditable(false);
		clientPanel.add(shortNameField, new AbsoluteConstraints(110, 90, 130, -1));

		notesArea.setEditable(false);
		notesArea.setLineWrap(true);
		notesScroll.setViewportView(notesArea);

		clientPanel.add(notesScroll, new AbsoluteConstraints(110, 120, 290, 70));

		viewDataButton.setText("ver datos");
		viewDataButton.addActionListener(this);

		clientPanel.add(viewDataButton, new AbsoluteConstraints(320, 20, -1, -1));

		clientTab.add(clientPanel, new AbsoluteConstraints(20, 10, 420, 210));

		step4Label.setForeground(new Color(0, 0, 255));
		step4Label.setText("4.- SELECCIONE MODALIDAD :");
		clientTab.add(step4Label, new AbsoluteConstraints(459, 288, -1, -1));

		modalityGroup.add(priceCorrectionRadio);
		priceCorrectionRadio.setText("CORRECCIÓN DE PRECIO");
		clientTab.add(priceCorrectionRadio, new AbsoluteConstraints(495, 396, -1, -1));

		modalityGroup.add(errataRadio);
		errataRadio.setText("FE DE ERRATAS (NO Valorizada)");
		clientTab.add(errataRadio, new AbsoluteConstraints(495, 423, -1, -1));

		step1Label.setForeground(new Color(0, 0, 255));
		step1Label.setText("1.- SELECCIONE CLIENTE");
		clientTab.add(step1Label, new AbsoluteConstraints(459, 63, -1, -1));

		step2Label.setForeground(new Color(0, 0, 255));
		step2Label.setText("2.- VERIFIQUE DIRECCIÓN A UTILIZAR");
		clientTab.add(step2Label, new AbsoluteConstraints(459, 153, -1, -1));

		addressPanel.setBorder(BorderFactory.createTitledBorder(null, "Dirección para Facturación", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));
		addressPanel.setLayout(new AbsoluteLayout());

		addressLabel.setText("Dirección");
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

		headOfficeArrow.setText("->");
		addressPanel.add(headOfficeArrow, new AbsoluteConstraints(90, 40, -1, -1));

		branchAddressButton.setText("SUCURSAL");
		branchAddressButton.addActionListener(this);

		addressPanel.add(branchAddressButton, new AbsoluteConstraints(270, 40, -1, -1));

		headOfficeButton.setText("CASA MATRIZ");
		headOfficeButton.addActionListener(this);

		addressPanel.add(headOfficeButton, new AbsoluteConstraints(110, 40, -1, -1));

		branchArrow.setText("->");
		addressPanel.add(branchArrow, new AbsoluteConstraints(250, 40, -1, -1));

		sameAsDefaultCheck.setText("Facturación por defecto es aquí");
		// Display only: showSelectedAddress sets its state from the branch data, and the user
		// cannot toggle it.
		sameAsDefaultCheck.setEnabled(false);
		addressPanel.add(sameAsDefaultCheck, new AbsoluteConstraints(110, 170, -1, -1));

		clientTab.add(addressPanel, new AbsoluteConstraints(20, 230, 420, 210));

		modalityGroup.add(returnRadio);
		returnRadio.setText("DEVOLUCION");
		clientTab.add(returnRadio, new AbsoluteConstraints(495, 342, -1, -1));

		step3Label.setForeground(new Color(0, 0, 255));
		step3Label.setText("3.- INDIQUE EL TIPO DEL DOCUMENTO :");
		clientTab.add(step3Label, new AbsoluteConstraints(459, 180, -1, -1));

		documentTypeGroup.add(creditNoteRadio);
		creditNoteRadio.setSelected(true);
		creditNoteRadio.setText("NOTA DE CRÉDITO");
		clientTab.add(creditNoteRadio, new AbsoluteConstraints(504, 216, -1, -1));

		documentTypeGroup.add(electronicCreditNoteRadio);
		electronicCreditNoteRadio.setText("NOTA DE CRÉDITO ELECTRÓNICA");
		clientTab.add(electronicCreditNoteRadio, new AbsoluteConstraints(504, 243, -1, -1));

		modalityGroup.add(quantityCorrectionRadio);
		quantityCorrectionRadio.setText("CORRECCIÓN DE CANTIDAD");
		clientTab.add(quantityCorrectionRadio, new AbsoluteConstraints(495, 369, -1, -1));

		modalityGroup.add(annulmentRadio);
		annulmentRadio.setText("ANULACIÓN TOTAL DE DOCUMENTO");
		// Only the annulment radio gets an item listener. The other modality radios are read
		// directly in goNext.
		annulmentRadio.addItemListener(this);

		clientTab.add(annulmentRadio, new AbsoluteConstraints(495, 315, -1, -1));

		tabs.addTab("Datos Cliente", clientTab);

		creditNotePanel.setLayout(new AbsoluteLayout());

		datesPanel.setBorder(BorderFactory.createTitledBorder(null, "Fechas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));
		datesPanel.setLayout(new AbsoluteLayout());

		issueDateLabel.setText("Emisión");
		datesPanel.add(issueDateLabel, new AbsoluteConstraints(27, 27, -1, -1));

		dueDateLabel.setText("Vencimiento");
		datesPanel.add(dueDateLabel, new AbsoluteConstraints(27, 81, -1, -1));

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

		paymentTermsField.setEditable(false);
		paymentTermsField.setToolTipText("En días. Cada vez que lo modifica, la condición de pago de la factura es modificada automáticamente.");
		datesPanel.add(paymentTermsField, new AbsoluteConstraints(108, 54, 99, -1));

		paymentTermsButton.setText("...");
		paymentTermsButton.addActionListener(this);

		datesPanel.add(paymentTermsButton, new AbsoluteConstraints(207, 54, -1, -1));

		clearPaymentButton.setText("x");
		clearPaymentButton.addActionListener(this);

		datesPanel.add(clearPaymentButton, new AbsoluteConstraints(261, 54, -1, -1));

		creditNotePanel.add(datesPanel, new AbsoluteConstraints(9, 9, 315, 117));

		totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));
		totalsPanel.setLayout(new AbsoluteLayout());

		netLabel.setText("Neto");
		totalsPanel.add(netLabel, new AbsoluteConstraints(210, 50, -1, -1));

		vatLabel.setText("IVA");
		totalsPanel.add(vatLabel, new AbsoluteConstraints(210, 70, -1, -1));

		totalLabel.setText("Total");
		totalsPanel.add(totalLabel, new AbsoluteConstraints(210, 110, -1, -1));

		netField.setEditable(false);
		netField.setHorizontalAlignment(JTextField.RIGHT);
		totalsPanel.add(netField, new AbsoluteConstraints(270, 50, 80, -1));

		vatField.setEditable(false);
		vatField.setHorizontalAlignment(JTextField.RIGHT);
		totalsPanel.add(vatField, new AbsoluteConstraints(270, 70, 80, -1));

		totalField.setEditable(false);
		totalField.setHorizontalAlignment(JTextField.RIGHT);
		totalsPanel.add(totalField, new AbsoluteConstraints(270, 110, 80, -1));

		exemptLabel.setText("Exento");
		totalsPanel.add(exemptLabel, new AbsoluteConstraints(210, 30, -1, -1));

		exemptField.setEditable(false);
		exemptField.setHorizontalAlignment(JTextField.RIGHT);
		totalsPanel.add(exemptField, new AbsoluteConstraints(270, 30, 80, -1));

		taxLabel.setText("+ IMP.");
		totalsPanel.add(taxLabel, new AbsoluteConstraints(210, 90, -1, -1));

		taxField.setEditable(false);
		taxField.setHorizontalAlignment(JTextField.RIGHT);
		totalsPanel.add(taxField, new AbsoluteConstraints(270, 90, 80, -1));

		globalDiscountLabel.setText("Dcto global");
		totalsPanel.add(globalDiscountLabel, new AbsoluteConstraints(30, 30, -1, -1));

		globalDiscountField.setEditable(false);
		globalDiscountField.setHorizontalAlignment(JTextField.RIGHT);
		totalsPanel.add(globalDiscountField, new AbsoluteConstraints(100, 30, 80, -1));

		globalSurchargeField.setEditable(false);
		globalSurchargeField.setHorizontalAlignment(JTextField.RIGHT);
		totalsPanel.add(globalSurchargeField, new AbsoluteConstraints(100, 50, 80, -1));

		globalSurchargeLabel.setText("Rcgo global");
		totalsPanel.add(globalSurchargeLabel, new AbsoluteConstraints(30, 50, -1, -1));

		creditNotePanel.add(totalsPanel, new AbsoluteConstraints(333, 9, 387, 162));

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

		freeItemButton.setText("Ítem libre");
		freeItemButton.addActionListener(this);

		addButtonsPanel.add(freeItemButton);

		discountButton.setText("Descuento");
		discountButton.addActionListener(this);

		addButtonsPanel.add(discountButton);

		surchargeButton.setText("Recargo");
		surchargeButton.addActionListener(this);

		addButtonsPanel.add(surchargeButton);

		moreButton.setText("...");
		// A mouse listener rather than an action listener, so that showPopupMenu can open the
		// popup at the press coordinates.
		moreButton.addMouseListener(this);

		addButtonsPanel.add(moreButton);

		creditNotePanel.add(addButtonsPanel, new AbsoluteConstraints(13, 414, 702, 30));

		commentPanel.setLayout(new BorderLayout());

		commentLabel.setText("Comentario   ");
		commentPanel.add(commentLabel, BorderLayout.WEST);

		commentPanel.add(commentField, BorderLayout.CENTER);

		creditNotePanel.add(commentPanel, new AbsoluteConstraints(18, 387, 693, -1));

		detailsPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));
		detailsPanel.setLayout(new BorderLayout());

		// Starts with an empty model. refreshLineTable later refills the table through
		// UtilI.fillTable.
		lineTable.setModel(new DefaultTableModel(new Object [][] {}, new String [] {}));
		lineTable.addMouseListener(this);
		lineTable.addMouseMotionListener(this);
		// Mouse listeners drive double-click editing and tooltips, and the key listener handles
		// deleting a line.
		lineTable.addKeyListener(this);

		tableScroll.setViewportView(lineTable);

		detailsPanel.add(tableScroll, BorderLayout.CENTER);

		creditNotePanel.add(detailsPanel, new AbsoluteConstraints(9, 171, 711, 207));

		vatPricesPanel.setBorder(BorderFactory.createTitledBorder("¿Precios con IVA?"));
		vatPricesPanel.setLayout(new AbsoluteLayout());

		vatPricesCheck.setText("Precios c/IVA");
		vatPricesCheck.addItemListener(this);
		vatPricesPanel.add(vatPricesCheck, new AbsoluteConstraints(108, 18, -1, -1));

		creditNotePanel.add(vatPricesPanel, new AbsoluteConstraints(9, 126, 315, 45));

		tabs.addTab("Datos Nota de Crédito", creditNotePanel);

		// A null layout here, so moreDataPanel needs explicit bounds and is then centered by the
		// constructor.
		moreDataTab.setLayout(null);

		moreDataPanel.setBorder(BorderFactory.createTitledBorder(null, "Más Datos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));
		moreDataPanel.setLayout(new BoxLayout(moreDataPanel, BoxLayout.Y_AXIS));

		attentionPanel.setLayout(new AbsoluteLayout());

		attentionLabel.setText("Atención");
		attentionPanel.add(attentionLabel, new AbsoluteConstraints(18, 9, -1, -1));

		attentionPanel.add(attentionField, new AbsoluteConstraints(153, 9, 315, -1));

		moreDataPanel.add(attentionPanel);

		dispatchPanel.setLayout(new AbsoluteLayout());

		dispatchLabel.setText("Despacho a");
		dispatchPanel.add(dispatchLabel, new AbsoluteConstraints(18, 9, -1, -1));

		dispatchPanel.add(dispatchField, new AbsoluteConstraints(153, 9, 315, -1));

		moreDataPanel.add(dispatchPanel);

		referencesPanel.setLayout(new AbsoluteLayout());

		referencesLabel.setText("Facturas rel.");
		referencesPanel.add(referencesLabel, new AbsoluteConstraints(18, 9, -1, -1));

		referencesField.setEditable(false);
		referencesPanel.add(referencesField, new AbsoluteConstraints(153, 9, 110, -1));

		moreDataPanel.add(referencesPanel);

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
		// Fixed bounds are required because moreDataTab has no layout manager to size its child.
		moreDataPanel.setBounds(99, 72, 549, 261);

		tabs.addTab("Más Datos", moreDataTab);

		printTab.setLayout(new AbsoluteLayout());

		previewPanel.setBorder(BorderFactory.createTitledBorder(null, "Preview", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));
		previewPanel.setLayout(new BorderLayout());

		printTab.add(previewPanel, new AbsoluteConstraints(10, 10, 370, 440));

		step1SaveLabel.setForeground(new Color(0, 0, 255));
		step1SaveLabel.setText("PASO 1: GUARDAR");
		printTab.add(step1SaveLabel, new AbsoluteConstraints(450, 171, -1, -1));

		step2PrintLabel.setForeground(new Color(0, 0, 255));
		step2PrintLabel.setText("PASO 2: IMPRIMIR (opcional)");
		printTab.add(step2PrintLabel, new AbsoluteConstraints(450, 279, -1, -1));

		printButton.setText("Imprimir");
		printButton.addActionListener(this);

		printTab.add(printButton, new AbsoluteConstraints(540, 324, -1, -1));

		saveButton.setText("Guardar");
		saveButton.addActionListener(this);

		printTab.add(saveButton, new AbsoluteConstraints(540, 216, -1, -1));

		savedMessageLabel.setFont(new Font("Tahoma", 1, 11));
		savedMessageLabel.setForeground(new Color(0, 160, 0));
		savedMessageLabel.setText("SOLICITUD GUARDADA CON EL NÚMERO ...");
		printTab.add(savedMessageLabel, new AbsoluteConstraints(423, 243, -1, -1));

		connectionLabel.setFont(new Font("Tahoma", 1, 11));
		connectionLabel.setForeground(new Color(255, 0, 0));
		// The label is clickable through the mouse listener registered below, which opens the
		// explanation in showInterruptedMessage.
		connectionLabel.setText("<HTML><U>CONEXIÓN INTERRUMPIDA...</U></YHTML>");
		connectionLabel.addMouseListener(this);

		printTab.add(connectionLabel, new AbsoluteConstraints(549, 198, -1, -1));

		tabs.addTab("Impresión", printTab);

		contentPanel.add(tabs, new AbsoluteConstraints(5, -1, 740, 480));

		modalityLabel.setText("Modalidad...");
		contentPanel.add(modalityLabel, new AbsoluteConstraints(30, 490, -1, -1));

		buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		backButton.setText("< Atrás");
		backButton.addActionListener(this);

		buttonsPanel.add(backButton);

		nextButton.setText("Siguiente >");
		nextButton.addActionListener(this);

		buttonsPanel.add(nextButton);

		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);

		buttonsPanel.add(cancelButton);

		contentPanel.add(buttonsPanel, new AbsoluteConstraints(414, 477, 320, 30));

		getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 750, 513));

		pack();
	}

	/**
	 * Routes each button and menu action to its handler by comparing the source by identity. A
	 * control not listed here is silently ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource() == searchButton)
			searchClient(evt);
		else if (evt.getSource() == viewDataButton)
			showClientDetails(evt);
		else if (evt.getSource() == branchAddressButton)
			chooseBranchAddress(evt);
		else if (evt.getSource() == headOfficeButton)
			useHeadOfficeAddress(evt);
		else if (evt.getSource() == issueDateButton)
			chooseIssueDate(evt);
		else if (evt.getSource() == dueDateButton)
			chooseDueDate(evt);
		else if (evt.getSource() == paymentTermsButton)
			choosePaymentCondition(evt);
		else if (evt.getSource() == clearPaymentButton)
			clearPaymentCondition(evt);
		else if (evt.getSource() == productButton)
			addProduct(evt);
		else if (evt.getSource() == serviceButton)
			addService(evt);
		else if (evt.getSource() == invoiceButton)
			addInvoice(evt);
		else if (evt.getSource() == freeItemButton)
			addFreeItem(evt);
		else if (evt.getSource() == discountButton)
			addDiscount(evt);
		else if (evt.getSource() == surchargeButton)
			addSurcharge(evt);
		else if (evt.getSource() == periodButton)
			choosePeriod(evt);
		else if (evt.getSource() == branchButton)
			chooseBranch(evt);
		else if (evt.getSource() == sellerButton)
			chooseSeller(evt);
		else if (evt.getSource() == printButton)
			handlePrint(evt);
		else if (evt.getSource() == saveButton)
			handleSave(evt);
		else if (evt.getSource() == backButton)
			goBack(evt);
		else if (evt.getSource() == nextButton)
			goNext(evt);
		else if (evt.getSource() == cancelButton)
			cancelRequest(evt);
		else if (evt.getSource() == assignInvoiceItem)
			assignInvoice(evt);
	}

	@Override
	public void itemStateChanged(ItemEvent evt)
	{
		// Only two item sources are registered: the annulment radio, whose handler is empty, and
		// the prices-with-VAT checkbox.
		if (evt.getSource() == annulmentRadio)
			onModalityChanged(evt);
		else if (evt.getSource() == vatPricesCheck)
			onPricesWithVatChanged(evt);
	}

	@Override
	public void keyPressed(KeyEvent evt)
	{
		// Only the line table registers a key listener, for deleting a line.
		if (evt.getSource() == lineTable)
			onTableKeyPressed(evt);
	}

	@Override
	public void keyReleased(KeyEvent evt)
	{
	}

	@Override
	public void keyTyped(KeyEvent evt)
	{
	}

	@Override
	public void mouseClicked(MouseEvent evt)
	{
		// Clicks on the line table lead to editing on double click. Clicks on the red connection
		// label open the interruption explanation.
		if (evt.getSource() == lineTable)
			onTableDoubleClick(evt);
		else if (evt.getSource() == connectionLabel)
			showInterruptedMessage(evt);
	}

	@Override
	public void mouseEntered(MouseEvent evt)
	{
	}

	@Override
	public void mouseExited(MouseEvent evt)
	{
	}

	@Override
	public void mousePressed(MouseEvent evt)
	{
		// The popup is shown on press, so it appears without waiting for a full click on the "..."
		// button.
		if (evt.getSource() == moreButton)
			showPopupMenu(evt);
	}

	@Override
	public void mouseReleased(MouseEvent evt)
	{
	}

	@Override
	public void mouseDragged(MouseEvent evt)
	{
	}

	@Override
	public void mouseMoved(MouseEvent evt)
	{
		// Mouse movement over the table updates the tooltip for the row and column under the
		// pointer.
		if (evt.getSource() == lineTable)
			updateTooltip(evt);
	}

	@Override
	public void windowActivated(WindowEvent evt)
	{
	}

	@Override
	public void windowClosed(WindowEvent evt)
	{
	}

	@Override
	public void windowClosing(WindowEvent evt)
	{
		// The window listener is registered on this dialog, so the source check passes for its own
		// closing event.
		if (evt.getSource() == this)
			onClose(evt);
	}

	@Override
	public void windowDeactivated(WindowEvent evt)
	{
	}

	@Override
	public void windowDeiconified(WindowEvent evt)
	{
	}

	@Override
	public void windowIconified(WindowEvent evt)
	{
	}

	@Override
	public void windowOpened(WindowEvent evt)
	{
	}

	/**
	 * Saves, then refreshes so the controls reflect the new saved or connectionLost state, and
	 * moves focus to Print.
	 */
	private void handleSave(ActionEvent evt)
	{
		saveDocument();
		refreshControls();
		printButton.requestFocus();
	}

	/**
	 * Prints either locally through the previewer or, when AppContext.remotePrinting is set, by
	 * sending a PrintRequest to an assignee. printed is set only when the chosen path finishes
	 * without returning early.
	 */
	private void handlePrint(ActionEvent evt)
	{
		if (! AppContext.remotePrinting)
		{
			if (!previewer.printDocument())
				return;
		}
		else
		{
			// The assignee comes from the document type's default. When there is none, the user
			// picks one, and cancelling that choice aborts printing.
			Impresora assignee = DocumentTypes.defaultAssignee(document.documentType);

			if (assignee == null)
			{
				ClientSelectDialog4 dlg = new ClientSelectDialog4(this, true);
				if (dlg.getSelectedClient() == null)
					return;
				assignee = (Impresora)dlg.getSelectedClient();
			}

			PrintRequest req = new PrintRequest();
			// The request carries the number returned by saveRequest, which is why Print is
			// enabled only once the document is saved.
			req.number = document.number;
			req.documentType = document.documentType;
			req.assigneeId = assignee.id;
			try
			{
				AppContext.DataAccess.print(AppContext.Session, req);
			}
			catch(Exception exc)
			{
				UtilI.showError(this, exc);
				return;
			}
		}

		printed = true;
		nextButton.requestFocus();
	}

	/**
	 * Removes the payment condition and empties its field. document.paymentDays and the due date
	 * are left as they were.
	 */
	private void clearPaymentCondition(ActionEvent evt)
	{
		document.clearPaymentCondition();
		paymentTermsField.setText("");
		refreshControls();
	}

	/**
	 * Lets the user pick a payment condition, fetches its detail lines from the catalog, and then
	 * applies the condition's days to the due date. For example, 30 days on an issue date of the
	 * 1st gives a due date of the 31st.
	 */
	private void choosePaymentCondition(ActionEvent evt)
	{
		PaymentTermSearchDialog dlg = new PaymentTermSearchDialog(this, true);
		if (dlg.getResult() == null)
			return;
		PaymentCondition pc = (PaymentCondition)dlg.getResult();
		PaymentConditionDetail detail;
		try
		{
			// The detail is fetched before anything on the document changes, so a failed call
			// leaves the previous condition intact.
			detail = AppContext.CatalogService.getPaymentConditionDetail(AppContext.Session, pc.id);
		}
		catch(Exception exc)
		{
			UtilI.showError(this, exc);
			return;
		}
		document.setPaymentCondition(pc, detail);
		paymentTermsField.setText(pc.description);
		applyPaymentDays(pc.days);
		refreshControls();
	}

	/**
	 * applySeller sets both the seller id and the seller's printed name on the document.
	 */
	private void chooseSeller(ActionEvent evt)
	{
		SellerSelectionDialog dlg = new SellerSelectionDialog(this, true);
		if (dlg.getSelected() == null)
			return;
		applySeller((Seller)dlg.getSelected());
	}

	/**
	 * Adds a line with no catalog item. The user enters the quantity first, with default "1" and
	 * DocumentTypes.QUANTITY_DECIMALS decimals, then fills the rest in ProductLineDialog.
	 * Cancelling either prompt adds nothing.
	 */
	private void addFreeItem(ActionEvent evt)
	{
		BigDecimal bdQuantity = UtilI.askDecimal(
			this,
			"Cantidad",
			"1",
			0L,
			false,
			DocumentTypes.QUANTITY_DECIMALS);
		if (bdQuantity == null)
			return;
		DocumentLine line = new DocumentLine();
		// Lines are numbered from 1. With 3 lines already present, the new one gets number 4.
		line.lineNumber = document.lines.size()+1;
		line.quantity = bdQuantity;
		ProductLineDialog dlg = new ProductLineDialog(this, true, line, document, companyKind);
		if (dlg.getResult() == null)
			return;
		line = (DocumentLine)dlg.getResult();
		document.addLine(line);
		refreshTotals();
		UtilI.scrollToEnd(tableScroll);
		refreshControls();
	}

	/**
	 * The chosen period is kept in accountingPeriod, so it also applies to the next request after
	 * resetWizard.
	 */
	private void choosePeriod(ActionEvent evt)
	{
		AccountingPeriodPicker dlg = new AccountingPeriodPicker(this, true);

		if (dlg.getSelected() == null)
			return;
		accountingPeriod = (AccountingPeriod)dlg.getSelected();
		document.periodId = accountingPeriod.id;
		periodField.setText("" + accountingPeriod);
	}

	/**
	 * Switches the document between VAT-inclusive (1) and net (0) prices and recalculates every
	 * existing line before redrawing.
	 */
	private void onPricesWithVatChanged(ItemEvent evt)
	{
		if (vatPricesCheck.isSelected())
			document.pricesWithVat = 1;
		else document.pricesWithVat = 0;
		document.recalculatePrices();
		refreshTotals();
		refreshControls();
	}

	/**
	 * Adds a catalog product as a service line. The product's kind becomes the line type, the
	 * price is taken in the document's VAT mode, and the user finishes the line in
	 * DocumentLineDialog.
	 */
	private void addService(ActionEvent evt)
	{
		BigDecimal bdQuantity = UtilI.askDecimal(
			this,
			"Cantidad",
			"1",
			0L,
			false,
			DocumentTypes.QUANTITY_DECIMALS);
		if (bdQuantity == null)
			return;
		DocumentLine line = new DocumentLine();
		line.lineNumber = document.lines.size()+1;
		line.quantity = bdQuantity;
		ProductSearchDialog dlg = new ProductSearchDialog(this, true);
		if (dlg.getSelectedProduct() == null)
			return;
		Product2 product = dlg.getSelectedProduct();
		line.description = product.name;
		line.itemId = product.id;
		line.lineType = product.kind;
		line.code = product.code;
		line.unitPrice = product.getPrice(document.pricesWithVat);
		line.tax = new Impuesto(product.taxCode);
		DocumentLineDialog dlg2 = new DocumentLineDialog(this, true, line, document, companyKind);
		if (dlg2.getResult() == null)
			return;
		line = (DocumentLine)dlg2.getResult();
		document.addLine(line);
		refreshTotals();
		UtilI.scrollToEnd(tableScroll);
		refreshControls();
	}

	/**
	 * Adds a surcharge chosen from SurchargeDialog with quantity 1. document.buildLines may expand
	 * it into several lines, and each returned line is appended in order.
	 */
	private void addSurcharge(ActionEvent evt)
	{
		SurchargeDialog dlg = new SurchargeDialog(this, true);
		if (dlg.getResult() == null)
			return;
		Product2 product = (Product2)dlg.getResult();
		DocumentLine line = new DocumentLine();
		line.quantity = new BigDecimal("1");
		// The number is taken from getDetails() rather than lines, unlike the product handlers.
		line.lineNumber = document.getDetails().size()+1;
		line.description = product.name;
		line.itemId = product.id;
		line.lineType = product.kind;
		line.subKind = product.subKind;
		line.percent = product.percent;
		line.tax = new Impuesto(product.taxCode);
		Vector v = document.buildLines(line, product);
		for (Iterator i=v.iterator(); i.hasNext(); )
		{
			line = (DocumentLine)i.next();
			document.addLine(line);
		}
		refreshTotals();
		UtilI.scrollToEnd(tableScroll);
		refreshControls();
	}

	/**
	 * Adds a discount the same way as addSurcharge. When the first built line has a zero percent
	 * and a total of at most 1, the last table row is selected and opened for editing so that an
	 * amount can be entered. For example, a fixed discount built with total 0 opens the editor
	 * immediately.
	 */
	private void addDiscount(ActionEvent evt)
	{
		SelectDiscountDialog dlg = new SelectDiscountDialog(this, true);
		if (dlg.getSelection() == null)
			return;
		Product2 clase = (Product2)dlg.getSelection();
		DocumentLine line = new DocumentLine();
		line.quantity = new BigDecimal("1");
		line.lineNumber = document.getDetails().size()+1;
		line.description = clase.name;
		line.itemId = clase.id;
		line.lineType = clase.kind;
		line.subKind = clase.subKind;
		line.percent = clase.percent;
		line.tax = new Impuesto(clase.taxCode);
		Vector v = document.buildLines(line, clase); // para que cree los detalles
		for (Iterator i=v.iterator(); i.hasNext(); )
		{
			line = (DocumentLine)i.next();
			document.addLine(line);
		}
		refreshTotals();
		UtilI.scrollToEnd(tableScroll);
		refreshControls();
		if (((DocumentLine)v.get(0)).percent.compareTo(BigDecimal.ZERO) == 0 &&
			((DocumentLine)v.get(0)).total.compareTo(BigDecimal.ONE) <= 0)
		{
			// The new lines are appended at the end, so the last row of the model is the one just
			// added.
			lineTable.setRowSelectionInterval(lineTable.getModel().getRowCount()-1, lineTable.getModel().getRowCount()-1);
			editSelectedLine();
		}
	}

	/**
	 * Opens the editor matching the selected line's type and writes the result back at the same
	 * index. Type 0 uses ProductLineDialog, type 4 uses DocumentLineDialog, and any other type
	 * (discounts, surcharges) uses DocumentChargeDialog.
	 */
	private void editSelectedLine()
	{
		int i = lineTable.getSelectedRow();
		if (i == -1)
			return;
		DocumentLine line = (DocumentLine)document.lines.get(i);
		if (line.lineType == 0) // producto
		{
			ProductLineDialog dlg = new ProductLineDialog(this, true, line, document, companyKind);
			if (dlg.getResult() == null)
				return;
			line = (DocumentLine)dlg.getResult();
		}
		else if (line.lineType == 4)
		{
			DocumentLineDialog dlg = new DocumentLineDialog(this, true, line, document, companyKind);
			if (dlg.getResult() == null)
				return;
			line = (DocumentLine)dlg.getResult();
		}
		else
		{
			DocumentChargeDialog dlg = new DocumentChargeDialog(this, true, line, companyKind);
			if (dlg.getResult() == null)
				return;
			line = dlg.getResult();
		}
		// Replacing at the original index keeps line order and numbering stable. Totals are
		// recomputed by the refresh that follows.
		document.replaceLine(line, i);
		refreshTotals();
		refreshControls();
	}

	/**
	 * Adds a catalog product line. The quantity is asked first, then the product; its code, unit,
	 * price in the current VAT mode and tax are copied before the user adjusts the line in
	 * ProductLineDialog.
	 */
	private void addProduct(ActionEvent evt)
	{
		BigDecimal bdQuantity = UtilI.askDecimal(
			this,
			"Cantidad",
			"1",
			0L,
			false,
			DocumentTypes.QUANTITY_DECIMALS);
		if (bdQuantity == null)
			return;
		DocumentLine line = new DocumentLine();
		line.lineNumber = document.lines.size()+1;
		line.quantity = bdQuantity;
		ProductSearchDialog dlg = new ProductSearchDialog(this, true);
		if (dlg.getSelectedProduct() == null)
			return;
		Product2 product = dlg.getSelectedProduct();
		line.description = product.name;
		line.itemId = product.id;
		line.code = product.code;
		line.unit = product.unit.name;
		line.unitPrice = product.getPrice(document.pricesWithVat);
		line.tax = new Impuesto(product.taxCode);
		ProductLineDialog dlg2 = new ProductLineDialog(this, true, line, document, companyKind);
		if (dlg2.getResult() == null)
			return;
		line = (DocumentLine)dlg2.getResult();
		document.addLine(line);
		refreshTotals();
		UtilI.scrollToEnd(tableScroll);
		refreshControls();
	}

	/**
	 * Shows either the client's own address or the selected branch, including the commune name
	 * fetched remotely. The arrow labels and the default-billing checkbox mark which address is in
	 * use.
	 */
	private void showSelectedAddress()
	{
		if (selectedAddress == null)
		{
			addressField.setText(client.address);
			String comuna;
			try
			{
				comuna = AppContext.DataAccess.getCommuneName(AppContext.Session, client.communeId);
			}
			catch(Exception exc)
			{
				UtilI.showError(this, exc);
				return;
			}
			communeField.setText(comuna);
			phone1Field.setText(client.phone1);
			phone2Field.setText(client.phone2);
			headOfficeArrow.setVisible(true);
			branchArrow.setVisible(false);
			// For the client's own address the box starts checked and is cleared as soon as any
			// branch is flagged compraAqui == 1. For example, three branches with the second
			// flagged leave it unchecked.
			sameAsDefaultCheck.setSelected(true);
			for (int i=0; i<client.branches.size(); i++)
			{
				Sucursal branch = (Sucursal)client.branches.get(i);
				if (branch.compraAqui == 1) // si hay otra que sea defecto
				{
					sameAsDefaultCheck.setSelected(false);
					break;
				}
			}
			// Returns early so that the branch rendering below runs only when a branch is
			// selected.
			return;
		}
		addressField.setText(selectedAddress.direccion);
		String comuna;
		try
		{
			comuna = AppContext.DataAccess.getCommuneName(AppContext.Session, selectedAddress.idComuna);
		}
		catch(Exception exc)
		{
			UtilI.showError(this, exc);
			return;
		}
		communeField.setText(comuna);
		phone1Field.setText(selectedAddress.fono1);
		phone2Field.setText(selectedAddress.fono2);
		headOfficeArrow.setVisible(false);
		branchArrow.setVisible(true);
		// A branch shows as the default billing address only when its own compraAqui flag is 1.
		sameAsDefaultCheck.setSelected(selectedAddress.compraAqui == 1);
	}

	/**
	 * Lets the user pick one of the client's branches, then reloads the client's branch list so
	 * that the default flags shown match the stored data.
	 */
	private void chooseBranchAddress(ActionEvent evt)
	{
		SeleccionClienteDialog dlg = new SeleccionClienteDialog(this, true, client.id);
		if (dlg.obtenerSucursal() == null)
			return;
		selectedAddress = dlg.obtenerSucursal();
		try
		{
			client.branches = AppContext.DataAccess.getClientBranches(AppContext.Session, client.id);
		}
		catch(Exception exc)
		{
			UtilI.showError(this, exc);
			return;
		}
		showSelectedAddress();
	}

	/**
	 * Clearing selectedAddress switches the display and the later receiver snapshot back to the
	 * client's own address.
	 */
	private void useHeadOfficeAddress(ActionEvent evt)
	{
		selectedAddress = null;
		showSelectedAddress();
	}

	/**
	 * Opens the client record for the current id, then reloads the client so the wizard shows the
	 * data as now stored. If the reload fails or finds the client incomplete, the client is
	 * cleared.
	 */
	private void showClientDetails(ActionEvent evt)
	{
		new ClientDialog(this, true, client.id, false);
		loadClient(client.id);
		refreshControls();
	}

	private void onTableDoubleClick(MouseEvent evt)
	{
		// Editing by double click is blocked in annulment, where the lines must stay identical to
		// the annulled document.
		if (evt.getClickCount() == 2 && document.modality != Invoice.ANNULMENT)
		{
			editSelectedLine();
			return;
		}
	}

	private void goBack(ActionEvent evt)
	{
		// Steps back one tab. The lower bound is enforced by refreshControls, which disables Back
		// at step 0 and after saving.
		quantityDecimals--;
		refreshControls();
	}

	private void searchClient(ActionEvent evt)
	{
		ClientSelectDialog dlg = new ClientSelectDialog(this, true);
		// -1 is the no-selection result of the client search dialog.
		if (dlg.getSelectedId() == -1)
			return;
		if (!loadClient(dlg.getSelectedId()))
			return;
		nextButton.requestFocus();
	}

	/**
	 * Loads a client's billing data for this document type and branch, fills the client fields,
	 * picks the address and applies the client's payment condition. Returns false, after clearing
	 * the client, when the call fails, returns nothing, or the client lacks required data.
	 */
	private boolean loadClient(int clientId)
	{
		Balance x;
		try
		{
			// The branch id is part of the query, so changing the branch after a client is loaded
			// does not reload the client's billing data.
			x = AppContext.DataAccess.getClientBilling(AppContext.Session, clientId, document.documentType, document.branchId);
		}
		catch(Exception exc)
		{
			UtilI.showError(this, exc);
			return false;
		}
		if (x == null)
		{
			clearClientData();
			return false;
		}
		// Clients without their required data are refused, because their details would go onto a
		// tax document.
		if (!x.client.isComplete())
		{
			UtilI.showMessage(
				this,
				"A este cliente no se le han registrado datos relevantes.\n" +
					"Debe hacerse antes de emitir documentos tributarios.");
			clearClientData();
			return false;
		}
		client = x.client;
		rutField.setText(client.rut);
		clientNameField.setText(client.name);
		shortNameField.setText(client.shortName);
		notesArea.setText(Util.toDisplayText(client.notes));
		attentionField.setText(client.attention);
		// Setting clientId here is what later makes chooseReferenceDocument check that referenced
		// invoices belong to this client.
		document.clientId = client.id;
		selectedAddress = null;
		// Preselects the first branch flagged compraAqui == 1 as the billing address. With no
		// flagged branch the client's own address is used.
		for (int i=0; i<client.branches.size(); i++)
		{
			Sucursal branch = (Sucursal)client.branches.get(i);
			if (branch.compraAqui == 1)
			{
				selectedAddress = branch;
				break;
			}
		}
		showSelectedAddress();
		PaymentCondition pc = x.paymentCondition;
		PaymentConditionDetail detail = x.paymentDetail;
		// The client's payment condition replaces any condition already set on the document, and
		// the due date is recomputed from its days.
		document.setPaymentCondition(pc, detail);
		paymentTermsField.setText(pc.description);
		applyPaymentDays(pc.days);
		refreshControls();
		return true;
	}

	/**
	 * Rebuilds the line table from the document. It builds an 8-column row per line, marks
	 * reference origins and catalog mismatches, formats the numbers, drops the code column when
	 * settings hide it, and finally refreshes the related-invoices field.
	 */
	private void refreshLineTable()
	{
		try
		{
			// Printer defaults are loaded before each rebuild. If that fails, the table is left
			// unchanged.
			InvoicePrinter4.loadDefaults();
		}
		catch(Exception exc)
		{
			UtilI.showError(this, exc);
			return;
		}
		Vector v = document.getDetails();
		Informe dat = new Informe();
		int j = 1;
		for (int i=0; i<v.size(); i++)
		{
			DocumentLine line = (DocumentLine)v.get(i);
			Object[] s = new Object[8];
			String refs = "";
			// Each reference renders as prefix, number, dash and line, and several references are
			// joined by commas. An invoice number wins over a document number, which wins over the
			// "other" fields.
			for (int k=0; k<line.references.size(); k++)
			{
				if (refs.length() > 0)
					refs += ",";
				LineDetail det = (LineDetail)line.references.get(k);
				if (det.invoiceNumber > 0L)
					refs += DocumentTypes.prefix(det.invoiceType)+det.invoiceNumber+"-"+det.invoiceLine;
				else if (det.documentNumber > 0L)
					refs += DocumentTypes.prefix(det.documentType)+det.documentNumber+"-"+det.documentLine;
				else refs += DocumentTypes.prefix(det.otherType)+det.otherNumber+"-"+det.otherLine;
			}
			// Lines without references fall back to the invoice or other number stored on the line
			// itself, without a line suffix. This is how assignInvoice's hand-assigned invoices
			// show up.
			if (line.references.size() == 0)
			{
				if (line.invoiceNumber > 0L)
					refs = DocumentTypes.prefix(line.invoiceType)+line.invoiceNumber;
				else if (line.otherNumber > 0L)
					refs = DocumentTypes.prefix(line.otherType)+line.otherNumber;
			}
			s[1] = refs;
			// Only item lines take a running number. Discounts and surcharges decrement j, which
			// cancels the increment at the end of the loop. For example, item, discount, item
			// shows as "1.-", "Descuento (neto)", "2.-".
			if (Product2.isItem(line.lineType))
			{
				s[0] = j+".-";
				s[2] = line.quantity;
				s[5] = line.unitPrice;
				s[7] = line.total;
			}
			else
			{
				s[2] = "";
				s[5] = "";
				if (line.lineType == 2) // descuento
				{
					s[0] = "Descuento (neto)";
					if (line.tax.exempt == 1)
						s[0] = "Descuento (exento)";
					// Discount totals are shown negated, so they read as deductions in the Total
					// column.
					s[7] = line.total.negate();
					if (line.percent.compareTo(new BigDecimal("0")) != 0)
						s[5] = "-"+Util.getCifraConPuntos(line.percent, 0)+"%";
				}
				else if (line.lineType == 1) // recargo
				{
					s[0] = "Recargo (neto)";
					if (line.tax.exempt == 1)
						s[0] = "Recargo (exento)";
					s[7] = line.total;
					if (line.percent.compareTo(new BigDecimal("0")) != 0)
						s[5] = Util.getCifraConPuntos(line.percent, 0)+"%";
				}
				j--;
			}
			s[3] = line.code;
			s[4] = line.description;
			// Lines tied to a catalog item are compared with the current catalog code and name. A
			// field that differs gets a "(*)" prefix, marking text changed on this document.
			if (line.itemId != 0) // si tiene codigo
			{
				String catDesc;
				String catName;
				try
				{
					catDesc = AppContext.CatalogService.getItemCode(AppContext.Session, line.itemId);
					catName = AppContext.CatalogService.getItemName(AppContext.Session, line.itemId);
				}
				catch(Exception exc)
				{
					UtilI.showError(this, exc);
					return;
				}
				// Two catalog calls per item line mean the redraw makes remote requests
				// proportional to the number of lines. Any failure aborts the whole redraw.
				if (!catDesc.equals(line.code))
					s[3] = "(*)"+line.code;
				if (!catName.equals(line.description))
					s[4] = "(*)"+line.description;
			}
			s[6] = "";
			if (line.discountPercent.compareTo(new BigDecimal("0")) != 0 )
				s[6] = Util.getCifraConPuntos(line.discountPercent,0)+"%";

			dat.agregarFila(Util.toVector(s));
			j++;
		}
		// Column order here must match the width arrays below and the indices used in s[].
		dat.setTitulosColumnas(new String[] { " ", "Det.Orig", "Cantidad", "Código", "Ítem", "Precio Unit.", "% desc", "Total" });
		dat.setTipoCol(2, Informe.COL_CANT);
		dat.setTipoCol(5, Informe.COL_PREC);
		dat.formatearCifras(new int[] {2, 5, 6, 7});
		if (settings.showItemCode == 1)
		{
			// Both width arrays add up to 100. Without the Código column, its 12 is spread over
			// the Ítem column (30 to 41) and Cantidad (10 to 11).
			int r[] = { 6, 13, 10, 12, 30, 10, 8, 11 };
			UtilI.fillTable(lineTable, r, dat);
		}
		else
		{
			dat.eliminarColumna("Código", true);
			int r[] = {
				6, 13, 11, 41, 10, 8, 11 };
			UtilI.fillTable(lineTable, r, dat);
		}
		refreshReferences();
	}

	/**
	 * Collects each distinct referenced document from line references and hand-assigned invoices,
	 * keyed by number and type, and writes their description into the read-only references field.
	 * goNext copies that text into facturasRelacionadas at step 2.
	 */
	private void refreshReferences()
	{
		Vector v = new Vector();
		for (int i=0; i<document.getLines().size(); i++)
		{
			DocumentLine line = (DocumentLine)document.getLines().get(i);
			for (int j=0; j<line.references.size(); j++)
			{
				LineDetail det = (LineDetail)line.references.get(j);
				if (det.invoiceNumber > 0L)
				{
					// CreditNote.contains prevents duplicates, so ten lines from the same invoice
					// produce one entry.
					if (!CreditNote.contains(det.invoiceNumber, det.invoiceType, v))
						v.add(new CreditNote(0, det.invoiceNumber, det.invoiceType));
				}
				else if (det.documentNumber > 0L)
				{
					if (!CreditNote.contains(det.documentNumber, det.documentType, v))
						v.add(new CreditNote(0, det.documentNumber, det.documentType));
				}
				else if (det.otherNumber > 0L)
				{
					if (!CreditNote.contains(det.otherNumber, det.otherType, v))
						v.add(new CreditNote(0, det.otherNumber, det.otherType));
				}
			}
			if (line.invoiceNumber > 0L)
			{
				if (!CreditNote.contains(line.invoiceNumber, line.invoiceType, v))
					v.add(new CreditNote(0, line.invoiceNumber, line.invoiceType));
			}
			else if (line.otherNumber > 0L)
			{
				if (!CreditNote.contains(line.otherNumber, line.otherType, v))
					v.add(new CreditNote(0, line.otherNumber, line.otherType));
			}
		}
		referencesField.setText(CreditNote.describe(v));
	}

	/**
	 * Resets the totals and header fields of the form to empty or zero. The issue date is kept,
	 * the VAT checkbox is synced to the document, and the now empty line table is redrawn.
	 */
	private void clearDocumentFields()
	{
		if (document.issueDate != null)
			issueDateField.setText("" + document.issueDate);
		else issueDateField.setText("");
		dueDateField.setText("");
		rutField.setText("");
		clientNameField.setText("");
		shortNameField.setText("");
		notesArea.setText("");
		globalDiscountField.setText("0");
		globalSurchargeField.setText("0");
		exemptField.setText("0");
		netField.setText("0");
		vatField.setText("0");
		taxField.setText("0");
		totalField.setText("0");
		// Setting the checkbox fires onPricesWithVatChanged when the selection actually changes,
		// which also recalculates the document.
		vatPricesCheck.setSelected(document.pricesWithVat == 1);
		commentField.setText("");
		erratasText.setText("");
		attentionField.setText("");
		paymentTermsField.setText("");
		dispatchField.setText("");
		referencesField.setText("");
		purchaseOrderField.setText("");
		periodField.setText("");
		refreshLineTable();
	}

	/**
	 * Copies the document's computed totals into the read-only total fields and redraws the lines.
	 * Every handler that changes lines calls this afterwards.
	 */
	private void refreshTotals()
	{
		globalDiscountField.setText("" + document.totals.globalDiscount);
		globalSurchargeField.setText("" + document.totals.globalSurcharge);
		exemptField.setText("" + document.totals.exempt);
		netField.setText("" + document.totals.net);
		vatField.setText("" + document.totals.vat);
		taxField.setText("" + document.totals.otherTaxes);
		totalField.setText("" + document.totals.total);
		refreshLineTable();
	}

	private void onTableKeyPressed(KeyEvent evt)
	{
		// Deleting with the keyboard is blocked in annulment, for the same reason as editing by
		// double click.
		if (evt.getKeyCode() == 127 && document.modality != Invoice.ANNULMENT) // DEL
		{
			int i = lineTable.getSelectedRow();
			if (i == -1)
				return;
			// The selected row is used as the index into the document's lines, which holds because
			// refreshLineTable adds one row per line in order.
			document.removeLine(i);
			refreshTotals();
			refreshControls();
			return;
		}
	}

	/**
	 * Stores the payment days and derives the due date from the issue date. For example, an issue
	 * date of the 10th with 15 days gives the 25th.
	 */
	private void applyPaymentDays(int days)
	{
		document.paymentDays = days;
		document.dueDate = UtilFechas.sumarDias(document.issueDate, days);
		dueDateField.setText("" + document.dueDate);
		productButton.requestFocus();
	}

	/**
	 * Converts a picked due date back into payment days relative to the issue date. A date before
	 * the issue date gives negative days and is rejected.
	 */
	private void chooseDueDate(ActionEvent evt)
	{
		VObtFecha dlg = new VObtFecha(this, true, document.dueDate);
		if (dlg.get() == null)
			return;
		int days = UtilFechas.getDiasDif(dlg.get(), document.issueDate);
		if (days < 0)
		{
			UtilI.showWarning(this, "La fecha de vencimiento no puede ser anterior a la de emisión");
			return;
		}
		applyPaymentDays(days);
	}

	/**
	 * Changes the issue date, refusing past dates for users without permission 900. "Past" means
	 * earlier than a new Fecha(), the same default resetWizard uses. The stored payment days are
	 * reapplied, so the due date moves with the issue date.
	 */
	private void chooseIssueDate(ActionEvent evt)
	{
		VObtFecha dlg = new VObtFecha(this, true, document.issueDate);
		if (dlg.get() == null)
			return;
		if (!Permiso.ok(900))
			if (dlg.get().compareTo(new Fecha()) < 0)
			{
				UtilI.showWarning(this, "No tiene permiso para emitir notas de crédito ni débito de días anteriores.");
				return;
			}
		// date and issueDate are kept equal, as in resetWizard.
		document.issueDate = document.date = dlg.get();
		issueDateField.setText("" + document.issueDate);
		applyPaymentDays(document.paymentDays);
	}

	/**
	 * Validates and finishes the current step, then advances. Each branch returns early on a
	 * validation failure without changing the step. At step 3 the wizard restarts through
	 * resetWizard instead of advancing.
	 */
	private void goNext(ActionEvent evt)
	{
		// Pending edits in text fields are committed first, so their values are current when read
		// below.
		UtilI.commitEdits(this);
		// b0 is true for every valued modality, that is, all except errata. Errata documents hide
		// the add buttons, the VAT option, the payment condition and the due date.
		boolean b0 = annulmentRadio.isSelected() || returnRadio.isSelected() || priceCorrectionRadio.isSelected() || quantityCorrectionRadio.isSelected();
		if (quantityDecimals == 0)
		{
			if (rutField.getText().length() == 0)
			{
				UtilI.showMessage(this, "Indique el cliente");
				return;
			}
			addButtonsPanel.setVisible(b0);
			vatPricesPanel.setVisible(b0);
			paymentTermsLabel.setVisible(b0);
			paymentTermsField.setVisible(b0);
			paymentTermsButton.setVisible(b0);
			clearPaymentButton.setVisible(b0);
			dueDateLabel.setVisible(b0);
			dueDateField.setVisible(b0);
			dueDateButton.setVisible(b0);
			if (creditNoteRadio.isSelected())
				document.creditNoteType = DocumentTypes.CREDIT_NOTE;
			else document.creditNoteType = DocumentTypes.ELECTRONIC_CREDIT_NOTE;
			if (annulmentRadio.isSelected())
			{
				document.modality = Invoice.ANNULMENT;
				// Every valued modality puts the line table back in the scroll pane. This undoes
				// an earlier errata choice that had replaced it with the text area.
				tableScroll.setViewportView(lineTable);
				modalityLabel.setText("NOTA DE CRÉDITO x ANULACIÓN");
			}
			else if (priceCorrectionRadio.isSelected())
			{
				document.modality = Invoice.PRICE_CORRECTION;
				tableScroll.setViewportView(lineTable);
				modalityLabel.setText("NOTA DE CRÉDITO x CORRECCIÓN DE PRECIO");
			}
			else if (returnRadio.isSelected())
			{
				document.modality = Invoice.RETURN;
				tableScroll.setViewportView(lineTable);
				modalityLabel.setText("NOTA DE CRÉDITO x DEVOLUCIÓN");
			}
			else if (quantityCorrectionRadio.isSelected())
			{
				document.modality = Invoice.QUANTITY_CORRECTION;
				tableScroll.setViewportView(lineTable);
				modalityLabel.setText("NOTA DE CRÉDITO x CORRECCIÓN DE CANTIDAD");
			}
			else if (errataRadio.isSelected())
			{
				document.modality = Invoice.ERRATA;
				tableScroll.setViewportView(erratasText);
				modalityLabel.setText("NOTA DE CRÉDITO TIPO FE DE ERRATAS");
				// Errata notes carry no payment condition, so any condition loaded with the client
				// is removed.
				clearPaymentCondition(null);
			}
			else
			{
				UtilI.showMessage(this, "Indique MODALIDAD");
				return;
			}
			tableScroll.revalidate();
			pack();
			repaint();
			// The modality is fixed once step 0 is passed. Only resetWizard re-enables these
			// radios, so going back cannot change it.
			annulmentRadio.setEnabled(false);
			priceCorrectionRadio.setEnabled(false);
			quantityCorrectionRadio.setEnabled(false);
			returnRadio.setEnabled(false);
			errataRadio.setEnabled(false);
			try
			{
				// The receiver data is copied from the client and the chosen address at this
				// point. Address changes made after leaving step 0 do not reach the document.
				InvoiceHelper.fillSnapshotFromEntity(document.receiverData, client, selectedAddress);
			}
			catch(Exception exc)
			{
				UtilI.showError(this, exc);
				return;
			}
			// When no seller has been chosen, the client's assigned seller becomes the document's
			// seller.
			if (document.sellerId == 0)
			{
				Seller seller;
				try
				{
					seller = AppContext.CatalogService.getSeller(AppContext.Session, client.sellerCode);
				}
				catch(Exception exc)
				{
					UtilI.showError(this, exc);
					return;
				}
				applySeller(seller);
			}
		}
		else if (quantityDecimals == 1)
		{
			if (document.modality != Invoice.ERRATA)
			{
				// Valued modalities need at least one line, no negative total, and an originating
				// document for every line that requires one.
				if (document.getDetails().size() == 0)
				{
					UtilI.showMessage(this, "Debe agregar algún Detalle.");
					return;
				}
				if (document.hasNegativeTotal())
				{
					UtilI.showMessage(this, "Hay un total negativo, eso no es admisible.");
					return;
				}
				if (document.hasMissingReferences())
				{
					UtilI.showMessage(this, "Favor indicar documento referido original "+
						"para el detalle que le falte.\n" +
						"Seleccione detalle y use opción \"asignar factura\" "+
						"en el botón de 3 puntitos.");
					return;
				}
			}
			else // errata
			{
				if (erratasText.getText().length() == 0)
				{
					UtilI.showWarning(this, "Debe indicar el texto de la nota de crédito");
					return;
				}
				// For errata, the free text entered by the user is the document's content.
				document.textoNota = Util.formatear(erratasText.getText());
			}
			// When no period was chosen or carried over, the one matching the issue date is used
			// and is then kept for later requests.
			if (accountingPeriod == null)
			{
				try
				{
					accountingPeriod = AppContext.CatalogService.getAccountingPeriod(AppContext.Session, document.issueDate);
				}
				catch(Exception exc)
				{
					UtilI.showError(this, exc);
					return;
				}
				document.periodId = accountingPeriod.id;
				periodField.setText("" + accountingPeriod);
			}
			// Caps the referenced quantity at the line's quantity for item lines with a single
			// reference. For example, a reference to 5 units on a line now holding 3 is reduced to
			// 3.
			for (int i=0; i<document.lines.size(); i++)
			{
				DocumentLine line = (DocumentLine)document.lines.get(i);
				if (Product2.isItem(line.lineType) && line.references.size() == 1)
				{
					// la cantidad referida no puede superar la cantidad del detalle
					LineDetail det = (LineDetail)line.references.get(0);
					if (line.quantity.compareTo(det.quantity) < 0)
					{
						det.quantity = line.quantity;
					}
				}
			}
		}
		else if (quantityDecimals == 2)
		{
			// Header texts are copied from the fields only here, so edits made on the "Más Datos"
			// tab take effect when leaving step 2.
			document.facturasRelacionadas = referencesField.getText();
			document.purchaseOrder = purchaseOrderField.getText();
			document.paymentTerms = paymentTermsField.getText();
			document.despacho = dispatchField.getText();
			document.attention = attentionField.getText();
			document.comment = commentField.getText();
			// The preview receives the completed document before the print tab is shown.
			previewer.setCreditNote(document);
		}
		else
		{
			if (!printed)
			{
				// Finishing without printing is allowed but asks first.
				if (!UtilI.confirm(this, "No ha impreso, desea aún así terminar?"))
					return;
			}
			// Returns without incrementing, so the new wizard stays at step 0.
			resetWizard();
			return;
		}
		quantityDecimals++;
		refreshControls();
	}

	/**
	 * Stores the seller's user id and printed name on the document and shows the user name in the
	 * field.
	 */
	private void applySeller(Seller seller)
	{
		document.sellerId = seller.user.id;
		document.salesData.sellerName = seller.printName;
		sellerField.setText(seller.user.name);
	}

	/**
	 * Sends the document to CatalogService.saveRequest and stores the returned number. The
	 * requestId is generated only while it is 0 and is kept across failed attempts, so a retry
	 * after a lost connection submits the same id.
	 */
	private void saveDocument()
	{
		if (document.requestId == 0L)
			document.requestId = Util.uniqueId();
		try
		{
			document.number = AppContext.CatalogService.saveRequest(AppContext.Session, document);
		}
		catch(Exception exc)
		{
			// Only a RemoteException marks the connection as lost. Other failures show the error
			// and leave the flags unchanged, so Save stays available.
			if (exc instanceof RemoteException)
			{
				connectionLost = true;
				refreshControls();
			}
			UtilI.showError(this, exc);
			return;
		}
		connectionLost = false;
		savedMessageLabel.setText("SOLICITUD GUARDADA CON NÚMERO "+document.number);
		saved = true;
	}

	/**
	 * Discards the current request without confirmation and starts a new one.
	 */
	private void cancelRequest(ActionEvent evt)
	{
		resetWizard();
	}

	/**
	 * Changes the issuing branch stored on the document. The branch was also used when loadClient
	 * fetched the billing data.
	 */
	private void chooseBranch(ActionEvent evt)
	{
		SeleccionSucursalDialog dlg = new SeleccionSucursalDialog(this, true);
		if (dlg.obtenerSucursal() == null)
			return;
		Sucursal branch = (Sucursal)dlg.obtenerSucursal();
		document.branchId = branch.id;
		document.branchName = branch.nombre;
		branchField.setText(branch.nombre);
	}

	private void addInvoice(ActionEvent evt)
	{
		// The "Factura" button always asks for an invoice-type document.
		chooseReferenceDocument(DocumentTypes.INVOICE); // factura
	}

	/**
	 * Adds lines taken from a referenced invoice or electronic receipt. The document is looked up
	 * and rejected if cancelled, already annulled by a credit note, or rejected by the SII. Its
	 * client is checked or loaded. The document is then copied whole in annulment, or the user
	 * picks lines from it in the other modalities.
	 */
	private void chooseReferenceDocument(int docType)
	{
		String sDoc = DocumentTypes.getTypeName(docType);
		// Annulment must mirror the referenced document exactly, so existing lines are replaced
		// after the user confirms.
		if (document.modality == Invoice.ANNULMENT && document.lines.size() > 0)
		{
			if (!UtilI.confirm(this,
				"Si la NC anula una "+sDoc+", debe tener los mismos detalles.\n"+
					"Los detalles que YA están agregados se reemplazarán para que quede igual a la "+sDoc+
					" que indicará.\n"+
					"Desea continuar?"))
				return;
		}
		long x;
		int doctype2;
		if (DocumentTypes.isInvoice(docType))
		{
			SalesInvoiceDialog invDlg = new SalesInvoiceDialog(this, true);
			if (invDlg.getInvoiceNumber() == -1L)
				return;
			x = invDlg.getInvoiceNumber();
			doctype2 = invDlg.getDocType();
		}
		else // boleta
		{
			BoletaDialog boletaDlg = new BoletaDialog(this, true);
			if (boletaDlg.getNumero() == -1L)
				return;
			x = boletaDlg.getNumero();
			doctype2 = boletaDlg.getTipo();
			// Only electronic receipts are accepted on the receipt path.
			if (doctype2 != DocumentTypes.ELECTRONIC_RECEIPT)
			{
				UtilI.showMessage(this, "Ha indicado algo distinto a una boleta electrónica afecta a IVA, pero no se soporta.");
				return;
			}
		}
		String sDoc2 = DocumentTypes.getDocumentName(doctype2);
		// An electronic credit note may reference another electronic document only if its type is
		// supported online. Otherwise the SII would reject the note, so the reference is refused
		// here.
		if (AppContext.electronicInvoicing &&
			DocumentTypes.isElectronic(document.documentType) &&
			DocumentTypes.isElectronic(doctype2) &&
			!DocumentTypes.isSupportedOnline(AppContext.Session, doctype2))
		{
			UtilI.showMessage(this,
				"No puede referenciar una "+DocumentTypes.getDocumentName(doctype2)+
					" ya que el programa no soporta ese tipo de documento en línea con el SII\n"+
					"entonces esta Nota de Crédito será rechazada");
			return;
		}
		Invoice inv;
		boolean rejected = false;
		try
		{
			if (DocumentTypes.isInvoice(doctype2))
			{
				inv = AppContext.DataAccess.getInvoice(AppContext.Session, x, doctype2);
				// The SII rejection status is checked only for invoices, so rejected stays false
				// for receipts.
				rejected = AppContext.DataAccess.isRejected(AppContext.Session, inv.electronicId);
			}
			else
			{
				inv = AppContext.DataAccess.findDocument(AppContext.Session, x, doctype2);
			}
		}
		catch(Exception exc)
		{
			UtilI.showError(this, exc);
			return;
		}
		if (inv.cancelled == 1)
		{
			UtilI.showMessage(this, "Esa "+sDoc2+" N°"+x+" está ya ANULADA directamente, sin nota de crédito");
			return;
		}
		if (inv.annulledByCreditNote == 1)
		{
			UtilI.showMessage(this, "Esa "+sDoc2+" N°"+x+" ya fue ANULADA con Nota de Crédito, no puede emitirle otra Nota de Crédito");
			return;
		}
		if (rejected)
		{
			UtilI.showMessage(this,
				"La "+sDoc2+" N°"+inv.number+" previamente generada fue RECHAZADA por el SII,\n"+
					"por ende es como si no existiera y no puede emitirle Nota de Crédito,\n\n"+
					"Puede(y debe) directamente ELIMINAR el registro de la factura sistema, para incluso después reutilizar el mismo folio en un nuevo documento,\n"+
					"o bien puede ANULAR el folio tanto en el programa como en la página del SII."
				);
			return;
		}
		// With a client already set (an id above 1), the referenced document must belong to that
		// client. Otherwise its client is loaded from it.
		if (document.clientId > 1) // si ya se habia elegido un cliente antes
		{
			if (inv.clientId != document.clientId)
			{
				UtilI.showMessage(this, "La "+sDoc2+" N°"+x+" NO es del MISMO CLIENTE");
				return;
			}
		}
		else
		{
			// cargar los datos al tiro
			loadClient(inv.clientId);
		}
		// In annulment each line of the referenced document is added with one reference pointing
		// back to that document's number, type and line number. The document keeps only this
		// single referenced document key.
		if (document.modality == Invoice.ANNULMENT)
		{
			vatPricesCheck.setSelected(inv.pricesWithVat == 1);
			document.lines.clear();
			for (int i=0; i<inv.getDetails().size(); i++)
			{
				DocumentLine line = (DocumentLine)inv.getDetails().get(i);
				LineDetail det = new LineDetail();
				det.quantity = line.quantity;
				if (DocumentTypes.isInvoice(doctype2))
				{
					det.invoiceNumber = line.docNumber;
					det.invoiceType = line.docType;
					det.invoiceLine = line.lineNumber;
				}
				else
				{
					det.documentNumber = line.docNumber;
					det.documentType = line.docType;
					det.documentLine = line.lineNumber;
				}
				line.references.clear();
				line.references.add(det);
				document.addLine(line);
			}
			document.references.clear();
			document.referencedDocuments.clear();
			document.referencedDocuments.add(inv.getKey());
			refreshTotals();
			return;
		}
		// Converts the referenced document's prices to this document's VAT mode before the user
		// selects lines, so the copied prices match the mode used for totals.
		if (document.pricesWithVat == 1)
			inv.toPricesWithVat();
		else inv.toNetPrices();
		SelectDetailsDialog rDlg = new SelectDetailsDialog(this, true, inv.getDetails(), document.modality);
		if (rDlg.getSelectedItems() == null)
			return;
		Vector v = rDlg.getSelectedItems();
		// Each selected line gets exactly one reference, replacing any it had. This is what the
		// reference quantity cap in goNext relies on.
		for (int i=0; i<v.size(); i++)
		{
			DocumentLine line = (DocumentLine)v.get(i);
			LineDetail det = new LineDetail();
			det.quantity = line.quantity;
			if (DocumentTypes.isInvoice(doctype2))
			{
				det.invoiceNumber = line.docNumber;
				det.invoiceType = line.docType;
				det.invoiceLine = line.lineNumber;
			}
			else
			{
				det.documentNumber = line.docNumber;
				det.documentType = line.docType;
				det.documentLine = line.lineNumber;
			}
			line.references.clear();
			line.references.add(det);
			document.addLine((DocumentLine)v.get(i));
		}
		refreshTotals();
		refreshControls();
	}

	private void onModalityChanged(ItemEvent evt)
	{
	}

	private void showPopupMenu(MouseEvent evt)
	{
		tablePopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
	}

	/**
	 * Attaches an invoice by hand to the selected line, only when the line has no item id. The
	 * invoice is validated as not cancelled and, when a client is set, as belonging to it; its
	 * number and type are then stored directly on the line, where refreshLineTable and
	 * refreshReferences pick them up.
	 */
	private void assignInvoice(ActionEvent evt)
	{
		// Reads the table's selected row. refreshControls enables this menu item only when a row
		// is selected.
		DocumentLine line = (DocumentLine)document.getDetails().get(lineTable.getSelectedRow());
		if (line.itemId == 0)
		{
			SalesInvoiceDialog ref = new SalesInvoiceDialog(this, true);
			if (ref.getInvoiceNumber() == -1L)
				return;
			Invoice inv;
			try
			{
				inv = AppContext.DataAccess.getInvoice(AppContext.Session, ref.getInvoiceNumber(), ref.getDocType());
			}
			catch(Exception exc)
			{
				UtilI.showError(this, exc);
				return;
			}
			if (inv.cancelled == 1)
			{
				UtilI.showMessage(this, "Esa factura está ya ANULADA directamente, sin nota de crédito");
				return;
			}
			if (document.clientId > 1)
			{
				if (inv.clientId != document.clientId)
				{
					UtilI.showMessage(this, "Esa factura NO es del MISMO CLIENTE");
					return;
				}
			}
			if (document.lines.size() > 0)
				if (document.pricesWithVat == 1)
					inv.toPricesWithVat();
				else inv.toNetPrices();
			line.invoiceNumber = inv.number;
			line.invoiceType = inv.documentType;
		}
		refreshTotals();
	}

	private void onClose(WindowEvent evt)
	{
		// Closing asks for confirmation only when there are unsaved lines. An empty or saved
		// document closes directly.
		if (!saved && document.lines.size() > 0)
			if (!UtilI.confirm(this, "Está seguro de cerrar la ventana sin guardar?"))
				return;
		setVisible(false);
		dispose();
	}

	private void showInterruptedMessage(MouseEvent evt)
	{
		// Save can be retried after a lost connection because saveDocument reuses the document's
		// requestId on each attempt.
		UtilI.showTextDialog(this, false,
			"Se interrumpió la conexión al mandar a guardar.\n\n" +
				"El documento PUEDE QUE YA SE HAYA GUARDADO, o no.\n\n"+
				"Puede presionar 'Guardar' nuevamente para intentar reconectar, no tema pues el documento NO se guardará dos veces.");
	}

	/**
	 * Shows the full wrapped description as a tooltip when the pointer is over the Ítem or
	 * descripción column, and clears the tooltip elsewhere. The row under the pointer is used as
	 * the index into the document's details.
	 */
	private void updateTooltip(MouseEvent evt)
	{
		int rowindex = lineTable.rowAtPoint(evt.getPoint());
		int colindex = lineTable.columnAtPoint(evt.getPoint());
		if (!lineTable.getColumnName(colindex).equalsIgnoreCase("Ítem") && !lineTable.getColumnName(colindex).equalsIgnoreCase("descripción"))
			lineTable.setToolTipText(null);
		else
		{
			DocumentLine linea = (DocumentLine)document.getDetails().get(rowindex);
			String detail = Util.wrapText(linea.description, true);
			lineTable.setToolTipText(Util.toDisplayText("<html>"+detail+"</html>"));
		}
	}

}
