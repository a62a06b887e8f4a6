/*
 * Swing dialog for finding, viewing, editing, voiding, printing and emailing a stock entry voucher
 * ("vale de entrada") fetched from AppContext.CatalogService. The constructors call inicializar,
 * which builds the components and then either prompts for a voucher number (buscarVale) or loads a
 * given one (cargarVale). cargarVale fetches the voucher, checks permissions, fetches its related
 * document, stores both in fields and calls mostrarVale to fill the fields and the details table.
 * The fields modo, valeEntrada and docRelacionado are shared by every handler. Each action that
 * changes them is followed by actualizarBotones, which derives every control's enabled state from
 * those fields and from the user's permissions.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Invoice;
import facturacion.ent.ValeEntrada;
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
 * The dialog is its own listener for every button, menu item and the details table, so all user
 * input arrives through actionPerformed, keyPressed, mouseClicked and mousePressed, which route by
 * comparing the event source with each control.
 */
public class ValeEntradaDialog extends JDialog implements ActionListener, KeyListener, MouseListener
{

    //GLOBAL
    // Modo de la ventana: 1 nuevo, 2 consulta, 4 edición
    private int modo;
    /**
     * Voucher being shown or edited. A successful cargarVale replaces it with the stored copy. The
     * date, bodeguero and receptor actions change it in place, and the changes reach the service
     * only in guardar.
     */
    private ValeEntrada valeEntrada;

    //Referencia al documento relacionado
    private CreditNote docRelacionado;

    /**
     * Opens with no voucher: -1 tells inicializar to start from an empty ValeEntrada and ask the
     * user for a number right away.
     */
    public ValeEntradaDialog( JFrame parent , boolean modal )
    {
        super( parent , modal );
        inicializar( -1 );
    }

    /**
     * Opens the stored voucher with the given number, for use from another dialog.
     */
    public ValeEntradaDialog( JDialog parent , boolean modal , long entradaExistente )
    {
        super( parent , modal );
        inicializar( entradaExistente );
    }

    /**
     * Builds the UI and then chooses a starting state. With -1 it starts empty in mode 1 and
     * prompts for a number. Otherwise it loads the number and picks mode 2 on success or mode 1 on
     * failure. Buttons are updated before showWindow, so the dialog never appears with stale
     * enabled states.
     */
    private void inicializar( long entradaExistente )
    {
        construirComponentes();
        // The number-correction item is built and wired in construirComponentes but hidden here,
        // so cambiarNumero is reachable only if this line changes.
        itemCorregirNumero.setVisible( false );
        // Centers the "Más Datos" panel inside its container on the second tab.
        UtilI.centerPanel( panelMasDatos , panelMasDatosContenedor );
        // The change-related-document item is hidden too; its handler, sinAccion, does nothing.
        itemCambiarDocRel.setVisible( false );
        if( entradaExistente == -1 )
        {
            valeEntrada = new ValeEntrada();
            modo = 1;
            actualizarBotones();
            buscarVale( null );
        }
        else
        {
            // Evaluacion
            if( UtilI.versionEvaluacion )
            {
                // In the evaluation version an existing voucher cannot be opened: the dialog is
                // disposed and returns before showWindow, so it is never displayed.
                UtilI.showMessage( this , "En versi\u00f3n de evaluaci\u00f3n no puede revisar vale de entrada" ) ;
                dispose();
                return;
            }
            // cargarVale returns false on a service error, a missing voucher or a permission
            // refusal. Mode 1 then leaves Buscar as the main enabled button, so the user can try
            // another number.
            if( cargarVale( entradaExistente ) )
            {
                modo = 2;
            }
            else
            {
                modo = 1;
            }
            actualizarBotones();
        }
        // Shown last, after the mode and button states are set.
        UtilI.showWindow( this );
    }

    /**
     * Recomputes the enabled and editable state of every control in three layers: base rules from
     * modo, then the voided-state override, then permission checks. The last two layers only ever
     * disable, so their order after the base rules matters; moving them before it would let the
     * base rules re-enable buttons. Callers must invoke it after any change to modo, valeEntrada,
     * docRelacionado, idBodeguero or idReceptor.
     */
    private void actualizarBotones()
    {
        btnCancelar.setEnabled( modo == 4 );
        btnBuscar.setEnabled( modo == 2 || modo == 1 );
        btnPreview.setEnabled( modo == 2 );
        btnImprimir.setEnabled( modo == 2 );
        btnModificar.setEnabled( modo == 2 );
        btnGuardar.setEnabled( modo == 4 );
        btnAnular.setEnabled( modo == 2 );
        // Revisions need a loaded, non-voided voucher (estado 0). Viewing them also needs at least
        // one existing revision (revision > 0).
        btnRevisiones.setEnabled( modo == 2 && valeEntrada.estado == 0 );
        // Adding a revision needs mode 2, a non-voided voucher and no text in
        // docRelacionadoEliminado. The related document must also be absent or of a type for which
        // DocumentTypes.impideRevision returns false.
        itemAgregarRevision.setEnabled( modo == 2 && valeEntrada.estado == 0 && valeEntrada.docRelacionadoEliminado.length() == 0 && ( docRelacionado == null || !DocumentTypes.impideRevision( docRelacionado.type ) ) );
        itemVerRevisiones.setEnabled(  modo == 2 && valeEntrada.revision > 0 );
        itemValorizado.setEnabled( modo == 2 && valeEntrada.estado == 0 );
        btnFecha.setEnabled( modo == 4 );
        itemVerDocRel.setEnabled( ( modo == 2 || modo == 4 ) && docRelacionado != null );
        // The title is editable only while editing, and only when the voucher does not report a
        // fixed title through esTituloFijo.
        txtTitulo.setEditable( modo == 4 && !valeEntrada.esTituloFijo() );
        txtObservaciones.setEditable( modo == 4 );
        btnMenu.setEnabled( modo == 2 );
        itemCorregirNumero.setEnabled( modo == 2 );
        itemEnviarEmail.setEnabled( modo == 2 && valeEntrada.estado == 0 );
        btnBuscarBodeguero.setEnabled( modo == 4 );
        // Each clear button is enabled only when its id is non-zero, which is why the select and
        // clear handlers call this method again after changing the id.
        btnLimpiarBodeguero.setEnabled( modo == 4 && valeEntrada.idBodeguero != 0 );
        btnSeleccionarRecibe.setEnabled( modo == 4 );
        btnLimpiarRecibe.setEnabled( modo == 4 && valeEntrada.idReceptor != 0 );
        //Cuando es nulo
        if( valeEntrada != null )
        {
            // estado 1 is the voided state that mostrarVale shows as "NULO". Modifying,
            // previewing, printing, voiding again and adding revisions are all turned off,
            // whatever the mode allowed.
            if( valeEntrada.estado == 1 )
            {
                btnModificar.setEnabled( false );
                btnPreview.setEnabled( false );
                btnImprimir.setEnabled( false );
                btnAnular.setEnabled( false );
                itemAgregarRevision.setEnabled( false );
            }
        }
        // PERMISOS
        if( modo == 2 )
        {
            // Without permission 520, the user needs permission 521 and a voucher dated today.
            // Example: a user with 521 only, on a voucher dated today, gets (true && true) ==
            // false, which is false, so nothing is disabled. The same user on an older voucher
            // gets true, so Modificar, the number correction, adding revisions and Anular are
            // disabled.
            if( !Permiso.ok( 520 ) )
            {
                if( ( Permiso.ok( 521 ) && UtilFechas.esHoy( valeEntrada.fecha ) ) == false )
                {
                    btnModificar.setEnabled( false );
                    itemCorregirNumero.setEnabled( false );
                    itemAgregarRevision.setEnabled( false );
                    if( 0 == 0 )
                    {
                        btnAnular.setEnabled( false );
                    }
                }
            }
        }
        // PERMISOS EN MODO EDICION
        if( modo == 4 )
        {
            // The same date rule applies while editing, but it only blocks choosing a bodeguero.
            if( !Permiso.ok( 520 ) )
            {
                if( ( Permiso.ok( 521 ) && UtilFechas.esHoy( valeEntrada.fecha ) ) == false )
                {
                    btnBuscarBodeguero.setEnabled( false );
                }
            }
        }
        // The cost-valued view needs permission 533 in any mode.
        if( !Permiso.ok( 533 ) )
        {
            itemValorizado.setEnabled( false );
        }
    }

    /**
     * Creates every component, lays them out with fixed AbsoluteLayout positions and registers
     * this dialog as listener. The three popup menus (details, related document, revisions) open
     * from btnMenu, btnCambiarDocRel and btnRevisiones. Those buttons get mouse listeners instead
     * of action listeners, so mousePressed can show the menu at the pointer position.
     */
    private void construirComponentes()
    {
        menuDetalles = new javax.swing.JPopupMenu();
        itemCorregirNumero = new javax.swing.JMenuItem();
        itemEnviarEmail = new javax.swing.JMenuItem();
        itemValorizado = new javax.swing.JMenuItem();
        menuDocRel = new javax.swing.JPopupMenu();
        itemVerDocRel = new javax.swing.JMenuItem();
        itemCambiarDocRel = new javax.swing.JMenuItem();
        menuRevisiones = new javax.swing.JPopupMenu();
        itemAgregarRevision = new javax.swing.JMenuItem();
        itemVerRevisiones = new javax.swing.JMenuItem();
        panelRaiz = new javax.swing.JPanel();
        pestanas = new javax.swing.JTabbedPane();
        panelDatos = new javax.swing.JPanel();
        lblNumero = new javax.swing.JLabel();
        txtNumero = new javax.swing.JTextField();
        lblTitulo = new javax.swing.JLabel();
        txtTitulo = new javax.swing.JTextField();
        txtFecha = new javax.swing.JTextField();
        btnFecha = new javax.swing.JButton();
        lblFecha = new javax.swing.JLabel();
        panelDetalles = new javax.swing.JPanel();
        scrollTabla = new javax.swing.JScrollPane();
        tablaDetalles = new javax.swing.JTable();
        panelObservaciones = new javax.swing.JPanel();
        scrollObservaciones = new javax.swing.JScrollPane();
        txtObservaciones = new javax.swing.JTextArea();
        lblNumeroRevision = new javax.swing.JLabel();
        txtNumeroRevision = new javax.swing.JTextField();
        btnRevisiones = new javax.swing.JButton();
        panelDocRelCard = new javax.swing.JPanel();
        panelDocRel = new javax.swing.JPanel();
        lblFechaDocRel = new javax.swing.JLabel();
        lblTipoNumeroDocRel = new javax.swing.JLabel();
        lblProveedor = new javax.swing.JLabel();
        txtFechaDocRel = new javax.swing.JTextField();
        txtTipoNumeroDocRel = new javax.swing.JTextField();
        txtProveedor = new javax.swing.JTextField();
        btnCambiarDocRel = new javax.swing.JButton();
        panelDocRelEliminado = new javax.swing.JPanel();
        txtDocEliminado = new javax.swing.JTextField();
        panelMasDatosContenedor = new javax.swing.JPanel();
        panelMasDatos = new javax.swing.JPanel();
        lblBodeguero = new javax.swing.JLabel();
        txtBodeguero = new javax.swing.JTextField();
        btnBuscarBodeguero = new javax.swing.JButton();
        lblUsuario = new javax.swing.JLabel();
        txtUsuario = new javax.swing.JTextField();
        btnLimpiarBodeguero = new javax.swing.JButton();
        lblQuienRecibe = new javax.swing.JLabel();
        txtQuienRecibe = new javax.swing.JTextField();
        btnSeleccionarRecibe = new javax.swing.JButton();
        btnLimpiarRecibe = new javax.swing.JButton();
        lblFechaRegistro = new javax.swing.JLabel();
        txtFechaRegistro = new javax.swing.JTextField();
        lblFechaAltaRevision = new javax.swing.JLabel();
        txtFechaAltaRevision = new javax.swing.JTextField();
        panelBotones = new javax.swing.JPanel();
        btnBuscar = new javax.swing.JButton();
        btnModificar = new javax.swing.JButton();
        btnAnular = new javax.swing.JButton();
        btnGuardar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        btnPreview = new javax.swing.JButton();
        btnImprimir = new javax.swing.JButton();
        btnMenu = new javax.swing.JButton();

        itemCorregirNumero.setText( "Corregir el n\u00famero del documento" );
        itemCorregirNumero.addActionListener( this );
        menuDetalles.add( itemCorregirNumero );

        itemEnviarEmail.setText( "Enviar por E-mail" );
        itemEnviarEmail.addActionListener( this );
        menuDetalles.add( itemEnviarEmail );

        itemValorizado.setText( "Ver Valorizado a costo actual" );
        itemValorizado.addActionListener( this );
        menuDetalles.add( itemValorizado );

        itemVerDocRel.setText( "Ver documento relacionado" );
        itemVerDocRel.addActionListener( this );
        menuDocRel.add( itemVerDocRel );

        itemCambiarDocRel.setText( "Cambiar documento relacionado" );
        itemCambiarDocRel.addActionListener( this );
        menuDocRel.add( itemCambiarDocRel );

        itemAgregarRevision.setText( "Agregar Revisi\u00f3n(de detalles del vale)" );
        itemAgregarRevision.addActionListener( this );
        menuRevisiones.add( itemAgregarRevision );

        itemVerRevisiones.setText( "Ver Revisiones" );
        itemVerRevisiones.addActionListener( this );
        menuRevisiones.add( itemVerRevisiones );

        setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE );
        setTitle( "Vale de Entrada" );
        getContentPane().setLayout( new org.netbeans.lib.awtextra.AbsoluteLayout() );

        panelRaiz.setLayout( new org.netbeans.lib.awtextra.AbsoluteLayout() );

        panelDatos.setLayout( new org.netbeans.lib.awtextra.AbsoluteLayout() );

        lblNumero.setFont( new java.awt.Font( "Tahoma", 1, 12 ) );
        lblNumero.setText( "N\u00famero" );
        panelDatos.add( lblNumero , new org.netbeans.lib.awtextra.AbsoluteConstraints( 18, 9, -1, -1 ) );

        txtNumero.setEditable( false );
        panelDatos.add( txtNumero , new org.netbeans.lib.awtextra.AbsoluteConstraints( 18, 27, 72, -1 ) );

        lblTitulo.setFont( new java.awt.Font( "Tahoma", 1, 12 ) );
        lblTitulo.setText( "T\u00edtulo" );
        panelDatos.add( lblTitulo , new org.netbeans.lib.awtextra.AbsoluteConstraints( 252, 9, -1, -1 ) );

        txtTitulo.setEditable( false );
        panelDatos.add( txtTitulo , new org.netbeans.lib.awtextra.AbsoluteConstraints( 252, 27, 333, -1 ) );

        txtFecha.setEditable( false );
        panelDatos.add( txtFecha , new org.netbeans.lib.awtextra.AbsoluteConstraints( 108, 27, 81, -1 ) );

        btnFecha.setText( "..." );
        btnFecha.addActionListener( this );
        panelDatos.add( btnFecha , new org.netbeans.lib.awtextra.AbsoluteConstraints( 189, 27, -1, -1 ) );

        lblFecha.setFont( new java.awt.Font( "Tahoma", 1, 12 ) );
        lblFecha.setText( "Fecha" );
        panelDatos.add( lblFecha , new org.netbeans.lib.awtextra.AbsoluteConstraints( 108, 9, -1, -1 ) );

        panelDetalles.setBorder( javax.swing.BorderFactory.createTitledBorder( null, "Detalles", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font( "Tahoma", 0, 11 ), new java.awt.Color( 0, 0, 255 ) ) );
        panelDetalles.setLayout( new java.awt.BorderLayout() );

        // The table starts with an empty model; llenarTablaDetalles later replaces its columns and
        // rows through UtilI.fillTable.
        tablaDetalles.setModel( new javax.swing.table.DefaultTableModel(
            new Object [][]
            {

            },
            new String []
            {

            }
        ) );
        // The key listener lets the Delete key remove a detail while editing (eliminarDetalle).
        tablaDetalles.addKeyListener( this );
        // The mouse listener lets a double click open the product of a row (abrirDetalle).
        tablaDetalles.addMouseListener( this );
        scrollTabla.setViewportView( tablaDetalles );

        panelDetalles.add( scrollTabla, java.awt.BorderLayout.CENTER );

        panelDatos.add( panelDetalles , new org.netbeans.lib.awtextra.AbsoluteConstraints( 9, 135, 747, 189 ) );

        panelObservaciones.setBorder( javax.swing.BorderFactory.createTitledBorder( "Observaciones" ) );
        panelObservaciones.setLayout( new java.awt.BorderLayout() );

        txtObservaciones.setColumns( 20 );
        txtObservaciones.setRows( 3 );
        scrollObservaciones.setViewportView( txtObservaciones );

        panelObservaciones.add( scrollObservaciones, java.awt.BorderLayout.CENTER );

        panelDatos.add( panelObservaciones , new org.netbeans.lib.awtextra.AbsoluteConstraints( 9, 333, 747, 99 ) );

        lblNumeroRevision.setFont( new java.awt.Font( "Tahoma", 1, 12 ) );
        lblNumeroRevision.setText( "N\u00b0 Revisi\u00f3n" );
        panelDatos.add( lblNumeroRevision , new org.netbeans.lib.awtextra.AbsoluteConstraints( 603, 9, -1, -1 ) );

        txtNumeroRevision.setEditable( false );
        panelDatos.add( txtNumeroRevision , new org.netbeans.lib.awtextra.AbsoluteConstraints( 603, 27, 72, -1 ) );

        btnRevisiones.setText( "..." );
        btnRevisiones.addMouseListener( this );
        panelDatos.add( btnRevisiones , new org.netbeans.lib.awtextra.AbsoluteConstraints( 675, 27, -1, -1 ) );

        // Two cards share the related-document area: "cardDocRelExiste" shows type, number, date
        // and counterpart, and "cardDocRelEliminado" shows only the text stored for a document
        // that no longer exists. mostrarVale switches between them by these exact names.
        panelDocRelCard.setLayout( new java.awt.CardLayout() );

        panelDocRel.setBorder( javax.swing.BorderFactory.createTitledBorder( "Doc. relacionado" ) );
        panelDocRel.setLayout( new org.netbeans.lib.awtextra.AbsoluteLayout() );

        lblFechaDocRel.setText( "Fecha" );
        panelDocRel.add( lblFechaDocRel , new org.netbeans.lib.awtextra.AbsoluteConstraints( 153, 18, -1, -1 ) );

        lblTipoNumeroDocRel.setText( "Tipo y N\u00famero" );
        panelDocRel.add( lblTipoNumeroDocRel , new org.netbeans.lib.awtextra.AbsoluteConstraints( 18, 18, -1, -1 ) );

        lblProveedor.setText( "Proveedor" );
        panelDocRel.add( lblProveedor , new org.netbeans.lib.awtextra.AbsoluteConstraints( 252, 18, -1, -1 ) );

        txtFechaDocRel.setEditable( false );
        panelDocRel.add( txtFechaDocRel , new org.netbeans.lib.awtextra.AbsoluteConstraints( 153, 36, 81, -1 ) );

        txtTipoNumeroDocRel.setEditable( false );
        panelDocRel.add( txtTipoNumeroDocRel , new org.netbeans.lib.awtextra.AbsoluteConstraints( 18, 36, 117, -1 ) );

        txtProveedor.setEditable( false );
        panelDocRel.add( txtProveedor , new org.netbeans.lib.awtextra.AbsoluteConstraints( 252, 36, 324, -1 ) );

        btnCambiarDocRel.setText( "..." );
        btnCambiarDocRel.addMouseListener( this );
        panelDocRel.add( btnCambiarDocRel , new org.netbeans.lib.awtextra.AbsoluteConstraints( 585, 36, -1, -1 ) );

        // Card name must match the string mostrarVale passes to CardLayout.show.
        panelDocRelCard.add( panelDocRel, "cardDocRelExiste" );

        panelDocRelEliminado.setBorder( javax.swing.BorderFactory.createTitledBorder( "Doc. relacionado" ) );
        panelDocRelEliminado.setLayout( new org.netbeans.lib.awtextra.AbsoluteLayout() );

        txtDocEliminado.setEditable( false );
        panelDocRelEliminado.add( txtDocEliminado , new org.netbeans.lib.awtextra.AbsoluteConstraints( 27, 36, 594, -1 ) );

        // Card name must match the string mostrarVale passes to CardLayout.show.
        panelDocRelCard.add( panelDocRelEliminado, "cardDocRelEliminado" );

        panelDatos.add( panelDocRelCard , new org.netbeans.lib.awtextra.AbsoluteConstraints( 18, 54, 648, 72 ) );

        pestanas.addTab( "Datos Principales", panelDatos );

        panelMasDatosContenedor.setLayout( new org.netbeans.lib.awtextra.AbsoluteLayout() );

        panelMasDatos.setBorder( javax.swing.BorderFactory.createTitledBorder( null, "M\u00e1s Datos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font( "Tahoma", 0, 11 ), new java.awt.Color( 0, 0, 255 ) ) );
        panelMasDatos.setLayout( new org.netbeans.lib.awtextra.AbsoluteLayout() );

        lblBodeguero.setText( "Bodeguero" );
        panelMasDatos.add( lblBodeguero , new org.netbeans.lib.awtextra.AbsoluteConstraints( 27, 36, -1, -1 ) );

        txtBodeguero.setEditable( false );
        panelMasDatos.add( txtBodeguero , new org.netbeans.lib.awtextra.AbsoluteConstraints( 135, 36, 252, -1 ) );

        btnBuscarBodeguero.setText( "..." );
        btnBuscarBodeguero.addActionListener( this );
        panelMasDatos.add( btnBuscarBodeguero , new org.netbeans.lib.awtextra.AbsoluteConstraints( 387, 36, -1, -1 ) );

        lblUsuario.setText( "Usuario(AG)" );
        panelMasDatos.add( lblUsuario , new org.netbeans.lib.awtextra.AbsoluteConstraints( 27, 90, -1, -1 ) );

        txtUsuario.setEditable( false );
        panelMasDatos.add( txtUsuario , new org.netbeans.lib.awtextra.AbsoluteConstraints( 135, 90, 252, -1 ) );

        btnLimpiarBodeguero.setText( "x" );
        btnLimpiarBodeguero.addActionListener( this );
        panelMasDatos.add( btnLimpiarBodeguero , new org.netbeans.lib.awtextra.AbsoluteConstraints( 441, 36, -1, -1 ) );

        lblQuienRecibe.setText( "Quien Recibe" );
        panelMasDatos.add( lblQuienRecibe , new org.netbeans.lib.awtextra.AbsoluteConstraints( 27, 63, -1, -1 ) );

        txtQuienRecibe.setEditable( false );
        panelMasDatos.add( txtQuienRecibe , new org.netbeans.lib.awtextra.AbsoluteConstraints( 135, 63, 252, -1 ) );

        btnSeleccionarRecibe.setText( "..." );
        btnSeleccionarRecibe.addActionListener( this );
        panelMasDatos.add( btnSeleccionarRecibe , new org.netbeans.lib.awtextra.AbsoluteConstraints( 387, 63, -1, -1 ) );

        btnLimpiarRecibe.setText( "x" );
        btnLimpiarRecibe.addActionListener( this );
        panelMasDatos.add( btnLimpiarRecibe , new org.netbeans.lib.awtextra.AbsoluteConstraints( 441, 63, -1, -1 ) );

        lblFechaRegistro.setText( "Fech.Registro" );
        panelMasDatos.add( lblFechaRegistro , new org.netbeans.lib.awtextra.AbsoluteConstraints( 27, 117, -1, -1 ) );

        txtFechaRegistro.setEditable( false );
        panelMasDatos.add( txtFechaRegistro , new org.netbeans.lib.awtextra.AbsoluteConstraints( 135, 117, 189, -1 ) );

        lblFechaAltaRevision.setText( "Fech.\u00dalt.Revisi\u00f3n" );
        panelMasDatos.add( lblFechaAltaRevision , new org.netbeans.lib.awtextra.AbsoluteConstraints( 27, 144, -1, -1 ) );

        txtFechaAltaRevision.setEditable( false );
        panelMasDatos.add( txtFechaAltaRevision , new org.netbeans.lib.awtextra.AbsoluteConstraints( 135, 144, 189, -1 ) );

        // The panel is placed at a fixed spot here; inicializar then re-centers it with
        // UtilI.centerPanel.
        panelMasDatosContenedor.add( panelMasDatos , new org.netbeans.lib.awtextra.AbsoluteConstraints( 117, 135, 495, 180 ) );

        pestanas.addTab( "M\u00e1s Datos", panelMasDatosContenedor );

        panelRaiz.add( pestanas , new org.netbeans.lib.awtextra.AbsoluteConstraints( 0, 0, 765, 470 ) );

        panelBotones.setLayout( new java.awt.FlowLayout( java.awt.FlowLayout.CENTER, 9, 1 ) );

        btnBuscar.setText( "Buscar" );
        btnBuscar.addActionListener( this );
        panelBotones.add( btnBuscar );

        btnModificar.setText( "Modificar" );
        btnModificar.addActionListener( this );
        panelBotones.add( btnModificar );

        btnAnular.setText( "Anular" );
        btnAnular.addActionListener( this );
        panelBotones.add( btnAnular );

        btnGuardar.setText( "Guardar" );
        btnGuardar.addActionListener( this );
        panelBotones.add( btnGuardar );

        btnCancelar.setText( "Cancelar" );
        btnCancelar.addActionListener( this );
        panelBotones.add( btnCancelar );

        btnPreview.setText( "Preview" );
        btnPreview.addActionListener( this );
        panelBotones.add( btnPreview );

        btnImprimir.setText( "Imprimir" );
        btnImprimir.addActionListener( this );
        panelBotones.add( btnImprimir );

        btnMenu.setText( "..." );
        btnMenu.addMouseListener( this );
        panelBotones.add( btnMenu );

        panelRaiz.add( panelBotones , new org.netbeans.lib.awtextra.AbsoluteConstraints( 9, 477, 747, 27 ) );

        getContentPane().add( panelRaiz , new org.netbeans.lib.awtextra.AbsoluteConstraints( 0, 0, -1, 510 ) );

        // pack sizes the dialog from the absolute constraints given above.
        pack();
    }

    /**
     * Dispatches by object identity against each button and menu item. Controls with no branch
     * here (btnMenu, btnRevisiones, btnCambiarDocRel) are handled in mousePressed.
     */
    @Override
    public void actionPerformed( ActionEvent evt )
    {
        if( evt.getSource() == btnFecha )
        {
            seleccionarFecha( evt );
        }
        else if( evt.getSource() == btnBuscarBodeguero )
        {
            seleccionarBodeguero( evt );
        }
        else if( evt.getSource() == btnLimpiarBodeguero )
        {
            limpiarBodeguero( evt );
        }
        else if( evt.getSource() == btnSeleccionarRecibe )
        {
            seleccionarRecibe( evt );
        }
        else if( evt.getSource() == btnLimpiarRecibe )
        {
            limpiarRecibe( evt );
        }
        else if( evt.getSource() == btnBuscar )
        {
            buscarVale( evt );
        }
        else if( evt.getSource() == btnModificar )
        {
            modificar( evt );
        }
        else if( evt.getSource() == btnAnular )
        {
            anularVale( evt );
        }
        else if( evt.getSource() == btnGuardar )
        {
            guardar( evt );
        }
        else if( evt.getSource() == btnCancelar )
        {
            cancelar( evt );
        }
        else if( evt.getSource() == btnPreview )
        {
            previsualizar( evt );
        }
        else if( evt.getSource() == btnImprimir )
        {
            imprimir( evt );
        }
        else if( evt.getSource() == itemCorregirNumero )
        {
            cambiarNumero( evt );
        }
        else if( evt.getSource() == itemEnviarEmail )
        {
            enviarPorEmail( evt );
        }
        else if( evt.getSource() == itemValorizado )
        {
            verValorizado( evt );
        }
        else if( evt.getSource() == itemVerDocRel )
        {
            verDocRelacionado( evt );
        }
        else if( evt.getSource() == itemCambiarDocRel )
        {
            // This item is hidden in inicializar, and its handler has an empty body.
            sinAccion( evt );
        }
        else if( evt.getSource() == itemAgregarRevision )
        {
            agregarRevision( evt );
        }
        else if( evt.getSource() == itemVerRevisiones )
        {
            verRevisiones( evt );
        }

    }

    /**
     * Only the details table has a key listener. eliminarDetalle does its own filtering for the
     * Delete key and the edit modes.
     */
    @Override
    public void keyPressed( KeyEvent evt )
    {
        if( evt.getSource() == tablaDetalles )
        {
            eliminarDetalle( evt );
        }
    }

    @Override
    public void keyReleased( KeyEvent evt )
    {
    }

    @Override
    public void keyTyped( KeyEvent evt )
    {
    }

    /**
     * Every click on the table reaches abrirDetalle, which ignores anything but a double click.
     */
    @Override
    public void mouseClicked( MouseEvent evt )
    {
        if( evt.getSource() == tablaDetalles )
        {
            abrirDetalle( evt );
        }
    }

    @Override
    public void mouseEntered( MouseEvent evt )
    {
    }

    @Override
    public void mouseExited( MouseEvent evt )
    {
    }

    /**
     * The popup buttons react on mouse press instead of through actionPerformed, so each menu
     * opens where the pointer is.
     */
    @Override
    public void mousePressed( MouseEvent evt )
    {
        if( evt.getSource() == btnRevisiones )
        {
            mostrarMenuRevisiones( evt );
        }
        else if( evt.getSource() == btnCambiarDocRel )
        {
            mostrarMenuDocRel( evt );
        }
        else if( evt.getSource() == btnMenu )
        {
            mostrarMenuDetalles( evt );
        }
    }

    @Override
    public void mouseReleased( MouseEvent evt )
    {
    }

    // <editor-fold defaultstate="collapsed" desc=" acciones ">
    private void seleccionarBodeguero( ActionEvent evt )
    {
        // The selection is read right after construction, so the modal selector has already been
        // shown and closed by then. Null means nothing was chosen, and the voucher is left
        // unchanged.
        EmployeeSelectDialog d = new EmployeeSelectDialog( this , true );
        if( d.getSelectedEmployee() == null )
        {
            return;
        }
        Employee empleado = d.getSelectedEmployee();
        // Only the employee id is stored on the voucher; the name is shown in the field but not
        // kept. mostrarVale looks it up again by id.
        valeEntrada.idBodeguero = empleado.id;
        txtBodeguero.setText( empleado.name );
        // Re-run so the clear button becomes enabled now that idBodeguero is non-zero.
        actualizarBotones();
    }

    private void enviarPorEmail( ActionEvent evt )
    {
        // Renders the current voucher to a PDF in the temp directory as vale_entrada_<numero>.pdf.
        // If the export throws, the error is shown and no clipboard or email step runs.
        StockEntryVoucher ticket = new StockEntryVoucher( this , null );
        ticket.fillLineDescriptions( valeEntrada );
        try {
            ticket.exportPdf( Util.getTempDir() + File.separator + "vale_entrada_" + valeEntrada.numero + ".pdf" );
        }
        catch( Exception ex ) {
            UtilI.showError( this , ex );
            return;
        }
        File archivo = new File( Util.getTempDir() + File.separator + "vale_entrada_" + valeEntrada.numero + ".pdf" );
        String ubicacion = archivo.getAbsolutePath();
        // The three replaces collapse a doubled separator left by joining the temp dir and the
        // separator. Example: "/tmp//vale_entrada_12.pdf" becomes ">tmp>>vale_entrada_12.pdf",
        // then ">tmp>vale_entrada_12.pdf", then "/tmp/vale_entrada_12.pdf". One pass turns three
        // separators into two, not one.
        ubicacion = ubicacion.replace( File.separatorChar , '>' );
        ubicacion = ubicacion.replace( ">>" , ">" );
        ubicacion = ubicacion.replace( '>' , File.separatorChar );
        boolean copiado = true;
        try {
            // The path is copied in double quotes. If the clipboard call throws, the path is shown
            // in the message instead.
            UtilI.copyToClipboard( "\"" + ubicacion + "\"" );
        }
        catch( Exception ex ) {
            copiado = false;
        }
        if( copiado ) {
            UtilI.showMessage( this , "UBICACI\u00d3N DE ARCHIVO EN PORTAPAPELES" );
        }
        else    {
            UtilI.showMessage( this , "UBICACI\u00d3N DE ARCHIVO :\n" + ubicacion );
        }
        // Opens an email with an empty recipient and body; only the subject carries the voucher
        // number.
        UtilI.composeEmail( "" , "Vale de Entrada, No. " + valeEntrada.numero , "" );
        actualizarBotones();
    }

    /**
     * Renumbers the current voucher through the service. valeEntrada.numero and the field change
     * only after the call succeeds, so later reloads, prints and exports use the new number. A
     * cancelled prompt (null) or a non-integer input stops before the confirmation.
     */
    private void cambiarNumero( ActionEvent evt )
    {
        String numero = JOptionPane.showInputDialog( this , "Nuevo n\u00famero para el vale de entrada:" );
        if( numero == null )
        {
            return;
        }
        if( !Validador.esInt( numero , 0 ) )
        {
            UtilI.showMessage( this , "Ingrese un _n\u00famero_ para el vale de entrada" );
            return;
        }
        int entero = Integer.parseInt( numero );
        if( !UtilI.confirm( this , "Est\u00e1 seguro de modificar el n\u00famero del vale de entrada a " + entero + "?" ) )
        {
            return;
        }
        try {
            // Passes the old number (still in valeEntrada) and the new one widened to long.
            AppContext.CatalogService.cambiarNumeroValeEntrada( AppContext.Session , valeEntrada.numero , (long) entero );
        }
        catch( Exception ex ) {
            UtilI.showError( this , ex );
            return;
        }
        txtNumero.setText( "" + entero );
        valeEntrada.numero = entero;
    }

    private void mostrarMenuDetalles( MouseEvent evt )
    {
        // Shows the menu over the pressed component at the pointer coordinates.
        menuDetalles.show( evt.getComponent() , evt.getX() , evt.getY() );
    }



    private void previsualizar( ActionEvent evt )
    {
        // Each preview builds a new StockEntryVoucher from the in-memory voucher, so it reflects
        // the current object.
        StockEntryVoucher ticket = new StockEntryVoucher( this , null );
        ticket.fillLineDescriptions( valeEntrada );
        ticket.openPreview( true );
    }

    /**
     * Voids the voucher through the service after confirmation; the prompt warns that this creates
     * a new revision without details. The voucher is then reloaded so the dialog shows the voided
     * state. If the reload fails, the dialog drops to mode 1 with a warning.
     */
    private void anularVale( ActionEvent evt )
    {
        if( !UtilI.confirm( this , "Est\u00e1 seguro de \"ANULAR\" este Vale de Entrada?\nSe crear\u00e1 una nueva REVISI\u00d3N pero SIN detalles." ) )
        {
            return;
        }
        try {
            AppContext.CatalogService.anularValeEntrada( AppContext.Session , valeEntrada.numero );
        }
        catch( Exception ex ) {
            UtilI.showError( this , ex );
            return;
        }
        // Reload is needed because the service changes the stored voucher, not this in-memory
        // copy.
        if( !cargarVale( valeEntrada.numero ) )
        {
            UtilI.showWarning( this , "El vale se anul\u00f3, pero no se pudo volver a recuperar." );
            modo = 1;
            actualizarBotones();
            return;
        }
        modo = 2;
        actualizarBotones();
    }

    /**
     * Builds an Informe of eight columns, one row per VoucherDetail. For each row it looks up the
     * warehouse name, product code and product description through remote calls. If any lookup
     * throws, the error is shown and the method returns before fillTable, so the table keeps its
     * previous contents.
     */
    private void llenarTablaDetalles()
    {
        // Texto para columnas :
        String[] columnas = { "Bodega" , "Movimiento" , "C\u00f3digo" , "\u00cdtem" , "S.Ant.Bod." , "S.Post.Bod." , "S.Ant.Tot." , "S.Post.Tot." } ;
        Informe datos = new Informe( columnas );
        // Columns 1 and 4 to 7 (movement and the four stock figures) are typed as quantities and
        // formatted as numbers.
        datos.setTipoCol( 1 , Informe.COL_CANT );
        datos.setTipoCol( 4 , Informe.COL_CANT );
        datos.setTipoCol( 5 , Informe.COL_CANT );
        datos.setTipoCol( 6 , Informe.COL_CANT );
        datos.setTipoCol( 7 , Informe.COL_CANT );
        datos.formatearCifras( new int[] { 1 , 4 , 5 , 6 , 7 } );
        Vector detalles = valeEntrada.getDetalles();
        for( int i=0 ; i<detalles.size() ; i++ )
        {
            Vector vfila = new Vector();
            VoucherDetail det = ( VoucherDetail )detalles.get( i );
            // Columna 0 : Bodega
            String bodega = "" ;
            try {
                bodega = AppContext.DataAccess.getWarehouseName( AppContext.Session , det.idBodega ) ;
            }
            catch( Exception ex ) {
                UtilI.showError( this , ex );
                return;
            }
            vfila.add( bodega );
            // Columna 1 : Movimiento
            vfila.add( det.movimiento );
            // Columna 2 : Código
            String codigo = "" , item = "";
            try {
                codigo = AppContext.CatalogService.getProductCode( AppContext.Session , det.productId );
                item = AppContext.CatalogService.getProductDescription( AppContext.Session , det.productId );
            }
            catch( Exception ex ) {
                UtilI.showError( this , ex );
                return;
            }
            vfila.add( codigo );
            // Columna 3 : Ítem
            vfila.add( item );
            // Columna 4 y 5 : Stock anterior y posterior en esta bodega
            vfila.add( det.stockAnteriorBodega );
            vfila.add( det.stockPosteriorBodega );
            // Columna 6 y 7 : Stock anterior y posterior total
            vfila.add( det.stockAnteriorTotal );
            vfila.add( det.stockPosteriorTotal );
            datos.agregarFila( vfila );
        }
        // While editing, the stock columns are dropped from the right (7, 6, 5, 4) so each
        // remaining index stays valid. Dropping column 4 first would shift the old column 5 into
        // index 4. Each width array has one entry per remaining column and sums to 100:
        // 13+10+13+64 for four columns, 13+10+13+24+10+10+10+10 for eight.
        if( modo == 3 || modo == 4 )
        {
            datos.eliminarColumna( 7 , true );
            datos.eliminarColumna( 6 , true );
            datos.eliminarColumna( 5 , true );
            datos.eliminarColumna( 4 , true );
            int[] anchos = { 13 , 10 , 13 , 64 } ;
            UtilI.fillTable( tablaDetalles , anchos , datos );
        }
        else
        {
            int[] anchos = { 13 , 10 , 13 , 24 , 10 , 10 , 10 , 10 } ;
            UtilI.fillTable( tablaDetalles , anchos , datos );
        }
    }

    /**
     * Fetches voucher number numero and, on success, makes it the current one. It returns true
     * only if the fetch succeeds, the voucher exists, the user may see it and any related document
     * loads. In every other case it shows a message and returns false without replacing
     * valeEntrada. The mode is not touched; callers set it and call actualizarBotones afterwards.
     */
    private boolean cargarVale( long numero )
    {
        ValeEntrada entrada;
        try {
            // A null result means no voucher has this number; an exception means the lookup itself
            // failed.
            entrada = AppContext.CatalogService.obtenerValeEntrada( AppContext.Session , numero );
        }
        catch( Exception ex ) {
            UtilI.showError( this , ex );
            return false;
        }
        if( entrada == null )
        {
            UtilI.showWarning( this , "NO EXISTE vale de entrada n\u00famero " + numero );
            return false;
        }
        // PERMISOS ...
        if( !Permiso.ok( 520 ) && !Permiso.ok( 523 ) && !( Permiso.ok( 521 ) && UtilFechas.esHoy( entrada.fecha ) ) && 0 == 0 )
        {
            // Viewing is allowed with permission 520 or 523, or with 521 when the voucher is dated
            // today.
            UtilI.showWarning( this , "NO TIENE PERMISO para consultar este vale de entrada" );
            return false;
        }
        // Cleared before the fetch, so a voucher without a related document never shows the
        // previous one. If the fetch throws, docRelacionado stays null while valeEntrada keeps its
        // previous value.
        docRelacionado = null;
        // The related document is requested only when the voucher points at a client or supplier
        // document (id > 0).
        if( entrada.idDocCliente > 0 || entrada.idDocProveedor > 0 )
        {
            try {
                docRelacionado = AppContext.CatalogService.obtenerDocRelacionado( AppContext.Session , entrada.numero );
            }
            catch( Exception ex ) {
                UtilI.showError( this , ex );
                return false;
            }
        }
        // Assigned before mostrarVale because mostrarVale reads the field, not the local variable.
        valeEntrada = entrada;
        mostrarVale();
        return true;
    }

    /**
     * Clears every field of the dialog before refilling the table, so values from a previously
     * shown voucher do not remain. This matters because mostrarVale fills some fields only
     * conditionally (usuario, bodeguero, receptor, related document).
     */
    private void recargarDetalles()
    {
        UtilI.clearFields( this , true );
        llenarTablaDetalles();
    }

    /**
     * Copies valeEntrada and docRelacionado into the fields, starting from a cleared form. Number
     * 0 stands for the empty voucher, and the form stays blank. A voided voucher (estado 1) shows
     * "NULO" as its title and stops early, so related document, observations, employees and table
     * refresh are skipped. A failed name lookup also returns early, skipping the remaining fields.
     */
    private void mostrarVale()
    {
        recargarDetalles();
        if( valeEntrada.numero == 0 )
        {
            return;
        }
        txtNumero.setText( "" + valeEntrada.numero );
        txtFecha.setText( "" + valeEntrada.fecha );
        txtTitulo.setText( valeEntrada.titulo );
        // "N/A" is the default and is replaced only when at least one revision exists.
        txtNumeroRevision.setText( "N/A" );
        if( valeEntrada.revision > 0 )
        {
            txtNumeroRevision.setText( "" + valeEntrada.revision );
        }
        // A null usuario leaves the field as clearFields left it.
        if( valeEntrada.usuario != null )
        {
            txtUsuario.setText( valeEntrada.usuario );
        }
        txtFechaRegistro.setText( "" + valeEntrada.fechaRegistro );
        txtFechaAltaRevision.setText( "" + valeEntrada.fechaUltimaRevision );
        if( valeEntrada.estado == 1 )
        {
            txtTitulo.setText( "***  N U L O  ***" );
            return;
        }
        // Non-empty text means the related document was deleted; only that stored text is shown,
        // and docRelacionado is not used.
        if( valeEntrada.docRelacionadoEliminado.length() != 0 ) // Documento relacionado ya no existe
        {
            ( ( java.awt.CardLayout )panelDocRelCard.getLayout() ).show( panelDocRelCard , "cardDocRelEliminado" );
            txtDocEliminado.setText( valeEntrada.docRelacionadoEliminado );
        }
        else
        {
            ( ( java.awt.CardLayout )panelDocRelCard.getLayout() ).show( panelDocRelCard , "cardDocRelExiste" );
            if( docRelacionado != null )
            {
                txtTipoNumeroDocRel.setText( DocumentTypes.getNombre( docRelacionado.type ) + " N\u00b0" + docRelacionado.numero );
                txtFechaDocRel.setText( "" + docRelacionado.date );
                // A positive clientId selects the client branch and relabels the column "Cliente".
                // Otherwise a non-zero supplierId selects the supplier branch. With neither, the
                // counterpart field shows "NULO".
                if( docRelacionado.clientId > 0 )
                {
                    lblProveedor.setText( "Cliente" );
                    try {
                        String nom = AppContext.DataAccess.getClientName( AppContext.Session , docRelacionado.clientId  );
                        txtProveedor.setText( nom );
                    }
                    catch( Exception ex ) {
                        UtilI.showError( this , ex );
                        return;
                    }
                }
                else if( docRelacionado.supplierId != 0 )
                {
                    // The label is set back explicitly because a previously shown client document
                    // may have changed it to "Cliente".
                    lblProveedor.setText( "Proveedor" );
                    try {
                        String nom = AppContext.CatalogService.getSupplierName( AppContext.Session , docRelacionado.supplierId );
                        txtProveedor.setText( nom );
                    }
                    catch( Exception ex ) {
                        UtilI.showError( this , ex );
                        return;
                    }
                }
                else    {
                    txtProveedor.setText( "***  N U L O  ***" );
                }
            }
        }
        // Observations are stored in a format converted for display here; guardar converts back
        // with Util.formatear.
        txtObservaciones.setText( Util.toDisplayText( valeEntrada.observaciones ) );
        try {
            // Id 0 means no employee assigned, so no name lookup is made.
            if( valeEntrada.idBodeguero != 0 )
            {
                String nom = AppContext.DataAccess.getEmployeeName( AppContext.Session , valeEntrada.idBodeguero );
                txtBodeguero.setText( nom );
            }
            if( valeEntrada.idReceptor != 0 )
            {
                String nom = AppContext.DataAccess.getEmployeeName( AppContext.Session , valeEntrada.idReceptor );
                txtQuienRecibe.setText( nom );
            }
        }
        catch( Exception ex ) {
            UtilI.showError( this , ex );
            return;
        }
        refrescarTabla();
    }

    /**
     * Refills the table from the current voucher and mode.
     */
    private void refrescarTabla()
    {
        llenarTablaDetalles();
    }

    private void seleccionarFecha( ActionEvent evt )
    {
        // Opens the date picker preset to the voucher's date; a null result means cancelled. The
        // new date lives only in memory until guardar.
        VObtFecha w = new VObtFecha( this , true , valeEntrada.fecha );
        if( w.get() == null )
        {
            return;
        }
        valeEntrada.fecha = w.get();
        txtFecha.setText( "" + valeEntrada.fecha );
    }

    /**
     * Saves the edited voucher. commitEdits runs first so that edits still pending in a field are
     * committed before the text is read. The title and formatted observations are copied onto the
     * voucher, whose date and employee ids were already set by their handlers. The service returns
     * the revision number. On failure the dialog stays in mode 4 with the edits intact.
     */
    private void guardar( ActionEvent evt )
    {
        UtilI.commitEdits( this );
        valeEntrada.titulo = txtTitulo.getText();
        valeEntrada.observaciones = Util.formatear( txtObservaciones.getText() );
        try {
            valeEntrada.revision = AppContext.CatalogService.guardarValeEntrada( AppContext.Session , valeEntrada );
        }
        catch( Exception ex ) {
            UtilI.showError( this , ex );
            return;
        }
        if( valeEntrada.revision > 0 )
        {
            txtNumeroRevision.setText( "" + valeEntrada.revision );
        }
        modo = 2;
        // Refilled after switching to mode 2 so that the four stock columns dropped for editing
        // come back.
        llenarTablaDetalles();
        actualizarBotones();
    }

    /**
     * Discards in-memory edits by reloading the stored voucher. modo is set to 2 before the reload
     * so that the refilled table already has all eight columns.
     */
    private void cancelar( ActionEvent evt )
    {
        modo = 2;
        cargarVale( valeEntrada.numero );
        actualizarBotones();
    }

    /**
     * Enters edit mode and refills the table, which drops the stock columns while editing.
     */
    private void modificar( ActionEvent evt )
    {
        modo = 4;
        llenarTablaDetalles();
        actualizarBotones();
    }

    private void imprimir( ActionEvent evt )
    {
        // Prints from the in-memory voucher, rebuilt the same way as preview and email.
        StockEntryVoucher ticket = new StockEntryVoucher( this , null );
        ticket.fillLineDescriptions( valeEntrada );
        ticket.printVoucher();
    }

    /**
     * Prompts for a voucher number and loads it into view mode. The evaluation version refuses.
     * Cancelling (null), an input rejected by Validador.esInt or a failed load returns early,
     * leaving the current voucher and mode untouched.
     */
    private void buscarVale( ActionEvent evt )
    {
        if( UtilI.versionEvaluacion )
        {
            UtilI.showMessage( this , "En versi\u00f3n de evaluaci\u00f3n no puede revisar este documento" );
            return;
        }
        String numero = JOptionPane.showInputDialog( this , "Ingrese el n\u00famero del vale:" );
        if( numero == null )
        {
            return;
        }
        if( !Validador.esInt( numero , 1 ) )
        {
            UtilI.showWarning( this , "Ingrese un n\u00famero correcto." );
            return;
        }
        // The validated text is parsed as an int and widened to the long that cargarVale takes.
        if( !cargarVale( Integer.parseInt( numero ) ) )
        {
            return;
        }
        modo = 2;
        actualizarBotones();
    }

    /**
     * Removes the selected detail from the in-memory voucher when Delete is pressed during edit
     * modes (3 or 4) and a row is selected. The row index is passed directly, which relies on the
     * rows being in the order llenarTablaDetalles built them from the voucher's details. The
     * change is saved only by guardar.
     */
    private void eliminarDetalle( KeyEvent evt )
    {
        if( modo != 3 && modo != 4 )
        {
            return;
        }
        if( evt.getKeyCode() != java.awt.event.KeyEvent.VK_DELETE )
        {
            return;
        }
        int fila = tablaDetalles.getSelectedRow();
        if( fila == -1 )
        {
            return;
        }
        valeEntrada.eliminarDetalle( fila );
        llenarTablaDetalles();
        actualizarBotones();
    }

    /**
     * On a double click, opens a non-modal product dialog for the product of the selected row. The
     * row index is used directly as the position in valeEntrada.lines.
     */
    private void abrirDetalle( MouseEvent evt )
    {
        if( evt.getClickCount() != 2 )
        {
            return;
        }
        int fila = tablaDetalles.getSelectedRow();
        if( fila == -1 )
        {
            return;
        }
        VoucherDetail detalle = ( VoucherDetail )valeEntrada.lines.get( fila );
        new ProductDetailDialog( this , false , detalle.productId );
    }

    private void mostrarMenuDocRel( MouseEvent evt )
    {
        // Shows the related-document menu at the pointer.
        menuDocRel.show( evt.getComponent() , evt.getX() , evt.getY() );
    }

    /**
     * Opens the related document in the dialog for its side: the client dialog when clientId > 0,
     * otherwise the supplier dialog when supplierId > 0, and nothing when neither holds. The menu
     * item is enabled only when docRelacionado is non-null.
     */
    private void verDocRelacionado( ActionEvent evt )
    {
        if( docRelacionado.clientId > 0 )
        {
            InvoiceHelper.openRecordDialogWithIndex( this , false , docRelacionado.numero , docRelacionado.type , docRelacionado.clientId  );
        }
        else if( docRelacionado.supplierId > 0 )
        {
            InvoiceHelper.openSecondaryDialogWithIndex( this , false , docRelacionado.numero , docRelacionado.type , docRelacionado.supplierId  );
        }
    }

    private void limpiarBodeguero( ActionEvent evt )
    {
        // Zero means "no bodeguero", the same value mostrarVale checks before looking up a name.
        // The change is in memory until guardar.
        valeEntrada.idBodeguero = 0;
        txtBodeguero.setText( "" );
        actualizarBotones();
    }

    /**
     * Handler for the hidden change-related-document item; it has an empty body.
     */
    private void sinAccion( ActionEvent evt )
    {
    }

    private void seleccionarRecibe( ActionEvent evt )
    {
        // Same flow as seleccionarBodeguero, but it sets the receiving employee: a null selection
        // leaves the voucher unchanged.
        EmployeeSelectDialog d = new EmployeeSelectDialog( this , true );
        if( d.getSelectedEmployee() == null )
        {
            return;
        }
        Employee empleado = d.getSelectedEmployee();
        valeEntrada.idReceptor = empleado.id;
        txtQuienRecibe.setText( empleado.name );
        actualizarBotones();
    }

    private void limpiarRecibe( ActionEvent evt )
    {
        // Zero means no receiving employee; this also disables the clear button through
        // actualizarBotones.
        valeEntrada.idReceptor = 0;
        txtQuienRecibe.setText( "" );
        actualizarBotones();
    }

    private void mostrarMenuRevisiones( MouseEvent evt )
    {
        // Shows the revisions menu at the pointer.
        menuRevisiones.show( evt.getComponent() , evt.getX() , evt.getY() );
    }

    private void agregarRevision( ActionEvent evt )
    {
        // The final true opens the revisions dialog for adding a revision, while verRevisiones
        // passes false to only view them. The voucher is reloaded afterwards so any stored change
        // shows here.
        new RevisionesDialog( this , true , valeEntrada , true );
        cargarVale( valeEntrada.numero );
        actualizarBotones();
    }

    private void verRevisiones( ActionEvent evt )
    {
        // Reloads after the modal dialog closes, as agregarRevision does; the current mode is
        // kept.
        new RevisionesDialog( this , true , valeEntrada , false );
        cargarVale( valeEntrada.numero );
        actualizarBotones();
    }

    /**
     * Shows the voucher valued at current product costs. It gathers the product ids in line order,
     * fetches their costs in one call, and pairs each cost with the line at the same position. It
     * then builds an Invoice only to use its line and total calculations, and shows the rows and
     * the total in a modal VInfoTabla.
     */
    private void verValorizado( ActionEvent evt )
    {
        Informe datos = new Informe( "Vale Entrada N\u00b0" + valeEntrada.numero + " valorizado a costo actual." );
        Vector ids = new Vector();
        for( int i=0 ; i<valeEntrada.lines.size() ; i++ )
        {
            VoucherDetail det = ( VoucherDetail )valeEntrada.lines.get( i );
            ids.add( Integer.valueOf( det.productId ) );
        }
        Vector costos;
        try {
            // The returned costs are read by index, so the i-th cost must belong to the i-th
            // product id sent.
            costos = AppContext.CatalogService.getCurrentCosts( AppContext.Session , ids );
        }
        catch( Exception ex ) {
            UtilI.showError( this , ex );
            return;
        }
        System.out.println( "" + costos.size() );
        //Crear un documento vacio, solo para usar sus funciones..
        Invoice doc = new Invoice();
        doc.type = DocumentTypes.TIPO_VALE_ENTRADA;
        // The zero tax rate is set before any line is added to the throwaway document.
        doc.impuesto.tasa = BigDecimal.ZERO;
        for( int i=0 ; i<costos.size() ; i++ )
        {
            VoucherDetail det = ( VoucherDetail )valeEntrada.lines.get( i );
            DocumentLine linea = det.aLineaDocumento();
            // The current cost replaces the line's own cost before the line is added to the
            // document.
            linea.unitCost = ( BigDecimal ) costos.get( i );
            doc.agregarLinea( linea );
            try {
                // Code and description are looked up per line only for display; a failure aborts
                // the whole view.
                linea.code = AppContext.CatalogService.getProductCode( AppContext.Session , linea.productId );
                linea.description = AppContext.CatalogService.getProductDescription( AppContext.Session , linea.productId );
            }
            catch( Exception ex ) {
                UtilI.showError( this , ex );
                return;
            }
            datos.agregarComoFila( new Object[] {
                linea.quantity ,
                linea.code ,
                linea.description ,
                linea.unitCost ,
                linea.total
            } );
        }
        // Forma en TOTAL $
        datos.agregarTotal( "Total $" , Util.getCifraConPuntos( doc.getTotal() ) );
        datos.setTitulosColumnas( new String[] {"Cantidad" , "C\u00f3digo" , "Descripci\u00f3n" , "Costo Unit." , "Total"} );
        // Columns 0, 3 and 4 (quantity, unit cost, total) get numeric formatting. The widths
        // passed below, 11+13+56+10+10, sum to 100.
        datos.formatearCifras( new int[] {0,3,4} );
        new VInfoTabla(
            this,
            true,
            datos.getTitulo(),
            datos.getTitulo(),
            "Total $ " + doc.getTotal(),
            true,
            datos,
            new int[] { 11 , 13 , 56 , 10 , 10 } );
    }
    // </editor-fold>

    //GUI CONTROLS
    private javax.swing.JButton btnAnular;
    private javax.swing.JButton btnBuscarBodeguero;
    private javax.swing.JButton btnBuscar;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnFecha;
    private javax.swing.JButton btnGuardar;
    private javax.swing.JButton btnImprimir;
    /**
     * Opens the popup with number correction, email and the cost-valued view.
     */
    private javax.swing.JButton btnMenu;
    /**
     * Opens the related-document popup on mouse press.
     */
    private javax.swing.JButton btnCambiarDocRel;
    private javax.swing.JButton btnModificar;
    private javax.swing.JButton btnPreview;
    private javax.swing.JButton btnLimpiarBodeguero;
    private javax.swing.JButton btnLimpiarRecibe;
    private javax.swing.JButton btnSeleccionarRecibe;
    /**
     * Opens the revisions popup on mouse press.
     */
    private javax.swing.JButton btnRevisiones;
    private javax.swing.JLabel lblNumero;
    private javax.swing.JLabel lblFechaAltaRevision;
    private javax.swing.JLabel lblFecha;
    private javax.swing.JLabel lblFechaDocRel;
    private javax.swing.JLabel lblFechaRegistro;
    private javax.swing.JLabel lblTitulo;
    private javax.swing.JLabel lblUsuario;
    private javax.swing.JLabel lblTipoNumeroDocRel;
    private javax.swing.JLabel lblQuienRecibe;
    private javax.swing.JLabel lblNumeroRevision;
    private javax.swing.JPanel panelDatos;
    private javax.swing.JPanel panelBotones;
    private javax.swing.JPanel panelRaiz;
    private javax.swing.JPanel panelDetalles;
    private javax.swing.JPanel panelObservaciones;
    private javax.swing.JPanel panelDocRel;
    private javax.swing.JPanel panelDocRelEliminado;
    private javax.swing.JScrollPane scrollObservaciones;
    private javax.swing.JTabbedPane pestanas;
    private javax.swing.JLabel lblBodeguero;
    private javax.swing.JLabel lblProveedor;
    private javax.swing.JMenuItem itemAgregarRevision;
    private javax.swing.JMenuItem itemCambiarDocRel;
    private javax.swing.JMenuItem itemEnviarEmail;
    private javax.swing.JMenuItem itemCorregirNumero;
    private javax.swing.JMenuItem itemVerDocRel;
    private javax.swing.JMenuItem itemVerRevisiones;
    private javax.swing.JMenuItem itemValorizado;
    /**
     * CardLayout holder for the existing and deleted related-document cards.
     */
    private javax.swing.JPanel panelDocRelCard;
    private javax.swing.JPanel panelMasDatos;
    private javax.swing.JPanel panelMasDatosContenedor;
    private javax.swing.JPopupMenu menuDetalles;
    private javax.swing.JPopupMenu menuDocRel;
    private javax.swing.JPopupMenu menuRevisiones;
    private javax.swing.JScrollPane scrollTabla;
    /**
     * Details table with eight columns in view mode and four while editing; filled only by
     * llenarTablaDetalles.
     */
    private javax.swing.JTable tablaDetalles;
    private javax.swing.JTextField txtBodeguero;
    private javax.swing.JTextField txtProveedor;
    private javax.swing.JTextField txtDocEliminado;
    private javax.swing.JTextField txtFechaRegistro;
    private javax.swing.JTextField txtFechaAltaRevision;
    private javax.swing.JTextField txtFechaDocRel;
    private javax.swing.JTextField txtFecha;
    private javax.swing.JTextField txtTipoNumeroDocRel;
    /**
     * Shows "N/A" until the voucher has a revision number greater than zero.
     */
    private javax.swing.JTextField txtNumeroRevision;
    private javax.swing.JTextField txtNumero;
    private javax.swing.JTextArea txtObservaciones;
    private javax.swing.JTextField txtQuienRecibe;
    private javax.swing.JTextField txtTitulo;
    private javax.swing.JTextField txtUsuario;
}
