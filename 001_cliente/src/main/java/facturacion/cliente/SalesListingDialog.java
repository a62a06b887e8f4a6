/*
 * Shows a filterable listing of issued invoices, credit and debit notes and received purchase
 * invoices, with a totals table and the item details of the chosen row. Each filter pairs a
 * checkbox with a read-only field and a "..." button. The button's selection dialog stores an
 * entity in a field and ticks the box, while the box's item handler unticks it whenever that
 * entity is still null. Consultar turns the ticked filters into ids, asks the report service for
 * an Informe, and fills the document and totals tables from it. Selecting a row, through
 * DocumentSelectionHandler, loads that document into the details table, and double-clicking it
 * opens the document.
 */
package facturacion.cliente;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;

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

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CustomerType;
import facturacion.ent.DispatchSector;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.Seller;
import reutil.Sucursal;
import reutil.UtilFechas;
import reutil.Periodo;
import reutil.Fecha;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

public class SalesListingDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

  /**
   * Filter entities chosen through the selection dialogs; each stays null until picked, and its
   * checkbox cannot stay ticked while it is null.
   */
  private Client cliente;
  private Periodo periodo;
  private Seller vendedor;
  private Sucursal sucursal;
  private CustomerType tipoCliente;
  private DispatchSector sectorDespacho;
  /**
   * Last report returned by the service. Its rows back tablaDocumentos row by row, and it stays
   * null until a query succeeds, which keeps Exportar disabled.
   */
  private Informe resultados;
  /**
   * Document loaded for the selected row. It is compared by number, type and client id to avoid
   * reloading the same one, and it is null when nothing is selected.
   */
  private Invoice documentoSeleccionado;

  // Accesos a los componentes

  private JButton botonCliente;
  private JButton botonConsultar;
  private JButton botonPeriodo;
  private JButton botonExportar;
  private JButton botonSector;
  private JButton botonSucursal;
  private JButton botonTipoCliente;
  private JButton botonVendedor;
  private JComboBox comboOrdenamiento;
  private JCheckBox checkCliente;
  private JCheckBox checkMostrarCC;
  private JCheckBox checkPeriodo;
  private JCheckBox checkSectorDespacho;
  private JCheckBox checkSucursal;
  private JCheckBox checkTipoCliente;
  private JCheckBox checkVendedor;
  private JLabel etiquetaOrdenamiento;
  private JPanel panelPrincipal;
  private JPanel panelDocumentos;
  private JPanel panelDetalles;
  private JPanel panelOpciones;
  private JPanel panelFiltros;
  private JPanel panelBotones;
  private JPanel panelSur;
  private JPanel panelInferior;
  private JScrollPane scrollTotales;
  private JScrollPane scrollDetalles;
  private JScrollPane scrollFiltros;
  private JScrollPane scrollDocumentos;
  private JTable tablaDetalles;
  private JTable tablaDocumentos;
  private JTable tablaTotales;
  private JTextField campoCliente;
  private JTextField campoPeriodo;
  private JTextField campoSector;
  private JTextField campoSucursal;
  private JTextField campoTipoCliente;
  private JTextField campoVendedor;

  /**
   * Always passes no period, so the default range is built and no query runs until Consultar is
   * pressed.
   */
  public SalesListingDialog(JFrame padre, boolean modal) {
    super(padre, modal);
    inicializar(null);
  }

  /**
   * Builds the components, applies defaults, wires the selection handler, applies the seller
   * restriction and finally shows the dialog. When per is given it becomes the period filter and a
   * query runs at once; when it is null a default range is set and the table stays empty.
   */
  private void inicializar(Periodo per) {

    construirInterfaz();

    // Inicializar valores por defecto en los tipos de filtros

    comboOrdenamiento.setSelectedIndex(2);

    // Desactivar campos que no se deben usar

    checkSectorDespacho.setVisible(false);
    campoSector.setVisible(false);
    botonSector.setVisible(false);
    // mostrar CC is hidden and nothing here ticks it, so queries take the eight-column branch in
    // cargarResultados.
    checkMostrarCC.setVisible(false);

    // Establecer el rango de fechas

    if (per != null) {
      periodo = per;
      campoPeriodo.setText("" + periodo);
      checkPeriodo.setSelected(true);
    }
    else {
      // Construir el período por defecto
      periodo = new Periodo(new Fecha(), new Fecha());
      // The start day is forced to 1 and then shifted by -5 days through UtilFechas.sumarDias,
      // while the end keeps the date built by new Fecha().
      periodo.fechaIni.dia = 1;
      periodo.fechaIni = UtilFechas.sumarDias(periodo.fechaIni, -5);
      campoPeriodo.setText("" + periodo);
      checkPeriodo.setSelected(true);
    }

    // Ocultar nuevamente los componentes del sector de despacho

    checkSectorDespacho.setVisible(false);
    campoSector.setVisible(false);
    botonSector.setVisible(false);

    // Agregar los manejadores de eventos a las tablas

    tablaDocumentos.getSelectionModel().
      addListSelectionListener(new DocumentSelectionHandler(this));

    // Sin el permiso 105, el vendedor queda fijado al que corresponde
    // al usuario de la sesión

    if (!Permiso.ok(105)) {
      // Loads the seller of the session's employee. On failure the error is shown and
      // initialization stops here, so actualizarEstado and showWindow are not reached.
      try {
        vendedor = AppContext.
          CatalogService.getSeller(AppContext.
          Session, AppContext.Session.idEmpleado);
      }
      catch (Exception e) {
        UtilI.showError(this, e);
        return;
      }
      // The seller filter is ticked, and both its checkbox and its button are disabled, so every
      // query from this user is limited to that seller.
      campoVendedor.setText(vendedor.persona.name);
      // vendedor is already set at this point, so checkVendedorCambiado leaves this tick in place.
      checkVendedor.setSelected(true);
      checkVendedor.setEnabled(false);
      botonVendedor.setEnabled(false);
    }

    // Runs before any query, so Exportar starts disabled.
    actualizarEstado();

    // Actualizar la tabla de resultados si se ha proporcionado el rango de
    // fechas

    if (per != null) {
      consultarDocumentos();
    }

    // Shown last, once all state and listeners are in place.
    UtilI.showWindow(this);
  }

  /**
   * Recomputes control enablement from the current state; it is called after queries, after
   * selection changes and after a sector is chosen.
   */
  final void actualizarEstado() {

    // El botón de exportar archivo está activo sólo si hay resultados
    // en la tabla

    botonExportar.setEnabled(resultados != null);

    int fila = tablaDocumentos.getSelectedRow();
  }

  /**
   * Creates and lays out every component. The dialog registers itself as action listener of every
   * button, as item listener of each filter checkbox except mostrar CC, and as mouse listener of
   * the document table. The three tables start with empty models that UtilI.fillTable later fills
   * from the report.
   */
  private void construirInterfaz() {
    panelPrincipal = new javax.swing.JPanel();
    panelOpciones = new javax.swing.JPanel();
    scrollTotales = new javax.swing.JScrollPane();
    tablaTotales = new javax.swing.JTable();
    panelInferior = new javax.swing.JPanel();
    panelSur = new javax.swing.JPanel();
    panelBotones = new javax.swing.JPanel();
    botonConsultar = new javax.swing.JButton();
    botonExportar = new javax.swing.JButton();
    scrollFiltros = new javax.swing.JScrollPane();
    panelFiltros = new javax.swing.JPanel();
    campoVendedor = new javax.swing.JTextField();
    checkVendedor = new javax.swing.JCheckBox();
    checkPeriodo = new javax.swing.JCheckBox();
    checkCliente = new javax.swing.JCheckBox();
    campoCliente = new javax.swing.JTextField();
    botonCliente = new javax.swing.JButton();
    botonPeriodo = new javax.swing.JButton();
    campoPeriodo = new javax.swing.JTextField();
    botonVendedor = new javax.swing.JButton();
    checkSucursal = new javax.swing.JCheckBox();
    campoSucursal = new javax.swing.JTextField();
    botonSucursal = new javax.swing.JButton();
    checkMostrarCC = new javax.swing.JCheckBox();
    checkTipoCliente = new javax.swing.JCheckBox();
    campoTipoCliente = new javax.swing.JTextField();
    botonTipoCliente = new javax.swing.JButton();
    checkSectorDespacho = new javax.swing.JCheckBox();
    campoSector = new javax.swing.JTextField();
    botonSector = new javax.swing.JButton();
    etiquetaOrdenamiento = new javax.swing.JLabel();
    comboOrdenamiento = new javax.swing.JComboBox<>();
    panelDocumentos = new javax.swing.JPanel();
    scrollDocumentos = new javax.swing.JScrollPane();
    tablaDocumentos = new javax.swing.JTable();
    panelDetalles = new javax.swing.JPanel();
    scrollDetalles = new javax.swing.JScrollPane();
    tablaDetalles = new javax.swing.JTable();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Listado de Facturas, Notas Crédito y Débito emitidas, y Facturas-de-Compra recibidas");
    panelPrincipal.setPreferredSize(new java.awt.Dimension(766, 521));
    panelPrincipal.setLayout(new java.awt.BorderLayout());
    panelOpciones.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
    panelOpciones.setAlignmentX(0.0F);
    panelOpciones.setAlignmentY(0.0F);
    panelOpciones.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 150));
    panelOpciones.setMinimumSize(new java.awt.Dimension(738, 155));
    panelOpciones.setPreferredSize(new java.awt.Dimension(738, 220));
    panelOpciones.setLayout(new java.awt.BorderLayout());
    scrollTotales.setPreferredSize(new java.awt.Dimension(230, 402));
    tablaTotales.setModel(new javax.swing.table.DefaultTableModel(
      new Object[][]{

      },
      new String[]{

      }
    ));
    scrollTotales.setViewportView(tablaTotales);
    panelOpciones.add(scrollTotales, java.awt.BorderLayout.EAST);
    panelInferior.setLayout(new java.awt.BorderLayout());
    panelSur.setLayout(new java.awt.BorderLayout());
    panelBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));
    botonConsultar.setText("Consultar");
    botonConsultar.addActionListener(this);
    panelBotones.add(botonConsultar);
    botonExportar.setText("Exportar");
    botonExportar.addActionListener(this);
    panelBotones.add(botonExportar);
    panelSur.add(panelBotones, java.awt.BorderLayout.WEST);
    panelInferior.add(panelSur, java.awt.BorderLayout.SOUTH);
    scrollFiltros.setBorder(null);
    // Filter rows use absolute coordinates 27 pixels apart vertically (9, 36, 63, 90, 117, 144,
    // 171), so a new filter needs its own y position.
    panelFiltros.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
    campoVendedor.setEditable(false);
    panelFiltros.add(campoVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 117, 288, -1));
    checkVendedor.setText("Vendedor");
    checkVendedor.addItemListener(this);
    panelFiltros.add(checkVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));
    checkPeriodo.setText("Período");
    checkPeriodo.addItemListener(this);
    panelFiltros.add(checkPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));
    checkCliente.setText("Cliente");
    checkCliente.addItemListener(this);
    panelFiltros.add(checkCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));
    campoCliente.setEditable(false);
    panelFiltros.add(campoCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 90, 288, -1));
    botonCliente.setText("...");
    botonCliente.addActionListener(this);
    panelFiltros.add(botonCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 90, -1, -1));
    botonPeriodo.setText("...");
    botonPeriodo.addActionListener(this);
    panelFiltros.add(botonPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 63, -1, -1));
    campoPeriodo.setEditable(false);
    panelFiltros.add(campoPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 63, 171, -1));
    botonVendedor.setText("...");
    botonVendedor.addActionListener(this);
    panelFiltros.add(botonVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 117, -1, -1));
    checkSucursal.setText("Sucursal");
    checkSucursal.addItemListener(this);
    panelFiltros.add(checkSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));
    campoSucursal.setEditable(false);
    panelFiltros.add(campoSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 36, 171, -1));
    botonSucursal.setText("...");
    botonSucursal.addActionListener(this);
    panelFiltros.add(botonSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 36, -1, -1));
    checkMostrarCC.setText("mostrar CC");
    panelFiltros.add(checkMostrarCC, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 45, -1, -1));
    checkTipoCliente.setText("Tipo Cliente");
    checkTipoCliente.addItemListener(this);
    panelFiltros.add(checkTipoCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));
    campoTipoCliente.setEditable(false);
    panelFiltros.add(campoTipoCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 144, 171, -1));
    botonTipoCliente.setText("...");
    botonTipoCliente.addActionListener(this);
    panelFiltros.add(botonTipoCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 144, -1, -1));
    checkSectorDespacho.setText("Sector Despacho");
    checkSectorDespacho.addItemListener(this);
    panelFiltros.add(checkSectorDespacho, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 171, -1, -1));
    campoSector.setEditable(false);
    panelFiltros.add(campoSector, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 171, 171, -1));
    botonSector.setText("...");
    botonSector.addActionListener(this);
    panelFiltros.add(botonSector, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 171, -1, -1));
    etiquetaOrdenamiento.setText("Ordenamiento");
    panelFiltros.add(etiquetaOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));
    // The selected index 0, 1 or 2 is passed as-is to listarDocumentos as the sort order, so
    // reordering these strings changes what each choice requests.
    comboOrdenamiento.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Tipo Doc.->Número", "Tipo Doc.->Fecha->Número", "Fecha->Tipo Doc.->Número"}));
    panelFiltros.add(comboOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 9, 216, -1));
    scrollFiltros.setViewportView(panelFiltros);
    panelInferior.add(scrollFiltros, java.awt.BorderLayout.CENTER);
    panelOpciones.add(panelInferior, java.awt.BorderLayout.CENTER);
    panelPrincipal.add(panelOpciones, java.awt.BorderLayout.NORTH);
    panelDocumentos.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Documentos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
    panelDocumentos.setAlignmentX(0.0F);
    panelDocumentos.setAlignmentY(0.0F);
    panelDocumentos.setLayout(new java.awt.BorderLayout());
    tablaDocumentos.setModel(new javax.swing.table.DefaultTableModel(
      new Object[][]{

      },
      new String[]{

      }
    ));
    tablaDocumentos.addMouseListener(this);
    scrollDocumentos.setViewportView(tablaDocumentos);
    panelDocumentos.add(scrollDocumentos, java.awt.BorderLayout.CENTER);
    panelPrincipal.add(panelDocumentos, java.awt.BorderLayout.CENTER);
    panelDetalles.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles del documento seleccionado", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
    panelDetalles.setAlignmentX(0.0F);
    panelDetalles.setAlignmentY(0.0F);
    panelDetalles.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 155));
    panelDetalles.setMinimumSize(new java.awt.Dimension(35, 155));
    panelDetalles.setPreferredSize(new java.awt.Dimension(464, 130));
    panelDetalles.setLayout(new java.awt.BorderLayout());
    tablaDetalles.setModel(new javax.swing.table.DefaultTableModel(
      new Object[][]{

      },
      new String[]{

      }
    ));
    scrollDetalles.setViewportView(tablaDetalles);
    panelDetalles.add(scrollDetalles, java.awt.BorderLayout.CENTER);
    panelPrincipal.add(panelDetalles, java.awt.BorderLayout.SOUTH);
    getContentPane().add(panelPrincipal, java.awt.BorderLayout.CENTER);
    pack();
  }

  /**
   * Dispatches by comparing the event source with each button; a source not listed here is
   * ignored.
   */
  @Override
  public void actionPerformed(java.awt.event.ActionEvent e) {
    if (e.getSource() == botonConsultar) {
      botonConsultarPresionado(e);
    } else if (e.getSource() == botonExportar) {
      botonExportarPresionado(e);
    }
    else if (e.getSource() == botonCliente) {
      botonClientePresionado(e);
    } else if (e.getSource() == botonPeriodo) {
      botonPeriodoPresionado(e);
    }
    else if (e.getSource() == botonVendedor) {
      botonVendedorPresionado(e);
    }
    else if (e.getSource() == botonSucursal) {
      botonSucursalPresionado(e);
    }
    else if (e.getSource() == botonTipoCliente) {
      botonTipoClientePresionado(e);
    }
    else if (e.getSource() == botonSector) {
      botonSectorPresionado(e);
    }
  }

  /**
   * Same source-based dispatch for the filter checkboxes.
   */
  @Override
  public void itemStateChanged(java.awt.event.ItemEvent e) {
    if (e.getSource() == checkVendedor) {
      checkVendedorCambiado(e);
    } else if (e.getSource() == checkPeriodo) {
      checkPeriodoCambiado(e);
    }
    else if (e.getSource() == checkCliente) {
      checkClienteCambiado(e);
    }
    else if (e.getSource() == checkSucursal) {
      checkSucursalCambiado(e);
    }
    else if (e.getSource() == checkTipoCliente) {
      checkTipoClienteCambiado(e);
    }
    else if (e.getSource() == checkSectorDespacho) {
      checkSectorCambiado(e);
    }
  }

  // Implementación de MouseListener

  @Override
  public void mouseClicked(java.awt.event.MouseEvent e) {
    // Only clicks on the document table are handled; the other MouseListener methods do nothing.
    if (e.getSource() == tablaDocumentos) {
      tablaDocumentosClic(e);
    }
  }

  @Override
  public void mouseEntered(java.awt.event.MouseEvent e) {
  }

  @Override
  public void mouseExited(java.awt.event.MouseEvent e) {
  }

  @Override
  public void mousePressed(java.awt.event.MouseEvent e) {
  }

  @Override
  public void mouseReleased(java.awt.event.MouseEvent e) {
  }

  /**
   * Keeps the rule that the box is ticked only when a seller exists, so cargarResultados can read
   * vendedor.persona.id. Unticking here fires one more item event, which finds the box already
   * unticked and changes nothing.
   */
  private void checkVendedorCambiado(java.awt.event.ItemEvent e) {
    if (vendedor == null) {
      checkVendedor.setSelected(false);
    }
  }

  /**
   * A null result is taken as cancel and leaves the current seller untouched. The seller is stored
   * before the box is ticked, because ticking triggers checkVendedorCambiado, which would untick
   * the box while vendedor is still null.
   */
  private void botonVendedorPresionado(java.awt.event.ActionEvent e) {
    SellerSelectionDialog sachd = new SellerSelectionDialog(this, true);
    if (sachd.getSelected() == null) {
      // El usuario canceló la selección
      return;
    }
    vendedor = (Seller)sachd.getSelected();
    campoVendedor.setText(vendedor.persona.name);
    checkVendedor.setSelected(true);
  }

  /**
   * Called by DocumentSelectionHandler before actualizarEstado. Reads the document number from
   * column 2 and the type and client id from the row's extra data, then loads the full document
   * with a lookup chosen by type.
   */
  final void actualizarDocumentoSeleccionado() {

    // Buscar el documento seleccionado

    // Si hay una fila seleccionada y hay resultados,
    // el ID es este de la columna nro 2

    int fila = tablaDocumentos.getSelectedRow();
    if (resultados != null && fila >= 0) {
      long id = resultados.getLong(fila, 2);
      int tipo = resultados.getExtraInt(fila, "tipo");
      int idCliente = resultados.getExtraInt(fila, "idCliente");
      // Same number, type and client as the document already loaded, so no fetch is repeated for
      // the same row.
      if (documentoSeleccionado != null &&
        documentoSeleccionado.number == id &&
        documentoSeleccionado.type == tipo &&
        documentoSeleccionado.clientId == idCliente) {
        return;
      }
      try {
        // Order matters: a type that counts as both invoice and purchase invoice is excluded here
        // and reaches the next branch, which loads by client id and passes the number as int.
        // Notes also use buscarFactura, and any other type goes through findDocument.
        if (DocumentTypes.esFactura(tipo) && !DocumentTypes.esFacturaCompra(tipo)) {
          documentoSeleccionado = AppContext.
            DataAccess.buscarFactura(AppContext.Session, id, tipo);
        }
        else if (DocumentTypes.esFacturaCompra(tipo)) {
          documentoSeleccionado = AppContext.DataAccess.
            loadClientDocument(AppContext.Session, (int) id, tipo, idCliente);
        }
        else if (DocumentTypes.esNota(tipo)) {
          documentoSeleccionado = AppContext.DataAccess.
            buscarFactura(AppContext.Session, id, tipo);
        }
        else {
          documentoSeleccionado = AppContext.DataAccess.
            findDocument(AppContext.Session, id, tipo);
        }
      }
      catch (Exception e) {
        // On failure the previously loaded document and its details stay as they were.
        UtilI.showError(this, e);
        return;
      }
      mostrarDetalles();
      }
      else {
        // With no results or no selected row, the document is cleared, so a double-click does
        // nothing and mostrarDetalles runs with null.
        documentoSeleccionado = null;
        mostrarDetalles();
      }
    }

    /**
     * Fills tablaDetalles from documentoSeleccionado, which may be null here.
     */
    private void mostrarDetalles() {
      InvoiceHelper.loadItemTable(this, tablaDetalles,
        documentoSeleccionado, true);
    }

    /**
     * Relies on the selection handler having already loaded documentoSeleccionado. Single clicks
     * and a null document are ignored.
     */
    private void tablaDocumentosClic(java.awt.event.MouseEvent e) {
      // Abrir el documento sólo con doble clic
      if (e.getClickCount() != 2 || documentoSeleccionado == null) {
        return;
      }
      InvoiceHelper.openRecordDialogWithIndex(this, false,
        documentoSeleccionado.number,
        documentoSeleccionado.type,
        documentoSeleccionado.clientId);
    }

    /**
     * Exportar is enabled only once resultados is non-null (see actualizarEstado), and this call
     * depends on that. Export errors are shown to the user.
     */
    private void botonExportarPresionado(java.awt.event.ActionEvent e) {
      try {
        // Generar el html listado
        resultados.exportar(this,
          "Informe_ListadoFacturasVentaConDocsRel.html");
      }
      catch (Exception ne) {
        UtilI.showError(this, ne);
        return;
      }
    }

    /**
     * Same rule as checkVendedorCambiado, applied to the client filter.
     */
    private void checkClienteCambiado(java.awt.event.ItemEvent e) {
      if (cliente == null) {
        checkCliente.setSelected(false);
      }
    }

    private void checkPeriodoCambiado(java.awt.event.ItemEvent e) {
      if (periodo == null) {
        checkPeriodo.setSelected(false);
      }
    }

    private void botonPeriodoPresionado(java.awt.event.ActionEvent e) {
      // The current period is passed as the starting value; a null result means cancel and keeps
      // the old period.
      VObtPeriodo pd = new VObtPeriodo(this, null, periodo);
      if (pd.get() == null) {
        return;
      }
      periodo = pd.get();
      campoPeriodo.setText("" + periodo);
      checkPeriodo.setSelected(true);
    }

    private void botonConsultarPresionado(java.awt.event.ActionEvent e) {
      consultarDocumentos();
    }

    /**
     * Shared by the Consultar button and by initialization with a given period; after loading, the
     * document list scrolls back to the top.
     */
    private void consultarDocumentos() {
      cargarResultados();
      UtilI.scrollToTop(scrollDocumentos);
    }

    /**
     * Unticked filters are sent as -1 ids or a null period, so only ticked ones narrow the query.
     * Reading cliente.id, vendedor.persona.id and the other ids does not hit a null only because
     * each check handler refuses a tick without an entity.
     */
    private void cargarResultados() {
      // Recopilar los valores de los filtros
      int idCliente = -1;
      int idVendedor = -1;
      // This local shadows the field and stays null unless the period box is ticked.
      Periodo periodo = null;
      if (checkCliente.isSelected()) {
        idCliente = cliente.id;
      }
      if (checkPeriodo.isSelected()) {
        periodo = this.periodo;
      }
      if (checkVendedor.isSelected()) {
        idVendedor = vendedor.persona.id;
      }
      int idSucursal = -1;
      if (checkSucursal.isSelected()) {
        idSucursal = sucursal.id;
      }
      int idSector = -1;
      int idTipoCliente = -1;
      if (checkTipoCliente.isSelected()) {
        idTipoCliente = tipoCliente.id;
      }
      // The sort index, the ids, the period and the CC flag go to the report service. On failure
      // the error is shown, and the previous results and tables are kept.
      try {
        resultados = AppContext.ReportService.
          listarDocumentos(AppContext.Session,
          comboOrdenamiento.getSelectedIndex(),
          idCliente, periodo, idVendedor, idSucursal,
          idTipoCliente, checkMostrarCC.isSelected());
      }
      catch (Exception e) {
        UtilI.showError(this, e);
        return;
      }

      // Llenar la tabla de resultados

      if (checkMostrarCC.isSelected()) {
        // With CC shown the table gets ten column widths plus an extra 740 argument; otherwise it
        // gets eight widths.
        int[] tamColumnas = {6, 10, 9, 15 + 4, 9 + 2,
          9, 9, 9 + 2, 20 + 3, 24 + 3};
        UtilI.fillTable(tablaDocumentos, tamColumnas,
          resultados, 740);
      }
      else {
        int[] tamColumnas = {6, 10, 9, 15 + 4, 9 + 2, 9,
          9, 24 + 3};
        UtilI.fillTable(tablaDocumentos, tamColumnas,
          resultados);
      }
      // The totals table is filled from the report's totals section, with two columns sized 60 and
      // 40.
      int[] tamColumnas = {60, 40};
      UtilI.fillTable(tablaTotales, tamColumnas,
        resultados.getInfTotales());
      // Enables Exportar now that resultados is set.
      actualizarEstado();
    }

    /**
     * Follows the seller pattern: a null result is cancel, and the client is stored before ticking
     * so that checkClienteCambiado keeps the tick.
     */
    private void botonClientePresionado(java.awt.event.ActionEvent e) {
      ClientSelectDialog csd = new ClientSelectDialog(this, true);
      if (csd.getResult() == null) {
        // El usuario canceló la selección
        return;
      }
      cliente = (Client)csd.getResult();
      campoCliente.setText(cliente.name);
      checkCliente.setSelected(true);
    }

    /**
     * Same tick rule for the branch filter.
     */
    private void checkSucursalCambiado(java.awt.event.ItemEvent e) {
      if (sucursal == null) {
        checkSucursal.setSelected(false);
      }
    }

    /**
     * Stores the chosen branch before ticking its box; cancel leaves the filter as it was.
     */
    private void botonSucursalPresionado(java.awt.event.ActionEvent e) {
      SeleccionSucursalDialog ssd = new SeleccionSucursalDialog(this, true);
      if (ssd.obtenerSucursal() == null) {
        // Canceló
        return;
      }
      sucursal = (Sucursal)ssd.obtenerSucursal();
      campoSucursal.setText(sucursal.nombre);
      checkSucursal.setSelected(true);
    }

    /**
     * Same tick rule for the customer-type filter.
     */
    private void checkTipoClienteCambiado(java.awt.event.ItemEvent e) {
      if (tipoCliente == null) {
        checkTipoCliente.setSelected(false);
      }
    }

    /**
     * The search dialog's selected item is cast to CustomerType; a null result is treated as
     * cancel.
     */
    private void botonTipoClientePresionado(java.awt.event.ActionEvent e) {
      ClientSearchDialog tcsd =
        new ClientSearchDialog(this, true);
      if (tcsd.getSelectedItem() == null) {
        // El usuario canceló la búsqueda
        return;
      }
      tipoCliente = (CustomerType)tcsd.getSelectedItem();
      campoTipoCliente.setText(tipoCliente.name);
      checkTipoCliente.setSelected(true);
    }

    /**
     * Same tick rule for the dispatch sector filter.
     */
    private void checkSectorCambiado(java.awt.event.ItemEvent e) {
      if (sectorDespacho == null) {
        checkSectorDespacho.setSelected(false);
      }
    }

    /**
     * Uses the same store-then-tick order as the other filters, and also calls actualizarEstado,
     * which only recomputes Exportar.
     */
    private void botonSectorPresionado(java.awt.event.ActionEvent e) {
      SectorSelectDialog ssd = new SectorSelectDialog(this, true);
      if (ssd.getSelectedEntity() == null) {
        return;
      }
      sectorDespacho = ssd.getSelectedEntity();
      campoSector.setText(sectorDespacho.name);
      checkSectorDespacho.setSelected(true);
      actualizarEstado();
    }

  }
