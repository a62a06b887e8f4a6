/*
 * Runs a three-tab wizard that records a received fee receipt. Step 0 picks the supplier, the
 * document type and its number. Step 1 collects line details and the total, tax and net amounts.
 * Step 2 sets cost centre, account, concept, comment, description, period and branch, then saves
 * through DataAccess.saveReceipt. The field paso holds the current step, and actualizarEstado,
 * called after each change, enables only that step's tab; avanzar validates the step before moving
 * on. All input is written into the single Boleta in boleta, which nuevaBoleta replaces after each
 * save or cancel, and picker dialogs return null when the user backs out.
 */
package facturacion.cliente;

import static facturacion.app.AppContext.DataAccess;
import static facturacion.app.AppContext.DataAccess;
import static facturacion.app.AppContext.Session;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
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

import facturacion.ent.Account;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.Boleta;
import facturacion.ent.Concept;
import facturacion.ent.CostCenter;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.ent.Rendicion;
import facturacion.ent.Supplier2;
import reutil.Sucursal;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Implements the Swing listener interfaces itself, so every button, radio, field and table event
 * arrives at one of the dispatch methods below, which compare the event source against the
 * component fields.
 */
public class RegistroBoletaHonorarios extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener {

    /**
     * Current wizard step, 0 to 2, which is also the index of the tab that actualizarEstado
     * enables and selects.
     */
    private int paso = 0;
    /**
     * Passed unchanged to every ServiceDetailDialog; nuevaBoleta sets it to 3 and nothing else in
     * this class changes it.
     */
    private int modoRegistro;
    /**
     * Starts as an empty Supplier2 so verProveedor can read proveedor.id before any supplier has
     * been loaded.
     */
    private Supplier2 proveedor = new Supplier2();
    private Boleta boleta;
    /**
     * Accounting period chosen or looked up for the receipt; it survives nuevaBoleta, so later
     * receipts reuse it instead of looking it up again in step 1.
     */
    private AccountingPeriod contribuyente = null;
    /**
     * Read from DataAccess in cargarDatos; when 0, step 1 refuses to continue without at least one
     * detail line, and when 1 the optional-details notice is shown on step 1.
     */
    private int modoFolio = 0;
    /**
     * True only when opened from a Rendicion; after a save it makes the dialog close instead of
     * resetting for another receipt.
     */
    private boolean desdeDialogo = false;

    /**
     * Opens the wizard with a frame owner; cargarDatos builds the window and loads settings before
     * the window is shown.
     */
    public RegistroBoletaHonorarios(JFrame parent, boolean zModal) {
        super(parent, zModal);
        cargarDatos();
        UtilI.showWindow(this);
    }

    /**
     * Opens the wizard from another dialog to attach the receipt to the given Rendicion. A null
     * boleta means cargarDatos hit a load error and disposed the dialog before nuevaBoleta ran, so
     * the window is not shown and the Rendicion is not read.
     */
    public RegistroBoletaHonorarios(JDialog parent, boolean zModal, Rendicion rendicion) {
        super(parent, zModal);
        cargarDatos();
        if (boleta == null) return;
        desdeDialogo = true;

        boleta.idRendicion = rendicion.id;
        UtilI.showWindow(this);
    }

    private void cargarDatos() {
        construirVentana();

        // The hidden radio stays in the type group so nuevaBoleta can select it, leaving both
        // visible type radios unchecked until the user picks one; avanzar treats it as "no type
        // chosen".
        radioNinguna.setVisible(false);

        UtilI.centerPanel(panelMasDatos, panelMasDatosContenedor);

        try {
            // A failure here or in the next load disposes the dialog and returns before
            // nuevaBoleta, leaving boleta null.
            modoFolio = DataAccess.leerModoFolio(Session);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            dispose();
            return;
        }
        
        try {
            // The parameters are stored in a static field of DocumentTypes, so they are shared
            // with any other code that reads DocumentTypes.parametros.
            DocumentTypes.parametros = DataAccess.leerParametros(Session);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            dispose();
            return;
        }
        
        nuevaBoleta();
    }

    /**
     * Recomputes every navigation control from paso and the loaded supplier name. It is called
     * after any change that can affect them.
     */
    private void actualizarEstado() {
        btnAtras.setEnabled(paso >= 1);

        btnVerDatos.setEnabled(campoNombre.getText().length() != 0);
        // From step 2 on the button is always enabled; on steps 0 and 1 it needs a loaded
        // supplier, because campoNombre is only filled by cargarProveedor.
        btnSiguiente.setEnabled(paso > 1 || campoNombre.getText().length() != 0);

        // Disables all three tabs and re-enables only the current one, so the user cannot reach a
        // later step without passing avanzar's checks.
        for (int x=0; x<=2; x++)
            pestanas.setEnabledAt(x, false);
        pestanas.setEnabledAt(paso, true);
        pestanas.setSelectedIndex(paso);

        // On the last step the same button performs the save, which avanzar handles under paso ==
        // 2.
        if (paso < 2)
            btnSiguiente.setText("Siguiente >");
        else
            btnSiguiente.setText("GUARDAR");

        etiquetaAvisoOpcional.setVisible(paso == 1 && modoFolio == 1);
    }

    /**
     * Resets the wizard to step 0 with a fresh Boleta and clears the supplier.
     */
    private void nuevaBoleta() {
        paso = 0;

        // Keeps the previous receipt's emission date, so a batch of receipts for the same day
        // needs no re-entry; only the first receipt or a missing date falls back to new Fecha().
        Fecha fecha;
        if (boleta == null || boleta.fechaEmision == null)
            fecha = new Fecha();
        else
            fecha = boleta.fechaEmision;

        boleta = new Boleta();
        boleta.fechaEmision = fecha;
        boleta.fechaContable = fecha;

        // mostrarBoleta runs before the period and branch are written, so it clears the form from
        // a fresh Boleta and the lines below then fill the period and branch fields.
        mostrarBoleta();

        // A period picked or looked up for an earlier receipt is applied straight away, which also
        // makes step 1 skip its own period lookup.
        if (contribuyente != null) {
            boleta.idPeriodo = contribuyente.id;
            campoPeriodo.setText(contribuyente+"");
        }
        
        boleta.branchId = DocumentTypes.currentBranch.id;
        campoSucursal.setText(DocumentTypes.currentBranch.name);
        // Changing the branch requires permission 3; without it the receipt keeps the current
        // branch.
        btnSucursal.setEnabled(Permiso.ok(3));

        // The type radios are disabled once step 0 passes, so they have to be re-enabled for each
        // new receipt.
        radioBoletaHonorarios.setEnabled(true);
        radioBoletaElectronica.setEnabled(true);
        radioNinguna.setSelected(true);
        
        modoRegistro = 3;

        actualizarEstado();
        // Runs last, so the supplier fields are blank and focus lands on the RUT field.
        limpiarProveedor();
    }

    /**
     * Creates and lays out all components. Most panels use AbsoluteLayout with fixed pixel
     * positions, and each interactive component registers this dialog as its listener.
     */
    private void construirVentana() {
        grupoProveedor = new ButtonGroup();
        grupoDetalles = new ButtonGroup();
        grupoTipoDocumento = new ButtonGroup();
        grupoTotales = new ButtonGroup();
        panelPrincipal = new JPanel();
        pestanas = new JTabbedPane();
        panelProveedor = new JPanel();
        btnBuscar = new JButton();
        btnNuevo = new JButton();
        campoNumero = new JTextField();
        panelProveedorSeleccionado = new JPanel();
        campoRut = new JTextField();
        campoNombre = new JTextField();
        etiquetaRut = new JLabel();
        etiquetaNombre = new JLabel();
        etiquetaObservaciones = new JLabel();
        etiquetaNombreCorto = new JLabel();
        campoNombreCorto = new JTextField();
        btnVerDatos = new JButton();
        scrollObservaciones = new JScrollPane();
        areaObservaciones = new JTextArea();
        etiquetaSeleccionProveedor = new JLabel();
        etiquetaTipoDocumento = new JLabel();
        etiquetaNumero = new JLabel();
        radioBoletaHonorarios = new JRadioButton();
        radioBoletaElectronica = new JRadioButton();
        radioNinguna = new JRadioButton();
        panelBoleta = new JPanel();
        panelEmision = new JPanel();
        etiquetaEmision = new JLabel();
        campoEmision = new JTextField();
        btnEmision = new JButton();
        panelTotales = new JPanel();
        etiquetaLiquido = new JLabel();
        etiquetaImpuesto = new JLabel();
        etiquetaTotal = new JLabel();
        campoLiquido = new JTextField();
        campoImpuesto = new JTextField();
        campoTotal = new JTextField();
        panelAgregar = new JPanel();
        etiquetaAgregar = new JLabel();
        btnServicio = new JButton();
        btnItemLibre = new JButton();
        panelDetalles = new JPanel();
        scrollDetalles = new JScrollPane();
        tablaDetalles = new JTable();
        panelMasDatosContenedor = new JPanel();
        panelMasDatos = new JPanel();
        panelCentroCosto = new JPanel();
        etiquetaCentroCosto = new JLabel();
        campoCentroCosto = new JTextField();
        btnCentroCosto = new JButton();
        btnCuentaDetalle = new JButton();
        panelConcepto = new JPanel();
        etiquetaConceptoContable = new JLabel();
        campoConcepto = new JTextField();
        btnConcepto = new JButton();
        panelCuenta = new JPanel();
        etiquetaCuentaContable = new JLabel();
        campoCuenta = new JTextField();
        btnCuenta = new JButton();
        panelComentario = new JPanel();
        etiquetaComentario = new JLabel();
        campoComentario = new JTextField();
        panelDescripcion = new JPanel();
        etiquetaDescripcion = new JLabel();
        campoDescripcion = new JTextField();
        panelPeriodo = new JPanel();
        etiquetaPeriodo = new JLabel();
        campoPeriodo = new JTextField();
        btnPeriodo = new JButton();
        panelSucursal = new JPanel();
        etiquetaSucursal = new JLabel();
        campoSucursal = new JTextField();
        btnSucursal = new JButton();
        panelBotones = new JPanel();
        btnAtras = new JButton();
        btnSiguiente = new JButton();
        btnCancelar = new JButton();
        etiquetaAvisoOpcional = new JLabel();

        // Closing the window disposes it, so a closed wizard cannot be shown again.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("Registro de Boleta de Honorarios recibida");
        getContentPane().setLayout(new AbsoluteLayout());

        panelPrincipal.setLayout(new AbsoluteLayout());

        panelProveedor.setLayout(new AbsoluteLayout());

        btnBuscar.setText("BUSCAR");
        btnBuscar.addActionListener(this);
        panelProveedor.add(btnBuscar, new AbsoluteConstraints(621, 144, -1, -1));

        btnNuevo.setText("NUEVO");
        btnNuevo.addActionListener(this);
        panelProveedor.add(btnNuevo, new AbsoluteConstraints(513, 144, -1, -1));

        campoNumero.setHorizontalAlignment(JTextField.RIGHT);
        // Pressing Enter in the number field goes through avanzarSiHabilitado, acting like the
        // next button.
        campoNumero.addActionListener(this);
        panelProveedor.add(campoNumero, new AbsoluteConstraints(560, 400, 70, -1));

        panelProveedorSeleccionado.setBorder(BorderFactory.createTitledBorder(null, "Proveedor Seleccionado", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
        panelProveedorSeleccionado.setLayout(new AbsoluteLayout());

        campoRut.setEditable(false);
        panelProveedorSeleccionado.add(campoRut, new AbsoluteConstraints(108, 36, 110, -1));

        campoNombre.setEditable(false);
        panelProveedorSeleccionado.add(campoNombre, new AbsoluteConstraints(108, 63, 290, -1));

        etiquetaRut.setText("RUT");
        panelProveedorSeleccionado.add(etiquetaRut, new AbsoluteConstraints(18, 36, -1, -1));

        etiquetaNombre.setText("Nombre");
        panelProveedorSeleccionado.add(etiquetaNombre, new AbsoluteConstraints(18, 63, -1, -1));

        etiquetaObservaciones.setText("Observaciones");
        panelProveedorSeleccionado.add(etiquetaObservaciones, new AbsoluteConstraints(18, 117, -1, -1));

        etiquetaNombreCorto.setText("Nombre corto");
        panelProveedorSeleccionado.add(etiquetaNombreCorto, new AbsoluteConstraints(18, 90, -1, -1));

        campoNombreCorto.setEditable(false);
        panelProveedorSeleccionado.add(campoNombreCorto, new AbsoluteConstraints(108, 90, 144, -1));

        btnVerDatos.setText("ver datos");
        btnVerDatos.addActionListener(this);
        panelProveedorSeleccionado.add(btnVerDatos, new AbsoluteConstraints(320, 20, -1, -1));

        areaObservaciones.setEditable(false);
        areaObservaciones.setLineWrap(true);
        scrollObservaciones.setViewportView(areaObservaciones);

        panelProveedorSeleccionado.add(scrollObservaciones, new AbsoluteConstraints(108, 117, 288, 70));

        panelProveedor.add(panelProveedorSeleccionado, new AbsoluteConstraints(20, 130, 420, 210));

        etiquetaSeleccionProveedor.setForeground(new Color(0, 0, 255));
        etiquetaSeleccionProveedor.setText("1.- SELECCIONE PROVEEDOR");
        panelProveedor.add(etiquetaSeleccionProveedor, new AbsoluteConstraints(459, 90, -1, -1));

        etiquetaTipoDocumento.setForeground(new Color(0, 0, 255));
        etiquetaTipoDocumento.setText("2.- INDIQUE EL TIPO DEL DOCUMENTO :");
        panelProveedor.add(etiquetaTipoDocumento, new AbsoluteConstraints(459, 216, -1, -1));

        etiquetaNumero.setForeground(new Color(0, 0, 255));
        etiquetaNumero.setText("3.- INGRESE SU N\u00daMERO :");
        panelProveedor.add(etiquetaNumero, new AbsoluteConstraints(460, 360, -1, -1));

        grupoTipoDocumento.add(radioBoletaHonorarios);
        radioBoletaHonorarios.setText("BOLETA HONORARIOS");
        radioBoletaHonorarios.addItemListener(this);
        panelProveedor.add(radioBoletaHonorarios, new AbsoluteConstraints(486, 252, -1, -1));

        grupoTipoDocumento.add(radioBoletaElectronica);
        radioBoletaElectronica.setText("BOLETA HONORARIOS ELECTR\u00d3NICA");
        radioBoletaElectronica.addItemListener(this);
        panelProveedor.add(radioBoletaElectronica, new AbsoluteConstraints(486, 279, -1, -1));

        grupoTipoDocumento.add(radioNinguna);
        radioNinguna.setText("ninguna");
        panelProveedor.add(radioNinguna, new AbsoluteConstraints(650, 350, -1, -1));

        pestanas.addTab("Datos Proveedor", panelProveedor);

        panelBoleta.setLayout(new AbsoluteLayout());

        panelEmision.setBorder(BorderFactory.createTitledBorder(null, "Fecha de Emisi\u00f3n", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
        panelEmision.setLayout(new AbsoluteLayout());

        etiquetaEmision.setText("Emisi\u00f3n");
        panelEmision.add(etiquetaEmision, new AbsoluteConstraints(27, 27, -1, -1));

        campoEmision.setEditable(false);
        panelEmision.add(campoEmision, new AbsoluteConstraints(108, 27, 90, -1));

        btnEmision.setText("...");
        btnEmision.addActionListener(this);
        panelEmision.add(btnEmision, new AbsoluteConstraints(207, 27, -1, -1));

        panelBoleta.add(panelEmision, new AbsoluteConstraints(18, 9, 270, 63));

        panelTotales.setBorder(BorderFactory.createTitledBorder(null, "Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
        panelTotales.setLayout(new AbsoluteLayout());

        etiquetaLiquido.setText("L\u00edquido");
        panelTotales.add(etiquetaLiquido, new AbsoluteConstraints(216, 126, -1, -1));

        etiquetaImpuesto.setText("Impuesto");
        panelTotales.add(etiquetaImpuesto, new AbsoluteConstraints(216, 99, -1, -1));

        etiquetaTotal.setText("Total");
        panelTotales.add(etiquetaTotal, new AbsoluteConstraints(216, 72, -1, -1));

        campoLiquido.setHorizontalAlignment(JTextField.RIGHT);
        // Pressing Enter in each totals field triggers a different calculation: total fills tax
        // and net, tax fills net, and net is only validated.
        campoLiquido.addActionListener(this);
        panelTotales.add(campoLiquido, new AbsoluteConstraints(279, 126, 80, -1));

        campoImpuesto.setHorizontalAlignment(JTextField.RIGHT);
        campoImpuesto.addActionListener(this);
        panelTotales.add(campoImpuesto, new AbsoluteConstraints(279, 99, 80, -1));

        campoTotal.setHorizontalAlignment(JTextField.RIGHT);
        campoTotal.addActionListener(this);
        panelTotales.add(campoTotal, new AbsoluteConstraints(279, 72, 80, -1));

        panelBoleta.add(panelTotales, new AbsoluteConstraints(324, 9, 390, 162));

        FlowLayout flowLayout1 = new FlowLayout(FlowLayout.RIGHT);
        panelAgregar.setLayout(flowLayout1);

        etiquetaAgregar.setText("AGREGAR :  ");
        panelAgregar.add(etiquetaAgregar);

        btnServicio.setText("Servicio");
        btnServicio.addActionListener(this);
        panelAgregar.add(btnServicio);

        btnItemLibre.setText("\u00cdtem Libre");
        btnItemLibre.addActionListener(this);
        panelAgregar.add(btnItemLibre);

        panelBoleta.add(panelAgregar, new AbsoluteConstraints(390, 414, 324, 36));

        panelDetalles.setBorder(BorderFactory.createTitledBorder(null, "Detalles", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
        panelDetalles.setLayout(new BorderLayout());

        // Starts with an empty model; cargarTablaDetalles later fills the table from the receipt's
        // detail lines.
        tablaDetalles.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        // Key and mouse listeners on the table drive deleting a line with the Delete key and
        // editing it with a double click.
        tablaDetalles.addKeyListener(this);
        tablaDetalles.addMouseListener(this);
        scrollDetalles.setViewportView(tablaDetalles);

        panelDetalles.add(scrollDetalles, BorderLayout.CENTER);

        panelBoleta.add(panelDetalles, new AbsoluteConstraints(18, 180, 693, 234));

        pestanas.addTab("Datos Boleta", panelBoleta);

        // This container has no layout manager, so panelMasDatos is placed by the setBounds call
        // below and is then handed to UtilI.centerPanel in cargarDatos.
        panelMasDatosContenedor.setLayout(null);

        panelMasDatos.setBorder(BorderFactory.createTitledBorder(null, "Más Datos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
        panelMasDatos.setLayout(new BoxLayout(panelMasDatos, BoxLayout.Y_AXIS));

        panelCentroCosto.setLayout(new AbsoluteLayout());

        etiquetaCentroCosto.setText("Centro de Costo");
        panelCentroCosto.add(etiquetaCentroCosto, new AbsoluteConstraints(18, 9, -1, -1));

        campoCentroCosto.setEditable(false);
        panelCentroCosto.add(campoCentroCosto, new AbsoluteConstraints(153, 9, 324, -1));

        btnCentroCosto.setText("...");
        btnCentroCosto.addActionListener(this);
        panelCentroCosto.add(btnCentroCosto, new AbsoluteConstraints(477, 9, -1, -1));

        btnCuentaDetalle.setText(">1");
        // Opens the per-line cost centre editor in editarDetalles rather than picking one centre
        // for the whole receipt.
        btnCuentaDetalle.addActionListener(this);
        panelCentroCosto.add(btnCuentaDetalle, new AbsoluteConstraints(531, 9, -1, -1));

        panelMasDatos.add(panelCentroCosto);

        panelConcepto.setLayout(new AbsoluteLayout());

        etiquetaConceptoContable.setText("Concepto Contable");
        panelConcepto.add(etiquetaConceptoContable, new AbsoluteConstraints(18, 4, -1, -1));

        campoConcepto.setEditable(false);
        panelConcepto.add(campoConcepto, new AbsoluteConstraints(153, 5, 324, -1));

        btnConcepto.setText("...");
        btnConcepto.addActionListener(this);
        panelConcepto.add(btnConcepto, new AbsoluteConstraints(477, 5, -1, -1));

        panelMasDatos.add(panelConcepto);

        panelCuenta.setLayout(new AbsoluteLayout());

        etiquetaCuentaContable.setText("Cuenta Contable");
        panelCuenta.add(etiquetaCuentaContable, new AbsoluteConstraints(18, 9, -1, -1));

        campoCuenta.setEditable(false);
        panelCuenta.add(campoCuenta, new AbsoluteConstraints(153, 9, 324, -1));

        btnCuenta.setText("...");
        btnCuenta.addActionListener(this);
        panelCuenta.add(btnCuenta, new AbsoluteConstraints(477, 9, -1, -1));

        panelMasDatos.add(panelCuenta);

        panelComentario.setLayout(new AbsoluteLayout());

        etiquetaComentario.setText("Comentario");
        panelComentario.add(etiquetaComentario, new AbsoluteConstraints(18, 9, -1, -1));
        panelComentario.add(campoComentario, new AbsoluteConstraints(153, 9, 324, -1));

        panelMasDatos.add(panelComentario);

        panelDescripcion.setLayout(new AbsoluteLayout());

        etiquetaDescripcion.setText("Descripci\u00f3n");
        panelDescripcion.add(etiquetaDescripcion, new AbsoluteConstraints(18, 9, -1, -1));
        panelDescripcion.add(campoDescripcion, new AbsoluteConstraints(153, 9, 324, -1));

        panelMasDatos.add(panelDescripcion);

        panelPeriodo.setLayout(new AbsoluteLayout());

        etiquetaPeriodo.setText("Período Contable");
        panelPeriodo.add(etiquetaPeriodo, new AbsoluteConstraints(18, 9, -1, -1));

        campoPeriodo.setEditable(false);
        panelPeriodo.add(campoPeriodo, new AbsoluteConstraints(153, 9, 144, -1));

        btnPeriodo.setText("...");
        btnPeriodo.addActionListener(this);
        panelPeriodo.add(btnPeriodo, new AbsoluteConstraints(297, 9, 45, -1));

        panelMasDatos.add(panelPeriodo);

        panelSucursal.setLayout(new AbsoluteLayout());

        etiquetaSucursal.setText("Sucursal");
        panelSucursal.add(etiquetaSucursal, new AbsoluteConstraints(18, 9, -1, -1));

        campoSucursal.setEditable(false);
        panelSucursal.add(campoSucursal, new AbsoluteConstraints(153, 9, 144, -1));

        btnSucursal.setText("...");
        btnSucursal.addActionListener(this);
        panelSucursal.add(btnSucursal, new AbsoluteConstraints(297, 9, 45, -1));

        panelMasDatos.add(panelSucursal);

        panelMasDatosContenedor.add(panelMasDatos);
        panelMasDatos.setBounds(81, 72, 603, 243);

        pestanas.addTab("Más Datos", panelMasDatosContenedor);

        panelPrincipal.add(pestanas, new AbsoluteConstraints(5, -1, 740, 480));

        FlowLayout flowLayout2 = new FlowLayout(FlowLayout.RIGHT);
        panelBotones.setLayout(flowLayout2);

        btnAtras.setText("< Atrás");
        btnAtras.addActionListener(this);
        panelBotones.add(btnAtras);

        btnSiguiente.setText("Siguiente >");
        btnSiguiente.addActionListener(this);
        panelBotones.add(btnSiguiente);

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);
        panelBotones.add(btnCancelar);

        panelPrincipal.add(panelBotones, new AbsoluteConstraints(420, 480, 300, 30));

        etiquetaAvisoOpcional.setText("REGISTRAR LOS DETALLES ES OPCIONAL.");
        panelPrincipal.add(etiquetaAvisoOpcional, new AbsoluteConstraints(40, 490, -1, -1));

        getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 750, 520));

        pack();
    }

    /**
     * Routes each action event to its handler by comparing the source with the component fields; a
     * source not listed here is ignored.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource()==btnBuscar) {
            buscarProveedor(evt);
        }
        else if (evt.getSource()==btnNuevo) {
            seleccionarProveedor(evt);
        }
        else if (evt.getSource()==campoNumero) {
            avanzarSiHabilitado(evt);
        }
        else if (evt.getSource()==btnVerDatos) {
            verProveedor(evt);
        }
        else if (evt.getSource()==btnEmision) {
            seleccionarFechaEmision(evt);
        }
        else if (evt.getSource()==campoLiquido) {
            validarLiquido(evt);
        }
        else if (evt.getSource()==campoImpuesto) {
            calcularLiquido(evt);
        }
        else if (evt.getSource()==campoTotal) {
            calcularImpuesto(evt);
        }
        else if (evt.getSource()==btnServicio) {
            agregarServicio(evt);
        }
        else if (evt.getSource()==btnItemLibre) {
            agregarItemLibre(evt);
        }
        else if (evt.getSource()==btnCentroCosto) {
            seleccionarCentroCosto(evt);
        }
        else if (evt.getSource()==btnCuentaDetalle) {
            editarDetalles(evt);
        }
        else if (evt.getSource()==btnCuenta) {
            seleccionarCuenta(evt);
        }
        else if (evt.getSource()==btnConcepto) {
            seleccionarConcepto(evt);
        }
        else if (evt.getSource()==btnPeriodo) {
            seleccionarContribuyente(evt);
        }
        else if (evt.getSource()==btnSucursal) {
            seleccionarSucursal(evt);
        }
        else if (evt.getSource()==btnAtras) {
            retroceder(evt);
        }
        else if (evt.getSource()==btnSiguiente) {
            avanzar(evt);
        }
        else if (evt.getSource()==btnCancelar) {
            cancelar(evt);
        }
    }

    /**
     * Only the two visible type radios are wired; selecting either moves focus to the number
     * field.
     */
    public void itemStateChanged(ItemEvent zEvt) {
        if (zEvt.getSource()==radioBoletaHonorarios) {
            alSeleccionarHonorarios(zEvt);
        }
        else if (zEvt.getSource()==radioBoletaElectronica) {
            alSeleccionarElectronica(zEvt);
        }
    }

    /**
     * Only the details table sends key events here; eliminarDetalle ignores every key except
     * Delete.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getSource()==tablaDetalles) {
            eliminarDetalle(e);
        }
    }

    public void keyReleased(KeyEvent e) {}

    public void keyTyped(KeyEvent e) {}

    /**
     * Only the details table sends mouse events here; editarDetalle ignores anything but a double
     * click.
     */
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource()==tablaDetalles) {
            editarDetalle(evt);
        }
    }

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    public void mousePressed(MouseEvent e) {}

    public void mouseReleased(MouseEvent e) {}

    /**
     * Runs when Enter is pressed in the total field. It derives tax and net from the total using
     * the receipt's tax rate, then moves focus to the next button.
     */
    private void calcularImpuesto(ActionEvent evt) {
        if (!Validador.esLong(campoTotal.getText(), 0L))
            UtilI.showMessage(this, "Ingrese total correcto");
        else {
            long total = Util.getLong(campoTotal.getText());
            // For example, if percentOf returns 1000 for a total of 10000, the tax field shows
            // 1000 and the net field 9000.
            long impuesto = Util.percentOf(total, boleta.tasaImpuesto);
            long liquido = total - impuesto;
            campoImpuesto.setText(""+impuesto);
            campoLiquido.setText(""+liquido);
            btnSiguiente.requestFocus();
        }
    }

    /**
     * The chosen period is kept in contribuyente as well as on the receipt, so it carries over to
     * later receipts.
     */
    private void seleccionarContribuyente(ActionEvent evt) {
        AccountingPeriodPicker zVentana = new AccountingPeriodPicker(this, true);
        if (zVentana.getSelected()==null) return;

        contribuyente = (AccountingPeriod) zVentana.getSelected();
        boleta.idPeriodo = contribuyente.id;
        campoPeriodo.setText(contribuyente+"");
    }

    /**
     * Adds a line based on a catalogue service. The line is numbered one past the current count
     * with quantity 1, prefilled from the chosen product, then completed in ServiceDetailDialog.
     */
    private void agregarServicio(ActionEvent evt) {
        DocumentLine detalle = new DocumentLine();
        detalle.numero = boleta.detalles.size()+1;
        detalle.quantity = BigDecimal.ONE;

        ServiceSearchDialog ventanaServicios = new ServiceSearchDialog(this, true);
        // Backing out of either dialog leaves the receipt unchanged.
        if (ventanaServicios.getResult()==null) return;

        Product2 servicio = ventanaServicios.getResult();
        detalle.description = servicio.description;
        detalle.code = servicio.code;
        detalle.categoria = servicio.categoria;
        detalle.unit = servicio.unit.name;

        ServiceDetailDialog ventanaDetalle = new ServiceDetailDialog(this, true, detalle, boleta, modoRegistro);
        if (ventanaDetalle.getResult()==null) return;
        DocumentLine detalleBoleta = (DocumentLine) ventanaDetalle.getResult();
        // After the line is added, the totals fields are overwritten with the receipt's
        // recalculated totals, replacing anything typed by hand.
        boleta.agregarDetalle(detalleBoleta);
        refrescarTotales();
        UtilI.scrollToEnd(scrollDetalles);
        actualizarEstado();
    }

    /**
     * Focus only moves on selection; the matching deselection event is ignored.
     */
    private void alSeleccionarElectronica(ItemEvent zEvt) {
        if (radioBoletaElectronica.isSelected())
            campoNumero.requestFocus();
    }

    private void alSeleccionarHonorarios(ItemEvent zEvt) {
        if (radioBoletaHonorarios.isSelected())
            campoNumero.requestFocus();
    }

    /**
     * Same flow as agregarServicio without the catalogue search, so all line data comes from
     * ServiceDetailDialog.
     */
    private void agregarItemLibre(ActionEvent evt) {
        DocumentLine detalle = new DocumentLine();
        detalle.numero = boleta.detalles.size()+1;
        detalle.quantity = BigDecimal.ONE;

        ServiceDetailDialog ventanaDetalle = new ServiceDetailDialog(this, true, detalle, boleta, modoRegistro);
        if (ventanaDetalle.getResult()==null) return;
        DocumentLine detalleBoleta = (DocumentLine) ventanaDetalle.getResult();
        boleta.agregarDetalle(detalleBoleta);
        refrescarTotales();
        UtilI.scrollToEnd(scrollDetalles);
        actualizarEstado();
    }

    /**
     * Runs when Enter is pressed in the tax field. Net becomes total minus tax; for example, a
     * total of 10000 and tax of 1500 give 8500. An invalid total makes it return silently, without
     * a message.
     */
    private void calcularLiquido(ActionEvent evt) {
        if (!Validador.esLong(campoImpuesto.getText(), 0L))
            UtilI.showMessage(this, "Ingrese monto de impuesto correcto");
        else {
            if (!Validador.esLong(campoTotal.getText(), 0L)) return;

            long impuesto = UtilI.getLong(campoImpuesto);
            long liquido = UtilI.getLong(campoTotal) - impuesto;
            campoLiquido.setText(""+liquido);
            btnSiguiente.requestFocus();
        }
    }

    /**
     * Only validates the net amount typed by hand; it does not recompute tax or total from it.
     */
    private void validarLiquido(ActionEvent evt) {
        if (!Validador.esInt(campoLiquido.getText(), 0))
            UtilI.showMessage(this, "Ingrese líquido correcto");
        else
            btnSiguiente.requestFocus();
    }

    /**
     * Shows the loaded supplier's record, then re-reads the supplier by id so any change made in
     * that dialog appears in the form.
     */
    private void verProveedor(ActionEvent evt) {
        new SupplierDialog(this, true, proveedor.id, false);
        cargarProveedor(proveedor.id);

        actualizarEstado();
    }

    /**
     * Lets Enter in the number field advance only when the next button is enabled, that is, once a
     * supplier is loaded.
     */
    private void avanzarSiHabilitado(ActionEvent evt) {
        if (btnSiguiente.isEnabled())
            avanzar(null);
    }

    /**
     * Hands the chosen centre id to boleta.setCentroCosto and shows only that centre's name, then
     * moves focus on to the comment field.
     */
    private void seleccionarCentroCosto(ActionEvent evt) {
        CostCenterDialog2 ventanaCentrosCosto = new CostCenterDialog2(this, true);
        if (ventanaCentrosCosto.getResult()==null) return;

        CostCenter cc = (CostCenter) ventanaCentrosCosto.getResult();
        campoCentroCosto.setText(cc.name);
        boleta.setCentroCosto(cc.id);

        campoComentario.requestFocus();
    }

    /**
     * Edits the double-clicked line in ServiceDetailDialog. The selected row is used directly as
     * an index into boleta.detalles, which relies on cargarTablaDetalles listing lines in the same
     * order.
     */
    private void editarDetalle(MouseEvent evt) {
        if (evt.getClickCount()!=2) return;

        int idx = tablaDetalles.getSelectedRow();
        DocumentLine detalleServicio = (DocumentLine) boleta.detalles.get(idx);

        DocumentLine detalle;
        ServiceDetailDialog ventana = new ServiceDetailDialog(this, true, detalleServicio, boleta, modoRegistro);
        if (ventana.getResult()==null) return;
        detalle = (DocumentLine) ventana.getResult();

        // actualizar lista detalles
        boleta.reemplazarDetalle(detalle, idx);
        refrescarTotales();
        actualizarEstado();
    }

    /**
     * No validation is needed going back. Steps already passed keep their values, but the type
     * radios stay disabled until nuevaBoleta.
     */
    private void retroceder(ActionEvent evt) {
        paso--;
        actualizarEstado();
    }

    /**
     * Clears only the supplier shown in the form and replaces proveedor; boleta.supplierId is not
     * touched here.
     */
    private void limpiarProveedor() {
        proveedor = new Supplier2();
        
        campoRut.setText("");
        campoNombre.setText("");
        campoNombreCorto.setText("");
        areaObservaciones.setText("");
        
        actualizarEstado();
        campoRut.requestFocus();
    }

    /**
     * Opens the supplier dialog in its create or select mode (id -1, flag true) and loads whatever
     * supplier comes back.
     */
    private void seleccionarProveedor(ActionEvent zEvt) {
        SupplierDialog zVentana = new SupplierDialog(this, true, -1, true);
        if (zVentana.getSelected()==null) return;

        cargarProveedor(((Supplier2) zVentana.getSelected()).id);
        campoNumero.requestFocus();
    }

    /**
     * A selected id of -1 means the search was cancelled.
     */
    private void buscarProveedor(ActionEvent zEvt) {
        SupplierSelectDialog zVentana = new SupplierSelectDialog(this, true);
        if (zVentana.getSelectedId()==-1) return;

        cargarProveedor(zVentana.getSelectedId());
        campoNumero.requestFocus();
    }

    /**
     * Loads the supplier by id from CatalogService and copies it into the form and the receipt. A
     * null supplier clears the form; a read error shows the error and keeps the previously loaded
     * supplier.
     */
    private void cargarProveedor(int idProveedor) {
        Supplier2 s;

        try {
            s = facturacion.app.AppContext.CatalogService.getSupplier(Session, idProveedor);
            if (s==null) {
                limpiarProveedor();
                return;
            }
        }
        catch (Exception excRead) {
            UtilI.showError(this, excRead);
            return;
        }

        proveedor = s;
        campoRut.setText(s.rut);
        campoNombre.setText(s.name);
        campoNombreCorto.setText(s.shortName);
        areaObservaciones.setText(Util.toDisplayText(s.observaciones));
        // This is the only place the receipt gets its supplier; avanzar's duplicate check and the
        // payment dialog both rely on it.
        boleta.supplierId = s.id;
        actualizarEstado();

    }

    /**
     * Rebuilds the details table from the receipt's lines as rows of sequence label, description
     * and value, for example "1.-", "Consulting", 50000. The value column is formatted as a
     * quantity and the column widths are split 6/82/12.
     */
    private void cargarTablaDetalles() {
        Vector items = boleta.getDetalles();
        Informe report = new Informe();
        for (int x=0; x<items.size(); x++) {
            DocumentLine d = (DocumentLine) items.get(x);
            report.agregarFila(Util.toVector(new Object[]{""+(x+1)+".-", d.description, d.value}));
        }
        report.setTitulosColumnas(new String[]{"No.", "Descripción", "Valor"});
        report.setTipoCol(2, Informe.COL_CANT);
        report.formatearCifras(new int[]{2});

        int[] wids = new int[] {6, 82, 12};
        UtilI.fillTable(tablaDetalles, wids, report);
    }

    /**
     * Clears the form for the current receipt. The number field stays blank while number is 0, and
     * the amount fields always reset to 0, so they need not match the Boleta's own totals.
     */
    private void mostrarBoleta() {
        if (boleta.number!=0)
            campoNumero.setText(""+boleta.number);
        else
            campoNumero.setText("");
        if (boleta.fechaEmision!=null) campoEmision.setText(""+boleta.fechaEmision); else campoEmision.setText("");

        campoRut.setText("");
        campoNombre.setText("");
        campoNombreCorto.setText("");
        areaObservaciones.setText("");

        campoLiquido.setText("0");
        campoImpuesto.setText("0");
        campoTotal.setText("0");

        campoComentario.setText("");
        campoDescripcion.setText("");

        cargarTablaDetalles();
    }

    /**
     * Copies the receipt's own net, tax and total into the fields. It runs after each detail
     * change, so it overwrites any totals typed by hand.
     */
    private void refrescarTotales() {
        campoLiquido.setText(boleta.liquido+"");
        campoImpuesto.setText(boleta.impuesto+"");
        campoTotal.setText(boleta.total+"");

        cargarTablaDetalles();
    }

    /**
     * Does nothing when no row is selected (index -1); otherwise removes that line by index and
     * refreshes the totals and table.
     */
    private void eliminarDetalle(KeyEvent e) {
        if (e.getKeyCode()!=KeyEvent.VK_DELETE) return;

        int idx = tablaDetalles.getSelectedRow();
        if (idx==-1) return;

        boleta.eliminarDetalle(idx);
        refrescarTotales();
        actualizarEstado();
    }

    /**
     * The accounting date always follows the emission date; there is no separate control for it.
     */
    private void seleccionarFechaEmision(ActionEvent evt) {
        VObtFecha zVentana = new VObtFecha(this, true, boleta.fechaEmision);
        if (zVentana.get()==null) return;

        boleta.fechaEmision = zVentana.get();
        campoEmision.setText(""+boleta.fechaEmision);
        boleta.fechaContable = boleta.fechaEmision;
    }

    /**
     * Validates the current step and either moves to the next one or, on the last step, saves. Any
     * failed check returns before paso++ so the wizard stays where it is.
     */
    private void avanzar(ActionEvent e) {
        UtilI.commitEdits(this);
        if (paso==0) {

            // With the hidden radio still selected, neither document type has been chosen.
            if (radioNinguna.isSelected()) {
                UtilI.showWarning(this, "Indique el tipo del documento");
                return;
            }

            // The number must parse as an int; it is checked here with the integer validator
            // before Integer.parseInt runs below.
            if (!Validador.esInt(campoNumero.getText(), 1)) {
                UtilI.showWarning(this, "Ingrese un número válido para la boleta");
                campoNumero.requestFocus();
                campoNumero.selectAll();
                return;
            }

            if (campoRut.getText().length()==0) {
                UtilI.showWarning(this, "Indique el RUT del proveedor.");
                return;
            }

            boleta.number = Integer.parseInt(campoNumero.getText());

            if (radioBoletaHonorarios.isSelected())
                boleta.tipoDocumento = DocumentTypes.BOLETA_HONORARIOS;
            else if (radioBoletaElectronica.isSelected())
                boleta.tipoDocumento = DocumentTypes.BOLETA_HONORARIOS_ELECTRONICA;

            // Rejects a receipt whose number, type and supplier match one already stored. A lookup
            // error stops the step the same way a duplicate does.
            boolean existe;
            try {
                existe = DataAccess.existsDocument(Session, boleta.number, boleta.tipoDocumento, boleta.supplierId);
            }
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            if (existe) {
                UtilI.showWarning(this, "Ya existe una boleta "+boleta.number+" registrada de dicho proveedor");
                return;
            }

            // The type is fixed from here on, because the duplicate check above was made against
            // it.
            radioBoletaHonorarios.setEnabled(false);
            radioBoletaElectronica.setEnabled(false);

            // Fills the cost centre field from the lines' centres so it is current when step 2
            // appears.
            refrescarCentrosCosto();
        }
        else if (paso==1) {
            // Without details, mode 0 stops here while mode 1 continues; this matches the
            // optional-details notice that actualizarEstado shows only in mode 1.
            if (modoFolio==0 && boleta.getDetalles().size() == 0) {
                UtilI.showWarning(this, "Debe agregar algún Detalle.");
                return;
            }

            if (!Validador.esLong(campoLiquido.getText(), 0L)) {
                UtilI.showMessage(this, "Ingrese una cantidad entera válida en el líquido");
                return;
            }
            if (!Validador.esLong(campoImpuesto.getText(), 0L)) {
                UtilI.showMessage(this, "Ingrese una cantidad entera válida en el valor de impuesto");
                return;
            }
            // This check passes 1L where the net and tax checks pass 0L.
            if (!Validador.esLong(campoTotal.getText(), 1L)) {
                UtilI.showMessage(this, "Ingrese una cantidad entera válida en el total de la boleta");
                return;
            }

            // The amounts are written to the receipt only after the user confirms them.
            if (!UtilI.confirm(this, "¿Son correctos los totales de la boleta?")) return;

            boleta.liquido = Util.getLong(campoLiquido.getText());
            boleta.impuesto = Util.getLong(campoImpuesto.getText());
            boleta.total = Util.getLong(campoTotal.getText());

            // A zero net amount is rejected after the amounts are stored, so going back and fixing
            // them is still possible.
            if (boleta.liquido == 0L) {
                UtilI.showWarning(this, "El documento debe tener LÍQUIDO.");
                return;
            }

            // Prefills the description from the first line, cut to 100 characters, but only if
            // there are lines; the user can still edit it on step 2.
            if (boleta.getDetalles().size() != 0)
                campoDescripcion.setText(
                        Util.truncate(
                        ((DocumentLine)boleta.getDetalles().get(0)).description, 100
                        ));


            // Looks up the period from the emission date only when none was picked or carried
            // over, so a manual choice made on step 2 is kept.
            if (contribuyente==null) {
                try {
                    contribuyente = DataAccess.buscarPeriodo(Session, boleta.fechaEmision);
                }
                catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
                boleta.idPeriodo = contribuyente.id;
                campoPeriodo.setText(contribuyente+"");
            }
        }
        else if (paso==2) {
            // guardar la boleta
            boleta.comment = campoComentario.getText();
            // Comment and description are read from the fields only at save time, because nothing
            // copies them into the receipt earlier.
            boleta.description = campoDescripcion.getText();

            try {
                // A save error keeps the dialog on step 2 with all data, so the user can retry.
                DataAccess.saveReceipt(Session, boleta);
            }
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }

            // Without either payment permission only a success message is shown; with one of them
            // the user is offered a payment dialog for this receipt's number, type and supplier.
            if (!Permiso.ok(1201) &&
                    !Permiso.ok(1202))
                UtilI.showMessage(this, "La boleta de honorarios ha sido guardada con éxito.");
            else if (UtilI.confirm(this, "La boleta de honorarios ha sido guardada con éxito.\n"
                        +"Desea registrar un pago al proveedor sobre la boleta?"))
            {
                // Window.dispose also disposes owned windows. When modal with a dialog parent, the
                // payment dialog is given that parent as owner, so it stays alive after this dialog
                // closes or is reset. It is non-modal either way.
                if (this.isModal() && this.getParent() instanceof JDialog)
                    new PaymentDialog2((JDialog) this.getParent(), false, boleta.number, boleta.tipoDocumento, boleta.supplierId);
                else
                    new PaymentDialog2(this, false, boleta.number, boleta.tipoDocumento, boleta.supplierId);
            }

            // Opened for a Rendicion, the dialog closes after one receipt; otherwise it resets for
            // the next receipt.
            if (desdeDialogo) {
                setVisible(false);
                dispose();
            }
            else
                nuevaBoleta();
                
            // Returns here so the step counter is not incremented after saving.
            return;
        }
        paso++;
        
        actualizarEstado();
    }

    /**
     * Throws away the current receipt and restarts at step 0, keeping the Rendicion link so a
     * dialog opened for a Rendicion still records into it.
     */
    private void cancelar(ActionEvent e) {
        Boleta anterior = boleta;
        nuevaBoleta();
        boleta.idRendicion = anterior.idRendicion;
    }

    /**
     * The chosen branch applies only to this receipt; nuevaBoleta goes back to
     * DocumentTypes.currentBranch.
     */
    private void seleccionarSucursal(ActionEvent evt) {
        SeleccionSucursalDialog zVentana = new SeleccionSucursalDialog(this, true);
        if (zVentana.obtenerSucursal()==null) return;

        Sucursal s = (Sucursal) zVentana.obtenerSucursal();
        boleta.branchId = s.id;
        campoSucursal.setText(s.nombre);
    }

    /**
     * Lets the user set cost centres per line. Returned lines replace the existing ones by
     * position, then totals are recalculated and the combined cost centre names shown.
     */
    private void editarDetalles(ActionEvent zEvt) {
        MultiCostCenterDialog ventana = new MultiCostCenterDialog(this, true, boleta.getDetalles(), true);
        if (ventana.getResult() == null) return;

        DocumentLine detalle;
        for (int x=0; x<ventana.getResult().size(); x++) {
            detalle = (DocumentLine) ventana.getResult().get(x);
            boleta.detalles.set(x, detalle);
        }
        boleta.recalcularTotales();
        refrescarCentrosCosto();
        actualizarEstado();
    }

    /**
     * Stores only the account id on the receipt; the field shows the account name.
     */
    private void seleccionarCuenta(ActionEvent evt) {
        ChartAccountDialog ventanaCuentas = new ChartAccountDialog(this, true);
        if (ventanaCuentas.getSelectedAccount()==null) return;

        Account c = ventanaCuentas.getSelectedAccount();
        boleta.accountId = c.id;
        campoCuenta.setText(c.name);
    }

    /**
     * Stores only the concept id on the receipt; the field shows the concept name.
     */
    private void seleccionarConcepto(ActionEvent evt) {
        ConceptSelectDialog zVentana = new ConceptSelectDialog(this, true);
        if (zVentana.getSelectedConcept()==null) return;

        Concept c = zVentana.getSelectedConcept();
        boleta.idConcepto = c.id;
        campoConcepto.setText(c.name);
    }

    /**
     * Shows the names of the receipt's cost centres joined with "; ", for example "Sales; Admin".
     * A read error shows the error and returns, leaving the field as it was.
     */
    private void refrescarCentrosCosto() {
        Vector v = boleta.getCentrosCosto();
        String valores="";

        for (int x=0; x<v.size(); x++) {
            int idCC = (Integer) v.get(x);
            String valor;

            try {
                valor = DataAccess.getCostCenterName(Session, idCC);
            }
            catch (Exception excRead) {
                UtilI.showError(this, excRead);
                return;
            }

            if (x > 0) valores += "; ";
            valores += valor;
        }

        campoCentroCosto.setText(valores);
    }

    /**
     * Components created in construirVentana; they are null until cargarDatos has called it, so no
     * handler may run before construction.
     */
    private JButton btnAtras;
    private JButton btnBuscar;
    private JButton btnCancelar;
    private JButton btnCentroCosto;
    private JButton btnCuentaDetalle;
    private JButton btnConcepto;
    private JButton btnVerDatos;
    private JButton btnCuenta;
    private JButton btnEmision;
    private ButtonGroup grupoProveedor;
    private ButtonGroup grupoDetalles;
    private ButtonGroup grupoTotales;
    private ButtonGroup grupoTipoDocumento;
    private JButton btnNuevo;
    private JButton btnPeriodo;
    private JButton btnServicio;
    private JButton btnSiguiente;
    private JButton btnSucursal;
    private JButton btnItemLibre;
    private JLabel etiquetaSeleccionProveedor;
    private JLabel etiquetaAgregar;
    private JLabel etiquetaTipoDocumento;
    private JLabel etiquetaNombreCorto;
    private JLabel etiquetaNumero;
    private JLabel etiquetaRut;
    private JLabel etiquetaNombre;
    private JLabel etiquetaEmision;
    private JLabel etiquetaObservaciones;
    private JLabel etiquetaLiquido;
    private JLabel etiquetaImpuesto;
    private JLabel etiquetaTotal;
    private JPanel panelBoleta;
    private JPanel panelTotales;
    private JPanel panelPrincipal;
    private JPanel panelBotones;
    private JPanel panelProveedor;
    private JPanel panelDetalles;
    private JPanel panelProveedorSeleccionado;
    private JScrollPane scrollObservaciones;
    private JLabel etiquetaPeriodo;
    private JLabel etiquetaSucursal;
    private JLabel etiquetaCentroCosto;
    private JLabel etiquetaComentario;
    private JLabel etiquetaCuentaContable;
    private JLabel etiquetaDescripcion;
    private JLabel etiquetaConceptoContable;
    private JLabel etiquetaAvisoOpcional;
    private JPanel panelAgregar;
    private JPanel panelCentroCosto;
    private JPanel panelComentario;
    private JPanel panelDescripcion;
    private JPanel panelConcepto;
    private JPanel panelCuenta;
    private JPanel panelEmision;
    private JPanel panelMasDatos;
    private JPanel panelMasDatosContenedor;
    private JPanel panelPeriodo;
    private JPanel panelSucursal;
    /**
     * Tab indexes 0 to 2 of this pane correspond to the values of paso.
     */
    private JTabbedPane pestanas;
    private JRadioButton radioBoletaHonorarios;
    private JRadioButton radioBoletaElectronica;
    /**
     * Hidden member of the type group that marks "no type chosen"; see cargarDatos and avanzar.
     */
    private JRadioButton radioNinguna;
    private JScrollPane scrollDetalles;
    private JTable tablaDetalles;
    private JTextField campoCentroCosto;
    private JTextField campoComentario;
    private JTextField campoConcepto;
    private JTextField campoCuenta;
    private JTextField campoDescripcion;
    private JTextArea areaObservaciones;
    private JTextField campoEmision;
    private JTextField campoImpuesto;
    private JTextField campoLiquido;
    private JTextField campoNombre;
    private JTextField campoNombreCorto;
    private JTextField campoNumero;
    private JTextField campoPeriodo;
    private JTextField campoRut;
    private JTextField campoSucursal;
    private JTextField campoTotal;

}
