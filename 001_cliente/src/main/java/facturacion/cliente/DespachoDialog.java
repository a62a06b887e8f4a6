/*
 * Runs a five-tab wizard that builds, saves and prints a dispatch guide sent to a supplier, either
 * as a return of goods or as a transfer. The field paso is the current tab index. Siguiente calls
 * avanzarPaso, which checks the current tab's inputs and copies them into the DispatchGuide held
 * in guia before moving on. actualizarBotones then recomputes the buttons and the single enabled
 * tab from paso, guardado, conexionPerdida and permissions. Stock movements come from a
 * StockAllocator only when the stock mode is 1, and saving goes through
 * AppContext.DataAccess.guardarGuia, which for electronic guides also starts a background send
 * monitor. reiniciar returns everything to tab 0 with a fresh guide and serves both Cancelar and
 * TERMINAR.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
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
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.DeliveryAddress;
import facturacion.ent.DescriptionTemplate;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.EstadoEnvio;
import facturacion.ent.EstadoTarea;
import facturacion.ent.Employee;
import facturacion.ent.Impuesto;
import facturacion.ent.MissingItem;
import facturacion.ent.PrintRequest;
import facturacion.ent.Product2;
import facturacion.ent.SaveResult;
import facturacion.ent.Settings2;
import facturacion.ent.Supplier2;
import facturacion.ent.Vehicle2;
import facturacion.ent.Warehouse;
import reutil.Sucursal;
import reutil.Comuna;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.TextEditor;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog registers itself as the listener for its own components and for its window, and the
 * interface methods below route each event by comparing the event source with component fields.
 */
public class DespachoDialog extends javax.swing.JDialog
                    implements ActionListener, ItemListener, KeyListener,
                    MouseListener, MouseMotionListener, WindowListener {
    
    /**
     * Index of the current wizard tab, 0 to 4, in the order the tabs are added in
     * construirInterfaz: supplier, dispatch data, more data, stock update, printing.
     * actualizarBotones enables and selects only this tab.
     */
    private int paso=0;
    /**
     * Passed to every ProductLineDialog opened from this dialog; reiniciar sets it to 3 and
     * nothing here changes it afterwards.
     */
    private int tipoDetalle;
    /**
     * Set when a save fails with a RemoteException, and cleared after a successful save or after
     * an error whose message starts with YA EXISTE. While it is set, actualizarBotones locks
     * navigation and the number field and shows lblConexion.
     */
    private boolean conexionPerdida=false;
    /**
     * Supplier chosen on tab 0; its address, commune and phones fill the receiver fields whenever
     * sucursalReceptor is null.
     */
    private Supplier2 proveedor=new Supplier2();
    /**
     * Receiving branch of the supplier. Null means the supplier's own address is used, which
     * limpiarProveedor, btnCasaMatrizActionPerformed and cargarProveedor rely on when they set it
     * to null.
     */
    private Sucursal sucursalReceptor=new Sucursal();
    /**
     * The guide being built. Every tab writes into it, and reiniciar replaces it with a new
     * instance that carries over only the previous issue date.
     */
    private DispatchGuide guia;

    /**
     * Computes stock movements for guia.lines. It is created only in step 1 when the stock mode is
     * 1, and reiniciar sets it back to null; actualizarDetalles returns early while it is null.
     */
    private StockAllocator stockMovimientos=null;
    /**
     * Stock mode fetched from the catalog service in step 1. A value of 1 enables the allocator
     * and the stock tab; 0 makes avanzarPaso and btnAtrasActionPerformed skip tab 3.
     */
    private int modoStock=0;
    
    
    /**
     * Renders the paper guide into panelPreviewNormal and prints it when printing is local.
     */
    private DispatchSheet panelDetallesDoc;
    /**
     * Lays out the electronic guide in panelPreviewElec; its isSinglePage check gates both step 2
     * and the electronic save.
     */
    private ElectronicPrinter panelValidacion;
    
    /**
     * Set by any print path that completes; TERMINAR and window closing ask for confirmation while
     * it is false.
     */
    private boolean impreso=false;
    /**
     * True once guardarDocumento succeeds. It disables Guardar, Atrás and Cancelar, enables
     * Imprimir and TERMINAR, and makes the number field read-only.
     */
    private boolean guardado=false;
    private int contador=0;
    
    /**
     * Settings for the current branch, loaded once in inicializar. They supply the discounts flag,
     * the default guide type, stock control, the electronic format and whether printing is allowed
     * before reception.
     */
    private Settings2 config;    

    
    /**
     * Set in step 1 only when the stock warning dialog is accepted with option 1; step 2 then
     * turns on automatic allocation.
     */
    private boolean stockRegenerado=false;
    /**
     * Monitors the send started by an electronic save and drives barraReal;
     * btnImprimirActionPerformed reads its state when printing directly.
     */
    private SiiSendMonitor tareaPreview=null;
    /**
     * Started by Mandar al SII and drives barraSii. The non-direct electronic print path requires
     * its status to be COMPLETADO before it calls generatePdf.
     */
    private PdfDocumentTask tareaSii=null;

    
    
    /** Creates new form DespachoDialog */
    public DespachoDialog(JFrame parent, boolean modal) {
        super(parent, modal);

        // If the settings cannot be loaded, the dialog is disposed without ever being shown.
        if (!inicializar()) {
            dispose();
            return;
        }
                
        UtilI.showWindow(this);
    }
    
    private boolean inicializar() {
        // The components must exist before anything below touches them, so the layout is built
        // first.
        construirInterfaz();
       
        // The SII status area is shown only with electronic invoicing, and it starts on the feReal
        // card, which holds barraReal.
        panelEstadoSii.setVisible(AppContext.electronicInvoicing);
        UtilI.showCard(panelEstadoSii, "feReal");


        panelCasoPruebas.setVisible(false);

        // Selection changes in the stock-output table go to ProductSelectionListener3, which
        // receives this dialog.
        tablaStockSalida.getSelectionModel().addListSelectionListener(new ProductSelectionListener3(this));
        
        try {
            // Loaded before the preview panels and before reiniciar, since both need config: the
            // panels take it in their constructors, and reiniciar reaches refrescarDetalles, which
            // reads config.usaDescuentos.
            config=AppContext.DataAccess.loadSettings(AppContext.Session, DocumentTypes.currentBranch.id);
            
            // Values from the settings are copied into DocumentTypes static fields, so code that
            // reads those statics sees this branch's option and control date.
            DocumentTypes.opcionGeneral=config.opcionGeneral;
            DocumentTypes.currentBranch.fechaControl=config.fechaControl;
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }
        
        panelDetallesDoc=new DispatchSheet(this, panelPreviewNormal, config);
        panelValidacion=new ElectronicPrinter(this, panelPreviewElec, config.formatoElectronico);

        // panelMasDatosContenedor has a null layout and panelMasDatos is positioned with
        // setBounds, so it has to be centered here explicitly.
        UtilI.centerPanel(panelMasDatos, panelMasDatosContenedor);
        
        reiniciar();

        // The default guide type from the settings picks the radio button and overrides the
        // selection made while building the form; any value other than GUIA selects the electronic
        // guide.
        if (config.tipoGuiaDefecto==DocumentTypes.GUIA) 
            radioGuia.setSelected(true);
        else 
            radioGuiaElec.setSelected(true);

        return true;
    }
    
    /**
     * Recomputes enabled, visible and editable state from paso, guardado, conexionPerdida, the
     * text fields, the tables and permissions. Later statements override earlier ones, so the
     * connection-lost block and the permission checks at the end always win; keep new rules in
     * that order. It dereferences guia, so guia must be set before the first call.
     */
    final void actualizarBotones() {
        
        // Mandar al SII appears only for electronic guides under electronic invoicing. It stays
        // disabled until the guide is saved and while barraSii is showing, so a second send cannot
        // start during one.
        btnMandarSii.setVisible(AppContext.electronicInvoicing && DocumentTypes.esElectronico(guia.tipo));
        btnMandarSii.setEnabled(guardado && !barraSii.isVisible());
        
        // Going back is blocked on tab 0 and once the guide is saved.
        btnAtras.setEnabled(paso>=1 && !guardado);
        btnVerDatos.setEnabled(txtNombre.getText().length()!=0);
        btnCasaMatriz.setEnabled(txtNombre.getText().length()!=0);
        btnSucursal.setEnabled(txtNombre.getText().length()!=0);
        // On tabs 0 and 1, Siguiente needs a supplier name. For example, with paso 0 and an empty
        // txtNombre it stays disabled; from tab 2 onward the name is no longer checked.
        btnSiguiente.setEnabled(paso>1 || txtNombre.getText().length()!=0);
        btnCancelar.setEnabled(!guardado);
                
        // All five tabs are disabled and only the current one is re-enabled, so the user can move
        // between tabs only through Atrás and Siguiente.
        for (int i=0; i<=4; i++) pestanas.setEnabledAt(i, false);
        pestanas.setEnabledAt(paso, true);
        pestanas.setSelectedIndex(paso);
        
        // Removing or changing an item needs a selected row in the stock-output table; removing
        // all needs at least one row.
        btnQuitarItem.setEnabled(tablaStockSalida.getSelectedRow()!=-1);
        btnModificarCantidad.setEnabled(tablaStockSalida.getSelectedRow()!=-1);
        btnQuitarTodos.setEnabled(tablaStockSalida.getRowCount()!=0);
                
        // On the last tab, Siguiente becomes TERMINAR and is enabled only after saving, which
        // overrides the earlier rule.
        if (paso < 4) 
            btnSiguiente.setText("Siguiente >");
        else {
            btnSiguiente.setText("TERMINAR");
            btnSiguiente.setEnabled(guardado);
        }
        
        // A custom address can be chosen only when dispatch is checked, and copying the address
        // needs something in txtDespacho.
        btnDireccion.setEnabled(chkDespachamos.isSelected());
        btnUsarDireccion.setEnabled(txtDespacho.getText().length()>0);

        // reiniciar sets choferId to 1, so the clear button is active only for values above that;
        // a vehicle counts as set when its id is above 0.
        btnLimpiarChofer.setEnabled(guia.transporte.choferId > 1);
        btnLimpiarVehiculo.setEnabled(guia.vehiculoId>0);
        
        
        // The number can be typed by hand only before saving, and only when electronic invoicing
        // is off or the guide type is not supported online; otherwise the field is read-only.
        txtNumeroGuia.setEditable(
                !guardado && 
                    (!AppContext.electronicInvoicing || 
                     !DocumentTypes.isSupportedOnline(AppContext.Session, guia.tipo))
             );

        // Corregir is offered after saving, under the same type condition that makes the number
        // field editable before saving.
        btnCorregir.setVisible(guardado && (!AppContext.electronicInvoicing || 
                               !DocumentTypes.isSupportedOnline(AppContext.Session, guia.tipo)));
        
        btnGuardar.setEnabled(!guardado);
        btnImprimir.setEnabled(guardado);
        
        // el envío de PDF queda siempre deshabilitado
        btnEnviarPdf.setEnabled(guardado && DocumentTypes.esElectronico(guia.tipo) && false);
        
        // Either of the two permissions allows switching the stock allocation mode.
        btnCambiarModo.setEnabled(Permiso.ok(530) || Permiso.ok(532));
        
        lblConexion.setVisible(conexionPerdida);
        
        // A lost connection leaves Guardar as the way to retry, since navigation, Cancelar and the
        // number field are locked until a save gets through.
        if (conexionPerdida) {
            btnAtras.setEnabled(false);
            btnSiguiente.setEnabled(false);
            btnCancelar.setEnabled(false);
            txtNumeroGuia.setEditable(false);
        }
        
        // Free items need permission 2205.
        if (!Permiso.ok(2205)) btnItemLibre.setEnabled(false);

        // chequeo de permisos
        if (!Permiso.ok(530)) {
            // Without permission 530, every stock-editing button is disabled regardless of the
            // selection rules above.
            btnAgregarItem.setEnabled(false);
            btnQuitarItem.setEnabled(false);
            btnModificarCantidad.setEnabled(false);
            btnQuitarTodos.setEnabled(false);
        }
        
        // Holding permission 7001 disables Imprimir even after saving.
        if (Permiso.ok(7001)) {
            btnImprimir.setEnabled(false);
        }
    }
    
    /**
     * Returns the dialog to a new, empty guide on tab 0. The send and PDF tasks are stopped and
     * their bars hidden first, because a new guide replaces the one they were started for. A new
     * DispatchGuide is then created with the previous issue date, and the fields, supplier and
     * selection groups are cleared. Called from inicializar, Cancelar and TERMINAR.
     */
    private void reiniciar() {
        paso=0;
        conexionPerdida=false;
        stockMovimientos=null;
        stockRegenerado=false;

        if (tareaSii!=null) {
            tareaSii.requestStop();
            tareaSii=null;
        }
        barraSii.setVisible(false);

        if (tareaPreview!=null) tareaPreview.cancel();
        barraReal.setVisible(false);

        // se conserva la fecha de emisión de la guía anterior
        Fecha ultimaFecha;
        // For example, after finishing a guide dated on a chosen day, the next guide starts with
        // that same date instead of today; only the first guide, or one without a date, gets
        // today's.
        if (guia==null) ultimaFecha=new Fecha();
        else if (guia.issueDate != null) ultimaFecha=guia.issueDate;
        else ultimaFecha=new Fecha();

        guia=new DispatchGuide();
        guia.tipo=DocumentTypes.GUIA;
        guia.issueDate=guia.date=ultimaFecha; // the sheet and the save read date

        // limpiarCampos runs after the new guide exists because it reads guia.folio and
        // guia.issueDate and refreshes the detail table from the guide.
        limpiarCampos();
        // The issuing branch defaults to the session's current branch; changing it through the
        // search button needs permission 3.
        guia.branchId=DocumentTypes.currentBranch.id;
        txtSucursal.setText(DocumentTypes.currentBranch.name);
        btnSucursalBuscar.setEnabled(Permiso.ok(3));
        
        // Driver id 1 is the reset value; btnLimpiarChofer is enabled only above it.
        guia.transporte.choferId=1;
        
        guardado=false;
        impreso=false;
        
        tipoDetalle=3;
        
        // This call runs before limpiarProveedor, which clears the supplier and calls
        // actualizarBotones again, so the final state reflects an empty supplier.
        actualizarBotones();
        limpiarProveedor();

        chkFechaEmision.setSelected(false);
        // Clearing the modality group makes the user pick a modality again, and step 0 refuses to
        // advance without one. The date box is unticked so the date has to be confirmed again
        // whenever the box is shown.
        grupoModalidad.clearSelection();
    }
    
    /**
     * Clears the chosen supplier and all receiver fields; once a supplier is loaded, a null
     * sucursalReceptor means its main address is used.
     */
    private void limpiarProveedor() {
        proveedor=new Supplier2();
        
        txtRut.setText("");
        txtNombre.setText("");
        txtNombreCorto.setText("");
        txtaObservaciones.setText("");
        
        sucursalReceptor=null;
        txtDireccion.setText("");
        txtComuna.setText("");
        txtFonos1.setText("");
        txtFonos2.setText("");
        
        lblFlecha1.setVisible(false);
        lblFlecha2.setVisible(false);
        chkDespachoDefecto.setSelected(false);
        
        txtAtencion.setText("");
        
        actualizarBotones();
    }
    
    /**
     * Creates and lays out every component and registers this dialog as their listener. The order
     * of the addTab calls fixes the tab indices that paso refers to. The card names given to
     * panelPreview and panelEstadoSii are the ones showCard uses elsewhere.
     */
    private void construirInterfaz() {
        grupoReserva = new javax.swing.ButtonGroup();
        grupoModalidad = new javax.swing.ButtonGroup();
        grupoAuxiliar = new javax.swing.ButtonGroup();
        grupoTipoGuia = new javax.swing.ButtonGroup();
        panelPrincipal = new javax.swing.JPanel();
        pestanas = new javax.swing.JTabbedPane();
        panelDatosProveedor = new javax.swing.JPanel();
        panelProveedor = new javax.swing.JPanel();
        txtRut = new javax.swing.JTextField();
        txtNombre = new javax.swing.JTextField();
        lblRut = new javax.swing.JLabel();
        lblNombre = new javax.swing.JLabel();
        lblObservaciones = new javax.swing.JLabel();
        lblNombreCorto = new javax.swing.JLabel();
        txtNombreCorto = new javax.swing.JTextField();
        scrollObservaciones = new javax.swing.JScrollPane();
        txtaObservaciones = new javax.swing.JTextArea();
        btnVerDatos = new javax.swing.JButton();
        lblPaso1 = new javax.swing.JLabel();
        btnNuevo = new javax.swing.JButton();
        btnBuscar = new javax.swing.JButton();
        panelSucursalReceptor = new javax.swing.JPanel();
        lblDireccion = new javax.swing.JLabel();
        txtDireccion = new javax.swing.JTextField();
        txtComuna = new javax.swing.JTextField();
        lblComuna = new javax.swing.JLabel();
        lblFonos = new javax.swing.JLabel();
        txtFonos1 = new javax.swing.JTextField();
        txtFonos2 = new javax.swing.JTextField();
        lblFlecha1 = new javax.swing.JLabel();
        btnSucursal = new javax.swing.JButton();
        btnCasaMatriz = new javax.swing.JButton();
        lblFlecha2 = new javax.swing.JLabel();
        chkDespachoDefecto = new javax.swing.JCheckBox();
        lblPaso2 = new javax.swing.JLabel();
        lblPaso3 = new javax.swing.JLabel();
        radioGuia = new javax.swing.JRadioButton();
        radioGuiaElec = new javax.swing.JRadioButton();
        lblPaso4 = new javax.swing.JLabel();
        radioDevolucion = new javax.swing.JRadioButton();
        radioOtro = new javax.swing.JRadioButton();
        panelDatosDespacho = new javax.swing.JPanel();
        panelFechas = new javax.swing.JPanel();
        lblEmision = new javax.swing.JLabel();
        txtEmision = new javax.swing.JTextField();
        btnFechaEmision = new javax.swing.JButton();
        chkFechaEmision = new javax.swing.JCheckBox();
        panelAgregar = new javax.swing.JPanel();
        lblAgregar = new javax.swing.JLabel();
        btnProducto = new javax.swing.JButton();
        btnItemLibre = new javax.swing.JButton();
        btnTextoInicio = new javax.swing.JButton();
        btnTextoFin = new javax.swing.JButton();
        panelComentario = new javax.swing.JPanel();
        lblComentario = new javax.swing.JLabel();
        txtComentario = new javax.swing.JTextField();
        panelDetalles = new javax.swing.JPanel();
        scrollDetalles = new javax.swing.JScrollPane();
        tablaDetalles = new javax.swing.JTable();
        panelMasDatosContenedor = new javax.swing.JPanel();
        panelMasDatos = new javax.swing.JPanel();
        panelAtencion = new javax.swing.JPanel();
        lblAtencion = new javax.swing.JLabel();
        txtAtencion = new javax.swing.JTextField();
        panelDespacha = new javax.swing.JPanel();
        txtDespacho = new javax.swing.JTextField();
        btnDireccion = new javax.swing.JButton();
        btnUsarDireccion = new javax.swing.JButton();
        chkDespachamos = new javax.swing.JCheckBox();
        panelChofer = new javax.swing.JPanel();
        lblChofer = new javax.swing.JLabel();
        txtChofer = new javax.swing.JTextField();
        btnChofer = new javax.swing.JButton();
        btnLimpiarChofer = new javax.swing.JButton();
        panelVehiculo = new javax.swing.JPanel();
        lblVehiculo = new javax.swing.JLabel();
        txtVehiculo = new javax.swing.JTextField();
        btnVehiculo = new javax.swing.JButton();
        btnLimpiarVehiculo = new javax.swing.JButton();
        panelOrdenCompra = new javax.swing.JPanel();
        lblOrdenCompra = new javax.swing.JLabel();
        txtOrdenCompra = new javax.swing.JTextField();
        panelSucursal = new javax.swing.JPanel();
        lblSucursal = new javax.swing.JLabel();
        txtSucursal = new javax.swing.JTextField();
        btnSucursalBuscar = new javax.swing.JButton();
        panelStock = new javax.swing.JPanel();
        lblSalidas = new javax.swing.JLabel();
        lblExistencias = new javax.swing.JLabel();
        scrollStockSalida = new javax.swing.JScrollPane();
        tablaStockSalida = new javax.swing.JTable();
        scrollStockExistencias = new javax.swing.JScrollPane();
        tablaExistencias = new javax.swing.JTable();
        lblStockInsuficiente = new javax.swing.JLabel();
        panelAcciones = new javax.swing.JPanel();
        btnAgregarItem = new javax.swing.JButton();
        btnQuitarItem = new javax.swing.JButton();
        btnQuitarTodos = new javax.swing.JButton();
        btnModificarCantidad = new javax.swing.JButton();
        btnCambiarModo = new javax.swing.JButton();
        panelOtraBodega = new javax.swing.JPanel();
        btnOtraBodega = new javax.swing.JButton();
        lblOtraBodega = new javax.swing.JLabel();
        panelImpresion = new javax.swing.JPanel();
        lblPaso1Impr = new javax.swing.JLabel();
        txtNumeroGuia = new javax.swing.JTextField();
        btnCorregir = new javax.swing.JButton();
        lblPaso2Impr = new javax.swing.JLabel();
        btnGuardar = new javax.swing.JButton();
        btnImprimir = new javax.swing.JButton();
        lblPaso3Impr = new javax.swing.JLabel();
        btnEnviarPdf = new javax.swing.JButton();
        panelCasoPruebas = new javax.swing.JPanel();
        txtCasoPruebas = new javax.swing.JTextField();
        lblCasoPruebas = new javax.swing.JLabel();
        panelPreview = new javax.swing.JPanel();
        panelPreviewNormal = new javax.swing.JPanel();
        panelPreviewElec = new javax.swing.JPanel();
        panelEstadoSii = new javax.swing.JPanel();
        panelSii = new javax.swing.JPanel();
        barraSii = new javax.swing.JProgressBar();
        btnMandarSii = new javax.swing.JButton();
        panelOculto = new javax.swing.JPanel();
        panelEstadoReal = new javax.swing.JPanel();
        barraReal = new javax.swing.JProgressBar();
        lblConexion = new javax.swing.JLabel();
        panelBotones = new javax.swing.JPanel();
        btnAtras = new javax.swing.JButton();
        btnSiguiente = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();

        // Closing the window does nothing by itself; windowClosing routes to formWindowClosing,
        // which decides whether to dispose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Despacho a Proveedor");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelPrincipal.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelDatosProveedor.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelProveedor.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Proveedor Seleccionado", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        panelProveedor.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        txtRut.setEditable(false);
        panelProveedor.add(txtRut, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 30, 110, -1));

        txtNombre.setEditable(false);
        panelProveedor.add(txtNombre, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 60, 290, -1));

        lblRut.setText("RUT");
        panelProveedor.add(lblRut, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 30, -1, -1));

        lblNombre.setText("Nombre");
        panelProveedor.add(lblNombre, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 60, -1, -1));

        lblObservaciones.setText("Observaciones");
        panelProveedor.add(lblObservaciones, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 120, -1, -1));

        lblNombreCorto.setText("Nombre corto");
        panelProveedor.add(lblNombreCorto, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 90, -1, -1));

        txtNombreCorto.setEditable(false);
        panelProveedor.add(txtNombreCorto, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 90, 130, -1));

        txtaObservaciones.setEditable(false);
        txtaObservaciones.setLineWrap(true);
        scrollObservaciones.setViewportView(txtaObservaciones);

        panelProveedor.add(scrollObservaciones, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 120, 290, 70));

        btnVerDatos.setText("ver datos");
        btnVerDatos.addActionListener(this);
        panelProveedor.add(btnVerDatos, new org.netbeans.lib.awtextra.AbsoluteConstraints(320, 20, -1, -1));

        panelDatosProveedor.add(panelProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, 420, 210));

        lblPaso1.setForeground(new java.awt.Color(0, 0, 255));
        lblPaso1.setText("1.- SELECCIONE PROVEEDOR");
        panelDatosProveedor.add(lblPaso1, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 72, -1, -1));

        btnNuevo.setText("NUEVO");
        btnNuevo.addActionListener(this);
        panelDatosProveedor.add(btnNuevo, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 117, -1, -1));

        btnBuscar.setText("BUSCAR");
        btnBuscar.addActionListener(this);
        panelDatosProveedor.add(btnBuscar, new org.netbeans.lib.awtextra.AbsoluteConstraints(603, 117, -1, -1));

        panelSucursalReceptor.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Sucursal Receptor", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        panelSucursalReceptor.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblDireccion.setText("Dirección");
        panelSucursalReceptor.add(lblDireccion, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 80, -1, -1));

        txtDireccion.setEditable(false);
        panelSucursalReceptor.add(txtDireccion, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 80, 280, -1));

        txtComuna.setEditable(false);
        panelSucursalReceptor.add(txtComuna, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 110, 160, -1));

        lblComuna.setText("Comuna");
        panelSucursalReceptor.add(lblComuna, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 110, -1, -1));

        lblFonos.setText("Fonos");
        panelSucursalReceptor.add(lblFonos, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 140, -1, -1));

        txtFonos1.setEditable(false);
        panelSucursalReceptor.add(txtFonos1, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 140, 110, -1));

        txtFonos2.setEditable(false);
        panelSucursalReceptor.add(txtFonos2, new org.netbeans.lib.awtextra.AbsoluteConstraints(230, 140, 110, -1));

        lblFlecha1.setText("->");
        panelSucursalReceptor.add(lblFlecha1, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 40, -1, -1));

        btnSucursal.setText("SUCURSAL");
        btnSucursal.addActionListener(this);
        panelSucursalReceptor.add(btnSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 40, -1, -1));

        btnCasaMatriz.setText("CASA MATRIZ");
        btnCasaMatriz.addActionListener(this);
        panelSucursalReceptor.add(btnCasaMatriz, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 40, -1, -1));

        lblFlecha2.setText("->");
        panelSucursalReceptor.add(lblFlecha2, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 40, -1, -1));

        chkDespachoDefecto.setText("Despacho por defecto es aquí");
        chkDespachoDefecto.setEnabled(false);
        panelSucursalReceptor.add(chkDespachoDefecto, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 170, -1, -1));

        panelDatosProveedor.add(panelSucursalReceptor, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 225, 420, 210));

        lblPaso2.setForeground(new java.awt.Color(0, 0, 255));
        lblPaso2.setText("2.- VERIFIQUE DIRECCIÓN DE DESPACHO");
        panelDatosProveedor.add(lblPaso2, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 180, -1, -1));

        lblPaso3.setForeground(new java.awt.Color(0, 0, 255));
        lblPaso3.setText("3.- INDIQUE TIPO DE DOCUMENTO");
        panelDatosProveedor.add(lblPaso3, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 207, -1, -1));

        grupoTipoGuia.add(radioGuia);
        radioGuia.setSelected(true);
        radioGuia.setText("GUÍA DE DESPACHO");
        panelDatosProveedor.add(radioGuia, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 234, -1, -1));

        grupoTipoGuia.add(radioGuiaElec);
        radioGuiaElec.setText("GUÍA DE DESPACHO ELECTRÓNICA");
        panelDatosProveedor.add(radioGuiaElec, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 261, -1, -1));

        lblPaso4.setForeground(new java.awt.Color(0, 0, 255));
        lblPaso4.setText("4.- INDIQUE MODALIDAD");
        panelDatosProveedor.add(lblPaso4, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 306, -1, -1));

        grupoModalidad.add(radioDevolucion);
        radioDevolucion.setText("DEVOLUCIÓN DE MERCADERÍA");
        panelDatosProveedor.add(radioDevolucion, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 333, -1, -1));

        grupoModalidad.add(radioOtro);
        radioOtro.setText("OTRO CONCEPTO");
        panelDatosProveedor.add(radioOtro, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 360, -1, -1));

        // Tab 0; the following addTab calls create tabs 1 to 4 in order.
        pestanas.addTab("Datos Proveedor", panelDatosProveedor);

        panelDatosDespacho.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelFechas.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Fechas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        panelFechas.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblEmision.setText("Emisión");
        panelFechas.add(lblEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        txtEmision.setEditable(false);
        panelFechas.add(txtEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 27, 108, -1));

        btnFechaEmision.setText("...");
        btnFechaEmision.addActionListener(this);
        panelFechas.add(btnFechaEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 27, -1, -1));

        panelFechas.add(chkFechaEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 27, -1, -1));

        panelDatosDespacho.add(panelFechas, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 18, 306, 63));

        panelAgregar.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT));

        lblAgregar.setText("AGREGAR :  ");
        panelAgregar.add(lblAgregar);

        btnProducto.setText("Producto");
        btnProducto.addActionListener(this);
        panelAgregar.add(btnProducto);

        btnItemLibre.setText("Ítem Libre");
        btnItemLibre.addActionListener(this);
        panelAgregar.add(btnItemLibre);

        btnTextoInicio.setText("Texto Inicio");
        btnTextoInicio.addActionListener(this);
        panelAgregar.add(btnTextoInicio);

        btnTextoFin.setText("Texto Fin");
        btnTextoFin.addActionListener(this);
        panelAgregar.add(btnTextoFin);

        panelDatosDespacho.add(panelAgregar, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 414, 684, 30));

        panelComentario.setLayout(new java.awt.BorderLayout());

        lblComentario.setText("Comentario   ");
        panelComentario.add(lblComentario, java.awt.BorderLayout.WEST);

        // Step 0 replaces this default comment with a text that depends on the chosen modality,
        // and limpiarCampos clears it on reset.
        txtComentario.setText("Guía por traslado de mercadería, no constituye venta");
        txtComentario.setPreferredSize(new java.awt.Dimension(350, 19));
        // The key listener lets F1 open the comment template chooser.
        txtComentario.addKeyListener(this);
        panelComentario.add(txtComentario, java.awt.BorderLayout.CENTER);

        panelDatosDespacho.add(panelComentario, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 387, 684, -1));

        panelDetalles.setBorder(javax.swing.BorderFactory.createTitledBorder("Detalles"));
        panelDetalles.setLayout(new java.awt.BorderLayout());

        tablaDetalles.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));

        // A double click edits a line, mouse movement shows description tooltips, and the Delete
        // key removes lines.
        tablaDetalles.addMouseListener(this);
        tablaDetalles.addMouseMotionListener(this);
        tablaDetalles.addKeyListener(this);
        scrollDetalles.setViewportView(tablaDetalles);

        panelDetalles.add(scrollDetalles, java.awt.BorderLayout.CENTER);

        panelDatosDespacho.add(panelDetalles, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, 702, 288));

        pestanas.addTab("Datos Despacho", panelDatosDespacho);

        // Null layout: panelMasDatos is placed with setBounds below and recentered in inicializar.
        panelMasDatosContenedor.setLayout(null);


        panelMasDatos.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Más Datos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        panelMasDatos.setLayout(new javax.swing.BoxLayout(panelMasDatos, javax.swing.BoxLayout.Y_AXIS));

        panelAtencion.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblAtencion.setText("Atención");
        panelAtencion.add(lblAtencion, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        panelAtencion.add(txtAtencion, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 315, -1));

        panelMasDatos.add(panelAtencion);

        panelDespacha.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        txtDespacho.setEditable(false);
        panelDespacha.add(txtDespacho, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 315, -1));

        btnDireccion.setText("...");
        btnDireccion.addActionListener(this);
        panelDespacha.add(btnDireccion, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 4, -1, -1));

        btnUsarDireccion.setText("=");
        btnUsarDireccion.addActionListener(this);
        panelDespacha.add(btnUsarDireccion, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 4, -1, -1));

        // Selected by default, so the dispatch address follows the receiver address; toggling it
        // triggers actualizarDespacho through itemStateChanged.
        chkDespachamos.setSelected(true);
        chkDespachamos.setText("Despachamos A:");
        chkDespachamos.setMargin(new java.awt.Insets(2, 0, 2, 2));
        chkDespachamos.addItemListener(this);
        panelDespacha.add(chkDespachamos, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 4, -1, -1));

        panelMasDatos.add(panelDespacha);

        panelChofer.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblChofer.setText("Chofer");
        panelChofer.add(lblChofer, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        txtChofer.setEditable(false);
        panelChofer.add(txtChofer, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 315, -1));

        btnChofer.setText("...");
        btnChofer.addActionListener(this);
        panelChofer.add(btnChofer, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 4, -1, -1));

        btnLimpiarChofer.setText("x");
        btnLimpiarChofer.addActionListener(this);
        panelChofer.add(btnLimpiarChofer, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 4, -1, -1));

        panelMasDatos.add(panelChofer);

        panelVehiculo.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblVehiculo.setText("Vehículo");
        panelVehiculo.add(lblVehiculo, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        txtVehiculo.setEditable(false);
        panelVehiculo.add(txtVehiculo, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 315, -1));

        btnVehiculo.setText("...");
        btnVehiculo.addActionListener(this);
        panelVehiculo.add(btnVehiculo, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 4, -1, -1));

        btnLimpiarVehiculo.setText("x");
        btnLimpiarVehiculo.addActionListener(this);
        panelVehiculo.add(btnLimpiarVehiculo, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 4, -1, -1));

        panelMasDatos.add(panelVehiculo);

        panelOrdenCompra.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblOrdenCompra.setText("Orden de Compra");
        panelOrdenCompra.add(lblOrdenCompra, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        panelOrdenCompra.add(txtOrdenCompra, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 110, -1));

        panelMasDatos.add(panelOrdenCompra);

        panelSucursal.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblSucursal.setText("Sucursal");
        panelSucursal.add(lblSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        txtSucursal.setEditable(false);
        panelSucursal.add(txtSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 4, 144, -1));

        btnSucursalBuscar.setText("...");
        btnSucursalBuscar.addActionListener(this);
        panelSucursal.add(btnSucursalBuscar, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 4, 45, -1));

        panelMasDatos.add(panelSucursal);

        panelMasDatosContenedor.add(panelMasDatos);
        panelMasDatos.setBounds(81, 90, 585, 207);

        pestanas.addTab("Más Datos", panelMasDatosContenedor);

        panelStock.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblSalidas.setText("SALIDAS de Ítems de BODEGA :");
        panelStock.add(lblSalidas, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        lblExistencias.setText("Existencias del detalle :");
        panelStock.add(lblExistencias, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 18, -1, -1));

        // Both stock tables start with placeholder rows and no columns; actualizarDetalles and
        // actualizarExistencias replace their contents through UtilI.fillTable.
        tablaStockSalida.setModel(new DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {

            }
        ));
        scrollStockSalida.setViewportView(tablaStockSalida);

        panelStock.add(scrollStockSalida, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 486, 324));

        tablaExistencias.setModel(new DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {

            }
        ));
        scrollStockExistencias.setViewportView(tablaExistencias);

        panelStock.add(scrollStockExistencias, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 36, 171, 324));

        lblStockInsuficiente.setForeground(new java.awt.Color(255, 0, 0));
        lblStockInsuficiente.setText("EL STOCK ACTUAL ES INSUFICIENTE");
        panelStock.add(lblStockInsuficiente, new org.netbeans.lib.awtextra.AbsoluteConstraints(513, 378, -1, -1));

        panelAcciones.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT));

        btnAgregarItem.setText("Agregar Ítem");
        btnAgregarItem.addActionListener(this);
        panelAcciones.add(btnAgregarItem);

        btnQuitarItem.setText("Quitar Ítem");
        btnQuitarItem.addActionListener(this);
        panelAcciones.add(btnQuitarItem);

        btnQuitarTodos.setText("Quitar Todos");
        btnQuitarTodos.addActionListener(this);
        panelAcciones.add(btnQuitarTodos);

        btnModificarCantidad.setText("Modificar Cantidad");
        btnModificarCantidad.addActionListener(this);
        panelAcciones.add(btnModificarCantidad);

        panelStock.add(panelAcciones, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 369, 477, 36));

        btnCambiarModo.setText("Cambiar Modo");
        btnCambiarModo.addActionListener(this);
        panelStock.add(btnCambiarModo, new org.netbeans.lib.awtextra.AbsoluteConstraints(576, 405, -1, -1));

        panelOtraBodega.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        btnOtraBodega.setText("...");
        btnOtraBodega.addActionListener(this);
        panelOtraBodega.add(btnOtraBodega);

        lblOtraBodega.setText("Usar otra bodega");
        panelOtraBodega.add(lblOtraBodega);

        panelStock.add(panelOtraBodega, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 414, 306, -1));

        pestanas.addTab("Actualización de Stock", panelStock);

        panelImpresion.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblPaso1Impr.setForeground(new java.awt.Color(0, 0, 255));
        lblPaso1Impr.setText("PASO 1: Ingresar el NÚMERO de la Guía.");
        panelImpresion.add(lblPaso1Impr, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 90, -1, -1));

        txtNumeroGuia.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // Pressing Enter in the number field saves the guide, the same as Guardar.
        txtNumeroGuia.addActionListener(this);
        panelImpresion.add(txtNumeroGuia, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 135, 72, -1));

        btnCorregir.setText("Corregir...");
        btnCorregir.addActionListener(this);
        panelImpresion.add(btnCorregir, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 135, -1, -1));

        lblPaso2Impr.setForeground(new java.awt.Color(0, 0, 255));
        lblPaso2Impr.setText("PASO 2: GUARDAR");
        panelImpresion.add(lblPaso2Impr, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 189, -1, -1));

        btnGuardar.setText("Guardar");
        btnGuardar.addActionListener(this);
        panelImpresion.add(btnGuardar, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 225, -1, -1));

        btnImprimir.setText("Imprimir");
        btnImprimir.addActionListener(this);
        panelImpresion.add(btnImprimir, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 351, -1, -1));

        lblPaso3Impr.setForeground(new java.awt.Color(0, 0, 255));
        lblPaso3Impr.setText("PASO 3: IMPRIMIR");
        panelImpresion.add(lblPaso3Impr, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 306, -1, -1));

        btnEnviarPdf.setText("Enviar PDF E-mail");
        btnEnviarPdf.addActionListener(this);
        panelImpresion.add(btnEnviarPdf, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 387, -1, -1));

        panelCasoPruebas.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelCasoPruebas.add(txtCasoPruebas, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 9, 81, -1));

        lblCasoPruebas.setText("caso pruebas");
        panelCasoPruebas.add(lblCasoPruebas, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, -1, -1));

        panelImpresion.add(panelCasoPruebas, new org.netbeans.lib.awtextra.AbsoluteConstraints(549, 162, 171, 36));

        panelPreview.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Preview", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        // Card layout: avanzarPaso shows the normal card for paper guides and the elec card for
        // electronic ones.
        panelPreview.setLayout(new java.awt.CardLayout());

        panelPreviewNormal.setLayout(new java.awt.BorderLayout());
        panelPreview.add(panelPreviewNormal, "normal");

        panelPreviewElec.setLayout(new java.awt.BorderLayout());
        panelPreview.add(panelPreviewElec, "elec");

        panelImpresion.add(panelPreview, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 10, 378, 441));

        // Two cards: feDesis holds the Mandar al SII button and barraSii, and feReal holds
        // barraReal; inicializar shows feReal.
        panelEstadoSii.setLayout(new java.awt.CardLayout());

        panelSii.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        barraSii.setFont(new java.awt.Font("Tahoma", 1, 11));
        barraSii.setStringPainted(true);
        panelSii.add(barraSii, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 27, 270, 18));

        btnMandarSii.setText("Mandar al SII");
        btnMandarSii.addActionListener(this);
        panelSii.add(btnMandarSii, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 0, -1, -1));

        panelSii.add(panelOculto, new org.netbeans.lib.awtextra.AbsoluteConstraints(-27, -54, 108, 45));

        panelEstadoSii.add(panelSii, "feDesis");

        panelEstadoReal.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        barraReal.setFont(new java.awt.Font("Tahoma", 1, 11));
        barraReal.setPreferredSize(new java.awt.Dimension(146, 18));
        barraReal.setStringPainted(true);
        panelEstadoReal.add(barraReal, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 18, 189, -1));

        panelEstadoSii.add(panelEstadoReal, "feReal");

        panelImpresion.add(panelEstadoSii, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 252, 288, 45));

        lblConexion.setFont(new java.awt.Font("Tahoma", 1, 11));
        lblConexion.setForeground(new java.awt.Color(255, 0, 0));
        lblConexion.setText("<HTML><U>CONEXIÓN INTERRUMPIDA...</U></YHTML>");
        lblConexion.addMouseListener(this);
        panelImpresion.add(lblConexion, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 207, -1, -1));

        pestanas.addTab("Impresión", panelImpresion);

        // The tabbed pane is shared by all steps, and the button panel sits below it, outside the
        // tabs.
        panelPrincipal.add(pestanas, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, -1, 729, 480));

        panelBotones.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT));

        btnAtras.setText("< Atrás");
        btnAtras.addActionListener(this);
        panelBotones.add(btnAtras);

        btnSiguiente.setText("Siguiente >");
        btnSiguiente.addActionListener(this);
        panelBotones.add(btnSiguiente);

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);
        panelBotones.add(btnCancelar);

        panelPrincipal.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 477, 320, 30));

        getContentPane().add(panelPrincipal, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 738, 513));

        pack();
    }

    
    /**
     * Routes each action event by identity comparison with the component fields; a source that is
     * not listed here is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource()==btnVerDatos) btnVerDatosActionPerformed(e);
        else if (e.getSource()==btnNuevo) btnNuevoActionPerformed(e);
        else if (e.getSource()==btnBuscar) btnBuscarActionPerformed(e);
        else if (e.getSource()==btnSucursal) btnSucursalActionPerformed(e);
        else if (e.getSource()==btnCasaMatriz) btnCasaMatrizActionPerformed(e);
        else if (e.getSource()==btnFechaEmision) btnFechaEmisionActionPerformed(e);
        else if (e.getSource()==btnProducto) btnProductoActionPerformed(e);
        else if (e.getSource()==btnItemLibre) btnItemLibreActionPerformed(e);
        else if (e.getSource()==btnTextoInicio) btnTextoInicioActionPerformed(e);
        else if (e.getSource()==btnTextoFin) btnTextoFinActionPerformed(e);
        else if (e.getSource()==btnDireccion) btnDireccionActionPerformed(e);
        else if (e.getSource()==btnUsarDireccion) btnUsarDireccionActionPerformed(e);
        else if (e.getSource()==btnChofer) btnChoferActionPerformed(e);
        else if (e.getSource()==btnLimpiarChofer) btnLimpiarChoferActionPerformed(e);
        else if (e.getSource()==btnVehiculo) btnVehiculoActionPerformed(e);
        else if (e.getSource()==btnLimpiarVehiculo) btnLimpiarVehiculoActionPerformed(e);
        else if (e.getSource()==btnSucursalBuscar) btnSucursalBuscarActionPerformed(e);
        else if (e.getSource()==btnAgregarItem) btnAgregarItemActionPerformed(e);
        else if (e.getSource()==btnQuitarItem) btnQuitarItemActionPerformed(e);
        else if (e.getSource()==btnQuitarTodos) btnQuitarTodosActionPerformed(e);
        else if (e.getSource()==btnModificarCantidad) btnModificarCantidadActionPerformed(e);
        else if (e.getSource()==btnCambiarModo) btnCambiarModoActionPerformed(e);
        else if (e.getSource()==btnOtraBodega) btnOtraBodegaActionPerformed(e);        
        else if (e.getSource()==txtNumeroGuia) txtNumeroGuiaActionPerformed(e);
        else if (e.getSource()==btnCorregir) btnCorregirActionPerformed(e);
        else if (e.getSource()==btnGuardar) btnGuardarActionPerformed(e);
        else if (e.getSource()==btnImprimir) btnImprimirActionPerformed(e);
        else if (e.getSource()==btnEnviarPdf) btnEnviarPdfActionPerformed(e);
        else if (e.getSource()==btnMandarSii) btnMandarSiiActionPerformed(e);
        else if (e.getSource()==btnAtras) btnAtrasActionPerformed(e);
        else if (e.getSource()==btnSiguiente) btnSiguienteActionPerformed(e);
        else if (e.getSource()==btnCancelar) btnCancelarActionPerformed(e);
        
    }

    /**
     * Only the dispatch checkbox reports item changes.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource()==chkDespachamos) chkDespachamosItemStateChanged(e);
    }    

    /**
     * Key presses come from the comment field (F1) and the detail table (Delete); released and
     * typed events are unused.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getSource()==txtComentario) txtComentarioKeyPressed(e);
        else if (e.getSource()==tablaDetalles) tablaDetallesKeyPressed(e);
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }
    
    /**
     * Clicks on the detail table and on the connection-lost label are handled; the other mouse
     * callbacks are empty.
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getSource()==tablaDetalles) tablaDetallesMouseClicked(e);
        else if (e.getSource()==lblConexion) lblConexionMouseClicked(e);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    /**
     * Mouse movement over the detail table updates its tooltip.
     */
    public void mouseMoved(MouseEvent e) {
        if (e.getSource()==tablaDetalles) tablaDetallesMouseMoved(e);
    }      

    
    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    /**
     * Only closing is handled, because the default close operation is disabled.
     */
    public void windowClosing(WindowEvent e) {
        if (e.getSource()==this) formWindowClosing(e);
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    
    
    /**
     * Prints the saved guide by one of three paths. A directly printed electronic guide is first
     * checked against the send monitor's state. Under electronic invoicing without direct
     * printing, the PDF task must have finished. A paper guide is printed locally or queued for a
     * printer assignee. Only a path that completes sets impreso.
     */
    private void btnImprimirActionPerformed(ActionEvent e) {
        if (AppContext.isDirectPrinting && DocumentTypes.esElectronico(guia.tipo)) {            
            // A send state in error blocks printing outright. Below RECIBIDO, printing depends on
            // config.imprimirSinRecepcion and, while asking is on, on the user's answer.
            if (EstadoEnvio.esError(tareaPreview.getEstado())) {
                UtilI.showWarning(this, "Hubo envío o documento con problemas. No se puede imprimir.");
                return;
            }
            else if (tareaPreview.getEstado()<EstadoEnvio.RECIBIDO) {
                if (!config.imprimirSinRecepcion) {
                    UtilI.showWarning(this, "El documento no es imprimible si no es al menos recibido por el SII.");
                    return;
                }
                else if (DocumentTypes.preguntarImpresion==1) {
                    // The options are indexed 0 Sí, 1 No, 2 Sí and do not ask again; -1 means the
                    // dialog was closed and is treated like No.
                    int op=UtilI.askOption(this, "El documento aún no ha sido recibido por el SII, desea imprimir de todas formas?\n\n(se seguirá intentand" +
                            "o, incluso si ud. cierra la ventana.\nDespués puede ver estados en SII->Listar Envíos al SII)\n ",
                            new String[] { "Sí", "No", "Sí, y no volver a preguntarme" });
                    System.out.println("op="+op);
                    if (op==1 || op==-1) return;
                    else if (op==2) {
                        try {
                            // A failure to store the preference is ignored, but the static flag is
                            // still cleared, so this check stops asking while the flag stays 0.
                            AppContext.DataAccess.setAskBeforePrint(AppContext.Session, 0);
                        }
                        catch (Exception ex) {
                        }
                        DocumentTypes.preguntarImpresion=0;    
                    }
                }
            }
            
            try {
                // Opens the document identified by its claveDocumento; impreso is set only if this
                // does not throw.
                InvoiceHelper.openDocument(this, guia.claveDocumento(), true, false);
            } 
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            impreso=true;
        }
        else if (AppContext.electronicInvoicing && DocumentTypes.esElectronico(guia.tipo)) {
            // The user must have pressed Mandar al SII first, since that is what creates tareaSii.
            if (tareaSii==null ) {
                UtilI.showMessage(this, "Favor mandar documento al SII, use botón de más arriba");
                return;
            }
            else if (tareaSii.getStatus()!=EstadoTarea.COMPLETADO) {
                UtilI.showWarning(this, "Aún no se ha enviado archivo u ocurrió un error.");
                return;
            }
            
            try {
                // The finished task generates the PDF; a failure leaves impreso false.
                tareaSii.generatePdf();
            }
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            impreso=true;
        }
        else {
            // Paper guides: printGuia returning false cancels without marking the guide as
            // printed.
            if (AppContext.localPrinting) {
                if (!panelDetallesDoc.printGuia()) return;
            }
            else {
                // This local proveedor is a printer assignee and hides the supplier field of the
                // same name inside this block. When the guide type has no default assignee the
                // user picks one, and cancelling stops the print.
                reutil.Impresora proveedor=DocumentTypes.defaultAssignee(guia.tipo);
                
                if (proveedor == null) {
                    ClientSelectDialog4 dlg=new ClientSelectDialog4(this, true);
            
                    if (dlg.getSelectedClient()==null) return;
                    proveedor=(reutil.Impresora)dlg.getSelectedClient();                
                }
                
                // The request identifies the guide by folio and type and is sent to the server,
                // not printed here.
                PrintRequest solicitud=new PrintRequest();
                solicitud.folio=guia.folio;
                solicitud.tipo=guia.tipo;
                solicitud.asignadoId=proveedor.id;

                try {
                    AppContext.DataAccess.imprimir(AppContext.Session, solicitud);
                }
                catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
            }

            // Focus moves to Siguiente, which on this tab reads TERMINAR.
            impreso=true;
            btnSiguiente.requestFocus();
        }
    }
    
    /**
     * Saves through guardarDocumento and, on success, refreshes the buttons and moves focus to
     * Imprimir; a failure leaves the state as guardarDocumento set it.
     */
    private void btnGuardarActionPerformed(ActionEvent e) {
        if (!guardarDocumento()) return;
        
        actualizarBotones();
        btnImprimir.requestFocus();
    }
    
    /**
     * Changes the number of an already saved guide on the server. The new number is validated and
     * confirmed, and the user also chooses whether to void the old folio. The field and guia.folio
     * change only after updateNumber succeeds, so a failed call keeps the old number everywhere.
     */
    private void btnCorregirActionPerformed(ActionEvent e) {
        String txt=JOptionPane.showInputDialog(this, "Nuevo número para el documento:");
        
        if (txt==null) return;
        if (!Validador.esInt(txt, 1)) {
            UtilI.showMessage(this, "Ingrese un _número_ válido");
            return;
        }

        int nuevoDocRef=Integer.parseInt(txt);
        
        if (!UtilI.confirm(this, "Está seguro de modificar el número del documento a "+nuevoDocRef+"?")) return;
        
        boolean anular=UtilI.confirm(this, "Desea al mismo tiempo ANULAR el folio "+guia.folio+"?");
        
        try {
            AppContext.DataAccess.updateNumber(AppContext.Session, guia.folio, guia.tipo, nuevoDocRef, anular, -1);
        } 
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        txtNumeroGuia.setText(""+nuevoDocRef);
        guia.folio=nuevoDocRef;
        
        this.repaint();
    }
    
    /**
     * Enter in the number field triggers the same save as the Guardar button; the event is not
     * used, so null is passed.
     */
    private void txtNumeroGuiaActionPerformed(ActionEvent e) {
        btnGuardarActionPerformed(null);
    }
    
    /**
     * Switches the allocator to another warehouse chosen by the user; guia.bodegaId changes only
     * if useWarehouse accepted it.
     */
    private void btnOtraBodegaActionPerformed(ActionEvent e) {
        WarehouseSelectDialog dlg=new WarehouseSelectDialog(this, true);
        
        if (dlg.getResult()==null) return;
        Warehouse bod=(Warehouse)dlg.getResult();
        
        try {
            stockMovimientos.useWarehouse(bod);
        } 
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        guia.bodegaId=bod.id;
        
        actualizarDetalles();
        actualizarBotones();
    }    
    
    /**
     * Removes groups at index 0 until the allocator's copy of updates is empty. Each pass takes a
     * fresh copy, so the loop ends only when removeGroup actually shrinks the updates.
     */
    private void btnQuitarTodosActionPerformed(ActionEvent e) {
        while (stockMovimientos.copyUpdates().size()!=0) {
            stockMovimientos.removeGroup(0);
        }
        
        actualizarDetalles();
        actualizarBotones();
    }
    
    /**
     * Changes the quantity of the group behind the selected row. The row is first mapped to a
     * group index with groupIndexOf, and the prompt starts from that group's current quantity;
     * cancelling leaves it unchanged.
     */
    private void btnModificarCantidadActionPerformed(ActionEvent e) {
        int fila=tablaStockSalida.getSelectedRow();
        int itemIndex=stockMovimientos.groupIndexOf(fila);
        
        BigDecimal cant=UtilI.askDecimal(this, "Cantidad", stockMovimientos.getGroup(itemIndex).quantity, 0L, false, DocumentTypes.formatoCantidad);
        if (cant==null) return;
        
        try {
            stockMovimientos.setItemQuantity(itemIndex, cant);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
 
        actualizarDetalles();
    }    
    
    /**
     * Removes the selected row's group; removeGroup receives the table row index, and the table
     * and buttons are redrawn afterwards.
     */
    private void btnQuitarItemActionPerformed(ActionEvent e) {
        int fila=tablaStockSalida.getSelectedRow();
        stockMovimientos.removeGroup(fila);
        
        actualizarDetalles();                
        actualizarBotones();
    }
    
    /**
     * Adds a product to the stock movements only, without adding a guide line. The quantity is
     * asked first, then the product; cancelling either stops without changes.
     */
    private void btnAgregarItemActionPerformed(ActionEvent e) {
        BigDecimal cant=UtilI.askDecimal(this, "Cantidad", "1", 0L, false, DocumentTypes.formatoCantidad);
        if (cant==null) return;
        
        ProductSearchDialog dlg=new ProductSearchDialog(this, true, true, -1);
        if (dlg.getSelectedProduct()==null) return;
        Product2 prod=dlg.getSelectedProduct();
        
        try {
            stockMovimientos.addItem(cant, prod);
        } 
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        actualizarDetalles();
    }

    /**
     * Redraws the stock-output table from the allocator and shows the insufficient-stock label
     * when any update remains unassigned. Does nothing while no allocator exists, which is the
     * case whenever the stock mode is 0.
     */
    private void actualizarDetalles() {
        if (stockMovimientos==null) return;

        Informe dato=stockMovimientos.buildUpdateTable();
        
        // Relative column widths for UtilI.fillTable, one per column of the update table.
        int[] anchos=new int[] { 14, 50, 20, 16 };
        UtilI.fillTable(tablaStockSalida, anchos, dato);
        
        lblStockInsuficiente.setVisible(stockMovimientos.getUnassignedUpdates().size()!=0);
    }
    
    /**
     * Fills the existences table for the row selected in the stock-output table, then refreshes
     * the buttons, which depend on that selection. It is visible to other classes in the package,
     * and the dialog itself does not call it.
     */
    final void actualizarExistencias() {
        int fila=tablaStockSalida.getSelectedRow();
        
        Informe reporte;
        try {
            reporte = stockMovimientos.buildStockTable(fila);
        } 
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        int[] anchos = new int[] { 60, 40 };

        UtilI.fillTable(tablaExistencias, anchos, reporte);
        
        actualizarBotones();
    }
    
    
    /**
     * Adds a line not tied to a catalog product: the user gives a quantity, then completes the
     * line in ProductLineDialog. The line is numbered after the existing ones; for example, with 3
     * lines it gets 4.
     */
    private void btnItemLibreActionPerformed(ActionEvent e) {
        BigDecimal cant=UtilI.askDecimal(this, "Cantidad", "1", 0L, false, DocumentTypes.formatoCantidad);
        if (cant==null) return;
        
        DocumentLine l=new DocumentLine();
        l.numero=guia.lines.size()+1;
        l.quantity=cant;
     
        ProductLineDialog dlg=new ProductLineDialog(this, true, l, guia, tipoDetalle);
        
        if (dlg.getResult()==null) return;
        DocumentLine det=(DocumentLine)dlg.getResult();
        // Only the dialog's result is added, so a cancelled dialog leaves the guide untouched.
        guia.agregarDetalle(det);
        refrescarDetalles();
        UtilI.scrollToEnd(scrollDetalles);
        actualizarBotones();        
    }
    
    /**
     * Adds a catalog product line: quantity first, then a product search, then ProductLineDialog
     * to review the prefilled line. Cancelling any of the three leaves the guide unchanged.
     */
    private void btnProductoActionPerformed(ActionEvent e) {
        BigDecimal cant=UtilI.askDecimal(this, "Cantidad", "1", 0L, false, DocumentTypes.formatoCantidad);
        if (cant==null) return;
        
        DocumentLine l=new DocumentLine();
        l.numero=guia.lines.size()+1;
        l.quantity=cant;
     
        ProductSearchDialog dlg=new ProductSearchDialog(this, true);
        if (dlg.getSelectedProduct()==null) return;
        Product2 prod=dlg.getSelectedProduct();
        // Id, code, unit name, description and tax code are copied from the product so the line
        // dialog opens prefilled.
        l.productId=prod.id;
        l.code=prod.code;
        l.unit=prod.unit.name;
        l.description=prod.description;
        l.tax=new Impuesto(prod.codigoImpuesto);
        
        ProductLineDialog dlgLin=new ProductLineDialog(this, true, l, guia, tipoDetalle);
        
        if (dlgLin.getResult()==null) return;
        DocumentLine det=(DocumentLine)dlgLin.getResult();
        guia.agregarDetalle(det);

        refrescarDetalles();
        UtilI.scrollToEnd(scrollDetalles);
        actualizarBotones();
    }
    
    /**
     * Shows the receiver address, taken from the supplier itself when sucursalReceptor is null, or
     * from that branch. For the supplier's own address, the default-dispatch box is ticked unless
     * some branch is marked despachoAqui 1; for a branch, it mirrors that branch's flag. A failed
     * commune lookup returns before actualizarDespacho, so txtDespacho is not rebuilt.
     */
    private void cargarSucursal() {
        String comuna;
        
        if (sucursalReceptor==null) {
            txtDireccion.setText(proveedor.address);
            try {
                comuna=AppContext.DataAccess.getCommuneName(AppContext.Session, proveedor.communeId);
            }
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            txtComuna.setText(comuna);
            txtFonos1.setText(proveedor.fono1);
            txtFonos2.setText(proveedor.fono2);
                      
            lblFlecha1.setVisible(true);
            lblFlecha2.setVisible(false);            
            
            // For example, a supplier with two branches, neither marked, shows its main address as
            // the default; if one branch is marked, the box is cleared.
            chkDespachoDefecto.setSelected(true);
            for(int i=0; i<proveedor.branches.size(); i++) {
                Sucursal s=(Sucursal)proveedor.branches.get(i);
                if (s.despachoAqui==1) {
                    chkDespachoDefecto.setSelected(false);
                    break;
                }
            }
        }
        else {
            txtDireccion.setText(sucursalReceptor.direccion);
            try {
                comuna=AppContext.DataAccess.getCommuneName(AppContext.Session, sucursalReceptor.idComuna);
            }
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            txtComuna.setText(comuna);
            txtFonos1.setText(sucursalReceptor.fono1);
            txtFonos2.setText(sucursalReceptor.fono2);
            
            lblFlecha1.setVisible(false);
            lblFlecha2.setVisible(true);            
            
            chkDespachoDefecto.setSelected(sucursalReceptor.despachoAqui==1);
        }

        // When dispatch is checked, rebuilds the dispatch address from the address and commune
        // just shown.
        actualizarDespacho();
    }
    
    /**
     * Lets the user pick one of the supplier's branches as receiver. The supplier's branch list is
     * reloaded afterwards, so a later switch back to the main address computes the
     * default-dispatch box from current data. If the reload fails, the branch stays selected but
     * the fields are not refreshed.
     */
    private void btnSucursalActionPerformed(ActionEvent e) {
        BranchListDialog dlg=new BranchListDialog(this, true, proveedor.id);
                
        if (dlg.getSelected()==null) return;
        sucursalReceptor=(Sucursal)dlg.getSelected();

        try {
            proveedor.branches=AppContext.CatalogService.sucursalesProveedor(AppContext.Session, proveedor.id);
        } 
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        cargarSucursal();
    }

    /**
     * Returns to the supplier's own address.
     */
    private void btnCasaMatrizActionPerformed(ActionEvent e) {
        sucursalReceptor=null;
        cargarSucursal();
    }
    
    /**
     * Opens the supplier's record, then reloads the supplier by id; the reload redoes the
     * completeness check and resets the receiving branch.
     */
    private void btnVerDatosActionPerformed(ActionEvent e) {
        SupplierDialog dlg=new SupplierDialog(this, true, proveedor.id, false);

        cargarProveedor(proveedor.id);
        actualizarBotones();
    }
    
    /**
     * The search returns -1 when nothing was chosen; focus moves on only when the supplier loaded.
     */
    private void btnBuscarActionPerformed(ActionEvent e) {
        SupplierSelectDialog dlg=new SupplierSelectDialog(this, true);
        
        if (dlg.getSelectedId()==-1) return;
        if (!cargarProveedor(dlg.getSelectedId())) return;
        
        btnSiguiente.requestFocus();
    }

    /**
     * Creates a new supplier and loads it; a cancelled dialog returns null.
     */
    private void btnNuevoActionPerformed(ActionEvent e) {
        SupplierDialog prov=new SupplierDialog(this, true, -1, true);

        if (prov.getResult()==null) return;

        if (!cargarProveedor(((Supplier2)prov.getResult()).id)) return;
        
        btnSiguiente.requestFocus();
    }
    
    /**
     * On a double click, edits the clicked line. The initial and final text rows (lineType 10 and
     * 11) are edited as text and stored in guia.textoInicio or guia.textoFin. Any other row is
     * edited in ProductLineDialog and written back at its position in guia.lines.
     */
    private void tablaDetallesMouseClicked(MouseEvent e) {
        if (e.getClickCount()!=2) return;
        
        int fila=tablaDetalles.getSelectedRow();
        if (fila==-1) return;
        
        // Table rows index lineasVisibles, not guia.lines. lineIndexOf maps a visible row to
        // its position in lines.
        DocumentLine det=(DocumentLine)guia.lineasVisibles().get(fila);
        
        if (det.lineType==10) {
            TextEditor dlg=new TextEditor(this, true, "Texto Inicial", det.description, 3, false);
            if (dlg.getText()==null) return;
            
            guia.textoInicio=dlg.getText();
            refrescarDetalles();
            actualizarBotones();
            return;
        }
        else if (det.lineType==11) {
            TextEditor dlg=new TextEditor(this, true, "Texto Final", det.description, 3, false);
            if (dlg.getText()==null) return;
            
            guia.textoFin=dlg.getText();
            refrescarDetalles();
            actualizarBotones();
            return;
        }
        
        // The index is taken before the dialog opens and is used to replace that same entry in
        // guia.lines.
        int posc=guia.lineIndexOf(fila);
        
        ProductLineDialog dlg=new ProductLineDialog(this, true, det, guia, tipoDetalle);
        
        if (dlg.getResult()==null) return;
        det=(DocumentLine)dlg.getResult();
        guia.setDetail(det, posc);
        refrescarDetalles();
        
        actualizarBotones();
    }
    
    /**
     * Steps back one tab. When the stock mode is 0, landing on tab 3 steps back again to tab 2,
     * mirroring the forward skip; for example, Atrás on tab 4 in mode 0 lands on tab 2.
     */
    private void btnAtrasActionPerformed(ActionEvent e) {
        paso--;
        actualizarBotones();
        
        if (paso==3 && modoStock==0) {
            paso--;
            actualizarBotones();
        }
    }
    
    
    
    /**
     * Loads the supplier with the given id from the catalog and makes it the current supplier,
     * returning true on success. A missing supplier clears the selection. An incomplete one must
     * be completed in SupplierDialog, and if it is still incomplete the selection is cleared. On
     * success, the text fields, attention, guia.supplierId and the receiving branch are set.
     */
    private boolean cargarProveedor(int id) {
        Supplier2 prov;
        
        try {
            prov=AppContext.CatalogService.getSupplier(AppContext.Session, id);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        
        if (prov==null) {
            limpiarProveedor();
            return false;
        }        
        
        // Non-national suppliers get this fixed RUT before the completeness check, so a missing
        // RUT cannot make them incomplete; it is applied again after editing for the same reason.
        if (prov.nacional != 1) prov.rut="55.555.555-5";
        if (!prov.isComplete()) {
            String tx1="";
            if (prov.nacional!=1) tx1="(si es chileno)";
            
            UtilI.showMessage(this, "El proveedor indicado no tiene suficientes datos registrados.\nNO le puede faltar RUT"+tx1+", dirección y comuna.\nPor favor complete la información a continuación.");
            
            // Cancelling this dialog returns false without touching the fields already shown.
            SupplierDialog dlg=new SupplierDialog(this, true, id, false, true);
            if (dlg.getResult()==null) return false;
            prov=(Supplier2)dlg.getResult();
            
            if (prov.nacional != 1) prov.rut="55.555.555-5";
            if (!prov.isComplete()) {
                UtilI.showWarning(this, "A este proveedor no se le han registrado datos relevantes.\nDebe hacerse antes de emitir guías.");
                limpiarProveedor();
                return false;
            }
        }
        
        proveedor=prov;
        txtRut.setText(prov.rut);
        txtNombre.setText(prov.name);
        txtNombreCorto.setText(prov.shortName);
        txtaObservaciones.setText(Util.toDisplayText(prov.observaciones));
        txtAtencion.setText(prov.atencion);
        guia.supplierId=prov.id;
        
        // The first branch marked despachoAqui 1 becomes the receiver; with none marked, the
        // supplier's own address is used.
        sucursalReceptor=null;
        for(int i=0; i<prov.branches.size(); i++) {
            Sucursal s=(Sucursal)prov.branches.get(i);
            if (s.despachoAqui==1) {
                sucursalReceptor=s;
                break;
            }
        }
        
        // cargarSucursal fills the address fields and rebuilds the dispatch address.
        cargarSucursal();
        
        actualizarBotones();
        btnProducto.requestFocus();
        
        return true;
    }
    
    
    
    
    /**
     * Rebuilds the detail table from guia.lineasVisibles. Each row gets a line label in column 0,
     * and a text that wraps over several printed lines takes a range, so later rows are numbered
     * after it. The rows and the line objects then go to InvoiceHelper.layoutItemTableSimple, with
     * discounts shown when config.usaDescuentos is 1.
     */
    private void refrescarDetalles() {
        try {
            // Defaults are loaded before any wrapping; if loading fails, the table is left as it
            // was.
            DispatchSheet.loadDefaults();
        } 
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        Vector detalles=guia.lineasVisibles();
        reutil.Informe datos=new reutil.Informe();
        
        String numTxt;
        // Counts printed lines, not table rows. For example, an initial text that wraps to 3 lines
        // is labelled 1-3.-, and numItem becomes 3 and then 4, so the next single-line product
        // reads 4.-.
        int numItem=1;
        
        for(int i=0; i<detalles.size(); i++) {
            DocumentLine det=(DocumentLine)detalles.get(i);
            
            if (det.lineType==10) {
                numTxt=(numItem)+".-";
                Vector lineas=DispatchSheet.wrapText(guia.textoInicio);
                if (lineas.size()>1) {
                    numTxt=(numItem)+"-"+(numItem+lineas.size()-1)+".-";
                    numItem+=lineas.size()-1;
                }
                datos.agregarComoFila(new Object[] { numTxt, "", "", guia.textoInicio, "", "", "", "" });
            }
            else if (det.lineType==11) {
                numTxt=(numItem)+".-";
                Vector lineas=DispatchSheet.wrapText(guia.textoFin);
                if (lineas.size()>1) {
                    numTxt=(numItem)+"-"+(numItem+lineas.size()-1)+".-";
                    numItem+=lineas.size()-1;
                }
                datos.agregarComoFila(new Object[] { numTxt, "", "", guia.textoFin, "", "", "", "" });
            }
            else {
                // Only column 0 is set here; the other columns stay null, and the line vector is
                // passed alongside to layoutItemTableSimple.
                Object[] fila=new Object[8];
                
                Vector lineas=DispatchSheet.wrapText(det.description);
                if (lineas.size()>1) {
                    numTxt=(numItem)+"-"+(numItem+lineas.size()-1)+".-";
                    numItem+=lineas.size()-1;
                    fila[0]=numTxt;
                }
                else {
                    fila[0]=(numItem)+".-";
                }

                datos.agregarFila(Util.toVector(fila));
            }
            
            numItem++;
        }
        
        // Eight titles, matching the eight values in every row built above.
        datos.setTitulosColumnas(new String[] { "Línea", "", "Cantidad", "Código", "Descripción", "Precio Unit.", "desc", "Total" });
        try {
            InvoiceHelper.layoutItemTableSimple(tablaDetalles, datos, detalles, config.usaDescuentos==1, false);
        } 
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return ;
        }

        UtilI.scrollToEnd(scrollDetalles);
    }
    
    /**
     * Resets the text fields to the state of guia, which must already be set. The number field
     * shows the folio only when it is not 0, and the issue date only when one is present. Ends by
     * refreshing the detail table.
     */
    private void limpiarCampos() {
        if (guia.folio==0) txtNumeroGuia.setText("");
        else txtNumeroGuia.setText(""+guia.folio);
        
        if (guia.issueDate!=null) txtEmision.setText(""+guia.issueDate);
        
        txtRut.setText("");
        txtNombre.setText("");
        txtNombreCorto.setText("");
        txtaObservaciones.setText("");

        txtOrdenCompra.setText("");
        txtAtencion.setText("");
        txtDespacho.setText("");
        txtComentario.setText("");

        txtChofer.setText("");
        txtVehiculo.setText("");
        
        refrescarDetalles();
    }
    
    
    /**
     * Delete removes the selected row. The initial or final text is emptied; any other row is
     * removed from guia.lines at the position mapped from the visible row.
     */
    private void tablaDetallesKeyPressed(KeyEvent e) {
        if (e.getKeyCode()!=KeyEvent.VK_DELETE) return;
        
        int fila=tablaDetalles.getSelectedRow();
        if (fila==-1) return;
        
        DocumentLine det=(DocumentLine)guia.lineasVisibles().get(fila);
        if (det.lineType==10) {
            guia.textoInicio="";
            refrescarDetalles();
            actualizarBotones();
            return;
        }
        else if (det.lineType==11) {
            guia.textoFin="";
            refrescarDetalles();
            actualizarBotones();
            return;
        }
        
        // As in the double-click edit, the visible row is mapped to its index in guia.lines before
        // removing.
        int pos=guia.lineIndexOf(fila);
        guia.quitarDetalle(pos);
        
        refrescarDetalles();
    }
    
    /**
     * Changes the issue date. Without permission 602, only today's date is accepted. The chosen
     * date goes into both issueDate and date, and the confirmation box is ticked, which step 1
     * requires whenever the box is visible.
     */
    private void btnFechaEmisionActionPerformed(ActionEvent e) {
        VObtFecha dlg=new VObtFecha(this, true, guia.issueDate);
        if (dlg.get()==null) return;

        // sin permiso sólo se pueden crear guías del día
        if (!Permiso.ok(602) && !UtilFechas.esHoy(dlg.get())) {
            UtilI.showMessage(this, "No tiene permiso para crear guías de otros días.");
            return;
        }
        
        guia.issueDate=guia.date=dlg.get();
        
        txtEmision.setText(""+dlg.get());

        chkFechaEmision.setSelected(true);
    }

    
    private void btnSiguienteActionPerformed(ActionEvent e) {
        avanzarPaso();
    }
    
    private void avanzarPaso() {
        // Pending edits in the dialog's fields are committed before any of them is read.
        UtilI.commitEdits(this);

        // Each branch checks and stores the current tab's data. Returning from inside a branch
        // keeps the user on the same tab, and paso advances only when a branch completes.
        if (paso==0) {
            // The guide type is set from the radio buttons on leaving tab 0, so changing it later
            // means going back here.
            if (radioGuia.isSelected()) guia.tipo=DocumentTypes.GUIA;
            else guia.tipo=DocumentTypes.GUIA_ELECTRONICA;
            
            // A modality is required, and each choice replaces the comment with its own fixed
            // text, overwriting anything typed earlier.
            if (radioDevolucion.isSelected()) {
                guia.modalidad=DispatchGuide.DEVOLUCION;
                txtComentario.setText("GUÍA POR DEVOLUCIÓN, NO CONSTITUYE VENTA.");
            }
            else if (radioOtro.isSelected()) {
                guia.modalidad=DispatchGuide.TRASLADO;
                txtComentario.setText("GUÍA POR TRASLADO, NO CONSTITUYE VENTA.");
            }
            else {
                UtilI.showMessage(this, "Por favor indique la MODALIDAD");
                return;
            }
            
            // Copies the receiver data from the supplier and the chosen branch into guia.receptor.
            try {
                InvoiceHelper.fillFormFromLine(guia.receptor, proveedor, sucursalReceptor);
            } 
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            if (DocumentTypes.esElectronico(guia.tipo)) 
                UtilI.showCard(panelPreview, "elec");
            else 
                UtilI.showCard(panelPreview, "normal");

            // The date box is shown when today is on or after the branch's fechaControl, and
            // hidden before it or when no control date is set.
            if (DocumentTypes.currentBranch.fechaControl!=null && new reutil.Fecha().compareTo(DocumentTypes.currentBranch.fechaControl)>=0) {
                chkFechaEmision.setVisible(true);
            }
            else {
                chkFechaEmision.setVisible(false);
            }

        }
        else if (paso==1) {
            // Visibility is recomputed so the check below uses the current date.
            if (DocumentTypes.currentBranch.fechaControl!=null && new reutil.Fecha().compareTo(DocumentTypes.currentBranch.fechaControl)>=0) {
                chkFechaEmision.setVisible(true);
            }
            else {
                chkFechaEmision.setVisible(false);
            }
            
            
            // At least one valid detail is required.
            if (guia.detallesValidos().size()==0) {
                UtilI.showWarning(this, "Debe agregar algún Detalle.");
                return;
            }
            
            // When the box is visible it must be ticked, which only btnFechaEmisionActionPerformed
            // does, so the user has to pick the date explicitly.
            if (chkFechaEmision.isVisible() && !chkFechaEmision.isSelected()) {
                UtilI.showMessage(this, "Confirme la FECHA de EMISIÓN");
                return;
            }
                    
            try {
                // The stock mode is read from the server each time tab 1 is left, so it can differ
                // from an earlier pass.
                modoStock=AppContext.CatalogService.obtenerModoStock(AppContext.Session);
            }
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }

            if (modoStock==1) {
                // A new allocator is built when none exists, when the user lacks permission 530,
                // or when the user agrees to regenerate. Because of short-circuit evaluation, the
                // question is asked only of a user with 530 who already has an allocator. Building
                // one replaces the previous allocator along with its changes.
                if (stockMovimientos==null || !Permiso.ok(530) ||
                        UtilI.confirm(this, "Desea regenerar automáticamente la actualización de stock?")) {
                    try {
                        // The allocator starts from the guide's lines and an empty vector and uses
                        // the default warehouse, whose id is also stored on the guide.
                        stockMovimientos=new StockAllocator(guia.lines, new Vector(), false);
                        stockMovimientos.useWarehouse(DocumentTypes.defaultWarehouse);
                        guia.bodegaId=DocumentTypes.defaultWarehouse.id;
                    } 
                    catch (Exception ex) {
                        UtilI.showError(this, ex);
                        return;
                    }
                    actualizarDetalles();
                }
            }
            
            // With stock control on, the server lists the lines that lack stock. Without
            // permission 530 or 532 the user only sees the list and cannot continue. With either
            // permission, the warning dialog must return option 1 to continue, which also sets
            // stockRegenerado.
            if (config.controlStock==1) {
                reutil.Informe data;
                try {
                    data=AppContext.DataAccess.checkStock(AppContext.Session, guia.lines);
                }
                catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }

                if (data.size()>0) {
                    if (!Permiso.ok(530) && !Permiso.ok(532)) {
                        new reutil.VInfoTabla(this, true, "Falta Stock", "NO HAY STOCK suficiente registrado en el programa. El detalle de stock faltante es:", "No podrá proseguir con este despacho", data, new int[] { 12, 49, 13, 13, 13 });
                        return;
                    }
                    
                    StockWarningDialog dlg=new StockWarningDialog(this, true, guia.tipo, data, new int[] { 12, 49, 13, 13, 13 });
                    
                    if (dlg.getSelectedOption()!=1) return;
                    
                    stockRegenerado=true;
                }
            }
            
            // The comment is stored only when tab 1 completes.
            guia.comment=txtComentario.getText();
        }
        else if (paso==2) {
            // Texts from tab 2 are copied into the guide. Plate and driver are taken from the text
            // fields, so they replace what btnVehiculo and btnChofer stored.
            guia.deliveryAddress=txtDespacho.getText();
            
            guia.attention=txtAtencion.getText();
            guia.purchaseOrder=txtOrdenCompra.getText();

            guia.transporte.patente=txtVehiculo.getText();
            guia.transporte.driver=txtChofer.getText();
 
            // Automatic allocation is switched on only after the stock warning was accepted in
            // step 1.
            if (modoStock==1 && stockRegenerado) {
                try {
                    stockMovimientos.setAutoAllocate(true);
                } 
                catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
                actualizarDetalles();
            }

            // Both previews receive the finished guide before the electronic page check, which
            // depends on that layout.
            panelDetallesDoc.setGuia(guia);
            panelValidacion.setGuide(guia);
            
            if (AppContext.electronicInvoicing && DocumentTypes.esElectronico(guia.tipo)) {
                if (!panelValidacion.isSinglePage()) {
                    UtilI.showWarning(this, "El documento electrónico no puede ocupar más de una página. Por favor incluya menos detalles.");
                    return;
                }
            }
            
            long folio;
            try {
                // The next folio for this type and issuing branch is proposed in the number field;
                // for electronic saves, guardarDocumento replaces it with the folio returned by
                // the server.
                folio=AppContext.DataAccess.siguienteFolio(AppContext.Session, guia.tipo, guia.branchId);
            }
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            txtNumeroGuia.setText(""+folio);
        }
        else if (paso==3) {
            // In stock mode 1, any unassigned update keeps the user on the stock tab, and
            // validarStock shows what is missing.
            if (modoStock==1 && validarStock()) return;
            
            // cambiamos labels
            if (AppContext.electronicInvoicing && DocumentTypes.isSupportedOnline(AppContext.Session, guia.tipo)) {
                // When the user does not type the number, the steps are renumbered so that Guardar
                // becomes step 1.
                lblPaso1Impr.setText("NÚMERO de la Guía de Despacho.");
                lblPaso2Impr.setText("PASO 1: GUARDAR");
                lblPaso3Impr.setText("PASO 2: IMPRIMIR");
            }
            else {
                lblPaso1Impr.setText("PASO 1: Ingresar el NÚMERO de la Guía.");
                lblPaso2Impr.setText("PASO 2: GUARDAR");
                lblPaso3Impr.setText("PASO 3: IMPRIMIR");
            }
        }
        else {
            // TERMINAR: an unprinted guide needs confirmation, then everything resets to a new
            // guide on tab 0; paso is not incremented here.
            if (!impreso && !UtilI.confirm(this, "No ha impreso, desea aún así terminar?")) return;
            
            reiniciar();
            return;
        }

        paso++;
        
        actualizarBotones();
        
        // Tab 3 is skipped by recursing: always in stock mode 0, and in mode 1 for users without
        // permission 530 when nothing is unassigned. For example, in mode 0, Siguiente on tab 2
        // fetches the folio and sets paso to 3; the recursive call then runs the tab-3 branch and
        // lands on tab 4.
        if (paso==3) {
            if (modoStock==0) avanzarPaso();
            else if (!Permiso.ok(530) && stockMovimientos.getUnassignedUpdates().size()==0) {
                avanzarPaso();
            }
        }
    }
    
    
    /**
     * Saves the guide with its stock movements and returns true on success. Electronic guides
     * under electronic invoicing get their folio, stamp, signature and send id from the server and
     * start a SiiSendMonitor. Other guides use the number typed in txtNumeroGuia. Both paths flag
     * a lost connection on a RemoteException.
     */
    private boolean guardarDocumento() {
        if (AppContext.electronicInvoicing && DocumentTypes.esElectronico(guia.tipo)) {
            panelValidacion.setGuide(guia);
            
            if (!panelValidacion.isSinglePage()) {
                UtilI.showWarning(this, "El documento electrónico no puede ocupar más de una página. Por favor incluya menos detalles.");
                return false;
            }           
            
            Vector movs;
            // Movements are sent only in stock mode 1; otherwise an empty vector is sent.
            if (modoStock==1) movs=stockMovimientos.copyUpdates();
            else movs=new Vector();
            
            // por acá nacen los folios realmente
            guia.folio=0;
            // The reception time is set only on the first attempt, so a retry after a lost
            // connection sends the same value.
            if (guia.fechaRecepcion==0) guia.fechaRecepcion=System.currentTimeMillis();
            
            SaveResult ret;
            try {
                ret=AppContext.DataAccess.guardarGuia(AppContext.Session, guia, movs);
            }
            catch (Exception ex) {
                // A remote failure marks the connection as lost, locking navigation until a save
                // succeeds; an error starting with YA EXISTE clears the flag again. When both
                // apply, the second check wins.
                if (ex instanceof java.rmi.RemoteException) {
                    conexionPerdida=true;
                    actualizarBotones();
                }
                if (ex.getMessage()!=null && ex.getMessage().startsWith("YA EXISTE")) {
                    conexionPerdida=false;
                    actualizarBotones();
                }

                UtilI.showError(this, ex);
                return false;
            }
            conexionPerdida=false;
            
            // ahora sí se asigna el folio
            guia.folio=ret.folio;
            guia.id=ret.id;
            guia.correlativo=ret.correlativo;
            guia.estado=ret.estado;
            
            // Stamp, signature and send id come from the server result; envioId is what the
            // monitor below watches.
            guia.timbre=ret.timbre;
            guia.firma=ret.firma;
            guia.envioId=ret.envioId;

            txtNumeroGuia.setText(""+guia.folio);
            
            guardado=true;
            // The electronic preview's sections are rebuilt now that folio and stamp are known.
            panelValidacion.buildSections();
            actualizarBotones();

            // The bar is made indeterminate before the monitor starts; the monitor runs on its own
            // thread and receives the bar. actualizarBotones is called again once tareaPreview is
            // assigned.
            barraReal.setVisible(true);
            barraReal.setIndeterminate(true);
            tareaPreview=new SiiSendMonitor(guia.envioId, guia.claveDocumento(), barraReal);
            actualizarBotones();
            new Thread(tareaPreview).start();
        }
        else { 
            // Paper path: the typed number must pass Validador.esInt before it becomes the folio.
            if (!Validador.esInt(txtNumeroGuia.getText(), 1)) {
                UtilI.showWarning(this, "Ingrese un número válido para la guía");
                return false;
            }

            guia.folio=Integer.parseInt(txtNumeroGuia.getText());

            SaveResult ret;
            try {
                // Same save call as the electronic path, with movements only in stock mode 1. The
                // folio stays the typed one; only id, correlativo and state are taken from the
                // result.
                if (modoStock==1) {
                    ret=AppContext.DataAccess.guardarGuia(AppContext.Session, guia, stockMovimientos.copyUpdates());
                }
                else {
                    ret=AppContext.DataAccess.guardarGuia(AppContext.Session, guia, new Vector());
                }
                conexionPerdida=false;

                guia.id=ret.id;
                guia.correlativo=ret.correlativo;
                guia.estado=ret.estado;
            }
            catch (Exception ex) {
                if (ex instanceof java.rmi.RemoteException) {
                    conexionPerdida=true;
                    actualizarBotones();
                }
                if (ex.getMessage()!=null && ex.getMessage().startsWith("YA EXISTE")) {
                    conexionPerdida=false;
                    actualizarBotones();
                }

                UtilI.showError(this, ex);
                return false;
            }
            
            // guardado is set only after a successful save, which switches the dialog to its
            // post-save button state on the next actualizarBotones.
            guardado=true;
        }
        
        return true;
    }
    
    /**
     * Returns true, after showing the missing items, when saving must be blocked because the
     * allocator has unassigned updates. Returns false when there is no allocator or nothing is
     * missing. A failed product-name lookup also returns true.
     */
    private boolean validarStock() {
        if (stockMovimientos==null) return false;
        
        Vector sinStocks=stockMovimientos.getUnassignedUpdates();
        if (sinStocks.size()==0) return false;

        String txt="Lo siguiente no se encuentra en stock:\n";
        // At most 10 items are listed, and any beyond that appear as an ellipsis line. Names
        // longer than 50 characters are cut to 49 plus three dots; for example, a 60-character
        // name becomes 52 characters.
        for(int i=0; i<sinStocks.size() && i<10; i++) {
            MissingItem fa=(MissingItem)sinStocks.get(i);
            String nombre;
            try {
                nombre=AppContext.CatalogService.productName(AppContext.Session, fa.productId);
            } 
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return true;
            }
            if (nombre.length()>50) nombre=nombre.substring(0, 49)+"...";
            txt+="Faltan "+Util.getCifraConPuntos(fa.quantity, 0)+" "+nombre+"\n";
        }
        if (sinStocks.size()>10) {
            txt+="...\n";
        }
        UtilI.showWarning(this, txt);
        return true;
    }

    
    
    
    /**
     * Cancelar discards the unsaved guide and starts over; it is disabled once the guide is saved.
     */
    private void btnCancelarActionPerformed(ActionEvent e) {
        reiniciar();
    }
    
    /**
     * Edits the initial text; refrescarDetalles rebuilds its row from guia.textoInicio.
     */
    private void btnTextoInicioActionPerformed(ActionEvent e) {
        String valor=guia.textoInicio;
        
        TextEditor dlg=new TextEditor(this, true, "Texto al inicio de detalles", valor, 3, false);
        if (dlg.getText()==null) return;
        
        guia.textoInicio=dlg.getText();
        refrescarDetalles();
        actualizarBotones();
    }
    
    private void btnTextoFinActionPerformed(ActionEvent e) {
        String valor=guia.textoFin;
        // An empty final text opens the editor prefilled with two slashes.
        if (valor.length()==0) valor="//";
        
        TextEditor dlg=new TextEditor(this, true, "Texto al final de detalles", valor, 3, false);
        if (dlg.getText()==null) return;
        
        guia.textoFin=dlg.getText();
        refrescarDetalles();
        UtilI.scrollToEnd(scrollDetalles);
        actualizarBotones();
    }
    
    /**
     * Toggles the allocator between manual and automatic assignment, then redraws.
     */
    private void btnCambiarModoActionPerformed(ActionEvent e) {
        try {
            stockMovimientos.toggleManual();
        } 
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        actualizarDetalles();        
        actualizarBotones();
    }
    
    /**
     * Chooses the issuing branch of the guide, which also decides the folio sequence that
     * siguienteFolio uses in step 2.
     */
    private void btnSucursalBuscarActionPerformed(ActionEvent e) {
        SeleccionSucursalDialog dlg=new SeleccionSucursalDialog(this, true);
        
        if (dlg.obtenerSucursal()==null) return;
        Sucursal sucursal=(Sucursal)dlg.obtenerSucursal();
        
        guia.branchId=sucursal.id;
        txtSucursal.setText(sucursal.nombre);
    }
    
    /**
     * Sends the saved guide to the SII and starts a PdfDocumentTask on its own thread with
     * barraSii shown; while the bar is visible, Mandar al SII stays disabled. Printing in the
     * non-direct electronic path waits for this task.
     */
    private void btnMandarSiiActionPerformed(ActionEvent e) {
        try {
            AppContext.DataAccess.sendToSii(AppContext.Session, guia);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        barraSii.setVisible(true);
        barraSii.setIndeterminate(true);
        tareaSii=new PdfDocumentTask(guia.claveDocumento(), barraSii);
        actualizarBotones();
        new Thread(tareaSii).start();
    }
    
    /**
     * Decides whether the window may close. A saved guide under electronic invoicing asks for
     * confirmation when not printed and cancels the send monitor. An unsaved guide with lines asks
     * before discarding. Otherwise the dialog closes at once.
     */
    private void formWindowClosing(WindowEvent e) {
        if (guardado) {
            if (AppContext.electronicInvoicing) {
                if (!impreso && !UtilI.confirm(this, "No ha IMPRESO, desea aún así terminar?")) return;
                
                if (tareaPreview!=null) tareaPreview.cancel();
            }
        }
        else if (guia.lines.size()>0 && !UtilI.confirm(this, "Está seguro de salir sin guardar?")) return;
        
        
        setVisible(false);
        dispose();
    }
    
    /**
     * Exports the electronic guide as a PDF; does nothing for other guide types.
     */
    private void btnEnviarPdfActionPerformed(ActionEvent evt) {
        if (AppContext.electronicInvoicing && DocumentTypes.esElectronico(guia.tipo)) {
            try {
                InvoiceHelper.exportDocumentPdf(this, guia.claveDocumento(), true, false);
            }
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        }
    }
    
    /**
     * F1 opens the comment templates and copies the chosen template's text into the field.
     */
    private void txtComentarioKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode()!=KeyEvent.VK_F1) return;
        
        CommentChooser dlg=new CommentChooser(this, true);
        if (dlg.getSelection()==null) return;
        
        DescriptionTemplate original=(DescriptionTemplate)dlg.getSelection();
        
        txtComentario.setText(original.text);
        txtComentario.requestFocus();
    }

    /**
     * Sets a custom dispatch address picked by the user, resolving its commune and city names
     * first; a failed lookup leaves the guide unchanged.
     */
    private void btnDireccionActionPerformed(ActionEvent e) {
        ShippingAddressDialog dlg=new ShippingAddressDialog(this, true);
        
        DeliveryAddress direccion=(DeliveryAddress)dlg.getResult();
        if (direccion==null) return;

        Comuna comuna;
        String ciudad;
        try {
            comuna=AppContext.DataAccess.loadComuna(AppContext.Session, direccion.comunaId);
            ciudad=AppContext.DataAccess.getCityName(AppContext.Session, comuna.idCiudad);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // The box is ticked before the address is written. If it was unticked, the change fires
        // actualizarDespacho, which clears the transport address and txtDespacho, so ticking it
        // afterwards would wipe the new address.
        chkDespachamos.setSelected(true);
        
        txtDespacho.setText(direccion.address+", "+comuna.nombre);
        guia.transporte.direccion=direccion.address;
        guia.transporte.comunaId=direccion.comunaId;
        guia.transporte.comuna=comuna.nombre;
        guia.transporte.ciudad=ciudad;
        guia.transporte.tipoDireccion=0;
        
        actualizarBotones();
    }    
    
    /**
     * Switches back to the receiver's address: dispatch is ticked, the transport address is
     * cleared, and the text is rebuilt from the address and commune fields.
     */
    private void btnUsarDireccionActionPerformed(ActionEvent e) {
        chkDespachamos.setSelected(true);
        guia.transporte.limpiarDireccion();
        txtDespacho.setText(txtDireccion.getText()+", "+txtComuna.getText());
        actualizarBotones();
    }
    
    private void chkDespachamosItemStateChanged(ItemEvent e) {
        actualizarDespacho();
        actualizarBotones();
    }
    
    /**
     * Keeps guia.transporte.despachamos in step with the checkbox and clears any custom address
     * either way. When ticked, the receiver's address and commune become the dispatch text; when
     * unticked, the text is emptied.
     */
    private void actualizarDespacho() {
        if (chkDespachamos.isSelected()) {
            guia.transporte.despachamos=1;
            guia.transporte.limpiarDireccion();
            txtDespacho.setText(txtDireccion.getText()+", "+txtComuna.getText());
        }            
        else {
            guia.transporte.despachamos=0;
            guia.transporte.limpiarDireccion();
            txtDespacho.setText("");
        }
        actualizarBotones();
    }
   
    /**
     * Stores the chosen employee as driver in the transport data and shows the name; step 2 later
     * copies txtChofer into transporte.driver.
     */
    private void btnChoferActionPerformed(ActionEvent e) {
        EmployeeSelectDialog dlg = new EmployeeSelectDialog(this, true);
        if (dlg.getSelectedEmployee() == null) return;
        
        Employee chofer = dlg.getSelectedEmployee();
        guia.transporte.setDriver(chofer);

        txtChofer.setText(chofer.name);
        actualizarBotones();
    }
    
    /**
     * Clears the driver in the transport data and in the field.
     */
    private void btnLimpiarChoferActionPerformed(ActionEvent e) {
        guia.transporte.limpiarChofer();
        txtChofer.setText("");
        actualizarBotones();
    }
    
    /**
     * Stores the vehicle id and plate. The field shows the vehicle's string form, which step 2
     * copies into transporte.patente.
     */
    private void btnVehiculoActionPerformed(ActionEvent e) {
        VehicleSelectDialogSimple dlg = new VehicleSelectDialogSimple(this, true);
        
        if (dlg.getSelectedVehicle() == null) return;
        Vehicle2 veh = (Vehicle2)dlg.getSelectedVehicle();
         
        guia.vehiculoId = veh.id;
        guia.transporte.patente = veh.plate;
        
        txtVehiculo.setText("" + veh);
        actualizarBotones();
    }
    
    /**
     * Vehicle id 0 marks no vehicle, which disables the clear button.
     */
    private void btnLimpiarVehiculoActionPerformed(ActionEvent e) {
        guia.vehiculoId = 0;
        guia.transporte.patente = "";
        
        txtVehiculo.setText("");
        actualizarBotones();
    }    

    /**
     * Clicking the connection-lost label shows its explanation in a text dialog.
     */
    private void lblConexionMouseClicked(MouseEvent evt) {
        UtilI.showTextDialog(this, false, "Se interrumpió la conexión al mandar a guardar.\n\nEl documento PUEDE QUE YA SE HAYA GUARDADO, o no.\n\nPuede presionar 'Guardar' nuevamente para intentar reconectar, no tema pues el documento NO se guardará dos veces.");
    }

    /**
     * Shows a tooltip with the wrapped description of the line under the pointer, but only over
     * columns titled ítem or descripción, compared without regard to case; elsewhere the tooltip
     * is removed.
     */
    private void tablaDetallesMouseMoved(MouseEvent evt) {            
        int fila=tablaDetalles.rowAtPoint(evt.getPoint());        
        int columna=tablaDetalles.columnAtPoint(evt.getPoint());
        
        if (!tablaDetalles.getColumnName(columna).equalsIgnoreCase("ítem") && 
            !tablaDetalles.getColumnName(columna).equalsIgnoreCase("descripción")) {
            tablaDetalles.setToolTipText(null);
            return;
        }
        
        // The row under the pointer indexes lineasVisibles, the same list the table was built
        // from.
        DocumentLine det=(DocumentLine)guia.lineasVisibles().get(fila);
        String txt=Util.wrapText(det.description, true);

        tablaDetalles.setToolTipText(Util.toDisplayText("<html>"+txt+"</html>"));
    }
        
    
    
    
    /**
     * Components created in construirInterfaz.
     */
    private javax.swing.JProgressBar barraReal;
    private javax.swing.JProgressBar barraSii;
    private javax.swing.JButton btnAgregarItem;
    private javax.swing.JButton btnAtras;
    private javax.swing.JButton btnBuscar;
    private javax.swing.JButton btnCambiarModo;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnCasaMatriz;
    private javax.swing.JButton btnChofer;
    private javax.swing.JButton btnVerDatos;
    private javax.swing.JButton btnCorregir;
    private javax.swing.JButton btnDireccion;
    private javax.swing.JButton btnEnviarPdf;
    private javax.swing.JButton btnFechaEmision;
    private javax.swing.ButtonGroup grupoModalidad;
    private javax.swing.ButtonGroup grupoReserva;
    private javax.swing.ButtonGroup grupoAuxiliar;
    private javax.swing.ButtonGroup grupoTipoGuia;
    private javax.swing.JButton btnGuardar;
    private javax.swing.JButton btnImprimir;
    private javax.swing.JButton btnMandarSii;
    private javax.swing.JButton btnOtraBodega;
    private javax.swing.JButton btnModificarCantidad;
    private javax.swing.JButton btnNuevo;
    private javax.swing.JButton btnProducto;
    private javax.swing.JButton btnLimpiarChofer;
    private javax.swing.JButton btnUsarDireccion;
    private javax.swing.JButton btnQuitarItem;
    private javax.swing.JButton btnQuitarTodos;
    private javax.swing.JButton btnLimpiarVehiculo;
    private javax.swing.JButton btnSiguiente;
    private javax.swing.JButton btnSucursalBuscar;
    private javax.swing.JButton btnSucursal;
    private javax.swing.JButton btnTextoFin;
    private javax.swing.JButton btnTextoInicio;
    private javax.swing.JButton btnItemLibre;
    private javax.swing.JButton btnVehiculo;
    private javax.swing.JCheckBox chkFechaEmision;
    private javax.swing.JCheckBox chkDespachamos;
    private javax.swing.JCheckBox chkDespachoDefecto;
    private javax.swing.JLabel lblPaso1;
    private javax.swing.JLabel lblSalidas;
    private javax.swing.JLabel lblExistencias;
    private javax.swing.JLabel lblPaso3;
    private javax.swing.JLabel lblRut;
    private javax.swing.JLabel lblNombre;
    private javax.swing.JLabel lblNombreCorto;
    private javax.swing.JLabel lblEmision;
    private javax.swing.JLabel lblObservaciones;
    private javax.swing.JLabel lblAgregar;
    private javax.swing.JLabel lblPaso2;
    private javax.swing.JLabel lblComentario;
    private javax.swing.JLabel lblCasoPruebas;
    private javax.swing.JPanel panelDatosDespacho;
    private javax.swing.JPanel panelOculto;
    private javax.swing.JPanel panelBotones;
    private javax.swing.JPanel panelSii;
    private javax.swing.JPanel panelPrincipal;
    private javax.swing.JPanel panelDetalles;
    private javax.swing.JPanel panelDatosProveedor;
    private javax.swing.JPanel panelImpresion;
    private javax.swing.JPanel panelStock;
    private javax.swing.JPanel panelProveedor;
    private javax.swing.JPanel panelAcciones;
    private javax.swing.JScrollPane scrollStockSalida;
    private javax.swing.JScrollPane scrollObservaciones;
    private javax.swing.JScrollPane scrollStockExistencias;
    private javax.swing.JLabel lblAtencion;
    private javax.swing.JLabel lblSucursal;
    private javax.swing.JLabel lblFlecha1;
    private javax.swing.JLabel lblComuna;
    private javax.swing.JLabel lblChofer;
    private javax.swing.JLabel lblDireccion;
    private javax.swing.JLabel lblFonos;
    private javax.swing.JLabel lblPaso4;
    private javax.swing.JLabel lblOtraBodega;
    private javax.swing.JLabel lblConexion;
    private javax.swing.JLabel lblOrdenCompra;
    private javax.swing.JLabel lblPaso1Impr;
    private javax.swing.JLabel lblPaso2Impr;
    private javax.swing.JLabel lblPaso3Impr;
    private javax.swing.JLabel lblStockInsuficiente;
    private javax.swing.JLabel lblFlecha2;
    private javax.swing.JLabel lblVehiculo;
    private javax.swing.JPanel panelAgregar;
    private javax.swing.JPanel panelAtencion;
    private javax.swing.JPanel panelOtraBodega;
    private javax.swing.JPanel panelCasoPruebas;
    private javax.swing.JPanel panelChofer;
    private javax.swing.JPanel panelComentario;
    private javax.swing.JPanel panelDespacha;
    private javax.swing.JPanel panelSucursalReceptor;
    private javax.swing.JPanel panelEstadoSii;
    private javax.swing.JPanel panelEstadoReal;
    private javax.swing.JPanel panelFechas;
    private javax.swing.JPanel panelMasDatos;
    private javax.swing.JPanel panelOrdenCompra;
    private javax.swing.JPanel panelMasDatosContenedor;
    private javax.swing.JPanel panelPreview;
    private javax.swing.JPanel panelPreviewElec;
    private javax.swing.JPanel panelPreviewNormal;
    private javax.swing.JPanel panelSucursal;
    private javax.swing.JTabbedPane pestanas;
    private javax.swing.JPanel panelVehiculo;
    private javax.swing.JRadioButton radioDevolucion;
    private javax.swing.JRadioButton radioOtro;
    private javax.swing.JRadioButton radioGuia;
    private javax.swing.JRadioButton radioGuiaElec;
    private javax.swing.JScrollPane scrollDetalles;
    private javax.swing.JTable tablaDetalles;
    private javax.swing.JTable tablaExistencias;
    private javax.swing.JTable tablaStockSalida;
    private javax.swing.JTextField txtAtencion;
    private javax.swing.JTextField txtCasoPruebas;
    private javax.swing.JTextField txtChofer;
    private javax.swing.JTextField txtComentario;
    private javax.swing.JTextField txtComuna;
    private javax.swing.JTextField txtDespacho;
    private javax.swing.JTextArea txtaObservaciones;
    private javax.swing.JTextField txtDireccion;
    private javax.swing.JTextField txtEmision;
    private javax.swing.JTextField txtFonos1;
    private javax.swing.JTextField txtFonos2;
    private javax.swing.JTextField txtNombre;
    private javax.swing.JTextField txtNombreCorto;
    private javax.swing.JTextField txtNumeroGuia;
    private javax.swing.JTextField txtOrdenCompra;
    private javax.swing.JTextField txtRut;
    private javax.swing.JTextField txtSucursal;
    private javax.swing.JTextField txtVehiculo;      
}
