/*
 * A four-step Swing wizard that records a supplier credit note into an Invoice and saves it
 * through AppContext.DataAccess, together with an optional stock output plan. The field step is
 * both the wizard stage and the index of the only enabled tab. Step 0 picks the supplier, document
 * type, number and modality. Step 1 takes dates, detail lines and totals, or errata text. Step 2
 * takes related invoices and extra data, and step 3 reviews stock outputs and saves. Button,
 * radio, key and mouse events arrive at the dispatcher methods, whose handlers change document and
 * then redraw through refreshTotals and updateControls; reset returns to step 0 after a save or
 * cancel.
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

import facturacion.app.AppContext;
import facturacion.ent.Account;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.Concept;
import facturacion.ent.CostCenter;
import facturacion.ent.Discount2;
import facturacion.ent.DocumentData;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Impuesto;
import facturacion.ent.Invoice;
import facturacion.ent.LineDetail;
import facturacion.ent.MissingItem;
import facturacion.ent.PaymentCondition;
import facturacion.ent.PaymentTermDetail;
import facturacion.ent.Product2;
import facturacion.ent.ProductStock;
import facturacion.ent.Rendicion;
import facturacion.ent.Settings3;
import facturacion.ent.Supplier2;
import facturacion.ent.Warehouse;
import reutil.Sucursal;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Wizard dialog that registers a supplier credit note.
 */
public class CreditNoteDialog3 extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener {

	/**
	 * Wizard stage, 0 to 3, and also the index of the tab updateControls enables and selects.
	 * goBack decrements it, advanceStep increments it only after the current stage validates, and
	 * the stage-3 branch of advanceStep is where the note is saved.
	 */
	private int step = 0;
	
	/**
	 * Price mode handed to the line editing dialogs and to IvaNoRecuperableDialog. reset sets it
	 * to 3, and no other method in this class assigns it.
	 */
	private int priceMode;
	
	/**
	 * Supplier currently shown on the first tab. loadSupplier replaces it with the loaded record
	 * and clearSupplierFields with an empty Supplier2; viewSupplier opens the supplier editor by
	 * its id.
	 */
	private Supplier2 supplier = new Supplier2();
	/**
	 * The credit note under construction. reset replaces it with a new Invoice, handlers write
	 * lines, totals, mode and ids into it, and the save branch of advanceStep passes it to
	 * saveCreditNote. It stays null when setup cannot load settings, which the fund-report
	 * constructor checks before using it.
	 */
	private Invoice document;
	
	/**
	 * Stock output plan built from document.lines when leaving step 1 with stock mode 1. It is
	 * null until then, refreshStockTable does nothing while it is null, and reset drops it for the
	 * next note.
	 */
	private StockAllocator stockPlan = null;
	/**
	 * With 1 the note is saved with stockPlan's updates; with 0 an empty update vector is saved
	 * and the stock tab is skipped. Copied from settings by setup and reset, and forced to 0 at
	 * step 1 for modalities other than return, cancellation and quantity correction.
	 */
	private int stockMode = 0;
	/**
	 * Warehouses loaded from settings. Its size decides whether the warehouse-change controls are
	 * shown and, with only one warehouse, whether the stock tab can be skipped.
	 */
	private Vector stockWarehouses;
	
	/**
	 * Period that step 1 applies when the user picked none and the issue day is not past its end
	 * day. reset clears it.
	 */
	private AccountingPeriod defaultPeriod = null;
	/**
	 * Period the user picked with periodButton. While it is non-null, step 1 does not apply
	 * defaultPeriod; clearPeriod and reset set it back to null.
	 */
	private AccountingPeriod selectedPeriod = null;
	
	/**
	 * Set only by the fund-report constructor. After a successful save the dialog then hides and
	 * disposes itself instead of resetting for another note.
	 */
	private boolean fromExisting = false;
	/**
	 * Settings read once in setup. reset takes stockMode from it, refreshDetails reads
	 * extendedColumns, and step 1 reads detailsOptional.
	 */
	private Settings3 settings;
	
	/** Creates the credit note dialog. */
	public CreditNoteDialog3(JFrame parent, boolean modal) {
		super(parent, modal);
		// setup must finish before the window is shown, because it loads settings and creates the
		// empty document that updateControls reads.
		setup();
		UtilI.showWindow(this);
	}

	/**
	 * Opens the wizard linked to a fund report: the saved note carries anticipo.id as fundsId and
	 * the read-only funds field shows the report's description.
	 */
	public CreditNoteDialog3(JDialog parent, boolean modal, Rendicion anticipo) {
		super(parent, modal);

		setup();
		// document is still null only when setup failed to read settings and already disposed the
		// dialog, so nothing is linked or shown in that case.
		if ( document == null ) {
			return;
		}
		// Marks the dialog so that a successful save closes it instead of starting a new note.
		fromExisting = true;

		document.fundsId = anticipo.id;
		fundsField.setText(anticipo.description);

		UtilI.showWindow(this);
	}

	/**
	 * Builds the widgets, wires the stock table selection listener, hides what must not be seen,
	 * loads settings and finally resets to an empty note. reset reads settings, so a failed load
	 * returns before reaching it.
	 */
	private void setup() {
		/* Initializes components, first static widgets, then customizes some. */
		buildComponents();

		/* Assign listeners */
		DetailSelectionListener detailListener = new DetailSelectionListener(this);
		// Row selection changes in the stock table are handled by a DetailSelectionListener that
		// receives this dialog.
		stockTable.getSelectionModel().addListSelectionListener(detailListener);

		/* Hide radio button */
		noneRadio.setVisible(false);

		// The funds row is visible only when AppContext.fundsEnabled is set; otherwise fundsId can
		// only come from the fund-report constructor.
		fundsPanel.setVisible(AppContext.fundsEnabled);

		// The "Más Datos" tab uses a null layout, so its inner panel is positioned explicitly by
		// UtilI.centerPanel.
		UtilI.centerPanel(moreDataPanel, moreDataTab);

		/* Read settings from the database */
		try {
			// Settings come from the database for the current session. Any exception aborts the
			// whole setup, so the dialog never runs without them.
			settings = AppContext.DataAccess.loadSettings(AppContext.Session);
			// DocumentTypes.globalSetting is a static field, so this assignment changes the value
			// seen by all code reading it, not just this dialog.
			DocumentTypes.globalSetting = settings.globalSetting;
			stockMode = settings.stockMode;
			stockWarehouses = settings.warehouses;
		} catch (Exception ex) {
			// The error is shown, the dialog disposed, and the return skips reset, leaving
			// document null.
			UtilI.showError(this, ex);
			dispose();
			return;
		}

		// reset creates the first empty document and draws every control from it.
		reset();
	}

	/**
	 * Recomputes enabled and visible states of navigation, tabs, add buttons, stock buttons and
	 * modality radios from step, the supplier fields, document and stockTable. Handlers call it
	 * after each change. It reads document.mode, lines and errataText, so document must already
	 * exist.
	 */
	final void updateControls() {
		// Back is offered from step 1 onward; step 0 has nothing before it.
		backButton.setEnabled(step >= 1);
		/* Supplier counts as selected as long as its name is shown */
		viewSupplierButton.setEnabled( rutField.getText().length() != 0 );
		// On steps 0 and 1, Next needs a supplier name in rutField, which loadSupplier fills with
		// supplier.name; from step 2 on it stays enabled. Example: step 0 with no supplier loaded
		// leaves Next disabled, so Enter in the number field does nothing.
		nextButton.setEnabled(step > 1 || rutField.getText().length() != 0);

		/* Update tabs */
		for (int i = 0; i <= 3; i++) {
			// All four tabs are disabled and only the current one re-enabled, so the user cannot
			// jump between tabs and moves only with Back and Next.
			tabs.setEnabledAt(i, false);
		}
		tabs.setEnabledAt(step, true);
		tabs.setSelectedIndex(step);

		/* Change text of next button */
		if (step < 3) {
			nextButton.setText("Siguiente >");
		} else {
			nextButton.setText("GUARDAR");
		}
		
		/* Show correct buttons */
		addLabel.setVisible(document.mode != Invoice.MODE_CANCELLATION);
		productButton.setVisible(document.mode != Invoice.MODE_CANCELLATION);
		serviceButton.setVisible(document.mode != Invoice.MODE_CANCELLATION);
		
		freeItemButton.setVisible(document.mode != Invoice.MODE_CANCELLATION);

		discountButton.setVisible(document.mode != Invoice.MODE_CANCELLATION);
		surchargeButton.setVisible(document.mode != Invoice.MODE_CANCELLATION);

		/* Update detail and stock buttons */
		removeItemButton.setEnabled(stockTable.getSelectedRow() != -1);
		removeAllButton.setEnabled(stockTable.getRowCount() != 0);
		changeQuantityButton.setEnabled(stockTable.getSelectedRow() != -1);

		/* Modality radio buttons only while the note is still empty */
		cancellationRadio.setEnabled(document.lines.size() == 0 && document.errataText.length() == 0);
		priceCorrectionRadio.setEnabled(document.lines.size() == 0 && document.errataText.length() == 0);
		quantityCorrectionRadio.setEnabled(document.lines.size() == 0 && document.errataText.length() == 0);
		returnRadio.setEnabled(document.lines.size() == 0 && document.errataText.length() == 0);
		erratasRadio.setEnabled(document.lines.size() == 0 && document.errataText.length() == 0);

		/* Related invoices editable unless the note cancels a document */
		relatedInvoicesField.setEditable( document.mode != Invoice.MODE_CANCELLATION );

		/* Can clear accounting period only if one has been selected */
		clearPeriodButton.setEnabled(document.periodId > 0);

		/* Availability of editing detail and stock update */
		if ( !Permiso.ok(531) ) {
			// Without permission 531 the manual stock editing buttons are disabled. These lines
			// run after the selection-based enables above, so they override them.
			addItemButton.setEnabled(false);

			removeItemButton.setEnabled(false);
			removeAllButton.setEnabled(false);
			changeQuantityButton.setEnabled(false);
		}
		
		/* Availability of free items */
		if ( !Permiso.ok(2205) ) {
			// Free lines additionally need permission 2205; this only disables the button and
			// leaves its visibility as set by the mode check.
			freeItemButton.setEnabled(false);
		}
	}

	/**
	 * Returns the wizard to step 0 with a new empty Invoice and cleared fields. The previous
	 * note's issue date is carried over, or today's Fecha on the first call, and stockPlan and
	 * both periods are dropped.
	 */
	private void reset() {
		step = 0;
		stockPlan = null;
		// Restores stockMode from settings because step 1 may have forced it to 0 for the previous
		// note's modality.
		stockMode = settings.stockMode;

		Fecha previousDate;
		// On the first call document is still null, so a new Fecha is used as the issue date.
		if ( document != null && document.issueDate != null ) {
			previousDate = document.issueDate;
		} else {
			previousDate = new Fecha();
		}

		document = new Invoice();
		document.issueDate = previousDate;

		// clearFields fills the number and date fields from document, so the new document with its
		// carried issue date must be assigned first.
		clearFields();

		defaultPeriod = null;
		selectedPeriod = null;
		// This text stands for periodId 0; clearPeriod writes the same text when the user removes
		// a chosen period.
		periodField.setText("primero disponible");
		
		// The note starts in DocumentTypes.defaultBranch; changing it through branchButton
		// requires permission 3.
		document.branchId = DocumentTypes.defaultBranch.id;
		
		branchField.setText(DocumentTypes.defaultBranch.nombre);
		branchButton.setEnabled(Permiso.ok(3));

		// Leaving step 0 disables both type radios, so they are re-enabled for the next note.
		creditNoteRadio.setEnabled(true);
		electronicCreditNoteRadio.setEnabled(true);

		// Selecting the hidden noneRadio leaves both visible type radios unselected, so
		// advanceStep asks for a document type again.
		noneRadio.setSelected(true);

		modalityTitleLabel.setText("");
		// Clearing the modality group forces a new modality choice before step 0 can be left.
		modalityGroup.clearSelection();

		// priceMode is reset before updateControls; clearSupplierFields then empties the supplier
		// and calls updateControls again with the cleared fields.
		priceMode = 3;
		updateControls();
		
		clearSupplierFields();
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void buildComponents() {
		// Creates every widget and lays them out with absolute positions. The tabs are added in
		// the order supplier data, note data, more data, stock, which must match step values 0 to
		// 3 because updateControls selects tabs by step.
		modalityGroup = new javax.swing.ButtonGroup();
		documentTypeGroup = new javax.swing.ButtonGroup();
		mainPanel = new javax.swing.JPanel();
		tabs = new javax.swing.JTabbedPane();
		supplierPanel = new javax.swing.JPanel();
		searchButton = new javax.swing.JButton();
		newButton = new javax.swing.JButton();
		numberField = new javax.swing.JTextField();
		selectedSupplierPanel = new javax.swing.JPanel();
		supplierRutField = new javax.swing.JTextField();
		rutField = new javax.swing.JTextField();
		rutLabel = new javax.swing.JLabel();
		nameLabel = new javax.swing.JLabel();
		notesLabel = new javax.swing.JLabel();
		shortNameLabel = new javax.swing.JLabel();
		supplierNameField = new javax.swing.JTextField();
		viewSupplierButton = new javax.swing.JButton();
		supplierNotesScroll = new javax.swing.JScrollPane();
		notesArea = new javax.swing.JTextArea();
		supplierStepLabel = new javax.swing.JLabel();
		documentTypeLabel = new javax.swing.JLabel();
		numberLabel = new javax.swing.JLabel();
		creditNoteRadio = new javax.swing.JRadioButton();
		electronicCreditNoteRadio = new javax.swing.JRadioButton();
		noneRadio = new javax.swing.JRadioButton();
		modalityLabel = new javax.swing.JLabel();
		erratasRadio = new javax.swing.JRadioButton();
		priceCorrectionRadio = new javax.swing.JRadioButton();
		returnRadio = new javax.swing.JRadioButton();
		quantityCorrectionRadio = new javax.swing.JRadioButton();
		cancellationRadio = new javax.swing.JRadioButton();
		creditNotePanel = new javax.swing.JPanel();
		datesPanel = new javax.swing.JPanel();
		issueLabel = new javax.swing.JLabel();
		dueLabel = new javax.swing.JLabel();
		issueDateField = new javax.swing.JTextField();
		issueDateButton = new javax.swing.JButton();
		dueDateField = new javax.swing.JTextField();
		dueDateButton = new javax.swing.JButton();
		paymentTermLabel = new javax.swing.JLabel();
		paymentTermField = new javax.swing.JTextField();
		paymentTermButton = new javax.swing.JButton();
		issueDateConfirm = new javax.swing.JCheckBox();
		totalsPanel = new javax.swing.JPanel();
		netLabel = new javax.swing.JLabel();
		vatLabel = new javax.swing.JLabel();
		totalLabel = new javax.swing.JLabel();
		netField = new javax.swing.JTextField();
		vatField = new javax.swing.JTextField();
		totalField = new javax.swing.JTextField();
		exemptLabel = new javax.swing.JLabel();
		exemptField = new javax.swing.JTextField();
		extraTaxLabel = new javax.swing.JLabel();
		extraTaxField = new javax.swing.JTextField();
		globalDiscountLabel = new javax.swing.JLabel();
		globalDiscountField = new javax.swing.JTextField();
		globalSurchargeLabel = new javax.swing.JLabel();
		globalSurchargeField = new javax.swing.JTextField();
		nonRecoverableVatLabel = new javax.swing.JLabel();
		nonRecoverableVatField = new javax.swing.JTextField();
		viewTotalsLabel = new javax.swing.JLabel();
		addButtonsPanel = new javax.swing.JPanel();
		addLabel = new javax.swing.JLabel();
		productButton = new javax.swing.JButton();
		serviceButton = new javax.swing.JButton();
		freeItemButton = new javax.swing.JButton();
		invoiceButton = new javax.swing.JButton();
		discountButton = new javax.swing.JButton();
		surchargeButton = new javax.swing.JButton();
		commentPanel = new javax.swing.JPanel();
		commentLabel = new javax.swing.JLabel();
		commentField = new javax.swing.JTextField();
		pricesTaxPanel = new javax.swing.JPanel();
		pricesWithTaxCheck = new javax.swing.JCheckBox();
		cardPanel = new javax.swing.JPanel();
		detailsPanel = new javax.swing.JPanel();
		detailsScroll = new javax.swing.JScrollPane();
		detailTable = new javax.swing.JTable();
		erratasPanel = new javax.swing.JPanel();
		erratasScroll = new javax.swing.JScrollPane();
		erratasArea = new javax.swing.JTextArea();
		moreDataTab = new javax.swing.JPanel();
		moreDataPanel = new javax.swing.JPanel();
		attentionPanel = new javax.swing.JPanel();
		attentionLabel = new javax.swing.JLabel();
		attentionField = new javax.swing.JTextField();
		costCenterPanel = new javax.swing.JPanel();
		costCenterLabel = new javax.swing.JLabel();
		costCenterField = new javax.swing.JTextField();
		costCenterButton = new javax.swing.JButton();
		costCenterLevelButton = new javax.swing.JButton();
		conceptPanel = new javax.swing.JPanel();
		conceptLabel = new javax.swing.JLabel();
		conceptField = new javax.swing.JTextField();
		conceptButton = new javax.swing.JButton();
		accountPanel = new javax.swing.JPanel();
		accountLabel = new javax.swing.JLabel();
		accountField = new javax.swing.JTextField();
		accountButton = new javax.swing.JButton();
		relatedInvoicesPanel = new javax.swing.JPanel();
		relatedInvoicesLabel = new javax.swing.JLabel();
		relatedInvoicesField = new javax.swing.JTextField();
		purchaseOrderPanel = new javax.swing.JPanel();
		purchaseOrderLabel = new javax.swing.JLabel();
		purchaseOrderField = new javax.swing.JTextField();
		periodPanel = new javax.swing.JPanel();
		periodLabel = new javax.swing.JLabel();
		periodField = new javax.swing.JTextField();
		periodButton = new javax.swing.JButton();
		clearPeriodButton = new javax.swing.JButton();
		fundsPanel = new javax.swing.JPanel();
		fundsLabel = new javax.swing.JLabel();
		fundsField = new javax.swing.JTextField();
		branchPanel = new javax.swing.JPanel();
		branchLabel = new javax.swing.JLabel();
		branchField = new javax.swing.JTextField();
		branchButton = new javax.swing.JButton();
		stockPanel = new javax.swing.JPanel();
		outputLabel = new javax.swing.JLabel();
		stockLabel = new javax.swing.JLabel();
		stockScroll = new javax.swing.JScrollPane();
		stockTable = new javax.swing.JTable();
		existencesScroll = new javax.swing.JScrollPane();
		existencesTable = new javax.swing.JTable();
		warehouseButton = new javax.swing.JButton();
		redistributeHintLabel = new javax.swing.JLabel();
		otherWarehouseLabel = new javax.swing.JLabel();
		insufficientStockLabel = new javax.swing.JLabel();
		stockButtonPanel = new javax.swing.JPanel();
		addItemButton = new javax.swing.JButton();
		removeItemButton = new javax.swing.JButton();
		removeAllButton = new javax.swing.JButton();
		changeQuantityButton = new javax.swing.JButton();
		modeButton = new javax.swing.JButton();
		navPanel = new javax.swing.JPanel();
		backButton = new javax.swing.JButton();
		nextButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		modalityTitleLabel = new javax.swing.JLabel();

		// Closing the window disposes the dialog without going through cancel or reset.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Registro de Nota de Crédito");
		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		supplierPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		searchButton.setText("BUSCAR");
		// Interactive widgets register this dialog as listener, and the dispatcher methods tell
		// them apart by event source.
		searchButton.addActionListener(this);
		supplierPanel.add(searchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(621, 72, -1, -1));

		newButton.setText("NUEVO");
		newButton.addActionListener(this);
		supplierPanel.add(newButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 72, -1, -1));

		numberField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		// Pressing Enter in the number field fires an action event that tries to advance through
		// onEnterNext.
		numberField.addActionListener(this);
		supplierPanel.add(numberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(558, 243, 70, -1));

		selectedSupplierPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Proveedor Seleccionado", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
		selectedSupplierPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		supplierRutField.setEditable(false);
		selectedSupplierPanel.add(supplierRutField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 36, 110, -1));

		rutField.setEditable(false);
		// rutField is filled with the supplier name by loadSupplier and is the field
		// updateControls checks to decide whether a supplier is selected.
		selectedSupplierPanel.add(rutField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 63, 290, -1));

		rutLabel.setText("RUT");
		selectedSupplierPanel.add(rutLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

		nameLabel.setText("Nombre");
		selectedSupplierPanel.add(nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

		notesLabel.setText("Observaciones");
		selectedSupplierPanel.add(notesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 117, -1, -1));

		shortNameLabel.setText("Nombre corto");
		selectedSupplierPanel.add(shortNameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 90, -1, -1));

		supplierNameField.setEditable(false);
		selectedSupplierPanel.add(supplierNameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 90, 144, -1));

		viewSupplierButton.setText("ver datos");
		viewSupplierButton.addActionListener(this);
		selectedSupplierPanel.add(viewSupplierButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(320, 20, -1, -1));

		notesArea.setEditable(false);
		notesArea.setLineWrap(true);
		supplierNotesScroll.setViewportView(notesArea);

		selectedSupplierPanel.add(supplierNotesScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 117, 288, 70));

		supplierPanel.add(selectedSupplierPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 130, 420, 210));

		supplierStepLabel.setForeground(new java.awt.Color(0, 0, 255));
		supplierStepLabel.setText("1.- SELECCIONE PROVEEDOR");
		supplierPanel.add(supplierStepLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 36, -1, -1));

		documentTypeLabel.setForeground(new java.awt.Color(0, 0, 255));
		documentTypeLabel.setText("2.- INDIQUE EL TIPO DEL DOCUMENTO :");
		supplierPanel.add(documentTypeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 117, -1, -1));

		numberLabel.setForeground(new java.awt.Color(0, 0, 255));
		numberLabel.setText("3.- INGRESE SU NÚMERO :");
		supplierPanel.add(numberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 207, -1, -1));

		documentTypeGroup.add(creditNoteRadio);
		creditNoteRadio.setText("NOTA DE CRÉDITO");
		// The paper credit note radio has both an item listener, which moves focus, and an action
		// listener routed to onModeChanged; the electronic radio has only the item listener.
		creditNoteRadio.addItemListener(this);
		creditNoteRadio.addActionListener(this);
		supplierPanel.add(creditNoteRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 144, -1, -1));

		documentTypeGroup.add(electronicCreditNoteRadio);
		electronicCreditNoteRadio.setText("NOTA DE CRÉDITO ELECTRÓNICA");
		electronicCreditNoteRadio.addItemListener(this);
		supplierPanel.add(electronicCreditNoteRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 171, -1, -1));

		// noneRadio belongs to the type group only so reset can select it; setup hides it.
		documentTypeGroup.add(noneRadio);
		noneRadio.setText("ninguna");
		supplierPanel.add(noneRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(648, 207, -1, -1));

		modalityLabel.setForeground(new java.awt.Color(0, 0, 255));
		modalityLabel.setText("4.- SELECCIONE MODALIDAD :");
		supplierPanel.add(modalityLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 279, -1, -1));

		// All five modality radios share one group, so at most one modality can be chosen before
		// advanceStep reads them.
		modalityGroup.add(erratasRadio);
		erratasRadio.setText("FE DE ERRATAS");
		supplierPanel.add(erratasRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 414, -1, -1));

		modalityGroup.add(priceCorrectionRadio);
		priceCorrectionRadio.setText("CORRECCIÓN DE PRECIO");
		supplierPanel.add(priceCorrectionRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 387, -1, -1));

		modalityGroup.add(returnRadio);
		returnRadio.setText("DEVOLUCIÓN");
		supplierPanel.add(returnRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 333, -1, -1));

		modalityGroup.add(quantityCorrectionRadio);
		quantityCorrectionRadio.setText("CORRECCIÓN DE CANTIDAD");
		supplierPanel.add(quantityCorrectionRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 360, -1, -1));

		modalityGroup.add(cancellationRadio);
		cancellationRadio.setText("ANULACIÓN DE DOCUMENTO");
		supplierPanel.add(cancellationRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 306, -1, -1));

		tabs.addTab("Datos Proveedor", supplierPanel);

		creditNotePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		datesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Fechas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
		datesPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		issueLabel.setText("Emisión");
		datesPanel.add(issueLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

		dueLabel.setText("Vencimiento");
		datesPanel.add(dueLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, -1, -1));

		issueDateField.setEditable(false);
		datesPanel.add(issueDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 27, 117, -1));

		issueDateButton.setText("...");
		issueDateButton.addActionListener(this);
		datesPanel.add(issueDateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 27, -1, -1));

		dueDateField.setEditable(false);
		datesPanel.add(dueDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 81, 117, -1));

		dueDateButton.setText("...");
		dueDateButton.addActionListener(this);
		datesPanel.add(dueDateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 81, -1, -1));

		paymentTermLabel.setText("Cond. Pago");
		datesPanel.add(paymentTermLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

		paymentTermField.setEditable(false);
		paymentTermField.setToolTipText("En días. Cada vez que lo modifica, la condición de pago de la factura es modificada automáticamente.");
		datesPanel.add(paymentTermField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 54, 117, -1));

		paymentTermButton.setText("...");
		paymentTermButton.addActionListener(this);
		datesPanel.add(paymentTermButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 54, -1, -1));

		// Unlabelled checkbox that changeIssueDate ticks; step 1 refuses to continue while it is
		// visible and unticked.
		datesPanel.add(issueDateConfirm, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 27, -1, -1));

		creditNotePanel.add(datesPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, 297, 117));

		totalsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
		totalsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		netLabel.setText("Neto");
		totalsPanel.add(netLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 50, -1, -1));

		vatLabel.setText("IVA");
		totalsPanel.add(vatLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 70, -1, -1));

		totalLabel.setText("Total");
		totalsPanel.add(totalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 130, -1, -1));

		netField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		// Net, VAT, exempt and extra tax fields recompute the total when Enter is pressed; the
		// total field has no listener and is only recomputed.
		netField.addActionListener(this);
		totalsPanel.add(netField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 50, 81, -1));

		vatField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		vatField.addActionListener(this);
		totalsPanel.add(vatField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 70, 81, -1));

		totalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		totalsPanel.add(totalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 130, 81, -1));

		exemptLabel.setText("Exento");
		totalsPanel.add(exemptLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 30, -1, -1));

		exemptField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		exemptField.addActionListener(this);
		totalsPanel.add(exemptField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 30, 81, -1));

		extraTaxLabel.setText("+ IMP.");
		totalsPanel.add(extraTaxLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 110, -1, -1));

		extraTaxField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		extraTaxField.addActionListener(this);
		totalsPanel.add(extraTaxField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 110, 81, -1));

		globalDiscountLabel.setText("Dcto global");
		totalsPanel.add(globalDiscountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 30, -1, -1));

		globalDiscountField.setEditable(false);
		globalDiscountField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		totalsPanel.add(globalDiscountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 30, 80, -1));

		globalSurchargeLabel.setText("Rcgo global");
		totalsPanel.add(globalSurchargeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 50, -1, -1));

		globalSurchargeField.setEditable(false);
		globalSurchargeField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		totalsPanel.add(globalSurchargeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 50, 80, -1));

		nonRecoverableVatLabel.setText("IVA no rec");
		totalsPanel.add(nonRecoverableVatLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 90, -1, -1));

		nonRecoverableVatField.setEditable(false);
		nonRecoverableVatField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		totalsPanel.add(nonRecoverableVatField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 90, 81, -1));

		// Clicking this label opens the non-recoverable VAT breakdown through
		// selectNonRecoverableVat.
		viewTotalsLabel.setText("<html><b>-><u>ver</u></b></html>");
		viewTotalsLabel.addMouseListener(this);
		totalsPanel.add(viewTotalsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(351, 90, -1, -1));

		creditNotePanel.add(totalsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 9, 390, 162));

		addButtonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

		addLabel.setText("AGREGAR :  ");
		addButtonsPanel.add(addLabel);

		productButton.setText("Producto");
		productButton.addActionListener(this);
		addButtonsPanel.add(productButton);

		serviceButton.setText("Servicio");
		serviceButton.addActionListener(this);
		addButtonsPanel.add(serviceButton);

		freeItemButton.setText("Ítem Libre");
		freeItemButton.addActionListener(this);
		addButtonsPanel.add(freeItemButton);

		invoiceButton.setText("Factura");
		invoiceButton.addActionListener(this);
		addButtonsPanel.add(invoiceButton);

		discountButton.setText("Descuento");
		discountButton.addActionListener(this);
		addButtonsPanel.add(discountButton);

		surchargeButton.setText("Recargo");
		surchargeButton.addActionListener(this);
		addButtonsPanel.add(surchargeButton);

		creditNotePanel.add(addButtonsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(111, 414, 603, 36));

		commentPanel.setMinimumSize(new java.awt.Dimension(67, 19));
		commentPanel.setPreferredSize(new java.awt.Dimension(67, 19));
		commentPanel.setLayout(new java.awt.BorderLayout());

		commentLabel.setText("Comentario    ");
		commentPanel.add(commentLabel, java.awt.BorderLayout.WEST);
		commentPanel.add(commentField, java.awt.BorderLayout.CENTER);

		creditNotePanel.add(commentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 387, 675, 19));

		pricesTaxPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("¿Precios con IVA?"));
		pricesTaxPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		pricesWithTaxCheck.setText("Precios c/IVA");
		pricesWithTaxCheck.addItemListener(this);
		pricesTaxPanel.add(pricesWithTaxCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 18, -1, -1));

		creditNotePanel.add(pricesTaxPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 126, 297, 45));

		// Card layout with two named cards: "cardDet" holds the detail table and "cardFE" the
		// errata text; advanceStep shows one of them by these names.
		cardPanel.setLayout(new java.awt.CardLayout());

		detailsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
		detailsPanel.setLayout(new java.awt.BorderLayout());

		// The empty model is replaced whenever refreshDetails loads the document lines through
		// InvoiceHelper.
		detailTable.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {

			},
			new String [] {

			}
		));
		// Double click on a row edits that line; the Delete key removes it.
		detailTable.addMouseListener(this);
		detailTable.addKeyListener(this);
		detailsScroll.setViewportView(detailTable);

		detailsPanel.add(detailsScroll, java.awt.BorderLayout.CENTER);

		cardPanel.add(detailsPanel, "cardDet");

		erratasPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Fe de Erratas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
		erratasPanel.setLayout(new java.awt.BorderLayout());

		erratasArea.setColumns(20);
		erratasArea.setLineWrap(true);
		erratasArea.setRows(5);
		erratasScroll.setViewportView(erratasArea);

		erratasPanel.add(erratasScroll, java.awt.BorderLayout.CENTER);

		cardPanel.add(erratasPanel, "cardFE");

		creditNotePanel.add(cardPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 180, 693, 198));

		tabs.addTab("Datos Nota Crédito", creditNotePanel);

		// Null layout: the inner panel gets explicit bounds here and is then centred by setup.
		moreDataTab.setLayout(null);

		moreDataPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Más Datos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
		moreDataPanel.setLayout(new javax.swing.BoxLayout(moreDataPanel, javax.swing.BoxLayout.Y_AXIS));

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

		costCenterLevelButton.setText(">1");
		costCenterLevelButton.addActionListener(this);
		costCenterPanel.add(costCenterLevelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 9, -1, -1));

		moreDataPanel.add(costCenterPanel);

		conceptPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		conceptLabel.setText("Concepto Contable");
		conceptPanel.add(conceptLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

		conceptField.setEditable(false);
		conceptPanel.add(conceptField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 5, 315, -1));

		conceptButton.setText("...");
		conceptButton.addActionListener(this);
		conceptPanel.add(conceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 5, -1, -1));

		moreDataPanel.add(conceptPanel);

		accountPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		accountLabel.setText("Cuenta Contable");
		accountPanel.add(accountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

		accountField.setEditable(false);
		accountPanel.add(accountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

		accountButton.setText("...");
		accountButton.addActionListener(this);
		accountPanel.add(accountButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 9, -1, -1));

		moreDataPanel.add(accountPanel);

		relatedInvoicesPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		relatedInvoicesLabel.setText("Facturas relac.");
		relatedInvoicesPanel.add(relatedInvoicesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
		relatedInvoicesPanel.add(relatedInvoicesField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 110, -1));

		moreDataPanel.add(relatedInvoicesPanel);

		purchaseOrderPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		purchaseOrderLabel.setText("Orden de Compra");
		purchaseOrderPanel.add(purchaseOrderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
		purchaseOrderPanel.add(purchaseOrderField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 110, -1));

		moreDataPanel.add(purchaseOrderPanel);

		periodPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		periodLabel.setText("Período Contable");
		periodPanel.add(periodLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

		periodField.setEditable(false);
		periodPanel.add(periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 144, -1));

		periodButton.setText("...");
		periodButton.addActionListener(this);
		periodPanel.add(periodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 9, 45, -1));

		clearPeriodButton.setText("x");
		clearPeriodButton.addActionListener(this);
		periodPanel.add(clearPeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(351, 9, -1, -1));

		moreDataPanel.add(periodPanel);

		fundsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		fundsLabel.setText("Rendición de Fondos");
		fundsPanel.add(fundsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

		fundsField.setEditable(false);
		fundsPanel.add(fundsField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 110, -1));

		moreDataPanel.add(fundsPanel);

		branchPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		branchLabel.setText("Sucursal");
		branchPanel.add(branchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

		branchField.setEditable(false);
		branchPanel.add(branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 144, -1));

		branchButton.setText("...");
		branchButton.addActionListener(this);
		branchPanel.add(branchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 9, 45, -1));

		moreDataPanel.add(branchPanel);

		moreDataTab.add(moreDataPanel);
		moreDataPanel.setBounds(90, 54, 585, 306);

		tabs.addTab("Más Datos", moreDataTab);

		stockPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		outputLabel.setText("SALIDAS de Ítems de BODEGA :");
		stockPanel.add(outputLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

		stockLabel.setText("Existencias del detalle :");
		stockPanel.add(stockLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 18, -1, -1));

		// The placeholder rows are replaced by UtilI.fillTable once a stock plan exists.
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
		// Double click on a stock row opens the redistribution dialog; row selection is handled by
		// the listener installed in setup.
		stockTable.addMouseListener(this);
		stockScroll.setViewportView(stockTable);

		stockPanel.add(stockScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 486, 306));

		existencesTable.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {
				{},
				{},
				{},
				{}
			},
			new String [] {

			}
		));
		existencesScroll.setViewportView(existencesTable);

		stockPanel.add(existencesScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 36, 171, 306));

		// Button for "use another warehouse first"; shown only when more than one warehouse is
		// configured.
		warehouseButton.setText("...");
		warehouseButton.addActionListener(this);
		stockPanel.add(warehouseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 420, -1, -1));

		redistributeHintLabel.setText("-> Para redistribuir la cantidad saliente de un ítem desde bodegas, haga doble click sobre él.");
		stockPanel.add(redistributeHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 351, -1, -1));

		otherWarehouseLabel.setText("Usar otra bodega en primera instancia");
		stockPanel.add(otherWarehouseLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 420, -1, -1));

		// Shown by refreshStockTable while the plan has updates that no warehouse can cover.
		insufficientStockLabel.setForeground(new java.awt.Color(255, 0, 0));
		insufficientStockLabel.setText("EL STOCK ACTUAL ES INSUFICIENTE");
		stockPanel.add(insufficientStockLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(513, 378, -1, -1));

		stockButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

		addItemButton.setText("Agregar Ítem");
		addItemButton.addActionListener(this);
		stockButtonPanel.add(addItemButton);

		removeItemButton.setText("Quitar Ítem");
		removeItemButton.addActionListener(this);
		stockButtonPanel.add(removeItemButton);

		removeAllButton.setText("Quitar Todos");
		removeAllButton.addActionListener(this);
		stockButtonPanel.add(removeAllButton);

		changeQuantityButton.setText("Modificar Cantidad");
		changeQuantityButton.addActionListener(this);
		stockButtonPanel.add(changeQuantityButton);

		stockPanel.add(stockButtonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 369, 477, 36));

		modeButton.setText("Cambiar Modo");
		modeButton.addActionListener(this);
		// Switches the stock plan between automatic and manual allocation.
		stockPanel.add(modeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(585, 396, -1, -1));

		tabs.addTab("Actualización de Stock", stockPanel);

		mainPanel.add(tabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, -1, 740, 480));

		navPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

		backButton.setText("< Atrás");
		backButton.addActionListener(this);
		navPanel.add(backButton);

		nextButton.setText("Siguiente >");
		nextButton.addActionListener(this);
		navPanel.add(nextButton);

		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);
		navPanel.add(cancelButton);

		mainPanel.add(navPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(420, 480, 306, 30));

		modalityTitleLabel.setText("Modalidad...");
		mainPanel.add(modalityTitleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 495, -1, -1));

		getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 750, 520));

		pack();
	}

	@Override 
	public void actionPerformed(ActionEvent evt) {
		// Routes action events by comparing the source with each widget; the first match wins.
		// Button labels and handler names differ in places: the surcharge button runs
		// addInvoiceLines, the warehouse button addCharge, and the stock "add item" button
		// addFreeItem.
		if ( evt.getSource() == searchButton )
			searchDocument(evt);
		else if ( evt.getSource() == newButton )
			selectSupplier(evt);
		else if ( evt.getSource() == numberField )
			onEnterNext(evt);
		else if ( evt.getSource() == viewSupplierButton ) 
			viewSupplier(evt);
		else if ( evt.getSource() == creditNoteRadio )
			onModeChanged(evt);
		else if ( evt.getSource() == issueDateButton )
			changeIssueDate(evt);
		else if ( evt.getSource() == dueDateButton )
			changeDueDate(evt);
		else if ( evt.getSource() == paymentTermButton )
			selectPaymentTerm(evt);
		else if ( evt.getSource() == netField )
			recalcFromNet(evt);
		else if ( evt.getSource() == vatField )
			recalcFromVat(evt);
		else if ( evt.getSource() == exemptField )
			recalcFromExempt(evt);
		else if ( evt.getSource() == extraTaxField )
			recalcFromExtraTax(evt);
		else if ( evt.getSource() == productButton )
			addProduct(evt);
		else if ( evt.getSource() == serviceButton )
			addService(evt);
		else if ( evt.getSource() == freeItemButton )
			addFreeLine(evt);
		else if ( evt.getSource() == invoiceButton ) 
			addRelatedInvoice(evt);
		else if ( evt.getSource() == discountButton )
			addDiscountLines(evt);
		else if ( evt.getSource() == surchargeButton )
			addInvoiceLines(evt);
		else if ( evt.getSource() == costCenterButton )
			selectCostCenter(evt);
		else if ( evt.getSource() == costCenterLevelButton )
			editDetailSet(evt);
		else if ( evt.getSource() == conceptButton )
			selectConcept(evt);
		else if ( evt.getSource() == accountButton )
			selectAccount(evt);
		else if ( evt.getSource() == periodButton )
			selectPeriod(evt);
		else if ( evt.getSource() == clearPeriodButton )
			clearPeriod(evt);
		else if ( evt.getSource() == branchButton )
			selectBranch(evt);
		else if ( evt.getSource() == warehouseButton )
			addCharge(evt);
		else if ( evt.getSource() == addItemButton )
			addFreeItem(evt);
		else if ( evt.getSource() == removeItemButton )
			removeLine(evt);
		else if ( evt.getSource() == removeAllButton )
			removeAllLines(evt);
		else if ( evt.getSource() == changeQuantityButton )
			changeQuantity(evt);
		else if ( evt.getSource() == modeButton )
			onStockModeChanged(evt);
		else if ( evt.getSource() == backButton )
			goBack(evt);
		else if ( evt.getSource() == nextButton )
			advanceStep(evt);
		else if ( evt.getSource() == cancelButton )
			cancel(evt);
	}

	@Override  
	public void itemStateChanged(ItemEvent evt) {
		
		// The type radios only move focus to the number field; the prices-with-VAT checkbox
		// converts line prices.
		if ( evt.getSource() == creditNoteRadio )
			onCreditNoteSelected(evt);
		else if ( evt.getSource() == electronicCreditNoteRadio )
			onElectronicSelected(evt);
		else if ( evt.getSource() == pricesWithTaxCheck )
			togglePricesWithTax(evt);
	}

	@Override  
	public void keyPressed(KeyEvent evt) {
		// Only key presses on the detail table are handled, and onDeleteKey acts on the Delete key
		// alone.
		if ( evt.getSource() == detailTable )
			onDeleteKey(evt);
	}

	@Override public void keyReleased(KeyEvent evt) { 
	}

	@Override public void keyTyped(KeyEvent evt) { 
	}

	@Override 
	public void mouseClicked(MouseEvent evt) {

		// Clicks on the totals label, detail table and stock table are handled; each handler
		// checks click count or selection itself.
		if ( evt.getSource() == viewTotalsLabel )
			selectNonRecoverableVat(evt);
		else if ( evt.getSource() == detailTable )
			editDetailOnDoubleClick(evt);
		else if ( evt.getSource() == stockTable )
			redistributeLine(evt);
	}

	@Override public void mouseEntered(MouseEvent evt)  { 
	}

	@Override  public void mouseExited(MouseEvent evt)  { 
	}

	@Override public void mousePressed(MouseEvent evt)  { 
	}

	@Override public void mouseReleased(MouseEvent evt)   { 
	}

	/**
	 * Shows, in the existences table, the stock that stockPlan reports for the selected stock row,
	 * using two columns of widths 60 and 40. If building the table fails, the error is shown and
	 * the table is left as it was.
	 */
	final void showExistences() {
		int row = stockTable.getSelectedRow();
		Informe reportData;

		try {
			reportData = stockPlan.buildStockTable(row);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		int widths[] = { 60, 40 };
		UtilI.fillTable(existencesTable, widths, reportData);
		updateControls();
	}

	/**
	 * Redraws the stock table from stockPlan's update list in four columns. The red warning shows
	 * while getUnassignedUpdates is non-empty, which is the same list checkStock uses to block
	 * saving.
	 */
	private void refreshStockTable() {
		if ( stockPlan == null )
			return;

		Informe reportData = stockPlan.buildUpdateTable();

		int widths[] = { 14, 50, 20, 16 };
		UtilI.fillTable(stockTable, widths, reportData);

		insufficientStockLabel.setVisible(stockPlan.getUnassignedUpdates().size() != 0);
	}

	/**
	 * Changes the quantity of the group behind the selected stock row. The row is first mapped to
	 * a group index with groupIndexOf, and that index is used for both reading and writing.
	 */
	private void changeQuantity(ActionEvent evt) {
		int row = stockTable.getSelectedRow();
		int idx = stockPlan.groupIndexOf(row);
		ProductStock group = stockPlan.getGroup(idx);

		// The current quantity is shown with a decimal comma and the answer converted back.
		// Example: 2.5 is offered as "2,5", and an answer of "3,25" becomes "3.25" before
		// validation.
		String sNet = "" + group.quantity;
		sNet = sNet.replace('.', ',');

		String sQty = UtilI.askText(this, "Cantidad", sNet);
		// A null answer means the prompt was cancelled, so nothing changes.
		if ( sQty == null ) {
			return;
		}

		sQty = sQty.replace(',', '.');

		// The text must pass Validador.esDouble with lower bound 0.0 and have at most
		// DocumentTypes.quantityDecimals decimals; otherwise a message is shown and the plan is
		// untouched.
		if ( !Validador.esDouble(sQty, 0.0, false) || !Validador.esDecimal(sQty, DocumentTypes.quantityDecimals) ) {
			UtilI.showMessage(this, "Ingrese una cantidad correcta. Máximo " + DocumentTypes.quantityDecimals + " decimales.");
			return;
		}

		BigDecimal quantity = new BigDecimal(sQty);
		try {
			// If the plan rejects the quantity, the error is shown and the table is not redrawn.
			stockPlan.setItemQuantity(idx, quantity);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		refreshStockTable();
	}
	
	/**
	 * Removes group 0 until copyUpdates reports an empty list; each removal must shrink that list
	 * for the loop to end.
	 */
	private void removeAllLines(ActionEvent evt) {
		while ( stockPlan.copyUpdates().size() != 0 )
			stockPlan.removeGroup(0);

		refreshStockTable();
		updateControls();
	}

	/**
	 * Passes the selected table row straight to removeGroup; the button is enabled only while a
	 * row is selected.
	 */
	private void removeLine(ActionEvent evt) {
		int row = stockTable.getSelectedRow();
		stockPlan.removeGroup(row);
		refreshStockTable();
		updateControls();
	}

	/**
	 * Adds a product directly to the stock plan rather than to the note's lines. The quantity is
	 * asked and validated first, then a product is picked; cancelling either step leaves the plan
	 * unchanged.
	 */
	private void addFreeItem(ActionEvent evt) {
		String sQuantity = UtilI.askText(this, "Cantidad", "1");
		if ( sQuantity == null ) {
			return;
		}
		sQuantity = sQuantity.replace(',', '.');

		if ( !Validador.esDouble(sQuantity, 0.0, false) || !Validador.esDecimal(sQuantity, DocumentTypes.quantityDecimals) ) {
			UtilI.showMessage(this, "Ingrese una cantidad correcta. Máximo " + DocumentTypes.quantityDecimals + " decimales.");
			return;
		}
    
		ProductSearchDialog ppsDialog = new ProductSearchDialog(this, true, true, -1);
		if ( ppsDialog.getSelectedProduct() == null ) {
			return;
		}
		Product2 selectedProduct = ppsDialog.getSelectedProduct();

		try {
			stockPlan.addItem(new BigDecimal(sQuantity), selectedProduct);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
    
		refreshStockTable();
	}

	/**
	 * Asks for a warehouse and makes stockPlan use it through changeWarehouse; an error leaves the
	 * plan and table as they were.
	 */
	private void addCharge(ActionEvent evt) {
		WarehouseSelectDialog warehouseDialog = new WarehouseSelectDialog(this, true);

		if ( warehouseDialog.getResult() == null ) {
			return;
		}

		Warehouse warehouse = (Warehouse) warehouseDialog.getResult();

		try {
			stockPlan.changeWarehouse(warehouse.id);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		refreshStockTable();
		updateControls();
	}

	/**
	 * On a double click over a selected stock row, opens StockOutDialog on the shared stockPlan so
	 * the outgoing quantity can be split across warehouses; the table is redrawn only if the
	 * dialog was accepted.
	 */
	private void redistributeLine(MouseEvent evt) {
		if ( evt.getClickCount() != 2 ) {
			return;
		}
    
		int row = stockTable.getSelectedRow();
		if ( row == -1 ) {
			return;
		}

		StockOutDialog dialog = new StockOutDialog(this, true, stockPlan, row);
		if ( !dialog.isAccepted() ) {
			return;
		}

		refreshStockTable();
	}
	
	/**
	 * Runs from the surcharge button: takes a product from SurchargeDialog, builds a one-unit line
	 * from its id, name, type, rate and tax, and lets document.buildLines expand it into the lines
	 * that are actually added.
	 */
	private void addInvoiceLines(ActionEvent evt) {
		SurchargeDialog dialog = new SurchargeDialog(this, true);
    
		if ( dialog.getResult() == null ) {
			return;
		}
		Product2 product = (Product2) dialog.getResult();
  
		DocumentLine line = new DocumentLine();

		line.quantity = new BigDecimal("1");
		line.lineNumber = document.getLines().size() + 1;

		line.productId = product.id;
		line.description = product.name;
		line.lineType = product.itemType;
		line.rate = product.rate;
    
		line.tax = new Impuesto(product.tax);
		
		Vector changes;
		try {
			// If buildLines throws, the error is shown and no line is added.
			changes = document.buildLines(line, product);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		// buildLines returns a raw Vector, so the loop casts it to DocumentLine elements.
		for ( DocumentLine change : (Vector<DocumentLine>) changes ) {
			document.addLine(change);
		}

		// refreshTotals also reloads the detail table, so it runs before scrolling to the new last
		// row.
		refreshTotals();
		UtilI.scrollToEnd(detailsScroll);
		updateControls();
	}

	/**
	 * Runs from the discount button with the same flow as the surcharge handler, but the product
	 * comes from SelectDiscountDialog.
	 */
	private void addDiscountLines(ActionEvent evt) {
		SelectDiscountDialog dialog = new SelectDiscountDialog(this, true);
    
		if ( dialog.getSelection() == null ) {
			return;
		}
		Product2 product = (Product2) dialog.getSelection();
  
		DocumentLine line = new DocumentLine();

		line.quantity = new BigDecimal("1");
		line.lineNumber = document.getLines().size() + 1;

		line.productId = product.id;
		line.description = product.name;
		line.lineType = product.itemType;
		line.rate = product.rate;
    
		line.tax = new Impuesto(product.tax);
		
		Vector changes;
		try {
			changes = document.buildLines(line, product);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		for ( DocumentLine change : (Vector<DocumentLine>) changes ) {
			document.addLine(change);
		}

		refreshTotals();
		UtilI.scrollToEnd(detailsScroll);
		updateControls();
	}

	/**
	 * Adds a service line: the quantity is asked first, then a service is searched, then
	 * ServiceDetailDialog2 edits the line. Cancelling at any of the three prompts discards the
	 * line.
	 */
	private void addService(ActionEvent evt) {
		// askDecimal returns null when cancelled; the quantity uses the same decimal limit as the
		// stock prompts.
		BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, DocumentTypes.quantityDecimals);
		if ( quantity == null ) {
			return;
		}

		DocumentLine line = new DocumentLine();
		line.lineNumber = document.lines.size() + 1;
		line.quantity = quantity;

		ServiceSearchDialog ssd = new ServiceSearchDialog(this, true);
		if ( ssd.getResult() == null ) {
			return;
		}
		
		Product2 product = ssd.getResult();
    
		line.productId = product.id;
		line.description = product.name;
		line.lineType = product.itemType;
    
		// The catalogue price is only the starting value; the detail dialog may change it
		// according to priceMode.
		line.unitPrice = product.price;
    
		line.tax = new Impuesto(product.tax);

		ServiceDetailDialog2 serviceDialog =
			new ServiceDetailDialog2(this, true, line, document, priceMode);

		if ( serviceDialog.getResult() == null ) {
			return;
		}

		// The dialog returns the line to store, which replaces the local reference before it is
		// added.
		line = (DocumentLine) serviceDialog.getResult();

		document.addLine(line);
		refreshTotals();

		UtilI.scrollToEnd(detailsScroll);
		updateControls();
	}
	
	/**
	 * Stores the checkbox as pricesWithVat 1 or 0, asks the document to recalculate line prices,
	 * then redraws totals. It also runs when code calls setSelected, as clearFields and the
	 * cancellation branch of addRelatedInvoice do, because item listeners fire on any state
	 * change.
	 */
	private void togglePricesWithTax(ItemEvent evt) {
		if ( pricesWithTaxCheck.isSelected() ) {
			document.pricesWithVat = 1;
		} else {
			document.pricesWithVat = 0;
		}
		
		document.recalculatePrices();
		refreshTotals();
		updateControls();
	}

	/**
	 * Stores the chosen period in the document and in selectedPeriod, which stops step 1 from
	 * applying the default period; cancelling the picker changes nothing.
	 */
	private void selectPeriod(ActionEvent evt) {
		AccountingPeriodPicker periodPicker = new AccountingPeriodPicker(this, true);

		if ( periodPicker.getSelected() == null ) {
			return;
		}

		selectedPeriod = (AccountingPeriod) periodPicker.getSelected();
		document.periodId = selectedPeriod.id;
		periodField.setText("" + selectedPeriod);
		updateControls();
	}

	private void onModeChanged(ActionEvent evt) {
	}

	private void onElectronicSelected(ItemEvent evt) {
		// Item events fire on both selection and deselection, so focus moves only when this radio
		// becomes selected.
		if ( electronicCreditNoteRadio.isSelected() ) {
			numberField.requestFocus();
		}
	}

	private void onCreditNoteSelected(ItemEvent evt) {
		if ( creditNoteRadio.isSelected() ) {
			numberField.requestFocus();
		}
	}

    /**
     * Adds a catalogue product line: quantity first, then the product search, then LineItemDialog
     * for prices. A product with tax.exempt 0 is refused when the document type is exempt.
     */
    private void addProduct(ActionEvent evt) {
		BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, DocumentTypes.quantityDecimals);
		if ( quantity == null ) {
			return;
		}

		DocumentLine line = new DocumentLine();
		line.lineNumber = document.lines.size() + 1;
		line.quantity = quantity;

		ProductSearchDialog psd = new ProductSearchDialog(this, true);
		if ( psd.getSelectedProduct() == null ) {
			return;
		}
		Product2 product = psd.getSelectedProduct();

		/* An exempt document cannot take a product subject to VAT */
		if ( DocumentTypes.isExempt(document.documentType) && product.tax.exempt == 0 ) {
			UtilI.showWarning(this, "Ha seleccionado un producto AFECTO A IVA,\n no se puede agregar al documento ya que es EXENTO");
			return;
		}

		line.productId = product.id;
		line.description = product.name;
		// Type 0 is the value editDetailOnDoubleClick uses to reopen a line in LineItemDialog.
		line.lineType = 0;
		line.unitPrice = product.price;

		// Unit code and SKU are copied from the product so the line keeps them after saving.
		line.unitCode = product.unit.code;
		line.sku = product.sku;
		line.tax = new Impuesto(product.tax);

		LineItemDialog lineDialog = new LineItemDialog(this, true, line, document, priceMode);
		if ( lineDialog.getResult() == null ) {
			return;
		}

		line = (DocumentLine) lineDialog.getResult();

		document.addLine(line);
		refreshTotals();

		UtilI.scrollToEnd(detailsScroll);
		updateControls();
    }

	/**
	 * Adds a free-text line with no catalogue product; its description and prices are entered in
	 * LineItemDialog.
	 */
	private void addFreeLine(ActionEvent evt) {
		BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, DocumentTypes.quantityDecimals);
		if ( quantity == null ) {
			return;
		}

		DocumentLine line = new DocumentLine();
		line.lineNumber = document.lines.size() + 1;
		line.quantity = quantity;
		
		// On an exempt document type the line's tax is marked exempt before the editor opens.
		if ( DocumentTypes.isExempt(document.documentType) ) {
			line.tax.exempt = 1;
		}

		LineItemDialog lineDialog = new LineItemDialog(this, true, line, document, priceMode);
		if ( lineDialog.getResult() == null ) {
			return;
		}

		line = (DocumentLine) lineDialog.getResult();

		document.addLine(line);
		refreshTotals();

		UtilI.scrollToEnd(detailsScroll);
		updateControls();
    }

	/**
	 * Runs on Enter in the VAT field: keeps the typed VAT and recomputes only the total. Net,
	 * exempt and extra tax fields that do not parse as long are read as 0 instead of blocking.
	 */
	private void recalcFromVat(ActionEvent evt) {
		long net, exempt, extraTax, vat, total;

    	if ( !Validador.esLong(vatField.getText(), 0L) ) {
			UtilI.showMessage(this, "Ingrese iva correcto");
			return;
		}
		vat = Util.getLong(vatField.getText());

		net = 0;
		if ( Validador.esLong(netField.getText(), 0L) ) {
			net = Util.getLong(netField.getText());
		}
		
		exempt = 0;
		if ( Validador.esLong(exemptField.getText(), 0L) ) {
			exempt = Util.getLong(exemptField.getText());
		}
	
		extraTax = 0;
		if ( Validador.esLong(extraTaxField.getText(), 0L) ) {
			extraTax = Util.getLong(extraTaxField.getText());
		}

		// Example: exempt 500, net 1000, VAT 190 and extra tax 0 give a total of 1690.
		total = exempt + net + vat + extraTax;

		totalField.setText("" + total);
		
		nextButton.requestFocus();
    }

	/**
	 * Runs on Enter in the extra tax field. The sum uses a VAT computed from net and
	 * document.totals.taxRate instead of the VAT field's text, and only the total field is
	 * written.
	 */
	private void recalcFromExtraTax(ActionEvent evt) {
		long net, exempt, extraTax, vat, total;

    	if ( !Validador.esLong(extraTaxField.getText(), 0L) ) {
			UtilI.showMessage(this, "Ingrese monto de impuesto adicional correcto");
			return;
		}
		extraTax = Util.getLong(extraTaxField.getText());

		net = 0;
		if ( Validador.esLong(netField.getText(), 0L) ) {
			net = Util.getLong(netField.getText());
		}
		vat = Util.percentOf(net, document.totals.taxRate);
		
		exempt = 0;
		if ( Validador.esLong(exemptField.getText(), 0L) ) {
			exempt = Util.getLong(exemptField.getText());
		}

		total = exempt + net + vat + extraTax;

		totalField.setText("" + total);
		
		nextButton.requestFocus();
    }

	/**
	 * Runs on Enter in the exempt field: recomputes VAT from net and the document's tax rate, then
	 * writes both VAT and total.
	 */
	private void recalcFromExempt(ActionEvent evt) {
		long net, exempt, extraTax, vat, total;

    	if ( !Validador.esLong(exemptField.getText(), 0L) ) {
			UtilI.showMessage(this, "Ingrese exento correcto");
			return;
		}
		exempt = Util.getLong(exemptField.getText());

		net = 0;
		if ( Validador.esLong(netField.getText(), 0L) ) {
			net = Util.getLong(netField.getText());
		}
		vat = Util.percentOf(net, document.totals.taxRate);

		extraTax = 0;
		if ( Validador.esLong(extraTaxField.getText(), 0L) ) {
			extraTax = Util.getLong(extraTaxField.getText());
		}
		
		total = exempt + net + vat + extraTax;

		vatField.setText("" + vat);
		totalField.setText("" + total);
		
		nextButton.requestFocus();
    }	

	/**
	 * Runs on Enter in the net field: VAT is recomputed from the new net with Util.percentOf and
	 * document.totals.taxRate, then VAT and total are written back.
	 */
	private void recalcFromNet(ActionEvent evt) {
		long net, exempt, extraTax, vat, total;

    	if ( !Validador.esLong(netField.getText(), 0L) ) {
			UtilI.showMessage(this, "Ingrese neto correcto");
			return;
		}
		net = Util.getLong(netField.getText());

		vat = Util.percentOf(net, document.totals.taxRate);

		exempt = 0;
		if ( Validador.esLong(exemptField.getText(), 0L) ) {
			exempt = Util.getLong(exemptField.getText());
		}

		extraTax = 0;
		if ( Validador.esLong(extraTaxField.getText(), 0L) ) {
			extraTax = Util.getLong(extraTaxField.getText());
		}

		total = exempt + net + vat + extraTax;

		// The typed VAT is overwritten, so a hand-entered VAT must be typed after the net.
		vatField.setText("" + vat);
		totalField.setText("" + total);
		
		nextButton.requestFocus();
    }	
	
    /**
     * Opens the supplier editor for the current supplier in non-selection mode, then reloads the
     * supplier so edits made there appear here.
     */
    private void viewSupplier(ActionEvent evt) {
    	new SupplierDialog(this, true, supplier.id, false);
		loadSupplier(supplier.id);
		updateControls();  
    }

    /**
     * Enter in the number field advances only if Next is enabled. The null event is fine because
     * advanceStep does not read it.
     */
    private void onEnterNext(ActionEvent evt) {
		if ( nextButton.isEnabled() ) {
			advanceStep((ActionEvent) null);
		}
    }

    /**
     * Edits a line on double click, except in cancellation mode where the lines mirror the
     * cancelled invoice. The editor depends on lineType: 0 opens LineItemDialog, 4 opens
     * ServiceDetailDialog2, and any other type opens DocumentChargeDialog.
     */
    private void editDetailOnDoubleClick(MouseEvent evt) {
		if ( evt.getClickCount() != 2 || document.mode == Invoice.MODE_CANCELLATION ) {
			return;
		}

		int row = detailTable.getSelectedRow();
		if ( row == -1 ) {
			return;
		}

		// The selected row is used directly as an index into document.lines, so the table rows
		// must keep the list's order.
		DocumentLine line = (DocumentLine) document.lines.get(row);
		DocumentLine modifiedLine = null;

		if ( line.lineType == 0 ) {
			LineItemDialog litemDialog = new LineItemDialog(this, true, line, document, priceMode);
			if ( litemDialog.getResult() == null ) {
				return;
			}

			modifiedLine = (DocumentLine) litemDialog.getResult();
		} else if ( line.lineType == 4 ) {
			ServiceDetailDialog2 sdd =
				new ServiceDetailDialog2(this, true, line, document, priceMode);

			if ( sdd.getResult() == null ) {
				return;
			}

			modifiedLine = (DocumentLine) sdd.getResult();
		} else {
			DocumentChargeDialog documentChargeDialog =
				new DocumentChargeDialog(this, true, line, priceMode);

			if ( documentChargeDialog.getResult() == null ) {
				return;
			}

			modifiedLine = documentChargeDialog.getResult();
		}

		// The edited line replaces the original at the same index, keeping the line order.
		document.replaceLine(modifiedLine, row);
		refreshTotals();
		updateControls();
    }

    /**
     * Only moves back a tab. Values already copied into document stay. The type radios disabled on
     * leaving step 0 stay disabled until reset, while the modality radios come back only while the
     * note has no lines and no errata text.
     */
    private void goBack(ActionEvent evt) {
		step--;
		updateControls();
    }

    /**
     * Empties the supplier and its fields, and also the related invoices, since those belong to
     * the previous supplier. updateControls then disables Next and the supplier view button.
     */
    private void clearSupplierFields() {
    	supplier = new Supplier2();
		supplierRutField.setText("");
		rutField.setText("");
		supplierNameField.setText("");
		notesArea.setText("");
		relatedInvoicesField.setText("");
		
		updateControls();
		supplierRutField.requestFocus();
    }

    /**
     * Opens SupplierDialog in selection mode with id -1; a chosen supplier is reloaded by id
     * through loadSupplier, and focus moves to the number field.
     */
    private void selectSupplier(ActionEvent evt) {
		SupplierDialog supplierDialog = new SupplierDialog(this, true, -1, true);

		if (supplierDialog.getSelected() == null) {
			return;
		}

		Supplier2 nuevo = (Supplier2) supplierDialog.getSelected();
		loadSupplier(nuevo.id);
		numberField.requestFocus();
    }

    /**
     * Picks a supplier by id through SupplierSelectDialog, where -1 means nothing was chosen, and
     * loads it.
     */
    private void searchDocument(ActionEvent evt) {
		SupplierSelectDialog supplierSelectDialog = new SupplierSelectDialog(this, true);
		if (supplierSelectDialog.getSelectedId() == -1) {
			return;
		}
		int idsupin = supplierSelectDialog.getSelectedId();
		loadSupplier(idsupin);
		numberField.requestFocus();
    }

    /**
     * Loads the supplier's data for the note's current document type and copies it into the fields
     * and document, including its payment term and due date. No data clears the supplier fields
     * and returns false; an exception shows the error and keeps the previous supplier. Callers
     * ignore the return value.
     */
    private boolean loadSupplier(int idsup) {
		/* Updates document with selected supplier */
		DocumentData data;

		try {
			data = AppContext.DataAccess.loadSupplierData(AppContext.Session, idsup, document.documentType);
			if ( data == null || data.supplier == null ) {
				clearSupplierFields();
				return false;
			}
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return false;
		}

		// When rutType is not 1, the supplier's RUT is replaced by a fixed RUT string before it is
		// shown and kept.
		if ( data.supplier.rutType != 1 ) {
			data.supplier.rut = "55.555.555-5";
		}

		supplier = data.supplier;

		supplierRutField.setText(supplier.rut);
		rutField.setText(supplier.name);
		supplierNameField.setText(supplier.shortName);

		notesArea.setText(Util.toDisplayText(supplier.notes));
		// The document is tied to the supplier here; step 0 later uses this id in the duplicate
		// check and addRelatedInvoice compares invoices against it.
		document.supplierId = supplier.id;

		// Related invoices are cleared because addRelatedInvoice only accepts invoices of the
		// current supplier.
		relatedInvoicesField.setText("");
		
		document.setPaymentTerm(data.paymentTerm, data.paymentTermDetail);
		paymentTermField.setText(data.paymentTerm.name);
		
		// The supplier's term days set paymentDays and a due date counted from the issue date.
		setPaymentDays(data.paymentTerm.days);
		
		updateControls();
		return true;
    }

    /**
     * Reloads the detail table from the document's lines, with extended columns when
     * settings.extendedColumns is 1, and refreshes the cost center text since lines may change it.
     */
    private void refreshDetails() {
		Vector lines = document.getLines();

		InvoiceHelper.loadDetailTable(this, detailTable, lines, settings.extendedColumns == 1);
		refreshCostCenter();
    }	

    /**
     * Writes the document's number and issue date, clears the supplier, totals and extra fields,
     * and reloads the detail table. A number of 0 shows as an empty field.
     */
    private void clearFields() {
		if (document.number != 0) {
			numberField.setText(document.number + "");
		} else {
			numberField.setText("");
		}

		if (document.issueDate != null) {
			issueDateField.setText(document.issueDate + "");
		} else {
			issueDateField.setText("");
		}

		paymentTermField.setText("");
		dueDateField.setText("");
		supplierRutField.setText("");
		rutField.setText("");
		supplierNameField.setText("");
		notesArea.setText("");

		// Unticking fires togglePricesWithTax if the box was ticked, which also resets the new
		// document's price mode to 0.
		pricesWithTaxCheck.setSelected(false);

		// Totals are shown as "0" rather than empty, so the totals checks in step 1 can parse
		// them.
		globalSurchargeField.setText("0");
		globalDiscountField.setText("0");
		exemptField.setText("0");
		netField.setText("0");
		vatField.setText("0");
		nonRecoverableVatField.setText("0");
		extraTaxField.setText("0");
		totalField.setText("0");

		attentionField.setText("");
		commentField.setText("");
		paymentTermField.setText("");
		purchaseOrderField.setText("");

		periodField.setText("");
		fundsField.setText("");

		refreshDetails();
    }

    /**
     * Copies document.totals into the totals fields, overwriting any value typed by hand, then
     * reloads the detail table.
     */
    private void refreshTotals() {
		globalDiscountField.setText(document.totals.globalDiscount + "");
		globalSurchargeField.setText(document.totals.globalSurcharge + "");
		exemptField.setText(document.totals.exempt + "");
		netField.setText(document.totals.net + "");
		vatField.setText(document.totals.vat + "");
		nonRecoverableVatField.setText(document.totals.nonRecoverableVat + "");
		extraTaxField.setText(document.totals.additionalTaxes + "");
		totalField.setText(document.totals.total + "");

		refreshDetails();
    }

    /**
     * Deletes the selected line with the Delete key; ignored in cancellation mode and when no row
     * is selected.
     */
    private void onDeleteKey(KeyEvent evt) {
		if ( evt.getKeyCode() != KeyEvent.VK_DELETE || document.mode == Invoice.MODE_CANCELLATION ) {
			return;
		}

		int index = detailTable.getSelectedRow();

		if ( index == -1 ) {
			return;
		}
		// Removing by table row relies on the table showing document.lines in order.
		document.removeLine(index);
		refreshTotals();
		
		updateControls();
    }

    /**
     * Sets paymentDays and a due date equal to the issue date plus that many days. Example: issue
     * date the 1st and 30 days give a due date 30 days later. Focus then moves to the product
     * button.
     */
    private void setPaymentDays(int days) {
		document.paymentDays = days;
		document.dueDate = UtilFechas.sumarDias(document.issueDate, days);
		dueDateField.setText(document.dueDate + "");
		productButton.requestFocus();
    }

    /**
     * Lets the user pick a due date and converts it back to a day count from the issue date. A
     * date before the issue date is refused; otherwise setPaymentDays stores the count and
     * recomputes the same date.
     */
    private void changeDueDate(ActionEvent evt) {
		VObtFecha datePicker = new VObtFecha(this, true, document.dueDate);
		if ( datePicker.get() == null ) {
			return;
		}

		// Example: issue on day 10 and a chosen due date on day 25 of the same month give 15 days;
		// a due date on day 5 gives a negative count and is rejected.
		int days = UtilFechas.getDiasDif(datePicker.get(), document.issueDate);
		if ( days < 0 ) {
			UtilI.showMessage(this, "La fecha de vencimiento no puede ser anterior a la de emisión");
			return;
		}

		setPaymentDays(days);
    }

    /**
     * Changes the issue date and re-applies the current paymentDays, so the due date moves with
     * it; ticking the confirmation box satisfies the step 1 check.
     */
    private void changeIssueDate(ActionEvent evt) {
		VObtFecha datePicker = new VObtFecha(this, true, document.issueDate);
		if ( datePicker.get() == null ) {
			return;
		}
		document.issueDate = datePicker.get();

		issueDateField.setText(document.issueDate + "");
		setPaymentDays(document.paymentDays);

		issueDateConfirm.setSelected(true);
    }

    /**
     * Validates the current step, copies its fields into document and moves forward; step 3 saves
     * instead. Step 0 sets type, number and modality and checks for duplicates; step 1 checks
     * lines and totals or errata and may build the stock plan; step 2 checks related invoices and
     * cost center quantities. Any failed check returns without changing step.
     */
    private void advanceStep(ActionEvent evt) {
		// Pending edits in formatted fields are committed first, so the texts read below are
		// current.
		UtilI.commitEdits(this);
		// Every modality except errata allows editing lines and totals.
		boolean canEdit = cancellationRadio.isSelected() || returnRadio.isSelected() || priceCorrectionRadio.isSelected() || quantityCorrectionRadio.isSelected();
	
		if ( step == 0 ) {
			// The document type comes from the visible radios; the hidden noneRadio leads to the
			// warning.
			if ( creditNoteRadio.isSelected() ) {
				document.documentType = DocumentTypes.CREDIT_NOTE;
			} else if (electronicCreditNoteRadio.isSelected()) {
				document.documentType = DocumentTypes.ELECTRONIC_CREDIT_NOTE;
			} else
			{
				UtilI.showWarning(this, "Indique el tipo del documento");
				return;
			}

			// The number must pass Validador.esInt with minimum 1.
			if (!Validador.esInt(numberField.getText(), 1)) {
				UtilI.showWarning(this, "Ingrese un número válido para el documento");
				numberField.requestFocus();
				numberField.selectAll();
				return;
			}
			
			// A supplier is required; supplierRutField is empty until loadSupplier runs.
			if ( supplierRutField.getText().length() == 0 ) {
				UtilI.showWarning(this, "Indique el RUT del proveedor.");
				return;
			}
			
			// Each modality sets document.mode, the card shown on the note tab and the title at
			// the bottom of the dialog; errata uses the text card, the others the detail table.
			if ( cancellationRadio.isSelected() ) {
				document.mode = Invoice.MODE_CANCELLATION;
				UtilI.showCard(cardPanel, "cardDet");
				modalityTitleLabel.setText("NOTA DE CRÉDITO x ANULACIÓN");
			} else if ( priceCorrectionRadio.isSelected() ) {
				document.mode = Invoice.MODE_PRICE_CORRECTION;
				UtilI.showCard(cardPanel, "cardDet");
				modalityTitleLabel.setText("NOTA DE CRÉDITO x CORRECCIÓN DE PRECIO");
			} else if ( quantityCorrectionRadio.isSelected() ) {
				document.mode = Invoice.MODE_QUANTITY_CORRECTION;
				UtilI.showCard(cardPanel, "cardDet");
				modalityTitleLabel.setText("NOTA DE CRÉDITO x CORRECCIÓN DE CANTIDAD");
			} else if ( returnRadio.isSelected() ) {
				document.mode = Invoice.MODE_RETURN;
				UtilI.showCard(cardPanel, "cardDet");
				modalityTitleLabel.setText("NOTA DE CRÉDITO x DEVOLUCIÓN");
			} else if ( erratasRadio.isSelected() ) {
				document.mode = Invoice.MODE_ERRATA;
				UtilI.showCard(cardPanel, "cardFE");
				modalityTitleLabel.setText("NOTA DE CRÉDITO TIPO FE DE ERRATAS");
			} else {
				UtilI.showWarning(this, "Indique MODALIDAD");
				return;	
			}
			
			// The layout is refreshed after the card change so the chosen card is drawn at its
			// size.
			detailsScroll.revalidate();
			pack();
			repaint();
			
			cancellationRadio.setEnabled(false);
			priceCorrectionRadio.setEnabled(false);
			quantityCorrectionRadio.setEnabled(false);
			returnRadio.setEnabled(false);
			erratasRadio.setEnabled(false);

			// With errata, the add buttons are hidden and the totals fields are read-only.
			addButtonsPanel.setVisible(canEdit);
			
			exemptField.setEditable(canEdit);
			vatField.setEditable(canEdit);
			netField.setEditable(canEdit);
			extraTaxField.setEditable(canEdit);
			totalField.setEditable(canEdit);
			
			// The number was validated as an integer above, so parsing here does not fail.
			document.number = Integer.parseInt(numberField.getText());

			boolean duplicateFound;
			try {
				// A note with the same number, type and supplier already stored blocks the step; a
				// lookup error also stops it.
				duplicateFound = AppContext.DataAccess.existsDocument(
					AppContext.Session, document.number , document.documentType, document.supplierId
				);
			} catch (Exception ex) {
				UtilI.showError(this, ex);
				return;
			}
			if ( duplicateFound ) {
				UtilI.showWarning(this,
					"Ya existe registrado un documento con el mismo número, proveedor y tipo."
				);
				return;
			}

			// Type radios are locked once step 0 passes; only reset re-enables them.
			creditNoteRadio.setEnabled(false);
			electronicCreditNoteRadio.setEnabled(false);

			// Without a cost center the field shows an unclassified marker text.
			if ( document.costCenterId == 0 ) {
				costCenterField.setText("* no clasificado *");
			}
		} else if ( step == 1 ) {
			// The confirmation check applies only while the checkbox is visible.
			if ( issueDateConfirm.isVisible() && !issueDateConfirm.isSelected() ) {
				UtilI.showMessage(this, "Confirme la FECHA de EMISIÓN");
				return;
			}
			
			if ( document.mode != Invoice.MODE_ERRATA ) {
				// Detail lines are required unless settings.detailsOptional is non-zero.
				if ( settings.detailsOptional == 0 && document.getLines().size() == 0 ) {
					UtilI.showWarning(this, "Debe agregar algún Detalle.");
					return;
				}

				/* Validates document totals */
				if (!Validador.esInt(exemptField.getText(), 0)) {
					UtilI.showMessage(this, "Ingrese una cantidad entera válida en el total exento");
					return;
				}

				if (!Validador.esInt(netField.getText(), 0)) {
					UtilI.showMessage(this, "Ingrese una cantidad entera válida en el total neto");
					return;
				}
				if (!Validador.esInt(vatField.getText(), 0)) {
					UtilI.showMessage(this, "Ingrese una cantidad entera válida en el total de IVA");
					return;
				}
				if (!Validador.esInt(extraTaxField.getText(), 0)) {
					UtilI.showMessage(this, "Ingrese una cantidad entera válida en el total de impuestos adicionales");
					return;
				}
				// Every total component must be an integer of at least 0, and the total at least
				// 1, so an all-zero note cannot pass.
				if (!Validador.esInt(totalField.getText(), 1)) {
					UtilI.showMessage(this, "Ingrese una cantidad entera válida en el total de la factura");
					return;
				}

				// The validated texts are stored as BigDecimal; the non-recoverable VAT is kept as
				// a long.
				document.totals.exempt = new BigDecimal(Integer.parseInt(exemptField.getText()));
				document.totals.net = new BigDecimal(Integer.parseInt(netField.getText()));
				document.totals.vat = new BigDecimal(Integer.parseInt(vatField.getText()));
				document.totals.nonRecoverableVat = Util.getLong(nonRecoverableVatField.getText());
				document.totals.additionalTaxes = new BigDecimal(Integer.parseInt(extraTaxField.getText()));

				document.totals.total = new BigDecimal(Integer.parseInt(totalField.getText()));

				// checkTotals computes vatDifference and totalDifference. A difference of exactly
				// 1 passes silently; above 1 it is listed in the warning. Example: VAT typed as
				// 188 when net times rate gives 190 is a difference of 2 and triggers the warning.
				document.checkTotals();
				String warningMessage = "";
				if (document.totals.vatDifference > 1 || document.totals.totalDifference > 1) {
					warningMessage = "Fíjese:";
					if ( document.totals.vatDifference > 1 ) {
						warningMessage += "\n\nhay una diferencia de $" + document.totals.vatDifference + " pesos entre el IVA indicado y el valor de (Neto x %Iva)";
					}
					if ( document.totals.totalDifference > 1 ) {
						warningMessage += "\n\nhay una diferencia de $" + document.totals.totalDifference + " pesos entre el Total, y la sumatoria del resto de valores";
					}
				}

				// Either way the user must confirm the totals; declining keeps the step.
				if ( warningMessage.length() > 0 ) { //hay Warning
					if ( !UtilI.confirmWarning(this, "¿Son correctos los totales del documento?\n\n" + warningMessage) ) {
						return;
					}
				} else { // todo ok
					if ( !UtilI.confirm(this, "¿Son correctos los totales del documento?") ) {
						return;
					}
				}

				// Additional taxes and prices including VAT cannot be combined.
				if ( document.totals.additionalTaxes.compareTo(BigDecimal.ZERO) != 0 &&
					document.pricesWithVat == 1 ) {
					UtilI.showWarning(this, "El documento no puede tener impuestos adicionales y mostrar precios con IVA a la vez.");
					return;
				}
				
				// Example: VAT 190 with non-recoverable VAT 200 is refused; 190 or less passes.
				if ( document.totals.nonRecoverableVat > document.totals.vat.longValue() ) {
					UtilI.showWarning(this, "El IVA no recuperable no puede ser mayor que el IVA total del documento");
					return;
				}
			} else {
				// Errata notes need text, which is stored through Util.formatear.
				if ( erratasArea.getText().length() == 0 ) {
					UtilI.showMessage(this, "Debe indicar el texto de la nota de crédito");
					return;
				}

				document.errataText = Util.formatear(erratasArea.getText());
			}

			document.comment = commentField.getText();
			
			/* Only returns, cancellations and quantity corrections update stock. */
			if ( document.mode != Invoice.MODE_RETURN && document.mode != Invoice.MODE_CANCELLATION && document.mode != Invoice.MODE_QUANTITY_CORRECTION ) {
				stockMode = 0;
			}

			// With stock mode 1 the plan is rebuilt when none exists yet, when the user lacks
			// permission 531 and so cannot edit it, or when the user agrees; the question is asked
			// only when a plan exists and the permission is held, since the conditions
			// short-circuit.
			if ( stockMode == 1 && (stockPlan == null || !Permiso.ok(531) ||
				UtilI.confirm(this, "Desea regenerar automáticamente la actualización de stock?")) ) {
				try {
					// The plan is built from the note's lines and the configured warehouses; a
					// failure keeps the user on step 1.
					stockPlan = new StockAllocator(document.lines, new Vector(), false, stockWarehouses);
				} catch (Exception ex) {
					UtilI.showError(this, ex);
					return;
				}

				refreshStockTable();
			}
			
			// Warehouse-change controls and the redistribution hint are shown only with more than
			// one warehouse.
			warehouseButton.setVisible(stockWarehouses.size() > 1);
			otherWarehouseLabel.setVisible(stockWarehouses.size() > 1);
			redistributeHintLabel.setVisible(stockWarehouses.size() > 1);

			// The default period applies when none was chosen and the issue day is not past the
			// period's end day; otherwise periodId stays as it is.
			if ( selectedPeriod == null && defaultPeriod != null &&
				document.issueDate.dia <= defaultPeriod.getEndDay() ) {
				document.periodId = defaultPeriod.id;
				periodField.setText("" + defaultPeriod);
			}
		} else if ( step == 2 ) {
			// At least some related invoice text is required in every modality.
			if ( relatedInvoicesField.getText().length() == 0 ) {
				UtilI.showMessage(this, "Debe indicar la(s) factura(s) relacionada(s)");
				relatedInvoicesField.requestFocus();
				return;
			}

			document.relatedInvoices = relatedInvoicesField.getText();
			document.purchaseOrder = purchaseOrderField.getText();

			/* The payment term may have been modified by the user */
			document.paymentTermText = paymentTermField.getText();

			document.attention = attentionField.getText();

			/* The quantity assigned to cost centers must not exceed each detail's quantity. */
			for (int i = 0; i < document.getCostCenterLines().size(); i++) {
				DocumentLine line = (DocumentLine) document.getCostCenterLines().get(i);

				if ( !line.isCostCenterValid() ) {
					UtilI.showWarning(this, 
						"La cantidad asignada a Centro de Costo SUPERA la cantidad del detalle número " + (i + 1) + ", fíjese y corrija por favor."
					);
					return;
				}
			}
		} else { //step >= 3
			/* Not saved while stock is missing */
			if (stockMode == 1) {
				// checkStock returns true both when items are missing and when the check fails,
				// and either stops the save.
				if ( checkStock() ) {
					return;
				}
			}
			
			try {
				// With stock mode 1 a copy of the plan's updates is saved with the note; otherwise
				// an empty vector is passed.
				if ( stockMode == 1 )
					AppContext.DataAccess.saveCreditNote(AppContext.Session, document, stockPlan.copyUpdates());
				else  
					AppContext.DataAccess.saveCreditNote(AppContext.Session, document, new Vector());
			} catch (Exception ex) {
				UtilI.showError(this, ex);
				return;
			}

			UtilI.showMessage(this, "La nota de crédito ha sido guardada con éxito.");

			// A dialog opened from a fund report closes after saving; otherwise it resets for the
			// next note and keeps the issue date.
			if ( fromExisting == true ) {
				setVisible(false);
				dispose();
			} else
				reset();

			// Returning here skips the step increment below.
			return;
		}

		step++;
		updateControls();

		// The recursive call lands in the step 3 branch, so in these cases the note is saved as
		// soon as step 2 is left: with stock mode 0, or with one warehouse and no permission 531
		// to edit the plan.
		if ( step == 3 &&
			((stockMode == 1 && stockWarehouses.size() == 1 && !Permiso.ok(531)) ||
			stockMode == 0 )
		) {
			/* In these cases the stock tab is skipped */
			advanceStep((ActionEvent) null);
		}
    }

    /**
     * Returns true when saving must stop, either because stockPlan has unassigned updates or
     * because reading them or a product name failed. Lists at most ten missing items by product
     * name and quantity; from eleven on, a trailing "..." line is added.
     */
    private boolean checkStock() {
		/* Checks that everything is available in stock */
		Vector missingItems;

		try {
			missingItems = stockPlan.getUnassignedUpdates();
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return true;
		}
		if ( missingItems.size() == 0 ) {
			return false;
		}

		String message = "Lo siguiente no se encuentra en stock:\n";

		for (int i = 0; i < missingItems.size() && i < 10; i++) {
			MissingItem missing = (MissingItem) missingItems.get(i);
			String missingName;

			try {
				missingName = AppContext.CatalogService.getProductName(AppContext.Session, missing.productId);
			} catch (Exception ex) {
				UtilI.showError(this, ex);
				return true;
			}

			/* Truncates long names */
			if ( missingName.length() > 50 ) {
				// Example: a 60-character name becomes its first 49 characters followed by "...",
				// 52 characters in all.
				missingName = missingName.substring(0, 49) + "...";
			}

			// The missing quantity is formatted by Util.getCifraConPuntos with 0 decimals.
			message += "Faltan " + Util.getCifraConPuntos(missing.quantity, 0) + " " + missingName + "\n";
		}

		if ( missingItems.size() > 10 ) {
			message += "...\n";
		}

		UtilI.showWarning(this, message);
		return true;
    }

    private void cancel(ActionEvent evt) {
		// Cancel discards the note through reset; the dialog stays open on step 0.
		reset();
    }

    /**
     * Sets the note's branch from the branch dialog; cancelling leaves the current branch.
     */
    private void selectBranch(ActionEvent evt) {
		SeleccionSucursalDialog branchDialog = new SeleccionSucursalDialog(this, true);
		if ( branchDialog.obtenerSucursal() == null ) {
			return;
		}

		Sucursal sucursal = (Sucursal) branchDialog.obtenerSucursal();
		document.branchId = sucursal.id;
		branchField.setText(sucursal.nombre);
    }

    private void addRelatedInvoice(ActionEvent evt) {
		/* Selects a single invoice with same supplier */
		FacturaDialog facturaDialog = new FacturaDialog(this, true);
		// -1 from the invoice dialog means nothing was chosen.
		if ( facturaDialog.getNumero() == -1L ) {
			return;
		}

		Invoice invoice;
		try {
			// The invoice is loaded by number, type and series; a load error adds nothing.
			invoice = AppContext.DataAccess.loadInvoice(
				AppContext.Session, facturaDialog.getNumero(), facturaDialog.getTipo(), facturaDialog.getSerie()
			);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		// The invoice must belong to the note's supplier.
		if ( invoice.supplierId != document.supplierId ) {
			UtilI.showWarning(this, "Esa factura NO es del MISMO PROVEEDOR");
			return;
		}

		// An invoice without lines can only be cancelled, never corrected or returned.
		if ( invoice.lines.size() == 0 && document.mode != Invoice.MODE_CANCELLATION ) {
			UtilI.showWarning(this, "Esa factura NO TIENE DETALLES registrados");
			return;
		}
		
		if ( document.mode == Invoice.MODE_CANCELLATION ) {
			// The note takes the invoice's price mode; ticking or unticking the box runs
			// togglePricesWithTax before the old lines are cleared.
			pricesWithTaxCheck.setSelected(invoice.pricesWithVat == 1);
			// Cancellation replaces any earlier lines with the invoice's lines.
			document.lines.clear();

			/* A cancellation takes every line of the invoice */
			for ( int i = 0; i < invoice.getLines().size(); i++ ) {
				DocumentLine line = (DocumentLine) invoice.getLines().get(i);

				// Each copied line gets one link to its source invoice line, carrying quantity,
				// invoice id and type, unit cost and line number.
				LineDetail detalleAsociado = new LineDetail();
				detalleAsociado.quantity = line.quantity;
				detalleAsociado.invoiceId = line.invoiceId;
				detalleAsociado.invoiceType = line.invoiceType;
				detalleAsociado.unitCost = line.unitCost;
				detalleAsociado.lineNumber = line.lineNumber;

				line.linkedDetails.clear();
				line.linkedDetails.add(detalleAsociado);
				document.addLine(line);
			}

			// Custom costs are cleared and the invoice's key becomes the only related document.
			document.customCosts.clear();

			document.relatedDocuments.clear();
			document.relatedDocuments.add(invoice.getKey());

			/* Totals are taken from the invoice */
			document.totals = invoice.totals;
			
			refreshTotals();
			// In cancellation the related invoices field is always overwritten with the invoice's
			// prefix and number.
			relatedInvoicesField.setText(DocumentTypes.getPrefix(invoice.documentType) + invoice.number);
		} else {
			/* Invoice prices follow the note's price mode once it has lines */
			if ( document.lines.size() > 0 ) {
				// Invoice lines are converted to the note's price mode before being offered, so
				// added lines match the existing ones.
				if ( document.pricesWithVat == 1 )
					invoice.toPricesWithVat();
				else
					invoice.toNetPrices();
			}
		
			// The user picks which invoice lines to credit; cancelling the selection adds nothing.
			SelectDetailsDialog selectDetails =
					new SelectDetailsDialog(this, true, invoice.getLines());

			if ( selectDetails.getSelectedItems() == null ) {
				return;
			}
			Vector revaluations = selectDetails.getSelectedItems();

			for ( int i = 0; i < revaluations.size(); i++ ) {
				DocumentLine line = (DocumentLine)revaluations.get(i);

				// Unlike cancellation, these links carry no unit cost.
				LineDetail detalleAsociado = new LineDetail();
				detalleAsociado.quantity = line.quantity;
				detalleAsociado.invoiceId = line.invoiceId;
				detalleAsociado.invoiceType = line.invoiceType;
				detalleAsociado.lineNumber = line.lineNumber;

				line.linkedDetails.clear();
				line.linkedDetails.add(detalleAsociado);
				
				// Each selected line is added as returned by the dialog, with its new link.
				document.addLine((DocumentLine) revaluations.get(i));
			}

			/* Refreshes UI */
			refreshTotals();

			// Only the first related invoice is written into the field; later ones leave it as
			// typed.
			if ( relatedInvoicesField.getText().length() == 0 ) {
				relatedInvoicesField.setText(DocumentTypes.getPrefix(invoice.documentType) + invoice.number);
			}
		}
    }

    /**
     * Assigns one cost center to the document through setCostCenter, then redraws the cost center
     * text.
     */
    private void selectCostCenter(ActionEvent evt) {
		CostCenterDialog2 costCenterDialog = new CostCenterDialog2(this, true);

		if ( costCenterDialog.getResult() == null ) {
			return;
		}

		CostCenter costCenter = (CostCenter) costCenterDialog.getResult();

		document.setCostCenter(costCenter.id);
		refreshCostCenter();
    }

    /**
     * Toggles the plan between automatic and manual allocation; an error leaves the mode and table
     * unchanged.
     */
    private void onStockModeChanged(ActionEvent evt) {
		try {
			stockPlan.toggleManual();
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
	
		refreshStockTable();
		updateControls();
    }	

    /**
     * Edits the cost center split per line in MultiCostCenterDialog, then writes the returned
     * lines back into document.lines by position, so the result must keep the order of
     * getCostCenterLines.
     */
    private void editDetailSet(ActionEvent evt) {
		MultiCostCenterDialog multiDetailDialog = new MultiCostCenterDialog(this, true, document.getCostCenterLines(), true);
			if ( multiDetailDialog.getResult() == null ) {
				return;
			}

		for (int i = 0; i < multiDetailDialog.getResult().size(); i++) {
			DocumentLine line = (DocumentLine) multiDetailDialog.getResult().get(i);
			document.lines.set(i, line);
		}

		// updateCostCenters runs after all lines are replaced, before the text is redrawn.
		document.updateCostCenters();
		refreshCostCenter();
		updateControls();
    }	

    /**
     * Applies a chosen payment term: its detail is loaded from the catalogue service, both are
     * stored in the document, and the term's days recompute the due date. A failed detail lookup
     * applies nothing.
     */
    private void selectPaymentTerm(ActionEvent evt) {
		PaymentTermSearchDialog termDialog = new PaymentTermSearchDialog(this, true);
	
		if ( termDialog.getResult() == null ) {
			return;
		}

		PaymentCondition paymentTerm = (PaymentCondition) termDialog.getResult();

		PaymentTermDetail termDetail;
		try {
			termDetail = AppContext.CatalogService.getPaymentTermDetail(AppContext.Session, paymentTerm.id);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		document.setPaymentTerm(paymentTerm, termDetail);
		paymentTermField.setText(paymentTerm.name);
	
		setPaymentDays(paymentTerm.days);
    }

    /**
     * Stores the chosen account id in the document and shows its name; cancelling changes nothing.
     */
    private void selectAccount(ActionEvent evt) {
		ChartAccountDialog accountDialog = new ChartAccountDialog(this, true);

		if ( accountDialog.getSelectedAccount() == null ) {
			return;
		}

		Account account = accountDialog.getSelectedAccount();
		document.accountId = account.id;
		accountField.setText(account.name);
    }

    /**
     * Period id 0 means no chosen period; clearing selectedPeriod lets step 1 apply the default
     * period again.
     */
    private void clearPeriod(ActionEvent evt) {
		document.periodId = 0;
		periodField.setText("primero disponible");
		selectedPeriod = null;
		updateControls();
	}

    /**
     * Stores the chosen accounting concept id in the document and shows its name.
     */
    private void selectConcept(ActionEvent evt) {
		ConceptSelectDialog conceptSelectDialog = new ConceptSelectDialog(this, true);

		if ( conceptSelectDialog.getSelectedConcept() == null ) {
			return;
		}

		Concept conceptoContable = conceptSelectDialog.getSelectedConcept();
		document.conceptId = conceptoContable.id;
		conceptField.setText(conceptoContable.name);
    }

    /**
     * Opens the non-recoverable VAT breakdown. The VAT field must parse as long, and its value is
     * stored in the document first so the dialog sees the current VAT. The result list replaces
     * the old one and its amounts are summed. Example: entries of 100 and 50 give 150, which step
     * 1 rejects if larger than the VAT.
     */
    private void selectNonRecoverableVat(MouseEvent evt) {
		if ( !Validador.esLong(vatField.getText()) ) {
			UtilI.showMessage(this, "Primero indique la cantidad de IVA del documento");
			vatField.requestFocus();
			return;
		}
		document.totals.vat = new BigDecimal(Long.parseLong(vatField.getText()));

		IvaNoRecuperableDialog nvatDialog = new IvaNoRecuperableDialog(this, true, document, priceMode);
		if ( nvatDialog.getListaIva() == null ) {
			return;
		}

		document.totals.nonRecoverableVatLines = nvatDialog.getListaIva();
		document.totals.nonRecoverableVat = 0;
    
		/* Updates value of non-recoverable VAT */
		for ( int i = 0; i < document.totals.nonRecoverableVatLines.size(); i++ ) {
			Discount2 d2 = (Discount2) document.totals.nonRecoverableVatLines.get(i);
			document.totals.nonRecoverableVat += d2.amount;
		}

		nonRecoverableVatField.setText(document.totals.nonRecoverableVat + "");
		updateControls();
    }	

    /**
     * Example: centers named "Ventas" with code "01" and an empty name with code "02" give "Ventas
     * 01; 02". If a name or code lookup fails, the error is shown and the field keeps its old
     * text.
     */
    private void refreshCostCenter() {
		/* Joins the document's cost centers into one line */
		Vector centroCosto = document.getCostCenterIds();
		String text = "";

		for ( int i = 0; i < centroCosto.size(); i++ ) {
			int id = (Integer) centroCosto.get(i);

			try {
				String name = AppContext.DataAccess.getCostCenterName(AppContext.Session, id);
				String code = AppContext.DataAccess.getCostCenterCode(AppContext.Session, id);

				if ( i > 0 ) {
					text += "; ";
				}
				if ( name.length() > 0 ) {
					text += name + " " + code;
				} else {
					text += code;
				}
			} catch (Exception ex) {
				UtilI.showError(this, ex);
				return;
			}
		}
	
		costCenterField.setText(text);
    }	

    // Variables declaration

    private javax.swing.JButton accountButton;
    private javax.swing.JLabel accountLabel;
    private javax.swing.JPanel accountPanel;
    private javax.swing.JTextField accountField;
    private javax.swing.JPanel addButtonsPanel;
    private javax.swing.JLabel addLabel;
    private javax.swing.JButton addItemButton;
    private javax.swing.JLabel attentionLabel;
    private javax.swing.JPanel attentionPanel;
    private javax.swing.JTextField attentionField;
    private javax.swing.JButton backButton;
    private javax.swing.JPanel branchPanel;
    private javax.swing.JLabel branchLabel;
    private javax.swing.JTextField branchField;
    private javax.swing.JButton branchButton;
    private javax.swing.JCheckBox pricesWithTaxCheck;
    private javax.swing.JPanel pricesTaxPanel;
    private javax.swing.JButton conceptButton;
    private javax.swing.JLabel conceptLabel;
    private javax.swing.JPanel conceptPanel;
    private javax.swing.JTextField conceptField;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JRadioButton cancellationRadio;
    private javax.swing.JButton changeQuantityButton;
    private javax.swing.JButton clearPeriodButton;
    private javax.swing.JLabel commentLabel;
    private javax.swing.JPanel commentPanel;
    private javax.swing.JTextField commentField;
    private javax.swing.JButton costCenterButton;
    private javax.swing.JLabel costCenterLabel;
    private javax.swing.JButton costCenterLevelButton;
    private javax.swing.JPanel costCenterPanel;
    private javax.swing.JTextField costCenterField;
    /**
     * Holds the detail card and the errata card; advanceStep switches them by name.
     */
    private javax.swing.JPanel cardPanel;
    private javax.swing.JRadioButton creditNoteRadio;
    private javax.swing.JPanel creditNotePanel;
    private javax.swing.JPanel datesPanel;
    private javax.swing.JTable detailTable;
    private javax.swing.JScrollPane detailsScroll;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JButton discountButton;
    private javax.swing.JButton dueDateButton;
    private javax.swing.JTextField dueDateField;
    private javax.swing.JLabel dueLabel;
    private javax.swing.JLabel documentTypeLabel;
    private javax.swing.ButtonGroup documentTypeGroup;
    private javax.swing.JRadioButton electronicCreditNoteRadio;
    private javax.swing.JTable existencesTable;
    private javax.swing.JPanel erratasPanel;
    private javax.swing.JTextArea erratasArea;
    private javax.swing.JScrollPane erratasScroll;
    private javax.swing.JRadioButton erratasRadio;
    private javax.swing.JScrollPane existencesScroll;
    private javax.swing.JLabel exemptLabel;
    private javax.swing.JTextField exemptField;
    private javax.swing.JTextField extraTaxField;
    private javax.swing.JLabel extraTaxLabel;
    private javax.swing.JLabel fundsLabel;
    private javax.swing.JTextField fundsField;
    private javax.swing.JPanel fundsPanel;
    private javax.swing.JLabel globalDiscountLabel;
    private javax.swing.JTextField globalDiscountField;
    private javax.swing.JLabel globalSurchargeLabel;
    private javax.swing.JTextField globalSurchargeField;
    private javax.swing.JButton freeItemButton;
    private javax.swing.JLabel insufficientStockLabel;
    private javax.swing.JButton invoiceButton;
    /**
     * Confirmation checkbox for the issue date, ticked by changeIssueDate and required at step 1
     * while visible.
     */
    private javax.swing.JCheckBox issueDateConfirm;
    private javax.swing.JButton issueDateButton;
    private javax.swing.JTextField issueDateField;
    private javax.swing.JLabel issueLabel;
    /**
     * Hidden member of the document type group, selected by reset to clear the visible type
     * choice.
     */
    private javax.swing.JRadioButton noneRadio;
    private javax.swing.JLabel modalityLabel;
    private javax.swing.JButton modeButton;
    private javax.swing.JTextArea notesArea;
    private javax.swing.JLabel notesLabel;
    private javax.swing.JLabel numberLabel;
    private javax.swing.JTextField numberField;
    /**
     * Tab indices 0 to 3 correspond to the values of step.
     */
    private javax.swing.JTabbedPane tabs;
    private javax.swing.JTextField totalField;
    private javax.swing.JLabel totalLabel;
    private javax.swing.JPanel totalsPanel;
    private javax.swing.ButtonGroup modalityGroup;
    private javax.swing.JPanel moreDataPanel;
    private javax.swing.JPanel moreDataTab;
    private javax.swing.JRadioButton priceCorrectionRadio;
    private javax.swing.JRadioButton quantityCorrectionRadio;
    private javax.swing.JRadioButton returnRadio;
    private javax.swing.JButton newButton;
    private javax.swing.JPanel navPanel;
    private javax.swing.JButton nextButton;
    private javax.swing.JLabel modalityTitleLabel;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JTextField netField;
    private javax.swing.JLabel netLabel;
    private javax.swing.JLabel nonRecoverableVatLabel;
    private javax.swing.JTextField nonRecoverableVatField;
    private javax.swing.JButton warehouseButton;
    private javax.swing.JLabel otherWarehouseLabel;
    private javax.swing.JLabel outputLabel;
    private javax.swing.JButton paymentTermButton;
    private javax.swing.JTextField paymentTermField;
    private javax.swing.JLabel paymentTermLabel;
    private javax.swing.JButton periodButton;
    private javax.swing.JTextField periodField;
    private javax.swing.JLabel periodLabel;
    private javax.swing.JPanel periodPanel;
    private javax.swing.JButton productButton;
    private javax.swing.JTextField purchaseOrderField;
    private javax.swing.JLabel purchaseOrderLabel;
    private javax.swing.JPanel purchaseOrderPanel;
    private javax.swing.JButton removeAllButton;
    private javax.swing.JButton removeItemButton;
    private javax.swing.JLabel redistributeHintLabel;
    private javax.swing.JTextField relatedInvoicesField;
    private javax.swing.JLabel relatedInvoicesLabel;
    private javax.swing.JPanel relatedInvoicesPanel;
    private javax.swing.JLabel rutLabel;
    /**
     * Holds the supplier's name, not its RUT; updateControls uses its emptiness to decide whether
     * a supplier is selected.
     */
    private javax.swing.JTextField rutField;
    private javax.swing.JPanel selectedSupplierPanel;
    private javax.swing.JButton searchButton;
    private javax.swing.JButton serviceButton;
    private javax.swing.JTextField supplierNameField;
    private javax.swing.JLabel shortNameLabel;
    private javax.swing.JTextField supplierRutField;
    private javax.swing.JPanel supplierPanel;
    private javax.swing.JScrollPane supplierNotesScroll;
    private javax.swing.JButton surchargeButton;
    private javax.swing.JLabel supplierStepLabel;
    private javax.swing.JLabel stockLabel;
    private javax.swing.JPanel stockPanel;
    private javax.swing.JPanel stockButtonPanel;
    private javax.swing.JTable stockTable;
    private javax.swing.JScrollPane stockScroll;
    private javax.swing.JLabel viewTotalsLabel;
    private javax.swing.JButton viewSupplierButton;
    private javax.swing.JTextField vatField;
    private javax.swing.JLabel vatLabel;
    // End of variables declaration

}
