package facturacion.cliente;
import facturacion.app.AppContext;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.Balance;
import facturacion.ent.Branch;
import facturacion.ent.Client;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.NotaVenta;
import facturacion.ent.Order;
import facturacion.ent.Payment;
import facturacion.ent.PaymentCondition;
import facturacion.ent.PriceList;
import facturacion.ent.Quote;
import facturacion.ent.Settings;
import facturacion.ent.WorkOrder5;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import reutil.Usuario;
import reutil.PanelLogo;
import reutil.Permiso;
import reutil.UtilI;
import java.awt.event.ActionEvent;
import reutil.Util;
import java.awt.event.MouseEvent;
import java.awt.event.KeyEvent;
import facturacion.ent.Cobranza;
import facturacion.ent.CommercialData;
import facturacion.ent.DetalleSolicitud;
import facturacion.ent.PaymentAllocation;
import facturacion.ent.Product2;
import facturacion.ent.Seller;
import reutil.DateFormats;
import java.awt.image.BufferedImage;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import facturacion.ent.BotellonesMovimiento;
import facturacion.ent.DispensadorMovimiento;
import facturacion.ent.DocumentoResultado;
import facturacion.ent.NotaVentaResultado;
import facturacion.ent.PrintRequest;
import facturacion.ent.Vehicle;
import reutil.Impresora;
import reutil.Sucursal;
import reutil.Fecha;
import reutil.NumberValidator;
import reutil.Imprimidor;
import java.awt.event.ItemEvent;
import javax.swing.JOptionPane;
import facturacion.ent.BranchOffice;
import facturacion.ent.PaymentDetail;
import facturacion.ent.SalesChannel;
import facturacion.ent.SaveResult;
import reutil.TextEditor;
import reutil.Hora;
import reutil.VObtQueOpcion;
import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import facturacion.ent.Concept;
import facturacion.ent.DescriptionTemplate;
import facturacion.ent.Impuesto;
import facturacion.ent.MissingItem;
import facturacion.ent.Price;
import facturacion.ent.Warehouse;
import reutil.ReportData;

/**
 * Dialog that fills an Invoice from a quote, sales notes or a work order, and then prints, queues
 * or opens it.
 *
 * Dialog that builds a receipt, collects its payments and saves it through AppContext.dataAccess.
 * It can also reload, renumber or void-and-rebuild a saved document. payments holds Payment
 * objects and lines holds NotaVenta objects; both are cast on use.
 *
 * Dialog for building a receipt: it adds product lines, looks up prices, collects payments, saves,
 * and switches the document between CARD_RECEIPT and CASH_RECEIPT. The fields busy and step carry
 * the state the handlers below depend on.
 */
public class ReceiptDialog extends JDialog implements ActionListener, ComponentListener, ItemListener, KeyListener, MouseListener, MouseMotionListener, WindowListener {

    /**
     * Index of the current tab in panelPestanas, from 0 to 5. refreshControls enables and selects
     * only this tab, and 5 is the final step.
     */
    private int step = 0;
    private int modo;
    private boolean policyAppliedManually = false;
    private boolean loaded = false;
    private Client client = new Client();
    private Usuario dataSource;
    /**
     * lista de precios usada por el cliente (es la asignada al cliente). Si es
     * null se usa la caja
     */
    private PriceList client2 = null;
    /**
     * lista de precios usada por la caja
     */
    private PriceList caja = null;
    /**
     * El documento que va llenando el usuario, incluyendo las líneas de detalle
     * para cada producto.
     */
    Invoice document;
    private StockAllocator cart = null;
    private int mode = 0;
    private Vector items;
    private InvoicePrinter5 clientSection;
    private PrintPreview2 pageFitter;
    private boolean busy = false;
    private boolean cancelled = false;
    /**
     * Quote the document was loaded from. It is set only after the client field check passes.
     */
    private Quote charge = null;
    /**
     * Sales notes loaded into the document, in load order. Element 0 supplies the client and the
     * taxable flag that later notes must match.
     */
    private Vector lines = new Vector();
    /**
     * Work order the document was loaded from.
     */
    private WorkOrder5 cashierChoice = null;
    private AccountingPeriod currentCatalog = null;
    /**
     * 0 makes a client mandatory in step 0.
     */
    private int clientMode = 1;
    private int indice = 0;
    /**
     * Replaced wholesale by loadReceipt with the Vector supplied by the caller.
     */
    Vector payments = new Vector();
    private BigDecimal change = BigDecimal.ZERO;
    private PaymentCondition customer;
    /**
     * Sucursal del documento.
     */
    private Branch branch;
    private Settings config;
    /**
     * While false, step 4 fetches the next folio number.
     */
    private boolean confirmed = false;
    private Order detailItem = null;
    private Balance creditLine = new Balance();
    private CreditSituationDialog creditDialog = null;
    /**
     * Second threshold for the first credit check, alongside availableCredit.
     */
    long contador = 0;
    private boolean modoEdicion = false;
    private boolean imprimirPendiente = false;
    private boolean cambiado = false;
    /**
     * Set when continuing past missing stock; turns on auto allocation at step 2.
     */
    private boolean closing = false;
    private PanelLogo capaEspera = null;
    public PriceAuthDialog callback = null;
    public CreditShortageDialog controller = null;
    private JButton addProductButton;
    private JButton backButton;
    private JButton jButton1;
    private JButton btnBuscarCliente;
    private JButton btnSearch;
    private JButton btnCambiarPago;
    private JButton jButton2;
    private JButton btnCancelar;
    private JButton btnCasaMatriz;
    private JButton btnBuscarCentroCosto;
    private JButton jButton3;
    private JButton jButton4;
    private JButton btnBuscarCondPago;
    private JButton btnBuscarCliente2;
    private JButton btnCorregir;
    private JButton jButton5;
    private JButton jButton6;
    private JButton jButton7;
    private JButton btnAgregarItem;
    private JButton jButton8;
    private JButton jButton9;
    private JButton btnGenerarOrdenDespacho;
    private JButton btnAgregar;
    private JButton btnAnular;
    private ButtonGroup buttonGroup1;
    private ButtonGroup buttonGroup2;
    private JButton btnPagar;
    private JButton btnAgregarItemAlt;
    private JButton btnImprimirTicket;
    private JButton btnItemLibre;
    private JButton btnAgregarPago;
    private JButton btnSubir;
    private JButton btnListo;
    private JButton jButton10;
    private JButton jButton11;
    private JButton jButton12;
    private JButton btnModificarCantidad;
    private JButton btnNotaVenta;
    private JButton addClientButton;
    private JButton altPriceListButton;
    private JButton addLineButton;
    private JButton btnPagoEfectivo;
    private JButton btnPagoOtro;
    private JButton btnPagoTarjetaCredito;
    private JButton btnPagoTarjetaDebito;
    private JButton jButton13;
    private JButton jButton14;
    private JButton btnLimpiarBodegaEntrada;
    private JButton btnLimpiarGiro;
    private JButton btnLimpiarCliente;
    private JButton btnQuitar;
    private JButton btnLimpiarListaPrecios;
    private JButton btnQuitarTodos;
    private JButton jButton15;
    private JButton jButton16;
    private JButton btnFocoPago;
    private JButton jButton17;
    private JButton applyButton;
    private JButton jButton18;
    private JButton jButton19;
    private JButton jButton20;
    private JButton jButton21;
    private JButton btnBuscarBodega;
    private JCheckBox channelConfirm;
    private JCheckBox chkCondPagoOpcion;
    private JCheckBox chkEmisionOpcion;
    private JCheckBox jCheckBox1;
    private JCheckBox chkImprimirAlGuardar;
    private JCheckBox cashCheck;
    private JCheckBox applyTaxBox;
    private JCheckBox chkExento;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel19;
    private JLabel jLabel20;
    private JLabel jLabel21;
    private JLabel jLabel22;
    private JLabel jLabel23;
    private JLabel jLabel24;
    private JLabel jLabel25;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel28;
    private JLabel jLabel29;
    private JLabel jLabel30;
    private JLabel jLabel31;
    private JLabel jLabel32;
    private JLabel jLabel33;
    private JLabel jLabel34;
    private JLabel jLabel35;
    private JLabel jLabel36;
    private JLabel jLabel37;
    private JLabel jLabel38;
    private JLabel jLabel39;
    private JLabel jLabel40;
    private JLabel jLabel41;
    private JLabel jLabel42;
    private JLabel jLabel43;
    private JLabel jLabel44;
    private JLabel jLabel45;
    private JLabel jLabel46;
    private JLabel jLabel47;
    private JLabel jLabel48;
    private JLabel jLabel49;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel13;
    private JPanel jPanel14;
    private JPanel jPanel15;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JPopupMenu.Separator jSeparator1;
    private JPopupMenu.Separator jSeparator2;
    private JLabel lblActualizarSaldo;
    private JLabel jLabel50;
    private JLabel jLabel51;
    private JLabel jLabel52;
    private JLabel jLabel53;
    private JLabel jLabel54;
    private JLabel jLabel55;
    private JLabel jLabel56;
    private JLabel jLabel57;
    private JLabel jLabel58;
    private JLabel jLabel59;
    private JLabel jLabel60;
    private JLabel jLabel61;
    private JLabel lblComprobanteElectronico;
    private JLabel jLabel62;
    private JLabel jLabel63;
    private JLabel lblMensajePago;
    private JLabel jLabel64;
    private JLabel jLabel65;
    private JLabel jLabel66;
    private JLabel jLabel67;
    private JLabel lblTituloComprobante;
    private JLabel jLabel68;
    private JLabel jLabel69;
    private JLabel jLabel70;
    private JLabel changeLabel;
    private JLabel jLabel71;
    private JLabel lblPaso4Pago;
    private JLabel jLabel72;
    private JLabel lblPaso1Cliente;
    private JLabel jLabel73;
    private JLabel jLabel74;
    private JLabel jLabel75;
    private JLabel lblSuVueltoMonto;
    private JMenuItem jMenuItem1;
    private JMenuItem itemAgregarProductoComprado;
    private JMenuItem jMenuItem2;
    private JMenuItem jMenuItem3;
    private JMenuItem itemBoletaRehacer;
    private JMenuItem itemNotaVenta;
    private JMenuItem itemOrdenTrabajo;
    private JMenuItem itemMoverAbajo;
    private JMenuItem itemMoverArriba;
    private JMenuItem jMenuItem4;
    private JMenuItem jMenuItem5;
    private JPanel panelAgregarItems;
    private JPanel jPanel16;
    private JPanel panelBotellonesDispensadores;
    private JPanel jPanel17;
    private JPanel jPanel18;
    private JPanel panelCasoPruebas;
    private JPanel jPanel19;
    private JPanel customerPanel;
    private JPanel jPanel20;
    private JPanel panelCostoNeto;
    private JPanel jPanel21;
    private JPanel jPanel22;
    private JPanel jPanel23;
    private JPanel jPanel24;
    private JPanel detailPanel;
    private JPanel jPanel25;
    private JPanel panelFormaPago;
    private JPanel panelDatos;
    private JPanel panelMovimientos;
    private JPanel jPanel26;
    private JPanel jPanel27;
    private JPanel panelMasDatos;
    private JPanel panelBotonesPagoTipo;
    private JPanel jPanel28;
    private JPanel jPanel29;
    private JPanel panelPreviewElectronico;
    private JPanel panelPreviewNormal;
    private JPanel jPanel30;
    private JTabbedPane panelPestanas;
    private JPanel jPanel31;
    private JPanel jPanel32;
    private JPopupMenu jPopupMenu1;
    private JPopupMenu jPopupMenu2;
    private JRadioButton radioBoleta;
    private JRadioButton radioTicket;
    private JRadioButton radioFactura;
    private JRadioButton radioOtro;
    private JRadioButton radioBoletaElectronica;
    private JScrollPane jScrollPane5;
    private JTabbedPane tabsBotellones;
    private JTable itemsTable;
    JTable paymentTable;
    private JTable jTable1;
    private JTable detailTable;
    private JTextField channelField;
    private JTextField jTextField1;
    private JTextField giroField;
    private JTextField jTextField2;
    private JTextField jTextField3;
    private JTextField jTextField4;
    private JTextField jTextField5;
    private JTextField jTextField6;
    private JTextField jTextField7;
    private JTextField jTextField8;
    private JTextField jTextField9;
    private JTextField jTextField10;
    private JTextField jTextField11;
    private JTextField classificationField;
    private JTextField jTextField12;
    private JTextField barcodeField;
    JTextField selectedDetailField;
    private JTextField jTextField13;
    private JTextField txtConceptoContable;
    private JTextField customerField;
    private JTextField jTextField14;
    private JTextField channelDetailField;
    private JTextField jTextField15;
    private JTextField commentField;
    private JTextArea jTextArea1;
    private JTextField jTextField16;
    private JTextField dateField;
    private JTextField numberField;
    private JTextField jTextField17;
    private JTextField jTextField18;
    private JTextField jTextField19;
    private JTextField jTextField20;
    private JTextField paymentTypeField;
    private JTextField jTextField21;
    private JTextField folioField;
    private JTextField observationField;
    private JTextField jTextField22;
    private JTextField salesmanField;
    private JTextField jTextField23;
    private JTextField jTextField24;
    private JTextField jTextField25;
    private JTextField jTextField26;
    private JTextField storeField;
    private JTextField jTextField27;
    private JTextField jTextField28;
    private JTextField jTextField29;
    private JTextField jTextField30;
    private JTextField oficinaField;
    private JTextField jTextField31;

    public ReceiptDialog(javax.swing.JFrame parent, boolean modal) {
        super(parent, modal);
        // When init fails the dialog is disposed and construction stops, so the caller receives a
        // disposed dialog with no further setup.
        if (!init()) {
            dispose();
            return;
        }
        UtilI.showWindow((Window) this);
    }

    public ReceiptDialog(javax.swing.JFrame parent, boolean modal, int docType) {
        super(parent, modal);
        if (!init()) {
            dispose();
            return;
        }
        // Only direct sales, account sales and DOCUMENTO start an action; any other docType opens
        // the dialog with nothing preselected.
        if (DocumentTypes.isDirectSale(docType)) {
            btnAgregarActionPerformed();
        } else if (DocumentTypes.isAccountSale(docType)) {
            btnBuscarCuentaActionPerformed();
        } else if (docType == DocumentTypes.DOCUMENTO) {
            btnDocumentoActionPerformed();
        }
        UtilI.showWindow((Window) this);
    }

    public ReceiptDialog(javax.swing.JDialog parent, boolean modal, int docType, NotaVenta nota) {
        super(parent, modal);
        if (!init()) {
            dispose();
            return;
        }
        // Document types of 1 or less skip the extra load; nota must not be null because its type
        // is read unconditionally below.
        if (docType > 1) {
            loadDocument(docType);
        }
        if (!cargarDocumento(nota, nota.getDocumentType(), false)) {
            dispose();
            return;
        }
        recalcularPrecios();
        refreshTotals();
        refreshControls();
        UtilI.showWindow((Window) this);
    }

    public ReceiptDialog(javax.swing.JDialog parent, boolean modal, CreditNote credito) {
        super(parent, modal);
        if (!init()) {
            dispose();
            return;
        }

        boolean ok = false;
        // Only DOCUMENTO and NOTA_VENTA credit notes can be loaded; any other type leaves ok false
        // and disposes the dialog.
        if (credito.documentType == DocumentTypes.DOCUMENTO) {
            ok = cargarDocumento(credito.document, credito.documentType, true);
        } else if (credito.documentType == DocumentTypes.NOTA_VENTA) {
            ok = agregarNotaVenta(credito.document, credito.documentType, false, -1);
        }
        if (!ok) {
            dispose();
            return;
        }
        recalcularPrecios();
        refreshTotals();
        // Marked as changed right after loading, so the credit-based document counts as modified
        // from the start.
        cambiado = true;
        refreshControls();
        UtilI.showWindow((Window) this);
    }

    public ReceiptDialog(javax.swing.JFrame parent, boolean modal, Invoice factura, Vector pagos) {
        super(parent, modal);
        if (!init()) {
            dispose();
            return;
        }
        loadReceipt(factura, pagos);
    }

    public ReceiptDialog(javax.swing.JDialog parent, boolean modal, Invoice factura, Vector pagos) {
        super(parent, modal);
        if (!init()) {
            dispose();
            return;
        }
        loadReceipt(factura, pagos);
    }

    /**
     * Rebuilds a receipt as an electronic payment voucher from an existing invoice and the
     * payments already made against it. The copy's type is always forced to BOLETA_ELECTRONICA,
     * whatever the source type was, and the dialog then walks itself through the steps and
     * persists the result.
     */
    private void loadReceipt(Invoice factura, Vector pagos) {
        // Sub-items are cleared on every line of the copy, so the rebuilt receipt carries only the
        // top-level lines.
        document = factura.copy();
        for (int i = 0; i < document.lines.size(); i++) {
            ((DocumentLine) document.lines.get(i)).subItems.clear();
        }
        radioBoletaElectronica.setSelected(true);
        document.documentType = DocumentTypes.BOLETA_ELECTRONICA;
        lblTituloComprobante.setText("COMPROBANTE PAGO ELECTRÓNICO");
        mode = 0;

        long total = 0;
        // Payments are summed with longValue(), so any fractional part of each amount is dropped
        // before the sum is compared with the source receipt total.
        for (int i = 0; i < pagos.size(); i++) {
            total += ((Payment) pagos.get(i)).amount.longValue();
        }
        if (document.originType > 1) {
            loadDocument(document.originType);
        } else {
            loadDocument(-1);
        }
        // A receipt still on the first step is confirmed before any lines are added.
        if (step == 0) {
            confirmStep();
        }
        // Descuenta la diferencia entre el total de la boleta original y lo pagado
        if (document.sourceReceipt.total.longValue() > total) {
            // Example: source receipt total 10000, payments 6000 and 2500, sum 8500, so a one-unit
            // line of 1500 is added. When the payments reach or exceed the total, no line is
            // added.
            long diferencia = document.sourceReceipt.total.longValue() - total;
            DocumentLine descuento = new DocumentLine();
            descuento.lineType = 1;
            descuento.lineType = 2;
            descuento.quantity = BigDecimal.ONE;
            descuento.unitPrice = descuento.amount = new BigDecimal(diferencia);
            descuento.description = "Descto Valor Boleta/CPE";
            document.addLine(descuento);
        }
        processStep(true, true);

        dateField.setText("" + document.date);
        customerField.setText(document.customerName);
        chkEmisionOpcion.setSelected(true);
        chkCondPagoOpcion.setSelected(true);
        numberField.setText("" + document.number);
        barcodeField.setText(document.barcode);
        recalcularPrecios();
        refreshTotals();
        processStep(true, true);
        // The caller's Vector is stored as is, not copied, so later changes to it by the caller
        // show up in this dialog's payments.
        this.payments = pagos;
        refreshPayments();
        channelField.setText(document.channel.name);
        channelDetailField.setText(document.channelDetail);
        commentField.setText(document.comment);
        observationField.setText(document.observation);
        try {
            String giro = "";
            String comuna = "";
            String ciudad = "";
            String region = "";
            String pais = "";
            String oficina = "(oficina)";
            // Zero or negative ids skip the lookup and leave the field empty.
            if (document.giroId > 0) {
                giro = AppContext.DataAccess.getGiroName(AppContext.Session, document.giroId);
            }
            if (document.comunaId > 0) {
                comuna = AppContext.DataAccess.getCommuneName(AppContext.Session, document.comunaId);
            }
            if (document.ciudadId > 0) {
                ciudad = AppContext.DataAccess.getCiudadName(AppContext.Session, document.ciudadId);
            }
            String vendedor = AppContext.CatalogService.getSalesman(AppContext.Session, document.salesmanId).toString();
            String tienda = AppContext.CatalogService.getStoreName(AppContext.Session, document.storeId);
            // Only ids above 1 are looked up, so an office id of 1 keeps the "(oficina)"
            // placeholder text.
            if (document.officeId > 1) {
                oficina = AppContext.DataAccess.getOfficeName(AppContext.Session, document.officeId);
            }
            giroField.setText(giro);
            classificationField.setText(comuna);
            txtConceptoContable.setText(ciudad);
            salesmanField.setText(vendedor);
            storeField.setText(tienda);
            oficinaField.setText(oficina);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            dispose();
            return;
        }
        channelConfirm.setSelected(true);
        processStep(true, true);
        // A step of 4 at this point needs one more advance before the document is persisted.
        if (step == 4) {
            processStep(true, true);
        }
        cambiado = true;
        // The origin is taken from the source invoice just before persisting, after all step
        // processing has run.
        document.origin = factura.origin;
        persistDocument();
        refreshControls();
        UtilI.showWindow(this);
    }

    /** Initializes the dialog; returns false if it cannot be used */
    private boolean init() {
        // Components must exist before anything below touches them, and a false return here leaves
        // the caller to dispose the dialog.
        inicializarComponentes();

        panelCasoPruebas.setVisible(false);

        if (Permiso.ok(7023)) {
            addClientButton.setVisible(false);
            btnBuscarCliente.setVisible(false);
            btnLimpiarCliente.setVisible(false);
        }

        btnImprimirTicket.setVisible(false);
        chkImprimirAlGuardar.setVisible(false);
        btnAgregarItem.setVisible(false);
        if (!canEditTotals()) {
            panelBotonesPagoTipo.setVisible(false);
            lblPaso4Pago.setVisible(false);
            panelMovimientos.setVisible(false);
        }
        altPriceListButton.setVisible(Permiso.ok(226));
        tabsBotellones.remove(panelBotellonesDispensadores);

        btnNotaVenta.setVisible(false);

        // Either permission alone is enough to open the dialog; lacking both refuses it before
        // settings are read.
        if (!Permiso.ok(130) && !Permiso.ok(131)) {
            UtilI.showMessage((Window) this, "No tiene permiso para emitir boleta");
            return false;
        }

        if (!AppContext.workOrdersEnabled) {
            itemOrdenTrabajo.setVisible(false);
        }

        if (!AppContext.dispatchOrdersEnabled) {
            btnGenerarOrdenDespacho.setVisible(false);
        }

        // Lee configuraciones
        int tipoVenta;
        try {
            config = AppContext.DataAccess.getSettings(AppContext.Session, DocumentTypes.Defaults.id);
            // These are static fields on DocumentTypes, so reading settings here changes rounding,
            // default tax and format code for every other user of DocumentTypes as well.
            DocumentTypes.roundingMode = config.roundingMode;
            customer = config.paymentCondition;
            branch = config.branch;
            DocumentTypes.defaultTax = config.defaultTax;
            DocumentTypes.Defaults.formatCode = config.formatCode;
            chkExento.setSelected(config.exento == 1);
            clientMode = config.clientMode;
            indice = config.indice;
            tipoVenta = config.documentType;
            items = config.items;
            mode = config.mode;
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }

        panelCostoNeto.setVisible(Permiso.ok(713) && config.showNetCost == 1);
        customerPanel.setVisible(config.showCustomerPanel == 1);
        // When the settings do not ask for a payment condition or a channel, the confirmation box
        // is pre-ticked and hidden, so those checks count as passed.
        if (config.askPaymentCondition == 0) {
            chkCondPagoOpcion.setSelected(true);
            chkCondPagoOpcion.setVisible(false);
        }
        if (config.askChannel == 0) {
            channelConfirm.setSelected(true);
            channelConfirm.setVisible(false);
        }

        detailTable.getSelectionModel().addListSelectionListener(new TotalsRowSelectionListener(this));
        paymentTable.getSelectionModel().addListSelectionListener(new CalcesSelectionListener(this));
        itemsTable.getSelectionModel().addListSelectionListener(new CalcesRefreshListener(this));
        selectedDetailField.getDocument().addDocumentListener(new CalcesAmountListener(this));

        clientSection = new InvoicePrinter5(this, panelPreviewNormal, config);
        pageFitter = new PrintPreview2(this, panelPreviewElectronico, config.printSettings);

        if (AppContext.cashOptionEnabled) {
            // The cash option starts ticked only when the normal print format's printMode is 0.
            cashCheck.setSelected(clientSection.formato.printMode == 0);
        } else {
            cashCheck.setVisible(false);
        }

        UtilI.centerPanel(panelDatos, panelMasDatos);

        if (clientMode == 0) {
            lblPaso1Cliente.setText("1.- SELECCIONE CLIENTE");
        }

        // Any document type not matched here falls back to the "other" radio button.
        if (tipoVenta == DocumentTypes.BOLETA) {
            radioBoleta.setSelected(true);
        } else if (tipoVenta == DocumentTypes.BOLETA_ELECTRONICA) {
            radioBoletaElectronica.setSelected(true);
        } else if (tipoVenta == DocumentTypes.FACTURA) {
            radioFactura.setSelected(true);
        } else if (tipoVenta == DocumentTypes.TICKET) {
            radioTicket.setSelected(true);
        } else {
            radioOtro.setSelected(true);
        }

        // Prepara los campos
        refresh();
        return true;
    }

    /**
     * The order of this method matters. The first block sets the normal state from step, busy and
     * the current data. The later blocks only disable or hide controls, so the loaded state and
     * missing permissions can take options away but never add them back.
     */
    final void refreshControls() {
        lblComprobanteElectronico.setVisible(document.documentType == DocumentTypes.BOLETA_ELECTRONICA);
        // Tax can only be applied with an active caja list and, if client2 is set, an active
        // client2 list.
        applyTaxBox.setEnabled(caja != null && caja.active == 1 && (client2 == null || client2.active == 1));
        backButton.setEnabled(step >= 1 && !busy);
        btnBuscarCliente2.setEnabled(paymentTypeField.getText().length() != 0);
        btnCasaMatriz.setEnabled(paymentTypeField.getText().length() != 0);
        applyButton.setEnabled(paymentTypeField.getText().length() != 0);
        btnLimpiarCliente.setEnabled(client.code.length() != 0);
        btnGenerarOrdenDespacho.setVisible(AppContext.dispatchOrdersEnabled && (step == 2 || step == 3));

        itemAgregarProductoComprado.setVisible(Permiso.ok(1361));

        int selectedRow = itemsTable.getSelectedRow();
        itemMoverArriba.setEnabled(selectedRow > 0);
        // The last row cannot move down and -1 means no selection. With 3 lines, only rows 0 and 1
        // enable this item.
        itemMoverAbajo.setEnabled(selectedRow != -1 && selectedRow < document.lines.size() - 1);

        // While busy, only the payment-entry controls are enabled and navigation, pay and cancel
        // are disabled; otherwise the reverse.
        btnCorregir.setEnabled(busy);
        btnPagar.setEnabled(!busy);
        btnCancelar.setEnabled(!busy);
        btnPagoEfectivo.setEnabled(busy);
        addLineButton.setEnabled(busy);
        btnPagoOtro.setEnabled(busy);
        btnPagoTarjetaCredito.setEnabled(busy);
        btnPagoTarjetaDebito.setEnabled(busy);
        changeLabel.setVisible(loaded);
        lblMensajePago.setVisible(modoEdicion);
        lblSuVueltoMonto.setVisible(imprimirPendiente);
        folioField.setEditable(!busy);
        btnAgregarItemAlt.setEnabled(busy);
        btnFocoPago.setEnabled(step < 5 || busy);
        btnListo.setEnabled(step >= 1 && !busy);
        lblActualizarSaldo.setVisible(paymentTypeField.getText().length() != 0);
        selectedDetailField.setEditable(paymentTable.getSelectedRow() != -1);
        btnLimpiarGiro.setEnabled(document.giroId != 0);

        // The loop covers tabs 0 to 5, so step must stay in that range: setEnabledAt and
        // setSelectedIndex throw for an index outside the tab count.
        for (int i = 0; i <= 5; i++) {
            panelPestanas.setEnabledAt(i, false);
        }
        panelPestanas.setEnabledAt(step, true);
        panelPestanas.setSelectedIndex(step);

        if (step < 5) {
            btnFocoPago.setText("Siguiente >");
        } else {
            btnFocoPago.setText("TERMINAR");
        }

        // This reads lblMensajePago visibility, which is set a few lines above from modoEdicion,
        // so it must stay after that assignment.
        btnCambiarPago.setVisible((document.documentType == DocumentTypes.BOLETA
                || document.documentType == DocumentTypes.BOLETA_ELECTRONICA)
                && payments.size() == 0
                && (!lblMensajePago.isVisible() || lblMensajePago.getText().length() == 0)
                && !loaded);

        btnLimpiarListaPrecios.setEnabled(client2 != null);
        btnQuitar.setEnabled(detailTable.getSelectedRow() != -1);
        btnQuitarTodos.setEnabled(detailTable.getRowCount() != 0);
        btnModificarCantidad.setEnabled(detailTable.getSelectedRow() != -1);
        btnLimpiarBodegaEntrada.setEnabled(document.entryWarehouseId != 0);
        btnSearch.setEnabled(Permiso.ok(530)
                || Permiso.ok(532));

        // A loaded document is read-only for navigation: these overrides run after the general
        // enablement above.
        if (loaded) {
            backButton.setEnabled(false);
            btnFocoPago.setEnabled(false);
            btnCancelar.setEnabled(false);
            btnListo.setEnabled(false);
            folioField.setEditable(false);
        }

        if (Permiso.ok(7023)) {
            addClientButton.setEnabled(false);
            btnBuscarCliente.setEnabled(false);
            btnLimpiarCliente.setEnabled(false);
        }

        // Without either of these permissions, item entry and payment panels are hidden entirely.
        // The payment-condition and void controls are locked only when a charge with a STANDARD
        // condition is present.
        if (!Permiso.ok(130) && !Permiso.ok(131)) {
            btnBuscarBodega.setEnabled(false);
            itemNotaVenta.setEnabled(false);
            itemOrdenTrabajo.setEnabled(false);
            addClientButton.setEnabled(false);
            btnBuscarCliente.setEnabled(false);
            btnCasaMatriz.setEnabled(false);
            applyButton.setEnabled(false);
            panelFormaPago.setVisible(false);
            panelAgregarItems.setVisible(false);
            btnBuscarCentroCosto.setVisible(false);
            btnAgregar.setEnabled(false);
            channelDetailField.setEditable(false);
            if (charge != null && charge.condition == PaymentCondition.STANDARD) {
                customerField.setEditable(false);
                btnBuscarCondPago.setEnabled(false);
                btnAnular.setEnabled(false);
            }
        }

        if (Permiso.ok(7005)) {
            itemBoletaRehacer.setEnabled(false);
        }

        if (!Permiso.ok(792)) {
            btnAgregarPago.setEnabled(false);
            btnSubir.setEnabled(false);
            btnLimpiarListaPrecios.setEnabled(false);
            applyTaxBox.setEnabled(false);
        }

        if (!Permiso.ok(2205)) {
            btnItemLibre.setEnabled(false);
        }

        if (!Permiso.ok(1363)) {
            btnBuscarBodega.setEnabled(false);
        }

        if (!Permiso.ok(530)) {
            addProductButton.setEnabled(false);
            btnQuitar.setEnabled(false);
            btnQuitarTodos.setEnabled(false);
            btnModificarCantidad.setEnabled(false);
            btnLimpiarBodegaEntrada.setEnabled(false);
        }

        if (Permiso.ok(7001)) {
            btnAgregarItemAlt.setEnabled(false);
        }

        if (Permiso.ok(7007)) {
            btnBuscarCondPago.setEnabled(false);
        }

        if (Permiso.ok(7014) && detailPanel.isVisible()) {
            detailPanel.setVisible(false);
        }
    }

    private void refresh() {
        resetForm(true);
    }


	private int editMode;

	private boolean allowSameCompany=false;

	private JButton addButton2;

	private JButton btnCheque2;

	private JButton btnDescuentoPorcentaje;

	private JButton btnBuscarSucursal;

	private JCheckBox chargeCheck;

	private JLabel lblFlechaSucursal;

	private JLabel documentTypeLabel;

	private JLabel errorLabel;

	private JPanel changePanel;

	private JRadioButton cashRadio;

	private JRadioButton checkRadio;

	private JRadioButton cardRadio;

	private JRadioButton debitRadio;

	private JRadioButton radioSinTarjeta;

	private JTextField accountField;

	private JTextArea areaObservaciones;

	private JTextField clientNameField;

	private JTextField clientCityField;

	private JTextField clientStateField;

	private JTextField bankNameField;

	private JTextField clientZipField;

	private JTextField givenField;

	private JTextField cardNumberField;

	private JTextField totalField;

	private JTextField cashTotalField;

	private JTextField otherTotalField;

	private JTextField amountField;

	private JTextField remainingField;

		
	private void resetForm(boolean autoAccept)
	{
		step=0;
		loaded=false;
		charge=null;
		lines.clear();
		cashierChoice=null;
		closing=false;
		cart=null;
		confirmed=false;
		reutil.Fecha dateValue;
		// The previous document's date carries over to the new document; a fresh DateValue is used
		// only when there is none.
		if(document!=null && document.date!=null) dateValue=document.date; else dateValue=new reutil.Fecha();
		document=new facturacion.ent.Invoice();
		document.documentType=facturacion.ent.DocumentTypes.defaultType;
		document.state=facturacion.ent.Invoice.initialState;
		document.date=dateValue;
		document.copies=1;
		clearForm();
		if(currentCatalog!=null)
		{
			document.periodId=currentCatalog.id;
			salesmanField.setText(currentCatalog+"");
		}
		document.storeId=facturacion.ent.DocumentTypes.currentStore.id;
		storeField.setText(facturacion.ent.DocumentTypes.currentStore.name);
		btnBuscarSucursal.setEnabled(reutil.Permiso.isAllowed(3));
		applyDate(0);
		// Customer, branch and config must be set before a reset; customer.name is read on the
		// next line.
		document.applyDefaults(customer,branch);
		customerField.setText(customer.name);
		if(config.condPagoOff==1) chkCondPagoOpcion.setSelected(false);
		if(config.channelConfirmOff==1) channelConfirm.setSelected(false);
		document.paymentTypeId=config.defaultPaymentType;
		// A failed name lookup is reported, but the reset carries on with the field left as it
		// was.
		try
		{
			String name=facturacion.app.AppContext.DataAccess.getPaymentTypeName(facturacion.app.AppContext.Session,document.paymentTypeId);
			paymentTypeField.setText(name);
		}
		catch(Exception ex)
		{
			UtilI.showError(ReceiptDialog.this,ex);
		}
		documentTypeLabel.setText("");
		
		cardRadio.setEnabled(true);
		radioSinTarjeta.setEnabled(true);
		cashRadio.setEnabled(true);
		debitRadio.setEnabled(true);
		checkRadio.setEnabled(true);
		
		// Replaces the vector rather than clearing it, so any other holder of the old one keeps
		// its contents.
		payments=new Vector();
		change=BigDecimal.ZERO;
		refreshPayments();
		cancelled=false;
		busy=false;
		editMode=3;
		refreshControls();
		clearEntryFields();
		chkEmisionOpcion.setSelected(false);
		// onAccept runs before the resets below, so anything it sets in detailItem, modoEdicion or
		// imprimirPendiente is cleared again.
		if(indice==1 && autoAccept) onAccept((ActionEvent)null);
		
		detailItem=null;
		if(creditDialog!=null && creditDialog.isVisible())
		{
			creditDialog.setVisible(false);
			creditDialog.dispose();
		}
		
		// Mode 0 shows only addButton2 and mode 1 only the other two; any other value hides all
		// three.
		addButton2.setVisible(config.paymentButtonsMode==0);
		btnDescuentoPorcentaje.setVisible(config.paymentButtonsMode==1);
		btnCheque2.setVisible(config.paymentButtonsMode==1);
		
		modoEdicion=false;
		imprimirPendiente=false;
	}

	private void clearEntryFields()
	{
		client=new facturacion.ent.Client();
		cardNumberField.setText("");
		bankNameField.setText("");
		clientZipField.setText("");
		areaObservaciones.setText("");
		dataSource=null;
		clientNameField.setText("");
		accountField.setText("");
		clientCityField.setText("");
		clientStateField.setText("");
		lblFlechaSucursal.setVisible(false);
		errorLabel.setVisible(false);
		chargeCheck.setSelected(false);
		channelField.setText("");
		refreshControls();
	}

	
	private void refreshPayments()
	{
		BigDecimal cashSum=BigDecimal.ZERO;
		BigDecimal otherSum=BigDecimal.ZERO;
		reutil.Informe report=new reutil.Informe();
		report.setColumns(new String[]{"Tipo","Banco (o Cta destino)","Plaza","Cuenta","N\u00b0Doc.(o N\u00b0Oper.)","Fecha Doc.","Monto"});
		// Column 6 is "Monto", the amount.
		report.setNumericColumns(new int[]{6});
		for(int i=0; i<payments.size(); i++)
		{
			facturacion.ent.Payment payment=(facturacion.ent.Payment)payments.get(i);
			// Only type "EF" counts as cash; every other type goes to the other total. Type must
			// be non-null.
			if(payment.type.equals("EF"))
			{
				cashSum=cashSum.add(payment.amount);
			}
			else
			{
				otherSum=otherSum.add(payment.amount);
			}
			Vector row=new Vector();
			row.add(payment.type);
			if(payment.detail!=null)
			{
				// Card payments (TC, TD) name the bank through their account; other types name it
				// directly from the detail's bankId.
				if(payment.type.equals("TC") || payment.type.equals("TD"))
				{
					facturacion.ent.BankAccount bank;
					String name;
					try
					{
						bank=facturacion.app.AppContext.DataAccess.getBankAccount(facturacion.app.AppContext.Session,payment.detail.accountId);
						name=facturacion.app.AppContext.DataAccess.getBankName(facturacion.app.AppContext.Session,bank.bankId);
					}
					catch(Exception ex)
					{
						UtilI.showError(ReceiptDialog.this,ex);
						// Returning here leaves the table and the totals showing what the last
						// complete refresh put there.
						return;
					}
					row.add(name+" - "+bank.description);
				}
				else
				{
					String name;
					try
					{
						name=facturacion.app.AppContext.DataAccess.getBankName(facturacion.app.AppContext.Session,payment.detail.bankId);
					}
					catch(Exception ex)
					{
						UtilI.showError(ReceiptDialog.this,ex);
						return;
					}
					row.add(name);
				}
				row.add(payment.detail.place);
				row.add(payment.detail.accountNumber);
				row.add(payment.detail.documentNumber);
				// A missing document date becomes an empty cell rather than a null one.
				if(payment.detail.documentDate!=null)
				{
					row.add(payment.detail.documentDate);
				}
				else
				{
					row.add("");
				}
			}
			else
			{
				row.add("");
				row.add("");
				row.add("");
				row.add("");
				row.add("");
			}
			row.add(payment.amount);
			report.addRow(row);
		}
		// One width per column, in header order.
		int widths[]={6,26,13,13,16,13,13};
		UtilI.fillTable(paymentTable,widths,report);
		
		// change is only shown for a single cash payment
		if(change.compareTo(BigDecimal.ZERO)!=0 && (payments.size()!=1 || cashSum.compareTo(BigDecimal.ZERO)==0))
		{
			change=BigDecimal.ZERO;
		}
		if(change.compareTo(BigDecimal.ZERO)!=0)
		{
			changePanel.setVisible(true);
			givenField.setText(Util.getCifraConPuntos(change));
			// Remaining is change minus the cash total; a change of 100 with 80 in cash shows 20.
			remainingField.setText(Util.getCifraConPuntos(change.subtract(cashSum)));
		}
		else
		{
			changePanel.setVisible(false);
		}
		cashTotalField.setText(Util.getCifraConPuntos(cashSum));
		otherTotalField.setText(Util.getCifraConPuntos(otherSum));
		totalField.setText(Util.getCifraConPuntos(cashSum.add(otherSum)));
	}

	
	final void showSelectedDetail()
	{
		int i=paymentTable.getSelectedRow();
		if(i==-1)
		{
			selectedDetailField.setText("");
		}
		else
		{
			// Table row i maps to payments element i because refreshPayments adds one row per
			// payment in order.
			selectedDetailField.setText(((facturacion.ent.Payment)payments.get(i)).detailText);
		}
	}

    public CallerForm callerForm = null;

    public CallerPanel callerPanel = null;

    private JButton btnFocoObservacion;

    private JButton auxiliaryButton;

    private JButton addButton;

    private JButton optionsButton;

    private JLabel lblPorcentajeCosto;

    private JLabel amountInWordsLabel;

    private JScrollPane scrollDetalle;

    private JTextField codeField;

    private JTextField taxAmountField;

    private JTextField subtotalField;

    private JTextField altPriceListField;

    private JTextField priceListField;

    private JTextField discountTotalField;

    private JTextField grandTotalField;

    private JTextField netTotalField;

    private void addDocumentItem(ActionEvent evt) {
        SurchargeDialog dlgSurchargeDialog =
                new SurchargeDialog(this, true);
        if (dlgSurchargeDialog.getResult() == null) {
            return;
        }
        facturacion.ent.Product2 product =
                (facturacion.ent.Product2) dlgSurchargeDialog.getResult();
        facturacion.ent.DocumentLine line =
                new facturacion.ent.DocumentLine();
        line.quantity =
                new BigDecimal("1");
        // Line numbers are 1-based and are taken before expansion. Every expanded line starts from
        // this value.
        line.lineNumber = document.getLines().size() + 1;
        line.description = product.description;
        line.productId = product.id;
        line.lineType =
                product.type;
        line.subtype =
                product.subtype;
        line.unitPrice = product.price;
        line.tax = new facturacion.ent.Impuesto(product.taxCode);
        // expandLine may return more than one line. They are added in the order returned.
        Vector lines = document.expandLine(line, product);
        for (facturacion.ent.DocumentLine documentLine : (Vector<facturacion.ent.DocumentLine>) lines) {
            document.addLine(documentLine);
        }
        // Totals are refreshed first because this also rebuilds the table that the scroll and the
        // row selection below rely on.
        refreshTotals();
        // muestra la tabla scrolleada al final
        UtilI.scrollToEnd(scrollDetalle);
        refreshControls();
        // si se agregó una sola línea sin precio, se la abre para editarla
        if (lines.size() == 1
                && ((facturacion.ent.DocumentLine) lines.get(0)).unitPrice.compareTo(BigDecimal.ZERO) == 0
                && ((facturacion.ent.DocumentLine) lines.get(0)).multiplier.compareTo(BigDecimal.ONE) <= 0) {
            // This assumes the new line is the last displayed row. editSelectedItem works on the
            // table selection, not on the line object. refreshTotals has already rebuilt the
            // table, so the row count includes the new line.
            itemsTable.setRowSelectionInterval(
                    itemsTable.getModel().getRowCount() - 1,
                    itemsTable.getModel().getRowCount() - 1);
            // With true, cancelling the editor removes the line that was just added.
            editSelectedItem(true);
        }
    }

    private void addBlankItem(ActionEvent evt) {
        addItem(null, false, false);
    }

    private void addItem(facturacion.ent.Product2 product, boolean useBarcode, boolean activeOnly) {
        if (product == null) {
            SelectDiscountDialog dlgDiscountDialog =
                    new SelectDiscountDialog(this, true, useBarcode, activeOnly);
            if (dlgDiscountDialog.getResult() == null) {
                return;
            }
            product =
                    (facturacion.ent.Product2) dlgDiscountDialog.getResult();
        }
        facturacion.ent.DocumentLine line =
                new facturacion.ent.DocumentLine();
        line.quantity =
                new BigDecimal("1");
        line.lineNumber = document.getLines().size() + 1;
        line.description = product.description;
        line.productId = product.id;
        line.lineType =
                product.type;
        line.subtype =
                product.subtype;
        line.unitPrice = product.price;
        line.tax = new facturacion.ent.Impuesto(product.taxCode);
        Vector lines = document.expandLine(line, product);
        for (facturacion.ent.DocumentLine documentLine : (Vector<facturacion.ent.DocumentLine>) lines) {
            document.addLine(documentLine);
        }
        refreshTotals();
        // muestra la tabla scrolleada al final
        UtilI.scrollToEnd(scrollDetalle);
        refreshControls();
        // Products of kind 1 always open the editor, whatever their price. Other products open it
        // only under the same zero-price rule as addDocumentItem.
        if (lines.size() == 1
                && (product.kind == 1
                || (
                ((facturacion.ent.DocumentLine) lines.get(0)).unitPrice.compareTo(BigDecimal.ZERO) == 0
                && ((facturacion.ent.DocumentLine) lines.get(0)).multiplier.compareTo(BigDecimal.ONE) <= 0))) {
            itemsTable.setRowSelectionInterval(
                    itemsTable.getModel().getRowCount() - 1,
                    itemsTable.getModel().getRowCount() - 1);
            editSelectedItem(true);
        }
    }

    private void addProductItem(ActionEvent evt) {
        BigDecimal selectedQuantity = BigDecimal.ZERO;

        facturacion.ent.Product2 product =
                null;

        // -1 means the client has no price list of its own. The cash price list (caja) is then
        // used. caja must be non-null here, because caja.id is read.
        int priceListID = -1;

        if (config.genericProducts
                == 1) {
            if (config.priceByClient
                    == 1) {
                if (client2 != null) {
                    priceListID = client2.id;
                }

                ProductSearchDialog dlgProductSearchDialog =
                        new ProductSearchDialog(this, true, caja.id,
                        priceListID, client.id, document.sucursal,
                        selectedQuantity, chkExento.isSelected(), applyTaxBox.isSelected());
                if (dlgProductSearchDialog.getSelectedProduct() == null) {
                    return;
                }
                product =
                        dlgProductSearchDialog.getSelectedProduct();
            } else {
                ProductSearchDialog dlgProductSearchDialog = new ProductSearchDialog(this, true, true, false);
                if (dlgProductSearchDialog.getSelectedProduct() == null) {
                    return;
                }

                product = dlgProductSearchDialog.getSelectedProduct();
            }
        } else {
            // preguntar primero la cantidad
            selectedQuantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false,
                    facturacion.ent.DocumentTypes.QUANTITY_DECIMALS);
            if (selectedQuantity == null) {
                return;
            }

            if (product == null) {

                if (config.priceByClient
                        == 1) {
                    if (client2 != null) {
                        priceListID = client2.id;
                    }

                    ProductSearchDialog dlgProductSearchDialog =
                            new ProductSearchDialog(this, true, caja.id, priceListID, client.id, document.sucursal,
                            selectedQuantity, chkExento.isSelected(), applyTaxBox.isSelected());
                    if (dlgProductSearchDialog.getSelectedProduct() == null) {
                        return;
                    }
                    product =
                            dlgProductSearchDialog.getSelectedProduct();
                } else {
                    ProductSearchDialog dlgProductSearchDialog = new ProductSearchDialog(this, true, true, false);
                    if (dlgProductSearchDialog.getSelectedProduct() == null) {
                        return;
                    }

                    product = dlgProductSearchDialog.getSelectedProduct();
                }
            }
        }

        insertItem(product, selectedQuantity);

    }

    private void insertItem(facturacion.ent.Product2 product, BigDecimal quantity) {
        facturacion.ent.DocumentLine line =
                new facturacion.ent.DocumentLine();
        line.quantity = quantity;
        line.description = product.description;
        line.productId = product.id;
        line.code = product.code;
        line.unit = product.unit.name;
        line.category = product.category;
        line.tax = new facturacion.ent.Impuesto(product.taxCode);
        // A zero quantity marks the line as open. This happens on the generic-products path, where
        // quantity is never asked. editSelectedItem later reopens such lines with the price-list
        // arguments, so the price can be looked up again for the quantity entered.
        line.openQuantity =
                line.quantity.compareTo(BigDecimal.ZERO) == 0;

        // en los documentos anónimos la línea va sin impuesto
        if (facturacion.ent.DocumentTypes.isAnonymous(document.documentType)) {
            line.tax.removeTax();
        }

        // Buscar el precio según las listas
        int priceListID = -1;
        facturacion.ent.Price price;
        if (client2 != null) {
            priceListID = client2.id;
        }
        try {
            // If the lookup fails, no line is added and no dialog is shown.
            price = facturacion.app.AppContext.DataAccess.getPrice(facturacion.app.AppContext.Session,
                    facturacion.ent.DocumentTypes.Defaults.id, document.clientId, product.id,
                    caja.id, priceListID, document.sucursal, line.quantity, applyTaxBox.isSelected(),
                    chkExento.isSelected());
        } catch (Exception err) {
            UtilI.showError(this, err);
            return;
        }

        // The looked-up price is applied before the dialog opens, so the user starts from it.
        line.applyPrice(price);

        ProductLineDialog lineFrame;
        if (config.genericProducts
                == 1) {
            lineFrame = new ProductLineDialog(this, true, line, document, editMode, caja.id,
                    priceListID, document.clientId, document.sucursal, applyTaxBox.isSelected(), chkExento.isSelected());
        } else {
            lineFrame = new ProductLineDialog(this, true, line, document, editMode);
        }

        // Cancelling the line dialog discards the line. The document is left unchanged.
        if (lineFrame.getResult() == null) {
            return;
        }

        line =
                (facturacion.ent.DocumentLine) lineFrame.getResult();
        document.addLine(line);

        refreshTotals();
        // muestra la tabla scrolleada al final
        UtilI.scrollToEnd(scrollDetalle);
        refreshControls();
        // Focus goes back to the code field while the customer panel is visible, so entry can
        // continue from the keyboard.
        if (customerPanel.isVisible()) {
            codeField.requestFocus();
        } else {
            addButton.requestFocus();
        }
    }

    private void addCustomItem(String descripcion, BigDecimal quantity) {
        // crear una línea
        facturacion.ent.DocumentLine line =
                new facturacion.ent.DocumentLine();
        line.quantity = quantity;
        if (descripcion != null) {
            line.description = descripcion;
        }

        // en los documentos anónimos la línea va sin impuesto
        if (facturacion.ent.DocumentTypes.isAnonymous(document.documentType)) {
            line.tax.removeTax();
        }

        ProductLineDialog lineFrame =
                new ProductLineDialog(this, true, line, document, editMode);
        if (lineFrame.getResult() == null) {
            return;
        }

        line =
                (facturacion.ent.DocumentLine) lineFrame.getResult();
        document.addLine(line);

        refreshTotals();
        // muestra la tabla scrolleada al final
        UtilI.scrollToEnd(scrollDetalle);
        refreshControls();
    }


    /**
     * Recalcula los precios de cada línea de producto (las líneas de texto
     * no).
     */
    private void recalculateItemPrices() {

        int priceListID = -1;
        facturacion.ent.Price price;

        if (client2 != null) {
            priceListID = client2.id;
        }

        // Only product lines (type 0 with a positive productId) are repriced. If a lookup fails,
        // the loop stops, so earlier lines keep their new prices and later lines keep their old
        // ones.
        for (int i = 0; i < document.detailLines.size(); i++) {
            facturacion.ent.DocumentLine line =
                    (facturacion.ent.DocumentLine) document.detailLines.
                    get(i);
            // verificar si la línea es un producto (no una descripción)
            if (line.lineType
                    == 0
                    && line.productId > 0) {
                try {
                    price = facturacion.app.AppContext.DataAccess.getPrice(facturacion.app.AppContext.Session,
                            facturacion.ent.DocumentTypes.Defaults.id, document.clientId, line.productId,
                            caja.id, priceListID, document.sucursal, line.quantity, applyTaxBox.isSelected(),
                            chkExento.isSelected());
                } catch (Exception err) {
                    UtilI.showError(this, err);
                    return;
                }

                line.applyPrice(price);
            }
        }
    }

    private void clearClient(ActionEvent evt) {
        dataSource = null;
        refreshClientFields();
    }

    /**
     * Muestra los datos del cliente, o los de la sucursal elegida si la hay.
     */
    private void refreshClientFields() {
        if (dataSource == null) {
            clientNameField.setText(client.name);
            try {
                accountField.setText(facturacion.app.AppContext.DataAccess.getAccountName(
                        facturacion.app.AppContext.Session, client.accountId));
            } catch (Exception err) {
                // If the account name cannot be read, city, state and the checkbox keep their
                // previous values.
                UtilI.showError(this, err);
                return;
            }
            clientCityField.setText(client.city);
            clientStateField.setText(client.state);

            lblFlechaSucursal.setVisible(true);
            errorLabel.setVisible(false);

            // With no branch chosen, the checkbox is selected only when the client has no branch
            // with status 1. The return ends the scan at the first active branch.
            chargeCheck.setSelected(true);
            for (int i = 0;
                    i < client.branches.size();
                    i++) {
                if (((reutil.Sucursal) client.branches.get(i)).status
                        == 1) {
                    chargeCheck.setSelected(false);
                    return;
                }
            }
        } else {
            clientNameField.setText(dataSource.name);
            try {
                accountField.setText(facturacion.app.AppContext.DataAccess.getAccountName(
                        facturacion.app.AppContext.Session, dataSource.accountId));
            } catch (Exception err) {
                UtilI.showError(this, err);
                return;
            }
            clientCityField.setText(dataSource.city);
            clientStateField.setText(dataSource.state);
            lblFlechaSucursal.setVisible(false);
            errorLabel.setVisible(true);
            // With a branch chosen, the checkbox mirrors that branch's status.
            chargeCheck.setSelected(dataSource.status
                    == 1);
        }
    }

    private void loadClientAddresses(ActionEvent evt) {
        SeleccionClienteDialog dlg = new SeleccionClienteDialog(this, true, client.id);
        if (dlg.getResult() == null) {
            return;
        }
        // The branch is kept even if reloading the branches fails below. In that case the fields
        // are not refreshed.
        dataSource =
                dlg.getResult();

        try {
            client.branches =
                    facturacion.app.AppContext.DataAccess.getClientBranches(facturacion.app.AppContext.Session,
                    client.id);
        } catch (Exception err) {
            UtilI.showError(this, err);
            return;
        }
        refreshClientFields();
    }

    /**
     * Elige un cliente por su código y carga sus datos en el documento.
     */
    private void chooseRateCode(ActionEvent evt) {
        ClientSelectDialog dlgCodeRateDialog =
                new ClientSelectDialog(this, true, document.documentType);
        // -1 means nothing was selected.
        if (dlgCodeRateDialog.getSelectedId() == -1) {
            return;
        }


        loadDocument(dlgCodeRateDialog.getSelectedId());

        btnFocoPago.requestFocus();
    }

    /**
     * Elige un cliente de la lista completa de clientes.
     */
    private void selectClientFromList(ActionEvent evt) {

        ClientDialog cd =
                new ClientDialog(this, true, -1, true, document.documentType);
        if (cd.getResult() == null) {
            return;
        }
        loadDocument(((facturacion.ent.Client) cd.getResult()).id);

        btnFocoPago.requestFocus();
    }

    /**
     * Shows the client, in order to modify it if wants to.
     */
    private void reloadClient(ActionEvent evt) {
        new ClientDialog(this, true, client.id, false);
        // The reload passes true so the lines already entered survive editing of the client.
        loadDocumentById(client.id, true);
        refreshControls();
    }

    /**
     * Asigna un centro de costo al documento.
     */
    private void assignAgent(ActionEvent evt) {
        CostCenterDialog2 dlgCostCtrDialog = new CostCenterDialog2(
                this, true);
        if (dlgCostCtrDialog.getResult() == null) {
            return;
        }

        facturacion.ent.CostCenter costCenter =
                (facturacion.ent.CostCenter) dlgCostCtrDialog.getResult();
        document.setCostCenter(costCenter.id);
        refreshAgentName();
        barcodeField.requestFocus();
    }

    private void refreshAgentName() {
        int costCenterID = document.costCenterId;
        String description, costCenterName;
        try {
            description = facturacion.app.AppContext.DataAccess.getCostCenterDescription(
                    facturacion.app.AppContext.Session, costCenterID);
            costCenterName = facturacion.app.AppContext.DataAccess.getCostCenterName(
                    facturacion.app.AppContext.Session, costCenterID);
            // A non-empty description is put in front of the cost-center name, separated by one
            // space.
            if (description.length() > 0) {
                costCenterName = description + " " + costCenterName;
            }
            classificationField.setText(costCenterName);
        } catch (Exception err) {
            UtilI.showError(this, err);
            return;
        }
    }

    /**
     * Selects a seller
     *
     * @param evt
     */
    private void chooseBranch(ActionEvent evt) {
        SellerSelectionDialog dlgSellerSelectionDialog = new SellerSelectionDialog(
                this, true);
        if (dlgSellerSelectionDialog.getResult() == null) {
            return;
        }
        facturacion.ent.Seller seller = (facturacion.ent.Seller) dlgSellerSelectionDialog.getResult();
        // The document stores the seller's agent id. The field below shows the agent's name, not
        // the display name.
        document.sellerId = seller.agent.id;
        document.details.sellerName = seller.displayName;

        amountField.setText(seller.agent.name);
    }

    /**
     * Edit a line on a double click
     *
     * @param evt MouseEvent
     */
    private void editOnDoubleClick(MouseEvent evt) {
        // Only exactly two clicks edit. Single and triple clicks are ignored.
        if (evt.getClickCount() != 2) {
            return;
        }

        editSelectedItem(false);


        if (codeField.isVisible()) {
            codeField.requestFocus();
        }
    }

    /**
     * Edita la línea seleccionada. Con editRecentlyAdded, si se cancela la
     * edición la línea se quita del documento.
     */
    private void editSelectedItem(boolean editRecentlyAdded) {
        int line = itemsTable.getSelectedRow();
        if (line == -1) {
            return;
        }
        facturacion.ent.DocumentLine documentLine =
                document.getDisplayedLine(line);
        // para las líneas de texto inicial y final mostrar la ventana con el texto para editarlo.
        if (documentLine.lineType == 10) {
            reutil.TextEditor dlgTextEditor = new reutil.TextEditor(this, true,
                    "Texto Inicial", documentLine.description, editMode, false);
            if (dlgTextEditor.getText() == null) {
                return;
            }
            document.initialText = dlgTextEditor.getText();
            refreshItemsTable();
            refreshControls();
            return;
        }

        if (documentLine.lineType == 11) {
            reutil.TextEditor dlgTextEditor = new reutil.TextEditor(this, true,
                    "Texto Final", documentLine.description, editMode, false);
            if (dlgTextEditor.getText() == null) {
                return;
            }
            document.finalText = dlgTextEditor.getText();
            refreshItemsTable();
            refreshControls();
            return;
        }

        // las líneas con cantidad negativa no se editan
        if (documentLine.quantity.compareTo(BigDecimal.ZERO) < 0) {
            return;
        }

        // The displayed row is mapped to the document index before any dialog opens. Removal and
        // replacement below both use this index, and displayed rows also include the initial and
        // final text rows.
        int originalPosition = document.getLineIndex(line);

        facturacion.ent.DocumentLine adjustedLine;

        ProductLineDialog productLineFrame;
        // Type 0 lines go to the product dialog, and open-quantity lines also get the price-list
        // arguments. Type 4 lines go to the line dialog. Every other type goes to the discount
        // dialog.
        if (documentLine.lineType == 0) {
            if (documentLine.openQuantity) {
                int priceListID = -1;
                if (client2 != null) {
                    priceListID = client2.id;
                }
                productLineFrame = new ProductLineDialog(this, true, documentLine, document, editMode, caja.id,
                        priceListID, document.clientId, document.sucursal, applyTaxBox.isSelected(),
                        chkExento.isSelected());
            } else {
                productLineFrame = new ProductLineDialog(this, true, documentLine, document, editMode);
            }
            if (productLineFrame.getResult() == null) {
                // Only a just-added line is dropped on cancel. An existing line stays unchanged.
                if (editRecentlyAdded) {
                    document.removeLine(originalPosition);
                    refreshTotals();
                }
                return;
            } else {
                adjustedLine =
                        (facturacion.ent.DocumentLine) productLineFrame.getResult();
            }
        } // fin if del producto
        else if (documentLine.lineType == 4) {
            DocumentLineDialog dlgDocumentLineDialog = new DocumentLineDialog(
                    this, true, documentLine, document, editMode);
            if (dlgDocumentLineDialog.getResult() == null) {
                if (editRecentlyAdded) {
                    document.removeLine(originalPosition);
                    refreshTotals();
                }
                return;
            } else {
                adjustedLine =
                        (facturacion.ent.DocumentLine) dlgDocumentLineDialog.getResult();
            }
        } else {

            DocumentDiscountDialog dlgDocumentDiscountDialog = new DocumentDiscountDialog(
                    this, true, documentLine, 3);
            if (dlgDocumentDiscountDialog.getResult() == null) {
                if (editRecentlyAdded) {
                    document.removeLine(originalPosition);
                    refreshTotals();
                }
                return;
            } else {
                adjustedLine =
                        dlgDocumentDiscountDialog.getResult();
            }
        }

        // modificar la línea de ítem seleccionada.
        document.replaceLine(adjustedLine,
                originalPosition);
        refreshTotals();
        refreshControls();
    }

    /**
     * Retrocede un paso.
     */
    private void goBack(ActionEvent evt) {
        stepBack();
    }

    /**
     * This is the same permission set as canEditTotals.
     */
    private boolean canEditPrices() {
        return reutil.Permiso.hasPermission(221)
                || reutil.Permiso.hasPermission(222)
                || reutil.Permiso.hasPermission(223)
                || reutil.Permiso.hasPermission(201)
                || reutil.Permiso.hasPermission(232)
                || reutil.Permiso.hasPermission(233);
    }

    private boolean canEditTotals() {
        return reutil.Permiso.hasPermission(221)
                || reutil.Permiso.hasPermission(222)
                || reutil.Permiso.hasPermission(223)
                || reutil.Permiso.hasPermission(201)
                || reutil.Permiso.hasPermission(232)
                || reutil.Permiso.hasPermission(233);
    }

    /**
     * Steps are skipped recursively. Step 4 is passed over without any price permission, and step
     * 3 when mode is 0. Going back from step 5 with neither therefore ends at step 2.
     */
    private void stepBack() {
        step = step - 1;
        refreshControls();
        if (step == 4 && !canEditPrices()) {
            goBack(null);
        }
        if (step == 3 && mode == 0) {
            goBack(null);
        }
    }

    /**
     * Read a client by his code, with the header fields by default
     *
     * @param auxClient Client
     * @return boolean
     */
    private boolean loadDocument(int auxClient) {
        return loadDocumentById(auxClient, false);
    }

    /**
     * Carga el cliente, sus listas de precios y su situación de crédito.
     */
    private boolean loadDocumentById(int auxClient, boolean doNotReloadLines) {
        facturacion.ent.Balance balance;
        try {
            balance = facturacion.app.AppContext.DataAccess.getBalance(facturacion.app.AppContext.Session,
                    auxClient, document.documentType, document.salesPoint);
        } catch (Exception err) {
            UtilI.showError(this, err);
            return false;
        }

        // A null balance clears the entry fields and leaves client, caja and client2 as they were.
        if (balance == null) {
            clearEntryFields();
            return false;
        }

        client = balance.client;
        creditLine = balance;
        document.clientId = client.id;
        cardNumberField.setText(client.cardNumber);
        bankNameField.setText(
                client.bankName);

        clientZipField.setText(
                client.zipCode);

        areaObservaciones.setText(Util.toDisplayText(client.observations));

        channelField.setText(client.channel);

        // The chosen branch is reset, then the first branch with status 1 is taken, if there is
        // one.
        dataSource = null;

        // seleccionar la primera sucursal activa
        for (int i = 0;
                i < client.branches.size();
                i++) {
            reutil.Sucursal branch = (reutil.Sucursal) client.branches.get(
                    i);
            if (branch.status
                    == 1) {
                dataSource = branch;
                break;
            }
        }


        refreshClientFields();

        // caja is read right after this through caja.name, so the balance must carry a cash price
        // list. client2 may be null, which leaves the price-list field empty.
        caja = balance.cashPriceList;

        client2 = balance.clientPriceList;


        // On a reload of the same client, the balance option is not applied, so existing lines are
        // kept.
        if (!doNotReloadLines) {
            applyBalanceOption(balance.option);
        }
        altPriceListField.setText(caja.name);
        priceListField.setText("");
        if (client2 != null) {
            priceListField.setText(client2.name);
        }
        refreshControls();
        actualizarSaldo();

        // The credit-warning dialog is non-modal, so loading continues behind it.
        if (balance.status == facturacion.ent.DocumentTypes.CREDIT_WARNING) {
            creditDialog = new CreditSituationDialog(this, false, document.documentType, client.id);
        }
        // reiniciar contador
        contador = 0L;
        updateTaxCheckbox();

        return true;
    }

    /**
     * Devuelve el formulario al cliente y la caja por defecto.
     */
    private void resetClient() {
        clearEntryFields();
        caja = config.defaultPriceList;
        altPriceListField.setText(caja.name);
        client2 = null;
        priceListField.setText("");
        // The document goes back to client id 1 with the default condition and branch.
        document.clientId = 1;
        document.setDefaults(customer, branch);
        refreshControls();
    }

    /**
     * Carga las líneas del documento en la tabla de ítems.
     */
    private void refreshItemsTable() {
        Vector lineas = document.getLines();

        reutil.Informe reportData = new reutil.Informe();

        Object[] fila;

        int row = 0;
        int number = 1;
        while (row < lineas.size()) {
            facturacion.ent.DocumentLine line =
                    (facturacion.ent.DocumentLine) lineas.get(row);

            // si es una línea de texto inicial
            if (line.lineType == 10) {
                // Text rows put the document text in column 4, the item column, and leave the rest
                // blank.
                reportData.addRow(new Object[]{"", "", "", "", document.initialText, "", "", ""});
            } // si es una línea de texto final
            else if (line.lineType == 11) {
                reportData.addRow(new Object[]{"", "", "", "", document.finalText, "", "", ""});
            } else {
                fila =
                        new Object[8];
                // fila 0: numerar las líneas con los productos
                if (facturacion.ent.Product2.isNumbered(line.lineType)) {
                    Vector items = Util.splitLines(line.description);

                    if (items.size() > 1) {
                        // A description that splits into several lines takes one number per line.
                        // With number 3 and three lines the cell reads "3-5.-" and number becomes
                        // 5, so the increment below makes the next row 6.
                        fila[0] = number + "-" + (number + items.size() - 1) + ".-";
                        number = number + items.size() - 1;
                    } else {
                        fila[0] = number + ".-";
                    }

                    // fila 1: las referencias de origen separadas por ","
                    String productInfo = "";
                    for (int i = 0; i < line.sourceRefs.size(); i++) {
                        if (productInfo.length() > 0) {
                            productInfo += ",";
                        }
                        facturacion.ent.ItemRef itemRef = (facturacion.ent.ItemRef) line.sourceRefs.get(
                                i);
                        // Each reference reads as the type abbreviation, the point of sale, a dash
                        // and the number. References are joined by commas.
                        productInfo += facturacion.ent.DocumentTypes.abbreviation(itemRef.documentType)
                                + itemRef.pointOfSale
                                + "-" + itemRef.number;
                    }

                    for (int i = 0; i < line.relatedRefs.size(); i++) {
                        if (productInfo.length() > 0) {
                            productInfo += ",";
                        }
                        facturacion.ent.ItemRef itemRef = (facturacion.ent.ItemRef) line.relatedRefs.get(
                                i);
                        productInfo += facturacion.ent.DocumentTypes.abbreviation(itemRef.documentType)
                                + itemRef.pointOfSale
                                + "-" + itemRef.number;
                    }

                    // The free source text is shown, with a "(*)" prefix, only when the line has
                    // no source or related references.
                    if (line.sourceRefs.size() == 0 && line.relatedRefs.size() == 0
                            && line.sourceText.length() > 0) {
                        productInfo = "(*)" + line.sourceText;
                    }

                    fila[1] = productInfo;
                }

                reportData.addDetailRow(Util.toVector(fila));
            }
            row++;
            // The counter advances once for every displayed row. Text rows and rows whose type is
            // not numbered also use up a number.
            number++;
        } // iterar sobre cada línea

        String[] heading = new String[8];
        heading[0] = " ";
        heading[1] = "Det.Orig";
        heading[2] = "Cantidad";
        heading[3] = "C\u00f3digo";
        heading[4] = "\u00cdtem";
        heading[5] = "Precio Unit.";
        heading[6] = "desc";
        heading[7] = "Total";

        reportData.setHeaders(heading);

        try {

            InvoiceHelper.layoutItemTable(itemsTable, reportData, lineas, config.showDetail == 1);

        } catch (Exception err) {
            UtilI.showError(this, err);
            return;
        }
        UtilI.scrollToEnd(scrollDetalle);
    } // refreshItemsTable()

    private void clearForm() {
        // A folio of 0 means the document has no number yet, so the field is left blank.
        if (document.folio
                != 0L) {
            folioField.setText(
                    "" + document.folio);

        } else {
            folioField.setText("");
        }

        if (document.date
                != null) {
            dateField.setText(
                    "" + document.date);

        } else {
            dateField.setText("");
        }
        cardNumberField.setText("");
        bankNameField.setText("");
        clientZipField.setText("");
        areaObservaciones.setText("");
        // These zeros are overwritten by refreshTotals from the document totals.
        grandTotalField.setText("0");
        subtotalField.setText("0");
        discountTotalField.setText("0");
        netTotalField.setText("0");
        channelField.setText("");
        classificationField.setText("");
        barcodeField.setText("");
        customerField.setText("");
        channelDetailField.setText("");
        commentField.setText("");
        observationField.setText("");
        salesmanField.setText("");
        amountField.setText("");
        refreshTotals();
    }

    /**
     * Refresh the fields related to the amount (subtotals and total) and the
     * items table.
     */
    private void refreshTotals() {
        // The grand total is net plus additions minus deductions. For example, net 100, additions
        // 10 and deductions 5 give 105.
        grandTotalField.setText("" + document.totals.net.add(document.totals.additions)
                .subtract(document.totals.deductions));
        subtotalField.setText("" + document.totals.additions);
        discountTotalField.setText("" + document.totals.deductions);
        netTotalField.setText("" + document.totals.net);
        // The amount label is built from the net total only, not from the grand total shown above.
        amountInWordsLabel.setText("(son $ " + Util.getCifraConPuntos(document.totals.net)
                + ")");
        refreshTaxLabel();
        refreshItemsTable();
        actualizarSaldo();
    }

    /**
     * Actualiza las etiquetas de impuesto y de porcentaje. Llamado por
     * refreshTotals()
     */
    private void refreshTaxLabel() {
        // When the document has I.L., neither the tax amount nor the percentage is computed.
        if (document.hasIL()) {
            taxAmountField.setText("hay I.L.");
            lblPorcentajeCosto.setText("");
        } else {
            BigDecimal amount = document.getTaxTotal();
            // How the percentage relates net and tax depends on config.marginMode.
            BigDecimal tasaImpuesto = facturacion.ent.PriceList.percentage(document.getNetAmount(), amount,
                    config.marginMode);
            // Tax is shown rounded to 0 decimals and the percentage to 1 decimal.
            BigDecimal totalImpuesto = Util.round(amount, 0);
            BigDecimal porcentajeCosto = Util.round(tasaImpuesto, 1);
            taxAmountField.setText(Util.getCifraConPuntos(totalImpuesto));
            lblPorcentajeCosto.setText("m: " + Util.getCifraConPuntos(porcentajeCosto) + "%");
        }
    }

    private JLabel lblPaso1Agregar;

    private JLabel lblMontoBoleta;

    private JPanel electronicPanel;

    private JTextField txtBodegaEntrada;

//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="bandeja de eventos independientes">

    private void onDeleteKey(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_DELETE) return;
        int rowI = itemsTable.getSelectedRow();
        if (rowI == -1) return;
        // Table rows map onto different vectors. lineType 10 and 11 are the two note lines,
        // removed by emptying firstNote or secondNote.
        DocumentLine lin = document.getLineAt(rowI);
        // remover líneas especiales
        if (lin.lineType == 10) {
            document.firstNote = "";
            refreshItemsTable();
            refreshControls();
            return;
        }
        else if (lin.lineType == 11) {
            document.secondNote = "";
            refreshItemsTable();
            refreshControls();
            return;
        }
        // remover producto
        if (lin.quantity.compareTo(BigDecimal.ZERO) > 0)
        {
            int linsoliI = document.getRequestIndex(rowI);
            document.removeRequest(linsoliI);
        } else {
            int index = document.getExtraLineIndex(rowI);
            document.extraLines.removeElementAt(index);
            document.recalculate();
        }
        refreshTotals();
        refreshControls();
        if (codeField.isVisible())
            codeField.requestFocus();
    }

    private void onChangeDate(ActionEvent actionEvent) {
        reutil.VObtFecha dlg = new reutil.VObtFecha(this, true, document.issueDate);
        // A null date means the picker closed without a choice.
        if (dlg.getDate() == null) return;
        // Issue dates other than today need permission 130.
        if (!Permiso.has(130) && !UtilFechas.isToday(dlg.getDate())) {
            UtilI.showWarning((Window) this, "No tiene permiso para crear boletas de otros días.");
            return;
        }
        document.issueDate = dlg.getDate();
        dateField.setText(""+document.issueDate);
        // Reapplying the current termDays moves the due date along with the new issue date.
        applyDate(document.termDays);
        // Picking a date counts as confirming it for the step 1 check.
        chkEmisionOpcion.setSelected(true);
        if (customerPanel.isVisible())
            codeField.requestFocus();
    }

    private void applyDate(int selectedValue) {
        document.termDays = selectedValue;
        // The due date is the issue date plus the term; 30 term days give a due date 30 days after
        // issue.
        document.dueDate = UtilFechas.addDays(document.issueDate, selectedValue);
        numberField.setText("" + document.dueDate);
        addButton.requestFocus();
    }

    private void onAccept(ActionEvent actionEvent) {
        confirmStep();
    }

    /**
     * Same radio order as step 0; with no radio selected, the label is left unchanged.
     */
    private void updateDocumentLabel() {
        if (cardRadio.isSelected())
            documentTypeLabel.setText("BOLETA EXENTA");
        else if (cashRadio.isSelected())
            documentTypeLabel.setText("BOLETA CON IVA INC.");
        else if (radioSinTarjeta.isSelected())
            documentTypeLabel.setText("COMPROBANTE PAGO ELECTR\u00d3NICO");
        else if (debitRadio.isSelected())
            documentTypeLabel.setText("BOLETA EXENTA ELECTR\u00d3NICA");
        else if (checkRadio.isSelected())
            documentTypeLabel.setText("BOLETA CON IVA INC. ELECTR\u00d3NICA");

    }

    private void confirmStep() {
        processStep(false, false);
    }

    /**
     * Validates the current step and, only when every check passes, increments step and refreshes
     * the controls. The steps are: 0 document type and client, 1 lines and credit, 2 sales
     * channel, 3 stock allocation, 4 payments and preview. Any higher step finishes the dialog.
     * Every early return leaves step unchanged. refrescarBoleta skips the server sale validation
     * in step 1. serialOption skips the stock rebuild, the missing-stock check and the first
     * credit check.
     */
    public void processStep(boolean refrescarBoleta, boolean serialOption) {
        UtilI.commitEdits(this);
        if (step == 0) { //←←←←← datos del Documento y datos del Cliente
        // Captured before the radio buttons overwrite documentType, so a change from an exempt
        // type to a taxed one can be detected below.
        int oldDocumentType = document.documentType;

            // An empty bankNameField means no client was chosen. clientMode 0 makes a client
            // mandatory; otherwise the client is reset. The same test below picks the generic
            // client 1 with blank commercial data.
            if (bankNameField.getText().length() == 0) {
                if (clientMode == 0) {//──────> datos de CLIENTE obligatorios
                    UtilI.showError((Window) this, "Debe indicar el Cliente.");
                    return;
                }
                resetClient();
            }

            // revisar valores
            if (cardRadio.isSelected()) {
                document.documentType = DocumentTypes.BOLETA_EXENTA;
                document.taxMode = 0;
                clientSection.reloadAsType2();
            } else if (cashRadio.isSelected()) {
                document.documentType = DocumentTypes.BOLETA_AFECTA;
                document.taxMode = 1;
                clientSection.reloadTypeP();
            } else if (radioSinTarjeta.isSelected()) {
                document.documentType = DocumentTypes.COMPROBANTE_PAGO;
                document.taxMode = 1;
                clientSection.reloadTypeR();
            } else if (debitRadio.isSelected()) {
                document.documentType = DocumentTypes.BOLETA_EXENTA_ELEC;
                document.taxMode = 0;
                clientSection.reloadAsType2();
            } else if (checkRadio.isSelected()) {
                document.documentType = DocumentTypes.BOLETA_AFECTA_ELEC;
                document.taxMode = 1;
                clientSection.reloadTypeP();
            }
            updateDocumentLabel();

            // Runs after the type change above, so a rejected client still leaves the new type on
            // the document.
            if (!allowSameCompany && client.taxId.equals(AppContext.Company.rut)) { //────────> el cliente es la misma empresa??
                UtilI.showError((Window) this, "No puede boletear a la misma empresa.");
                return;
            }

            if (DocumentTypes.isExempt(document.documentType)) { //───────────────> el tipo de doc requiere EXENTOS?
                if (document.totals.net.compareTo(BigDecimal.ZERO) != 0) {
                    // pedir que confirme dejar como EXENTOS los detalles AFECTOS
                    boolean ok = false;
                    if (true) {
                        ok = UtilI.confirm(this, "Tipo de documento es EXENTO pero hay detalles AFECTOS.\nDesea dejarlos como EXENTOS?\n\n(y recalcular su valor por quitarles el IVA)");
                        if (ok) {
                            // VAT is removed before the lines are marked exempt, so their values
                            // are recalculated without tax. If the user declines, the lines stay
                            // taxed and the step still continues.
                            document.removeVat(true);
                            document.setAllExempt();
                            refreshTotals();
                        }
                    } else {
                        ok = UtilI.confirm(this, "Tipo de documento es EXENTO pero hay detalles AFECTOS.\nDesea dejarlos como EXENTOS?");
                        if (ok) {
                            document.setAllExempt();
                            refreshTotals();
                        }
                    }
                }
            } else if (DocumentTypes.isExempt(oldDocumentType)
                       && document.productLines.size() > 0) {
                UtilI.showTextDialog(this, true, "Ha cambiado el tipo de documento a uno con iva. Se recalcularán los precios a los por defecto.\n\n(los detalles de tipo Producto, y no ítem libre)");
                this.recalculateItemPrices();
                refreshTotals();
            }

            // sellerId 0 means no seller is assigned yet. The "(oficina)" placeholder with person
            // id 1 is used unless exactly one seller exists and a default for the current user is
            // returned. A service error stops the step.
            if (document.sellerId == 0) { //″″″″″″″″″″″″″″″″″″″ carga Seller para la primera vez
                Seller seller = new Seller();
                seller.person.id = 1;
                seller.person.name = "(oficina)";
                seller.person.fullName = "(oficina)";
                seller.shortName = "(ofic)";
                if (AppContext.connected) {
                    try {
                        if (AppContext.CatalogService.getSellerCount(AppContext.Session) == 1) {
                            // salta directamente la selección y re asigna default
                            Seller seller2 = AppContext.CatalogService.getDefaultSeller(AppContext.Session, AppContext.Session.idEmpleado);
                            if (seller2 != null)
                                seller = seller2;
                        }
                    } catch (Exception ex) {
                        UtilI.showError(this, ex);
                        return;
                    }
                }
                // asigna el vendedor (por defecto la oficina)
                this.asignarCliente(seller);
            }

            if (document.classificationId == 0) { //─────────────> carga data-clase para la primera vez
                classificationField.setText("* no clasificado *");
            }

            if (bankNameField.getText().length() != 0) {
                try {
                    // setea sus datos comerciales
                    InvoiceHelper.fillFormFromEntity(document.commercialData, client, dataSource);
                } catch (Exception ee) {
                    UtilI.showError(this, ee);
                    return;
                }
                document.clientId = client.id;

            } else {
                // cliente genérico
                document.commercialData = new CommercialData();
                document.clientId = 1;
            }

            // The emission-date confirmation is shown only from the configured date onward.
            if (DocumentTypes.Defaults.dateConfirmationFrom!=null && new reutil.Fecha().compare(DocumentTypes.Defaults.dateConfirmationFrom)>=0)
                chkEmisionOpcion.setVisible(true);
            else
                chkEmisionOpcion.setVisible(false);
            // bloquear ó desbloquear imp.electrónica
            if (DocumentTypes.isElectronic(AppContext.Session, document.documentType))
                UtilI.showCard(electronicPanel, "elec");
            else
                UtilI.showCard(electronicPanel, "normal");
        }
        else if (step == 1) { //←←←←← agregar detalle
            // Evaluated again here, not only in step 0, so the emission-date check below uses the
            // visibility as of now.
            if (DocumentTypes.Defaults.dateConfirmationFrom!=null && new reutil.Fecha().compare(DocumentTypes.Defaults.dateConfirmationFrom)>=0)
                chkEmisionOpcion.setVisible(true);
            else
                chkEmisionOpcion.setVisible(false);

            if (document.getLines().size() == 0) {
                UtilI.showError((Window) this, "Debe agregar algún Detalle.");
                return;
            }
            if (document.hasNegativeTotal()) {
                UtilI.showError((Window) this, "Hay un total negativo, eso no es admisible.");
                return;
            }

            if (chkEmisionOpcion.isVisible() && !chkEmisionOpcion.isSelected()) {
                UtilI.showWarning((Window) this, "Confirme la FECHA de EMISIÓN");
                return;
            }
            if (!chkCondPagoOpcion.isSelected()) {
                UtilI.showWarning((Window) this, "Confirme la CONDICIÓN DE PAGO");
                return;
            }

            if (document.hasNegativeTotal()) {
                UtilI.showError((Window) this, "No puede haber un valor negativo en los totales del documento.");
                return;
            }

            // Only cardRadio gets the exempt-only checks; every other selection needs at least one
            // taxed product line.
            if (cardRadio.isSelected()) {
                if (document.totals.net.compareTo(BigDecimal.ZERO) != 0) {
                    UtilI.showError((Window) this, "En Boleta EXENTA no debe haber NETO.");
                    return;
                }
                for (int i = 0; i < document.getLines().size(); i++) {
                    DocumentLine lin = (DocumentLine) document.getLines().get(i);
                    if (Product2.isProductType(lin.lineType)
                        && lin.product.exempt == 0) {
                        UtilI.showError((Window) this, "En Boleta EXENTA sólo debe indicar detalles EXENTOS.");
                        return;
                    }
                }
            }
            else {
                if (!DocumentLine.hasTaxedLines(document.productLines)) {
                    UtilI.showError((Window) this, "TODOS los productos y servicios en el documento son EXENTOS,\n el tipo del documento entonces debe ser EXENTO.");
                    return;
                }
            }

            if (!refrescarBoleta) {
                Vector lins2 = new Vector();
                for (int i = 0; i < document.getLines().size(); i++)
                    lins2.addElement(new DetalleSolicitud((DocumentLine) document.getLines().get(i)));
                Cobranza cobranza;

                try {
                    int priceListCode = -1;
                    if (client2 != null)
                        priceListCode = client2.code;
                    // caja must be set before step 1. priceListCode stays -1 when client2 is null.
                    AppContext.DataAccess.checkCashRegister(AppContext.Session, caja.code);
                    cobranza = AppContext.DataAccess.validateSale(AppContext.Session, document.documentType, document.series, document.clientId, lins2, caja.code, priceListCode, document.taxMode, document.totals.priceMode);
                } catch (Exception exception) {
                    UtilI.showError(this, exception);
                    return;
                }

                // When the sale needs confirmation, the overlay is shown and the worker takes
                // over; step is not advanced on this path.
                if (cobranza.requiresConfirmation()) {
                    mostrarOverlay();
                    new facturacion.cliente.ProcessingWorker(this, this, cobranza, serialOption).execute();
                    return;
                }
            }

            lblMontoBoleta.setText("MONTO BOLETA :  $ " + Util.getCifraConPuntos(document.totals.total));

            // The confirmation is asked only when a cart already exists and the user has
            // permission 530. With no cart, or without that permission, the stock update is always
            // rebuilt. A rebuild also resets the entry warehouse to the configured one, or to the
            // default.
            if (mode == 1 && !serialOption && (cart == null || !Permiso.has(530)
                    || UtilI.confirm(this, "Desea regenerar automáticamente la actualización de stock?"))) {
                try {
                    this.cart = new ActualizadorStock(document.productLines, new Vector(), false, items);
                } catch (Exception ee) {
                    UtilI.showError(this, ee);
                    return;
                }
                this.refreshItemTable();
                // actualiza combo entrada al borrar el cart
                if (config.warehouse != null) {
                    document.warehouseId = config.warehouse.id;
                    txtBodegaEntrada.setText(config.warehouse.name);
                } else {
                    document.warehouseId = DocumentTypes.defaultWarehouse.id;
                    txtBodegaEntrada.setText(DocumentTypes.defaultWarehouse.name);
                }
            }
            // The detail panel and its label are shown only when items has more than one element.
            detailPanel.setVisible(items.size() > 1);
            ((JLabel)lblPaso1Agregar).setVisible(items.size() > 1);

            document.barcodeText = barcodeField.getText();

            // The period is resolved only while currentCatalog is null, so it keeps the first
            // value found. An issue date of today uses config.currentPeriod without a service
            // call.
            if (currentCatalog == null) {
                if (document.issueDate.compare(new reutil.Fecha())==0) {
                    currentCatalog = config.currentPeriod;
                } else {
                    try {
                        currentCatalog = AppContext.CatalogService.getPeriod(AppContext.Session, document.issueDate);
                    } catch (Exception ee) {
                        UtilI.showError(this, ee);
                        return;
                    }
                }
                document.periodId = currentCatalog.id;
                salesmanField.setText(""+currentCatalog);
            }

            // advertencia de falta de stock — ←←←←←←←←←←←←←←←
            if (mode == 1 && config.checkStock == 1 && !serialOption) {
                reutil.Informe missingStock;
                try {
                    missingStock = AppContext.DataAccess.getMissingStock(AppContext.Session, document.getStockItems(), false);
                } catch (Exception ee) {
                    UtilI.showError(this, ee);
                    return;
                }
                // Users with permission 530 or 532 may continue past missing stock by choosing
                // option 1. That choice sets closing, so step 2 turns on auto allocation. Everyone
                // else only sees the shortage and stays on this step.
                if (missingStock.getRowCount() > 0) {
                    if (Permiso.has(530)
                        || Permiso.has(532)) {
                        // mostrar pantalla de advertencia
                        StockWarningDialog dlg = new StockWarningDialog(ReceiptDialog.this, true, document.documentType, missingStock, new int[]{12, 49, 13, 13, 13});
                        if (dlg.getSelectedOption() != 1)
                            return;
                        closing = true;
                    }
                    else {
                        // sin permiso: sólo informar
                        reutil.VInfoTabla info = new reutil.VInfoTabla(this, true,
                                                      "Falta Stock",
                                                      "NO HAY STOCK suficiente registrado en el programa. El detalle de stock faltante es:",
                                                      "No podrá proseguir con esta venta",
                                                      missingStock, new int[]{12, 49, 13, 13, 13});
                        return;
                    }
                }
            }

            // advertencia de deuda mora — ←←←←←←←←←←←←←←←
            boolean tieneMora = false;
            // Clients 0 and 1 skip this check.
            if (!serialOption && document.clientId > 1) {
                if (((document.totals.total.compareTo(new BigDecimal(creditLine.availableCredit)) > 0
                        && document.totals.total.compareTo(new BigDecimal(contador)) > 0) || tieneMora)
                    && (customer.skipCreditCheck == 0)) {

                    // Runs only when the total exceeds both availableCredit and contador and the
                    // payment condition does not skip the check. The step does not advance on this
                    // path.
                    mostrarOverlay();
                    new CalcesLoadWorker(this, this, document, refrescarBoleta).execute();
                    return;
                }
            }

            // This second credit check never blocks the step, and it skips the generic client 1.
            // For CREDIT_REVIEW it opens the non-modal credit dialog unless one is already
            // showing. Otherwise it reports the shortfall: a total of 150000 with 100000 available
            // asks for at least 50000.
            if (document.clientId != 1)
                if (document.totals.total.compareTo(new BigDecimal(creditLine.availableCredit)) > 0) {
                    if (creditLine.creditType == DocumentTypes.CREDIT_REVIEW
                        && (creditDialog == null || !creditDialog.isVisible())) {
                        creditDialog = new CreditInfoDialog(ReceiptDialog.this, false, document.documentType, client.id);
                    }
                    else {
                        if (creditLine.availableCredit > 0) {
                            UtilI.showTextDialog(this, false, "Crédito sobrepasado",
                                    "El cliente " + client.name+"\n"+
                                    "no tiene suficiente saldo de crédito.\n\n"+
                                    "El monto de la boleta es $ "+ Util.getCifraConPuntos(document.totals.total)+"\n\n"+
                                    "Debiera abonar al menos   $ "+ Util.getCifraConPuntos((document.totals.total.subtract(new BigDecimal(creditLine.availableCredit))))
                                    , 400, 190);
                        }
                        else {

                            UtilI.showTextDialog(this, false, "Crédito sobrepasado",
                                    "El cliente " + client.name+"\n"+
                                    "no tiene saldo de crédito.\n\n"+
                                    "Debe cancelar la boleta en su totalidad"

                                    , 400, 190);
                        }
                    }
                }
            if (!validarCantidades())
                return;

        } else if (step == 2) { //←←←←←
            if (!channelConfirm.isSelected()) {
                UtilI.showWarning((Window) this, "Confirme el CANAL DE VENTA");
                return;
            }
            // When channelRequired is 1, a channel id is needed besides the confirmation.
            if (config.channelRequired == 1 && document.salesChannelId == 0) {
                UtilI.showWarning((Window) this, "Debe indicar el CANAL DE VENTA");
                return;
            }

            document.observation = observationField.getText();
            document.comment = commentField.getText();
            document.channel = channelField.getText();
            document.channelDetail = channelDetailField.getText();


            // closing was set in step 1 when the user continued despite missing stock.
            if (mode == 1 && closing) {
                try {
                    this.cart.setAutoAllocate(true);
                } catch (Exception ee) {
                    UtilI.showError(this, ee);
                    return;
                }
                this.refreshItemTable();
            }

        } else if (step == 3) {

            if (mode == 1) {
                // Result of validarProductos: 0 continues, -1 and 3 stay on this step, 1 clears
                // payment state and continues, and any other value calls stepBack twice and stops.
                int stockIssue = validarProductos();
                if (stockIssue != 0) {//←←←←←←←←←←
                    if (stockIssue == -1
                        || stockIssue == 3)
                        return;
                    if (stockIssue != 1) {
                        stepBack();
                        stepBack();
                        return;
                    }
                    resetPaymentState();
                }
            }

            // payments.get(0) is read only when change is nonzero. The change is cleared once the
            // total no longer equals the first payment's amount.
            if (this.change.compareTo(BigDecimal.ZERO) != 0
                && document.totals.total.compareTo(((Payment) payments.get(0)).amount) != 0) {
                this.change = BigDecimal.ZERO;
                refreshPayments();
            }

        } else if (step == 4) { // ←←←←←
            // validar pagos y mostrar doc
            BigDecimal montoPagado = BigDecimal.ZERO;
            for (int i = 0; i < payments.size(); i++) {
                Payment pago = (Payment) payments.get(i);
                if (pago.typeCode.equals("OT") && pago.comment.length() == 0) {
                    UtilI.showError((Window) this, "Para el tipo de pago 'OTRO', debe indicar un comentario explicativo.");
                    return;
                }
                pago.date = document.issueDate;
                pago.clientId = document.clientId;
                // A payment without allocations gets one allocation for its whole amount.
                if (pago.allocations.size() == 0) {
                    // pago sin detalles: un detalle con todo el monto
                    PaymentAllocation abono = new PaymentAllocation();
                    abono.amount = pago.amount;
                    pago.allocations.addElement(abono);
                }
                montoPagado = montoPagado.add(pago.amount);
            }
            // The paid sum may not exceed the total, and a lower sum needs permission 142. For a
            // total of 10000, payments of 6000 and 5000 (11000) are rejected, while 6000 alone
            // needs permission 142.
            if (montoPagado.compareTo(document.totals.total) > 0) {
                UtilI.showError((Window) this, "Está intentado pagar más que el monto de la boleta.");
                return;
            }
            if (montoPagado.compareTo(document.totals.total) < 0
                && !reutil.Permiso.has(142)) {
                UtilI.showError((Window) this, "No tiene permiso para registrar boletas no canceladas.");
                return;
            }



            // 2. validar tipo documento con pago

            if (payments.size() > 0) {
                // Card payments on a taxed receipt switch it to the electronic payment voucher. A
                // voucher without card payments falls back to a taxed receipt when net is
                // positive, otherwise to an exempt one. Only documentType and the labels change
                // here.
                if (cashRadio.isSelected() && Payment.hasCardPayment(payments)) {
                    UtilI.showWarning((Window) this, "Ha pagado con tarjeta de crédito o débito. Se ha cambiado el tipo documento a => Comprobante Pago Electrónico.");
                    radioSinTarjeta.setSelected(true);
                    document.documentType = DocumentTypes.COMPROBANTE_PAGO;

                    documentTypeLabel.setText("COMPROBANTE PAGO ELECTR\u00d3NICO");
                    clientSection.reloadTypeR();
                }
                else if (radioSinTarjeta.isSelected() && Payment.hasNoCardPayment(payments)) {
                    if (document.totals.net.compareTo(BigDecimal.ZERO)>0) {
                        UtilI.showWarning((Window) this, "NO Ha pagado con tarjeta de crédito o débito. Se ha cambiado el tipo documento a => Boleta afecta a IVA");
                        cashRadio.setSelected(true);
                        document.documentType = DocumentTypes.BOLETA_AFECTA;
                        documentTypeLabel.setText("BOLETA CON IVA INC.");
                        clientSection.reloadTypeP();
                    }
                    else {
                        UtilI.showWarning((Window) this, "NO Ha pagado con tarjeta de crédito o débito. Se ha cambiado el tipo documento a => Boleta exenta");
                        cardRadio.setSelected(true);
                        document.documentType = DocumentTypes.BOLETA_EXENTA;
                        documentTypeLabel.setText("BOLETA EXENTA");
                        clientSection.reloadAsType2();
                    }
                }
            }

// 3. validar doc en 1 página para imp elc
            if (DocumentTypes.isElectronic(AppContext.Session, document.documentType)) {
                pageFitter.setDocument(document);
                if (AppContext.electronicSinglePage && !pageFitter.isSinglePage()) {
                    UtilI.showError((Window) this,
                            "La boleta electrónica no puede ocupar más de una página. Por favor incluya menos detalles.");
                    return;
                }
            }
            clientSection.loadDocument(document);

            // Until confirmed is set, the folio shown is fetched again on every pass through step
            // 4.
            if (!confirmed) {
                int nro = 0;
                try {
                    nro = AppContext.DataAccess.getNextNumber(AppContext.Session, document.documentType, document.series);
                } catch (Exception exception) {
                    UtilI.showError(this, exception);
                    return;
                }
                folioField.setText(nro+"");
            }
            // The button offers the opposite payment kind.
            if (document.documentType == DocumentTypes.COMPROBANTE_PAGO)
                btnCambiarPago.setText("Cambiar a Pago SIN TARJETA");
            else if (document.documentType == DocumentTypes.BOLETA_AFECTA)
                btnCambiarPago.setText("Cambiar a Pago CON TARJETA");

        } else {
            // When cancelled is false, payment is required and the payment message is hidden, one
            // question covers both printing and payment. Otherwise, cancelled false asks only
            // about printing, and cancelled with a required but unshown payment asks only about
            // payment.
            if (!(cancelled || config.paymentRequired != 1 || lblMensajePago.isVisible())) {
                if (!UtilI.confirm(this, "No ha IMPRESO ni registrado PAGO, desea aún así terminar?"))
                    return;
            } else {
                if (!cancelled) {
                    if (!UtilI.confirm(this, "No ha IMPRESO, desea aún así terminar?"))
                        return;
                }
                else if (config.paymentRequired == 1
                         && !lblMensajePago.isVisible()) {
                    if (!UtilI.confirm(this, "No ha registrado PAGO, desea aún así terminar?"))
                        return;
                }
            }

            // With no payment in this dialog, a stored document with zero paid amount prompts once
            // more; if no document is found, nothing is asked.
            if (payments.size() == 0) {
                // consultar si ha registrado un pago por fuera
                Invoice docu;
                try {
                    docu = AppContext.DataAccess.findDocument(AppContext.Session, document.number, document.documentType);
                } catch (Exception ee) {
                    UtilI.showError(this, ee);
                    return;
                }
                if (docu!=null
                    && docu.paidAmount.compareTo(BigDecimal.ZERO) == 0
                    && !UtilI.confirm(this, "No ha registrado pago, desea aún así terminar?"))
                    return;
            }

            // cambiado closes and disposes the dialog; otherwise refresh() runs and step is not
            // incremented.
            if (cambiado) {
                this.setVisible(false);
                this.dispose();
                return;
            }
            refresh();
            return;
        }

        step++;
        refreshControls();

        if (step == 2) {
        }
        if (step == 3) {
        }
        // After advancing, steps 3 and 4 may call confirmStep again at once, so one accept can run
        // several steps in a row. Step 3 is passed through in mode 0, or in mode 1 when the user
        // lacks permission 530 and the cart has no unassigned updates.
        if (step == 3) {
            if (mode == 0)
                confirmStep();
            else if (!Permiso.has(530)
                    && cart.getUnassignedUpdates().size()==0) // avanza si no quedan actualizaciones sin asignar
                confirmStep();
        }
        if (step == 4) {
            if (!canEditPrices()) // si no puede editar precios, avanza
                confirmStep();
        }

        if (step == 1) {
            if (customerPanel.isVisible())
                codeField.requestFocus();
            else
                addButton.requestFocus();
        }
    }

    long pendingId = 0;

    private void mostrarOverlay() {
        // The snapshot is taken before the controls are hidden, so the overlay shows the form as
        // it looked.
        BufferedImage image = UtilI.captureImage(panelContenido, null);
        panelPestanas.setVisible(false);
        documentTypeLabel.setVisible(false);
        panelBotonesNavegacion.setVisible(false);
        // An existing overlay is reused. ocultarOverlay sets it to null, so the next call builds a
        // new one.
        if (capaEspera == null) {
            capaEspera = new PanelLogo(panelContenido, image);
        }
        // The overlay gets the panel's size at this moment. Later resizing does not change it.
        panelContenido.add(capaEspera, new AbsoluteConstraints(0, 0, panelContenido.getWidth(), panelContenido.getHeight()));
    }

    /**
     * Meant to follow mostrarOverlay: it removes capaEspera and shows the hidden controls again.
     */
    final void ocultarOverlay() {
        panelContenido.remove(capaEspera);
        capaEspera = null;
        panelPestanas.setVisible(true);
        documentTypeLabel.setVisible(true);
        panelBotonesNavegacion.setVisible(true);
    }

    /** Revisa cantidad de botellones y de dispensador. Retorna false si hay algún dato malo ingresado */
    private boolean validarCantidades() {
        // The movement lists are cleared first, so each call rebuilds them and a failed call
        // leaves both empty. An empty field is skipped and keeps the entity's default. The first
        // field that fails NumberValidator shows an error, takes focus and ends the check.
        document.bottleMovements.clear();
        document.dispenserMovements.clear();
        BotellonesMovimiento botellones = new BotellonesMovimiento();
        DispensadorMovimiento dispensadores = new DispensadorMovimiento();
        if (txtBotellonesEnviados.getText().length() > 0) {
            if (!Validador.isValid(txtBotellonesEnviados.getText(), 0)) {
                UtilI.showError(this, "Indique correcta cantidad de botellones enviados");
                txtBotellonesEnviados.requestFocus();
                return false;
            }
            botellones.sent = Integer.parseInt(txtBotellonesEnviados.getText());
        }
        if (txtBotellonesBuenos.getText().length() > 0) {
            if (!Validador.isValid(txtBotellonesBuenos.getText(), 0)) {
                UtilI.showError(this, "Indique correcta cantidad de botellones retirados buenos");
                txtBotellonesBuenos.requestFocus();
                return false;
            }
            botellones.returnedGood = Integer.parseInt(txtBotellonesBuenos.getText());
        }
        if (txtBotellonesMalos.getText().length() > 0) {
            if (!Validador.isValid(txtBotellonesMalos.getText(), 0)) {
                UtilI.showError(this, "Indique correcta cantidad de botellones retirados malos");
                txtBotellonesMalos.requestFocus();
                return false;
            }
            botellones.returnedBad = Integer.parseInt(txtBotellonesMalos.getText());
        }
        if (txtDispEnviadosFijo.getText().length() > 0) {
            if (!Validador.isValid(txtDispEnviadosFijo.getText(), 0)) {
                UtilI.showError(this, "Indique correcta cantidad de dispensadores enviados en arriendo fijo");
                txtDispEnviadosFijo.requestFocus();
                return false;
            }
            dispensadores.sentFixedRent = Integer.parseInt(txtDispEnviadosFijo.getText());
        }
        if (txtDispEnviadosComodato.getText().length() > 0) {
            if (!Validador.isValid(txtDispEnviadosComodato.getText(), 0)) {
                UtilI.showError(this, "Indique correcta cantidad de dispensadores enviados en comodato");
                txtDispEnviadosComodato.requestFocus();
                return false;
            }
            dispensadores.sentLoan = Integer.parseInt(txtDispEnviadosComodato.getText());
        }
        if (txtDispEnviadosVariable.getText().length() > 0) {
            if (!Validador.isValid(txtDispEnviadosVariable.getText(), 0)) {
                UtilI.showError(this, "Indique correcta cantidad de dispensadores enviados en arriendo variable");
                txtDispEnviadosVariable.requestFocus();
                return false;
            }
            dispensadores.sentVariableRent = Integer.parseInt(txtDispEnviadosVariable.getText());
        }
        if (txtDispRetiradosFijo.getText().length() > 0) {
            if (!Validador.isValid(txtDispRetiradosFijo.getText(), 0)) {
                UtilI.showError(this, "Indique correcta cantidad de dispensadores retirados en arriendo fijo");
                txtDispRetiradosFijo.requestFocus();
                return false;
            }
            dispensadores.returnedFixedRent = Integer.parseInt(txtDispRetiradosFijo.getText());
        }
        if (txtDispRetiradosComodato.getText().length() > 0) {
            if (!Validador.isValid(txtDispRetiradosComodato.getText(), 0)) {
                UtilI.showError(this, "Indique correcta cantidad de dispensadores retirados en comodato");
                txtDispRetiradosComodato.requestFocus();
                return false;
            }
            dispensadores.returnedLoan = Integer.parseInt(txtDispRetiradosComodato.getText());
        }
        if (txtDispRetiradosVariable.getText().length() > 0) {
            if (!Validador.isValid(txtDispRetiradosVariable.getText(), 0)) {
                UtilI.showError(this, "Indique correcta cantidad de dispensadores retirados en arriendo variable");
                txtDispRetiradosVariable.requestFocus();
                return false;
            }
            dispensadores.returnedVariableRent = Integer.parseInt(txtDispRetiradosVariable.getText());
        }
        // A record is added only when hasData() is true, so the document holds at most one
        // movement of each kind.
        if (botellones.hasData()) {
            document.bottleMovements.add(botellones);
        }
        if (dispensadores.hasData()) {
            document.dispenserMovements.add(dispensadores);
        }
        return true;
    }

    private void asignarCliente(Seller vendedor) {
        // A null seller stands for the office: sellerId 1, with "(oficina)" as both the name and
        // the amountField text.
        if (vendedor != null) {
            document.sellerId = vendedor.user.id;
            document.sellerInfo.name = vendedor.name;
            amountField.setText(vendedor.user.code);
        } else {
            document.sellerId = 1;
            document.sellerInfo.name = "(oficina)";
            amountField.setText("(oficina)");
        }
    }

    private void onLimpiar(ActionEvent actionEvent) {
        refresh();
    }

    /** Imprime el documento actual o lo deja en cola de impresión */
    private void completarPago(ActionEvent actionEvent) {

        // Revisar si está pagado (si está activo)
        if (Permiso.has(7012)) {
            // With permission 7012, printing is refused until the amount paid reaches the total.
            // An amount equal to the total is enough.
            BigDecimal pagado;
            try {
                pagado = AppContext.DataAccess.getPaidAmount(AppContext.Session, document.number, document.documentType);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            if (pagado.compareTo(document.totals.total) < 0) {
                UtilI.showWarning(this, "Por favor registre el pago primero.");
                return;
            }
        }

        // Electronic documents are opened through InvoiceHelper, and none of the print paths below
        // run for them.
        if (AppContext.electronicInvoicing && DocumentTypes.isElectronic(AppContext.Session, document.documentType)) {
            // Es boleta electrónica
            try {
                InvoiceHelper.openDocument(this, document.getElectronicDocument(), true, true);
            } catch (Exception e) {
                UtilI.showError(this, "Error en 1: " + e.getMessage());
                return;
            }
            // cancelled = true marks the document as handled. Every error path returns with it
            // unchanged.
            cancelled = true;
            return;
        }
        // In local printing, a false result from saveDefault or printDefault aborts and leaves
        // cancelled false.
        if (AppContext.localPrinting) {
            if (AppContext.storedPdfEnabled && DocumentTypes.isElectronic(AppContext.Session, document.documentType)) {
                if (!pageFitter.saveDefault()) {
                    return;
                }
            } else if (!clientSection.printDefault()) {
                return;
            }
        } else {
            Impresora cliente = DocumentTypes.getPrinter(document.documentType);
            // Types in fixedPrinterTypes always use their configured printer. Other types ask the
            // user, and closing the picker without a choice aborts.
            if (!DocumentTypes.fixedPrinterTypes.contains(document.documentType)) {
                ClientSelectDialog4 dlg = new ClientSelectDialog4(this, true);
                if (dlg.getSelected() == null) {
                    return;
                }
                cliente = (Impresora) dlg.getSelected();
            }
            PrintRequest spooler = new PrintRequest();   // Se deja en cola si la impresora no está disponible aquí
            spooler.number = document.number;
            spooler.documentType = document.documentType;
            spooler.printerId = cliente.id;
            // printOption becomes 1 only when cashCheck is unchecked. Otherwise it keeps the
            // PrintRequest default, which the code below compares with 0.
            if (!cashCheck.isSelected()) {
                spooler.printOption = 1;
            }
            Vector impresorasValidas;
            try {
                impresorasValidas = Imprimidor.getPrinterNames();
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            // A printer installed on this machine prints directly and nothing is queued. Otherwise
            // the request is queued through DataAccess.
            if (Util.estaAqui(cliente.printerName, impresorasValidas)) {
                if (AppContext.storedPdfEnabled && DocumentTypes.isElectronic(AppContext.Session, document.documentType)) {
                    // scaleToFit and omitCodigo are true only when printOption stayed 0.
                    pageFitter.scaleToFit = spooler.printOption == 0;
                    pageFitter.saveTo(spooler.format == 1, cliente.printerName);
                } else {
                    // Si imprime allí directamente, entonces usa el clientSection
                    clientSection.omitCodigo = spooler.printOption == 0;
                    clientSection.printTo(cliente.printerName);
                }
            } else {
                try {
                    AppContext.DataAccess.queuePrint(AppContext.Session, spooler);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return;
                }
            }
        }
        cancelled = true;
        btnFocoPago.requestFocus();
    }

    private void mostrarMenu(MouseEvent evt) {
        menuAgregar.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /** Pregunta el número de cotización y carga esos datos */
    private boolean buscarCotizacion() {
        String nCotizacionStr = UtilI.askText(this, "Número de Cotización");
        // null means the prompt was cancelled.
        if (nCotizacionStr == null) {
            return false;
        }
        if (!Validador.isValid(nCotizacionStr, 1)) {
            UtilI.showError(this, "Ingrese un número válido");
            return false;
        }
        int nCotizacion = Integer.parseInt(nCotizacionStr);
        return cargarCotizacion(nCotizacion);
    }

    private boolean cargarCotizacion(int nCotizacion) {
        Quote factura2;
        Seller vendedor = null;
        try {
            factura2 = AppContext.DataAccess.getQuote(AppContext.Session, nCotizacion, DocumentTypes.QUOTE);
            // Seller ids of 1 or less are not looked up, so vendedor stays null and asignarCliente
            // uses the office.
            if (factura2 != null && factura2.sellerId > 1) {
                vendedor = AppContext.CatalogService.getSeller(AppContext.Session, factura2.sellerId);
            }
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }
        // The checks run in this order: missing, voided, already invoiced (the user may continue),
        // rejected, not billable, then seller ownership.
        if (factura2 == null) {
            UtilI.showError(this, "La cotización N°" + nCotizacion + " no existe");
            return false;
        }
        if (factura2.voided == 1) {
            UtilI.showError(this, "La cotización N°" + nCotizacion + " está anulada");
            return false;
        }
        if (factura2.status == Quote.STATUS_INVOICED) {
            if (!UtilI.confirm(this, "La cotización " + nCotizacion + " está marcada como ya FACTURADA(o despachada).\n"
                    + "Desea aún asi continuar?")) {
                return false;
            }
        }
        if (factura2.status == Quote.STATUS_REJECTED) {
            UtilI.showError(this, "La cotización " + nCotizacion + " está registrada como RECHAZADA");
            return false;
        }
        if (factura2.status == Quote.STATUS_NOT_BILLABLE) {
            UtilI.showError(this, "La cotización " + nCotizacion + " está registrada como NO FACTURABLE");
            return false;
        }
        // Without permission 100 or 101, a user may load only quotes where they are the seller.
        if (!Permiso.has(100)
                && !Permiso.has(101)
                && factura2.sellerId != AppContext.Session.idEmpleado) {
            UtilI.showError(this, "La cotización " + nCotizacion + " no lo tiene asignado a usted como vendedor.");
            return false;
        }
        // Ahora carga todos los productos pedidos en la cotización
        refresh();
        loadDocument(factura2.clientId);
        // An empty bankNameField after loadDocument stops the load before any quote data is
        // applied.
        if (bankNameField.getText().length() == 0) {
            return false;
        }
        charge = factura2;
        document.sourceType = 1;
        document.setCustomer(factura2.getCustomerId(), factura2.getCustomerName());
        customerField.setText(document.customerName);
        applyDate(customer.id);
        asignarCliente(vendedor);
        for (DocumentLine it : (Vector<DocumentLine>) factura2.getLines()) {
            // A zero special price means there is none, and the catalog price is kept.
            if (it.specialPrice.compareTo(BigDecimal.ZERO) != 0) {
                // Actualiza el precio sólo si tiene uno diferente al del catálogo
                it.unitPrice = it.specialPrice;
            }
            // referenceQuantity keeps the quantity taken from the source document.
            it.referenceQuantity = it.quantity;
            document.addLine(it);
        }
        recalcularPrecios();
        refreshTotals();

        document.observation = factura2.observation;
        document.secondObservation = factura2.secondObservation;
        observationField.setText(document.observation);
        channelDetailField.setText("" + factura2.channelDetail);
        refreshControls();
        return true;
    }

    private void onBuscarCotizacion(ActionEvent actionEvent) {
        buscarCotizacion();
    }

    private boolean seleccionarNotasVenta() {
        Vector notas = new SalesNoteSelectDialog(this, true, true).getSelectedNotas();
        // An empty selection returns before refresh(), leaving the current form as it was.
        if (notas.size() == 0) {
            return false;
        }
        refresh();
        for (int i = 0; i < notas.size(); i++) {
            CreditNote nc = (CreditNote) notas.get(i);
            
            // Cliente de la primera nota ya cargada, si la hay
            int cliAsociado = -1;
            if (lines.size() > 0) {
                cliAsociado = ((NotaVenta) lines.get(0)).clientId;
            }
            if (!agregarNotaVenta(nc.number, nc.documentType, true, cliAsociado)) {
                // When a note fails, refresh() runs again and false is returned, so the remaining
                // notes are not tried.
                refresh();
                refreshControls();
                return false;
            }
        }
        return true;
    }

    private void onSeleccionarNotas(ActionEvent actionEvent) {
        seleccionarNotasVenta();
    }

    private boolean agregarNotaVenta(long nPedido, int nAlmacen, boolean mostrarDetalle, int clienteAsociado) {
        NotaVentaResultado resultado;
        try {
            resultado = AppContext.DataAccess.getSalesNote(AppContext.Session, nPedido, nAlmacen, clienteAsociado);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }
        if (resultado == null || resultado.note == null) {
            UtilI.showError(this, "NO EXISTE Nota de Venta N°" + nPedido);
            return false;
        }
        if (resultado.note.voided == 1) {
            UtilI.showError(this, "La Nota de Venta N°" + nPedido + " está ANULADA");
            return false;
        }
        if (clienteAsociado != -1) {
            // Complementar datos de afecto a cada una
            if (((NotaVenta) lines.get(0)).taxable == 0 && resultado.note.taxable == 1) {
                resultado.note.makeExempt();
            } else if (((NotaVenta) lines.get(0)).taxable == 1 && resultado.note.taxable == 0) {
                resultado.note.makeTaxable();
            }
            // Validar mismo cliente
            if (clienteAsociado != resultado.note.clientId) {
                UtilI.showError(this, "El Cliente NO ES EL MISMO en todas las indicadas.");
                return false;
            }
        }
        return cargarNotaVenta(resultado.note, resultado.lines, mostrarDetalle);
    }

    /**
     * The parameter lines shadows the field: inside this method the loaded notes are this.lines
     * and the note's detail lines are lines.
     */
    private boolean cargarNotaVenta(NotaVenta nv, Vector lines, boolean mostrarDetalle) {
        Fecha hoy;
        try {
            hoy = AppContext.DataAccess.getServerDate(AppContext.Session);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }
        // The note date is compared by day against the server date, not the local clock.
        if (nv.date.compareDay(hoy) != 0) {
            if (Permiso.has(7004)) {
                UtilI.showError(this, "La Nota de Venta tiene fecha " + nv.date + " (no es de hoy)\n\n"
                        + "No tiene permiso para boletear Nota de Venta que no sea de hoy.");
                return false;
            }
        }
        if (mostrarDetalle) {
            IncludeDetailsDialog dlg = new IncludeDetailsDialog(this, true, nv, lines);
            if (dlg.getSelectedLines() == null) {
                return false;
            }
            lines = dlg.getSelectedLines();
        }
        // A note in another currency is converted with a rate from the catalog that the user may
        // edit. Cancelling the prompt aborts. Both the note and its lines are converted.
        if (nv.currency != Util.MONEDA_PESOS) {
            try {
                BigDecimal tipoCambio = AppContext.CatalogService.getExchangeRate(AppContext.Session, new Fecha(), nv.currency);
                tipoCambio = UtilI.askDecimal(this, "Tipo de Cambio para N.V. N°" + nv.number + "? (doc.está en " + Util.currencyName(nv.currency) + ")",
                        tipoCambio, 0, false, 2);
                if (tipoCambio == null) {
                    return false;
                }
                nv.applyExchangeRate(tipoCambio);
                DocumentLine.applyExchangeRate(lines, tipoCambio);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return false;
            }
        }
        if (nv.clientId > 1) {
            loadDocument(nv.clientId);
            // With a client id above 1, an empty cardNumberField after loadDocument stops the
            // load.
            if (cardNumberField.getText().length() == 0) {
                return false;
            }
        }
        NotaVenta nv2 = nv;
        document.sourceType = 1;
        document.setCustomer(nv2.getCustomerId(), nv2.getCustomerName());
        customerField.setText(document.customerName);
        applyDate(customer.id);

        // Seller data changes only when the note's seller differs from the current one. Ids of 1
        // or less show the office.
        if (document.sellerId != nv2.sellerId) {
            document.sellerId = nv2.sellerId;
            if (document.sellerId > 1) {
                String nombreVendedor;
                String codigoVendedor;
                try {
                    nombreVendedor = AppContext.CatalogService.getSellerName(AppContext.Session, document.sellerId);
                    codigoVendedor = AppContext.DataAccess.getSellerCode(AppContext.Session, document.sellerId);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return false;
                }
                if (nombreVendedor != null) {
                    document.sellerInfo.name = nombreVendedor;
                }
                amountField.setText(codigoVendedor);
            } else {
                document.sellerInfo.name = "(oficina)";
                amountField.setText("(oficina)");
            }
        }

        observationField.setText(nv2.observation);
        channelDetailField.setText(nv2.channelDetail);
        // Agregando
        for (DocumentLine it : (Vector<DocumentLine>) lines) {
            // Lines chosen from the note get a normalized referenceQuantity. Extra lines keep the
            // raw quantity.
            it.referenceQuantity = Util.quitarCeros(it.quantity);
            document.addLine(it);
        }
        for (int i = 0; i < nv2.getExtraLines().size(); i++) {
            DocumentLine it = (DocumentLine) nv2.getExtraLines().get(i);
            it.referenceQuantity = it.quantity;
            document.addLine(it);
        }
        // With skipNoteComments set, internal notes do not fill the comment. comment takes
        // precedence over altComment.
        if (!AppContext.skipNoteComments || !nv2.isInternal()) {
            if (nv2.comment.length() != 0) {
                commentField.setText(nv2.comment);
            } else if (nv2.altComment.length() != 0) {
                commentField.setText(nv2.altComment);
            }
        }
        // Asigna los datos de cliente y sucursal
        if (this.lines.size() == 0) {
            dataSource = null;
            try {
                if (nv2.branch.id > 0) {
                    dataSource = AppContext.DataAccess.getClientBranch(AppContext.Session, nv2.branch.id);
                    // A disabled branch is dropped, so the form is filled from the client alone.
                    if (dataSource != null && dataSource.disabled == 1) {
                        dataSource = null;
                    }
                }
                // Jala datos del cliente
                InvoiceHelper.fillFormFromEntity(document.clientData, this.client, dataSource);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return false;
            }
            refreshClientFields();
        }
        recalcularPrecios();
        refreshTotals();
        // This must stay after the this.lines.size() check above, which relies on this note not
        // yet being in the list to detect the first note.
        this.lines.add(nv);
        document.sourceReferences.add(nv.getReference());
        refreshControls();
        return true;
    }

    private boolean seleccionarDocumento() {
        // Presentar dialogo de selección de WorkOrder
        CreditNote devolucion = new SelectWorkOrderDialog(this, true).getChosenOrder();
        if (devolucion == null) {
            return false;
        }
        return cargarDocumento(devolucion.number, devolucion.documentType, true);
    }

    /**
     * AÑO is passed to the lookups and to getName as the document type. A work order not marked
     * closed needs the user's confirmation.
     */
    private boolean cargarDocumento(long nWorkOrder, int AÑO, boolean mostrarDetalle) {
        DocumentoResultado resultado;
        try {
            resultado = AppContext.DataAccess.getWorkOrder(AppContext.Session, nWorkOrder, AÑO);
            if (resultado != null && resultado.workOrder != null && resultado.workOrder.sellerId > 1) {
                resultado.seller = AppContext.CatalogService.getSeller(AppContext.Session, resultado.workOrder.sellerId);
            }
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }
        if (resultado == null || resultado.workOrder == null) {
            UtilI.showError(this, "NO EXISTE " + DocumentTypes.getName(AÑO) + " N°" + nWorkOrder);
            return false;
        }
        if (resultado.workOrder.voided == 1) {
            UtilI.showError(this, "La " + DocumentTypes.getName(AÑO) + " N°" + nWorkOrder + " está ANULADA");
            return false;
        }
        if (resultado.workOrder.closed == 0) {
            if (!UtilI.confirm(this, "La " + DocumentTypes.getName(AÑO) + " N°" + nWorkOrder + " NO ESTÁ marcada como Cerrada.\n\n"
                    + "Desea aún así continuar?")) {
                return false;
            }
        }
        // referenceQuantity is set before the detail dialog, so the lines the user keeps carry
        // their original quantity.
        for (DocumentLine it : (Vector<DocumentLine>) resultado.lines) {
            it.referenceQuantity = it.quantity;
        }
        return cargarDocumentoDetalle(resultado, mostrarDetalle);
    }

    private boolean cargarDocumentoDetalle(DocumentoResultado resultado, boolean mostrarDetalle) {
        WorkOrder5 devolucion = resultado.workOrder;
        Vehicle auto = resultado.vehicle;
        Vector lines = resultado.lines;
        
        // The name lookups and the detail dialog run before refresh(), so a failure or a cancel
        // there keeps the current form.
        String nombreVendedor;
        String codigoVendedor;
        try {
            nombreVendedor = AppContext.DataAccess.getBrandName(AppContext.Session, auto.brandId);
            codigoVendedor = AppContext.DataAccess.getModelName(AppContext.Session, auto.modelId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }
        if (mostrarDetalle) {
            IncludeDetailsDialog dlg = new IncludeDetailsDialog(this, true, devolucion, lines);
            if (dlg.getSelectedLines() == null) {
                return false;
            }
            lines = dlg.getSelectedLines();
        }
        refresh();
        if (devolucion.clientId > 1) {
            loadDocument(devolucion.clientId);
            if (cardNumberField.getText().length() == 0) {
                return false;
            }
        }
        cashierChoice = devolucion;
        document.workOrderNumber = "" + devolucion.number;
        // The two looked-up names and the plate, joined with single spaces.
        document.vehicleDescription = nombreVendedor + " " + codigoVendedor + " " + auto.plate;
        document.sourceType = 1;
        document.setCustomer(devolucion.getCustomerId(), devolucion.getCustomerName());
        customerField.setText(document.customerName);
        applyDate(document.paymentConditionId);
        asignarCliente(creditLine.seller);
        observationField.setText(devolucion.observation);
        channelDetailField.setText(devolucion.channelDetail);

        // Agregando
        for (DocumentLine it : (Vector<DocumentLine>) lines) {
            if (it.specialPrice.compareTo(BigDecimal.ZERO) != 0) {
                // Actualiza el precio sólo si tiene uno diferente al del catálogo
                it.unitPrice = it.specialPrice;
            }
            document.addLine(it);
        }
        for (int i = 0; i < devolucion.getExtraLines().size(); i++) {
            DocumentLine it = (DocumentLine) devolucion.getExtraLines().get(i);
            document.addLine(it);
        }
        if (devolucion.comment.length() != 0) {
            commentField.setText(devolucion.comment);
        } else if (devolucion.altComment.length() != 0) {
            commentField.setText(devolucion.altComment);
        }
        recalcularPrecios();
        refreshTotals();
        refreshControls();
        return true;
    }

    private JButton btnCliente;

    private JButton btnDocumento;

    private JLabel lblCliente;

    private JLabel lblNombreCorto;

    private JLabel lblBotellonesEnviados;

    private JMenuItem itemAgregarDevolucion;

    private JPanel panelBotonesNavegacion;

    private JPanel panelContenido;

    private JPopupMenu menuAgregar;

    private JTextField txtBotellonesEnviados;

    private JTextField txtBotellonesBuenos;

    private JTextField txtBotellonesMalos;

    private JTextField txtDispEnviadosFijo;

    private JTextField txtDispEnviadosVariable;

    private JTextField txtDispEnviadosComodato;

    private JTextField txtDispRetiradosFijo;

    private JTextField txtDispRetiradosVariable;

    private JTextField txtDispRetiradosComodato;

    /**
     * Adds a card payment. The first payment is prefilled with the document total; later ones
     * start empty. A null payment means the dialog was cancelled and nothing is added.
     */
    private void addDetail(ActionEvent evt)
    {
        CardPaymentDialog dialog;
        if(payments.size() == 0)
        {
            PaymentDetail payment = new PaymentDetail();
            payment.amount = document.totals.total;
            dialog = new CardPaymentDialog(this, true, payment, false);
        }
        else
        {
            dialog = new CardPaymentDialog(this, true);
        }
        if(dialog.getPayment() == null)
        {
            return;
        }
        PaymentDetail detail = dialog.getPayment();
        Payment payment = new Payment();
        payment.setCardDetail(detail);
        payments.add(payment);
        refreshPayments();
        refreshControls();
    }

    private void showPopup(MouseEvent evt)
    {
        menuDetalle.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /**
     * A null text from the editor means cancel, and startText is kept.
     */
    private void editStartText(ActionEvent e)
    {
        String texto = document.startText;
        TextEditor te = new TextEditor(this, true, "Texto al inicio de detalles", texto, this.editMode, false);

        if(te.getText() == null)
        {
            return;
        }

        document.startText = te.getText();
        refreshItemsTable();
        refreshControls();
    }

    /**
     * An empty end text is shown to the editor as "//" rather than blank. A null result from the
     * editor means cancel and leaves endText unchanged.
     */
    private void editEndText(ActionEvent e)
    {
        String texto = document.endText;
        if(texto.length() == 0)
        {
            texto = "//";
        }

        TextEditor te = new TextEditor(this, true, "Texto al final de detalles", texto, this.editMode, false);

        if(te.getText() == null)
        {
            return;
        }

        document.endText = te.getText();
        refreshItemsTable();
        UtilI.scrollToEnd(scrollDetalle);
        refreshControls();
    }

    private void save(ActionEvent e)
    {
        saveDocument();
    }

    /**
     * Related documents are rebuilt on every save, and only one source is used. charge wins over
     * lines, and lines win over cashierChoice.
     */
    private boolean saveDocument()
    {
        document.relatedDocuments.clear();

        if(charge != null)
        {
            document.relatedDocuments.add(charge.toRelatedDocument());
        }
        else
        {
            // Each entry of lines must be a NotaVenta or the cast fails.
            if(lines.size() > 0)
            {
                for(int i = 0; i < lines.size(); i++)
                {
                    document.relatedDocuments.add(((NotaVenta)lines.get(i)).toRelatedDocument());
                }
            }
            else if(cashierChoice != null)
            {
                document.relatedDocuments.add(cashierChoice.toRelatedDocument());
            }
        }

        boolean resultado = persistDocument();
        return resultado;
    }

    /**
     * Saves the document and returns true only if the server accepted it. Electronic types take
     * their own branch and return early, so they never split card payments, link a dispatch order
     * or print through clientSection.
     */
    private boolean persistDocument()
    {
        if(AppContext.electronicInvoicing && DocumentTypes.isElectronic(AppContext.Session, document.type))
        {
            // An electronic document must fit on one page. If the preview needs more, nothing is
            // sent and the user is asked to drop lines.
            pageFitter.setDocument(document);
            if(pageFitter.isSinglePage() == false)
            {
                UtilI.showMessage(this, "El documento electrónico no puede ocupar más de una página. Por favor incluya menos detalles.");
                return false;
            }

            Vector actualizados = new Vector();
            // Stock updates from cart are sent only in mode 1; in every other mode an empty Vector
            // goes with the receipt.
            if(mode == 1)
            {
                actualizados = this.cart.copyUpdates();
            }

            // Zero leaves the number to the server unless allowSameCompany lets the user type one.
            // Either way it is overwritten from saveResult.number after a successful save.
            document.number = 0;

            if(this.allowSameCompany)
            {
                // The text is cleaned before validation, so parseInt only sees what
                // NumberValidator accepted.
                txtBoletaNueva.setText(Util.cleanNumber(txtBoletaNueva.getText()));

                if(reutil.Validador.esInt(txtBoletaNueva.getText(), 1) == false)
                {
                    UtilI.showMessage(this, "Ingrese un número válido para la boleta");

                    return false;
                }

                document.number = Integer.parseInt(txtBoletaNueva.getText());
            }

            // A transaction id is assigned only once. A retry after a failed save reuses the same
            // id instead of creating a new one.
            if(document.transactionId == 0)
            {
                document.transactionId = Util.uniqueId();
            }

            SaveResult saveResult = null;

            try
            {
                saveResult = AppContext.DataAccess.saveReceipt(AppContext.Session, document, payments, actualizados);

                this.loaded = false;
            }
            catch(Exception e)
            {
                // A RemoteException sets loaded to true. A message starting with "YA EXISTE" sets
                // it to false. If both apply, the second check runs last and loaded ends false.
                if(e instanceof java.rmi.RemoteException)
                {
                    this.loaded = true;
                    refreshControls();
                }
                if(e.getMessage() != null && e.getMessage().startsWith("YA EXISTE"))
                {
                    this.loaded = false;
                    refreshControls();
                }

                UtilI.showError(this, e);
                return false;
            }

            // Only after a successful save does the document take the server's number, id,
            // electronic data and client code.
            document.number = saveResult.number;
            document.electronicCode = saveResult.electronicCode;
            document.electronicDate = saveResult.electronicDate;
            document.id = saveResult.id;

            document.electronicFile = saveResult.electronicFile;
            document.electronicLink = saveResult.electronicLink;
            document.electronicHash = saveResult.electronicHash;
            document.clientCode = saveResult.clientCode;

            txtBoletaNueva.setText("" + document.number);

            busy = true;

            pageFitter.buildSections();

            refreshControls();
            refreshControls();

            return true;
        }

        // Non-electronic path: the number always comes from the text field and must be valid
        // before anything is sent.
        txtBoletaNueva.setText(Util.cleanNumber(txtBoletaNueva.getText()));

        if(reutil.Validador.esInt(txtBoletaNueva.getText(), 1) == false)
        {
            UtilI.showMessage(this, "Ingrese un número válido para la boleta");

            return false;
        }

        document.number = Integer.parseInt(txtBoletaNueva.getText());

        try
        {
            Vector cartaCredito = new Vector();
            Vector sinCartaCredito = new Vector();

            for(int i = 0; i < payments.size(); i++)
            {
                Payment p = (Payment) payments.get(i);

                if(p.isCard())
                {
                    cartaCredito.add(p);
                }
                else
                {
                    sinCartaCredito.add(p);
                }
            }

            // Mixed payments are split only when all of these hold: there is a card payment and a
            // non-card payment, tax is above zero, and the type is not a voucher type.
            if(cartaCredito.size() > 0)
            {
                if(document.totals.taxAmount.compareTo(BigDecimal.ZERO) > 0)
                {
                    if(DocumentTypes.isVoucherType(document.type) == false)
                    {
                        if(sinCartaCredito.size() > 0)
                        {
                            UtilI.showWarning(this, "Como hay pagos con y sin tarjeta, se generará una boleta y un registro de C.P.E. (en otra ventana)");
                            // This dialog is turned into a plain receipt with the cash radio
                            // selected. A second non-modal ReceiptDialog opens with the same
                            // document and only the card payments.
                            document.type = DocumentTypes.TIPO_BOLETA;

                            cashRadio.setSelected(true);

                            if(this.getParent() instanceof JFrame)
                            {
                                new ReceiptDialog((JFrame) this.getParent(), false, document, cartaCredito);
                            }
                            else
                            {
                                new ReceiptDialog((JDialog) this.getParent(), false, document, cartaCredito);
                            }

                            // From here on this dialog keeps only the non-card payments.
                            this.payments = sinCartaCredito;

                            refreshPayments();

                            // Sums use longValue, so any fractional part of each amount and of the
                            // total is dropped before comparing.
                            long sumaPagos = 0;

                            for(int i = 0; i < payments.size(); i++)
                            {
                                Payment pago = (Payment) payments.get(i);
                                sumaPagos += pago.amount.longValue();
                            }

                            // The gap between total and remaining payments becomes a discount
                            // line, so this receipt covers only the non-card part. Example: total
                            // 10000 and non-card payments 6000 give a "Descto Valor CPE" line of
                            // 4000. No line is added if the payments already reach the total.
                            if(document.totals.total.longValue() > sumaPagos)
                            {
                                long descuentoNecesario = document.totals.total.longValue() - sumaPagos;

                                DocumentLine item = new DocumentLine();
                                item.mode = 1;
                                item.lineType = 2;
                                item.quantity = BigDecimal.ONE;
                                item.unitPrice = item.total = new BigDecimal(descuentoNecesario);
                                item.description = "Descto Valor CPE";

                                document.addLine(item);
                            }

                            refreshTotals();
                            refreshPayments();
                            this.requestFocus();
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            UtilI.showError(this, e);
            return false;
        }

        if(document.transactionId == 0)
        {
            document.transactionId = Util.uniqueId();
        }

        SaveResult saveResult = null;

        try
        {
            // In mode 1 the cart's stock updates go with the receipt; otherwise an empty Vector is
            // sent.
            if(mode == 1)
            {
                saveResult = AppContext.DataAccess.saveReceipt(AppContext.Session, document, payments, cart.copyUpdates());
            }
            else
            {
                saveResult = AppContext.DataAccess.saveReceipt(AppContext.Session, document, payments, new Vector());
            }

            loaded = false;

            // Here only the electronic code, electronic date and id come back from the server; the
            // number stays as typed.
            document.electronicCode = saveResult.electronicCode;
            document.electronicDate = saveResult.electronicDate;
            document.id = saveResult.id;
        }
        catch(Exception e)
        {
            if(e instanceof java.rmi.RemoteException)
            {
                loaded = true;
                refreshControls();
            }
            if(e.getMessage() != null && e.getMessage().startsWith("YA EXISTE"))
            {
                loaded = false;
                refreshControls();
            }

            UtilI.showError(this, e);
            return false;
        }

        // A failure to link the dispatch order does not undo the save. The user is told, and the
        // method still returns true.
        try
        {
            if(detailItem != null)
            {
                AppContext.CatalogService.linkDispatchOrder(AppContext.Session, detailItem.number, document.id);
            }

        }
        catch(Exception e)
        {
            UtilI.showMessage(this, "La boleta se guardó pero no se pudo relacionar con Orden de Despacho N°" + detailItem.number + ".\n\n" + e.getMessage());
        }

        busy = true;

        clientSection.sendToPrinter();

        repaint();

        refreshControls();

        // When printing on save, a false result from printTo returns at once and skips the control
        // refresh and focus move below. A true result sets cancelled.
        if(chkImprimirAlGuardar.isSelected())
        {
            if(clientSection.printTo(DocumentTypes.getInfo(document.type).printerNumber) == false)
            {
                return true;
            }
            else
            {
                cancelled = true;
            }
            refreshControls();
            btnFocoPago.requestFocus();
        }
        else
        {
            refreshControls();
            btnAgregarItemAlt.requestFocus();
        }

        return true;
    }

    /**
     * Renumbers a saved receipt on the server, optionally voiding the old number at the same time.
     * The local number and field change only after the server call succeeds.
     */
    private void changeNumber(ActionEvent e)
    {

        String numero = JOptionPane.showInputDialog(this, "Nuevo número para el documento:");

        if(numero == null)
        {
            return;
        }

        if(reutil.Validador.esInt(numero, 1) == false)
        {
            UtilI.showWarning(this, "Ingrese un _número_ válido");
            return;
        }

        // The input already passed NumberValidator, so it is parsed here without a further check.
        int numeroNuevo = Integer.parseInt(numero);
        if(UtilI.confirm(this, "Está seguro de modificar el número de la boleta a " + numeroNuevo + "?") == false)
        {
            return;
        }

        boolean anular = UtilI.confirm(this, "Desea al mismo tiempo ANULAR la boleta " + document.number + "?");

        try
        {
            AppContext.DataAccess.changeNumber(AppContext.Session, document.number, document.type, (long) numeroNuevo, anular, -1);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        txtBoletaNueva.setText("" + numeroNuevo);
        document.number = numeroNuevo;

        repaint();
    }

    private void showReference(ActionEvent evt)
    {
        mostrarPagoGuardado(new PaymentDialog3(this, true, document.number, document.type, document.clientId, null).getSavedPayment());
    }

    /**
     * cashCheck decides whether clientSection omits the code when drawing.
     */
    private void onDetailsToggled(ItemEvent e)
    {
        clientSection.omitCodigo = this.cashCheck.isSelected();
        this.repaint();
    }

    private void deleteSelected(ActionEvent e)
    {
        toggleManualMode();
    }

    private void toggleManualMode()
    {
        try
        {
            cart.toggleManual();
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        refreshItemTable();
        refreshControls();
    }

    /**
     * Sets the document's branch from the chosen branch office. A null choice leaves it unchanged.
     */
    private void chooseClient(ActionEvent evt)
    {
        SeleccionSucursalDialog dialog = new SeleccionSucursalDialog(this, true);

        if(dialog.obtenerSucursal() == null)
        {
            return;
        }

        Sucursal sucursal = (Sucursal) dialog.obtenerSucursal();
        this.document.branchId = sucursal.id;
        txtNombreSucursal.setText(sucursal.nombre);
    }

    /**
     * Same rules as addDetail, but for a debit payment. The first payment is prefilled with the
     * total, and a null result adds nothing.
     */
    private void addDebitPayment(ActionEvent evt)
    {
        DebitPaymentDialog dialog;

        if(payments.size() == 0)
        {
            PaymentDetail payment = new PaymentDetail();
            payment.amount = document.totals.total;
            dialog = new DebitPaymentDialog(this, true, payment, false);
        }
        else
        {
            dialog = new DebitPaymentDialog(this, true);
        }

        if(dialog.getResult() == null)
            return;

        PaymentDetail payment = dialog.getResult();
        Payment payment1 = new Payment();
        payment1.setDebitDetail(payment);
        payments.add(payment1);
        refreshPayments();
        refreshControls();
    }

    /**
     * Copies a saved document into the form after clearing it. Missing or voided documents are
     * rejected before anything changes.
     */
    private void loadDocument(ActionEvent evt)
    {
        BoletaDialog w = new BoletaDialog(this, true);
        if(w.getNumero() <= 0)
        {
            return;
        }

        long numero = w.getNumero();
        int tipo = w.getTipo();

        Invoice f = null;
        try
        {
            f = AppContext.DataAccess.findDocument(AppContext.Session, numero, tipo);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        if(f == null)
        {
            UtilI.showMessage(this, "NO EXISTE la " + DocumentTypes.getName(tipo) + " N°" + numero);
            return;
        }
        if(f.voided == 1)
        {
            UtilI.showMessage(this, "La " + DocumentTypes.getName(tipo) + " N°" + numero + " está ANULADA");
            return;
        }
        this.refresh();

        // Client id 1 resets the client instead of loading one. If loading a client leaves
        // txtNombreNota empty, the copy stops there.
        if(f.clientId == 1)
        {
            resetClient();
        }
        else
        {
            loadDocument(f.clientId);
            if(txtNombreNota.getText().length() == 0)
            {
                return;
            }
        }

        // Types other than boleta, tarjeta or cheque all select the debit radio.
        if(f.type == DocumentTypes.TIPO_BOLETA)
        {
            cashRadio.setSelected(true);
        }
        else if(f.type == DocumentTypes.TIPO_TARJETA)
        {
            cardRadio.setSelected(true);
        }
        else if(f.type == DocumentTypes.TIPO_CHEQUE)
        {
            checkRadio.setSelected(true);
        }
        else
        {
            debitRadio.setSelected(true);
        }

        confirmStep();

        document.clientName = f.clientName;
        txtNombre.setText(document.clientName);

        applyDate(f.paymentCondition);

        // Lines are appended to the current document, so this relies on refresh() having emptied
        // it.
        for(int i = 0; i < f.lines.size(); i++)
        {
            document.addLine((DocumentLine)f.getLines().get(i));
        }

        recalcularPrecios();
        refreshTotals();

        txtIdentificador.setText(f.identifier);
        txtComentario.setText(f.comment);
        txtComentario2.setText(f.comment2);
        txtOrdenCompra.setText(f.purchaseOrder);

        document.classificationId = f.classificationId;
        document.accountingConceptId = f.accountingConceptId;
        document.costCenterId = f.costCenterId;

        String clasificacion, concepto, centroCostoStr;
        try
        {
            clasificacion = AppContext.DataAccess.getClassificationName(AppContext.Session, document.classificationId);
            concepto = AppContext.DataAccess.getAccountingConceptName(AppContext.Session, document.accountingConceptId);
            centroCostoStr = AppContext.DataAccess.getCostCenterName(AppContext.Session, document.costCenterId);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        txtClasificacion.setText(clasificacion);
        txtConceptoContable.setText(concepto);
        txtIdCentroCosto.setText(centroCostoStr);

        refreshControls();
    }

    /**
     * Voids a saved document and reloads its contents into the form under the same number. A
     * document with any payment is refused.
     */
    private void rebuildDocument(ActionEvent evt)
    {
        BoletaDialog w = new BoletaDialog(this, true);
        if(w.getNumero() <= 0)
        {
            return;
        }

        long numero = w.getNumero();
        int tipo = w.getTipo();

        Invoice f = null;
        try
        {
            f = AppContext.DataAccess.findDocument(AppContext.Session, numero, tipo);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        if(f == null)
        {
            UtilI.showMessage(this, "NO EXISTE la " + DocumentTypes.getName(tipo) + " N°" + numero);
            return;
        }
        if(f.voided == 1)
        {
            UtilI.showMessage(this, "La " + DocumentTypes.getName(tipo) + " N°" + numero + " está ANULADA");
            return;
        }

        if(f.paidAmount.compareTo(BigDecimal.ZERO) != 0)
        {
            UtilI.showMessage(this, "La " + DocumentTypes.getName(tipo) + " N°" + numero + " tiene pagos asociados. No puede rehacerla a menos que se elimine el pago primero.");
            return;
        }

        VObtQueOpcion voidDialog = new VObtQueOpcion(this, true);

        // The user must choose either restock or keep; any other answer aborts before voiding.
        if(voidDialog.seElimina() == false && voidDialog.seAnula() == false)
        {
            return;
        }

        // The void happens before the reload. A failure in any later step leaves the original
        // voided and the form only partly filled.
        try
        {
            if(voidDialog.seElimina())
            {
                AppContext.DataAccess.voidDocumentWithStock(AppContext.Session, f.number, f.type, -1);
            }
            else
            {
                AppContext.DataAccess.voidDocument(AppContext.Session, f.number, f.type);
            }
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
            
        this.refresh();

        if(f.clientId == 1)
        {
            resetClient();
        }
        else
        {
            loadDocument(f.clientId);
            if(txtNombreNota.getText().length() == 0)
            {
                return;
            }
        }

        if(f.type == DocumentTypes.TIPO_BOLETA)
        {
            cashRadio.setSelected(true);
        }
        else if(f.type == DocumentTypes.TIPO_TARJETA)
        {
            cardRadio.setSelected(true);
        }
        else if(f.type == DocumentTypes.TIPO_CHEQUE)
        {
            checkRadio.setSelected(true);
        }
        else
        {
            debitRadio.setSelected(true);
        }

        confirmStep();

        document.relatedDocuments = f.relatedDocuments;
        document.clientName = f.clientName;
        txtNombre.setText(document.clientName);

        applyDate(f.paymentCondition);

        for(int i = 0; i < f.lines.size(); i++)
        {
            document.addLine((DocumentLine)f.getLines().get(i));
        }

        recalcularPrecios();
        refreshTotals();

        txtIdentificador.setText(f.identifier);

        // Only the first bottle and dispenser movement is read. Zero counts leave their fields
        // untouched.
        if(f.bottleMovements.size() > 0)
        {
            BotellonesMovimiento b = (BotellonesMovimiento) f.bottleMovements.get(0);

            if(b.sent != 0)
            {
                txtBotellonesEnviados.setText("" + b.sent);
            }
            if(b.returnedGood != 0)
            {
                txtBotellonesBuenos.setText("" + b.returnedGood);
            }
            if(b.returnedBad != 0)
            {
                txtBotellonesMalos.setText("" + b.returnedBad);
            }
        }

        if(f.dispenserMovements.size() > 0)
        {
            DispensadorMovimiento d = (DispensadorMovimiento) f.dispenserMovements.get(0);

            if(d.enviadosFijo != 0)
            {
                txtDispEnviadosFijo.setText("" + d.enviadosFijo);
            }
            if(d.enviadosComodato != 0)
            {
                txtDispEnviadosComodato.setText("" + d.enviadosComodato);
            }
            if(d.enviadosVariable != 0)
            {
                txtDispEnviadosVariable.setText("" + d.enviadosVariable);
            }
            if(d.retiradosFijo != 0)
            {
                txtDispRetiradosFijo.setText("" + d.retiradosFijo);
            }
            if(d.retiradosComodato != 0)
            {
                txtDispRetiradosComodato.setText("" + d.retiradosComodato);
            }
            if(d.retiradosVariable != 0)
            {
                txtDispRetiradosVariable.setText("" + d.retiradosVariable);
            }
        }

        txtComentario.setText(f.comment);
        txtComentario2.setText(f.comment2);
        txtOrdenCompra.setText(f.purchaseOrder);
        txtObservacion.setText(document.observation);

        document.classificationId = f.classificationId;
        document.accountingConceptId = f.accountingConceptId;
        document.costCenterId = f.costCenterId;

        String clasificacion, concepto, centroCostoStr;
        try
        {
            clasificacion = AppContext.DataAccess.getClassificationName(AppContext.Session, document.classificationId);
            concepto = AppContext.DataAccess.getAccountingConceptName(AppContext.Session, document.accountingConceptId);
            centroCostoStr = AppContext.DataAccess.getCostCenterName(AppContext.Session, document.costCenterId);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        txtClasificacion.setText(clasificacion);
        txtConceptoContable.setText(concepto);
        txtIdCentroCosto.setText(centroCostoStr);

        // The branch is copied from the old document only with permission 3; otherwise the current
        // branchId stays.
        if(reutil.Permiso.ok(3))
        {
            document.branchId = f.branchId;

            String sucursal;
            try
            {
                sucursal = AppContext.CatalogService.getBranchName(AppContext.Session, document.branchId);
            }
            catch(Exception ex)
            {
                UtilI.showError(this, ex);
                return;
            }
            txtNombreSucursal.setText(sucursal);
        }

        // The rebuilt document reuses the voided document's number.
        document.number = f.number;
        txtBoletaNueva.setText("" + f.number);

        refreshControls();
        
        // confirmed is set only when the keep option was chosen.
        if(voidDialog.seAnula())
        {
            confirmed = true;
        }
    }

    /**
     * Builds a dispatch order from the document lines with lineType 0 only. The saved order is
     * kept in detailItem, and a later non-electronic save links it to the document id.
     */
    private void createDispatchOrder(ActionEvent evt)
    {
        UtilI.commitEdits(this);

        Order desp = new Order();
        desp.purchaseOrder = this.txtOrdenCompra.getText();
        desp.clientId = document.clientId;

        desp.date = new Fecha();
        desp.time = new Hora();
        for(int i = 0; i < document.lines.size(); i++)
        {
            DocumentLine item = (DocumentLine) document.lines.get(i);
            if(item.lineType == 0)
            {
                desp.addLine(item);
            }
        }

        desp.state = Order.STATE_NEW;

        desp.service.phone = document.service.phone;

        DispatchOrderDialog deldialog = new DispatchOrderDialog(this, true, desp);

        // A null order means the dialog was closed without saving, and detailItem keeps its
        // earlier value.
        if(deldialog.getSavedOrder() == null)
        {
            return;
        }

        this.detailItem = deldialog.getSavedOrder();
    }

    /**
     * Reloads the client's balance from the server. On failure the previous balance is kept and
     * the display is not updated.
     */
    private void refreshStock(MouseEvent evt)
    {
        try
        {
            creditLine.balance = AppContext.DataAccess.getBalance(AppContext.Session, document.clientId);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        actualizarSaldo();
    }

    private void chooseSeller(ActionEvent evt)
    {
        SalesChannelDialog dialog = new SalesChannelDialog(this, true);

        if(dialog.getSelected() == null)
        {
            return;
        }

        SalesChannel canal = (SalesChannel) dialog.getSelected();

        this.document.salesChannelId = canal.id;
        txtFormaPago2.setText(canal.name);
        chkOkCanalVenta.setSelected(true);
        refreshControls();
        btnFocoPago.requestFocus();
    }

    /**
     * A sales channel id of 0 means no channel is set.
     */
    private void clearSeller(ActionEvent evt)
    {
        this.document.salesChannelId = 0;
        txtFormaPago2.setText("");
        refreshControls();
    }

    private JButton btnAnterior;

    private JButton btnEditarTextoInicio;

    private JButton btnEditarTextoFinal;

    private JButton btnLimpiarRecargo;

    private JButton btnSiguiente;

    private JButton btnBuscarSeller;

    private JButton btnGuardarBoleta;

    private JButton btnBuscarCanalVenta;

    private JButton btnQuitarCanalVenta;

    private JButton btnEliminarItem;

    private JButton btnUsarFormatoXls;

    private JButton btnReordenarItem;

    private ButtonGroup grupoTipoDocumento;

    private JButton btnBuscarConceptoContable;

    private JButton btnVerPe;

    private JCheckBox chkOkCanalVenta;

    private JLabel lblTotalAPagar;

    private JLabel lblPasoNumero;

    private JLabel lblTotalOtrasFormas;

    private JLabel lblRecargoGlobal;

    private JLabel lblArriendoVariable;

    private JLabel lblEmision;

    private JLabel lblRut;

    private JLabel lblCasoPruebas;

    private JLabel lblCorreoElectronico;

    private JLabel lblComentarioPago;

    private JPanel panelDocumento;

    private JPanel panelItems;

    private JPanel panelPago;

    private JPopupMenu menuDetalle;

    private JTextField txtComentario;

    private JTextField txtFormaPago2;

    private JTextField txtClasificacion;

    private JTextField txtIdentificador;

    private JTextField txtNombre;

    private JTextField txtComentario2;

    private JTextField txtOrdenCompra;

    private JTextField txtNombreNota;

    private JTextField txtBoletaNueva;

    private JTextField txtObservacion;

    private JTextField txtNombreSucursal;

    private JTextField txtIdCentroCosto;

  private JButton btnCheque;

  private JButton btnEfectivoJusto;

  private JPanel panelBotones;

  private JTextField txtSaldoCredito;

  // End of variables declaration

  private void reiniciarVenta(ActionEvent evt)
  {
    payments.clear();
    charge = BigDecimal.ZERO;
    Payment pg = new Payment();
    // Starts over with one payment for the whole total. longValue drops any fraction, so 1234.60
    // becomes 1234.
    pg.setAmount(document.totals.total.longValue());
    payments.add(pg);
    refreshPayments();
    refreshControls();
    confirmStep();
  }

  private void agregarProductoPorCodigo(ActionEvent evt) {
    // The normalized code is written back first so the field shows exactly what gets searched.
    codeField.setText(Util.formatearMay(codeField.getText()));
    String code = codeField.getText();
    if (code.length() == 0) return;

    Product2 product = null;

    try {
      product = AppContext.CatalogService.findProductByCode(AppContext.Session, code);
    } catch (Exception e)
    {
      UtilI.showError(this, e); return;
    }

    if (product == null )
    {
      UtilI.showMessage(this, "NO EXISTE producto"); return;
    }

    DocumentLine li = new DocumentLine();
    li.lineType = product.kind;
    li.quantity = BigDecimal.ONE;
    li.description = product.description;
    li.productId = product.id;
    li.variantId = product.variantId;
    li.unitCode = product.unit.code;
    li.tax = new Impuesto(product.taxes);
    // Exempt document types drop the taxes copied from the product.
    if (DocumentTypes.isExempt(document.documentType)) li.tax.removeTax();
    li.basePrice = product.basePrice;

    // -1 is passed when no parallel price list is set. caja must be set, because its id is read
    // unconditionally.
    int id_lista_paralela = -1;
    if (client2 != null) id_lista_paralela = client2.id;

    Price pr = null;
    try {
      // The price is looked up for a quantity of 1 with the current tax and exemption checkboxes.
      pr = AppContext.DataAccess.findPrice(AppContext.Session,
                                        DocumentTypes.Defaults.companyId, document.customerId, product.id, caja.id, id_lista_paralela,
                                        document.branchId, li.quantity, applyTaxBox.isSelected(), chkExento.isSelected());
    } catch (Exception e)
    {
      UtilI.showError(this, e);
      return;
    }
    li.applyPrice(pr);

    document.addLine(li);
    refreshTotals();
    codeField.setText("");
    refreshControls();
    codeField.requestFocus();
    UtilI.beep();
  }

  private void guardarVenta(ActionEvent evt) {
    procesarPendientes();
  }

  private void procesarPendientes()
  {
    // Calls confirmStep repeatedly until step reaches 5, then saves and settles payment. The loop
    // also ends at the first call that does not advance step, so it cannot spin forever.
    while(true)
    {
      if (step == 5)
      {
        save(null);
        // busy still false means save did not go through, so no payment is checked or completed.
        if (! busy) return;
  
        boolean pagado = true;
        // Without permission 7012 the sale counts as paid without asking the server. With it,
        // completarPago runs only when the recorded payments reach the total.
        if (Permiso.has(7012))
        {
          BigDecimal pm;

          try {
            pm = AppContext.DataAccess.getPaidAmount(AppContext.Session, document.folio, document.documentType);
          } catch (Exception e)
          {
            UtilI.showError(this, e); return;
          }
          
          if (pm.compareTo(document.totals.total) < 0) pagado = false; // pago incompleto
        }
  
        if(pagado) completarPago(null);
  
        return;
      }
  
      // avanza un paso; si no avanza, termina
      int step_actual = step;
      confirmStep();
      // A step that stays the same or goes back means confirmStep refused to move on. Stop here
      // and leave the user at that step.
      if(step_actual >= step) return;
      // At step 4 without permission 142, the listed payments must cover the total before
      // continuing. For example, 3000 + 5000 = 8000 against a total of 10000 stops here.
      if(step == 4 && ! Permiso.has(142))
      {
        BigDecimal pm = BigDecimal.ZERO;
        for(int i=0; i<payments.size(); i++)
        {
          Payment p1 = (Payment) payments.get(i);
          pm = pm.add(p1.amount);
        }
        if (pm.compareTo(document.totals.total) < 0)
        {
          return; // no alcanza; termina
        }
      }
    }    
  }

  private int validarProductos() {
    // Returns 0 for an empty cart, 3 when the stock query fails, and otherwise whatever
    // StockShortageDialog returns.
    if (cart.getItems().size() == 0) return 0;
    Vector coleccion = new Vector();

    Informe data = cart.getData();
    for (int i=0;i<data.getRowCount();i++) {
      if (!data.getBoolean(i, 0)) {
        // After removing row i, the next row shifts into index i. Stepping i back keeps that row
        // from being skipped.
        data.removeRow(i);
        i--;
        continue;
      }
      MissingItem item = new MissingItem();
      item.mark = data.getCell(i, 0);
      item.productId = data.getColumnValue(i, "idProducto");
      coleccion.add(item);
    }
    try
    {
      data = AppContext.DataAccess.checkStock(AppContext.Session, coleccion);
    } catch (Exception e)
    {
      UtilI.showError(this, e); return 3;
    }

    int widths[] = new int[] {13, 50, 12, 12, 13};
    StockShortageDialog dlg = new StockShortageDialog(this, true, document.documentType, data, widths);
    return dlg.getResult();
  }

  private void seleccionarCliente(ActionEvent evt)
  {
    WarehouseSelectDialog dlg = new WarehouseSelectDialog(this, true);
    if (dlg.getResult() == null) return;
    Warehouse wh = (Warehouse) dlg.getResult();
    
    document.warehouseId = wh.id;
    txtBodegaEntrada.setText(wh.name);
    refreshControls();
  }

  private void quitarCliente(ActionEvent evt)
  {
    // A warehouseId of 0 clears the selection.
    document.warehouseId = 0;
    txtBodegaEntrada.setText("");
    refreshControls();
  }

  private void registrarPago(ActionEvent evt)
  {
    int n_payment_id = 0;
    BigDecimal amount = BigDecimal.ZERO;
    BigDecimal anterior;

    try {
      anterior = AppContext.DataAccess.getPaidAmount(AppContext.Session, document.folio, document.documentType);
    } catch (Exception e)
    {
      UtilI.showError(this, e); return;
    }
    // Only the unpaid remainder is offered. For example, a total of 10000 with 4000 already paid
    // gives 6000. A remainder of zero or less means nothing can be registered.
    BigDecimal pendiente = document.totals.total.subtract(anterior);

    if (pendiente.compareTo(BigDecimal.ZERO) <= 0)
    {
      UtilI.showMessage(this, "La boleta ya registra pagos");
      return;
    }

    ReceivedAmountDialog dlg = new ReceivedAmountDialog(this, true, pendiente);
    amount = dlg.getResult();
    // A cancelled dialog (null) or an amount of zero or less registers nothing.
    if (amount == null || amount.compareTo(BigDecimal.ZERO) <= 0) return;

    try {
      n_payment_id = AppContext.CatalogService.registerPayment(AppContext.Session, document.folio, document.documentType, document.customerId, amount);
    } catch (Exception e)
    {
      UtilI.showError(this, e); return;
    }
    lblMensajePago.setText("Pago guardado con ID "+Util.getCifraConPuntos(n_payment_id));
    lblSuVueltoMonto.setText("Vuelto $ " + Util.getCifraConPuntos(dlg.getChange()));

    modoEdicion = true;
    imprimirPendiente = true;
    refreshControls();
    repaint();
    // The amount may exceed the remainder, with the change shown above. Focus moves on only when
    // the remainder is fully covered.
    if (amount.compareTo(pendiente) >= 0) btnFocoPago.requestFocus();

    if (config.printPayments && UtilI.confirm(this, "Desea imprimir pago?"))
    {
      PaymentPrinter2 printer = new PaymentPrinter2(this, null);
      try {
        // By this point the payment is already registered, so a failure to load or print leaves it
        // recorded.
        printer.load(AppContext.CatalogService.getPayment(AppContext.Session, n_payment_id));
      } catch (Exception e)
      {
        UtilI.showError(this, e); return;
      }
      printer.print();
    }
  }

  private void pagarConCheque(ActionEvent evt)
  {
    PaymentDialog3 dlg = new PaymentDialog3(this, true, document.folio, document.documentType, document.customerId, "CH");
    mostrarPagoGuardado(dlg.getResult());
  }

  private void mostrarPagoGuardado(Payment pg)
  {
    // null means the payment dialog was closed without saving a payment.
    if (pg == null) return;

    lblMensajePago.setText("Pago guardado con ID " + Util.getCifraConPuntos(pg.id));
    modoEdicion = true;
    refreshControls();

    BigDecimal anterior;
    BigDecimal amount = BigDecimal.ZERO;

    try {
      anterior = AppContext.DataAccess.getPaidAmount(AppContext.Session, document.folio, document.documentType);
    } catch (Exception e)
    {
      UtilI.showError(this, e); return;
    }
    BigDecimal pendiente = document.totals.total.subtract(anterior);

    // Focus moves on only once nothing remains unpaid.
    if (pendiente.compareTo(BigDecimal.ZERO) <= 0)
      btnFocoPago.requestFocus();
  }

  private void seleccionarItemDetalle(ActionEvent evt) {
    PurchasedProductDialog dlg = new PurchasedProductDialog(this, true);
    if (dlg.getResult() == null) return;
    Product2 producto = dlg.getResult();
    BigDecimal cantidad = dlg.getQuantity();

    // A product id of 0 marks a free-text item, which needs permission 2205. Products whose kind
    // is not 0 are not added.
    if (producto.id != 0)
    {
      if (producto.kind == 0) insertItem(producto, cantidad);
    } else {
      if (!Permiso.has(2205))
      {
        UtilI.showMessage(this, "En el detalle indicado se utilizó ítem libre y usted no tiene permiso para hacer lo mismo.");
        return;
      }

      insertLine(producto.description, cantidad);
    }
  }

  private void agregarItemLibre(ActionEvent evt) {
    SeleccionProductoDevuelto dlg = new SeleccionProductoDevuelto(this, true, document.documentType, document.branchId);
    if (dlg.getResult() == null) return;
    DocumentLine linea = dlg.getResult();
    // Returned lines go into their own list and the totals are recalculated before the table
    // refreshes.
    document.returnedLines.add(linea);
    document.recalculate();
    refreshTotals();
    UtilI.scrollToEnd(scrollDetalle);
    refreshControls();
  }

  private void cargarProductoAnterior(ActionEvent evt) {
    Product2 product;

    try {
      product = AppContext.CatalogService.getPreviousProduct(AppContext.Session, 2);
    } catch (Exception e)
    {
      UtilI.showError(this, e); return;
    }
    addItem(product, true, false);
  }

  private void cargarProductoSiguiente(ActionEvent evt) {
    Product2 product;

    try {
      product = AppContext.CatalogService.getNextProduct(AppContext.Session, 2);
    } catch (Exception e)
    {
      UtilI.showError(this, e); return;
    }
    addItem(product, false, true);
  }

  private void pagarConTarjetaCredito(ActionEvent evt)
  {
    PaymentDialog3 dlg = new PaymentDialog3(this, true, document.folio, document.documentType, document.customerId, "TC");
    mostrarPagoGuardado(dlg.getResult());
  }

  private void pagarConTarjetaDebito(ActionEvent evt)
  {
    PaymentDialog3 dlg = new PaymentDialog3(this, true, document.folio, document.documentType, document.customerId, "TD");
    mostrarPagoGuardado(dlg.getResult());
  }

  private void cerrarVentana(WindowEvent evt)
  {
    if (busy) {
      // paymentMode 1 with the payment label hidden means no payment was recorded in this window.
      // Each prompt answered "no" keeps the window open.
      if (! cancelled && config.paymentMode == 1 && ! lblMensajePago.isVisible()) {
        if (! UtilI.confirm(this, "No ha IMPRESO ni registrado PAGO, desea aún así terminar?")) return;
      } else if (! cancelled) {
        if (! UtilI.confirm(this, "No ha IMPRESO, desea aún así terminar?")) return;
      } else if (config.paymentMode == 1 && ! lblMensajePago.isVisible()) {
        if (! UtilI.confirm(this, "No ha registrado PAGO, desea aún así terminar?")) return;
      }
    } else if (document.lines.size() > 0) {
      if (! UtilI.confirm(this, "Está seguro de cerrar la ventana sin guardar?")) return;
    }

    setVisible(false); dispose();
  }

  private void anularVenta(ActionEvent evt) {
    seleccionarDocumento();
  }

  private void enfocarCodigoProducto(ItemEvent evt) {
    if(codeField.isVisible()) codeField.requestFocus();
  }

  private void moverItemArriba(ActionEvent evt) {
    int rowIndex = itemsTable.getSelectedRow();

    // Moves the selected line one position toward the end of the list. A row must be selected,
    // because getSelectedRow returns -1 otherwise.
    DocumentLine li = (DocumentLine) document.lines.get(rowIndex);
    document.lines.remove(li);
    document.lines.insertElementAt(li, rowIndex+1);
    document.recalculate();
    refreshItemsTable();

    // The selection follows the line only if it actually landed at the new index.
    if (document.lines.get(rowIndex+1) == li)
      itemsTable.setRowSelectionInterval(rowIndex+1, rowIndex+1);
    else
      itemsTable.setRowSelectionInterval(rowIndex, rowIndex);
    refreshControls();
  }

  private void moverItemAbajo(ActionEvent evt) {
    int rowIndex = itemsTable.getSelectedRow();

    // Moves the selected line one position toward the start of the list.
    DocumentLine li = (DocumentLine) document.lines.get(rowIndex);
    document.lines.remove(li);
    document.lines.insertElementAt(li, rowIndex-1);
    document.recalculate();
    refreshItemsTable();

    if (document.lines.get(rowIndex-1) == li)
      itemsTable.setRowSelectionInterval(rowIndex-1, rowIndex-1);
    else
      itemsTable.setRowSelectionInterval(rowIndex, rowIndex);
    refreshControls();
  }

  private void sinAccion(ActionEvent evt) { }

  private void reposicionarVentanas(ComponentEvent evt) {
    // posicionamos los diálogos asociados junto a esta ventana
    if (callback != null)
    {
      // Failures while placing the companion dialogs are ignored so they never interrupt moving or
      // resizing this window.
      try {
        callback.setLocation(getX()-8, getY()+22);
      } catch (Exception e) {}
    }

    if (controller != null)
    {
      try {
        controller.setLocation(getX()-8, getY()+22);
      } catch (Exception e) {}
    }
  }

  private void agregarItemDesdeBoton(ActionEvent evt) {
    agregarItemLibre(null);
  }

  private void buscarVendedorPorTecla(KeyEvent evt) {
    // Only F1 opens the chooser. Every other key is ignored.
    if (evt.getKeyCode() != KeyEvent.VK_F1) return;

    CommentChooser dlg = new CommentChooser(this, true);
    if (dlg.getResult() == null) return;
    DescriptionTemplate dt = (DescriptionTemplate) dlg.getResult();
    barcodeField.setText(dt.text);
    barcodeField.requestFocus();
  }

  private void alternarPanelDetalle(MouseEvent evt) {
    // Only a double click with permission 713 toggles the panel.
    if (evt.getClickCount() == 2 && Permiso.has(713))
      panelCostoNeto.setVisible(! panelCostoNeto.isVisible());
  }

  private void cambiarTipoPago(ActionEvent evt) {
    int n_document_id;
    // Before the document is saved, only the local type and the suggested next folio change.
    if (!busy) // documento aún sin guardar: cambia el tipo y el folio sugerido
    {
      if (document.documentType == DocumentTypes.CARD_RECEIPT)
      {
        // cambiamos a documento SIN TARJETA
        cashRadio.setSelected(true);
        document.documentType = DocumentTypes.CASH_RECEIPT;
        btnCambiarPago.setText("cambiar a Pago CON TARJETA");
        clientSection.useCashMode();
      } else {
        // cambiamos a documento CON TARJETA
        radioSinTarjeta.setSelected(true);
        document.documentType = DocumentTypes.CARD_RECEIPT;
        btnCambiarPago.setText("cambiar a Pago SIN TARJETA");
        clientSection.useCardMode();
      }
      updateDocumentLabel();

      // actualiza el numero sugerido de documento
      try {
        n_document_id = AppContext.DataAccess.getNextFolio(AppContext.Session, document.documentType, document.terminalId);
      } catch (Exception e)
      {
        UtilI.showError(this, e); return;
      }
      folioField.setText(""+n_document_id);
    } else
    {
      // After saving, the server switches the type and returns the folio to use. The old folio is
      // voided only if the user answers yes.
      boolean n_and_void = UtilI.confirm(this, "Desea ANULAR el folio "+document.folio+"?\n\n(responda 'sí' si es que ya imprimió)");
      int n_type1 = document.documentType == DocumentTypes.CARD_RECEIPT ? DocumentTypes.CASH_RECEIPT : DocumentTypes.CARD_RECEIPT;
      try {
        // The server call comes before the local switch, so a failure leaves the type, radio
        // buttons and label unchanged.
        document.folio = AppContext.DataAccess.changeDocumentType(AppContext.Session, document.folio, document.documentType, n_type1, document.terminalId, n_and_void);
      } catch (Exception e)
      {
        UtilI.showError(this, e);
        return;
      }
      folioField.setText(""+document.folio);

      // cambiamos el modo de pago de document
      if (document.documentType == DocumentTypes.CARD_RECEIPT)
      {
        // cambiamos a documento SIN TARJETA
        cashRadio.setSelected(true);
        document.documentType = DocumentTypes.CASH_RECEIPT;
        btnCambiarPago.setText("cambiar a Pago CON TARJETA");
        clientSection.useCashMode();
      } else {
        // cambiamos a documento CON TARJETA
        radioSinTarjeta.setSelected(true);
        document.documentType = DocumentTypes.CARD_RECEIPT;
        btnCambiarPago.setText("cambiar a Pago SIN TARJETA");
        clientSection.useCardMode();
      }
      updateDocumentLabel();
    }
    refreshControls();
  }

  private void verificarPagoSinTarjeta(ActionEvent evt)
  {
    int n_prev = document.documentType;
    // The type is forced to CARD_RECEIPT only for clientSection.process(). The previous type is
    // restored only when process() returns true.
    document.documentType = DocumentTypes.CARD_RECEIPT;
    clientSection.setDocument(document);
    if (! clientSection.process()) return;

    document.documentType = n_prev;
  }

  private void seleccionarVendedor(ActionEvent evt) {
    ConceptSelectDialog dlg = new ConceptSelectDialog(this, true);
    if (dlg.getResult() == null) return;
    Concept accountingConcept = dlg.getResult();
    document.conceptId = accountingConcept.id;
    txtConceptoContable.setText(accountingConcept.name);
  }

  private void mostrarErrorConexion(MouseEvent evt) {
    UtilI.showTextDialog(this, false, "Se interrumpió la conexión al mandar a guardar."
      + "\n\n"
      + "El documento PUEDE QUE YA SE HAYA GUARDADO, o no."
      + "\n\n"
      + "Puede presionar 'Guardar' nuevamente para intentar reconectar,"
      + " no tema pues el documento NO se guardará dos veces."
    );
  }

  private void agregarPago(ActionEvent evt)
  {
    TransferDialog dlg;
    // The first payment opens prefilled with the full total. Later ones open empty.
    if (payments.size() == 0)
    {
      PaymentDetail det0 = new PaymentDetail();
      det0.amount = document.totals.total;
      dlg = new TransferDialog(this, true, det0, false);
    } else
       dlg = new TransferDialog(this, true);
    if (dlg.getResult() == null) return;
    PaymentDetail det = dlg.getResult();
    Payment pg = new Payment();
    pg.setDetail(det);
    payments.add(pg);
    refreshPayments();
    refreshControls();
  }

  private void mostrarTooltipItem(MouseEvent evt) {
    int rowIndex = itemsTable.rowAtPoint(evt.getPoint());
    int colIndex = itemsTable.columnAtPoint(evt.getPoint());
    String colName = itemsTable.getColumnName(colIndex);

    // Only the "ítem" column (any case) shows the wrapped description. Other columns clear the
    // tooltip.
    if (!colName.equalsIgnoreCase("ítem")) {
      itemsTable.setToolTipText(null);
      return;
    }

    DocumentLine li = document.getLine(rowIndex);
    String s = Util.wrapText(li.description, true);
    itemsTable.setToolTipText(Util.toDisplayText("<html>" + s + "</html>"));
  }

  private void actualizarSaldo() {
    if (creditLine == null) return;
    txtSaldoCredito.setText(Util.getCifraConPuntos(creditLine.available));

    // Red marks a total, truncated to whole units, that exceeds the available credit.
    if(document.totals.total.longValue() > creditLine.available)
      txtSaldoCredito.setForeground(java.awt.Color.RED);
    else
      txtSaldoCredito.setForeground(java.awt.Color.BLACK);
  }

  private void recalcularPrecios()
  {
    // estos son precios del catálogo original
    Vector l = document.collectProducts(0, false);
    Vector precios;
    try {
      precios = AppContext.CatalogService.getCatalogPrices(AppContext.Session, l);
    } catch (Exception e)
    {
      UtilI.showError(this, e); return;
    }
    // ahora aplicamos los precios a nuestro document
    Vector l2 = document.collectLines(0, false);
    // Assumes collectProducts and collectLines return matching lists in the same order, so the
    // i-th price belongs to the i-th line.
    for(int i=0; i<l2.size(); i++)
      ((DocumentLine) l2.get(i)).basePrice = (BigDecimal) precios.get(i);
    document.recalculate();
    refreshTotals();
  }
}
