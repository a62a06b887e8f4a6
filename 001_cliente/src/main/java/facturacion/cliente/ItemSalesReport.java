/*
 * Builds a Swing dialog that reports sales per item. The user sets optional filters (branch,
 * period, client, category or single item, seller, code/description text, customer type, dispatch
 * route), a price view and a sort order, and the dialog fetches an Informe from
 * AppContext.ReportService and shows its rows and totals in two tables. Each picker button opens a
 * selection dialog, stores the chosen entity in a field and ticks the matching checkbox. The
 * checkbox listeners untick any box whose entity is still null, so runQuery can read the entity of
 * every ticked box. runQuery saves the branch, client, period and seller it used, and those saved
 * values drive the sales-detail view opened on double click.
 */
package facturacion.cliente;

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

import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;
import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Client;
import facturacion.ent.CustomerType;
import facturacion.ent.DispatchRoute;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Seller;
import facturacion.ent.Subcategory;

/**
 * Acts as its own listener: actionPerformed, itemStateChanged and mouseClicked route each event by
 * comparing its source with component fields, so a new control needs both a listener registration
 * in initComponents and a branch in the matching dispatcher.
 */
public class ItemSalesReport extends
		javax.swing.JDialog
		implements java.awt.event.ActionListener,
		java.awt.event.ItemListener,
		java.awt.event.MouseListener
{

	/**
	 * Sentinel meaning "no filter" for integer ids; runQuery sends it for every unticked id
	 * filter, and the second constructor treats an argument equal to it as "leave this filter
	 * unset".
	 */
	private final int NONE = -1;

	/**
	 * Selected filter entities; each stays null until its picker or the second constructor sets
	 * it, and it is kept when its checkbox is unticked, so ticking the box again reuses the last
	 * choice.
	 */
	private Sucursal branch;
	private Client client;
	private Periodo period;
	private Category category;
	/**
	 * A single subcategory chosen as the category filter; pickCategory keeps at most one of
	 * category and item non-null, and runQuery uses category first when it is set.
	 */
	private Subcategory item;
	/**
	 * Employee for the seller filter; without permission 106 it is fixed to the session user's
	 * employee and its controls are locked.
	 */
	private Employee seller;
	private CustomerType customerType;
	private DispatchRoute route;

	// datos del reporte
	private Informe report;

	// filtros actuales
	private int branchFilter = NONE;
	/**
	 * These filters, and branchFilter above, are written only after getItemSales returns, so a
	 * failed query keeps the previous values; openSaleDetail passes them on instead of the current
	 * checkbox state.
	 */
	private int clientFilter = NONE;
	private Periodo periodFilter = null;
	private int sellerFilter = NONE;

	// UI ==========================================================

	private ButtonGroup priceViewGroup;
	/**
	 * Holds the two double-click choices so only one of "ver su ficha" and "ver detalles de venta"
	 * is selected at a time; openSaleDetail checks fichaRadio to decide which one applies.
	 */
	private ButtonGroup detailGroup;
	private JPanel topPanel;
	private JPanel salesPanel;
	private JPanel totalsPanel;
	private JPanel filtersPanel;
	private JPanel actionsPanel;
	private JPanel bottomPanel;
	private JPanel centerPanel;
	private JPanel queryPanel;
	private JPanel priceViewPanel;
	private JScrollPane totalsScroll;
	private JScrollPane filtersScroll;
	private JScrollPane salesScroll;
	private JTable salesTable;
	private JTable totalsTable;
	private JButton queryButton;
	private JButton exportButton;
	private JLabel priceViewLabel;
	private JRadioButton withoutTaxRadio;
	private JRadioButton withTaxRadio;
	private JTextField branchField;
	private JCheckBox branchCheck;
	private JButton branchButton;
	private JTextField periodField;
	private JCheckBox periodCheck;
	private JButton periodButton;
	private JTextField clientField;
	private JCheckBox clientCheck;
	private JButton clientButton;
	private JTextField categoryField;
	private JCheckBox categoryCheck;
	private JButton categoryButton;
	private JComboBox orderCombo;
	private JLabel orderLabel;
	private JCheckBox sellerCheck;
	private JTextField sellerField;
	private JButton sellerButton;
	private JCheckBox searchCheck;
	private JTextField searchField;
	private JCheckBox customerTypeCheck;
	private JTextField customerTypeField;
	private JButton customerTypeButton;
	private JCheckBox routeCheck;
	private JTextField routeField;
	private JButton routeButton;
	private JRadioButton detailRadio;
	private JRadioButton fichaRadio;
	private JLabel detailHintLabel;

	// ===========================================================
	
	public ItemSalesReport(JFrame parent, boolean modal)
	{

		super(parent, modal);

		// Components must exist before the permission block below writes into sellerField,
		// sellerButton and sellerCheck.
		initComponents();
		
		// Without permission 106 the seller is looked up from the session employee id, shown, and
		// the seller box is ticked and disabled with its picker button, so the user cannot remove
		// the seller filter.
		if(!Permiso.ok(106)){
                				
			final Seller seller_;

			try {
				// If the lookup throws, the error is shown and the constructor returns before
				// refreshControls and showWindow run.
				seller_ = AppContext.CatalogService.getSellerByUser(
				AppContext.Session, AppContext.Session.idEmpleado);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}

			// Assigned before sellerCheck is ticked so sellerToggled, fired by setSelected, finds
			// a non-null seller and leaves the box ticked.
			this.seller = seller_.employee;

			sellerField.setText(seller_.employee.name);
			sellerButton.setEnabled(false);
			sellerCheck.setSelected(true);
			sellerCheck.setEnabled(false);			
		}
			
		// Disables export while no report exists yet and hides the route controls.
		refreshControls();
		
		// activar busqueda
		this.searchCheck.setSelected(true);

		// mostrar ventana centrada
		UtilI.showWindow(this);
		
	}

	/**
	 * Opens the report already filtered: each id argument equal to NONE and a null period leave
	 * that filter off, and the query runs before the window is shown. When both itemId and
	 * categoryId are given, the item is used and categoryId is ignored.
	 */
	public ItemSalesReport(JDialog parent, boolean modal,
	final int clientId, final Periodo period,
	final int categoryId, final int itemId,
	final int customerTypeId, final int routeId, final int sellerId)
	{

		super(parent, modal);

		initComponents();
							
		// Without permission 106 the dialog continues only when AppContext.limitedReportAccess is
		// set and permission 801 is granted; otherwise a message is shown and the dialog is
		// disposed without ever being shown.
		if(!Permiso.ok(106)){
			if(!AppContext.limitedReportAccess){
				UtilI.showMessage(this, "No tiene permiso para ver ventas por ítem");
				this.dispose();
				return;
			}
			
			if(!Permiso.ok(801)){
				UtilI.showMessage(this, "No tiene permiso para ver ventas por ítem");
				this.dispose();
				return;
			}
		}		
		
		// Same seller lock as in the JFrame constructor, reached only after the checks above
		// passed.
		if(!Permiso.ok(106)){			
			
			final Seller seller_;

			try {
				seller_ = AppContext.CatalogService.getSellerByUser(
				AppContext.Session, AppContext.Session.idEmpleado);
			} catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}

			this.seller = seller_.employee;

			sellerField.setText(seller_.employee.name);
			sellerButton.setEnabled(false);
			sellerCheck.setSelected(true);
			sellerCheck.setEnabled(false);			
		}
			
		// seleccionar valores por defecto
		try{
			
			// cliente
			if(clientId!=NONE){
				// Any lookup in this block can throw; a failure shows the error and disposes the
				// dialog, so no query runs with a partly filled set of filters.
				this.client = AppContext.DataAccess.getClient(
				AppContext.Session, clientId);
				this.clientField.setText(this.client.name);
				this.clientCheck.setSelected(true);
			}
			
			// categoria
			if(itemId!=NONE){
				this.item = AppContext.CatalogService.getSubcategory(
				AppContext.Session, itemId);
				// The shown text joins the parent category name and the item name with "->", e.g.
				// category "A" and item "B" show "A->B".
				this.categoryField.setText(
				AppContext.DataAccess.getCategory(
				AppContext.Session, this.item.categoryId).name + "->"
				+ this.item.name);
				this.categoryCheck.setSelected(true);
			} else if(categoryId!=NONE){
				this.category = AppContext.DataAccess.getCategory(
				AppContext.Session, categoryId);
				this.categoryField.setText(this.category.name);
				this.categoryCheck.setSelected(true);
			}
			
			// tipo cliente
			if(customerTypeId!=NONE){
				this.customerType = AppContext.CatalogService.getCustomerType(
				AppContext.Session, customerTypeId);
				this.customerTypeField.setText(this.customerType.name);
				this.customerTypeCheck.setSelected(true);
			}
			
			// ruta
			if(routeId!=NONE){
				// refreshControls hides the route controls, but a routeId given here still ticks
				// routeCheck, and runQuery reads that box whether it is visible or not.
				this.route = AppContext.CatalogService.getRoute(
				AppContext.Session,
				routeId);
				this.routeField.setText(this.route.name);
				this.routeCheck.setSelected(true);
			}
			
		} catch(Exception ex){
			UtilI.showError(this, ex);
			this.dispose();
			return;
		}

		// The period needs no lookup, so it is set outside the try; periodField shows its string
		// form.
		if(period!=null){
			this.period = period;
			this.periodField.setText("" + period);
			this.periodCheck.setSelected(true);
		}

		// consultar
		this.queryAction(null);
		
		// runQuery already refreshes controls on success; this call also covers a failed query,
		// which leaves export disabled.
		refreshControls();
				
		// activar busqueda
		this.searchCheck.setSelected(true);
				
		// mostrar ventana centrada
		UtilI.showWindow(this);
		
	}

	/**
	 * exportButton is enabled only while report is non-null; report is assigned only by a
	 * successful runQuery and is never reset to null, so once a query succeeds, export stays
	 * available. The route controls are hidden on every call.
	 */
	private void refreshControls()
	{
		exportButton.setEnabled(report!=null);
		// ocultar filtro de ruta despacho
		routeCheck.setVisible(false);
		routeField.setVisible(false);
		routeButton.setVisible(false);
	}

	/**
	 * Crea y distribuye los componentes del formulario.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents()
	{

		priceViewGroup = new javax.swing.ButtonGroup();
		detailGroup = new javax.swing.ButtonGroup();
		topPanel = new javax.swing.JPanel();
		salesPanel = new javax.swing.JPanel();
		salesScroll = new javax.swing.JScrollPane();
		salesTable = new javax.swing.JTable();
		totalsPanel = new javax.swing.JPanel();
		totalsScroll = new javax.swing.JScrollPane();
		totalsTable = new javax.swing.JTable();
		centerPanel = new javax.swing.JPanel();
		actionsPanel = new javax.swing.JPanel();
		queryPanel = new javax.swing.JPanel();
		queryButton = new javax.swing.JButton();
		exportButton = new javax.swing.JButton();
		priceViewPanel = new javax.swing.JPanel();
		priceViewLabel = new javax.swing.JLabel();
		withoutTaxRadio = new javax.swing.JRadioButton();
		withTaxRadio = new javax.swing.JRadioButton();
		filtersScroll = new javax.swing.JScrollPane();
		filtersPanel = new javax.swing.JPanel();
		categoryButton = new javax.swing.JButton();
		clientButton = new javax.swing.JButton();
		clientField = new javax.swing.JTextField();
		periodButton = new javax.swing.JButton();
		periodField = new javax.swing.JTextField();
		categoryField = new javax.swing.JTextField();
		categoryCheck = new javax.swing.JCheckBox();
		periodCheck = new javax.swing.JCheckBox();
		clientCheck = new javax.swing.JCheckBox();
		orderCombo = new javax.swing.JComboBox();
		orderLabel = new javax.swing.JLabel();
		sellerCheck = new javax.swing.JCheckBox();
		sellerField = new javax.swing.JTextField();
		sellerButton = new javax.swing.JButton();
		searchCheck = new javax.swing.JCheckBox();
		searchField = new javax.swing.JTextField();
		customerTypeCheck = new javax.swing.JCheckBox();
		customerTypeButton = new javax.swing.JButton();
		routeCheck = new javax.swing.JCheckBox();
		routeField = new javax.swing.JTextField();
		routeButton = new javax.swing.JButton();
		customerTypeField = new javax.swing.JTextField();
		branchCheck = new javax.swing.JCheckBox();
		branchField = new javax.swing.JTextField();
		branchButton = new javax.swing.JButton();
		bottomPanel = new javax.swing.JPanel();
		detailHintLabel = new javax.swing.JLabel();
		fichaRadio = new javax.swing.JRadioButton();
		detailRadio = new javax.swing.JRadioButton();

		setDefaultCloseOperation(
			javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Informe de Ventas por Ítem");

		topPanel.setPreferredSize(new java.awt.Dimension(792, 510));
		topPanel.setLayout(new java.awt.BorderLayout());

		salesPanel.setBorder(
				javax.swing.BorderFactory
						.createTitledBorder(
						null,
						"Ventas por Ítem",
						javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
						javax.swing.border.TitledBorder.DEFAULT_POSITION,
						new java.awt.Font("Tahoma",
						java.awt.Font.PLAIN, 11),
						new java.awt.Color(0,
						0, 255)));
		salesPanel
				.setLayout(new java.awt.BorderLayout());

		// Both tables start with an empty model; runQuery fills them through UtilI.fillTable.
		salesTable
				.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][]
				{

				},
				new String[]
				{

				}));
		// Clicks on rows go through mouseClicked to openSaleDetail, which acts only on double
		// clicks.
		salesTable.addMouseListener(this);
		salesScroll.setViewportView(salesTable);

		salesPanel.add(salesScroll, java.awt.BorderLayout.CENTER);

		topPanel.add(salesPanel, java.awt.BorderLayout.CENTER);

		totalsPanel.setBorder(javax.swing.BorderFactory
				.createTitledBorder(
				null,
				"Opciones y Total",
				javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.DEFAULT_POSITION,
				new java.awt.Font("Tahoma",
				java.awt.Font.PLAIN, 11),
				new java.awt.Color(0,
				0, 255)));
		totalsPanel.setPreferredSize(new java.awt.Dimension(673, 285));
		totalsPanel.setLayout(new java.awt.BorderLayout());

		totalsScroll.setPreferredSize(new java.awt.Dimension(225, 402));

		totalsTable
				.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][]
				{

				},
				new String[]
				{

				}));
		totalsScroll.setViewportView(totalsTable);

		totalsPanel.add(totalsScroll, java.awt.BorderLayout.EAST);

		centerPanel.setLayout(new java.awt.BorderLayout());

		actionsPanel.setLayout(new java.awt.BorderLayout());

		queryPanel.setLayout(new java.awt.FlowLayout(
			java.awt.FlowLayout.LEFT));

		queryButton.setText("Consultar");
		queryButton.addActionListener(this);
		queryPanel.add(queryButton);

		exportButton.setText("Exportar");
		exportButton.addActionListener(this);
		queryPanel.add(exportButton);

		actionsPanel.add(queryPanel, java.awt.BorderLayout.WEST);

		priceViewLabel.setText("Vista de Precios");
		priceViewPanel.add(priceViewLabel);

		priceViewGroup.add(withoutTaxRadio);
		// Prices without tax are the default; runQuery maps this choice to
		// DocumentTypes.WITHOUT_TAX.
		withoutTaxRadio.setSelected(true);
		withoutTaxRadio.setText("sin iva");
		priceViewPanel.add(withoutTaxRadio);

		priceViewGroup.add(withTaxRadio);
		withTaxRadio.setText("con iva");
		priceViewPanel.add(withTaxRadio);

		actionsPanel.add(priceViewPanel, java.awt.BorderLayout.EAST);

		centerPanel.add(actionsPanel, java.awt.BorderLayout.SOUTH);

		filtersScroll.setBorder(null);

		// Filter rows sit at fixed coordinates: checkboxes and labels near x=9, fields at x=135,
		// "..." buttons at x=306 or 414. Rows are 27 pixels apart: ordering 9, branch 36, period
		// 63, client 90, category 117, seller 144, search 171, customer type 198, route 225.
		// Moving a row means updating all of its components.
		filtersPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		categoryButton.setText("...");
		categoryButton.addActionListener(this);
		filtersPanel.add(categoryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 117, -1, -1));

		clientButton.setText("...");
		clientButton.addActionListener(this);
		filtersPanel.add(clientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 90, -1, -1));

		clientField.setEditable(false);
		filtersPanel.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 279, -1));

		periodButton.setText("...");
		periodButton.addActionListener(this);
		filtersPanel.add(periodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

		periodField.setEditable(false);
		filtersPanel.add(periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 171, -1));

		categoryField.setEditable(false);
		filtersPanel.add(categoryField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 279, -1));

		categoryCheck.setText("Categoría");
		categoryCheck.addItemListener(this);
		filtersPanel.add(categoryCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

		periodCheck.setText("Período");
		periodCheck.addItemListener(this);
		filtersPanel.add(periodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

		clientCheck.setText("Cliente");
		clientCheck.addItemListener(this);
		filtersPanel.add(clientCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

		// The selected index (0 amount, 1 item name, 2 item code, 3 quantity) is sent as is to
		// getItemSales, so reordering these strings changes the sort sent to the service.
		orderCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Monto", "Ítem (nombre)", "Ítem (código)", "Cantidad" }));
		filtersPanel.add(orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 171, -1));

		orderLabel.setText("Ordenamiento");
		filtersPanel.add(orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 9, -1, -1));

		sellerCheck.setText("Vendedor");
		sellerCheck.addItemListener(this);
		filtersPanel.add(sellerCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

		sellerField.setEditable(false);
		filtersPanel.add(sellerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 279, -1));

		sellerButton.setText("...");
		sellerButton.addActionListener(this);
		filtersPanel.add(sellerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 144, -1, -1));

		searchCheck.setText("Código / desc.");
		searchCheck.addItemListener(this);
		filtersPanel.add(searchCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 171, -1, -1));

		// Pressing Enter in the search field fires an ActionEvent that runs the query at once.
		searchField.addActionListener(this);
		filtersPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 171, 117, -1));

		customerTypeCheck.setText("Tipo Cliente");
		customerTypeCheck.addItemListener(this);
		filtersPanel.add(customerTypeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 198, -1, -1));

		customerTypeButton.setText("...");
		customerTypeButton.addActionListener(this);
		filtersPanel.add(customerTypeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 198, -1, -1));

		routeCheck.setText("Ruta Despacho");
		routeCheck.addItemListener(this);
		filtersPanel.add(routeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 225, -1, -1));

		routeField.setEditable(false);
		filtersPanel.add(routeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 225, 171, -1));

		routeButton.setText("...");
		routeButton.addActionListener(this);
		filtersPanel.add(routeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 225, -1, -1));

		customerTypeField.setEditable(false);
		filtersPanel.add(customerTypeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 198, 171, -1));

		branchCheck.setText("Sucursal");
		branchCheck.addItemListener(this);
		filtersPanel.add(branchCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

		branchField.setEditable(false);
		filtersPanel.add(branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 171, -1));

		branchButton.setText("...");
		branchButton.addActionListener(this);
		filtersPanel.add(branchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 36, -1, -1));

		filtersScroll.setViewportView(filtersPanel);

		centerPanel.add(filtersScroll, java.awt.BorderLayout.CENTER);

		totalsPanel.add(centerPanel, java.awt.BorderLayout.CENTER);

		topPanel.add(totalsPanel, java.awt.BorderLayout.NORTH);

		bottomPanel.setLayout(new java.awt.FlowLayout(
			java.awt.FlowLayout.RIGHT));

		detailHintLabel.setText("Al hacer doble click en producto :   ");
		bottomPanel.add(detailHintLabel);

		detailGroup.add(fichaRadio);
		// Double click opens the item's sheet by default.
		fichaRadio.setSelected(true);
		fichaRadio.setText("ver su ficha");
		bottomPanel.add(fichaRadio);

		detailGroup.add(detailRadio);
		detailRadio.setText("ver detalles de venta");
		bottomPanel.add(detailRadio);

		topPanel.add(bottomPanel, java.awt.BorderLayout.SOUTH);

		getContentPane().add(topPanel, java.awt.BorderLayout.CENTER);

		pack();
	}

	// ACTIONPERFORMED /////////////////////////////////////////////////
	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt)
	{

		// Routes by identity of the event source; a source that matches no branch is ignored.
		if(evt.getSource()==queryButton){
			queryAction(evt);
		} else if(evt.getSource()==exportButton){
			exportReport(evt);
		} else if(evt.getSource()==categoryButton){
			pickCategory(evt);
		} else if(evt.getSource()==clientButton){
			pickClient(evt);
		} else if(evt.getSource()==periodButton){
			pickPeriod(evt);
		} else if(evt.getSource()==sellerButton){
			pickSeller(evt);
		} else if(evt.getSource()==searchField){
			searchSubmitted(evt);
		} else if(evt.getSource()==customerTypeButton){
			pickCustomerType(evt);
		} else if(evt.getSource()==routeButton){
			pickRoute(evt);
		} else if(evt.getSource()==branchButton){
			pickBranch(evt);
		}

	}

	// ITEMSTATECHANGED ////////////////////////////////////////////////
	@Override
	public void itemStateChanged(java.awt.event.ItemEvent evt)
	{

		// Fires on both tick and untick, including setSelected calls made by this class; the
		// handlers untick a box whose entity is still null, and the search handler refreshes
		// controls and focus.
		if(evt.getSource()==categoryCheck){
			categoryToggled(evt);
		} else if(evt.getSource()==periodCheck){
			periodToggled(evt);
		} else if(evt.getSource()==clientCheck){
			clientToggled(evt);
		} else if(evt.getSource()==sellerCheck){
			sellerToggled(evt);
		} else if(evt.getSource()==searchCheck){
			searchToggled(evt);
		} else if(evt.getSource()==customerTypeCheck){
			customerTypeToggled(evt);
		} else if(evt.getSource()==routeCheck){
			routeToggled(evt);
		} else if(evt.getSource()==branchCheck){
			branchToggled(evt);
		}

	}

	// MOUSECLICKED ////////////////////////////////////////////////////
	@Override
	public void mouseClicked(java.awt.event.MouseEvent evt)
	{
		// Only clicks on salesTable are handled; the click-count check is in openSaleDetail.
		if(evt.getSource()==salesTable){
			openSaleDetail(evt);
		}
	}

	/**
	 * The remaining MouseListener methods are required by the interface and do nothing.
	 */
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
	}

	@Override
	public void mouseReleased(java.awt.event.MouseEvent evt)
	{
	}

	// IMPLEMENTACIONES ======================================================
	
	private void pickSeller(java.awt.event.ActionEvent evt)
	{
		// The selection is read right after construction; a null result leaves the current seller
		// and checkbox as they were.
		EmployeeSelectDialog dlg = new EmployeeSelectDialog(this,
		true, true);
		if(dlg.getSelectedEmployee()==null) return;
		this.seller = dlg.getSelectedEmployee();
		this.sellerField.setText(this.seller.name);
		this.sellerCheck.setSelected(true);
	}

	private void sellerToggled(java.awt.event.ItemEvent evt)
	{
		// Rejects a tick while no seller has been chosen, so runQuery can read seller.id whenever
		// sellerCheck is ticked.
		if(this.seller==null) this.sellerCheck.setSelected(false);
	}

	private void categoryToggled(java.awt.event.ItemEvent evt)
	{
		// Either a category or a single item is enough to keep the box ticked.
		if(this.category==null && this.item==null){
			this.categoryCheck.setSelected(false);
		}
	}

	private void periodToggled(java.awt.event.ItemEvent evt)
	{
		if(this.period==null) this.periodCheck.setSelected(false);
	}

	private void clientToggled(java.awt.event.ItemEvent evt)
	{
		if(this.client==null) this.clientCheck.setSelected(false);
	}

	private void exportReport(java.awt.event.ActionEvent evt)
	{
		try{
			// Reachable only while exportButton is enabled, which means a report exists; a failure
			// is shown to the user, not thrown.
			this.report.exportar(this,
			"Informe_VentasPorItem.html");
		} catch(Exception ex){
			UtilI.showError(this, ex);
		}
	}

	private void pickCategory(java.awt.event.ActionEvent evt)
	{
		CategoryTreeDialog dlg = new CategoryTreeDialog(this, true);
		if(dlg.getSelected()==null) return;
		// Choosing a category node clears item, and choosing an item clears category, so
		// runQuery's category-or-item choice has only one candidate.
		if(dlg.isCategoryNode()){
			this.category = (Category) dlg.getSelected();
			this.item = null;
		} else{
			this.item = (Subcategory) dlg.getSelected();
			this.category = null;
		}
		this.categoryField.setText(dlg.getSelectedText());
		this.categoryCheck.setSelected(true);
	}

	private void pickPeriod(java.awt.event.ActionEvent evt)
	{
		// The current period is given as the starting value; a null result keeps the old period.
		VObtPeriodo dlg = new VObtPeriodo(this, null, this.period);
		if(dlg.get()==null) return;
		this.period = dlg.get();
		this.periodField.setText("" + this.period);
		this.periodCheck.setSelected(true);
	}

	private void pickClient(java.awt.event.ActionEvent evt)
	{
		ClientSelectDialog dlg = new ClientSelectDialog(this, true, true);
		if(dlg.getResult()==null) return;
		this.client = (Client) dlg.getResult();
		this.clientField.setText(this.client.name);
		this.clientCheck.setSelected(true);
	}

	private void openSaleDetail(java.awt.event.MouseEvent evt)
	{
		// sólo dobles click
		if(evt.getClickCount()!=2) return;

		// verificar seleccion
		final int selRow = this.salesTable.getSelectedRow();
		// -1 means no row is selected.
		if(selRow==-1) return;
		// Data not shown as columns is read from the report by row index and key, using the
		// table's selected row as the report row.
		final int itemId = (Integer) report
				.getExtra(selRow,
				"IdProducto");

		// abrir ficha
		if(fichaRadio.isSelected()){

			final int tipo = (Integer) report
					.getExtra(selRow,
					"tipo");
			// Any tipo other than 0, 4, 1 or 2 opens nothing, but the return below still skips the
			// sales-detail path.
			if(tipo==0){
				new ProductDetailDialog(this, false, itemId);
			} else if(tipo==4){
				new ComplexProductEditor(this, false, itemId);
			} else if(tipo==1){
				new SurchargeDialog3(this, false, itemId);
			} else if(tipo==2){
				new ComponentSheet(this, false, itemId);
			}

			// Returning here keeps the sheet choice from also opening sales details. The path
			// below passes the saved filters of the last successful query, NONE in the fourth
			// position, and the clicked item's id. Category, search, customer type, route and
			// price view are not passed on.
			return;
		}

		// abrir detalles de venta
		new SalesDetailReport(this, false,
		this.branchFilter,
		this.clientFilter,
		this.periodFilter,
		NONE,
		this.sellerFilter,
		itemId);
	}

	/**
	 * Entry point for the Consultar button and for the second constructor, which passes null; evt
	 * is not read.
	 */
	private void queryAction(java.awt.event.ActionEvent evt)
	{
		runQuery();
	}

	private void runQuery()
	{

		UtilI.commitEdits(this);

		// obtener filtros =============================================

		final int catId;
		final int itemId;
		// A ticked category box means category or item is set, as categoryToggled enforces.
		// category is used first; otherwise the item id is sent with catId NONE. Example: item 12
		// picked gives catId -1 and itemId 12.
		if(this.categoryCheck.isSelected()){
			if(this.category!=null){
				catId = this.category.id;
				itemId = NONE;
			} else{
				catId = NONE;
				itemId = this.item.id;
			}
		} else{
			catId = NONE;
			itemId = NONE;
		}

		final int branchId;
		final int clientId;
		final Periodo period;
		final String search;

		// Each id filter reads its entity only when its box is ticked, relying on the toggle
		// handlers having rejected a tick while the entity was null.
		if(this.branchCheck.isSelected()){
			branchId = this.branch.id;
		} else{
			branchId = NONE;
		}

		if(this.clientCheck.isSelected()){
			clientId = this.client.id;
		} else{
			clientId = NONE;
		}

		if(this.periodCheck.isSelected()){
			period = this.period;
		} else{
			period = null;
		}

		// Empty text sends null even with the box ticked, so a blank field does not narrow the
		// results.
		if(this.searchCheck.isSelected()
				&& this.searchField.getText().length()!=0){
			search = this.searchField.getText();
		} else{
			search = null;
		}

		final int seller;
		if(this.sellerCheck.isSelected()){
			seller = this.seller.id;
		} else{
			seller = NONE;
		}

		// The price-view radio becomes the tipoFactura argument: WITH_TAX when "con iva" is
		// selected, otherwise WITHOUT_TAX.
		final int tipoFactura = withTaxRadio.isSelected() ? DocumentTypes.WITH_TAX
				: DocumentTypes.WITHOUT_TAX;
				
		// tipo cliente y ruta despacho
		
		final int customerType;
		final int route;
		
		if(this.customerTypeCheck.isSelected()){
			customerType = this.customerType.id;
		} else{
			customerType = NONE;
		}
					
		// The route box is read even though refreshControls hides it, so only a routeId passed to
		// the second constructor can turn this filter on.
		if(this.routeCheck.isSelected()){
			route = this.route.id;
		} else{
			route = NONE;
		}

		// obtener datos ===============================================

		try{
			// The service receives the sort index plus every filter, with -1 or null for the ones
			// that are off.
			this.report = AppContext.ReportService.getItemSales(
			AppContext.Session,
			this.orderCombo.getSelectedIndex(),
			branchId,
			clientId,
			period,
			catId,
			itemId,
			seller,
			search,
			tipoFactura,
			customerType,
			route);
		} catch(Exception ex){
			// On failure, report, the saved filters and both tables keep their previous contents.
			UtilI.showError(this, ex);
			return;
		}

		// guardar filtros actuales
		this.branchFilter = branchId;
		// Only the four filters that SalesDetailReport accepts are saved.
		this.clientFilter = clientId;
		this.periodFilter = period;
		this.sellerFilter = seller;

		// mostrar datos
		final int[] widths =
		{
			11, 56, 11, 11, 11
		};
		// The five sales widths sum to 100, and the two widths for the totals table built from
		// getInfTotales() also sum to 100.
		UtilI.fillTable(this.salesTable, widths, this.report);

		final int[] widthsT =
		{
			60, 40
		};
		UtilI.fillTable(this.totalsTable,
		widthsT, this.report.getInfTotales());

		// Enables export now that report is set.
		refreshControls();
	}

	private void searchToggled(java.awt.event.ItemEvent evt)
	{
		// Moves focus to the search field when it is ticked so the user can type at once; the
		// constructors tick it last, which triggers this handler.
		refreshControls();

		if(this.searchCheck.isSelected()) this.searchField.requestFocus();
	}

	private void searchSubmitted(java.awt.event.ActionEvent evt)
	{
		// Enter in the search field queries immediately, the same as Consultar.
		runQuery();
	}

	private void customerTypeToggled(java.awt.event.ItemEvent evt)
	{
		if(this.customerType==null) this.customerTypeCheck.setSelected(false);
	}

	private void pickCustomerType(java.awt.event.ActionEvent evt)
	{
		// This dialog's selected item is cast straight to CustomerType.
		ClientSearchDialog dlg = new ClientSearchDialog(this, true);
		if(dlg.getSelectedItem()==null) return;
		this.customerType = (CustomerType) dlg.getSelectedItem();
		this.customerTypeField.setText(this.customerType.name);
		this.customerTypeCheck.setSelected(true);
	}

	private void routeToggled(java.awt.event.ItemEvent evt)
	{
		if(this.route==null) this.routeCheck.setSelected(false);
	}

	private void pickRoute(java.awt.event.ActionEvent evt)
	{
		// The result is cast to DispatchRoute, and refreshControls afterwards keeps the route
		// controls hidden.
		RutaDespachoDialog dlg = new RutaDespachoDialog(this, true);
		if(dlg.getResult()==null) return;
		this.route = (DispatchRoute) dlg.getResult();
		this.routeField.setText(this.route.name);
		this.routeCheck.setSelected(true);
		refreshControls();
	}

	private void pickBranch(java.awt.event.ActionEvent evt)
	{
		// A null result keeps the current branch; otherwise its nombre is shown and the branch box
		// is ticked.
		SeleccionSucursalDialog dlg = new SeleccionSucursalDialog(this, true);
		if(dlg.obtenerSucursal()==null) return;
		this.branch = (Sucursal) dlg.obtenerSucursal();
		this.branchField.setText(this.branch.nombre);
		this.branchCheck.setSelected(true);
		refreshControls();
	}

	private void branchToggled(java.awt.event.ItemEvent evt)
	{
		// Rejects a tick while no branch has been chosen, so runQuery can read branch.id when
		// branchCheck is ticked.
		if(this.branch==null) this.branchCheck.setSelected(false);
	}

}
