/*
 * A Swing dialog that builds a stock-movement-by-product report from filters the user picks, shows
 * it in two tables and can export it. Picker dialogs for warehouse, period, category or
 * subcategory, and product store the choice in a field and tick the matching checkbox.
 * Classification is picked the same way but has no checkbox. The checkbox item handlers untick any
 * filter that has no stored value. runQuery turns the ticked filters into ids, using -1 or null
 * for "no filter", calls the report service, trims trailing columns depending on the warehouse
 * filter and on whether the query was detailed, and fills both tables. The last successful report
 * is kept in informe, which both the export button and the double-click product lookup read.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.clsAlmacen;
import facturacion.ent.clsCategoria;
import facturacion.ent.Classification;
import facturacion.ent.Product2;
import facturacion.ent.clsSubCategoria;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * One instance listens to every button, checkbox, the code field and the results table. The
 * handlers below route each event by comparing its source reference against each widget.
 */
public class StockMovementDialog extends JDialog implements ActionListener, ItemListener, MouseListener{
    /**
     * Always sent to the report. It is loaded as id 1 in the constructor and only replaced through
     * the classification picker, so it is never cleared.
     */
    private Classification clasificacion;
    /**
     * Null until a warehouse is picked. resetWarehouseCheck keeps the warehouse checkbox unticked
     * while this is null, which is what lets runQuery read its id without a null check.
     */
    private clsAlmacen almacen;
    /**
     * Chosen period, also handed back to the period dialog as its starting value on the next pick.
     */
    private Periodo periodo;
    /**
     * The category and subcategory fields never both hold values: pickCategory sets one and nulls
     * the other. So when the category box is ticked, runQuery takes the subcategory whenever the
     * category is null.
     */
    private clsCategoria categoria;
    private clsSubCategoria subcategoria;
    /**
     * Chosen product. It stays null until the product picker returns a selection, and
     * resetProductCheck keeps the product box unticked until then.
     */
    private Product2 producto;
    /**
     * The last report a query returned successfully, or null before any. It drives the export
     * button state and the row-to-product lookup on double-click.
     */
    private Informe informe;

    /**
     * Creates new form StockMovementDialog
     */
    public StockMovementDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // With warehouses disabled the whole warehouse row is hidden, so its checkbox can't be
        // ticked and runQuery always sends -1 as the warehouse id.
        if (!AppContext.warehousesEnabled){
            this.warehouseCheck.setVisible(false);
            this.warehouseField.setVisible(false);
            this.warehouseButton.setVisible(false);
        }
        // Classification 1 is the default. If loading it fails, the dialog is disposed and the
        // constructor returns before the window is ever shown.
        try {
            this.clasificacion = AppContext.DataAccess.getClassification(AppContext.Session, 1);
        }
        catch (Exception sqle){
            UtilI.showError(this, sqle);
            this.dispose();
            return;
        }
        this.classificationField.setText(this.clasificacion.name);
        // No report exists yet, so this leaves the export button disabled.
        this.updateExportState();
        UtilI.showWindow(this);
    }
    
    /**
     * Export is enabled only while informe holds a report. A failed query keeps the earlier
     * report, so export stays as it was.
     */
    private void updateExportState(){
        boolean b = (this.informe!=null);
        this.exportButton.setEnabled(b);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Builds the options panel on top and the movements table in the center. The options panel
        // holds the absolutely placed filters on the left and the totals table on the right.
        buttonGroup = new javax.swing.ButtonGroup();
        contentPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        filterPanel = new javax.swing.JPanel();
        categoryButton = new javax.swing.JButton();
        categoryField = new javax.swing.JTextField();
        periodButton = new javax.swing.JButton();
        periodField = new javax.swing.JTextField();
        warehouseButton = new javax.swing.JButton();
        warehouseField = new javax.swing.JTextField();
        productField = new javax.swing.JTextField();
        productButton = new javax.swing.JButton();
        orderLabel = new javax.swing.JLabel();
        warehouseCheck = new javax.swing.JCheckBox();
        periodCheck = new javax.swing.JCheckBox();
        categoryCheck = new javax.swing.JCheckBox();
        productCheck = new javax.swing.JCheckBox();
        orderCombo = new javax.swing.JComboBox<>();
        buttonPanel = new javax.swing.JPanel();
        exportButton = new javax.swing.JButton();
        queryButton = new javax.swing.JButton();
        classificationLabel = new javax.swing.JLabel();
        classificationField = new javax.swing.JTextField();
        classificationButton = new javax.swing.JButton();
        invoiceCheck = new javax.swing.JCheckBox();
        creditNoteCheck = new javax.swing.JCheckBox();
        dispatchSaleCheck = new javax.swing.JCheckBox();
        dispatchOtherCheck = new javax.swing.JCheckBox();
        entryExitVoucherCheck = new javax.swing.JCheckBox();
        adjustmentVoucherCheck = new javax.swing.JCheckBox();
        bothRadio = new javax.swing.JRadioButton();
        inRadio = new javax.swing.JRadioButton();
        outRadio = new javax.swing.JRadioButton();
        codeCheck = new javax.swing.JCheckBox();
        codeField = new javax.swing.JTextField();
        optionsScroll = new javax.swing.JScrollPane();
        optionsTable = new javax.swing.JTable();
        movementsPanel = new javax.swing.JPanel();
        movementsScroll = new javax.swing.JScrollPane();
        movementsTable = new javax.swing.JTable();

        // Closing disposes the dialog rather than hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Movimiento Total de Stock por Producto");

        contentPanel.setPreferredSize(new java.awt.Dimension(790, 494));
        contentPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        optionsPanel.setPreferredSize(new java.awt.Dimension(678, 265));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        // Filter rows sit at fixed coordinates 27 pixels apart vertically: the checkbox at x 18,
        // the value field at x 126, and the "..." picker button right after the field.
        filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        categoryButton.setText("...");
        categoryButton.addActionListener(this);
        filterPanel.add(categoryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 117, -1, -1));

        // Value fields are read-only, so their text changes only through the picker buttons.
        categoryField.setEditable(false);
        filterPanel.add(categoryField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 117, 234, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        filterPanel.add(periodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 90, -1, -1));

        periodField.setEditable(false);
        filterPanel.add(periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 90, 171, -1));

        warehouseButton.setText("...");
        warehouseButton.addActionListener(this);
        filterPanel.add(warehouseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 63, -1, -1));

        warehouseField.setEditable(false);
        filterPanel.add(warehouseField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 63, 171, -1));

        productField.setEditable(false);
        filterPanel.add(productField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 144, 234, -1));

        productButton.setText("...");
        productButton.addActionListener(this);
        filterPanel.add(productButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 144, -1, -1));

        orderLabel.setText("Ordenamiento");
        filterPanel.add(orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 9, -1, -1));

        warehouseCheck.setText("Bodega");
        warehouseCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        warehouseCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        warehouseCheck.addItemListener(this);
        filterPanel.add(warehouseCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        periodCheck.setText("Período");
        periodCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        periodCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        periodCheck.addItemListener(this);
        filterPanel.add(periodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 90, -1, -1));

        categoryCheck.setText("Categoría");
        categoryCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        categoryCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        categoryCheck.addItemListener(this);
        filterPanel.add(categoryCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 117, -1, -1));

        productCheck.setText("Producto");
        productCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        productCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        productCheck.addItemListener(this);
        filterPanel.add(productCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 144, -1, -1));

        // runQuery sends the selected position (0 to 3), not the text, to the report service, so
        // reordering these entries changes which ordering is requested.
        orderCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Producto (nombre)", "Producto (código)", "Categoría->SubCategoría->Producto(nombre)", "Categoría->SubCategoría->Producto(código)" }));
        filterPanel.add(orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 9, 279, -1));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        filterPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 207, 360, 27));

        classificationLabel.setText("Clasificación");
        filterPanel.add(classificationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 36, -1, -1));

        classificationField.setEditable(false);
        filterPanel.add(classificationField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 36, 171, -1));

        classificationButton.setText("...");
        classificationButton.addActionListener(this);
        filterPanel.add(classificationButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 36, -1, -1));

        // All six movement-type boxes start ticked and bothRadio starts selected, so an unchanged
        // first query takes the detailed branch in runQuery.
        invoiceCheck.setSelected(true);
        invoiceCheck.setText("facturas/boletas");
        filterPanel.add(invoiceCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 81, -1, -1));

        creditNoteCheck.setSelected(true);
        creditNoteCheck.setText("notas crédito/débito");
        filterPanel.add(creditNoteCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 108, -1, -1));

        dispatchSaleCheck.setSelected(true);
        dispatchSaleCheck.setText("g.despacho vta/cpa");
        filterPanel.add(dispatchSaleCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 135, -1, -1));

        dispatchOtherCheck.setSelected(true);
        dispatchOtherCheck.setText("g.despacho otras");
        filterPanel.add(dispatchOtherCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 162, -1, -1));

        entryExitVoucherCheck.setSelected(true);
        entryExitVoucherCheck.setText("vales s/doc, de ent/sal/tras");
        filterPanel.add(entryExitVoucherCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 189, -1, -1));

        adjustmentVoucherCheck.setSelected(true);
        adjustmentVoucherCheck.setText("vales s/doc, de ajus/t.i.");
        filterPanel.add(adjustmentVoucherCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 216, -1, -1));

        // The group makes the three direction radios exclusive. runQuery only reads inRadio and
        // outRadio, so both being off means both directions.
        buttonGroup.add(bothRadio);
        bothRadio.setSelected(true);
        bothRadio.setText("Entradas y salidas");
        filterPanel.add(bothRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 0, -1, -1));

        buttonGroup.add(inRadio);
        inRadio.setText("Sólo entradas");
        filterPanel.add(inRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 27, -1, -1));

        buttonGroup.add(outRadio);
        outRadio.setText("Sólo salidas");
        filterPanel.add(outRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 54, -1, -1));

        codeCheck.setText("Código/Desc.");
        codeCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        codeCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        codeCheck.addItemListener(this);
        filterPanel.add(codeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 171, -1, -1));

        // Pressing Enter in the code field fires an action event, which runs the query directly.
        codeField.addActionListener(this);
        filterPanel.add(codeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 171, 135, -1));

        optionsPanel.add(filterPanel, java.awt.BorderLayout.WEST);

        optionsScroll.setPreferredSize(new java.awt.Dimension(185, 402));

        // Both tables start with empty models. runQuery fills them with the report and its totals.
        optionsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        optionsScroll.setViewportView(optionsTable);

        optionsPanel.add(optionsScroll, java.awt.BorderLayout.EAST);

        contentPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        movementsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Movimientos por Producto", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        movementsPanel.setLayout(new java.awt.BorderLayout());

        movementsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Needed for the double-click that opens a product's detail.
        movementsTable.addMouseListener(this);
        movementsScroll.setViewportView(movementsTable);

        movementsPanel.add(movementsScroll, java.awt.BorderLayout.CENTER);

        contentPanel.add(movementsPanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Each branch forwards to one private handler. Sources not listed here are ignored.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource()==this.categoryButton){
            this.pickCategory(ae);
        }
        else if (ae.getSource()==this.periodButton){
            this.pickPeriod(ae);
        }
        else if (ae.getSource()==this.warehouseButton){
            this.pickWarehouse(ae);
        }
        else if (ae.getSource()==this.productButton){
            this.pickProduct(ae);
        }
        else if (ae.getSource()==this.queryButton){
            this.search(ae);
        }
        else if (ae.getSource()==this.exportButton){
            this.exportReport(ae);
        }
        else if (ae.getSource()==this.classificationButton){
            this.pickClassification(ae);
        }
        else if (ae.getSource()==this.codeField){
            this.searchFromField(ae);
        }
    }

    /**
     * Fires on both tick and untick. The reset handlers act only on ticks that lack a stored
     * value.
     */
    @Override
    public void itemStateChanged(ItemEvent ie) {
        if (ie.getSource()==this.warehouseCheck){
            this.resetWarehouseCheck(ie);
        }
        else if (ie.getSource()==this.periodCheck){
            this.resetPeriodCheck(ie);
        }
        else if (ie.getSource()==this.categoryCheck){
            this.resetCategoryCheck(ie);
        }
        else if (ie.getSource()==this.productCheck){
            this.resetProductCheck(ie);
        }
        else if (ie.getSource()==this.codeCheck){
            this.focusCodeField(ie);
        }
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        if (me.getSource()==this.movementsTable){
            this.openProductDetail(me);
        }
    }

    /**
     * Only clicks are used; the remaining MouseListener callbacks exist to satisfy the interface
     * and do nothing.
     */
    @Override
    public void mouseEntered(MouseEvent me) {
    }

    @Override
    public void mouseExited(MouseEvent me) {
    }

    @Override
    public void mousePressed(MouseEvent me) {
    }

    @Override
    public void mouseReleased(MouseEvent me) {
    }


    /**
     * Vetoes a tick when no product is chosen. setSelected(false) re-enters this handler, where
     * nothing changes because the box is already off. Unticking a box that has a value is allowed
     * and keeps the value for a later tick.
     */
    private void resetProductCheck(ItemEvent ie){
        if (this.producto==null){
            this.productCheck.setSelected(false);
        }
    }

    /**
     * Same veto as for the product box; either a category or a subcategory counts as a value.
     */
    private void resetCategoryCheck(ItemEvent ie){
        if (this.categoria==null&&this.subcategoria==null){
            this.categoryCheck.setSelected(false);
        }
    }

    /**
     * Same veto; the box can be ticked only once a period has been chosen.
     */
    private void resetPeriodCheck(ItemEvent ie){
        if (this.periodo==null){
            this.periodCheck.setSelected(false);
        }
    }

    /**
     * Same veto; with no warehouse picked the box snaps back to unticked.
     */
    private void resetWarehouseCheck(ItemEvent ie){
        if (this.almacen==null){
            this.warehouseCheck.setSelected(false);
        }
    }

    /**
     * The selection is read right after the dialog's constructor returns. Null keeps the previous
     * product and leaves the box as it was.
     */
    private void pickProduct(ActionEvent ae){
        ProductSearchDialog psd = new ProductSearchDialog(this, true);
        if (psd.getSelectedProduct()==null){
            return;
        }
        this.producto = psd.getSelectedProduct();
        this.productField.setText(""+this.producto);
        // Picking a product unticks the category filter, so the fresh product is not combined with
        // a stale category. The user may tick the category again afterwards.
        this.productCheck.setSelected(true);
        this.categoryCheck.setSelected(false);
    }

    private void pickWarehouse(ActionEvent ae){
        WarehouseSelectDialog wsd = new WarehouseSelectDialog(this, true);
        if (wsd.getResult()==null){
            return;
        }
        // The picker returns a general result, cast here to a warehouse.
        this.almacen = (clsAlmacen)wsd.getResult();
        this.warehouseField.setText(this.almacen.nombre);
        this.warehouseCheck.setSelected(true);
        this.updateExportState();
    }

    /**
     * Only a double-click acts; single clicks just select the row.
     */
    private void openProductDetail(MouseEvent me){
        if (me.getClickCount()!=2){
            return;
        }
        int row = this.movementsTable.getSelectedRow();
        // -1 means no row is selected, so there is nothing to open.
        if (row==-1){
            return;
        }
        // The table row index is used directly as the report row, so this depends on the table
        // rows staying in report order. The product id comes from the report's extra data, not
        // from a visible column.
        int idProducto = (Integer)this.informe.getExtra(row, "IdProducto");
        new ProductDetailDialog(this, false, idProducto);
    }

    /**
     * Reachable only with export enabled, that is after a successful query. The string is the file
     * name handed to the export, and errors are shown without closing the dialog.
     */
    private void exportReport(ActionEvent ae){
        try {
            this.informe.exportar(this, "Informe_MovimientoStockXProducto.html");
        }
        catch (Exception e){
            UtilI.showError(this, e);
        }
    }

    /**
     * A null selection means the user cancelled, and both fields stay unchanged.
     */
    private void pickCategory(ActionEvent ae){
        CategoryTreeDialog ctd = new CategoryTreeDialog(this, true);
        if (ctd.getSelected()==null){
            return;
        }
        // isCategoryNode decides which field the selection goes into. The other is cleared so
        // exactly one of them is non-null after a pick.
        if (ctd.isCategoryNode()){
            this.categoria = (clsCategoria)ctd.getSelected();
            this.subcategoria = null;
        }
        else {
            this.subcategoria = (clsSubCategoria)ctd.getSelected();
            this.categoria = null;
        }
        this.categoryField.setText(ctd.getSelectedText());
        this.categoryCheck.setSelected(true);
    }

    /**
     * The current period is the dialog's starting value. A null result leaves the period and
     * checkbox untouched.
     */
    private void pickPeriod(ActionEvent ae){
        VObtPeriodo pd = new VObtPeriodo(this, null, this.periodo);
        if (pd.get()==null){
            return;
        }
        this.periodo = pd.get();
        this.periodField.setText(""+this.periodo);
        this.periodCheck.setSelected(true);
    }

    /**
     * The query button and Enter in the code field both end up in runQuery.
     */
    private void search(ActionEvent ae){
        this.runQuery();
    }

    private void runQuery(){
        // Runs before any widget value is read below.
        UtilI.commitEdits(this);
        String codigoLeft = null;
        // Code text is sent only when its box is ticked and the field is non-empty. For example, a
        // ticked box with an empty field sends null, meaning no code filter.
        if (this.codeCheck.isSelected()&&this.codeField.getText().length()>0){
            codigoLeft = this.codeField.getText();
        }
        // -1 marks an id filter as off, and a null period means no date range.
        int idUnidadTrabajo = -1;
        Periodo dr = null;
        int idCategoria = -1;
        int idSubCategoria = -1;
        int idProducto = -1;
        if (this.warehouseCheck.isSelected()){
            // A ticked warehouse box implies almacen is set, because resetWarehouseCheck refuses
            // the tick otherwise.
            idUnidadTrabajo = this.almacen.id;
        }
        if (this.periodCheck.isSelected()){
            dr = this.periodo;
        }
        // If the category is null here, the subcategory was the last pick, since pickCategory
        // always leaves one of the two set.
        if (this.categoryCheck.isSelected()){
            if (this.categoria!=null){
                idCategoria = this.categoria.id;
            }
            else {
                idSubCategoria = this.subcategoria.id;
            }
        }
        if (this.productCheck.isSelected()){
            idProducto = this.producto.id;
        }
        // The order index, the classification id and the eight direction and movement-type flags
        // are always sent; only the filter ids, period and code vary.
        try {
            this.informe = AppContext.ReportService.stockMovementByProduct(AppContext.Session, this.orderCombo.getSelectedIndex(), this.clasificacion.id, idUnidadTrabajo, dr, idCategoria, idSubCategoria, idProducto, codigoLeft, 
                    this.inRadio.isSelected(), this.outRadio.isSelected(), this.invoiceCheck.isSelected(), this.creditNoteCheck.isSelected(), this.dispatchSaleCheck.isSelected(), this.dispatchOtherCheck.isSelected(), 
                    this.entryExitVoucherCheck.isSelected(), this.adjustmentVoucherCheck.isSelected());
        }
        catch (Exception e){
            // On failure the previous report and both tables stay as they were.
            UtilI.showError(this, e);
            return;
        }
        // true when both directions and every movement type are included
        boolean detallado = (!this.inRadio.isSelected()&&!this.outRadio.isSelected()&&this.invoiceCheck.isSelected()&&this.creditNoteCheck.isSelected()&&this.dispatchSaleCheck.isSelected()&&this.dispatchOtherCheck.isSelected()&&this.entryExitVoucherCheck.isSelected()&&this.adjustmentVoucherCheck.isSelected());
        // With a warehouse filter, the detailed layout uses 11 widths, and the non-detailed one
        // removes the last 4 columns to leave 7. Without it, the detailed layout uses 9 widths,
        // and 2 columns are removed to leave 7. Each width array sums to 100. Example: warehouse
        // ticked and "Sólo entradas" chosen makes detallado false, so four columns are dropped and
        // {11,7,12,49,7,7,7} is applied.
        if (idUnidadTrabajo!=-1){
            if (!detallado){
                for (int i=0; i<4; i++){
                    // Each pass removes the current last column, because getNCols shrinks after
                    // every removal, so the loop strips the trailing four in turn.
                    this.informe.eliminarColumna(this.informe.getNCols()-1, true);
                }
                int[] pctCols = {11,7,12,49,7,7,7};
                UtilI.fillTable(this.movementsTable, pctCols, this.informe);
            }
            else {
                int[] fixedCols = {11,7,12,21,7,7,                  7,7,7,7,7};
                UtilI.fillTable(this.movementsTable, fixedCols, this.informe);
            }
        }
        else {
            if (!detallado){
                for (int i=0; i<2; i++){
                    // Same trimming as above, but only the last two columns are dropped when no
                    // warehouse is filtered.
                    this.informe.eliminarColumna(this.informe.getNCols()-1, true);
                }
                int[] pctCols = {11,9,13,43,8,8,8};
                UtilI.fillTable(this.movementsTable, pctCols, this.informe);
            }
            else {
                int[] fixedCols = {11,9,13,27,8,8,  8,8,8};
                UtilI.fillTable(this.movementsTable, fixedCols, this.informe);
            }
        }
        // Totals from the same report go into the right-hand table, using widths 60 and 40.
        int[] pctCols = {60,40};
        UtilI.fillTable(optionsTable, pctCols, this.informe.getInfTotales());
        // informe now holds a report, so export becomes enabled.
        this.updateExportState();
    }

    /**
     * A null selection keeps the current classification. There is no checkbox here because a
     * classification always applies to the query.
     */
    private void pickClassification(ActionEvent ae){
        ClassificationListDialog bc = new ClassificationListDialog(this, true);
        if (bc.getSelectedValue()==null){
            return;
        }
        this.clasificacion = bc.getSelectedValue();
        this.classificationField.setText(this.clasificacion.name);
    }

    /**
     * Ticking the code box moves focus to the field, ready for typing and Enter. Unticking does
     * nothing.
     */
    private void focusCodeField(ItemEvent ie){
        if (this.codeCheck.isSelected()){
            this.codeField.requestFocus();
        }
    }

    private void searchFromField(ActionEvent ae){
        this.runQuery();
    }

    // Variables declaration
    private javax.swing.JCheckBox adjustmentVoucherCheck;
    /**
     * Widgets created in initComponents. The listener methods compare event sources against these
     * by reference.
     */
    private javax.swing.JPanel buttonPanel;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JRadioButton bothRadio;
    private javax.swing.JButton categoryButton;
    private javax.swing.JCheckBox categoryCheck;
    private javax.swing.JTextField categoryField;
    private javax.swing.JButton classificationButton;
    private javax.swing.JTextField classificationField;
    private javax.swing.JLabel classificationLabel;
    private javax.swing.JCheckBox codeCheck;
    private javax.swing.JTextField codeField;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JCheckBox creditNoteCheck;
    private javax.swing.JCheckBox dispatchOtherCheck;
    private javax.swing.JCheckBox dispatchSaleCheck;
    private javax.swing.JCheckBox entryExitVoucherCheck;
    private javax.swing.JButton exportButton;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JRadioButton inRadio;
    private javax.swing.JCheckBox invoiceCheck;
    private javax.swing.JLabel orderLabel;
    private javax.swing.JComboBox<String> orderCombo;
    private javax.swing.JRadioButton outRadio;
    private javax.swing.JPanel movementsPanel;
    private javax.swing.JScrollPane movementsScroll;
    private javax.swing.JTable movementsTable;
    private javax.swing.JButton periodButton;
    private javax.swing.JCheckBox periodCheck;
    private javax.swing.JTextField periodField;
    private javax.swing.JButton productButton;
    private javax.swing.JCheckBox productCheck;
    private javax.swing.JTextField productField;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JScrollPane optionsScroll;
    private javax.swing.JTable optionsTable;
    private javax.swing.JButton queryButton;
    private javax.swing.JButton warehouseButton;
    private javax.swing.JCheckBox warehouseCheck;
    private javax.swing.JTextField warehouseField;
    // End of variables declaration
}
