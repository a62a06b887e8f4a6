/*
 * Runs a four-step wizard dialog that builds one work order (`WorkOrder2`), saves it through
 * `AppContext.CatalogService` and then prints it or sends it by e-mail. The `step` field picks the
 * tab that is shown: 0 chooses the client, either directly, from a loaded quote or from an
 * existing order; 1 edits sections, tables and lines through a `DetailEditor`; 2 collects the
 * extra data; 3 saves, previews, prints or e-mails. `actionPerformed`, `itemStateChanged`,
 * `mouseClicked` and `observar` pass each event to a handler method. Each handler changes the
 * shared `workOrder`, `client` and flag fields and then calls `refreshControls`, which recomputes
 * every enabled and visible state from those fields. Some calls must come in order: the detail
 * editor exists only after step 0 is left, the pager receives the order only at the end of step 2,
 * and the save must succeed before printing, e-mailing or finishing is enabled.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.math.BigDecimal;
import java.rmi.RemoteException;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CostCenter;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Impuesto;
import facturacion.ent.ItemGroup;
import facturacion.ent.Product2;
import facturacion.ent.Quote;
import facturacion.ent.QuoteGroup;
import facturacion.ent.Seller;
import facturacion.ent.WorkOrder2;
import reutil.Sucursal;
import reutil.ObservadorLibreI;
import reutil.DateHelper;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.PdfViewer;
import reutil.Permiso;
import reutil.TimePicker;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog registers itself as the listener on nearly every control it builds.
 * `ObservadorLibreI` lets the detail editor call back into `observar` when a tree node is clicked,
 * double-clicked or right-clicked.
 */
public class WorkOrderDialog5 extends JDialog implements ActionListener, ItemListener, MouseListener, ObservadorLibreI
{
	/**
	 * Current wizard step, from 0 to 3. It is also the index of the single tab that
	 * `refreshControls` enables and selects, so it must stay within the four tabs added in
	 * `initComponents`.
	 */
	private int step = 0;
	/**
	 * Value passed to every line and section dialog. `resetOrder` sets it to 3 and nothing else in
	 * this class changes it.
	 */
	private int defaultFormat;
	
	/**
	 * Set when a save fails with a `RemoteException` and cleared by a successful save or by
	 * `resetOrder`. While it is true, Back, Next and Cancel are disabled and the red label is
	 * shown, so the user can only retry the save.
	 */
	private boolean connectionLost = false;
	
	/**
	 * When non-null, this seller restricts which clients can be loaded and replaces the server
	 * lookup of the client's seller. It also disables the seller picker and enables the seller
	 * check in `loadBudget`. Nothing in this class assigns it.
	 */
	private Seller seller = null;
	
	/**
	 * Client currently selected for the order. It starts as an empty `Client` until
	 * `loadClientWithSeller` succeeds. `emailOrder` uses its e-mail, and the branch methods use
	 * its id and branch list.
	 */
	private Client client = new Client();
	
	/**
	 * `loadClientWithSeller` presets this to the first branch marked for billing. It is later
	 * given to `InvoiceHelper` when step 0 is left, so the chosen branch's data goes into the
	 * order snapshot.
	 */
	private Sucursal selectedAddress; // Sucursal seleccionada (null = casa matriz)
	
	/**
	 * `resetOrder` replaces this with a new object; `loadOrder` replaces it with the order read
	 * from the server. Every handler edits this single instance, and the save sends it as it is.
	 */
	private WorkOrder2 workOrder; // OT en proceso
	
	/**
	 * Built in the constructor on `previewPanel`. Its `format` supplies the default code and
	 * number columns and the default notes for new orders and tables. It is given the order at the
	 * end of step 2 and paginates the preview and the PDF.
	 */
	private WorkOrderPrinter2 pager; // Paginador
	
	/**
	 * This flag and `emailed` are only read when the user presses TERMINAR. If either is true the
	 * wizard resets without asking.
	 */
	private boolean printRequested = false; // True = se mandó a imprimir
	private boolean emailed = false; // True = se envió por e-mail
	
	/**
	 * Once true, Back, Cancel and Save are disabled, while Print, E-mail and TERMINAR are enabled.
	 * This stops a saved order from being edited again in this dialog.
	 */
	private boolean saved = false; // True = se guardó
	/**
	 * Stays null until step 0 is first completed. `refreshControls` and `repaintPreview` check for
	 * null; the format and delete handlers do not, and they can only be reached from the editor's
	 * own popup.
	 */
	private DetailEditor detailEditor = null; // Editor de detalles
	
	/**
	 * Loaded from the server's default work-order format. Despite its name, it is used as the
	 * `format` of every new table and as the first argument to `WorkOrder2.initialize`.
	 */
	private int defaultQuantity = 0; // Formato default para tablas
	/**
	 * Compared with `DocumentTypes.SPECIAL_CATEGORY` in `resetOrder` to decide whether each new
	 * order gets `categoryFlag` 1.
	 */
	private int defaultCategory = 0; // Categoría default de documento
	
	/**
	 * Holds the quote whose content was copied by `loadBudget`. Together with `fromBudget` it
	 * decides which of the two number labels is visible.
	 */
	private Quote budget = null; // El presupuesto cargado
	/**
	 * `loadOrder` sets this to true, while `loadBudget` and `resetOrder` set it to false. It is
	 * passed to `saveWorkOrder` and shows the order-number label instead of the quote-number
	 * label.
	 */
	private boolean fromBudget = false; // True => OT cargada desde una O.T.
	                                    // existente
	
	/** Crea el formulario */
	public WorkOrderDialog5(JFrame parent, boolean modal)
	{
		// The parent frame and modal flag go straight to `JDialog`, so a modal instance blocks its
		// caller while shown.
		super(parent, modal);
		
		// Widgets must exist before anything below touches them, and `previewPanel` must exist
		// before the pager is built on it.
		initComponents();
		
		// Both buttons start hidden no matter what the settings say. `refreshControls` still
		// updates their enabled state, but that has no visible effect while they are hidden.
		addServiceButton.setVisible(false);
		addSubstrateDetailButton.setVisible(false);
		
		// The pager must be created before `resetOrder`, because `resetOrder` reads `pager.format`
		// for the column defaults and notes.
		pager = new WorkOrderPrinter2(this, previewPanel);
		
		if (AppContext.hideServiceButton)
		{
			addServiceButton.setVisible(false);
		}
		
		// With these panels hidden, the only ways left to get a client here are the budget and
		// order loaders. Both call `loadClient`, which fills the name field that Next needs at
		// step 0.
		if (AppContext.hideClientSelection)
		{
			addressPanel.setVisible(false);
			clientSearchPanel.setVisible(false);
		}
		
		// Ajustar panel en pestaña Más Datos
		
		UtilI.centerPanel(moreDataPanel, moreDataTab);
		
		// Obtener formato default
		
		try
		{
			// The settings are stored in a static field of `DocumentTypes`, so they are shared
			// beyond this dialog. If any of the three calls fails, the dialog shows the error,
			// disposes itself and returns before `resetOrder`, so it is never shown.
			DocumentTypes.settings = AppContext.CatalogService.getSettings(AppContext.Session);
			defaultQuantity = AppContext.CatalogService.getDefaultWorkOrderFormat(AppContext.Session);
			defaultCategory = AppContext.CatalogService.getDefaultCategory(AppContext.Session);
		}
		catch (Exception ex)
		{
			UtilI.showError(this, ex);
			this.dispose();
			return;
		}
		
		// The first order is built only after the defaults above are loaded, because `resetOrder`
		// uses `defaultQuantity` and `defaultCategory`.
		resetOrder();
		UtilI.showWindow(this);
	}
	
	/**
	 * Re-evalúa qué controles están disponibles según la situación actual
	 */
	private void refreshControls()
	{
		// Back works from step 1 on and never after a save; `goBack` relies on this to keep `step`
		// from going below 0.
		backButton.setEnabled(step >= 1 && !saved);
		cancelButton.setEnabled(clientNameField.getText().length() != 0 && !saved);
		viewClientButton.setEnabled(clientNameField.getText().length() != 0);
		// At steps 2 and 3 Next does not depend on the client. At steps 0 and 1 it needs a client
		// name. At step 3 the else branch below overrides this.
		nextButton.setEnabled(step > 1 || clientNameField.getText().length() != 0);
		headquartersButton.setEnabled(clientNameField.getText().length() != 0);
		branchButton.setEnabled(clientNameField.getText().length() != 0);
		
		// All four tabs are disabled and then only the current one is enabled, so the user can
		// move between tabs only with Back and Next. For example, at step 2 only "Más Datos" can
		// be selected.
		for (int t = 0; t <= 3; t++)
		{
			mainTabs.setEnabledAt(t, false);
		}
		
		mainTabs.setEnabledAt(step, true);
		mainTabs.setSelectedIndex(step);
		
		// Save, E-mail and Print sit on the last tab, so their state is only updated there.
		// TERMINAR stays disabled until the save succeeds.
		if (step < 3)
		{
			nextButton.setText("Siguiente >");
		}
		else
		{
			saveButton.setEnabled(!saved);
			emailButton.setEnabled(saved);
			printButton.setEnabled(saved);
			nextButton.setText("TERMINAR");
			nextButton.setEnabled(saved);
		}
		
		// Every add button needs a target. Detail and service buttons need a selected table, and
		// the table button needs a selected section. The `currentSub` or `currentDoc` result is
		// what the add handlers write into.
		if (detailEditor != null)
		{
			addSubstrateDetailButton.setEnabled(detailEditor.currentSub() != null);
			addServiceButton.setEnabled(detailEditor.currentSub() != null);
			addDetailButton.setEnabled(detailEditor.currentSub() != null);
			addTableButton.setEnabled(detailEditor.currentDoc() != null);
			
			// Services can't be added to dimension tables. For example, with a table in
			// `FORMAT_DIMENSIONS_M2` selected, "Detalle" stays enabled but "Servicio" is turned
			// off.
			if (addServiceButton.isEnabled())
			{
				ItemGroup group = detailEditor.currentSub();
				
				if (group.format == ItemGroup.FORMAT_DIMENSIONS
				        || group.format == ItemGroup.FORMAT_DIMENSIONS_M2)
				{
					addServiceButton.setEnabled(false);
				}
			}
		}
		
		// At most one number label shows. The quote label needs a budget that was not loaded as an
		// order, and the order label needs `fromBudget`.
		budgetNumberLabel.setVisible(budget != null && !fromBudget);
		budgetOrderNumberLabel.setVisible(fromBudget);
		sellerButton.setEnabled(seller == null);
		clearStartDateButton.setEnabled(workOrder != null && workOrder.startDate != null);
		clearDeliveryDateButton.setEnabled(workOrder != null && workOrder.deliveryDate != null);
		clearStartTimeButton.setEnabled(workOrder != null && workOrder.startTime != null);
		// Pages are counted from 0. With 3 pages and page 0 showing, next is enabled (1 < 3) and
		// previous is not (1 > 1 is false). On page 2, next is disabled (3 < 3 is false).
		nextPageButton.setEnabled(pager.getCurrentPage() + 1 < pager.getPageCount());
		prevPageButton.setEnabled(pager.getCurrentPage() + 1 > 1);
		savedNumberLabel.setVisible(saved);
		disconnectedLabel.setVisible(connectionLost);
		
		// A lost connection overrides the navigation states set above. Save stays enabled because
		// `saved` is still false, so retrying the save is the only way forward.
		if (connectionLost)
		{
			backButton.setEnabled(false);
			nextButton.setEnabled(false);
			cancelButton.setEnabled(false);
		}
		
		// This runs last, so when `Permiso.ok(2205)` is false nothing above can re-enable the
		// "Detalle" button.
		if (!Permiso.ok(2205))
		{
			addDetailButton.setEnabled(false);
		}
	}
	
	/** Reinicia la orden */
	private void resetOrder()
	{
		step = 0;
		connectionLost = false;
		fromBudget = false;
		budget = null;
		
		// The issue date carries over from the previous order, so orders made one after another
		// keep a chosen date. A new `Fecha` is used only on the first order or when the previous
		// date is null.
		Fecha date = null;
		
		if (workOrder == null
		        || workOrder.issueDate == null)
		{
			date = new Fecha();
		}
		else
		{
			// Reusar fecha de OT anterior
			date = workOrder.issueDate;
		}
		
		// The new order gets the default table format and the pager's code and number column
		// settings. Any data from a loaded order or quote is dropped here.
		workOrder = new WorkOrder2();
		workOrder.initialize(defaultQuantity, pager.format.showCode, 0,
		    pager.format.showNumber);
		workOrder.issueDate = date;
		workOrder.state = 0;
		
		if (defaultCategory == DocumentTypes.SPECIAL_CATEGORY)
		{
			workOrder.categoryFlag = 1;
		}
		
		// Clears the form to match the empty order and puts the pager's default notes in the notes
		// area.
		loadFormFields();
		printRequested = false;
		emailed = false;
		saved = false;
		defaultFormat = 3;
		// `clearFields` below calls `refreshControls` again after the client name is emptied. That
		// final pass disables Next and Cancel until a client is chosen.
		refreshControls();
		
		clearFields();
	}
	
	/** Limpia todos los campos del formulario */
	private void clearFields()
	{
		// A fresh empty `Client` replaces the selected one, so later reads of `client.id` or
		// `client.email` see the empty object. Only widgets and client state are reset here;
		// `workOrder` is left as it is.
		client = new Client();
		rutField.setText("");
		clientNameField.setText("");
		shortNameField.setText("");
		observationsArea.setText("");
		
		// Null means the headquarters address. Both arrow labels are hidden, so neither address
		// choice is marked until one is loaded.
		selectedAddress = null;
		addressField.setText("");
		communeField.setText("");
		phoneField1.setText("");
		phoneField2.setText("");
		arrowLabel.setVisible(false);
		arrowHeadquartersLabel.setVisible(false);
		defaultBillingCheck.setSelected(false);
		contactField.setText("");
		phoneField.setText("");
		emailField.setText("");
		refreshControls();
	}
	
	/** Crea e inicializa los controles del formulario */
	private void initComponents()
	{
		// Every widget is created first and then configured and placed with absolute coordinates.
		// Any new button must be registered with `addActionListener(this)` and also added to the
		// chain in `actionPerformed`, or its clicks are ignored.
		columnGroup = new javax.swing.ButtonGroup();
		sectionGroup = new javax.swing.ButtonGroup();
		popupGroup = new javax.swing.ButtonGroup();
		formatGroup = new javax.swing.ButtonGroup();
		popupMenu = new javax.swing.JPopupMenu();
		formatMenu = new javax.swing.JMenu();
		quantityDimensionsItem = new javax.swing.JRadioButtonMenuItem();
		standardFormat2Item = new javax.swing
		    .JRadioButtonMenuItem();
		quantityDescriptionItem = new javax.swing
		    .JRadioButtonMenuItem();
		quantityDimensionsM2Item = new javax.swing
		    .JRadioButtonMenuItem();
		standardFormat1Item = new javax.swing
		    .JRadioButtonMenuItem();
		menuSeparator = new javax.swing.JSeparator();
		columnNumberItem = new javax.swing.JCheckBoxMenuItem();
		columnCodeItem = new javax.swing.JCheckBoxMenuItem();
		columnSubstrateItem = new javax.swing.JCheckBoxMenuItem();
		deleteItem = new javax.swing.JMenuItem();
		contentPanel = new javax.swing.JPanel();
		mainTabs = new javax.swing.JTabbedPane();
		clientTabPanel = new javax.swing.JPanel();
		selectedClientPanel = new javax.swing.JPanel();
		rutField = new javax.swing.JTextField();
		clientNameField = new javax.swing.JTextField();
		rutLabel = new javax.swing.JLabel();
		clientNameLabel = new javax.swing.JLabel();
		observationsLabel = new javax.swing.JLabel();
		shortNameLabel = new javax.swing.JLabel();
		shortNameField = new javax.swing.JTextField();
		viewClientButton = new javax.swing.JButton();
		observationsScroll = new javax.swing.JScrollPane();
		observationsArea = new javax.swing.JTextArea();
		addressPanel = new javax.swing.JPanel();
		addressLabel = new javax.swing.JLabel();
		addressField = new javax.swing.JTextField();
		communeField = new javax.swing.JTextField();
		communeLabel = new javax.swing.JLabel();
		phonesLabel = new javax.swing.JLabel();
		phoneField1 = new javax.swing.JTextField();
		phoneField2 = new javax.swing.JTextField();
		arrowLabel = new javax.swing.JLabel();
		branchButton = new javax.swing.JButton();
		headquartersButton = new javax.swing.JButton();
		arrowHeadquartersLabel = new javax.swing.JLabel();
		defaultBillingCheck = new javax.swing.JCheckBox();
		searchOrderButton = new javax.swing.JButton();
		reworkLabel = new javax.swing.JLabel();
		clientSearchPanel = new javax.swing.JPanel();
		selectClientLabel = new javax.swing.JLabel();
		newClientButton = new javax.swing.JButton();
		searchClientButton = new javax.swing.JButton();
		step3Label = new javax.swing.JLabel();
		loadBudgetStepLabel = new javax.swing.JLabel();
		loadBudgetButton = new javax.swing.JButton();
		loadBudgetLabel = new javax.swing.JLabel();
		budgetNumberLabel = new javax.swing.JLabel();
		budgetOrderNumberLabel = new javax.swing.JLabel();
		orderDataPanel = new javax.swing.JPanel();
		datesPanel = new javax.swing.JPanel();
		issueDateLabel = new javax.swing.JLabel();
		issueDateField = new javax.swing.JTextField();
		issueDateButton = new javax.swing.JButton();
		deliveryDateLabel = new javax.swing.JLabel();
		deliveryDateField = new javax.swing.JTextField();
		deliveryDateButton = new javax.swing.JButton();
		clearDeliveryDateButton = new javax.swing.JButton();
		startDateLabel = new javax.swing.JLabel();
		startDateField = new javax.swing.JTextField();
		startDateButton = new javax.swing.JButton();
		clearStartDateButton = new javax.swing.JButton();
		startTimeLabel = new javax.swing.JLabel();
		startTimeField = new javax.swing.JTextField();
		startTimeButton = new javax.swing.JButton();
		clearStartTimeButton = new javax.swing.JButton();
		addPanel = new javax.swing.JPanel();
		addLabel = new javax.swing.JLabel();
		addSectionButton = new javax.swing.JButton();
		addTableButton = new javax.swing.JButton();
		addSubstrateDetailButton = new javax.swing
		    .JButton();
		addServiceButton = new javax.swing.JButton();
		addDetailButton = new javax.swing.JButton();
		detailTabs = new javax.swing.JTabbedPane();
		detailsTabPanel = new javax.swing.JPanel();
		detailsScroll = new javax.swing.JScrollPane();
		notesPanel = new javax.swing.JPanel();
		notesScroll = new javax.swing.JScrollPane();
		notesArea = new javax.swing.JTextArea();
		firstRowTitleCheck = new javax.swing.JCheckBox();
		moreDataTab = new javax.swing.JPanel();
		moreDataPanel = new javax.swing.JPanel();
		contactRowPanel = new javax.swing.JPanel();
		contactLabel = new javax.swing.JLabel();
		contactField = new javax.swing.JTextField();
		emailRowPanel = new javax.swing.JPanel();
		emailLabel = new javax.swing.JLabel();
		emailField = new javax.swing.JTextField();
		phoneLabel = new javax.swing.JLabel();
		phoneField = new javax.swing.JTextField();
		costCenterRowPanel = new javax.swing.JPanel();
		costCenterLabel = new javax.swing.JLabel();
		costCenterField = new javax.swing.JTextField();
		costCenterButton = new javax.swing.JButton();
		deliveryConditionRowPanel = new javax.swing.JPanel();
		deliveryConditionLabel = new javax.swing.JLabel();
		deliveryConditionField = new javax.swing.JTextField();
		departmentRowPanel = new javax.swing.JPanel();
		departmentLabel = new javax.swing.JLabel();
		departmentField = new javax.swing.JTextField();
		dispatchRowPanel = new javax.swing.JPanel();
		dispatchLabel = new javax.swing.JLabel();
		dispatchField = new javax.swing.JTextField();
		productStatusRowPanel = new javax.swing.JPanel();
		productStatusLabel = new javax.swing.JLabel();
		productStatusField = new javax.swing.JTextField();
		deliveryPlaceRowPanel = new javax.swing.JPanel();
		deliveryPlaceLabel = new javax.swing.JLabel();
		deliveryPlaceField = new javax.swing.JTextField();
		purchaseOrderRowPanel = new javax.swing.JPanel();
		purchaseOrderLabel = new javax.swing.JLabel();
		purchaseOrderField = new javax.swing.JTextField();
		receiverRowPanel = new javax.swing.JPanel();
		receiverLabel = new javax.swing.JLabel();
		receiverField = new javax.swing.JTextField();
		referenceRowPanel = new javax.swing.JPanel();
		referenceLabel = new javax.swing.JLabel();
		referenceField = new javax.swing.JTextField();
		sellerRowPanel = new javax.swing.JPanel();
		sellerLabel = new javax.swing.JLabel();
		sellerField = new javax.swing.JTextField();
		sellerButton = new javax.swing.JButton();
		printTabPanel = new javax.swing.JPanel();
		printButton = new javax.swing.JButton();
		step2Label = new javax.swing.JLabel();
		step1Label = new javax.swing.JLabel();
		previewPanel = new javax.swing.JPanel();
		saveButton = new javax.swing.JButton();
		emailButton = new javax.swing.JButton();
		savedNumberLabel = new javax.swing.JLabel();
		pagerPanel = new javax.swing.JPanel();
		pageLabel = new javax.swing.JLabel();
		spacerPanel = new javax.swing.JPanel();
		prevPageButton = new javax.swing.JButton();
		nextPageButton = new javax.swing.JButton();
		disconnectedLabel = new javax.swing.JLabel();
		navButtonPanel = new javax.swing.JPanel();
		backButton = new javax.swing.JButton();
		nextButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		
		// The five format items share `formatGroup`, so selecting one deselects the rest. Each
		// deselection also fires `itemStateChanged`, which the format handlers ignore by returning
		// early.
		formatMenu.setText("Formato...");
		
		formatGroup.add(quantityDimensionsItem);
		// This item is handled by `selectStandardFormat1`, which sets the table format to 0.
		// `observar` maps format 0 back to this item.
		quantityDimensionsItem.setText("Cantidad, Descripci\u00f3n (EST\u00c1NDAR 1)");
		quantityDimensionsItem.addItemListener(this);
		
		formatMenu.add(quantityDimensionsItem);
		
		formatGroup.add(standardFormat2Item);
		standardFormat2Item.setText("Descripci\u00f3n (EST\u00c1NDAR 2)");
		standardFormat2Item.addItemListener(this);
		
		formatMenu.add(standardFormat2Item);
		
		formatGroup.add(quantityDescriptionItem);
		quantityDescriptionItem.setText("Cantidad, Descripci\u00f3n");
		quantityDescriptionItem.addItemListener(this);
		
		formatMenu.add(quantityDescriptionItem);
		
		formatGroup.add(quantityDimensionsM2Item);
		quantityDimensionsM2Item
		    .setText("Cantidad, Dimensiones, Descripci\u00f3n, M2");
		quantityDimensionsM2Item.addItemListener(this);
		
		formatMenu.add(quantityDimensionsM2Item);
		
		formatGroup.add(standardFormat1Item);
		// This item is handled by `selectQuantityDimensionsFormat`, which sets
		// `FORMAT_DIMENSIONS`; it is not handled by `selectStandardFormat1`.
		standardFormat1Item.setText("Cantidad, Dimensiones, Descripci\u00f3n");
		standardFormat1Item.addItemListener(this);
		
		formatMenu.add(standardFormat1Item);
		formatMenu.add(menuSeparator);
		
		// The three check items toggle a column flag of the selected table between 1 and 0. Unlike
		// the format items, they react to both checking and unchecking.
		columnNumberItem.setText("Columna No.");
		columnNumberItem.addItemListener(this);
		
		formatMenu.add(columnNumberItem);
		
		columnCodeItem.setText("Columna C\u00f3digo");
		columnCodeItem.addItemListener(this);
		
		formatMenu.add(columnCodeItem);
		
		columnSubstrateItem.setText("Columna Sustrato");
		columnSubstrateItem.addItemListener(this);
		
		formatMenu.add(columnSubstrateItem);
		
		popupMenu.add(formatMenu);
		
		// "Eliminar" removes whichever section, table or line is selected in the detail editor;
		// `deleteSelected` checks for them in that order.
		deleteItem.setText("Eliminar");
		deleteItem.addActionListener(this);
		
		popupMenu.add(deleteItem);
		
		// Closing the window disposes the dialog. The order in progress is not saved or reset by
		// closing.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Orden de Trabajo");
		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		clientTabPanel
		    .setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		selectedClientPanel.setBorder(javax.swing.BorderFactory
		    .createTitledBorder(null, "Cliente Seleccionado",
		        javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
		        javax.swing.border.TitledBorder.DEFAULT_POSITION,
		        new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0,
		            255)));
		selectedClientPanel
		    .setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		// The client fields are read-only and are filled only by `loadClientWithSeller` and
		// cleared by `clearFields`.
		rutField.setEditable(false);
		selectedClientPanel.add(rutField,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 36, 108,
		        -1));
		
		clientNameField.setEditable(false);
		selectedClientPanel.add(clientNameField,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 63, 288,
		        -1));
		
		rutLabel.setText("RUT");
		selectedClientPanel.add(rutLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));
		
		clientNameLabel.setText("Nombre");
		selectedClientPanel.add(clientNameLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));
		
		observationsLabel.setText("Observaciones");
		selectedClientPanel.add(observationsLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 117, -1,
		        -1));
		
		shortNameLabel.setText("Nombre corto");
		selectedClientPanel.add(shortNameLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 90, -1, -1));
		
		shortNameField.setEditable(false);
		selectedClientPanel.add(shortNameField,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 90, 135,
		        -1));
		
		viewClientButton.setText("ver datos");
		viewClientButton.addActionListener(this);
		
		selectedClientPanel.add(viewClientButton,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 18, -1,
		        -1));
		
		observationsArea.setEditable(false);
		observationsArea.setLineWrap(true);
		observationsScroll.setViewportView(observationsArea);
		
		selectedClientPanel.add(observationsScroll,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 117, 288,
		        72));
		
		clientTabPanel.add(selectedClientPanel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, 414,
		        207));
		
		addressPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null,
		    "Direcci\u00f3n a usar",
		    javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
		    javax.swing.border.TitledBorder.DEFAULT_POSITION,
		    new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0,
		        255)));
		addressPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		addressLabel.setText("Direcci\u00f3n");
		addressPanel.add(addressLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 80, -1, -1));
		
		addressField.setEditable(false);
		addressPanel.add(addressField,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 80, 280,
		        -1));
		
		communeField.setEditable(false);
		addressPanel.add(communeField,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 110, 160,
		        -1));
		
		communeLabel.setText("Comuna");
		addressPanel.add(communeLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 110, -1,
		        -1));
		
		phonesLabel.setText("Fonos");
		addressPanel.add(phonesLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 140, -1,
		        -1));
		
		phoneField1.setEditable(false);
		addressPanel.add(phoneField1,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 140, 110,
		        -1));
		
		phoneField2.setEditable(false);
		addressPanel.add(phoneField2,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(230, 140, 110,
		        -1));
		
		// Placed just left of the CASA MATRIZ button. `loadSelectedAddress` shows it when the
		// headquarters address is in use.
		arrowLabel.setText("->");
		addressPanel.add(arrowLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 40, -1, -1));
		
		// Opens `searchClient`, which lets the user pick one of the client's branches.
		branchButton.setText("SUCURSAL");
		branchButton.addActionListener(this);
		
		addressPanel.add(branchButton,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 40, -1,
		        -1));
		
		// Handled by `clearClient`, which sets `selectedAddress` to null and reloads the
		// headquarters data.
		headquartersButton.setText("CASA MATRIZ");
		headquartersButton.addActionListener(this);
		
		addressPanel.add(headquartersButton,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 40, -1,
		        -1));
		
		// Placed just left of the SUCURSAL button and shown when a branch address is in use.
		arrowHeadquartersLabel.setText("->");
		addressPanel.add(arrowHeadquartersLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 40, -1,
		        -1));
		
		// Display only: `loadSelectedAddress` checks it when the address in use is the default
		// billing address.
		defaultBillingCheck.setText("Facturaci\u00f3n por defecto es aqu\u00ed");
		defaultBillingCheck.setEnabled(false);
		addressPanel.add(defaultBillingCheck,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 170, -1,
		        -1));
		
		clientTabPanel.add(addressPanel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 234, 414,
		        210));
		
		// This BUSCAR loads an existing order by number through `loadOrder`. The BUSCAR in the
		// client panel picks a client instead.
		searchOrderButton.setText("BUSCAR");
		searchOrderButton.addActionListener(this);
		
		clientTabPanel.add(searchOrderButton,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(549, 198, -1,
		        -1));
		
		reworkLabel.setForeground(new java.awt.Color(0, 0, 255));
		reworkLabel.setText("1.- \u00bfREHACER/MODIFICAR O.T.?");
		clientTabPanel.add(reworkLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 162, -1,
		        -1));
		
		clientSearchPanel
		    .setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		selectClientLabel.setForeground(new java.awt.Color(0, 0, 255));
		selectClientLabel.setText("2.- SELECCIONE CLIENTE");
		clientSearchPanel.add(selectClientLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));
		
		newClientButton.setText("NUEVO");
		newClientButton.addActionListener(this);
		
		clientSearchPanel.add(newClientButton,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 54, -1, -1));
		
		searchClientButton.setText("BUSCAR");
		searchClientButton.addActionListener(this);
		
		clientSearchPanel.add(searchClientButton,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 54, -1, -1));
		
		step3Label.setForeground(new java.awt.Color(0, 0, 255));
		step3Label.setText("3.- VERIFIQUE DIRECCI\u00d3N A LA QUE SE DIRIGE");
		clientSearchPanel.add(step3Label,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 81, -1, -1));
		
		clientTabPanel.add(clientSearchPanel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 261, 270,
		        153));
		
		loadBudgetStepLabel.setForeground(new java.awt.Color(0, 0, 255));
		loadBudgetStepLabel.setText("1.- CARGAR PRESUPUESTO");
		clientTabPanel.add(loadBudgetStepLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 54, -1, -1));
		
		// Copies a quote's client, sections and extra data into a fresh order through
		// `loadBudget`.
		loadBudgetButton.setText("CARGAR");
		loadBudgetButton.addActionListener(this);
		
		clientTabPanel.add(loadBudgetButton,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(549, 81, -1, -1));
		
		loadBudgetLabel.setForeground(new java.awt.Color(0, 0, 255));
		loadBudgetLabel.setText("\u00d3");
		clientTabPanel.add(loadBudgetLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 108, -1,
		        -1));
		
		// These two labels hold placeholder text. `loadBudget` and `loadOrder` replace it with the
		// loaded number, and `refreshControls` decides which label is visible.
		budgetNumberLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
		budgetNumberLabel.setForeground(new java.awt.Color(0, 160, 0));
		budgetNumberLabel.setText("PRESUPUESTO N\u00b0");
		clientTabPanel.add(budgetNumberLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(513, 108, -1,
		        -1));
		
		budgetOrderNumberLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
		budgetOrderNumberLabel.setForeground(new java.awt.Color(0, 160, 0));
		budgetOrderNumberLabel.setText("PRESUPUESTO/O.T. N\u00b0");
		clientTabPanel.add(budgetOrderNumberLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(513, 225, -1,
		        -1));
		
		mainTabs.addTab("Datos Cliente", clientTabPanel);
		
		orderDataPanel
		    .setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		datesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null,
		    "Fechas",
		    javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
		    javax.swing.border.TitledBorder.DEFAULT_POSITION,
		    new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0,
		        255)));
		datesPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		issueDateLabel.setText("F. de Emisi\u00f3n");
		datesPanel.add(issueDateLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));
		
		// The date and time fields are read-only. They change only through the "..." pickers and
		// the "x" clear buttons, which keep them matching `workOrder`.
		issueDateField.setEditable(false);
		datesPanel.add(issueDateField,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 108,
		        -1));
		
		issueDateButton.setText("...");
		issueDateButton.addActionListener(this);
		
		datesPanel.add(issueDateButton,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 27, -1,
		        -1));
		
		deliveryDateLabel.setText("F. de Entrega");
		datesPanel.add(deliveryDateLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 108, -1,
		        -1));
		
		deliveryDateField.setEditable(false);
		datesPanel.add(deliveryDateField,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 108, 108,
		        -1));
		
		deliveryDateButton.setText("...");
		deliveryDateButton.addActionListener(this);
		
		datesPanel.add(deliveryDateButton,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 108, -1,
		        -1));
		
		clearDeliveryDateButton.setText("x");
		clearDeliveryDateButton.addActionListener(this);
		
		datesPanel.add(clearDeliveryDateButton,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 108, -1,
		        -1));
		
		startDateLabel.setText("F. de Inicio");
		datesPanel.add(startDateLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));
		
		startDateField.setEditable(false);
		datesPanel.add(startDateField,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 54, 108,
		        -1));
		
		startDateButton.setText("...");
		startDateButton.addActionListener(this);
		
		datesPanel.add(startDateButton,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 54, -1,
		        -1));
		
		clearStartDateButton.setText("x");
		clearStartDateButton.addActionListener(this);
		
		datesPanel.add(clearStartDateButton,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 54, -1,
		        -1));
		
		startTimeLabel.setText("Hora Inicio");
		datesPanel.add(startTimeLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 81, -1, -1));
		
		startTimeField.setEditable(false);
		datesPanel.add(startTimeField,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 81, 108,
		        -1));
		
		startTimeButton.setText("...");
		startTimeButton.addActionListener(this);
		
		datesPanel.add(startTimeButton,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 81, -1,
		        -1));
		
		clearStartTimeButton.setText("x");
		clearStartTimeButton.addActionListener(this);
		
		datesPanel.add(clearStartTimeButton,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 81, -1,
		        -1));
		
		orderDataPanel.add(datesPanel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 315, 144));
		
		// Right-aligned row of add buttons for the order tree. Their enabled state follows the
		// detail editor's current selection.
		addPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		
		addLabel.setText("AGREGAR :  ");
		addPanel.add(addLabel);
		
		addSectionButton.setText("Secci\u00f3n");
		addSectionButton.addActionListener(this);
		
		addPanel.add(addSectionButton);
		
		addTableButton.setText("Tabla");
		addTableButton.addActionListener(this);
		
		addPanel.add(addTableButton);
		
		addSubstrateDetailButton.setText("Detalle c/Sustrato");
		addSubstrateDetailButton.addActionListener(this);
		
		addPanel.add(addSubstrateDetailButton);
		
		addServiceButton.setText("Servicio");
		addServiceButton.addActionListener(this);
		
		addPanel.add(addServiceButton);
		
		addDetailButton.setText("Detalle");
		addDetailButton.addActionListener(this);
		
		addPanel.add(addDetailButton);
		
		orderDataPanel.add(addPanel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 414, 702, 36));
		
		detailsTabPanel.setLayout(new java.awt.BorderLayout());
		
		detailsTabPanel.add(detailsScroll, java.awt.BorderLayout.CENTER);
		
		detailTabs.addTab("Detalles", detailsTabPanel);
		
		notesPanel.setLayout(new java.awt.BorderLayout());
		
		// The notes use a monospaced font. In step 1 they are passed through `Util.formatear` into
		// `workOrder.notes`, together with the first-row-title flag.
		notesArea.setFont(new java.awt.Font("Courier", 0, 12));
		notesScroll.setViewportView(notesArea);
		
		notesPanel.add(notesScroll, java.awt.BorderLayout.CENTER);
		
		firstRowTitleCheck.setText("Primera fila del texto es T\u00edtulo");
		notesPanel.add(firstRowTitleCheck, java.awt.BorderLayout.SOUTH);
		
		detailTabs.addTab("Notas", notesPanel);
		
		orderDataPanel.add(detailTabs,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 180, 702, 225));
		
		mainTabs.addTab("Datos OT", orderDataPanel);
		
		// A null layout lets `moreDataPanel` keep the fixed bounds set below. The constructor then
		// calls `UtilI.centerPanel` on the pair.
		moreDataTab.setLayout(null);
		
		moreDataPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("M\u00e1s Datos"));
		moreDataPanel.setLayout(new javax.swing.BoxLayout(moreDataPanel,
		    javax.swing.BoxLayout.Y_AXIS));
		
		contactRowPanel.setPreferredSize(new java.awt.Dimension(468, 25));
		contactRowPanel
		    .setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		contactLabel.setText("Atenci\u00f3n (contacto)");
		contactRowPanel.add(contactLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
		
		contactRowPanel.add(contactField,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315,
		        -1));
		
		moreDataPanel.add(contactRowPanel);
		
		emailRowPanel.setPreferredSize(new java.awt.Dimension(468, 25));
		emailRowPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		emailLabel.setText("E-mail");
		emailRowPanel.add(emailLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 9, -1, -1));
		
		emailRowPanel.add(emailField,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 135,
		        -1));
		
		phoneLabel.setText("Fono");
		emailRowPanel.add(phoneLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 9, -1, -1));
		
		emailRowPanel.add(phoneField,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(342, 9, 126,
		        -1));
		
		moreDataPanel.add(emailRowPanel);
		
		costCenterRowPanel.setPreferredSize(new java.awt.Dimension(468, 25));
		costCenterRowPanel
		    .setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		costCenterLabel.setText("Centro de Costo");
		costCenterRowPanel.add(costCenterLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
		
		// Read-only: it shows the name picked in `chooseContact`, or a placeholder when step 0 is
		// left with no cost center.
		costCenterField.setEditable(false);
		costCenterRowPanel.add(costCenterField,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315,
		        -1));
		
		costCenterButton.setText("...");
		costCenterButton.addActionListener(this);
		
		costCenterRowPanel.add(costCenterButton,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 6, -1, -1));
		
		moreDataPanel.add(costCenterRowPanel);
		
		deliveryConditionRowPanel.setPreferredSize(new java.awt.Dimension(
		    468, 25));
		deliveryConditionRowPanel
		    .setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		deliveryConditionLabel.setText("Condici\u00f3n de Entrega");
		deliveryConditionRowPanel.add(deliveryConditionLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
		
		deliveryConditionRowPanel.add(deliveryConditionField,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315,
		        -1));
		
		moreDataPanel.add(deliveryConditionRowPanel);
		
		departmentRowPanel.setPreferredSize(new java.awt.Dimension(468, 25));
		departmentRowPanel
		    .setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		departmentLabel.setText("Departamento");
		departmentRowPanel.add(departmentLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
		
		departmentRowPanel.add(departmentField,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315,
		        -1));
		
		moreDataPanel.add(departmentRowPanel);
		
		dispatchRowPanel.setPreferredSize(new java.awt.Dimension(468, 25));
		dispatchRowPanel
		    .setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		dispatchLabel.setText("Despacha");
		dispatchRowPanel.add(dispatchLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
		
		dispatchRowPanel.add(dispatchField,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315,
		        -1));
		
		moreDataPanel.add(dispatchRowPanel);
		
		productStatusRowPanel.setPreferredSize(new java.awt.Dimension(468, 25));
		productStatusRowPanel
		    .setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		productStatusLabel.setText("Estado Producto(s)");
		productStatusRowPanel.add(productStatusLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
		
		productStatusRowPanel.add(productStatusField,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315,
		        -1));
		
		moreDataPanel.add(productStatusRowPanel);
		
		deliveryPlaceRowPanel.setPreferredSize(new java.awt.Dimension(468, 25));
		deliveryPlaceRowPanel
		    .setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		deliveryPlaceLabel.setText("Lugar de Entrega");
		deliveryPlaceRowPanel.add(deliveryPlaceLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
		
		deliveryPlaceRowPanel.add(deliveryPlaceField,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315,
		        -1));
		
		moreDataPanel.add(deliveryPlaceRowPanel);
		
		purchaseOrderRowPanel.setPreferredSize(new java.awt.Dimension(468, 25));
		purchaseOrderRowPanel
		    .setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		purchaseOrderLabel.setText("Orden de Compra");
		purchaseOrderRowPanel.add(purchaseOrderLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
		
		purchaseOrderRowPanel.add(purchaseOrderField,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 110,
		        -1));
		
		moreDataPanel.add(purchaseOrderRowPanel);
		
		receiverRowPanel.setPreferredSize(new java.awt.Dimension(468, 25));
		receiverRowPanel
		    .setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		receiverLabel.setText("Recibe");
		receiverRowPanel.add(receiverLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
		
		receiverRowPanel.add(receiverField,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315,
		        -1));
		
		moreDataPanel.add(receiverRowPanel);
		
		referenceRowPanel.setPreferredSize(new java.awt.Dimension(468, 25));
		referenceRowPanel
		    .setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		referenceLabel.setText("Referencia");
		referenceRowPanel.add(referenceLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
		
		referenceRowPanel.add(referenceField,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315,
		        -1));
		
		moreDataPanel.add(referenceRowPanel);
		
		sellerRowPanel.setPreferredSize(new java.awt.Dimension(468, 25));
		sellerRowPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		sellerLabel.setText("Vendedor");
		sellerRowPanel.add(sellerLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 6, -1, -1));
		
		// Read-only: it is filled from the client's seller, from a loaded order or quote, or from
		// `chooseSeller`.
		sellerField.setEditable(false);
		sellerRowPanel.add(sellerField,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315,
		        -1));
		
		sellerButton.setText("...");
		sellerButton.addActionListener(this);
		
		sellerRowPanel.add(sellerButton,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 6, -1, -1));
		
		moreDataPanel.add(sellerRowPanel);
		
		moreDataTab.add(moreDataPanel);
		moreDataPanel.setBounds(90, 0, 540, 450);
		
		mainTabs.addTab("M\u00e1s Datos", moreDataTab);
		
		printTabPanel
		    .setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		printButton.setText("Imprimir");
		printButton.addActionListener(this);
		
		printTabPanel.add(printButton,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 360, -1,
		        -1));
		
		step2Label.setForeground(new java.awt.Color(0, 0, 255));
		step2Label.setText("PASO 2: \u00bfEnviar por E-MAIL? \u00bfIMPRIMIR?");
		printTabPanel.add(step2Label,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 315, -1,
		        -1));
		
		step1Label.setForeground(new java.awt.Color(0, 0, 255));
		step1Label.setText("PASO 1: GUARDAR");
		printTabPanel.add(step1Label,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 198, -1,
		        -1));
		
		// Empty container that the pager, built in the constructor, draws the preview into.
		previewPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(
		    null, "Preview",
		    javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
		    javax.swing.border.TitledBorder.DEFAULT_POSITION,
		    new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
		previewPanel.setLayout(new java.awt.BorderLayout());
		
		printTabPanel.add(previewPanel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 370,
		        405));
		
		saveButton.setText("Guardar");
		saveButton.addActionListener(this);
		
		printTabPanel.add(saveButton,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 243, -1,
		        -1));
		
		emailButton.setText("Enviar por E-mail");
		emailButton.addActionListener(this);
		
		printTabPanel.add(emailButton,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 360, -1,
		        -1));
		
		savedNumberLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
		savedNumberLabel.setForeground(new java.awt.Color(0, 160, 0));
		// Placeholder text; `saveOrder` replaces it with the number returned by the server.
		savedNumberLabel.setText("COTIZACI\u00d3N GUARDADA CON EL N\u00daMERO ...");
		printTabPanel.add(savedNumberLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 270, -1,
		        -1));
		
		// Updated only by the page buttons and at the end of step 2, where it shows the current
		// page counted from 1.
		pageLabel.setText("P\u00e1gina 1 de 1");
		pagerPanel.add(pageLabel);
		
		pagerPanel.add(spacerPanel);
		
		prevPageButton.setText("<");
		prevPageButton.addActionListener(this);
		
		pagerPanel.add(prevPageButton);
		
		nextPageButton.setText(">");
		nextPageButton.addActionListener(this);
		
		pagerPanel.add(nextPageButton);
		
		printTabPanel.add(pagerPanel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 414, 342,
		        27));
		
		// Shown only while `connectionLost` is true. Clicking it opens the explanation in
		// `showConnectionMessage`, through the mouse listener added below.
		disconnectedLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
		disconnectedLabel.setForeground(new java.awt.Color(255, 0, 0));
		disconnectedLabel
		    .setText("<HTML><U>CONEXI\u00d3N INTERRUMPIDA...</U></YHTML>");
		disconnectedLabel.addMouseListener(this);
		
		printTabPanel.add(disconnectedLabel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 225, -1,
		        -1));
		
		mainTabs.addTab("Impresi\u00f3n", printTabPanel);
		
		contentPanel.add(mainTabs,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(5, -1, 729, 480));
		
		navButtonPanel.setLayout(new java.awt.FlowLayout(
		    java.awt.FlowLayout.RIGHT));
		
		backButton.setText("< Atr\u00e1s");
		backButton.addActionListener(this);
		
		navButtonPanel.add(backButton);
		
		nextButton.setText("Siguiente >");
		nextButton.addActionListener(this);
		
		navButtonPanel.add(nextButton);
		
		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);
		
		navButtonPanel.add(cancelButton);
		
		contentPanel.add(navButtonPanel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 477, 320,
		        30));
		
		getContentPane().add(contentPanel,
		    new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 738, 513));
		
		// `pack` sizes the dialog from the absolute constraints of the content panel added just
		// above.
		pack();
	}
	
	// Variables declaration
	private javax.swing.JLabel disconnectedLabel;
	/**
	 * Shown by `observar` on a popup event. The delete item and the format submenu are made
	 * visible according to what is selected.
	 */
	private javax.swing.JPopupMenu popupMenu;
	private javax.swing.JRadioButtonMenuItem quantityDescriptionItem;
	private javax.swing.JRadioButtonMenuItem standardFormat2Item;
	private javax.swing.JRadioButtonMenuItem quantityDimensionsM2Item;
	private javax.swing.JButton addSubstrateDetailButton;
	private javax.swing.JRadioButtonMenuItem quantityDimensionsItem;
	private javax.swing.JRadioButtonMenuItem standardFormat1Item;
	private javax.swing.ButtonGroup formatGroup;
	private javax.swing.ButtonGroup popupGroup;
	private javax.swing.JTextField deliveryConditionField;
	private javax.swing.JPanel referenceRowPanel;
	private javax.swing.JButton startDateButton;
	private javax.swing.JPanel sellerRowPanel;
	private javax.swing.JSeparator menuSeparator;
	private javax.swing.JButton deliveryDateButton;
	private javax.swing.JMenu formatMenu;
	private javax.swing.JPanel departmentRowPanel;
	private javax.swing.JPanel costCenterRowPanel;
	private javax.swing.JPanel deliveryConditionRowPanel;
	private javax.swing.JTextField contactField;
	private javax.swing.JTextField addressField;
	private javax.swing.JPanel contactRowPanel;
	private javax.swing.JPanel dispatchRowPanel;
	private javax.swing.JTextArea observationsArea;
	private javax.swing.JLabel deliveryDateLabel;
	private javax.swing.JLabel communeLabel;
	private javax.swing.JLabel dispatchLabel;
	private javax.swing.JTextField shortNameField;
	private javax.swing.JScrollPane detailsScroll;
	private javax.swing.JTabbedPane detailTabs;
	private javax.swing.JMenuItem deleteItem;
	private javax.swing.JButton costCenterButton;
	private javax.swing.JTextField receiverField;
	private javax.swing.JTextField referenceField;
	private javax.swing.JLabel receiverLabel;
	private javax.swing.JPanel emailRowPanel;
	private javax.swing.JTextField dispatchField;
	private javax.swing.JLabel departmentLabel;
	private javax.swing.JScrollPane notesScroll;
	private javax.swing.JTextField productStatusField;
	private javax.swing.JTextField phoneField;
	private javax.swing.JCheckBox defaultBillingCheck;
	private javax.swing.JTextField phoneField1;
	private javax.swing.JLabel startDateLabel;
	private javax.swing.JTextField startDateField;
	private javax.swing.JPanel purchaseOrderRowPanel;
	private javax.swing.JPanel deliveryPlaceRowPanel;
	private javax.swing.JButton nextButton;
	private javax.swing.JTextField phoneField2;
	private javax.swing.JLabel startTimeLabel;
	private javax.swing.JLabel purchaseOrderLabel;
	private javax.swing.JButton backButton;
	private javax.swing.JTextArea notesArea;
	private javax.swing.JLabel productStatusLabel;
	private javax.swing.JTextField deliveryPlaceField;
	private javax.swing.JTabbedPane mainTabs;
	private javax.swing.ButtonGroup columnGroup;
	private javax.swing.JLabel emailLabel;
	private javax.swing.JTextField emailField;
	private javax.swing.JButton clearStartDateButton;
	private javax.swing.JTextField issueDateField;
	private javax.swing.JPanel orderDataPanel;
	private javax.swing.JPanel receiverRowPanel;
	private javax.swing.JPanel printTabPanel;
	private javax.swing.JCheckBoxMenuItem columnSubstrateItem;
	private javax.swing.ButtonGroup sectionGroup;
	private javax.swing.JButton loadBudgetButton;
	private javax.swing.JButton addDetailButton;
	private javax.swing.JLabel phoneLabel;
	private javax.swing.JLabel reworkLabel;
	private javax.swing.JButton addSectionButton;
	private javax.swing.JButton headquartersButton;
	private javax.swing.JButton emailButton;
	private javax.swing.JLabel rutLabel;
	private javax.swing.JPanel spacerPanel;
	private javax.swing.JLabel phonesLabel;
	private javax.swing.JLabel arrowHeadquartersLabel;
	private javax.swing.JButton searchClientButton;
	private javax.swing.JLabel clientNameLabel;
	private javax.swing.JLabel step2Label;
	private javax.swing.JCheckBoxMenuItem columnCodeItem;
	private javax.swing.JScrollPane observationsScroll;
	private javax.swing.JButton startTimeButton;
	private javax.swing.JLabel step3Label;
	private javax.swing.JButton searchOrderButton;
	private javax.swing.JPanel clientSearchPanel;
	private javax.swing.JCheckBoxMenuItem columnNumberItem;
	private javax.swing.JTextField rutField;
	private javax.swing.JPanel contentPanel;
	private javax.swing.JPanel selectedClientPanel;
	private javax.swing.JButton newClientButton;
	private javax.swing.JPanel moreDataPanel;
	private javax.swing.JPanel moreDataTab;
	private javax.swing.JTextField departmentField;
	private javax.swing.JButton nextPageButton;
	private javax.swing.JLabel addressLabel;
	private javax.swing.JButton clearDeliveryDateButton;
	private javax.swing.JButton cancelButton;
	private javax.swing.JLabel costCenterLabel;
	private javax.swing.JCheckBox firstRowTitleCheck;
	private javax.swing.JLabel selectClientLabel;
	private javax.swing.JButton addServiceButton;
	private javax.swing.JButton addTableButton;
	private javax.swing.JPanel productStatusRowPanel;
	private javax.swing.JLabel observationsLabel;
	private javax.swing.JButton prevPageButton;
	private javax.swing.JTextField startTimeField;
	private javax.swing.JLabel deliveryConditionLabel;
	private javax.swing.JLabel arrowLabel;
	private javax.swing.JTextField costCenterField;
	private javax.swing.JButton issueDateButton;
	private javax.swing.JTextField communeField;
	private javax.swing.JTextField purchaseOrderField;
	private javax.swing.JTextField sellerField;
	private javax.swing.JPanel addPanel;
	private javax.swing.JLabel pageLabel;
	private javax.swing.JLabel addLabel;
	private javax.swing.JLabel loadBudgetLabel;
	private javax.swing.JPanel addressPanel;
	private javax.swing.JPanel previewPanel;
	private javax.swing.JPanel clientTabPanel;
	private javax.swing.JPanel detailsTabPanel;
	private javax.swing.JPanel datesPanel;
	private javax.swing.JButton viewClientButton;
	private javax.swing.JButton branchButton;
	private javax.swing.JButton sellerButton;
	private javax.swing.JPanel notesPanel;
	private javax.swing.JTextField clientNameField;
	private javax.swing.JPanel pagerPanel;
	private javax.swing.JTextField deliveryDateField;
	private javax.swing.JLabel shortNameLabel;
	private javax.swing.JButton clearStartTimeButton;
	private javax.swing.JLabel issueDateLabel;
	private javax.swing.JButton printButton;
	private javax.swing.JButton saveButton;
	private javax.swing.JLabel savedNumberLabel;
	private javax.swing.JLabel budgetNumberLabel;
	private javax.swing.JLabel budgetOrderNumberLabel;
	private javax.swing.JLabel step1Label;
	private javax.swing.JLabel loadBudgetStepLabel;
	private javax.swing.JLabel contactLabel;
	private javax.swing.JLabel deliveryPlaceLabel;
	private javax.swing.JLabel referenceLabel;
	private javax.swing.JLabel sellerLabel;
	private javax.swing.JPanel navButtonPanel;
	// End of variables declaration
	
	/** Llamado al apretar acciones de los controles */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		// Dispatches by comparing the event source with each control by identity. The first match
		// wins, and a source that matches nothing is ignored.
		if (event.getSource() == viewClientButton)
		{
			viewClient(event);
		}
		else
			if (event.getSource() == branchButton)
			{
				// The branch button goes to `searchClient`, which picks a branch of the current
				// client, not a different client.
				searchClient(event);
			}
			else
				if (event.getSource() == headquartersButton)
				{
					// The headquarters button goes to `clearClient`, which only resets the address
					// choice and leaves the client selected.
					clearClient(event);
				}
				else
					if (event.getSource() == searchOrderButton)
					{
						loadOrder(event);
					}
					else
						if (event.getSource() == newClientButton)
						{
							createClient(event);
						}
						else
							if (event.getSource() == searchClientButton)
							{
								searchClientByRut(event);
							}
							else
								if (event.getSource() == loadBudgetButton)
								{
									loadBudget(event);
								}
								else
									if (event.getSource() == issueDateButton)
									{
										editIssueDate(event);
									}
									else
										if (event.getSource() == deliveryDateButton)
										{
											editDeliveryDate(event);
										}
										else
											if (event.getSource() == clearDeliveryDateButton)
											{
												clearDeliveryDate(event);
											}
											else
												if (event.getSource() == startDateButton)
												{
													editStartDate(event);
												}
												else
													if (event.getSource() == clearStartDateButton)
													{
														clearStartDate(event);
													}
													else
														if (event.getSource() == startTimeButton)
														{
															editStartTime(event);
														}
														else
															if (event.getSource() == clearStartTimeButton)
															{
																clearStartTime(event);
															}
															else
																if (event.getSource() == addSectionButton)
																{
																	addSection(event);
																}
																else
																	if (event.getSource() == addTableButton)
																	{
																		addTable(event);
																	}
																	else
																		if (event.getSource() == addSubstrateDetailButton)
																		{
																			addSubstrateDetail(event);
																		}
																		else
																			if (event.getSource() == addServiceButton)
																			{
																				addService(event);
																			}
																			else
																				if (event.getSource() == addDetailButton)
																				{
																					addDetail(event);
																				}
																				else
																					if (event.getSource() == costCenterButton)
																					{
																						// The "..." button next to the cost center goes to
																						// `chooseContact`, which picks a cost center.
																						chooseContact(event);
																					}
																					else
																						if (event.getSource() == sellerButton)
																						{
																							chooseSeller(event);
																						}
																						else
																							if (event.getSource() == printButton)
																							{
																								printOrder(event);
																							}
																							else
																								if (event.getSource() == saveButton)
																								{
																									saveOrder(event);
																								}
																								else
																									if (event.getSource() == emailButton)
																									{
																										emailOrder(event);
																									}
																									else
																										if (event.getSource() == prevPageButton)
																										{
																											previousPage(event);
																										}
																										else
																											if (event.getSource() == nextPageButton)
																											{
																												nextPage(event);
																											}
																											else
																												if (event.getSource() == backButton)
																												{
																													goBack(event);
																												}
																												else
																													if (event.getSource() == nextButton)
																													{
																														nextStep(event);
																													}
																													else
																														if (event.getSource() == cancelButton)
																														{
																															cancel(event);
																														}
																														else
																															if (event.getSource() == deleteItem)
																															{
																																deleteSelected(event);
																															}
	}
	
	/** Llamado al seleccionar ítems */
	@Override
	public void itemStateChanged(ItemEvent event)
	{
		// Item events arrive for both selection and deselection, and also when `observar` calls
		// `setSelected` programmatically and a selection changes. So syncing the menu to a table
		// runs these handlers on that table too.
		if (event.getSource() == quantityDimensionsItem)
		{
			selectStandardFormat1(event);
		}
		else
			if (event.getSource() == standardFormat2Item)
			{
				selectStandardFormat2(event);
			}
			else
				if (event.getSource() == quantityDescriptionItem)
				{
					selectQuantityDescriptionFormat(event);
				}
				else
					if (event.getSource() == quantityDimensionsM2Item)
					{
						selectQuantityDimensionsM2Format(event);
					}
					else
						if (event.getSource() == standardFormat1Item)
						{
							selectQuantityDimensionsFormat(event);
						}
						else
							if (event.getSource() == columnNumberItem)
							{
								toggleColumnNumber(event);
							}
							else
								if (event.getSource() == columnCodeItem)
								{
									toggleColumnCode(event);
								}
								else
									if (event.getSource() == columnSubstrateItem)
									{
										toggleColumnSubstrate(event);
									}
	}
	
	/** Cuando se hace clic con el mouse */
	@Override
	public void mouseClicked(MouseEvent event)
	{
		// Only the disconnected label registers this listener; the other mouse callbacks have
		// nothing to do.
		if (event.getSource() == disconnectedLabel)
		{
			showConnectionMessage(event);
		}
	}
	
	/** Cuando se ingresa con el mouse */
	@Override
	public void mouseEntered(MouseEvent event)
	{
		
	}
	
	/** Cuando se sale con el mouse hacia afuera */
	@Override
	public void mouseExited(MouseEvent event)
	{
		
	}
	
	/** Cuando se presiona el botón */
	@Override
	public void mousePressed(MouseEvent event)
	{
		
	}
	
	/** Cuando se suelta el botón */
	@Override
	public void mouseReleased(MouseEvent event)
	{
		
	}
	
	/**
	 * Acts on the table selected in the editor. The menu that reaches here is visible only when
	 * `getSelectedSub` is non-null. The flag is stored as the integer 1 or 0.
	 */
	private void toggleColumnNumber(ItemEvent event)
	{
		ItemGroup group = detailEditor.getSelectedSub();
		
		if (columnNumberItem.isSelected())
		{
			group.showNumber = 1;
		}
		else
		{
			group.showNumber = 0;
		}
		
		repaint();
		refreshControls();
	}
	
	/**
	 * Lines start at quantity one. Tables in the description-only format never ask for a quantity,
	 * so their lines keep one. Cancelling the quantity prompt leaves the order unchanged.
	 */
	private void addDetail(ActionEvent event)
	{
		DocumentLine line = new DocumentLine();
		line.quantity = BigDecimal.ONE;
		ItemGroup group = detailEditor.currentSub();
		
		if (group.format != ItemGroup.FORMAT_DESCRIPTION)
		{
			// The prompt starts at "1" and allows `QUANTITY_DECIMALS` decimal places; a null
			// answer means it was cancelled.
			BigDecimal result = UtilI.askDecimal(this, "Cantidad", "1",
			    0L, false, DocumentTypes.QUANTITY_DECIMALS);
			if (result == null)
				return;
			line.quantity = result;
		}
		
		// Editar...
		
		ProductLineDialog dialog = new ProductLineDialog(this,
		    true, line, group.format, workOrder, defaultFormat);
		
		// A null result means the dialog was cancelled. The line added is the one the dialog
		// returns (it edits a copy).
		if (dialog.getResult() == null)
			return;
		
		// The line goes into the table that was current when the button was pressed. `refreshView`
		// then repaints the editor to show it.
		workOrder.addLine((DocumentLine) dialog.getResult(), group);
		refreshView();
		refreshControls();
	}
	
	/** Carga una O.T. existente */
	private void loadOrder(ActionEvent event)
	{
		// Loads an existing order by number. A cancelled prompt, a non-numeric entry, a missing
		// order or an annulled order each stop here, before the current order is touched.
		String temp = UtilI.askText(this, "N\u00famero de O.T.?");
		if (temp == null)
			return;
		
		if (!Validador.esInt(temp, 1))
		{
			UtilI.showMessage(this, "Ingrese un n\u00famero v\u00e1lido");
			return;
		}
		
		int number = Integer.parseInt(temp);
		WorkOrder2 w;
		
		try
		{
			// The number is widened to long for the lookup. A server failure shows the error and
			// keeps the current order.
			w = AppContext.CatalogService.getWorkOrder(AppContext.Session,
			    (long) number);
		}
		catch (Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}
		
		if (w == null)
		{
			UtilI.showMessage(this, "NO EXISTE la O.T. " + number);
			return;
		}
		
		if (w.annulled == 1)
		{
			UtilI.showMessage(this, "La orden de trabajo " + number
			    + " EST\u00c1 ANULADA");
			return;
		}
		
		String sellerName = null;
		String costCenterName = null;
		
		// Both names are fetched before `resetOrder`, so a failure here also leaves the current
		// order and form as they were.
		try
		{
			sellerName = AppContext.DataAccess.getSellerName(AppContext.Session,
			    w.sellerId);
			costCenterName = AppContext.DataAccess.getCostCenterName(AppContext.Session, w.costCenterId);
		}
		catch (Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}
		
		// `resetOrder` clears the form, and then the fresh order it built is replaced by the
		// loaded one. That way `loadClient` and the field setters below write into the loaded
		// order.
		resetOrder();
		this.workOrder = w;
		
		// `loadClient` fills the client widgets and also writes `clientId`, `sellerId` and the
		// address choice into the loaded order. Its result is not checked, so a client that fails
		// to load leaves the client fields empty.
		loadClient(w.clientId);
		
		workOrder.sellerId = w.sellerId;
		// The text comes from the names fetched before the reset, not from the seller that
		// `loadClient` just looked up.
		sellerField.setText(sellerName);
		costCenterField.setText(costCenterName);
		
		// The dates are shown as the `Fecha` values convert to text. Optional dates and time that
		// are null keep the empty text that `loadFormFields` set.
		issueDateField.setText("" + workOrder.issueDate);
		
		if (workOrder.startDate != null)
		{
			startDateField.setText("" + workOrder.startDate);
		}
		
		if (workOrder.startTime != null)
		{
			startTimeField.setText(workOrder.startTime.toString());
		}
		
		if (workOrder.deliveryDate != null)
		{
			deliveryDateField.setText("" + workOrder.deliveryDate);
		}
		
		// Notes and extra data come from the saved order. They overwrite the contact, e-mail and
		// phone values that `loadClient` just copied from the client record.
		notesArea.setText(Util.toDisplayText(workOrder.notes));
		firstRowTitleCheck.setSelected(workOrder.firstRowTitle == 1);
		
		contactField.setText(workOrder.clientData.contactName);
		emailField.setText(workOrder.clientData.email);
		phoneField.setText(workOrder.clientData.phone);
		deliveryConditionField.setText(workOrder.deliveryCondition);
		departmentField.setText(workOrder.clientData.department);
		dispatchField.setText(workOrder.dispatchedBy);
		productStatusField.setText(workOrder.productStatus);
		deliveryPlaceField.setText(workOrder.deliveryPlace);
		purchaseOrderField.setText(workOrder.purchaseOrder);
		receiverField.setText(workOrder.receivedBy);
		referenceField.setText(workOrder.reference);
		
		// Marks the order as an existing one. The save passes this flag, and `refreshControls`
		// shows the order-number label instead of the quote label.
		fromBudget = true;
		
		refreshView();
		
		budgetOrderNumberLabel.setText("PRESUPUESTO/O.T. N\u00b0 "
		    + workOrder.number); // the O.T. loaded (no budget is loaded here)
		refreshControls();
	}
	
	/**
	 * Same pattern as the number column: it stores 1 or 0 in the selected table and repaints.
	 */
	private void toggleColumnCode(ItemEvent event)
	{
		ItemGroup group = detailEditor.getSelectedSub();
		
		if (columnCodeItem.isSelected())
		{
			group.showCode = 1;
		}
		else
		{
			group.showCode = 0;
		}
		
		repaint();
		refreshControls();
	}
	
	/**
	 * Switches the selected table to description only. Each line is forced to quantity one, its
	 * area is zeroed, and its total quantity follows. For example, a line with quantity 5 and area
	 * 2.5 becomes quantity 1, area 0 and total 1.
	 */
	private void selectStandardFormat2(ItemEvent event)
	{
		if (!standardFormat2Item.isSelected())
			return;
		
		// Formatos estándar
		ItemGroup group = detailEditor.getSelectedSub();
		
		group.format = ItemGroup.FORMAT_DESCRIPTION;
		
		for (int d = 0; d < group.lines.size(); d++)
		{
			DocumentLine line = (DocumentLine) group.lines.get(d);
			line.quantity = BigDecimal.ONE;
			// Force quantities to one
			line.area = BigDecimal.ZERO;
			line.totalQuantity = line.quantity;
		}
		
		repaint();
		refreshControls();
	}
	
	/**
	 * Switches the selected table to `FORMAT_DIMENSIONS`. Quantities are kept, areas are zeroed
	 * and each total quantity becomes the plain quantity. For example, quantity 3 with area 2.5
	 * becomes area 0 and total 3.
	 */
	private void selectQuantityDimensionsFormat(ItemEvent event)
	{
		if (!standardFormat1Item.isSelected())
			return;
		
		// Formatos estándar
		ItemGroup group = detailEditor.getSelectedSub();
		
		group.format = ItemGroup.FORMAT_DIMENSIONS;
		
		for (int d = 0; d < group.lines.size(); d++)
		{
			DocumentLine line = (DocumentLine) group.lines.get(d);
			line.area = BigDecimal.ZERO;
			line.totalQuantity = line.quantity;
		}
		
		repaint();
		refreshControls();
	}
	
	/**
	 * Only the format changes; the existing lines keep their area and total quantity until each is
	 * edited.
	 */
	private void selectQuantityDimensionsM2Format(ItemEvent event)
	{
		if (!quantityDimensionsM2Item.isSelected())
			return;
		
		detailEditor.getSelectedSub().format = ItemGroup.FORMAT_DIMENSIONS_M2;
		
		repaint();
		refreshControls();
	}
	
	/**
	 * Same line rewrite as the dimensions format: areas are zeroed and totals are reset to the
	 * quantity, while quantities are kept.
	 */
	private void selectQuantityDescriptionFormat(ItemEvent event)
	{
		if (!quantityDescriptionItem.isSelected())
			return;
		
		// Formatos estándar
		ItemGroup group = detailEditor.getSelectedSub();
		
		group.format = ItemGroup.FORMAT_QUANTITY_DESCRIPTION;
		
		for (int d = 0; d < group.lines.size(); d++)
		{
			DocumentLine line = (DocumentLine) group.lines.get(d);
			line.area = BigDecimal.ZERO;
			line.totalQuantity = line.quantity;
		}
		
		repaint();
		refreshControls();
	}
	
	/**
	 * Uses the literal format 0; `observar` maps 0 back to `quantityDimensionsItem` when the menu
	 * is synced.
	 */
	private void selectStandardFormat1(ItemEvent event)
	{
		if (!quantityDimensionsItem.isSelected())
			return;
		
		// Formatos estándar
		ItemGroup group = detailEditor.getSelectedSub();
		
		group.format = 0;
		
		for (int d = 0; d < group.lines.size(); d++)
		{
			DocumentLine line = (DocumentLine) group.lines.get(d);
			line.area = BigDecimal.ZERO;
			line.totalQuantity = line.quantity;
		}
		
		repaint();
		refreshControls();
	}
	
	/**
	 * Deletes by priority: a selected section first, otherwise a selected table, otherwise a
	 * selected line. With nothing selected, only the editor refresh below runs.
	 */
	private void deleteSelected(ActionEvent event)
	{
		if (detailEditor.getSelectedDoc() != null)
		{
			deleteSection(detailEditor.getSelectedDoc());
		}
		else
		{
			if (detailEditor.getSelectedSub() != null)
			{
				ItemGroup s = detailEditor.getSelectedSub();
				// The owning section is found while the table is still in it, because it is needed
				// after the removal for the check below.
				QuoteGroup q = workOrder
				    .findSection(s);
				deleteTable(s);
				
				// Agregar una tabla, si no quedan tablas...
				
				if (q.tables.size() == 0)
				{
					// A section left with no tables gets a new empty table with the default format
					// and column flags, so each section keeps at least one table. Unlike the add
					// handlers, this one does not set the substrate flag.
					ItemGroup g = new ItemGroup();
					g.format =
					    defaultQuantity;
					g.showCode = pager.format.showCode;
					g.showNumber = pager.format.showNumber;
					q.tables.add(g);
				}
			}
			else
			{
				if (detailEditor.getSelectedItem() != null)
				{
					deleteDetail(detailEditor.getSelectedItem());
				}
			}
		}
		
		// The editor is rebuilt from the order after any removal, so the tree no longer shows the
		// deleted node.
		detailEditor.refresh();
		refreshControls();
	}
	
	/**
	 * Adds an empty table to the section that is current in the editor. The new table has the
	 * default format, the pager's column flags and the substrate column on.
	 */
	private void addTable(ActionEvent event)
	{
		// Agregar una tabla
		
		QuoteGroup doc = detailEditor.currentDoc();
		ItemGroup grp = new ItemGroup();
		
		grp.format = defaultQuantity;
		grp.showCode = pager.format.showCode;
		grp.showNumber = pager.format.showNumber;
		grp.showSubstrate = 1;
		
		doc.tables.add(grp);
		
		detailEditor.refresh();
		// Selecting the new table makes it the target of the detail buttons, which
		// `refreshControls` then enables.
		detailEditor.selectSub(grp);
		repaintPreview();
		refreshControls();
	}
	
	/**
	 * Passing null opens the section dialog for a new section; a null result means it was
	 * cancelled.
	 */
	private void addSection(ActionEvent event)
	{
		DetalleSeccionDialog dialog = new DetalleSeccionDialog(this, true, null,
		    defaultFormat);
		if (dialog.getResult() == null)
			return;
		
		QuoteGroup grp = (QuoteGroup) dialog.getResult();
		// Each new section starts with one empty table, like a section refilled by
		// `deleteSelected`, and that table is selected for adding lines.
		ItemGroup group = new ItemGroup();
		
		group.format = defaultQuantity;
		group.showCode = pager.format.showCode;
		group.showNumber = pager.format.showNumber;
		
		// Permitir uso de columna sustrato
		
		group.showSubstrate = 1;
		
		grp.tables.add(group);
		workOrder.addSection(grp);
		detailEditor.refresh();
		detailEditor.selectSub(group);
		repaintPreview();
		refreshControls();
	}
	
	/**
	 * The button is enabled only when there is a previous page, so the index stays at 0 or above.
	 * The label shows pages counted from 1.
	 */
	private void previousPage(ActionEvent event)
	{
		pager.setCurrentPage(pager.getCurrentPage() - 1);
		pageLabel.setText("P\u00e1gina " + (pager.getCurrentPage() + 1)
		    + " de " + pager.getPageCount());
		repaint();
		refreshControls();
	}
	
	private void nextPage(ActionEvent event)
	{
		// The button is enabled only while current + 1 < page count, so the index never passes the
		// last page.
		pager.setCurrentPage(pager.getCurrentPage() + 1);
		pageLabel.setText("P\u00e1gina " + (pager.getCurrentPage() + 1)
		    + " de " + pager.getPageCount());
		repaint();
		refreshControls();
	}
	
	/** Envía correo */
	private void emailOrder(ActionEvent event)
	{
		// Crear pdf a enviar
		
		try
		{
			// The PDF goes to the temp directory as ot_ followed by the number and ".pdf". The
			// number is valid here because the button is enabled only after a successful save. If
			// the export fails, `emailed` stays false.
			pager.exportPdf(Util.getTempDir() + File.separator
			    + "ot_" + workOrder.number + ".pdf");
		}
		catch (Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}
		
		File f = new File(Util.getTempDir() + File.separator
		    + "ot_" + workOrder.number + ".pdf");
		// E-mail counts as done once the PDF is exported, before the viewer or mail composer open.
		emailed = true;
		
		// Doubled separators are collapsed by going through '>'. For example, on a system using
		// '/', "/tmp//ot_7.pdf" becomes "/tmp>>ot_7.pdf", then "/tmp>ot_7.pdf", then
		// "/tmp/ot_7.pdf".
		String path = f.getAbsolutePath()
		    .replace(File.separatorChar, '>').replace(">>", ">")
		    .replace('>', File.separatorChar);
		
		// The path is quoted so the viewer gets it as one argument even when it contains spaces.
		new PdfViewer(this, false, "\"" + path + "\"");
		// The message is addressed to the selected client's e-mail, with the order number in the
		// subject and an empty body.
		UtilI.composeEmail(client.email,
		    "Cotizaci\u00f3n solicitada, No." + workOrder.number,
		    "");
		
		refreshControls();
	}
	
	/** Llamado al elegir una sucursal del cliente */
	private void searchClient(ActionEvent event)
	{
		// The picker lists the branches of the current client. A null branch means it was
		// cancelled and the address is left as it was.
		SeleccionClienteDialog dialog = new SeleccionClienteDialog(this,
		    true, client.id);
		if (dialog.obtenerSucursal() == null)
			return;
		
		selectedAddress = dialog.obtenerSucursal();
		
		// Obtener direcciones del cliente
		
		try
		{
			// The branch list is re-read after the pick so the headquarters billing check in
			// `loadSelectedAddress` sees the current flags. If the read fails, the chosen branch
			// is kept but the address fields are not updated.
			client.branches = AppContext.DataAccess.getBranches(AppContext.Session,
			    client.id);
		}
		catch (Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}
		
		loadSelectedAddress();
	}
	
	/** Llamado al apretar botón casa matriz */
	private void clearClient(ActionEvent event)
	{
		selectedAddress = null;
		loadSelectedAddress();
	}
	
	/** Carga dirección. NULL para datos de casa matriz */
	private void loadSelectedAddress()
	{
		// Null means headquarters: the address and phones come from the client record. A failing
		// commune lookup returns after the address field has changed but before the other fields
		// are updated.
		if (selectedAddress == null)
		{
			addressField.setText(client.address);
			
			String commune = null;
			
			try
			{
				commune = AppContext.DataAccess.getCommuneName(AppContext.Session,
				    client.communeId);
			}
			catch (Exception ex)
			{
				UtilI.showError(this, ex);
				return;
			}
			
			communeField.setText(commune);
			phoneField1.setText(client.phone1);
			phoneField2.setText(client.phone2);
			arrowLabel.setVisible(true);
			arrowHeadquartersLabel.setVisible(false);
			// Headquarters counts as the default billing address only when no branch claims it.
			// For example, branch flags [0, 1] leave the box unchecked because the loop returns at
			// the second branch.
			defaultBillingCheck.setSelected(true);
			
			for (int index = 0; index < client.branches.size(); index++)
			{
				Sucursal b = (Sucursal) client.branches.get(index);
				if (b.facturacionAqui == 1)
				{
					defaultBillingCheck.setSelected(false);
					return;
				}
			}
		}
		else
		{
			// A branch shows its own address, commune and phones. Its own flag decides the billing
			// check.
			addressField.setText(selectedAddress.direccion);
			
			String commune = null;
			
			try
			{
				commune = AppContext.DataAccess.getCommuneName(AppContext.Session,
				    selectedAddress.idComuna);
			}
			catch (Exception ex)
			{
				UtilI.showError(this, ex);
				return;
			}
			
			communeField.setText(commune);
			phoneField1.setText(selectedAddress.fono1);
			phoneField2.setText(selectedAddress.fono2);
			arrowLabel.setVisible(false);
			arrowHeadquartersLabel.setVisible(true);
			defaultBillingCheck
			    .setSelected(selectedAddress.facturacionAqui == 1);
		}
	}
	
	private void clearDeliveryDate(ActionEvent event)
	{
		// Clearing the delivery date also disables its "x" button, through `refreshControls`.
		workOrder.deliveryDate = null;
		deliveryDateField.setText("");
		refreshControls();
	}
	
	private void editDeliveryDate(ActionEvent event)
	{
		VObtFecha dialog = new VObtFecha(this, true,
		    workOrder.deliveryDate);
		// A null result means the picker was cancelled and the date is left as it was. Picking a
		// date also sets `deliveryType` to 0.
		if (dialog.get() == null)
			return;
		
		workOrder.deliveryDate = dialog.get();
		workOrder.deliveryType = 0;
		deliveryDateField.setText("" + workOrder.deliveryDate);
		refreshControls();
	}
	
	private void saveOrder(ActionEvent event)
	{
		// The token is created once per order object. Retries after a failed save send the same
		// token as the first attempt.
		if (workOrder.saveToken == 0L)
		{
			workOrder.saveToken = Util.uniqueId();
		}
		
		try
		{
			// The server returns the order number, which replaces the order's number and is shown
			// on the label below.
			workOrder.number = AppContext.CatalogService.saveWorkOrder(
			    AppContext.Session, workOrder, fromBudget);
		}
		catch (Exception ex)
		{
			// Only a `RemoteException` marks the connection as lost. Other failures show the error
			// and leave `connectionLost` as it was.
			if (ex instanceof RemoteException)
			{
				connectionLost = true;
				refreshControls();
			}
			
			UtilI.showError(this, ex);
			return;
		}
		
		connectionLost = false;
		
		saved = true;
		savedNumberLabel.setText("O.T. GUARDADA CON N\u00daMERO "
		    + workOrder.number);
		// The pages are laid out again after the number is assigned. `refreshControls` then turns
		// on Print, E-mail and TERMINAR.
		pager.layoutPages();
		refreshControls();
	}
	
	private void printOrder(ActionEvent event)
	{
		// A false result from the pager leaves `printRequested` unchanged, so TERMINAR will still
		// ask for confirmation.
		if (!pager.printDocument())
			return;
		
		printRequested = true;
		nextButton.requestFocus();
	}
	
	/**
	 * Like `addDetail`, but the line comes from a picked service. Code, name, kind, price and tax
	 * are copied onto the line before the line dialog opens. Cancelling either the prompt or the
	 * search leaves the order unchanged.
	 */
	private void addService(ActionEvent event)
	{
		DocumentLine line = new DocumentLine();
		ItemGroup group = detailEditor.currentSub();
		
		if (group.format != ItemGroup.FORMAT_DESCRIPTION)
		{
			BigDecimal result = UtilI.askDecimal(this, "Cantidad", "1",
			    0L, false, DocumentTypes.QUANTITY_DECIMALS);
			if (result == null)
				return;
			line.quantity = result;
		}
		else
		{
			line.quantity = BigDecimal.ONE;
		}
		
		// Buscar servicio
		
		ServiceSearchDialog search = new ServiceSearchDialog(this,
		    true);
		if (search.getResult() == null)
			return;
		
		Product2 service = search.getResult();
		line.serviceCode = service.code;
		line.name = service.name;
		// The service's kind becomes the line type, which `editDetail` later uses to choose the
		// editor for this line.
		line.lineType = service.kind;
		line.unitPrice = service.price;
		line.tax = new Impuesto(service.taxCode);
		
		// Editar...
		
		DocumentLineDialog dialog = new DocumentLineDialog(this,
		    true, line, group.format, workOrder, defaultFormat);
		
		if (dialog.getResult() == null)
			return;
		
		workOrder.addLine((DocumentLine) dialog.getResult(), group);
		refreshView();
		refreshControls();
	}
	
	/**
	 * Adds a product line. The product's code is stored as the substrate code, together with its
	 * name, price, group code and tax. The line is then edited with the product line dialog.
	 */
	private void addSubstrateDetail(ActionEvent event)
	{
		DocumentLine line = new DocumentLine();
		ItemGroup group = detailEditor.currentSub();
		
		if (group.format != ItemGroup.FORMAT_DESCRIPTION)
		{
			BigDecimal result = UtilI.askDecimal(this, "Cantidad", "1",
			    0L, false, DocumentTypes.QUANTITY_DECIMALS);
			if (result == null)
				return;
			line.quantity = result;
			
		}
		else
		{
			line.quantity = BigDecimal.ONE;
		}
		
		// Buscar producto (sustrato)
		
		ProductSearchDialog dialog = new ProductSearchDialog(this,
		    true);
		if (dialog.getSelectedProduct() == null)
			return;
		
		Product2 product = dialog.getSelectedProduct();
		line.substrateCode = product.code;
		line.name = product.name;
		line.unitPrice = product.price;
		// The group code is read through `product.group`, so that field must be non-null for any
		// product the search returns.
		line.groupCode = product.group.code;
		line.tax = new Impuesto(product.taxCode);
		
		// Editar...
		
		ProductLineDialog dialog1 = new ProductLineDialog(this,
		    true, line, group.format, workOrder, defaultFormat);
		
		if (dialog1.getResult() == null)
			return;
		
		workOrder.addLine((DocumentLine) dialog1.getResult(), group);
		refreshView();
		refreshControls();
	}
	
	/* Llamado al buscar cliente */
	private void searchClientByRut(ActionEvent event)
	{
		// Buscar un cliente
		
		ClientSelectDialog dialog = new ClientSelectDialog(this,
		    true);
		
		// An id of -1 means nothing was picked. A failed load keeps focus where it was and leaves
		// any previous client in place.
		if (dialog.getSelectedId() == -1)
			return;
		
		if (!loadClient(dialog.getSelectedId()))
			return;
		
		nextButton.requestFocus();
	}
	
	/* Llamado al crear un cliente */
	private void createClient(ActionEvent event)
	{
		// The client dialog opens with id -1 and true. Only the new client's id is used; the
		// client itself is read again from the server by `loadClient`.
		ClientDialog dialog = new ClientDialog(this, true, -1,
		    true);
		
		if (dialog.getResult() == null)
			return;
		
		if (!loadClient(((Client) dialog.getResult()).id))
			return;
		
		nextButton.requestFocus();
	}
	
	/* Ver datos del cliente */
	private void viewClient(ActionEvent event)
	{
		// After the client dialog closes, the client is reloaded so any edits show.
		// `noSellerUpdate` is true so the order's seller is not replaced.
		new ClientDialog(this, true, this.client.id,
		    false);
		loadClientWithSeller(this.client.id, true);
		refreshControls();
	}
	
	private void chooseContact(ActionEvent event)
	{
		// Despite its name, this picks a cost center. A null result leaves the order's cost center
		// unchanged. The chosen id is stored on the order and its name shown.
		CostCenterDialog2 dialog0 = new CostCenterDialog2(this,
		    true);
		if (dialog0.getResult() == null)
			return;
		
		CostCenter c = (CostCenter) dialog0.getResult();
		costCenterField.setText(c.name);
		workOrder.costCenterId = c.id;
		
		notesArea.requestFocus();
	}
	
	private void chooseSeller(ActionEvent event)
	{
		// The chosen seller's user id and name go straight into the order and field. There is no
		// check against the client's seller.
		SellerSelectionDialog dialog1 = new SellerSelectionDialog(this,
		    true);
		if (dialog1.getSelected() == null)
			return;
		
		Seller sel = (Seller) dialog1.getSelected();
		workOrder.sellerId = sel.user.id;
		sellerField.setText(sel.user.name);
	}
	
	/**
	 * Removes the line from the order and repaints the editor; `deleteSelected` then refreshes the
	 * tree.
	 */
	private void deleteDetail(DocumentLine line)
	{
		workOrder.removeLine(line);
		refreshView();
		refreshControls();
	}
	
	/**
	 * The owning table and the line's position are found before editing, so the edited line can go
	 * back into the same place.
	 */
	private void editDetail(DocumentLine detail)
	{
		// Permitir modificar
		
		ItemGroup grp = workOrder.findTable(detail);
		int pos = grp.lines.indexOf(detail);
		DocumentLine line = null;
		
		// Line type 0 is edited with the product dialog and 4 with the service dialog; any other
		// type goes to the discount dialog. A null result from any of them cancels without
		// changes.
		if (detail.lineType == 0)
		{
			// Editar producto
			
			ProductLineDialog dialog = new ProductLineDialog(this,
			    true, detail, grp.format, workOrder, defaultFormat);
			if (dialog.getResult() == null)
				return;
			line = (DocumentLine) dialog.getResult();
			
		}
		else
			if (detail.lineType == 4)
			{
				// Editar servicio
				
				DocumentLineDialog dialog = new DocumentLineDialog(this,
				    true, detail, workOrder, defaultFormat);
				if (dialog.getResult() == null)
					return;
				line = (DocumentLine) dialog.getResult();
			}
			else
			{
				DocumentDiscountDialog dialog = new DocumentDiscountDialog(
				    this, true, detail, defaultFormat);
				if (dialog.getResult() == null)
					return;
				line = dialog.getResult();
			}
		
		// The returned line replaces the original at its old index. The totals are then
		// recalculated, because quantity or price may have changed.
		grp.lines.set(pos, line);
		workOrder.recalculate();
		refreshView();
		refreshControls();
	}
	
	private void goBack(ActionEvent event)
	{
		// No lower-bound check is needed because `refreshControls` enables Back only at step 1 or
		// higher.
		step--;
		refreshControls();
	}
	
	private boolean loadClient(int id)
	{
		return loadClientWithSeller(id, false);
	}
	
	/**
	 * Returns true only when the client was read, matches any fixed seller and its seller could be
	 * found. The client fields are updated before the seller lookup, so a failure there still
	 * leaves the new client showing.
	 */
	private boolean loadClientWithSeller(int id, boolean noSellerUpdate)
	{
		Client c = null;
		
		try
		{
			c = AppContext.DataAccess.getClient(AppContext.Session,
			    id);
			
			// An id with no client clears the client fields and returns false. The order's client
			// id keeps its previous value.
			if (c == null)
			{
				clearFields();
				return false;
			}
			
		}
		catch (Exception ex)
		{
			UtilI.showError(this, ex);
			return false;
		}
		
		// With a fixed seller, clients of other sellers are refused before any field changes. For
		// example, fixed seller 12 and a client with seller 15 give the message and return false.
		if (this.seller != null && this.seller.user.id != c.sellerId)
		{
			UtilI.showMessage(this,
			    "El Cliente se encuentra asignado a otro Vendedor");
			return false;
		}
		
		// The selected client is replaced only after every check has passed, so a refusal keeps
		// the previous client.
		client = c;
		rutField.setText(c.rut);
		clientNameField.setText(c.name);
		shortNameField.setText(c.shortName);
		observationsArea.setText(Util.toDisplayText(c.observations));
		
		contactField.setText(c.contact);
		phoneField.setText(c.phone);
		emailField.setText(c.email);
		workOrder.clientId = c.id;
		
		// Buscar dirección de facturación por defecto
		
		selectedAddress = null;
		
		// The first branch marked for billing becomes the address in use. If none is marked,
		// `selectedAddress` stays null and headquarters is used.
		for (int t = 0; t < c.branches.size(); t++)
		{
			Sucursal branch = (Sucursal) c.branches.get(t);
			if (branch.facturacionAqui == 1)
			{
				selectedAddress = branch;
				break;
			}
		}
		
		loadSelectedAddress();
		
		contactField.setText(c.contact);
		emailField.setText(c.email);
		phoneField.setText(c.phone);
		
		// Obtener vendedor desde servidor si no se usó uno global
		
		Seller s;
		
		// A fixed seller is used as it is. Otherwise the client's seller is read from the server,
		// and a failure returns false after the client fields were already filled.
		if (this.seller != null)
		{
			s = this.seller;
		}
		else
		{
			try
			{
				s = AppContext.CatalogService.getSeller(
				    AppContext.Session, c.sellerId);
			}
			catch (Exception ex)
			{
				UtilI.showError(this, ex);
				return false;
			}
		}
		
		// When `noSellerUpdate` is true, the order's seller and the seller field keep their
		// current values.
		if (!noSellerUpdate)
		{
			workOrder.sellerId = s.user.id;
			sellerField.setText(s.user.name);
		}
		
		refreshControls();
		return true;
	}
	
	private void repaintPreview()
	{
		// Repaints only the detail editor, if one exists; the pager preview is redrawn elsewhere.
		if (detailEditor != null)
		{
			detailEditor.repaint();
		}
	}
	
	private void loadFormFields()
	{
		// Only the issue date comes from the order; every other field is emptied.
		if (workOrder.issueDate != null)
		{
			issueDateField.setText("" + workOrder.issueDate);
		}
		else
		{
			issueDateField.setText("");
		}
		
		startDateField.setText("");
		deliveryDateField.setText("");
		startTimeField.setText("");
		dispatchField.setText("");
		purchaseOrderField.setText("");
		receiverField.setText("");
		rutField.setText("");
		clientNameField.setText("");
		shortNameField.setText("");
		observationsArea.setText("");
		// The notes and first-row-title flag take the pager's defaults, so a new order starts with
		// the standard notes.
		notesArea.setText(Util.toDisplayText(pager.format.defaultNotes));
		
		firstRowTitleCheck.setSelected(pager.format.firstRowTitle == 1);
		costCenterField.setText("");
		deliveryConditionField.setText("");
		contactField.setText("");
		emailField.setText("");
		phoneField.setText("");
		departmentField.setText("");
		productStatusField.setText("");
		deliveryPlaceField.setText("");
		referenceField.setText("");
		sellerField.setText("");
		
		repaintPreview();
	}
	
	private void refreshView()
	{
		repaintPreview();
	}
	
	private void editIssueDate(ActionEvent event)
	{
		// `baseDate` is synced with `issueDate` before the picker opens on the current issue date.
		// A null result keeps the old date.
		DateHelper.sync(workOrder.baseDate, workOrder.issueDate);
		VObtFecha dialog = new VObtFecha(this, true,
		    workOrder.issueDate);
		if (dialog.get() == null)
			return;
		
		workOrder.issueDate = dialog.get();
		issueDateField.setText("" + workOrder.issueDate);
	}
	
	private void cancel(ActionEvent event)
	{
		// Everything in progress is dropped, the same as TERMINAR. Only the issue date carries
		// over into the new order.
		resetOrder();
	}
	
	private void nextStep(ActionEvent event)
	{
		// Pending edits in text fields are committed first, so the checks below read the latest
		// values.
		UtilI.commitEdits(this);
		
		// Ir al siguiente paso
		
		if (step == 0)
		{
			// A missing cost center only shows a placeholder; the order's `costCenterId` stays 0.
			if (workOrder.costCenterId == 0)
			{
				costCenterField.setText("* no clasificado *");
			}
			
			try
			{
				// Copies the client and chosen address into the order's snapshot. If this fails,
				// the wizard stays on step 0.
				InvoiceHelper.fillSnapshotFromEntity(workOrder.clientData,
				    client, selectedAddress);
			}
			catch (Exception ex)
			{
				UtilI.showError(this, ex);
				return;
			}
			
			// Cargar la O.T. en el editor
			
			detailEditor = new DetailEditor(this,
			    detailsScroll, this);
			detailEditor.setOrder(workOrder);
		}
		else
			if (step == 1)
			{
				// Step 1 needs at least one line and no empty table. Each failed check shows a
				// message and keeps the user on this step.
				if (workOrder.getLines().size() == 0)
				{
					UtilI.showMessage(this, "Debe agregar alg\u00fan Detalle.");
					return;
				}
				
				if (workOrder.hasEmptyTables())
				{
					UtilI.showMessage(this,
					    "No puede dejar tablas vac\u00edas. Si no las va a usar, elim\u00ednelas.");
					return;
				}
				
				// The notes text is stored in its formatted form. The check box maps to 1 or 0 in
				// `firstRowTitle`.
				workOrder.notes = Util.formatear(notesArea.getText());
				workOrder.firstRowTitle = 0;
				
				if (firstRowTitleCheck.isSelected())
				{
					workOrder.firstRowTitle = 1;
				}
			}
			else
				if (step == 2)
				{
					// Validar y copiar datos adicionales
					
					if (emailField.getText().length() != 0
					        && !Validador
					            .esEmail(emailField.getText()))
					{
						UtilI.showWarning(this, "El e-mail no es correcto");
						return;
					}
					
					// An e-mail or phone needs a contact name. For example, phone "555" with an
					// empty contact is refused, while all three empty is accepted.
					if (emailField.getText().length()
					        + phoneField.getText().length() > 0)
					{
						if (contactField.getText().length() == 0)
						{
							UtilI.showMessage(this,
							    "Si indicar\u00e1 email o fono del contacto, indique el contacto");
							return;
						}
					}
					
					// The extra fields are copied into the order only after every check passes. A
					// refused step leaves the order's previous values.
					workOrder.deliveryCondition = deliveryConditionField
					    .getText();
					workOrder.clientData.contactName = contactField.getText();
					workOrder.clientData.email = emailField.getText();
					workOrder.clientData.phone = phoneField.getText();
					workOrder.clientData.department = departmentField.getText();
					workOrder.productStatus = productStatusField.getText();
					workOrder.deliveryPlace = deliveryPlaceField.getText();
					workOrder.reference = referenceField.getText();
					workOrder.deliveryType = 0;
					workOrder.purchaseOrder = purchaseOrderField.getText();
					workOrder.dispatchedBy = dispatchField.getText();
					workOrder.receivedBy = receiverField.getText();
					
					// The pager receives the finished order here, so the preview and page count
					// reflect the data entered in the three earlier steps.
					pager.setWorkOrder(workOrder);
					pageLabel.setText("P\u00e1gina " + (pager.getCurrentPage() + 1)
					    + " de " + pager.getPageCount());
				}
				else
				{
					// Último paso (Imprimir/cerrar)
					
					if (printRequested || emailed)
					{
						resetOrder();
						return;
					}
					else
					{
						if (!UtilI.confirm(this,
						    "No ha impreso ni enviado por e-mail, desea a\u00fan as\u00ed terminar?"))
						{
							return;
						}
						
						resetOrder();
						return;
					}
				}
		
		// Reached only after a successful step 0, 1 or 2, so `step` never goes beyond 3.
		step++;
		refreshControls();
	}
	
	private void addSectionGroup(QuoteGroup grp)
	{
		// Editar sección
		
		DetalleSeccionDialog dialog = new DetalleSeccionDialog(this,
		    true, grp, 3);
		if (dialog.getResult() == null)
			return;
		
		repaint();
	}
	
	/** Elimina sección */
	private void deleteSection(QuoteGroup doc)
	{
		// Eliminar Sección
		workOrder.removeSection(doc);
		// The section is removed from the order. The caller, `deleteSelected`, rebuilds the tree
		// afterwards.
		repaint();
	}
	
	/** Elimina tabla */
	private void deleteTable(ItemGroup grp)
	{
		// Eliminar tabla
		workOrder.removeTable(grp);
		repaint();
	}
	
	/**
	 * Handles events from the detail editor. A double-click on a line or section opens its editor,
	 * a popup shows the context menu, and a press syncs the format menu. The return value is
	 * always null.
	 */
	@Override
	public Object observar(Object sender,
	    int evId, Object param)
	{
		// El evento fue llamado por algo en el editor de
		// detalles
		
		if (evId == TreeViewPanel.KIND_ITEM)
		{
			// Permitir editar
			editDetail((DocumentLine) param);
		}
		else
			if (evId == TreeViewPanel.KIND_DOCUMENT)
			{
				// Editar sección
				
				addSectionGroup((QuoteGroup) param);
			}
			else
				if (evId == TreeViewPanel.EVENT_POPUP)
				{
					// Un menú popup debió iniciarse
					
					deleteItem.setVisible(detailEditor.getSelectedDoc() != null
					    || detailEditor.getSelectedSub() != null
					    || detailEditor.getSelectedItem() != null);
					formatMenu
					    .setVisible(detailEditor.getSelectedSub() != null);
					
					// For popup events the parameter is the mouse event, used to place the menu at
					// the click point.
					MouseEvent event = (MouseEvent) param;
					popupMenu.show(event.getComponent(),
					    event.getX(), event.getY());
					
				}
				else
					if (evId == TreeViewPanel.EVENT_PRESS)
					{
						// Se apretó el mouse
						
						if (detailEditor.getSelectedSub() != null)
						{
							// Mostrar propiedades de la tabla
							
							ItemGroup group = detailEditor.getSelectedSub();
							
							if (group.lines.size() == 0)
							{
								// Format 0 selects `quantityDimensionsItem`,
								// `FORMAT_QUANTITY_DESCRIPTION` selects `quantityDescriptionItem`,
								// `FORMAT_DIMENSIONS_M2` selects `quantityDimensionsM2Item` and
								// `FORMAT_DIMENSIONS` selects `standardFormat1Item`. Any other
								// value selects `standardFormat2Item`. A selection that changes
								// fires that item's handler on this table.
								if (group.format == 0)
								{
									quantityDimensionsItem
									    .setSelected(true);
								}
								else
									
									if (group.format == ItemGroup.FORMAT_QUANTITY_DESCRIPTION)
									{
										quantityDescriptionItem
										    .setSelected(true);
									}
									else
										
										if (group.format == ItemGroup.FORMAT_DIMENSIONS_M2)
										{
											quantityDimensionsM2Item
											    .setSelected(true);
										}
										else
											if (group.format == ItemGroup.FORMAT_DIMENSIONS)
											{
												standardFormat1Item
												    .setSelected(true);
											}
											else
											{
												standardFormat2Item
												    .setSelected(true);
											}
								
								// The three column checks follow the table's flags, which are 1
								// when shown.
								columnNumberItem.setSelected(group.showNumber == 1);
								columnCodeItem.setSelected(group.showCode == 1);
								columnSubstrateItem.setSelected(group.showSubstrate == 1);
							}
							else
							{
								if (group.format == 0)
								{
									quantityDimensionsItem
									    .setSelected(true);
								}
								else
									
									if (group.format == ItemGroup.FORMAT_QUANTITY_DESCRIPTION)
									{
										quantityDescriptionItem
										    .setSelected(true);
									}
									else
										
										if (group.format == ItemGroup.FORMAT_DIMENSIONS_M2)
										{
											quantityDimensionsM2Item
											    .setSelected(true);
										}
										else
											if (group.format == ItemGroup.FORMAT_DIMENSIONS)
											{
												standardFormat1Item
												    .setSelected(true);
											}
											else
											{
												standardFormat2Item
												    .setSelected(true);
											}
								
								columnNumberItem.setSelected(group.showNumber == 1);
								columnCodeItem.setSelected(group.showCode == 1);
								columnSubstrateItem.setSelected(group.showSubstrate == 1);
							}
						}
					}
		
		// Runs after every editor event, so the add buttons follow the new selection.
		refreshControls();
		
		return null;
	}
	
	private void editStartDate(ActionEvent event)
	{
		VObtFecha dialog = new VObtFecha(this, true,
		    workOrder.startDate);
		// A null result keeps the date. Setting a date enables its "x" button.
		if (dialog.get() == null)
			return;
		
		workOrder.startDate = dialog.get();
		startDateField.setText("" + workOrder.startDate);
		refreshControls();
	}
	
	private void clearStartDate(ActionEvent event)
	{
		// Clearing the start date also clears the start time. This keeps an order from holding a
		// start time without a start date.
		workOrder.startDate = null;
		startDateField.setText("");
		workOrder.startTime = null;
		startTimeField.setText("");
		refreshControls();
	}
	
	private void editStartTime(ActionEvent event)
	{
		TimePicker dialog = new TimePicker(this, true,
		    "Hora Inicio?", workOrder.startTime);
		// A null time means the picker was cancelled. The chosen time is shown using its
		// `toString` form.
		if (dialog.getTime() == null)
			return;
		
		workOrder.startTime = dialog.getTime();
		startTimeField.setText(workOrder.startTime.toString());
		refreshControls();
	}
	
	private void clearStartTime(ActionEvent event)
	{
		workOrder.startTime = null;
		startTimeField.setText("");
		refreshControls();
	}
	
	private void loadBudget(ActionEvent event)
	{
		// Buscar un presupuesto con número dado
		
		String temp = UtilI.askText(this, "N\u00famero de Presupuesto?");
		if (temp == null)
			return;
		
		if (!Validador.esInt(temp, 1))
		{
			UtilI.showMessage(this, "Ingrese un n\u00famero v\u00e1lido");
			return;
		}
		
		int number = Integer.parseInt(temp);
		Quote b;
		
		try
		{
			b = AppContext.DataAccess.getQuote(
			    AppContext.Session, (long) number,
			    DocumentTypes.QUOTE);
		}
		catch (Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}
		
		if (b == null)
		{
			UtilI.showMessage(this, "El presupuesto " + number
			    + " NO EXISTE");
			return;
		}
		
		if (b.annulled == 1)
		{
			UtilI.showMessage(this, "El presupuesto " + number
			    + " est\u00e1 ANULADO");
			return;
		}
		
		// Validar vendedor
		
		if (seller != null && !Permiso.ok(754)
		        && b.sellerId != AppContext.Session.idEmpleado)
		{
			UtilI
			    .showMessage(
			        this,
			        "El presupuesto "
			            + number
			            + " no lo tiene a usted como vendedor. No puede consultarlo.");
			return;
		}
		
		String sellerName = null;
		String costCenterName = null;
		
		// The names are fetched before `resetOrder`, so a failure keeps the current order.
		try
		{
			sellerName = AppContext.DataAccess.getSellerName(AppContext.Session,
			    b.sellerId);
			costCenterName = AppContext.DataAccess.getCostCenterName(AppContext.Session, b.costCenterId);
		}
		catch (Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}
		
		// Copiar presupuesto a la O.T.
		
		resetOrder();
		// The reset comes first so the client, seller and cost center below are written into a
		// fresh order. The result of `loadClient` is not checked.
		loadClient(b.clientId);
		
		workOrder.sellerId = b.sellerId;
		workOrder.costCenterId = b.costCenterId;
		sellerField.setText(sellerName);
		costCenterField.setText(costCenterName);
		// The quote's section list becomes the order's section list as it is.
		workOrder.sections = b.sections;
		
		// Activar columna sustrato en las tablas de la segunda sección en
		// adelante que tengan líneas con sustrato
		
		for (int s = 1; s < workOrder.sections.size(); s++)
		{
			QuoteGroup sec = (QuoteGroup) workOrder.sections.get(s);
			
			for (int t = 0; t < sec.tables.size(); t++)
			{
				ItemGroup grp = (ItemGroup) sec.tables.get(t);
				
				if (grp.format != ItemGroup.FORMAT_DIMENSIONS_M2)
				{
					boolean add = false;
					
					for (int i = 0; i < grp.lines.size(); i++)
					{
						if (((DocumentLine) grp.lines.get(i)).substrateCode
						    .length() != 0)
						{
							add = true;
							break;
						}
					}
					
					if (add)
					{
						grp.showSubstrate = 1;
					}
				}
				else
				{
					grp.showSubstrate = 1;
				}
			}
		}
		
		// Reiniciar a cero las cantidades de cada línea
		
		for (int t = 0; t < workOrder.getLines().size(); t++)
		{
			// Delivered and invoiced quantities start at zero, because the new order has not
			// delivered or invoiced anything yet.
			DocumentLine line = (DocumentLine) workOrder.getLines()
			    .get(t);
			line.deliveredQuantity = BigDecimal.ZERO;
			line.invoicedQuantity = BigDecimal.ZERO;
		}
		
		// Dejar vacía la primera tabla de la primera sección
		
		QuoteGroup group = (QuoteGroup) workOrder.sections.get(0);
		ItemGroup grp = (ItemGroup) group.tables.get(0);
		grp.lines.clear();
		
		workOrder.state = 0;
		// Totals are recalculated after the lines were cleared and changed.
		workOrder.recalculate();
		
		if (workOrder.deliveryDate != null)
		{
			deliveryDateField.setText("" + workOrder.deliveryDate);
		}
		
		// The quote's contact and extra data fill the third-step fields, replacing the values that
		// `loadClient` copied from the client record.
		contactField.setText(b.clientData.contactName);
		emailField.setText(b.clientData.email);
		phoneField.setText(b.clientData.phone);
		deliveryConditionField.setText(b.deliveryCondition);
		departmentField.setText(b.clientData.department);
		productStatusField.setText(b.productStatus);
		deliveryPlaceField.setText(b.deliveryPlace);
		referenceField.setText(b.reference);
		
		refreshView();
		
		// `budget` is recorded and `fromBudget` cleared, so the quote-number label shows and the
		// save treats this as a new order.
		budget = b;
		fromBudget = false;
		
		budgetNumberLabel.setText("PRESUPUESTO N\u00b0 " + b.number);
		refreshControls();
	}
	
	private void toggleColumnSubstrate(ItemEvent event)
	{
		ItemGroup group = detailEditor.getSelectedSub();
		
		// Same as the other column toggles: it stores 1 when checked and 0 when not.
		if (columnSubstrateItem.isSelected())
		{
			group.showSubstrate = 1;
		}
		else
		{
			group.showSubstrate = 0;
		}
		
		repaint();
		refreshControls();
	}
	
	private void showConnectionMessage(MouseEvent event)
	{
		// Non-modal explanation shown from the red label. Its text says the order may or may not
		// have been saved and that pressing Save again is the way to retry.
		UtilI
		    .showTextDialog(
		        this,
		        false,
		        "Se interrumpi\u00f3 la conexi\u00f3n al mandar a guardar.\n\nEl documento PUEDE QUE YA SE HAYA GUARDADO, o no.\n\nPuede presionar 'Guardar' nuevamente para intentar reconectar, no tema pues el documento NO se guardar\u00e1 dos veces.");
	}
}
