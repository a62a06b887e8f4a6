/*
 * Swing dialog that queries sales details. The user ticks filters: branch, period, customer,
 * category or product group, item or I.L., seller, cost center and code text. They also choose a
 * sort order, a discount mode and a price view, then run the query through
 * AppContext.ReportService. The Informe it returns fills a detail table and a totals table and can
 * be exported. Each entity filter pairs a check box with a field set by a picker dialog, and the
 * toggle handlers keep a box unticked while its entity is null, so loadReport can read the ids of
 * ticked filters directly. Both constructors can lock the category filter from the session, and
 * without permission 113 they lock the seller to the session employee. The second constructor also
 * preloads filters from ids, where -1 means none, and runs the query at once.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Client;
import facturacion.ent.CostCenter;
import facturacion.ent.CustomerSelection;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.ent.Seller;
import facturacion.ent.Subcategory;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

public class SalesDetailReport extends javax.swing.JDialog implements ActionListener, ItemListener, MouseListener {

	/**
	 * Entity behind each filter check box. Each stays null until a picker or constructor fills it,
	 * and the matching toggle handler refuses to keep the box ticked while it is null.
	 */
	private Sucursal branch;
	private Client customer;
	private Periodo dateRange;
	private CostCenter costCenter;
	private Category category;
	/**
	 * Mutually exclusive with category: openCategoryDialog clears one when it sets the other, and
	 * the session selection sets only one.
	 */
	private Subcategory productGroup;
	private Product2 item;
	private Seller seller;
	/**
	 * Result of the last successful query. It is null until loadReport first succeeds, is kept
	 * unchanged when a later query throws, and gates the export button.
	 */
	private Informe report;
	private JButton categoryButton;
	private JButton costCenterButton;
	private JButton customerButton;
	private JButton queryButton;
	private JButton periodButton;
	private JButton exportButton;
	/**
	 * Holds the two discount radios. Only officialDiscountRadio.isSelected() is sent to the query,
	 * so the document-discount radio means false.
	 */
	private ButtonGroup discountGroup;
	/**
	 * Holds the three price-view radios, which loadReport maps to DocumentTypes constants with "as
	 * is" as the default.
	 */
	private ButtonGroup priceViewGroup;
	private JButton itemButton;
	private JButton branchButton;
	private JButton sellerButton;
	private JComboBox sortCombo;
	private JCheckBox categoryCheck;
	private JCheckBox costCenterCheck;
	private JCheckBox customerCheck;
	private JCheckBox codeCheck;
	private JCheckBox ilCheck;
	private JCheckBox showSerialCheck;
	private JCheckBox serialCheck;
	private JCheckBox periodCheck;
	private JCheckBox itemCheck;
	private JCheckBox branchCheck;
	private JCheckBox sellerCheck;
	private JLabel sortLabel;
	private JPanel contentPanel;
	private JPanel detailsPanel;
	private JPanel optionsPanel;
	private JPanel filterPanel;
	private JPanel buttonPanel;
	private JPanel optionsContainer;
	private JScrollPane totalsScroll;
	private JScrollPane filterScroll;
	private JLabel priceViewLabel;
	private JRadioButton docDiscountRadio;
	private JRadioButton officialDiscountRadio;
	private JRadioButton withTaxRadio;
	private JRadioButton withoutTaxRadio;
	private JRadioButton asIsRadio;
	private JScrollPane detailScroll;
	private JTable detailTable;
	private JTable totalsTable;
	private JTextField categoryField;
	private JTextField costCenterField;
	private JTextField customerField;
	private JTextField codeField;
	private JTextField serialField;
	private JTextField periodField;
	private JTextField itemField;
	private JTextField branchField;
	private JTextField sellerField;

	/** Creates the sales detail report dialog. */
	public SalesDetailReport(JFrame parent, boolean modal) {
		super(parent, modal);
		
		// Must run first, because every later step reads or changes the widgets it creates.
		initComponents();
		
		try {
			// recuperar la categoria o el grupo que reciba el usuario de la sesion
			CustomerSelection customerSelection = AppContext.DataAccess.getCategorySelection(AppContext.Session);
			// A session subcategory takes precedence over a session category. In either case the
			// field is assigned before the box is ticked, so categoryToggled sees a non-null
			// entity and keeps it ticked, and the box and button are then disabled.
			if (customerSelection.subcategory != null) {
				this.productGroup = customerSelection.subcategory;

				this.categoryField.setText(this.productGroup.name);
				this.categoryCheck.setSelected(true);
				
				// seleccion fija
				this.categoryCheck.setEnabled(false);
				this.categoryButton.setEnabled(false);
			}
			else if (customerSelection.category != null) {
				this.category = customerSelection.category;

				this.categoryField.setText(this.category.name);
				this.categoryCheck.setSelected(true);
				
				// seleccion fija
				this.categoryCheck.setEnabled(false);
				this.categoryButton.setEnabled(false);
			}
		}
		catch (Exception exception) {
			// A failed lookup closes the dialog and returns before the listener, updateControls
			// and showWindow steps.
			UtilI.showError(this, exception);
			this.dispose();
			return;
		}
		
		// si no tiene permiso para ver informe completo, fijar el vendedor
		if (!Permiso.ok(113)) {

			// The seller is looked up by the session's employee id. Its field is filled before
			// sellerCheck is ticked, so sellerToggled accepts the tick before the controls are
			// locked.
			try {
				// recuperar el vendedor/usuario
				this.seller = AppContext.CatalogService.getSeller(AppContext.Session, AppContext.Session.idEmpleado);
			}
			catch (Exception exception) {
				UtilI.showError(this, exception);
				this.dispose();
				return;
			}

			// configurar como informe fijo del vendedor
			this.sellerField.setText(this.seller.user.name);
			this.sellerButton.setEnabled(false);
			this.sellerCheck.setSelected(true);
			this.sellerCheck.setEnabled(false);
		}

		// al cambiar la seleccion de filas, actualizar los controles
		this.detailTable.getSelectionModel().addListSelectionListener(new SalesDetailRowListener(this));

		// Runs while report is still null, so the export button starts disabled.
		this.updateControls();

		// Ticking the code box after the listeners are wired fires codeToggled, which refreshes
		// the controls and moves focus to the code field.
		this.codeCheck.setSelected(true);

		// The dialog is shown only after every filter, listener and default has been set.
		UtilI.showWindow(this, 950, -1);
	}

	/** Creates the sales detail report dialog with preselected filters. */
	public SalesDetailReport(JDialog parent, boolean modal, int branchId, int customerId, Periodo dateRange, int costCenterId, int sellerId, int productId) {
		// Each id of -1 and a null dateRange leave that filter unset. The order below is: session
		// category lock, permission gate, seller lock, preselected filters, then the initial
		// query.
		super(parent, modal);

		initComponents();

		try {
			// recuperar la categoria o el grupo que reciba el usuario de la sesion
			CustomerSelection customerSelection = AppContext.DataAccess.getCategorySelection(AppContext.Session);
			if (customerSelection.subcategory != null) {
				this.productGroup = customerSelection.subcategory;

				this.categoryField.setText(this.productGroup.name);
				this.categoryCheck.setSelected(true);
				
				// seleccion fija
				this.categoryCheck.setEnabled(false);
				this.categoryButton.setEnabled(false);
			}
			else if (customerSelection.category != null) {
				this.category = customerSelection.category;

				this.categoryField.setText(this.category.name);
				this.categoryCheck.setSelected(true);
				
				// seleccion fija
				this.categoryCheck.setEnabled(false);
				this.categoryButton.setEnabled(false);
			}
		}
		catch (Exception exception) {
			UtilI.showError(this, exception);
			this.dispose();
			return;
		}

		// si no tiene permisos para este informe, cerrar
		if (!Permiso.ok(113) && (!AppContext.secondaryPermissionEnabled || !Permiso.ok(803))) {
			// The dialog closes unless permission 113 is granted, or
			// AppContext.secondaryPermissionEnabled is set and permission 803 is granted.
			UtilI.showMessage(this, "No tiene permiso para ver informe de detalles de ventas");
			this.dispose();
			return;					
		}

		// si no tiene permiso para ver informe completo, fijar el vendedor
		if (!Permiso.ok(113)) {
			// Same seller lock as the first constructor, reached only by holders of the secondary
			// permission who lack permission 113.
			try {
				// recuperar el vendedor/usuario
				this.seller = AppContext.CatalogService.getSeller(AppContext.Session, AppContext.Session.idEmpleado);
			}
			catch (Exception exception) {
				UtilI.showError(this, exception);
				return;
			}

			// configurar como informe fijo del vendedor
			this.sellerField.setText(this.seller.user.name);
			this.sellerButton.setEnabled(false);
			this.sellerCheck.setSelected(true);
			this.sellerCheck.setEnabled(false);
		}

		try {
			// seleccionar los filtros recibidos
			if (branchId != -1) {
				// recuperar detalle de la sucursal
				this.branch = AppContext.DataAccess.getBranch(AppContext.Session, branchId);

				this.branchField.setText(this.branch.nombre);
				this.branchCheck.setSelected(true);
			}

			if (customerId != -1) {
				// recuperar detalle del cliente
				this.customer = AppContext.DataAccess.getClient(AppContext.Session, customerId);

				this.customerField.setText(this.customer.name);
				this.customerCheck.setSelected(true);
			}

			if (costCenterId != -1) {
				// recuperar detalle del centro de costo
				this.costCenter = AppContext.DataAccess.getCostCenter(AppContext.Session, costCenterId);

				this.costCenterField.setText(this.costCenter.name);
				this.costCenterCheck.setSelected(true);
			}

			if (productId != -1) {
				// recuperar detalle del producto
				this.item = AppContext.CatalogService.getProduct(AppContext.Session, productId);

				this.itemField.setText(this.item.description);
				this.itemCheck.setSelected(true);
			}

			// A caller's seller id is applied only with permission 113. A restricted user
			// therefore keeps the seller locked above.
			if (sellerId != -1 && Permiso.ok(113)) {
				// recuperar detalle del vendedor
				this.seller = AppContext.CatalogService.getSeller(AppContext.Session, sellerId);

				this.sellerField.setText(this.seller.user.name);
				this.sellerCheck.setSelected(true);
			}
		}
		catch (Exception exception) {
			UtilI.showError(this, exception);
			this.dispose();
			return;
		}

		if (dateRange != null) {
			this.dateRange = dateRange;

			// The field shows the period's string form, the same way openPeriodDialog does.
			this.periodField.setText("" + dateRange);
			this.periodCheck.setSelected(true);
		}

		// Behaves the same as the first constructor's listener: settled row-selection changes call
		// updateControls.
		this.detailTable.getSelectionModel().addListSelectionListener(new SalesDetailRowListenerAlt(this));

		// cargar consulta con los datos recibidos
		this.loadReport();

		// loadReport already ends with updateControls. This call also covers a failed query, which
		// returns before reaching that line.
		this.updateControls();

		this.codeCheck.setSelected(true);

		UtilI.showWindow(this, 950, -1);
	}

	/**
	 * Called after each query, on settled row-selection changes, when the code box toggles and
	 * after a branch is picked. The serial check, serial field and show-serial check are hidden
	 * every time. loadReport therefore reads them in their initial state: serialCheck ticked with
	 * an empty field, which yields a null serial, and showSerialCheck unticked.
	 */
	final void updateControls() {

		// exportar solo si hay informe de resultados
		this.exportButton.setEnabled(this.report != null);

		this.showSerialCheck.setVisible(false);
		this.serialField.setVisible(false);
		this.serialCheck.setVisible(false);

		this.detailTable.getSelectedRow();
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		// Builds the layout: the detail table in the centre, and above it a filter panel with
		// absolute positions, the query and export buttons, and the totals table to the east. The
		// dialog itself is registered as the action, item and mouse listener, and the handlers
		// below tell sources apart by identity.
		discountGroup = new javax.swing.ButtonGroup();
		priceViewGroup = new javax.swing.ButtonGroup();
		contentPanel = new javax.swing.JPanel();
		detailsPanel = new javax.swing.JPanel();
		detailScroll = new javax.swing.JScrollPane();
		detailTable = new javax.swing.JTable();
		optionsPanel = new javax.swing.JPanel();
		totalsScroll = new javax.swing.JScrollPane();
		totalsTable = new javax.swing.JTable();
		optionsContainer = new javax.swing.JPanel();
		buttonPanel = new javax.swing.JPanel();
		exportButton = new javax.swing.JButton();
		queryButton = new javax.swing.JButton();
		filterScroll = new javax.swing.JScrollPane();
		filterPanel = new javax.swing.JPanel();
		customerButton = new javax.swing.JButton();
		customerField = new javax.swing.JTextField();
		periodButton = new javax.swing.JButton();
		periodField = new javax.swing.JTextField();
		periodCheck = new javax.swing.JCheckBox();
		customerCheck = new javax.swing.JCheckBox();
		itemButton = new javax.swing.JButton();
		itemField = new javax.swing.JTextField();
		itemCheck = new javax.swing.JCheckBox();
		sortLabel = new javax.swing.JLabel();
		priceViewLabel = new javax.swing.JLabel();
		asIsRadio = new javax.swing.JRadioButton();
		withoutTaxRadio = new javax.swing.JRadioButton();
		withTaxRadio = new javax.swing.JRadioButton();
		categoryCheck = new javax.swing.JCheckBox();
		categoryField = new javax.swing.JTextField();
		categoryButton = new javax.swing.JButton();
		sellerCheck = new javax.swing.JCheckBox();
		sellerField = new javax.swing.JTextField();
		sellerButton = new javax.swing.JButton();
		codeCheck = new javax.swing.JCheckBox();
		codeField = new javax.swing.JTextField();
		officialDiscountRadio = new javax.swing.JRadioButton();
		docDiscountRadio = new javax.swing.JRadioButton();
		sortCombo = new javax.swing.JComboBox();
		ilCheck = new javax.swing.JCheckBox();
		branchField = new javax.swing.JTextField();
		branchCheck = new javax.swing.JCheckBox();
		branchButton = new javax.swing.JButton();
		costCenterCheck = new javax.swing.JCheckBox();
		costCenterField = new javax.swing.JTextField();
		costCenterButton = new javax.swing.JButton();
		serialCheck = new javax.swing.JCheckBox();
		serialField = new javax.swing.JTextField();
		showSerialCheck = new javax.swing.JCheckBox();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Informe de Detalles de Ventas");
		contentPanel.setPreferredSize(new java.awt.Dimension(770, 510));
		contentPanel.setLayout(new java.awt.BorderLayout());

		detailsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles de Ventas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
		detailsPanel.setLayout(new java.awt.BorderLayout());

		// Starts with no rows or columns; loadReport fills it through UtilI.fillTable.
		detailTable.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {

			},
			new String [] {

			}
		));
		// Only the detail table gets the mouse listener, which routes double-clicks to
		// openProductDetail.
		detailTable.addMouseListener(this);
		detailScroll.setViewportView(detailTable);

		detailsPanel.add(detailScroll, java.awt.BorderLayout.CENTER);

		contentPanel.add(detailsPanel, java.awt.BorderLayout.CENTER);

		optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Total", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
		optionsPanel.setPreferredSize(new java.awt.Dimension(673, 300));
		optionsPanel.setLayout(new java.awt.BorderLayout());

		totalsScroll.setPreferredSize(new java.awt.Dimension(225, 402));

		totalsTable.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {

			},
			new String [] {

			}
		));
		totalsScroll.setViewportView(totalsTable);

		optionsPanel.add(totalsScroll, java.awt.BorderLayout.EAST);

		optionsContainer.setLayout(new java.awt.BorderLayout());

		buttonPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 5, 1));

		queryButton.setText("Consultar");
		queryButton.addActionListener(this);
		buttonPanel.add(queryButton);

		exportButton.setText("Exportar");
		exportButton.addActionListener(this);
		buttonPanel.add(exportButton);

		optionsContainer.add(buttonPanel, java.awt.BorderLayout.SOUTH);

		filterScroll.setBorder(null);

		filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		customerButton.setText("...");
		customerButton.addActionListener(this);
		filterPanel.add(customerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 90, -1, -1));

		customerField.setEditable(false);
		filterPanel.add(customerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 279, -1));

		periodButton.setText("...");
		periodButton.addActionListener(this);
		filterPanel.add(periodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

		periodField.setEditable(false);
		filterPanel.add(periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 171, -1));

		periodCheck.setText("Período");
		periodCheck.addItemListener(this);
		filterPanel.add(periodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

		customerCheck.setText("Cliente");
		customerCheck.addItemListener(this);
		filterPanel.add(customerCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

		itemButton.setText("...");
		itemButton.addActionListener(this);
		filterPanel.add(itemButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 144, -1, -1));

		itemField.setEditable(false);
		filterPanel.add(itemField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 279, -1));

		itemCheck.setText("Ítem");
		itemCheck.addItemListener(this);
		filterPanel.add(itemCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

		sortLabel.setText("Ordenamiento");
		filterPanel.add(sortLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

		priceViewLabel.setText("Vista de Precios");
		filterPanel.add(priceViewLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 227, -1, -1));

		priceViewGroup.add(asIsRadio);
		// The default price view, matching the PRICES_AS_IS starting value in loadReport.
		asIsRadio.setSelected(true);
		asIsRadio.setText("tal cual son");
		filterPanel.add(asIsRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 225, -1, -1));

		priceViewGroup.add(withoutTaxRadio);
		withoutTaxRadio.setText("sin iva");
		filterPanel.add(withoutTaxRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 225, -1, -1));

		priceViewGroup.add(withTaxRadio);
		withTaxRadio.setText("con iva");
		filterPanel.add(withTaxRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 225, -1, -1));

		categoryCheck.setText("Categoría");
		categoryCheck.addItemListener(this);
		filterPanel.add(categoryCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

		categoryField.setEditable(false);
		filterPanel.add(categoryField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 279, -1));

		categoryButton.setText("...");
		categoryButton.addActionListener(this);
		filterPanel.add(categoryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 117, -1, -1));

		sellerCheck.setText("Vendedor");
		sellerCheck.addItemListener(this);
		filterPanel.add(sellerCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 171, -1, -1));

		sellerField.setEditable(false);
		filterPanel.add(sellerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 171, 279, -1));

		sellerButton.setText("...");
		sellerButton.addActionListener(this);
		filterPanel.add(sellerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 171, -1, -1));

		codeCheck.setText("Código / desc.");
		codeCheck.addItemListener(this);
		filterPanel.add(codeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 198, -1, -1));

		// Pressing Enter in the code field fires an action event that runs the query without the
		// Consultar button.
		codeField.addActionListener(this);
		filterPanel.add(codeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 198, 117, -1));

		discountGroup.add(docDiscountRadio);
		// The document-discount mode is the default, so the query starts with the
		// official-discount flag false.
		docDiscountRadio.setSelected(true);
		docDiscountRadio.setText("desc.en doc.");
		docDiscountRadio.addItemListener(this);
		filterPanel.add(docDiscountRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(342, 198, -1, -1));

		discountGroup.add(officialDiscountRadio);
		officialDiscountRadio.setText("desc.oficial");
		officialDiscountRadio.addItemListener(this);
		filterPanel.add(officialDiscountRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 198, -1, -1));

		// The selected index goes straight to the query, so the order of these entries matters.
		// Indices 0 to 2 are the date-first orders that make loadReport scroll to the end.
		sortCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Fecha->Tipo Doc.->Número", "Fecha->Producto(desc.oficial)", "Fecha->Producto(desc.en doc.)", "Producto(desc.oficial)->Tipo Doc.->Número", "Producto(desc.en doc.)->Tipo Doc.->Número", "Cliente->Tipo Doc.->Número" }));
		filterPanel.add(sortCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 288, -1));

		ilCheck.setText("I.L.");
		ilCheck.addItemListener(this);
		filterPanel.add(ilCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 144, -1, -1));

		branchField.setEditable(false);
		filterPanel.add(branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 171, -1));

		branchCheck.setText("Sucursal");
		branchCheck.addItemListener(this);
		filterPanel.add(branchCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

		branchButton.setText("...");
		branchButton.addActionListener(this);
		filterPanel.add(branchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 36, -1, -1));

		costCenterCheck.setText("Centro Costo");
		costCenterCheck.addItemListener(this);
		filterPanel.add(costCenterCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 252, -1, -1));

		costCenterField.setEditable(false);
		filterPanel.add(costCenterField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 252, 279, -1));

		costCenterButton.setText("...");
		costCenterButton.addActionListener(this);
		filterPanel.add(costCenterButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 252, -1, -1));

		// Starts ticked, but with an empty field it adds no serial filter.
		serialCheck.setSelected(true);
		serialCheck.setText("N°Serie");
		serialCheck.addItemListener(this);
		filterPanel.add(serialCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 279, -1, -1));

		// Enter in the serial field also runs the query.
		serialField.addActionListener(this);
		filterPanel.add(serialField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 279, 117, -1));

		showSerialCheck.setText("mostrar N°s serie");
		showSerialCheck.addItemListener(this);
		filterPanel.add(showSerialCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 279, -1, -1));

		filterScroll.setViewportView(filterPanel);

		optionsContainer.add(filterScroll, java.awt.BorderLayout.CENTER);

		optionsPanel.add(optionsContainer, java.awt.BorderLayout.CENTER);

		contentPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

		getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);

		// Sizes the dialog from the preferred sizes set above, including the 770 by 510 content
		// panel.
		pack();
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Dispatches by event source: the two action buttons, the six picker buttons, and Enter in
		// the code or serial field.
		if (event.getSource() == this.queryButton) {
			this.onQuery(event);
		}
		else if (event.getSource() == this.exportButton) {
			this.exportReport(event);
		}
		else if (event.getSource() == this.customerButton) {
			this.openCustomerDialog(event);
		}
		else if (event.getSource() == this.periodButton) {
			this.openPeriodDialog(event);
		}
		else if (event.getSource() == this.itemButton) {
			this.openItemDialog(event);
		}
		else if (event.getSource() == this.categoryButton) {
			this.openCategoryDialog(event);
		}
		else if (event.getSource() == this.sellerButton) {
			this.openSellerDialog(event);
		}
		else if (event.getSource() == this.codeField) {
			this.onCodeEntered(event);
		}
		else if (event.getSource() == this.branchButton) {
			this.openBranchDialog(event);
		}
		else if (event.getSource() == this.costCenterButton) {
			this.openCostCenterDialog(event);
		}
		else if (event.getSource() == this.serialField) {
			this.onSerialEntered(event);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		// Item events fire on both select and deselect, including calls to setSelected from code.
		// A handler that ticks or unticks another box therefore runs that box's handler as well.
		if (event.getSource() == this.periodCheck) {
			this.periodToggled(event);
		}
		else if (event.getSource() == this.customerCheck) {
			this.customerToggled(event);
		}
		else if (event.getSource() == this.itemCheck) {
			this.itemToggled(event);
		}
		else if (event.getSource() == this.categoryCheck) {
			this.categoryToggled(event);
		}
		else if (event.getSource() == this.sellerCheck) {
			this.sellerToggled(event);
		}
		else if (event.getSource() == this.codeCheck) {
			this.codeToggled(event);
		}
		else if (event.getSource() == this.docDiscountRadio) {
			this.docDiscountToggled(event);
		}
		else if (event.getSource() == this.officialDiscountRadio) {
			this.officialDiscountToggled(event);
		}
		else if (event.getSource() == this.ilCheck) {
			this.ilToggled(event);
		}
		else if (event.getSource() == this.branchCheck) {
			this.branchToggled(event);
		}
		else if (event.getSource() == this.costCenterCheck) {
			this.costCenterToggled(event);
		}
		else if (event.getSource() == this.serialCheck) {
			this.serialToggled(event);
		}
		else if (event.getSource() == this.showSerialCheck) {
			this.showSerialToggled(event);
		}
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		// Only the detail table is registered, so other sources are ignored.
		if (event.getSource() == this.detailTable) {
			this.openProductDetail(event);
		}
	}

	/**
	 * The remaining MouseListener methods are intentionally empty.
	 */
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
	 * If the picker returns nothing, the previous seller and box state stay unchanged. Otherwise
	 * the seller is stored before ticking, so sellerToggled keeps the box ticked.
	 */
	private void openSellerDialog(ActionEvent event) {
		SellerSelectionDialog sellerDialog = new SellerSelectionDialog(this, true);
		if (sellerDialog.getSelected() == null) {
			return;
		}
		
		this.seller = (Seller)sellerDialog.getSelected();

		this.sellerField.setText(this.seller.user.name);
		this.sellerCheck.setSelected(true);
	}

	/**
	 * Blocks ticking without a seller; unticking is always allowed because the seller stays set.
	 */
	private void sellerToggled(ItemEvent event) {
		if (this.seller == null) {
			this.sellerCheck.setSelected(false);
		}
	}

	/**
	 * The picker reports whether a category or a product group was chosen. Storing one and nulling
	 * the other lets loadReport use the category when present and the group otherwise.
	 */
	private void openCategoryDialog(ActionEvent event) {
		CategoryTreeDialog categoryDialog = new CategoryTreeDialog(this, true);
		if (categoryDialog.getSelected() == null) {
			return;
		}

		if (categoryDialog.isCategoryNode()) {
			// es una categoria
			this.category = (Category)categoryDialog.getSelected();
			this.productGroup = null;
		}
		else {
			// es un grupo de productos
			this.productGroup = (Subcategory)categoryDialog.getSelected();
			this.category = null;
		}

		this.categoryField.setText(categoryDialog.getSelectedText());
		this.categoryCheck.setSelected(true);
	}

	/**
	 * The box stays unticked unless a category or a product group is set.
	 */
	private void categoryToggled(ItemEvent event) {
		if (this.category == null && this.productGroup == null) {
			this.categoryCheck.setSelected(false);
		}
	}

	/**
	 * The field shows the item's string form rather than a named property.
	 */
	private void openItemDialog(ActionEvent event) {
		SelectItemDialog itemDialog = new SelectItemDialog(this, true);
		if (itemDialog.getSelection() == null) {
			return;
		}

		this.item = itemDialog.getSelection();

		this.itemField.setText("" + this.item);
		this.itemCheck.setSelected(true);
	}

	/**
	 * Keeps item and I.L. exclusive. For example, with I.L. ticked, picking an item ticks
	 * itemCheck, this handler unticks ilCheck, and ilToggled then sees it deselected and does
	 * nothing.
	 */
	private void itemToggled(ItemEvent event) {
		if (this.item == null) {
			this.itemCheck.setSelected(false);
		}
		else {
			// si esta seleccionado item, desmarcar item libre
			if (this.itemCheck.isSelected()) {
				this.ilCheck.setSelected(false);
			}
		}
	}

	private void periodToggled(ItemEvent event) {
		if (this.dateRange == null) {
			this.periodCheck.setSelected(false);
		}
	}

	private void customerToggled(ItemEvent event) {
		if (this.customer == null) {
			this.customerCheck.setSelected(false);
		}
	}

	/**
	 * Reachable only when the export button is enabled, which means report is non-null. The
	 * suggested file name is passed to Informe.exportar, and errors are shown in the dialog rather
	 * than thrown.
	 */
	private void exportReport(ActionEvent event) {
		try {
			this.report.exportar(this, "Informe_DetallesDeVentas.html");
		}
		catch (Exception exception) {
			UtilI.showError(this, exception);
		}
	}

	private void onSerialEntered(ActionEvent event) {
		this.loadReport();
	}

	private void openPeriodDialog(ActionEvent event) {
		// The current range is passed in so the picker starts from it. A null result leaves the
		// range and box unchanged.
		VObtPeriodo periodDialog = new VObtPeriodo(this, null, this.dateRange);
		if (periodDialog.get() == null) {
			return;
		}

		this.dateRange = periodDialog.get();

		this.periodField.setText("" + this.dateRange);
		this.periodCheck.setSelected(true);
	}

	private void openCustomerDialog(ActionEvent event) {
		// A cancelled picker leaves the previous customer in place.
		ClientSelectDialog customerDialog = new ClientSelectDialog(this, true, true);
		if (customerDialog.getResult() == null) {
			return;
		}

		this.customer = (Client)customerDialog.getResult();

		this.customerField.setText(this.customer.name);
		this.customerCheck.setSelected(true);
	}

	private void openProductDetail(MouseEvent event) {
		// solo con doble clic en la tabla
		if (event.getClickCount() != 2) {
			return;
		}
		
		// Without a loaded report the table is empty, so no row is selected and the method returns
		// before touching report.
		int selectedRow = this.detailTable.getSelectedRow();
		if (selectedRow == -1) {
			return;
		}

		// abrir la ficha del detalle
		InvoiceHelper.openDialogForKind(this, false, (Integer)this.report.getExtra(selectedRow, "IdProducto"), (Integer)this.report.getExtra(selectedRow, "tipoProducto"));
	}

	private void onQuery(ActionEvent event) {
		this.loadReport();
	}

	private void codeToggled(ItemEvent event) {
		// Refreshes the controls and, when the box becomes ticked, focuses the code field for
		// typing.
		this.updateControls();
		
		if (this.codeCheck.isSelected()) {
			this.codeField.requestFocus();
		}
	}

	private void officialDiscountToggled(ItemEvent event) {
		// Acts only on the radio that became selected; the deselect event of the other radio does
		// nothing.
		if (this.officialDiscountRadio.isSelected()) {
			this.codeField.requestFocus();
		}
	}

	private void docDiscountToggled(ItemEvent event) {
		if (this.docDiscountRadio.isSelected()) {
			this.codeField.requestFocus();
		}
	}

	private void ilToggled(ItemEvent event) {
		// The reverse of itemToggled: ticking I.L. unticks the item filter, so loadReport sends 0
		// instead of the item id.
		if (this.ilCheck.isSelected()) {
			this.itemCheck.setSelected(false);
		}
	}

	private void openBranchDialog(ActionEvent event) {
		SeleccionSucursalDialog branchDialog = new SeleccionSucursalDialog(this, true);
		if (branchDialog.obtenerSucursal() == null) {
			return;
		}

		this.branch = (Sucursal)branchDialog.obtenerSucursal();

		this.branchField.setText(this.branch.nombre);
		this.branchCheck.setSelected(true);
		
		// Refreshes the controls after a branch is picked; the other picker methods do not call
		// it.
		this.updateControls();
	}

	private void branchToggled(ItemEvent event) {
		// Blocks ticking without a branch.
		if (this.branch == null) {
			this.branchCheck.setSelected(false);
		}
	}

	private void costCenterToggled(ItemEvent event) {
		// Blocks ticking without a cost center.
		if (this.costCenter == null) {
			this.costCenterCheck.setSelected(false);
		}
	}

	private void openCostCenterDialog(ActionEvent event) {
		// A cancelled picker leaves the previous cost center in place.
		CostCenterDialog2 costCenterDialog = new CostCenterDialog2(this, true, true);
		if (costCenterDialog.getResult() == null) {
			return;
		}

		this.costCenter = (CostCenter)costCenterDialog.getResult();

		this.costCenterField.setText(this.costCenter.name);
		this.costCenterCheck.setSelected(true);
	}

	private void onCodeEntered(ActionEvent event) {
		this.loadReport();
	}

	private void serialToggled(ItemEvent event) {
		// Only moves focus; the serial value is read when the query runs.
		if (this.serialCheck.isSelected()) {
			this.serialField.requestFocus();
		}
	}

	private void showSerialToggled(ItemEvent event) {
		// Focuses the serial field when showing serials is ticked.
		if (this.showSerialCheck.isSelected()) {
			this.serialField.requestFocus();
		}
	}

	/**
	 * Cargar el informe con los datos que el usuario selecciono de filtros.
	 */
	private void loadReport() {

		// Edits are committed before any control is read. Each id starts at -1 and each object at
		// null, meaning no filter, and only a ticked box replaces it. Because the toggle handlers
		// keep a box unticked while its entity is null, the dereferences below rely on that
		// pairing.
		UtilI.commitEdits(this);

		// recuperar valores a enviar
		int branchId = -1;
		// Exactly one of categoryId and groupId is filled when the box is ticked: the category
		// when it is set, otherwise the product group.
		int categoryId = -1;
		int groupId = -1;
		if (this.categoryCheck.isSelected()) {
			if (this.category != null) {
				categoryId = this.category.id;
			}
			else {
				groupId = this.productGroup.id;
			}
		}

		int customerId = -1;

		Periodo dateRange = null;

		int costCenterId = -1;

		int itemId = -1;

		String code = null;

		int sellerId = -1;
		
		int priceView = DocumentTypes.PRICES_AS_IS;

		if (this.branchCheck.isSelected()) {
			branchId= this.branch.id;
		}

		if (this.customerCheck.isSelected()) {
			customerId = this.customer.id;
		}

		if (this.periodCheck.isSelected()) {
			dateRange = this.dateRange;
		}

		if (this.costCenterCheck.isSelected()) {
			costCenterId = this.costCenter.id;
		}

		if (this.itemCheck.isSelected()) {
			itemId = this.item.id;
		}
		else if (this.ilCheck.isSelected()) {
			// I.L. sends item id 0 rather than -1. Because the layout check below tests itemId !=
			// -1, an I.L. query also uses the single-item column widths.
			itemId = 0;
		}

		if (this.codeCheck.isSelected()) {
			// The code text is sent as typed, including an empty string, whenever the box is
			// ticked.
			code = this.codeField.getText();
		}

		if (this.sellerCheck.isSelected()) {
			// The seller filter sends the id of the seller's user, not an id of the seller record
			// itself.
			sellerId = this.seller.user.id;
		}

		// With neither radio selected, priceView keeps PRICES_AS_IS.
		if (this.withoutTaxRadio.isSelected()) {
			priceView = DocumentTypes.PRICES_WITHOUT_TAX;
		}
		else if (this.withTaxRadio.isSelected()) {
			priceView = DocumentTypes.PRICES_WITH_TAX;
		}

		String serial = null;
		// The serial stays null when the box is unticked or the field is empty, so an empty ticked
		// field adds no filter.
		if (this.serialCheck.isSelected()) {
			if (this.serialField.getText().length() > 0) {
				serial = this.serialField.getText();
			}
		}

		try {
			// cargar detalles de ventas
			this.report = AppContext.ReportService.getSalesDetails(AppContext.Session, this.sortCombo.getSelectedIndex(), branchId, customerId, dateRange, costCenterId, categoryId, groupId, itemId, code,
				this.officialDiscountRadio.isSelected(), sellerId, priceView, false, serial, this.showSerialCheck.isSelected());
		}
		catch (Exception exception) {
			UtilI.showError(this, exception);
			return;
		}

		// si el informe es por un solo item,
		if (itemId != -1) {

			// si hay que mostrar series, 
			if (this.showSerialCheck.isSelected()) {
				// Single-item layout: 10 widths, plus a trailing 30 when serials are shown, giving
				// 11. The varied-item layout below uses 12 and 13 widths.
				int[] columnWidths = new int[] {
					5, 9, 9, 19, 9, 20, 9, 7, 9, 4, 30
				};

				UtilI.fillTable(this.detailTable, columnWidths, this.report, 740);
			}
			else {
				int[] columnWidths = new int[] {
					5, 9, 9, 19, 9, 20, 9, 7, 9, 4
				};

				UtilI.fillTable(this.detailTable, columnWidths, this.report);
			}
		}
		// si no es un solo item, los items son variados
		else {

			if (this.showSerialCheck.isSelected()) {
				// Varied items add columns, so this layout has 13 widths with serials and 12
				// without.
				int[] columnWidths = new int[] {
					5, 9, 8, 13, 9, 13, 13, 20, 8, 6, 9, 4, 30
				};

				UtilI.fillTable(this.detailTable, columnWidths, this.report, 740);
			}
			else {
				int[] columnWidths = new int[] {
					5, 9, 8, 13, 9, 13, 13, 20, 8, 6, 9, 4
				};

				UtilI.fillTable(this.detailTable, columnWidths, this.report, 740);
			}
		}

		// si el orden se agrupa por fechas, 
		if (this.sortCombo.getSelectedIndex() <= 2) {
			// posicionar la vista al final, para ver los mas recientes
			this.detailScroll.getViewport().setViewPosition(new Point(0, 1000000));
		}

		// definir anchos de las columnas de los totales
		int[] columnWidths = new int[] {
			60, 40
		};
		// The totals come from the same Informe as a separate two-column table, sized 60 and 40.
		UtilI.fillTable(this.totalsTable, columnWidths, this.report.getInfTotales());

		// Runs after report is set, so the export button becomes enabled after a successful query.
		this.updateControls();
	}
}
