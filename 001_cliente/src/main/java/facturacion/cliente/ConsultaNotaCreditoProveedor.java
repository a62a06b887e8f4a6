/*
 * Shows a supplier credit note in a Swing dialog and lets the user search for one, view it, edit
 * it, delete it, correct its number or type, print it, and export it as a PDF for e-mail. The
 * integer field estado drives the dialog: it is initial when nothing is loaded, final when a note
 * is loaded, and editing while the user changes it; actualizarBotones recomputes every control's
 * enabled state from estado, the document's mode and the user's permissions, so it is called after
 * each change. A search goes through buscar, then buscarNota (which loads documento and
 * notaCreditoActual), then mostrarDocumento, limpiar, mostrarTotales, cargarDetalles and
 * mostrarCentrosCosto. The picker handlers change the in-memory documento right away, guardar
 * copies the form fields back into it and saves it, and cancelar reloads it from the data layer.
 * The ignorarEventos flag keeps code-driven checkbox changes from reaching the price-with-VAT
 * handler.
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
import java.io.File;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import facturacion.app.AppContext;
import facturacion.ent.Account;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.CostCenter;
import facturacion.ent.Concept;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.InvoiceQueryResult;
import facturacion.ent.PaymentCondition;
import facturacion.ent.PaymentConditionDetail;
import facturacion.ent.Rendicion;
import reutil.Sucursal;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.PdfViewer;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own action, item, key and mouse listener for all its widgets, and each
 * callback dispatches on the event source, so a new control needs both a listener registration and
 * a branch in the matching callback.
 */
public class ConsultaNotaCreditoProveedor extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener
{
    /**
     * Opens with no document loaded and goes straight into the search dialog.
     */
    public ConsultaNotaCreditoProveedor(JFrame padre, boolean modal)
    {
        super(padre, modal);
        
        // Passing -1 as the number selects the empty-document path in cargarDocumento; the type
        // and supplier values are not read on that path.
        cargarDocumento(-1, -1, -1);
    }
    
    //abre directamente el documento indicado
    public ConsultaNotaCreditoProveedor(JDialog padre, boolean modal, 
                            long numDoc, int tipoDoc, int proveedor)
    {
        super(padre, modal);
        
        // Number, type and supplier together form the key of a purchase document, the same three
        // values buscarNota, eliminar and the correction menus pass to the data layer.
        cargarDocumento(numDoc, tipoDoc, proveedor);
    }

    /**
     * Shared setup for both constructors. It builds the widgets, applies configuration-driven
     * visibility, then either starts a search or loads the requested note, and only shows the
     * window once estado and the buttons are set.
     */
    private void cargarDocumento(long numDoc, int tipoDoc, int proveedor)
    {
        // Every later statement touches components created here, so this call has to come first.
        inicializarComponentes();
        
        if (AppContext.hideAccountingPeriod) {
            botonPeriodo.setVisible(false);
        }
        
        // The funds-rendition row appears only when AppContext.fundsEnabled is set.
        panelRendicion.setVisible(AppContext.fundsEnabled);
        
        // The "Más Datos" tab uses a null layout with fixed bounds, so the inner panel is centred
        // by code rather than by a layout manager.
        UtilI.centerPanel(panelMasDatos, panelPestanaMasDatos);
        
        if (numDoc == -1) {
            // A blank Invoice is needed even with nothing loaded, because actualizarBotones reads
            // documento.mode, supplierId and electronicState and would fail on null.
            documento = new Invoice();
            
            estado = DOC_INICIAL;
            actualizarBotones();
            
            // The event argument is null because buscar never reads its parameter.
            buscar((ActionEvent) null);
        } else {
            // In the evaluation version a specific note cannot be opened. The dialog is still
            // shown, in the initial state with only Buscar enabled.
            if (UtilI.versionEvaluacion) {
                UtilI.showWarning(this, "En versión de evaluación no puede revisar este documento");
                
                estado = DOC_INICIAL;
                actualizarBotones();
                return;
            }
            
            // buscarNota returns false on a load error, a missing note or a missing permission. In
            // those cases the dialog stays in the initial state and documento is not replaced.
            if (buscarNota(numDoc, tipoDoc, proveedor)) {
                estado = DOC_FINAL;
            } else {
                estado = DOC_INICIAL;
            }
            
            actualizarBotones();
        }
        
        // Shown last so that the user never sees the controls before their enabled state has been
        // computed.
        UtilI.showWindow(this);
    }
    
    /**
     * Recomputes every control from scratch. A first block derives enablement from estado and the
     * document mode. The later blocks (soloLectura and the permission checks) can only disable
     * controls, so they must stay after the state lines or they would be overwritten. Callers
     * invoke it after any change to estado, documento or the emission date text.
     */
    private void actualizarBotones()
    {
        // The "Modalidad:" caption hides when the mode text is empty. limpiar blanks that text,
        // and mostrarDocumento fills it only for the five modes it knows.
        lblModalidad.setVisible(lblValorModalidad.getText().length() > 0);
        // The clickable purchase-book link only appears for a loaded, saved note.
        lblVerDatosLibro.setVisible(estado == DOC_FINAL);
        
        chkPreciosConIva.setEnabled(estado == DOC_EDICION);
        
        botonCancelar.setEnabled(estado == DOC_EDICION);
        
        // Buscar is disabled while editing, so a search cannot replace documento in the middle of
        // an edit; the user must save or cancel first.
        botonBuscar.setEnabled(estado == DOC_FINAL || estado == DOC_INICIAL);
        botonModificar.setEnabled(estado == DOC_FINAL);
        botonGuardar.setEnabled(estado == DOC_EDICION);
        
        botonEliminar.setEnabled(estado == DOC_FINAL);
        botonMenu.setEnabled(estado == DOC_FINAL);
        menuCorregirNumero.setEnabled(estado == DOC_FINAL);
        menuCorregirTipo.setEnabled(estado == DOC_FINAL);
        menuImprimirDatos.setEnabled(estado == DOC_FINAL);
        menuEnviarPdf.setEnabled(estado == DOC_FINAL);
        
        //datos principales
        botonFechaEmision.setEnabled(estado == DOC_EDICION);
        botonFechaVencimiento.setEnabled(estado == DOC_EDICION);
        botonCondicionPago.setEnabled(estado == DOC_EDICION);
        txtAtencion.setEditable(estado == DOC_EDICION);
        
        botonCentroCosto.setEnabled(estado == DOC_EDICION);
        botonMasItems.setEnabled(estado == DOC_EDICION);
        botonConceptoContable.setEnabled(estado == DOC_EDICION);
        botonCuentaContable.setEnabled(estado == DOC_EDICION);
        txtComentario.setEditable(estado == DOC_EDICION);
        
        txtFacturasRelac.setEditable(estado == DOC_EDICION);
        
        txtOrdenCompra.setEditable(estado == DOC_EDICION);
        
        botonPeriodo.setEnabled(estado == DOC_EDICION);
        botonSucursal.setEnabled(estado == DOC_EDICION && Permiso.ok(3));
        
        //totales
        txtDescuentoGlobal.setEditable(estado == DOC_EDICION && 
                                        documento.mode != Invoice.MODE_ERRATA);
        txtRecargoGlobal.setEditable(estado == DOC_EDICION && 
                                        documento.mode != Invoice.MODE_ERRATA);
        txtExento.setEditable(estado == DOC_EDICION && 
                                        documento.mode != Invoice.MODE_ERRATA);
        txtNeto.setEditable(estado == DOC_EDICION && 
                                        documento.mode != Invoice.MODE_ERRATA);
        txtIva.setEditable(estado == DOC_EDICION && 
                                        documento.mode != Invoice.MODE_ERRATA);
        txtImpuestos.setEditable(estado == DOC_EDICION && 
                                        documento.mode != Invoice.MODE_ERRATA);
        txtTotal.setEditable(estado == DOC_EDICION && 
                                        documento.mode != Invoice.MODE_ERRATA);
        
        //datos del proveedor: sólo si hay un proveedor
        botonVerDatos.setEnabled(documento != null && 
                                  documento.supplierId != 0);
        
        // The errata text can be edited only while editing and while documento.electronicState is
        // 0.
        txaTextoFe.setEditable(estado == DOC_EDICION && documento.electronicState == 0);
        
        // When soloLectura is set, the date pickers, payment-condition picker and free-text fields
        // stay locked even in the editing state.
        if (soloLectura) {
            botonFechaEmision.setEnabled(false);
            botonFechaVencimiento.setEnabled(false);
            botonCondicionPago.setEnabled(false);
            
            txtAtencion.setEditable(false);
            txtComentario.setEditable(false);
            txtFacturasRelac.setEditable(false);
            txtOrdenCompra.setEditable(false);
        }
        
        // Without permission 1103, printing and PDF e-mail are both unavailable, whatever the
        // state.
        if (!Permiso.ok(1103)) {
            menuImprimirDatos.setEnabled(false);
            menuEnviarPdf.setEnabled(false);
        }
        
        // Holding permission 1003's neighbour is irrelevant here: when Permiso.ok(7003) is true,
        // modification, deletion and both corrections are disabled.
        if (Permiso.ok(7003)) {
            botonModificar.setEnabled(false);
            botonEliminar.setEnabled(false);
            menuCorregirNumero.setEnabled(false);
            menuCorregirTipo.setEnabled(false);
        }
        
        // These actions stay as the state set them only with permission 1170, or with 1172 when
        // the emission field shows today. For example, with only 1172 and a note dated yesterday,
        // all four are disabled. The date check compares text, so it relies on txtEmision holding
        // ""+emissionDate in the same format as ""+new Fecha().
        if (!Permiso.ok(1170)
            && (!Permiso.ok(1172) || 
                    !txtEmision.getText().equals(""+new Fecha()))) 
        {
            
            botonModificar.setEnabled(false);
            botonEliminar.setEnabled(false);
            menuCorregirNumero.setEnabled(false);
            menuCorregirTipo.setEnabled(false);
        }
        
        // The supplier-data button needs at least one of permissions 1102 or 1104.
        if (!Permiso.ok(1102) 
            && !Permiso.ok(1104)) 
        {
            botonVerDatos.setEnabled(false);
        }
    }
    
////<editor-fold defaultstate="collapsed" desc=" Código generado por el Form Editor. ">//GEN-BEGIN:initComponents
    private void inicializarComponentes() {

        // Builds the whole widget tree with absolute positions. Listeners registered here all
        // point back to this dialog, which dispatches in actionPerformed, keyPressed,
        // itemStateChanged, mouseClicked and mousePressed.
        menuContextual = new javax.swing.JPopupMenu();
        menuCorregirNumero = new javax.swing.JMenuItem();
        menuCorregirTipo = new javax.swing.JMenuItem();
        separadorMenu = new javax.swing.JPopupMenu.Separator();
        menuEnviarPdf = new javax.swing.JMenuItem();
        menuImprimirDatos = new javax.swing.JMenuItem();
        panelPrincipal = new javax.swing.JPanel();
        pestanas = new javax.swing.JTabbedPane();
        panelDatosPrincipales = new javax.swing.JPanel();
        lblNumero = new javax.swing.JLabel();
        txtNumero = new javax.swing.JTextField();
        lblProveedor = new javax.swing.JLabel();
        txtProveedor = new javax.swing.JTextField();
        panelFechas = new javax.swing.JPanel();
        lblEmision = new javax.swing.JLabel();
        lblVencimiento = new javax.swing.JLabel();
        txtEmision = new javax.swing.JTextField();
        botonFechaEmision = new javax.swing.JButton();
        txtVencimiento = new javax.swing.JTextField();
        botonFechaVencimiento = new javax.swing.JButton();
        lblCondicionPago = new javax.swing.JLabel();
        txtCondicionPago = new javax.swing.JTextField();
        botonCondicionPago = new javax.swing.JButton();
        panelTotales = new javax.swing.JPanel();
        lblNeto = new javax.swing.JLabel();
        lblIva = new javax.swing.JLabel();
        lblTotal = new javax.swing.JLabel();
        txtNeto = new javax.swing.JTextField();
        txtIva = new javax.swing.JTextField();
        txtTotal = new javax.swing.JTextField();
        lblExento = new javax.swing.JLabel();
        txtExento = new javax.swing.JTextField();
        lblImpuestos = new javax.swing.JLabel();
        txtImpuestos = new javax.swing.JTextField();
        lblDescuentoGlobal = new javax.swing.JLabel();
        txtDescuentoGlobal = new javax.swing.JTextField();
        lblRecargoGlobal = new javax.swing.JLabel();
        txtRecargoGlobal = new javax.swing.JTextField();
        lblIvaNoRec = new javax.swing.JLabel();
        txtIvaNoRec = new javax.swing.JTextField();
        lblVerDatosLibro = new javax.swing.JLabel();
        txtValorAPagar = new javax.swing.JTextField();
        lblValorAPagar = new javax.swing.JLabel();
        botonVerDatos = new javax.swing.JButton();
        lblTipoDocumento = new javax.swing.JLabel();
        txtTipoDocumento = new javax.swing.JTextField();
        panelPrecios = new javax.swing.JPanel();
        chkPreciosConIva = new javax.swing.JCheckBox();
        panelTarjetas = new javax.swing.JPanel();
        scrollDetalles = new javax.swing.JScrollPane();
        tablaDetalles = new javax.swing.JTable();
        panelFe = new javax.swing.JPanel();
        scrollTextoFe = new javax.swing.JScrollPane();
        txaTextoFe = new javax.swing.JTextArea();
        lblValorModalidad = new javax.swing.JLabel();
        lblModalidad = new javax.swing.JLabel();
        panelPestanaMasDatos = new javax.swing.JPanel();
        panelMasDatos = new javax.swing.JPanel();
        panelAtencion = new javax.swing.JPanel();
        lblAtencion = new javax.swing.JLabel();
        txtAtencion = new javax.swing.JTextField();
        panelCentroCosto = new javax.swing.JPanel();
        lblCentroCosto = new javax.swing.JLabel();
        txtCentroCosto = new javax.swing.JTextField();
        botonCentroCosto = new javax.swing.JButton();
        botonMasItems = new javax.swing.JButton();
        panelConceptoContable = new javax.swing.JPanel();
        lblConceptoContable = new javax.swing.JLabel();
        txtConceptoContable = new javax.swing.JTextField();
        botonConceptoContable = new javax.swing.JButton();
        panelCuentaContable = new javax.swing.JPanel();
        lblCuentaContable = new javax.swing.JLabel();
        txtCuentaContable = new javax.swing.JTextField();
        botonCuentaContable = new javax.swing.JButton();
        panelComentario = new javax.swing.JPanel();
        lblComentario = new javax.swing.JLabel();
        txtComentario = new javax.swing.JTextField();
        panelFacturasRelac = new javax.swing.JPanel();
        lblFacturasRelac = new javax.swing.JLabel();
        txtFacturasRelac = new javax.swing.JTextField();
        panelOrdenCompra = new javax.swing.JPanel();
        lblOrdenCompra = new javax.swing.JLabel();
        txtOrdenCompra = new javax.swing.JTextField();
        panelPeriodo = new javax.swing.JPanel();
        lblPeriodoContable = new javax.swing.JLabel();
        txtPeriodo = new javax.swing.JTextField();
        botonPeriodo = new javax.swing.JButton();
        panelRendicion = new javax.swing.JPanel();
        lblRendicionFondos = new javax.swing.JLabel();
        txtRendicion = new javax.swing.JTextField();
        panelSucursal = new javax.swing.JPanel();
        lblSucursal = new javax.swing.JLabel();
        txtSucursal = new javax.swing.JTextField();
        botonSucursal = new javax.swing.JButton();
        botonMenu = new javax.swing.JButton();
        botonBuscar = new javax.swing.JButton();
        botonModificar = new javax.swing.JButton();
        botonGuardar = new javax.swing.JButton();
        botonCancelar = new javax.swing.JButton();
        botonEliminar = new javax.swing.JButton();

        // The four popup items are reached only through menuContextual, which mostrarMenu opens
        // when botonMenu is pressed.
        menuCorregirNumero.setText("Corregir el Número del documento");
        menuCorregirNumero.addActionListener(this);
        menuContextual.add(menuCorregirNumero);

        menuCorregirTipo.setText("Corregir el Tipo del documento");
        menuCorregirTipo.addActionListener(this);
        menuContextual.add(menuCorregirTipo);
        menuContextual.add(separadorMenu);

        menuEnviarPdf.setText("Enviar PDF por e-mail...");
        menuEnviarPdf.addActionListener(this);
        menuContextual.add(menuEnviarPdf);

        menuImprimirDatos.setText("Imprimir datos...");
        menuImprimirDatos.addActionListener(this);
        menuContextual.add(menuImprimirDatos);

        // Closing the window disposes the dialog rather than hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Consulta de Nota de Crédito");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelPrincipal.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelDatosPrincipales.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblNumero.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblNumero.setText("Número");
        panelDatosPrincipales.add(lblNumero, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 9, -1, -1));

        txtNumero.setEditable(false);
        panelDatosPrincipales.add(txtNumero, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 27, 80, -1));

        lblProveedor.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblProveedor.setText("Proveedor");
        panelDatosPrincipales.add(lblProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(333, 9, -1, -1));

        txtProveedor.setEditable(false);
        panelDatosPrincipales.add(txtProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(333, 27, 306, -1));

        panelFechas.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Fechas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        panelFechas.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblEmision.setText("Emisión");
        panelFechas.add(lblEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        lblVencimiento.setText("Vencimiento");
        panelFechas.add(lblVencimiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 81, -1, -1));

        txtEmision.setEditable(false);
        panelFechas.add(txtEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 108, -1));

        botonFechaEmision.setText("...");
        botonFechaEmision.addActionListener(this);
        panelFechas.add(botonFechaEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 27, -1, -1));

        txtVencimiento.setEditable(false);
        panelFechas.add(txtVencimiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 81, 108, -1));

        botonFechaVencimiento.setText("...");
        botonFechaVencimiento.addActionListener(this);
        panelFechas.add(botonFechaVencimiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 81, -1, -1));

        lblCondicionPago.setText("Cond. Pago");
        panelFechas.add(lblCondicionPago, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));

        txtCondicionPago.setEditable(false);
        panelFechas.add(txtCondicionPago, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 54, 108, -1));

        botonCondicionPago.setText("...");
        botonCondicionPago.addActionListener(this);
        panelFechas.add(botonCondicionPago, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 54, -1, -1));

        panelDatosPrincipales.add(panelFechas, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, 279, 108));

        panelTotales.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        panelTotales.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblNeto.setText("Neto");
        panelTotales.add(lblNeto, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 50, -1, -1));

        lblIva.setText("IVA");
        panelTotales.add(lblIva, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 70, -1, -1));

        lblTotal.setText("Total");
        panelTotales.add(lblTotal, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 130, -1, -1));

        txtNeto.setEditable(false);
        txtNeto.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelTotales.add(txtNeto, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 50, 81, -1));

        txtIva.setEditable(false);
        txtIva.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelTotales.add(txtIva, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 70, 81, -1));

        txtTotal.setEditable(false);
        txtTotal.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelTotales.add(txtTotal, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 130, 81, -1));

        lblExento.setText("Exento");
        panelTotales.add(lblExento, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 30, -1, -1));

        txtExento.setEditable(false);
        txtExento.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelTotales.add(txtExento, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 30, 81, -1));

        lblImpuestos.setText("+ IMP.");
        panelTotales.add(lblImpuestos, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 110, -1, -1));

        txtImpuestos.setEditable(false);
        txtImpuestos.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelTotales.add(txtImpuestos, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 110, 81, -1));

        lblDescuentoGlobal.setText("Dcto global");
        panelTotales.add(lblDescuentoGlobal, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 30, -1, -1));

        txtDescuentoGlobal.setEditable(false);
        txtDescuentoGlobal.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelTotales.add(txtDescuentoGlobal, new org.netbeans.lib.awtextra.AbsoluteConstraints(100, 30, 80, -1));

        lblRecargoGlobal.setText("Rcgo global");
        panelTotales.add(lblRecargoGlobal, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 50, -1, -1));

        txtRecargoGlobal.setEditable(false);
        txtRecargoGlobal.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelTotales.add(txtRecargoGlobal, new org.netbeans.lib.awtextra.AbsoluteConstraints(100, 50, 80, -1));

        lblIvaNoRec.setText("IVA no rec");
        panelTotales.add(lblIvaNoRec, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 90, -1, -1));

        txtIvaNoRec.setEditable(false);
        txtIvaNoRec.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelTotales.add(txtIvaNoRec, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 90, 81, -1));

        // A JLabel fires no action events, so this link registers a mouse listener and is handled
        // in mouseClicked.
        lblVerDatosLibro.setText("<html><b><u>+datos para libro</u></b></html>");
        lblVerDatosLibro.addMouseListener(this);
        panelTotales.add(lblVerDatosLibro, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 9, -1, -1));

        txtValorAPagar.setEditable(false);
        txtValorAPagar.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelTotales.add(txtValorAPagar, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 150, 81, -1));

        lblValorAPagar.setText("Valor a Pagar");
        panelTotales.add(lblValorAPagar, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 150, -1, -1));

        panelDatosPrincipales.add(panelTotales, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 54, 396, 180));

        botonVerDatos.setText("ver datos");
        botonVerDatos.addActionListener(this);
        panelDatosPrincipales.add(botonVerDatos, new org.netbeans.lib.awtextra.AbsoluteConstraints(639, 27, -1, -1));

        lblTipoDocumento.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblTipoDocumento.setText("Tipo Documento");
        panelDatosPrincipales.add(lblTipoDocumento, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        txtTipoDocumento.setEditable(false);
        panelDatosPrincipales.add(txtTipoDocumento, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 198, -1));

        panelPrecios.setBorder(javax.swing.BorderFactory.createTitledBorder("¿Precios con IVA?"));
        panelPrecios.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        chkPreciosConIva.setText("Precios c/IVA");
        chkPreciosConIva.addItemListener(this);
        panelPrecios.add(chkPreciosConIva, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 9, -1, -1));

        panelDatosPrincipales.add(panelPrecios, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 198, 279, 36));

        // The two cards, "cardDetalles" (line table) and "cardFE" (errata text), share one area.
        // buscarNota picks the card from the document mode.
        panelTarjetas.setLayout(new java.awt.CardLayout());

        // The model starts empty; cargarDetalles rebuilds the table contents through InvoiceHelper
        // each time the document is shown.
        tablaDetalles.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // The key listener lets Delete remove a line in borrarDetalle, and the mouse listener lets
        // a double-click open a line in editarDetalle.
        tablaDetalles.addKeyListener(this);
        tablaDetalles.addMouseListener(this);
        scrollDetalles.setViewportView(tablaDetalles);

        panelTarjetas.add(scrollDetalles, "cardDetalles");

        panelFe.setLayout(new java.awt.BorderLayout());

        txaTextoFe.setColumns(20);
        txaTextoFe.setLineWrap(true);
        txaTextoFe.setRows(5);
        scrollTextoFe.setViewportView(txaTextoFe);

        panelFe.add(scrollTextoFe, java.awt.BorderLayout.CENTER);

        panelTarjetas.add(panelFe, "cardFE");

        panelDatosPrincipales.add(panelTarjetas, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 243, 702, 180));

        lblModalidad.setText("Modalidad:");
        panelDatosPrincipales.add(lblModalidad, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 171, -1, -1));

        lblValorModalidad.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        lblValorModalidad.setText("mod...");
        panelDatosPrincipales.add(lblValorModalidad, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 171, -1, -1));

        pestanas.addTab("Datos Principales", panelDatosPrincipales);

        // A null layout, so panelMasDatos is placed by the setBounds call below and recentred in
        // cargarDocumento.
        panelPestanaMasDatos.setLayout(null);

        panelMasDatos.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Más Datos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        panelMasDatos.setLayout(new javax.swing.BoxLayout(panelMasDatos, javax.swing.BoxLayout.Y_AXIS));

        panelAtencion.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblAtencion.setText("Atención");
        panelAtencion.add(lblAtencion, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
        // Unlike most text fields, this one is not made read-only here; actualizarBotones sets its
        // editability from the state.
        panelAtencion.add(txtAtencion, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

        panelMasDatos.add(panelAtencion);

        panelCentroCosto.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblCentroCosto.setText("Centro de Costo");
        panelCentroCosto.add(lblCentroCosto, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        txtCentroCosto.setEditable(false);
        panelCentroCosto.add(txtCentroCosto, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

        botonCentroCosto.setText("...");
        botonCentroCosto.addActionListener(this);
        panelCentroCosto.add(botonCentroCosto, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 9, -1, -1));

        botonMasItems.setText(">1");
        botonMasItems.addActionListener(this);
        panelCentroCosto.add(botonMasItems, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 9, -1, -1));

        panelMasDatos.add(panelCentroCosto);

        panelConceptoContable.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblConceptoContable.setText("Concepto Contable");
        panelConceptoContable.add(lblConceptoContable, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 4, -1, -1));

        txtConceptoContable.setEditable(false);
        panelConceptoContable.add(txtConceptoContable, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 5, 315, -1));

        botonConceptoContable.setText("...");
        botonConceptoContable.addActionListener(this);
        panelConceptoContable.add(botonConceptoContable, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 5, -1, -1));

        panelMasDatos.add(panelConceptoContable);

        panelCuentaContable.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblCuentaContable.setText("Cuenta Contable");
        panelCuentaContable.add(lblCuentaContable, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        txtCuentaContable.setEditable(false);
        panelCuentaContable.add(txtCuentaContable, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

        botonCuentaContable.setText("...");
        botonCuentaContable.addActionListener(this);
        panelCuentaContable.add(botonCuentaContable, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 9, -1, -1));

        panelMasDatos.add(panelCuentaContable);

        panelComentario.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblComentario.setText("Comentario");
        panelComentario.add(lblComentario, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
        panelComentario.add(txtComentario, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

        panelMasDatos.add(panelComentario);

        panelFacturasRelac.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblFacturasRelac.setText("Facturas relac.");
        panelFacturasRelac.add(lblFacturasRelac, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
        panelFacturasRelac.add(txtFacturasRelac, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 110, -1));

        panelMasDatos.add(panelFacturasRelac);

        panelOrdenCompra.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblOrdenCompra.setText("Orden de Compra");
        panelOrdenCompra.add(lblOrdenCompra, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
        panelOrdenCompra.add(txtOrdenCompra, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 110, -1));

        panelMasDatos.add(panelOrdenCompra);

        panelPeriodo.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblPeriodoContable.setText("Período Contable");
        panelPeriodo.add(lblPeriodoContable, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        txtPeriodo.setEditable(false);
        panelPeriodo.add(txtPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 144, -1));

        botonPeriodo.setText("...");
        botonPeriodo.addActionListener(this);
        panelPeriodo.add(botonPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 9, 45, -1));

        panelMasDatos.add(panelPeriodo);

        panelRendicion.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblRendicionFondos.setText("Rendición de Fondos");
        panelRendicion.add(lblRendicionFondos, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        txtRendicion.setEditable(false);
        panelRendicion.add(txtRendicion, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 110, -1));

        panelMasDatos.add(panelRendicion);

        panelSucursal.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblSucursal.setText("Sucursal");
        panelSucursal.add(lblSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        txtSucursal.setEditable(false);
        panelSucursal.add(txtSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 144, -1));

        botonSucursal.setText("...");
        botonSucursal.addActionListener(this);
        panelSucursal.add(botonSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 9, 45, -1));

        panelMasDatos.add(panelSucursal);

        panelPestanaMasDatos.add(panelMasDatos);
        panelMasDatos.setBounds(99, 36, 585, 324);

        pestanas.addTab("Más Datos", panelPestanaMasDatos);

        panelPrincipal.add(pestanas, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, 5, 740, 468));

        botonEliminar.setText("Eliminar");
        botonEliminar.addActionListener(this);
        panelPrincipal.add(botonEliminar, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 477, -1, -1));

        botonBuscar.setText("Buscar");
        botonBuscar.addActionListener(this);
        panelPrincipal.add(botonBuscar, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 477, -1, -1));

        botonModificar.setText("Modificar");
        botonModificar.addActionListener(this);
        panelPrincipal.add(botonModificar, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 477, -1, -1));

        botonGuardar.setText("Guardar");
        botonGuardar.addActionListener(this);
        panelPrincipal.add(botonGuardar, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 477, -1, -1));

        botonCancelar.setText("Cancelar");
        botonCancelar.addActionListener(this);
        panelPrincipal.add(botonCancelar, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 477, -1, -1));

        // The menu button uses a mouse listener, not an action listener, so mostrarMenu gets the
        // click coordinates to place the popup.
        botonMenu.setText("...");
        botonMenu.addMouseListener(this);
        panelPrincipal.add(botonMenu, new org.netbeans.lib.awtextra.AbsoluteConstraints(666, 477, -1, -1));

        getContentPane().add(panelPrincipal, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 750, 513));

        // Sizes the dialog to the preferred size of the absolutely laid-out content.
        pack();
    }//</editor-fold>//GEN-END:initComponents

    /**
     * Routes each button and menu item to its handler by comparing the event source; a source
     * without a branch is silently ignored.
     */
    public void actionPerformed(ActionEvent e) 
    {
        if (e.getSource() == botonFechaEmision) {
            elegirEmision(e);
        } else if (e.getSource() == botonFechaVencimiento) {
            elegirVencimiento(e);
        } else if (e.getSource() == botonCondicionPago) {
            elegirCondicionPago(e);
        } else if (e.getSource() == botonVerDatos) {
            verDatosProveedor(e);
        } else if (e.getSource() == botonCentroCosto) {
            elegirCentroCosto(e);
        } else if (e.getSource() == botonMasItems) {
            imputarCentrosCosto(e);
        } else if (e.getSource() == botonCuentaContable) {
            elegirCuentaContable(e);
        } else if (e.getSource() == botonPeriodo) {
            elegirPeriodo(e);
        } else if (e.getSource() == botonSucursal) {
            elegirSucursal(e);
        } else if (e.getSource() == botonEliminar) {
            eliminar(e);
        } else if (e.getSource() == botonBuscar) {
            buscar(e);
        } else if (e.getSource() == botonModificar) {
            modificar(e);
        } else if (e.getSource() == botonGuardar) {
            guardar(e);
        } else if (e.getSource() == botonCancelar) {
            cancelar(e);
        } else if (e.getSource() == menuCorregirNumero) {
            corregirNumero(e);
        } else if (e.getSource() == menuCorregirTipo) {
            corregirTipo(e);
        } else if (e.getSource() == menuEnviarPdf) {
            enviarPdf(e);
        } else if (e.getSource() == menuImprimirDatos) {
            imprimirDatos(e);
        } else if (e.getSource() == botonConceptoContable) {
            elegirConceptoContable(e);
        }
        
    }

    /**
     * Only key presses on the detail table matter; borrarDetalle then filters by key and state.
     */
    public void keyPressed(KeyEvent e) 
    {
        if (e.getSource() == tablaDetalles) {
            borrarDetalle(e);
        }
    }

    public void keyReleased(KeyEvent e) 
    {
        
    }

    public void keyTyped(KeyEvent e) 
    {
        
    }

    /**
     * Swing fires this listener for programmatic setSelected calls too, which is why the handler
     * checks ignorarEventos.
     */
    public void itemStateChanged(ItemEvent e) 
    {
        if (e.getSource() == chkPreciosConIva) {
            preciosConIvaCambiado(e);
        }
        
    }

    /**
     * Any click on the table reaches editarDetalle, which acts only on double-clicks.
     */
    public void mouseClicked(MouseEvent e) 
    {
        if (e.getSource() == lblVerDatosLibro) {
            verDatosLibro(e);
        } else if (e.getSource() == tablaDetalles) {
            editarDetalle(e);
        }
    }

    public void mouseEntered(MouseEvent e) 
    {
        
    }

    public void mouseExited(MouseEvent e) 
    {
        
    }

    /**
     * The popup opens on press rather than on click, at the press position.
     */
    public void mousePressed(MouseEvent e) 
    {
        if (e.getSource() == botonMenu) {
            mostrarMenu(e);
        }
        
    }

    public void mouseReleased(MouseEvent e) 
    {
        
    }
    
////<editor-fold defaultstate="collapsed" desc=" Variables declaration - do not modify ">//GEN-BEGIN:variables
// Variables declaration - do not modify
private javax.swing.JButton botonBuscar;
private javax.swing.JButton botonCancelar;
private javax.swing.JButton botonCentroCosto;
private javax.swing.JButton botonMasItems;
private javax.swing.JButton botonConceptoContable;
private javax.swing.JButton botonCondicionPago;
private javax.swing.JButton botonCuentaContable;
private javax.swing.JButton botonEliminar;
private javax.swing.JButton botonFechaEmision;
private javax.swing.JButton botonFechaVencimiento;
private javax.swing.JButton botonGuardar;
private javax.swing.JButton botonMenu;
private javax.swing.JButton botonModificar;
private javax.swing.JButton botonPeriodo;
private javax.swing.JButton botonSucursal;
private javax.swing.JButton botonVerDatos;
private javax.swing.JCheckBox chkPreciosConIva;
private javax.swing.JLabel lblNumero;
private javax.swing.JLabel lblFacturasRelac;
private javax.swing.JLabel lblExento;
private javax.swing.JLabel lblImpuestos;
private javax.swing.JLabel lblRecargoGlobal;
private javax.swing.JLabel lblEmision;
private javax.swing.JLabel lblTipoDocumento;
private javax.swing.JLabel lblVencimiento;
private javax.swing.JLabel lblIvaNoRec;
private javax.swing.JLabel lblDescuentoGlobal;
private javax.swing.JLabel lblNeto;
private javax.swing.JLabel lblCondicionPago;
private javax.swing.JLabel lblIva;
private javax.swing.JLabel lblTotal;
private javax.swing.JPanel panelDatosPrincipales;
private javax.swing.JPanel panelTotales;
private javax.swing.JPanel panelPrincipal;
private javax.swing.JScrollPane scrollTextoFe;
private javax.swing.JPopupMenu.Separator separadorMenu;
private javax.swing.JTabbedPane pestanas;
private javax.swing.JLabel lblAtencion;
private javax.swing.JLabel lblComentario;
private javax.swing.JLabel lblPeriodoContable;
private javax.swing.JLabel lblSucursal;
private javax.swing.JLabel lblCentroCosto;
private javax.swing.JLabel lblCuentaContable;
private javax.swing.JLabel lblConceptoContable;
private javax.swing.JLabel lblRendicionFondos;
private javax.swing.JLabel lblModalidad;
private javax.swing.JLabel lblValorModalidad;
private javax.swing.JLabel lblOrdenCompra;
private javax.swing.JLabel lblProveedor;
private javax.swing.JLabel lblVerDatosLibro;
private javax.swing.JLabel lblValorAPagar;
private javax.swing.JMenuItem menuEnviarPdf;
private javax.swing.JMenuItem menuImprimirDatos;
private javax.swing.JMenuItem menuCorregirNumero;
private javax.swing.JMenuItem menuCorregirTipo;
private javax.swing.JPanel panelAtencion;
private javax.swing.JPanel panelCentroCosto;
private javax.swing.JPanel panelComentario;
private javax.swing.JPanel panelConceptoContable;
private javax.swing.JPanel panelCuentaContable;
private javax.swing.JPanel panelTarjetas;
private javax.swing.JPanel panelFe;
private javax.swing.JPanel panelFacturasRelac;
private javax.swing.JPanel panelFechas;
private javax.swing.JPanel panelMasDatos;
private javax.swing.JPanel panelOrdenCompra;
private javax.swing.JPanel panelPestanaMasDatos;
private javax.swing.JPanel panelPeriodo;
private javax.swing.JPanel panelPrecios;
private javax.swing.JPanel panelRendicion;
private javax.swing.JPanel panelSucursal;
private javax.swing.JPopupMenu menuContextual;
private javax.swing.JScrollPane scrollDetalles;
private javax.swing.JTable tablaDetalles;
private javax.swing.JTextField txtAtencion;
private javax.swing.JTextField txtCentroCosto;
private javax.swing.JTextField txtProveedor;
private javax.swing.JTextField txtComentario;
private javax.swing.JTextField txtConceptoContable;
private javax.swing.JTextField txtCondicionPago;
private javax.swing.JTextField txtCuentaContable;
private javax.swing.JTextField txtDescuentoGlobal;
private javax.swing.JTextField txtExento;
private javax.swing.JTextField txtFacturasRelac;
private javax.swing.JTextField txtEmision;
private javax.swing.JTextField txtVencimiento;
private javax.swing.JTextField txtImpuestos;
private javax.swing.JTextField txtIva;
private javax.swing.JTextField txtIvaNoRec;
private javax.swing.JTextField txtNeto;
private javax.swing.JTextField txtNumero;
private javax.swing.JTextField txtOrdenCompra;
private javax.swing.JTextField txtPeriodo;
private javax.swing.JTextField txtRecargoGlobal;
private javax.swing.JTextField txtRendicion;
private javax.swing.JTextField txtSucursal;
private javax.swing.JTextArea txaTextoFe;
private javax.swing.JTextField txtTipoDocumento;
private javax.swing.JTextField txtTotal;
private javax.swing.JTextField txtValorAPagar;
// End of variables declaration//GEN-END:variables
//</editor-fold>
    
    private int estado;
    /**
     * Values of estado. Only DOC_INICIAL, DOC_FINAL and DOC_EDICION are assigned in this class;
     * borrarDetalle also accepts DOC_INICIO_EDICION.
     */
    private static final int DOC_INICIAL = 1;
    private static final int DOC_FINAL = 2;
    private static final int DOC_INICIO_EDICION = 3;
    private static final int DOC_EDICION = 4;
    
    /**
     * When true, actualizarBotones keeps the date, payment-condition and free-text controls locked
     * in every state.
     */
    private boolean soloLectura = false;
    
    //resultado de la consulta de la nota de crédito actual
    private InvoiceQueryResult notaCreditoActual = null;
    
    //nota de crédito que se va a mostrar 
    private Invoice documento;
    
    /**
     * Set around code-driven chkPreciosConIva.setSelected calls so that preciosConIvaCambiado does
     * not rewrite documento.pricesWithVat or recalculate while the form is being filled.
     */
    private boolean ignorarEventos = false;
    
    
    /**
     * Converts the checkbox into pricesWithVat (1 when checked, 0 when not), recalculates the
     * document, then redraws totals and lines. The checkbox is enabled only in the editing state,
     * so user changes arrive only while editing.
     */
    private void preciosConIvaCambiado(ItemEvent e)
    {
        if (ignorarEventos) {
            return;
        }
        
        if (chkPreciosConIva.isSelected()) {
            documento.pricesWithVat = 1;
        } else {
            documento.pricesWithVat = 0;
        }
        
        // Recalculation must come before mostrarTotales, or the fields would show the totals
        // computed under the old price mode.
        documento.recalculate();
        mostrarTotales();
        actualizarBotones();
    }

    /**
     * The selection is read right after building the picker. A null selection means nothing was
     * chosen, and documento is left as it was.
     */
    private void elegirPeriodo(ActionEvent e)
    {
        //selecciono período contable
        AccountingPeriodPicker periodPicker = new AccountingPeriodPicker(this, true);
        if (periodPicker.getSelected() == null) {
            return;
        }
        
        AccountingPeriod p = (AccountingPeriod) periodPicker.getSelected();
        // Only the period id goes into documento; the text shown comes from the period's toString.
        documento.periodId = p.id;
        
        txtPeriodo.setText(""+p);
    }

    private void mostrarMenu(MouseEvent e) 
    {
        // Coordinates are relative to the pressed component, so the menu opens where the user
        // pressed on botonMenu.
        menuContextual.show(e.getComponent(), e.getX(), e.getY());
    }
    
    /**
     * The chooser only offers the two supplier credit-note types. The data layer is called with
     * the current key (number, old type, supplier) plus the new type, and the local type changes
     * only after that succeeds, so later calls use the key that is now stored.
     */
    private void corregirTipo(ActionEvent e) 
    {
        //corregir el tipo de documento
        
        DocumentTypeChooser chooser = new DocumentTypeChooser(this, true, 
                new int[] {DocumentTypes.SUPPLIER_CREDIT_NOTE, DocumentTypes.SUPPLIER_CREDIT_NOTE_ALT});
        
        // -1 from the chooser means the user picked nothing.
        if (chooser.getSelectedId() == -1) {
            return;
        }
        int tipoDoc = chooser.getSelectedId();
        
        if (!UtilI.confirm(this, 
                "Está seguro de modificar el tipo del documento a\n"+
                DocumentTypes.getName(tipoDoc)+"?")) 
        {
            
            return;
        }
        
        try {
            AppContext.DataAccess.changeDocumentType(AppContext.Session, documento.number, 
                    documento.type, documento.supplierId, 
                    tipoDoc);
            
        } catch (Exception ex) {
            // On failure documento.type keeps its old value, so the form and the stored key stay
            // in step.
            UtilI.showError(this, ex);
            
            return;
        }
        
        // Updating documento.type matters beyond display: eliminar, cancelar and further
        // corrections build their key from it.
        txtTipoDocumento.setText(DocumentTypes.getName(tipoDoc));
        documento.type = tipoDoc;
    }

    /**
     * Asks for a new number, validates it, confirms, and renames the document in the data layer
     * under its current key. Only after that succeeds does it change documento.number and the
     * field.
     */
    private void corregirNumero(ActionEvent e) 
    {
        //corregir el número del documento
        
        String str = JOptionPane.showInputDialog(this, 
                "Nuevo número para el documento:");
        
        // A null result means the input dialog was dismissed.
        if (str == null) {
            return;
        }
        
        // Text that Validador.esInt rejects with the argument 1 gets a warning, and nothing
        // changes.
        if (!Validador.esInt(str, 1)) {
            UtilI.showWarning(this, "Ingrese un _número_ para el documento");
            return;
        }
        
        int numDoc = Integer.parseInt(str);
        
        if (!UtilI.confirm(this, 
                "Está seguro de modificar el número del documento a "+numDoc+"?")) 
        {
            
            return;
        }
        
        try {
            AppContext.DataAccess.changeDocumentNumber(AppContext.Session, documento.number, 
                    documento.type, documento.supplierId, 
                    numDoc);
            
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            
            return;
        }
        
        txtNumero.setText(""+numDoc);
        // The local key is updated last, so a failed server call leaves documento pointing at the
        // record that still exists.
        documento.number = numDoc;
    }

    private void verDatosProveedor(ActionEvent e) 
    {
        // Opens a non-modal supplier view, so the credit-note dialog stays usable while it is
        // open.
        new SupplierDialog(this, false, documento.supplierId, 
                                    false);
    }

    /**
     * On a double-click, opens the selected line in a dialog chosen by lineType: 0 opens
     * LineItemDialog, 4 opens ServiceDetailDialog2, and any other value opens
     * DocumentChargeDialog. Each dialog receives estado. The table row index is used directly as
     * the index into documento.lines, so the table must list lines in that order.
     */
    private void editarDetalle(MouseEvent e) 
    {
        if (e.getClickCount() != 2) {
            return;
        }
        
        int fila = tablaDetalles.getSelectedRow();
        
        if (fila == -1) {
            return;
        }
        
        DocumentLine l = (DocumentLine) documento.lines.get(fila);
        DocumentLine l2;
        
        if (l.lineType == 0) {
            LineItemDialog form = new LineItemDialog(this, true, l, documento, 
                                                        estado);
            
            // A null result means the dialog was closed without a line, and nothing changes.
            if (form.getResult() == null) {
                return;
            }
            
            l2 = (DocumentLine) form.getResult();
        } else if (l.lineType == 4) {
            ServiceDetailDialog2 form = new ServiceDetailDialog2(this, true, l, documento, 
                                                                    estado);
            
            if (form.getResult() == null) {
                return;
            }
            
            l2 = (DocumentLine) form.getResult();
        } else {
            DocumentChargeDialog form = new DocumentChargeDialog(this, true, 
                                                        l, estado);
            
            if (form.getResult() == null) {
                return;
            }
            
            l2 = form.getResult();
        }
        
        
        // In the final state the dialog acts as a viewer: its result is dropped. In the other
        // states the edited line replaces the original at the same index, and mostrarTotales
        // redraws totals and lines.
        if (estado != DOC_FINAL) {
            documento.replaceLine(l2, fila);
            mostrarTotales();
        }
        
        actualizarBotones();
    }

    /**
     * Opens the purchase-book extras for the current note. If the dialog returns a record,
     * documento.bookData is replaced and the totals and lines are redrawn.
     */
    private void verDatosLibro(MouseEvent e) 
    {
        PurchaseBookExtraDialog form = new PurchaseBookExtraDialog(this, true, 
                                                documento);
        
        if (form.getPurchaseRecord() == null) {
            return;
        }
        
        // The dialog's record replaces the whole purchase-book record, not individual amounts.
        documento.bookData = form.getPurchaseRecord();
        mostrarTotales();
        actualizarBotones();
    }

    /**
     * Exports the loaded note to the work directory as nc_proveedor_<number>.pdf (number 57 gives
     * nc_proveedor_57.pdf), opens it in a viewer, then starts an e-mail with an empty recipient
     * and body. If the export fails, an error is shown and neither the viewer nor the e-mail is
     * started.
     */
    private void enviarPdf(ActionEvent e) 
    {
        //genera el PDF del documento cargado y prepara el e-mail

        InvoicePrinter printer = new InvoicePrinter(this, null);
        printer.loadInvoice(documento);

        try {
            printer.exportPdf(Util.getWorkDir()+File.separator+"nc_proveedor_"+documento.number+".pdf");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // Collapses doubled separators in the absolute path. Each separator becomes '>', a single
        // pass turns ">>" into ">", and '>' is turned back. For example
        // "work//nc_proveedor_57.pdf" becomes "work/nc_proveedor_57.pdf"; because the pass is
        // non-overlapping, a run of three separators ends up as two. The path is then wrapped in
        // double quotes for PdfViewer.
        String modeloConSlash = new File(Util.getWorkDir()+File.separator+"nc_proveedor_"+documento.number+".pdf").getAbsolutePath().
                replace(File.separatorChar, '>').replace(">>", ">").replace('>', File.separatorChar);
        new PdfViewer(this, false, "\""+modeloConSlash+"\"");

        //mail
        UtilI.composeEmail("", "Nota Crédito Proveedor N°"+documento.number, ""); 

        actualizarBotones();
    }

    /**
     * Loads the current documento into an InvoicePrinter and prints it. It uses the in-memory
     * state, so unsaved edits are printed too.
     */
    private void imprimirDatos(ActionEvent e)
    {
        //Imprimir los datos cargados

        InvoicePrinter printer = new InvoicePrinter(this, null);
        printer.loadInvoice(documento);
        
        printer.printInvoice();
    }

    /**
     * Applies a chosen payment condition. It fetches the condition's detail by detailId, stores
     * both on documento, shows the description, and moves the due date to the condition's day
     * count after emission. If the detail lookup fails, the document is left unchanged.
     */
    private void elegirCondicionPago(ActionEvent e) 
    {
        //cambiar condición de pago
        
        PaymentTermSearchDialog form = new PaymentTermSearchDialog(this, true);
        if (form.getResult() == null) {
            return;
        }
        
        PaymentCondition condPago = (PaymentCondition) form.getResult();
        PaymentConditionDetail detalleCond;
        try {
            detalleCond = AppContext.CatalogService.getPaymentConditionDetail(AppContext.Session, condPago.detailId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        documento.setPaymentCondition(condPago, detalleCond);
        txtCondicionPago.setText(condPago.description);
        
        // Applied after setPaymentCondition so that dueDays and dueDate follow the new condition's
        // days.
        cambiarDiasVencimiento(condPago.days);
    }

    private void elegirCuentaContable(ActionEvent e) 
    {
        //cambiar cuenta contable 
        
        ChartAccountDialog dialog = new ChartAccountDialog(this, true);
        // A null account means the dialog was closed without a choice.
        if (dialog.getSelectedAccount() == null) {
            return;
        }
        
        Account c = dialog.getSelectedAccount();
        // The id goes into documento for saving; only the name is shown in the form.
        documento.accountId = c.id;
        txtCuentaContable.setText(c.name);
    }

    private void elegirConceptoContable(ActionEvent e)
    {
        //seleccionar concepto contable
        
        ConceptSelectDialog selectFrame = new ConceptSelectDialog(this, true);
        // A null concept means nothing was chosen, and documento.conceptId stays as it was.
        if (selectFrame.getSelectedConcept() == null) {
            return;
        }
        Concept c = selectFrame.getSelectedConcept();
        
        documento.conceptId = c.id;
        txtConceptoContable.setText(c.name);
    }
    
    /**
     * Builds the cost-center text from documento.getCostCenterIds(), with two data-layer lookups
     * per id (code and description). Entries are "code description", or just the description when
     * the code is empty, joined by "; ". For example, codes "A1" and "" with descriptions "Ventas"
     * and "Bodega" give "A1 Ventas; Bodega". An empty id list gives an empty field.
     */
    private void mostrarCentrosCosto() 
    {
        //centros de costo
        
        Vector centrosCosto = documento.getCostCenterIds();
        String nomCtrCosto = "";
        
        for (int i1=0; i1<centrosCosto.size(); i1++) {
            int idctrcusto = ((Integer) centrosCosto.get(i1)).intValue();
            
            try {
                String codigo = AppContext.DataAccess.getCostCenterCode(AppContext.Session, idctrcusto);
                String desc = AppContext.DataAccess.getCostCenterDescription(AppContext.Session, idctrcusto);
                
                // The separator is written before every entry except the first, so there is none
                // at the end.
                if (i1 > 0) {
                    nomCtrCosto += "; ";
                }
                
                if (codigo.length() > 0) {
                    nomCtrCosto += codigo+" "+desc;
                } else {
                    nomCtrCosto += desc;
                }
                
                
            } catch (Exception ex) {
                // On the first failed lookup the method returns before setText, so the field keeps
                // whatever it showed before.
                UtilI.showError(this, ex);
                return;
            }
        }
        
        txtCentroCosto.setText(nomCtrCosto);
    }


    //carga los detalles de la factura/nota de crédito desde documento 
    //en la tabla de detalles
    private void cargarDetalles()
    {
        // Redraws the line table from documento, then refreshes the cost-center field. The last
        // argument to InvoiceHelper is true only when a query result is loaded and its origin
        // equals 1.
        Vector detalles = documento.getDetails();
        InvoiceHelper.loadDetailTableWithOrigin(this, tablaDetalles, 
                detalles, notaCreditoActual != null && notaCreditoActual.origin == 1);
        
        mostrarCentrosCosto();
    }
    
    //busca una nota de crédito del proveedor 
    private boolean buscarNota(long numDoc, int tipoDoc, int proveedor)
    {
        InvoiceQueryResult DNotaCred;
        try {
            DNotaCred = AppContext.DataAccess.loadPurchaseDocument(AppContext.Session, numDoc, tipoDoc, proveedor);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        
        // A null result means no such document exists; the message names the type, the number and
        // the supplier.
        if (DNotaCred == null) {
            UtilI.showError(this, "NO EXISTE "+
                    DocumentTypes.getName(tipoDoc)
                    +" N°"+numDoc+" del proveedor indicado.");
                    
            return false;
        }
        
        if (!Permiso.ok(1175) 
                && !Permiso.ok(1170)) 
        {
            
            if (!Permiso.ok(1172)) {
                UtilI.showError(this, "No tiene permiso para consultar "+
                        "notas de crédito de compra");
                        
                return false;
            } else {
                //sólo nota del día
                if (!UtilFechas.esHoy(DNotaCred.invoice.emissionDate)) 
                {
                    
                    UtilI.showError(this, "No tiene permiso para consultar "+
                        "notas de crédito de compra de fecha no actual");
                        
                    return false;
                }
            }
        }
        
        // Both fields are set before mostrarDocumento, which reads notaCreditoActual.period;
        // cargarDetalles also reads notaCreditoActual.origin.
        documento = DNotaCred.invoice;
        notaCreditoActual = DNotaCred;
        
        // Errata notes show the free-text card and all other modes show the line table. The card
        // is switched before the data is shown.
        if (documento.mode == Invoice.MODE_ERRATA) {
            //cargué una FE de errata, voy al panel correspondiente
            UtilI.showCard(panelTarjetas, "cardFE");
        } else {
            UtilI.showCard(panelTarjetas, "cardDetalles");
        }
        
        mostrarDocumento();
        return true;
    }
    
    /**
     * Blanks the form through UtilI.clearFields, resets the mode label, and unchecks the price
     * checkbox under ignorarEventos so documento is not changed. cargarDetalles then rebuilds the
     * table from the current documento, so the table is empty only when documento has no lines.
     */
    private void limpiar()
    {
        //borra todos los datos en el formulario

        UtilI.clearFields(this, true);
        
        lblValorModalidad.setText("");
        
        ignorarEventos = true;
        chkPreciosConIva.setSelected(false);
        ignorarEventos = false;
        
        cargarDetalles();
    }
    
    /**
     * Fills the form from documento, starting with limpiar. A document whose number is 0 leaves
     * the form cleared. Each lookup (branch, supplier, account, concept, rendition) shows an error
     * and returns on failure, so the fields after a failing lookup stay blank and the totals are
     * not redrawn.
     */
    private void mostrarDocumento()
    {
        //rellena los datos generales de 'documento' en el formulario 
        
        limpiar();
        
        if (documento.number == 0) {
            return;
        }
        
        txtNumero.setText(""+documento.number);
        txtTipoDocumento.setText(DocumentTypes.getName(documento.type));
        
        txtEmision.setText(""+documento.emissionDate);
        txtVencimiento.setText(""+documento.dueDate);
        
        //Sucursal
        try {
            String sucursal = AppContext.CatalogService.getBranchName(AppContext.Session, documento.branchId);
            txtSucursal.setText(sucursal);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        //Proveedor 
        try {
            String proveedor = AppContext.CatalogService.getSupplierName(AppContext.Session, documento.supplierId);
            txtProveedor.setText(proveedor);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        //nombre de concepto contable y cta contable 
        try {
            // An id of 0 skips the lookup and leaves the field as limpiar left it.
            if (documento.accountId != 0) {
                String nomCta = AppContext.DataAccess.getAccountName(AppContext.Session, documento.accountId);
                txtCuentaContable.setText(nomCta);
            }
            if (documento.conceptId != 0) {
                String nomConcep = AppContext.DataAccess.getConceptName(AppContext.Session, documento.conceptId);
                txtConceptoContable.setText(nomConcep);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        //modalidad de la nota de crédito 
        if (documento.mode == Invoice.MODE_CANCELLATION) {
            // A mode outside these five leaves the label empty, and actualizarBotones then hides
            // the "Modalidad:" caption.
            lblValorModalidad.setText("ANULACIÓN");
        } else if (documento.mode == Invoice.MODE_QUANTITY_CORRECTION) {
            lblValorModalidad.setText("CORRECCIÓN DE CANTIDAD");
        } else if (documento.mode == Invoice.MODE_RETURN) {
            lblValorModalidad.setText("DEVOLUCIÓN");
        } else if (documento.mode == Invoice.MODE_PRICE_CORRECTION) {
            lblValorModalidad.setText("CORRECCIÓN DE PRECIO");
        } else if (documento.mode == Invoice.MODE_ERRATA) {
            lblValorModalidad.setText("FE DE ERRATAS");
        }
        
        // Guarded so that showing a loaded note does not trigger a recalculation through
        // preciosConIvaCambiado.
        this.ignorarEventos = true;
        chkPreciosConIva.setSelected(documento.pricesWithVat == 1);
        this.ignorarEventos = false;
        
        txtAtencion.setText(documento.attention);
        
        mostrarCentrosCosto();
        
        txtComentario.setText(documento.comment);
        txtCondicionPago.setText(documento.paymentConditionText);
        txtFacturasRelac.setText(documento.relatedInvoices);
        txtOrdenCompra.setText(documento.purchaseOrder);
        // The period text comes from the query result, not from documento.periodId. A period
        // picked with elegirPeriodo therefore only shows its own text until the next load.
        txtPeriodo.setText(""+notaCreditoActual.period);
        
        // The rendition lookup runs only when an id is set; its number is what is displayed.
        if (documento.renditionId != 0) {
            try {
                Rendicion r = AppContext.CatalogService.getRendition(AppContext.Session, documento.renditionId);
                txtRendicion.setText(""+r.number);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        }
        
        // The errata text is shown whatever electronicState is; only its editing depends on it.
        txaTextoFe.setText(Util.toDisplayText(documento.errataText));
        
        // Called last: it fills the totals and also rebuilds the line table and the cost centers.
        mostrarTotales();
    }
    
    /**
     * Copies the totals from documento into their fields, then redraws the lines. The
     * amount-to-pay field appears only when that amount is positive and differs from the total's
     * long value. For example, a total of 1000 with 800 to pay shows 800, while 1000 or 0 to pay
     * hides the field. longValue drops decimals, so a total of 1000.6 compares as 1000.
     */
    private void mostrarTotales()
    {
        //rellena los datos de totales 
        txtExento.setText(""+documento.totals.exempt);
        txtNeto.setText(""+documento.totals.net);
        txtIva.setText(""+documento.totals.vat);
        txtIvaNoRec.setText(""+documento.totals.nonRecoverableVat);
        txtImpuestos.setText(""+documento.totals.additionalTaxes);
        txtTotal.setText(""+documento.totals.total);
        
        txtDescuentoGlobal.setText(""+documento.totals.globalDiscount);
        txtRecargoGlobal.setText(""+documento.totals.globalSurcharge);
        
        if (documento.totals.amountToPay > 0 && 
            documento.totals.amountToPay != documento.totals.total.longValue()) 
        {
            
            lblValorAPagar.setVisible(true);
            txtValorAPagar.setVisible(true);
            
            txtValorAPagar.setText(""+documento.totals.amountToPay);
        } else {
            lblValorAPagar.setVisible(false);
            txtValorAPagar.setVisible(false);
        }
        
        // Because every totals refresh rebuilds the table, handlers that change lines only need to
        // call mostrarTotales.
        cargarDetalles(); //muestra las líneas de los detalles
    }
    
    /**
     * Deletes the note in the data layer by its current key after confirmation, then replaces
     * documento with a blank Invoice, clears the form, and returns to the initial state. If the
     * deletion fails, the document and state are unchanged.
     */
    private void eliminar(ActionEvent e) 
    {
        //eliminar documento
        
        if (!UtilI.confirm(this, "Está seguro de ELIMINAR este documento?")) {
            return;
        }
        
        try {
            AppContext.DataAccess.deletePurchaseDocument(AppContext.Session, documento.number, 
                    documento.type, documento.supplierId);
            
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        documento = new Invoice();
        mostrarDocumento();
        
        estado = DOC_INICIAL;
        actualizarBotones();
    }
    
    /**
     * Removes the selected line when Delete is pressed in an editing state. The selected row index
     * is also the index in documento.lines, and mostrarTotales redraws the totals and the table
     * afterwards. Nothing happens when no row is selected.
     */
    private void borrarDetalle(KeyEvent e) 
    {
        //borrar detalles
        if (estado != DOC_INICIO_EDICION && estado != DOC_EDICION) {
            return;
        }
        
        if (e.getKeyCode() != KeyEvent.VK_DELETE) {
            return;
        }
        
        int fila = tablaDetalles.getSelectedRow();
        if (fila == -1) {
            return;
        }
        
        documento.removeLine(fila);
        mostrarTotales();
    }
    
    /**
     * Stores the day offset in documento.dueDays and derives dueDate from emissionDate through
     * UtilFechas.sumarDias. Keeping the offset lets elegirEmision move the due date along with the
     * emission date.
     */
    private void cambiarDiasVencimiento(int diasVto)
    {
        //cambia el vencimiento de la nota de crédito actual, sin centrarse en 
        //la condición de pago
        
        documento.dueDays = diasVto;
        documento.dueDate = UtilFechas.sumarDias(documento.emissionDate, diasVto);
        txtVencimiento.setText(""+documento.dueDate);
    }
    
    /**
     * Converts the picked date into a day offset from emission. A negative offset is rejected with
     * a warning and nothing changes; zero (due on the emission date) is accepted.
     */
    private void elegirVencimiento(ActionEvent e) 
    {
        //cambiar fecha de vencimiento
        
        VObtFecha form = new VObtFecha(this, true, 
                                            documento.dueDate);
        
        if (form.get() == null) {
            return;
        }
        
        //actualizo vencimiento de la factura y conds. de pago
        int diasVto = UtilFechas.getDiasDif(form.get(), 
                                            documento.emissionDate);
        
        if (diasVto < 0) {
            UtilI.showWarning(this, "La fecha de vencimiento no puede ser "+
                                "anterior a la de emisión");
            return;
        }
        
        cambiarDiasVencimiento(diasVto);
    }
    
    /**
     * After a new emission date, the stored dueDays is applied again, so the gap between emission
     * and due date is kept: a note due 30 days after emission stays due 30 days after the new
     * date.
     */
    private void elegirEmision(ActionEvent e) 
    {
        VObtFecha form = new VObtFecha(this, true, documento.emissionDate);
        
        if (form.get() == null) {
            return;
        }
        
        documento.emissionDate = form.get(); 
        txtEmision.setText(""+documento.emissionDate);
        
        cambiarDiasVencimiento(documento.dueDays);
    }
    
    /**
     * Copies the form back into documento and saves it. Pending edits are committed first so
     * getText returns what the user typed. The free-text fields are written into documento before
     * any check, so a failed check or a declined confirmation leaves them in memory until cancelar
     * reloads. Only a successful save moves the dialog to the final state.
     */
    private void guardar(ActionEvent e) 
    {
        //guardar cambios 
        UtilI.commitEdits(this);
        
        documento.relatedInvoices = txtFacturasRelac.getText();
        documento.purchaseOrder = txtOrdenCompra.getText();
        documento.paymentConditionText = txtCondicionPago.getText();
        documento.attention = txtAtencion.getText();
        documento.comment = txtComentario.getText();
        
        // Errata notes save only their text, which must not be empty; their amounts are not read
        // from the form.
        if (documento.mode == Invoice.MODE_ERRATA) {
            if (txaTextoFe.getText().length() == 0) {
                UtilI.showWarning(this, "Debe indicar el texto de la nota de crédito");
                return;
            }
            
            documento.errataText = Util.formatear(txaTextoFe.getText());
        } else {
            // Each amount is checked with Validador.esLong and a lower bound of 0. The first field
            // that fails shows its message and stops the save, before any amount is written into
            // documento.
            if (!Validador.esLong(txtDescuentoGlobal.getText(), 0L)) {
                UtilI.showError(this, "Ingrese un valor de descuento no negativo.");
                return;
            }

            if (!Validador.esLong(txtRecargoGlobal.getText(), 0L)) {
                UtilI.showError(this, "Ingrese un valor de recargo no negativo.");
                return;
            }

            if (!Validador.esLong(txtExento.getText(), 0L)) {
                UtilI.showError(this, "Ingrese un valor exento no negativo.");
                return;
            }

            if (!Validador.esLong(txtExento.getText(), 0L)) {
                UtilI.showError(this, "Ingrese un valor exento no negativo.");
                return;
            }

            if (!Validador.esLong(txtNeto.getText(), 0L)) {
                UtilI.showError(this, "Ingrese un valor neto no negativo.");
                return;
            }

            if (!Validador.esLong(txtIva.getText(), 0L)) {
                UtilI.showError(this, "Ingrese un valor de IVA no negativo.");
                return;
            }

            if (!Validador.esLong(txtImpuestos.getText(), 0L)) {
                UtilI.showError(this, "Ingrese un valor de impuestos adicionales no negativo.");
                return;
            }

            if (!Validador.esLong(txtTotal.getText(), 0L)) {
                UtilI.showError(this, "Ingrese un valor total no negativo.");
                return;
            }

            // Amounts are cleaned with Util.cleanNumber before BigDecimal parsing. The
            // non-recoverable VAT field is never made editable, and is read back with
            // Util.getLong.
            documento.totals.globalDiscount = new BigDecimal(Util.cleanNumber(txtDescuentoGlobal.getText()));
            documento.totals.globalSurcharge = new BigDecimal(Util.cleanNumber(txtRecargoGlobal.getText()));

            documento.totals.exempt = new BigDecimal(Util.cleanNumber(txtExento.getText()));
            documento.totals.net = new BigDecimal(Util.cleanNumber(txtNeto.getText()));
            documento.totals.vat = new BigDecimal(Util.cleanNumber(txtIva.getText()));
            documento.totals.nonRecoverableVat = Util.getLong(txtIvaNoRec.getText());
            documento.totals.additionalTaxes = new BigDecimal(Util.cleanNumber(txtImpuestos.getText()));
            documento.totals.total = new BigDecimal(Util.cleanNumber(txtTotal.getText()));

            // Declining leaves the dialog in the editing state, but the parsed amounts are already
            // stored in documento.
            if (!UtilI.confirm(this, "¿Los totales están correctos?")) {
                return;
            }
        }
        
        try {
            // The same save call is used for errata and non-errata notes.
            AppContext.DataAccess.saveInvoice(AppContext.Session, documento);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        estado = DOC_FINAL;
        actualizarBotones();
    }
    
    /**
     * Discards in-memory edits by reloading the note from the data layer under its current key.
     * The state becomes final whatever buscarNota returns; if the reload fails, documento keeps
     * the edited values.
     */
    private void cancelar(ActionEvent e)
    {
        //cancelar cambios 
        buscarNota(documento.number, documento.type, documento.supplierId);
        estado = DOC_FINAL;
        actualizarBotones();
    }
    
    /**
     * Only switches the state. No copy of documento is taken, so cancelar depends on reloading
     * from the data layer.
     */
    private void modificar(ActionEvent e) 
    {
        //modificando 
        estado = DOC_EDICION;
        actualizarBotones();
    }
    
    /**
     * Asks for a note through CreditNoteDialog2 and loads it. A number of -1 means the search was
     * cancelled. The state becomes final only when the load succeeds, so a failed search keeps the
     * previous document and state.
     */
    private void buscar(ActionEvent e)
    {
        //buscar 
        
        if (UtilI.versionEvaluacion) {
            UtilI.showWarning(this, "En versión de evaluación no puede revisar este documento");
            return;
        }
        
        CreditNoteDialog2 form = new CreditNoteDialog2(this, true);
        if (form.getNumber() == -1) {
            return;
        }
        
        if (!buscarNota(form.getNumber(), form.getDocType(), form.getSelectedId())) {
            return;
        }
        
        estado = DOC_FINAL;
        actualizarBotones();
    }
    
    /**
     * Reachable only in the editing state with permission 3, as set in actualizarBotones. It
     * stores the chosen branch id and shows its name.
     */
    private void elegirSucursal(ActionEvent e)
    {
        //elegir sucursal de la nota de crédito actual
        SeleccionSucursalDialog sucursalPickerFrame = new SeleccionSucursalDialog(this, true);
        if (sucursalPickerFrame.obtenerSucursal() == null) {
            return;
        }
        Sucursal s = (Sucursal) sucursalPickerFrame.obtenerSucursal();
        
        documento.branchId = s.id;
        txtSucursal.setText(s.nombre);
    }
    
    /**
     * Assigns one cost center to the document through setCostCenter, refreshes the cost-center
     * text, and moves focus to the comment field.
     */
    private void elegirCentroCosto(ActionEvent e)
    {
        //elegir centro de costo
        CostCenterDialog2 form = new CostCenterDialog2(this, true);
        if (form.getResult() == null) {
            return;
        }
        CostCenter c = (CostCenter) form.getResult();
        
        documento.setCostCenter(c.id);

        mostrarCentrosCosto();
        txtComentario.requestFocus();
    }
    
    /**
     * Opens the multi cost-center editor on documento.getCostCenterLines(). Each returned line is
     * written back to documento.lines at the same index, so the result must list the lines in the
     * order of documento.lines. updateCostCenters then runs before the text is refreshed. A null
     * result leaves everything unchanged.
     */
    private void imputarCentrosCosto(ActionEvent e) 
    {
        //imputaciones contables 
        MultiCostCenterDialog form = new MultiCostCenterDialog(this, true, 
                                                documento.getCostCenterLines(), true);
        
        if (form.getResult() == null) {
            return;
        }
        
        //actualizo los centros de costo
        for (int i1=0; i1<form.getResult().size(); i1++) {
            DocumentLine l = (DocumentLine) form.getResult().get(i1);
            documento.lines.set(i1, l);
        }
        
        documento.updateCostCenters();
        
        mostrarCentrosCosto();
        actualizarBotones();
    }
}
