/*
 * Shows a dialog for a report of dispatched totals per vehicle. The user can set optional filters
 * for client, customer type, period, seller and category, and can choose a sort order, a price
 * view with or without IVA, and an unbilled flag. Picker dialogs store each chosen filter in a
 * field, and the matching checkbox decides whether runQuery sends it, with -1 or null meaning no
 * filter. A successful query from AppContext.ReportService is kept in reportViewer. It fills both
 * tables and is then read by export and by the double-click detail view.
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
import facturacion.ent.Category;
import facturacion.ent.Client;
import facturacion.ent.CustomerType;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Subcategory;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Manages the reports by vehicle matter.
 */
public class DispatchedTotalsDialog extends JDialog
        implements ActionListener, ItemListener, MouseListener {

    /**
     * Filter values set only by the picker dialogs. Clearing a checkbox does not clear its value,
     * so checking the box again reuses the earlier choice.
     */
    private Client client;
    private Periodo period;
    private Employee seller;
    /**
     * vehicle holds a Category and category holds a Subcategory. chooseCategory keeps at most one
     * of them non-null, and runQuery prefers vehicle when both checks pass.
     */
    private Category vehicle;
    private Subcategory category;
    private CustomerType customerType;
    /**
     * Null until the first query succeeds, which keeps Export disabled. A later failed query
     * leaves the previous result in place.
     */
    private Informe reportViewer; // reporte usado por tabla
    private javax.swing.JButton btnCategory;
    private javax.swing.JButton btnClient;
    private javax.swing.JButton btnSearch;
    private javax.swing.JButton btnPeriod;
    private javax.swing.JButton btnExport;
    private javax.swing.ButtonGroup priceViewGroup;
    private javax.swing.JButton btnCustomerType;
    private javax.swing.JButton btnSeller;
    private javax.swing.JComboBox orderCombo;
    private javax.swing.JCheckBox categoryCheck;
    private javax.swing.JCheckBox clientCheck;
    private javax.swing.JCheckBox periodCheck;
    private javax.swing.JCheckBox unbilledCheck;
    private javax.swing.JCheckBox customerTypeCheck;
    private javax.swing.JCheckBox sellerCheck;
    private javax.swing.JLabel orderLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel totalsPanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JScrollPane summaryScroll;
    private javax.swing.JLabel priceViewLabel;
    private javax.swing.JRadioButton withIvaRadio;
    private javax.swing.JRadioButton withoutIvaRadio;
    private javax.swing.JScrollPane tableScroll;
    private javax.swing.JTable totalsTable;
    private javax.swing.JTable summaryTable;
    private javax.swing.JTextField vehicleField;
    private javax.swing.JTextField clientField;
    private javax.swing.JTextField periodField;
    private javax.swing.JTextField customerTypeField;
    private javax.swing.JTextField sellerField;

    /** Creates the dialog. */
    public DispatchedTotalsDialog(JFrame parent, boolean modal) {
        // The parent and modal flag go straight to JDialog.
        super(parent, modal);
        initComponents();
        updateExportState();
        // Shown only after the components exist and the export state is set, so the window never
        // appears with Export briefly enabled.
        UtilI.showWindow(this);
    }

    /**
     * Runs once in the constructor, which disables Export, and again after each successful query.
     */
    private void updateExportState() {
        btnExport.setEnabled(reportViewer != null);
    }

    /**
     * Builds the layout: the options panel sits at NORTH and the totals table at CENTER. The
     * filter panel uses absolute coordinates, so each filter's checkbox, field and button share a
     * y value: 36 for client, 63 for customer type, 90 for period, 117 for seller and 144 for
     * category.
     */
    private void initComponents() {
        priceViewGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        totalsPanel = new javax.swing.JPanel();
        tableScroll = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();
        optionsPanel = new javax.swing.JPanel();
        filterPanel = new javax.swing.JPanel();
        btnCategory = new javax.swing.JButton();
        btnClient = new javax.swing.JButton();
        clientField = new javax.swing.JTextField();
        btnPeriod = new javax.swing.JButton();
        periodField = new javax.swing.JTextField();
        vehicleField = new javax.swing.JTextField();
        categoryCheck = new javax.swing.JCheckBox();
        periodCheck = new javax.swing.JCheckBox();
        clientCheck = new javax.swing.JCheckBox();
        orderCombo = new javax.swing.JComboBox<>();
        orderLabel = new javax.swing.JLabel();
        priceViewLabel = new javax.swing.JLabel();
        withoutIvaRadio = new javax.swing.JRadioButton();
        withIvaRadio = new javax.swing.JRadioButton();
        buttonPanel = new javax.swing.JPanel();
        btnSearch = new javax.swing.JButton();
        btnExport = new javax.swing.JButton();
        customerTypeField = new javax.swing.JTextField();
        customerTypeCheck = new javax.swing.JCheckBox();
        btnCustomerType = new javax.swing.JButton();
        btnSeller = new javax.swing.JButton();
        sellerCheck = new javax.swing.JCheckBox();
        sellerField = new javax.swing.JTextField();
        unbilledCheck = new javax.swing.JCheckBox();
        summaryScroll = new javax.swing.JScrollPane();
        summaryTable = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de Totales Despachados por Vehículo");
        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        totalsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Montos por Vehículo", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        totalsPanel.setLayout(new java.awt.BorderLayout());

        // Both tables start with no rows or columns; UtilI.fillTable supplies their content after
        // a query.
        totalsTable.setModel(new javax.swing.table.DefaultTableModel(
        new Object [][] {

        },
        new String [] {

        }
    ));
    // mouseClicked forwards double-clicks on this table to openVehicleDetail.
    totalsTable.addMouseListener(this);
    tableScroll.setViewportView(totalsTable);

    totalsPanel.add(tableScroll, java.awt.BorderLayout.CENTER);

    mainPanel.add(totalsPanel, java.awt.BorderLayout.CENTER);

    optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Total", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
    optionsPanel.setPreferredSize(new java.awt.Dimension(673, 263));
    optionsPanel.setLayout(new java.awt.BorderLayout());

    filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    btnCategory.setText("...");
    // Every button uses this dialog as its listener, and actionPerformed tells them apart by
    // source identity.
    btnCategory.addActionListener(this);
    filterPanel.add(btnCategory, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 144, -1, -1));

    btnClient.setText("...");
    btnClient.addActionListener(this);
    filterPanel.add(btnClient, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 36, -1, -1));

    // The read-only fields change only through the picker methods, which keeps the shown text in
    // step with the stored filter object.
    clientField.setEditable(false);
    filterPanel.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 279, -1));

    btnPeriod.setText("...");
    btnPeriod.addActionListener(this);
    filterPanel.add(btnPeriod, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 90, -1, -1));

    periodField.setEditable(false);
    filterPanel.add(periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 171, -1));

    vehicleField.setEditable(false);
    filterPanel.add(vehicleField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 279, -1));

    categoryCheck.setText("Categoría");
    // Every filter checkbox shares itemStateChanged, which undoes a check when its filter has no
    // value yet.
    categoryCheck.addItemListener(this);
    filterPanel.add(categoryCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

    periodCheck.setText("Período");
    periodCheck.addItemListener(this);
    filterPanel.add(periodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

    clientCheck.setText("Cliente");
    clientCheck.addItemListener(this);
    filterPanel.add(clientCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

    // runQuery sends the selected index to the report service, so 0 is amount, 1 is plate and 2 is
    // name. Reordering these items changes what the query receives.
    orderCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Monto", "Vehículo(patente)", "Vehículo(nombre)" }));
    filterPanel.add(orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 170, -1));

    orderLabel.setText("Ordenamiento");
    filterPanel.add(orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

    priceViewLabel.setText("Vista de Precios");
    filterPanel.add(priceViewLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 171, -1, -1));

    // The button group keeps exactly one price view selected, and the default is without IVA.
    priceViewGroup.add(withoutIvaRadio);
    withoutIvaRadio.setSelected(true);
    withoutIvaRadio.setText("sin iva");
    filterPanel.add(withoutIvaRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 171, -1, -1));

    priceViewGroup.add(withIvaRadio);
    withIvaRadio.setText("con iva");
    filterPanel.add(withIvaRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 171, -1, -1));

    buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

    btnSearch.setText("Consultar");
    btnSearch.addActionListener(this);
    buttonPanel.add(btnSearch);

    btnExport.setText("Exportar");
    btnExport.addActionListener(this);
    buttonPanel.add(btnExport);

    filterPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 207, 270, 27));

    customerTypeField.setEditable(false);
    filterPanel.add(customerTypeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 171, -1));

    customerTypeCheck.setText("Tipo Cliente");
    customerTypeCheck.addItemListener(this);
    filterPanel.add(customerTypeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

    btnCustomerType.setText("...");
    btnCustomerType.addActionListener(this);
    filterPanel.add(btnCustomerType, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

    btnSeller.setText("...");
    btnSeller.addActionListener(this);
    filterPanel.add(btnSeller, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 117, -1, -1));

    sellerCheck.setText("Vendedor");
    sellerCheck.addItemListener(this);
    filterPanel.add(sellerCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

    sellerField.setEditable(false);
    filterPanel.add(sellerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 279, -1));

    unbilledCheck.setText("sin facturar");
    // This box has no listener and no value behind it; runQuery reads its state directly.
    filterPanel.add(unbilledCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(333, 189, -1, -1));

    optionsPanel.add(filterPanel, java.awt.BorderLayout.WEST);

    summaryScroll.setPreferredSize(new java.awt.Dimension(225, 402));

    summaryTable.setModel(new javax.swing.table.DefaultTableModel(
    new Object [][] {

    },
    new String [] {

    }
  ));
  summaryScroll.setViewportView(summaryTable);

  optionsPanel.add(summaryScroll, java.awt.BorderLayout.EAST);

  mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

  getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

  pack();
    }

    /**
     * Routes each button to its handler by reference comparison; any other source is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == btnCategory) {
            chooseCategory(event);
        } else if (event.getSource() == btnClient) {
            chooseClient(event);
        } else if (event.getSource() == btnPeriod) {
            choosePeriod(event);
        } else if (event.getSource() == btnSearch) {
            runQuery(event);
        } else if (event.getSource() == btnExport) {
            exportReport(event);
        } else if (event.getSource() == btnCustomerType) {
            chooseCustomerType(event);
        } else if (event.getSource() == btnSeller) {
            chooseSeller(event);
        }
    }

    /**
     * Fires on both select and deselect. Each handler acts only when its filter value is null, so
     * unchecking always works and checking an unset filter is reverted at once.
     */
    @Override
    public void itemStateChanged(ItemEvent event) {
        if (event.getSource() == categoryCheck) {
            resetCategoryCheck(event);
        } else if (event.getSource() == periodCheck) {
            resetPeriodCheck(event);
        } else if (event.getSource() == clientCheck) {
            resetClientCheck(event);
        } else if (event.getSource() == customerTypeCheck) {
            resetCustomerTypeCheck(event);
        } else if (event.getSource() == sellerCheck) {
            resetSellerCheck(event);
        }
    }

    /**
     * Only clicks on the totals table matter here.
     */
    @Override
    public void mouseClicked(java.awt.event.MouseEvent event) {
        if (event.getSource() == totalsTable) {
            openVehicleDetail(event);
        }
    }

    /**
     * The remaining MouseListener methods must exist but are left empty.
     */
    @Override
    public void mouseEntered(java.awt.event.MouseEvent evt) {
    }

    @Override
    public void mouseExited(java.awt.event.MouseEvent evt) {
    }

    @Override
    public void mousePressed(java.awt.event.MouseEvent evt) {
    }

    @Override
    public void mouseReleased(java.awt.event.MouseEvent evt) {
    }

    /**
     * Both fields are checked because a category filter can be either a Category or a Subcategory.
     */
    private void resetCategoryCheck(ItemEvent event) {
        if ((vehicle == null) && (category == null)) {
            categoryCheck.setSelected(false);
        }
    }

    private void resetPeriodCheck(ItemEvent event) {
        if (period == null) {
            periodCheck.setSelected(false);
        }
    }

    private void resetClientCheck(ItemEvent event) {
        if (client == null) {
            clientCheck.setSelected(false);
        }
    }

    /**
     * Reached only with Export enabled, which means reportViewer is non-null. The file name is
     * fixed, and any failure is shown to the user.
     */
    private void exportReport(ActionEvent event) {
        try {
            reportViewer.exportar(this, "Informe_TotDespachadosPorVehiculo.html");
        } catch (Exception exception) {
            UtilI.showError(this, exception);
        }
    }

    /**
     * The picker's result is read right after construction. A null result means nothing was
     * chosen, and the earlier selection stays as it was.
     */
    private void chooseCategory(ActionEvent event) {
        // selecciono vehiculo con dialogbox
        CategoryTreeDialog dlg = new CategoryTreeDialog(this, true);

        // si seleccionó
        if (dlg.getSelected() == null) {
            return;
        }

        // si selecciono categoria de vehiculos
        if (dlg.isCategoryNode()) {
            // When the dialog reports a category node, its selection is stored as a Category;
            // otherwise it is stored as a Subcategory. The other field is nulled so runQuery sees
            // only one.
            vehicle = (Category) dlg.getSelected();
            category = null;
        } else {
            category = (Subcategory) dlg.getSelected();
            vehicle = null;
        }

        // The value is stored before the box is checked, so the item listener finds it non-null
        // and keeps the check.
        vehicleField.setText(dlg.getSelectedText());
        categoryCheck.setSelected(true);
    }

    private void choosePeriod(ActionEvent event) {
        // select the period from the dialogbox
        VObtPeriodo periodDialog = new VObtPeriodo(this, null, period);

        // si seleccionaron un periodo
        if (periodDialog.get() == null) {
            return;
        }

        period = periodDialog.get();
        // Shows the period through its string conversion.
        periodField.setText("" + period);
        periodCheck.setSelected(true);
    }

    private void chooseClient(ActionEvent event) {
        // As with the other pickers, a null result leaves the previous client in place.
        ClientSelectDialog clientPicker = new ClientSelectDialog(this, true, true);

        // if they selected one
        if (clientPicker.getResult() == null) {
            return;
        }

        client = (Client) clientPicker.getResult();
        clientField.setText(client.name);
        // Checked only after client is assigned, so resetClientCheck does not undo it.
        clientCheck.setSelected(true);
    }

    // doble click sobre una fila de la tabla
    private void openVehicleDetail(MouseEvent event) {
        // Acts only on a click count of exactly 2; single clicks and triple clicks are ignored.
        if (event.getClickCount() != 2) {
            return;
        }

        // getSelectedRow returns -1 when no row is selected.
        int rowIndex = totalsTable.getSelectedRow();
        if (rowIndex == -1) {
            return;
        }

        // abro el detalle del vehículo seleccionado
        int vehicleId = (Integer) reportViewer.getExtra(rowIndex, "IdVehiculo");
        if (vehicleId > 0) {
            new VehicleBasicDialog(this, false, vehicleId, false);
        }
    }

    /**
     * Collects each filter as -1 or null when its checkbox is clear. For example, with the
     * category box checked and a Subcategory with id 7 selected, vid stays -1 and catID becomes 7.
     * The checkbox handlers uncheck any box whose value is null, so a checked box has a value to
     * dereference.
     */
    private void runQuery(ActionEvent event) {
        int vid = -1;
        int catID = -1;
        if (categoryCheck.isSelected()) {
            if (vehicle != null) {
                vid = vehicle.id;
            } else {
                catID = this.category.id;
            }
        }
        Periodo per = null;
        int cli = -1;
        if (periodCheck.isSelected()) {
            per = period;
        }
        if (clientCheck.isSelected()) {
            cli = client.id;
        }
        int custType = -1;
        if (customerTypeCheck.isSelected()) {
            custType = customerType.id;
        }
        int selID = -1;
        if (sellerCheck.isSelected()) {
            selID = seller.id;
        }
        // One of two price constants is sent, depending on the radio group.
        int priceView = DocumentTypes.PRICE_WITHOUT_IVA;
        if (withIvaRadio.isSelected()) {
            priceView = DocumentTypes.PRICE_WITH_IVA;
        }

        try {
            // If this throws, the error is shown and the method returns before the tables or
            // reportViewer change.
            reportViewer = AppContext.ReportService.dispatchedTotalsByVehicle(
                    AppContext.Session, orderCombo.getSelectedIndex(), per, cli,
                    vid, catID, custType, selID, priceView,
                    unbilledCheck.isSelected());
        } catch (Exception exception) {
            UtilI.showError(this, exception);
            return;
        }

        // muestro reporte
        int[] w1 = {5, 11, 73, 11};
        UtilI.fillTable(totalsTable, w1, reportViewer);

        // muestro resumen
        int[] w2 = {60, 40};
        // The summary table gets its own report from getInfTotales and uses two widths that add up
        // to 100.
        UtilI.fillTable(summaryTable, w2, reportViewer.getInfTotales());

        // Enables Export once a query has produced a report.
        updateExportState();
    }

    private void resetCustomerTypeCheck(ItemEvent event) {
        if (customerType == null) {
            customerTypeCheck.setSelected(false);
        }
    }

    /**
     * The value is taken from a ClientSearchDialog and cast to CustomerType. A null result means
     * the earlier choice is kept.
     */
    private void chooseCustomerType(ActionEvent event) {
        // select the customerType from the dialogbox
        ClientSearchDialog customerTypeDialog = new ClientSearchDialog(this, true);

        // if they selected one
        if (customerTypeDialog.getSelectedItem() == null) {
            return;
        }

        customerType = (CustomerType) customerTypeDialog.getSelectedItem();
        customerTypeField.setText(customerType.name);
        // As with the other pickers, the value is set before the box is checked so the item
        // listener keeps the check.
        customerTypeCheck.setSelected(true);
    }

    private void chooseSeller(ActionEvent event) {
        // The seller is chosen from an EmployeeSelectDialog; a null result keeps the previous
        // seller.
        EmployeeSelectDialog sellerDialog = new EmployeeSelectDialog(this, true, true);

        // if they selected an employee...
        if (sellerDialog.getSelectedEmployee() == null) {
            return;
        }

        seller = sellerDialog.getSelectedEmployee();
        sellerField.setText(seller.name);
        // seller is already non-null here, so resetSellerCheck lets the check stand.
        sellerCheck.setSelected(true);
    }

    /**
     * Like the other reset handlers, it only reverts a check when no seller has been picked.
     */
    private void resetSellerCheck(ItemEvent event) {
        if (seller == null) {
            sellerCheck.setSelected(false);
        }
    }
}
