/*
 * Shows a modal-capable product-listing window that gathers filter choices, runs a product report
 * query, and lets the user act in bulk on the selected rows. applyFilters reads the filter widgets
 * into plain values, calls AppContext.ReportService.productList, stores the resulting Informe in
 * productQuery, and saves the same values into the saved* fields. After any bulk change,
 * reloadTable replays those saved values, so the list refreshes with the last successful query
 * rather than the current widget state. Bulk actions read product ids from the extra data of
 * productQuery row by row, call AppContext.DataAccess or AppContext.CatalogService, and then
 * usually reload. updateButtons sets which actions are enabled from the selection, the query state
 * and the Permiso checks.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Classification;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Subcategory;
import facturacion.ent.Tax;
import reutil.Periodo;
import reutil.Archivo;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Implements the action, item and mouse listener interfaces itself, so each public listener method
 * routes an event by comparing ev.getSource() against its own component fields.
 */
public class ProductListDialog2 extends JDialog implements java.awt.event.ActionListener, java.awt.event.ItemListener, java.awt.event.MouseListener {
	
	/**
	 * Sale period last returned by the picker behind taxButton. applyFilters uses it only while
	 * categoryCheck is selected.
	 */
	private Periodo salePeriod;
	/**
	 * Period last chosen through noSaleButton. applyFilters uses it only while noSaleCheck is
	 * selected.
	 */
	private Periodo noSalePeriod;
	/**
	 * Period last chosen through purchaseButton. applyFilters uses it only while purchaseCheck is
	 * selected.
	 */
	private Periodo purchasePeriod;
	/**
	 * Loaded with id 1 in the constructor and replaced by chooseClassification. It is never null
	 * once the window shows, and applyFilters reads its id on every query.
	 */
	private Classification classification;
	/**
	 * Holds a value only while subCategory is null. chooseCategory sets one of the pair and nulls
	 * the other.
	 */
	private Category category;
	/**
	 * The other half of the exclusive pair with category. applyFilters uses its id only when
	 * category is null.
	 */
	private Subcategory subCategory;
	/**
	 * Additional tax chosen in chooseTax. taxCheck cannot stay selected while this is null, so
	 * applyFilters can read tax.id safely.
	 */
	private Tax tax;
	/**
	 * Sort combo index of the last successful query, replayed by reloadTable.
	 */
	private int sortIndex = 0;
	/**
	 * The saved* fields hold the exact arguments of the last successful productList call. They are
	 * written only after that call returns, so a failed or rejected query leaves the previous set
	 * in place.
	 */
	private Periodo savedSalePeriod;
	private Periodo savedNoSalePeriod;
	private Periodo savedPurchasePeriod;
	/**
	 * Sentinel -1 marks these integer filters as unset. It is the same value applyFilters passes
	 * when a filter is off.
	 */
	private int savedClassificationId = -1;
	private int savedCategoryId = -1;
	private int savedSubCategoryId = -1;
	private String savedCode = null;
	private int savedState = -1;
	private boolean savedHasStock = false;
	private boolean savedNoStock = false;
	private boolean savedProductsOnly = false;
	private boolean savedServices = false;
	private int savedTaxId = -1;
	private boolean savedNoStockFilter = false;
	private boolean savedStockFilter = false;
	private boolean savedNoPhoto = false;
	private boolean savedPhoto = false;
	private int savedSellable = -1;
	private int savedMinCodeLength = -1;
	private int savedMaxCodeLength = -1;
	/**
	 * Null until the first successful query. It is the source of row ids for every bulk action and
	 * of the rows for export.
	 */
	private Informe productQuery;


    /**
     * Builds the components, tunes menu visibility, wires the row-selection listener, then loads
     * the default classification before showing the window.
     */
    public ProductListDialog2(JFrame parent, boolean modal) {
        super(parent, modal);

        initComponents();
		
		// In restricted mode the unassign-tax item is hidden, not just disabled.
		if (AppContext.restrictedMode)
			unassignTaxItem.setVisible(false);
		// Unconditional, so the delete-keeping-history item never shows, whatever updateButtons
		// later enables.
		deleteKeepHistoryItem.setVisible(false);
		
		productTable.getSelectionModel().addListSelectionListener(new DetailSelectionListener9(this));
		
		// If the classification cannot be loaded, the dialog is disposed and the constructor
		// returns before UtilI.showWindow, so no window appears. Later code relies on
		// classification being non-null.
		try {
			classification = AppContext.DataAccess.getClassification(AppContext.Session, 1);
		}
		catch (Exception ex) {
			dispose();
			return;
		}
		classificationField.setText(classification.name);

		// Runs before the first query, so exportButton starts disabled because productQuery is
		// still null.
		updateButtons();
		// Selecting codeCheck fires itemStateChanged, which routes to focusCode and asks for focus
		// on codeField.
		codeCheck.setSelected(true);
		UtilI.showWindow(this);
    }
	
	
	/**
	 * Enabling happens in two passes. First each row action follows whether a row is selected;
	 * then the permission checks force some of them off. The permission checks must come second,
	 * or a selected row would re-enable actions the user may not run.
	 */
	final void updateButtons() {
		exportButton.setEnabled(productQuery != null);
		int row = productTable.getSelectedRow();
		stockButton.setEnabled(row != -1);
		deleteItem.setEnabled(row != -1);
		activateButton.setEnabled(row != -1);
		deactivateButton.setEnabled(row != -1);
		sellFlagItem.setEnabled(row != -1);
		exportImagesItem.setEnabled(row != -1);
		assignImageItem.setEnabled(row != -1);
		deleteKeepHistoryItem.setEnabled(row != -1);
		unassignTaxItem.setEnabled(row != -1);
		// Without permission 103, all status, stock, delete, sell-flag and unassign-tax actions
		// stay disabled even with a selection.
		if (!Permiso.ok(103)) {
			activateButton.setEnabled(false);
			deactivateButton.setEnabled(false);
			stockButton.setEnabled(false);
			deleteItem.setEnabled(false);
			sellFlagItem.setEnabled(false);
			unassignTaxItem.setEnabled(false);
		}
		if (!Permiso.ok(176))
			exportImagesItem.setEnabled(false);
		if (!Permiso.ok(157))
			assignImageItem.setEnabled(false);
		// The comparison ignores case, so "admin" and "Admin" both pass. Any other nick keeps the
		// item disabled.
		if (AppContext.Session.nick.compareToIgnoreCase("ADMIN")!=0)
			deleteKeepHistoryItem.setEnabled(false);
	}

	
    /**
     * Creates every component, attaches this dialog as the listener, and lays out the filter area
     * with absolute coordinates. The fields at the end of the class hold these components.
     */
    private void initComponents() {
        typeGroup = new javax.swing.ButtonGroup();
        activeGroup = new javax.swing.ButtonGroup();
        hasStockGroup = new javax.swing.ButtonGroup();
        photoGroup = new javax.swing.ButtonGroup();
        stockFilterGroup = new javax.swing.ButtonGroup();
        contextMenu = new javax.swing.JPopupMenu();
        sellFlagItem = new javax.swing.JMenuItem();
        deleteItem = new javax.swing.JMenuItem();
        exportImagesItem = new javax.swing.JMenuItem();
        deleteKeepHistoryItem = new javax.swing.JMenuItem();
        assignImageItem = new javax.swing.JMenuItem();
        unassignTaxItem = new javax.swing.JMenuItem();
        sellGroup = new javax.swing.ButtonGroup();
        contentPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        optionsScroll = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();
        queryPanel = new javax.swing.JPanel();
        queryButtonPanel = new javax.swing.JPanel();
        queryButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        filterScroll = new javax.swing.JScrollPane();
        filterPanel = new javax.swing.JPanel();
        taxButton = new javax.swing.JButton();
        saleField = new javax.swing.JTextField();
        sortCombo = new javax.swing.JComboBox<>();
        sortLabel = new javax.swing.JLabel();
        categoryCheck = new javax.swing.JCheckBox();
        categoryFilterCheck = new javax.swing.JCheckBox();
        categoryField = new javax.swing.JTextField();
        categoryButton = new javax.swing.JButton();
        classificationLabel = new javax.swing.JLabel();
        classificationField = new javax.swing.JTextField();
        classificationButton = new javax.swing.JButton();
        purchaseCheck = new javax.swing.JCheckBox();
        purchaseField = new javax.swing.JTextField();
        purchaseButton = new javax.swing.JButton();
        codeCheck = new javax.swing.JCheckBox();
        codeField = new javax.swing.JTextField();
        noSaleCheck = new javax.swing.JCheckBox();
        noSaleField = new javax.swing.JTextField();
        noSaleButton = new javax.swing.JButton();
        viewLabel = new javax.swing.JLabel();
        typePanel = new javax.swing.JPanel();
        productsRadio = new javax.swing.JRadioButton();
        servicesRadio = new javax.swing.JRadioButton();
        typeBothRadio = new javax.swing.JRadioButton();
        activeLabel = new javax.swing.JLabel();
        activePanel = new javax.swing.JPanel();
        activeOnlyRadio = new javax.swing.JRadioButton();
        inactiveOnlyRadio = new javax.swing.JRadioButton();
        activeBothRadio = new javax.swing.JRadioButton();
        taxCheck = new javax.swing.JCheckBox();
        taxField = new javax.swing.JTextField();
        additionalTaxButton = new javax.swing.JButton();
        noTaxCheck = new javax.swing.JCheckBox();
        hasStockLabel = new javax.swing.JLabel();
        hasStockYesRadio = new javax.swing.JRadioButton();
        hasStockNoRadio = new javax.swing.JRadioButton();
        hasStockBothRadio = new javax.swing.JRadioButton();
        photoLabel = new javax.swing.JLabel();
        photoYesRadio = new javax.swing.JRadioButton();
        photoNoRadio = new javax.swing.JRadioButton();
        photoBothRadio = new javax.swing.JRadioButton();
        stockLabel = new javax.swing.JLabel();
        stockYesRadio = new javax.swing.JRadioButton();
        stockNoRadio = new javax.swing.JRadioButton();
        stockBothRadio = new javax.swing.JRadioButton();
        sellLabel = new javax.swing.JLabel();
        sellYesRadio = new javax.swing.JRadioButton();
        sellNoRadio = new javax.swing.JRadioButton();
        sellBothRadio = new javax.swing.JRadioButton();
        codeLengthCheck = new javax.swing.JCheckBox();
        minLengthField = new javax.swing.JTextField();
        charsLabel = new javax.swing.JLabel();
        toLabel = new javax.swing.JLabel();
        maxLengthField = new javax.swing.JTextField();
        productsPanel = new javax.swing.JPanel();
        productsScroll = new javax.swing.JScrollPane();
        productTable = new javax.swing.JTable();
        actionPanel = new javax.swing.JPanel();
        selectedLabel = new javax.swing.JLabel();
        stockButton = new javax.swing.JButton();
        markLabel = new javax.swing.JLabel();
        deactivateButton = new javax.swing.JButton();
        activateButton = new javax.swing.JButton();
        menuButton = new javax.swing.JButton();

        // Each context-menu item reports to actionPerformed, which tells them apart by source.
        sellFlagItem.setText("Modificar indicador \"Se Vende\"");
        sellFlagItem.addActionListener(this);
        contextMenu.add(sellFlagItem);

        deleteItem.setText("Eliminar los que se pueda");
        deleteItem.addActionListener(this);
        contextMenu.add(deleteItem);

        exportImagesItem.setText("Exportar Imágenes");
        exportImagesItem.addActionListener(this);
        contextMenu.add(exportImagesItem);

        deleteKeepHistoryItem.setText("Eliminar dejando historial de compras/ventas como Ítem Libre");
        deleteKeepHistoryItem.addActionListener(this);
        contextMenu.add(deleteKeepHistoryItem);

        assignImageItem.setText("Asignar imagen...");
        assignImageItem.addActionListener(this);
        contextMenu.add(assignImageItem);

        unassignTaxItem.setText("Desasignar impuesto...");
        unassignTaxItem.addActionListener(this);
        contextMenu.add(unassignTaxItem);

        // Closing the window disposes it, so the dialog is not kept for reuse.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Productos");
        contentPanel.setPreferredSize(new java.awt.Dimension(792, 498));
        contentPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new java.awt.Dimension(484, 258));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        optionsScroll.setPreferredSize(new java.awt.Dimension(235, 402));

        // Starts with no rows and no columns. applyFilters fills it from the totals report of the
        // query.
        totalsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        optionsScroll.setViewportView(totalsTable);

        optionsPanel.add(optionsScroll, java.awt.BorderLayout.EAST);

        queryPanel.setLayout(new java.awt.BorderLayout());

        queryButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        queryButtonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        queryButtonPanel.add(exportButton);

        queryPanel.add(queryButtonPanel, java.awt.BorderLayout.SOUTH);

        filterScroll.setBorder(null);

        filterPanel.setLayout(new AbsoluteLayout());

        // Despite its name, taxButton sits on the sale-period row, and actionPerformed sends it to
        // pickSalePeriod.
        taxButton.setText("...");
        taxButton.addActionListener(this);
        filterPanel.add(taxButton, new AbsoluteConstraints(306, 63, -1, -1));

        saleField.setEditable(false);
        filterPanel.add(saleField, new AbsoluteConstraints(135, 63, 171, -1));

        // The index of the selected entry (0 to 3) is what productList receives as the sort
        // argument, so the order of these strings must match what the report service expects.
        sortCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Categoría->SubCategoría->Producto(descripción)", "Categoría->SubCategoría->Producto(código)", "Producto(descripción)", "Producto(código)" }));
        filterPanel.add(sortCombo, new AbsoluteConstraints(135, 9, 288, -1));

        sortLabel.setText("Ordenamiento");
        filterPanel.add(sortLabel, new AbsoluteConstraints(27, 9, -1, -1));

        // This checkbox carries the "Período c/Venta" label and gates the sale-period filter. Its
        // item events go to clearClassificationIfNull.
        categoryCheck.setText("Período c/Venta");
        categoryCheck.addItemListener(this);
        filterPanel.add(categoryCheck, new AbsoluteConstraints(9, 63, -1, -1));

        categoryFilterCheck.setText("Categoría");
        categoryFilterCheck.addItemListener(this);
        filterPanel.add(categoryFilterCheck, new AbsoluteConstraints(9, 144, -1, -1));

        categoryField.setEditable(false);
        filterPanel.add(categoryField, new AbsoluteConstraints(135, 144, 288, -1));

        categoryButton.setText("...");
        categoryButton.addActionListener(this);
        filterPanel.add(categoryButton, new AbsoluteConstraints(423, 144, -1, -1));

        classificationLabel.setText("Clasificación");
        filterPanel.add(classificationLabel, new AbsoluteConstraints(27, 36, -1, -1));

        classificationField.setEditable(false);
        filterPanel.add(classificationField, new AbsoluteConstraints(135, 36, 171, -1));

        classificationButton.setText("...");
        classificationButton.addActionListener(this);
        filterPanel.add(classificationButton, new AbsoluteConstraints(306, 36, -1, -1));

        purchaseCheck.setText("Período Compra");
        purchaseCheck.addItemListener(this);
        filterPanel.add(purchaseCheck, new AbsoluteConstraints(9, 117, -1, -1));

        purchaseField.setEditable(false);
        filterPanel.add(purchaseField, new AbsoluteConstraints(135, 117, 171, -1));

        purchaseButton.setText("...");
        purchaseButton.addActionListener(this);
        filterPanel.add(purchaseButton, new AbsoluteConstraints(306, 117, -1, -1));

        codeCheck.setText("Código / desc.");
        codeCheck.addItemListener(this);
        filterPanel.add(codeCheck, new AbsoluteConstraints(9, 171, -1, -1));

        // Pressing Enter in a text field fires an ActionEvent. For codeField this runs the query
        // directly.
        codeField.addActionListener(this);
        filterPanel.add(codeField, new AbsoluteConstraints(135, 171, 117, -1));

        noSaleCheck.setText("Período s/Venta");
        noSaleCheck.addItemListener(this);
        filterPanel.add(noSaleCheck, new AbsoluteConstraints(9, 90, -1, -1));

        noSaleField.setEditable(false);
        filterPanel.add(noSaleField, new AbsoluteConstraints(135, 90, 171, -1));

        noSaleButton.setText("...");
        noSaleButton.addActionListener(this);
        filterPanel.add(noSaleButton, new AbsoluteConstraints(306, 90, -1, -1));

        viewLabel.setText("Ver :");
        filterPanel.add(viewLabel, new AbsoluteConstraints(27, 225, -1, -1));

        typePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        typeGroup.add(productsRadio);
        productsRadio.setText("Productos");
        typePanel.add(productsRadio);

        typeGroup.add(servicesRadio);
        servicesRadio.setText("Servicios");
        typePanel.add(servicesRadio);

        typeGroup.add(typeBothRadio);
        // Each radio group starts on "Ambos". In applyFilters, "Ambos" means neither the yes flag
        // nor the no flag is sent.
        typeBothRadio.setSelected(true);
        typeBothRadio.setText("Ambos");
        typePanel.add(typeBothRadio);

        filterPanel.add(typePanel, new AbsoluteConstraints(126, 225, 324, 27));

        activeLabel.setText("Activo/Inactivo :");
        filterPanel.add(activeLabel, new AbsoluteConstraints(27, 252, -1, -1));

        activePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        activeGroup.add(activeOnlyRadio);
        // Active-only is the default, so a first query with no changes lists only active products.
        activeOnlyRadio.setSelected(true);
        activeOnlyRadio.setText("Activos");
        activePanel.add(activeOnlyRadio);

        activeGroup.add(inactiveOnlyRadio);
        inactiveOnlyRadio.setText("Inactivos");
        activePanel.add(inactiveOnlyRadio);

        activeGroup.add(activeBothRadio);
        activeBothRadio.setText("Ambos");
        activePanel.add(activeBothRadio);

        filterPanel.add(activePanel, new AbsoluteConstraints(126, 252, 252, 27));

        taxCheck.setText("Imp.Adicional");
        taxCheck.addItemListener(this);
        filterPanel.add(taxCheck, new AbsoluteConstraints(9, 198, -1, -1));

        taxField.setEditable(false);
        filterPanel.add(taxField, new AbsoluteConstraints(135, 198, 117, -1));

        additionalTaxButton.setText("...");
        additionalTaxButton.addActionListener(this);
        filterPanel.add(additionalTaxButton, new AbsoluteConstraints(252, 198, -1, -1));

        noTaxCheck.setText("SIN imp.adicional");
        noTaxCheck.addItemListener(this);
        filterPanel.add(noTaxCheck, new AbsoluteConstraints(306, 198, -1, -1));

        hasStockLabel.setText("Lleva stock?");
        filterPanel.add(hasStockLabel, new AbsoluteConstraints(27, 279, -1, -1));

        hasStockGroup.add(hasStockYesRadio);
        hasStockYesRadio.setText("SÍ");
        filterPanel.add(hasStockYesRadio, new AbsoluteConstraints(135, 279, -1, -1));

        hasStockGroup.add(hasStockNoRadio);
        hasStockNoRadio.setText("NO");
        filterPanel.add(hasStockNoRadio, new AbsoluteConstraints(198, 279, -1, -1));

        hasStockGroup.add(hasStockBothRadio);
        hasStockBothRadio.setSelected(true);
        hasStockBothRadio.setText("Ambos");
        filterPanel.add(hasStockBothRadio, new AbsoluteConstraints(270, 279, -1, -1));

        photoLabel.setText("con Foto?");
        filterPanel.add(photoLabel, new AbsoluteConstraints(27, 333, -1, -1));

        photoGroup.add(photoYesRadio);
        photoYesRadio.setText("SÍ");
        filterPanel.add(photoYesRadio, new AbsoluteConstraints(135, 333, -1, -1));

        photoGroup.add(photoNoRadio);
        photoNoRadio.setText("NO");
        filterPanel.add(photoNoRadio, new AbsoluteConstraints(198, 333, -1, -1));

        photoGroup.add(photoBothRadio);
        photoBothRadio.setSelected(true);
        photoBothRadio.setText("Ambos");
        filterPanel.add(photoBothRadio, new AbsoluteConstraints(270, 333, -1, -1));

        stockLabel.setText("Con stock?");
        filterPanel.add(stockLabel, new AbsoluteConstraints(27, 306, -1, -1));

        stockFilterGroup.add(stockYesRadio);
        stockYesRadio.setText("SÍ");
        filterPanel.add(stockYesRadio, new AbsoluteConstraints(135, 306, -1, -1));

        stockFilterGroup.add(stockNoRadio);
        stockNoRadio.setText("NO");
        filterPanel.add(stockNoRadio, new AbsoluteConstraints(198, 306, -1, -1));

        stockFilterGroup.add(stockBothRadio);
        stockBothRadio.setSelected(true);
        stockBothRadio.setText("Ambos");
        filterPanel.add(stockBothRadio, new AbsoluteConstraints(270, 306, -1, -1));

        sellLabel.setText("se Vende?");
        filterPanel.add(sellLabel, new AbsoluteConstraints(27, 360, -1, -1));

        sellGroup.add(sellYesRadio);
        sellYesRadio.setText("SÍ");
        filterPanel.add(sellYesRadio, new AbsoluteConstraints(135, 360, -1, -1));

        sellGroup.add(sellNoRadio);
        sellNoRadio.setText("NO");
        filterPanel.add(sellNoRadio, new AbsoluteConstraints(198, 360, -1, -1));

        sellGroup.add(sellBothRadio);
        sellBothRadio.setSelected(true);
        sellBothRadio.setText("Ambos");
        filterPanel.add(sellBothRadio, new AbsoluteConstraints(270, 360, -1, -1));

        // Starts selected, so the length fields apply as soon as they hold text. Blank fields
        // still mean no limit.
        codeLengthCheck.setSelected(true);
        codeLengthCheck.setText("Largo del código");
        filterPanel.add(codeLengthCheck, new AbsoluteConstraints(9, 387, -1, -1));

        // Enter in either length field also runs the query.
        minLengthField.addActionListener(this);
        filterPanel.add(minLengthField, new AbsoluteConstraints(135, 387, 45, -1));

        charsLabel.setText("(caracteres)");
        filterPanel.add(charsLabel, new AbsoluteConstraints(261, 387, -1, -1));

        toLabel.setText("a");
        filterPanel.add(toLabel, new AbsoluteConstraints(189, 387, -1, -1));

        maxLengthField.addActionListener(this);
        filterPanel.add(maxLengthField, new AbsoluteConstraints(207, 387, 45, -1));

        filterScroll.setViewportView(filterPanel);

        queryPanel.add(filterScroll, java.awt.BorderLayout.CENTER);

        optionsPanel.add(queryPanel, java.awt.BorderLayout.CENTER);

        contentPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        productsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Productos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        productsPanel.setLayout(new java.awt.BorderLayout());

        // Starts empty. UtilI.fillTable populates it from productQuery, so view row indexes map to
        // productQuery rows when ids are read.
        productTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Mouse clicks on the table open a product on double-click, through mouseClicked.
        productTable.addMouseListener(this);
        productsScroll.setViewportView(productTable);

        productsPanel.add(productsScroll, java.awt.BorderLayout.CENTER);

        actionPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        selectedLabel.setText("sobre productos seleccionados: ");
        actionPanel.add(selectedLabel);

        stockButton.setText("Modificar indicador Lleva Stock");
        stockButton.addActionListener(this);
        actionPanel.add(stockButton);

        markLabel.setText("Marcar como:");
        actionPanel.add(markLabel);

        deactivateButton.setText("Inactivos");
        deactivateButton.addActionListener(this);
        actionPanel.add(deactivateButton);

        activateButton.setText("Activos");
        activateButton.addActionListener(this);
        actionPanel.add(activateButton);

        menuButton.setText("...");
        // Uses a mouse listener instead of an action listener, so the popup opens on press with
        // the event coordinates relative to this button.
        menuButton.addMouseListener(this);
        actionPanel.add(menuButton);

        productsPanel.add(actionPanel, java.awt.BorderLayout.SOUTH);

        contentPanel.add(productsPanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);

        pack();
    }
	
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		if (ev.getSource() == this.queryButton)
			search(ev);
		else if (ev.getSource() == this.exportButton)
			exportReport(ev);
		else if (ev.getSource() == this.taxButton)
			pickSalePeriod(ev);
		else if (ev.getSource() == this.categoryButton)
			chooseCategory(ev);
		else if (ev.getSource() == this.classificationButton)
			chooseClassification(ev);
		else if (ev.getSource() == this.purchaseButton)
			choosePurchasePeriod(ev);
		else if (ev.getSource() == this.codeField)
			onFilterConfirmed(ev);
		else if (ev.getSource() == this.noSaleButton)
			chooseNoSalePeriod(ev);
		else if (ev.getSource() == this.additionalTaxButton)
			chooseTax(ev);
		else if (ev.getSource() == this.maxLengthField)
			onMaxLengthEntered(ev);
		else if (ev.getSource() == this.minLengthField)
			onMinLengthEntered(ev);
		else if (ev.getSource() == this.stockButton)
			setStockFlag(ev);
		else if (ev.getSource() == this.deactivateButton)
			markInactive(ev);
		else if (ev.getSource() == this.activateButton)
			markActive(ev);
		else if (ev.getSource() == this.sellFlagItem)
			setSellFlag(ev);
		else if (ev.getSource() == this.deleteItem)
			deleteSelected(ev);
		else if (ev.getSource() == this.exportImagesItem)
			exportImages(ev);
		else if (ev.getSource() == this.deleteKeepHistoryItem)
			deleteKeepHistory(ev);
		else if (ev.getSource() == this.assignImageItem)
			assignImage(ev);
		else if (ev.getSource() == this.unassignTaxItem)
			unassignTax(ev);
	}


	@Override
	public void itemStateChanged(ItemEvent ev) {
		if (ev.getSource() == this.categoryCheck)
			clearClassificationIfNull(ev);
		else if (ev.getSource() == this.categoryFilterCheck)
			clearCategoryIfNull(ev);
		else if (ev.getSource() == this.purchaseCheck)
			clearPurchasePeriodIfNull(ev);
		else if (ev.getSource() == this.codeCheck)
			focusCode(ev);
		else if (ev.getSource() == this.noSaleCheck)
			clearNoSalePeriodIfNull(ev);
		else if (ev.getSource() == this.taxCheck)
			onAdditionalTaxChanged(ev);
		else if (ev.getSource() == this.noTaxCheck)
			onNoTaxChanged(ev);
	}
	
	
	@Override
	public void mouseClicked(MouseEvent ev) {
		if (ev.getSource() == this.productTable)
			openProduct(ev);
	}
	
	@Override
	public void mouseEntered(MouseEvent ev)
    {
    }
    
	@Override
    public void mouseExited(MouseEvent ev)
    {
    }
    
	@Override
    public void mousePressed(MouseEvent ev)
    {
		if (ev.getSource() == this.menuButton)
			showContextMenu(ev);
    }
    
	@Override
    public void mouseReleased(MouseEvent ev)
    {
    }

	
	/**
	 * Acts only on a double-click with a row selected. It passes the product id and kind stored as
	 * extras of that row, so it needs productQuery to match the table's current contents.
	 */
	private void openProduct(MouseEvent ev)
    {
		if (ev.getClickCount() != 2)
			return;
		int row = this.productTable.getSelectedRow();
		if (row == -1)
			return;
		InvoiceHelper.openDialogForKind(this, false, ((Integer) this.productQuery.getExtra(row, "idProducto")).intValue(), ((Integer) this.productQuery.getExtra(row, "tipo")).intValue());
    }
	
	
	/**
	 * Exports the current report under a fixed file name. Any failure is shown to the user, not
	 * thrown.
	 */
	private void exportReport(ActionEvent ev) {
		try {
			this.productQuery.exportar(this, "Informe_ListadoProductos.html");
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
		}
	}
	

	/**
	 * Undoes selection of categoryCheck when no sale period has been picked. Because
	 * pickSalePeriod sets salePeriod before selecting the box, that path keeps the check.
	 */
	private void clearClassificationIfNull(ItemEvent ev) {
		if (this.salePeriod == null)
			this.categoryCheck.setSelected(false);
	}
	
	
    /**
     * A null result from the period dialog leaves the old period and checkbox as they were. The
     * period must be stored before the box is selected, or the item listener would clear the
     * selection again.
     */
    private void pickSalePeriod(ActionEvent ev) {
		VObtPeriodo dialog = new VObtPeriodo(this, null, this.salePeriod);
		if (dialog.get() == null)
			return;
		this.salePeriod = dialog.get();
		this.saleField.setText("" + this.salePeriod);
		this.categoryCheck.setSelected(true);
		updateButtons();
    }
	
	
	private void search(ActionEvent ev) {
		applyFilters();
	}


	/**
	 * Keeps categoryFilterCheck selected only while a category or subcategory is set. applyFilters
	 * dereferences subCategory when category is null, so this guard matters.
	 */
	private void clearCategoryIfNull(ItemEvent ev) {
		if (this.category == null && this.subCategory == null)
			this.categoryFilterCheck.setSelected(false);
	}
	
	
    /**
     * The tree dialog returns either a category node or a subcategory node. Storing one and
     * nulling the other keeps the pair exclusive, and applyFilters decides which id to send from
     * which one is non-null.
     */
    private void chooseCategory(ActionEvent ev) {
		CategoryTreeDialog categoryTreeDialog = new CategoryTreeDialog(this, true);
		if (categoryTreeDialog.getSelected() == null)
			return;
		if (categoryTreeDialog.isCategoryNode()) {
			this.category = (Category) categoryTreeDialog.getSelected();
			this.subCategory = null;
		}
		else {
			this.subCategory = (Subcategory) categoryTreeDialog.getSelected();
			this.category = null;
		}
		this.categoryField.setText(categoryTreeDialog.getSelectedText());
		this.categoryFilterCheck.setSelected(true);
    }


    /**
     * Classification has no checkbox and always applies. Cancelling the dialog keeps the current
     * one.
     */
    private void chooseClassification(ActionEvent ev) {
		ClassificationListDialog classificationListDialog = new ClassificationListDialog(this, true);
		if (classificationListDialog.getSelectedValue() == null)
			return;
		this.classification = classificationListDialog.getSelectedValue();
		this.classificationField.setText(this.classification.name);
    }


	/**
	 * Same guard as for the sale period: the box cannot stay selected without a chosen purchase
	 * period.
	 */
	private void clearPurchasePeriodIfNull(ItemEvent ev) {
		if (this.purchasePeriod == null)
			this.purchaseCheck.setSelected(false);
	}


    /**
     * Stores the period before selecting the box so that clearPurchasePeriodIfNull sees a value
     * and keeps the selection.
     */
    private void choosePurchasePeriod(ActionEvent ev) {
		VObtPeriodo dialog = new VObtPeriodo(this, null, this.purchasePeriod);
		if (dialog.get() == null)
			return;
		this.purchasePeriod = dialog.get();
		this.purchaseField.setText("" + this.purchasePeriod);
		this.purchaseCheck.setSelected(true);
		updateButtons();
    }


	/**
	 * Fires on both select and deselect, but only moves focus when the box ends up selected.
	 */
	private void focusCode(ItemEvent ev) {
		if (this.codeCheck.isSelected())
			this.codeField.requestFocus();
	}


	/**
	 * Enter in the code field runs the same query as the Consultar button.
	 */
	private void onFilterConfirmed(ActionEvent ev) {
		applyFilters();
	}


	/**
	 * The box cannot stay selected without a chosen no-sale period.
	 */
	private void clearNoSalePeriodIfNull(ItemEvent ev) {
		if (this.noSalePeriod == null)
			this.noSaleCheck.setSelected(false);
	}


    /**
     * Same order as the other period pickers: store first, then select the box.
     */
    private void chooseNoSalePeriod(ActionEvent ev) {
		VObtPeriodo dialog = new VObtPeriodo(this, null, this.noSalePeriod);
		if (dialog.get() == null)
			return;
		this.noSalePeriod = dialog.get();
		this.noSaleField.setText("" + this.noSalePeriod);
		this.noSaleCheck.setSelected(true);
		updateButtons();
    }


	/**
	 * Collects ids from the selected view rows, asks yes or no, and for "no" first checks which
	 * products still hold stock. That stock must be deleted before the flag can be cleared. Answer
	 * -1 aborts before any data call.
	 */
	private void setStockFlag(ActionEvent ev) {
		int[] selectedRows = this.productTable.getSelectedRows();
		Vector productIds = new Vector();
		for (int i=0; i<selectedRows.length; i++) {
			int row = selectedRows[i];
			productIds.add(this.productQuery.getExtra(row, "idProducto"));
		}
		int hasStock = UtilI.askYesNo(this, "Llevarán stock?");
		if (hasStock == -1)
			return;
		boolean hasStockB = (hasStock == 1);
		// Products that stop carrying stock must have their current stock deleted first
		if (hasStockB == false) {
			Vector productIdsWithStock;
			try {
				productIdsWithStock = AppContext.DataAccess.getWithStock(AppContext.Session, productIds);
			}
			catch (Exception ex) {
				UtilI.showError(this, ex);
				return;
			}
			// Stock deletion needs permission 504 or 518. Without either, the whole change is
			// refused, including products without stock. With one, confirming deletes the stock
			// and then sets the flag in a separate call, so a failure in the second call leaves
			// the stock already deleted.
			if (productIdsWithStock.size() > 0) {
				if (Permiso.ok(504) || Permiso.ok(518)) {
					if (!UtilI.confirm(this, "Ha seleccionado " + productIdsWithStock.size() + " productos que actualmente TIENEN STOCK.\n\n" +
						"Si continúa, se BORRARÁ este stock.\n\nDesea continuar?"))
						return;
					try {
						AppContext.DataAccess.deleteStock(AppContext.Session, productIdsWithStock);
					}
					catch (Exception ex) {
						UtilI.showError(this, ex);
						return;
					}
				}
				else {
					UtilI.showWarning(this, "Ha seleccionado " + productIdsWithStock.size() + " productos que actualmente TIENEN STOCK.\n\n" +
						"Para dejarlos inactivos habría que borrar ese stock pero usted no tiene permiso para eso.");
					return;
				}
			}
		}
		try {
			AppContext.DataAccess.setStockFlag(AppContext.Session, productIds, hasStockB);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		// The refresh reuses the saved filters, so rows whose new flag no longer matches may drop
		// out of the list.
		reloadTable();
	}


	/**
	 * Keeps taxCheck and noTaxCheck exclusive and stops taxCheck from being selected before a tax
	 * is chosen. Deselecting does nothing here.
	 */
	private void onAdditionalTaxChanged(ItemEvent ev) {
		if (taxCheck.isSelected()) {
			if (this.tax == null)
				this.taxCheck.setSelected(false);
			else
				this.noTaxCheck.setSelected(false);
		}
	}


    /**
     * After storing the tax, selecting taxCheck triggers onAdditionalTaxChanged, which also clears
     * noTaxCheck.
     */
    private void chooseTax(ActionEvent ev) {
		TaxSelectDialog2 dialog = new TaxSelectDialog2(this, true);
		if (dialog.getSelectedTax() == null)
			return;
		this.tax = dialog.getSelectedTax();
		this.taxField.setText(this.tax.getName());
		this.taxCheck.setSelected(true);
    }


	/**
	 * Selecting "SIN imp.adicional" clears taxCheck, so applyFilters sends 0 rather than a tax id.
	 */
	private void onNoTaxChanged(ItemEvent ev) {
		if (this.noTaxCheck.isSelected())
			this.taxCheck.setSelected(false);
	}
	
	
	/**
	 * Marks the selected products inactive. If any still hold stock, the user needs permission 504
	 * or 518 and must agree to delete that stock first. Otherwise the operation stops with a
	 * warning. When no product holds stock, a plain confirmation is asked instead.
	 */
	private void markInactive(ActionEvent ev) {
		Vector selectedProductIds = selectedProductIds();
		Vector productIdsWithStock;
		try {
			productIdsWithStock = AppContext.DataAccess.getWithStock(AppContext.Session, selectedProductIds);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		// In the stock path the stock-deletion prompt is the only confirmation. No second inactive
		// prompt follows.
		if (productIdsWithStock.size() > 0) {
			if (Permiso.ok(504) || Permiso.ok(518)) {
				if (!UtilI.confirm(this, "Ha seleccionado " + productIdsWithStock.size() + " productos que actualmente TIENEN STOCK.\n\n" +
					"Si continúa, se BORRARÁ este stock.\n\nDesea continuar?"))
					return;
				try {
					AppContext.DataAccess.deleteStock(AppContext.Session, productIdsWithStock);
				}
				catch (Exception ex) {
					UtilI.showError(this, ex);
					return;
				}
			}
			else {
				UtilI.showWarning(this, "Ha seleccionado " + productIdsWithStock.size() + " productos que actualmente TIENEN STOCK.\n\n" +
					"Para dejarlos inactivos habría que borrar ese stock pero usted no tiene permiso para eso.");
				return;
			}
		}
		else {
			if (!UtilI.confirm(this, "Los productos seleccionados se marcarán como inactivos. Tampoco llevarán stock por defecto. Está seguro?"))
				return;
		}
		// This runs after the stock deletion as a separate call, so a failure here leaves the
		// deleted stock gone.
		try {
			AppContext.DataAccess.markInactive(AppContext.Session, selectedProductIds);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		reloadTable();
	}
	
	
	/**
	 * Single confirmation, then one data call and a refresh. Errors are shown and skip the
	 * refresh.
	 */
	private void markActive(ActionEvent ev) {
		Vector selectedProductIds = selectedProductIds();
		if (!UtilI.confirm(this, "Los productos seleccionados se marcarán ahora como activos. Está seguro?"))
			return;
		try {
			AppContext.DataAccess.markActive(AppContext.Session, selectedProductIds);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		reloadTable();
	}
	
	
	/**
	 * The server call removes only the products it can. The refresh then shows which rows remain.
	 */
	private void deleteSelected(ActionEvent ev) {
		Vector selectedProductIds = selectedProductIds();
		if (!UtilI.confirm(this, "Está completamente seguro de eliminar los que se pueda de los seleccionados??"))
			return;
		try {
			AppContext.DataAccess.deleteWherePossible(AppContext.Session, selectedProductIds);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		reloadTable();
	}


	/**
	 * askYesNo's answer is passed through as the flag value once -1 (cancel) is excluded. For
	 * "yes", that value is 1.
	 */
	private void setSellFlag(ActionEvent ev) {
		Vector productIds = selectedProductIds();
		int markSell = UtilI.askYesNo(this, "Desea marcarlos con indicador de 'Se Vende' activado?");
		if (markSell == -1)
			return;
		try {
			AppContext.DataAccess.setSellFlag(AppContext.Session, productIds, markSell);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		reloadTable();
	}
	

	/**
	 * Places the popup at the press point in the coordinates of the component that was pressed.
	 */
	private void showContextMenu(MouseEvent ev) {
		this.contextMenu.show(ev.getComponent(), ev.getX(), ev.getY());
	}


	/**
	 * Only selected rows whose "F" column is true are exported. The user confirms and picks a
	 * folder before any images are fetched, so cancelling either step does no server work.
	 */
	private void exportImages(ActionEvent ev) {
		Vector productIds = selectedProductIdsWithPhoto();
		
		if (!UtilI.confirm(this, "Se guardarán las imágenes de los productos seleccionados.\n\n" +
			"El nombre de cada archivo dirá el código interno del producto.\n" +
			"Si no tiene código interno registrado, se usa el código secundario antecedido por \"_cb_\".\n" +
			"Si tampoco tiene código secundario, se usa un identificador que no tiene significado para usted.\n\n" +
			"Note lo siguiente: se tendrán que suprimir algunos caracteres extraños, incluyendo '*',\n" +
			"por lo que pueden haber diferencias c/r a los códigos en el programa.\n\n" +
			"Desea continuar?"))
			return;

		java.io.File folder = UtilI.chooseDirectory(this, "Seleccione carpeta donde guardar las imágenes");
		if (folder == null)
			return;
		
		try {
			// An exception stops the loop at once. Files already written stay in the folder, and
			// "Listo." is not shown.
			for (int i=0; i<productIds.size(); i++) {
				int productId = ((Integer) productIds.get(i)).intValue();
				Vector images = AppContext.DataAccess.getImages(AppContext.Session, productId);
				for (int j=0; j<images.size(); j++) {
					Archivo image = (Archivo) images.get(j);
					// Strip characters that are not allowed in file names
					image.nombre = image.nombre.replace("/","_").replace("\\","_").replace(":","_").replace("?","");
					image.nombre = image.nombre.replace("\"","_").replace("<","_").replace(">","_").replace("|","");
					image.nombre = image.nombre.replace("*","_");
					image.guardarEn(folder.getAbsolutePath());
				}
			}
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		UtilI.showMessage(this, "Listo.");
	}


	/**
	 * Confirms before reading the selection, then deletes through CatalogService and refreshes.
	 * The menu item is hidden in the constructor and is enabled only for the ADMIN nick.
	 */
	private void deleteKeepHistory(ActionEvent ev)
    {
		if (!UtilI.confirm(this, "Está SEGURO DE ELIMINAR?\n\n" +
			"documentos de compra y venta quedarán asociados a ítem libre en lugar de este/estos producto(s)."))
			return;
		Vector productIds = selectedProductIds();
		try {
			AppContext.CatalogService.deleteKeepingHistory(AppContext.Session, productIds);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		UtilI.showMessage(this, "Listo.");
		reloadTable();
	}


	/**
	 * Applies one image to every selected product. The selection is read before the file chooser
	 * opens, and the list is not reloaded afterwards.
	 */
	private void assignImage(java.awt.event.ActionEvent ev)
    {

		Vector productIds = selectedProductIds();

		java.io.File file = UtilI.chooseFile(this, "Seleccione imagen para el producto (formato JPG o PNG)", "jpg;jpeg;png");
		if (file == null)
			return;
		

		// The file is loaded and run through achicarImagen(70) before anything is sent. A load or
		// resize error stops the operation with nothing stored.
		Archivo image = new Archivo();
		try {
			image.cargar(file);
			image.achicarImagen(70);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		
		try {
			AppContext.CatalogService.assignImage(AppContext.Session, productIds, image);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		UtilI.showMessage(this, "Listo.");
    }


	/**
	 * Enter in either length field runs the full query, so both limits and every other filter
	 * apply together.
	 */
	private void onMaxLengthEntered(ActionEvent ev)
    {
		applyFilters();
    }


	private void onMinLengthEntered(ActionEvent ev)
    {
		applyFilters();
    }
	
	
	/**
	 * Asks which tax to remove, confirms with its name, then unassigns it from the selected ids.
	 * The table is not reloaded, so tax columns show old values until the next query.
	 */
	private void unassignTax(ActionEvent ev)
    {
		TaxSelectDialog2 dialog = new TaxSelectDialog2(this, true);
		if (dialog.getSelectedTax() == null)
			return;
		Tax tax = dialog.getSelectedTax();
		
		if (!UtilI.confirm(this, "Está seguro de desasignar el impuesto a todos los productos seleccionados?\n\n" +
			"(Impuesto " + tax.getName() + ")"))
			return;
		
		Vector selectedIds = selectedProductIds();

		try {
			AppContext.DataAccess.unassignTax(AppContext.Session, selectedIds, tax.id);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
    }
	
	
	/**
	 * Maps the selected view rows to the idProducto extras of productQuery. With no selection it
	 * returns an empty Vector.
	 */
	private Vector selectedProductIds() {
		int[] selectedRows = UtilI.getSelectedRows(this.productTable);
		Vector productIds = new Vector();
		for (int i=0; i<selectedRows.length; i++) {
			int row = selectedRows[i];
			productIds.add(this.productQuery.getExtra(row, "idProducto"));
		}
		return productIds;
	}
	
	
	/**
	 * Like selectedProductIds, but skips rows whose "F" column reads false. The column index is
	 * looked up by name once, before the loop.
	 */
	private Vector selectedProductIdsWithPhoto() {
		int photoColIndex = this.productQuery.getNCol("F");
		int[] selectedRows = UtilI.getSelectedRows(this.productTable);
		Vector productIds = new Vector();
		for (int i=0; i<selectedRows.length; i++) {
			int row = selectedRows[i];
			if (!this.productQuery.getBoolean(row, photoColIndex))
				continue;
			productIds.add(this.productQuery.getExtra(row, "idProducto"));
		}
		return productIds;
	}
	
	
	/**
	 * Turns widget state into query arguments, with -1 or null meaning "no filter", runs the
	 * report, and only on success saves those arguments and refills both tables. A validation
	 * message or a query error returns early, leaving productQuery and the saved filters
	 * untouched.
	 */
	private void applyFilters() {
		// Commits pending edits first, so text typed but not yet committed is included in the
		// values read below.
		UtilI.commitEdits(this);
		
		Periodo salePeriod = null;
		Periodo noSalePeriod = null;
		Periodo purchasePeriod = null;
		int categoryId = -1;
		int subCategoryId = -1;
		String code = null;
		int state = DocumentTypes.STATE_ALL;
		int taxId = -1;
		int sellable = -1;
		int minCodeLength = -1;
		int maxCodeLength = -1;

		// Blank length fields stay at -1, meaning no limit. For example, min "3" and max "" give
		// minCodeLength 3 and maxCodeLength -1. Unchecking the box ignores both fields.
		if (this.codeLengthCheck.isSelected()) {
			if (this.minLengthField.getText().length() > 0) {
				if (!Validador.esInt(minLengthField.getText(), 0)) {
					UtilI.showMessage(this, "Indique un correcto largo de código mínimo");
					this.minLengthField.requestFocus();
					return;
				}
				minCodeLength = Integer.parseInt(this.minLengthField.getText());
			}
			if (this.maxLengthField.getText().length() > 0) {
				if (!Validador.esInt(maxLengthField.getText(), 0)) {
					UtilI.showMessage(this, "Indique un correcto largo de código máximo");
					this.maxLengthField.requestFocus();
					return;
				}
				maxCodeLength = Integer.parseInt(this.maxLengthField.getText());
			}
		}
		// Relies on chooseCategory having set exactly one of category or subCategory. The other id
		// stays -1.
		if (this.categoryFilterCheck.isSelected()) {
			if (this.category != null)
				categoryId = this.category.id;
			else
				subCategoryId = this.subCategory.id;
		}
		// Each period is passed only when its box is selected. A stored period with its box
		// cleared is sent as null.
		if (this.categoryCheck.isSelected())
			salePeriod = this.salePeriod;
		if (this.noSaleCheck.isSelected())
			noSalePeriod = this.noSalePeriod;
		if (this.purchaseCheck.isSelected())
			purchasePeriod = this.purchasePeriod;
		// An empty code field sends null, not an empty string.
		if (this.codeCheck.isSelected() && this.codeField.getText().length() != 0)
			code = this.codeField.getText();
		// "Ambos" leaves state at STATE_ALL.
		if (this.activeOnlyRadio.isSelected())
			state = DocumentTypes.STATE_ACTIVE;
		else if (this.inactiveOnlyRadio.isSelected())
			state = DocumentTypes.STATE_INACTIVE;
		// The tax argument has three cases: -1 means any, a tax id means products with that tax,
		// and 0 is sent when "SIN imp.adicional" is checked.
		if (this.taxCheck.isSelected())
			taxId = this.tax.id;
		else if (this.noTaxCheck.isSelected())
			taxId = 0;

		// sellable is 1 for yes, 0 for no, and -1 for "Ambos".
		if (this.sellYesRadio.isSelected())
			sellable = 1;
		else if (this.sellNoRadio.isSelected())
			sellable = 0;
		
		

		try {
			// The yes and no radio states of each group are passed as separate booleans. "Ambos"
			// shows up as both false.
			this.productQuery = AppContext.ReportService.productList(AppContext.Session, this.sortCombo.getSelectedIndex(), salePeriod,
				noSalePeriod, purchasePeriod, this.classification.id, categoryId, subCategoryId, code, state, hasStockYesRadio.isSelected(), 
				hasStockNoRadio.isSelected(), productsRadio.isSelected(), servicesRadio.isSelected(),
				stockYesRadio.isSelected(), stockNoRadio.isSelected(), photoYesRadio.isSelected(),
				photoNoRadio.isSelected(), taxId, sellable, minCodeLength, maxCodeLength);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		
		// Remember the filters so the list can be refreshed after changes
		this.sortIndex = this.sortCombo.getSelectedIndex();
		this.savedSalePeriod = salePeriod;
		this.savedNoSalePeriod = noSalePeriod;
		this.savedPurchasePeriod = purchasePeriod;
		this.savedClassificationId = this.classification.id;
		this.savedCategoryId = categoryId;
		this.savedSubCategoryId = subCategoryId;
		this.savedCode = code;
		this.savedState = state;
		this.savedHasStock = hasStockYesRadio.isSelected();
		this.savedNoStock = hasStockNoRadio.isSelected();
		this.savedProductsOnly = productsRadio.isSelected();
		this.savedServices = servicesRadio.isSelected();
		this.savedTaxId = taxId;
		this.savedNoStockFilter = stockNoRadio.isSelected();
		this.savedStockFilter = stockYesRadio.isSelected();
		this.savedNoPhoto = photoNoRadio.isSelected();
		this.savedPhoto = photoYesRadio.isSelected();
		this.savedSellable = sellable;
		this.savedMinCodeLength = minCodeLength;
		this.savedMaxCodeLength = maxCodeLength;
		
		// Eleven entries that add up to 100, given to UtilI.fillTable with the product table. The
		// same array is repeated in reloadTable, so a column change needs both updated.
		int columnsPercentage[] = new int[] {  12,   9,    13,    10,    21,      8,    6,     10,    4,    4,     3     };
		UtilI.fillTable(this.productTable, columnsPercentage, this.productQuery);
		
		int columnPercentageTotals[] = new int[] {  60, 40 };
		// The totals table is filled from the report's totals, using a two-entry array that also
		// adds up to 100.
		UtilI.fillTable(this.totalsTable, columnPercentageTotals, this.productQuery.getInfTotales());

		
		// Re-evaluated because productQuery is now non-null, which enables export, and because the
		// refill may have changed the selection.
		updateButtons();
	}
	
	
	/**
	 * Replays the saved arguments of the last successful query, ignoring current widget edits, so
	 * a bulk action does not silently apply unconfirmed filters. On failure the old productQuery
	 * and tables stay as they were.
	 */
	private void reloadTable() {
		try {
			// The argument order matches applyFilters: stock yes before stock no, and photo yes
			// before photo no. The paired saved fields must be passed in that order.
			this.productQuery = AppContext.ReportService.productList(AppContext.Session, this.sortIndex, this.savedSalePeriod, this.savedNoSalePeriod, this.savedPurchasePeriod,
				this.savedClassificationId, this.savedCategoryId, this.savedSubCategoryId, this.savedCode, this.savedState, this.savedHasStock, 
				this.savedNoStock, this.savedProductsOnly, this.savedServices, this.savedStockFilter, this.savedNoStockFilter, this.savedPhoto, this.savedNoPhoto,
				this.savedTaxId, this.savedSellable, this.savedMinCodeLength, this.savedMaxCodeLength);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		int columnsPercentage[] = new int[] {  12,   9,    13,    10,    21,      8,    6,     10,    4,    4,     3     };
		UtilI.fillTable(this.productTable, columnsPercentage, this.productQuery);
		
		int columnPercentageTotals[] = new int[] {  60, 40 };
		UtilI.fillTable(this.totalsTable, columnPercentageTotals, this.productQuery.getInfTotales());
		
		updateButtons();
	}


    /**
     * Component fields created in initComponents. Listener methods compare event sources against
     * them by identity.
     */
    private javax.swing.JPanel actionPanel;
    private javax.swing.JRadioButton activeBothRadio;
    private javax.swing.ButtonGroup activeGroup;
    private javax.swing.JRadioButton activeOnlyRadio;
    private javax.swing.JPanel activePanel;
    private javax.swing.JLabel activeLabel;
    private javax.swing.JButton activateButton;
    private javax.swing.JButton additionalTaxButton;
    private javax.swing.JMenuItem assignImageItem;
    private javax.swing.JLabel charsLabel;
    private javax.swing.JTextField categoryField;
    private javax.swing.JButton categoryButton;
    private javax.swing.JCheckBox categoryCheck;
    private javax.swing.JCheckBox categoryFilterCheck;
    private javax.swing.JTextField classificationField;
    private javax.swing.JButton classificationButton;
    private javax.swing.JLabel classificationLabel;
    private javax.swing.JCheckBox codeCheck;
    private javax.swing.JCheckBox codeLengthCheck;
    private javax.swing.JTextField codeField;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPopupMenu contextMenu;
    private javax.swing.JButton deactivateButton;
    private javax.swing.JMenuItem deleteItem;
    private javax.swing.JMenuItem deleteKeepHistoryItem;
    private javax.swing.JButton exportButton;
    private javax.swing.JMenuItem exportImagesItem;
    private javax.swing.JScrollPane filterScroll;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JPanel queryButtonPanel;
    private javax.swing.JRadioButton hasStockBothRadio;
    private javax.swing.JRadioButton hasStockNoRadio;
    private javax.swing.ButtonGroup hasStockGroup;
    private javax.swing.JLabel hasStockLabel;
    private javax.swing.JRadioButton hasStockYesRadio;
    private javax.swing.JRadioButton inactiveOnlyRadio;
    private javax.swing.JTextField maxLengthField;
    private javax.swing.JButton menuButton;
    private javax.swing.JLabel markLabel;
    private javax.swing.JTextField minLengthField;
    private javax.swing.JCheckBox noSaleCheck;
    private javax.swing.JButton noSaleButton;
    private javax.swing.JTextField noSaleField;
    private javax.swing.JCheckBox noTaxCheck;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JScrollPane optionsScroll;
    private javax.swing.JRadioButton photoBothRadio;
    private javax.swing.ButtonGroup photoGroup;
    private javax.swing.JLabel photoLabel;
    private javax.swing.JRadioButton photoNoRadio;
    private javax.swing.JRadioButton photoYesRadio;
    private javax.swing.JButton purchaseButton;
    private javax.swing.JCheckBox purchaseCheck;
    private javax.swing.JTextField purchaseField;
    private javax.swing.JButton queryButton;
    private javax.swing.JPanel queryPanel;
    private javax.swing.JPanel productsPanel;
    private javax.swing.JTable productTable;
    private javax.swing.JScrollPane productsScroll;
    private javax.swing.JRadioButton productsRadio;
    private javax.swing.JMenuItem sellFlagItem;
    private javax.swing.ButtonGroup sellGroup;
    private javax.swing.JLabel sellLabel;
    private javax.swing.JRadioButton sellBothRadio;
    private javax.swing.JRadioButton sellNoRadio;
    private javax.swing.JRadioButton sellYesRadio;
    private javax.swing.JRadioButton servicesRadio;
    private javax.swing.JLabel selectedLabel;
    private javax.swing.JButton stockButton;
    private javax.swing.JRadioButton stockBothRadio;
    private javax.swing.ButtonGroup stockFilterGroup;
    private javax.swing.JLabel stockLabel;
    private javax.swing.JRadioButton stockNoRadio;
    private javax.swing.JRadioButton stockYesRadio;
    private javax.swing.JComboBox<String> sortCombo;
    private javax.swing.JLabel sortLabel;
    private javax.swing.JTextField saleField;
    private javax.swing.JButton taxButton;
    private javax.swing.JCheckBox taxCheck;
    private javax.swing.JTextField taxField;
    private javax.swing.JTable totalsTable;
    private javax.swing.JLabel toLabel;
    private javax.swing.JPanel typePanel;
    private javax.swing.JRadioButton typeBothRadio;
    private javax.swing.ButtonGroup typeGroup;
    private javax.swing.JMenuItem unassignTaxItem;
    private javax.swing.JLabel viewLabel;

}
