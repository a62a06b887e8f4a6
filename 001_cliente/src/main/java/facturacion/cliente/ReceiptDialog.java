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
    private PriceList client2 = null;
    private PriceList caja = null;
    Invoice document;
    private StockAllocator cart = null;
    private int mode = 0;
    private Vector items;
    private InvoicePrinter5 clientSection;
    private PrintPreview2 pageFitter;
    private boolean busy = false;
    private boolean cancelled = false;
    private Quote charge = null;
    private Vector lines = new Vector();
    private WorkOrder5 cashierChoice = null;
    private AccountingPeriod currentCatalog = null;
    private int clientMode = 1;
    private int indice = 0;
    /**
     * Replaced wholesale by loadReceipt with the Vector supplied by the caller.
     */
    Vector payments = new Vector();
    private BigDecimal change = BigDecimal.ZERO;
    private PaymentCondition customer;
    private Branch branch;
    private Settings config;
    private boolean confirmed = false;
    private Order detailItem = null;
    private Balance creditLine = new Balance();
    private CreditSituationDialog creditDialog = null;
    long contador = 0;
    private boolean modoEdicion = false;
    private boolean imprimirPendiente = false;
    private boolean cambiado = false;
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
        UtilI.center((Window) this);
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
        UtilI.center((Window) this);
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
        UtilI.center((Window) this);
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
        UtilI.center((Window) this);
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
            descuento.itemKind = 1;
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
        UtilI.display(this);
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

        UtilI.matchSize(panelDatos, panelMasDatos);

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

}
