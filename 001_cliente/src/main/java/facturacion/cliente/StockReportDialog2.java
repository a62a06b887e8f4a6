/*
 * Runs a stock report for a company chosen at startup and shows the result in two tables. The
 * constructor calls loadStock, which asks for the company, checks stock access, loads the initial
 * price list and classification, then shows the dialog; a failure at any of these steps disposes
 * it before it appears. Button and checkbox events reach actionPerformed and itemStateChanged,
 * which route by event source to small handlers that store filter choices in fields. queryStock
 * reads those fields and checkbox states, fetches an Informe through AppContext.ReportService and
 * fills the tables, while refreshControls re-applies visibility, permission and Export rules after
 * most changes.
 */
package facturacion.cliente;

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Classification;
import facturacion.ent.DatosIniciales2;
import facturacion.ent.DocTypes;
import facturacion.ent.PriceList;
import facturacion.ent.Subcategory;
import facturacion.ent.Warehouse;

import reutil.Permiso;
import reutil.OtraEmpresa;
import reutil.Usuario;
import reutil.Informe;
import reutil.UtilI;

/**
 * Registers itself as the action and item listener for every interactive control, so all events
 * pass through the two dispatch methods below.
 */
public class StockReportDialog2 extends javax.swing.JDialog implements java.awt.event.ActionListener, java.awt.event.ItemListener
{
    // Selected filter values, kept until the next query.
    private Warehouse warehouse;
    /**
     * Loaded from the initial data in loadStock and replaceable through select_pricelist;
     * queryStock always sends its id, whatever valuation is chosen.
     */
    private PriceList priceList;
    /**
     * Same life cycle as priceList, replaced through select_classification; queryStock reads its
     * id without a null check, so it relies on loadStock having set it.
     */
    private Classification classification;
    /**
     * Holds a Category picked in the tree dialog; select_party keeps at most one of supplier and
     * customer non-null.
     */
    private Category supplier;
    /**
     * Holds a Subcategory picked in the tree dialog; queryStock reads it only when supplier is
     * null.
     */
    private Subcategory customer;
    // Report results:
    private Informe report;
    
    /**
     * Request context passed to every sub-dialog and service call; loadStock builds it from
     * AppContext.Session.clon() and then sets idEmpresa to the chosen company, so lookups here
     * target that company.
     */
    public Usuario filter;
    
    /** Creates the dialog. */
    public StockReportDialog2(javax.swing.JFrame parent, boolean modal)
    {
        // The parent frame owns the dialog; the caller decides whether it is modal.
        super (parent, modal);
        // loadStock may dispose the dialog before showing it, so a caller can get back an instance
        // that was never displayed.
        loadStock ();
    }

    /**
     * Builds the controls, then runs the startup checks in order: company choice, stock access,
     * initial data. Each failing step disposes the dialog and returns early, so later steps can
     * assume the values of earlier ones exist.
     */
    private void loadStock ()
    {
        // Components must exist before any visibility change or listener-triggering call below.
        initComponents ();
        
        // The negative-stock checkbox is offered only when the application-wide flag allows it.
        if (!AppContext.negativeStockEnabled)
            chkNegativeStock.setVisible (false);
        
        // The valuation label and radio row stay hidden; with the panel hidden the user cannot
        // change the valuation choice from this dialog.
        lblValuation.setVisible (false); 
        this.valuationPanel.setVisible (false);
        
        // The company dialog is asked for its selection right after construction; a null result
        // means nothing was chosen.
        CompanySelectDialog2 dlg = new CompanySelectDialog2 (
            this, true, CompanySelectDialog2.MODE_ALTERNATE);
        if (dlg.getSelectedCompany () == null)
        {
            dispose ();
            return;
        }
        
        // The selection is cast to OtraEmpresa, whose rut becomes the company id and whose nombre
        // goes into the title.
        OtraEmpresa plAccess
            = (OtraEmpresa) dlg.getSelectedCompany ();

        // Every later call uses this filter rather than the session, so the company id set on the
        // next line applies to all of them.
        this.filter = AppContext.Session.clon();
        this.filter.idEmpresa = plAccess.rut;
        // Fixed code pattern with a trailing wildcard.
        this.filter.codePattern = "abcdefg%";
        
        // Assigned only inside the try; the early returns mean it is set whenever it is used
        // below.
        DatosIniciales2 di;
        
        try
        {
            // Access is checked with the session's nick against the chosen company's filter before
            // any data is loaded.
            boolean hasStock = AppContext.CatalogService.isStockAccessible (
                this.filter, AppContext.Session.nick);
            if (!hasStock)
            {
                UtilI.showMessage (this,
                    "Dicha empresa no tiene el stock definido como accesible.");
                dispose ();
                return;
            }
            
            // Supplies the default price list and classification used until the user picks others.
            di = AppContext.DataAccess.loadInitialData (this.filter, -1);
        }
        catch (Exception ex)
        {
            // A failure in either the access check or the data load is reported and closes the
            // dialog.
            UtilI.showError (this, ex);
            dispose ();
            return;
        }

        setTitle ("Stock de Productos de " + plAccess.nombre);
        
        // Both defaults are dereferenced without null checks, so loadInitialData is expected to
        // fill them.
        this.priceList = di.listaPrecios;
        this.priceListField.setText (this.priceList.name);
        
        this.classification = di.classification;
        this.classificationField.setText (this.classification.name);
        
        // Overrides the sale-net default set in initComponents; the change fires rbNoValuation's
        // item handler, which already calls refreshControls.
        this.rbNoValuation.setSelected (true);

        // Leaves Export disabled because no report exists yet, and applies the permission limits.
        refreshControls ();
        
        // Ticking the box through setSelected fires on_chkCode_itemStateChanged, which makes the
        // code field editable and focuses it.
        this.chkCode.setSelected (true);
        
        // Shown last so the dialog appears only once fully set up.
        UtilI.showWindow (this);
	}
    
    /**
     * Recomputes which controls are visible or enabled from current selections, permissions and
     * whether a report exists. The permission checks only disable or deselect and nothing here
     * re-enables those buttons, so once switched off they stay off for the dialog's life.
     */
    private void refreshControls ()
    {
        // Export stays disabled until queryStock stores a report, so export_report is reached only
        // with a report in place.
        this.btnExport.setEnabled (this.report != null);
        // The minimum-stock option is hidden while a warehouse filter is ticked and shown again
        // when it is cleared.
        this.chkMinStock.setVisible (!this.chkWarehouse.isSelected ());
        
        // Price list label, field and button are visible only for the two sale valuations; for
        // example choosing rbCost hides all three.
        this.lblPriceList.setVisible (this.rbSaleNet.isSelected ()
            || this.rbSaleGross.isSelected ());
        this.priceListField.setVisible (this.rbSaleNet.isSelected ()
            || this.rbSaleGross.isSelected ());
        this.btnPriceList.setVisible (this.rbSaleNet.isSelected ()
            || this.rbSaleGross.isSelected ());

        // In restricted mode one specific session nick, compared case-insensitively, loses the NO
        // and sale-net options.
        if (AppContext.restrictedMode && AppContext.Session.nick.equalsIgnoreCase ("PATIOS"))
        {
            this.rbNoValuation.setEnabled (false);
            this.rbSaleNet.setEnabled (false);
        }

        // Without permission 502 the valuation is forced to NO and both sale options are disabled.
        // Forcing NO fires its item handler, which calls this method again; on that pass NO is
        // already selected, so no further event fires and the recursion ends.
        if (!Permiso.ok (502))
        {
            this.rbNoValuation.setSelected (true);

            this.rbSaleNet.setEnabled (false);
            this.rbSaleGross.setEnabled (false);
        }

        // Without permission 513 both cost-based options are disabled.
        if (!Permiso.ok (513))
        {
            this.rbCost.setEnabled (false);
            this.rbLastCost.setEnabled (false);
        }
    }
    
    /* Construye todos los componentes de este diálogo. */
    private void initComponents()
    {
        // Every control is created first, then configured and placed; the matching field
        // declarations sit at the end of the class.
        valuationGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        topPanel = new javax.swing.JPanel();
        scrollSummary = new javax.swing.JScrollPane();
        summaryTable = new javax.swing.JTable();
        filterPanel = new javax.swing.JPanel();
        btnParty = new javax.swing.JButton();
        partyField = new javax.swing.JTextField();
        warehouseField = new javax.swing.JTextField();
        btnWarehouse = new javax.swing.JButton();
        codeField = new javax.swing.JTextField();
        lblOrder = new javax.swing.JLabel();
        lblValuation = new javax.swing.JLabel();
        chkWarehouse = new javax.swing.JCheckBox();
        chkClassification = new javax.swing.JCheckBox();
        chkCode = new javax.swing.JCheckBox();
        buttonPanel = new javax.swing.JPanel();
        btnQuery = new javax.swing.JButton();
        btnExport = new javax.swing.JButton();
        lblClassification = new javax.swing.JLabel();
        classificationField = new javax.swing.JTextField();
        btnClassification = new javax.swing.JButton();
        orderCombo = new javax.swing.JComboBox<>();
        chkNegativeStock = new javax.swing.JCheckBox();
        chkPositiveStock = new javax.swing.JCheckBox();
        chkMinStock = new javax.swing.JCheckBox();
        lblPriceList = new javax.swing.JLabel();
        priceListField = new javax.swing.JTextField();
        btnPriceList = new javax.swing.JButton();
        valuationPanel = new javax.swing.JPanel();
        rbNoValuation = new javax.swing.JRadioButton();
        rbCost = new javax.swing.JRadioButton();
        rbLastCost = new javax.swing.JRadioButton();
        rbSaleNet = new javax.swing.JRadioButton();
        rbSaleGross = new javax.swing.JRadioButton();
        stockPanel = new javax.swing.JPanel();
        scrollStock = new javax.swing.JScrollPane();
        stockTable = new javax.swing.JTable();

        // Closing the window disposes the dialog rather than hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Stock de Productos");
        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        // The top area holds the filters on the WEST and the totals table on the EAST; its height
        // is held between 220 and 244 pixels.
        topPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        topPanel.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 220));
        topPanel.setMinimumSize(new java.awt.Dimension(475, 220));
        topPanel.setPreferredSize(new java.awt.Dimension(475, 244));
        topPanel.setLayout(new java.awt.BorderLayout());

        scrollSummary.setPreferredSize(new java.awt.Dimension(225, 402));
        // Both tables start with empty models; queryStock replaces their contents from the report.
        summaryTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        scrollSummary.setViewportView(summaryTable);

        topPanel.add(scrollSummary, java.awt.BorderLayout.EAST);

        // Filter controls sit at fixed pixel coordinates, so moving or adding one means editing
        // the AbsoluteConstraints numbers by hand.
        filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        btnParty.setText("...");
        // Each "..." button opens a picker dialog through actionPerformed.
        btnParty.addActionListener(this);

        filterPanel.add(btnParty, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 90, -1, -1));

        // Fields next to pickers are read-only; they change only through the picker handlers.
        partyField.setEditable(false);
        filterPanel.add(partyField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 279, -1));

        warehouseField.setEditable(false);
        filterPanel.add(warehouseField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 135, -1));

        btnWarehouse.setText("...");
        btnWarehouse.addActionListener(this);

        filterPanel.add(btnWarehouse, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 36, -1, -1));

        // Starts read-only; on_chkCode_itemStateChanged toggles editability, and the action
        // listener makes Enter in the field run the query.
        codeField.setEditable(false);
        codeField.addActionListener(this);

        filterPanel.add(codeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 135, -1));

        lblOrder.setText("Ordenamiento");
        filterPanel.add(lblOrder, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        lblValuation.setText("Ver Valorizado al:");
        filterPanel.add(lblValuation, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 36, -1, -1));

        chkWarehouse.setText("Bodega");
        chkWarehouse.setBorder(javax.swing.BorderFactory.createEmptyBorder(0,0,0,0));
        chkWarehouse.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // Item listeners on the filter checkboxes let the handlers undo a tick when no value has
        // been picked yet.
        chkWarehouse.addItemListener(this);
        filterPanel.add(chkWarehouse, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        chkClassification.setText("Categoría");
        chkClassification.setBorder(javax.swing.BorderFactory.createEmptyBorder(0,0,0,0));
        chkClassification.setMargin(new java.awt.Insets(0, 0, 0, 0));
        chkClassification.addItemListener(this);
        filterPanel.add(chkClassification, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        chkCode.setText("Código / Desc.");
        chkCode.setBorder(javax.swing.BorderFactory.createEmptyBorder(0,0,0,0));
        chkCode.setMargin(new java.awt.Insets(0, 0, 0, 0));
        chkCode.addItemListener(this);
        filterPanel.add(chkCode, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        btnQuery.setText("Consultar");
        btnQuery.addActionListener(this);

        buttonPanel.add(btnQuery);

        btnExport.setText("Exportar");
        btnExport.addActionListener(this);

        buttonPanel.add(btnExport);

        filterPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 189, 396, 27));

        lblClassification.setText("Clasificación");
        filterPanel.add(lblClassification, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

        classificationField.setEditable(false);
        filterPanel.add(classificationField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 135, -1));

        btnClassification.setText("...");
        btnClassification.addActionListener(this);

        filterPanel.add(btnClassification, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 63, -1, -1));

        // The selected index, 0 to 3, is passed as the ordering argument to getStockReport, so
        // reordering these strings changes what each index requests.
        orderCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Producto (nombre)", "Producto (código)", "Categoría->SubCategoría->Producto(nombre)", "Categoría->SubCategoría->Producto(código)" }));
        filterPanel.add(orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 279, -1));

        chkNegativeStock.setText("con Stock < 0");
        chkNegativeStock.addItemListener(this);
        filterPanel.add(chkNegativeStock, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 144, -1, -1));

        // Positive stock is ticked by default; its handler keeps it and the negative option from
        // both being ticked.
        chkPositiveStock.setSelected(true);
        chkPositiveStock.setText("con Stock > 0");
        chkPositiveStock.addItemListener(this);
        filterPanel.add(chkPositiveStock, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

        chkMinStock.setText("con Stock < Mínimo");
        // No listener is attached here; queryStock just reads the box's state.
        filterPanel.add(chkMinStock, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 144, -1, -1));

        lblPriceList.setText("Lista Precios");
        filterPanel.add(lblPriceList, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 117, -1, -1));

        priceListField.setEditable(false);
        filterPanel.add(priceListField, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 117, 18, -1));

        btnPriceList.setText("...");
        btnPriceList.addActionListener(this);

        filterPanel.add(btnPriceList, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 117, -1, -1));

        valuationPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 3, 1));

        // All five valuation buttons share one ButtonGroup, so selecting one deselects the
        // previous one and fires item events on both.
        valuationGroup.add(rbNoValuation);
        rbNoValuation.setText("NO");
        rbNoValuation.addItemListener(this);
        valuationPanel.add(rbNoValuation);

        valuationGroup.add(rbCost);
        rbCost.setText("$ Costo");
        rbCost.addItemListener(this);
        valuationPanel.add(rbCost);

        valuationGroup.add(rbLastCost);
        rbLastCost.setText("Ult.$ Costo");
        // This button uses an action listener instead of an item listener, and its handler is
        // empty, so choosing it does not run refreshControls.
        rbLastCost.addActionListener(this);
        valuationPanel.add(rbLastCost);

        valuationGroup.add(rbSaleNet);
        // Initial default only; loadStock switches the selection to NO.
        rbSaleNet.setSelected(true);
        rbSaleNet.setText("$ Venta s/IVA");
        rbSaleNet.addItemListener(this);
        valuationPanel.add(rbSaleNet);

        valuationGroup.add(rbSaleGross);
        rbSaleGross.setText("$ Venta c/IVA");
        rbSaleGross.addItemListener(this);
        valuationPanel.add(rbSaleGross);

        filterPanel.add(valuationPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 54, 63, 27));

        topPanel.add(filterPanel, java.awt.BorderLayout.WEST);

        mainPanel.add(topPanel, java.awt.BorderLayout.NORTH);

        // The stock table fills the CENTER and takes the remaining space below the top area.
        stockPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Stock", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        stockPanel.setLayout(new java.awt.BorderLayout());

        stockTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        scrollStock.setViewportView(stockTable);

        stockPanel.add(scrollStock, java.awt.BorderLayout.CENTER);

        mainPanel.add(stockPanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        // Sizes the dialog from preferred sizes, chiefly mainPanel's 770 by 510.
        pack();
    }
    
    /**
     * Routes button and text-field actions by comparing the event source with each control by
     * identity; a source not listed is ignored.
     */
    @Override
    public void actionPerformed (java.awt.event.ActionEvent evt)
    {
        if (evt.getSource () == btnParty)
            select_party (evt);
        else if (evt.getSource () == btnWarehouse)
            select_warehouse (evt);
        else if (evt.getSource () == codeField)
            on_codeField_actionPerformed (evt);
        else if (evt.getSource () == btnQuery)
            queryStock (evt);
        else if (evt.getSource () == btnExport)
            export_report (evt);
        else if (evt.getSource () == btnClassification)
            select_classification (evt);
        else if (evt.getSource () == btnPriceList)
            select_pricelist (evt);
        else if (evt.getSource () == rbLastCost)
            on_rbLastCost_actionPerformed (evt);
    }

    /**
     * Routes item events the same way; an ItemEvent arrives for both selection and deselection, so
     * each handler checks the current state itself.
     */
    @Override
    public void itemStateChanged (java.awt.event.ItemEvent evt)
    {
        if (evt.getSource () == chkWarehouse)
            on_chkWarehouse_itemStateChanged (evt);
        else if (evt.getSource () == chkClassification)
            on_chkClass_itemStateChanged (evt);
        else if (evt.getSource () == chkCode)
            on_chkCode_itemStateChanged (evt);
        else if (evt.getSource () == chkNegativeStock)
            on_chkNegativeStock_itemStateChanged (evt);
        else if (evt.getSource () == chkPositiveStock)
            on_chkPositiveStock_itemStateChanged (evt);
        else if (evt.getSource () == rbNoValuation)
            on_rbNoValuation_itemStateChanged (evt);
        else if (evt.getSource () == rbCost)
            on_rbCost_itemStateChanged (evt);
        else if (evt.getSource () == rbSaleNet)
            on_rbSaleNet_itemStateChanged (evt);
        else if (evt.getSource () == rbSaleGross)
            on_rbSaleGross_itemStateChanged (evt);
    }

    private void on_rbLastCost_actionPerformed (java.awt.event.ActionEvent evt)
    {
    }

    /**
     * Refreshes only on the selecting event; the deselect event produced by the button group is
     * ignored, so each change refreshes once.
     */
    private void on_rbSaleGross_itemStateChanged (java.awt.event.ItemEvent evt)
    {
        if (rbSaleGross.isSelected ()) refreshControls ();
    }

    private void on_rbSaleNet_itemStateChanged (java.awt.event.ItemEvent evt)
    {
        if (rbSaleNet.isSelected ()) refreshControls ();
    }

    private void on_rbNoValuation_itemStateChanged (java.awt.event.ItemEvent evt)
    {
        if (rbNoValuation.isSelected ()) refreshControls ();
    }

    /**
     * Keeps the positive and negative options from both being ticked; clearing the other box fires
     * its handler, which does nothing because that box is then unticked. Both may still be
     * unticked together.
     */
    private void on_chkPositiveStock_itemStateChanged (java.awt.event.ItemEvent evt)
    {
        if (chkPositiveStock.isSelected ()) chkNegativeStock.setSelected (false);
    }

    private void on_chkNegativeStock_itemStateChanged (java.awt.event.ItemEvent evt)
    {
        if (chkNegativeStock.isSelected ()) chkPositiveStock.setSelected (false);
    }

    private void on_rbCost_itemStateChanged (java.awt.event.ItemEvent evt)
    {
        if (rbCost.isSelected ()) refreshControls ();
    }

    /**
     * Opens the price-source picker for the current filter; a null result leaves the current price
     * list unchanged.
     */
    private void select_pricelist (java.awt.event.ActionEvent evt)
    {
        PriceSourceListDialog dlg = new PriceSourceListDialog (
            this, true, -1, false, this.filter);

        if (dlg.getResult () == null)
            return;

        // The result is cast to PriceList before its name is shown.
        this.priceList = (PriceList) dlg.getResult ();
        this.priceListField.setText (this.priceList.name);
    }

    /**
     * Same pattern for the classification: a null selection keeps the previous value.
     */
    private void select_classification (java.awt.event.ActionEvent evt)
    {
        ClassificationListDialog dlg
            = new ClassificationListDialog (this, true, this.filter);

        if (dlg.getSelectedValue () == null)
            return;

        this.classification
            = dlg.getSelectedValue ();
        this.classificationField.setText (this.classification.name);
    }

    /**
     * Stores a tree selection as supplier for a category node and as customer otherwise, clearing
     * the other, so queryStock sends exactly one of pId or sId. For a category node with id 7, pId
     * becomes 7 and sId stays -1.
     */
    private void select_party (java.awt.event.ActionEvent evt)
    {
        CategoryTreeDialogWithContext dlg = new CategoryTreeDialogWithContext
            (this, true, this.filter);

        if (dlg.getSelected () == null)
            return;

        if (dlg.isCategoryNode ())
        {
            this.supplier = (Category) dlg.getSelected ();
            this.customer = null;
        }
        else
        {
            this.customer = (Subcategory) dlg.getSelected ();
            this.supplier = null;
        }

        this.partyField.setText (dlg.getSelectedText ());
        // Ticking the box fires on_chkClass_itemStateChanged, which keeps it ticked because a
        // value is now stored.
        this.chkClassification.setSelected (true);
    }

    /**
     * Rejects a tick while nothing has been picked, so queryStock never reaches customer.id with
     * both fields null. Unticking keeps the stored pick for a later tick.
     */
    private void on_chkClass_itemStateChanged (java.awt.event.ItemEvent evt)
    {
        if (supplier == null && customer == null)
            chkClassification.setSelected (false);
    }

    /**
     * The field is editable only while the box is ticked; focus moves to it so the user can type
     * at once.
     */
    private void on_chkCode_itemStateChanged (java.awt.event.ItemEvent evt)
    {
        if (chkCode.isSelected ())
        {
            codeField.setEditable (true);
            codeField.requestFocus ();
        }
        else
            codeField.setEditable (false);
    }

    /**
     * Writes the last report under the fixed name Informe_Stock_OE.html through Informe.exportar
     * and shows any failure as an error. Reachable only after a successful query because Export is
     * disabled until then.
     */
    private void export_report (java.awt.event.ActionEvent evt)
    {
        try
        {
            report.exportar (this, "Informe_Stock_OE.html");
        }
        catch (Exception ex)
        {
            UtilI.showError (this, ex);
        }
    }

    /**
     * Stores the chosen warehouse and ticks the warehouse filter; a cancelled dialog changes
     * nothing.
     */
    private void select_warehouse (java.awt.event.ActionEvent evt)
    {
        SelectWarehouseDialog dlg
            = new SelectWarehouseDialog (this, true, this.filter);

        if (dlg.getSelected () == null)
            return;

        this.warehouse = (Warehouse) dlg.getSelected ();
        this.warehouseField.setText (this.warehouse.name);
        this.chkWarehouse.setSelected (true);

        // The tick above fires the checkbox handler only if the box was unticked; this call covers
        // the case where it was already ticked and no event fired.
        refreshControls ();
    }

    /**
     * Undoes a tick while no warehouse is chosen, so queryStock never reads warehouse.id on null,
     * then refreshes so chkMinStock visibility follows the box.
     */
    private void on_chkWarehouse_itemStateChanged (java.awt.event.ItemEvent evt)
    {
        if (this.warehouse == null)
            chkWarehouse.setSelected (false);

        refreshControls ();
    }

    /**
     * Enter in the code field runs the same query as the Consultar button; queryStock does not use
     * the event.
     */
    private void on_codeField_actionPerformed (java.awt.event.ActionEvent evt)
    {
        queryStock (null);
    }

    /**
     * Gathers all filters into the argument list of getStockReport, stores the resulting Informe,
     * then drops the price columns when unvalued and fills both tables. Ids left at -1 mean the
     * matching filter is off.
     */
    private void queryStock (java.awt.event.ActionEvent evt)
    {
        // Pushes pending edits from the dialog's components before their values are read.
        UtilI.commitEdits (this);

        // -1 marks an unused warehouse, category or subcategory filter; for example, no warehouse
        // ticked keeps wId at -1 and selects the wider column layout below.
        int wId = -1, pId = -1, sId = -1;
        String code = null;
        // The positive-stock box feeds the includeZeroQty argument, and the min-stock and negative
        // boxes feed the next two, in that argument order.
        boolean includeZeroQty = chkPositiveStock.isSelected ();
        boolean positiveMinStock = this.chkMinStock.isSelected ();
        boolean negativeQty = this.chkNegativeStock.isSelected ();
        // Always false here.
        boolean prodBeforeCat = false;
        // withPrice is true for either sale valuation; cost and lastCost mirror their buttons.
        boolean withPrice = rbSaleNet.isSelected () || rbSaleGross.isSelected ();
        boolean cost = rbCost.isSelected ();
        boolean lastCost = rbLastCost.isSelected ();
        // Defaults to SALE_NET and switches to SALE_GROSS only for the gross button; it is sent
        // even when no sale valuation is chosen.
        int docCode = DocTypes.SALE_NET;
        if (rbSaleGross.isSelected ())
            docCode = DocTypes.SALE_GROSS;

        // supplier takes precedence; customer is read only when supplier is null, and select_party
        // together with on_chkClass_itemStateChanged ensure it is then set.
        if (chkClassification.isSelected ())
        {
            if (this.supplier != null)
                pId = this.supplier.id;
            else
                sId = this.customer.id;
        }

        // warehouse is non-null here because on_chkWarehouse_itemStateChanged unticks the box
        // while none is chosen.
        if (this.chkWarehouse.isSelected ())
            wId = this.warehouse.id;

        // The text is sent as typed, possibly empty.
        if (this.chkCode.isSelected ())
            code = this.codeField.getText ();

        try
        {
            // Positional arguments: filter, order index, wId, classification id, pId, sId, code,
            // the three stock flags, prodBeforeCat, price list id, cost, lastCost, withPrice,
            // docCode, true and DocTypes.kCODE. Any change to the service's parameters must keep
            // this order in step.
            this.report = AppContext.ReportService.getStockReport (
                this.filter, this.orderCombo.getSelectedIndex (), wId, this.classification.id,
                pId, sId, code, includeZeroQty, positiveMinStock, negativeQty,
                prodBeforeCat, this.priceList.id, cost, lastCost, withPrice, docCode, true,
                DocTypes.kCODE);
        }
        catch (Exception ex)
        {
            // On failure the previous report and table contents stay as they were.
            UtilI.showError (this, ex);
            return;
        }

        // The column layout depends on whether a warehouse filter is set.
        if (wId != -1)
        {
            if (!this.rbNoValuation.isSelected ())
            {
                // Eight widths totalling 100: 13+10+14+26+10+10+10+7.
                int[] widths = new int[]
                {
                    13,
                    10,
                    14,
                    26,
                    10,
                    10,
                    10,
                    7
                };

                UtilI.fillTable (this.stockTable, widths, this.report);
            }
            else
            {
                // Sin valorizar: se oculta la columna de precio.
                report.eliminarColumna (5, true);

                // After column 5 is dropped, the fourth width grows from 26 to 53 and the five
                // widths again total 100.
                int[] widths = new int[]
                {
                    13,
                    10,
                    14,
                    53,
                    10
                };

                UtilI.fillTable (this.stockTable, widths, this.report);
            }
        }
        else
        {
            if (!this.rbNoValuation.isSelected ())
            {
                // Ten widths for the report without a warehouse filter, again totalling 100:
                // 9+9+14+16+9+9+9+9+9+7.
                int[] widths = new int[]
                {
                    9,
                    9,
                    14,
                    16,
                    9,
                    9,
                    9,
                    9,
                    9,
                    7
                };

                UtilI.fillTable (this.stockTable, widths, this.report);
            }
            else
            {
                // Sin valorizar: se ocultan las columnas de precios.
                report.eliminarColumna (7, true);
                // Removal runs from the highest index down: column 7 went first, so 6 and then 5
                // still point at their original columns; removing 5 first would shift the old 6
                // and 7 into positions 5 and 6.
                report.eliminarColumna (6, true);
                report.eliminarColumna (5, true);

                // Same five widths as the unvalued warehouse case, total 100.
                int[] widths = new int[]
                {
                    13,
                    10,
                    14,
                    53,
                    10
                };

                UtilI.fillTable (this.stockTable, widths, this.report);
            }
        }

        // Totals table: two columns split 60 to 40.
        int[] widths = new int[]
        {
            60,
            40
        };

        // Totals come from the report's getInfTotales and are refilled on every successful query.
        UtilI.fillTable (this.summaryTable, widths,
            this.report.getInfTotales ());
        
        // Runs after the report is stored so Export becomes enabled.
        refreshControls ();
    }
    
    
    /**
     * Swing controls created in initComponents; every handler above assumes initComponents has
     * already run.
     */
    private javax.swing.ButtonGroup valuationGroup;
    private javax.swing.JButton btnParty;
    private javax.swing.JButton btnWarehouse;
    private javax.swing.JButton btnClassification;
    private javax.swing.JButton btnQuery;
    private javax.swing.JButton btnExport;
    private javax.swing.JButton btnPriceList;
    private javax.swing.JComboBox<String> orderCombo;
    private javax.swing.JCheckBox chkWarehouse;
    private javax.swing.JCheckBox chkClassification;
    private javax.swing.JCheckBox chkCode;
    private javax.swing.JCheckBox chkPositiveStock;
    private javax.swing.JCheckBox chkMinStock;
    private javax.swing.JCheckBox chkNegativeStock;
    private javax.swing.JLabel lblOrder;
    private javax.swing.JLabel lblClassification;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel topPanel;
    private javax.swing.JPanel stockPanel;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JScrollPane scrollSummary;
    private javax.swing.JLabel lblPriceList;
    private javax.swing.JLabel lblValuation;
    private javax.swing.JPanel valuationPanel;
    private javax.swing.JRadioButton rbCost;
    private javax.swing.JRadioButton rbSaleGross;
    private javax.swing.JRadioButton rbSaleNet;
    private javax.swing.JRadioButton rbLastCost;
    private javax.swing.JRadioButton rbNoValuation;
    private javax.swing.JScrollPane scrollStock;
    private javax.swing.JTable stockTable;
    private javax.swing.JTable summaryTable;
    private javax.swing.JTextField warehouseField;
    private javax.swing.JTextField partyField;
    private javax.swing.JTextField classificationField;
    private javax.swing.JTextField codeField;
    private javax.swing.JTextField priceListField;
    
}
