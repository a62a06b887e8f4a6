/*
 * Swing dialog for creating, viewing, editing and deleting a cuadre, which links an employee's
 * requests (solicitudes) to their rendiciones and records funds for the leftover balance. The
 * field modo controls which buttons actualizarBotones enables, and each button handler moves
 * between those modes. cargar either resets to a blank Cuadre or fetches a stored one, then fills
 * the three tables through llenarTablas and llenarCuentas. The selection listeners call
 * calcularTotales on every settled change, and guardar uses those totals to validate before
 * inserting or updating through AppContext.CatalogService.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import facturacion.ent.CentroCosto;
import facturacion.ent.Cuadre;
import facturacion.ent.CuentaBanco;
import facturacion.ent.Employee;
import facturacion.ent.FondoRendir;
import facturacion.ent.Rendicion;
import facturacion.ent.Solicitud;
import facturacion.app.AppContext;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Acts as its own listener for every button, for key presses on the account table and for the
 * window-closing event.
 */
public class CuadreRendiciones extends javax.swing.JDialog
 implements ActionListener, KeyListener, WindowListener {

  // Attributes

  private Cuadre cuadre;
  // 1 = browsing (empty), 2 = browsing a loaded record, 3 = adding, 4 = modifying
  private int modo = 1;
  /**
   * Stays null until an employee is chosen or a stored cuadre is loaded; while null, no requests
   * or rendiciones are fetched and both tables are shown empty.
   */
  private Employee empleado = null;
  /**
   * Row i of tablaSolicitudes is built from element i, and guardarCuadre uses selected row indices
   * directly as indexes here, so table rows must stay in vector order.
   */
  private Vector solicitudes;
  /**
   * Indexed by selected rows of tablaRendiciones in the same way as solicitudes.
   */
  private Vector rendiciones;
  /**
   * Both totals are rewritten by calcularTotales and are what guardarCuadre validates against.
   */
  private long total_rendir = 0;
  private long total_rendido = 0;
  /**
   * Backing data of the two tables; calcularTotales reads the amounts from their column 2.
   */
  private Informe data_solicitudes, data_rendiciones;

  private javax.swing.JButton botonAgregar;
  private javax.swing.JButton botonAgregarFondo;
  private javax.swing.JButton botonCancelar;
  private javax.swing.JButton botonEliminar;
  private javax.swing.JButton botonEmpleado;
  private javax.swing.JButton botonFolio;
  private javax.swing.ButtonGroup grupoBotones;
  private javax.swing.JButton botonGuardar;
  private javax.swing.JButton botonModificar;
  private javax.swing.JLabel etiquetaTotalRendir;
  private javax.swing.JLabel etiquetaTotalRendido;
  private javax.swing.JLabel etiquetaSaldo;
  private javax.swing.JLabel simboloRendir;
  private javax.swing.JLabel simboloRendido;
  private javax.swing.JLabel simboloSaldo;
  private javax.swing.JLabel etiquetaFecha;
  private javax.swing.JPanel panelPrincipal;
  private javax.swing.JPanel panelFondos;
  private javax.swing.JPanel panelRendiciones;
  private javax.swing.JPanel panelBotones;
  private javax.swing.JScrollPane scrollSolicitudes;
  private javax.swing.JScrollPane scrollRendiciones;
  private javax.swing.JLabel etiquetaDestino;
  private javax.swing.JLabel etiquetaEmpleado;
  private javax.swing.JScrollPane scrollCuentas;
  private javax.swing.JTable tablaCuentas;
  private javax.swing.JTable tablaRendiciones;
  private javax.swing.JTable tablaSolicitudes;
  private javax.swing.JTextField campoEmpleado;
  private javax.swing.JTextField campoFolio;
  private javax.swing.JTextField campoSaldo;
  private javax.swing.JTextField campoTotalRendir;
  private javax.swing.JTextField campoTotalRendido;

  // Constructors

  public CuadreRendiciones( javax.swing.JFrame parent,
                            boolean modal)
  {
    super(parent, modal);
    // An id of -1 makes cargar start from a blank cuadre and leaves the dialog in mode 1.
    initMyComponents(-1);
    UtilI.showWindow(this);
  }

  public CuadreRendiciones( javax.swing.JDialog parent,
                            boolean modal,
                            int id)
  {
    super(parent, modal);
    initMyComponents(id);
    UtilI.showWindow(this);
  }

  /**
   * Components must exist before listeners attach and before cargar fills them; cargar runs while
   * modo is still 1, so loaded totals count every row.
   */
  private void initMyComponents(int id)
  {
    initComponents();

    // With accounts disabled, the balance-destination label, table and add button are hidden.
    etiquetaDestino.setVisible(AppContext.accountsEnabled);
    scrollCuentas.setVisible(AppContext.accountsEnabled);
    botonAgregarFondo.setVisible(AppContext.accountsEnabled);

    tablaSolicitudes.getSelectionModel()
      .addListSelectionListener(new SeleccionSolicitudListener(this));

    tablaRendiciones.getSelectionModel()
      .addListSelectionListener(new SeleccionRendicionListener(this));

    cargar(id);

    // A stored record opens in browse mode 2, which enables Modificar and Eliminar.
    if (id != -1)
      modo = 2;

    actualizarBotones();
  }

  // Methods

  final void actualizarBotones()
  {
    botonAgregar.setEnabled(
      modo == 2 ||
      modo == 1);

    botonCancelar.setEnabled(
      modo == 3 ||
      modo == 4);

    botonModificar.setEnabled(
      modo == 2);

    botonGuardar.setEnabled(
      modo == 3 ||
      modo == 4);

    botonEliminar.setEnabled(
      modo == 2);

    botonFolio.setEnabled(
      modo == 3 ||
      modo == 4);

    botonEmpleado.setEnabled(
      modo == 3);

    botonAgregarFondo.setEnabled(
      modo == 3 ||
      modo == 4);

    // Without permission 3003, Agregar, Modificar and Eliminar stay disabled whatever the mode.
    if (!Permiso.ok(3003)) {
      botonAgregar.setEnabled(false);
      botonModificar.setEnabled(false);
      botonEliminar.setEnabled(false);
    }
  }

  /**
   * Resets to an empty Cuadre when cuadreId is -1, otherwise fetches the stored cuadre and its
   * employee and shows its linked rows.
   */
  private void cargar(int cuadreId)
  {
    if (cuadreId == -1) {
      cuadre = new Cuadre();
      empleado = null;
      campoFolio.setText("");
      campoEmpleado.setText("");
      // empleado is null here, so this only redraws empty tables and zero totals.
      cargarRendiciones();
      llenarCuentas();
      return;
    }

    try {
      cuadre = AppContext.CatalogService.obtenerCuadre(
        AppContext.Session,
        cuadreId);

      empleado = AppContext.DataAccess.getEmployee(
        AppContext.Session,
        ((Solicitud) cuadre.solicitudes.get(0)).employeeId);
    } catch (Exception e) {
      UtilI.showError(this, e);
      // On failure the fields and tables are not refreshed.
      return;
    }

    // campoFolio shows the cuadre's date in its string form.
    campoFolio.setText("" + cuadre.fecha);
    campoEmpleado.setText(empleado.name);
    // A stored cuadre shows only the rows linked to it, not the employee's full lists.
    solicitudes = cuadre.solicitudes;
    rendiciones = cuadre.rendiciones;
    llenarTablas();
    llenarCuentas();
  }

  /**
   * Fetches the employee's requests and rendiciones, then redraws; a fetch error leaves the tables
   * unchanged.
   */
  private void cargarRendiciones()
  {
    if (empleado != null) {
      try {
        solicitudes = AppContext.CatalogService.obtenerSolicitudes(
          AppContext.Session,
          empleado.id);

        rendiciones = AppContext.CatalogService.obtenerRendiciones(
          AppContext.Session,
          empleado.id);
      } catch (Exception e) {
        UtilI.showError(this, e);
        return;
      }
    }

    llenarTablas();
  }

  /**
   * Rebuilds both table models from the vectors, then recomputes totals because calcularTotales
   * reads the new models. Each width array sums to 100.
   */
  private void llenarTablas()
  {
    String[] columnas = {"Fecha", "Forma E.", "Monto"};
    String[] columnas2 = {"Fecha", "Folio", "Monto"};
    int[] anchos = {33, 33, 34};
    int[] anchos2 = {33, 33, 34};

    // With no employee the vectors may be null or from an earlier employee, so empty models are
    // shown and totals drop to zero.
    if (empleado == null) {
      data_solicitudes = new Informe(columnas);
      data_rendiciones = new Informe(columnas2);
      UtilI.fillTable(tablaSolicitudes, anchos, data_solicitudes);
      UtilI.fillTable(tablaRendiciones, anchos2, data_rendiciones);
      calcularTotales();
      return;
    }

    data_solicitudes = new Informe(columnas);
    data_rendiciones = new Informe(columnas2);
    // column 2 holds the amount
    data_solicitudes.formatearCifras(new int[] {2});
    data_rendiciones.formatearCifras(new int[] {2});
    Solicitud sol;
    CentroCosto cc;

    for (int i = 0; i < solicitudes.size(); ++i) {
      Vector fila = new Vector();
      sol = (Solicitud) solicitudes.get(i);
      fila.add(sol.date);

      // One cost-center lookup per request row supplies the second column; a failure abandons the
      // whole refill, so the tables keep their previous models and totals are not recalculated.
      try {
        cc = AppContext.DataAccess.obtenerCentroCosto(
          AppContext.Session,
          sol.costCenterId);
      } catch (Exception e) {
        UtilI.showError(this, e);
        return;
      }

      fila.add(cc.nombre);
      fila.add(sol.amount);
      data_solicitudes.agregarFila(fila);
    }

    Rendicion ren;

    for (int i = 0; i < rendiciones.size(); ++i) {
      Vector fila = new Vector();
      ren = (Rendicion) rendiciones.get(i);
      fila.add(ren.fecha);
      fila.add(ren.folio);
      fila.add(ren.monto);
      data_rendiciones.agregarFila(fila);
    }

    UtilI.fillTable(tablaSolicitudes, anchos, data_solicitudes);
    UtilI.fillTable(tablaRendiciones, anchos2, data_rendiciones);
    calcularTotales();
  }

  /**
   * While adding, only the selected rows count towards the totals.
   */
  final void calcularTotales()
  {
    // Example in mode 3: requests 100,000 and 50,000 with only the first selected, and one
    // selected rendición of 80,000, give 100,000, 80,000 and a balance of 20,000; in any other
    // mode both requests count.
    total_rendir = 0;

    for (int i = 0; i < data_solicitudes.size(); ++i) {
      if (modo != 3 ||
        tablaSolicitudes.isRowSelected(i))
        total_rendir += data_solicitudes.getLong(i, 2);
    }

    total_rendido = 0;

    for (int i = 0; i < data_rendiciones.size(); ++i) {
      if (modo != 3 ||
        tablaRendiciones.isRowSelected(i))
        total_rendido += data_rendiciones.getLong(i, 2);
    }

    campoTotalRendir.setText(Util.getCifraConPuntos(total_rendir));
    campoTotalRendido.setText(Util.getCifraConPuntos(total_rendido));
    // The balance can be negative; guardarCuadre rejects that case before inserting.
    campoSaldo.setText(Util.getCifraConPuntos(total_rendir - total_rendido));
  }

  /**
   * Builds the balance-destination table from cuadre.fondos in list order, looking up each fund's
   * account and its bank name; a lookup failure stops before the table is refilled.
   */
  private void llenarCuentas()
  {
    String[] columnas = {"Banco cuenta", "N\u00famero cuenta", "Monto"};
    Informe data = new Informe(columnas);
    data.formatearCifras(new int[] {2});
    FondoRendir f;
    CuentaBanco c;
    String nombre;

    for (int i = 0; i < cuadre.fondos.size(); ++i) {
      f = (FondoRendir) cuadre.fondos.get(i);
      nombre = "";

      try {
        c = AppContext.DataAccess.obtenerCuentaBanco(
          AppContext.Session,
          f.cuentaId);

        // A bancoId of 0 skips the bank lookup and leaves the name empty.
        if (c.bancoId != 0)
          nombre = AppContext.DataAccess.getBancoNombre(
            AppContext.Session,
            c.bancoId);
      } catch (Exception e) {
        UtilI.showError(this, e);
        return;
      }

      Vector fila = new Vector();

      // Account types 1 and 2 show fixed labels with "n/a" as number; any other type shows the
      // bank name and account number.
      if (c.tipo == 1) {
        fila.add("CAJA");
        fila.add("n/a");
      } else if (c.tipo == 2) {
        fila.add("CAJA CHICA");
        fila.add("n/a");
      } else {
        fila.add(nombre);
        fila.add(c.numero);
      }

      fila.add(f.monto);
      data.agregarFila(fila);
    }

    int[] anchosCuentas = {35, 35, 30};
    UtilI.fillTable(tablaCuentas, anchosCuentas, data);
  }

  /**
   * Layout built with absolute positions inside a 504 by 504 panel; the placeholder table models
   * are replaced later by UtilI.fillTable.
   */
  private void initComponents()
  {//GEN-BEGIN:initComponents
    grupoBotones = new javax.swing.ButtonGroup();
    panelPrincipal = new javax.swing.JPanel();
    campoEmpleado = new javax.swing.JTextField();
    etiquetaEmpleado = new javax.swing.JLabel();
    botonEmpleado = new javax.swing.JButton();
    panelFondos = new javax.swing.JPanel();
    scrollSolicitudes = new javax.swing.JScrollPane();
    tablaSolicitudes = new javax.swing.JTable();
    panelRendiciones = new javax.swing.JPanel();
    scrollRendiciones = new javax.swing.JScrollPane();
    tablaRendiciones = new javax.swing.JTable();
    etiquetaTotalRendir = new javax.swing.JLabel();
    etiquetaTotalRendido = new javax.swing.JLabel();
    etiquetaSaldo = new javax.swing.JLabel();
    campoTotalRendir = new javax.swing.JTextField();
    campoTotalRendido = new javax.swing.JTextField();
    campoSaldo = new javax.swing.JTextField();
    simboloRendir = new javax.swing.JLabel();
    simboloRendido = new javax.swing.JLabel();
    simboloSaldo = new javax.swing.JLabel();
    etiquetaFecha = new javax.swing.JLabel();
    campoFolio = new javax.swing.JTextField();
    botonFolio = new javax.swing.JButton();
    scrollCuentas = new javax.swing.JScrollPane();
    tablaCuentas = new javax.swing.JTable();
    botonAgregarFondo = new javax.swing.JButton();
    etiquetaDestino = new javax.swing.JLabel();
    panelBotones = new javax.swing.JPanel();
    botonEliminar = new javax.swing.JButton();
    botonAgregar = new javax.swing.JButton();
    botonModificar = new javax.swing.JButton();
    botonGuardar = new javax.swing.JButton();
    botonCancelar = new javax.swing.JButton();

    // Closing also reaches windowClosing, which calls cerrar.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Cuadre de Rendiciones");
    addWindowListener(this);
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    panelPrincipal.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    campoEmpleado.setEditable(false);
    panelPrincipal.add(campoEmpleado, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 36, 252, -1));

    etiquetaEmpleado.setText("Empleado");
    panelPrincipal.add(etiquetaEmpleado, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 18, -1, -1));

    botonEmpleado.setText("...");
    botonEmpleado.addActionListener(this);
    panelPrincipal.add(botonEmpleado, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 36, -1, -1));

    panelFondos.setBorder(javax.swing.BorderFactory.createTitledBorder("Fondos por Rendir"));
    panelFondos.setLayout(new java.awt.BorderLayout());

    tablaSolicitudes.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {
        {null, null, null, null},
        {null, null, null, null},
        {null, null, null, null},
        {null, null, null, null}
      },
      new String [] {
        "Title 1", "Title 2", "Title 3", "Title 4"
      }
    ));
    scrollSolicitudes.setViewportView(tablaSolicitudes);

    panelFondos.add(scrollSolicitudes, java.awt.BorderLayout.CENTER);

    panelPrincipal.add(panelFondos, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, 468, 117));

    panelRendiciones.setBorder(javax.swing.BorderFactory.createTitledBorder("Rendiciones"));
    panelRendiciones.setLayout(new java.awt.BorderLayout());

    tablaRendiciones.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {
        {null, null, null, null},
        {null, null, null, null},
        {null, null, null, null},
        {null, null, null, null}
      },
      new String [] {
        "Title 1", "Title 2", "Title 3", "Title 4"
      }
    ));
    scrollRendiciones.setViewportView(tablaRendiciones);

    panelRendiciones.add(scrollRendiciones, java.awt.BorderLayout.CENTER);

    panelPrincipal.add(panelRendiciones, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 198, 468, 117));

    etiquetaTotalRendir.setText("Total a Rendir");
    panelPrincipal.add(etiquetaTotalRendir, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 342, -1, -1));

    etiquetaTotalRendido.setText("Total Rendido");
    panelPrincipal.add(etiquetaTotalRendido, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 369, -1, -1));

    etiquetaSaldo.setText("Saldo");
    panelPrincipal.add(etiquetaSaldo, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 396, -1, -1));

    campoTotalRendir.setEditable(false);
    campoTotalRendir.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT
    );
    panelPrincipal.add(campoTotalRendir, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 342, 81, -1));

    campoTotalRendido.setEditable(false);
    campoTotalRendido.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT
    );
    panelPrincipal.add(campoTotalRendido, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 369, 81, -1));

    campoSaldo.setEditable(false);
    campoSaldo.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT
    );
    panelPrincipal.add(campoSaldo, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 396, 81, -1));

    simboloRendir.setText("$");
    panelPrincipal.add(simboloRendir, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 342, -1, -1));

    simboloRendido.setText("$");
    panelPrincipal.add(simboloRendido, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 369, -1, -1));

    simboloSaldo.setText("$");
    panelPrincipal.add(simboloSaldo, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 396, -1, -1));

    etiquetaFecha.setText("Fecha");
    panelPrincipal.add(etiquetaFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 18, -1, -1));

    campoFolio.setEditable(false);
    panelPrincipal.add(campoFolio, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, 90, -1));

    botonFolio.setText("...");
    botonFolio.addActionListener(this);
    panelPrincipal.add(botonFolio, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 36, -1, -1));

    tablaCuentas.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {
        {null, null, null, null},
        {null, null, null, null},
        {null, null, null, null},
        {null, null, null, null}
      },
      new String [] {
        "Title 1", "Title 2", "Title 3", "Title 4"
      }
    ));
    // Gives eliminarFila the Delete key on the fund table.
    tablaCuentas.addKeyListener(this);
    scrollCuentas.setViewportView(tablaCuentas);

    panelPrincipal.add(scrollCuentas, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 342, 261, 81));

    botonAgregarFondo.setText("Agregar...");
    botonAgregarFondo.addActionListener(this);
    panelPrincipal.add(botonAgregarFondo, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 423, -1, -1));

    etiquetaDestino.setText("Destino del Saldo");
    panelPrincipal.add(etiquetaDestino, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 324, -1, -1));

    panelBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 10, 5));

    botonEliminar.setText("Eliminar");
    botonEliminar.addActionListener(this);
    panelBotones.add(botonEliminar);

    botonAgregar.setText("Agregar");
    botonAgregar.addActionListener(this);
    panelBotones.add(botonAgregar);

    botonModificar.setText("Modificar");
    botonModificar.addActionListener(this);
    panelBotones.add(botonModificar);

    botonGuardar.setText("Guardar");
    botonGuardar.addActionListener(this);
    panelBotones.add(botonGuardar);

    botonCancelar.setText("Cancelar");
    botonCancelar.addActionListener(this);
    panelBotones.add(botonCancelar);

    panelPrincipal.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 468, 504, 36));

    getContentPane().add(panelPrincipal, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 504, 504));

    pack();
  }//GEN-END:initComponents

  // ActionListener Methods

  @Override
  public void actionPerformed(ActionEvent ae) {
    if (ae.getSource() == botonEmpleado)
      seleccionarEmpleado(ae);
    else if (ae.getSource() == botonFolio)
      seleccionarFolio(ae);
    else if (ae.getSource() == botonAgregarFondo)
      agregarFondo(ae);
    else if (ae.getSource() == botonEliminar)
      eliminarCuadre(ae);
    else if (ae.getSource() == botonAgregar)
      agregar(ae);
    else if (ae.getSource() == botonModificar)
      modificar(ae);
    else if (ae.getSource() == botonGuardar)
      guardar(ae);
    else if (ae.getSource() == botonCancelar)
      cancelar(ae);
  }

  // KeyListener Methods

  @Override
  public void keyPressed(KeyEvent ke) {
    // Only key presses on the fund table are handled.
    if (ke.getSource() == tablaCuentas)
      eliminarFila(ke);
  }

  @Override
  public void keyReleased(KeyEvent ke) {
  }

  @Override
  public void keyTyped(KeyEvent ke) {
  }

  // WindowListener Methods

  @Override
  public void windowActivated(WindowEvent we) {
  }

  @Override
  public void windowClosed(WindowEvent we) {
  }

  @Override
  public void windowClosing(WindowEvent we) {
    // Closing hides and disposes the dialog without saving any pending edits.
    if (we.getSource() == this)
      cerrar(we);
  }

  @Override
  public void windowDeactivated(WindowEvent we) {
  }

  @Override
  public void windowDeiconified(WindowEvent we) {
  }

  @Override
  public void windowIconified(WindowEvent we) {
  }

  @Override
  public void windowOpened(WindowEvent we) {
  }

  /**
   * A null selection leaves the current employee and tables unchanged; otherwise the employee's
   * requests and rendiciones replace the tables.
   */
  private void seleccionarEmpleado(ActionEvent ae) {
    EmployeeSelectDialog de =
      new EmployeeSelectDialog(
      this,
      true,
      Employee.SELECT_FILTER);

    if (de.getSelectedEmployee() == null)
      return;

    empleado = de.getSelectedEmployee();
    campoEmpleado.setText(empleado.name);
    cargarRendiciones();
    actualizarBotones();
  }

  /**
   * Mode 3 discards the new cuadre and returns to empty browsing; otherwise the stored record is
   * reloaded, dropping local changes to date and funds.
   */
  private void cancelar(ActionEvent ae) {
    if (modo == 3) {
      cargar(-1);
      modo = 1;
    }else {
      cargar(cuadre.id);
      modo = 2;
    }

    actualizarBotones();
  }

  /**
   * Mode 3 inserts a new cuadre; mode 4 updates the stored one.
   */
  private void guardar(ActionEvent ae) {
    if (modo == 3)
      guardarCuadre();
    else actualizarCuadre();
  }

  /**
   * Checks that something is selected and that rendered does not exceed requested, warns about
   * likely excess requests, then inserts with the selected request and rendición ids.
   */
  private void guardarCuadre() {
    if (total_rendir == 0 || total_rendido == 0) {
      UtilI.showMessage(
        this,
        "Debe seleccionar solicitudes y rendiciones.");
      return;
    }

    if (total_rendido > total_rendir) {
      UtilI.showMessage(
        this,
        "El total rendido sobrepasa el de las solicitudes.");
      return;
    }

    Vector solIds = new Vector();
    Vector remIds = new Vector();
    Solicitud s;
    boolean excede = false;
    int[] filas = tablaSolicitudes.getSelectedRows();

    for (int i = 0; i < filas.length; ++i) {
      solIds.add(Integer.valueOf(((Solicitud) solicitudes.get(filas[i])).id));
      s = (Solicitud) solicitudes.get(filas[i]);

      // Example: selected requests 100,000 and 30,000 with 90,000 rendered leave a balance of
      // 40,000; the 30,000 request is within that balance, so the user must confirm.
      if (s.amount <= total_rendir - total_rendido)
        excede = true;
    }

    if (excede && !UtilI.confirm(
        this,
        "Hay solicitudes seleccionadas con monto menor o igual al saldo.\n"
        + "Lo que puede hacer pensar que est\u00e1n seleccionadas en exceso. "
        + "Verifique.\nDesea a\u00fan as\u00ed cuadrar?"))
      return;

    filas = tablaRendiciones.getSelectedRows();

    for (int i = 0; i < filas.length; ++i) {
      remIds.add(Integer.valueOf(((Rendicion) rendiciones.get(filas[i])).id));
    }

    try {
      // The service returns the new id, which is then used to reload the stored record and show
      // its linked rows.
      cuadre.id = AppContext.CatalogService.insertarCuadre(
        AppContext.Session,
        cuadre,
        solIds,
        remIds);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }

    cargar(cuadre.id);
    modo = 2;
    actualizarBotones();
  }

  private void actualizarCuadre() {
    try {
      // Only the cuadre object is sent; no request or rendición ids go with it, and the dialog
      // stays on its current data without reloading.
      AppContext.CatalogService.actualizarCuadre(
        AppContext.Session,
        cuadre);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }

    modo = 2;
    actualizarBotones();
  }

  private void cerrar(WindowEvent we) {
    setVisible(false);
    dispose();
  }

  /**
   * Lets the user pick a new date starting from the current one; a null result leaves the date
   * unchanged.
   */
  private void seleccionarFolio(ActionEvent ae) {
    VObtFecha spd = new VObtFecha(
      this,
      true,
      cuadre.fecha);

    if (spd.get() == null)
      return;

    cuadre.fecha = spd.get();
    campoFolio.setText("" + cuadre.fecha);
  }

  private void eliminarFila(KeyEvent ke) {
    // Funds can only be removed while adding or modifying, and only with the Delete key.
    if ((modo != 3 &&
      modo != 4))
      return;

    if (ke.getKeyCode() != KeyEvent.VK_DELETE)
      return;

    int fila = tablaCuentas.getSelectedRow();

    if (fila == -1)
      return;

    // The selected row index matches the fondos index because llenarCuentas builds rows in list
    // order.
    cuadre.fondos.remove(fila);
    llenarCuentas();
    actualizarBotones();
  }

  /**
   * Asks for an account, then an amount; cancelling either step adds nothing.
   */
  private void agregarFondo(ActionEvent ae) {
    AccountSelectDialog dpcd =
      new AccountSelectDialog(this, true,
      CuentaBanco.MODO_SELECCION);

    if (dpcd.getResult() == null)
      return;

    CuentaBanco cuenta = (CuentaBanco) dpcd.getResult();
    Long valor =
      UtilI.askLong(this, "Monto?", null, 1L);

    if (valor == null)
      return;

    FondoRendir r = new FondoRendir();
    r.cuentaId = cuenta.id;
    r.monto = valor.longValue();
    cuadre.fondos.add(r);
    llenarCuentas();
    actualizarBotones();
  }

  /**
   * After confirmation and a successful delete, the dialog resets to an empty cuadre in mode 1.
   */
  private void eliminarCuadre(ActionEvent ae) {
    if (!UtilI.confirm(this, "Est\u00e1 seguro de eliminarlo?"))
      return;

    try {
      AppContext.CatalogService.eliminarCuadre(
        AppContext.Session,
        cuadre.id);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }

    cargar(-1);
    modo = 1;
    actualizarBotones();
  }

  /**
   * Starts a new cuadre with a fresh Fecha; modo is set after cargar, so the reset runs with the
   * previous mode.
   */
  private void agregar(ActionEvent ae)
  {
    cargar(-1);
    cuadre.fecha = new Fecha();
    campoFolio.setText("" + cuadre.fecha);
    modo = 3;
    actualizarBotones();
  }

  /**
   * Only the mode changes; in mode 4 totals still count every row because only mode 3 uses the
   * selection.
   */
  private void modificar(ActionEvent ae)
  {
    modo = 4;
    actualizarBotones();
  }
}
