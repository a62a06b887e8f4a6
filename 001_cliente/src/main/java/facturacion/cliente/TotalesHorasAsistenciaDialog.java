/*
 * Queries the report service for attendance hour totals per employee, optionally limited to one
 * employee and/or one period, and shows the rows in a summary table beside a totals table. Events
 * from buttons, checkboxes and the summary table are routed by source to private handlers.
 * consultar stores the result in reportData, which both export and the double-click detail read,
 * and Exportar stays disabled until a query succeeds. The picked employee and period are kept in
 * fields that consultar uses only while their checkboxes are ticked.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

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

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.Employee;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

public class TotalesHorasAsistenciaDialog extends JDialog implements ActionListener, ItemListener, MouseListener {
  public TotalesHorasAsistenciaDialog(JFrame owner, boolean modal) {
    super(owner, modal);
    initComponents();

    // Exportar starts disabled because reportData is still null.
    updateButtons();
    UtilI.showWindow(this);
  }
  
  private void updateButtons() {
    btnExportar.setEnabled(reportData != null);
  }



  private void initComponents() {
    pnlMain = new JPanel();
    pnlTotales = new JPanel();
    scrollResumen = new JScrollPane();
    tablaResumen = new JTable();
    pnlOpciones = new JPanel();
    scrollTotales = new JScrollPane();
    tablaTotales = new JTable();
    pnlFiltros = new JPanel();
    btnEmpleado = new JButton();
    btnPeriodo = new JButton();
    txtEmpleado = new JTextField();
    txtPeriodo = new JTextField();
    chkPeriodo = new JCheckBox();
    chkEmpleado = new JCheckBox();
    lblOrden = new JLabel();
    cmbOrden = new JComboBox();
    pnlBotones = new JPanel();
    btnConsultar = new JButton();
    btnExportar = new JButton();

    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Informe de Totales Horas Asistencia por Empleado");
    pnlMain.setPreferredSize(new Dimension(780, 510));
    pnlMain.setLayout(new BorderLayout());

    pnlTotales.setBorder(BorderFactory.createTitledBorder(null, "Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    pnlTotales.setLayout(new BorderLayout());

    // Starts with no rows or columns; consultar replaces its contents through UtilI.fillTable.
    tablaResumen.setModel(new DefaultTableModel(new Object[][] { }, new String[] { }));
    // Double clicks on a row here open the detail for that employee.
    tablaResumen.addMouseListener(this);
    scrollResumen.setViewportView(tablaResumen);

    pnlTotales.add(scrollResumen, BorderLayout.CENTER);

    pnlMain.add(pnlTotales, BorderLayout.CENTER);

    pnlOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    pnlOpciones.setPreferredSize(new Dimension(493, 165));
    pnlOpciones.setLayout(new BorderLayout());

    scrollTotales.setPreferredSize(new Dimension(230, 402));

    tablaTotales.setModel(new DefaultTableModel(new Object[][] { }, new String[] { }));
    scrollTotales.setViewportView(tablaTotales);

    pnlOpciones.add(scrollTotales, BorderLayout.EAST);

    pnlFiltros.setLayout(new AbsoluteLayout());

    btnPeriodo.setText("...");
    btnPeriodo.addActionListener(this);
    pnlFiltros.add(btnPeriodo, new AbsoluteConstraints(315, 63, -1, -1));

    btnEmpleado.setText("...");
    btnEmpleado.addActionListener(this);
    pnlFiltros.add(btnEmpleado, new AbsoluteConstraints(432, 36, -1, -1));

    // Both text fields are read-only and are filled only from the employee and period pickers.
    txtEmpleado.setEditable(false);
    pnlFiltros.add(txtEmpleado, new AbsoluteConstraints(144, 36, 288, -1));

    txtPeriodo.setEditable(false);
    pnlFiltros.add(txtPeriodo, new AbsoluteConstraints(144, 63, 171, -1));

    chkPeriodo.setText("Per\u00edodo");
    chkPeriodo.addItemListener(this);
    pnlFiltros.add(chkPeriodo, new AbsoluteConstraints(18, 63, -1, -1));

    chkEmpleado.setText("Empleado");
    chkEmpleado.addItemListener(this);
    pnlFiltros.add(chkEmpleado, new AbsoluteConstraints(18, 36, -1, -1));

    lblOrden.setText("Ordenamiento");
    pnlFiltros.add(lblOrden, new AbsoluteConstraints(36, 9, -1, -1));

    cmbOrden.setModel(new DefaultComboBoxModel(new String[] { "Empleado", "Horas" }));
    pnlFiltros.add(cmbOrden, new AbsoluteConstraints(144, 9, 170, -1));

    pnlBotones.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

    btnConsultar.setText("Consultar");
    btnConsultar.addActionListener(this);
    pnlBotones.add(btnConsultar);

    btnExportar.setText("Exportar");
    btnExportar.addActionListener(this);
    pnlBotones.add(btnExportar);

    pnlFiltros.add(pnlBotones, new AbsoluteConstraints(0, 108, 297, 27));

    pnlOpciones.add(pnlFiltros, BorderLayout.WEST);

    pnlMain.add(pnlOpciones, BorderLayout.NORTH);

    getContentPane().add(pnlMain, BorderLayout.CENTER);

    pack();
  }

  /**
   * Compares the event source with each button field; a source that matches none of them is
   * ignored.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == btnPeriodo)
      selectPeriodo(e);
    else if (e.getSource() == btnEmpleado)
      selectEmpleado(e);
    else if (e.getSource() == btnConsultar)
      consultar(e);
    else if (e.getSource() == btnExportar)
      exportar(e);
  }

  /**
   * Fires both for user clicks and for the setSelected calls made after a pick.
   */
  public void itemStateChanged(ItemEvent e) {
    if (e.getSource() == chkPeriodo)
      onPeriodoToggled(e);
    else if (e.getSource() == chkEmpleado)
      onEmpleadoToggled(e);
    
  }

  public void mouseClicked(MouseEvent e) {
    if (e.getSource() == tablaResumen)
      openDetalle(e);
  }

  public void mousePressed(MouseEvent e) {}
  public void mouseReleased(MouseEvent e) {}
  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}

  private void exportar(ActionEvent evt) {
    try { reportData.exportar(this, "Informe_TotalesHorasAsistenciaPorEmpleado.html"); }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
  }

  /**
   * Unticks at once when no employee has been picked, so consultar can read employee.id whenever
   * chkEmpleado is ticked.
   */
  private void onEmpleadoToggled(ItemEvent e) {
    if (employee == null)
      chkEmpleado.setSelected(false);
  }

  private void onPeriodoToggled(ItemEvent e) {
    if (period == null)
      chkPeriodo.setSelected(false);
  }

  /**
   * The current period is handed to the picker as its starting value; a null result keeps the old
   * period and leaves the checkbox as it was.
   */
  private void selectPeriodo(ActionEvent e) {
    VObtPeriodo dialog = new VObtPeriodo(this, null, period);
    if (dialog.get() == null) return;

    period = dialog.get();
    txtPeriodo.setText("" + period);
    // Ticked after period is assigned, so onPeriodoToggled sees a non-null value and keeps the
    // tick.
    chkPeriodo.setSelected(true);
  }

  /**
   * Does no input checks, because both filters come from pickers; -1 and null stand for no
   * employee filter and no period filter. If the service throws, the error is shown and the
   * earlier report stays.
   */
  private void consultar(ActionEvent e) {
    int empleadoID = -1;
    // This local shadows the field and stays null unless the period box is ticked, so an unticked
    // box sends no period even when one was picked.
    Periodo period = null;
    if (chkEmpleado.isSelected()) empleadoID = employee.id;
    if (chkPeriodo.isSelected()) period = this.period;

    // Combo index 0 sorts by Empleado and 1 by Horas, following the combo model order.
    try { reportData = AppContext.ReportService.totalesHorasAsistenciaPorEmpleado(AppContext.Session, cmbOrden.getSelectedIndex(), empleadoID, period); }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }

    // Six width weights, one for each summary column.
    int[] widths = { 11, 41, 9, 13, 13, 13 };
    UtilI.fillTable(tablaResumen, widths, reportData);

    int[] widthsTotals = { 60, 40 };
    // Totals go to the side table in two columns split 60/40.
    UtilI.fillTable(tablaTotales, widthsTotals, reportData.getInfTotales());

    updateButtons();
  }

  private void selectEmpleado(ActionEvent e) {
    EmployeeSelectDialog dialog = new EmployeeSelectDialog(this, true, Employee.DEFAULT_FILTER);
    if (dialog.getSelectedEmployee() == null) return;

    employee = dialog.getSelectedEmployee();
    txtEmpleado.setText(employee.name);

    chkEmpleado.setSelected(true);
  }

  /**
   * Acts only on a double click with a selected row; single clicks and clicks with nothing
   * selected do nothing. The employee id comes from the row's extra value idEmpleado rather than a
   * visible column, so it does not depend on the column layout.
   */
  private void openDetalle(MouseEvent e) {
    int row = tablaResumen.getSelectedRow();
    if (row == -1) return;

    if (e.getClickCount() == 2) {
      int empleadoID = reportData.getExtraInt(row, "idEmpleado");

      EmployeeDetailDialog dialog = new EmployeeDetailDialog(this, false, empleadoID);
    }
  }


  private JButton btnConsultar;
  private JButton btnEmpleado;
  private JButton btnExportar;
  private JButton btnPeriodo;
  private JComboBox cmbOrden;
  private JCheckBox chkEmpleado;
  private JCheckBox chkPeriodo;
  private JLabel lblOrden;
  private JPanel pnlMain;
  private JPanel pnlTotales;
  private JPanel pnlFiltros;
  private JPanel pnlOpciones;
  private JPanel pnlBotones;
  private JScrollPane scrollResumen;
  private JScrollPane scrollTotales;
  private JTable tablaResumen;
  private JTable tablaTotales;
  private JTextField txtEmpleado;
  private JTextField txtPeriodo;

  // SELECTED DATA
  private Employee employee;
  /**
   * Last picked employee and period, kept while their checkboxes are unticked so ticking a box
   * again reuses the earlier pick.
   */
  private Periodo period;

  /**
   * Null until the first successful consultar; each later successful query replaces it.
   */
  private Informe reportData;
}
