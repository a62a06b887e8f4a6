/*
 * Swing dialog for creating, viewing, editing and deleting a fund rendition (Rendicion), together
 * with its supporting documents and its linked requests (Solicitud). The constructors call setup,
 * which builds the components, loads the rendition through cargarRendicion and picks the starting
 * mode. Every button and table click is routed through actionPerformed or mouseClicked to a
 * private handler. Each handler changes the shared rendicion object, the docModel/solModel tables
 * and the modo field, then calls actualizarBotones so the enabled controls match the new mode.
 * Server reads and writes go through AppContext.CatalogService and AppContext.DataAccess, always
 * with AppContext.Session, and each failure is shown with UtilI.showError.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.CentroCosto;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Rendicion;
import facturacion.ent.RendicionDetalle;
import facturacion.ent.Solicitud;
import facturacion.ent.WorkOrder2;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own ActionListener, MouseListener and WindowListener, so each handler must
 * tell sources apart by comparing evt.getSource() with the component fields.
 */
public class FondosRendicionDialog extends JDialog
implements ActionListener, MouseListener, WindowListener {
   
    // 1 = sin rendicion, 2 = consulta, 3 = nueva en edicion, 4 = modificando
    private int modo;
    
    /**
     * Rendition being shown or edited. cargarRendicion replaces it with either a blank object or
     * one fetched from the server, and every handler reads or changes it in place. It stays null
     * only when the very first server load fails.
     */
    private Rendicion rendicion;
    
    /**
     * Table model for tablaDocs. Column 3 holds the amounts, and the per-row extras "Tipo", "Id",
     * "Numero" and "IdProveedor" are read by the document click and remove handlers.
     */
    private Informe docModel;
    /**
     * Table model for tablaSol. Its rows are kept in the same order as rendicion.detalles, and
     * modificarMonto and quitarSolicitud depend on that order.
     */
    private Informe solModel;
    
    /** Creates new form FondosRendicionDialog */
    public FondosRendicionDialog(JFrame f, boolean modal) {
        // Opened from a frame with no rendition id, so setup starts a new blank rendition in mode
        // 3.
        super(f, modal);
        setup(-1);
    }
    
    /**
     * Opened from another dialog to consult an existing rendition by id. If the load fails, setup
     * falls back to the blank mode 1 state.
     */
    public FondosRendicionDialog(JDialog f, boolean modal, int idRendicion) {
        super(f, modal);
        setup(idRendicion);
    }
    
    /**
     * The steps must run in this order: the components must exist before any load writes to them,
     * the load must finish before the null check picks a mode, and actualizarBotones needs both
     * rendicion and modo to be set.
     */
    private void setup(int idRendicion) {
        construirComponentes();
        
        // When work orders are turned off, the work order row is hidden, but
        // rendicion.idOrdenTrabajo is still loaded and saved.
        if (!AppContext.workOrdersEnabled) {
            lblOrdenTrabajo.setVisible(false);
            txtOrden.setVisible(false);
            btnBuscarOrden.setVisible(false);
            btnQuitarOrden.setVisible(false);
        }
        
        // With the requests tab removed, the Observaciones tab sits at index 1, which is why
        // setTitleAt(1, ...) is used throughout the class.
        tabs.remove(panelSolicitudes);
        
        tablaDocs.getSelectionModel().addListSelectionListener(
           new FirstSelectionListener(this));
        
        tablaSol.getSelectionModel().addListSelectionListener(
           new SecondSelectionListener(this));
        
        cargarRendicion(idRendicion);
        
        // For id -1, nuevo resets the rendition again and leaves the dialog in mode 3, so the
        // brief modo = 1 here is overwritten. If the load failed, rendicion is still null, because
        // the field starts null and the exception path returns before assigning it, so the dialog
        // resets to an empty mode 1 view.
        if (idRendicion == -1) {
            modo = 1;
            nuevo(null);
        } else if (rendicion == null) {
            cargarRendicion(-1);
            modo = 1;
        } else {
            modo = 2;
        }
        
        actualizarBotones();
        
        // Runs last, so the window appears only after its data and button states are final.
        UtilI.showWindow(this);
    }
    
    /**
     * Recomputes every control's enabled state from modo, rendicion.idOrdenTrabajo,
     * rendicion.estadoCuadre and the current table selections. It must be called after any change
     * to these. It dereferences rendicion, so rendicion must be non-null.
     */
    final void actualizarBotones() {
        // Header fields and the date button can only be edited while creating (3) or modifying
        // (4). The employee can only be chosen in mode 3, so it is fixed once the rendition
        // exists.
        btnAgregar.setEnabled(modo==2||modo==1);
        btnCancelar.setEnabled(modo==3||modo==4);
        btnModificar.setEnabled(modo==2);
        btnGuardar.setEnabled(modo==3||modo==4);
        btnEliminar.setEnabled(modo==2);
        btnFecha.setEnabled(modo==3||
           modo==4);
        btnBuscarEmpleado.setEnabled(modo==3);
        btnBuscarOrden.setEnabled(modo==3||
           modo==4);
        btnQuitarOrden.setEnabled((modo==3||
           modo==4)&&rendicion.idOrdenTrabajo!=0);
        btnExportar.setEnabled(modo==2);
        
        txtObs.setEditable(modo==3||modo==4);
        
        // Documents are added and removed directly on the server, so these controls are live only
        // in consult mode (2), and only while estadoCuadre is 0.
        rbFactura.setEnabled(modo==2&&rendicion.estadoCuadre==0);
        rbNotaCredito.setEnabled(modo==2&&rendicion.estadoCuadre==0);
        rbNotaDebito.setEnabled(modo==2&&rendicion.estadoCuadre==0);
        rbHonorarios.setEnabled(modo==2&&rendicion.estadoCuadre==0);
        rbBoleta.setEnabled(modo==2&&rendicion.estadoCuadre==0);
        rbVale.setEnabled(modo==2&&rendicion.estadoCuadre==0);
        rbOtro.setEnabled(modo==2&&rendicion.estadoCuadre==0);
        
        btnAgregarDoc.setEnabled(modo==2&&rendicion.estadoCuadre==0);
        btnQuitarDoc.setEnabled(modo==2&&rendicion.estadoCuadre==0&&
           tablaDocs.getSelectedRow()!=-1);
        
        // Request edits change only the local detalles list, so they are enabled in mode 4 only,
        // and Guardar then persists them.
        btnAgregarSol.setEnabled(modo==4);
        btnQuitarSol.setEnabled(modo==4&&
           tablaSol.getSelectedRow()!=-1);
        btnModificarMonto.setEnabled(modo==4&&
           tablaSol.getSelectedRow()!=-1);
        btnCuadrarAuto.setEnabled(modo==4);
        
        // Only renditions with estadoCuadre 1 can be inspected or unreconciled.
        btnDescuadrar.setEnabled(modo==2&&rendicion.estadoCuadre==1);
        btnVerCuadre.setEnabled(modo==2&&rendicion.estadoCuadre==1);
        
        // The permission checks run after the mode rules, so a missing permission always disables
        // these buttons, whatever the mode.
        if (!Permiso.ok(3002)) {
            btnAgregar.setEnabled(false);
            btnEliminar.setEnabled(false);
            btnModificar.setEnabled(false);
            btnAgregarDoc.setEnabled(false);
            btnQuitarDoc.setEnabled(false);
        }
        
        if (!Permiso.ok(3003)) {
            btnDescuadrar.setEnabled(false);
        }
    }
    
    /**
     * For -1, builds a blank Rendicion, clears every field and sets up empty tables. Otherwise it
     * fetches the rendition, the employee's name, its documents and its request rows. Each fetch
     * error shows a message and returns early, leaving the fields already filled in place.
     */
    private void cargarRendicion(int idRendicion) {
        if (idRendicion == -1) {
            rendicion = new Rendicion();
            
            txtFecha.setText("");
            txtFolio.setText("");
            
            txtEmpleado.setText("");
            txtOrden.setText("");
            
            txtTotalDoc.setText("");
            txtTotalSol.setText("");
            txtTotalRend.setText("");
            
            txtObs.setText("");
            
            // Each width array sums to 100 and has one entry per header of its table.
            int[] w1 = {36, 36, 14, 14};
            docModel = new Informe(new String[] {"Tipo Documento",
               "Descripci\u00f3n", "Fecha", "Monto"});
            UtilI.fillTable(tablaDocs, w1, docModel);
            
            int[] w2 = {15, 15, 40, 15, 15};
            solModel = new Informe(new String[] {"Fecha", "Forma E.",
               "Centro de Costo", "Monto", "Rendido Aqu\u00ed"});
            UtilI.fillTable(tablaSol, w2, solModel);
            
            tabs.setTitleAt(1, "Observaciones");
            
            return;
        }
        
        try {
            rendicion = AppContext.CatalogService.getRendition(AppContext.Session, idRendicion);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        
        // Fecha is shown through its string concatenation form.
        txtFecha.setText(rendicion.fecha+"");
        txtFolio.setText(rendicion.folio);
        
        String empleado = null;
        
        try {
            empleado = AppContext.DataAccess.getEmployeeName(AppContext.Session, rendicion.idEmpleado);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        
        txtEmpleado.setText(empleado);
        
        txtOrden.setText("");
        // An idOrdenTrabajo of 0 means no work order, so the field is left empty instead of
        // showing "0".
        if (rendicion.idOrdenTrabajo!=0) txtOrden.setText(rendicion.idOrdenTrabajo+"");
        
        txtObs.setText(Util.toDisplayText(rendicion.observaciones));
        
        // Documents must load first, because cargarDocumentos sets rendicion.monto, and
        // cargarSolicitudes then shows that value as the rendition total.
        cargarDocumentos();
        cargarSolicitudes();
        
        if (rendicion.observaciones.length() == 0) {
            tabs.setTitleAt(1, "Observaciones");
        } else {
            tabs.setTitleAt(1, "Observaciones(*)");
        }
    }
    
    /**
     * Replaces docModel with the server's list for rendicion.id and derives the rendition amount
     * as the sum of column 3. For example, documents of 10000 and 5000 give a monto of 15000,
     * which is shown in both total fields.
     */
    private void cargarDocumentos() {
        try {
            docModel = AppContext.CatalogService.getDocumentosRendicion(AppContext.Session, rendicion.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        
        int[] w1 = {36, 36, 14, 14};
        UtilI.fillTable(tablaDocs, w1, docModel);
        
        rendicion.monto = docModel.getTotalColumna(3);
        
        txtTotalDoc.setText(Util.getCifraConPuntos(rendicion.monto));
        txtTotalRend.setText(Util.getCifraConPuntos(rendicion.monto));
    }
    
    /**
     * Rebuilds solModel from rendicion.detalles in list order. For each detail it makes three
     * lookups: the request, its cost center and its employee. The request id goes in first and is
     * then moved to the hidden "Id" extra, which the duplicate check in agregarSolicitud reads. If
     * any lookup fails, the method returns before the table is refilled.
     */
    private void cargarSolicitudes() {
        solModel = new Informe(new String[] {"Fecha", "Forma E.",
           "Centro de Costo", "Monto", "Rendido Aqu\u00ed"});
        solModel.formatearCifras(new int[] {3, 4});
        
        for (int i=0;i<rendicion.detalles.size();i++) {
            RendicionDetalle det = (RendicionDetalle) rendicion.detalles.get(i);
            
            Vector v = new Vector();
            v.add(new Integer(det.idSolicitud));
            
            Solicitud s = null;
            
            try {
                s = AppContext.CatalogService.findRequest(AppContext.Session, det.idSolicitud);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            
            v.add(s.date);
            
            CentroCosto centroCosto = null;
            try {
                centroCosto = AppContext.DataAccess.obtenerCentroCosto(AppContext.Session, s.costCenterId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            v.add(centroCosto.nombre);
            
            String empleado = null;
            try {
                empleado = AppContext.DataAccess.getEmployeeName(AppContext.Session, s.employeeId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            v.add(empleado);
            
            v.add(new Long(s.amount));
            v.add(new Long(det.monto));
            solModel.agregarFila(v);
        }
        
        // Moving column 0 to an extra shifts the remaining columns left, so the indices used after
        // this point, such as 3 in getTotalColumna, refer to the columns as they are after the
        // move.
        solModel.pasarAExtra(0, "Id");
        
        int[] w2 = {15, 15, 40, 15, 15};
        UtilI.fillTable(tablaSol, w2, solModel);
        
        txtTotalSol.setText(Util.getCifraConPuntos(solModel.getTotalColumna(3)));
        
        // The rendition total shown here is always rendicion.monto, the document sum, and never
        // the request total.
        txtTotalRend.setText(Util.getCifraConPuntos(rendicion.monto));
    }
    
    /**
     * Builds the whole UI with fixed-pixel AbsoluteLayout positions. Each button registers this
     * dialog as its listener. The initial table models are placeholders that the fillTable calls
     * in the load methods replace.
     */
    private void construirComponentes() {
        tipoGroup = new javax.swing.ButtonGroup();
        panelPrincipal = new javax.swing.JPanel();
        tabs = new javax.swing.JTabbedPane();
        panelDatos = new javax.swing.JPanel();
        lblEmpleado = new javax.swing.JLabel();
        txtEmpleado = new javax.swing.JTextField();
        btnBuscarEmpleado = new javax.swing.JButton();
        lblDocRespaldo = new javax.swing.JLabel();
        lblFecha = new javax.swing.JLabel();
        lblSignoTotal = new javax.swing.JLabel();
        btnFecha = new javax.swing.JButton();
        txtTotalDoc = new javax.swing.JTextField();
        txtFecha = new javax.swing.JTextField();
        scrollDocs = new javax.swing.JScrollPane();
        tablaDocs = new javax.swing.JTable();
        lblAgregarDoc = new javax.swing.JLabel();
        rbFactura = new javax.swing.JRadioButton();
        rbBoleta = new javax.swing.JRadioButton();
        rbVale = new javax.swing.JRadioButton();
        lblFolio = new javax.swing.JLabel();
        txtFolio = new javax.swing.JTextField();
        lblTotal = new javax.swing.JLabel();
        rbOtro = new javax.swing.JRadioButton();
        rbNotaCredito = new javax.swing.JRadioButton();
        btnExportar = new javax.swing.JButton();
        rbNotaDebito = new javax.swing.JRadioButton();
        rbHonorarios = new javax.swing.JRadioButton();
        lblOrdenTrabajo = new javax.swing.JLabel();
        txtOrden = new javax.swing.JTextField();
        btnBuscarOrden = new javax.swing.JButton();
        btnQuitarOrden = new javax.swing.JButton();
        panelAgregarDoc = new javax.swing.JPanel();
        btnAgregarDoc = new javax.swing.JButton();
        btnQuitarDoc = new javax.swing.JButton();
        panelSolicitudes = new javax.swing.JPanel();
        lblSolicitudes = new javax.swing.JLabel();
        lblTotalSolicitudes = new javax.swing.JLabel();
        lblSignoTotalSol = new javax.swing.JLabel();
        txtTotalSol = new javax.swing.JTextField();
        panelSolBotones = new javax.swing.JPanel();
        btnAgregarSol = new javax.swing.JButton();
        btnQuitarSol = new javax.swing.JButton();
        btnModificarMonto = new javax.swing.JButton();
        btnCuadrarAuto = new javax.swing.JButton();
        lblTotalRendicion = new javax.swing.JLabel();
        lblSignoTotalRend = new javax.swing.JLabel();
        txtTotalRend = new javax.swing.JTextField();
        scrollSol = new javax.swing.JScrollPane();
        tablaSol = new javax.swing.JTable();
        panelObs = new javax.swing.JPanel();
        scrollObs = new javax.swing.JScrollPane();
        txtObs = new javax.swing.JTextArea();
        lblObservaciones = new javax.swing.JLabel();
        panelBotones = new javax.swing.JPanel();
        btnVerCuadre = new javax.swing.JButton();
        btnDescuadrar = new javax.swing.JButton();
        btnEliminar = new javax.swing.JButton();
        btnAgregar = new javax.swing.JButton();
        btnModificar = new javax.swing.JButton();
        btnGuardar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();

        // DISPOSE_ON_CLOSE works alongside windowClosing, which calls cerrar to hide and dispose
        // the dialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Rendici\u00f3n de Fondos");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        panelPrincipal.setLayout(new AbsoluteLayout());

        panelDatos.setLayout(new AbsoluteLayout());

        lblEmpleado.setText("Empleado");
        panelDatos.add(lblEmpleado, new AbsoluteConstraints(27, 72, -1, -1));

        txtEmpleado.setEditable(false);
        panelDatos.add(txtEmpleado, new AbsoluteConstraints(117, 72, 279, -1));

        btnBuscarEmpleado.setText("...");
        btnBuscarEmpleado.addActionListener(this);
        panelDatos.add(btnBuscarEmpleado, new AbsoluteConstraints(396, 72, -1, -1));

        lblDocRespaldo.setText("Documentos de Respaldo :");
        panelDatos.add(lblDocRespaldo, new AbsoluteConstraints(27, 126, -1, -1));

        lblFecha.setText("Fecha");
        panelDatos.add(lblFecha, new AbsoluteConstraints(27, 18, -1, -1));

        lblSignoTotal.setText("$");
        panelDatos.add(lblSignoTotal, new AbsoluteConstraints(567, 279, -1, -1));

        btnFecha.setText("...");
        btnFecha.addActionListener(this);
        panelDatos.add(btnFecha, new AbsoluteConstraints(216, 18, -1, -1));

        txtTotalDoc.setEditable(false);
        txtTotalDoc.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelDatos.add(txtTotalDoc, new AbsoluteConstraints(576, 279, 90, -1));

        txtFecha.setEditable(false);
        panelDatos.add(txtFecha, new AbsoluteConstraints(117, 18, 99, -1));

        tablaDocs.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Tipo Documento", "Fecha", "Monto"
            }
        ));
        tablaDocs.addMouseListener(this);
        scrollDocs.setViewportView(tablaDocs);

        panelDatos.add(scrollDocs, new AbsoluteConstraints(27, 144, 639, 126));

        lblAgregarDoc.setText("Agregar Documento :");
        panelDatos.add(lblAgregarDoc, new AbsoluteConstraints(27, 315, -1, -1));

        // All seven document-type radios share tipoGroup, so exactly one is selected. Factura
        // starts selected, and agregarDocumento treats any unmatched selection as OTRO.
        tipoGroup.add(rbFactura);
        rbFactura.setSelected(true);
        rbFactura.setText("Factura");
        rbFactura.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rbFactura.setMargin(new java.awt.Insets(0, 0, 0, 0));
        panelDatos.add(rbFactura, new AbsoluteConstraints(153, 297, -1, -1));

        tipoGroup.add(rbBoleta);
        rbBoleta.setText("Boleta");
        rbBoleta.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rbBoleta.setMargin(new java.awt.Insets(0, 0, 0, 0));
        panelDatos.add(rbBoleta, new AbsoluteConstraints(252, 324, -1, -1));

        tipoGroup.add(rbVale);
        rbVale.setText("Vale");
        rbVale.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rbVale.setMargin(new java.awt.Insets(0, 0, 0, 0));
        panelDatos.add(rbVale, new AbsoluteConstraints(252, 351, -1, -1));

        lblFolio.setText("Folio");
        panelDatos.add(lblFolio, new AbsoluteConstraints(27, 45, -1, -1));

        txtFolio.setEditable(false);
        panelDatos.add(txtFolio, new AbsoluteConstraints(117, 45, 99, -1));

        lblTotal.setText("Total");
        panelDatos.add(lblTotal, new AbsoluteConstraints(531, 279, -1, -1));

        tipoGroup.add(rbOtro);
        rbOtro.setText("Otro");
        rbOtro.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rbOtro.setMargin(new java.awt.Insets(0, 0, 0, 0));
        panelDatos.add(rbOtro, new AbsoluteConstraints(252, 378, -1, -1));

        tipoGroup.add(rbNotaCredito);
        rbNotaCredito.setText("N. Cr\u00e9dito");
        rbNotaCredito.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rbNotaCredito.setMargin(new java.awt.Insets(0, 0, 0, 0));
        panelDatos.add(rbNotaCredito, new AbsoluteConstraints(153, 324, -1, -1));

        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);
        panelDatos.add(btnExportar, new AbsoluteConstraints(27, 270, -1, -1));

        tipoGroup.add(rbNotaDebito);
        rbNotaDebito.setText("N. D\u00e9bito");
        rbNotaDebito.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rbNotaDebito.setMargin(new java.awt.Insets(0, 0, 0, 0));
        panelDatos.add(rbNotaDebito, new AbsoluteConstraints(153, 351, -1, -1));

        tipoGroup.add(rbHonorarios);
        rbHonorarios.setText("Boleta de Honorarios");
        rbHonorarios.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        panelDatos.add(rbHonorarios, new AbsoluteConstraints(252, 297, -1, -1));

        lblOrdenTrabajo.setText("Orden Trabajo");
        panelDatos.add(lblOrdenTrabajo, new AbsoluteConstraints(27, 99, -1, -1));

        txtOrden.setEditable(false);
        panelDatos.add(txtOrden, new AbsoluteConstraints(117, 99, 99, -1));

        btnBuscarOrden.setText("...");
        btnBuscarOrden.addActionListener(this);
        panelDatos.add(btnBuscarOrden, new AbsoluteConstraints(216, 99, -1, -1));

        btnQuitarOrden.setText("x");
        btnQuitarOrden.addActionListener(this);
        panelDatos.add(btnQuitarOrden, new AbsoluteConstraints(270, 99, -1, -1));

        panelAgregarDoc.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING));

        btnAgregarDoc.setText("Agregar");
        btnAgregarDoc.addActionListener(this);
        panelAgregarDoc.add(btnAgregarDoc);

        btnQuitarDoc.setText("Quitar");
        btnQuitarDoc.addActionListener(this);
        panelAgregarDoc.add(btnQuitarDoc);

        panelDatos.add(panelAgregarDoc, new AbsoluteConstraints(405, 324, 225, 36));

        tabs.addTab("Datos Rendici\u00f3n", panelDatos);

        panelSolicitudes.setLayout(new AbsoluteLayout());

        lblSolicitudes.setText("SOLICITUDES que recaudaron este dinero :");
        panelSolicitudes.add(lblSolicitudes, new AbsoluteConstraints(18, 18, -1, -1));

        lblTotalSolicitudes.setText("Total Solicitudes");
        panelSolicitudes.add(lblTotalSolicitudes, new AbsoluteConstraints(351, 252, -1, -1));

        lblSignoTotalSol.setText("$");
        panelSolicitudes.add(lblSignoTotalSol, new AbsoluteConstraints(459, 252, -1, -1));

        txtTotalSol.setEditable(false);
        txtTotalSol.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelSolicitudes.add(txtTotalSol, new AbsoluteConstraints(468, 252, 99, -1));

        panelSolBotones.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        panelSolBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 7, 0));

        btnAgregarSol.setText("Agregar");
        btnAgregarSol.addActionListener(this);
        panelSolBotones.add(btnAgregarSol);

        btnQuitarSol.setText("Quitar");
        btnQuitarSol.addActionListener(this);
        panelSolBotones.add(btnQuitarSol);

        btnModificarMonto.setText("Modificar Monto Abarcado");
        btnModificarMonto.addActionListener(this);
        panelSolBotones.add(btnModificarMonto);

        btnCuadrarAuto.setText("Cuadrar Auto.");
        btnCuadrarAuto.addActionListener(this);
        panelSolBotones.add(btnCuadrarAuto);

        panelSolicitudes.add(panelSolBotones, new AbsoluteConstraints(9, 351, 567, 36));

        lblTotalRendicion.setText("Total Rendici\u00f3n");
        panelSolicitudes.add(lblTotalRendicion, new AbsoluteConstraints(351, 279, -1, -1));

        lblSignoTotalRend.setText("$");
        panelSolicitudes.add(lblSignoTotalRend, new AbsoluteConstraints(459, 279, -1, -1));

        txtTotalRend.setEditable(false);
        txtTotalRend.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panelSolicitudes.add(txtTotalRend, new AbsoluteConstraints(468, 279, 99, -1));

        tablaSol.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        tablaSol.addMouseListener(this);
        scrollSol.setViewportView(tablaSol);

        panelSolicitudes.add(scrollSol, new AbsoluteConstraints(18, 45, 549, 198));

        tabs.addTab("Solicitudes correspondientes", panelSolicitudes);

        panelObs.setLayout(new AbsoluteLayout());

        txtObs.setColumns(20);
        txtObs.setRows(5);
        scrollObs.setViewportView(txtObs);

        panelObs.add(scrollObs, new AbsoluteConstraints(27, 45, 531, 324));

        lblObservaciones.setText("Observaciones :");
        panelObs.add(lblObservaciones, new AbsoluteConstraints(27, 27, -1, -1));

        tabs.addTab("Observaciones", panelObs);

        panelPrincipal.add(tabs, new AbsoluteConstraints(0, 0, 702, 450));

        btnVerCuadre.setText("Ver Cuadre");
        btnVerCuadre.addActionListener(this);
        panelBotones.add(btnVerCuadre);

        btnDescuadrar.setText("Descuadrar");
        btnDescuadrar.addActionListener(this);
        panelBotones.add(btnDescuadrar);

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

        panelPrincipal.add(panelBotones, new AbsoluteConstraints(0, 459, 702, 36));

        getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 1, 702, 495));

        pack();
    }

    /**
     * Routes each button to its handler by reference comparison. A new button needs both
     * addActionListener(this) in construirComponentes and a branch here.
     */
    public void actionPerformed( ActionEvent evt) {
        if (evt.getSource() == btnBuscarEmpleado) {
            seleccionarEmpleado(evt);
        }
        else if (evt.getSource() == btnFecha) {
            modificarFecha(evt);
        }
        else if (evt.getSource() == btnAgregarDoc) {
            agregarDocumento(evt);
        }
        else if (evt.getSource() == btnQuitarDoc) {
            quitarDocumento(evt);
        }
        else if (evt.getSource() == btnExportar) {
            exportarInforme(evt);
        }
        else if (evt.getSource() == btnBuscarOrden) {
            seleccionarOrden(evt);
        }
        else if (evt.getSource() == btnQuitarOrden) {
            quitarOrden(evt);
        }
        else if (evt.getSource() == btnAgregarSol) {
            agregarSolicitud(evt);
        }
        else if (evt.getSource() == btnQuitarSol) {
            quitarSolicitud(evt);
        }
        else if (evt.getSource() == btnModificarMonto) {
            modificarMonto(evt);
        }
        else if (evt.getSource() == btnCuadrarAuto) {
            cuadrarAuto(evt);
        }
        else if (evt.getSource() == btnVerCuadre) {
            verCuadre(evt);
        }
        else if (evt.getSource() == btnDescuadrar) {
            descuadrar(evt);
        }
        else if (evt.getSource() == btnEliminar) {
            eliminar(evt);
        }
        else if (evt.getSource() == btnAgregar) {
            nuevo(evt);
        }
        else if (evt.getSource() == btnModificar) {
            modificar(evt);
        }
        else if (evt.getSource() == btnGuardar) {
            guardar(evt);
        }
        else if (evt.getSource() == btnCancelar) {
            cancelar(evt);
        }
    }

    /**
     * Routes clicks by the table they came from. Each handler checks the click count itself.
     */
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == tablaDocs) {
            onDocumentoClick(evt);
        }
        else if (evt.getSource() == tablaSol) {
            onSolicitudClick(evt);
        }
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    public void mousePressed(MouseEvent evt) {
    }

    public void mouseReleased(MouseEvent evt) {
    }

    public void windowActivated(WindowEvent evt) {
    }

    public void windowClosed(WindowEvent evt) {
    }

    /**
     * The source check keeps the handler limited to this dialog's own window.
     */
    public void windowClosing(WindowEvent evt) {
        if (evt.getSource() == this) {
            cerrar(evt);
        }
    }

    public void windowDeactivated(WindowEvent evt) {
    }

    public void windowDeiconified(WindowEvent evt) {
    }

    public void windowIconified(WindowEvent evt) {
    }

    public void windowOpened(WindowEvent evt) {
    }
    /**
     * Component fields created in construirComponentes. Anything that reads them must run after
     * that method.
     */
    private ButtonGroup tipoGroup;

    private JButton btnAgregar;
    private JButton btnAgregarDoc;
    private JButton btnAgregarSol;
    private JButton btnBuscarEmpleado;
    private JButton btnBuscarOrden;
    private JButton btnCancelar;
    private JButton btnCuadrarAuto;
    private JButton btnDescuadrar;
    private JButton btnEliminar;
    private JButton btnExportar;
    private JButton btnFecha;
    private JButton btnGuardar;
    private JButton btnModificar;
    private JButton btnModificarMonto;
    private JButton btnQuitarDoc;
    private JButton btnQuitarOrden;
    private JButton btnQuitarSol;
    private JButton btnVerCuadre;
    private JLabel lblAgregarDoc;
    private JLabel lblDocRespaldo;
    private JLabel lblEmpleado;
    private JLabel lblFecha;
    private JLabel lblFolio;
    private JLabel lblObservaciones;
    private JLabel lblOrdenTrabajo;
    private JLabel lblSignoTotal;
    private JLabel lblSignoTotalSol;
    private JLabel lblSignoTotalRend;
    private JLabel lblSolicitudes;
    private JLabel lblTotal;
    private JLabel lblTotalSolicitudes;
    private JLabel lblTotalRendicion;
    private JPanel panelAgregarDoc;
    private JPanel panelBotones;
    private JPanel panelDatos;
    private JPanel panelObs;
    private JPanel panelPrincipal;
    private JPanel panelSolBotones;
    private JPanel panelSolicitudes;
    private JRadioButton rbBoleta;
    private JRadioButton rbFactura;
    private JRadioButton rbHonorarios;
    private JRadioButton rbNotaCredito;
    private JRadioButton rbNotaDebito;
    private JRadioButton rbOtro;
    private JRadioButton rbVale;
    private JScrollPane scrollDocs;
    private JScrollPane scrollObs;
    private JScrollPane scrollSol;
    private JTabbedPane tabs;
    private JTextField txtEmpleado;
    private JTextField txtFecha;
    private JTextField txtFolio;
    private JTextField txtTotalDoc;
    private JTextField txtTotalSol;
    private JTextField txtTotalRend;
    private JTextField txtOrden;
    private JTable tablaDocs;
    private JTable tablaSol;
    private JTextArea txtObs;

    /**
     * Exports only the document table, using a file name built from the rendition's folio. For a
     * new, unsaved rendition the folio is empty, but the button is enabled only in mode 2.
     */
    private void exportarInforme(ActionEvent evt) {
        try {
            docModel.exportar(this,
               "Informe_Rendicion_"+rendicion.folio+".html");
        } catch (Exception e) {
            UtilI.showError(this,e);
            return;
        }
    }
    
    /**
     * Opens a non-modal view of the reconciliation this rendition belongs to, identified by
     * rendicion.idCuadre.
     */
    private void verCuadre(ActionEvent evt) {
        new CuadreRendiciones(this, false, rendicion.idCuadre);
    }
    
    private void onSolicitudClick(MouseEvent evt) {
        if (evt.getClickCount() != 2) return;
        
        int row = tablaSol.getSelectedRow();
        if (row == -1) return;
        
        if (Permiso.ok(3005)) return;
    }
    
    /**
     * After the server call, the rendition is reloaded so the new estadoCuadre comes from the
     * server. actualizarBotones then re-enables document editing once estadoCuadre is 0.
     */
    private void descuadrar(ActionEvent evt) {
        if (!UtilI.confirm(this, "Est\u00e1 seguro?\nTambi\u00e9n se"+
           " descuadrar\u00e1n las rendiciones que se hayan cuadrado en conjunto"+
           " con \u00e9sta.")) return;
        
        try {
            AppContext.CatalogService.descuadrarRendicion(AppContext.Session, rendicion.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        
        cargarRendicion(rendicion.id);
        actualizarBotones();
    }
    
    /**
     * A double click on a row opens that document. Boleta, vale and otro rows are expenses, opened
     * by their "Id" extra and requiring permission 2000. Every other type is opened by document
     * number, type and supplier through InvoiceHelper.
     */
    private void onDocumentoClick(MouseEvent evt) {
        int row = tablaDocs.getSelectedRow();
        
        if (evt.getClickCount() == 2 && row!=-1) {
            int docType = ((Integer)docModel.getExtra(row, "Tipo")).intValue();
            
            if (docType==DocumentTypes.BOLETA||
               docType==DocumentTypes.VALE||
               docType==DocumentTypes.OTRO) {
                if (!Permiso.ok(2000)) {
                    UtilI.showMessage(this, "No tiene permiso para consultar.");
                    return;
                }
                
                int idRendicion = ((Integer)
                docModel.getExtra(row, "Id")).intValue();
                
                new ExpenseDialog(this, false,
                   idRendicion, false);
            } else {
                int docNumber = ((Integer)
                docModel.getExtra(row, "Numero")).intValue();
                int supplierId = ((Integer)
                docModel.getExtra(row, "IdProveedor")).intValue();

                InvoiceHelper.openSecondaryDialogWithIndex(
                   this, false, docNumber, docType, supplierId);
            }
        }
    }
    
    /**
     * Removes the selected document on the server at once. The button is enabled only when a row
     * is selected, so row is not -1 here. Expense types go through quitarGasto with the row's
     * "Id", and all other types go through quitarFactura. Reloading afterwards recomputes
     * rendicion.monto.
     */
    private void quitarDocumento(ActionEvent evt) {
        int row = tablaDocs.getSelectedRow();
        int docType = ((Integer)docModel.getExtra(row, "Tipo")).intValue();
        
        if (docType==DocumentTypes.BOLETA||
           docType==DocumentTypes.VALE||
           docType==DocumentTypes.OTRO) {
            int idRendicion = ((Integer)
            docModel.getExtra(row, "Id")).intValue();
            
            try {
                AppContext.CatalogService.quitarGasto(AppContext.Session, rendicion.id, idRendicion);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
        } else {
            int docNumber = ((Integer)
            docModel.getExtra(row, "Numero")).intValue();
            int supplierId = ((Integer)
            docModel.getExtra(row, "IdProveedor")).intValue();
            
            if (DocumentTypes.esNotaCredito(docType)) {
                try {
                    AppContext.CatalogService.quitarFactura(AppContext.Session, rendicion.id,
                       (long) docNumber, docType, supplierId);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return;
                }
            } else if (DocumentTypes.esNotaDebito(docType)) {
                try {
                    AppContext.CatalogService.quitarFactura(AppContext.Session, rendicion.id,
                       docNumber, docType, supplierId);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return;
                }
            } else if (DocumentTypes.esSinProveedor(docType)) {
                try {
                    AppContext.CatalogService.quitarFactura(AppContext.Session, rendicion.id,
                       (long) docNumber, docType, 0);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return;
                }
            } else if (DocumentTypes.esBoletaHonorarios(docType)) {
                    try {
                    AppContext.CatalogService.quitarFactura(AppContext.Session, rendicion.id,
                       (long) docNumber, docType, supplierId);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return;
                }
            } else {
                try {
                    AppContext.CatalogService.quitarFactura(AppContext.Session, rendicion.id,
                       (long) docNumber, docType, supplierId);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return;
                }
            }
        }
        
        // The reload must come before actualizarBotones, because the enabled state of Quitar
        // depends on the table's new selection.
        cargarDocumentos();
        actualizarBotones();
    }
    
    /**
     * Appends a request to the local detalles list only; Guardar persists it. The picker is
     * limited to the rendition's employee, and a request already listed, matched by its "Id"
     * extra, is rejected. The amount is only what the rendition still needs, capped by the
     * request's remaining balance (getSaldo).
     */
    private void agregarSolicitud(ActionEvent evt) {
        if (rendicion.monto<=0) {
            UtilI.showMessage(this, "La rendici\u00f3n no tiene monto as\u00ed que"+
               " no se puede cuadrar.");
            return;
        }
        
        SolicitudSelectDialog diag = new
           SolicitudSelectDialog(this, true,
           rendicion.idEmpleado);
        if (diag.getResult()==null) return;
        Solicitud sol = (Solicitud)diag.getResult();
        
        for (int i=0;i<solModel.size();i++) {
            int id = ((Integer)solModel.getExtra(i, "Id")).intValue();
            
            if (id == sol.id) {
                UtilI.showMessage(this, "La solicitud indicada"+
                   " ya est\u00e1 agregada");
                return;
            }
        }
        
        RendicionDetalle nuevo = new RendicionDetalle();
        nuevo.idRendicion = rendicion.id;
        nuevo.idSolicitud = sol.id;
        
        // lo que falta por cubrir de la rendicion con las solicitudes ya agregadas
        long monto = rendicion.monto - solModel.getTotalColumna(4);
        
        // When nothing remains to cover, the new detail is given the full rendition amount.
        if (monto<=0) {
            nuevo.monto = rendicion.monto;
        } else {
            if (sol.getSaldo()<=monto) {
                nuevo.monto = sol.getSaldo();
            } else {
                nuevo.monto = monto;
            }
        }
        
        rendicion.detalles.add(nuevo);
        cargarSolicitudes();
        actualizarBotones();
    }
    
    /**
     * Edits the amount of the selected detail. The row index is used directly on
     * rendicion.detalles, which relies on solModel rows being in detalles order. The value must
     * pass Validador.esLong between 1 and the request amount minus 1. For example, with a request
     * amount of 50000, the range is 1 to 49999.
     */
    private void modificarMonto(ActionEvent evt) {
        int row = tablaSol.getSelectedRow();
        
        long maximo = solModel.getLong(row, 3);
        long actual = solModel.getLong(row, 4);
        
        String montoS = UtilI.askText(this, "Monto?", actual+"");
        if (montoS==null) return;
        
        if (!Validador.esLong(montoS, 1, maximo-1)) {
            UtilI.showMessage(this, "Monto debe ser "+
               "entero > 0 y < "+maximo);
            return;
        }
        
        RendicionDetalle det = (RendicionDetalle) rendicion.detalles.get(row);
        det.monto = Util.getLong(montoS);
        
        cargarSolicitudes();
    }
    
    /**
     * Removes the detail at the selected row index from the local list only. Nothing changes on
     * the server until Guardar.
     */
    private void quitarSolicitud(ActionEvent evt) {
        int row = tablaSol.getSelectedRow();
        rendicion.detalles.remove(row);
        
        cargarSolicitudes();
    }
    
    /**
     * Replaces the whole local detalles list with the server's automatic allocation for this
     * rendition. Any manual edits are discarded, and nothing is saved until Guardar.
     */
    private void cuadrarAuto(ActionEvent evt) {
        if (rendicion.monto<=0) {
            UtilI.showMessage(this, "La rendici\u00f3n no tiene monto as\u00ed que"+
               " no se puede cuadrar.");
            return;
        }
        
        try {
            rendicion.detalles = AppContext.CatalogService.
               cuadrarRendicionAuto(AppContext.Session, rendicion.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        cargarSolicitudes();
    }
    
    /**
     * Opens the modal entry dialog that matches the selected radio and passes it this rendition.
     * Each dialog blocks until closed, so the reload that follows picks up whatever it saved and
     * recomputes monto.
     */
    private void agregarDocumento(ActionEvent evt) {
        if (rbFactura.isSelected()) {
            new PurchaseInvoiceDialog2(this, true, rendicion);
        }
        else if (rbNotaCredito.isSelected()) {
            new CreditNoteDialog3(this, true, rendicion);
        }
        else if (rbNotaDebito.isSelected()) {
            new DebitNoteDialog3(this, true, rendicion);
        }
        else if (rbHonorarios.isSelected()) {
            new RegistroBoletaHonorarios(this,
               true, rendicion);
        }
        else if (rbBoleta.isSelected()) {
            new ExpenseDialog(this, true, rendicion, DocumentTypes.BOLETA);
        }
        else if (rbVale.isSelected()) {
            new ExpenseDialog(this, true, rendicion, DocumentTypes.VALE);
        }
        else {
            new ExpenseDialog(this, true, rendicion, DocumentTypes.OTRO);
        }

        cargarDocumentos();
    }
    
    /**
     * A null result means the picker was closed without a date, so the current date is kept.
     */
    private void modificarFecha(ActionEvent evt) {
        VObtFecha diag = new VObtFecha(this,
           true, rendicion.fecha);
        if (diag.get()==null) return;
        
        rendicion.fecha = diag.get();
        txtFecha.setText(rendicion.fecha+"");
    }
    
    /**
     * A null selection leaves the employee unchanged. The focus then moves to Guardar so the next
     * step is saving.
     */
    private void seleccionarEmpleado(ActionEvent evt) {
        EmployeeSelectDialog diag = new EmployeeSelectDialog(this, true,
           Employee.FILTRO_SELECCION);
        if (diag.getSelectedEmployee()==null) return;
        
        Employee e = diag.getSelectedEmployee();
        rendicion.idEmpleado = e.id;
        txtEmpleado.setText(e.name);
        btnGuardar.requestFocus();
    }
    
    /**
     * Resets to a blank rendition dated with a new Fecha and enters creation mode 3.
     */
    private void nuevo(ActionEvent evt) {
        cargarRendicion(-1);
        rendicion.fecha = new Fecha();
        txtFecha.setText(rendicion.fecha+"");
        modo = 3;
        actualizarBotones();
    }
    
    /**
     * Enters mode 4 without reloading, so edits apply to the rendition already in memory.
     */
    private void modificar(ActionEvent evt) {
        modo = 4;
        actualizarBotones();
    }
    
    /**
     * After a successful server delete, the dialog returns to the empty mode 1 state. On an error,
     * nothing changes.
     */
    private void eliminar(ActionEvent evt) {
        if (!UtilI.confirm(this, "Est\u00e1 seguro de eliminarla?"))
            return;
        
        try {
            AppContext.CatalogService.eliminarRendicion(AppContext.Session, rendicion.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        
        cargarRendicion(-1);
        modo = 1;
        actualizarBotones();
    }
    
    /**
     * Mode 4 discards local edits by reloading the saved rendition from the server. Any other
     * mode, in practice mode 3, drops the draft and returns to empty mode 1.
     */
    private void cancelar(ActionEvent evt) {
        if (modo == 4) {
            cargarRendicion(rendicion.id);
            modo = 2;
        }
        else {
            cargarRendicion(-1);
            modo = 1;
        }
        actualizarBotones();
    }
    
    /**
     * Validates and then saves: an employee and a date are required. If any request details exist,
     * their amounts must add up exactly to rendicion.monto. For example, with a monto of 15000,
     * details of 10000 and 5000 pass, while 10000 and 4000 are rejected. Mode 3 inserts and stores
     * the new id, and mode 4 updates.
     */
    private void guardar(ActionEvent evt) {
        // Flushes pending editor input into the components before their values are read.
        UtilI.commitEdits(this);
        
        if (rendicion.idEmpleado == 0) {
            UtilI.showMessage(this, "Debe indicar el empleado");
            return;
        }
        
        if (rendicion.fecha == null) {
            UtilI.showWarning(this, "Debe indicar la fecha");
            return;
        }
        
        if (rendicion.detalles.size()!=0) {
            long total = 0;
            
            // The unchecked cast assumes detalles holds only RendicionDetalle elements, which is
            // how agregarSolicitud and cuadrarAuto fill it.
            for (RendicionDetalle det: (Vector<RendicionDetalle>) rendicion.detalles) {
                total += det.monto;
            }

            if (total != rendicion.monto) {
                UtilI.showMessage(this, "El monto abarcado con las solicitudes"+
                   " indicadas no calza con el total rendido.");
                return;
            }
        }
        
        rendicion.observaciones = Util.formatear(txtObs.getText());
        
        try {
            if (modo == 3) {
                rendicion.id = AppContext.CatalogService.
                   agregarRendicion(AppContext.Session, rendicion);
            }
            else {
                AppContext.CatalogService.modificarRendicion(AppContext.Session, rendicion);
            }
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        
        // A new rendition's folio comes from the server after the insert. If that fetch fails, the
        // record already exists, so the mode switches to 4: the next Guardar then updates the
        // record instead of inserting it a second time.
        if (modo == 3) {
            try {
                rendicion.folio = AppContext.CatalogService.
                   getFolioRendicion(AppContext.Session, rendicion.id);
            } catch (Exception e) {
                UtilI.showError(this, e);
                modo = 4;
                actualizarBotones();
                return;
            }
            txtFolio.setText(rendicion.folio);
        }

        if (rendicion.observaciones.length() == 0) {
            tabs.setTitleAt(1, "Observaciones");
        } else {
            tabs.setTitleAt(1, "Observaciones(*)");
        }
        
        modo = 2;
        actualizarBotones();
    }
    
    /**
     * Hides and then releases the dialog's resources. This is also reached from the window close
     * button through windowClosing.
     */
    private void cerrar(WindowEvent evt) {
        setVisible(false);
        dispose();
    }
    
    /**
     * Only the chosen order's id is stored. The buttons are refreshed because Quitar Orden depends
     * on idOrdenTrabajo being non-zero.
     */
    private void seleccionarOrden(ActionEvent evt) {
        OrdenSelectDialog diag = new OrdenSelectDialog(this, true);
        if (diag.getResult()==null) return;
        
        WorkOrder2 o = (WorkOrder2) diag.getResult();
        rendicion.idOrdenTrabajo = o.id;
        txtOrden.setText(o.id+"");
        actualizarBotones();
    }
    
    /**
     * Zero is the no-order value that both cargarRendicion and actualizarBotones test for.
     */
    private void quitarOrden(ActionEvent evt) {
        rendicion.idOrdenTrabajo = 0;
        txtOrden.setText("");
        actualizarBotones();
    }
}
