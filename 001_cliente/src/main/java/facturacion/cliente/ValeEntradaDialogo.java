/*
 * A three-step Swing dialog for entering a stock entry voucher (ValeEntrada), saving it through
 * CatalogService.saveStockEntry, and then printing it or exporting it as a PDF. The tabs are Datos
 * Entrada, Más Datos and Impresión, and the paso field picks which one is active. Every handler
 * changes shared state (vale, bodega, paso, guardado, confirmado, pdfGenerado,
 * conexionInterrumpida) and then calls actualizarEstado, which works out every enabled and visible
 * flag again from that state. The dialog can open blank from a frame, or from another dialog
 * seeded with an Invoice whose lines are loaded through getEntryDetails. In both cases
 * cargarDatosIniciales must run first, because it creates the widgets, the paginator and the empty
 * voucher that everything else reads.
 */
package facturacion.cliente;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.Vector;

import facturacion.app.AppContext;
import facturacion.ent.DatosIniciales;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Invoice;
import facturacion.ent.Product2;
import facturacion.ent.ValeEntrada;
import facturacion.ent.VoucherDetail;
import facturacion.ent.Warehouse;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Formulario para ingreso de vales de entrada, y ver/imprimir los vales
 * ingresados
 */
public class ValeEntradaDialogo extends javax.swing.JDialog implements java.awt.event.ActionListener, java.awt.event.KeyListener, java.awt.event.MouseListener {

  /**
   * Constructor
   *
   * @param parent
   * @param modal
   */
  public ValeEntradaDialogo(javax.swing.JFrame parent, boolean modal) {
    // Blank-voucher entry point: if the initial data cannot be loaded, the dialog is disposed
    // before it is ever shown.
    super(parent, modal);
    if (!cargarDatosIniciales()) {
      this.dispose();
      return;
    }
    actualizarEstado();
    UtilI.showWindow(this);
  }

  /**
   * Entry point for building a voucher from an origin document; the dialog is disposed without
   * being shown if loading, warehouse selection or the detail fetch fails.
   */
  public ValeEntradaDialogo(javax.swing.JDialog parent, boolean modal, Invoice entrada) {
    super(parent, modal);
    if (!cargarDatosIniciales()) {
      this.dispose();
      return;
    }

    // The origin must be stored after cargarDatosIniciales, because reiniciarVale sets
    // entradaOrigen to null; assigning it earlier would lose it and make prepararBodegaEntrada
    // return false.
    entradaOrigen = entrada.copy();

    // reiniciarVale, run inside cargarDatosIniciales, replaces bodega with
    // DocumentTypes.defaultWarehouse when it did not come from the initial data. Unless the warehouse came from the initial data, it is cleared
    // here so that prepararBodegaEntrada asks for it instead of using that default.
    if ( !bodegaCargada) {
      bodega = null;
      txtBodega.setText("");
    }

    if ( !prepararBodegaEntrada()) {
      dispose();
      return;
    }

    actualizarEstado();
    UtilI.showWindow(this);
  }

  /**
   * Returns false only when getInitialData throws. Components must exist before any widget is
   * touched, and the paginator must exist before reiniciarVale, because its call to
   * actualizarEstado reads paginador's page index and count.
   */
  private boolean cargarDatosIniciales() {
    this.crearComponentes();
    // The e-mail PDF button is hidden here and never shown again in this class, although
    // actualizarEstado still toggles whether it is enabled.
    btnEnviarPdf.setVisible(false);
    //Captura de datos iniciales requeridos
    DatosIniciales datosIniciales;
    try {
      datosIniciales = AppContext.DataAccess.getInitialData(AppContext.Session);
    }
    catch (Exception e) {
      UtilI.showError(this, e);
      return false;
    }

    // A mostrarCodigo value of 0 hides the product code entry; any other value leaves it visible.
    if (datosIniciales.mostrarCodigo == 0) {
      lblCodigo.setVisible(false);
      txtCodigo.setVisible(false);
    }

    //Valores iniciales
    if (datosIniciales.bodega != null) {
      bodega = datosIniciales.bodega;
      txtBodega.setText(bodega.name);
      bodegaCargada = true;
    }

    // The print format from the initial data goes to the paginator, which later paginates, prints
    // and exports the saved voucher.
    paginador = new StockEntryVoucher(this, panelPreview, datosIniciales.formatoImpresion);

    reiniciarVale();
    return true;
  }
  /**
   * Returns false when there is no origin document, when the warehouse prompt is cancelled, or
   * when getEntryDetails throws. On success vale.origenId is set, which makes the title read-only
   * in actualizarEstado. The fixed title "Documento" is what lets the empty-title check in step 0
   * pass.
   */
  private boolean prepararBodegaEntrada() {
    if (entradaOrigen == null) {
      return false;
    }

    if (bodega == null) {
      WarehouseSelectDialog dialogo = new WarehouseSelectDialog(this, true, "Bodega de Entrada?");
      if (dialogo.getResult() == null) {
        return false;
      }

      bodega = (Warehouse) dialogo.getResult();
      txtBodega.setText(bodega.name);
    }
    vale.origenId = entradaOrigen.id;
    txtTitulo.setText("Documento");

    //Meter detalles del documento de origen
    try {
      // The voucher lines are replaced wholesale with the ones the service returns for the
      // origin's document type and number, filtered by the chosen warehouse id. vale.recalcular
      // then runs before the table is redrawn.
      vale.lines = AppContext.CatalogService.getEntryDetails(AppContext.Session, entradaOrigen.tipoDocumento, entradaOrigen.numeroDocumento, bodega.id);
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return false;
    }
    vale.recalcular();
    actualizarTabla();

    return true;
  }

  /**
   * Actualiza el estado de la pantalla
   */
  private void actualizarEstado() {
    // Going back is allowed only from steps 1 and 2 and never after saving, so a saved voucher
    // cannot return to the editable tabs.
    btnAtras.setEnabled(paso >= 1 && !guardado);
    btnCancelar.setEnabled(!guardado);
    btnListo.setEnabled(!guardado);
    // reiniciarVale always sets modo to 3, so the code field is editable for every voucher started
    // here.
    txtCodigo.setEditable(modo == 3);
    btnQuitarBodeguero.setEnabled(vale.bodegueroId != 0);
    btnQuitarQuienRecibe.setEnabled(vale.receptorId != 0);
    //El botón 'buscar bodega' se habilita si la bodega no vino en los datos iniciales
    btnBuscarBodega.setEnabled(!bodegaCargada);

    // All three tabs are disabled and only the current one is re-enabled, so users cannot jump
    // tabs by clicking. paso must stay within 0..2 or JTabbedPane.setEnabledAt throws
    // IndexOutOfBoundsException.
    for (int i = 0; i <= 2; i++) {
      pestanas.setEnabledAt(i, false);
    }
    pestanas.setEnabledAt(paso, true);
    pestanas.setSelectedIndex(paso);

    // Steps 0 and 1 always allow moving forward, because the validation happens inside avanzarPaso
    // rather than through the button state.
    if (paso < 2) {
      btnSiguiente.setText("Siguiente >");
      btnSiguiente.setEnabled(true);
    } else {
      //Guardar solo antes de guardar; imprimir y enviar solo después
      btnGuardar.setEnabled(!guardado);
      btnEnviarPdf.setEnabled(guardado);
      btnImprimir.setEnabled(guardado);

      btnSiguiente.setText("TERMINAR");
      btnSiguiente.setEnabled(guardado); //Habilita el botón cuando ya han guardado
    }

    // The title is editable only for a free-standing voucher, with no origin document and no
    // requisition.
    txtTitulo.setEditable(vale.origenId == 0 && vale.requisicionId == 0); //Con documento de origen no se edita el título

    //Botón 'siguiente' para paginador
    btnPaginaSiguiente.setEnabled(paginador.getPageIndex() + 1 < paginador.getPageCount());
    //Botón 'anterior' para paginacion
    btnPaginaAnterior.setEnabled(paginador.getPageIndex() + 1 > 1);

    //Indicadores de guardado y de la ubicación del pdf
    lblGuardado.setVisible(guardado);
    lblUbicacion.setVisible(pdfGenerado);
    txtUbicacion.setVisible(pdfGenerado && !enPortapapeles);

    //Si se interrumpió la conexion
    lblConexion.setVisible(conexionInterrumpida);
    // After an interrupted save, every navigation button is disabled. Guardar stays enabled
    // because guardado is still false, so retrying the save is the only way forward.
    if (conexionInterrumpida) {
      btnAtras.setEnabled(false);
      btnSiguiente.setEnabled(false);
      btnCancelar.setEnabled(false);
      btnListo.setEnabled(false);
    }

  }

  /**
   * Crea un objeto vale, con datos iniciales, vacío
   */
  private void reiniciarVale() {
    paso = 0;
    conexionInterrumpida = false;
    entradaOrigen = null;

    // On the first call vale is still null, so the date defaults to a new Fecha. After that, each
    // new voucher inherits the last one's date.
    Fecha fecha = vale != null && vale.fecha != null ? vale.fecha : new Fecha();

    vale = new ValeEntrada();
    vale.fecha = fecha;
    llenarCampos();

    // When the warehouse was not preloaded, every new voucher goes back to
    // DocumentTypes.defaultWarehouse, even if the user had picked another warehouse for the
    // previous voucher.
    if ( !bodegaCargada) {
      bodega = DocumentTypes.defaultWarehouse;
      txtBodega.setText(bodega.name);
    }

    confirmado = false;
    pdfGenerado = false;
    guardado = false;
    // modo is passed on to VoucherDetailDialog and also controls whether txtCodigo is editable.
    modo = 3;

    actualizarEstado();
    txtTitulo.requestFocus();
  }

  /**
   * Crea todos los componentes
   */
  private void crearComponentes() {

    grupoBotones1 = new javax.swing.ButtonGroup();
    grupoBotones2 = new javax.swing.ButtonGroup();
    grupoBotones3 = new javax.swing.ButtonGroup();
    panelPrincipal = new javax.swing.JPanel();
    pestanas = new javax.swing.JTabbedPane();
    panelDatos = new javax.swing.JPanel();
    panelFecha = new javax.swing.JPanel();
    lblEmision = new javax.swing.JLabel();
    txtEmision = new javax.swing.JTextField();
    btnFecha = new javax.swing.JButton();
    panelAgregar = new javax.swing.JPanel();
    lblBodega = new javax.swing.JLabel();
    txtBodega = new javax.swing.JTextField();
    btnBuscarBodega = new javax.swing.JButton();
    lblAgregar = new javax.swing.JLabel();
    btnProducto = new javax.swing.JButton();
    lblCodigo = new javax.swing.JLabel();
    txtCodigo = new javax.swing.JTextField();
    panelTitulo = new javax.swing.JPanel();
    txtTitulo = new javax.swing.JTextField();
    panelDetalles = new javax.swing.JPanel();
    scrollDetalles = new javax.swing.JScrollPane();
    tablaDetalles = new javax.swing.JTable();
    panelObservaciones = new javax.swing.JPanel();
    scrollObservaciones = new javax.swing.JScrollPane();
    txtObservaciones = new javax.swing.JTextArea();
    panelTabMasDatos = new javax.swing.JPanel();
    panelMasDatos = new javax.swing.JPanel();
    lblBodeguero = new javax.swing.JLabel();
    txtBodeguero = new javax.swing.JTextField();
    btnBuscarBodeguero = new javax.swing.JButton();
    lblQuienRecibe = new javax.swing.JLabel();
    txtQuienRecibe = new javax.swing.JTextField();
    btnBuscarQuienRecibe = new javax.swing.JButton();
    btnQuitarBodeguero = new javax.swing.JButton();
    btnQuitarQuienRecibe = new javax.swing.JButton();
    panelImpresion = new javax.swing.JPanel();
    btnImprimir = new javax.swing.JButton();
    lblPaso1 = new javax.swing.JLabel();
    panelPreview = new javax.swing.JPanel();
    btnGuardar = new javax.swing.JButton();
    lblPaso2 = new javax.swing.JLabel();
    btnEnviarPdf = new javax.swing.JButton();
    lblUbicacion = new javax.swing.JLabel();
    txtUbicacion = new javax.swing.JTextField();
    lblGuardado = new javax.swing.JLabel();
    panelPaginacion = new javax.swing.JPanel();
    lblPagina = new javax.swing.JLabel();
    panelVacio = new javax.swing.JPanel();
    btnPaginaAnterior = new javax.swing.JButton();
    btnPaginaSiguiente = new javax.swing.JButton();
    lblConexion = new javax.swing.JLabel();
    panelBotones = new javax.swing.JPanel();
    btnListo = new javax.swing.JButton();
    btnAtras = new javax.swing.JButton();
    btnSiguiente = new javax.swing.JButton();
    btnCancelar = new javax.swing.JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Emisión de Vale de Entrada");
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    panelPrincipal.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    panelDatos.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    panelFecha.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Fecha de Emisión", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
    panelFecha.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    lblEmision.setText("Emisión");
    panelFecha.add(lblEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

    txtEmision.setEditable(false);
    panelFecha.add(txtEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 27, 90, -1));

    btnFecha.setText("...");
    btnFecha.addActionListener(this);
    panelFecha.add(btnFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 27, -1, -1));

    panelDatos.add(panelFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 279, 63));

    panelAgregar.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Agregar detalle", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
    panelAgregar.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

    lblBodega.setText("1.- A LA BODEGA : ");
    panelAgregar.add(lblBodega);

    txtBodega.setEditable(false);
    txtBodega.setPreferredSize(new java.awt.Dimension(170, 20));
    panelAgregar.add(txtBodega);

    btnBuscarBodega.setText("...");
    btnBuscarBodega.addActionListener(this);
    panelAgregar.add(btnBuscarBodega);

    lblAgregar.setText("  2.- AGREGAR : ");
    panelAgregar.add(lblAgregar);

    btnProducto.setText("Producto");
    btnProducto.addActionListener(this);
    panelAgregar.add(btnProducto);

    lblCodigo.setText("CÓDIGO: ");
    panelAgregar.add(lblCodigo);

    txtCodigo.setPreferredSize(new java.awt.Dimension(120, 20));
    // Pressing Enter in the code field fires an action event, which actionPerformed sends to
    // buscarProductoPorCodigo.
    txtCodigo.addActionListener(this);
    panelAgregar.add(txtCodigo);

    panelDatos.add(panelAgregar, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 279, 756, 54));

    panelTitulo.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Título", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
    panelTitulo.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
    panelTitulo.add(txtTitulo, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, 342, -1));

    panelDatos.add(panelTitulo, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 9, 396, 63));

    panelDetalles.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
    panelDetalles.setPreferredSize(new java.awt.Dimension(468, 432));
    panelDetalles.setLayout(new java.awt.BorderLayout());

    // The model starts with no rows or columns; cargarTablaDetalles replaces it through
    // UtilI.fillTable.
    tablaDetalles.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {

      },
      new String [] {

      }
    ));
    tablaDetalles.addKeyListener(this);
    tablaDetalles.addMouseListener(this);
    scrollDetalles.setViewportView(tablaDetalles);

    panelDetalles.add(scrollDetalles, java.awt.BorderLayout.CENTER);

    panelDatos.add(panelDetalles, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 81, 756, 198));

    panelObservaciones.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Observaciones", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
    panelObservaciones.setLayout(new java.awt.BorderLayout());

    txtObservaciones.setColumns(20);
    txtObservaciones.setRows(3);
    scrollObservaciones.setViewportView(txtObservaciones);

    panelObservaciones.add(scrollObservaciones, java.awt.BorderLayout.CENTER);

    panelDatos.add(panelObservaciones, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 342, 756, 99));

    // The tab insertion order (data 0, more data 1, printing 2) must match the paso values that
    // actualizarEstado uses as tab indices.
    pestanas.addTab("Datos Entrada", panelDatos);

    panelTabMasDatos.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    panelMasDatos.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Más Datos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
    panelMasDatos.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    lblBodeguero.setText("Bodeguero");
    panelMasDatos.add(lblBodeguero, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

    txtBodeguero.setEditable(false);
    panelMasDatos.add(txtBodeguero, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 36, 252, -1));

    btnBuscarBodeguero.setText("...");
    btnBuscarBodeguero.addActionListener(this);
    panelMasDatos.add(btnBuscarBodeguero, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 36, -1, -1));

    lblQuienRecibe.setText("Quien Recibe");
    panelMasDatos.add(lblQuienRecibe, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

    txtQuienRecibe.setEditable(false);
    panelMasDatos.add(txtQuienRecibe, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 63, 252, -1));

    btnBuscarQuienRecibe.setText("...");
    btnBuscarQuienRecibe.addActionListener(this);
    panelMasDatos.add(btnBuscarQuienRecibe, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 63, -1, -1));

    btnQuitarBodeguero.setText("x");
    btnQuitarBodeguero.addActionListener(this);
    panelMasDatos.add(btnQuitarBodeguero, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 36, -1, -1));

    btnQuitarQuienRecibe.setText("x");
    btnQuitarQuienRecibe.addActionListener(this);
    panelMasDatos.add(btnQuitarQuienRecibe, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 63, -1, -1));

    panelTabMasDatos.add(panelMasDatos, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 135, 486, 108));

    pestanas.addTab("Más Datos", panelTabMasDatos);

    panelImpresion.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    btnImprimir.setText("Imprimir");
    btnImprimir.addActionListener(this);
    panelImpresion.add(btnImprimir, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 333, -1, -1));

    lblPaso1.setForeground(new java.awt.Color(0, 0, 255));
    lblPaso1.setText("PASO 1: GUARDAR");
    panelImpresion.add(lblPaso1, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 162, -1, -1));

    panelPreview.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Preview", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
    panelPreview.setLayout(new java.awt.BorderLayout());
    panelImpresion.add(panelPreview, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 370, 405));

    btnGuardar.setText("Guardar");
    btnGuardar.addActionListener(this);
    panelImpresion.add(btnGuardar, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 207, -1, -1));

    lblPaso2.setForeground(new java.awt.Color(0, 0, 255));
    lblPaso2.setText("PASO 2: IMPRIMIR");
    panelImpresion.add(lblPaso2, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 288, -1, -1));

    btnEnviarPdf.setText("Enviar PDF por E-mail");
    btnEnviarPdf.addActionListener(this);
    panelImpresion.add(btnEnviarPdf, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 18, -1, -1));

    lblUbicacion.setFont(new java.awt.Font("Tahoma", 1, 11));
    lblUbicacion.setForeground(new java.awt.Color(0, 160, 0));
    // This is only an initial caption; generarPdf overwrites it depending on whether the clipboard
    // copy worked.
    lblUbicacion.setText("UBICACIÓN DE ARCHIVO EN PORTAPAPELES");
    panelImpresion.add(lblUbicacion, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 45, -1, -1));

    txtUbicacion.setEditable(false);
    panelImpresion.add(txtUbicacion, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 63, 306, -1));

    lblGuardado.setFont(new java.awt.Font("Tahoma", 1, 11));
    lblGuardado.setForeground(new java.awt.Color(0, 160, 0));
    // Replaced with the real number by guardarVale once the save succeeds.
    lblGuardado.setText("VALE ENTRADA GUARDADO CON NÚMERO ...");
    panelImpresion.add(lblGuardado, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 234, -1, -1));

    lblPagina.setText("Página 1 de 1");
    panelPaginacion.add(lblPagina);
    panelPaginacion.add(panelVacio);

    btnPaginaAnterior.setText("<");
    btnPaginaAnterior.addActionListener(this);
    panelPaginacion.add(btnPaginaAnterior);

    btnPaginaSiguiente.setText(">");
    btnPaginaSiguiente.addActionListener(this);
    panelPaginacion.add(btnPaginaSiguiente);

    panelImpresion.add(panelPaginacion, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 414, 342, 36));

    lblConexion.setFont(new java.awt.Font("Tahoma", 1, 11));
    lblConexion.setForeground(new java.awt.Color(255, 0, 0));
    lblConexion.setText("<HTML><U>CONEXIÓN INTERRUMPIDA...</U></YHTML>");
    // A mouse listener is added because a JLabel fires no action events; clicking it opens the
    // explanation from mostrarErrorConexion.
    lblConexion.addMouseListener(this);
    panelImpresion.add(lblConexion, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 189, -1, -1));

    pestanas.addTab("Impresión", panelImpresion);

    panelPrincipal.add(pestanas, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, -1, 783, 480));

    panelBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

    btnListo.setText("Listo!");
    btnListo.addActionListener(this);
    panelBotones.add(btnListo);

    btnAtras.setText("< Atrás");
    btnAtras.addActionListener(this);
    panelBotones.add(btnAtras);

    btnSiguiente.setText("Siguiente >");
    btnSiguiente.addActionListener(this);
    panelBotones.add(btnSiguiente);

    btnCancelar.setText("Cancelar");
    btnCancelar.addActionListener(this);
    panelBotones.add(btnCancelar);

    panelPrincipal.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(239, 477, 531, 30));

    getContentPane().add(panelPrincipal, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 792, 513));

    pack();
  }

  /*
   * Listener para todos los actionListener
   */
  @Override
  public void actionPerformed(java.awt.event.ActionEvent evt) {
    if (evt.getSource() == btnFecha) {
      cambiarFechaEmision(evt);
    }

    else if (evt.getSource() == btnBuscarBodega) {
      seleccionarBodega(evt);
    }
    else if (evt.getSource() == btnProducto) {
      agregarProducto(evt);
    }
    else if (evt.getSource() == btnBuscarBodeguero) {
      seleccionarBodeguero(evt);
    }
    else if (evt.getSource() == btnBuscarQuienRecibe) {
      seleccionarQuienRecibe(evt);
    }
    else if (evt.getSource() == btnQuitarBodeguero) {
      quitarBodeguero(evt);
    }
    else if (evt.getSource() == btnQuitarQuienRecibe) {
      quitarQuienRecibe(evt);
    }
    else if (evt.getSource() == btnImprimir) {
      habilitarSiguiente(evt);
    }
    else if (evt.getSource() == btnGuardar) {
      guardar(evt);
    }
    else if (evt.getSource() == btnEnviarPdf) {
      generarPdf(evt);
    }
    else if (evt.getSource() == btnPaginaAnterior) {
      paginaAnterior(evt);
    }
    else if (evt.getSource() == btnPaginaSiguiente) {
      paginaSiguiente(evt);
    }
    else if (evt.getSource() == btnListo) {
      terminar(evt);
    }
    else if (evt.getSource() == btnAtras) {
      retroceder(evt);
    }
    else if (evt.getSource() == btnSiguiente) {
      avanzar(evt);
    }
    else if (evt.getSource() == btnCancelar) {
      nuevoVale(evt);
    }
    else if (evt.getSource() == txtCodigo) {
      buscarProductoPorCodigo(evt);
    }

  }

  /*
   * Listener para todos los keyListener
   */
  @Override
  public void keyPressed(java.awt.event.KeyEvent evt) {
    // Only key presses on the details table are handled; eliminarDetalle ignores every key except
    // Delete.
    if (evt.getSource() == tablaDetalles) {
      eliminarDetalle(evt);
    }
  }

  @Override
  public void keyReleased(java.awt.event.KeyEvent evt) {
  }

  @Override
  public void keyTyped(java.awt.event.KeyEvent evt) {
  }

  /*
   * Listener para todos los mouseListener
   */
  @Override
  public void mouseClicked(java.awt.event.MouseEvent evt) {
    // Clicks on the table lead to editing only on a double click (checked in editarDetalle).
    // Clicks on the red connection label show its explanation.
    if (evt.getSource() == tablaDetalles) {
      editarDetalle(evt);
    }
    else if (evt.getSource() == lblConexion) {
      mostrarErrorConexion(evt);
    }
  }

  @Override
  public void mouseEntered(java.awt.event.MouseEvent evt) {
  }

  @Override
  public void mouseExited(java.awt.event.MouseEvent evt) {
  }

  @Override
  public void mousePressed(java.awt.event.MouseEvent evt) {
  }

  @Override
  public void mouseReleased(java.awt.event.MouseEvent evt) {
  }

  //Eventos***********************************************************************
  private void paginaSiguiente(java.awt.event.ActionEvent evt) {

    paginador.setPageIndex(paginador.getPageIndex() + 1);
    lblPagina.setText("Página " + (paginador.getPageIndex() + 1) + " de " + paginador.getPageCount());
    repaint();

    actualizarEstado();
  }

  private void paginaAnterior(java.awt.event.ActionEvent evt) {
    paginador.setPageIndex(paginador.getPageIndex() - 1);
    lblPagina.setText("Página " + (paginador.getPageIndex() + 1) + " de " + paginador.getPageCount());
    repaint();

    actualizarEstado();
  }

  /**
   * Exports to the work directory under a name built from the voucher number. The File on the
   * following line rebuilds the same path, so the two expressions must stay identical.
   */
  private void generarPdf(java.awt.event.ActionEvent evt) {

    try {
      paginador.exportPdf(Util.getWorkDir() + java.io.File.separator + "vale_entrada_" + vale.numero + ".pdf");
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }

    java.io.File f = new java.io.File(Util.getWorkDir() + java.io.File.separator + "vale_entrada_" + vale.numero + ".pdf");
    pdfGenerado = true;

    //Ponerlo en el portapapeles
    String abs = f.getAbsolutePath();
    // Each separator is mapped to '>' so that doubled separators can be collapsed with plain
    // string replacement, then mapped back. Example: a path ending "work\\vale_entrada_5.pdf" on
    // Windows comes out as "work\vale_entrada_5.pdf".
    abs = abs.replace(java.io.File.separatorChar, '>');
    abs = abs.replace(">>", ">");
    abs = abs.replace('>', java.io.File.separatorChar);
    // The clipboard copy is assumed to succeed. If it throws, the path is shown in txtUbicacion
    // instead, and enPortapapeles being false makes actualizarEstado reveal that field.
    enPortapapeles = true;
    try {
      UtilI.copyToClipboard("\"" + abs + "\"");
    }
    catch (Exception e) {
      lblUbicacion.setText("UBICACIÓN DE ARCHIVO GENERADO :");
      txtUbicacion.setText(abs);
      enPortapapeles = false;
    }
    if (enPortapapeles) {
      lblUbicacion.setText("UBICACIÓN DE ARCHIVO EN PORTAPAPELES");
    }
    // The e-mail composer opens whether or not the clipboard copy worked, with the voucher number
    // in the subject.
    UtilI.composeEmail("", "Vale de Entrada, No." + vale.numero, "");

    actualizarEstado();
  }

  private void guardar(java.awt.event.ActionEvent evt) {
    guardarVale();
  }

  /**
   * Manda a guardar el vale y lo pasa en modo consulta y asigna el número
   */
  private void guardarVale() {
    //Número de serie
    if (vale.serie == 0L) {
      // The serial is assigned only while it is 0L, so a retry after a failed save sends the same
      // serial again, because vale is not reset in between.
      vale.serie = Util.uniqueId();
    }

    try {
      vale.numero = AppContext.CatalogService.saveStockEntry(AppContext.Session, vale);
    }
    catch (Exception ex) {
      //Si la causa fue por conexión interrumpida
      if (ex instanceof java.rmi.RemoteException) {
        conexionInterrumpida = true;
        actualizarEstado();
      }
      UtilI.showError(this, ex);
      return;
    }
    // A successful save clears any earlier interruption so actualizarEstado re-enables navigation.
    conexionInterrumpida = false;
    guardado = true;

    //Número de vale en la etiqueta de guardado
    lblGuardado.setText("VALE ENTRADA GUARDADO CON NÚMERO " + vale.numero);

    //Fijar el vale en el paginador para que pueda imprimir y mostrar el número
    paginador.setEntry(vale);

    actualizarEstado();
  }

  /**
   * Habilita la opción siguiente tras imprimir
   *
   * @param evt
   */
  private void habilitarSiguiente(java.awt.event.ActionEvent evt) {
    //Imprimir
    if ( !paginador.printVoucher()) {
      return;
    }

    confirmado = true;
    //Llevar el foco al botón siguiente
    btnSiguiente.requestFocus();
  }

  /**
   * Agrega un detalle
   */
  private void agregarProducto(java.awt.event.ActionEvent evt) {
    //Se necesita la bodega
    if (bodega == null) {
      UtilI.showWarning(this, "Indique la BODEGA primero");
      btnBuscarBodega.requestFocus();
      return;
    }

    //Cantidad
    BigDecimal cantidad = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, DocumentTypes.CANTIDAD_DECIMALES);
    if (cantidad == null) {
      return;
    }
    VoucherDetail detalle = new VoucherDetail();
    detalle.quantity = cantidad;
    detalle.warehouseId = bodega.id;

    //Producto
    ProductSearchDialog dlgProducto = new ProductSearchDialog(this, true);
    if (dlgProducto.getSelectedProduct() == null) {
      return;
    }
    Product2 producto = dlgProducto.getSelectedProduct();
    detalle.claseImpuesto = producto.claseImpuesto; //Clase de impuesto
    detalle.productId = producto.id; //Producto Id
    detalle.code = producto.code;
    detalle.unidad = producto.unit.name;

    //Lote y Vencimiento
    if (AppContext.lotsEnabled) {
      // The unit price is copied from the product only when lots are enabled; otherwise it keeps
      // whatever VoucherDetail starts with.
      detalle.precioUnitario = producto.precio;
      VoucherDetailDialog dlgDetalle = new VoucherDetailDialog(this, true, DocumentTypes.VALE_ENTRADA, detalle, modo);
      if (dlgDetalle.getResultado() == null) {
        return;
      }
      detalle = dlgDetalle.getResultado();
    }

    //Agregar **********************************************************************
    vale.agregarDetalle(detalle);

    actualizarTabla();
    UtilI.scrollToEnd(scrollDetalles);
    actualizarEstado();
  }

  /**
   * Edita un detalle
   *
   * @param evt
   */
  private void editarDetalle(java.awt.event.MouseEvent evt) {
    if (evt.getClickCount() != 2) {
      return;
    }
    int l = tablaDetalles.getSelectedRow();
    if (l == -1) {
      return;
    }

    //Editar Detalle
    VoucherDetail detalle = (VoucherDetail) vale.lines.get(l);
    VoucherDetailDialog dlg = new VoucherDetailDialog(this, true, DocumentTypes.VALE_ENTRADA, detalle, modo);
    if (dlg.getResultado() == null) {
      return;
    }
    detalle = dlg.getResultado();
    vale.reemplazarDetalle(detalle, l);
    actualizarTabla();
    actualizarEstado();
  }

  /**
   * Retrocede en el proceso
   */
  private void retroceder(java.awt.event.ActionEvent evt) {
    paso--;
    actualizarEstado();
  }

  /**
   * Rellena la tabla de los detalles
   */
  private void cargarTablaDetalles() {

    Vector detalles = vale.getDetalles();

    //Rellenar con datos
    Informe datos = new Informe();
    for (int i = 0; i < detalles.size(); i++) {
      VoucherDetail detalle = (VoucherDetail)detalles.get(i);

      Object[] renglon = new Object[7];

      // Rows are numbered from 1, so the first line shows "1.-".
      renglon[0] = (i + 1) + ".-";

      String bodega, producto, codigo;
      try {
        bodega = AppContext.DataAccess.getWarehouseName(AppContext.Session, detalle.warehouseId);
        codigo = AppContext.CatalogService.getProductCode(AppContext.Session, detalle.productId);
        producto = AppContext.CatalogService.getProductName(AppContext.Session, detalle.productId);
      }
      catch (Exception ex) {
        UtilI.showError(this, ex);
        return;
      }

      renglon[1] = bodega;
      renglon[2] = detalle.quantity;
      renglon[3] = codigo;
      renglon[4] = producto;
      renglon[5] = detalle.precioUnitario;
      renglon[6] = detalle.total;

      datos.agregarFila(Util.toVector(renglon));
    }

    //Cabeceras
    datos.setTitulosColumnas(new String[] {" ", "Bodega", "Cantidad", "Código", "Ítem", "Precio U.", "Total"});
    // Column types and number formatting are applied while all seven columns are present, so the
    // indices match the header array.
    datos.setTipoCol(2, Informe.COL_CANT);
    datos.setTipoCol(5, Informe.COL_PREC);
    datos.formatearCifras(new int[] {2, 5, 6});
    // The total and unit price columns are then left out of the table.
    datos.eliminarColumna(6, true);
    datos.eliminarColumna(5, true);
    // One width for each of the five remaining columns; the widths add up to 100.
    int[] anchos = {6, 12, 10, 13, 59};

    UtilI.fillTable(tablaDetalles, anchos, datos);
  }

  /**
   * Rellena los campos de la ventana
   */
  private void llenarCampos() {

    //Emisión
    if (vale.fecha != null) {
      txtEmision.setText(vale.fecha + "");
    }
    else {
      txtEmision.setText("");
    }

    txtTitulo.setText("");
    txtObservaciones.setText("");

    txtBodeguero.setText("");
    txtQuienRecibe.setText("");

    //Detalles
    cargarTablaDetalles();
  }

  /**
   * Sincroniza la tabla con los datos del vale
   */
  private void actualizarTabla() {
    cargarTablaDetalles();
  }

  /**
   * Solicita la eliminación de un detalle
   *
   * @param evt
   */
  private void eliminarDetalle(java.awt.event.KeyEvent evt) {
    if (evt.getKeyCode() != KeyEvent.VK_DELETE) {
      return;
    }
    int l = tablaDetalles.getSelectedRow();
    if (l == -1) {
      return;
    }

    vale.eliminarDetalle(l);
    actualizarTabla();
    actualizarEstado();
  }

  /**
   * Cambia la fecha de emisión.
   */
  private void cambiarFechaEmision(java.awt.event.ActionEvent evt) {
    VObtFecha dialogo = new VObtFecha(this, true, vale.fecha);
    if (dialogo.get() == null) {
      return;
    }
    vale.fecha = dialogo.get();
    txtEmision.setText(vale.fecha + "");
  }

  /**
   * Avanza en el proceso
   */
  private void avanzar(java.awt.event.ActionEvent evt) {
    avanzarPaso();
  }

  /**
   * Realiza lo necesario para pasar al siguiente paso requerido
   */
  private void avanzarPaso() {
    UtilI.commitEdits(this);

    //Editar el inicial, cambiar datos que se permitan, y avanzar
    if (paso == 0) {
      //Título
      if (txtTitulo.getText().length() == 0) {
        UtilI.showMessage(this, "Debe indicar un TÍTULO");
        txtTitulo.requestFocus();
        return;
      }

      //Debe tener algún detalle
      if (vale.getDetalles().size() == 0) {
        UtilI.showMessage(this, "Debe agregar algún Detalle.");
        return;
      }

      // The title and observations are copied into vale only when leaving step 0, so changes made
      // after going back are picked up again on the next advance.
      vale.titulo = txtTitulo.getText();

      //Observaciones
      vale.observaciones = Util.formatear(txtObservaciones.getText());

    }

    //Paso de confirmación
    else if (paso == 1) {

      //Fijar el contenido en el paginador
      paginador.fillLineDescriptions(vale);

      //Indicar la página en la que se está
      lblPagina.setText("Página " + (paginador.getPageIndex() + 1) + " de " + paginador.getPageCount());
    }

    //Opcion 'terminar' de ventana: Crear un vale nuevo
    else {
      //Si no ha imprimido avisar
      if ( !confirmado && !pdfGenerado) {
        // The warning appears only if the user neither printed nor generated a PDF; declining it
        // keeps the dialog at step 2.
        if ( !UtilI.confirm(this, "No ha impreso, desea aún así terminar?")) {
          return;
        }
      }
      // A voucher built from an origin document closes the dialog when finished; a free-standing
      // one resets so the next voucher can be entered.
      if (entradaOrigen != null) {
        setVisible(false);
        dispose();
        return;
      }
      else {
        //Reiniciar vale
        reiniciarVale();
        return;
      }
    }

    paso++;
    actualizarEstado();
  }

  /**
   * Crea un nuevo vale en blanco
   */
  private void nuevoVale(java.awt.event.ActionEvent evt) {
    reiniciarVale();
  }

  /**
   * Selecciona la bodega de entrada
   */
  private void seleccionarBodega(java.awt.event.ActionEvent evt) {
    WarehouseSelectDialog dlg = new WarehouseSelectDialog(this, true);
    if (dlg.getResult() == null) {
      return;
    }

    bodega = (Warehouse)dlg.getResult();

    txtBodega.setText(bodega.name);
  }

  /**
   * Elige el bodeguero
   */
  private void seleccionarBodeguero(java.awt.event.ActionEvent evt) {
    EmployeeSelectDialog dlg = new EmployeeSelectDialog(this, true);
    if (dlg.getSelectedEmployee() == null) {
      return;
    }
    Employee empleado = dlg.getSelectedEmployee();

    vale.bodegueroId = empleado.id;
    txtBodeguero.setText(empleado.name);

    actualizarEstado();
  }

  /**
   * Elige quien recibe
   */
  private void seleccionarQuienRecibe(java.awt.event.ActionEvent evt) {
    EmployeeSelectDialog dlg = new EmployeeSelectDialog(this, true);
    if (dlg.getSelectedEmployee() == null) {
      return;
    }
    Employee empleado = dlg.getSelectedEmployee();

    vale.receptorId = empleado.id;
    txtQuienRecibe.setText(empleado.name);

    actualizarEstado();
  }

  /**
   * Quita el bodeguero
   */
  private void quitarBodeguero(java.awt.event.ActionEvent evt) {
    vale.bodegueroId = 0;
    txtBodeguero.setText("");
    actualizarEstado();

  }

  /**
   * Quita quien recibe
   */
  private void quitarQuienRecibe(java.awt.event.ActionEvent evt) {
    vale.receptorId = 0;
    txtQuienRecibe.setText("");
    actualizarEstado();
  }

  /**
   * Terminar se convierte en ir al paso de imprimir/mandar a guardar y al
   * finalizar el proceso
   */
  private void terminar(java.awt.event.ActionEvent evt) {
    //Avanzar en los pasos necesarios
    while (true) {
      if (paso == 2) {
        guardarVale();
        //Si no se guardó, se queda en el paso actual
        if ( !guardado) {
          return;
        }
        break;
      }
      int p = paso;
      avanzarPaso();
      if (p == paso) {
        break;
      }
    }
  }

  /**
   * Muestra el error de la conexión en cliente
   */
  private void mostrarErrorConexion(java.awt.event.MouseEvent evt) {
    UtilI.showTextDialog(this, false, "Se interrumpió la conexión al mandar a guardar.\n" +
                         "\nEl documento PUEDE QUE YA SE HAYA GUARDADO, o no." +
                         "\n\nPuede presionar 'Guardar' nuevamente para intentar reconectar, no tema pues el documento NO se guardará dos veces.");
  }

  /**
   * Busca un producto por su código y lo agrega al vale
   *
   * @param evt
   */
  private void buscarProductoPorCodigo(java.awt.event.ActionEvent evt) {
    //Se necesita la bodega
    if (bodega == null) {
      UtilI.showWarning(this, "Indique la BODEGA primero");
      btnBuscarBodega.requestFocus();
      return;
    }

    //Producto por Código
    txtCodigo.setText(Util.formatear(txtCodigo.getText()));
    String codigo = txtCodigo.getText();
    if (codigo.length() == 0) {
      return;
    }
    Product2 producto;
    try {
      producto = AppContext.CatalogService.findProductByCode(AppContext.Session, codigo);
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    // A product whose state is not 0 is rejected exactly as if no product with that code existed.
    if (producto == null || producto.state != 0) {
      UtilI.showMessage(this, "NO EXISTE producto");
      return;
    }

    VoucherDetail detalle = new VoucherDetail();
    detalle.quantity = BigDecimal.ONE;
    detalle.warehouseId = bodega.id;
    detalle.claseImpuesto = producto.claseImpuesto; //Clase de impuesto
    detalle.productId = producto.id; //Producto Id
    detalle.code = producto.code;
    detalle.unidad = producto.unit.name;

    //Lote y Vencimiento
    if (AppContext.lotsEnabled) {
      detalle.precioUnitario = producto.precio;
      VoucherDetailDialog dlgDetalle = new VoucherDetailDialog(this, true, DocumentTypes.VALE_ENTRADA, detalle, modo);
      if (dlgDetalle.getResultado() == null) {
        return;
      }
      detalle = dlgDetalle.getResultado();
    }

    vale.agregarDetalle(detalle);

    actualizarTabla();
    UtilI.scrollToEnd(scrollDetalles);
    actualizarEstado();

    // Clearing the field and returning focus to it lets the next code be typed straight away; the
    // beep confirms the line was added.
    txtCodigo.setText("");
    actualizarEstado();
    txtCodigo.requestFocus();
    UtilI.beep();

  }

  //Variables globales *************************************************************
  //Variables globales de la clase
  /**
   * Número de paso (pestaña)
   */
  private int paso = 0;
  /**
   * Modo (3 permite ingresar productos por código)
   */
  private int modo;
  /**
   * Indica que se realizó impresión
   */
  private boolean confirmado = false;
  /**
   * Indica que se generó el pdf (en ejecución)
   */
  private boolean pdfGenerado = false;
  /**
   * Indica que el archivo generado se copió automáticamente al portapapeles
   */
  private boolean enPortapapeles = false;
  /**
   * Indica si ya se guardó el vale
   */
  private boolean guardado = false;
  /**
   * Vale a desplegar datos
   */
  private ValeEntrada vale;

  /**
   * Clase que pagina el vale de entrada
   */
  private StockEntryVoucher paginador;

  /**
   * Bodega a la que irían agregándose inicialmente
   */
  private Warehouse bodega = null;
  /**
   * Indica que la bodega vino en los datos iniciales
   */
  private boolean bodegaCargada = false;

  /**
   * Indica que se interrumpió la conexión al guardar
   */
  private boolean conexionInterrumpida = false;

  /**
   * Non-null only when the dialog was opened from an origin document. It decides whether finishing
   * step 2 closes the dialog or starts a new voucher, and reiniciarVale clears it.
   */
  private Invoice entradaOrigen;

  //Componentes ************************************************************************
  private javax.swing.JButton btnAtras;
  private javax.swing.JButton btnBuscarBodega;
  private javax.swing.JButton btnBuscarBodeguero;
  private javax.swing.JButton btnCancelar;
  private javax.swing.JButton btnFecha;
  private javax.swing.ButtonGroup grupoBotones1;
  private javax.swing.ButtonGroup grupoBotones2;
  private javax.swing.JButton btnGuardar;
  private javax.swing.JButton btnEnviarPdf;
  private javax.swing.JButton btnImprimir;
  private javax.swing.JButton btnListo;
  private javax.swing.JButton btnPaginaSiguiente;
  private javax.swing.JButton btnPaginaAnterior;
  private javax.swing.JButton btnProducto;
  private javax.swing.JButton btnQuitarBodeguero;
  private javax.swing.JButton btnQuitarQuienRecibe;
  private javax.swing.JButton btnBuscarQuienRecibe;
  private javax.swing.JButton btnSiguiente;
  private javax.swing.JLabel lblAgregar;
  private javax.swing.JLabel lblBodega;
  private javax.swing.JLabel lblPaso2;
  private javax.swing.JLabel lblEmision;
  private javax.swing.JLabel lblPaso1;
  private javax.swing.JLabel lblQuienRecibe;
  private javax.swing.JPanel panelDatos;
  private javax.swing.JPanel panelPaginacion;
  private javax.swing.JPanel panelDetalles;
  private javax.swing.JPanel panelVacio;
  private javax.swing.JPanel panelTitulo;
  private javax.swing.JPanel panelPrincipal;
  private javax.swing.JPanel panelObservaciones;
  private javax.swing.JPanel panelImpresion;
  private javax.swing.JPanel panelBotones;
  private javax.swing.JScrollPane scrollObservaciones;
  private javax.swing.JLabel lblBodeguero;
  private javax.swing.JLabel lblCodigo;
  private javax.swing.JLabel lblPagina;
  private javax.swing.JLabel lblGuardado;
  private javax.swing.JLabel lblConexion;
  private javax.swing.JLabel lblUbicacion;
  private javax.swing.JPanel panelAgregar;
  private javax.swing.JPanel panelFecha;
  private javax.swing.JPanel panelMasDatos;
  private javax.swing.JPanel panelTabMasDatos;
  private javax.swing.JPanel panelPreview;
  /**
   * The tab indices of this pane are the paso values 0 to 2 that actualizarEstado enables and
   * selects.
   */
  private javax.swing.JTabbedPane pestanas;
  private javax.swing.ButtonGroup grupoBotones3;
  private javax.swing.JScrollPane scrollDetalles;
  /**
   * Row positions follow the voucher's line order, and editarDetalle and eliminarDetalle use them
   * as list indices.
   */
  private javax.swing.JTable tablaDetalles;
  private javax.swing.JTextField txtBodega;
  private javax.swing.JTextField txtBodeguero;
  private javax.swing.JTextField txtCodigo;
  private javax.swing.JTextField txtEmision;
  private javax.swing.JTextArea txtObservaciones;
  private javax.swing.JTextField txtUbicacion;
  private javax.swing.JTextField txtQuienRecibe;
  private javax.swing.JTextField txtTitulo;
  // End of variables declaration
}
