package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.ent.Client;

/**
 * Dialog for issuing a boleta. One instance is the listener for almost every control it owns, so
 * each handler method receives events from many sources and has to tell them apart. All placement
 * uses AbsoluteLayout with fixed pixel positions, so nothing reflows when the dialog is resized.
 */
public class EmisionBoletaDialog extends JDialog
        implements ActionListener, ComponentListener, ItemListener, KeyListener, MouseListener, MouseMotionListener, WindowListener {

    /**
     * Starts as an empty Client rather than null, so reads of this field never meet null unless
     * something assigns null later.
     */
    private Client client = new Client();

    /**
     * Public and null until assigned from outside this class; any use must allow for null.
     */
    public PriceAuthDialog callback = null;
    /**
     * Public and null until assigned from outside this class, like callback.
     */
    public CreditShortageDialog controller = null;

    /**
     * Captions are set in initComponents, and several differ from the field name: addButton shows
     * "Producto", acceptButton shows "Servicio", btnAnterior shows "EFECTIVO", btnCliente shows
     * "TARJ.DÉBITO", addLineButton shows "Cheque" and lblCliente shows "TOTAL EFECTIVO". Find a
     * control by the caption set there, not by its name.
     */
    private JButton addProductButton;
    private JButton backButton;
    private JButton btnBuscarBodegaEntrada;
    private JButton btnBuscarCliente;
    private JButton btnCambiarModo;
    private JButton btnCambiarPago;
    private JButton btnBuscarCanalVenta;
    private JButton btnCancelar;
    private JButton btnCasaMatriz;
    private JButton btnBuscarCentroCosto;
    private JButton btnCheque;
    private JButton btnBuscarConceptoContable;
    private JButton btnBuscarCondPago;
    private JButton btnBuscarCliente2;
    private JButton btnCorregir;
    private JButton addButton2;
    private JButton btnCheque2;
    private JButton btnDescuentoPorcentaje;
    private JButton btnAgregarItem;
    private JButton btnAnterior;
    private JButton btnEfectivoJusto;
    private JButton btnGenerarOrdenDespacho;
    private JButton btnAgregar;
    private JButton btnAnular;
    /**
     * Holds the five boleta modality radio buttons, so at most one modality is selected at a time.
     */
    private javax.swing.ButtonGroup grupoModalidad;
    private javax.swing.ButtonGroup grupoAuxiliar;
    private JButton addClientButton;
    private JButton btnAgregarItemAlt;
    private JButton btnImprimirTicket;
    private JButton btnItemLibre;
    private JButton altPriceListButton;
    private JButton btnAgregarPago;
    private JButton btnListo;
    private JButton btnBoletearDocumento;
    private JButton btnOpcionesAgregar;
    private JButton btnBuscarBodega;
    private JButton btnModificarCantidad;
    private JButton btnNotaVenta;
    private JButton btnNuevoCliente;
    private JButton btnOtro;
    private JButton addLineButton;
    private JButton btnPagoEfectivo;
    private JButton btnPagoOtro;
    private JButton btnPagoTarjetaCredito;
    private JButton btnPagoTarjetaDebito;
    private JButton browseButton;
    private JButton addButton;
    private JButton btnLimpiarBodegaEntrada;
    private JButton btnLimpiarCanalVenta;
    private JButton btnLimpiarCliente;
    private JButton btnQuitar;
    private JButton btnLimpiarListaPrecios;
    private JButton btnQuitarTodos;
    private JButton btnRecargo;
    private JButton acceptButton;
    private JButton btnFocoPago;
    private JButton btnBuscarSucursal;
    private JButton applyButton;
    private JButton btnTarjetaCredito;
    private JButton btnCliente;
    private JButton btnDocumento;
    private JButton btnValeVista;
    private JButton btnBuscarVendedor;
    private JCheckBox channelConfirm;
    private JCheckBox chkCondPagoOpcion;
    private JCheckBox chkEmisionOpcion;
    private JCheckBox chargeCheck;
    private JCheckBox chkImprimirAlGuardar;
    private JCheckBox cashCheck;
    private JCheckBox applyTaxBox;
    private JCheckBox chkExento;
    private JLabel lblCliente;
    private JLabel lblAgregar;
    private JLabel lblExistencias;
    private JLabel lblSimboloTotalEfectivo;
    private JLabel lblSimboloTotalOtrasFormas;
    private JLabel lblGlobal;
    private JLabel lblSimboloTotal;
    private JLabel lblAgregarPago;
    private JLabel lblPagos;
    private JLabel lblComentarioPago;
    private JLabel lblPagaCon;
    private JLabel lblSalidasBodega;
    private JLabel lblSimboloCosto;
    private JLabel lblSuVuelto;
    private JLabel lblSimboloPagaCon;
    private JLabel lblSimboloVuelto;
    private JLabel lblPasoGuardar;
    private JLabel lblEspacio;
    private JLabel lblPasoImprimir;
    private JLabel lblRut;
    private JLabel lblNombre;
    private JLabel lblNombreCorto;
    private JLabel lblEmision;
    private JLabel lblRecargoGlobal;
    private JLabel lblBodegaEntrada;
    private JLabel lblCodigo;
    private JLabel lblBoletearDocumento;
    private JLabel lblProducto;
    private JLabel lblObservaciones;
    private JLabel lblDispEnviados;
    private JLabel lblDispRetirados;
    private JLabel lblSaldoCredito;
    private JLabel lblTotal;
    private JLabel lblDispensadores;
    private JLabel lblArriendoFijo;
    private JLabel lblArriendoVariable;
    private JLabel lblPasoNumero;
    private JLabel lblComodato;
    private JLabel lblComentario;
    private JLabel lblRetMalos;
    private JLabel lblRetBuenos;
    private JLabel lblBotellonesEnviados;
    private JLabel lblBotellones;
    private JLabel lblVencimiento;
    private JLabel lblPaso2Direccion;
    private JLabel lblTotalOtrasFormas;
    private JLabel lblCasoPruebas;
    private JLabel lblTotalAPagar;
    private JLabel lblSubtotal;
    private JPanel panelAgregarProducto;
    private JPanel panelPago;
    private JPanel panelBotones;
    private JPanel panelDetalles;
    private JPanel panelBoletear;
    private JPanel panelDispensadores;
    private JPanel panelPagoGuardado;
    private JPanel panelBotellones;
    private JPanel panelTotales;
    private JPanel panelSuVuelto;
    private JPanel panelActualizacionStock;
    private JPanel panelDatosCliente;
    private JPanel panelImpresion;
    private JPanel panelDireccion;
    private JPanel panelClienteSeleccionado;
    private JScrollPane scrollSalidas;
    private JScrollPane scrollPagos;
    private JScrollPane scrollObservaciones;
    private JScrollPane scrollExistencias;
    private JPopupMenu.Separator separadorMenu1;
    private JPopupMenu.Separator separadorMenu2;
    private JLabel lblActualizarSaldo;
    private JLabel lblAtencion;
    private JLabel lblPeriodoContable;
    private JLabel lblSucursal;
    private JLabel lblCanalVenta;
    private JLabel lblFlechaSucursal;
    private JLabel lblCentroCosto;
    private JLabel lblConceptoContable;
    private JLabel lblComuna;
    private JLabel lblCotizacion;
    private JLabel lblDescuentoGlobal;
    private JLabel lblDespachoA;
    private JLabel lblDireccion;
    private JLabel lblComprobanteElectronico;
    private JLabel lblFonos;
    private JLabel lblCondPago;
    private JLabel lblMensajePago;
    private JLabel lblPaso1Agregar;
    private JLabel lblPaso3Modalidad;
    private JLabel lblParcial;
    private JLabel lblPorcentajeCosto;
    private JLabel documentTypeLabel;
    private JLabel lblUsarOtraBodega;
    private JLabel amountInWordsLabel;
    private JLabel lblMontoBoleta;
    private JLabel changeLabel;
    private JLabel lblOrdenCompra;
    private JLabel lblPaso4Pago;
    private JLabel lblRedistribuir;
    private JLabel lblPaso1Cliente;
    private JLabel emptyLabel;
    private JLabel errorLabel;
    private JLabel lblVendedor;
    private JLabel lblSuVueltoMonto;
    private JMenuItem itemAgregarDevolucion;
    private JMenuItem itemAgregarProductoComprado;
    private JMenuItem itemCotizacion;
    private JMenuItem itemBoletaSimilar;
    private JMenuItem itemBoletaRehacer;
    private JMenuItem itemNotaVenta;
    private JMenuItem itemOrdenTrabajo;
    private JMenuItem itemMoverAbajo;
    private JMenuItem itemMoverArriba;
    private JMenuItem itemTextoFinal;
    private JMenuItem itemTextoInicial;
    private JPanel panelAgregarItems;
    private JPanel panelAtencion;
    private JPanel panelBotellonesDispensadores;
    private JPanel panelBotonesNavegacion;
    private JPanel panelCanalVenta;
    private JPanel panelCasoPruebas;
    private JPanel panelCentroCosto;
    private JPanel customerPanel;
    private JPanel panelConceptoContable;

    /**
     * Builds the whole component tree. It creates every component first, then sets text, listeners
     * and nesting, then calls pack(). pack() has to stay last because the dialog's size comes from
     * the finished tree.
     */
    private void initComponents() {
        // Every field is created before any is configured or nested. This lets the wiring below
        // add any component to any container in any order without touching a null field.
        grupoAuxiliar = new javax.swing.ButtonGroup();
        grupoModalidad = new javax.swing.ButtonGroup();
        menuAgregar = new javax.swing.JPopupMenu();
        itemCotizacion = new javax.swing.JMenuItem();
        itemOrdenTrabajo = new javax.swing.JMenuItem();
        itemNotaVenta = new javax.swing.JMenuItem();
        itemBoletaSimilar = new javax.swing.JMenuItem();
        itemBoletaRehacer = new javax.swing.JMenuItem();
        menuDetalle = new javax.swing.JPopupMenu();
        itemTextoInicial = new javax.swing.JMenuItem();
        itemTextoFinal = new javax.swing.JMenuItem();
        separadorMenu1 = new javax.swing.JPopupMenu.Separator();
        itemAgregarProductoComprado = new javax.swing.JMenuItem();
        itemAgregarDevolucion = new javax.swing.JMenuItem();
        separadorMenu2 = new javax.swing.JPopupMenu.Separator();
        itemMoverAbajo = new javax.swing.JMenuItem();
        itemMoverArriba = new javax.swing.JMenuItem();
        panelPrincipal = new javax.swing.JPanel();
        tabsPrincipal = new javax.swing.JTabbedPane();
        panelDatosCliente = new javax.swing.JPanel();
        panelClienteSeleccionado = new javax.swing.JPanel();
        txtRut = new javax.swing.JTextField();
        txtNombre = new javax.swing.JTextField();
        lblRut = new javax.swing.JLabel();
        lblNombre = new javax.swing.JLabel();
        lblObservaciones = new javax.swing.JLabel();
        lblNombreCorto = new javax.swing.JLabel();
        txtNombreCorto = new javax.swing.JTextField();
        scrollObservaciones = new javax.swing.JScrollPane();
        txtObservaciones = new javax.swing.JTextArea();
        btnBuscarCliente2 = new javax.swing.JButton();
        lblPaso1Cliente = new javax.swing.JLabel();
        btnNuevoCliente = new javax.swing.JButton();
        btnBuscarCliente = new javax.swing.JButton();
        panelDireccion = new javax.swing.JPanel();
        lblDireccion = new javax.swing.JLabel();
        txtDireccion = new javax.swing.JTextField();
        txtComuna = new javax.swing.JTextField();
        lblComuna = new javax.swing.JLabel();
        lblFonos = new javax.swing.JLabel();
        txtFono1 = new javax.swing.JTextField();
        txtFono2 = new javax.swing.JTextField();
        lblFlechaSucursal = new javax.swing.JLabel();
        applyButton = new javax.swing.JButton();
        btnCasaMatriz = new javax.swing.JButton();
        errorLabel = new javax.swing.JLabel();
        chargeCheck = new javax.swing.JCheckBox();
        lblPaso2Direccion = new javax.swing.JLabel();
        lblPaso3Modalidad = new javax.swing.JLabel();
        rbBoletaConIva = new javax.swing.JRadioButton();
        rbBoletaExenta = new javax.swing.JRadioButton();
        btnLimpiarCliente = new javax.swing.JButton();
        panelBoletear = new javax.swing.JPanel();
        lblBoletearDocumento = new javax.swing.JLabel();
        btnBoletearDocumento = new javax.swing.JButton();
        rbBoletaConIvaElectronica = new javax.swing.JRadioButton();
        rbBoletaExentaElectronica = new javax.swing.JRadioButton();
        rbBoletaConIvaTarjeta = new javax.swing.JRadioButton();
        panelDatosBoleta = new javax.swing.JPanel();
        panelFechaEmision = new javax.swing.JPanel();
        lblEmision = new javax.swing.JLabel();
        txtEmision = new javax.swing.JTextField();
        btnAgregar = new javax.swing.JButton();
        btnAnular = new javax.swing.JButton();
        txtVencimiento = new javax.swing.JTextField();
        lblVencimiento = new javax.swing.JLabel();
        lblCondPago = new javax.swing.JLabel();
        txtCondPago = new javax.swing.JTextField();
        btnBuscarCondPago = new javax.swing.JButton();
        chkCondPagoOpcion = new javax.swing.JCheckBox();
        chkEmisionOpcion = new javax.swing.JCheckBox();
        panelAgregarItems = new javax.swing.JPanel();
        lblAgregar = new javax.swing.JLabel();
        btnNotaVenta = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        acceptButton = new javax.swing.JButton();
        btnItemLibre = new javax.swing.JButton();
        btnAgregarItem = new javax.swing.JButton();
        addButton2 = new javax.swing.JButton();
        btnDescuentoPorcentaje = new javax.swing.JButton();
        btnCheque2 = new javax.swing.JButton();
        btnRecargo = new javax.swing.JButton();
        btnOpcionesAgregar = new javax.swing.JButton();
        panelListaPrecios = new javax.swing.JPanel();
        lblGlobal = new javax.swing.JLabel();
        txtListaPreciosGlobal = new javax.swing.JTextField();
        altPriceListButton = new javax.swing.JButton();
        btnAgregarPago = new javax.swing.JButton();
        txtListaPreciosParcial = new javax.swing.JTextField();
        lblParcial = new javax.swing.JLabel();
        btnLimpiarListaPrecios = new javax.swing.JButton();
        applyTaxBox = new javax.swing.JCheckBox();
        chkExento = new javax.swing.JCheckBox();
        lblComentario = new javax.swing.JLabel();
        txtComentario = new javax.swing.JTextField();
        panelTotales = new javax.swing.JPanel();
        lblSubtotal = new javax.swing.JLabel();
        txtSubtotal = new javax.swing.JTextField();
        lblDescuentoGlobal = new javax.swing.JLabel();
        txtDescuentoGlobal = new javax.swing.JTextField();
        txtRecargoGlobal = new javax.swing.JTextField();
        lblRecargoGlobal = new javax.swing.JLabel();
        lblTotal = new javax.swing.JLabel();
        txtTotal = new javax.swing.JTextField();
        lblSaldoCredito = new javax.swing.JLabel();
        txtSaldoCredito = new javax.swing.JTextField();
        lblActualizarSaldo = new javax.swing.JLabel();
        panelCostoNeto = new javax.swing.JPanel();
        lblSimboloCosto = new javax.swing.JLabel();
        txtCostoNeto = new javax.swing.JTextField();
        lblPorcentajeCosto = new javax.swing.JLabel();
        tabsDetalle = new javax.swing.JTabbedPane();
        panelDetalles = new javax.swing.JPanel();
        scrollDetalles = new javax.swing.JScrollPane();
        tablaDetalles = new javax.swing.JTable();
        customerPanel = new javax.swing.JPanel();
        lblCodigo = new javax.swing.JLabel();
        txtCodigo = new javax.swing.JTextField();
        panelBotellonesDispensadores = new javax.swing.JPanel();
        panelDispensadores = new javax.swing.JPanel();
        txtDispRetiradosVariable = new javax.swing.JTextField();
        txtDispEnviadosVariable = new javax.swing.JTextField();
        txtDispEnviadosComodato = new javax.swing.JTextField();
        txtDispRetiradosComodato = new javax.swing.JTextField();
        txtDispRetiradosFijo = new javax.swing.JTextField();
        txtDispEnviadosFijo = new javax.swing.JTextField();
        lblDispEnviados = new javax.swing.JLabel();
        lblDispRetirados = new javax.swing.JLabel();
        lblDispensadores = new javax.swing.JLabel();
        lblArriendoFijo = new javax.swing.JLabel();
        lblArriendoVariable = new javax.swing.JLabel();
        lblComodato = new javax.swing.JLabel();
        panelBotellones = new javax.swing.JPanel();
        txtBotRetMalos = new javax.swing.JTextField();
        lblRetMalos = new javax.swing.JLabel();
        lblRetBuenos = new javax.swing.JLabel();
        txtBotRetBuenos = new javax.swing.JTextField();
        txtBotEnviados = new javax.swing.JTextField();
        lblBotellonesEnviados = new javax.swing.JLabel();
        lblBotellones = new javax.swing.JLabel();
        panelMasDatosTab = new javax.swing.JPanel();
        panelMasDatos = new javax.swing.JPanel();
        panelAtencion = new javax.swing.JPanel();
        lblAtencion = new javax.swing.JLabel();
        txtAtencion = new javax.swing.JTextField();
        panelCanalVenta = new javax.swing.JPanel();
        lblCanalVenta = new javax.swing.JLabel();
        txtCanalVenta = new javax.swing.JTextField();
        btnBuscarCanalVenta = new javax.swing.JButton();
        channelConfirm = new javax.swing.JCheckBox();
        btnLimpiarCanalVenta = new javax.swing.JButton();
        panelCentroCosto = new javax.swing.JPanel();
        lblCentroCosto = new javax.swing.JLabel();
        txtCentroCosto = new javax.swing.JTextField();
        btnBuscarCentroCosto = new javax.swing.JButton();
        panelConceptoContable = new javax.swing.JPanel();
        lblConceptoContable = new javax.swing.JLabel();
        txtConceptoContable = new javax.swing.JTextField();
        btnBuscarConceptoContable = new javax.swing.JButton();
        panelCotizacion = new javax.swing.JPanel();
        lblCotizacion = new javax.swing.JLabel();
        txtCotizacion = new javax.swing.JTextField();
        panelDespacho = new javax.swing.JPanel();
        lblDespachoA = new javax.swing.JLabel();
        txtDespachoA = new javax.swing.JTextField();
        panelOrdenCompra = new javax.swing.JPanel();
        lblOrdenCompra = new javax.swing.JLabel();
        txtOrdenCompra = new javax.swing.JTextField();
        panelPeriodoContable = new javax.swing.JPanel();
        lblPeriodoContable = new javax.swing.JLabel();
        txtPeriodoContable = new javax.swing.JTextField();
        browseButton = new javax.swing.JButton();
        panelSucursal = new javax.swing.JPanel();
        lblSucursal = new javax.swing.JLabel();
        txtSucursal = new javax.swing.JTextField();
        btnBuscarSucursal = new javax.swing.JButton();
        panelVendedor = new javax.swing.JPanel();
        lblVendedor = new javax.swing.JLabel();
        txtVendedor = new javax.swing.JTextField();
        btnBuscarVendedor = new javax.swing.JButton();
        panelActualizacionStock = new javax.swing.JPanel();
        lblSalidasBodega = new javax.swing.JLabel();
        lblExistencias = new javax.swing.JLabel();
        scrollSalidas = new javax.swing.JScrollPane();
        tablaSalidas = new javax.swing.JTable();
        scrollExistencias = new javax.swing.JScrollPane();
        tablaExistencias = new javax.swing.JTable();
        emptyLabel = new javax.swing.JLabel();
        panelAgregarProducto = new javax.swing.JPanel();
        lblProducto = new javax.swing.JLabel();
        addProductButton = new javax.swing.JButton();
        btnModificarCantidad = new javax.swing.JButton();
        btnQuitar = new javax.swing.JButton();
        btnQuitarTodos = new javax.swing.JButton();
        lblPaso1Agregar = new javax.swing.JLabel();
        btnCambiarModo = new javax.swing.JButton();
        panelBodegas = new javax.swing.JPanel();
        panelOtraBodega = new javax.swing.JPanel();
        btnBuscarBodega = new javax.swing.JButton();
        lblUsarOtraBodega = new javax.swing.JLabel();
        btnLimpiarBodegaEntrada = new javax.swing.JButton();
        txtBodegaEntrada = new javax.swing.JTextField();
        lblRedistribuir = new javax.swing.JLabel();
        lblBodegaEntrada = new javax.swing.JLabel();
        btnBuscarBodegaEntrada = new javax.swing.JButton();
        panelPago = new javax.swing.JPanel();
        lblCliente = new javax.swing.JLabel();
        lblTotalOtrasFormas = new javax.swing.JLabel();
        lblTotalAPagar = new javax.swing.JLabel();
        txtTotalEfectivo = new javax.swing.JTextField();
        txtTotalOtrasFormas = new javax.swing.JTextField();
        txtTotalAPagar = new javax.swing.JTextField();
        lblSimboloTotalEfectivo = new javax.swing.JLabel();
        lblSimboloTotalOtrasFormas = new javax.swing.JLabel();
        lblSimboloTotal = new javax.swing.JLabel();
        scrollPagos = new javax.swing.JScrollPane();
        tablaPagos = new javax.swing.JTable();
        panelBotones = new javax.swing.JPanel();
        lblAgregarPago = new javax.swing.JLabel();
        btnEfectivoJusto = new javax.swing.JButton();
        btnAnterior = new javax.swing.JButton();
        btnCheque = new javax.swing.JButton();
        btnValeVista = new javax.swing.JButton();
        btnTarjetaCredito = new javax.swing.JButton();
        btnCliente = new javax.swing.JButton();
        btnDocumento = new javax.swing.JButton();
        btnOtro = new javax.swing.JButton();
        lblPagos = new javax.swing.JLabel();
        lblMontoBoleta = new javax.swing.JLabel();
        lblComentarioPago = new javax.swing.JLabel();
        txtComentarioPago = new javax.swing.JTextField();
        panelVuelto = new javax.swing.JPanel();
        lblPagaCon = new javax.swing.JLabel();
        lblSuVuelto = new javax.swing.JLabel();
        lblSimboloPagaCon = new javax.swing.JLabel();
        lblSimboloVuelto = new javax.swing.JLabel();
        txtPagaCon = new javax.swing.JTextField();
        txtVuelto = new javax.swing.JTextField();
        btnImprimirTicket = new javax.swing.JButton();
        panelImpresion = new javax.swing.JPanel();
        txtNumeroBoleta = new javax.swing.JTextField();
        btnAgregarItemAlt = new javax.swing.JButton();
        lblPasoNumero = new javax.swing.JLabel();
        lblPasoGuardar = new javax.swing.JLabel();
        addClientButton = new javax.swing.JButton();
        btnCorregir = new javax.swing.JButton();
        lblPaso4Pago = new javax.swing.JLabel();
        lblPasoImprimir = new javax.swing.JLabel();
        cashCheck = new javax.swing.JCheckBox();
        panelRegistrarPago = new javax.swing.JPanel();
        btnPagoEfectivo = new javax.swing.JButton();
        addLineButton = new javax.swing.JButton();
        btnPagoTarjetaCredito = new javax.swing.JButton();
        btnPagoTarjetaDebito = new javax.swing.JButton();
        btnPagoOtro = new javax.swing.JButton();
        panelSonMonto = new javax.swing.JPanel();
        amountInWordsLabel = new javax.swing.JLabel();
        panelPagoGuardado = new javax.swing.JPanel();
        lblMensajePago = new javax.swing.JLabel();
        chkImprimirAlGuardar = new javax.swing.JCheckBox();
        btnCambiarPago = new javax.swing.JButton();
        panelSuVuelto = new javax.swing.JPanel();
        lblSuVueltoMonto = new javax.swing.JLabel();
        lblComprobanteElectronico = new javax.swing.JLabel();
        changeLabel = new javax.swing.JLabel();
        panelCasoPruebas = new javax.swing.JPanel();
        txtCasoPruebas = new javax.swing.JTextField();
        lblCasoPruebas = new javax.swing.JLabel();
        panelPreview = new javax.swing.JPanel();
        panelPreviewNormal = new javax.swing.JPanel();
        panelPreviewElectronica = new javax.swing.JPanel();
        documentTypeLabel = new javax.swing.JLabel();
        panelBotonesNavegacion = new javax.swing.JPanel();
        btnGenerarOrdenDespacho = new javax.swing.JButton();
        lblEspacio = new javax.swing.JLabel();
        btnListo = new javax.swing.JButton();
        backButton = new javax.swing.JButton();
        btnFocoPago = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        // Each menu item reports to this dialog's actionPerformed. The two popup menus are only
        // filled here; nothing in this method attaches them to a component.
        itemCotizacion.setText("Cotizaci\u00f3n...");
        itemCotizacion.addActionListener(this);
        menuAgregar.add(itemCotizacion);
        itemOrdenTrabajo.setText("Orden de Trabajo...");
        itemOrdenTrabajo.addActionListener(this);
        menuAgregar.add(itemOrdenTrabajo);
        itemNotaVenta.setText("Nota de Venta...");
        itemNotaVenta.addActionListener(this);
        menuAgregar.add(itemNotaVenta);
        itemBoletaSimilar.setText("Boleta (hacer otra SIMILAR)...");
        itemBoletaSimilar.addActionListener(this);
        menuAgregar.add(itemBoletaSimilar);
        itemBoletaRehacer.setText("Boleta (REHACER)...");
        itemBoletaRehacer.addActionListener(this);
        menuAgregar.add(itemBoletaRehacer);
        itemTextoInicial.setText("agregar texto inicial");
        itemTextoInicial.addActionListener(this);
        menuDetalle.add(itemTextoInicial);
        itemTextoFinal.setText("agregar texto al final");
        itemTextoFinal.addActionListener(this);
        menuDetalle.add(itemTextoFinal);
        menuDetalle.add(separadorMenu1);
        itemAgregarProductoComprado.setText("agregar Producto Comprado...");
        itemAgregarProductoComprado.addActionListener(this);
        menuDetalle.add(itemAgregarProductoComprado);
        itemAgregarDevolucion.setText("agregar Devoluci\u00f3n de Producto...");
        itemAgregarDevolucion.addActionListener(this);
        menuDetalle.add(itemAgregarDevolucion);
        menuDetalle.add(separadorMenu2);
        itemMoverAbajo.setText("-> mover detalle hacia abajo");
        itemMoverAbajo.addActionListener(this);
        menuDetalle.add(itemMoverAbajo);
        itemMoverArriba.setText("<- mover detalle hacia arriba");
        itemMoverArriba.addActionListener(this);
        menuDetalle.add(itemMoverArriba);
        // 0 = DO_NOTHING_ON_CLOSE; closing goes through the window listener
        setDefaultCloseOperation(0);
        setTitle("Emisi\u00f3n de Boleta");
        addWindowListener(this);
        addComponentListener(this);
        // AbsoluteConstraints(x, y, w, h) places a child at fixed pixels. A width or height of -1
        // means the child's preferred size on that axis.
        getContentPane().setLayout(new AbsoluteLayout());
        panelPrincipal.setLayout(new AbsoluteLayout());
        panelDatosCliente.setLayout(new AbsoluteLayout());
        // null border means the look-and-feel default. The two zeros are default title
        // justification and default title position. The title is drawn in pure blue.
        panelClienteSeleccionado.setBorder(BorderFactory.createTitledBorder(null, "Cliente Seleccionado", 0, 0, null, new Color(0, 0, 255)));
        panelClienteSeleccionado.setLayout(new AbsoluteLayout());
        txtRut.setEditable(false);
        panelClienteSeleccionado.add(txtRut, new AbsoluteConstraints(110, 30, 110, -1));
        txtNombre.setEditable(false);
        panelClienteSeleccionado.add(txtNombre, new AbsoluteConstraints(110, 60, 290, -1));
        lblRut.setText("RUT");
        panelClienteSeleccionado.add(lblRut, new AbsoluteConstraints(20, 30, -1, -1));
        lblNombre.setText("Nombre");
        panelClienteSeleccionado.add(lblNombre, new AbsoluteConstraints(20, 60, -1, -1));
        lblObservaciones.setText("Observaciones");
        panelClienteSeleccionado.add(lblObservaciones, new AbsoluteConstraints(20, 120, -1, -1));
        lblNombreCorto.setText("Nombre corto");
        panelClienteSeleccionado.add(lblNombreCorto, new AbsoluteConstraints(20, 90, -1, -1));
        txtNombreCorto.setEditable(false);
        panelClienteSeleccionado.add(txtNombreCorto, new AbsoluteConstraints(110, 90, 130, -1));
        txtObservaciones.setEditable(false);
        txtObservaciones.setLineWrap(true);
        scrollObservaciones.setViewportView(txtObservaciones);
        panelClienteSeleccionado.add(scrollObservaciones, new AbsoluteConstraints(110, 120, 290, 70));
        btnBuscarCliente2.setText("ver datos");
        btnBuscarCliente2.addActionListener(this);
        // Sits at (320, 20) inside the titled panel, on the same row as the RUT field, which ends
        // at x 220.
        panelClienteSeleccionado.add(btnBuscarCliente2, new AbsoluteConstraints(320, 20, -1, -1));
        panelDatosCliente.add(panelClienteSeleccionado, new AbsoluteConstraints(18, 18, 420, 210));
        lblPaso1Cliente.setForeground(new Color(0, 0, 255));
        lblPaso1Cliente.setText("1.- SELECCIONE CLIENTE (OPCIONAL)");
        panelDatosCliente.add(lblPaso1Cliente, new AbsoluteConstraints(459, 108, -1, -1));
        btnNuevoCliente.setText("NUEVO");
        btnNuevoCliente.addActionListener(this);
        panelDatosCliente.add(btnNuevoCliente, new AbsoluteConstraints(495, 162, -1, -1));
        btnBuscarCliente.setText("BUSCAR");
        btnBuscarCliente.addActionListener(this);
        panelDatosCliente.add(btnBuscarCliente, new AbsoluteConstraints(576, 162, -1, -1));
        // Same border settings as "Cliente Seleccionado": default border, default title placement,
        // blue title.
        panelDireccion.setBorder(BorderFactory.createTitledBorder(null, "Direcci\u00f3n para Boleteo", 0, 0, null,
                new Color(0, 0, 255)));
        panelDireccion.setLayout(new AbsoluteLayout());
        lblDireccion.setText("Direcci\u00f3n");
        panelDireccion.add(lblDireccion, new AbsoluteConstraints(20, 80, -1, -1));
        txtDireccion.setEditable(false);
        panelDireccion.add(txtDireccion, new AbsoluteConstraints(110, 80, 280, -1));
        txtComuna.setEditable(false);
        panelDireccion.add(txtComuna, new AbsoluteConstraints(110, 110, 160, -1));
        lblComuna.setText("Comuna");
        panelDireccion.add(lblComuna, new AbsoluteConstraints(20, 110, -1, -1));
        lblFonos.setText("Fonos");
        panelDireccion.add(lblFonos, new AbsoluteConstraints(20, 140, -1, -1));
        txtFono1.setEditable(false);
        panelDireccion.add(txtFono1, new AbsoluteConstraints(110, 140, 110, -1));
        txtFono2.setEditable(false);
        panelDireccion.add(txtFono2, new AbsoluteConstraints(230, 140, 110, -1));
        lblFlechaSucursal.setText("->");
        panelDireccion.add(lblFlechaSucursal, new AbsoluteConstraints(90, 36, -1, -1));
        applyButton.setText("SUCURSAL");
        applyButton.addActionListener(this);
        panelDireccion.add(applyButton, new AbsoluteConstraints(270, 36, -1, -1));
        btnCasaMatriz.setText("CASA MATRIZ");
        btnCasaMatriz.addActionListener(this);
        panelDireccion.add(btnCasaMatriz, new AbsoluteConstraints(108, 36, -1, -1));
        errorLabel.setText("->");
        panelDireccion.add(errorLabel, new AbsoluteConstraints(252, 36, -1, -1));
        chargeCheck.setText("Facturaci\u00f3n por defecto es aqu\u00ed");
        // Disabled, so the user cannot toggle it. Only code can change its checked state.
        chargeCheck.setEnabled(false);
        panelDireccion.add(chargeCheck, new AbsoluteConstraints(110, 170, -1, -1));
        panelDatosCliente.add(panelDireccion, new AbsoluteConstraints(18, 234, 420, 210));
        lblPaso2Direccion.setForeground(new Color(0, 0, 255));
        lblPaso2Direccion.setText("2.- VERIFIQUE DIRECCI\u00d3N DE BOLETEO");
        panelDatosCliente.add(lblPaso2Direccion, new AbsoluteConstraints(459, 225, -1, -1));
        lblPaso3Modalidad.setForeground(new Color(0, 0, 255));
        lblPaso3Modalidad.setText("3.- INDIQUE MODALIDAD");
        panelDatosCliente.add(lblPaso3Modalidad, new AbsoluteConstraints(459, 261, -1, -1));
        // Every modality radio button joins grupoModalidad before it is shown, so choosing one
        // clears the previous choice.
        grupoModalidad.add(rbBoletaConIva);
        // BOLETA C/IVA is selected from the start. Since the group only allows switching and not
        // clearing by click, one modality is always selected unless code clears the group.
        rbBoletaConIva.setSelected(true);
        rbBoletaConIva.setText("BOLETA C/IVA");
        panelDatosCliente.add(rbBoletaConIva, new AbsoluteConstraints(495, 342, -1, -1));
        grupoModalidad.add(rbBoletaExenta);
        rbBoletaExenta.setText("BOLETA EXENTA");
        panelDatosCliente.add(rbBoletaExenta, new AbsoluteConstraints(495, 396, -1, -1));
        btnLimpiarCliente.setText("x");
        btnLimpiarCliente.addActionListener(this);
        panelDatosCliente.add(btnLimpiarCliente, new AbsoluteConstraints(666, 162, -1, -1));
        // FlowLayout(2, 5, 0) is right alignment with a 5-pixel horizontal gap and no vertical
        // gap. The zero vertical gap keeps the label and button inside the 27-pixel-high slot this
        // panel gets below.
        panelBoletear.setLayout(new FlowLayout(2, 5, 0));
        // Font style 3 is BOLD | ITALIC.
        lblBoletearDocumento.setFont(new Font("Arial", 3, 12));
        lblBoletearDocumento.setText("Boletear documento...");
        panelBoletear.add(lblBoletearDocumento);
        btnBoletearDocumento.setText("...");
        // Registered as a mouse listener, not an action listener. Keyboard activation of the
        // button, such as the space bar, fires only action events, so it does not reach this
        // dialog through this registration.
        btnBoletearDocumento.addMouseListener(this);
        panelBoletear.add(btnBoletearDocumento);
        panelDatosCliente.add(panelBoletear, new AbsoluteConstraints(450, 27, 252, 27));
        grupoModalidad.add(rbBoletaConIvaElectronica);
        rbBoletaConIvaElectronica.setText("BOLETA C/IVA ELECTR\u00d3NICA");
        panelDatosCliente.add(rbBoletaConIvaElectronica, new AbsoluteConstraints(495, 288, -1, -1));
        grupoModalidad.add(rbBoletaExentaElectronica);
        rbBoletaExentaElectronica.setText("BOLETA EXENTA ELECTR\u00d3NICA");
        panelDatosCliente.add(rbBoletaExentaElectronica, new AbsoluteConstraints(495, 315, -1, -1));
        // Fifth member of grupoModalidad. The radio buttons are stacked by y: 288 electronic
        // C/IVA, 315 electronic exenta, 342 C/IVA, 369 C/IVA with card, 396 exenta.
        grupoModalidad.add(rbBoletaConIvaTarjeta);
        rbBoletaConIvaTarjeta.setText("BOLETA C/IVA C/PAGO TARJETA (cpe)");
        panelDatosCliente.add(rbBoletaConIvaTarjeta, new AbsoluteConstraints(495, 369, -1, -1));
        // Tab indexes follow insertion order: 0 "Datos Cliente", 1 "Datos Boleta", 2 "Más Datos",
        // 3 "Actualización de Stock", 4 "Pago", 5 "Impresión". Reordering these addTab calls
        // shifts the index of every later tab.
        tabsPrincipal.addTab("Datos Cliente", panelDatosCliente);
        panelDatosBoleta.setLayout(new AbsoluteLayout());
        panelFechaEmision.setBorder(BorderFactory.createTitledBorder(null, "Fecha Emisi\u00f3n", 0, 0, null, new Color(0, 0, 255)));
        panelFechaEmision.setLayout(new AbsoluteLayout());
        lblEmision.setText("Emisi\u00f3n");
        panelFechaEmision.add(lblEmision, new AbsoluteConstraints(18, 27, -1, -1));
        txtEmision.setEditable(false);
        panelFechaEmision.add(txtEmision, new AbsoluteConstraints(99, 27, 108, -1));
        btnAgregar.setText("...");
        btnAgregar.addActionListener(this);
        panelFechaEmision.add(btnAgregar, new AbsoluteConstraints(207, 27, -1, -1));
        btnAnular.setText("...");
        btnAnular.addActionListener(this);
        panelFechaEmision.add(btnAnular, new AbsoluteConstraints(207, 81, -1, -1));
        txtVencimiento.setEditable(false);
        panelFechaEmision.add(txtVencimiento, new AbsoluteConstraints(99, 81, 108, -1));
        lblVencimiento.setText("Vencimiento");
        panelFechaEmision.add(lblVencimiento, new AbsoluteConstraints(18, 81, -1, -1));
        lblCondPago.setText("Cond. Pago");
        panelFechaEmision.add(lblCondPago, new AbsoluteConstraints(18, 54, -1, -1));
        txtCondPago.setEditable(false);
        panelFechaEmision.add(txtCondPago, new AbsoluteConstraints(99, 54, 108, -1));
        btnBuscarCondPago.setText("...");
        btnBuscarCondPago.addActionListener(this);
        panelFechaEmision.add(btnBuscarCondPago, new AbsoluteConstraints(207, 54, -1, -1));
        // itemStateChanged fires on both checking and unchecking, and also when setSelected
        // changes the state from code.
        chkCondPagoOpcion.addItemListener(this);
        panelFechaEmision.add(chkCondPagoOpcion, new AbsoluteConstraints(261, 54, -1, -1));
        // Has no caption and no listener, so toggling it triggers nothing in this dialog at the
        // moment it happens.
        panelFechaEmision.add(chkEmisionOpcion, new AbsoluteConstraints(261, 27, -1, -1));
        panelDatosBoleta.add(panelFechaEmision, new AbsoluteConstraints(9, 9, 288, 117));
        // FlowLayout(2) is right alignment, so the buttons pack against the right edge of the
        // 738-pixel strip in the order they are added.
        panelAgregarItems.setLayout(new FlowLayout(2));
        lblAgregar.setText("AGREGAR : ");
        panelAgregarItems.add(lblAgregar);
        btnNotaVenta.setText("NV");
        btnNotaVenta.addActionListener(this);
        panelAgregarItems.add(btnNotaVenta);
        addButton.setText("Producto");
        addButton.addActionListener(this);
        panelAgregarItems.add(addButton);
        acceptButton.setText("Servicio");
        acceptButton.addActionListener(this);
        panelAgregarItems.add(acceptButton);
        btnItemLibre.setText("\u00cdtem libre");
        btnItemLibre.addActionListener(this);
        panelAgregarItems.add(btnItemLibre);
        btnAgregarItem.setText("Dev");
        btnAgregarItem.setToolTipText("devoluci\u00f3n");
        btnAgregarItem.addActionListener(this);
        panelAgregarItems.add(btnAgregarItem);
        addButton2.setText("Descuento");
        addButton2.addActionListener(this);
        panelAgregarItems.add(addButton2);
        btnDescuentoPorcentaje.setText("Dcto en %");
        btnDescuentoPorcentaje.addActionListener(this);
        panelAgregarItems.add(btnDescuentoPorcentaje);
        btnCheque2.setText("Dcto en $");
        btnCheque2.addActionListener(this);
        panelAgregarItems.add(btnCheque2);
        btnRecargo.setText("Recargo");
        btnRecargo.addActionListener(this);
        panelAgregarItems.add(btnRecargo);
        btnOpcionesAgregar.setText("...");
        // Like btnBoletearDocumento, this reaches the dialog only through mouse events, not action
        // events.
        btnOpcionesAgregar.addMouseListener(this);
        panelAgregarItems.add(btnOpcionesAgregar);
        // Full-width strip at y 414, under the comment row at y 387 and the details tabs that end
        // at y 378.
        panelDatosBoleta.add(panelAgregarItems, new AbsoluteConstraints(0, 414, 738, 36));
        panelListaPrecios.setBorder(BorderFactory.createTitledBorder(null, "Lista de Precios a Usar", 0, 0, null, new Color(0, 0, 255)));
        panelListaPrecios.setLayout(new AbsoluteLayout());
        lblGlobal.setText("Global");
        panelListaPrecios.add(lblGlobal, new AbsoluteConstraints(18, 27, -1, -1));
        txtListaPreciosGlobal.setEditable(false);
        panelListaPrecios.add(txtListaPreciosGlobal, new AbsoluteConstraints(81, 27, 144, -1));
        altPriceListButton.setText("...");
        altPriceListButton.addActionListener(this);
        panelListaPrecios.add(altPriceListButton, new AbsoluteConstraints(225, 27, -1, -1));
        btnAgregarPago.setText("...");
        btnAgregarPago.addActionListener(this);
        panelListaPrecios.add(btnAgregarPago, new AbsoluteConstraints(495, 27, -1, -1));
        txtListaPreciosParcial.setEditable(false);
        panelListaPrecios.add(txtListaPreciosParcial, new AbsoluteConstraints(351, 27, 144, -1));
        lblParcial.setText("Parcial");
        panelListaPrecios.add(lblParcial, new AbsoluteConstraints(297, 27, -1, -1));
        btnLimpiarListaPrecios.setText("x");
        btnLimpiarListaPrecios.addActionListener(this);
        panelListaPrecios.add(btnLimpiarListaPrecios, new AbsoluteConstraints(549, 27, -1, -1));
        // Starts checked. Its tooltip ties it to automatic price weighting by quantity.
        applyTaxBox.setSelected(true);
        applyTaxBox.setText("PsC");
        applyTaxBox.setToolTipText("Se refiere al uso autom\u00e1tico de ponderamiento de precios seg\u00fan cantidad");
        panelListaPrecios.add(applyTaxBox, new AbsoluteConstraints(594, 27, -1, -1));
        chkExento.setText("U.P.");
        chkExento.setToolTipText("Se refiere a que el \u00faltimo precio dado al cliente tiene absoluta prioridad");
        panelListaPrecios.add(chkExento, new AbsoluteConstraints(648, 27, -1, -1));
        panelDatosBoleta.add(panelListaPrecios, new AbsoluteConstraints(9, 162, 720, 63));
        lblComentario.setText("Comentario");
        panelDatosBoleta.add(lblComentario, new AbsoluteConstraints(18, 387, -1, 19));
        // Every key typed in the comment field reaches this dialog's key handlers.
        txtComentario.addKeyListener(this);
        panelDatosBoleta.add(txtComentario, new AbsoluteConstraints(89, 387, 639, 18));
        panelTotales.setBorder(BorderFactory.createTitledBorder(null, "Totales", 0, 0, null, new Color(0, 0, 255)));
        // A click reaches this listener only where no child component takes mouse events itself.
        // The text fields handle their own clicks, and lblActualizarSaldo has its own
        // registration.
        panelTotales.addMouseListener(this);
        panelTotales.setLayout(new AbsoluteLayout());
        lblSubtotal.setText("SubTotal");
        panelTotales.add(lblSubtotal, new AbsoluteConstraints(216, 27, -1, -1));
        txtSubtotal.setEditable(false);
        // Alignment 4 is SwingConstants.RIGHT, so amounts line up on their last digit. The same
        // value is used on every amount and quantity field below.
        txtSubtotal.setHorizontalAlignment(4);
        panelTotales.add(txtSubtotal, new AbsoluteConstraints(288, 27, 81, -1));
        lblDescuentoGlobal.setText("Dcto global");
        panelTotales.add(lblDescuentoGlobal, new AbsoluteConstraints(216, 47, -1, -1));
        txtDescuentoGlobal.setEditable(false);
        txtDescuentoGlobal.setHorizontalAlignment(4);
        panelTotales.add(txtDescuentoGlobal, new AbsoluteConstraints(288, 47, 81, -1));
        txtRecargoGlobal.setEditable(false);
        txtRecargoGlobal.setHorizontalAlignment(4);
        panelTotales.add(txtRecargoGlobal, new AbsoluteConstraints(288, 67, 81, -1));
        lblRecargoGlobal.setText("Rcgo global");
        panelTotales.add(lblRecargoGlobal, new AbsoluteConstraints(216, 67, -1, -1));
        lblTotal.setText("Total");
        panelTotales.add(lblTotal, new AbsoluteConstraints(216, 87, -1, -1));
        txtTotal.setEditable(false);
        txtTotal.setHorizontalAlignment(4);
        panelTotales.add(txtTotal, new AbsoluteConstraints(288, 87, 81, -1));
        lblSaldoCredito.setText("Saldo Cr\u00e9dito:");
        panelTotales.add(lblSaldoCredito, new AbsoluteConstraints(207, 117, -1, -1));
        txtSaldoCredito.setEditable(false);
        txtSaldoCredito.setHorizontalAlignment(4);
        panelTotales.add(txtSaldoCredito, new AbsoluteConstraints(288, 117, 81, -1));
        lblActualizarSaldo.setText("act.");
        lblActualizarSaldo.setToolTipText("Cargar de nuevo el saldo de cr\u00e9dito");
        // A JLabel fires no action events, so "act." acts as a link only through this mouse
        // listener.
        lblActualizarSaldo.addMouseListener(this);
        panelTotales.add(lblActualizarSaldo, new AbsoluteConstraints(378, 117, -1, -1));
        panelCostoNeto.setBorder(BorderFactory.createTitledBorder("Costo Neto Prod."));
        panelCostoNeto.setLayout(new AbsoluteLayout());
        lblSimboloCosto.setText("$");
        panelCostoNeto.add(lblSimboloCosto, new AbsoluteConstraints(18, 18, -1, -1));
        txtCostoNeto.setEditable(false);
        txtCostoNeto.setHorizontalAlignment(4);
        panelCostoNeto.add(txtCostoNeto, new AbsoluteConstraints(27, 18, 81, -1));
        lblPorcentajeCosto.setText("m: 00,0%");
        panelCostoNeto.add(lblPorcentajeCosto, new AbsoluteConstraints(117, 18, -1, -1));
        panelTotales.add(panelCostoNeto, new AbsoluteConstraints(9, 63, 189, 45));
        panelDatosBoleta.add(panelTotales, new AbsoluteConstraints(324, 9, 405, 144));
        panelDetalles.setLayout(new BorderLayout());
        // Starts with zero rows and zero columns. Nothing can render in the table until columns
        // are supplied through a new model or added columns.
        tablaDetalles.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        // Mouse, mouse-motion and key events from the details table all arrive at this one dialog.
        // Motion events fire on every pointer move over the table, so that handler runs very
        // often.
        tablaDetalles.addMouseListener(this);
        tablaDetalles.addMouseMotionListener(this);
        tablaDetalles.addKeyListener(this);
        scrollDetalles.setViewportView(tablaDetalles);
        panelDetalles.add(scrollDetalles, "Center");
        // FlowLayout(2, 1, 1): right aligned with 1-pixel gaps, so the code field sits at the
        // lower right of the details table.
        customerPanel.setLayout(new FlowLayout(2, 1, 1));
        lblCodigo.setText("C\u00d3DIGO:  ");
        customerPanel.add(lblCodigo);
        // FlowLayout sizes children by preferred size, so this fixes the field at 120 by 20
        // pixels.
        txtCodigo.setPreferredSize(new Dimension(120, 20));
        // Pressing Enter in the code field fires an action event to this dialog.
        txtCodigo.addActionListener(this);
        customerPanel.add(txtCodigo);
        // "South" and "Center" are the BorderLayout constraint strings. The code row keeps its
        // preferred height and the table takes the rest.
        panelDetalles.add(customerPanel, "South");
        // Detail tab indexes: 0 "Detalles", 1 "Botellones y Dispensadores".
        tabsDetalle.addTab("Detalles", panelDetalles);
        panelBotellonesDispensadores.setLayout(new AbsoluteLayout());
        panelDispensadores.setLayout(new AbsoluteLayout());
        txtDispRetiradosVariable.setHorizontalAlignment(4);
        panelDispensadores.add(txtDispRetiradosVariable, new AbsoluteConstraints(189, 63, 54, -1));
        txtDispEnviadosVariable.setHorizontalAlignment(4);
        panelDispensadores.add(txtDispEnviadosVariable, new AbsoluteConstraints(189, 36, 54, -1));
        txtDispEnviadosComodato.setHorizontalAlignment(4);
        panelDispensadores.add(txtDispEnviadosComodato, new AbsoluteConstraints(270, 36, 54, -1));
        txtDispRetiradosComodato.setHorizontalAlignment(4);
        panelDispensadores.add(txtDispRetiradosComodato, new AbsoluteConstraints(270, 63, 54, -1));
        txtDispRetiradosFijo.setHorizontalAlignment(4);
        panelDispensadores.add(txtDispRetiradosFijo, new AbsoluteConstraints(117, 63, 54, -1));
        txtDispEnviadosFijo.setHorizontalAlignment(4);
        panelDispensadores.add(txtDispEnviadosFijo, new AbsoluteConstraints(117, 36, 54, -1));
        lblDispEnviados.setText("Enviados");
        panelDispensadores.add(lblDispEnviados, new AbsoluteConstraints(45, 36, -1, -1));
        lblDispRetirados.setText("Retirados");
        panelDispensadores.add(lblDispRetirados, new AbsoluteConstraints(45, 63, -1, -1));
        lblDispensadores.setForeground(new Color(0, 0, 255));
        lblDispensadores.setText("DISPENSADORES:");
        panelDispensadores.add(lblDispensadores, new AbsoluteConstraints(0, 9, -1, -1));
        lblArriendoFijo.setText("Arr.FIJO");
        panelDispensadores.add(lblArriendoFijo, new AbsoluteConstraints(117, 18, -1, -1));
        lblArriendoVariable.setText("Arr.VARIABLE");
        panelDispensadores.add(lblArriendoVariable, new AbsoluteConstraints(189, 18, -1, -1));
        lblComodato.setText("Comodato");
        panelDispensadores.add(lblComodato, new AbsoluteConstraints(270, 18, -1, -1));
        panelBotellonesDispensadores.add(panelDispensadores, new AbsoluteConstraints(234, 0, 360, 99));
        panelBotellones.setLayout(new AbsoluteLayout());
        txtBotRetMalos.setHorizontalAlignment(4);
        panelBotellones.add(txtBotRetMalos, new AbsoluteConstraints(117, 90, 54, -1));
        lblRetMalos.setText("Ret.Malos");
        panelBotellones.add(lblRetMalos, new AbsoluteConstraints(36, 90, -1, -1));
        lblRetBuenos.setText("Ret.Buenos");
        panelBotellones.add(lblRetBuenos, new AbsoluteConstraints(36, 63, -1, -1));
        txtBotRetBuenos.setHorizontalAlignment(4);
        panelBotellones.add(txtBotRetBuenos, new AbsoluteConstraints(117, 63, 54, -1));
        txtBotEnviados.setHorizontalAlignment(4);
        // The AbsoluteConstraints below give an explicit width of 54, which wins over this
        // preferred width of 36. Only the preferred height of 20 is used.
        txtBotEnviados.setPreferredSize(new Dimension(36, 20));
        panelBotellones.add(txtBotEnviados, new AbsoluteConstraints(117, 36, 54, -1));
        lblBotellonesEnviados.setText("Enviados");
        panelBotellones.add(lblBotellonesEnviados, new AbsoluteConstraints(36, 36, -1, -1));
        lblBotellones.setForeground(new Color(0, 0, 255));
        lblBotellones.setText("BOTELLONES:");
        panelBotellones.add(lblBotellones, new AbsoluteConstraints(0, 9, -1, -1));
        panelBotellonesDispensadores.add(panelBotellones, new AbsoluteConstraints(27, 0, 180, 117));
        tabsDetalle.addTab("Botellones y Dispensadores", panelBotellonesDispensadores);
        panelDatosBoleta.add(tabsDetalle, new AbsoluteConstraints(9, 225, 720, 153));
        tabsPrincipal.addTab("Datos Boleta", panelDatosBoleta);
        // A null layout places children only by their own bounds. panelMasDatos is therefore given
        // explicit setBounds after it is added; without that call it would be zero-sized and
        // invisible.
        panelMasDatosTab.setLayout(null);
        panelMasDatos.setBorder(BorderFactory.createTitledBorder(null, "M\u00e1s Datos", 0, 0, null, new Color(0, 0, 255)));
        // Axis 1 is BoxLayout.Y_AXIS, so the rows below stack top to bottom in the order they are
        // added.
        panelMasDatos.setLayout(new BoxLayout(panelMasDatos, 1));
        panelAtencion.setLayout(new AbsoluteLayout());
        lblAtencion.setText("Atenci\u00f3n");
        panelAtencion.add(lblAtencion, new AbsoluteConstraints(18, 9, -1, -1));
        panelAtencion.add(txtAtencion, new AbsoluteConstraints(153, 9, 315, -1));
        panelMasDatos.add(panelAtencion);
        panelCanalVenta.setLayout(new AbsoluteLayout());
        lblCanalVenta.setText("Canal de Venta");
        panelCanalVenta.add(lblCanalVenta, new AbsoluteConstraints(18, 9, -1, -1));
        txtCanalVenta.setEditable(false);
        panelCanalVenta.add(txtCanalVenta, new AbsoluteConstraints(153, 9, 315, -1));
        btnBuscarCanalVenta.setText("...");
        btnBuscarCanalVenta.addActionListener(this);
        panelCanalVenta.add(btnBuscarCanalVenta, new AbsoluteConstraints(468, 9, 45, -1));
        // No caption and no listener. Its checked state changes nothing until something reads it.
        panelCanalVenta.add(channelConfirm, new AbsoluteConstraints(567, 9, -1, -1));
        btnLimpiarCanalVenta.setText("x");
        btnLimpiarCanalVenta.addActionListener(this);
        panelCanalVenta.add(btnLimpiarCanalVenta, new AbsoluteConstraints(522, 9, -1, -1));
        panelMasDatos.add(panelCanalVenta);
        panelCentroCosto.setLayout(new AbsoluteLayout());
        lblCentroCosto.setText("Centro de Costo");
        panelCentroCosto.add(lblCentroCosto, new AbsoluteConstraints(18, 9, -1, -1));
        txtCentroCosto.setEditable(false);
        panelCentroCosto.add(txtCentroCosto, new AbsoluteConstraints(153, 9, 315, -1));
        btnBuscarCentroCosto.setText("...");
        btnBuscarCentroCosto.addActionListener(this);
        panelCentroCosto.add(btnBuscarCentroCosto, new AbsoluteConstraints(468, 9, -1, -1));
        panelMasDatos.add(panelCentroCosto);
        panelConceptoContable.setLayout(new AbsoluteLayout());
        lblConceptoContable.setText("Concepto Contable");
        panelConceptoContable.add(lblConceptoContable, new AbsoluteConstraints(18, 4, -1, -1));
        txtConceptoContable.setEditable(false);
        panelConceptoContable.add(txtConceptoContable, new AbsoluteConstraints(153, 5, 315, -1));
        btnBuscarConceptoContable.setText("...");
        btnBuscarConceptoContable.addActionListener(this);
        panelConceptoContable.add(btnBuscarConceptoContable, new AbsoluteConstraints(468, 5, -1, -1));
        panelMasDatos.add(panelConceptoContable);
        panelCotizacion.setLayout(new AbsoluteLayout());
        lblCotizacion.setText("Cotizaci\u00f3n");
        panelCotizacion.add(lblCotizacion, new AbsoluteConstraints(18, 9, -1, -1));
        panelCotizacion.add(txtCotizacion, new AbsoluteConstraints(153, 9, 110, -1));
        panelMasDatos.add(panelCotizacion);
        panelDespacho.setLayout(new AbsoluteLayout());
        lblDespachoA.setText("Despacho a");
        panelDespacho.add(lblDespachoA, new AbsoluteConstraints(18, 9, -1, -1));
        panelDespacho.add(txtDespachoA, new AbsoluteConstraints(153, 9, 315, -1));
        panelMasDatos.add(panelDespacho);
        panelOrdenCompra.setLayout(new AbsoluteLayout());
        lblOrdenCompra.setText("Orden de Compra");
        panelOrdenCompra.add(lblOrdenCompra, new AbsoluteConstraints(18, 9, -1, -1));
        panelOrdenCompra.add(txtOrdenCompra, new AbsoluteConstraints(153, 9, 110, -1));
        panelMasDatos.add(panelOrdenCompra);
        panelPeriodoContable.setLayout(new AbsoluteLayout());
        lblPeriodoContable.setText("Per\u00edodo Contable");
        panelPeriodoContable.add(lblPeriodoContable, new AbsoluteConstraints(18, 9, -1, -1));
        txtPeriodoContable.setEditable(false);
        panelPeriodoContable.add(txtPeriodoContable, new AbsoluteConstraints(153, 9, 144, -1));
        browseButton.setText("...");
        browseButton.addActionListener(this);
        panelPeriodoContable.add(browseButton, new AbsoluteConstraints(297, 9, 45, -1));
        panelMasDatos.add(panelPeriodoContable);
        panelSucursal.setLayout(new AbsoluteLayout());
        lblSucursal.setText("Sucursal");
        panelSucursal.add(lblSucursal, new AbsoluteConstraints(18, 9, -1, -1));
        txtSucursal.setEditable(false);
        panelSucursal.add(txtSucursal, new AbsoluteConstraints(153, 9, 144, -1));
        btnBuscarSucursal.setText("...");
        btnBuscarSucursal.addActionListener(this);
        panelSucursal.add(btnBuscarSucursal, new AbsoluteConstraints(297, 9, 45, -1));
        panelMasDatos.add(panelSucursal);
        panelVendedor.setLayout(new AbsoluteLayout());
        lblVendedor.setText("Vendedor");
        panelVendedor.add(lblVendedor, new AbsoluteConstraints(18, 9, -1, -1));
        txtVendedor.setEditable(false);
        panelVendedor.add(txtVendedor, new AbsoluteConstraints(153, 9, 315, -1));
        btnBuscarVendedor.setText("...");
        btnBuscarVendedor.addActionListener(this);
        panelVendedor.add(btnBuscarVendedor, new AbsoluteConstraints(468, 9, -1, -1));
        panelMasDatos.add(panelVendedor);
        panelMasDatosTab.add(panelMasDatos);
        // Required by the null layout of panelMasDatosTab: 603 by 333 pixels at (81, 54).
        panelMasDatos.setBounds(81, 54, 603, 333);
        tabsPrincipal.addTab("M\u00e1s Datos", panelMasDatosTab);
        panelActualizacionStock.setLayout(new AbsoluteLayout());
        lblSalidasBodega.setText("SALIDAS de \u00cdtems de BODEGA :");
        panelActualizacionStock.add(lblSalidasBodega, new AbsoluteConstraints(18, 18, -1, -1));
        lblExistencias.setText("Existencias del detalle :");
        panelActualizacionStock.add(lblExistencias, new AbsoluteConstraints(531, 18, -1, -1));
        // Four rows that have no columns, so the table shows nothing. getRowCount still reports 4
        // until the model is replaced.
        tablaSalidas.setModel(new DefaultTableModel(new Object[][]{new Object[0], new Object[0], new Object[0], new Object[0]},
                new String[0]));
        // Only the outgoing-stock table gets a mouse listener. The stock-levels table beside it
        // does not.
        tablaSalidas.addMouseListener(this);
        scrollSalidas.setViewportView(tablaSalidas);
        panelActualizacionStock.add(scrollSalidas, new AbsoluteConstraints(18, 36, 486, 270));
        // Same shape as the outgoing-stock model: four rows, no columns.
        tablaExistencias.setModel(new DefaultTableModel(new Object[][]{new Object[0], new Object[0], new Object[0], new Object[0]},
                new String[0]));
        scrollExistencias.setViewportView(tablaExistencias);
        panelActualizacionStock.add(scrollExistencias, new AbsoluteConstraints(531, 36, 171, 270));
        emptyLabel.setForeground(new Color(255, 0, 0));
        emptyLabel.setText("EL STOCK ACTUAL ES INSUFICIENTE");
        panelActualizacionStock.add(emptyLabel, new AbsoluteConstraints(513, 387, -1, -1));
        panelAgregarProducto.setLayout(new FlowLayout(2));
        lblProducto.setText("Producto:");
        panelAgregarProducto.add(lblProducto);
        addProductButton.setText("Agregar");
        addProductButton.addActionListener(this);
        panelAgregarProducto.add(addProductButton);
        btnModificarCantidad.setText("Modificar Cantidad");
        btnModificarCantidad.addActionListener(this);
        panelAgregarProducto.add(btnModificarCantidad);
        btnQuitar.setText("Quitar");
        btnQuitar.addActionListener(this);
        panelAgregarProducto.add(btnQuitar);
        btnQuitarTodos.setText("Quitar Todos");
        btnQuitarTodos.addActionListener(this);
        panelAgregarProducto.add(btnQuitarTodos);
        lblPaso1Agregar.setText("(1)");
        panelAgregarProducto.add(lblPaso1Agregar);
        panelActualizacionStock.add(panelAgregarProducto, new AbsoluteConstraints(9, 306, 513, 36));
        btnCambiarModo.setText("Cambiar Modo");
        btnCambiarModo.addActionListener(this);
        panelActualizacionStock.add(btnCambiarModo, new AbsoluteConstraints(576, 405, -1, -1));
        panelBodegas.setLayout(new AbsoluteLayout());
        // FlowLayout(0) is left alignment, so the "..." button comes first and its caption follows
        // to the right.
        panelOtraBodega.setLayout(new FlowLayout(0));
        btnBuscarBodega.setText("...");
        btnBuscarBodega.addActionListener(this);
        panelOtraBodega.add(btnBuscarBodega);
        lblUsarOtraBodega.setText("Usar otra bodega en primera instancia (2)");
        panelOtraBodega.add(lblUsarOtraBodega);
        panelBodegas.add(panelOtraBodega, new AbsoluteConstraints(0, 0, 387, 27));
        btnLimpiarBodegaEntrada.setText("x");
        btnLimpiarBodegaEntrada.addActionListener(this);
        panelBodegas.add(btnLimpiarBodegaEntrada, new AbsoluteConstraints(414, 81, -1, -1));
        txtBodegaEntrada.setEditable(false);
        panelBodegas.add(txtBodegaEntrada, new AbsoluteConstraints(234, 81, 126, -1));
        lblRedistribuir.setText("Para redistribuir las cantidades salientes desde bodegas, haga doble click en producto. (3)");
        panelBodegas.add(lblRedistribuir, new AbsoluteConstraints(9, 45, -1, -1));
        lblBodegaEntrada.setText("(4) Bodega entrada Productos devueltos:");
        panelBodegas.add(lblBodegaEntrada, new AbsoluteConstraints(9, 81, -1, -1));
        btnBuscarBodegaEntrada.setText("...");
        btnBuscarBodegaEntrada.addActionListener(this);
        panelBodegas.add(btnBuscarBodegaEntrada, new AbsoluteConstraints(360, 81, -1, -1));
        panelActualizacionStock.add(panelBodegas, new AbsoluteConstraints(9, 342, 495, 108));
        // Tab index 3. It follows "Más Datos" and comes before "Pago".
        tabsPrincipal.addTab("Actualizaci\u00f3n de Stock", panelActualizacionStock);
        panelPago.setLayout(new AbsoluteLayout());
        lblCliente.setText("TOTAL EFECTIVO");
        panelPago.add(lblCliente, new AbsoluteConstraints(468, 351, -1, -1));
        lblTotalOtrasFormas.setText("TOTAL OTRAS FORMAS");
        panelPago.add(lblTotalOtrasFormas, new AbsoluteConstraints(468, 378, -1, -1));
        lblTotalAPagar.setText("TOTAL A PAGAR");
        panelPago.add(lblTotalAPagar, new AbsoluteConstraints(468, 405, -1, -1));
        txtTotalEfectivo.setEditable(false);
        txtTotalEfectivo.setHorizontalAlignment(4);
        panelPago.add(txtTotalEfectivo, new AbsoluteConstraints(621, 351, 81, -1));
        txtTotalOtrasFormas.setEditable(false);
        txtTotalOtrasFormas.setHorizontalAlignment(4);
        panelPago.add(txtTotalOtrasFormas, new AbsoluteConstraints(621, 378, 81, -1));
        txtTotalAPagar.setEditable(false);
        txtTotalAPagar.setHorizontalAlignment(4);
        panelPago.add(txtTotalAPagar, new AbsoluteConstraints(621, 405, 81, -1));
        lblSimboloTotalEfectivo.setText("$");
        panelPago.add(lblSimboloTotalEfectivo, new AbsoluteConstraints(612, 351, -1, -1));
        lblSimboloTotalOtrasFormas.setText("$");
        panelPago.add(lblSimboloTotalOtrasFormas, new AbsoluteConstraints(612, 378, -1, -1));
        lblSimboloTotal.setText("$");
        panelPago.add(lblSimboloTotal, new AbsoluteConstraints(612, 405, -1, -1));
        // Starts with four rows of four null cells under generic headers. Code that counts rows
        // before the model is replaced sees 4, not 0.
        tablaPagos.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null},
                {null, null, null, null}, {null, null, null, null}},
                new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
        // Keys pressed in the payments table reach this dialog's key handlers.
        tablaPagos.addKeyListener(this);
        scrollPagos.setViewportView(tablaPagos);
        panelPago.add(scrollPagos, new AbsoluteConstraints(18, 108, 684, 108));
        panelBotones.setLayout(new FlowLayout(2));
        lblAgregarPago.setText("-> AGREGAR : ");
        panelBotones.add(lblAgregarPago);
        btnEfectivoJusto.setText("EFECTIVO JUSTO");
        btnEfectivoJusto.setToolTipText("deja pagado s\u00f3lo con efectivo, valor total justo.");
        btnEfectivoJusto.addActionListener(this);
        panelBotones.add(btnEfectivoJusto);
        btnAnterior.setText("EFECTIVO");
        btnAnterior.addActionListener(this);
        panelBotones.add(btnAnterior);
        btnCheque.setText("CHEQUE");
        btnCheque.addActionListener(this);
        panelBotones.add(btnCheque);
        btnValeVista.setText("VALE VISTA");
        btnValeVista.addActionListener(this);
        panelBotones.add(btnValeVista);
        btnTarjetaCredito.setText("TARJ.CR\u00c9DITO");
        btnTarjetaCredito.addActionListener(this);
        panelBotones.add(btnTarjetaCredito);
        btnCliente.setText("TARJ.D\u00c9BITO");
        btnCliente.addActionListener(this);
        panelBotones.add(btnCliente);
        btnDocumento.setText("TRANSFERENCIA");
        btnDocumento.addActionListener(this);
        panelBotones.add(btnDocumento);
        btnOtro.setText("OTRO");
        btnOtro.addActionListener(this);
        panelBotones.add(btnOtro);
        panelPago.add(panelBotones, new AbsoluteConstraints(0, 252, 711, 63));
        lblPagos.setForeground(new Color(0, 0, 255));
        lblPagos.setText("PAGOS :");
        panelPago.add(lblPagos, new AbsoluteConstraints(18, 90, -1, -1));
        // Font style 1 is BOLD. The same style is used on every Tahoma label below.
        lblMontoBoleta.setFont(new Font("Tahoma", 1, 18));
        lblMontoBoleta.setText("MONTO BOLETA :  $ 25.000");
        panelPago.add(lblMontoBoleta, new AbsoluteConstraints(243, 54, -1, -1));
        lblComentarioPago.setText("COMENTARIO");
        panelPago.add(lblComentarioPago, new AbsoluteConstraints(99, 225, -1, -1));
        panelPago.add(txtComentarioPago, new AbsoluteConstraints(189, 225, 513, -1));
        panelVuelto.setBorder(BorderFactory.createTitledBorder("Detalle Vuelto Efectivo"));
        panelVuelto.setLayout(new AbsoluteLayout());
        lblPagaCon.setText("PAGA CON");
        panelVuelto.add(lblPagaCon, new AbsoluteConstraints(27, 27, -1, -1));
        lblSuVuelto.setFont(new Font("Tahoma", 1, 11));
        lblSuVuelto.setText("SU VUELTO");
        panelVuelto.add(lblSuVuelto, new AbsoluteConstraints(27, 54, -1, -1));
        lblSimboloPagaCon.setText("$");
        panelVuelto.add(lblSimboloPagaCon, new AbsoluteConstraints(108, 27, -1, -1));
        lblSimboloVuelto.setText("$");
        panelVuelto.add(lblSimboloVuelto, new AbsoluteConstraints(108, 54, -1, -1));
        txtPagaCon.setEditable(false);
        txtPagaCon.setHorizontalAlignment(4);
        panelVuelto.add(txtPagaCon, new AbsoluteConstraints(117, 27, 81, -1));
        txtVuelto.setEditable(false);
        txtVuelto.setHorizontalAlignment(4);
        panelVuelto.add(txtVuelto, new AbsoluteConstraints(117, 54, 81, -1));
        panelPago.add(panelVuelto, new AbsoluteConstraints(135, 342, 216, 90));
        btnImprimirTicket.setText("Imprimir Ticket");
        btnImprimirTicket.addActionListener(this);
        panelPago.add(btnImprimirTicket, new AbsoluteConstraints(18, 414, -1, -1));
        // Tab index 4.
        tabsPrincipal.addTab("Pago", panelPago);
        panelImpresion.setLayout(new AbsoluteLayout());
        txtNumeroBoleta.setHorizontalAlignment(4);
        panelImpresion.add(txtNumeroBoleta, new AbsoluteConstraints(522, 81, 72, -1));
        btnAgregarItemAlt.setText("Imprimir");
        btnAgregarItemAlt.addActionListener(this);
        panelImpresion.add(btnAgregarItemAlt, new AbsoluteConstraints(522, 261, -1, -1));
        lblPasoNumero.setForeground(new Color(0, 0, 255));
        lblPasoNumero.setText("PASO 1: Ingresar el N\u00daMERO de la Boleta");
        panelImpresion.add(lblPasoNumero, new AbsoluteConstraints(423, 36, -1, -1));
        lblPasoGuardar.setForeground(new Color(0, 0, 255));
        lblPasoGuardar.setText("PASO 2: GUARDAR");
        panelImpresion.add(lblPasoGuardar, new AbsoluteConstraints(423, 126, -1, -1));
        addClientButton.setText("Guardar");
        addClientButton.addActionListener(this);
        panelImpresion.add(addClientButton, new AbsoluteConstraints(522, 162, -1, -1));
        btnCorregir.setText("Corregir...");
        btnCorregir.addActionListener(this);
        panelImpresion.add(btnCorregir, new AbsoluteConstraints(594, 81, -1, -1));
        lblPaso4Pago.setForeground(new Color(0, 0, 255));
        lblPaso4Pago.setText("PASO 4: Registrar Pago?");
        panelImpresion.add(lblPaso4Pago, new AbsoluteConstraints(423, 315, -1, -1));
        lblPasoImprimir.setForeground(new Color(0, 0, 255));
        lblPasoImprimir.setText("PASO 3: IMPRIMIR");
        panelImpresion.add(lblPasoImprimir, new AbsoluteConstraints(423, 216, -1, -1));
        cashCheck.setText("No incluir los C\u00d3DIGOS de productos");
        // Fires on both checking and unchecking, and also when code calls setSelected, so the
        // handler runs even for state set from code.
        cashCheck.addItemListener(this);
        panelImpresion.add(cashCheck, new AbsoluteConstraints(423, 234, -1, -1));
        panelRegistrarPago.setLayout(new FlowLayout(2));
        btnPagoEfectivo.setText("Efectivo");
        btnPagoEfectivo.addActionListener(this);
        panelRegistrarPago.add(btnPagoEfectivo);
        addLineButton.setText("Cheque");
        addLineButton.addActionListener(this);
        panelRegistrarPago.add(addLineButton);
        btnPagoTarjetaCredito.setText("TC");
        btnPagoTarjetaCredito.addActionListener(this);
        panelRegistrarPago.add(btnPagoTarjetaCredito);
        btnPagoTarjetaDebito.setText("TD");
        btnPagoTarjetaDebito.addActionListener(this);
        panelRegistrarPago.add(btnPagoTarjetaDebito);
        btnPagoOtro.setText("Otro");
        btnPagoOtro.addActionListener(this);
        panelRegistrarPago.add(btnPagoOtro);
        panelImpresion.add(panelRegistrarPago, new AbsoluteConstraints(369, 351, 351, 36));
        // FlowLayout(2, 5, 0): right aligned with no vertical gap, so the text fits the 27-pixel
        // slot.
        panelSonMonto.setLayout(new FlowLayout(2, 5, 0));
        amountInWordsLabel.setFont(new Font("Tahoma", 1, 12));
        amountInWordsLabel.setText("(son: $)");
        panelSonMonto.add(amountInWordsLabel);
        panelImpresion.add(panelSonMonto, new AbsoluteConstraints(567, 315, 153, 27));
        // Left aligned, so the saved-payment message starts at the left of its 252-pixel slot.
        panelPagoGuardado.setLayout(new FlowLayout(0));
        lblMensajePago.setFont(new Font("Tahoma", 1, 11));
        lblMensajePago.setForeground(new Color(0, 201, 0));
        lblMensajePago.setText("Pago Guardado con ID ..");
        panelPagoGuardado.add(lblMensajePago);
        panelImpresion.add(panelPagoGuardado, new AbsoluteConstraints(468, 387, 252, 27));
        chkImprimirAlGuardar.setText("Imprimir de inmediato al Guardar");
        panelImpresion.add(chkImprimirAlGuardar, new AbsoluteConstraints(450, 189, -1, -1));
        btnCambiarPago.setText("Cambiar a Pago SIN TARJETA");
        btnCambiarPago.addActionListener(this);
        panelImpresion.add(btnCambiarPago, new AbsoluteConstraints(378, 414, -1, -1));
        panelSuVuelto.setLayout(new FlowLayout(2, 0, 5));
        lblSuVueltoMonto.setFont(new Font("Tahoma", 1, 11));
        lblSuVueltoMonto.setText("SU VUELTO:  $ 20.000");
        panelSuVuelto.add(lblSuVueltoMonto);
        panelImpresion.add(panelSuVuelto, new AbsoluteConstraints(576, 414, 144, 27));
        lblComprobanteElectronico.setFont(new Font("Tahoma", 1, 11));
        lblComprobanteElectronico.setText("COMPROBANTE PAGO ELECTR\u00d3NICO");
        panelImpresion.add(lblComprobanteElectronico, new AbsoluteConstraints(468, 288, -1, -1));
        changeLabel.setFont(new Font("Tahoma", 1, 11));
        changeLabel.setForeground(new Color(255, 0, 0));
        changeLabel.setText("<HTML><U>CONEXI\u00d3N INTERRUMPIDA...</U></YHTML>");
        // The label is drawn as underlined HTML text, and this mouse listener is the only way a
        // click on it reaches the dialog.
        changeLabel.addMouseListener(this);
        panelImpresion.add(changeLabel, new AbsoluteConstraints(531, 144, -1, -1));
        panelCasoPruebas.setLayout(new AbsoluteLayout());
        panelCasoPruebas.add(txtCasoPruebas, new AbsoluteConstraints(9, 27, 81, -1));
        lblCasoPruebas.setText("caso pruebas");
        panelCasoPruebas.add(lblCasoPruebas, new AbsoluteConstraints(18, 9, -1, -1));
        panelImpresion.add(panelCasoPruebas, new AbsoluteConstraints(639, 207, 99, 54));
        panelPreview.setBorder(BorderFactory.createTitledBorder(null, "Preview", 0, 0, null, new Color(0, 0, 255)));
        // cards: "normal" for the printed boleta, "elec" for the electronic one
        panelPreview.setLayout(new CardLayout());
        panelPreviewNormal.setLayout(new BorderLayout());
        // CardLayout shows the first card added until show() is called, so "normal" is visible
        // initially. show() with a name other than "normal" or "elec" leaves the current card in
        // place.
        panelPreview.add(panelPreviewNormal, "normal");
        panelPreviewElectronica.setLayout(new BorderLayout());
        panelPreview.add(panelPreviewElectronica, "elec");
        panelImpresion.add(panelPreview, new AbsoluteConstraints(9, 9, 360, 432));
        // Tab index 5, the last tab.
        tabsPrincipal.addTab("Impresi\u00f3n", panelImpresion);
        // The tab pane starts one pixel above its parent, at y -1, and is 480 pixels high. The
        // navigation bar below overlaps its bottom edge slightly, at y 477.
        panelPrincipal.add(tabsPrincipal, new AbsoluteConstraints(5, -1, 747, 480));
        documentTypeLabel.setText("Modalidad...");
        panelPrincipal.add(documentTypeLabel, new AbsoluteConstraints(30, 490, -1, -1));
        panelBotonesNavegacion.setLayout(new FlowLayout(2));
        btnGenerarOrdenDespacho.setText("Generar O.Desp.");
        btnGenerarOrdenDespacho.addActionListener(this);
        panelBotonesNavegacion.add(btnGenerarOrdenDespacho);
        // A label holding only spaces. It separates "Generar O.Desp." from the navigation buttons,
        // since FlowLayout has no other spacer here.
        lblEspacio.setText("          ");
        panelBotonesNavegacion.add(lblEspacio);
        btnListo.setText("Listo!");
        btnListo.addActionListener(this);
        panelBotonesNavegacion.add(btnListo);
        backButton.setText("< Atr\u00e1s");
        backButton.addActionListener(this);
        panelBotonesNavegacion.add(backButton);
        btnFocoPago.setText("Siguiente >");
        btnFocoPago.addActionListener(this);
        panelBotonesNavegacion.add(btnFocoPago);
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);
        panelBotonesNavegacion.add(btnCancelar);
        panelPrincipal.add(panelBotonesNavegacion, new AbsoluteConstraints(221, 477, 531, 30));
        // This 756 by 513 box is the only size given to the content pane. pack() uses it as the
        // dialog's content size.
        getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 756, 513));
        // Must follow every add above. pack() computes the window size from the finished layout,
        // so components added after it would not be accounted for.
        pack();
    }

}
