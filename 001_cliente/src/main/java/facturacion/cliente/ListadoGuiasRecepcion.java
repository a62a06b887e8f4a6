/*
 * Lets the user set report filters (period, client, room, guide type, work state, balance,
 * dispatchable), fetch the matching reception guides from the report service, and inspect them.
 * Consultar fills the guide and totals tables and stores the report in tableModel. Selecting a row
 * makes GuiaSelectionListener call cargarGuia, which fetches that guide and fills the details
 * table; a double click opens the guide in its own dialog. The fields cliente, periodo,
 * habitacion, tableModel and guia hold the state these steps share. Export waits for a finished
 * query, and room selection waits for a chosen client, both through updateButtons.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.GuideLine;
import facturacion.ent.ReceptionGuide;
import facturacion.ent.Room;
import reutil.UtilFechas;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Listado de Guías de Recepción<br>
 *
 *
 * Informe para Listar las Guías de Recepción<br>
 * en base a Cliente. Se muestran los detalles totales<br>
 * del informe y se puede previsualizar las guías<br>
 * que participan en el informe.<br>
 *
 *
 */
public class ListadoGuiasRecepcion extends JDialog implements ActionListener,
                                                              ItemListener,
                                                              MouseListener {

  /**
   * Set only by seleccionarCliente; while it is null the room button stays disabled, because the
   * room picker needs cliente.id.
   */
  private Client cliente;
  /**
   * Starts as today's period and is replaced only by a non-null result from the period dialog, so
   * it is never cleared.
   */
  private Periodo periodo;
  /**
   * Reset to null whenever a new client is chosen, since the room list depends on the client.
   */
  private Room habitacion;
  /**
   * Report from the last successful query; null until then. Column 2 holds the guide number and
   * the extra value "tipo" holds its type, both read by cargarGuia.
   */
  private Informe tableModel;
  /**
   * Guide now shown in the details table; compared with the selected row to skip refetching the
   * same number and type, and read by the double-click handler.
   */
  private ReceptionGuide guia;

  private JButton botonHabitacion;
  private JButton botonCliente;
  private JButton botonConsultar;
  private JButton botonPeriodo;
  private JButton botonExportar;
  private ButtonGroup grupoTipo;
  private ButtonGroup grupoEstado;
  private JCheckBox chkHabitacion;
  private JCheckBox chkCliente;
  private JCheckBox chkConAlgoDespachable;
  private JCheckBox chkConSaldo;
  private JCheckBox chkPeriodo;
  private JLabel etiquetaTipo;
  private JLabel etiquetaEstado;
  private JPanel panelPrincipal;
  private JPanel panelGuias;
  private JPanel panelDetalles;
  private JPanel panelOpciones;
  private JPanel panelFiltros;
  private JPanel panelBotones;
  private JScrollPane scrollTotales;
  private JScrollPane scrollDetalles;
  private JRadioButton radioNoTrabajadas;
  private JRadioButton radioLenceria;
  private JRadioButton radioPasajero;
  private JRadioButton radioTodasTipo;
  private JRadioButton radioTrabajadas;
  private JRadioButton radioTodasEstado;
  private JScrollPane scrollGuias;
  private JTable tablaDetalles;
  private JTable tablaGuias;
  private JTable tablaTotales;
  private JTextField campoHabitacion;

  private JTextField campoCliente;
  private JTextField campoPeriodo;

  /**
   * Constructor del Informes<code>
   *
   * @param frame < Ventana padre
   * @param modal < Dialog Modal o no
   */
  public ListadoGuiasRecepcion(JFrame frame, boolean modal) {
    super(frame, modal);
    initComponents();

    // periodo is assigned before the box is checked, because checking it fires limpiarPeriodo,
    // which would uncheck it again if periodo were still null.
    periodo = Periodo.hoy();
    campoPeriodo.setText("" + periodo);
    chkPeriodo.setSelected(true);

    // Registered after initComponents, since tablaGuias does not exist before it.
    tablaGuias.getSelectionModel().addListSelectionListener(new
        GuiaSelectionListener(this));

    // With no report and no client yet, this disables both Exportar and the room button.
    updateButtons();

    // Called last, once the fields, listener and buttons are ready.
    UtilI.showWindow(this);
  }

  /**
   * Actualiza el estado de los botones<code>
   */
  final void updateButtons() {
    // Export reads tableModel, and the room picker reads cliente.id, so each button is enabled
    // only when its value exists.
    botonExportar.setEnabled(tableModel != null);
    botonHabitacion.setEnabled(cliente != null);
  }

  /**
   * Builds the layout: filters on the top left, totals on the top right, guides in the center,
   * details at the bottom. The three tables start with empty models that fillTable replaces later.
   */
  private void initComponents() {
    grupoTipo = new ButtonGroup();
    grupoEstado = new ButtonGroup();
    panelPrincipal = new JPanel();
    panelOpciones = new JPanel();
    panelFiltros = new JPanel();
    chkPeriodo = new JCheckBox();
    chkCliente = new JCheckBox();
    campoCliente = new JTextField();
    botonCliente = new JButton();
    botonPeriodo = new JButton();
    campoPeriodo = new JTextField();
    panelBotones = new JPanel();
    botonConsultar = new JButton();
    botonExportar = new JButton();
    chkHabitacion = new JCheckBox();
    campoHabitacion = new JTextField();
    botonHabitacion = new JButton();
    etiquetaTipo = new JLabel();
    radioLenceria = new JRadioButton();
    radioPasajero = new JRadioButton();
    radioTodasTipo = new JRadioButton();
    chkConSaldo = new JCheckBox();
    chkConAlgoDespachable = new JCheckBox();
    etiquetaEstado = new JLabel();
    radioTrabajadas = new JRadioButton();
    radioNoTrabajadas = new JRadioButton();
    radioTodasEstado = new JRadioButton();
    scrollTotales = new JScrollPane();
    tablaTotales = new JTable();
    panelGuias = new JPanel();
    scrollGuias = new JScrollPane();
    tablaGuias = new JTable();
    panelDetalles = new JPanel();
    scrollDetalles = new JScrollPane();
    tablaDetalles = new JTable();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Listado de Guías de Recepción");
    panelPrincipal.setPreferredSize(new Dimension(788, 521));
    panelPrincipal.setLayout(new BorderLayout());

    panelOpciones.setBorder(BorderFactory.createTitledBorder(null,
        "Opciones y Totales",
        TitledBorder.DEFAULT_JUSTIFICATION,
        TitledBorder.DEFAULT_POSITION,
        new java.awt.Font("Tahoma", 0, 11),
        new java.awt.Color(0, 0, 255)));
    panelOpciones.setAlignmentX(0.0F);
    panelOpciones.setAlignmentY(0.0F);
    panelOpciones.setMaximumSize(new Dimension(Integer.MAX_VALUE, 150));
    panelOpciones.setMinimumSize(new Dimension(738, 155));
    panelOpciones.setPreferredSize(new Dimension(738, 208));
    panelOpciones.setLayout(new BorderLayout());

    // AbsoluteConstraints take x, y, width and height; -1 keeps the component's preferred size.
    panelFiltros.setLayout(new AbsoluteLayout());

    chkPeriodo.setText("Período");
    // The three filter checkboxes send item events to the limpiar methods, which refuse a checked
    // state while the box has no value.
    chkPeriodo.addItemListener(this);
    panelFiltros.add(chkPeriodo, new AbsoluteConstraints(9, 9, -1, -1));

    chkCliente.setText("Cliente");
    chkCliente.addItemListener(this);
    panelFiltros.add(chkCliente, new AbsoluteConstraints(9, 36, -1, -1));

    campoCliente.setEditable(false);
    panelFiltros.add(campoCliente, new AbsoluteConstraints(144, 36, 288, -1));

    botonCliente.setText("...");
    botonCliente.addActionListener(this);
    panelFiltros.add(botonCliente, new AbsoluteConstraints(432, 36, -1, -1));

    botonPeriodo.setText("...");
    botonPeriodo.addActionListener(this);
    panelFiltros.add(botonPeriodo, new AbsoluteConstraints(315, 9, -1, -1));

    campoPeriodo.setEditable(false);
    panelFiltros.add(campoPeriodo, new AbsoluteConstraints(144, 9, 171, -1));

    panelBotones.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

    botonConsultar.setText("Consultar");
    botonConsultar.addActionListener(this);
    panelBotones.add(botonConsultar);

    botonExportar.setText("Exportar");
    botonExportar.addActionListener(this);
    panelBotones.add(botonExportar);

    // Placed on the same row (y 153) as the balance and dispatchable checkboxes.
    panelFiltros.add(panelBotones,
                     new AbsoluteConstraints(0, 153, 198, 27));

    chkHabitacion.setText("Habitación");
    chkHabitacion.addItemListener(this);
    panelFiltros.add(chkHabitacion, new AbsoluteConstraints(9, 63, -1, -1));

    campoHabitacion.setEditable(false);
    panelFiltros.add(campoHabitacion, new AbsoluteConstraints(144, 63, 171, -1));

    botonHabitacion.setText("...");
    botonHabitacion.addActionListener(this);
    panelFiltros.add(botonHabitacion, new AbsoluteConstraints(315, 63, -1, -1));

    etiquetaTipo.setText("Ver por tipo :");
    panelFiltros.add(etiquetaTipo, new AbsoluteConstraints(18, 94, -1, -1));

    // Each ButtonGroup makes its radios exclusive; "todas" starts selected, so the pasajero and
    // lencería flags sent to the query are both false by default.
    grupoTipo.add(radioLenceria);
    radioLenceria.setText("lencería");
    panelFiltros.add(radioLenceria, new AbsoluteConstraints(144, 90, -1, -1));

    grupoTipo.add(radioPasajero);
    radioPasajero.setText("pasajero");
    panelFiltros.add(radioPasajero, new AbsoluteConstraints(216, 90, -1, -1));

    grupoTipo.add(radioTodasTipo);
    radioTodasTipo.setSelected(true);
    radioTodasTipo.setText("todas");
    panelFiltros.add(radioTodasTipo, new AbsoluteConstraints(297, 90, -1, -1));

    // These two checkboxes have no listener; consultar reads them only when it runs.
    chkConSaldo.setText("sólo con Saldo");
    panelFiltros.add(chkConSaldo,
                     new AbsoluteConstraints(216, 153, -1, -1));

    chkConAlgoDespachable.setText("sólo con algo despachable");
    panelFiltros.add(chkConAlgoDespachable,
                     new AbsoluteConstraints(324, 153, -1, -1));

    etiquetaEstado.setText("Ver por estado trabajo :");
    panelFiltros.add(etiquetaEstado,
                     new AbsoluteConstraints(18, 121, -1, -1));

    grupoEstado.add(radioTrabajadas);
    radioTrabajadas.setText("trabajadas");
    panelFiltros.add(radioTrabajadas,
                     new AbsoluteConstraints(144, 117, -1, -1));

    grupoEstado.add(radioNoTrabajadas);
    radioNoTrabajadas.setText("no trabajadas");
    panelFiltros.add(radioNoTrabajadas,
                     new AbsoluteConstraints(234, 117, -1, -1));

    grupoEstado.add(radioTodasEstado);
    radioTodasEstado.setSelected(true);
    radioTodasEstado.setText("todas");
    panelFiltros.add(radioTodasEstado,
                     new AbsoluteConstraints(342, 117, -1, -1));

    panelOpciones.add(panelFiltros, BorderLayout.WEST);

    scrollTotales.setPreferredSize(new Dimension(230, 402));

    // Empty placeholder model; consultar replaces it with the report totals.
    tablaTotales.setModel(new DefaultTableModel(
        new Object[][] {
    },
        new String[] {}));
    scrollTotales.setViewportView(tablaTotales);

    panelOpciones.add(scrollTotales, BorderLayout.EAST);

    panelPrincipal.add(panelOpciones, BorderLayout.NORTH);

    panelGuias.setBorder(BorderFactory.createTitledBorder(null,
        "Guías de Recepción",
        TitledBorder.DEFAULT_JUSTIFICATION,
        TitledBorder.DEFAULT_POSITION,
        new java.awt.Font("Tahoma", 0, 11),
        new java.awt.Color(0, 0, 255)));
    panelGuias.setAlignmentX(0.0F);
    panelGuias.setAlignmentY(0.0F);
    panelGuias.setLayout(new BorderLayout());

    tablaGuias.setModel(new DefaultTableModel(
        new Object[][] {
    },
        new String[] {}));
    // Mouse events go to mouseClicked, which opens the guide on a double click.
    tablaGuias.addMouseListener(this);
    scrollGuias.setViewportView(tablaGuias);

    panelGuias.add(scrollGuias, BorderLayout.CENTER);

    panelPrincipal.add(panelGuias, BorderLayout.CENTER);

    panelDetalles.setBorder(BorderFactory.createTitledBorder(null,
        "Detalles del documento seleccionado",
        TitledBorder.DEFAULT_JUSTIFICATION,
        TitledBorder.DEFAULT_POSITION,
        new java.awt.Font("Tahoma", 0, 11),
        new java.awt.Color(0, 0, 255)));
    panelDetalles.setAlignmentX(0.0F);
    panelDetalles.setAlignmentY(0.0F);
    panelDetalles.setMaximumSize(new Dimension(Integer.MAX_VALUE, 155));
    panelDetalles.setMinimumSize(new Dimension(35, 155));
    panelDetalles.setPreferredSize(new Dimension(464, 130));
    panelDetalles.setLayout(new BorderLayout());

    tablaDetalles.setModel(new DefaultTableModel(
        new Object[][] {
    },
        new String[] {}));
    scrollDetalles.setViewportView(tablaDetalles);

    panelDetalles.add(scrollDetalles, BorderLayout.CENTER);

    panelPrincipal.add(panelDetalles, BorderLayout.SOUTH);

    getContentPane().add(panelPrincipal, BorderLayout.CENTER);

    // Sizes the dialog from the preferred sizes set above.
    pack();
  }

  /**
   * Despachador de eventos<code>
   *
   * @param event < El evento
   */
  public void actionPerformed(ActionEvent event) {
    // Chooses the handler by comparing the event source by identity with each button.
    if (event.getSource() == botonCliente) {
      seleccionarCliente(event);
    } else if (event.getSource() == botonPeriodo) {
      seleccionarPeriodo(event);
    } else if (event.getSource() == botonConsultar) {
      consultar(event);
    } else if (event.getSource() == botonExportar) {
      exportarInforme(event);
    } else if (event.getSource() == botonHabitacion) {
      seleccionarHabitacion(event);
    }
  }

  /**
   * Despachador de eventos<code>
   *
   * @param event < El evento
   */
  public void itemStateChanged(ItemEvent event) {
    // Runs on both check and uncheck; the handlers act only when the value is null, so unchecking
    // is always allowed.
    if (event.getSource() == chkPeriodo) {
      limpiarPeriodo(event);
    } else if (event.getSource() == chkCliente) {
      limpiarCliente(event);
    } else if (event.getSource() == chkHabitacion) {
      limpiarHabitacion(event);
    }
  }

  /**
   * Despachador de eventos<code>
   *
   * @param event < El evento
   */
  public void mouseClicked(MouseEvent event) {
    // Only the guide table has this listener, but the source is still checked.
    if (event.getSource() == tablaGuias) {
      abrirDetalleGuia(event);
    }
  }

  public void mouseEntered(MouseEvent event) {}

  public void mouseExited(MouseEvent event) {}

  public void mousePressed(MouseEvent event) {}

  public void mouseReleased(MouseEvent event) {}

  /**
   * Carga la guía seleccionada<code>
   */
  final void cargarGuia() {
    // getSelectedRow returns -1 when no row is selected.
    int fila = tablaGuias.getSelectedRow();

    // With no report or no selection, clears the loaded guide and empties the details table.
    if (tableModel == null || fila < 0) {
      guia = null;
      cargarDetalles();
      return;
    }

    // The guide number comes from visible column 2; the type is kept as a hidden extra value of
    // the row.
    int numeroGuia = (Integer) tableModel.get(fila, 2);

    int tipoGuia = (Integer) tableModel.getExtra(fila, "tipo");

    // Skips the fetch when the same guide is already loaded; the details table then keeps its
    // current rows.
    if (guia != null && guia.number == numeroGuia && guia.type == tipoGuia) {
      return;
    }

    try {
      guia = AppContext.DataAccess.getReceptionGuide(AppContext.Session,
                                                     numeroGuia, tipoGuia);
    } catch (Exception e) {
      // On failure guia keeps its previous value and the details table is left as it was.
      UtilI.showError(this, e);
      return;
    }

    cargarDetalles();
  }

  /**
   * Carga los detalles de la guía seleccionada<code>
   */
  private void cargarDetalles() {
    // Five columns, in the same order as the values added to each row below.
    String columnas[] = {
        "Cantidad Orig.",
        "Cantidad en stock",
        "Cantidad en repr.",
        "Código",
        "Ítem"
    };

    // This local shadows the field, so building the details leaves the guide report in the field
    // untouched.
    Informe tableModel = new Informe(columnas);

    // Columns 0 to 2 are typed as quantities and formatted as figures; code and item stay as text.
    tableModel.setTipoCol(0, Informe.COL_CANT);
    tableModel.setTipoCol(1, Informe.COL_CANT);
    tableModel.setTipoCol(2, Informe.COL_CANT);

    tableModel.formatearCifras(new int[] {
        0, 1, 2
    });

    // An empty vector when no guide is loaded, so the loop adds nothing and the table shows
    // headers only.
    Vector lineas = new Vector();
    if (guia != null) {
      lineas = guia.getLines();
    }

    for (int i = 0; i < lineas.size(); i++) {
      GuideLine linea = (GuideLine) lineas.get(i);

      Vector fila = new Vector();
      fila.add(linea.originalQuantity);
      fila.add(linea.stockQuantity);
      fila.add(linea.reprocessQuantity);

      String codigo;
      String item;

      // Two catalog lookups per line; a failure on any line shows the error and returns before
      // fillTable, so the table keeps its previous contents.
      try {
        codigo = AppContext.CatalogService.getItemCode(AppContext.Session,
            linea.itemId);
        item = AppContext.CatalogService.getItemName(AppContext.Session,
            linea.itemId);
      } catch (Exception e) {
        UtilI.showError(this, e);
        return;
      }

      fila.add(codigo);
      fila.add(item);

      tableModel.agregarFila(fila);
    }

    // One width per column, in column order.
    int[] anchos = new int[] {
        11, 14, 14, 13, 48};
    UtilI.fillTable(tablaDetalles, anchos, tableModel);
  }

  /**
   * Despachador de eventos<code>
   *
   * @param event < El evento
   */
  private void abrirDetalleGuia(MouseEvent event) {
    // Acts only on double clicks with a guide loaded; the first click has already selected the row
    // and loaded its guide through the selection listener.
    if (event.getClickCount() != 2 || guia == null) {
      return;
    }

    // Opened non-modal, so the list stays usable while the guide is shown.
    new ReceivingGuideDialog(this, false, guia.number, guia.type);
  }

  /**
   * Despachador de eventos.<br>
   * Exporta el informe<code>
   *
   * @param event < El evento
   */
  private void exportarInforme(java.awt.event.ActionEvent event) {
    try {
      // tableModel is non-null here because Exportar is enabled only after a successful query.
      tableModel.exportar(this,
                                        "Informe_ListadoGuiasRecepcion.html");
    } catch (Exception e) {
      UtilI.showError(this, e);
    }
  }

  /**
   * Despachador de eventos.<br>
   * Limpia los datos del cliente<code>
   *
   * @param event < El evento
   */
  private void limpiarCliente(java.awt.event.ItemEvent event) {
    // Reverts a check made before any client was chosen; the uncheck fires no further change, so
    // there is no loop.
    if (cliente == null) {
      chkCliente.setSelected(false);
    }
  }

  /**
   * Despachador de eventos.<br>
   * Limpia la selección del Período<code>
   *
   * @param event < El evento
   */
  private void limpiarPeriodo(java.awt.event.ItemEvent event) {
    if (periodo == null) {
      chkPeriodo.setSelected(false);
    }
  }

  /**
   * Despachador de eventos.<br>
   * Selecciona el perído a consultar<code>
   *
   * @param event < El evento
   */
  private void seleccionarPeriodo(java.awt.event.ActionEvent event) {
    // The current period is passed in; a null result means the dialog was cancelled, and the old
    // period and checkbox state stay.
    VObtPeriodo dlg = new VObtPeriodo(this, null, periodo);

    if (dlg.get() == null) {
      return;
    }

    periodo = dlg.get();
    campoPeriodo.setText("" + periodo);
    chkPeriodo.setSelected(true);
  }

  /**
   * Despachador de eventos.<br>
   * Obtiene los datos para el informe<code>
   *
   * @param event < El evento
   */
  private void consultar(java.awt.event.ActionEvent event) {
    // These defaults go to the query for any filter whose checkbox is unchecked.
    int idCliente = -1;
    int idHabitacion = -1;
    Periodo period = null;

    if (chkCliente.isSelected()) {
      // cliente is non-null here, because limpiarCliente unchecks the box whenever it is checked
      // without a client.
      idCliente = cliente.id;
    }
    if (chkPeriodo.isSelected()) {
      period = periodo;
    }
    // Same rule as for the client: limpiarHabitacion and seleccionarCliente keep the box unchecked
    // while habitacion is null.
    if (chkHabitacion.isSelected()) {
      idHabitacion = habitacion.id;
    }

    try {
      // The type and work-state radios go in as two booleans each; "todas" sends both as false.
      tableModel = AppContext.ReportService.listReceptionGuides(
          AppContext.Session,
          0,
          idCliente,
          period,
          idHabitacion,
          radioPasajero.isSelected(),
          radioLenceria.isSelected(),
          chkConSaldo.isSelected(),
          chkConAlgoDespachable.isSelected(),
          radioTrabajadas.isSelected(),
          radioNoTrabajadas.isSelected());
    } catch (Exception e) {
      // On error the previous report, tables and button states stay unchanged.
      UtilI.showError(this, e);
      return;
    }

    // One width per column of the report, in column order.
    int[] anchos = new int[] {
        12, 10, 7, 23, 9, 3, 8, 9, 9, 10};
    UtilI.fillTable(tablaGuias, anchos, tableModel);
    // Requests a very large vertical position to scroll the guide list toward its last rows.
    scrollGuias.getViewport().setViewPosition(new Point(0, 1000000));

    int[] anchos2 = new int[] {
        60, 40};
    // Totals come from the report itself, shown in a two-column table.
    UtilI.fillTable(tablaTotales, anchos2, tableModel.getInfTotales());

    // A report now exists, so Exportar becomes enabled.
    updateButtons();
  }

  /**
   * Despachador de eventos.<br>
   * Selecciona el cliente para el informe<code>
   *
   * @param event < El evento
   */
  private void seleccionarCliente(java.awt.event.ActionEvent event) {
    // Modal, so getResult is read only after the user closes the dialog; null means cancelled.
    ClientSelectDialog dlg = new ClientSelectDialog(this,
        true);
    if (dlg.getResult() == null) {
      return;
    }

    cliente = (Client) dlg.getResult();
    campoCliente.setText(cliente.name);
    chkCliente.setSelected(true);

    // The previously chosen room was picked for the old client, so it is cleared and its filter
    // unchecked.
    habitacion = null;
    campoHabitacion.setText("");
    chkHabitacion.setSelected(false);

    // A client now exists, so the room button becomes enabled.
    updateButtons();
  }

  /**
   * Despachador de eventos.<br>
   * Limpia los datos de la habitación<code>
   *
   * @param event < El evento
   */
  private void limpiarHabitacion(java.awt.event.ItemEvent event) {
    // Reverts a check made before any room was chosen, just as the client and period boxes do.
    if (habitacion == null) {
      chkHabitacion.setSelected(false);
    }
  }

  /**
   * Despachador de eventos.<br>
   * Selecciona la habitación para el informe<code>
   *
   * @param event < El evento
   */
  private void seleccionarHabitacion(java.awt.event.ActionEvent event) {
    // Rooms are listed for cliente.id; this runs only when the room button is enabled, that is,
    // once a client is chosen.
    RoomPickerDialog dlg = new RoomPickerDialog(this, true,
        cliente.id);
    if (dlg.getSelectedValue() == null) {
      return;
    }
    habitacion = (Room) dlg.getSelectedValue();
    campoHabitacion.setText(habitacion.name);
    chkHabitacion.setSelected(true);
  }
}
