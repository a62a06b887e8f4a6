/*
 * Runs a four-step Swing dialog that builds, saves, prints, emails and records payment for one
 * purchase order at a time. A single `PurchaseOrder` in `d_doc` and the step index `d_paso` are
 * shared by every handler. Each handler changes the order or a status flag, then calls
 * `actualizarTotales` (totals plus line table) and `actualizarEstadoBotones` (enabled and visible
 * state). `avanzarPaso` checks the current step before moving on; `guardarOrden` sends the order
 * and its linked quote-request references to the remote catalog service and then asks for
 * approval. An order can also be seeded from quote requests, quotes, sales notes or an earlier
 * order, which first resets the dialog through `reiniciarOrden`.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own listener for every widget. Each listener method compares the event source
 * by identity and forwards to one private handler. A widget registered with `this` but missing
 * from those checks gets no reaction.
 */
public class OrdenCompraDialog extends javax.swing.JDialog implements ActionListener,
    ItemListener, KeyListener, MouseListener, MouseMotionListener, WindowListener
{
    /**
     * 0: proveedor, 1: detalles, 2: más datos, 3: impresión
     */
    private int d_paso = 0;
    /**
     * Set to 3 on every reset and passed unchanged to each line editor dialog opened from here.
     */
    private int d_moneda_default;

    /**
     * Set when a save ends in a `RemoteException`. While it is set, the red label shows and back,
     * next, cancel and ready are disabled. A successful save or a reset clears it.
     */
    private boolean d_documento_indicado_anulado = false;

    /**
     * The supplier currently loaded. `cargarProveedor` replaces it and `limpiarProveedor` swaps in
     * an empty instance. Its `id` feeds the branch list, the supplier editor and the address
     * display.
     */
    private facturacion.ent.Supplier2 d_datos_ins = new facturacion.ent.Supplier2();
    /**
     * A null value means the head-office address from `d_datos_ins` is used; otherwise this
     * branch's address is used. It is passed to `InvoiceHelper` when leaving step 0, so the choice
     * made in step 0 is the one copied into the order.
     */
    private reutil.Sucursal d_branch;
    /**
     * Replaced by a new object on each reset and by the loaded object when an earlier order is
     * reused. Handlers read and write its public fields directly instead of keeping copies in the
     * widgets.
     */
    private facturacion.ent.PurchaseOrder d_doc;
    /**
     * Created once with the preview panel and the format from the settings. Its `config` supplies
     * the defaults that each reset copies into the new order.
     */
    private PurchaseOrderPrinter d_ppp;

    /**
     * Read only when finishing in step 3: if neither this nor `d_emitido_por_email` is set, the
     * user is asked to confirm.
     */
    private boolean d_fue_impreso = false;
    private boolean d_emitido_por_email = false;
    /**
     * When true, the path text field stays hidden even though the email label is shown.
     */
    private boolean d_ruta_en_portapapeles = false;
    /**
     * Once true, back, cancel, ready and save are disabled, and email, print, payment and TERMINAR
     * are enabled in step 3.
     */
    private boolean d_guardada = false;

    // SC enlazadas
    private Vector d_solicitudes = new Vector<>();
    /**
     * Default payment condition from the settings; each reset copies its id and description into
     * the new order.
     */
    private facturacion.ent.PaymentCondition d_pay_cond;
    /** Se modifica una OC anterior */
    private boolean d_modificar_anterior = false;
    /**
     * Controls the visibility of the payment-saved label in step 3; it is set after either payment
     * dialog returns a saved payment.
     */
    private boolean d_pago_hecho = false;

    /**
     * Loaded once during setup and never reloaded. `reiniciarOrden` reads its currency flags, so
     * it must be set before the first reset.
     */
    private facturacion.ent.CompanySettings d_firma;

    /**
     * Every widget below is created in `construirInterfaz`. Any method that touches a widget must
     * run after that call.
     */
    private JButton btnAtras;
    private JButton btnSeleccionarBodega;
    private JButton btnBuscarProveedor;
    private JButton btnCancelar;
    private JButton btnCasaMatriz;
    private JButton btnSeleccionarCentroCosto;
    private JButton btnVerDatosProveedor;
    private JButton btnSeleccionarContacto;
    private JButton btnAgregarDescuento;
    private JButton btnFechaEmision;
    private JButton btnFechaEntrega;
    private ButtonGroup grupoBotones1;
    private ButtonGroup grupoBotones2;
    private JButton btnGuardar;
    private JButton btnEnviarEmail;
    private JButton btnImprimir;
    private JButton btnListo;
    private JButton btnPaginaSiguiente;
    private JButton btnHacerDesde;
    private JButton btnMenuDetalles;
    private JButton btnPaginaAnterior;
    private JButton btnMoneda;
    private JButton btnNuevoProveedor;
    private JButton btnPagoCheque;
    private JButton btnPagoOtro;
    private JButton btnAgregarProducto;
    private JButton btnQuitarBodega;
    private JButton btnQuitarFechaEntrega;
    private JButton btnQuitarSolicitante;
    private JButton btnAgregarRecargo;
    private JButton btnSiguiente;
    private JButton btnSeleccionarSolicitante;
    private JButton btnSucursal;
    private JButton btnAgregarItemLibre;
    private JCheckBox chkCompraPorDefecto;
    private JCheckBox chkCodigoPrincipal;
    private JCheckBox chkCodigoProveedor;
    private JCheckBox chkEntregaInmediata;
    private JCheckBox chkMonedaConfirmada;
    private JCheckBox chkPreciosConIva;
    private JLabel lblPaso1;
    private JLabel lblAgregar;
    private JLabel lblPasoEnviar;
    private JLabel lblRut;
    private JLabel lblNombre;
    private JLabel lblNombreCorto;
    private JLabel lblEmision;
    private JLabel lblRecargoGlobal;
    private JLabel lblPasoPago;
    private JLabel lblHacerDesde;
    private JLabel lblObservaciones;
    private JLabel lblExento;
    private JLabel lblPasoGuardar;
    private JLabel lblImpuestos;
    private JLabel lblPaso2;
    private JLabel lblNeto;
    private JLabel lblIva;
    private JLabel lblTotal;
    private JPanel panelDatosOrden;
    private JPanel panelNotas;
    private JPanel panelPaginas;
    private JPanel panelDetalles;
    private JPanel panelEspaciador;
    private JPanel panelPreciosIva;
    private JPanel panelHacerDesde;
    private JPanel panelCodigos;
    private JPanel panelTotales;
    private JPanel panelPagos;
    private JPanel panelPrincipal;
    private JPanel panelDatosProveedor;
    private JPanel panelImpresion;
    private JPanel panelDireccion;
    private JPanel panelProveedor;
    private JPanel panelBotones;
    private JScrollPane scrollObservaciones;
    private JScrollPane scrollNotas;
    private JPopupMenu.Separator separadorMenuDetalles;
    private JTabbedPane tabsDetalles;
    private JLabel lblContacto;
    private JLabel lblFechaEntrega;
    private JLabel lblFlechaMatriz;
    private JLabel lblCentroCosto;
    private JLabel lblBodega;
    private JLabel lblComuna;
    private JLabel lblCondicionPago;
    private JLabel lblCondicionEntrega;
    private JLabel lblCotizacion;
    private JLabel lblLugarEntrega;
    private JLabel lblSolicitante;
    private JLabel lblEmailContacto;
    private JLabel lblFonoContacto;
    private JLabel lblDepartamento;
    private JLabel lblDescuentoGlobal;
    private JLabel lblDireccion;
    private JLabel lblFonos;
    private JLabel lblPagoGuardado;
    private JLabel lblMoneda;
    private JLabel lblPagina;
    private JLabel lblOrdenGuardada;
    private JLabel lblConexionInterrumpida;
    private JLabel lblUbicacionArchivo;
    private JLabel lblFlechaSucursal;
    private JMenuItem mitCotizacion;
    private JMenuItem mitNotaVenta;
    private JMenuItem mitOtraOrdenNueva;
    private JMenuItem mitOtraOrdenModificar;
    private JMenuItem mitSolicitudCotizacion;
    private JMenuItem mitMoverAbajo;
    private JMenuItem mitMoverArriba;
    private JMenuItem mitUsarCodigoBarra;
    private JPopupMenu popupHacerDesde;
    private JPanel panelAgregar;
    private JPanel panelContacto;
    private JPanel panelBodega;
    private JPanel panelCentroCosto;
    private JPanel panelCondicionEntrega;
    private JPanel panelCondicionPago;
    private JPanel panelCotizacion;
    private JPanel panelDepartamento;
    private JPanel panelEmailContacto;
    private JPanel panelFechaEntrega;
    private JPanel panelFechaEmision;
    private JPanel panelFonoContacto;
    private JPanel panelLugarEntrega;
    private JPanel panelSolicitante;
    private JPanel panelMasDatos;
    private JPanel panelMasDatosContenedor;
    private JPanel panelPreview;
    private JTabbedPane tabsPasos;
    private JPopupMenu popupDetalles;
    private ButtonGroup grupoBotones3;
    private JScrollPane scrollDetalles;
    private JTable tablaDetalles;
    private JTextField txtBodega;
    private JTextField txtCentroCosto;
    private JTextArea txtNotas;
    private JTextField txtComuna;
    private JTextField txtCondicionEntrega;
    private JTextField txtCondicionPago;
    private JTextField txtContacto;
    private JTextField txtCotizacion;
    private JTextField txtDepartamento;
    private JTextField txtDescuentoGlobal;
    private JTextArea txtObservaciones;
    private JTextField txtDireccion;
    private JTextField txtEmailContacto;
    private JTextField txtExento;
    private JTextField txtFechaEmision;
    private JTextField txtFechaEntrega;
    private JTextField txtFono1;
    private JTextField txtFono2;
    private JTextField txtFonoContacto;
    private JTextField txtImpuestos;
    private JTextField txtIva;
    private JTextField txtLugarEntrega;
    private JTextField txtMoneda;
    private JTextField txtNeto;
    private JTextField txtNombreProveedor;
    private JTextField txtNombreCorto;
    private JTextField txtUbicacionArchivo;
    private JTextField txtRecargoGlobal;
    private JTextField txtRut;
    private JTextField txtSolicitante;
    private JTextField txtTotal;

    /**
     * All setup runs inside the constructor. If the settings cannot be read, the dialog is
     * disposed instead of being shown.
     */
    public OrdenCompraDialog(javax.swing.JFrame owner, boolean modal) {
        super(owner, modal);
        if (!inicializarSinSolicitudes()) {
            dispose();
            return;
        }
    }

    /**
     * `solicitudes_enlazar` holds `Integer` quote-request numbers, which
     * `cargarSolicitudesCotizacion` casts one by one. If any of them fails to load, the dialog is
     * disposed.
     */
    public OrdenCompraDialog(javax.swing.JDialog owner, boolean modal, Vector solicitudes_enlazar) {
        super(owner, modal);
        if (!inicializarConSolicitudes(solicitudes_enlazar)) {
            dispose();
            return;
        }
    }

    /**
     * An empty vector makes the shared setup skip all quote-request linking.
     */
    private boolean inicializarSinSolicitudes() {
        // inicia sin S.C.s
        return inicializarConSolicitudes(new Vector());
    }

    /**
     * The setup order matters. The widgets must exist before the selection listener and the
     * centring. The settings must exist before the printer is built. The printer and settings must
     * exist before `reiniciarOrden`, which reads both. Returns false on any failure, after the
     * dialog has already been disposed.
     */
    private boolean inicializarConSolicitudes(Vector solicitudes_enlazar) {
        construirInterfaz();
        // The selection listener is attached before any order is loaded, so selection changes
        // caused by later table refills also reach it.
        tablaDetalles.getSelectionModel().addListSelectionListener(new ListSelectionHandler(this));
        UtilI.centerPanel(panelMasDatos, panelMasDatosContenedor);

        try {
            // Without settings there is no payment condition, price list or print format, so setup
            // cannot go on.
            d_firma = AppContext.DataAccess.obtenerConfiguracionOrdenCompra(AppContext.Session);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            dispose();
            return false;
        }

        d_pay_cond = d_firma.condicionPago;

        // Writes a static field, so the price list becomes visible to every other user of
        // `DocumentTypes`, not just this dialog.
        facturacion.ent.DocumentTypes.listaPreciosActual = d_firma.listaPrecios;
        // The printer draws its preview into `panelPreview`, which `construirInterfaz` has already
        // created and placed in the printing tab.
        d_ppp = new PurchaseOrderPrinter(this, panelPreview, d_firma.formatoOrdenCompra);

        // Creates the first empty order. Its format id and code flags come from the printer config
        // that was just built.
        reiniciarOrden();

        if (solicitudes_enlazar.size() > 0) {
            // With linked quote requests the order is always a new one, so the option to load an
            // earlier order for modification is hidden.
            mitOtraOrdenModificar.setVisible(false);
            if (!cargarSolicitudesCotizacion(solicitudes_enlazar)) {
                dispose();
                return false;
            }
        }

        // The window is shown only after settings, the empty order and any linked requests are in
        // place.
        UtilI.showWindow(this);
        return true;
    }

    /**
     * Controla botones y estados de la interfaz según el paso y el estado de la orden.
     */
    final void actualizarEstadoBotones() {
        // Back needs at least step 1 and an unsaved order. Cancel, view supplier, head office and
        // branch all need a supplier name. Next needs a supplier name in steps 0 and 1. For
        // example, at step 0 with no supplier chosen, Next stays disabled.
        btnAtras.setEnabled((d_paso >= 1) && (!d_guardada));
        btnCancelar.setEnabled((txtNombreProveedor.getText().length() != 0) && (!d_guardada));
        btnVerDatosProveedor.setEnabled((txtNombreProveedor.getText().length() != 0));
        btnSiguiente.setEnabled((d_paso > 1) || (txtNombreProveedor.getText().length() != 0));
        btnListo.setEnabled((d_paso >= 1) && (!d_guardada));
        btnCasaMatriz.setEnabled((txtNombreProveedor.getText().length() != 0));
        btnSucursal.setEnabled((txtNombreProveedor.getText().length() != 0));

        // sólo queda habilitada la pestaña del paso actual
        for (int i = 0; i <= 3; i++) {
            tabsPasos.setEnabledAt(i, false);
        }
        // Only the current step's tab is clickable, so the user can move between steps only
        // through the buttons. This keeps each step's checks in `avanzarPaso`.
        tabsPasos.setEnabledAt(d_paso, true);
        tabsPasos.setSelectedIndex(d_paso);

        // Save, email, print and payment buttons change only in the step-3 branch. In steps 0 to 2
        // they keep whatever state they had, but they live on the printing tab, which is disabled
        // then.
        if (d_paso < 3) {
            btnSiguiente.setText("Siguiente >");
        } else {
            btnGuardar.setEnabled(!d_guardada);
            btnEnviarEmail.setEnabled(d_guardada);
            btnImprimir.setEnabled(d_guardada);
            btnSiguiente.setText("TERMINAR");
            btnSiguiente.setEnabled(d_guardada);
            btnPagoCheque.setEnabled(d_guardada); // pagar, sólo a partir de guardada
            btnPagoOtro.setEnabled(d_guardada); // pagar, sólo a partir de guardada
            lblPagoGuardado.setVisible(d_pago_hecho); // guardado con id
        }

        // Each remove button is enabled only when there is something to remove. For the requester,
        // only ids above 1 count as chosen; the remove handler writes 1 back.
        btnQuitarBodega.setEnabled((d_doc != null) && (d_doc.bodegaId != 0));
        btnQuitarFechaEntrega.setEnabled((d_doc != null) && (d_doc.fechaEntrega != null));
        btnQuitarSolicitante.setEnabled((d_doc != null) && (d_doc.solicitanteId > 1));

        int selectedRow = tablaDetalles.getSelectedRow();
        // For example, with three lines and row 2 selected, up is enabled (2 > 0) and down is
        // disabled (2 < 2 is false). With no selection (-1), both are disabled.
        mitMoverArriba.setEnabled(selectedRow > 0);
        mitMoverAbajo.setEnabled(selectedRow != -1 && selectedRow < d_doc.lines.size() - 1);
        btnQuitarSolicitante.setEnabled(d_doc.solicitanteId > 1);

        // The page index is zero-based. With index 0 of 2 pages, next is enabled (1 < 2) and
        // previous is disabled (1 > 1 is false).
        btnPaginaSiguiente.setEnabled(d_ppp.getPageIndex() + 1 < d_ppp.getPageCount());
        btnPaginaAnterior.setEnabled(d_ppp.getPageIndex() + 1 > 1);

        lblOrdenGuardada.setVisible(d_guardada);
        lblUbicacionArchivo.setVisible(d_emitido_por_email);
        txtUbicacionArchivo.setVisible(d_emitido_por_email && !d_ruta_en_portapapeles);
        lblConexionInterrumpida.setVisible(d_documento_indicado_anulado);

        // After an interrupted save, navigation is blocked. The Save button keeps the state set in
        // the step-3 branch above, so the user can only retry the save.
        if (d_documento_indicado_anulado) {
            btnAtras.setEnabled(false);
            btnSiguiente.setEnabled(false);
            btnCancelar.setEnabled(false);
            btnListo.setEnabled(false);
        }

        // Checked on every refresh. Nothing in this class enables the button again once this check
        // has disabled it.
        if (!reutil.Permiso.ok(2205)) {
            btnAgregarItemLibre.setEnabled(false);
        }
    }

    /**
     * Brings the dialog back to an empty order at step 0 with every status flag cleared, and
     * forgets linked quote requests and the modify-earlier-order mode. The supplier fields are
     * cleared at the end through `limpiarProveedor`.
     */
    private void reiniciarOrden() {
        d_paso = 0;

        d_documento_indicado_anulado = false;

        d_modificar_anterior = false;

        d_solicitudes.clear();

        reutil.Fecha fecha;
        // The issue date survives a reset. If the user chose yesterday for one order, the next
        // order after Cancel or TERMINAR also starts on yesterday.
        if (d_doc != null && d_doc.fecha != null) {
            // misma fecha anterior
            fecha = d_doc.fecha;
        } else {
            fecha = new reutil.Fecha(); // nueva f hoy
        }

        // se hace uno nuevo!
        d_doc = new facturacion.ent.PurchaseOrder();
        d_doc.tipoDocumento = facturacion.ent.DocumentTypes.ORDEN_COMPRA;
        d_doc.fecha = fecha;
        d_doc.formatoId = d_ppp.config.id;
        d_doc.mostrarCodigoPrincipal = d_ppp.config.showInternalCodes;
        d_doc.mostrarCodigoProveedor = d_ppp.config.showSupplierCodes;
        // `setSelected` fires `itemStateChanged` only when the state changes, and the handlers
        // write the same value back into the new order, so the order and the checkboxes stay
        // equal.
        chkCodigoPrincipal.setSelected(d_doc.mostrarCodigoPrincipal == 1);
        chkCodigoProveedor.setSelected(d_doc.mostrarCodigoProveedor == 1);

        // This clears and refills the widgets from the fresh order. The payment condition text is
        // written after it, so that text is not cleared by the general field reset.
        mostrarOrdenCargada();

        d_doc.condicionPagoId = d_pay_cond.id;
        txtCondicionPago.setText(d_pay_cond.description);

        // Currency widgets appear only when the settings say currencies are used. The confirmation
        // checkbox is shown only when confirmation is required, and is always left unchecked so
        // `avanzarPaso` will ask for it.
        lblMoneda.setVisible(d_firma.usaMonedas == 1);
        txtMoneda.setVisible(d_firma.usaMonedas == 1);
        btnMoneda.setVisible(d_firma.usaMonedas == 1);
        chkMonedaConfirmada.setVisible(d_firma.confirmarMoneda == 1);
        chkMonedaConfirmada.setSelected(false);

        d_fue_impreso = false;
        d_emitido_por_email = false;
        d_guardada = false;
        d_pago_hecho = false;

        d_moneda_default = 3;

        // Refreshes the buttons with the step already at 0. `limpiarProveedor` refreshes again
        // once the supplier name is empty, which disables the supplier-dependent buttons.
        actualizarEstadoBotones();

        limpiarProveedor();
    }

    /**
     * Replaces the supplier with an empty one and blanks its widgets. The empty supplier name is
     * what disables cancel, next and the address buttons in the next refresh.
     */
    private void limpiarProveedor() {
        d_datos_ins = new facturacion.ent.Supplier2();
        txtRut.setText("");
        txtNombreProveedor.setText("");
        txtNombreCorto.setText("");
        txtObservaciones.setText("");
        d_branch = null;
        txtDireccion.setText("");
        txtComuna.setText("");
        txtFono1.setText("");
        txtFono2.setText("");
        lblFlechaMatriz.setVisible(false);
        lblFlechaSucursal.setVisible(false);
        chkCompraPorDefecto.setSelected(false);

        actualizarEstadoBotones();
    }

    /**
     * Builds every widget with fixed AbsoluteLayout coordinates and wires each interactive one to
     * this dialog. The four tabs are added in the order that `d_paso` indexes them.
     */
    private void construirInterfaz() {
        grupoBotones1 = new ButtonGroup();
        grupoBotones2 = new ButtonGroup();
        grupoBotones3 = new ButtonGroup();
        popupHacerDesde = new JPopupMenu();
        mitSolicitudCotizacion = new JMenuItem();
        mitCotizacion = new JMenuItem();
        mitNotaVenta = new JMenuItem();
        mitOtraOrdenNueva = new JMenuItem();
        mitOtraOrdenModificar = new JMenuItem();
        popupDetalles = new JPopupMenu();
        mitMoverAbajo = new JMenuItem();
        mitMoverArriba = new JMenuItem();
        separadorMenuDetalles = new JPopupMenu.Separator();
        mitUsarCodigoBarra = new JMenuItem();
        panelPrincipal = new JPanel();
        tabsPasos = new JTabbedPane();
        panelDatosProveedor = new JPanel();
        panelProveedor = new JPanel();
        txtRut = new JTextField();
        txtNombreProveedor = new JTextField();
        lblRut = new JLabel();
        lblNombre = new JLabel();
        lblObservaciones = new JLabel();
        lblNombreCorto = new JLabel();
        txtNombreCorto = new JTextField();
        btnVerDatosProveedor = new JButton();
        scrollObservaciones = new JScrollPane();
        txtObservaciones = new JTextArea();
        lblPaso1 = new JLabel();
        btnNuevoProveedor = new JButton();
        btnBuscarProveedor = new JButton();
        panelDireccion = new JPanel();
        lblDireccion = new JLabel();
        txtDireccion = new JTextField();
        txtComuna = new JTextField();
        lblComuna = new JLabel();
        lblFonos = new JLabel();
        txtFono1 = new JTextField();
        txtFono2 = new JTextField();
        lblFlechaMatriz = new JLabel();
        btnSucursal = new JButton();
        btnCasaMatriz = new JButton();
        lblFlechaSucursal = new JLabel();
        chkCompraPorDefecto = new JCheckBox();
        lblPaso2 = new JLabel();
        panelHacerDesde = new JPanel();
        lblHacerDesde = new JLabel();
        btnHacerDesde = new JButton();
        panelDatosOrden = new JPanel();
        panelFechaEmision = new JPanel();
        lblEmision = new JLabel();
        txtFechaEmision = new JTextField();
        btnFechaEmision = new JButton();
        panelTotales = new JPanel();
        lblNeto = new JLabel();
        lblIva = new JLabel();
        lblTotal = new JLabel();
        txtNeto = new JTextField();
        txtIva = new JTextField();
        txtTotal = new JTextField();
        lblExento = new JLabel();
        txtExento = new JTextField();
        lblImpuestos = new JLabel();
        txtImpuestos = new JTextField();
        lblDescuentoGlobal = new JLabel();
        txtDescuentoGlobal = new JTextField();
        txtRecargoGlobal = new JTextField();
        lblRecargoGlobal = new JLabel();
        btnMoneda = new JButton();
        txtMoneda = new JTextField();
        chkMonedaConfirmada = new JCheckBox();
        lblMoneda = new JLabel();
        panelAgregar = new JPanel();
        lblAgregar = new JLabel();
        btnAgregarProducto = new JButton();
        btnAgregarItemLibre = new JButton();
        btnAgregarDescuento = new JButton();
        btnAgregarRecargo = new JButton();
        btnMenuDetalles = new JButton();
        panelPreciosIva = new JPanel();
        chkPreciosConIva = new JCheckBox();
        tabsDetalles = new JTabbedPane();
        panelDetalles = new JPanel();
        scrollDetalles = new JScrollPane();
        tablaDetalles = new JTable();
        panelNotas = new JPanel();
        scrollNotas = new JScrollPane();
        txtNotas = new JTextArea();
        panelCodigos = new JPanel();
        chkCodigoPrincipal = new JCheckBox();
        chkCodigoProveedor = new JCheckBox();
        panelMasDatosContenedor = new JPanel();
        panelMasDatos = new JPanel();
        panelContacto = new JPanel();
        lblContacto = new JLabel();
        txtContacto = new JTextField();
        btnSeleccionarContacto = new JButton();
        panelEmailContacto = new JPanel();
        lblEmailContacto = new JLabel();
        txtEmailContacto = new JTextField();
        panelFonoContacto = new JPanel();
        lblFonoContacto = new JLabel();
        txtFonoContacto = new JTextField();
        panelBodega = new JPanel();
        lblBodega = new JLabel();
        txtBodega = new JTextField();
        btnSeleccionarBodega = new JButton();
        btnQuitarBodega = new JButton();
        panelCentroCosto = new JPanel();
        lblCentroCosto = new JLabel();
        txtCentroCosto = new JTextField();
        btnSeleccionarCentroCosto = new JButton();
        panelCondicionEntrega = new JPanel();
        lblCondicionEntrega = new JLabel();
        txtCondicionEntrega = new JTextField();
        panelCondicionPago = new JPanel();
        lblCondicionPago = new JLabel();
        txtCondicionPago = new JTextField();
        panelCotizacion = new JPanel();
        lblCotizacion = new JLabel();
        txtCotizacion = new JTextField();
        panelDepartamento = new JPanel();
        lblDepartamento = new JLabel();
        txtDepartamento = new JTextField();
        panelFechaEntrega = new JPanel();
        lblFechaEntrega = new JLabel();
        txtFechaEntrega = new JTextField();
        btnFechaEntrega = new JButton();
        btnQuitarFechaEntrega = new JButton();
        chkEntregaInmediata = new JCheckBox();
        panelLugarEntrega = new JPanel();
        lblLugarEntrega = new JLabel();
        txtLugarEntrega = new JTextField();
        panelSolicitante = new JPanel();
        lblSolicitante = new JLabel();
        txtSolicitante = new JTextField();
        btnSeleccionarSolicitante = new JButton();
        btnQuitarSolicitante = new JButton();
        panelImpresion = new JPanel();
        btnImprimir = new JButton();
        lblPasoGuardar = new JLabel();
        panelPreview = new JPanel();
        btnGuardar = new JButton();
        lblPasoEnviar = new JLabel();
        btnEnviarEmail = new JButton();
        lblUbicacionArchivo = new JLabel();
        txtUbicacionArchivo = new JTextField();
        lblOrdenGuardada = new JLabel();
        panelPaginas = new JPanel();
        lblPagina = new JLabel();
        panelEspaciador = new JPanel();
        btnPaginaAnterior = new JButton();
        btnPaginaSiguiente = new JButton();
        lblPasoPago = new JLabel();
        panelPagos = new JPanel();
        btnPagoCheque = new JButton();
        btnPagoOtro = new JButton();
        lblPagoGuardado = new JLabel();
        lblConexionInterrumpida = new JLabel();
        panelBotones = new JPanel();
        btnListo = new JButton();
        btnAtras = new JButton();
        btnSiguiente = new JButton();
        btnCancelar = new JButton();

        mitSolicitudCotizacion.setText("Solicitud de Cotizaci\u00f3n");
        mitSolicitudCotizacion.addActionListener(this);
        popupHacerDesde.add(mitSolicitudCotizacion);

        mitCotizacion.setText("Cotizaci\u00f3n nuestra");
        mitCotizacion.addActionListener(this);
        popupHacerDesde.add(mitCotizacion);

        mitNotaVenta.setText("Nota de Venta nuestra");
        mitNotaVenta.addActionListener(this);
        popupHacerDesde.add(mitNotaVenta);

        mitOtraOrdenNueva.setText("otra Orden de Compra (hacer nueva)");
        mitOtraOrdenNueva.addActionListener(this);
        popupHacerDesde.add(mitOtraOrdenNueva);

        mitOtraOrdenModificar.setText("otra Orden de Compra (para modificar)");
        mitOtraOrdenModificar.addActionListener(this);
        popupHacerDesde.add(mitOtraOrdenModificar);

        mitMoverAbajo.setText("-> mover detalle hacia abajo");
        mitMoverAbajo.addActionListener(this);
        popupDetalles.add(mitMoverAbajo);

        mitMoverArriba.setText("<- mover detalle hacia arriba");
        mitMoverArriba.addActionListener(this);
        popupDetalles.add(mitMoverArriba);

        popupDetalles.add(separadorMenuDetalles);

        mitUsarCodigoBarra.setText("usar c\u00f3digo de barra como principal en todos los detalles");
        mitUsarCodigoBarra.addActionListener(this);
        popupDetalles.add(mitUsarCodigoBarra);

        // Closing by the window frame does nothing by itself; `formWindowClosing` decides whether
        // to ask and dispose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Orden de Compra");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelPrincipal.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelDatosProveedor.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelProveedor.setBorder(BorderFactory.createTitledBorder(null, "Proveedor Seleccionado", 0, 0, null, new Color(0, 0, 255)));
        panelProveedor.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        txtRut.setEditable(false);
        panelProveedor.add(txtRut, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 36, 108, -1));

        txtNombreProveedor.setEditable(false);
        panelProveedor.add(txtNombreProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 63, 288, -1));

        lblRut.setText("RUT");
        panelProveedor.add(lblRut, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

        lblNombre.setText("Nombre");
        panelProveedor.add(lblNombre, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        lblObservaciones.setText("Observaciones");
        panelProveedor.add(lblObservaciones, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 117, -1, -1));

        lblNombreCorto.setText("Nombre corto");
        panelProveedor.add(lblNombreCorto, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 90, -1, -1));

        txtNombreCorto.setEditable(false);
        panelProveedor.add(txtNombreCorto, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 90, 135, -1));

        btnVerDatosProveedor.setText("ver datos");
        btnVerDatosProveedor.addActionListener(this);
        panelProveedor.add(btnVerDatosProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 18, -1, -1));

        txtObservaciones.setEditable(false);
        txtObservaciones.setLineWrap(true);
        scrollObservaciones.setViewportView(txtObservaciones);

        panelProveedor.add(scrollObservaciones, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 117, 288, 72));

        panelDatosProveedor.add(panelProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, 414, 207));

        lblPaso1.setForeground(new Color(0, 0, 255));
        lblPaso1.setText("1.- SELECCIONE PROVEEDOR");
        panelDatosProveedor.add(lblPaso1, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 153, -1, -1));

        btnNuevoProveedor.setText("NUEVO");
        btnNuevoProveedor.addActionListener(this);
        panelDatosProveedor.add(btnNuevoProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 198, -1, -1));

        btnBuscarProveedor.setText("BUSCAR");
        btnBuscarProveedor.addActionListener(this);
        panelDatosProveedor.add(btnBuscarProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(603, 198, -1, -1));

        panelDireccion.setBorder(BorderFactory.createTitledBorder(null, "Direcci\u00f3n para Orden de Compra", 0, 0, null,
                new Color(0, 0, 255)));
        panelDireccion.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblDireccion.setText("Direcci\u00f3n");
        panelDireccion.add(lblDireccion, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 80, -1, -1));

        txtDireccion.setEditable(false);
        panelDireccion.add(txtDireccion, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 80, 280, -1));

        txtComuna.setEditable(false);
        panelDireccion.add(txtComuna, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 110, 160, -1));

        lblComuna.setText("Comuna");
        panelDireccion.add(lblComuna, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 110, -1, -1));

        lblFonos.setText("Fonos");
        panelDireccion.add(lblFonos, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 140, -1, -1));

        txtFono1.setEditable(false);
        panelDireccion.add(txtFono1, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 140, 110, -1));

        txtFono2.setEditable(false);
        panelDireccion.add(txtFono2, new org.netbeans.lib.awtextra.AbsoluteConstraints(230, 140, 110, -1));

        lblFlechaMatriz.setText("->");
        panelDireccion.add(lblFlechaMatriz, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 40, -1, -1));

        btnSucursal.setText("SUCURSAL");
        btnSucursal.addActionListener(this);
        panelDireccion.add(btnSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 40, -1, -1));

        btnCasaMatriz.setText("CASA MATRIZ");
        btnCasaMatriz.addActionListener(this);
        panelDireccion.add(btnCasaMatriz, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 40, -1, -1));

        lblFlechaSucursal.setText("->");
        panelDireccion.add(lblFlechaSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 40, -1, -1));

        chkCompraPorDefecto.setText("Compra por defecto es aqu\u00ed");
        chkCompraPorDefecto.setEnabled(false);
        panelDireccion.add(chkCompraPorDefecto, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 170, -1, -1));

        panelDatosProveedor.add(panelDireccion, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 234, 414, 210));

        lblPaso2.setForeground(new Color(0, 0, 255));
        lblPaso2.setText("2.- VERIFIQUE DIRECCI\u00d3N A LA QUE SE DIRIGE");
        panelDatosProveedor.add(lblPaso2, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 261, -1, -1));

        // Alignment 2 is FlowLayout.RIGHT.
        panelHacerDesde.setLayout(new FlowLayout(2, 5, 0));

        // Style 3 combines bold and italic in `java.awt.Font`.
        lblHacerDesde.setFont(new Font("Arial", 3, 12));
        lblHacerDesde.setText("Hacer orden a partir de...");
        panelHacerDesde.add(lblHacerDesde);

        btnHacerDesde.setText("...");
        // Uses a mouse listener instead of an action, so the popup can open at the point where the
        // button was pressed.
        btnHacerDesde.addMouseListener(this);
        panelHacerDesde.add(btnHacerDesde);

        panelDatosProveedor.add(panelHacerDesde, new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 27, 261, 27));

        // Tab index 0 is the supplier step. The later `addTab` calls give indices 1, 2 and 3,
        // matching the values of `d_paso`.
        tabsPasos.addTab("Datos Proveedor", panelDatosProveedor);

        panelDatosOrden.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelFechaEmision.setBorder(BorderFactory.createTitledBorder(null, "Fecha de Emisi\u00f3n", 0, 0, null, new Color(0, 0, 255)));
        panelFechaEmision.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblEmision.setText("Emisi\u00f3n");
        panelFechaEmision.add(lblEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        txtFechaEmision.setEditable(false);
        panelFechaEmision.add(txtFechaEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 90, -1));

        btnFechaEmision.setText("...");
        btnFechaEmision.addActionListener(this);
        panelFechaEmision.add(btnFechaEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 27, -1, -1));

        panelDatosOrden.add(panelFechaEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 279, 63));

        panelTotales.setBorder(BorderFactory.createTitledBorder(null, "Totales", 0, 0, null, new Color(0, 0, 255)));
        panelTotales.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblNeto.setText("Neto");
        panelTotales.add(lblNeto, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 50, -1, -1));

        lblIva.setText("IVA");
        panelTotales.add(lblIva, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 70, -1, -1));

        lblTotal.setText("Total");
        panelTotales.add(lblTotal, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 110, -1, -1));

        txtNeto.setEditable(false);
        // Alignment 4 is SwingConstants.RIGHT, so amounts line up on the right edge.
        txtNeto.setHorizontalAlignment(4);
        panelTotales.add(txtNeto, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 50, 80, -1));

        txtIva.setEditable(false);
        txtIva.setHorizontalAlignment(4);
        panelTotales.add(txtIva, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 70, 80, -1));

        txtTotal.setEditable(false);
        txtTotal.setHorizontalAlignment(4);
        panelTotales.add(txtTotal, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 110, 80, -1));

        lblExento.setText("Exento");
        panelTotales.add(lblExento, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 30, -1, -1));

        txtExento.setEditable(false);
        txtExento.setHorizontalAlignment(4);
        panelTotales.add(txtExento, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 30, 80, -1));

        lblImpuestos.setText("+ IMP.");
        panelTotales.add(lblImpuestos, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 90, -1, -1));

        txtImpuestos.setEditable(false);
        txtImpuestos.setHorizontalAlignment(4);
        panelTotales.add(txtImpuestos, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 90, 80, -1));

        lblDescuentoGlobal.setText("Dcto global");
        panelTotales.add(lblDescuentoGlobal, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 30, -1, -1));

        txtDescuentoGlobal.setEditable(false);
        txtDescuentoGlobal.setHorizontalAlignment(4);
        panelTotales.add(txtDescuentoGlobal, new org.netbeans.lib.awtextra.AbsoluteConstraints(100, 30, 80, -1));

        txtRecargoGlobal.setEditable(false);
        txtRecargoGlobal.setHorizontalAlignment(4);
        panelTotales.add(txtRecargoGlobal, new org.netbeans.lib.awtextra.AbsoluteConstraints(100, 50, 80, -1));

        lblRecargoGlobal.setText("Rcgo global");
        panelTotales.add(lblRecargoGlobal, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 50, -1, -1));

        btnMoneda.setText("...");
        btnMoneda.addActionListener(this);
        panelTotales.add(btnMoneda, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 108, -1, -1));

        txtMoneda.setEditable(false);
        panelTotales.add(txtMoneda, new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 108, 54, -1));

        chkMonedaConfirmada.setForeground(new Color(0, 0, 255));
        panelTotales.add(chkMonedaConfirmada, new org.netbeans.lib.awtextra.AbsoluteConstraints(173, 108, -1, -1));

        lblMoneda.setText("Moneda");
        panelTotales.add(lblMoneda, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 108, -1, -1));

        panelDatosOrden.add(panelTotales, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 9, 387, 153));

        panelAgregar.setLayout(new FlowLayout(2));

        lblAgregar.setText("AGREGAR :  ");
        panelAgregar.add(lblAgregar);

        btnAgregarProducto.setText("Producto");
        btnAgregarProducto.addActionListener(this);
        panelAgregar.add(btnAgregarProducto);

        btnAgregarItemLibre.setText("\u00cdtem libre");
        btnAgregarItemLibre.addActionListener(this);
        panelAgregar.add(btnAgregarItemLibre);

        btnAgregarDescuento.setText("Descuento");
        btnAgregarDescuento.addActionListener(this);
        panelAgregar.add(btnAgregarDescuento);

        btnAgregarRecargo.setText("Recargo");
        btnAgregarRecargo.addActionListener(this);
        panelAgregar.add(btnAgregarRecargo);

        btnMenuDetalles.setText("...");
        btnMenuDetalles.addMouseListener(this);
        panelAgregar.add(btnMenuDetalles);

        panelDatosOrden.add(panelAgregar, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 414, 594, 36));

        panelPreciosIva.setBorder(BorderFactory.createTitledBorder("\u00bfPrecios con IVA?"));
        panelPreciosIva.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        chkPreciosConIva.setText("Precios c/IVA");
        chkPreciosConIva.addItemListener(this);
        panelPreciosIva.add(chkPreciosConIva, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 18, -1, -1));

        panelDatosOrden.add(panelPreciosIva, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, 279, 45));

        panelDetalles.setPreferredSize(new Dimension(468, 432));
        panelDetalles.setLayout(new BorderLayout());

        // Starts with an empty model; `actualizarTablaDetalles` replaces the contents each time
        // the lines change.
        tablaDetalles.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        // Clicks open the line editor, mouse moves set the description tooltip, and the Delete key
        // removes the selected lines.
        tablaDetalles.addMouseListener(this);
        tablaDetalles.addMouseMotionListener(this);
        tablaDetalles.addKeyListener(this);
        scrollDetalles.setViewportView(tablaDetalles);

        panelDetalles.add(scrollDetalles, BorderLayout.CENTER);

        tabsDetalles.addTab("Detalles", panelDetalles);

        panelNotas.setLayout(new BorderLayout());

        // A fixed-width font keeps the notes text aligned in columns.
        txtNotas.setFont(new Font("Courier", 0, 12));
        scrollNotas.setViewportView(txtNotas);

        panelNotas.add(scrollNotas, BorderLayout.CENTER);

        tabsDetalles.addTab("Notas", panelNotas);

        panelDatosOrden.add(tabsDetalles, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 171, 693, 234));

        panelCodigos.setBorder(BorderFactory.createTitledBorder("C\u00f3digos a mostrar"));
        panelCodigos.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        chkCodigoPrincipal.setText("Principal");
        chkCodigoPrincipal.addItemListener(this);
        panelCodigos.add(chkCodigoPrincipal, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 18, -1, -1));

        chkCodigoProveedor.setText("de Proveedor");
        chkCodigoProveedor.addItemListener(this);
        panelCodigos.add(chkCodigoProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 18, -1, -1));

        panelDatosOrden.add(panelCodigos, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 72, 279, 45));

        tabsPasos.addTab("Datos Orden", panelDatosOrden);

        panelMasDatosContenedor.setLayout(null);

        panelMasDatos.setBorder(BorderFactory.createTitledBorder(null, "M\u00e1s Datos", 0, 0, null, new Color(0, 0, 255)));
        panelMasDatos.setLayout(new BoxLayout(panelMasDatos, BoxLayout.Y_AXIS));

        panelContacto.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblContacto.setText("Atenci\u00f3n (contacto)");
        panelContacto.add(lblContacto, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
        panelContacto.add(txtContacto, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

        btnSeleccionarContacto.setText("...");
        btnSeleccionarContacto.addActionListener(this);
        panelContacto.add(btnSeleccionarContacto, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 8, -1, -1));

        panelMasDatos.add(panelContacto);

        panelEmailContacto.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblEmailContacto.setText("E-mail Contacto");
        panelEmailContacto.add(lblEmailContacto, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 6, -1, -1));
        panelEmailContacto.add(txtEmailContacto, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315, -1));

        panelMasDatos.add(panelEmailContacto);

        panelFonoContacto.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblFonoContacto.setText("Fono Contacto");
        panelFonoContacto.add(lblFonoContacto, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 6, -1, -1));
        panelFonoContacto.add(txtFonoContacto, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 6, 315, -1));

        panelMasDatos.add(panelFonoContacto);

        panelBodega.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblBodega.setText("Bodega");
        panelBodega.add(lblBodega, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        txtBodega.setEditable(false);
        panelBodega.add(txtBodega, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 270, -1));

        btnSeleccionarBodega.setText("...");
        btnSeleccionarBodega.addActionListener(this);
        panelBodega.add(btnSeleccionarBodega, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 9, -1, -1));

        btnQuitarBodega.setText("x");
        btnQuitarBodega.addActionListener(this);
        panelBodega.add(btnQuitarBodega, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 9, -1, -1));

        panelMasDatos.add(panelBodega);

        panelCentroCosto.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblCentroCosto.setText("Centro de Costo");
        panelCentroCosto.add(lblCentroCosto, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        txtCentroCosto.setEditable(false);
        panelCentroCosto.add(txtCentroCosto, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 270, -1));

        btnSeleccionarCentroCosto.setText("...");
        btnSeleccionarCentroCosto.addActionListener(this);
        panelCentroCosto.add(btnSeleccionarCentroCosto, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 9, -1, -1));

        panelMasDatos.add(panelCentroCosto);

        panelCondicionEntrega.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblCondicionEntrega.setText("Cond. de Entrega");
        panelCondicionEntrega.add(lblCondicionEntrega, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
        panelCondicionEntrega.add(txtCondicionEntrega, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

        panelMasDatos.add(panelCondicionEntrega);

        panelCondicionPago.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblCondicionPago.setText("Cond. de Pago");
        panelCondicionPago.add(lblCondicionPago, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
        panelCondicionPago.add(txtCondicionPago, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 110, -1));

        panelMasDatos.add(panelCondicionPago);

        panelCotizacion.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblCotizacion.setText("Cotizaci\u00f3n");
        panelCotizacion.add(lblCotizacion, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
        panelCotizacion.add(txtCotizacion, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 110, -1));

        panelMasDatos.add(panelCotizacion);

        panelDepartamento.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblDepartamento.setText("Departamento");
        panelDepartamento.add(lblDepartamento, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
        panelDepartamento.add(txtDepartamento, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

        panelMasDatos.add(panelDepartamento);

        panelFechaEntrega.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblFechaEntrega.setText("Fecha de Entrega");
        panelFechaEntrega.add(lblFechaEntrega, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        txtFechaEntrega.setEditable(false);
        panelFechaEntrega.add(txtFechaEntrega, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 108, -1));

        btnFechaEntrega.setText("...");
        btnFechaEntrega.addActionListener(this);
        panelFechaEntrega.add(btnFechaEntrega, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 9, -1, -1));

        btnQuitarFechaEntrega.setText("x");
        btnQuitarFechaEntrega.addActionListener(this);
        panelFechaEntrega.add(btnQuitarFechaEntrega, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 9, -1, -1));

        chkEntregaInmediata.setText("INMEDIATA");
        chkEntregaInmediata.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkEntregaInmediata.setMargin(new Insets(0, 0, 0, 0));
        chkEntregaInmediata.addItemListener(this);
        panelFechaEntrega.add(chkEntregaInmediata, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 11, -1, -1));

        panelMasDatos.add(panelFechaEntrega);

        panelLugarEntrega.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblLugarEntrega.setText("Lugar de Entrega");
        panelLugarEntrega.add(lblLugarEntrega, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
        panelLugarEntrega.add(txtLugarEntrega, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

        panelMasDatos.add(panelLugarEntrega);

        panelSolicitante.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblSolicitante.setText("Solicitante");
        panelSolicitante.add(lblSolicitante, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        txtSolicitante.setEditable(false);
        panelSolicitante.add(txtSolicitante, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 270, -1));

        btnSeleccionarSolicitante.setText("...");
        btnSeleccionarSolicitante.addActionListener(this);
        panelSolicitante.add(btnSeleccionarSolicitante, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 9, -1, -1));

        btnQuitarSolicitante.setText("x");
        btnQuitarSolicitante.addActionListener(this);
        panelSolicitante.add(btnQuitarSolicitante, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 9, -1, -1));

        panelMasDatos.add(panelSolicitante);

        panelMasDatosContenedor.add(panelMasDatos);
        // The container has no layout manager, so the panel needs explicit bounds; it is
        // positioned later by UtilI.centerPanel.
        panelMasDatos.setBounds(90, 27, 540, 387);

        tabsPasos.addTab("M\u00e1s Datos", panelMasDatosContenedor);

        panelImpresion.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        btnImprimir.setText("Imprimir");
        btnImprimir.addActionListener(this);
        panelImpresion.add(btnImprimir, new org.netbeans.lib.awtextra.AbsoluteConstraints(585, 297, -1, -1));

        lblPasoGuardar.setForeground(new Color(0, 0, 255));
        lblPasoGuardar.setText("PASO 1: GUARDAR");
        panelImpresion.add(lblPasoGuardar, new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 135, -1, -1));

        panelPreview.setBorder(BorderFactory.createTitledBorder(null, "Preview", 0, 0, null, new Color(0, 0, 255)));
        panelPreview.setLayout(new BorderLayout());
        panelImpresion.add(panelPreview, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 370, 405));

        btnGuardar.setText("Guardar");
        btnGuardar.addActionListener(this);
        panelImpresion.add(btnGuardar, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 180, -1, -1));

        lblPasoEnviar.setForeground(new Color(0, 0, 255));
        lblPasoEnviar.setText("PASO 2: \u00bfEnviar por E-MAIL?  \u00bfIMPRIMIR?");
        panelImpresion.add(lblPasoEnviar, new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 252, -1, -1));

        btnEnviarEmail.setText("Enviar por E-mail");
        btnEnviarEmail.addActionListener(this);
        panelImpresion.add(btnEnviarEmail, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 297, -1, -1));

        lblUbicacionArchivo.setFont(new Font("Tahoma", 1, 11));
        lblUbicacionArchivo.setForeground(new Color(0, 160, 0));
        lblUbicacionArchivo.setText("UBICACI\u00d3N DE ARCHIVO EN PORTAPAPELES");
        panelImpresion.add(lblUbicacionArchivo, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 324, -1, -1));

        txtUbicacionArchivo.setEditable(false);
        panelImpresion.add(txtUbicacionArchivo, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 342, 306, -1));

        lblOrdenGuardada.setFont(new Font("Tahoma", 1, 11));
        lblOrdenGuardada.setForeground(new Color(0, 160, 0));
        lblOrdenGuardada.setText("ORDEN GUARDADA CON N\u00daMERO ...");
        panelImpresion.add(lblOrdenGuardada, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 207, -1, -1));

        lblPagina.setText("P\u00e1gina 1 de 1");
        panelPaginas.add(lblPagina);
        panelPaginas.add(panelEspaciador);

        btnPaginaAnterior.setText("<");
        btnPaginaAnterior.addActionListener(this);
        panelPaginas.add(btnPaginaAnterior);

        btnPaginaSiguiente.setText(">");
        btnPaginaSiguiente.addActionListener(this);
        panelPaginas.add(btnPaginaSiguiente);

        panelImpresion.add(panelPaginas, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 414, 342, 36));

        lblPasoPago.setForeground(new Color(0, 0, 255));
        lblPasoPago.setText("PASO 4: Registrar Pago?");
        panelImpresion.add(lblPasoPago, new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 369, -1, -1));

        btnPagoCheque.setText("Cheque...");
        btnPagoCheque.addActionListener(this);
        panelPagos.add(btnPagoCheque);

        btnPagoOtro.setText("Otro...");
        btnPagoOtro.addActionListener(this);
        panelPagos.add(btnPagoOtro);

        panelImpresion.add(panelPagos, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 396, 306, 36));

        lblPagoGuardado.setFont(new Font("Tahoma", 1, 11));
        lblPagoGuardado.setForeground(new Color(0, 201, 0));
        lblPagoGuardado.setText("Pago Guardado con ID ..");
        panelImpresion.add(lblPagoGuardado, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 432, -1, -1));

        lblConexionInterrumpida.setFont(new Font("Tahoma", 1, 11));
        lblConexionInterrumpida.setForeground(new Color(255, 0, 0));
        lblConexionInterrumpida.setText("<HTML><U>CONEXI\u00d3N INTERRUMPIDA...</U></YHTML>");
        // Clicking the label opens an explanation of the interrupted save.
        lblConexionInterrumpida.addMouseListener(this);
        panelImpresion.add(lblConexionInterrumpida, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 162, -1, -1));

        tabsPasos.addTab("Impresi\u00f3n", panelImpresion);

        panelPrincipal.add(tabsPasos, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, -1, 720, 480));

        panelBotones.setLayout(new FlowLayout(2));

        btnListo.setText("Listo!");
        btnListo.addActionListener(this);
        panelBotones.add(btnListo);

        btnAtras.setText("< Atr\u00e1s");
        btnAtras.addActionListener(this);
        panelBotones.add(btnAtras);

        btnSiguiente.setText("Siguiente >");
        btnSiguiente.addActionListener(this);
        panelBotones.add(btnSiguiente);

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);
        panelBotones.add(btnCancelar);

        panelPrincipal.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(248, 477, 468, 30));

        getContentPane().add(panelPrincipal, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 729, 513));

        // Sizes the dialog to the fixed bounds given to the main panel.
        pack();
    }

    /**
     * Each action widget has exactly one branch here. The order of the checks is not significant
     * because the sources are compared by identity.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnVerDatosProveedor) {
            btnVerDatosProveedorActionPerformed(e);
        } else if (e.getSource() == btnNuevoProveedor) {
            btnNuevoProveedorActionPerformed(e);
        } else if (e.getSource() == btnBuscarProveedor) {
            btnBuscarProveedorActionPerformed(e);
        } else if (e.getSource() == btnSucursal) {
            btnSucursalActionPerformed(e);
        } else if (e.getSource() == btnCasaMatriz) {
            btnCasaMatrizActionPerformed(e);
        } else if (e.getSource() == btnFechaEmision) {
            btnFechaEmisionActionPerformed(e);
        } else if (e.getSource() == btnMoneda) {
            btnMonedaActionPerformed(e);
        } else if (e.getSource() == btnAgregarProducto) {
            btnAgregarProductoActionPerformed(e);
        } else if (e.getSource() == btnAgregarItemLibre) {
            btnAgregarItemLibreActionPerformed(e);
        } else if (e.getSource() == btnAgregarDescuento) {
            btnAgregarDescuentoActionPerformed(e);
        } else if (e.getSource() == btnAgregarRecargo) {
            btnAgregarRecargoActionPerformed(e);
        } else if (e.getSource() == btnSeleccionarContacto) {
            btnSeleccionarContactoActionPerformed(e);
        } else if (e.getSource() == btnSeleccionarBodega) {
            btnSeleccionarBodegaActionPerformed(e);
        } else if (e.getSource() == btnQuitarBodega) {
            btnQuitarBodegaActionPerformed(e);
        } else if (e.getSource() == btnSeleccionarCentroCosto) {
            btnSeleccionarCentroCostoActionPerformed(e);
        } else if (e.getSource() == btnFechaEntrega) {
            btnFechaEntregaActionPerformed(e);
        } else if (e.getSource() == btnQuitarFechaEntrega) {
            btnQuitarFechaEntregaActionPerformed(e);
        } else if (e.getSource() == btnSeleccionarSolicitante) {
            btnSeleccionarSolicitanteActionPerformed(e);
        } else if (e.getSource() == btnQuitarSolicitante) {
            btnQuitarSolicitanteActionPerformed(e);
        } else if (e.getSource() == btnImprimir) {
            btnImprimirActionPerformed(e);
        } else if (e.getSource() == btnGuardar) {
            btnGuardarActionPerformed(e);
        } else if (e.getSource() == btnEnviarEmail) {
            btnEnviarEmailActionPerformed(e);
        } else if (e.getSource() == btnPaginaAnterior) {
            btnPaginaAnteriorActionPerformed(e);
        } else if (e.getSource() == btnPaginaSiguiente) {
            btnPaginaSiguienteActionPerformed(e);
        } else if (e.getSource() == btnPagoCheque) {
            btnPagoChequeActionPerformed(e);
        } else if (e.getSource() == btnPagoOtro) {
            btnPagoOtroActionPerformed(e);
        } else if (e.getSource() == btnListo) {
            btnListoActionPerformed(e);
        } else if (e.getSource() == btnAtras) {
            btnAtrasActionPerformed(e);
        } else if (e.getSource() == btnSiguiente) {
            btnSiguienteActionPerformed(e);
        } else if (e.getSource() == btnCancelar) {
            btnCancelarActionPerformed(e);
        } else if (e.getSource() == mitSolicitudCotizacion) {
            mitSolicitudCotizacionActionPerformed(e);
        } else if (e.getSource() == mitCotizacion) {
            mitCotizacionActionPerformed(e);
        } else if (e.getSource() == mitNotaVenta) {
            mitNotaVentaActionPerformed(e);
        } else if (e.getSource() == mitOtraOrdenNueva) {
            mitOtraOrdenNuevaActionPerformed(e);
        } else if (e.getSource() == mitOtraOrdenModificar) {
            mitOtraOrdenModificarActionPerformed(e);
        } else if (e.getSource() == mitMoverAbajo) {
            mitMoverAbajoActionPerformed(e);
        } else if (e.getSource() == mitMoverArriba) {
            mitMoverArribaActionPerformed(e);
        } else if (e.getSource() == mitUsarCodigoBarra) {
            mitUsarCodigoBarraActionPerformed(e);
        }
    }

    /**
     * Fires on both selection and deselection, and each handler reads the checkbox's current
     * state, so both directions are handled. Programmatic `setSelected` calls also arrive here.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == chkPreciosConIva) {
            chkPreciosConIvaItemStateChanged(e);
        } else if (e.getSource() == chkCodigoPrincipal) {
            chkCodigoPrincipalItemStateChanged(e);
        } else if (e.getSource() == chkCodigoProveedor) {
            chkCodigoProveedorItemStateChanged(e);
        } else if (e.getSource() == chkEntregaInmediata) {
            chkEntregaInmediataItemStateChanged(e);
        }
    }

    /**
     * Only the detail table registers for keys; the handler reacts to Delete alone.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getSource() == tablaDetalles) {
            tablaDetallesKeyPressed(e);
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == tablaDetalles) {
            tablaDetallesMouseClicked(e);
        } else if (e.getSource() == lblConexionInterrumpida) {
            lblConexionInterrumpidaMouseClicked(e);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * The two "..." buttons open their popups on press, at the pointer position.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        if (e.getSource() == btnHacerDesde) {
            btnHacerDesdeMousePressed(e);
        } else if (e.getSource() == btnMenuDetalles) {
            btnMenuDetallesMousePressed(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        if (e.getSource() == tablaDetalles) {
            tablaDetallesMouseMoved(e);
        }
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    /**
     * Reached because `DO_NOTHING_ON_CLOSE` leaves closing to this listener.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        if (e.getSource() == this) {
            formWindowClosing(e);
        }
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    /**
     * A warehouse id of 0 means none. The name and address are cleared with it so the order
     * carries no leftover warehouse data.
     */
    private void btnQuitarBodegaActionPerformed(ActionEvent e) {
        d_doc.bodegaId = 0;
        d_doc.bodegaNombre = "";
        d_doc.bodegaDireccion = "";

        txtBodega.setText("");
        actualizarEstadoBotones();
    }

    /**
     * A null result, as when the chooser is closed without a choice, leaves the order unchanged.
     * Otherwise id, name and address are copied from the chosen `BranchOffice`.
     */
    private void btnSeleccionarBodegaActionPerformed(ActionEvent e) {
        WarehouseSelectDialog dialogo = new WarehouseSelectDialog(this, true);
        if (dialogo.getResult() == null) {
            return;
        }
        facturacion.ent.BranchOffice bodega = (facturacion.ent.BranchOffice) dialogo.getResult();

        txtBodega.setText(bodega.nombre);
        d_doc.bodegaId = bodega.id;
        d_doc.bodegaNombre = bodega.nombre;
        d_doc.bodegaDireccion = bodega.direccion;

        actualizarEstadoBotones();
    }

    /**
     * Checking the box clears the delivery date. Unchecking it does not bring the date back. The
     * order's immediate-delivery flag itself is written only when leaving step 2.
     */
    private void chkEntregaInmediataItemStateChanged(ItemEvent e) {
        if (chkEntregaInmediata.isSelected()) {
            // si marca entonces borra fecha
            d_doc.fechaEntrega = null;
            txtFechaEntrega.setText("");
        }
        actualizarEstadoBotones();
    }

    /**
     * `recalcular` must run before `actualizarTotales` so the shown totals use the new with-VAT
     * setting. Prices of lines already added are not fetched again.
     */
    private void chkPreciosConIvaItemStateChanged(ItemEvent e) {
        if (chkPreciosConIva.isSelected()) {
            d_doc.preciosConIva = 1;
        } else {
            d_doc.preciosConIva = 0;
        }
        d_doc.recalcular();
        actualizarTotales();
        actualizarEstadoBotones();
    }

    private void btnPaginaSiguienteActionPerformed(ActionEvent e) {
        // Relies on the button enablement to keep the index in range. The label is one-based, so
        // moving from index 0 to 1 of 3 pages shows "Página 2 de 3".
        d_ppp.setPageIndex(d_ppp.getPageIndex() + 1);
        lblPagina.setText("P\u00e1gina " + (d_ppp.getPageIndex() + 1) + " de " + d_ppp.getPageCount());
        repaint();

        actualizarEstadoBotones();
    }

    private void btnPaginaAnteriorActionPerformed(ActionEvent e) {
        // Mirror of the next-page handler; the previous button is disabled at index 0.
        d_ppp.setPageIndex(d_ppp.getPageIndex() - 1);
        lblPagina.setText("P\u00e1gina " + (d_ppp.getPageIndex() + 1) + " de " + d_ppp.getPageCount());
        repaint();

        actualizarEstadoBotones();
    }

    /**
     * Exports the preview to a PDF in the temp directory named after the order number (order 123
     * gives orden_compra_123.pdf). It then opens a viewer and a blank email to the contact with
     * the number in the subject. If the export fails, nothing is flagged as emailed.
     */
    private void btnEnviarEmailActionPerformed(ActionEvent e) {
        try {
            d_ppp.exportPdf(Util.getTempDir() + File.separator + "orden_compra_" + d_doc.numero + ".pdf");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        File temp = new File(Util.getTempDir() + File.separator + "orden_compra_" + d_doc.numero + ".pdf");

        d_emitido_por_email = true;

        // quitar separadores repetidos
        String filename2 = temp.getAbsolutePath().replace(File.separatorChar, '>').replace(">>", ">")
                .replace('>', File.separatorChar);

        d_ruta_en_portapapeles = true;
        // The path is wrapped in double quotes before being handed to the viewer.
        new reutil.PdfViewer(this, false, "\"" + filename2 + "\"");

        UtilI.composeEmail(d_doc.datosContacto.email, "Orden de Compra, No." + d_doc.numero, "");

        actualizarEstadoBotones();
    }

    /**
     * Starts from an empty line edited in the item editor. Cancelling adds nothing. A confirmed
     * line is appended and the view scrolls to it.
     */
    private void btnAgregarItemLibreActionPerformed(ActionEvent e) {
        facturacion.ent.DocumentLine detalle = new facturacion.ent.DocumentLine();
        LineItemDialog dialogo = new LineItemDialog(this, true, detalle, d_doc, d_moneda_default);
        if (dialogo.getResult() == null) {
            return;
        }
        facturacion.ent.DocumentLine mod = (facturacion.ent.DocumentLine) dialogo.getResult();

        d_doc.agregarDetalle(mod);
        actualizarTotales();

        UtilI.scrollToEnd(scrollDetalles);
        actualizarEstadoBotones();
    }

    /**
     * The chosen branch is kept even if reloading the supplier's branch list fails afterwards; in
     * that case the address is not redrawn. The reload gives `mostrarDireccion` a current list
     * when it checks for a default branch.
     */
    private void btnSucursalActionPerformed(ActionEvent e) {
        BranchListDialog auxd = new BranchListDialog(this, true, d_datos_ins.id);
        if (auxd.getSelected() == null) {
            return;
        }

        d_branch = (reutil.Sucursal) auxd.getSelected();
        try {
            d_datos_ins.branches = AppContext.CatalogService.obtenerSucursales(AppContext.Session, d_datos_ins.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        mostrarDireccion();
    }

    /**
     * Clearing the branch makes the next address display use the head-office data.
     */
    private void btnCasaMatrizActionPerformed(ActionEvent e) {
        d_branch = null;

        mostrarDireccion();
    }

    /**
     * Shows the head office when no branch is chosen, otherwise the branch. In both cases the
     * commune name is looked up remotely; if the lookup fails, the address text has already
     * changed but commune and phones have not.
     */
    private void mostrarDireccion() {
        if (d_branch == null) {
            txtDireccion.setText(d_datos_ins.address);
            String valor;
            try {
                valor = AppContext.DataAccess.obtenerNombreComuna(AppContext.Session, d_datos_ins.communeId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            txtComuna.setText(valor);
            txtFono1.setText(d_datos_ins.fono1);
            txtFono2.setText(d_datos_ins.fono2);

            // For the head office, the default box starts checked and is cleared if any branch is
            // marked as the default. For example, branches A (0) and B (1) leave it unchecked.
            lblFlechaMatriz.setVisible(true);
            lblFlechaSucursal.setVisible(false);
            chkCompraPorDefecto.setSelected(true);

            // si alguna sucursal está marcada como principal, la matriz no es la compra por defecto
            for (int i = 0; i < d_datos_ins.branches.size(); i++) {
                if (((reutil.Sucursal) d_datos_ins.branches.get(i)).facturacionAqui == 1) {
                    chkCompraPorDefecto.setSelected(false);
                    return;
                }
            }
            return;
        }
        txtDireccion.setText(d_branch.direccion);
        String valor;
        try {
            valor = AppContext.DataAccess.obtenerNombreComuna(AppContext.Session, d_branch.idComuna);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        txtComuna.setText(valor);
        txtFono1.setText(d_branch.fono1);
        txtFono2.setText(d_branch.fono2);

        lblFlechaMatriz.setVisible(false);
        lblFlechaSucursal.setVisible(true);
        // For a branch, the box simply reflects that branch's own default mark.
        chkCompraPorDefecto.setSelected(d_branch.facturacionAqui == 1);
    }

    /**
     * Clears only the date; the immediate-delivery checkbox is left as it is.
     */
    private void btnQuitarFechaEntregaActionPerformed(ActionEvent e) {
        d_doc.fechaEntrega = null;
        txtFechaEntrega.setText("");

        actualizarEstadoBotones();
    }

    /**
     * A null result leaves the date unchanged. A chosen date clears immediate delivery in both the
     * order and the checkbox, since the two are used as alternatives.
     */
    private void btnFechaEntregaActionPerformed(ActionEvent e) {
        reutil.VObtFecha d = new reutil.VObtFecha(this, true, d_doc.fechaEntrega);

        if (d.get() == null) {
            return;
        }

        d_doc.fechaEntrega = d.get();
        d_doc.entregaInmediata = 0;
        chkEntregaInmediata.setSelected(false);

        // mostrar
        txtFechaEntrega.setText("" + d_doc.fechaEntrega);

        actualizarEstadoBotones();
    }

    private void btnGuardarActionPerformed(ActionEvent e) {
        guardarOrden();
    }

    /**
     * Saves the order remotely together with references to the linked quote requests. It copies
     * the numbers the server returns into the order and marks it saved. Then it asks the service
     * to approve it, rebuilding the preview after each change. A failed save leaves `d_guardada`
     * false, so Save stays available.
     */
    private void guardarOrden() {
        // referencias a las S.C.s enlazadas
        Vector rendidos = new Vector<>();
        for (int i = 0; i < d_solicitudes.size(); i++) {
            facturacion.ent.SolicitudCotizacion fac = (facturacion.ent.SolicitudCotizacion) d_solicitudes.get(i);
            rendidos.add(new facturacion.ent.CreditNote(fac.numero, facturacion.ent.DocumentTypes.SOLICITUD_COTIZACION));
        }

        // A creation time of 0 means it was never set. Keeping the first value means a retry after
        // an interrupted connection sends the same creation time as the first attempt.
        if (d_doc.creacion == 0L) {
            d_doc.creacion = System.currentTimeMillis();
        }

        try {
            facturacion.ent.SaveResult nd = AppContext.CatalogService.guardarOrdenCompra(AppContext.Session, d_doc, rendidos, d_modificar_anterior);
            d_documento_indicado_anulado = false;

            d_doc.numero = nd.number;
            d_doc.correlativo = nd.correlativo;
            d_doc.fechaRegistro = nd.fechaRegistro;
            // The creator is taken from the local session, while the approver comes from the
            // server's result.
            d_doc.creadaPor = AppContext.Session.idEmpleado;
            d_doc.aprobadaPor = nd.aprobadaPor;
        } catch (Exception ex) {
            // Only a remote failure is treated as "may already be saved". Any other exception just
            // shows the error and leaves the interrupted flag as cleared above, or as it was if
            // the save call itself threw.
            if (ex instanceof RemoteException) {
                // la conexión se cortó: puede que el servidor ya lo haya guardado
                d_documento_indicado_anulado = true;
                actualizarEstadoBotones();
            }
            UtilI.showError(this, ex);
            return;
        }

        // From here the order counts as saved even if approval fails. The preview is rebuilt so it
        // shows the new number.
        d_guardada = true;
        lblOrdenGuardada.setText("ORDEN GUARDADA CON N\u00daMERO " + d_doc.numero);
        d_ppp.buildPages();
        actualizarEstadoBotones();

        try {
            // Approval is attempted only after a successful save, using the number the server just
            // assigned.
            if (AppContext.CatalogService.intentarAprobar(AppContext.Session, d_doc.numero, d_doc.tipoDocumento)) {
                d_doc.aprobada = 1;
                d_doc.aprobadaPor = AppContext.Session.idEmpleado;

                d_ppp.buildPages();
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
    }

    private void btnImprimirActionPerformed(ActionEvent e) {
        // A false result, such as a cancelled print, leaves the printed flag unset, so finishing
        // will still ask for confirmation.
        if (!d_ppp.printOrder()) {
            return;
        }
        d_fue_impreso = true;
        btnSiguiente.requestFocus();
    }

    /**
     * Builds a template line from the chosen surcharge product: quantity 1, the next line number,
     * its percent and its tax type. The order expands it into one or more lines. Every line
     * returned is appended, and if the result is a single fixed line with a tiny or zero total,
     * its editor opens.
     */
    private void btnAgregarRecargoActionPerformed(ActionEvent e) {
        SurchargeDialog h = new SurchargeDialog(this, true);
        if (h.getResult() == null) {
            return;
        }
        facturacion.ent.Product2 comienzo = (facturacion.ent.Product2) h.getResult();

        facturacion.ent.DocumentLine detalle = new facturacion.ent.DocumentLine();
        detalle.quantity = new BigDecimal("1");
        // Numbering follows the current count; with 4 lines the template gets number 5.
        detalle.lineNumber = d_doc.getDetalles().size() + 1;
        detalle.description = comienzo.description;
        detalle.productId = comienzo.id;
        detalle.lineType = comienzo.type;
        detalle.percent = comienzo.percent;
        detalle.tax = new facturacion.ent.Impuesto(comienzo.tipoImpuesto);

        Vector nuevas;
        try {
            nuevas = d_doc.createChargeLines(detalle, comienzo);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        for (facturacion.ent.DocumentLine detalle_insertar : (Vector<facturacion.ent.DocumentLine>) nuevas) {
            d_doc.agregarDetalle(detalle_insertar);
        }
        actualizarTotales();

        UtilI.scrollToEnd(scrollDetalles);
        actualizarEstadoBotones();

        // si sólo generó uno y no es porcentual, se abre para editarlo
        if (nuevas.size() == 1 && ((facturacion.ent.DocumentLine) nuevas.get(0)).percent.compareTo(BigDecimal.ZERO) == 0
                && ((facturacion.ent.DocumentLine) nuevas.get(0)).total.compareTo(BigDecimal.ONE) <= 0) {
            // The table is rebuilt from the order's lines in order, so the last table row is the
            // line just appended.
            tablaDetalles.setRowSelectionInterval(tablaDetalles.getModel().getRowCount() - 1, tablaDetalles.getModel().getRowCount() - 1);
            modificarDetalleSeleccionado();
        }
    }

    /**
     * Same flow as the surcharge handler, using the discount chooser to pick the template product.
     */
    private void btnAgregarDescuentoActionPerformed(ActionEvent e) {
        SelectDiscountDialog desc = new SelectDiscountDialog(this, true);
        if (desc.getSelection() == null) {
            return;
        }
        facturacion.ent.Product2 comienzo = (facturacion.ent.Product2) desc.getSelection();

        facturacion.ent.DocumentLine detalle = new facturacion.ent.DocumentLine();
        detalle.quantity = new BigDecimal("1");
        detalle.lineNumber = d_doc.getDetalles().size() + 1;
        detalle.description = comienzo.description;
        detalle.productId = comienzo.id;
        detalle.lineType = comienzo.type;
        detalle.percent = comienzo.percent;
        detalle.tax = new facturacion.ent.Impuesto(comienzo.tipoImpuesto);

        Vector nuevas = d_doc.createChargeLines(detalle, comienzo);

        for (facturacion.ent.DocumentLine detalle_insertar : (Vector<facturacion.ent.DocumentLine>) nuevas) {
            d_doc.agregarDetalle(detalle_insertar);
        }
        actualizarTotales();

        UtilI.scrollToEnd(scrollDetalles);
        actualizarEstadoBotones();

        // si sólo generó uno y no es porcentual, se abre para editarlo
        if (nuevas.size() == 1 && ((facturacion.ent.DocumentLine) nuevas.get(0)).percent.compareTo(BigDecimal.ZERO) == 0
                && ((facturacion.ent.DocumentLine) nuevas.get(0)).total.compareTo(BigDecimal.ONE) <= 0) {
            tablaDetalles.setRowSelectionInterval(tablaDetalles.getModel().getRowCount() - 1, tablaDetalles.getModel().getRowCount() - 1);
            modificarDetalleSeleccionado();
        }
    }

    /**
     * Asks for the quantity first, with the quantity decimals allowed for documents, then for the
     * product. Cancelling either one adds nothing. The supplier's code and the purchase price are
     * looked up for the current supplier before the line editor opens, and a lookup failure also
     * adds nothing.
     */
    private void btnAgregarProductoActionPerformed(ActionEvent e) {
        BigDecimal cantidad = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, facturacion.ent.DocumentTypes.DECIMALES_CANTIDAD);
        if (cantidad == null) {
            return;
        }

        facturacion.ent.DocumentLine detalle = new facturacion.ent.DocumentLine();
        detalle.quantity = cantidad;

        ProductSearchDialog sel = new ProductSearchDialog(this, true);
        if (sel.getSelectedProduct() == null) {
            return;
        }
        facturacion.ent.Product2 producto = sel.getSelectedProduct();

        detalle.description = producto.description;
        detalle.productId = producto.id;
        detalle.code = producto.code;
        try {
            // Uses the supplier already on the order; at step 1 `cargarProveedor` has set it.
            detalle.supplierCode = AppContext.CatalogService.supplierProductCode(AppContext.Session, producto.id, d_doc.supplierId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        detalle.unit = producto.unit.name;
        detalle.tax = detalle.taxes = new facturacion.ent.Impuesto(producto.tipoImpuesto); // taxes: its exemption as the line editor shows and sets it

        // modificar con precio
        try {
            // The price is resolved with the order's current with-VAT setting. Toggling that
            // checkbox later recalculates totals but does not repeat this lookup.
            detalle.applyPurchasePrice(AppContext.CatalogService.resolvePrice(AppContext.Session, producto.id, d_doc.preciosConIva, 0, d_doc.supplierId));
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        LineItemDialog dialogo = new LineItemDialog(this, true, detalle, d_doc, d_moneda_default);
        if (dialogo.getResult() == null) {
            return;
        }
        facturacion.ent.DocumentLine mod = (facturacion.ent.DocumentLine) dialogo.getResult();

        d_doc.agregarDetalle(mod);
        actualizarTotales();

        UtilI.scrollToEnd(scrollDetalles);
        actualizarEstadoBotones();
    }

    /**
     * An id of -1 signals that no supplier was chosen.
     */
    private void btnBuscarProveedorActionPerformed(ActionEvent e) {
        SupplierSelectDialog selc = new SupplierSelectDialog(this, true);
        if (selc.getSelectedId() == -1) {
            return;
        }

        // A supplier that fails to load keeps focus where it was. A successful load moves focus to
        // Next so the user can continue.
        if (!cargarProveedor(selc.getSelectedId())) {
            return;
        }
        btnSiguiente.requestFocus();
    }

    private void btnNuevoProveedorActionPerformed(ActionEvent e) {
        // Opened with id -1 and true; a non-null result is loaded as the order's supplier.
        SupplierDialog prov = new SupplierDialog(this, true, -1, true);
        if (prov.getSelected() == null) {
            return;
        }

        if (!cargarProveedor(((facturacion.ent.Supplier2) prov.getSelected()).id)) {
            return;
        }
        btnSiguiente.requestFocus();
    }

    /**
     * Opened with the current supplier's id and false. The supplier is reloaded afterwards so any
     * edits show; the load's result is ignored.
     */
    private void btnVerDatosProveedorActionPerformed(ActionEvent e) {
        new SupplierDialog(this, true, d_datos_ins.id, false);

        cargarProveedor(d_datos_ins.id);

        actualizarEstadoBotones();
    }

    /**
     * A null result leaves the cost center unchanged.
     */
    private void btnSeleccionarCentroCostoActionPerformed(ActionEvent e) {
        CostCenterDialog2 selc = new CostCenterDialog2(this, true);
        if (selc.getResult() == null) {
            return;
        }
        facturacion.ent.CostCenter itcd = (facturacion.ent.CostCenter) selc.getResult();

        // The chosen id is stored before the text is refreshed. Code and name are kept only for
        // a cost center that uses a budget (usesBudget 1) and left blank otherwise.
        d_doc.costCenterId = itcd.id;
        actualizarCentrosCosto();

        d_doc.centroCostoCodigo = "";
        d_doc.centroCostoNombre = "";
        // si usa presupuesto...
        if (itcd.usesBudget == 1) {
            d_doc.centroCostoCodigo = itcd.code;
            d_doc.centroCostoNombre = itcd.name;
        }
    }

    /**
     * Builds the display text from every cost-center id the order reports, joined with "; ", with
     * the code before the name when a code exists. For example, ids with codes "A1" and "" and
     * names "Ventas" and "Bodega" give "A1 Ventas; Bodega". Any failed lookup leaves the previous
     * text.
     */
    private void actualizarCentrosCosto() {
        Vector centros_costo = d_doc.getCostCenterIds();
        String desc = "";

        for (int i = 0; i < centros_costo.size(); i++) {
            int id_centro_costo = (Integer) centros_costo.get(i);
            try {
                String codigo_cc = AppContext.DataAccess.getCostCenterCode(AppContext.Session, id_centro_costo);
                String descripcion = AppContext.DataAccess.getCostCenterName(AppContext.Session, id_centro_costo);
                if (i > 0) {
                    desc = desc + "; ";
                }
                if (codigo_cc.length() > 0) {
                    desc = desc + codigo_cc + " " + descripcion;
                } else {
                    desc = desc + descripcion;
                }
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        }
        txtCentroCosto.setText(desc);
    }

    private void tablaDetallesMouseClicked(MouseEvent evt) {
        // Only a double click opens the editor; single clicks just select.
        if (evt.getClickCount() != 2) {
            return;
        }

        // modificar seleccionado
        modificarDetalleSeleccionado();
    }

    /**
     * Edits the selected line with the dialog matching its type. Type 0 goes to the item editor,
     * type 4 to the service editor, and anything else to the charge editor, opened with 3. The
     * table row index is the index into the order's lines, so a row must be selected. The edited
     * copy replaces the line at the same position.
     */
    private void modificarDetalleSeleccionado() {
        int fila = tablaDetalles.getSelectedRow();
        facturacion.ent.DocumentLine detalle = (facturacion.ent.DocumentLine) d_doc.lines.get(fila);
        facturacion.ent.DocumentLine mod;

        if (detalle.lineType == 0) {
            LineItemDialog dialogo = new LineItemDialog(this, true, detalle, d_doc, d_moneda_default);
            if (dialogo.getResult() == null) {
                return;
            }
            mod = (facturacion.ent.DocumentLine) dialogo.getResult();
        } else if (detalle.lineType == 4) {
            ServiceDetailDialog2 dialogo = new ServiceDetailDialog2(this, true, detalle, d_doc, d_moneda_default);
            if (dialogo.getResult() == null) {
                return;
            }
            mod = (facturacion.ent.DocumentLine) dialogo.getResult();
        } else {
            DocumentChargeDialog dialogo = new DocumentChargeDialog(this, true, detalle, 3);
            if (dialogo.getResult() == null) {
                return;
            }
            mod = dialogo.getResult();
        }

        d_doc.reemplazarDetalle(mod, fila);
        actualizarTotales();

        actualizarEstadoBotones();
    }

    private void btnAtrasActionPerformed(ActionEvent e) {
        // retroceder
        d_paso--;
        actualizarEstadoBotones();
    }

    /**
     * Loads the supplier with the order's document type. If the load returns no supplier, the
     * supplier fields are cleared and false is returned. If it throws, the error is shown and the
     * current supplier is kept. On success it fills the supplier widgets and sets the order's
     * supplier, picks the first branch marked as default (or the head office), and overwrites the
     * contact fields with the supplier's.
     */
    private boolean cargarProveedor(int id_proveedor) {
        facturacion.ent.DocumentData resultado;

        try {
            resultado = AppContext.DataAccess.loadSupplierData(AppContext.Session, id_proveedor, d_doc.tipoDocumento);

            if (resultado == null || resultado.supplier == null) {
                limpiarProveedor();
                return false;
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }

        d_datos_ins = resultado.supplier;
        txtRut.setText(d_datos_ins.rut);
        txtNombreProveedor.setText(d_datos_ins.name);
        txtNombreCorto.setText(d_datos_ins.shortName);
        txtObservaciones.setText(Util.toDisplayText(d_datos_ins.observaciones));
        d_doc.supplierId = d_datos_ins.id;

        // usa la sucursal principal, si la hay
        d_branch = null;
        for (int i = 0; i < d_datos_ins.branches.size(); i++) {
            reutil.Sucursal aux = (reutil.Sucursal) d_datos_ins.branches.get(i);
            if (aux.facturacionAqui == 1) {
                d_branch = aux;
                break;
            }
        }
        mostrarDireccion();

        // Only the displayed payment text changes here; the order's payment condition id keeps its
        // previous value.
        txtCondicionPago.setText(resultado.condicionPago.description);
        txtContacto.setText(d_datos_ins.contact);
        txtEmailContacto.setText(d_datos_ins.emailContacto);
        txtFonoContacto.setText(d_datos_ins.fonoContacto);

        actualizarEstadoBotones();

        return true;
    }

    /**
     * Rebuilds all table rows from the order's lines in order, one row per line. The eight columns
     * follow the titles set below. Product lines with a catalog id are checked against the catalog
     * on every refresh, which costs two remote calls per such line. If a lookup fails, the method
     * returns before filling the table, leaving the previous contents.
     */
    private void actualizarTablaDetalles() {
        Vector detalles = d_doc.getDetalles();

        reutil.Informe report = new reutil.Informe();

        // sólo los productos llevan número correlativo
        int correlativo_solo_productos = 1;
        for (int i = 0; i < detalles.size(); i++) {
            facturacion.ent.DocumentLine lli = (facturacion.ent.DocumentLine) detalles.get(i);

            Object[] fila = new Object[8];
            // Column 1 shows the line number of the first reference, such as the sales-note line
            // an order line came from; lines without references show a blank.
            if (lli.references.size() > 0) {
                fila[1] = ((facturacion.ent.ItemRef) lli.references.get(0)).lineNumber;
            } else {
                fila[1] = "";
            }
            fila[3] = lli.code;

            if (facturacion.ent.Product2.isItem(lli.lineType)) {
                fila[0] = correlativo_solo_productos + ".-";
                fila[2] = lli.quantity;
                fila[5] = Util.formatPrice(lli.unitPrice, d_doc.moneda, reutil.Informe.N_DEC_MIN_VISTOS_PREC);
                fila[7] = Util.getSValorTotalPantalla(lli.total, d_doc.moneda);
            } else {
                fila[2] = "";
                fila[5] = "";

                // Type 2 rows show as discounts, with a minus sign on the total and on any
                // percent. Type 1 rows show as surcharges. A tax type of 1 switches the label from
                // net to exempt.
                if (lli.lineType == 2) {
                    fila[0] = "Descuento (neto)";
                    if (lli.tax.type == 1) {
                        fila[0] = "Descuento (exento)";
                    }
                    fila[7] = "-" + Util.getSValorTotalPantalla(lli.total, d_doc.moneda);
                    if (lli.percent.compareTo(new BigDecimal("0")) != 0) {
                        fila[5] = "-" + Util.getCifraConPuntos(lli.percent, 0) + "%";
                    }
                } else if (lli.lineType == 1) {
                    fila[0] = "Recargo (neto)";
                    if (lli.tax.type == 1) {
                        fila[0] = "Recargo (exento)";
                    }
                    fila[7] = Util.getSValorTotalPantalla(lli.total, d_doc.moneda);
                    if (lli.percent.compareTo(new BigDecimal("0")) != 0) {
                        fila[5] = Util.getCifraConPuntos(lli.percent, 0) + "%";
                    }
                }
                correlativo_solo_productos--;
            }

            fila[4] = lli.description;
            // "(*)" marks a code or description that differs from the catalog, for example after
            // editing a line's text.
            if (lli.productId != 0) {
                // se marcan con (*) los datos que difieren del producto registrado
                String codigo_bd;
                String detalle_bd;
                try {
                    codigo_bd = AppContext.CatalogService.getProductCode(AppContext.Session, lli.productId);
                    detalle_bd = AppContext.CatalogService.getProductDescription(AppContext.Session, lli.productId);
                } catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }

                if (!codigo_bd.equals(lli.code)) {
                    fila[3] = "(*)" + lli.code;
                }
                if (!detalle_bd.equals(lli.description)) {
                    fila[4] = "(*)" + lli.description;
                }
            }

            fila[6] = "";
            if (lli.discountPercent.compareTo(BigDecimal.ZERO) != 0) {
                fila[6] = Util.getCifraConPuntos(lli.discountPercent, 0) + "%";
            }

            report.agregarFila(Util.toVector(fila));

            correlativo_solo_productos++;
        }

        // The titles must stay in the same order as the indices filled into `fila` above.
        report.setTitulosColumnas(new String[] {" ", "N\u00b0det.NV", "Cantidad", "C\u00f3d", "\u00cdtem", "Precio Unit.", "% desc", "Total"});
        report.setTipoCol(2, reutil.Informe.COL_CANT);
        report.setTipoCol(5, reutil.Informe.COL_PREC);
        report.formatearCifras(new int[] {1, 2, 5, 6, 7});

        // Relative column widths for the eight columns; they add up to 100.
        int[] widths = new int[] {6, 9, 11, 10, 34, 11, 8, 11};
        UtilI.fillTable(tablaDetalles, widths, report);
    }

    /**
     * Resets the widgets for the order now in `d_doc`. Unchecking with-VAT fires its handler when
     * it was checked, which writes 0 into the new order and recalculates. The notes start from the
     * printer config's default note.
     */
    private void mostrarOrdenCargada() {
        UtilI.clearFields(this, true);

        if (d_doc.fecha != null) {
            txtFechaEmision.setText("" + d_doc.fecha);
        }

        chkPreciosConIva.setSelected(false);

        txtNotas.setText(Util.toDisplayText(d_ppp.config.note));
        actualizarTotales();

        chkEntregaInmediata.setSelected(false);

        actualizarTablaDetalles();
    }

    /**
     * Shows the seven totals already held by the order, formatted in its currency, and then
     * rebuilds the table. It does not recalculate, so callers change or recalculate the order
     * first.
     */
    private void actualizarTotales() {
        txtDescuentoGlobal.setText(Util.getSValorTotalPantalla(d_doc.totals.descuentoGlobal, d_doc.moneda));
        txtRecargoGlobal.setText(Util.getSValorTotalPantalla(d_doc.totals.recargoGlobal, d_doc.moneda));
        txtExento.setText(Util.getSValorTotalPantalla(d_doc.totals.exempt, d_doc.moneda));
        txtNeto.setText(Util.getSValorTotalPantalla(d_doc.totals.net, d_doc.moneda));
        txtIva.setText(Util.getSValorTotalPantalla(d_doc.totals.vat, d_doc.moneda));
        txtImpuestos.setText(Util.getSValorTotalPantalla(d_doc.totals.impuestosAdicionales, d_doc.moneda));
        txtTotal.setText(Util.getSValorTotalPantalla(d_doc.totals.total, d_doc.moneda));
        txtMoneda.setText(Util.currencyName(d_doc.moneda));

        actualizarTablaDetalles();
    }

    private void tablaDetallesKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() != KeyEvent.VK_DELETE) {
            return;
        }
        int[] filas = UtilI.getSelectedRows(tablaDetalles);

        // An empty selection does nothing.
        if (filas.length == 0) {
            return;
        }

        // de final hacia inicio, para no desplazar índices
        for (int i = filas.length - 1; i >= 0; i--) {
            int ind = filas[i];
            d_doc.eliminarDetalle(ind);
        }
        actualizarTotales();

        actualizarEstadoBotones();
    }

    /**
     * Cancelling the picker keeps the current issue date.
     */
    private void btnFechaEmisionActionPerformed(ActionEvent e) {
        reutil.VObtFecha d = new reutil.VObtFecha(this, true, d_doc.fecha);

        if (d.get() == null) {
            return;
        }

        d_doc.fecha = d.get();
        txtFechaEmision.setText("" + d_doc.fecha);
    }

    private void btnSiguienteActionPerformed(ActionEvent e) {
        avanzarPaso();
    }

    /**
     * Runs the current step's checks and moves to the next step only when they pass. Step 0 copies
     * the supplier and address into the order. Step 1 requires lines, non-negative totals and a
     * confirmed currency. Step 2 validates and stores the contact and delivery data and loads the
     * preview. Step 3 finishes by resetting. Any failed check returns without changing `d_paso`,
     * which `btnListoActionPerformed` relies on.
     */
    private void avanzarPaso() {
        UtilI.commitEdits(this);

        if (d_paso == 0) {
            // An order with no cost center shows the placeholder text in the next step.
            if (d_doc.costCenterId == 0) {
                txtCentroCosto.setText("* no clasificado *");
            }
            try {
                // The supplier snapshot is filled from the supplier and the chosen branch (null
                // meaning head office), so later address changes need another pass through this
                // step.
                InvoiceHelper.fillSnapshotFromLine(d_doc.supplierData, d_datos_ins, d_branch);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        } else if (d_paso == 1) {
            if (d_doc.getDetalles().size() == 0) {
                UtilI.showMessage(this, "Debe agregar alg\u00fan Detalle.");
                return;
            }
            if (d_doc.tieneTotalNegativo()) {
                UtilI.showMessage(this, "Hay un total negativo, eso no es admisible.");
                return;
            }
            // The check applies only when the confirmation checkbox is shown. Picking a currency
            // checks it; otherwise the user must tick it.
            if (chkMonedaConfirmada.isVisible() && !chkMonedaConfirmada.isSelected()) {
                UtilI.showWarning(this, "Indique o confirme la MONEDA en que est\u00e1n los valores.");
                return;
            }
            d_doc.notes = Util.formatear(txtNotas.getText());
        } else {
            // In step 3 the order is reset instead of advanced, and `d_paso` goes back to 0
            // through `reiniciarOrden`.
            if (d_paso != 2) {
                // último paso: terminar
                if (!d_fue_impreso && !d_emitido_por_email
                        && !UtilI.confirm(this, "No ha impreso ni enviado por e-mail, desea a\u00fan as\u00ed terminar?")) {
                    return;
                }
                reiniciarOrden();
                return;
            }
            // An empty email is allowed; a non-empty one must pass the email validator.
            if (txtEmailContacto.getText().length() != 0 && !reutil.Validador.esEmail(txtEmailContacto.getText())) {
                UtilI.showWarning(this, "El e-mail no es correcto");
                return;
            }
            // For example, email "" and phone "555" with no contact name stops here; with all
            // three empty the step continues.
            if (txtEmailContacto.getText().length() + txtFonoContacto.getText().length() > 0 && txtContacto.getText().length() == 0) {
                UtilI.showMessage(this, "Si indicar\u00e1 email o fono del contacto, indique el contacto");
                return;
            }
            d_doc.datosContacto.contact = txtContacto.getText();
            d_doc.datosContacto.email = txtEmailContacto.getText();
            d_doc.datosContacto.fono = txtFonoContacto.getText();
            d_doc.condicionEntrega = txtCondicionEntrega.getText();
            d_doc.condicionPago = txtCondicionPago.getText();
            d_doc.cotizacion = txtCotizacion.getText();
            d_doc.datosContacto.departamento = txtDepartamento.getText();
            d_doc.lugarEntrega = txtLugarEntrega.getText();
            // The immediate-delivery flag is written only here, from the checkbox.
            d_doc.entregaInmediata = 0;
            if (chkEntregaInmediata.isSelected()) {
                d_doc.entregaInmediata = 1;
            }
            // The printer takes the completed order before the step changes, so the page count
            // shown is for this order.
            d_ppp.loadOrder(d_doc);
            lblPagina.setText("P\u00e1gina " + (d_ppp.getPageIndex() + 1) + " de " + d_ppp.getPageCount());
        }

        d_paso++;
        actualizarEstadoBotones();
    }

    private void btnCancelarActionPerformed(ActionEvent e) {
        // Cancel discards the order under construction without asking.
        reiniciarOrden();
    }

    private void btnHacerDesdeMousePressed(MouseEvent evt) {
        popupHacerDesde.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /**
     * Reads one request number. Anything that fails `reutil.Validador.esInt(valor, 1)` is rejected
     * before parsing. The number is then loaded through the same path used for linked requests.
     */
    private void mitSolicitudCotizacionActionPerformed(ActionEvent e) {
        String valor = UtilI.askText(this, "N\u00famero de Solicitud de Cotizaci\u00f3n");
        if (valor == null) {
            return;
        }
        if (!reutil.Validador.esInt(valor, 1)) {
            UtilI.showMessage(this, "Ingrese un n\u00famero v\u00e1lido");
            return;
        }

        int num = Integer.parseInt(valor);

        Vector sols = new Vector<>();
        sols.add(Integer.valueOf(num));

        cargarSolicitudesCotizacion(sols);
    }

    /**
     * Loads an earlier order and reuses that object as the new order's content. The modify flag
     * stays false, so the save call is told this is not a modification. The order must exist and
     * not be annulled. Without permission 1150 or 1155 it must carry the server's current date.
     */
    private void mitOtraOrdenNuevaActionPerformed(ActionEvent e) {
        // nueva orden que toma proveedor, detalles y condición de pago de otra
        String valor = UtilI.askText(this, "N\u00famero de Orden? (se cargar\u00e1 proveedor, detalles y condici\u00f3n de pago)");
        if (valor == null) {
            return;
        }
        if (!reutil.Validador.esInt(valor, 1)) {
            UtilI.showMessage(this, "Ingrese un n\u00famero v\u00e1lido");
            return;
        }

        int id = Integer.parseInt(valor);

        facturacion.ent.PurchaseOrder doc_ant;
        try {
            doc_ant = AppContext.CatalogService.obtenerOrdenCompra(AppContext.Session, (long) id, facturacion.ent.DocumentTypes.ORDEN_COMPRA);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        if (doc_ant == null) {
            UtilI.showMessage(this, "La orden de compra " + id + " NO EXISTE");
            return;
        }
        if (doc_ant.annulled == 1) {
            UtilI.showMessage(this, "La orden de compra " + id + " EST\u00c1 ANULADA");
            return;
        }
        // sin permiso sólo se pueden leer las del día
        if (!reutil.Permiso.ok(1150) && !reutil.Permiso.ok(1155)) {
            reutil.Fecha hoy;
            try {
                hoy = AppContext.DataAccess.obtenerFechaServidor(AppContext.Session);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }

            // For example, an order dated yesterday is refused when the server date is today.
            if (doc_ant.fecha.compareTo(hoy) != 0) {
                UtilI.showMessage(this, "No tiene permiso para leer O.C.s de fecha no actual");
                return;
            }
        }

        // The reset comes before loading the supplier, and the loaded order replaces `d_doc` only
        // after the supplier loaded. A failed supplier load leaves an empty order.
        reiniciarOrden();

        if (!cargarProveedor(doc_ant.supplierId)) {
            return;
        }

        d_doc = doc_ant;

        chkPreciosConIva.setSelected(doc_ant.preciosConIva == 1);
        txtContacto.setText(doc_ant.datosContacto.contact);
        txtEmailContacto.setText(doc_ant.datosContacto.email);
        txtFonoContacto.setText(doc_ant.datosContacto.fono);
        txtCondicionEntrega.setText(doc_ant.condicionEntrega);
        txtCondicionPago.setText(doc_ant.condicionPago);
        d_doc.condicionPagoId = doc_ant.condicionPagoId;
        txtCotizacion.setText(doc_ant.cotizacion);
        txtDepartamento.setText(doc_ant.datosContacto.departamento);
        d_doc.entregaInmediata = doc_ant.entregaInmediata;
        d_doc.fechaEntrega = doc_ant.fechaEntrega;

        txtFechaEntrega.setText("");
        chkEntregaInmediata.setSelected(false);
        // Checking the immediate box fires its handler, which clears the order's delivery date.
        if (d_doc.entregaInmediata == 1) {
            chkEntregaInmediata.setSelected(true);
        } else if (d_doc.fechaEntrega != null) {
            txtFechaEntrega.setText("" + d_doc.fechaEntrega);
        }
        txtLugarEntrega.setText(doc_ant.lugarEntrega);

        // The placeholder is replaced by the cost center's name when one is set; the warehouse and
        // requester names are fetched only when their ids are set.
        txtCentroCosto.setText("* no clasificado *");
        try {
            if (d_doc.bodegaId != 0) {
                txtBodega.setText(AppContext.DataAccess.getWarehouseName(AppContext.Session, d_doc.bodegaId));
            }
            if (d_doc.costCenterId != 0) {
                txtCentroCosto.setText(AppContext.DataAccess.getCostCenterName(AppContext.Session, d_doc.costCenterId));
            }
            if (d_doc.solicitanteId > 1) {
                txtSolicitante.setText(AppContext.DataAccess.getEmployeeName(AppContext.Session, d_doc.solicitanteId));
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // Totals are recalculated under the current settings before being shown.
        d_doc.recalcular();
        actualizarTotales();

        actualizarEstadoBotones();
    }

    /**
     * Like the reuse path, with two extra rules. An approved order needs permission 1157. The
     * modify flag is set so the save call is told to modify this order. Notes and code checkboxes
     * are also restored. Totals are shown without a call to `recalcular`.
     */
    private void mitOtraOrdenModificarActionPerformed(ActionEvent e) {
        String valor = UtilI.askText(this, "N\u00famero de Orden?");
        if (valor == null) {
            return;
        }
        if (!reutil.Validador.esInt(valor, 1)) {
            UtilI.showMessage(this, "Ingrese un n\u00famero v\u00e1lido");
            return;
        }

        int id = Integer.parseInt(valor);

        facturacion.ent.PurchaseOrder doc_ant;
        try {
            doc_ant = AppContext.CatalogService.obtenerOrdenCompra(AppContext.Session, (long) id, facturacion.ent.DocumentTypes.ORDEN_COMPRA);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        if (doc_ant == null) {
            UtilI.showMessage(this, "La orden de compra " + id + " NO EXISTE");
            return;
        }
        if (doc_ant.annulled == 1) {
            UtilI.showMessage(this, "La orden de compra " + id + " EST\u00c1 ANULADA");
            return;
        }
        // sin permiso sólo se pueden leer las del día
        if (!reutil.Permiso.ok(1150) && !reutil.Permiso.ok(1155)) {
            reutil.Fecha hoy;
            try {
                hoy = AppContext.DataAccess.obtenerFechaServidor(AppContext.Session);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }

            if (doc_ant.fecha.compareTo(hoy) != 0) {
                UtilI.showMessage(this, "No tiene permiso para leer O.C.s de fecha no actual");
                return;
            }
        }
        // For example, an approved order without permission 1157 is refused even if it carries
        // today's date.
        if (doc_ant.aprobada == 1 && !reutil.Permiso.ok(1157)) {
            UtilI.showMessage(this, "La Orden de Compra " + id + " se encuentra ya APROBADA");
            return;
        }

        reiniciarOrden();

        if (!cargarProveedor(doc_ant.supplierId)) {
            return;
        }

        d_doc = doc_ant;
        d_modificar_anterior = true;

        txtContacto.setText(doc_ant.datosContacto.contact);
        txtEmailContacto.setText(doc_ant.datosContacto.email);
        txtFonoContacto.setText(doc_ant.datosContacto.fono);
        txtCondicionEntrega.setText(doc_ant.condicionEntrega);
        txtCondicionPago.setText(doc_ant.condicionPago);
        txtCotizacion.setText(doc_ant.cotizacion);
        txtDepartamento.setText(doc_ant.datosContacto.departamento);

        txtFechaEntrega.setText("");
        chkEntregaInmediata.setSelected(false);
        if (d_doc.entregaInmediata == 1) {
            chkEntregaInmediata.setSelected(true);
        } else if (d_doc.fechaEntrega != null) {
            txtFechaEntrega.setText("" + d_doc.fechaEntrega);
        }
        txtLugarEntrega.setText(doc_ant.lugarEntrega);

        // The warehouse text is blanked first so an order without a warehouse does not show the
        // previous one.
        txtBodega.setText("");
        txtCentroCosto.setText("* no clasificado *");
        try {
            if (d_doc.solicitanteId > 1) {
                txtSolicitante.setText(AppContext.DataAccess.getEmployeeName(AppContext.Session, d_doc.solicitanteId));
            }
            if (d_doc.bodegaId != 0) {
                txtBodega.setText(AppContext.DataAccess.getWarehouseName(AppContext.Session, d_doc.bodegaId));
            }
            if (d_doc.costCenterId != 0) {
                txtCentroCosto.setText(AppContext.DataAccess.getCostCenterName(AppContext.Session, d_doc.costCenterId));
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        txtNotas.setText(Util.toDisplayText(d_doc.notes));
        chkPreciosConIva.setSelected(d_doc.preciosConIva == 1);
        chkCodigoProveedor.setSelected(d_doc.mostrarCodigoProveedor == 1);
        chkCodigoPrincipal.setSelected(d_doc.mostrarCodigoPrincipal == 1);

        actualizarTotales();

        actualizarEstadoBotones();
    }

    /**
     * Only stored on the order; the table does not change. The preview picks the flag up when it
     * is loaded.
     */
    private void chkCodigoProveedorItemStateChanged(ItemEvent e) {
        if (chkCodigoProveedor.isSelected()) {
            d_doc.mostrarCodigoProveedor = 1;
        } else {
            d_doc.mostrarCodigoProveedor = 0;
        }
    }

    private void chkCodigoPrincipalItemStateChanged(ItemEvent e) {
        if (chkCodigoPrincipal.isSelected()) {
            d_doc.mostrarCodigoPrincipal = 1;
        } else {
            d_doc.mostrarCodigoPrincipal = 0;
        }
    }

    /**
     * Requires permission 750 or 754, then reads one quote number and loads its lines through
     * `cargarCotizaciones`.
     */
    private void mitCotizacionActionPerformed(java.awt.event.ActionEvent evt) {
        if (!reutil.Permiso.ok(750) && !reutil.Permiso.ok(754)) {
            UtilI.showMessage(this, "No tiene permiso para leer cotizaciones.");
            return;
        }

        String valor = UtilI.askText(this, "N\u00famero de Cotizaci\u00f3n");
        if (valor == null) {
            return;
        }
        if (!reutil.Validador.esInt(valor, 1)) {
            UtilI.showMessage(this, "Ingrese un n\u00famero v\u00e1lido");
            return;
        }

        int num = Integer.parseInt(valor);

        Vector sols = new Vector<>();
        sols.add(Integer.valueOf(num));

        cargarCotizaciones(sols);
    }

    /**
     * Any of permissions 810, 811 or 814 allows the menu; the stricter same-day rule is applied
     * inside `cargarNotasVenta`.
     */
    private void mitNotaVentaActionPerformed(java.awt.event.ActionEvent evt) {
        if (!reutil.Permiso.ok(810)
            && !reutil.Permiso.ok(811)
            && !reutil.Permiso.ok(814)
        ) {
            UtilI.showMessage(this, "No tiene permiso para leer notas de venta.");
            return;
        }

        String valor = UtilI.askText(this, "N\u00famero de Nota de Venta");
        if (valor == null) {
            return;
        }
        if (!reutil.Validador.esInt(valor, 1)) {
            UtilI.showMessage(this, "Ingrese un n\u00famero v\u00e1lido");
            return;
        }

        int num = Integer.parseInt(valor);

        Vector sols = new Vector<>();
        sols.add(Integer.valueOf(num));

        cargarNotasVenta(sols);
    }

    private void btnMonedaActionPerformed(java.awt.event.ActionEvent evt) {
        // A result of -1 means nothing was picked. Otherwise the currency is changed and totals
        // recalculated, and the confirmation box is ticked so step 1 accepts it.
        reutil.VObtTipoMoneda ig = new reutil.VObtTipoMoneda(this, true);
        if (ig.get() == -1) {
            return;
        }
        d_doc.moneda = ig.get();
        d_doc.recalcular();
        actualizarTotales();
        actualizarEstadoBotones();

        chkMonedaConfirmada.setSelected(true);
    }

    /**
     * Opens the payment dialog for this saved order with the "CH" argument; a null result means no
     * payment was saved. After a payment it asks the server for the total paid. If nothing
     * remains, for example total 100000 and paid 100000, focus moves to TERMINAR; with 60000 paid
     * it does not.
     */
    private void btnPagoChequeActionPerformed(java.awt.event.ActionEvent evt) {
        facturacion.ent.Payment res = new PaymentDialog2(this, true, d_doc.numero, d_doc.tipoDocumento, d_doc.supplierId, "CH").getSavedPayment();
        if (res == null) {
            return;
        }
        lblPagoGuardado.setText("Pago guardado con ID " + Util.getCifraConPuntos((long) res.id));

        d_pago_hecho = true;
        actualizarEstadoBotones();
        BigDecimal pagado = BigDecimal.ZERO;
        try {
            pagado = AppContext.CatalogService.obtenerTotalPagado(AppContext.Session, d_doc.numero, d_doc.tipoDocumento);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        if (d_doc.totals.total.subtract(pagado).compareTo(BigDecimal.ZERO) <= 0) {
            // pasa directo a terminar por estar pagado
            btnSiguiente.requestFocus();
        }
    }

    /**
     * Same flow as the cheque handler, without the fixed payment kind.
     */
    private void btnPagoOtroActionPerformed(java.awt.event.ActionEvent evt) {
        facturacion.ent.Payment res = new PaymentDialog2(this, true, d_doc.numero, d_doc.tipoDocumento, d_doc.supplierId).getSavedPayment();
        if (res == null) {
            return;
        }
        lblPagoGuardado.setText("Pago guardado con ID " + Util.getCifraConPuntos((long) res.id));

        d_pago_hecho = true;
        actualizarEstadoBotones();
        BigDecimal pagado = BigDecimal.ZERO;
        try {
            pagado = AppContext.CatalogService.obtenerTotalPagado(AppContext.Session, d_doc.numero, d_doc.tipoDocumento);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        if (d_doc.totals.total.subtract(pagado).compareTo(BigDecimal.ZERO) <= 0) {
            // pasa directo a terminar por estar pagado
            btnSiguiente.requestFocus();
        }
    }

    /**
     * Repeats `avanzarPaso` until a step's checks fail (the step stays unchanged) or step 3 is
     * reached, where it saves. For example, from step 1 with valid data it goes 1→2→3 and saves;
     * from step 0 with no lines it goes 0→1 and stops at 1. Because step 3 is caught first, the
     * finish-and-reset branch of `avanzarPaso` is never run from here.
     */
    private void btnListoActionPerformed(java.awt.event.ActionEvent evt) {
        // avanza mientras los pasos lo permitan; al llegar al final, guarda
        int veces;
        do {
            if (d_paso == 3) {
                guardarOrden();
                return;
            }
            veces = d_paso;

            avanzarPaso();
        } while (d_paso != veces);
    }

    private void btnMenuDetallesMousePressed(MouseEvent evt) {
        // Mouse presses reach this listener whatever the enabled state, so the check is made here.
        if (!btnMenuDetalles.isEnabled()) {
            return;
        }

        popupDetalles.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /**
     * Moves the selected line one place down, recalculates, redraws the table and reselects the
     * line where it ended up. For example, lines [A,B,C] with A selected become [B,A,C] with row 1
     * selected. The menu enablement guarantees a selected row that is not the last.
     */
    private void mitMoverAbajoActionPerformed(java.awt.event.ActionEvent evt) {
        int fila = tablaDetalles.getSelectedRow();
        facturacion.ent.DocumentLine detalle = (facturacion.ent.DocumentLine) d_doc.lines.get(fila);
        // Removal goes through `Vector.remove(Object)`, so the first equal element is taken out,
        // and the reselection check compares by identity.
        d_doc.lines.remove(detalle);
        d_doc.lines.insertElementAt(detalle, fila + 1);
        d_doc.recalcular();
        actualizarTablaDetalles();
        if (d_doc.lines.get(fila + 1) == detalle) {
            tablaDetalles.setRowSelectionInterval(fila + 1, fila + 1);
        } else {
            tablaDetalles.setRowSelectionInterval(fila, fila);
        }
        actualizarEstadoBotones();
    }

    /**
     * Mirror of move-down; enablement guarantees a selected row above the first.
     */
    private void mitMoverArribaActionPerformed(java.awt.event.ActionEvent evt) {
        int fila = tablaDetalles.getSelectedRow();
        facturacion.ent.DocumentLine detalle = (facturacion.ent.DocumentLine) d_doc.lines.get(fila);
        d_doc.lines.remove(detalle);
        d_doc.lines.insertElementAt(detalle, fila - 1);
        d_doc.recalcular();
        actualizarTablaDetalles();
        if (d_doc.lines.get(fila - 1) == detalle) {
            tablaDetalles.setRowSelectionInterval(fila - 1, fila - 1);
        } else {
            tablaDetalles.setRowSelectionInterval(fila, fila);
        }
        actualizarEstadoBotones();
    }

    private void formWindowClosing(WindowEvent evt) {
        // Asks only when the order is unsaved and has lines; an empty or saved order closes
        // immediately.
        if (!d_guardada && d_doc.lines.size() > 0 && !UtilI.confirm(this, "Est\u00e1 seguro de cerrar la ventana sin guardar?")) {
            return;
        }
        setVisible(false);
        dispose();
    }

    /**
     * Replaces the code of each product line with the barcode returned for it. The codes are
     * matched by position to `getDetallesConProducto`, in the order of `getProductoIds`.
     */
    private void mitUsarCodigoBarraActionPerformed(java.awt.event.ActionEvent evt) {
        Vector codigos;
        try {
            codigos = AppContext.CatalogService.obtenerCodigosBarra(AppContext.Session, d_doc.getProductoIds());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        for (int i = 0; i < codigos.size(); i++) {
            ((facturacion.ent.DocumentLine) d_doc.getDetallesConProducto().get(i)).code = (String) codigos.get(i);
        }
        actualizarTablaDetalles();
        actualizarEstadoBotones();
    }

    private void btnSeleccionarSolicitanteActionPerformed(java.awt.event.ActionEvent evt) {
        EmployeeSelectDialog dialogo = new EmployeeSelectDialog(this, true);
        // No chosen employee leaves the requester unchanged.
        if (dialogo.getSelectedEmployee() == null) {
            return;
        }
        facturacion.ent.Employee solicitante = dialogo.getSelectedEmployee();
        d_doc.solicitanteId = solicitante.id;
        txtSolicitante.setText(solicitante.name);
        actualizarEstadoBotones();
    }

    private void btnQuitarSolicitanteActionPerformed(java.awt.event.ActionEvent evt) {
        // Writing 1 makes the requester count as unset under the "> 1" rule used by the buttons
        // and by the order loaders. The button is disabled here directly instead of through a full
        // refresh.
        d_doc.solicitanteId = 1;
        txtSolicitante.setText("");
        btnQuitarSolicitante.setEnabled(false);
    }

    /**
     * Lists contacts for the order's supplier. It fills only the text fields; the order's contact
     * data is written when leaving step 2.
     */
    private void btnSeleccionarContactoActionPerformed(java.awt.event.ActionEvent evt) {
        ClientSelectDialog3 dialogo = new ClientSelectDialog3(this, true, d_doc.supplierId);
        if (dialogo.getSelectedClient() == null) {
            return;
        }
        facturacion.ent.SupplierContact contacto = (facturacion.ent.SupplierContact) dialogo.getSelectedClient();
        txtContacto.setText(contacto.name);
        txtEmailContacto.setText(contacto.email);
        txtFonoContacto.setText(contacto.phone);
    }

    private void lblConexionInterrumpidaMouseClicked(MouseEvent evt) {
        UtilI.showTextDialog(this, false,
                "Se interrumpi\u00f3 la conexi\u00f3n al mandar a guardar.\n\nEl documento PUEDE QUE YA SE HAYA GUARDADO, o no.\n\nPuede presionar 'Guardar' nuevamente para intentar reconectar, no tema pues el documento NO se guardar\u00e1 dos veces.");
    }

    /**
     * The row under the pointer indexes the order's lines directly. The tooltip shows the wrapped
     * description as HTML, and only over the item or description column; elsewhere it is removed.
     */
    private void tablaDetallesMouseMoved(MouseEvent evt) {
        int index = tablaDetalles.rowAtPoint(evt.getPoint());
        int index2 = tablaDetalles.columnAtPoint(evt.getPoint());
        // tooltip sólo en la columna de descripción
        if (!tablaDetalles.getColumnName(index2).equalsIgnoreCase("\u00edtem")
                && !tablaDetalles.getColumnName(index2).equalsIgnoreCase("descripci\u00f3n")) {
            tablaDetalles.setToolTipText(null);
            return;
        }

        String ac = Util.wrapText(((facturacion.ent.DocumentLine) d_doc.lines.get(index)).description, true);

        tablaDetalles.setToolTipText(Util.toDisplayText("<html>" + ac + "</html>"));
    }

    /**
     * S.C.s deben ser del mismo proveedor
     */
    private boolean cargarSolicitudesCotizacion(Vector nros) {
        // Without permission 5700 or 5702, the server date is fetched once and every request must
        // carry that issue date.
        reutil.Fecha frm = null;
        if (!reutil.Permiso.ok(5700) && !reutil.Permiso.ok(5702)) {
            try {
                frm = AppContext.DataAccess.obtenerFechaServidor(AppContext.Session);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return false;
            }
        }

        // All requests are checked before anything changes. Any missing, annulled, wrong-date or
        // other-supplier request returns false and leaves the current order untouched.
        Vector tre = new Vector<>();
        Vector dets = new Vector<>();
        int prov_usado = -1;
        for (int i = 0; i < nros.size(); i++) {
            int nro = (Integer) nros.get(i);
            facturacion.ent.SolicitudCotizacion joob;
            try {
                joob = AppContext.CatalogService.getQuoteRequest(AppContext.Session, (long) nro);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return false;
            }

            if (joob == null) {
                UtilI.showMessage(this, "La solicitud de cotizaci\u00f3n " + nro + " NO EXISTE");
                return false;
            }
            if (joob.anulada == 1) {
                UtilI.showMessage(this, "La solicitud de cotizaci\u00f3n " + nro + " EST\u00c1 ANULADA");
                return false;
            }

            // The first request fixes the supplier. For example, requests 10 (supplier 7) and 11
            // (supplier 9) stop with the same-supplier message.
            if (i == 0) {
                prov_usado = joob.supplierId;
            } else if (joob.supplierId != prov_usado) {
                UtilI.showMessage(this, "Debe seleccionar S.C.s del MISMO Proveedor");
                return false;
            }

            if (!reutil.Permiso.ok(5700) && !reutil.Permiso.ok(5702) && joob.fechaEmision.compareTo(frm) != 0) {
                UtilI.showMessage(this, "No tiene permiso para leer S.C.s de fecha no actual");
                return false;
            }

            tre.add(joob);

            dets.addAll(joob.lines);
        }

        // The reset clears `d_solicitudes`, so the loaded requests are stored after it.
        reiniciarOrden();
        if (!cargarProveedor(prov_usado)) {
            return false;
        }

        // Stored requests become references in `guardarOrden`.
        d_solicitudes = tre;

        // actualizar contacto
        if (((facturacion.ent.SolicitudCotizacion) tre.get(0)).datosContacto.contact.length() > 0
                && ((facturacion.ent.SolicitudCotizacion) tre.get(0)).datosContacto.contact.compareToIgnoreCase(txtContacto.getText()) != 0) {
            txtContacto.setText(((facturacion.ent.SolicitudCotizacion) tre.get(0)).datosContacto.contact);
            txtEmailContacto.setText(((facturacion.ent.SolicitudCotizacion) tre.get(0)).datosContacto.email);
            txtFonoContacto.setText(((facturacion.ent.SolicitudCotizacion) tre.get(0)).datosContacto.fono);
        }

        // cond pago
        d_doc.condicionPago = ((facturacion.ent.SolicitudCotizacion) tre.get(0)).paymentCondition;
        txtCondicionPago.setText(d_doc.condicionPago);

        d_doc.bodegaId = ((facturacion.ent.SolicitudCotizacion) tre.get(0)).warehouseId;
        d_doc.bodegaDireccion = ((facturacion.ent.SolicitudCotizacion) tre.get(0)).bodegaDireccion;
        d_doc.bodegaNombre = ((facturacion.ent.SolicitudCotizacion) tre.get(0)).bodegaNombre;
        txtBodega.setText(d_doc.bodegaNombre);

        d_doc.costCenterId = ((facturacion.ent.SolicitudCotizacion) tre.get(0)).costCenterId;
        d_doc.centroCostoCodigo = ((facturacion.ent.SolicitudCotizacion) tre.get(0)).centroCostoCodigo;
        String temp;
        try {
            temp = AppContext.DataAccess.getCostCenterCode(AppContext.Session, d_doc.costCenterId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        // The field shows only the cost-center code, not the "code name" text that
        // `actualizarCentrosCosto` builds.
        txtCentroCosto.setText(temp);

        d_doc.moneda = ((facturacion.ent.SolicitudCotizacion) tre.get(0)).moneda;

        // Copies only quantity, code, product, unit and description into new lines. No price is
        // carried over, and the requests' lines are not shared with the order.
        for (facturacion.ent.DocumentLine ddd : (Vector<facturacion.ent.DocumentLine>) dets) {
            // nueva referencia, para futuros cambios
            facturacion.ent.DocumentLine a = new facturacion.ent.DocumentLine();
            a.quantity = ddd.quantity;
            a.code = ddd.code;
            a.productId = ddd.productId;
            a.unit = ddd.unit;
            a.description = ddd.description;

            d_doc.agregarDetalle(a);
        }
        actualizarTotales();

        actualizarEstadoBotones();

        return true;
    }

    /**
     * Loads quotes with no date restriction and copies their lines, including type and tax.
     * Product lines get the current catalog code and a purchase price for the supplier currently
     * on the order. Any failure returns false before the order is reset, leaving it unchanged. The
     * quotes are not kept as references.
     */
    private boolean cargarCotizaciones(Vector nros) {
        Vector cots = new Vector<>();
        Vector dets = new Vector<>();
        for (int i = 0; i < nros.size(); i++) {
            int nro = (Integer) nros.get(i);
            facturacion.ent.Quote cot;

            try {
                cot = AppContext.DataAccess.getQuote(AppContext.Session, (long) nro, facturacion.ent.DocumentTypes.COTIZACION);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return false;
            }

            if (cot == null) {
                UtilI.showMessage(this, "La cotizaci\u00f3n " + nro + " NO EXISTE");
                return false;
            }
            if (cot.annulled == 1) {
                UtilI.showMessage(this, "La cotizaci\u00f3n " + nro + " EST\u00c1 ANULADA");
                return false;
            }

            cots.add(cot);
            for (facturacion.ent.DocumentLine ddd : (Vector<facturacion.ent.DocumentLine>) (Vector) cot.getDetalles()) {
                // nueva referencia, para futuros cambios
                facturacion.ent.DocumentLine a = new facturacion.ent.DocumentLine();
                a.quantity = ddd.quantity;
                a.code = ddd.code;
                a.productId = ddd.productId;
                a.unit = ddd.unit;
                a.description = ddd.description;
                a.lineType = ddd.lineType;
                a.tax = ddd.tax;

                if (a.productId != 0) {
                    try {
                        a.code = AppContext.CatalogService.getProductCode(AppContext.Session, a.productId);
                        a.applyPurchasePrice(AppContext.CatalogService.resolvePrice(AppContext.Session, a.productId, d_doc.preciosConIva, 0, d_doc.supplierId));
                    } catch (Exception ex) {
                        UtilI.showError(this, ex);
                        return false;
                    }
                }
                dets.add(a);
            }
        }

        // restaurar todo
        int id_prov_anter = d_doc.supplierId;
        reiniciarOrden();

        if (id_prov_anter > 0) {
            cargarProveedor(id_prov_anter);
        }

        // The prepared lines are appended to the fresh order after the supplier reload.
        for (facturacion.ent.DocumentLine ddd : (Vector<facturacion.ent.DocumentLine>) dets) {
            d_doc.agregarDetalle(ddd);
        }
        actualizarTotales();

        actualizarEstadoBotones();

        return true;
    }

    private boolean cargarNotasVenta(Vector nros) {
        reutil.Fecha frm = null;
        if (!reutil.Permiso.ok(810) && !reutil.Permiso.ok(814)) {
            try {
                frm = AppContext.DataAccess.obtenerFechaServidor(AppContext.Session);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return false;
            }
        }

        Vector cots = new Vector<>();
        Vector dets = new Vector<>();
        for (int i = 0; i < nros.size(); i++) {
            // The stored `Integer` is widened to `long` for the note lookup and the references.
            long nro = ((Integer) nros.get(i)).intValue();
            facturacion.ent.NotaVenta cot;

            try {
                cot = AppContext.DataAccess.getNotaVenta(AppContext.Session, nro, facturacion.ent.DocumentTypes.NOTA_VENTA);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return false;
            }

            if (cot == null) {
                UtilI.showMessage(this, "La Nota de Venta " + nro + " NO EXISTE");
                return false;
            }
            if (cot.anulada == 1) {
                UtilI.showMessage(this, "La Nota de Venta " + nro + " EST\u00c1 ANULADA");
                return false;
            }

            if (!reutil.Permiso.ok(810) && !reutil.Permiso.ok(814) && cot.date.compareTo(frm) != 0) {
                UtilI.showMessage(this, "No tiene permiso para leer notas de venta de fecha no actual");
                return false;
            }

            // The note's own references are fetched and stored on the loaded note object before
            // its lines are copied.
            try {
                cot.referencias = AppContext.DataAccess.obtenerReferenciasNotaVenta(AppContext.Session, nro, facturacion.ent.DocumentTypes.NOTA_VENTA);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return false;
            }

            cots.add(cot);
            for (facturacion.ent.DocumentLine ddd : (Vector<facturacion.ent.DocumentLine>) (Vector) cot.getDetalles()) {
                // nueva referencia, para futuros cambios
                facturacion.ent.DocumentLine a = new facturacion.ent.DocumentLine();
                a.quantity = ddd.quantity;
                a.code = ddd.code;
                a.productId = ddd.productId;
                a.unit = ddd.unit;
                a.description = ddd.description;
                a.lineType = ddd.lineType;
                a.tax = ddd.tax;

                if (a.productId != 0) {
                    try {
                        a.code = AppContext.CatalogService.getProductCode(AppContext.Session, a.productId);
                        a.applyPurchasePrice(AppContext.CatalogService.resolvePrice(AppContext.Session, a.productId, d_doc.preciosConIva, 0, d_doc.supplierId));
                    } catch (Exception ex) {
                        UtilI.showError(this, ex);
                        return false;
                    }
                }

                // referencia al detalle de la nota de venta
                facturacion.ent.ItemRef iref = new facturacion.ent.ItemRef();
                // The reference keeps the note's number, type, line number and quantity.
                iref.numeroDocumento = nro;
                iref.documentType = facturacion.ent.DocumentTypes.NOTA_VENTA;
                iref.lineNumber = ddd.lineNumber;
                iref.quantity = ddd.quantity;
                a.references.add(iref);

                dets.add(a);
            }
        }

        // restaurar todo
        int id_prov_anter = d_doc.supplierId;
        reiniciarOrden();

        if (id_prov_anter > 0) {
            cargarProveedor(id_prov_anter);
        }

        for (facturacion.ent.DocumentLine ddd : (Vector<facturacion.ent.DocumentLine>) dets) {
            d_doc.agregarDetalle(ddd);
        }
        actualizarTotales();

        actualizarEstadoBotones();

        return true;
    }
}
