/*
 * Swing dialog for finding a work order by number, viewing it, editing its header fields, and
 * managing its detail lines and related documents. The constructors call setup, which builds the
 * widgets, hides or removes the panels the configuration does not use, and then either prompts for
 * a number or loads the given id. The shared state is workOrder plus mode (1, 2 or 4). Most
 * handlers change one or both and then call updateButtonStates, which derives every enabled and
 * editable flag from them, from the selected table rows and from reutil.Permiso checks. Header
 * edits stay in memory until saveDocument sends the whole object to AppContext.CatalogService.
 * Line additions, quantity and price changes, closing, voiding and relations are written to the
 * services at once and followed by loadDocument, which refetches the order and repaints the form
 * through fillFields.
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
import java.io.File;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.Contact;
import facturacion.ent.CostCenter;
import facturacion.ent.DeliveryPlace;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Impuesto;
import facturacion.ent.PaymentCondition;
import facturacion.ent.PaymentMethod;
import facturacion.ent.Price;
import facturacion.ent.Product2;
import facturacion.ent.Seller;
import facturacion.ent.Vehicle;
import facturacion.ent.WorkOrder5;
import reutil.Util;
import reutil.UtilI;

/**
 * Form para creacion/consulta de Ordenes de Trabajo
 */
public class WorkOrderEditor extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener {

  /**
   * Drives updateButtonStates. Mode 2 enables the view actions such as print, modify, delete and
   * the context menu items. Mode 4 enables the pickers and the editable text fields. In mode 1,
   * Buscar is the only control that method enables.
   */
  private int mode;                         // Modo del form: 1 = sin documento, 2 = consulta, 4 = modificacion
  /**
   * Replaced by loadDocument on each successful load and reset to a new WorkOrder5 by
   * deleteDocument. Handlers read and write its fields directly and pass its number and docType to
   * the services as the order's key.
   */
  private WorkOrder5 workOrder;             // Orden de trabajo activa
  /**
   * Set only in resetFields, around its programmatic clearing of chkInmediata, so that
   * onInmediataChanged returns without touching the delivery date.
   */
  private boolean ignoreItemEvents = false; // Para ignorar items events generados por el codigo
  /**
   * Assigned by loadDocument. It holds the result of isOwnSeller when the session employee id is
   * positive and equals the order's seller id, and false otherwise.
   */
  private boolean linked = false;
  /**
   * Rebuilt by reloadRelatedDocs. updateButtonStates, openRelatedDoc and removeRelatedDoc read its
   * per-row extras "tipoDoc" and "idDoc" using the selected row index of tblDocumentos.
   */
  private reutil.Informe relatedDocsModel;    // Datos de la tabla de documentos relacionados

  /**
   * Passing -1 as both id and type makes setup start from an empty order and immediately ask the
   * user for an order number.
   */
  public WorkOrderEditor(JFrame parent, boolean modal) {
    super(parent, modal);
    setup(-1,-1);
  }

  /**
   * Opens a specific document. setup loads id with the given docType and shows it in mode 2, or
   * falls back to mode 1 if the load fails.
   */
  public WorkOrderEditor(JDialog parent, boolean modal, long id, int docType) {
    super(parent, modal);
    setup(id,docType);
  }

  /**
   * Runs in a fixed order. Widgets are built, unused controls are hidden, configuration-dependent
   * panels are removed from the Más Datos stack, and only then is a document chosen.
   * UtilI.showWindow is called last, after the fields have been filled.
   */
  private void setup(long id, int docType) {

    buildComponents();
    // Oculto lo que no se usa en este form
    btnFactura.setVisible(false);
    btnBoleta.setVisible(false);
    btnGuia.setVisible(false);
    pnlAtencion.setVisible(false);
    pnlCondEntrega.setVisible(false);
    pnlVendedor.setVisible(false);
    chkInmediata.setVisible(false);
    lblCondPago.setVisible(false);
    txtCondPago.setVisible(false);
    btnCondPago.setVisible(false);
    // pnlAtencion is hidden and also taken out of the BoxLayout stack, so it occupies no vertical
    // space in Más Datos.
    pnlMasDatosContenedor.remove(pnlAtencion);
    miModificarDetalles.setVisible(false);
    // Listeners on both tables' selection models are created around this dialog. The per-row menu
    // items and Quitar depend on the selected rows that updateButtonStates reads.
    tblDetalles.getSelectionModel().addListSelectionListener(new ItemSelectionHandler(this));
    tblDocumentos.getSelectionModel().addListSelectionListener(new ItemSelectionHandlerTwo(this));

    // Elimino los paneles segun la configuracion del sistema
    if (AppContext.hideDeliveryPlace)
      pnlMasDatosContenedor.remove(pnlLugarEntrega);
    // With claims disabled, four panels are removed: claim number, license plate with OC arrival
    // time, parts shipping, and adjuster.
    if (!AppContext.claimsEnabled) {
      pnlMasDatosContenedor.remove(pnlSiniestro);
      pnlMasDatosContenedor.remove(pnlPatente);
      pnlMasDatosContenedor.remove(pnlEnvioRepuestos);
      pnlMasDatosContenedor.remove(pnlLiquidador);
    }
    // Runs after every removal, so the container it positions already holds its final set of
    // panels.
    UtilI.centerPanel(pnlMasDatosContenedor,pnlMasDatos);

    // Si no se indica documento, pregunto por el numero; sino busco el especificado
    if (id==-1) {
      // A blank order must exist before updateButtonStates, which reads fields such as voided,
      // closed, clientId, paymentCondition and deliveryDate from it.
      workOrder = new WorkOrder5();
      mode = 1;
      updateButtonStates();
      // The search prompt is reused with a null event. If the user cancels, the dialog still opens
      // in mode 1, where Buscar is the only enabled button.
      searchDocument((ActionEvent)null);
    } else {

      // In the evaluation build, opening an existing document is refused and the dialog is
      // disposed before it is ever shown.
      if (UtilI.versionEvaluacion) {
        UtilI.showWarning(this,"En versión de evaluación no puede revisar este documento");
        dispose();
        return;
      }

      // A failed load leaves mode 1, so the user can still search for another number.
      if (loadDocument(id,docType))
        mode = 2;
      else
        mode = 1;
      updateButtonStates();
    }
    UtilI.showWindow(this);

  }

  /**
   * Recomputes every managed flag from mode, the order's voided and closed fields (tested against
   * 0 and 1), the selected rows and the permission checks. Every block after the first pass only
   * disables controls, so a control ends up enabled only if each rule that applies to it allows
   * it. Call it after any change to mode, to the order or to a selection.
   */
  final void updateButtonStates() {
    btnCancelar.setEnabled(mode == 4);
    btnBuscar.setEnabled(mode == 2 || mode == 1);
    btnPreview.setEnabled(mode == 2);
    btnImprimir.setEnabled(mode == 2);
    btnModificar.setEnabled(mode == 2);
    btnGuardar.setEnabled(mode == 4);
    btnEliminar.setEnabled(mode == 2);
    btnAnular.setEnabled(mode == 2);
    btnEmision.setEnabled(mode == 4);

    // With no detail row selected, rowNumber stays -1 and itemType stays 0, and every per-line
    // menu item that tests rowNumber is disabled.
    int rowNumber = tblDetalles.getSelectedRow();
    int itemType = 0;
    if (rowNumber!=-1)
      itemType = ((DocumentLine)workOrder.lines.get(rowNumber)).lineType;

    btnDetalleOtros.setEnabled(mode == 2);
    miCorregirNumero.setEnabled(mode == 2);
    // Modifying details needs an order that is neither voided nor closed. Changing quantity or
    // price also requires a line whose type Product2.isItem accepts. Deleting a line only needs an
    // open order and a selected row.
    miModificarDetalles.setEnabled(mode == 2 && workOrder.voided == 0 && workOrder.closed == 0);
    miModificarCantidad.setEnabled(mode == 2 && rowNumber != -1 && Product2.isItem(itemType) && workOrder.closed == 0);
    miModificarPrecio.setEnabled(mode == 2 && rowNumber != -1 && Product2.isItem(itemType) && workOrder.closed == 0);
    miEliminarDetalle.setEnabled(mode == 2 && rowNumber != -1 && workOrder.closed == 0);
    btnVerCliente.setEnabled(mode == 2 && workOrder.clientId != 0);
    txtKilometraje.setEditable(mode == 4 && workOrder.voided == 0);
    txtNumMotor.setEditable(mode == 4 && workOrder.voided == 0);
    miEnviarEmail.setEnabled(mode == 2 && workOrder.voided == 0);
    miCerrarOt.setEnabled(mode == 2 && workOrder.voided == 0 && workOrder.closed == 0);
    miReabrirOt.setEnabled(mode == 2 && workOrder.closed == 1);
    menuAgregarDetalle.setEnabled(mode == 2 && workOrder.voided == 0 && workOrder.closed == 0);
    // The payment condition can be changed only in mode 4, and only while the order's condition
    // differs from PaymentCondition.DEFAULT.
    btnCondPago.setEnabled(mode == 4 && workOrder.paymentCondition != PaymentCondition.DEFAULT);
    btnCentroCosto.setEnabled(mode == 4);
    btnFechaEntrega.setEnabled(mode == 4);
    // Each clear ("x") button is enabled only when there is something to clear: a delivery date,
    // an adjuster id, a shipping place id, or a purchase order arrival time.
    btnLimpiarFecha.setEnabled(mode == 4 && workOrder.deliveryDate!=null);
    chkInmediata.setEnabled(mode == 4);
    btnEncargado.setEnabled(mode == 4);
    btnVendedor.setEnabled(mode == 4);
    btnLiquidador.setEnabled(mode == 4);
    btnLimpiarLiquidador.setEnabled(mode == 4 && workOrder.adjusterId != 0);
    btnEnvioRepuestos.setEnabled(mode == 4);
    btnLimpiarEnvio.setEnabled(mode == 4 && workOrder.partsShippingPlaceId != 0);
    btnOrdenCompra.setEnabled(mode == 4);
    btnPatente.setEnabled(mode == 4);
    btnLimpiarPatente.setEnabled(mode == 4 && workOrder.purchaseOrderTime!=null);
    txtAtencion.setEditable(mode == 4);
    txaNotas.setEditable(mode == 4);
    txtCondEntrega.setEditable(mode == 4);
    txtCotizacion.setEditable(mode == 4);
    txtLugarEntrega.setEditable(mode == 4);
    txtOrdenCompra.setEditable(mode == 4);
    txtSiniestro.setEditable(mode == 4);
    txtPatente.setEditable(mode == 4);
    btnSucursal.setEnabled(mode == 4);

    // With no related-document row selected, relatedDocsModel is not consulted. This lets the
    // method run before reloadRelatedDocs has ever filled the model.
    int rowForRelatedDocs = tblDocumentos.getSelectedRow();
    if (rowForRelatedDocs == -1)
      btnQuitar.setEnabled(false);
    else {
      // Quitar is allowed per document type: DocumentTypes.permiteQuitar decides from the row's
      // "tipoDoc" extra, and the dialog must be in mode 2.
      int relatedDocType = relatedDocsModel.getExtraInt(rowForRelatedDocs,"tipoDoc");
      btnQuitar.setEnabled(DocumentTypes.permiteQuitar(relatedDocType) && mode == 2);
    }
    btnCotizacion.setEnabled(mode == 2 && workOrder.voided == 0);
    btnGuia.setEnabled(mode == 2 && workOrder.voided == 0);
    btnFactura.setEnabled(mode == 2 && workOrder.voided == 0);
    btnBoleta.setEnabled(mode == 2 && workOrder.voided == 0);
    txaObservaciones.setEditable(mode == 4);

    // A voided order loses modify, preview, print and void in every mode. The null check guards
    // only this block.
    if (workOrder != null && workOrder.voided == 1) {
      btnModificar.setEnabled(false);
      btnPreview.setEnabled(false);
      btnImprimir.setEnabled(false);
      btnAnular.setEnabled(false);
    }

    // Without permission 820, changes stay possible only with permission 821 on an order emitted
    // today. For example, with 821 and today's date nothing is disabled here. With 821 but
    // yesterday's date, or no date at all, the block disables modify, delete, void, renumber,
    // quantity and price changes, adding details, and the related-document buttons.
    if (!reutil.Permiso.ok(820))
      if (!reutil.Permiso.ok(821)
              || workOrder.emissionDate == null
              || !workOrder.emissionDate.esHoy() ) {
        btnModificar.setEnabled(false);
        btnEliminar.setEnabled(false);
        btnAnular.setEnabled(false);
        miCorregirNumero.setEnabled(false);

        // Tambien desactivo los menu's que modifican detalles
        miModificarCantidad.setEnabled(false);
        miModificarPrecio.setEnabled(false);
        menuAgregarDetalle.setEnabled(false);
        btnQuitar.setEnabled(false);
        btnCotizacion.setEnabled(false);
        btnGuia.setEnabled(false);
        btnFactura.setEnabled(false);
        btnBoleta.setEnabled(false);
      }
    // Permission 831 separately controls adding, changing the quantity or price of, and deleting
    // detail lines.
    if ( !reutil.Permiso.ok(831) ) {
      menuAgregarDetalle.setEnabled(false);
      miModificarCantidad.setEnabled(false);
      miModificarPrecio.setEnabled(false);
      miEliminarDetalle.setEnabled(false);
    }
    // Closing and reopening an order both require permission 825.
    if ( !reutil.Permiso.ok(825) ) {
      miCerrarOt.setEnabled(false);
      miReabrirOt.setEnabled(false);
    }
    // Holding permission 7007 disables the payment condition button, the opposite sense of the
    // checks around it.
    if ( reutil.Permiso.ok(7007) )
      btnCondPago.setEnabled(false);
    // Free-item lines require permission 2205.
    if ( !reutil.Permiso.ok(2205) )
      miItemLibre.setEnabled(false);
  }

  /**
   * Instantiates every widget first, then configures each one and places it with absolute
   * coordinates. The dialog registers itself as the listener of each button and menu item, so
   * actionPerformed dispatches by event source. This must run before any other method touches a
   * widget.
   */
  private void buildComponents() {
    pnlMasDatosContenedor = new JPanel();
    menuContextual = new JPopupMenu();
    miCorregirNumero = new JMenuItem();
    miEnviarEmail = new JMenuItem();
    sepEnvio = new JPopupMenu.Separator();
    menuAgregarDetalle = new JMenu();
    miProducto = new JMenuItem();
    miServicio = new JMenuItem();
    miItemLibre = new JMenuItem();
    miDescuento = new JMenuItem();
    miRecargo = new JMenuItem();
    miModificarCantidad = new JMenuItem();
    miModificarDetalles = new JMenuItem();
    miModificarPrecio = new JMenuItem();
    miEliminarDetalle = new JMenuItem();
    sepCierre = new JPopupMenu.Separator();
    miCerrarOt = new JMenuItem();
    miReabrirOt = new JMenuItem();
    buttonGroup = new ButtonGroup();
    pnlRaiz = new JPanel();
    tabsPrincipal = new JTabbedPane();
    pnlPrincipal = new JPanel();
    lblNumero = new JLabel();
    txtNumero = new JTextField();
    lblCliente = new JLabel();
    txtCliente = new JTextField();
    pnlFecha = new JPanel();
    lblEmision = new JLabel();
    txtEmision = new JTextField();
    btnEmision = new JButton();
    lblKilometraje = new JLabel();
    txtKilometraje = new JTextField();
    lblNota = new JLabel();
    lblNumMotor = new JLabel();
    txtNumMotor = new JTextField();
    pnlTotales = new JPanel();
    lblNeto = new JLabel();
    lblIva = new JLabel();
    lblTotal = new JLabel();
    txtNeto = new JTextField();
    txtIva = new JTextField();
    txtTotal = new JTextField();
    lblExento = new JLabel();
    txtExento = new JTextField();
    lblImpuesto = new JLabel();
    txtImpuesto = new JTextField();
    lblDescuentoGlobal = new JLabel();
    txtDescuentoGlobal = new JTextField();
    lblRecargoGlobal = new JLabel();
    txtRecargoGlobal = new JTextField();
    lblCondPago = new JLabel();
    txtCondPago = new JTextField();
    btnCondPago = new JButton();
    btnVerCliente = new JButton();
    lblEstado = new JLabel();
    txtEstado = new JTextField();
    tabsDetalles = new JTabbedPane();
    pnlDetalles = new JPanel();
    scrDetalles = new JScrollPane();
    tblDetalles = new JTable();
    pnlNotas = new JPanel();
    scrNotas = new JScrollPane();
    txaNotas = new JTextArea();
    lblVehiculo = new JLabel();
    txtVehiculo = new JTextField();
    btnVerVehiculo = new JButton();
    scrMasDatos = new JScrollPane();
    pnlMasDatos = new JPanel();
    pnlAtencion = new JPanel();
    lblAtencion = new JLabel();
    txtAtencion = new JTextField();
    pnlCentroCosto = new JPanel();
    lblCentroCosto = new JLabel();
    txtCentroCosto = new JTextField();
    btnCentroCosto = new JButton();
    pnlCondEntrega = new JPanel();
    lblCondEntrega = new JLabel();
    txtCondEntrega = new JTextField();
    pnlCotizacion = new JPanel();
    lblCotizacion = new JLabel();
    txtCotizacion = new JTextField();
    pnlEnvioRepuestos = new JPanel();
    lblEnvioRepuestos = new JLabel();
    txtEnvioRepuestos = new JTextField();
    btnEnvioRepuestos = new JButton();
    btnLimpiarEnvio = new JButton();
    pnlFechaEntrega = new JPanel();
    lblFechaEntrega = new JLabel();
    txtFechaEntrega = new JTextField();
    btnFechaEntrega = new JButton();
    btnLimpiarFecha = new JButton();
    chkInmediata = new JCheckBox();
    pnlLugarEntrega = new JPanel();
    lblLugarEntrega = new JLabel();
    txtLugarEntrega = new JTextField();
    pnlEncargado = new JPanel();
    lblEncargado = new JLabel();
    txtEncargado = new JTextField();
    btnEncargado = new JButton();
    pnlLiquidador = new JPanel();
    lblLiquidador = new JLabel();
    txtLiquidador = new JTextField();
    btnLiquidador = new JButton();
    btnLimpiarLiquidador = new JButton();
    pnlOrdenCompra = new JPanel();
    lblOrdenCompra = new JLabel();
    txtOrdenCompra = new JTextField();
    lblFechaLlegadaOc = new JLabel();
    txtFechaLlegadaOc = new JTextField();
    btnOrdenCompra = new JButton();
    pnlPatente = new JPanel();
    lblPatente = new JLabel();
    txtPatente = new JTextField();
    lblHoraLlegadaOc = new JLabel();
    txtHoraLlegadaOc = new JTextField();
    btnPatente = new JButton();
    btnLimpiarPatente = new JButton();
    pnlSiniestro = new JPanel();
    lblSiniestro = new JLabel();
    txtSiniestro = new JTextField();
    pnlSucursal = new JPanel();
    lblSucursal = new JLabel();
    txtSucursal = new JTextField();
    btnSucursal = new JButton();
    pnlVendedor = new JPanel();
    lblVendedor = new JLabel();
    btnVendedor = new JButton();
    txtVendedor = new JTextField();
    pnlBotonesDocs = new JPanel();
    pnlTablaDocs = new JPanel();
    scrDocumentos = new JScrollPane();
    tblDocumentos = new JTable();
    pnlDocumentos = new JPanel();
    lblAgregar = new JLabel();
    btnCotizacion = new JButton();
    btnGuia = new JButton();
    btnFactura = new JButton();
    btnBoleta = new JButton();
    btnQuitar = new JButton();
    lblDocsRelacionados = new JLabel();
    scrObservaciones = new JScrollPane();
    txaObservaciones = new JTextArea();
    lblObservaciones = new JLabel();
    btnEliminar = new JButton();
    btnBuscar = new JButton();
    btnModificar = new JButton();
    btnGuardar = new JButton();
    btnCancelar = new JButton();
    btnAnular = new JButton();
    btnPreview = new JButton();
    btnImprimir = new JButton();
    btnDetalleOtros = new JButton();

    // The popup menu holds renumbering, e-mail, the Agregar Detalle submenu, the line edits, and
    // close and reopen. It opens only from btnDetalleOtros through mousePressed.
    miCorregirNumero.setText("Corregir el Número del Documento");
    miCorregirNumero.addActionListener(this);
    menuContextual.add(miCorregirNumero);

    miEnviarEmail.setText("Enviar por E-mail");
    miEnviarEmail.addActionListener(this);
    menuContextual.add(miEnviarEmail);
    menuContextual.add(sepEnvio);

    menuAgregarDetalle.setText("Agregar Detalle...");

    miProducto.setText("Producto");
    miProducto.addActionListener(this);
    menuAgregarDetalle.add(miProducto);

    miServicio.setText("Servicio");
    miServicio.addActionListener(this);
    menuAgregarDetalle.add(miServicio);

    miItemLibre.setText("Ítem Libre");
    miItemLibre.addActionListener(this);
    menuAgregarDetalle.add(miItemLibre);

    miDescuento.setText("Descuento");
    miDescuento.addActionListener(this);
    menuAgregarDetalle.add(miDescuento);

    miRecargo.setText("Recargo");
    miRecargo.addActionListener(this);
    menuAgregarDetalle.add(miRecargo);

    menuContextual.add(menuAgregarDetalle);

    miModificarCantidad.setText("Modificar Cantidad en Detalle");
    miModificarCantidad.addActionListener(this);
    menuContextual.add(miModificarCantidad);

    miModificarDetalles.setText("Modificar Detalles y otros");
    miModificarDetalles.addActionListener(this);
    menuContextual.add(miModificarDetalles);

    miModificarPrecio.setText("Modificar Precio en Detalle");
    miModificarPrecio.addActionListener(this);
    menuContextual.add(miModificarPrecio);

    miEliminarDetalle.setText("Eliminar Detalle");
    miEliminarDetalle.addActionListener(this);
    menuContextual.add(miEliminarDetalle);
    menuContextual.add(sepCierre);

    miCerrarOt.setText("Cerrar OT");
    miCerrarOt.addActionListener(this);
    menuContextual.add(miCerrarOt);

    miReabrirOt.setText("Reabrir OT");
    miReabrirOt.addActionListener(this);
    menuContextual.add(miReabrirOt);

    // Closing the window disposes the dialog instead of hiding it.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Consulta de Orden de Trabajo");
    getContentPane().setLayout(new AbsoluteLayout());

    pnlRaiz.setLayout(new AbsoluteLayout());

    pnlPrincipal.setLayout(new AbsoluteLayout());

    lblNumero.setFont(new java.awt.Font("Tahoma", 1, 12));
    lblNumero.setText("Número");
    pnlPrincipal.add(lblNumero, new AbsoluteConstraints(18, 9, -1, -1));

    // Number, client, vehicle and status are never editable. They change only through fillFields
    // or correctDocumentNumber.
    txtNumero.setEditable(false);
    pnlPrincipal.add(txtNumero, new AbsoluteConstraints(18, 27, 70, -1));

    lblCliente.setFont(new java.awt.Font("Tahoma", 1, 12));
    lblCliente.setText("Cliente");
    pnlPrincipal.add(lblCliente, new AbsoluteConstraints(351, 9, -1, -1));

    txtCliente.setEditable(false);
    pnlPrincipal.add(txtCliente, new AbsoluteConstraints(351, 27, 225, -1));

    pnlFecha.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Fecha y otros", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
    pnlFecha.setLayout(new AbsoluteLayout());

    lblEmision.setText("Emisión");
    pnlFecha.add(lblEmision, new AbsoluteConstraints(27, 27, -1, -1));

    txtEmision.setEditable(false);
    pnlFecha.add(txtEmision, new AbsoluteConstraints(108, 27, 108, -1));

    btnEmision.setText("...");
    btnEmision.addActionListener(this);
    pnlFecha.add(btnEmision, new AbsoluteConstraints(216, 27, -1, -1));

    lblKilometraje.setText("Kilometraje");
    pnlFecha.add(lblKilometraje, new AbsoluteConstraints(27, 54, -1, -1));
    // Mileage and engine number get no setEditable call here. updateButtonStates makes them
    // editable only in mode 4 on a non-voided order, and saveDocument insists that mileage parse
    // as an int.
    pnlFecha.add(txtKilometraje, new AbsoluteConstraints(108, 54, 108, -1));

    lblNota.setText("(Kms y N°motor son al emitir OT)");
    pnlFecha.add(lblNota, new AbsoluteConstraints(18, 108, -1, -1));

    lblNumMotor.setText("N°Motor");
    pnlFecha.add(lblNumMotor, new AbsoluteConstraints(27, 81, -1, -1));
    pnlFecha.add(txtNumMotor, new AbsoluteConstraints(108, 81, 108, -1));

    pnlPrincipal.add(pnlFecha, new AbsoluteConstraints(18, 63, 279, 135));

    pnlTotales.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
    pnlTotales.setLayout(new AbsoluteLayout());

    lblNeto.setText("Neto");
    pnlTotales.add(lblNeto, new AbsoluteConstraints(210, 50, -1, -1));

    lblIva.setText("IVA");
    pnlTotales.add(lblIva, new AbsoluteConstraints(210, 70, -1, -1));

    lblTotal.setText("Total");
    pnlTotales.add(lblTotal, new AbsoluteConstraints(210, 110, -1, -1));

    // All the totals fields are read-only. updateTotals fills them from workOrder.totals in the
    // order's currency.
    txtNeto.setEditable(false);
    txtNeto.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    pnlTotales.add(txtNeto, new AbsoluteConstraints(270, 50, 80, -1));

    txtIva.setEditable(false);
    txtIva.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    pnlTotales.add(txtIva, new AbsoluteConstraints(270, 70, 80, -1));

    txtTotal.setEditable(false);
    txtTotal.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    pnlTotales.add(txtTotal, new AbsoluteConstraints(270, 110, 80, -1));

    lblExento.setText("Exento");
    pnlTotales.add(lblExento, new AbsoluteConstraints(210, 30, -1, -1));

    txtExento.setEditable(false);
    txtExento.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    pnlTotales.add(txtExento, new AbsoluteConstraints(270, 30, 80, -1));

    lblImpuesto.setText("+ IMP.");
    pnlTotales.add(lblImpuesto, new AbsoluteConstraints(210, 90, -1, -1));

    txtImpuesto.setEditable(false);
    txtImpuesto.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    pnlTotales.add(txtImpuesto, new AbsoluteConstraints(270, 90, 80, -1));

    lblDescuentoGlobal.setText("Dcto global");
    pnlTotales.add(lblDescuentoGlobal, new AbsoluteConstraints(30, 30, -1, -1));

    txtDescuentoGlobal.setEditable(false);
    txtDescuentoGlobal.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    pnlTotales.add(txtDescuentoGlobal, new AbsoluteConstraints(100, 30, 80, -1));

    lblRecargoGlobal.setText("Rcgo global");
    pnlTotales.add(lblRecargoGlobal, new AbsoluteConstraints(30, 50, -1, -1));

    txtRecargoGlobal.setEditable(false);
    txtRecargoGlobal.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    pnlTotales.add(txtRecargoGlobal, new AbsoluteConstraints(100, 50, 80, -1));

    lblCondPago.setText("Cond. Pago");
    pnlTotales.add(lblCondPago, new AbsoluteConstraints(27, 90, -1, -1));

    txtCondPago.setEditable(false);
    txtCondPago.setToolTipText("En días. Cada vez que lo modifica, la condición de pago de la factura es modificada automáticamente.");
    pnlTotales.add(txtCondPago, new AbsoluteConstraints(27, 117, 108, -1));

    btnCondPago.setText("...");
    btnCondPago.addActionListener(this);
    pnlTotales.add(btnCondPago, new AbsoluteConstraints(135, 117, -1, -1));

    pnlPrincipal.add(pnlTotales, new AbsoluteConstraints(315, 63, 396, 153));

    btnVerCliente.setText("ver datos");
    btnVerCliente.addActionListener(this);
    pnlPrincipal.add(btnVerCliente, new AbsoluteConstraints(495, 0, -1, -1));

    lblEstado.setFont(new java.awt.Font("Tahoma", 1, 12));
    lblEstado.setText("Estado");
    pnlPrincipal.add(lblEstado, new AbsoluteConstraints(585, 9, -1, -1));

    txtEstado.setEditable(false);
    // Pressing Enter in the read-only status field reaches actionPerformed, which routes it to the
    // empty noAction.
    txtEstado.addActionListener(this);
    pnlPrincipal.add(txtEstado, new AbsoluteConstraints(585, 27, 126, -1));

    pnlDetalles.setLayout(new java.awt.BorderLayout());

    // Starts with an empty model. loadDetailsTable replaces it through UtilI.fillTable every time
    // the order is reset or its totals are redrawn.
    tblDetalles.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {

      },
      new String [] {

      }
    ));
    // A double click opens the line editor, and a key press is tested for key code 127 to delete
    // the selected line.
    tblDetalles.addMouseListener(this);
    tblDetalles.addKeyListener(this);
    scrDetalles.setViewportView(tblDetalles);

    pnlDetalles.add(scrDetalles, java.awt.BorderLayout.CENTER);

    tabsDetalles.addTab("Detalles", pnlDetalles);

    pnlNotas.setLayout(new java.awt.BorderLayout());

    txaNotas.setColumns(20);
    txaNotas.setRows(5);
    scrNotas.setViewportView(txaNotas);

    pnlNotas.add(scrNotas, java.awt.BorderLayout.CENTER);

    tabsDetalles.addTab("Notas", pnlNotas);

    pnlPrincipal.add(tabsDetalles, new AbsoluteConstraints(18, 225, 693, 198));

    lblVehiculo.setFont(new java.awt.Font("Tahoma", 1, 12));
    lblVehiculo.setText("Vehículo");
    pnlPrincipal.add(lblVehiculo, new AbsoluteConstraints(99, 9, -1, -1));

    txtVehiculo.setEditable(false);
    pnlPrincipal.add(txtVehiculo, new AbsoluteConstraints(99, 27, 243, -1));

    btnVerVehiculo.setText("ver datos");
    btnVerVehiculo.addActionListener(this);
    pnlPrincipal.add(btnVerVehiculo, new AbsoluteConstraints(261, 0, -1, -1));

    tabsPrincipal.addTab("Datos Principales", pnlPrincipal);

    // pnlMasDatos has no layout manager, so its child is positioned by the setBounds call below.
    // The fixed preferred height of 570 sets how far the enclosing scroll pane can scroll.
    pnlMasDatos.setPreferredSize(new java.awt.Dimension(0, 570));
    pnlMasDatos.setLayout(null);

    pnlMasDatosContenedor.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Más Datos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
    // Panels stack top to bottom in the order they are added, so a panel removed in setup leaves
    // no gap.
    pnlMasDatosContenedor.setLayout(new javax.swing.BoxLayout(pnlMasDatosContenedor, javax.swing.BoxLayout.Y_AXIS));

    pnlAtencion.setLayout(new AbsoluteLayout());

    lblAtencion.setText("Atención");
    pnlAtencion.add(lblAtencion, new AbsoluteConstraints(18, 6, -1, -1));
    pnlAtencion.add(txtAtencion, new AbsoluteConstraints(153, 6, 315, -1));

    pnlMasDatosContenedor.add(pnlAtencion);

    pnlCentroCosto.setLayout(new AbsoluteLayout());

    lblCentroCosto.setText("Centro de Costo");
    pnlCentroCosto.add(lblCentroCosto, new AbsoluteConstraints(18, 6, -1, -1));

    txtCentroCosto.setEditable(false);
    txtCentroCosto.setFocusable(false);
    pnlCentroCosto.add(txtCentroCosto, new AbsoluteConstraints(153, 6, 315, -1));

    btnCentroCosto.setText("...");
    btnCentroCosto.addActionListener(this);
    pnlCentroCosto.add(btnCentroCosto, new AbsoluteConstraints(468, 6, -1, -1));

    pnlMasDatosContenedor.add(pnlCentroCosto);

    pnlCondEntrega.setLayout(new AbsoluteLayout());

    lblCondEntrega.setText("Cond. de Entrega");
    pnlCondEntrega.add(lblCondEntrega, new AbsoluteConstraints(18, 6, -1, -1));
    pnlCondEntrega.add(txtCondEntrega, new AbsoluteConstraints(153, 6, 315, -1));

    pnlMasDatosContenedor.add(pnlCondEntrega);

    pnlCotizacion.setLayout(new AbsoluteLayout());

    lblCotizacion.setText("Cotización");
    pnlCotizacion.add(lblCotizacion, new AbsoluteConstraints(18, 6, -1, -1));
    pnlCotizacion.add(txtCotizacion, new AbsoluteConstraints(153, 6, 110, -1));

    pnlMasDatosContenedor.add(pnlCotizacion);

    pnlEnvioRepuestos.setLayout(new AbsoluteLayout());

    lblEnvioRepuestos.setText("Envío Repuestos");
    pnlEnvioRepuestos.add(lblEnvioRepuestos, new AbsoluteConstraints(18, 6, -1, -1));

    txtEnvioRepuestos.setEditable(false);
    txtEnvioRepuestos.setFocusable(false);
    pnlEnvioRepuestos.add(txtEnvioRepuestos, new AbsoluteConstraints(153, 6, 315, -1));

    btnEnvioRepuestos.setText("...");
    btnEnvioRepuestos.addActionListener(this);
    pnlEnvioRepuestos.add(btnEnvioRepuestos, new AbsoluteConstraints(468, 6, -1, -1));

    btnLimpiarEnvio.setText("x");
    btnLimpiarEnvio.setFocusable(false);
    btnLimpiarEnvio.addActionListener(this);
    pnlEnvioRepuestos.add(btnLimpiarEnvio, new AbsoluteConstraints(522, 6, -1, -1));

    pnlMasDatosContenedor.add(pnlEnvioRepuestos);

    pnlFechaEntrega.setLayout(new AbsoluteLayout());

    lblFechaEntrega.setText("Fecha de Entrega");
    pnlFechaEntrega.add(lblFechaEntrega, new AbsoluteConstraints(18, 6, -1, -1));

    txtFechaEntrega.setEditable(false);
    txtFechaEntrega.setFocusable(false);
    pnlFechaEntrega.add(txtFechaEntrega, new AbsoluteConstraints(153, 6, 108, -1));

    btnFechaEntrega.setText("...");
    btnFechaEntrega.addActionListener(this);
    pnlFechaEntrega.add(btnFechaEntrega, new AbsoluteConstraints(261, 6, -1, -1));

    btnLimpiarFecha.setText("x");
    btnLimpiarFecha.setFocusable(false);
    btnLimpiarFecha.addActionListener(this);
    pnlFechaEntrega.add(btnLimpiarFecha, new AbsoluteConstraints(315, 6, -1, -1));

    // Checking this box clears the delivery date through onInmediataChanged, and choosing a date
    // unchecks it. The box's state is copied into immediateDelivery only in saveDocument.
    chkInmediata.setText("INMEDIATA");
    chkInmediata.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    chkInmediata.setMargin(new java.awt.Insets(0, 0, 0, 0));
    chkInmediata.addItemListener(this);
    pnlFechaEntrega.add(chkInmediata, new AbsoluteConstraints(369, 11, -1, -1));

    pnlMasDatosContenedor.add(pnlFechaEntrega);

    pnlLugarEntrega.setLayout(new AbsoluteLayout());

    lblLugarEntrega.setText("Lugar de Entrega");
    pnlLugarEntrega.add(lblLugarEntrega, new AbsoluteConstraints(18, 6, -1, -1));
    pnlLugarEntrega.add(txtLugarEntrega, new AbsoluteConstraints(153, 6, 315, -1));

    pnlMasDatosContenedor.add(pnlLugarEntrega);

    pnlEncargado.setLayout(new AbsoluteLayout());

    lblEncargado.setText("Encargado");
    pnlEncargado.add(lblEncargado, new AbsoluteConstraints(18, 6, -1, -1));

    txtEncargado.setEditable(false);
    txtEncargado.setFocusable(false);
    pnlEncargado.add(txtEncargado, new AbsoluteConstraints(153, 6, 315, -1));

    btnEncargado.setText("...");
    btnEncargado.addActionListener(this);
    pnlEncargado.add(btnEncargado, new AbsoluteConstraints(468, 6, -1, -1));

    pnlMasDatosContenedor.add(pnlEncargado);

    pnlLiquidador.setLayout(new AbsoluteLayout());

    lblLiquidador.setText("Liquidador");
    pnlLiquidador.add(lblLiquidador, new AbsoluteConstraints(18, 6, -1, -1));

    txtLiquidador.setEditable(false);
    txtLiquidador.setFocusable(false);
    pnlLiquidador.add(txtLiquidador, new AbsoluteConstraints(153, 6, 315, -1));

    btnLiquidador.setText("...");
    btnLiquidador.addActionListener(this);
    pnlLiquidador.add(btnLiquidador, new AbsoluteConstraints(468, 6, -1, -1));

    btnLimpiarLiquidador.setText("x");
    btnLimpiarLiquidador.setFocusable(false);
    btnLimpiarLiquidador.addActionListener(this);
    pnlLiquidador.add(btnLimpiarLiquidador, new AbsoluteConstraints(522, 6, -1, -1));

    pnlMasDatosContenedor.add(pnlLiquidador);

    pnlOrdenCompra.setLayout(new AbsoluteLayout());

    lblOrdenCompra.setText("Orden de Compra");
    pnlOrdenCompra.add(lblOrdenCompra, new AbsoluteConstraints(18, 6, -1, -1));
    pnlOrdenCompra.add(txtOrdenCompra, new AbsoluteConstraints(153, 6, 110, -1));

    lblFechaLlegadaOc.setText("Fecha llegada OC");
    pnlOrdenCompra.add(lblFechaLlegadaOc, new AbsoluteConstraints(279, 6, -1, -1));

    txtFechaLlegadaOc.setEditable(false);
    txtFechaLlegadaOc.setFocusable(false);
    pnlOrdenCompra.add(txtFechaLlegadaOc, new AbsoluteConstraints(378, 6, 90, -1));

    btnOrdenCompra.setText("...");
    btnOrdenCompra.addActionListener(this);
    pnlOrdenCompra.add(btnOrdenCompra, new AbsoluteConstraints(468, 6, -1, -1));

    pnlMasDatosContenedor.add(pnlOrdenCompra);

    pnlPatente.setLayout(new AbsoluteLayout());

    lblPatente.setText("Patente");
    pnlPatente.add(lblPatente, new AbsoluteConstraints(18, 6, -1, -1));
    pnlPatente.add(txtPatente, new AbsoluteConstraints(153, 6, 108, -1));

    lblHoraLlegadaOc.setText("Hora llegada OC");
    pnlPatente.add(lblHoraLlegadaOc, new AbsoluteConstraints(279, 6, -1, -1));

    txtHoraLlegadaOc.setEditable(false);
    txtHoraLlegadaOc.setFocusable(false);
    pnlPatente.add(txtHoraLlegadaOc, new AbsoluteConstraints(378, 6, 90, -1));

    btnPatente.setText("...");
    btnPatente.addActionListener(this);
    pnlPatente.add(btnPatente, new AbsoluteConstraints(468, 6, -1, -1));

    btnLimpiarPatente.setText("x");
    btnLimpiarPatente.setFocusable(false);
    btnLimpiarPatente.addActionListener(this);
    pnlPatente.add(btnLimpiarPatente, new AbsoluteConstraints(522, 6, -1, -1));

    pnlMasDatosContenedor.add(pnlPatente);

    pnlSiniestro.setLayout(new AbsoluteLayout());

    lblSiniestro.setText("Siniestro N°");
    pnlSiniestro.add(lblSiniestro, new AbsoluteConstraints(18, 6, -1, -1));
    pnlSiniestro.add(txtSiniestro, new AbsoluteConstraints(153, 6, 108, -1));

    pnlMasDatosContenedor.add(pnlSiniestro);

    pnlSucursal.setLayout(new AbsoluteLayout());

    lblSucursal.setText("Sucursal");
    pnlSucursal.add(lblSucursal, new AbsoluteConstraints(18, 6, -1, -1));

    txtSucursal.setEditable(false);
    pnlSucursal.add(txtSucursal, new AbsoluteConstraints(153, 6, 144, -1));

    btnSucursal.setText("...");
    btnSucursal.addActionListener(this);
    pnlSucursal.add(btnSucursal, new AbsoluteConstraints(297, 6, 45, -1));

    pnlMasDatosContenedor.add(pnlSucursal);

    pnlVendedor.setLayout(new AbsoluteLayout());

    lblVendedor.setText("Vendedor");
    pnlVendedor.add(lblVendedor, new AbsoluteConstraints(18, 6, -1, -1));

    btnVendedor.setText("...");
    btnVendedor.addActionListener(this);
    pnlVendedor.add(btnVendedor, new AbsoluteConstraints(468, 6, -1, -1));

    txtVendedor.setEditable(false);
    txtVendedor.setFocusable(false);
    pnlVendedor.add(txtVendedor, new AbsoluteConstraints(153, 6, 315, -1));

    pnlMasDatosContenedor.add(pnlVendedor);

    pnlMasDatos.add(pnlMasDatosContenedor);
    pnlMasDatosContenedor.setBounds(117, 9, 573, 423);

    scrMasDatos.setViewportView(pnlMasDatos);

    tabsPrincipal.addTab("Más Datos", scrMasDatos);

    pnlBotonesDocs.setLayout(new AbsoluteLayout());

    pnlTablaDocs.setLayout(new java.awt.BorderLayout());

    // Placeholder model with three columns. reloadRelatedDocs replaces it with the model returned
    // by findRelatedDocuments.
    tblDocumentos.setModel(new ColumnClassTableModel2(this, new Object [][] {
    }
    ,new String [] {
      "Número", "Observación","Queda facturada?"
    }
    ));
    tblDocumentos.addMouseListener(this);
    scrDocumentos.setViewportView(tblDocumentos);

    pnlTablaDocs.add(scrDocumentos, java.awt.BorderLayout.CENTER);

    // The relation buttons are right-aligned below the related-documents table, with 1 pixel
    // between them horizontally and 2 vertically.
    pnlDocumentos.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 1, 2));

    lblAgregar.setText("Agregar");
    pnlDocumentos.add(lblAgregar);

    btnCotizacion.setText("Cotización");
    btnCotizacion.addActionListener(this);
    pnlDocumentos.add(btnCotizacion);

    btnGuia.setText("Guía");
    btnGuia.addActionListener(this);
    pnlDocumentos.add(btnGuia);

    btnFactura.setText("Factura");
    btnFactura.addActionListener(this);
    pnlDocumentos.add(btnFactura);

    btnBoleta.setText("Boleta");
    btnBoleta.addActionListener(this);
    pnlDocumentos.add(btnBoleta);

    btnQuitar.setText("Quitar");
    btnQuitar.addActionListener(this);
    pnlDocumentos.add(btnQuitar);

    pnlTablaDocs.add(pnlDocumentos, java.awt.BorderLayout.SOUTH);

    pnlBotonesDocs.add(pnlTablaDocs, new AbsoluteConstraints(153, 81, 432, 144));

    lblDocsRelacionados.setText("Documentos relacionados : (directamente)");
    pnlBotonesDocs.add(lblDocsRelacionados, new AbsoluteConstraints(153, 63, -1, -1));

    txaObservaciones.setColumns(20);
    txaObservaciones.setRows(5);
    scrObservaciones.setViewportView(txaObservaciones);

    pnlBotonesDocs.add(scrObservaciones, new AbsoluteConstraints(18, 288, 693, 126));

    lblObservaciones.setText("Observaciones :  (no se imprimen, use 'Notas' para mostrar en impreso)");
    pnlBotonesDocs.add(lblObservaciones, new AbsoluteConstraints(18, 270, -1, -1));

    tabsPrincipal.addTab("Documentos relacionados y Observaciones", pnlBotonesDocs);

    pnlRaiz.add(tabsPrincipal, new AbsoluteConstraints(5, 5, 738, 470));

    btnEliminar.setText("Eliminar");
    btnEliminar.addActionListener(this);
    pnlRaiz.add(btnEliminar, new AbsoluteConstraints(100, 480, -1, -1));

    btnBuscar.setText("Buscar");
    btnBuscar.addActionListener(this);
    pnlRaiz.add(btnBuscar, new AbsoluteConstraints(20, 480, -1, -1));

    btnModificar.setText("Modificar");
    btnModificar.addActionListener(this);
    pnlRaiz.add(btnModificar, new AbsoluteConstraints(260, 480, -1, -1));

    btnGuardar.setText("Guardar");
    btnGuardar.addActionListener(this);
    pnlRaiz.add(btnGuardar, new AbsoluteConstraints(350, 480, -1, -1));

    btnCancelar.setText("Cancelar");
    btnCancelar.addActionListener(this);
    pnlRaiz.add(btnCancelar, new AbsoluteConstraints(440, 480, -1, -1));

    btnAnular.setText("Anular");
    btnAnular.addActionListener(this);
    pnlRaiz.add(btnAnular, new AbsoluteConstraints(180, 480, -1, -1));

    btnPreview.setText("Preview");
    btnPreview.addActionListener(this);
    pnlRaiz.add(btnPreview, new AbsoluteConstraints(530, 480, -1, -1));

    btnImprimir.setText("Imprimir");
    btnImprimir.addActionListener(this);
    pnlRaiz.add(btnImprimir, new AbsoluteConstraints(610, 480, -1, -1));

    // This button has two listeners. Its action goes to the empty ignoreAction, while mousePressed
    // opens the popup menu at the pointer.
    btnDetalleOtros.setText("...");
    btnDetalleOtros.addMouseListener(this);
    btnDetalleOtros.addActionListener(this);
    pnlRaiz.add(btnDetalleOtros, new AbsoluteConstraints(690, 480, -1, -1));

    getContentPane().add(pnlRaiz, new AbsoluteConstraints(0, 0, 747, 510));

    // pack sizes the dialog from the absolute constraints given to the root panel.
    pack();
  }

  /**
   * Compares the event source by identity against each control and calls one private handler for
   * it. Sources not listed fall through with no effect. None of the handlers reads the event it
   * receives.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == btnEmision)
      chooseFechaEmision(e);
    else if (e.getSource() == btnCondPago)
      chooseCondPago(e);
    else if (e.getSource() == btnVerCliente)
      openClient(e);
    else if (e.getSource() == txtEstado)
      noAction(e);
    else if (e.getSource() == btnVerVehiculo)
      openVehiculo(e);
    else if (e.getSource() == btnCentroCosto)
      chooseCentroCosto(e);
    else if (e.getSource() == btnEnvioRepuestos)
      chooseEnvioRepuestos(e);
    else if (e.getSource() == btnLimpiarEnvio)
      clearEnvioRepuestos(e);
    else if (e.getSource() == btnFechaEntrega)
      chooseFechaEntrega(e);
    else if (e.getSource() == btnLimpiarFecha)
      clearFechaEntrega(e);
    else if (e.getSource() == btnEncargado)
      chooseEncargado(e);
    else if (e.getSource() == btnLiquidador)
      chooseLiquidador(e);
    else if (e.getSource() == btnLimpiarLiquidador)
      clearLiquidador(e);
    else if (e.getSource() == btnOrdenCompra)
      chooseFechaLlegadaOc(e);
    else if (e.getSource() == btnPatente)
      chooseHoraLlegadaOc(e);
    else if (e.getSource() == btnLimpiarPatente)
      clearHoraLlegadaOc(e);
    else if (e.getSource() == btnSucursal)
      chooseSucursal(e);
    else if (e.getSource() == btnVendedor)
      chooseVendedor(e);
    else if (e.getSource() == btnCotizacion)
      addCotizacionRelation(e);
    else if (e.getSource() == btnGuia)
      addRelatedDoc(e);
    else if (e.getSource() == btnFactura)
      addFacturaRelation(e);
    else if (e.getSource() == btnBoleta)
      addBoletaRelation(e);
    else if (e.getSource() == btnQuitar)
      removeRelatedDoc(e);
    else if (e.getSource() == btnEliminar)
      deleteDocument(e);
    else if (e.getSource() == btnBuscar)
      searchDocument(e);
    else if (e.getSource() == btnModificar)
      startEdit(e);
    else if (e.getSource() == btnGuardar)
      saveDocument(e);
    else if (e.getSource() == btnCancelar)
      cancelEdit(e);
    else if (e.getSource() == btnAnular)
      annulDocument(e);
    else if (e.getSource() == btnPreview)
      preview(e);
    else if (e.getSource() == btnImprimir)
      printDocument(e);
    else if (e.getSource() == btnDetalleOtros)
      ignoreAction(e);
    else if (e.getSource() == miCorregirNumero)
      correctDocumentNumber(e);
    else if (e.getSource() == miEnviarEmail)
      sendByEmail(e);
    else if (e.getSource() == miProducto)
      addProducto(e);
    else if (e.getSource() == miServicio)
      addServicio(e);
    else if (e.getSource() == miItemLibre)
      addItemLibre(e);
    else if (e.getSource() == miDescuento)
      addDescuento(e);
    else if (e.getSource() == miRecargo)
      addRecargo(e);
    else if (e.getSource() == miModificarCantidad)
      modifyQuantity(e);
    else if (e.getSource() == miModificarDetalles)
      modifyDetails(e);
    else if (e.getSource() == miCerrarOt)
      closeOt(e);
    else if (e.getSource() == miReabrirOt)
      reopenOt(e);
    else if (e.getSource() == miModificarPrecio)
      modifyPrice(e);
    else if (e.getSource() == miEliminarDetalle)
      deleteDetail(e);

  }

  /**
   * Only chkInmediata registers as an item listener, so any other source is ignored.
   */
  @Override
  public void itemStateChanged(ItemEvent e) {
    if (e.getSource() == chkInmediata)
      onInmediataChanged(e);
  }

  /**
   * Only key presses on the detail table are handled here; deleteDetailByKey filters the key code
   * itself.
   */
  @Override
  public void keyPressed(KeyEvent e) {
    if (e.getSource() == tblDetalles)
      deleteDetailByKey(e);
  }

  @Override
  public void keyReleased(KeyEvent e) {
  }

  @Override
  public void keyTyped(KeyEvent e) {
  }

  /**
   * Both table handlers check for a double click themselves, so single clicks only change the
   * selection.
   */
  @Override
  public void mouseClicked(MouseEvent e) {
    if (e.getSource() == tblDetalles)
      editDetail(e);
    else if (e.getSource() == tblDocumentos)
      openRelatedDoc(e);
  }

  @Override
  public void mouseEntered(MouseEvent e) {
  }

  @Override
  public void mouseExited(MouseEvent e) {
  }

  /**
   * The popup opens on the mouse press rather than on a click, anchored at the press coordinates
   * on the button.
   */
  @Override
  public void mousePressed(MouseEvent e) {
    if (e.getSource() == btnDetalleOtros)
      showPopup(e);
  }

  @Override
  public void mouseReleased(MouseEvent e) {
  }

  /**
   * Selecting the box removes any delivery date from both the order and the field, while
   * deselecting it leaves the date alone. Events caused by resetFields are skipped through
   * ignoreItemEvents.
   */
  private void onInmediataChanged(ItemEvent e) {
    if (ignoreItemEvents)
      return;

    if (chkInmediata.isSelected()) {
      workOrder.deliveryDate = null;
      txtFechaEntrega.setText("");
    }
    updateButtonStates();
  }

  /**
   * Clears only the date. The immediate flag and the checkbox keep their state, and the refresh
   * disables the clear button again.
   */
  private void clearFechaEntrega(ActionEvent e) {
    workOrder.deliveryDate = null;
    txtFechaEntrega.setText("");
    updateButtonStates();
  }

  /**
   * The picker opens seeded with the current delivery date, and a null result means the user
   * cancelled. Because deliveryDate is set before the checkbox is cleared, and onInmediataChanged
   * acts only on selection, the new date survives the resulting event.
   */
  private void chooseFechaEntrega(ActionEvent e) {
    reutil.VObtFecha datePicker = new reutil.VObtFecha(this, true, workOrder.deliveryDate);
    if (datePicker.get() == null)
      return;

    workOrder.deliveryDate = datePicker.get();
    // A concrete date makes the delivery non-immediate in the order as well as in the checkbox.
    workOrder.immediateDelivery = 0;
    chkInmediata.setSelected(false);
    txtFechaEntrega.setText("" + workOrder.deliveryDate);
    updateButtonStates();
  }

  /**
   * Prompts for a number, checks it with reutil.Validador.esInt(s, 0), asks for confirmation, and
   * has the service renumber the order identified by its old number and type. The local number and
   * field change only after the service succeeds, so a failure leaves both on the old number.
   */
  private void correctDocumentNumber(ActionEvent e) {
    String s = JOptionPane.showInputDialog(this, "Nuevo número para la orden de trabajo:");
    if (s == null)
      return;

    if (!reutil.Validador.esInt(s, 0)) {
      UtilI.showWarning(this,"Ingrese un _número_ válido");
      return;
    }
    int nuevoNumero = Integer.parseInt(s);

    if (!UtilI.confirm(this, "Está seguro de modificar el número de "
            + "la orden de trabajo a " + nuevoNumero + "?"))
      return;

    try {
      AppContext.CatalogService.changeWorkOrderNumber(
              AppContext.Session,workOrder.number,workOrder.docType,nuevoNumero);
    } catch (Exception e1) {
      UtilI.showError(this, e1);
      return;
    }

    txtNumero.setText("" + nuevoNumero);
    workOrder.number = nuevoNumero;
  }

  private void showPopup(MouseEvent e) {
    menuContextual.show(e.getComponent(),e.getX(),e.getY());
  }

  /**
   * A null result means the picker was cancelled. The chosen cost center id stays in memory until
   * saveDocument sends the order.
   */
  private void chooseCentroCosto(ActionEvent e) {
    CostCenterDialog2 costCenterPicker = new CostCenterDialog2(this,true);
    if (costCenterPicker.getResult() == null)
      return;
    CostCenter costCenter = (CostCenter)costCenterPicker.getResult();
    workOrder.idCentroCosto = costCenter.id;
    txtCentroCosto.setText(costCenter.name);
  }

  /**
   * Stores the seller's employee id, which fillFields later resolves back to a name through
   * getEmployeeName.
   */
  private void chooseVendedor(ActionEvent e) {
    SellerSelectionDialog sellerPicker = new SellerSelectionDialog(this,true);
    if (sellerPicker.getSelected() == null)
      return;
    Seller seller = (Seller)sellerPicker.getSelected();
    workOrder.sellerId = seller.employee.id;
    txtVendedor.setText(seller.employee.name);
  }

  /**
   * Renders the in-memory order. The button is enabled only in mode 2 on a non-voided order, so
   * the order shown matches the last load or save.
   */
  private void preview(ActionEvent e) {
    WorkOrderPrinter6 worker = new WorkOrderPrinter6(this,null,null);
    worker.loadWorkOrder(workOrder);
    worker.showPreview(true);
  }

  /**
   * Voids the order on the server and then reloads it so the form shows the voided state. If the
   * reload fails, the form drops to mode 1 and workOrder still holds the order as it was before
   * voiding.
   */
  private void annulDocument(ActionEvent e) {

    if (!UtilI.confirm(this,"Está seguro de ANULAR este documento?"))
      return;

    try {
      AppContext.CatalogService.annulWorkOrder(
              AppContext.Session,workOrder.number,workOrder.docType);
    } catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }
    
    // Recargo el documento anulado
    if (!loadDocument(workOrder.number,workOrder.docType)) {
      UtilI.showMessage(this,"La orden de trabajo se anuló, " +
                "pero no se pudo volver a recuperar.");
      mode = 1;
      updateButtonStates();
      return;
    }
    // A reloaded voided order stays in mode 2, where updateButtonStates disables modify, preview,
    // print and void.
    mode = 2;
    updateButtonStates();
  }

  /**
   * Builds the six-column detail grid from getDetailLines. Item lines show a running number, the
   * quantity, the formatted unit price and the total. Rows with lineType 2 and 1 are labelled
   * Descuento or Recargo, with "(exento)" when the tax code is 1 and "(neto)" otherwise, and any
   * non-zero percentage appears in the price column.
   */
  private void loadDetailsTable() {
    Vector v = workOrder.getDetailLines();
    String[] columns = { " ", "Cantidad", "Ítem", "Precio Unit.", "desc", "Total" };
    Object[][] rows = new Object[v.size()][6];

    // n advances only on item rows, because non-item rows undo their increment. For lines item,
    // discount, item, the first column reads "1.-", "Descuento (neto)", "2.-".
    int i=0, n=1;
    for (; i<v.size(); i++,n++) {
      DocumentLine line = (DocumentLine)v.get(i);
      if (Product2.isItem(line.lineType)) {
        rows[i][0] = n +".-";
        rows[i][1] = line.quantity;
        rows[i][3] = Util.formatPrice(line.unitPrice,workOrder.currency,reutil.Informe.N_DEC_MIN_VISTOS_PREC);
        rows[i][5] = Util.getSValorTotalPantalla(line.total,workOrder.currency);
      } else {
        rows[i][1] = "";
        rows[i][3] = "";
        // A non-item line whose type is neither 1 nor 2 shows blank quantity and price, and leaves
        // its label and total cells empty.
        if (line.lineType == 2) {
          rows[i][0] = "Descuento (neto)";
          if (line.taxType.code == 1)
            rows[i][0] = "Descuento (exento)";
          // The discount total is shown with a leading minus sign, and its percentage with a
          // leading "-" and zero decimals.
          rows[i][5] = "-" + Util.getSValorTotalPantalla(line.total,workOrder.currency);
          if (line.percentage.compareTo(new BigDecimal(0)) != 0)
            rows[i][3] = "-" + Util.getCifraConPuntos(line.percentage,0) +"%";
        }
        else if (line.lineType == 1) {
          rows[i][0] = "Recargo (neto)";
          if (line.taxType.code == 1)
            rows[i][0] = "Recargo (exento)";
          rows[i][5] = Util.getSValorTotalPantalla(line.total,workOrder.currency);
          if (line.percentage.compareTo(new BigDecimal(0)) != 0)
            rows[i][3] = Util.getCifraConPuntos(line.percentage,0) +"%";
        }
        // Cancels the loop's increment, so the next item row reuses this number.
        n--;
      }
      // Each row costs one getProductName call. A description that differs from the catalog name
      // gets a "(*)" prefix. A failed lookup shows the error and returns before fillTable, so the
      // table keeps its previous contents.
      rows[i][2] = line.description;

      // Si la descripcion difiere del nombre del producto, le agrego (*)
      String nombre = "";
      try {
        nombre = AppContext.CatalogService.getProductName(AppContext.Session,line.productId);
      } catch (Exception e2) {
        UtilI.showError(this,e2);
        return;
      }
      if (!nombre.equals(line.description))
        rows[i][2] = "(*)" + line.description;

      // Muestro el descuento en '%' o en '$'
      rows[i][4] = "";
      // A percentage discount takes precedence over an amount. If both are set, only the
      // percentage shows. An amount alone is rounded to zero decimals.
      if (line.discountPercent.compareTo(BigDecimal.ZERO) != 0)
        rows[i][4] = "-" + Util.getCifraConPuntos(line.discountPercent,0) +"%";
      else if (line.discountAmount.compareTo(BigDecimal.ZERO) != 0)
        rows[i][4] = "-" + Util.getCifraConPuntos(Util.round(line.discountAmount,0));

    }

    // Column 1 is typed as a quantity and column 3 as a price, and columns 1, 3, 4 and 5 are
    // right-aligned. The widths 7, 11, 52, 11, 8 and 11 add up to 100.
    reutil.Informe model = new reutil.Informe(columns);
    model.setTipoCol(1,reutil.Informe.COL_CANT);
    model.setTipoCol(3,reutil.Informe.COL_PREC);
    model.setDatos(rows);
    for (int c : new int[]{1,3,4,5}) model.setAlignCol(c, reutil.Util.DERECHA);
    int[] widths = new int[] { 7,11,52,11,8,11 };
    UtilI.fillTable(tblDetalles, widths, model);
  }

  /**
   * Fetches the order by number and type, then checks view permission: permission 820 or 824 is
   * enough, or 821 when the order was emitted today. Only after every check passes are workOrder
   * and linked replaced and fillFields run. Any failure shows a message, keeps the previous order,
   * and returns false so the caller can choose the mode.
   */
  private boolean loadDocument(long number, int type) {
    WorkOrder5 wo = null;

    try {
      wo = AppContext.CatalogService.getWorkOrder(AppContext.Session, number, type);
    } catch (Exception e) {
      UtilI.showError(this,e);
      return false;
    }

    if (wo == null) {
      UtilI.showMessage(this,"NO EXISTE " + DocumentTypes.getName(type) + " N°" + number);
      return false;
    }

    // Si el vendedor de la OT es el del usuario, consulto si esta vinculado
    boolean linkedSeller = false;
    // isOwnSeller is called only when the session has a positive employee id equal to the order's
    // seller. A service error here aborts the whole load.
    if (  AppContext.Session.idEmpleado>0 && AppContext.Session.idEmpleado == wo.sellerId ) {
      try {
        linkedSeller = AppContext.CatalogService.isOwnSeller(AppContext.Session,wo.sellerId);
      } catch (Exception e) {
        UtilI.showError(this,e);
        return false;
      }
    }

    // Si no hay un permiso definido para ver esta OT, salgo
    if (!reutil.Permiso.ok(820)
            && !reutil.Permiso.ok(824)
            && !( reutil.Permiso.ok(821) 
                  && reutil.UtilFechas.esHoy(wo.emissionDate) ) ) {
      UtilI.showMessage(this,"No tiene permiso para consultar esta orden de trabajo");
      return false;
    }

    // workOrder is replaced before fillFields, because fillFields and everything it calls read the
    // new order through this field.
    workOrder = wo;
    linked = linkedSeller;

    fillFields();
    return true;
  }

  /**
   * Clears the checkbox under the ignore flag, then every field through UtilI.clearFields, then
   * the button group. It finally reloads related documents and the detail table for the current
   * workOrder, which must already be the order to show.
   */
  private void resetFields() {
    ignoreItemEvents = true;
    chkInmediata.setSelected(false);
    UtilI.clearFields(this,true);
    buttonGroup.clearSelection();
    ignoreItemEvents = false;
    reloadRelatedDocs();
    loadDetailsTable();
  }

  /**
   * Stops right after the reset when the order's number is 0. For a voided order it shows number,
   * emission date and branch, puts the NULA marker in client and vehicle, and returns. Any lookup
   * failure shows the error and returns, leaving the remaining fields blank.
   */
  private void fillFields() {

    resetFields();
    if (workOrder.number == 0)
      return;

    txtNumero.setText("" + workOrder.number);

    txtEmision.setText("" + workOrder.emissionDate);

    try {
      String sucur = AppContext.CatalogService.getBranchName(AppContext.Session,workOrder.idSucursal);
      txtSucursal.setText(sucur);
    } catch (Exception e) {
      UtilI.showError(this,e);
      return;
    }

    if (workOrder.voided == 1) {
      txtVehiculo.setText("***  N U L A  ***");
      txtCliente.setText("***  N U L A  ***");
      return;
    }

    try {
      String nombre = AppContext.DataAccess.getClientName(AppContext.Session,workOrder.clientId);
      txtCliente.setText(nombre);
      Vehicle vehicle = AppContext.CatalogService.getVehicle(AppContext.Session, workOrder.vehicleId);
      String comuna = AppContext.DataAccess.getCommuneName(AppContext.Session, vehicle.communeId);
      String ciudad = AppContext.DataAccess.getCityName(AppContext.Session, vehicle.cityId);
      txtVehiculo.setText(vehicle.description + " " + comuna + ", " + ciudad);
    } catch (Exception e) {
      UtilI.showError(this,e);
      return;
    }
    // Status comes before totals. updateTotals also rebuilds the detail table, after resetFields
    // has already built it once.
    updateStatusLabel();

    txtKilometraje.setText("" + workOrder.mileage);
    txtNumMotor.setText(workOrder.engineNumber);
    updateTotals();
    txtAtencion.setText(workOrder.attention);

    try {
      String costCenter = AppContext.DataAccess.getCostCenterName(AppContext.Session,workOrder.idCentroCosto);
      txtCentroCosto.setText(costCenter);
    } catch (Exception e) {
      UtilI.showError(this,e);
      return;
    }

    // Supervisor ids 0 and 1 are skipped without a lookup, leaving the field blank.
    if (workOrder.supervisorId>1) {
      try {
        String encargado = AppContext.DataAccess.getEmployeeName(AppContext.Session,workOrder.supervisorId);
        txtEncargado.setText(encargado);
      } catch (Exception e) {
        UtilI.showError(this,e);
        return;
      }
    }

    if (workOrder.adjusterId != 0) {
      try {
        String op = AppContext.DataAccess.getContactName(AppContext.Session,workOrder.adjusterId);
        txtLiquidador.setText(op);
      } catch (Exception e) {
        UtilI.showError(this,e);
        return;
      }
    }

    if (workOrder.partsShippingPlaceId != 0) {
      try {
        String op = AppContext.DataAccess.getDeliveryPlaceName(AppContext.Session,workOrder.partsShippingPlaceId);
        txtEnvioRepuestos.setText(op);
      } catch (Exception e) {
        UtilI.showError(this,e);
        return;
      }
    }

    txaNotas.setText(Util.toDisplayText(workOrder.notas));
    txtCondEntrega.setText(workOrder.deliveryCondition);
    txtCondPago.setText(workOrder.paymentConditionText);
    txtCotizacion.setText(workOrder.quotation);
    if (workOrder.deliveryDate!=null)
      txtFechaEntrega.setText("" + workOrder.deliveryDate);
    txtLugarEntrega.setText(workOrder.deliveryPlace);
    chkInmediata.setSelected(workOrder.immediateDelivery==1);
    txtOrdenCompra.setText(workOrder.purchaseOrder);
    txaObservaciones.setText(Util.toDisplayText(workOrder.observations));

    // Seller id 1 is shown as "(oficina)" without a lookup. Seller id 0 leaves the field blank.
    if (workOrder.sellerId != 0) {
      try {
        String vendedor = "(oficina)";
        if (workOrder.sellerId != 1)
          vendedor = AppContext.DataAccess.getEmployeeName(
              AppContext.Session,workOrder.sellerId);
        txtVendedor.setText(vendedor);
      } catch (Exception e) {
        UtilI.showError(this,e);
        return;
      }
    }

    txtSiniestro.setText(workOrder.claimNumber);
    txtPatente.setText(workOrder.licensePlate);

    // Purchase order arrival date and time are shown only when present; a null leaves the field
    // empty as resetFields left it.
    if (workOrder.purchaseOrderDate!=null)
      txtFechaLlegadaOc.setText("" + workOrder.purchaseOrderDate);
    if (workOrder.purchaseOrderTime!=null)
      txtHoraLlegadaOc.setText("" + workOrder.purchaseOrderTime);
  }

  /**
   * Both flags are compared to 1. Closed and invoiced gives "Cerrada, Facturada", closed alone
   * gives "Cerrada, por facturar", and anything else, including invoiced but not closed, gives
   * "Abierta".
   */
  private void updateStatusLabel() {
    if (workOrder.closed == 1)
      if (workOrder.invoiced == 1)
        txtEstado.setText("Cerrada, Facturada");
      else
        txtEstado.setText("Cerrada, por facturar");
    else
        txtEstado.setText("Abierta");
  }

  /**
   * Formats each total from workOrder.totals in the order's currency, then rebuilds the detail
   * table. Editing a line in memory and calling this therefore redraws both the totals and the
   * grid.
   */
  private void updateTotals() {
    txtDescuentoGlobal.setText(Util.getSValorTotalPantalla(workOrder.totals.globalDiscount,workOrder.currency));
    txtRecargoGlobal.setText(Util.getSValorTotalPantalla(workOrder.totals.globalSurcharge,workOrder.currency));
    txtExento.setText(Util.getSValorTotalPantalla(workOrder.totals.exempt,workOrder.currency));
    txtNeto.setText(Util.getSValorTotalPantalla(workOrder.totals.net,workOrder.currency));
    txtIva.setText(Util.getSValorTotalPantalla(workOrder.totals.vat,workOrder.currency));
    txtImpuesto.setText(Util.getSValorTotalPantalla(workOrder.totals.otherTaxes,workOrder.currency));
    txtTotal.setText(Util.getSValorTotalPantalla(workOrder.totals.total,workOrder.currency));
    loadDetailsTable();
  }

  /**
   * After the server deletes the order, the form is reset with a new WorkOrder5 and mode 1,
   * leaving Buscar as the only enabled action.
   */
  private void deleteDocument(ActionEvent e) {

    if (!UtilI.confirm(this,"Está seguro de ELIMINAR este documento?"))
      return;

    try {
      AppContext.CatalogService.deleteWorkOrder(AppContext.Session,workOrder.number,workOrder.docType);
    } catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }

    workOrder = new WorkOrder5();
    fillFields();
    mode = 1;
    updateButtonStates();
  }

  /**
   * Writes documentSubtype on the current order. It is called from chooseFechaEmision.
   */
  private void setDocumentType(int type) {
    workOrder.documentSubtype = type;
  }

  /**
   * Commits pending edits through UtilI.commitEdits, validates mileage, copies every editable text
   * field into the order, and sends the whole object to saveWorkOrder. Pickers have already
   * written ids and dates into workOrder. On a service error the form stays in mode 4 with the
   * edits intact. On success it returns to mode 2 without reloading.
   */
  private void saveDocument(ActionEvent e) {

    UtilI.commitEdits(this);
    if (txtKilometraje.getText().length() == 0) {
      UtilI.showMessage(this,"Indique el kilometraje");
      txtKilometraje.requestFocus();
      return;
    }

    try {
      // Blank and non-numeric input get the same message and focus. For example, "12500" is
      // accepted, while "12.500" or "12,5" fail parseInt and are rejected.
      workOrder.mileage = Integer.parseInt(txtKilometraje.getText());
    } catch (NumberFormatException e1) {
      UtilI.showMessage(this,"Indique el kilometraje");
      txtKilometraje.requestFocus();
      return;
    }
    workOrder.engineNumber = txtNumMotor.getText();
    workOrder.claimNumber = txtSiniestro.getText();
    workOrder.attention = txtAtencion.getText();
    workOrder.notas = Util.formatear(txaNotas.getText());
    workOrder.deliveryCondition = txtCondEntrega.getText();
    workOrder.paymentConditionText = txtCondPago.getText();
    workOrder.quotation = txtCotizacion.getText();
    workOrder.deliveryPlace = txtLugarEntrega.getText();
    // The saved flag comes from the checkbox alone: 1 when it is checked, 0 otherwise.
    workOrder.immediateDelivery = 0; // 0 = No, 1 = Si
    if (chkInmediata.isSelected())
      workOrder.immediateDelivery = 1;
    workOrder.purchaseOrder = txtOrdenCompra.getText();
    workOrder.observations = Util.formatear(txaObservaciones.getText());
    // partsShipping receives the displayed place name; partsShippingPlaceId already holds the
    // chosen id from chooseEnvioRepuestos.
    workOrder.partsShipping = txtEnvioRepuestos.getText();

    try {
      AppContext.CatalogService.saveWorkOrder(AppContext.Session,workOrder);
    } catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }

    mode = 2;
    updateButtonStates();
  }

  /**
   * Discards in-memory edits by reloading from the service. Mode returns to 2 even if the reload
   * fails.
   */
  private void cancelEdit(ActionEvent e) {
    loadDocument(workOrder.number,workOrder.docType);
    mode = 2;
    updateButtonStates();
  }

  /**
   * Only switches mode; the fields become editable through updateButtonStates.
   */
  private void startEdit(ActionEvent e) {
    mode = 4;
    updateButtonStates();
  }

  /**
   * Clearing the time disables its clear button again through updateButtonStates.
   */
  private void clearHoraLlegadaOc(ActionEvent e) {
    workOrder.purchaseOrderTime = null;
    txtHoraLlegadaOc.setText("");
    updateButtonStates();
  }

  /**
   * When the option "poderImpOTSinValores" is 1, the user chooses whether to print values;
   * answering no turns prices off and rebuilds the pages before printing. Any other option value
   * prints with values without asking. A failed option lookup prints nothing.
   */
  private void printDocument(ActionEvent e) {

    boolean imprimirValores = true;

    try {
      if ( AppContext.CatalogService.getIntOption(AppContext.Session,
              "poderImpOTSinValores") == 1)
        imprimirValores = UtilI.confirm(this, "Imprimir con Valores?");
    } catch (Exception e1) {
      UtilI.showError(this,e1);
      return;
    }

    WorkOrderPrinter6 worker = new WorkOrderPrinter6(this,null,null);
    worker.loadWorkOrder(workOrder);
    if (!imprimirValores) {
      worker.setShowPrices(imprimirValores);
      worker.rebuildPages();
    }
    worker.printWorkOrder();
  }

  /**
   * Shared by the Buscar button and by setup. It checks input with reutil.Validador.esInt(val, 1),
   * loads the order as DocumentTypes.WORK_ORDER and switches to mode 2. A cancel, bad input or
   * failed load leaves mode and buttons unchanged.
   */
  private void searchDocument(ActionEvent e) {
    if (UtilI.versionEvaluacion) {
      UtilI.showWarning(this,"En versión de evaluación no puede revisar este documento");
      return;
    }

    String val = JOptionPane.showInputDialog(this, "Ingrese el número de OT:");
    if (val == null)
      return;

    if (!reutil.Validador.esInt(val,1)) {
      UtilI.showMessage(this,"Ingrese un número correcto.");
      return;
    }

    int number = Integer.parseInt(val);
    if (!loadDocument(number,DocumentTypes.WORK_ORDER))
      return;

    mode = 2;
    updateButtonStates();
  }

  /**
   * On a double click, opens the selected related document by its "idDoc" extra through
   * InvoiceHelper.openDocumentById, non-modally.
   */
  private void openRelatedDoc(MouseEvent e) {
    if (e.getClickCount()!=2)
      return;

    // Obtengo la fila seleccionada en la tabla de docs relacionados
    int row = tblDocumentos.getSelectedRow();
    if (row == -1)
      return;

    int documentId = (Integer)relatedDocsModel.getExtra(row,"idDoc");
    InvoiceHelper.openDocumentById(this,false,documentId);

  }

  /**
   * getGuideNumber returning -1 means the picker was cancelled. The relation is stored with
   * getGuideId, keyed by the order's number and type. The related documents are then reloaded and
   * the buttons refreshed.
   */
  private void addRelatedDoc(ActionEvent e) {

    GuideNumberDialog dialog = new GuideNumberDialog(this,true);
    if (dialog.getGuideNumber() == -1)
      return;

    dialog.getGuideNumber();
    dialog.getGuideType();
    int docNumber = dialog.getGuideId();
    try {
      AppContext.DataAccess.addRelatedDocument(AppContext.Session,workOrder.number,workOrder.docType,docNumber);
    } catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }

    reloadRelatedDocs();
    updateButtonStates();
  }

  /**
   * getInvoiceNumber is used only as the cancel signal (-1). The relation stores getRecordId.
   */
  private void addFacturaRelation(ActionEvent e) {
    SalesInvoiceDialog dialog = new SalesInvoiceDialog(this, true);
    if (dialog.getInvoiceNumber() == -1)
      return;

    int numero = dialog.getRecordId();
    try {
      AppContext.DataAccess.addRelatedDocument(AppContext.Session,workOrder.number,workOrder.docType,numero);
    } catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }

    reloadRelatedDocs();
    updateButtonStates();
  }

  /**
   * Reads the selected row without checking it. Quitar is enabled only while a row is selected and
   * its type allows removal.
   */
  private void removeRelatedDoc(ActionEvent e) {
    if (!UtilI.confirm(this, "Está seguro de dejar de relacionar el documento?"))
      return;

    int row = tblDocumentos.getSelectedRow();
    int documentId = relatedDocsModel.getExtraInt(row,"idDoc");
    try {
      AppContext.DataAccess.removeRelatedDocument(AppContext.Session, workOrder.number, workOrder.docType,documentId);
    } catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }

    reloadRelatedDocs();
    updateButtonStates();
  }

  /**
   * getCodigo serves both as the cancel signal (-1) and as the id stored in the relation.
   */
  private void addCotizacionRelation(ActionEvent e) {
    CotizacionDialog dialog = new CotizacionDialog(this, true);
    if (dialog.getCodigo() == -1)
      return;

    int id = dialog.getCodigo();

    try {
      AppContext.DataAccess.addRelatedDocument(AppContext.Session,workOrder.number,workOrder.docType,id);
    } catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }

    reloadRelatedDocs();
    updateButtonStates();
  }

  /**
   * Contacts are offered only for the order's client. Choosing one enables the adjuster's clear
   * button.
   */
  private void chooseLiquidador(ActionEvent e) {
    ClientContactSelectDialog contactPicker = new ClientContactSelectDialog(this,true,workOrder.clientId);
    if (contactPicker.getResult() == null)
      return;

    Contact contact = (Contact)contactPicker.getResult();
    workOrder.adjusterId = contact.id;
    txtLiquidador.setText(contact.name);
    updateButtonStates();
  }

  private void clearLiquidador(ActionEvent e) {
    workOrder.adjusterId = 0;
    txtLiquidador.setText("");
    updateButtonStates();
  }

  /**
   * Besides the shipping place, this overwrites the Lugar de Entrega text with "address, region
   * name". If the region lookup fails, the id and name are already set but the place text is
   * unchanged.
   */
  private void chooseEnvioRepuestos(ActionEvent e) {
    SelectDeliveryPlaceDialog placeDialog = new SelectDeliveryPlaceDialog(this,true,workOrder.clientId);
    if (placeDialog.getResult()==null)
      return;

    DeliveryPlace place = (DeliveryPlace)placeDialog.getResult();
    workOrder.partsShippingPlaceId = place.id;
    txtEnvioRepuestos.setText(place.name);

    // El lugar de entrega queda con la direccion y la region del lugar elegido
    String region;
    try {
      region = AppContext.DataAccess.getRegionName(AppContext.Session,place.regionId);
    } catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }
    txtLugarEntrega.setText(place.address + ", " + region);
    updateButtonStates();
  }

  /**
   * Clearing the shipping place also empties the Lugar de Entrega text that chooseEnvioRepuestos
   * filled.
   */
  private void clearEnvioRepuestos(ActionEvent e) {
    workOrder.partsShippingPlaceId = 0;
    txtEnvioRepuestos.setText("");
    txtLugarEntrega.setText("");
    updateButtonStates();
  }

  /**
   * A null result means cancel. The date stays in memory until saveDocument.
   */
  private void chooseFechaLlegadaOc(ActionEvent e) {
    reutil.VObtFecha datePicker = new reutil.VObtFecha(this, true, workOrder.purchaseOrderDate);
    if (datePicker.get() == null)
      return;

    workOrder.purchaseOrderDate = datePicker.get();
    txtFechaLlegadaOc.setText("" + workOrder.purchaseOrderDate);
    updateButtonStates();
  }

  /**
   * Same flow as addCotizacionRelation, with getCodigo giving both the cancel signal and the id.
   */
  private void addBoletaRelation(ActionEvent e) {

    BoletaDialog dialog = new BoletaDialog(this, true);
    if (dialog.getCodigo() == -1)
      return;

    int idBoleta = dialog.getCodigo();

    try {
      AppContext.DataAccess.addRelatedDocument(AppContext.Session,workOrder.number,workOrder.docType,idBoleta);
    } catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }

    reloadRelatedDocs();
    updateButtonStates();
  }

  /**
   * Empty; btnDetalleOtros acts through mousePressed instead.
   */
  private void ignoreAction(ActionEvent e) {
  }

  /**
   * The dialog is created modal with the order's number and type. The order is then reloaded from
   * the service whatever happened in it, and the form returns to mode 2 only if that reload
   * succeeds.
   */
  private void modifyDetails(ActionEvent e) {
    WorkOrderDialog3 dialog = new WorkOrderDialog3(this,true,workOrder.number,workOrder.docType);

    // Recargo la OT
    if (loadDocument(workOrder.number,workOrder.docType)) {
      mode = 2;
      updateButtonStates();
    }
  }

  /**
   * The picker starts without a seed value. Setting a time enables its clear button.
   */
  private void chooseHoraLlegadaOc(ActionEvent e) {
    reutil.TimePicker dialog = new reutil.TimePicker(this,true);
    if (dialog.getTime() == null)
      return;
    workOrder.purchaseOrderTime = dialog.getTime();
    txtHoraLlegadaOc.setText("" + workOrder.purchaseOrderTime);
    updateButtonStates();
  }

  /**
   * A null result means cancel. Only the branch id and name change here.
   */
  private void chooseSucursal(ActionEvent e) {
    SeleccionSucursalDialog sp = new SeleccionSucursalDialog(this,true);
    if (sp.obtenerSucursal() == null)
      return;
    reutil.Sucursal branch = (reutil.Sucursal)sp.obtenerSucursal();
    workOrder.idSucursal = branch.id;
    txtSucursal.setText(branch.nombre);
  }

  private void modifyQuantity(ActionEvent e) {

    // Obtengo linea seleccionada
    int row = tblDetalles.getSelectedRow();
    if (row==-1)
        return;
    DocumentLine line = workOrder.getLine(row+1);

    BigDecimal newQuantity = UtilI.askDecimal(this,"Cantidad nueva?",
        Util.formatPlain(line.quantity),0,false,DocumentTypes.QUANTITY_DECIMALS);
    if (newQuantity == null)
      return;

    // Confirmo cambio de cantidad
    if (!UtilI.confirm(this,"Está seguro de modificar la cantidad del detalle " +
         "seleccionado a " + Util.formatPlain(newQuantity) +"?"))
      return;

    // Modifico la cantidad
    try {
      AppContext.CatalogService.updateLineQuantity(AppContext.Session,
          line.docNumber, line.docType, line.lineNumber, newQuantity);
    } catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }
    if (!loadDocument(workOrder.number,workOrder.docType))
       return;

    updateButtonStates();
  }

  /**
   * Steps run in order: quantity, product search, the client-specific price from findPrice using
   * the default branch and the order's price list, then editing in ProductLineDialog, then
   * saveLine and a reload. Cancelling at any step saves nothing.
   */
  private void addProducto(ActionEvent e) {
    BigDecimal cantidad =
        UtilI.askDecimal(this,"Cantidad","1",0,false,DocumentTypes.QUANTITY_DECIMALS);
    if (cantidad == null)
      return;

    // Busco el producto
    DocumentLine line = new DocumentLine();
    line.docNumber = workOrder.number;
    line.docType = workOrder.docType;
    line.quantity = cantidad;
    ProductSearchDialog prodDlg = new ProductSearchDialog(this,true);
    if (prodDlg.getSelectedProduct() == null)
      return;
    Product2 product = prodDlg.getSelectedProduct();
    line.description = product.name;
    line.productId = product.id;
    line.productCode = product.code;
    line.unit = product.unit.name;
    line.family = product.family;
    line.taxType = new Impuesto(product.taxType);
    line.reference = product.reference;
    Price price;

    // Obtengo el precio asociado al cliente y producto
    try {
      // The price lookup uses the quantity already asked for, so a quantity-dependent price is
      // fetched before the user can change the quantity in the line dialog.
      price = AppContext.DataAccess.findPrice( AppContext.Session,
          DocumentTypes.defaultBranch.id, workOrder.clientId,
          product.id, workOrder.priceListId, line.quantity, true);
    } catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }
    // The price is applied to the line before the dialog opens, so the dialog starts with the
    // looked-up values.
    line.applyPrice(price);
    
    // Edito campos del detalle
    ProductLineDialog dialog = new ProductLineDialog(this,true,line,workOrder,3);
    if (dialog.getResult() == null)
      return;
    line = (DocumentLine)dialog.getResult();

    // Guardo los datos asociados al detalle
    try {
      AppContext.CatalogService.saveLine(AppContext.Session,line);
    } catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }

    loadDocument(workOrder.number,workOrder.docType);
  }

  /**
   * Same flow as addProducto, but with a service search and DocumentLineDialog. lineType comes
   * from the service's itemType, findPrice's last argument is false, and taxType is set after
   * applyPrice.
   */
  private void addServicio(ActionEvent e) {
    BigDecimal cantidad =
        UtilI.askDecimal(this,"Cantidad","1",0,false,DocumentTypes.QUANTITY_DECIMALS);
    if (cantidad == null)
      return;

    // Busco el servicio
    DocumentLine line = new DocumentLine();
    line.docNumber = workOrder.number;
    line.docType = workOrder.docType;
    line.quantity = cantidad;
    ServiceSearchDialog serviceDlg = new ServiceSearchDialog(this,true);
    if (serviceDlg.getResult() == null)
      return;
    Product2 service = serviceDlg.getResult();
    line.description = service.name;
    line.productId = service.id;
    line.lineType = service.itemType;
    line.productCode = service.code;
    Price price;

    // Obtengo el precio asociado al cliente y producto
    try {
      price = AppContext.DataAccess.findPrice( AppContext.Session, DocumentTypes.defaultBranch.id, workOrder.clientId, service.id, workOrder.priceListId, line.quantity, false);
    } catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }
    line.applyPrice(price);
    // Assigned after applyPrice, so the tax type comes from the service itself.
    line.taxType = new Impuesto(service.taxType);
   
    // Edito campos del detalle
    DocumentLineDialog dialog = new DocumentLineDialog(this,true,line,workOrder,3);
    if (dialog.getResult() == null)
      return;
    line = (DocumentLine)dialog.getResult();

    // Guardo los datos asociados al detalle
    try {
      AppContext.CatalogService.saveLine(AppContext.Session,line);
    } catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }

    loadDocument(workOrder.number,workOrder.docType);
  }

  private void addItemLibre(ActionEvent e) {
    BigDecimal cantidad =
        UtilI.askDecimal(this,"Cantidad","1",0,false,DocumentTypes.QUANTITY_DECIMALS);
    if (cantidad == null)
      return;

    // A free item has no catalog lookup or price; the line carries only number, type and quantity
    // into ProductLineDialog.
    DocumentLine line = new DocumentLine();
    line.docNumber = workOrder.number;
    line.docType = workOrder.docType;
    line.quantity = cantidad;

    // Edito los datos del Item Libre
    ProductLineDialog dialog = new ProductLineDialog(this,true,line,workOrder,3);
    if (dialog.getResult() == null)
      return;
    line = (DocumentLine)dialog.getResult();

    // Guardo los datos asociados al detalle
    try {
      AppContext.CatalogService.saveLine(AppContext.Session,line);
    } catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }

    loadDocument(workOrder.number,workOrder.docType);
  }

  /**
   * Builds a one-unit line from the chosen discount product and asks workOrder.generarDetalles
   * which lines it would produce. The line editor opens only when exactly one line results with
   * percentage 0 and unit price at most 1. For example, a fixed discount priced 0 prompts for a
   * value, while a 10% discount is saved as chosen. The saved object is the built line, not the
   * generated ones.
   */
  private void addDescuento(ActionEvent e) {
    
    SelectDiscountDialog sd = new SelectDiscountDialog(this,true);
    if (sd.getSelection() == null)
      return;

    // Obtengo descuento seleccionado
    Product2 product = (Product2)sd.getSelection();

    // Cargo el detalle con estos datos
    DocumentLine line = new DocumentLine();
    line.docNumber = workOrder.number;
    line.docType = workOrder.docType;
    line.quantity = new BigDecimal("1");
    line.description = product.name;
    line.productId = product.id;
    line.lineType = product.itemType;
    line.adjustmentKind = product.adjustmentKind;
    line.percentage = product.percentage;
    line.taxType = new Impuesto(product.taxType);

    // Si el descuento afecta a un solo detalle sin porcentaje, pido editarlo
    Vector v = workOrder.generarDetalles(line,product);
    // The two compareTo tests mean "percentage equals zero" and "unit price is at most one".
    if (v.size()==1 && ((DocumentLine)v.get(0)).percentage.compareTo(BigDecimal.ZERO) == 0
                && ((DocumentLine)v.get(0)).unitPrice.compareTo(BigDecimal.ONE) <= 0) {
      DocumentDiscountDialog dd =
          new DocumentDiscountDialog(this,true,line,3);
      if (dd.getResult() == null)
        return;
      line = dd.getResult();
    }

    // Guardo la linea seleccionada
    try {
      AppContext.CatalogService.saveLine(AppContext.Session,line);
    } catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }

    loadDocument(workOrder.number,workOrder.docType);
  }

  /**
   * Same flow as addDescuento, except that the prompt test reads the generated line's total
   * instead of its unit price.
   */
  private void addRecargo(ActionEvent e) {
    
    SurchargeDialog sd = new SurchargeDialog(this,true);
    if (sd.getResult() == null)
      return;

    // Obtengo recargo seleccionado
    Product2 product = (Product2)sd.getResult();

    // Cargo el detalle con estos datos
    DocumentLine line = new DocumentLine();
    line.docNumber = workOrder.number;
    line.docType = workOrder.docType;
    line.quantity = new BigDecimal("1");
    line.description = product.name;
    line.productId = product.id;
    line.lineType = product.itemType;
    line.adjustmentKind = product.adjustmentKind;
    line.percentage = product.percentage;
    line.taxType = new Impuesto(product.taxType);

    // Si el recargo afecta a un solo detalle sin porcentaje, pido editarlo
    Vector v = workOrder.generarDetalles(line,product);
    // Tests percentage equal to zero and total at most one on the single generated line.
    if (v.size()==1 && ((DocumentLine)v.get(0)).percentage.compareTo(BigDecimal.ZERO) == 0
                && ((DocumentLine)v.get(0)).total.compareTo(BigDecimal.ONE) <= 0) {
      DocumentDiscountDialog dd =
          new DocumentDiscountDialog(this,true,line,3);
      if (dd.getResult() == null)
        return;
      line = dd.getResult();
    }

    // Guardo la linea seleccionada
    try {
      AppContext.CatalogService.saveLine(AppContext.Session,line);
    } catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }

    loadDocument(workOrder.number,workOrder.docType);
  }

  /**
   * Acts only in mode 2, only for key code 127 (KeyEvent.VK_DELETE), and only if miEliminarDetalle
   * is enabled, so the checks for an open order and permission 831 apply here too.
   */
  private void deleteDetailByKey(KeyEvent e) {

    // Obtengo la linea seleccionada
    int row = tblDetalles.getSelectedRow();
    if (row==-1)
        return;
    if (mode != 2)
      return;
    if (e.getKeyCode()!=127)
       return;
    if (!miEliminarDetalle.isEnabled()) {
      UtilI.showMessage(this,"No tiene permiso para eliminar detalles");
      return;
    }
    
    if (!UtilI.confirm(this,"Está seguro de ELIMINAR el detalle seleccionado?"))
      return;

    try {
      AppContext.DataAccess.deleteLine(
          AppContext.Session,workOrder.number,workOrder.docType,row+1);
    } catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }
    if (!loadDocument(workOrder.number,workOrder.docType))
       return;

    updateButtonStates();
  }

  /**
   * On a double click, opens an editor chosen by lineType: 0 goes to ProductLineDialog, 4 to
   * DocumentLineDialog, and anything else to DocumentDiscountDialog, each given the current mode.
   * In mode 2 the result is discarded. In other modes it replaces the line in memory and nothing
   * reaches the service until saveDocument.
   */
  private void editDetail(MouseEvent e) {

    if (e.getClickCount()!=2)
      return;

    // Obtengo la linea seleccionada
    int row = tblDetalles.getSelectedRow();
    if (row == -1)
      return;
    // The line is taken from workOrder.lines at the row index, the same indexing
    // updateButtonStates uses.
    DocumentLine line = (DocumentLine)workOrder.lines.get(row);

    if (line.lineType == 0) {
      ProductLineDialog dialog = new ProductLineDialog(this,true,line,workOrder,mode);
      if (dialog.getResult() == null)
        return;
      line = (DocumentLine)dialog.getResult();
    }
    else if (line.lineType == 4) {
      DocumentLineDialog dialog = new DocumentLineDialog(this,true,line,workOrder,mode);
      if (dialog.getResult() == null)
        return;
      line = (DocumentLine)dialog.getResult();
    }
    else {
      DocumentDiscountDialog dialog = new DocumentDiscountDialog(this,true,line,mode);
      if (dialog.getResult() == null)
        return;
      line = dialog.getResult();
    }

    // Si no estoy en consulta, reemplazo el detalle en la lista
    if (mode != 2) {
      // setLine receives the table row index, and updateTotals then redraws the totals fields and
      // the grid.
      workOrder.setLine(line,row);
      updateTotals();
    }
    updateButtonStates();
  }

  /**
   * Opens the client record non-modally in read mode, keyed by the order's clientId.
   */
  private void openClient(ActionEvent e) {
    new ClientDialog(this,false,workOrder.clientId,false);
  }

  /**
   * Fetches the payment method named by the chosen condition, then lets
   * workOrder.setPaymentCondition apply both together. If the method lookup fails, the order is
   * left untouched.
   */
  private void chooseCondPago(ActionEvent e) {
    PaymentTermSearchDialog dialog = new PaymentTermSearchDialog(this,true);
    if (dialog.getResult() == null)
      return;
    PaymentCondition pc = (PaymentCondition)dialog.getResult();
    PaymentMethod paymentMethod;
    try {
      paymentMethod = AppContext.CatalogService.getPaymentMethod(AppContext.Session,pc.paymentMethodId);
    } catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }
    workOrder.setPaymentCondition(pc,paymentMethod);
    txtCondPago.setText(pc.description);
  }

  /**
   * Seeds the picker with the current emission date. Without permission 820, only today's date is
   * accepted: picking yesterday shows a warning and keeps the old date.
   */
  private void chooseFechaEmision(ActionEvent e) {
    reutil.VObtFecha dialog = new reutil.VObtFecha(this, true, workOrder.emissionDate);
    if (dialog.get() == null)
      return;

    // Sin el permiso de modificar, solo se acepta la fecha actual
    if (!reutil.Permiso.ok(820)
            && !reutil.UtilFechas.esHoy(dialog.get()) ) {
      UtilI.showWarning(this,"No tiene permiso para crear Órdenes de Trabajo de fecha no actual.");
      return;
    }

    // The emission date is set only after the permission check, so a rejected date never reaches
    // the order or the field.
    workOrder.emissionDate = dialog.get();
    txtEmision.setText("" + workOrder.emissionDate);
    setDocumentType( workOrder.documentSubtype);
  }

  /**
   * Only the supervisor id and name change. fillFields later resolves the id through
   * getEmployeeName when it is above 1.
   */
  private void chooseEncargado(ActionEvent e) {
    EmployeeSelectDialog dialog = new EmployeeSelectDialog(this, true, true);
    if (dialog.getSelectedEmployee() == null)
      return;

    Employee employee = dialog.getSelectedEmployee();
    workOrder.supervisorId = employee.id;
    txtEncargado.setText(employee.name);
    updateButtonStates();
  }

  /**
   * Opens the vehicle record non-modally in read mode.
   */
  private void openVehiculo(ActionEvent e) {
    new VehicleEditDialog(this,false,workOrder.vehicleId,false);
  }

  private void noAction(ActionEvent e) {
  }

  /**
   * Writes closed = 1 through setClosed, then updates only the local flag, the status text and the
   * buttons, without reloading the order.
   */
  private void closeOt(ActionEvent e) {
    if ( !UtilI.confirm(this,"Está seguro de cerrar esta OT?") )
      return;
    try {
      AppContext.CatalogService.setClosed( AppContext.Session, workOrder.number, workOrder.docType,1);
    } catch (Exception e1) {
      UtilI.showError(this,e1);
      return;
    }
    workOrder.closed = 1;
    updateStatusLabel();
    updateButtonStates();
  }

  /**
   * Mirror of closeOt, writing 0. The local flag changes only after the service succeeds.
   */
  private void reopenOt(ActionEvent e) {
    if ( !UtilI.confirm(this,"Está seguro de reabrir esta OT?") )
      return;
    try {
      AppContext.CatalogService.setClosed( AppContext.Session, workOrder.number, workOrder.docType,0);
    } catch (Exception e1) {
      UtilI.showError(this,e1);
      return;
    }
    workOrder.closed = 0;
    updateStatusLabel();
    updateButtonStates();
  }

  /**
   * Exports the order to "orden_trabajo_<number>.pdf" in the temp directory, shows it in a
   * non-modal PdfViewer, and starts an e-mail to the client's address. The subject gains the claim
   * number when it is not empty.
   */
  private void sendByEmail(ActionEvent e) {
    WorkOrderPrinter6 printer = new WorkOrderPrinter6(this,null);
    printer.loadWorkOrder(workOrder);
    try {
      printer.exportPdf(reutil.Util.getTempDir() + File.separator +
      "orden_trabajo_" + workOrder.number + ".pdf");
    } catch (Exception e1) {
      UtilI.showError(this,e1);
      return;
    }

    // Muestro el reporte generado
    String archivo = new File(reutil.Util.getTempDir() + File.separator +
      "orden_trabajo_" + workOrder.number + ".pdf").getAbsolutePath();
    // Collapses doubled separators by swapping them for '>' and back: "/tmp//orden_trabajo_7.pdf"
    // becomes ">tmp>>orden_trabajo_7.pdf", then ">tmp>orden_trabajo_7.pdf", then
    // "/tmp/orden_trabajo_7.pdf". The collapse runs once, so a run of three separators leaves two.
    archivo = archivo.replace(File.separatorChar,'>');
    archivo = archivo.replace(">>",">");
    archivo = archivo.replace('>',File.separatorChar);
    // The path is wrapped in double quotes before it is passed to the viewer.
    reutil.PdfViewer viewer = new reutil.PdfViewer(this, false, "\"" + archivo + "\"");

    String subject = "Orden de Trabajo, No. " + workOrder.number;
    if (workOrder.claimNumber.length() != 0)
      subject = subject + ", Siniestro No. " + workOrder.claimNumber;

    UtilI.composeEmail(workOrder.customer.email, subject,"");

    updateButtonStates();
  }

  /**
   * Asks for the price with PRICE_DECIMALS, then for a discount percentage with 2 decimals, where
   * zero means no discount. After confirmation, both go to updateLinePrice in one call. Table row
   * r maps to line r+1, as in modifyQuantity.
   */
  private void modifyPrice(ActionEvent e) {

    // Obtengo linea seleccionada
    int row = tblDetalles.getSelectedRow();
    if (row == -1)
      return;
    DocumentLine line = workOrder.getLine(row+1);

    // Obtengo el nuevo precio
    BigDecimal newPrice = UtilI.askDecimal(this,"Precio?",
        Util.formatPlain(line.unitPrice),0,true,DocumentTypes.PRICE_DECIMALS);
    if (newPrice == null)
      return;

    // Obtengo el nuevo descuento en %
    BigDecimal descuento = UtilI.askDecimal(this,"% Descuento? (si no hay descuento, indique cero)",
        Util.formatPlain(line.discountPercent),0,true,2);
    if (descuento == null)
      return;

    // Confirmo cambio de precio y descuento
    if (!UtilI.confirm(this,"Está seguro de modificar el precio unitario del detalle " +
         "seleccionado a " + Util.formatPlain(newPrice) +" con "+ descuento + "% decto?"))
      return;

    // Modifico el precio
    try {
      AppContext.CatalogService.updateLinePrice(AppContext.Session,
          line.docNumber, line.docType, line.lineNumber, newPrice, descuento);
    } catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }
    if (!loadDocument(workOrder.number,workOrder.docType))
       return;

    updateButtonStates();
  }

  private void deleteDetail(ActionEvent e) {

    // Obtengo la linea seleccionada
    int row = tblDetalles.getSelectedRow();
    if (row==-1)
        return;
    // Unlike deleteDetailByKey, this passes the line's own docNumber, docType and lineNumber taken
    // from getLine(row+1).
    DocumentLine line = workOrder.getLine(row+1);

    if (!UtilI.confirm(this,"Está seguro de ELIMINAR el detalle seleccionado?"))
      return;

    try {
      AppContext.DataAccess.deleteLine(
          AppContext.Session,line.docNumber,line.docType,line.lineNumber);
    } catch (Exception e2) {
      UtilI.showError(this,e2);
      return;
    }
    if (!loadDocument(workOrder.number,workOrder.docType))
       return;

    updateButtonStates();
  }

  /**
   * Looks up relations by workOrder.id rather than by number. A failed lookup shows the error and
   * keeps the previous model and table. The column widths 32, 36 and 32 add up to 100.
   */
  private void reloadRelatedDocs() {
    // Recargo la tabla de documentos relacionados
    try {
      relatedDocsModel = AppContext.DataAccess.findRelatedDocuments(AppContext.Session,workOrder.id);
    } catch (Exception e) {
      UtilI.showError(this,e);
      return;
    }
    int[] widths = { 32, 36, 32 }; // Anchos de columna: numero, observacion, facturada
    UtilI.fillTable(tblDocumentos, widths, relatedDocsModel);
  }


  // Variables declaration - do not modify//GEN-BEGIN:variables
  private JButton btnBoleta;
  private JButton btnCotizacion;
  private JButton btnFactura;
  private JButton btnGuia;
  private JButton btnAnular;
  private JButton btnBuscar;
  private JButton btnCancelar;
  private JButton btnCentroCosto;
  private JButton btnCondPago;
  private JButton btnEliminar;
  private JButton btnEncargado;
  private JButton btnEmision;
  private JButton btnFechaEntrega;
  private JButton btnOrdenCompra;
  /**
   * resetFields clears this group's selection.
   */
  private ButtonGroup buttonGroup;
  private JButton btnGuardar;
  private JButton btnPatente;
  private JButton btnImprimir;
  private JButton btnLiquidador;
  private JButton btnEnvioRepuestos;
  private JButton btnDetalleOtros;
  private JButton btnModificar;
  private JButton btnPreview;
  private JButton btnQuitar;
  private JButton btnLimpiarFecha;
  private JButton btnLimpiarPatente;
  private JButton btnLimpiarLiquidador;
  private JButton btnLimpiarEnvio;
  private JButton btnSucursal;
  private JButton btnVendedor;
  private JButton btnVerCliente;
  private JButton btnVerVehiculo;
  private JCheckBox chkInmediata;
  private JLabel lblNumero;
  private JLabel lblAgregar;
  private JLabel lblObservaciones;
  private JLabel lblHoraLlegadaOc;
  private JLabel lblVehiculo;
  private JLabel lblKilometraje;
  private JLabel lblNota;
  private JLabel lblNumMotor;
  private JLabel lblExento;
  private JLabel lblImpuesto;
  private JLabel lblRecargoGlobal;
  private JLabel lblEmision;
  private JLabel lblEstado;
  private JLabel lblDocsRelacionados;
  private JLabel lblFechaLlegadaOc;
  private JLabel lblNeto;
  private JLabel lblIva;
  private JLabel lblTotal;
  private JPanel pnlPrincipal;
  private JPanel pnlTotales;
  private JPanel pnlRaiz;
  private JPanel pnlDetalles;
  private JPanel pnlNotas;
  private JPanel pnlDocumentos;
  private JPanel pnlTablaDocs;
  private JScrollPane scrObservaciones;
  private JScrollPane scrNotas;
  private JScrollPane scrDocumentos;
  private JScrollPane scrMasDatos;
  private JPopupMenu.Separator sepCierre;
  private JPopupMenu.Separator sepEnvio;
  private JTabbedPane tabsPrincipal;
  private JTabbedPane tabsDetalles;
  private JLabel lblAtencion;
  private JLabel lblLiquidador;
  private JLabel lblFechaEntrega;
  private JLabel lblSucursal;
  private JLabel lblCentroCosto;
  private JLabel lblCondPago;
  private JLabel lblCondEntrega;
  private JLabel lblLugarEntrega;
  private JLabel lblSiniestro;
  private JLabel lblPatente;
  private JLabel lblEnvioRepuestos;
  private JLabel lblCotizacion;
  private JLabel lblDescuentoGlobal;
  private JLabel lblOrdenCompra;
  private JLabel lblCliente;
  private JLabel lblVendedor;
  private JLabel lblEncargado;
  private JMenuItem miDescuento;
  private JMenuItem miItemLibre;
  private JMenuItem miProducto;
  private JMenuItem miRecargo;
  private JMenuItem miServicio;
  private JMenuItem miCerrarOt;
  private JMenuItem miEliminarDetalle;
  private JMenuItem miEnviarEmail;
  private JMenuItem miModificarCantidad;
  private JMenuItem miModificarDetalles;
  private JMenuItem miCorregirNumero;
  private JMenuItem miModificarPrecio;
  private JMenuItem miReabrirOt;
  private JMenu menuAgregarDetalle;
  private JPanel pnlAtencion;
  private JPanel pnlCentroCosto;
  private JPanel pnlCondEntrega;
  private JPanel pnlCotizacion;
  private JPanel pnlEncargado;
  private JPanel pnlEnvioRepuestos;
  private JPanel pnlFechaEntrega;
  private JPanel pnlFecha;
  private JPanel pnlLiquidador;
  private JPanel pnlLugarEntrega;
  private JPanel pnlMasDatosContenedor;
  private JPanel pnlBotonesDocs;
  private JPanel pnlSiniestro;
  private JPanel pnlOrdenCompra;
  private JPanel pnlMasDatos;
  private JPanel pnlPatente;
  private JPanel pnlSucursal;
  private JPanel pnlVendedor;
  /**
   * Shown only through showPopup, at the press point on btnDetalleOtros.
   */
  private JPopupMenu menuContextual;
  private JScrollPane scrDetalles;
  /**
   * The per-line actions map its selected row to line number row+1, except editDetail and
   * updateButtonStates, which index workOrder.lines at the row directly.
   */
  private JTable tblDetalles;
  /**
   * Its selected row indexes relatedDocsModel for the "idDoc" and "tipoDoc" extras.
   */
  private JTable tblDocumentos;
  private JTextField txtAtencion;
  private JTextField txtCentroCosto;
  private JTextField txtCliente;
  private JTextArea txaNotas;
  private JTextField txtCondEntrega;
  private JTextField txtCondPago;
  private JTextField txtCotizacion;
  private JTextField txtDescuentoGlobal;
  private JTextField txtEncargado;
  private JTextField txtEnvioRepuestos;
  private JTextField txtEstado;
  private JTextField txtExento;
  private JTextField txtEmision;
  private JTextField txtFechaEntrega;
  private JTextField txtFechaLlegadaOc;
  private JTextField txtHoraLlegadaOc;
  private JTextField txtImpuesto;
  private JTextField txtIva;
  private JTextField txtKilometraje;
  private JTextField txtLiquidador;
  private JTextField txtLugarEntrega;
  private JTextField txtNumMotor;
  private JTextField txtSiniestro;
  private JTextField txtNeto;
  private JTextField txtNumero;
  private JTextArea txaObservaciones;
  private JTextField txtOrdenCompra;
  private JTextField txtPatente;
  private JTextField txtRecargoGlobal;
  private JTextField txtSucursal;
  private JTextField txtTotal;
  private JTextField txtVehiculo;
  private JTextField txtVendedor;
  // End of variables declaration//GEN-END:variables

}
