/*
 * A four-tab Swing wizard that builds an invoice tied to the REMATE currently in billing, then
 * numbers it, saves it and prints it. The tab index `paso` drives everything. `siguientePaso`
 * checks the current tab, moves its data into `factura` and increments `paso`, and
 * `actualizarBotones` then enables only that tab and sets the navigation buttons. Shared state
 * includes `factura`, the chosen client `cliente`, and the billing branch `mandante` (null meaning
 * the main office). It also includes the accounting period, which survives across invoices, and
 * the `guardado`/`impreso` flags. When built from an existing invoice, or through the expenses
 * button, the dialog runs in liquidation mode: it copies that invoice's non-species lines as
 * charges and closes when finished instead of starting a new invoice.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Impuesto;
import facturacion.ent.Invoice;
import facturacion.ent.Mandante;
import facturacion.ent.Product2;
import facturacion.ent.Remate;
import reutil.Comuna;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Facturación de todas las especies NO loteadas de un REMATE.
 */
public class ExpenseBillingDialog extends JDialog
	implements ActionListener, KeyListener, MouseListener {

	/**
	 * REMATE whose default products seed each new invoice; it stays null when no REMATE is in
	 * billing, and then no default lines are added and `factura.remateId` is left unset.
	 */
	private Remate remate;

	/**
	 * Index of the visible tab: 0 client and modality, 1 invoice lines and totals, 2 extra data, 3
	 * number, save and print; `actualizarBotones` uses it directly as the tab index.
	 */
	private int paso = 0; // vista actual del wizzard

	/**
	 * Set to 3 by `nuevaFactura` and passed unchanged to the line-editing dialogs.
	 */
	private int tipoDocumento;

	/**
	 * Client whose data fills the first tab and the invoice receptor; replaced by a fresh empty
	 * instance whenever the client view is cleared.
	 */
	private Mandante cliente = new Mandante();

	private reutil.Sucursal mandante; // sucursal para facturar; null si es Matriz

	/**
	 * Invoice being built; recreated by `nuevaFactura`, and every line, total and header edit in
	 * the dialog goes into this object.
	 */
	private Invoice factura; // factura que se está ingresando
	/**
	 * Non-null only in liquidation mode; it disables NUEVO and BUSCAR and makes "Terminar" close
	 * the dialog instead of resetting it.
	 */
	private Invoice facturaOriginal; // factura de origen cuando se está en modo liquidación
	/**
	 * Chosen once, either from the issue date at step 1 or through the period picker, and kept
	 * across later invoices because `nuevaFactura` reapplies it rather than clearing it.
	 */
	private AccountingPeriod periodoContable = null;
	/**
	 * Print preview drawn inside `panelPreview`; it receives the invoice at step 2 and prints it
	 * at step 3.
	 */
	private InvoicePrinter6 vistaImpresion;

	/**
	 * Once true, the number field, Guardar, Cancelar and Atrás are locked, and Imprimir, Corregir
	 * and Terminar become available.
	 */
	private boolean guardado = false; // si ya guardé la factura
	/**
	 * Set only after a successful print; "Terminar" asks for confirmation while it is false.
	 */
	private boolean impreso = false; // si ya imprimí

	private String modo = "M"; // M: mandante seleccionado

	private JButton botonAtras;
	private JButton botonBuscar;
	private JButton botonCancelar;
	private JButton botonCasaMatriz;
	private JButton botonVerDatos;
	private JButton botonCorregir;
	private JButton botonEspeciesAdjudicadas;
	private JButton botonEspeciesSinLotear;
	private JButton botonGastos;
	private JButton botonFecha;
	private ButtonGroup grupoOpciones;
	private ButtonGroup grupoModalidad;
	private JButton botonGuardar;
	private JButton botonImprimir;
	private JButton botonNuevo;
	private JButton botonPeriodo;
	private JButton botonRecargo;
	private JButton botonSiguiente;
	private JButton botonSucursal;
	private JButton botonTextoLibre;
	private JCheckBox casillaDefecto;
	private JLabel etiquetaGastos;
	private JLabel etiquetaAgregar;
	private JLabel etiquetaPaso2;
	private JLabel etiquetaAtencion;
	private JLabel etiquetaPaso3;
	private JLabel etiquetaRut;
	private JLabel etiquetaNombre;
	private JLabel etiquetaObservaciones;
	private JLabel etiquetaNombreCorto;
	private JLabel etiquetaEmision;
	private JLabel etiquetaRecargoGlobal;
	private JLabel etiquetaDespacho;
	private JLabel etiquetaExento;
	private JLabel etiquetaPaso1;
	private JLabel etiquetaComentario;
	private JLabel etiquetaImpuesto;
	private JLabel etiquetaPeriodo;
	private JLabel etiquetaPaso2Verifique;
	private JLabel etiquetaNeto;
	private JLabel etiquetaIva;
	private JLabel etiquetaTotal;
	private JPanel panelMasDatos;
	private JPanel panelDetalles;
	private JPanel panelTotales;
	private JPanel panelPrincipal;
	private JPanel panelMasDatosGrupo;
	private JPanel panelDatosCliente;
	private JPanel panelImpresion;
	private JPanel panelDireccion;
	private JPanel panelBotones;
	private JScrollPane scrollObservaciones;
	private JLabel etiquetaFlechaSucursal;
	private JLabel etiquetaComuna;
	private JLabel etiquetaCondPago;
	private JLabel etiquetaDireccion;
	private JLabel etiquetaFonos;
	private JLabel etiquetaPaso3Modalidad;
	private JLabel etiquetaModalidad;
	private JLabel etiquetaPaso1Cliente;
	private JLabel etiquetaFlechaCasa;
	private JPanel panelAgregar;
	private JPanel panelCliente;
	private JPanel panelDatosFactura;
	private JPanel panelGastos;
	private JPanel panelFechaCondicion;
	private JPanel panelPreview;
	private JTabbedPane pestanas;
	private JRadioButton radioExentas;
	private JRadioButton radioConIva;
	private JRadioButton radioNinguna;
	private JScrollPane scrollDetalles;
	private JTable tablaDetalles;
	private JTextField campoAtencion;
	private JTextField campoComentario;
	private JTextField campoComuna;
	private JTextField campoCondPago;
	private JTextField campoDespacho;
	private JTextArea areaObservaciones;
	private JTextField campoDireccion;
	private JTextField campoExento;
	private JTextField campoEmision;
	private JTextField campoFono1;
	private JTextField campoFono2;
	private JTextField campoImpuesto;
	private JTextField campoIva;
	private JTextField campoNeto;
	private JTextField campoNombre;
	private JTextField campoNombreCorto;
	private JTextField campoNumero;
	private JTextField campoPeriodo;
	private JTextField campoRecargoGlobal;
	private JTextField campoRut;
	private JTextField campoTotal;

	/**
	 * Constructor.
	 *
	 * @param parent Formulario padre.
	 * @param modal Si modal o no.
	 * @param basedOn Factura en que basar la nueva liquidación.
	 */
	public ExpenseBillingDialog(JDialog parent, boolean modal, Invoice basedOn) {
		// `cargarRemate` builds the components first, so every widget exists before
		// `cargarFactura` and `actualizarBotones` touch them.
		super(parent, modal);

		// If loading settings or the REMATE fails, or the user cancels the REMATE choice, the
		// dialog is disposed before it is ever shown.
		if (!cargarRemate()) {
			dispose();
			return;
		}

		// Starts straight in liquidation mode from the given invoice, so the constructor expects a
		// source invoice.
		cargarFactura(basedOn);
		actualizarBotones();
		UtilI.showWindow(this);
	}

	/**
	 * Loads a source invoice for liquidation: it selects its client, runs step 0 once so the
	 * receptor and default products are set, returns to tab 0, then appends the source's
	 * non-species lines as charges.
	 */
	private void cargarFactura(Invoice origen) {
		limpiarMandante();

		facturaOriginal = origen; // ojo que se setea luego de limpiarMandante()

		// Shows the source invoice's client, fills the address and sets `factura.clientId` before
		// step 0 runs.
		cargarClientePorId(origen.clientId);

		// Picking CON IVA lets the `siguientePaso(null)` call below pass the modality check
		// without user input.
		radioConIva.setSelected(true);

		// With `radioExentas` still enabled after `nuevaFactura`, this adds the REMATE's default
		// products, locks the modality and fills the receptor, raising `paso` to 1; if it stops
		// early, `paso` stays 0 and no step back is needed.
		siguientePaso(null); // cargo cliente en factura
		if (paso > 0)
			retroceder(null); // dejo de vuelta la factura en pantalla

		// copio los recargos, descuentos y cargos del origen como cargos sin tasa
		for (int i = 0; i < origen.lines.size(); i++) {
			// Works on a copy so the source invoice's line objects are never modified.
			DocumentLine det = ((DocumentLine) origen.lines.elementAt(i)).copy();

			// si no es una especie...
			if (det.lineType != 0) {
				// Type 3 is shown as CARGO by `refrescarDetalles`, and the zero rate removes any
				// percentage. For example, a source discount line (type 2) comes across as a flat
				// CARGO, and species lines (type 0) are skipped.
				det.lineType = 3;
				det.rate = BigDecimal.ZERO;
				factura.addDetail(det);
			}
		}

		// Redisplays the totals held in `factura.totals` and rebuilds the detail table with the
		// copied charges.
		recalcularTotales();

	}

	/**
	 * Limpia el mandante seleccionado
	 */
	private void limpiarMandante() {
		// Puts the client panel in the "mandante" wording and hides the two species buttons, which
		// liquidation mode does not use.
		modo = "M";
		etiquetaPaso1Cliente.setText("1.- SELECCIONE MANDANTE");
		botonEspeciesSinLotear.setVisible(false);
		botonEspeciesAdjudicadas.setVisible(false);
		UtilI.setBorderTitle(panelCliente, "Mandante Seleccionado");
	}

	/**
	 * Builds the UI, loads the billing settings and picks the REMATE in billing; it returns false
	 * on any load error or a cancelled choice, and in every other case ends by starting a fresh
	 * invoice.
	 */
	private boolean cargarRemate() {
		initComponents();
		// The preview needs `panelPreview`, so it can only be created after `initComponents`.
		vistaImpresion = new InvoicePrinter6(this, panelPreview);
		// "ninguna" stays selectable in code as the "no modality chosen" marker but is never shown
		// to the user.
		radioNinguna.setVisible(false);

		try {
			// Settings go into the static `DocumentTypes.settings` because other code reads them
			// from there.
			DocumentTypes.settings = AppContext.CatalogService.getSettings(AppContext.Session);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return false;
		}

		Vector remates;

		try {
			// The same selector value 8 is passed to `SeleccionRemateDialog` below, so both list
			// the same set of REMATEs.
			remates = AppContext.CatalogService.listRematesByPreset(AppContext.Session, 8, false);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return false;
		}

		// With no REMATE the dialog still opens, but `remate` stays null and the
		// adjudicated-species button is removed from the add panel.
		if (remates.size() == 0) {
			UtilI.showWarning(this, "No hay REMATE designado como en Facturación");
			setTitle("Facturación de especies no loteadas (no hay REMATE en facturación)");
			panelAgregar.remove(botonEspeciesAdjudicadas);

		} else if (remates.size() == 1) {
			try {
				// The list entry is used only for its id; the full REMATE, including its default
				// products, is fetched separately.
				remate = AppContext.CatalogService.getRemate(AppContext.Session, ((Remate) remates.elementAt(0)).id);
			} catch (Exception ex) {
				UtilI.showError(this, ex);
				return false;
			}

			setTitle("Facturación, REMATE " + remate.id);

		} else { // >1 remates en estado de facturación
			SeleccionRemateDialog dlg = new SeleccionRemateDialog(this, true, 8);
			// A cancelled selection returns null, which makes the constructor dispose the dialog.
			if (dlg.getSelectedValue() == null)
				return false;
			remate = (Remate) dlg.getSelectedValue();

			setTitle("Facturación, REMATE " + remate.id);
		}

		nuevaFactura();
		return true;
	}

	/**
	 * Syncs all navigation and save/print controls with `paso`, `guardado`, the shown RUT and
	 * liquidation mode; call it after any change to those.
	 */
	private void actualizarBotones() {
		botonAtras.setEnabled(paso >= 1 && !guardado);
		botonVerDatos.setEnabled(campoRut.getText().length() != 0);
		botonCasaMatriz.setEnabled(campoRut.getText().length() != 0);
		botonSucursal.setEnabled(campoRut.getText().length() != 0);
		// Tab 0 needs a client, shown by a non-empty RUT; tab 1 is always allowed to advance
		// because `siguientePaso` checks it itself; tabs 2 and 3 ignore the RUT.
		botonSiguiente.setEnabled(paso > 1 || campoRut.getText().length() != 0);

		botonNuevo.setEnabled(facturaOriginal == null);
		botonBuscar.setEnabled(facturaOriginal == null);

		// juego con pestañas
		for (int k = 0; k <= 3; k++)
			pestanas.setEnabledAt(k, false);
		pestanas.setEnabledAt(paso, true);
		pestanas.setSelectedIndex(paso);

		// Once saved, the number can change only through the Corregir dialog, which also updates
		// the stored document.
		campoNumero.setEditable(!guardado);
		botonCorregir.setVisible(guardado);
		botonGuardar.setEnabled(!guardado);
		botonImprimir.setEnabled(guardado);
		botonCancelar.setEnabled(!guardado);

		if (paso < 3)
			botonSiguiente.setText("Siguiente >");
		else {
			botonSiguiente.setText("Terminar");
			// On the last tab "Terminar" is offered only after saving, so an unsaved invoice can
			// only be abandoned through Cancelar.
			botonSiguiente.setEnabled(guardado);
		}
	}

	/**
	 * Resets the wizard to tab 0 with an empty invoice, keeping the previous issue date and the
	 * accounting period, and clearing the client and modality.
	 */
	private void nuevaFactura() {
		paso = 0;
		impreso = false;
		guardado = false;

		Fecha fechaEmision;
		// Reusing the last issue date means a back-dated invoice keeps its date for the next one;
		// only the first invoice starts from the current date.
		if (factura == null || factura.issueDate == null)
			fechaEmision = new Fecha();
		else
			fechaEmision = factura.issueDate;

		factura = new Invoice();
		factura.documentType = DocumentTypes.invoiceType;
		factura.issueDate = fechaEmision;
		factura.dueDate = fechaEmision;
		// `limpiarFactura` clears the payment condition, so "Contado" has to be set after it
		// rather than before.
		limpiarFactura();

		if (periodoContable != null) {
			factura.accountingPeriodId = periodoContable.id;
			campoPeriodo.setText("" + periodoContable);
		}

		campoCondPago.setText("Contado");
		etiquetaModalidad.setText("");
		// Re-enabling the radios tells `siguientePaso` that the modality has not yet been applied,
		// so the default products will be added again for this invoice.
		radioExentas.setEnabled(true);
		radioConIva.setEnabled(true);
		// Selecting the hidden "ninguna" forces the user to choose a modality before leaving tab
		// 0.
		radioNinguna.setSelected(true);

		factura.mode = 1;

		if (remate != null)
			factura.remateId = remate.id;

		impreso = false;
		tipoDocumento = 3;

		actualizarBotones();

		// Clearing the client last leaves the RUT empty, which disables Siguiente and the address
		// buttons through the `actualizarBotones` call inside it.
		limpiarCliente();
	}

	/**
	 * Limpia el cliente seleccionado
	 */
	private void limpiarCliente() {
		// A fresh empty `Mandante` replaces the old one, so later reads of `cliente.id` or
		// branches see no client.
		cliente = new Mandante();
		campoRut.setText("");
		campoNombre.setText("");
		campoNombreCorto.setText("");
		areaObservaciones.setText("");
		// Null here means billing to the main office, as `cargarDireccion` reads it.
		mandante = null;
		campoDireccion.setText("");
		campoComuna.setText("");
		campoFono1.setText("");
		campoFono2.setText("");
		etiquetaFlechaSucursal.setVisible(false);
		etiquetaFlechaCasa.setVisible(false);
		casillaDefecto.setSelected(false);
		actualizarBotones();
	}


	/**
	 * Inicializa los componentes del formulario.
	 */
	private void initComponents() {
		// Builds the fixed-position layout; the four tabs are added in the order that `paso`
		// indexes: Datos Cliente, Datos Factura, Más Datos, Impresión.
		grupoOpciones = new ButtonGroup();
		grupoModalidad = new ButtonGroup();
		panelPrincipal = new JPanel();
		pestanas = new JTabbedPane();
		panelDatosCliente = new JPanel();
		panelCliente = new JPanel();
		campoRut = new JTextField();
		campoNombre = new JTextField();
		etiquetaRut = new JLabel();
		etiquetaNombre = new JLabel();
		etiquetaObservaciones = new JLabel();
		etiquetaNombreCorto = new JLabel();
		campoNombreCorto = new JTextField();
		scrollObservaciones = new JScrollPane();
		areaObservaciones = new JTextArea();
		botonVerDatos = new JButton();
		etiquetaPaso1Cliente = new JLabel();
		botonNuevo = new JButton();
		botonBuscar = new JButton();
		panelDireccion = new JPanel();
		etiquetaDireccion = new JLabel();
		campoDireccion = new JTextField();
		campoComuna = new JTextField();
		etiquetaComuna = new JLabel();
		etiquetaFonos = new JLabel();
		campoFono1 = new JTextField();
		campoFono2 = new JTextField();
		etiquetaFlechaSucursal = new JLabel();
		botonSucursal = new JButton();
		botonCasaMatriz = new JButton();
		etiquetaFlechaCasa = new JLabel();
		casillaDefecto = new JCheckBox();
		etiquetaPaso2Verifique = new JLabel();
		etiquetaPaso3Modalidad = new JLabel();
		radioExentas = new JRadioButton();
		radioConIva = new JRadioButton();
		radioNinguna = new JRadioButton();
		panelGastos = new JPanel();
		etiquetaGastos = new JLabel();
		botonGastos = new JButton();
		panelDatosFactura = new JPanel();
		panelFechaCondicion = new JPanel();
		etiquetaEmision = new JLabel();
		campoEmision = new JTextField();
		botonFecha = new JButton();
		etiquetaCondPago = new JLabel();
		campoCondPago = new JTextField();
		panelTotales = new JPanel();
		etiquetaNeto = new JLabel();
		etiquetaIva = new JLabel();
		etiquetaTotal = new JLabel();
		campoNeto = new JTextField();
		campoIva = new JTextField();
		campoTotal = new JTextField();
		etiquetaExento = new JLabel();
		campoExento = new JTextField();
		etiquetaImpuesto = new JLabel();
		campoImpuesto = new JTextField();
		campoRecargoGlobal = new JTextField();
		etiquetaRecargoGlobal = new JLabel();
		panelAgregar = new JPanel();
		etiquetaAgregar = new JLabel();
		botonEspeciesSinLotear = new JButton();
		botonEspeciesAdjudicadas = new JButton();
		botonTextoLibre = new JButton();
		botonRecargo = new JButton();
		panelDetalles = new JPanel();
		scrollDetalles = new JScrollPane();
		tablaDetalles = new JTable();
		etiquetaComentario = new JLabel();
		campoComentario = new JTextField();
		panelMasDatos = new JPanel();
		panelMasDatosGrupo = new JPanel();
		etiquetaAtencion = new JLabel();
		campoAtencion = new JTextField();
		etiquetaDespacho = new JLabel();
		campoDespacho = new JTextField();
		etiquetaPeriodo = new JLabel();
		campoPeriodo = new JTextField();
		botonPeriodo = new JButton();
		panelImpresion = new JPanel();
		campoNumero = new JTextField();
		botonImprimir = new JButton();
		etiquetaPaso3 = new JLabel();
		etiquetaPaso1 = new JLabel();
		panelPreview = new JPanel();
		botonCorregir = new JButton();
		etiquetaPaso2 = new JLabel();
		botonGuardar = new JButton();
		etiquetaModalidad = new JLabel();
		panelBotones = new JPanel();
		botonAtras = new JButton();
		botonSiguiente = new JButton();
		botonCancelar = new JButton();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Facturación");
		getContentPane().setLayout(new AbsoluteLayout());

		panelPrincipal.setLayout(new AbsoluteLayout());

		panelDatosCliente.setLayout(new AbsoluteLayout());

		// This title is overwritten with "Mandante Seleccionado" by `limpiarMandante` and
		// `mostrarCliente`.
		panelCliente.setBorder(BorderFactory.createTitledBorder(null, "Cliente Seleccionado", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
		panelCliente.setLayout(new AbsoluteLayout());

		campoRut.setEditable(false);
		panelCliente.add(campoRut, new AbsoluteConstraints(110, 30, 110, -1));

		campoNombre.setEditable(false);
		panelCliente.add(campoNombre, new AbsoluteConstraints(110, 60, 290, -1));

		etiquetaRut.setText("RUT");
		panelCliente.add(etiquetaRut, new AbsoluteConstraints(20, 30, -1, -1));

		etiquetaNombre.setText("Nombre");
		panelCliente.add(etiquetaNombre, new AbsoluteConstraints(20, 60, -1, -1));

		etiquetaObservaciones.setText("Observaciones");
		panelCliente.add(etiquetaObservaciones, new AbsoluteConstraints(20, 120, -1, -1));

		etiquetaNombreCorto.setText("Nombre corto");
		panelCliente.add(etiquetaNombreCorto, new AbsoluteConstraints(20, 90, -1, -1));

		campoNombreCorto.setEditable(false);
		panelCliente.add(campoNombreCorto, new AbsoluteConstraints(110, 90, 130, -1));

		areaObservaciones.setEditable(false);
		areaObservaciones.setLineWrap(true);
		scrollObservaciones.setViewportView(areaObservaciones);

		panelCliente.add(scrollObservaciones, new AbsoluteConstraints(110, 120, 290, 70));

		botonVerDatos.setText("ver datos");
		botonVerDatos.addActionListener(this);
		panelCliente.add(botonVerDatos, new AbsoluteConstraints(320, 20, -1, -1));

		panelDatosCliente.add(panelCliente, new AbsoluteConstraints(18, 18, 420, 210));

		etiquetaPaso1Cliente.setForeground(new Color(0, 0, 255));
		etiquetaPaso1Cliente.setText("1.- SELECCIONE CLIENTE");
		panelDatosCliente.add(etiquetaPaso1Cliente, new AbsoluteConstraints(460, 130, -1, -1));

		botonNuevo.setText("NUEVO");
		botonNuevo.addActionListener(this);
		panelDatosCliente.add(botonNuevo, new AbsoluteConstraints(513, 180, -1, -1));

		botonBuscar.setText("BUSCAR");
		botonBuscar.addActionListener(this);
		panelDatosCliente.add(botonBuscar, new AbsoluteConstraints(612, 180, -1, -1));

		panelDireccion.setBorder(BorderFactory.createTitledBorder(null, "Dirección para Facturación", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
		panelDireccion.setLayout(new AbsoluteLayout());

		etiquetaDireccion.setText("Dirección");
		panelDireccion.add(etiquetaDireccion, new AbsoluteConstraints(20, 80, -1, -1));

		campoDireccion.setEditable(false);
		panelDireccion.add(campoDireccion, new AbsoluteConstraints(110, 80, 280, -1));

		campoComuna.setEditable(false);
		panelDireccion.add(campoComuna, new AbsoluteConstraints(110, 110, 160, -1));

		etiquetaComuna.setText("Comuna");
		panelDireccion.add(etiquetaComuna, new AbsoluteConstraints(20, 110, -1, -1));

		etiquetaFonos.setText("Fonos");
		panelDireccion.add(etiquetaFonos, new AbsoluteConstraints(20, 140, -1, -1));

		campoFono1.setEditable(false);
		panelDireccion.add(campoFono1, new AbsoluteConstraints(110, 140, 110, -1));

		campoFono2.setEditable(false);
		panelDireccion.add(campoFono2, new AbsoluteConstraints(230, 140, 110, -1));

		etiquetaFlechaSucursal.setText("->");
		panelDireccion.add(etiquetaFlechaSucursal, new AbsoluteConstraints(90, 40, -1, -1));

		botonSucursal.setText("SUCURSAL");
		botonSucursal.addActionListener(this);
		panelDireccion.add(botonSucursal, new AbsoluteConstraints(270, 40, -1, -1));

		botonCasaMatriz.setText("CASA MATRIZ");
		botonCasaMatriz.addActionListener(this);
		panelDireccion.add(botonCasaMatriz, new AbsoluteConstraints(110, 40, -1, -1));

		etiquetaFlechaCasa.setText("->");
		panelDireccion.add(etiquetaFlechaCasa, new AbsoluteConstraints(250, 40, -1, -1));

		casillaDefecto.setText("Facturación por defecto es aquí");
		// Read-only indicator set by `cargarDireccion` to show whether the shown address is the
		// default billing one.
		casillaDefecto.setEnabled(false);
		panelDireccion.add(casillaDefecto, new AbsoluteConstraints(110, 170, -1, -1));

		panelDatosCliente.add(panelDireccion, new AbsoluteConstraints(18, 234, 420, 210));

		etiquetaPaso2Verifique.setForeground(new Color(0, 0, 255));
		etiquetaPaso2Verifique.setText("2.- VERIFIQUE DIRECCIÓN DE FACTURACIÓN");
		panelDatosCliente.add(etiquetaPaso2Verifique, new AbsoluteConstraints(460, 250, -1, -1));

		etiquetaPaso3Modalidad.setForeground(new Color(0, 0, 255));
		etiquetaPaso3Modalidad.setText("3.- INDIQUE MODALIDAD :");
		panelDatosCliente.add(etiquetaPaso3Modalidad, new AbsoluteConstraints(460, 290, -1, -1));

		grupoModalidad.add(radioExentas);
		radioExentas.setText("ESPECIES EXENTAS");
		panelDatosCliente.add(radioExentas, new AbsoluteConstraints(540, 333, -1, -1));

		grupoModalidad.add(radioConIva);
		radioConIva.setText("ESPECIES CON IVA");
		panelDatosCliente.add(radioConIva, new AbsoluteConstraints(540, 360, -1, -1));

		grupoModalidad.add(radioNinguna);
		radioNinguna.setSelected(true);
		radioNinguna.setText("ninguna");
		panelDatosCliente.add(radioNinguna, new AbsoluteConstraints(540, 387, -1, -1));

		panelGastos.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		etiquetaGastos.setText("Facturar Gastos de Liquidación");
		panelGastos.add(etiquetaGastos);

		botonGastos.setText("...");
		botonGastos.addActionListener(this);
		panelGastos.add(botonGastos);

		panelDatosCliente.add(panelGastos, new AbsoluteConstraints(450, 27, 261, 27));

		pestanas.addTab("Datos Cliente", panelDatosCliente);

		panelDatosFactura.setLayout(new AbsoluteLayout());

		panelFechaCondicion.setBorder(BorderFactory.createTitledBorder(null, "Fecha y Cond. de Pago", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
		panelFechaCondicion.setLayout(new AbsoluteLayout());

		etiquetaEmision.setText("Emisión");
		panelFechaCondicion.add(etiquetaEmision, new AbsoluteConstraints(27, 27, -1, -1));

		campoEmision.setEditable(false);
		panelFechaCondicion.add(campoEmision, new AbsoluteConstraints(117, 27, 90, -1));

		botonFecha.setText("...");
		botonFecha.addActionListener(this);
		panelFechaCondicion.add(botonFecha, new AbsoluteConstraints(207, 27, -1, -1));

		etiquetaCondPago.setText("Cond. de Pago");
		panelFechaCondicion.add(etiquetaCondPago, new AbsoluteConstraints(27, 54, -1, -1));

		panelFechaCondicion.add(campoCondPago, new AbsoluteConstraints(117, 54, 135, -1));

		panelDatosFactura.add(panelFechaCondicion, new AbsoluteConstraints(9, 9, 279, 90));

		panelTotales.setBorder(BorderFactory.createTitledBorder(null, "Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
		panelTotales.setLayout(new AbsoluteLayout());

		etiquetaNeto.setText("Neto");
		panelTotales.add(etiquetaNeto, new AbsoluteConstraints(210, 50, -1, -1));

		etiquetaIva.setText("IVA");
		panelTotales.add(etiquetaIva, new AbsoluteConstraints(210, 70, -1, -1));

		etiquetaTotal.setText("Total");
		panelTotales.add(etiquetaTotal, new AbsoluteConstraints(210, 110, -1, -1));

		campoNeto.setEditable(false);
		campoNeto.setHorizontalAlignment(SwingConstants.RIGHT);
		panelTotales.add(campoNeto, new AbsoluteConstraints(270, 50, 80, -1));

		campoIva.setEditable(false);
		campoIva.setHorizontalAlignment(SwingConstants.RIGHT);
		panelTotales.add(campoIva, new AbsoluteConstraints(270, 70, 80, -1));

		campoTotal.setEditable(false);
		campoTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		panelTotales.add(campoTotal, new AbsoluteConstraints(270, 110, 80, -1));

		etiquetaExento.setText("Exento");
		panelTotales.add(etiquetaExento, new AbsoluteConstraints(210, 30, -1, -1));

		campoExento.setEditable(false);
		campoExento.setHorizontalAlignment(SwingConstants.RIGHT);
		panelTotales.add(campoExento, new AbsoluteConstraints(270, 30, 80, -1));

		etiquetaImpuesto.setText("+ IMP.");
		panelTotales.add(etiquetaImpuesto, new AbsoluteConstraints(210, 90, -1, -1));

		campoImpuesto.setEditable(false);
		campoImpuesto.setHorizontalAlignment(SwingConstants.RIGHT);
		panelTotales.add(campoImpuesto, new AbsoluteConstraints(270, 90, 80, -1));

		campoRecargoGlobal.setEditable(false);
		campoRecargoGlobal.setHorizontalAlignment(SwingConstants.RIGHT);
		panelTotales.add(campoRecargoGlobal, new AbsoluteConstraints(99, 27, 80, -1));

		etiquetaRecargoGlobal.setText("Rcgo global");
		panelTotales.add(etiquetaRecargoGlobal, new AbsoluteConstraints(27, 27, -1, -1));

		panelDatosFactura.add(panelTotales, new AbsoluteConstraints(324, 9, 387, 144));

		panelAgregar.setLayout(new FlowLayout(FlowLayout.RIGHT));

		etiquetaAgregar.setText("AGREGAR :  ");
		panelAgregar.add(etiquetaAgregar);

		botonEspeciesSinLotear.setText("Especies sin lotear");
		botonEspeciesSinLotear.addActionListener(this);
		panelAgregar.add(botonEspeciesSinLotear);

		botonEspeciesAdjudicadas.setText("Especies adjudicadas");
		botonEspeciesAdjudicadas.addActionListener(this);
		panelAgregar.add(botonEspeciesAdjudicadas);

		botonTextoLibre.setText("Texto Libre");
		botonTextoLibre.addActionListener(this);
		panelAgregar.add(botonTextoLibre);

		botonRecargo.setText("Recargo");
		botonRecargo.addActionListener(this);
		panelAgregar.add(botonRecargo);

		panelDatosFactura.add(panelAgregar, new AbsoluteConstraints(18, 414, 684, 36));

		panelDetalles.setBorder(BorderFactory.createTitledBorder(null, "Detalles", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
		panelDetalles.setLayout(new BorderLayout());

		// Empty model; `refrescarDetalles` replaces it through `UtilI.fillTable` each time the
		// invoice changes.
		tablaDetalles.setModel(new DefaultTableModel(
			new Object[][]{

			},
			new String[]{

			}
		));
		// Key events drive deletion with the Delete key and mouse events drive editing on
		// double-click; both use the selected row as the invoice line index.
		tablaDetalles.addKeyListener(this);
		tablaDetalles.addMouseListener(this);

		scrollDetalles.setViewportView(tablaDetalles);

		panelDetalles.add(scrollDetalles, BorderLayout.CENTER);

		panelDatosFactura.add(panelDetalles, new AbsoluteConstraints(9, 162, 702, 216));

		etiquetaComentario.setText("Comentario");
		panelDatosFactura.add(etiquetaComentario, new AbsoluteConstraints(18, 387, -1, 19));

		panelDatosFactura.add(campoComentario, new AbsoluteConstraints(89, 387, 612, 18));

		pestanas.addTab("Datos Factura", panelDatosFactura);

		panelMasDatos.setLayout(new AbsoluteLayout());

		panelMasDatosGrupo.setBorder(BorderFactory.createTitledBorder(null, "Más Datos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
		panelMasDatosGrupo.setLayout(new AbsoluteLayout());

		etiquetaAtencion.setText("Atención");
		panelMasDatosGrupo.add(etiquetaAtencion, new AbsoluteConstraints(27, 36, -1, -1));

		panelMasDatosGrupo.add(campoAtencion, new AbsoluteConstraints(135, 36, 234, -1));

		etiquetaDespacho.setText("Despacho A");
		panelMasDatosGrupo.add(etiquetaDespacho, new AbsoluteConstraints(27, 63, -1, -1));

		panelMasDatosGrupo.add(campoDespacho, new AbsoluteConstraints(135, 63, 234, -1));

		etiquetaPeriodo.setText("Período Contable");
		panelMasDatosGrupo.add(etiquetaPeriodo, new AbsoluteConstraints(27, 90, -1, -1));

		campoPeriodo.setEditable(false);
		panelMasDatosGrupo.add(campoPeriodo, new AbsoluteConstraints(135, 90, 144, -1));

		botonPeriodo.setText("...");
		botonPeriodo.addActionListener(this);
		panelMasDatosGrupo.add(botonPeriodo, new AbsoluteConstraints(279, 90, -1, -1));

		panelMasDatos.add(panelMasDatosGrupo, new AbsoluteConstraints(171, 135, 396, 135));

		pestanas.addTab("Más Datos", panelMasDatos);

		panelImpresion.setLayout(new AbsoluteLayout());

		campoNumero.setHorizontalAlignment(SwingConstants.RIGHT);
		panelImpresion.add(campoNumero, new AbsoluteConstraints(522, 162, 72, -1));

		botonImprimir.setText("Imprimir");
		botonImprimir.addActionListener(this);
		panelImpresion.add(botonImprimir, new AbsoluteConstraints(522, 360, -1, -1));

		etiquetaPaso3.setForeground(new Color(0, 0, 255));
		etiquetaPaso3.setText("PASO 3: IMPRIMIR");
		panelImpresion.add(etiquetaPaso3, new AbsoluteConstraints(432, 315, -1, -1));

		etiquetaPaso1.setForeground(new Color(0, 0, 255));
		etiquetaPaso1.setText("PASO 1: Ingresar el NÚMERO de la Factura.");
		panelImpresion.add(etiquetaPaso1, new AbsoluteConstraints(432, 117, -1, -1));

		panelPreview.setBorder(BorderFactory.createTitledBorder(null, "Preview", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
		panelPreview.setLayout(new BorderLayout());

		panelImpresion.add(panelPreview, new AbsoluteConstraints(10, 10, 370, 440));

		botonCorregir.setText("Corregir...");
		botonCorregir.addActionListener(this);
		panelImpresion.add(botonCorregir, new AbsoluteConstraints(594, 162, -1, -1));

		etiquetaPaso2.setForeground(new Color(0, 0, 255));
		etiquetaPaso2.setText("PASO 2: GUARDAR");
		panelImpresion.add(etiquetaPaso2, new AbsoluteConstraints(432, 216, -1, -1));

		botonGuardar.setText("Guardar");
		botonGuardar.addActionListener(this);
		panelImpresion.add(botonGuardar, new AbsoluteConstraints(522, 252, -1, -1));

		pestanas.addTab("Impresión", panelImpresion);

		// A negative y offset lines the tab strip up with the top of the content pane.
		panelPrincipal.add(pestanas, new AbsoluteConstraints(5, -1, 729, 480));

		etiquetaModalidad.setText("Modalidad...");
		panelPrincipal.add(etiquetaModalidad, new AbsoluteConstraints(30, 490, -1, -1));

		panelBotones.setLayout(new FlowLayout(FlowLayout.RIGHT));

		botonAtras.setText("< Atrás");
		botonAtras.addActionListener(this);
		panelBotones.add(botonAtras);

		botonSiguiente.setText("Siguiente >");
		botonSiguiente.addActionListener(this);
		panelBotones.add(botonSiguiente);

		botonCancelar.setText("Cancelar");
		botonCancelar.addActionListener(this);
		panelBotones.add(botonCancelar);

		panelPrincipal.add(panelBotones, new AbsoluteConstraints(396, 477, 320, 30));

		getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 738, 513));

		pack();
	}

	/**
	 * All buttons share this listener, and the source object picks the handler; the "..." button
	 * next to "Facturar Gastos de Liquidación" starts liquidation mode.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == botonVerDatos)
			verDatosCliente(evt);
		else if (evt.getSource() == botonNuevo)
			nuevoCliente(evt);
		else if (evt.getSource() == botonBuscar)
			buscarCliente(evt);
		else if (evt.getSource() == botonSucursal)
			seleccionarSucursal(evt);
		else if (evt.getSource() == botonCasaMatriz)
			seleccionarCasaMatriz(evt);
		else if (evt.getSource() == botonGastos)
			buscarFacturaExistente(evt);
		else if (evt.getSource() == botonFecha)
			cambiarFecha(evt);
		else if (evt.getSource() == botonEspeciesSinLotear)
			accionEspeciesSinLotear(evt);
		else if (evt.getSource() == botonEspeciesAdjudicadas)
			accionEspeciesAdjudicadas(evt);
		else if (evt.getSource() == botonTextoLibre)
			agregarLinea(evt);
		else if (evt.getSource() == botonRecargo)
			agregarRecargo(evt);
		else if (evt.getSource() == botonPeriodo)
			seleccionarPeriodo(evt);
		else if (evt.getSource() == botonImprimir)
			imprimir(evt);
		else if (evt.getSource() == botonCorregir)
			corregirNumero(evt);
		else if (evt.getSource() == botonGuardar)
			guardar(evt);
		else if (evt.getSource() == botonAtras)
			retroceder(evt);
		else if (evt.getSource() == botonSiguiente)
			siguientePaso(evt);
		else if (evt.getSource() == botonCancelar)
			cancelar(evt);
	}

	/**
	 * Only the detail table registers this listener, and only the Delete key acts.
	 */
	public void keyPressed(KeyEvent evt) {
		if (evt.getSource() == tablaDetalles)
			eliminarDetalle(evt);
	}

	public void keyReleased(KeyEvent evt) {
	}

	public void keyTyped(KeyEvent evt) {
	}

	/**
	 * Any click reaches `editarDetalle`, which ignores all but double-clicks.
	 */
	public void mouseClicked(MouseEvent evt) {
		if (evt.getSource() == tablaDetalles)
			editarDetalle(evt);
	}

	public void mouseEntered(MouseEvent evt) {
	}

	public void mouseExited(MouseEvent evt) {
	}

	public void mousePressed(MouseEvent evt) {
	}

	public void mouseReleased(MouseEvent evt) {
	}

	/**
	 * Adds a free-text line: it asks for a quantity and lets `ProductLineDialog` fill in the rest,
	 * and nothing changes if either prompt is cancelled.
	 */
	private void agregarLinea(ActionEvent evt) {
		String cantStr = UtilI.askText(this, "Cantidad", "1");
		if (cantStr == null)
			return;
		// A comma decimal such as "1,5" becomes "1.5" so both validators and `BigDecimal` accept
		// it.
		cantStr = cantStr.replace(',', '.'); // pongo '.' para la validación

		// The quantity must pass `Validador.esDouble` with a 0.0 bound and have no more than
		// `DocumentTypes.quantityDecimals` decimal places.
		if (!Validador.esDouble(cantStr, 0.0, false)
				|| !Validador.esDecimal(cantStr, DocumentTypes.quantityDecimals)) {
			UtilI.showWarning(this, "Ingrese una cantidad correcta. Máximo " + DocumentTypes.quantityDecimals + " decimales.");
			return;
		}

		DocumentLine det = new DocumentLine();
		det.lineNumber = factura.lines.size() + 1;
		det.quantity = new BigDecimal(cantStr);
		// In exempt modality new lines start marked exempt, which step 1 requires of every species
		// line.
		if (radioExentas.isSelected())
			det.tax.exempt = 1;

		ProductLineDialog dlg = new ProductLineDialog(this, true, det, factura, tipoDocumento);
		if (dlg.getResult() == null)
			return;
		// The line added is `det` itself, the object passed to the dialog, not the dialog's return
		// value.
		factura.addDetail(det);
		recalcularTotales();
		actualizarBotones();
	}

	/**
	 * Adds one unit of a surcharge product chosen in `SurchargeDialog`, copying its price, rate,
	 * tax code, line type, unit and grouping into a new line.
	 */
	private void agregarRecargo(ActionEvent evt) {
		SurchargeDialog dlg = new SurchargeDialog(this, true);
		if (dlg.getResult() == null)
			return;
		Product2 rec = (Product2) dlg.getResult();
		DocumentLine det = new DocumentLine();
		det.quantity = BigDecimal.ONE;
		// Numbered from `getDetails()`, the same collection the table is built from.
		det.lineNumber = factura.getDetails().size() + 1;
		det.description = rec.description;
		det.productId = rec.productId;
		det.unitPrice = rec.unitPrice;
		det.rate = rec.rate;
		det.tax = new Impuesto(rec.taxCode);
		det.lineType = rec.lineType;
		det.unit = rec.unit.name;
		det.grouping = rec.grouping;
		factura.addDetail(det);
		recalcularTotales();
		actualizarBotones();
	}

	/**
	 * Seleccionaré mandante casa matriz.
	 */
	private void seleccionarCasaMatriz(ActionEvent evt) {
		// Shows the client's main-office address and leaves the default-billing check to
		// `cargarDireccion`.
		mandante = null; // null == casa matriz
		cargarDireccion();
	}

	/**
	 * Fills the address panel from the main office when `mandante` is null, and otherwise from
	 * that branch; the comuna name is looked up by id each time.
	 */
	private void cargarDireccion() {
		if (mandante == null) { // Casa matriz
			campoDireccion.setText(cliente.address);
			Comuna comuna;
			try {
				// If the comuna lookup fails, the address is already updated but the comuna,
				// phones, arrows and checkbox keep their previous values.
				comuna = AppContext.DataAccess.getComuna(AppContext.Session, cliente.comunaId);
			} catch (Exception ex) {
				UtilI.showError(this, ex);
				return;
			}
			campoComuna.setText(comuna.nombre);

			campoFono1.setText(cliente.phone1);
			campoFono2.setText(cliente.phone2);

			// The arrow next to CASA MATRIZ marks the main office as the current choice; the other
			// arrow marks a branch.
			etiquetaFlechaSucursal.setVisible(true);
			etiquetaFlechaCasa.setVisible(false);

			// The main office counts as the default billing address only when no branch has
			// `facturacionAqui == 1`; the first such branch unchecks the box and ends the method.
			casillaDefecto.setSelected(true);
			for (int i = 0; i < cliente.branches.size(); i++) {
				reutil.Sucursal s2 = (reutil.Sucursal) cliente.branches.elementAt(i);
				if (s2.facturacionAqui == 1) { // existe un dato por defecto
					casillaDefecto.setSelected(false);
					return;
				}
			}

		} else { // asumo branch es uno de los de cliente
			campoDireccion.setText(mandante.direccion);
			Comuna comuna;
			try {
				comuna = AppContext.DataAccess.getComuna(AppContext.Session, mandante.idComuna);
			} catch (Exception ex) {
				UtilI.showError(this, ex);
				return;
			}
			campoComuna.setText(comuna.nombre);

			campoFono1.setText(mandante.fono1);
			campoFono2.setText(mandante.fono2);

			etiquetaFlechaSucursal.setVisible(false);
			etiquetaFlechaCasa.setVisible(true);
			// For a branch, the box simply reflects that branch's own flag.
			casillaDefecto.setSelected(mandante.facturacionAqui == 1);
		}
	}

	/**
	 * Seleccionaré alguna sucursal del cliente dado.
	 */
	private void seleccionarSucursal(ActionEvent evt) {
		// Lets the user pick a billing branch of the current client; a cancelled dialog leaves the
		// current address untouched.
		SeleccionClienteDialog dlg = new SeleccionClienteDialog(this, true, cliente.id);

		if (dlg.obtenerSucursal() == null)
			return;
		mandante = dlg.obtenerSucursal();

		try {
			// Reloads the branch list so the default-flag checks in `cargarDireccion` and
			// `mostrarCliente` see any branch edited in the dialog.
			cliente.branches = AppContext.DataAccess.getBranches(AppContext.Session, cliente.id);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		cargarDireccion();
	}

	/**
	 * Buscar cliente.
	 */
	private void buscarCliente(ActionEvent evt) {
		MandanteSelectDialog dlg = new MandanteSelectDialog(this, true);
		if (dlg.getResult() == null)
			return;
		// The client is reloaded from the data layer by RUT rather than taken from the dialog's
		// object, so the branches and all fields come fresh.
		cargarClientePorRut(((Mandante) dlg.getResult()).rut);
		botonSiguiente.requestFocus();
	}

	/**
	 * Ingresar nuevo cliente.
	 */
	private void nuevoCliente(ActionEvent evt) {
		// The id -1 opens `ClientDialog` for a new client; once saved, the client is reloaded by
		// RUT like a searched one.
		ClientDialog dlg = new ClientDialog(this, true, -1, true);
		if (dlg.getResult() == null)
			return;
		cargarClientePorRut(((Mandante) dlg.getResult()).rut);
		botonSiguiente.requestFocus();
	}

	/**
	 * Desplegaré los datos del cliente seleccionado.
	 */
	private void verDatosCliente(ActionEvent evt) {
		// The dialog is modal, so the reload below runs only after it closes and picks up any
		// edits made there.
		ClientDialog dlg = new ClientDialog(this, true, cliente.id, false);
		cargarClientePorRut(cliente.rut); // vuelvo a cargar para ver si se actualizaron valores
		actualizarBotones();
	}

	/**
	 * Double-clicking a row opens the right editor for that line and, on confirmation, replaces
	 * the line at the same index.
	 */
	private void editarDetalle(MouseEvent evt) {
		if (evt.getClickCount() != 2)
			return;
		// The selected row is used directly as the index into `factura.lines`.
		int i = tablaDetalles.getSelectedRow();
		if (i == -1)
			return;
		DocumentLine detOrig = (DocumentLine) factura.lines.elementAt(i);
		DocumentLine det;

		// Species lines (type 0) use the product editor; recargo, descuento and cargo lines use
		// `DocumentDiscountDialog`.
		if (detOrig.lineType == 0) {
			ProductLineDialog dlg = new ProductLineDialog(this, true, detOrig, factura, tipoDocumento);
			if (dlg.getResult() == null)
				return;
			det = (DocumentLine) dlg.getResult();

		} else { // recargo, descuento o cargo
			DocumentDiscountDialog dlg = new DocumentDiscountDialog(this, true, detOrig, tipoDocumento);
			if (dlg.getResult() == null)
				return;
			det = dlg.getResult();
		}

		factura.replaceLine(det, i);
		recalcularTotales();
		actualizarBotones();
	}

	private void accionEspeciesSinLotear(ActionEvent evt) {
	}

	private void accionEspeciesAdjudicadas(ActionEvent evt) {
	}

	/**
	 * Regreso a paso anterior
	 */
	private void retroceder(ActionEvent evt) {
		// No lower bound is checked here; the Atrás button is enabled only when `paso >= 1`, and
		// `cargarFactura` calls this only after `paso` has risen above 0.
		paso--;
		actualizarBotones();
	}

	/**
	 * Carga un cliente luego de consultada la base de datos con el ID dado.
	 */
	private void cargarClientePorId(int id) {
		// On a lookup error the current client and view stay as they were; a null result from the
		// lookup clears the client view in `mostrarCliente`.
		Mandante c;
		try {
			c = AppContext.DataAccess.getMandante(AppContext.Session, id);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		mostrarCliente(c);
	}

	/**
	 * Carga un cliente luego de consultada la base de datos con el RUT dado.
	 */
	private void cargarClientePorRut(String rut) {
		Mandante c;
		try {
			c = AppContext.DataAccess.getMandanteByRut(AppContext.Session, rut);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		mostrarCliente(c);
	}

	/**
	 * Muestra los detalles del cliente indicado.
	 * El cliente puede ser null, en cuyo caso se limpiará la vista.
	 */
	private void mostrarCliente(Mandante c) {
		// Shows client `c`, links it to the invoice, and chooses its billing address: the first
		// branch flagged `facturacionAqui == 1`, or the main office if none is flagged.
		if (c == null) {
			limpiarCliente();
			return;
		}

		this.cliente = c;
		campoRut.setText(c.rut);
		campoNombre.setText(c.name);
		campoNombreCorto.setText(c.shortName);
		areaObservaciones.setText(Util.toDisplayText(c.observaciones));
		// Sets the client on the invoice as soon as it is shown; the receptor fields are filled
		// later, at step 0 of `siguientePaso`.
		factura.clientId = c.id;

		// selecciono sucursal de facturación
		mandante = null;
		for (int i = 0; i < c.branches.size(); i++) {
			reutil.Sucursal s2 = (reutil.Sucursal) c.branches.elementAt(i);
			if (s2.facturacionAqui == 1) {
				mandante = s2;
				break;
			}
		}

		cargarDireccion();
		UtilI.setBorderTitle(panelCliente, "Mandante Seleccionado");
		actualizarBotones();
	}

	/**
	 * Actualiza la tabla de detalles
	 */
	private void refrescarDetalles() {
		// Rebuilds the detail table from `factura.getDetails()`, numbering species lines by the
		// printed rows their descriptions take and labelling other lines by type.
		try {
			// Loads the printer layout for the invoice type before `wrapStaticText` wraps
			// descriptions below; if loading fails, the table keeps its old contents.
			InvoicePrinter6.loadStaticLayout(DocumentTypes.invoiceType);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		String[] nomCols = {"Línea", "Lote", "Cantidad", "Ítem", "Precio Unitario", "Total"};
		Informe informe = new Informe(nomCols);

		informe.setTipoCol(2, Informe.COL_CANT);
		informe.setTipoCol(4, Informe.COL_PREC);

		// Columns 2, 4 and 5 (quantity, unit price and total) get number formatting.
		informe.formatearCifras(new int[]{2, 4, 5});

		Vector detallesAgrupados = factura.getDetails();

		int renglon = 1;
		for (int i = 0; i < detallesAgrupados.size(); i++) {
			DocumentLine det = (DocumentLine) detallesAgrupados.elementAt(i);
			Object[] arr = new Object[6];

			// A species line uses as many line numbers as its description wraps to. For example,
			// starting at `renglon` 1 with a three-row description, the label is "1-3.-",
			// `renglon` becomes 3, and the increment at the end makes it 4.
			if (Product2.isProductType(det.lineType)) {
				Vector loteEspecie = InvoicePrinter6.wrapStaticText(det.description);
				if (loteEspecie.size() > 1) {
					arr[0] = "" + (renglon) + "-" + (renglon + loteEspecie.size() - 1) + ".-";
					renglon += loteEspecie.size() - 1;

				} else
					arr[0] = "" + (renglon) + ".-";
				arr[1] = "";
				if (det.lot != 0)
					arr[1] = det.lot;
				arr[2] = det.quantity;
				arr[4] = det.unitPrice;
				arr[5] = det.total;

			} else {
				arr[2] = "";
				arr[4] = "";
				if (det.lineType == 2) {
					arr[0] = "DESCUENTO";
					// Discount totals are shown negated so they read as subtractions in the table.
					arr[5] = det.total.negate();
					// A non-zero rate is shown as a whole-number percentage in the price column;
					// flat amounts leave that column blank.
					if (det.rate.compareTo(new BigDecimal("0")) != 0) // si hay tasa...
						arr[4] = "-" + Util.getCifraConPuntos(det.rate, 0) + "%";

				} else if (det.lineType == 1) {
					arr[0] = "RECARGO";
					arr[5] = det.total;
					if (det.rate.compareTo(new BigDecimal("0")) != 0) // si hay tasa...
						arr[4] = Util.getCifraConPuntos(det.rate, 0) + "%";

				} else if (det.lineType == 3) {
					arr[0] = "CARGO";
					arr[5] = det.total;
					if (det.rate.compareTo(new BigDecimal("0")) != 0) // si hay tasa...
						arr[4] = Util.getCifraConPuntos(det.rate, 0) + "%";
				}
				// las líneas que no son especies no consumen número de línea
				renglon--;
			}

			arr[3] = det.description;
			if (det.productId != 0) {
				String nomProd;
				try { // consulto nombre que tiene en base de datos
					// Looks up the catalog name of a product line to compare with the line's
					// description; a lookup error stops the refresh and leaves the table partly
					// built.
					nomProd = AppContext.DataAccess.getProductName(AppContext.Session, det.productId);
				} catch (Exception ex) {
					UtilI.showError(this, ex);
					return;
				}

				// A "(*)" prefix marks a description that differs from the product's catalog name.
				if (!nomProd.equals(det.description)) // si son distintos...
					arr[3] = "(*)" + det.description;
			}

			informe.agregarFila(Util.toVector(arr));
			renglon++;
		}

		// Relative widths for the six columns, in the same order as `nomCols`.
		int[] colWidths = {7, 6, 12, 52, 12, 11};
		UtilI.fillTable(tablaDetalles, colWidths, informe);
	}

	/**
	 * Limpio información de la factura principal
	 */
	private void limpiarFactura() {
		// Resets the invoice-related fields to the new `factura`'s number and date, or to blanks,
		// and sets every total to "0".
		if (factura.number != 0)
			campoNumero.setText("" + factura.number);
		else
			campoNumero.setText("");
		if (factura.issueDate != null)
			campoEmision.setText("" + factura.issueDate);
		else
			campoEmision.setText("");

		campoRut.setText("");
		campoNombre.setText("");
		campoNombreCorto.setText("");
		areaObservaciones.setText("");

		campoRecargoGlobal.setText("0");
		campoExento.setText("0");
		campoNeto.setText("0");
		campoIva.setText("0");
		campoImpuesto.setText("0");
		campoTotal.setText("0");

		campoComentario.setText("");
		campoCondPago.setText("");
		campoAtencion.setText("");
		campoDespacho.setText("");

		// Empties the detail table, since the new invoice has no lines yet.
		refrescarDetalles();
	}

	/**
	 * Actualizo valores en el panel que muestra totales
	 */
	private void recalcularTotales() {
		// Only copies the figures already held in `factura.totals` into the total fields; it
		// computes nothing itself, and ends by rebuilding the table.
		campoRecargoGlobal.setText("" + factura.totals.globalSurcharge);
		campoExento.setText("" + factura.totals.exempt);
		campoNeto.setText("" + factura.totals.net);
		campoIva.setText("" + factura.totals.vat);
		campoImpuesto.setText("" + factura.totals.otherTaxes);
		campoTotal.setText("" + factura.totals.total);
		refrescarDetalles();
	}

	/**
	 * Eliminaré detalle desde la tabla de detalles.
	 * Si no hay alguno seleccionada, sale.
	 */
	private void eliminarDetalle(KeyEvent evt) {
		// Removes the selected line with the Delete key; with no row selected, nothing happens.
		if (evt.getKeyCode() != KeyEvent.VK_DELETE) // 127
			return;
		int i = tablaDetalles.getSelectedRow();
		if (i == -1)
			return;
		// The row index is passed straight to the invoice as the line index.
		factura.removeDetail(i);

		recalcularTotales();
		actualizarBotones();
	}

	/**
	 * Cambio la fecha de emisión.
	 * Si no se cambió (si se canceló el cuadro) no hago nada.
	 */
	private void cambiarFecha(ActionEvent evt) {
		// Changes the issue date through a date dialog, and the due date always follows it.
		VObtFecha dlg = new VObtFecha(this, true,
				"Fecha de Emisión:", factura.issueDate);
		if (dlg.get() == null)
			return;
		// Without permission 100, only today's date is accepted, and the previous date stays in
		// place.
		if (!Permiso.ok(100)
				&& !UtilFechas.esHoy(dlg.get())) {
			UtilI.showWarning(this, "No tiene permiso para crear facturas de otros días.");
			return;
		}
		campoEmision.setText("" + dlg.get());
		factura.issueDate = dlg.get();
		factura.dueDate = factura.issueDate;
	}

	/**
	 * Se finalizó un paso del wizzard, muestro próximo paso
	 */
	private void siguientePaso(ActionEvent evt) {
		// Commits pending edits in the form's fields first, so the values read below are current;
		// it then runs the check for the current tab and increments `paso` only when that check
		// passes.
		UtilI.commitEdits(this);

		if (paso == 0) {
			// The hidden "ninguna" option still being selected means no modality has been chosen.
			if (radioNinguna.isSelected()) {
				UtilI.showMessage(this, "Indique MODALIDAD");
				return;
			}
			// An enabled exempt radio means the modality has not yet been applied to this invoice.
			// Disabling both radios at the end of this block makes a later pass through step 0,
			// after Atrás, skip adding the default products a second time.
			if (radioExentas.isEnabled()) { // no fue selecc. con anterioridad

				// agrego los productos por defecto del remate
				if (remate != null) { // si tengo REMATE de referencia
					// Each default product of the REMATE becomes a line with quantity 1, copying
					// its id, type, description, price, rate, unit and grouping.
					for (int i = 0; i < remate.defaultProducts.size(); i++) {
						Product2 pro = (Product2) remate.defaultProducts.elementAt(i);
						DocumentLine det = new DocumentLine();
						det.productId = pro.productId;
						det.lineType = pro.lineType;
						det.quantity = new BigDecimal(1);
						det.description = pro.description;
						det.unitPrice = pro.unitPrice;
						det.rate = pro.rate;
						det.unit = pro.unit.name;
						det.grouping = pro.grouping;
						factura.addDetail(det);
					}
				}

				recalcularTotales();
				if (radioExentas.isSelected()) {
					etiquetaModalidad.setText("ESPECIES EXENTAS");
					campoComentario.setText("Especies exentas, a la vista, sin garantía ni derecho a cambio.");
				} else if (radioConIva.isSelected()) {
					etiquetaModalidad.setText("ESPECIES AFECTAS A IVA");
					campoComentario.setText("Especies a la vista, sin garantía ni derecho a cambio.");
				}

				// Only a label left empty by the two branches above triggers this warning.
				if (etiquetaModalidad.getText().length() == 0) {
					UtilI.showWarning(this, "Debe indicar la MODALIDAD");
					return;
				}

				radioExentas.setEnabled(false);
				radioConIva.setEnabled(false);
			}

			// reflejo datos cliente en factura
			factura.addressSource = 1;
			try {
				// Copies the client's data and address into the invoice receptor, from the chosen
				// branch or from the main office when `mandante` is null.
				InvoiceHelper.fillFormFromRecord(factura.receptor, cliente, mandante);
			} catch (Exception ex) {
				UtilI.showError(this, ex);
				return;
			}

		} else if (paso == 1) {
			// The invoice must have at least one line before leaving tab 1.
			if (factura.getDetails().size() == 0) {
				UtilI.showMessage(this, "Debe agregar algún Detalle.");
				return;
			}

			if (radioConIva.isSelected()) {
				// In CON IVA mode any non-zero exempt total blocks advancing; in exempt mode every
				// product-type line must be marked exempt, while charge lines are not checked.
				if (factura.totals.exempt.compareTo(BigDecimal.ZERO) != 0) // si hay exentos
				{
					UtilI.showMessage(this, "En Modalidad CON IVA sólo debe indicar detalles NO EXENTOS.");
					return;
				}
			} else if (radioExentas.isSelected()) {
				for (int i = 0; i < factura.getDetails().size(); i++) {
					DocumentLine det = (DocumentLine) factura.getDetails().elementAt(i);
					if (Product2.isProductType(det.lineType) && det.tax.exempt == 0) {
						UtilI.showMessage(this, "En Modalidad EXENTA sólo debe indicar detalles de especies EXENTAS.");
						return;
					}
				}
			}

			// `longValue` drops the fraction toward zero. For example, a total of 1190.70 gives a
			// rounded total of 1190.
			factura.totals.roundedTotal = new BigDecimal(factura.totals.total.longValue());

			factura.comment = campoComentario.getText();
			factura.paymentCondition = campoCondPago.getText();

			// selecciono periodo contable en base a fecha
			if (periodoContable == null) {
				// The period is set from the issue date only when none has been chosen yet; after
				// that, it changes only through the period picker.
				try {
					periodoContable = AppContext.CatalogService.getAccountingPeriod(AppContext.Session, factura.issueDate);
				} catch (Exception ex) {
					UtilI.showError(this, ex);
					return;
				}
				factura.accountingPeriodId = periodoContable.id;
				campoPeriodo.setText("" + periodoContable);
			}

		} else if (paso == 2) {
			factura.attention = campoAtencion.getText();
			factura.shipTo = campoDespacho.getText();

			// The preview gets the invoice after the extra data are copied in, so the printed form
			// includes attention and ship-to.
			vistaImpresion.setInvoice(factura);

			factura.officeId = DocumentTypes.currentBranch.id;

			long num;
			try {
				// Suggests the next folio for this document type and office; the field stays
				// editable until saving, which uses whatever number is in it then.
				num = AppContext.DataAccess.getNextNumber(AppContext.Session, factura.documentType, factura.officeId);
			} catch (Exception ex) {
				UtilI.showError(this, ex);
				return;
			}
			campoNumero.setText("" + num);

		} else { // paso == 3 (terminar, es decir reinicializar o cerrar)
			// Finishing without a printed copy needs explicit confirmation.
			if (!impreso && !UtilI.confirm(this, "No ha impreso, desea aún así terminar?"))
				return;

			if (facturaOriginal != null) { // en modo liquidación
				this.setVisible(false);
				dispose();

			} else { // en modo normal
				nuevaFactura();
			}

			// Returns here so `paso` never passes 3; the normal-mode reset has already set it back
			// to 0.
			return;
		}

		paso++;
		actualizarBotones();
	}

	private void cancelar(ActionEvent evt) {
		// Discards the current invoice and client and restarts at tab 0; the button is disabled
		// once the invoice is saved.
		nuevaFactura();
	}

	private void imprimir(ActionEvent evt) {
		// Only a print reported as successful counts toward `impreso`.
		if (!vistaImpresion.printInvoice())
			return;
		impreso = true;
		botonSiguiente.requestFocus();
	}

	/**
	 * Seleccionar período contable
	 */
	private void seleccionarPeriodo(ActionEvent evt) {
		// Lets the user choose the accounting period; the choice is applied to the current invoice
		// and also kept for later invoices.
		AccountingPeriodPicker dlg = new AccountingPeriodPicker(this, true);
		if (dlg.getSelected() == null) // o se canceló o no hay
			return;

		periodoContable = (AccountingPeriod) dlg.getSelected();

		factura.accountingPeriodId = periodoContable.id;
		campoPeriodo.setText("" + periodoContable);
	}

	/**
	 * Permito cambiar el número del documento si ya se ingresó.
	 * También permito anular el folio original.
	 */
	private void corregirNumero(ActionEvent evt) {
		// Renumbers a saved document in the data layer, optionally voiding the old folio, and
		// updates the form only when that call succeeds.
		String n = JOptionPane.showInputDialog(this, "Nuevo número para el documento:");
		if (n == null)
			return;
		// Accepts only an integer, checked by `Validador.esInt` with bound 1.
		if (!Validador.esInt(n, 1)) {
			UtilI.showWarning(this, "Ingrese un _número_ válido");
			return;
		}
		int num = Integer.parseInt(n);

		if (!UtilI.confirm(this, "Está seguro de modificar el número del documento a " + num + "?"))
			return;

		boolean anular = false;
		// Declining this second question still changes the number, just without voiding the old
		// folio.
		if (UtilI.confirm(this, "Desea al mismo tiempo ANULAR el folio " + factura.number + "?"))
			anular = true;

		try {
			// Passes the old number and document type to identify the stored document, then the
			// new number and the void flag.
			AppContext.DataAccess.changeDocumentNumber(AppContext.Session, factura.number, factura.documentType, num, anular, -1);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		campoNumero.setText("" + num);
		factura.number = num;

		repaint();
	}

	private void guardar(ActionEvent evt) {
		guardarFactura();
	}

	/**
	 * Starts liquidation mode from an existing invoice picked by number and type; a missing or
	 * voided source stops it with a message.
	 */
	private void buscarFacturaExistente(ActionEvent evt) {
		LiquidationInvoiceDialog dlg = new LiquidationInvoiceDialog(this, true);
		// The dialog reports -1 when cancelled.
		if (dlg.getNumber() == -1)
			return;
		long folioOrig = dlg.getNumber();
		int tipoDoc = dlg.getDocumentType();

		Invoice orig;
		try {
			orig = AppContext.DataAccess.getInvoice(AppContext.Session, folioOrig, tipoDoc);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		if (orig == null) {
			UtilI.showMessage(this, "La " + DocumentTypes.getTypeName(tipoDoc) + " N°" + folioOrig + " NO EXISTE");
			return;
		}
		// Status 1 means voided, and such an invoice cannot be used as a source.
		if (orig.status == 1) {
			UtilI.showMessage(this, "La " + DocumentTypes.getTypeName(tipoDoc) + " está ANULADA");
			return;
		}

		// The reset comes first so the source's charges are added to a fresh invoice and not to
		// the one being edited.
		nuevaFactura();
		cargarFactura(orig);
		actualizarBotones();
	}

	/**
	 * Guardaré la factura.
	 */
	private void guardarFactura() {
		// Saves using the number typed in `campoNumero`, which must pass `Validador.esInt` with
		// bound 1; on failure the invoice stays unsaved and editable.
		if (!Validador.esInt(campoNumero.getText(), 1)) {
			UtilI.showMessage(this, "Ingrese un número válido para la factura");
			return;
		}
		factura.number = Integer.parseInt(campoNumero.getText());

		try {
			// The two empty vectors and both false flags are the only arguments this dialog ever
			// passes for those parameters.
			AppContext.DataAccess.saveInvoice(AppContext.Session, factura, new Vector(), new Vector(), false, false);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}

		// Marking it saved locks further changes and enables printing and "Terminar" through
		// `actualizarBotones`.
		guardado = true;
		actualizarBotones();
		botonImprimir.requestFocus();
	}
}
