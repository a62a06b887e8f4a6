package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

/**
 * Guía de Despacho
 */

public class GuideDialog extends JDialog
    implements ActionListener, ComponentListener, ItemListener, KeyListener, MouseListener, MouseMotionListener, WindowListener
{
    private boolean loaded = false;
    public Contexto printService = null;
    private JProgressBar progressBar;
    private JProgressBar progressBar2;
    private JButton botonAceptar;
    private JButton botonCancelar;
    private JButton botonImprimir;
    private JMenuItem menuBorrarPrecios;
    private JButton botonBuscarCliente;
    private JButton changeModeButton;
    private JButton botonEliminar;
    private JButton addProductButton;
    private JButton botonEditar;
    private JButton botonLimpiar;
    private JButton botonAgregar;
    private JButton actionButton24;
    private JButton botonSubir;
    private JButton botonBajar;
    private JButton botonTipoCambio;
    private JButton actionButton29;
    private JButton addRemainderButton;
    private JButton botonTransporte;
    private JButton botonValidar;
    private JButton botonCancelar2;
    private JButton actionButton32;
    private JButton actionButton33;
    private JButton actionButton34;
    private ButtonGroup clearReceiverButton;
    private ButtonGroup clearVendorButton;
    private ButtonGroup grupoEntrega;
    private JButton botonImportar;
    private JButton actionButton38;
    private JButton botonVistaPrevia;
    private JButton botonRevertir;
    private JButton botonCopiar;
    private JButton actionButton43;
    private JButton actionButton44;
    private JButton actionButton45;
    private JButton botonRefrescar;
    private JButton botonConsultar;
    private JButton actionButton48;
    private JButton actionButton49;
    private JButton actionButton50;
    private JButton actionButton51;
    private JButton actionButton52;
    private JButton actionButton53;
    private JButton acceptButton;
    private JButton actionButton55;
    private JButton actionButton56;
    private JButton actionButton57;
    private JButton actionButton58;
    private JButton actionButton59;
    private JButton actionButton60;
    private JButton actionButton61;
    private JButton actionButton62;
    private JButton actionButton63;
    private JButton actionButton64;
    private JButton actionButton65;
    private JButton actionButton66;
    private JButton actionButton67;
    private JButton actionButton68;
    private JButton botonVerificar;
    private JButton actionButton70;
    private JButton actionButton71;
    private JButton actionButton72;
    private JButton actionButton73;
    private JCheckBox checkBox1;
    private JCheckBox checkBox2;
    private JCheckBox checkBox3;
    private JCheckBox checkBox4;
    private JCheckBox checkBox5;
    private JCheckBox applyTaxCheck;
    private JCheckBox batchCheck;
    private JLabel infoLabel1;
    private JLabel infoLabel2;
    private JLabel infoLabel3;
    private JLabel infoLabel4;
    private JLabel infoLabel5;
    private JLabel infoLabel6;
    private JLabel cantLabel13;
    private JLabel infoLabel8;
    private JLabel infoLabel9;
    private JLabel infoLabel10;
    private JLabel infoLabel11;
    private JLabel infoLabel12;
    private JLabel infoLabel13;
    private JLabel infoLabel14;
    private JLabel infoLabel15;
    private JLabel infoLabel16;
    private JLabel infoLabel17;
    private JLabel infoLabel18;
    private JLabel infoLabel19;
    private JLabel infoLabel20;
    private JLabel infoLabel21;
    private JLabel infoLabel22;
    private JLabel infoLabel23;
    private JLabel infoLabel24;
    private JLabel infoLabel25;
    private JLabel infoLabel26;
    private JLabel infoLabel27;
    private JLabel infoLabel28;
    private JLabel infoLabel29;
    private JLabel infoLabel30;
    private JLabel infoLabel31;
    private JLabel infoLabel32;
    private JLabel infoLabel33;
    private JLabel infoLabel34;
    private JLabel infoLabel35;
    private JLabel infoLabel36;
    private JLabel infoLabel37;
    private JLabel infoLabel38;
    private JPanel panel1;
    private JPanel panel2;
    private JPanel panel3;
    private JPanel panel4;
    private JPanel panel5;
    private JPanel panel6;
    private JPanel panel7;
    private JPanel panel8;
    private JPanel panel9;
    private JPanel panel10;
    private JPanel panel11;
    private JPanel panel12;
    private JScrollPane scrollPane1;
    private JScrollPane scrollObservaciones;
    private JScrollPane scrollPane3;
    private JPopupMenu.Separator separadorMenuTexto;
    private JPopupMenu.Separator separadorMenuDetalle;
    private JLabel etiquetaEstado;
    private JLabel infoLabel40;
    private JLabel infoLabel41;
    private JLabel cantLabel14;
    private JLabel infoLabel43;
    private JLabel infoLabel44;
    private JLabel infoLabel45;
    private JLabel infoLabel46;
    private JLabel infoLabel47;
    private JLabel infoLabel48;
    private JLabel infoLabel49;
    private JLabel infoLabel50;
    private JLabel infoLabel51;
    private JLabel detailLabel2;
    private JLabel infoLabel53;
    private JLabel infoLabel54;
    private JLabel infoLabel55;
    private JLabel infoLabel56;
    private JLabel infoLabel57;
    private JLabel infoLabel58;
    private JLabel infoLabel59;
    private JLabel infoLabel60;
    private JLabel infoLabel;
    private JLabel etiquetaTotal;
    private JLabel infoLabel63;
    private JLabel infoLabel64;
    private JLabel etiquetaPaso1;
    private JLabel etiquetaPaso2;
    private JLabel etiquetaPaso3;
    private JLabel infoLabel68;
    private JLabel infoLabel69;
    private JLabel infoLabel70;
    private JLabel infoLabel71;
    private JMenuItem menuAgregarFacturaCompra;
    private JMenuItem menuAgregarValeEntrada;
    private JMenuItem menuItem3;
    private JMenuItem menuCliente;
    private JMenuItem menuFecha;
    private JMenuItem menuGuiaRehacer;
    private JMenuItem menuItem7;
    private JMenuItem menuItem8;
    private JMenuItem menuAyuda;
    private JMenuItem menuExportar;
    private JMenuItem menuImprimir;
    private JMenuItem menuBuscarDetalle;
    private JPanel panel13;
    private JPanel panel14;
    private JPanel filaAtencion;
    private JPanel panel16;
    private JPanel mainPanel;
    private JPanel panel18;
    private JPanel filaChofer;
    private JPanel detailPanel;
    private JPanel panel21;
    private JPanel panel22;
    private JPanel panel23;
    private JPanel contentPanel2;
    private JPanel filaDespachamosA;
    private JPanel panel26;
    private JPanel filaEmail;
    private JPanel panel28;
    private JPanel panel29;
    private JPanel panel30;
    private JPanel filaFechaRecepcion;
    private JPanel panel32;
    private JPanel panel33;
    private JPanel panelMasDatos;
    private JPanel filaTransporte;
    private JPanel filaBultos;
    private JPanel filaSiniestro;
    private JPanel filaRecibidor;

    // construye los componentes de la ventana
    private void initComponents ()
    {
        // Builds the whole dialog in one pass: every component is created first, then configured
        // and placed, and pack() runs last. The dialog itself is the listener for all seven
        // interfaces it implements, so every control registers this. Events from dozens of sources
        // therefore arrive through a single method per interface, which has to tell those sources
        // apart.
        clearVendorButton = new javax.swing.ButtonGroup();
        clearReceiverButton = new javax.swing.ButtonGroup();
        popupMenu = new javax.swing.JPopupMenu();
        menuCliente = new javax.swing.JMenuItem();
        menuItem7 = new javax.swing.JMenuItem();
        menuFecha = new javax.swing.JMenuItem();
        menuGuiaRehacer = new javax.swing.JMenuItem();
        grupoEntrega = new javax.swing.ButtonGroup();
        popupMenu2 = new javax.swing.JPopupMenu();
        menuImprimir = new javax.swing.JMenuItem();
        menuExportar = new javax.swing.JMenuItem();
        separadorMenuTexto = new javax.swing.JPopupMenu.Separator();
        menuBorrarPrecios = new javax.swing.JMenuItem();
        menuBuscarDetalle = new javax.swing.JMenuItem();
        menuItem3 = new javax.swing.JMenuItem();
        menuAgregarValeEntrada = new javax.swing.JMenuItem();
        menuAgregarFacturaCompra = new javax.swing.JMenuItem();
        separadorMenuDetalle = new javax.swing.JPopupMenu.Separator();
        menuItem8 = new javax.swing.JMenuItem();
        menuAyuda = new javax.swing.JMenuItem();
        contentPanel = new javax.swing.JPanel();
        tabbedPane = new javax.swing.JTabbedPane();
        panel8 = new javax.swing.JPanel();
        panel11 = new javax.swing.JPanel();
        campoMonto = new javax.swing.JTextField();
        communeField = new javax.swing.JTextField();
        infoLabel18 = new javax.swing.JLabel();
        infoLabel19 = new javax.swing.JLabel();
        infoLabel26 = new javax.swing.JLabel();
        infoLabel20 = new javax.swing.JLabel();
        cityField = new javax.swing.JTextField();
        scrollObservaciones = new javax.swing.JScrollPane();
        addressArea = new javax.swing.JTextArea();
        botonAgregar = new javax.swing.JButton();
        infoLabel1 = new javax.swing.JLabel();
        actionButton52 = new javax.swing.JButton();
        botonBuscarCliente = new javax.swing.JButton();
        infoLabel56 = new javax.swing.JLabel();
        creditRadio = new javax.swing.JRadioButton();
        cashRadio = new javax.swing.JRadioButton();
        radioButton6 = new javax.swing.JRadioButton();
        panel26 = new javax.swing.JPanel();
        infoLabel51 = new javax.swing.JLabel();
        campoCalle = new javax.swing.JTextField();
        campoCiudad = new javax.swing.JTextField();
        infoLabel43 = new javax.swing.JLabel();
        infoLabel53 = new javax.swing.JLabel();
        textField27 = new javax.swing.JTextField();
        textField28 = new javax.swing.JTextField();
        cantLabel14 = new javax.swing.JLabel();
        actionButton71 = new javax.swing.JButton();
        addProductButton = new javax.swing.JButton();
        infoLabel69 = new javax.swing.JLabel();
        checkBox3 = new javax.swing.JCheckBox();
        infoLabel33 = new javax.swing.JLabel();
        panel30 = new javax.swing.JPanel();
        detailLabel2 = new javax.swing.JLabel();
        detailField = new javax.swing.JTextField();
        botonCancelar2 = new javax.swing.JButton();
        cantLabel13 = new javax.swing.JLabel();
        extraReferenceField = new javax.swing.JTextField();
        botonImprimir = new javax.swing.JButton();
        panel3 = new javax.swing.JPanel();
        infoLabel24 = new javax.swing.JLabel();
        actionButton48 = new javax.swing.JButton();
        infoLabel5 = new javax.swing.JLabel();
        radioButton2 = new javax.swing.JRadioButton();
        radioButton3 = new javax.swing.JRadioButton();
        radioButton1 = new javax.swing.JRadioButton();
        contentPanel2 = new javax.swing.JPanel();
        panel32 = new javax.swing.JPanel();
        infoLabel21 = new javax.swing.JLabel();
        guideNumberField = new javax.swing.JTextField();
        actionButton32 = new javax.swing.JButton();
        infoLabel54 = new javax.swing.JLabel();
        campoNumero = new javax.swing.JTextField();
        botonLimpiar = new javax.swing.JButton();
        actionButton57 = new javax.swing.JButton();
        checkBox1 = new javax.swing.JCheckBox();
        panel5 = new javax.swing.JPanel();
        infoLabel35 = new javax.swing.JLabel();
        infoLabel37 = new javax.swing.JLabel();
        infoLabel38 = new javax.swing.JLabel();
        quantityField = new javax.swing.JTextField();
        textField30 = new javax.swing.JTextField();
        packagesField = new javax.swing.JTextField();
        infoLabel31 = new javax.swing.JLabel();
        carrierField = new javax.swing.JTextField();
        infoLabel32 = new javax.swing.JLabel();
        textField29 = new javax.swing.JTextField();
        infoLabel28 = new javax.swing.JLabel();
        textField46 = new javax.swing.JTextField();
        etiquetaEstado = new javax.swing.JLabel();
        panel22 = new javax.swing.JPanel();
        infoLabel4 = new javax.swing.JLabel();
        taxAmountField = new javax.swing.JTextField();
        infoLabel58 = new javax.swing.JLabel();
        panel14 = new javax.swing.JPanel();
        infoLabel29 = new javax.swing.JLabel();
        actionButton38 = new javax.swing.JButton();
        actionButton68 = new javax.swing.JButton();
        acceptButton = new javax.swing.JButton();
        actionButton43 = new javax.swing.JButton();
        actionButton55 = new javax.swing.JButton();
        actionButton49 = new javax.swing.JButton();
        panel21 = new javax.swing.JPanel();
        infoLabel34 = new javax.swing.JLabel();
        campoBusqueda = new javax.swing.JTextField();
        panel33 = new javax.swing.JPanel();
        infoLabel6 = new javax.swing.JLabel();
        primaryDocField = new javax.swing.JTextField();
        actionButton44 = new javax.swing.JButton();
        actionButton45 = new javax.swing.JButton();
        secondaryDocField = new javax.swing.JTextField();
        infoLabel57 = new javax.swing.JLabel();
        actionButton63 = new javax.swing.JButton();
        checkBox5 = new javax.swing.JCheckBox();
        batchCheck = new javax.swing.JCheckBox();
        panel2 = new javax.swing.JPanel();
        applyTaxCheck = new javax.swing.JCheckBox();
        pestanias = new javax.swing.JTabbedPane();
        panel7 = new javax.swing.JPanel();
        itemScroll = new javax.swing.JScrollPane();
        itemTable = new javax.swing.JTable();
        panel13 = new javax.swing.JPanel();
        detailPanel = new javax.swing.JPanel();
        infoLabel30 = new javax.swing.JLabel();
        campoCliente = new javax.swing.JTextField();
        panel16 = new javax.swing.JPanel();
        panel4 = new javax.swing.JPanel();
        dispensersReturnedVariableField = new javax.swing.JTextField();
        dispensersRentedVariableField = new javax.swing.JTextField();
        dispensersLoanField = new javax.swing.JTextField();
        dispensersReturnedLoanField = new javax.swing.JTextField();
        dispensersReturnedFixedField = new javax.swing.JTextField();
        dispensersRentedFixedField = new javax.swing.JTextField();
        infoLabel11 = new javax.swing.JLabel();
        infoLabel13 = new javax.swing.JLabel();
        infoLabel17 = new javax.swing.JLabel();
        infoLabel9 = new javax.swing.JLabel();
        infoLabel15 = new javax.swing.JLabel();
        infoLabel16 = new javax.swing.JLabel();
        panel1 = new javax.swing.JPanel();
        bottlesReturnedBadField = new javax.swing.JTextField();
        infoLabel23 = new javax.swing.JLabel();
        infoLabel22 = new javax.swing.JLabel();
        bottlesReturnedGoodField = new javax.swing.JTextField();
        bottlesSentField = new javax.swing.JTextField();
        infoLabel8 = new javax.swing.JLabel();
        infoLabel10 = new javax.swing.JLabel();
        panel42 = new javax.swing.JPanel();
        panelMasDatos = new javax.swing.JPanel();
        filaAtencion = new javax.swing.JPanel();
        infoLabel40 = new javax.swing.JLabel();
        referenceField = new javax.swing.JTextField();
        actionButton24 = new javax.swing.JButton();
        filaDespachamosA = new javax.swing.JPanel();
        campoDireccion = new javax.swing.JTextField();
        actionButton29 = new javax.swing.JButton();
        actionButton58 = new javax.swing.JButton();
        checkBox2 = new javax.swing.JCheckBox();
        filaChofer = new javax.swing.JPanel();
        infoLabel50 = new javax.swing.JLabel();
        clientField = new javax.swing.JTextField();
        botonEditar = new javax.swing.JButton();
        actionButton56 = new javax.swing.JButton();
        panel48 = new javax.swing.JPanel();
        infoLabel70 = new javax.swing.JLabel();
        campoRazon = new javax.swing.JTextField();
        actionButton72 = new javax.swing.JButton();
        actionButton66 = new javax.swing.JButton();
        filaEmail = new javax.swing.JPanel();
        infoLabel64 = new javax.swing.JLabel();
        addressField = new javax.swing.JTextField();
        filaTransporte = new javax.swing.JPanel();
        infoLabel48 = new javax.swing.JLabel();
        campoPatente = new javax.swing.JTextField();
        botonTransporte = new javax.swing.JButton();
        actionButton59 = new javax.swing.JButton();
        filaBultos = new javax.swing.JPanel();
        infoLabel49 = new javax.swing.JLabel();
        amountField = new javax.swing.JTextField();
        botonTipoCambio = new javax.swing.JButton();
        botonBajar = new javax.swing.JButton();
        infoLabel60 = new javax.swing.JLabel();
        campoGiro = new javax.swing.JTextField();
        filaFechaRecepcion = new javax.swing.JPanel();
        infoLabel46 = new javax.swing.JLabel();
        dispatchField = new javax.swing.JTextField();
        actionButton34 = new javax.swing.JButton();
        actionButton61 = new javax.swing.JButton();
        filaRecibidor = new javax.swing.JPanel();
        infoLabel44 = new javax.swing.JLabel();
        campoChofer = new javax.swing.JTextField();
        actionButton67 = new javax.swing.JButton();
        panel46 = new javax.swing.JPanel();
        infoLabel45 = new javax.swing.JLabel();
        campoRut = new javax.swing.JTextField();
        filaOrdenCompra = new javax.swing.JPanel();
        infoLabel63 = new javax.swing.JLabel();
        campoOrdenCompra = new javax.swing.JTextField();
        infoLabel14 = new javax.swing.JLabel();
        campoCuotas = new javax.swing.JTextField();
        actionButton33 = new javax.swing.JButton();
        actionButton60 = new javax.swing.JButton();
        panel40 = new javax.swing.JPanel();
        infoLabel55 = new javax.swing.JLabel();
        guidesField = new javax.swing.JTextField();
        actionButton53 = new javax.swing.JButton();
        actionButton64 = new javax.swing.JButton();
        filaSiniestro = new javax.swing.JPanel();
        infoLabel47 = new javax.swing.JLabel();
        campoLugarDespacho = new javax.swing.JTextField();
        panel47 = new javax.swing.JPanel();
        infoLabel41 = new javax.swing.JLabel();
        customerNameField = new javax.swing.JTextField();
        actionButton70 = new javax.swing.JButton();
        panel49 = new javax.swing.JPanel();
        infoLabel71 = new javax.swing.JLabel();
        officeField = new javax.swing.JTextField();
        actionButton73 = new javax.swing.JButton();
        panel10 = new javax.swing.JPanel();
        infoLabel2 = new javax.swing.JLabel();
        infoLabel3 = new javax.swing.JLabel();
        scrollPane1 = new javax.swing.JScrollPane();
        table3 = new javax.swing.JTable();
        scrollPane3 = new javax.swing.JScrollPane();
        table2 = new javax.swing.JTable();
        infoLabel68 = new javax.swing.JLabel();
        panel12 = new javax.swing.JPanel();
        infoLabel25 = new javax.swing.JLabel();
        botonAceptar = new javax.swing.JButton();
        actionButton62 = new javax.swing.JButton();
        actionButton65 = new javax.swing.JButton();
        actionButton51 = new javax.swing.JButton();
        infoLabel27 = new javax.swing.JLabel();
        changeModeButton = new javax.swing.JButton();
        panel23 = new javax.swing.JPanel();
        actionButton50 = new javax.swing.JButton();
        infoLabel59 = new javax.swing.JLabel();
        panel9 = new javax.swing.JPanel();
        etiquetaPaso1 = new javax.swing.JLabel();
        campoFolioGuia = new javax.swing.JTextField();
        botonSubir = new javax.swing.JButton();
        etiquetaPaso2 = new javax.swing.JLabel();
        botonImportar = new javax.swing.JButton();
        botonRevertir = new javax.swing.JButton();
        etiquetaPaso3 = new javax.swing.JLabel();
        checkBox4 = new javax.swing.JCheckBox();
        botonCopiar = new javax.swing.JButton();
        botonVistaPrevia = new javax.swing.JButton();
        botonValidar = new javax.swing.JButton();
        panel18 = new javax.swing.JPanel();
        textField12 = new javax.swing.JTextField();
        infoLabel36 = new javax.swing.JLabel();
        panel45 = new javax.swing.JPanel();
        panel44 = new javax.swing.JPanel();
        panel43 = new javax.swing.JPanel();
        panel28 = new javax.swing.JPanel();
        panel6 = new javax.swing.JPanel();
        progressBar2 = new javax.swing.JProgressBar();
        botonConsultar = new javax.swing.JButton();
        panel29 = new javax.swing.JPanel();
        progressBar = new javax.swing.JProgressBar();
        infoLabel = new javax.swing.JLabel();
        etiquetaTotal = new javax.swing.JLabel();
        mainPanel = new javax.swing.JPanel();
        addRemainderButton = new javax.swing.JButton();
        infoLabel12 = new javax.swing.JLabel();
        botonRefrescar = new javax.swing.JButton();
        botonCancelar = new javax.swing.JButton();
        botonVerificar = new javax.swing.JButton();
        botonEliminar = new javax.swing.JButton();

        // Both popup menus list their items in the order they are added, and every item reports to
        // this dialog's actionPerformed. This method does not attach either menu to a component,
        // so each appears only where code shows it explicitly.
        menuCliente.setText("Cotización...");
        menuCliente.addActionListener(this);
        popupMenu.add(menuCliente);
        menuItem7.setText("Nota de Venta...");
        menuItem7.addActionListener(this);
        popupMenu.add(menuItem7);
        menuFecha.setText("Guía de Despacho (hacer otra SIMILAR)...");
        menuFecha.addActionListener(this);
        popupMenu.add(menuFecha);
        menuGuiaRehacer.setText("Guía de Despacho (REHACER)...");
        menuGuiaRehacer.addActionListener(this);
        popupMenu.add(menuGuiaRehacer);

        // The two separators split popupMenu2 into three groups: adding text, price and
        // product-import actions, and moving a detail line.
        menuImprimir.setText("agregar texto inicial");
        menuImprimir.addActionListener(this);
        popupMenu2.add(menuImprimir);
        menuExportar.setText("agregar texto al final");
        menuExportar.addActionListener(this);
        popupMenu2.add(menuExportar);
        popupMenu2.add(separadorMenuTexto);
        menuBorrarPrecios.setText("Borrar Precios");
        menuBorrarPrecios.addActionListener(this);
        popupMenu2.add(menuBorrarPrecios);
        menuBuscarDetalle.setText("Valorizar de nuevo");
        menuBuscarDetalle.addActionListener(this);
        popupMenu2.add(menuBuscarDetalle);
        menuItem3.setText("Multiplicar Precios por un Valor (o Tipo Cambio)");
        menuItem3.addActionListener(this);
        popupMenu2.add(menuItem3);
        menuAgregarValeEntrada.setText("agregar productos de Vale de Entrada");
        menuAgregarValeEntrada.addActionListener(this);
        popupMenu2.add(menuAgregarValeEntrada);
        menuAgregarFacturaCompra.setText("agregar productos de Factura de Compra");
        menuAgregarFacturaCompra.addActionListener(this);
        popupMenu2.add(menuAgregarFacturaCompra);
        popupMenu2.add(separadorMenuDetalle);
        menuItem8.setText("-> mover detalle hacia abajo");
        menuItem8.addActionListener(this);
        popupMenu2.add(menuItem8);
        menuAyuda.setText("<- mover detalle hacia arriba");
        menuAyuda.addActionListener(this);
        popupMenu2.add(menuAyuda);

        // With DO_NOTHING_ON_CLOSE the title-bar close button neither hides nor disposes the
        // dialog. Closing depends on the windowClosing handler of the WindowListener registered
        // just below. Switching to HIDE_ON_CLOSE or DISPOSE_ON_CLOSE would close the window
        // whatever that handler decides.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Despacho a Cliente");
        addWindowListener(this);
        addComponentListener(this);
        // AbsoluteLayout places each child at the AbsoluteConstraints(x, y, width, height) it is
        // added with. A width or height of -1 means the component's preferred size along that
        // axis. The container's preferred size is the furthest right and bottom edge among its
        // children, and pack() relies on that at the end. Nothing reflows, so every position here
        // is fixed by hand.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panel8.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // The four text fields and the text area in this panel are set non-editable, so their
        // contents change only through code, never by typing.
        panel11.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Cliente Seleccionado", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        panel11.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        campoMonto.setEditable(false);
        panel11.add(campoMonto, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 30, 110, -1));

        communeField.setEditable(false);
        panel11.add(communeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 60, 290, -1));

        infoLabel18.setText("RUT");
        panel11.add(infoLabel18, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 30, -1, -1));

        infoLabel19.setText("Nombre");
        panel11.add(infoLabel19, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 60, -1, -1));

        infoLabel26.setText("Observaciones");
        panel11.add(infoLabel26, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 120, -1, -1));

        infoLabel20.setText("Nombre corto");
        panel11.add(infoLabel20, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 90, -1, -1));

        cityField.setEditable(false);
        panel11.add(cityField, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 90, 130, -1));

        addressArea.setEditable(false);
        // Line wrap keeps text within the 290-pixel area with no horizontal scrolling. Because
        // setWrapStyleWord is not enabled, lines break at any character, not at word boundaries.
        addressArea.setLineWrap(true);
        scrollObservaciones.setViewportView(addressArea);

        panel11.add(scrollObservaciones, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 120, 290, 70));

        botonAgregar.setText("ver datos");
        botonAgregar.addActionListener(this);
        panel11.add(botonAgregar, new org.netbeans.lib.awtextra.AbsoluteConstraints(320, 20, -1, -1));

        // The client panel ends at y 9 + 210 = 219 and the branch panel below starts at 225,
        // leaving a 6-pixel gap. Moving or resizing one means adjusting the other by hand, since
        // AbsoluteLayout does not reflow.
        panel8.add(panel11, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, 420, 210));

        infoLabel1.setForeground(new java.awt.Color(0, 0, 255));
        infoLabel1.setText("1.- SELECCIONE CLIENTE");
        panel8.add(infoLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 63, -1, -1));

        actionButton52.setText("NUEVO");
        actionButton52.addActionListener(this);
        panel8.add(actionButton52, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 99, -1, -1));

        botonBuscarCliente.setText("BUSCAR");
        botonBuscarCliente.addActionListener(this);
        panel8.add(botonBuscarCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(603, 99, -1, -1));

        infoLabel56.setForeground(new java.awt.Color(0, 0, 255));
        infoLabel56.setText("4.- INDIQUE MODALIDAD");
        panel8.add(infoLabel56, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 261, -1, -1));

        // creditRadio, radioButton6, cashRadio and radioButton1 share clearReceiverButton, so at
        // most one mode is selected at a time. Because creditRadio starts selected, one mode stays
        // selected unless code clears the group. On screen they run by y (288, 315, 342, 369) as
        // credit, radioButton6, cash, radioButton1, which is not the order they are created.
        clearReceiverButton.add(creditRadio);
        creditRadio.setSelected(true);
        creditRadio.setText("VENTA POR FACTURAR");
        panel8.add(creditRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 288, -1, -1));

        clearReceiverButton.add(cashRadio);
        cashRadio.setText("TRASLADO NO VENTA");
        panel8.add(cashRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 342, -1, -1));

        clearReceiverButton.add(radioButton6);
        radioButton6.setText("VENTA YA FACTURADA");
        // Among the four mode buttons only radioButton6 gets an ItemListener. Item events fire on
        // deselection as well as selection, so picking another mode sends it a DESELECTED event. A
        // setSelected call from code also fires it whenever the state actually changes.
        radioButton6.addItemListener(this);
        panel8.add(radioButton6, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 315, -1, -1));

        panel26.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Sucursal Receptor", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        panel26.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel51.setText("Dirección");
        panel26.add(infoLabel51, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 80, -1, -1));

        campoCalle.setEditable(false);
        panel26.add(campoCalle, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 80, 280, -1));

        campoCiudad.setEditable(false);
        panel26.add(campoCiudad, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 110, 160, -1));

        infoLabel43.setText("Comuna");
        panel26.add(infoLabel43, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 110, -1, -1));

        infoLabel53.setText("Fonos");
        panel26.add(infoLabel53, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 140, -1, -1));

        textField27.setEditable(false);
        panel26.add(textField27, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 140, 110, -1));

        textField28.setEditable(false);
        panel26.add(textField28, new org.netbeans.lib.awtextra.AbsoluteConstraints(230, 140, 110, -1));

        cantLabel14.setText("->");
        panel26.add(cantLabel14, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 40, -1, -1));

        actionButton71.setText("SUCURSAL");
        actionButton71.addActionListener(this);
        panel26.add(actionButton71, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 40, -1, -1));

        addProductButton.setText("CASA MATRIZ");
        addProductButton.addActionListener(this);
        panel26.add(addProductButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 40, -1, -1));

        infoLabel69.setText("->");
        panel26.add(infoLabel69, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 40, -1, -1));

        // checkBox3 is disabled, so the user cannot toggle it; its state changes only through
        // code.
        checkBox3.setText("Dirección por defecto facturación");
        checkBox3.setEnabled(false);
        panel26.add(checkBox3, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 170, -1, -1));

        panel8.add(panel26, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 225, 420, 210));

        infoLabel33.setForeground(new java.awt.Color(0, 0, 255));
        infoLabel33.setText("2.- VERIFIQUE DIRECCIÓN");
        panel8.add(infoLabel33, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 144, -1, -1));

        panel30.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        detailLabel2.setText("-> Factura :");
        panel30.add(detailLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, -1, -1));

        detailField.setEditable(false);
        // Alignment 4 is SwingConstants.RIGHT, which right-aligns the number. The same value is
        // used on the totals fields and the bottle and dispenser count fields.
        detailField.setHorizontalAlignment(4);
        panel30.add(detailField, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 9, 126, -1));

        botonCancelar2.setText("...");
        botonCancelar2.addActionListener(this);
        panel30.add(botonCancelar2, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 9, -1, -1));

        cantLabel13.setText("-> Boleta :");
        panel30.add(cantLabel13, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        extraReferenceField.setEditable(false);
        extraReferenceField.setHorizontalAlignment(4);
        panel30.add(extraReferenceField, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 36, 126, -1));

        botonImprimir.setText("...");
        botonImprimir.addActionListener(this);
        panel30.add(botonImprimir, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 36, -1, -1));

        panel8.add(panel30, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 387, 270, 63));

        // FlowLayout alignment 2 is FlowLayout.RIGHT, with a 5-pixel horizontal gap and no
        // vertical gap, so the label and button sit against the right edge of the 252-pixel strip.
        panel3.setLayout(new java.awt.FlowLayout(2, 5, 0));

        // Font style 3 is Font.BOLD combined with Font.ITALIC.
        infoLabel24.setFont(new java.awt.Font("Arial", 3, 12));
        infoLabel24.setText("Despachar documento...");
        panel3.add(infoLabel24);

        actionButton48.setText("...");
        // This button gets a MouseListener instead of an ActionListener, so its clicks reach the
        // mouse handlers, which carry the click position. Activating it from the keyboard fires
        // only an action event, and no ActionListener is registered on it here.
        actionButton48.addMouseListener(this);
        panel3.add(actionButton48);

        panel8.add(panel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 18, 252, 27));

        infoLabel5.setForeground(new java.awt.Color(0, 0, 255));
        infoLabel5.setText("3.- INDIQUE TIPO DE DOCUMENTO");
        panel8.add(infoLabel5, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 171, -1, -1));

        // radioButton2 and radioButton3 form grupoEntrega, separate from the mode group, so
        // document type and mode are chosen independently. radioButton3 starts selected and is
        // drawn above radioButton2 (y 198 against 225).
        grupoEntrega.add(radioButton2);
        radioButton2.setText("GUÍA DE DESPACHO");
        panel8.add(radioButton2, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 225, -1, -1));

        grupoEntrega.add(radioButton3);
        radioButton3.setSelected(true);
        radioButton3.setText("GUÍA DE DESPACHO ELECTRÓNICA");
        panel8.add(radioButton3, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 198, -1, -1));

        // radioButton1 joins the mode group clearReceiverButton, not grupoEntrega, even though it
        // is set up right after the document-type buttons.
        clearReceiverButton.add(radioButton1);
        radioButton1.setText("CONSIGNACIÓN");
        panel8.add(radioButton1, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 369, -1, -1));

        // Tabs are indexed in addTab order: 0 client data, 1 dispatch data, 2 more data, 3 stock,
        // 4 printing. Code that selects a tab by index depends on this order.
        tabbedPane.addTab("Datos Cliente", panel8);

        contentPanel2.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panel32.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Fechas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        panel32.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel21.setText("Emisión");
        panel32.add(infoLabel21, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        guideNumberField.setEditable(false);
        panel32.add(guideNumberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 27, 108, -1));

        actionButton32.setText("...");
        actionButton32.addActionListener(this);
        panel32.add(actionButton32, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 27, -1, -1));

        infoLabel54.setText("Cond. Pago");
        panel32.add(infoLabel54, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        campoNumero.setEditable(false);
        campoNumero.setToolTipText("En días. Cada vez que lo modifica, la condición de pago de la factura es modificada automáticamente.");
        panel32.add(campoNumero, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 54, 108, -1));

        botonLimpiar.setText("...");
        botonLimpiar.addActionListener(this);
        panel32.add(botonLimpiar, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 54, -1, -1));

        actionButton57.setText("x");
        actionButton57.addActionListener(this);
        panel32.add(actionButton57, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 54, -1, -1));

        panel32.add(checkBox1, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 27, -1, -1));

        contentPanel2.add(panel32, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 315, 90));

        panel5.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        panel5.addMouseListener(this);
        panel5.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel35.setText("Neto");
        panel5.add(infoLabel35, new org.netbeans.lib.awtextra.AbsoluteConstraints(203, 50, -1, -1));

        infoLabel37.setText("IVA");
        panel5.add(infoLabel37, new org.netbeans.lib.awtextra.AbsoluteConstraints(203, 70, -1, -1));

        infoLabel38.setText("Total");
        panel5.add(infoLabel38, new org.netbeans.lib.awtextra.AbsoluteConstraints(203, 110, -1, -1));

        quantityField.setEditable(false);
        quantityField.setHorizontalAlignment(4);
        panel5.add(quantityField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 50, 80, -1));

        textField30.setEditable(false);
        textField30.setHorizontalAlignment(4);
        panel5.add(textField30, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 70, 80, -1));

        packagesField.setEditable(false);
        packagesField.setHorizontalAlignment(4);
        panel5.add(packagesField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 110, 80, -1));

        infoLabel31.setText("Exento");
        panel5.add(infoLabel31, new org.netbeans.lib.awtextra.AbsoluteConstraints(203, 30, -1, -1));

        carrierField.setEditable(false);
        carrierField.setHorizontalAlignment(4);
        panel5.add(carrierField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 30, 80, -1));

        infoLabel32.setText("+ IMP.");
        panel5.add(infoLabel32, new org.netbeans.lib.awtextra.AbsoluteConstraints(203, 90, -1, -1));

        textField29.setEditable(false);
        textField29.setHorizontalAlignment(4);
        panel5.add(textField29, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 90, 80, -1));

        infoLabel28.setText("Saldo Crédito:");
        panel5.add(infoLabel28, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 135, -1, -1));

        textField46.setEditable(false);
        textField46.setHorizontalAlignment(4);
        panel5.add(textField46, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 135, 81, -1));

        etiquetaEstado.setText("act.");
        etiquetaEstado.setToolTipText("Cargar de nuevo el saldo de crédito");
        // This label works as a clickable link through the MouseListener. Because it has its own
        // mouse listener, AWT delivers clicks on it to the label alone and not to panel5, even
        // though panel5 also listens.
        etiquetaEstado.addMouseListener(this);
        panel5.add(etiquetaEstado, new org.netbeans.lib.awtextra.AbsoluteConstraints(358, 135, -1, -1));

        panel22.setBorder(javax.swing.BorderFactory.createTitledBorder("Costo Neto Prod."));
        panel22.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel4.setText("$");
        panel22.add(infoLabel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        taxAmountField.setEditable(false);
        taxAmountField.setHorizontalAlignment(4);
        panel22.add(taxAmountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 18, 81, -1));

        infoLabel58.setText("m: 00,0%");
        panel22.add(infoLabel58, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 18, -1, -1));

        // panel22 sits inside panel5 at (9, 63), on the left of the Totales box, while the total
        // fields occupy x 270 to 350.
        panel5.add(panel22, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, 180, 45));

        contentPanel2.add(panel5, new org.netbeans.lib.awtextra.AbsoluteConstraints(342, 9, 387, 162));

        panel14.setLayout(new java.awt.FlowLayout(2, 5, 1));

        infoLabel29.setText("AGREGAR :  ");
        panel14.add(infoLabel29);

        actionButton38.setText("Guía Recepción");
        actionButton38.addActionListener(this);
        panel14.add(actionButton38);

        actionButton68.setText("Ropa Lencería");
        actionButton68.addActionListener(this);
        panel14.add(actionButton68);

        acceptButton.setText("Producto");
        acceptButton.addActionListener(this);
        panel14.add(acceptButton);

        actionButton43.setText("Ítem libre");
        actionButton43.addActionListener(this);
        panel14.add(actionButton43);

        actionButton55.setText("PC");
        actionButton55.setToolTipText("seleccionar producto comprado...");
        actionButton55.addActionListener(this);
        panel14.add(actionButton55);

        // Like actionButton48, this button is wired only through the mouse handlers, not
        // actionPerformed.
        actionButton49.setText("...");
        actionButton49.addMouseListener(this);
        panel14.add(actionButton49);

        contentPanel2.add(panel14, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 423, 711, 30));

        panel21.setLayout(new java.awt.BorderLayout());

        infoLabel34.setText("Comentario   ");
        panel21.add(infoLabel34, java.awt.BorderLayout.WEST);

        // In BorderLayout CENTER the field takes whatever width panel21 has. Only the preferred
        // height of 19 matters: panel21 is added with height -1, so it takes its height from its
        // children, and 19 sets the row height unless the label is taller.
        campoBusqueda.setPreferredSize(new java.awt.Dimension(350, 19));
        // A KeyListener sees every key press and release in this field, unlike the Enter-only
        // action events of the other text fields.
        campoBusqueda.addKeyListener(this);
        panel21.add(campoBusqueda, java.awt.BorderLayout.CENTER);

        contentPanel2.add(panel21, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 396, 702, -1));

        panel33.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Lista de Precios a Usar", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        panel33.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel6.setText("Global");
        panel33.add(infoLabel6, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        primaryDocField.setEditable(false);
        panel33.add(primaryDocField, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 27, 144, -1));

        actionButton44.setText("...");
        actionButton44.addActionListener(this);
        panel33.add(actionButton44, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 27, -1, -1));

        actionButton45.setText("...");
        actionButton45.addActionListener(this);
        panel33.add(actionButton45, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 27, -1, -1));

        secondaryDocField.setEditable(false);
        panel33.add(secondaryDocField, new org.netbeans.lib.awtextra.AbsoluteConstraints(351, 27, 144, -1));

        infoLabel57.setText("Parcial");
        panel33.add(infoLabel57, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 27, -1, -1));

        actionButton63.setText("X");
        actionButton63.addActionListener(this);
        panel33.add(actionButton63, new org.netbeans.lib.awtextra.AbsoluteConstraints(549, 27, -1, -1));

        // checkBox5 starts selected. setSelected never fires action events, so neither this call
        // nor later programmatic changes reach actionPerformed; only user clicks or doClick do.
        checkBox5.setSelected(true);
        checkBox5.setText("PsC");
        checkBox5.setToolTipText("Se refiere al uso automático de ponderamiento de precios según cantidad");
        checkBox5.addActionListener(this);
        panel33.add(checkBox5, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 27, -1, -1));

        batchCheck.setText("U.P.");
        batchCheck.setToolTipText("Se refiere a que el último precio dado al cliente tiene absoluta prioridad");
        panel33.add(batchCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(648, 27, -1, -1));

        contentPanel2.add(panel33, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 171, 720, 63));

        panel2.setBorder(javax.swing.BorderFactory.createTitledBorder("¿Precios con IVA?"));
        panel2.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        applyTaxCheck.setText("Precios c/IVA");
        // An ItemListener also fires when code calls setSelected with a different state, not only
        // on user clicks. Any code that sets this box while loading a document will run the
        // handler.
        applyTaxCheck.addItemListener(this);
        panel2.add(applyTaxCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 18, -1, -1));

        contentPanel2.add(panel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 126, 315, 45));

        pestanias.addMouseListener(this);

        panel7.setLayout(new java.awt.BorderLayout());

        // itemTable starts with a model that has no columns and no rows. It shows nothing until a
        // model with columns is set or columns are added.
        itemTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // The table takes mouse, mouse-motion and key events. Motion events arrive on every
        // pointer move over the table, so that handler runs very often and should stay cheap.
        itemTable.addMouseListener(this);
        itemTable.addMouseMotionListener(this);
        itemTable.addKeyListener(this);
        itemScroll.setViewportView(itemTable);

        panel7.add(itemScroll, java.awt.BorderLayout.CENTER);

        panel13.setLayout(new java.awt.BorderLayout());

        detailPanel.setLayout(new java.awt.FlowLayout(2, 1, 1));

        infoLabel30.setText("CÓDIGO:  ");
        detailPanel.add(infoLabel30);

        // A JTextField fires an action event when Enter is pressed in it. campoCliente therefore
        // reaches actionPerformed on Enter, not on each keystroke.
        campoCliente.setPreferredSize(new java.awt.Dimension(120, 20));
        campoCliente.addActionListener(this);
        detailPanel.add(campoCliente);

        panel13.add(detailPanel, java.awt.BorderLayout.EAST);

        panel7.add(panel13, java.awt.BorderLayout.SOUTH);

        pestanias.addTab("Detalles", panel7);

        panel16.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panel4.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        dispensersReturnedVariableField.setHorizontalAlignment(4);
        panel4.add(dispensersReturnedVariableField, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 63, 54, -1));

        dispensersRentedVariableField.setHorizontalAlignment(4);
        panel4.add(dispensersRentedVariableField, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 36, 54, -1));

        dispensersLoanField.setHorizontalAlignment(4);
        panel4.add(dispensersLoanField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 36, 54, -1));

        dispensersReturnedLoanField.setHorizontalAlignment(4);
        panel4.add(dispensersReturnedLoanField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 63, 54, -1));

        dispensersReturnedFixedField.setHorizontalAlignment(4);
        panel4.add(dispensersReturnedFixedField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 63, 54, -1));

        dispensersRentedFixedField.setHorizontalAlignment(4);
        panel4.add(dispensersRentedFixedField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 36, 54, -1));

        infoLabel11.setText("Enviados");
        panel4.add(infoLabel11, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 36, -1, -1));

        infoLabel13.setText("Retirados");
        panel4.add(infoLabel13, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 63, -1, -1));

        infoLabel17.setForeground(new java.awt.Color(0, 0, 255));
        infoLabel17.setText("DISPENSADORES:");
        panel4.add(infoLabel17, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 9, -1, -1));

        infoLabel9.setText("Arr.FIJO");
        panel4.add(infoLabel9, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 18, -1, -1));

        infoLabel15.setText("Arr.VARIABLE");
        panel4.add(infoLabel15, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 18, -1, -1));

        infoLabel16.setText("Comodato");
        panel4.add(infoLabel16, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 18, -1, -1));

        panel16.add(panel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 0, 360, 99));

        panel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        bottlesReturnedBadField.setHorizontalAlignment(4);
        panel1.add(bottlesReturnedBadField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 90, 54, -1));

        infoLabel23.setText("Ret.Malos");
        panel1.add(infoLabel23, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 90, -1, -1));

        infoLabel22.setText("Ret.Buenos");
        panel1.add(infoLabel22, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 63, -1, -1));

        bottlesReturnedGoodField.setHorizontalAlignment(4);
        panel1.add(bottlesReturnedGoodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 63, 54, -1));

        bottlesSentField.setHorizontalAlignment(4);
        // The constraint width of 54 overrides the preferred width of 36. Only the preferred
        // height of 20 is used, because the constraint height is -1.
        bottlesSentField.setPreferredSize(new java.awt.Dimension(36, 20));
        panel1.add(bottlesSentField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 36, 54, -1));

        infoLabel8.setText("Enviados");
        panel1.add(infoLabel8, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 36, -1, -1));

        infoLabel10.setForeground(new java.awt.Color(0, 0, 255));
        infoLabel10.setText("BOTELLONES:");
        panel1.add(infoLabel10, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 9, -1, -1));

        panel16.add(panel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 0, 180, 117));

        pestanias.addTab("Botellones y Dispensadores", panel16);

        contentPanel2.add(pestanias, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 243, 720, 144));

        tabbedPane.addTab("Datos Despacho", contentPanel2);

        // panel42 has no layout manager, so a child keeps a zero size until its bounds are set.
        // That is why panelMasDatos gets setBounds right after being added; without that call the
        // whole "Más Datos" block would not appear.
        panel42.setLayout(null);

        panelMasDatos.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Más Datos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        // A Y-axis BoxLayout stacks the rows in the order they are added below, so add order is
        // the top-to-bottom order on screen. Each row uses the same grid: label at x 18, field at
        // 153, "..." at 468 and "x" at 522, all at y 4. New rows should reuse those columns to
        // stay aligned.
        panelMasDatos.setLayout(new javax.swing.BoxLayout(panelMasDatos, javax.swing.BoxLayout.Y_AXIS));

        filaAtencion.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel40.setText("Atención");
        filaAtencion.add(infoLabel40, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        filaAtencion.add(referenceField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 315, -1));

        actionButton24.setText("...");
        actionButton24.addActionListener(this);
        filaAtencion.add(actionButton24, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 4, -1, -1));

        panelMasDatos.add(filaAtencion);

        filaDespachamosA.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        campoDireccion.setEditable(false);
        filaDespachamosA.add(campoDireccion, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 315, -1));

        actionButton29.setText("...");
        actionButton29.addActionListener(this);
        filaDespachamosA.add(actionButton29, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 4, -1, -1));

        actionButton58.setText("=");
        actionButton58.addActionListener(this);
        filaDespachamosA.add(actionButton58, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 4, -1, -1));

        // checkBox2 is selected before its ItemListener is registered, so this initial selection
        // does not run the handler during construction. Moving addItemListener above setSelected
        // would fire itemStateChanged while the dialog is still being built.
        checkBox2.setSelected(true);
        checkBox2.setText("Despachamos A:");
        checkBox2.setMargin(new java.awt.Insets(2, 0, 2, 2));
        checkBox2.addItemListener(this);
        filaDespachamosA.add(checkBox2, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 4, -1, -1));

        panelMasDatos.add(filaDespachamosA);

        filaChofer.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel50.setText("Chofer");
        filaChofer.add(infoLabel50, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        clientField.setEditable(false);
        filaChofer.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 315, -1));

        botonEditar.setText("...");
        botonEditar.addActionListener(this);
        filaChofer.add(botonEditar, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 4, -1, -1));

        actionButton56.setText("x");
        actionButton56.addActionListener(this);
        filaChofer.add(actionButton56, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 4, -1, -1));

        panelMasDatos.add(filaChofer);

        panel48.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel70.setText("Vehículo");
        panel48.add(infoLabel70, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        campoRazon.setEditable(false);
        panel48.add(campoRazon, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 315, -1));

        actionButton72.setText("...");
        actionButton72.addActionListener(this);
        panel48.add(actionButton72, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 4, -1, -1));

        actionButton66.setText("x");
        actionButton66.addActionListener(this);
        panel48.add(actionButton66, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 4, -1, -1));

        panelMasDatos.add(panel48);

        filaEmail.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel64.setText("E.mail F.E.");
        filaEmail.add(infoLabel64, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        filaEmail.add(addressField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 315, -1));

        panelMasDatos.add(filaEmail);

        filaTransporte.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel48.setText("Medio Transporte");
        filaTransporte.add(infoLabel48, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        campoPatente.setEditable(false);
        filaTransporte.add(campoPatente, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 315, -1));

        botonTransporte.setText("...");
        botonTransporte.addActionListener(this);
        filaTransporte.add(botonTransporte, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 4, -1, -1));

        actionButton59.setText("x");
        actionButton59.addActionListener(this);
        filaTransporte.add(actionButton59, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 4, -1, -1));

        panelMasDatos.add(filaTransporte);

        filaBultos.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel49.setText("     N° Bultos");
        filaBultos.add(infoLabel49, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        filaBultos.add(amountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 108, -1));

        botonTipoCambio.setText("suc");
        botonTipoCambio.addActionListener(this);
        filaBultos.add(botonTipoCambio, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 0, -1, -1));

        botonBajar.setText("l.e.");
        botonBajar.addActionListener(this);
        filaBultos.add(botonBajar, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 0, -1, -1));

        infoLabel60.setText("Obs");
        filaBultos.add(infoLabel60, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 4, -1, -1));

        filaBultos.add(campoGiro, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 4, 144, -1));

        panelMasDatos.add(filaBultos);

        filaFechaRecepcion.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel46.setText("Fecha Recepción");
        filaFechaRecepcion.add(infoLabel46, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        dispatchField.setEditable(false);
        filaFechaRecepcion.add(dispatchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 108, -1));

        actionButton34.setText("...");
        actionButton34.addActionListener(this);
        filaFechaRecepcion.add(actionButton34, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 4, -1, -1));

        actionButton61.setText("x");
        actionButton61.addActionListener(this);
        filaFechaRecepcion.add(actionButton61, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 4, -1, -1));

        panelMasDatos.add(filaFechaRecepcion);

        filaRecibidor.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel44.setText("     Nombre Recibidor");
        filaRecibidor.add(infoLabel44, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        filaRecibidor.add(campoChofer, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 315, -1));

        actionButton67.setText("...");
        actionButton67.addActionListener(this);
        filaRecibidor.add(actionButton67, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 4, -1, -1));

        panelMasDatos.add(filaRecibidor);

        panel46.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel45.setText("     RUT Recibidor");
        panel46.add(infoLabel45, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        panel46.add(campoRut, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 108, -1));

        panelMasDatos.add(panel46);

        filaOrdenCompra.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel63.setText("Orden de Compra");
        filaOrdenCompra.add(infoLabel63, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        // Pressing Enter in the purchase-order field reaches actionPerformed.
        campoOrdenCompra.addActionListener(this);
        filaOrdenCompra.add(campoOrdenCompra, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 108, -1));

        infoLabel14.setText("Fecha Orden");
        filaOrdenCompra.add(infoLabel14, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 4, -1, -1));

        // campoCuotas is neither editable nor focusable, so Tab skips it and the user cannot place
        // the caret in it. Its text changes only through code.
        campoCuotas.setEditable(false);
        campoCuotas.setFocusable(false);
        filaOrdenCompra.add(campoCuotas, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 4, 90, -1));

        actionButton33.setText("...");
        actionButton33.addActionListener(this);
        filaOrdenCompra.add(actionButton33, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 4, -1, -1));

        actionButton60.setText("x");
        actionButton60.addActionListener(this);
        filaOrdenCompra.add(actionButton60, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 4, -1, -1));

        panelMasDatos.add(filaOrdenCompra);

        panel40.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel55.setText("Otros Doc.Referidos");
        panel40.add(infoLabel55, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        guidesField.setEditable(false);
        panel40.add(guidesField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 315, -1));

        actionButton53.setText("...");
        actionButton53.addActionListener(this);
        panel40.add(actionButton53, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 4, -1, -1));

        actionButton64.setText("x");
        actionButton64.addActionListener(this);
        panel40.add(actionButton64, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 4, -1, -1));

        panelMasDatos.add(panel40);

        filaSiniestro.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel47.setText("Siniestro N°");
        filaSiniestro.add(infoLabel47, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        filaSiniestro.add(campoLugarDespacho, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 108, -1));

        panelMasDatos.add(filaSiniestro);

        panel47.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel41.setText("Sucursal");
        panel47.add(infoLabel41, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        customerNameField.setEditable(false);
        panel47.add(customerNameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 144, -1));

        actionButton70.setText("...");
        actionButton70.addActionListener(this);
        panel47.add(actionButton70, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 4, 45, -1));

        panelMasDatos.add(panel47);

        panel49.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel71.setText("Vendedor");
        panel49.add(infoLabel71, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        officeField.setEditable(false);
        panel49.add(officeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 315, -1));

        actionButton73.setText("...");
        actionButton73.addActionListener(this);
        panel49.add(actionButton73, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 4, -1, -1));

        panelMasDatos.add(panel49);

        panel42.add(panelMasDatos);
        // These bounds put the right edge at 81 + 585 = 666 and the bottom at 9 + 432 = 441. With
        // no layout manager they stay fixed and do not follow the tab's size.
        panelMasDatos.setBounds(81, 9, 585, 432);

        tabbedPane.addTab("Más Datos", panel42);

        panel10.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        infoLabel2.setText("SALIDAS de Ítems de BODEGA :");
        panel10.add(infoLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        infoLabel3.setText("Existencias del detalle :");
        panel10.add(infoLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 18, -1, -1));

        // table3 and table2 start with four empty rows and no columns, so they show nothing until
        // their models are replaced or given columns.
        table3.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {}
        ));
        scrollPane1.setViewportView(table3);

        panel10.add(scrollPane1, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 486, 324));

        table2.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {}
        ));
        scrollPane3.setViewportView(table2);

        panel10.add(scrollPane3, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 36, 171, 324));

        infoLabel68.setForeground(new java.awt.Color(255, 0, 0));
        infoLabel68.setText("EL STOCK ACTUAL ES INSUFICIENTE");
        panel10.add(infoLabel68, new org.netbeans.lib.awtextra.AbsoluteConstraints(513, 396, -1, -1));

        // FlowLayout(2) is right-aligned with the default 5-pixel gaps.
        panel12.setLayout(new java.awt.FlowLayout(2));

        infoLabel25.setText("Producto:");
        panel12.add(infoLabel25);

        botonAceptar.setText("Agregar");
        botonAceptar.addActionListener(this);
        panel12.add(botonAceptar);

        actionButton62.setText("Quitar");
        actionButton62.addActionListener(this);
        panel12.add(actionButton62);

        actionButton65.setText("Quitar Todos");
        actionButton65.addActionListener(this);
        panel12.add(actionButton65);

        actionButton51.setText("Modificar Cantidad");
        actionButton51.addActionListener(this);
        panel12.add(actionButton51);

        infoLabel27.setText("(1)");
        panel12.add(infoLabel27);

        panel10.add(panel12, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 360, 522, 36));

        changeModeButton.setText("Cambiar Modo");
        changeModeButton.addActionListener(this);
        panel10.add(changeModeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(576, 414, -1, -1));

        panel23.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT));

        actionButton50.setText("...");
        actionButton50.addActionListener(this);
        panel23.add(actionButton50);

        infoLabel59.setText("Usar otra bodega (2)");
        panel23.add(infoLabel59);

        panel10.add(panel23, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 396, 270, 27));

        tabbedPane.addTab("Actualización de Stock", panel10);

        panel9.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        etiquetaPaso1.setForeground(new java.awt.Color(0, 0, 255));
        etiquetaPaso1.setText("PASO 1: Ingresar el NÚMERO de la Guía.");
        panel9.add(etiquetaPaso1, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 90, -1, -1));

        campoFolioGuia.setHorizontalAlignment(4);
        // Pressing Enter in the folio field reaches actionPerformed, the same as in campoCliente.
        campoFolioGuia.addActionListener(this);
        panel9.add(campoFolioGuia, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 135, 72, -1));

        botonSubir.setText("Corregir...");
        botonSubir.addActionListener(this);
        panel9.add(botonSubir, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 135, -1, -1));

        etiquetaPaso2.setForeground(new java.awt.Color(0, 0, 255));
        etiquetaPaso2.setText("PASO 2: GUARDAR");
        panel9.add(etiquetaPaso2, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 189, -1, -1));

        botonImportar.setText("Guardar");
        botonImportar.addActionListener(this);
        panel9.add(botonImportar, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 225, -1, -1));

        botonRevertir.setText("Imprimir");
        botonRevertir.addActionListener(this);
        panel9.add(botonRevertir, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 342, -1, -1));

        etiquetaPaso3.setForeground(new java.awt.Color(0, 0, 255));
        etiquetaPaso3.setText("PASO 3: IMPRIMIR");
        panel9.add(etiquetaPaso3, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 306, -1, -1));

        checkBox4.setText("Imprimir sin diálogo de confirmación");
        panel9.add(checkBox4, new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 423, -1, -1));

        botonCopiar.setText("Imprimir Lista de Empaque");
        botonCopiar.addActionListener(this);
        panel9.add(botonCopiar, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 396, -1, -1));

        botonVistaPrevia.setText("Imp.Cedible");
        botonVistaPrevia.addActionListener(this);
        panel9.add(botonVistaPrevia, new org.netbeans.lib.awtextra.AbsoluteConstraints(603, 342, -1, -1));

        botonValidar.setText("Enviar PDF x E-mail");
        botonValidar.addActionListener(this);
        panel9.add(botonValidar, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 369, -1, -1));

        panel18.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panel18.add(textField12, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 9, 81, -1));

        infoLabel36.setText("caso pruebas");
        panel18.add(infoLabel36, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, -1, -1));

        panel9.add(panel18, new org.netbeans.lib.awtextra.AbsoluteConstraints(549, 162, 171, 36));

        panel45.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Preview", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        // In a CardLayout the first card added is the one visible at start, "normal" here. The
        // strings "normal" and "elec" are the keys CardLayout.show needs, so renaming a card
        // breaks any show call that uses the old name. panel28 follows the same rule, with
        // "feDesis" shown first and "feReal" second.
        panel45.setLayout(new java.awt.CardLayout());

        panel44.setLayout(new java.awt.BorderLayout());
        panel45.add(panel44, "normal");

        panel43.setLayout(new java.awt.BorderLayout());
        panel45.add(panel43, "elec");

        panel9.add(panel45, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 378, 441));

        panel28.setLayout(new java.awt.CardLayout());

        panel6.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // Font style 1 is Font.BOLD. setStringPainted makes the bar draw its text over itself, its
        // percentage unless a string is set.
        progressBar2.setFont(new java.awt.Font("Tahoma", 1, 11));
        progressBar2.setStringPainted(true);
        panel6.add(progressBar2, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 27, 270, 18));

        botonConsultar.setText("Mandar al SII");
        botonConsultar.addActionListener(this);
        panel6.add(botonConsultar, new org.netbeans.lib.awtextra.AbsoluteConstraints(86, 0, -1, -1));

        panel28.add(panel6, "feDesis");

        panel29.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        progressBar.setFont(new java.awt.Font("Tahoma", 1, 11));
        // The constraint width of 216 overrides the preferred width of 146. Only the preferred
        // height of 18 applies, because the constraint height is -1, which matches progressBar2's
        // explicit height of 18.
        progressBar.setPreferredSize(new java.awt.Dimension(146, 18));
        progressBar.setStringPainted(true);
        panel29.add(progressBar, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 9, 216, -1));

        infoLabel.setText("xml enviado a cliente. pdf enviado a cliente.");
        panel29.add(infoLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 27, -1, -1));

        panel28.add(panel29, "feReal");

        panel9.add(panel28, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 252, 288, 45));

        etiquetaTotal.setFont(new java.awt.Font("Tahoma", 1, 11));
        etiquetaTotal.setForeground(new java.awt.Color(255, 0, 0));
        // Text that starts with <HTML> is rendered by Swing as HTML, which produces the underline.
        // Together with the mouse listener below, the label works as a link.
        etiquetaTotal.setText("<HTML><U>CONEXIÓN INTERRUMPIDA...</U></YHTML>");
        etiquetaTotal.addMouseListener(this);
        panel9.add(etiquetaTotal, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 207, -1, -1));

        tabbedPane.addTab("Impresión", panel9);

        // tabbedPane spans y -1 to 479 and mainPanel starts at y 477, so the button bar covers the
        // bottom 2 pixels of the tab area. Both fit inside contentPanel's 756 by 513: their right
        // edges are 752 and 743, their bottoms 479 and 507.
        contentPanel.add(tabbedPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, -1, 747, 480));

        // FlowLayout.RIGHT keeps the buttons flush right, laid out left to right in add order. The
        // label of blank spaces after addRemainderButton only widens the gap between that button
        // and the rest.
        mainPanel.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT));

        addRemainderButton.setText("Generar O.Despacho");
        addRemainderButton.addActionListener(this);
        mainPanel.add(addRemainderButton);

        infoLabel12.setText("          ");
        mainPanel.add(infoLabel12);

        botonRefrescar.setText("Listo!");
        botonRefrescar.addActionListener(this);
        mainPanel.add(botonRefrescar);

        botonCancelar.setText("< Atrás");
        botonCancelar.addActionListener(this);
        mainPanel.add(botonCancelar);

        botonVerificar.setText("Siguiente >");
        botonVerificar.addActionListener(this);
        mainPanel.add(botonVerificar);

        botonEliminar.setText("Cancelar");
        botonEliminar.addActionListener(this);
        mainPanel.add(botonEliminar);

        contentPanel.add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(158, 477, 585, 30));

        // contentPanel is pinned at the origin with 756 by 513, which becomes the content pane's
        // preferred size and so the size pack() works from.
        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 756, 513));

        // pack() must stay after every add, because it sizes the dialog from the preferred sizes
        // at that moment. Here that is the 756 by 513 content plus window decorations. Components
        // added after this call do not enlarge the window.
        pack();

    }

}
