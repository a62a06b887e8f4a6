/*
 * Lets the user list the documents sent to other taxpayers, with the responses obtained for each,
 * and then open, inspect or export them. Each filter is a checkbox, a read-only text field and
 * usually a "..." picker. A picker fills its cliente, proveedor or periodo field and then checks
 * the box. Each box's item handler unchecks it while its value is null, so a checked box always
 * has a value behind it. Consultar, or Enter in the number field, runs cargarDocumentos: unchecked
 * filters become -1 or null, AppContext.ReportService.listSentDocuments is called, and the report
 * is kept in resultado to fill both tables. Row selection, reported through SeleccionListener3,
 * enables the per-row actions, and those actions read rows back out of resultado.
 */
package facturacion.cliente;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CreditNote;
import facturacion.ent.Supplier2;
import reutil.Sucursal;
import reutil.UtilFechas;
import reutil.Periodo;
import reutil.Fecha;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * The dialog is its own action, item and mouse listener. Every control registers this, and the
 * handlers below dispatch on the event source by identity, so a new control needs both a
 * registration and a matching branch.
 */
public class EnviosOtrosContribuyentesDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Filter values chosen through the pickers. cargarDocumentos reads each one only when its
     * checkbox is checked, and the toggle handlers uncheck any box whose field is still null.
     */
    private Client cliente;
    private Supplier2 proveedor;
    /**
     * periodoEnvio gets a default in the constructor, while periodoEmision stays null until the
     * user picks one.
     */
    private Periodo periodoEnvio;
    private Periodo periodoEmision;
    private Sucursal sucursal; // no disponible aun

    private Vector filas = new Vector();
    /**
     * Report from the last successful query, null until one succeeds; a failed query leaves the
     * previous report in place. Export and every row lookup read it, using row indices of
     * tablaDocumentos, which is filled from this same report.
     */
    private Informe resultado;
    private javax.swing.JButton btnBuscarCliente;
    private javax.swing.JButton btnConsultar;
    private javax.swing.JButton btnExportar;
    private javax.swing.ButtonGroup grupoAcuseRecibo;
    private javax.swing.ButtonGroup grupoAcuseXml;
    private javax.swing.JButton btnPeriodoEmision;
    private javax.swing.JButton btnPeriodoEnvio;
    private javax.swing.JButton btnProveedor;
    private javax.swing.JButton btnSucursal;
    private javax.swing.JButton btnVerRespuestas;
    private javax.swing.JComboBox cmbOrdenamiento;
    private javax.swing.JCheckBox chkCliente;
    private javax.swing.JCheckBox chkNumeroDocumento;
    private javax.swing.JCheckBox chkPeriodoEmision;
    private javax.swing.JCheckBox chkPeriodoEnvio;
    private javax.swing.JCheckBox chkProveedor;
    private javax.swing.JCheckBox chkSucursal;
    private javax.swing.JLabel lblOrdenamiento;
    private javax.swing.JLabel lblReciboMercaderias;
    private javax.swing.JLabel lblArchivoValido;
    private javax.swing.JLabel lblAcuseXml;
    private javax.swing.JLabel lblAcuseRecibo;
    private javax.swing.JLabel lblAceptacionComercial;
    private javax.swing.JPanel panelPrincipal;
    private javax.swing.JPanel panelOpciones;
    private javax.swing.JPanel panelDocumentos;
    private javax.swing.JPanel panelBotonesOpciones;
    private javax.swing.JPanel panelFiltros;
    private javax.swing.JPanel panelIzquierdo;
    private javax.swing.JScrollPane scrollTotales;
    private javax.swing.JScrollPane scrollFiltros;
    private javax.swing.JPanel panelBotonesDocumentos;
    private javax.swing.JRadioButton rbAceptacionPendiente;
    private javax.swing.JRadioButton rbAceptacionOk;
    private javax.swing.JRadioButton rbAceptacionRechazado;
    private javax.swing.JRadioButton rbAceptacionTodos;
    private javax.swing.ButtonGroup grupoAceptacion;
    private javax.swing.JRadioButton rbAcuseReciboOk;
    private javax.swing.JRadioButton rbAcuseReciboPendiente;
    private javax.swing.JRadioButton rbAcuseReciboTodos;
    private javax.swing.JRadioButton rbAcuseXmlOk;
    private javax.swing.JRadioButton rbAcuseXmlRechazado;
    private javax.swing.JRadioButton rbAcuseXmlTodos;
    private javax.swing.JScrollPane scrollDocumentos;
    private javax.swing.JTable tablaDocumentos;
    private javax.swing.JTable tablaTotales;
    private javax.swing.JTextField txtCliente;
    private javax.swing.JTextField txtNumeroDocumento;
    private javax.swing.JTextField txtPeriodoEmision;
    private javax.swing.JTextField txtPeriodoEnvio;
    private javax.swing.JTextField txtProveedor;
    private javax.swing.JTextField txtSucursal;

    /**
     * Builds the components, hides the supplier and branch filters, preselects a default send
     * period, then sets up selection tracking and shows the window.
     */
    public EnviosOtrosContribuyentesDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // The supplier and branch controls are built but hidden, so the user cannot toggle those
        // filters or open their pickers from this dialog.
        chkProveedor.setVisible(false);
        txtProveedor.setVisible(false);
        btnProveedor.setVisible(false);
        chkSucursal.setVisible(false);
        txtSucursal.setVisible(false);
        btnSucursal.setVisible(false);

        // The default send period starts at the date UtilFechas.sumarMeses returns for -4 months,
        // with its day field forced to 1, and ends today.
        Fecha inicio = UtilFechas.sumarMeses(new Fecha(), -4);
        inicio.dia = 1;
        periodoEnvio = new Periodo(inicio, new Fecha());
        txtPeriodoEnvio.setText("" + periodoEnvio);
        // This must come after periodoEnvio is set: checking the box fires onPeriodoEnvioToggled,
        // which would uncheck it again if the period were still null.
        chkPeriodoEnvio.setSelected(true);
        // Keeps the buttons in step with later selection changes. The actualizarBotones call below
        // sets their first state: Exportar off because resultado is null, and ver respuestas off
        // because the table has no rows.
        tablaDocumentos.getSelectionModel().addListSelectionListener(new SeleccionListener3(this));
        actualizarBotones();
        txtNumeroDocumento.requestFocus();
        UtilI.showWindow(this, 1020, -1);
    }

    /**
     * Exportar needs a report and ver respuestas needs a selected row. This runs after each query,
     * each period pick and each settled selection change, and it is package-private so
     * SeleccionListener3 can call it.
     */
    final void actualizarBotones() {
        btnExportar.setEnabled(resultado != null);
        int rc = tablaDocumentos.getSelectedRow();
        btnVerRespuestas.setEnabled(rc != -1);
    }

    /**
     * Lays out an options panel on top, with filters and query buttons on the left and the totals
     * table on the right, and the documents table with its own button row below. Both tables start
     * with empty models; their columns come from the report when a query fills them.
     */
    private void initComponents() {
        grupoAcuseRecibo = new ButtonGroup();
        grupoAceptacion = new ButtonGroup();
        grupoAcuseXml = new ButtonGroup();
        panelPrincipal = new JPanel();
        panelOpciones = new JPanel();
        scrollTotales = new JScrollPane();
        tablaTotales = new JTable();
        panelIzquierdo = new JPanel();
        scrollFiltros = new JScrollPane();
        panelFiltros = new JPanel();
        btnProveedor = new JButton();
        txtProveedor = new JTextField();
        chkProveedor = new JCheckBox();
        lblOrdenamiento = new JLabel();
        cmbOrdenamiento = new JComboBox<>();
        chkSucursal = new JCheckBox();
        txtSucursal = new JTextField();
        btnSucursal = new JButton();
        lblAcuseXml = new JLabel();
        lblAcuseRecibo = new JLabel();
        rbAcuseXmlOk = new JRadioButton();
        rbAcuseXmlRechazado = new JRadioButton();
        rbAcuseXmlTodos = new JRadioButton();
        rbAcuseReciboOk = new JRadioButton();
        rbAcuseReciboPendiente = new JRadioButton();
        rbAcuseReciboTodos = new JRadioButton();
        lblAceptacionComercial = new JLabel();
        rbAceptacionOk = new JRadioButton();
        rbAceptacionRechazado = new JRadioButton();
        rbAceptacionTodos = new JRadioButton();
        lblReciboMercaderias = new JLabel();
        lblArchivoValido = new JLabel();
        rbAceptacionPendiente = new JRadioButton();
        chkPeriodoEnvio = new JCheckBox();
        chkPeriodoEmision = new JCheckBox();
        txtPeriodoEmision = new JTextField();
        txtPeriodoEnvio = new JTextField();
        btnPeriodoEnvio = new JButton();
        btnPeriodoEmision = new JButton();
        chkCliente = new JCheckBox();
        txtCliente = new JTextField();
        btnBuscarCliente = new JButton();
        chkNumeroDocumento = new JCheckBox();
        txtNumeroDocumento = new JTextField();
        panelBotonesOpciones = new JPanel();
        btnConsultar = new JButton();
        btnExportar = new JButton();
        panelDocumentos = new JPanel();
        scrollDocumentos = new JScrollPane();
        tablaDocumentos = new JTable();
        panelBotonesDocumentos = new JPanel();
        btnVerRespuestas = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Documentos Tributarios Enviados a Otros Contribuyentes y Respuestas obtenidas");
        panelPrincipal.setPreferredSize(new java.awt.Dimension(770, 510));
        panelPrincipal.setLayout(new java.awt.BorderLayout());

        panelOpciones.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        panelOpciones.setMinimumSize(new java.awt.Dimension(516, 175));
        panelOpciones.setPreferredSize(new java.awt.Dimension(493, 275));
        panelOpciones.setLayout(new java.awt.BorderLayout());

        scrollTotales.setPreferredSize(new java.awt.Dimension(240, 402));
        tablaTotales.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                new String [] {

                }
        ));
        scrollTotales.setViewportView(tablaTotales);

        panelOpciones.add(scrollTotales, java.awt.BorderLayout.EAST);

        panelIzquierdo.setLayout(new java.awt.BorderLayout());

        scrollFiltros.setBorder(null);
        scrollFiltros.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        panelFiltros.setPreferredSize(new java.awt.Dimension(515, 202));
        // Filters sit at fixed pixel positions under AbsoluteLayout. Nothing reflows, so a new
        // control needs its own coordinates.
        panelFiltros.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        btnProveedor.setText("...");
        btnProveedor.addActionListener(this);

        panelFiltros.add(btnProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 63, -1, -1));

        txtProveedor.setEditable(false);
        panelFiltros.add(txtProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 45, 45, -1));

        chkProveedor.setText("Proveedor");
        chkProveedor.addItemListener(this);
        panelFiltros.add(chkProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 9, -1, -1));

        lblOrdenamiento.setText("Ordenamiento");
        panelFiltros.add(lblOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        // The selected index, not the label, is sent to listSentDocuments as the ordering.
        // Reordering these entries changes which ordering each label requests.
        cmbOrdenamiento.setModel(new DefaultComboBoxModel<>(new String[] {"N\u00b0Env\u00edo", "Tipo Doc->N\u00famero", "Fecha Doc->Tipo Doc->N\u00famero"}));
        panelFiltros.add(cmbOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 9, 216, -1));

        chkSucursal.setText("Sucursal");
        chkSucursal.addItemListener(this);
        panelFiltros.add(chkSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 9, -1, -1));

        txtSucursal.setEditable(false);
        panelFiltros.add(txtSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 36, 36, -1));

        btnSucursal.setText("...");
        btnSucursal.addActionListener(this);

        panelFiltros.add(btnSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(486, 36, -1, -1));

        lblAcuseXml.setText("Acuse XML correcto");
        panelFiltros.add(lblAcuseXml, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 148, -1, -1));

        lblAcuseRecibo.setText("Acuse recibo 19.983");
        panelFiltros.add(lblAcuseRecibo, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 175, -1, -1));

        grupoAcuseXml.add(rbAcuseXmlOk);
        rbAcuseXmlOk.setText("OK");
        panelFiltros.add(rbAcuseXmlOk, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, -1, -1));

        grupoAcuseXml.add(rbAcuseXmlRechazado);
        rbAcuseXmlRechazado.setText("Rechazado");
        panelFiltros.add(rbAcuseXmlRechazado, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 144, -1, -1));

        grupoAcuseXml.add(rbAcuseXmlTodos);
        rbAcuseXmlTodos.setSelected(true);
        rbAcuseXmlTodos.setText("todos");
        panelFiltros.add(rbAcuseXmlTodos, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 144, -1, -1));

        grupoAcuseRecibo.add(rbAcuseReciboOk);
        rbAcuseReciboOk.setText("OK");
        panelFiltros.add(rbAcuseReciboOk, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 171, -1, -1));

        grupoAcuseRecibo.add(rbAcuseReciboPendiente);
        rbAcuseReciboPendiente.setText("Pendiente");
        panelFiltros.add(rbAcuseReciboPendiente, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 171, -1, -1));

        grupoAcuseRecibo.add(rbAcuseReciboTodos);
        rbAcuseReciboTodos.setSelected(true);
        rbAcuseReciboTodos.setText("todos");
        panelFiltros.add(rbAcuseReciboTodos, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 171, -1, -1));

        lblAceptacionComercial.setText("Aceptaci\u00f3n comercial");
        panelFiltros.add(lblAceptacionComercial, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 202, -1, -1));

        grupoAceptacion.add(rbAceptacionOk);
        rbAceptacionOk.setText("OK");
        panelFiltros.add(rbAceptacionOk, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 198, -1, -1));

        grupoAceptacion.add(rbAceptacionRechazado);
        rbAceptacionRechazado.setText("Rechazado");
        panelFiltros.add(rbAceptacionRechazado, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 198, -1, -1));

        grupoAceptacion.add(rbAceptacionTodos);
        rbAceptacionTodos.setSelected(true);
        rbAceptacionTodos.setText("todos");
        panelFiltros.add(rbAceptacionTodos, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 198, -1, -1));

        lblReciboMercaderias.setText("<-<- (recibo de mercader\u00edas)");
        panelFiltros.add(lblReciboMercaderias, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 175, -1, -1));

        lblArchivoValido.setText("<-<- (archivo t\u00e9cnicamente v\u00e1lido)");
        panelFiltros.add(lblArchivoValido, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 149, -1, -1));

        // The acceptance group has a fourth choice; its pendiente flag is sent to the service
        // separately from OK and Rechazado.
        grupoAceptacion.add(rbAceptacionPendiente);
        rbAceptacionPendiente.setText("pendiente");
        panelFiltros.add(rbAceptacionPendiente, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 198, -1, -1));

        chkPeriodoEnvio.setText("Per\u00edodo Env\u00edo");
        chkPeriodoEnvio.addItemListener(this);
        panelFiltros.add(chkPeriodoEnvio, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        chkPeriodoEmision.setText("Per\u00edodo Emisi\u00f3n DTE");
        chkPeriodoEmision.addItemListener(this);
        panelFiltros.add(chkPeriodoEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        txtPeriodoEmision.setEditable(false);
        panelFiltros.add(txtPeriodoEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 63, 171, -1));

        txtPeriodoEnvio.setEditable(false);
        panelFiltros.add(txtPeriodoEnvio, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 36, 171, -1));

        btnPeriodoEnvio.setText("...");
        btnPeriodoEnvio.addActionListener(this);

        panelFiltros.add(btnPeriodoEnvio, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 36, -1, -1));

        btnPeriodoEmision.setText("...");
        btnPeriodoEmision.addActionListener(this);

        panelFiltros.add(btnPeriodoEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 63, -1, -1));

        chkCliente.setText("Cliente");
        chkCliente.addItemListener(this);
        panelFiltros.add(chkCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        txtCliente.setEditable(false);
        panelFiltros.add(txtCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 90, 252, -1));

        btnBuscarCliente.setText("...");
        btnBuscarCliente.addActionListener(this);

        panelFiltros.add(btnBuscarCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 90, -1, -1));

        // The box is checked before its item listener is added, so no focus request fires during
        // construction. The number filter starts on, but an empty field still means no number
        // filter.
        chkNumeroDocumento.setSelected(true);
        chkNumeroDocumento.setText("N\u00b0Documento");
        chkNumeroDocumento.addItemListener(this);
        panelFiltros.add(chkNumeroDocumento, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        // Pressing Enter in the number field runs the query directly, without pressing Consultar.
        txtNumeroDocumento.addActionListener(this);
        panelFiltros.add(txtNumeroDocumento, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 117, 117, -1));

        scrollFiltros.setViewportView(panelFiltros);

        panelIzquierdo.add(scrollFiltros, java.awt.BorderLayout.CENTER);

        panelBotonesOpciones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        btnConsultar.setText("Consultar");
        btnConsultar.addActionListener(this);

        panelBotonesOpciones.add(btnConsultar);

        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);

        panelBotonesOpciones.add(btnExportar);

        panelIzquierdo.add(panelBotonesOpciones, java.awt.BorderLayout.SOUTH);

        panelOpciones.add(panelIzquierdo, java.awt.BorderLayout.WEST);

        panelPrincipal.add(panelOpciones, java.awt.BorderLayout.NORTH);

        panelDocumentos.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Documentos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        panelDocumentos.setLayout(new java.awt.BorderLayout());

        tablaDocumentos.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                new String [] {

                }
        ));
        // Several rows may be selected at once. obtenerDocumentosSeleccionados collects all of
        // them, but double-click and ver respuestas each act on one.
        tablaDocumentos.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        tablaDocumentos.addMouseListener(this);
        scrollDocumentos.setViewportView(tablaDocumentos);

        panelDocumentos.add(scrollDocumentos, java.awt.BorderLayout.CENTER);

        panelBotonesDocumentos.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 2));

        btnVerRespuestas.setText("ver respuestas");
        btnVerRespuestas.addActionListener(this);

        panelBotonesDocumentos.add(btnVerRespuestas);

        panelDocumentos.add(panelBotonesDocumentos, java.awt.BorderLayout.SOUTH);

        panelPrincipal.add(panelDocumentos, java.awt.BorderLayout.CENTER);

        getContentPane().add(panelPrincipal, java.awt.BorderLayout.CENTER);

        pack();
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        if (evt.getSource() == btnProveedor) {
            seleccionarProveedor(evt);
        }
        else if (evt.getSource() == btnSucursal) {
            mostrarSucursalNoDisponible(evt);
        }
        else if (evt.getSource() == btnPeriodoEnvio) {
            seleccionarPeriodoEnvio(evt);
        }
        else if (evt.getSource() == btnPeriodoEmision) {
            seleccionarPeriodoEmision(evt);
        }
        else if (evt.getSource() == btnBuscarCliente) {
            seleccionarCliente(evt);
        }
        else if (evt.getSource() == btnConsultar) {
            onConsultar(evt);
        }
        else if (evt.getSource() == btnExportar) {
            exportarHtml(evt);
        }
        else if (evt.getSource() == btnVerRespuestas) {
            verRespuestas(evt);
        }
        else if (evt.getSource() == txtNumeroDocumento) {
            onNumeroDocumentoEnter(evt);
        }
    }

    @Override
    public void itemStateChanged(java.awt.event.ItemEvent evt) {
        if (evt.getSource() == chkProveedor) {
            onProveedorToggled(evt);
        }
        else if (evt.getSource() == chkSucursal) {
            onSucursalToggled(evt);
        }
        else if (evt.getSource() == chkPeriodoEnvio) {
            onPeriodoEnvioToggled(evt);
        }
        else if (evt.getSource() == chkPeriodoEmision) {
            onPeriodoEmisionToggled(evt);
        }
        else if (evt.getSource() == chkCliente) {
            onClienteToggled(evt);
        }
        else if (evt.getSource() == chkNumeroDocumento) {
            onNumeroDocumentoToggled(evt);
        }
    }

    @Override
    public void mouseClicked(java.awt.event.MouseEvent evt) {
        if (evt.getSource() == tablaDocumentos) {
            onDocumentoDobleClic(evt);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Acts only on a double click with a row selected; getSelectedRow gives the lowest selected
     * index. Opens the record for column 5 of that row, read as a long, and the row's "tipoDoc"
     * extra value.
     */
    private void onDocumentoDobleClic(java.awt.event.MouseEvent evt) {
        int rc = tablaDocumentos.getSelectedRow();
        if (evt.getClickCount() == 2 && rc != -1) {
            InvoiceHelper.openRecordDialog(this, false, resultado.getLong(rc, 5),
                    resultado.getExtraInt(rc, "tipoDoc").intValue());
        }
    }

    /**
     * Reachable only with resultado set, since Exportar stays disabled until a query succeeds. Any
     * exception is shown in a dialog instead of being thrown.
     */
    private void exportarHtml(java.awt.event.ActionEvent evt) {
        try {
            resultado.exportar(this, "Informe_ListadoEnviosAOtrosContrib.html");
        }
        catch (Exception e) {
            UtilI.showError(this, e);
        }
    }

    /**
     * Unchecks the box while no supplier is chosen, so cargarDocumentos never reads proveedor.id
     * from null.
     */
    private void onProveedorToggled(java.awt.event.ItemEvent evt) {
        if (proveedor == null)
            chkProveedor.setSelected(false);
    }

    private void onConsultar(java.awt.event.ActionEvent evt) {
        consultar();
    }

    /**
     * Always passes true, so every new query scrolls the documents list back to the top.
     */
    private void consultar() {
        cargarDocumentos(true);
    }

    /**
     * irInicio decides whether the documents list scrolls to the top after refilling.
     */
    private void cargarDocumentos(boolean irInicio) {
        UtilI.commitEdits(this);
        // -1 and null mean "no filter" in the service call. Each is replaced only when its box is
        // checked, and the toggle handlers allow that only with a value set, so the field reads
        // below do not meet null.
        int idCliente = -1;
        int idProveedor = -1;
        Periodo pe = null;
        Periodo pd = null;

        if (chkCliente.isSelected()) {
            idCliente = cliente.id;
        }
        if (chkProveedor.isSelected()) {
            idProveedor = proveedor.id;
        }
        if (chkPeriodoEnvio.isSelected()) {
            pe = periodoEnvio;
        }
        if (chkPeriodoEmision.isSelected()) {
            pd = periodoEmision;
        }
        // sucursal stays null here, so onSucursalToggled keeps chkSucursal off and idSucursal
        // stays -1.
        int idSucursal = -1;
        if (chkSucursal.isSelected()) {
            idSucursal = sucursal.id;
        }

        Vector advancedFilters = null;
        long nroDoc = -1;
        // The number is validated only when the box is on and the text is non-empty. For example,
        // the box on with an empty field sends nroDoc -1, the same as the box off. If
        // Validador.esLong rejects the text, the query is abandoned with focus on the field and
        // resultado unchanged.
        if (chkNumeroDocumento.isSelected() && (txtNumeroDocumento.getText().length() > 0)) {
            if (!Validador.esLong(txtNumeroDocumento.getText(), 1L)) {
                UtilI.showError(this, "Indique correcto número de documento");
                txtNumeroDocumento.requestFocus();
                return;
            }
            nroDoc = UtilI.getLong(txtNumeroDocumento);
        }

        // If the service throws, the error is shown and the method returns before any table
        // changes, so both tables keep showing the previous report.
        try {

            // Argument order matters. The radio flags go in group order: XML OK and Rechazado;
            // receipt OK, a fixed false and Pendiente; acceptance OK, Rechazado and pendiente; and
            // a final fixed false. No control in this dialog sets either fixed false.
            resultado = AppContext.ReportService.listSentDocuments(AppContext.Session, cmbOrdenamiento.getSelectedIndex(),
                    pe, pd, idSucursal, idCliente, idProveedor, nroDoc, advancedFilters,
                    rbAcuseXmlOk.isSelected(), rbAcuseXmlRechazado.isSelected(),
                    rbAcuseReciboOk.isSelected(), false, rbAcuseReciboPendiente.isSelected(),
                    rbAceptacionOk.isSelected(), rbAceptacionRechazado.isSelected(),
                    rbAceptacionPendiente.isSelected(), false);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // Each call removes whatever is currently the last column, so three calls drop the three
        // trailing columns. Columns at the front, including column 5 read by the row lookups, keep
        // their indices.
        resultado.eliminarColumna(resultado.getNCols() - 1, true);
        resultado.eliminarColumna(resultado.getNCols() - 1, true);
        resultado.eliminarColumna(resultado.getNCols() - 1, true);
        // Thirteen widths in column order, passed to UtilI.fillTable with 740. Keep them in step
        // with the columns that remain after the trim.
        int[] widths = {9, 14, 15, 8, 10, 9,  4, 18, 11, 9,   6, 8, 8};
        UtilI.fillTable(tablaDocumentos, widths, resultado, 740);

        if (irInicio) {
            UtilI.scrollToTop(scrollDocumentos);
        }

        // The totals table is filled from the report's own totals, with two widths for its
        // columns.
        int[] widths2 = {60, 40};
        UtilI.fillTable(tablaTotales, widths2, resultado.getInfTotales());
        // Enables Exportar now that resultado holds a report.
        actualizarBotones();
    }

    /**
     * A null result means the picker was cancelled, so the previous supplier and box state stay as
     * they were. The field is set before the box is checked, so onProveedorToggled sees a value
     * and keeps the box on.
     */
    private void seleccionarProveedor(java.awt.event.ActionEvent evt) {
        SupplierSelectDialog dlg = new SupplierSelectDialog(this, true);
        if (dlg.getSelected() == null)
            return;
        proveedor = (Supplier2) dlg.getSelected();
        txtProveedor.setText(proveedor.name);
        chkProveedor.setSelected(true);
    }

    /**
     * While sucursal is null the box cannot stay checked, which keeps cargarDocumentos from
     * reading sucursal.id.
     */
    private void onSucursalToggled(java.awt.event.ItemEvent evt) {
        if (sucursal == null)
            chkSucursal.setSelected(false);
    }

    private void mostrarSucursalNoDisponible(java.awt.event.ActionEvent evt) {
        UtilI.showMessage(this, "Por ahora no se puede filtrar por sucursal");
    }

    /**
     * Same rule as the other filters: a checked period box always has a period behind it.
     */
    private void onPeriodoEnvioToggled(java.awt.event.ItemEvent evt) {
        if (periodoEnvio == null)
            chkPeriodoEnvio.setSelected(false);
    }

    private void onPeriodoEmisionToggled(java.awt.event.ItemEvent evt) {
        if (periodoEmision == null)
            chkPeriodoEmision.setSelected(false);
    }

    /**
     * Opens the period picker seeded with the current send period; a null result means it was
     * cancelled and nothing changes. The field is set before the box is checked, for the reason
     * given in onPeriodoEnvioToggled.
     */
    private void seleccionarPeriodoEnvio(java.awt.event.ActionEvent evt) {
        VObtPeriodo dlgPeriodo = new VObtPeriodo(this, null, periodoEnvio);
        if (dlgPeriodo.get() == null) {
            return;
        }
        periodoEnvio = dlgPeriodo.get();
        txtPeriodoEnvio.setText("" + periodoEnvio);
        chkPeriodoEnvio.setSelected(true);
        actualizarBotones();
    }

    /**
     * Works like seleccionarPeriodoEmision's send-period twin, but its first call seeds the picker
     * with null, because periodoEmision has no default.
     */
    private void seleccionarPeriodoEmision(java.awt.event.ActionEvent evt) {
        VObtPeriodo dlgPeriodo = new VObtPeriodo(this, null, periodoEmision);
        if (dlgPeriodo.get() == null) {
            return;
        }
        periodoEmision = dlgPeriodo.get();
        txtPeriodoEmision.setText("" + periodoEmision);
        chkPeriodoEmision.setSelected(true);
        actualizarBotones();
    }

    private void onClienteToggled(java.awt.event.ItemEvent evt) {
        if (cliente == null)
            chkCliente.setSelected(false);
    }

    /**
     * A null result keeps the previous client. The field is set before chkCliente is checked, so
     * onClienteToggled does not undo the check.
     */
    private void seleccionarCliente(java.awt.event.ActionEvent evt) {

        ClientSelectDialog dialogoCli = new ClientSelectDialog(this, true);
        if (dialogoCli.getResult() == null)
            return;
        cliente = (Client) dialogoCli.getResult();
        txtCliente.setText(cliente.name);
        chkCliente.setSelected(true);
    }

    /**
     * Returns early with no selection. Otherwise it builds entries for every selected row but
     * opens responses only for the first; the cast relies on obtenerDocumentosSeleccionados
     * building CreditNote objects.
     */
    private void verRespuestas(java.awt.event.ActionEvent evt) {
        int rc = tablaDocumentos.getSelectedRow();
        if (rc == -1) {
            return;
        }
        CreditNote documento = (CreditNote) obtenerDocumentosSeleccionados().get(0);
        new ConsultaRespuestasDialogo(this, false, documento);
    }

    private void onNumeroDocumentoEnter(java.awt.event.ActionEvent evt) {
        consultar();
    }

    /**
     * Checking the box moves focus to the number field. Unchecking does nothing: the text is kept,
     * but cargarDocumentos ignores it.
     */
    private void onNumeroDocumentoToggled(java.awt.event.ItemEvent evt) {
        if (chkNumeroDocumento.isSelected())
            txtNumeroDocumento.requestFocus();
    }

    /**
     * Builds one CreditNote per selected row from the number in column 5 and the "tipoDoc" and
     * "idDocV" columns of resultado. Returns an empty Vector when nothing is selected.
     */
    private Vector obtenerDocumentosSeleccionados() {
        Vector v = new Vector();
        int[] iRows = UtilI.getSelectedRows(tablaDocumentos);
        for (int i = 0; i < iRows.length; i++) {
            int row = iRows[i];
            CreditNote sFact = new CreditNote();
            sFact.number = resultado.getInt(row, 5);
            sFact.docType = resultado.getExtraInt(row, "tipoDoc");
            sFact.documentId = resultado.getExtraInt(row, "idDocV");
            v.add(sFact);
        }
        return v;
    }
}
