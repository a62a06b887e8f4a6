/*
 * Builds a purchase-details report window: a filter form above a details table and a totals table.
 * The filter form pairs check boxes with read-only fields and "..." pick buttons, and also holds
 * an ordering combo and several radio groups. Each pick method opens a chooser, stores the chosen
 * entity in a field, shows it and ticks its box, while the entity filters' toggle handlers untick
 * a box whose entity is still null. loadReport turns the ticked boxes into ids, using -1 for no
 * filter, asks AppContext.ReportService for the report, stores it in report and fills both tables
 * from it. That stored report then drives export, double-click navigation and the product
 * correction in editDetail. updateButtons has to run after the report or the row selection
 * changes, so that export and edit are enabled correctly.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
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
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.Account;
import facturacion.ent.Category;
import facturacion.ent.CostCenter;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.ent.PurchaseReason;
import facturacion.ent.Subcategory;
import facturacion.ent.Supplier2;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/**
 * Dialog that presents a report form and shows the results of Purchase Details.
 */
public class DetailReportDialog extends JDialog implements ActionListener, ItemListener,
		MouseListener {

	/**
	 * The entity filters below are set only by their pick methods or by the filtered constructor.
	 * Clearing a check box leaves the value in place, so ticking it again restores the same filter
	 * without a new pick.
	 */
	private Supplier2 supplier;
	private Periodo period;
	/**
	 * After pickCategory at most one of category and subcategory is non-null. loadReport sends the
	 * category id when category is set and the subcategory id otherwise.
	 */
	private Category category;
	private Subcategory subcategory;
	private Product2 item;
	private CostCenter costCenter;
	private Account account;
	private PurchaseReason purchaseReason;
	private Sucursal branch;
	/**
	 * Result of the last successful loadReport, and null until there is one. A failed load leaves
	 * the previous report in place. Export, double-click navigation and editDetail all read rows
	 * and extras from it.
	 */
	private Informe report;
	private JButton categoryButton;
	private JButton costCenterButton;
	private JButton searchButton;
	private JButton editDetailButton;
	private JButton accountButton;
	private JButton periodButton;
	private JButton exportButton;
	private ButtonGroup invoicesGroup;
	private ButtonGroup viewGroup;
	private ButtonGroup formatGroup;
	private ButtonGroup descriptionGroup;
	private ButtonGroup ivaGroup;
	private JButton reasonButton;
	private JButton itemButton;
	private JButton supplierButton;
	private JButton branchButton;
	private JComboBox orderingCombo;
	private JCheckBox categoryCheck;
	private JCheckBox costCenterCheck;
	private JCheckBox codeCheck;
	private JCheckBox accountCheck;
	/**
	 * With no item ticked, ticking this sends product id 0 to the report. It and itemCheck are
	 * kept mutually exclusive by their toggle handlers.
	 */
	private JCheckBox ilCheck;
	private JCheckBox reasonCheck;
	private JCheckBox periodCheck;
	private JCheckBox itemCheck;
	private JCheckBox supplierCheck;
	private JCheckBox branchCheck;
	private JLabel orderingLabel;
	private JLabel priceViewLabel;
	private JLabel purchaseDocLabel;
	private JLabel noInvoicesNcLabel;
	private JLabel noInvoicesLabel1;
	private JLabel noInvoicesLabel2;
	private JLabel formatLabel;
	private JLabel doubleClickLabel;
	private JPanel mainPanel;
	private JPanel actionPanel;
	private JPanel doubleClickPanel;
	private JPanel detailsPanel;
    private JPanel optionsPanel;
    private JPanel filtersPanel;
    private JPanel bottomButtonsPanel;
    private JPanel detailsSouthPanel;
    private JPanel filtersWrapPanel;
    private JPanel ivaPanel;
    private JPanel invoicesPanel;
    private JScrollPane totalsScroll;
    private JScrollPane filtersScroll;
    private JRadioButton invoicesRadio;
    private JRadioButton shortFormatRadio;
    private JRadioButton descDocRadio;
    private JRadioButton descOfficialRadio;
    private JRadioButton longFormatRadio;
    private JRadioButton conIvaRadio;
    private JRadioButton sinIvaRadio;
    private JRadioButton talCualRadio;
    private JRadioButton sinInvoicesRadio;
    private JRadioButton allInvoicesRadio;
    private JRadioButton viewDocRadio;
    private JRadioButton viewFichaRadio;
    private JScrollPane detailsScroll;
    private JTable detailsTable;
    private JTable totalsTable;
    private JTextField categoryField;
	private JTextField costCenterField;
	private JTextField codeField;
	private JTextField accountField;
	private JTextField reasonField;
	private JTextField periodField;
	private JTextField itemField;
	private JTextField supplierField;
	private JTextField branchField;
    
    
    /**
     * Construct a new report dialog.
     *
     * @param parent the parent of the dialog
     * @param modal true for a modal dialog
     */
    public DetailReportDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        
        // The plain constructor builds a blank form and runs no report until the user searches.
        buildUi();

        detailsTable.getSelectionModel().addListSelectionListener(new SecondarySelectionRefresher(this));        

        // At this point no report is loaded and no row is selected, so export and edit both start
        // disabled.
        updateButtons();
        // Ticking this fires onCodeToggled through the item listener, which refreshes the buttons
        // and moves focus to the code field.
        codeCheck.setSelected(true);
        UtilI.showWindow(this, 950, -1);
    }
    
    
    /**
     * Construct a new report dialog with a filter set, and run the report.
     *
     * @param parent the parent of the dialog
     * @param modal true for a modal dialog
     * @param idProveedor supplier id, or -1
     * @param period report period, or null
     * @param idProducto item id, or -1
     * @param idCentroCosto cost center id, or -1
     * @param idSucursal branch id, or -1
     * @param idCuenta account id, or -1
     */
    public DetailReportDialog(JDialog parent, boolean modal, int idProveedor, Periodo period,
    		int idProducto, int idCentroCosto, int idSucursal, int idCuenta) {
        super(parent, modal);

        buildUi();
        detailsTable.getSelectionModel().addListSelectionListener(new SellerSelectionRefresher(this));
        
        // Checked after the UI is built. On refusal the dialog is disposed before any lookup or
        // search runs.
        if (!Permiso.ok(1113)) {
        	UtilI.showError(this, "No tiene permiso para ver informe de detalles de compra");
        	dispose();
        	return;
        }

        // load the filters that have been chosen
    	try {
    		// An id of -1 means no filter. Each entity is stored before its box is ticked, because
    		// the tick fires the toggle handler, which would clear the box again if the field were
    		// still null.
    		if (idProveedor != -1) {
    			supplier = AppContext.CatalogService.getSupplier(AppContext.Session, idProveedor);
    			supplierField.setText(supplier.name);
    			supplierCheck.setSelected(true);
    		}
    		
    		if (idProducto != -1) {
    			item = AppContext.CatalogService.getProduct(AppContext.Session, idProducto); 
    			itemField.setText(item.description);
    			itemCheck.setSelected(true);
    		}
    		
    		if (idCentroCosto != -1) {
    			costCenter = AppContext.DataAccess.getCostCenter(AppContext.Session, idCentroCosto);
    	    	costCenterField.setText(costCenter.name);
    	    	costCenterCheck.setSelected(true);
    	    	// A cost-center filter also switches prices to "sin iva" and invoices to "sin
    	    	// invoices". This matches the note beside the cost-center row saying it will not
    	    	// include invoices.
    	    	sinIvaRadio.setSelected(true);
    	    	sinInvoicesRadio.setSelected(true);
    		}
    		
    		if (idSucursal != -1) {
    			branch = AppContext.DataAccess.getBranch(AppContext.Session, idSucursal);
    			branchField.setText(branch.nombre);
    			branchCheck.setSelected(true);
    		}
    		
    		if (idCuenta != -1) {
    			account = AppContext.DataAccess.getChartAccount(AppContext.Session, idCuenta);
    			accountField.setText(account.name);
    			accountCheck.setSelected(true);
    		}
    	} catch (Exception e) {
			// Any lookup failure shows the error and disposes the dialog, so a partly filled form
			// is never searched.
			UtilI.showError(this, e);
    		dispose();
    		return;
    	}
    	
    	// The period comes straight from the caller with no lookup, so it is handled outside the
    	// try.
    	if (period != null) {
    		this.period = period;
    		periodField.setText("" + period);
    		periodCheck.setSelected(true);
    	}

        // Runs the report at once. The event argument is never read, so null is passed.
        onSearchAction(null);

        // Called after the search so the export button reflects whether a report was produced.
        updateButtons();
        UtilI.showWindow(this, 950, -1);
    }
    
    
    /**
     * Set the enabled/disabled state of each button.
     */
    final void updateButtons() {
        // Export needs a loaded report.
        exportButton.setEnabled(report != null);
    	// Edit needs a selected row and permission 2200. The permission test runs last, so it
    	// overrides the row check.
    	int row = detailsTable.getSelectedRow();
    	editDetailButton.setEnabled(row != -1);
    	if (!Permiso.ok(2200)) {
    		editDetailButton.setEnabled(false);
    	}
    }

    
    /**
     * Create the graphical interface for the dialog.
     */
    private void buildUi() {

        // Each ButtonGroup keeps exactly one radio selected within its set: price view,
        // description source, invoice inclusion, format and the double-click action.
        ivaGroup = new ButtonGroup();
        descriptionGroup = new ButtonGroup();
        invoicesGroup = new ButtonGroup();
        formatGroup = new ButtonGroup();
        viewGroup = new ButtonGroup();
        mainPanel = new JPanel();
        detailsPanel = new JPanel();
        detailsScroll = new JScrollPane();
        detailsTable = new JTable();
        detailsSouthPanel = new JPanel();
        actionPanel = new JPanel();
        editDetailButton = new JButton();
        doubleClickPanel = new JPanel();
        doubleClickLabel = new JLabel();
        viewDocRadio = new JRadioButton();
        viewFichaRadio = new JRadioButton();
        optionsPanel = new JPanel();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();
        filtersWrapPanel = new JPanel();
        filtersScroll = new JScrollPane();
        filtersPanel = new JPanel();
        supplierButton = new JButton();
        supplierField = new JTextField();
        periodButton = new JButton();
        periodField = new JTextField();
        periodCheck = new JCheckBox();
        supplierCheck = new JCheckBox();
        itemButton = new JButton();
        itemField = new JTextField();
        itemCheck = new JCheckBox();
        orderingCombo = new JComboBox();
        orderingLabel = new JLabel();
        priceViewLabel = new JLabel();
        categoryCheck = new JCheckBox();
        categoryField = new JTextField();
        categoryButton = new JButton();
        codeCheck = new JCheckBox();
        codeField = new JTextField();
        descDocRadio = new JRadioButton();
        descOfficialRadio = new JRadioButton();
        ilCheck = new JCheckBox();
        purchaseDocLabel = new JLabel();
        ivaPanel = new JPanel();
        talCualRadio = new JRadioButton();
        sinIvaRadio = new JRadioButton();
        conIvaRadio = new JRadioButton();
        invoicesPanel = new JPanel();
        invoicesRadio = new JRadioButton();
        sinInvoicesRadio = new JRadioButton();
        allInvoicesRadio = new JRadioButton();
        costCenterCheck = new JCheckBox();
        costCenterField = new JTextField();
        costCenterButton = new JButton();
        branchCheck = new JCheckBox();
        branchField = new JTextField();
        branchButton = new JButton();
        reasonCheck = new JCheckBox();
        reasonField = new JTextField();
        reasonButton = new JButton();
        accountCheck = new JCheckBox();
        accountField = new JTextField();
        accountButton = new JButton();
        noInvoicesNcLabel = new JLabel();
        noInvoicesLabel1 = new JLabel();
        noInvoicesLabel2 = new JLabel();
        formatLabel = new JLabel();
        shortFormatRadio = new JRadioButton();
        longFormatRadio = new JRadioButton();
        bottomButtonsPanel = new JPanel();
        searchButton = new JButton();
        exportButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de Detalles de Compras");

        mainPanel.setPreferredSize(new Dimension(770,510));
        mainPanel.setLayout(new BorderLayout());

        detailsPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles de Compras", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 255)));
        detailsPanel.setLayout(new BorderLayout());

        // The table starts with no rows or columns. UtilI.fillTable replaces its contents on each
        // load.
        detailsTable.setModel(new DefaultTableModel(new Object [][] {

            },
            new String [] {

        }));
        // This dialog listens for clicks on the table so that mouseClicked can detect
        // double-clicks.
        detailsTable.addMouseListener(this);
        detailsScroll.setViewportView(detailsTable);

        detailsPanel.add(detailsScroll, BorderLayout.CENTER);

        detailsSouthPanel.setLayout(new BorderLayout());

        actionPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

        editDetailButton.setText("Corregir Producto en detalle");
        editDetailButton.addActionListener(this);

        actionPanel.add(editDetailButton);

        detailsSouthPanel.add(actionPanel, BorderLayout.EAST);

        doubleClickLabel.setText("al doble click:");
        doubleClickPanel.add(doubleClickLabel);

        viewGroup.add(viewDocRadio);
        viewDocRadio.setSelected(true);
        viewDocRadio.setText("ver doc");

        doubleClickPanel.add(viewDocRadio);

        viewGroup.add(viewFichaRadio);
        viewFichaRadio.setText("ver ficha");

        doubleClickPanel.add(viewFichaRadio);

        detailsSouthPanel.add(doubleClickPanel, java.awt.BorderLayout.WEST);

        detailsPanel.add(detailsSouthPanel, java.awt.BorderLayout.SOUTH);

        mainPanel.add(detailsPanel, java.awt.BorderLayout.CENTER);

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new Dimension(673,252));
        optionsPanel.setLayout(new BorderLayout());

        totalsScroll.setPreferredSize(new Dimension(225,402));
        // Empty until loadReport fills it from the report's totals.
        totalsTable.setModel(new DefaultTableModel(new Object [][] {

            },
            new String [] {

        }));
        totalsScroll.setViewportView(totalsTable);

        optionsPanel.add(totalsScroll, java.awt.BorderLayout.EAST);

        filtersWrapPanel.setLayout(new BorderLayout());

        filtersScroll.setBorder(null);
        // Filter rows use absolute pixel positions. Check boxes sit at x 9, fields at 135 and pick
        // buttons at 414, with a 27-pixel vertical step from row to row (36, 63, 90, 117, 144,
        // then 225, 252, 279, 306).
        filtersPanel.setLayout(new AbsoluteLayout());

        supplierButton.setText("...");
        supplierButton.addActionListener(this);

        filtersPanel.add(supplierButton, new AbsoluteConstraints(414, 36, -1, -1));

        // Entity fields are read-only, so only the pick methods and the filtered constructor write
        // them.
        supplierField.setEditable(false);

        filtersPanel.add(supplierField, new AbsoluteConstraints(135, 36, 279, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);

        filtersPanel.add(periodButton, new AbsoluteConstraints(306, 63, -1, -1));

        periodField.setEditable(false);

        filtersPanel.add(periodField, new AbsoluteConstraints(135, 63, 171, -1));

        periodCheck.setText("Per\u00edodo");
        periodCheck.addItemListener(this);

        filtersPanel.add(periodCheck, new AbsoluteConstraints(9, 63, -1, -1));

        supplierCheck.setText("Proveedor");
        supplierCheck.addItemListener(this);

        filtersPanel.add(supplierCheck, new AbsoluteConstraints(9, 36, -1, -1));

        itemButton.setText("...");
        itemButton.addActionListener(this);

        filtersPanel.add(itemButton, new AbsoluteConstraints(414, 117, -1, -1));

        itemField.setEditable(false);

        filtersPanel.add(itemField, new AbsoluteConstraints(135, 117, 279, -1));

        itemCheck.setText("\u00cdtem");
        itemCheck.addItemListener(this);

        filtersPanel.add(itemCheck, new AbsoluteConstraints(9, 117, -1, -1));

        // Entry order matters: loadReport sends the selected index as the ordering, and it scrolls
        // to the bottom for indexes 0 to 2, the three date-first orderings.
        orderingCombo.setModel(new DefaultComboBoxModel(new String[] { "Fecha->Proveedor->Factura", "Fecha->Producto(desc.oficial)", "Fecha->Producto(desc.en doc.)", "Proveedor->Factura", "Producto(desc.oficial)->Proveedor->Factura", "Producto(desc.en doc.)->Proveedor->Factura" }));

        filtersPanel.add(orderingCombo, new AbsoluteConstraints(135, 9, 279, -1));

        orderingLabel.setText("Ordenamiento");

        filtersPanel.add(orderingLabel, new AbsoluteConstraints(27, 9, -1, -1));

        priceViewLabel.setText("Vista Precios");

        filtersPanel.add(priceViewLabel, new AbsoluteConstraints(28, 175, -1, -1));

        categoryCheck.setText("Categor\u00eda");
        categoryCheck.addItemListener(this);

        filtersPanel.add(categoryCheck, new AbsoluteConstraints(9, 90, -1, -1));

        categoryField.setEditable(false);

        filtersPanel.add(categoryField, new AbsoluteConstraints(135, 90, 279, -1));

        categoryButton.setText("...");
        categoryButton.addActionListener(this);

        filtersPanel.add(categoryButton, new AbsoluteConstraints(414, 90, -1, -1));

        codeCheck.setText("C\u00f3digo / desc.");
        codeCheck.addItemListener(this);

        filtersPanel.add(codeCheck, new AbsoluteConstraints(9, 144, -1, -1));

        // This field is editable. Pressing Enter in it fires an action that runs the report
        // directly.
        codeField.addActionListener(this);

        filtersPanel.add(codeField, new AbsoluteConstraints(135, 144, 117, -1));

        descriptionGroup.add(descDocRadio);
        descDocRadio.setSelected(true);
        descDocRadio.setText("desc.en doc.");
        descDocRadio.addItemListener(this);

        filtersPanel.add(descDocRadio, new AbsoluteConstraints(342, 144, -1, -1));

        descriptionGroup.add(descOfficialRadio);
        descOfficialRadio.setText("desc.oficial");
        descOfficialRadio.addItemListener(this);

        filtersPanel.add(descOfficialRadio, new AbsoluteConstraints(252, 144, -1, -1));

        ilCheck.setText("I.L.");
        ilCheck.addItemListener(this);

        filtersPanel.add(ilCheck, new AbsoluteConstraints(468, 117, -1, -1));

        purchaseDocLabel.setText("Doc.Compra");

        filtersPanel.add(purchaseDocLabel, new AbsoluteConstraints(27, 205, -1, -1));

        // FlowLayout alignment 0 is FlowLayout.LEFT, so the radios line up from the left edge.
        ivaPanel.setLayout(new FlowLayout(0, 7, 1));

        ivaGroup.add(talCualRadio);
        talCualRadio.setSelected(true);
        talCualRadio.setText("tal cual son");

        ivaPanel.add(talCualRadio);

        ivaGroup.add(sinIvaRadio);
        sinIvaRadio.setText("sin iva");

        ivaPanel.add(sinIvaRadio);

        ivaGroup.add(conIvaRadio);
        conIvaRadio.setText("con iva");

        ivaPanel.add(conIvaRadio);

        filtersPanel.add(ivaPanel, new AbsoluteConstraints(126, 168, 297, 27));

        invoicesPanel.setLayout(new FlowLayout(0, 7, 1));

        invoicesGroup.add(invoicesRadio);
        invoicesRadio.setText("invoices");

        invoicesPanel.add(invoicesRadio);

        invoicesGroup.add(sinInvoicesRadio);
        sinInvoicesRadio.setText("sin invoices");

        invoicesPanel.add(sinInvoicesRadio);

        invoicesGroup.add(allInvoicesRadio);
        // The defaults here and above are all invoices, prices as they are, description as in the
        // document, short format and double-click opening the document.
        allInvoicesRadio.setSelected(true);
        allInvoicesRadio.setText("todos");

        invoicesPanel.add(allInvoicesRadio);

        filtersPanel.add(invoicesPanel, new AbsoluteConstraints(126, 197, 387, 27));

        costCenterCheck.setText("Centro Costo");
        costCenterCheck.addItemListener(this);

        filtersPanel.add(costCenterCheck, new AbsoluteConstraints(9, 252, -1, -1));

        costCenterField.setEditable(false);

        filtersPanel.add(costCenterField, new AbsoluteConstraints(135, 252, 279, -1));

        costCenterButton.setText("...");
        costCenterButton.addActionListener(this);

        filtersPanel.add(costCenterButton, new AbsoluteConstraints(414, 252, -1, -1));

        branchCheck.setText("Sucursal");
        branchCheck.addItemListener(this);

        filtersPanel.add(branchCheck, new AbsoluteConstraints(9, 225, -1, -1));

        branchField.setEditable(false);

        filtersPanel.add(branchField, new AbsoluteConstraints(135, 225, 279, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);

        filtersPanel.add(branchButton, new AbsoluteConstraints(414, 225, -1, -1));

        reasonCheck.setText("Motivo Compra");
        reasonCheck.addItemListener(this);

        filtersPanel.add(reasonCheck, new AbsoluteConstraints(9, 306, -1, -1));

        reasonField.setEditable(false);

        filtersPanel.add(reasonField, new AbsoluteConstraints(135, 306, 279, -1));

        reasonButton.setText("...");
        reasonButton.addActionListener(this);

        filtersPanel.add(reasonButton, new AbsoluteConstraints(414, 306, -1, -1));

        accountCheck.setText("Cuenta Contable");
        accountCheck.addItemListener(this);

        filtersPanel.add(accountCheck, new AbsoluteConstraints(9, 279, -1, -1));

        accountField.setEditable(false);

        filtersPanel.add(accountField, new AbsoluteConstraints(135, 279, 279, -1));

        accountButton.setText("...");
        accountButton.addActionListener(this);

        filtersPanel.add(accountButton, new AbsoluteConstraints(414, 279, -1, -1));

        noInvoicesNcLabel.setText("(no incluir\u00e1 nc/nd ni invoices)");

        filtersPanel.add(noInvoicesNcLabel, new AbsoluteConstraints(468, 306, -1, -1));

        noInvoicesLabel1.setText("(no incluir\u00e1 invoices)");

        filtersPanel.add(noInvoicesLabel1, new AbsoluteConstraints(468, 279, -1, -1));

        noInvoicesLabel2.setText("(no incluir\u00e1 invoices)");

        filtersPanel.add(noInvoicesLabel2, new AbsoluteConstraints(468, 252, -1, -1));

        formatLabel.setText("Formato:");

        filtersPanel.add(formatLabel, new AbsoluteConstraints(27, 338, -1, -1));

        formatGroup.add(shortFormatRadio);
        shortFormatRadio.setSelected(true);
        shortFormatRadio.setText("corto");

        filtersPanel.add(shortFormatRadio, new AbsoluteConstraints(135, 333, -1, -1));

        formatGroup.add(longFormatRadio);
        longFormatRadio.setText("largo");

        filtersPanel.add(longFormatRadio, new AbsoluteConstraints(198, 333, -1, -1));

        filtersScroll.setViewportView(filtersPanel);

        filtersWrapPanel.add(filtersScroll, BorderLayout.CENTER);

        bottomButtonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        searchButton.setText("Consultar");
        searchButton.addActionListener(this);

        bottomButtonsPanel.add(searchButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);

        bottomButtonsPanel.add(exportButton);

        filtersWrapPanel.add(bottomButtonsPanel, BorderLayout.SOUTH);

        optionsPanel.add(filtersWrapPanel, BorderLayout.CENTER);


        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        // Sizes the dialog from the preferred sizes set above before UtilI.showWindow displays it.
        pack();

    }


    /**
     * Handle click events in the dialog.
     */
    @Override // ActionListener
    public void actionPerformed(ActionEvent evt) {
        // Dispatches by comparing the event source with each component by identity. A source that
        // matches none of them is ignored.
        if (evt.getSource() == editDetailButton) {
            editDetail(evt);
        } else if (evt.getSource() == supplierButton) {
            pickSupplier(evt);
        } else if (evt.getSource() == periodButton) {
            pickPeriod(evt);
        } else if (evt.getSource() == itemButton) {
        	pickItem(evt);
        } else if (evt.getSource() == categoryButton) {
        	pickCategory(evt);
        } else if (evt.getSource() == codeField) {
        	onCodeFieldAction(evt);
        } else if (evt.getSource() == costCenterButton) {
        	pickCostCenter(evt);
        } else if (evt.getSource() == branchButton) {
        	pickBranch(evt);
        } else if (evt.getSource() == reasonButton) {
        	pickReason(evt);
        } else if (evt.getSource() == accountButton) {
        	pickAccount(evt);
        } else if (evt.getSource() == searchButton) {
            onSearchAction(evt);
        } else if (evt.getSource() == exportButton) {
            showHtmlReport(evt);
        }
    }
    
    
    /**
     * Handle item change events in the dialog.
     */
    @Override // ItemListener
    public void itemStateChanged(ItemEvent evt) {
        // Item events fire on both selection and deselection, including changes made by
        // setSelected in code. The handlers below therefore also run when a pick method ticks a
        // box.
        if (evt.getSource() == periodCheck) {
        	onPeriodToggled(evt);
        } else if (evt.getSource() == supplierCheck) {
        	onSupplierToggled(evt);
        } else if (evt.getSource() == itemCheck) {
        	onItemToggled(evt);
        } else if (evt.getSource() == categoryCheck) {
        	onCategoryToggled(evt);
        } else if (evt.getSource() == codeCheck) {
        	onCodeToggled(evt);
        } else if (evt.getSource() == descDocRadio) {
        	onDocDescToggled(evt);
        } else if (evt.getSource() == descOfficialRadio) {
        	onOfficialDescToggled(evt);
        } else if (evt.getSource() == ilCheck) {
        	onIlToggled(evt);
        } else if (evt.getSource() == costCenterCheck) {
        	onCostCenterToggled(evt);
        } else if (evt.getSource() == branchCheck) {
        	onBranchToggled(evt);
        } else if (evt.getSource() == reasonCheck) {
        	onReasonToggled(evt);
        } else if (evt.getSource() == accountCheck) {
        	onAccountToggled(evt);
        }
    }

    
    /**
     * Ignores these events.
     */
    @Override // MouseListener
    public void mouseEntered(MouseEvent evt) {}
    
    
    /**
     * Ignores these events.
     */
    @Override // MouseListener
    public void mouseExited(MouseEvent evt) {}

    
    /**
     * Ignores these events.
     */
    @Override // MouseListener
    public void mousePressed(MouseEvent evt) {}
    
    
    /**
     * Ignores these events.
     */
    @Override // MouseListener
    public void mouseReleased(MouseEvent evt) {}
    

    /**
     * Handle a click event on the table.
     * 
     * @param evt the mouse event
     */
    @Override // MouseListener
    public void mouseClicked(MouseEvent evt) {
        // Only clicks on the details table are forwarded. Single clicks are filtered out in
        // onTableClick.
        if (evt.getSource() == detailsTable) {
        	onTableClick(evt);
        }
    }

    
    /**
     * Handle a click of the category button.
     */
    private void pickCategory(ActionEvent evt) {
        // The chooser's result is read right after construction. A null selection counts as a
        // cancel and leaves the current filter untouched.
        CategoryTreeDialog dlg = new CategoryTreeDialog(this, true);
        if (dlg.getSelected() == null) {
        	return;
        }

        // The node kind decides the cast. The other of category and subcategory is cleared so that
        // loadReport sends only one id.
        if (dlg.isCategoryNode()) {
        	category = (Category) dlg.getSelected();
        	subcategory = null;
        } else {
        	subcategory = (Subcategory) dlg.getSelected();
        	category = null;
        }
    	
    	// Both fields are set before the tick, so onCategoryToggled keeps the box ticked.
    	categoryField.setText(dlg.getSelectedText());
    	categoryCheck.setSelected(true);
    }

    
	/**
	 * Handle a category check toggle.
	 */
	private void onCategoryToggled(ItemEvent evt) {
		// Prevents ticking while neither a category nor a subcategory has been chosen. Unticking
		// keeps the chosen value for later.
		if (category == null && subcategory == null) {
			categoryCheck.setSelected(false);
		}
	}

	/**
	 * Handle a click of the item button.
	 */
    private void pickItem(ActionEvent evt) {
        SelectItemDialog dlg = new SelectItemDialog(this, true);
        if (dlg.getSelection() == null) {
        	return;
        }
        
        item = dlg.getSelection();
        // Shows the item through its string form, whereas the filtered constructor shows its
        // description field.
        itemField.setText("" + item);
		itemCheck.setSelected(true);
    }

    
	/**
	 * Handle a item check toggle.
	 */
	private void onItemToggled(ItemEvent evt) {
		// A null item unticks the box. A ticked item filter clears I.L., because loadReport gives
		// the item id precedence and both boxes would otherwise appear set.
		if (item == null) {
			itemCheck.setSelected(false);
		} else if (itemCheck.isSelected()) {
			ilCheck.setSelected(false);
		}
	}

    
	/**
	 * Handle a period check toggle.
	 */
	private void onPeriodToggled(ItemEvent evt) {
		// The box can stay ticked only once a period has been picked.
		if (period == null) {
			periodCheck.setSelected(false);
		}
	}

	
	/**
	 * Handle a supplier check toggle.
	 */
	private void onSupplierToggled(ItemEvent evt) {
		// The box can stay ticked only once a supplier has been picked.
		if (supplier == null) {
			supplierCheck.setSelected(false);
		}
	}

	
    /**
     * Export the report as an HTML file.
     */
    private void showHtmlReport(ActionEvent evt) {
    	try {
        	// Reachable only while report is non-null, since updateButtons enables export only
        	// then. Any export failure is shown instead of being thrown.
        	report.exportar(this, "Informe_DetallesDeCompras.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }


    /**
     * Handle a click of the period button.
     */
    private void pickPeriod(ActionEvent evt) {
        // The current period, possibly null, is handed to the chooser. A null result leaves the
        // filter unchanged.
        VObtPeriodo dlg = new VObtPeriodo(this, null, period);
        if (dlg.get() == null) {
        	return;
        }
        
        period = dlg.get();
        periodField.setText("" + period);
		periodCheck.setSelected(true);
    }


    /**
     * Handle a click of the supplier button.
     */
    private void pickSupplier(ActionEvent evt) {
        SupplierSelectDialog dlg = new SupplierSelectDialog(this, true);
        if (dlg.getSelected() == null) {
        	return;
        }
        
        // Stored before the tick so that onSupplierToggled keeps the box ticked.
        supplier = (Supplier2) dlg.getSelected();
        supplierField.setText(supplier.name);
		supplierCheck.setSelected(true);
    }


	/**
	 * Handle double click event on table.
	 */
	private void onTableClick(MouseEvent evt) {
		// Acts only on the second click of a double-click, and only when a row is selected.
		if (evt.getClickCount() != 2) {
			return;
		}
		int i = detailsTable.getSelectedRow();
		if (i == -1) {
			return;
		}
		
		// In "ver ficha" mode the row's IdProducto and tipoProducto extras choose the item view.
		// Otherwise column 2 is read as the document id, and the tipoDoc and idProveedor extras
		// identify the document to open.
		if (viewFichaRadio.isSelected()) {
			InvoiceHelper.openDialogForKind(this, false, (Integer) report.getExtra(i, "IdProducto"), 
					(Integer) report.getExtra(i, "tipoProducto"));
		} else {
    		InvoiceHelper.openSecondaryDialogWithIndex(this, false, report.getLong(i, 2), report.getExtraInt(i, "tipoDoc").intValue(),
            		report.getExtraInt(i, "idProveedor").intValue());
		}
	}


	/**
	 * Handle search action.
	 */
	private void onSearchAction(ActionEvent evt) {
        // Both the search button and Enter in the code field end in loadReport.
        loadReport();
	}

	
	/**
	 * Load the report according to the search criteria.
	 */
    private void loadReport() {
        UtilI.commitEdits(this);

    	// get search criteria
        int idRubro = -1;
        // A value of -1 in an id means no filter, and a null period or null code text likewise
        // means no filter.
        int idSubrubro = -1;
        int idProveedor = -1;
        Periodo period = null;
        int idProducto = -1;
        int idCentroCosto = -1;
        int idCuenta = -1;
        int idMotivoCompra = -1;
        int idSucursal = -1;
        String codigoDescripcion = null;
        int verIva = DocumentTypes.PRICES_AS_IS;

        // A ticked category box implies that category or subcategory is set, because
        // onCategoryToggled unticks it otherwise. Category is checked first.
        if (categoryCheck.isSelected()) {
        	if (category != null) {
        		idRubro = category.id;
        	} else {
        		idSubrubro = subcategory.id;
        	}
        }
        
        // The same guard covers the other entity filters: each box can stay ticked only while its
        // entity is non-null.
        if (supplierCheck.isSelected()) {
        	idProveedor = supplier.id;
        }
        
        if (periodCheck.isSelected()) {
        	period = this.period;
        }

        // An item filter takes precedence over I.L. With I.L. alone the product id is 0. For
        // example, item unticked and I.L. ticked gives idProducto 0, which is not -1, so the
        // product column layouts below are used.
        if (itemCheck.isSelected()) {
        	idProducto = item.id;
        } else if (ilCheck.isSelected()) {
        	idProducto = 0;
        }
        
        if (costCenterCheck.isSelected()) {
        	idCentroCosto = costCenter.id;
        }
        
        if (accountCheck.isSelected()) {
        	idCuenta = account.id;
        }

        if (reasonCheck.isSelected()) {
        	idMotivoCompra = purchaseReason.id;
        }

        if (branchCheck.isSelected()) {
        	idSucursal = branch.id;
        }
        
        // Empty text counts as no code filter even when the box is ticked.
        if (codeCheck.isSelected() 
        		&& codeField.getText().length() != 0) {
        	codigoDescripcion = codeField.getText();
        }
        
        // With "tal cual son" selected, neither branch runs and verIva keeps PRICES_AS_IS.
        if (sinIvaRadio.isSelected()) {
        	verIva = DocumentTypes.PRICES_WITHOUT_VAT;
        } else if (conIvaRadio.isSelected())  {
        	verIva = DocumentTypes.PRICES_WITH_VAT;
        }

        // load report
        try {
        	report = AppContext.ReportService.getPurchaseDetails(AppContext.Session, 
        			orderingCombo.getSelectedIndex(), idProveedor, period, idRubro, idSubrubro, 
        			idProducto, codigoDescripcion, descOfficialRadio.isSelected(), verIva, 
        			false, null, idCentroCosto, idSucursal, idCuenta, idMotivoCompra, 
        			invoicesRadio.isSelected(), sinInvoicesRadio.isSelected(), 
        			longFormatRadio.isSelected());
        } catch (Exception ex) {
            // On failure the earlier report and tables stay as they were, and updateButtons is not
            // called.
            UtilI.showError(this, ex);
            return;
        }
        
        // load purchases table
		if (idProducto != -1) {
			// The width arrays match the column layouts. With a product filter, short format has
			// 10 entries and long format adds three widths of 15 to make 13. Without one, short
			// has 12 and long has 15. Only the short product layout omits the 740 argument.
			if (shortFormatRadio.isSelected()) {
			    int[] cols = {9, 5, 9, 19, 9, 20, 9, 7, 9, 4};
			    UtilI.fillTable(detailsTable, cols, report);
			} else {
			    int[] cols = {9, 5, 9, 19, 9, 20, 9, 7, 9, 4, 15, 15, 15};
			    UtilI.fillTable(detailsTable, cols, report, 740);
			}
		} else {
			if (shortFormatRadio.isSelected()) {
			    int[] cols = {9, 5, 8, 13, 9, 13, 13, 20, 8, 6, 9, 4};
			    UtilI.fillTable(detailsTable, cols, report, 740);
			} else {
			    int[] cols = {9, 5, 8, 13, 9, 13, 13, 20, 8, 6, 9, 4, 15, 15, 15};
			    UtilI.fillTable(detailsTable, cols, report, 740);
			}
		}

        // load totals table
		int[] colWidths = {60, 40};
        // The totals table is filled from a separate result taken from the same report, with two
        // column widths.
        UtilI.fillTable(totalsTable, colWidths, report.getInfTotales());

        // scroll details to bottom when ordered by date
        if (orderingCombo.getSelectedIndex() <= 2) {
        	// Indexes 0 to 2 are the date-first orderings. A y of 1000000 moves the view far down
        	// so the last rows show.
        	detailsScroll.getViewport().setViewPosition(new Point(0, 1000000));
        }

		// Refreshes export and edit for the new report and the current selection.
		updateButtons();
    }


	/**
	 * Handle a click of the code / description check.
	 */
	private void onCodeToggled(ItemEvent evt) {
		// Runs on both ticking and unticking. Focus moves to the code field only when the box
		// becomes ticked.
		updateButtons();
		if (codeCheck.isSelected()) {
			codeField.requestFocus();
		}
	}


	/**
	 * Correct the product of the selected detail row.
	 */
	private void editDetail(ActionEvent evt) {
    	// select a replacement of the same product type
        int opf = detailsTable.getSelectedRow();
        // Uses the selected row, which exists whenever the button is enabled. Its tipoProducto
        // extra picks the chooser, so the replacement is of the same kind.
        int tipoProd = (Integer) report.getExtra(opf, "tipoProducto");
    	Product2 prod = null;
    	// Type 0 uses ProductSearchDialog, 4 uses ServiceSearchDialog, 2 uses
    	// SelectDiscountDialog, and any other value uses SurchargeDialog. In each case a null
    	// result cancels the whole correction before anything is written.
    	if (tipoProd == 0) {
	        ProductSearchDialog dlg = new ProductSearchDialog(this, true);
	        if (dlg.getSelectedProduct() == null) {
	        	return;
	        }
	        
	        prod = dlg.getSelectedProduct();
    	} else if (tipoProd == 4) {
	        ServiceSearchDialog dlg = new ServiceSearchDialog(this, true);
	        if (dlg.getResult() == null) {
	        	return;
	        }
	        
	        prod = dlg.getResult();
    	} else if (tipoProd == 2) {
	        SelectDiscountDialog dlg = new SelectDiscountDialog(this, true);
	        if (dlg.getSelection() == null) {
	        	return;
	        }
	        
	        prod = (Product2) dlg.getSelection();
    	} else {
	        SurchargeDialog dlg = new SurchargeDialog(this, true);
	        if (dlg.getResult() == null) {
	        	return;
	        }
	        
	        prod = (Product2) dlg.getResult();
    	}
    	
    	// ask for the correction option
        boolean vincularImp = false;
    	ProductCorrectionDialog dlgLink = new ProductCorrectionDialog(this, true);
    	// A choice of -1 cancels. A choice of 0 sets vincularImp, and any other choice corrects
    	// without it.
    	if (dlgLink.getChoice() == -1) {
    		return;
    	} else if (dlgLink.getChoice() == 0) {
    		vincularImp = true;
    	}
    	
    	// keys of the detail row to modify
        long idDoc = report.getLong(opf, 2);
    	// The row's keys are read from the same report the table shows: column 2 as the document
    	// id, plus the tipoDoc, nItem, idProducto and idProveedor extras.
    	int tipoDoc = (Integer) report.getExtra(opf, "tipoDoc");
        int nItem = (Integer) report.getExtra(opf, "nItem");
        int idProductoAnterior = (Integer) report.getExtra(opf, "idProducto");
        int idProveedor = (Integer) report.getExtra(opf, "idProveedor");
        
    	// modify document in database
        try {
        	// Supplier documents are tested first and use the overload that also takes the
        	// supplier id. Purchase documents use the overload without it.
        	if (DocumentTypes.isSupplierDocument(tipoDoc)) {
        		AppContext.DataAccess.correctDetailProduct(AppContext.Session, idDoc, tipoDoc, idProveedor, 
    					nItem, idProductoAnterior, prod.id, vincularImp);
        	} else
        	if (DocumentTypes.isPurchaseDocument(tipoDoc)) {
	        	AppContext.DataAccess.correctDetailProduct(AppContext.Session, idDoc, tipoDoc, 
	        			nItem, idProductoAnterior, prod.id, vincularImp);
        	}
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // The report is not reloaded here, so the table shows the old product until the next
        // search.
        UtilI.showMessage(this, "Modificaci\u00f3n ha sido realizada.");
    }


	/**
	 * Handle enter in code field by loading report.
	 */
	private void onCodeFieldAction(ActionEvent evt) {
		// Calls loadReport directly, just as the search button does.
		loadReport();
	}


	/**
	 * Handle click of desc.en doc.
	 */
	private void onDocDescToggled(ItemEvent evt) {
		// Either description radio moves focus to the code field when it becomes selected, because
		// that choice is sent to the report together with the code text.
		if (descDocRadio.isSelected()) {
			codeField.requestFocus();
		}
	}


	/**
	 * Handle click of desc.oficial.
	 */
	private void onOfficialDescToggled(ItemEvent evt) {
		if (descOfficialRadio.isSelected()) {
			codeField.requestFocus();
		}
	}


	/**
	 * Handle click of I.L.
	 */
	private void onIlToggled(ItemEvent evt) {
		// Ticking I.L. clears the item box. The stored item remains, so re-ticking the item box
		// restores it.
		if (ilCheck.isSelected()) {
			itemCheck.setSelected(false);
		}
	}


	/**
	 * Handle a click of the cost center button.
	 */
    private void pickCostCenter(ActionEvent evt) {
        CostCenterDialog2 dlg = new CostCenterDialog2(this, true);
        if (dlg.getResult() == null) {
        	return;
        }
        
        // Stored before ticking so that onCostCenterToggled keeps the box. Unlike the filtered
        // constructor, this does not change the VAT or invoice radios.
        costCenter = (CostCenter) dlg.getResult();
        costCenterField.setText(costCenter.name);
        costCenterCheck.setSelected(true);
    }


	/**
	 * Handle a cost center check toggle.
	 */
	private void onCostCenterToggled(ItemEvent evt) {
		// The box can stay ticked only once a cost center has been picked.
		if (costCenter == null) {
			costCenterCheck.setSelected(false);
		}
	}


	/**
	 * Handle a branch check toggle.
	 */
	private void onBranchToggled(ItemEvent evt) {
		// The box can stay ticked only once a branch has been picked.
		if (branch == null) {
			branchCheck.setSelected(false);
		}
	}


    /**
     * Handle a click of the branch button.
     */
    private void pickBranch(ActionEvent evt) {
        SeleccionSucursalDialog dlg = new SeleccionSucursalDialog(this, true);
        if (dlg.obtenerSucursal() == null) {
        	return;
        }
        
        // Stored before ticking so that onBranchToggled keeps the box. The field shows the
        // branch's nombre.
        branch = (Sucursal) dlg.obtenerSucursal();
        branchField.setText(branch.nombre);
		branchCheck.setSelected(true);
    }


	/**
	 * Handle a click of the reason button.
	 */
	private void pickReason(ActionEvent evt) {
	    PurchaseReasonDialog dlg = new PurchaseReasonDialog(this, true);
	    if (dlg.getSelected() == null) {
	    	return;
	    }
	    
	    // Stored before ticking so that onReasonToggled keeps the box. loadReport then sends its
	    // id as the purchase-reason filter.
	    purchaseReason = (PurchaseReason) dlg.getSelected();
	    reasonField.setText(purchaseReason.name);
		reasonCheck.setSelected(true);
	}


	/**
	 * Handle a reason check toggle.
	 */
	private void onReasonToggled(ItemEvent evt) {
		// The box can stay ticked only once a purchase reason has been picked.
		if (purchaseReason == null) {
			reasonCheck.setSelected(false);
		}
	}


	/**
	 * Handle a account check toggle.
	 */
	private void onAccountToggled(ItemEvent evt) {
		// The box can stay ticked only once an account has been picked.
		if (account == null) {
			accountCheck.setSelected(false);
		}
	}


	/**
	 * Handle a click of the account button.
	 */
	private void pickAccount(ActionEvent evt) {
	    ChartAccountDialog dlg = new ChartAccountDialog(this, true);
	    if (dlg.getSelectedAccount() == null) {
	    	return;
	    }
	    
	    // getSelectedAccount is typed, so no cast is needed. The account is stored before the
	    // tick, as in the other pick methods.
	    account = dlg.getSelectedAccount();
	    accountField.setText(account.name);
		accountCheck.setSelected(true);
	}

}
