/*
 * Shows a purchase debit note from a supplier and lets the user review, edit, renumber, retype,
 * delete, print or e-mail it. The constructors call load, which builds the widgets and then either
 * opens the search dialog or calls loadDocument. loadDocument fetches the note through
 * AppContext.DataAccess, checks permissions, stores the result in debitNote and supplierDocument,
 * and calls showDocument to fill the fields. The mode field is the state every handler shares:
 * Modify switches to ADDING_DETAILS, Save or Cancel return to DOCUMENT_LOADED, and Delete returns
 * to NONE. refreshState must run after each mode change, because it alone derives which controls
 * are enabled.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import facturacion.app.AppContext;
import facturacion.ent.Account;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.Concept;
import facturacion.ent.CostCenter;
import facturacion.ent.DocTypes;
import facturacion.ent.DocumentLine;
import facturacion.ent.Invoice;
import facturacion.ent.InvoiceQueryResult;
import facturacion.ent.PaymentCondition;
import facturacion.ent.PaymentConditionDetail;
import facturacion.ent.Rendicion;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.PdfViewer;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * The dialog is its own action, item, key and mouse listener. Each event is routed by comparing
 * evt.getSource() with a field, so a new control needs both a registration with `this` in
 * buildComponents and a branch in the matching dispatcher.
 */
public class SupplierDebitNoteDialog extends javax.swing.JDialog implements ActionListener, ItemListener, KeyListener, MouseListener
{
	// variables que indican diferentes estados del cuadro de
	// diálogo, se encuentra en uno u otro estado dependiendo de qué se
	// desea hacer
	private int mode;
	
	/**
	 * Holds the whole query result behind the current note, or null until a load succeeds.
	 * refreshItems guards against null before it reads displayOption. showDocument reads
	 * accountingPeriod from it, and loadDocument assigns it before calling showDocument.
	 */
	private InvoiceQueryResult supplierDocument = null;
	
	// el modelo de datos del formulario
	private Invoice debitNote;
	
	// indica si se está en modo de cargar los datos del
	// documento, lo que provoca que los listener de los componentes GUI
	// no hagan su función
	private boolean loading = false;
	
	
	
	
	/**
	 * The three -1 arguments tell load that no document is given, so the form opens empty and the
	 * search dialog appears at once.
	 */
	public SupplierDebitNoteDialog(JFrame parent, boolean modal)
	{
		super(parent, modal);
		load(-1, -1, -1);
	}
	
	// carga el documento del tipo y número indicado.  Si es -1, prepara
	// la ventana y solicita buscar un documento
	public SupplierDebitNoteDialog(JDialog parent, boolean modal, long number, int type, int supplierId)
	{
		super(parent, modal);
		// Any number other than -1 is looked up directly as a purchase document of the given type
		// and supplier.
		load(number, type, supplierId);
	}
	
	
	
	
	/**
	 * The components are built first because every later step reads or writes them. The global
	 * AppContext flags are applied next, then the form is loaded or prepared for a search, and the
	 * window is shown last. The evaluation branch disposes the dialog and returns before
	 * showWindow, so it is never displayed in that case.
	 */
	private void load(long number, int type, int supplierId)
	{
		buildComponents();
		
		// These flags only hide controls. refreshState still enables or disables them by mode
		// later, but a hidden control stays hidden.
		if(AppContext.hideAccountingPeriod)
		{
			btnPeriod.setVisible(false);
		}
		
		if(AppContext.isExternalDte)
		{
			itemFixType.setVisible(false);
		}
		
		// el panel rendición de fondos solo se muestra si está habilitado
		panelPettyCash.setVisible(AppContext.fundsEnabled);
		
		// para que el panel más datos se adapte al tab
		UtilI.centerPanel(panelMoreData, panelMoreDataTab);
		
		// Number -1 means no document was given, so an empty Invoice model is created.
		if(number == -1)
		{
			// en número -1 indica que solo se quiere preparar el
			// formulario para cargar un documento
			debitNote =new Invoice();
			mode = NONE;
			refreshState();
			// search ignores its event argument, so null is accepted here.
			search(null);
		}
		else
		{
			// In evaluation mode an explicitly requested document is refused and the dialog is
			// closed.
			if(UtilI.versionEvaluacion)
			{
				UtilI.showWarning(this, "En versión de evaluación no puede revisar este documento");
				dispose();
				return;
			}
			
			// loadDocument has already shown its own error on failure, so only the mode is set
			// here.
			if(loadDocument(number, type, supplierId))
			{
				mode = DOCUMENT_LOADED;
			}
			else
			{
				mode = NONE;
			}
	
			refreshState();
		}
		
		// mostramos la ventana
		UtilI.showWindow(this);
	}
	
	
	
	
	/**
	 * Enables every control from mode first, then applies permission checks. The permission blocks
	 * only ever disable controls, so their order after the mode rules matters: placed before, the
	 * mode rules would re-enable them. Example: in DOCUMENT_LOADED without check 1103 passing,
	 * Print and Send PDF end up disabled even though the mode alone would enable them.
	 */
	private void refreshState()
	{
		// The "Modalidad:" caption appears only when lblModeValue has text; showDocument fills
		// that value only for the three modalities it knows.
		lblMode.setVisible(lblModeValue.getText().length() > 0);
		lblBookLink.setVisible(mode == DOCUMENT_LOADED);
		
		// The prices-with-tax box can change only while editing, because onPricesToggled
		// recalculates the whole note.
		chkPricesWithTax.setEnabled(mode == ADDING_DETAILS);
		
		btnCancel.setEnabled(mode == ADDING_DETAILS);
		btnSearch.setEnabled(mode == DOCUMENT_LOADED || mode == NONE);
		btnModify.setEnabled(mode == DOCUMENT_LOADED);
		btnSave.setEnabled(mode == ADDING_DETAILS);
		btnDelete.setEnabled(mode == DOCUMENT_LOADED);
		
		btnMenu.setEnabled(mode == DOCUMENT_LOADED);
		itemFixNumber.setEnabled(mode == DOCUMENT_LOADED);
		itemFixType.setEnabled(mode == DOCUMENT_LOADED);
		itemPrint.setEnabled(mode == DOCUMENT_LOADED);
		itemSendPdf.setEnabled(mode == DOCUMENT_LOADED);
		
		// Dates and payment condition are picked through dialogs, never typed, so only their
		// buttons are toggled.
		btnIssueDate.setEnabled(mode == ADDING_DETAILS);
		btnDueDate.setEnabled(mode == ADDING_DETAILS);
		
		btnPaymentCondition.setEnabled(mode == ADDING_DETAILS);
		
		txtAttention.setEditable(mode == ADDING_DETAILS);
		
		// la cuenta contable y centro de costo solo pueden modificarse
		// si aún hay posibilidad de modificar
		btnCostCenter.setEnabled(mode == ADDING_DETAILS);
		btnCostCenterMore.setEnabled(mode == ADDING_DETAILS);
		
		btnConceptAccount.setEnabled(mode == ADDING_DETAILS);
		btnLedgerAccount.setEnabled(mode == ADDING_DETAILS);
		txtComment.setEditable(mode == ADDING_DETAILS);
		
		txtRelatedInvoices.setEditable(mode == ADDING_DETAILS);
		txtPurchaseOrder.setEditable(mode == ADDING_DETAILS);
				
		btnPeriod.setEnabled(mode == ADDING_DETAILS);
		
		// The branch button needs both editing mode and a passing check with code 3.
		btnBranch.setEnabled(mode == ADDING_DETAILS && Permiso.ok(3));
		
		// Of the totals, only txtNonRecoverableVat stays read-only in editing mode, although
		// saveTotals still reads it.
		txtGlobalDiscount.setEditable(mode == ADDING_DETAILS);
		txtGlobalSurcharge.setEditable(mode == ADDING_DETAILS);
		txtExempt.setEditable(mode == ADDING_DETAILS);
		txtNet.setEditable(mode == ADDING_DETAILS);
		txtVat.setEditable(mode == ADDING_DETAILS);
		txtTaxes.setEditable(mode == ADDING_DETAILS);
		txtTotal.setEditable(mode == ADDING_DETAILS);
				
		// View data needs a supplier id; setting it before the permission block lets the 1102/1104
		// check still turn it off.
		btnViewData.setEnabled(debitNote != null && debitNote.supplierId != 0);
		
		
		////////////////////////////////////////////////////////////////
		// procesamos los permisos
		
		// permisos de menú
		if(!Permiso.ok(1103))
		{
			itemPrint.setEnabled(false);
			itemSendPdf.setEnabled(false);
		}
		
		// When check 7003 passes, modify, delete and both fix items are disabled whatever the
		// mode.
		if(Permiso.ok(7003))
		{
			// no puede establecerse número, tipo, modificar ni eliminar
			// el documento
			btnModify.setEnabled(false);
			btnDelete.setEnabled(false);
			itemFixNumber.setEnabled(false);
			itemFixType.setEnabled(false);
		}
		
		// These four stay enabled only if check 1190 passes, or if check 1192 passes and the
		// issue-date text equals the string form of a new Fecha. Example: with 1190 failing, 1192
		// passing and a note issued yesterday, Modify and Delete go grey. The test compares text,
		// so it depends on txtIssueDate holding the same formatting that showDocument writes.
		if
		(
			!Permiso.ok(1190)
			&&
			(
				!Permiso.ok(1192)
				||
				!txtIssueDate.getText().equals("" + new Fecha())
			)
		)
		{
			// no puede modificar ni eliminar, ni tampoco corregir el
			// número ni el tipo del documento
			btnModify.setEnabled(false);
			btnDelete.setEnabled(false);
			itemFixNumber.setEnabled(false);
			itemFixType.setEnabled(false);
		}
		
		// Supplier data can be viewed only when at least one of checks 1102 or 1104 passes.
		if
		(
			!Permiso.ok(1102)
			&&
			!Permiso.ok(1104)
		)
		{
			btnViewData.setEnabled(false);
		}
	}
	
	
	
	
	/**
	 * Creates every widget, places it at fixed pixel coordinates with AbsoluteLayout, and
	 * registers `this` as its listener. It runs once, from load, and must run before any method
	 * that touches a field; those fields are null until it runs.
	 */
	private void buildComponents()
	{
        menuPopup = new javax.swing.JPopupMenu();
        itemFixNumber = new javax.swing.JMenuItem();
        itemFixType = new javax.swing.JMenuItem();
        menuSeparator = new javax.swing.JPopupMenu.Separator();
        itemSendPdf = new javax.swing.JMenuItem();
        itemPrint = new javax.swing.JMenuItem();
        panelMain = new javax.swing.JPanel();
        tabbedPane = new javax.swing.JTabbedPane();
        panelMainData = new javax.swing.JPanel();
        lblNumber = new javax.swing.JLabel();
        txtNumber = new javax.swing.JTextField();
        lblSupplier = new javax.swing.JLabel();
        txtSupplier = new javax.swing.JTextField();
        panelDates = new javax.swing.JPanel();
        lblIssueDate = new javax.swing.JLabel();
        lblDueDate = new javax.swing.JLabel();
        txtIssueDate = new javax.swing.JTextField();
        btnIssueDate = new javax.swing.JButton();
        txtDueDate = new javax.swing.JTextField();
        btnDueDate = new javax.swing.JButton();
        lblPaymentCondition = new javax.swing.JLabel();
        txtPaymentCondition = new javax.swing.JTextField();
        btnPaymentCondition = new javax.swing.JButton();
        panelTotals = new javax.swing.JPanel();
        lblExempt = new javax.swing.JLabel();
        lblVat = new javax.swing.JLabel();
        lblTotal = new javax.swing.JLabel();
        txtNet = new javax.swing.JTextField();
        txtVat = new javax.swing.JTextField();
        txtTotal = new javax.swing.JTextField();
        lblNet = new javax.swing.JLabel();
        txtExempt = new javax.swing.JTextField();
        lblTaxes = new javax.swing.JLabel();
        txtTaxes = new javax.swing.JTextField();
        lblGlobalDiscount = new javax.swing.JLabel();
        txtGlobalDiscount = new javax.swing.JTextField();
        lblGlobalSurcharge = new javax.swing.JLabel();
        txtGlobalSurcharge = new javax.swing.JTextField();
        lblNonRecoverableVat = new javax.swing.JLabel();
        txtNonRecoverableVat = new javax.swing.JTextField();
        lblBookLink = new javax.swing.JLabel();
        lblPayable = new javax.swing.JLabel();
        txtPayable = new javax.swing.JTextField();
        scrollItems = new javax.swing.JScrollPane();
        tableItems = new javax.swing.JTable();
        btnViewData = new javax.swing.JButton();
        lblDocumentType = new javax.swing.JLabel();
        txtDocumentType = new javax.swing.JTextField();
        panelPrices = new javax.swing.JPanel();
        chkPricesWithTax = new javax.swing.JCheckBox();
        lblModeValue = new javax.swing.JLabel();
        lblMode = new javax.swing.JLabel();
        panelMoreData = new javax.swing.JPanel();
        panelMoreDataTab = new javax.swing.JPanel();
        panelAttention = new javax.swing.JPanel();
        lblAttention = new javax.swing.JLabel();
        txtAttention = new javax.swing.JTextField();
        panelCostCenter = new javax.swing.JPanel();
        lblCostCenter = new javax.swing.JLabel();
        txtCostCenter = new javax.swing.JTextField();
        btnCostCenter = new javax.swing.JButton();
        btnCostCenterMore = new javax.swing.JButton();
        panelConceptAccount = new javax.swing.JPanel();
        lblConceptAccount = new javax.swing.JLabel();
        txtConceptAccount = new javax.swing.JTextField();
        btnConceptAccount = new javax.swing.JButton();
        panelLedgerAccount = new javax.swing.JPanel();
        lblLedgerAccount = new javax.swing.JLabel();
        txtLedgerAccount = new javax.swing.JTextField();
        btnLedgerAccount = new javax.swing.JButton();
        panelComment = new javax.swing.JPanel();
        lblComment = new javax.swing.JLabel();
        txtComment = new javax.swing.JTextField();
        panelRelatedInvoices = new javax.swing.JPanel();
        lblRelatedInvoices = new javax.swing.JLabel();
        txtRelatedInvoices = new javax.swing.JTextField();
        panelPurchaseOrder = new javax.swing.JPanel();
        lblPurchaseOrder = new javax.swing.JLabel();
        txtPurchaseOrder = new javax.swing.JTextField();
        panelAccountingPeriod = new javax.swing.JPanel();
        lblAccountingPeriod = new javax.swing.JLabel();
        txtAccountingPeriod = new javax.swing.JTextField();
        btnPeriod = new javax.swing.JButton();
        panelPettyCash = new javax.swing.JPanel();
        lblPettyCash = new javax.swing.JLabel();
        txtPettyCash = new javax.swing.JTextField();
        panelBranch = new javax.swing.JPanel();
        lblBranch = new javax.swing.JLabel();
        txtBranch = new javax.swing.JTextField();
        btnBranch = new javax.swing.JButton();
        btnDelete = new javax.swing.JButton();
        btnSearch = new javax.swing.JButton();
        btnModify = new javax.swing.JButton();
        btnSave = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();
        btnMenu = new javax.swing.JButton();

        // The popup items route through actionPerformed like the buttons; showMenu displays the
        // popup.
        itemFixNumber.setText("Corregir el Número del documento");
        itemFixNumber.addActionListener(this);
        menuPopup.add(itemFixNumber);

        itemFixType.setText("Corregir el Tipo del documento");
        itemFixType.addActionListener(this);
        menuPopup.add(itemFixType);
        menuPopup.add(menuSeparator);

        itemSendPdf.setText("Enviar PDF por e-mail...");
        itemSendPdf.addActionListener(this);
        menuPopup.add(itemSendPdf);

        itemPrint.setText("Imprimir datos...");
        itemPrint.addActionListener(this);
        menuPopup.add(itemPrint);

        // Closing the window disposes the dialog, so a later reload needs a new instance.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Consulta de Nota de Débito");
        getContentPane().setLayout(new AbsoluteLayout());

        panelMain.setLayout(new AbsoluteLayout());

        panelMainData.setLayout(new AbsoluteLayout());

        lblNumber.setFont(new java.awt.Font("Tahoma", 1, 12));
        lblNumber.setText("Número");
        panelMainData.add(lblNumber, new AbsoluteConstraints(234, 9, -1, -1));

        // Number and supplier are never edited in place; the number changes only through
        // fixNumber, which updates the server first.
        txtNumber.setEditable(false);
        panelMainData.add(txtNumber, new AbsoluteConstraints(234, 27, 80, -1));

        lblSupplier.setFont(new java.awt.Font("Tahoma", 1, 12));
        lblSupplier.setText("Proveedor");
        panelMainData.add(lblSupplier, new AbsoluteConstraints(333, 9, -1, -1));

        txtSupplier.setEditable(false);
        panelMainData.add(txtSupplier, new AbsoluteConstraints(333, 27, 306, -1));

        panelDates.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Fechas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        panelDates.setLayout(new AbsoluteLayout());

        lblIssueDate.setText("Emisión");
        panelDates.add(lblIssueDate, new AbsoluteConstraints(27, 27, -1, -1));

        lblDueDate.setText("Vencimiento");
        panelDates.add(lblDueDate, new AbsoluteConstraints(27, 81, -1, -1));

        // The date fields stay read-only in every mode; changeIssueDate and changeDueDate write
        // them after a picker dialog.
        txtIssueDate.setEditable(false);
        panelDates.add(txtIssueDate, new AbsoluteConstraints(108, 27, 108, -1));

        btnIssueDate.setText("...");
        btnIssueDate.addActionListener(this);
        panelDates.add(btnIssueDate, new AbsoluteConstraints(216, 27, -1, -1));

        txtDueDate.setEditable(false);
        panelDates.add(txtDueDate, new AbsoluteConstraints(108, 81, 108, -1));

        btnDueDate.setText("...");
        btnDueDate.addActionListener(this);
        panelDates.add(btnDueDate, new AbsoluteConstraints(216, 81, -1, -1));

        lblPaymentCondition.setText("Cond. Pago");
        panelDates.add(lblPaymentCondition, new AbsoluteConstraints(27, 54, -1, -1));

        txtPaymentCondition.setEditable(false);
        panelDates.add(txtPaymentCondition, new AbsoluteConstraints(108, 54, 108, -1));

        btnPaymentCondition.setText("...");
        btnPaymentCondition.addActionListener(this);
        panelDates.add(btnPaymentCondition, new AbsoluteConstraints(216, 54, -1, -1));

        panelMainData.add(panelDates, new AbsoluteConstraints(18, 54, 279, 108));

        panelTotals.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        panelTotals.setLayout(new AbsoluteLayout());

        lblNet.setText("Neto");
        panelTotals.add(lblNet, new AbsoluteConstraints(210, 50, -1, -1));

        lblVat.setText("IVA");
        panelTotals.add(lblVat, new AbsoluteConstraints(210, 70, -1, -1));

        lblTotal.setText("Total");
        panelTotals.add(lblTotal, new AbsoluteConstraints(210, 130, -1, -1));

        // All totals start read-only, and refreshState makes most of them editable in
        // ADDING_DETAILS so saveTotals can read typed amounts.
        txtNet.setEditable(false);
        txtNet.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelTotals.add(txtNet, new AbsoluteConstraints(279, 50, 81, -1));

        txtVat.setEditable(false);
        txtVat.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelTotals.add(txtVat, new AbsoluteConstraints(279, 70, 81, -1));

        txtTotal.setEditable(false);
        txtTotal.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelTotals.add(txtTotal, new AbsoluteConstraints(279, 130, 81, -1));

        lblExempt.setText("Exento");
        panelTotals.add(lblExempt, new AbsoluteConstraints(210, 30, -1, -1));

        txtExempt.setEditable(false);
        txtExempt.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelTotals.add(txtExempt, new AbsoluteConstraints(279, 30, 81, -1));

        lblTaxes.setText("+ IMP.");
        panelTotals.add(lblTaxes, new AbsoluteConstraints(210, 110, -1, -1));

        txtTaxes.setEditable(false);
        txtTaxes.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelTotals.add(txtTaxes, new AbsoluteConstraints(279, 110, 81, -1));

        lblGlobalDiscount.setText("Dcto global");
        panelTotals.add(lblGlobalDiscount, new AbsoluteConstraints(30, 30, -1, -1));

        txtGlobalDiscount.setEditable(false);
        txtGlobalDiscount.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelTotals.add(txtGlobalDiscount, new AbsoluteConstraints(100, 30, 80, -1));

        lblGlobalSurcharge.setText("Rcgo global");
        panelTotals.add(lblGlobalSurcharge, new AbsoluteConstraints(30, 50, -1, -1));

        txtGlobalSurcharge.setEditable(false);
        txtGlobalSurcharge.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelTotals.add(txtGlobalSurcharge, new AbsoluteConstraints(100, 50, 80, -1));

        lblNonRecoverableVat.setText("IVA no rec");
        panelTotals.add(lblNonRecoverableVat, new AbsoluteConstraints(210, 90, -1, -1));

        txtNonRecoverableVat.setEditable(false);
        txtNonRecoverableVat.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelTotals.add(txtNonRecoverableVat, new AbsoluteConstraints(279, 90, 81, -1));

        // Clicking this label opens editTotals. refreshState shows it only while a document is
        // loaded.
        lblBookLink.setText("<html><b><u>+datos para libro</u></b></html>");
        lblBookLink.addMouseListener(this);
        panelTotals.add(lblBookLink, new AbsoluteConstraints(144, 9, -1, -1));

        lblPayable.setText("Valor a Pagar");
        panelTotals.add(lblPayable, new AbsoluteConstraints(198, 150, -1, -1));

        // Its visibility is decided in refreshTotals, which shows it only when the payable amount
        // differs from the total.
        txtPayable.setEditable(false);
        txtPayable.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelTotals.add(txtPayable, new AbsoluteConstraints(279, 150, 81, -1));

        panelMainData.add(panelTotals, new AbsoluteConstraints(324, 54, 396, 180));

        // The table starts with no columns; refreshItems fills it through
        // InvoiceHelper.loadDetailTable each time the lines change.
        tableItems.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // A double click on the table edits a row and the Delete key removes one; both handlers
        // filter further by mode.
        tableItems.addMouseListener(this);
        tableItems.addKeyListener(this);
        scrollItems.setViewportView(tableItems);

        panelMainData.add(scrollItems, new AbsoluteConstraints(18, 243, 702, 189));

        btnViewData.setText("ver datos");
        btnViewData.addActionListener(this);
        panelMainData.add(btnViewData, new AbsoluteConstraints(639, 27, -1, -1));

        lblDocumentType.setFont(new java.awt.Font("Tahoma", 1, 12));
        lblDocumentType.setText("Tipo Documento");
        panelMainData.add(lblDocumentType, new AbsoluteConstraints(18, 9, -1, -1));

        txtDocumentType.setEditable(false);
        panelMainData.add(txtDocumentType, new AbsoluteConstraints(18, 27, 198, -1));

        panelPrices.setBorder(javax.swing.BorderFactory.createTitledBorder("¿Precios con IVA?"));
        panelPrices.setLayout(new AbsoluteLayout());

        chkPricesWithTax.setText("Precios c/IVA");
        chkPricesWithTax.addItemListener(this);
        panelPrices.add(chkPricesWithTax, new AbsoluteConstraints(99, 9, -1, -1));

        panelMainData.add(panelPrices, new AbsoluteConstraints(18, 198, 279, 36));

        lblMode.setText("Modalidad:");
        panelMainData.add(lblMode, new AbsoluteConstraints(45, 171, -1, -1));

        lblModeValue.setFont(new java.awt.Font("Tahoma", 1, 11));
        lblModeValue.setText("modalidad...");
        panelMainData.add(lblModeValue, new AbsoluteConstraints(126, 171, -1, -1));

        tabbedPane.addTab("Datos Principales", panelMainData);

        // The null layout lets load center panelMoreData inside this tab with UtilI.centerPanel,
        // which relies on the setBounds call below.
        panelMoreDataTab.setLayout(null);

        panelMoreData.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Más Datos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        panelMoreData.setLayout(new javax.swing.BoxLayout(panelMoreData, javax.swing.BoxLayout.Y_AXIS));

        panelAttention.setLayout(new AbsoluteLayout());

        lblAttention.setText("Atención");
        panelAttention.add(lblAttention, new AbsoluteConstraints(18, 9, -1, -1));
        // txtAttention, txtComment, txtRelatedInvoices and txtPurchaseOrder are not made read-only
        // here. refreshState, which load always calls, sets their editability by mode.
        panelAttention.add(txtAttention, new AbsoluteConstraints(153, 9, 315, -1));

        panelMoreData.add(panelAttention);

        panelCostCenter.setLayout(new AbsoluteLayout());

        lblCostCenter.setText("Centro de Costo");
        panelCostCenter.add(lblCostCenter, new AbsoluteConstraints(18, 9, -1, -1));

        txtCostCenter.setEditable(false);
        panelCostCenter.add(txtCostCenter, new AbsoluteConstraints(153, 9, 315, -1));

        btnCostCenter.setText("...");
        btnCostCenter.addActionListener(this);
        panelCostCenter.add(btnCostCenter, new AbsoluteConstraints(468, 9, -1, -1));

        // This button opens a per-line cost-center editor, where the "..." button beside it sets
        // one center for all lines.
        btnCostCenterMore.setText(">1");
        btnCostCenterMore.addActionListener(this);
        panelCostCenter.add(btnCostCenterMore, new AbsoluteConstraints(522, 9, -1, -1));

        panelMoreData.add(panelCostCenter);

        panelConceptAccount.setLayout(new AbsoluteLayout());

        lblConceptAccount.setText("Concepto Contable");
        panelConceptAccount.add(lblConceptAccount, new AbsoluteConstraints(18, 4, -1, -1));

        txtConceptAccount.setEditable(false);
        panelConceptAccount.add(txtConceptAccount, new AbsoluteConstraints(153, 5, 315, -1));

        btnConceptAccount.setText("...");
        btnConceptAccount.addActionListener(this);
        panelConceptAccount.add(btnConceptAccount, new AbsoluteConstraints(468, 5, -1, -1));

        panelMoreData.add(panelConceptAccount);

        panelLedgerAccount.setLayout(new AbsoluteLayout());

        lblLedgerAccount.setText("Cuenta Contable");
        panelLedgerAccount.add(lblLedgerAccount, new AbsoluteConstraints(18, 9, -1, -1));

        txtLedgerAccount.setEditable(false);
        panelLedgerAccount.add(txtLedgerAccount, new AbsoluteConstraints(153, 9, 315, -1));

        btnLedgerAccount.setText("...");
        btnLedgerAccount.addActionListener(this);
        panelLedgerAccount.add(btnLedgerAccount, new AbsoluteConstraints(468, 9, -1, -1));

        panelMoreData.add(panelLedgerAccount);

        panelComment.setLayout(new AbsoluteLayout());

        lblComment.setText("Comentario");
        panelComment.add(lblComment, new AbsoluteConstraints(18, 9, -1, -1));
        panelComment.add(txtComment, new AbsoluteConstraints(153, 9, 315, -1));

        panelMoreData.add(panelComment);

        panelRelatedInvoices.setLayout(new AbsoluteLayout());

        lblRelatedInvoices.setText("Facturas relac.");
        panelRelatedInvoices.add(lblRelatedInvoices, new AbsoluteConstraints(18, 9, -1, -1));
        panelRelatedInvoices.add(txtRelatedInvoices, new AbsoluteConstraints(153, 9, 110, -1));

        panelMoreData.add(panelRelatedInvoices);

        panelPurchaseOrder.setLayout(new AbsoluteLayout());

        lblPurchaseOrder.setText("Orden de Compra");
        panelPurchaseOrder.add(lblPurchaseOrder, new AbsoluteConstraints(18, 9, -1, -1));
        panelPurchaseOrder.add(txtPurchaseOrder, new AbsoluteConstraints(153, 9, 110, -1));

        panelMoreData.add(panelPurchaseOrder);

        panelAccountingPeriod.setLayout(new AbsoluteLayout());

        lblAccountingPeriod.setText("Período Contable");
        panelAccountingPeriod.add(lblAccountingPeriod, new AbsoluteConstraints(18, 9, -1, -1));

        txtAccountingPeriod.setEditable(false);
        panelAccountingPeriod.add(txtAccountingPeriod, new AbsoluteConstraints(153, 9, 144, -1));

        btnPeriod.setText("...");
        btnPeriod.addActionListener(this);
        panelAccountingPeriod.add(btnPeriod, new AbsoluteConstraints(297, 9, 45, -1));

        panelMoreData.add(panelAccountingPeriod);

        panelPettyCash.setLayout(new AbsoluteLayout());

        lblPettyCash.setText("Rendición de Fondos");
        panelPettyCash.add(lblPettyCash, new AbsoluteConstraints(18, 9, -1, -1));

        txtPettyCash.setEditable(false);
        panelPettyCash.add(txtPettyCash, new AbsoluteConstraints(153, 9, 110, -1));

        panelMoreData.add(panelPettyCash);

        panelBranch.setLayout(new AbsoluteLayout());

        lblBranch.setText("Sucursal");
        panelBranch.add(lblBranch, new AbsoluteConstraints(18, 9, -1, -1));

        txtBranch.setEditable(false);
        panelBranch.add(txtBranch, new AbsoluteConstraints(153, 9, 144, -1));

        btnBranch.setText("...");
        btnBranch.addActionListener(this);
        panelBranch.add(btnBranch, new AbsoluteConstraints(297, 9, 45, -1));

        panelMoreData.add(panelBranch);

        panelMoreDataTab.add(panelMoreData);
        // Needed because the null layout of panelMoreDataTab never sizes its child.
        panelMoreData.setBounds(90, 58, 585, 306);

        tabbedPane.addTab("Más Datos", panelMoreDataTab);

        panelMain.add(tabbedPane, new AbsoluteConstraints(5, 5, 740, 468));

        btnDelete.setText("Eliminar");
        btnDelete.addActionListener(this);
        panelMain.add(btnDelete, new AbsoluteConstraints(117, 477, -1, -1));

        btnSearch.setText("Buscar");
        btnSearch.addActionListener(this);
        panelMain.add(btnSearch, new AbsoluteConstraints(36, 477, -1, -1));

        btnModify.setText("Modificar");
        btnModify.addActionListener(this);
        panelMain.add(btnModify, new AbsoluteConstraints(279, 477, -1, -1));

        btnSave.setText("Guardar");
        btnSave.addActionListener(this);
        panelMain.add(btnSave, new AbsoluteConstraints(369, 477, -1, -1));

        btnCancel.setText("Cancelar");
        btnCancel.addActionListener(this);
        panelMain.add(btnCancel, new AbsoluteConstraints(459, 477, -1, -1));

        btnMenu.setText("...");
        // The menu button uses a press listener instead of an action listener, so the popup can
        // open at the mouse position.
        btnMenu.addMouseListener(this);
        panelMain.add(btnMenu, new AbsoluteConstraints(666, 477, -1, -1));

        getContentPane().add(panelMain, new AbsoluteConstraints(0, 0, 750, 513));

        // pack sizes the dialog from the absolute constraints before load centers or shows it.
        pack();
    }

    
    
    /**
     * Dispatches each button and menu item to its handler by identity. Most handlers ignore the
     * event object they receive.
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
    	if(evt.getSource() == btnIssueDate)
    	{
    		changeIssueDate(evt);
    	}
    	else if(evt.getSource() == btnDueDate)
    	{
    		changeDueDate(evt);
    	}
    	else if(evt.getSource() == btnPaymentCondition)
    	{
    		// solicitar el tipo de condición de pago
    		selectPaymentCondition(evt);
    	}
    	else if(evt.getSource() == btnViewData)
    	{
    		viewData(evt);
    	}
    	else if(evt.getSource() == btnCostCenter)
    	{
    		selectCostCenter(evt);
    	}
    	else if(evt.getSource() == btnCostCenterMore)
    	{
    		editLines(evt);
    	}
    	else if(evt.getSource() == btnLedgerAccount)
    	{
    		selectLedgerAccount(evt);
    	}
    	else if(evt.getSource() == btnPeriod)
    	{
    		selectAccountingPeriod(evt);
    	}
    	else if(evt.getSource() == btnBranch)
    	{
    		selectBranch(evt);
    	}
    	else if(evt.getSource() == btnDelete)
    	{
    		deleteDocument(evt);
    	}
    	else if(evt.getSource() == btnSearch)
    	{
    		search(evt);
    	}
    	else if(evt.getSource() == btnModify)
    	{
    		modify(evt);
    	}
    	else if(evt.getSource() == btnSave)
    	{
    		saveTotals(evt);
    	}
    	else if(evt.getSource() == btnCancel)
    	{
    		cancel(evt);
    	}
    	else if(evt.getSource() == itemFixNumber)
    	{
    		fixNumber(evt);
    	}
    	else if(evt.getSource() == itemFixType)
    	{
    		changeDocumentType(evt);
    	}
    	else if(evt.getSource() == itemSendPdf)
    	{
    		sendPdf(evt);
    	}
    	else if(evt.getSource() == itemPrint)
    	{
    		printData(evt);
    	}
    	else if(evt.getSource() == btnConceptAccount)
    	{
    		selectConceptAccount(evt);
    	}
    }

    @Override
    public void itemStateChanged(java.awt.event.ItemEvent evt)
    {
    	// The only item source is the prices-with-tax box; onPricesToggled ignores changes made
    	// while loading is set.
    	if(evt.getSource() == chkPricesWithTax)
    	{
    		onPricesToggled(evt);
    	}
    }

    @Override
    public void keyPressed(java.awt.event.KeyEvent evt)
    {
    	// Every key press on the table reaches deleteRow, which filters both the key and the mode.
    	if(evt.getSource() == tableItems)
    	{
    		deleteRow(evt);
    	}
    }

    @Override
    public void keyReleased(java.awt.event.KeyEvent evt)
    {
    }

    @Override
    public void keyTyped(java.awt.event.KeyEvent evt)
    {
    }

    @Override
    public void mouseClicked(java.awt.event.MouseEvent evt)
    {
    	// Clicks on the book link open editTotals; clicks on the table go to editRow, which acts
    	// only on double clicks.
    	if(evt.getSource() == lblBookLink)
    	{
    		editTotals(evt);
    	}
    	else if(evt.getSource() == tableItems)
    	{
    		editRow(evt);
    	}
    }

    @Override
    public void mouseEntered(java.awt.event.MouseEvent evt)
    {
    }

    @Override
    public void mouseExited(java.awt.event.MouseEvent evt)
    {
    }

    @Override
    public void mousePressed(java.awt.event.MouseEvent evt)
    {
    	// Only the menu button uses press events, to open the popup at the press point.
    	if(evt.getSource() == btnMenu)
    	{
    		showMenu(evt);
    	}
    }

    @Override
    public void mouseReleased(java.awt.event.MouseEvent evt)
    {
    }
    
    
    
    

	
	/**
	 * Mirrors the checkbox into pricesWithTax as 1 or 0 and recalculates the note. refreshTotals
	 * then redraws the totals and the table, and refreshState follows. The loading guard matters
	 * because clearForm and showDocument set the box themselves; without it, loading a document
	 * would alter and recalculate the note.
	 */
	private void onPricesToggled(java.awt.event.ItemEvent evt)
	{
		if(loading)
		{
			return;
		}
		
		// se ha cambiado el estado del precio con o sin IVA
		if(chkPricesWithTax.isSelected())
		{
			debitNote.pricesWithTax = 1;
		}
		else
		{
			debitNote.pricesWithTax = 0;
		}
		
		// recalculate must come before refreshTotals, which only displays what is already in
		// debitNote.totals.
		debitNote.recalculate();
		
		refreshTotals();
		refreshState();
	}

	
	
	
	/**
	 * A null selection means the picker was closed without choosing. Only the model id and the
	 * text change here; nothing reaches the server until Save.
	 */
	private void selectAccountingPeriod(ActionEvent evt)
	{
		// solicitamos el período contable a utilizar
		AccountingPeriodPicker dialog = new AccountingPeriodPicker(this, true);
		
		if(dialog.getSelected() == null)
		{
			return;
		}
		
		AccountingPeriod p = (AccountingPeriod)dialog.getSelected();
		debitNote.accountingPeriodId = p.id;
		
		// The text is the period's string form; showDocument writes
		// supplierDocument.accountingPeriod the same way.
		txtAccountingPeriod.setText("" + p);
	}

	
	
	
	/**
	 * The popup opens at the press coordinates relative to the button that received the event.
	 */
	private void showMenu(java.awt.event.MouseEvent evt)
	{
		menuPopup.show(evt.getComponent(), evt.getX(), evt.getY());
	}

	
	
	
	/**
	 * Lets the user pick only between the two debit-note types. The change is sent to the server
	 * at once, using the current number, type and supplier as the key. The local model and field
	 * change only after that call succeeds, so a failure leaves the screen matching the stored
	 * document.
	 */
	private void changeDocumentType(ActionEvent evt)
	{
		// cambiamos el tipo del documento
		
		DocumentTypeChooser dialog = new DocumentTypeChooser
		(
			this,
			true,
			new int[]{DocTypes.DEBIT_NOTE, DocTypes.ELECTRONIC_DEBIT_NOTE}
		);
		
		// -1 means the chooser was closed without a choice.
		if(dialog.getSelectedId() == -1)
		{
			return;
		}
		
		int type = dialog.getSelectedId();
		
		if(!UtilI.confirm(this, "Está seguro de modificar el tipo del documento a\n" + facturacion.ent.DocumentTypes.getName(type) + "?"))
		{
			return;
		}
		
		try
		{
			AppContext.DataAccess.changeDocumentType(AppContext.Session, debitNote.number, debitNote.documentType, debitNote.supplierId, type);
		}
		catch(Exception e)
		{
			UtilI.showError(this, e);
			return;
		}
		
		// The type is updated after the server call, because the call needs the old type to find
		// the document.
		txtDocumentType.setText(facturacion.ent.DocumentTypes.getName(type));
		debitNote.documentType = type;
	}

	
	
	
	/**
	 * Asks for a new number and sends it to the server immediately, keyed by the current number,
	 * type and supplier. Cancel on the input box returns null and ends here. saveTotals pairs 0L
	 * with "no negativo" and 1L with "> 0", so the 1 acts as a lower bound: for example, "0" is
	 * refused.
	 */
	private void fixNumber(ActionEvent evt)
	{
		String number = JOptionPane.showInputDialog(this, "Nuevo número para el documento:");
		
		if(number == null)
		{
			return;
		}
		
		if(!Validador.esInt(number, 1))
		{
			UtilI.showWarning(this, "Ingrese un _número_ para el documento");
			return;
		}
		
		// The value has already passed Validador.esInt, so parsing it as an int here should not
		// fail.
		int n = Integer.parseInt(number);
		
		if(!UtilI.confirm(this, "Está seguro de modificar el número del documento a " + n + "?"))
		{
			return;
		}
		
		try
		{
			AppContext.DataAccess.changeDocumentNumber(AppContext.Session, debitNote.number, debitNote.documentType, debitNote.supplierId, n);
		}
		catch(Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}
		
		// Field and model take the new number only after the server accepts it, so a failed call
		// leaves the old key in place for later calls.
		txtNumber.setText("" + n);
		debitNote.number = n;
	}

	
	
	
	/**
	 * Opens the supplier record non-modally; refreshState enables this only when supplierId is
	 * non-zero.
	 */
	private void viewData(java.awt.event.ActionEvent evt)
	{
		new facturacion.cliente.SupplierDialog(this, false, debitNote.supplierId, false);
	}

	
	
	
	/** Editar la línea correspondiente a la línea sobre la cual ha
	*doble clic */
	private void editRow(java.awt.event.MouseEvent evt)
	{
		// Single clicks fall through so selection works normally.
		if(evt.getClickCount() != 2)
		{
			return;
		}
		
		int row = tableItems.getSelectedRow();
		
		if(row == -1)
		{
			return;
		}
		
		// The selected view row is used directly as an index into debitNote.lines, so the table
		// must list the lines in that same order.
		DocumentLine detail = (DocumentLine)debitNote.lines.get(row);
		
		// lineType 0 opens the item editor, 4 the service editor, and any other value the charge
		// editor. Each editor receives the mode so it can show the line read-only.
		if(detail.lineType == 0)
		{
			facturacion.cliente.LineItemDialog dialog = new LineItemDialog
			(
				this,
				true,
				detail,
				debitNote,
				mode
			);
		
			if(dialog.getResult() == null)
			{
				return;
			}
			
			detail = (DocumentLine)dialog.getResult();
		}
		else if(detail.lineType == 4)
		{
			ServiceDetailDialog2 dialog = new ServiceDetailDialog2
			(
				this,
				true,
				detail,
				debitNote,
				mode
			);
			
			if(dialog.getResult() == null)
			{
				return;
			}
			
			detail = (DocumentLine)dialog.getResult();
		}
		else
		{
			facturacion.cliente.DocumentChargeDialog dialog = new DocumentChargeDialog
			(
				this,
				true,
				detail,
				mode
			);
			
			if(dialog.getResult() == null)
			{
				return;
			}
			
			detail = dialog.getResult();
		}
		
		// In DOCUMENT_LOADED the edited line is thrown away, so browsing a loaded note never
		// changes it. In other modes the line replaces row `row` and the totals and table are
		// redrawn.
		if(mode != DOCUMENT_LOADED)
		{
			// si no estamos en modo de solo ver los detalles
			debitNote.setLine(detail, row);
			refreshTotals();
		}
		
		refreshState();
	}

	
	
	
	/**
	 * Rebuilds the table from the current lines and then the cost-center text. The display flag is
	 * true only when a query result is loaded and its displayOption is 1.
	 */
	private void refreshItems()
	{
		Vector items = debitNote.getLines();
		InvoiceHelper.loadDetailTable(this, tableItems, items, supplierDocument != null && supplierDocument.displayOption == 1);
		
		refreshCostCenters();
	}
	
	
	
	
	/**
	 * Returns false after showing a message on exception, on a missing document, or on a
	 * permission refusal. The gate passes if check 1195 or 1190 passes. Otherwise it needs check
	 * 1192 and an issue date of today. Example: with only 1192, a note dated today loads and one
	 * dated yesterday is refused. Nothing is assigned before every check passes, so a failed load
	 * keeps the previous note in debitNote.
	 */
	private boolean loadDocument(long number, int type, int supplier)
	{	
		// cargamos el documento
		InvoiceQueryResult qResult;
		
		try
		{
			qResult = AppContext.DataAccess.loadPurchaseDocument(AppContext.Session, number, type, supplier);
		}
		catch(Exception e)
		{
			UtilI.showError(this, e);
			return false;
		}
		
		if(qResult == null)
		{
			UtilI.showError(this, "NO EXISTE " + facturacion.ent.DocumentTypes.getName(type) + " N°" + number + " del proveedor indicado.");
			return false;
		}
		
		if
		(
			!Permiso.ok(1195)
			&&
			!Permiso.ok(1190)
		)
		{
			if(Permiso.ok(1192))
			{
				// puede revisar ND de compra del mismo día
				if(!UtilFechas.esHoy(qResult.invoice.issueDate))
				{
					UtilI.showError(this, "No tiene permiso para consultar notas de débito de compra de fecha no actual");
					return false;
				}
			}
			else
			{
				UtilI.showError(this, "No tiene permiso para consultar notas de débito de compra");
				return false;
			}
		}
		
		// Both fields are set before showDocument, which reads both.
		this.debitNote = qResult.invoice;
		this.supplierDocument = qResult;
		
		// mostramos los datos
		showDocument();
		
		return true;
	}
	
	
	
	
	/**
	 * Clears every field, unchecks the prices box under the loading guard, then rebuilds the table
	 * from the current debitNote. It must therefore be called after debitNote has been assigned.
	 */
	private void clearForm()
	{
		UtilI.clearFields(this, true);
		
		// Without the guard, unchecking the box would set pricesWithTax to 0 and recalculate the
		// note.
		loading = true;
		chkPricesWithTax.setSelected(false);
		loading = false;
		
		refreshItems();
	}

	
	
	
	/**
	 * Clears the form and, unless the number is 0, fills it from debitNote and supplierDocument.
	 * Branch, supplier, account, concept and fund lookups each go to the server; a failure shows
	 * the error and returns, leaving all later fields blank.
	 */
	private void showDocument()
	{
		clearForm();
		
		// Number 0 is treated as no document, which leaves the form cleared; deleteDocument relies
		// on this after installing a new Invoice.
		if(debitNote.number == 0)
		{
			return;
		}
		
		txtNumber.setText("" + debitNote.number);
		txtDocumentType.setText(facturacion.ent.DocumentTypes.getName(debitNote.documentType));
		txtIssueDate.setText("" + debitNote.issueDate);
		txtDueDate.setText("" + debitNote.dueDate);
		
		try
		{
			// cargamos la descripción de la sucursal
			String description = AppContext.CatalogService.getBranchDescription(AppContext.Session, debitNote.branchId);
			txtBranch.setText(description);
		}
		catch(Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}
		
		try
		{
			// cargamos la descripción del proveedor
			String supplier = AppContext.CatalogService.getSupplierDescription(AppContext.Session, debitNote.supplierId);
			txtSupplier.setText(supplier);
		}
		catch(Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}
		
		// The guard keeps onPricesToggled from recalculating totals that came from the server.
		loading = true;
		
		if(debitNote.pricesWithTax == 1)
		{
			chkPricesWithTax.setSelected(true);
		}
		else
		{
			chkPricesWithTax.setSelected(false);
		}
		
		loading = false;
		
		// cargamos los totales
		txtExempt.setText("" + debitNote.totals.exempt);
		txtNet.setText("" + debitNote.totals.net);
		txtGlobalDiscount.setText("" + debitNote.totals.globalDiscount);
		txtGlobalSurcharge.setText("" + debitNote.totals.globalSurcharge);
		txtVat.setText("" + debitNote.totals.vat);
		txtNonRecoverableVat.setText("" + debitNote.totals.nonRecoverableVat);
		txtTaxes.setText("" + debitNote.totals.additionalTaxes);
		txtTotal.setText("" + debitNote.totals.total);
		
		// cargamos los otros datos
		txtAttention.setText(debitNote.attention);
		
		refreshCostCenters();
		
		txtComment.setText(debitNote.comment);
		txtPaymentCondition.setText(debitNote.paymentCondition);
		
		txtRelatedInvoices.setText(debitNote.relatedInvoices);
		txtPurchaseOrder.setText(debitNote.purchaseOrder);
		
		txtAccountingPeriod.setText("" + supplierDocument.accountingPeriod);
		
		try
		{
			// An id of 0 means none is assigned, so no lookup is made and the field stays blank.
			if(debitNote.accountId != 0)
			{
				String description = AppContext.DataAccess.getAccountDescription(AppContext.Session, debitNote.accountId);
				txtLedgerAccount.setText(description);
			}
			
			if(debitNote.conceptId != 0)
			{
				String description = AppContext.DataAccess.getConceptName(AppContext.Session, debitNote.conceptId);
				txtConceptAccount.setText(description);
			}
		}
		catch(Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}
		
		// si está relacionado a una rendición de fondos
		if(debitNote.rendicionId != 0)
		{
			try
			{
				Rendicion rendicion = AppContext.CatalogService.getRendition(AppContext.Session, debitNote.rendicionId);
				txtPettyCash.setText("" + rendicion.description);
			}
			catch(Exception e)
			{
				UtilI.showError(this, e);
				return;
			}
		}
		
		// Only three modalities set a label; for any other value the caption stays as clearForm
		// left it.
		if(debitNote.modality == Invoice.MODE_CREDIT_NOTE_CANCELLATION)
		{
			lblModeValue.setText("ANULACIÓN de N.CRÉD.");
		}
		else if(debitNote.modality == Invoice.MODE_QUANTITY_CORRECTION)
		{
			lblModeValue.setText("CORRECCIÓN de CANTIDAD");
		}
		else if(debitNote.modality == Invoice.MODE_PRICE_CORRECTION)
		{
			lblModeValue.setText("CORRECCIÓN de PRECIO");
		}
	}
	
	
	
	
	/**
	 * Redraws the computed totals and then the table. It leaves the global discount and surcharge
	 * fields alone, so values typed there survive a recalculation. The payable row shows only when
	 * amountPayable is positive and differs from the total truncated to a long. Example: total
	 * 11900 and payable 10000 show it; payable 0 hides it; a total of 100.6 truncates to 100, so
	 * payable 100 hides it.
	 */
	private void refreshTotals()
	{
		// cargamos los totales
		txtExempt.setText("" + debitNote.totals.exempt);
		txtNet.setText("" + debitNote.totals.net);
		txtVat.setText("" + debitNote.totals.vat);
		txtNonRecoverableVat.setText("" + debitNote.totals.nonRecoverableVat);
		txtTaxes.setText("" + debitNote.totals.additionalTaxes);
		txtTotal.setText("" + debitNote.totals.total);
		
		// si el valor a pagar es diferente al total lo mostramos
		if(debitNote.totals.amountPayable > 0 && debitNote.totals.amountPayable != debitNote.totals.total.longValue())
		{
			lblPayable.setVisible(true);
			txtPayable.setVisible(true);
			txtPayable.setText("" + debitNote.totals.amountPayable);
		}
		else
		{
			lblPayable.setVisible(false);
			txtPayable.setVisible(false);
		}
		
		refreshItems();
	}
	
	
	
	
	/** Eliminamos la nota d débito */
	private void deleteDocument(ActionEvent evt)
	{
		// confirmación
		if(!UtilI.confirm(this, "Está seguro de ELIMINAR este documento?"))
		{
			return;
		}
		
		// eliminar
		try
		{
			AppContext.DataAccess.deletePurchaseDocument(AppContext.Session, debitNote.number, debitNote.documentType, debitNote.supplierId);
		}
		catch(Exception e)
		{
			UtilI.showError(this, e);
			return;
		}
		
		// mostrar que se ha eliminado
		debitNote = new Invoice();
		showDocument();
		
		mode = NONE;
		refreshState();
	}

	
	
	
	/** Eliminar un ítem de la tabla de ítemes */
	private void deleteRow(java.awt.event.KeyEvent evt)
	{
		// Rows can be removed only in NEW or ADDING_DETAILS; in other modes the key is ignored.
		if(!(mode == NEW || mode == ADDING_DETAILS))
		{
			// solo en modo  nuevo o en modo agregar detalles
			return;
		}
		
		// 127 is the value of KeyEvent.VK_DELETE; every other key is ignored.
		if(evt.getKeyCode() != 127)
		{
			return;
		}
		
		int selectedRow = tableItems.getSelectedRow();
		
		if(selectedRow == -1)
		{
			return;
		}
		
		// The row index is also the index into the note's lines. refreshTotals then redraws the
		// totals and reloads the table.
		debitNote.removeLine(selectedRow);
		
		refreshTotals();
	}

	
	
	
	/**
	 * Keeps the rule that the due date equals the issue date plus paymentDays. changeDueDate,
	 * changeIssueDate and selectPaymentCondition all go through here. Example: 30 days from an
	 * issue date of the 1st gives a due date 30 days later.
	 */
	private void setPaymentDays(int days)
	{
		debitNote.paymentDays = days;
		debitNote.dueDate = UtilFechas.sumarDias(debitNote.issueDate, days);
		txtDueDate.setText("" + debitNote.dueDate);
	}
	
	
	
	
	/** Cambiar la fecha de vencimiento */
	private void changeDueDate(ActionEvent evt)
	{
		// solicitar nueva fecha de vencimiento
		VObtFecha dialog = new VObtFecha(this, true, debitNote.dueDate);
		
		if(dialog.get() == null)
		{
			return;
		}
		
		// The sign of the day difference tells whether the due date comes before the issue date.
		// Example: issued on the 1st, due on the 15th gives 14; due on the 1st of that month gives
		// 0, which is accepted.
		int days = UtilFechas.getDiasDif(dialog.get(), debitNote.issueDate);
		
		if(days < 0)
		{
			UtilI.showWarning(this, "La fecha de vencimiento no puede ser anterior a la de emisión");
			return;
		}
		
		setPaymentDays(days);
	}

	
	
	
	/** Cambiar la fecha de emisión */
	private void changeIssueDate(ActionEvent evt)
	{
		// solicitar nueva fecha de emisión
		VObtFecha dialog = new VObtFecha(this, true, debitNote.issueDate);
		
		if(dialog.get() == null)
		{
			return;
		}
		
		// After the issue date moves, the existing paymentDays is applied again, so the due date
		// moves with it.
		debitNote.issueDate = dialog.get();
		txtIssueDate.setText("" + debitNote.issueDate);
		
		// cambiamos la fecha de vencimiento
		setPaymentDays(debitNote.paymentDays);
	}
	

	
	
	/** Guardar los totales ingresados por el usuario */
	private void saveTotals(ActionEvent evt)
	{
		// Called before any field is read. Each field is checked in turn and the first failure
		// returns before anything is assigned, so a rejected entry never leaves the note
		// half-updated. Discount, surcharge, exempt, net, VAT and taxes accept 0 or more; the
		// total must be at least 1.
		UtilI.commitEdits(this);
		
		if(!Validador.esLong(txtGlobalDiscount.getText(), 0L))
		{
			UtilI.showError(this, "Ingrese un valor de descuento no negativo.");
			return;
		}
		
		if(!Validador.esLong(txtGlobalSurcharge.getText(), 0L))
		{
			UtilI.showError(this, "Ingrese un valor de recargo no negativo.");
			return;
		}
		
		if(!Validador.esLong(txtExempt.getText(), 0L))
		{
			UtilI.showError(this, "Ingrese un valor exento no negativo.");
			return;
		}
		
		if(!Validador.esLong(txtNet.getText(), 0L))
		{
			UtilI.showError(this, "Ingrese un valor neto no negativo.");
			return;
		}
		
		if(!Validador.esLong(txtVat.getText(), 0L))
		{
			UtilI.showError(this, "Ingrese un valor de IVA no negativo.");
			return;
		}
		
		if(!Validador.esLong(txtTaxes.getText(), 0L))
		{
			UtilI.showError(this, "Ingrese un valor de impuestos adicionales no negativo.");
			return;
		}
		
		if(!Validador.esLong(txtTotal.getText(), 1L))
		{
			UtilI.showError(this, "Ingrese un valor total > 0.");
			return;
		}
		
		// asignar los totales
		debitNote.totals.globalDiscount = new BigDecimal(Util.getLong(txtGlobalDiscount.getText()));
		debitNote.totals.globalSurcharge = new BigDecimal(Util.getLong(txtGlobalSurcharge.getText()));
		debitNote.totals.exempt = new BigDecimal(Util.getLong(txtExempt.getText()));
		debitNote.totals.net = new BigDecimal(Util.getLong(txtNet.getText()));
		debitNote.totals.vat = new BigDecimal(Util.getLong(txtVat.getText()));
		// This value is a plain long, not a BigDecimal, and is not validated above; it comes from
		// a field that stays read-only.
		debitNote.totals.nonRecoverableVat = Util.getLong(txtNonRecoverableVat.getText());
		debitNote.totals.additionalTaxes = new BigDecimal(Util.getLong(txtTaxes.getText()));
		debitNote.totals.total = new BigDecimal(Util.getLong(txtTotal.getText()));
		
		// confirmación
		if(!UtilI.confirm(this, "¿Los totales están correctos?"))
		{
			return;
		}
		
		// cargamos los otros datos
		debitNote.relatedInvoices = txtRelatedInvoices.getText();
		debitNote.purchaseOrder = txtPurchaseOrder.getText();
		debitNote.paymentCondition = txtPaymentCondition.getText();
		
		debitNote.attention = txtAttention.getText();
		debitNote.comment = txtComment.getText();
		
		// Guardamos el documento
		try
		{
			// On failure the mode stays ADDING_DETAILS, so the user can correct the entries and
			// save again or cancel.
			AppContext.DataAccess.saveInvoice(AppContext.Session, debitNote);
		}
		catch(Exception e)
		{
			UtilI.showError(this, e);
			return;
		}
		
		mode = DOCUMENT_LOADED;
		refreshState();
	}

	
	
	
	/**
	 * Discards local edits by reloading the note from the server with its current key. If the
	 * reload fails, loadDocument leaves the edited model in place and the mode stays unchanged.
	 */
	private void cancel(ActionEvent evt)
	{
		// cancelar las modificaciones
		if(!loadDocument(debitNote.number, debitNote.documentType, debitNote.supplierId))
		{
			return;
		}
		
		mode = DOCUMENT_LOADED;
		refreshState();
	}

	
	
	
	/**
	 * Switches the mode without contacting the server, which is what makes the edit fields and
	 * Save available.
	 */
	private void modify(ActionEvent evt)
	{
		// preparar para modificar el documento
		mode = ADDING_DETAILS;
		refreshState();
	}

	
	
	
	/**
	 * Opens the search dialog and loads the chosen note. The evaluation check is repeated here
	 * because load also calls this method. A -1 number means the search was abandoned, and a
	 * failed load keeps the current mode and note.
	 */
	private void search(ActionEvent evt)
	{	
		if(UtilI.versionEvaluacion)
		{
			UtilI.showWarning(this, "En versión de evaluación no puede revisar este documento");
			return;
		}
		
		// solicitar y buscar el documento
		DebitNoteDialog2 dialog = new DebitNoteDialog2(this, true);
		
		if(dialog.getNumber() == -1)
		{
			return;
		}
		
		// cargamos el documento
		if(!loadDocument(dialog.getNumber(), dialog.getDocType(), dialog.getSelectedId()))
		{
			return;
		}
		
		mode = DOCUMENT_LOADED;
		refreshState();
	}

	
	
	
	/** Permitir cambiar la sucursal del documento */
	private void selectBranch(ActionEvent evt)
	{
		// seleccionar una sucursal
		SeleccionSucursalDialog dialog = new SeleccionSucursalDialog(this, true);
		
		// A null branch means the dialog was cancelled. The new branch is kept in the model only
		// and reaches the server through Save.
		if(dialog.obtenerSucursal() == null)
		{
			return;
		}
		
		reutil.Sucursal c = (reutil.Sucursal)dialog.obtenerSucursal();
		debitNote.branchId = c.id;
		txtBranch.setText(c.nombre);
	}

	
	
	
	/** Asigna el mismo centro de costo a todas las líneas de detalle */
	private void selectCostCenter(ActionEvent evt)
	{
		// A null result means cancel. setCostCenter applies the chosen id to the whole note, and
		// refreshCostCenters rebuilds the summary text from the lines.
		CostCenterDialog2 dialog = new CostCenterDialog2(this, true);
		
		if(dialog.getResult() == null)
		{
			return;
		}
		
		CostCenter c = (CostCenter)dialog.getResult();
		debitNote.setCostCenter(c.id);
		refreshCostCenters();
		
		txtComment.requestFocus();
	}

	
	
	
	/** Permitir al usuario asignar más de un centro de costo a los
	detalles del documento */
	private void editLines(ActionEvent evt)
	{
		// editar líneas
		MultiCostCenterDialog dialog = new MultiCostCenterDialog
		(
			this,
			true,
			debitNote.getLines(),
			true
		);
		
		if(dialog.getResult() == null)
		{
			return;
		}
		
		for(int i = 0; i < dialog.getResult().size(); i++)
		{
			DocumentLine l = (DocumentLine)dialog.getResult().get(i);
			debitNote.lines.set(i, l);
		}
		
		// updateCostCenters runs after every line is replaced, so the note sees the full new set at
		// once.
		debitNote.updateCostCenters();
		refreshCostCenters();
		refreshState();
	}

	
	
	
	
	/** Permitir modificar los totales del documento */
	private void editTotals(java.awt.event.MouseEvent evt)
	{
		// A null record means the dialog was cancelled. Otherwise the totals and the table are
		// redrawn because the record may change what the note shows.
		PurchaseBookExtraDialog dialog = new PurchaseBookExtraDialog(this, true, debitNote);
		
		if(dialog.getPurchaseRecord() == null)
		{
			return;
		}
		
		// The whole purchase-book record is replaced. It reaches the server only through Save.
		debitNote.bookData = dialog.getPurchaseRecord();
		refreshTotals();
		refreshState();
	}


	
	
	/**
	 * Exports the note as a PDF named after its number in the work directory, opens it in a
	 * viewer, and starts an e-mail with only the subject filled. The path is built twice, so both
	 * places must keep the same name. An export failure stops before the viewer or the e-mail.
	 */
	private void sendPdf(ActionEvent evt)
	{
		InvoicePrinter printer = new InvoicePrinter(this, null);
		printer.loadInvoice(debitNote);
		
		try
		{
			printer.exportPdf(Util.getWorkDir() + File.separator + "nd_proveedor_" + debitNote.number + ".pdf");
		}
		catch(Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}
		
		String path = new File(Util.getWorkDir() + File.separator + "nd_proveedor_" + debitNote.number + ".pdf").getAbsolutePath();
		// The separator is swapped for '>' so that doubled separators collapse to one. Example: a
		// work dir ending in a separator yields "dir" + sep + sep + "nd_proveedor_7.pdf", which
		// comes back with a single separator. Each replace call is a single pass, so three
		// separators in a row become two.
		path = path.replace(File.separatorChar, '>');					
		path = path.replace(">>", ">");
		path = path.replace('>', File.separatorChar);
		
		// The path is wrapped in quotes so that spaces in the directory reach the viewer as one
		// argument.
		new PdfViewer(this, false, "\"" + path + "\"");
		
		UtilI.composeEmail("", "Nota Débito Proveedor N°" + debitNote.number, "");
		
		refreshState();
	}

	
	
	
	/**
	 * Prints the note as it is held in memory, including any unsaved edits.
	 */
	private void printData(ActionEvent evt)
	{
		InvoicePrinter printer = new InvoicePrinter(this, null);
		printer.loadInvoice(debitNote);
		printer.printInvoice();
	}

	
	
	
	/** Seleccionar la condición de pago a utilizar */
	private void selectPaymentCondition(ActionEvent evt)
	{
		// seleccionamos una condición de pago
		PaymentTermSearchDialog dialog = new PaymentTermSearchDialog(this, true);
		
		if(dialog.getResult() == null)
		{
			return;
		}
		
		PaymentCondition p = (PaymentCondition)dialog.getResult();
		PaymentConditionDetail detail;
		
		try
		{
			detail = AppContext.CatalogService.getPaymentConditionDetail(AppContext.Session, p.detailId);
		}
		catch(Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}
		
		debitNote.setPaymentCondition(p, detail);
		
		txtPaymentCondition.setText(p.description);
		setPaymentDays(p.days);
	}

	
	
	
	/** Seleccionar la cuenta contable a utilizar */
	private void selectLedgerAccount(ActionEvent evt)
	{
		// seleccionar cuenta contable
		ChartAccountDialog dialog = new ChartAccountDialog(this, true);
		
		// A null account means the chooser was cancelled. Only the model id and the text change;
		// nothing is stored until Save.
		if(dialog.getSelectedAccount() == null)
		{
			return;
		}
		
		Account a = dialog.getSelectedAccount();
		debitNote.accountId = a.id;
		txtLedgerAccount.setText(a.description);
	}
	
	
	
	
	private void selectConceptAccount(ActionEvent evt)
	{
		// seleccionar concepto contable
		ConceptSelectDialog dialog = new ConceptSelectDialog(this, true);
		
		// A null concept means cancel. The id goes into the model and is persisted only by a later
		// Save.
		if(dialog.getSelectedConcept() == null)
		{
			return;
		}
		
		Concept c = dialog.getSelectedConcept();
		debitNote.conceptId = c.id;
		txtConceptAccount.setText(c.description);
	}
	
	
	
	
	/**
	 * Builds the cost-center text from the ids that getCostCenterIds returns, joined by "; ". A
	 * code is put before the name when it is not empty. Example: ids with code "A1", name "Ventas"
	 * and code "", name "Bodega" give "A1 Ventas; Bodega". Each id costs two server calls. A
	 * failure shows the error and returns before the field is written, so the old text stays.
	 */
	private void refreshCostCenters()
	{
		// obtener los centros de costo distintos que están asignados a los
		// detalles
		Vector idList = debitNote.getCostCenterIds();
		String description = "";
		
		for(int i = 0; i < idList.size(); i++)
		{
			// The list holds Integer values that are unboxed here; any other element type would
			// fail this cast.
			int id = (Integer)idList.get(i);
			
			try
			{
				String code = AppContext.DataAccess.getCostCenterCode(AppContext.Session, id);
				String name = AppContext.DataAccess.getCostCenterName(AppContext.Session, id);
				
				if(i > 0)
				{
					description += "; ";
				}
				
				if(code.length() > 0)
				{
					description += code + " " + name;
				}
				else
				{
					description += name;
				}
			}
			catch(Exception e)
			{
				UtilI.showError(this, e);
				return;
			}
		}
		
		txtCostCenter.setText(description);
	}
	
	
	
	
	// modo sin documento cargado
	private static final int NONE = 1;
        
	/** Modo documento de compra cargado */
	private static final int DOCUMENT_LOADED = 2;
	
	// modo nuevo documento
	private static final int NEW = 3;
        
	// modo agregar detalles
	private static final int ADDING_DETAILS = 4;
	
	// Menú al click derecho
	private javax.swing.JMenuItem itemSendPdf;
	private javax.swing.JMenuItem itemPrint;
    private javax.swing.JMenuItem itemFixNumber;
    private javax.swing.JMenuItem itemFixType;
    private javax.swing.JPopupMenu.Separator menuSeparator;
    /**
     * Holds the two fix items, a separator, and the PDF and print items, in the order
     * buildComponents adds them.
     */
    private javax.swing.JPopupMenu menuPopup;
    
    // Variables declaration - do not modify
    private javax.swing.JButton btnBranch;
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnConceptAccount;
    private javax.swing.JButton btnCostCenter;
    private javax.swing.JButton btnCostCenterMore;
    private javax.swing.JButton btnDelete;
    private javax.swing.JButton btnDueDate;
    private javax.swing.JButton btnIssueDate;
    private javax.swing.JButton btnLedgerAccount;
    private javax.swing.JButton btnMenu;
    private javax.swing.JButton btnModify;
    private javax.swing.JButton btnPaymentCondition;
    private javax.swing.JButton btnPeriod;
    private javax.swing.JButton btnSave;
    private javax.swing.JButton btnSearch;
    private javax.swing.JButton btnViewData;
    private javax.swing.JCheckBox chkPricesWithTax;
    private javax.swing.JLabel lblAccountingPeriod;
    private javax.swing.JLabel lblAttention;
    private javax.swing.JLabel lblBookLink;
    private javax.swing.JLabel lblBranch;
    private javax.swing.JLabel lblComment;
    private javax.swing.JLabel lblConceptAccount;
    private javax.swing.JLabel lblCostCenter;
    private javax.swing.JLabel lblDocumentType;
    private javax.swing.JLabel lblDueDate;
    private javax.swing.JLabel lblExempt;
    private javax.swing.JLabel lblGlobalDiscount;
    private javax.swing.JLabel lblGlobalSurcharge;
    private javax.swing.JLabel lblIssueDate;
    private javax.swing.JLabel lblLedgerAccount;
    private javax.swing.JLabel lblMode;
    private javax.swing.JLabel lblModeValue;
    private javax.swing.JLabel lblNet;
    private javax.swing.JLabel lblNonRecoverableVat;
    private javax.swing.JLabel lblNumber;
    private javax.swing.JLabel lblPayable;
    private javax.swing.JLabel lblPaymentCondition;
    private javax.swing.JLabel lblPettyCash;
    private javax.swing.JLabel lblPurchaseOrder;
    private javax.swing.JLabel lblRelatedInvoices;
    private javax.swing.JLabel lblSupplier;
    private javax.swing.JLabel lblTaxes;
    private javax.swing.JLabel lblTotal;
    private javax.swing.JLabel lblVat;
    private javax.swing.JPanel panelAccountingPeriod;
    private javax.swing.JPanel panelAttention;
    private javax.swing.JPanel panelBranch;
    private javax.swing.JPanel panelComment;
    private javax.swing.JPanel panelConceptAccount;
    private javax.swing.JPanel panelCostCenter;
    private javax.swing.JPanel panelDates;
    private javax.swing.JPanel panelLedgerAccount;
    private javax.swing.JPanel panelMain;
    private javax.swing.JPanel panelMainData;
    private javax.swing.JPanel panelMoreData;
    private javax.swing.JPanel panelMoreDataTab;
    private javax.swing.JPanel panelPettyCash;
    private javax.swing.JPanel panelPrices;
    private javax.swing.JPanel panelPurchaseOrder;
    private javax.swing.JPanel panelRelatedInvoices;
    private javax.swing.JPanel panelTotals;
    private javax.swing.JScrollPane scrollItems;
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JTable tableItems;
    private javax.swing.JTextField txtAccountingPeriod;
    private javax.swing.JTextField txtAttention;
    private javax.swing.JTextField txtBranch;
    private javax.swing.JTextField txtComment;
    private javax.swing.JTextField txtConceptAccount;
    private javax.swing.JTextField txtCostCenter;
    private javax.swing.JTextField txtDocumentType;
    private javax.swing.JTextField txtDueDate;
    private javax.swing.JTextField txtExempt;
    private javax.swing.JTextField txtGlobalDiscount;
    private javax.swing.JTextField txtGlobalSurcharge;
    private javax.swing.JTextField txtIssueDate;
    private javax.swing.JTextField txtLedgerAccount;
    private javax.swing.JTextField txtNet;
    private javax.swing.JTextField txtNonRecoverableVat;
    private javax.swing.JTextField txtNumber;
    private javax.swing.JTextField txtPayable;
    private javax.swing.JTextField txtPaymentCondition;
    private javax.swing.JTextField txtPettyCash;
    private javax.swing.JTextField txtPurchaseOrder;
    private javax.swing.JTextField txtRelatedInvoices;
    private javax.swing.JTextField txtSupplier;
    private javax.swing.JTextField txtTaxes;
    private javax.swing.JTextField txtTotal;
    private javax.swing.JTextField txtVat;
    // End of variables declaration
    
}
