/*
 * A Swing dialog for viewing, creating, editing and deleting special purchase documents of the DIN
 * and SRF types. One Invoice held in documento is the in-memory record. The loaders copy a stored
 * document into the text fields, the pickers write their choices straight into it, and guardar
 * copies the amount fields back before inserting or updating through AppContext.DataAccess. An
 * integer mode (1 empty, 2 viewing, 3 new, 4 editing) is the only state machine. Every handler
 * that changes it ends by calling actualizarEstado, which derives each button's enabled state,
 * each field's editability and each type-specific field's visibility from the mode and the
 * document type.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.Supplier2;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.Util;
import reutil.UtilI;

/**
 * Edicion de un Documento.
 */
public class DocumentEditDialog extends JDialog implements ActionListener, MouseListener {
    
    /**
     * The single record every handler reads and writes. cargarDocumento replaces it (with a new
     * Invoice when clearing), and abrirDatosLibro replaces only its bookData.
     */
    private Invoice documento;
    private int modo; //1=sin documento, 2=consulta, 3=nuevo, 4=edición
    
    /**
     * Creates new form DocumentEditDialog
     */
    public DocumentEditDialog(JFrame parent, boolean modal, int modo) {
        // This constructor starts in mode 1. Only the modo parameter decides whether it switches
        // straight into new-document entry; the parameter shadows the field, so the test below
        // reads the argument, not this.modo.
        super(parent, modal);
        
        this.documento = new Invoice();
        this.modo = 1;
        
        // initComponents must run before anything touches the label and field references, because
        // it is where they are created.
        initComponents();

        // oculta los campos del impuesto ley 18.211
        lblImpLey.setVisible(false);
        lblSignoImpLey.setVisible(false);
        txtImpLey.setVisible(false);

        // Comportamiento de la ventana
        if ( modo == 3 ) {
            // nuevo clears the form, zero-fills the amounts and moves to mode 3, which also runs
            // actualizarEstado. Any other modo value leaves an empty form in mode 1.
            nuevo(null);
        } else {
            actualizarEstado();
        }
        
        UtilI.showWindow(this);
    }
    
    /**
     * Creates new form DocumentEditDialog
     */
    public DocumentEditDialog(javax.swing.JDialog parent, boolean modal, long noDoc, int idRutProv, int tipoDoc) {
        // Looks a document up by its number, supplier id and type instead of by database id.
        super(parent, modal);

        this.documento = new Invoice();
        this.modo = 1;
        
        initComponents();
        
        // oculta los campos del impuesto ley 18.211
        lblImpLey.setVisible(false);
        lblSignoImpLey.setVisible(false);
        txtImpLey.setVisible(false);
        
        try {
            // A result of zero or less means no match. The dialog then stays in mode 1 with an
            // empty form, and Agregar stays available.
            int idDoc = AppContext.DataAccess.findDocumentId(AppContext.Session, noDoc, idRutProv, tipoDoc);
            if ( idDoc > 0 ) {
                // If loading fails, the dialog is disposed and returned from before it is shown.
                // cargarDocumento has already reported any exception.
                if ( !cargarDocumento(idDoc) ) {
                    this.dispose();
                    return;
                }
                this.modo = 2;
            }
        } catch (Exception ex) {
            // Any lookup exception is shown to the user, and the dialog closes without being
            // displayed.
            UtilI.showError(this, ex);
            this.dispose();
            return;
        }
        
        actualizarEstado();
        
        UtilI.showWindow(this);
    }

    /**
     * Creates new form DocumentEditDialog
     */
    public DocumentEditDialog(javax.swing.JDialog parent, boolean modal, int idDoc) {
        // Opens a known document by its database id directly in viewing mode (2).
        super(parent, modal);

        this.documento = new Invoice();
        this.modo = 1;
        
        initComponents();
        
        // oculta los campos del impuesto ley 18.211
        lblImpLey.setVisible(false);
        lblSignoImpLey.setVisible(false);
        txtImpLey.setVisible(false);
        
        // When the id yields no document or the load throws, the dialog is disposed before it is
        // ever shown.
        if ( !cargarDocumento(idDoc) ) {
            this.dispose();
            return;
        }
        this.modo = 2;
        
        actualizarEstado();
        
        UtilI.showWindow(this);
    }

    /**
     * Recomputes all widget states from modo and documento.documentType. Every mode or type change
     * must end with a call here, or the buttons and fields fall out of step with the mode.
     */
    private void actualizarEstado() {

        // labels señaladoras según tipo de documento
        lblNotaDin.setVisible( (modo==3||modo==4) && (documento.documentType == DocumentTypes.DIN) );
        // The FOB and total-IVA hints show for DIN in every mode. The hint about the number format
        // shows only while the number can be typed (modes 3 and 4).
        lblNotaFob.setVisible( documento.documentType == DocumentTypes.DIN );
        lblNotaIvaTotal.setVisible( documento.documentType == DocumentTypes.DIN );
        // The link to the extra book data shows only in viewing mode, so that dialog opens only
        // for a loaded or just-saved document.
        lblDatosLibro.setVisible(modo==2);

        // SRF documents carry the law-18.211 tax and a rate instead of IVA. These three lines and
        // the three after the next comment are mutually exclusive, so exactly one of the two
        // groups is visible.
        lblImpLey.setVisible( documento.documentType == DocumentTypes.SRF );
        lblSignoImpLey.setVisible( documento.documentType == DocumentTypes.SRF );
        txtImpLey.setVisible( documento.documentType == DocumentTypes.SRF );
        lblTasa.setVisible( documento.documentType == DocumentTypes.SRF );
        lblPorcentaje.setVisible( documento.documentType == DocumentTypes.SRF );
        txtTasa.setVisible( documento.documentType == DocumentTypes.SRF );
        
        // Any non-SRF type, including an unset type (0), shows the IVA row.
        lblIva.setVisible( documento.documentType != DocumentTypes.SRF );
        lblSignoIva.setVisible( documento.documentType != DocumentTypes.SRF );
        txtIva.setVisible( documento.documentType != DocumentTypes.SRF );

        // Agregar is allowed from the empty and viewing modes. Eliminar and Modificar need a
        // loaded document (mode 2). Guardar and Cancelar work only during entry or editing.
        btnEliminar.setEnabled( modo == 2 );
        btnAgregar.setEnabled( modo == 2 || modo == 1 );
        btnModificar.setEnabled( modo == 2 );
        btnGuardar.setEnabled( modo == 3 || modo == 4 );
        btnCancelar.setEnabled( modo == 3 || modo == 4 );
        // The type and the accounting period can be picked only for a new document. In mode 4 the
        // period can still be filled in automatically by seleccionarFecha when it is unset.
        btnTipoDoc.setEnabled( modo == 3 );
        txtNumero.setEditable(modo == 3 || modo == 4);
        btnFecha.setEnabled( modo == 3 || modo == 4 );
        btnProveedor.setEnabled( modo == 3 || modo == 4 );
        btnPeriodo.setEnabled( modo == 3 ); 
        
        // Campos del discriminador
        txtExento.setEditable( modo == 3 || modo == 4 );
        txtNeto.setEditable( modo == 3 || modo == 4 );
        txtIva.setEditable( modo == 3 || modo == 4 );
        txtImpLey.setEditable( modo == 3 || modo == 4 );
        txtTotal.setEditable( modo == 3 || modo == 4 );
        txtTasa.setEditable( modo == 3 || modo == 4 );
        
    }
    
    // Carga los datos de un documento a los campos; -1 limpia el formulario
    private boolean cargarDocumento(int idDoc) {
        
        // Returns true on success. An id of -1 is a reset: it installs a fresh Invoice and clears
        // the fields through UtilI.clearFields. It does not call cargarDatosLibro, which is why
        // nuevo fills the amount fields itself.
        if ( idDoc == -1 ) {
            documento = new Invoice();
            UtilI.clearFields(this, true);
            return true;
        }
        
        // The supplier name is collected before documento is touched, so a failed lookup leaves
        // the current record and its fields as they were.
        String sProveedor = "";
        Invoice doc = null;
        
        try {
            
            // If either catalog lookup below throws, the error is shown and false is returned. The
            // period text may already have been written by then.
            doc = AppContext.DataAccess.getFactura(AppContext.Session, idDoc);
            
            if ( doc != null )  {
                sProveedor = AppContext.CatalogService.getSupplierName(AppContext.Session, doc.supplierId);
                AccountingPeriod per = AppContext.CatalogService.getAccountingPeriod(AppContext.Session, doc.accountingPeriodId);
                txtPerContable.setText("" + per);
            }
            
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        
        // A missing document is reported only through the false return value, with no message. The
        // callers dispose the dialog or ignore the result.
        if ( doc == null ) {
            return false;
        }
        
        // carga a campos de texto
        documento = doc;

        // The number, type name, date and supplier are written here. The amounts and the rest of
        // bookData are written by cargarDatosLibro.
        txtNumero.setText("" + doc.number);
        txtTipoDoc.setText(DocumentTypes.getName(doc.documentType));
        txtFecha.setText("" + doc.issueDate);
        txtProveedor.setText(sProveedor);

        cargarDatosLibro();

        return true;
    }
    
    // Carga datos de libro
    private void cargarDatosLibro() {
        // longValue drops any fraction, so a stored 1234.56 shows as 1234. guardar reads these
        // fields back, so saving keeps only the integer part. The BigDecimal fields are
        // dereferenced directly and must be non-null.
        txtExento.setText("" + documento.bookData.exemptAmount.longValue());
        txtNeto.setText("" + documento.bookData.netAmount.longValue());
        txtIva.setText("" + documento.bookData.vatAmount.longValue());
        txtImpLey.setText("" + documento.bookData.lawTaxAmount.longValue());
        txtTotal.setText("" + documento.bookData.totalAmount.longValue());
        // Only the rate is formatted through Util.getCifraConPuntos. The amounts are shown as
        // plain digits so that Validador.esLong and Long.parseLong can read them back.
        txtTasa.setText("" + Util.getCifraConPuntos(documento.bookData.taxRate));
        // txtIvaNoRec and txtImpuestos are read-only. They change only through this method, after
        // the book-data dialog or a load.
        txtIvaNoRec.setText("" + documento.bookData.nonRecoverableVat);		
        txtImpuestos.setText("" + documento.bookData.otherTaxes.longValue());				
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Builds the form with absolute positioning. Labels sit at x=18, $ signs at 108 and fields
        // at 117, and rows step by 27 pixels. The dialog itself receives every action and the
        // book-data link's mouse events, and routes them by source.
        panelPrincipal = new javax.swing.JPanel();
        lblNumero = new javax.swing.JLabel();
        txtNumero = new javax.swing.JTextField();
        lblFecha = new javax.swing.JLabel();
        txtFecha = new javax.swing.JTextField();
        btnFecha = new javax.swing.JButton();
        lblTipoDoc = new javax.swing.JLabel();
        txtTipoDoc = new javax.swing.JTextField();
        btnTipoDoc = new javax.swing.JButton();
        lblProveedor = new javax.swing.JLabel();
        txtProveedor = new javax.swing.JTextField();
        btnProveedor = new javax.swing.JButton();
        lblExento = new javax.swing.JLabel();
        txtExento = new javax.swing.JTextField();
        txtNeto = new javax.swing.JTextField();
        txtIva = new javax.swing.JTextField();
        txtTotal = new javax.swing.JTextField();
        lblNeto = new javax.swing.JLabel();
        lblIva = new javax.swing.JLabel();
        lblTotal = new javax.swing.JLabel();
        panelBotones = new javax.swing.JPanel();
        btnAgregar = new javax.swing.JButton();
        btnGuardar = new javax.swing.JButton();
        btnModificar = new javax.swing.JButton();
        btnEliminar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        lblSignoExento = new javax.swing.JLabel();
        lblSignoNeto = new javax.swing.JLabel();
        lblSignoIva = new javax.swing.JLabel();
        lblSignoTotal = new javax.swing.JLabel();
        lblPerContable = new javax.swing.JLabel();
        txtPerContable = new javax.swing.JTextField();
        btnPeriodo = new javax.swing.JButton();
        lblImpLey = new javax.swing.JLabel();
        lblSignoImpLey = new javax.swing.JLabel();
        txtImpLey = new javax.swing.JTextField();
        lblTasa = new javax.swing.JLabel();
        txtTasa = new javax.swing.JTextField();
        lblPorcentaje = new javax.swing.JLabel();
        lblIvaNoRec = new javax.swing.JLabel();
        lblSignoIvaNoRec = new javax.swing.JLabel();
        txtIvaNoRec = new javax.swing.JTextField();
        lblImpuestos = new javax.swing.JLabel();
        lblSignoImpuestos = new javax.swing.JLabel();
        txtImpuestos = new javax.swing.JTextField();
        lblDatosLibro = new javax.swing.JLabel();
        lblNotaDin = new javax.swing.JLabel();
        lblNotaIvaTotal = new javax.swing.JLabel();
        lblNotaFob = new javax.swing.JLabel();
        lblNota = new javax.swing.JLabel();

        // Closing the window disposes the dialog without saving any pending edits.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Documentos especiales de compra (DIN y SRF)");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelPrincipal.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblNumero.setText("Número");
        panelPrincipal.add(lblNumero, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        txtNumero.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtNumero.addActionListener(this);
        panelPrincipal.add(txtNumero, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 27, 90, -1));

        lblFecha.setText("Fecha Emisión");
        panelPrincipal.add(lblFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        // The date cannot be typed. It changes only through the calendar opened by btnFecha or by
        // Enter in txtNumero.
        txtFecha.setEditable(false);
        txtFecha.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelPrincipal.add(txtFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 54, 90, -1));

        btnFecha.setText("...");
        btnFecha.addActionListener(this);
        panelPrincipal.add(btnFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 54, -1, -1));

        lblTipoDoc.setText("Tipo Doc");
        panelPrincipal.add(lblTipoDoc, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 108, -1, -1));

        txtTipoDoc.setEditable(false);
        panelPrincipal.add(txtTipoDoc, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 108, 252, -1));

        btnTipoDoc.setText("...");
        btnTipoDoc.addActionListener(this);
        panelPrincipal.add(btnTipoDoc, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 108, -1, -1));

        lblProveedor.setText("Proveedor");
        panelPrincipal.add(lblProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 135, -1, -1));

        txtProveedor.setEditable(false);
        panelPrincipal.add(txtProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 135, 252, -1));

        btnProveedor.setText("...");
        btnProveedor.addActionListener(this);
        panelPrincipal.add(btnProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 135, -1, -1));

        lblExento.setText("Exento");
        panelPrincipal.add(lblExento, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 162, -1, -1));

        txtExento.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtExento.addActionListener(this);
        panelPrincipal.add(txtExento, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 162, 81, -1));

        txtNeto.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtNeto.addActionListener(this);
        panelPrincipal.add(txtNeto, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 189, 81, -1));

        txtIva.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtIva.addActionListener(this);
        panelPrincipal.add(txtIva, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 216, 81, -1));

        txtTotal.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // txtTotal has no action listener, so pressing Enter in it does nothing. It changes
        // through typing or recalcularTotal.
        panelPrincipal.add(txtTotal, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 324, 81, -1));

        lblNeto.setText("Neto");
        panelPrincipal.add(lblNeto, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 189, -1, -1));

        lblIva.setText("IVA");
        panelPrincipal.add(lblIva, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 216, -1, -1));

        lblTotal.setText("Total");
        panelPrincipal.add(lblTotal, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 324, -1, -1));

        panelBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 0));

        btnEliminar.setText("Eliminar");
        btnEliminar.addActionListener(this);
        panelBotones.add(btnEliminar);

        btnAgregar.setText("Agregar");
        btnAgregar.addActionListener(this);
        panelBotones.add(btnAgregar);

        btnModificar.setText("Modificar");
        btnModificar.addActionListener(this);
        panelBotones.add(btnModificar);

        btnGuardar.setText("Guardar");
        btnGuardar.addActionListener(this);
        panelBotones.add(btnGuardar);

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);
        panelBotones.add(btnCancelar);

        // The button bar spans the full 468-pixel width of the form at y=414.
        panelPrincipal.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 414, 468, 36));

        lblSignoExento.setText("$");
        panelPrincipal.add(lblSignoExento, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 162, -1, -1));

        lblSignoNeto.setText("$");
        panelPrincipal.add(lblSignoNeto, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 189, -1, -1));

        lblSignoIva.setText("$");
        panelPrincipal.add(lblSignoIva, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 216, -1, -1));

        lblSignoTotal.setText("$");
        panelPrincipal.add(lblSignoTotal, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 324, -1, -1));

        lblPerContable.setText("Per.Contable");
        panelPrincipal.add(lblPerContable, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, -1, -1));

        txtPerContable.setEditable(false);
        panelPrincipal.add(txtPerContable, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 81, 252, -1));

        btnPeriodo.setText("...");
        btnPeriodo.addActionListener(this);
        panelPrincipal.add(btnPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 81, -1, -1));

        lblImpLey.setText("Imp.ley 18.211");
        panelPrincipal.add(lblImpLey, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 270, -1, -1));

        lblSignoImpLey.setText("$");
        panelPrincipal.add(lblSignoImpLey, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 270, -1, -1));

        txtImpLey.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtImpLey.addActionListener(this);
        panelPrincipal.add(txtImpLey, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 270, 81, -1));

        lblTasa.setText("tasa:");
        panelPrincipal.add(lblTasa, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 270, -1, -1));

        txtTasa.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelPrincipal.add(txtTasa, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 270, 54, -1));

        lblPorcentaje.setText("%");
        panelPrincipal.add(lblPorcentaje, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 270, -1, -1));

        lblIvaNoRec.setText("IVA no rec.");
        panelPrincipal.add(lblIvaNoRec, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 243, -1, -1));

        lblSignoIvaNoRec.setText("$");
        panelPrincipal.add(lblSignoIvaNoRec, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 243, -1, -1));

        // The field is never summed by recalcularTotal. It is only displayed from bookData.
        txtIvaNoRec.setEditable(false);
        txtIvaNoRec.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelPrincipal.add(txtIvaNoRec, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 243, 81, -1));

        lblImpuestos.setText("+ Impuestos");
        panelPrincipal.add(lblImpuestos, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 297, -1, -1));

        lblSignoImpuestos.setText("$");
        panelPrincipal.add(lblSignoImpuestos, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 297, -1, -1));

        // The field is read-only, but its value is added into the total by recalcularTotal.
        txtImpuestos.setEditable(false);
        txtImpuestos.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelPrincipal.add(txtImpuestos, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 297, 81, -1));

        // Made clickable through this dialog's mouseClicked, since a JLabel fires no action
        // events.
        lblDatosLibro.setText("<html><b><u>+datos para libro</u></b></html>");
        lblDatosLibro.addMouseListener(this);
        panelPrincipal.add(lblDatosLibro, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 324, -1, -1));

        lblNotaDin.setText("(en DIN no incluya el -X)");
        panelPrincipal.add(lblNotaDin, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 27, -1, -1));

        lblNotaIvaTotal.setText("(IVA Total)");
        panelPrincipal.add(lblNotaIvaTotal, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 216, -1, -1));

        lblNotaFob.setText("(FOB de especies + Ad Valorem) (*)");
        panelPrincipal.add(lblNotaFob, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 189, -1, -1));

        lblNota.setText("(*) No incluye flete ni seguros, no importa que no cuadre con el IVA");
        panelPrincipal.add(lblNota, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 369, -1, -1));

        getContentPane().add(panelPrincipal, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 468, 450));

        pack();
    }

    /**
     * Invocado cuando ocurre un evento
     * 
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // The handlers are dispatched by identity comparison with the event source. A new control
        // registered with addActionListener(this) needs its own branch here, or its events are
        // dropped silently.
        if ( e.getSource() == txtNumero ) {
            onFechaAction(e);
        } 
        else if ( e.getSource() == btnFecha ) {
            seleccionarFecha(e);
        }
        else if ( e.getSource() == btnTipoDoc ) {
            seleccionarTipoDoc(e);
        }
        else if ( e.getSource() == btnProveedor ) {
            seleccionarProveedor(e);
        }
        else if ( e.getSource() == txtExento ) {
            onExentoEnter(e);
        }
        else if ( e.getSource() == txtNeto ) {
            onNetoEnter(e);
        }
        else if ( e.getSource() == txtIva ) {
            onIvaEnter(e);
        }
        else if ( e.getSource() == btnEliminar ) {
            eliminar(e);
        }
        else if ( e.getSource() == btnAgregar ) {
            nuevo(e);
        }
        else if ( e.getSource() == btnModificar ) {
            modificar(e);
        }
        else if ( e.getSource() == btnGuardar ) {
            guardar(e);
        }
        else if ( e.getSource() == btnCancelar ) {
            cancelar(e);
        }
        else if ( e.getSource() == btnPeriodo ) {
            seleccionarPeriodo(e);
        }
        else if ( e.getSource() == txtImpLey ) {
            onImpLeyEnter(e);
        }
        
    }

    /**
     * Invocado cuando ocurre un evento de mouse
     * 
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        
        // Only the book-data label registers this listener, so other sources are ignored.
        if ( e.getSource() == lblDatosLibro ) {
            abrirDatosLibro(e);
        }
        
    }
    
    // Enter en el número abre el calendario de fecha
    private void onFechaAction(ActionEvent e) {
        // The null event is accepted because seleccionarFecha never reads its argument.
        seleccionarFecha(null);
    }
    
    /**
     * Muestra calendario para seleccionar una fecha
     * 
     */
    private void seleccionarFecha(ActionEvent e) {
        
        // The calendar is seeded with the current date, which may be null for a new document. A
        // null result from get() means no date was chosen, and everything is left unchanged.
        VObtFecha d = new VObtFecha(this, true, documento.issueDate);
        
        if ( d.get() == null ) {
            return;
        }
        
        documento.issueDate = d.get();
        txtFecha.setText("" + documento.issueDate);
        
        // si no se ha definido período contable, se busca (y asigna) periodo
        if ( documento.accountingPeriodId == 0 ) {
            // The period is derived from the date only while none is assigned (id 0). Changing the
            // date later does not move a period that was already set. When no period matches, none
            // is assigned.
            try {
                AccountingPeriod p = AppContext.CatalogService.findAccountingPeriod(AppContext.Session, documento.issueDate);
                if ( p != null ) {
                    documento.accountingPeriodId = p.id;
                    txtPerContable.setText("" + p);
                }
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        }
        
    }
    
    /**
     * Guarda los datos del documento a la base de datos
     * 
     */
    private void guardar(ActionEvent e) {
        
        // Pending edits are committed before any field text is read, so the checks below see the
        // latest input.
        UtilI.commitEdits(this);

        // verificacion de campos necesarios
        
        if ( txtNumero.getText().length() == 0 ) {
            UtilI.showMessage(this, "Ingrese el NÚMERO de documento.");
            txtNumero.requestFocus();
            return;
        }
        
        // The number is checked with Validador.esInt before any parsing.
        if ( !Validador.esInt(txtNumero.getText(), 1) ) {
            UtilI.showMessage(this, "Ingrese un NÚMERO de documento correcto. Máximo 10 dígitos.");
            txtNumero.requestFocus();
            return;
        }
        
        // The date, type and supplier are checked on documento itself, because they are set only
        // by their pickers and never read from text.
        if ( documento.issueDate == null ) {
            UtilI.showMessage(this, "Ingrese la FECHA de EMISIÓN.");
            return;
        }
        
        if ( documento.documentType == 0 ) {
            UtilI.showMessage(this, "Indique el TIPO de documento.");
            return;
        }
        
        if ( documento.supplierId == 0 ) {
            UtilI.showMessage(this, "Indique el proveedor.");
            return;
        }
        
        // Parsing happens only after the two checks above have passed the text. parseInt throws
        // NumberFormatException on anything else.
        documento.number = Integer.parseInt(txtNumero.getText());
        
        // los campos de monto que faltan se aseguran en cero 
        documento.bookData.exemptAmount = documento.bookData.netAmount = documento.bookData.vatAmount =
                documento.bookData.lawTaxAmount = documento.bookData.totalAmount = documento.bookData.taxRate =
                BigDecimal.ZERO;
        // The amount hidden for the current type is forced to "0", so it passes validation and
        // adds nothing. SRF zeroes IVA; DIN zeroes the law tax and uses
        // DocumentTypes.DEFAULT_TAX_RATE.
        if ( documento.documentType == DocumentTypes.SRF ) {
            txtIva.setText("0");
        } else {
            txtImpLey.setText("0");
            documento.bookData.taxRate = DocumentTypes.DEFAULT_TAX_RATE; 
        }

        // Every amount must pass Validador.esLong. On the first failure a warning is shown and the
        // method returns, leaving modo unchanged. bookData has already been zeroed above by then.
        if ( !Validador.esLong(txtExento.getText(), 0L) ) {
            UtilI.showWarning(this, "Ingrese una cantidad entera válida en el total exento");
            return;
        }
        if ( !Validador.esLong(txtNeto.getText(), 0L) ) {
            UtilI.showWarning(this, "Ingrese una cantidad entera válida en el total neto");
            return;
        }
        if ( !Validador.esLong(txtIva.getText(), 0L) ) {
            UtilI.showWarning(this, "Ingrese una cantidad entera válida en el total de IVA");
            return;
        }
        if ( !Validador.esLong(txtImpLey.getText(), 0L) ) {
            UtilI.showWarning(this, "Ingrese una cantidad entera válida en el total de impuesto Ley 18.211");
            return;
        }
        if ( !Validador.esLong(txtTotal.getText(), 0L) ) {
            UtilI.showWarning(this, "Ingrese una cantidad entera válida en el total");
            return;
        }
        // Only SRF takes the rate from the form, with at most two decimals. For DIN, txtTasa is
        // ignored.
        if ( documento.documentType == DocumentTypes.SRF ) {
            if ( !Validador.esBD(txtTasa.getText(), 0L, false, 2) ) {
                UtilI.showWarning(this, "Ingrese una tasa de impuesto válida. Máximo 2 decimales");
                txtTasa.requestFocus();
                return;
            }
            documento.bookData.taxRate = Util.toBigDecimal(txtTasa.getText());
        }
        
        // The amounts are rebuilt from the field text through Util.cleanNumber. The other parts of
        // bookData, such as non-recoverable VAT and other taxes, keep whatever the load or the
        // book-data dialog put there.
        documento.bookData.exemptAmount = new BigDecimal(Util.cleanNumber(txtExento.getText()));
        documento.bookData.netAmount = new BigDecimal(Util.cleanNumber(txtNeto.getText()));
        documento.bookData.vatAmount = new BigDecimal(Util.cleanNumber(txtIva.getText()));
        documento.bookData.lawTaxAmount = new BigDecimal(Util.cleanNumber(txtImpLey.getText()));
        documento.bookData.totalAmount = new BigDecimal(Util.cleanNumber(txtTotal.getText()));
        
        try {
            // A new document receives the id returned by the insert. That id is what cancelar,
            // eliminar and a later update use. Mode 4 updates the existing row.
            if ( modo == 3 ) {
                documento.id = AppContext.DataAccess.insertDocument(AppContext.Session, documento);
            } else {
                AppContext.DataAccess.updateDocument(AppContext.Session, documento);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        // The dialog reaches viewing mode only after a successful write. On an exception it stays
        // in entry or edit mode, with the same field contents, so the user can retry.
        modo = 2;
        actualizarEstado();
        
    }
    
    /**
     * Acciona los campos para ingresar un nuevo documento
     * 
     */
    private void nuevo(ActionEvent e) {
        
        // Resets documento and the fields, then writes "0" into each amount so that validation and
        // recalcularTotal start from numbers instead of blanks.
        cargarDocumento(-1);
        txtExento.setText("0");
        txtNeto.setText("0");
        txtIva.setText("0");
        txtImpLey.setText("0");
        txtTotal.setText("0");
        txtIvaNoRec.setText("0");
        txtImpuestos.setText("0");
        
        // Mode 3 makes guardar insert rather than update, and opens the type and period pickers.
        modo = 3;
        actualizarEstado();
        txtNumero.requestFocus();
        
    }
    
    /**
     * Selecciono Proveedor
     * 
     */
    private void seleccionarProveedor(ActionEvent e) {
        
        // A null selection leaves the supplier unchanged. Otherwise the result is cast to
        // Supplier2, and its id and name are used.
        SupplierSelectDialog d = new SupplierSelectDialog(this, true);
        if ( d.getSelected() == null ) {
            return;
        }
        
        Supplier2 p = (Supplier2) d.getSelected();
        this.documento.supplierId = p.id;
        txtProveedor.setText(p.name);
        
        actualizarEstado();
        
    }

    /**
     * Selecciono Tipo de Documento
     * 
     */
    private void seleccionarTipoDoc(ActionEvent e) {
        
        // Muestra lista de tipos válidos
        DocumentTypeChooser d = new DocumentTypeChooser(this, true, new int[] { DocumentTypes.DIN, DocumentTypes.SRF });
        // -1 means no type was chosen. Only DIN and SRF are offered.
        if ( d.getSelectedId() == -1 ) {
            return;
        }
        
        // Changing the type switches between the IVA row and the law-tax and rate rows in
        // actualizarEstado.
        documento.documentType = d.getSelectedId();
        txtTipoDoc.setText(DocumentTypes.getName(documento.documentType));
        
        actualizarEstado();
        
    }
    
    /**
     * Permitir que se modifiquen los campos
     * 
     */
    private void modificar(ActionEvent e) {
        
        // Editing reuses the loaded documento in place. Nothing is copied, so cancelar must reload
        // from storage to undo the changes.
        modo = 4;
        actualizarEstado();
        
    }
    
    /**
     * Cancela la acción de ingreso/edicion
     * 
     */
    private void cancelar(ActionEvent e) {

        // A canceled new document goes back to an empty form in mode 1.
        if ( modo == 3 ) { // no había documento previo
            cargarDocumento(-1);
            modo = 1;
        } else {
            // In edit mode the document is reloaded by its id, discarding unsaved field edits and
            // unsaved book-data changes. The boolean result is ignored, so the mode becomes 2 even
            // if the reload fails.
            cargarDocumento(documento.id);
            modo = 2;
        }
        
        actualizarEstado();
        
    }
    
    /**
     * Selecciona el período contable
     * 
     */
    private void seleccionarPeriodo(ActionEvent e) {
        
        // Closing the picker without a choice returns null and keeps the current period.
        AccountingPeriodPicker d = new AccountingPeriodPicker(this, true);
        
        // salio sin selecciona
        if ( d.getSelected() == null ) {
            return;
        }
        
        AccountingPeriod p = (AccountingPeriod) d.getSelected();
        // Only the id is stored on the document. The text shows the period's toString.
        documento.accountingPeriodId = p.id;
        txtPerContable.setText("" + p);
    }
    
    /**
     * Elimina los datos del documento seleccionado
     * 
     */
    private void eliminar(ActionEvent e) {

        // Nothing is deleted unless the user confirms.
        if ( !UtilI.confirm(this, "Está seguro de eliminar?") ) {
            return;
        }

        try {
            // The delete uses documento.id. When it throws, the error is shown and the document
            // stays loaded in mode 2.
            AppContext.DataAccess.deleteDocument(AppContext.Session, documento.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        // After a successful delete the form is cleared and the dialog returns to mode 1, so only
        // Agregar remains enabled.
        cargarDocumento(-1);
        modo = 1;
        
        actualizarEstado();
        
    }
    
    /**
     * Al presionar Enter en el impuesto Ley 18.211 (sin acción)
     * 
     */
    private void onImpLeyEnter(ActionEvent e) {
    }
    
    /**
     * Muestra campos adicionales para completar informacion para el libro
     * 
     */
    private void abrirDatosLibro(MouseEvent e) {
        
        // El dialogo inicializa con los datos que ya existen en este documento
        PurchaseBookExtraDialog d = new PurchaseBookExtraDialog(this, true, documento);
        
        // salio sin modificar
        if ( d.getPurchaseRecord() == null ) {
            // A null record means the dialog was left without changes, so documento is not
            // touched.
            return;
        }
        
        // modifica datos de documento que contienen datos adicionales para libro
        documento.bookData = d.getPurchaseRecord();
        // The new record lives only in documento. It reaches storage only through Modificar
        // followed by Guardar; cancelar after Modificar reloads and drops it.
        cargarDatosLibro(); // actualiza campos con los nuevos valores
        actualizarEstado();
        
    }
    
    /**
     * Calcula el total automaticamente
     * 
     */
    private void onIvaEnter(ActionEvent e) {
        
        // The auto-total runs only while the amounts are editable. An invalid IVA value skips the
        // recalculation and leaves the total as it was.
        if ( modo != 3 && modo != 4 ) {
            return;
        }
        
        if ( !Validador.esLong(txtIva.getText(), 0L) ) {
            return;
        }
        
        recalcularTotal();
        
    }

    /**
     * Recalcula el total automaticamente
     * 
     */
    private void onExentoEnter(ActionEvent e) {
        
        // The exempt amount is not validated here. recalcularTotal counts an unparsable value as
        // zero.
        if ( modo != 3 && modo != 4 ) {
            return;
        }
        recalcularTotal();
        
    }
    
    /**
     * Recalcula el total automaticamente
     * 
     */
    private void onNetoEnter(ActionEvent e) {
        
        // As with IVA, a neto value that fails Validador.esLong leaves the total untouched.
        if ( modo != 3 && modo != 4 ) {
            return;
        }
        
        if ( !Validador.esLong(txtNeto.getText(), 0L) ) {
            return;
        }

        recalcularTotal();
    }
    
    // Recalcula el total en base a los demás montos.
    private void recalcularTotal() {
        
        // Each addend counts as zero unless Validador.esLong accepts its text. For example, exento
        // 100, neto 1000, iva 190, law tax 0 and impuestos 50 give a total of 1340.
        long exento = 0;
        if ( Validador.esLong(txtExento.getText(), 0L) ) { 
            exento = Long.parseLong(txtExento.getText());
        }
        long iva = 0;
        if ( Validador.esLong(txtIva.getText(), 0L) ) { 
            iva = Long.parseLong(txtIva.getText());
        }
        long neto = 0;
        if ( Validador.esLong(txtNeto.getText(), 0L) ) { 
            neto = Long.parseLong(txtNeto.getText());
        }
        // Here tasa holds the law-18.211 amount from txtImpLey, not the rate in txtTasa.
        long tasa = 0;
        long impuestos = 0;
        if ( Validador.esLong(txtImpLey.getText(), 0L) ) { 
            tasa = Long.parseLong(txtImpLey.getText());
        }
        if ( Validador.esLong(txtImpuestos.getText(), 0L) ) { 
            impuestos = Long.parseLong(txtImpuestos.getText());
        }
        
        // IVA no recuperable is not part of the sum. The result is written as plain digits, so
        // guardar can validate it as a long.
        long total = exento + neto + iva + tasa + impuestos;
        txtTotal.setText("" + total);
        
    }
    
    /**
     * The other MouseListener methods are required by the interface and do nothing here.
     */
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

    // Variables declaration
    private javax.swing.JButton btnAgregar;
    /**
     * The widget references are created by initComponents and must not be used before it runs.
     */
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnEliminar;
    private javax.swing.JButton btnFecha;
    private javax.swing.JButton btnGuardar;
    private javax.swing.JButton btnModificar;
    private javax.swing.JButton btnPeriodo;
    private javax.swing.JButton btnProveedor;
    private javax.swing.JButton btnTipoDoc;
    private javax.swing.JLabel lblDatosLibro;
    private javax.swing.JLabel lblExento;
    private javax.swing.JLabel lblFecha;
    private javax.swing.JLabel lblImpLey;
    private javax.swing.JLabel lblImpuestos;
    private javax.swing.JLabel lblIva;
    private javax.swing.JLabel lblIvaNoRec;
    private javax.swing.JLabel lblNeto;
    private javax.swing.JLabel lblNota;
    private javax.swing.JLabel lblNotaDin;
    private javax.swing.JLabel lblNotaFob;
    private javax.swing.JLabel lblNotaIvaTotal;
    private javax.swing.JLabel lblNumero;
    private javax.swing.JLabel lblPerContable;
    private javax.swing.JLabel lblPorcentaje;
    private javax.swing.JLabel lblProveedor;
    private javax.swing.JLabel lblSignoExento;
    private javax.swing.JLabel lblSignoImpLey;
    private javax.swing.JLabel lblSignoImpuestos;
    private javax.swing.JLabel lblSignoIva;
    private javax.swing.JLabel lblSignoIvaNoRec;
    private javax.swing.JLabel lblSignoNeto;
    private javax.swing.JLabel lblSignoTotal;
    private javax.swing.JLabel lblTasa;
    private javax.swing.JLabel lblTipoDoc;
    private javax.swing.JLabel lblTotal;
    private javax.swing.JPanel panelBotones;
    private javax.swing.JPanel panelPrincipal;
    private javax.swing.JTextField txtExento;
    private javax.swing.JTextField txtFecha;
    private javax.swing.JTextField txtImpLey;
    private javax.swing.JTextField txtImpuestos;
    private javax.swing.JTextField txtIva;
    private javax.swing.JTextField txtIvaNoRec;
    private javax.swing.JTextField txtNeto;
    private javax.swing.JTextField txtNumero;
    private javax.swing.JTextField txtPerContable;
    private javax.swing.JTextField txtProveedor;
    private javax.swing.JTextField txtTasa;
    private javax.swing.JTextField txtTipoDoc;
    private javax.swing.JTextField txtTotal;
    
}
