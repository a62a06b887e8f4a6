/*
 * Shows a dialog that lists fund requests. Period, employee and cost center are optional filters,
 * along with an unsettled-only flag and one of three sort orders, and the dialog shows totals,
 * exports the list to an HTML page and opens a request's dialog on double-click. Each "..." button
 * opens a picker, stores the chosen object, shows its name and ticks its checkbox. The toggle
 * handlers untick any box whose object is still null. runQuery reads the ticked boxes, the sort
 * combo and the unsettled flag, asks the report service for the list, and stores the result in
 * report. The print button, the table fill and the double-click handler all read that report.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.CostCenter;
import facturacion.ent.Employee;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

// Dialogo de listado de solicitudes de fondos con filtros por periodo,
// empleado y centro de costo
public class FundRequestListDialog extends JDialog implements ActionListener, ItemListener, MouseListener
{
    // datos de filtro
    private Periodo period;   // rango de fecha para filtrar
    private Employee employee;	// empleado para filtrar
    private CostCenter costCenter;  // centro de costo para filtrar
    /**
     * Stays null until the first successful runQuery. refreshPrintButton bases the print button's
     * state on it, and openRequestDetail reads row ids from it.
     */
    private Informe report;  // reporte con datos ordenados
    
    // constructor
    public FundRequestListDialog(JFrame owner, boolean modal)
    {
        super(owner,modal);
        buildComponents();
        // report is still null here, so printing stays disabled until a query succeeds.
        refreshPrintButton();
        UtilI.showWindow(this);  // centrando dialogo
    }
    
    // metodo que activa o desactiva el boton de impresion dependiedo
    // de si se ha hecho o no la consulta
    private void refreshPrintButton()
    {
        printButton.setEnabled(report != null);
    }
    
    // creando controles
    private void buildComponents()
    {
        mainPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        optionsScroll = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();
        filterPanel = new javax.swing.JPanel();
        employeeButton = new javax.swing.JButton();
        employeeField = new javax.swing.JTextField();
        periodButton = new javax.swing.JButton();
        costCenterButton = new javax.swing.JButton();
        costCenterField = new javax.swing.JTextField();
        periodField = new javax.swing.JTextField();
        sortOrderCombo = new javax.swing.JComboBox<>();
        sortLabel = new javax.swing.JLabel();
        employeeCheck = new javax.swing.JCheckBox();
        periodCheck = new javax.swing.JCheckBox();
        costCenterCheck = new javax.swing.JCheckBox();
        queryButton = new javax.swing.JButton();
        printButton = new javax.swing.JButton();
        unsettledOnlyCheck = new javax.swing.JCheckBox();
        listPanel = new javax.swing.JPanel();
        listScroll = new javax.swing.JScrollPane();
        listTable = new javax.swing.JTable();
        
        // Closing disposes the dialog, so filters and results are not kept between openings.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Solicitudes de Fondos");
        
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        
        optionsPanel.setLayout(new BorderLayout());
        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new Dimension(484, 217));
        optionsScroll.setPreferredSize(new Dimension(234, 402));
        // Both tables start empty; runQuery fills them.
        totalsTable.setModel(new javax.swing.table.DefaultTableModel(new Object [][] {}, new String [] {}));
        optionsScroll.setViewportView(totalsTable);
        optionsPanel.add(optionsScroll, BorderLayout.EAST);
        
        // Absolute coordinates put the sort combo at y 9, then period, employee and cost center at
        // y 36, 63 and 90, the unsettled checkbox at y 117, and the two buttons at y 162.
        filterPanel.setLayout(new AbsoluteLayout());
        employeeButton.setText("...");
        employeeButton.addActionListener(this);
        filterPanel.add(employeeButton, new AbsoluteConstraints(423, 63, -1, -1));
        employeeField.setEditable(false);
        filterPanel.add(employeeField, new AbsoluteConstraints(144, 63, 279, -1));
        periodButton.setText("...");
        periodButton.addActionListener(this);
        filterPanel.add(periodButton, new AbsoluteConstraints(315, 36, -1, -1));
        costCenterButton.setText("...");
        costCenterButton.addActionListener(this);
        filterPanel.add(costCenterButton, new AbsoluteConstraints(423, 90, -1, -1));
        costCenterField.setEditable(false);
        filterPanel.add(costCenterField, new AbsoluteConstraints(144, 90, 279, -1));
        periodField.setEditable(false);
        filterPanel.add(periodField, new AbsoluteConstraints(144, 36, 171, -1));
        // The selected index, 0 to 2 in this list order, is sent to the service as the sort
        // criterion, so reordering these entries changes what each choice means.
        sortOrderCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Fecha->Empleado", "Empleado->Fecha", "Monto" }));
        filterPanel.add(sortOrderCombo, new AbsoluteConstraints(144, 9, 207, -1));
        sortLabel.setText("Ordenamiento");
        filterPanel.add(sortLabel, new AbsoluteConstraints(27, 9, -1, -1));
        employeeCheck.setText("Empleado");
        employeeCheck.addItemListener(this);
        filterPanel.add(employeeCheck, new AbsoluteConstraints(9, 63, -1, -1));
        periodCheck.setText("Período");
        periodCheck.addItemListener(this);
        filterPanel.add(periodCheck, new AbsoluteConstraints(9, 36, -1, -1));
        costCenterCheck.setText("Centro de Costo");
        costCenterCheck.addItemListener(this);
        filterPanel.add(costCenterCheck, new AbsoluteConstraints(9, 90, -1, -1));
        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        filterPanel.add(queryButton, new AbsoluteConstraints(9, 162, -1, -1));
        printButton.setText("Generar Página para Impresión");
        printButton.addActionListener(this);
        filterPanel.add(printButton, new AbsoluteConstraints(99, 162, -1, -1));
        unsettledOnlyCheck.setText("Ver sólo no rendidas");
        unsettledOnlyCheck.addItemListener(this);
        filterPanel.add(unsettledOnlyCheck, new AbsoluteConstraints(9, 117, -1, -1));
        optionsPanel.add(filterPanel, BorderLayout.WEST);
        mainPanel.add(optionsPanel, BorderLayout.NORTH);
        
        listPanel.setLayout(new BorderLayout());
        listPanel.setBorder(BorderFactory.createTitledBorder(null, "Listado de Solicitudes", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        listTable.setModel(new javax.swing.table.DefaultTableModel(new Object [][] {}, new String [] {}));
        listTable.addMouseListener(this);
        listScroll.setViewportView(listTable);
        listPanel.add(listScroll, BorderLayout.CENTER);
        mainPanel.add(listPanel, BorderLayout.CENTER);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        pack();
    }
    
    // ActionListener Members
    @Override
    public void actionPerformed(ActionEvent ae)
    {
        // Handlers are chosen by comparing the event source with the control fields by identity.
        if (ae.getSource() == employeeButton)
            pickEmployee(ae);
        else if (ae.getSource() == periodButton)
            pickPeriod(ae);
        else if (ae.getSource() == costCenterButton)
            pickCostCenter(ae);
        else if (ae.getSource() == queryButton)
            runQuery(ae);
        else if (ae.getSource() == printButton)
            printReport(ae);
    }

        // ItemListener Members
    @Override
    public void itemStateChanged(ItemEvent ie)
    {
        // The unsettled checkbox is routed to an empty handler; runQuery reads its state directly
        // when the query runs.
        if (ie.getSource() == employeeCheck)
            onEmployeeToggled(ie);
        else if (ie.getSource() == periodCheck)
            onPeriodToggled(ie);
        else if (ie.getSource() == costCenterCheck)
            onCostCenterToggled(ie);
        else if (ie.getSource() == unsettledOnlyCheck)
            onUnsettledToggled(ie);
    }

    // MouseListener Members
    @Override public void mouseEntered(MouseEvent me) {}
    @Override public void mousePressed(MouseEvent me) {}
    @Override public void mouseReleased(MouseEvent me) {}
    @Override public void mouseExited(MouseEvent me) {}
    @Override public void mouseClicked(MouseEvent me)
    {
        if (me.getSource() == listTable)
            openRequestDetail(me);
    }
    
    // Handlers
    private void onUnsettledToggled(ItemEvent ie)
    {
    
    }
    // abre dialogo de solicitud de fondo al dar doble click en una fila
    private void openRequestDetail(MouseEvent me)
    {
        // Double-clicks are the only clicks this method acts on. The first click of the pair has
        // already selected the row that is read next.
        if (me.getClickCount() != 2) return;
        int row = listTable.getSelectedRow();
        // The request id comes from the selected row's "Id" extra value in the current report and
        // is unboxed from Integer before it is passed to the non-modal FundRequestDialog.
        int requestId = (Integer)(report.getExtra(row,"Id"));
        new FundRequestDialog(this, false, requestId);
    }
    
    // manda a imprimir el reporte
    private void printReport(ActionEvent ae)
    {
        try
        {
            // A failed export is shown in an error dialog, and the report is kept.
            report.exportar(this, "Informe_ListadoSolicitudesFondos.html");
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
        }
    }
    
    // metodo llamado al tocarse el cbx de filtro de empleado
    private void onEmployeeToggled(ItemEvent ie)
    {
        // Unticks the box when no employee has been chosen yet, so a ticked box always has a
        // value. The same rule holds for the period and cost center boxes below.
        if (employee == null) employeeCheck.setSelected(false);
    }

    // metodo llamado al tocarse el cbx de filtro de fecha
    private void onPeriodToggled(ItemEvent ie)
    {
        if (period == null) periodCheck.setSelected(false);
    }

    // metodo llamado al tocarse el cbx de filtro de centro de costo
    private void onCostCenterToggled(ItemEvent ie)
    {
        if (costCenter == null) costCenterCheck.setSelected(false);
    }

    
    
    
    
    
    // mostrando dialogo de seleccion de centro de costo
    private void pickCostCenter(ActionEvent ae)
    {
        // A null result keeps the previous cost center. The center is stored before its box is
        // ticked, so onCostCenterToggled keeps the tick.
        CostCenterDialog2 dlg = new CostCenterDialog2(this,true);
        if (dlg.getResult() == null) return;

        costCenter = (CostCenter)dlg.getResult();
        costCenterField.setText(costCenter.name);
        costCenterCheck.setSelected(true);
    }
    // mostrando dialogo de seleccion de periodo
    private void pickPeriod(ActionEvent ae)
    {
        // The current period is passed so the picker can start from it. A cancelled picker returns
        // null and changes nothing.
        VObtPeriodo dlg = new VObtPeriodo(this,null,period);
        if (dlg.get() == null) return;

        period = dlg.get();
        periodField.setText("" + period);
        periodCheck.setSelected(true);
    }
    // ejecuta consulta de acuerdo a filtros para mostar los datos
    // ordenandolos segun el criterio de ordenamiento
    private void runQuery(ActionEvent ae)
    {
        // seteando datos segun validacion habilitadora
        Periodo thePeriod = null;
        // Filters that are not ticked go to the service as -1 or null. cuentaId is never changed
        // here, so it is always sent as -1, the same value the other ids carry when their filter
        // is off.
        int employeeId = -1;
        int centroCostoId = -1;
        int cuentaId = -1;

        if (periodCheck.isSelected()) thePeriod = period;
        // Dereferencing is only reached for ticked boxes, which the toggle handlers keep tied to
        // non-null objects. For example, with only the employee ticked and employee.id = 7, the
        // call gets period null, employee 7 and cost center -1.
        if (employeeCheck.isSelected()) employeeId = employee.id;
        if (costCenterCheck.isSelected()) centroCostoId = costCenter.id;

        // consultando y obteniendo resultado
        try
        {
            // After the session, the arguments are the sort index, the period, the employee id,
            // the account id, the cost center id and the unsettled flag, in that order. On
            // failure, the previous report and tables are left as they were.
            report = AppContext.ReportService.listFundRequests(
            AppContext.Session,sortOrderCombo.getSelectedIndex(),
            thePeriod, employeeId, cuentaId, centroCostoId,
            unsettledOnlyCheck.isSelected());
        }
        catch(Exception ex) { UtilI.showError(this,ex); return; }

        // seteando anchos de columnas del modelo para listado
        int[] cols = { 11, 31, 10, 9, 9, 30 };
        // The list table is filled from the new report, using six values in cols.
        UtilI.fillTable(listTable,cols,report);
        // Sets a very large vertical view offset so the view moves far down, toward the last rows
        // of the list.
        listScroll.getViewport().setViewPosition(new Point(0, 1000000));
        // seteando datos de tabla de totales
        int[] cols2 = { 60, 40 };
        UtilI.fillTable(totalsTable,cols2,report.getInfTotales());
        
        // Enables printing now that a report is stored.
        refreshPrintButton();
    }

    // mostrando dialogo de seleccion de empleado
    private void pickEmployee(ActionEvent ae)
    {
        // This picker is given Employee.SELECT_FILTER as an extra argument. A null result keeps
        // the previous employee, and the employee is stored before its box is ticked.
        EmployeeSelectDialog dlg = 
        new EmployeeSelectDialog(this,true, Employee.SELECT_FILTER);
        if (dlg.getSelectedEmployee() == null) return;

        employee = dlg.getSelectedEmployee();
        employeeField.setText(employee.name);
        employeeCheck.setSelected(true);
    }
    
    private javax.swing.JButton costCenterButton;
    private javax.swing.JButton queryButton;
    private javax.swing.JButton employeeButton;
    private javax.swing.JButton printButton;
    private javax.swing.JButton periodButton;
    private javax.swing.JComboBox sortOrderCombo;
    private javax.swing.JCheckBox costCenterCheck;
    private javax.swing.JCheckBox unsettledOnlyCheck;
    private javax.swing.JCheckBox employeeCheck;
    private javax.swing.JCheckBox periodCheck;
    private javax.swing.JLabel sortLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JPanel listPanel;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JScrollPane optionsScroll;
    private javax.swing.JScrollPane listScroll;
    private javax.swing.JTable listTable;
    private javax.swing.JTable totalsTable;
    private javax.swing.JTextField costCenterField;
    private javax.swing.JTextField employeeField;
    private javax.swing.JTextField periodField;
}
