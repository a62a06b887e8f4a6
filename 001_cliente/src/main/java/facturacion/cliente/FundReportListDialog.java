/*
 * Shows a dialog that lists fund reports from the report service, filtered by an optional period,
 * an optional employee and an unbalanced-only flag, and sorted by the option picked in the combo
 * box. The two "..." buttons open picker dialogs that store the chosen period or employee in
 * fields and tick the matching check box. The check box listeners untick a box whose value was
 * never picked. Consultar reads those fields only when their boxes are ticked, asks the service
 * for the report, and fills both the list table and the totals table from it. Exportar and
 * double-clicking a row then work on the last report loaded.
 */
package facturacion.cliente;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultComboBoxModel;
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
import javax.swing.table.DefaultTableModel;

import facturacion.ent.Employee;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * One class handles its own action, item and mouse events and dispatches on the event source, so
 * any new control must both register this as a listener and get a branch in the matching handler.
 */
public class FundReportListDialog extends JDialog implements 
    ActionListener, ItemListener, MouseListener {

    /**
     * Last period chosen in the period picker; stays null until one is picked, and periodCheck
     * cannot stay ticked while it is null.
     */
    private Periodo selectedEntity;

    /**
     * Last employee chosen in the employee picker; stays null until one is picked, and
     * employeeCheck cannot stay ticked while it is null.
     */
    private Employee selectedEmployee;

    /**
     * Report from the last successful query; null until the first one, and it also holds the
     * hidden "Id" value behind each row.
     */
    private Informe listData;

    private JButton consultButton;
    private JButton employeeButton;
    private JButton exportButton;
    private JButton selectEntityButton;

    private JCheckBox unbalancedOnlyCheck;

    private JComboBox orderCombo;
    private JCheckBox employeeCheck;
    private JCheckBox periodCheck;
    private JLabel orderLabel;

    private JPanel mainPanel;
    private JPanel topPanel;
    private JPanel listPanel;
    private JPanel filterPanel;

    private JScrollPane optionsScroll;
    private JScrollPane listScroll;

    private JTable reportTable;
    private JTable totalsTable;

    private JTextField employeeField;
    private JTextField periodField;

    /**
     * Components are built before updateButtonStates runs, because that method touches
     * exportButton; the window is shown last, once its state is set.
     */
    public FundReportListDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        updateButtonStates();
        UtilI.showWindow(this);
    }

    /**
     * Export is only possible after a query has succeeded; a failed query leaves the earlier
     * report in place, so it stays exportable.
     */
    private void updateButtonStates() {
        exportButton.setEnabled(listData != null);
    }

    private void initComponents() {
        mainPanel = new JPanel();
        topPanel = new JPanel();
        optionsScroll = new JScrollPane();
        totalsTable = new JTable();
        filterPanel = new JPanel();
        employeeButton = new JButton();
        employeeField = new JTextField();
        selectEntityButton = new JButton();
        periodField = new JTextField();
        orderCombo = new JComboBox<>();
        orderLabel = new JLabel();
        employeeCheck = new JCheckBox();
        periodCheck = new JCheckBox();
        unbalancedOnlyCheck = new JCheckBox();
        consultButton = new JButton();
        exportButton = new JButton();
        listPanel = new JPanel();
        listScroll = new JScrollPane();
        reportTable = new JTable();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Rendiciones de Fondos");
        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());
        topPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        topPanel.setPreferredSize(new java.awt.Dimension(484, 190));
        topPanel.setLayout(new java.awt.BorderLayout());
        optionsScroll.setPreferredSize(new java.awt.Dimension(234, 402));
        totalsTable.setModel(new DefaultTableModel(new Object [][] {}, new String [] {}));
        optionsScroll.setViewportView(totalsTable);
        topPanel.add(optionsScroll, java.awt.BorderLayout.EAST);
        filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        employeeButton.setText("...");
        employeeButton.addActionListener(this);
        filterPanel.add(employeeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 63, -1, -1));
        employeeField.setEditable(false);
        filterPanel.add(employeeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 63, 279, -1));
        selectEntityButton.setText("...");
        selectEntityButton.addActionListener(this);
        filterPanel.add(selectEntityButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 36, -1, -1));
        periodField.setEditable(false);
        filterPanel.add(periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 36, 171, -1));
        orderCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Fecha->Folio", "Fecha->Empleado", "Empleado->Fecha", "Monto" }));
        filterPanel.add(orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 9, 207, -1));
        orderLabel.setText("Ordenamiento");
        filterPanel.add(orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));
        employeeCheck.setText("Empleado");
        employeeCheck.addItemListener(this);
        filterPanel.add(employeeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));
        periodCheck.setText("Per\u00edodo");
        periodCheck.addItemListener(this);
        filterPanel.add(periodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));
        unbalancedOnlyCheck.setText("S\u00f3lo sin Cuadrar");
        filterPanel.add(unbalancedOnlyCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));
        consultButton.setText("Consultar");
        consultButton.addActionListener(this);
        filterPanel.add(consultButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 135, -1, -1));
        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        filterPanel.add(exportButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 135, -1, -1));
        topPanel.add(filterPanel, java.awt.BorderLayout.WEST);
        mainPanel.add(topPanel, java.awt.BorderLayout.NORTH);
        listPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Listado de Rendiciones", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        listPanel.setLayout(new java.awt.BorderLayout());
        reportTable.setModel(new DefaultTableModel(new Object [][] {}, new String [] {}));
        reportTable.addMouseListener(this);
        listScroll.setViewportView(reportTable);
        listPanel.add(listScroll, java.awt.BorderLayout.CENTER);
        mainPanel.add(listPanel, java.awt.BorderLayout.CENTER);
        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Both "..." buttons, Consultar and Exportar all register this listener, so the source
        // decides which handler runs.
        if (e.getSource() == employeeButton) {
            chooseEmployee(e);
        } 

        else if (e.getSource() == selectEntityButton) {
            chooseEntity(e);
        } 

        else if (e.getSource() == consultButton) {
            onConsultClicked(e);
        } 

        else if (e.getSource() == exportButton) {
            exportHtmlReport(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Fired on every tick and untick, including the ones done in code by the pickers and by
        // the guard methods.
        if (e.getSource() == employeeCheck) {
            onEmployeeToggled(e);
        } 

        else if (e.getSource() == periodCheck) {
            onPeriodToggled(e);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == reportTable) {
            openOnDoubleClick(e);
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
     * Opens the fund report under the selected row in a non-modal editor, using the row's hidden
     * "Id" value rather than a visible column.
     */
    private void openOnDoubleClick(MouseEvent e) {
        if (e.getClickCount() != 2) {
            return;
        }
        int row = reportTable.getSelectedRow();
        int id = (Integer) listData.getExtra(row, "Id");
        new FondosRendicionDialog(this, false, id);
    }

    /**
     * Writes the loaded report to an HTML file under a fixed suggested name; any failure is shown
     * in an error dialog.
     */
    private void exportHtmlReport(ActionEvent e) {
        try {
            listData.exportar(this, "Informe_ListadoRendicionesFondos.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    /**
     * Keeps the rule that employeeCheck is ticked only once an employee exists; a user tick with
     * nothing picked is undone at once.
     */
    private void onEmployeeToggled(ItemEvent e) {
        if (selectedEmployee == null) {
            employeeCheck.setSelected(false);
        }
    }

    /**
     * Same guard as for the employee box: with no period picked, the tick is reverted.
     */
    private void onPeriodToggled(ItemEvent e) {
        if (selectedEntity == null) {
            periodCheck.setSelected(false);
        }
    }

    /**
     * The picker opens with the current period preselected; a null result means it was cancelled,
     * and the previous choice is kept.
     */
    private void chooseEntity(ActionEvent e) {
        VObtPeriodo dialog = new VObtPeriodo(
            this, 
            null, 
            selectedEntity
        );
        if (dialog.get() == null) {
            return;
        }
        // The period is stored before the box is ticked, because ticking fires onPeriodToggled,
        // which would untick it again if selectedEntity were still null.
        selectedEntity = dialog.get();
        periodField.setText("" + selectedEntity);
        periodCheck.setSelected(true);
    }

    /**
     * Builds the filter arguments from the boxes. An unticked period box sends null and an
     * unticked employee box sends -1, whatever was picked before. The guards make sure
     * selectedEmployee is set whenever employeeCheck is ticked.
     */
    private void onConsultClicked(ActionEvent e) {
        Periodo dr = null;
        int emp_id = -1;
        if (periodCheck.isSelected()) {
            dr = selectedEntity;
        }
        if (employeeCheck.isSelected()) {
            emp_id = selectedEmployee.id;
        }
        try {
            // The combo index 0 to 3 is sent as the sort option, in the order Fecha->Folio,
            // Fecha->Empleado, Empleado->Fecha, Monto.
            listData = facturacion.app.AppContext.ReportService.listFundReports(
                facturacion.app.AppContext.Session, 
                orderCombo.getSelectedIndex(), 
                dr, 
                emp_id, 
                unbalancedOnlyCheck.isSelected()
            );
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            // On failure the tables keep their old rows and listData keeps the previous report.
            return;
        }
        // The list table gets a seven-entry width array, and the totals table below gets a
        // two-entry one, each together with its data.
        UtilI.fillTable(
            reportTable, 
            new int[] { 36, 11, 10, 11, 11, 11, 10 },
            listData
        );
        // Desplaza la lista hasta las ultimas filas
        listScroll.getViewport().setViewPosition(new Point(0, 1000000));
        // Totals come from a second report carried inside the main one.
        UtilI.fillTable(totalsTable, new int[] { 60, 40 }, listData.getInfTotales());

        // Runs only after success, enabling Exportar the first time a report arrives.
        updateButtonStates();
    }

    /**
     * Same pattern as chooseEntity: a null selection means the picker was cancelled, and the
     * employee is stored before the box is ticked so that onEmployeeToggled accepts the tick.
     */
    private void chooseEmployee(ActionEvent e) {
        EmployeeSelectDialog dialog = new EmployeeSelectDialog(this, true, Employee.DEFAULT_FILTER);
        if (dialog.getSelectedEmployee() == null) {
            return;
        }
        selectedEmployee = dialog.getSelectedEmployee();
        employeeField.setText(
            selectedEmployee.name
        );
        employeeCheck.setSelected(true);
    }

}
