/*
 * Builds a dialog that lists exit vouchers through AppContext.ReportService, filtered by an
 * optional issue period, warehouse and custodian, and shows the rows and their totals in two
 * tables. A "..." button stores each filter value in a field, and the matching checkbox is forced
 * back off while that field is null, so runQuery can read ids directly. A successful query fills
 * results, which enables export and lets a double-click open the selected voucher in
 * ValeSalidaDialog. Without permission 592 the warehouse filter is locked to the user's own
 * warehouse, and the dialog closes if there is none.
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

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Employee;
import facturacion.ent.Warehouse;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/**
 * Dialogo para generar el informe de listado de vales de salida, en el cual se
 * tiene las opciones de filtrarlos por bodeguero, bodega y periodo de emision.
 * En la parte inferior se muestran los vales listados y en la parte superior
 * sus totales tras generar el reporte. Tambien tiene las opciones de exportar
 * el informe y de ver el reporte de cada vale listado.
 *
 * Se utliza el generador de periodos de tiempo <b>PeriodDialog</b>
 *
 * Se utiliza el cuadro de dialogo de seleccion de Bodegueros
 * <b>EmployeeSelectDialog</b> y el cuadro de dialogo de seleccion de bodegas
 * <b>WarehouseSelectDialog</b>
 *
 * Se utliza la clase de reportes ValeSalidaDialog para mostrar el reporte
 * del vale de salida seleccionado.
 *
 * @see DateRange
 * @see PeriodDialog
 * @see EmployeeSelectDialog
 * @see WarehouseSelectDialog
 * @see ValeSalidaDialog
 * @see ReportData
 */
public class ExitVoucherListDialog extends javax.swing.JDialog implements
        ActionListener, ItemListener, KeyListener, MouseListener {

    /**
     * Holds the period last chosen in VObtPeriodo; it is also handed back to that dialog as its
     * initial value.
     */
    private Periodo period;
    /**
     * Holds the employee chosen in EmployeeSelectDialog, whose id becomes the custodian filter.
     */
    private Employee custodian;
    /**
     * Holds the warehouse chosen by the user, or the user's assigned warehouse when init locks the
     * filter.
     */
    private Warehouse warehouse;
    /**
     * Holds the last successful query result. It is null before any query and unchanged after a
     * failed one.
     */
    private Informe results;

    /** Inicia el cuadro de dialogo. */
    public ExitVoucherListDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        // init either shows the dialog through UtilI.showWindow or disposes it when the warehouse
        // lock can't be applied.
        init();
    }

    private void init() {
        // Components are built before anything reads them; refreshExportState starts with export
        // disabled because results is null.
        initComponents();
        refreshExportState();

        // Sin este permiso solo se listan los vales de la bodega del usuario
        if (!Permiso.ok(592)) {
            try {
                // A failed lookup shows the error and disposes the dialog rather than opening it
                // without the restriction.
                warehouse = AppContext.DataAccess.getUserWarehouse(
                        AppContext.Session, AppContext.Session.idEmpleado);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                setVisible(false);
                dispose();
                return;
            }

            if (warehouse != null) {
                // The filter is shown and ticked, and its checkbox and button are disabled so the
                // restriction can't be changed.
                this.warehouseField.setText(warehouse.name);
                this.warehouseCheckBox.setSelected(true);
                this.warehouseCheckBox.setEnabled(false);
                this.warehouseButton.setEnabled(false);
            } else {
                // Sin bodega asignada no se puede restringir el listado
                UtilI.showError(this, new Exception("El usuario no tiene una bodega asignada"));
                setVisible(false);
                dispose();
                return;
            }
        }
        UtilI.showWindow(this);
    }

    /** Enables or disables the export button according to query results. */
    private void refreshExportState() {
        // Export reads results directly, so the button follows whether a query has succeeded.
        exportButton.setEnabled(results != null);
    }

    /** Builds and lays out the form components. */
    private void initComponents() {
        mainPanel = new JPanel();
        optionsPanel = new JPanel();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();
        filterPanel = new JPanel();
        periodButton = new JButton();
        warehouseField = new JTextField();
        custodianField = new JTextField();
        custodianButton = new JButton();
        warehouseCheckBox = new JCheckBox();
        periodField = new JTextField();
        periodCheckBox = new JCheckBox();
        queryButton = new JButton();
        exportButton = new JButton();
        custodianCheckBox = new JCheckBox();
        warehouseButton = new JButton();
        detailsOnlyCheckBox = new JCheckBox();
        resultsPanel = new JPanel();
        resultsScroll = new JScrollPane();
        resultsTable = new JTable();

        // The preferred sizes below determine the final size through pack().
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Vales de Salida");
        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new java.awt.Dimension(484, 185));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        totalsScroll.setPreferredSize(new java.awt.Dimension(235, 402));
        totalsTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        totalsScroll.setViewportView(totalsTable);

        optionsPanel.add(totalsScroll, java.awt.BorderLayout.EAST);

        // In AbsoluteLayout a -1 width or height means the component's preferred size.
        filterPanel.setLayout(new AbsoluteLayout());

        custodianButton.setText("...");
        custodianButton.addActionListener(this);

        // Buttons sit flush right of their fields: 135 + 243 = 378 for custodian and warehouse,
        // and 135 + 171 = 306 for period.
        filterPanel.add(custodianButton, new AbsoluteConstraints(378, 63, -1, -1));

        // Read-only, so the text changes only through the selection dialogs or the lock in init.
        custodianField.setEditable(false);
        filterPanel.add(custodianField, new AbsoluteConstraints(135, 63, 243, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);

        filterPanel.add(periodButton, new AbsoluteConstraints(306, 9, -1, -1));

        periodField.setEditable(false);
        filterPanel.add(periodField, new AbsoluteConstraints(135, 9, 171, -1));

        custodianCheckBox.setText("Bodeguero");
        // Item events route to itemStateChanged, which unticks a box that has no value behind it.
        custodianCheckBox.addItemListener(this);

        filterPanel.add(custodianCheckBox, new AbsoluteConstraints(9, 63, -1, -1));

        periodCheckBox.setText("Período Emisión");
        periodCheckBox.addItemListener(this);

        filterPanel.add(periodCheckBox, new AbsoluteConstraints(9, 9, -1, -1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);

        // Query and export are placed directly on the filter panel at y 126, x 9 and x 99.
        filterPanel.add(queryButton, new AbsoluteConstraints(9, 126, -1, -1));

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);

        filterPanel.add(exportButton, new AbsoluteConstraints(99, 126, -1, -1));

        warehouseCheckBox.setText("Bodega");
        warehouseCheckBox.addItemListener(this);

        filterPanel.add(warehouseCheckBox, new AbsoluteConstraints(9, 36, -1, -1));

        warehouseField.setEditable(false);
        filterPanel.add(warehouseField, new AbsoluteConstraints(135, 36, 243, -1));

        warehouseButton.setText("...");
        warehouseButton.addActionListener(this);

        filterPanel.add(warehouseButton, new AbsoluteConstraints(378, 36, -1, -1));

        // Ticked by default; its state goes straight to the service in runQuery and it has no
        // listener.
        detailsOnlyCheckBox.setSelected(true);
        detailsOnlyCheckBox.setText("Vales sólo c/detalles");

        filterPanel.add(detailsOnlyCheckBox, new AbsoluteConstraints(9, 90, -1, -1));

        optionsPanel.add(filterPanel, java.awt.BorderLayout.WEST);

        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        resultsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Vales de Salida", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        resultsPanel.setLayout(new java.awt.BorderLayout());

        resultsTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Keyboard and mouse events on the list refresh the export state and open voucher details.
        resultsTable.addKeyListener(this);
        resultsTable.addMouseListener(this);

        resultsScroll.setViewportView(resultsTable);

        resultsPanel.add(resultsScroll, java.awt.BorderLayout.CENTER);

        mainPanel.add(resultsPanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    // Listener de eventos sobre componentes
    public void actionPerformed(ActionEvent evt) {
        // Five buttons share this listener and are told apart by event source.
        if (evt.getSource() == custodianButton) {
            chooseCustodian(evt);
        }
        else if (evt.getSource() == periodButton) {
            choosePeriod(evt);
        }
        else if (evt.getSource() == queryButton) {
            runQuery(evt);
        }
        else if (evt.getSource() == exportButton) {
            exportReport(evt);
        }
        else if (evt.getSource() == warehouseButton) {
            chooseWarehouse(evt);
        }
    }

    // Listener de eventos sobre componentes de seleccion (CheckBoxes)
    public void itemStateChanged(ItemEvent evt) {
        // Only the three filter checkboxes are registered here; detailsOnlyCheckBox is not.
        if (evt.getSource() == custodianCheckBox) {
            onCustodianToggled(evt);
        }
        else if (evt.getSource() == periodCheckBox) {
            onPeriodToggled(evt);
        }
        else if (evt.getSource() == warehouseCheckBox) {
            onWarehouseToggled(evt);
        }
    }

    // Listener de ebentos sobre el teclado
    public void keyPressed(KeyEvent eve) {
    }

    public void keyReleased(KeyEvent eve) {
        // Only the results table is registered for key and mouse events.
        if (eve.getSource() == resultsTable) {
            onResultsKeyReleased(eve);
        }
    }

    public void keyTyped(KeyEvent eve) {
    }

    // Listener de eventos del Mouse
    public void mouseClicked(MouseEvent eve) {
        if (eve.getSource() == resultsTable) {
            openSelectedDetail(eve);
        }
    }

    public void mouseEntered(MouseEvent eve) {
    }

    public void mouseExited(MouseEvent eve) {
    }

    public void mousePressed(MouseEvent eve) {
    }

    public void mouseReleased(MouseEvent eve) {
    }

    private void chooseWarehouse(ActionEvent evt) {
        // The selector is modal and owned by this dialog. When it yields null the current
        // warehouse and field stay as they were.
        WarehouseSelectDialog scd = new WarehouseSelectDialog(this, true);
        if (scd.getResult() != null) {
            warehouse = (Warehouse) scd.getResult();
            warehouseField.setText(warehouse.name);
            // This fires onWarehouseToggled, which leaves the box ticked because warehouse is set.
            warehouseCheckBox.setSelected(true);
        }
    }

    private void onWarehouseToggled(ItemEvent evt) {
        // Enforces the rule that a ticked box implies a warehouse. The nested unticking fires one
        // more event, which does nothing since the box is already clear.
        if (warehouse == null) {
            warehouseCheckBox.setSelected(false);
        }
    }

    private void openSelectedDetail(MouseEvent eve) {
        // Requires a double-click and a loaded result, since the voucher number is read from
        // results.
        if (eve.getClickCount() == 2 && results != null) {
            int rowI = resultsTable.getSelectedRow();
            // -1 means the click left no row selected.
            if (rowI == -1) {
                return;
            }
            // The voucher number is in column 1, looked up by the table row index. For example,
            // the fifth row reads results.get(4, 1).
            int receiptN = (Integer) results.get(rowI, 1);
            // The detail dialog is non-modal, so several vouchers can be opened from the list.
            new ValeSalidaDialog(this, false, receiptN);
        }
    }

    private void onResultsKeyReleased(KeyEvent eve) {
        // A key press doesn't alter results, so export keeps the state of the last query.
        refreshExportState();
    }

    private void exportReport(ActionEvent evt) {
        try {
            // This runs only while export is enabled, which requires a non-null results. Any
            // failure is reported in a dialog.
            results.exportar(this, "Informe_ListadoValesSalida.html");
        } catch (Exception e) {
            UtilI.showError(this, e);
        }
    }

    private void onCustodianToggled(ItemEvent evt) {
        // Without a chosen custodian the box can't stay ticked, protecting the custodian.id read
        // in runQuery.
        if (custodian == null) {
            custodianCheckBox.setSelected(false);
        }
    }

    private void onPeriodToggled(ItemEvent evt) {
        // Without a chosen period the box can't stay ticked, so a ticked box never sends a null
        // period.
        if (period == null) {
            periodCheckBox.setSelected(false);
        }
    }

    private void choosePeriod(ActionEvent evt) {
        // The last period seeds the selector. A null from get() means nothing was chosen and
        // leaves the state as it was.
        VObtPeriodo pd = new VObtPeriodo(this, null, period);
        if (pd.get() == null) {
            return;
        }
        period = pd.get();
        // The field displays the period through its toString.
        periodField.setText("" + period);
        periodCheckBox.setSelected(true);
    }

    private void runQuery(ActionEvent evt) {
        // This local shadows the field so an unticked box sends null regardless of any earlier
        // choice.
        Periodo period = null;
        // -1 is sent for each id filter whose box is unticked.
        int warehouseId = -1;
        int custodianId = -1;

        if (periodCheckBox.isSelected()) {
            period = this.period;
        }
        if (warehouseCheckBox.isSelected()) {
            // Reading warehouse.id relies on onWarehouseToggled never leaving the box ticked with
            // a null warehouse.
            warehouseId = warehouse.id;
        }
        if (custodianCheckBox.isSelected()) {
            custodianId = custodian.id;
        }

        try {
            // If the call throws, the error is shown and the method returns before any table,
            // scroll or export update.
            results = AppContext.ReportService.listExitVouchers(
                    AppContext.Session, period,
                    warehouseId, custodianId,
                    detailsOnlyCheckBox.isSelected());
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // establece las columnas para el listado de resultados
        final int[] resultsWidth = {11, 10, 15, 64};
        UtilI.fillTable(resultsTable, resultsWidth, results);
        // desplaza la vista al final del listado
        resultsScroll.getViewport().setViewPosition(
                new Point(0, 1000000));

        // establece las columnas para la tabla de totales
        final int[] totalsWidth = {60, 40};
        // The totals table takes getInfTotales from the same result, split 60/40.
        UtilI.fillTable(totalsTable, totalsWidth, results.getInfTotales());

        // Export is enabled only after both tables hold the new result.
        refreshExportState();
    }

    private void chooseCustodian(ActionEvent evt) {
        EmployeeSelectDialog cd = new EmployeeSelectDialog(this, true);
        // Cancelling leaves the previous custodian, field text and checkbox as they were.
        if (cd.getSelectedEmployee() == null) {
            return;
        }
        custodian = cd.getSelectedEmployee();
        custodianField.setText(custodian.name);
        // This fires onCustodianToggled, which keeps the box ticked since custodian is now set.
        custodianCheckBox.setSelected(true);
    }
    // Variables declaration
    private javax.swing.JButton warehouseButton;
    /**
     * These fields are created in initComponents, which must run before any listener or init step
     * uses them.
     */
    private javax.swing.JButton custodianButton;
    private javax.swing.JCheckBox warehouseCheckBox;
    private javax.swing.JTextField custodianField;
    private javax.swing.JCheckBox custodianCheckBox;
    private javax.swing.JButton periodButton;
    private javax.swing.JTextField periodField;
    private javax.swing.JButton queryButton;
    private javax.swing.JPanel resultsPanel;
    private javax.swing.JCheckBox periodCheckBox;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JTextField warehouseField;
    private javax.swing.JScrollPane totalsScroll;
    private javax.swing.JCheckBox detailsOnlyCheckBox;
    private javax.swing.JTable totalsTable;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JTable resultsTable;
    private javax.swing.JButton exportButton;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JScrollPane resultsScroll;
// End of variables declaration
}
