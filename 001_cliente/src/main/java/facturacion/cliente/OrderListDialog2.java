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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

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
import facturacion.ent.CostCenter;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.ent.PurchaseOrder;
import facturacion.ent.Supplier2;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Ventana Listado de Órdenes de Compra.
 */
public class OrderListDialog2 extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener {

    private Supplier2 supplier;  // null significa que no hay seleccion
    private Periodo period;   // null significa que no hay seleccion
    private CostCenter costCenter;  // null significa que no hay seleccion
    private Informe orders;    // null significa que no se ha hecho consulta todavia
    private PurchaseOrder selectedOrder; // null significa que no hay orden seleccionada
    private JButton costCenterButton;
    private JButton queryButton;
    private JButton periodButton;
    private ButtonGroup statusGroup;
    private JButton exportButton;
    private JButton supplierButton;
    private JComboBox orderingCombo;
    private JCheckBox costCenterCheck;
    private JCheckBox showCostCenterCheck;
    private JCheckBox periodCheck;
    private JCheckBox supplierCheck;
    private JCheckBox withoutGuideCheck;
    private JLabel statusLabel;
    private JLabel orderingLabel;
    private JPanel mainPanel;
    private JPanel filterPanel;
    private JPanel ordersPanel;
    private JPanel filtersInnerPanel;
    private JPanel buttonPanel;
    private JPanel detailsPanel;
    private JPanel statusRadioPanel;
    private JScrollPane optionsScroll;
    private JScrollPane detailsScroll;
    private JRadioButton allStatusRadio;
    private JRadioButton approvedRadio;
    private JRadioButton pendingRadio;
    private JScrollPane ordersScroll;
    private JTable detailsTable;
    private JTable ordersTable;
    private JTable optionsTable;
    private JTextField costCenterField;
    private JTextField periodField;
    private JTextField supplierField;

    public OrderListDialog2(JFrame parent, boolean modal) {
        super(parent, modal);
        init();
    }

    /**
     * Inicializa la ventana.
     */
    private void init() {
        buildLayout();
        // ordersTable only exists after buildLayout, so the selection listener has to be attached
        // after it.
        ordersTable.getSelectionModel().addListSelectionListener(new OrderSelectionListener3(this));
        // No query has run yet and orders is null, so this starts the dialog with export disabled.
        refreshExportState();
        UtilI.showWindow(this);
    }

    /** Enables export when there is report data. */
    final void refreshExportState() {
        // Only a successful search assigns orders and nothing sets it back to null, so export
        // stays enabled after the first successful query.
        exportButton.setEnabled(orders != null);
    }

    /** Updates details for the selected order. */
    final void loadSelectedOrder() {
        int selectedRow = ordersTable.getSelectedRow();
        // With no query yet or no selected row, the details table is emptied.
        if (this.orders == null || selectedRow == -1) {
            this.selectedOrder = null;
            refreshDetails();
            return;
        }

        // Column 1 of the report holds the order id; openOrderDetail reads the same column.
        int orderId = this.orders.getInt(selectedRow, 1);
        int documentTypeCode = DocumentTypes.PURCHASE_ORDER;

        // Repeated selection events on the same row skip the service call.
        if (this.selectedOrder != null && this.selectedOrder.id == orderId) {
            return; // order is already loaded
        }

        try { // look for the order
            // If loading fails, selectedOrder keeps the previously loaded order and the details
            // table is not refreshed.
            this.selectedOrder = AppContext.CatalogService.getPurchaseOrder(AppContext.Session, (long) orderId, documentTypeCode);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        refreshDetails();
    }

    /** Updates the details table from the currently selected order. */
    private void refreshDetails() {
        // header of details table

        String[] headers = { "No.", "Cantidad", "Código", "Descripción", "Precio Unit.", "% desc", "Total" };

        Informe reportData = new Informe(headers);
        reportData.setColumnType(1, Informe.TYPE_INTEGER); // integers (cantidad)
        reportData.setColumnType(4, Informe.TYPE_REAL); // reals (precio unit)
        // Decimal column indexes follow the headers: 1 is quantity, 4 unit price, 5 discount and 6
        // total.
        reportData.formatearCifras(new int[] { 1, 4, 5, 6 }); // cantidad, precio unit, % dto, total

        // content of table

        if (this.selectedOrder == null) { // no order selected => delete details table
            // These widths add up to 100 and must match the widths used when the details are
            // filled.
            int[] colWidths = { 5, 9, 13, 47, 10, 7, 9 };
            UtilI.fillTable(this.detailsTable, colWidths, reportData);
            return;
        }

        Vector v = this.selectedOrder.getLines();
        // One row per order line, and seven columns to match the headers.
        Object[][] data = new Object[v.size()][7];
        DocumentLine ld;

        for (int i = 0; i < v.size(); i++) {
            // number
            data[i][0] = i + 1;

            ld = (DocumentLine) v.get(i);

            // quantity, unit price
            if (Product2.isItem(ld.lineType)) { // is an article
                data[i][1] = ld.quantity;
                data[i][4] = ld.unitPrice;
            } else { // is a service
                // Services show a blank quantity and unit price.
                data[i][1] = data[i][4] = "";
            }

            // product
            data[i][3] = ld.description;
            String code;
            String productName;

            // Each line makes two service calls. If either fails, the method returns before
            // setData, so the details table keeps whatever it showed before.
            try { // get product info from database
                code = AppContext.CatalogService.getProductCode(AppContext.Session, ld.productId);
                productName = AppContext.CatalogService.getProductName(AppContext.Session, ld.productId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }

            // looks whether the product was modified in the current order

            if (!productName.equalsIgnoreCase(ld.description)) {
                data[i][3] = "(*)" + ld.description;
            }
            data[i][2] = code;

            // discount
            data[i][5] = "";

            // compareTo ignores scale, so 0.00 counts as zero here, whereas BigDecimal.equals
            // would treat it as different from 0.
            if (ld.discount.compareTo(new BigDecimal("0")) != 0) {
                data[i][5] = Util.getCifraConPuntos(ld.discount, 0) + "%";
            }

            // total
            data[i][6] = ld.total;
        }

        // fill table

        reportData.setDatos(data);
        // Same widths as the empty-table case, adding up to 100.
        int[] colWidths = { 5, 9, 13, 47, 10, 7, 9 };
        UtilI.fillTable(detailsTable, colWidths, reportData);
    }

    /**
     * Construye los componentes de la ventana y los organiza.
     */
    private void buildLayout() {
        statusGroup = new ButtonGroup();
        mainPanel = new JPanel();
        filterPanel = new JPanel();
        optionsScroll = new JScrollPane();
        optionsTable = new JTable();
        filtersInnerPanel = new JPanel();
        supplierButton = new JButton();
        supplierField = new JTextField();
        periodButton = new JButton();
        periodField = new JTextField();
        orderingCombo = new JComboBox();
        orderingLabel = new JLabel();
        supplierCheck = new JCheckBox();
        periodCheck = new JCheckBox();
        buttonPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        costCenterCheck = new JCheckBox();
        costCenterField = new JTextField();
        costCenterButton = new JButton();
        statusLabel = new JLabel();
        statusRadioPanel = new JPanel();
        approvedRadio = new JRadioButton();
        pendingRadio = new JRadioButton();
        allStatusRadio = new JRadioButton();
        showCostCenterCheck = new JCheckBox();
        withoutGuideCheck = new JCheckBox();
        ordersPanel = new JPanel();
        ordersScroll = new JScrollPane();
        ordersTable = new JTable();
        detailsPanel = new JPanel();
        detailsScroll = new JScrollPane();
        detailsTable = new JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Órdenes de Compra");

        mainPanel.setPreferredSize(new Dimension(770, 510));
        mainPanel.setLayout(new BorderLayout());

        filterPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        filterPanel.setPreferredSize(new Dimension(484, 208));
        filterPanel.setLayout(new BorderLayout());

        optionsScroll.setPreferredSize(new Dimension(235, 402));

        optionsTable.setModel(new DefaultTableModel(new Object[][] {

        }, new String[] {}));
        optionsScroll.setViewportView(optionsTable);

        filterPanel.add(optionsScroll, BorderLayout.EAST);

        filtersInnerPanel.setLayout(new AbsoluteLayout());

        supplierButton.setText("...");
        supplierButton.addActionListener(this);

        // AbsoluteConstraints take x, y, width and height; -1 keeps the component's preferred
        // size.
        filtersInnerPanel.add(supplierButton, new AbsoluteConstraints(423, 36, -1, -1));

        supplierField.setEditable(false);

        filtersInnerPanel.add(supplierField, new AbsoluteConstraints(135, 36, 288, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);

        filtersInnerPanel.add(periodButton, new AbsoluteConstraints(306, 63, -1, -1));

        periodField.setEditable(false);

        filtersInnerPanel.add(periodField, new AbsoluteConstraints(135, 63, 171, -1));

        // The selected index is passed to listPurchaseOrders as the ordering, so item order
        // matters: 0 is "Número" and 1 is "Proveedor->Número".
        orderingCombo.setModel(new DefaultComboBoxModel(new String[] { "Número", "Proveedor->Número" }));

        filtersInnerPanel.add(orderingCombo, new AbsoluteConstraints(135, 9, 171, -1));

        orderingLabel.setText("Ordenamiento");

        filtersInnerPanel.add(orderingLabel, new AbsoluteConstraints(27, 9, -1, -1));

        supplierCheck.setText("Proveedor");
        supplierCheck.addItemListener(this);

        filtersInnerPanel.add(supplierCheck, new AbsoluteConstraints(9, 36, -1, -1));

        periodCheck.setText("Período Emisión");
        periodCheck.addItemListener(this);

        filtersInnerPanel.add(periodCheck, new AbsoluteConstraints(9, 63, -1, -1));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);

        buttonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);

        buttonPanel.add(exportButton);

        filtersInnerPanel.add(buttonPanel, new AbsoluteConstraints(0, 153, 243, 27));

        costCenterCheck.setText("Centro Costo");
        costCenterCheck.addItemListener(this);

        filtersInnerPanel.add(costCenterCheck, new AbsoluteConstraints(9, 90, -1, -1));

        costCenterField.setEditable(false);

        filtersInnerPanel.add(costCenterField, new AbsoluteConstraints(135, 90, 288, -1));

        costCenterButton.setText("...");
        costCenterButton.addActionListener(this);

        filtersInnerPanel.add(costCenterButton, new AbsoluteConstraints(423, 90, -1, -1));

        statusLabel.setText("Estado Aprobación");

        filtersInnerPanel.add(statusLabel, new AbsoluteConstraints(27, 123, -1, -1));

        statusRadioPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        statusGroup.add(approvedRadio);
        approvedRadio.setText("ok");

        statusRadioPanel.add(approvedRadio);

        statusGroup.add(pendingRadio);
        pendingRadio.setText("por aprobar");

        statusRadioPanel.add(pendingRadio);

        statusGroup.add(allStatusRadio);
        // With "todas" selected, search sends false for both the approved and the pending flag.
        allStatusRadio.setSelected(true);
        allStatusRadio.setText("todas");

        statusRadioPanel.add(allStatusRadio);

        filtersInnerPanel.add(statusRadioPanel, new AbsoluteConstraints(135, 117, 207, 27));

        showCostCenterCheck.setText("mostrar CC");

        filtersInnerPanel.add(showCostCenterCheck, new AbsoluteConstraints(423, 0, -1, -1));

        withoutGuideCheck.setText("mostrar sólo sin guía ni factura rel.");

        filtersInnerPanel.add(withoutGuideCheck, new AbsoluteConstraints(252, 153, -1, -1));

        filterPanel.add(filtersInnerPanel, BorderLayout.WEST);

        mainPanel.add(filterPanel, BorderLayout.NORTH);

        ordersPanel.setBorder(BorderFactory.createTitledBorder(null, "Órdenes de Compra", TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        ordersPanel.setLayout(new BorderLayout());

        ordersTable.setModel(new DefaultTableModel(new Object[][] {

        }, new String[] {}));
        // Key releases refresh the export state, and double clicks open the order.
        ordersTable.addKeyListener(this);
        ordersTable.addMouseListener(this);

        ordersScroll.setViewportView(ordersTable);

        ordersPanel.add(ordersScroll, BorderLayout.CENTER);

        mainPanel.add(ordersPanel, BorderLayout.CENTER);

        detailsPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles de la Orden seleccionada",
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        detailsPanel.setAlignmentX(0.0F);
        detailsPanel.setAlignmentY(0.0F);
        detailsPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 155));
        detailsPanel.setMinimumSize(new Dimension(35, 155));
        detailsPanel.setPreferredSize(new Dimension(464, 110));
        detailsPanel.setLayout(new BorderLayout());

        detailsTable.setModel(new DefaultTableModel(new Object[][] {

        }, new String[] {}));
        detailsScroll.setViewportView(detailsTable);

        detailsPanel.add(detailsScroll, BorderLayout.CENTER);

        mainPanel.add(detailsPanel, BorderLayout.SOUTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }

    /**
     * Actúa según el botón presionado.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // All buttons share this listener, so the event source decides the action.
        if (e.getSource() == supplierButton) {
            chooseSupplier(e);
        } else if (e.getSource() == periodButton) {
            choosePeriod(e);
        } else if (e.getSource() == queryButton) {
            search(e);
        } else if (e.getSource() == exportButton) {
            printReport(e);
        } else if (e.getSource() == costCenterButton) {
            chooseCostCenter(e);
        }
    }

    /**
     * Actúa según el chequbox presionado.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        // Unchecking a filter that has no chosen value keeps this rule: a checked filter always
        // has a non-null supplier, period or cost center. search dereferences them on that basis.
        if (e.getSource() == supplierCheck) {
            clearSupplierIfNone(e);
        } else if (e.getSource() == periodCheck) {
            clearPeriodIfNone(e);
        } else if (e.getSource() == costCenterCheck) {
            clearCostCenterIfNone(e);
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    /**
     * Actúa cuando se suelta una tecla sobre la tabla de órdenes.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        if (e.getSource() == ordersTable) {
            onOrderTableKey(e);
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Actúa cuando se presiona un botón del ratón sobre la tabla de órdenes.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == ordersTable) {
            openOrderDetail(e);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Muestra la ventana de detalles de la orden seleccionada.
     */
    private void openOrderDetail(MouseEvent e) {
        // Single clicks only change the selection, which the selection listener already handles.
        if (e.getClickCount() != 2) {
            return; // only listen to double click
        }

        int selectedRow = ordersTable.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }

        // Rows only exist after a search has filled the table from orders, so orders is non-null
        // here. Column 1 must hold an Integer for the cast to succeed.
        int orderId = (Integer) orders.get(selectedRow, 1);
        new PurchaseOrderDialog(this, false, orderId, DocumentTypes.PURCHASE_ORDER);
    }

    /**
     * Actualiza el estado del botón exportar cuando se suelta una tecla dentro de la tabla de órdenes.
     */
    private void onOrderTableKey(KeyEvent e) {
        refreshExportState();
    }

    /**
     * Genera informe con los datos de la consulta actual.
     */
    private void printReport(ActionEvent e) {
        try {
            // Only reachable through the export button, which is enabled only while orders is
            // non-null.
            orders.exportar(this, "Informe_ListadoOrdenesCompra.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    /**
     * Deselecciona proveedor.
     */
    private void clearSupplierIfNone(ItemEvent e) {
        if (supplier == null) {
            supplierCheck.setSelected(false);
        }
    }

    /**
     * Desmarca período.
     */
    private void clearPeriodIfNone(ItemEvent e) {
        if (period == null) {
            periodCheck.setSelected(false);
        }
    }

    /**
     * Selecciona un período.
     */
    private void choosePeriod(ActionEvent e) {
        VObtPeriodo periodDialog = new VObtPeriodo(this, null, period);

        // A null period leaves the previous period, field text and check unchanged.
        if (periodDialog.get() == null) {
            return;
        }

        // period must be assigned before the check is set. Setting the check fires
        // itemStateChanged, and clearPeriodIfNone would uncheck it again while period is still
        // null.
        period = periodDialog.get();
        periodField.setText("" + period);
        periodCheck.setSelected(true);
    }

    /**
     * Actualiza lista con datos de la consulta actual.
     */
    private void search(ActionEvent e) {
        // -1 and null are the "no filter" values sent to the report service.
        int supplierId = -1; // -1 => todos los proveedores
        Periodo dateRange = null; // null => todas las fechas
        int costCenterId = -1; // -1 dice todos los centros de costo al invocar get reporte

        // Each value is read only when its check is selected, and the check handlers ensure a
        // value exists then.
        if (supplierCheck.isSelected()) {
            supplierId = supplier.id;
        }
        if (periodCheck.isSelected()) {
            dateRange = period;
        }
        if (costCenterCheck.isSelected()) {
            costCenterId = costCenter.id;
        }

        // hacer consulta
        try {
            // orders is replaced only on success. A failed query leaves the previous results,
            // table and export state as they were.
            orders = AppContext.ReportService.listPurchaseOrders(AppContext.Session, orderingCombo.getSelectedIndex(), supplierId, dateRange, costCenterId, approvedRadio.isSelected(),
                    pendingRadio.isSelected(), withoutGuideCheck.isSelected(), showCostCenterCheck.isSelected());
        } catch (Exception exc) {
            UtilI.showError(this, exc);
            return;
        }

        int[] colWidths;
        // mostrar datos
        if (showCostCenterCheck.isSelected()) {
            // With cost centers shown, the report has 11 columns and the widths add up to 133.
            // Otherwise there are 9 columns adding up to 100.
            int[] aColWidths1 = { 9, 8, 25, 11, 5, 10, 10, 19, 3, 11, 22 };
            colWidths = aColWidths1;

            UtilI.fillTable(ordersTable, colWidths, orders, 740);
        } else {
            int[] aColWidths2 = { 9, 8, 25, 11, 5, 10, 10, 19, 3 };
            UtilI.fillTable(ordersTable, aColWidths2, orders);
        }

        // A very large y moves the view toward the last rows of the list.
        ordersScroll.getViewport().setViewPosition(new Point(0, 1000000));

        int[] aColWidths3 = { 60, 40 };
        // The totals report fills the options table, split 60/40.
        UtilI.fillTable(optionsTable, aColWidths3, orders.getInfTotales());
        // A successful query always enables export.
        refreshExportState();
    }

    /**
     * Selecciona proveedor.
     */
    private void chooseSupplier(ActionEvent e) {
        SupplierSelectDialog dialog = new SupplierSelectDialog(this, true);

        // A null selection keeps the previous supplier and check state.
        if (dialog.getSelected() == null) {
            return;
        }

        // The supplier is assigned before the check is set, for the same reason as in
        // choosePeriod.
        supplier = (Supplier2) dialog.getSelected();

        supplierField.setText(supplier.name);
        supplierCheck.setSelected(true);
    }

    /**
     * Desmarca centro de costo.
     */
    private void clearCostCenterIfNone(ItemEvent e) {
        if (costCenter == null) {
            costCenterCheck.setSelected(false);
        }
    }

    /**
     * Selecciona centro de costo.
     */
    private void chooseCostCenter(ActionEvent e) {
        CostCenterDialog2 dialog = new CostCenterDialog2(this, true);

        // A null selection keeps the previous cost center and check state.
        if (dialog.getResult() == null) {
            return;
        }

        // The cost center is assigned before the check is set, so clearCostCenterIfNone does not
        // undo the check.
        costCenter = (CostCenter) dialog.getResult();

        costCenterField.setText(costCenter.name);
        costCenterCheck.setSelected(true);
    }
}
