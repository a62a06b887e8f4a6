/*
 * Runs a four-step Swing wizard that builds, saves and sends a quote request to a supplier. Step 0
 * picks a supplier and its headquarters or branch address. Step 1 collects lines, prices, currency
 * and totals, step 2 collects delivery and contact extras, and step 3 previews, saves, emails or
 * prints. Every handler edits the shared request object and then calls refreshState, which derives
 * tab and button availability from step, saved, sentByEmail and connectionLost. Lookups and
 * persistence go through the AppContext services with the session; preview, paging, PDF export and
 * sending go through QuotePrinter2, which gets the request at the step 2 to 3 transition.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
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
import java.awt.event.MouseMotionListener;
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
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.ConfiguracionEmpresa;
import facturacion.ent.CostCenter;
import facturacion.ent.DocumentData;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Impuesto;
import facturacion.ent.PaymentCondition;
import facturacion.ent.Product2;
import facturacion.ent.SolicitudCotizacion;
import facturacion.ent.Supplier2;
import facturacion.ent.Warehouse;
import reutil.Sucursal;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.PdfViewer;
import reutil.Permiso;
import reutil.Informe;
import reutil.VObtTipoMoneda;
import reutil.Util;
import reutil.UtilI;

/**
 * Solicitud de Cotización
 */
public class SolicitudCotizacionDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, MouseMotionListener {

	/**
	 * Index of the active wizard tab, 0 to 3. refreshState enables only that tab, goBack lowers
	 * it, and nextOrFinish raises it only after the current step's checks pass.
	 */
	private int step = 0;
	/**
	 * Mode passed to every ProductLineDialog opened here; resetForm sets it to 3 and no other code
	 * in this class changes it.
	 */
	private int editMode;
	/**
	 * Set when a save fails with RemoteException. While true, refreshState disables back, next and
	 * cancel and shows the red link label; the next successful save clears it.
	 */
	private boolean connectionLost = false;
	/**
	 * Starts as an empty Supplier2 and is replaced by loadSupplier. Its id, address, commune,
	 * phones and branches feed refreshAddress and the step 0 contact snapshot.
	 */
	private Supplier2 supplier = new Supplier2();
	/**
	 * A null value means the headquarters address is in use; otherwise it holds the Sucursal whose
	 * address is shown and copied into the request when leaving step 0.
	 */
	private Sucursal branch;
	/**
	 * The request under construction. resetForm replaces it with a fresh instance, and loadRequest
	 * replaces it with the stored one.
	 */
	private SolicitudCotizacion request;

	/**
	 * Renders the preview into previewHost and provides paging, PDF export and sending. It is
	 * built once in the constructor from the company print settings.
	 */
	private QuotePrinter2 quotePrinter;

	/**
	 * Set only after sendQuote reports success. Together with sentByEmail, it decides whether
	 * finishing asks for confirmation.
	 */
	private boolean printed = false;
	/**
	 * Set once the PDF is exported in sendByEmail, whether or not a mail is actually sent
	 * afterwards; it also shows the file path label.
	 */
	private boolean sentByEmail = false;
	/**
	 * Once true, refreshState keeps filePathField hidden.
	 */
	private boolean viewerOpened = false;
	/**
	 * True after a successful save. It locks Save and Back and unlocks email, print and TERMINAR
	 * at step 3.
	 */
	private boolean saved = false;

	/**
	 * Loaded once in the constructor. It supplies document types, print settings, the default
	 * payment condition and the two currency flags.
	 */
	private ConfiguracionEmpresa config;

	/**
	 * Passed as the last argument to the save call. Only loadRequest sets it, and resetForm clears
	 * it.
	 */
	private boolean editing = false; //true: reabriendo solicitudes previamente hechas

	/**
	 * Crea el diálogo de solicitud de cotización.
	 * @param parent
	 * @param modal
	 */
	public SolicitudCotizacionDialog(JFrame parent, boolean modal) {

		super(parent, modal);
		initComponents();
		// moreTabPanel has a null layout, and moreDataPanel is positioned with setBounds, so this
		// call centers it by hand.
		UtilI.centerPanel(moreDataPanel, moreTabPanel);

		// If the company configuration cannot be loaded, the error is shown and the constructor
		// returns before the printer is built or the window is shown.
		try	{
			config = AppContext.DataAccess.loadConfiguracionEmpresa(AppContext.Session);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		// Publishes the company's document type settings through a static field of DocumentTypes,
		// so other code that reads it sees this configuration.
		DocumentTypes.activeConfig = config.documentTypes;

		// The printer must exist before resetForm, because resetForm reads quotePrinter.layout and
		// refreshState reads its page numbers.
		this.quotePrinter = new QuotePrinter2(this, previewHost, config.printSettings);
		resetForm();

		// Shown last, so the dialog first appears already reset to step 0.
		UtilI.showWindow(this);
	}

	/**
	 * Actualiza los botones según el paso actual.
	 */
	private void refreshState() {
		// Back is available from step 1 onward but never after a save, so a saved request cannot
		// be walked back and edited.
		backButton.setEnabled(step >= 1 && !saved);

		// Every supplier-dependent control tests nameField, which stays empty until loadSupplier
		// fills it.
		cancelButton.setEnabled(nameField.getText().length() != 0 && !saved);
		viewSupplierButton.setEnabled(nameField.getText().length() != 0);
		// The supplier requirement only gates Next at steps 0 and 1; the step 3 branch below
		// overrides this line.
		nextButton.setEnabled(step > 1 || nameField.getText().length() != 0);
		headquartersButton.setEnabled(nameField.getText().length() != 0);
		branchButton.setEnabled(nameField.getText().length() != 0);

		// All four tabs are disabled and only the current one is re-enabled, so the user can move
		// between steps only with Back and Next.
		for (int t=0; t<=3; ++t) {
			mainTabs.setEnabledAt(t, false);
		}
		mainTabs.setEnabledAt(step, true);
		mainTabs.setSelectedIndex(step);

		// At step 3 the order is enforced: Save is available until saved, and only then do email,
		// print and TERMINAR become available. Steps below 3 leave those three buttons as they
		// were.
		if (step < 3) {
			nextButton.setText("Siguiente >");
		} else {
			saveButton.setEnabled(!saved);
			emailButton.setEnabled(saved);
			printButton.setEnabled(saved);
			nextButton.setText("TERMINAR");
			nextButton.setEnabled(saved);
		}

		// Each clear button is enabled only when its value is set: warehouse id not 0, a delivery
		// date, or a non-empty payment condition text.
		clearWarehouseButton.setEnabled(request != null && request.warehouseId != 0);
		clearDeliveryButton.setEnabled(request != null && request.deliveryDate!=null);
		clearPaymentButton.setEnabled(request != null && request.paymentCondition.length()!=0);

		// Pages are zero-based in quotePrinter. With currentPage 0 and pageCount 2, next is
		// enabled (1 < 2) and previous is disabled (1 > 1 is false).
		nextPageButton.setEnabled(quotePrinter.getCurrentPage()+1 < quotePrinter.getPageCount());
		prevPageButton.setEnabled(quotePrinter.getCurrentPage()+1 > 1);

		savedLabel.setVisible(saved);
		filePathLabel.setVisible(sentByEmail);
		filePathField.setVisible(sentByEmail && !viewerOpened);
		connectionLabel.setVisible(connectionLost);

		// After a lost connection, navigation is blocked. The save button still follows the saved
		// flag, so an unsaved request can be retried with Save.
		if (connectionLost) {
			backButton.setEnabled(false);
			nextButton.setEnabled(false);
			cancelButton.setEnabled(false);
		}

		// Without permission 2205, the free-item button is disabled on every refresh.
		if (!Permiso.ok(2205)) {
			freeItemButton.setEnabled(false);
		}
	}

	/**
	 * Returns the dialog to a blank request at step 0 but keeps the previous issue date. It runs
	 * at startup, on cancel, after finishing, and before copying or reopening a request.
	 */
	private void resetForm() {
		step = 0;
		connectionLost = false;
		editing = false;

		// Only the first run, when request is still null, falls back to today. After that, a date
		// the user picked carries over into the next new request.
		Fecha date;
		if (request!=null && request.issueDate!=null) {
			date = request.issueDate;
		} else {
			date = new Fecha();
		}
		request = new SolicitudCotizacion();
		request.issueDate = date;

		// Code-visibility defaults come from the printer layout and are mirrored in the
		// checkboxes. If a checkbox state changes, its item handler writes the same value back.
		request.showInternalCode = quotePrinter.layout.showInternalCodes;
		request.showSupplierCode = quotePrinter.layout.showSupplierCodes;
		internalCodeCheck.setSelected(request.showInternalCode==1);
		supplierCodeCheck.setSelected(request.showSupplierCode==1);
		// Runs after the new request exists, because clearFields reads its issue date and rebuilds
		// the lines table from it.
		clearFields();
		// The default payment condition is applied after clearFields, which blanks
		// paymentCondField.
		request.setPaymentCondition(config.defaultPaymentCondition);
		paymentCondField.setText(config.defaultPaymentCondition.name);
		// Currency controls appear only when multiCurrency is 1. The confirmation box appears only
		// when currencyConfirm is 1 and starts unticked, so step 1 then demands a currency
		// confirmation.
		currencyLabel.setVisible(config.multiCurrency==1);
		currencyField.setVisible(config.multiCurrency==1);
		currencyButton.setVisible(config.multiCurrency==1);
		currencyCheck.setVisible(config.currencyConfirm==1);
		currencyCheck.setSelected(false);

		printed = false;
		sentByEmail = false;
		saved = false;
		editMode = 3;

		// refreshState runs here and again inside clearSupplier, so the final state reflects the
		// emptied supplier.
		refreshState();
		clearSupplier();
	}

	/**
	 * Forgets the supplier and branch and blanks the supplier and address boxes.
	 * request.supplierId is not touched here.
	 */
	private void clearSupplier() {
		supplier = new Supplier2();
		rutField.setText("");
		nameField.setText("");
		shortNameField.setText("");
		supplierNotesArea.setText("");

		branch = null;
		addressField.setText("");
		communeField.setText("");
		phone1Field.setText("");
		phone2Field.setText("");
		arrowHeadquarters.setVisible(false);
		arrowBranch.setVisible(false);

		defaultPurchaseCheck.setSelected(false);

		refreshState();
	}

	private void initComponents() {
        groupA = new ButtonGroup();
        groupB = new ButtonGroup();
        groupC = new ButtonGroup();
        popupMenu = new JPopupMenu();
        copyMenuItem = new JMenuItem();
        openMenuItem = new JMenuItem();
        rootPanel = new JPanel();
        mainTabs = new JTabbedPane();
        supplierTabPanel = new JPanel();
        supplierPanel = new JPanel();
        rutField = new JTextField();
        nameField = new JTextField();
        rutLabel = new JLabel();
        nameLabel = new JLabel();
        notesLabel = new JLabel();
        shortNameLabel = new JLabel();
        shortNameField = new JTextField();
        viewSupplierButton = new JButton();
        supplierNotesScroll = new JScrollPane();
        supplierNotesArea = new JTextArea();
        step1Label = new JLabel();
        searchButton = new JButton();
        newSupplierButton = new JButton();
        addressPanel = new JPanel();
        addressLabel = new JLabel();
        addressField = new JTextField();
        communeField = new JTextField();
        communeLabel = new JLabel();
        phoneLabel = new JLabel();
        phone1Field = new JTextField();
        phone2Field = new JTextField();
        arrowHeadquarters = new JLabel();
        branchButton = new JButton();
        headquartersButton = new JButton();
        arrowBranch = new JLabel();
        defaultPurchaseCheck = new JCheckBox();
        step2VerifyLabel = new JLabel();
        issueFromPanel = new JPanel();
        issueFromLabel = new JLabel();
        issueFromButton = new JButton();
        issueDatePanel = new JPanel();
        issueLabel = new JLabel();
        issueDateField = new JTextField();
        issueDateButton = new JButton();
        requestPanel = new JPanel();
        totalsPanel = new JPanel();
        exemptLabel = new JLabel();
        exemptField = new JTextField();
        extraTaxLabel = new JLabel();
        extraTaxField = new JTextField();
        globalDiscountLabel = new JLabel();
        globalDiscountField = new JTextField();
        surchargeField = new JTextField();
        surchargeLabel = new JLabel();
        currencyButton = new JButton();
        currencyField = new JTextField();
        currencyLabel = new JLabel();
        currencyCheck = new JCheckBox();
        netLabel = new JLabel();
        vatLabel = new JLabel();
        totalLabel = new JLabel();
        netField = new JTextField();
        vatField = new JTextField();
        totalField = new JTextField();
        addLinePanel = new JPanel();
        loadValueCheck = new JCheckBox();
        addLabel = new JLabel();
        productButton = new JButton();
        freeItemButton = new JButton();
        vatPanel = new JPanel();
        vatIncludedCheck = new JCheckBox();
        detailTabs = new JTabbedPane();
        linesPanel = new JPanel();
        linesScroll = new JScrollPane();
        linesTable = new JTable();
        notesPanel = new JPanel();
        notesScroll = new JScrollPane();
        notesArea = new JTextArea();
        codesPanel = new JPanel();
        internalCodeCheck = new JCheckBox();
        supplierCodeCheck = new JCheckBox();
        moreTabPanel = new JPanel();
        moreDataPanel = new JPanel();
        contactPanel = new JPanel();
        contactLabel = new JLabel();
        contactField = new JTextField();
        warehousePanel = new JPanel();
        warehouseLabel = new JLabel();
        warehouseField = new JTextField();
        warehouseButton = new JButton();
        clearWarehouseButton = new JButton();
        costCenterPanel = new JPanel();
        costCenterLabel = new JLabel();
        costCenterField = new JTextField();
        costCenterButton = new JButton();
        deliveryTermsPanel = new JPanel();
        deliveryTermsLabel = new JLabel();
        deliveryTermsField = new JTextField();
        paymentPanel = new JPanel();
        paymentLabel = new JLabel();
        paymentCondField = new JTextField();
        paymentCondButton = new JButton();
        clearPaymentButton = new JButton();
        departmentPanel = new JPanel();
        departmentLabel = new JLabel();
        departmentField = new JTextField();
        deliveryDatePanel = new JPanel();
        deliveryDateLabel = new JLabel();
        deliveryDateField = new JTextField();
        deliveryDateButton = new JButton();
        clearDeliveryButton = new JButton();
        immediateCheck = new JCheckBox();
        placePanel = new JPanel();
        placeLabel = new JLabel();
        placeField = new JTextField();
        printTabPanel = new JPanel();
        previewHost = new JPanel();
        printButton = new JButton();
        step1SaveLabel = new JLabel();
        saveButton = new JButton();
        step2Label = new JLabel();
        emailButton = new JButton();
        connectionLabel = new JLabel();
        filePathLabel = new JLabel();
        filePathField = new JTextField();
        savedLabel = new JLabel();
        pagerPanel = new JPanel();
        pageLabel = new JLabel();
        spacerPanel = new JPanel();
        prevPageButton = new JButton();
        nextPageButton = new JButton();
        bottomPanel = new JPanel();
        backButton = new JButton();
        nextButton = new JButton();
        cancelButton = new JButton();

        // The popup holds the copy and reopen actions; it is shown by pressing issueFromButton on
        // the first tab.
        copyMenuItem.setText("otra Solicitud de Cotización (hacer nueva)");
        copyMenuItem.addActionListener(this);
        popupMenu.add(copyMenuItem);

        openMenuItem.setText("otra Solicitud de Cotización (rehacer)");
        openMenuItem.addActionListener(this);
        popupMenu.add(openMenuItem);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Solicitud de Cotización");
        getContentPane().setLayout(new AbsoluteLayout());

        rootPanel.setLayout(new AbsoluteLayout());

        supplierTabPanel.setLayout(new AbsoluteLayout());

        supplierPanel.setBorder(BorderFactory.createTitledBorder(null, "Proveedor Seleccionado", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));

        supplierPanel.setLayout(new AbsoluteLayout());
        // The supplier boxes are read-only; only loadSupplier and the clearing methods write them.
        rutField.setEditable(false);
        supplierPanel.add(rutField, new AbsoluteConstraints(108, 36, 108, -1));

        nameField.setEditable(false);
        supplierPanel.add(nameField, new AbsoluteConstraints(108, 63, 288, -1));

        rutLabel.setText("RUT");
        supplierPanel.add(rutLabel, new AbsoluteConstraints(18, 36, -1, -1));

        nameLabel.setText("Nombre");
        supplierPanel.add(nameLabel, new AbsoluteConstraints(18, 63, -1, -1));

        notesLabel.setText("Observaciones");
        supplierPanel.add(notesLabel, new AbsoluteConstraints(18, 117, -1, -1));

        shortNameLabel.setText("Nombre corto");
        supplierPanel.add(shortNameLabel, new AbsoluteConstraints(18, 90, -1, -1));

        shortNameField.setEditable(false);
        supplierPanel.add(shortNameField, new AbsoluteConstraints(108, 90, 135, -1));

        viewSupplierButton.setText("ver datos");
        viewSupplierButton.addActionListener(this);
        supplierPanel.add(viewSupplierButton, new AbsoluteConstraints(315, 18, -1, -1));

        supplierNotesArea.setEditable(false);
        supplierNotesArea.setLineWrap(true);
        supplierNotesScroll.setViewportView(supplierNotesArea);

        supplierPanel.add(supplierNotesScroll, new AbsoluteConstraints(108, 117, 288, 72));

        supplierTabPanel.add(supplierPanel, new AbsoluteConstraints(18, 18, 414, 207));

        step1Label.setForeground(new Color(0, 0, 255));
        step1Label.setText("1.- SELECCIONE PROVEEDOR");
        supplierTabPanel.add(step1Label, new AbsoluteConstraints(450, 153, -1, -1));

        newSupplierButton.setText("NUEVO");
        newSupplierButton.addActionListener(this);
        supplierTabPanel.add(newSupplierButton, new AbsoluteConstraints(504, 198, -1, -1));

        searchButton.setText("BUSCAR");
        searchButton.addActionListener(this);
        supplierTabPanel.add(searchButton, new AbsoluteConstraints(603, 198, -1, -1));

        addressPanel.setBorder(BorderFactory.createTitledBorder(null, "Dirección para Solicitud", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));

        addressPanel.setLayout(new AbsoluteLayout());
        addressLabel.setText("Dirección");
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

        // The two arrows mark which address source is active; refreshAddress shows exactly one of
        // them.
        arrowHeadquarters.setText("->");
        addressPanel.add(arrowHeadquarters, new AbsoluteConstraints(90, 40, -1, -1));

        branchButton.setText("SUCURSAL");
        branchButton.addActionListener(this);
        addressPanel.add(branchButton, new AbsoluteConstraints(270, 40, -1, -1));

        headquartersButton.setText("CASA MATRIZ");
        headquartersButton.addActionListener(this);
        addressPanel.add(headquartersButton, new AbsoluteConstraints(110, 40, -1, -1));

        arrowBranch.setText("->");
        addressPanel.add(arrowBranch, new AbsoluteConstraints(250, 40, -1, -1));

        // Disabled on purpose: refreshAddress sets it to show whether the shown address is the
        // default purchase location.
        defaultPurchaseCheck.setText("Compra por defecto es aquí");
        defaultPurchaseCheck.setEnabled(false);
        addressPanel.add(defaultPurchaseCheck, new AbsoluteConstraints(110, 170, -1, -1));

        supplierTabPanel.add(addressPanel, new AbsoluteConstraints(18, 234, 414, 210));

        step2VerifyLabel.setForeground(new Color(0, 0, 255));
        step2VerifyLabel.setText("2.- VERIFIQUE DIRECCIÓN A LA QUE SE DIRIGE");
        supplierTabPanel.add(step2VerifyLabel, new AbsoluteConstraints(450, 261, -1, -1));

        issueFromPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

        issueFromLabel.setFont(new Font("Arial", 3, 12));
        issueFromLabel.setText("Emitir a partir de...");
        issueFromPanel.add(issueFromLabel);

        issueFromButton.setText("...");
        // Uses a mouse listener rather than an action listener, so mousePressed can open the popup
        // at the pointer position.
        issueFromButton.addMouseListener(this);
        issueFromPanel.add(issueFromButton);

        supplierTabPanel.add(issueFromPanel, new AbsoluteConstraints(441, 27, 261, 27));

        // The order in which tabs are added makes tab indices 0 to 3 equal to the step numbers
        // used by refreshState.
        mainTabs.addTab("Datos Proveedor", supplierTabPanel);

        requestPanel.setLayout(new AbsoluteLayout());

        issueDatePanel.setBorder(BorderFactory.createTitledBorder(null, "Fecha de Emisión", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));

        issueDatePanel.setLayout(new AbsoluteLayout());
        issueLabel.setText("Emisión");
        issueDatePanel.add(issueLabel, new AbsoluteConstraints(27, 27, -1, -1));

        issueDateField.setEditable(false);
        issueDatePanel.add(issueDateField, new AbsoluteConstraints(108, 27, 90, -1));

        issueDateButton.setText("...");
        issueDateButton.addActionListener(this);
        issueDatePanel.add(issueDateButton, new AbsoluteConstraints(207, 27, -1, -1));

        requestPanel.add(issueDatePanel, new AbsoluteConstraints(9, 9, 279, 63));

        // All total boxes are read-only; refreshTotals fills them from request.totals.
        totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));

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

        extraTaxLabel.setText("+ IMP.");
        totalsPanel.add(extraTaxLabel, new AbsoluteConstraints(210, 90, -1, -1));

        extraTaxField.setEditable(false);
        extraTaxField.setHorizontalAlignment(JTextField.RIGHT);
        totalsPanel.add(extraTaxField, new AbsoluteConstraints(270, 90, 80, -1));

        globalDiscountLabel.setText("Dcto global");
        totalsPanel.add(globalDiscountLabel, new AbsoluteConstraints(30, 30, -1, -1));

        globalDiscountField.setEditable(false);
        globalDiscountField.setHorizontalAlignment(JTextField.RIGHT);
        totalsPanel.add(globalDiscountField, new AbsoluteConstraints(100, 30, 80, -1));

        surchargeField.setEditable(false);
        surchargeField.setHorizontalAlignment(JTextField.RIGHT);
        totalsPanel.add(surchargeField, new AbsoluteConstraints(100, 50, 80, -1));

        surchargeLabel.setText("Rcgo global");
        totalsPanel.add(surchargeLabel, new AbsoluteConstraints(30, 50, -1, -1));

        currencyButton.setText("...");
        currencyButton.addActionListener(this);
        totalsPanel.add(currencyButton, new AbsoluteConstraints(126, 108, -1, -1));

        currencyField.setEditable(false);
        totalsPanel.add(currencyField, new AbsoluteConstraints(72, 108, 54, -1));

        currencyLabel.setText("Moneda");
        totalsPanel.add(currencyLabel, new AbsoluteConstraints(18, 108, -1, -1));

        // Has no text and no listener. The user can tick it, or pickCurrency ticks it;
        // nextOrFinish reads it when it is visible.
        currencyCheck.setForeground(new Color(0, 0, 255));
        totalsPanel.add(currencyCheck, new AbsoluteConstraints(173, 108, -1, -1));

        requestPanel.add(totalsPanel, new AbsoluteConstraints(315, 9, 387, 153));

        addLinePanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        // Toggling only moves focus to the product button. When ticked, addProduct fetches a price
        // and opens the line editor.
        loadValueCheck.setText("cargar valor");
        loadValueCheck.addItemListener(this);
        addLinePanel.add(loadValueCheck);

        addLabel.setText("          AGREGAR :  ");
        addLinePanel.add(addLabel);

        productButton.setText("Producto");
        productButton.addActionListener(this);
        addLinePanel.add(productButton);

        freeItemButton.setText("Ítem Libre");
        freeItemButton.addActionListener(this);
        addLinePanel.add(freeItemButton);

        requestPanel.add(addLinePanel, new AbsoluteConstraints(45, 414, 657, 36));

        vatPanel.setBorder(BorderFactory.createTitledBorder("¿Precios con IVA?"));

        vatPanel.setLayout(new AbsoluteLayout());
        vatIncludedCheck.setText("Precios c/IVA");
        vatIncludedCheck.addItemListener(this);
        vatPanel.add(vatIncludedCheck, new AbsoluteConstraints(99, 18, -1, -1));

        requestPanel.add(vatPanel, new AbsoluteConstraints(9, 117, 279, 45));

        linesPanel.setPreferredSize(new Dimension(468, 432));

        linesPanel.setLayout(new BorderLayout());

        // Starts with an empty model; fillLinesTable fills the real rows and columns.
        linesTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Double click edits a line, mouse movement sets the description tooltip, and the Delete
        // key removes the selected line.
        linesTable.addMouseListener(this);
        linesTable.addMouseMotionListener(this);
        linesTable.addKeyListener(this);
        linesScroll.setViewportView(linesTable);

        linesPanel.add(linesScroll, BorderLayout.CENTER);

        detailTabs.addTab("Detalles", linesPanel);

        notesPanel.setLayout(new BorderLayout());

        notesArea.setFont(new Font("Courier", 0, 12));
        notesScroll.setViewportView(notesArea);

        notesPanel.add(notesScroll, BorderLayout.CENTER);

        detailTabs.addTab("Notas", notesPanel);

        requestPanel.add(detailTabs, new AbsoluteConstraints(9, 171, 693, 234));

        codesPanel.setBorder(BorderFactory.createTitledBorder("Códigos a mostrar"));

        codesPanel.setLayout(new AbsoluteLayout());
        internalCodeCheck.setText("Interno");
        internalCodeCheck.addItemListener(this);
        codesPanel.add(internalCodeCheck, new AbsoluteConstraints(63, 18, -1, -1));

        supplierCodeCheck.setText("de Proveedor");
        supplierCodeCheck.addItemListener(this);
        codesPanel.add(supplierCodeCheck, new AbsoluteConstraints(144, 18, -1, -1));

        requestPanel.add(codesPanel, new AbsoluteConstraints(9, 72, 279, 45));

        mainTabs.addTab("Datos Solicitud", requestPanel);

        // A null layout, so moreDataPanel is placed with setBounds below and recentered in the
        // constructor.
        moreTabPanel.setLayout(null);

        moreDataPanel.setBorder(BorderFactory.createTitledBorder("Más Datos"));

        // BoxLayout stacks the extra-data rows vertically in the order they are added.
        moreDataPanel.setLayout(new BoxLayout(moreDataPanel, BoxLayout.Y_AXIS));

        contactPanel.setLayout(new AbsoluteLayout());

        contactLabel.setText("Atención (contacto)");
        contactPanel.add(contactLabel, new AbsoluteConstraints(18, 9, -1, -1));
        contactPanel.add(contactField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(contactPanel);

        warehousePanel.setLayout(new AbsoluteLayout());

        warehouseLabel.setText("Bodega");
        warehousePanel.add(warehouseLabel, new AbsoluteConstraints(18, 9, -1, -1));

        warehouseField.setEditable(false);
        warehousePanel.add(warehouseField, new AbsoluteConstraints(153, 9, 270, -1));

        warehouseButton.setText("...");
        warehouseButton.addActionListener(this);
        warehousePanel.add(warehouseButton, new AbsoluteConstraints(423, 9, -1, -1));

        clearWarehouseButton.setText("x");
        clearWarehouseButton.addActionListener(this);
        warehousePanel.add(clearWarehouseButton, new AbsoluteConstraints(477, 9, -1, -1));

        moreDataPanel.add(warehousePanel);

        costCenterPanel.setLayout(new AbsoluteLayout());

        costCenterLabel.setText("Centro de Costo");
        costCenterPanel.add(costCenterLabel, new AbsoluteConstraints(18, 9, -1, -1));

        costCenterField.setEditable(false);
        costCenterPanel.add(costCenterField, new AbsoluteConstraints(153, 9, 270, -1));

        costCenterButton.setText("...");
        costCenterButton.addActionListener(this);
        costCenterPanel.add(costCenterButton, new AbsoluteConstraints(423, 9, -1, -1));

        moreDataPanel.add(costCenterPanel);

        deliveryTermsPanel.setLayout(new AbsoluteLayout());

        deliveryTermsLabel.setText("Cond. de Entrega");
        deliveryTermsPanel.add(deliveryTermsLabel, new AbsoluteConstraints(18, 9, -1, -1));
        deliveryTermsPanel.add(deliveryTermsField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(deliveryTermsPanel);

        paymentPanel.setLayout(new AbsoluteLayout());

        paymentLabel.setText("Cond. de Pago");
        paymentPanel.add(paymentLabel, new AbsoluteConstraints(18, 9, -1, -1));

        paymentCondField.setEditable(false);
        paymentPanel.add(paymentCondField, new AbsoluteConstraints(153, 9, 108, -1));

        paymentCondButton.setText("...");
        paymentCondButton.addActionListener(this);
        paymentPanel.add(paymentCondButton, new AbsoluteConstraints(261, 9, -1, -1));

        clearPaymentButton.setText("x");
        clearPaymentButton.addActionListener(this);
        paymentPanel.add(clearPaymentButton, new AbsoluteConstraints(315, 9, -1, -1));

        moreDataPanel.add(paymentPanel);

        departmentPanel.setLayout(new AbsoluteLayout());

        departmentLabel.setText("Departamento");
        departmentPanel.add(departmentLabel, new AbsoluteConstraints(18, 9, -1, -1));
        departmentPanel.add(departmentField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(departmentPanel);

        deliveryDatePanel.setLayout(new AbsoluteLayout());

        deliveryDateLabel.setText("Fecha de Entrega");
        deliveryDatePanel.add(deliveryDateLabel, new AbsoluteConstraints(18, 9, -1, -1));

        deliveryDateField.setEditable(false);
        deliveryDatePanel.add(deliveryDateField, new AbsoluteConstraints(153, 9, 108, -1));

        deliveryDateButton.setText("...");
        deliveryDateButton.addActionListener(this);
        deliveryDatePanel.add(deliveryDateButton, new AbsoluteConstraints(261, 9, -1, -1));

        clearDeliveryButton.setText("x");
        clearDeliveryButton.addActionListener(this);
        deliveryDatePanel.add(clearDeliveryButton, new AbsoluteConstraints(315, 9, -1, -1));

        // Ticking it clears any delivery date; at step 2 its state becomes
        // request.immediateDelivery.
        immediateCheck.setText("INMEDIATA");
        immediateCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        immediateCheck.setMargin(new Insets(0, 0, 0, 0));
        immediateCheck.addItemListener(this);
        deliveryDatePanel.add(immediateCheck, new AbsoluteConstraints(369, 11, -1, -1));

        moreDataPanel.add(deliveryDatePanel);

        placePanel.setLayout(new AbsoluteLayout());

        placeLabel.setText("Lugar de Entrega");
        placePanel.add(placeLabel, new AbsoluteConstraints(18, 9, -1, -1));
        placePanel.add(placeField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(placePanel);

        moreTabPanel.add(moreDataPanel);
        moreDataPanel.setBounds(90, 63, 540, 306);

        mainTabs.addTab("Más Datos", moreTabPanel);

        printTabPanel.setLayout(new AbsoluteLayout());

        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        printTabPanel.add(printButton, new AbsoluteConstraints(585, 360, -1, -1));

        step1SaveLabel.setForeground(new Color(0, 0, 255));
        step1SaveLabel.setText("PASO 1: GUARDAR");
        printTabPanel.add(step1SaveLabel, new AbsoluteConstraints(459, 198, -1, -1));

        previewHost.setBorder(BorderFactory.createTitledBorder(null, "Preview", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));

        previewHost.setLayout(new BorderLayout());

        printTabPanel.add(previewHost, new AbsoluteConstraints(10, 10, 370, 405));

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        printTabPanel.add(saveButton, new AbsoluteConstraints(522, 243, -1, -1));

        step2Label.setForeground(new Color(0, 0, 255));
        step2Label.setText("PASO 2: ¿Enviar por E-MAIL?  ¿IMPRIMIR?");
        printTabPanel.add(step2Label, new AbsoluteConstraints(459, 315, -1, -1));

        emailButton.setText("Enviar por E-mail");
        emailButton.addActionListener(this);
        printTabPanel.add(emailButton, new AbsoluteConstraints(450, 360, -1, -1));

        filePathLabel.setFont(new Font("Tahoma", 1, 11));
        filePathLabel.setForeground(new Color(0, 160, 0));
        filePathLabel.setText("UBICACIÓN DE ARCHIVO EN PORTAPAPELES");
        printTabPanel.add(filePathLabel, new AbsoluteConstraints(423, 387, -1, -1));

        filePathField.setEditable(false);
        printTabPanel.add(filePathField, new AbsoluteConstraints(396, 405, 306, -1));

        savedLabel.setFont(new Font("Tahoma", 1, 11));
        savedLabel.setForeground(new Color(0, 160, 0));
        savedLabel.setText("SOLICITUD GUARDADA CON NÚMERO ...");
        printTabPanel.add(savedLabel, new AbsoluteConstraints(423, 270, -1, -1));

        // The pager label is rewritten as page N of M by nextPage, previousPage and the step 2
        // transition.
        pageLabel.setText("Página 1 de 1");
        pagerPanel.add(pageLabel);
        pagerPanel.add(spacerPanel);

        prevPageButton.setText("<");
        prevPageButton.addActionListener(this);
        pagerPanel.add(prevPageButton);

        nextPageButton.setText(">");
        nextPageButton.addActionListener(this);
        pagerPanel.add(nextPageButton);

        printTabPanel.add(pagerPanel, new AbsoluteConstraints(36, 414, 342, 36));

        connectionLabel.setFont(new Font("Tahoma", 1, 11));
        connectionLabel.setForeground(new Color(255, 0, 0));
        // A clickable HTML label: its mouse listener opens the explanation about a possibly
        // completed save.
        connectionLabel.setText("<HTML><U>CONEXIÓN INTERRUMPIDA...</U></YHTML>");
        connectionLabel.addMouseListener(this);
        printTabPanel.add(connectionLabel, new AbsoluteConstraints(531, 225, -1, -1));

        mainTabs.addTab("Impresión", printTabPanel);

        rootPanel.add(mainTabs, new AbsoluteConstraints(5, -1, 720, 480));

        // The bottom bar holds the wizard navigation shared by all four tabs.
        bottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        backButton.setText("< Atrás");
        backButton.addActionListener(this);
        bottomPanel.add(backButton);

        nextButton.setText("Siguiente >");
        nextButton.addActionListener(this);
        bottomPanel.add(nextButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        bottomPanel.add(cancelButton);

        rootPanel.add(bottomPanel, new AbsoluteConstraints(396, 477, 320, 30));

        getContentPane().add(rootPanel, new AbsoluteConstraints(0, 0, 729, 513));

        pack();
    }

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == viewSupplierButton) {
			openSupplier(e);
		} else if (e.getSource() == newSupplierButton) {
			createSupplier(e);
		} else if (e.getSource() == searchButton) {
			searchSupplier(e);
		} else if (e.getSource() == branchButton) {
			chooseBranch(e);
		} else if (e.getSource() == headquartersButton) {
			useHeadquarters(e);
		} else if (e.getSource() == issueDateButton) {
			pickIssueDate(e);
		} else if (e.getSource() == currencyButton) {
			pickCurrency(e);
		} else if (e.getSource() == productButton) {
			addProduct(e);
		} else if (e.getSource() == freeItemButton) {
			addFreeItem(e);
		} else if (e.getSource() == warehouseButton) {
			chooseWarehouse(e);
		} else if (e.getSource() == clearWarehouseButton) {
			clearWarehouse(e);
		} else if (e.getSource() == costCenterButton) {
			pickCostCenter(e);
		} else if (e.getSource() == paymentCondButton) {
			pickPaymentCondition(e);
		} else if (e.getSource() == clearPaymentButton) {
			clearPaymentCondition(e);
		} else if (e.getSource() == deliveryDateButton) {
			pickDeliveryDate(e);
		} else if (e.getSource() == clearDeliveryButton) {
			clearDeliveryDate(e);
		} else if (e.getSource() == printButton) {
			markPrintReady(e);
		} else if (e.getSource() == saveButton) {
			saveRequest(e);
		} else if (e.getSource() == emailButton) {
			sendByEmail(e);
		} else if (e.getSource() == prevPageButton) {
			previousPage(e);
		} else if (e.getSource() == nextPageButton) {
			nextPage(e);
		} else if (e.getSource() == backButton) {
			goBack(e);
		} else if (e.getSource() == nextButton) {
			nextOrFinish(e);
		} else if (e.getSource() == cancelButton) {
			resetAll(e);
		} else if (e.getSource() == copyMenuItem) {
			copyRequest(e);
		} else if (e.getSource() == openMenuItem) {
			openRequest(e);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == loadValueCheck) {
			focusProductButton(e);
		} else if (e.getSource() == vatIncludedCheck) {
			onPriceWithVatToggled(e);
		} else if (e.getSource() == internalCodeCheck) {
			onInternalCodeToggled(e);
		} else if (e.getSource() == supplierCodeCheck) {
			onSupplierCodeToggled(e);
		} else if (e.getSource() == immediateCheck) {
			onImmediateToggled(e);
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Only the lines table registered a key listener; removeLine acts only on Delete.
		if (e.getSource() == linesTable) {
			removeLine(e);
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Clicks come from the lines table (editing a line) or the connection label (the
		// explanation dialog).
		if (e.getSource() == linesTable) {
			editLine(e);
		} else if (e.getSource() == connectionLabel) {
			showConnectionWarning(e);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Uses mousePressed rather than mouseClicked, so the popup opens as soon as the button is
		// pressed.
		if (e.getSource() == issueFromButton) {
			showPopup(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Moving over the lines table updates its tooltip for the cell under the pointer.
		if (e.getSource() == linesTable) {
			updateLineTooltip(e);
		}
	}

	private void clearWarehouse(ActionEvent evt) {
		// A warehouse id of 0 means none, which also makes refreshState disable the clear button.
		request.warehouseId = 0;
		request.warehouseName = "";
		request.warehouseCode = "";
		warehouseField.setText("");
		refreshState();
	}

	private void chooseWarehouse(ActionEvent evt) {
		WarehouseSelectDialog dialog =
				new WarehouseSelectDialog(this, true);

		// The selection dialog is modal, so this line runs after it closes; a null result means
		// cancel and the request stays unchanged.
		if (dialog.getResult() == null) {
			return;
		}

		Warehouse w = (Warehouse) dialog.getResult();
		warehouseField.setText(w.name);
		request.warehouseId = w.id;
		request.warehouseName = w.name;
		request.warehouseCode = w.code;

		refreshState();
	}

	private void onImmediateToggled(ItemEvent evt) {
		// Ticking clears any chosen date; unticking does not restore it. request.immediateDelivery
		// itself is written later, at step 2.
		if (immediateCheck.isSelected()) {
			request.deliveryDate = null;
			deliveryDateField.setText("");
		}
		refreshState();
	}

	private void onPriceWithVatToggled(ItemEvent evt) {
		if (vatIncludedCheck.isSelected()) {
			request.pricesIncludeVat = 1;
		} else {
			request.pricesIncludeVat = 0;
		}
		// The flag must be stored before recalculating, so the totals reflect whether prices
		// include VAT before they are displayed.
		request.recalculate();
		refreshTotals();
		refreshState();
	}

	private void nextPage(ActionEvent evt) {
		quotePrinter.setCurrentPage(quotePrinter.getCurrentPage() + 1);
		// The label is one-based: currentPage 1 with 3 pages shows "Página 2 de 3". The page range
		// is enforced only by refreshState enabling the buttons.
		pageLabel.setText("Página " + (1 + quotePrinter.getCurrentPage()) + " de " + quotePrinter.getPageCount());
		repaint();
		refreshState();
	}

	private void previousPage(ActionEvent evt) {
		quotePrinter.setCurrentPage(quotePrinter.getCurrentPage() - 1);
		pageLabel.setText("Página " + (1 + quotePrinter.getCurrentPage()) + " de " + quotePrinter.getPageCount());
		repaint();
		refreshState();
	}

	private void sendByEmail(ActionEvent evt) {
		try {
			// The PDF goes to the work directory and is named after the saved id; for example, id
			// 57 gives solicitud_cotizacion_57.pdf. A failed export stops here with no flags
			// changed.
			quotePrinter.exportPdf(Util.getWorkDir() +
					File.separator + "solicitud_cotizacion_" + request.id +  ".pdf");
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}

		File f = new File(Util.getWorkDir() +
				File.separator + "solicitud_cotizacion_" + request.id +  ".pdf");
		sentByEmail = true;
		// Maps separators to '>' so doubled separators can be collapsed, then maps back; each pair
		// of adjacent separators becomes one, so "dir//x.pdf" becomes "dir/x.pdf" on slash
		// systems.
		String stringForPdfViewer = f.getAbsolutePath().replace(File.separatorChar, '>').replace(">>", ">").replace('>',File.separatorChar);
		viewerOpened = true;
		// The path is wrapped in double quotes before it is handed to the viewer.
		new PdfViewer(this, false, "\"" + stringForPdfViewer +"\"");

		// Opens a mail composer addressed to the supplier's email, with the request number in the
		// subject and an empty body.
		UtilI.composeEmail(supplier.email, "Solicitud de Cotización, No."  + request.id, "");

		refreshState();
	}

	private void addFreeItem(ActionEvent evt) {
		// Starts from an empty line. Only a line the editor returns is appended; refreshTotals
		// then also rebuilds the table, and the scroll shows the new last row.
		DocumentLine line = new DocumentLine();
		ProductLineDialog dialog =
				new ProductLineDialog(this, true, line, request, editMode);

		if (dialog.getResult() == null) {
			return;
		}
		line = (DocumentLine) dialog.getResult();
		request.addLine(line);
		refreshTotals();
		UtilI.scrollToEnd(linesScroll);
		refreshState();
	}

	private void chooseBranch(ActionEvent evt) {
		BranchListDialog dialog =
				new BranchListDialog(this, true, supplier.id);
		if (dialog.getSelected() == null) {
			return;
		}
		// The chosen branch is stored before the branch list is reloaded. If the reload fails, the
		// address boxes still show the previous address.
		branch = (Sucursal) dialog.getSelected();
		try {
			supplier.branches = AppContext.CatalogService.getSupplierBranches(
					AppContext.Session, supplier.id);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		refreshAddress();
	}

	private void useHeadquarters(ActionEvent evt) {
		branch = null;
		refreshAddress();
	}

	private void refreshAddress() {
		// Headquarters path: the default purchase box is ticked unless some branch has
		// facturacionAqui equal to 1. For example, branch flags [0, 1] leave it unticked.
		if (branch == null) {
			addressField.setText(supplier.address);

			String commune;
			try {
				commune = AppContext.DataAccess.getCommuneName(
						AppContext.Session, supplier.communeId);
			} catch (Exception e) {
				// If the commune lookup fails, the address box already shows the new address but
				// the commune, phones and arrows are left as they were.
				UtilI.showError(this, e);
				return;
			}
			communeField.setText(commune);
			phone1Field.setText(supplier.phone1);
			phone2Field.setText(supplier.phone2);
			arrowHeadquarters.setVisible(true);
			arrowBranch.setVisible(false);
			defaultPurchaseCheck.setSelected(true);
			for (int b=0; b<supplier.branches.size(); ++b) {
				if (((Sucursal)supplier.branches.get(b)).facturacionAqui == 1) {
					defaultPurchaseCheck.setSelected(false);
					break;
				}
			}
		} else {
			addressField.setText(branch.direccion);
			String commune;
			try {
				commune = AppContext.DataAccess.getCommuneName(
						AppContext.Session, branch.idComuna);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			communeField.setText(commune);
			phone1Field.setText(branch.fono1);
			phone2Field.setText(branch.fono2);
			arrowHeadquarters.setVisible(false);
			arrowBranch.setVisible(true);
			// Branch path: the default purchase box follows that branch's own facturacionAqui
			// flag.
			defaultPurchaseCheck.setSelected(branch.facturacionAqui==1);
		}
	}

	private void clearDeliveryDate(ActionEvent evt) {
		request.deliveryDate = null;
		deliveryDateField.setText("");
		refreshState();
	}

	private void pickDeliveryDate(ActionEvent evt) {
		VObtFecha dialog = new VObtFecha(this, true, request.deliveryDate);
		if (dialog.get() == null) {
			return;
		}
		// Choosing a date cancels immediate delivery in both the request and the checkbox.
		// Unticking fires onImmediateToggled, which then only refreshes.
		request.deliveryDate = dialog.get();
		request.immediateDelivery = 0;
		immediateCheck.setSelected(false);
		deliveryDateField.setText(request.deliveryDate + "");
		refreshState();
	}


	private void saveRequest(ActionEvent evt) {
		// clave única que evita guardar dos veces al reintentar
		if (request.saveToken == 0L) {
			request.saveToken = Util.uniqueId();
		}
		try {
			// The service returns the assigned id, which request.id keeps for the saved label, the
			// PDF name and the email subject. The editing flag is passed along with the request.
			request.id = AppContext.CatalogService.saveRequest(
					AppContext.Session, request, editing);
		} catch (Exception e) {
			// Only a RemoteException counts as a lost connection. Other failures show the error
			// and leave connectionLost as it was.
			if (e instanceof RemoteException) {
				connectionLost = true;
				refreshState();
			}
			UtilI.showError(this, e);
			return;
		}
		// A successful save clears a previous connection loss and sets saved, which locks Save and
		// Back.
		connectionLost = false;
		saved = true;

		savedLabel.setText("SOLICITUD GUARDADA CON NÚMERO " + request.id);
		// Preview pages are rebuilt after request.id has been set.
		quotePrinter.rebuildPages();
		refreshState();
	}

	private void markPrintReady(ActionEvent evt) {
		// printed is set only when sendQuote reports success; focus then moves to the TERMINAR
		// button.
		if (!quotePrinter.sendQuote()) {
			return;
		}
		printed = true;
		nextButton.requestFocus();
	}

	private void addProduct(ActionEvent evt) {
		// Asks for the quantity first, with "1" as the default; cancelling returns null and
		// nothing is added.
		BigDecimal initQty = UtilI.askDecimal(
				this, "Cantidad", "1", 0L, false, DocumentTypes.QUANTITY_FORMAT);
		if (initQty == null) {
			return;
		}
		DocumentLine line = new DocumentLine();
		// The quantity is stored before a product is chosen; cancelling the product search then
		// discards this line.
		line.quantity = initQty;

		ProductSearchDialog dialog =
				new ProductSearchDialog(this, true);
		if (dialog.getSelectedProduct() == null) {
			return;
		}

		Product2 p = dialog.getSelectedProduct();

		line.description = p.name;
		line.productId = p.productId;
		line.productCode = p.productCode;
		try {
			// The list price is looked up for the current supplier, whose id loadSupplier wrote
			// into request.supplierId.
			line.listPrice = AppContext.CatalogService.loadListPrice(
					AppContext.Session, p.productId, request.supplierId);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		line.unit = p.unit.name;
		line.tax = new Impuesto(p.taxInfo);
		line.taxes = line.tax; // its exemption as the line editor (ProductLineDialog) shows and sets it

		// When ticked, the price is resolved from the VAT flag, price list and supplier, then the
		// line editor opens. When unticked, the line is appended without applying that price.
		if (loadValueCheck.isSelected()) {
			try {
				line.applyPrice(AppContext.CatalogService.resolvePrice(
						AppContext.Session, p.productId, request.pricesIncludeVat, request.totals.priceListId, request.supplierId));
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}

			ProductLineDialog dialog2 =
					new ProductLineDialog(this, true, line, request, editMode);

			if (dialog2.getResult() == null) {
				return;
			}
			line = (DocumentLine) dialog2.getResult();
		}

		request.addLine(line);
		refreshTotals();
		UtilI.scrollToEnd(linesScroll);
		refreshState();
	}

	private void searchSupplier(ActionEvent evt) {
		SupplierSelectDialog buscarProveedor =
				new SupplierSelectDialog(this, true);
		// An id of -1 means the search was cancelled.
		if (buscarProveedor.getSelectedId() == -1) {
			return;
		}
		if (!loadSupplier(buscarProveedor.getSelectedId())) {
			return;
		}
		nextButton.requestFocus();
	}

	private void createSupplier(ActionEvent evt) {
		// A successful creation returns the new Supplier2, whose id is reloaded through
		// loadSupplier so all boxes come from stored data.
		SupplierDialog dialog =
				new SupplierDialog(this, true, -1, true);

		if (dialog.getResult() == null) {
			return;
		}

		if (!loadSupplier(((Supplier2) dialog.getResult()).id)) {
			return;
		}
		nextButton.requestFocus();
	}

	private void openSupplier(ActionEvent evt) {
		// Shows the current supplier and then reloads it so changes made there appear. The reload
		// also resets the branch to the default one and replaces the payment condition with the
		// supplier's.
		new SupplierDialog(this, true, supplier.id, false);
		loadSupplier(supplier.id);
		refreshState();
	}

	private void pickCostCenter(ActionEvent evt) {
		CostCenterDialog2 dialog =
				new CostCenterDialog2(this, true);
		if (dialog.getResult() == null) {
			return;
		}
		// Only the field and request.costCenterId change here; no state refresh is needed because
		// no button depends on the cost center.
		CostCenter cc = (CostCenter) dialog.getResult();
		costCenterField.setText(cc.name);
		request.costCenterId = cc.id;
	}

	private void editLine(MouseEvent evt) {
		// Only double clicks edit a line; single clicks just select it.
		if (evt.getClickCount() != 2) {
			return;
		}
		int row = linesTable.getSelectedRow();
		if (row == -1) {
			return;
		}
		// Table rows are written in request.lines order, so the selected row index is also the
		// line index. The edited line replaces the original at the same position.
		DocumentLine line = (DocumentLine) request.lines.get(row);
		ProductLineDialog dialog =
				new ProductLineDialog(this, true, line, request, editMode);
		if (dialog.getResult() == null) {
			return;
		}
		DocumentLine edited = (DocumentLine) dialog.getResult();
		request.replaceLine(edited, row);
		refreshTotals();
		refreshState();
	}

	private void goBack(ActionEvent evt) {
		// Back needs no checks. refreshState keeps the button disabled at step 0 and after a save,
		// so step never goes below 0.
		--step;
		refreshState();
	}

	/**
	 * Returns false on a lookup error or a missing supplier; a missing supplier also clears the
	 * supplier boxes. On success it fills the boxes, links the request, picks the address and
	 * applies the supplier's payment condition.
	 */
	private boolean loadSupplier(int id) {
		DocumentData doc;
		try	{
			doc = AppContext.DataAccess.
					loadSupplierData(AppContext.Session, id,
					DocumentTypes.SUPPLIER_DOC_TYPE);

			// A null document or document supplier is treated as a missing supplier rather than as
			// an error.
			if (doc == null || doc.supplier == null) {
				clearSupplier();
				return false;
			}
		} catch (Exception e) {
			UtilI.showError(this, e);
			return false;
		}
		supplier = doc.supplier;

		rutField.setText(supplier.rut);
		nameField.setText(supplier.name);
		shortNameField.setText(supplier.shortName);
		supplierNotesArea.setText(Util.toDisplayText(supplier.notes));

		// From here on, price lookups in addProduct use this supplier id.
		request.supplierId = supplier.id;

		// The first branch with facturacionAqui equal to 1 wins; if none has it, the headquarters
		// address is used. For example, branch flags [0, 1, 1] select the second branch.
		branch = null;
		for (int b = 0; b < supplier.branches.size(); ++b) {
			Sucursal candidate = (Sucursal) supplier.branches.get(b);
			if (candidate.facturacionAqui == 1) {
				branch = candidate;
				break;
			}
		}
		refreshAddress();
		// The supplier's payment condition is stored on the request and shown in the field.
		request.setPaymentCondition(doc.paymentCondition);
		paymentCondField.setText(doc.paymentCondition.name);
		// The contact box starts with the supplier's contact; step 2 copies the box into the
		// request.
		contactField.setText(supplier.contact);

		refreshState();

		return true;
	}

	/**
	 * Rebuilds the table from request lines in six columns: number, quantity, description, unit
	 * price, discount and total. Item rows and discount or surcharge rows are formatted
	 * differently.
	 */
	private void fillLinesTable() {
		Vector lines = request.getLines();
		Informe lineasPantalla =
				new Informe();

		for (int r = 0; r < lines.size(); ++r) {
			DocumentLine line = (DocumentLine) lines.get(r);
			Object[] row = new Object[6];
			// Item rows are numbered one-based. Unit price and total are shown only when the unit
			// price is non-zero, so unpriced items show blanks.
			if (Product2.isItem(line.lineType)) {
				row[0] = (r + 1) + ".-";
				row[1] = line.quantity;
				row[5] = "";
				row[3] = "";
				if (line.unitPrice.compareTo(BigDecimal.ZERO) != 0) {
					row[3] = Util.formatPrice(line.unitPrice, request.currency, Informe.N_DEC_MIN_VISTOS_PREC);
					row[5] = Util.getSValorTotalPantalla(line.total, request.currency);
				}
			} else {
				row[1] = "";
				row[3] = "";
				// Type 2 is shown as a discount with a leading minus on its total and rate; type 1
				// is shown as a surcharge. Either label switches to exento when the tax exemption
				// flag is 1.
				if (line.lineType == 2) {
					row[0] = "Descuento (neto)";
					if (line.tax.exemptFlag == 1) {
						row[0] = "Descuento (exento)";
					}
					row[5] = "-" + Util.getSValorTotalPantalla(line.total, request.currency);
					if (line.rate.compareTo(new BigDecimal("0")) != 0) {
						row[3] = "-" + Util.getCifraConPuntos(line.rate, 0) + "%";
					}
				} else if (line.lineType == 1) {
					row[0] = "Recargo (neto)";
					if (line.tax.exemptFlag == 1) {
						row[0] = "Recargo (exento)";
					}
					row[5] = Util.getSValorTotalPantalla(line.total, request.currency);
					if (line.rate.compareTo(new BigDecimal("0")) != 0) {
						row[3] = Util.getCifraConPuntos(line.rate, 0) + "%";
					}
				}
			}

			row[2] = line.description;

			// marca los ítems cuyo nombre difiere del registrado para el producto
			if (line.productId != 0) {
				// One catalog lookup per product line. A failure aborts the whole rebuild and
				// leaves the table as it was.
				String dbName;
				try {
					dbName = AppContext.CatalogService.getProductName(
							AppContext.Session, line.productId);
				} catch (Exception e) {
					UtilI.showError(this, e);
					return;
				}
				// A description that differs from the catalog name is prefixed with "(*)".
				if (!dbName.equals(line.description)) {
					row[2] = "(*)" + line.description;
				}
			}

			// The discount column stays blank for a zero discount percent.
			row[4] = "";
			if (line.discountPercent.compareTo(new BigDecimal("0")) != 0) {
				row[4] = Util.getCifraConPuntos(line.discountPercent, 0) + "%";
			}

			lineasPantalla.agregarFila(Util.toVector(row));
		}

		// The "Ítem" title must stay as it is, because updateLineTooltip matches this column name
		// to decide where tooltips appear.
		lineasPantalla.setTitulosColumnas(new String[]{" ", "Cantidad",
					"Ítem", "Precio Unit.", "% desc", "Total"});
		lineasPantalla.setAlignCol(1, Util.DERECHA);
		lineasPantalla.setAlignCol(3, Util.IZQUIERDA);
		// Columns 1, 3, 4 and 5 hold figures and are formatted as numbers.
		lineasPantalla.formatearCifras(new int[]{1, 3, 4, 5});
		// Relative widths for the six columns, in the same order as the titles.
		int[] widths = {7, 11, 52, 11, 8, 11};
		UtilI.fillTable(linesTable, widths, lineasPantalla);
	}

	/**
	 * Limpia los campos del formulario.
	 */
	private void clearFields() {

		if (request.issueDate != null) {
			issueDateField.setText(request.issueDate + "");
		} else {
			issueDateField.setText("");
		}
		// If the VAT box was ticked, unticking it fires onPriceWithVatToggled, which zeroes the
		// new request's flag and recalculates.
		vatIncludedCheck.setSelected(false);

		rutField.setText("");
		nameField.setText("");
		shortNameField.setText("");
		supplierNotesArea.setText("");

		// The total boxes are reset to "0" text directly rather than through refreshTotals.
		globalDiscountField.setText("0");
		surchargeField.setText("0");
		exemptField.setText("0");
		netField.setText("0");
		vatField.setText("0");
		extraTaxField.setText("0");
		totalField.setText("0");

		contactField.setText("");
		warehouseField.setText("");
		costCenterField.setText("");
		notesArea.setText("");
		deliveryTermsField.setText("");
		paymentCondField.setText("");
		departmentField.setText("");
		placeField.setText("");
		immediateCheck.setSelected(false);

		// The table is rebuilt from the current request, which is empty after resetForm.
		fillLinesTable();
	}

	/**
	 * Shows request.totals in the request's currency. It must follow any recalculate or line
	 * change, and it also rebuilds the lines table.
	 */
	private void refreshTotals() {
		globalDiscountField.setText(Util.getSValorTotalPantalla(
				request.totals.globalDiscount, request.currency));
		surchargeField.setText(Util.getSValorTotalPantalla(
				request.totals.globalSurcharge, request.currency));
		exemptField.setText(Util.getSValorTotalPantalla(
				request.totals.exempt, request.currency));
		netField.setText(Util.getSValorTotalPantalla(
				request.totals.net, request.currency));
		vatField.setText(Util.getSValorTotalPantalla(
				request.totals.vat, request.currency));
		extraTaxField.setText(Util.getSValorTotalPantalla(
				request.totals.additionalTaxes, request.currency));
		totalField.setText(Util.getSValorTotalPantalla(
				request.totals.total, request.currency));
		currencyField.setText(Util.currencyName(request.currency));
		fillLinesTable();
	}

	private void removeLine(KeyEvent evt) {
		// Only the Delete key removes a line; every other key is ignored.
		if (evt.getKeyCode() != KeyEvent.VK_DELETE) {
			return;
		}

		int row = linesTable.getSelectedRow();
		if (row == -1) {
			return;
		}
		// The table row index equals the line index, because fillLinesTable writes the rows in
		// line order.
		request.removeLine(row);
		refreshTotals();
		refreshState();
	}

	private void pickIssueDate(ActionEvent evt) {
		VObtFecha dialog =
				new VObtFecha(this, true, request.issueDate);
		if (dialog.get() == null) {
			return;
		}
		// The issue date changes without a state refresh; resetForm later keeps it for the next
		// new request.
		request.issueDate = dialog.get();
		issueDateField.setText(request.issueDate + "");
	}

	private void nextOrFinish(ActionEvent evt) {
		// Commits pending edits first, so values still being typed are stored before they are
		// checked or copied.
		UtilI.commitEdits(this);
		if (step == 0) { // IR A 1 (DETALLES)
			// At step 0 a missing cost center is only labelled as unclassified in the box;
			// request.costCenterId stays 0.
			if (request.costCenterId == 0) {
				costCenterField.setText("* no clasificado *");
			}

			try {
				// Copies the supplier and the chosen branch into request.contactInfo; a failure
				// keeps the wizard at step 0.
				InvoiceHelper.fillSnapshotFromLine(request.contactInfo, supplier, branch);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
		} else if (step == 1) { // IR A 2 (MÁS DATOS)
			// Step 1 needs at least one line and, when the confirmation box is shown, a ticked
			// currency confirmation.
			if (request.getLines().size() == 0) {
				UtilI.showMessage(this, "Debe agregar algún Detalle.");
				return;
			}

			if (currencyCheck.isVisible() && !currencyCheck.isSelected()) {
				UtilI.showWarning(this,"Indique o confirme la MONEDA en que están los valores.");
				return;
			}

			request.notes = Util.formatear(notesArea.getText());
		} else if (step == 2) { // IR A 3 (IMPRIMIR)
			// Step 2 copies the free-text extras and the immediate-delivery box into the request,
			// then hands the request to the printer so the preview and page count exist at step 3.
			request.contactInfo.contact = contactField.getText();
			request.deliveryTerms = deliveryTermsField.getText();
			request.contactInfo.department = departmentField.getText();
			request.deliveryPlace = placeField.getText();
			request.immediateDelivery = 0;
			if (immediateCheck.isSelected()) {
				request.immediateDelivery = 1;
			}

			quotePrinter.setQuote(request);
			pageLabel.setText("Página " + (1 + quotePrinter.getCurrentPage()) + " de " + quotePrinter.getPageCount());
		} else {

			// Finishing asks for confirmation only when the request was neither printed nor
			// emailed. It then resets and returns without changing step.
			if (!printed && !sentByEmail &&
					!UtilI.confirm(this, "No ha impreso ni enviado por e-mail, desea aún así terminar?")) {
				return;
			}
			resetForm();
			return;
		}

		// Reached only from steps 0 to 2 after their checks pass.
		++step;
		refreshState();
	}

	private void resetAll(ActionEvent evt) {
		resetForm();
	}

	private void pickPaymentCondition(ActionEvent evt) {
		PaymentTermSearchDialog dialog =
				new PaymentTermSearchDialog(this, true);
		if (dialog.getResult() == null) {
			return;
		}
		PaymentCondition p = (PaymentCondition) dialog.getResult();
		// The request stores the condition, and the box shows request.paymentCondition, the text
		// form refreshState checks to enable the clear button.
		request.setPaymentCondition(p);
		paymentCondField.setText(request.paymentCondition);
		refreshState();
	}

	private void showPopup(MouseEvent evt) {
		// The popup opens at the press point inside the issue-from button.
		popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
	}

	private void copyRequest(ActionEvent evt) {
		// Copies an earlier request into a fresh one. It carries only the supplier, payment
		// condition, warehouse, cost center, currency, VAT flag and lines, and editing stays
		// false.
		String textValue = UtilI.askText(this,
				"Número de Solicitud de Cotización?" +
				"\n(se cargará proveedor, detalles," +
				" condición de pago, bodega y centro de costo)");

		if (textValue == null) {
			return;
		}
		// Non-numeric input is rejected before any lookup is made.
		if (!Validador.esInt(textValue, 1)) {
			UtilI.showMessage(this, "Ingrese un número válido");
			return;
		}

		int srcRequestId = Integer.parseInt(textValue);

		SolicitudCotizacion srcRequest;
		try {
			srcRequest = AppContext.CatalogService.getQuoteRequest(
					AppContext.Session, (long) srcRequestId);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}

		if (srcRequest == null) {
			UtilI.showMessage(this, "La solicitud de cotización " + srcRequestId + " NO EXISTE");
			return;
		}

		// Annulled requests cannot be used as a source.
		if (srcRequest.anulada == 1) {
			UtilI.showMessage(this, "La solicitud de cotización " + srcRequestId + " ESTÁ ANULADA");
			return;
		}

		// Users with neither permission 5700 nor 5702 may copy only requests issued on the
		// server's current date.
		if (!Permiso.ok(5700) &&
				!Permiso.ok(5702)) {
			Fecha today;
			try {
				today = AppContext.DataAccess.getToday(AppContext.Session);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			if (srcRequest.issueDate.compareTo(today) != 0) {
				UtilI.showMessage(this, "No puede leer S.C.s de fecha no actual");
				return;
			}

		}

		// Resetting happens only after every check passes, so a rejected copy leaves the current
		// work untouched.
		resetForm();

		loadSupplier(srcRequest.supplierId);
		// loadSupplier leaves nameField empty when the supplier is missing or fails to load, so
		// the copy stops after the reset.
		if (nameField.getText().length() == 0) { // no existe
			return; // no está, cortar proceso
		}

		// The source's payment condition text overrides the supplier default that loadSupplier
		// just applied.
		request.paymentCondition = srcRequest.paymentCondition;

		paymentCondField.setText(request.paymentCondition);

		request.warehouseId = srcRequest.warehouseId;
		request.warehouseCode = srcRequest.warehouseCode;
		request.warehouseName = srcRequest.warehouseName;
		warehouseField.setText(request.warehouseName);

		request.costCenterId = srcRequest.costCenterId;
		request.costCenterCode = srcRequest.costCenterCode;
		// The cost center name is looked up again from storage rather than copied; a failure stops
		// after the warehouse was copied.
		String costCenterNameDb;
		try	{
			costCenterNameDb = AppContext.DataAccess.getCostCenterName(
					AppContext.Session, request.costCenterId);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		costCenterField.setText(costCenterNameDb);

		request.currency = srcRequest.currency;
		request.pricesIncludeVat = srcRequest.pricesIncludeVat;
		// If the state changes, the VAT box handler recalculates with the copied flag.
		vatIncludedCheck.setSelected(request.pricesIncludeVat == 1);

		Vector rLines = srcRequest.lines;

		// Lines are appended one by one through addLine; refreshTotals then shows the resulting
		// totals and table.
		for (int l = 0; l < rLines.size(); ++l) {
			DocumentLine line = (DocumentLine) rLines.get(l);

			request.addLine(line);
		}

		refreshTotals();

		refreshState();
	}

	private void onInternalCodeToggled(ItemEvent evt) {
		if (internalCodeCheck.isSelected()) {
			// Stored as 1 or 0 on the request, which the printer layout uses through setQuote.
			request.showInternalCode = 1;
		} else {
			request.showInternalCode = 0;
		}
	}

	private void onSupplierCodeToggled(ItemEvent evt) {
		if (supplierCodeCheck.isSelected()) {
			request.showSupplierCode = 1;
		} else {
			request.showSupplierCode = 0;
		}
	}

	private void focusProductButton(ItemEvent evt) {
		productButton.requestFocus();
	}

	private void clearPaymentCondition(ActionEvent evt) {
		// Clears the request's condition and the box; refreshState then disables the clear button.
		request.clearPaymentCondition();
		paymentCondField.setText("");
		refreshState();
	}

	private void pickCurrency(ActionEvent evt) {
		VObtTipoMoneda dialog =
				new VObtTipoMoneda(this, true);
		// -1 means no currency was chosen.
		if (dialog.get() == -1) {
			return;
		}

		// A new currency triggers a recalculation, and the confirmation box is ticked so step 1
		// accepts it.
		request.currency = dialog.get();
		request.recalculate();
		refreshTotals();
		currencyCheck.setSelected(true);
		refreshState();
	}

	private void openRequest(ActionEvent evt) {
		String inputResponse = UtilI.askText(this,
				"Número de Solicitud de Cotización?");
		if (inputResponse == null) {
			return;
		}
		// The same numeric check as copyRequest. Whether loadRequest succeeds is not used here,
		// because it reports its own errors.
		if (!Validador.esInt(inputResponse, 1)) {
			UtilI.showMessage(this, "Ingrese un número válido");
			return;
		}

		int requestId =
				Integer.parseInt(inputResponse);
		loadRequest(requestId);
	}

	private void showConnectionWarning(MouseEvent evt) {
		// Explains a save interrupted by a lost connection; retrying reuses request.saveToken,
		// which saveRequest keeps once set.
		UtilI.showTextDialog(this, false,
				"Se interrumpió la conexión al mandar a guardar." +
				"\n\nEl documento PUEDE QUE YA SE HAYA GUARDADO, o no.\n\n" +
				"Puede presionar 'Guardar' nuevamente para intentar reconectar," +
				" no tema pues el documento NO se guardará dos veces.");
	}

	private void updateLineTooltip(MouseEvent evt) {
		// Row and column come from the pointer position over the table.
		int row = linesTable.rowAtPoint(evt.getPoint());
		int col = linesTable.columnAtPoint(evt.getPoint());

		// Only the description column, titled "Ítem" or "descripción", gets a tooltip; other
		// columns clear it.
		if (!linesTable.getColumnName(col).equalsIgnoreCase("ítem") &&
				!linesTable.getColumnName(col).equalsIgnoreCase("descripción")) {
			linesTable.setToolTipText(null);
			return;
		}

		// The pointed row's line description is wrapped and shown as HTML.
		String desc = Util.wrapText(((DocumentLine)request.lines.get(row)).description, true);
		linesTable.setToolTipText(Util.toDisplayText("<html>" + desc + "</html>"));
	}

	/**
	 * Reopens a stored request for editing. It applies the same existence, annulment and same-day
	 * checks as copyRequest, then resets the form and fills every field from the stored request.
	 * It returns false on any failure.
	 */
	private boolean loadRequest(int id) {
		SolicitudCotizacion loadedRequest;
		try {
			loadedRequest = AppContext.CatalogService.getQuoteRequest(AppContext.Session, (long) id);

		} catch (Exception e) {
			UtilI.showError(this, e);
			return false;
		}

		if (loadedRequest == null) {
			UtilI.showMessage(this, "NO EXISTE Solicitud de Cotización N°" + id);
			return false;
		}

		if (loadedRequest.anulada == 1) {
			UtilI.showMessage(this, "La solicitud de cotización " + id + " está ANULADA");
			return false;
		}

		if (!Permiso.ok(5700) &&
				!Permiso.ok(5702)) {
			Fecha today;
			try {
				today = AppContext.DataAccess.getToday(AppContext.Session);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return false;
			}
			if (loadedRequest.issueDate.compareTo(today) != 0) {
				UtilI.showMessage(this, "No puede leer S.C.s de fecha no actual");
				return false;
			}
		}

		// Reset happens only after all checks pass, so a rejected load leaves the current work
		// untouched.
		resetForm();

		// Must follow resetForm, which clears the flag.
		editing = true;
		// loadSupplier preselects the default branch and fills the address box.
		// loadSupplierFromRequest compares against those fields, so this order matters. It runs
		// before the loaded request replaces the fresh one, so the stored payment condition stays.
		loadSupplier(loadedRequest.supplierId);
		// The fresh request, with the supplier id and payment condition loadSupplier wrote into
		// it, is discarded here.
		request = loadedRequest;
		try {
			loadSupplierFromRequest(loadedRequest);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return false;
		}

		issueDateField.setText(request.issueDate + "");
		paymentCondField.setText(request.paymentCondition);

		// Stored notes pass through Util.toDisplayText before they are shown, the same helper
		// loadSupplier uses for supplier notes.
		notesArea.setText(Util.toDisplayText(request.notes));

		vatIncludedCheck.setSelected(request.pricesIncludeVat==1);

		// Totals come from the stored request; this also rebuilds the lines table.
		refreshTotals();

		deliveryTermsField.setText(request.deliveryTerms);

		paymentCondField.setText(request.paymentCondition);

		warehouseField.setText(request.warehouseName);
		String costCenterDb;
		try {
			// The cost center name is read from storage by id; a failure returns false with most
			// fields already filled.
			costCenterDb = AppContext.DataAccess.getCostCenterName(AppContext.Session, request.costCenterId);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return false;
		}
		costCenterField.setText(costCenterDb);

		immediateCheck.setSelected(request.immediateDelivery == 1);

		// The date box is already blank from the reset, so a missing delivery date needs no
		// action.
		if (request.deliveryDate != null) {
			deliveryDateField.setText("" + request.deliveryDate);
		}

		contactField.setText(request.contactInfo.contact);
		departmentField.setText(request.contactInfo.department);

		placeField.setText(request.deliveryPlace);

		return true;
	}

	/**
	 * Selecciona casa matriz o la sucursal cuya dirección coincide con la guardada en la solicitud.
	 */
	private void loadSupplierFromRequest(SolicitudCotizacion request) throws Exception {
		// Tries three address matches in order. First the boxes loadSupplier filled; then
		// headquarters address and commune; then each branch. The first branch matching both
		// address and commune wins; if none matches, the earlier default stays. Errors propagate
		// to loadRequest.
		if (request.contactInfo.address.compareTo(addressField.getText()) == 0 &&
				request.contactInfo.commune.compareTo(communeField.getText()) == 0) {
			// muy bien, no se cambia nada
		} else {
			String communeDb = AppContext.DataAccess.getCommuneName(AppContext.Session, supplier.communeId);
			if (request.contactInfo.address.compareTo(supplier.address) == 0 &&
					request.contactInfo.commune.compareTo(communeDb) == 0) {
				branch = null;
				refreshAddress();
			} else {
				// Branches are fetched again here, with one commune lookup per branch, because
				// matching compares commune names rather than ids.
				Vector branches = AppContext.DataAccess.getBranches(AppContext.Session, request.supplierId);
				for (int b = 0; b < branches.size(); ++b) {
					Sucursal srcBranch = (Sucursal) branches.get(b);
					String branchCommuneDb = AppContext.DataAccess.getCommuneName(AppContext.Session, srcBranch.idComuna);
					if (request.contactInfo.address.compareTo(srcBranch.direccion) == 0 &&
							request.contactInfo.commune.compareTo(branchCommuneDb) == 0) {
						branch = srcBranch;
						refreshAddress();
						break;
					}
				}
			}
		}
	}

    private JButton backButton;
    private JButton warehouseButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton headquartersButton;
    private JButton costCenterButton;
    private JButton paymentCondButton;
    private JButton viewSupplierButton;
    private JButton issueDateButton;
    private JButton deliveryDateButton;
    private ButtonGroup groupA;
    private ButtonGroup groupB;
    private JButton saveButton;
    private JButton emailButton;
    private JButton printButton;
    private JButton nextPageButton;
    private JButton issueFromButton;
    private JButton prevPageButton;
    private JButton currencyButton;
    private JButton newSupplierButton;
    private JButton productButton;
    private JButton clearWarehouseButton;
    private JButton clearPaymentButton;
    private JButton clearDeliveryButton;
    private JButton nextButton;
    private JButton branchButton;
    private JButton freeItemButton;
    private JCheckBox loadValueCheck;
    private JCheckBox defaultPurchaseCheck;
    private JCheckBox internalCodeCheck;
    private JCheckBox supplierCodeCheck;
    private JCheckBox immediateCheck;
    private JCheckBox currencyCheck;
    private JCheckBox vatIncludedCheck;
    private JLabel step1Label;
    private JLabel addLabel;
    private JLabel step2Label;
    private JLabel rutLabel;
    private JLabel nameLabel;
    private JLabel shortNameLabel;
    private JLabel issueLabel;
    private JLabel surchargeLabel;
    private JLabel issueFromLabel;
    private JLabel notesLabel;
    private JLabel exemptLabel;
    private JLabel step1SaveLabel;
    private JLabel extraTaxLabel;
    private JLabel step2VerifyLabel;
    private JLabel netLabel;
    private JLabel vatLabel;
    private JLabel totalLabel;
    private JPanel requestPanel;
    private JPanel notesPanel;
    private JPanel pagerPanel;
    private JPanel linesPanel;
    private JPanel spacerPanel;
    private JPanel issueFromPanel;
    private JPanel codesPanel;
    private JPanel rootPanel;
    private JPanel supplierTabPanel;
    private JPanel printTabPanel;
    private JPanel addressPanel;
    private JPanel supplierPanel;
    private JPanel bottomPanel;
    private JScrollPane supplierNotesScroll;
    private JScrollPane notesScroll;
    private JTabbedPane detailTabs;
    private JLabel contactLabel;
    private JLabel deliveryDateLabel;
    private JLabel arrowHeadquarters;
    private JLabel costCenterLabel;
    private JLabel warehouseLabel;
    private JLabel communeLabel;
    private JLabel paymentLabel;
    private JLabel deliveryTermsLabel;
    private JLabel placeLabel;
    private JLabel departmentLabel;
    private JLabel globalDiscountLabel;
    private JLabel addressLabel;
    private JLabel phoneLabel;
    private JLabel currencyLabel;
    private JLabel pageLabel;
    private JLabel savedLabel;
    private JLabel connectionLabel;
    private JLabel filePathLabel;
    private JLabel arrowBranch;
    private JMenuItem copyMenuItem;
    private JMenuItem openMenuItem;
    private JPopupMenu popupMenu;
    private JPanel addLinePanel;
    private JPanel contactPanel;
    private JPanel warehousePanel;
    private JPanel costCenterPanel;
    private JPanel deliveryTermsPanel;
    private JPanel paymentPanel;
    private JPanel departmentPanel;
    private JPanel deliveryDatePanel;
    private JPanel issueDatePanel;
    private JPanel placePanel;
    private JPanel moreDataPanel;
    private JPanel moreTabPanel;
    /**
     * Panel handed to QuotePrinter2 in the constructor; the preview is drawn inside it.
     */
    private JPanel previewHost;
    private JPanel vatPanel;
    private JPanel totalsPanel;
    /**
     * Tab index equals the wizard step, so refreshState can enable and select tabs by step.
     */
    private JTabbedPane mainTabs;
    private ButtonGroup groupC;
    private JScrollPane linesScroll;
    /**
     * Rows are kept in the same order as request.lines, which editLine, removeLine and
     * updateLineTooltip rely on.
     */
    private JTable linesTable;
    private JTextField contactField;
    private JTextField warehouseField;
    private JTextField costCenterField;
    private JTextArea notesArea;
    private JTextField communeField;
    private JTextField deliveryTermsField;
    private JTextField paymentCondField;
    private JTextField departmentField;
    private JTextField globalDiscountField;
    private JTextArea supplierNotesArea;
    private JTextField addressField;
    private JTextField exemptField;
    private JTextField issueDateField;
    private JTextField deliveryDateField;
    private JTextField phone1Field;
    private JTextField phone2Field;
    private JTextField extraTaxField;
    private JTextField vatField;
    private JTextField placeField;
    private JTextField currencyField;
    private JTextField netField;
    private JTextField nameField;
    private JTextField shortNameField;
    /**
     * Read-only; visible only after the email export and until the PDF viewer has opened.
     */
    private JTextField filePathField;
    private JTextField surchargeField;
    private JTextField rutField;
    private JTextField totalField;

}
