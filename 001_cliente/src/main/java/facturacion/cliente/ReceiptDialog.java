/*
 * Builds, saves, prints and takes payment for a sales receipt in a six-tab wizard whose tab index
 * is the field step: client and modality, lines, more data, stock update, payments, and print.
 * Each press of Siguiente runs processStep, which checks the current step against document, then
 * adds one to step and lets refreshControls enable only that tab; steps 3 and 4 pass themselves
 * when mode is 0 or prices can't be edited. The constructors call init and can preload a quote,
 * sales notes, a work order or a saved receipt, and the loaders share one path through refresh,
 * loadDocument, addLine, recalcularPrecios and refreshTotals. persistDocument sends document,
 * payments and any stock updates to AppContext.DataAccess.saveReceipt and then sets busy, which
 * switches the dialog from editing controls to printing, renumbering and payment registration. A
 * sale paid partly by card and partly otherwise can be split, with a second non-modal
 * ReceiptDialog opened for the card part.
 */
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
import reutil.Informe;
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
import reutil.UtilFechas;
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
import reutil.Validador;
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
import reutil.Informe;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.table.DefaultTableModel;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Dialog that fills an Invoice from a quote, sales notes or a work order, and then prints, queues
 * or opens it.
 *
 * Dialog that builds a receipt, collects its payments and saves it through AppContext.DataAccess.
 * It can also reload, renumber or void-and-rebuild a saved document. payments holds Payment
 * objects and lines holds NotaVenta objects; both are cast on use.
 *
 * Dialog for building a receipt: it adds product lines, looks up prices, collects payments, saves,
 * and switches the document between CARD_RECEIPT and CASH_RECEIPT. The fields busy and step carry
 * the state the handlers below depend on.
 *
 * One dialog instance is the listener for all of its own components. Each callback routes by
 * comparing the event source by identity, so a component that is not matched in a branch is
 * ignored.
 *
 * Dialog for issuing a boleta. One instance is the listener for almost every control it owns, so
 * each handler method receives events from many sources and has to tell them apart. All placement
 * uses AbsoluteLayout with fixed pixel positions, so nothing reflows when the dialog is resized.
 */
public class ReceiptDialog extends JDialog implements ActionListener, ComponentListener, ItemListener, KeyListener, MouseListener, MouseMotionListener, WindowListener {

    /**
     * Index of the current tab in tabsPrincipal, from 0 to 5. refreshControls enables and selects
     * only this tab, and 5 is the final step.
     */
    private int step = 0;
    private int modo;
    private boolean policyAppliedManually = false;
    /**
     * Set when saveReceipt fails with a RemoteException, when the save may or may not have reached
     * the server; refreshControls then shows changeLabel and disables Atrás, Siguiente, Cancelar,
     * Listo and the number field. A later successful save, a "YA EXISTE" failure or resetForm
     * clears it again.
     */
    private boolean loaded = false;
    /**
     * The client chosen for the document, filled by loadDocumentById from the server balance and
     * replaced with a fresh Client by clearEntryFields. resetClient leaves its id at 1, and
     * refreshControls enables the clear button only while its code is nonzero.
     */
    private Client client = new Client();
    /**
     * The client branch whose address is shown and copied into the commercial data; null means the
     * client's own address is used. loadDocumentById picks the first active branch, SUCURSAL picks
     * another one, and CASA MATRIZ sets it back to null.
     */
    private Sucursal dataSource;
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
    /**
     * Stock updates for the sale, built at step 1 only when mode is 1, and null otherwise.
     * refreshItemTable does nothing while it is null, and the save sends its copyUpdates along
     * with the document.
     */
    private StockAllocator cart = null;
    /**
     * Read from config.mode in init. With 1, the Actualización de Stock step builds and checks the
     * cart; with 0 that step passes itself, both forward in processStep and backward in stepBack.
     * loadReceipt forces 0.
     */
    private int mode = 0;
    /**
     * Read from config.items. It is handed to the StockAllocator, and step 1 shows the warehouse
     * panel and its step label only when it holds more than one element.
     */
    private Vector items;
    /**
     * Preview and printer for the non-electronic layout, drawn on panelPreviewNormal. processStep,
     * persistDocument and cambiarTipoPago reload it each time the document type changes, so the
     * preview follows the chosen modality.
     */
    private InvoicePrinter5 clientSection;
    /**
     * Preview for electronic documents on panelPreviewElectronica. It is asked whether the
     * document fits one page before an electronic save and at step 4, and it stores or sends the
     * PDF when printing.
     */
    private ElectronicPrinter pageFitter;
    /**
     * False while the document is being edited and true once a save succeeds. Most rules in
     * refreshControls key off it: editing and navigation controls need it false, while Imprimir,
     * Corregir and the payment registration buttons need it true. resetForm sets it false again.
     */
    private boolean busy = false;
    /**
     * Set true once the document has been printed, queued or opened. The finishing step and the
     * window-closing handler read it to decide whether to warn that nothing was printed.
     */
    private boolean cancelled = false;
    /**
     * The quote loaded by cargarCotizacion. When set, saveDocument records only its reference in
     * relatedDocuments, ahead of any notes or work order; refreshControls also reads its
     * paymentMode when the user lacks permissions 130 and 131.
     */
    private Quote charge = null;
    /**
     * The NotaVenta objects loaded so far, in load order, and not the document's own lines. The
     * first one supplies the client id and taxable flag that later notes must match, and
     * saveDocument turns each one into a related-document reference.
     */
    private Vector lines = new Vector();
    /**
     * The work order loaded by cargarDocumentoDetalle; saveDocument uses its reference only when
     * neither a quote nor sales notes are loaded.
     */
    private WorkOrder5 cashierChoice = null;
    /**
     * The accounting period of the document. Step 1 resolves it once while it is null, and
     * resetForm keeps it, so later receipts in the same dialog reuse the period until the user
     * picks another one.
     */
    private AccountingPeriod currentCatalog = null;
    /**
     * From config.clientMode. With 0, step 0 demands a chosen client and the step-1 label loses
     * its "(OPCIONAL)"; any other value lets step 0 fall back to the generic client.
     */
    private int clientMode = 1;
    /**
     * From config.indice. With 1, resetForm(true) confirms step 0 at once, so a new receipt opens
     * directly on the lines tab.
     */
    private int indice = 0;
    /**
     * Payment objects for this receipt, package-visible. refreshPayments rebuilds tablaPagos from
     * it in list order, so a table row index is also its index here; the Delete key handler and
     * showSelectedDetail rely on that.
     */
    Vector payments = new Vector();
    /**
     * The cash amount handed over when it exceeded the total, set by addCashPaymentWithChange. It
     * stays nonzero only while payments holds a single cash payment, since refreshPayments zeroes
     * it otherwise.
     */
    private BigDecimal change = BigDecimal.ZERO;
    /**
     * The default payment condition from config. resetForm, resetClient and the source loaders put
     * it back on the document or show its name.
     */
    private PaymentCondition customer;
    /**
     * Sucursal del documento.
     */
    private Branch branch;
    /**
     * Settings read in init for the default branch. resetForm, processStep and most handlers read
     * flags from it, so init has to succeed before any of them runs.
     */
    private Settings config;
    /**
     * Set by rebuildDocument after it deletes the original receipt. While true, step 4 and the
     * card split keep the number in txtNumeroBoleta instead of fetching the next one, so the
     * rebuilt receipt is saved under the deleted one's number. resetForm clears it.
     */
    private boolean confirmed = false;
    /**
     * Set when the card switch of step 4 made this BOLETA C/IVA a C.P.E.: mixed payments still split it.
     */
    private boolean cpePorTarjeta;
    /**
     * The dispatch order saved through Generar O.Desp.; after a successful non-electronic save it
     * is linked to the new document id.
     */
    private Order detailItem = null;
    /**
     * The client's balance from loadClientBalance. Its available amount drives the credit warnings
     * at step 1 and the colour of txtSaldoCredito, and the act. label reloads it.
     */
    private Balance creditLine = new Balance();
    /**
     * Non-modal credit situation window opened for clients in window or alert credit mode;
     * resetForm hides and disposes it while it is showing.
     */
    private CreditSituationDialog creditDialog = null;
    /**
     * Reset to 0 each time a client is loaded. Step 1 takes the credit-check overlay only when the
     * total also exceeds this value.
     */
    long contador = 0;
    /**
     * Set when a payment has been registered after saving. It makes lblMensajePago visible, which
     * the finishing step and the window-closing handler read as "payment registered" and which
     * also hides the card switch button.
     */
    private boolean modoEdicion = false;
    /**
     * Set together with modoEdicion by registrarPago; it shows the change label lblSuVueltoMonto.
     */
    private boolean imprimirPendiente = false;
    /**
     * Set by the constructors that open a credit-note source or a saved receipt. When the
     * finishing step runs with it set, the dialog closes instead of resetting for another receipt.
     */
    private boolean cambiado = false;
    /**
     * Set when the user accepts the missing-stock warning at step 1; step 2 then turns on
     * automatic allocation in the cart.
     */
    private boolean closing = false;
    /**
     * Overlay panel showing a captured image of the dialog while a background check runs;
     * mostrarOverlay creates it and ocultarOverlay removes it and sets it back to null.
     */
    private PanelLogo capaEspera = null;
    /**
     * Public fields for companion dialogs; whenever this dialog moves, reposicionarVentanas moves
     * this one and controller to the same offset from it.
     */
    public PriceAuthDialog callback = null;
    public CreditShortageDialog controller = null;
    private JButton addProductButton;
    private JButton backButton;
    private JButton jButton1;
    private JButton btnBuscarCliente;
    private JButton btnCambiarPago;
    private JButton jButton2;
    private JButton btnCancelar;
    /**
     * Labelled CASA MATRIZ; it drops the chosen branch so the client's own address is used again.
     */
    private JButton btnCasaMatriz;
    private JButton btnBuscarCentroCosto;
    private JButton jButton3;
    private JButton jButton4;
    /**
     * The "..." next to Cond. Pago; it opens the payment-term search handled by selectClient.
     */
    private JButton btnBuscarCondPago;
    private JButton btnBuscarCliente2;
    /**
     * Labelled Corregir...; enabled only after saving, it renumbers the saved document through
     * changeNumber.
     */
    private JButton btnCorregir;
    private JButton jButton5;
    private JButton jButton6;
    private JButton jButton7;
    private JButton btnAgregarItem;
    private JButton jButton8;
    private JButton jButton9;
    private JButton btnGenerarOrdenDespacho;
    /**
     * The "..." next to Emisión; it opens the date picker in onChangeDate.
     */
    private JButton btnAgregar;
    /**
     * The "..." next to Vencimiento; it picks the due date through setDueDate.
     */
    private JButton btnAnular;
    private ButtonGroup buttonGroup1;
    private ButtonGroup buttonGroup2;
    /**
     * Labelled Imprimir; enabled only after saving, it runs completarPago.
     */
    private JButton btnAgregarItemAlt;
    /**
     * Hidden by init; when pressed it runs verificarPagoSinTarjeta.
     */
    private JButton btnImprimirTicket;
    private JButton btnItemLibre;
    /**
     * The "..." next to the partial price list field; it chooses a secondary price list in
     * selectPriceList.
     */
    private JButton btnAgregarPago;
    private JButton btnListo;
    private JButton jButton10;
    private JButton jButton11;
    private JButton jButton12;
    private JButton btnModificarCantidad;
    private JButton btnNotaVenta;
    /**
     * Labelled Guardar; it saves the document through save and saveDocument.
     */
    private JButton addClientButton;
    /**
     * The "..." next to the global price list field, handled by selectAltPriceList.
     */
    private JButton altPriceListButton;
    private JButton addLineButton;
    private JButton btnPagoEfectivo;
    private JButton btnPagoOtro;
    private JButton btnPagoTarjetaCredito;
    private JButton btnPagoTarjetaDebito;
    private JButton jButton13;
    private JButton jButton14;
    private JButton btnLimpiarBodegaEntrada;
    private JButton btnLimpiarCliente;
    private JButton btnQuitar;
    private JButton btnLimpiarListaPrecios;
    private JButton btnQuitarTodos;
    private JButton jButton15;
    private JButton jButton16;
    /**
     * The Siguiente > button, relabelled TERMINAR on the last step; each press runs confirmStep.
     */
    private JButton btnFocoPago;
    private JButton jButton17;
    /**
     * Labelled SUCURSAL; it lets the user pick one of the client's branches as the billing
     * address.
     */
    private JButton applyButton;
    private JButton jButton18;
    private JButton jButton19;
    private JButton jButton20;
    private JButton jButton21;
    /**
     * The "..." before "Usar otra bodega"; it changes the cart's warehouse through addExtraCharge.
     */
    private JButton btnBuscarBodega;
    /**
     * Confirmation checkbox for the sales channel. Step 2 refuses to advance while it is unticked,
     * and init ticks and hides it when the settings don't ask for it.
     */
    private JCheckBox channelConfirm;
    private JCheckBox chkCondPagoOpcion;
    private JCheckBox chkEmisionOpcion;
    private JCheckBox jCheckBox1;
    private JCheckBox chkImprimirAlGuardar;
    /**
     * Labelled as leaving out the product codes. Ticking it sets clientSection.omitCodigo, and
     * while it is unticked the print request asks for codes.
     */
    private JCheckBox cashCheck;
    /**
     * Labelled PsC. Its state goes into the product price lookups, and updateTaxCheckbox ticks it
     * only when both price lists have taxIncluded set.
     */
    private JCheckBox applyTaxBox;
    /**
     * Labelled U.P. When ticked, insertLine takes the client's own last price before the price
     * lists; its state is also passed to the product search and line dialogs.
     */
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
    /**
     * Shows the id of a payment registered after saving; its visibility, driven by modoEdicion, is
     * read elsewhere as the sign that a payment exists.
     */
    private JLabel lblMensajePago;
    private JLabel jLabel64;
    private JLabel jLabel65;
    private JLabel jLabel66;
    private JLabel jLabel67;
    private JLabel jLabel68;
    private JLabel jLabel69;
    private JLabel jLabel70;
    /**
     * Red link shown while loaded is set; clicking it explains that the interrupted save may
     * already have gone through.
     */
    private JLabel changeLabel;
    private JLabel jLabel71;
    private JLabel lblPaso4Pago;
    private JLabel jLabel72;
    private JLabel lblPaso1Cliente;
    private JLabel jLabel73;
    private JLabel jLabel74;
    private JLabel jLabel75;
    /**
     * Shows the change returned by the received-amount dialog in registrarPago.
     */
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
    private JPanel jPanel25;
    private JPanel jPanel26;
    private JPanel jPanel27;
    private JPanel panelMasDatos;
    private JPanel jPanel28;
    private JPanel jPanel29;
    private JPanel panelPreviewNormal;
    private JPanel jPanel30;
    private JPanel jPanel31;
    private JPanel jPanel32;
    private JPopupMenu jPopupMenu1;
    private JPopupMenu jPopupMenu2;
    private JScrollPane jScrollPane5;
    private JTable jTable1;
    private JTextField jTextField1;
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
    private JTextField jTextField12;
    private JTextField jTextField13;
    private JTextField txtConceptoContable;
    private JTextField jTextField14;
    private JTextField jTextField15;
    private JTextArea jTextArea1;
    private JTextField jTextField16;
    private JTextField jTextField17;
    private JTextField jTextField18;
    private JTextField jTextField19;
    private JTextField jTextField20;
    private JTextField jTextField21;
    private JTextField jTextField22;
    private JTextField jTextField23;
    private JTextField jTextField24;
    private JTextField jTextField25;
    private JTextField jTextField26;
    private JTextField jTextField27;
    private JTextField jTextField28;
    private JTextField jTextField29;
    private JTextField jTextField30;
    private JTextField jTextField31;

    /**
     * Opens an empty receipt. When init refuses, for lack of permission or unreadable settings,
     * the dialog is disposed and never shown.
     */
    public ReceiptDialog(javax.swing.JFrame parent, boolean modal) {
        super(parent, modal);
        if (!init()) {
            dispose();
            return;
        }
        UtilI.showWindow(this);
    }

    /**
     * Opens a receipt and at once asks for the source document named by docType. The result of
     * that load is not checked, so the dialog opens either way.
     */
    public ReceiptDialog(javax.swing.JFrame parent, boolean modal, int docType) {
        super(parent, modal);
        if (!init()) {
            dispose();
            return;
        }
        // Only quotes, sales notes and work orders start loading one; any other docType opens
        // the dialog with nothing preselected.
        if (DocumentTypes.isQuote(docType)) {
            buscarCotizacion();
        } else if (DocumentTypes.isSalesNote(docType)) {
            seleccionarNotasVenta();
        } else if (docType == DocumentTypes.ORDEN_TRABAJO) {
            seleccionarDocumento();
        }
        UtilI.showWindow(this);
    }

    /**
     * Opens a receipt for one given sales note. If the note can't be loaded, for example because
     * it is not dated today and permission 7004 is set, the dialog is disposed before being shown.
     */
    public ReceiptDialog(javax.swing.JDialog parent, boolean modal, int docType, NotaVenta nota) {
        super(parent, modal);
        if (!init()) {
            dispose();
            return;
        }
        if (docType > 1) {
            loadDocument(docType);
        }
        // nota.lines is passed as the line set, and false skips the include-details dialog, so
        // every line of the note is taken.
        if (!cargarNotaVenta(nota, nota.lines, false)) {
            dispose();
            return;
        }
        recalcularPrecios();
        refreshTotals();
        refreshControls();
        UtilI.showWindow(this);
    }

    /**
     * Opens a receipt for the source document of a credit note: a work order is loaded with its
     * include-details dialog, a sales note without it and with no client to match. Any other
     * source type, or a failed load, disposes the dialog.
     */
    public ReceiptDialog(javax.swing.JDialog parent, boolean modal, CreditNote credito) {
        super(parent, modal);
        if (!init()) {
            dispose();
            return;
        }

        boolean ok = false;
        if (credito.documentType == DocumentTypes.ORDEN_TRABAJO) {
            ok = cargarDocumento(credito.number, credito.documentType, true);
        } else if (credito.documentType == DocumentTypes.NOTA_VENTA) {
            ok = agregarNotaVenta(credito.number, credito.documentType, false, -1);
        }
        if (!ok) {
            dispose();
            return;
        }
        recalcularPrecios();
        refreshTotals();
        // Marks the dialog so that finishing the last step closes it instead of starting another
        // receipt.
        cambiado = true;
        refreshControls();
        UtilI.showWindow(this);
    }

    /**
     * persistDocument uses this constructor and the next one to open the card part of a split
     * sale, built from the invoice and its card payments; loadReceipt fills, saves and shows it.
     */
    public ReceiptDialog(javax.swing.JFrame parent, boolean modal, Invoice factura, Vector pagos) {
        super(parent, modal);
        if (!init()) {
            dispose();
            return;
        }
        loadReceipt(factura, pagos);
    }

    /**
     * Same as the frame version, for a dialog parent; persistDocument chooses between them by the
     * type of its own parent.
     */
    public ReceiptDialog(javax.swing.JDialog parent, boolean modal, Invoice factura, Vector pagos) {
        super(parent, modal);
        if (!init()) {
            dispose();
            return;
        }
        loadReceipt(factura, pagos);
    }

    /**
     * Turns a copy of factura into a receipt covering only the given payments and saves it without
     * user input. It replays the wizard: confirmStep and processStep(true, true) advance the steps
     * while skipping the price authorization, stock and credit checks, and fields are filled
     * between the calls so each step's own checks pass. The dialog is shown only after the save
     * has been attempted.
     */
    private void loadReceipt(Invoice factura, Vector pagos) {
        document = factura.copy();
        // Sub-lines are cleared on each line of the copy before anything else reads them.
        for (int i = 0; i < document.lines.size(); i++) {
            ((DocumentLine) document.lines.get(i)).subLines.clear();
        }
        // The card-voucher radio is selected; step 0 later derives document.documentType from the
        // selected radio, so the radio decides the type that is saved.
        rbBoletaConIvaTarjeta.setSelected(true);
        document.documentType = DocumentTypes.BOLETA_ELECTRONICA;
        documentTypeLabel.setText("COMPROBANTE PAGO ELECTRÓNICO");
        // mode 0 makes the stock step pass itself.
        mode = 0;

        // Sums the payments' whole amounts; example: card payments of 3000 and 1500 give 4500.
        long total = 0;
        for (int i = 0; i < pagos.size(); i++) {
            total += ((Payment) pagos.get(i)).amount.longValue();
        }
        // Client ids above 1 are loaded; otherwise loadDocument(-1) runs, the same call the client
        // clear button makes.
        if (document.clientId > 1) {
            loadDocument(document.clientId);
        } else {
            loadDocument(-1);
        }
        // Passes step 0, so the lines below are added with step 1 current.
        if (step == 0) {
            confirmStep();
        }
        // Descuenta la diferencia entre el total de la boleta original y lo pagado
        if (factura.totals.total.longValue() > total) {
            // Example: an original total of 10000 with 4500 paid here gives a difference of 5500,
            // added as a single discount line whose amount is the net of 5500 at the document's
            // tax rate, rounded to whole units.
            long diferencia = factura.totals.total.longValue() - total;
            DocumentLine descuento = new DocumentLine();
            descuento.discountMode = 1;
            descuento.lineType = 2;
            descuento.quantity = BigDecimal.ONE;
            descuento.unitPrice = descuento.amount = PriceList.netFromGross(new BigDecimal(diferencia), document.totals.taxRate, 0).setScale(0, BigDecimal.ROUND_HALF_UP); // its net, as the lines'
            descuento.description = "Descto Valor Boleta/CPE";
            document.addLine(descuento);
        }
        // Runs step 1 with refrescarBoleta and serialOption true: no server price authorization,
        // stock warning or credit overlay, only the line, total and quantity checks.
        processStep(true, true);

        // The header fields are copied from the document after step 1, so step 2 reads them back
        // into it.
        txtEmision.setText("" + document.date);
        txtCondPago.setText(document.paymentCondition);
        chkEmisionOpcion.setSelected(true);
        chkCondPagoOpcion.setSelected(true);
        txtVencimiento.setText("" + document.dueDate);
        txtCanalVenta.setText(document.channel);
        txtCotizacion.setText(document.quotation);
        txtComentario.setText(document.comment);
        txtOrdenCompra.setText(document.purchaseOrder);
        txtAtencion.setText(document.attention);
        txtDespachoA.setText(document.dispatchTo);
        // Prices are taken from the catalog again and the step is tried again; a step whose check
        // fails, such as the sales channel confirmation, returns without advancing and is retried
        // below.
        recalcularPrecios();
        refreshTotals();
        processStep(true, true);
        // The given payment vector becomes the dialog's own, so step 4 checks exactly the payments
        // it was handed.
        this.payments = pagos;
        refreshPayments();
        // Names for the stored ids are looked up to fill the text fields; a failed lookup shows
        // the error and disposes the dialog before it is ever shown.
        try {
            String giro = "";
            String comuna = "";
            String ciudad = "";
            String region = "";
            String pais = "";
            String oficina = "(oficina)";
            if (document.giroId > 0) {
                giro = AppContext.DataAccess.getGiroName(AppContext.Session, document.giroId);
            }
            if (document.comunaId > 0) {
                comuna = AppContext.DataAccess.getCommuneName(AppContext.Session, document.comunaId);
            }
            if (document.ciudadId > 0) {
                ciudad = AppContext.DataAccess.getCityName(AppContext.Session, document.ciudadId);
            }
            String vendedor = AppContext.CatalogService.getSalesman(AppContext.Session, document.sellerId).toString();
            String tienda = AppContext.CatalogService.getStoreName(AppContext.Session, document.storeId);
            if (document.officeId > 1) {
                oficina = AppContext.DataAccess.getOfficeName(AppContext.Session, document.officeId);
            }
            txtCentroCosto.setText(comuna);
            txtConceptoContable.setText(ciudad);
            txtVendedor.setText(vendedor);
            txtSucursal.setText(tienda);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            dispose();
            return;
        }
        // The channel confirmation is ticked so the step-2 check passes on the next call.
        channelConfirm.setSelected(true);
        processStep(true, true);
        // At step 4 one more call checks the payments and moves to the last step; without price
        // permissions step 4 has already passed itself.
        if (step == 4) {
            processStep(true, true);
        }
        // Finishing later closes this dialog, and the save below calls persistDocument directly,
        // without the related-document rebuild that saveDocument does.
        cambiado = true;
        document.originType = factura.originType;
        persistDocument();
        refreshControls();
        UtilI.showWindow(this);
    }

    /** Initializes the dialog; returns false if it cannot be used */
    private boolean init() {
        // The components must exist before anything below touches them, and refresh at the end
        // needs config, so the settings block has to succeed first.
        initComponents();

        // The test-case panel is hidden on each open.
        panelCasoPruebas.setVisible(false);

        // With permission 7023 the client cannot be changed; refreshControls disables the same
        // three buttons again on each refresh.
        if (Permiso.ok(7023)) {
            btnNuevoCliente.setVisible(false);
            btnBuscarCliente.setVisible(false);
            btnLimpiarCliente.setVisible(false);
        }

        btnImprimirTicket.setVisible(false);
        chkImprimirAlGuardar.setVisible(false);
        btnAgregarItem.setVisible(false);
        // Without any of the price-edit permissions, the after-save payment registration panel,
        // its step label and the amount label are hidden.
        if (!canEditTotals()) {
            panelRegistrarPago.setVisible(false);
            lblPaso4Pago.setVisible(false);
            panelSonMonto.setVisible(false);
        }
        btnOtro.setVisible(Permiso.ok(226));
        // The bottles and dispensers tab is removed from the detail tabs, so its fields stay empty
        // unless rebuildDocument fills them, and validarCantidades then records no movements.
        tabsDetalle.remove(panelBotellonesDispensadores);

        btnNotaVenta.setVisible(false);

        // Returning false makes each constructor dispose the dialog.
        if (!Permiso.ok(130) && !Permiso.ok(131)) {
            UtilI.showMessage(this, "No tiene permiso para emitir boleta");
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
        // These assignments also set static fields of DocumentTypes to this branch's settings,
        // which any other code reading those fields then sees.
        try {
            config = AppContext.DataAccess.getSettings(AppContext.Session, DocumentTypes.defaultBranch.id);
            DocumentTypes.roundingMode = config.roundingMode;
            customer = config.paymentCondition;
            branch = config.branch;
            DocumentTypes.defaultTax = config.defaultTax;
            DocumentTypes.formatCode = config.formatCode;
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

        // The net cost panel needs both permission 713 and the setting; a double click on the
        // totals panel can toggle it later under the same permission.
        panelCostoNeto.setVisible(Permiso.ok(713) && config.showNetCost == 1);
        customerPanel.setVisible(config.showCustomerPanel == 1);
        // When the settings don't ask for these confirmations, the boxes are ticked and hidden so
        // the step-1 and step-2 checks pass silently.
        if (config.askPaymentCondition == 0) {
            chkCondPagoOpcion.setSelected(true);
            chkCondPagoOpcion.setVisible(false);
        }
        if (config.askChannel == 0) {
            channelConfirm.setSelected(true);
            channelConfirm.setVisible(false);
        }

        // Each listener is built with this dialog; refreshControls, showSelectedDetail,
        // refreshDetailTable and ocultarOverlay are package-visible, so classes of this package
        // can call them.
        tablaSalidas.getSelectionModel().addListSelectionListener(new TotalsRowSelectionListener(this));
        tablaPagos.getSelectionModel().addListSelectionListener(new CalcesSelectionListener(this));
        tablaDetalles.getSelectionModel().addListSelectionListener(new CalcesRefreshListener(this));
        txtComentarioPago.getDocument().addDocumentListener(new CalcesAmountListener(this));

        // printSettings.prepare runs after the normal printer takes config and before the
        // electronic printer takes printSettings.
        clientSection = new InvoicePrinter5(this, panelPreviewNormal, config);
        config.printSettings.prepare();
        pageFitter = new ElectronicPrinter(this, panelPreviewElectronica, config.printSettings);

        // The no-codes option is offered only when the cash option is enabled, and starts ticked
        // when the format's printMode is 0.
        if (AppContext.cashOptionEnabled) {
            cashCheck.setSelected(clientSection.formato.printMode == 0);
        } else {
            cashCheck.setVisible(false);
        }

        // The more-data panel sits in a tab with a null layout and is centred in it.
        UtilI.centerPanel(panelMasDatos, panelMasDatosTab);

        if (clientMode == 0) {
            lblPaso1Cliente.setText("1.- SELECCIONE CLIENTE");
        }

        // The configured sale type selects the starting modality; a type not listed selects the
        // exempt electronic boleta. Step 0 later turns the selected radio into
        // document.documentType.
        if (tipoVenta == DocumentTypes.BOLETA) {
            rbBoletaConIva.setSelected(true);
        } else if (tipoVenta == DocumentTypes.BOLETA_ELECTRONICA) {
            rbBoletaConIvaTarjeta.setSelected(true);
        } else if (tipoVenta == DocumentTypes.FACTURA) {
            rbBoletaExenta.setSelected(true);
        } else if (tipoVenta == DocumentTypes.TICKET) {
            rbBoletaConIvaElectronica.setSelected(true);
        } else {
            rbBoletaExentaElectronica.setSelected(true);
        }

        // Prepara los campos
        refresh();
        return true;
    }

    /**
     * Recomputes the enabled and visible state of the controls from step, busy, loaded and the
     * document, and is called after nearly every change. Permission rules come last so they
     * override the state set earlier. It reads document, so document must already exist; resetForm
     * creates it before the first call.
     */
    final void refreshControls() {
        lblComprobanteElectronico.setVisible(document.documentType == DocumentTypes.BOLETA_ELECTRONICA);
        // PsC can be changed only while the global list and any partial list are active.
        applyTaxBox.setEnabled(caja != null && caja.active == 1 && (client2 == null || client2.active == 1));
        backButton.setEnabled(step >= 1 && !busy);
        btnBuscarCliente2.setEnabled(txtNombre.getText().length() != 0);
        btnCasaMatriz.setEnabled(txtNombre.getText().length() != 0);
        applyButton.setEnabled(txtNombre.getText().length() != 0);
        btnLimpiarCliente.setEnabled(client.code != 0);
        btnGenerarOrdenDespacho.setVisible(AppContext.dispatchOrdersEnabled && (step == 2 || step == 3));

        itemAgregarProductoComprado.setVisible(Permiso.ok(1361));

        int selectedRow = tablaDetalles.getSelectedRow();
        itemMoverArriba.setEnabled(selectedRow > 0);
        itemMoverAbajo.setEnabled(selectedRow != -1 && selectedRow < document.lines.size() - 1);

        // Before saving the editing actions work and the post-save ones don't; busy flips each of
        // these.
        btnCorregir.setEnabled(busy);
        addClientButton.setEnabled(!busy);
        btnCancelar.setEnabled(!busy);
        btnPagoEfectivo.setEnabled(busy);
        addLineButton.setEnabled(busy);
        btnPagoOtro.setEnabled(busy);
        btnPagoTarjetaCredito.setEnabled(busy);
        btnPagoTarjetaDebito.setEnabled(busy);
        changeLabel.setVisible(loaded);
        lblMensajePago.setVisible(modoEdicion);
        lblSuVueltoMonto.setVisible(imprimirPendiente);
        txtNumeroBoleta.setEditable(!busy);
        btnAgregarItemAlt.setEnabled(busy);
        // Siguiente stays enabled before the last step and after saving; on the last step before
        // saving the user has to save first.
        btnFocoPago.setEnabled(step < 5 || busy);
        // Listo! runs the remaining steps and the save in one go, so it needs step 1 or later and
        // an unsaved document.
        btnListo.setEnabled(step >= 1 && !busy);
        lblActualizarSaldo.setVisible(txtNombre.getText().length() != 0);
        txtComentarioPago.setEditable(tablaPagos.getSelectedRow() != -1);
        btnLimpiarCanalVenta.setEnabled(document.salesChannelId != 0);

        // Only the current step's tab is enabled and selected, so tabs can't be reached out of
        // order; the loop counts six tabs.
        for (int i = 0; i <= 5; i++) {
            tabsPrincipal.setEnabledAt(i, false);
        }
        tabsPrincipal.setEnabledAt(step, true);
        tabsPrincipal.setSelectedIndex(step);

        if (step < 5) {
            btnFocoPago.setText("Siguiente >");
        } else {
            btnFocoPago.setText("TERMINAR");
        }

        // The card switch is offered only for BOLETA and BOLETA_ELECTRONICA types, with no
        // payments in the list, no payment registered after saving, and no interrupted save.
        btnCambiarPago.setVisible((document.documentType == DocumentTypes.BOLETA
                || document.documentType == DocumentTypes.BOLETA_ELECTRONICA)
                && payments.size() == 0
                && (!lblMensajePago.isVisible() || lblMensajePago.getText().length() == 0)
                && !loaded);

        btnLimpiarListaPrecios.setEnabled(client2 != null);
        btnQuitar.setEnabled(tablaSalidas.getSelectedRow() != -1);
        btnQuitarTodos.setEnabled(tablaSalidas.getRowCount() != 0);
        btnModificarCantidad.setEnabled(tablaSalidas.getSelectedRow() != -1);
        btnLimpiarBodegaEntrada.setEnabled(document.entryWarehouseId != 0);
        btnCambiarModo.setEnabled(Permiso.ok(530)
                || Permiso.ok(532));

        // After an interrupted save the navigation and number field are frozen so the same
        // document is retried with Guardar.
        if (loaded) {
            backButton.setEnabled(false);
            btnFocoPago.setEnabled(false);
            btnCancelar.setEnabled(false);
            btnListo.setEnabled(false);
            txtNumeroBoleta.setEditable(false);
        }

        // With permission 7023 the client buttons stay disabled whatever the earlier rules set.
        if (Permiso.ok(7023)) {
            btnNuevoCliente.setEnabled(false);
            btnBuscarCliente.setEnabled(false);
            btnLimpiarCliente.setEnabled(false);
        }

        // Without permission 130 or 131 the seller, source-document, client, price and item
        // controls are locked; a loaded quote with the default payment mode also locks the payment
        // condition and due date.
        if (!Permiso.ok(130) && !Permiso.ok(131)) {
            btnBuscarVendedor.setEnabled(false);
            itemNotaVenta.setEnabled(false);
            itemOrdenTrabajo.setEnabled(false);
            btnNuevoCliente.setEnabled(false);
            btnBuscarCliente.setEnabled(false);
            btnCasaMatriz.setEnabled(false);
            applyButton.setEnabled(false);
            panelListaPrecios.setVisible(false);
            panelAgregarItems.setVisible(false);
            btnBuscarCentroCosto.setVisible(false);
            btnAgregar.setEnabled(false);
            txtCotizacion.setEditable(false);
            if (charge != null && charge.paymentMode == PaymentCondition.DEFAULT) {
                txtCondPago.setEditable(false);
                btnBuscarCondPago.setEnabled(false);
                btnAnular.setEnabled(false);
            }
        }

        if (Permiso.ok(7005)) {
            itemBoletaRehacer.setEnabled(false);
        }

        // Without permission 792 the price-list buttons and PsC are disabled.
        if (!Permiso.ok(792)) {
            altPriceListButton.setEnabled(false);
            btnAgregarPago.setEnabled(false);
            btnLimpiarListaPrecios.setEnabled(false);
            applyTaxBox.setEnabled(false);
        }

        if (!Permiso.ok(2205)) {
            btnItemLibre.setEnabled(false);
        }

        if (!Permiso.ok(1363)) {
            btnBuscarVendedor.setEnabled(false);
        }

        // Without permission 530 the stock tab's editing buttons are disabled.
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

        // With permission 7014 the warehouse panel that step 1 may show is hidden again.
        if (Permiso.ok(7014) && panelBodegas.isVisible()) {
            panelBodegas.setVisible(false);
        }
    }

    /**
     * Starts a new receipt; passing true lets resetForm confirm step 0 at once when indice is 1.
     */
    private void refresh() {
        resetForm(true);
    }


	/**
	 * Set to 3 by resetForm and passed unchanged to the line and text editors this dialog opens.
	 */
	private int editMode;

	/**
	 * While false, step 0 refuses a client whose tax id equals the company's own; when true, the
	 * electronic save also takes the number typed in txtNumeroBoleta instead of 0.
	 */
	private boolean allowSameCompany=false;

	/**
	 * Labelled Descuento; resetForm shows it only when config.paymentButtonsMode is 0, and
	 * otherwise the percent and amount discount buttons below are shown instead.
	 */
	private JButton addButton2;

	private JButton btnCheque2;

	private JButton btnDescuentoPorcentaje;

	private JButton btnBuscarSucursal;

	/**
	 * Disabled checkbox that only displays whether the shown address is the default billing
	 * address; refreshClientFields sets it.
	 */
	private JCheckBox chargeCheck;

	/**
	 * Arrow beside CASA MATRIZ, visible while the client's own address is shown.
	 */
	private JLabel lblFlechaSucursal;

	private JLabel documentTypeLabel;

	/**
	 * Arrow beside SUCURSAL, visible while a branch address is shown; refreshClientFields toggles
	 * it opposite to lblFlechaSucursal.
	 */
	private JLabel errorLabel;





















		
	/**
	 * Clears all per-receipt state and builds a new empty Invoice, keeping the previous document's
	 * date and the accounting period. Callers that load a source document call it first and then
	 * add to the new document, so nothing from the previous receipt stays in it.
	 */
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
		cpePorTarjeta=false;
		reutil.Fecha dateValue;
		// The emission date survives a reset; example: after backdating one receipt, the next one
		// starts on the same date.
		if(document!=null && document.date!=null) dateValue=document.date; else dateValue=new reutil.Fecha();
		document=new facturacion.ent.Invoice();
		document.documentType=facturacion.ent.DocumentTypes.defaultType;
		document.state=facturacion.ent.Invoice.initialState;
		document.date=dateValue;
		document.copies=1;
		// clearForm runs after the new document exists, since it reads the folio and date from it
		// and refreshes the totals.
		clearForm();
		if(currentCatalog!=null)
		{
			document.periodId=currentCatalog.id;
			txtPeriodoContable.setText(currentCatalog+"");
		}
		// The store is the current branch; only permission 3 enables choosing another.
		document.storeId=facturacion.ent.DocumentTypes.currentBranch.id;
		txtSucursal.setText(facturacion.ent.DocumentTypes.currentBranch.name);
		btnBuscarSucursal.setEnabled(reutil.Permiso.ok(3));
		// Due date equals emission date until a payment condition or the due-date picker changes
		// the days.
		applyDate(0);
		document.setPaymentCondition(customer,branch);
		txtCondPago.setText(customer.name);
		// These settings untick the confirmations on each new receipt, so the user must confirm
		// them again.
		if(config.condPagoOff==1) chkCondPagoOpcion.setSelected(false);
		if(config.channelConfirmOff==1) channelConfirm.setSelected(false);
		// The default payment type id is shown in the sales channel field through the sales
		// channel name lookup; a lookup failure is reported and the reset goes on.
		document.paymentTypeId=config.defaultPaymentType;
		try
		{
			String name=facturacion.app.AppContext.DataAccess.getSalesChannelName(facturacion.app.AppContext.Session,document.paymentTypeId);
			txtCanalVenta.setText(name);
		}
		catch(Exception ex)
		{
			UtilI.showError(ReceiptDialog.this,ex);
		}
		documentTypeLabel.setText("");
		
		rbBoletaExenta.setEnabled(true);
		rbBoletaConIvaTarjeta.setEnabled(true);
		rbBoletaConIva.setEnabled(true);
		rbBoletaExentaElectronica.setEnabled(true);
		rbBoletaConIvaElectronica.setEnabled(true);
		
		// A new vector replaces the list rather than clearing the old one.
		payments=new Vector();
		change=BigDecimal.ZERO;
		refreshPayments();
		cancelled=false;
		busy=false;
		editMode=3;
		refreshControls();
		clearEntryFields();
		chkEmisionOpcion.setSelected(false);
		// With indice 1 step 0 is confirmed at once; onAccept runs the full step-0 checks, so it
		// can still stop, for example when clientMode requires a client.
		if(indice==1 && autoAccept) onAccept((ActionEvent)null);
		
		detailItem=null;
		if(creditDialog!=null && creditDialog.isVisible())
		{
			creditDialog.setVisible(false);
			creditDialog.dispose();
		}
		
		// The discount buttons in the add-lines bar follow config.paymentButtonsMode: 0 shows the
		// single Descuento button, 1 shows the percent and amount buttons.
		addButton2.setVisible(config.paymentButtonsMode==0);
		btnDescuentoPorcentaje.setVisible(config.paymentButtonsMode==1);
		btnCheque2.setVisible(config.paymentButtonsMode==1);
		
		modoEdicion=false;
		imprimirPendiente=false;
	}

	/**
	 * Clears the on-screen client and address fields and the client object; document.clientId and
	 * the price lists are left as they were, which is why resetClient sets them after calling it.
	 */
	private void clearEntryFields()
	{
		client=new facturacion.ent.Client();
		txtRut.setText("");
		txtNombre.setText("");
		txtNombreCorto.setText("");
		txtObservaciones.setText("");
		dataSource=null;
		txtDireccion.setText("");
		txtComuna.setText("");
		txtFono1.setText("");
		txtFono2.setText("");
		lblFlechaSucursal.setVisible(false);
		errorLabel.setVisible(false);
		chargeCheck.setSelected(false);
		txtAtencion.setText("");
		refreshControls();
	}

	
	/**
	 * Rebuilds tablaPagos from payments in list order, plus the three totals below it: type EF
	 * counts as cash and other types as other forms. Bank names are looked up per row; if a lookup
	 * fails the error is shown and the method returns before the table and totals are filled.
	 */
	private void refreshPayments()
	{
		BigDecimal cashSum=BigDecimal.ZERO;
		BigDecimal otherSum=BigDecimal.ZERO;
		reutil.Informe report=new reutil.Informe();
		report.setTitulosColumnas(new String[]{"Tipo","Banco (o Cta destino)","Plaza","Cuenta","N\u00b0Doc.(o N\u00b0Oper.)","Fecha Doc.","Monto"});
		report.formatearCifras(new int[]{6});
		for(int i=0; i<payments.size(); i++)
		{
			facturacion.ent.Payment payment=(facturacion.ent.Payment)payments.get(i);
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
				// Card payments name the bank through the account they were credited to; other
				// detailed payments name their bank directly.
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
			report.agregarFila(row);
		}
		// Column widths add up to 100, one per title above.
		int widths[]={6,26,13,13,16,13,13};
		UtilI.fillTable(tablaPagos,widths,report);
		
		// change is only shown for a single cash payment
		if(change.compareTo(BigDecimal.ZERO)!=0 && (payments.size()!=1 || cashSum.compareTo(BigDecimal.ZERO)==0))
		{
			change=BigDecimal.ZERO;
		}
		// Example: total 8500 and the customer hands 10000 as a single cash payment capped at
		// 8500; change holds 10000, so PAGA CON shows 10.000 and SU VUELTO shows 1.500.
		if(change.compareTo(BigDecimal.ZERO)!=0)
		{
			panelVuelto.setVisible(true);
			txtPagaCon.setText(Util.getCifraConPuntos(change));
			txtVuelto.setText(Util.getCifraConPuntos(change.subtract(cashSum)));
		}
		else
		{
			panelVuelto.setVisible(false);
		}
		txtTotalEfectivo.setText(Util.getCifraConPuntos(cashSum));
		txtTotalOtrasFormas.setText(Util.getCifraConPuntos(otherSum));
		txtTotalAPagar.setText(Util.getCifraConPuntos(cashSum.add(otherSum)));
	}

	
	/**
	 * Copies the selected payment's detail text into the comment field, or clears it when nothing
	 * is selected; it relies on table rows matching payments indexes.
	 */
	final void showSelectedDetail()
	{
		int i=tablaPagos.getSelectedRow();
		if(i==-1)
		{
			txtComentarioPago.setText("");
		}
		else
		{
			txtComentarioPago.setText(((facturacion.ent.Payment)payments.get(i)).detailText);
		}
	}

    private JButton btnFocoObservacion;

    private JButton auxiliaryButton;

    /**
     * Labelled Producto; it runs addProductItem and takes the focus after date changes and line
     * inserts when the code field is hidden.
     */
    private JButton addButton;

    private JButton optionsButton;

    private JLabel lblPorcentajeCosto;

    /**
     * Shows the total in the "(son $ ...)" form, refreshed by refreshTotals.
     */
    private JLabel amountInWordsLabel;










    /**
     * Adds a surcharge chosen in SurchargeDialog (the Recargo button). document.buildLines may
     * expand one product into several lines, all of which are added. A single added line with zero
     * price and quantity up to 1 opens its editor at once, and cancelling that editor removes it
     * again.
     */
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
        // Numbered after the current lines; buildLines receives this line as its template.
        line.lineNumber = document.getLines().size() + 1;
        line.description = product.description;
        line.productId = product.id;
        line.lineType =
                product.type;
        line.subtype =
                product.subtype;
        line.unitPrice = product.price;
        line.tax = new facturacion.ent.Impuesto(product.taxCode);
        Vector lines = document.buildLines(line, product);
        for (facturacion.ent.DocumentLine documentLine : (Vector<facturacion.ent.DocumentLine>) lines) {
            document.addLine(documentLine);
        }
        refreshTotals();
        // muestra la tabla scrolleada al final
        UtilI.scrollToEnd(scrollDetalles);
        refreshControls();
        // si se agregó una sola línea sin precio, se la abre para editarla
        if (lines.size() == 1
                && ((facturacion.ent.DocumentLine) lines.get(0)).unitPrice.compareTo(BigDecimal.ZERO) == 0
                && ((facturacion.ent.DocumentLine) lines.get(0)).quantity.compareTo(BigDecimal.ONE) <= 0) {
            // The new line is taken to be the last table row when it is selected for editing.
            tablaDetalles.setRowSelectionInterval(
                    tablaDetalles.getModel().getRowCount() - 1,
                    tablaDetalles.getModel().getRowCount() - 1);
            editSelectedItem(true);
        }
    }

    /**
     * Labelled Descuento: addItem with no product opens the discount chooser, without barcode
     * search and without limiting it to active items.
     */
    private void addBlankItem(ActionEvent evt) {
        addItem(null, false, false);
    }

    /**
     * Adds the given product, or the one picked in SelectDiscountDialog when null, with the same
     * line building as addDocumentItem. The editor also opens for a single line when product.kind
     * is 1. The fixed discount products fetched by cargarProductoAnterior and
     * cargarProductoSiguiente come in through the product argument.
     */
    private void addItem(facturacion.ent.Product2 product, boolean useBarcode, boolean activeOnly) {
        if (product == null) {
            // useBarcode and activeOnly are passed straight to the chooser.
            SelectDiscountDialog dlgDiscountDialog =
                    new SelectDiscountDialog(this, true, useBarcode, activeOnly);
            if (dlgDiscountDialog.getSelection() == null) {
                return;
            }
            product =
                    (facturacion.ent.Product2) dlgDiscountDialog.getSelection();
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
        Vector lines = document.buildLines(line, product);
        for (facturacion.ent.DocumentLine documentLine : (Vector<facturacion.ent.DocumentLine>) lines) {
            document.addLine(documentLine);
        }
        refreshTotals();
        // muestra la tabla scrolleada al final
        UtilI.scrollToEnd(scrollDetalles);
        refreshControls();
        if (lines.size() == 1
                && (product.kind == 1
                || (
                ((facturacion.ent.DocumentLine) lines.get(0)).unitPrice.compareTo(BigDecimal.ZERO) == 0
                && ((facturacion.ent.DocumentLine) lines.get(0)).quantity.compareTo(BigDecimal.ONE) <= 0))) {
            tablaDetalles.setRowSelectionInterval(
                    tablaDetalles.getModel().getRowCount() - 1,
                    tablaDetalles.getModel().getRowCount() - 1);
            editSelectedItem(true);
        }
    }

    /**
     * Runs for the Producto button and hands the chosen product to insertItem. With generic
     * products the search opens right away and the quantity stays 0, so the line is flagged
     * zeroQuantity and its later edits get the price lists; otherwise the quantity is asked first
     * and passed to the search. priceByClient picks the search variant that receives the register
     * list, partial list, client and branch.
     */
    private void addProductItem(ActionEvent evt) {
        BigDecimal selectedQuantity = BigDecimal.ZERO;

        facturacion.ent.Product2 product =
                null;

        // -1 means no partial list is sent.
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
                        priceListID, client.id, document.branchId,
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
                            new ProductSearchDialog(this, true, caja.id, priceListID, client.id, document.branchId,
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

    /**
     * Prices the product for the given quantity and opens ProductLineDialog; only an accepted line
     * is added. Exempt documents strip the tax first. The lookup gets the partial list's id or -1,
     * and the register list caja, which loadDocumentById or resetClient has set by the time step 1
     * allows adding lines.
     */
    private void insertItem(facturacion.ent.Product2 product, BigDecimal quantity) {
        facturacion.ent.DocumentLine line =
                new facturacion.ent.DocumentLine();
        line.quantity = quantity;
        line.description = product.description;
        line.productId = product.id;
        line.cost = product.cost;
        line.code = product.code;
        line.unit = product.unit.name;
        line.category = product.category;
        line.tax = line.taxes = new facturacion.ent.Impuesto(product.taxes);
        // A zero quantity marks the line so later edits reopen it in the price-list variant of the
        // editor.
        line.zeroQuantity =
                line.quantity.compareTo(BigDecimal.ZERO) == 0;

        // en los documentos anónimos la línea va sin impuesto
        if (facturacion.ent.DocumentTypes.isExempt(document.documentType)) {
            line.tax.removeTax();
        }

        // Buscar el precio según las listas
        int priceListID = -1;
        facturacion.ent.Price price;
        if (client2 != null) {
            priceListID = client2.id;
        }
        try {
            price = facturacion.app.AppContext.DataAccess.getPrice(facturacion.app.AppContext.Session,
                    facturacion.ent.DocumentTypes.defaultBranch.id, document.clientId, product.id,
                    caja.id, priceListID, 0, line.quantity, applyTaxBox.isSelected());
        } catch (Exception err) {
            UtilI.showError(this, err);
            return;
        }

        // applyPrice fills the line from the lookup before the editor shows it.
        line.applyPrice(price);

        ProductLineDialog lineFrame;
        // The generic-product editor receives the price lists and both checkbox states as well.
        if (config.genericProducts
                == 1) {
            lineFrame = new ProductLineDialog(this, true, line, document, editMode, caja.id,
                    priceListID, document.clientId, document.branchId, applyTaxBox.isSelected(), chkExento.isSelected());
        } else {
            lineFrame = new ProductLineDialog(this, true, line, document, editMode);
        }

        if (lineFrame.getResult() == null) {
            return;
        }

        line =
                (facturacion.ent.DocumentLine) lineFrame.getResult();
        document.addLine(line);

        refreshTotals();
        // muestra la tabla scrolleada al final
        UtilI.scrollToEnd(scrollDetalles);
        refreshControls();
        // Focus returns to the code field when it is visible, ready for the next item.
        if (customerPanel.isVisible()) {
            txtCodigo.requestFocus();
        } else {
            addButton.requestFocus();
        }
    }

    /**
     * Adds a free line with no product, edited from scratch in ProductLineDialog; addManualItem
     * passes a null description, leaving the line's default.
     */
    private void addCustomItem(String descripcion, BigDecimal quantity) {
        // crear una línea
        facturacion.ent.DocumentLine line =
                new facturacion.ent.DocumentLine();
        line.quantity = quantity;
        if (descripcion != null) {
            line.description = descripcion;
        }

        // en los documentos anónimos la línea va sin impuesto
        if (facturacion.ent.DocumentTypes.isExempt(document.documentType)) {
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
        UtilI.scrollToEnd(scrollDetalles);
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

        // Only product lines (lineType 0 with a product id) are repriced; if a lookup fails the
        // loop stops, leaving earlier lines repriced and later ones as they were.
        for (int i = 0; i < document.lines.size(); i++) {
            facturacion.ent.DocumentLine line =
                    (facturacion.ent.DocumentLine) document.lines.
                    get(i);
            // verificar si la línea es un producto (no una descripción)
            if (line.lineType
                    == 0
                    && line.productId > 0) {
                try {
                    price = facturacion.app.AppContext.DataAccess.getPrice(facturacion.app.AppContext.Session,
                            facturacion.ent.DocumentTypes.defaultBranch.id, document.clientId, line.productId,
                            caja.id, priceListID, 0, line.quantity, applyTaxBox.isSelected());
                } catch (Exception err) {
                    UtilI.showError(this, err);
                    return;
                }

                line.applyPrice(price);
            }
        }
    }

    /**
     * CASA MATRIZ: dropping the branch shows the client's own address again.
     */
    private void clearClient(ActionEvent evt) {
        dataSource = null;
        refreshClientFields();
    }

    /**
     * Muestra los datos del cliente, o los de la sucursal elegida si la hay.
     */
    private void refreshClientFields() {
        if (dataSource == null) {
            txtDireccion.setText(client.address);
            try {
                txtComuna.setText(facturacion.app.AppContext.DataAccess.getCommuneName(
                        facturacion.app.AppContext.Session, client.communeId));
            } catch (Exception err) {
                // If the commune name cannot be read, the phones and the checkbox keep their
                // previous values.
                UtilI.showError(this, err);
                return;
            }
            txtFono1.setText(client.phone);
            txtFono2.setText(client.phone2);

            // Head office: the arrow points at CASA MATRIZ.
            lblFlechaSucursal.setVisible(true);
            errorLabel.setVisible(false);

            // The box ends ticked only when the client has no active branch; example: with one
            // active branch among three, the loop finds it, unticks the box and returns.
            chargeCheck.setSelected(true);
            for (int i = 0;
                    i < client.branches.size();
                    i++) {
                if (((reutil.Sucursal) client.branches.get(i)).inactiva
                        == 0) {
                    chargeCheck.setSelected(false);
                    return;
                }
            }
        } else {
            txtDireccion.setText(dataSource.direccion);
            try {
                txtComuna.setText(facturacion.app.AppContext.DataAccess.getCommuneName(
                        facturacion.app.AppContext.Session, dataSource.idComuna));
            } catch (Exception err) {
                UtilI.showError(this, err);
                return;
            }
            txtFono1.setText(dataSource.fono1);
            txtFono2.setText(dataSource.fono2);
            lblFlechaSucursal.setVisible(false);
            errorLabel.setVisible(true);
            // For a branch the box shows whether that branch is active.
            chargeCheck.setSelected(dataSource.inactiva
                    == 0);
        }
    }

    /**
     * SUCURSAL: picks a branch of the current client and reloads the client's branch list before
     * the address is refreshed. Cancelling leaves the address as it was.
     */
    private void loadClientAddresses(ActionEvent evt) {
        SeleccionClienteDialog dlg = new SeleccionClienteDialog(this, true, client.id);
        if (dlg.obtenerSucursal() == null) {
            return;
        }
        dataSource =
                dlg.obtenerSucursal();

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
        // -1 means the dialog was closed without a choice.
        if (dlgCodeRateDialog.getSelectedId() == -1) {
            return;
        }


        // Loads the chosen client with price recalculation; the current document type was passed
        // to the search.
        loadDocument(dlgCodeRateDialog.getSelectedId());

        btnFocoPago.requestFocus();
    }

    /**
     * Elige un cliente de la lista completa de clientes.
     */
    private void selectClientFromList(ActionEvent evt) {

        // Runs for the NUEVO button; ClientDialog returns the client to load, or null when closed.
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
        // Reloads after the dialog closes so edits made there show, without recomputing line
        // prices.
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
        txtComentario.requestFocus();
    }

    /**
     * Shows the cost center as "description name", or the name alone when the description is
     * empty; example: "Ventas" and "Norte" give "Ventas Norte". A failed lookup leaves the field
     * as it was.
     */
    private void refreshAgentName() {
        int costCenterID = document.costCenterId;
        String description, costCenterName;
        try {
            description = facturacion.app.AppContext.DataAccess.getCostCenterDescription(
                    facturacion.app.AppContext.Session, costCenterID);
            costCenterName = facturacion.app.AppContext.DataAccess.getCostCenterName(
                    facturacion.app.AppContext.Session, costCenterID);
            if (description.length() > 0) {
                costCenterName = description + " " + costCenterName;
            }
            txtCentroCosto.setText(costCenterName);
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
        if (dlgSellerSelectionDialog.getSelected() == null) {
            return;
        }
        facturacion.ent.Seller seller = (facturacion.ent.Seller) dlgSellerSelectionDialog.getSelected();
        // The seller's user id becomes the document's seller, and txtVendedor shows the user's
        // name.
        document.sellerId = seller.user.id;
        document.salesperson = seller.name;

        txtVendedor.setText(seller.user.name);
    }

    /**
     * Edit a line on a double click
     *
     * @param evt MouseEvent
     */
    private void editOnDoubleClick(MouseEvent evt) {
        if (evt.getClickCount() != 2) {
            return;
        }

        editSelectedItem(false);


        if (txtCodigo.isVisible()) {
            txtCodigo.requestFocus();
        }
    }

    /**
     * Edita la línea seleccionada. Con editRecentlyAdded, si se cancela la
     * edición la línea se quita del documento.
     */
    private void editSelectedItem(boolean editRecentlyAdded) {
        int line = tablaDetalles.getSelectedRow();
        if (line == -1) {
            return;
        }
        facturacion.ent.DocumentLine documentLine =
                document.getLine(line);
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

        // The table row maps to a position in document.lines through getLinePosition, used for
        // both the replace and the remove below.
        int originalPosition = document.getLinePosition(line);

        facturacion.ent.DocumentLine adjustedLine;

        ProductLineDialog productLineFrame;
        if (documentLine.lineType == 0) {
            // Lines added with zero quantity reopen in the price-list variant, the others in the
            // plain one.
            if (documentLine.zeroQuantity) {
                int priceListID = -1;
                if (client2 != null) {
                    priceListID = client2.id;
                }
                productLineFrame = new ProductLineDialog(this, true, documentLine, document, editMode, caja.id,
                        priceListID, document.clientId, document.branchId, applyTaxBox.isSelected(),
                        chkExento.isSelected());
            } else {
                productLineFrame = new ProductLineDialog(this, true, documentLine, document, editMode);
            }
            if (productLineFrame.getResult() == null) {
                // A line added just for this edit is removed when its editor is cancelled, so it
                // doesn't stay unedited.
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
     * True with any of six permissions; without them the payment step passes itself in both
     * directions.
     */
    private boolean canEditPrices() {
        return reutil.Permiso.ok(221)
                || reutil.Permiso.ok(222)
                || reutil.Permiso.ok(223)
                || reutil.Permiso.ok(201)
                || reutil.Permiso.ok(232)
                || reutil.Permiso.ok(233);
    }

    /**
     * Checks the same six permissions; init hides the after-save payment registration when it is
     * false.
     */
    private boolean canEditTotals() {
        return reutil.Permiso.ok(221)
                || reutil.Permiso.ok(222)
                || reutil.Permiso.ok(223)
                || reutil.Permiso.ok(201)
                || reutil.Permiso.ok(232)
                || reutil.Permiso.ok(233);
    }

    /**
     * Moves back one step, skipping the steps processStep passes itself. Example: at step 5 with
     * mode 0 and no price permissions, the first call lands on 4 and recurses to 3, which recurses
     * again to 2. backButton is disabled below step 1, so this handler doesn't take step below 0.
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
            // The balance is read for the document's current type and branch; a server error
            // leaves the form unchanged and returns false.
            balance = facturacion.app.AppContext.DataAccess.loadClientBalance(facturacion.app.AppContext.Session,
                    auxClient, document.documentType, document.branchId);
        } catch (Exception err) {
            UtilI.showError(this, err);
            return false;
        }

        // No balance clears the client fields; callers detect this by an empty txtNombre or
        // txtRut.
        if (balance == null) {
            clearEntryFields();
            return false;
        }

        client = balance.client;
        creditLine = balance;
        document.clientId = client.id;
        document.customer = client; // the receiver the printed receipt shows
        txtRut.setText(client.taxId);
        txtNombre.setText(
                client.name);

        txtNombreCorto.setText(
                client.postalCode);

        txtObservaciones.setText(Util.toDisplayText(client.observations));

        txtCanalVenta.setText(client.channel);

        dataSource = null;

        // seleccionar la primera sucursal activa
        for (int i = 0;
                i < client.branches.size();
                i++) {
            reutil.Sucursal branch = (reutil.Sucursal) client.branches.get(
                    i);
            if (branch.inactiva
                    == 0) {
                dataSource = branch;
                break;
            }
        }


        // The address fields follow the branch just picked, or the client's own address when none
        // is active.
        refreshClientFields();

        // The balance supplies both price lists; caja must be non-null, since its name is shown
        // below.
        caja = balance.globalPriceList;

        client2 = balance.partialPriceList;


        // Prices are recomputed unless the caller only refreshed the client after editing it.
        if (!doNotReloadLines) {
            recalcularPrecios();
        }
        txtListaPreciosGlobal.setText(caja.name);
        txtListaPreciosParcial.setText("");
        if (client2 != null) {
            txtListaPreciosParcial.setText(client2.name);
        }
        refreshControls();
        actualizarSaldo();

        // In window credit mode the credit situation opens next to the dialog without blocking it.
        if (balance.creditMode == facturacion.ent.DocumentTypes.CREDIT_MODE_WINDOW) {
            creditDialog = new CreditSituationDialog(this, false, document.documentType, client.id);
        }
        // reiniciar contador
        contador = 0L;
        // PsC follows the new lists' taxIncluded flags.
        updateTaxCheckbox();

        return true;
    }

    /**
     * Devuelve el formulario al cliente y la caja por defecto.
     */
    private void resetClient() {
        clearEntryFields();
        // The register list goes back to the configured default and the partial list is dropped.
        caja = config.defaultPriceList;
        txtListaPreciosGlobal.setText(caja.name);
        client2 = null;
        txtListaPreciosParcial.setText("");
        document.clientId = 1;
        client.id = 1; // the generic client, whose name SIMILAR and REHACER show again
        document.setPaymentCondition(customer, branch);
        refreshControls();
    }

    /**
     * Carga las líneas del documento en la tabla de ítems.
     */
    private void refreshItemsTable() {
        Vector lineas = document.getDisplayLines();

        reutil.Informe reportData = new reutil.Informe();

        Object[] fila;

        // row walks the display lines while number counts printed item numbers; both move by one
        // per line, and a multi-line product description advances number further.
        int row = 0;
        int number = 1;
        while (row < lineas.size()) {
            facturacion.ent.DocumentLine line =
                    (facturacion.ent.DocumentLine) lineas.get(row);

            // si es una línea de texto inicial
            if (line.lineType == 10) {
                reportData.agregarComoFila(new Object[]{"", "", "", "", document.initialText, "", "", ""});
            } // si es una línea de texto final
            else if (line.lineType == 11) {
                reportData.agregarComoFila(new Object[]{"", "", "", "", document.finalText, "", "", ""});
            } else {
                fila =
                        new Object[8];
                // fila 0: numerar las líneas con los productos
                if (facturacion.ent.Product2.isProduct(line.lineType)) {
                    Vector items = UtilI.getLineas(line.description);

                    // Example: number 3 and a three-line description give "3-5.-"; number becomes
                    // 5 here and 6 after the loop increment.
                    if (items.size() > 1) {
                        fila[0] = number + "-" + (number + items.size() - 1) + ".-";
                        number = number + items.size() - 1;
                    } else {
                        fila[0] = number + ".-";
                    }

                    // fila 1: las referencias de origen separadas por ","
                    String productInfo = "";
                    for (int i = 0; i < line.originRefs.size(); i++) {
                        if (productInfo.length() > 0) {
                            productInfo += ",";
                        }
                        facturacion.ent.ItemRef itemRef = (facturacion.ent.ItemRef) line.originRefs.get(
                                i);
                        productInfo += facturacion.ent.DocumentTypes.abreviatura(itemRef.documentType)
                                + itemRef.pointOfSale
                                + "-" + itemRef.number;
                    }

                    for (int i = 0; i < line.itemRefs.size(); i++) {
                        if (productInfo.length() > 0) {
                            productInfo += ",";
                        }
                        facturacion.ent.ItemRef itemRef = (facturacion.ent.ItemRef) line.itemRefs.get(
                                i);
                        productInfo += facturacion.ent.DocumentTypes.abreviatura(itemRef.documentType)
                                + itemRef.pointOfSale
                                + "-" + itemRef.number;
                    }

                    // With no references, a non-empty origin text is shown marked "(*)".
                    if (line.originRefs.size() == 0 && line.itemRefs.size() == 0
                            && line.originText.length() > 0) {
                        productInfo = "(*)" + line.originText;
                    }

                    fila[1] = productInfo;
                }

                reportData.agregarFila(Util.toVector(fila));
            }
            row++;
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

        reportData.setTitulosColumnas(heading);

        try {

            // Only the first two columns are filled above; the rows, the display lines and the
            // showDetail flag go together to InvoiceHelper.layoutItemTable.
            InvoiceHelper.layoutItemTable(tablaDetalles, reportData, lineas, config.showDetail == 1);

        } catch (Exception err) {
            UtilI.showError(this, err);
            return;
        }
        UtilI.scrollToEnd(scrollDetalles);
    } // refreshItemsTable()

    /**
     * Resets the header and total fields from the document, then refreshTotals repaints the item
     * table.
     */
    private void clearForm() {
        if (document.folio
                .length() != 0) {
            txtNumeroBoleta.setText(
                    "" + document.folio);

        } else {
            txtNumeroBoleta.setText("");
        }

        if (document.date
                != null) {
            txtEmision.setText(
                    "" + document.date);

        } else {
            txtEmision.setText("");
        }
        txtRut.setText("");
        txtNombre.setText("");
        txtNombreCorto.setText("");
        txtObservaciones.setText("");
        txtTotal.setText("0");
        txtRecargoGlobal.setText("0");
        txtDescuentoGlobal.setText("0");
        txtSubtotal.setText("0");
        txtAtencion.setText("");
        txtCentroCosto.setText("");
        txtComentario.setText("");
        txtCondPago.setText("");
        txtCotizacion.setText("");
        txtDespachoA.setText("");
        txtOrdenCompra.setText("");
        txtPeriodoContable.setText("");
        txtVendedor.setText("");
        refreshTotals();
    }

    /**
     * Refresh the fields related to the amount (subtotals and total) and the
     * items table.
     */
    private void refreshTotals() {
        // The net and exempt already take the discount and surcharge lines: the subtotal is the items' before
        // them. For example, items 40.000, discounts 5.000 and surcharges 2.000 give a total of 37.000.
        txtTotal.setText("" + document.totals.net.add(document.totals.exempt));
        txtRecargoGlobal.setText("" + document.totals.recargoGlobal);
        txtDescuentoGlobal.setText("" + document.totals.descuentoGlobal);
        txtSubtotal.setText("" + document.totals.net.add(document.totals.exempt).add(document.totals.descuentoGlobal).subtract(document.totals.recargoGlobal));
        // The amount label is the boleta's amount, with its IVA (the MONTO BOLETA of the payment step that PASO 4 registers).
        amountInWordsLabel.setText("(son $ " + Util.getCifraConPuntos(document.totals.total)
                + ")");
        // Refreshes the margin label, item table and credit balance colour in that order; line
        // edits call this after each change.
        refreshTaxLabel();
        refreshItemsTable();
        actualizarSaldo();
    }

    /**
     * Actualiza las etiquetas de impuesto y de porcentaje. Llamado por
     * refreshTotals()
     */
    private void refreshTaxLabel() {
        // Free items make the cost unknown, so "hay I.L." is shown instead of a margin.
        if (document.hasFreeItems()) {
            txtCostoNeto.setText("hay I.L.");
            lblPorcentajeCosto.setText("");
        } else {
            // amount is the net cost of the lines; tasaImpuesto is the margin of the net amount
            // over that cost under config.marginMode, shown to one decimal.
            BigDecimal amount = document.getNetCost();
            BigDecimal tasaImpuesto = facturacion.ent.PriceList.margin(document.getNetAmount(), amount,
                    config.marginMode);
            BigDecimal totalImpuesto = Util.round(amount, 0);
            BigDecimal porcentajeCosto = Util.round(tasaImpuesto, 1);
            txtCostoNeto.setText(Util.getCifraConPuntos(totalImpuesto));
            lblPorcentajeCosto.setText("m: " + Util.getCifraConPuntos(porcentajeCosto) + "%");
        }
    }

    private JLabel lblPaso1Agregar;

    private JLabel lblMontoBoleta;


    private JTextField txtBodegaEntrada;

//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="bandeja de eventos independientes">

    private void onDeleteKey(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_DELETE) return;
        int rowI = tablaDetalles.getSelectedRow();
        if (rowI == -1) return;
        // Table rows map onto different vectors. lineType 10 and 11 are the two note lines,
        // removed by emptying initialText or finalText.
        DocumentLine lin = document.getLine(rowI);
        // remover líneas especiales
        if (lin.lineType == 10) {
            document.initialText = "";
            refreshItemsTable();
            refreshControls();
            return;
        }
        else if (lin.lineType == 11) {
            document.finalText = "";
            refreshItemsTable();
            refreshControls();
            return;
        }
        // remover producto
        if (lin.quantity.compareTo(BigDecimal.ZERO) > 0)
        {
            document.removeLine(document.getLinePosition(rowI));
            document.recalculate();
        } else {
            document.removeLine(document.getLinePosition(rowI));
            document.recalculate();
        }
        refreshTotals();
        refreshControls();
        if (txtCodigo.isVisible())
            txtCodigo.requestFocus();
    }

    /**
     * Picks a new emission date. Without permission 130 only today is accepted. The due days are
     * kept, so the due date moves with the emission date: example, with 30 due days, moving the
     * date two days later moves the due date two days later too. The confirmation box is ticked so
     * step 1 accepts the date.
     */
    private void onChangeDate(ActionEvent actionEvent) {
        reutil.VObtFecha dlg = new reutil.VObtFecha(this, true, document.date);
        if (dlg.get() == null) return;
        if (!Permiso.ok(130) && !UtilFechas.esHoy(dlg.get())) {
            UtilI.showWarning(this, "No tiene permiso para crear boletas de otros días.");
            return;
        }
        document.date = dlg.get();
        txtEmision.setText(""+document.date);
        applyDate(document.dueDays);
        chkEmisionOpcion.setSelected(true);
        if (customerPanel.isVisible())
            txtCodigo.requestFocus();
    }

    /**
     * Sets the due days and recomputes the due date from the emission date; example: 30 days after
     * the 1st of a 31-day month gives the 31st. It also moves the focus to the Producto button,
     * which some callers override afterwards.
     */
    private void applyDate(int selectedValue) {
        document.dueDays = selectedValue;
        document.dueDate = UtilFechas.sumarDias(document.date, selectedValue);
        txtVencimiento.setText("" + document.dueDate);
        addButton.requestFocus();
    }

    /**
     * Siguiente > and the automatic accept in resetForm both land here.
     */
    private void onAccept(ActionEvent actionEvent) {
        confirmStep();
    }

    /**
     * Shows the name of the selected modality; with none selected the label keeps its text.
     */
    private void updateDocumentLabel() {
        if (rbBoletaExenta.isSelected())
            documentTypeLabel.setText("BOLETA EXENTA");
        else if (rbBoletaConIva.isSelected())
            documentTypeLabel.setText("BOLETA CON IVA INC.");
        else if (rbBoletaConIvaTarjeta.isSelected())
            documentTypeLabel.setText("COMPROBANTE PAGO ELECTR\u00d3NICO");
        else if (rbBoletaExentaElectronica.isSelected())
            documentTypeLabel.setText("BOLETA EXENTA ELECTR\u00d3NICA");
        else if (rbBoletaConIvaElectronica.isSelected())
            documentTypeLabel.setText("BOLETA CON IVA INC. ELECTR\u00d3NICA");

    }

    /**
     * The interactive path: processStep with each server check and warning active.
     */
    private void confirmStep() {
        processStep(false, false);
    }

    /**
     * Checks the current step and, if each check passes, increments step and refreshes the
     * controls; a failed check returns with step unchanged. refrescarBoleta true skips the server
     * price authorization at step 1; serialOption true skips the stock regeneration and warning
     * and the credit overlay, and is passed to the authorization worker. loadReceipt uses both to
     * replay the wizard without prompts.
     */
    public void processStep(boolean refrescarBoleta, boolean serialOption) {
        // Pending edits in text fields are committed first so the checks read what is on screen.
        UtilI.commitEdits(this);
        if (step == 0) { //←←←←← datos del Documento y datos del Cliente
        // The type before this step, used below to notice a change from an exempt type to a taxed
        // one.
        int oldDocumentType = document.documentType;

            // An empty txtNombre means no client was chosen. clientMode 0 makes a client
            // mandatory; otherwise the client is reset. The same test below picks the generic
            // client 1 with blank commercial data.
            if (txtNombre.getText().length() == 0) {
                if (clientMode == 0) {//──────> datos de CLIENTE obligatorios
                    UtilI.showError(this, "Debe indicar el Cliente.");
                    return;
                }
                resetClient();
            }

            // revisar valores
            if (rbBoletaExenta.isSelected()) {
                document.documentType = DocumentTypes.BOLETA_EXENTA;
                document.ivaMode = 0;
                clientSection.reloadAsType2();
            } else if (rbBoletaConIva.isSelected()) {
                document.documentType = DocumentTypes.BOLETA_AFECTA;
                document.ivaMode = 1;
                clientSection.reloadAsReceipt();
            } else if (rbBoletaConIvaTarjeta.isSelected()) {
                document.documentType = DocumentTypes.ELECTRONIC_PAYMENT_VOUCHER;
                document.ivaMode = 1;
                clientSection.reloadAsManualReceipt();
            } else if (rbBoletaExentaElectronica.isSelected()) {
                document.documentType = DocumentTypes.BOLETA_EXENTA_ELECTRONICA;
                document.ivaMode = 0;
                clientSection.reloadAsType2();
            } else if (rbBoletaConIvaElectronica.isSelected()) {
                document.documentType = DocumentTypes.BOLETA_ELECTRONICA;
                document.ivaMode = 1;
                clientSection.reloadAsReceipt();
            }
            updateDocumentLabel();

            if (!allowSameCompany && client.taxId.equals(AppContext.Company.rut)) { //────────> el cliente es la misma empresa??
                UtilI.showError(this, "No puede boletear a la misma empresa.");
                return;
            }

            if (DocumentTypes.isExempt(document.documentType)) { //───────────────> el tipo de doc requiere EXENTOS?
                if (document.totals.net.compareTo(BigDecimal.ZERO) != 0) {
                    // pedir que confirme dejar como EXENTOS los detalles AFECTOS
                    boolean ok = false;
                    if (true) {
                        ok = UtilI.confirm(this, "Tipo de documento es EXENTO pero hay detalles AFECTOS.\nDesea dejarlos como EXENTOS?\n\n(y recalcular su valor por quitarles el IVA)");
                        if (ok) {
                            document.toNetPrices();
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

            // With no seller yet the office default is used, unless the server reports exactly one
            // seller, in which case the seller of the logged-in employee is used when found. The
            // server is asked only while connected.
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
                            Seller seller2 = AppContext.CatalogService.getSellerForUser(AppContext.Session, AppContext.Session.idEmpleado);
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
                txtCentroCosto.setText("* no clasificado *");
            }

            // A chosen client fills the commercial data from the client and chosen branch; no
            // client gets empty data and the generic client id 1.
            if (txtNombre.getText().length() != 0) {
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
                document.commercialData = new facturacion.ent.DocumentForm();
                document.clientId = 1;
            }
            document.customerId = document.clientId; // the payment steps name the client customerId

            // The emission-date confirmation is shown only from the branch's configured time of day onward.
            if (DocumentTypes.defaultBranch.horaConfFechaEmis!=null && new reutil.Hora().compareTo(DocumentTypes.defaultBranch.horaConfFechaEmis)>=0)
                chkEmisionOpcion.setVisible(true);
            else
                chkEmisionOpcion.setVisible(false);
            // bloquear ó desbloquear imp.electrónica
            if (DocumentTypes.isElectronic(AppContext.Session, document.documentType))
                UtilI.showCard(panelPreview, "elec");
            else
                UtilI.showCard(panelPreview, "normal");
        }
        else if (step == 1) { //←←←←← agregar detalle
            // Recomputed here because time may have passed since step 0.
            if (DocumentTypes.defaultBranch.horaConfFechaEmis!=null && new reutil.Hora().compareTo(DocumentTypes.defaultBranch.horaConfFechaEmis)>=0)
                chkEmisionOpcion.setVisible(true);
            else
                chkEmisionOpcion.setVisible(false);

            // A receipt needs at least one line and no negative total.
            if (document.getLines().size() == 0) {
                UtilI.showError(this, "Debe agregar algún Detalle.");
                return;
            }
            if (document.hasNegativeTotal()) {
                UtilI.showError(this, "Hay un total negativo, eso no es admisible.");
                return;
            }

            // The date confirmation is demanded only while its checkbox is visible; the payment
            // condition one is demanded in each case.
            if (chkEmisionOpcion.isVisible() && !chkEmisionOpcion.isSelected()) {
                UtilI.showWarning(this, "Confirme la FECHA de EMISIÓN");
                return;
            }
            if (!chkCondPagoOpcion.isSelected()) {
                UtilI.showWarning(this, "Confirme la CONDICIÓN DE PAGO");
                return;
            }

            if (document.hasNegativeTotal()) {
                UtilI.showError(this, "No puede haber un valor negativo en los totales del documento.");
                return;
            }

            // The exempt types (BOLETA EXENTA and its electronic one) get the exempt-only checks; every other selection needs at least one
            // taxed product line.
            if (DocumentTypes.isExempt(document.documentType)) {
                if (document.totals.net.compareTo(BigDecimal.ZERO) != 0) {
                    UtilI.showError(this, "En Boleta EXENTA no debe haber NETO.");
                    return;
                }
                for (int i = 0; i < document.getLines().size(); i++) {
                    DocumentLine lin = (DocumentLine) document.getLines().get(i);
                    if (Product2.isProductType(lin.lineType)
                        && lin.tax.exempt == 0) {
                        UtilI.showError(this, "En Boleta EXENTA sólo debe indicar detalles EXENTOS.");
                        return;
                    }
                }
            }
            else {
                if (!DocumentLine.hasTaxedLines(document.getLines())) {
                    UtilI.showError(this, "TODOS los productos y servicios en el documento son EXENTOS,\n el tipo del documento entonces debe ser EXENTO.");
                    return;
                }
            }

            // Unless refrescarBoleta is set, the register is checked and the lines are sent for a
            // server price check; when it asks for authorization the dialog is covered by the
            // overlay, a ProcessingWorker is started with the result, and this call returns with
            // step still 1.
            if (!refrescarBoleta) {
                Vector lins2 = new Vector();
                for (int i = 0; i < document.getLines().size(); i++)
                    lins2.addElement(new DetalleSolicitud((DocumentLine) document.getLines().get(i)));
                Cobranza cobranza;

                try {
                    int priceListCode = -1;
                    if (client2 != null)
                        priceListCode = client2.id;
                    AppContext.DataAccess.checkCashRegister(AppContext.Session, caja.id);
                    for (Object o : lins2) ((DetalleSolicitud) o).pxc = applyTaxBox.isSelected(); // the check weighs the price by quantity only with PsC, as the lines are priced
                    cobranza = AppContext.DataAccess.checkPrices(AppContext.Session, document.documentType, document.branchId, lins2, document.clientId, 0, null);
                } catch (Exception exception) {
                    UtilI.showError(this, exception);
                    return;
                }

                if (cobranza.requiereAutorizacion()) {
                    mostrarOverlay();
                    new facturacion.cliente.ProcessingWorker(this, this, cobranza, serialOption).execute();
                    return;
                }
            }

            lblMontoBoleta.setText("MONTO BOLETA :  $ " + Util.getCifraConPuntos(document.totals.total));

            // With stock updates on, the cart is rebuilt from the product lines unless one already
            // exists and the user has permission 530 and declines; its warehouse is then reset to
            // the configured one or the default.
            if (mode == 1 && !serialOption && (cart == null || !Permiso.ok(530)
                    || UtilI.confirm(this, "Desea regenerar automáticamente la actualización de stock?"))) {
                try {
                    this.cart = new StockAllocator(document.productLines, new Vector(), false, items);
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
            // Recomputed on each pass through step 1; permission 7014 hides the panel again in
            // refreshControls.
            panelBodegas.setVisible(items.size() > 1);
            lblPaso1Agregar.setVisible(items.size() > 1);

            // The comment text is stored in document.barcode as well; step 2 copies it into
            // document.comment.
            document.barcode = txtComentario.getText();

            // The period is resolved once: today uses the configured current period, any other
            // date asks the server.
            if (currentCatalog == null) {
                if (document.date.compareTo(new reutil.Fecha())==0) {
                    currentCatalog = config.currentPeriod;
                } else {
                    try {
                        currentCatalog = AppContext.CatalogService.getPeriodForDate(AppContext.Session, document.date);
                    } catch (Exception ee) {
                        UtilI.showError(this, ee);
                        return;
                    }
                }
                document.periodId = currentCatalog.id;
                txtPeriodoContable.setText(""+currentCatalog);
            }

            // advertencia de falta de stock — ←←←←←←←←←←←←←←←
            if (mode == 1 && config.checkStock == 1 && !serialOption) {
                reutil.Informe missingStock;
                try {
                    missingStock = AppContext.DataAccess.checkStock(AppContext.Session, document.getLines());
                } catch (Exception ee) {
                    UtilI.showError(this, ee);
                    return;
                }
                // With permission 530 or 532 the user may continue past missing stock by choosing
                // option 1, which also sets closing so step 2 auto-allocates; without them the
                // list is only shown and the step stops.
                if (missingStock.size() > 0) {
                    if (Permiso.ok(530)
                        || Permiso.ok(532)) {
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
            // For a real client, a total above both the available credit and contador opens the
            // overlay and a CalcesLoadWorker unless the payment condition skips the check, and the
            // step returns without advancing. Example: available 50000, contador 0 and total 60000
            // take this path.
            if (!serialOption && document.clientId > 1) {
                if (((document.totals.total.compareTo(new BigDecimal(creditLine.available)) > 0
                        && document.totals.total.compareTo(new BigDecimal(contador)) > 0) || tieneMora)
                    && (customer.skipCreditCheck == 0)) {

                    mostrarOverlay();
                    new CalcesLoadWorker(this, this, document, refrescarBoleta).execute();
                    return;
                }
            }

            // Otherwise an over-limit client only gets a message, which does not stop the step: in
            // alert mode the credit window, else a text stating the shortfall. Example: total
            // 60000 and available 45000 ask for at least 15.000.
            if (document.clientId != 1)
                if (document.totals.total.compareTo(new BigDecimal(creditLine.available)) > 0) {
                    if (creditLine.creditMode == DocumentTypes.CREDIT_MODE_ALERT
                        && (creditDialog == null || !creditDialog.isVisible())) {
                        creditDialog = new CreditSituationDialog(ReceiptDialog.this, false, document.documentType, client.id);
                    }
                    else {
                        if (creditLine.available > 0) {
                            UtilI.showTextDialog(this, false, "Crédito sobrepasado",
                                    "El cliente " + client.name+"\n"+
                                    "no tiene suficiente saldo de crédito.\n\n"+
                                    "El monto de la boleta es $ "+ Util.getCifraConPuntos(document.totals.total)+"\n\n"+
                                    "Debiera abonar al menos   $ "+ Util.getCifraConPuntos((document.totals.total.subtract(new BigDecimal(creditLine.available))))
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
            // Bottle and dispenser quantities are checked last; a bad number stops the step.
            if (!validarCantidades())
                return;

        } else if (step == 2) { //←←←←←
            // Both sales channel checks must pass; config.channelRequired also needs a chosen
            // channel.
            if (!channelConfirm.isSelected()) {
                UtilI.showWarning(this, "Confirme el CANAL DE VENTA");
                return;
            }
            if (config.channelRequired == 1 && document.salesChannelId == 0) {
                UtilI.showWarning(this, "Debe indicar el CANAL DE VENTA");
                return;
            }

            // The header fields are copied into the document only here, so later edits reach it
            // only when step 2 is passed again.
            document.purchaseOrder = txtOrdenCompra.getText();
            document.comment = txtComentario.getText();
            document.channel = txtCanalVenta.getText();
            document.quotation = txtCotizacion.getText();
            document.attention = txtAtencion.getText();
            document.dispatchTo = txtDespachoA.getText();


            // Accepted missing stock at step 1 switches the cart to automatic allocation.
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

            // validarProductos returns 0 with nothing unassigned; -1 and 3 keep the user on this
            // step, 1 drops the payments and continues, and any other answer goes back two steps
            // to the lines tab.
            if (mode == 1) {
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

            // A change amount from an earlier pass is dropped when the total no longer equals the
            // payment; change is nonzero only with exactly one cash payment, so index 0 is that
            // payment.
            if (this.change.compareTo(BigDecimal.ZERO) != 0
                && document.totals.total.compareTo(((Payment) payments.get(0)).amount) != 0) {
                this.change = BigDecimal.ZERO;
                refreshPayments();
            }

        } else if (step == 4) { // ←←←←←
            // validar pagos y mostrar doc
            BigDecimal montoPagado = BigDecimal.ZERO;
            // Each payment gets the document date and client, and one allocation for its whole
            // amount when it has none; payments of type OT need a comment.
            for (int i = 0; i < payments.size(); i++) {
                Payment pago = (Payment) payments.get(i);
                if (pago.typeCode.equals("OT") && pago.comment.length() == 0) {
                    UtilI.showError(this, "Para el tipo de pago 'OTRO', debe indicar un comentario explicativo.");
                    return;
                }
                pago.date = document.date;
                pago.clientId = document.clientId;
                if (pago.allocations.size() == 0) {
                    // pago sin detalles: un detalle con todo el monto
                    PaymentAllocation abono = new PaymentAllocation();
                    abono.amount = pago.amount;
                    pago.allocations.addElement(abono);
                }
                montoPagado = montoPagado.add(pago.amount);
            }
            // Overpaying is refused, and paying less than the total needs permission 142. Example:
            // total 10000 with 12000 entered fails; with 8000 entered it passes only under that
            // permission.
            if (montoPagado.compareTo(document.totals.total) > 0) {
                UtilI.showError(this, "Está intentado pagar más que el monto de la boleta.");
                return;
            }
            if (montoPagado.compareTo(document.totals.total) < 0
                && !reutil.Permiso.ok(142)) {
                UtilI.showError(this, "No tiene permiso para registrar boletas no canceladas.");
                return;
            }



            // 2. validar tipo documento con pago

            if (payments.size() > 0) {
                // The modality follows the payment: a card payment on BOLETA C/IVA turns it into
                // the electronic payment voucher and sets cpePorTarjeta; no card payment on the
                // voucher radio turns it into a taxed or an exempt boleta depending on the net.
                if (rbBoletaConIva.isSelected() && Payment.hasCardPayment(payments)) {
                    UtilI.showWarning(this, "Ha pagado con tarjeta de crédito o débito. Se ha cambiado el tipo documento a => Comprobante Pago Electrónico.");
                    rbBoletaConIvaTarjeta.setSelected(true);
                    document.documentType = DocumentTypes.ELECTRONIC_PAYMENT_VOUCHER;
                    cpePorTarjeta = true;

                    documentTypeLabel.setText("COMPROBANTE PAGO ELECTR\u00d3NICO");
                    clientSection.reloadAsManualReceipt();
                }
                else if (rbBoletaConIvaTarjeta.isSelected() && Payment.hasNoCardPayment(payments)) {
                    if (document.totals.net.compareTo(BigDecimal.ZERO)>0) {
                        UtilI.showWarning(this, "NO Ha pagado con tarjeta de crédito o débito. Se ha cambiado el tipo documento a => Boleta afecta a IVA");
                        rbBoletaConIva.setSelected(true);
                        document.documentType = DocumentTypes.BOLETA_AFECTA;
                        documentTypeLabel.setText("BOLETA CON IVA INC.");
                        clientSection.reloadAsReceipt();
                    }
                    else {
                        UtilI.showWarning(this, "NO Ha pagado con tarjeta de crédito o débito. Se ha cambiado el tipo documento a => Boleta exenta");
                        rbBoletaExenta.setSelected(true);
                        document.documentType = DocumentTypes.BOLETA_EXENTA;
                        documentTypeLabel.setText("BOLETA EXENTA");
                        clientSection.reloadAsType2();
                    }
                }
            }

// 3. validar doc en 1 página para imp elc
            if (DocumentTypes.isElectronic(AppContext.Session, document.documentType)) {
                // The one-page rule applies only when AppContext.electronicSinglePage is set.
                pageFitter.setDocument(document);
                if (AppContext.electronicSinglePage && !pageFitter.isSinglePage()) {
                    UtilI.showError(this,
                            "La boleta electrónica no puede ocupar más de una página. Por favor incluya menos detalles.");
                    return;
                }
            }
            // The printer is loaded with the final type and lines before the print tab shows.
            clientSection.loadDocument(document);

            // The next number is suggested unless rebuildDocument deleted the original, in which
            // case its number stays.
            if (!confirmed) {
                int nro = 0;
                try {
                    nro = AppContext.DataAccess.getNextNumber(AppContext.Session, document.documentType);
                } catch (Exception exception) {
                    UtilI.showError(this, exception);
                    return;
                }
                txtNumeroBoleta.setText(nro+"");
            }
            // The switch button's text follows the type chosen above.
            if (document.documentType == DocumentTypes.ELECTRONIC_PAYMENT_VOUCHER)
                btnCambiarPago.setText("Cambiar a Pago SIN TARJETA");
            else if (document.documentType == DocumentTypes.BOLETA_AFECTA)
                btnCambiarPago.setText("Cambiar a Pago CON TARJETA");

        } else {
            // Finishing warns when the receipt was not printed, when config requires a payment and
            // none was registered, or both; each warning can be overridden.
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

            // With no payments in the list, the server is asked whether a payment was recorded
            // elsewhere; a zero paid amount asks once more.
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

            // Dialogs opened for a source document close here; others start a new receipt.
            if (cambiado) {
                this.setVisible(false);
                this.dispose();
                return;
            }
            refresh();
            return;
        }

        // Only a step whose checks all passed reaches this increment.
        step++;
        refreshControls();

        if (step == 2) {
        }
        if (step == 3) {
        }
        // Step 3 passes itself with mode 0, or without permission 530 when the cart has no
        // unassigned updates; the nested confirmStep runs step 3's checks and may go on to step 4
        // as well.
        if (step == 3) {
            if (mode == 0)
                confirmStep();
            else if (!Permiso.ok(530)
                    && cart.getUnassignedUpdates().size()==0) // avanza si no quedan actualizaciones sin asignar
                confirmStep();
        }
        // Without price permissions the payment step passes itself the same way, which runs step
        // 4's payment checks at once.
        if (step == 4) {
            if (!canEditPrices()) // si no puede editar precios, avanza
                confirmStep();
        }

        // On the lines tab focus goes to the code field when shown, else to Producto.
        if (step == 1) {
            if (customerPanel.isVisible())
                txtCodigo.requestFocus();
            else
                addButton.requestFocus();
        }
    }

    long pendingId = 0;

    /**
     * Covers the main panel with a captured image while a background check runs; the image is
     * taken before the tabs, modality label and buttons are hidden.
     */
    private void mostrarOverlay() {
        BufferedImage image = UtilI.captureImage(panelPrincipal, null);
        tabsPrincipal.setVisible(false);
        documentTypeLabel.setVisible(false);
        panelBotonesNavegacion.setVisible(false);
        // An existing overlay is reused and added again.
        if (capaEspera == null) {
            capaEspera = new PanelLogo(panelPrincipal, image);
        }
        panelPrincipal.add(capaEspera, new AbsoluteConstraints(0, 0, panelPrincipal.getWidth(), panelPrincipal.getHeight()));
    }

    /**
     * Package-visible and final; removes the overlay and restores the tabs, modality label and
     * navigation buttons. capaEspera must be set, so each call pairs with an earlier
     * mostrarOverlay.
     */
    final void ocultarOverlay() {
        panelPrincipal.remove(capaEspera);
        capaEspera = null;
        tabsPrincipal.setVisible(true);
        documentTypeLabel.setVisible(true);
        panelBotonesNavegacion.setVisible(true);
    }

    /** Revisa cantidad de botellones y de dispensador. Retorna false si hay algún dato malo ingresado */
    private boolean validarCantidades() {
        // Both movement lists are emptied first so passing step 1 again doesn't add duplicates.
        document.bottleMovements.clear();
        document.dispenserMovements.clear();
        BotellonesMovimiento botellones = new BotellonesMovimiento();
        DispensadorMovimiento dispensadores = new DispensadorMovimiento();
        // An empty field leaves that count at its default; a non-empty one must pass
        // Validador.esInt with 0, or the field gets the focus and the step stops.
        if (txtBotEnviados.getText().length() > 0) {
            if (!Validador.esInt(txtBotEnviados.getText(), 0)) {
                UtilI.showError(this, "Indique correcta cantidad de botellones enviados");
                txtBotEnviados.requestFocus();
                return false;
            }
            botellones.sent = Integer.parseInt(txtBotEnviados.getText());
        }
        if (txtBotRetBuenos.getText().length() > 0) {
            if (!Validador.esInt(txtBotRetBuenos.getText(), 0)) {
                UtilI.showError(this, "Indique correcta cantidad de botellones retirados buenos");
                txtBotRetBuenos.requestFocus();
                return false;
            }
            botellones.returnedGood = Integer.parseInt(txtBotRetBuenos.getText());
        }
        if (txtBotRetMalos.getText().length() > 0) {
            if (!Validador.esInt(txtBotRetMalos.getText(), 0)) {
                UtilI.showError(this, "Indique correcta cantidad de botellones retirados malos");
                txtBotRetMalos.requestFocus();
                return false;
            }
            botellones.returnedBad = Integer.parseInt(txtBotRetMalos.getText());
        }
        if (txtDispEnviadosFijo.getText().length() > 0) {
            if (!Validador.esInt(txtDispEnviadosFijo.getText(), 0)) {
                UtilI.showError(this, "Indique correcta cantidad de dispensadores enviados en arriendo fijo");
                txtDispEnviadosFijo.requestFocus();
                return false;
            }
            dispensadores.fixedRentSent = Integer.parseInt(txtDispEnviadosFijo.getText());
        }
        if (txtDispEnviadosComodato.getText().length() > 0) {
            if (!Validador.esInt(txtDispEnviadosComodato.getText(), 0)) {
                UtilI.showError(this, "Indique correcta cantidad de dispensadores enviados en comodato");
                txtDispEnviadosComodato.requestFocus();
                return false;
            }
            dispensadores.loanSent = Integer.parseInt(txtDispEnviadosComodato.getText());
        }
        if (txtDispEnviadosVariable.getText().length() > 0) {
            if (!Validador.esInt(txtDispEnviadosVariable.getText(), 0)) {
                UtilI.showError(this, "Indique correcta cantidad de dispensadores enviados en arriendo variable");
                txtDispEnviadosVariable.requestFocus();
                return false;
            }
            dispensadores.variableRentSent = Integer.parseInt(txtDispEnviadosVariable.getText());
        }
        if (txtDispRetiradosFijo.getText().length() > 0) {
            if (!Validador.esInt(txtDispRetiradosFijo.getText(), 0)) {
                UtilI.showError(this, "Indique correcta cantidad de dispensadores retirados en arriendo fijo");
                txtDispRetiradosFijo.requestFocus();
                return false;
            }
            dispensadores.fixedRentReturned = Integer.parseInt(txtDispRetiradosFijo.getText());
        }
        if (txtDispRetiradosComodato.getText().length() > 0) {
            if (!Validador.esInt(txtDispRetiradosComodato.getText(), 0)) {
                UtilI.showError(this, "Indique correcta cantidad de dispensadores retirados en comodato");
                txtDispRetiradosComodato.requestFocus();
                return false;
            }
            dispensadores.loanReturned = Integer.parseInt(txtDispRetiradosComodato.getText());
        }
        if (txtDispRetiradosVariable.getText().length() > 0) {
            if (!Validador.esInt(txtDispRetiradosVariable.getText(), 0)) {
                UtilI.showError(this, "Indique correcta cantidad de dispensadores retirados en arriendo variable");
                txtDispRetiradosVariable.requestFocus();
                return false;
            }
            dispensadores.variableRentReturned = Integer.parseInt(txtDispRetiradosVariable.getText());
        }
        // Only movements with some data are stored, at most one of each kind.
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
        // the txtVendedor text.
        if (vendedor != null) {
            // Despite the name it assigns the seller; txtVendedor shows the seller's code.
            document.sellerId = vendedor.user.id;
            document.salesperson = vendedor.name;
            txtVendedor.setText(vendedor.code);
        } else {
            document.sellerId = 1;
            document.salesperson = "(oficina)";
            txtVendedor.setText("(oficina)");
        }
    }

    /**
     * Cancelar: discards the receipt in progress and starts a new one.
     */
    private void onLimpiar(ActionEvent actionEvent) {
        refresh();
    }

    /** Imprime el documento actual o lo deja en cola de impresión */
    private void completarPago(ActionEvent actionEvent) {

        // Revisar si está pagado (si está activo)
        if (Permiso.ok(7012)) {
            // With permission 7012, printing waits until the server shows the total as paid.
            BigDecimal pagado;
            try {
                pagado = AppContext.CatalogService.obtenerTotalPagado(AppContext.Session, document.number, document.documentType);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            if (pagado.compareTo(document.totals.total) < 0) {
                UtilI.showWarning(this, "Por favor registre el pago primero.");
                return;
            }
        }

        // With electronic invoicing, an electronic document is opened by its key instead of
        // printed; a failure is reported and cancelled stays unset.
        if (AppContext.electronicInvoicing && DocumentTypes.isElectronic(AppContext.Session, document.documentType)) {
            // Es boleta electrónica
            try {
                InvoiceHelper.openDocument(this, document.getKey(), true, true);
            } catch (Exception e) {
                UtilI.showError(this, "Error en 1: " + e.getMessage());
                return;
            }
            cancelled = true;
            return;
        }
        // Local printing uses the stored PDF for electronic types when enabled, else the default
        // printer; a false result stops without marking the receipt printed.
        if (AppContext.localPrinting) {
            if (AppContext.storedPdfEnabled && DocumentTypes.isElectronic(AppContext.Session, document.documentType)) {
                if (!pageFitter.saveDefault()) {
                    return;
                }
            } else if (!clientSection.printDefault()) {
                return;
            }
        } else {
            // Remote printing: types in directPrintTypes use the printer configured for the type,
            // others ask for one.
            Impresora cliente = DocumentTypes.getPrinter(document.documentType);
            if (!DocumentTypes.directPrintTypes.contains(document.documentType)) {
                ClientSelectDialog4 dlg = new ClientSelectDialog4(this, true);
                if (dlg.getSelectedClient() == null) {
                    return;
                }
                cliente = (Impresora) dlg.getSelectedClient();
            }
            PrintRequest spooler = new PrintRequest();   // Se deja en cola si la impresora no está disponible aquí
            spooler.number = document.number;
            spooler.documentType = document.documentType;
            spooler.assigneeId = cliente.id;
            // Codes are included in the print request unless the no-codes box is ticked.
            if (!cashCheck.isSelected()) {
                spooler.showCodes = 1;
            }
            Vector impresorasValidas;
            try {
                impresorasValidas = Imprimidor.getNombresImpCualquiera();
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            // If the chosen printer is reachable from this machine the document prints here;
            // otherwise the request is queued on the server.
            if (Util.estaAqui(cliente.nombreCompleto, impresorasValidas)) {
                if (AppContext.storedPdfEnabled && DocumentTypes.isElectronic(AppContext.Session, document.documentType)) {
                    pageFitter.modoCompacto = spooler.showCodes == 0;
                    pageFitter.saveTo(spooler.formatId == 1, cliente.nombreCompleto);
                } else {
                    // Si imprime allí directamente, entonces usa el clientSection
                    clientSection.omitCodigo = spooler.showCodes == 0;
                    clientSection.printTo(cliente.nombreCompleto);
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
        // Printing or queuing marks the receipt as printed for the finishing warnings.
        cancelled = true;
        btnFocoPago.requestFocus();
    }

    /**
     * Opens the source-document menu (quote, work order, sales notes, similar or rebuilt receipt)
     * where the "..." button was pressed.
     */
    private void mostrarMenu(MouseEvent evt) {
        menuAgregar.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /** Pregunta el número de cotización y carga esos datos */
    private boolean buscarCotizacion() {
        String nCotizacionStr = UtilI.askText(this, "Número de Cotización");
        if (nCotizacionStr == null) {
            return false;
        }
        // Non-numeric input is refused before any server call.
        if (!Validador.esInt(nCotizacionStr, 1)) {
            UtilI.showError(this, "Ingrese un número válido");
            return false;
        }
        int nCotizacion = Integer.parseInt(nCotizacionStr);
        return cargarCotizacion(nCotizacion);
    }

    /**
     * Loads a quote into a new receipt after checking it: missing, voided, rejected and
     * not-billable quotes are refused, an invoiced one asks first, and without permission 100 or
     * 101 the quote must be assigned to the logged-in employee. The form is reset only after these
     * checks pass.
     */
    private boolean cargarCotizacion(int nCotizacion) {
        Quote factura2;
        Seller vendedor = null;
        try {
            factura2 = AppContext.DataAccess.getQuote(AppContext.Session, nCotizacion, DocumentTypes.QUOTE);
            // The seller is looked up only for ids above 1; otherwise asignarCliente gets null and
            // uses the office.
            if (factura2 != null && factura2.sellerId > 1) {
                vendedor = AppContext.CatalogService.getSeller(AppContext.Session, factura2.sellerId);
            }
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }
        if (factura2 == null) {
            UtilI.showError(this, "La cotización N°" + nCotizacion + " no existe");
            return false;
        }
        if (factura2.voided == 1) {
            UtilI.showError(this, "La cotización N°" + nCotizacion + " está anulada");
            return false;
        }
        if (factura2.status == Quote.INVOICED) {
            if (!UtilI.confirm(this, "La cotización " + nCotizacion + " está marcada como ya FACTURADA(o despachada).\n"
                    + "Desea aún asi continuar?")) {
                return false;
            }
        }
        if (factura2.status == Quote.REJECTED) {
            UtilI.showError(this, "La cotización " + nCotizacion + " está registrada como RECHAZADA");
            return false;
        }
        if (factura2.status == Quote.NOT_BILLABLE) {
            UtilI.showError(this, "La cotización " + nCotizacion + " está registrada como NO FACTURABLE");
            return false;
        }
        if (!Permiso.ok(100)
                && !Permiso.ok(101)
                && factura2.sellerId != AppContext.Session.idEmpleado) {
            UtilI.showError(this, "La cotización " + nCotizacion + " no lo tiene asignado a usted como vendedor.");
            return false;
        }
        // Ahora carga todos los productos pedidos en la cotización
        refresh();
        loadDocument(factura2.clientId);
        // An empty txtNombre after loadDocument stops the load before any quote data is
        // applied.
        if (txtNombre.getText().length() == 0) {
            return false;
        }
        charge = factura2;
        document.sourceType = 1;
        document.setCustomer(factura2.clientId, factura2.customer.name);
        txtCondPago.setText(customer.name); // the boleta keeps the condition the form was reset to
        applyDate(document.paymentDays);
        asignarCliente(vendedor);
        // A nonzero special price replaces the unit price, and the quantity is kept as
        // originalQuantity.
        for (DocumentLine it : (Vector<DocumentLine>) factura2.getLines()) {
            if (it.specialPrice.compareTo(BigDecimal.ZERO) != 0) {
                // Actualiza el precio sólo si tiene uno diferente al del catálogo
                it.unitPrice = it.specialPrice;
            }
            it.originalQuantity = it.quantity;
            document.addLine(it);
        }
        document.lines.addAll(factura2.getAdjustments()); // its discounts and surcharges, over the boleta's items
        // Catalog base prices are fetched for the product lines just added.
        recalcularPrecios();
        refreshTotals();

        document.observations = factura2.observations;
        document.secondObservation = factura2.secondObservation;
        // The quote's observations go to the purchase-order field and its channel detail to the
        // quotation field.
        txtOrdenCompra.setText(document.observations);
        txtCotizacion.setText("" + factura2.channelDetail);
        refreshControls();
        return true;
    }

    private void onBuscarCotizacion(ActionEvent actionEvent) {
        buscarCotizacion();
    }

    /**
     * Loads one or more notes chosen together. refresh empties lines, so the first note loads
     * without a client to match and each later one must match the first note's client. A failure
     * resets the whole form, dropping notes already loaded.
     */
    private boolean seleccionarNotasVenta() {
        Vector notas = new SalesNoteSelectDialog(this, true, true).getSelectedNotas();
        // An empty selection leaves the form untouched.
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

    /**
     * Fetches a note by number and type and, when another note is already loaded, aligns its
     * taxable flag with the first note's and requires the same client. Example: first note taxable
     * 0 and next note taxable 1: the next one is loaded as 0.
     */
    private boolean agregarNotaVenta(long nPedido, int nAlmacen, boolean mostrarDetalle, int clienteAsociado) {
        NotaVentaResultado resultado;
        try {
            resultado = AppContext.DataAccess.findSaleNote(AppContext.Session, nPedido, nAlmacen, clienteAsociado);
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
                resultado.note.taxable = 0;
            } else if (((NotaVenta) lines.get(0)).taxable == 1 && resultado.note.taxable == 0) {
                resultado.note.taxable = 1;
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
     * Adds one note's lines to the current document. The lines parameter hides the field of the
     * same name: here it is the note's lines, while this.lines is the list of loaded notes,
     * appended to at the end.
     */
    private boolean cargarNotaVenta(NotaVenta nv, Vector lines, boolean mostrarDetalle) {
        Fecha hoy;
        try {
            hoy = AppContext.DataAccess.getServerDate(AppContext.Session);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }
        // A note not dated on the server's today is refused when permission 7004 is set.
        if (nv.date.compareTo(hoy) != 0) {
            if (Permiso.ok(7004)) {
                UtilI.showError(this, "La Nota de Venta tiene fecha " + nv.date + " (no es de hoy)\n\n"
                        + "No tiene permiso para boletear Nota de Venta que no sea de hoy.");
                return false;
            }
        }
        // With mostrarDetalle the user picks which lines to include; closing the dialog cancels
        // the load.
        if (mostrarDetalle) {
            IncludeDetailsDialog dlg = new IncludeDetailsDialog(this, true, nv, lines);
            if (dlg.getResult() == null) {
                return false;
            }
            lines = dlg.getResult();
        }
        // A note in another currency is converted at a rate the user confirms, prefilled with
        // today's rate; both the note and its lines are converted.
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
            // With a client id above 1, an empty txtRut after loadDocument stops the
            // load.
            if (txtRut.getText().length() == 0) {
                return false;
            }
        }
        NotaVenta nv2 = nv;
        document.sourceType = 1;
        document.setCustomer(nv2.clientId, nv2.customer.name);
        txtCondPago.setText(customer.name); // the boleta keeps the condition the form was reset to
        applyDate(document.paymentDays);

        // The seller follows the note; ids above 1 show its code and name, others the office.
        if (document.sellerId != nv2.sellerId) {
            document.sellerId = nv2.sellerId;
            if (document.sellerId > 1) {
                String nombreVendedor;
                String codigoVendedor;
                try {
                    nombreVendedor = AppContext.DataAccess.getSellerName(AppContext.Session, document.sellerId);
                    codigoVendedor = AppContext.DataAccess.getSellerCode(AppContext.Session, document.sellerId);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return false;
                }
                if (nombreVendedor != null) {
                    document.salesperson = nombreVendedor;
                }
                txtVendedor.setText(codigoVendedor);
            } else {
                document.salesperson = "(oficina)";
                txtVendedor.setText("(oficina)");
            }
        }

        txtOrdenCompra.setText(nv2.observacion);
        txtCotizacion.setText(nv2.channelDetail);
        // Agregando
        for (DocumentLine it : (Vector<DocumentLine>) lines) {
            it.originalQuantity = Util.quitarCeros(it.quantity);
            document.addLine(it);
        }
        for (int i = 0; i < nv2.getExtraLines().size(); i++) {
            DocumentLine it = (DocumentLine) nv2.getExtraLines().get(i);
            it.originalQuantity = it.quantity;
            document.addLine(it);
        }
        // The note's comment, or its alternative one, goes to Despacho a, unless notes of an
        // internal type are set to skip comments.
        if (!AppContext.skipNoteComments || !DocumentTypes.isInternalType(nv2.documentType)) {
            if (nv2.comment.length() != 0) {
                txtDespachoA.setText(nv2.comment);
            } else if (nv2.altComment.length() != 0) {
                txtDespachoA.setText(nv2.altComment);
            }
        }
        // Asigna los datos de cliente y sucursal
        if (this.lines.size() == 0) {
            dataSource = null;
            try {
                if (nv2.branch.id > 0) {
                    dataSource = AppContext.DataAccess.getBranch(AppContext.Session, nv2.branch.id);
                    if (dataSource != null && dataSource.inactiva == 1) {
                        dataSource = null;
                    }
                }
                // Jala datos del cliente
                InvoiceHelper.fillFormFromEntity(document.commercialData, this.client, dataSource);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return false;
            }
            refreshClientFields();
        }
        recalcularPrecios();
        refreshTotals();
        // The note joins the loaded list and its reference is added to the document's source
        // references.
        this.lines.add(nv);
        document.sourceReferences.add(nv.toReference());
        refreshControls();
        return true;
    }

    /**
     * Picks a work order and loads it with its include-details dialog; the Orden de Trabajo menu
     * item also lands here.
     */
    private boolean seleccionarDocumento() {
        // Presentar dialogo de selección de WorkOrder
        CreditNote devolucion = new SelectWorkOrderDialog(this, true).getChosenOrder();
        if (devolucion == null) {
            return false;
        }
        return cargarDocumento(devolucion.number, devolucion.documentType, true);
    }

    /**
     * Loads a work order; the second argument is used as the document type, both for the server
     * call and for the name in messages. Voided orders are refused, and an order not marked closed
     * asks first.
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
        // originalQuantity is set on each line before the user picks which to include.
        for (DocumentLine it : (Vector<DocumentLine>) resultado.lines) {
            it.originalQuantity = it.quantity;
        }
        return cargarDocumentoDetalle(resultado, mostrarDetalle);
    }

    /**
     * Fills a new receipt from a loaded work order. The two names read first are the vehicle's
     * brand and model, despite the variable names, and they form vehicleDescription with the
     * plate: example, brand A, model B and plate XY12 give "A B XY12".
     */
    private boolean cargarDocumentoDetalle(DocumentoResultado resultado, boolean mostrarDetalle) {
        WorkOrder5 devolucion = resultado.workOrder;
        Vehicle auto = resultado.vehicle;
        Vector lines = resultado.lines;
        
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
            if (dlg.getResult() == null) {
                return false;
            }
            lines = dlg.getResult();
        }
        // The form is reset after the include-details dialog, so cancelling it keeps the current
        // receipt.
        refresh();
        if (devolucion.clientId > 1) {
            loadDocument(devolucion.clientId);
            if (txtRut.getText().length() == 0) {
                return false;
            }
        }
        cashierChoice = devolucion;
        document.workOrderNumber = "" + devolucion.number;
        document.vehicleDescription = nombreVendedor + " " + codigoVendedor + " " + auto.plate;
        document.sourceType = 1;
        document.setCustomer(devolucion.clientId, devolucion.customer.name);
        txtCondPago.setText(customer.name); // the boleta keeps the condition the form was reset to
        applyDate(document.paymentDays);
        asignarCliente(resultado.seller);
        txtOrdenCompra.setText(devolucion.observations);
        txtCotizacion.setText(devolucion.channelDetail);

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
            txtDespachoA.setText(devolucion.comment);
        } else if (devolucion.altComment.length() != 0) {
            txtDespachoA.setText(devolucion.altComment);
        }
        recalcularPrecios();
        refreshTotals();
        refreshControls();
        return true;
    }

    /**
     * Labelled TARJ.DÉBITO; it adds a debit card payment through addDebitPayment.
     */
    private JButton btnCliente;

    /**
     * Labelled TRANSFERENCIA; it adds a transfer through agregarPago.
     */
    private JButton btnDocumento;

    private JLabel lblCliente;

    private JLabel lblNombreCorto;

    private JLabel lblBotellonesEnviados;

    private JMenuItem itemAgregarDevolucion;

    private JPanel panelBotonesNavegacion;


    private JPopupMenu menuAgregar;




    private JTextField txtDispEnviadosFijo;

    private JTextField txtDispEnviadosVariable;

    private JTextField txtDispEnviadosComodato;

    private JTextField txtDispRetiradosFijo;

    private JTextField txtDispRetiradosVariable;

    private JTextField txtDispRetiradosComodato;

    /**
     * TARJ.CRÉDITO: adds a credit card payment. The first payment is offered prefilled with the
     * total; later ones open blank.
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
        payment.setCreditCard(detail);
        payments.add(payment);
        refreshPayments();
        refreshControls();
    }

    /**
     * Opens the line options menu (texts, purchased product, return, move) at the "..." button.
     */
    private void showPopup(MouseEvent evt)
    {
        menuDetalle.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /**
     * Edits the text shown before the lines; cancelling keeps the old text.
     */
    private void editStartText(ActionEvent e)
    {
        String texto = document.initialText;
        TextEditor te = new TextEditor(this, true, "Texto al inicio de detalles", texto, this.editMode, false);

        if(te.getText() == null)
        {
            return;
        }

        document.initialText = te.getText();
        refreshItemsTable();
        refreshControls();
    }

    /**
     * Edits the text after the lines; an empty text is offered to the editor as "//", and the
     * table is scrolled to the end.
     */
    private void editEndText(ActionEvent e)
    {
        String texto = document.finalText;
        if(texto.length() == 0)
        {
            texto = "//";
        }

        TextEditor te = new TextEditor(this, true, "Texto al final de detalles", texto, this.editMode, false);

        if(te.getText() == null)
        {
            return;
        }

        document.finalText = te.getText();
        refreshItemsTable();
        UtilI.scrollToEnd(scrollDetalles);
        refreshControls();
    }

    private void save(ActionEvent e)
    {
        saveDocument();
    }

    /**
     * Rebuilds relatedDocuments from the source: a quote alone if loaded, else each loaded note,
     * else the work order; then saves.
     */
    private boolean saveDocument()
    {
        document.relatedDocuments.clear();

        if(charge != null)
        {
            document.relatedDocuments.add(charge.toReference());
        }
        else
        {
            if(lines.size() > 0)
            {
                for(int i = 0; i < lines.size(); i++)
                {
                    document.relatedDocuments.add(((NotaVenta)lines.get(i)).toReference());
                }
            }
            else if(cashierChoice != null)
            {
                document.relatedDocuments.add(cashierChoice.getReferencia());
            }
        }

        boolean resultado = persistDocument();
        return resultado;
    }

    /**
     * Saves the document with its payments and stock updates and reports success. Electronic types
     * get their number from the server; other types use the number typed on the print tab and may
     * first be split into a card and a non-card part. After a successful save busy is set, which
     * switches the dialog to its post-save actions.
     */
    private boolean persistDocument()
    {
        document.type = document.documentType; // the saving steps, Corregir… and PASO 4 Otro read the type as type
        if(AppContext.electronicInvoicing && DocumentTypes.isElectronic(AppContext.Session, document.type))
        {
            // An electronic document has to fit one page before it is sent.
            pageFitter.setDocument(document);
            if(pageFitter.isSinglePage() == false)
            {
                UtilI.showMessage(this, "El documento electrónico no puede ocupar más de una página. Por favor incluya menos detalles.");
                return false;
            }

            Vector actualizados = new Vector();
            if(mode == 1)
            {
                actualizados = this.cart.copyUpdates();
            }

            // 0 asks the server to number it, unless allowSameCompany lets the typed number
            // through.
            document.number = 0;

            if(this.allowSameCompany)
            {
                txtNumeroBoleta.setText(Util.cleanNumber(txtNumeroBoleta.getText()));

                if(reutil.Validador.esInt(txtNumeroBoleta.getText(), 1) == false)
                {
                    UtilI.showMessage(this, "Ingrese un número válido para la boleta");

                    return false;
                }

                document.number = Integer.parseInt(txtNumeroBoleta.getText());
            }

            // The transaction id is created once per document and kept on retries, so saving again
            // after an interrupted connection sends the same id.
            if(document.transactionId == 0)
            {
                document.transactionId = (int) Util.uniqueId();
            }

            SaveResult saveResult = null;

            try
            {
                saveResult = AppContext.DataAccess.saveReceipt(AppContext.Session, document, payments, actualizados);

                this.loaded = false;
            }
            catch(Exception e)
            {
                // A remote failure may or may not have saved: loaded shows the warning link and
                // freezes navigation. A "YA EXISTE" message clears that state.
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

            // The server's number, stamp, ids and keys are copied back; the folio mirrors the
            // number.
            document.number = saveResult.number;
            document.folio = "" + saveResult.number; // the payment steps name the number folio
            document.dteStamp = saveResult.dteStamp;
            document.saveDate = saveResult.saveDate;
            document.id = saveResult.id;

            document.xmlId = saveResult.xmlId;
            document.electronicData = saveResult.pdfKey;
            document.signature = saveResult.signature;
            document.customerCode = saveResult.clientCode;

            txtNumeroBoleta.setText("" + document.number);

            busy = true;

            // The electronic preview is rebuilt with the saved data.
            pageFitter.buildSections();

            refreshControls();
            refreshControls();

            return true;
        }

        // Non-electronic types: the typed number is cleaned and must pass Validador.esInt with 1.
        txtNumeroBoleta.setText(Util.cleanNumber(txtNumeroBoleta.getText()));

        if(reutil.Validador.esInt(txtNumeroBoleta.getText(), 1) == false)
        {
            UtilI.showMessage(this, "Ingrese un número válido para la boleta");

            return false;
        }

        document.number = Integer.parseInt(txtNumeroBoleta.getText());

        try
        {
            Vector cartaCredito = new Vector();
            Vector sinCartaCredito = new Vector();

            // Payments are split into card and non-card lists; the split below needs both kinds, a
            // positive tax amount, and either a type other than the voucher or a voucher made by
            // the card switch.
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

            if(cartaCredito.size() > 0)
            {
                if(document.totals.taxAmount.compareTo(BigDecimal.ZERO) > 0)
                {
                    if(document.type != DocumentTypes.ELECTRONIC_PAYMENT_VOUCHER || cpePorTarjeta)
                    {
                        if(sinCartaCredito.size() > 0)
                        {
                            UtilI.showWarning(this, "Como hay pagos con y sin tarjeta, se generará una boleta y un registro de C.P.E. (en otra ventana)");
                            // This dialog keeps its type, the one its part is saved as (Corregir…
                            // and PASO 4 read it); a BOLETA C/IVA that the card switch made a
                            // C.P.E. is turned back into a plain receipt, with the receipt's next
                            // number unless confirmed. A second non-modal ReceiptDialog opens with
                            // the same document and only the card payments.
                            if(cpePorTarjeta)
                            {
                                rbBoletaConIva.setSelected(true);
                                document.type = document.documentType = DocumentTypes.BOLETA_AFECTA;
                                documentTypeLabel.setText("BOLETA CON IVA INC.");
                                clientSection.reloadAsReceipt();
                                // getNextNumber can throw here; the surrounding catch reports it
                                // and the save is abandoned.
                                if(!confirmed) txtNumeroBoleta.setText("" + AppContext.DataAccess.getNextNumber(AppContext.Session, document.type));
                                document.number = Integer.parseInt(txtNumeroBoleta.getText());
                            }
                            // The second dialog is built before the discount line below is added
                            // to this document.
                            if(this.getParent() instanceof JFrame)
                            {
                                new ReceiptDialog((JFrame) this.getParent(), false, document, cartaCredito);
                            }
                            else
                            {
                                new ReceiptDialog((JDialog) this.getParent(), false, document, cartaCredito);
                            }

                            this.payments = sinCartaCredito;

                            refreshPayments();

                            long sumaPagos = 0;

                            for(int i = 0; i < payments.size(); i++)
                            {
                                Payment pago = (Payment) payments.get(i);
                                sumaPagos += pago.amount.longValue();
                            }

                            // The gap between total and remaining payments becomes a discount
                            // line, so this receipt covers only the non-card part. Example: total
                            // 10000 and non-card payments 6000 give a "Descto Valor CPE" line of
                            // 4000 with its VAT: 3361 net, as the lines are. No line is added if the
                            // payments already reach the total.
                            if(document.totals.total.longValue() > sumaPagos)
                            {
                                long descuentoNecesario = document.totals.total.longValue() - sumaPagos;

                                DocumentLine item = new DocumentLine();
                                item.discountMode = 1;
                                item.lineType = 2;
                                item.quantity = BigDecimal.ONE;
                                item.unitPrice = item.total = PriceList.netFromGross(new BigDecimal(descuentoNecesario), document.totals.taxRate, 0).setScale(0, BigDecimal.ROUND_HALF_UP);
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
            document.transactionId = (int) Util.uniqueId();
        }

        SaveResult saveResult = null;

        try
        {
            // With stock updates on, the cart's updates go with the save; otherwise an empty list.
            if(mode == 1)
            {
                saveResult = AppContext.DataAccess.saveReceipt(AppContext.Session, document, payments, cart.copyUpdates());
            }
            else
            {
                saveResult = AppContext.DataAccess.saveReceipt(AppContext.Session, document, payments, new Vector());
            }

            loaded = false;

            document.dteStamp = saveResult.dteStamp;
            document.saveDate = saveResult.saveDate;
            document.id = saveResult.id;
            document.folio = "" + document.number; // the payment steps name the number folio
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

        try
        {
            // A dispatch order made earlier is linked to the new id; a failure only warns, since
            // the receipt is already saved.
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

        // The printer gets the saved document; the print-on-save box, hidden by init, would print
        // at once and mark the receipt printed.
        clientSection.sendToPrinter();

        repaint();

        refreshControls();

        if(chkImprimirAlGuardar.isSelected())
        {
            if(clientSection.printTo(DocumentTypes.getPrinterName(document.type)) == false)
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
     * Corregir...: gives the saved document a new number on the server, optionally voiding the old
     * one. Local fields change only after the server accepts.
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

        int numeroNuevo = Integer.parseInt(numero);
        if(UtilI.confirm(this, "Está seguro de modificar el número de la boleta a " + numeroNuevo + "?") == false)
        {
            return;
        }

        boolean anular = UtilI.confirm(this, "Desea al mismo tiempo ANULAR la boleta " + document.number + "?");

        try
        {
            AppContext.DataAccess.changeNumber(AppContext.Session, document.number, document.type, numeroNuevo, anular);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        txtNumeroBoleta.setText("" + numeroNuevo);
        document.number = numeroNuevo;
        document.folio = "" + numeroNuevo; // the payment steps name the number folio

        repaint();
    }

    /**
     * Otro on the print tab: opens the payment dialog with no preset type for the saved document.
     */
    private void showReference(ActionEvent evt)
    {
        mostrarPagoGuardado(new PaymentDialog3(this, true, document.number, document.type, document.clientId, null).getSavedPayment());
    }

    /**
     * Ticking the no-codes box makes the printer omit product codes; the preview repaints.
     */
    private void onDetailsToggled(ItemEvent e)
    {
        clientSection.omitCodigo = this.cashCheck.isSelected();
        this.repaint();
    }

    /**
     * Cambiar Modo on the stock tab.
     */
    private void deleteSelected(ActionEvent e)
    {
        toggleManualMode();
    }

    /**
     * Toggles the cart's manual mode and refreshes the stock table; a failure is reported and
     * nothing is refreshed.
     */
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
     * Picks the branch (sucursal) of the document; resetForm enables the button only with
     * permission 3.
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
        txtSucursal.setText(sucursal.nombre);
    }

    /**
     * TARJ.DÉBITO: the same flow as the credit card button, with the debit dialog.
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
        payment1.setDebitCard(payment);
        payments.add(payment1);
        refreshPayments();
        refreshControls();
    }

    /**
     * Boleta (hacer otra SIMILAR): copies client, modality, lines and header texts of a saved
     * receipt into a new one. Step 0 is confirmed before the lines are added, so the copy starts
     * on the lines tab. Voided or missing receipts are refused before the form is reset.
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
        // txtNombre empty, the copy stops there.
        if(f.clientId == 1)
        {
            resetClient();
        }
        else
        {
            loadDocument(f.clientId);
            if(txtNombre.getText().length() == 0)
            {
                return;
            }
        }

        // BOLETA, BOLETA_EXENTA and BOLETA_ELECTRONICA map to their radios; any other type selects
        // the exempt electronic one.
        if(f.type == DocumentTypes.BOLETA)
        {
            rbBoletaConIva.setSelected(true);
        }
        else if(f.type == DocumentTypes.BOLETA_EXENTA)
        {
            rbBoletaExenta.setSelected(true);
        }
        else if(f.type == DocumentTypes.BOLETA_ELECTRONICA)
        {
            rbBoletaConIvaElectronica.setSelected(true);
        }
        else
        {
            rbBoletaExentaElectronica.setSelected(true);
        }

        confirmStep();

        document.clientName = f.clientName;
        txtNombre.setText(document.clientName);

        applyDate(f.dueDays);

        for(int i = 0; i < f.lines.size(); i++)
        {
            document.addLine((DocumentLine)f.getLines().get(i));
        }

        recalcularPrecios();
        refreshTotals();

        // Header texts are copied field by field: the identifier into the comment, the two
        // comments into attention and quotation, the purchase order into Despacho a.
        txtComentario.setText(f.identifier);
        txtAtencion.setText(f.comment);
        txtCotizacion.setText(f.comment2);
        txtDespachoA.setText(f.purchaseOrder);

        // Classification, concept and cost center ids are copied and their names looked up.
        document.classificationId = f.classificationId;
        document.conceptId = f.conceptId;
        document.costCenterId = f.costCenterId;

        String clasificacion, concepto, centroCostoStr;
        try
        {
            clasificacion = AppContext.DataAccess.getClassificationName(AppContext.Session, document.classificationId);
            concepto = AppContext.DataAccess.getConceptName(AppContext.Session, document.conceptId);
            centroCostoStr = AppContext.DataAccess.getCostCenterName(AppContext.Session, document.costCenterId);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        txtCentroCosto.setText(clasificacion);
        txtConceptoContable.setText(concepto);
        txtCentroCosto.setText(centroCostoStr);

        refreshControls();
    }

    /**
     * Boleta (REHACER): deletes or voids a saved receipt on the server, then loads it into a new
     * one as the similar copy does, adding its related documents, bottle and dispenser counts,
     * branch and number. Receipts with payments are refused. The server action comes before the
     * form is reset, so a failure leaves the current receipt untouched.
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

        // Closing the option dialog without choosing cancels.
        if(voidDialog.seElimina() == false && voidDialog.seAnula() == false)
        {
            return;
        }

        try
        {
            if(voidDialog.seElimina())
            {
                AppContext.DataAccess.deleteDocument(AppContext.Session, f.number, f.type);
            }
            else
            {
                AppContext.DataAccess.voidDocument(AppContext.Session, f.number, f.type, -1);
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
            if(txtNombre.getText().length() == 0)
            {
                return;
            }
        }

        if(f.type == DocumentTypes.BOLETA)
        {
            rbBoletaConIva.setSelected(true);
        }
        else if(f.type == DocumentTypes.BOLETA_EXENTA)
        {
            rbBoletaExenta.setSelected(true);
        }
        else if(f.type == DocumentTypes.BOLETA_ELECTRONICA)
        {
            rbBoletaConIvaElectronica.setSelected(true);
        }
        else
        {
            rbBoletaExentaElectronica.setSelected(true);
        }

        confirmStep();

        document.relatedDocuments = f.relatedDocuments;
        document.clientName = f.clientName;
        txtNombre.setText(document.clientName);

        applyDate(f.dueDays);

        for(int i = 0; i < f.lines.size(); i++)
        {
            document.addLine((DocumentLine)f.getLines().get(i));
        }

        recalcularPrecios();
        refreshTotals();

        txtComentario.setText(f.identifier);

        // Only the first movement of each kind is shown, and only nonzero counts are written.
        if(f.bottleMovements.size() > 0)
        {
            BotellonesMovimiento b = (BotellonesMovimiento) f.bottleMovements.get(0);

            if(b.sent != 0)
            {
                txtBotEnviados.setText("" + b.sent);
            }
            if(b.returnedGood != 0)
            {
                txtBotRetBuenos.setText("" + b.returnedGood);
            }
            if(b.returnedBad != 0)
            {
                txtBotRetMalos.setText("" + b.returnedBad);
            }
        }

        if(f.dispenserMovements.size() > 0)
        {
            DispensadorMovimiento d = (DispensadorMovimiento) f.dispenserMovements.get(0);

            if(d.fixedRentSent != 0)
            {
                txtDispEnviadosFijo.setText("" + d.fixedRentSent);
            }
            if(d.loanSent != 0)
            {
                txtDispEnviadosComodato.setText("" + d.loanSent);
            }
            if(d.variableRentSent != 0)
            {
                txtDispEnviadosVariable.setText("" + d.variableRentSent);
            }
            if(d.fixedRentReturned != 0)
            {
                txtDispRetiradosFijo.setText("" + d.fixedRentReturned);
            }
            if(d.loanReturned != 0)
            {
                txtDispRetiradosComodato.setText("" + d.loanReturned);
            }
            if(d.variableRentReturned != 0)
            {
                txtDispRetiradosVariable.setText("" + d.variableRentReturned);
            }
        }

        txtAtencion.setText(f.comment);
        txtCotizacion.setText(f.comment2);
        txtDespachoA.setText(f.purchaseOrder);
        txtOrdenCompra.setText(document.observations);

        document.classificationId = f.classificationId;
        document.conceptId = f.conceptId;
        document.costCenterId = f.costCenterId;

        String clasificacion, concepto, centroCostoStr;
        try
        {
            clasificacion = AppContext.DataAccess.getClassificationName(AppContext.Session, document.classificationId);
            concepto = AppContext.DataAccess.getConceptName(AppContext.Session, document.conceptId);
            centroCostoStr = AppContext.DataAccess.getCostCenterName(AppContext.Session, document.costCenterId);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        txtCentroCosto.setText(clasificacion);
        txtConceptoContable.setText(concepto);
        txtCentroCosto.setText(centroCostoStr);

        // The branch is kept only with permission 3.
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
            txtSucursal.setText(sucursal);
        }

        // The old number is kept; example: after deleting receipt 500 the new one shows 500, and
        // confirmed keeps it through step 4. After a void, step 4 replaces it with the next
        // number.
        document.number = f.number;
        txtNumeroBoleta.setText("" + f.number);

        refreshControls();
        
        if(voidDialog.seElimina())
        {
            confirmed = true;
        }
    }

    /**
     * Generar O.Desp.: builds a dispatch order from the product lines (lineType 0) and the
     * purchase order, dated now. The saved order is kept so the next non-electronic save links it
     * to the receipt.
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

        desp.state = Order.INITIAL_STATUS;

        desp.info = document.transport;

        DispatchOrderDialog deldialog = new DispatchOrderDialog(this, true, desp);

        if(deldialog.getSavedOrder() == null)
        {
            return;
        }

        this.detailItem = deldialog.getSavedOrder();
    }

    /**
     * act.: reloads the available credit for the document's client and recolours the balance
     * field.
     */
    private void refreshStock(MouseEvent evt)
    {
        try
        {
            creditLine.available = AppContext.DataAccess.getCreditBalance(AppContext.Session, document.clientId);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        actualizarSaldo();
    }

    /**
     * Despite the name, picks the sales channel; choosing one also ticks its confirmation.
     */
    private void chooseSeller(ActionEvent evt)
    {
        SalesChannelDialog dialog = new SalesChannelDialog(this, true);

        if(dialog.getSelected() == null)
        {
            return;
        }

        SalesChannel canal = (SalesChannel) dialog.getSelected();

        this.document.salesChannelId = canal.id;
        txtCanalVenta.setText(canal.name);
        channelConfirm.setSelected(true);
        refreshControls();
        btnFocoPago.requestFocus();
    }

    /**
     * Clears the sales channel; with channelRequired set, step 2 then needs a new one.
     */
    private void clearSeller(ActionEvent evt)
    {
        this.document.salesChannelId = 0;
        txtCanalVenta.setText("");
        refreshControls();
    }

    /**
     * Labelled EFECTIVO; it adds or replaces the cash payment, keeping any excess as change.
     */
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




    private JTextField txtNombre;


    private JTextField txtOrdenCompra;






  /**
   * Labelled CHEQUE; it opens ChequeDialog with the total through addTransferPayment.
   */
  private JButton btnCheque;

  /**
   * Labelled EFECTIVO JUSTO; it replaces all payments with one cash payment for the total and
   * advances.
   */
  private JButton btnEfectivoJusto;

  private JPanel panelBotones;

  /**
   * Shows the client's available credit, red while the total exceeds it.
   */
  private JTextField txtSaldoCredito;

  // End of variables declaration

  /**
   * Drops the payments entered so far and the change, so payment starts over.
   */
  private void resetPaymentState()
  {
    payments.clear();
    change = BigDecimal.ZERO;
    refreshPayments();
  }

  /**
   * EFECTIVO JUSTO: replaces all payments with one cash payment for the total's whole part and
   * runs the payment step. Example: total 12345 gives a cash payment of 12345 and no change.
   */
  private void reiniciarVenta(ActionEvent evt)
  {
    payments.clear();
    change = BigDecimal.ZERO;
    Payment pg = new Payment();
    pg.setCash(new BigDecimal(document.totals.total.longValue()));
    payments.add(pg);
    refreshPayments();
    refreshControls();
    confirmStep();
  }

  /**
   * Enter in the code field: the code is uppercased, looked up, priced for quantity 1 and added
   * without opening the line editor; the field is cleared and a beep confirms.
   */
  private void agregarProductoPorCodigo(ActionEvent evt) {
    txtCodigo.setText(Util.formatearMay(txtCodigo.getText()));
    String code = txtCodigo.getText();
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
    // The product's kind becomes the line type.
    li.lineType = product.kind;
    li.quantity = BigDecimal.ONE;
    li.description = product.description;
    li.productId = product.id;
    li.variantId = product.variantId;
    li.unitCode = product.unit.code;
    li.tax = new Impuesto(product.taxes);
    if (DocumentTypes.isExempt(document.documentType)) li.tax.removeTax();
    li.basePrice = product.basePrice;

    int id_lista_paralela = -1;
    if (client2 != null) id_lista_paralela = client2.id;

    Price pr = null;
    try {
      // The price is looked up for a quantity of 1 with the current tax and exemption checkboxes, net (0) as
      // the lines' prices are (insertItem).
      pr = AppContext.DataAccess.findPrice(AppContext.Session,
                                        DocumentTypes.defaultBranch.id, document.customerId, product.id, caja.id, id_lista_paralela,
                                        0, li.quantity, applyTaxBox.isSelected());
    } catch (Exception e)
    {
      UtilI.showError(this, e);
      return;
    }
    li.applyPrice(pr);

    document.addLine(li);
    refreshTotals();
    txtCodigo.setText("");
    refreshControls();
    txtCodigo.requestFocus();
    UtilI.beep();
  }

  private void guardarVenta(ActionEvent evt) {
    procesarPendientes();
  }

  /**
   * Presses Siguiente repeatedly until the last step, then saves and, when the receipt counts as
   * paid, prints. A confirmStep call can advance several steps through the automatic passes. The
   * loop stops when a step doesn't advance, when the save fails, or, without permission 142, when
   * the payments don't cover the total at step 4.
   */
  private void procesarPendientes()
  {
    while(true)
    {
      if (step == 5)
      {
        save(null);
        if (! busy) return;
  
        // Without permission 7012 the receipt counts as paid; with it the server's paid amount
        // must reach the total.
        boolean pagado = true;
        if (Permiso.ok(7012))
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
      if(step_actual >= step) return;
      // Example: total 10000 with payments of 6000 stops here on the payment tab.
      if(step == 4 && ! Permiso.ok(142))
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

  /**
   * Checks stock for the unassigned updates the user marked. Unmarked rows are dropped, with i--
   * keeping the index on the next row, the marked product ids are checked on the server, and the
   * shortage dialog's option is returned. 0 means nothing unassigned and 3 a server error; step 3
   * interprets the rest.
   */
  private int validarProductos() {
    if (cart.getUnassignedUpdates().size() == 0) return 0;
    Vector coleccion = new Vector();

    Informe data = cart.buildUpdateTable();
    for (int i=0;i<data.size();i++) {
      if (!data.getBoolean(i, 0)) {
        data.eliminarFila(i);
        i--;
        continue;
      }
      MissingItem item = new MissingItem();
      item.mark = "" + data.get(i, 0);
      item.productId = data.getExtraInt(i, "idProducto");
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
    return dlg.getSelectedOption();
  }

  /**
   * Despite the name, picks the warehouse for returned products.
   */
  private void seleccionarCliente(ActionEvent evt)
  {
    WarehouseSelectDialog dlg = new WarehouseSelectDialog(this, true);
    if (dlg.getResult() == null) return;
    Warehouse wh = (Warehouse) dlg.getResult();
    
    document.warehouseId = wh.id;
    txtBodegaEntrada.setText(wh.name);
    refreshControls();
  }

  /**
   * Clears that warehouse.
   */
  private void quitarCliente(ActionEvent evt)
  {
    document.warehouseId = 0;
    txtBodegaEntrada.setText("");
    refreshControls();
  }

  /**
   * Efectivo on the print tab: registers a payment for the saved receipt on the server. The
   * pending amount is the total minus what the server already records. Example: total 20000 with
   * 5000 recorded leaves 15000 to receive; receiving 15000 or more moves the focus to Siguiente.
   */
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
    BigDecimal pendiente = document.totals.total.subtract(anterior);

    if (pendiente.compareTo(BigDecimal.ZERO) <= 0)
    {
      UtilI.showMessage(this, "La boleta ya registra pagos");
      return;
    }

    ReceivedAmountDialog dlg = new ReceivedAmountDialog(this, true, pendiente);
    amount = dlg.getMontoRecibido();
    if (amount == null || amount.compareTo(BigDecimal.ZERO) <= 0) return;

    try {
      n_payment_id = AppContext.CatalogService.registerPayment(AppContext.Session, document.folio, document.documentType, document.customerId, amount);
    } catch (Exception e)
    {
      UtilI.showError(this, e); return;
    }
    // These labels, shown through modoEdicion and imprimirPendiente, tell the finishing step that
    // a payment was registered.
    lblMensajePago.setText("Pago guardado con ID "+Util.getCifraConPuntos(n_payment_id));
    lblSuVueltoMonto.setText("Vuelto $ " + Util.getCifraConPuntos(dlg.getVuelto()));

    modoEdicion = true;
    imprimirPendiente = true;
    refreshControls();
    repaint();
    if (amount.compareTo(pendiente) >= 0) btnFocoPago.requestFocus();

    // With config.printPayments the stored payment can be printed at once.
    if (config.printPayments && UtilI.confirm(this, "Desea imprimir pago?"))
    {
      PaymentPrinter printer = new PaymentPrinter(this, null);
      try {
        printer.setPayment(AppContext.CatalogService.getPayment(AppContext.Session, n_payment_id));
      } catch (Exception e)
      {
        UtilI.showError(this, e); return;
      }
      printer.printPayment();
    }
  }

  /**
   * Cheque on the print tab: the saved folio is parsed as a number, so this works after saving,
   * when the button is enabled.
   */
  private void pagarConCheque(ActionEvent evt)
  {
    PaymentDialog3 dlg = new PaymentDialog3(this, true, Long.parseLong(document.folio), document.documentType, document.customerId, "CH");
    mostrarPagoGuardado(dlg.getSavedPayment());
  }

  /**
   * Shows the id of a payment saved by one of the payment dialogs, and moves focus to Siguiente
   * when the server shows nothing pending. A null payment means the dialog was cancelled.
   */
  private void mostrarPagoGuardado(Payment pg)
  {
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

    if (pendiente.compareTo(BigDecimal.ZERO) <= 0)
      btnFocoPago.requestFocus();
  }

  /**
   * agregar Producto Comprado: adds a product the client bought before, with a quantity. A catalog
   * product of kind 0 goes through insertItem, other kinds are not added; a free item (id 0) needs
   * permission 2205 and goes through insertLine.
   */
  private void seleccionarItemDetalle(ActionEvent evt) {
    PurchasedProductDialog dlg = new PurchasedProductDialog(this, true);
    if (dlg.getSelectedProduct() == null) return;
    Product2 producto = dlg.getSelectedProduct();
    BigDecimal cantidad = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, DocumentTypes.QUANTITY_DECIMALS); if (cantidad == null) return;

    if (producto.id != 0)
    {
      if (producto.kind == 0) insertItem(producto, cantidad);
    } else {
      if (!Permiso.ok(2205))
      {
        UtilI.showMessage(this, "En el detalle indicado se utilizó ítem libre y usted no tiene permiso para hacer lo mismo.");
        return;
      }

      insertLine(producto, cantidad);
    }
  }

  /**
   * Despite the name, adds a product return: the chosen line goes into document.returnedLines, not
   * the regular lines, and the totals are recalculated.
   */
  private void agregarItemLibre(ActionEvent evt) {
    SeleccionProductoDevuelto dlg = new SeleccionProductoDevuelto(this, true, document.documentType, document.branchId);
    if (dlg.getItemSeleccionado() == null) return;
    DocumentLine linea = dlg.getItemSeleccionado();
    document.returnedLines.add(linea);
    document.recalculate();
    refreshTotals();
    UtilI.scrollToEnd(scrollDetalles);
    refreshControls();
  }

  /**
   * Dcto en %: fetches the percent discount product and adds it through addItem, with barcode
   * search set.
   */
  private void cargarProductoAnterior(ActionEvent evt) {
    Product2 product;

    try {
      product = AppContext.CatalogService.getPercentDiscountProduct(AppContext.Session, 2);
    } catch (Exception e)
    {
      UtilI.showError(this, e); return;
    }
    addItem(product, true, false);
  }

  /**
   * Dcto en $: the same with the amount discount product and active-only set.
   */
  private void cargarProductoSiguiente(ActionEvent evt) {
    Product2 product;

    try {
      product = AppContext.CatalogService.getAmountDiscountProduct(AppContext.Session, 2);
    } catch (Exception e)
    {
      UtilI.showError(this, e); return;
    }
    addItem(product, false, true);
  }

  /**
   * TC on the print tab.
   */
  private void pagarConTarjetaCredito(ActionEvent evt)
  {
    PaymentDialog3 dlg = new PaymentDialog3(this, true, Long.parseLong(document.folio), document.documentType, document.customerId, "TC");
    mostrarPagoGuardado(dlg.getSavedPayment());
  }

  /**
   * TD on the print tab.
   */
  private void pagarConTarjetaDebito(ActionEvent evt)
  {
    PaymentDialog3 dlg = new PaymentDialog3(this, true, Long.parseLong(document.folio), document.documentType, document.customerId, "TD");
    mostrarPagoGuardado(dlg.getSavedPayment());
  }

  /**
   * Window close: after saving it warns about a missing print or, with config.paymentMode 1, a
   * missing registered payment; before saving it warns only when there are lines. A declined
   * warning keeps the dialog open.
   */
  private void cerrarVentana(WindowEvent evt)
  {
    if (busy) {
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

  /**
   * Orden de Trabajo menu item: loads a work order.
   */
  private void anularVenta(ActionEvent evt) {
    seleccionarDocumento();
  }

  /**
   * Ticking the payment condition confirmation puts the focus back in the code field.
   */
  private void enfocarCodigoProducto(ItemEvent evt) {
    if(txtCodigo.isVisible()) txtCodigo.requestFocus();
  }

  /**
   * Moves the selected line one place toward the end of document.lines, using the table row
   * directly as the index. Example: lines A, B, C with A selected become B, A, C and row 1 is
   * selected. itemMoverAbajo is enabled only above the last row, so rowIndex+1 is a valid position
   * after the removal.
   */
  private void moverItemArriba(ActionEvent evt) {
    int rowIndex = tablaDetalles.getSelectedRow();

    DocumentLine li = (DocumentLine) document.lines.get(rowIndex);
    document.lines.remove(li);
    document.lines.insertElementAt(li, rowIndex+1);
    document.recalculate();
    refreshItemsTable();

    if (document.lines.get(rowIndex+1) == li)
      tablaDetalles.setRowSelectionInterval(rowIndex+1, rowIndex+1);
    else
      tablaDetalles.setRowSelectionInterval(rowIndex, rowIndex);
    refreshControls();
  }

  /**
   * Moves the selected line one place toward the start; itemMoverArriba is enabled only from row 1
   * on, so rowIndex-1 is at least 0. Example: A, B, C with C selected become A, C, B.
   */
  private void moverItemAbajo(ActionEvent evt) {
    int rowIndex = tablaDetalles.getSelectedRow();

    DocumentLine li = (DocumentLine) document.lines.get(rowIndex);
    document.lines.remove(li);
    document.lines.insertElementAt(li, rowIndex-1);
    document.recalculate();
    refreshItemsTable();

    if (document.lines.get(rowIndex-1) == li)
      tablaDetalles.setRowSelectionInterval(rowIndex-1, rowIndex-1);
    else
      tablaDetalles.setRowSelectionInterval(rowIndex, rowIndex);
    refreshControls();
  }

  /**
   * The hidden NV button does nothing.
   */
  private void sinAccion(ActionEvent evt) { }

  /**
   * Failures to move either dialog are ignored.
   */
  private void reposicionarVentanas(ComponentEvent evt) {
    // posicionamos los diálogos asociados junto a esta ventana
    if (callback != null)
    {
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

  /**
   * The Dev button.
   */
  private void agregarItemDesdeBoton(ActionEvent evt) {
    agregarItemLibre(null);
  }

  /**
   * F1 in the comment field: picks a description template whose text replaces the comment.
   */
  private void buscarVendedorPorTecla(KeyEvent evt) {
    if (evt.getKeyCode() != KeyEvent.VK_F1) return;

    CommentChooser dlg = new CommentChooser(this, true);
    if (dlg.getSelection() == null) return;
    DescriptionTemplate dt = (DescriptionTemplate) dlg.getSelection();
    txtComentario.setText(dt.text);
    txtComentario.requestFocus();
  }

  /**
   * Double click on the totals panel toggles the net cost panel, with permission 713.
   */
  private void alternarPanelDetalle(MouseEvent evt) {
    if (evt.getClickCount() == 2 && Permiso.ok(713))
      panelCostoNeto.setVisible(! panelCostoNeto.isVisible());
  }

  /**
   * Switches between CARD_RECEIPT and CASH_RECEIPT. Before saving only the radio, type, printer
   * layout and suggested folio change. After saving, the server moves the document to the other
   * type, optionally voiding the old folio, and returns the new folio, which becomes number and
   * type locally before the same switch runs.
   */
  private void cambiarTipoPago(ActionEvent evt) {
    int n_document_id;
    if (!busy) // documento aún sin guardar: cambia el tipo y el folio sugerido
    {
      if (document.documentType == DocumentTypes.CARD_RECEIPT)
      {
        // cambiamos a documento SIN TARJETA
        rbBoletaConIva.setSelected(true);
        document.documentType = DocumentTypes.CASH_RECEIPT;
        btnCambiarPago.setText("cambiar a Pago CON TARJETA");
        clientSection.reloadAsReceipt();
      } else {
        // cambiamos a documento CON TARJETA
        rbBoletaConIvaTarjeta.setSelected(true);
        document.documentType = DocumentTypes.CARD_RECEIPT;
        btnCambiarPago.setText("cambiar a Pago SIN TARJETA");
        clientSection.reloadAsManualReceipt();
      }
      updateDocumentLabel();

      // actualiza el numero sugerido de documento
      try {
        n_document_id = (int) AppContext.DataAccess.getNextFolio(AppContext.Session, document.documentType);
      } catch (Exception e)
      {
        UtilI.showError(this, e); return;
      }
      txtNumeroBoleta.setText(""+n_document_id);
    } else
    {
      boolean n_and_void = UtilI.confirm(this, "Desea ANULAR el folio "+document.folio+"?\n\n(responda 'sí' si es que ya imprimió)");
      // The target type is the other one of the pair.
      int n_type1 = document.documentType == DocumentTypes.CARD_RECEIPT ? DocumentTypes.CASH_RECEIPT : DocumentTypes.CARD_RECEIPT;
      try {
        document.folio = AppContext.DataAccess.changeDocumentType(AppContext.Session, document.folio, document.documentType, n_type1, document.terminalId, n_and_void);
      } catch (Exception e)
      {
        UtilI.showError(this, e);
        return;
      }
      txtNumeroBoleta.setText(""+document.folio);
      document.number = Integer.parseInt(document.folio); document.type = n_type1; // Corregir… and PASO 4 Otro read the voucher's number and type

      // cambiamos el modo de pago de document
      if (document.documentType == DocumentTypes.CARD_RECEIPT)
      {
        // cambiamos a documento SIN TARJETA
        rbBoletaConIva.setSelected(true);
        document.documentType = DocumentTypes.CASH_RECEIPT;
        btnCambiarPago.setText("cambiar a Pago CON TARJETA");
        clientSection.reloadAsReceipt();
      } else {
        // cambiamos a documento CON TARJETA
        rbBoletaConIvaTarjeta.setSelected(true);
        document.documentType = DocumentTypes.CARD_RECEIPT;
        btnCambiarPago.setText("cambiar a Pago SIN TARJETA");
        clientSection.reloadAsManualReceipt();
      }
      updateDocumentLabel();
    }
    refreshControls();
  }

  /**
   * Previews the document as a card receipt and asks for confirmation; once confirmed the previous
   * type is put back.
   */
  private void verificarPagoSinTarjeta(ActionEvent evt)
  {
    int n_prev = document.documentType;
    document.documentType = DocumentTypes.CARD_RECEIPT;
    clientSection.loadDocument(document);
    if (! clientSection.askConfirm()) return;

    document.documentType = n_prev;
  }

  /**
   * Despite the name, picks the accounting concept.
   */
  private void seleccionarVendedor(ActionEvent evt) {
    ConceptSelectDialog dlg = new ConceptSelectDialog(this, true);
    if (dlg.getSelectedConcept() == null) return;
    Concept accountingConcept = dlg.getSelectedConcept();
    document.conceptId = accountingConcept.id;
    txtConceptoContable.setText(accountingConcept.name);
  }

  /**
   * Click on the interrupted-connection link; the message matches persistDocument keeping the
   * transaction id on retry.
   */
  private void mostrarErrorConexion(MouseEvent evt) {
    UtilI.showTextDialog(this, false, "Se interrumpió la conexión al mandar a guardar."
      + "\n\n"
      + "El documento PUEDE QUE YA SE HAYA GUARDADO, o no."
      + "\n\n"
      + "Puede presionar 'Guardar' nuevamente para intentar reconectar,"
      + " no tema pues el documento NO se guardará dos veces."
    );
  }

  /**
   * TRANSFERENCIA: the first payment is offered prefilled with the total.
   */
  private void agregarPago(ActionEvent evt)
  {
    TransferDialog dlg;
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

  /**
   * Shows the full description of the line under the mouse as a wrapped HTML tooltip, only over
   * the Ítem column; other columns clear it.
   */
  private void mostrarTooltipItem(MouseEvent evt) {
    int rowIndex = tablaDetalles.rowAtPoint(evt.getPoint());
    int colIndex = tablaDetalles.columnAtPoint(evt.getPoint());
    String colName = tablaDetalles.getColumnName(colIndex);

    if (!colName.equalsIgnoreCase("ítem")) {
      tablaDetalles.setToolTipText(null);
      return;
    }

    DocumentLine li = document.getLine(rowIndex);
    String s = Util.wrapText(li.description, true);
    tablaDetalles.setToolTipText(Util.toDisplayText("<html>" + s + "</html>"));
  }

  /**
   * Shows the available credit and turns it red when the total's whole part exceeds it; example:
   * total 60000 with 45000 available is red.
   */
  private void actualizarSaldo() {
    if (creditLine == null) return;
    txtSaldoCredito.setText(Util.getCifraConPuntos(creditLine.available));

    if(document.totals.total.longValue() > creditLine.available)
      txtSaldoCredito.setForeground(java.awt.Color.RED);
    else
      txtSaldoCredito.setForeground(java.awt.Color.BLACK);
  }

  /**
   * Fetches catalog base prices for the product lines and writes them as basePrice, then
   * recalculates and refreshes; a server error leaves the lines unchanged.
   */
  private void recalcularPrecios()
  {
    // estos son precios del catálogo original
    Vector l = document.getProductCodes(0, false);
    Vector precios;
    try {
      precios = AppContext.CatalogService.getCatalogPrices(AppContext.Session, l);
    } catch (Exception e)
    {
      UtilI.showError(this, e); return;
    }
    // ahora aplicamos los precios a nuestro document
    Vector l2 = document.getProductLines(0, false);
    // Assumes getProductCodes and getProductLines return matching lists in the same order, so the
    // i-th price belongs to the i-th line.
    for(int i=0; i<l2.size(); i++)
      ((DocumentLine) l2.get(i)).basePrice = (BigDecimal) precios.get(i);
    document.recalculate();
    refreshTotals();
  }
    private javax.swing.JButton btnBuscarBodegaEntrada;
    private javax.swing.JButton btnSeleccionarCliente;
    private javax.swing.JButton btnBoletearDocumento;
    private javax.swing.JButton btnOpcionesAgregar;
    private javax.swing.JButton btnNuevoCliente;
    /**
     * Labelled OTRO and visible only with permission 226; step 4 needs a comment on OT payments.
     */
    private javax.swing.JButton btnOtro;
    private javax.swing.JButton browseButton;
    private javax.swing.JButton btnLimpiarCanalVenta;
    private javax.swing.JButton btnRecargo;
    /**
     * Labelled Servicio; it asks a quantity and searches services through addItemBySearch.
     */
    private javax.swing.JButton acceptButton;
    /**
     * Labelled TARJ.CRÉDITO; it adds a credit card payment through addDetail.
     */
    private javax.swing.JButton btnTarjetaCredito;
    /**
     * Labelled VALE VISTA; it adds a bank draft payment through addCardPayment.
     */
    private javax.swing.JButton btnValeVista;
    private javax.swing.JButton btnBuscarVendedor;
    private javax.swing.JPanel panelTotales;
    private javax.swing.JLabel emptyLabel;
    private javax.swing.JMenuItem itemCotizacion;
    private javax.swing.JMenuItem itemBoletaSimilar;
    private javax.swing.JMenuItem itemTextoFinal;
    private javax.swing.JMenuItem itemTextoInicial;

    /**
     * Routes buttons, menu items and the code field's Enter to handlers whose names often differ
     * from the labels; for example btnAgregar changes the emission date and addClientButton saves.
     */
    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        if (e.getSource() == btnBuscarCliente2) {
            reloadClient(e);
        } else if (e.getSource() == btnNuevoCliente) {
            selectClientFromList(e);
        } else if (e.getSource() == btnBuscarCliente) {
            chooseRateCode(e);
        } else if (e.getSource() == applyButton) {
            loadClientAddresses(e);
        } else if (e.getSource() == btnCasaMatriz) {
            clearClient(e);
        } else if (e.getSource() == btnLimpiarCliente) {
            resetSelection(e);
        } else if (e.getSource() == btnAgregar) {
            onChangeDate(e);
        } else if (e.getSource() == btnAnular) {
            setDueDate(e);
        } else if (e.getSource() == btnBuscarCondPago) {
            selectClient(e);
        } else if (e.getSource() == btnNotaVenta) {
            sinAccion(e);
        } else if (e.getSource() == addButton) {
            addProductItem(e);
        } else if (e.getSource() == acceptButton) {
            addItemBySearch(e);
        } else if (e.getSource() == btnItemLibre) {
            addManualItem(e);
        } else if (e.getSource() == btnAgregarItem) {
            agregarItemDesdeBoton(e);
        } else if (e.getSource() == addButton2) {
            addBlankItem(e);
        } else if (e.getSource() == btnDescuentoPorcentaje) {
            cargarProductoAnterior(e);
        } else if (e.getSource() == btnCheque2) {
            cargarProductoSiguiente(e);
        } else if (e.getSource() == btnRecargo) {
            addDocumentItem(e);
        } else if (e.getSource() == altPriceListButton) {
            selectAltPriceList(e);
        } else if (e.getSource() == btnAgregarPago) {
            selectPriceList(e);
        } else if (e.getSource() == btnLimpiarListaPrecios) {
            clearCustomer(e);
        } else if (e.getSource() == txtCodigo) {
            agregarProductoPorCodigo(e);
        } else if (e.getSource() == btnBuscarCanalVenta) {
            chooseSeller(e);
        } else if (e.getSource() == btnLimpiarCanalVenta) {
            clearSeller(e);
        } else if (e.getSource() == btnBuscarCentroCosto) {
            assignAgent(e);
        } else if (e.getSource() == btnBuscarConceptoContable) {
            seleccionarVendedor(e);
        } else if (e.getSource() == browseButton) {
            selectSalesman(e);
        } else if (e.getSource() == btnBuscarSucursal) {
            chooseClient(e);
        } else if (e.getSource() == btnBuscarVendedor) {
            chooseBranch(e);
        } else if (e.getSource() == addProductButton) {
            addProductLine(e);
        } else if (e.getSource() == btnModificarCantidad) {
            editQuantity(e);
        } else if (e.getSource() == btnQuitar) {
            removeSelectedLine(e);
        } else if (e.getSource() == btnQuitarTodos) {
            clearItems(e);
        } else if (e.getSource() == btnCambiarModo) {
            deleteSelected(e);
        } else if (e.getSource() == btnBuscarBodega) {
            addExtraCharge(e);
        } else if (e.getSource() == btnLimpiarBodegaEntrada) {
            quitarCliente(e);
        } else if (e.getSource() == btnBuscarBodegaEntrada) {
            seleccionarCliente(e);
        } else if (e.getSource() == btnEfectivoJusto) {
            reiniciarVenta(e);
        } else if (e.getSource() == btnAnterior) {
            addCashPaymentWithChange(e);
        } else if (e.getSource() == btnCheque) {
            addTransferPayment(e);
        } else if (e.getSource() == btnValeVista) {
            addCardPayment(e);
        } else if (e.getSource() == btnTarjetaCredito) {
            addDetail(e);
        } else if (e.getSource() == btnCliente) {
            addDebitPayment(e);
        } else if (e.getSource() == btnDocumento) {
            agregarPago(e);
        } else if (e.getSource() == btnOtro) {
            addCashPayment(e);
        } else if (e.getSource() == btnImprimirTicket) {
            verificarPagoSinTarjeta(e);
        } else if (e.getSource() == btnAgregarItemAlt) {
            completarPago(e);
        } else if (e.getSource() == addClientButton) {
            save(e);
        } else if (e.getSource() == btnCorregir) {
            changeNumber(e);
        } else if (e.getSource() == btnPagoEfectivo) {
            registrarPago(e);
        } else if (e.getSource() == addLineButton) {
            pagarConCheque(e);
        } else if (e.getSource() == btnPagoTarjetaCredito) {
            pagarConTarjetaCredito(e);
        } else if (e.getSource() == btnPagoTarjetaDebito) {
            pagarConTarjetaDebito(e);
        } else if (e.getSource() == btnPagoOtro) {
            showReference(e);
        } else if (e.getSource() == btnCambiarPago) {
            cambiarTipoPago(e);
        } else if (e.getSource() == btnGenerarOrdenDespacho) {
            createDispatchOrder(e);
        } else if (e.getSource() == btnListo) {
            guardarVenta(e);
        } else if (e.getSource() == backButton) {
            goBack(e);
        } else if (e.getSource() == btnFocoPago) {
            onAccept(e);
        } else if (e.getSource() == btnCancelar) {
            onLimpiar(e);
        } else if (e.getSource() == itemCotizacion) {
            onBuscarCotizacion(e);
        } else if (e.getSource() == itemOrdenTrabajo) {
            anularVenta(e);
        } else if (e.getSource() == itemNotaVenta) {
            onSeleccionarNotas(e);
        } else if (e.getSource() == itemBoletaSimilar) {
            loadDocument(e);
        } else if (e.getSource() == itemBoletaRehacer) {
            rebuildDocument(e);
        } else if (e.getSource() == itemTextoInicial) {
            editStartText(e);
        } else if (e.getSource() == itemTextoFinal) {
            editEndText(e);
        } else if (e.getSource() == itemAgregarProductoComprado) {
            seleccionarItemDetalle(e);
        } else if (e.getSource() == itemAgregarDevolucion) {
            agregarItemLibre(e);
        } else if (e.getSource() == itemMoverAbajo) {
            moverItemArriba(e); // its body moves the line toward the end, and moverItemAbajo toward the start
        } else if (e.getSource() == itemMoverArriba) {
            moverItemAbajo(e);
        }
    }

    @Override
    public void componentHidden(java.awt.event.ComponentEvent e) {
    }

    /**
     * Only moves of the dialog itself reposition the companion dialogs.
     */
    @Override
    public void componentMoved(java.awt.event.ComponentEvent e) {
        if (e.getSource() == this) {
            reposicionarVentanas(e);
        }
    }

    @Override
    public void componentResized(java.awt.event.ComponentEvent e) {
    }

    @Override
    public void componentShown(java.awt.event.ComponentEvent e) {
    }

    /**
     * The payment-condition confirmation and the no-codes box are the two checkboxes registered
     * with this listener.
     */
    @Override
    public void itemStateChanged(java.awt.event.ItemEvent e) {
        if (e.getSource() == chkCondPagoOpcion) {
            enfocarCodigoProducto(e);
        } else if (e.getSource() == cashCheck) {
            onDetailsToggled(e);
        }
    }

    /**
     * Delete on the item table removes a line, Delete on the payments table removes a payment, and
     * F1 in the comment field opens the templates.
     */
    @Override
    public void keyPressed(java.awt.event.KeyEvent e) {
        if (e.getSource() == txtComentario) {
            buscarVendedorPorTecla(e);
        } else if (e.getSource() == tablaDetalles) {
            onDeleteKey(e);
        } else if (e.getSource() == tablaPagos) {
            removeItemOnKey(e);
        }
    }

    @Override
    public void keyReleased(java.awt.event.KeyEvent e) {
    }

    @Override
    public void keyTyped(java.awt.event.KeyEvent e) {
    }

    /**
     * Double clicks edit lines in the item and stock tables; clicks on act. and on the red link
     * reload the credit and explain the interrupted save.
     */
    @Override
    public void mouseClicked(java.awt.event.MouseEvent e) {
        if (e.getSource() == panelTotales) {
            alternarPanelDetalle(e);
        } else if (e.getSource() == lblActualizarSaldo) {
            refreshStock(e);
        } else if (e.getSource() == tablaDetalles) {
            editOnDoubleClick(e);
        } else if (e.getSource() == tablaSalidas) {
            editLineOnDoubleClick(e);
        } else if (e.getSource() == changeLabel) {
            mostrarErrorConexion(e);
        }
    }

    @Override
    public void mouseEntered(java.awt.event.MouseEvent e) {
    }

    @Override
    public void mouseExited(java.awt.event.MouseEvent e) {
    }

    /**
     * The two "..." buttons open their menus on press, through the mouse listener.
     */
    @Override
    public void mousePressed(java.awt.event.MouseEvent e) {
        if (e.getSource() == btnBoletearDocumento) {
            mostrarMenu(e);
        } else if (e.getSource() == btnOpcionesAgregar) {
            showPopup(e);
        }
    }

    @Override
    public void mouseReleased(java.awt.event.MouseEvent e) {
    }

    @Override
    public void mouseDragged(java.awt.event.MouseEvent e) {
    }

    /**
     * Tooltips over the item table follow the mouse.
     */
    @Override
    public void mouseMoved(java.awt.event.MouseEvent e) {
        if (e.getSource() == tablaDetalles) {
            mostrarTooltipItem(e);
        }
    }

    @Override
    public void windowActivated(java.awt.event.WindowEvent e) {
    }

    @Override
    public void windowClosed(java.awt.event.WindowEvent e) {
    }

    /**
     * With closing set to do nothing, closing goes through cerrarVentana, which may refuse.
     */
    @Override
    public void windowClosing(java.awt.event.WindowEvent e) {
        if (e.getSource() == this) {
            cerrarVentana(e);
        }
    }

    @Override
    public void windowDeactivated(java.awt.event.WindowEvent e) {
    }

    @Override
    public void windowDeiconified(java.awt.event.WindowEvent e) {
    }

    @Override
    public void windowIconified(java.awt.event.WindowEvent e) {
    }

    @Override
    public void windowOpened(java.awt.event.WindowEvent e) {
    }

    /**
     * Despite the name, picks the payment condition: its branch is loaded, the condition applied
     * to the document, the due date recomputed from its days and the confirmation ticked.
     */
    private void selectClient(java.awt.event.ActionEvent e) {
        PaymentTermSearchDialog termDialog = new PaymentTermSearchDialog(this, true);
        if (termDialog.getResult() == null) {
            return;
        }
        facturacion.ent.PaymentCondition term = (facturacion.ent.PaymentCondition) termDialog.getResult();

        facturacion.ent.Branch newBranch;
        try {
            newBranch = facturacion.app.AppContext.CatalogService.getBranch(facturacion.app.AppContext.Session, term.branchId);
        } catch (Exception error) {
            reutil.UtilI.showError(this, error);
            return;
        }
        document.setPaymentCondition(term, newBranch);
        txtCondPago.setText(term.name);

        applyDate(document.paymentDays);
        chkCondPagoOpcion.setSelected(true);

        if (customerPanel.isVisible()) {
            txtCodigo.requestFocus();
        }
    }

    /**
     * Delete on the payments table removes that payment; rows and payments share indexes.
     */
    private void removeItemOnKey(java.awt.event.KeyEvent e) {
        if (e.getKeyCode() != java.awt.event.KeyEvent.VK_DELETE) {
            return;
        }
        int selectedRow = tablaPagos.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        payments.remove(selectedRow);
        refreshPayments();
        refreshControls();
    }

    /**
     * OTRO: adds a payment of the other type, prefilled with the total when it is the first.
     */
    private void addCashPayment(java.awt.event.ActionEvent e) {
        AmountInputDialog amountDialog;
        if (payments.size() == 0) {
            amountDialog = new AmountInputDialog(this, true, document.totals.total);
        } else {
            amountDialog = new AmountInputDialog(this);
        }

        if (amountDialog.getMonto() == null) {
            return;
        }

        facturacion.ent.Payment payment = new facturacion.ent.Payment();
        payment.setOther(amountDialog.getMonto());
        payments.add(payment);

        refreshPayments();
        refreshControls();
    }

    /**
     * VALE VISTA: adds a bank draft payment.
     */
    private void addCardPayment(java.awt.event.ActionEvent e) {
        BankDraftDialog draftDialog = new BankDraftDialog(this, true);
        if (draftDialog.getResult() == null) {
            return;
        }

        facturacion.ent.PaymentDetail paymentDetail = draftDialog.getResult();
        facturacion.ent.Payment payment = new facturacion.ent.Payment();
        payment.setBankDraft(paymentDetail);
        payments.add(payment);

        refreshPayments();
        refreshControls();
    }

    /**
     * CHEQUE: opens the cheque dialog with the total and adds the cheque.
     */
    private void addTransferPayment(java.awt.event.ActionEvent e) {
        ChequeDialog chequeDialog = new ChequeDialog(this, true, document.totals.total);
        if (chequeDialog.getCheque() == null) {
            return;
        }

        facturacion.ent.PaymentDetail paymentDetail = chequeDialog.getCheque();
        facturacion.ent.Payment payment = new facturacion.ent.Payment();
        payment.setCheque(paymentDetail);
        payments.add(payment);

        refreshPayments();
        refreshControls();
    }

    /**
     * EFECTIVO: replaces the first cash payment with the amount entered. Example: total 8500 and
     * 10000 entered give change 10000 and a payment of 8500, and refreshPayments shows 1.500 back
     * when this is the only payment. An amount at or below the total clears the change.
     */
    private void addCashPaymentWithChange(java.awt.event.ActionEvent e) {
        AmountInputDialog amountDialog;
        if (payments.size() == 0) {
            amountDialog = new AmountInputDialog(this, true, document.totals.total);
        } else {
            amountDialog = new AmountInputDialog(this);
        }

        if (amountDialog.getMonto() == null) {
            return;
        }

        BigDecimal amount = amountDialog.getMonto();
        for (int i = 0; i < payments.size(); i++) {
            if (((facturacion.ent.Payment) payments.get(i)).typeCode.equals("EF")) {
                payments.remove(i);
                break;
            }
        }

        // Whatever exceeds the document total is kept as change; the payment itself is capped at the total.
        if (amount.compareTo(document.totals.total) > 0) {
            change = amount;
            amount = document.totals.total;
        } else {
            change = java.math.BigDecimal.ZERO;
        }

        facturacion.ent.Payment payment = new facturacion.ent.Payment();
        payment.setCash(amount);
        payments.add(payment);

        refreshPayments();
        refreshControls();
    }

    /**
     * The x next to the client buttons: loads client id -1; when no balance comes back,
     * loadDocumentById clears the client fields.
     */
    private void resetSelection(java.awt.event.ActionEvent e) {
        loadDocument(-1);
    }

    /**
     * Picks the due date directly; it is stored as days after emission. Example: emission on the
     * 1st and due on the 15th give 14 days; a due date before emission is refused.
     */
    private void setDueDate(java.awt.event.ActionEvent e) {
        reutil.VObtFecha dateDialog;
        dateDialog = new reutil.VObtFecha(this, true, document.dueDate);
        if (dateDialog.get() == null) {
            return;
        }

        int index = reutil.UtilFechas.getDiasDif(dateDialog.get(), document.date);

        if (index < 0) {
            reutil.UtilI.showWarning(this, "La fecha de vencimiento no puede ser anterior a la de emisi\u00f3n");
            return;
        }

        applyDate(index);

        if (customerPanel.isVisible()) {
            txtCodigo.requestFocus();
        }
    }

    private void clearItems(java.awt.event.ActionEvent e) {
        while (cart.copyUpdates().size() != 0) {
            cart.removeGroup(0);
        }
        refreshItemTable();
        refreshControls();
    }

    /**
     * Modificar Cantidad: the table row is mapped to its group, whose quantity is asked for and
     * set.
     */
    private void editQuantity(java.awt.event.ActionEvent e) {
        int selectedRow = tablaSalidas.getSelectedRow();
        int i = cart.groupIndexOf(selectedRow);
        java.math.BigDecimal amount = reutil.UtilI.askDecimal(this, "Cantidad?", cart.getGroup(i).quantity, 0L, false, facturacion.ent.DocumentTypes.QUANTITY_DECIMALS);
        if (amount == null) {
            return;
        }
        try {
            cart.setItemQuantity(i, amount);
        } catch (Exception error) {
            reutil.UtilI.showError(this, error);
            return;
        }
        refreshItemTable();
    }

    /**
     * Quitar: removes the group at the selected row.
     */
    private void removeSelectedLine(java.awt.event.ActionEvent e) {
        int selectedRow = tablaSalidas.getSelectedRow();
        cart.removeGroup(selectedRow);
        refreshItemTable();
        refreshControls();
    }

    /**
     * Agregar on the stock tab: asks a quantity and a product and adds them to the cart, not to
     * the document lines.
     */
    private void addProductLine(java.awt.event.ActionEvent e) {
        java.math.BigDecimal amount = reutil.UtilI.askDecimal(this, "Cantidad", "1", 0L, false, facturacion.ent.DocumentTypes.QUANTITY_DECIMALS);
        if (amount == null) {
            return;
        }
        ProductSearchDialog productDialog = new ProductSearchDialog(this, true, true, -1);
        if (productDialog.getSelectedProduct() == null) {
            return;
        }
        facturacion.ent.Product2 product = productDialog.getSelectedProduct();
        try {
            cart.addItem(amount, product);
        } catch (Exception error) {
            reutil.UtilI.showError(this, error);
            return;
        }
        refreshItemTable();
    }

    /**
     * Despite the name, changes the cart's warehouse from "Usar otra bodega".
     */
    private void addExtraCharge(java.awt.event.ActionEvent e) {
        WarehouseSelectDialog warehouseDialog = new WarehouseSelectDialog(this, true);
        if (warehouseDialog.getResult() == null) {
            return;
        }
        facturacion.ent.Warehouse warehouse = (facturacion.ent.Warehouse) warehouseDialog.getResult();
        try {
            cart.changeWarehouse(warehouse.id);
        } catch (Exception error) {
            reutil.UtilI.showError(this, error);
            return;
        }
        refreshItemTable();
        refreshControls();
    }

    /**
     * Double click on a stock row opens StockOutDialog for that row, only while the warehouse
     * panel is visible.
     */
    private void editLineOnDoubleClick(java.awt.event.MouseEvent e) {
        if (e.getClickCount() != 2) {
            return;
        }
        if (!panelBodegas.isVisible()) {
            return;
        }
        int selectedRow = tablaSalidas.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        StockOutDialog stockDialog = new StockOutDialog(this, true, cart, selectedRow);
        if (!stockDialog.isAccepted()) {
            return;
        }
        refreshItemTable();
    }

    /**
     * Rebuilds the stock update table from the cart and shows the insufficient-stock label while
     * unassigned updates remain; does nothing without a cart.
     */
    private void refreshItemTable() {
        if (cart == null) {
            return;
        }
        reutil.Informe report = cart.buildUpdateTable();
        int[] widths = {14, 50, 20, 16};
        reutil.UtilI.fillTable(tablaSalidas, widths, report);

        emptyLabel.setVisible(cart.getUnassignedUpdates().size() != 0);
    }

    /**
     * The id of the chosen record becomes document.periodId, and the field shows the record's
     * toString.
     */
    private void selectSalesman(java.awt.event.ActionEvent e) {
        // Runs for the "..." next to Período Contable; the choice also survives resetForm.
        AccountingPeriodPicker periodDialog = new AccountingPeriodPicker(this, true);
        if (periodDialog.getSelected() == null) {
            return;
        }

        currentCatalog = (facturacion.ent.AccountingPeriod) periodDialog.getSelected();
        document.periodId = currentCatalog.id;
        txtPeriodoContable.setText("" + currentCatalog);
    }

    /**
     * Ítem libre: asks a quantity and opens the line editor for a line with no product.
     */
    private void addManualItem(java.awt.event.ActionEvent e) {
        java.math.BigDecimal amount = reutil.UtilI.askDecimal(this, "Cantidad", "1", 0L, false, facturacion.ent.DocumentTypes.QUANTITY_DECIMALS);
        if (amount == null) {
            return;
        }

        addCustomItem((String) null, amount);
    }

    /**
     * Drops the partial price list; prices of lines already added are not recomputed.
     */
    private void clearCustomer(java.awt.event.ActionEvent e) {
        client2 = null;
        txtListaPreciosParcial.setText("");
        updateTaxCheckbox();
        refreshControls();
    }

    /**
     * Picks a secondary list as the partial list; existing lines keep their prices.
     */
    private void selectPriceList(java.awt.event.ActionEvent e) {
        PriceListDialog priceDialog = new PriceListDialog(this, true, facturacion.ent.PriceList.TYPE_SECONDARY, false);
        if (priceDialog.getResult() == null) {
            return;
        }
        client2 = (facturacion.ent.PriceList) priceDialog.getResult();
        txtListaPreciosParcial.setText(client2.name);
        updateTaxCheckbox();
        refreshControls();
    }

    /**
     * Picks the global list and, if confirmed, reprices each line that has a product: it takes the
     * lookup's unit price and discount and loses its extra discount, and a missing price leaves
     * the line. A failure recalculates with the lines changed so far and stops.
     */
    private void selectAltPriceList(java.awt.event.ActionEvent e) {
        PriceListDialog priceDialog = new PriceListDialog(this, true, facturacion.ent.PriceList.TYPE_PRIMARY, false);
        if (priceDialog.getResult() == null) {
            return;
        }
        caja = (facturacion.ent.PriceList) priceDialog.getResult();
        txtListaPreciosGlobal.setText(caja.name);
        updateTaxCheckbox();

        if (reutil.UtilI.confirm(this, "Desea actualizar los precios seg\u00fan esta lista? (" + caja.name + ")")) {
            try {
                for (int i = 0; i < document.getLines().size(); i++) {
                    facturacion.ent.DocumentLine line = (facturacion.ent.DocumentLine) document.getLines().get(i);
                    if (line.productId == 0) {
                        continue;
                    }

                    facturacion.ent.Price price = facturacion.app.AppContext.DataAccess.getPrice(facturacion.app.AppContext.Session, document.companyId, document.clientId, line.productId, caja.id, client2 != null ? client2.id : -1, document.currencyId, line.quantity, applyTaxBox.isSelected());
                    if (price != null) {
                        line.unitPrice = price.unitPrice;
                        line.discount = price.discount;
                        line.extraDiscount = BigDecimal.ZERO;
                    }
                }
            } catch (Exception error) {
                document.recalculate();
                reutil.UtilI.showError(this, error);
                return;
            }

            document.recalculate();
            refreshTotals();
        }
        refreshControls();
    }

    /**
     * Servicio: asks a quantity, then a service, and adds it through insertLine.
     */
    private void addItemBySearch(java.awt.event.ActionEvent e) {
        java.math.BigDecimal amount = reutil.UtilI.askDecimal(this, "Cantidad", "1", 0L, false, facturacion.ent.DocumentTypes.QUANTITY_DECIMALS);
        if (amount == null) {
            return;
        }
        facturacion.ent.Product2 product = null;
        if (product == null) {
            ServiceSearchDialog serviceDialog = new ServiceSearchDialog(this, true);
            if (serviceDialog.getResult() == null) {
                return;
            }
            product = serviceDialog.getResult();
        }
        insertLine(product, amount);
    }

    /**
     * Adds a line through DocumentLineDialog. With U.P. ticked the client's last price comes
     * first: row 0 column 0 is the unit price and column 1 the last price when it isn't text. A
     * price still at zero falls back to the price lists without PsC weighting. Exempt documents
     * strip the tax.
     */
    private void insertLine(facturacion.ent.Product2 product, java.math.BigDecimal quantity) {
        facturacion.ent.DocumentLine line = new facturacion.ent.DocumentLine();
        // Numbered after document.lineItems.
        line.lineNumber = document.lineItems.size() + 1;
        line.quantity = quantity;
        line.productCode = product.code;
        line.productId = product.id;
        line.unit = product.unit.name;
        line.description = product.name;
        line.tax = line.taxes = new facturacion.ent.Impuesto(product.taxes);

        if (facturacion.ent.DocumentTypes.isExempt(document.documentType)) {
            line.taxes.removeTax();
        }

        if (chkExento.isSelected()) {
            reutil.Informe details;
            try {
                details = facturacion.app.AppContext.DataAccess.getClientProductPrices(facturacion.app.AppContext.Session, client.id, product.id, document.currencyId);
            } catch (Exception error) {
                reutil.UtilI.showError(this, error);
                return;
            }

            if (details.size() != 0) {
                line.unitPrice = (java.math.BigDecimal) details.get(0, 0);
                if (!(details.get(0, 1) instanceof String)) {
                    line.lastPrice = (java.math.BigDecimal) details.get(0, 1);
                }
            }
        }

        if (line.unitPrice.compareTo(java.math.BigDecimal.ZERO) == 0) {
            int index = -1;
            facturacion.ent.Price price;

            if (client2 != null) {
                index = client2.id;
            }

            try {
                price = facturacion.app.AppContext.DataAccess.getPrice(facturacion.app.AppContext.Session, facturacion.ent.DocumentTypes.defaultBranch.id, document.clientId, product.id, caja.id, index, document.currencyId, line.quantity, false);
            } catch (Exception error) {
                reutil.UtilI.showError(this, error);
                return;
            }
            line.applyPrice(price);
        }

        DocumentLineDialog lineDialog = new DocumentLineDialog(this, true, line, document, editMode);
        if (lineDialog.getResult() == null) {
            return;
        }
        facturacion.ent.DocumentLine edited = (facturacion.ent.DocumentLine) lineDialog.getResult();

        document.addLine(edited);
        refreshTotals();

        reutil.UtilI.scrollToEnd(scrollDetalles);
        refreshControls();
    }

    /**
     * Package-visible; fills tablaExistencias with the stock table the cart builds for the
     * selected stock row.
     */
    final void refreshDetailTable() {
        int selectedRow = tablaSalidas.getSelectedRow();
        reutil.Informe report;

        try {
            report = cart.buildStockTable(selectedRow);
        } catch (Exception error) {
            reutil.UtilI.showError(this, error);
            return;
        }
        int[] widths = {60, 40};
        reutil.UtilI.fillTable(tablaExistencias, widths, report);
        refreshControls();
    }

    /**
     * Example: a global list with taxIncluded 1 and no partial list ticks PsC; a partial list with
     * 0 unticks it.
     */
    private void updateTaxCheckbox() {
        applyTaxBox.setSelected(caja.taxIncluded == 1 && (client2 == null || client2.taxIncluded == 1));
    }




    /**
     * Labelled Cambiar Modo on the stock tab; enabled with permission 530 or 532.
     */
    private JButton btnCambiarModo;
    private javax.swing.ButtonGroup grupoModalidad;
    private javax.swing.ButtonGroup grupoAuxiliar;
    private JLabel lblAgregar;
    private JLabel lblExistencias;
    private JLabel lblSimboloTotalEfectivo;
    private JLabel lblSimboloTotalOtrasFormas;
    private JLabel lblGlobal;
    private JLabel lblSimboloTotal;
    private JLabel lblAgregarPago;
    private JLabel lblPagos;
    private JLabel lblPagaCon;
    private JLabel lblSalidasBodega;
    private JLabel lblSimboloCosto;
    private JLabel lblSuVuelto;
    private JLabel lblSimboloPagaCon;
    private JLabel lblSimboloVuelto;
    private JLabel lblPasoGuardar;
    private JLabel lblEspacio;
    private JLabel lblPasoImprimir;
    private JLabel lblNombre;
    private JLabel lblBodegaEntrada;
    private JLabel lblCodigo;
    private JLabel lblBoletearDocumento;
    private JLabel lblProducto;
    private JLabel lblObservaciones;
    private JLabel lblDispEnviados;
    private JLabel lblDispRetirados;
    private JLabel lblSaldoCredito;
    private JLabel lblTotal;
    private JLabel lblDispensadores;
    private JLabel lblArriendoFijo;
    private JLabel lblComodato;
    private JLabel lblComentario;
    private JLabel lblRetMalos;
    private JLabel lblRetBuenos;
    private JLabel lblBotellones;
    private JLabel lblVencimiento;
    private JLabel lblPaso2Direccion;
    private JLabel lblSubtotal;
    private JPanel panelAgregarProducto;
    private JPanel panelDetalles;
    private JPanel panelBoletear;
    private JPanel panelDispensadores;
    private JPanel panelPagoGuardado;
    private JPanel panelBotellones;
    private JPanel panelSuVuelto;
    private JPanel panelActualizacionStock;
    private JPanel panelDatosCliente;
    private JPanel panelImpresion;
    private JPanel panelDireccion;
    private JPanel panelClienteSeleccionado;
    private JScrollPane scrollSalidas;
    private JScrollPane scrollPagos;
    private JScrollPane scrollObservaciones;
    private JScrollPane scrollExistencias;
    private JPopupMenu.Separator separadorMenu1;
    private JPopupMenu.Separator separadorMenu2;
    private JLabel lblAtencion;
    private JLabel lblPeriodoContable;
    private JLabel lblSucursal;
    private JLabel lblCanalVenta;
    private JLabel lblCentroCosto;
    private JLabel lblConceptoContable;
    private JLabel lblComuna;
    private JLabel lblCotizacion;
    private JLabel lblDescuentoGlobal;
    private JLabel lblDespachoA;
    private JLabel lblDireccion;
    private JLabel lblFonos;
    private JLabel lblCondPago;
    private JLabel lblPaso3Modalidad;
    private JLabel lblParcial;
    private JLabel lblUsarOtraBodega;
    private JLabel lblOrdenCompra;
    private JLabel lblRedistribuir;
    private JLabel lblVendedor;
    private JPanel panelAtencion;
    private JPanel panelCanalVenta;
    private JPanel panelCentroCosto;
    private JPanel panelConceptoContable;

    private javax.swing.JPanel panelPrincipal;
    private javax.swing.JTabbedPane tabsPrincipal;
    private javax.swing.JTextField txtRut;
    private javax.swing.JTextField txtNombreCorto;
    private javax.swing.JTextArea txtObservaciones;
    private javax.swing.JTextField txtDireccion;
    private javax.swing.JTextField txtComuna;
    private javax.swing.JTextField txtFono1;
    private javax.swing.JTextField txtFono2;
    private javax.swing.JRadioButton rbBoletaConIva;
    private javax.swing.JRadioButton rbBoletaExenta;
    private javax.swing.JRadioButton rbBoletaConIvaElectronica;
    private javax.swing.JRadioButton rbBoletaExentaElectronica;
    private javax.swing.JRadioButton rbBoletaConIvaTarjeta;
    private javax.swing.JPanel panelDatosBoleta;
    private javax.swing.JPanel panelFechaEmision;
    private javax.swing.JTextField txtEmision;
    private javax.swing.JTextField txtVencimiento;
    private javax.swing.JTextField txtCondPago;
    private javax.swing.JPanel panelListaPrecios;
    private javax.swing.JTextField txtListaPreciosGlobal;
    private javax.swing.JTextField txtListaPreciosParcial;
    private javax.swing.JTextField txtSubtotal;
    private javax.swing.JTextField txtDescuentoGlobal;
    private javax.swing.JTextField txtRecargoGlobal;
    private javax.swing.JTextField txtTotal;
    private javax.swing.JTextField txtCostoNeto;
    private javax.swing.JTabbedPane tabsDetalle;
    private javax.swing.JScrollPane scrollDetalles;
    private javax.swing.JTable tablaDetalles;
    private javax.swing.JTextField txtCodigo;
    private javax.swing.JTextField txtBotRetMalos;
    private javax.swing.JTextField txtBotRetBuenos;
    private javax.swing.JTextField txtBotEnviados;
    private javax.swing.JPanel panelMasDatosTab;
    private javax.swing.JTextField txtAtencion;
    private javax.swing.JTextField txtCanalVenta;
    private javax.swing.JTextField txtCentroCosto;
    private javax.swing.JPanel panelCotizacion;
    private javax.swing.JTextField txtCotizacion;
    private javax.swing.JPanel panelDespacho;
    private javax.swing.JTextField txtDespachoA;
    private javax.swing.JPanel panelOrdenCompra;
    private javax.swing.JPanel panelPeriodoContable;
    private javax.swing.JTextField txtPeriodoContable;
    private javax.swing.JPanel panelSucursal;
    private javax.swing.JTextField txtSucursal;
    private javax.swing.JPanel panelVendedor;
    private javax.swing.JTextField txtVendedor;
    private javax.swing.JTable tablaSalidas;
    private javax.swing.JTable tablaExistencias;
    private javax.swing.JPanel panelBodegas;
    private javax.swing.JPanel panelOtraBodega;
    private javax.swing.JTextField txtTotalEfectivo;
    private javax.swing.JTextField txtTotalOtrasFormas;
    private javax.swing.JTextField txtTotalAPagar;
    /**
     * Package-visible, as is txtComentarioPago; init registers listeners on both that are built
     * with this dialog.
     */
    javax.swing.JTable tablaPagos;
    javax.swing.JTextField txtComentarioPago;
    private javax.swing.JPanel panelVuelto;
    private javax.swing.JTextField txtPagaCon;
    private javax.swing.JTextField txtVuelto;
    private javax.swing.JTextField txtNumeroBoleta;
    private javax.swing.JPanel panelRegistrarPago;
    private javax.swing.JPanel panelSonMonto;
    private javax.swing.JTextField txtCasoPruebas;
    private javax.swing.JPanel panelPreview;
    private javax.swing.JPanel panelPreviewElectronica;

    /**
     * Builds the layout with fixed positions and registers this dialog as listener on the
     * interactive components. The tabs are added in step order: Datos Cliente 0, Datos Boleta 1,
     * Más Datos 2, Actualización de Stock 3, Pago 4, Impresión 5, matching the six-tab loop in
     * refreshControls.
     */
    private void initComponents() {
        grupoAuxiliar = new javax.swing.ButtonGroup();
        grupoModalidad = new javax.swing.ButtonGroup();
        menuAgregar = new javax.swing.JPopupMenu();
        itemCotizacion = new javax.swing.JMenuItem();
        itemOrdenTrabajo = new javax.swing.JMenuItem();
        itemNotaVenta = new javax.swing.JMenuItem();
        itemBoletaSimilar = new javax.swing.JMenuItem();
        itemBoletaRehacer = new javax.swing.JMenuItem();
        menuDetalle = new javax.swing.JPopupMenu();
        itemTextoInicial = new javax.swing.JMenuItem();
        itemTextoFinal = new javax.swing.JMenuItem();
        separadorMenu1 = new javax.swing.JPopupMenu.Separator();
        itemAgregarProductoComprado = new javax.swing.JMenuItem();
        itemAgregarDevolucion = new javax.swing.JMenuItem();
        separadorMenu2 = new javax.swing.JPopupMenu.Separator();
        itemMoverAbajo = new javax.swing.JMenuItem();
        itemMoverArriba = new javax.swing.JMenuItem();
        panelPrincipal = new javax.swing.JPanel();
        tabsPrincipal = new javax.swing.JTabbedPane();
        panelDatosCliente = new javax.swing.JPanel();
        panelClienteSeleccionado = new javax.swing.JPanel();
        txtRut = new javax.swing.JTextField();
        txtNombre = new javax.swing.JTextField();
        lblRut = new javax.swing.JLabel();
        lblNombre = new javax.swing.JLabel();
        lblObservaciones = new javax.swing.JLabel();
        lblNombreCorto = new javax.swing.JLabel();
        txtNombreCorto = new javax.swing.JTextField();
        scrollObservaciones = new javax.swing.JScrollPane();
        txtObservaciones = new javax.swing.JTextArea();
        btnBuscarCliente2 = new javax.swing.JButton();
        lblPaso1Cliente = new javax.swing.JLabel();
        btnNuevoCliente = new javax.swing.JButton();
        btnBuscarCliente = new javax.swing.JButton();
        panelDireccion = new javax.swing.JPanel();
        lblDireccion = new javax.swing.JLabel();
        txtDireccion = new javax.swing.JTextField();
        txtComuna = new javax.swing.JTextField();
        lblComuna = new javax.swing.JLabel();
        lblFonos = new javax.swing.JLabel();
        txtFono1 = new javax.swing.JTextField();
        txtFono2 = new javax.swing.JTextField();
        lblFlechaSucursal = new javax.swing.JLabel();
        applyButton = new javax.swing.JButton();
        btnCasaMatriz = new javax.swing.JButton();
        errorLabel = new javax.swing.JLabel();
        chargeCheck = new javax.swing.JCheckBox();
        lblPaso2Direccion = new javax.swing.JLabel();
        lblPaso3Modalidad = new javax.swing.JLabel();
        rbBoletaConIva = new javax.swing.JRadioButton();
        rbBoletaExenta = new javax.swing.JRadioButton();
        btnLimpiarCliente = new javax.swing.JButton();
        panelBoletear = new javax.swing.JPanel();
        lblBoletearDocumento = new javax.swing.JLabel();
        btnBoletearDocumento = new javax.swing.JButton();
        rbBoletaConIvaElectronica = new javax.swing.JRadioButton();
        rbBoletaExentaElectronica = new javax.swing.JRadioButton();
        rbBoletaConIvaTarjeta = new javax.swing.JRadioButton();
        panelDatosBoleta = new javax.swing.JPanel();
        panelFechaEmision = new javax.swing.JPanel();
        lblEmision = new javax.swing.JLabel();
        txtEmision = new javax.swing.JTextField();
        btnAgregar = new javax.swing.JButton();
        btnAnular = new javax.swing.JButton();
        txtVencimiento = new javax.swing.JTextField();
        lblVencimiento = new javax.swing.JLabel();
        lblCondPago = new javax.swing.JLabel();
        txtCondPago = new javax.swing.JTextField();
        btnBuscarCondPago = new javax.swing.JButton();
        chkCondPagoOpcion = new javax.swing.JCheckBox();
        chkEmisionOpcion = new javax.swing.JCheckBox();
        panelAgregarItems = new javax.swing.JPanel();
        lblAgregar = new javax.swing.JLabel();
        btnNotaVenta = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        acceptButton = new javax.swing.JButton();
        btnItemLibre = new javax.swing.JButton();
        btnAgregarItem = new javax.swing.JButton();
        addButton2 = new javax.swing.JButton();
        btnDescuentoPorcentaje = new javax.swing.JButton();
        btnCheque2 = new javax.swing.JButton();
        btnRecargo = new javax.swing.JButton();
        btnOpcionesAgregar = new javax.swing.JButton();
        panelListaPrecios = new javax.swing.JPanel();
        lblGlobal = new javax.swing.JLabel();
        txtListaPreciosGlobal = new javax.swing.JTextField();
        altPriceListButton = new javax.swing.JButton();
        btnAgregarPago = new javax.swing.JButton();
        txtListaPreciosParcial = new javax.swing.JTextField();
        lblParcial = new javax.swing.JLabel();
        btnLimpiarListaPrecios = new javax.swing.JButton();
        applyTaxBox = new javax.swing.JCheckBox();
        chkExento = new javax.swing.JCheckBox();
        lblComentario = new javax.swing.JLabel();
        txtComentario = new javax.swing.JTextField();
        panelTotales = new javax.swing.JPanel();
        lblSubtotal = new javax.swing.JLabel();
        txtSubtotal = new javax.swing.JTextField();
        lblDescuentoGlobal = new javax.swing.JLabel();
        txtDescuentoGlobal = new javax.swing.JTextField();
        txtRecargoGlobal = new javax.swing.JTextField();
        lblRecargoGlobal = new javax.swing.JLabel();
        lblTotal = new javax.swing.JLabel();
        txtTotal = new javax.swing.JTextField();
        lblSaldoCredito = new javax.swing.JLabel();
        txtSaldoCredito = new javax.swing.JTextField();
        lblActualizarSaldo = new javax.swing.JLabel();
        panelCostoNeto = new javax.swing.JPanel();
        lblSimboloCosto = new javax.swing.JLabel();
        txtCostoNeto = new javax.swing.JTextField();
        lblPorcentajeCosto = new javax.swing.JLabel();
        tabsDetalle = new javax.swing.JTabbedPane();
        panelDetalles = new javax.swing.JPanel();
        scrollDetalles = new javax.swing.JScrollPane();
        tablaDetalles = new javax.swing.JTable();
        customerPanel = new javax.swing.JPanel();
        lblCodigo = new javax.swing.JLabel();
        txtCodigo = new javax.swing.JTextField();
        panelBotellonesDispensadores = new javax.swing.JPanel();
        panelDispensadores = new javax.swing.JPanel();
        txtDispRetiradosVariable = new javax.swing.JTextField();
        txtDispEnviadosVariable = new javax.swing.JTextField();
        txtDispEnviadosComodato = new javax.swing.JTextField();
        txtDispRetiradosComodato = new javax.swing.JTextField();
        txtDispRetiradosFijo = new javax.swing.JTextField();
        txtDispEnviadosFijo = new javax.swing.JTextField();
        lblDispEnviados = new javax.swing.JLabel();
        lblDispRetirados = new javax.swing.JLabel();
        lblDispensadores = new javax.swing.JLabel();
        lblArriendoFijo = new javax.swing.JLabel();
        lblArriendoVariable = new javax.swing.JLabel();
        lblComodato = new javax.swing.JLabel();
        panelBotellones = new javax.swing.JPanel();
        txtBotRetMalos = new javax.swing.JTextField();
        lblRetMalos = new javax.swing.JLabel();
        lblRetBuenos = new javax.swing.JLabel();
        txtBotRetBuenos = new javax.swing.JTextField();
        txtBotEnviados = new javax.swing.JTextField();
        lblBotellonesEnviados = new javax.swing.JLabel();
        lblBotellones = new javax.swing.JLabel();
        panelMasDatosTab = new javax.swing.JPanel();
        panelMasDatos = new javax.swing.JPanel();
        panelAtencion = new javax.swing.JPanel();
        lblAtencion = new javax.swing.JLabel();
        txtAtencion = new javax.swing.JTextField();
        panelCanalVenta = new javax.swing.JPanel();
        lblCanalVenta = new javax.swing.JLabel();
        txtCanalVenta = new javax.swing.JTextField();
        btnBuscarCanalVenta = new javax.swing.JButton();
        channelConfirm = new javax.swing.JCheckBox();
        btnLimpiarCanalVenta = new javax.swing.JButton();
        panelCentroCosto = new javax.swing.JPanel();
        lblCentroCosto = new javax.swing.JLabel();
        txtCentroCosto = new javax.swing.JTextField();
        btnBuscarCentroCosto = new javax.swing.JButton();
        panelConceptoContable = new javax.swing.JPanel();
        lblConceptoContable = new javax.swing.JLabel();
        txtConceptoContable = new javax.swing.JTextField();
        btnBuscarConceptoContable = new javax.swing.JButton();
        panelCotizacion = new javax.swing.JPanel();
        lblCotizacion = new javax.swing.JLabel();
        txtCotizacion = new javax.swing.JTextField();
        panelDespacho = new javax.swing.JPanel();
        lblDespachoA = new javax.swing.JLabel();
        txtDespachoA = new javax.swing.JTextField();
        panelOrdenCompra = new javax.swing.JPanel();
        lblOrdenCompra = new javax.swing.JLabel();
        txtOrdenCompra = new javax.swing.JTextField();
        panelPeriodoContable = new javax.swing.JPanel();
        lblPeriodoContable = new javax.swing.JLabel();
        txtPeriodoContable = new javax.swing.JTextField();
        browseButton = new javax.swing.JButton();
        panelSucursal = new javax.swing.JPanel();
        lblSucursal = new javax.swing.JLabel();
        txtSucursal = new javax.swing.JTextField();
        btnBuscarSucursal = new javax.swing.JButton();
        panelVendedor = new javax.swing.JPanel();
        lblVendedor = new javax.swing.JLabel();
        txtVendedor = new javax.swing.JTextField();
        btnBuscarVendedor = new javax.swing.JButton();
        panelActualizacionStock = new javax.swing.JPanel();
        lblSalidasBodega = new javax.swing.JLabel();
        lblExistencias = new javax.swing.JLabel();
        scrollSalidas = new javax.swing.JScrollPane();
        tablaSalidas = new javax.swing.JTable();
        scrollExistencias = new javax.swing.JScrollPane();
        tablaExistencias = new javax.swing.JTable();
        emptyLabel = new javax.swing.JLabel();
        panelAgregarProducto = new javax.swing.JPanel();
        lblProducto = new javax.swing.JLabel();
        addProductButton = new javax.swing.JButton();
        btnModificarCantidad = new javax.swing.JButton();
        btnQuitar = new javax.swing.JButton();
        btnQuitarTodos = new javax.swing.JButton();
        lblPaso1Agregar = new javax.swing.JLabel();
        btnCambiarModo = new javax.swing.JButton();
        panelBodegas = new javax.swing.JPanel();
        panelOtraBodega = new javax.swing.JPanel();
        btnBuscarBodega = new javax.swing.JButton();
        lblUsarOtraBodega = new javax.swing.JLabel();
        btnLimpiarBodegaEntrada = new javax.swing.JButton();
        txtBodegaEntrada = new javax.swing.JTextField();
        lblRedistribuir = new javax.swing.JLabel();
        lblBodegaEntrada = new javax.swing.JLabel();
        btnBuscarBodegaEntrada = new javax.swing.JButton();
        panelPago = new javax.swing.JPanel();
        lblCliente = new javax.swing.JLabel();
        lblTotalOtrasFormas = new javax.swing.JLabel();
        lblTotalAPagar = new javax.swing.JLabel();
        txtTotalEfectivo = new javax.swing.JTextField();
        txtTotalOtrasFormas = new javax.swing.JTextField();
        txtTotalAPagar = new javax.swing.JTextField();
        lblSimboloTotalEfectivo = new javax.swing.JLabel();
        lblSimboloTotalOtrasFormas = new javax.swing.JLabel();
        lblSimboloTotal = new javax.swing.JLabel();
        scrollPagos = new javax.swing.JScrollPane();
        tablaPagos = new javax.swing.JTable();
        panelBotones = new javax.swing.JPanel();
        lblAgregarPago = new javax.swing.JLabel();
        btnEfectivoJusto = new javax.swing.JButton();
        btnAnterior = new javax.swing.JButton();
        btnCheque = new javax.swing.JButton();
        btnValeVista = new javax.swing.JButton();
        btnTarjetaCredito = new javax.swing.JButton();
        btnCliente = new javax.swing.JButton();
        btnDocumento = new javax.swing.JButton();
        btnOtro = new javax.swing.JButton();
        lblPagos = new javax.swing.JLabel();
        lblMontoBoleta = new javax.swing.JLabel();
        lblComentarioPago = new javax.swing.JLabel();
        txtComentarioPago = new javax.swing.JTextField();
        panelVuelto = new javax.swing.JPanel();
        lblPagaCon = new javax.swing.JLabel();
        lblSuVuelto = new javax.swing.JLabel();
        lblSimboloPagaCon = new javax.swing.JLabel();
        lblSimboloVuelto = new javax.swing.JLabel();
        txtPagaCon = new javax.swing.JTextField();
        txtVuelto = new javax.swing.JTextField();
        btnImprimirTicket = new javax.swing.JButton();
        panelImpresion = new javax.swing.JPanel();
        txtNumeroBoleta = new javax.swing.JTextField();
        btnAgregarItemAlt = new javax.swing.JButton();
        lblPasoNumero = new javax.swing.JLabel();
        lblPasoGuardar = new javax.swing.JLabel();
        addClientButton = new javax.swing.JButton();
        btnCorregir = new javax.swing.JButton();
        lblPaso4Pago = new javax.swing.JLabel();
        lblPasoImprimir = new javax.swing.JLabel();
        cashCheck = new javax.swing.JCheckBox();
        panelRegistrarPago = new javax.swing.JPanel();
        btnPagoEfectivo = new javax.swing.JButton();
        addLineButton = new javax.swing.JButton();
        btnPagoTarjetaCredito = new javax.swing.JButton();
        btnPagoTarjetaDebito = new javax.swing.JButton();
        btnPagoOtro = new javax.swing.JButton();
        panelSonMonto = new javax.swing.JPanel();
        amountInWordsLabel = new javax.swing.JLabel();
        panelPagoGuardado = new javax.swing.JPanel();
        lblMensajePago = new javax.swing.JLabel();
        chkImprimirAlGuardar = new javax.swing.JCheckBox();
        btnCambiarPago = new javax.swing.JButton();
        panelSuVuelto = new javax.swing.JPanel();
        lblSuVueltoMonto = new javax.swing.JLabel();
        lblComprobanteElectronico = new javax.swing.JLabel();
        changeLabel = new javax.swing.JLabel();
        panelCasoPruebas = new javax.swing.JPanel();
        txtCasoPruebas = new javax.swing.JTextField();
        lblCasoPruebas = new javax.swing.JLabel();
        panelPreview = new javax.swing.JPanel();
        panelPreviewNormal = new javax.swing.JPanel();
        panelPreviewElectronica = new javax.swing.JPanel();
        documentTypeLabel = new javax.swing.JLabel();
        panelBotonesNavegacion = new javax.swing.JPanel();
        btnGenerarOrdenDespacho = new javax.swing.JButton();
        lblEspacio = new javax.swing.JLabel();
        btnListo = new javax.swing.JButton();
        backButton = new javax.swing.JButton();
        btnFocoPago = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        // The source-document menu opened by the "..." on the client tab.
        itemCotizacion.setText("Cotizaci\u00f3n...");
        itemCotizacion.addActionListener(this);
        menuAgregar.add(itemCotizacion);
        itemOrdenTrabajo.setText("Orden de Trabajo...");
        itemOrdenTrabajo.addActionListener(this);
        menuAgregar.add(itemOrdenTrabajo);
        itemNotaVenta.setText("Nota de Venta...");
        itemNotaVenta.addActionListener(this);
        menuAgregar.add(itemNotaVenta);
        itemBoletaSimilar.setText("Boleta (hacer otra SIMILAR)...");
        itemBoletaSimilar.addActionListener(this);
        menuAgregar.add(itemBoletaSimilar);
        itemBoletaRehacer.setText("Boleta (REHACER)...");
        itemBoletaRehacer.addActionListener(this);
        menuAgregar.add(itemBoletaRehacer);
        // The line options menu opened by the "..." in the add-lines bar.
        itemTextoInicial.setText("agregar texto inicial");
        itemTextoInicial.addActionListener(this);
        menuDetalle.add(itemTextoInicial);
        itemTextoFinal.setText("agregar texto al final");
        itemTextoFinal.addActionListener(this);
        menuDetalle.add(itemTextoFinal);
        menuDetalle.add(separadorMenu1);
        itemAgregarProductoComprado.setText("agregar Producto Comprado...");
        itemAgregarProductoComprado.addActionListener(this);
        menuDetalle.add(itemAgregarProductoComprado);
        itemAgregarDevolucion.setText("agregar Devoluci\u00f3n de Producto...");
        itemAgregarDevolucion.addActionListener(this);
        menuDetalle.add(itemAgregarDevolucion);
        menuDetalle.add(separadorMenu2);
        itemMoverAbajo.setText("-> mover detalle hacia abajo");
        itemMoverAbajo.addActionListener(this);
        menuDetalle.add(itemMoverAbajo);
        itemMoverArriba.setText("<- mover detalle hacia arriba");
        itemMoverArriba.addActionListener(this);
        menuDetalle.add(itemMoverArriba);
        // 0 = DO_NOTHING_ON_CLOSE; closing goes through the window listener
        setDefaultCloseOperation(0);
        setTitle("Emisi\u00f3n de Boleta");
        addWindowListener(this);
        addComponentListener(this);
        getContentPane().setLayout(new AbsoluteLayout());
        panelPrincipal.setLayout(new AbsoluteLayout());
        panelDatosCliente.setLayout(new AbsoluteLayout());
        panelClienteSeleccionado.setBorder(BorderFactory.createTitledBorder(null, "Cliente Seleccionado", 0, 0, null, new Color(0, 0, 255)));
        panelClienteSeleccionado.setLayout(new AbsoluteLayout());
        txtRut.setEditable(false);
        panelClienteSeleccionado.add(txtRut, new AbsoluteConstraints(110, 30, 110, -1));
        txtNombre.setEditable(false);
        panelClienteSeleccionado.add(txtNombre, new AbsoluteConstraints(110, 60, 290, -1));
        lblRut.setText("RUT");
        panelClienteSeleccionado.add(lblRut, new AbsoluteConstraints(20, 30, -1, -1));
        lblNombre.setText("Nombre");
        panelClienteSeleccionado.add(lblNombre, new AbsoluteConstraints(20, 60, -1, -1));
        lblObservaciones.setText("Observaciones");
        panelClienteSeleccionado.add(lblObservaciones, new AbsoluteConstraints(20, 120, -1, -1));
        lblNombreCorto.setText("Nombre corto");
        panelClienteSeleccionado.add(lblNombreCorto, new AbsoluteConstraints(20, 90, -1, -1));
        txtNombreCorto.setEditable(false);
        panelClienteSeleccionado.add(txtNombreCorto, new AbsoluteConstraints(110, 90, 130, -1));
        txtObservaciones.setEditable(false);
        txtObservaciones.setLineWrap(true);
        scrollObservaciones.setViewportView(txtObservaciones);
        panelClienteSeleccionado.add(scrollObservaciones, new AbsoluteConstraints(110, 120, 290, 70));
        btnBuscarCliente2.setText("ver datos");
        btnBuscarCliente2.addActionListener(this);
        panelClienteSeleccionado.add(btnBuscarCliente2, new AbsoluteConstraints(320, 20, -1, -1));
        panelDatosCliente.add(panelClienteSeleccionado, new AbsoluteConstraints(18, 18, 420, 210));
        lblPaso1Cliente.setForeground(new Color(0, 0, 255));
        lblPaso1Cliente.setText("1.- SELECCIONE CLIENTE (OPCIONAL)");
        panelDatosCliente.add(lblPaso1Cliente, new AbsoluteConstraints(459, 108, -1, -1));
        btnNuevoCliente.setText("NUEVO");
        btnNuevoCliente.addActionListener(this);
        panelDatosCliente.add(btnNuevoCliente, new AbsoluteConstraints(495, 162, -1, -1));
        btnBuscarCliente.setText("BUSCAR");
        btnBuscarCliente.addActionListener(this);
        panelDatosCliente.add(btnBuscarCliente, new AbsoluteConstraints(576, 162, -1, -1));
        panelDireccion.setBorder(BorderFactory.createTitledBorder(null, "Direcci\u00f3n para Boleteo", 0, 0, null,
                new Color(0, 0, 255)));
        panelDireccion.setLayout(new AbsoluteLayout());
        lblDireccion.setText("Direcci\u00f3n");
        panelDireccion.add(lblDireccion, new AbsoluteConstraints(20, 80, -1, -1));
        txtDireccion.setEditable(false);
        panelDireccion.add(txtDireccion, new AbsoluteConstraints(110, 80, 280, -1));
        txtComuna.setEditable(false);
        panelDireccion.add(txtComuna, new AbsoluteConstraints(110, 110, 160, -1));
        lblComuna.setText("Comuna");
        panelDireccion.add(lblComuna, new AbsoluteConstraints(20, 110, -1, -1));
        lblFonos.setText("Fonos");
        panelDireccion.add(lblFonos, new AbsoluteConstraints(20, 140, -1, -1));
        txtFono1.setEditable(false);
        panelDireccion.add(txtFono1, new AbsoluteConstraints(110, 140, 110, -1));
        txtFono2.setEditable(false);
        panelDireccion.add(txtFono2, new AbsoluteConstraints(230, 140, 110, -1));
        lblFlechaSucursal.setText("->");
        panelDireccion.add(lblFlechaSucursal, new AbsoluteConstraints(90, 36, -1, -1));
        applyButton.setText("SUCURSAL");
        applyButton.addActionListener(this);
        panelDireccion.add(applyButton, new AbsoluteConstraints(270, 36, -1, -1));
        btnCasaMatriz.setText("CASA MATRIZ");
        btnCasaMatriz.addActionListener(this);
        panelDireccion.add(btnCasaMatriz, new AbsoluteConstraints(108, 36, -1, -1));
        errorLabel.setText("->");
        panelDireccion.add(errorLabel, new AbsoluteConstraints(252, 36, -1, -1));
        chargeCheck.setText("Facturaci\u00f3n por defecto es aqu\u00ed");
        chargeCheck.setEnabled(false);
        panelDireccion.add(chargeCheck, new AbsoluteConstraints(110, 170, -1, -1));
        panelDatosCliente.add(panelDireccion, new AbsoluteConstraints(18, 234, 420, 210));
        lblPaso2Direccion.setForeground(new Color(0, 0, 255));
        lblPaso2Direccion.setText("2.- VERIFIQUE DIRECCI\u00d3N DE BOLETEO");
        panelDatosCliente.add(lblPaso2Direccion, new AbsoluteConstraints(459, 225, -1, -1));
        lblPaso3Modalidad.setForeground(new Color(0, 0, 255));
        lblPaso3Modalidad.setText("3.- INDIQUE MODALIDAD");
        panelDatosCliente.add(lblPaso3Modalidad, new AbsoluteConstraints(459, 261, -1, -1));
        // The five modality radios share grupoModalidad, so one is selected at a time and step 0
        // reads it.
        grupoModalidad.add(rbBoletaConIva);
        rbBoletaConIva.setSelected(true);
        rbBoletaConIva.setText("BOLETA C/IVA");
        panelDatosCliente.add(rbBoletaConIva, new AbsoluteConstraints(495, 342, -1, -1));
        grupoModalidad.add(rbBoletaExenta);
        rbBoletaExenta.setText("BOLETA EXENTA");
        panelDatosCliente.add(rbBoletaExenta, new AbsoluteConstraints(495, 396, -1, -1));
        btnLimpiarCliente.setText("x");
        btnLimpiarCliente.addActionListener(this);
        panelDatosCliente.add(btnLimpiarCliente, new AbsoluteConstraints(666, 162, -1, -1));
        // FlowLayout alignment 2 is RIGHT; font style 3 is bold italic.
        panelBoletear.setLayout(new FlowLayout(2, 5, 0));
        lblBoletearDocumento.setFont(new Font("Arial", 3, 12));
        lblBoletearDocumento.setText("Boletear documento...");
        panelBoletear.add(lblBoletearDocumento);
        btnBoletearDocumento.setText("...");
        btnBoletearDocumento.addMouseListener(this);
        panelBoletear.add(btnBoletearDocumento);
        panelDatosCliente.add(panelBoletear, new AbsoluteConstraints(450, 27, 252, 27));
        grupoModalidad.add(rbBoletaConIvaElectronica);
        rbBoletaConIvaElectronica.setText("BOLETA C/IVA ELECTR\u00d3NICA");
        panelDatosCliente.add(rbBoletaConIvaElectronica, new AbsoluteConstraints(495, 288, -1, -1));
        grupoModalidad.add(rbBoletaExentaElectronica);
        rbBoletaExentaElectronica.setText("BOLETA EXENTA ELECTR\u00d3NICA");
        panelDatosCliente.add(rbBoletaExentaElectronica, new AbsoluteConstraints(495, 315, -1, -1));
        grupoModalidad.add(rbBoletaConIvaTarjeta);
        rbBoletaConIvaTarjeta.setText("BOLETA C/IVA C/PAGO TARJETA (cpe)");
        panelDatosCliente.add(rbBoletaConIvaTarjeta, new AbsoluteConstraints(495, 369, -1, -1));
        tabsPrincipal.addTab("Datos Cliente", panelDatosCliente);
        panelDatosBoleta.setLayout(new AbsoluteLayout());
        panelFechaEmision.setBorder(BorderFactory.createTitledBorder(null, "Fecha Emisi\u00f3n", 0, 0, null, new Color(0, 0, 255)));
        panelFechaEmision.setLayout(new AbsoluteLayout());
        lblEmision.setText("Emisi\u00f3n");
        panelFechaEmision.add(lblEmision, new AbsoluteConstraints(18, 27, -1, -1));
        txtEmision.setEditable(false);
        panelFechaEmision.add(txtEmision, new AbsoluteConstraints(99, 27, 108, -1));
        btnAgregar.setText("...");
        btnAgregar.addActionListener(this);
        panelFechaEmision.add(btnAgregar, new AbsoluteConstraints(207, 27, -1, -1));
        btnAnular.setText("...");
        btnAnular.addActionListener(this);
        panelFechaEmision.add(btnAnular, new AbsoluteConstraints(207, 81, -1, -1));
        txtVencimiento.setEditable(false);
        panelFechaEmision.add(txtVencimiento, new AbsoluteConstraints(99, 81, 108, -1));
        lblVencimiento.setText("Vencimiento");
        panelFechaEmision.add(lblVencimiento, new AbsoluteConstraints(18, 81, -1, -1));
        lblCondPago.setText("Cond. Pago");
        panelFechaEmision.add(lblCondPago, new AbsoluteConstraints(18, 54, -1, -1));
        txtCondPago.setEditable(false);
        panelFechaEmision.add(txtCondPago, new AbsoluteConstraints(99, 54, 108, -1));
        btnBuscarCondPago.setText("...");
        btnBuscarCondPago.addActionListener(this);
        panelFechaEmision.add(btnBuscarCondPago, new AbsoluteConstraints(207, 54, -1, -1));
        // Only the payment condition confirmation has an item listener; the emission date one has
        // none.
        chkCondPagoOpcion.addItemListener(this);
        panelFechaEmision.add(chkCondPagoOpcion, new AbsoluteConstraints(261, 54, -1, -1));
        panelFechaEmision.add(chkEmisionOpcion, new AbsoluteConstraints(261, 27, -1, -1));
        panelDatosBoleta.add(panelFechaEmision, new AbsoluteConstraints(9, 9, 288, 117));
        panelAgregarItems.setLayout(new FlowLayout(2));
        lblAgregar.setText("AGREGAR : ");
        panelAgregarItems.add(lblAgregar);
        btnNotaVenta.setText("NV");
        btnNotaVenta.addActionListener(this);
        panelAgregarItems.add(btnNotaVenta);
        addButton.setText("Producto");
        addButton.addActionListener(this);
        panelAgregarItems.add(addButton);
        acceptButton.setText("Servicio");
        acceptButton.addActionListener(this);
        panelAgregarItems.add(acceptButton);
        btnItemLibre.setText("\u00cdtem libre");
        btnItemLibre.addActionListener(this);
        panelAgregarItems.add(btnItemLibre);
        btnAgregarItem.setText("Dev");
        btnAgregarItem.setToolTipText("devoluci\u00f3n");
        btnAgregarItem.addActionListener(this);
        panelAgregarItems.add(btnAgregarItem);
        addButton2.setText("Descuento");
        addButton2.addActionListener(this);
        panelAgregarItems.add(addButton2);
        btnDescuentoPorcentaje.setText("Dcto en %");
        btnDescuentoPorcentaje.addActionListener(this);
        panelAgregarItems.add(btnDescuentoPorcentaje);
        btnCheque2.setText("Dcto en $");
        btnCheque2.addActionListener(this);
        panelAgregarItems.add(btnCheque2);
        btnRecargo.setText("Recargo");
        btnRecargo.addActionListener(this);
        panelAgregarItems.add(btnRecargo);
        btnOpcionesAgregar.setText("...");
        btnOpcionesAgregar.addMouseListener(this);
        panelAgregarItems.add(btnOpcionesAgregar);
        panelDatosBoleta.add(panelAgregarItems, new AbsoluteConstraints(0, 414, 738, 36));
        panelListaPrecios.setBorder(BorderFactory.createTitledBorder(null, "Lista de Precios a Usar", 0, 0, null, new Color(0, 0, 255)));
        panelListaPrecios.setLayout(new AbsoluteLayout());
        lblGlobal.setText("Global");
        panelListaPrecios.add(lblGlobal, new AbsoluteConstraints(18, 27, -1, -1));
        txtListaPreciosGlobal.setEditable(false);
        panelListaPrecios.add(txtListaPreciosGlobal, new AbsoluteConstraints(81, 27, 144, -1));
        altPriceListButton.setText("...");
        altPriceListButton.addActionListener(this);
        panelListaPrecios.add(altPriceListButton, new AbsoluteConstraints(225, 27, -1, -1));
        btnAgregarPago.setText("...");
        btnAgregarPago.addActionListener(this);
        panelListaPrecios.add(btnAgregarPago, new AbsoluteConstraints(495, 27, -1, -1));
        txtListaPreciosParcial.setEditable(false);
        panelListaPrecios.add(txtListaPreciosParcial, new AbsoluteConstraints(351, 27, 144, -1));
        lblParcial.setText("Parcial");
        panelListaPrecios.add(lblParcial, new AbsoluteConstraints(297, 27, -1, -1));
        btnLimpiarListaPrecios.setText("x");
        btnLimpiarListaPrecios.addActionListener(this);
        panelListaPrecios.add(btnLimpiarListaPrecios, new AbsoluteConstraints(549, 27, -1, -1));
        // PsC starts ticked; updateTaxCheckbox resets it from the price lists when a client or
        // list is chosen.
        applyTaxBox.setSelected(true);
        applyTaxBox.setText("PsC");
        applyTaxBox.setToolTipText("Se refiere al uso autom\u00e1tico de ponderamiento de precios seg\u00fan cantidad");
        panelListaPrecios.add(applyTaxBox, new AbsoluteConstraints(594, 27, -1, -1));
        chkExento.setText("U.P.");
        chkExento.setToolTipText("Se refiere a que el \u00faltimo precio dado al cliente tiene absoluta prioridad");
        panelListaPrecios.add(chkExento, new AbsoluteConstraints(648, 27, -1, -1));
        panelDatosBoleta.add(panelListaPrecios, new AbsoluteConstraints(9, 162, 720, 63));
        lblComentario.setText("Comentario");
        panelDatosBoleta.add(lblComentario, new AbsoluteConstraints(18, 387, -1, 19));
        txtComentario.addKeyListener(this);
        panelDatosBoleta.add(txtComentario, new AbsoluteConstraints(89, 387, 639, 18));
        panelTotales.setBorder(BorderFactory.createTitledBorder(null, "Totales", 0, 0, null, new Color(0, 0, 255)));
        panelTotales.addMouseListener(this);
        panelTotales.setLayout(new AbsoluteLayout());
        lblSubtotal.setText("SubTotal");
        panelTotales.add(lblSubtotal, new AbsoluteConstraints(216, 27, -1, -1));
        txtSubtotal.setEditable(false);
        // Alignment 4 is RIGHT, used on the amount fields.
        txtSubtotal.setHorizontalAlignment(4);
        panelTotales.add(txtSubtotal, new AbsoluteConstraints(288, 27, 81, -1));
        lblDescuentoGlobal.setText("Dcto global");
        panelTotales.add(lblDescuentoGlobal, new AbsoluteConstraints(216, 47, -1, -1));
        txtDescuentoGlobal.setEditable(false);
        txtDescuentoGlobal.setHorizontalAlignment(4);
        panelTotales.add(txtDescuentoGlobal, new AbsoluteConstraints(288, 47, 81, -1));
        txtRecargoGlobal.setEditable(false);
        txtRecargoGlobal.setHorizontalAlignment(4);
        panelTotales.add(txtRecargoGlobal, new AbsoluteConstraints(288, 67, 81, -1));
        lblRecargoGlobal.setText("Rcgo global");
        panelTotales.add(lblRecargoGlobal, new AbsoluteConstraints(216, 67, -1, -1));
        lblTotal.setText("Total");
        panelTotales.add(lblTotal, new AbsoluteConstraints(216, 87, -1, -1));
        txtTotal.setEditable(false);
        txtTotal.setHorizontalAlignment(4);
        panelTotales.add(txtTotal, new AbsoluteConstraints(288, 87, 81, -1));
        lblSaldoCredito.setText("Saldo Cr\u00e9dito:");
        panelTotales.add(lblSaldoCredito, new AbsoluteConstraints(207, 117, -1, -1));
        txtSaldoCredito.setEditable(false);
        txtSaldoCredito.setHorizontalAlignment(4);
        panelTotales.add(txtSaldoCredito, new AbsoluteConstraints(288, 117, 81, -1));
        lblActualizarSaldo.setText("act.");
        lblActualizarSaldo.setToolTipText("Cargar de nuevo el saldo de cr\u00e9dito");
        lblActualizarSaldo.addMouseListener(this);
        panelTotales.add(lblActualizarSaldo, new AbsoluteConstraints(378, 117, -1, -1));
        panelCostoNeto.setBorder(BorderFactory.createTitledBorder("Costo Neto Prod."));
        panelCostoNeto.setLayout(new AbsoluteLayout());
        lblSimboloCosto.setText("$");
        panelCostoNeto.add(lblSimboloCosto, new AbsoluteConstraints(18, 18, -1, -1));
        txtCostoNeto.setEditable(false);
        txtCostoNeto.setHorizontalAlignment(4);
        panelCostoNeto.add(txtCostoNeto, new AbsoluteConstraints(27, 18, 81, -1));
        lblPorcentajeCosto.setText("m: 00,0%");
        panelCostoNeto.add(lblPorcentajeCosto, new AbsoluteConstraints(117, 18, -1, -1));
        panelTotales.add(panelCostoNeto, new AbsoluteConstraints(9, 63, 189, 45));
        panelDatosBoleta.add(panelTotales, new AbsoluteConstraints(324, 9, 405, 144));
        panelDetalles.setLayout(new BorderLayout());
        // An empty model; refreshItemsTable fills the real rows through InvoiceHelper.
        tablaDetalles.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        tablaDetalles.addMouseListener(this);
        tablaDetalles.addMouseMotionListener(this);
        tablaDetalles.addKeyListener(this);
        scrollDetalles.setViewportView(tablaDetalles);
        panelDetalles.add(scrollDetalles, "Center");
        // The code field sits below the item table; Enter in it adds a product by code.
        customerPanel.setLayout(new FlowLayout(2, 1, 1));
        lblCodigo.setText("C\u00d3DIGO:  ");
        customerPanel.add(lblCodigo);
        txtCodigo.setPreferredSize(new Dimension(120, 20));
        txtCodigo.addActionListener(this);
        customerPanel.add(txtCodigo);
        panelDetalles.add(customerPanel, "South");
        tabsDetalle.addTab("Detalles", panelDetalles);
        panelBotellonesDispensadores.setLayout(new AbsoluteLayout());
        panelDispensadores.setLayout(new AbsoluteLayout());
        txtDispRetiradosVariable.setHorizontalAlignment(4);
        panelDispensadores.add(txtDispRetiradosVariable, new AbsoluteConstraints(189, 63, 54, -1));
        txtDispEnviadosVariable.setHorizontalAlignment(4);
        panelDispensadores.add(txtDispEnviadosVariable, new AbsoluteConstraints(189, 36, 54, -1));
        txtDispEnviadosComodato.setHorizontalAlignment(4);
        panelDispensadores.add(txtDispEnviadosComodato, new AbsoluteConstraints(270, 36, 54, -1));
        txtDispRetiradosComodato.setHorizontalAlignment(4);
        panelDispensadores.add(txtDispRetiradosComodato, new AbsoluteConstraints(270, 63, 54, -1));
        txtDispRetiradosFijo.setHorizontalAlignment(4);
        panelDispensadores.add(txtDispRetiradosFijo, new AbsoluteConstraints(117, 63, 54, -1));
        txtDispEnviadosFijo.setHorizontalAlignment(4);
        panelDispensadores.add(txtDispEnviadosFijo, new AbsoluteConstraints(117, 36, 54, -1));
        lblDispEnviados.setText("Enviados");
        panelDispensadores.add(lblDispEnviados, new AbsoluteConstraints(45, 36, -1, -1));
        lblDispRetirados.setText("Retirados");
        panelDispensadores.add(lblDispRetirados, new AbsoluteConstraints(45, 63, -1, -1));
        lblDispensadores.setForeground(new Color(0, 0, 255));
        lblDispensadores.setText("DISPENSADORES:");
        panelDispensadores.add(lblDispensadores, new AbsoluteConstraints(0, 9, -1, -1));
        lblArriendoFijo.setText("Arr.FIJO");
        panelDispensadores.add(lblArriendoFijo, new AbsoluteConstraints(117, 18, -1, -1));
        lblArriendoVariable.setText("Arr.VARIABLE");
        panelDispensadores.add(lblArriendoVariable, new AbsoluteConstraints(189, 18, -1, -1));
        lblComodato.setText("Comodato");
        panelDispensadores.add(lblComodato, new AbsoluteConstraints(270, 18, -1, -1));
        panelBotellonesDispensadores.add(panelDispensadores, new AbsoluteConstraints(234, 0, 360, 99));
        panelBotellones.setLayout(new AbsoluteLayout());
        txtBotRetMalos.setHorizontalAlignment(4);
        panelBotellones.add(txtBotRetMalos, new AbsoluteConstraints(117, 90, 54, -1));
        lblRetMalos.setText("Ret.Malos");
        panelBotellones.add(lblRetMalos, new AbsoluteConstraints(36, 90, -1, -1));
        lblRetBuenos.setText("Ret.Buenos");
        panelBotellones.add(lblRetBuenos, new AbsoluteConstraints(36, 63, -1, -1));
        txtBotRetBuenos.setHorizontalAlignment(4);
        panelBotellones.add(txtBotRetBuenos, new AbsoluteConstraints(117, 63, 54, -1));
        txtBotEnviados.setHorizontalAlignment(4);
        txtBotEnviados.setPreferredSize(new Dimension(36, 20));
        panelBotellones.add(txtBotEnviados, new AbsoluteConstraints(117, 36, 54, -1));
        lblBotellonesEnviados.setText("Enviados");
        panelBotellones.add(lblBotellonesEnviados, new AbsoluteConstraints(36, 36, -1, -1));
        lblBotellones.setForeground(new Color(0, 0, 255));
        lblBotellones.setText("BOTELLONES:");
        panelBotellones.add(lblBotellones, new AbsoluteConstraints(0, 9, -1, -1));
        panelBotellonesDispensadores.add(panelBotellones, new AbsoluteConstraints(27, 0, 180, 117));
        // This tab is removed again by init.
        tabsDetalle.addTab("Botellones y Dispensadores", panelBotellonesDispensadores);
        panelDatosBoleta.add(tabsDetalle, new AbsoluteConstraints(9, 225, 720, 153));
        tabsPrincipal.addTab("Datos Boleta", panelDatosBoleta);
        // Null layout: panelMasDatos gets explicit bounds here and is centred by init.
        panelMasDatosTab.setLayout(null);
        panelMasDatos.setBorder(BorderFactory.createTitledBorder(null, "M\u00e1s Datos", 0, 0, null, new Color(0, 0, 255)));
        // BoxLayout axis 1 stacks the rows vertically.
        panelMasDatos.setLayout(new BoxLayout(panelMasDatos, 1));
        panelAtencion.setLayout(new AbsoluteLayout());
        lblAtencion.setText("Atenci\u00f3n");
        panelAtencion.add(lblAtencion, new AbsoluteConstraints(18, 9, -1, -1));
        panelAtencion.add(txtAtencion, new AbsoluteConstraints(153, 9, 315, -1));
        panelMasDatos.add(panelAtencion);
        panelCanalVenta.setLayout(new AbsoluteLayout());
        lblCanalVenta.setText("Canal de Venta");
        panelCanalVenta.add(lblCanalVenta, new AbsoluteConstraints(18, 9, -1, -1));
        txtCanalVenta.setEditable(false);
        panelCanalVenta.add(txtCanalVenta, new AbsoluteConstraints(153, 9, 315, -1));
        btnBuscarCanalVenta.setText("...");
        btnBuscarCanalVenta.addActionListener(this);
        panelCanalVenta.add(btnBuscarCanalVenta, new AbsoluteConstraints(468, 9, 45, -1));
        panelCanalVenta.add(channelConfirm, new AbsoluteConstraints(567, 9, -1, -1));
        btnLimpiarCanalVenta.setText("x");
        btnLimpiarCanalVenta.addActionListener(this);
        panelCanalVenta.add(btnLimpiarCanalVenta, new AbsoluteConstraints(522, 9, -1, -1));
        panelMasDatos.add(panelCanalVenta);
        panelCentroCosto.setLayout(new AbsoluteLayout());
        lblCentroCosto.setText("Centro de Costo");
        panelCentroCosto.add(lblCentroCosto, new AbsoluteConstraints(18, 9, -1, -1));
        txtCentroCosto.setEditable(false);
        panelCentroCosto.add(txtCentroCosto, new AbsoluteConstraints(153, 9, 315, -1));
        btnBuscarCentroCosto.setText("...");
        btnBuscarCentroCosto.addActionListener(this);
        panelCentroCosto.add(btnBuscarCentroCosto, new AbsoluteConstraints(468, 9, -1, -1));
        panelMasDatos.add(panelCentroCosto);
        panelConceptoContable.setLayout(new AbsoluteLayout());
        lblConceptoContable.setText("Concepto Contable");
        panelConceptoContable.add(lblConceptoContable, new AbsoluteConstraints(18, 4, -1, -1));
        txtConceptoContable.setEditable(false);
        panelConceptoContable.add(txtConceptoContable, new AbsoluteConstraints(153, 5, 315, -1));
        btnBuscarConceptoContable.setText("...");
        btnBuscarConceptoContable.addActionListener(this);
        panelConceptoContable.add(btnBuscarConceptoContable, new AbsoluteConstraints(468, 5, -1, -1));
        panelMasDatos.add(panelConceptoContable);
        panelCotizacion.setLayout(new AbsoluteLayout());
        lblCotizacion.setText("Cotizaci\u00f3n");
        panelCotizacion.add(lblCotizacion, new AbsoluteConstraints(18, 9, -1, -1));
        panelCotizacion.add(txtCotizacion, new AbsoluteConstraints(153, 9, 110, -1));
        panelMasDatos.add(panelCotizacion);
        panelDespacho.setLayout(new AbsoluteLayout());
        lblDespachoA.setText("Despacho a");
        panelDespacho.add(lblDespachoA, new AbsoluteConstraints(18, 9, -1, -1));
        panelDespacho.add(txtDespachoA, new AbsoluteConstraints(153, 9, 315, -1));
        panelMasDatos.add(panelDespacho);
        panelOrdenCompra.setLayout(new AbsoluteLayout());
        lblOrdenCompra.setText("Orden de Compra");
        panelOrdenCompra.add(lblOrdenCompra, new AbsoluteConstraints(18, 9, -1, -1));
        panelOrdenCompra.add(txtOrdenCompra, new AbsoluteConstraints(153, 9, 110, -1));
        panelMasDatos.add(panelOrdenCompra);
        panelPeriodoContable.setLayout(new AbsoluteLayout());
        lblPeriodoContable.setText("Per\u00edodo Contable");
        panelPeriodoContable.add(lblPeriodoContable, new AbsoluteConstraints(18, 9, -1, -1));
        txtPeriodoContable.setEditable(false);
        panelPeriodoContable.add(txtPeriodoContable, new AbsoluteConstraints(153, 9, 144, -1));
        browseButton.setText("...");
        browseButton.addActionListener(this);
        panelPeriodoContable.add(browseButton, new AbsoluteConstraints(297, 9, 45, -1));
        panelMasDatos.add(panelPeriodoContable);
        panelSucursal.setLayout(new AbsoluteLayout());
        lblSucursal.setText("Sucursal");
        panelSucursal.add(lblSucursal, new AbsoluteConstraints(18, 9, -1, -1));
        txtSucursal.setEditable(false);
        panelSucursal.add(txtSucursal, new AbsoluteConstraints(153, 9, 144, -1));
        btnBuscarSucursal.setText("...");
        btnBuscarSucursal.addActionListener(this);
        panelSucursal.add(btnBuscarSucursal, new AbsoluteConstraints(297, 9, 45, -1));
        panelMasDatos.add(panelSucursal);
        panelVendedor.setLayout(new AbsoluteLayout());
        lblVendedor.setText("Vendedor");
        panelVendedor.add(lblVendedor, new AbsoluteConstraints(18, 9, -1, -1));
        txtVendedor.setEditable(false);
        panelVendedor.add(txtVendedor, new AbsoluteConstraints(153, 9, 315, -1));
        btnBuscarVendedor.setText("...");
        btnBuscarVendedor.addActionListener(this);
        panelVendedor.add(btnBuscarVendedor, new AbsoluteConstraints(468, 9, -1, -1));
        panelMasDatos.add(panelVendedor);
        panelMasDatosTab.add(panelMasDatos);
        panelMasDatos.setBounds(81, 54, 603, 333);
        tabsPrincipal.addTab("M\u00e1s Datos", panelMasDatosTab);
        panelActualizacionStock.setLayout(new AbsoluteLayout());
        lblSalidasBodega.setText("SALIDAS de \u00cdtems de BODEGA :");
        panelActualizacionStock.add(lblSalidasBodega, new AbsoluteConstraints(18, 18, -1, -1));
        lblExistencias.setText("Existencias del detalle :");
        panelActualizacionStock.add(lblExistencias, new AbsoluteConstraints(531, 18, -1, -1));
        tablaSalidas.setModel(new DefaultTableModel(new Object[][]{new Object[0], new Object[0], new Object[0], new Object[0]},
                new String[0]));
        tablaSalidas.addMouseListener(this);
        scrollSalidas.setViewportView(tablaSalidas);
        panelActualizacionStock.add(scrollSalidas, new AbsoluteConstraints(18, 36, 486, 270));
        tablaExistencias.setModel(new DefaultTableModel(new Object[][]{new Object[0], new Object[0], new Object[0], new Object[0]},
                new String[0]));
        scrollExistencias.setViewportView(tablaExistencias);
        panelActualizacionStock.add(scrollExistencias, new AbsoluteConstraints(531, 36, 171, 270));
        emptyLabel.setForeground(new Color(255, 0, 0));
        emptyLabel.setText("EL STOCK ACTUAL ES INSUFICIENTE");
        panelActualizacionStock.add(emptyLabel, new AbsoluteConstraints(513, 387, -1, -1));
        panelAgregarProducto.setLayout(new FlowLayout(2));
        lblProducto.setText("Producto:");
        panelAgregarProducto.add(lblProducto);
        addProductButton.setText("Agregar");
        addProductButton.addActionListener(this);
        panelAgregarProducto.add(addProductButton);
        btnModificarCantidad.setText("Modificar Cantidad");
        btnModificarCantidad.addActionListener(this);
        panelAgregarProducto.add(btnModificarCantidad);
        btnQuitar.setText("Quitar");
        btnQuitar.addActionListener(this);
        panelAgregarProducto.add(btnQuitar);
        btnQuitarTodos.setText("Quitar Todos");
        btnQuitarTodos.addActionListener(this);
        panelAgregarProducto.add(btnQuitarTodos);
        lblPaso1Agregar.setText("(1)");
        panelAgregarProducto.add(lblPaso1Agregar);
        panelActualizacionStock.add(panelAgregarProducto, new AbsoluteConstraints(9, 306, 513, 36));
        btnCambiarModo.setText("Cambiar Modo");
        btnCambiarModo.addActionListener(this);
        panelActualizacionStock.add(btnCambiarModo, new AbsoluteConstraints(576, 405, -1, -1));
        panelBodegas.setLayout(new AbsoluteLayout());
        panelOtraBodega.setLayout(new FlowLayout(0));
        btnBuscarBodega.setText("...");
        btnBuscarBodega.addActionListener(this);
        panelOtraBodega.add(btnBuscarBodega);
        lblUsarOtraBodega.setText("Usar otra bodega en primera instancia (2)");
        panelOtraBodega.add(lblUsarOtraBodega);
        panelBodegas.add(panelOtraBodega, new AbsoluteConstraints(0, 0, 387, 27));
        btnLimpiarBodegaEntrada.setText("x");
        btnLimpiarBodegaEntrada.addActionListener(this);
        panelBodegas.add(btnLimpiarBodegaEntrada, new AbsoluteConstraints(414, 81, -1, -1));
        txtBodegaEntrada.setEditable(false);
        panelBodegas.add(txtBodegaEntrada, new AbsoluteConstraints(234, 81, 126, -1));
        lblRedistribuir.setText("Para redistribuir las cantidades salientes desde bodegas, haga doble click en producto. (3)");
        panelBodegas.add(lblRedistribuir, new AbsoluteConstraints(9, 45, -1, -1));
        lblBodegaEntrada.setText("(4) Bodega entrada Productos devueltos:");
        panelBodegas.add(lblBodegaEntrada, new AbsoluteConstraints(9, 81, -1, -1));
        btnBuscarBodegaEntrada.setText("...");
        btnBuscarBodegaEntrada.addActionListener(this);
        panelBodegas.add(btnBuscarBodegaEntrada, new AbsoluteConstraints(360, 81, -1, -1));
        panelActualizacionStock.add(panelBodegas, new AbsoluteConstraints(9, 342, 495, 108));
        tabsPrincipal.addTab("Actualizaci\u00f3n de Stock", panelActualizacionStock);
        panelPago.setLayout(new AbsoluteLayout());
        lblCliente.setText("TOTAL EFECTIVO");
        panelPago.add(lblCliente, new AbsoluteConstraints(468, 351, -1, -1));
        lblTotalOtrasFormas.setText("TOTAL OTRAS FORMAS");
        panelPago.add(lblTotalOtrasFormas, new AbsoluteConstraints(468, 378, -1, -1));
        lblTotalAPagar.setText("TOTAL A PAGAR");
        panelPago.add(lblTotalAPagar, new AbsoluteConstraints(468, 405, -1, -1));
        txtTotalEfectivo.setEditable(false);
        txtTotalEfectivo.setHorizontalAlignment(4);
        panelPago.add(txtTotalEfectivo, new AbsoluteConstraints(621, 351, 81, -1));
        txtTotalOtrasFormas.setEditable(false);
        txtTotalOtrasFormas.setHorizontalAlignment(4);
        panelPago.add(txtTotalOtrasFormas, new AbsoluteConstraints(621, 378, 81, -1));
        txtTotalAPagar.setEditable(false);
        txtTotalAPagar.setHorizontalAlignment(4);
        panelPago.add(txtTotalAPagar, new AbsoluteConstraints(621, 405, 81, -1));
        lblSimboloTotalEfectivo.setText("$");
        panelPago.add(lblSimboloTotalEfectivo, new AbsoluteConstraints(612, 351, -1, -1));
        lblSimboloTotalOtrasFormas.setText("$");
        panelPago.add(lblSimboloTotalOtrasFormas, new AbsoluteConstraints(612, 378, -1, -1));
        lblSimboloTotal.setText("$");
        panelPago.add(lblSimboloTotal, new AbsoluteConstraints(612, 405, -1, -1));
        tablaPagos.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null},
                {null, null, null, null}, {null, null, null, null}},
                new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
        tablaPagos.addKeyListener(this);
        scrollPagos.setViewportView(tablaPagos);
        panelPago.add(scrollPagos, new AbsoluteConstraints(18, 108, 684, 108));
        panelBotones.setLayout(new FlowLayout(2));
        lblAgregarPago.setText("-> AGREGAR : ");
        panelBotones.add(lblAgregarPago);
        btnEfectivoJusto.setText("EFECTIVO JUSTO");
        btnEfectivoJusto.setToolTipText("deja pagado s\u00f3lo con efectivo, valor total justo.");
        btnEfectivoJusto.addActionListener(this);
        panelBotones.add(btnEfectivoJusto);
        btnAnterior.setText("EFECTIVO");
        btnAnterior.addActionListener(this);
        panelBotones.add(btnAnterior);
        btnCheque.setText("CHEQUE");
        btnCheque.addActionListener(this);
        panelBotones.add(btnCheque);
        btnValeVista.setText("VALE VISTA");
        btnValeVista.addActionListener(this);
        panelBotones.add(btnValeVista);
        btnTarjetaCredito.setText("TARJ.CR\u00c9DITO");
        btnTarjetaCredito.addActionListener(this);
        panelBotones.add(btnTarjetaCredito);
        btnCliente.setText("TARJ.D\u00c9BITO");
        btnCliente.addActionListener(this);
        panelBotones.add(btnCliente);
        btnDocumento.setText("TRANSFERENCIA");
        btnDocumento.addActionListener(this);
        panelBotones.add(btnDocumento);
        btnOtro.setText("OTRO");
        btnOtro.addActionListener(this);
        panelBotones.add(btnOtro);
        panelPago.add(panelBotones, new AbsoluteConstraints(0, 252, 711, 63));
        lblPagos.setForeground(new Color(0, 0, 255));
        lblPagos.setText("PAGOS :");
        panelPago.add(lblPagos, new AbsoluteConstraints(18, 90, -1, -1));
        lblMontoBoleta.setFont(new Font("Tahoma", 1, 18));
        lblMontoBoleta.setText("MONTO BOLETA :  $ 25.000");
        panelPago.add(lblMontoBoleta, new AbsoluteConstraints(243, 54, -1, -1));
        lblComentarioPago.setText("COMENTARIO");
        panelPago.add(lblComentarioPago, new AbsoluteConstraints(99, 225, -1, -1));
        panelPago.add(txtComentarioPago, new AbsoluteConstraints(189, 225, 513, -1));
        panelVuelto.setBorder(BorderFactory.createTitledBorder("Detalle Vuelto Efectivo"));
        panelVuelto.setLayout(new AbsoluteLayout());
        lblPagaCon.setText("PAGA CON");
        panelVuelto.add(lblPagaCon, new AbsoluteConstraints(27, 27, -1, -1));
        lblSuVuelto.setFont(new Font("Tahoma", 1, 11));
        lblSuVuelto.setText("SU VUELTO");
        panelVuelto.add(lblSuVuelto, new AbsoluteConstraints(27, 54, -1, -1));
        lblSimboloPagaCon.setText("$");
        panelVuelto.add(lblSimboloPagaCon, new AbsoluteConstraints(108, 27, -1, -1));
        lblSimboloVuelto.setText("$");
        panelVuelto.add(lblSimboloVuelto, new AbsoluteConstraints(108, 54, -1, -1));
        txtPagaCon.setEditable(false);
        txtPagaCon.setHorizontalAlignment(4);
        panelVuelto.add(txtPagaCon, new AbsoluteConstraints(117, 27, 81, -1));
        txtVuelto.setEditable(false);
        txtVuelto.setHorizontalAlignment(4);
        panelVuelto.add(txtVuelto, new AbsoluteConstraints(117, 54, 81, -1));
        panelPago.add(panelVuelto, new AbsoluteConstraints(135, 342, 216, 90));
        btnImprimirTicket.setText("Imprimir Ticket");
        btnImprimirTicket.addActionListener(this);
        panelPago.add(btnImprimirTicket, new AbsoluteConstraints(18, 414, -1, -1));
        tabsPrincipal.addTab("Pago", panelPago);
        panelImpresion.setLayout(new AbsoluteLayout());
        txtNumeroBoleta.setHorizontalAlignment(4);
        panelImpresion.add(txtNumeroBoleta, new AbsoluteConstraints(522, 81, 72, -1));
        btnAgregarItemAlt.setText("Imprimir");
        btnAgregarItemAlt.addActionListener(this);
        panelImpresion.add(btnAgregarItemAlt, new AbsoluteConstraints(522, 261, -1, -1));
        lblPasoNumero.setForeground(new Color(0, 0, 255));
        lblPasoNumero.setText("PASO 1: Ingresar el N\u00daMERO de la Boleta");
        panelImpresion.add(lblPasoNumero, new AbsoluteConstraints(423, 36, -1, -1));
        lblPasoGuardar.setForeground(new Color(0, 0, 255));
        lblPasoGuardar.setText("PASO 2: GUARDAR");
        panelImpresion.add(lblPasoGuardar, new AbsoluteConstraints(423, 126, -1, -1));
        addClientButton.setText("Guardar");
        addClientButton.addActionListener(this);
        panelImpresion.add(addClientButton, new AbsoluteConstraints(522, 162, -1, -1));
        btnCorregir.setText("Corregir...");
        btnCorregir.addActionListener(this);
        panelImpresion.add(btnCorregir, new AbsoluteConstraints(594, 81, -1, -1));
        lblPaso4Pago.setForeground(new Color(0, 0, 255));
        lblPaso4Pago.setText("PASO 4: Registrar Pago?");
        panelImpresion.add(lblPaso4Pago, new AbsoluteConstraints(423, 315, -1, -1));
        lblPasoImprimir.setForeground(new Color(0, 0, 255));
        lblPasoImprimir.setText("PASO 3: IMPRIMIR");
        panelImpresion.add(lblPasoImprimir, new AbsoluteConstraints(423, 216, -1, -1));
        cashCheck.setText("No incluir los C\u00d3DIGOS de productos");
        cashCheck.addItemListener(this);
        panelImpresion.add(cashCheck, new AbsoluteConstraints(423, 234, -1, -1));
        panelRegistrarPago.setLayout(new FlowLayout(2));
        btnPagoEfectivo.setText("Efectivo");
        btnPagoEfectivo.addActionListener(this);
        panelRegistrarPago.add(btnPagoEfectivo);
        addLineButton.setText("Cheque");
        addLineButton.addActionListener(this);
        panelRegistrarPago.add(addLineButton);
        btnPagoTarjetaCredito.setText("TC");
        btnPagoTarjetaCredito.addActionListener(this);
        panelRegistrarPago.add(btnPagoTarjetaCredito);
        btnPagoTarjetaDebito.setText("TD");
        btnPagoTarjetaDebito.addActionListener(this);
        panelRegistrarPago.add(btnPagoTarjetaDebito);
        btnPagoOtro.setText("Otro");
        btnPagoOtro.addActionListener(this);
        panelRegistrarPago.add(btnPagoOtro);
        panelImpresion.add(panelRegistrarPago, new AbsoluteConstraints(369, 351, 351, 36));
        panelSonMonto.setLayout(new FlowLayout(2, 5, 0));
        amountInWordsLabel.setFont(new Font("Tahoma", 1, 12));
        amountInWordsLabel.setText("(son: $)");
        panelSonMonto.add(amountInWordsLabel);
        panelImpresion.add(panelSonMonto, new AbsoluteConstraints(567, 315, 153, 27));
        panelPagoGuardado.setLayout(new FlowLayout(0));
        lblMensajePago.setFont(new Font("Tahoma", 1, 11));
        lblMensajePago.setForeground(new Color(0, 201, 0));
        lblMensajePago.setText("Pago Guardado con ID ..");
        panelPagoGuardado.add(lblMensajePago);
        panelImpresion.add(panelPagoGuardado, new AbsoluteConstraints(468, 387, 252, 27));
        chkImprimirAlGuardar.setText("Imprimir de inmediato al Guardar");
        panelImpresion.add(chkImprimirAlGuardar, new AbsoluteConstraints(450, 189, -1, -1));
        btnCambiarPago.setText("Cambiar a Pago SIN TARJETA");
        btnCambiarPago.addActionListener(this);
        panelImpresion.add(btnCambiarPago, new AbsoluteConstraints(378, 414, -1, -1));
        panelSuVuelto.setLayout(new FlowLayout(2, 0, 5));
        lblSuVueltoMonto.setFont(new Font("Tahoma", 1, 11));
        lblSuVueltoMonto.setText("SU VUELTO:  $ 20.000");
        panelSuVuelto.add(lblSuVueltoMonto);
        panelImpresion.add(panelSuVuelto, new AbsoluteConstraints(576, 414, 144, 27));
        lblComprobanteElectronico.setFont(new Font("Tahoma", 1, 11));
        lblComprobanteElectronico.setText("COMPROBANTE PAGO ELECTR\u00d3NICO");
        panelImpresion.add(lblComprobanteElectronico, new AbsoluteConstraints(468, 288, -1, -1));
        changeLabel.setFont(new Font("Tahoma", 1, 11));
        changeLabel.setForeground(new Color(255, 0, 0));
        changeLabel.setText("<HTML><U>CONEXI\u00d3N INTERRUMPIDA...</U></YHTML>");
        changeLabel.addMouseListener(this);
        panelImpresion.add(changeLabel, new AbsoluteConstraints(531, 144, -1, -1));
        panelCasoPruebas.setLayout(new AbsoluteLayout());
        panelCasoPruebas.add(txtCasoPruebas, new AbsoluteConstraints(9, 27, 81, -1));
        lblCasoPruebas.setText("caso pruebas");
        panelCasoPruebas.add(lblCasoPruebas, new AbsoluteConstraints(18, 9, -1, -1));
        panelImpresion.add(panelCasoPruebas, new AbsoluteConstraints(639, 207, 99, 54));
        panelPreview.setBorder(BorderFactory.createTitledBorder(null, "Preview", 0, 0, null, new Color(0, 0, 255)));
        // cards: "normal" for the printed boleta, "elec" for the electronic one
        panelPreview.setLayout(new CardLayout());
        panelPreviewNormal.setLayout(new BorderLayout());
        panelPreview.add(panelPreviewNormal, "normal");
        panelPreviewElectronica.setLayout(new BorderLayout());
        panelPreview.add(panelPreviewElectronica, "elec");
        panelImpresion.add(panelPreview, new AbsoluteConstraints(9, 9, 360, 432));
        tabsPrincipal.addTab("Impresi\u00f3n", panelImpresion);
        // The tabs take the top of the main panel, with the modality label and navigation buttons
        // below; mostrarOverlay hides these three.
        panelPrincipal.add(tabsPrincipal, new AbsoluteConstraints(5, -1, 747, 480));
        documentTypeLabel.setText("Modalidad...");
        panelPrincipal.add(documentTypeLabel, new AbsoluteConstraints(30, 490, -1, -1));
        panelBotonesNavegacion.setLayout(new FlowLayout(2));
        btnGenerarOrdenDespacho.setText("Generar O.Desp.");
        btnGenerarOrdenDespacho.addActionListener(this);
        panelBotonesNavegacion.add(btnGenerarOrdenDespacho);
        lblEspacio.setText("          ");
        panelBotonesNavegacion.add(lblEspacio);
        btnListo.setText("Listo!");
        btnListo.addActionListener(this);
        // Navigation order, right-aligned: Listo!, Atrás, Siguiente, Cancelar.
        panelBotonesNavegacion.add(btnListo);
        backButton.setText("< Atr\u00e1s");
        backButton.addActionListener(this);
        panelBotonesNavegacion.add(backButton);
        btnFocoPago.setText("Siguiente >");
        btnFocoPago.addActionListener(this);
        panelBotonesNavegacion.add(btnFocoPago);
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);
        panelBotonesNavegacion.add(btnCancelar);
        panelPrincipal.add(panelBotonesNavegacion, new AbsoluteConstraints(221, 477, 531, 30));
        getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 756, 513));
        // pack sizes the dialog to the absolute bounds of the main panel.
        pack();
    }

}
