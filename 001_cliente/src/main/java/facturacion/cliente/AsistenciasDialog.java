/*
 * Shows a dialog for querying employee attendance records and editing them one row at a time. The
 * filter controls (period, employee, active/inactive/all, sort order) feed consultar, which passes
 * them to AppContext.ReportService.listAttendance. The returned Informe fills the employee table
 * and the totals table, and stays in asistencias as the source for every row action. Register and
 * delete actions read the employee id and date from the selected row, call AppContext.DataAccess,
 * then call recargar to rerun the last successful query. actualizarEstado keeps the buttons in
 * step with the loaded report, the selected row and a permission check.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import reutil.Periodo;
import reutil.Fecha;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.TimePicker;
import reutil.Hora;
import reutil.UtilI;

public class AsistenciasDialog extends JDialog implements ActionListener,
    ItemListener, KeyListener, MouseListener {
  /**
   * periodo is the period chosen in the picker and shown in txtPeriodo; periodoConsulta is the
   * period used by the last successful query (null when the period filter was off), which recargar
   * reuses.
   */
  private Periodo periodo, periodoConsulta;
  private Employee empleado;
  /**
   * Filters of the last successful query, saved by cargarAsistencias only after the report loads;
   * idEmpleadoFiltro is -1 when no employee filter was used.
   */
  private int idEmpleadoFiltro, estadoFiltro;
  /**
   * Report from the last successful query; null until then, which keeps Exportar disabled and
   * makes double-clicks do nothing. Row indexes of tablaEmpleados are used directly as row indexes
   * into this report.
   */
  private Informe asistencias;

  public AsistenciasDialog(JFrame padre, boolean modal) {
    super(padre, modal);
    iniciarComponentes();
    // The period must be set before chkPeriodo is checked below, because checking it fires
    // desactivarPeriodo, which would uncheck the box again while periodo is null.
    periodo = new Periodo(new Fecha(), new Fecha());
    txtPeriodo.setText(periodo + "");
    // Selection changes refresh the button states through this listener, which skips intermediate
    // adjusting events.
    tablaEmpleados.getSelectionModel().addListSelectionListener(
        new AsistenciasSelectionListener(this));
    chkPeriodo.setSelected(true);
    // Runs once before any query, so Exportar and the row buttons start disabled: there is no
    // report and no selected row yet.
    actualizarEstado();
    UtilI.showWindow(this);
  }

  /**
   * Enables Exportar only when a report is loaded and the five row buttons only when a row is
   * selected; package-private so AsistenciasSelectionListener can call it.
   */
  final void actualizarEstado() {
    btnExportar.setEnabled(asistencias != null);
    int fila = tablaEmpleados.getSelectedRow();
    btnHoraEntrada.setEnabled(fila != -1);
    btnHoraSalidaRegistro.setEnabled(fila != -1);
    btnObservacion.setEnabled(fila != -1);
    btnHoraEntradaSalida.setEnabled(fila != -1);
    btnHoraSalida.setEnabled(fila != -1);
    // Permission 616 overrides the selection rule: without it the row buttons stay disabled even
    // with a row selected, while Exportar is unaffected.
    if (!Permiso.ok(616)) {
      btnHoraEntrada.setEnabled(false);
      btnHoraSalidaRegistro.setEnabled(false);
      btnObservacion.setEnabled(false);
      btnHoraEntradaSalida.setEnabled(false);
      btnHoraSalida.setEnabled(false);
    }
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void iniciarComponentes() {
    grupoVer = new javax.swing.ButtonGroup();
    panelPrincipal = new javax.swing.JPanel();
    panelOpciones = new javax.swing.JPanel();
    scrollOpciones = new javax.swing.JScrollPane();
    tablaOpciones = new javax.swing.JTable();
    panelOrden = new javax.swing.JPanel();
    cmbOrden = new javax.swing.JComboBox();
    lblOrden = new javax.swing.JLabel();
    panelConsultar = new javax.swing.JPanel();
    btnConsultar = new javax.swing.JButton();
    btnExportar = new javax.swing.JButton();
    chkPeriodo = new javax.swing.JCheckBox();
    txtPeriodo = new javax.swing.JTextField();
    btnPeriodo = new javax.swing.JButton();
    chkEmpleado = new javax.swing.JCheckBox();
    txtEmpleado = new javax.swing.JTextField();
    btnEmpleado = new javax.swing.JButton();
    panelVer = new javax.swing.JPanel();
    radioActivos = new javax.swing.JRadioButton();
    radioInactivos = new javax.swing.JRadioButton();
    radioTodos = new javax.swing.JRadioButton();
    lblVer = new javax.swing.JLabel();
    panelEmpleados = new javax.swing.JPanel();
    scrollEmpleados = new javax.swing.JScrollPane();
    tablaEmpleados = new javax.swing.JTable();
    panelAcciones = new javax.swing.JPanel();
    panelBorrar = new javax.swing.JPanel();
    lblBorrar = new javax.swing.JLabel();
    btnHoraEntradaSalida = new javax.swing.JButton();
    btnHoraSalida = new javax.swing.JButton();
    panelRegistrar = new javax.swing.JPanel();
    lblRegistrar = new javax.swing.JLabel();
    btnHoraEntrada = new javax.swing.JButton();
    btnHoraSalidaRegistro = new javax.swing.JButton();
    btnObservacion = new javax.swing.JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Asistencias");

    panelPrincipal.setPreferredSize(new java.awt.Dimension(770, 510));
    panelPrincipal.setLayout(new java.awt.BorderLayout());

    panelOpciones.setBorder(javax.swing.BorderFactory.createTitledBorder(null,
        "Opciones y Totales",
        javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
        javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font(
            "Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
    panelOpciones.setPreferredSize(new java.awt.Dimension(484, 168));
    panelOpciones.setLayout(new java.awt.BorderLayout());

    scrollOpciones.setPreferredSize(new java.awt.Dimension(235, 402));

    // Both tables start with empty models; UtilI.fillTable replaces their contents after each
    // query.
    tablaOpciones.setModel(new javax.swing.table.DefaultTableModel(
        new Object[][] {}, new String[] {}));
    scrollOpciones.setViewportView(tablaOpciones);

    panelOpciones.add(scrollOpciones, java.awt.BorderLayout.EAST);

    panelOrden.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    // The combo index, not its text, is passed to listAttendance as the sort order: 0 is
    // Fecha->Empleado, 1 is Empleado->Fecha.
    cmbOrden.setModel(new javax.swing.DefaultComboBoxModel(new String[] {
        "Fecha->Empleado", "Empleado->Fecha" }));
    panelOrden.add(cmbOrden, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 216, -1));

    lblOrden.setText("Ordenamiento");
    panelOrden.add(lblOrden, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

    panelConsultar.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,
        5, 2));

    btnConsultar.setText("Consultar");
    btnConsultar.addActionListener(this);
    panelConsultar.add(btnConsultar);

    btnExportar.setText("Exportar");
    btnExportar.addActionListener(this);
    panelConsultar.add(btnExportar);

    panelOrden.add(panelConsultar, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 117, 468,
        27));

    chkPeriodo.setText("Período");
    // The item listeners on both checkboxes uncheck them again when no value has been picked yet.
    chkPeriodo.addItemListener(this);
    panelOrden.add(chkPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

    txtPeriodo.setEditable(false);
    panelOrden.add(txtPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 171, -1));

    btnPeriodo.setText("...");
    btnPeriodo.addActionListener(this);
    panelOrden.add(btnPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 36,
        -1, -1));

    chkEmpleado.setText("Empleado");
    chkEmpleado.addItemListener(this);
    panelOrden
        .add(chkEmpleado, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

    txtEmpleado.setEditable(false);
    panelOrden.add(txtEmpleado, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63,
        288, -1));

    btnEmpleado.setText("...");
    btnEmpleado.addActionListener(this);
    panelOrden.add(btnEmpleado, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 63,
        -1, -1));

    panelVer.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING, 5,
        0));

    // The three radio buttons share grupoVer, so only one can be selected at a time; activos
    // starts selected.
    grupoVer.add(radioActivos);
    radioActivos.setSelected(true);
    radioActivos.setText("activos");
    panelVer.add(radioActivos);

    grupoVer.add(radioInactivos);
    radioInactivos.setText("inactivos");
    panelVer.add(radioInactivos);

    grupoVer.add(radioTodos);
    radioTodos.setText("todos");
    panelVer.add(radioTodos);

    panelOrden.add(panelVer, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 85,
        279, 27));

    lblVer.setText("Ver :");
    panelOrden.add(lblVer, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));

    panelOpciones.add(panelOrden, java.awt.BorderLayout.WEST);

    panelPrincipal.add(panelOpciones, java.awt.BorderLayout.NORTH);

    panelEmpleados.setBorder(javax.swing.BorderFactory.createTitledBorder(null,
        "Empleados",
        javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
        javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font(
            "Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
    panelEmpleados.setLayout(new java.awt.BorderLayout());

    tablaEmpleados.setModel(new javax.swing.table.DefaultTableModel(
        new Object[][] {}, new String[] {}));
    // Key and mouse listeners on the table drive the button refresh on key release and the detail
    // dialog on double-click.
    tablaEmpleados.addKeyListener(this);
    tablaEmpleados.addMouseListener(this);
    scrollEmpleados.setViewportView(tablaEmpleados);

    panelEmpleados.add(scrollEmpleados, java.awt.BorderLayout.CENTER);

    panelAcciones.setLayout(new java.awt.BorderLayout());

    lblBorrar.setText("Borrar:");
    panelBorrar.add(lblBorrar);

    btnHoraEntradaSalida.setText("Hora entrada y salida");
    btnHoraEntradaSalida.addActionListener(this);
    panelBorrar.add(btnHoraEntradaSalida);

    btnHoraSalida.setText("Hora salida");
    btnHoraSalida.addActionListener(this);
    panelBorrar.add(btnHoraSalida);

    panelAcciones.add(panelBorrar, java.awt.BorderLayout.WEST);

    lblRegistrar.setText("     Registrar:");
    panelRegistrar.add(lblRegistrar);

    btnHoraEntrada.setText("Hora Entrada");
    btnHoraEntrada.addActionListener(this);
    panelRegistrar.add(btnHoraEntrada);

    btnHoraSalidaRegistro.setText("Hora Salida");
    btnHoraSalidaRegistro.addActionListener(this);
    panelRegistrar.add(btnHoraSalidaRegistro);

    btnObservacion.setText("Observación");
    btnObservacion.addActionListener(this);
    panelRegistrar.add(btnObservacion);

    panelAcciones.add(panelRegistrar, java.awt.BorderLayout.EAST);

    panelEmpleados.add(panelAcciones, java.awt.BorderLayout.SOUTH);

    panelPrincipal.add(panelEmpleados, java.awt.BorderLayout.CENTER);

    getContentPane().add(panelPrincipal, java.awt.BorderLayout.CENTER);

    pack();
  }

  /**
   * Dispatches each button click by comparing the event source with each button; a source matching
   * none of them is ignored.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == btnConsultar)
      consultar(e);
    else if (e.getSource() == btnExportar)
      exportarInforme(e);
    else if (e.getSource() == btnPeriodo)
      seleccionarPeriodo(e);
    else if (e.getSource() == btnEmpleado)
      seleccionarEmpleado(e);
    else if (e.getSource() == btnHoraEntradaSalida)
      borrarHoraEntradaSalida(e);
    else if (e.getSource() == btnHoraSalida)
      borrarHoraSalida(e);
    else if (e.getSource() == btnHoraEntrada)
      registrarHoraEntrada(e);
    else if (e.getSource() == btnHoraSalidaRegistro)
      registrarHoraSalida(e);
    else if (e.getSource() == btnObservacion)
      registrarObservacion(e);
  }

  /**
   * Handlers run on check and uncheck alike; they only force the box off when the matching value
   * is still null.
   */
  public void itemStateChanged(ItemEvent e) {
    if (e.getSource() == chkPeriodo)
      desactivarPeriodo(e);
    else if (e.getSource() == chkEmpleado)
      desactivarEmpleado(e);
  }

  public void keyPressed(KeyEvent e) {}

  public void keyReleased(KeyEvent e) {
    if (e.getSource() == tablaEmpleados)
      alSoltarTecla(e);
  }

  public void keyTyped(KeyEvent e) {}

  public void mouseClicked(MouseEvent e) {
    if (e.getSource() == tablaEmpleados)
      alDobleClic(e);
  }

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

  public void mousePressed(MouseEvent e) {}

  public void mouseReleased(MouseEvent e) {}

  /**
   * Opens the detail dialog only on a double click, after a report is loaded and with a row
   * selected; the employee id comes from the row's idEmpleado extra value via getExtraInt, not
   * from a table cell.
   */
  private void alDobleClic(MouseEvent e) {
    if (e.getClickCount() == 2 && asistencias != null) {
      int fila = tablaEmpleados.getSelectedRow();
      if (fila == -1)
        return;
      new EmployeeDetailDialog(this, false, asistencias.getExtraInt(fila,
          "idEmpleado").intValue(), false);
    }
  }

  /**
   * Refreshes the buttons after each key release on the table, so keyboard navigation updates them
   * too.
   */
  private void alSoltarTecla(KeyEvent e) {
    actualizarEstado();
  }

  /**
   * Only reachable when asistencias is non-null, since actualizarEstado disables Exportar
   * otherwise; any failure is shown in an error dialog.
   */
  private void exportarInforme(ActionEvent e) {
    try {
      asistencias.exportar(this, "Informe_ListadoAsistencias.html");
    } catch (Exception ex) {
      UtilI.showError(this, ex);
    }
  }

  private void consultar(ActionEvent e) {
    Periodo periodo = null;
    if (chkPeriodo.isSelected())
      periodo = this.periodo;
    int idEmpleado = -1;
    // empleado is non-null here, because chkEmpleado can only stay checked after
    // seleccionarEmpleado has stored an employee.
    if (chkEmpleado.isSelected())
      idEmpleado = empleado.id;
    int estado = DocumentTypes.TODOS;
    if (radioActivos.isSelected())
      estado = DocumentTypes.ACTIVOS;
    else if (radioInactivos.isSelected())
      estado = DocumentTypes.INACTIVOS;
    cargarAsistencias(idEmpleado, periodo, estado);
  }

  /**
   * Loads the report and fills both tables; on failure it shows the error and returns early,
   * leaving the previous report, tables and saved filters as they were.
   */
  private void cargarAsistencias(int idEmpleado, Periodo periodo, int estado) {
    try {
      asistencias = AppContext.ReportService.listAttendance(AppContext.Session,
          cmbOrden.getSelectedIndex(), idEmpleado, periodo, estado);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    // Relative widths for the seven report columns; the row actions read the date from column 0
    // and the observation from column 6.
    int[] anchos = { 10, 32, 10, 9, 11, 11, 17 };
    UtilI.fillTable(tablaEmpleados, anchos, asistencias);

    int[] anchos2 = { 60, 40 };
    // The totals come from the same report through getInfTotales and go into the two-column table
    // on the options panel.
    UtilI.fillTable(tablaOpciones, anchos2, asistencias
        .getInfTotales());
    actualizarEstado();
    // The filters are saved only after a successful load, so recargar repeats the last query that
    // worked, not the current state of the controls.
    this.idEmpleadoFiltro = idEmpleado;
    this.periodoConsulta = periodo;
    this.estadoFiltro = estado;
  }

  /**
   * Reruns the last successful query, then reselects the same row index when it still exists.
   * Callers reach this only with a row selected.
   */
  private void recargar() {
    int fila = tablaEmpleados.getSelectedRow();
    cargarAsistencias(idEmpleadoFiltro, periodoConsulta, estadoFiltro);
    if (fila >= 0 && fila < tablaEmpleados.getRowCount())
      tablaEmpleados.setRowSelectionInterval(fila, fila);
  }

  /**
   * Registers an entry time for the selected row's employee on that row's date, then reloads.
   */
  private void registrarHoraEntrada(ActionEvent e) {
    int fila = tablaEmpleados.getSelectedRow();
    if (fila == -1)
      return;
    int idEmpleado = asistencias.getExtraInt(fila, "idEmpleado");
    // The modal picker blocks until it closes; a null time returns with nothing changed.
    TimePicker dialogo = new TimePicker(this, true);
    if (dialogo.getTime() == null)
      return;
    Hora hora = dialogo.getTime();
    // The date comes from column 0 of the same report row that supplied the employee id.
    Fecha fecha = asistencias.getFecha(fila, 0);
    try {
      AppContext.DataAccess.registerEntry(AppContext.Session, fecha, idEmpleado, hora);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    // Reloads only after a successful call; on error the table and its selection stay as they
    // were.
    recargar();
  }

  /**
   * Same flow as registrarHoraEntrada, but the picked time is sent to registerExit.
   */
  private void registrarHoraSalida(ActionEvent e) {
    int fila = tablaEmpleados.getSelectedRow();
    if (fila == -1)
      return;
    int idEmpleado = asistencias.getExtraInt(fila, "idEmpleado");
    TimePicker dialogo = new TimePicker(this, true);
    if (dialogo.getTime() == null)
      return;
    Hora hora = dialogo.getTime();
    Fecha fecha = asistencias.getFecha(fila, 0);
    try {
      AppContext.DataAccess.registerExit(AppContext.Session, fecha, idEmpleado, hora);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    recargar();
  }

  /**
   * Prompts with the row's current observation from column 6 as the starting text; a null answer
   * returns without saving.
   */
  private void registrarObservacion(ActionEvent e) {
    int fila = tablaEmpleados.getSelectedRow();
    if (fila == -1)
      return;
    int idEmpleado = asistencias.getExtraInt(fila, "idEmpleado");
    String nota = UtilI.askText(this, "Observación", asistencias.get(fila, 6) + "");
    if (nota == null)
      return;
    Fecha fecha = asistencias.getFecha(fila, 0);
    try {
      AppContext.DataAccess.addNote(AppContext.Session, fecha, idEmpleado, nota);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    recargar();
  }

  /**
   * Deletes the exit time for the selected row's employee and date; this delete call takes the
   * employee id before the date, the reverse of the register calls.
   */
  private void borrarHoraSalida(ActionEvent e) {
    int fila = tablaEmpleados.getSelectedRow();
    if (fila == -1)
      return;
    int idEmpleado = asistencias.getExtraInt(fila, "idEmpleado");
    Fecha fecha = asistencias.getFecha(fila, 0);
    try {
      AppContext.DataAccess.deleteExit(AppContext.Session, idEmpleado, fecha);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    recargar();
  }

  /**
   * Wired to the "Hora entrada y salida" delete button; calls deleteEntry with the same arguments
   * as borrarHoraSalida, then reloads.
   */
  private void borrarHoraEntradaSalida(ActionEvent e) {
    int fila = tablaEmpleados.getSelectedRow();
    if (fila == -1)
      return;
    int idEmpleado = asistencias.getExtraInt(fila, "idEmpleado");
    Fecha fecha = asistencias.getFecha(fila, 0);
    try {
      AppContext.DataAccess.deleteEntry(AppContext.Session, idEmpleado, fecha);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    recargar();
  }

  /**
   * Keeps the period checkbox from staying checked while no period has been picked.
   */
  private void desactivarPeriodo(ItemEvent e) {
    if (periodo == null)
      chkPeriodo.setSelected(false);
  }

  /**
   * Opens the period picker seeded with the current period; on a non-null result it stores the
   * period, shows it and checks Período so the next query uses it.
   */
  private void seleccionarPeriodo(ActionEvent e) {
    VObtPeriodo dialogo = new VObtPeriodo(this, null, periodo);
    if (dialogo.get() == null)
      return;
    periodo = dialogo.get();
    txtPeriodo.setText(periodo + "");
    chkPeriodo.setSelected(true);
  }

  /**
   * Keeps the employee checkbox from staying checked before an employee has been picked, so
   * consultar never reads empleado while it is null.
   */
  private void desactivarEmpleado(ItemEvent e) {
    if (empleado == null)
      chkEmpleado.setSelected(false);
  }

  /**
   * On a non-null selection it stores the employee, shows the name and checks Empleado so the next
   * query filters by that employee's id.
   */
  private void seleccionarEmpleado(ActionEvent e) {
    EmployeeSelectDialog dialogo = new EmployeeSelectDialog(this, true);
    if (dialogo.getSelectedEmployee() == null)
      return;
    empleado = dialogo.getSelectedEmployee();
    txtEmpleado.setText(empleado.name);
    chkEmpleado.setSelected(true);
  }

  private javax.swing.JButton btnConsultar;

  private javax.swing.JButton btnHoraSalida;

  private javax.swing.JButton btnHoraEntradaSalida;

  private javax.swing.JButton btnPeriodo;

  private javax.swing.JButton btnEmpleado;

  private javax.swing.JButton btnExportar;

  private javax.swing.ButtonGroup grupoVer;

  private javax.swing.JButton btnHoraEntrada;

  private javax.swing.JButton btnObservacion;

  private javax.swing.JButton btnHoraSalidaRegistro;

  private javax.swing.JComboBox cmbOrden;

  private javax.swing.JCheckBox chkEmpleado;

  private javax.swing.JCheckBox chkPeriodo;

  private javax.swing.JLabel lblVer;

  private javax.swing.JLabel lblRegistrar;

  private javax.swing.JLabel lblOrden;

  private javax.swing.JLabel lblBorrar;

  private javax.swing.JPanel panelPrincipal;

  private javax.swing.JPanel panelOpciones;

  private javax.swing.JPanel panelEmpleados;

  private javax.swing.JPanel panelOrden;

  private javax.swing.JPanel panelConsultar;

  private javax.swing.JPanel panelAcciones;

  private javax.swing.JPanel panelBorrar;

  private javax.swing.JPanel panelRegistrar;

  private javax.swing.JPanel panelVer;

  private javax.swing.JScrollPane scrollOpciones;

  private javax.swing.JRadioButton radioActivos;

  private javax.swing.JRadioButton radioInactivos;

  private javax.swing.JRadioButton radioTodos;

  private javax.swing.JScrollPane scrollEmpleados;

  private javax.swing.JTable tablaEmpleados;

  private javax.swing.JTable tablaOpciones;

  private javax.swing.JTextField txtEmpleado;

  private javax.swing.JTextField txtPeriodo;

}
