/*
 * Queries totals requested per employee from the report service, shows them in two tables and can
 * export the last result as HTML. The "..." buttons open picker dialogs that store the chosen
 * employee or period in a field and tick the matching checkbox. The checkbox listeners untick a
 * box again whenever no value has been chosen for it. Consultar reads the ticked filters, the
 * order index and the amount option, and asks the service for an Informe. It fills the main table
 * from that Informe and the side table from its totals section. The export button stays disabled
 * until a query has stored a report.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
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
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Employee;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Listens to its own buttons and checkboxes; actionPerformed and itemStateChanged route each event
 * by comparing its source with the component fields.
 */
public class EmployeeTotalsReportDialog extends JDialog 
        implements ActionListener, ItemListener {

    /**
     * Employee from the last completed pick; stays null until the picker returns a selection, and
     * a later pick replaces it.
     */
    private Employee employee;
    /**
     * Period from the last completed pick; null until the period picker returns a value.
     */
    private Periodo period;
    /**
     * Result of the last successful query. A failed query leaves the previous report here, so
     * export still works on the older data.
     */
    private Informe report;
    
    /**
     * buildUi must run before refreshExportButton, because the export button is created there;
     * showWindow comes last, once every component exists.
     */
    public EmployeeTotalsReportDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        this.buildUi();
        this.refreshExportButton();
        
        UtilI.showWindow(this);
    }

    /**
     * This is the only place that sets whether the export button is enabled; it runs after
     * construction and after each successful query.
     */
    private void refreshExportButton() {
        exportButton.setEnabled(report != null);
    }
    
    /**
     * Puts the totals table in the center and the options panel on top, with the filters on the
     * left at absolute coordinates and the summary table on the right. Listeners are attached
     * here, so no handler can fire before this runs.
     */
    private void buildUi() {
        mainPanel = new JPanel();
        totalsPanel = new JPanel();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();
        optionsPanel = new JPanel();
        optionsScroll = new JScrollPane();
        optionsTable = new JTable();
        filtersPanel = new JPanel();
        periodButton = new JButton();
        employeeButton = new JButton();
        employeeField = new JTextField();
        periodField = new JTextField();
        exportButton = new JButton();
        consultButton = new JButton();
        onlyWithAmountCheck = new JCheckBox();
        periodCheck = new JCheckBox();
        employeeCheck = new JCheckBox();
        orderLabel = new JLabel();
        orderCombo = new JComboBox<String>();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de Totales Solicitados por Empleado");
        
        mainPanel.setPreferredSize(new Dimension(780, 510));
        mainPanel.setLayout(new BorderLayout());

        totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        totalsPanel.setLayout(new BorderLayout());

        // Both tables start with no columns and no rows; query replaces their content through
        // UtilI.fillTable.
        totalsTable.setModel(new DefaultTableModel(
            new Object [][] {
                
            },
            new String [] {

            }
        ));
        totalsScroll.setViewportView(totalsTable);

        totalsPanel.add(totalsScroll, BorderLayout.CENTER);

        mainPanel.add(totalsPanel, BorderLayout.CENTER);

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new Dimension(493, 187));
        optionsPanel.setLayout(new BorderLayout());

        optionsScroll.setPreferredSize(new Dimension(230, 402));

        optionsTable.setModel(new DefaultTableModel(
            new Object [][] {
                
            },
            new String [] {

            }
        ));
        optionsScroll.setViewportView(optionsTable);

        optionsPanel.add(optionsScroll, BorderLayout.EAST);

        filtersPanel.setLayout(new AbsoluteLayout());

        periodButton.setText("...");
        periodButton.addActionListener(this);
        filtersPanel.add(periodButton, new AbsoluteConstraints(315, 63, -1, -1));

        employeeButton.setText("...");
        employeeButton.addActionListener(this);
        filtersPanel.add(employeeButton, new AbsoluteConstraints(432, 36, -1, -1));

        employeeField.setEditable(false);
        filtersPanel.add(employeeField, new AbsoluteConstraints(144, 36, 288, -1));

        periodField.setEditable(false);
        filtersPanel.add(periodField, new AbsoluteConstraints(144, 63, 171, -1));

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        filtersPanel.add(exportButton, new AbsoluteConstraints(108, 126, -1, -1));

        consultButton.setText("Consultar");
        consultButton.addActionListener(this);
        filtersPanel.add(consultButton, new AbsoluteConstraints(18, 126, -1, -1));

        onlyWithAmountCheck.setText("Sólo con monto por rendir");
        filtersPanel.add(onlyWithAmountCheck, new AbsoluteConstraints(18, 90, -1, -1));

        periodCheck.setText("Período");
        periodCheck.addItemListener(this);
        filtersPanel.add(periodCheck, new AbsoluteConstraints(18, 63, -1, -1));

        employeeCheck.setText("Empleado");
        employeeCheck.addItemListener(this);
        filtersPanel.add(employeeCheck, new AbsoluteConstraints(18, 36, -1, -1));

        orderLabel.setText("Ordenamiento");
        filtersPanel.add(orderLabel, new AbsoluteConstraints(36, 9, -1, -1));

        // The selected index, 0 for Empleado and 1 for Monto, is sent to the service as the order
        // code.
        orderCombo.setModel(new DefaultComboBoxModel<String>(new String[] { "Empleado", "Monto" }));
        filtersPanel.add(orderCombo, new AbsoluteConstraints(144, 9, 170, -1));

        optionsPanel.add(filtersPanel, BorderLayout.WEST);

        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);
        pack();
    }

    /**
     * Compares the event source by identity; the four buttons each map to one handler, and any
     * other source is ignored.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == periodButton) {
            choosePeriod(evt);
        } else if (evt.getSource() == employeeButton) {
            chooseEmployee(evt);
        } else if (evt.getSource() == exportButton) {
            exportReport(evt);
        } else if (evt.getSource() == consultButton) {
            query(evt);
        }
    }

    /**
     * Item events arrive when a box is ticked and when it is unticked; the handlers act only to
     * undo a tick that has no stored value behind it.
     */
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == periodCheck) {
            onPeriodToggled(evt);
        } else if (evt.getSource() == employeeCheck) {
            onEmployeeToggled(evt);
        }
    }
    
    /**
     * Reachable only while the export button is enabled, that is, once report has been set; an
     * export failure is shown in an error dialog instead of being thrown.
     */
    private void exportReport(ActionEvent evt) {
        try {
            this.report.exportar(this,
                "Informe_TotalesSolicitadosPorEmpleado.html");
        } catch (Exception err) {
            UtilI.showError(this, err);
        }
    }

    /**
     * Keeps the rule that employeeCheck is ticked only while employee is non-null, and query reads
     * employee.id on that rule. Unticking the box keeps the stored employee for a later tick.
     */
    private void onEmployeeToggled(ItemEvent evt) {
        if (this.employee == null) {
            employeeCheck.setSelected(false);
        }
    }
    
    /**
     * Same rule for the period: a tick with no period stored is undone at once.
     */
    private void onPeriodToggled(ItemEvent evt) {
        if (period == null) {
            periodCheck.setSelected(false);
        }
    }

    /**
     * Opens the period picker seeded with the current period; a null result means cancel and
     * leaves both the period and the checkbox unchanged.
     */
    private void choosePeriod(ActionEvent evt) {
        VObtPeriodo dialog = new VObtPeriodo(this, null, this.period);

        if (dialog.get() == null) return;
        this.period = dialog.get();
        periodField.setText(this.period + "");
        // The period is stored before this tick, so onPeriodToggled finds it set and leaves the
        // box ticked.
        periodCheck.setSelected(true);
    }
    
    /**
     * On a service error it shows the error and returns before the tables or the export button are
     * touched.
     */
    private void query(ActionEvent evt) {
        // -1 for the employee and null for the period are what the service receives when those
        // filters are not ticked.
        int employeeId = -1;
        Periodo period = null;
        
        if (employeeCheck.isSelected()) {
            employeeId = employee.id;
        }
        if (periodCheck.isSelected()) {
            period = this.period;
        }

        try {
            // The arguments are the session, the order index, the employee id or -1, the period or
            // null, and the state of the "Sólo con monto por rendir" box.
            this.report = AppContext.ReportService.getEmployeeTotals(AppContext.Session, 
                orderCombo.getSelectedIndex(), employeeId, period, 
                onlyWithAmountCheck.isSelected());
        } catch (Exception err) {
            UtilI.showError(this, err);
            return;
        }

        // Four widths for the totals table and two for the summary table; each array adds up to
        // 100 (12+66+11+11 and 60+40).
        final int[] TOTALS_COLS_WIDTH = { 12, 66, 11, 11 };
        UtilI.fillTable(totalsTable, TOTALS_COLS_WIDTH, report);
        
        final int[] OPT_COLS_WIDTH = { 60, 40 };
        UtilI.fillTable(optionsTable, OPT_COLS_WIDTH, report.getInfTotales());
        
        this.refreshExportButton();
    }

    /**
     * Opens the employee picker with the default employee filter; a null selection means cancel.
     * The employee is stored before the box is ticked, so onEmployeeToggled keeps the tick.
     */
    private void chooseEmployee(ActionEvent evt) {
        EmployeeSelectDialog dialog = new EmployeeSelectDialog(this, true, 
                Employee.DEFAULT_FILTER);
        
        if (dialog.getSelectedEmployee() == null) return;
        this.employee = dialog.getSelectedEmployee();
        employeeField.setText(this.employee.name);
        
        employeeCheck.setSelected(true);
    }

    /**
     * Components created in buildUi; each is null until buildUi runs.
     */
    private javax.swing.JButton consultButton;
    private javax.swing.JButton periodButton;
    private javax.swing.JButton exportButton;
    private javax.swing.JButton employeeButton;
    private javax.swing.JComboBox orderCombo;
    private javax.swing.JCheckBox onlyWithAmountCheck;
    private javax.swing.JCheckBox employeeCheck;
    private javax.swing.JCheckBox periodCheck;
    private javax.swing.JLabel orderLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel totalsPanel;
    private javax.swing.JPanel filtersPanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JScrollPane optionsScroll;
    private javax.swing.JScrollPane totalsScroll;
    private javax.swing.JTable totalsTable;
    private javax.swing.JTable optionsTable;
    private javax.swing.JTextField employeeField;
    private javax.swing.JTextField periodField;
}
