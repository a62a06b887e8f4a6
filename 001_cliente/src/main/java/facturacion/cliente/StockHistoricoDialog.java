/*
 * Builds a dialog where the user sets filters for a historic stock report, fetches it from
 * AppContext.ReportService, shows its detail rows and totals in two tables and can export it under
 * a .html file name. The constructor lays out the widgets, loads the branch's default price list
 * and classification, and presets the valuation radios from Permiso checks; if that load throws,
 * the dialog is disposed. Every widget reports to this one object as listener, and
 * actionPerformed, itemStateChanged, keyReleased and mouseClicked route each event by its source
 * to a private handler. Handlers fill the selection fields through helper dialogs, while consultar
 * reads those fields and the widget states, runs the query and keeps the result in informe.
 * actualizarEstado is rerun after changes so the export button, the price list controls and the
 * permission-based enabling follow that state.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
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
import facturacion.ent.Category;
import facturacion.ent.Classification;
import facturacion.ent.DatosIniciales2;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PriceList;
import facturacion.ent.Product2;
import facturacion.ent.Subcategory;
import facturacion.ent.Supplier2;
import facturacion.ent.Warehouse;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/**
 * Diálogo que permite generar y exportar el informe del stock histórico de productos.
 * Posibilita utilizar filtros y valorizar el stock al costo actual, al costo histórico,
 * al precio de venta sin IVA o al precio de venta con IVA.
 */
public class StockHistoricoDialog 
            extends JDialog 
            implements ActionListener, ItemListener, KeyListener, MouseListener
{
    /**
     * Cutoff date for the "Hasta la Fecha" mode; starts as a new Fecha in the constructor and is
     * replaced only when the date dialog returns a value.
     */
    private Fecha               fecha;
    /**
     * Price list whose id consultar always passes to the service; set from the initial data in the
     * constructor and read there without a null check.
     */
    private PriceList               listaPrecios;
    private Warehouse               bodega;
    /**
     * Classification filter, also loaded in the constructor and always sent by consultar as
     * clasificacion.id, so it must be non-null once the dialog is open.
     */
    private Classification          clasificacion;
    /**
     * At most one of categoria and subcategoria is non-null after a category pick, because
     * btnCategoriaActionPerformed clears the other one; consultar relies on this to choose which
     * id to send.
     */
    private Category                categoria;
    private Subcategory             subcategoria;
    /**
     * Product chosen in the search dialog; stays null until one is picked, and chkProducto refuses
     * to stay checked while it is null.
     */
    private Product2                producto;
    /**
     * Supplier chosen for the ubicacion filter; its id goes to the report only when it is
     * non-null, otherwise -1 is sent.
     */
    private Supplier2               ubicacion;
    private Supplier2               ubicacionSecundaria;
    /**
     * Last report returned by a successful consultar, or null before the first one; it drives the
     * export button, the export itself and the product lookup on double click.
     */
    private Informe              informe;

    private JButton      btnBodega;
    private JButton      btnCategoria;
    private JButton      btnClasificacion;
    private JButton      btnConsultar;
    private JButton      btnFecha;
    private JButton      btnExportar;
    /**
     * Groups the date and order-number radios so exactly one cutoff mode is selected at a time.
     */
    private ButtonGroup  grupoFiltroOrden;
    /**
     * Groups the four valuation radios; since only one can be selected, at most one of the four
     * valuation flags built in consultar is true.
     */
    private ButtonGroup  grupoCosto;
    private JButton      btnListaPrecios;
    private JButton      btnProducto;
    private JButton      btnUbicacion;
    private JComboBox    comboOrden;
    private JCheckBox    chkBodega;
    private JCheckBox    chkCategoria;
    private JCheckBox    chkCodigoDesc;
    private JCheckBox    chkConStock;
    private JCheckBox    chkProducto;
    private JCheckBox    chkValorizar;
    private JButton      btnUbicacionSecundaria;
    private JLabel       lblOrdenamiento;
    private JLabel       lblCoincide;
    private JLabel       lblAviso;
    private JLabel       lblClasificacion;
    private JLabel       lblAdvertencia;
    private JPanel       panelPrincipal;
    private JPanel       panelOpciones;
    private JPanel       panelStock;
    private JPanel       panelFiltros;
    private JPanel       panelBotones;
    private JPanel       panelCosto;
    private JPanel       panelAdvertencia;
    private JScrollPane  scrollOpciones;
    private JLabel       lblListaPrecios;
    private JPanel       panelUbicacion;
    private JRadioButton radioCostoActual;
    private JRadioButton radioCostoHistorico;
    private JRadioButton radioVentaConIva;
    private JRadioButton radioVentaSinIva;
    private JRadioButton radioHastaFecha;
    private JRadioButton radioHastaOrden;
    private JScrollPane  scrollStock;
    private JTable       tablaStock;
    private JTable       tablaTotales;
    private JTextField   txtBodega;
    private JTextField   txtCategoria;
    private JTextField   txtClasificacion;
    private JTextField   txtCodigo;
    private JTextField   txtFecha;
    private JTextField   txtListaPrecios;
    private JTextField   txtNumeroOrden;
    private JTextField   txtProducto;
    private JTextField   txtUbicacion;
    private JTextField   txtUbicacionSecundaria;
    
    
    /**
     * The widgets are created before anything else because every following step reads or sets
     * them.
     */
    public StockHistoricoDialog( JFrame parent, boolean modal) 
    {
        super(parent, modal);
        initComponents();
        // The supplier controls live in panelUbicacion, and nothing in this class makes it visible
        // again, so ubicacion and ubicacionSecundaria stay null and their ids go out as -1.
        panelUbicacion.setVisible(false);
        fecha = new Fecha();
        txtFecha.setText( "" + fecha );
        DatosIniciales2 dc;
        // Loads the defaults for the current branch; any exception is shown and the dialog is
        // disposed before it is ever displayed, so dc is never used unassigned.
        try { dc = AppContext.DataAccess.loadInitialData(AppContext.Session, DocumentTypes.currentBranch.id); } catch (Exception ex)
        { 
            UtilI.showError(this, ex);
            dispose();
            return;
        } // fin del catch.
        // Both defaults are shown by name in their read-only fields; the user can later swap them
        // through the "..." buttons.
        listaPrecios  = dc.listaPrecios;    txtListaPrecios.setText( listaPrecios.name );
        clasificacion = dc.clasificacion;   txtClasificacion.setText( clasificacion.name );
        // Runs once before the radio presets so the permission-based disabling is already in
        // place; later radio changes call it again through their item handlers.
        actualizarEstado();
        // With Permiso.ok(506) the sale price radios are used, switching to the VAT-included one
        // when the initial data's tipoPrecio equals DocumentTypes.conIva; otherwise with
        // Permiso.ok(514) current cost is chosen, and with neither, valuation is switched off.
        if ( Permiso.ok( 506 ) )
        {
           radioVentaSinIva.setSelected( true );
           if ( dc.tipoPrecio == DocumentTypes.conIva) radioVentaConIva.setSelected( true );
        } // fin de (if)
        else if ( Permiso.ok( 514 ) ) radioCostoActual.setSelected( true );
        else chkValorizar.setSelected( false );
        // Selecting this box fires chkCodigoDescItemStateChanged, which makes txtCodigo editable
        // and gives it focus, so the code filter is ready on opening.
        chkCodigoDesc.setSelected( true );
        // Called last so the dialog appears with every default and preset already applied.
        UtilI.showWindow(this);
    }
    
    
    /**
     * Recomputes enabled and visible states from the current fields and selections; it only ever
     * disables the permission-gated radios and chkValorizar, it never re-enables them.
     */
    private void actualizarEstado()
    {
        // Export stays disabled until consultar has stored a report, which keeps
        // btnExportarActionPerformed from running with a null informe.
        btnExportar.setEnabled( informe != null );
        // The price list label, field and button are visible only while a sale-price radio is
        // selected, since price list choice matters just for those valuations.
        lblListaPrecios.setVisible(   radioVentaSinIva.isSelected() || radioVentaConIva.isSelected() );
        txtListaPrecios.setVisible(   radioVentaSinIva.isSelected() || radioVentaConIva.isSelected() );
        btnListaPrecios.setVisible(   radioVentaSinIva.isSelected() || radioVentaConIva.isSelected() );
        // Without Permiso.ok(506) both sale-price radios are disabled, and without Permiso.ok(514)
        // both cost radios are; these checks run on every call.
        if ( Permiso.ok(506) == false )
        {
           radioVentaSinIva.setEnabled(false);
           radioVentaConIva.setEnabled(false);
        } // fin de (if)
        if ( Permiso.ok(514) == false )
        {
           radioCostoActual.setEnabled(false);
           radioCostoHistorico.setEnabled(false);
        } // fin de (if)
        // When neither check passes no valuation radio is usable, so the valuation box itself is
        // disabled as well.
        if (Permiso.ok(506) == false &&
            Permiso.ok(514) == false ) chkValorizar.setEnabled( false );
    } // fin del método actualizarEstado.
    
    
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void initComponents()                                 
    {
        // Creates, configures and lays out every widget, and registers this dialog as listener on
        // those that need events; it must run before any field access in the constructor.
        grupoCosto        = new javax.swing.ButtonGroup();
        grupoFiltroOrden  = new javax.swing.ButtonGroup();
        panelPrincipal    = new javax.swing.JPanel();
        panelOpciones     = new javax.swing.JPanel();
        scrollOpciones    = new javax.swing.JScrollPane();
        tablaTotales      = new javax.swing.JTable();
        panelFiltros      = new javax.swing.JPanel();
        btnCategoria      = new javax.swing.JButton();
        txtCategoria      = new javax.swing.JTextField();
        txtBodega         = new javax.swing.JTextField();
        btnBodega         = new javax.swing.JButton();
        comboOrden        = new javax.swing.JComboBox();
        lblOrdenamiento   = new javax.swing.JLabel();
        chkCategoria      = new javax.swing.JCheckBox();
        chkBodega         = new javax.swing.JCheckBox();
        txtFecha          = new javax.swing.JTextField();
        btnFecha          = new javax.swing.JButton();
        chkProducto       = new javax.swing.JCheckBox();
        txtProducto       = new javax.swing.JTextField();
        btnProducto       = new javax.swing.JButton();
        panelBotones      = new javax.swing.JPanel();
        btnConsultar      = new javax.swing.JButton();
        btnExportar       = new javax.swing.JButton();
        panelCosto        = new javax.swing.JPanel();
        radioCostoActual  = new javax.swing.JRadioButton();
        radioCostoHistorico = new javax.swing.JRadioButton();
        radioVentaSinIva  = new javax.swing.JRadioButton();
        radioVentaConIva  = new javax.swing.JRadioButton();
        lblListaPrecios   = new javax.swing.JLabel();
        txtListaPrecios   = new javax.swing.JTextField();
        btnListaPrecios   = new javax.swing.JButton();
        chkCodigoDesc     = new javax.swing.JCheckBox();
        txtCodigo         = new javax.swing.JTextField();
        lblClasificacion  = new javax.swing.JLabel();
        txtClasificacion  = new javax.swing.JTextField();
        btnClasificacion  = new javax.swing.JButton();
        radioHastaFecha   = new javax.swing.JRadioButton();
        radioHastaOrden   = new javax.swing.JRadioButton();
        txtNumeroOrden    = new javax.swing.JTextField();
        lblAviso          = new javax.swing.JLabel();
        chkValorizar      = new javax.swing.JCheckBox();
        panelUbicacion    = new javax.swing.JPanel();
        txtUbicacion      = new javax.swing.JTextField();
        btnUbicacion      = new javax.swing.JButton();
        txtUbicacionSecundaria = new javax.swing.JTextField();
        btnUbicacionSecundaria = new javax.swing.JButton();
        chkConStock       = new javax.swing.JCheckBox();
        lblCoincide       = new javax.swing.JLabel();
        panelStock        = new javax.swing.JPanel();
        scrollStock       = new javax.swing.JScrollPane();
        tablaStock        = new javax.swing.JTable();
        panelAdvertencia  = new javax.swing.JPanel();
        lblAdvertencia    = new javax.swing.JLabel();

        // Closing the window disposes the dialog rather than only hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Stock Histórico de Productos");
        // Preferred sizes fix the starting window size, since pack at the end computes the frame
        // from them.
        panelPrincipal.setPreferredSize(new java.awt.Dimension(770, 510));
        panelPrincipal.setLayout(new java.awt.BorderLayout());
        panelOpciones.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        panelOpciones.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 220));
        panelOpciones.setMinimumSize(new java.awt.Dimension(475, 220));
        panelOpciones.setPreferredSize(new java.awt.Dimension(475, 346));
        panelOpciones.setLayout(new java.awt.BorderLayout());
        scrollOpciones.setPreferredSize(new java.awt.Dimension(225, 402));
        // Both tables start with an empty model with no columns, so getSelectedRow returns -1
        // until a report fills them.
        tablaTotales.setModel(new javax.swing.table.DefaultTableModel(new Object[][] {}, new String[] {}));
        scrollOpciones.setViewportView(tablaTotales);
        panelOpciones.add(scrollOpciones, java.awt.BorderLayout.EAST);
        // AbsoluteLayout places each filter widget at the fixed x, y given in its
        // AbsoluteConstraints; a width of -1 lets the component use its preferred size.
        panelFiltros.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        btnCategoria.setText("...");
        // Every button, checkbox and radio that needs a reaction registers this dialog, and the
        // dispatcher methods below tell them apart by event source.
        btnCategoria.addActionListener(this);
        panelFiltros.add(btnCategoria, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 171, -1, -1));
        txtCategoria.setEditable(false);
        panelFiltros.add(txtCategoria, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 171, 279, -1));
        txtBodega.setEditable(false);
        panelFiltros.add(txtBodega, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 135, -1));
        btnBodega.setText("...");
        btnBodega.addActionListener(this);
        panelFiltros.add(btnBodega, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 144, -1, -1));
        // The selected index of this combo, 0 to 3 in this listed order, is what consultar passes
        // to the report service as the ordering.
        comboOrden.setModel(new javax.swing.DefaultComboBoxModel(new String[] {"Producto (nombre)", "Producto (código)", "Categoría->SubCategoría->Producto(nombre)", "Categoría->SubCategoría->Producto(código)" }));
        panelFiltros.add(comboOrden, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 279, -1));
        lblOrdenamiento.setText("Ordenamiento");
        panelFiltros.add(lblOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));
        chkCategoria.setText("Categoría");
        chkCategoria.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkCategoria.setMargin(new java.awt.Insets(0, 0, 0, 0));
        chkCategoria.addItemListener(this);
        panelFiltros.add(chkCategoria, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 171, -1, -1));
        chkBodega.setText("Bodega");
        chkBodega.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkBodega.setMargin(new java.awt.Insets(0, 0, 0, 0));
        chkBodega.addItemListener(this);
        panelFiltros.add(chkBodega, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));
        txtFecha.setEditable(false);
        panelFiltros.add(txtFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 135, -1));
        btnFecha.setText("...");
        btnFecha.addActionListener(this);
        panelFiltros.add(btnFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 36, -1, -1));
        chkProducto.setText("Producto");
        chkProducto.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkProducto.setMargin(new java.awt.Insets(0, 0, 0, 0));
        chkProducto.addItemListener(this);
        panelFiltros.add(chkProducto, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 198, -1, -1));
        txtProducto.setEditable(false);
        panelFiltros.add(txtProducto, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 198, 279, -1));
        btnProducto.setText("...");
        btnProducto.addActionListener(this);
        panelFiltros.add(btnProducto, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 198, -1, -1));
        // Consultar and Exportar sit in one left-aligned row inside the filter panel.
        panelBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));
        btnConsultar.setText("Consultar");
        btnConsultar.addActionListener(this);
        panelBotones.add(btnConsultar);
        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);
        panelBotones.add(btnExportar);
        panelFiltros.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 288, 225, 27));
        panelCosto.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 2, 1));
        // Each valuation radio is added to grupoCosto and given an item listener, so selecting one
        // fires events for both the newly selected and the deselected radio.
        grupoCosto.add(radioCostoActual);
        radioCostoActual.setText("Costo actual");
        radioCostoActual.addItemListener(this);
        panelCosto.add(radioCostoActual);
        grupoCosto.add(radioCostoHistorico);
        radioCostoHistorico.setText("Costo hist.");
        radioCostoHistorico.addItemListener(this);
        panelCosto.add(radioCostoHistorico);
        grupoCosto.add(radioVentaSinIva);
        // Selected before its listener is added, so this default raises no item event during
        // construction.
        radioVentaSinIva.setSelected(true);
        radioVentaSinIva.setText("$ Venta s/IVA");
        radioVentaSinIva.addItemListener(this);
        panelCosto.add(radioVentaSinIva);
        grupoCosto.add(radioVentaConIva);
        radioVentaConIva.setText("$ Venta c/IVA");
        radioVentaConIva.addItemListener(this);
        panelCosto.add(radioVentaConIva);
        panelFiltros.add(panelCosto, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 249, 423, 27));
        lblListaPrecios.setText("Lista Precios");
        panelFiltros.add(lblListaPrecios, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));
        txtListaPrecios.setEditable(false);
        panelFiltros.add(txtListaPrecios, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 135, -1));
        btnListaPrecios.setText("...");
        btnListaPrecios.addActionListener(this);
        panelFiltros.add(btnListaPrecios, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 90, -1, -1));
        chkCodigoDesc.setText("Código / Desc.");
        chkCodigoDesc.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkCodigoDesc.setMargin(new java.awt.Insets(0, 0, 0, 0));
        chkCodigoDesc.addItemListener(this);
        panelFiltros.add(chkCodigoDesc, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 225, -1, -1));
        txtCodigo.setEditable(false);
        // Pressing Enter in the code field fires an action event that runs the query directly.
        txtCodigo.addActionListener(this);
        panelFiltros.add(txtCodigo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 225, 135, -1));
        lblClasificacion.setText("Clasificación");
        panelFiltros.add(lblClasificacion, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 117, -1, -1));
        txtClasificacion.setEditable(false);
        panelFiltros.add(txtClasificacion, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 135, -1));
        btnClasificacion.setText("...");
        btnClasificacion.addActionListener(this);
        panelFiltros.add(btnClasificacion, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 117, -1, -1));
        // Date mode starts selected; the radio is given no item listener, so choosing it back
        // triggers nothing beyond the group switch.
        grupoFiltroOrden.add(radioHastaFecha);
        radioHastaFecha.setSelected(true);
        radioHastaFecha.setText("Hasta la Fecha");
        panelFiltros.add(radioHastaFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));
        grupoFiltroOrden.add(radioHastaOrden);
        radioHastaOrden.setText("Hasta el N°Orden");
        radioHastaOrden.addItemListener(this);
        panelFiltros.add(radioHastaOrden, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));
        // Enter in the order number field selects order mode and runs the query.
        txtNumeroOrden.addActionListener(this);
        panelFiltros.add(txtNumeroOrden, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 72, -1));
        lblAviso.setForeground(new java.awt.Color(255, 0, 0));
        lblAviso.setText("-> se ignoran vales de fecha posterior");
        panelFiltros.add(lblAviso, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 41, -1, -1));
        // Valorization starts on, set before the listener is attached so no event fires here; the
        // constructor may turn it off afterwards.
        chkValorizar.setSelected(true);
        chkValorizar.setText("Valorizar al :");
        chkValorizar.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkValorizar.setMargin(new java.awt.Insets(0, 0, 0, 0));
        chkValorizar.addItemListener(this);
        panelFiltros.add(chkValorizar, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 252, -1, -1));
        // Holds the two supplier pickers, each a short read-only code field beside its "..."
        // button.
        panelUbicacion.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        txtUbicacion.setEditable(false);
        panelUbicacion.add(txtUbicacion, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 45, -1));
        btnUbicacion.setText("...");
        btnUbicacion.addActionListener(this);
        panelUbicacion.add(btnUbicacion, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 9, -1, -1));
        txtUbicacionSecundaria.setEditable(false);
        panelUbicacion.add(txtUbicacionSecundaria, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, 45, -1));
        btnUbicacionSecundaria.setText("...");
        btnUbicacionSecundaria.addActionListener(this);
        panelUbicacion.add(btnUbicacionSecundaria, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 36, -1, -1));
        panelFiltros.add(panelUbicacion, new org.netbeans.lib.awtextra.AbsoluteConstraints(351, 81, 99, 54));
        // Starts checked; consultar passes its state straight to the service.
        chkConStock.setSelected(true);
        chkConStock.setText("con stock > 0");
        panelFiltros.add(chkConStock, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 288, -1, -1));
        lblCoincide.setText("-> coincide con orden en informe de listado de vales");
        panelFiltros.add(lblCoincide, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 63, -1, -1));
        panelOpciones.add(panelFiltros, java.awt.BorderLayout.WEST);
        panelPrincipal.add(panelOpciones, java.awt.BorderLayout.NORTH);
        panelStock.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Stock", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        panelStock.setLayout(new java.awt.BorderLayout());
        tablaStock.setModel(new javax.swing.table.DefaultTableModel(new Object[][] {}, new String[] {}));
        // Key releases and mouse clicks on the stock table reach keyReleased and mouseClicked,
        // which forward them to the table handlers.
        tablaStock.addKeyListener(this);
        tablaStock.addMouseListener(this);
        scrollStock.setViewportView(tablaStock);
        panelStock.add(scrollStock, java.awt.BorderLayout.CENTER);
        panelPrincipal.add(panelStock, java.awt.BorderLayout.CENTER);
        // A bold red notice along the bottom edge of the dialog, right-aligned.
        panelAdvertencia.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));
        lblAdvertencia.setFont(new java.awt.Font("Tahoma", 1, 11));
        lblAdvertencia.setForeground(new java.awt.Color(255, 0, 0));
        lblAdvertencia.setText("ADVERTENCIA: este informe puede tardar en generarse, e interrumpir a otros usuarios varios segundos. Use filtros!");
        panelAdvertencia.add(lblAdvertencia);
        panelPrincipal.add(panelAdvertencia, java.awt.BorderLayout.SOUTH);
        getContentPane().add(panelPrincipal, java.awt.BorderLayout.CENTER);
        // Sizes the window from the preferred sizes set above.
        pack();
    }                      

    /**
     * Single action entry point: compares the source against each registered component in turn and
     * calls the matching handler; a source matching none is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        if ( evt.getSource() == btnCategoria )             btnCategoriaActionPerformed( evt );  else
        if ( evt.getSource() == btnBodega )                btnBodegaActionPerformed( evt );  else
        if ( evt.getSource() == btnFecha )                 btnFechaActionPerformed( evt );  else
        if ( evt.getSource() == btnProducto )              btnProductoActionPerformed( evt );  else
        if ( evt.getSource() == btnConsultar )             btnConsultarActionPerformed( evt );  else
        if ( evt.getSource() == btnExportar )              btnExportarActionPerformed( evt );  else
        if ( evt.getSource() == btnListaPrecios )          btnListaPreciosActionPerformed( evt );  else
        if ( evt.getSource() == txtCodigo )                txtCodigoActionPerformed( evt );  else
        if ( evt.getSource() == btnClasificacion )         btnClasificacionActionPerformed( evt );  else
        if ( evt.getSource() == txtNumeroOrden )           txtNumeroOrdenActionPerformed( evt );  else
        if ( evt.getSource() == btnUbicacion )             btnUbicacionActionPerformed( evt );  else
        if ( evt.getSource() == btnUbicacionSecundaria )   btnUbicacionSecundariaActionPerformed( evt );
    } //  fin del método actionPerformed.  

    /**
     * Same source-based routing for checkbox and radio item events; each handler receives both
     * select and deselect events.
     */
    @Override
    public void itemStateChanged(ItemEvent evt) 
    { 
        if ( evt.getSource() == chkCategoria )       chkCategoriaItemStateChanged( evt );  else
        if ( evt.getSource() == chkBodega )          chkBodegaItemStateChanged( evt );  else
        if ( evt.getSource() == chkProducto )        chkProductoItemStateChanged( evt );  else
        if ( evt.getSource() == radioCostoActual )   radioCostoActualItemStateChanged( evt );  else
        if ( evt.getSource() == radioCostoHistorico) radioCostoHistoricoItemStateChanged( evt );  else
        if ( evt.getSource() == radioVentaSinIva )   radioVentaSinIvaItemStateChanged( evt );  else
        if ( evt.getSource() == radioVentaConIva )   radioVentaConIvaItemStateChanged( evt );  else
        if ( evt.getSource() == chkCodigoDesc )      chkCodigoDescItemStateChanged( evt );  else
        if ( evt.getSource() == chkValorizar )       chkValorizarItemStateChanged( evt );  else
        if ( evt.getSource() == radioHastaOrden )    radioHastaOrdenItemStateChanged( evt );
    } //  fin del método itemStateChanged.
    
    @Override
    public void keyTyped(KeyEvent evt)    { }
    @Override
    public void keyPressed(KeyEvent evt)  { }
    /**
     * Only releases on the stock table are handled; typed and pressed keys are ignored.
     */
    @Override
    public void keyReleased(KeyEvent evt) 
    {
        if ( evt.getSource() == tablaStock ) tablaStockKeyReleased( evt );
    } //  fin del método keyReleased.  
    
    /**
     * Only clicks on the stock table are forwarded; other mouse events do nothing.
     */
    @Override
    public void mouseClicked(MouseEvent evt) 
    { 
        if ( evt.getSource() == tablaStock ) tablaStockMouseClicked( evt );
    } //  fin del método mouseClicked.
    @Override
    public void mouseEntered(MouseEvent evt)  { }
    @Override
    public void mouseExited(MouseEvent evt)   { }
    @Override
    public void mousePressed(MouseEvent evt)  { }        
    @Override
    public void mouseReleased(MouseEvent evt) { }            
    
    
    /**
     * Opens the product search; a null selection means nothing was chosen and leaves the current
     * product and filter untouched.
     */
    private void btnProductoActionPerformed(ActionEvent evt)
    {
        ProductSearchDialog productoDialog = new ProductSearchDialog(this, true);
        if ( productoDialog.getSelectedProduct() == null ) return; 
        else producto = productoDialog.getSelectedProduct();
        txtProducto.setText( producto + "" );
        // Picking a product turns its filter on and turns the category filter off, so a product
        // search is not also narrowed by category.
        chkProducto.setSelected( true );          chkCategoria.setSelected( false );
    } //  fin del método btnProductoActionPerformed.

    /**
     * Undoes any attempt to check the box while no product has been chosen; unchecking it always
     * goes through.
     */
    private void chkProductoItemStateChanged(ItemEvent evt)
    {
        if ( producto == null ) chkProducto.setSelected(false);
    } //  fin del método chkProductoItemStateChanged.
    
    /**
     * The date dialog opens on the current cutoff; a null result leaves the date unchanged.
     */
    private void btnFechaActionPerformed(ActionEvent evt)
    {
        VObtFecha fechaDialog = new VObtFecha(this, true, fecha);
        if ( fechaDialog.get() == null ) return; else fecha = fechaDialog.get();
        txtFecha.setText( fecha + "" );
        // Choosing a date switches the cutoff mode to date, so the new date is the one consultar
        // uses.
        radioHastaFecha.setSelected( true );
    } //  fin del método btnFechaActionPerformed.
    
    /**
     * Keeps the warehouse box from staying checked until a warehouse exists, so consultar can read
     * bodega.id safely.
     */
    private void chkBodegaItemStateChanged(ItemEvent evt)
    {
        if ( bodega == null ) chkBodega.setSelected(false);
    } //  fin del método chkBodegaItemStateChanged.

    /**
     * The category box can stay checked only if a category or a subcategory was chosen.
     */
    private void chkCategoriaItemStateChanged(ItemEvent evt)
    {
        if ( categoria == null && subcategoria == null) chkCategoria.setSelected( false );
    } //  fin del método chkCategoriaItemStateChanged.
    
    /**
     * A null result from the warehouse dialog cancels the pick; otherwise the result is cast to
     * Warehouse and its name shown.
     */
    private void btnBodegaActionPerformed(ActionEvent evt)
    {
        WarehouseSelectDialog bodegaDialog = new WarehouseSelectDialog(this, true);
        if ( bodegaDialog.getResult() == null ) return; 
        else bodega = (Warehouse) bodegaDialog.getResult();
        txtBodega.setText( bodega.name );
        chkBodega.setSelected( true );
        actualizarEstado();
    } //  fin del método btnBodegaActionPerformed.

    /**
     * Opens the product detail on a double click; other click counts and clicks with no selected
     * row do nothing.
     */
    private void tablaStockMouseClicked(MouseEvent evt)
    {
        if ( evt.getClickCount() != 2 ) return;
        int filaStock = tablaStock.getSelectedRow();
        if ( filaStock == -1 ) return;
        // Reads the product id the report stores under "IdProducto" at the selected row index, so
        // the table's rows must be in the same order as the report's.
        int idProducto = (Integer) informe.getExtra(filaStock,"IdProducto");
        // Opened non-modal, so several detail windows can stay open beside this dialog.
        new ProductDetailDialog(this,false,idProducto);
    } //  fin del método tablaStockMouseClicked.

    /**
     * Any key release on the table refreshes the state, for example the export button after a
     * query.
     */
    private void tablaStockKeyReleased(KeyEvent evt)
    {
        actualizarEstado();
    }
    
    /**
     * Writes the current report under the name Informe_StockHistorico.html; any exception is shown
     * to the user and the dialog stays open.
     */
    private void btnExportarActionPerformed(ActionEvent evt)
    {
        try { informe.exportar(this, "Informe_StockHistorico.html"); } catch (Exception ex) 
        { 
            UtilI.showError(this, ex);
        }
    } //  fin del método btnExportarActionPerformed.
    
    /**
     * The Consultar button, Enter in txtCodigo and Enter in txtNumeroOrden all end here.
     */
    private void btnConsultarActionPerformed(ActionEvent evt)
    {
        consultar();
    } //  fin del método btnConsultarActionPerformed.
    
    /**
     * Turns widget states into report parameters, asks the service for the report and fills both
     * tables; on a bad order number or a service error it returns early and leaves informe and the
     * tables as they were.
     */
    private void consultar()
    {
      // Runs before anything is read so the values taken below come from the committed text
      // fields.
      UtilI.commitEdits(this); 
      // Each filter id stays -1 unless its checkbox is on, and codigo stays null unless the code
      // box is checked.
      int idCategoria    = -1;
      int idSubcategoria = -1;
      int idBodega       = -1;
      int idProducto     = -1;
      String codigo      = null;
      int tipoLineaVale;
      tipoLineaVale   = DocumentTypes.sinIva ;
      // Only one of the two category ids is set: the category id when categoria exists, else the
      // subcategory id; the category handler keeps one of them non-null while the box is checked.
      if ( chkCategoria.isSelected() )
      {
         if ( categoria != null ) idCategoria = categoria.id;
         else idSubcategoria = subcategoria.id;
      } //  fin de (if)
      // bodega and producto are non-null whenever their boxes are checked, because the item
      // handlers uncheck the boxes while they are null.
      if ( chkBodega.isSelected() )
      {
         idBodega = bodega.id;
      } //  fin de (if)
      if ( chkProducto.isSelected() )
      {
         idProducto = producto.id;
      } //  fin de (if)
      // Sends the field text as typed, so an empty field gives an empty string rather than null.
      if ( chkCodigoDesc.isSelected() )
      {
         codigo = txtCodigo.getText();
      } //  fin de (if)
      boolean incluirPrecios   = ( radioVentaSinIva.isSelected() || radioVentaConIva.isSelected() ) ? true : false;
      if ( radioVentaConIva.isSelected() ) tipoLineaVale = DocumentTypes.conIva;
      // This local fecha hides the field: in date mode it takes the field value and numeroOrden
      // stays -1; in order mode it stays null and numeroOrden gets the parsed number.
      Fecha fecha          = null;
      int numeroOrden          = -1;
      if (radioHastaFecha.isSelected()) fecha = this.fecha; else
      {
         // An order number rejected by Validador.esInt shows a message, focuses the field and
         // stops before any query.
         if ( !Validador.esInt(txtNumeroOrden.getText(),1) ) 
         { 
           UtilI.showMessage(this,"Indique un correcto N° de Orden"); txtNumeroOrden.requestFocus();
           return;
         }
         else numeroOrden = Integer.parseInt( txtNumeroOrden.getText() );
      } // fin de if - else.
      // Each flag is true only when valorizar is checked and its radio is selected; for example
      // with valorizar on and "Costo hist." chosen only precioCostoHistorico is true, and with
      // valorizar off all four are false.
      boolean precioCostoActual      = (chkValorizar.isSelected() && radioCostoActual.isSelected()) ? true : false;
      boolean precioCostoHistorico   = (chkValorizar.isSelected() && radioCostoHistorico.isSelected()) ? true : false;
      boolean precioVentaSinIva      = (chkValorizar.isSelected() && radioVentaSinIva.isSelected()) ? true : false;
      boolean precioVentaConIva      = (chkValorizar.isSelected() && radioVentaConIva.isSelected()) ? true : false;
      int idUbicacion          = -1;
      int idUbicacionSecundaria= -1;
      // Suppliers are optional filters; with none chosen both ids go out as -1.
      if ( ubicacion != null )          idUbicacion = ubicacion.id;
      if ( ubicacionSecundaria != null) idUbicacionSecundaria = ubicacionSecundaria.id;
      // informe is replaced only when this call returns; if it throws, the error is shown and the
      // previous report stays in place.
      try { informe = AppContext.ReportService.getStockHistorico(AppContext.Session, comboOrden.getSelectedIndex(),
          fecha, numeroOrden, idBodega, clasificacion.id, idCategoria, idSubcategoria, idProducto, codigo,
                 chkConStock.isSelected(), listaPrecios.id, precioCostoActual, precioCostoHistorico,
                 precioVentaSinIva, precioVentaConIva, idUbicacion, idUbicacionSecundaria ); } catch (Exception ex) { UtilI.showError(this,ex); return; }
      // The widths follow the valorizar box: checked gives seven columns of 12,12,14,35,9,9,9 and
      // unchecked gives five of 12,12,14,53,9; each set adds up to 100.
      if ( idBodega != -1 )
         if ( chkValorizar.isSelected() )
         {
            int[] anchosDetalle = {12,12,14,35,9,9,9};
            UtilI.fillTable( tablaStock, anchosDetalle, informe );
         } // fin de if.
         else
         {
            int[] anchosDetalle = {12,12,14,53,9};
            UtilI.fillTable( tablaStock, anchosDetalle, informe );
         } // fin de if - else.
      else if ( chkValorizar.isSelected() )
      {
         int[] anchosDetalle = {12,12,14,35,9,9,9};
         UtilI.fillTable( tablaStock, anchosDetalle, informe );
      } //  fin de if.
      else
      {
         int[] anchosDetalle = {12,12,14,53,9};
         UtilI.fillTable( tablaStock, anchosDetalle, informe );
      } // fin de if - else.
      
      // The totals table gets two columns, 60 and 40, from the report's totals part.
      int[] anchosTotales = {60,40};
      UtilI.fillTable( tablaTotales, anchosTotales, informe.getInfTotales() );
      // Now that informe is set, this enables the export button.
      actualizarEstado();
    } //  fin del método consultar.
    
    /**
     * The tree dialog can return either a category or a subcategory node; whichever is kept, the
     * other is cleared so consultar sends only one id.
     */
    private void btnCategoriaActionPerformed(ActionEvent evt)
    {
        CategoryTreeDialog categoriasDialog = new CategoryTreeDialog(this, true);
        // A null selection cancels without changing the current filter.
        if ( categoriasDialog.getSelected() == null ) return; else
        if ( categoriasDialog.isCategoryNode() )
        {
          categoria = (Category)  categoriasDialog.getSelected() ;  subcategoria = null;
        } // fin de if.
        else
        {
          subcategoria = (Subcategory) categoriasDialog.getSelected();  categoria = null;
        } // fin de if - else.
        // Shows the dialog's own text for the chosen node, not the entity's name.
        txtCategoria.setText( categoriasDialog.getSelectedText() );
        chkCategoria.setSelected( true );
    } //  fin del método btnCategoriaActionPerformed.

    /**
     * Acts only on the selected side of the event; the deselect event from the group change is
     * ignored, so the state is refreshed once per switch.
     */
    private void radioCostoActualItemStateChanged(ItemEvent evt)
    {
        if ( radioCostoActual.isSelected() )
        {
           actualizarEstado();
        } //  fin de (if)
    } //  fin del método radioCostoActualItemStateChanged.

    /**
     * Selecting a sale-price radio refreshes the state so the price list controls become visible.
     */
    private void radioVentaSinIvaItemStateChanged(ItemEvent evt)
    {
        if ( radioVentaSinIva.isSelected() )
        {
           actualizarEstado();
        } //  fin de (if)
    } //  fin del método radioVentaSinIvaItemStateChanged.

    /**
     * Same single refresh when the VAT-included sale price is chosen.
     */
    private void radioVentaConIvaItemStateChanged(ItemEvent evt)
    {
        if ( radioVentaConIva.isSelected() )
        {
           actualizarEstado();
        } //  fin de (if)
    } //  fin del método radioVentaConIvaItemStateChanged.

    /**
     * A null result leaves the current price list in place.
     */
    private void btnListaPreciosActionPerformed(ActionEvent evt)
    {
        PriceListDialog listaPreciosDialog = new PriceListDialog(this, true, -1,false);
        if ( listaPreciosDialog.getResult() == null ) return;
        else listaPrecios = (PriceList) listaPreciosDialog.getResult();
        txtListaPrecios.setText(listaPrecios.name);
    } //  fin del método btnListaPreciosActionPerformed.

    /**
     * The code field is editable only while its box is checked; checking it also moves the focus
     * there.
     */
    private void chkCodigoDescItemStateChanged(ItemEvent evt)
    {
        if ( chkCodigoDesc.isSelected() )
        {
           txtCodigo.setEditable( true );
           txtCodigo.requestFocus();
        } //  fin de (if)
        else txtCodigo.setEditable( false );
    } //  fin del método chkCodigoDescItemStateChanged.

    private void chkValorizarItemStateChanged(ItemEvent evt)
    {
    } //  fin del método chkValorizarItemStateChanged.

    /**
     * Enter in the code field runs the query at once with the typed text.
     */
    private void txtCodigoActionPerformed(ActionEvent evt)
    {
        consultar();
    } //  fin del método txtCodigoActionPerformed.
    
    /**
     * Cancelling the list dialog keeps the current classification, so consultar always has one to
     * send.
     */
    private void btnClasificacionActionPerformed(ActionEvent evt)
    {
        ClassificationListDialog clasificacionDialog = new ClassificationListDialog(this, true);
        if ( clasificacionDialog.getSelectedValue() == null ) return;
        else clasificacion = clasificacionDialog.getSelectedValue();
        txtClasificacion.setText( clasificacion.name );
    } //  fin del método btnClasificacionActionPerformed.

    /**
     * Refreshes the state when historic cost is chosen, hiding the price list controls.
     */
    private void radioCostoHistoricoItemStateChanged(ItemEvent evt)
    {
        if ( radioCostoHistorico.isSelected() ) actualizarEstado();
    } //  fin del método radioCostoHistoricoItemStateChanged.

    /**
     * Order mode is selected before the query so consultar reads the number from this field rather
     * than the date.
     */
    private void txtNumeroOrdenActionPerformed(ActionEvent evt)
    {
       radioHastaOrden.setSelected( true );  consultar();
    } //  fin del método txtNumeroOrdenActionPerformed.

    /**
     * Moves the focus to the order number field when order mode is chosen, so the user can type it
     * right away.
     */
    private void radioHastaOrdenItemStateChanged(ItemEvent evt)
    {
        if ( radioHastaOrden.isSelected() ) txtNumeroOrden.requestFocus();
    } //  fin del método radioHastaOrdenItemStateChanged.

    /**
     * A null pick leaves the supplier unchanged; otherwise its code is shown in the narrow field.
     */
    private void btnUbicacionActionPerformed(ActionEvent evt)
    {
        SupplierSelectDialog proveedorDialog = new SupplierSelectDialog(this, true);
        if ( proveedorDialog.getSelected() == null ) return; else ubicacion = (Supplier2) proveedorDialog.getSelected();
        txtUbicacion.setText( ubicacion.code );
    } //  fin del método btnUbicacionActionPerformed.
    
    /**
     * Same pick for the secondary supplier, kept apart so the report can receive both ids.
     */
    private void btnUbicacionSecundariaActionPerformed(ActionEvent evt)
    {
        SupplierSelectDialog proveedorDialog = new SupplierSelectDialog(this, true);
        if ( proveedorDialog.getSelected() == null ) return; else ubicacionSecundaria = (Supplier2) proveedorDialog.getSelected();
        txtUbicacionSecundaria.setText( ubicacionSecundaria.code );
    } //  fin del método btnUbicacionSecundariaActionPerformed.

}
