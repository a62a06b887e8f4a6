/*
 * Swing dialog that shows one stock exit voucher fetched through AppContext.CatalogService. It
 * lets the user annul the voucher, change its date, title, notes and two employee links, renumber
 * it, preview or print it, export it to PDF for email, open its linked client or supplier
 * document, and view it valued at current cost. After construction, user actions enter through
 * actionPerformed, keyPressed, mouseClicked and mousePressed, which route by event source to
 * private handlers sharing the fields vale, docRelacionado and modo. cargarVale replaces the
 * voucher and calls mostrarDatos to fill the form. Each handler that changes modo ends by calling
 * actualizarBotones so the enabled controls match mode, voucher state and permissions. Edits are
 * written straight into vale and reach the server only through guardar.
 */
package facturacion.cliente;

import java.awt.event.KeyEvent;
import java.io.File;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JOptionPane;

import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Invoice;
import facturacion.ent.ValeSalida;
import facturacion.ent.VoucherDetail;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.VInfoTabla;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog implements the three listener interfaces itself, so every component registers this
 * same object, and the handlers below tell the sources apart by identity.
 */
public class ValeSalidaDialog extends javax.swing.JDialog implements java.awt.event.ActionListener, java.awt.event.KeyListener, java.awt.event.MouseListener{

    // 1: crear, 2: consultar, 3: preview, 4: editar
    private int modo;
    /**
     * Voucher on screen. The numbered constructor leaves it null until a load succeeds. Edit
     * handlers write into it directly, so unsaved changes live only here until guardar sends them
     * or cancelar reloads the voucher.
     */
    private ValeSalida vale;
    /**
     * Client or supplier document linked to vale, fetched by cargarVale only when the voucher
     * carries a client or supplier document id above zero. Otherwise it is null, which keeps
     * btnVerDocumento disabled.
     */
    private facturacion.ent.RelatedDocument docRelacionado;
    private javax.swing.JButton btnAnular;
    private javax.swing.JButton btnBuscarBodeguero;
    private javax.swing.JButton btnBuscar;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnCambiarDocumento;
    private javax.swing.JButton btnGuardar;
    private javax.swing.JButton btnImprimir;
    private javax.swing.JButton btnMenu;
    private javax.swing.JButton btnModificar;
    private javax.swing.JButton btnPreview;
    private javax.swing.JButton btnBuscarRetiro;
    private javax.swing.JButton btnLimpiarBodeguero;
    private javax.swing.JButton btnLimpiarRetiro;
    private javax.swing.JButton btnMenuRevisiones;
    private javax.swing.JButton btnVerDocumento;
    private javax.swing.JLabel lblNumero;
    private javax.swing.JLabel lblFechaUltRevision;
    private javax.swing.JLabel lblFecha;
    private javax.swing.JLabel lblFechaDoc;
    private javax.swing.JLabel lblQuienRetira;
    private javax.swing.JLabel lblTitulo;
    private javax.swing.JLabel lblUsuario;
    private javax.swing.JLabel lblTipoNumero;
    private javax.swing.JLabel lblFechaRegistro;
    private javax.swing.JLabel lblNumRevision;
    private javax.swing.JPanel panelDatos;
    private javax.swing.JPanel panelBotones;
    private javax.swing.JPanel panelPrincipal;
    private javax.swing.JPanel panelDetalles;
    private javax.swing.JPanel panelObservaciones;
    private javax.swing.JPanel panelDocEliminado;
    private javax.swing.JPanel panelDocExiste;
    private javax.swing.JScrollPane scrollObservaciones;
    private javax.swing.JTabbedPane tabs;
    private javax.swing.JLabel lblBodeguero;
    /**
     * Its text switches between Cliente and Proveedor in mostrarDatos, depending on which id the
     * linked document carries.
     */
    private javax.swing.JLabel lblClienteProveedor;
    private javax.swing.JMenuItem itemAgregarRevision;
    private javax.swing.JMenuItem itemEnviarEmail;
    private javax.swing.JMenuItem itemCorregirNumero;
    private javax.swing.JMenuItem itemVerRevisiones;
    private javax.swing.JMenuItem itemVerValorizado;
    /**
     * Card container with one card for an existing linked document and one holding the text of a
     * deleted one; mostrarDatos picks the card by name.
     */
    private javax.swing.JPanel panelDocRelacionado;
    private javax.swing.JPanel panelMasDatos;
    private javax.swing.JPanel panelTabMasDatos;
    private javax.swing.JPopupMenu menuPrincipal;
    private javax.swing.JPopupMenu menuRevisiones;
    private javax.swing.JScrollPane scrollDetalle;
    private javax.swing.JTable tablaDetalles;
    private javax.swing.JTextField txtBodeguero;
    private javax.swing.JTextField txtClienteProveedor;
    private javax.swing.JTextField txtDocEliminado;
    private javax.swing.JTextField txtFechaRegistro;
    private javax.swing.JTextField txtFechaUltRevision;
    /**
     * Read-only, yet it has this dialog as action listener; its events go to
     * alCambiarDocRelacionado, which has an empty body.
     */
    private javax.swing.JTextField txtFechaDoc;
    private javax.swing.JTextField txtFecha;
    private javax.swing.JTextField txtTipoNumeroDoc;
    private javax.swing.JTextField txtNumRevision;
    private javax.swing.JTextField txtNumero;
    private javax.swing.JTextArea txtObservaciones;
    private javax.swing.JTextField txtQuienRetira;
    private javax.swing.JTextField txtTitulo;
    private javax.swing.JTextField txtUsuario;

    /** Creates new form ValeSalidaDialog */
    public ValeSalidaDialog(javax.swing.JFrame parent, boolean modal) {
        super(parent, modal);
        inicializar(-1);
    }

    /**
     * Opens the voucher with the given number. If loading fails, the dialog still appears in mode
     * 1 with vale null and only Buscar enabled.
     */
    public ValeSalidaDialog(javax.swing.JDialog parent, boolean modal,long numero) {
        super(parent, modal);
        inicializar(numero);
    }

    /**
     * Builds the components, sets the starting mode and loads data, with -1 meaning no number. The
     * window is shown last, so the evaluation-version exit before showWindow leaves a disposed
     * dialog that never appears.
     */
    private void inicializar(long numero){
        crearComponentes();

        // ocultando la corrección del número
        itemCorregirNumero.setVisible(false);

        // ponemos los tabs con el mismo tamaño
        UtilI.centerPanel(panelMasDatos, panelTabMasDatos);

        // cargando...
        if(numero==-1){
            // Empty voucher so the handlers have an object to read while nothing is loaded yet;
            // buscar then tries to replace it.
            vale = new ValeSalida();
            modo = 1;
            actualizarBotones();
            // pedimos el número del vale a cargar

            buscar(null);
        }
        else{
            // **** VERSION DE PRUEBA
            if(UtilI.versionEvaluacion){
                UtilI.showMessage(this, "En versión de evaluación no puede revisar vale de salida");
                // Returning here skips showWindow, so in the evaluation version the dialog is
                // released without being shown.
                dispose();
                return;
            }

            // Mode 2 (consult) only when the voucher loaded; otherwise mode 1 with vale still
            // null.
            if(cargarVale(numero)){
                modo = 2;
            }
            else modo = 1;

            // Must run after modo is set, since every flag it computes depends on the mode.
            actualizarBotones();
        }


        // poniendo la ventana al centro de la pantalla
        UtilI.showWindow(this);
    }

    /**
     * Recomputes every enabled and editable flag in layers. Mode rules come first. An annulled
     * voucher (estado 1) then switches off modify, preview, print and annul. Permission checks can
     * only switch things off further, so the order of these blocks matters. Every vale access in
     * the mode rules sits behind a mode test, which lets this run while vale is still null in mode
     * 1.
     */
    private void actualizarBotones(){
        btnCancelar.setEnabled(modo == 4);
        btnBuscar.setEnabled(modo == 2 || modo == 1);
        btnPreview.setEnabled(modo == 2);
        btnImprimir.setEnabled(modo == 2);
        btnModificar.setEnabled(modo == 2);
        btnGuardar.setEnabled(modo == 4);
        btnAnular.setEnabled(modo == 2);

        // The revision menu needs a loaded voucher with estado 0. Adding a revision also needs an
        // empty docEliminado, and viewing revisions needs numRevision above 0.
        btnMenuRevisiones.setEnabled(modo == 2 && vale.estado==0);
        itemAgregarRevision.setEnabled(modo == 2 && vale.estado == 0 && vale.docEliminado.length()==0);
        itemVerRevisiones.setEnabled(modo == 2 && vale.numRevision>0);

        btnCambiarDocumento.setEnabled(modo == 4);
        // el botón de ver doc relacionado sólo se habilita si existe algun doc relacionado
        btnVerDocumento.setEnabled((modo == 2 || modo==4) && docRelacionado!=null);
        // The title is editable only while editing and only when vale.tituloFijo() returns false.
        txtTitulo.setEditable(modo==4 && !vale.tituloFijo());
        txtObservaciones.setEditable(modo==4);
        btnMenu.setEnabled(modo==2);
        itemCorregirNumero.setEnabled( modo==2);
        itemEnviarEmail.setEnabled( modo==2 && vale.estado==0);
        itemVerValorizado.setEnabled( modo==2 && vale.estado==0);

        btnBuscarBodeguero.setEnabled(modo==4);
        // The clear buttons are enabled only when an employee id is set; 0 is the value
        // limpiarBodeguero and limpiarRetiro write for none.
        btnLimpiarBodeguero.setEnabled(modo==4 && vale.idBodeguero!=0);
        btnBuscarRetiro.setEnabled(modo==4);
        btnLimpiarRetiro.setEnabled(modo==4 && vale.idQuienRetira!=0);

        // si esta anulado, no puede ni NADA
        if(vale!=null && vale.estado==1){
            btnModificar.setEnabled(false);
            btnPreview.setEnabled(false);
            btnImprimir.setEnabled(false);
            btnAnular.setEnabled(false);
        }

        // **** PERMISOS
        // modificar
        if(modo==2 && !Permiso.ok(590)){
            if(!Permiso.ok(591)||!UtilFechas.esMesActual(vale.date)){
                btnModificar.setEnabled(false);
                itemCorregirNumero.setEnabled(false);

                itemAgregarRevision.setEnabled(false);

                // Anular
                if(0==0)
                    btnAnular.setEnabled(false);
            }
        }
        // The same date rule applies in edit mode, but here it only disables btnBuscarBodeguero.
        if(modo==4 && !Permiso.ok(590)){
            if(!Permiso.ok(591)||!UtilFechas.esMesActual(vale.date))
            btnBuscarBodeguero.setEnabled(false);
        }

        // The valued view additionally requires code 533, whatever the mode.
        if(!Permiso.ok(533))
            itemVerValorizado.setEnabled(false);
    }

    /**
     * Creates and lays out every component at absolute positions and registers this dialog as
     * listener. It sets no data, and it must run before anything touches a component field.
     */
    private void crearComponentes() {//GEN-BEGIN:initComponents
        menuPrincipal = new javax.swing.JPopupMenu();
        itemCorregirNumero = new javax.swing.JMenuItem();
        itemEnviarEmail = new javax.swing.JMenuItem();
        itemVerValorizado = new javax.swing.JMenuItem();
        menuRevisiones = new javax.swing.JPopupMenu();
        itemAgregarRevision = new javax.swing.JMenuItem();
        itemVerRevisiones = new javax.swing.JMenuItem();
        panelPrincipal = new javax.swing.JPanel();
        tabs = new javax.swing.JTabbedPane();
        panelDatos = new javax.swing.JPanel();
        lblNumero = new javax.swing.JLabel();
        txtNumero = new javax.swing.JTextField();
        lblTitulo = new javax.swing.JLabel();
        txtTitulo = new javax.swing.JTextField();
        txtFecha = new javax.swing.JTextField();
        btnCambiarDocumento = new javax.swing.JButton();
        lblFecha = new javax.swing.JLabel();
        panelDetalles = new javax.swing.JPanel();
        scrollDetalle = new javax.swing.JScrollPane();
        tablaDetalles = new javax.swing.JTable();
        panelObservaciones = new javax.swing.JPanel();
        scrollObservaciones = new javax.swing.JScrollPane();
        txtObservaciones = new javax.swing.JTextArea();
        lblNumRevision = new javax.swing.JLabel();
        txtNumRevision = new javax.swing.JTextField();
        btnMenuRevisiones = new javax.swing.JButton();
        panelDocRelacionado = new javax.swing.JPanel();
        panelDocExiste = new javax.swing.JPanel();
        lblFechaDoc = new javax.swing.JLabel();
        lblTipoNumero = new javax.swing.JLabel();
        lblClienteProveedor = new javax.swing.JLabel();
        txtFechaDoc = new javax.swing.JTextField();
        txtTipoNumeroDoc = new javax.swing.JTextField();
        txtClienteProveedor = new javax.swing.JTextField();
        btnVerDocumento = new javax.swing.JButton();
        panelDocEliminado = new javax.swing.JPanel();
        txtDocEliminado = new javax.swing.JTextField();
        panelTabMasDatos = new javax.swing.JPanel();
        panelMasDatos = new javax.swing.JPanel();
        lblBodeguero = new javax.swing.JLabel();
        txtBodeguero = new javax.swing.JTextField();
        btnBuscarBodeguero = new javax.swing.JButton();
        lblUsuario = new javax.swing.JLabel();
        txtUsuario = new javax.swing.JTextField();
        lblQuienRetira = new javax.swing.JLabel();
        txtQuienRetira = new javax.swing.JTextField();
        btnLimpiarBodeguero = new javax.swing.JButton();
        btnBuscarRetiro = new javax.swing.JButton();
        btnLimpiarRetiro = new javax.swing.JButton();
        lblFechaRegistro = new javax.swing.JLabel();
        txtFechaRegistro = new javax.swing.JTextField();
        txtFechaUltRevision = new javax.swing.JTextField();
        lblFechaUltRevision = new javax.swing.JLabel();
        panelBotones = new javax.swing.JPanel();
        btnBuscar = new javax.swing.JButton();
        btnAnular = new javax.swing.JButton();
        btnModificar = new javax.swing.JButton();
        btnGuardar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        btnPreview = new javax.swing.JButton();
        btnImprimir = new javax.swing.JButton();
        btnMenu = new javax.swing.JButton();

        // The items of menuPrincipal and menuRevisiones report to actionPerformed. mousePressed
        // shows the two menus at the pointer.
        itemCorregirNumero.setText("Corregir el número del documento");
        itemCorregirNumero.addActionListener(this);

        menuPrincipal.add(itemCorregirNumero);

        itemEnviarEmail.setText("Enviar por E-mail");
        itemEnviarEmail.addActionListener(this);

        menuPrincipal.add(itemEnviarEmail);

        itemVerValorizado.setText("Ver Valorizado a costo actual");
        itemVerValorizado.addActionListener(this);

        menuPrincipal.add(itemVerValorizado);

        itemAgregarRevision.setText("Agregar Revisión(de detalles del vale)");
        itemAgregarRevision.addActionListener(this);

        menuRevisiones.add(itemAgregarRevision);

        itemVerRevisiones.setText("Ver Revisiones");
        itemVerRevisiones.addActionListener(this);

        menuRevisiones.add(itemVerRevisiones);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Vale de Salida");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelPrincipal.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelDatos.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblNumero.setFont(new java.awt.Font("Tahoma", 1, 12));
        lblNumero.setText("Número");
        panelDatos.add(lblNumero, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        txtNumero.setEditable(false);
        panelDatos.add(txtNumero, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 72, -1));

        lblTitulo.setFont(new java.awt.Font("Tahoma", 1, 12));
        lblTitulo.setText("Título");
        panelDatos.add(lblTitulo, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 9, -1, -1));

        txtTitulo.setEditable(false);
        panelDatos.add(txtTitulo, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 27, 333, -1));

        txtFecha.setEditable(false);
        panelDatos.add(txtFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 81, -1));

        // This button routes to cambiarDocumento, which picks a new date for the voucher.
        btnCambiarDocumento.setText("...");
        btnCambiarDocumento.addActionListener(this);

        panelDatos.add(btnCambiarDocumento, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 27, -1, -1));

        lblFecha.setFont(new java.awt.Font("Tahoma", 1, 12));
        lblFecha.setText("Fecha");
        panelDatos.add(lblFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 9, -1, -1));

        panelDetalles.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        panelDetalles.setLayout(new java.awt.BorderLayout());

        // The table starts with an empty model; llenarTablaDetalles replaces its contents through
        // UtilI.fillTable.
        tablaDetalles.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Key events drive Delete-key removal in mode 3, and mouse events drive double-click
        // opening of a product.
        tablaDetalles.addKeyListener(this);
        tablaDetalles.addMouseListener(this);

        scrollDetalle.setViewportView(tablaDetalles);

        panelDetalles.add(scrollDetalle, "Center");

        panelDatos.add(panelDetalles, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 135, 720, 189));

        panelObservaciones.setBorder(javax.swing.BorderFactory.createTitledBorder("Observaciones"));
        panelObservaciones.setLayout(new java.awt.BorderLayout());

        txtObservaciones.setColumns(20);
        txtObservaciones.setRows(3);
        scrollObservaciones.setViewportView(txtObservaciones);

        panelObservaciones.add(scrollObservaciones, "Center");

        panelDatos.add(panelObservaciones, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 333, 720, 99));

        lblNumRevision.setFont(new java.awt.Font("Tahoma", 1, 12));
        lblNumRevision.setText("N° Revisión");
        panelDatos.add(lblNumRevision, new org.netbeans.lib.awtextra.AbsoluteConstraints(603, 9, -1, -1));

        txtNumRevision.setEditable(false);
        panelDatos.add(txtNumRevision, new org.netbeans.lib.awtextra.AbsoluteConstraints(603, 27, 72, -1));

        btnMenuRevisiones.setText("...");
        // The menu buttons take a MouseListener instead of an ActionListener because the popup
        // needs the click position.
        btnMenuRevisiones.addMouseListener(this);

        panelDatos.add(btnMenuRevisiones, new org.netbeans.lib.awtextra.AbsoluteConstraints(675, 27, -1, -1));

        // The two cards are named cardDocRelExiste and cardDocRelEliminado; mostrarDatos switches
        // between them by these exact strings.
        panelDocRelacionado.setLayout(new java.awt.CardLayout());

        panelDocExiste.setBorder(javax.swing.BorderFactory.createTitledBorder("Doc. relacionado"));
        panelDocExiste.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblFechaDoc.setText("Fecha");
        panelDocExiste.add(lblFechaDoc, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 18, -1, -1));

        lblTipoNumero.setText("Tipo y Número");
        panelDocExiste.add(lblTipoNumero, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        lblClienteProveedor.setText("Cliente");
        panelDocExiste.add(lblClienteProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 18, -1, -1));

        txtFechaDoc.setEditable(false);
        txtFechaDoc.addActionListener(this);

        panelDocExiste.add(txtFechaDoc, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 36, 81, -1));

        txtTipoNumeroDoc.setEditable(false);
        panelDocExiste.add(txtTipoNumeroDoc, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 117, -1));

        txtClienteProveedor.setEditable(false);
        panelDocExiste.add(txtClienteProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 36, 324, -1));

        btnVerDocumento.setText("ver");
        btnVerDocumento.addActionListener(this);

        panelDocExiste.add(btnVerDocumento, new org.netbeans.lib.awtextra.AbsoluteConstraints(585, 36, -1, -1));

        panelDocRelacionado.add(panelDocExiste, "cardDocRelExiste");

        panelDocEliminado.setBorder(javax.swing.BorderFactory.createTitledBorder("Doc. relacionado"));
        panelDocEliminado.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        txtDocEliminado.setEditable(false);
        panelDocEliminado.add(txtDocEliminado, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, 594, -1));

        panelDocRelacionado.add(panelDocEliminado, "cardDocRelEliminado");

        panelDatos.add(panelDocRelacionado, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, 648, 72));

        tabs.addTab("Datos Principales", panelDatos);

        panelTabMasDatos.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelMasDatos.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Más Datos", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        panelMasDatos.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblBodeguero.setText("Bodeguero");
        panelMasDatos.add(lblBodeguero, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

        txtBodeguero.setEditable(false);
        panelMasDatos.add(txtBodeguero, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 252, -1));

        btnBuscarBodeguero.setText("...");
        btnBuscarBodeguero.addActionListener(this);

        panelMasDatos.add(btnBuscarBodeguero, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 36, -1, -1));

        lblUsuario.setText("Usuario(AG)");
        panelMasDatos.add(lblUsuario, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));

        txtUsuario.setEditable(false);
        panelMasDatos.add(txtUsuario, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 252, -1));

        lblQuienRetira.setText("Quien Retira");
        panelMasDatos.add(lblQuienRetira, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

        txtQuienRetira.setEditable(false);
        panelMasDatos.add(txtQuienRetira, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 252, -1));

        btnLimpiarBodeguero.setText("x");
        btnLimpiarBodeguero.addActionListener(this);

        panelMasDatos.add(btnLimpiarBodeguero, new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 36, -1, -1));

        btnBuscarRetiro.setText("...");
        btnBuscarRetiro.addActionListener(this);

        panelMasDatos.add(btnBuscarRetiro, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 63, -1, -1));

        btnLimpiarRetiro.setText("x");
        btnLimpiarRetiro.addActionListener(this);

        panelMasDatos.add(btnLimpiarRetiro, new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 63, -1, -1));

        lblFechaRegistro.setText("Fech.Registro");
        panelMasDatos.add(lblFechaRegistro, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 117, -1, -1));

        txtFechaRegistro.setEditable(false);
        panelMasDatos.add(txtFechaRegistro, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 189, -1));

        txtFechaUltRevision.setEditable(false);
        panelMasDatos.add(txtFechaUltRevision, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 189, -1));

        lblFechaUltRevision.setText("Fech.Últ.Revisión");
        panelMasDatos.add(lblFechaUltRevision, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 144, -1, -1));

        panelTabMasDatos.add(panelMasDatos, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 135, 495, 180));

        tabs.addTab("Más Datos", panelTabMasDatos);

        panelPrincipal.add(tabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 740, 470));

        panelBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 9, 5));

        btnBuscar.setText("Buscar");
        btnBuscar.addActionListener(this);

        panelBotones.add(btnBuscar);

        btnAnular.setText("Anular");
        btnAnular.addActionListener(this);

        panelBotones.add(btnAnular);

        btnModificar.setText("Modificar");
        btnModificar.addActionListener(this);

        panelBotones.add(btnModificar);

        btnGuardar.setText("Guardar");
        btnGuardar.addActionListener(this);

        panelBotones.add(btnGuardar);

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);

        panelBotones.add(btnCancelar);

        btnPreview.setText("Preview");
        btnPreview.addActionListener(this);

        panelBotones.add(btnPreview);

        btnImprimir.setText("Imprimir");
        btnImprimir.addActionListener(this);

        panelBotones.add(btnImprimir);

        btnMenu.setText("...");
        btnMenu.addMouseListener(this);

        panelBotones.add(btnMenu);

        panelPrincipal.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 477, 720, 36));

        getContentPane().add(panelPrincipal, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, -1, 513));

        // pack sizes the dialog around the absolute layout before inicializar loads data and shows
        // it.
        pack();
    }//GEN-END:initComponents

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        if(e.getSource()==btnCambiarDocumento)
            cambiarDocumento(e);
        else if(e.getSource()==txtFechaDoc)
            alCambiarDocRelacionado(e);
        else if(e.getSource()==btnVerDocumento)
            verDocumentoRelacionado(e);
        else if(e.getSource()==btnBuscarBodeguero)
            seleccionarBodeguero(e);
        else if(e.getSource()==btnLimpiarBodeguero)
            limpiarBodeguero(e);
        else if(e.getSource()==btnBuscarRetiro)
            seleccionarRetiro(e);
        else if(e.getSource()==btnLimpiarRetiro)
            limpiarRetiro(e);

        else if(e.getSource()==btnBuscar)
            buscar(e);
        else if(e.getSource()==btnAnular)
            anular(e);
        else if(e.getSource()==btnModificar)
            modificar(e);
        else if(e.getSource()==btnGuardar)
            guardar(e);
        else if(e.getSource()==btnCancelar)
            cancelar(e);
        else if(e.getSource()==btnPreview)
            previsualizar(e);
        else if(e.getSource()==btnImprimir)
            imprimir(e);

        else if(e.getSource()==itemCorregirNumero)
            corregirNumero(e);
        else if(e.getSource()==itemEnviarEmail)
            enviarPorEmail(e);
        else if(e.getSource()==itemVerValorizado)
            verValorizado(e);

        else if(e.getSource()==itemAgregarRevision)
            agregarRevision(e);
        else if(e.getSource()==itemVerRevisiones)
            verRevisiones(e);
    }

    @Override
    public void keyPressed(java.awt.event.KeyEvent e) {
        if(e.getSource()==tablaDetalles)
            eliminarDetalle(e);
    }

    @Override
    public void keyReleased(java.awt.event.KeyEvent e) {
    }

    @Override
    public void keyTyped(java.awt.event.KeyEvent e) {
    }

    @Override
    public void mouseClicked(java.awt.event.MouseEvent e) {
        // A click on the details table is passed on; abrirDetalle itself filters for double
        // clicks.
        if(e.getSource()==tablaDetalles)
            abrirDetalle(e);
    }

    @Override
    public void mouseEntered(java.awt.event.MouseEvent e) {
    }

    @Override
    public void mouseExited(java.awt.event.MouseEvent e) {
    }

    @Override
    public void mousePressed(java.awt.event.MouseEvent e) {
        // Popups open on press and appear at the point where the button was pressed.
        if(e.getSource()==btnMenuRevisiones)
            mostrarMenuRevisiones(e);
        else if(e.getSource()==btnMenu)
            mostrarMenuPrincipal(e);
    }

    @Override
    public void mouseReleased(java.awt.event.MouseEvent e) {
    }

    /**
     * Opens a modal employee picker; a null selection means nothing was chosen and leaves vale
     * untouched. The id goes into vale in memory only, to be persisted by guardar.
     * actualizarBotones then enables the clear button when the new id is non-zero.
     */
    private void seleccionarBodeguero(java.awt.event.ActionEvent e) {

        EmployeeSelectDialog selector = new EmployeeSelectDialog(this, true);
        if(selector.getSelectedEmployee()==null) return;
        Employee empleado = selector.getSelectedEmployee();

        vale.idBodeguero = empleado.id;
        txtBodeguero.setText(empleado.name);
        actualizarBotones();
    }

    /**
     * Exports the voucher as a PDF named after its number into the work directory. It then puts
     * the quoted path on the clipboard and opens a mail draft whose subject carries the voucher
     * number; the path is not passed to composeEmail. An export error stops everything before the
     * clipboard step.
     */
    private void enviarPorEmail(java.awt.event.ActionEvent e) {

        StockVoucherPrinter imprimible = new StockVoucherPrinter(this, null);

        imprimible.setSavedVoucher(vale);

        try{            imprimible.exportPdf(Util.getWorkDir()+File.separator+"vale_salida_"+vale.numero+".pdf");
        }catch(Exception ex){
            UtilI.showError(this, ex);
            return;
        }

        // Separators become '>', each '>>' folds into '>', and the '>' characters turn back into
        // separators, so a doubled separator shrinks to one. Example: a work dir ending in a
        // separator gives dir//vale_salida_15.pdf, which becomes dir/vale_salida_15.pdf.
        String path = new File(Util.getWorkDir()+File.separator+"vale_salida_"+vale.numero+".pdf").getAbsolutePath().replace(File.separatorChar,'>');
        path = path.replace(">>", ">");
        path = path.replace('>',File.separatorChar);

        
        // enviamos el path al portapapeles
        boolean ok = true;
        // The quotes keep a path with spaces in one piece when pasted. If the clipboard call
        // throws, the message shows the full path instead.
        try{        UtilI.copyToClipboard("\""+path+"\"");
        }catch(Exception ex){   ok = false;
        }
        if(ok)      UtilI.showMessage(this, "UBICACIÓN DE ARCHIVO EN PORTAPAPELES");
        else        UtilI.showMessage(this, "UBICACIÓN DE ARCHIVO :\n"+ path);
        UtilI.composeEmail("",
                "Vale de Salida, No."+vale.numero,"");

        actualizarBotones();
    }

    /**
     * Asks for a new number, validates it and asks for confirmation, then has the server renumber
     * the voucher. A cancelled prompt returns null and does nothing.
     */
    private void corregirNumero(java.awt.event.ActionEvent e) {

        String strNumero = JOptionPane.showInputDialog(this, "Nuevo número para el vale de salida:");
        if(strNumero==null)
            return;
        if(!Validador.esInt(strNumero, 0)){
            UtilI.showMessage(this, "Ingrese un _número_ para el vale de salida");
            return;
        }
        // parseInt runs only after Validador.esInt has accepted the text.
        int nuevo = Integer.parseInt(strNumero);
        if(!UtilI.confirm(this, "Está seguro de modificar el número del vale de salida a "+nuevo+"?"))
            return;

        try{
            AppContext.CatalogService.changeValeNumber(AppContext.Session, vale.numero, nuevo);
        }catch(Exception ex){
            UtilI.showError(this, ex);
            return;
        }

        // The local number and field change only after the server accepted the renumbering, so a
        // failure keeps the old number everywhere.
        txtNumero.setText(nuevo+"");
        vale.numero = nuevo;
    }

    private void mostrarMenuPrincipal(java.awt.event.MouseEvent e) {

        menuPrincipal.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Preview and print each hand the voucher to a fresh StockVoucherPrinter; neither one changes
     * modo or vale.
     */
    private void previsualizar(java.awt.event.ActionEvent e) {
        StockVoucherPrinter imprimible = new StockVoucherPrinter(this, null);

        imprimible.setSavedVoucher(vale);
        imprimible.showPreview(true);
    }

    /**
     * After confirmation the server annuls the voucher. The voucher is then reloaded so estado
     * reflects the annulment, and actualizarBotones turns off modify, preview, print and annul for
     * estado 1.
     */
    private void anular(java.awt.event.ActionEvent e) {
        if(!UtilI.confirm(this, "Está seguro de \"ANULAR\" este Vale de Salida?\nSe creará una nueva REVISIÓN pero SIN detalles."))
            return;

        // aqui se actualiza todo...
        try{
            AppContext.CatalogService.annulVale(AppContext.Session, vale.numero);
        }catch(Exception ex){
            UtilI.showError(this, ex);
            return;
        }

        // cargando el vale para actualizar...
        if(!cargarVale(vale.numero)){
            // The annulment already happened on the server and only the refresh failed. The dialog
            // therefore drops to mode 1 instead of offering actions on the old data.
            UtilI.showWarning(this, "El vale se anuló, pero no se pudo volver a recuperar.");
            modo=1;
            actualizarBotones();
            return;
        }

        modo = 2;
        actualizarBotones();
    }

    /**
     * Builds an eight-column Informe from vale.getDetalles(), one row per detail, with three
     * service lookups per row: warehouse name, item code and item name. The first lookup that
     * throws shows the error and returns before UtilI.fillTable is reached. In mode 3 only the
     * first four columns are kept.
     */
    private void llenarTablaDetalles() {

        String[] columnas = {"Bodega","Movimiento","Código","Ítem",
                                "S.Ant.Bod.","S.Post.Bod.", "S.Ant.Tot.","S.Post.Tot."};
        Informe reporteDetalles = new Informe(columnas);
        // Movement and the four stock columns are quantity columns, and formatearCifras formats
        // the same indexes 1, 4, 5, 6 and 7.
        reporteDetalles.setTipoCol(1, Informe.COL_CANT);
        reporteDetalles.setTipoCol(4, Informe.COL_CANT);
        reporteDetalles.setTipoCol(5, Informe.COL_CANT);
        reporteDetalles.setTipoCol(6, Informe.COL_CANT);
        reporteDetalles.setTipoCol(7, Informe.COL_CANT);

        reporteDetalles.formatearCifras(new int[]{1,4,5,6,7});

        Vector detalles = vale.getDetalles();

        for(int i=0 ; i<detalles.size() ; i++){
            Vector fila = new Vector();

            VoucherDetail detalle = (VoucherDetail)detalles.get(i);

            // Bodega
            String bodega;
            try{                bodega = AppContext.DataAccess.getWarehouseName(AppContext.Session, detalle.warehouseId);
            }catch(Exception ex){
                UtilI.showError(this, ex);
                return;
            }
            fila.add(bodega);

            // Movimiento
            fila.add(detalle.movement);

            // Código detalle
            String codeProd;
            String itemName;
            try{                codeProd = AppContext.CatalogService.getItemCode(AppContext.Session, detalle.itemId);
            }catch(Exception ex){
                UtilI.showError(this, ex);
                return;
            }
            try{                itemName = AppContext.CatalogService.getItemName(AppContext.Session, detalle.itemId);
            }catch(Exception ex){
                UtilI.showError(this, ex);
                return;
            }
            fila.add(codeProd);
            fila.add(itemName);

            // stocks
            fila.add(detalle.stockBeforeWarehouse); // ante bodega
            fila.add(detalle.stockAfterWarehouse); // post bodega
            fila.add(detalle.stockBeforeTotal); // ante total
            fila.add(detalle.stockAfterTotal); // post total

            reporteDetalles.agregarFila(fila);
        }

        // modo preview es con Movimiento ... nada más
        if(modo==3){
            // Columns are removed from the highest index down so each removal leaves the lower
            // indexes in place; removing 4 first would shift the old column 5 into index 4.
            reporteDetalles.eliminarColumna(7, true);
            reporteDetalles.eliminarColumna(6, true);
            reporteDetalles.eliminarColumna(5, true);
            reporteDetalles.eliminarColumna(4, true);
            // Both width sets add up to 100: 15+10+11+64 here and 15+10+11+24+4×10 below. The item
            // column takes the space of the dropped stock columns.
            int[] anchos = new int[]{15,10,11,64};
            UtilI.fillTable(tablaDetalles, anchos, reporteDetalles);
        }
        else{
            int[] anchos = new int[]{15,10,11,24,10,10,10,10};
            UtilI.fillTable(tablaDetalles, anchos, reporteDetalles);
        }
    }

    /**
     * Fetches a voucher, checks that the user may view it and fetches its linked document if it
     * has one. Only then does it replace vale and redraw the form. Any failure shows a message and
     * returns false with vale left as it was.
     */
    private boolean cargarVale(long numero){

        // cargando vale
        ValeSalida valeResp;
        try{
            valeResp = AppContext.CatalogService.getVale(AppContext.Session, numero);
        }catch(Exception ex){
            UtilI.showError(this, ex);
            return false;
        }
        if(valeResp==null){
            UtilI.showWarning(this, "NO EXISTE vale de salida número "+numero);
            return false;
        }

        // verificando permiso de visualización
        if(!(Permiso.ok(590) ||
            Permiso.ok(593) ||
            Permiso.ok(591)&&UtilFechas.esMesActual(valeResp.date) ||
            false)){
            // Reached unless code 590 or 593 is granted, or code 591 together with a voucher dated
            // in the current month.
            UtilI.showWarning(this, "No tiene permiso para consultar este vale de salida");
            return false;
        }

        // cargando doc relacionado
        docRelacionado = null;

        // The linked document is looked up by the voucher number rather than by the document ids.
        // With both ids at 0 or below, docRelacionado stays null.
        if(valeResp.idDocCliente>0 || valeResp.idDocProveedor>0){
            try{            docRelacionado = AppContext.CatalogService.getRelatedDocument(AppContext.Session, valeResp.numero);
            }catch(Exception ex){
                UtilI.showError(this, ex);
                return false;
            }
        }

        // todo OK
        vale = valeResp;
        // vale is assigned before this call because mostrarDatos reads only the field.
        mostrarDatos(); // mensajes son enviados desde aquí
        return true;
    }


    /**
     * Clears the dialog's fields and refills the detail table from the current vale, giving
     * mostrarDatos a blank form to write into.
     */
    private void iniciarCarga(){
        UtilI.clearFields(this, true);
        llenarTablaDetalles();
    }

    /**
     * Fills the form from vale and docRelacionado. A voucher numbered 0 leaves the cleared form.
     * An annulled voucher shows the null marker as its title and stops before the linked document,
     * notes and employees are shown. A failed name lookup shows the error and stops midway, so
     * later fields stay empty.
     */
    private void mostrarDatos() {

        iniciarCarga();
        if(vale.numero==0) return;

        txtNumero.setText(""+ vale.numero);
        txtFecha.setText(""+ vale.date);
        txtTitulo.setText(vale.titulo);
        
        txtNumRevision.setText("N/A");
        if(vale.numRevision>0)
            txtNumRevision.setText(""+vale.numRevision);

        // más datos...
        if(vale.usuario!=null)
            txtUsuario.setText(vale.usuario);
        txtFechaRegistro.setText(""+vale.fechaRegistro);
        txtFechaUltRevision.setText(""+vale.fechaUltRevision);

        // si está ANULADO muestra sólo eso
        if(vale.estado==1){
            txtTitulo.setText("***  N U L O  ***");
            return;
        }

        // mostrando documento asociado...
        if(vale.docEliminado.length()!=0){
            ((java.awt.CardLayout)panelDocRelacionado.getLayout()).show(panelDocRelacionado, "cardDocRelEliminado");
            // A non-empty docEliminado means the linked document no longer exists, and its stored
            // text is shown in place of the document fields.
            txtDocEliminado.setText(vale.docEliminado);
        }
        else{
            ((java.awt.CardLayout)panelDocRelacionado.getLayout()).show(panelDocRelacionado, "cardDocRelExiste");

            if(docRelacionado!=null){
                // The type code is turned into a readable name through DocumentTypes, followed by
                // N° and the document number.
                txtTipoNumeroDoc.setText(DocumentTypes.getName(docRelacionado.type) + " N°"+ docRelacionado.number);
                txtFechaDoc.setText(""+docRelacionado.date);

                // buscando cliente
                if(docRelacionado.clientId!=0){
                    // The client id takes precedence over the supplier id; when neither is set,
                    // the party field shows the null marker.
                    lblClienteProveedor.setText("Cliente");
                    try{            String cliente = AppContext.DataAccess.getClientName(AppContext.Session, docRelacionado.clientId);
                                    txtClienteProveedor.setText(cliente);
                    }catch(Exception ex){
                        UtilI.showError(this, ex);
                        return;
                    }
                }
                else if(docRelacionado.providerId!=0){
                    lblClienteProveedor.setText("Proveedor");
                    try{            String proveedor = AppContext.CatalogService.getSupplierName(AppContext.Session, docRelacionado.providerId);
                                    txtClienteProveedor.setText(proveedor);
                    }catch(Exception ex){
                        UtilI.showError(this, ex);
                        return;
                    }
                }
                else
                    txtClienteProveedor.setText("***  N U L O  ***");
            }
        }

        // observaciones
        txtObservaciones.setText(Util.toDisplayText(vale.observaciones));

        // más datos
        try{            String bodeguero = AppContext.DataAccess.getEmployeeName(AppContext.Session, vale.idBodeguero);
                        // idBodeguero is looked up even when it is 0, whereas idQuienRetira is
                        // looked up only when non-zero.
                        txtBodeguero.setText(bodeguero);
        }catch(Exception ex){
            UtilI.showError(this, ex);
            return;
        }
        if(vale.idQuienRetira!=0){
            try{            String quienRetira = AppContext.DataAccess.getEmployeeName(AppContext.Session, vale.idQuienRetira);
                            txtQuienRetira.setText(quienRetira);
            }catch(Exception ex){
                UtilI.showError(this, ex);
                return;
            }
        }
        
        // Refills the detail table after iniciarCarga already did once. An annulled voucher
        // returns earlier and keeps the first fill.
        refrescarDetalles();
    }

    /**
     * Wrapper that delegates to llenarTablaDetalles.
     */
    private void refrescarDetalles(){
        llenarTablaDetalles();
    }

    /**
     * Changes only the voucher date. A modal date picker opens on the current date; null means
     * cancelled, and the chosen date is stored in vale for guardar to persist.
     */
    private void cambiarDocumento(java.awt.event.ActionEvent e) {

        VObtFecha pickerDate = new VObtFecha(this, true, vale.date);
        if(pickerDate.get()==null)
            return;

        vale.date = pickerDate.get();
        txtFecha.setText(""+ vale.date);
    }

    private void guardar(java.awt.event.ActionEvent e) {
        // Runs first so that text still being typed is committed before the fields are read.
        UtilI.commitEdits(this);

        // seteando los campos
        vale.titulo = txtTitulo.getText();
        // vale already holds the date and employee ids set by the other handlers, so the whole
        // edited voucher is sent in one call. On failure the dialog stays in mode 4 with the edits
        // kept. On success it returns to mode 2 without reloading from the server.
        vale.observaciones = Util.formatear(txtObservaciones.getText());

        // aqui se actualiza todo...
        try{
            AppContext.CatalogService.saveExitVoucher(AppContext.Session, vale);
        }catch(Exception ex){
            UtilI.showError(this, ex);
            return;
        }
        
        modo = 2;
        actualizarBotones();
    }

    private void cancelar(java.awt.event.ActionEvent e) {
        // Reloading from the server discards the edits that were written straight into vale. If
        // the reload fails, the dialog stays in edit mode.
        if(!cargarVale(vale.numero))
            return;

        modo = 2;
        actualizarBotones();
    }

    /**
     * Only switches to mode 4; nothing is copied, so edits land directly in vale and undoing them
     * needs a reload.
     */
    private void modificar(java.awt.event.ActionEvent e) {

        modo = 4;
        actualizarBotones();
    }

    private void imprimir(java.awt.event.ActionEvent e) {

        StockVoucherPrinter imprimible = new StockVoucherPrinter(this, null);

        imprimible.setSavedVoucher(vale);
        imprimible.printVoucher();
    }

    /**
     * Asks for a voucher number and loads it. A cancelled prompt, invalid input or a failed load
     * leaves modo and vale unchanged, so the previously shown voucher stays on screen.
     */
    private void buscar(java.awt.event.ActionEvent e) {
        
        // *****VERSION DE PRUEBA
        if(UtilI.versionEvaluacion){
            UtilI.showMessage(this, "En versión de evaluación no puede revisar este documento");
            return;
        }

        // obteniendo el número
        String strNumero = JOptionPane.showInputDialog(this, "Ingrese el número del vale:");
        if(strNumero==null)
            return;
        if(!Validador.esInt(strNumero, 1)){
            UtilI.showWarning(this, "Ingrese un número correcto.");
            return;
        }
        int numero = Integer.parseInt(strNumero);

        // cargando documento

        if(!cargarVale(numero))
            return;

        modo = 2;
        actualizarBotones();
    }

    /**
     * Handler for txtFechaDoc actions; its body is empty, so those events change nothing.
     */
    private void alCambiarDocRelacionado(java.awt.event.ActionEvent e) {
    }

    /**
     * Removes the selected detail when Delete is pressed, but only in mode 3; in any other mode
     * key presses are ignored. The table is refilled right after the removal.
     */
    private void eliminarDetalle(java.awt.event.KeyEvent e) {
        if(modo!=3)   return;
        if(e.getKeyCode()!=KeyEvent.VK_DELETE) return;

        int fila = tablaDetalles.getSelectedRow();
        if(fila==-1) return;

        vale.eliminarDetalle(fila);
        llenarTablaDetalles();
    }

    /**
     * A double click opens a non-modal product dialog for the selected row. The row index is used
     * directly on vale.details, so it relies on the table rows keeping the order they were filled
     * in.
     */
    private void abrirDetalle(java.awt.event.MouseEvent e) {
        if(e.getClickCount()!=2)
            return;
        int fila = tablaDetalles.getSelectedRow();
        if(fila==-1) return;

        VoucherDetail detalle = (VoucherDetail)vale.details.get(fila);

        new ProductDetailDialog(this, false, detalle.itemId);
    }

    /**
     * Sets the id to 0, the value the rest of the dialog treats as no employee. Like a selection,
     * this reaches the server only through guardar.
     */
    private void limpiarBodeguero(java.awt.event.ActionEvent e) {

        vale.idBodeguero = 0;
        txtBodeguero.setText("");
        actualizarBotones();
    }

    /**
     * Same flow as seleccionarBodeguero, writing idQuienRetira instead.
     */
    private void seleccionarRetiro(java.awt.event.ActionEvent e) {

        EmployeeSelectDialog selector = new EmployeeSelectDialog(this, true);
        if(selector.getSelectedEmployee()==null) return;
        Employee empleado = selector.getSelectedEmployee();

        vale.idQuienRetira = empleado.id;
        txtQuienRetira.setText(empleado.name);
        actualizarBotones();
    }

    /**
     * Resets idQuienRetira to 0, which also makes actualizarBotones disable btnLimpiarRetiro.
     */
    private void limpiarRetiro(java.awt.event.ActionEvent e) {
        vale.idQuienRetira = 0;
        txtQuienRetira.setText("");
        actualizarBotones();
    }

    private void mostrarMenuRevisiones(java.awt.event.MouseEvent e) {
        
        menuRevisiones.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Opens CorreccionDetalleVale on this voucher with the last flag true; verRevisiones opens the
     * same dialog with false. The voucher and buttons are then reloaded. The reload's result is
     * not checked, so if it fails the old voucher data stays.
     */
    private void agregarRevision(java.awt.event.ActionEvent e) {

		new facturacion.cliente.CorreccionDetalleVale(ValeSalidaDialog.this, true, vale, true);

        cargarVale(vale.numero);
        actualizarBotones();
    }

    private void verRevisiones(java.awt.event.ActionEvent e) {

        new facturacion.cliente.CorreccionDetalleVale(ValeSalidaDialog.this, true, vale, false);

        cargarVale(vale.numero);
        actualizarBotones();
    }

    /**
     * Opens the linked document in the client form when idDocCliente is above 0, and otherwise in
     * the supplier form with the matching party id. It reads docRelacionado, which btnVerDocumento
     * is only enabled for when non-null.
     */
    private void verDocumentoRelacionado(java.awt.event.ActionEvent e){

        if(vale.idDocCliente>0)    InvoiceHelper.openRecordDialogWithIndex(this, false, docRelacionado.number, docRelacionado.type, docRelacionado.clientId);
        else            InvoiceHelper.openSecondaryDialogWithIndex(this, false, docRelacionado.number, docRelacionado.type, docRelacionado.providerId);
    }
    
    
    /**
     * Values each detail at today's cost by pairing the list from getCurrentCosts with
     * vale.details by position, so the i-th cost belongs to the i-th detail. Each detail becomes a
     * DocumentLine on a local Invoice of type STOCK_VOUCHER with zero adjustment, and that
     * invoice's getTotal gives the report total. Code and name lookups run per line, and any
     * failure stops before the table opens.
     */
    private void verValorizado(java.awt.event.ActionEvent e){
        Informe reporte = new Informe("Vale Salida N°"+vale.numero+" valorizado a costo actual.");
        // buscar el costo
        Vector items = new Vector();
        // Item ids are collected in detail order, the same order the returned costs are read back
        // in.
        for(int i=0 ; i<vale.details.size() ; i++)
            items.add(Integer.valueOf(((VoucherDetail)vale.details.get(i)).itemId));
        
        
        Vector costos;
        try{        costos = AppContext.CatalogService.getCurrentCosts(AppContext.Session, items);
        }catch(Exception ex){
            UtilI.showError(this, ex);
            return;
        }
        System.out.println(""+costos.size());
        
        Invoice inv = new Invoice();
        VoucherDetail detVale;
        DocumentLine det;
        inv.documentType = DocumentTypes.STOCK_VOUCHER;
        inv.totals.adjustment = BigDecimal.ZERO;
        
        // Iterates over the returned costs, each index i selecting the detail at the same
        // position.
        for(int i=0 ; i<costos.size();i++){
            detVale = (VoucherDetail)vale.details.get(i);
            det = detVale.toDocumentLine();
            det.unitCost = (BigDecimal)costos.get(i);

            inv.addLine(det);

            //  nombre producto y codigo
            try{            det.code = AppContext.CatalogService.getItemCode(AppContext.Session, det.itemId);
            }catch(Exception ex){
                UtilI.showError(this, ex);
                return;
            }
            try{            det.description = AppContext.CatalogService.getItemName(AppContext.Session, det.itemId);
            }catch(Exception ex){
                UtilI.showError(this, ex);
                return;
            }


            // total is read after the line has been added to inv. Quantity, unit cost and total
            // sit at indexes 0, 3 and 4, the ones formatearCifras formats below.
            Object[] linea = {det.quantity, det.code, det.description, det.unitCost, det.total};
            reporte.agregarComoFila(linea);
        }
        
        reporte.agregarTotal("Total $", Util.getCifraConPuntos(inv.getTotal()));
        String[] columnas = {"Cantidad","Código","Descripción","Costo Unit.","Total"};
        reporte.setTitulosColumnas(columnas);
        reporte.formatearCifras(new int[]{0,3,4});
        
        // Column widths 11+13+56+10+10 add up to 100, and the report total is repeated in the
        // footer text.
        new VInfoTabla(this, true, reporte.getTitulo(), reporte.getTitulo(), "Total $ "+ inv.getTotal(), true, reporte, new int[]{11,13,56,10,10});
    }
}
