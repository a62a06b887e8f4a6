/*
 * Builds a dialog that lists work orders matching optional filters and shows the line items of the
 * selected order. The filters are vehicle, customer, issue period, employee, plate, status,
 * pending invoicing, sort order and a long or short format. runQuery sends them to
 * AppContext.ReportService, keeps the returned Informe in results, and fills ordersTable and
 * totalsTable from it. A settled change of selection in ordersTable reaches loadSelectedOrder
 * through WorkOrderSelectionListener2, which fetches the order by the number in column 1 of
 * results and fills detailsTable. Row indexes of ordersTable are used directly as row indexes into
 * results, here and also when opening an order on double click and when generating PDFs.
 */
package facturacion.cliente;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Vehicle;
import facturacion.ent.WorkOrder5;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 *
 * Ventana que muestra un listado de OT, con detalles de cada una,
 * y un resumen total de valores
 */
public class WorkOrderListDialog2 extends javax.swing.JDialog
implements ActionListener, ItemListener, KeyListener, MouseListener
{
    /**
     * Datos utilizados
     */
    private Vehicle vehicle;
    /**
     * Filter values chosen through the selector dialogs. Each stays null until its chooser returns
     * something, and runQuery reads it only when its checkbox is selected, which the reset
     * handlers allow only once the value is set.
     */
    private Client customer;
    private Periodo issuePeriod;
    private Employee employee;
    /**
     * Datos arrojados por la consulta
     */
    private Informe results;
    /**
     * Orden seleccionada actualmente en la tabla
     */
    private WorkOrder5 selectedOrder = null;

    /** Creates new form WorkOrderListDialog2 */
    public WorkOrderListDialog2(JFrame parent, boolean modal)
    {
        super(parent, modal);
        // Construction ends by building the components, wiring the selection listener, setting
        // button states and displaying the dialog through UtilI.showWindow.
        initialize();
    }

    /**
     * The order here matters: initComponents must create ordersTable and the buttons before the
     * listener is attached and refreshButtons touches them.
     */
    private void initialize()
    {
        initComponents();
        // The listener ignores events whose value is still adjusting, then calls loadSelectedOrder
        // and refreshButtons, so a drag selection loads only once, when it settles.
        ordersTable.getSelectionModel().addListSelectionListener(new facturacion.cliente.WorkOrderSelectionListener2(this));
        refreshButtons();
        plateField.requestFocus();
        UtilI.showWindow(this);
    }

    /**
     * Loads the order shown in the selected row into selectedOrder and refreshes detailsTable;
     * this is called by WorkOrderSelectionListener2. With no query run yet or no row selected, it
     * clears selectedOrder and empties the details.
     */
    final void loadSelectedOrder()
    {
        int row = ordersTable.getSelectedRow();
        if (results == null || row < 0)
        {
            selectedOrder = null;
            fillDetailsTable();
            return;   // no hay ninguna fila seleccionada
        }
        // Buscar la orden de trabajo correspondiente
        int woId = (Integer)results.get(row, 1);
        // Every order listed here is fetched with the WORK_ORDER document type, so the cache check
        // and the fetch both use it.
        int docType = DocumentTypes.WORK_ORDER;
        // Skips the database fetch when the selection settles on the order already loaded. For
        // example, if order 1520 is in selectedOrder and the row for 1520 is selected again,
        // nothing is reloaded and the details stay as they are.
        if (selectedOrder!=null && selectedOrder.number == woId && selectedOrder.documentType == docType)
            return;   // ya está cargado
        // cargar la orden de trabajo desde la BD
        try
        {
            // On success selectedOrder is replaced before the details are refilled, so
            // detailsTable always reflects the order held in selectedOrder.
            selectedOrder = AppContext.CatalogService.getWorkOrder(
                AppContext.Session, woId, docType);
        }
        catch (Exception e)
        {
            // Returning here skips fillDetailsTable, so the previously loaded order and its
            // details remain shown after a failed fetch.
            UtilI.showError(this, e);
            return;
        }
        fillDetailsTable();
    }

    /**
     * Rellenar la tabla de detalles con los ítems de la orden seleccionada
     */
    private void fillDetailsTable()
    {
        // Passes the items of selectedOrder, or null when nothing is loaded, so the same call both
        // fills and clears the details table.
        InvoiceHelper.loadDetailTable(this, detailsTable, (selectedOrder!=null ? selectedOrder.getItems() : null), true);
    }

    /**
     * Recomputes which actions are available: Export needs a completed query and the PDF menu item
     * needs a selected row. It runs after a query, after selection changes and after key releases
     * on the table.
     */
    final void refreshButtons()
    {
        // Enabling is decided first and the permission checks below only ever disable, so a
        // missing permission overrides the state derived from results and the selection.
        exportButton.setEnabled(results!=null);
        int row = ordersTable.getSelectedRow();
        generatePdfItem.setEnabled(row != -1);
        // revisar los permisos disponibles
        if (!reutil.Permiso.ok(2206))
            exportButton.setEnabled(false);
        // Each permission code guards one action. Here 2206 guards export and 828 guards PDF
        // generation; both are checked on every refresh rather than once.
        if (!reutil.Permiso.ok(828))
            generatePdfItem.setEnabled(false);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creates every component first, then configures and places them. The dialog itself is
        // registered as the listener for buttons, checkboxes, the plate field, the orders table
        // and the popup button, and the handlers below dispatch by event source.
        statusGroup = new javax.swing.ButtonGroup();
        popupMenu = new javax.swing.JPopupMenu();
        generatePdfItem = new javax.swing.JMenuItem();
        mainPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        totalsScroll = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();
        filterPanel = new javax.swing.JPanel();
        employeeButton = new javax.swing.JButton();
        customerButton = new javax.swing.JButton();
        customerField = new javax.swing.JTextField();
        periodButton = new javax.swing.JButton();
        periodField = new javax.swing.JTextField();
        employeeField = new javax.swing.JTextField();
        sortCombo = new javax.swing.JComboBox<>();
        sortLabel = new javax.swing.JLabel();
        customerCheck = new javax.swing.JCheckBox();
        periodCheck = new javax.swing.JCheckBox();
        employeeCheck = new javax.swing.JCheckBox();
        buttonPanel = new javax.swing.JPanel();
        queryButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        popupButton = new javax.swing.JButton();
        vehicleCheck = new javax.swing.JCheckBox();
        vehicleField = new javax.swing.JTextField();
        vehicleButton = new javax.swing.JButton();
        statusLabel = new javax.swing.JLabel();
        openRadio = new javax.swing.JRadioButton();
        closedRadio = new javax.swing.JRadioButton();
        pendingInvoiceCheck = new javax.swing.JCheckBox();
        allRadio = new javax.swing.JRadioButton();
        longFormatCheck = new javax.swing.JCheckBox();
        plateCheck = new javax.swing.JCheckBox();
        plateField = new javax.swing.JTextField();
        ordersPanel = new javax.swing.JPanel();
        ordersScroll = new javax.swing.JScrollPane();
        ordersTable = new javax.swing.JTable();
        detailsPanel = new javax.swing.JPanel();
        detailsScroll = new javax.swing.JScrollPane();
        detailsTable = new javax.swing.JTable();

        // The PDF action lives only in popupMenu, which is opened from popupButton on mouse
        // release rather than from a visible button.
        generatePdfItem.setText("Generar PDF para órdenes seleccionadas");
        generatePdfItem.addActionListener(this);
        popupMenu.add(generatePdfItem);

        // Closing the window disposes the dialog, so results and the loaded order go with it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Órdenes de Trabajo");

        mainPanel.setPreferredSize(new java.awt.Dimension(793, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        optionsPanel.setPreferredSize(new java.awt.Dimension(484, 237));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        totalsScroll.setPreferredSize(new java.awt.Dimension(235, 402));

        // The tables start with empty models and get columns and rows only when runQuery or
        // fillDetailsTable fills them.
        totalsTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        totalsScroll.setViewportView(totalsTable);

        optionsPanel.add(totalsScroll, java.awt.BorderLayout.EAST);

        filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        employeeButton.setText("...");
        employeeButton.addActionListener(this);
        filterPanel.add(employeeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 117, -1, -1));

        customerButton.setText("...");
        customerButton.addActionListener(this);
        filterPanel.add(customerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 90, -1, -1));

        customerField.setEditable(false);
        filterPanel.add(customerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 288, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        filterPanel.add(periodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 36, -1, -1));

        periodField.setEditable(false);
        filterPanel.add(periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 171, -1));

        employeeField.setEditable(false);
        filterPanel.add(employeeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 288, -1));

        // runQuery sends the selected index, not the text, to listWorkOrders, so reordering these
        // entries changes which sort is requested: 0 is by number, 1 by employee then number, 2 by
        // customer then number.
        sortCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Número", "Encargado->Número", "Cliente->Número"}));
        filterPanel.add(sortCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 171, -1));

        sortLabel.setText("Ordenamiento");
        filterPanel.add(sortLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        customerCheck.setText("Cliente");
        // Item listeners are attached to the filter checkboxes that depend on a chosen value.
        // pendingInvoiceCheck and longFormatCheck have none and are read only when the query runs.
        customerCheck.addItemListener(this);
        filterPanel.add(customerCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        periodCheck.setText("Período Emisión");
        periodCheck.addItemListener(this);
        filterPanel.add(periodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        employeeCheck.setText("Encargado");
        employeeCheck.addItemListener(this);
        filterPanel.add(employeeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        popupButton.setText("...");
        popupButton.addMouseListener(this);
        buttonPanel.add(popupButton);

        filterPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 180, 270, 27));

        vehicleCheck.setText("Vehículo");
        vehicleCheck.addItemListener(this);
        filterPanel.add(vehicleCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        vehicleField.setEditable(false);
        filterPanel.add(vehicleField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 288, -1));

        vehicleButton.setText("...");
        vehicleButton.addActionListener(this);
        filterPanel.add(vehicleButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 63, -1, -1));

        statusLabel.setText("Estado:");
        filterPanel.add(statusLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 144, -1, -1));

        // The three status radios share one group, so exactly one is selected. runQuery sends only
        // the open and closed flags, so "todas" reaches the service as both flags false.
        statusGroup.add(openRadio);
        openRadio.setText("abiertas");
        filterPanel.add(openRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 144, -1, -1));

        statusGroup.add(closedRadio);
        closedRadio.setText("cerradas");
        filterPanel.add(closedRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 144, -1, -1));

        pendingInvoiceCheck.setText("por facturar");
        filterPanel.add(pendingInvoiceCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 180, -1, -1));

        statusGroup.add(allRadio);
        allRadio.setSelected(true);
        allRadio.setText("todas");
        filterPanel.add(allRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 144, -1, -1));

        longFormatCheck.setText("ver formato largo");
        filterPanel.add(longFormatCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 180, -1, -1));

        // The plate filter starts enabled and its field receives focus in initialize, so typing a
        // plate and pressing Enter is the quickest query path.
        plateCheck.setSelected(true);
        plateCheck.setText("Patente");
        plateCheck.addItemListener(this);
        filterPanel.add(plateCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

        // An ActionEvent from plateField (Enter) goes through actionPerformed to onPlateEntered,
        // which runs the same query as the Consultar button.
        plateField.addActionListener(this);
        filterPanel.add(plateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 99, -1));

        optionsPanel.add(filterPanel, java.awt.BorderLayout.WEST);

        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        ordersPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Órdenes de Trabajo", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        ordersPanel.setLayout(new java.awt.BorderLayout());

        ordersTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        // Key releases refresh the button states, and clicks are checked for a double click that
        // opens the order editor.
        ordersTable.addKeyListener(this);
        ordersTable.addMouseListener(this);
        ordersScroll.setViewportView(ordersTable);

        ordersPanel.add(ordersScroll, java.awt.BorderLayout.CENTER);

        detailsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles de la OT seleccionada", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        detailsPanel.setAlignmentX(0.0F);
        detailsPanel.setAlignmentY(0.0F);
        // The details panel is limited to 155 pixels high, so in the BorderLayout south slot the
        // orders list takes the remaining space.
        detailsPanel.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 155));
        detailsPanel.setMinimumSize(new java.awt.Dimension(35, 155));
        detailsPanel.setPreferredSize(new java.awt.Dimension(464, 120));
        detailsPanel.setLayout(new java.awt.BorderLayout());

        detailsTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        detailsScroll.setViewportView(detailsTable);

        detailsPanel.add(detailsScroll, java.awt.BorderLayout.CENTER);

        ordersPanel.add(detailsPanel, java.awt.BorderLayout.SOUTH);

        mainPanel.add(ordersPanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        // pack sizes the dialog from the preferred sizes set above, mainly mainPanel's 793 by 510.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Code for dispatching events from components to event handlers.

    public void actionPerformed(java.awt.event.ActionEvent evt) {
        // Each source maps to exactly one handler. Both queryButton and plateField end in
        // runQuery, and generatePdfItem is the popup menu entry.
        if (evt.getSource() == employeeButton) {
            chooseEmployee(evt);
        }
        else if (evt.getSource() == customerButton) {
            chooseCustomer(evt);
        }
        else if (evt.getSource() == periodButton) {
            choosePeriod(evt);
        }
        else if (evt.getSource() == queryButton) {
            onQuery(evt);
        }
        else if (evt.getSource() == exportButton) {
            exportReport(evt);
        }
        else if (evt.getSource() == vehicleButton) {
            chooseVehicle(evt);
        }
        else if (evt.getSource() == plateField) {
            onPlateEntered(evt);
        }
        else if (evt.getSource() == generatePdfItem) {
            generatePdfs(evt);
        }
    }

    /**
     * Item events from the four value-based checkboxes go to their reset handlers, while
     * plateCheck only moves focus.
     */
    public void itemStateChanged(java.awt.event.ItemEvent evt) {
        if (evt.getSource() == customerCheck) {
            resetCustomerCheck(evt);
        }
        else if (evt.getSource() == periodCheck) {
            resetPeriodCheck(evt);
        }
        else if (evt.getSource() == employeeCheck) {
            resetEmployeeCheck(evt);
        }
        else if (evt.getSource() == vehicleCheck) {
            resetVehicleCheck(evt);
        }
        else if (evt.getSource() == plateCheck) {
            focusPlateField(evt);
        }
    }

    public void keyPressed(java.awt.event.KeyEvent evt) {
    }

    /**
     * Moving through the table with the keyboard also re-evaluates the PDF item, after the
     * selection listener has already run for the new row.
     */
    public void keyReleased(java.awt.event.KeyEvent evt) {
        if (evt.getSource() == ordersTable) {
            refreshOnKey(evt);
        }
    }

    public void keyTyped(java.awt.event.KeyEvent evt) {
    }

    /**
     * Only clicks on ordersTable are handled; a single click is left to the selection listener.
     */
    public void mouseClicked(java.awt.event.MouseEvent evt) {
        if (evt.getSource() == ordersTable) {
            openOrderOnDoubleClick(evt);
        }
    }

    public void mouseEntered(java.awt.event.MouseEvent evt) {
    }

    public void mouseExited(java.awt.event.MouseEvent evt) {
    }

    public void mousePressed(java.awt.event.MouseEvent evt) {
    }

    /**
     * The popup opens on release over popupButton, at the pointer position relative to that
     * button.
     */
    public void mouseReleased(java.awt.event.MouseEvent evt) {
        if (evt.getSource() == popupButton) {
            showPopup(evt);
        }
    }

    /**
     * Runs on both selection and deselection. If no employee was chosen, a selection is undone,
     * and the second item event this causes finds the box already off and changes nothing.
     */
    private void resetEmployeeCheck(ItemEvent evt)//GEN-FIRST:event_resetEmployeeCheck
    {//GEN-HEADEREND:event_resetEmployeeCheck
// deseleccionar el checkbox si no hay un encargado
        if (employee == null)
        {
            employeeCheck.setSelected(false);
        }
    }//GEN-LAST:event_resetEmployeeCheck

    /**
     * The selector dialog is modal, so its result is read after it closes. A cancelled choice
     * (null) keeps any previous employee and checkbox state.
     */
    private void chooseEmployee(ActionEvent evt)//GEN-FIRST:event_chooseEmployee
    {//GEN-HEADEREND:event_chooseEmployee
        EmployeeSelectDialog dialog = new EmployeeSelectDialog(this, true);
        if (dialog.getSelectedEmployee()==null)
            return;
        employee = dialog.getSelectedEmployee();
        employeeField.setText(employee.name);
        // employee is assigned before the box is checked, so the item event fired here finds a
        // non-null value and resetEmployeeCheck leaves the box selected.
        employeeCheck.setSelected(true);
    }//GEN-LAST:event_chooseEmployee

    private void openOrderOnDoubleClick(MouseEvent evt)//GEN-FIRST:event_openOrderOnDoubleClick
    {//GEN-HEADEREND:event_openOrderOnDoubleClick
        // Requires exactly two clicks and a completed query, because the order number is read from
        // results.
        if (evt.getClickCount()!=2 || results==null)
            return;
        int row = ordersTable.getSelectedRow();
        if (row == -1)
            return;
        // Column 1 of results holds the order number, the same column used by loadSelectedOrder
        // and generatePdfs.
        int orderId = results.getInt(row, 1);
        // The editor is opened non-modal, so several orders can be open while the list stays
        // usable; it is given the same WORK_ORDER type used for fetching.
        new facturacion.cliente.WorkOrderEditor(this, false, orderId, DocumentTypes.WORK_ORDER);
    }//GEN-LAST:event_openOrderOnDoubleClick

    private void refreshOnKey(KeyEvent evt)//GEN-FIRST:event_refreshOnKey
    {//GEN-HEADEREND:event_refreshOnKey
        // Key releases can change the selected row, so the PDF item state is recomputed.
        refreshButtons();
    }//GEN-LAST:event_refreshOnKey

    private void exportReport(ActionEvent evt)//GEN-FIRST:event_exportReport
    {//GEN-HEADEREND:event_exportReport
try
{
    // results is non-null here whenever this runs from the button, since refreshButtons enables
    // Export only after a successful query. "Informe_ListadoOT.html" is the file name offered for
    // the exported report.
    results.exportar(this, "Informe_ListadoOT.html");
}
catch (Exception ex)
{
    UtilI.showError(this, ex);
    return;
}
    }//GEN-LAST:event_exportReport

    /**
     * Same pattern as resetEmployeeCheck: the customer filter cannot stay checked without a chosen
     * customer.
     */
    private void resetCustomerCheck(ItemEvent evt)//GEN-FIRST:event_resetCustomerCheck
    {//GEN-HEADEREND:event_resetCustomerCheck
// deseleccionar el checkbox si no hay un cliente
        if (customer == null)
        {
            customerCheck.setSelected(false);
        }
    }//GEN-LAST:event_resetCustomerCheck

    /**
     * Same pattern for the issue period: the box is forced off while issuePeriod is null.
     */
    private void resetPeriodCheck(ItemEvent evt)//GEN-FIRST:event_resetPeriodCheck
    {//GEN-HEADEREND:event_resetPeriodCheck
// deseleccionar el checkbox si no hay período
        if (issuePeriod == null)
        {
            periodCheck.setSelected(false);
        }
    }//GEN-LAST:event_resetPeriodCheck

    /**
     * The current period is passed to the period dialog as its starting value, and a null result
     * means the choice was cancelled and nothing changes.
     */
    private void choosePeriod(ActionEvent evt)//GEN-FIRST:event_choosePeriod
    {//GEN-HEADEREND:event_choosePeriod
VObtPeriodo dialog = new VObtPeriodo(this, null, issuePeriod);
if (dialog.get()==null)
    return;
issuePeriod = dialog.get();
// The field shows the period's string form, and the period is assigned before the box is checked,
// for the same reason as in chooseEmployee.
periodField.setText("" + issuePeriod);
periodCheck.setSelected(true);
    }//GEN-LAST:event_choosePeriod

    private void onQuery(ActionEvent evt)//GEN-FIRST:event_onQuery
    {//GEN-HEADEREND:event_onQuery
// Shared with onPlateEntered so both triggers run an identical query.
runQuery();
    }//GEN-LAST:event_onQuery

    private void runQuery()
    {
        // commitEdits is called before any filter is read.
        UtilI.commitEdits(this);
        // valores a condicionar
        int vehicleId = -1;
        int customerId = -1;
        int employeeId = -1;
        reutil.Periodo period = null;
        String plate = null;
        // Transmitir datos para realizar la consulta
        if (vehicleCheck.isSelected())
            vehicleId = vehicle.id;
        if (customerCheck.isSelected())
            customerId = customer.id;
        if (periodCheck.isSelected())
            period = issuePeriod;
        if (employeeCheck.isSelected())
            employeeId = employee.id;
        // An empty plate field sends no plate filter even when plateCheck is selected.
        if (plateCheck.isSelected() && plateField.getText().length()>0)
            plate = plateField.getText();
        // enviar los datos para consultar
        try
        {
            // The last argument is the inverse of longFormatCheck: with the long format unchecked,
            // true is sent, asking for the short layout.
            results = AppContext.ReportService.listWorkOrders(AppContext.Session,
                sortCombo.getSelectedIndex(), vehicleId, customerId, period,
                employeeId, plate, openRadio.isSelected(), closedRadio.isSelected(),
                pendingInvoiceCheck.isSelected(), !longFormatCheck.isSelected());
        }
        catch (Exception e)
        {
            // On failure the previous results and tables are left as they were, and the buttons
            // are not refreshed.
            UtilI.showError(this, e);
            return;
        }
        // Mostrar en la tabla de órdenes
        if (longFormatCheck.isSelected())
        {
            // The widths follow the format just requested: 17 entries for the long layout, 10 for
            // the short one, both fitted to a total of 740.
            int[] columns = { 10, 8, 10, 12, 15, 7, 13, 13, 8, 24, 11, 9, 9, 9, 15, 5, 17 };
            UtilI.fillTable(ordersTable, columns, results, 740);
        }
        else
        {
            int[] columns = { 10, 8, 10, 22, 11, 9, 9, 15, 5, 17 };
            UtilI.fillTable(ordersTable, columns, results, 740);
        }
        // desplazarse hasta el final de la tabla de resultados
        ordersScroll.getViewport().setViewPosition(new Point(0, 1000000));
        // totales
        Informe data = results.getInfTotales();
        // The totals come from the same query result as a separate Informe, shown in two columns
        // with widths 60 and 40.
        int[] columns = { 60, 40 };
        UtilI.fillTable(totalsTable, columns, data);
        // actualizar botones
        refreshButtons();
    }

    private void chooseCustomer(ActionEvent evt)//GEN-FIRST:event_chooseCustomer
    {//GEN-HEADEREND:event_chooseCustomer
// A null result means the selection was cancelled and the current customer is kept.
ClientSelectDialog dialog = new ClientSelectDialog(this, true);
if (dialog.getResult()==null)
    return;
// customer is assigned before the box is checked, so resetCustomerCheck sees a value when the item
// event fires.
customer = (Client)dialog.getResult();
customerField.setText(customer.name);
customerCheck.setSelected(true);
    }//GEN-LAST:event_chooseCustomer

    private void chooseVehicle(ActionEvent evt)//GEN-FIRST:event_chooseVehicle
    {//GEN-HEADEREND:event_chooseVehicle
// A cancelled selection keeps the previous vehicle and checkbox state.
VehicleSelectDialog dialog = new VehicleSelectDialog(this, true);
if (dialog.getSelectedVehicle()==null)
    return;
vehicle = (Vehicle)dialog.getSelectedVehicle();
vehicleCheck.setSelected(true);
// conseguir la marca y el modelo
String brand, model;
try
{
    // The vehicle holds only brand and model ids, so both names are looked up to build the plate,
    // brand and model text for vehicleField.
    brand = AppContext.DataAccess.getBrandName(AppContext.Session, vehicle.brandId);
    model = AppContext.DataAccess.getModelName(AppContext.Session, vehicle.modelId);
}
catch (Exception e)
{
    UtilI.showError(this, e);
    return;
}
vehicleField.setText(vehicle.plate + " " + brand + " " + model);
    }//GEN-LAST:event_chooseVehicle

    /**
     * Same pattern for the vehicle: the box cannot stay checked while vehicle is null.
     */
    private void resetVehicleCheck(ItemEvent evt)//GEN-FIRST:event_resetVehicleCheck
    {//GEN-HEADEREND:event_resetVehicleCheck
// deseleccionar el checkbox si no hay un vehículo
        if (vehicle == null)
        {
            vehicleCheck.setSelected(false);
        }
    }//GEN-LAST:event_resetVehicleCheck

    private void focusPlateField(ItemEvent evt)//GEN-FIRST:event_focusPlateField
    {//GEN-HEADEREND:event_focusPlateField
// Checking the plate box moves focus to the field so the plate can be typed immediately;
// unchecking does nothing else.
if (plateCheck.isSelected())
    plateField.requestFocus();
    }//GEN-LAST:event_focusPlateField

    private void onPlateEntered(ActionEvent evt)//GEN-FIRST:event_onPlateEntered
    {//GEN-HEADEREND:event_onPlateEntered
// Enter in the plate field queries with all current filters, not only the plate.
runQuery();
    }//GEN-LAST:event_onPlateEntered

    private void generatePdfs(ActionEvent evt)//GEN-FIRST:event_generatePdfs
    {//GEN-HEADEREND:event_generatePdfs
    // Conseguir los IDs de las OT para imprimir
    int[] rows = UtilI.getSelectedRows(ordersTable);
    // A request for more than 40 rows is rejected before a directory is asked for; exactly 40 is
    // allowed.
    if (rows.length > 40)
    {
        UtilI.showWarning(this, "Ha seleccionado demasiadas filas(" + rows.length + "). Favor seleccionar menos, hasta 40.");
        return;
    }
    // conseguir el directorio dónde guardar
    java.io.File dir = UtilI.chooseDirectory(this, "Donde guardar los archivos PDF?");
    // Cancelling the directory chooser aborts before anything is fetched or written.
    if (dir==null)
        return;
    // Encontrar esas órdenes
    for (int r=0; r<rows.length; r++)
    {
        int row = rows[r];
        // Each selected row is mapped to its order number through results, and the order is
        // fetched fresh rather than reusing selectedOrder.
        int woId = results.getInt(row, 1);
        // cargarla desde la BD
        WorkOrder5 order;
        try
        {
            order = AppContext.CatalogService.getWorkOrder(
                AppContext.Session, woId, DocumentTypes.WORK_ORDER);
            // generar el PDF con esta OT
            WorkOrderPrinter6 printer = new WorkOrderPrinter6(this, null);
            printer.loadWorkOrder(order);
            // A new printer is made for each order, and each file is named after the order number,
            // e.g. order 1520 becomes orden_trabajo_1520.pdf inside the chosen directory.
            printer.exportPdf(dir + File.separator + "orden_trabajo_" + order.number + ".pdf");
        }
        catch (Exception e)
        {
            // The first failure stops the loop and skips the final message; PDFs already written
            // for earlier rows remain.
            UtilI.showError(this, e);
            return;
        }
    }
    // Listo!
    UtilI.showMessage(this, "Listo.");
    }//GEN-LAST:event_generatePdfs

    private void showPopup(MouseEvent evt)//GEN-FIRST:event_showPopup
    {//GEN-HEADEREND:event_showPopup
// The coordinates are relative to the component that received the release, so the menu appears
// where popupButton was clicked.
popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }//GEN-LAST:event_showPopup
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JRadioButton allRadio;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JRadioButton closedRadio;
    private javax.swing.JButton customerButton;
    private javax.swing.JCheckBox customerCheck;
    private javax.swing.JTextField customerField;
    private javax.swing.JScrollPane detailsScroll;
    private javax.swing.JTable detailsTable;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JButton employeeButton;
    private javax.swing.JCheckBox employeeCheck;
    private javax.swing.JTextField employeeField;
    private javax.swing.JButton exportButton;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JMenuItem generatePdfItem;
    private javax.swing.JCheckBox longFormatCheck;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JRadioButton openRadio;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JPanel ordersPanel;
    private javax.swing.JScrollPane ordersScroll;
    /**
     * Its row indexes double as row indexes into results, so the table's rows must stay in the
     * order fillTable wrote them.
     */
    private javax.swing.JTable ordersTable;
    private javax.swing.JCheckBox pendingInvoiceCheck;
    private javax.swing.JCheckBox periodCheck;
    private javax.swing.JButton periodButton;
    private javax.swing.JTextField periodField;
    private javax.swing.JButton popupButton;
    private javax.swing.JPopupMenu popupMenu;
    private javax.swing.JCheckBox plateCheck;
    private javax.swing.JTextField plateField;
    private javax.swing.JButton queryButton;
    private javax.swing.JComboBox<String> sortCombo;
    private javax.swing.JLabel sortLabel;
    private javax.swing.JLabel statusLabel;
    /**
     * Groups openRadio, closedRadio and allRadio so that only one status is selected at a time.
     */
    private javax.swing.ButtonGroup statusGroup;
    private javax.swing.JScrollPane totalsScroll;
    private javax.swing.JTable totalsTable;
    private javax.swing.JButton vehicleButton;
    private javax.swing.JCheckBox vehicleCheck;
    private javax.swing.JTextField vehicleField;
    // End of variables declaration//GEN-END:variables

}
