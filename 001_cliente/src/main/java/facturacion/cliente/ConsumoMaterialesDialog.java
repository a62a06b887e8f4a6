/*
 * Runs a three-step dialog for recording a materials consumption voucher. The first tab takes the
 * date, project, source warehouse and detail lines. The second takes the warehouse keeper and the
 * person withdrawing. The third saves the voucher, previews and prints it, exports a PDF or issues
 * a dispatch guide. The step number in paso is also the index of the only enabled tab. Most
 * handlers change the shared ConsumptionVoucher in vale and then call refreshState to recompute
 * which tabs and buttons are usable. Finishing or cancelling calls startNew, which replaces the
 * voucher with a fresh one.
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.CostCenter;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.EmployeeAssignment;
import facturacion.ent.Product2;
import facturacion.ent.ConsumptionVoucher;
import facturacion.ent.VoucherDetail;
import facturacion.ent.Warehouse;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Dialog for entering a materials consumption voucher.
 */
public class ConsumoMaterialesDialog extends JDialog implements ActionListener, KeyListener, MouseListener
{
    //~ Data MEMBERS o Variables / Atributos -------------------------------------------------------

    private final int  ST_DATOS       = 0;
    /**
     * The three step constants are also tab indexes: initComponents adds "Datos Consumo", "Más
     * Datos" and "Impresión" in that order, so refreshState can pass paso straight to setEnabledAt
     * and setSelectedIndex.
     */
    private final int  ST_MAS_DATOS   = 1;
    private final int  ST_IMPRESION   = 2;
    /**
     * Current step, kept between ST_DATOS and ST_IMPRESION by goNext and goBack; btnAtras is
     * enabled only from step 1 up, so the user can never decrement it below zero.
     */
    private int        paso           = ST_DATOS;
    /**
     * Passed unchanged to every VoucherDetailDialog; startNew sets it to 3 and nothing else here
     * changes it.
     */
    private int        mode           = 0;
    private long       timestamp      = 0;
    /**
     * The voucher being built. It is replaced by startNew, and every picker, detail edit, save and
     * preview reads or writes this single instance.
     */
    private ConsumptionVoucher vale;
    /**
     * Source warehouse for lines added from now on; each new detail copies its id, so changing it
     * later does not move lines already added.
     */
    private Warehouse  bodega;
    /**
     * Renders the voucher into pnlPreview and handles paging, printing and PDF export; its page
     * index is zero-based.
     */
    private ValeConsumoPrinter pager;
    /**
     * printed and pdfGenerated together decide whether finishing the last step asks for
     * confirmation; startNew clears both.
     */
    private boolean    printed        = false;
    private boolean    pdfGenerated   = false;
    /**
     * When false after a PDF export, refreshState shows txtUbicacion so the user can still read
     * the file path.
     */
    private boolean    copiedToClipboard = false;
    /**
     * Set only after the backend save succeeds; it locks btnAtras and btnGuardar and unlocks
     * printing, e-mail, guide issuing and TERMINAR.
     */
    private boolean    saved          = false;
    private JButton btnAtras;
    private JButton btnBodega;
    private JButton btnBodeguero;
    private JButton btnCancelar;
    private JButton btnObra;
    private JButton btnEmitirGuia;
    private JButton btnFecha;
    private ButtonGroup groupA;
    private ButtonGroup groupB;
    private javax.swing.JButton btnGuardar;
    private JButton btnEmail;
    private JButton btnImprimir;
    private JButton btnPagSig;
    private JButton btnPagAnt;
    private JButton btnProducto;
    private JButton btnLimpiarBodeguero;
    private JButton btnLimpiarRetira;
    private JButton btnRetira;
    private JButton btnSiguiente;
    private JLabel lblBodega;
    private JLabel lblAgregar;
    private JLabel lblPaso2;
    private JLabel lblFecha;
    private JLabel lblPaso1;
    private JPanel pnlDatos;
    private JPanel pnlNotas;
    private JPanel pnlPaginacion;
    private JPanel pnlDetalles;
    private JPanel pnlFiller;
    private JPanel pnlRoot;
    private JPanel pnlImpresion;
    private JPanel pnlBotones;
    private JScrollPane scrNotas;
    private javax.swing.JTabbedPane tabsDetalles;
    private JLabel lblObra;
    private JLabel lblQuienRetira;
    private JLabel lblBodeguero;
    private JLabel lblPagina;
    private JLabel lblGuardado;
    private JLabel lblUbicacion;
    private JPanel pnlBodega;
    private JPanel pnlBodeguero;
    private JPanel pnlDatosBox;
    private JPanel pnlMasDatos;
    private JPanel pnlMasDatosTab;
    private JPanel pnlPreview;
    private JPanel pnlRetira;
    private javax.swing.JTabbedPane tabsPrincipal;
    private ButtonGroup groupC;
    private JScrollPane scrDetalles;
    private JTable tablaDetalles;
    private JTextField txtBodega;
    private JTextField txtBodeguero;
    private JTextField txtObra;
    private JTextArea txtNotas;
    private JTextField txtFecha;
    private JTextField txtUbicacion;
    private JTextField txtQuienRetira;
    // End of variables declaration//GEN-END:variables

    //~ Constructors -------------------------------------------------------------------------------

    /**
     * Creates a new dialog instance.
     */
    public ConsumoMaterialesDialog(JFrame parent, boolean modal)
    {
        // The load must finish before startNew, which reads DocumentTypes.defaultBranch. If it
        // fails, the error is shown and the constructor returns before startNew and showWindow, so
        // the dialog is never displayed.
        super(parent, modal);
        initComponents();
        btnEmail.setVisible(false);
        // The pager is created before startNew because refreshState asks it for the current page
        // and page count.
        pager = new ValeConsumoPrinter(this, pnlPreview);
        UtilI.centerPanel(pnlMasDatos,pnlMasDatosTab);
        try
        {
            // DocumentTypes.types is static, so this load replaces the catalogue for any other
            // code that reads it.
            DocumentTypes.types = AppContext.CatalogService.loadDocumentTypes(AppContext.Session);
        }
        catch (Exception e)
        {
            UtilI.showError(this, e);
            return;
        }
        // startNew builds the first voucher and calls refreshState, which expects vale to be
        // non-null, so it must run before the window is shown.
        startNew();
        UtilI.showWindow(this);
    }

    //~ Methods ------------------------------------------------------------------------------------

    /**
     * Refresh the state of the main buttons (arriba/abajo o making accesible or not, depending on
     * the state or on the permission of the logged user)
     */
    private void refreshState()
    {
        // Going back is blocked once the voucher is saved, which keeps a persisted voucher from
        // being edited in this dialog.
        btnAtras.setEnabled(paso >= 1 && !saved);
        // se pone de por si deshabilitado
        for (int i = 0; i <= 2; i++)
        {
            // Each of the three tabs is disabled first so that only the current step stays
            // reachable; the loop bound 2 equals ST_IMPRESION.
            tabsPrincipal.setEnabledAt(i, false);
        }
        // se habilita el correspondiente
        tabsPrincipal.setEnabledAt(paso, true);
        tabsPrincipal.setSelectedIndex(paso);
        // In steps 0 and 1 the next button always reads "Siguiente >" and is enabled; the
        // save-dependent buttons are only touched on the print step, so they keep whatever state
        // they last had.
        if (paso < ST_IMPRESION)
        {
            btnSiguiente.setText("Siguiente >");
            btnSiguiente.setEnabled(true);
        }
        else
        {
            // On the print step, before saving only Guardar is enabled; after saving it flips:
            // Guardar is disabled and e-mail, print, guide and TERMINAR become enabled.
            btnGuardar.setEnabled(!saved);
            btnEmail.setEnabled(saved);
            btnImprimir.setEnabled(saved);
            btnEmitirGuia.setEnabled(saved);
            btnSiguiente.setText("TERMINAR");
            btnSiguiente.setEnabled(saved);
        }
        // esto últimos se hacen habilitados por defecto
        btnBodeguero.setEnabled(true);
        btnBodega.setEnabled(true);
        btnLimpiarBodeguero.setEnabled(vale.hasWarehouseKeeper());
        btnLimpiarRetira.setEnabled(vale.hasWithdrawer());
        // With a zero-based current page, at page 0 of 3 the next button is on (1 < 3) and the
        // previous button is off (1 > 1 is false); at page 2 of 3 the reverse holds.
        btnPagSig.setEnabled(pager.getCurrentPage() + 1 < pager.getPageCount());
        btnPagAnt.setEnabled(pager.getCurrentPage() + 1 > 1);
        lblGuardado.setVisible(saved);
        lblUbicacion.setVisible(pdfGenerated);
        // The path box is shown only when a PDF exists and the clipboard copy failed; in that case
        // sendPdfByEmail has written the path into it.
        txtUbicacion.setVisible(pdfGenerated && !copiedToClipboard);
        // The restriction applies when the user has neither permission 550 nor permission 551 for
        // a voucher dated today. In read-only mode the selectors are locked. Otherwise only
        // leaving the first step is blocked.
        if (!Permiso.ok(550) && 
                (!Permiso.ok(551) || !UtilFechas.esHoy(vale.date)))
        {
            // sin permiso se deshabilitan los botones de selección
            if (AppContext.readOnly)
            {
                // btnLimpiarRetira and btnRetira are not touched here, so in read-only mode the
                // withdrawer can still be changed.
                btnBodeguero.setEnabled(false);
                btnBodega.setEnabled(false);
                btnLimpiarBodeguero.setEnabled(false);
            }
            else if (paso == ST_DATOS)
            {
                // This overrides the enabling done above for steps below ST_IMPRESION, so a
                // restricted user cannot get past the data step.
                btnSiguiente.setEnabled(false);
            }
        }
    }

    /**
     * Starts/restarts this dialog for entry of a new Voucher
     */
    private void startNew()
    {
        // Resets the dialog to the first step and builds a new empty voucher, carrying over the
        // previous voucher's date if it had one.
        paso = ST_DATOS;
        Fecha hoy;
        // On the first call vale is null and today's date is used. After a voucher dated, for
        // example, three days ago, the next voucher starts with that same date.
        if (vale == null || vale.date == null)
        {
            hoy = new Fecha();
        }
        else
        {
            hoy = vale.date;
        }
        // The old voucher is dropped here, so any unsaved details and selected people from the
        // previous entry are discarded.
        vale = new ConsumptionVoucher();
        vale.date = hoy;
        // refreshHeader clears the keeper text field, so it must run before the logged-user block
        // below writes the keeper name back.
        refreshHeader();
        try
        {
            // if the logged user has a default bodeguero/bodega we show it
            bodega = null;
            // With a logged user, that user's warehouse is preselected and their employee is set
            // as keeper. If no warehouse is found, the default from DocumentTypes.defaultBranch is
            // used.
            if (AppContext.currentUser != null)
            {
                bodega = AppContext.DataAccess.findWarehouse(
                        AppContext.Session, AppContext.currentUser.warehouseId);
                vale.warehouseKeeperId = AppContext.currentUser.person.id;
                txtBodeguero.setText(AppContext.currentUser.person.name);
            }
            if (bodega == null)
            {
                bodega = AppContext.DataAccess.findDefaultWarehouse(AppContext.Session,
                        DocumentTypes.defaultBranch.idBodega);
            }
            // If neither lookup returns a warehouse, bodega.name throws and the catch shows the
            // error.
            txtBodega.setText(bodega.name);
        }
        catch (Exception e)
        {
            UtilI.showError(this, e);
            return;
        }
        // The flags are reset only after the warehouse lookup succeeds; when it throws, the method
        // returns earlier and refreshState is not called.
        printed = false;
        pdfGenerated = false;
        saved = false;
        mode = 3;
        refreshState();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents()
    {
                // Builds the three-tab layout with absolute positions and registers this dialog as
                // the listener for every button and for the detail table's key and mouse events.
                groupA = new javax.swing.ButtonGroup();
                groupB = new javax.swing.ButtonGroup();
                groupC = new javax.swing.ButtonGroup();
                pnlRoot = new javax.swing.JPanel();
                tabsPrincipal = new javax.swing.JTabbedPane();
                pnlDatos = new javax.swing.JPanel();
                pnlDatosBox = new javax.swing.JPanel();
                lblFecha = new javax.swing.JLabel();
                txtFecha = new javax.swing.JTextField();
                btnFecha = new javax.swing.JButton();
                lblObra = new javax.swing.JLabel();
                txtObra = new javax.swing.JTextField();
                btnObra = new javax.swing.JButton();
                pnlBodega = new javax.swing.JPanel();
                lblBodega = new javax.swing.JLabel();
                txtBodega = new javax.swing.JTextField();
                btnBodega = new javax.swing.JButton();
                lblAgregar = new javax.swing.JLabel();
                btnProducto = new javax.swing.JButton();
                tabsDetalles = new javax.swing.JTabbedPane();
                pnlDetalles = new javax.swing.JPanel();
                scrDetalles = new javax.swing.JScrollPane();
                tablaDetalles = new javax.swing.JTable();
                pnlNotas = new javax.swing.JPanel();
                scrNotas = new javax.swing.JScrollPane();
                txtNotas = new javax.swing.JTextArea();
                pnlMasDatosTab = new javax.swing.JPanel();
                pnlMasDatos = new javax.swing.JPanel();
                pnlBodeguero = new javax.swing.JPanel();
                lblBodeguero = new javax.swing.JLabel();
                txtBodeguero = new javax.swing.JTextField();
                btnBodeguero = new javax.swing.JButton();
                btnLimpiarBodeguero = new javax.swing.JButton();
                pnlRetira = new javax.swing.JPanel();
                lblQuienRetira = new javax.swing.JLabel();
                txtQuienRetira = new javax.swing.JTextField();
                btnRetira = new javax.swing.JButton();
                btnLimpiarRetira = new javax.swing.JButton();
                pnlImpresion = new javax.swing.JPanel();
                btnImprimir = new javax.swing.JButton();
                lblPaso1 = new javax.swing.JLabel();
                pnlPreview = new javax.swing.JPanel();
                btnGuardar = new javax.swing.JButton();
                lblPaso2 = new javax.swing.JLabel();
                btnEmail = new javax.swing.JButton();
                lblUbicacion = new javax.swing.JLabel();
                txtUbicacion = new javax.swing.JTextField();
                lblGuardado = new javax.swing.JLabel();
                pnlPaginacion = new javax.swing.JPanel();
                lblPagina = new javax.swing.JLabel();
                pnlFiller = new javax.swing.JPanel();
                btnPagAnt = new javax.swing.JButton();
                btnPagSig = new javax.swing.JButton();
                btnEmitirGuia = new javax.swing.JButton();
                pnlBotones = new javax.swing.JPanel();
                btnAtras = new javax.swing.JButton();
                btnSiguiente = new javax.swing.JButton();
                btnCancelar = new javax.swing.JButton();

                // Closing the window disposes the dialog instead of hiding it.
                setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
                setTitle("Consumo de Materiales");
                getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

                pnlRoot.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

                pnlDatos.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

                pnlDatosBox.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Datos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
                pnlDatosBox.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

                lblFecha.setText("Fecha Emisión");
                pnlDatosBox.add(lblFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

                // The date, project, warehouse and people fields are read-only; they change only
                // through the "..." pickers, which also update vale.
                txtFecha.setEditable(false);
                pnlDatosBox.add(txtFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 90, -1));

                btnFecha.setText("...");
                btnFecha.addActionListener(this);
                pnlDatosBox.add(btnFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 27, -1, -1));

                lblObra.setText("Obra / Trabajo");
                pnlDatosBox.add(lblObra, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

                txtObra.setEditable(false);
                pnlDatosBox.add(txtObra, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 54, 252, -1));

                btnObra.setText("...");
                btnObra.addActionListener(this);
                pnlDatosBox.add(btnObra, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 54, -1, -1));

                pnlDatos.add(pnlDatosBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 423, 90));

                pnlBodega.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

                lblBodega.setText("DESDE LA BODEGA :    ");
                pnlBodega.add(lblBodega);

                txtBodega.setEditable(false);
                txtBodega.setPreferredSize(new java.awt.Dimension(190, 20));
                pnlBodega.add(txtBodega);

                btnBodega.setText("...");
                btnBodega.addActionListener(this);
                pnlBodega.add(btnBodega);

                lblAgregar.setText("         AGREGAR :  ");
                pnlBodega.add(lblAgregar);

                btnProducto.setText("Producto");
                btnProducto.addActionListener(this);
                pnlBodega.add(btnProducto);

                pnlDatos.add(pnlBodega, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 414, 693, 36));

                pnlDetalles.setPreferredSize(new java.awt.Dimension(468, 432));
                pnlDetalles.setLayout(new java.awt.BorderLayout());

                tablaDetalles.setModel(new javax.swing.table.DefaultTableModel(
                    new Object [][]
                    {

                    },
                    new String []
                    {

                    }
                ));
                // Double-click editing and Delete-key removal both rely on these listeners; the
                // table model is replaced later by UtilI.fillTable.
                tablaDetalles.addKeyListener(this);
                tablaDetalles.addMouseListener(this);
                scrDetalles.setViewportView(tablaDetalles);

                pnlDetalles.add(scrDetalles, java.awt.BorderLayout.CENTER);

                tabsDetalles.addTab("Detalles", pnlDetalles);

                pnlNotas.setLayout(new java.awt.BorderLayout());

                txtNotas.setFont(new java.awt.Font("Courier", 0, 12));
                scrNotas.setViewportView(txtNotas);

                pnlNotas.add(scrNotas, java.awt.BorderLayout.CENTER);

                tabsDetalles.addTab("Notas", pnlNotas);

                pnlDatos.add(tabsDetalles, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 135, 693, 270));

                // Tab index 0, ST_DATOS.
                tabsPrincipal.addTab("Datos Consumo", pnlDatos);

                pnlMasDatosTab.setLayout(null);

                pnlMasDatos.setBorder(javax.swing.BorderFactory.createTitledBorder("Más Datos"));
                pnlMasDatos.setLayout(new javax.swing.BoxLayout(pnlMasDatos, javax.swing.BoxLayout.Y_AXIS));

                pnlBodeguero.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

                lblBodeguero.setText("Bodeguero");
                pnlBodeguero.add(lblBodeguero, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

                txtBodeguero.setEditable(false);
                pnlBodeguero.add(txtBodeguero, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 252, -1));

                btnBodeguero.setText("...");
                btnBodeguero.addActionListener(this);
                pnlBodeguero.add(btnBodeguero, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 9, -1, -1));

                btnLimpiarBodeguero.setText("x");
                btnLimpiarBodeguero.addActionListener(this);
                pnlBodeguero.add(btnLimpiarBodeguero, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 9, -1, -1));

                pnlMasDatos.add(pnlBodeguero);

                pnlRetira.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

                lblQuienRetira.setText("Quien Retira");
                pnlRetira.add(lblQuienRetira, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

                txtQuienRetira.setEditable(false);
                pnlRetira.add(txtQuienRetira, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 252, -1));

                btnRetira.setText("...");
                btnRetira.addActionListener(this);
                pnlRetira.add(btnRetira, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 9, -1, -1));

                btnLimpiarRetira.setText("x");
                btnLimpiarRetira.addActionListener(this);
                pnlRetira.add(btnLimpiarRetira, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 9, -1, -1));

                pnlMasDatos.add(pnlRetira);

                pnlMasDatosTab.add(pnlMasDatos);
                pnlMasDatos.setBounds(99, 144, 531, 108);

                // Tab index 1, ST_MAS_DATOS.
                tabsPrincipal.addTab("Más Datos", pnlMasDatosTab);

                pnlImpresion.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

                btnImprimir.setText("Imprimir");
                btnImprimir.addActionListener(this);
                pnlImpresion.add(btnImprimir, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 288, -1, -1));

                lblPaso1.setForeground(new java.awt.Color(0, 0, 255));
                lblPaso1.setText("PASO 1: GUARDAR");
                pnlImpresion.add(lblPaso1, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 144, -1, -1));

                pnlPreview.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Preview", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
                pnlPreview.setLayout(new java.awt.BorderLayout());
                pnlImpresion.add(pnlPreview, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 370, 405));

                btnGuardar.setText("Guardar");
                btnGuardar.addActionListener(this);
                pnlImpresion.add(btnGuardar, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 189, -1, -1));

                lblPaso2.setForeground(new java.awt.Color(0, 0, 255));
                lblPaso2.setText("PASO 2: ¿Acción adicional?");
                pnlImpresion.add(lblPaso2, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 252, -1, -1));

                btnEmail.setText("Enviar PDF por E-mail");
                btnEmail.addActionListener(this);
                pnlImpresion.add(btnEmail, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 90, -1, -1));

                lblUbicacion.setFont(new java.awt.Font("Tahoma", 1, 11));
                lblUbicacion.setForeground(new java.awt.Color(0, 160, 0));
                lblUbicacion.setText("UBICACIÓN DE ARCHIVO EN PORTAPAPELES");
                pnlImpresion.add(lblUbicacion, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 396, -1, -1));

                txtUbicacion.setEditable(false);
                pnlImpresion.add(txtUbicacion, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 414, 306, -1));

                lblGuardado.setFont(new java.awt.Font("Tahoma", 1, 11));
                lblGuardado.setForeground(new java.awt.Color(0, 160, 0));
                lblGuardado.setText("VALE CONSUMO GUARDADO CON NÚMERO ...");
                pnlImpresion.add(lblGuardado, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 216, -1, -1));

                lblPagina.setText("Página 1 de 1");
                pnlPaginacion.add(lblPagina);
                pnlPaginacion.add(pnlFiller);

                btnPagAnt.setText("<");
                btnPagAnt.addActionListener(this);
                pnlPaginacion.add(btnPagAnt);

                btnPagSig.setText(">");
                btnPagSig.addActionListener(this);
                pnlPaginacion.add(btnPagSig);

                pnlImpresion.add(pnlPaginacion, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 414, 342, 36));

                btnEmitirGuia.setText("Emitir GUÍA DESPACHO");
                btnEmitirGuia.addActionListener(this);
                pnlImpresion.add(btnEmitirGuia, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 333, -1, -1));

                // Tab index 2, ST_IMPRESION.
                tabsPrincipal.addTab("Impresión", pnlImpresion);

                pnlRoot.add(tabsPrincipal, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, -1, 720, 480));

                pnlBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

                btnAtras.setText("< Atrás");
                btnAtras.addActionListener(this);
                pnlBotones.add(btnAtras);

                btnSiguiente.setText("Siguiente >");
                btnSiguiente.addActionListener(this);
                pnlBotones.add(btnSiguiente);

                btnCancelar.setText("Cancelar");
                btnCancelar.addActionListener(this);
                pnlBotones.add(btnCancelar);

                pnlRoot.add(pnlBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 477, 320, 30));

                getContentPane().add(pnlRoot, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 729, 513));

                pack();
    }//</editor-fold>//GEN-END:initComponents
    //~ Methods ------------------------------------------------------------------------------------

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Dispatches on the event source by identity; each button registered in initComponents has
        // exactly one branch, and unknown sources are ignored.
        if (e.getSource() == btnFecha )
        {
            pickFecha(e);
        }
        else if (e.getSource() == btnObra)
        {
            pickObra(e);
        }
        else if (e.getSource() == btnBodega)
        {
            pickBodega(e);
        }
        else if (e.getSource() == btnProducto)
        {
            addProduct(e);
        }
        else if (e.getSource() == btnBodeguero)
        {
            pickBodeguero(e);
        }
        else if (e.getSource() == btnLimpiarBodeguero)
        {
            clearBodeguero(e);
        }
        else if (e.getSource() == btnRetira)
        {
            pickQuienRetira(e);
        }
        else if (e.getSource() == btnLimpiarRetira)
        {
            clearQuienRetira(e);
        }
        else if (e.getSource() == btnImprimir )
        {
            printVoucher(e);
        }
        else if (e.getSource() == btnGuardar )
        {
            saveVoucher(e);
        }
        else if (e.getSource() == btnEmail)
        {
            sendPdfByEmail(e);
        }
        else if (e.getSource() == btnPagAnt )
        {
            prevPage(e);
        }
        else if (e.getSource() == btnPagSig )
        {
            nextPage(e);
        }
        else if (e.getSource() == btnEmitirGuia )
        {
            emitGuia(e);
        }
        else if (e.getSource() == btnAtras)
        {
            goBack(e);
        }
        else if (e.getSource() == btnSiguiente)
        {
            goNext(e);
        }
        else if (e.getSource() == btnCancelar)
        {
            cancel(e);
        }
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
        // Only the detail table registers this key listener, so the check simply guards against
        // other sources.
        if (e.getSource() == tablaDetalles)
        {
            deleteDetailOnKey(e);
        }
    }

    @Override
    public void keyReleased(KeyEvent e)
    {
    }

    @Override
    public void keyTyped(KeyEvent e)
    {
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        // Clicks are passed on whatever the click count; editDetailOnClick itself ignores
        // everything except double-clicks.
        if (e.getSource() == tablaDetalles)
        {
            editDetailOnClick(e);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }

    /**
     * Opens the guide dialog modally for the current voucher, then reloads the preview from vale
     * once it returns, so any change made there shows up in the pages.
     */
    private void emitGuia(ActionEvent e)
    {
        GuideDialog2 dlg = new GuideDialog2(this,true,vale);
        pager.loadVale(vale);
    }

    private void pickBodeguero(ActionEvent e)
    {
        EmployeeSelectDialog dlg =
            new EmployeeSelectDialog(this, true);
        // A null selection means the user cancelled, and the voucher keeps its current keeper.
        if (dlg.getSelectedEmployee() == null)
        {
            return;
        }
        Employee emp = dlg.getSelectedEmployee();
        // Only the id and display name are taken from the employee; refreshState then enables the
        // clear button through hasWarehouseKeeper.
        vale.warehouseKeeperId = emp.id;
        txtBodeguero.setText(emp.name);
        refreshState();
    }

    private void pickQuienRetira(ActionEvent e)
    {
        EmployeeSelectDialog dlg =
            new EmployeeSelectDialog(this, true);
        // On cancel both the withdrawer and the assignment are left unchanged.
        if (dlg.getSelectedEmployee() == null)
        {
            return;
        }
        Employee emp = dlg.getSelectedEmployee();
        vale.withdrawerId = emp.id;
        txtQuienRetira.setText(emp.name);
        // le asignamos la asignacion actual
        vale.assignment = "";
        // The voucher's assignment is the area code of the employee's first assignment; with no
        // assignments it stays the empty string set just above.
        if (emp.assignments.size() != 0)
        {
            vale.assignment = ((EmployeeAssignment) emp.assignments.get(0)).
                    area.code;
        }
        refreshState();
    }

    private void nextPage(ActionEvent e)
    {
        // No range check is done here; the enabled state of btnPagSig, set by refreshState, is
        // what keeps the index below the page count.
        pager.setCurrentPage(pager.getCurrentPage() + 1);
        // The label is one-based: a pager at index 1 of 3 pages shows "Página 2 de 3".
        lblPagina.setText("Página " + (pager.getCurrentPage() + 1) +
                               " de " +
                               pager.getPageCount());
        repaint();
        refreshState();
    }

    private void prevPage(ActionEvent e)
    {
        pager.setCurrentPage(pager.getCurrentPage() - 1);
        lblPagina.setText("Página " + (pager.getCurrentPage() + 1) +
                               " de " +
                               pager.getPageCount());
        repaint();
        refreshState();
    }

    private void sendPdfByEmail(ActionEvent e)
    {
        // generates the pdf file
        try
        {
            // The file goes to the work directory, named after the voucher number, e.g. number 125
            // gives vale_consumo_125.pdf; the e-mail button is only enabled after saving, so the
            // number exists by then.
            pager.exportPdf(Util.getWorkDir() + File.separator + "vale_consumo_" + vale.number + ".pdf");
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        // The path string is rebuilt from the same pieces used for the export, so it names the
        // file just written.
        File f = new File(Util.getWorkDir() + File.separator +  "vale_consumo_" + vale.number +
                ".pdf");
        // Set once the export succeeds, whether or not the clipboard copy below works, so
        // finishing no longer asks for confirmation.
        pdfGenerated = true;
        // Entonces ahora debemos copiar el path al clipboard o mostrarlo en textbox si no se puede copiar.
        String pathfile = f.getAbsolutePath();
        // se reemplazan los separadores por un marcador
        pathfile = pathfile.replace(File.separatorChar, '>');
        // se colapsan los separadores duplicados
        pathfile = pathfile.replace(">>", ">");
        // vamos reemplazando los > por el separador correspondiente
        pathfile = pathfile.replace('>', File.separatorChar);
        // Assumed true and reset in the catch. When copying throws, the path is written into
        // txtUbicacion, which refreshState shows only while this flag is false.
        copiedToClipboard = true;
        try
        {
            UtilI.copyToClipboard("\"" + pathfile + "\"");
        }
        catch (Exception ex)
        {
            lblUbicacion.setText("UBICACIÓN DE ARCHIVO GENERADO :");
            txtUbicacion.setText(pathfile);
            copiedToClipboard = false;
        }
        if (copiedToClipboard)
        {
            lblUbicacion.setText("UBICACIÓN DE ARCHIVO EN PORTAPAPELES");
        }
        // The mail is composed with only a subject naming the voucher number; the recipient and
        // body are empty, and the path is handed over through the clipboard or the text field.
        UtilI.composeEmail("",
                    "Vale de Consumo, No." + vale.number,
                    "");
        refreshState();
    }


    private void saveVoucher(ActionEvent e)
    {
        // guardamos el vale
        try
        {
            // The backend returns the voucher number, which is then used for the saved label, the
            // preview and the PDF name.
            vale.number =
                    AppContext.CatalogService.saveVoucher(
                    AppContext.Session,
                    vale);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        // When the save throws, the method returns before this line, so saved stays false and the
        // user can press Guardar again.
        saved = true;
        lblGuardado.setText("VALE CONSUMO GUARDADO CON NÚMERO " + vale.number);
        // The preview is reloaded after saving so the printed pages carry the assigned number.
        pager.loadVale(vale);
        refreshState();
    }

    private void printVoucher(ActionEvent e)
    {
        // A false result means nothing was printed, so printed stays unchanged and finishing may
        // still ask for confirmation.
        if (!pager.printVale())
        {
            return;
        }
        printed = true;
        // Focus moves to the next button so the user can finish right after printing.
        btnSiguiente.requestFocus();
    }

    private void addProduct(ActionEvent e)
    {
        // se debe pedir la cantidad a agregar
        BigDecimal cantidad =
            UtilI.askDecimal(this, "Cantidad",
                                    "1",
                                    0L,
                                    false,
                                    DocumentTypes.quantityType);
        // A null quantity means the prompt was cancelled, and nothing is added.
        if (cantidad == null)
        {
            return;
        }
        // creamos un nuevo detalle
        VoucherDetail detalle =
                new VoucherDetail();
        // The line number is the current detail count plus one, so the first line is 1.
        detalle.line = vale.details.size() + 1;
        // The product search below is limited to this same warehouse, which keeps the detail's
        // warehouse and product consistent.
        detalle.warehouseId = bodega.id;
        detalle.quantity = cantidad;
        // agregamos, edit/picking el producto
        // Debemos mostrar una lista de los productos disponibles ahora
        ProductSearchDialog dlg =
                new ProductSearchDialog(this, true,
                true,
                bodega.id);
        // Cancelling any of the three prompts (quantity, product, detail) leaves the voucher
        // unchanged, because the detail is only added at the very end.
        if (dlg.getSelectedProduct() == null)
        {
            return;
        }
        Product2 p = dlg.getSelectedProduct();
        detalle.code = p.code;
        detalle.productId = p.id;
        detalle.productName = p.name;
        detalle.unitName = p.unit.name;
        detalle.unitPrice = p.price;
        // The detail dialog gets the pre-filled detail and may return a different object, so its
        // result replaces the local reference.
        VoucherDetailDialog dlg2 =
                new VoucherDetailDialog(this,
                true,
                DocumentTypes.detailType, detalle, mode);
        if (dlg2.getResultado() == null)
        {
            return;  // canceló
        }
        detalle = dlg2.getResultado();
        // lo agregamos al documento
        vale.addDetail(detalle);
        reloadDetails();
        refreshState();
    }

    private void pickObra(ActionEvent e)
    {
        // seleccionamos un proyecto
        CostCenterDialog2 dlg =
            new CostCenterDialog2(this, true, true);
        if (dlg.getResult() == null)
        {
            return;
        }
        // The result is cast to CostCenter; its id becomes the projectId that goNext requires to
        // be non-zero.
        CostCenter cc = (CostCenter) dlg.getResult();
        // refreshState is not called here, because no button state depends on the project.
        vale.projectId = cc.id;
        txtObra.setText(cc.name);
    }

    private void editDetailOnClick(MouseEvent e)
    {
        // Single clicks, which only select a row, fall through here; only a double-click opens the
        // editor.
        if (e.getClickCount() != 2)
        {
            return;
        }  // solo si dio 2 clicks
        // tratamos de ver si hay detalle seleccionado
        int rownum = tablaDetalles.getSelectedRow();
        // getSelectedRow returns -1 when no row is selected.
        if (rownum == -1)
        {
            return;
        }  // no selecciono una linea de detalles
        // mostramos el dialog de edicioin de detalle.
        VoucherDetail detalle =
            (VoucherDetail)vale.details.get(rownum);
        // refreshTable adds one row per detail in getDetails order, and the selected row index is
        // used directly as the detail index.
        VoucherDetailDialog dlg2 =
            new VoucherDetailDialog(this,
            true,
            DocumentTypes.detailType,
            detalle, mode);
        if (dlg2.getResultado() == null)
        {
            return;  // canceló
        }
        detalle = dlg2.getResultado();
        // lo reemplazamos en el documento
        vale.setDetail(detalle,rownum);
        reloadDetails();
        refreshState();
    }

    private void goBack(ActionEvent e)
    {
        // Steps back one tab without checking; refreshState disables btnAtras at step 0 and after
        // saving, so paso cannot go below zero this way.
        paso--;
        refreshState();
    }

    private void refreshTable()
    {
        // recorremos los elems del vale
        Vector items = vale.getDetails();
        // Builds the table from the voucher details with one row of seven values per detail,
        // numbered "1.-", "2.-" and so on.
        Informe data =
                new Informe();
        for (int i = 0; i < items.size(); i++)
        {
            // accedemos al detalle
            VoucherDetail detalle =
                    (VoucherDetail) items.get(i);
            // convertimos a array de valores
            Object[] strs =
                    new Object[7];
            // Column 1, the warehouse name, is filled only after the lookups below succeed.
            strs[0] = (i + 1) + ".-";
            strs[2] = detalle.quantity;
            strs[3] = detalle.unitName;
            strs[4] = detalle.code;
            strs[5] = detalle.unitPrice;
            strs[6] = detalle.total;
            String warehouseName;
            String productCode;
            // Two backend lookups are made for each detail; if either throws, the error is shown
            // and the method returns before fillTable, so the table keeps its previous contents.
            try
            {
                warehouseName = AppContext.DataAccess.
                        getWarehouseName(
                        AppContext.Session, detalle.warehouseId);
                productCode = AppContext.
                            CatalogService.
                            getProductCode(AppContext.Session, detalle.productId);
            }
            catch (Exception e)
            {
                UtilI.showError(this, e);
                return;
            }
            // The warehouse name comes from each detail's own warehouseId, so lines added from
            // different warehouses show their own source.
            strs[1] = warehouseName;
            // se marca el ítem si su código difiere del actual del producto
            if (!productCode.equals(detalle.code))
            {
                // Example: a line saved with code A10 whose product is now coded A11 shows
                // "(*)A10".
                strs[4] = "(*)" + detalle.code;
            }
            // lo agregamos
            data.agregarFila(Util.toVector(strs));
        }
        // Seven headers match the seven values per row; column 0 is an unlabeled line number.
        data.setTitulosColumnas(new String[]
                           {
                           " ", "Bodega", "Cantidad", "Uni.", "Ítem", "Precio Unit.", "Total"
                           });
        data.setAlignCol(2, Util.DERECHA);
        data.setAlignCol(5, Informe.COL_PREC);
        // Columns 2, 5 and 6 (quantity, unit price, total) are numeric.
        data.formatearCifras(new int[]
                              {
                              2, 5, 6
                              });
        // Unit price and total are removed after formatting. Column 6 goes first so that index 5
        // still points at the unit price when it is removed, which leaves five columns.
        data.eliminarColumna(6,true);
        data.eliminarColumna(5,true);
        // ahora los vaciamos
        int[] wdatos = {6, 11, 11, 7, 65};
        // The five widths line up with the five remaining columns: line number, warehouse,
        // quantity, unit and item.
        UtilI.fillTable(tablaDetalles, wdatos,  data);
    }

    /**
     * Shows the voucher date and clears the remaining header fields.
     */
    private void refreshHeader()
    {
        // Only the date comes from the voucher; every other header field is blanked because a
        // fresh voucher has no keeper, project, notes or withdrawer yet.
        if (vale.date != null)
        {
            txtFecha.setText(vale.date + "");
        }
        else
        {
            txtFecha.setText("");
        }
        // Clearing these fields does not clear the matching ids in vale, so it is only correct
        // when vale has just been replaced, as in startNew.
        txtBodeguero.setText("");
        txtObra.setText("");
        txtNotas.setText("");
        txtQuienRetira.setText("");
        refreshTable();
    }

    private void reloadDetails()
    {
        refreshTable();
    }

    private void deleteDetailOnKey(KeyEvent e)
    {
        // Only the Delete key removes a line; all other keys are ignored.
        if (e.getKeyCode() != KeyEvent.VK_DELETE)
        {
            return;
        }
        int rownum = tablaDetalles.getSelectedRow();
        if (rownum == -1)
        {
            return;
        }
        // The selected row index is used directly as the detail index, in the same way as
        // double-click editing.
        vale.removeDetail(rownum);
        reloadDetails();
        refreshState();
    }
    private void pickFecha(ActionEvent e)
    {
        // The picker starts from the voucher's current date; a null result means cancel and the
        // date is kept.
        VObtFecha dlg =
                new VObtFecha(this, true, vale.date);
        if (dlg.get() == null)
        {
            return;
        }
        // Changing the date feeds the permission check in refreshState, which can allow or block
        // the next button depending on whether the date is today.
        vale.date = dlg.get();
        txtFecha.setText(vale.date + "");
        refreshState();
    }

    private void goNext(ActionEvent e)
    {
        // Pending edits in the dialog's fields are committed before any value is read.
        UtilI.commitEdits(this);
        // Step 0 validates the voucher, step 1 prepares the preview, and step 2 finishes; steps 0
        // and 1 fall through to paso++.
        if (paso == ST_DATOS)
        {
            // A projectId of 0 means no project was chosen with pickObra.
            if (vale.projectId == 0)
            {
                UtilI.showWarning(this, "Indique el proyecto a donde se dirigen los materiales");
                return;
            }
            // A voucher with no lines cannot leave the first step.
            if (vale.getDetails().size() == 0)
            {
                UtilI.showWarning(this, "Debe agregar algún Detalle.");
                return;
            }
            // The notes are copied into the voucher only here, when leaving step 0; text typed
            // later, after going back, is read again on the next pass.
            vale.notes = Util.formatearMay(txtNotas.getText());
        }
        else if (paso != ST_MAS_DATOS)
        {
            // si no ha impreso nada
            if (!printed  && !pdfGenerated &&
                    // y no quiere salir igual
                    !UtilI.confirm(this, "No ha impreso, desea aún así terminar?"))
            {
                return;
            }
            // terminamos
            startNew();
            // Returns without paso++, since startNew has already reset paso to ST_DATOS.
            return;
        }
        else
        {
            // preparamos las paginas de preview
            pager.loadReferences(vale);
            //cambiamos el número de páginas
            lblPagina.setText("Página " +
                (pager.getCurrentPage() + 1) + " de " + pager.getPageCount());
        }
        // a la siguiente
        paso++;
        // After paso++, refreshState enables only the new tab; on reaching ST_IMPRESION the next
        // button turns into TERMINAR and is disabled until the voucher is saved.
        refreshState();
    }

    /**
     * Goes back to initial step, discarding any changes already done.
     */
    private void cancel(ActionEvent e)
    {
        // Calls startNew whatever the current step, including after a save; only the dialog state
        // is discarded, not a voucher already stored.
        startNew();
    }

    private void clearBodeguero(ActionEvent e)
    {
        // A keeper id of 0 means no keeper; the clear button is then disabled through
        // hasWarehouseKeeper.
        vale.warehouseKeeperId = 0;
        txtBodeguero.setText("");
        refreshState();
    }

    private void clearQuienRetira(ActionEvent e)
    {
        // The assignment is cleared together with the withdrawer because pickQuienRetira derives
        // it from that employee.
        vale.withdrawerId = 0;
        vale.assignment = "";
        txtQuienRetira.setText("");
        refreshState();
    }

    private void pickBodega(ActionEvent e)
    {
        WarehouseSelectDialog dlg =
            new WarehouseSelectDialog(this, true);
        if (dlg.getResult() == null)
        {
            return;
        }
        // Only later additions use the new warehouse; existing lines keep theirs, and no
        // refreshState call is needed since no button depends on it.
        bodega = (Warehouse) dlg.getResult();
        txtBodega.setText(bodega.name);
    }
}
