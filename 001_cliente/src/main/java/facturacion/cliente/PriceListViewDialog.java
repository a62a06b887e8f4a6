/*
 * Shows a filterable price-list report in a dialog. loadData builds the form, fills the default
 * price list, classification, category and price view from the data layer, and can preload a
 * product and run the query at once. Every button, the search field and the five check boxes that
 * have listeners report back to this dialog, which dispatches by event source to small on*
 * handlers. The category, warehouse, product and period choosers store the picked value in a field
 * and tick its check box, and ticking one of those boxes with no stored value unticks it again.
 * search() turns the ticked filters into arguments for the report service, caches the result in
 * reportData and fills the price and totals tables from it. Export, PDF, tooltips and double-click
 * all read that cached report, and updateButtons, also driven by TableSelectionListener18, enables
 * export once a report exists and PDF once a row is also selected.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;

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

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Classification;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PriceList;
import facturacion.ent.PriceListResult;
import facturacion.ent.Product2;
import facturacion.ent.Seller;
import facturacion.ent.Subcategory;
import facturacion.ent.Warehouse;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.MiCellRenderer;
import reutil.Periodo;
import reutil.ImprimidorInforme;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Ver la lista de precios.
 */
public class PriceListViewDialog extends JDialog implements 
    ActionListener,
    ItemListener, MouseListener, MouseMotionListener {
    
    /**
     * Price list sent with every query; it starts as the data layer's default and is replaced only
     * by the price-list chooser.
     */
    private PriceList priceList;
    /**
     * Classification sent with every query; it is set from the defaults in loadData or by its
     * chooser, and has no check box to switch it off.
     */
    private Classification classification;
    /**
     * At most one of category and subcategory is set after loadData or the category chooser;
     * search() sends category.id when category is set, otherwise subcategory.id.
     */
    private Category category;
    private Subcategory subcategory;
    /**
     * Warehouse, product and period are read by search() only while their check boxes are ticked,
     * and the toggle handlers untick a box whose value is still null.
     */
    private Warehouse warehouse;
    private Product2 product;
    private Periodo period;
    /**
     * Last report returned by the service; null until the first successful search, and read by
     * export, PDF, the tooltip and the double-click handler.
     */
    private Informe reportData;
    
    /**
     * Opens with the data layer's default selection; -1 tells loadData there is no preset price
     * list and no product to preload.
     */
    public PriceListViewDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        loadData(-1, -1);
    }
    
    /**
     * Opens from another dialog with a requested price list and product; passing -1 for either
     * keeps the default list or skips the product preload.
     */
    public PriceListViewDialog(JDialog parent, boolean modal, int idPriceList, int idProduct) {
        super(parent, modal);
        loadData(idPriceList, idProduct);
    }
    
    private void loadData(int idPriceList, int idProduct) {
        // Components must exist before any of the fields below are filled.
        buildComponents();
        PriceListResult pr;
        try {
            // Fetches the default classification, price list, category or subcategory and price
            // type; any failure shows the error and closes the dialog before it is shown.
            pr = AppContext.DataAccess.findPriceListSelection(
                AppContext.Session, -1);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            dispose();
            return;
        }
        
        this.classification = pr.classification;
        classificationField.setText(classification.name);
        this.priceList = pr.priceList;
        priceListField.setText(priceList.name);
        // A second lookup runs only when the caller asked for a list other than the default, e.g.
        // idPriceList 7 with a default list of id 3 reloads list 7 and shows its name.
        if(idPriceList != -1 && priceList.id != idPriceList) {
            try {
                priceList = AppContext.DataAccess.getPriceList(
                    AppContext.Session, idPriceList, false);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                dispose();
                return;
            }
            priceListField.setText(priceList.name);
        }
        
        // A preset subcategory wins over a preset category; either way the filter is ticked and
        // its chooser button disabled, so the preset cannot be changed from this dialog.
        if(pr.subcategory != null) {
            this.subcategory = pr.subcategory;
            categoryField.setText(subcategory.name);
            categoryCheck.setSelected(true);
            categoryButton.setEnabled(false);
        } else if(pr.category != null) {
            this.category = pr.category;
            categoryField.setText(category.name);
            categoryCheck.setSelected(true);
            categoryButton.setEnabled(false);            
        }
                
        // The product is shown and ticked only if the catalog returns one; a null result leaves
        // the product filter off.
        if(idProduct != -1) {
            try {
                product = AppContext.CatalogService.getProduct(
                    AppContext.Session,
                        idProduct);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                dispose();
                return;
            }

            if(product != null) {
                productField.setText(product.description);
                productCheck.setSelected(true);
            }
        }
        
        // Maps the default price type to the view radios; any value other than net or gross
        // selects the both-prices view.
        if(pr.priceType == DocumentTypes.PRICES_NET)
            taxExcludedRadio.setSelected(true);
        else if(pr.priceType == DocumentTypes.PRICES_GROSS)
            taxIncludedRadio.setSelected(true);
        else bothPricesRadio.setSelected(true);
        
        // Runs before any query unless a product is preloaded, so export and PDF start disabled;
        // it also applies the restricted-mode price view.
        updateButtons();
        // The box starts unticked, so this fires onCodeToggled, which makes the search field
        // editable and focuses it.
        codeCheck.setSelected(true);
        // With a preloaded product the report runs at once, and its first row is selected when the
        // report has any rows.
        if(product != null) {
            search();
            if(reportData != null && reportData.size() > 0)
                priceTable.setRowSelectionInterval(0, 0);
        }
        
        // The selection listener is attached after the initial query; from here on every settled
        // selection change re-runs updateButtons.
        priceTable.getSelectionModel().addListSelectionListener(new TableSelectionListener18(this));
        UtilI.showWindow(this);
    }
    
    /**
     * Export needs a report and PDF also needs a selected row. In restricted mode for the company
     * id PATIOS, compared ignoring case, each call forces the tax-included view, disables the
     * other two price radios and hides the totals table.
     */
    final void updateButtons() {
        exportButton.setEnabled(reportData != null);
        int iRow = priceTable.getSelectedRow();
        pdfButton.setEnabled(reportData != null && iRow != -1);
        // si es una empresa de patios, usamos siempre precio c/iva
        if(AppContext.restrictedMode && AppContext.Session.idEmpresa.equalsIgnoreCase("PATIOS")) {
            taxIncludedRadio.setSelected(true);
            taxExcludedRadio.setEnabled(false);
            bothPricesRadio.setEnabled(false);
            totalsScroll.setVisible(false);
        }
    }
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void buildComponents() {
        // Every component is created first, so the layout code below can configure and nest them
        // in any order.
        priceGroup = new ButtonGroup();
        typeGroup = new ButtonGroup();
        mainPanel = new JPanel();
        pricesPanel = new JPanel();
        pricesScroll = new JScrollPane();
        priceTable = new JTable();
        optionsPanel = new JPanel();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();
        totalsPanel = new JPanel();
        buttonPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        pdfButton = new JButton();
        filterScroll = new JScrollPane();
        filterPanel = new JPanel();
        orderCombo = new JComboBox();
        orderLabel = new JLabel();
        categoryCheck = new JCheckBox();
        categoryField = new JTextField();
        categoryButton = new JButton();
        searchField = new JTextField();
        codeCheck = new JCheckBox();
        priceViewPanel = new JPanel();
        taxExcludedRadio = new JRadioButton();
        taxIncludedRadio = new JRadioButton();
        bothPricesRadio = new JRadioButton();
        priceViewLabel = new JLabel();
        priceListLabel = new JLabel();
        priceListField = new JTextField();
        priceListButton = new JButton();
        classificationField = new JTextField();
        classificationButton = new JButton();
        classificationLabel = new JLabel();
        warehouseField = new JTextField();
        warehouseButton = new JButton();
        warehouseCheck = new JCheckBox();
        stockCheck = new JCheckBox();
        viewLabel = new JLabel();
        typePanel = new JPanel();
        productsRadio = new JRadioButton();
        servicesRadio = new JRadioButton();
        bothTypeRadio = new JRadioButton();
        showPxcCheck = new JCheckBox();
        productCheck = new JCheckBox();
        productField = new JTextField();
        productButton = new JButton();
        offerCheck = new JCheckBox();
        periodCheck = new JCheckBox();
        periodField = new JTextField();
        periodButton = new JButton();

        // Closing disposes the dialog instead of just hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Lista de Precios");
        mainPanel.setPreferredSize(new java.awt.Dimension(786, 498));
        mainPanel.setLayout(new java.awt.BorderLayout());

        pricesPanel.setBorder(BorderFactory.createTitledBorder(
            null,
            "Precios",
            TitledBorder.DEFAULT_JUSTIFICATION,
            TitledBorder.DEFAULT_POSITION,
            null,
            new Color(0, 0, 255)));
        pricesPanel.setLayout(new java.awt.BorderLayout());

        // Both tables start with empty models; search() fills them through UtilI.fillTable.
        priceTable.setModel(new DefaultTableModel(new Object [][] {
        }, new String [] {

    }));
    // The dialog itself handles clicks on the table, which open the product on double-click, and
    // mouse movement, which drives the description tooltips.
    priceTable.addMouseListener(this);
    priceTable.addMouseMotionListener(this);

    pricesScroll.setViewportView(priceTable);

    pricesPanel.add(pricesScroll, java.awt.BorderLayout.CENTER);

    mainPanel.add(pricesPanel, java.awt.BorderLayout.CENTER);

    optionsPanel.setBorder(BorderFactory.createTitledBorder(
        null,
        "Opciones y Total",
        TitledBorder.DEFAULT_JUSTIFICATION,
        TitledBorder.DEFAULT_POSITION,
        null,
        new Color(0, 0, 255)));
    optionsPanel.setPreferredSize(new java.awt.Dimension(673, 254));
    optionsPanel.setLayout(new java.awt.BorderLayout());

    totalsScroll.setPreferredSize(new java.awt.Dimension(225, 402));
    totalsTable.setModel(new DefaultTableModel(new Object [][] {
    }, new String [] {

}));
totalsScroll.setViewportView(totalsTable);

optionsPanel.add(totalsScroll, java.awt.BorderLayout.EAST);

totalsPanel.setPreferredSize(new java.awt.Dimension(468, 279));
totalsPanel.setLayout(new java.awt.BorderLayout());

buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 3));

queryButton.setText("Consultar");
// Every button shares this dialog as its listener; actionPerformed tells them apart by event
// source.
queryButton.addActionListener(this);

buttonPanel.add(queryButton);

exportButton.setText("Exportar");
exportButton.addActionListener(this);

buttonPanel.add(exportButton);

pdfButton.setText("Generar PDF");
pdfButton.addActionListener(this);

buttonPanel.add(pdfButton);

totalsPanel.add(buttonPanel, java.awt.BorderLayout.SOUTH);

filterScroll.setBorder(null);
// Filters use absolute coordinates: check boxes at x 9, labels at x 27, fields at x 135, and rows
// 27 pixels apart from y 9 down to y 252.
filterPanel.setLayout(new AbsoluteLayout());

// search() sends the selected index, not the text, as the sort order, so these entries must keep
// their order.
orderCombo.setModel(new DefaultComboBoxModel(new String [] {
    "Producto(descripción)", "Producto(código)", "Categoría->Subcategoría->Descripción", "Categoría->Subcategoría->Código", "Precio->Producto(descripción)"}));
    filterPanel.add(orderCombo, new AbsoluteConstraints(135, 9, 288, -1));

    orderLabel.setText("Ordenamiento");
    filterPanel.add(orderLabel, new AbsoluteConstraints(27, 9, -1, -1));

    categoryCheck.setText("Categoría");
    // Check boxes backed by a chosen value have listeners so they can be unticked when nothing has
    // been chosen yet.
    categoryCheck.addItemListener(this);

    filterPanel.add(categoryCheck, new AbsoluteConstraints(9, 63, -1, -1));

    categoryField.setEditable(false);
    filterPanel.add(categoryField, new AbsoluteConstraints(135, 63, 288, -1));

    categoryButton.setText("...");
    categoryButton.addActionListener(this);

    filterPanel.add(categoryButton, new AbsoluteConstraints(423, 63, -1, -1));

    // Pressing Enter in the search field runs the same query as the Consultar button.
    searchField.addActionListener(this);

    filterPanel.add(searchField, new AbsoluteConstraints(135, 117, 135, -1));

    codeCheck.setText("Código / Desc.");
    codeCheck.addItemListener(this);

    filterPanel.add(codeCheck, new AbsoluteConstraints(9, 117, -1, -1));

    priceViewPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

    priceGroup.add(taxExcludedRadio);
    // Tax-excluded is only the initial view; loadData overrides it with the data layer's price
    // type.
    taxExcludedRadio.setSelected(true);
    taxExcludedRadio.setText("Precios S/IVA");
    priceViewPanel.add(taxExcludedRadio);

    priceGroup.add(taxIncludedRadio);
    taxIncludedRadio.setText("Precios C/IVA");
    priceViewPanel.add(taxIncludedRadio);

    priceGroup.add(bothPricesRadio);
    bothPricesRadio.setText("Ambos");
    priceViewPanel.add(bothPricesRadio);

    filterPanel.add(priceViewPanel, new AbsoluteConstraints(135, 144, 324, 27));

    priceViewLabel.setText("Vista de Precios :");
    filterPanel.add(priceViewLabel, new AbsoluteConstraints(27, 144, -1, -1));

    priceListLabel.setText("Lista Precios");
    filterPanel.add(priceListLabel, new AbsoluteConstraints(27, 36, -1, -1));

    priceListField.setEditable(false);
    filterPanel.add(priceListField, new AbsoluteConstraints(135, 36, 135, -1));

    priceListButton.setText("...");
    priceListButton.addActionListener(this);

    filterPanel.add(priceListButton, new AbsoluteConstraints(270, 36, -1, -1));

    classificationField.setEditable(false);
    filterPanel.add(classificationField, new AbsoluteConstraints(135, 252, 135, -1));

    classificationButton.setText("...");
    classificationButton.addActionListener(this);

    filterPanel.add(classificationButton, new AbsoluteConstraints(270, 252, -1, -1));

    classificationLabel.setText("Clasificación");
    filterPanel.add(classificationLabel, new AbsoluteConstraints(27, 252, -1, -1));

    warehouseField.setEditable(false);
    filterPanel.add(warehouseField, new AbsoluteConstraints(135, 90, 135, -1));

    warehouseButton.setText("...");
    warehouseButton.addActionListener(this);

    filterPanel.add(warehouseButton, new AbsoluteConstraints(270, 90, -1, -1));

    warehouseCheck.setText("Bodega");
    warehouseCheck.addItemListener(this);

    filterPanel.add(warehouseCheck, new AbsoluteConstraints(9, 90, -1, -1));

    // The stock, offer and PxC boxes have no listener; search() just reads their state.
    stockCheck.setText("con Stock > 0");
    filterPanel.add(stockCheck, new AbsoluteConstraints(324, 90, -1, -1));

    viewLabel.setText("Ver :");
    filterPanel.add(viewLabel, new AbsoluteConstraints(27, 171, -1, -1));

    typePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

    typeGroup.add(productsRadio);
    productsRadio.setText("Productos");
    typePanel.add(productsRadio);

    typeGroup.add(servicesRadio);
    servicesRadio.setText("Servicios");
    typePanel.add(servicesRadio);

    typeGroup.add(bothTypeRadio);
    // Both is the default type; search() passes only the products and services states, so this
    // choice sends two false flags.
    bothTypeRadio.setSelected(true);
    bothTypeRadio.setText("Ambos");
    typePanel.add(bothTypeRadio);

    filterPanel.add(typePanel, new AbsoluteConstraints(135, 171, 324, 27));

    showPxcCheck.setText("mostrar PxC");
    filterPanel.add(showPxcCheck, new AbsoluteConstraints(324, 36, -1, -1));

    productCheck.setText("Producto");
    productCheck.addItemListener(this);

    filterPanel.add(productCheck, new AbsoluteConstraints(9, 225, -1, -1));

    productField.setEditable(false);
    filterPanel.add(productField, new AbsoluteConstraints(135, 225, 288, -1));

    productButton.setText("...");
    productButton.addActionListener(this);

    filterPanel.add(productButton, new AbsoluteConstraints(423, 225, -1, -1));

    offerCheck.setText("ver sólo en oferta");
    filterPanel.add(offerCheck, new AbsoluteConstraints(324, 117, -1, -1));

    periodCheck.setText("Período Venta/Desp");
    periodCheck.addItemListener(this);

    filterPanel.add(periodCheck, new AbsoluteConstraints(9, 198, -1, -1));

    periodField.setEditable(false);
    filterPanel.add(periodField, new AbsoluteConstraints(135, 198, 288, -1));

    periodButton.setText("...");
    periodButton.addActionListener(this);

    filterPanel.add(periodButton, new AbsoluteConstraints(423, 198, -1, -1));

    filterScroll.setViewportView(filterPanel);

    totalsPanel.add(filterScroll, java.awt.BorderLayout.CENTER);

    optionsPanel.add(totalsPanel, java.awt.BorderLayout.CENTER);

    mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

    getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

    // Sizes the dialog from the preferred sizes set above.
    pack();
}

    @Override
    public void actionPerformed(ActionEvent e) {
        // Routes each action source to its handler; sources not listed here are ignored.
        if(e.getSource() == queryButton)
            onQuery(e);
        else if(e.getSource() == exportButton)
            onExport(e);
        else if(e.getSource() == pdfButton)
            onPdf(e);
        else if(e.getSource() == categoryButton)
            onChooseCategory(e);
        else if(e.getSource() == searchField)
            onSearchAction(e);
        else if(e.getSource() == priceListButton)
            onChoosePriceList(e);
        else if(e.getSource() == classificationButton)
            onChooseClassification(e);
        else if(e.getSource() == warehouseButton)
            onChooseWarehouse(e);
        else if(e.getSource() == productButton)
            onChooseProduct(e);
        else if(e.getSource() == periodButton)
            onChoosePeriod(e);
        
    }
    
    @Override
    public void itemStateChanged(ItemEvent e) {
        // Only the five check boxes registered in buildComponents arrive here.
        if(e.getSource() == categoryCheck)
            onCategoryToggled(e);
        else if(e.getSource() == codeCheck)
            onCodeToggled(e);
        else if(e.getSource() == warehouseCheck)
            onWarehouseToggled(e);
        else if(e.getSource() == productCheck)
            onProductToggled(e);
        else if(e.getSource() == periodCheck)
            onPeriodToggled(e);
    }
    
    @Override
    public void mouseClicked(MouseEvent e) {
        // The price table is the only component registered for mouse events.
        if(e.getSource() == priceTable)
            onTableClick(e);
    }
    
    /**
     * Empty callbacks required by the mouse listener interfaces.
     */
    @Override
    public void mouseReleased(MouseEvent e) {}
    @Override
    public void mousePressed(MouseEvent e) {}
    @Override
    public void mouseExited(MouseEvent e) {}
    @Override
    public void mouseEntered(MouseEvent e) {}
    
    @Override
    public void mouseDragged(MouseEvent e) {}
    
    @Override
    public void mouseMoved(MouseEvent e) {
        // Each mouse move over the table recomputes the tooltip for the cell under the pointer.
        if(e.getSource() == priceTable)
            updateTooltip(e);
    }
    
    /**
     * A double-click opens the dialog for the selected row's product, passing the row's extra
     * idProducto and tipo values to InvoiceHelper.openDialogForKind.
     */
    private void onTableClick(MouseEvent e) {
        // Single clicks only change the selection, which TableSelectionListener18 handles.
        if (e.getClickCount() != 2) {
            return;
        }
        int iRow = priceTable.getSelectedRow();
        if (iRow == -1) {
            return;
        }
        
        InvoiceHelper.openDialogForKind(this, false,
            (Integer) reportData.getExtra(iRow, "idProducto"),
                (Integer) reportData.getExtra(iRow, "tipo"));
            
    }
    
    /**
     * Exports the cached report through Informe.exportar under the name Informe_ListaPrecios.html;
     * errors are shown in a dialog and not rethrown.
     */
    private void onExport(ActionEvent e) {
        try {
            reportData.exportar(this,
                "Informe_ListaPrecios.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
    }
    
    private void onQuery(ActionEvent e) {
        search();
    }
    
    /**
     * Turns the form state into report arguments, replaces reportData, fills both tables and
     * refreshes the buttons. If the service fails, the previous report and tables stay as they
     * were.
     */
    private void search() {
        UtilI.commitEdits(this);
        // -1 means no filter for each id; the price type stays at both unless a single-price radio
        // is selected.
        int idCategory = -1, idSubcategory = -1, priceType = DocumentTypes.PRICES_BOTH;
        String barCode = null;
        int idWarehouse = -1;
        Periodo period = null;
        
        // Relies on a ticked category box having exactly one of category or subcategory set, which
        // loadData and onChooseCategory maintain.
        if(categoryCheck.isSelected()) {
            if(this.category != null)
                idCategory = category.id;
            else idSubcategory = subcategory.id;
        }
        
        // A ticked warehouse box always has a warehouse, because onWarehouseToggled unticks it
        // otherwise and nothing clears the field.
        if(warehouseCheck.isSelected())
            idWarehouse = this.warehouse.id;
        
        if(taxExcludedRadio.isSelected())
            priceType = DocumentTypes.PRICES_NET;
        else if(taxIncludedRadio.isSelected())
            priceType = DocumentTypes.PRICES_GROSS;
        
        // An empty search text sends null, meaning no code or description filter, even with the
        // box ticked.
        if(codeCheck.isSelected()) {
            if(searchField.getText().length() != 0) {
                barCode = searchField.getText();
            }
        }
        
        int idProduct2 = -1;
        // onProductToggled and onChooseProduct keep this box from being ticked without a product.
        if(productCheck.isSelected())
            idProduct2 = product.id;
        
        if(periodCheck.isSelected())
            period = this.period;
        
        try {
            // The report service does the filtering and sorting; orderCombo's index selects the
            // order, and the check-box and type-radio states are passed straight through as flags.
            reportData = AppContext.ReportService.getPriceListReport(
                AppContext.Session, orderCombo.getSelectedIndex(), priceList.id,
                    classification.id, idCategory, idSubcategory, idWarehouse, 
                        stockCheck.isSelected(), barCode, priceType, productsRadio.isSelected(),
                            servicesRadio.isSelected(), showPxcCheck.isSelected(), -1, idProduct2,
                            offerCheck.isSelected(), period);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        // columnas
        int columnWidths[] = new int[reportData.getNCols()];
        // Every column starts at width 10 and the last one at 7; the fixed prefix below then
        // overwrites the leading columns.
        for(int n = 0; n < reportData.getNCols(); n++)
            columnWidths[n] = 10;
        
        columnWidths[columnWidths.length - 1] = 7;
        // With 9 columns in the both-price view the widths end as 13, 11, 13, 29, 10, 10, 10, 4,
        // 7; with 8 columns in a single-price view they end as 13, 11, 13, 39, 10, 10, 4, 7. The
        // report needs at least 8 or 7 columns respectively.
        if(priceType == DocumentTypes.PRICES_BOTH)
            System.arraycopy(new int[] {13, 11, 13, 29, 10, 10, 10, 4}, 0, 
                columnWidths, 0, 8);
        else System.arraycopy(new int[] {13, 11, 13, 39, 10, 10, 4}, 0,
            columnWidths, 0, 7);

        // Blanks the '* sin clasificar *' text in the first two columns, so unclassified rows show
        // empty cells there.
        reportData.reemplazar(0, "* sin clasificar *", "");
        reportData.reemplazar(1, "* sin clasificar *", "");
        // The loop below casts each column's renderer to MiCellRenderer, so fillTable has to
        // install that renderer type.
        UtilI.fillTable(priceTable, columnWidths, reportData);
        
        // Rows whose extra enOferta value is 1 get red text in every column, set cell by cell on
        // the renderers.
        for(int nRow = 0; nRow < reportData.size(); nRow++) {
            if(reportData.getExtraInt(nRow, "enOferta") == 1) {
                for(int n = 0; n < reportData.getNCols(); n++) {
                    MiCellRenderer cr = 
                        (MiCellRenderer) priceTable.getColumnModel().getColumn(n).getCellRenderer();
                    cr.agregarColorLetra(nRow, n, Color.RED);
                }
            }
        }
        
        int totalWidths[] = { 60, 40};
        // Totals come from the same report and fill the side table with widths 60 and 40.
        UtilI.fillTable(totalsTable, totalWidths, reportData.getInfTotales());
        
        // Export becomes available now that reportData is set; PDF still depends on a row being
        // selected.
        updateButtons();
    }
    
    /**
     * Keeps the category box unticked until a category or subcategory has been chosen; unticking
     * is always allowed.
     */
    private void onCategoryToggled(ItemEvent e) {
        if(category == null && subcategory == null)
            categoryCheck.setSelected(false);
    }
    
    /**
     * A null selection keeps the previous category filter unchanged.
     */
    private void onChooseCategory(ActionEvent e) {
        CategoryTreeDialog dialog = new CategoryTreeDialog(this, true);
        if(dialog.getSelected() == null)
            return;
        
        // Stores the pick in one field and clears the other, so search() always picks the right
        // id.
        if(dialog.isCategoryNode()) {
            this.category = (Category) dialog.getSelected();
            this.subcategory = null;
        } else {
            this.subcategory = (Subcategory) dialog.getSelected();
            this.category = null;
        }
        categoryField.setText(dialog.getSelectedText());
        categoryCheck.setSelected(true);
    }
    
    private void onSearchAction(ActionEvent e) {
        onQuery(null);
    }
    
    /**
     * The search field is editable only while the code box is ticked, and ticking it moves focus
     * there.
     */
    private void onCodeToggled(ItemEvent e) {
        if(codeCheck.isSelected()) {
            searchField.setEditable(true);
            searchField.requestFocus();
        } else {
            searchField.setEditable(false);
        }
    }
        
    /**
     * Cancelling keeps the current price list; search() always sends a price list, so there is no
     * box to switch it off.
     */
    private void onChoosePriceList(ActionEvent e) {
        PriceListDialog dialog = new PriceListDialog(this, true, -1, false);
        if(dialog.getResult() == null)
            return;
        
        this.priceList = (PriceList) dialog.getResult();
        priceListField.setText(priceList.name);
    }
    
    /**
     * Cancelling keeps the current classification.
     */
    private void onChooseClassification(ActionEvent e) {
        ClassificationListDialog dialog = new ClassificationListDialog(this, true);
        if(dialog.getSelectedValue() == null)
            return;
        
        this.classification = dialog.getSelectedValue();
        classificationField.setText(classification.name);
    }
    
    /**
     * Choosing a warehouse also ticks its filter box; cancelling changes nothing.
     */
    private void onChooseWarehouse(ActionEvent e) {
        WarehouseSelectDialog dialog = new WarehouseSelectDialog(this, true);
        if(dialog.getResult() == null)
            return;
        
        this.warehouse = (Warehouse) dialog.getResult();
        warehouseField.setText(warehouse.name);
        warehouseCheck.setSelected(true);
        updateButtons();
    }
    
    private void onWarehouseToggled(ItemEvent e) {
        if(this.warehouse == null)
            warehouseCheck.setSelected(false);
    }
    
    private void onProductToggled(ItemEvent e) {
        if(this.product == null)
            this.productCheck.setSelected(false);
    }
    
    /**
     * A chosen product replaces the previous one and turns the product filter on.
     */
    private void onChooseProduct(ActionEvent e) {
        ProductSearchDialog dialog = new ProductSearchDialog(this, true);
        if(dialog.getSelectedProduct() == null)
            return;
        
        product = dialog.getSelectedProduct();
        productField.setText(product.description);
        productCheck.setSelected(true);
    }
    
    private void onPeriodToggled(ItemEvent e) {
        if(this.period == null)
            this.periodCheck.setSelected(false);
    }
    
    /**
     * The current period is passed to VObtPeriodo as its starting value, and the field shows the
     * period's string form.
     */
    private void onChoosePeriod(ActionEvent e) {
        VObtPeriodo dialog = new VObtPeriodo(this, true, this.period);
        if(dialog.get() == null)
            return;
        
        this.period = dialog.get();
        periodField.setText("" + this.period);
        periodCheck.setSelected(true);
    }
    
    /**
     * Builds a PDF of the selected rows only, with row number, code, description and one price
     * column, plus optional seller and notes entries added as report filters.
     */
    private void onPdf(ActionEvent e) {
        // When report permissions are enforced, permission 2206 is required; without it nothing is
        // generated.
        if(Informe.verificarPermiso &&
            !Permiso.ok(2206)) {
            UtilI.showMessage(this, "No tiene permiso para exportar informes");
            return;
        }
        
        ImprimidorInforme helper = new ImprimidorInforme(this,
            null, AppContext.Company.nombre, 
                DocumentTypes.companyLogo);
        
        // queremos que salgan en este formato:
        //  N° | Código | Descripción | Precio
        int iCode, iItem, iPrice;
        String priceHeader;
        iCode = reportData.getNCol("Código");
        iItem = reportData.getNCol("Ítem");
        // Prefers the net column; only when the report has no '$ s/IVA' column (getNCol returns
        // -1) is the '$ c/IVA' column used. In the both-price view the net price is printed.
        if((iPrice = reportData.getNCol("$ s/IVA")) == -1) {
            iPrice = reportData.getNCol("$ c/IVA");
            priceHeader = "Precio c/IVA";
        } else priceHeader = "Precio Neto";
                
        // A new report that takes only the title from the on-screen one; the query filters are not
        // copied.
        Informe printData = new Informe(reportData.getTitulo());
        
        // ahora preguntar por algun vendedor, y alguna obs
        SellerSelectionDialog sdial =
            new SellerSelectionDialog(this, true);
        // Choosing a seller is optional; a chosen seller adds a Vendedor entry with the user's
        // name, plus the e-mail when it is not empty.
        if(sdial.getSelected() != null) {
            Seller seller = (Seller) sdial.getSelected();
            String vendor = seller.user.name;
            if(seller.user.email.length() > 0)
                vendor += ", email: " + seller.user.email;
            
            printData.agregarFiltro("Vendedor", vendor);
        }
        
        String obs = UtilI.askText(this, 
            "Alguna Observación?");
        // A null or empty answer adds no Notas entry.
        if(obs != null && obs.length() > 0)
            printData.agregarFiltro("Notas", obs);
        
        // Only the selected rows are printed, numbered from 1 in selection order; e.g. selecting
        // table rows 4 and 9 prints them as rows 1 and 2.
        int selectedRows[] = priceTable.getSelectedRows();
        
        // ahora agregamos los datos en el orden correcto...
        for(int nRow = 0; nRow < selectedRows.length; nRow++) {
            int idx = selectedRows[nRow];
            printData.agregarComoFila(new Object[] {nRow + 1, 
                reportData.get(idx, iCode),
                    reportData.get(idx, iItem),
                        reportData.get(idx, iPrice)
            });
        }
        
        printData.setTitulosColumnas(
            new String[] {"N°", "Código", "Descripción", priceHeader}
        );
        
        // alinear al centro los numeros
        printData.setAlignCol(0, Util.CENTRO); printData.setAlignCol(3, Util.CENTRO);
        
        // Widths for number, code and price are fixed; the description width of 1 is replaced
        // right after by helper.pif.porteX minus twice MARGEN_H.
        final int colWidths[] = new int[] { 10, 25, 1, 18 };
        printData.setAnchosCol(colWidths);
        printData.setAnchoCol(2, 
            helper.pif.porteX - 2 * helper.MARGEN_H);
        
        printData.formatearCifras(3); // el precio

        printData.getTitulo().replace(" ", "_");
        // nombre del fichero de salida
        String outFile = 
            Util.getTempDir() + File.separator +
                "inf_lista_de_precios_" + Util.random(1000) + ".pdf";
        
        // Writes the PDF to the temp directory as inf_lista_de_precios_ plus the number from
        // Util.random(1000); any failure is shown in a dialog.
        try {
            helper.setDatosYGeneraPDF(this, printData, outFile);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }
    
    /**
     * Shows the full description as a wrapped HTML tooltip only over the ítem column, matched
     * ignoring case, and only when the text is longer than 25 characters; other columns and
     * shorter text clear the tooltip.
     */
    private void updateTooltip(MouseEvent e) {
        int iRow = priceTable.rowAtPoint(e.getPoint());
        int iCol = priceTable.columnAtPoint(e.getPoint());
        if(!priceTable.getColumnName(iCol).equalsIgnoreCase("ítem") ) {
            priceTable.setToolTipText(null);
            return;
        }
        // The view row index is used directly as the report row, so the table rows must stay in
        // report order; onTableClick and onPdf rely on the same mapping.
        String dsc = "" + reportData.get(iRow, reportData.getNCol("ítem"));
        if(dsc.length() > 25) {
            dsc = Util.wrapText(dsc, true);
            priceTable.setToolTipText(Util.toDisplayText("<html>" + dsc + "</html>"));
        } else priceTable.setToolTipText(null);
    }
    
    // Variables declaration
    private ButtonGroup priceGroup;
    /**
     * Components are created and laid out in buildComponents; the event handlers compare event
     * sources against these fields.
     */
    private JButton warehouseButton;
    private JButton categoryButton;
    private JButton classificationButton;
    private JButton queryButton;
    private JButton exportButton;
    private JButton pdfButton;
    private ButtonGroup typeGroup;
    private JButton priceListButton;
    private JButton periodButton;
    private JButton productButton;
    /**
     * The selected index of orderCombo is the sort code sent to the report service.
     */
    private JComboBox orderCombo;
    private JCheckBox warehouseCheck;
    private JCheckBox categoryCheck;
    private JCheckBox codeCheck;
    private JCheckBox offerCheck;
    private JCheckBox showPxcCheck;
    private JCheckBox periodCheck;
    private JCheckBox productCheck;
    private JCheckBox stockCheck;
    private JLabel orderLabel;
    private JLabel priceViewLabel;
    private JLabel priceListLabel;
    private JLabel classificationLabel;
    private JLabel viewLabel;
    private JPanel mainPanel;
    private JPanel pricesPanel;
    private JPanel optionsPanel;
    private JPanel filterPanel;
    private JPanel buttonPanel;
    private JPanel totalsPanel;
    private JPanel typePanel;
    private JPanel priceViewPanel;
    private JScrollPane filterScroll;
    private JRadioButton bothTypeRadio;
    private JRadioButton bothPricesRadio;
    private JRadioButton taxIncludedRadio;
    private JRadioButton taxExcludedRadio;
    private JRadioButton productsRadio;
    private JRadioButton servicesRadio;
    private JScrollPane pricesScroll;
    /**
     * Hidden in restricted mode for the PATIOS company.
     */
    private JScrollPane totalsScroll;
    private JTable priceTable;
    private JTable totalsTable;
    private JTextField warehouseField;
    private JTextField categoryField;
    private JTextField classificationField;
    private JTextField searchField;
    private JTextField priceListField;
    private JTextField periodField;
    private JTextField productField;
    // End of variables declaration
    
}
