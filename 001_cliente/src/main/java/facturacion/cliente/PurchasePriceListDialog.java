/*
 * Lets the user filter purchase prices by supplier, category or subcategory, product, code text
 * and inactive status, pick an ordering, and fetch a report from the report service into a table.
 * Each filter checkbox counts only while it is ticked, and its item handler unticks it when
 * nothing has been chosen for it, so search can read the chosen entity directly. The fetched
 * report is kept in priceData, which feeds the table, the export, the double-click detail and the
 * price edit. A selection listener and updateButtons keep the export and edit buttons in step with
 * priceData, the selected row and a permission check.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import reutil.UtilI;

public class PurchasePriceListDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Chosen filter values; each stays set after its checkbox is unticked and is reused if the box
     * is ticked again, and chooseCategory never leaves category and subcategory both set.
     */
    private facturacion.ent.Supplier2 supplier;
    private facturacion.ent.Category category;
    private facturacion.ent.Subcategory subcategory;
    private facturacion.ent.Product2 product;
    /**
     * Last successfully fetched report; null until the first search succeeds, and a failed search
     * leaves the previous one in place.
     */
    private reutil.Informe priceData;

    private JButton categoryButton;
    private JButton searchButton;
    private JButton exportButton;
    private JButton editPriceButton;
    private JButton productButton;
    private JButton supplierButton;
    private JComboBox orderCombo;
    private JCheckBox categoryCheck;
    private JCheckBox codeCheck;
    private JCheckBox includeInactiveCheck;
    private JCheckBox productCheck;
    private JCheckBox supplierCheck;
    private JLabel orderLabel;
    private JPanel mainPanel;
    private JPanel searchPanel;
    private JPanel optionsPanel;
    private JPanel southPanel;
    private JPanel pricesPanel;
    private JPanel buttonPanel;
    private JScrollPane tableScroll;
    private JTable priceTable;
    private JTextField categoryField;
    private JTextField codeField;
    private JTextField productField;
    private JTextField supplierField;

    public PurchasePriceListDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        buildLayout();
        // The listener can only be attached after buildLayout has created the table, and
        // updateButtons then runs once so export and edit start disabled.
        priceTable.getSelectionModel().addListSelectionListener(new PriceTableSelectionListener(this));
        updateButtons();
        // Ticking the code filter fires itemStateChanged, which runs onCodeToggled and asks for
        // focus on the code field.
        codeCheck.setSelected(true);
        UtilI.showWindow(this);
    }

    /**
     * Export needs a report, and editing needs a selected row plus permission 782; the permission
     * check runs last so it overrides the selection result.
     */
    final void updateButtons() {
        exportButton.setEnabled(priceData != null);
        editPriceButton.setEnabled(priceTable.getSelectedRow() != -1);
        if (!reutil.Permiso.ok(782))
            editPriceButton.setEnabled(false);
    }

    private void buildLayout() {
        mainPanel = new JPanel();
        optionsPanel = new JPanel();
        orderLabel = new JLabel();
        includeInactiveCheck = new JCheckBox();
        categoryCheck = new JCheckBox();
        categoryField = new JTextField();
        categoryButton = new JButton();
        orderCombo = new JComboBox();
        searchPanel = new JPanel();
        searchButton = new JButton();
        exportButton = new JButton();
        supplierField = new JTextField();
        supplierButton = new JButton();
        supplierCheck = new JCheckBox();
        productCheck = new JCheckBox();
        productField = new JTextField();
        productButton = new JButton();
        codeCheck = new JCheckBox();
        codeField = new JTextField();
        pricesPanel = new JPanel();
        tableScroll = new JScrollPane();
        priceTable = new JTable();
        southPanel = new JPanel();
        buttonPanel = new JPanel();
        editPriceButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listas de Precios de Compra");
        mainPanel.setPreferredSize(new java.awt.Dimension(760, 500));
        mainPanel.setLayout(new java.awt.BorderLayout());
        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new java.awt.Dimension(738, 232));
        // Each filter sits on its own row at 27-pixel steps: ordering at 27, supplier 54, category
        // 81, product 108, code 135, then inactive at 162.
        optionsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        orderLabel.setText("Ordenamiento");
        optionsPanel.add(orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 27, -1, -1));
        includeInactiveCheck.setText("Incluir inactivos");
        optionsPanel.add(includeInactiveCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 162, -1, -1));
        categoryCheck.setText("Categor\u00eda");
        categoryCheck.addItemListener(this);
        optionsPanel.add(categoryCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, -1, -1));
        categoryField.setEditable(false);
        optionsPanel.add(categoryField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 81, 234, -1));
        categoryButton.setText("...");
        categoryButton.addActionListener(this);
        optionsPanel.add(categoryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 81, -1, -1));
        // The selected index of these four entries, 0 to 3, is passed as is to buildPriceReport as
        // the ordering.
        orderCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Producto(descripci\u00f3n)->Proveedor", "Producto(c\u00f3digo)->Proveedor", "Proveedor->Producto(descripci\u00f3n)", "Proveedor->Producto(c\u00f3digo)" }));
        optionsPanel.add(orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 27, 234, -1));
        searchPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));
        searchButton.setText("Consultar");
        searchButton.addActionListener(this);
        searchPanel.add(searchButton);
        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        searchPanel.add(exportButton);
        optionsPanel.add(searchPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 198, 387, 27));
        supplierField.setEditable(false);
        optionsPanel.add(supplierField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 54, 234, -1));
        supplierButton.setText("...");
        supplierButton.addActionListener(this);
        optionsPanel.add(supplierButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 54, -1, -1));
        supplierCheck.setText("Proveedor");
        supplierCheck.addItemListener(this);
        optionsPanel.add(supplierCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));
        productCheck.setText("Producto");
        productCheck.addItemListener(this);
        optionsPanel.add(productCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 108, -1, -1));
        productField.setEditable(false);
        optionsPanel.add(productField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 108, 234, -1));
        productButton.setText("...");
        productButton.addActionListener(this);
        optionsPanel.add(productButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 108, -1, -1));
        codeCheck.setText("C\u00f3digo / desc.");
        codeCheck.addItemListener(this);
        optionsPanel.add(codeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 135, -1, -1));
        // Pressing Enter in the code field fires an action event, which runs a search.
        codeField.addActionListener(this);
        optionsPanel.add(codeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 135, 117, -1));
        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);
        pricesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Precios de Compra", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        pricesPanel.setLayout(new java.awt.BorderLayout());
        // Starts with no rows or columns; a search fills it from the report.
        priceTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] { },
            new String [] { }
        ));
        priceTable.addMouseListener(this);
        tableScroll.setViewportView(priceTable);
        pricesPanel.add(tableScroll, java.awt.BorderLayout.CENTER);
        southPanel.setLayout(new java.awt.BorderLayout());
        editPriceButton.setText("Modificar Precio/Observación");
        editPriceButton.addActionListener(this);
        buttonPanel.add(editPriceButton);
        southPanel.add(buttonPanel, java.awt.BorderLayout.EAST);
        pricesPanel.add(southPanel, java.awt.BorderLayout.SOUTH);
        mainPanel.add(pricesPanel, java.awt.BorderLayout.CENTER);
        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);
        pack();
    }

    /**
     * Routes each action to its handler by comparing the event source with each component in turn.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == categoryButton) { chooseCategory(evt); }
        else if (evt.getSource() == searchButton) { onSearchClicked(evt); }
        else if (evt.getSource() == exportButton) { exportReport(evt); }
        else if (evt.getSource() == supplierButton) { chooseSupplier(evt); }
        else if (evt.getSource() == productButton) { chooseProduct(evt); }
        else if (evt.getSource() == codeField) { onCodeEntered(evt); }
        else if (evt.getSource() == editPriceButton) { editPrice(evt); }
    }

    /**
     * State changes fire on both ticking and unticking; the category, supplier and product
     * handlers undo a tick that has no chosen value behind it.
     */
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == categoryCheck) { uncheckCategoryIfEmpty(evt); }
        else if (evt.getSource() == supplierCheck) { uncheckSupplierIfEmpty(evt); }
        else if (evt.getSource() == productCheck) { uncheckProductIfEmpty(evt); }
        else if (evt.getSource() == codeCheck) { onCodeToggled(evt); }
    }

    /**
     * Only clicks on the table are acted on; openPriceDetail then ignores everything but double
     * clicks.
     */
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == priceTable) {
            openPriceDetail(evt);
        }
    }

    public void mouseEntered(MouseEvent evt) {}
    public void mouseExited(MouseEvent evt) {}
    public void mousePressed(MouseEvent evt) {}
    public void mouseReleased(MouseEvent evt) {}

    /**
     * Writes the current report under a fixed HTML file name; the button is disabled until a
     * search has set priceData.
     */
    private void exportReport(ActionEvent evt) {
        try{
            priceData.exportar(this, "Informe_ListaPreciosCompraEstandar.html");
        }catch(Exception r){
            UtilI.showError(this, r);
        }
    }

    /**
     * Builds a PrecioProveedor from the selected row: product and supplier ids from the row's
     * extra data, prices from columns 4 and 5, observation from column 6. The button is enabled
     * only with a row selected, so row is not -1 here.
     */
    private void editPrice(ActionEvent evt) {
        int row = priceTable.getSelectedRow();
        facturacion.ent.PrecioProveedor pp = new facturacion.ent.PrecioProveedor();
        pp.productId = priceData.getExtraInt(row, "idProducto");
        pp.supplierId = priceData.getExtraInt(row, "idProveedor");
        pp.price = priceData.getBigDecimal(row, 4);
        // The second price is copied only when tieneAlgo reports column 5 for this row; otherwise
        // the object keeps its own default.
        if(priceData.tieneAlgo(row,5))
            pp.secondPrice = priceData.getBigDecimal(row, 5);
        // The concatenation turns whatever object the cell holds into text for the dialog.
        pp.observation = ""+priceData.get(row, 6);
        PurchasePriceDialog ppd = new PurchasePriceDialog(this, true, pp, 4);
        // A null result ends the edit without calling the service.
        if(ppd.getResult() == null)
            return;
        facturacion.ent.PrecioProveedor result = ppd.getResult();
        // If the service update fails, the error is shown and the table keeps its old values.
        try{
            facturacion.app.AppContext.CatalogService.updatePurchasePrice(facturacion.app.AppContext.Session, result);
        }catch(Exception r){
            UtilI.showError(this, r);
            return;
        }
        // The local report is changed only after the service call succeeds; the table is then
        // refilled from it and the edited row is selected again.
        priceData.set(row, 4, result.price);
        priceData.set(row, 5, result.secondPrice);
        priceData.set(row, 6, result.observation);
        setColumnWidths();
        priceTable.setRowSelectionInterval(row, row);
    }

    /**
     * Acts only on a double click with a row selected, opening the detail for the product id
     * stored with that row.
     */
    private void openPriceDetail(MouseEvent evt) {
        if (evt.getClickCount() != 2)
            return;
        int row = priceTable.getSelectedRow();
        if (row == -1)
            return;
        int selectedId;
        selectedId = priceData.getExtraInt(row, "IdProducto");
        // the item dialog branch is never taken
        boolean isService = false;
        if(!isService){
            new ProductDetailDialog(this, false, selectedId);
        }else{
            new ComplexProductEditor(this, false, selectedId);
        }
    }

    /**
     * Undoes a tick when neither a category nor a subcategory has been chosen; unticking passes
     * through unchanged.
     */
    private void uncheckCategoryIfEmpty(ItemEvent evt) {
        if (category == null && subcategory == null)
            categoryCheck.setSelected(false);
    }

    /**
     * The tree returns either a category or a subcategory node, and the other field is cleared so
     * search sends just one id. Cancelling leaves the previous choice and tick untouched.
     */
    private void chooseCategory(ActionEvent evt) {
        CategoryTreeDialog ctd = new CategoryTreeDialog(this, true);
        if (ctd.getSelected() == null)
            return;
        if (ctd.isCategoryNode()) {
            category = (facturacion.ent.Category)ctd.getSelected();
            subcategory = null;
        }
        else {
            subcategory = (facturacion.ent.Subcategory)ctd.getSelected();
            category = null;
        }
        categoryField.setText(ctd.getSelectedText());
        // This tick fires itemStateChanged, whose check now passes because a value is set.
        categoryCheck.setSelected(true);
    }

    private void onSearchClicked(ActionEvent evt) {
        search();
    }

    /**
     * Every filter defaults to -1, or null for the code text, and only ticked filters overwrite
     * it; the rule that a box stays ticked only with a value keeps the field reads below from
     * meeting null.
     */
    private void search() {
        UtilI.commitEdits(this);
        int supplierId;
        int categoryId;
        int subcategoryId;
        int productId;
        String codeool;
        supplierId = -1;
        categoryId = subcategoryId = -1;
        productId = -1;
        codeool = null;
        if (supplierCheck.isSelected())
            supplierId = supplier.id;
        // Only one of category and subcategory is set once chosen, so only one of the two ids is
        // sent and the other stays -1.
        if (categoryCheck.isSelected()) {
            if (category != null)
                categoryId = category.id;
            else
                subcategoryId = subcategory.id;
        }
        if (productCheck.isSelected())
            productId = product.id;
        // An empty code field counts as no code filter even when its box is ticked.
        if (codeCheck.isSelected() && codeField.getText().length() != 0)
            codeool = codeField.getText();
        try {
            // Example: with only the supplier ticked and its id 7, this sends supplierId 7, the
            // other three ids -1, code null, plus the combo index and the inactive flag.
            priceData = facturacion.app.AppContext.ReportService.buildPriceReport(
                    facturacion.app.AppContext.Session,
                    orderCombo.getSelectedIndex(),
                    supplierId, categoryId, subcategoryId, productId, codeool, includeInactiveCheck.isSelected());
        }
        catch (Exception r) {
            UtilI.showError(this, r);
            return;
        }
        // Reached only on success: the table is refilled, and updateButtons now enables export
        // because priceData is set.
        setColumnWidths();
        updateButtons();
    }

    /**
     * Cancelling the chooser keeps the previous supplier; the field shows the supplier's string
     * form.
     */
    private void chooseSupplier(ActionEvent evt) {
        SupplierSelectDialog ssd = new SupplierSelectDialog(this, true);
        if (ssd.getSelected() == null)
            return;
        supplier = (facturacion.ent.Supplier2)ssd.getSelected();
        supplierField.setText(""+supplier);
        supplierCheck.setSelected(true);
    }

    private void uncheckSupplierIfEmpty(ItemEvent evt) {
        if (supplier == null)
            supplierCheck.setSelected(false);
    }

    /**
     * Same rule as the category check: the product box cannot stay ticked until chooseProduct has
     * set a product.
     */
    private void uncheckProductIfEmpty(ItemEvent evt) {
        if (product == null)
            productCheck.setSelected(false);
    }

    /**
     * Sets product, shows its description and ticks the box, which then stays ticked because
     * product is no longer null.
     */
    private void chooseProduct(ActionEvent evt) {
        ProductSearchDialog psd = new ProductSearchDialog(this, true);
        if (psd.getSelectedProduct() == null)
            return;
        product = psd.getSelectedProduct();
        productField.setText(product.description);
        productCheck.setSelected(true);
    }

    /**
     * Runs on ticking and unticking alike; focus moves to the code field only when the box ends up
     * ticked.
     */
    private void onCodeToggled(ItemEvent evt) {
        updateButtons();
        if (codeCheck.isSelected())
            codeField.requestFocus();
    }

    private void onCodeEntered(ActionEvent evt) {
        search();
    }

    /**
     * Passes seven column widths, summing to 99, with the report to UtilI.fillTable; both search
     * and editPrice call this to redraw the table from priceData.
     */
    private void setColumnWidths() {
        int widths[] = {12, 21, 11, 21, 11, 7, 16};
        UtilI.fillTable(priceTable, widths, priceData);
    }

}
