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
import java.io.File;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.CostCenter;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Impuesto;
import facturacion.ent.NotaVenta;
import facturacion.ent.PaymentCondition;
import facturacion.ent.Product2;
import facturacion.ent.PurchaseOrder;
import facturacion.ent.Quote;
import facturacion.ent.SaveResult;
import facturacion.ent.SolicitudCotizacion;
import facturacion.ent.Supplier2;
import facturacion.ent.Warehouse;
import reutil.Sucursal;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.PdfViewer;
import reutil.Informe;
import reutil.VObtTipoMoneda;
import reutil.Util;
import reutil.UtilI;

/**
    Asistente para crear una Orden de Compra en cuatro pasos:
    proveedor, datos de la orden, más datos e impresión.
 */
public class FormularioOrdenCompra extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener {
	// <editor-fold defaultstate="collapsed" desc="Atributos"> 
	// Paso actual, corresponde al índice del tab (0 a 3)
	private int paso = 0;
	
	// Modo en el que está el formulario.
	private int modo;
	
	/**
	 * Replaced by cargarProveedor and reset by limpiarProveedor. It is never set to null, so its
	 * fields can always be read.
	 */
	private Supplier2 proveedor = new Supplier2();
	
	// Dirección cargada del proveedor.
	private Sucursal sucursal;
	
	// Orden de Compra con los datos actuales, sea una o varias Solicitudes (sus líneas)
	private PurchaseOrder orden;
	
	// objeto que guarda la O.C., permite imprimir o enviar por email
	private PurchaseOrderPrinter guardador;
	
	// verdadero si la orden fue impresa
	private boolean datosConfirmados = false;
	
	// verdadero si PDF generado
	private boolean pdfGenerado = false;
	
	// verdadero si PDF abierto
	private boolean pdfAbierto = false;
	
	// Determina si se guardó a nivel de BD.
	private boolean ordenGuardada = false;
	
	// lista de solicitudes de cotización cargadas
	private Vector solicitudes = new Vector();
	
	// Condición de pago por defecto.
	private PaymentCondition condPagoPorDefecto;
	
	// </editor-fold>
	
	/** Creates new form FormularioOrdenCompra */
	public FormularioOrdenCompra(JDialog appForm, boolean modal, Vector solCots) {
		super(appForm, modal);
		// Every component used below, including panelVistaPrevia handed to OrderPrinter, is
		// created here, so this call must come first.
		initComponentes();
		
		// asignar el guardador que crea la vista previa, imprime y exporta la Orden
		guardador = new PurchaseOrderPrinter(this, panelVistaPrevia);
		
		// ubicar el panel de más datos dentro de su tab
		UtilI.centerPanel(panelMasDatos, panelMasDatosTab);
		
		// cargar lista de impuestos
		try {
			// asignar la condición de pago por defecto
			condPagoPorDefecto = AppContext.DataAccess.getDefaultPaymentCondition(AppContext.Session);
			
			// This is a static list that cargarCotizaciones and cargarNotasVenta pass to line
			// calculations. Both loads in this try must succeed before reiniciar, which reads
			// condPagoPorDefecto.id.
			DocumentTypes.taxList = AppContext.CatalogService.loadTaxes(AppContext.Session);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		
		// dejar todo limpio
		reiniciar();

		
		// cargar solicitudes a partir de los números. La condición de pago, y la bodega serán tomadas de
		// la primera solicitud de la lista.
		// Si no se pueden leer los datos, cerramos el formulario.
		if (!cargarSolicitudes(solCots)) {
			// esconder y salir, pues el formulario no se pudo cargar.
			setVisible(false);
			// cargarSolicitudes returns false for a missing, annulled, mixed-supplier or off-date
			// request, or when the supplier cannot be loaded.
			dispose();
			return;
		}
		
		UtilI.showWindow(this);
	}
	
	/**
	 * Recomputes buttons and tabs from paso, ordenGuardada, the RUT field and orden; call it after
	 * any change to these. Every tab except paso is disabled, so the wizard moves only through
	 * Atrás and Siguiente.
	 */
	private void actualizarEstado() {
		// Once the order is saved, it cannot be stepped back or cancelled; only TERMINAR leaves
		// it.
		btnAtras.setEnabled((paso >= 1) && (ordenGuardada == false));
		
		btnCancelar.setEnabled((txtRut.getText().length() != 0) && (ordenGuardada == false));
		
		// ver y usar datos de proveedor (si se ha cargado proveedor)
		btnVerDatos.setEnabled(txtRut.getText().length() != 0);
		// On steps 0 and 1, advancing needs a loaded supplier (non-empty RUT). From step 2 on it
		// is enabled here, and step 3 overrides it below.
		btnSiguiente.setEnabled((paso > 1) || (txtRut.getText().length() != 0));
		btnCasaMatriz.setEnabled(txtRut.getText().length() != 0);
		btnSucursal.setEnabled(txtRut.getText().length() != 0);
		
		// habilitar/deshabilitar tabs
		for (int i = 0; i <= 3; i++) tabsPrincipal.setEnabledAt(i, false);
		
		// permitir navegar al paso actual
		tabsPrincipal.setEnabledAt(paso, true);
		
		// navegar a tab a través de setSelectedIndex()
		// Así no se requiere implementar funciones para cada paso
		tabsPrincipal.setSelectedIndex(paso);
		
		// texto del botón siguiente según el paso
		if (paso < 3) {
			btnSiguiente.setText("Siguiente >");
		} else {
			// está en paso de impresión
			btnGuardar.setEnabled(ordenGuardada == false);
			// Email and printing need the number assigned on save. These three buttons are only
			// updated on step 3, the only step where their tab can be shown.
			btnEnviarEmail.setEnabled(ordenGuardada == true);
			btnImprimir.setEnabled(ordenGuardada == true);
			
			
			btnSiguiente.setText("TERMINAR");
			// TERMINAR only after saving, so an unsaved order cannot be finished from step 3.
			btnSiguiente.setEnabled(ordenGuardada == true);
		}
		
		// limpiar bodega sólo si hay una asignada
		btnLimpiarBodega.setEnabled(orden != null && orden.bodegaId != 0);
		
		// quitar fecha entrega
		btnQuitarFechaEntrega.setEnabled(orden != null && orden.deliveryDate != null);
		
		// mostrar mensaje con orden guardada
		lblOrdenGuardada.setVisible(ordenGuardada);
		
		// mostrar mensaje de PDF en portapapeles
		lblUbicacionArchivo.setVisible(pdfGenerado);
		
		// campo visible sólo si el PDF se generó y no se abrió
		txtNumeroOrden.setVisible(pdfGenerado && !pdfAbierto);
		
		// Ítem libre requiere permiso 2205
		if (Permiso.ok(2205) == false) btnItemLibre.setEnabled(false);
	}

	/**
	 * Returns the wizard to step 0 with a fresh order. It runs at start, on Cancelar, on TERMINAR
	 * and before loading any source document.
	 */
	private void reiniciar() {
		// paso inicial.
		paso = 0;
		
		// limpiar solicitudes
		solicitudes.clear();
	
		// seleccionado final para que grupo no quede sin nada seleccionado.
		radioSinEspecificar.setSelected(true);
	
		// conservar la fecha de emisión anterior
		Fecha dateVal;
		// On the first call orden is still null, so a new DateValue is used.
		if (orden != null && orden.issueDate != null) dateVal = orden.issueDate;
		else dateVal = new Fecha();
		
		// crear y asignar orden nueva
		orden = new PurchaseOrder();
		orden.tipoDocumento = DocumentTypes.PURCHASE_ORDER;
		orden.issueDate = dateVal;
		// limpiarCampos clears chkPreciosIva and chkInmediata, and setSelected fires
		// itemStateChanged whenever the state actually changes. Those handlers therefore run
		// during this call against whatever orden holds, so the new PurchaseOrder must be assigned
		// before this line.
		limpiarCampos();
		
		// condición de pago por defecto
		orden.paymentConditionId = condPagoPorDefecto.id;
		// This is set after limpiarCampos because that call clears txtCondPago. condPagoPorDefecto
		// must be loaded before the first call.
		txtCondPago.setText(condPagoPorDefecto.name);
		
		// no está confirmado hasta ser impreso.
		datosConfirmados = false;
	
		// no está generado el PDF
		pdfGenerado = false;
		
		// no está guardada la orden hasta ser guardada
		ordenGuardada = false;
		
		// modo usado por los diálogos de detalle
		modo = 3;
		
		
		// actualizar estado
		actualizarEstado();
		
		// limpiar proveedor
		limpiarProveedor();
	}
	
	
	// limpiar todos los datos del proveedor y sucursal
	private void limpiarProveedor() {
		// Reset to an empty Supplier2 rather than null, so proveedor.id and proveedor.email stay
		// readable.
		proveedor = new Supplier2();
		
		txtRut.setText("");
		txtNombre.setText("");
		txtNombreCorto.setText("");
		txtObservaciones.setText("");
		
		sucursal = null;
		
		txtDireccion.setText("");
		txtComuna.setText("");
		txtFonos1.setText("");
		txtFonos2.setText("");

		// Neither address marker shows until cargarDireccion loads an address.
		lblFlechaSucursal.setVisible(false);
		lblFlechaCasa.setVisible(false);
		
		// no hay dirección por defecto.
		chkDefecto.setSelected(false);
		actualizarEstado();
	}
	
	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
private void initComponentes() {
        grupoAuxiliar = new ButtonGroup();
        grupoAuxiliarDos = new ButtonGroup();
        grupoRespaldo = new ButtonGroup();
        grupoDespacho = new ButtonGroup();
        menuPopup = new JPopupMenu();
        itemSolicitudCotizacion = new JMenuItem();
        itemCotizacion = new JMenuItem();
        itemNotaVenta = new JMenuItem();
        itemOrdenCompra = new JMenuItem();
        panelPrincipal = new JPanel();
        tabsPrincipal = new JTabbedPane();
        panelDatosProveedor = new JPanel();
        panelProveedor = new JPanel();
        txtRut = new JTextField();
        txtNombre = new JTextField();
        lblRut = new JLabel();
        lblNombre = new JLabel();
        lblObservaciones = new JLabel();
        lblNombreCorto = new JLabel();
        txtNombreCorto = new JTextField();
        btnVerDatos = new JButton();
        scrollObservaciones = new JScrollPane();
        txtObservaciones = new JTextArea();
        lblSeleccionarProveedor = new JLabel();
        btnNuevo = new JButton();
        btnBuscar = new JButton();
        panelDireccion = new JPanel();
        lblDireccion = new JLabel();
        txtDireccion = new JTextField();
        txtComuna = new JTextField();
        lblComuna = new JLabel();
        lblFonos = new JLabel();
        txtFonos1 = new JTextField();
        txtFonos2 = new JTextField();
        lblFlechaSucursal = new JLabel();
        btnSucursal = new JButton();
        btnCasaMatriz = new JButton();
        lblFlechaCasa = new JLabel();
        chkDefecto = new JCheckBox();
        lblVerificarDireccion = new JLabel();
        panelHacerOrden = new JPanel();
        lblHacerOrden = new JLabel();
        btnHacerOrden = new JButton();
        panelDatosOrden = new JPanel();
        panelEmision = new JPanel();
        lblEmision = new JLabel();
        txtFechaEmision = new JTextField();
        btnEmision = new JButton();
        panelTotales = new JPanel();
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
        lblDctoGlobal = new JLabel();
        txtDctoGlobal = new JTextField();
        txtRecargoGlobal = new JTextField();
        lblRecargoGlobal = new JLabel();
        btnMoneda = new JButton();
        txtMoneda = new JTextField();
        lblMoneda = new JLabel();
        panelAgregar = new JPanel();
        lblAgregar = new JLabel();
        btnProducto = new JButton();
        btnItemLibre = new JButton();
        btnDescuento = new JButton();
        btnRecargo = new JButton();
        panelPreciosIva = new JPanel();
        chkPreciosIva = new JCheckBox();
        tabsDetalles = new JTabbedPane();
        panelDetalles = new JPanel();
        scrollTabla = new JScrollPane();
        tablaDetalles = new JTable();
        panelNotas = new JPanel();
        scrollNotas = new JScrollPane();
        txtNotas = new JTextArea();
        panelMasDatosTab = new JPanel();
        panelMasDatos = new JPanel();
        panelAtencion = new JPanel();
        lblAtencion = new JLabel();
        txtAtencion = new JTextField();
        panelBodega = new JPanel();
        lblBodega = new JLabel();
        txtBodega = new JTextField();
        btnBodega = new JButton();
        btnLimpiarBodega = new JButton();
        panelCentroCosto = new JPanel();
        lblCentroCosto = new JLabel();
        txtCentroCosto = new JTextField();
        btnCentroCosto = new JButton();
        panelDespacho = new JPanel();
        lblCondDespacho = new JLabel();
        radioRetiramos = new JRadioButton();
        radioDespachar = new JRadioButton();
        radioSinEspecificar = new JRadioButton();
        panelCondEntrega = new JPanel();
        lblCondEntrega = new JLabel();
        txtCondEntrega = new JTextField();
        panelCondPago = new JPanel();
        lblCondPago = new JLabel();
        txtCondPago = new JTextField();
        btnCondPago = new JButton();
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
        chkInmediata = new JCheckBox();
        panelLugarEntrega = new JPanel();
        lblLugarEntrega = new JLabel();
        txtLugarEntrega = new JTextField();
        panelImpresion = new JPanel();
        btnImprimir = new JButton();
        lblPaso1Guardar = new JLabel();
        panelVistaPrevia = new JPanel();
        btnGuardar = new JButton();
        lblPaso2 = new JLabel();
        btnEnviarEmail = new JButton();
        lblUbicacionArchivo = new JLabel();
        txtNumeroOrden = new JTextField();
        lblOrdenGuardada = new JLabel();
        panelBotones = new JPanel();
        btnAtras = new JButton();
        btnSiguiente = new JButton();
        btnCancelar = new JButton();

        itemSolicitudCotizacion.setText("Solicitud de Cotización");
        itemSolicitudCotizacion.addActionListener(this);

        menuPopup.add(itemSolicitudCotizacion);

        itemCotizacion.setText("Cotización nuestra");
        itemCotizacion.addActionListener(this);

        menuPopup.add(itemCotizacion);

        itemNotaVenta.setText("Nota de Venta nuestra");
        itemNotaVenta.addActionListener(this);

        menuPopup.add(itemNotaVenta);

        itemOrdenCompra.setText("otra Orden de Compra");
        itemOrdenCompra.addActionListener(this);

        menuPopup.add(itemOrdenCompra);

        // Closing the window disposes the dialog.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Orden de Compra");
        getContentPane().setLayout(new AbsoluteLayout());

        panelPrincipal.setLayout(new AbsoluteLayout());

        panelDatosProveedor.setLayout(new AbsoluteLayout());

        panelProveedor.setBorder(BorderFactory.createTitledBorder(null, "Proveedor Seleccionado", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelProveedor.setLayout(new AbsoluteLayout());

        txtRut.setEditable(false);
        panelProveedor.add(txtRut, new AbsoluteConstraints(108, 36, 108, -1));

        txtNombre.setEditable(false);
        panelProveedor.add(txtNombre, new AbsoluteConstraints(108, 63, 288, -1));

        lblRut.setText("RUT");
        panelProveedor.add(lblRut, new AbsoluteConstraints(18, 36, -1, -1));

        lblNombre.setText("Nombre");
        panelProveedor.add(lblNombre, new AbsoluteConstraints(18, 63, -1, -1));

        lblObservaciones.setText("Observaciones");
        panelProveedor.add(lblObservaciones, new AbsoluteConstraints(18, 117, -1, -1));

        lblNombreCorto.setText("Nombre corto");
        panelProveedor.add(lblNombreCorto, new AbsoluteConstraints(18, 90, -1, -1));

        txtNombreCorto.setEditable(false);
        panelProveedor.add(txtNombreCorto, new AbsoluteConstraints(108, 90, 135, -1));

        btnVerDatos.setText("ver datos");
        btnVerDatos.addActionListener(this);

        panelProveedor.add(btnVerDatos, new AbsoluteConstraints(315, 18, -1, -1));

        txtObservaciones.setEditable(false);
        txtObservaciones.setLineWrap(true);
        scrollObservaciones.setViewportView(txtObservaciones);

        panelProveedor.add(scrollObservaciones, new AbsoluteConstraints(108, 117, 288, 72));

        panelDatosProveedor.add(panelProveedor, new AbsoluteConstraints(18, 18, 414, 207));

        lblSeleccionarProveedor.setForeground(new Color(0, 0, 255));
        lblSeleccionarProveedor.setText("1.- SELECCIONE PROVEEDOR");
        panelDatosProveedor.add(lblSeleccionarProveedor, new AbsoluteConstraints(450, 153, -1, -1));

        btnNuevo.setText("NUEVO");
        btnNuevo.addActionListener(this);

        panelDatosProveedor.add(btnNuevo, new AbsoluteConstraints(504, 198, -1, -1));

        btnBuscar.setText("BUSCAR");
        btnBuscar.addActionListener(this);

        panelDatosProveedor.add(btnBuscar, new AbsoluteConstraints(603, 198, -1, -1));

        panelDireccion.setBorder(BorderFactory.createTitledBorder(null, "Dirección para Orden de Compra", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelDireccion.setLayout(new AbsoluteLayout());

        lblDireccion.setText("Dirección");
        panelDireccion.add(lblDireccion, new AbsoluteConstraints(20, 80, -1, -1));

        txtDireccion.setEditable(false);
        panelDireccion.add(txtDireccion, new AbsoluteConstraints(110, 80, 280, -1));

        txtComuna.setEditable(false);
        panelDireccion.add(txtComuna, new AbsoluteConstraints(110, 110, 160, -1));

        lblComuna.setText("Comuna");
        panelDireccion.add(lblComuna, new AbsoluteConstraints(20, 110, -1, -1));

        lblFonos.setText("Fonos");
        panelDireccion.add(lblFonos, new AbsoluteConstraints(20, 140, -1, -1));

        txtFonos1.setEditable(false);
        panelDireccion.add(txtFonos1, new AbsoluteConstraints(110, 140, 110, -1));

        txtFonos2.setEditable(false);
        panelDireccion.add(txtFonos2, new AbsoluteConstraints(230, 140, 110, -1));

        lblFlechaSucursal.setText("->");
        panelDireccion.add(lblFlechaSucursal, new AbsoluteConstraints(90, 40, -1, -1));

        btnSucursal.setText("SUCURSAL");
        btnSucursal.addActionListener(this);

        panelDireccion.add(btnSucursal, new AbsoluteConstraints(270, 40, -1, -1));

        btnCasaMatriz.setText("CASA MATRIZ");
        btnCasaMatriz.addActionListener(this);

        panelDireccion.add(btnCasaMatriz, new AbsoluteConstraints(110, 40, -1, -1));

        lblFlechaCasa.setText("->");
        panelDireccion.add(lblFlechaCasa, new AbsoluteConstraints(250, 40, -1, -1));

        chkDefecto.setText("Compra por defecto es aquí");
        chkDefecto.setEnabled(false);
        panelDireccion.add(chkDefecto, new AbsoluteConstraints(110, 170, -1, -1));

        panelDatosProveedor.add(panelDireccion, new AbsoluteConstraints(18, 234, 414, 210));

        lblVerificarDireccion.setForeground(new Color(0, 0, 255));
        lblVerificarDireccion.setText("2.- VERIFIQUE DIRECCIÓN A LA QUE SE DIRIGE");
        panelDatosProveedor.add(lblVerificarDireccion, new AbsoluteConstraints(450, 261, -1, -1));

        panelHacerOrden.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

        lblHacerOrden.setFont(new Font("Arial", 3, 12));
        lblHacerOrden.setText("Hacer orden a partir de...");
        panelHacerOrden.add(lblHacerOrden);

        btnHacerOrden.setText("...");
        // A mouse listener is used here so that mousePressed can place the popup at the press
        // point.
        btnHacerOrden.addMouseListener(this);

        panelHacerOrden.add(btnHacerOrden);

        panelDatosProveedor.add(panelHacerOrden, new AbsoluteConstraints(441, 27, 261, 27));

        tabsPrincipal.addTab("Datos Proveedor", panelDatosProveedor);

        panelDatosOrden.setLayout(new AbsoluteLayout());

        panelEmision.setBorder(BorderFactory.createTitledBorder(null, "Fecha de Emisión", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelEmision.setLayout(new AbsoluteLayout());

        lblEmision.setText("Emisión");
        panelEmision.add(lblEmision, new AbsoluteConstraints(27, 27, -1, -1));

        txtFechaEmision.setEditable(false);
        panelEmision.add(txtFechaEmision, new AbsoluteConstraints(108, 27, 90, -1));

        btnEmision.setText("...");
        btnEmision.addActionListener(this);

        panelEmision.add(btnEmision, new AbsoluteConstraints(207, 27, -1, -1));

        panelDatosOrden.add(panelEmision, new AbsoluteConstraints(9, 9, 279, 63));

        panelTotales.setBorder(BorderFactory.createTitledBorder(null, "Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelTotales.setLayout(new AbsoluteLayout());

        lblNeto.setText("Neto");
        panelTotales.add(lblNeto, new AbsoluteConstraints(210, 50, -1, -1));

        lblIva.setText("IVA");
        panelTotales.add(lblIva, new AbsoluteConstraints(210, 70, -1, -1));

        lblTotal.setText("Total");
        panelTotales.add(lblTotal, new AbsoluteConstraints(210, 110, -1, -1));

        txtNeto.setEditable(false);
        txtNeto.setHorizontalAlignment(JTextField.RIGHT);
        panelTotales.add(txtNeto, new AbsoluteConstraints(270, 50, 80, -1));

        txtIva.setEditable(false);
        txtIva.setHorizontalAlignment(JTextField.RIGHT);
        panelTotales.add(txtIva, new AbsoluteConstraints(270, 70, 80, -1));

        txtTotal.setEditable(false);
        txtTotal.setHorizontalAlignment(JTextField.RIGHT);
        panelTotales.add(txtTotal, new AbsoluteConstraints(270, 110, 80, -1));

        lblExento.setText("Exento");
        panelTotales.add(lblExento, new AbsoluteConstraints(210, 30, -1, -1));

        txtExento.setEditable(false);
        txtExento.setHorizontalAlignment(JTextField.RIGHT);
        panelTotales.add(txtExento, new AbsoluteConstraints(270, 30, 80, -1));

        lblImpuesto.setText("+ IMP.");
        panelTotales.add(lblImpuesto, new AbsoluteConstraints(210, 90, -1, -1));

        txtImpuesto.setEditable(false);
        txtImpuesto.setHorizontalAlignment(JTextField.RIGHT);
        panelTotales.add(txtImpuesto, new AbsoluteConstraints(270, 90, 80, -1));

        lblDctoGlobal.setText("Dcto global");
        panelTotales.add(lblDctoGlobal, new AbsoluteConstraints(30, 30, -1, -1));

        txtDctoGlobal.setEditable(false);
        txtDctoGlobal.setHorizontalAlignment(JTextField.RIGHT);
        panelTotales.add(txtDctoGlobal, new AbsoluteConstraints(100, 30, 80, -1));

        txtRecargoGlobal.setEditable(false);
        txtRecargoGlobal.setHorizontalAlignment(JTextField.RIGHT);
        panelTotales.add(txtRecargoGlobal, new AbsoluteConstraints(100, 50, 80, -1));

        lblRecargoGlobal.setText("Rcgo global");
        panelTotales.add(lblRecargoGlobal, new AbsoluteConstraints(30, 50, -1, -1));

        btnMoneda.setText("...");
        btnMoneda.addActionListener(this);

        panelTotales.add(btnMoneda, new AbsoluteConstraints(153, 117, -1, -1));

        txtMoneda.setEditable(false);
        txtMoneda.setText("Dólares");
        panelTotales.add(txtMoneda, new AbsoluteConstraints(99, 117, 54, -1));

        lblMoneda.setText("Moneda");
        panelTotales.add(lblMoneda, new AbsoluteConstraints(36, 117, -1, -1));

        panelDatosOrden.add(panelTotales, new AbsoluteConstraints(315, 9, 387, 153));

        panelAgregar.setLayout(new FlowLayout(FlowLayout.RIGHT));

        lblAgregar.setText("AGREGAR :  ");
        panelAgregar.add(lblAgregar);

        btnProducto.setText("Producto");
        btnProducto.addActionListener(this);

        panelAgregar.add(btnProducto);

        btnItemLibre.setText("Ítem libre");
        btnItemLibre.addActionListener(this);

        panelAgregar.add(btnItemLibre);

        btnDescuento.setText("Descuento");
        btnDescuento.addActionListener(this);

        panelAgregar.add(btnDescuento);

        btnRecargo.setText("Recargo");
        btnRecargo.addActionListener(this);

        panelAgregar.add(btnRecargo);

        panelDatosOrden.add(panelAgregar, new AbsoluteConstraints(189, 414, 513, 36));

        panelPreciosIva.setBorder(BorderFactory.createTitledBorder("¿Precios con IVA?"));
        panelPreciosIva.setLayout(new AbsoluteLayout());

        chkPreciosIva.setText("Precios c/IVA");
        chkPreciosIva.addItemListener(this);

        panelPreciosIva.add(chkPreciosIva, new AbsoluteConstraints(99, 18, -1, -1));

        panelDatosOrden.add(panelPreciosIva, new AbsoluteConstraints(9, 117, 279, 45));

        panelDetalles.setPreferredSize(new Dimension(468, 432));
        panelDetalles.setLayout(new BorderLayout());

        // This empty model is replaced by UtilI.fillTable on every refresh.
        tablaDetalles.setModel(new DefaultTableModel(new Object [][] {

            },
            new String [] {

            }
        ));
        tablaDetalles.addKeyListener(this);
        tablaDetalles.addMouseListener(this);

        scrollTabla.setViewportView(tablaDetalles);

        panelDetalles.add(scrollTabla, BorderLayout.CENTER);

        tabsDetalles.addTab("Detalles", panelDetalles);

        panelNotas.setLayout(new BorderLayout());

        txtNotas.setFont(new Font("Courier", 0, 12));
        scrollNotas.setViewportView(txtNotas);

        panelNotas.add(scrollNotas, BorderLayout.CENTER);

        tabsDetalles.addTab("Notas", panelNotas);

        panelDatosOrden.add(tabsDetalles, new AbsoluteConstraints(9, 171, 693, 234));

        tabsPrincipal.addTab("Datos Orden", panelDatosOrden);

        // A null layout is used so that panelMasDatos keeps the bounds set below; the constructor
        // centers it with UtilI.centerPanel.
        panelMasDatosTab.setLayout(null);

        panelMasDatos.setBorder(BorderFactory.createTitledBorder("Más Datos"));
        panelMasDatos.setLayout(new BoxLayout(panelMasDatos, BoxLayout.Y_AXIS));

        panelAtencion.setLayout(new AbsoluteLayout());

        lblAtencion.setText("Atención (contacto)");
        panelAtencion.add(lblAtencion, new AbsoluteConstraints(18, 9, -1, -1));
        panelAtencion.add(txtAtencion, new AbsoluteConstraints(153, 9, 315, -1));

        panelMasDatos.add(panelAtencion);

        panelBodega.setLayout(new AbsoluteLayout());

        lblBodega.setText("Bodega");
        panelBodega.add(lblBodega, new AbsoluteConstraints(18, 9, -1, -1));

        txtBodega.setEditable(false);
        panelBodega.add(txtBodega, new AbsoluteConstraints(153, 9, 270, -1));

        btnBodega.setText("...");
        btnBodega.addActionListener(this);

        panelBodega.add(btnBodega, new AbsoluteConstraints(423, 9, -1, -1));

        btnLimpiarBodega.setText("x");
        btnLimpiarBodega.addActionListener(this);

        panelBodega.add(btnLimpiarBodega, new AbsoluteConstraints(477, 9, -1, -1));

        panelMasDatos.add(panelBodega);

        panelCentroCosto.setLayout(new AbsoluteLayout());

        lblCentroCosto.setText("Centro de Costo");
        panelCentroCosto.add(lblCentroCosto, new AbsoluteConstraints(18, 9, -1, -1));

        txtCentroCosto.setEditable(false);
        panelCentroCosto.add(txtCentroCosto, new AbsoluteConstraints(153, 9, 270, -1));

        btnCentroCosto.setText("...");
        btnCentroCosto.addActionListener(this);

        panelCentroCosto.add(btnCentroCosto, new AbsoluteConstraints(423, 9, -1, -1));

        panelMasDatos.add(panelCentroCosto);

        panelDespacho.setMinimumSize(new Dimension(320, 32));
        panelDespacho.setPreferredSize(new Dimension(320, 32));
        panelDespacho.setLayout(new AbsoluteLayout());

        lblCondDespacho.setText("Cond. de Despacho");
        panelDespacho.add(lblCondDespacho, new AbsoluteConstraints(18, 9, -1, -1));

        grupoDespacho.add(radioRetiramos);
        radioRetiramos.setText("Retiramos");
        panelDespacho.add(radioRetiramos, new AbsoluteConstraints(153, 5, -1, -1));

        grupoDespacho.add(radioDespachar);
        radioDespachar.setText("Despachar");
        panelDespacho.add(radioDespachar, new AbsoluteConstraints(243, 5, -1, -1));

        grupoDespacho.add(radioSinEspecificar);
        radioSinEspecificar.setText("sin especificar");
        panelDespacho.add(radioSinEspecificar, new AbsoluteConstraints(342, 5, -1, -1));

        panelMasDatos.add(panelDespacho);

        panelCondEntrega.setLayout(new AbsoluteLayout());

        lblCondEntrega.setText("Cond. de Entrega");
        panelCondEntrega.add(lblCondEntrega, new AbsoluteConstraints(18, 9, -1, -1));
        panelCondEntrega.add(txtCondEntrega, new AbsoluteConstraints(153, 9, 315, -1));

        panelMasDatos.add(panelCondEntrega);

        panelCondPago.setLayout(new AbsoluteLayout());

        lblCondPago.setText("Cond. de Pago");
        panelCondPago.add(lblCondPago, new AbsoluteConstraints(18, 9, -1, -1));

        txtCondPago.setEditable(false);
        panelCondPago.add(txtCondPago, new AbsoluteConstraints(153, 9, 108, -1));

        btnCondPago.setText("...");
        btnCondPago.addActionListener(this);

        panelCondPago.add(btnCondPago, new AbsoluteConstraints(261, 9, -1, -1));

        panelMasDatos.add(panelCondPago);

        panelCotizacion.setLayout(new AbsoluteLayout());

        lblCotizacion.setText("Cotización");
        panelCotizacion.add(lblCotizacion, new AbsoluteConstraints(18, 9, -1, -1));
        panelCotizacion.add(txtCotizacion, new AbsoluteConstraints(153, 9, 108, -1));

        panelMasDatos.add(panelCotizacion);

        panelDepartamento.setLayout(new AbsoluteLayout());

        lblDepartamento.setText("Departamento");
        panelDepartamento.add(lblDepartamento, new AbsoluteConstraints(18, 9, -1, -1));
        panelDepartamento.add(txtDepartamento, new AbsoluteConstraints(153, 9, 315, -1));

        panelMasDatos.add(panelDepartamento);

        panelFechaEntrega.setLayout(new AbsoluteLayout());

        lblFechaEntrega.setText("Fecha de Entrega");
        panelFechaEntrega.add(lblFechaEntrega, new AbsoluteConstraints(18, 9, -1, -1));

        txtFechaEntrega.setEditable(false);
        panelFechaEntrega.add(txtFechaEntrega, new AbsoluteConstraints(153, 9, 108, -1));

        btnFechaEntrega.setText("...");
        btnFechaEntrega.addActionListener(this);

        panelFechaEntrega.add(btnFechaEntrega, new AbsoluteConstraints(261, 9, -1, -1));

        btnQuitarFechaEntrega.setText("x");
        btnQuitarFechaEntrega.addActionListener(this);

        panelFechaEntrega.add(btnQuitarFechaEntrega, new AbsoluteConstraints(315, 9, -1, -1));

        chkInmediata.setText("INMEDIATA");
        chkInmediata.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkInmediata.setMargin(new Insets(0, 0, 0, 0));
        chkInmediata.addItemListener(this);

        panelFechaEntrega.add(chkInmediata, new AbsoluteConstraints(369, 11, -1, -1));

        panelMasDatos.add(panelFechaEntrega);

        panelLugarEntrega.setLayout(new AbsoluteLayout());

        lblLugarEntrega.setText("Lugar de Entrega");
        panelLugarEntrega.add(lblLugarEntrega, new AbsoluteConstraints(18, 9, -1, -1));
        panelLugarEntrega.add(txtLugarEntrega, new AbsoluteConstraints(153, 9, 315, -1));

        panelMasDatos.add(panelLugarEntrega);

        panelMasDatosTab.add(panelMasDatos);
        panelMasDatos.setBounds(90, 63, 540, 342);

        tabsPrincipal.addTab("Más Datos", panelMasDatosTab);

        panelImpresion.setLayout(new AbsoluteLayout());

        btnImprimir.setText("Imprimir");
        btnImprimir.addActionListener(this);

        panelImpresion.add(btnImprimir, new AbsoluteConstraints(585, 360, -1, -1));

        lblPaso1Guardar.setForeground(new Color(0, 0, 255));
        lblPaso1Guardar.setText("PASO 1: GUARDAR");
        panelImpresion.add(lblPaso1Guardar, new AbsoluteConstraints(459, 198, -1, -1));

        panelVistaPrevia.setBorder(BorderFactory.createTitledBorder(null, "Preview", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        // OrderPrinter draws the preview into this panel.
        panelVistaPrevia.setLayout(new BorderLayout());

        panelImpresion.add(panelVistaPrevia, new AbsoluteConstraints(10, 10, 370, 405));

        btnGuardar.setText("Guardar");
        btnGuardar.addActionListener(this);

        panelImpresion.add(btnGuardar, new AbsoluteConstraints(531, 243, -1, -1));

        lblPaso2.setForeground(new Color(0, 0, 255));
        lblPaso2.setText("PASO 2: ¿Enviar por E-MAIL?  ¿IMPRIMIR?");
        panelImpresion.add(lblPaso2, new AbsoluteConstraints(459, 315, -1, -1));

        btnEnviarEmail.setText("Enviar por E-mail");
        btnEnviarEmail.addActionListener(this);

        panelImpresion.add(btnEnviarEmail, new AbsoluteConstraints(450, 360, -1, -1));

        lblUbicacionArchivo.setFont(new Font("Tahoma", 1, 11));
        lblUbicacionArchivo.setForeground(new Color(0, 160, 0));
        lblUbicacionArchivo.setText("UBICACIÓN DE ARCHIVO EN PORTAPAPELES");
        panelImpresion.add(lblUbicacionArchivo, new AbsoluteConstraints(423, 387, -1, -1));

        txtNumeroOrden.setEditable(false);
        panelImpresion.add(txtNumeroOrden, new AbsoluteConstraints(396, 405, 306, -1));

        lblOrdenGuardada.setFont(new Font("Tahoma", 1, 11));
        lblOrdenGuardada.setForeground(new Color(0, 160, 0));
        lblOrdenGuardada.setText("ORDEN GUARDADA CON NÚMERO ...");
        panelImpresion.add(lblOrdenGuardada, new AbsoluteConstraints(423, 270, -1, -1));

        tabsPrincipal.addTab("Impresión", panelImpresion);

        panelPrincipal.add(tabsPrincipal, new AbsoluteConstraints(5, -1, 720, 480));

        panelBotones.setLayout(new FlowLayout(FlowLayout.RIGHT));

        btnAtras.setText("< Atrás");
        btnAtras.addActionListener(this);

        panelBotones.add(btnAtras);

        btnSiguiente.setText("Siguiente >");
        btnSiguiente.addActionListener(this);

        panelBotones.add(btnSiguiente);

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);

        panelBotones.add(btnCancelar);

        panelPrincipal.add(panelBotones, new AbsoluteConstraints(396, 477, 320, 30));

        getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 729, 513));

        pack();
    }//GEN-END:initComponents
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc=" Event Handlers ">
	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatch compares event sources by identity. Each component registered with
		// addActionListener(this) needs a branch here, or its events are ignored.
		if (e.getSource() == btnVerDatos) {
			verDatosProveedor(e);
		} else if (e.getSource() == btnNuevo) {
			nuevoProveedor(e);
		} else if (e.getSource() == btnBuscar) {
			buscarProveedor(e);
		} else if (e.getSource() == btnSucursal) {
			seleccionarSucursal(e);
		} else if (e.getSource() == btnCasaMatriz) {
			usarCasaMatriz(e);
		} else if (e.getSource() == btnEmision) {
			editarFechaEmision(e);
		} else if (e.getSource() == btnProducto) {
			agregarProducto(e);
		} else if (e.getSource() == btnItemLibre) {
			agregarItemLibre(e);
		} else if (e.getSource() == btnDescuento) {
			agregarDescuento(e);
		} else if (e.getSource() == btnRecargo) {
			agregarRecargo(e);
		} else if (e.getSource() == btnBodega) {
			seleccionarBodega(e);
		} else if (e.getSource() == btnLimpiarBodega) {
			limpiarBodega(e);
		} else if (e.getSource() == btnCentroCosto) {
			seleccionarCentroCosto(e);
		} else if (e.getSource() == btnCondPago) {
			seleccionarCondPago(e);
		} else if (e.getSource() == btnFechaEntrega) {
			editarFechaEntrega(e);
		} else if (e.getSource() == btnQuitarFechaEntrega) {
			quitarFechaEntrega(e);
		} else if (e.getSource() == btnImprimir) {
			imprimirOrden(e);
		} else if (e.getSource() == btnGuardar) {
			guardarOrden(e);
		} else if (e.getSource() == btnEnviarEmail) {
			enviarPorEmail(e);
		} else if (e.getSource() == btnAtras) {
			retrocederPaso(e);
		} else if (e.getSource() == btnSiguiente) {
			siguientePaso(e);
		} else if (e.getSource() == btnCancelar) {
			cancelar(e);
		} else if (e.getSource() == itemSolicitudCotizacion) {
			solicitudPorNumero(e);
		} else if (e.getSource() == itemOrdenCompra) {
			ordenPorNumero(e);
		} else if (e.getSource() == btnMoneda) {
			seleccionarMoneda(e);
		} else if (e.getSource() == itemCotizacion) {
			cotizacionPorNumero(e);
		} else if (e.getSource() == itemNotaVenta) {
			notaVentaPorNumero(e);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == chkPreciosIva) {
			alCambiarPreciosIva(e);
		} else if (e.getSource() == chkInmediata) {
			alCambiarInmediata(e);
		}
	}

	/**
	 * Only the detail table is handled; eliminarDetalle itself filters for the Delete key.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getSource() == tablaDetalles) {
			eliminarDetalle(e);
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * mouseClicked fires on every click; editarDetalle acts only on double clicks.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getSource() == tablaDetalles) {
			editarDetalle(e);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * The menu opens on press rather than click, at the pressed point on btnHacerOrden.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		if (e.getSource() == btnHacerOrden) {
			mostrarMenuPopup(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Métodos">
	// limpiar y actualizar bodega en O/C
	private void limpiarBodega(ActionEvent e) {
		// warehouseId 0 means no warehouse; actualizarEstado uses it to disable the clear button.
		orden.bodegaId = 0;
		orden.warehouseName = "";
		orden.warehouseCode = "";
		
		txtBodega.setText("");
		actualizarEstado();
	}
	
	private void seleccionarBodega(ActionEvent e) {
		// seleccionar bodega
		WarehouseSelectDialog wh = new WarehouseSelectDialog(this, true);
		// The dialog is modal, so its result is ready when the constructor returns. null means
		// cancelled, and the order keeps its warehouse.
		if (wh.getResult() == null) return;
		Warehouse bodega = (Warehouse)wh.getResult();
		txtBodega.setText(bodega.name);
		
		// asignar bodega a la O/C
		orden.bodegaId = bodega.id;
		orden.warehouseName = bodega.name; // el nombre
		orden.warehouseCode = bodega.code; // el código

		// habilitar botón de limpiar bodega
		actualizarEstado();
	}
	
	// trabajar si la entrega es inmediata o no
	private void alCambiarInmediata(ItemEvent e) {
		// Checking INMEDIATA drops any delivery date, and unchecking does not bring it back.
		// deliveryMode is only taken from the box when leaving step 2.
		if (chkInmediata.isSelected() == true) {
			orden.deliveryDate = null;
			txtFechaEntrega.setText("");
		}
		actualizarEstado();
	}
	
	private void alCambiarPreciosIva(ItemEvent e) {
		// The price basis is stored as 1 or 0.
		if (chkPreciosIva.isSelected() == true) orden.pricesIncludeTax = 1;
		else orden.pricesIncludeTax = 0;
		
		// Recalculate before refreshing, so the fields show totals under the new price basis.
		orden.recalculate();
		actualizarTotales();
		actualizarEstado();
	}
	
	/**
	 * Exports the saved order to a PDF in the user folder, opens it and starts an email to the
	 * supplier. The button needs a saved order, so orden.number is set. For example, number 1523
	 * gives orden_compra_1523.pdf.
	 */
	private void enviarPorEmail(ActionEvent e) {
		// guardar a un archivo PDF en la carpeta del usuario
		try {
			// An export failure returns before any flag changes.
			guardador.exportPdf(Util.getWorkDir() + File.separator + "orden_compra_" + orden.number + ".pdf");
		} catch (Exception xc) {
			UtilI.showError(this, xc);
			return;
		}
		
		// This must build the same path as the export above.
		File archivo = new File(Util.getWorkDir() + File.separator + "orden_compra_" + orden.number + ".pdf");
		
		// PDF generado
		pdfGenerado = true;
		
		// la ruta completa va entre comillas
		String path = archivo.getAbsolutePath();
		// '>' stands in for the separator while each doubled separator becomes one. For example,
		// "docs//orden_compra_7.pdf" becomes "docs/orden_compra_7.pdf".
		path = path.replace(File.separatorChar, '>');
		path = path.replace(">>", ">"); // reducir separadores duplicados
		path = path.replace('>', File.separatorChar);
		
		pdfAbierto = true;
		// The path is wrapped in quotes so spaces in folder names stay part of one argument.
		new PdfViewer(this, false, "\"" + path + "\"");
		
		// enviar PDF con lector de email por defecto
		UtilI.composeEmail(proveedor.email, "Orden de Compra, No." + orden.number, "");
		
		// actualizar estado
		actualizarEstado();
	}
	
	/**
	 * A free item starts as an empty line that LineItemDialog fills. The button is disabled
	 * without permission 2205.
	 */
	private void agregarItemLibre(ActionEvent e) {
		DocumentLine dl = new DocumentLine();
		
		LineItemDialog lp = new LineItemDialog(this, true, dl, orden, modo);
		// null means the dialog was cancelled, and nothing is added.
		if (lp.getResult() == null) return;

		// obtener objeto creado
		dl = (DocumentLine)lp.getResult();
		orden.addLine(dl);
		actualizarTotales();
		actualizarEstado();
	}
	
	
	private void seleccionarSucursal(ActionEvent e) {
		BranchListDialog sc = new BranchListDialog(this, true, proveedor.id);
		if (sc.getSelected() == null) return;
		sucursal = (Sucursal)sc.getSelected();
		
		// recargar lista de sucursales del proveedor.
		try {
			// The branch list is reloaded so that defaultFlag checks over proveedor.branches see
			// the current data.
			proveedor.branches = AppContext.CatalogService.getBranches(AppContext.Session, proveedor.id);
		} catch (Exception xc) {
			UtilI.showError(this, xc);
			return;
		}
		
		cargarDireccion();
	}
	
	// asignar casa matriz
	private void usarCasaMatriz(ActionEvent e) {		
		// A null sucursal means the head office throughout this class.
		sucursal = null;
		cargarDireccion();
	}
	
	// cargar dirección de la sucursal o de la casa matriz
	private void cargarDireccion() {
		// sucursal sea null o no, en ambos casos se muestra la dirección.
		if (sucursal == null) {
			// Fills the address fields from proveedor when sucursal is null, else from the branch.
			// A failed comuna lookup shows the error and returns before phones and markers are
			// updated.
			txtDireccion.setText(proveedor.address);
			
			// primero asignar comuna
			String nombreComuna;
			try {
				nombreComuna = AppContext.DataAccess.getCommuneName(AppContext.Session, proveedor.communeId);
			} catch (Exception xc) {
				UtilI.showError(this, xc);
				return;
			}
			
			txtComuna.setText(nombreComuna);
			
			txtFonos1.setText(proveedor.phone1);
			txtFonos2.setText(proveedor.phone2);
			
			// mostrar la casa matriz
			lblFlechaSucursal.setVisible(true);
			// lblFlechaSucursal sits beside the CASA MATRIZ button (x 90 against 110), and
			// lblFlechaCasa sits beside SUCURSAL (x 250 against 270). This pair therefore points
			// at the head office as the chosen address.
			lblFlechaCasa.setVisible(false);

			
			// la casa matriz es la de defecto si ninguna sucursal lo es
			chkDefecto.setSelected(true);
			// The head office counts as default only when no branch has defaultFlag 1. For
			// example, branch flags 0 and 1 leave the box unchecked.
			for (int i = 0; i < proveedor.branches.size(); i++) {
				if (((Sucursal)proveedor.branches.get(i)).compraAqui == 1) {
					chkDefecto.setSelected(false);
					break;
				}
			}
		} else {
			txtDireccion.setText(sucursal.direccion);
			
			// primero asignar comuna
			String nombreComuna;
			try {
				nombreComuna = AppContext.DataAccess.getCommuneName(AppContext.Session, sucursal.idComuna);
			} catch (Exception xc) {
				UtilI.showError(this, xc);
				return;
			}
			
			txtComuna.setText(nombreComuna);
			
			txtFonos1.setText(sucursal.fono1);
			txtFonos2.setText(sucursal.fono2);
			
			// mostrar la sucursal seleccionada
			lblFlechaSucursal.setVisible(false);
			lblFlechaCasa.setVisible(true);
			
			// asignar propiedad, es verdadero si es defecto.
			chkDefecto.setSelected(sucursal.compraAqui == 1);
		}	
	}
	
	
	// limpia todos los campos de la orden
	private void limpiarCampos() {
		// mostrar fecha de emisión (si hay)
		if (orden.issueDate != null) txtFechaEmision.setText("" + orden.issueDate);
		else txtFechaEmision.setText("");
		
		// precios s/IVA
		chkPreciosIva.setSelected(false);
		
		// proveedor
		txtRut.setText("");
		txtNombre.setText("");
		txtNombreCorto.setText("");
		txtObservaciones.setText("");
		
		// pestaña más opciones
		txtAtencion.setText("");
		txtBodega.setText("");
		txtCentroCosto.setText("");
		txtNotas.setText("");
		txtCondEntrega.setText("");
		txtCondPago.setText("");
		txtCotizacion.setText("");
		txtDepartamento.setText("");
		txtLugarEntrega.setText("");
		
		// desmarcar entrega inmediata
		chkInmediata.setSelected(false);
		
		// actualizar totales y tabla
		actualizarTotales();
	}

	
	// actualizar totales y tabla
	private void actualizarTotales() {
		// mostrar totales
		txtDctoGlobal.setText(Util.getSValorTotalPantalla(orden.totals.globalDiscount, orden.currency));
		// All amounts are formatted in orden.currency, so a currency change must be followed by
		// this refresh.
		txtRecargoGlobal.setText(Util.getSValorTotalPantalla(orden.totals.globalSurcharge, orden.currency));
		txtExento.setText(Util.getSValorTotalPantalla(orden.totals.exempt, orden.currency));
		txtNeto.setText(Util.getSValorTotalPantalla(orden.totals.net, orden.currency));
		txtIva.setText(Util.getSValorTotalPantalla(orden.totals.vat, orden.currency));
		txtImpuesto.setText(Util.getSValorTotalPantalla(orden.totals.otherTaxes, orden.currency));
		txtTotal.setText(Util.getSValorTotalPantalla(orden.totals.total, orden.currency));
		
		
		txtMoneda.setText(Util.currencyName(orden.currency));
		// Every totals refresh also rebuilds the table, which queries the catalog once per line
		// that has a product.
		llenarTablaDetalles();
	}
	
	
	/**
	 * The selected row index equals the line index, because llenarTablaDetalles adds one row per
	 * line in order.
	 */
	private void eliminarDetalle(KeyEvent e) {
		// la tecla 'suprimir' sirve para quitar de la tabla.
		if (e.getKeyCode() != KeyEvent.VK_DELETE) return;

		// verificar si hay alguno seleccionado primero
		int indice = tablaDetalles.getSelectedRow();
		if (indice == -1) return;
		
		// quitar de la orden
		orden.removeLine(indice);

		// actualizar totales
		actualizarTotales();
		
		// actualizar estado del formulario
		actualizarEstado();
	}
	
	private void editarFechaEntrega(ActionEvent e) {
		VObtFecha dc;
		dc = new VObtFecha(this, true, orden.deliveryDate);
		if (dc.get() == null) return;
		
		// asignar al objeto documento
		orden.deliveryDate = dc.get();
		// A picked date means not immediate. 0 is the non-immediate mode, and siguientePaso sets 1
		// for INMEDIATA. Unchecking the box below fires alCambiarInmediata, which then only
		// refreshes the state.
		orden.deliveryMode = 0;
		
		// desmarcar, porque se puso una fecha
		chkInmediata.setSelected(false);
		
		txtFechaEntrega.setText("" + orden.deliveryDate);
		actualizarEstado();
	}
	
	private void quitarFechaEntrega(ActionEvent e) {
		orden.deliveryDate = null;
		txtFechaEntrega.setText("");
		actualizarEstado();
	}
	
	private void editarFechaEmision(ActionEvent e) {
		VObtFecha dc;
		
		dc = new VObtFecha(this, true, this.orden.issueDate);
		if (dc.get() == null) return;
		// No actualizarEstado call is needed, since nothing it sets depends on the issue date.
		this.orden.issueDate = dc.get();
		this.txtFechaEmision.setText("" + this.orden.issueDate);
	}
	
	// botón guardar
	private void guardarOrden(ActionEvent e) {
		// generar una entrada de relación con cada solicitud de cotización. Si hay...
		Vector softRel = new Vector();
		for (int i = 0; i < solicitudes.size(); i++) {
			SolicitudCotizacion ia = (SolicitudCotizacion)solicitudes.get(i);
			// Each loaded request becomes an entry holding its id and DocumentTypes.QUOTE_REQUEST.
			// The list is empty for orders not built from requests.
			softRel.add(new CreditNote(ia.id, DocumentTypes.QUOTE_REQUEST));
		}
		
		// guardar orden a BD
		SaveResult sr;
		try {
			sr = AppContext.CatalogService.savePurchaseOrder(AppContext.Session, orden, softRel, false);
			
			// asignar número y versión a la orden
			orden.number = sr.number;         // número
			// The number returned on save is what the saved label and the PDF file name show.
			orden.version = sr.version; // versión
		} catch(Exception h) {
			// On failure ordenGuardada stays false, so Guardar remains enabled for another
			// attempt.
			UtilI.showError(this, h);
			return;
		}

		// la orden ha sido guardada
		ordenGuardada = true;
		lblOrdenGuardada.setText("ORDEN GUARDADA CON NÚMERO " + orden.number);
		repaint();
		
		// cambiar estado según avance
		actualizarEstado();
	}
	
	// imprimir orden y cambiar estado
	private void imprimirOrden(ActionEvent e) {
		// false means nothing was printed. datosConfirmados only decides whether TERMINAR asks for
		// confirmation.
		if (guardador.printOrder() == false) return;
		
		// la orden está confirmada si se llega aquí.
		datosConfirmados = true;

		// mover foco al botón siguiente
		btnSiguiente.requestFocus();
	}
	/**
	 * Builds a template line from the chosen charge, and createChargeLines expands it. Only the
	 * returned lines are added to the order.
	 */
	private void agregarRecargo(ActionEvent e) {
		SurchargeDialog rec = new SurchargeDialog(this, true);
		if (rec.getResult() == null) return;
		Product2 cargo = (Product2)rec.getResult();
		DocumentLine dr = new DocumentLine();
		 
		// quantity (no importa)
		dr.quantity = new BigDecimal("1");
		
		// line number
		dr.lineNumber = orden.getLines().size() + 1;
		
		// product
		dr.description = cargo.description; // la glosa
		// Quantity is fixed at 1, and lineNumber follows the current count; for example, 3 lines
		// give 4.
		dr.productId = cargo.id; // el ID del producto
		dr.percentage = cargo.percentage; // el porcentaje
		
		// impuesto del producto
		dr.tax = new Impuesto(cargo.taxId);
		
		// tipo de línea
		dr.lineType = cargo.kind;
		
		// generar las líneas del cargo
		Vector agregados;
		try {
			// On an exception the order is left unchanged.
			agregados = orden.createChargeLines(dr, cargo);
		} catch (Exception xc) {
			UtilI.showError(this, xc);
			return;
		}
		
		// agregar las líneas retornadas
		for (DocumentLine dg : (Vector<DocumentLine>) agregados) {
			orden.addLine(dg);
		}
		actualizarTotales();
		actualizarEstado();
	}
	
	 
	// agregar descuentos seleccionados
	private void agregarDescuento(ActionEvent e) {
		// Works like agregarRecargo with a discount product. The product's kind becomes the line
		// kind, which llenarTablaDetalles uses to label the row.
		SelectDiscountDialog dhs = new SelectDiscountDialog(this, true);
		if (dhs.getSelection() == null) return;
		Product2 desc = (Product2)dhs.getSelection();
		DocumentLine dl = new DocumentLine();
		 
		// quantity (no importa)
		dl.quantity = new BigDecimal("1");
		
		// line number
		dl.lineNumber = orden.getLines().size() + 1;
		
		// product
		dl.description = desc.description; // la glosa
		dl.productId = desc.id; // el ID del producto
		dl.percentage = desc.percentage; // el porcentaje
		
		// impuesto del producto
		dl.tax = new Impuesto(desc.taxId);
		
		// tipo de línea
		dl.lineType = desc.kind;
		
		Vector agregados;
		try {
			agregados = orden.createChargeLines(dl, desc);
		} catch (Exception xc) {
			UtilI.showError(this, xc);
			return;
		}
		
		// agregar las líneas retornadas
		for (DocumentLine dg : (Vector<DocumentLine>) agregados) {
			orden.addLine(dg);
		}
		actualizarTotales();
		actualizarEstado();
	}
	
	/**
	 * Quantity is asked first; cancelling it skips the product search.
	 */
	private void agregarProducto(ActionEvent e) {
		BigDecimal cantidad = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, DocumentTypes.QUANTITY_DECIMALS);
		if (cantidad == null) return;
		
		DocumentLine dl = new DocumentLine();
		
		// asignar la cantidad
		dl.quantity = cantidad;
		
		// buscar producto
		ProductSearchDialog sp = new ProductSearchDialog(this, true);
		if (sp.getSelectedProduct() == null) return;
		Product2 prod = sp.getSelectedProduct();
		
		dl.description = prod.description; // la glosa
		dl.productId = prod.id; // el ID del producto
		dl.unitPrice = prod.price; // el precio
		dl.code = prod.code; // el código
		dl.tax = new Impuesto(prod.taxId);
		
		// calcular datos de precio de la línea
		try {
			// The calculation depends on the order's price basis, tax totals and supplier.
			// Products are added on step 1, after step 0 has set orden.supplierId.
			dl.applyPurchasePrice(AppContext.CatalogService.resolvePrice(AppContext.Session, prod.id, orden.pricesIncludeTax, 0, orden.supplierId));
		} catch (Exception xc) {
			UtilI.showError(this, xc);
			return;
		}
		
		
		// agregar producto con editar línea item
		LineItemDialog lp = new LineItemDialog(this, true, dl, orden, modo);
		// Cancelling here discards the line even though quantity and product were chosen.
		if (lp.getResult() == null) return;

		// obtener objeto creado
		dl = (DocumentLine)lp.getResult();
		orden.addLine(dl);
		actualizarTotales();
		actualizarEstado();
		
	}
	
	// abrir formulario de selección de proveedor para cargar número
	private void buscarProveedor(ActionEvent e) {
		SupplierSelectDialog sp = new SupplierSelectDialog(this, true);
		// -1 means no supplier was selected.
		if (sp.getSelectedId() == -1) return;
		// On failure, focus stays where it was.
		if (cargarProveedor(sp.getSelectedId()) == false) return;
		
		// mover foco a siguiente botón
		btnSiguiente.requestFocus();
	}
	
	// crear un nuevo proveedor y leerlo
	private void nuevoProveedor(ActionEvent e) {
		// edición de proveedor, para crear nuevo
		SupplierDialog ops = new SupplierDialog(this, true, -1, true);
		if (ops.getResult() == null) return;
		if (cargarProveedor(((Supplier2)ops.getResult()).id) == false) return;
		
		// mover foco a botón siguiente
		btnSiguiente.requestFocus();
	}
	
	// ver los datos del proveedor seleccionado
	private void verDatosProveedor(ActionEvent e) {
		// edición de proveedor, para ver datos
		new SupplierDialog(this, true, proveedor.id, false);
		// recargar
		cargarProveedor(proveedor.id);
		
		// habilitar botón siguiente, etc
		actualizarEstado();
	}
 
	// seleccionar un centro de costo
	private void seleccionarCentroCosto(ActionEvent e) {
		CostCenterDialog2 cd = new CostCenterDialog2(this, true);
		if (cd.getResult() == null) return;

		// mostrar el objeto seleccionado
		CostCenter cost = (CostCenter)cd.getResult();
		txtCentroCosto.setText(cost.name);
		
		orden.costCenterId = cost.id;
		orden.projectName = "";
		orden.projectCode = "";
		
		// si es proyecto, asignar campos adicionales
		if (cost.projectFlag == 1) {
			orden.projectName = cost.name;
			orden.projectCode = cost.code;
		}
	}
	
	/**
	 * A double click opens the editor for the line kind: 0 uses LineItemDialog, 4 uses
	 * ServiceDetailDialog2, and any other kind uses DocumentChargeDialog. The result replaces the
	 * line at the same index.
	 */
	private void editarDetalle(MouseEvent e) {
		if (e.getClickCount() != 2) return;
		
		// editar
		int indice = tablaDetalles.getSelectedRow();
		if (indice == -1) return;
		
		
		// obtener la línea seleccionada
		DocumentLine selectedItem = (DocumentLine)orden.lines.get(indice);
		DocumentLine itemo;
		
		if (selectedItem.lineType == 0) {
			// producto o ítem libre
			LineItemDialog lp = new LineItemDialog(this, true, selectedItem, orden, modo);
			if (lp.getResult() == null) return;
			itemo = (DocumentLine)lp.getResult();
		} else if (selectedItem.lineType == 4) {
			ServiceDetailDialog2 lp = new ServiceDetailDialog2(this, true, selectedItem, orden, modo);
			if (lp.getResult() == null) return;
			itemo = (DocumentLine)lp.getResult();
		} else {
			DocumentChargeDialog lp = new DocumentChargeDialog(this, true, selectedItem, modo);
			if (lp.getResult() == null) return;
			itemo = lp.getResult();
		}
		
		// reemplazar en orden
		orden.replaceLine(itemo, indice);
		actualizarTotales();
		actualizarEstado();
	}
	
	private void retrocederPaso(ActionEvent e) {
		// Atrás is enabled only for paso 1 or more, so paso stays between 0 and 3.
		paso--;
		actualizarEstado();
	}
	
	
	// cargar un proveedor por su ID
	// retorna verdadero si el proveedor pudo ser cargado
	private boolean cargarProveedor(int pi) {
		// Returns false either on error, keeping the previous supplier, or when the supplier is
		// not found, clearing the supplier. Callers that ran reiniciar first detect failure by an
		// empty RUT field. On success it also sets orden.supplierId and overwrites txtAtencion
		// with the supplier contact.
		Supplier2 pro;
		try {
			 pro = AppContext.CatalogService.getSupplier(AppContext.Session, pi);
			 if (pro == null) {
				limpiarProveedor();
				return false;
			 }
		} catch (Exception h) {
			UtilI.showError(this, h);
			return false;
		}
		proveedor = pro;
		
		// asignar datos a los campos de texto
		txtRut.setText(proveedor.rut);
		txtNombre.setText(proveedor.name);
		txtNombreCorto.setText(proveedor.shortName);
		// Notes are stored encoded and decoded for display, just as txtNotas is encoded when
		// leaving step 1.
		txtObservaciones.setText(Util.toDisplayText(proveedor.notes));
			
		
		// asignar campo PROVEEDOR del objeto de la Orden
		orden.supplierId = proveedor.id;
		
		// buscar dirección por defecto dentro de sucursales
		sucursal = null;
		// The first branch with defaultFlag 1 wins; with none, the head office is used.
		for (int i = 0; i < proveedor.branches.size(); i++) {
			Sucursal sc = (Sucursal)proveedor.branches.get(i);
			if (sc.compraAqui == 1) {
				sucursal = sc;
				break;
			}
		}
		
		// cargar dirección por defecto
		cargarDireccion();
		
		
		// asignar atención (contacto)
		txtAtencion.setText(proveedor.contact);
		
		
		// correcto, habilitar botón siguiente, etc...
		actualizarEstado();
		
		return true;
	}
	
	
	
	// llenar tabla con las líneas de la orden
	private void llenarTablaDetalles() {
		// Rebuilds the detail table from the order lines. Its six columns are number, quantity,
		// item, unit price, discount % and total.
		Vector datos = orden.getLines();
		Object[] fila;
		Informe rp = new Informe();
		
		for (int i = 0, noid = 1; i < datos.size(); i++, noid++) {
			DocumentLine dl = (DocumentLine)datos.get(i);
			fila = new Object[6];
			
			// No y cantidad, sólo van si es producto, sino queda vacío.
			if (Product2.isProduct(dl.lineType) == true) {
				// Kinds that are neither products nor kind 1 or 2 leave the first column null.
				fila[0] = noid + ".-";
				fila[1] = dl.quantity;
				
				fila[3] = Util.formatPrice(dl.unitPrice, orden.currency, Informe.N_DEC_MIN_VISTOS_PREC);
				fila[5] = Util.getSValorTotalPantalla(dl.total, orden.currency);
			} else {
				fila[1] = "";
				fila[3] = "";
				
				// cargos
				if (dl.lineType == 2) {
					fila[0] = "Descuento (neto)";
					if (dl.tax.type == 1) fila[0] = "Descuento (exento)";
				
					// Discounts show a leading minus; for example, a total of 5000 shows as "-"
					// followed by 5000 formatted in the order currency.
					fila[5] = "-" + Util.getSValorTotalPantalla(dl.total, orden.currency);
					
					// The percentage appears only when nonzero and without decimals; for example,
					// 10 shows as "-10%".
					if (dl.percentage.compareTo(new BigDecimal("0")) != 0) fila[3] = "-" + Util.getCifraConPuntos(dl.percentage, 0) + "%";
				} else if (dl.lineType == 1) {
					fila[0] = "Recargo (neto)";
					if (dl.tax.type == 1) fila[0] = "Recargo (exento)";

					fila[5] = Util.getSValorTotalPantalla(dl.total, orden.currency);
					
					if (dl.percentage.compareTo(new BigDecimal("0")) != 0) fila[3] = Util.getCifraConPuntos(dl.percentage, 0) + "%";
				}
				
				// Rows that are not products take no number: this undoes the loop's noid++ so
				// numbering continues. For lines product, discount, product, the first column
				// reads "1.-", "Descuento (neto)", "2.-".
				noid--;
			}
			
			// datos válidos para imprimir
			fila[2] = dl.description;
			
			// si el nombre del producto ya no es el de la línea, marcar con asterisco.
			if (dl.productId != 0) {
				String igleza;
				try {
					// On an error the method returns before fillTable, so the table keeps its
					// previous content.
					igleza = AppContext.CatalogService.getProductDescription(AppContext.Session, dl.productId);
				} catch (Exception h) {
					UtilI.showError(this, h);
					return;
				}
				
				// For example, catalog text "Tornillo 6mm" against line text "Tornillo" shows
				// "(*)Tornillo".
				if (igleza.equals(dl.description) == false) fila[2] = "(*)" + dl.description;
			}
			
			fila[4] = "";
			if (dl.discountPercent.compareTo(new BigDecimal("0")) != 0) {
				fila[4] = Util.getCifraConPuntos(dl.discountPercent, 0) + "%";
			}
			rp.agregarFila(Util.toVector(fila));
		}
		
		// encabezados
		String[] cabecera = {" ", "Cantidad", "Ítem", "Precio Unit.", "% desc", "Total"};
		rp.setTitulosColumnas(cabecera);
		
		// tipos de columna y alinear derecha
		rp.setTipoCol(1, Informe.COL_CANT);
		rp.setTipoCol(3, Informe.COL_PREC);
		rp.formatearCifras(new int[]{1, 3, 4, 5});
		
		// anchos de columna (suman 100)
		int anchos[] = new int[]{7, 11, 52, 11, 8, 11};

		// Column widths 7+11+52+11+8+11 add up to 100.
		UtilI.fillTable(tablaDetalles, anchos, rp);
	}

	
	// avanzar al siguiente paso, o terminar en el último
	private void siguientePaso(ActionEvent e) {
		// This does the work for leaving the current step, and paso advances only at the end. Any
		// early return keeps the user on the same step. commitEdits comes first so pending edits
		// reach getText below.
		UtilI.commitEdits(this);
		if (paso == 0) {
			// mostrar centro de costo por defecto si no hay uno asignado
			if (orden.costCenterId == 0) {
				// Only the name of the cost center read with id 0 is shown. orden.costCenterId
				// stays 0 unless one is picked with the button.
				CostCenter centro;
				try {
					centro = AppContext.DataAccess.getCostCenter(AppContext.Session, 0);
				} catch (Exception xc) {
					UtilI.showError(this, xc);
					return;
				}
				txtCentroCosto.setText(centro.name);
			}
			
			// copiar datos del proveedor y dirección a la orden
			try {
				// Copies the supplier and the chosen address into orden.supplierData, where a null
				// sucursal stands for the head office. Step 2 later writes attention and
				// department into the same object.
				InvoiceHelper.fillSnapshotFromLine(orden.supplierData, proveedor, sucursal);
			} catch (Exception xc) {
				UtilI.showError(this, xc);
				return;
			}
		} else if (paso == 1) {
			// An order needs at least one line to leave step 1.
			if (orden.getLines().size() == 0) {
				UtilI.showMessage(this, "Debe agregar algún Detalle.");
				return;
			}
			orden.notes = Util.formatear(txtNotas.getText());
		} else if (paso == 2) {
			// pasar datos de la pestaña más datos a la orden
			orden.supplierData.atencion = txtAtencion.getText();
			orden.deliveryConditions = txtCondEntrega.getText();
			// The payment text is whatever txtCondPago shows: a picked condition's name, the
			// default name, or a request's text.
			orden.paymentConditionText = txtCondPago.getText();
			orden.quoteReference = txtCotizacion.getText();
			orden.supplierData.department = txtDepartamento.getText();
			orden.deliveryPlace = txtLugarEntrega.getText();
			// deliveryMode is recomputed from the checkbox on every pass: 1 when INMEDIATA is
			// checked, else 0.
			orden.deliveryMode = 0;
			if (chkInmediata.isSelected()) orden.deliveryMode = 1;
			
			// dispatchMode stays 0 when "sin especificar" is selected.
			orden.dispatchMode = 0;
			if (radioDespachar.isSelected()) {
				orden.dispatchMode = PurchaseOrder.DISPATCH;
			} else if (radioRetiramos.isSelected()) {
				orden.dispatchMode = PurchaseOrder.PICKUP;
			}
			
			// generar vista previa
			guardador.loadOrder(orden);
		} else {
			// terminar
			if (!datosConfirmados && !pdfGenerado && !UtilI.confirm(this, "No ha impreso ni enviado por e-mail, desea aún así terminar?")) return;
			// TERMINAR resets to a fresh order instead of closing the dialog. Confirmation is
			// asked only when the order was neither printed nor exported to PDF.
			reiniciar();
			return;
		}
		paso++;
		actualizarEstado();
	}
	
	/**
	 * Cancelar discards everything, including loaded requests. It is only enabled before saving.
	 */
	private void cancelar(ActionEvent e) {
		reiniciar();
	}
	
	
	// cambiar Condiciones de Pago
	private void seleccionarCondPago(ActionEvent e) {
		
		// seleccionar condición de pago
		PaymentTermSearchDialog pc = new PaymentTermSearchDialog(this, true);
		if (pc.getResult() == null) return;
		PaymentCondition cp = (PaymentCondition)pc.getResult();
		// mostrar y asignar id

		orden.paymentConditionId = cp.id;
		// The id is set now; the shown text becomes paymentConditionText when leaving step 2.
		txtCondPago.setText(cp.name);

	}
	
	// mostrar menú para crear la orden a partir de otro documento
	private void mostrarMenuPopup(MouseEvent e) {
		menuPopup.show(e.getComponent(), e.getX(), e.getY());
	}
	
	private void solicitudPorNumero(ActionEvent e) {
		// primero pedir número de solicitud
		String val = UtilI.askText(this, "Número de Solicitud de Cotización");
		// el input fue cancelado.
		if (val == null) return;
		
		if (Validador.esInt(val, 1) == false) {
			UtilI.showMessage(this, "Ingrese un número válido");
			return;
		}
		int num = Integer.parseInt(val);
		
		// cargar
		Vector sols = new Vector();
		sols.add(num);
		// Loading resets the form and replaces the current order. The return value is unused
		// because cargarSolicitudes shows its own messages.
		cargarSolicitudes(sols);
	}

	
	
	
	private void ordenPorNumero(ActionEvent e) {
		// formulario para ingresar número...
		String val = UtilI.askText(this, "Número de Orden? (se cargará proveedor, detalles y condición de pago)");
		
		// el input fue cancelado.
		if (val == null) return;
		
		
		if (Validador.esInt(val, 1) == false) {
			UtilI.showMessage(this, "Ingrese un número válido");
			return;
		}
		long num = Integer.parseInt(val);

		// buscar orden...
		PurchaseOrder in;
		try {
			in = AppContext.CatalogService.getPurchaseOrder(AppContext.Session, num, DocumentTypes.PURCHASE_ORDER);
		} catch (Exception h) {
			UtilI.showError(this, h);
			return;
		}
		if (in == null) {
			UtilI.showMessage(this, "La orden de compra " + num + " NO EXISTE");
			return;
		}
		
		// Hay que verificar si está ANULADA la O/C
		if (in.annulled == 1) {
			UtilI.showMessage(this, "La orden de compra " + num + " ESTÁ ANULADA");
			return;
		}
			
		// sin permiso 1150 ni 1155 sólo se leen órdenes de la fecha actual
		if (Permiso.ok(1150) == false && Permiso.ok(1155) == false) {
			// Without 1150 or 1155, the order's issue date must equal the current date from the
			// data layer. This and the other checks run before reiniciar, so a refusal keeps the
			// current form.
			Fecha fechaActual;
			try {
				fechaActual = AppContext.DataAccess.getCurrentDate(AppContext.Session);
			} catch (Exception xc) {
				UtilI.showError(this, xc);
				return;
			}
			
			if (in.issueDate.compareTo(fechaActual) != 0) {
				UtilI.showMessage(this, "No tiene permiso para leer O.C.s de fecha no actual");
				return;
			}
		}
		
		// limpiar formulario, proveedores, etc...
		reiniciar();
		
		// cargar el proveedor de id igual a la orden
		cargarProveedor(in.supplierId);
		
		// si se detiene el cargar proveedor por error de rut, detener esto
		if (txtRut.getText().length() == 0) return;

		// almacenar la nueva orden de compra
		orden = in;
		// From here the loaded PurchaseOrder object itself is the working order, with its own
		// number, version and stored fields.
		orden.pricesIncludeTax = in.pricesIncludeTax;
		// This setSelected fires alCambiarPreciosIva when the box changes state. That handler
		// rewrites orden.pricesIncludeTax from the box and recalculates, and orden is already the
		// loaded order here, so the flag it writes matches in.pricesIncludeTax.
		chkPreciosIva.setSelected(in.pricesIncludeTax == 1);
		
		orden.paymentConditionText = in.paymentConditionText; // glosa asociada a condición de pago.
		orden.paymentConditionId = in.paymentConditionId; // condición de pago

		// recargar condición
		txtCondPago.setText(condPagoPorDefecto.name);
		
		// traspasar detalles
		for (DocumentLine dg : (Vector<DocumentLine>) in.getLines()) {
			orden.addLine(dg);
		}
		
		// actualizar estado y totales
		actualizarTotales();
		
		// actualizar estado según avance
		actualizarEstado();
	}
	
	
	
	// seleccionar una moneda desde la lista
	private void seleccionarMoneda(ActionEvent e) {
		VObtTipoMoneda cm = new VObtTipoMoneda(this, true);
		
		// si retorna -1 es que el usuario canceló la operación
		if (cm.get() == -1) return;
		// asignar
		orden.currency = cm.get();
		// Recalculate so the totals follow the new currency; -1 above means cancelled.
		orden.recalculate();
		actualizarTotales();
		actualizarEstado();
	}
	
	// escribir el número de una cotización para traspasar sus datos
	private void cotizacionPorNumero(ActionEvent e) {		
		// se requiere permiso 750 o 754
		if (Permiso.ok(750) == false && Permiso.ok(754) == false) {
			// Either 750 or 754 allows reading quotes.
			UtilI.showMessage(this, "No tiene permiso para leer cotizaciones.");
			return;
		}
		
		// primero pedir número de cotización
		String val = UtilI.askText(this, "Número de Cotización");
		// el input fue cancelado.
		if (val == null) return;
		
		if (Validador.esInt(val, 1) == false) {
			UtilI.showMessage(this, "Ingrese un número válido");
			return;
		}
		int num = Integer.parseInt(val);
		
		// cargar
		Vector sols = new Vector();
		sols.add(num);
		cargarCotizaciones(sols);
	}
	
	// escribir el número de una nota de venta para traspasar sus datos
	private void notaVentaPorNumero(ActionEvent e) {		
		// se requiere permiso 810, 811 u 814
		if (Permiso.ok(810) == false && Permiso.ok(811) == false && Permiso.ok(814) == false) {
			// Any one of 810, 811 or 814 allows reading sales notes.
			UtilI.showMessage(this, "No tiene permiso para leer notas de venta.");
			return;
		}
		
		// primero pedir número de nota de venta
		String val = UtilI.askText(this, "Número de Nota de Venta");
		// el input fue cancelado.
		if (val == null) return;
		
		if (Validador.esInt(val, 1) == false) {
			UtilI.showMessage(this, "Ingrese un número válido");
			return;
		}
		int num = Integer.parseInt(val);
		
		// cargar
		Vector sols = new Vector();
		sols.add(num);
		cargarNotasVenta(sols);
	}

	// traspasar una o un lote de solicitudes a la O/C
	// retorna verdadero si las solicitudes se cargaron con éxito.
	private boolean cargarSolicitudes(Vector numeroSols) {
		// sin permiso 5700 ni 5702 sólo se leen solicitudes de la fecha actual
		Fecha fechaActual = null;
		// Either 5700 or 5702 lifts the date rule. fechaActual then stays null, and it is only
		// compared inside the same permission test below.
		if (Permiso.ok(5700) == true || Permiso.ok(5702) == true) {
			// no especifica una fecha, es null.
		} else {
			// obtener fecha actual, sólo se usa para esto.
			try {
				fechaActual = AppContext.DataAccess.getCurrentDate(AppContext.Session);
			} catch (Exception xc) {
				UtilI.showError(this, xc);
				return false;
			}
		}
		
		Vector inv = new Vector();
		
		// todas las líneas, para después de generar el objeto...
		Vector todosProductos = new Vector();
		
		// proveedor común a todas las solicitudes
		int idProveedor = -1;
		// Every request is fetched and checked before reiniciar runs. A missing, annulled,
		// foreign-supplier or off-date request returns false with the current form untouched.
		for (int i = 0; i < numeroSols.size(); i++) {
			// Elements of the list must be Integer; anything else throws ClassCastException here.
			int idam = (Integer)numeroSols.get(i);
			
			// cargar id
			SolicitudCotizacion rm;
			try {
				 rm = AppContext.CatalogService.getQuoteRequest(AppContext.Session, (long) idam);
			} catch (Exception h) {
				UtilI.showError(this, h);
				return false;
			}
			
			if (rm == null) {
				UtilI.showMessage(this, "La solicitud de cotización " + idam + " NO EXISTE");
				return false;
			}
			
			// Hay que verificar si está ANULADA la solicitud
			if (rm.anulada == 1) {
				UtilI.showMessage(this, "La solicitud de cotización " + idam + " ESTÁ ANULADA");
				return false;
			}
			
			// verificar que el proveedor sea igual al primer proveedor de la lista
			if (i == 0) idProveedor = rm.supplierId; // cargarlo como el primer proveedor
			else if (rm.supplierId != idProveedor) {
				// All requests must share the first one's supplier. For example, requests 10 and
				// 11 with suppliers 5 and 7 are rejected when 11 is reached.
				UtilI.showMessage(this, "Debe seleccionar S.C.s del MISMO Proveedor");
				return false;
			}
			
			
			// verificar si tiene permiso para abrir S.C.s de otra fecha
			if (Permiso.ok(5700) == false && Permiso.ok(5702) == false) {
				if (rm.date.compareTo(fechaActual) != 0) {
					UtilI.showMessage(this, "No tiene permiso para leer S.C.s de fecha no actual");
					return false;
				}
			}
			
			
			// inv later becomes solicitudes, which guardarOrden turns into one QUOTE_REQUEST
			// relation per request. If cargarProveedor fails after reiniciar, the form is already
			// cleared, and a false return makes the constructor dispose the dialog.
			inv.add(rm);
			
			// todos los detalles
			todosProductos.addAll(rm.lines);
		}
		
		// limpiar formulario, proveedores, etc...
		reiniciar();
		
		// cargar el proveedor de las solicitudes
		cargarProveedor(idProveedor);
		
		// si se detiene el cargar proveedor por error de rut, detener esto
		if (txtRut.getText().length() == 0) return false;
		
		// almacenar las solicitudes de cotización, para grabarlas luego de generar la O.C.
		solicitudes = inv;
		
		// Payment text, warehouse, cost center, project name and currency come from the first
		// request only; later requests contribute only their lines.
		orden.paymentConditionText = ((SolicitudCotizacion)inv.get(0)).paymentConditionText; // glosa asociada a condición de pago.
		// This shows the request's payment text, while paymentConditionId keeps the default that
		// reiniciar set.
		txtCondPago.setText(orden.paymentConditionText);
		
		orden.bodegaId = ((SolicitudCotizacion)inv.get(0)).warehouseId;
		orden.warehouseCode = ((SolicitudCotizacion)inv.get(0)).warehouseCode;
		orden.warehouseName = ((SolicitudCotizacion)inv.get(0)).warehouseName;
		txtBodega.setText(orden.warehouseName);

		// asignar centro de costo con el mismo ID
		orden.costCenterId = ((SolicitudCotizacion)inv.get(0)).costCenterId;
		orden.projectName = ((SolicitudCotizacion)inv.get(0)).projectName;
		
		String proy;
		try {
			proy = AppContext.DataAccess.getCostCenterName(AppContext.Session, orden.costCenterId);
		} catch (Exception xc) {
			UtilI.showError(this, xc);
			return false;
		}
		
		txtCentroCosto.setText(proy);
		
		// asignar moneda
		orden.currency = ((SolicitudCotizacion)inv.get(0)).currency;

		// traspasar detalles
		for (DocumentLine dg : (Vector<DocumentLine>) todosProductos) {
			// crear una copia nueva de la línea y agregarla
			DocumentLine n = new DocumentLine();
			// Only these five fields are copied. The rest of the new line keeps DocumentLine's
			// defaults, so kind, tax and discount of the request lines are not carried over.
			n.quantity = dg.quantity;
			n.unitPrice = dg.unitPrice;
			n.productId = dg.productId;
			n.code = dg.code;
			n.description = dg.description;
			
			orden.addLine(n);
		}
		
		// actualizar estado y totales
		actualizarTotales();
		
		// actualizar estado según avance
		actualizarEstado();
		
		return true;
	}
	
	// cargar una o más cotizaciones
	private boolean cargarCotizaciones(Vector numeroCots) {
		Vector inv = new Vector();
		
		// todas las líneas, para después de generar el objeto...
		Vector todosProductos = new Vector();
		
		// Unlike cargarSolicitudes, there is no same-supplier or date check here. All quotes are
		// fetched and their lines copied before reiniciar, so a failure anywhere leaves the form
		// as it was.
		for (int i = 0; i < numeroCots.size(); i++) {
			int idam = (Integer)numeroCots.get(i);
			
			// cargar id
			Quote rm;
			try {
				 rm = AppContext.DataAccess.getQuote(AppContext.Session, (long) idam, DocumentTypes.QUOTE);
			} catch (Exception h) {
				UtilI.showError(this, h);
				return false;
			}
			
			if (rm == null) {
				UtilI.showMessage(this, "La cotización " + idam + " NO EXISTE");
				return false;
			}
			
			// Hay que verificar si está ANULADA la cotización
			if (rm.annulled == 1) {
				UtilI.showMessage(this, "La cotización " + idam + " ESTÁ ANULADA");
				return false;
			}

			inv.add(rm);
			
			// copiar todos los detalles
			for (DocumentLine dg : (Vector<DocumentLine>) rm.getLines()) {
				DocumentLine n = new DocumentLine();
				n.quantity = dg.quantity;
				n.unitPrice = dg.unitPrice;
				n.productId = dg.productId;
				n.code = dg.code;
				n.description = dg.description;
				n.lineType = dg.lineType;
				n.tax = dg.tax;
				
				// Lines tied to a catalog product get the current catalog price and a fresh
				// calculation. Free lines (productId 0) keep the source document's price.
				if (n.productId != 0) {
					// buscar el precio del producto y recalcular la línea
					try {
						n.unitPrice = AppContext.CatalogService.getProductPrice(AppContext.Session, n.productId);
						// The calculation uses pricesIncludeTax and supplierId of the order as it
						// is before the reiniciar below.
						n.applyPurchasePrice(AppContext.CatalogService.resolvePrice(AppContext.Session, n.productId, orden.pricesIncludeTax, 0, orden.supplierId));
					} catch (Exception xc) {
						UtilI.showError(this, xc);
						return false;
					}
				}

				todosProductos.add(n);
			}
		}
		
		// asegurarse que no perderá el proveedor de la orden
		int provId = orden.supplierId;
		// reiniciar creates a new orden, so the supplier id is saved first and reloaded
		// afterwards. With no supplier chosen (id 0 or less), the form stays without one.
		reiniciar();
		
		// cargar nuevamente el proveedor
		if (provId > 0) cargarProveedor(provId);
		
		// traspasar detalles
		for (DocumentLine dg : (Vector<DocumentLine>) todosProductos) {
			orden.addLine(dg);
		}
		
		// actualizar estado y totales
		actualizarTotales();
		
		// actualizar estado según avance
		actualizarEstado();
		
		return true;
	}
	
	// cargar una o más notas de venta
	private boolean cargarNotasVenta(Vector numeroNots) {
		// sin permiso 810 ni 814 sólo se leen notas de venta de la fecha actual
		Fecha fechaActual = null;
		// Only 810 or 814 lifts the date rule. 811 alone passes notaVentaPorNumero's check but
		// still limits loading to notes dated today.
		if (Permiso.ok(810) == false && Permiso.ok(814) == false) {
			try {
				fechaActual = AppContext.DataAccess.getCurrentDate(AppContext.Session);
			} catch (Exception xc) {
				UtilI.showError(this, xc);
				return false;
			}
		}
		
		Vector inv = new Vector();
		
		// todas las líneas, para después de generar el objeto...
		Vector todosProductos = new Vector();
		
		for (int i = 0; i < numeroNots.size(); i++) {
			int idam = (Integer)numeroNots.get(i);
			
			// cargar id
			NotaVenta rm;
			try {
				 rm = AppContext.DataAccess.getSalesNote(AppContext.Session, idam, DocumentTypes.SALES_NOTE);
			} catch (Exception h) {
				UtilI.showError(this, h);
				return false;
			}
			
			if (rm == null) {
				UtilI.showMessage(this, "La Nota de Venta " + idam + " NO EXISTE");
				return false;
			}
			
			// verificar si está ANULADA la nota de venta
			if (rm.anulada == 1) {
				UtilI.showMessage(this, "La Nota de Venta " + idam + " ESTÁ ANULADA");
				return false;
			}
			
			
			// verificar si tiene permiso para cargar notas de venta de otra fecha
			if (Permiso.ok(810) == false && Permiso.ok(814) == false) {
				if (rm.date.compareTo(fechaActual) != 0) {
					UtilI.showMessage(this, "No tiene permiso para leer notas de venta de fecha no actual");
					return false;
				}
			}
			
			inv.add(rm);
			
			// copiar todos los detalles
			for (DocumentLine dg : (Vector<DocumentLine>) rm.getLines()) {
				DocumentLine n = new DocumentLine();
				n.quantity = dg.quantity;
				n.unitPrice = dg.unitPrice;
				n.productId = dg.productId;
				n.code = dg.code;
				n.description = dg.description;
				n.lineType = dg.lineType;
				n.tax = dg.tax;
				
				if (n.productId != 0) {
					// buscar el precio del producto y recalcular la línea
					try {
						n.unitPrice = AppContext.CatalogService.getProductPrice(AppContext.Session, n.productId);
						n.applyPurchasePrice(AppContext.CatalogService.resolvePrice(AppContext.Session, n.productId, orden.pricesIncludeTax, 0, orden.supplierId));
					} catch (Exception xc) {
						UtilI.showError(this, xc);
						return false;
					}
				}

				todosProductos.add(n);
			}
		}
		
		// asegurarse que no perderá el proveedor de la orden
		int provId = orden.supplierId;
		
		// limpiar formulario, proveedores, etc...
		reiniciar();
		
		// cargar nuevamente el proveedor
		if (provId > 0) cargarProveedor(provId);
		
		// traspasar detalles
		for (DocumentLine dg : (Vector<DocumentLine>) todosProductos) {
			orden.addLine(dg);
		}
		
		// actualizar estado y totales
		actualizarTotales();
		
		// actualizar estado según avance
		actualizarEstado();
		
		return true;
	}

   //</editor-fold>
  
	// <editor-fold defaultstate="collapsed" desc="  Variables declaration ">//GEN-BEGIN:variables
      private JButton btnAtras;
      private JButton btnBodega;
      private JButton btnBuscar;
      private JButton btnCancelar;
      private JButton btnCasaMatriz;
      private JButton btnCentroCosto;
      private JButton btnCondPago;
      private JButton btnVerDatos;
      private JButton btnDescuento;
      private JButton btnEmision;
      private JButton btnFechaEntrega;
      private JButton btnSiguiente;
      private ButtonGroup grupoDespacho;
      private ButtonGroup grupoAuxiliar;
      private ButtonGroup grupoAuxiliarDos;
      private JButton btnGuardar;
      private JButton btnEnviarEmail;
      private JButton btnImprimir;
      private JButton btnHacerOrden;
      private JButton btnMoneda;
      private JButton btnNuevo;
      private JButton btnProducto;
      private JButton btnLimpiarBodega;
      private JButton btnQuitarFechaEntrega;
      private JButton btnRecargo;
      private JButton btnSucursal;
      private JButton btnItemLibre;
      private JCheckBox chkDefecto;
      private JCheckBox chkInmediata;
      private JCheckBox chkPreciosIva;
      private JLabel lblSeleccionarProveedor;
      private JLabel lblAgregar;
      private JLabel lblMoneda;
      private JLabel lblPaso2;
      private JLabel lblRut;
      private JLabel lblNombre;
      private JLabel lblNombreCorto;
      private JLabel lblEmision;
      private JLabel lblRecargoGlobal;
      private JLabel lblHacerOrden;
      private JLabel lblObservaciones;
      private JLabel lblExento;
      private JLabel lblPaso1Guardar;
      private JLabel lblImpuesto;
      private JLabel lblVerificarDireccion;
      private JLabel lblNeto;
      private JLabel lblIva;
      private JLabel lblTotal;
      private JPanel panelDatosOrden;
      private JPanel panelNotas;
      private JPanel panelDetalles;
      private JPanel panelPreciosIva;
      private JPanel panelHacerOrden;
      private JPanel panelTotales;
      private JPanel panelPrincipal;
      private JPanel panelDatosProveedor;
      private JPanel panelImpresion;
      private JPanel panelDireccion;
      private JPanel panelProveedor;
      private JPanel panelBotones;
      private JScrollPane scrollObservaciones;
      private JScrollPane scrollNotas;
      private JTabbedPane tabsDetalles;
      private JLabel lblAtencion;
      private JLabel lblFechaEntrega;
      private JLabel lblFlechaSucursal;
      private JLabel lblCentroCosto;
      private JLabel lblBodega;
      private JLabel lblComuna;
      private JLabel lblCondPago;
      private JLabel lblCondEntrega;
      private JLabel lblCotizacion;
      private JLabel lblCondDespacho;
      private JLabel lblLugarEntrega;
      private JLabel lblDepartamento;
      private JLabel lblDctoGlobal;
      private JLabel lblDireccion;
      private JLabel lblFonos;
      private JLabel lblOrdenGuardada;
      private JLabel lblUbicacionArchivo;
      private JLabel lblFlechaCasa;
      private JMenuItem itemCotizacion;
      private JMenuItem itemNotaVenta;
      private JMenuItem itemOrdenCompra;
      private JMenuItem itemSolicitudCotizacion;
      private JPopupMenu menuPopup;
      private JPanel panelAgregar;
      private JPanel panelAtencion;
      private JPanel panelBodega;
      private JPanel panelCentroCosto;
      private JPanel panelDespacho;
      private JPanel panelCondEntrega;
      private JPanel panelCondPago;
      private JPanel panelCotizacion;
      private JPanel panelDepartamento;
      private JPanel panelFechaEntrega;
      private JPanel panelEmision;
      private JPanel panelLugarEntrega;
      private JPanel panelMasDatos;
      private JPanel panelMasDatosTab;
      private JPanel panelVistaPrevia;
      private JTabbedPane tabsPrincipal;
      private JRadioButton radioSinEspecificar;
      private JRadioButton radioDespachar;
      private ButtonGroup grupoRespaldo;
      private JRadioButton radioRetiramos;
      private JScrollPane scrollTabla;
      private JTable tablaDetalles;
      private JTextField txtAtencion;
      private JTextField txtBodega;
      private JTextField txtCentroCosto;
      private JTextArea txtNotas;
      private JTextField txtComuna;
      private JTextField txtCondEntrega;
      private JTextField txtCondPago;
      private JTextField txtCotizacion;
      private JTextField txtDepartamento;
      private JTextField txtDctoGlobal;
      private JTextArea txtObservaciones;
      private JTextField txtDireccion;
      private JTextField txtExento;
      private JTextField txtFechaEmision;
      private JTextField txtFechaEntrega;
      private JTextField txtFonos1;
      private JTextField txtFonos2;
      private JTextField txtImpuesto;
      private JTextField txtIva;
      private JTextField txtLugarEntrega;
      private JTextField txtMoneda;
      private JTextField txtNeto;
      private JTextField txtNombre;
      private JTextField txtNombreCorto;
      private JTextField txtNumeroOrden;
      private JTextField txtRecargoGlobal;
      private JTextField txtRut;
      private JTextField txtTotal;
      // End of variables declaration//GEN-END:variables
      
      // </editor-fold>
}
