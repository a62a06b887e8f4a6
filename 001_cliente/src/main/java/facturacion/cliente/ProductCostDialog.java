/*
 * Shows a Swing dialog that lists products with their costs and totals, filtered by
 * classification, category or subcategory, sale and purchase periods, code or description text,
 * cost difference percentage, stock flag and active state. Values chosen in child dialogs are kept
 * in fields, and check boxes decide which of them are sent. loadProducts gathers the filters into
 * one AppContext.ReportService call and fills both tables from the returned Informe. That same
 * Informe supplies the product ids for the cost-changing actions; each action calls
 * AppContext.CatalogService and then reloads the list. updateButtons recomputes which buttons are
 * enabled from the selection, the presence of a report and Permiso checks.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.Categoria;
import facturacion.ent.Classification;
import facturacion.ent.SubCategoria;
import reutil.VObtCualquierCosa;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Periodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog registers itself as the only listener for its buttons, text fields, check boxes,
 * table and help button. actionPerformed, itemStateChanged and the mouse methods then route each
 * event to a handler by comparing the event source.
 */
public class ProductCostDialog extends javax.swing.JDialog implements ActionListener, ItemListener, MouseListener {
    
    /**
     * A chosen period stays stored after its check box is cleared, so checking the box again
     * reuses it. While a period is null, its check box cannot stay selected.
     */
    private Periodo salePeriod, purchaseSperiod;
    /**
     * Set in the constructor and replaced only by a non-null dialog choice, so loadProducts reads
     * rubro.id without a null check.
     */
    private Classification rubro;
    /**
     * chooseCategory clears one of category and subcategory whenever it sets the other, so at most
     * one is non-null. loadProducts sends the category id when present and otherwise the
     * subcategory id.
     */
    private Categoria category;
    private SubCategoria subcategory;
    /**
     * The last successful report, null until the first query succeeds, which keeps exportButton
     * disabled until then. Row indexes of productTable are used directly as row indexes into it to
     * read ids and costs.
     */
    private Informe listado;

    public ProductCostDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        
        // Stays hidden until a cost method change reports pending work.
        asyncLabel.setVisible(false);
        // Button enablement depends on the selected rows, so it is recomputed whenever the table
        // selection settles.
        productTable.getSelectionModel().addListSelectionListener( new ProductSelectionListener(this) );
        
        //Cargo el rubro inicial en el control...
        try {
            // If the initial classification cannot be loaded, the dialog is disposed and the
            // constructor returns before showing it, so a visible dialog always has a non-null
            // rubro.
            rubro = AppContext.DataAccess.getClassification( AppContext.Session, 1 );
        } catch (Exception e) { dispose();  return; }
        this.classificationField.setText( rubro.name );

        updateButtons();
        // Selecting the box fires itemStateChanged through the listener registered in
        // initComponents. codeToggled therefore runs here, refreshing the buttons and moving focus
        // to codeField.
        this.codeCheck.setSelected( true );
        UtilI.showWindow(this);
        
    }
    
    /**
     * Package-private so ProductSelectionListener can call it. The selection-based enabling runs
     * first and the Permiso checks can only disable afterwards; in the reverse order a selection
     * would re-enable a button the user lacks permission for. For example, with a row selected and
     * Permiso.ok(2316) false, referenceCostButton ends disabled while the other buttons stay
     * enabled.
     */
    final void updateButtons() {
        exportButton.setEnabled(listado != null);
        int selected = productTable.getSelectedRow();
        referenceCostButton.setEnabled(selected != -1);
        initialStockButton.setEnabled(selected != -1);
        editCostButton.setEnabled(selected != -1);
        modifyCostMethodItem.setEnabled(selected != -1);
        if (!Permiso.ok(2316))
            referenceCostButton.setEnabled(false);
        if (!Permiso.ok(2317))
            initialStockButton.setEnabled(false);
        // The edit button needs either of two permissions, so it is disabled only when both checks
        // fail.
        if (!Permiso.ok(730) && !Permiso.ok(731))
            editCostButton.setEnabled(false);
        if (!Permiso.ok(2319))
            modifyCostMethodItem.setEnabled(false);
    }

    /**
     * Builds the component tree. Every interactive component registers this dialog as its
     * listener, which the dispatch methods below rely on.
     */
    private void initComponents() {

        stockTypeGroup = new javax.swing.ButtonGroup();
        popupMenu = new javax.swing.JPopupMenu();
        modifyCostMethodItem = new javax.swing.JMenuItem();
        topPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        totalsScroll = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();
        centerPanel = new javax.swing.JPanel();
        queryButtonsPanel = new javax.swing.JPanel();
        queryButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        filtersScroll = new javax.swing.JScrollPane();
        filtersPanel = new javax.swing.JPanel();
        salePeriodButton = new javax.swing.JButton();
        salePeriodField = new javax.swing.JTextField();
        orderCombo = new javax.swing.JComboBox<>();
        orderLabel = new javax.swing.JLabel();
        salePeriodCheck = new javax.swing.JCheckBox();
        includeInactiveCheck = new javax.swing.JCheckBox();
        categoryCheck = new javax.swing.JCheckBox();
        categoryField = new javax.swing.JTextField();
        categoryButton = new javax.swing.JButton();
        classificationLabel = new javax.swing.JLabel();
        classificationField = new javax.swing.JTextField();
        classificationButton = new javax.swing.JButton();
        purchasePeriodCheck = new javax.swing.JCheckBox();
        purchasePeriodField = new javax.swing.JTextField();
        purchasePeriodButton = new javax.swing.JButton();
        codeCheck = new javax.swing.JCheckBox();
        codeField = new javax.swing.JTextField();
        differenceField = new javax.swing.JTextField();
        differenceCheck = new javax.swing.JCheckBox();
        minPercentLabel = new javax.swing.JLabel();
        stockLabel = new javax.swing.JLabel();
        stockRadioPanel = new javax.swing.JPanel();
        yesRadio = new javax.swing.JRadioButton();
        noRadio = new javax.swing.JRadioButton();
        bothRadio = new javax.swing.JRadioButton();
        asyncLabel = new javax.swing.JLabel();
        productsPanel = new javax.swing.JPanel();
        productsScroll = new javax.swing.JScrollPane();
        productTable = new javax.swing.JTable();
        bottomPanel = new javax.swing.JPanel();
        warningLabel = new javax.swing.JLabel();
        assignCostLabel = new javax.swing.JLabel();
        referenceCostButton = new javax.swing.JButton();
        initialStockButton = new javax.swing.JButton();
        editCostButton = new javax.swing.JButton();
        helpButton = new javax.swing.JButton();

        // This item lives in the popup opened from helpButton. updateButtons enables it only when
        // a row is selected and its permission passes.
        modifyCostMethodItem.setText("Modificar Método de Costeo");
        modifyCostMethodItem.addActionListener(this);
        popupMenu.add(modifyCostMethodItem);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Productos, vista c/Costos");

        topPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        topPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new java.awt.Dimension(484, 281));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        totalsScroll.setPreferredSize(new java.awt.Dimension(235, 402));

        // Both tables start with empty models, and UtilI.fillTable fills them after each query.
        totalsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        totalsScroll.setViewportView(totalsTable);

        optionsPanel.add(totalsScroll, java.awt.BorderLayout.EAST);

        centerPanel.setLayout(new java.awt.BorderLayout());

        queryButtonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        queryButtonsPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        queryButtonsPanel.add(exportButton);

        centerPanel.add(queryButtonsPanel, java.awt.BorderLayout.SOUTH);

        filtersScroll.setBorder(null);

        filtersPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        salePeriodButton.setText("...");
        salePeriodButton.addActionListener(this);
        filtersPanel.add(salePeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

        salePeriodField.setEditable(false);
        filtersPanel.add(salePeriodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 171, -1));

        // The selected index of this list is passed as the order argument of the report call.
        // Reordering these entries therefore changes the order argument sent for each choice.
        orderCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Categoría->SubCategoría->Producto(descripción)", "Categoría->SubCategoría->Producto(código)", "Producto(descripción)", "Producto(código)", "Costo referencia", "Costo actual" }));
        filtersPanel.add(orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 288, -1));

        orderLabel.setText("Ordenamiento");
        filtersPanel.add(orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        salePeriodCheck.setText("Período Venta");
        salePeriodCheck.addItemListener(this);
        filtersPanel.add(salePeriodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        includeInactiveCheck.setText("Incluir Inactivos");
        filtersPanel.add(includeInactiveCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 225, -1, -1));

        categoryCheck.setText("Categoría");
        categoryCheck.addItemListener(this);
        filtersPanel.add(categoryCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        categoryField.setEditable(false);
        filtersPanel.add(categoryField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 288, -1));

        categoryButton.setText("...");
        categoryButton.addActionListener(this);
        filtersPanel.add(categoryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 117, -1, -1));

        classificationLabel.setText("Clasificación");
        filtersPanel.add(classificationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

        classificationField.setEditable(false);
        filtersPanel.add(classificationField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 171, -1));

        classificationButton.setText("...");
        classificationButton.addActionListener(this);
        filtersPanel.add(classificationButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 36, -1, -1));

        purchasePeriodCheck.setText("Período Compra");
        purchasePeriodCheck.addItemListener(this);
        filtersPanel.add(purchasePeriodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        purchasePeriodField.setEditable(false);
        filtersPanel.add(purchasePeriodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 171, -1));

        purchasePeriodButton.setText("...");
        purchasePeriodButton.addActionListener(this);
        filtersPanel.add(purchasePeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 90, -1, -1));

        codeCheck.setText("Código / desc.");
        codeCheck.addItemListener(this);
        filtersPanel.add(codeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

        // Pressing Enter in this field runs the query directly.
        codeField.addActionListener(this);
        filtersPanel.add(codeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 117, -1));

        // Pressing Enter here also runs the query, after loadProducts validates the percentage.
        differenceField.addActionListener(this);
        filtersPanel.add(differenceField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 171, 45, -1));

        differenceCheck.setText("Diferencia Costo");
        differenceCheck.addItemListener(this);
        filtersPanel.add(differenceCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 171, -1, -1));

        minPercentLabel.setText("% mínimo (costo actual c/r a referencia)");
        filtersPanel.add(minPercentLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 171, -1, -1));

        stockLabel.setText("Lleva stock?");
        filtersPanel.add(stockLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 202, -1, -1));

        stockRadioPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        // The three radios share one group and start with bothRadio selected, so exactly one is
        // always selected. The default sends false for both the yes and no flags to the report.
        stockTypeGroup.add(yesRadio);
        yesRadio.setText("SÍ");
        stockRadioPanel.add(yesRadio);

        stockTypeGroup.add(noRadio);
        noRadio.setText("NO");
        stockRadioPanel.add(noRadio);

        stockTypeGroup.add(bothRadio);
        bothRadio.setSelected(true);
        bothRadio.setText("Ambos");
        stockRadioPanel.add(bothRadio);

        filtersPanel.add(stockRadioPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 192, 216, 36));

        asyncLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        asyncLabel.setForeground(new java.awt.Color(255, 0, 0));
        asyncLabel.setText("Operación asíncrona");
        filtersPanel.add(asyncLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 216, -1, -1));

        filtersScroll.setViewportView(filtersPanel);

        centerPanel.add(filtersScroll, java.awt.BorderLayout.CENTER);

        optionsPanel.add(centerPanel, java.awt.BorderLayout.CENTER);

        topPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        productsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Productos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        productsPanel.setLayout(new java.awt.BorderLayout());

        productTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Mouse clicks on the table are checked for double clicks, which open the product detail.
        productTable.addMouseListener(this);
        productsScroll.setViewportView(productTable);

        productsPanel.add(productsScroll, java.awt.BorderLayout.CENTER);

        bottomPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        warningLabel.setForeground(new java.awt.Color(255, 0, 0));
        warningLabel.setText("advertencia: algunas operaciones pueden tardar mucho.");
        bottomPanel.add(warningLabel);

        assignCostLabel.setText("Asignar Costo de");
        bottomPanel.add(assignCostLabel);

        referenceCostButton.setText("Referencia");
        referenceCostButton.addActionListener(this);
        bottomPanel.add(referenceCostButton);

        initialStockButton.setText("Stock Inicial");
        initialStockButton.addActionListener(this);
        bottomPanel.add(initialStockButton);

        editCostButton.setText("Modif. C.Actual");
        editCostButton.addActionListener(this);
        bottomPanel.add(editCostButton);

        helpButton.setText("...");
        // The help button uses a mouse listener rather than an action listener, so the popup opens
        // on press at the pointer position.
        helpButton.addMouseListener(this);
        bottomPanel.add(helpButton);

        productsPanel.add(bottomPanel, java.awt.BorderLayout.SOUTH);

        topPanel.add(productsPanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(topPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Enter in codeField or differenceField arrives here as an action event and runs the same
        // query as queryButton.
        if (e.getSource() == queryButton) queryProducts(e);
        else if (e.getSource() == exportButton) exportReport(e);
        else if (e.getSource() == salePeriodButton) chooseSalePeriod(e);
        else if (e.getSource() == categoryButton) chooseCategory(e);
        else if (e.getSource() == classificationButton) chooseClassification(e);
        else if (e.getSource() == purchasePeriodButton) choosePurchasePeriod(e);
        else if (e.getSource() == codeField) onCodeFieldAction(e);
        else if (e.getSource() == differenceField) onDifferenceFieldAction(e);
        else if (e.getSource() == referenceCostButton) setReferenceCost(e);
        else if (e.getSource() == initialStockButton) setInitialStockCost(e);
        else if (e.getSource() == editCostButton) editUnitCost(e);
        else if (e.getSource() == modifyCostMethodItem) changeCostMethod(e);

    }

    @Override
    public void itemStateChanged(ItemEvent e) {

        // Every check box state change is routed here, including changes made in code through
        // setSelected, which is how the toggled handlers veto a selection.
        if (e.getSource() == salePeriodCheck) salePeriodToggled(e);
        else if (e.getSource() == categoryCheck) categoryToggled(e);
        else if (e.getSource() == purchasePeriodCheck) purchasePeriodToggled(e);
        else if (e.getSource() == codeCheck) codeToggled(e);
        else if (e.getSource() == differenceCheck) differenceToggled(e);

    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == productTable) openDetailOnDoubleClick(e);
    }

    @Override public void mouseEntered(MouseEvent e) {}
    @Override public void mouseExited(MouseEvent e) {}

    @Override
    public void mousePressed(MouseEvent e) {
        // Only presses on helpButton open the popup; presses elsewhere are ignored.
        if (e.getSource() == helpButton) showPopupMenu(e);
    }
    @Override public void mouseReleased(MouseEvent e) {}

    //// EVENT HANDLERS ////
    private void openDetailOnDoubleClick( MouseEvent e ) {
        // Only a click count of exactly 2 opens the detail; single and triple clicks are ignored.
        if ( e.getClickCount() != 2 ) return;
        int selected = productTable.getSelectedRow();
        if ( selected == -1 ) return;
        // The product id comes from the hidden "Id" extra of the same row in listado. The detail
        // dialog is opened non-modal, so this list stays usable.
        new ProductDetailDialog(this, false, ( Integer ) listado.getExtra( selected, "Id" ) );
    }
    private void exportReport( ActionEvent e ) {
        //EXPORTO...
        try {
            // exportButton is enabled only while listado is non-null, so this always exports the
            // last successful report.
            listado.exportar( this, "Informe_ListadoProductosConCostos.html" );
        } catch ( Exception ex ) {
            UtilI.showError(this, ex);
        }
    }

    //////////////
    // PERIODO DE VENTA
    //////////////
    private void salePeriodToggled( ItemEvent e ) {
        // Unchecks the box again while no sale period has been chosen. When chooseSalePeriod
        // checks the box after storing a period, this handler sees the period and leaves the box
        // checked.
        if ( salePeriod == null ) salePeriodCheck.setSelected( false );
    }
    private void chooseSalePeriod( ActionEvent e ) {
        // The current period is passed as the dialog's starting value. A null result leaves the
        // previous period and the check state unchanged.
        VObtPeriodo dialog = new VObtPeriodo( this, null, salePeriod );
        if ( dialog.get() == null ) return;
        salePeriod = dialog.get();
        this.salePeriodField.setText( salePeriod + "" );
        this.salePeriodCheck.setSelected( true );
        updateButtons();
    }

    private void queryProducts( ActionEvent evt ) { loadProducts(); }
    private void loadProducts() {

        // Each query hides the pending-change notice left by an earlier cost method change.
        asyncLabel.setVisible( false );

        UtilI.commitEdits(this);

        int rubroParam = rubro.id;
        // -1 marks the category or subcategory filter as not applied, and at most one of the two
        // ids is ever sent.
        int categoryParam = -1, subcategoryParam = -1;
        Periodo periodoVentaParam = null, purchaseSperiodParam = null;
        String descParam = null;
        BigDecimal pctDifference = null;
        if ( categoryCheck.isSelected() ) {
            // categoryToggled keeps the box unchecked while both are null, so a checked box
            // guarantees at least one is set and the subcategory branch has a value.
            if ( category != null ) categoryParam = category.id;
            else subcategoryParam = subcategory.id;
        }
        // A stored period is sent only while its box is checked; otherwise null is sent.
        if ( salePeriodCheck.isSelected() ) periodoVentaParam = salePeriod;
        if ( purchasePeriodCheck.isSelected() ) purchaseSperiodParam = purchaseSperiod;
        // Empty text sends no description filter, even with the box checked.
        if ( codeCheck.isSelected() && codeField.getText().length() != 0 )
            descParam = codeField.getText();
        // Invalid percentage text shows a message and stops before the service call, so the table
        // and listado from the previous query remain.
        if ( differenceCheck.isSelected() && differenceField.getText().length() != 0 ) {
            //Valido ese campo...
            if ( ! Validador.esBD( differenceField.getText(), 0, true, 6 ) ) {
                UtilI.showMessage( this, "Ingrese un correcto % diferencia" );
                return;
            }
            //Parseo...
            pctDifference = UtilI.getDecimal( differenceField );

        }

        try {
            // listado is replaced only when the call succeeds. On an exception the error is shown
            // and the previous report and tables stay.
            listado =
                 AppContext.ReportService.listProductsWithCosts(
                    AppContext.Session,
                    this.orderCombo.getSelectedIndex(),
                    periodoVentaParam, purchaseSperiodParam,
                    rubroParam, categoryParam, subcategoryParam,
                    descParam, pctDifference,
                    yesRadio.isSelected(), noRadio.isSelected(),
                    includeInactiveCheck.isSelected() );
        } catch ( Exception ex ) { UtilI.showError(this, ex);  return; }

        //Muestro el reporte...
        int[] aux = new int[] { 13, 9, 13, 22, 10, 10, 9, 9, 5 };
        // The table rows come from this same listado, which is why the actions and the double
        // click can map table rows back to it.
        UtilI.fillTable( productTable, aux, listado );

        //Muestro los totales...
        int[] modelo = new int[] { 60, 40 };
        // The totals come from the report's own totals and go into the separate totals table.
        UtilI.fillTable( totalsTable, modelo, listado.getInfTotales() );

        // Called because listado is now set, which enables exportButton.
        updateButtons();

    }

    //////////////
    // CATEGORIA
    //////////////
    private void categoryToggled( ItemEvent e ) {
        // A checked category box with no stored category or subcategory is reverted.
        if ( category == null && subcategory == null )
            this.categoryCheck.setSelected( false );
    }
    private void chooseCategory( ActionEvent e ) {
        // The tree dialog is modal, so this line returns only after the user closes it. A null
        // selection leaves everything unchanged.
        CategoryTreeDialog dialog = new CategoryTreeDialog(this, true);
        if ( dialog.getSelected() == null ) return;
        // Storing one level clears the other, so loadProducts sends just the chosen level.
        if ( dialog.isCategoryNode() ) {
            category = ( Categoria ) dialog.getSelected();
            subcategory = null;
        } else {
            subcategory = ( SubCategoria ) dialog.getSelected();
            category = null;
        }
        this.categoryField.setText( dialog.getSelectedText() );
        // This fires categoryToggled, which keeps the box checked because one of the two is now
        // set.
        this.categoryCheck.setSelected( true );
    }

    //////////////
    // RUBRO
    //////////////
    private void chooseClassification( ActionEvent e ) {
        // A null choice keeps the current classification. The list is not reloaded until the next
        // query.
        ClassificationListDialog dialog = new ClassificationListDialog(this, true);
        if ( dialog.getSelectedValue() == null ) return;
        rubro = dialog.getSelectedValue();
        this.classificationField.setText( rubro.name );
    }

    //////////////
    // PERIODO DE COMPRA
    //////////////
    private void purchasePeriodToggled( ItemEvent e ) {
        // Mirrors salePeriodToggled for the purchase period.
        if ( purchaseSperiod == null ) purchasePeriodCheck.setSelected( false );
    }
    private void choosePurchasePeriod(ActionEvent e) {
        // Mirrors chooseSalePeriod, using the stored purchase period as the starting value.
        VObtPeriodo dialog = new VObtPeriodo( this, null, purchaseSperiod );
        if ( dialog.get() == null ) return;
        purchaseSperiod = dialog.get();
        this.purchasePeriodField.setText( purchaseSperiod + "" );
        this.purchasePeriodCheck.setSelected( true );
        updateButtons();
    }

    //////////////
    // CODIGO/DESCRIPCION
    //////////////
    private void codeToggled(ItemEvent e) {
        updateButtons();
        // Focus moves to the code field so the user can type and press Enter to query.
        if ( codeCheck.isSelected() ) codeField.requestFocus();
    }
    private void onCodeFieldAction( ActionEvent e ) { loadProducts(); }
    /**
     * Applies one reference cost to every selected row. For example, selecting rows 2, 5 and 7
     * sends three ids in one call, and the prompt is prefilled from column 5 of row 2.
     * referenceCostButton is enabled only with a selection, so selected[0] exists.
     */
    private void setReferenceCost( ActionEvent e ) { //SETEO COSTO DE REFERENCIA

        int[] selected = productTable.getSelectedRows();
        Vector selectedIds = new Vector();
        for ( int row = 0;row < selected.length;row++ ) {
            int current = selected[row];
            // Each id is read from the hidden "Id" extra of the row in listado.
            selectedIds.add( ( Integer ) listado.getExtra(current, "Id") );
        }
        //Solicito el nuevo costo de referencia...
        BigDecimal referenceAmount = UtilI.askDecimal(this, "Costo de Referencia (Unitario Neto)", listado.getBigDecimal( selected[0], 5 ), 0, true, 6 );
        // A null answer stops here without calling the service.
        if ( referenceAmount == null ) return;

        //Seteo el nuevo costo de referencia...
        try {
            AppContext.CatalogService.setReferenceCost( AppContext.Session, selectedIds, referenceAmount );
        } catch ( Exception ex ) { UtilI.showError(this, ex);  return; }
        // The list reloads only after success, so the table shows the stored costs. On failure the
        // old rows stay.
        loadProducts();
    }
    /**
     * Follows the same flow as setReferenceCost, but the prompt is prefilled from column 4 of the
     * first selected row and the result goes to setInitialStockCost.
     */
    private void setInitialStockCost( ActionEvent e ) {

        int[] selected = productTable.getSelectedRows();
        Vector selectedIds = new Vector();
        for ( int row = 0;row < selected.length;row++ ) {
            int current = selected[row];
            selectedIds.add( ( Integer ) listado.getExtra(current, "Id") );
        }
        //Solicito el nuevo costo de stock inicial...
        BigDecimal co = UtilI.askDecimal(this, "Costo de Stock Inicial (Unitario Neto)", listado.getBigDecimal( selected[0], 4 ), 0, true, 6 );
        if ( co == null ) return;

        //Seteo el nuevo costo de stock inicial...
        try {
            AppContext.CatalogService.setInitialStockCost( AppContext.Session, selectedIds, co );
        } catch ( Exception ex ) { UtilI.showError(this, ex);  return; }
        loadProducts();
    }
    //////////////
    // % DIFFERENCIA
    //////////////
    private void differenceToggled(ItemEvent e ) {
        // Focus moves to the percentage field so Enter there runs the query.
        if ( differenceCheck.isSelected() ) differenceField.requestFocus();
    }
    private void onDifferenceFieldAction( ActionEvent e ) { loadProducts(); }
    /**
     * Changes a single product: getSelectedRow gives one index even when several rows are
     * selected, and the prompt starts with no suggested value.
     */
    private void editUnitCost( ActionEvent e ) {

        //Ubico el producto...
        int selected = productTable.getSelectedRow();
        if ( selected == -1 ) return;
        int productId = listado.getExtraInt(selected, "id");

        //Solicito el nuevo costo...
        BigDecimal co = UtilI.askDecimal(this, "Costo U. Neto?", null, 0, false, 6);
        // A null answer leaves the cost unchanged and skips the reload.
        if ( co == null ) return;

        //Seteo el nuevo costo actual...
        try {
            AppContext.CatalogService.setCurrentCost( AppContext.Session, productId, co );
        } catch ( Exception ex ) { UtilI.showError(this, ex);  return; }
        loadProducts();
        updateButtons();

    }
    //////////////
    // PANELES
    //////////////

    private void showPopupMenu( MouseEvent e ) {
        // The popup is shown at the press position, relative to the help button.
        popupMenu.show( e.getComponent(), e.getX(), e.getY() );
    }
    /**
     * Unlike the other multi-row actions, row indexes come from UtilI.getSelectedRows. All
     * selected ids are sent with one chosen method, after a confirmation that warns the whole cost
     * history will change.
     */
    private void changeCostMethod( ActionEvent e ) {
        
        int[] selected = UtilI.getSelectedRows(productTable);
        Vector selectedIds = new Vector();
        for ( int row = 0;row < selected.length;row++ ) {
            int current = selected[row];
            selectedIds.add( ( Integer ) listado.getExtra(current, "Id") );
        }
        //Solicito el método de costeo a cambiar...
        VObtCualquierCosa dialog = new VObtCualquierCosa(this, true, new String[] {"COSTO PROMEDIO", "ÚLTIMO COSTO"} );
        // A result of -1 stops before the confirmation. Any other value from getISel is passed
        // unchanged as the method.
        if ( dialog.getISel() == -1 ) return;
        int costMethod = dialog.getISel();

        //Asking...
        if ( ! UtilI.confirm(this, "Está SEGURO de cambiar el método de costeo?\n\nADVERTENCIA: Esto cambiará TODO el hiStorial de costos del producto.\n\nDesea continuar?") ) return;

        // A positive count shows asyncLabel instead of reloading. For example, 3 leaves the old
        // rows and shows the notice, while 0 reloads at once. The next loadProducts hides the
        // notice again.
        long pending = 0;
        try {
            pending = AppContext.CatalogService.changeCostMethod(AppContext.Session,
                selectedIds, costMethod );
        } catch ( Exception ex ) { UtilI.showError(this, ex);  return; }
        //Si el cambio quedo en proceso, solo aviso; sino recargo el listado...
        if ( pending > 0 ) asyncLabel.setVisible( true );
        else loadProducts();
    }

    //////////////
    // FIELDS...
    //////////////
    private javax.swing.JLabel asyncLabel;
    private javax.swing.JLabel minPercentLabel;
    private javax.swing.JLabel stockLabel;
    private javax.swing.JPanel stockRadioPanel;
    private javax.swing.JRadioButton bothRadio;
    private javax.swing.JRadioButton noRadio;
    private javax.swing.JRadioButton yesRadio;
    /**
     * Makes yesRadio, noRadio and bothRadio mutually exclusive. loadProducts reads only yesRadio
     * and noRadio.
     */
    private javax.swing.ButtonGroup stockTypeGroup;
    private javax.swing.JLabel assignCostLabel;
    private javax.swing.JLabel orderLabel;
    private javax.swing.JLabel warningLabel;
    private javax.swing.JButton categoryButton;
    private javax.swing.JButton classificationButton;
    private javax.swing.JButton queryButton;
    private javax.swing.JButton editCostButton;
    private javax.swing.JButton exportButton;
    private javax.swing.JButton helpButton;
    private javax.swing.JButton purchasePeriodButton;
    private javax.swing.JButton salePeriodButton;
    private javax.swing.JButton referenceCostButton;
    private javax.swing.JButton initialStockButton;
    private javax.swing.JCheckBox categoryCheck;
    private javax.swing.JCheckBox differenceCheck;
    private javax.swing.JCheckBox purchasePeriodCheck;
    private javax.swing.JCheckBox salePeriodCheck;
    private javax.swing.JCheckBox includeInactiveCheck;
    private javax.swing.JLabel classificationLabel;
    /**
     * Enabled by updateButtons under the same selection rule as the bottom buttons, plus its own
     * permission check.
     */
    private javax.swing.JMenuItem modifyCostMethodItem;
    private javax.swing.JPanel centerPanel;
    private javax.swing.JPopupMenu popupMenu;
    private javax.swing.JPanel queryButtonsPanel;
    private javax.swing.JTextField categoryField;
    private javax.swing.JTextField classificationField;
    private javax.swing.JTextField differenceField;
    private javax.swing.JTextField purchasePeriodField;
    private javax.swing.JTextField salePeriodField;
    private javax.swing.JScrollPane filtersScroll;
    private javax.swing.JScrollPane productsScroll;
    private javax.swing.JScrollPane totalsScroll;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JPanel bottomPanel;
    private javax.swing.JPanel filtersPanel;
    private javax.swing.JPanel productsPanel;
    private javax.swing.JPanel topPanel;
    /**
     * Row indexes here are used as row indexes into listado by every action that reads ids or
     * costs.
     */
    private javax.swing.JTable productTable;
    private javax.swing.JTable totalsTable;
    private javax.swing.JCheckBox codeCheck;
    private javax.swing.JTextField codeField;
    /**
     * Only its selected index is read, and it is sent as the order argument of the report.
     */
    private javax.swing.JComboBox orderCombo;

}
