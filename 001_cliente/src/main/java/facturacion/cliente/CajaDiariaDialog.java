/*
 * Loads the cash-register summary ("caja") of one day from AppContext.DataAccess, for every branch
 * or for one branch, and shows it as a set of report tabs and a list of totals. Users can then
 * export it to HTML, add or remove deposits, set an observation, or close the day. The constructor
 * builds the window and, when permission 8888 is missing, locks the query to the user's own
 * branch. Consultar runs cargarCaja, which fetches every report and the CajaRegistro, then
 * rebuilds the deposits in cargarDepositos and the totals in llenarTotales. The Informe fields,
 * caja, fechaCaja and sucursalId describe the last successful load, and every later action works
 * from them, not from the current picker values.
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
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.CajaRegistro;
import facturacion.ent.Deposito;
import reutil.Sucursal;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Diálogo para consultar la caja diaria de una fecha y, opcionalmente, de una sucursal
 */
public class CajaDiariaDialog extends JDialog implements ActionListener, ItemListener, MouseListener {
  /**
   * Branch chosen in the picker, or the user's own branch when permission 8888 is missing.
   * consultar reads its id only while the checkbox is selected, and sucursalCambiada keeps the
   * checkbox off while this is null.
   */
  private Sucursal sucursal; // sucursal elegida
  /**
   * Date picked in the calendar, starting as today. It is only the input for the next query; the
   * date whose data is on screen is fechaCaja.
   */
  private Fecha fecha;
  /**
   * A value of -1 means no branch filter. It is assigned only after cargarCaja succeeds, so
   * deposit reloads, exports and day closing reuse the branch of the last successful load even if
   * the checkbox changed since.
   */
  private int sucursalId = -1; // id de sucursal usado para cargar los datos de la caja
  /**
   * The report fields are replaced together by cargarCaja and restored together if any fetch
   * fails. refrescarBotones treats them being non-null as "a caja is loaded".
   */
  private Informe chequesVdDatos;
  private Informe chequesNoVdDatos;
  private Informe ventasCreditoDatos;
  private Informe otrosPagosDatos;
  private Informe otrosIngresosDatos;
  private Informe egresosDatos;
  private Informe egresosCuentaDatos;
  /**
   * Not fetched directly. cargarDepositos rebuilds it from caja.depositos each time caja is
   * reloaded.
   */
  private Informe depositosDatos;
  /**
   * Replaced on every load and after each deposit change. llenarTotales also overwrites its two
   * post-dated cheque totals with the totals of the cheque reports.
   */
  private CajaRegistro caja; // caja cargada
  /**
   * Built from scratch by llenarTotales and shown in both summary tables. indicarObservacion edits
   * row 1 in place, and exportarInforme turns each row into a total of the exported report.
   */
  private Informe resumenDatos;
  /**
   * Null until the first successful load. While it is null, refrescarBotones skips the other-day
   * closing check.
   */
  private Fecha fechaCaja; // fecha de la caja cargada
  private JButton agregarButton;
  private JButton cerrarCajaButton;
  private JButton consultarButton;
  private JButton exportarButton;
  private JButton exportarResumenButton;
  private JButton fechaButton;
  private JButton observacionButton;
  private JButton quitarButton;
  private JButton sucursalButton;
  private JCheckBox sucursalCheckBox;
  private JLabel fechaLabel;
  private JPanel mainPanel;
  private JPanel cajaPanel;
  private JPanel botonesPanel;
  private JPanel northPanel;
  private JPanel opcionesPanel;
  private JPanel resumenPanel;
  private JPanel resumenBotonesPanel;
  private JPanel otrosIngresosPanel;
  private JPanel depositosBotonesPanel;
  private JScrollPane scrollTotales;
  private JScrollPane scrollChequesVd;
  private JScrollPane scrollVentasCredito;
  private JScrollPane scrollOtrosPagos;
  private JScrollPane scrollChequesNoVd;
  private JScrollPane scrollDepositos;
  private JScrollPane scrollOtrosIngresos;
  private JPanel depositosPanel;
  private JScrollPane scrollEgresos;
  private JScrollPane scrollEgresosCuenta;
  private JScrollPane scrollResumen;
  private JTabbedPane pestanas;
  private JTable chequesVdTabla;
  private JTable chequesNoVdTabla;
  private JTable depositosTabla;
  private JTable egresosTabla;
  private JTable egresosCuentaTabla;
  private JTable otrosPagosTabla;
  private JTable otrosIngresosTabla;
  private JTable resumenTabla;
  /**
   * The north "Opciones y Totales" panel and the Resumen tab are both filled from the same
   * resumenDatos.
   */
  private JTable totalesTabla;
  private JTable ventasCreditoTabla;
  private JTextField fechaField;
  private JTextField sucursalField;

  /**
   * Builds the components first, because the steps that follow remove tabs and read fields from
   * them. If the branch lookup fails or returns no branch, the dialog is disposed before
   * showWindow is reached, so it never appears.
   */
  public CajaDiariaDialog(JFrame parent, boolean modal) {
    super(parent, modal);
    construirInterfaz();
    // In single-branch mode the two expense tabs are hidden. cargarCaja still loads and fills
    // their data, and exportarInforme checks the same flag to leave them out of the export.
    if (AppContext.singleBranch) {
      pestanas.remove(scrollEgresos);
      pestanas.remove(scrollEgresosCuenta);
    }
    // The deposits panel is taken out of the tabs in every mode. Its table is still filled by
    // cargarDepositos, and the deposit buttons are still enabled by refrescarBotones.
    pestanas.remove(depositosPanel);
    // The listener is attached here rather than in construirInterfaz and receives this dialog.
    depositosTabla.getSelectionModel().addListSelectionListener(new RowSelectionListener6(this));
    // fecha de hoy
    fecha = new Fecha();
    fechaField.setText("" + fecha);
    // deshabilitar botones
    refrescarBotones();
    // elegir sucursal del usuario
    if (!Permiso.ok(8888)) {
      // Any lookup error is shown to the user. The dialog is then disposed, and return keeps
      // showWindow from running.
      try {
        sucursal = AppContext.CatalogService.getUserBranch(AppContext.Session, false);
      } catch (Exception e) {
        UtilI.showError(this, e);
        dispose();
        return;
      }
      // A null result means the user has no branch assigned, so the dialog cannot offer a query
      // and closes.
      if (sucursal == null) {
        UtilI.showMessage(this, "Usted no tiene sucursal asignada");
        dispose();
        return;
      }
      sucursalField.setText(sucursal.nombre);
      // The checkbox is left selected and disabled, and the picker button disabled, so consultar
      // always sends the user's own branch id.
      sucursalCheckBox.setSelected(true);
      sucursalCheckBox.setEnabled(false);
      sucursalButton.setEnabled(false);
    }
    UtilI.showWindow(this);
  }

  /** Habilita los botones que correspondan en base al estado actual de los datos */
  final void refrescarBotones() {
    exportarButton.setEnabled(chequesVdDatos != null && chequesNoVdDatos != null && ventasCreditoDatos != null && otrosPagosDatos != null && otrosIngresosDatos != null && depositosDatos != null);
    exportarResumenButton.setEnabled(exportarButton.isEnabled());
    agregarButton.setEnabled(exportarButton.isEnabled());
    // getSelectedRow returns -1 when no row is selected, which keeps Quitar disabled.
    quitarButton.setEnabled(exportarButton.isEnabled() && depositosTabla.getSelectedRow() != -1);
    observacionButton.setEnabled(exportarButton.isEnabled());
    cerrarCajaButton.setEnabled(exportarButton.isEnabled());
    // indicar observaciones requiere permiso
    if (!Permiso.ok(714)) {
      observacionButton.setEnabled(false);
    }
    // cerrar la caja de un día distinto de hoy requiere permiso
    if (fechaCaja != null && !Permiso.ok(3573) && !Permiso.ok(3570) && !Permiso.ok(3571) && fechaCaja.compareTo(new Fecha()) != 0) {
      cerrarCajaButton.setEnabled(false);
    }
  }

  /** Inicializar componentes */
  private void construirInterfaz() {
    mainPanel = new JPanel();
    northPanel = new JPanel();
    opcionesPanel = new JPanel();
    fechaButton = new JButton();
    fechaField = new JTextField();
    fechaLabel = new JLabel();
    botonesPanel = new JPanel();
    consultarButton = new JButton();
    exportarButton = new JButton();
    exportarResumenButton = new JButton();
    sucursalCheckBox = new JCheckBox();
    sucursalField = new JTextField();
    sucursalButton = new JButton();
    scrollTotales = new JScrollPane();
    totalesTabla = new JTable();
    cajaPanel = new JPanel();
    pestanas = new JTabbedPane();
    resumenPanel = new JPanel();
    scrollResumen = new JScrollPane();
    resumenTabla = new JTable();
    resumenBotonesPanel = new JPanel();
    observacionButton = new JButton();
    cerrarCajaButton = new JButton();
    scrollVentasCredito = new JScrollPane();
    ventasCreditoTabla = new JTable();
    scrollChequesVd = new JScrollPane();
    chequesVdTabla = new JTable();
    scrollChequesNoVd = new JScrollPane();
    chequesNoVdTabla = new JTable();
    otrosIngresosPanel = new JPanel();
    scrollOtrosIngresos = new JScrollPane();
    otrosIngresosTabla = new JTable();
    scrollOtrosPagos = new JScrollPane();
    otrosPagosTabla = new JTable();
    scrollEgresos = new JScrollPane();
    egresosTabla = new JTable();
    scrollEgresosCuenta = new JScrollPane();
    egresosCuentaTabla = new JTable();
    depositosPanel = new JPanel();
    scrollDepositos = new JScrollPane();
    depositosTabla = new JTable();
    depositosBotonesPanel = new JPanel();
    agregarButton = new JButton();
    quitarButton = new JButton();

    // Closing the window disposes the dialog instead of hiding it.
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setTitle("Caja Diaria");
    // Preferred size is 766 by 521 pixels, since 621 - 100 = 521.
    mainPanel.setPreferredSize(new Dimension(766, 621 - 100));
    mainPanel.setLayout(new BorderLayout());

    northPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    northPanel.setAlignmentX(0.0F);
    northPanel.setAlignmentY(0.0F);
    // Height is bounded to between 155 (141 + 2 + 12) minimum and 150 maximum, with 139 (155 - 16)
    // preferred; width is unbounded via Integer.MAX_VALUE.
    northPanel.setMaximumSize(new Dimension(2147483647, 150));
    northPanel.setMinimumSize(new Dimension(738, 141 + 2 + 12));
    northPanel.setPreferredSize(new Dimension(738, 141 + 2 + 12 - 16));
    northPanel.setLayout(new BorderLayout());

    // Absolute pixel positions: the branch row sits at y 9, the date row at y 36, and the query
    // and export buttons at y 81, with field widths fixed in the constraints.
    opcionesPanel.setLayout(new AbsoluteLayout());

    fechaButton.setText("...");
    fechaButton.addActionListener(this);
    opcionesPanel.add(fechaButton, new AbsoluteConstraints(216, 36, -1, -1));

    fechaField.setEditable(false);
    opcionesPanel.add(fechaField, new AbsoluteConstraints(108, 36, 108, -1));

    fechaLabel.setText("Fecha");
    opcionesPanel.add(fechaLabel, new AbsoluteConstraints(27, 36, -1, -1));

    botonesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

    consultarButton.setText("Consultar");
    consultarButton.addActionListener(this);
    botonesPanel.add(consultarButton);

    exportarButton.setText("Exportar");
    exportarButton.addActionListener(this);
    botonesPanel.add(exportarButton);

    exportarResumenButton.setText("Exportar Resumen");
    exportarResumenButton.addActionListener(this);
    botonesPanel.add(exportarResumenButton);

    opcionesPanel.add(botonesPanel, new AbsoluteConstraints(0, 81, 378, 27));

    sucursalCheckBox.setText("Sucursal");
    sucursalCheckBox.addItemListener(this);
    opcionesPanel.add(sucursalCheckBox, new AbsoluteConstraints(0, 9, -1, -1));

    sucursalField.setEditable(false);
    opcionesPanel.add(sucursalField, new AbsoluteConstraints(108, 9, 189, -1));

    sucursalButton.setText("...");
    sucursalButton.addActionListener(this);
    opcionesPanel.add(sucursalButton, new AbsoluteConstraints(297, 9, -1, -1));

    northPanel.add(opcionesPanel, BorderLayout.WEST);

    scrollTotales.setPreferredSize(new Dimension(260, 402));

    // Starts with the two summary columns and no rows until llenarTotales fills it.
    totalesTabla.setModel(new DefaultTableModel(new Object[][]{}, new String[]{"Concepto", "Valor"}));
    scrollTotales.setViewportView(totalesTabla);

    northPanel.add(scrollTotales, BorderLayout.EAST);

    mainPanel.add(northPanel, BorderLayout.NORTH);

    cajaPanel.setBorder(BorderFactory.createTitledBorder(null, "Caja Diaria", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    cajaPanel.setAlignmentX(0.0F);
    cajaPanel.setAlignmentY(0.0F);
    cajaPanel.setLayout(new BorderLayout());

    resumenPanel.setLayout(new BorderLayout());

    // Starts with no columns; llenarTotales supplies the Concepto/Valor layout.
    resumenTabla.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
    scrollResumen.setViewportView(resumenTabla);

    resumenPanel.add(scrollResumen, BorderLayout.CENTER);

    resumenBotonesPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

    observacionButton.setText("Indicar Observación...");
    observacionButton.addActionListener(this);
    resumenBotonesPanel.add(observacionButton);

    cerrarCajaButton.setText("Cerrar Caja");
    cerrarCajaButton.addActionListener(this);
    resumenBotonesPanel.add(cerrarCajaButton);

    resumenPanel.add(resumenBotonesPanel, BorderLayout.PAGE_END);

    pestanas.addTab("Resumen", resumenPanel);

    // The report tables start with four empty rows and no columns until a caja is loaded.
    ventasCreditoTabla.setModel(new DefaultTableModel(new Object[][]{{}, {}, {}, {}}, new String[]{}));
    ventasCreditoTabla.addMouseListener(this);
    scrollVentasCredito.setViewportView(ventasCreditoTabla);

    pestanas.addTab("Ventas c/Crédito", scrollVentasCredito);

    chequesVdTabla.setModel(new DefaultTableModel(new Object[][]{{}, {}, {}, {}}, new String[]{}));
    chequesVdTabla.addMouseListener(this);
    scrollChequesVd.setViewportView(chequesVdTabla);

    pestanas.addTab("Cheques a Fecha(vd)", scrollChequesVd);

    chequesNoVdTabla.setModel(new DefaultTableModel(new Object[][]{{}, {}, {}, {}}, new String[]{}));
    chequesNoVdTabla.addMouseListener(this);
    scrollChequesNoVd.setViewportView(chequesNoVdTabla);

    pestanas.addTab("Cheques a Fecha(no v.d.)", scrollChequesNoVd);

    otrosIngresosPanel.setLayout(new BorderLayout());

    // Starts with four blank rows under generic titles. No mouse listener is added, so
    // double-clicking here opens nothing.
    otrosIngresosTabla.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null}, {null, null, null, null}, {null, null, null, null}}, new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
    scrollOtrosIngresos.setViewportView(otrosIngresosTabla);

    otrosIngresosPanel.add(scrollOtrosIngresos, BorderLayout.CENTER);

    pestanas.addTab("Otros Ingresos(vista x doc)", otrosIngresosPanel);

    otrosPagosTabla.setModel(new DefaultTableModel(new Object[][]{{}, {}, {}, {}}, new String[]{}));
    otrosPagosTabla.addMouseListener(this);
    scrollOtrosPagos.setViewportView(otrosPagosTabla);

    pestanas.addTab("Otros Pagos(no v.d.)", scrollOtrosPagos);

    egresosTabla.setModel(new DefaultTableModel(new Object[][]{{}, {}, {}, {}}, new String[]{}));
    egresosTabla.addMouseListener(this);
    scrollEgresos.setViewportView(egresosTabla);

    pestanas.addTab("Egresos", scrollEgresos);

    // Like the other-income table, this one has no mouse listener.
    egresosCuentaTabla.setModel(new DefaultTableModel(new Object[][]{{}, {}, {}, {}}, new String[]{}));
    scrollEgresosCuenta.setViewportView(egresosCuentaTabla);

    pestanas.addTab("Egresos x Cta Contable", scrollEgresosCuenta);

    depositosPanel.setLayout(new BorderLayout());

    // No mouse listener: only its row selection matters, because quitarDeposito acts on it.
    depositosTabla.setModel(new DefaultTableModel(new Object[][]{{}, {}, {}, {}}, new String[]{}));
    scrollDepositos.setViewportView(depositosTabla);

    depositosPanel.add(scrollDepositos, BorderLayout.CENTER);

    depositosBotonesPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

    agregarButton.setText("Agregar");
    agregarButton.addActionListener(this);
    depositosBotonesPanel.add(agregarButton);

    quitarButton.setText("Quitar");
    quitarButton.addActionListener(this);
    depositosBotonesPanel.add(quitarButton);

    depositosPanel.add(depositosBotonesPanel, BorderLayout.SOUTH);

    pestanas.addTab("Depósitos", depositosPanel);

    cajaPanel.add(pestanas, BorderLayout.CENTER);

    mainPanel.add(cajaPanel, BorderLayout.CENTER);

    getContentPane().add(mainPanel, BorderLayout.CENTER);

    // Sizes the dialog from the preferred sizes set above.
    pack();
  }

  /**
   * Routes each button to its handler by reference identity of the event source. Events from any
   * other source are ignored.
   */
  @Override
  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == fechaButton) {
      elegirFecha(evt);
    } else if (evt.getSource() == consultarButton) {
      consultar(evt);
    } else if (evt.getSource() == exportarButton) {
      exportar(evt);
    } else if (evt.getSource() == exportarResumenButton) {
      exportarResumen(evt);
    } else if (evt.getSource() == sucursalButton) {
      elegirSucursal(evt);
    } else if (evt.getSource() == observacionButton) {
      indicarObservacion(evt);
    } else if (evt.getSource() == cerrarCajaButton) {
      cerrarCaja(evt);
    } else if (evt.getSource() == agregarButton) {
      agregarDeposito(evt);
    } else if (evt.getSource() == quitarButton) {
      quitarDeposito(evt);
    }
  }

  /**
   * Only the branch checkbox is registered for item events.
   */
  @Override
  public void itemStateChanged(ItemEvent evt) {
    if (evt.getSource() == sucursalCheckBox) {
      sucursalCambiada(evt);
    }
  }

  /**
   * Each handler itself ignores the click unless a row is selected and the click count is exactly
   * 2.
   */
  @Override
  public void mouseClicked(MouseEvent evt) {
    if (evt.getSource() == ventasCreditoTabla) {
      abrirVentaCredito(evt);
    } else if (evt.getSource() == chequesVdTabla) {
      abrirChequeVd(evt);
    } else if (evt.getSource() == chequesNoVdTabla) {
      abrirChequeNoVd(evt);
    } else if (evt.getSource() == otrosPagosTabla) {
      abrirOtroPago(evt);
    } else if (evt.getSource() == egresosTabla) {
      abrirEgreso(evt);
    }
  }

  /**
   * The empty mouse methods exist only to satisfy MouseListener.
   */
  @Override
  public void mouseEntered(MouseEvent evt) {
  }

  @Override
  public void mouseExited(MouseEvent evt) {
  }

  @Override
  public void mousePressed(MouseEvent evt) {
  }

  @Override
  public void mouseReleased(MouseEvent evt) {
  }

  /** Exportar el informe completo */
  private void exportar(ActionEvent evt) {
    exportarInforme(false);
  }

  /** Exporta el informe a HTML. Si summaryOnly es true, solo incluye el resumen */
  private void exportarInforme(boolean summaryOnly) {
    String titulo = "CAJA DIARIA, fecha: " + fechaCaja;
    if (sucursalId != -1) {
      String nombreSucursal;
      try {
        nombreSucursal = AppContext.CatalogService.getBranchName(AppContext.Session, sucursalId);
      } catch (Exception ex) {
        UtilI.showError(this, ex);
        return;
      }
      titulo += ", sucursal: " + nombreSucursal;
    }
    Informe informe = new Informe(titulo, new String[0]);
    informe.informesAnexosALoAncho = false;
    // agregar tablas
    if (!summaryOnly) {
      // Raw Vector of Informe objects; the order of add calls is the order of the annexed tables.
      Vector columns = new Vector();
      columns.add(ventasCreditoDatos);
      columns.add(chequesVdDatos);
      columns.add(chequesNoVdDatos);
      if (otrosIngresosDatos != null) {
        columns.add(otrosIngresosDatos);
      }
      columns.add(otrosPagosDatos);
      if (!AppContext.singleBranch) {
        columns.add(egresosDatos);
        columns.add(egresosCuentaDatos);
      }
      columns.add(depositosDatos);
      informe.setInformesAnexos(columns);
    }
    // agregar el resumen
    for (int i = 0; i < resumenDatos.size(); i++) {
      Vector fila = resumenDatos.getFila(i);
      informe.agregarTotal("" + fila.get(0), fila.get(1));
    }
    // exportar datos
    try {
      informe.exportar(this, "Informe_CajaDiaria_" + fechaCaja + ".html");
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }
  }

  /** Abrir calendario */
  private void elegirFecha(ActionEvent evt) {
    VObtFecha datePicker = new VObtFecha(this, true, fecha);
    if (datePicker.get() == null) {
      return;
    }
    fecha = datePicker.get();
    fechaField.setText("" + fecha);
  }

  /** Obtener la caja para la fecha seleccionada */
  private void consultar(ActionEvent evt) {
    // rescatar sucursal seleccionada
    int branchId = -1;
    if (sucursalCheckBox.isSelected()) {
      branchId = sucursal.id;
    }
    // llamar al método que carga las cajas
    cargarCaja(fecha, branchId);
    // refrescar botones
    refrescarBotones();
  }

  /** Obtiene la caja para la fecha y sucursal seleccionada */
  private void cargarCaja(Fecha date, int sucursalId) {
    // cargar datos para cada pestaña
    Informe chequesVdPrevio = chequesVdDatos;
    Informe chequesNoVdPrevio = chequesNoVdDatos;
    Informe ventasCreditoPrevio = ventasCreditoDatos;
    Informe otrosIngresosPrevio = otrosIngresosDatos;
    Informe otrosPagosPrevio = otrosPagosDatos;
    Informe egresosPrevio = egresosDatos;
    Informe egresosCuentaPrevio = egresosCuentaDatos;
    CajaRegistro cajaPrevia = caja;
    Informe depositosPrevio = depositosDatos;
    try {
      chequesVdDatos = AppContext.DataAccess.getChequesVd(AppContext.Session, 0, sucursalId, date);
      chequesNoVdDatos = AppContext.DataAccess.getChequesNoVd(AppContext.Session, 0, sucursalId, date);
      ventasCreditoDatos = AppContext.DataAccess.getVentasCredito(AppContext.Session, 0, sucursalId, date);
      otrosIngresosDatos = AppContext.DataAccess.getOtrosIngresos(AppContext.Session, 0, sucursalId, date);
      otrosPagosDatos = AppContext.DataAccess.getOtrosPagos(AppContext.Session, 0, sucursalId, date);
      egresosDatos = AppContext.DataAccess.getEgresos(AppContext.Session, 0, sucursalId, date);
      egresosCuentaDatos = AppContext.DataAccess.getEgresosCuenta(AppContext.Session, 0, sucursalId, date);
      // Must come before cargarDepositos, which builds the deposit rows from caja.depositos.
      caja = AppContext.DataAccess.getCaja(AppContext.Session, 0, sucursalId, date);
      cargarDepositos(date);
    } catch (Exception ex) {
      chequesVdDatos = chequesVdPrevio;
      chequesNoVdDatos = chequesNoVdPrevio;
      ventasCreditoDatos = ventasCreditoPrevio;
      otrosIngresosDatos = otrosIngresosPrevio;
      otrosPagosDatos = otrosPagosPrevio;
      egresosDatos = egresosPrevio;
      egresosCuentaDatos = egresosCuentaPrevio;
      caja = cajaPrevia;
      depositosDatos = depositosPrevio;
      UtilI.showError(this, ex);
      return;
    }
    // Assigned only on success, so a failed query leaves the previous date and branch in force for
    // later actions.
    this.sucursalId = sucursalId;
    fechaCaja = date;
    // llenar tablas
    int[] anchosColumnas = {9, 28, 14, 12, 12, 14, 11};
    UtilI.fillTable(chequesVdTabla, anchosColumnas, chequesVdDatos);
    UtilI.fillTable(chequesNoVdTabla, anchosColumnas, chequesNoVdDatos);
    // Single-branch mode drops column 4 of the credit-sales data when it is empty (collapsible) and
    // uses five widths instead of seven.
    if (AppContext.singleBranch) {
      ventasCreditoDatos.setCollapsible(ventasCreditoDatos.getTitulo(4), true);
      int[] columnWidths = {53, 7, 11, 11, 18};
      UtilI.fillTable(ventasCreditoTabla, columnWidths, ventasCreditoDatos);
    } else {
      int[] columnWidths = {7, 10, 38, 10, 10, 10, 15};
      UtilI.fillTable(ventasCreditoTabla, columnWidths, ventasCreditoDatos);
    }
    // When this report comes back null its table keeps its previous content, and refrescarBotones
    // then keeps all actions disabled.
    if (otrosIngresosDatos != null) {
      int[] columnWidths = {39, 6, 10, 10, 12, 11, 12};
      UtilI.fillTable(otrosIngresosTabla, columnWidths, otrosIngresosDatos);
    }
    int[] columnWidths = {8, 26, 6, 11, 11, 10, 10, 9, 9};
    UtilI.fillTable(otrosPagosTabla, columnWidths, otrosPagosDatos);
    // Expense tables are filled even in single-branch mode, where their tabs were removed in the
    // constructor.
    int[] filterDocsCols = {8, 17, 13, 8, 10, 10, 13, 16, 5};
    UtilI.fillTable(egresosTabla, filterDocsCols, egresosDatos);
    int[] egresosCuentaWidths = {70, 15, 15};
    UtilI.fillTable(egresosCuentaTabla, egresosCuentaWidths, egresosCuentaDatos);

    // llenar resumen
    this.fechaCaja = date;
    // llenarTotales needs the expense, credit-sales and both cheque reports plus caja, all of
    // which were set above.
    llenarTotales();
  }

  /** Cargar datos de los depósitos */
  private void cargarDepositos(Fecha fecha) throws Exception {
    depositosDatos = new Informe("DEPÓSITOS");
    if (AppContext.singleBranch) {
      // los depósitos consultados solo tienen información de fecha y monto
      for (int i = 0; i < caja.depositos.size(); i++) {
        Deposito deposito = (Deposito) caja.depositos.get(i);
        depositosDatos.agregarComoFila(new Object[]{deposito.id, deposito.fecha, deposito.monto});
      }
      // After this call visible column 0 is Fecha and column 1 is Monto, matching the titles and
      // the total below.
      depositosDatos.pasarAExtra(0, "id"); // esconder la columna de id
      depositosDatos.setTitulosColumnas(new String[]{"Fecha", "Monto"});
      depositosDatos.agregarTotal("Total", depositosDatos.getTotalColumna(1));
      int[] anchosColumnas = {50, 50};
      UtilI.fillTable(depositosTabla, anchosColumnas, depositosDatos);
    } else {
      // los depósitos consultados tienen información de banco, sucursal y fecha
      for (int i = 0; i < caja.depositos.size(); i++) {
        Deposito deposito = (Deposito) caja.depositos.get(i);
        // obtener nombre del banco
        String banco = AppContext.DataAccess.getBankName(AppContext.Session, deposito.idBanco);
        depositosDatos.agregarComoFila(new Object[]{deposito.id, banco, deposito.monto, deposito.sucursal, deposito.fecha});
      }
      // In this layout column 1 is Monto too, so getTotalColumna(1) totals the amounts.
      depositosDatos.pasarAExtra(0, "id"); // esconder la columna de id
      depositosDatos.setTitulosColumnas(new String[]{"Banco", "Monto", "Sucursal", "Fecha"});
      depositosDatos.agregarTotal("Total", depositosDatos.getTotalColumna(1));
      int[] anchosColumnas = {58, 11, 20, 11};
      UtilI.fillTable(depositosTabla, anchosColumnas, depositosDatos);
    }
  }

  /** Llena las tablas de resumen con los totales de la caja cargada en la variable "caja" */
  private void llenarTotales() {
    long egresosTotal = (Long) egresosDatos.getTotal(1);
    long egresosEfectivo = (Long) egresosDatos.getTotal(0);
    resumenDatos = new Informe();
    resumenDatos.setTitulosColumnas(new String[]{"Concepto", "Valor"});
    resumenDatos.formatearCifras(new int[]{1});
    // registrar si la caja está cerrada
    if (caja.cerrada == 1) {
      resumenDatos.agregarComoFila(new Object[]{"Caja Cerrada?", "SÍ"});
    } else {
      resumenDatos.agregarComoFila(new Object[]{"Caja Cerrada?", "NO"});
    }
    // registrar observacion
    resumenDatos.agregarComoFila(new Object[]{"Observaciones", caja.observaciones});
    // registrar valor inicial de la caja
    resumenDatos.agregarComoFila(new Object[]{"Monto Inicial", Util.round(caja.montoInicial, 0)});
    // registrar saldo final
    resumenDatos.agregarComoFila(new Object[]{"Saldo Final (+efectivo)",
            Util.round(caja.montoInicial.add(new BigDecimal(caja.efectivoHoy +
                    caja.efectivoOtrosDias)), 0)
    });
    // The flag picks which extended balances appear. Continuing the example with 3000 of cash
    // expenses, the first row shows 17000 - 3000 = 14000. The second then adds vales vista and all
    // cheques; with 4000 of those it shows 18000.
    if (caja.descontarGastosEfectivo == 1) {
      resumenDatos.agregarComoFila(new Object[]{"Saldo Final (+efectivo-gastos en efectivo)",
              Util.round(caja.montoInicial.add(new BigDecimal(caja.efectivoHoy +
                      caja.efectivoOtrosDias)), 0).subtract(new BigDecimal(egresosEfectivo))
      });
      resumenDatos.agregarComoFila(new Object[]{"Saldo Final (+efectivo-gastos en efectivo+cheques+vales vista)",
              Util.round(caja.montoInicial.add(new BigDecimal(caja.efectivoHoy +
                      caja.efectivoOtrosDias)), 0).subtract(new BigDecimal(egresosEfectivo)).add(new BigDecimal(caja.valesVistaHoy +
                      caja.valesVistaOtrosDias +
                      caja.chequesAlDiaHoy +
                      caja.chequesAlDiaOtrosDias +
                      caja.chequesAFechaHoy +
                      caja.chequesAFechaOtrosDias))
      });
    } else {
      // Without the expense deduction the same example gives 17000 + 4000 = 21000.
      resumenDatos.agregarComoFila(new Object[]{"Saldo Final (+efectivo+cheques+vales vista)",
              Util.round(caja.montoInicial.add(new BigDecimal(caja.efectivoHoy +
                      caja.efectivoOtrosDias)), 0).add(new BigDecimal(caja.valesVistaHoy +
                      caja.valesVistaOtrosDias +
                      caja.chequesAlDiaHoy +
                      caja.chequesAlDiaOtrosDias +
                      caja.chequesAFechaHoy +
                      caja.chequesAFechaOtrosDias))
      });
    }
    // Rows of two empty strings serve only as visual separators.
    resumenDatos.agregarComoFila(new Object[]{"", ""});
    // Counts appear only when positive. A separator is added only if at least one count was shown.
    if (caja.cantidadBoletas > 0) {
      resumenDatos.agregarComoFila(new Object[]{"Cantidad de Boletas", caja.cantidadBoletas});
    }
    if (caja.cantidadFacturas > 0) {
      resumenDatos.agregarComoFila(new Object[]{"Cantidad de Facturas", caja.cantidadFacturas});
    }
    if (caja.cantidadBoletas + caja.cantidadFacturas > 0) {
      resumenDatos.agregarComoFila(new Object[]{"", ""});
    }
    // The boleta and factura ranges are always listed. The other ranges appear only when their
    // string is non-empty, and length() requires them to be non-null.
    resumenDatos.agregarComoFila(new Object[]{"Rango Boletas", caja.rangoBoletas});
    if (caja.rangoBoletasTarjeta.length() != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Rango Boletas c/pago Tarj", caja.rangoBoletasTarjeta});
    }
    if (caja.rangoBoletasExentas.length() != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Rango Boletas Exentas", caja.rangoBoletasExentas});
    }
    if (caja.rangoBoletasElectronicas.length() != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Rango Boletas Electrónicas", caja.rangoBoletasElectronicas});
    }
    if (caja.rangoBoletasExentasElectronicas.length() != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Rango Boletas Exentas Electrónicas", caja.rangoBoletasExentasElectronicas});
    }
    resumenDatos.agregarComoFila(new Object[]{"Rango Facturas", caja.rangoFacturas});
    if (caja.rangoFacturasExentas.length() != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Rango Facturas Exentas", caja.rangoFacturasExentas});
    }
    if (caja.rangoFacturasElectronicas.length() != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Rango Facturas Electrónicas", caja.rangoFacturasElectronicas});
    }
    if (caja.rangoFacturasExentasElectronicas.length() != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Rango Facturas Exentas Electrónicas", caja.rangoFacturasExentasElectronicas});
    }
    // Debit and credit note ranges are shown only when caja reports having those notes, and then
    // only when non-empty.
    if (caja.tieneNotasDebito()) {
      if (caja.rangoNotasDebito.length() != 0) {
        resumenDatos.agregarComoFila(new Object[]{"Rango Notas de Débito", caja.rangoNotasDebito});
      }
      if (caja.rangoNotasDebitoElectronicas.length() != 0) {
        resumenDatos.agregarComoFila(new Object[]{"Rango Notas de Débito Electrónicas", caja.rangoNotasDebitoElectronicas});
      }
    }
    if (caja.tieneNotasCredito()) {
      if (caja.rangoNotasCredito.length() != 0) {
        resumenDatos.agregarComoFila(new Object[]{"Rango Notas de Crédito", caja.rangoNotasCredito});
      }
      if (caja.rangoNotasCreditoElectronicas.length() != 0) {
        resumenDatos.agregarComoFila(new Object[]{"Rango Notas de Crédito Electrónicas", caja.rangoNotasCreditoElectronicas});
      }
    }
    resumenDatos.agregarComoFila(new Object[]{"", ""});
    resumenDatos.agregarComoFila(new Object[]{"Monto Total Boletas", caja.totalBoletas});
    resumenDatos.agregarComoFila(new Object[]{"Monto Total Facturas", caja.totalFacturas});
    if (caja.tieneNotasDebito()) {
      resumenDatos.agregarComoFila(new Object[]{"Monto Total Notas de Débito", caja.totalNotasDebito});
    }
    if (caja.tieneNotasCredito()) {
      resumenDatos.agregarComoFila(new Object[]{"Monto Total Notas de Crédito", caja.totalNotasCredito});
    }
    resumenDatos.agregarComoFila(new Object[]{"", ""});
    // calcular totales
    long totalVentas = caja.totalBoletas + caja.totalFacturas;
    resumenDatos.agregarComoFila(new Object[]{"Total Ventas (boletas + facturas)", totalVentas});
    // Adds debit notes and subtracts credit notes. With 2000 debit and 5000 credit the example
    // gives 150000 + 2000 - 5000 = 147000.
    if (caja.tieneNotasCredito() || caja.tieneNotasDebito()) {
      long totalVentasTodos = totalVentas +
              caja.totalNotasDebito -
              caja.totalNotasCredito;
      resumenDatos.agregarComoFila(new Object[]{"Total Ventas (boletas + facturas + n.débito - n.crédito)", totalVentasTodos});
    }
    // Credit granted is total index 0 of the credit-sales report.
    long creditoOtorgado = (Long) ventasCreditoDatos.getTotal(0);
    // Overwrites caja's post-dated cheque amounts with the totals of the two cheque reports. The
    // balance rows above were computed before this, so they used the values that came with caja;
    // the rows from here on use the report totals.
    caja.chequesAFechaHoy = (Long) chequesVdDatos.getTotal(0);
    caja.chequesAFechaOtrosDias = (Long) chequesNoVdDatos.getTotal(0);
    // Called after the overwrite above, on the updated caja.
    long ventasHoy = caja.pagosVentasHoy();
    long ventasOtros = caja.pagosVentasOtrosDias();
    resumenDatos.agregarComoFila(new Object[]{"", ""});
    resumenDatos.agregarComoFila(new Object[]{"Pagos de hoy sobre ventas de hoy(detalle abajo)", ventasHoy});
    resumenDatos.agregarComoFila(new Object[]{"", ""});
    resumenDatos.agregarComoFila(new Object[]{"Cheques al Día", caja.chequesAlDiaHoy});
    resumenDatos.agregarComoFila(new Object[]{"Cheques a Fecha", caja.chequesAFechaHoy});
    resumenDatos.agregarComoFila(new Object[]{"Efectivo", caja.efectivoHoy});
    // In each breakdown the cheque and cash rows always appear, while the other payment types
    // appear only when nonzero.
    if (caja.tarjetasCreditoHoy != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Tarjetas de Crédito", caja.tarjetasCreditoHoy});
    }
    if (caja.tarjetasDebitoHoy != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Tarjetas de Débito", caja.tarjetasDebitoHoy});
    }
    if (caja.valesVistaHoy != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Vales Vista", caja.valesVistaHoy});
    }
    if (caja.transferenciasHoy != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Transferencias", caja.transferenciasHoy});
    }
    if (caja.depositoEfectivoHoy != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Depósito efectivo", caja.depositoEfectivoHoy});
    }
    if (caja.otrosHoy != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Otros", caja.otrosHoy});
    }
    resumenDatos.agregarComoFila(new Object[]{"", ""});
    resumenDatos.agregarComoFila(new Object[]{"Pagos de hoy sobre ventas de otros días(detalle abajo)", ventasOtros});
    resumenDatos.agregarComoFila(new Object[]{"", ""});
    resumenDatos.agregarComoFila(new Object[]{"Cheques al Día", caja.chequesAlDiaOtrosDias});
    resumenDatos.agregarComoFila(new Object[]{"Cheques a Fecha", caja.chequesAFechaOtrosDias});
    resumenDatos.agregarComoFila(new Object[]{"Efectivo", caja.efectivoOtrosDias});
    if (caja.tarjetasCreditoOtrosDias != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Tarjetas de Crédito", caja.tarjetasCreditoOtrosDias});
    }
    if (caja.tarjetasDebitoOtrosDias != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Tarjetas de Débito", caja.tarjetasDebitoOtrosDias});
    }
    if (caja.valesVistaOtrosDias != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Vales Vista", caja.valesVistaOtrosDias});
    }
    if (caja.transferenciasOtrosDias != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Transferencias", caja.transferenciasOtrosDias});
    }
    if (caja.depositoEfectivoOtrosDias != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Depósito efectivo", caja.depositoEfectivoOtrosDias});
    }
    if (caja.otrosOtrosDias != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Otros", caja.otrosOtrosDias});
    }
    resumenDatos.agregarComoFila(new Object[]{"", ""});
    // Each combined row adds the today and other-days amounts. For example, cash of 5000 and 2000
    // shows 7000.
    resumenDatos.agregarComoFila(new Object[]{"Pagos de hoy sobre cualquier venta(detalle abajo)", ventasHoy + ventasOtros});
    resumenDatos.agregarComoFila(new Object[]{"", ""});
    resumenDatos.agregarComoFila(new Object[]{"Cheques al Día", caja.chequesAlDiaHoy + caja.chequesAlDiaOtrosDias});
    resumenDatos.agregarComoFila(new Object[]{"Cheques a Fecha", caja.chequesAFechaHoy + caja.chequesAFechaOtrosDias});
    resumenDatos.agregarComoFila(new Object[]{"Efectivo", caja.efectivoHoy + caja.efectivoOtrosDias});
    if (caja.tarjetasCreditoHoy + caja.tarjetasCreditoOtrosDias != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Tarjetas de Crédito", caja.tarjetasCreditoHoy + caja.tarjetasCreditoOtrosDias});
    }
    if (caja.tarjetasDebitoHoy + caja.tarjetasDebitoOtrosDias != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Tarjetas de Débito", caja.tarjetasDebitoHoy + caja.tarjetasDebitoOtrosDias});
    }
    if (caja.valesVistaHoy + caja.valesVistaOtrosDias != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Vales Vista", caja.valesVistaHoy + caja.valesVistaOtrosDias});
    }
    if (caja.transferenciasHoy + caja.transferenciasOtrosDias != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Transferencias", caja.transferenciasHoy + caja.transferenciasOtrosDias});
    }
    if (caja.depositoEfectivoHoy + caja.depositoEfectivoOtrosDias != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Depósito efectivo", caja.depositoEfectivoHoy + caja.depositoEfectivoOtrosDias});
    }
    if (caja.otrosHoy + caja.otrosOtrosDias != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Otros", caja.otrosHoy + caja.otrosOtrosDias});
    }
    // Taken from the checkbox at the time the totals are rebuilt, not from the branch of the
    // loaded data.
    String caption = "";
    if (sucursalCheckBox.isSelected()) {
      caption = " (no dep. de sucursal)";
    }
    resumenDatos.agregarComoFila(new Object[]{"", ""});
    resumenDatos.agregarComoFila(new Object[]{"Pagos de hoy registrados como adelanto(detalle abajo)" + caption, caja.totalAdelanto()});
    resumenDatos.agregarComoFila(new Object[]{"", ""});
    // In the advance and surplus breakdowns, cheque and cash rows appear only when positive, and
    // the other types whenever nonzero.
    if (caja.chequesAlDiaAdelanto > 0) {
      resumenDatos.agregarComoFila(new Object[]{"Cheques al Día", caja.chequesAlDiaAdelanto});
    }
    if (caja.chequesAFechaAdelanto > 0) {
      resumenDatos.agregarComoFila(new Object[]{"Cheques a Fecha", caja.chequesAFechaAdelanto});
    }
    if (caja.efectivoAdelanto > 0) {
      resumenDatos.agregarComoFila(new Object[]{"Efectivo", caja.efectivoAdelanto});
    }
    if (caja.tarjetasCreditoAdelanto != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Tarjetas de Crédito", caja.tarjetasCreditoAdelanto});
    }
    if (caja.tarjetasDebitoAdelanto != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Tarjetas de Débito", caja.tarjetasDebitoAdelanto});
    }
    if (caja.valesVistaAdelanto != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Vales Vista", caja.valesVistaAdelanto});
    }
    if (caja.transferenciasAdelanto != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Transferencias", caja.transferenciasAdelanto});
    }
    if (caja.depositoEfectivoAdelanto != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Depósito efectivo", caja.depositoEfectivoAdelanto});
    }
    if (caja.otrosAdelanto != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Otros", caja.otrosAdelanto});
    }
    resumenDatos.agregarComoFila(new Object[]{"", ""});
    resumenDatos.agregarComoFila(new Object[]{"Pagos de hoy registrados como sobrante(detalle abajo)" + caption, caja.totalSobrante()});
    resumenDatos.agregarComoFila(new Object[]{"", ""});
    if (caja.chequesAlDiaSobrante > 0) {
      resumenDatos.agregarComoFila(new Object[]{"Cheques al Día", caja.chequesAlDiaSobrante});
    }
    if (caja.chequesAFechaSobrante > 0) {
      resumenDatos.agregarComoFila(new Object[]{"Cheques a Fecha", caja.chequesAFechaSobrante});
    }
    if (caja.efectivoSobrante > 0) {
      resumenDatos.agregarComoFila(new Object[]{"Efectivo", caja.efectivoSobrante});
    }
    if (caja.tarjetasCreditoSobrante != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Tarjetas de Crédito", caja.tarjetasCreditoSobrante});
    }
    if (caja.tarjetasDebitoSobrante != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Tarjetas de Débito", caja.tarjetasDebitoSobrante});
    }
    if (caja.valesVistaSobrante != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Vales Vista", caja.valesVistaSobrante});
    }
    if (caja.transferenciasSobrante != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Transferencias", caja.transferenciasSobrante});
    }
    if (caja.depositoEfectivoSobrante != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Depósito efectivo", caja.depositoEfectivoSobrante});
    }
    if (caja.otrosSobrante != 0) {
      resumenDatos.agregarComoFila(new Object[]{"Otros", caja.otrosSobrante});
    }
    resumenDatos.agregarComoFila(new Object[]{"", ""});
    resumenDatos.agregarComoFila(new Object[]{"Monto Crédito Otorgado", creditoOtorgado});
    resumenDatos.agregarComoFila(new Object[]{"", ""});
    if (caja.factoringsNoAsignados != 0) {
      // Shown only when nonzero, carrying the same branch caption as the advance and surplus
      // headings.
      resumenDatos.agregarComoFila(new Object[]{"Monto Pago Factorings no asignados" + caption, caja.factoringsNoAsignados});
    }
    resumenDatos.agregarComoFila(new Object[]{"", ""});
    resumenDatos.agregarComoFila(new Object[]{"Egresos(gastos) efectivo", egresosEfectivo});
    resumenDatos.agregarComoFila(new Object[]{"Egresos(gastos) total", egresosTotal});
    resumenDatos.agregarComoFila(new Object[]{"", ""});
    resumenDatos.agregarComoFila(new Object[]{"", ""});
    // Sums the cash of today, other days, advances and surplus. For example, 5000 + 2000 + 300 +
    // 200 = 7500.
    resumenDatos.agregarComoFila(new Object[]{"Depositable en Efectivo", caja.efectivoHoy + caja.efectivoOtrosDias + caja.efectivoAdelanto + caja.efectivoSobrante});
    // Added when the flag is 0. With 1000 of cash expenses the example shows 7500 - 1000 = 6500.
    if (caja.descontarGastosEfectivo == 0) {
      resumenDatos.agregarComoFila(new Object[]{"Depositable en Efectivo (descontando gastos en efectivo)",
        caja.efectivoHoy + caja.efectivoOtrosDias + caja.efectivoAdelanto + caja.efectivoSobrante - egresosEfectivo});
    }
    resumenDatos.agregarComoFila(new Object[]{"Depositable en Cheques al día", caja.chequesAlDiaHoy + caja.chequesAlDiaOtrosDias + caja.chequesAlDiaAdelanto + caja.chequesAlDiaSobrante});
    resumenDatos.agregarComoFila(new Object[]{"Depositable en Cheques anteriores en cartera", caja.chequesCartera});

    // Both summary tables are filled from the same resumenDatos with a 60/40 split in either mode.
    if (AppContext.extendedMode) {
      int[] columnWidths = {60, 40};
      UtilI.fillTable(totalesTabla, columnWidths, resumenDatos);
      UtilI.fillTable(resumenTabla, columnWidths, resumenDatos);
    } else {
      int[] columnWidths = {60, 40};
      UtilI.fillTable(totalesTabla, columnWidths, resumenDatos);
      UtilI.fillTable(resumenTabla, columnWidths, resumenDatos);
    }
  }

  /** Cambiar las observaciones en la caja */
  private void indicarObservacion(ActionEvent evt) {
    // intentar obtener una observación
    String observacion = UtilI.askText(this, "Observaciones", caja.observaciones);
    if (observacion == null) {
      return;
    }
    // registrar en el servidor
    try {
      AppContext.DataAccess.setCajaObservacion(AppContext.Session, fechaCaja, observacion);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }
    // registrar en la caja
    caja.observaciones = observacion;
    // refrescar tabla
    resumenDatos.set(1, 1, observacion);
    int[] columnWidths = {60, 40};
    UtilI.fillTable(totalesTabla, columnWidths, resumenDatos);
    UtilI.fillTable(resumenTabla, columnWidths, resumenDatos);
    // refrescar botones
    refrescarBotones();
  }

  /** Evento agregar depósito */
  private void agregarDeposito(ActionEvent evt) {
    Deposito deposito = new Deposito();
    // rescatar banco
    if (!AppContext.singleBranch) {
      BankSelectDialog banksDialog = new BankSelectDialog(this, true);
      if (banksDialog.getResult() == null) {
        return;
      }
      deposito.idBanco = banksDialog.getResult().id;
      // rescatar sucursal
      deposito.sucursal = UtilI.askText(this, "Sucursal?");
      if (deposito.sucursal == null) {
        return;
      }
    }
    // rescatar monto
    Long monto = UtilI.askLong(this, "Monto?", "", 1L);
    if (monto == null) {
      return;
    }
    deposito.monto = monto;
    // rescatar fecha
    VObtFecha datePicker = new VObtFecha(this, true, "Fecha depósito?", fechaCaja);
    if (datePicker.get() == null) {
      return;
    }
    deposito.fecha = datePicker.get();
    // registrar en el servidor
    try {
      AppContext.DataAccess.addDeposito(AppContext.Session, deposito);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    // obtener cambios en la caja
    try {
      // Reloaded with the branch and date of the last load, so the new deposit appears in
      // caja.depositos before cargarDepositos reads it. If this fails, the deposit is already
      // saved but the screen still shows the old list.
      caja = AppContext.DataAccess.getCaja(AppContext.Session, 0, sucursalId, fechaCaja);
      cargarDepositos(fechaCaja);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    // Needed because caja was replaced and llenarTotales reads every figure from it.
    llenarTotales();
    // refrescar botones
    refrescarBotones();
  }

  /** Quitar depósito seleccionado */
  private void quitarDeposito(ActionEvent evt) {
    int filaSeleccionada = depositosTabla.getSelectedRow();
    if (filaSeleccionada == -1) {
      return;
    }
    int idDeposito = (Integer) depositosDatos.getExtra(filaSeleccionada, "id");
    // registrar en el servidor
    try {
      AppContext.DataAccess.removeDeposito(AppContext.Session, idDeposito);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    // obtener cambios en la caja
    try {
      // Same reload as after adding, so the list and totals reflect the removal.
      caja = AppContext.DataAccess.getCaja(AppContext.Session, 0, sucursalId, fechaCaja);
      cargarDepositos(fechaCaja);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    // Rebuilds the totals from the reloaded caja; the cheque totals are taken again from the
    // unchanged cheque reports.
    llenarTotales();
    // refrescar botones
    refrescarBotones();
  }

  /** evento cambio de sucursal */
  private void sucursalCambiada(ItemEvent evt) {
    if (sucursal == null) {
      sucursalCheckBox.setSelected(false);
    }
  }

  /** Elegir sucursal */
  private void elegirSucursal(ActionEvent evt) {
    SeleccionSucursalDialog branchesDialog = new SeleccionSucursalDialog(this, true);
    if (branchesDialog.obtenerSucursal() == null) {
      return;
    }
    sucursal = (Sucursal) branchesDialog.obtenerSucursal();
    sucursalField.setText(sucursal.nombre);
    sucursalCheckBox.setSelected(true);
  }

  /** Abrir el pago del cheque a fecha (v.d.) */
  private void abrirChequeVd(MouseEvent e) {
    int fila = chequesVdTabla.getSelectedRow();
    if (fila == -1) {
      return;
    }
    // Only an exact double click opens the payment; single and triple clicks do nothing.
    if (e.getClickCount() == 2) {
      // rescatar id
      int idPago = chequesVdDatos.getInt(fila, 0);
      // abrir
      new CustomerPaymentDialog(this, false, idPago);
    }
  }

  /** Abrir el pago del cheque a fecha (no v.d.) */
  private void abrirChequeNoVd(MouseEvent e) {
    int fila = chequesNoVdTabla.getSelectedRow();
    if (fila == -1) {
      return;
    }
    if (e.getClickCount() == 2) {
      // rescatar id
      int idPago = chequesNoVdDatos.getInt(fila, 0);
      // abrir
      new CustomerPaymentDialog(this, false, idPago);
    }
  }

  /** Abrir otro pago */
  private void abrirOtroPago(MouseEvent e) {
    int fila = otrosPagosTabla.getSelectedRow();
    if (fila == -1) {
      return;
    }
    if (e.getClickCount() == 2) {
      // rescatar id
      int idPago = otrosPagosDatos.getExtraInt(fila, "idPago");
      // abrir
      new CustomerPaymentDialog(this, false, idPago);
    }
  }

  /** Abrir egreso */
  private void abrirEgreso(MouseEvent e) {
    int fila = egresosTabla.getSelectedRow();
    if (fila == -1) {
      return;
    }
    if (e.getClickCount() == 2) {
      // rescatar id
      int idEgreso = egresosDatos.getInt(fila, 0);
      // abrir
      new ExpenseDialog(this, false, idEgreso, false);
    }
  }

  /** Abrir el documento en la venta de crédito */
  private void abrirVentaCredito(MouseEvent e) {
    int fila = ventasCreditoTabla.getSelectedRow();
    if (fila == -1) {
      return;
    }
    if (e.getClickCount() == 2) {
      int tipoDoc = ventasCreditoDatos.getExtraInt(fila, "tipoDoc");
      InvoiceHelper.openRecordDialogWithIndex(this, false, ventasCreditoDatos.getInt(fila, 1), tipoDoc, ventasCreditoDatos.getExtraInt(fila, "idCliente").intValue());
    }
  }

  /** Exportar el resumen */
  private void exportarResumen(ActionEvent evt) {
    exportarInforme(true);
  }

  /** Cerrar la caja del día cargado */
  private void cerrarCaja(ActionEvent evt) {
    if (!UtilI.confirm(this, "Desea cerrar la caja del día " + fechaCaja + "?")) {
      return;
    }
    // registrar en el servidor
    try {
      AppContext.DataAccess.closeDay(AppContext.Session, fechaCaja);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    // obtener cambios en la caja
    cargarCaja(fechaCaja, sucursalId);
    // refrescar botones
    refrescarBotones();
  }

}
