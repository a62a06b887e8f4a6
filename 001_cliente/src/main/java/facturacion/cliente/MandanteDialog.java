/*
 * Lets a user look up, add, edit and delete one mandante in a tabbed Swing dialog that listens to
 * its own buttons, fields, table and window. The mandante data covers RUT, contact data,
 * commercial conditions and electronic-invoicing settings. The mode field drives everything: the
 * handlers that change state load or clear the working Mandante through loadMandante, set mode,
 * and then call refreshControls, which enables or locks the controls for that mode and applies
 * permission checks. guardar validates the form, copies it into the working Mandante and inserts
 * or updates it through AppContext.DataAccess. In quick mode the dialog opens straight into entry
 * and closes itself once entry ends, leaving the saved or matched mandante in getResult.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Employee;
import facturacion.ent.Mandante;
import facturacion.ent.MandanteRecord;
import reutil.Comuna;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Acts as its own ActionListener, FocusListener, MouseListener and WindowListener. initComponents
 * registers this dialog on the buttons, on txtRut and txtDireccion, on the documents table and on
 * the window. The handler methods then route each event by comparing getSource() against those
 * fields.
 */
public class MandanteDialog extends javax.swing.JDialog implements ActionListener, FocusListener, MouseListener, WindowListener {

    // nothing loaded
    private static final int MODE_BROWSE = 1;
    // a stored mandante is shown
    private static final int MODE_MODIFY = 2;
    // a new mandante is being entered
    private static final int MODE_ADD = 3;
    // the shown mandante is being edited
    private static final int MODE_SAVE = 4;

    /**
     * Current dialog state, one of the MODE_ constants. Every handler that changes it calls
     * refreshControls right after, since that is the only place where control enablement is
     * recomputed.
     */
    private int mode;
    /**
     * Working copy of the shown mandante. seleccionarComuna and seleccionarVendedor write comunaId
     * and vendedorId straight into it, and guardar copies the rest of the form in before saving.
     * loadMandante replaces it, which drops those pending values.
     */
    private Mandante mandante;
    /**
     * Set only by the JDialog constructor. When true, the dialog starts in MODE_ADD and
     * refreshControls disposes it as soon as mode is anything else.
     */
    private boolean quickSearch=false;
    /**
     * Holds the mandante after a successful save, or after buscarPorRut finds an existing RUT
     * during entry. It stays null otherwise, for example when a quick-mode entry is cancelled.
     */
    private Object result;
    /**
     * Headers used each time loadMandante resets the documents table to empty; its three entries
     * line up with the three values in columnPct.
     */
    private static String[] columnNames= {"Doc.", "Fecha", "Número"};
    /**
     * Report rows behind tablaUltimosDocs from the last successful load. onUltimoDocClick reads
     * values from it by table row index, so it has to stay in step with what the table shows.
     */
    private Informe documentos;
    
    /**
     * Opens on the given mandante id. With quickSearch true, the loaded record is immediately
     * replaced by a blank entry form.
     */
    public MandanteDialog(JDialog parent, boolean modal, int id, boolean quickSearch) {
        super(parent, modal);
        this.quickSearch=quickSearch;
        initialize(id);
    }
    
    /**
     * Opens with no mandante loaded, in MODE_BROWSE, with quick mode off.
     */
    public MandanteDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initialize(-1);
    }
    
    /**
     * Shared constructor body. It builds the components first, because every later step touches
     * fields that initComponents creates. Then it checks permissions, loads the record and sets
     * the starting mode before showing the window.
     */
    private void initialize(int id) {
        initComponents();
        // The debt, locales and departments entries are hidden. refreshControls still toggles
        // their buttons' enabled state, which has no visible effect while they are hidden.
        btnDeuda.setVisible(false);
        lblDeudaMandante.setVisible(false);
        // Permissions
        if (!Permiso.ok(1802) && !Permiso.ok(1804)) {
            UtilI.showMessage(this, "No tiene permiso para ver datos de mandantes");
            dispose();
            return;
        }
        btnLocales.setVisible(false);
        lblLocales.setVisible(false);
        btnDepartamentos.setVisible(false);
        lblDepartamentos.setVisible(false);
        // An id of -1 gives a blank form, and a positive id fetches the stored record.
        loadMandante(id);
        // In quick mode, agregar clears the record just loaded and switches to MODE_ADD, so the id
        // only has a lasting effect outside quick mode.
        if( quickSearch) {
            agregar(null);
        } else {
            // Any positive id counts as a stored record; zero or a negative id other than -1 still
            // goes through the fetch but starts in MODE_BROWSE.
            if( id>0 )
                mode=MODE_MODIFY;
            else
                mode=MODE_BROWSE;
            refreshControls();
        }
        // Shown only after mode and controls are configured, including the quick-mode entry set up
        // by agregar.
        UtilI.showWindow(this);
    }
    
    /**
     * Recomputes the enabled and editable state of the controls from mode, then narrows it by
     * permissions. Data fields are editable only in MODE_ADD and MODE_SAVE. Search and add work
     * only in MODE_BROWSE and MODE_MODIFY. Modify, delete and the sub-dialog buttons work only in
     * MODE_MODIFY.
     */
    private void refreshControls() {
        // quick mode: close as soon as the new mandante is no longer being entered
        if( quickSearch && mode!=MODE_ADD) {
            setVisible(false);
            dispose();
            return;
        }
        // Buscar and Agregar are off during entry and editing, so switching to another record is
        // only possible once Guardar or Cancelar has left MODE_ADD or MODE_SAVE.
        btnBuscar.setEnabled(mode==MODE_MODIFY || mode==MODE_BROWSE);
        btnAgregar.setEnabled(mode==MODE_MODIFY || mode==MODE_BROWSE);
        btnCancelar.setEnabled(mode==MODE_ADD || mode==MODE_SAVE);
        btnModificar.setEnabled(mode==MODE_MODIFY);
        btnGuardar.setEnabled(mode==MODE_ADD || mode==MODE_SAVE);
        btnEliminar.setEnabled(mode==MODE_MODIFY);
        btnComuna.setEnabled(mode==MODE_ADD || mode==MODE_SAVE);
        chkActivo.setEnabled(mode==MODE_ADD || mode==MODE_SAVE);
        txtRut.setEditable(mode==MODE_ADD || mode==MODE_SAVE);
        txtNombreCorto.setEditable(mode==MODE_ADD || mode==MODE_SAVE);
        txtNombre.setEditable(mode==MODE_ADD || mode==MODE_SAVE);
        txtGiro.setEditable(mode==MODE_ADD || mode==MODE_SAVE);
        txtDireccion.setEditable(mode==MODE_ADD || mode==MODE_SAVE);
        txtFono1.setEditable(mode==MODE_ADD || mode==MODE_SAVE);
        txtFono2.setEditable(mode==MODE_ADD || mode==MODE_SAVE);
        txtFax.setEditable(mode==MODE_ADD || mode==MODE_SAVE);
        txtCelular.setEditable(mode==MODE_ADD || mode==MODE_SAVE);
        txtContacto.setEditable(mode==MODE_ADD || mode==MODE_SAVE);
        txtEmail.setEditable(mode==MODE_ADD || mode==MODE_SAVE);
        txtCodigo.setEditable(mode==MODE_ADD || mode==MODE_SAVE);
        txtObservaciones.setEditable(mode==MODE_ADD || mode==MODE_SAVE);
        btnVendedor.setEnabled(mode==MODE_ADD || mode==MODE_SAVE);
        
        txtPublicidadMonto.setEditable(mode==MODE_ADD || mode==MODE_SAVE);
        txtComisionPct.setEditable(mode==MODE_ADD || mode==MODE_SAVE);
        txtFleteMonto.setEditable(mode==MODE_ADD || mode==MODE_SAVE);
        txtGruaMonto.setEditable(mode==MODE_ADD || mode==MODE_SAVE);
        txtPublicidad.setEditable(mode==MODE_ADD || mode==MODE_SAVE);
        txtComision.setEditable(mode==MODE_ADD || mode==MODE_SAVE);
        txtFlete.setEditable(mode==MODE_ADD || mode==MODE_SAVE);
        txtGrua.setEditable(mode==MODE_ADD || mode==MODE_SAVE);
        
        // These buttons open sub-dialogs keyed by mandante.id. They are enabled only while a
        // stored record is shown and not being edited.
        btnDepartamentos.setEnabled(mode==MODE_MODIFY);
        btnLocales.setEnabled(mode==MODE_MODIFY);
        btnSucursales.setEnabled(mode==MODE_MODIFY);
        btnDeuda.setEnabled(mode==MODE_MODIFY);
        
        // Each radio button is enabled only when it matches the stored tipoFacturador (1 mercado,
        // 2 portal, 0 no), so the selection cannot be moved to another type in any mode. This line
        // reads mandante, which must already be set.
        rbPortal.setEnabled(mandante.tipoFacturador==2);
        rbMercado.setEnabled(mandante.tipoFacturador==1);
        rbNo.setEnabled(mandante.tipoFacturador==0);
        // The exchange e-mail is displayed but never typed here; after an insert, guardar takes it
        // from the record returned by the data layer.
        txtEmailXml.setEditable(false);
        txtEmailPdf.setEditable(mode==MODE_ADD || mode==MODE_SAVE);
        chkIncluirPdf.setEnabled(mode==MODE_ADD || mode==MODE_SAVE);
        
        // Permission checks run last so they override the mode-based settings above. Code 1802
        // alone governs add, modify and delete. Either 1802 or 1804 allows search. Code 1205
        // governs the debt button.
        if( !Permiso.ok(1802) && !Permiso.ok(1804))
            btnBuscar.setEnabled(false);
        if( !Permiso.ok(1802)){
            btnAgregar.setEnabled(false);
            btnModificar.setEnabled(false);
            btnEliminar.setEnabled(false);
        }
        if( !Permiso.ok(1205))
            btnDeuda.setEnabled(false);
    }
    
    /**
     * Fills the form from the mandante with the given id, or clears it for -1. Loading a record
     * takes four data calls: the record, the commune name, the seller name and the recent
     * documents. Any failure shows the error and returns, leaving the fields after that point as
     * they were.
     */
    private void loadMandante(int id) {
        if( id==-1 ) {
            // A fresh Mandante replaces the working copy, so commune and seller ids chosen for a
            // previous record are dropped.
            mandante=new Mandante();
            UtilI.clearFields(this, true);
            chkActivo.setSelected(false);
            chkIncluirPdf.setSelected(false);
            // Replacing the model empties the table. documentos keeps its old rows, but with no
            // rows shown, getSelectedRow returns -1 and no double-click reaches them.
            tablaUltimosDocs.setModel(new javax.swing.table.DefaultTableModel(columnNames, 0));
            return;
        }
        // retrieve mandante data
        try {
            // On failure, mandante keeps its previous value and no field has been changed yet.
            mandante=AppContext.DataAccess.getMandante(AppContext.Session, id);
        }catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // An inactivo of 0 means active: 0 gives a checked box and any other value an unchecked
        // one. guardar writes it back as 0 or 1.
        chkActivo.setSelected( mandante.inactivo==0 );
        txtRut.setText(mandante.rut);
        txtCodigo.setText(mandante.code);
        txtNombre.setText(mandante.name);
        txtNombreCorto.setText(mandante.shortName);
        txtDireccion.setText(mandante.address);
        try {
            // The record holds only ids for commune and seller, so their display names come from
            // separate lookups. The picker methods later update the id and the text together.
            String comuna=AppContext.DataAccess.getCommuneName(AppContext.Session, mandante.comunaId);
            txtComuna.setText(comuna);
        }catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        txtFono1.setText(mandante.fono1);
        txtFono2.setText(mandante.fono2);
        txtFax.setText(mandante.fax);
        txtCelular.setText(mandante.celular);
        txtContacto.setText(mandante.contacto);
        txtEmail.setText(mandante.email);
        txtGiro.setText(mandante.giro);
        try {
            String nombreVendedor=AppContext.DataAccess.getEmployeeName(AppContext.Session, mandante.vendedorId);
            txtVendedor.setText(nombreVendedor);
        }catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        txtObservaciones.setText(Util.toDisplayText(mandante.observaciones));
        // 1 selects mercado, 2 selects portal, and any other value selects No; guardar maps the
        // buttons back to 1, 2 and 0.
        if( mandante.tipoFacturador==1 )
            rbMercado.setSelected(true);
        else if( mandante.tipoFacturador==2 )
            rbPortal.setSelected(true);
        else
            rbNo.setSelected(true);
        txtEmailXml.setText( mandante.emailIntercambio );
        txtEmailPdf.setText( mandante.emailPdf );
        chkIncluirPdf.setSelected( mandante.incluirPdf==1 );
        // A zero amount is shown as a blank field, and guardar reads a blank field back as
        // BigDecimal.ZERO, so the value survives a load-save round trip. Because compareTo ignores
        // scale, a stored 0.00 is also shown blank. For example, comision 0 appears empty and
        // saves as 0, while 12.5 is written through setDecimal.
        txtPublicidadMonto.setText("");
        if( mandante.publicidad.compareTo(BigDecimal.ZERO)!=0 )
            UtilI.setDecimal(txtPublicidadMonto, mandante.publicidad);
        txtComisionPct.setText("");
        if( mandante.comision.compareTo(BigDecimal.ZERO)!=0 )
            UtilI.setDecimal(txtComisionPct, mandante.comision);
        txtFleteMonto.setText("");
        if( mandante.flete.compareTo(BigDecimal.ZERO)!=0 )
            UtilI.setDecimal(txtFleteMonto, mandante.flete);
        txtGruaMonto.setText("");
        if( mandante.grua.compareTo(BigDecimal.ZERO)!=0 )
            UtilI.setDecimal(txtGruaMonto, mandante.grua);
        txtPublicidad.setText(Util.toDisplayText(mandante.condicionPublicidad));
        txtComision.setText(Util.toDisplayText(mandante.condicionComision));
        txtFlete.setText(Util.toDisplayText(mandante.condicionFlete));
        txtGrua.setText(Util.toDisplayText(mandante.condicionGrua));

        // set the last documents
        try {
            // Report 15 is queried with the mandante id, and its rows feed both the table and the
            // double-click handler.
            documentos=AppContext.ReportService.getReportData(AppContext.Session, 15, mandante.id);
        }catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // One value per column of columnNames; the three add up to 100.
        int []columnPct={ 30, 35, 35 };
        UtilI.fillTable(tablaUltimosDocs, columnPct, documentos);
    }
    
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Creates every component before any of them is configured, then lays them out on
        // absolute-positioned panels across three tabs and registers this dialog as their
        // listener.
        grupoFacturacion = new javax.swing.ButtonGroup();
        panelPrincipal = new javax.swing.JPanel();
        panelBotones = new javax.swing.JPanel();
        btnBuscar = new javax.swing.JButton();
        btnEliminar = new javax.swing.JButton();
        btnAgregar = new javax.swing.JButton();
        btnModificar = new javax.swing.JButton();
        btnGuardar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        tabs = new javax.swing.JTabbedPane();
        panelDatos = new javax.swing.JPanel();
        panelUltimosDocs = new javax.swing.JPanel();
        scrollUltimosDocs = new javax.swing.JScrollPane();
        tablaUltimosDocs = new javax.swing.JTable();
        panelConsultas = new javax.swing.JPanel();
        lblSucursales = new javax.swing.JLabel();
        btnLocales = new javax.swing.JButton();
        lblLocales = new javax.swing.JLabel();
        btnSucursales = new javax.swing.JButton();
        btnDeuda = new javax.swing.JButton();
        lblDeudaMandante = new javax.swing.JLabel();
        btnDepartamentos = new javax.swing.JButton();
        lblDepartamentos = new javax.swing.JLabel();
        panelDatosMandante = new javax.swing.JPanel();
        lblRut = new javax.swing.JLabel();
        txtRut = new javax.swing.JTextField();
        lblCodigo = new javax.swing.JLabel();
        txtCodigo = new javax.swing.JTextField();
        scrollObservaciones = new javax.swing.JScrollPane();
        txtObservaciones = new javax.swing.JTextArea();
        lblObservaciones = new javax.swing.JLabel();
        chkActivo = new javax.swing.JCheckBox();
        lblNombre = new javax.swing.JLabel();
        txtNombre = new javax.swing.JTextField();
        lblNombreCorto = new javax.swing.JLabel();
        txtNombreCorto = new javax.swing.JTextField();
        lblGiro = new javax.swing.JLabel();
        txtGiro = new javax.swing.JTextField();
        lblDireccion = new javax.swing.JLabel();
        txtDireccion = new javax.swing.JTextField();
        lblComuna = new javax.swing.JLabel();
        txtComuna = new javax.swing.JTextField();
        btnComuna = new javax.swing.JButton();
        lblFono1 = new javax.swing.JLabel();
        txtFono1 = new javax.swing.JTextField();
        lblFono2 = new javax.swing.JLabel();
        txtFono2 = new javax.swing.JTextField();
        lblCelular = new javax.swing.JLabel();
        txtCelular = new javax.swing.JTextField();
        txtFax = new javax.swing.JTextField();
        lblFax = new javax.swing.JLabel();
        lblContacto = new javax.swing.JLabel();
        txtContacto = new javax.swing.JTextField();
        txtEmail = new javax.swing.JTextField();
        lblEmail = new javax.swing.JLabel();
        lblVendedor = new javax.swing.JLabel();
        txtVendedor = new javax.swing.JTextField();
        btnVendedor = new javax.swing.JButton();
        panelCondiciones = new javax.swing.JPanel();
        lblPublicidad = new javax.swing.JLabel();
        lblComision = new javax.swing.JLabel();
        lblFlete = new javax.swing.JLabel();
        lblGrua = new javax.swing.JLabel();
        lblGruaExterna = new javax.swing.JLabel();
        scrollGrua = new javax.swing.JScrollPane();
        txtGrua = new javax.swing.JTextArea();
        scrollPublicidad = new javax.swing.JScrollPane();
        txtPublicidad = new javax.swing.JTextArea();
        scrollComision = new javax.swing.JScrollPane();
        txtComision = new javax.swing.JTextArea();
        scrollFlete = new javax.swing.JScrollPane();
        txtFlete = new javax.swing.JTextArea();
        txtPublicidadMonto = new javax.swing.JTextField();
        txtComisionPct = new javax.swing.JTextField();
        txtFleteMonto = new javax.swing.JTextField();
        txtGruaMonto = new javax.swing.JTextField();
        lblPorcentaje = new javax.swing.JLabel();
        lblMonedaPublicidad = new javax.swing.JLabel();
        lblMonedaFlete = new javax.swing.JLabel();
        lblMonedaGrua = new javax.swing.JLabel();
        panelContactos = new javax.swing.JPanel();
        txtEmailXml = new javax.swing.JTextField();
        lblEmailPdf = new javax.swing.JLabel();
        lblEmailXml = new javax.swing.JLabel();
        txtEmailPdf = new javax.swing.JTextField();
        lblFacturadorElectronico = new javax.swing.JLabel();
        panelTipoFacturacion = new javax.swing.JPanel();
        rbPortal = new javax.swing.JRadioButton();
        rbMercado = new javax.swing.JRadioButton();
        rbNo = new javax.swing.JRadioButton();
        lblAyudaCorreos = new javax.swing.JLabel();
        chkIncluirPdf = new javax.swing.JCheckBox();
        panelAyudaFe = new javax.swing.JPanel();
        scrollAyudaFe = new javax.swing.JScrollPane();
        txtAyudaFe = new javax.swing.JTextArea();
        
        // Closing the window disposes it here and also runs cerrar through windowClosing. Nothing
        // is saved, and result keeps whatever was last set.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Datos de Mandantes");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());
        panelPrincipal.setLayout(new AbsoluteLayout());
        panelBotones.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        panelBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 12, 0));
        btnBuscar.setText("Buscar");
        btnBuscar.addActionListener(this);
        panelBotones.add(btnBuscar);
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
        panelPrincipal.add(panelBotones, new AbsoluteConstraints(9, 459, 693, 36));
        panelDatos.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        panelDatos.setLayout(new AbsoluteLayout());
        panelUltimosDocs.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Últimos Documentos Tributarios", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11), new java.awt.Color(0, 0, 255)));
        panelUltimosDocs.setLayout(new java.awt.BorderLayout());
        // This two-column model is temporary; loadMandante installs a three-column model built
        // from columnNames whenever it clears the form.
        tablaUltimosDocs.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                
            },
            new String [] {
                "Fecha", "Número"
            }
        ));
        // Clicks on the table reach mouseClicked, which opens a document on a double click.
        tablaUltimosDocs.addMouseListener(this);
        scrollUltimosDocs.setViewportView(tablaUltimosDocs);
        panelUltimosDocs.add(scrollUltimosDocs, java.awt.BorderLayout.CENTER);
        panelDatos.add(panelUltimosDocs, new AbsoluteConstraints(486, 9, 230, 252));
        panelConsultas.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        panelConsultas.setLayout(new AbsoluteLayout());
        lblSucursales.setText("Ver/Definir Sucursales");
        panelConsultas.add(lblSucursales, new AbsoluteConstraints(72, 45, -1, -1));
        btnLocales.setText("...");
        btnLocales.addActionListener(this);
        panelConsultas.add(btnLocales, new AbsoluteConstraints(18, 72, -1, -1));
        lblLocales.setText("Ver/Definir Locales");
        panelConsultas.add(lblLocales, new AbsoluteConstraints(72, 72, -1, -1));
        btnSucursales.setText("...");
        btnSucursales.addActionListener(this);
        panelConsultas.add(btnSucursales, new AbsoluteConstraints(18, 45, -1, -1));
        btnDeuda.setText("...");
        btnDeuda.addActionListener(this);
        panelConsultas.add(btnDeuda, new AbsoluteConstraints(18, 18, -1, -1));
        lblDeudaMandante.setText("Ver Deuda con Mandante");
        panelConsultas.add(lblDeudaMandante, new AbsoluteConstraints(72, 18, -1, -1));
        btnDepartamentos.setText("...");
        btnDepartamentos.addActionListener(this);
        panelConsultas.add(btnDepartamentos, new AbsoluteConstraints(18, 99, -1, -1));
        lblDepartamentos.setText("Ver/Definir Departamentos");
        panelConsultas.add(lblDepartamentos, new AbsoluteConstraints(72, 99, -1, -1));
        panelDatos.add(panelConsultas, new AbsoluteConstraints(486, 270, 230, 135));
        panelDatosMandante.setLayout(new AbsoluteLayout());
        lblRut.setText("RUT");
        panelDatosMandante.add(lblRut, new AbsoluteConstraints(18, 18, -1, -1));
        txtRut.setToolTipText("Ingrese el RUT completo.");
        // Pressing Enter in the RUT field and leaving the field both run buscarPorRut, so an
        // existing RUT is detected whichever way the user moves on.
        txtRut.addActionListener(this);
        txtRut.addFocusListener(this);
        panelDatosMandante.add(txtRut, new AbsoluteConstraints(99, 18, 100, -1));
        lblCodigo.setText("Código");
        panelDatosMandante.add(lblCodigo, new AbsoluteConstraints(216, 18, -1, -1));
        panelDatosMandante.add(txtCodigo, new AbsoluteConstraints(279, 18, 72, -1));
        txtObservaciones.setLineWrap(true);
        scrollObservaciones.setViewportView(txtObservaciones);
        panelDatosMandante.add(scrollObservaciones, new AbsoluteConstraints(99, 315, 324, 81));
        lblObservaciones.setText("Observaciones");
        panelDatosMandante.add(lblObservaciones, new AbsoluteConstraints(18, 315, -1, -1));
        chkActivo.setText("Activo");
        chkActivo.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkActivo.setFocusable(false);
        chkActivo.setMargin(new java.awt.Insets(0, 0, 0, 0));
        panelDatosMandante.add(chkActivo, new AbsoluteConstraints(378, 9, -1, -1));
        lblNombre.setText("Nombre");
        panelDatosMandante.add(lblNombre, new AbsoluteConstraints(18, 45, -1, -1));
        txtNombre.setToolTipText("Ingrese el nombre del mandante, tal como aparecerá en liquidaciones facturas.");
        panelDatosMandante.add(txtNombre, new AbsoluteConstraints(99, 45, 324, -1));
        lblNombreCorto.setText("Nombre corto");
        panelDatosMandante.add(lblNombreCorto, new AbsoluteConstraints(18, 72, -1, -1));
        panelDatosMandante.add(txtNombreCorto, new AbsoluteConstraints(99, 72, 150, -1));
        lblGiro.setText("Giro");
        panelDatosMandante.add(lblGiro, new AbsoluteConstraints(18, 99, -1, -1));
        panelDatosMandante.add(txtGiro, new AbsoluteConstraints(99, 99, 324, -1));
        lblDireccion.setText("Dirección");
        panelDatosMandante.add(lblDireccion, new AbsoluteConstraints(18, 126, -1, -1));
        // Pressing Enter in the address field opens the commune picker, but only while btnComuna
        // is enabled.
        txtDireccion.addActionListener(this);
        panelDatosMandante.add(txtDireccion, new AbsoluteConstraints(99, 126, 324, -1));
        lblComuna.setText("Comuna");
        panelDatosMandante.add(lblComuna, new AbsoluteConstraints(18, 153, -1, -1));
        txtComuna.setEditable(false);
        panelDatosMandante.add(txtComuna, new AbsoluteConstraints(99, 153, 144, -1));
        btnComuna.setText("...");
        btnComuna.addActionListener(this);
        panelDatosMandante.add(btnComuna, new AbsoluteConstraints(243, 153, -1, -1));
        lblFono1.setText("Fono 1");
        panelDatosMandante.add(lblFono1, new AbsoluteConstraints(18, 180, -1, -1));
        panelDatosMandante.add(txtFono1, new AbsoluteConstraints(99, 180, 90, -1));
        lblFono2.setText("Fono 2");
        panelDatosMandante.add(lblFono2, new AbsoluteConstraints(207, 180, -1, -1));
        panelDatosMandante.add(txtFono2, new AbsoluteConstraints(270, 180, 90, -1));
        lblCelular.setText("Celular");
        panelDatosMandante.add(lblCelular, new AbsoluteConstraints(207, 207, -1, -1));
        panelDatosMandante.add(txtCelular, new AbsoluteConstraints(270, 207, 90, -1));
        panelDatosMandante.add(txtFax, new AbsoluteConstraints(99, 207, 90, -1));
        lblFax.setText("Fax");
        panelDatosMandante.add(lblFax, new AbsoluteConstraints(18, 207, -1, -1));
        lblContacto.setText("Contacto");
        panelDatosMandante.add(lblContacto, new AbsoluteConstraints(18, 234, -1, -1));
        panelDatosMandante.add(txtContacto, new AbsoluteConstraints(99, 234, 260, -1));
        panelDatosMandante.add(txtEmail, new AbsoluteConstraints(99, 261, 260, -1));
        lblEmail.setText("E-mail");
        panelDatosMandante.add(lblEmail, new AbsoluteConstraints(18, 261, -1, -1));
        lblVendedor.setText("Vendedor");
        panelDatosMandante.add(lblVendedor, new AbsoluteConstraints(18, 288, -1, -1));
        txtVendedor.setEditable(false);
        panelDatosMandante.add(txtVendedor, new AbsoluteConstraints(99, 288, 261, -1));
        btnVendedor.setText("...");
        btnVendedor.addActionListener(this);
        panelDatosMandante.add(btnVendedor, new AbsoluteConstraints(360, 288, -1, -1));
        panelDatos.add(panelDatosMandante, new AbsoluteConstraints(0, 0, 432, 414));
        tabs.addTab("Datos", panelDatos);
        panelCondiciones.setLayout(new AbsoluteLayout());
        lblPublicidad.setText("Publicidad");
        panelCondiciones.add(lblPublicidad, new AbsoluteConstraints(90, 27, -1, -1));
        lblComision.setText("Comisión");
        panelCondiciones.add(lblComision, new AbsoluteConstraints(90, 126, -1, -1));
        lblFlete.setText("Flete");
        panelCondiciones.add(lblFlete, new AbsoluteConstraints(90, 225, -1, -1));
        lblGrua.setText("Grúa Interna");
        panelCondiciones.add(lblGrua, new AbsoluteConstraints(90, 324, -1, -1));
        lblGruaExterna.setText("o Externa");
        panelCondiciones.add(lblGruaExterna, new AbsoluteConstraints(90, 342, -1, -1));
        txtGrua.setColumns(20);
        txtGrua.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
        txtGrua.setLineWrap(true);
        txtGrua.setRows(4);
        scrollGrua.setViewportView(txtGrua);
        panelCondiciones.add(scrollGrua, new AbsoluteConstraints(252, 324, 261, 81));
        txtPublicidad.setColumns(20);
        txtPublicidad.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
        txtPublicidad.setLineWrap(true);
        txtPublicidad.setRows(4);
        scrollPublicidad.setViewportView(txtPublicidad);
        panelCondiciones.add(scrollPublicidad, new AbsoluteConstraints(252, 27, 261, 90));
        txtComision.setColumns(20);
        txtComision.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
        txtComision.setLineWrap(true);
        txtComision.setRows(4);
        scrollComision.setViewportView(txtComision);
        panelCondiciones.add(scrollComision, new AbsoluteConstraints(252, 126, 261, 90));
        txtFlete.setColumns(20);
        txtFlete.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
        txtFlete.setLineWrap(true);
        txtFlete.setRows(4);
        scrollFlete.setViewportView(txtFlete);
        panelCondiciones.add(scrollFlete, new AbsoluteConstraints(252, 225, 261, 90));
        txtPublicidadMonto.setHorizontalAlignment(4);
        panelCondiciones.add(txtPublicidadMonto, new AbsoluteConstraints(180, 27, 54, -1));
        txtComisionPct.setHorizontalAlignment(4);
        panelCondiciones.add(txtComisionPct, new AbsoluteConstraints(180, 126, 54, -1));
        txtFleteMonto.setHorizontalAlignment(4);
        panelCondiciones.add(txtFleteMonto, new AbsoluteConstraints(180, 225, 54, -1));
        txtGruaMonto.setHorizontalAlignment(4);
        panelCondiciones.add(txtGruaMonto, new AbsoluteConstraints(180, 324, 54, -1));
        lblPorcentaje.setText("%");
        panelCondiciones.add(lblPorcentaje, new AbsoluteConstraints(234, 126, -1, -1));
        lblMonedaPublicidad.setText("$");
        panelCondiciones.add(lblMonedaPublicidad, new AbsoluteConstraints(171, 27, -1, -1));
        lblMonedaFlete.setText("$");
        panelCondiciones.add(lblMonedaFlete, new AbsoluteConstraints(171, 225, -1, -1));
        lblMonedaGrua.setText("$");
        panelCondiciones.add(lblMonedaGrua, new AbsoluteConstraints(171, 324, -1, -1));
        tabs.addTab("Condiciones Comerciales", panelCondiciones);
        panelContactos.setLayout(new AbsoluteLayout());
        txtEmailXml.setEditable(false);
        panelContactos.add(txtEmailXml, new AbsoluteConstraints(27, 99, 243, -1));
        lblEmailPdf.setText("E-mail para envío de PDFs");
        panelContactos.add(lblEmailPdf, new AbsoluteConstraints(27, 126, -1, -1));
        lblEmailXml.setText("E-mail intercambio XML");
        panelContactos.add(lblEmailXml, new AbsoluteConstraints(27, 81, -1, -1));
        panelContactos.add(txtEmailPdf, new AbsoluteConstraints(27, 144, 369, -1));
        lblFacturadorElectronico.setText("Es Facturador Electrónico?");
        panelContactos.add(lblFacturadorElectronico, new AbsoluteConstraints(27, 27, -1, -1));
        panelTipoFacturacion.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 2));
        // Grouping makes the three radio buttons mutually exclusive, so guardar finds at most one
        // of them selected.
        grupoFacturacion.add(rbPortal);
        rbPortal.setText("Sí (portal SII)");
        panelTipoFacturacion.add(rbPortal);
        grupoFacturacion.add(rbMercado);
        rbMercado.setText("Sí (de mercado)");
        panelTipoFacturacion.add(rbMercado);
        grupoFacturacion.add(rbNo);
        rbNo.setText("No");
        panelTipoFacturacion.add(rbNo);
        panelContactos.add(panelTipoFacturacion, new AbsoluteConstraints(45, 45, 351, 32));
        lblAyudaCorreos.setText("(puede indicar hasta 3 correos, separe con coma)");
        panelContactos.add(lblAyudaCorreos, new AbsoluteConstraints(27, 164, -1, -1));
        chkIncluirPdf.setText("incluir PDF");
        panelContactos.add(chkIncluirPdf, new AbsoluteConstraints(270, 99, -1, -1));
        panelAyudaFe.setLayout(new java.awt.BorderLayout());
        txtAyudaFe.setColumns(20);
        txtAyudaFe.setEditable(false);
        txtAyudaFe.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
        txtAyudaFe.setLineWrap(true);
        txtAyudaFe.setRows(5);
        txtAyudaFe.setText("Un facturador electrónico debe contar con un \"e-mail de intercambio\" para recibir Documentos Electrónicos. A este e-mail se le envían nuestras facturas electrónicas, guías de despacho y otros, en el formato definido por el SII (archivo XML). Esto es en parte para que el software respectivo que ellos usan pueda procesarlos.\n\nUn receptor manual podría autorizarlo a usted a enviarle los Documentos Electrónicos por e-mail también(incluso reemplazando el envío físico). En este caso de forma que se visualice la factura como en su representación impresa, y se suele hacer en formato PDF.\n\nUn facturador electrónico también podría pedir los archivos PDF, como adicional para su propia gestión.\n\nSi bien parece \"correcto\" enviar siempre los pdf, considere que enviarlos a un facturador electrónico es un poco redundante, y que suelen ser archivos más pesados y las casillas de correo tanto de emisor como receptor se llenarán más rápido.");
        scrollAyudaFe.setViewportView(txtAyudaFe);
        panelAyudaFe.add(scrollAyudaFe, java.awt.BorderLayout.CENTER);
        panelContactos.add(panelAyudaFe, new AbsoluteConstraints(441, 18, 297, 216));
        tabs.addTab("FE, Más Contactos", panelContactos);
        panelPrincipal.add(tabs, new AbsoluteConstraints(0, 0, 756, 450));
        getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 756, 504));
        pack();
    }// </editor-fold>//GEN-END:initComponents
    
    /**
     * Routes each action by the identity of its source. Sources other than the listed components
     * are ignored.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnLocales) {
            openLocales(e);
        }
        else if (e.getSource() == btnSucursales) {
            openSucursales(e);
        }
        else if (e.getSource() == btnDeuda) {
            openDeuda(e);
        }
        else if (e.getSource() == btnDepartamentos) {
            openDepartamentos(e);
        }
        else if (e.getSource() == btnBuscar) {
            buscarMandante(e);
        }
        else if (e.getSource() == btnEliminar) {
            eliminar(e);
        }
        else if (e.getSource() == btnAgregar) {
            agregar(e);
        }
        else if (e.getSource() == btnModificar) {
            modificar(e);
        }
        else if (e.getSource() == btnGuardar) {
            guardar(e);
        }
        else if (e.getSource() == btnCancelar) {
            cancelar(e);
        }
        else if (e.getSource() == txtRut) {
            onRutAction(e);
        }
        else if (e.getSource() == txtDireccion) {
            onDireccionAction(e);
        }
        else if (e.getSource() == btnComuna) {
            seleccionarComuna(e);
        }
        else if (e.getSource() == btnVendedor) {
            seleccionarVendedor(e);
        }
    }
    
    @Override
    public void focusGained(FocusEvent e) {
    }
    
    /**
     * Only txtRut losing focus matters here; it triggers the same RUT lookup as pressing Enter.
     */
    @Override
    public void focusLost(FocusEvent e) {
        if (e.getSource() == txtRut) {
            onRutFocusLost(e);
        }
    }
    
    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == tablaUltimosDocs) {
            onUltimoDocClick(e);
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
    
    @Override
    public void windowActivated(WindowEvent e) {
    }
    
    @Override
    public void windowClosed(WindowEvent e) {
    }
    
    /**
     * The window close button hides and disposes the dialog with no save and no confirmation, so
     * unsaved input is discarded.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        if (e.getSource() == this) cerrar(e);
    }
    
    @Override
    public void windowDeactivated(WindowEvent e) {
    }
    
    @Override
    public void windowDeiconified(WindowEvent e) {
    }
    
    @Override
    public void windowIconified(WindowEvent e) {
    }
    
    @Override
    public void windowOpened(WindowEvent e) {
    }
    
    /**
     * The sub-dialogs receive mandante.id, so they depend on refreshControls keeping their buttons
     * disabled unless a stored mandante is shown.
     */
    private void openDepartamentos(ActionEvent e) {
        new DepartmentDialog(this, true, mandante.id, false);
    }
    
    /**
     * Unlike the other sub-dialogs, this one opens non-modal.
     */
    private void openDeuda(ActionEvent e) {
        new DeudaConsultaDialog2(this, false, mandante.id);
    }
    
    private void onRutAction(ActionEvent e) {
            buscarPorRut();
    }
    
    private void openLocales(ActionEvent e) {
        new LocaleDialog(this, true, mandante.id, false);
    }
    
    /**
     * Acts only on a double click. The value in column 2 of documentos, the Número column of
     * columnNames, and the row's extra value named Tipo are passed to InvoiceHelper.
     */
    private void onUltimoDocClick(MouseEvent e) {
        if( e.getClickCount()!=2 )
            return;
        int row=tablaUltimosDocs.getSelectedRow();
        // A row of -1 means no row is selected, as happens with an empty table after clearing.
        if( row==-1 )
            return;
        InvoiceHelper.openRecordDialog(this, false, ((Integer)documentos.get(row, 2)), ((Integer) documentos.getExtra(row, "Tipo")));
    }
    
    private void onRutFocusLost(FocusEvent e) {
        buscarPorRut();
    }
    
    /**
     * Normalizes the typed RUT through Util.formatRut in every mode, but looks it up only during
     * MODE_ADD.
     */
    private void buscarPorRut() {
        // when entering a new mandante whose RUT already exists, load the existing one
        txtRut.setText(Util.formatRut(txtRut.getText()));
        // Outside entry the lookup is skipped, so changing the RUT of a stored mandante in
        // MODE_SAVE does not load a different record.
        if( mode!=MODE_ADD )
            return;
        Mandante m;
        try {
            m=AppContext.DataAccess.getMandanteByRut(AppContext.Session, txtRut.getText());
        }catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // A null result means no mandante has that RUT, and entry continues with the typed values.
        if(m==null)
            return;
        // The new entry's typed values are replaced by the stored record. result is set so that in
        // quick mode, where refreshControls now closes the dialog, the existing mandante is
        // returned.
        loadMandante(m.id);
        result=mandante;
        mode=MODE_MODIFY;
        refreshControls();
    }
    
    private void openSucursales(ActionEvent e) {
        new MandanteSucursalDialog(this, true, mandante.id, false);
    }
    
    private void onDireccionAction(ActionEvent e) {
        if( btnComuna.isEnabled() )
            seleccionarComuna(null);
    }
    
    /**
     * A null result from the picker leaves the current record and mode unchanged. A chosen
     * mandante is reloaded by id, so every field and the documents table come from a fresh fetch.
     */
    private void buscarMandante(ActionEvent e) {
        MandanteSelectDialog d=new MandanteSelectDialog(this, true);
        if(d.getResult()==null)
            return;
        mandante=(Mandante)d.getResult();
        loadMandante(mandante.id);
        mode=MODE_MODIFY;
        refreshControls();
    }
    
    /**
     * Stores the chosen commune's id on mandante, which guardar checks against 0, and its name in
     * the read-only field. The e parameter is unused, so onDireccionAction passes null. Focus then
     * moves on to the first phone field.
     */
    private void seleccionarComuna(ActionEvent e) {
        CommuneSelectDialog d=new CommuneSelectDialog(this, true);
        if( d.getSelected()==null )
            return;
        Comuna c=(Comuna)d.getSelected();
        mandante.comunaId=c.id;
        txtComuna.setText(c.nombre);
        txtFono1.requestFocus();
    }
    
    /**
     * Starts a new entry: clears the form, defaults Activo to checked and shows "(oficina)" as the
     * seller text. That text is set after the form is cleared, and mandante.vendedorId is not
     * changed here.
     */
    private void agregar(ActionEvent e) {
        loadMandante(-1);
        chkActivo.setSelected(true);
        mode=MODE_ADD;
        refreshControls();
        txtVendedor.setText("(oficina)");
        txtRut.requestFocus();
    }
    
    /**
     * Only unlocks the fields and reloads nothing; cancelar restores the stored values if the
     * editing is abandoned.
     */
    private void modificar(ActionEvent e) {
        mode=MODE_SAVE;
        refreshControls();
    }
    
    /**
     * Deletes the shown mandante after confirmation. On failure the record stays shown in
     * MODE_MODIFY; on success the form is cleared and mode returns to MODE_BROWSE.
     */
    private void eliminar(ActionEvent e) {
        if(!UtilI.confirm(this, "Está seguro de eliminarlo?"))
            return;
        try {
            AppContext.DataAccess.deleteMandante(AppContext.Session, mandante.id);
        }catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadMandante(-1);
        mode=MODE_BROWSE;
        refreshControls();
    }
    
    /**
     * From MODE_SAVE, the stored record is fetched again, which drops the edits, including commune
     * and seller ids already written into mandante. From MODE_ADD, the form is cleared. In quick
     * mode, the switch to MODE_BROWSE makes refreshControls close the dialog with result still
     * null.
     */
    private void cancelar(ActionEvent e) {
        if(mode==MODE_SAVE) {
            loadMandante(mandante.id);
            mode=MODE_MODIFY;
        } else {
            loadMandante(-1);
            mode=MODE_BROWSE;
        }
        refreshControls();
    }
    
    /**
     * Checks the form in a fixed order and stops at the first failure with a warning, usually
     * moving focus to the offending field. It then copies the form into mandante and inserts it in
     * MODE_ADD or updates it otherwise. On success it sets result and returns to MODE_MODIFY,
     * which in quick mode closes the dialog.
     */
    private void guardar(ActionEvent e) {

        UtilI.commitEdits(this);
        // The RUT is normalized before the checks, so validation and the stored value both use the
        // formatted text.
        txtRut.setText(Util.formatRut(txtRut.getText()));
        if( txtRut.getText().length()==0 ) {
            UtilI.showWarning(this, "Debe indicar el RUT");
            txtRut.requestFocus();
            return;
        }
        if( !Validador.esRutConPuntos(txtRut.getText()) ) {
            UtilI.showWarning(this, "El RUT no es correcto");
            txtRut.requestFocus();
            return;
        }
        if( txtCodigo.getText().length()==0 ) {
            UtilI.showWarning(this, "Debe indicar el CÓDIGO");
            txtCodigo.requestFocus();
            return;
        }
        if( txtNombre.getText().length()==0 ) {
            UtilI.showWarning(this, "Debe indicar el NOMBRE");
            txtNombre.requestFocus();
            return;
        }
        if( txtGiro.getText().length()==0 ) {
            UtilI.showWarning(this, "Debe indicar el GIRO");
            txtGiro.requestFocus();
            return;
        }
        if( txtDireccion.getText().length()==0 ) {
            UtilI.showWarning(this, "Debe indicar la DIRECIÓN");
            txtDireccion.requestFocus();
            return;
        }
        // The commune check uses mandante.comunaId rather than the text field, because only a
        // picker selection or a loaded record sets that id.
        if( mandante.comunaId==0 ) {
            UtilI.showWarning(this, "Debe indicar la COMUNA");
            btnComuna.requestFocus();
            return;
        }
        // The e-mail is optional; only a non-empty value has to pass esEmail.
        if( txtEmail.getText().length()!=0 ) {
            if( !Validador.esEmail(txtEmail.getText())) {
                UtilI.showWarning(this, "El E-MAIL no es correcto");
                return;
            }
        }

    //
    // facturación electrónica
    // 
        if( txtEmailPdf.getText().length()>0 && !Validador.sonEmails(txtEmailPdf.getText()) ) {
            // Reached when the PDF e-mail field holds text that sonEmails rejects; the label next
            // to the field allows up to three comma-separated addresses.
            UtilI.showMessage(this, "Indique correctamente el E-mail para envío de PDFs");
            txtEmailPdf.requestFocus();
            return;
        }
        // Starts from 0 and overrides it with 1 for mercado or 2 for portal. For example, with "Sí
        // (portal SII)" selected the stored value is 2.
        mandante.tipoFacturador=0;
        if( rbMercado.isSelected() )
            mandante.tipoFacturador=1;
        else if( rbPortal.isSelected() )
            mandante.tipoFacturador=2;
        // Text fields are copied into mandante before the amount checks below. If an amount check
        // fails, mandante already holds these values, but nothing has been sent to the data layer.
        mandante.emailIntercambio=txtEmailXml.getText();
        mandante.emailPdf=txtEmailPdf.getText();
        mandante.incluirPdf=chkIncluirPdf.isSelected()?1:0;

        // set mandante's rest of data
        mandante.inactivo=0;
        // Activo unchecked stores inactivo 1 and checked stores 0, mirroring loadMandante.
        if (!chkActivo.isSelected()) mandante.inactivo = 1;

        mandante.rut = txtRut.getText();
        mandante.code = txtCodigo.getText();
        mandante.name = txtNombre.getText();
        mandante.shortName = txtNombreCorto.getText();
        mandante.address = txtDireccion.getText();
        mandante.fono1 = txtFono1.getText();
        mandante.fono2 = txtFono2.getText();
        mandante.fax = txtFax.getText();
        mandante.celular = txtCelular.getText();
        mandante.contacto = txtContacto.getText();
        mandante.email = txtEmail.getText();
        mandante.giro = txtGiro.getText();
        mandante.observaciones = Util.formatear(txtObservaciones.getText());
        // All four amounts are reset first, so a blank field saves as zero and a filled field
        // replaces the zero only after its check passes. For example, a blank flete saves 0 even
        // if a nonzero value was loaded earlier and then erased.
        mandante.publicidad = mandante.comision = mandante.flete = mandante.grua = BigDecimal.ZERO;
        if( txtPublicidadMonto.getText().length()!=0 ) {
            // The warning asks for at most two decimals. Flete and grúa use the same esBD call,
            // while comisión uses esPorcentaje.
            if( !Validador.esBD(txtPublicidadMonto.getText(), 0L, true, 2) ) {
                UtilI.showMessage(this, "Ingrese un correcto valor de publicidad. Máximo 2 decimales.");
                return;
            }
            mandante.publicidad=UtilI.getDecimal(txtPublicidadMonto);
        }
        if( txtComisionPct.getText().length()!=0 ) {
            if( !Validador.esPorcentaje(txtComisionPct.getText(), 2, true, true) ) {
                UtilI.showMessage(this, "Ingrese un correcto % de comisión. Máximo 2 decimales.");
                return;
            }
            mandante.comision=UtilI.getDecimal(txtComisionPct);
        }
        if( txtFleteMonto.getText().length()!=0 ) {
            if( !Validador.esBD(txtFleteMonto.getText(), 0L, true, 2) ) {
                UtilI.showMessage(this, "Ingrese un correcto valor de flete. Máximo 2 decimales.");
                return;
            }
            mandante.flete=UtilI.getDecimal(txtFleteMonto);
        }
        if( txtGruaMonto.getText().length()!=0 ) {
            if( !Validador.esBD(txtGruaMonto.getText(), 0L, true, 2) ) {
                UtilI.showMessage(this, "Ingrese un correcto valor de grúa. Máximo 2 decimales.");
                return;
            }
            mandante.grua=UtilI.getDecimal(txtGruaMonto);
        }
        mandante.condicionPublicidad = Util.formatear(txtPublicidad.getText());
        mandante.condicionComision = Util.formatear(txtComision.getText());
        mandante.condicionFlete = Util.formatear(txtFlete.getText());
        mandante.condicionGrua = Util.formatear(txtGrua.getText());
        
        // save changes
        try {
            // MODE_ADD is the only mode that inserts; Guardar is enabled only in MODE_ADD and
            // MODE_SAVE, so any other path here is an update.
            if (mode == MODE_ADD) {
                MandanteRecord m=AppContext.DataAccess.insertMandante(AppContext.Session, mandante);
                // The new id is copied back so that later updates, deletes and the sub-dialogs
                // target the inserted row. tipoFacturador and emailIntercambio are also taken from
                // the returned record.
                mandante.id=m.id;
                mandante.tipoFacturador=m.tipoFacturador;
                mandante.emailIntercambio=m.emailIntercambio;
            } else {
                AppContext.DataAccess.updateMandante(AppContext.Session, mandante);
            }
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Reached only after the data call succeeds. A failure returns above with mode unchanged,
        // so the user can correct the input and press Guardar again.
        result=mandante;
        mode = MODE_MODIFY;
        refreshControls();
    }
    
    /**
     * Returns null unless a save succeeded or buscarPorRut matched an existing RUT; a non-null
     * value is a Mandante.
     */
    public Object getResult() {
        return result;
    }
    
    /**
     * Hides and then disposes the dialog; windowClosing is its only caller.
     */
    private void cerrar(WindowEvent e) {
        this.setVisible(false);
        this.dispose();
    }
    
    /**
     * Like seleccionarComuna, this writes the chosen employee's id directly into mandante and the
     * employee's name into the read-only field. Cancelling the picker changes nothing.
     */
    private void seleccionarVendedor(ActionEvent e) {
        EmployeeSelectDialog d=new EmployeeSelectDialog(this, true);
        if(d.getSelectedEmployee()==null)
            return;
        Employee e2=d.getSelectedEmployee();
        mandante.vendedorId=e2.id;
        txtVendedor.setText(e2.name);
    }
    
    /**
     * The component fields are all created by initComponents and stay null until it runs, which is
     * why initialize calls it before anything else.
     */
    private javax.swing.JButton btnAgregar;
    private javax.swing.JButton btnBuscar;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnComuna;
    private javax.swing.JButton btnDepartamentos;
    private javax.swing.JButton btnEliminar;
    private javax.swing.ButtonGroup grupoFacturacion;
    private javax.swing.JButton btnGuardar;
    private javax.swing.JButton btnLocales;
    private javax.swing.JButton btnModificar;
    private javax.swing.JButton btnSucursales;
    private javax.swing.JButton btnVendedor;
    private javax.swing.JButton btnDeuda;
    private javax.swing.JCheckBox chkActivo;
    private javax.swing.JCheckBox chkIncluirPdf;
    private javax.swing.JLabel lblNombre;
    private javax.swing.JLabel lblFono2;
    private javax.swing.JLabel lblObservaciones;
    private javax.swing.JLabel lblEmail;
    private javax.swing.JLabel lblContacto;
    private javax.swing.JLabel lblNombreCorto;
    private javax.swing.JLabel lblSucursales;
    private javax.swing.JLabel lblPublicidad;
    private javax.swing.JLabel lblComision;
    private javax.swing.JLabel lblFono1;
    private javax.swing.JLabel lblFlete;
    private javax.swing.JLabel lblGrua;
    private javax.swing.JLabel lblGruaExterna;
    private javax.swing.JLabel lblMonedaPublicidad;
    private javax.swing.JLabel lblPorcentaje;
    private javax.swing.JLabel lblMonedaFlete;
    private javax.swing.JLabel lblMonedaGrua;
    private javax.swing.JLabel lblVendedor;
    private javax.swing.JLabel lblRut;
    private javax.swing.JLabel lblEmailPdf;
    private javax.swing.JLabel lblFacturadorElectronico;
    private javax.swing.JLabel lblEmailXml;
    private javax.swing.JLabel lblGiro;
    private javax.swing.JLabel lblAyudaCorreos;
    private javax.swing.JLabel lblCelular;
    private javax.swing.JLabel lblDireccion;
    private javax.swing.JLabel lblComuna;
    private javax.swing.JLabel lblFax;
    private javax.swing.JPanel panelDatos;
    private javax.swing.JPanel panelAyudaFe;
    private javax.swing.JPanel panelPrincipal;
    private javax.swing.JPanel panelUltimosDocs;
    private javax.swing.JPanel panelConsultas;
    private javax.swing.JPanel panelBotones;
    private javax.swing.JPanel panelCondiciones;
    private javax.swing.JPanel panelDatosMandante;
    private javax.swing.JPanel panelTipoFacturacion;
    private javax.swing.JScrollPane scrollObservaciones;
    private javax.swing.JScrollPane scrollAyudaFe;
    private javax.swing.JScrollPane scrollUltimosDocs;
    private javax.swing.JScrollPane scrollGrua;
    private javax.swing.JScrollPane scrollPublicidad;
    private javax.swing.JScrollPane scrollComision;
    private javax.swing.JScrollPane scrollFlete;
    private javax.swing.JTabbedPane tabs;
    private javax.swing.JTextArea txtAyudaFe;
    private javax.swing.JLabel lblCodigo;
    private javax.swing.JLabel lblDepartamentos;
    private javax.swing.JLabel lblLocales;
    private javax.swing.JLabel lblDeudaMandante;
    private javax.swing.JPanel panelContactos;
    private javax.swing.JRadioButton rbMercado;
    private javax.swing.JRadioButton rbPortal;
    private javax.swing.JRadioButton rbNo;
    private javax.swing.JTable tablaUltimosDocs;
    private javax.swing.JTextField txtContacto;
    private javax.swing.JTextField txtCelular;
    private javax.swing.JTextField txtCodigo;
    private javax.swing.JTextField txtComuna;
    private javax.swing.JTextArea txtObservaciones;
    private javax.swing.JTextField txtDireccion;
    private javax.swing.JTextField txtEmail;
    private javax.swing.JTextField txtEmailXml;
    private javax.swing.JTextField txtEmailPdf;
    private javax.swing.JTextField txtFax;
    private javax.swing.JTextField txtFono1;
    private javax.swing.JTextField txtFono2;
    private javax.swing.JTextField txtGiro;
    private javax.swing.JTextField txtNombre;
    private javax.swing.JTextField txtNombreCorto;
    private javax.swing.JTextArea txtComision;
    private javax.swing.JTextArea txtFlete;
    private javax.swing.JTextArea txtGrua;
    private javax.swing.JTextArea txtPublicidad;
    private javax.swing.JTextField txtRut;
    private javax.swing.JTextField txtComisionPct;
    private javax.swing.JTextField txtFleteMonto;
    private javax.swing.JTextField txtGruaMonto;
    private javax.swing.JTextField txtPublicidadMonto;
    private javax.swing.JTextField txtVendedor;
    
}
