/*
 * Shows a filterable list of purchase orders, their totals, and the lines of the selected order.
 * The chooser buttons fill the supplier, issuePeriod and costCenter fields and tick their
 * checkboxes. The query button sends the ticked filters, the sort index, the paid flag and the
 * approval radios to ReportService.listOrders, keeps the result in orderModel, and fills the
 * orders and totals tables. Selecting a row makes OrderSelectionListener call loadSelectedOrder,
 * which fetches the full order into selectedOrder and rebuilds the detail table. The payment-note
 * buttons act on selectedOrder and then re-run the query.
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
import javax.swing.WindowConstants;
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
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class PurchaseOrderListDialog extends JDialog
        implements ActionListener, ItemListener, KeyListener, MouseListener {

    /**
     * Last supplier picked. It is kept when its checkbox is unticked, so ticking the box again
     * reuses it without reopening the chooser.
     */
    private Supplier2 supplier;
    /**
     * Last issue period picked. It stays null until the period chooser returns a value, and the
     * period checkbox refuses to stay ticked while it is null.
     */
    private Periodo issuePeriod;
    /**
     * Last cost center picked. It is handled like supplier and is read only while costCenterCheck
     * is ticked.
     */
    private CostCenter costCenter;
    /**
     * Result of the last successful query. It is null until then, which keeps export disabled and
     * the detail table empty; column 1 of each row holds the order id.
     */
    private Informe orderModel;
    /**
     * Full order for the selected row, used to build the detail table and by both payment-note
     * actions. It is null when no row is selected.
     */
    private PurchaseOrder selectedOrder;

    private JPanel mainPanel;
    private JPanel optionsPanel;
    private JScrollPane totalsScroll;
    private JTable totalsTable;
    private JPanel filtersPanel;
    private JButton supplierButton;
    private JTextField supplierField;
    private JButton periodButton;
    private JTextField periodField;
    private JComboBox sortCombo;
    private JLabel sortLabel;
    private JCheckBox supplierCheck;
    private JCheckBox periodCheck;
    private JPanel filterButtonsPanel;
    private JButton queryButton;
    private JButton exportButton;
    private JCheckBox costCenterCheck;
    private JTextField costCenterField;
    private JButton costCenterButton;
    private JCheckBox paidCheck;
    private JLabel statusLabel;
    private JPanel statusPanel;
    private JRadioButton approvedRadio;
    private ButtonGroup statusGroup;
    private JRadioButton pendingRadio;
    private JPanel ordersPanel;
    private JScrollPane ordersScroll;
    private JTable ordersTable;
    private JPanel orderButtonsPanel;
    private JButton editPaymentNoteButton;
    private JButton removePaymentNoteButton;
    private JPanel detailsPanel;
    private JScrollPane detailsScroll;
    private JTable detailTable;

    /** Creates new form. */
    public PurchaseOrderListDialog(JFrame parentFrame, boolean modal) {
        super(parentFrame, modal);
        initialize();
    }

    private void initialize() {
        buildComponents();
        // The listener needs ordersTable, so it can only be attached after buildComponents has
        // created it.
        ordersTable.getSelectionModel().addListSelectionListener(new OrderSelectionListener(this));
        // Runs before the window is shown, so export and both note buttons start disabled: no
        // query has run and no row is selected.
        updateButtonStates();
        UtilI.showWindow(this);
    }

    /**
     * Shared by the selection listener, the key handler and reloadOrders, so button state follows
     * every change of model or selection.
     */
    final void updateButtonStates() {
        // Export is only enabled after a query has produced a model to export.
        exportButton.setEnabled(orderModel != null);
        int row = ordersTable.getSelectedRow();
        editPaymentNoteButton.setEnabled(row != -1);
        removePaymentNoteButton.setEnabled(row != -1);
        // When Permiso.ok(1201) is false, this overrides the selection rule above and both note
        // buttons stay disabled even with a row selected.
        if (!Permiso.ok(1201)) {
            editPaymentNoteButton.setEnabled(false);
            removePaymentNoteButton.setEnabled(false);
        }
    }

    /**
     * Called by OrderSelectionListener. It reads the order id from column 1 of the selected row
     * and fetches that order only when it differs from the one already held.
     */
    final void loadSelectedOrder() {
        int row = ordersTable.getSelectedRow();
        // With no query result or no selection the cached order is dropped, so refreshDetails
        // shows an empty detail table with headers only.
        if (orderModel == null || row == -1) {
            selectedOrder = null;
            refreshDetails();
            return;
        }
        int orderId = orderModel.getInt(row, 1);
        int docType = DocumentTypes.orden;
        // Reselecting the same order, for example after a refresh that keeps the row, returns
        // early without a service call. The detail table is left as it was.
        if (selectedOrder != null && selectedOrder.id == orderId) {
            // no cambiamos nada
            return;
        }
        try {
            selectedOrder = AppContext.CatalogService.getPurchaseOrder(AppContext.Session, orderId, docType);
        } catch (Exception e) {
            // On a failed fetch selectedOrder keeps the previous order, so the details and the
            // note actions still refer to it.
            UtilI.showError(this, e);
            return;
        }
        refreshDetails();
    }

    /**
     * Rebuilds the detail table from selectedOrder. Each order line becomes one seven-cell row;
     * the seven widths used below add up to 100.
     */
    private void refreshDetails() {
        String[] names = {"No.", "Cantidad", "C\u00f3digo", "Descripci\u00f3n", "Precio Unit.", "% desc", "Total"};
        Informe detailModel = new Informe(names);
        // Column 1 is typed as a quantity and column 4 as a price. Columns 1, 4, 5 and 6 get
        // number formatting.
        detailModel.setTipoCol(1, Informe.COL_CANT);
        detailModel.setTipoCol(4, Informe.COL_PREC);
        detailModel.formatearCifras(new int[]{1, 4, 5, 6});

        if (selectedOrder == null) {
            int[] widths = {5, 9, 13, 47, 10, 7, 9};
            UtilI.fillTable(detailTable, widths, detailModel);
            return;
        }

        Vector<DocumentLine> lines = selectedOrder.getLines();
        // One row per order line. For example, an order with three lines gives a 3×7 array
        // numbered 1, 2, 3 in the first column.
        Object[][] rows = new Object[lines.size()][7];
        for (int i = 0; i < lines.size(); i++) {
            // order of columns: No., Cantidad, codigo, descripcion, precio unit, % desc, total
            rows[i][0] = (i + 1);
            DocumentLine line = lines.get(i);
            // Quantity and unit price are shown only for lines whose lineType counts as an item.
            // Other lines get blank strings in both cells through the chained assignment below.
            if (Product2.isItem(line.lineType)) {
                rows[i][1] = line.quantity;
                rows[i][4] = line.unitPrice;
            } else {
                rows[i][4] = rows[i][1] = "";
            }
            rows[i][3] = line.description;
            // get details
            String code;
            String name;
            try {
                // Two service calls are made for each line, so an order with N lines costs 2N
                // calls while the table is built.
                code = AppContext.CatalogService.getProductCode(AppContext.Session, line.productId);
                name = AppContext.CatalogService.getProductName(AppContext.Session, line.productId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                // On a failure the method returns before setDatos and fillTable, so the detail
                // table keeps whatever it showed before.
                return;
            }
            // A description that differs from the catalog name, ignoring case, is marked with a
            // "(*)" prefix. Catalog "Tornillo" with description "TORNILLO" gets no mark; "Tornillo
            // 5mm" becomes "(*)Tornillo 5mm".
            if (!name.equalsIgnoreCase(line.description)) {
                rows[i][3] = "(*)" + line.description;
            }
            rows[i][2] = code;
            rows[i][5] = "";
            // compareTo ignores scale, so a stored 0.00 counts as zero and leaves the cell blank.
            // A non-zero percent is formatted with zero decimals and followed by "%".
            if (line.discountPercent.compareTo(new BigDecimal("0")) != 0) {
                rows[i][5] = Util.getCifraConPuntos(line.discountPercent, 0) + "%";
            }
            rows[i][6] = line.total;
        }
        detailModel.setDatos(rows);
        int[] widths = {5, 9, 13, 47, 10, 7, 9};
        UtilI.fillTable(detailTable, widths, detailModel);
    }

    /**
     * Builds the whole form by hand. Filter widgets sit at fixed AbsoluteLayout coordinates inside
     * filtersPanel; options go north, orders in the center and details south of mainPanel.
     */
    private void buildComponents() {
        statusGroup = new ButtonGroup();

        mainPanel = new JPanel();
        optionsPanel = new JPanel();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();
        filtersPanel = new JPanel();
        supplierButton = new JButton();
        supplierField = new JTextField();
        periodButton = new JButton();
        periodField = new JTextField();
        sortCombo = new JComboBox();
        sortLabel = new JLabel();
        supplierCheck = new JCheckBox();
        periodCheck = new JCheckBox();
        filterButtonsPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        costCenterCheck = new JCheckBox();
        costCenterField = new JTextField();
        costCenterButton = new JButton();
        paidCheck = new JCheckBox();
        statusLabel = new JLabel();
        statusPanel = new JPanel();
        approvedRadio = new JRadioButton();
        pendingRadio = new JRadioButton();
        ordersPanel = new JPanel();
        ordersScroll = new JScrollPane();
        ordersTable = new JTable();
        orderButtonsPanel = new JPanel();
        editPaymentNoteButton = new JButton();
        removePaymentNoteButton = new JButton();
        detailsPanel = new JPanel();
        detailsScroll = new JScrollPane();
        detailTable = new JTable();

        // Closing the window disposes the dialog rather than hiding it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de \u00d3rdenes de Compra");
        mainPanel.setPreferredSize(new Dimension(790, 510));
        mainPanel.setLayout(new BorderLayout());
        // The totals, orders and detail tables start with empty models; their real models arrive
        // through UtilI.fillTable after a query or selection.
        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new Dimension(484, 217));
        optionsPanel.setLayout(new BorderLayout());
        totalsScroll.setPreferredSize(new Dimension(235, 402));
        totalsTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{
        }));
        totalsScroll.setViewportView(totalsTable);
        optionsPanel.add(totalsScroll, BorderLayout.EAST);
        filtersPanel.setLayout(new AbsoluteLayout());
        supplierButton.setText("...");
        supplierButton.addActionListener(this);
        filtersPanel.add(supplierButton, new AbsoluteConstraints(423, 36, -1, -1));
        // The three filter text fields cannot be edited. Their text changes only through the
        // chooser buttons, so it always matches the stored supplier, period or cost center.
        supplierField.setEditable(false);
        filtersPanel.add(supplierField, new AbsoluteConstraints(135, 36, 288, -1));
        periodButton.setText("...");
        periodButton.addActionListener(this);
        filtersPanel.add(periodButton, new AbsoluteConstraints(306, 63, -1, -1));
        periodField.setEditable(false);
        filtersPanel.add(periodField, new AbsoluteConstraints(135, 63, 171, -1));
        // The combo index is passed straight to listOrders as the sort: 0 for "Número", 1 for
        // "Proveedor->Número".
        sortCombo.setModel(new DefaultComboBoxModel(new String[]{"N\u00famero", "Proveedor->N\u00famero"}));
        filtersPanel.add(sortCombo, new AbsoluteConstraints(135, 9, 171, -1));
        sortLabel.setText("Ordenamiento");
        filtersPanel.add(sortLabel, new AbsoluteConstraints(27, 9, -1, -1));
        supplierCheck.setText("Proveedor");
        supplierCheck.addItemListener(this);
        filtersPanel.add(supplierCheck, new AbsoluteConstraints(9, 36, -1, -1));
        periodCheck.setText("Per\u00edodo Emisi\u00f3n");
        periodCheck.addItemListener(this);
        filtersPanel.add(periodCheck, new AbsoluteConstraints(9, 63, -1, -1));
        filterButtonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        filterButtonsPanel.add(queryButton);
        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        filterButtonsPanel.add(exportButton);
        filtersPanel.add(filterButtonsPanel, new AbsoluteConstraints(0, 162, 261, 27));
        costCenterCheck.setText("Centro Costo");
        costCenterCheck.addItemListener(this);
        filtersPanel.add(costCenterCheck, new AbsoluteConstraints(9, 90, -1, -1));
        costCenterField.setEditable(false);
        filtersPanel.add(costCenterField, new AbsoluteConstraints(135, 90, 288, -1));
        costCenterButton.setText("...");
        costCenterButton.addActionListener(this);
        filtersPanel.add(costCenterButton, new AbsoluteConstraints(423, 90, -1, -1));
        // The paid checkbox has no listener; its state is read only when a query runs.
        paidCheck.setText("con pago");
        filtersPanel.add(paidCheck, new AbsoluteConstraints(351, 153, -1, -1));
        statusLabel.setText("Estado Aprobaci\u00f3n");
        filtersPanel.add(statusLabel, new AbsoluteConstraints(27, 123, -1, -1));
        statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));
        // Both radios share statusGroup, so exactly one of approvedRadio and pendingRadio is
        // selected at any time. "ok" is selected at start.
        statusGroup.add(approvedRadio);
        approvedRadio.setSelected(true);
        approvedRadio.setText("ok");
        statusPanel.add(approvedRadio);
        statusGroup.add(pendingRadio);
        pendingRadio.setText("por aprobar");
        statusPanel.add(pendingRadio);
        filtersPanel.add(statusPanel, new AbsoluteConstraints(135, 117, 207, 27));
        optionsPanel.add(filtersPanel, BorderLayout.WEST);
        mainPanel.add(optionsPanel, BorderLayout.NORTH);
        ordersPanel.setBorder(BorderFactory.createTitledBorder(null, "\u00d3rdenes de Compra", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        ordersPanel.setLayout(new BorderLayout());
        ordersTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{
        }));
        // The dialog listens to the orders table for key releases and clicks, routed by
        // keyReleased and mouseClicked below.
        ordersTable.addKeyListener(this);
        ordersTable.addMouseListener(this);
        ordersScroll.setViewportView(ordersTable);
        ordersPanel.add(ordersScroll, BorderLayout.CENTER);
        orderButtonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
        editPaymentNoteButton.setText("Modif.Obs Pago");
        editPaymentNoteButton.addActionListener(this);
        orderButtonsPanel.add(editPaymentNoteButton);
        removePaymentNoteButton.setText("Quitar Obs Pago");
        removePaymentNoteButton.addActionListener(this);
        orderButtonsPanel.add(removePaymentNoteButton);
        ordersPanel.add(orderButtonsPanel, BorderLayout.PAGE_END);
        mainPanel.add(ordersPanel, BorderLayout.CENTER);
        detailsPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles de la Orden seleccionada", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        detailsPanel.setAlignmentX(0.0F);
        detailsPanel.setAlignmentY(0.0F);
        // Minimum and maximum heights are both 155 while the preferred height is 110; BorderLayout
        // uses the preferred height for the south region.
        detailsPanel.setMaximumSize(new Dimension(2147483647, 155));
        detailsPanel.setMinimumSize(new Dimension(35, 155));
        detailsPanel.setPreferredSize(new Dimension(464, 110));
        detailsPanel.setLayout(new BorderLayout());
        detailTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{
        }));
        detailsScroll.setViewportView(detailTable);
        detailsPanel.add(detailsScroll, BorderLayout.CENTER);
        mainPanel.add(detailsPanel, BorderLayout.SOUTH);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        pack();
    }

    /**
     * Every button on the form registers this dialog as its action listener, so the event source
     * picks the handler.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == supplierButton) {
            chooseSupplier(e);
        } else if (e.getSource() == periodButton) {
            choosePeriod(e);
        } else if (e.getSource() == queryButton) {
            onQuery(e);
        } else if (e.getSource() == exportButton) {
            exportReport(e);
        } else if (e.getSource() == costCenterButton) {
            chooseCostCenter(e);
        } else if (e.getSource() == editPaymentNoteButton) {
            editPaymentNote(e);
        } else if (e.getSource() == removePaymentNoteButton) {
            removePaymentNote(e);
        }

    }

    /**
     * Only the three filter checkboxes send item events here; each handler unticks its box when no
     * value has been chosen yet.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == supplierCheck) {
            onSupplierToggled(e);
        } else if (e.getSource() == periodCheck) {
            onPeriodToggled(e);
        } else if (e.getSource() == costCenterCheck) {
            onCostCenterToggled(e);
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    /**
     * After keyboard navigation in the orders table the button states are recomputed from the new
     * selection.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        if (e.getSource() == ordersTable) {
            onTableKeyReleased(e);
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == ordersTable) {
            onOrderDoubleClick(e);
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
     * Only the second click of a double-click opens the order. Single clicks and any later clicks
     * fall through.
     */
    private void onOrderDoubleClick(MouseEvent e) {
        if (e.getClickCount() != 2) {
            return;
        }
        int row = ordersTable.getSelectedRow();
        if (row == -1) {
            return;
        }
        int orderId = (Integer) orderModel.get(row, 1);
        // Opens a non-modal order view for the id in column 1 of the selected row, using the same
        // document type as loadSelectedOrder.
        PurchaseOrderDialog dialog = new PurchaseOrderDialog(this, false, orderId, DocumentTypes.orden);
    }

    private void onTableKeyReleased(KeyEvent e) {
        updateButtonStates();
    }

    /**
     * Writes the current query result out through Informe.exportar under a fixed file name.
     * Failures are shown to the user and nothing else changes.
     */
    private void exportReport(ActionEvent e) {
        try {
            orderModel.exportar(this, "Informe_ListadoOrdenesCompra.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    /**
     * A box ticked before any supplier was chosen is unticked at once. This keeps the rule that a
     * ticked box means a non-null supplier, which reloadOrders relies on.
     */
    private void onSupplierToggled(ItemEvent e) {
        if (supplier == null) {
            supplierCheck.setSelected(false);
        }
    }

    private void onPeriodToggled(ItemEvent e) {
        if (issuePeriod == null) {
            periodCheck.setSelected(false);
        }
    }

    /**
     * Opens the period chooser starting from the current period. A null result, for example on
     * cancel, leaves the previous period and checkbox as they were.
     */
    private void choosePeriod(ActionEvent e) {
        VObtPeriodo dialog = new VObtPeriodo(this, null, issuePeriod);
        if (dialog.get() == null) {
            return;
        }
        issuePeriod = dialog.get();
        // Concatenating with "" shows the period's toString, and writes "null" if issuePeriod is
        // null.
        periodField.setText("" + issuePeriod);
        // Ticking the box here raises an item event; onPeriodToggled keeps the tick because
        // issuePeriod is already set.
        periodCheck.setSelected(true);
    }

    private void onQuery(ActionEvent e) {
        reloadOrders();
    }

    /**
     * Reruns the query with the current filters and refreshes the orders table, the totals table
     * and the button states. A failure leaves the previous model and tables in place.
     */
    private void reloadOrders() {
        // -1 and null are what listOrders receives for any filter whose checkbox is unticked.
        int supplierId = -1;
        Periodo period = null;
        int costCenterId = -1;
        if (supplierCheck.isSelected()) {
            // Reading supplier.id here depends on the toggle handler having cleared the box while
            // supplier was null.
            supplierId = supplier.id;
        }
        if (periodCheck.isSelected()) {
            period = issuePeriod;
        }
        if (costCenterCheck.isSelected()) {
            costCenterId = costCenter.id;
        }
        try {
            orderModel = AppContext.ReportService.listOrders(AppContext.Session,
                    sortCombo.getSelectedIndex(),
                    supplierId,
                    period,
                    costCenterId,
                    paidCheck.isSelected(),
                    approvedRadio.isSelected(),
                    pendingRadio.isSelected());
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // Nine relative widths for the order columns; the extra 740 is passed on to fillTable
        // together with the model.
        int[] cols = {9, 7, 25, 11, 5, 10, 10, 25, 25};
        UtilI.fillTable(ordersTable, cols, orderModel, 740);
        // Asks for a view position far below the first row, so the list opens toward its last rows
        // rather than at the top.
        ordersScroll.getViewport().setViewPosition(new Point(0, 1000000));


        int[] cols2 = {60, 40};
        // The totals table is filled from the totals report that the same query result provides,
        // so both tables always come from one query.
        UtilI.fillTable(totalsTable, cols2, orderModel.getInfTotales());

        updateButtonStates();
    }

    /**
     * The supplier chooser is modal, so getSelected is read only after it closes. A null result
     * keeps the current supplier.
     */
    private void chooseSupplier(ActionEvent e) {
        SupplierSelectDialog dialog = new SupplierSelectDialog(this, true);
        if (dialog.getSelected() == null) {
            return;
        }
        supplier = (Supplier2) dialog.getSelected();
        // Setting the field and then ticking the box keeps text, state and checkbox consistent.
        supplierField.setText(supplier.name);
        supplierCheck.setSelected(true);
    }

    private void onCostCenterToggled(ItemEvent e) {
        if (costCenter == null) {
            costCenterCheck.setSelected(false);
        }
    }

    /**
     * Same flow as chooseSupplier, using the cost center dialog and its getResult value.
     */
    private void chooseCostCenter(ActionEvent e) {
        CostCenterDialog2 dialog = new CostCenterDialog2(this, true);
        if (dialog.getResult() == null) {
            return;
        }
        costCenter = (CostCenter) dialog.getResult();
        costCenterField.setText(costCenter.name);
        costCenterCheck.setSelected(true);
    }

    /**
     * Prompts with the current note as the default. A null answer ends without changes; otherwise
     * the note is saved against the order's id and revision.
     */
    private void editPaymentNote(ActionEvent e) {
        String note = UtilI.askText(this, "Obs de Pago?", selectedOrder.paymentNote);
        if (note == null) {
            return;
        }
        try {
            AppContext.CatalogService.setPaymentNote(AppContext.Session,
                    selectedOrder.id,
                    selectedOrder.revision,
                    note);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // The list is re-queried so the new note appears in the orders table.
        reloadOrders();
    }

    /**
     * The prompt only asks for confirmation. Any non-null answer clears the note by sending an
     * empty string, and the typed text is not used.
     */
    private void removePaymentNote(ActionEvent e) {
        String note = UtilI.askText(this, "Obs de Pago?", selectedOrder.paymentNote);
        if (note == null) {
            return;
        }
        try {
            AppContext.CatalogService.setPaymentNote(AppContext.Session,
                    selectedOrder.id,
                    selectedOrder.revision,
                    "");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Reloads the list so the cleared note is reflected in the orders table.
        reloadOrders();
    }
}
