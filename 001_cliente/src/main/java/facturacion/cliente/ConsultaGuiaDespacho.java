/*
 * Shows a dispatch guide, which is identified by number, document type and supplier. The user can
 * view it, edit its header fields and save them, delete it, correct its number or type, link or
 * unlink related invoices, assign surcharges and cost centers, print it, or export it to PDF.
 * Button and menu events arrive at actionPerformed and mouse events at mouseClicked and
 * mousePressed, and each one goes to a private handler chosen by event source. Most handlers call
 * AppContext.DataAccess, then redraw the fields through cargarDatos or actualizarTotales and reset
 * the controls through actualizarEstado. The handlers share state through the fields guia,
 * datosGuia, modeloDetalles and estado. crearComponentes must run before any handler touches a
 * widget.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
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
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.GuiaConsulta;
import reutil.Sucursal;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.PdfViewer;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * A dialog that listens to its own widgets. Each button and menu item registers this instance as
 * its ActionListener, and the two tables and the options button register it as their
 * MouseListener, so every handler is reached through the dispatch methods below.
 */
public class ConsultaGuiaDespacho extends JDialog implements ActionListener, MouseListener {

    /**
     * Current mode, which is one of ESTADO_NUEVO, ESTADO_VISTA or ESTADO_MODIFICADO. Handlers
     * change it, and each change is followed by actualizarEstado so the controls match the new
     * mode.
     */
    private int estado;
    /**
     * The full query result from findGuia. It stays null until a guide loads and goes back to null
     * after deletion. cargarDetalles reads tipoDetalle from it, and refrescarFacturas uses its
     * relacionadas list when modeloDetalles is null.
     */
    private GuiaConsulta datosGuia = null;
    /**
     * The working copy of the guide, which handlers edit in place. Its number, tipo and proveedor
     * form the key that every DataAccess call sends. A number of 0 marks an empty guide, and
     * cargarDatos stops early for it.
     */
    private DispatchGuide guia;
    /**
     * Holds the related-documents report shown in tablaFacturas, not the line details. Each row
     * carries an "idDoc" extra, which quitarRelacion and abrirFacturaRelacionada read.
     */
    private Informe modeloDetalles;
    private JButton btnAgregarFactura;
    private JButton btnBuscar;
    private JButton btnCancelar;
    private JButton btnCentroCosto;
    private JButton btnVerCentro;
    private JButton btnEliminar;
    private JButton btnFecha;
    private ButtonGroup grupoBotones;
    private JButton btnGuardar;
    private JButton btnOpciones;
    private JButton btnModificar;
    private JButton btnModificarFacturada;
    private JButton btnQuitar;
    private JButton btnSucursal;
    private JButton btnVerDatos;
    private JCheckBox chkImportacion;
    private JLabel lblNumero;
    private JLabel lblObservaciones;
    private JLabel lblComentario;
    private JLabel lblFecha;
    private JLabel lblDocumento;
    private JLabel lblExento;
    private JLabel lblImpuesto;
    private JLabel lblFacturada;
    private JLabel lblNeto;
    private JLabel lblIva;
    private JLabel lblTotal;
    private JPanel panelDatos;
    private JPanel panelRelacionadas;
    private JPanel panelTotales;
    private JPanel panelPrincipal;
    private JPanel panelFacturas;
    private JPanel panelDetalles;
    private JPanel panelBotonesFacturas;
    private JScrollPane scrollObservaciones;
    private JScrollPane scrollFacturas;
    private javax.swing.JPopupMenu.Separator separadorMenu;
    private JTabbedPane pestanas;
    private JLabel lblAtencion;
    private JLabel lblSucursal;
    private JLabel lblRi;
    private JLabel lblCentroCosto;
    private JLabel lblCondPago;
    private JLabel lblDespacho;
    private JLabel lblSi;
    private JLabel lblModalidad;
    private JLabel lblModalidadValor;
    private JLabel lblOrdenCompra;
    private JLabel lblProveedor;
    private JLabel lblOrdenes;
    private JMenuItem itemRecargos;
    private JMenuItem itemEnviarPdf;
    private JMenuItem itemImprimir;
    private JMenuItem itemCorregirNumero;
    private JMenuItem itemCorregirTipo;
    private JPanel panelAtencion;
    private JPanel panelCentroCosto;
    private JPanel panelComentario;
    private JPanel panelCondPago;
    private JPanel panelImportacion;
    private JPanel panelDespacho;
    private JPanel panelFacturada;
    private JPanel panelFecha;
    private JPanel panelMasDatos;
    private JPanel panelBotonesInferiores;
    private JPanel panelOrdenCompra;
    private JPanel panelMasDatosTab;
    private JPanel panelSucursal;
    private JPopupMenu menuPopup;
    private JScrollPane scrollDetalles;
    private JTable tablaDetalles;
    private JTable tablaFacturas;
    private JTextField txtAtencion;
    private JTextField txtCentroCosto;
    private JTextField txtProveedor;
    private JTextField txtComentario;
    private JTextField txtCondPago;
    private JTextField txtDespacho;
    private JTextField txtExento;
    private JTextField txtFecha;
    private JTextField txtImpuesto;
    private JTextField txtIva;
    private JTextField txtNeto;
    private JTextField txtNumero;
    private JTextArea txtObservaciones;
    private JTextField txtOrdenCompra;
    private JTextField txtSucursal;
    private JTextField txtDocumento;
    private JTextField txtTotal;

    /**
     * Creates a new instance of ConsultaGuiaDespacho (sin cargar gu\u00eda alguna)
     */
    public ConsultaGuiaDespacho(JFrame frame, boolean modal) {
        // Passes -1 as the number, so inicializar starts with an empty guide and opens the search
        // dialog at once.
        super(frame, modal);
        inicializar(-1, -1, -1);
    }

    /**
     * Creates a new instance of ConsultaGuiaDespacho (r\u00e1pida, se pasan los
     * datos del documento como par\u00e1metros)
     */
    public ConsultaGuiaDespacho(JDialog dialog,
            boolean modal, long numero, int tipo, int prov) {
        // Loads the given guide directly without showing the search dialog. If the load fails, the
        // dialog opens in new mode.
        super(dialog, modal);
        inicializar(numero, tipo, prov);
    }

    /**
     * Builds the widgets, then either starts a search or loads the requested guide, sets the
     * matching mode and shows the window. The number -1 is the sentinel for "no guide requested".
     */
    private void inicializar(long numero, int tipo, int prov) {
        this.crearComponentes();
        // The import panel is hidden, but its checkbox is still filled by cargarDatos and read by
        // guardar, so the importacion value round-trips unchanged.
        panelImportacion.setVisible(false);
        // Registers a listener built with this dialog on the invoice table's selection.
        // btnQuitar's enabled state in actualizarEstado depends on whether a row is selected.
        tablaFacturas.getSelectionModel().addListSelectionListener(new SecondarySelectionListener(this));
        // panelMasDatosTab has a null layout, so panelMasDatos is positioned inside it by explicit
        // bounds and then centred here.
        UtilI.centerPanel(panelMasDatos, panelMasDatosTab);
        // With no guide requested, the empty DispatchGuide has number 0. If the user cancels the
        // search, the dialog stays in new mode with only the search button active.
        if (numero == -1) {
            guia = new DispatchGuide();
            estado = ESTADO_NUEVO;
            actualizarEstado();
            buscarGuia(null);
        } else {
            // When cargarGuia fails, the guia field keeps its prior value, which is null for this
            // constructor. The checks in actualizarEstado test estado, or guia != null, before
            // they read guide fields.
            if (cargarGuia(numero, tipo, prov)) {
                estado = ESTADO_VISTA;
            } else {
                estado = ESTADO_NUEVO;
            }
            actualizarEstado();
        }
        // The window is shown last, so the first display already reflects the loaded data and the
        // computed control states.
        UtilI.showWindow(this);
    }

    /**
     * Edit mode. Text fields and the date, branch and cost-center pickers become active, and
     * Guardar and Cancelar are the only main buttons enabled.
     */
    private static final int ESTADO_MODIFICADO = 4;
    /**
     * Mode with no guide loaded. Buscar is the only main action available.
     */
    private static final int ESTADO_NUEVO = 1;
    /**
     * Read-only view of a loaded guide. Modify, delete, the options menu and the invoice actions
     * become available, subject to permissions.
     */
    private static final int ESTADO_VISTA = 2;

    /**
     * Recomputes the enabled, editable and visible state of every control from estado, guia and
     * user permissions. The base rules come first, and the permission blocks after them can only
     * switch controls off, so a later block overrides an earlier enable. For example, a guide in
     * view mode dated yesterday, for a user who has permission 1142 but not 1140, gets
     * btnModificar enabled by the base rule and then disabled by the date check further down.
     */
    void actualizarEstado() {
        // limpiarDatos clears the modality text. If cargarDatos finds no matching modality, the
        // text stays empty and the "Modalidad:" caption is hidden with it.
        lblModalidad.setVisible(lblModalidadValor.getText().length() > 0);
        btnCancelar.setEnabled(estado == ESTADO_MODIFICADO);
        btnBuscar.setEnabled((estado == ESTADO_VISTA)
                || (estado == ESTADO_NUEVO));
        btnModificar.setEnabled(estado == ESTADO_VISTA);
        btnGuardar.setEnabled(estado == ESTADO_MODIFICADO);
        btnEliminar.setEnabled(estado == ESTADO_VISTA);
        btnFecha.setEnabled(estado == ESTADO_MODIFICADO);
        // The RI marker shows only when a guide is loaded and guia.tieneFacturas() is true.
        lblRi.setVisible(guia != null && guia.tieneFacturas());

        btnOpciones.setEnabled(estado == ESTADO_VISTA);
        itemCorregirNumero.setEnabled(estado == ESTADO_VISTA);
        itemCorregirTipo.setEnabled(estado == ESTADO_VISTA);
        itemImprimir.setEnabled(estado == ESTADO_VISTA);
        itemEnviarPdf.setEnabled(estado == ESTADO_VISTA);
        // estado is tested first, so guia.lines is read only in view mode, where a guide is
        // loaded. Surcharges need at least one line.
        itemRecargos.setEnabled(estado == ESTADO_VISTA && guia.lines.size() > 0);

        btnVerDatos.setEnabled(estado == ESTADO_VISTA);
        chkImportacion.setEnabled(estado == ESTADO_MODIFICADO);
        txtAtencion.setEditable(estado == ESTADO_MODIFICADO);
        btnCentroCosto.setEnabled(estado == ESTADO_MODIFICADO);
        btnVerCentro.setEnabled(estado == ESTADO_MODIFICADO);
        txtComentario.setEditable(estado == ESTADO_MODIFICADO);
        txtCondPago.setEditable(estado == ESTADO_MODIFICADO);
        txtDespacho.setEditable(estado == ESTADO_MODIFICADO);
        txtOrdenCompra.setEditable(estado == ESTADO_MODIFICADO);
        // Changing the branch needs both edit mode and permission 3.
        btnSucursal.setEnabled(estado == ESTADO_MODIFICADO && Permiso.ok(3));

        // Invoices can be linked only in view mode, and only for guides of the sale modality.
        btnAgregarFactura.setEnabled(estado == ESTADO_VISTA && guia.modalidad == DispatchGuide.MODALIDAD_VENTA);
        // Unlinking needs a selected invoice row, because quitarRelacion reads the "idDoc" extra
        // of that row.
        btnQuitar.setEnabled(estado == ESTADO_VISTA
                && tablaFacturas.getSelectedRow() != -1);
        btnModificarFacturada.setEnabled(estado == ESTADO_VISTA
                && guia.modalidad == DispatchGuide.MODALIDAD_VENTA);
        // The invoice buttons and the "Facturada Totalmente?" panel appear only for sale-modality
        // guides. Before any guide loads, guia can be null, which is why the visibility rules test
        // for it.
        panelBotonesInferiores.setVisible(guia != null && guia.modalidad == DispatchGuide.MODALIDAD_VENTA);
        panelFacturada.setVisible(guia != null
                && guia.modalidad == DispatchGuide.MODALIDAD_VENTA);
        txtObservaciones.setEditable(estado == ESTADO_MODIFICADO);
        // Without permission 1103, printing and PDF export stay disabled whatever the mode.
        if (!Permiso.ok(1103)) {
            itemEnviarPdf.setEnabled(false);
            itemImprimir.setEnabled(false);
        }
        // Holding permission 7003 disables every action that changes the stored guide, even in
        // view mode.
        if (Permiso.ok(7003)) {
            btnModificar.setEnabled(false);
            btnEliminar.setEnabled(false);
            itemCorregirNumero.setEnabled(false);
            itemCorregirTipo.setEnabled(false);
            btnAgregarFactura.setEnabled(false);
            btnQuitar.setEnabled(false);
            btnModificarFacturada.setEnabled(false);
        }
        // In view mode, seeing the supplier's data for a guide with a nonzero proveedor needs
        // permission 1102 or 1104.
        if (estado == ESTADO_VISTA && guia.proveedor != 0
                && !Permiso.ok(1102)
                && !Permiso.ok(1104)) {
            btnVerDatos.setEnabled(false);
        }
        // sin permiso general, solo se modifican las gu\u00edas con fecha de hoy
        if (!Permiso.ok(1140)) {
            // The test compares the text in txtFecha with the string form of a new Fecha, so both
            // must come from the same toString format. An empty date field never matches, so the
            // actions stay off when no guide is shown.
            if (!Permiso.ok(1142)
                    || !txtFecha.getText().equals("" + new Fecha())) {
                btnModificar.setEnabled(false);
                btnEliminar.setEnabled(false);
                itemCorregirNumero.setEnabled(false);
                itemCorregirTipo.setEnabled(false);
                btnAgregarFactura.setEnabled(false);
                btnQuitar.setEnabled(false);
                btnModificarFacturada.setEnabled(false);
            }
        }
        // Viewing or assigning surcharges also needs permission 1122, on top of the line-count
        // rule above.
        if (!Permiso.ok(1122)) {
            itemRecargos.setEnabled(false);
        }
    }

    /**
     * Creates every widget first and configures it afterwards, so no configuration step meets a
     * null field. Most components are placed with pixel coordinates in AbsoluteLayout. Each button
     * and menu item registers this dialog as its ActionListener, except btnOpciones, which uses
     * the mouse listener so the menu opens where the user pressed.
     */
    private void crearComponentes() {
        menuPopup = new JPopupMenu();
        itemCorregirNumero = new JMenuItem();
        itemCorregirTipo = new JMenuItem();
        itemRecargos = new JMenuItem();
        separadorMenu = new javax.swing.JPopupMenu.Separator();
        itemEnviarPdf = new JMenuItem();
        itemImprimir = new JMenuItem();
        grupoBotones = new ButtonGroup();

        panelPrincipal = new JPanel();
        pestanas = new JTabbedPane();
        panelDatos = new JPanel();
        lblNumero = new JLabel();
        txtNumero = new JTextField();
        txtDocumento = new JTextField();
        panelFecha = new JPanel();
        lblFecha = new JLabel();
        txtFecha = new JTextField();
        btnFecha = new JButton();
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
        lblRi = new JLabel();
        lblProveedor = new JLabel();
        btnVerDatos = new JButton();
        panelComentario = new JPanel();
        lblComentario = new JLabel();
        txtComentario = new JTextField();
        lblDocumento = new JLabel();
        txtProveedor = new JTextField();
        panelDetalles = new JPanel();
        scrollDetalles = new JScrollPane();
        tablaDetalles = new JTable();
        lblModalidadValor = new JLabel();
        lblModalidad = new JLabel();
        panelMasDatosTab = new JPanel();
        panelMasDatos = new JPanel();
        panelImportacion = new JPanel();
        chkImportacion = new JCheckBox();
        panelAtencion = new JPanel();
        lblAtencion = new JLabel();
        txtAtencion = new JTextField();
        panelCentroCosto = new JPanel();
        lblCentroCosto = new JLabel();
        txtCentroCosto = new JTextField();
        btnCentroCosto = new JButton();
        btnVerCentro = new JButton();
        panelCondPago = new JPanel();
        lblCondPago = new JLabel();
        txtCondPago = new JTextField();
        panelDespacho = new JPanel();
        lblDespacho = new JLabel();
        txtDespacho = new JTextField();
        panelOrdenCompra = new JPanel();
        lblOrdenCompra = new JLabel();
        txtOrdenCompra = new JTextField();
        panelSucursal = new JPanel();
        lblSucursal = new JLabel();
        txtSucursal = new JTextField();
        btnSucursal = new JButton();
        panelRelacionadas = new JPanel();
        lblOrdenes = new JLabel();
        lblObservaciones = new JLabel();
        scrollObservaciones = new JScrollPane();
        txtObservaciones = new JTextArea();
        panelFacturada = new JPanel();
        lblFacturada = new JLabel();
        lblSi = new JLabel();
        btnModificarFacturada = new JButton();
        panelFacturas = new JPanel();
        scrollFacturas = new JScrollPane();
        tablaFacturas = new JTable();
        panelBotonesInferiores = new JPanel();
        panelBotonesFacturas = new JPanel();
        btnAgregarFactura = new JButton();
        btnQuitar = new JButton();
        btnBuscar = new JButton();
        btnEliminar = new JButton();
        btnModificar = new JButton();
        btnGuardar = new JButton();
        btnCancelar = new JButton();
        btnOpciones = new JButton();
        // The popup menu items come first: number and type correction, surcharges, a separator,
        // then PDF export and printing. actionPerformed routes each item by identity.
        itemCorregirNumero.setText("Corregir el N\u00famero del documento");
        itemCorregirNumero.addActionListener(this);

        menuPopup.add(itemCorregirNumero);

        itemCorregirTipo.setText("Corregir el Tipo del Documento");
        itemCorregirTipo.addActionListener(this);

        menuPopup.add(itemCorregirTipo);

        itemRecargos.setText("Ver/Asignar Recargos internos");
        itemRecargos.addActionListener(this);

        menuPopup.add(itemRecargos);

        menuPopup.add(separadorMenu);

        itemEnviarPdf.setText("Enviar PDF por e-mail...");
        itemEnviarPdf.addActionListener(this);

        menuPopup.add(itemEnviarPdf);

        itemImprimir.setText("Imprimir datos...");
        itemImprimir.addActionListener(this);

        menuPopup.add(itemImprimir);


        // Closing the window disposes of the dialog rather than hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        setTitle("Consulta de Gu\u00eda de Despacho");

        // AbsoluteConstraints take x, y, width and height. A width or height of -1 means the
        // component's preferred size.
        getContentPane().setLayout(new AbsoluteLayout());

        panelPrincipal.setLayout(new AbsoluteLayout());

        panelDatos.setLayout(new AbsoluteLayout());

        lblNumero.setFont(new Font("Tahoma", 1, 12));
        lblNumero.setText("N\u00famero");

        panelDatos.add(lblNumero, new AbsoluteConstraints(216, 9, -1, -1));

        // The number is read-only. It changes only through corregirNumero, which renames the
        // stored guide first.
        txtNumero.setEditable(false);

        panelDatos.add(txtNumero, new AbsoluteConstraints(216, 27, 70, -1));

        txtDocumento.setEditable(false);

        panelDatos.add(txtDocumento, new AbsoluteConstraints(306, 27, 306, -1));

        panelFecha.setBorder(BorderFactory.createTitledBorder(null,
                "Fecha Emisi\u00f3n", TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));
        panelFecha.setLayout(new AbsoluteLayout());

        lblFecha.setText("Fecha");

        panelFecha.add(lblFecha, new AbsoluteConstraints(36, 27, -1, -1));

        // The date can't be typed in. It changes through btnFecha, whose handler cambiarFecha
        // enforces the same-day rule.
        txtFecha.setEditable(false);

        panelFecha.add(txtFecha, new AbsoluteConstraints(108, 27, 90, -1));

        btnFecha.setText("...");
        btnFecha.addActionListener(this);

        panelFecha.add(btnFecha, new AbsoluteConstraints(198, 27, -1, -1));

        panelDatos.add(panelFecha, new AbsoluteConstraints(18, 63, 280, 63));

        panelTotales.setBorder(BorderFactory.createTitledBorder(null,
                "Totales", TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));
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

        // The bold RI label sits at the top-right corner of the totals box. actualizarEstado
        // controls whether it is visible.
        lblRi.setFont(new Font("Tahoma", 1, 11));
        lblRi.setText("RI");

        panelTotales.add(lblRi, new AbsoluteConstraints(351, 9, -1, -1));

        panelDatos.add(panelTotales, new AbsoluteConstraints(315, 63, 380, 144));

        lblProveedor.setFont(new Font("Tahoma", 1, 12));
        lblProveedor.setText("Proveedor");

        panelDatos.add(lblProveedor, new AbsoluteConstraints(306, 9, -1, -1));

        btnVerDatos.setText("ver datos");
        btnVerDatos.addActionListener(this);

        panelDatos.add(btnVerDatos, new AbsoluteConstraints(612, 27, -1, -1));

        panelComentario.setLayout(new BorderLayout());

        lblComentario.setText("Comentario   ");

        panelComentario.add(lblComentario, BorderLayout.WEST);

        txtComentario.setPreferredSize(new Dimension(350, 19));

        panelComentario.add(txtComentario, BorderLayout.CENTER);

        panelDatos.add(panelComentario, new AbsoluteConstraints(18, 414, 675, -1));

        lblDocumento.setFont(new Font("Tahoma", 1, 12));
        lblDocumento.setText("Documento");

        panelDatos.add(lblDocumento, new AbsoluteConstraints(27, 9, -1, -1));

        // txtProveedor sits under the "Documento" caption and cargarDatos fills it with the
        // document-type name. txtDocumento, under "Proveedor", receives the supplier name.
        txtProveedor.setEditable(false);

        panelDatos.add(txtProveedor, new AbsoluteConstraints(27, 27, 171, -1));

        panelDetalles.setBorder(BorderFactory.createTitledBorder(null,
                "Detalles", TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));
        panelDetalles.setLayout(new BorderLayout());

        // Starts with an empty model. InvoiceHelper.loadDetailTable in cargarDetalles fills it
        // with the guide's lines.
        tablaDetalles.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        // A double-click on a detail row opens that line in LineItemDialog through editarDetalle.
        tablaDetalles.addMouseListener(this);
        scrollDetalles.setViewportView(tablaDetalles);

        panelDetalles.add(scrollDetalles, BorderLayout.CENTER);

        panelDatos.add(panelDetalles, new AbsoluteConstraints(18, 207, 675, 198));

        lblModalidadValor.setFont(new Font("Tahoma", 1, 11));
        lblModalidadValor.setText("mod...");

        panelDatos.add(lblModalidadValor, new AbsoluteConstraints(117, 162, -1, -1));

        lblModalidad.setText("Modalidad:");

        panelDatos.add(lblModalidad, new AbsoluteConstraints(36, 162, -1, -1));

        pestanas.addTab("Datos Principales", panelDatos);

        // A null layout lets panelMasDatos take explicit bounds, which UtilI.centerPanel in
        // inicializar then uses to centre it.
        panelMasDatosTab.setLayout(null);

        panelMasDatos.setBorder(BorderFactory.createTitledBorder(null,
                "M\u00e1s Datos", TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));
        // Stacks the "Más Datos" rows vertically in the order they are added below.
        panelMasDatos.setLayout(new BoxLayout(panelMasDatos, BoxLayout.Y_AXIS));

        panelImportacion.setPreferredSize(new Dimension(196, 29));
        panelImportacion.setLayout(new AbsoluteLayout());

        chkImportacion.setText("de Importaci\u00f3n");

        panelImportacion.add(chkImportacion, new AbsoluteConstraints(153, 2, -1, -1));

        panelMasDatos.add(panelImportacion);

        panelAtencion.setLayout(new AbsoluteLayout());

        lblAtencion.setText("Atenci\u00f3n");

        panelAtencion.add(lblAtencion, new AbsoluteConstraints(18, 9, -1, -1));

        panelAtencion.add(txtAtencion, new AbsoluteConstraints(153, 9, 315, -1));

        panelMasDatos.add(panelAtencion);

        panelCentroCosto.setLayout(new AbsoluteLayout());

        lblCentroCosto.setText("Centro de Costo");

        panelCentroCosto.add(lblCentroCosto, new AbsoluteConstraints(18, 9, -1, -1));

        txtCentroCosto.setEditable(false);

        panelCentroCosto.add(txtCentroCosto, new AbsoluteConstraints(153, 9, 315, -1));

        btnCentroCosto.setText("...");
        btnCentroCosto.addActionListener(this);

        panelCentroCosto.add(btnCentroCosto, new AbsoluteConstraints(468, 9, -1, -1));

        // The ">1" button opens the per-line cost-center assignment in asignarCentrosPorLinea.
        // btnCentroCosto sets a single center through seleccionarCentroCosto.
        btnVerCentro.setText(">1");
        btnVerCentro.addActionListener(this);

        panelCentroCosto.add(btnVerCentro, new AbsoluteConstraints(522, 9, -1, -1));

        panelMasDatos.add(panelCentroCosto);

        panelCondPago.setLayout(new AbsoluteLayout());

        lblCondPago.setText("Cond. de Pago");

        panelCondPago.add(lblCondPago, new AbsoluteConstraints(18, 9, -1, -1));

        panelCondPago.add(txtCondPago, new AbsoluteConstraints(153, 9, 110, -1));

        panelMasDatos.add(panelCondPago);

        panelDespacho.setLayout(new AbsoluteLayout());

        lblDespacho.setText("Despacho a");

        panelDespacho.add(lblDespacho, new AbsoluteConstraints(18, 9, -1, -1));

        panelDespacho.add(txtDespacho, new AbsoluteConstraints(153, 9, 315, -1));

        panelMasDatos.add(panelDespacho);

        panelOrdenCompra.setLayout(new AbsoluteLayout());

        lblOrdenCompra.setText("Orden de Compra");

        panelOrdenCompra.add(lblOrdenCompra, new AbsoluteConstraints(18, 9, -1, -1));

        panelOrdenCompra.add(txtOrdenCompra, new AbsoluteConstraints(153, 9, 110, -1));

        panelMasDatos.add(panelOrdenCompra);

        panelSucursal.setLayout(new AbsoluteLayout());

        lblSucursal.setText("Sucursal");

        panelSucursal.add(lblSucursal, new AbsoluteConstraints(18, 9, -1, -1));

        txtSucursal.setEditable(false);

        panelSucursal.add(txtSucursal, new AbsoluteConstraints(153, 9, 144, -1));

        btnSucursal.setText("...");
        btnSucursal.addActionListener(this);

        panelSucursal.add(btnSucursal, new AbsoluteConstraints(297, 9, 45, -1));

        panelMasDatos.add(panelSucursal);

        panelMasDatosTab.add(panelMasDatos);
        panelMasDatos.setBounds(90, 72, 585, 234);

        pestanas.addTab("M\u00e1s Datos", panelMasDatosTab);

        panelRelacionadas.setLayout(new AbsoluteLayout());

        lblOrdenes.setText("\u00d3rdenes y Facturas relacionadas :");

        panelRelacionadas.add(lblOrdenes, new AbsoluteConstraints(18, 18, -1, -1));

        lblObservaciones.setText("Observaciones :");

        panelRelacionadas.add(lblObservaciones, new AbsoluteConstraints(18, 153, -1, -1));

        txtObservaciones.setColumns(20);
        txtObservaciones.setRows(5);
        scrollObservaciones.setViewportView(txtObservaciones);

        panelRelacionadas.add(scrollObservaciones, new AbsoluteConstraints(18, 171, 675, 243));

        panelFacturada.setLayout(new AbsoluteLayout());

        lblFacturada.setText("Facturada Totalmente?");

        panelFacturada.add(lblFacturada, new AbsoluteConstraints(45, 9, -1, -1));

        lblSi.setFont(new Font("Tahoma", 1, 14));
        lblSi.setText("S\u00cd");

        panelFacturada.add(lblSi, new AbsoluteConstraints(90, 27, -1, -1));

        btnModificarFacturada.setText("Modificar");
        btnModificarFacturada.addActionListener(this);

        panelFacturada.add(btnModificarFacturada, new AbsoluteConstraints(63, 54, -1, -1));

        panelRelacionadas.add(panelFacturada, new AbsoluteConstraints(450, 45, 207, 90));

        panelFacturas.setLayout(new BorderLayout());

        // These three headers apply until refrescarFacturas first fills the table from a report.
        tablaFacturas.setModel(new SecondaryColumnClassTableModel(this, new Object[][]{}, new String[]{
            "N\u00famero", "Observaci\u00f3n", "Queda facturada?"
        }));
        // A double-click on a related-document row opens that document through
        // abrirFacturaRelacionada.
        tablaFacturas.addMouseListener(this);
        scrollFacturas.setViewportView(tablaFacturas);

        panelFacturas.add(scrollFacturas, BorderLayout.CENTER);

        panelBotonesInferiores.setLayout(new BorderLayout());

        // Centred flow layout with a 1-pixel horizontal gap and a 2-pixel vertical gap, anchored
        // to the east of the invoice panel.
        panelBotonesFacturas.setLayout(new FlowLayout(FlowLayout.CENTER, 1,
                2));

        btnAgregarFactura.setText("Agregar Factura");
        btnAgregarFactura.addActionListener(this);

        panelBotonesFacturas.add(btnAgregarFactura);

        btnQuitar.setText("Quitar");
        btnQuitar.addActionListener(this);

        panelBotonesFacturas.add(btnQuitar);

        panelBotonesInferiores.add(panelBotonesFacturas, BorderLayout.EAST);

        panelFacturas.add(panelBotonesInferiores, BorderLayout.SOUTH);

        panelRelacionadas.add(panelFacturas, new AbsoluteConstraints(18, 36, 252, 108));

        pestanas.addTab("Facturas Relacionadas y Observaciones", panelRelacionadas);

        panelPrincipal.add(pestanas, new AbsoluteConstraints(0, 0, 720, 470));

        btnBuscar.setText("Buscar");
        btnBuscar.addActionListener(this);

        panelPrincipal.add(btnBuscar, new AbsoluteConstraints(20, 480, -1, -1));

        btnEliminar.setText("Eliminar");
        btnEliminar.addActionListener(this);

        panelPrincipal.add(btnEliminar, new AbsoluteConstraints(100, 480, -1, -1));

        btnModificar.setText("Modificar");
        btnModificar.addActionListener(this);

        panelPrincipal.add(btnModificar, new AbsoluteConstraints(260, 480, -1, -1));

        btnGuardar.setText("Guardar");
        btnGuardar.addActionListener(this);

        panelPrincipal.add(btnGuardar, new AbsoluteConstraints(350, 480, -1, -1));

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);

        panelPrincipal.add(btnCancelar, new AbsoluteConstraints(430, 480, -1, -1));

        btnOpciones.setText("...");
        // A mouse listener instead of an action listener gives mousePressed the press coordinates
        // that mostrarMenu uses to place the popup.
        btnOpciones.addMouseListener(this);

        panelPrincipal.add(btnOpciones, new AbsoluteConstraints(657, 477, -1, -1));

        getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 3, 720, 510));

        // Sizes the dialog to fit panelPrincipal, which is placed at 720 by 510 pixels with a
        // 3-pixel top offset.
        pack();
    }

    /**
     * Routes each event by comparing its source with each control in turn. A new button needs both
     * an addActionListener call in crearComponentes and a branch here, or its clicks do nothing.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnFecha) {
            cambiarFecha(e);
        } else if (e.getSource() == btnVerDatos) {
            verDatosProveedor(e);
        } else if (e.getSource() == btnCentroCosto) {
            seleccionarCentroCosto(e);
        } else if (e.getSource() == btnVerCentro) {
            asignarCentrosPorLinea(e);
        } else if (e.getSource() == btnSucursal) {
            seleccionarSucursal(e);
        } else if (e.getSource() == btnModificarFacturada) {
            alternarFacturada(e);
        } else if (e.getSource() == btnAgregarFactura) {
            agregarFactura(e);
        } else if (e.getSource() == btnQuitar) {
            quitarRelacion(e);
        } else if (e.getSource() == btnBuscar) {
            buscarGuia(e);
        } else if (e.getSource() == btnEliminar) {
            eliminar(e);
        } else if (e.getSource() == btnModificar) {
            modificar(e);
        } else if (e.getSource() == btnGuardar) {
            guardar(e);
        } else if (e.getSource() == btnCancelar) {
            cancelar(e);
        } else if (e.getSource() == itemCorregirNumero) {
            corregirNumero(e);
        } else if (e.getSource() == itemCorregirTipo) {
            corregirTipo(e);
        } else if (e.getSource() == itemRecargos) {
            asignarRecargos(e);
        } else if (e.getSource() == itemEnviarPdf) {
            enviarPdf(e);
        } else if (e.getSource() == itemImprimir) {
            imprimir(e);
        }
    }

    /**
     * Both tables share this listener, so the source decides which handler runs. btnOpciones is
     * also registered, but it acts only in mousePressed.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == tablaDetalles) {
            editarDetalle(e);
        } else if (e.getSource() == tablaFacturas) {
            abrirFacturaRelacionada(e);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Opening the menu on press, rather than on click, shows it while the mouse button is still
     * down.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        if (e.getSource() == btnOpciones) {
            mostrarMenu(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Flips the invoiced flag between 1 and 0 using 1 - facturada, after the user confirms. A
     * stored 1 is sent as 0, and 0 is sent as 1.
     */
    private void alternarFacturada(ActionEvent evt) {
        String msg;
        if (guia.facturada == 1) {
            msg = "Est\u00e1 seguro de modificar el estado a NO Facturada?";
        } else {
            msg = "Est\u00e1 seguro de modificar el estado a Facturada?";
        }
        if (!UtilI.confirm(this, msg)) {
            return;
        }
        try {
            // The new value is saved first. If saving fails, the error is shown and the local flag
            // stays unchanged.
            AppContext.DataAccess.setFacturada(AppContext.Session, guia.number,
                    guia.tipo, guia.proveedor, 1 - guia.facturada);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // The local copy is updated only after the store accepts the change, so the display never
        // shows an unsaved flag. cargarDatos then redraws lblSi.
        guia.facturada = 1 - guia.facturada;
        cargarDatos();
        actualizarEstado();
    }

    /**
     * Unlinks the selected related document after confirmation. actualizarEstado enables btnQuitar
     * only when a row is selected, so row is not -1 here.
     */
    private void quitarRelacion(ActionEvent evt) {
        if (!UtilI.confirm(this, "Est\u00e1 seguro de dejar de relacionar el documento?")) {
            return;
        }
        int row = tablaFacturas.getSelectedRow();
        // The related document's id comes from the "idDoc" extra stored with that report row, not
        // from a visible column.
        int iddocRel = (Integer) modeloDetalles.getExtra(row, "idDoc");
        try {
            AppContext.DataAccess.removeRelated(AppContext.Session, guia.number,
                    guia.tipo, guia.proveedor, iddocRel);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // The related list is reloaded from the store by guia.id rather than by removing the row
        // locally.
        recargarFacturas();
        actualizarEstado();
    }

    /**
     * FacturaDialog returns -1 from getTipo when nothing was chosen. Otherwise getCodigo is linked
     * to this guide as the related document's id.
     */
    private void agregarFactura(ActionEvent evt) {
        FacturaDialog fdlg = new FacturaDialog(this, true);
        if (fdlg.getTipo() == -1) {
            return;
        }
        int iddocRel = fdlg.getCodigo();
        try {
            AppContext.DataAccess.addRelated(AppContext.Session, guia.number,
                    guia.tipo, guia.proveedor, iddocRel);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        recargarFacturas();
        actualizarEstado();
    }

    /**
     * Fetches the related documents by guia.id. If the fetch fails, the error is shown, the
     * previous report stays in modeloDetalles and the table is left as it was.
     */
    private void recargarFacturas() {
        try {
            modeloDetalles = AppContext.DataAccess.findRelatedDocuments(AppContext.Session, guia.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        refrescarFacturas();
    }

    /**
     * Refills tablaFacturas with column widths 31, 36 and 33, which sum to 100. It then recomputes
     * the control states, because a refill can change the selection that btnQuitar depends on.
     */
    private void refrescarFacturas() {
        int[] wt = new int[]{31, 36, 33};
        if (modeloDetalles != null) {
            UtilI.fillTable(tablaFacturas, wt, modeloDetalles);
        } else {
            new Informe().setTitulosColumnas(new String[]{"Doc.", "Fecha", "N\u00famero"});
            // With no report in modeloDetalles, the table falls back to the relacionadas list of
            // datosGuia.
            UtilI.fillTable(tablaFacturas, wt, datosGuia.relacionadas);
        }
        actualizarEstado();
    }

    /**
     * A double-click with a selected row opens the related document by its "idDoc" through
     * InvoiceHelper. The false passed there is the same flag that verDatosProveedor gives the
     * non-modal supplier dialog.
     */
    private void abrirFacturaRelacionada(MouseEvent evt) {
        if (evt.getClickCount() == 2 && tablaFacturas.getSelectedRow() != -1) {
            int row = tablaFacturas.getSelectedRow();
            InvoiceHelper.openDetailById(this, false, modeloDetalles.getExtraInt(row, "idDoc"));
        }
    }

    /**
     * Only the two document types in oktipos are offered. The chooser returns -1 when the user
     * cancels.
     */
    private void corregirTipo(ActionEvent evt) {
        int[] oktipos = new int[]{DocumentTypes.TIPO_PRIMERO, DocumentTypes.TIPO_SEGUNDO};
        DocumentTypeChooser tdlg = new DocumentTypeChooser(this, true, oktipos);
        if (tdlg.getSelectedId() == -1) {
            return;
        }
        int ntipo = tdlg.getSelectedId();
        if (!UtilI.confirm(this, "Est\u00e1 seguro de modificar el tipo del documento a\n" + DocumentTypes.getNombre(ntipo)
                + "?")) {
            return;
        }
        try {
            // The store is addressed by the old number, type and supplier. The new type goes in
            // the last argument.
            AppContext.DataAccess.changeDocumentType(AppContext.Session, guia.number, guia.tipo,
                    guia.proveedor, ntipo);

        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // The shown name and guia.tipo change only after the store accepts the new type. Every
        // later DataAccess call uses guia.tipo as part of the key, so skipping the update would
        // address a document that no longer exists under that key.
        txtProveedor.setText(DocumentTypes.getNombre(ntipo));
        guia.tipo = ntipo;
    }

    private void verDatosProveedor(ActionEvent evt) {
        // Opens the supplier's data as a non-modal dialog for guia.proveedor.
        new SupplierDialog(this, false, guia.proveedor, false);
    }

    private void mostrarMenu(MouseEvent evt) {
        // Coordinates are relative to the pressed component, so the popup opens at the press point
        // on btnOpciones.
        menuPopup.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /**
     * A null input means the user cancelled. Otherwise the text must pass Validador.esInt(sval, 0)
     * before Integer.parseInt runs, so parseInt only sees validated text. For example, an input of
     * "1520" gives n = 1520.
     */
    private void corregirNumero(ActionEvent evt) {
        String sval = JOptionPane.showInputDialog(this,
                "Nuevo n\u00famero para la gu\u00eda:");
        if (sval == null) {
            return;
        }
        if (!Validador.esInt(sval, 0)) {
            UtilI.showMessage(this, "Ingrese un _n\u00famero_ para la gu\u00eda");
            return;
        }
        int n = Integer.parseInt(sval);
        if (!UtilI.confirm(this, "Est\u00e1 seguro de modificar el n\u00famero de la gu\u00eda a "
                + n + "?")) {
            return;
        }
        try {
            // Renames the stored guide using the old number as the key.
            AppContext.DataAccess.changeDocumentNumber(AppContext.Session, guia.number,
                    guia.tipo, guia.proveedor, n);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // As with corregirTipo, guia.number changes only after the store succeeds, so later calls
        // use the new key.
        txtNumero.setText("" + n);
        guia.number = n;
    }

    /**
     * Picks a new date, starting from the current one. The change stays local until guardar saves
     * it. A null result from the picker means the user cancelled.
     */
    private void cambiarFecha(ActionEvent evt) {
        VObtFecha dlg = new VObtFecha(this, true, guia.date);
        if (dlg.get() == null) {
            return;
        }
        // Without permission 1140, the chosen date must be today. Any other date is rejected, and
        // guia.date keeps its value.
        if (!Permiso.ok(1140)
                && !UtilFechas.esHoy(dlg.get())) {
            UtilI.showMessage(this,
                    "No tiene permiso para crear gu\u00edas de otros d\u00edas.");
            return;
        }
        guia.date = dlg.get();
        txtFecha.setText("" + guia.date);
    }

    /**
     * Opens the double-clicked detail line in LineItemDialog. The dialog receives estado, which
     * lets it behave differently in view mode.
     */
    private void editarDetalle(MouseEvent evt) {
        if (evt.getClickCount() != 2) {
            return;
        }
        // Selection happens on mouse press, so by the time of the second click the row is already
        // selected. -1 means the click landed outside any row.
        int row = tablaDetalles.getSelectedRow();
        if (row == -1) {
            return;
        }
        DocumentLine dd = (DocumentLine) guia.lines.get(row);
        LineItemDialog idlg = new LineItemDialog(this, true, dd, guia, estado);
        if (idlg.getResult() == null) {
            return;
        }
        // Only outside view mode is the edited line placed back at its row and the totals redrawn.
        // In view mode the guide's lines are left as they are.
        if (estado != ESTADO_VISTA) {
            guia.setPosicion(dd, row);
            actualizarTotales();
        }
        actualizarEstado();
    }

    /**
     * Redraws the detail table from guia.getDetalles(). The tipoDetalle flag is true only when
     * datosGuia exists and its tipoDetalle is 1, so a new or deleted guide passes false. The
     * cost-center text is then rebuilt, because it depends on the lines.
     */
    private void cargarDetalles() {
        Vector salida = guia.getDetalles();
        InvoiceHelper.loadDetailTable(this, tablaDetalles, salida, datosGuia != null && datosGuia.tipoDetalle == 1);
        actualizarCentrosCosto();
    }

    /**
     * Loads a guide by its three-part key and returns true only when the fields were replaced. The
     * local variable guia holds the query result and shadows the field of the same name. this.guia
     * changes only after every check has passed.
     */
    private boolean cargarGuia(long numero, int tipo, int proveedor) {
        GuiaConsulta guia;
        try {
            guia = AppContext.DataAccess.findGuia(AppContext.Session, numero,
                    tipo, proveedor);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        // A null result means no such guide exists. A warning names the type and number, and the
        // dialog's current data stays as it was.
        if (guia == null) {
            UtilI.showWarning(this, "NO EXISTE " + DocumentTypes.getNombre(tipo)
                    + " N\u00b0" + numero + " del proveedor indicado.");
            return false;
        }
        // Access rules: permission 1145 or 1140 allows any date, 1142 alone allows only guides
        // dated today, and a user with none of these three is refused.
        if (!Permiso.ok(1145)
                && !Permiso.ok(1140)) {
            if (Permiso.ok(1142)) {
                if (!UtilFechas.esHoy(guia.guiaDespacho.date)) {
                    UtilI.showWarning(this, "No tiene permiso para consultar gu\u00edas de despacho recibidas de fecha no actual");
                    return false;
                }
            } else {
                UtilI.showWarning(this, "No tiene permiso para consultar gu\u00edas de despacho recibidas");
                return false;
            }
        }
        // The guide, the full query result and the related report are replaced together, so
        // cargarDatos sees one consistent guide.
        this.guia = guia.guiaDespacho;
        this.datosGuia = guia;
        modeloDetalles = guia.relacionadas;
        cargarDatos();
        return true;
    }

    /**
     * Re-enables every component and clears the modality text, then redraws the detail table and
     * the related table from the current guide. It runs before each fill so stale values don't
     * remain.
     */
    private void limpiarDatos() {
        UtilI.enableComponents(this, true);
        lblModalidadValor.setText("");
        cargarDetalles();
        refrescarFacturas();
    }

    /**
     * For an empty guide, whose number is 0, the method stops after limpiarDatos, and the text
     * fields keep whatever they held. eliminar blanks those fields itself before it calls this
     * method.
     */
    private void cargarDatos() {
        limpiarDatos();
        if (guia.number == 0) {
            return;
        }
        txtNumero.setText("" + guia.number);
        txtProveedor.setText(DocumentTypes.getNombre(guia.tipo));
        txtFecha.setText("" + guia.date);

        // If the branch or supplier lookup fails, the error is shown and the method returns. The
        // totals, modality and remaining fields then keep their previous contents.
        try {
            String sucursal = AppContext.CatalogService.getBranchName(AppContext.Session,
                    guia.sucursal);
            txtSucursal.setText(sucursal);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        try {
            String prov = AppContext.CatalogService.getSupplierName(AppContext.Session, guia.proveedor);
            txtDocumento.setText(prov);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // The totals come straight from guia.totals, which the guide object keeps.
        txtExento.setText("" + guia.totals.exempt);
        txtNeto.setText("" + guia.totals.net);
        txtIva.setText("" + guia.totals.vat);
        txtImpuesto.setText("" + guia.totals.impuesto);
        txtTotal.setText("" + guia.totals.total);
        // Maps the modality constant to its label text. A value with no branch leaves the text
        // empty, so actualizarEstado also hides the caption.
        if (guia.modalidad == DispatchGuide.MODALIDAD_VENTA) {
            lblModalidadValor.setText("por VENTA");
        } else if (guia.modalidad == DispatchGuide.MODALIDAD_TRASLADO_INTERNO) {
            lblModalidadValor.setText("por TRASLADO INTERNO");
        } else if (guia.modalidad == DispatchGuide.MODALIDAD_TRASLADO_EXTERNO) {
            lblModalidadValor.setText("por TRASLADO EXTERNO");
        } else if (guia.modalidad == DispatchGuide.MODALIDAD_DEVOLUCION) {
            lblModalidadValor.setText("por DEVOLUCI\u00d3N");
        } else if (guia.modalidad == DispatchGuide.MODALIDAD_CONSIGNACION) {
            lblModalidadValor.setText("por CONSIGNACI\u00d3N");
        } else if (guia.modalidad == DispatchGuide.MODALIDAD_VENTA_POR_EFECTUAR) {
            lblModalidadValor.setText("por VENTA por EFECTUAR");
        } else if (guia.modalidad == DispatchGuide.MODALIDAD_VENTA_EXPORTACION) {
            lblModalidadValor.setText("por VENTA para EXPORTACI\u00d3N");
        } else if (guia.modalidad == DispatchGuide.MODALIDAD_TRASLADO_EXPORTACION) {
            lblModalidadValor.setText("por TRASLADO para EXPORTACI\u00d3N");
        } else if (guia.modalidad == DispatchGuide.MODALIDAD_ENTREGA_GRATUITA) {
            lblModalidadValor.setText("por ENTREGA GRATUITA");
        }
        // The checkbox is selected only when importacion equals 1. guardar writes 1 or 0 back.
        chkImportacion.setSelected(guia.importacion == 1);
        txtAtencion.setText(guia.attention);
        actualizarCentrosCosto();
        txtComentario.setText(guia.comment);
        txtCondPago.setText(guia.paymentCondition);
        txtDespacho.setText(guia.despachoA);
        txtOrdenCompra.setText(guia.purchaseOrder);
        // Observations are stored in a different form and converted for display. guardar passes
        // the text through Util.formatear before it stores it.
        txtObservaciones.setText(Util.toDisplayText(guia.observations));
        cargarDetalles();

        if (guia.facturada == 1) {
            lblSi.setText("S\u00cd");
        } else {
            lblSi.setText("NO");
        }
    }

    /**
     * Redraws only the totals and the detail table, without reloading the other fields. It is used
     * after a line edit or a surcharge change alters the guide in memory.
     */
    private void actualizarTotales() {
        txtExento.setText("" + guia.totals.exempt);
        txtNeto.setText("" + guia.totals.net);
        txtIva.setText("" + guia.totals.vat);
        txtImpuesto.setText("" + guia.totals.impuesto);
        txtTotal.setText("" + guia.totals.total);
        cargarDetalles();
    }

    private void eliminar(ActionEvent evt) {
        if (!UtilI.confirm(this, "Est\u00e1 seguro de ELIMINAR esta gu\u00eda de despacho?")) {
            return;
        }
        try {
            // Deletes the guide by its key. If that fails, the dialog keeps the guide and stays in
            // view mode.
            AppContext.DataAccess.deleteGuia(AppContext.Session, guia.number, guia.tipo, guia.proveedor);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Resets to an empty guide. The empty report gets column titles so that refrescarFacturas,
        // called through cargarDatos, has a non-null model to fill.
        this.guia = new DispatchGuide();
        this.datosGuia = null;
        Informe vacio = new Informe();
        vacio.setTitulosColumnas(new String[]{"Doc.", "Fecha", "N\u00famero"});
        modeloDetalles = vacio;
        // The text fields are cleared here by hand, because cargarDatos returns early for a guide
        // numbered 0 and would leave the deleted guide's values on screen.
        for (JTextField campo : new JTextField[]{txtNumero, txtProveedor, txtFecha, txtSucursal,
            txtDocumento, txtExento, txtNeto, txtIva, txtImpuesto, txtTotal, txtAtencion,
            txtComentario, txtCondPago, txtDespacho, txtOrdenCompra}) {
            campo.setText("");
        }
        txtObservaciones.setText("");
        chkImportacion.setSelected(false);
        cargarDatos();
        // New mode leaves Buscar as the only main action, so the user must search before acting
        // again.
        estado = ESTADO_NUEVO;
        actualizarEstado();
    }

    private void guardar(ActionEvent evt) {
        // Pending edits in the text fields are committed first, so the getText calls below read
        // the final values.
        UtilI.commitEdits(this);
        // Only the free-text fields and the import flag are copied here. The date, branch, cost
        // center and lines were already written into guia by their own handlers.
        guia.importacion = (chkImportacion.isSelected() ? 1 : 0);
        guia.attention = txtAtencion.getText();
        guia.comment = txtComentario.getText();
        guia.paymentCondition = txtCondPago.getText();
        guia.despachoA = txtDespacho.getText();
        guia.purchaseOrder = txtOrdenCompra.getText();
        guia.observations = Util.formatear(txtObservaciones.getText());
        try {
            // If saving fails, the error is shown and the dialog stays in edit mode, so the user
            // can retry or cancel.
            AppContext.DataAccess.saveGuia(AppContext.Session, guia);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        cargarGuia(guia.number, guia.tipo, guia.proveedor); // as stored: a changed date brings its due date
        estado = ESTADO_VISTA;
        actualizarEstado();
    }

    private void cancelar(ActionEvent evt) {
        // Discards local edits by reloading the guide from the store. If the reload fails, the
        // dialog stays in edit mode.
        if (!cargarGuia(guia.number, guia.tipo, guia.proveedor)) {
            return;
        }
        estado = ESTADO_VISTA;
        actualizarEstado();
    }

    /**
     * Switches to edit mode only. Nothing is stored until guardar runs.
     */
    private void modificar(ActionEvent evt) {
        estado = ESTADO_MODIFICADO;
        actualizarEstado();
    }

    private void buscarGuia(ActionEvent evt) {
        // A null result means the search was cancelled. Otherwise the result supplies numero, type
        // and proveedor, which are passed to cargarGuia.
        GuiaSearchDialog buscar = new GuiaSearchDialog(this, true);
        if (buscar.getResult() == null) {
            return;
        }
        // If the chosen guide can't be loaded or viewed, the dialog keeps its current guide and
        // mode.
        if (!cargarGuia(buscar.getResult().numero, buscar.getResult().type, buscar.getResult().proveedor)) {
            return;
        }
        estado = ESTADO_VISTA;
        actualizarEstado();
    }

    private void seleccionarSucursal(ActionEvent evt) {
        SeleccionSucursalDialog ssdlg = new SeleccionSucursalDialog(this, true);
        if (ssdlg.obtenerSucursal() == null) {
            return;
        }
        // Only the branch id is stored in the guide, and it is saved on the next guardar. The name
        // goes to the text field.
        Sucursal suc = (Sucursal) ssdlg.obtenerSucursal();
        guia.sucursal = suc.id;
        txtSucursal.setText(suc.nombre);
    }

    private void seleccionarCentroCosto(ActionEvent evt) {
        CostCenterDialog2 dialogo = new CostCenterDialog2(this, true);
        if (dialogo.getResult() == null) {
            return;
        }
        // Applies the chosen center through guia.setCostCenter and shows its name directly,
        // without rebuilding the list through actualizarCentrosCosto.
        CostCenter cc = (CostCenter) dialogo.getResult();
        guia.setCostCenter(cc.id);
        txtCentroCosto.setText(cc.name);

    }

    private void asignarCentrosPorLinea(ActionEvent evt) {
        // The dialog receives the current lines. Entry i of its result replaces guide line i, so
        // the result must keep the same order and contain no more lines than the guide.
        MultiCostCenterDialog mcdlg = new MultiCostCenterDialog(this, true, guia.getDetalles(), true);
        if (mcdlg.getResult() == null) {
            return;
        }
        for (int i = 0; i < mcdlg.getResult().size(); i++) {
            DocumentLine dd = (DocumentLine) mcdlg.getResult().get(i);
            guia.lines.set(i, dd);
        }
        // Totals are recomputed after the per-line changes, and the cost-center text is then
        // rebuilt from the updated lines.
        guia.recalculate();
        actualizarCentrosCosto();
        actualizarEstado();
    }

    /**
     * Unlike other edits, surcharges are saved to the store at once instead of waiting for
     * guardar. They are available only in view mode.
     */
    private void asignarRecargos(ActionEvent evt) {
        SurchargeDialog2 rdlg = new SurchargeDialog2(this, true, guia);
        // A null list of global surcharges means the user cancelled.
        if (rdlg.getGlobalSurcharges() == null) {
            return;
        }
        Vector resul = rdlg.getGlobalSurcharges();
        Vector detalles = rdlg.getDetails();
        try {
            AppContext.DataAccess.saveRecargos(AppContext.Session, guia.number, guia.tipo,
                    guia.proveedor, resul, detalles);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Only after the store accepts the surcharges are they applied to the in-memory guide.
        // Each returned detail's position is then copied onto the guide line at the same index.
        guia.applySurcharges(resul);
        for (int i = 0; i < detalles.size(); i++) {
            DocumentLine dd = (DocumentLine) detalles.get(i);
            DocumentLine ogr = (DocumentLine) guia.getLines().get(i);
            guia.setPosicion(ogr, dd.position);
        }
        actualizarTotales();
        actualizarEstado();
        UtilI.showMessage(this, "Listo.");
    }

    private void enviarPdf(ActionEvent evt) {
        // Exports the guide to guia_recibida_<number>.pdf in the work directory, so number 845
        // gives guia_recibida_845.pdf. If export fails, the error is shown and no viewer or mail
        // draft opens.
        InvoicePrinter printer = new InvoicePrinter(this, null);
        printer.loadDeliveryNote(guia);
        try {
            printer.exportPdf(Util.getWorkDir() + File.separator
                    + "guia_recibida_" + guia.number + ".pdf");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        String arch = new File(Util.getWorkDir() + File.separator
                + "guia_recibida_" + guia.number + ".pdf").getAbsolutePath();
        // colapsa separadores de ruta duplicados
        arch = arch.replace(File.separatorChar, '>');
        // For example, a path such as C:\tmp\\guia_recibida_845.pdf becomes
        // C:\tmp\guia_recibida_845.pdf.
        arch = arch.replace(">>", ">");
        arch = arch.replace('>', File.separatorChar);
        new PdfViewer(this, false, "\"" + arch + "\"");
        // Opens a mail draft with an empty recipient and body, and a subject that names the guide
        // number. Attaching the PDF is left to the user.
        UtilI.composeEmail("", "Gu\u00eda Despacho Recibida de Proveedor, N\u00b0" + guia.number, "");
        actualizarEstado();
    }

    private void imprimir(ActionEvent evt) {
        // Prints with the same printer setup as the PDF export, but sends the output to a printer
        // instead of a file.
        InvoicePrinter printer = new InvoicePrinter(this, null);
        printer.loadDeliveryNote(guia);
        printer.printInvoice();
    }

    /**
     * Builds the cost-center text by looking up each id from guia.getCostCenterIds() and joining
     * the names with "; ". For example, two ids whose names are A and B give "A; B", and no ids
     * give an empty field.
     */
    private void actualizarCentrosCosto() {
        Vector ids = guia.getCostCenterIds();
        String nombres = "";
        for (int i = 0; i < ids.size(); i++) {
            int id = (Integer) ids.get(i);
            String nom;
            try {
                nom = AppContext.DataAccess.getCostCenterName(AppContext.Session, id);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            if (i > 0) {
                nombres += "; ";
            }
            nombres += nom;
        }
        txtCentroCosto.setText(nombres);
    }
}
