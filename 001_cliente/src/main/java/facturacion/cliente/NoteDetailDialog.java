/*
 * Shows one sale note, fetched by number and type, and lets the user view it, edit its header,
 * change its lines and manage the documents linked to it. loadNote fetches the record, checks
 * whether the user may see it, then stores the note, its record, the seller-ownership flag and the
 * related documents. loadNoteFields, refreshForm, fillDetailTable and fillRelatedTable then redraw
 * the form from that state. The mode field drives updateEnabledState, which is called after nearly
 * every change. Header edits made in mode 4 change only the in-memory note until saveNote sends
 * it. Line changes, client or number corrections and document links go to the server at once, and
 * the note is then reloaded.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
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

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JPopupMenu.Separator;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.Branch;
import facturacion.ent.Contact;
import facturacion.ent.CostCenter;
import facturacion.ent.DeliveryPlace;
import facturacion.ent.DocumentKind;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Impuesto;
import facturacion.ent.NotaVenta;
import facturacion.ent.PaymentCondition;
import facturacion.ent.Price;
import facturacion.ent.Product2;
import facturacion.ent.SaleNoteRecord;
import facturacion.ent.Seller;
import reutil.Sucursal;
import reutil.Comuna;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Estado;
import reutil.Validador;
import reutil.VObtOpciones;
import reutil.PdfViewer;
import reutil.Permiso;
import reutil.Informe;
import reutil.TimePicker;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own listener for the buttons, menu items, check boxes and tables it registers
 * on in initComponents. actionPerformed, itemStateChanged, keyPressed, mouseClicked and
 * mousePressed find the event source by identity and hand it to a private handler. In mode 1,
 * Buscar is the only bottom-row button updateEnabledState leaves enabled.
 */
public class NoteDetailDialog extends JDialog
        implements ActionListener, ItemListener,
        KeyListener, MouseListener {

    // 1: no note loaded, 2: viewing, 4: editing
    private int mode;
    /**
     * The note on screen. Handlers read and write its public fields directly. loadNote replaces it
     * only after the permission check passes, so a denied or failed load keeps the note that was
     * already shown.
     */
    private NotaVenta note;
    /**
     * refreshForm raises this flag while it resets the check boxes programmatically.
     * onImmediateChanged and updateShipTo see it and return, so they don't rewrite the note's
     * delivery or ship-to data in response to those resets.
     */
    private boolean updating = false;
    /**
     * True when the session's seller owns the loaded note and tienePermisoVendedor allowed it. It is one
     * of the conditions that let a user without 810 keep the modifying controls.
     */
    private boolean restricted = false;
    /**
     * The whole record returned by findSaleNote. Of its fields, only mostrarCodigos is read later,
     * by fillDetailTable, to decide whether the Código column is kept.
     */
    private SaleNoteRecord saleRecord = null;
    /**
     * The linked documents shown in tablaDocs. Row indexes from that table are used directly with
     * getExtra and getExtraInt to read tipoDoc and idDoc. loadNote sets it and reloadRelatedDocs
     * refreshes it. While it is null, fillRelatedTable shows an empty three-column table instead.
     */
    private Informe relatedDocs;

    /**
     * Opens with no note. The -1 values tell initialize that no number was given, so the number
     * prompt from searchByNumber appears at once.
     */
    public NoteDetailDialog(JFrame owner, boolean modal) {
        super(owner, modal);
        this.initialize(-1L, -1);
    }

    /**
     * Opens directly on note noteNumber of type n. If that load fails, the dialog is still shown,
     * in mode 1.
     */
    public NoteDetailDialog(JDialog owner, boolean modal, long noteNumber, int n) {
        super(owner, modal);
        this.initialize(noteNumber, n);
    }

    /**
     * Builds the components and hides the controls not offered here. It then removes the optional
     * Más Datos rows selected by AppContext flags, before the panel is centred, and finally loads
     * the given note or prompts for one. UtilI.showWindow is called last, after the state and
     * enabled controls are set.
     */
    private void initialize(long initialNoteNumber, int initialNoteType) {
        this.initComponents();
        // These controls are still created and wired in initComponents, and updateEnabledState
        // keeps setting their enabled state; hiding them only keeps them off screen.
        this.txtBilling.setVisible(false);
        this.btnPickBilling.setVisible(false);
        this.btnGuia.setVisible(false);
        this.btnFactura.setVisible(false);
        this.btnBoleta.setVisible(false);
        this.miCorregirCliente.setVisible(false);
        this.miModificarDetalles.setVisible(false);
        this.tablaDetalles.getSelectionModel().addListSelectionListener(new ValueChangeListener(this));
        this.tablaDocs.getSelectionModel().addListSelectionListener(new ValueChangeListenerB(this));
        // Only the row is removed. txtLugarEntrega still exists, so saveNote still copies its text
        // into the note, including text written by pickSpareParts.
        if (AppContext.hideDeliveryPlace) {
            this.panelMasDatos.remove(this.panelLugar);
        }
        // Four rows are removed when claims are off: siniestro, patente, envío de repuestos and
        // liquidador. Their text fields remain, and saveNote still reads txtSiniestro, txtPatente
        // and txtEnvioRepuestos.
        if (!AppContext.claimsEnabled) {
            this.panelMasDatos.remove(this.panelSiniestro);
            this.panelMasDatos.remove(this.panelPatente);
            this.panelMasDatos.remove(this.panelEnvio);
            this.panelMasDatos.remove(this.panelLiquidador);
        }
        UtilI.centerPanel(this.panelMasDatos, this.panelMasDatosInterno);
        // A caller-supplied number is loaded with its type, and the result decides between mode 2
        // and mode 1. Without a number the note starts blank and the user is prompted. Cancelling
        // that prompt leaves the empty dialog open in mode 1.
        if (initialNoteNumber != -1L) {
            if (this.loadNote(initialNoteNumber, initialNoteType)) {
                this.mode = 2;
            } else {
                this.mode = 1;
            }
            this.updateEnabledState();
        } else {
            // A blank note is created before updateEnabledState runs because that method reads
            // note fields such as anulada, clientId and formaPago in every mode.
            this.note = new NotaVenta();
            this.mode = 1;
            this.updateEnabledState();
            this.searchByNumber((ActionEvent) null);
        }
        UtilI.showWindow(this);
    }

    /**
     * Works in two passes. The first sets each control from the mode and the note's state alone.
     * The second is a series of permission blocks that can only switch controls off. A new control
     * therefore needs its base state in the first pass and an entry in each permission block that
     * should restrict it. Text fields become editable only in mode 4.
     */
    final void updateEnabledState() {
        this.btnCancelar.setEnabled(this.mode == 4);
        this.btnBuscar.setEnabled(this.mode == 2 || this.mode == 1);
        this.btnPreview.setEnabled(this.mode == 2);
        this.btnImprimir.setEnabled(this.mode == 2);
        this.btnModificar.setEnabled(this.mode == 2);
        this.btnGuardar.setEnabled(this.mode == 4);
        this.btnEliminar.setEnabled(this.mode == 2);
        this.btnAnular.setEnabled(this.mode == 2);
        // A voided note (anulada 1) cannot take a billing reference, be billed, be corrected or
        // take new related documents. The same anulada test recurs below.
        this.btnPickBilling.setEnabled(this.mode == 2 && this.note.anulada == 0);
        this.btnMultipleDates.setEnabled(this.mode == 4);
        this.btnIssueDate.setEnabled(this.mode == 4);
        this.chkVerified.setEnabled(this.mode == 4);
        this.rbBoleta.setEnabled(this.mode == 4);
        this.rbFactura.setEnabled(this.mode == 4);
        this.miFacturar.setEnabled(this.mode == 2 && this.note.anulada == 0);
        // The selected detail row is used as an index into note.lines to get the line type.
        // Quantity and price changes are offered only when Product2.isItem accepts that type. With
        // no selection, row stays -1 and type stays 0.
        int row = this.tablaDetalles.getSelectedRow();
        int type = 0;
        if (row != -1) {
            type = ((DocumentLine) this.note.lines.get(row)).lineType;
        }
        this.btnMenu.setEnabled(this.mode == 2);
        this.miCorregirNumero.setEnabled(this.mode == 2);
        this.miModificarDetalles.setEnabled(this.mode == 2 && this.note.anulada == 0);
        this.miModificarCantidad.setEnabled(this.mode == 2 && row != -1
                && Product2.isItem(type));
        this.miModificarPrecio.setEnabled(this.mode == 2 && row != -1
                && Product2.isItem(type));
        this.miEliminarDetalle.setEnabled(this.mode == 2 && row != -1);
        this.miVerDireccion.setEnabled(this.mode == 2 && this.note.anulada == 0);
        this.miEnviarEmail.setEnabled(this.mode == 2 && this.note.anulada == 0);
        this.btnViewData.setEnabled(this.mode == 2 && this.note.clientId != 0);
        this.miCorregirCliente.setEnabled(this.mode == 2 && this.note.anulada == 0);
        this.menuAgregarDetalle.setEnabled(this.mode == 2 && this.note.anulada == 0);
        // A payment term can be picked only in edit mode and only when the note already has a
        // condition other than PaymentCondition.NONE.
        this.btnPaymentTerms.setEnabled(this.mode == 4
                && this.note.formaPago != PaymentCondition.NONE);
        this.btnCostCenter.setEnabled(this.mode == 4);
        this.btnDeliveryDate.setEnabled(this.mode == 4);
        // Each 'x' clear button is enabled only while its value is set: here a non-null delivery
        // date. The same pattern follows for liquidator id, spare-parts id, arrival date and
        // arrival time.
        this.btnClearDeliveryDate.setEnabled(this.mode == 4
                && this.note.deliveryDate != null);
        this.chkImmediate.setEnabled(this.mode == 4);
        this.btnSeller.setEnabled(this.mode == 4);
        this.btnLiquidator.setEnabled(this.mode == 4);
        this.btnClearLiquidator.setEnabled(this.mode == 4
                && this.note.liquidadorId != 0);
        this.btnSpareParts.setEnabled(this.mode == 4);
        this.btnClearSpareParts.setEnabled(this.mode == 4
                && this.note.envioRepuestosId != 0);
        this.btnArrivalDate.setEnabled(this.mode == 4);
        this.btnClearArrivalDate.setEnabled(this.mode == 4
                && this.note.fechaLlegadaOc != null);
        this.btnArrivalTime.setEnabled(this.mode == 4);
        this.btnClearArrivalTime.setEnabled(this.mode == 4
                && this.note.horaLlegadaOc != null);
        this.txtAtencion.setEditable(this.mode == 4);
        this.txtNotas.setEditable(this.mode == 4);
        this.txtCondEntrega.setEditable(this.mode == 4);
        this.txtCotizacion.setEditable(this.mode == 4);
        this.txtLugarEntrega.setEditable(this.mode == 4);
        this.txtOrdenCompra.setEditable(this.mode == 4);
        this.btnPurchaseOrderDate.setEnabled(this.mode == 4);
        this.txtSiniestro.setEditable(this.mode == 4);
        this.txtPatente.setEditable(this.mode == 4);
        this.btnBranch.setEnabled(this.mode == 4);
        this.chkShipTo.setEnabled(this.mode == 4);
        this.btnShipTo.setEnabled(this.mode == 4);
        this.btnCopyShipTo.setEnabled(this.mode == 4);
        // The Quitar button depends on the selected related document. DocumentTypes.permiteQuitar
        // decides from its tipoDoc, and removal is allowed only while viewing.
        int row3 = this.tablaDocs.getSelectedRow();
        if (row3 == -1) {
            this.btnRemoveRelated.setEnabled(false);
        } else {
            int tipoDoc = this.relatedDocs.getExtraInt(row3, "tipoDoc");
            this.btnRemoveRelated.setEnabled(DocumentTypes.permiteQuitar(tipoDoc) && this.mode == 2);
        }
        this.btnCotizacion.setEnabled(this.mode == 2 && this.note.anulada == 0);
        this.btnGuia.setEnabled(this.mode == 2 && this.note.anulada == 0);
        this.btnFactura.setEnabled(this.mode == 2 && this.note.anulada == 0);
        this.btnBoleta.setEnabled(this.mode == 2 && this.note.anulada == 0);
        this.txtObservaciones.setEditable(this.mode == 4);

        // Without permission 838, the seller button is switched off whatever the linked documents
        // contain.
        if (!Permiso.ok(838)) {
            if (this.relatedDocs != null
                    && this.relatedDocs.contains(
                            "tipoDoc", DocumentTypes.TIPO_CONTROLADO)) {
            }
            this.btnSeller.setEnabled(false);
        }
        // A voided note cannot be modified, previewed, printed or voided again, in any mode.
        if (this.note != null && this.note.anulada == 1) {
            this.btnModificar.setEnabled(false);
            this.btnPreview.setEnabled(false);
            this.btnImprimir.setEnabled(false);
            this.btnAnular.setEnabled(false);
        }
        // The restriction applies unless the user holds 810, or holds 811 on a note issued today.
        // Under it, btnSeller is off. In view mode, the modifying actions stay on only for a user
        // with 800 who owns the note (restricted) on a note issued today. Example: a seller with
        // 800 and 811 views his own note from yesterday. He fails the today test for 811, so the
        // block applies, and he fails it again inside, so every control listed below is disabled.
        if (!Permiso.ok(810) && (!Permiso.ok(811)
                || this.note.fechaEmision == null || !UtilFechas.esHoy(
                        this.note.fechaEmision))) {
            this.btnSeller.setEnabled(false);
            if (this.mode == 2 && (!Permiso.ok(800)
                    || !this.restricted || !UtilFechas.esHoy(
                            this.note.fechaEmision))) {
                this.btnPickBilling.setEnabled(false);
                this.btnModificar.setEnabled(false);
                this.btnEliminar.setEnabled(false);
                this.btnAnular.setEnabled(false);
                this.miCorregirNumero.setEnabled(false);
                this.miEliminarDetalle.setEnabled(false);
                this.miModificarCantidad.setEnabled(false);
                this.miModificarPrecio.setEnabled(false);
                this.menuAgregarDetalle.setEnabled(
                        false);
                this.miCorregirCliente.setEnabled(false);
                this.btnRemoveRelated.setEnabled(false);
                this.btnCotizacion.setEnabled(false);
                this.btnGuia.setEnabled(false);
                this.btnFactura.setEnabled(false);
                this.btnBoleta.setEnabled(false);
            }
        }
        // Without 837, lines cannot be added, changed or deleted. onDetailKey checks whether
        // miEliminarDetalle is enabled, so this also blocks the Delete key.
        if (!Permiso.ok(837)) {
            this.menuAgregarDetalle.setEnabled(false);
            this.miModificarCantidad.setEnabled(false);
            this.miModificarPrecio.setEnabled(false);
            this.miEliminarDetalle.setEnabled(false);
        }
        // Billing needs either permission 100 or 101.
        if (!Permiso.ok(100) && !Permiso.ok(101)) {
            this.miFacturar.setEnabled(false);
        }
        // In this block, holding 7007, rather than lacking it, switches the payment-term button
        // off.
        if (Permiso.ok(7007)) {
            this.btnPaymentTerms.setEnabled(false);
        }
        // Free items need 2205. Otherwise miItemLibre keeps its default enabled state, but it can
        // only be reached while menuAgregarDetalle is enabled.
        if (!Permiso.ok(2205)) {
            this.miItemLibre.setEnabled(false);
        }
        // Without 817, a note in view mode whose aprobacion is anything but APPROVED can be
        // neither printed nor e-mailed. Preview is not affected by this block.
        if (!Permiso.ok(817)) {
            if (this.mode == 2 && this.note.aprobacion != DocumentKind.APPROVED) {
                this.btnImprimir.setEnabled(false);
                this.miEnviarEmail.setEnabled(false);
            }
        }
    }

    /**
     * Builds the popup menu, three tabs (main data, more data, related documents with
     * observations) and the bottom button row, each placed with absolute coordinates. Each button
     * and each leaf menu item registers this dialog as its action listener. A control added here
     * therefore also needs a branch in actionPerformed.
     */
    private void initComponents() {
        this.popupMenu = new JPopupMenu();
        this.miVerDireccion = new JMenuItem();
        this.miEnviarEmail = new JMenuItem();
        this.miCorregirNumero = new JMenuItem();
        this.miModificarDetalles = new JMenuItem();
        this.separator2 = new Separator();
        this.menuAgregarDetalle = new JMenu();
        this.miProducto = new JMenuItem();
        this.miServicio = new JMenuItem();
        this.miItemLibre = new JMenuItem();
        this.miDescuento = new JMenuItem();
        this.miRecargo = new JMenuItem();
        this.miModificarCantidad = new JMenuItem();
        this.miModificarPrecio = new JMenuItem();
        this.miEliminarDetalle = new JMenuItem();
        this.separator3 = new Separator();
        this.miCorregirCliente = new JMenuItem();
        this.separator1 = new Separator();
        this.miFacturar = new JMenuItem();
        this.documentTypeGroup = new ButtonGroup();
        this.panelMain = new JPanel();
        this.tabsPrincipal = new JTabbedPane();
        this.panelDatos = new JPanel();
        this.lblNumero = new JLabel();
        this.txtNumero = new JTextField();
        this.lblCliente = new JLabel();
        this.txtCliente = new JTextField();
        this.panelFechas = new JPanel();
        this.lblEmision = new JLabel();
        this.txtEmision = new JTextField();
        this.btnIssueDate = new JButton();
        this.btnPaymentTerms = new JButton();
        this.txtCondPago = new JTextField();
        this.lblCondPago = new JLabel();
        this.panelTotales = new JPanel();
        this.lblNeto = new JLabel();
        this.lblIva = new JLabel();
        this.lblTotal = new JLabel();
        this.txtNeto = new JTextField();
        this.txtIva = new JTextField();
        this.txtTotal = new JTextField();
        this.lblExento = new JLabel();
        this.txtExento = new JTextField();
        this.lblImpuesto = new JLabel();
        this.txtImpuesto = new JTextField();
        this.lblDctoGlobal = new JLabel();
        this.txtDescGlobal = new JTextField();
        this.lblRecargoGlobal = new JLabel();
        this.txtRecargoGlobal = new JTextField();
        this.txtMoneda = new JTextField();
        this.lblMoneda = new JLabel();
        this.btnViewData = new JButton();
        this.lblEstado = new JLabel();
        this.txtEstado = new JTextField();
        this.tabsDetalle = new JTabbedPane();
        this.panelDetalles = new JPanel();
        this.scrollDetalles = new JScrollPane();
        this.tablaDetalles = new JTable();
        this.panelNotas = new JPanel();
        this.scrollNotas = new JScrollPane();
        this.txtNotas = new JTextArea();
        this.panelTipoDoc = new JPanel();
        this.rbFactura = new JRadioButton();
        this.rbBoleta = new JRadioButton();
        this.lblEmite = new JLabel();
        this.chkVerified = new JCheckBox();
        this.txtBilling = new JTextField();
        this.btnPickBilling = new JButton();
        this.scrollMasDatos = new JScrollPane();
        this.panelMasDatosInterno = new JPanel();
        this.panelMasDatos = new JPanel();
        this.panelAtencion = new JPanel();
        this.lblAtencion = new JLabel();
        this.txtAtencion = new JTextField();
        this.panelCentroCosto = new JPanel();
        this.lblCentroCosto = new JLabel();
        this.txtCentroCosto = new JTextField();
        this.btnCostCenter = new JButton();
        this.panelCondEntrega = new JPanel();
        this.lblCondEntrega = new JLabel();
        this.txtCondEntrega = new JTextField();
        this.panelCotizacion = new JPanel();
        this.lblCotizacion = new JLabel();
        this.txtCotizacion = new JTextField();
        this.panelDespacho = new JPanel();
        this.txtDespacho = new JTextField();
        this.btnShipTo = new JButton();
        this.btnCopyShipTo = new JButton();
        this.chkShipTo = new JCheckBox();
        this.panelEnvio = new JPanel();
        this.lblEnvioRepuestos = new JLabel();
        this.txtEnvioRepuestos = new JTextField();
        this.btnSpareParts = new JButton();
        this.btnClearSpareParts = new JButton();
        this.panelFechaEntrega = new JPanel();
        this.lblFechaEntrega = new JLabel();
        this.txtFechaEntrega = new JTextField();
        this.btnDeliveryDate = new JButton();
        this.btnClearDeliveryDate = new JButton();
        this.chkImmediate = new JCheckBox();
        this.btnMultipleDates = new JButton();
        this.panelLugar = new JPanel();
        this.lblLugarEntrega = new JLabel();
        this.txtLugarEntrega = new JTextField();
        this.panelLiquidador = new JPanel();
        this.lblLiquidador = new JLabel();
        this.txtLiquidador = new JTextField();
        this.btnLiquidator = new JButton();
        this.btnClearLiquidator = new JButton();
        this.panelOrdenCompra = new JPanel();
        this.lblOrdenCompra = new JLabel();
        this.txtOrdenCompra = new JTextField();
        this.lblFechaOrden = new JLabel();
        this.txtFechaOrden = new JTextField();
        this.btnPurchaseOrderDate = new JButton();
        this.panelLlegada = new JPanel();
        this.lblHora = new JLabel();
        this.btnClearArrivalDate = new JButton();
        this.lblFechaLlegada = new JLabel();
        this.txtFechaLlegada = new JTextField();
        this.btnArrivalDate = new JButton();
        this.txtHoraLlegada = new JTextField();
        this.btnArrivalTime = new JButton();
        this.btnClearArrivalTime = new JButton();
        this.panelPatente = new JPanel();
        this.lblPatente = new JLabel();
        this.txtPatente = new JTextField();
        this.panelSiniestro = new JPanel();
        this.lblSiniestro = new JLabel();
        this.txtSiniestro = new JTextField();
        this.panelSucursal = new JPanel();
        this.lblSucursal = new JLabel();
        this.txtSucursal = new JTextField();
        this.btnBranch = new JButton();
        this.panelVendedor = new JPanel();
        this.lblVendedor = new JLabel();
        this.btnSeller = new JButton();
        this.txtVendedor = new JTextField();
        this.panelRelacionados = new JPanel();
        this.panelDocs = new JPanel();
        this.scrollDocs = new JScrollPane();
        this.tablaDocs = new JTable();
        this.panelBotonesDocs = new JPanel();
        this.lblAgregar = new JLabel();
        this.btnCotizacion = new JButton();
        this.btnGuia = new JButton();
        this.btnFactura = new JButton();
        this.btnBoleta = new JButton();
        this.btnRemoveRelated = new JButton();
        this.lblDocsRelacionados = new JLabel();
        this.scrollObservaciones = new JScrollPane();
        this.txtObservaciones = new JTextArea();
        this.lblObservaciones = new JLabel();
        this.btnEliminar = new JButton();
        this.btnBuscar = new JButton();
        this.btnModificar = new JButton();
        this.btnGuardar = new JButton();
        this.btnCancelar = new JButton();
        this.btnAnular = new JButton();
        this.btnPreview = new JButton();
        this.btnImprimir = new JButton();
        this.btnMenu = new JButton();
        // The popup holds the per-note actions. menuAgregarDetalle nests the five ways of adding a
        // line: product, service, free item, discount and surcharge.
        this.miVerDireccion.setText("Ver la Direcci\u00f3n en el Documento");
        this.miVerDireccion.addActionListener(this);
        this.popupMenu.add(this.miVerDireccion);
        this.miEnviarEmail.setText("Enviar por E-mail");
        this.miEnviarEmail.addActionListener(this);
        this.popupMenu.add(this.miEnviarEmail);
        this.miCorregirNumero.setText("Corregir el N\u00famero del Documento");
        this.miCorregirNumero.addActionListener(this);
        this.popupMenu.add(this.miCorregirNumero);
        this.miModificarDetalles.setText("Modificar Detalles y otros");
        this.miModificarDetalles.addActionListener(this);
        this.popupMenu.add(this.miModificarDetalles);
        this.popupMenu.add(this.separator2);
        this.menuAgregarDetalle.setText("Agregar Detalle...");
        this.miProducto.setText("Producto");
        this.miProducto.addActionListener(this);
        this.menuAgregarDetalle.add(this.miProducto);
        this.miServicio.setText("Servicio");
        this.miServicio.addActionListener(this);
        this.menuAgregarDetalle.add(this.miServicio);
        this.miItemLibre.setText("\u00cdtem Libre");
        this.miItemLibre.addActionListener(this);
        this.menuAgregarDetalle.add(this.miItemLibre);
        this.miDescuento.setText("Descuento");
        this.miDescuento.addActionListener(this);
        this.menuAgregarDetalle.add(this.miDescuento);
        this.miRecargo.setText("Recargo");
        this.miRecargo.addActionListener(this);
        this.menuAgregarDetalle.add(this.miRecargo);
        this.popupMenu.add(this.menuAgregarDetalle);
        this.miModificarCantidad.setText("Modificar Cantidad en Detalle");
        this.miModificarCantidad.addActionListener(this);
        this.popupMenu.add(this.miModificarCantidad);
        this.miModificarPrecio.setText("Modificar Precio en Detalle");
        this.miModificarPrecio.addActionListener(this);
        this.popupMenu.add(this.miModificarPrecio);
        this.miEliminarDetalle.setText("Eliminar Detalle");
        this.miEliminarDetalle.addActionListener(this);
        this.popupMenu.add(this.miEliminarDetalle);
        this.popupMenu.add(this.separator3);
        this.miCorregirCliente.setText("Corregir el Cliente...");
        this.miCorregirCliente.addActionListener(this);
        this.popupMenu.add(this.miCorregirCliente);
        this.popupMenu.add(this.separator1);
        this.miFacturar.setText("Facturar");
        this.miFacturar.addActionListener(this);
        this.popupMenu.add(this.miFacturar);
        // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window disposes the dialog instead
        // of hiding it.
        this.setDefaultCloseOperation(2);
        this.setTitle("Consulta de Nota de Venta");
        this.getContentPane().setLayout(new AbsoluteLayout());
        this.panelMain.setLayout(new AbsoluteLayout());
        this.panelDatos.setLayout(new AbsoluteLayout());
        this.lblNumero.setFont(new Font("Tahoma", 1, 12));
        this.lblNumero.setText("N\u00famero");
        this.panelDatos.add(this.lblNumero, new AbsoluteConstraints(27, 9, -1, -1));
        this.txtNumero.setEditable(false);
        this.panelDatos.add(this.txtNumero, new AbsoluteConstraints(27, 27, 70, -1));
        this.lblCliente.setFont(new Font("Tahoma", 1, 12));
        this.lblCliente.setText("Cliente");
        this.panelDatos.add(this.lblCliente, new AbsoluteConstraints(117, 9, -1, -1));
        this.txtCliente.setEditable(false);
        this.panelDatos.add(this.txtCliente, new AbsoluteConstraints(117, 27, 306, -1));
        this.panelFechas.setBorder(BorderFactory.createTitledBorder(null, "Fechas", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        this.panelFechas.setLayout(new AbsoluteLayout());
        this.lblEmision.setText("Emisi\u00f3n");
        this.panelFechas.add(this.lblEmision, new AbsoluteConstraints(27, 27, -1, -1));
        this.txtEmision.setEditable(false);
        this.panelFechas.add(this.txtEmision, new AbsoluteConstraints(108, 27, 108, -1));
        this.btnIssueDate.setText("...");
        this.btnIssueDate.addActionListener(this);
        this.panelFechas.add(this.btnIssueDate, new AbsoluteConstraints(216, 27, -1, -1));
        this.btnPaymentTerms.setText("...");
        this.btnPaymentTerms.addActionListener(this);
        this.panelFechas.add(this.btnPaymentTerms, new AbsoluteConstraints(216, 54, -1, -1));
        this.txtCondPago.setEditable(false);
        this.panelFechas.add(this.txtCondPago, new AbsoluteConstraints(108, 54, 108, -1));
        this.lblCondPago.setText("Cond. Pago");
        this.panelFechas.add(this.lblCondPago, new AbsoluteConstraints(27, 54, -1, -1));
        this.panelDatos.add(this.panelFechas, new AbsoluteConstraints(18, 63, 279, 90));
        this.panelTotales.setBorder(BorderFactory.createTitledBorder(null, "Totales", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        this.panelTotales.setLayout(new AbsoluteLayout());
        this.lblNeto.setText("Neto");
        this.panelTotales.add(this.lblNeto, new AbsoluteConstraints(210, 50, -1, -1));
        this.lblIva.setText("IVA");
        this.panelTotales.add(this.lblIva, new AbsoluteConstraints(210, 70, -1, -1));
        this.lblTotal.setText("Total");
        this.panelTotales.add(this.lblTotal, new AbsoluteConstraints(210, 110, -1, -1));
        this.txtNeto.setEditable(false);
        // 4 is SwingConstants.RIGHT, so each amount in the totals box is right-aligned.
        this.txtNeto.setHorizontalAlignment(4);
        this.panelTotales.add(this.txtNeto, new AbsoluteConstraints(270, 50, 80, -1));
        this.txtIva.setEditable(false);
        this.txtIva.setHorizontalAlignment(4);
        this.panelTotales.add(this.txtIva, new AbsoluteConstraints(270, 70, 80, -1));
        this.txtTotal.setEditable(false);
        this.txtTotal.setHorizontalAlignment(4);
        this.panelTotales.add(this.txtTotal, new AbsoluteConstraints(270, 110, 80, -1));
        this.lblExento.setText("Exento");
        this.panelTotales.add(this.lblExento, new AbsoluteConstraints(210, 30, -1, -1));
        this.txtExento.setEditable(false);
        this.txtExento.setHorizontalAlignment(4);
        this.panelTotales.add(this.txtExento, new AbsoluteConstraints(270, 30, 80, -1));
        this.lblImpuesto.setText("+ IMP.");
        this.panelTotales.add(this.lblImpuesto, new AbsoluteConstraints(210, 90, -1, -1));
        this.txtImpuesto.setEditable(false);
        this.txtImpuesto.setHorizontalAlignment(4);
        this.panelTotales.add(this.txtImpuesto, new AbsoluteConstraints(270, 90, 80, -1));
        this.lblDctoGlobal.setText("Dcto global");
        this.panelTotales.add(this.lblDctoGlobal, new AbsoluteConstraints(30, 30, -1, -1));
        this.txtDescGlobal.setEditable(false);
        this.txtDescGlobal.setHorizontalAlignment(4);
        this.panelTotales.add(this.txtDescGlobal, new AbsoluteConstraints(100, 30, 80, -1));
        this.lblRecargoGlobal.setText("Rcgo global");
        this.panelTotales.add(this.lblRecargoGlobal, new AbsoluteConstraints(30, 50, -1, -1));
        this.txtRecargoGlobal.setEditable(false);
        this.txtRecargoGlobal.setHorizontalAlignment(4);
        this.panelTotales.add(this.txtRecargoGlobal, new AbsoluteConstraints(100, 50, 80, -1));
        this.txtMoneda.setEditable(false);
        this.panelTotales.add(this.txtMoneda, new AbsoluteConstraints(99, 108, 81, -1));
        this.lblMoneda.setText("Moneda");
        this.panelTotales.add(this.lblMoneda, new AbsoluteConstraints(36, 108, -1, -1));
        this.panelDatos.add(this.panelTotales, new AbsoluteConstraints(315, 63, 396, 144));
        this.btnViewData.setText("ver datos");
        this.btnViewData.addActionListener(this);
        this.panelDatos.add(this.btnViewData, new AbsoluteConstraints(423, 27, -1, -1));
        this.lblEstado.setFont(new Font("Tahoma", 1, 12));
        this.lblEstado.setText("Estado");
        this.panelDatos.add(this.lblEstado, new AbsoluteConstraints(522, 9, -1, -1));
        this.txtEstado.setEditable(false);
        // The status field takes mouse clicks so it can act as a button for pending or rejected
        // approvals (see onStatusClick).
        this.txtEstado.addMouseListener(this);
        this.panelDatos.add(this.txtEstado, new AbsoluteConstraints(522, 27, 144, -1));
        this.panelDetalles.setLayout(new BorderLayout());
        // The table starts with no rows or columns. fillDetailTable supplies both once a note is
        // loaded.
        this.tablaDetalles.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        this.tablaDetalles.addMouseListener(this);
        this.tablaDetalles.addKeyListener(this);
        this.scrollDetalles.setViewportView(this.tablaDetalles);
        this.panelDetalles.add(this.scrollDetalles, "Center");
        this.tabsDetalle.addTab("Detalles", this.panelDetalles);
        this.panelNotas.setLayout(new BorderLayout());
        this.txtNotas.setColumns(20);
        this.txtNotas.setRows(5);
        this.scrollNotas.setViewportView(this.txtNotas);
        this.panelNotas.add(this.scrollNotas, "Center");
        this.tabsDetalle.addTab("Notas", this.panelNotas);
        this.panelDatos.add(this.tabsDetalle, new AbsoluteConstraints(18, 207, 693, 225));
        this.panelTipoDoc.setBorder(BorderFactory.createTitledBorder(null, "Tipo de Documento solicitado:", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        this.panelTipoDoc.setLayout(new AbsoluteLayout());
        // rbFactura and rbBoleta share documentTypeGroup, so at most one is selected. refreshForm
        // clears the group, and loadNoteFields selects one only for a boleta or factura request.
        this.documentTypeGroup.add(this.rbFactura);
        this.rbFactura.setText("FACTURA");
        this.panelTipoDoc.add(this.rbFactura, new AbsoluteConstraints(180, 17, -1, -1));
        this.documentTypeGroup.add(this.rbBoleta);
        this.rbBoleta.setText("BOLETA");
        this.rbBoleta.addItemListener(this);
        this.panelTipoDoc.add(this.rbBoleta, new AbsoluteConstraints(108, 17, -1, -1));
        this.lblEmite.setText("Se emitir\u00e1 :");
        this.panelTipoDoc.add(this.lblEmite, new AbsoluteConstraints(27, 20, -1, -1));
        this.panelDatos.add(this.panelTipoDoc, new AbsoluteConstraints(18, 153, 279, 45));
        this.chkVerified.setText("datos de cliente han sido verificados");
        this.panelDatos.add(this.chkVerified, new AbsoluteConstraints(243, 0, -1, -1));
        this.txtBilling.setEditable(false);
        this.panelDatos.add(this.txtBilling, new AbsoluteConstraints(603, 0, 162, -1));
        this.btnPickBilling.setText("...");
        this.btnPickBilling.addActionListener(this);
        this.panelDatos.add(this.btnPickBilling, new AbsoluteConstraints(666, 27, -1, -1));
        this.tabsPrincipal.addTab("Datos Principales", this.panelDatos);
        // The inner panel has a fixed preferred height of 570 and a null layout. This lets
        // scrollMasDatos scroll the Más Datos box, whose bounds are set by hand further down.
        this.panelMasDatosInterno.setPreferredSize(new Dimension(0, 570));
        this.panelMasDatosInterno.setLayout(null);
        this.panelMasDatos.setBorder(BorderFactory.createTitledBorder(null, "M\u00e1s Datos", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        // BoxLayout axis 1 is Y_AXIS, so the rows stack vertically, and rows removed in initialize
        // leave no gap.
        this.panelMasDatos.setLayout(new BoxLayout(this.panelMasDatos, 1));
        this.panelAtencion.setLayout(new AbsoluteLayout());
        this.lblAtencion.setText("Atenci\u00f3n");
        this.panelAtencion.add(this.lblAtencion, new AbsoluteConstraints(18, 6, -1, -1));
        this.panelAtencion.add(this.txtAtencion, new AbsoluteConstraints(153, 6, 315, -1));
        this.panelMasDatos.add(this.panelAtencion);
        this.panelCentroCosto.setLayout(new AbsoluteLayout());
        this.lblCentroCosto.setText("Centro de Costo");
        this.panelCentroCosto.add(this.lblCentroCosto, new AbsoluteConstraints(18, 6, -1, -1));
        this.txtCentroCosto.setEditable(false);
        this.txtCentroCosto.setFocusable(false);
        this.panelCentroCosto.add(this.txtCentroCosto, new AbsoluteConstraints(153, 6, 315, -1));
        this.btnCostCenter.setText("...");
        this.btnCostCenter.addActionListener(this);
        this.panelCentroCosto.add(this.btnCostCenter, new AbsoluteConstraints(468, 6, -1, -1));
        this.panelMasDatos.add(this.panelCentroCosto);
        this.panelCondEntrega.setLayout(new AbsoluteLayout());
        this.lblCondEntrega.setText("Cond. de Entrega");
        this.panelCondEntrega.add(this.lblCondEntrega, new AbsoluteConstraints(18, 6, -1, -1));
        this.panelCondEntrega.add(this.txtCondEntrega, new AbsoluteConstraints(153, 6, 315, -1));
        this.panelMasDatos.add(this.panelCondEntrega);
        this.panelCotizacion.setLayout(new AbsoluteLayout());
        this.lblCotizacion.setText("Cotizaci\u00f3n");
        this.panelCotizacion.add(this.lblCotizacion, new AbsoluteConstraints(18, 6, -1, -1));
        this.panelCotizacion.add(this.txtCotizacion, new AbsoluteConstraints(153, 6, 110, -1));
        this.panelMasDatos.add(this.panelCotizacion);
        this.panelDespacho.setLayout(new AbsoluteLayout());
        this.txtDespacho.setEditable(false);
        this.panelDespacho.add(this.txtDespacho, new AbsoluteConstraints(153, 6, 315, -1));
        this.btnShipTo.setText("...");
        this.btnShipTo.addActionListener(this);
        this.panelDespacho.add(this.btnShipTo, new AbsoluteConstraints(468, 4, -1, -1));
        this.btnCopyShipTo.setText("=");
        this.btnCopyShipTo.addActionListener(this);
        this.panelDespacho.add(this.btnCopyShipTo, new AbsoluteConstraints(522, 4, -1, -1));
        // Starts checked. refreshForm sets it from the loaded note's ship-to data on each load.
        this.chkShipTo.setSelected(true);
        this.chkShipTo.setText("Despachamos A:");
        this.chkShipTo.setMargin(new Insets(2, 0, 2, 2));
        this.chkShipTo.addItemListener(this);
        this.panelDespacho.add(this.chkShipTo, new AbsoluteConstraints(0, 4, -1, -1));
        this.panelMasDatos.add(this.panelDespacho);
        this.panelEnvio.setLayout(new AbsoluteLayout());
        this.lblEnvioRepuestos.setText("Env\u00edo Repuestos");
        this.panelEnvio.add(this.lblEnvioRepuestos, new AbsoluteConstraints(18, 6, -1, -1));
        this.txtEnvioRepuestos.setEditable(false);
        this.txtEnvioRepuestos.setFocusable(false);
        this.panelEnvio.add(this.txtEnvioRepuestos, new AbsoluteConstraints(153, 6, 315, -1));
        this.btnSpareParts.setText("...");
        this.btnSpareParts.addActionListener(this);
        this.panelEnvio.add(this.btnSpareParts, new AbsoluteConstraints(468, 6, -1, -1));
        this.btnClearSpareParts.setText("x");
        this.btnClearSpareParts.setFocusable(false);
        this.btnClearSpareParts.addActionListener(this);
        this.panelEnvio.add(this.btnClearSpareParts, new AbsoluteConstraints(522, 6, -1, -1));
        this.panelMasDatos.add(this.panelEnvio);
        this.panelFechaEntrega.setLayout(new AbsoluteLayout());
        this.lblFechaEntrega.setText("Fecha de Entrega");
        this.panelFechaEntrega.add(this.lblFechaEntrega, new AbsoluteConstraints(18, 6, -1, -1));
        this.txtFechaEntrega.setEditable(false);
        this.txtFechaEntrega.setFocusable(false);
        this.panelFechaEntrega.add(this.txtFechaEntrega, new AbsoluteConstraints(153, 6, 108, -1));
        this.btnDeliveryDate.setText("...");
        this.btnDeliveryDate.addActionListener(this);
        this.panelFechaEntrega.add(this.btnDeliveryDate, new AbsoluteConstraints(261, 6, -1, -1));
        this.btnClearDeliveryDate.setText("x");
        this.btnClearDeliveryDate.setFocusable(false);
        this.btnClearDeliveryDate.addActionListener(this);
        this.panelFechaEntrega.add(this.btnClearDeliveryDate, new AbsoluteConstraints(315, 6, -1, -1));
        this.chkImmediate.setText("INMEDIATA");
        this.chkImmediate.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.chkImmediate.setMargin(new Insets(0, 0, 0, 0));
        this.chkImmediate.addItemListener(this);
        this.panelFechaEntrega.add(this.chkImmediate, new AbsoluteConstraints(369, 11, -1, -1));
        this.btnMultipleDates.setText("varias...");
        this.btnMultipleDates.addActionListener(this);
        this.panelFechaEntrega.add(this.btnMultipleDates, new AbsoluteConstraints(468, 6, -1, -1));
        this.panelMasDatos.add(this.panelFechaEntrega);
        this.panelLugar.setLayout(new AbsoluteLayout());
        this.lblLugarEntrega.setText("Lugar de Entrega");
        this.panelLugar.add(this.lblLugarEntrega, new AbsoluteConstraints(18, 6, -1, -1));
        this.panelLugar.add(this.txtLugarEntrega, new AbsoluteConstraints(153, 6, 315, -1));
        this.panelMasDatos.add(this.panelLugar);
        this.panelLiquidador.setLayout(new AbsoluteLayout());
        this.lblLiquidador.setText("Liquidador");
        this.panelLiquidador.add(this.lblLiquidador, new AbsoluteConstraints(18, 6, -1, -1));
        this.txtLiquidador.setEditable(false);
        this.txtLiquidador.setFocusable(false);
        this.panelLiquidador.add(this.txtLiquidador, new AbsoluteConstraints(153, 6, 315, -1));
        this.btnLiquidator.setText("...");
        this.btnLiquidator.addActionListener(this);
        this.panelLiquidador.add(this.btnLiquidator, new AbsoluteConstraints(468, 6, -1, -1));
        this.btnClearLiquidator.setText("x");
        this.btnClearLiquidator.setFocusable(false);
        this.btnClearLiquidator.addActionListener(this);
        this.panelLiquidador.add(this.btnClearLiquidator, new AbsoluteConstraints(522, 6, -1, -1));
        this.panelMasDatos.add(this.panelLiquidador);
        this.panelOrdenCompra.setLayout(new AbsoluteLayout());
        this.lblOrdenCompra.setText("Orden de Compra");
        this.panelOrdenCompra.add(this.lblOrdenCompra, new AbsoluteConstraints(18, 6, -1, -1));
        this.panelOrdenCompra.add(this.txtOrdenCompra, new AbsoluteConstraints(153, 6, 110, -1));
        this.lblFechaOrden.setText("Fecha Orden");
        this.panelOrdenCompra.add(this.lblFechaOrden, new AbsoluteConstraints(297, 6, -1, -1));
        this.txtFechaOrden.setEditable(false);
        this.txtFechaOrden.setFocusable(false);
        this.panelOrdenCompra.add(this.txtFechaOrden, new AbsoluteConstraints(378, 6, 90, -1));
        this.btnPurchaseOrderDate.setText("...");
        this.btnPurchaseOrderDate.addActionListener(this);
        this.panelOrdenCompra.add(this.btnPurchaseOrderDate, new AbsoluteConstraints(468, 6, -1, -1));
        this.panelMasDatos.add(this.panelOrdenCompra);
        this.panelLlegada.setLayout(new AbsoluteLayout());
        this.lblHora.setText("Hora");
        this.panelLlegada.add(this.lblHora, new AbsoluteConstraints(342, 6, -1, -1));
        this.btnClearArrivalDate.setText("x");
        this.btnClearArrivalDate.addActionListener(this);
        this.panelLlegada.add(this.btnClearArrivalDate, new AbsoluteConstraints(288, 6, -1, -1));
        this.lblFechaLlegada.setText("Fecha llegada OC");
        this.panelLlegada.add(this.lblFechaLlegada, new AbsoluteConstraints(18, 6, -1, -1));
        this.txtFechaLlegada.setEditable(false);
        this.txtFechaLlegada.setFocusable(false);
        this.panelLlegada.add(this.txtFechaLlegada, new AbsoluteConstraints(153, 6, 81, -1));
        this.btnArrivalDate.setText("...");
        this.btnArrivalDate.addActionListener(this);
        this.panelLlegada.add(this.btnArrivalDate, new AbsoluteConstraints(234, 6, -1, -1));
        this.txtHoraLlegada.setEditable(false);
        this.txtHoraLlegada.setFocusable(false);
        this.panelLlegada.add(this.txtHoraLlegada, new AbsoluteConstraints(378, 6, 90, -1));
        this.btnArrivalTime.setText("...");
        this.btnArrivalTime.addActionListener(this);
        this.panelLlegada.add(this.btnArrivalTime, new AbsoluteConstraints(468, 6, -1, -1));
        this.btnClearArrivalTime.setText("x");
        this.btnClearArrivalTime.setFocusable(false);
        this.btnClearArrivalTime.addActionListener(this);
        this.panelLlegada.add(this.btnClearArrivalTime, new AbsoluteConstraints(522, 6, -1, -1));
        this.panelMasDatos.add(this.panelLlegada);
        this.panelPatente.setLayout(new AbsoluteLayout());
        this.lblPatente.setText("Patente");
        this.panelPatente.add(this.lblPatente, new AbsoluteConstraints(18, 6, -1, -1));
        this.panelPatente.add(this.txtPatente, new AbsoluteConstraints(153, 6, 108, -1));
        this.panelMasDatos.add(this.panelPatente);
        this.panelSiniestro.setLayout(new AbsoluteLayout());
        this.lblSiniestro.setText("Siniestro N\u00b0");
        this.panelSiniestro.add(this.lblSiniestro, new AbsoluteConstraints(18, 6, -1, -1));
        this.panelSiniestro.add(this.txtSiniestro, new AbsoluteConstraints(153, 6, 108, -1));
        this.panelMasDatos.add(this.panelSiniestro);
        this.panelSucursal.setLayout(new AbsoluteLayout());
        this.lblSucursal.setText("Sucursal");
        this.panelSucursal.add(this.lblSucursal, new AbsoluteConstraints(18, 6, -1, -1));
        this.txtSucursal.setEditable(false);
        this.panelSucursal.add(this.txtSucursal, new AbsoluteConstraints(153, 6, 144, -1));
        this.btnBranch.setText("...");
        this.btnBranch.addActionListener(this);
        this.panelSucursal.add(this.btnBranch, new AbsoluteConstraints(297, 6, 45, -1));
        this.panelMasDatos.add(this.panelSucursal);
        this.panelVendedor.setLayout(new AbsoluteLayout());
        this.lblVendedor.setText("Vendedor");
        this.panelVendedor.add(this.lblVendedor, new AbsoluteConstraints(18, 6, -1, -1));
        this.btnSeller.setText("...");
        this.btnSeller.addActionListener(this);
        this.panelVendedor.add(this.btnSeller, new AbsoluteConstraints(468, 6, -1, -1));
        this.txtVendedor.setEditable(false);
        this.txtVendedor.setFocusable(false);
        this.panelVendedor.add(this.txtVendedor, new AbsoluteConstraints(153, 6, 315, -1));
        this.panelMasDatos.add(this.panelVendedor);
        this.panelMasDatosInterno.add(this.panelMasDatos);
        this.panelMasDatos.setBounds(105, 9, 585, 423);
        this.scrollMasDatos.setViewportView(this.panelMasDatosInterno);
        this.tabsPrincipal.addTab("M\u00e1s Datos", this.scrollMasDatos);
        this.panelRelacionados.setLayout(new AbsoluteLayout());
        this.panelDocs.setLayout(new BorderLayout());
        // The three column titles here are replaced when fillRelatedTable loads the
        // linked-documents report or the empty fallback table.
        this.tablaDocs.setModel(new ColumnTypedTableModelB(this, new Object[0][], new String[]{"N\u00famero", "Observaci\u00f3n", "Queda facturada?"}));
        this.tablaDocs.addMouseListener(this);
        this.scrollDocs.setViewportView(this.tablaDocs);
        this.panelDocs.add(this.scrollDocs, "Center");
        // FlowLayout alignment 2 is RIGHT, with a 1-pixel horizontal gap and a 2-pixel vertical
        // gap between the buttons.
        this.panelBotonesDocs.setLayout(new FlowLayout(2, 1, 2));
        this.lblAgregar.setText("Agregar");
        this.panelBotonesDocs.add(this.lblAgregar);
        this.btnCotizacion.setText("Cotizaci\u00f3n");
        this.btnCotizacion.addActionListener(this);
        this.panelBotonesDocs.add(this.btnCotizacion);
        this.btnGuia.setText("Gu\u00eda");
        this.btnGuia.addActionListener(this);
        this.panelBotonesDocs.add(this.btnGuia);
        this.btnFactura.setText("Factura");
        this.btnFactura.addActionListener(this);
        this.panelBotonesDocs.add(this.btnFactura);
        this.btnBoleta.setText("Boleta");
        this.btnBoleta.addActionListener(this);
        this.panelBotonesDocs.add(this.btnBoleta);
        this.btnRemoveRelated.setText("Quitar");
        this.btnRemoveRelated.addActionListener(this);
        this.panelBotonesDocs.add(this.btnRemoveRelated);
        this.panelDocs.add(this.panelBotonesDocs, "South");
        this.panelRelacionados.add(this.panelDocs, new AbsoluteConstraints(153, 108, 432, 144));
        this.lblDocsRelacionados.setText("Documentos relacionados : (directamente)");
        this.panelRelacionados.add(this.lblDocsRelacionados, new AbsoluteConstraints(153, 90, -1, -1));
        this.txtObservaciones.setColumns(20);
        this.txtObservaciones.setRows(5);
        this.scrollObservaciones.setViewportView(this.txtObservaciones);
        this.panelRelacionados.add(this.scrollObservaciones, new AbsoluteConstraints(18, 288, 693, 126));
        this.lblObservaciones.setText("Observaciones :");
        this.panelRelacionados.add(this.lblObservaciones, new AbsoluteConstraints(18, 270, -1, -1));
        this.tabsPrincipal.addTab("Documentos relacionados y Observaciones", this.panelRelacionados);
        this.panelMain.add(this.tabsPrincipal, new AbsoluteConstraints(5, 5, 740, 470));
        this.btnEliminar.setText("Eliminar");
        this.btnEliminar.addActionListener(this);
        this.panelMain.add(this.btnEliminar, new AbsoluteConstraints(100, 480, -1, -1));
        this.btnBuscar.setText("Buscar");
        this.btnBuscar.addActionListener(this);
        this.panelMain.add(this.btnBuscar, new AbsoluteConstraints(20, 480, -1, -1));
        this.btnModificar.setText("Modificar");
        this.btnModificar.addActionListener(this);
        this.panelMain.add(this.btnModificar, new AbsoluteConstraints(260, 480, -1, -1));
        this.btnGuardar.setText("Guardar");
        this.btnGuardar.addActionListener(this);
        this.panelMain.add(this.btnGuardar, new AbsoluteConstraints(350, 480, -1, -1));
        this.btnCancelar.setText("Cancelar");
        this.btnCancelar.addActionListener(this);
        this.panelMain.add(this.btnCancelar, new AbsoluteConstraints(440, 480, -1, -1));
        this.btnAnular.setText("Anular");
        this.btnAnular.addActionListener(this);
        this.panelMain.add(this.btnAnular, new AbsoluteConstraints(180, 480, -1, -1));
        this.btnPreview.setText("Preview");
        this.btnPreview.addActionListener(this);
        this.panelMain.add(this.btnPreview, new AbsoluteConstraints(530, 480, -1, -1));
        this.btnImprimir.setText("Imprimir");
        this.btnImprimir.addActionListener(this);
        this.panelMain.add(this.btnImprimir, new AbsoluteConstraints(610, 480, -1, -1));
        this.btnMenu.setText("...");
        // The popup is opened from mousePressed at the point pressed, using the mouse listener
        // added here.
        this.btnMenu.addMouseListener(this);
        this.btnMenu.addActionListener(this);
        this.panelMain.add(this.btnMenu, new AbsoluteConstraints(690, 480, -1, -1));
        this.getContentPane().add(this.panelMain, new AbsoluteConstraints(0, 0, 750, 510));
        this.pack();
    }

    /**
     * Compares the event source with each button and menu item by identity. A source not listed
     * falls through with no effect.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == this.btnIssueDate) {
            this.pickIssueDate(evt);
        } else if (evt.getSource() == this.btnPaymentTerms) {
            this.pickPaymentTerm(evt);
        } else if (evt.getSource() == this.btnViewData) {
            this.viewClientData(evt);
        } else if (evt.getSource() == this.btnPickBilling) {
            this.pickBillingRef(evt);
        } else if (evt.getSource() == this.btnCostCenter) {
            this.pickCostCenter(evt);
        } else if (evt.getSource() == this.btnShipTo) {
            this.pickShipTo(evt);
        } else if (evt.getSource() == this.btnCopyShipTo) {
            this.copyClientShipTo(evt);
        } else if (evt.getSource() == this.btnSpareParts) {
            this.pickSpareParts(evt);
        } else if (evt.getSource() == this.btnClearSpareParts) {
            this.clearSpareParts(evt);
        } else if (evt.getSource() == this.btnDeliveryDate) {
            this.pickDeliveryDate(evt);
        } else if (evt.getSource() == this.btnClearDeliveryDate) {
            this.clearDeliveryDate(evt);
        } else if (evt.getSource() == this.btnMultipleDates) {
            this.pickDeliveryDates(evt);
        } else if (evt.getSource() == this.btnLiquidator) {
            this.pickLiquidator(evt);
        } else if (evt.getSource() == this.btnClearLiquidator) {
            this.clearLiquidator(evt);
        } else if (evt.getSource() == this.btnPurchaseOrderDate) {
            this.pickPurchaseOrderDate(evt);
        } else if (evt.getSource() == this.btnClearArrivalDate) {
            this.clearArrivalDate(evt);
        } else if (evt.getSource() == this.btnArrivalDate) {
            this.pickArrivalDate(evt);
        } else if (evt.getSource() == this.btnArrivalTime) {
            this.pickArrivalTime(evt);
        } else if (evt.getSource() == this.btnClearArrivalTime) {
            this.clearArrivalTime(evt);
        } else if (evt.getSource() == this.btnBranch) {
            this.pickBranch(evt);
        } else if (evt.getSource() == this.btnSeller) {
            this.pickSeller(evt);
        } else if (evt.getSource() == this.btnCotizacion) {
            this.pickQuotation(evt);
        } else if (evt.getSource() == this.btnGuia) {
            this.pickGuide(evt);
        } else if (evt.getSource() == this.btnFactura) {
            this.pickInvoice(evt);
        } else if (evt.getSource() == this.btnBoleta) {
            this.addBoleta(evt);
        } else if (evt.getSource() == this.btnRemoveRelated) {
            this.unlinkDocument(evt);
        } else if (evt.getSource() == this.btnEliminar) {
            this.deleteNote(evt);
        } else if (evt.getSource() == this.btnBuscar) {
            this.searchByNumber(evt);
        } else if (evt.getSource() == this.btnModificar) {
            this.enterEditMode(evt);
        } else if (evt.getSource() == this.btnGuardar) {
            this.saveNote(evt);
        } else if (evt.getSource() == this.btnCancelar) {
            this.cancelEdit(evt);
        } else if (evt.getSource() == this.btnAnular) {
            this.voidNote(evt);
        } else if (evt.getSource() == this.btnPreview) {
            this.previewNote(evt);
        } else if (evt.getSource() == this.btnImprimir) {
            this.printNote(evt);
        } else if (evt.getSource() == this.btnMenu) {
            this.onMenuButton(evt);
        } else if (evt.getSource() == this.miVerDireccion) {
            this.viewAddress(evt);
        } else if (evt.getSource() == this.miEnviarEmail) {
            this.emailPdf(evt);
        } else if (evt.getSource() == this.miCorregirNumero) {
            this.correctNumber(evt);
        } else if (evt.getSource() == this.miModificarDetalles) {
            this.editSalesNote(evt);
        } else if (evt.getSource() == this.miProducto) {
            this.addProduct(evt);
        } else if (evt.getSource() == this.miServicio) {
            this.addService(evt);
        } else if (evt.getSource() == this.miItemLibre) {
            this.addFreeItem(evt);
        } else if (evt.getSource() == this.miDescuento) {
            this.addDiscount(evt);
        } else if (evt.getSource() == this.miRecargo) {
            this.addSurcharge(evt);
        } else if (evt.getSource() == this.miModificarCantidad) {
            this.changeQuantity(evt);
        } else if (evt.getSource() == this.miModificarPrecio) {
            this.changePrice(evt);
        } else if (evt.getSource() == this.miEliminarDetalle) {
            this.deleteDetail(evt);
        } else if (evt.getSource() == this.miCorregirCliente) {
            this.changeClient(evt);
        } else if (evt.getSource() == this.miFacturar) {
            this.billNote(evt);
        }
    }

    /**
     * Each handler reads the component's current state, not the event type. A setSelected call
     * made by this class therefore runs them too, unless the updating flag stops them.
     */
    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == this.rbBoleta) {
            this.onBoletaToggled(evt);
        } else if (evt.getSource() == this.chkShipTo) {
            this.onShipToChanged(evt);
        } else if (evt.getSource() == this.chkImmediate) {
            this.onImmediateChanged(evt);
        }
    }

    /**
     * Only the detail table's keys are handled. onDetailKey reacts to the Delete key.
     */
    @Override
    public void keyPressed(KeyEvent evt) {
        if (evt.getSource() == this.tablaDetalles) {
            this.onDetailKey(evt);
        }
    }

    @Override
    public void keyReleased(KeyEvent evt) {
    }

    @Override
    public void keyTyped(KeyEvent evt) {
    }

    /**
     * One listener covers three components. The two table handlers ignore anything but a double
     * click.
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == this.txtEstado) {
            this.onStatusClick(evt);
        } else if (evt.getSource() == this.tablaDetalles) {
            this.editDetail(evt);
        } else if (evt.getSource() == this.tablaDocs) {
            this.openRelatedDocument(evt);
        }
    }

    @Override
    public void mouseEntered(MouseEvent evt) {
    }

    @Override
    public void mouseExited(MouseEvent evt) {
    }

    /**
     * The popup opens on press rather than on click.
     */
    @Override
    public void mousePressed(MouseEvent evt) {
        if (evt.getSource() == this.btnMenu) {
            this.showPopupMenu(evt);
        }
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
    }

    /**
     * Checking INMEDIATA marks the note for immediate delivery, blanks the date and resets the
     * 'varias' bold font. Unchecking does not touch the note; saveNote later writes
     * immediateDelivery from the box.
     */
    private void onImmediateChanged(ItemEvent e) {
        if (this.updating) {
            return;
        }
        if (this.chkImmediate.isSelected()) {
            this.note.markImmediateDelivery();
            this.txtFechaEntrega.setText("");
            this.btnMultipleDates.setFont(new Font("Tahoma", Font.PLAIN, 11));
        }
        this.updateEnabledState();
    }

    /**
     * Clears the note's delivery date through clearDeliveryDate. The change is stored only by
     * Guardar.
     */
    private void clearDeliveryDate(ActionEvent e) {
        this.note.clearDeliveryDate();
        this.txtFechaEntrega.setText("");
        this.updateEnabledState();
    }

    /**
     * Choosing a date makes it the note's single delivery date and unchecks INMEDIATA. That fires
     * onImmediateChanged, which only refreshes the buttons because the box is now off. A null
     * result from the picker changes nothing.
     */
    private void pickDeliveryDate(ActionEvent e) {
        Fecha fecha;
        VObtFecha dateDialog = new VObtFecha(
                this, true, this.note.deliveryDate);
        if (dateDialog.get() == null) {
            return;
        }
        fecha = dateDialog.get();
        this.note.setDeliveryDate(fecha);
        this.chkImmediate.setSelected(false);
        this.txtFechaEntrega.setText("" + this.note.deliveryDate);
        this.btnMultipleDates.setFont(new Font("Tahoma", Font.PLAIN, 11));
        this.updateEnabledState();
    }

    /**
     * Opens the client record without blocking. The button is enabled only when clientId is not 0.
     */
    private void viewClientData(ActionEvent e) {
        new ClientDialog(this, false, this.note.clientId, false);
    }

    /**
     * Shows the address held in the note as loaded.
     */
    private void viewAddress(ActionEvent a) {
        new AddressDialog(this, true, this.note);
    }

    /**
     * Asks for a new number and validates it with Validador.esInt(…, 0), then asks for
     * confirmation. The renumbering is done on the server first, so the note and the field change
     * only when that call succeeds. Cancelling the prompt returns null and changes nothing.
     */
    private void correctNumber(ActionEvent e) {
        int newNumber;
        String strNumber = JOptionPane.showInputDialog(
                this, "Nuevo n\u00famero para la nota de venta:");
        if (strNumber == null) {
            return;
        }
        if (!Validador.esInt(
                strNumber, 0)) {
            UtilI.showWarning(this, "Ingrese un _n\u00famero_ para la "
                    + "nota de venta");
            return;
        }
        // parseInt relies on esInt having already accepted the text.
        newNumber = Integer.parseInt(strNumber);
        if (UtilI.confirm(this, "Est\u00e1 seguro de modificar el "
                + "n\u00famero de la nota de venta a " + newNumber + "?")) {
            try {
                AppContext.DataAccess.changeDocumentNumber(
                        AppContext.Session,
                        (int) this.note.numero, this.note.tipo, newNumber);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            this.txtNumero.setText("" + newNumber);
            this.note.numero = newNumber;
        }
    }

    /**
     * The coordinates are relative to the pressed component, here btnMenu.
     */
    private void showPopupMenu(MouseEvent e) {
        this.popupMenu.show(e.getComponent(),
                e.getX(), e.getY());
    }

    /**
     * Only the chosen centre's id goes into the note, and it is saved with Guardar. No control
     * depends on the cost centre, so the enabled state is not refreshed.
     */
    private void pickCostCenter(ActionEvent e) {
        CostCenterDialog costCenterDialog = new CostCenterDialog(this, true, -1, true);
        if (costCenterDialog.getResult() == null) {
            return;
        }
        CostCenter centro = (CostCenter) costCenterDialog.getResult();
        this.note.costCenterId = centro.id;
        this.txtCentroCosto.setText(centro.name);
    }

    /**
     * The note stores the seller's user id. loadNoteFields later turns it back into a name with
     * getSellerName, showing '(oficina)' for id 1 instead.
     */
    private void pickSeller(ActionEvent e) {
        SellerSelectionDialog dialog = new SellerSelectionDialog(this, true);
        if (dialog.getSelected() == null) {
            return;
        }
        Seller seller = (Seller) dialog.getSelected();
        this.note.sellerId = seller.user.id;
        this.txtVendedor.setText(seller.user.name);
    }

    /**
     * Builds the preview from the note object already in memory, with no fresh fetch. Preview is
     * offered only in view mode.
     */
    private void previewNote(ActionEvent evt) {
        InvoicePrinter3 printer = new InvoicePrinter3(
                this, null);
        printer.loadInvoice(this.note);
        printer.showPreview(true);
    }

    /**
     * Voids on the server after confirmation, then reloads so anulada and the voided-note
     * restrictions show. If the reload fails, the void still stands: the form keeps the old values
     * and only Buscar stays usable.
     */
    private void voidNote(ActionEvent e) {
        if (!UtilI.confirm(this, "Est\u00e1 seguro de ANULAR esta "
                + DocumentTypes.nombre(this.note.tipo) + "?")) {
            return;
        }
        try {
            AppContext.DataAccess.voidNote(
                    AppContext.Session, this.note.numero, this.note.tipo);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        if (!this.loadNote(this.note.numero, this.note.tipo)) {
            UtilI.showError(this, "La nota de venta se anul\u00f3, pero no se pudo volver a recuperar.");
            this.mode = 1;
            this.updateEnabledState();
            return;
        }
        this.mode = 2;
        this.updateEnabledState();
    }

    /**
     * On a double click, opens the editor that matches the line type. Type 0 goes to the
     * product-line dialog and type 4 to the general line dialog. Any other type, such as the
     * discount (2) and surcharge (1) lines labelled in fillDetailTable, goes to the discount
     * dialog. Each dialog receives the current mode.
     */
    private void editDetail(MouseEvent e) {
        if (e.getClickCount() != 2) {
            return;
        }
        int row = this.tablaDetalles.getSelectedRow();
        DocumentLine detail = (DocumentLine) this.note.lines.get(
                row);
        DocumentLine edited;
        if (detail.lineType == 0) {
            ProductLineDialog itemDialog = new ProductLineDialog(
                    this, true, detail, this.note, this.mode);
            if (itemDialog.getResult() == null) {
                return;
            }
            edited = (DocumentLine) itemDialog.getResult();
        } else if (detail.lineType == 4) {
            DocumentLineDialog lineDialog = new DocumentLineDialog(
                    this, true, detail, this.note, this.mode);
            if (lineDialog.getResult() == null) {
                return;
            }
            edited = (DocumentLine) lineDialog.getResult();
        } else {
            DocumentDiscountDialog discountDialog = new DocumentDiscountDialog(
                    this, true, detail, this.mode);
            if (discountDialog.getResult() == null) {
                return;
            }
            edited = discountDialog.getResult();
        }
        // In view mode the returned line is discarded. In other modes it replaces line row in the
        // note in memory, and the totals and table are redrawn.
        if (this.mode != 2) {
            this.note.setDetail(edited, row);
            this.updateTotals();
        }
        this.updateEnabledState();
    }

    /**
     * Turns the note's lines into an eight-column Informe for tablaDetalles. Item lines get a
     * running number, quantity, pending quantity, unit price and total. Discount and surcharge
     * lines get a label, with their percent in the price column. The code and name come from the
     * catalog for each line. The pending and code columns are dropped when empty or not wanted,
     * and a width set matching the remaining columns is used.
     */
    private void fillDetailTable() {
        String[] columns = new String[8];
        columns[0] = " ";
        columns[1] = "Cantidad";
        columns[2] = "Pendiente";
        columns[3] = "C\u00f3digo";
        columns[4] = "\u00cdtem";
        columns[5] = "Precio Unit";
        columns[6] = "desc";
        columns[7] = "Total";
        Informe table = new Informe(columns);
        table.setTipoCol(1, Informe.COL_CANT);
        table.setTipoCol(2, Informe.COL_CANT);
        table.setTipoCol(5, Informe.COL_PREC);
        Vector lines = this.note.getLineas();
        Object[][] ordenesPorFacturar = new Object[lines.size()][8];
        int i = 0;
        // invoiceItems numbers item lines only. It is incremented after every line but decremented
        // for non-items. Lines item, discount, item therefore read '1.-', 'Descuento (neto)',
        // '2.-'.
        int invoiceItems = 1;
        while (i < lines.size()) {
            DocumentLine lineaActual = (DocumentLine) lines.get(
                    i);
            if (Product2.isItem(lineaActual.lineType)) {
                ordenesPorFacturar[i][0] = invoiceItems + ".-";
                ordenesPorFacturar[i][1] = lineaActual.quantity;
                ordenesPorFacturar[i][2] = "";
                // Pending is quantity minus the quantity already dispatched, shown only when
                // non-zero. Example: 10 ordered and 4 dispatched shows 6. A fully dispatched line
                // leaves the cell blank, and if every line is like that the column is dropped
                // later.
                BigDecimal dif = lineaActual.quantity.subtract(
                        lineaActual.cantidadDespachada);
                if (dif.compareTo(BigDecimal.ZERO) != 0) {
                    ordenesPorFacturar[i][2] = dif;
                }
                ordenesPorFacturar[i][5] = Util.formatPrice(
                        lineaActual.unitPrice, this.note.moneda, Informe.N_DEC_MIN_VISTOS_PREC);
                ordenesPorFacturar[i][7] = Util.getSValorTotalPantalla(
                        lineaActual.total, this.note.moneda);
            } else {
                ordenesPorFacturar[i][1] = "";
                ordenesPorFacturar[i][5] = "";
                // Discounts are shown as negative. '-' prefixes the total, and a non-zero percent
                // such as 15 shows as '-15%' in the price column, with zero decimals. A line whose
                // tax type is 1 is labelled exento instead of neto.
                if (lineaActual.lineType == 2) {
                    ordenesPorFacturar[i][0] = "Descuento (neto)";
                    if (lineaActual.tax.type == 1) {
                        ordenesPorFacturar[i][0] = "Descuento (exento)";
                    }
                    ordenesPorFacturar[i][7] = "-"
                            + Util.getSValorTotalPantalla(lineaActual.total,
                                    this.note.moneda);
                    if (lineaActual.percent.compareTo(
                            new BigDecimal(0)) != 0) {
                        ordenesPorFacturar[i][5] = "-"
                                + Util.getCifraConPuntos(
                                        lineaActual.percent, 0) + "%";
                    }
                } else if (lineaActual.lineType == 1) {
                    // Surcharges follow the discount rules without the minus sign. A non-item line
                    // of any other type gets no label and no total.
                    ordenesPorFacturar[i][0] = "Recargo (neto)";
                    if (lineaActual.tax.type == 1) {
                        ordenesPorFacturar[i][0] = "Recargo (exento)";
                    }
                    ordenesPorFacturar[i][7] = Util.getSValorTotalPantalla(
                            lineaActual.total, this.note.moneda);
                    if (lineaActual.percent.compareTo(
                            new BigDecimal(0)) != 0) {
                        ordenesPorFacturar[i][5] = Util.getCifraConPuntos(
                                lineaActual.percent, 0) + "%";
                    }
                }
                --invoiceItems;
            }
            // The line's own code and description are written first. The catalog code then
            // replaces the code.
            ordenesPorFacturar[i][3] = lineaActual.code;
            ordenesPorFacturar[i][4] = lineaActual.description;
            String strCodigo;
            String itemCODIGO;
            try {
                // Two catalog lookups are made per line. On any failure the method returns before
                // table.setDatos, so the table keeps its previous contents.
                strCodigo = AppContext.CatalogService.getProductCode(
                        AppContext.Session, lineaActual.productId);
                itemCODIGO = AppContext.CatalogService.productName(
                        AppContext.Session, lineaActual.productId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            ordenesPorFacturar[i][3] = strCodigo;
            // A description that differs from the catalog name is flagged with a '(*)' prefix.
            if (!itemCODIGO.equals(
                    lineaActual.description)) {
                ordenesPorFacturar[i][4] = "(*)"
                        + lineaActual.description;
            }
            // The desc column prefers the percentage. A line with both a 10% discount and an
            // amount shows '-10%'. The amount, formatted as a price, appears only when the percent
            // is zero.
            ordenesPorFacturar[i][6] = "";
            if (lineaActual.discountPercent.compareTo(
                    BigDecimal.ZERO) != 0) {
                ordenesPorFacturar[i][6] = "-"
                        + Util.getCifraConPuntos(
                                lineaActual.discountPercent, 0) + "%";
            } else if (lineaActual.discountAmount.compareTo(
                    BigDecimal.ZERO) != 0) {
                ordenesPorFacturar[i][6] = "-"
                        + Util.formatPrice(lineaActual.discountAmount,
                                this.note.moneda, Informe.N_DEC_MIN_VISTOS_PREC);
            }
            ++i;
            ++invoiceItems;
        }
        table.setDatos(
                ordenesPorFacturar);
        // The numeric columns 1, 2, 5, 6 and 7 are formatted as figures before any column is
        // removed.
        table.formatearCifras(new int[]{1, 2, 5, 6, 7});
        // Whether pending and code columns are present gives four layouts. Each width array sums
        // to 100 for its column count: 5+10+10+13+34+10+8+10 for all eight columns.
        if (table.tieneAlgoEnColumna(2)) {
            if (this.saleRecord != null
                    && this.saleRecord.mostrarCodigos == 1) {
                int[] widths = new int[]{5, 10, 10, 13, 34, 10, 8, 10};
                UtilI.fillTable(this.tablaDetalles,
                        widths, table);
            } else {
                table.eliminarColumna("C\u00f3digo", true);
                int[] widths = new int[]{5, 10, 10, 47, 10, 8, 10};
                UtilI.fillTable(this.tablaDetalles,
                        widths, table);
            }
            // Rows with a pending quantity are highlighted by column 2. Removing Código, at index
            // 3, does not move Pendiente.
            for (int row = 0; row < table.size(); row++) {
                if (table.tieneAlgo(row, 2)) {
                    UtilI.highlightRow(
                            table, this.tablaDetalles, row, 2);
                }
            }
        } else {
            // Pendiente is dropped by index. Código then sits at index 2 and, when not wanted, is
            // dropped by name.
            table.eliminarColumna(2, true);
            if (this.saleRecord != null
                    && this.saleRecord.mostrarCodigos == 1) {
                int[] widths = new int[]{5, 10, 13, 44, 10, 8, 10};
                UtilI.fillTable(this.tablaDetalles,
                        widths, table);
            } else {
                table.eliminarColumna("C\u00f3digo", true);
                int[] widths = new int[]{5, 10, 57, 10, 8, 10};
                UtilI.fillTable(this.tablaDetalles,
                        widths, table);
            }
        }
    }

    /**
     * Fetches the note with its record and linked documents, decides whether the user may see it,
     * and only then replaces the dialog's state and redraws. A lookup error, a missing record, a
     * failed seller check or a denied permission each show a message and return false. In those
     * cases note, saleRecord, restricted and relatedDocs stay untouched, and callers pick the mode
     * from the result.
     */
    private boolean loadNote(long id, int tipoNota) {
        NotaVenta loaded;
        boolean ownSeller;
        SaleNoteRecord record;
        try {
            record = AppContext.DataAccess.findSaleNote(
                    AppContext.Session, id, tipoNota);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        // A missing note is reported with its type's title and number.
        if (record == null) {
            UtilI.showError(this, "NO EXISTE " + DocumentTypes.titulo(tipoNota) + " N\u00b0" + id);
            return false;
        }
        loaded = record.nota;
        ownSeller = false;
        // ownSeller holds only when three things are true: the session has a seller id above 0,
        // that id owns the note, and tienePermisoVendedor agrees. If that call fails, the whole load is
        // rejected.
        if (AppContext.Session.idEmpleado > 0
                && AppContext.Session.idEmpleado == loaded.sellerId) {
            try {
                ownSeller = AppContext.CatalogService.tienePermisoVendedor(
                        AppContext.Session, loaded.sellerId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return false;
            }
        }
        // Viewing is allowed by any one of: 810; 814; 829; 811 on a note issued today; ownership
        // with 804; or ownership with 800 on a note issued today. Example: a seller owning
        // yesterday's note and holding only 800 fails every test and is refused. With 804 added,
        // the same seller is allowed.
        if (!Permiso.ok(810)
                && !Permiso.ok(814)
                && !Permiso.ok(829)
                && (!Permiso.ok(811)
                || !UtilFechas.esHoy(loaded.fechaEmision))
                && (!ownSeller
                || !Permiso.ok(804))
                && (!ownSeller
                || !Permiso.ok(800)
                || !UtilFechas.esHoy(loaded.fechaEmision))) {
            UtilI.showError(this, "No tiene permiso para consultar esta nota de venta");
            return false;
        }
        // State is replaced only here, after the check, so a refused note never overwrites what is
        // on screen.
        this.saleRecord = record;
        this.note = loaded;
        this.restricted = ownSeller;
        this.relatedDocs = record.documentos;
        this.loadNoteFields();
        // With two or more item lines and differing delivery dates, the field reads 'varias' and
        // the button turns bold. This runs after loadNoteFields, so it overrides any single date
        // written there.
        if (loaded.getItemLines().size() >= 2
                && !loaded.hasSingleDeliveryDate()) {
            this.txtFechaEntrega.setText("varias");
            this.btnMultipleDates.setFont(new Font("Tahoma", Font.BOLD, 11));
        } else {
            this.btnMultipleDates.setFont(new Font("Tahoma", Font.PLAIN, 11));
        }
        return true;
    }

    /**
     * Resets the form before a note's values go in. The ship-to box is set from the note; the
     * immediate and verified boxes, the document type choice and the fields are cleared. All of
     * this happens with updating raised so the item handlers leave the note alone. The tables are
     * refilled after the flag drops.
     */
    private void refreshForm() {
        this.updating = true;
        // The box is checked when the ship-to is active, has an address, or the note has despacho
        // text. Any one of these is enough.
        this.chkShipTo.setSelected(this.note.direccionDespacho.activa == 1
                || this.note.direccionDespacho.direccion.length() > 0
                || this.note.despacho.length() > 0);
        this.chkImmediate.setSelected(false);
        UtilI.clearFields(this, true);
        this.chkVerified.setSelected(false);
        this.documentTypeGroup.clearSelection();
        this.updating = false;
        // Both fills read note and relatedDocs, so loadNote must store them before loadNoteFields
        // calls this method.
        this.fillDetailTable();
        this.fillRelatedTable();
    }

    /**
     * Writes the note's values into the cleared form. Each name lookup that fails shows the error
     * and stops, leaving the later fields blank. The billingRefText variable is reused for several
     * of these lookups.
     */
    private void loadNoteFields() {
        this.refreshForm();
        String billingRefText;
        // numero 0 marks the blank note. deleteNote and the start-up path rely on this to leave
        // the form empty.
        if (this.note.numero == 0L) {
            return;
        }
        this.txtNumero.setText("" + this.note.numero);
        this.txtEmision.setText("" + this.note.fechaEmision);
        try {
            billingRefText = AppContext.CatalogService.branchName(
                    AppContext.Session, this.note.branchId);
            this.txtSucursal.setText(billingRefText);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // A voided note shows only its number, issue date, branch and the NULA marker. The status,
        // totals and every later field are skipped.
        if (this.note.anulada == 1) {
            this.txtCliente.setText("***  N U L A  ***");
            return;
        }
        try {
            String clientText = AppContext.DataAccess.getClientName(
                    AppContext.Session, this.note.clientId);
            this.txtCliente.setText(clientText);
            // The billing reference is looked up only when referenciaId is positive.
            if (this.note.referenciaId > 0) {
                billingRefText = AppContext.DataAccess.referenceName(
                        AppContext.Session, this.note.referenciaId);
                this.txtBilling.setText(billingRefText);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.updateStatus();
        this.chkVerified.setSelected(this.note.clienteVerificado == 1);
        // A boleta type selects BOLETA and a factura type selects FACTURA. Any other value leaves
        // both off, which saveNote turns back into 0.
        if (DocumentTypes.esBoleta(this.note.tipoDocSolicitado)) {
            this.rbBoleta.setSelected(true);
        } else if (DocumentTypes.esFactura(
                this.note.tipoDocSolicitado)) {
            this.rbFactura.setSelected(true);
        }
        // updateTotals also refills the detail table, the second fill after refreshForm's.
        this.updateTotals();
        this.txtAtencion.setText(
                this.note.atencion);
        try {
            billingRefText = AppContext.DataAccess.getCostCenterName(
                    AppContext.Session, this.note.costCenterId);
            this.txtCentroCosto.setText(billingRefText);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // The liquidator and spare-parts names are fetched only for non-zero ids. With id 0 the
        // fields stay as refreshForm cleared them.
        if (this.note.liquidadorId != 0) {
            try {
                billingRefText = AppContext.DataAccess.getLiquidatorName(
                        AppContext.Session, this.note.liquidadorId);
                this.txtLiquidador.setText(
                        billingRefText);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        }
        if (this.note.envioRepuestosId != 0) {
            try {
                billingRefText = AppContext.DataAccess.getDeliveryPlaceName(
                        AppContext.Session, this.note.envioRepuestosId);
                this.txtEnvioRepuestos.setText(
                        billingRefText);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        }
        // Notes and observations go through Util.toDisplayText here and through Util.formatear
        // when saved.
        this.txtNotas.setText(Util.toDisplayText(
                this.note.notes));
        this.txtCondEntrega.setText(
                this.note.condicionEntrega);
        this.txtCondPago.setText(this.note.condicionPago);
        this.txtCotizacion.setText(
                this.note.cotizacion);
        this.txtDespacho.setText(this.note.despacho);
        if (this.note.deliveryDate != null) {
            this.txtFechaEntrega.setText("" + this.note.deliveryDate);
        }
        this.txtLugarEntrega.setText(
                this.note.lugarEntrega);
        // This runs after refreshForm has cleared the updating flag. A note stored with
        // entregaInmediata 1 therefore checks the box through onImmediateChanged, which calls
        // markImmediateDelivery and blanks txtFechaEntrega again.
        this.chkImmediate.setSelected(this.note.immediateDelivery == 1);
        this.txtOrdenCompra.setText(
                this.note.purchaseOrder);
        if (this.note.fechaOrden != null) {
            this.txtFechaOrden.setText("" + this.note.fechaOrden);
        }
        this.txtObservaciones.setText(Util.toDisplayText(
                this.note.observaciones));
        // Seller id 0 leaves the field blank, and 1 shows '(oficina)' without a lookup. Any other
        // id is resolved with getSellerName.
        if (this.note.sellerId != 0) {
            try {
                billingRefText = "(oficina)";
                if (this.note.sellerId != 1) {
                    billingRefText
                            = AppContext.DataAccess.getSellerName(
                                    AppContext.Session, this.note.sellerId);
                }
                this.txtVendedor.setText(
                        billingRefText);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        }
        this.txtSiniestro.setText(this.note.siniestro);
        this.txtPatente.setText(this.note.plate);
        if (this.note.fechaOrden != null) {
            this.txtFechaOrden.setText("" + this.note.fechaOrden);
        }
        if (this.note.fechaLlegadaOc != null) {
            this.txtFechaLlegada.setText("" + this.note.fechaLlegadaOc);
        }
        if (this.note.horaLlegadaOc != null) {
            this.txtHoraLlegada.setText("" + this.note.horaLlegadaOc);
        }
    }

    /**
     * Rejected and pending approvals show in red with a click hint handled by onStatusClick. Any
     * other approval state shows the note's estado, described in black.
     */
    private void updateStatus() {
        if (this.note.aprobacion == DocumentKind.REJECTED) {
            this.txtEstado.setForeground(Color.red);
            this.txtEstado.setText("Rechazada(click p/+info)");
        } else if (this.note.aprobacion == DocumentKind.PENDING) {
            this.txtEstado.setForeground(Color.red);
            this.txtEstado.setText("Por Aprobar(click p/+info)");
        } else {
            this.txtEstado.setForeground(Color.black);
            this.txtEstado.setText(
                    NotaVenta.describirEstado(this.note.estado));
        }
    }

    /**
     * Only displays the totals already held in note.totals, in the note's currency. It then
     * refills the detail table so line amounts use the same currency formatting.
     */
    private void updateTotals() {
        this.txtDescGlobal.setText(Util.getSValorTotalPantalla(this.note.totals.descuentoGlobal, this.note.moneda));
        this.txtRecargoGlobal.setText(Util.getSValorTotalPantalla(
                this.note.totals.recargoGlobal, this.note.moneda));
        this.txtExento.setText(Util.getSValorTotalPantalla(
                this.note.totals.exempt, this.note.moneda));
        this.txtNeto.setText(Util.getSValorTotalPantalla(
                this.note.totals.net, this.note.moneda));
        this.txtIva.setText(Util.getSValorTotalPantalla(this.note.totals.vat, this.note.moneda));
        this.txtImpuesto.setText(Util.getSValorTotalPantalla(this.note.totals.impuesto, this.note.moneda));
        this.txtTotal.setText(Util.getSValorTotalPantalla(
                this.note.totals.total, this.note.moneda));
        this.txtMoneda.setText(Util.currencyName(this.note.moneda));
        this.fillDetailTable();
    }

    /**
     * Deletes on the server after confirmation, then swaps in a blank NotaVenta. loadNoteFields
     * clears the form and stops because numero is 0, and mode 1 leaves only Buscar.
     */
    private void deleteNote(ActionEvent evt) {
        if (!UtilI.confirm(this, "Est\u00e1 seguro de ELIMINAR esta nota de venta?")) {
            return;
        }
        try {
            AppContext.DataAccess.deleteNote(
                    AppContext.Session, this.note.numero, this.note.tipo);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        this.note = new NotaVenta();
        this.loadNoteFields();
        this.mode = 1;
        this.updateEnabledState();
    }

    /**
     * After a condition is picked, its payment detail is fetched and both are passed to
     * setCondicionPago. A failed detail lookup leaves the note's condition as it was. Only the
     * description is shown.
     */
    private void pickPaymentTerm(ActionEvent e) {
        Branch detail;
        PaymentTermSearchDialog termDialog = new PaymentTermSearchDialog(
                this, true);
        if (termDialog.getResult() == null) {
            return;
        }
        PaymentCondition condition = (PaymentCondition) termDialog.getResult();
        try {
            detail = AppContext.CatalogService.findPaymentDetail(
                    AppContext.Session, condition.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.note.setCondicionPago(condition, detail);
        this.txtCondPago.setText(condition.description);
    }

    private void setOrigin(int tipoOrigen) {
        this.note.origen = tipoOrigen;
    }

    /**
     * Without 810, only today's date is accepted; any other date gets a warning and the note keeps
     * its date. Example: a user lacking 810 who picks yesterday is refused.
     */
    private void pickIssueDate(ActionEvent e) {
        VObtFecha dateDialog = new VObtFecha(
                this, true, this.note.fechaEmision);
        if (dateDialog.get() == null) {
            return;
        }
        if (!Permiso.ok(810)
                && !UtilFechas.esHoy(dateDialog.get())) {
            UtilI.showWarning(this, "No tiene permiso para crear notas de venta"
                    + " de fecha no actual.");
            return;
        }
        this.note.fechaEmision = dateDialog.get();
        this.txtEmision.setText("" + this.note.fechaEmision);
        this.setOrigin(this.note.origen);
    }

    /**
     * Copies the text fields, check boxes and radio choice back into the note, then sends the
     * whole note to DataAccess.saveNote. Values set through the pickers (cost centre, seller,
     * branch, dates, liquidator, ship-to) were written into the note when chosen. If the save
     * fails, the dialog stays in mode 4 with the note object already changed.
     */
    private void saveNote(ActionEvent e) {
        UtilI.commitEdits(this);
        this.note.siniestro = this.txtSiniestro.getText();
        this.note.atencion = this.txtAtencion.getText();
        this.note.notes = Util.formatear(this.txtNotas.getText());
        this.note.condicionEntrega = this.txtCondEntrega.getText();
        this.note.condicionPago = this.txtCondPago.getText();
        this.note.cotizacion = this.txtCotizacion.getText();
        this.note.despacho = this.txtDespacho.getText();
        this.note.lugarEntrega = this.txtLugarEntrega.getText();
        // immediateDelivery follows the box: 1 when checked, 0 otherwise.
        this.note.immediateDelivery = 0;
        if (this.chkImmediate.isSelected()) {
            this.note.immediateDelivery = 1;
        }
        this.note.purchaseOrder = this.txtOrdenCompra.getText();
        this.note.observaciones = Util.formatear(this.txtObservaciones.getText());
        this.note.plate = this.txtPatente.getText();
        this.note.envioRepuestos = this.txtEnvioRepuestos.getText();
        this.note.clienteVerificado = this.chkVerified.isSelected() ? 1 : 0;
        // With neither radio button selected, tipoDocSolicitado is stored as 0.
        this.note.tipoDocSolicitado = 0;
        if (this.rbBoleta.isSelected()) {
            this.note.tipoDocSolicitado = DocumentTypes.BOLETA;
        } else if (this.rbFactura.isSelected()) {
            this.note.tipoDocSolicitado = DocumentTypes.FACTURA;
        }
        try {
            AppContext.DataAccess.saveNote(AppContext.Session, this.note);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.mode = 2;
        this.updateEnabledState();
    }

    /**
     * Edits made in mode 4 live only in the note object and the fields, so reloading from the
     * server discards them.
     */
    private void cancelEdit(ActionEvent e) {
        this.loadNote(this.note.numero, this.note.tipo);
        this.mode = 2;
        this.updateEnabledState();
    }

    /**
     * Only switches the mode. updateEnabledState then makes the fields editable and enables
     * Guardar and Cancelar.
     */
    private void enterEditMode(ActionEvent e) {
        this.mode = 4;
        this.updateEnabledState();
    }

    /**
     * Reads two printing options. When either is 1, the user chooses among the matching choices:
     * 'sv' for printing without values, 'cu' for warehouse locations. The pages are then laid out
     * again. With both options at 0, it prints straight away. Example: printWithoutValues 1 and
     * printLocations 0 offers only the 'sv' choice.
     */
    private void printNote(ActionEvent e) {
        int printWithoutValues;
        int printLocations;
        try {
            printWithoutValues = AppContext.CatalogService.printWithoutValuesOption(AppContext.Session);
            printLocations = AppContext.CatalogService.getIntOption(AppContext.Session, "opcionImpNVConUbic");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        InvoicePrinter3 printer = new InvoicePrinter3(this, null);
        printer.loadInvoice(this.note);
        if (printWithoutValues == 1 || printLocations == 1) {
            VObtOpciones options;
            if (printWithoutValues == 1) {
                if (printLocations == 1) {
                    options = new VObtOpciones(this, true, "Opciones Impresi\u00f3n",
                            new String[]{"Imprimir SIN Valores", "Imprimir ubicaciones en bodega"},
                            new String[]{"sv", "cu"});
                } else {
                    options = new VObtOpciones(this, true, "Opciones Impresi\u00f3n", new String[]{"Imprimir SIN Valores"},
                            new String[]{"sv"});
                }
            } else {
                options = new VObtOpciones(this, true, "Opciones Impresi\u00f3n",
                        new String[]{"Imprimir ubicaciones en bodega"}, new String[]{"cu"});
            }
            // A null selection means the choices dialog was cancelled, so nothing is printed.
            if (options.getISels() == null) {
                return;
            }
            if (options.estaSeleccionada("sv")) {
                printer.setFullWidth(false);
            }
            if (options.estaSeleccionada("cu")) {
                Vector locations;
                try {
                    // Locations are fetched for the products from getProductos(0, false) and
                    // attached to the printer as item notes.
                    locations = AppContext.CatalogService.findLocations(AppContext.Session, this.note.getProductos(0, false));
                } catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
                printer.setItemNotes(locations);
            }
            printer.layoutPages();
        }
        printer.printInvoice();
    }

    /**
     * Validates the text with esInt(…, 1) and loads it as a NOTA_VENTA. If the load fails, the
     * dialog keeps its previous note and mode.
     */
    private void searchByNumber(ActionEvent evt) {
        int nvNumber;
        String strNumber = JOptionPane.showInputDialog(
                this, "Ingrese el n\u00famero de nota de venta:");
        if (strNumber == null) {
            return;
        }
        if (!Validador.esInt(
                strNumber, 1)) {
            UtilI.showError(this, "Ingrese un n\u00famero correcto.");
            return;
        }
        nvNumber = Integer.parseInt(strNumber);
        if (!this.loadNote(nvNumber, DocumentTypes.NOTA_VENTA)) {
            return;
        }
        this.mode = 2;
        this.updateEnabledState();
    }

    /**
     * Opens the selected linked document by the idDoc stored with its row, without blocking.
     */
    private void openRelatedDocument(MouseEvent event) {
        if (event.getClickCount() != 2) {
            return;
        }
        int row = this.tablaDocs.getSelectedRow();
        if (row == -1) {
            return;
        }
        InvoiceHelper.openDocumentById(
                this, false, ((Integer) this.relatedDocs.getExtra(row, "idDoc")).intValue());
    }

    /**
     * -1 from getGuideNumber means nothing was chosen. The link uses the guide's record id, after
     * which the linked list is fetched again.
     */
    private void pickGuide(ActionEvent a) {
        GuideNumberDialog guideDialog = new GuideNumberDialog(
                this, true);
        if (guideDialog.getGuideNumber() == -1L) {
            return;
        }
        guideDialog.getGuideNumber();
        guideDialog.getType();
        int documentId = guideDialog.getGuideId();
        try {
            AppContext.DataAccess.linkDocument(
                    AppContext.Session, this.note.numero, this.note.tipo,
                    documentId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.reloadRelatedDocs();
        this.updateEnabledState();
    }

    /**
     * An invoice number of -1 means the dialog was cancelled. The link is made by the invoice's
     * record id, not its number.
     */
    private void pickInvoice(ActionEvent event) {
        SalesInvoiceDialog invoiceDialog = new SalesInvoiceDialog(
                this, true);
        if (invoiceDialog.getInvoiceNumber() == -1) {
            return;
        }
        int documentId = invoiceDialog.getRecordId();
        try {
            AppContext.DataAccess.linkDocument(
                    AppContext.Session, this.note.numero, this.note.tipo, documentId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.reloadRelatedDocs();
        this.updateEnabledState();
    }

    /**
     * The link removed is the one for the selected row's idDoc. The button is enabled only with a
     * row selected whose type permiteQuitar accepts.
     */
    private void unlinkDocument(ActionEvent f) {
        if (!UtilI.confirm(this, "Est\u00e1 seguro de dejar de relacionar el documento?")) {
            return;
        }
        int row = this.tablaDocs.getSelectedRow();
        int docId = (Integer) this.relatedDocs.getExtra(
                row, "idDoc");
        try {
            AppContext.DataAccess.unlinkDocument(
                    AppContext.Session, this.note.numero, this.note.tipo, docId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.reloadRelatedDocs();
        this.updateEnabledState();
    }

    /**
     * The code returned by the quotation dialog serves both as the cancel test (-1) and as the id
     * to link.
     */
    private void pickQuotation(ActionEvent event) {
        CotizacionDialog quotationDialog = new CotizacionDialog(
                this, true);
        if (quotationDialog.getCodigo() == -1) {
            return;
        }
        int documentId = quotationDialog.getCodigo();
        try {
            AppContext.DataAccess.linkDocument(
                    AppContext.Session, this.note.numero, this.note.tipo, documentId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.reloadRelatedDocs();
        this.updateEnabledState();
    }

    /**
     * The liquidator is picked among the current client's contacts and saved with Guardar.
     * Refreshing the enabled state turns on the clear button.
     */
    private void pickLiquidator(ActionEvent a) {
        ClientContactSelectDialog contactsDialog = new ClientContactSelectDialog(
                this, true, this.note.clientId);
        if (contactsDialog.getResult() == null) {
            return;
        }
        Contact contact = (Contact) contactsDialog.getResult();
        this.note.liquidadorId = contact.id;
        this.txtLiquidador.setText(contact.name);
        this.updateEnabledState();
    }

    private void clearLiquidator(ActionEvent event) {
        this.note.liquidadorId = 0;
        this.txtLiquidador.setText("");
        this.updateEnabledState();
    }

    /**
     * Choosing a place also fills Lugar de Entrega with its address and commune, e.g. 'Av. Central
     * 100, Centro'. The id and name are stored before the commune lookup, so if that lookup fails
     * the place is kept but the address is not filled.
     */
    private void pickSpareParts(ActionEvent event) {
        DeliveryPlaceDialog placeDialog = new DeliveryPlaceDialog(
                this, true);
        if (placeDialog.getSelected() == null) {
            return;
        }
        DeliveryPlace place = (DeliveryPlace) placeDialog.getSelected();
        this.note.envioRepuestosId = place.id;
        this.txtEnvioRepuestos.setText(place.name);
        String comunaText;
        try {
            comunaText = AppContext.DataAccess.getCommuneName(
                    AppContext.Session, place.comunaId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.txtLugarEntrega.setText(place.address
                + ", " + comunaText);
        this.updateEnabledState();
    }

    /**
     * Clearing the spare-parts place also blanks Lugar de Entrega, which pickSpareParts had
     * filled.
     */
    private void clearSpareParts(ActionEvent a) {
        this.note.envioRepuestosId = 0;
        this.txtEnvioRepuestos.setText("");
        this.txtLugarEntrega.setText("");
        this.updateEnabledState();
    }

    /**
     * The chosen arrival date goes into the note and is saved with Guardar.
     */
    private void pickArrivalDate(ActionEvent a) {
        VObtFecha dateDialog = new VObtFecha(
                this, true, this.note.fechaLlegadaOc);
        if (dateDialog.get() == null) {
            return;
        }
        this.note.fechaLlegadaOc = dateDialog.get();
        this.txtFechaLlegada.setText("" + this.note.fechaLlegadaOc);
        this.updateEnabledState();
    }

    /**
     * A document id of -1 means nothing was chosen.
     */
    private void addBoleta(ActionEvent a) {
        DocumentNumberDialog boletaDialog = new DocumentNumberDialog(this, true);
        if (boletaDialog.getDocumentId() == -1) {
            return;
        }
        int documentId = boletaDialog.getDocumentId();
        try {
            AppContext.DataAccess.linkDocument(
                    AppContext.Session, this.note.numero, this.note.tipo, documentId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.reloadRelatedDocs();
        this.updateEnabledState();
    }

    private void onMenuButton(ActionEvent a) {
    }

    /**
     * Opens the full sale-note editor for this number and type, then reloads. The dialog returns
     * to mode 2 only when the reload succeeds.
     */
    private void editSalesNote(ActionEvent a) {
        new SalesNoteDialog(this, true, this.note.numero, this.note.tipo);
        if (this.loadNote(this.note.numero, this.note.tipo)) {
            this.mode = 2;
            this.updateEnabledState();
        }
    }

    /**
     * The chosen time goes into the note and is saved with Guardar.
     */
    private void pickArrivalTime(ActionEvent a) {
        TimePicker timePicker = new TimePicker(
                this, true);
        if (timePicker.getTime() == null) {
            return;
        }
        this.note.horaLlegadaOc = timePicker.getTime();
        this.txtHoraLlegada.setText("" + this.note.horaLlegadaOc);
        this.updateEnabledState();
    }

    private void clearArrivalTime(ActionEvent a) {
        this.note.horaLlegadaOc = null;
        this.txtHoraLlegada.setText("");
        this.updateEnabledState();
    }

    private void onBoletaToggled(ItemEvent event) {
    }

    /**
     * Only the note's branch id changes, and it is saved with Guardar.
     */
    private void pickBranch(ActionEvent a) {
        Sucursal branch;
        SeleccionSucursalDialog branchDialog = new SeleccionSucursalDialog(
                this, true);
        if (branchDialog.obtenerSucursal() == null) {
            return;
        }
        branch = (Sucursal) branchDialog.obtenerSucursal();
        this.note.branchId = branch.id;
        this.txtSucursal.setText(branch.nombre);
    }

    /**
     * Key code 127 is KeyEvent.VK_DELETE. The Delete key removes the selected line in view mode.
     * It is guarded by miEliminarDetalle's enabled state, so the 837 and view-mode restrictions
     * apply here too.
     */
    private void onDetailKey(KeyEvent k) {
        int row = this.tablaDetalles.getSelectedRow();
        if (row != -1 && this.mode == 2 && k.getKeyCode() == 127) {
            if (!this.miEliminarDetalle.isEnabled()) {
                UtilI.showError(this, "No tiene permiso para eliminar"
                        + " detalles");
                return;
            }
            if (!UtilI.confirm(this, "Est\u00e1 seguro de "
                    + "ELIMINAR el detalle seleccionado?")) {
                return;
            }
            try {
                AppContext.DataAccess.deleteLine(
                        AppContext.Session, this.note.numero, this.note.tipo,
                        row + 1);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            if (!this.loadNote(this.note.numero, this.note.tipo)) {
                return;
            }
            this.updateEnabledState();
        }
    }

    /**
     * getDetalle takes a 1-based position, hence row + 1. The server call then uses the line's own
     * note number, type and linea. A cancelled prompt returns null and changes nothing. After the
     * change the note is reloaded so the form shows the stored values.
     */
    private void changeQuantity(ActionEvent a) {
        int row = this.tablaDetalles.getSelectedRow();
        if (row == -1) {
            return;
        }
        DocumentLine line = this.note.getDetalle(row + 1);
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad nueva?", Util.formatPlain(line.quantity), 0L, false, DocumentTypes.DECIMALES_CANTIDAD);
        if (quantity == null) {
            return;
        }
        if (!UtilI.confirm(this, "Est\u00e1 seguro de modificar"
                + " la cantidad del detalle seleccionado a " + Util.getCifraConPuntos(
                        quantity) + "?")) {
            return;
        }
        try {
            AppContext.DataAccess.changeQuantity(AppContext.Session, line.numeroNota, line.tipoNota, line.linea, quantity);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        if (!this.loadNote(this.note.numero, this.note.tipo)) {
            return;
        }
        this.updateEnabledState();
    }

    /**
     * Asks for a quantity, picks a product, and copies its data into a new line bound to this
     * note's number and type. It then prices the line for this client and price list at the
     * default branch, and lets the user adjust it in the product-line dialog with mode 3. Finally
     * it adds the line on the server and reloads. Cancelling at any step adds nothing.
     */
    private void addProduct(ActionEvent u) {
        DocumentLine line;
        ProductLineDialog editDialog;
        ProductSearchDialog searchDialog;
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, DocumentTypes.DECIMALES_CANTIDAD);
        if (quantity == null) {
            return;
        }
        line = new DocumentLine();
        line.numeroNota = this.note.numero;
        line.tipoNota = this.note.tipo;
        line.quantity = quantity;
        searchDialog = new ProductSearchDialog(this, true);
        if (searchDialog.getSelectedProduct() == null) {
            return;
        }
        Product2 product = searchDialog.getSelectedProduct();
        line.description = product.name;
        line.productId = product.id;
        line.code = product.code;
        line.unit = product.unit.name;
        line.categoria = product.categoria;
        line.tax = new Impuesto(product.tipoImpuesto);
        line.detalleAdicional = product.detalleAdicional;
        Price price;
        try {
            // The last argument is true for products; addService passes false.
            price = AppContext.DataAccess.findPrice(
                    AppContext.Session, DocumentTypes.defaultBranch.id,
                    this.note.clientId, product.id, this.note.listaPrecios, line.quantity, true);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        line.applyPrice(price);
        editDialog = new ProductLineDialog(
                this, true, line, this.note, 3);
        if (editDialog.getResult() == null) {
            return;
        }
        DocumentLine edited = (DocumentLine) editDialog.getResult();
        try {
            AppContext.DataAccess.addLine(
                    AppContext.Session, edited);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.loadNote(this.note.numero, this.note.tipo);
    }

    /**
     * Follows addProduct's flow with a service. The line type comes from the service, and the tax
     * is set after pricing.
     */
    private void addService(ActionEvent n) {
        DocumentLine line;
        DocumentLineDialog lineDialog;
        ServiceSearchDialog searchDialog;
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, DocumentTypes.DECIMALES_CANTIDAD);
        if (quantity == null) {
            return;
        }
        line = new DocumentLine();
        line.numeroNota = this.note.numero;
        line.tipoNota = this.note.tipo;
        line.quantity = quantity;
        searchDialog = new ServiceSearchDialog(this, true);
        if (searchDialog.getResult() == null) {
            return;
        }
        Product2 service = searchDialog.getResult();
        line.description = service.name;
        line.productId = service.id;
        line.lineType = service.lineType;
        line.code = service.code;
        Price price;
        try {
            price = AppContext.DataAccess.findPrice(
                    AppContext.Session, DocumentTypes.defaultBranch.id,
                    this.note.clientId, service.id, this.note.listaPrecios, line.quantity, false);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        line.applyPrice(price);
        line.tax = new Impuesto(service.tipoImpuesto);
        lineDialog = new DocumentLineDialog(this, true, line, this.note, 3);
        if (lineDialog.getResult() == null) {
            return;
        }
        DocumentLine edited = (DocumentLine) lineDialog.getResult();
        try {
            AppContext.DataAccess.addLine(
                    AppContext.Session, edited);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.loadNote(this.note.numero, this.note.tipo);
    }

    /**
     * A free item has no catalog product: the line carries only the note binding and quantity
     * before the product-line dialog fills in the rest.
     */
    private void addFreeItem(ActionEvent f) {
        DocumentLine line;
        ProductLineDialog editDialog;
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, DocumentTypes.DECIMALES_CANTIDAD);
        if (quantity == null) {
            return;
        }
        line = new DocumentLine();
        line.numeroNota = this.note.numero;
        line.tipoNota = this.note.tipo;
        line.quantity = quantity;
        editDialog = new ProductLineDialog(this, true, line, this.note, 3);
        if (editDialog.getResult() == null) {
            return;
        }
        DocumentLine edited = (DocumentLine) editDialog.getResult();
        try {
            AppContext.DataAccess.addLine(
                    AppContext.Session, edited);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.loadNote(this.note.numero, this.note.tipo);
    }

    /**
     * Builds a one-unit adjustment line from the chosen discount and expands it through
     * createAdjustmentLines. Only when that gives a single line with no percent and a unit price
     * of at most 1 is the amount asked for in the discount dialog. Otherwise the line is added as
     * built. Example: a 10% discount has a non-zero percent and goes straight to addLine.
     */
    private void addDiscount(ActionEvent event) {
        SelectDiscountDialog discountDialog;
        Product2 discount;
        DocumentLine line;
        DocumentDiscountDialog lineDialog;
        Vector matching;
        discountDialog = new SelectDiscountDialog(
                this, true);
        if (discountDialog.getSelection() == null) {
            return;
        }
        discount = (Product2) discountDialog.getSelection();
        line = new DocumentLine();
        line.numeroNota = this.note.numero;
        line.tipoNota = this.note.tipo;
        line.quantity = new BigDecimal("1");
        line.description = discount.name;
        line.productId = discount.id;
        line.lineType = discount.lineType;
        line.subtype = discount.subtype;
        line.percent = discount.percent;
        line.tax = new Impuesto(discount.tipoImpuesto);
        matching = this.note.createAdjustmentLines(line, discount);
        if (matching.size() == 1
                && ((DocumentLine) matching.get(0)).percent.compareTo(
                        BigDecimal.ZERO) == 0
                && ((DocumentLine) matching.get(0)).unitPrice.compareTo(
                        BigDecimal.ONE) <= 0) {
            lineDialog = new DocumentDiscountDialog(
                    this, true, line, 3);
            if (lineDialog.getResult() == null) {
                return;
            }
            line = lineDialog.getResult();
        }
        try {
            AppContext.DataAccess.addLine(
                    AppContext.Session, line);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.loadNote(this.note.numero, this.note.tipo);
    }

    /**
     * Mirrors addDiscount, but it compares the matching line's total, not its unit price, with 1.
     */
    private void addSurcharge(ActionEvent e) {
        SurchargeDialog surchargeDialog;
        Product2 surcharge;
        DocumentLine line;
        DocumentDiscountDialog lineDialog;
        Vector matching;
        surchargeDialog = new SurchargeDialog(
                this, true);
        if (surchargeDialog.getResult() == null) {
            return;
        }
        surcharge = (Product2) surchargeDialog.getResult();
        line = new DocumentLine();
        line.numeroNota = this.note.numero;
        line.tipoNota = this.note.tipo;
        line.quantity = new BigDecimal("1");
        line.description = surcharge.name;
        line.productId = surcharge.id;
        line.lineType = surcharge.lineType;
        line.subtype = surcharge.subtype;
        line.percent = surcharge.percent;
        line.tax = new Impuesto(surcharge.tipoImpuesto);
        matching = this.note.createAdjustmentLines(line, surcharge);
        if (matching.size() == 1
                && ((DocumentLine) matching.get(0)).percent.compareTo(
                        BigDecimal.ZERO) == 0
                && ((DocumentLine) matching.get(0)).total.compareTo(
                        BigDecimal.ONE) <= 0) {
            lineDialog = new DocumentDiscountDialog(
                    this, true, line, 3);
            if (lineDialog.getResult() == null) {
                return;
            }
            line = lineDialog.getResult();
        }
        try {
            AppContext.DataAccess.addLine(
                    AppContext.Session, line);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.loadNote(this.note.numero, this.note.tipo);
    }

    /**
     * Exports the note to nota_venta_<numero>.pdf in the work directory and opens it in PdfViewer.
     * It then starts an e-mail to the client's address. A failed export stops before viewing or
     * mailing.
     */
    private void emailPdf(ActionEvent evt) {
        InvoicePrinter3 printer = new InvoicePrinter3(
                this, null);
        printer.loadInvoice(this.note);
        try {
            printer.exportPdf(Util.getWorkDir()
                    + File.separator + "nota_venta_" + this.note.numero + ".pdf");
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        String strFile = new File(Util.getWorkDir()
                + File.separator + "nota_venta_" + this.note.numero + ".pdf").getAbsolutePath();
        // The three replacements collapse a doubled separator in the absolute path. Each separator
        // becomes '>', '>>' becomes '>', and each '>' is turned back. Example:
        // '/work//nota_venta_5.pdf' becomes '/work/nota_venta_5.pdf'. The path is then quoted for
        // PdfViewer.
        strFile = strFile.replace(File.separatorChar, '>');
        strFile = strFile.replace(">>", ">");
        strFile = strFile.replace('>', File.separatorChar);
        new PdfViewer(this, false, "\"" + strFile + "\"");
        // Example subject: 'Nota de Venta, No.1500, Siniestro No.77'. The claim part is added only
        // when siniestro is not empty.
        String subject = "Nota de Venta, No." + this.note.numero;
        if (this.note.siniestro.length() != 0) {
            subject = subject + ", Siniestro No." + this.note.siniestro;
        }
        UtilI.composeEmail(
                this.note.cliente.email, subject, "");
        this.updateEnabledState();
    }

    /**
     * The new client's name is fetched before the change is stored, so a failed lookup leaves the
     * client unchanged. The note is then read again, so that the ship-to copy and the e-mail take
     * the new client (its id and e-mail).
     */
    private void changeClient(ActionEvent evt) {
        String clientName;
        ClientSelectDialog clientDialog = new ClientSelectDialog(
                this, true);
        if (clientDialog.getSelectedId() == -1) {
            return;
        }
        try {
            clientName = AppContext.DataAccess.getClientName(
                    AppContext.Session, clientDialog.getSelectedId());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        try {
            AppContext.DataAccess.changeClient(
                    AppContext.Session, this.note.numero, this.note.tipo, clientDialog.getSelectedId());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.note.clientId = clientDialog.getSelectedId();
        this.note.cliente.nombre = clientName;
        this.txtCliente.setText(clientName);
        this.loadNote(this.note.numero, this.note.tipo);
    }

    /**
     * Asks for a price and then a discount percent, zero meaning none, each defaulting to the
     * line's current value. Both are confirmed and sent together. Cancelling either prompt changes
     * nothing.
     */
    private void changePrice(ActionEvent a) {
        int row = this.tablaDetalles.getSelectedRow();
        if (row == -1) {
            return;
        }
        DocumentLine line = this.note.getDetalle(row + 1);
        BigDecimal price = UtilI.askDecimal(this, "Precio?", Util.formatPlain(line.unitPrice), 0L, true,
                DocumentTypes.DECIMALES_PRECIO);
        if (price == null) {
            return;
        }
        BigDecimal discount = UtilI.askDecimal(
                this, "% Descuento? (si no hay descuento, indique cero)",
                Util.formatPlain(line.discountPercent), 0L, true, 2);
        if (discount == null) {
            return;
        }
        if (!UtilI.confirm(this, "Est\u00e1 seguro"
                + " de modificar el precio unitario del detalle seleccionado a " + Util.getCifraConPuntos(
                        price) + " con " + discount + "% decto?")) {
            return;
        }
        try {
            AppContext.DataAccess.changePrice(
                    AppContext.Session, line.numeroNota, line.tipoNota,
                    line.linea, price, discount);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        if (!this.loadNote(this.note.numero, this.note.tipo)) {
            return;
        }
        this.updateEnabledState();
    }

    /**
     * Acts only in view mode on a note that is not voided. A pending note opens the approval
     * dialog for holders of 815 and is reloaded afterwards. A rejected note shows who rejected it,
     * with the rejection remark when one exists.
     */
    private void onStatusClick(MouseEvent event) {
        String jefeVendedor;
        if (this.mode == 2 && this.note.anulada != 1) {
            if (this.note.aprobacion == DocumentKind.PENDING) {
                if (!Permiso.ok(815)) {
                    UtilI.showError(this, "No tiene permiso para"
                            + " aprobar Notas de Venta");
                    return;
                }
                new RespuestaNotaVentaDialog(
                        this, true, this.note);
                this.loadNote(this.note.numero, this.note.tipo);
                this.mode = 2;
                this.updateEnabledState();
            } else if (this.note.aprobacion == DocumentKind.REJECTED) {
                try {
                    jefeVendedor = AppContext.AuthService.getNombrePorId(
                            AppContext.Session, this.note.rechazadoPor);
                } catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
                if (this.note.observacionRechazo.length() > 0) {
                    UtilI.showWarning(
                            this, "Rechazada por " + jefeVendedor
                            + "\n\nObservaci\u00f3n:\n\n" + this.note.observacionRechazo);
                } else {
                    UtilI.showWarning(
                            this, "Rechazada por "
                            + jefeVendedor);
                }
            }
        }
    }

    /**
     * Opens the invoice dialog, without blocking, on the note's billable document.
     */
    private void billNote(ActionEvent evt) {
        new InvoiceDialog3(
                this, false, this.note.getDocumentoFacturable());
    }

    /**
     * The chosen order date goes into the note and is saved with Guardar.
     */
    private void pickPurchaseOrderDate(ActionEvent e) {
        VObtFecha dateDialog = new VObtFecha(
                this, true, this.note.fechaOrden);
        if (dateDialog.get() == null) {
            return;
        }
        this.note.fechaOrden = dateDialog.get();
        this.txtFechaOrden.setText("" + this.note.fechaOrden);
        this.updateEnabledState();
    }

    private void clearArrivalDate(ActionEvent e) {
        this.note.fechaLlegadaOc = null;
        this.txtFechaLlegada.setText("");
        this.updateEnabledState();
    }

    /**
     * Lets the user set dates for each item line, then makes the header follow the lines. When
     * every item line shares one date, the first line decides: a date becomes the note's date, and
     * a null date with immediate delivery checks INMEDIATA. Anything else clears both. With
     * differing dates, the header date is set to null and the field reads 'varias' with a bold
     * button.
     */
    private void pickDeliveryDates(ActionEvent event) {
        Fecha fecha;
        FechaEntregaDialog datesDialog = new FechaEntregaDialog(
                this, true, this.note.getItemLines());
        if (!datesDialog.isAceptado()) {
            return;
        }
        // Checking INMEDIATA in this branch fires onImmediateChanged, which calls
        // markImmediateDelivery on the note.
        if (this.note.hasSingleDeliveryDate()) {
            fecha = ((DocumentLine) this.note.getItemLines().get(
                    0)).deliveryDate;
            if (fecha != null) {
                this.note.setDeliveryDate(fecha);
                this.txtFechaEntrega.setText("" + this.note.deliveryDate);
                this.chkImmediate.setSelected(false);
            } else if (((DocumentLine) this.note.getItemLines().get(0)).immediateDelivery == 1) {
                this.chkImmediate.setSelected(true);
            } else {
                this.note.deliveryDate = null;
                this.note.immediateDelivery = 0;
                this.txtFechaEntrega.setText("");
                this.chkImmediate.setSelected(false);
            }
            this.btnMultipleDates.setFont(new Font("Tahoma", Font.PLAIN, 11));
        } else {
            this.note.deliveryDate = null;
            this.txtFechaEntrega.setText("varias");
            this.chkImmediate.setSelected(false);
            this.btnMultipleDates.setFont(new Font("Tahoma", Font.BOLD, 11));
        }
        this.updateEnabledState();
    }

    /**
     * Assigns the chosen reference on the server right away, passing the note number as text. Only
     * then are referenciaId and the field set.
     */
    private void pickBillingRef(ActionEvent a) {
        Estado reference;
        ServiceLookupDialog lookupDialog = new ServiceLookupDialog(
                this, true);
        if (lookupDialog.getSelectedItem() == null) {
            return;
        }
        reference = (Estado) lookupDialog.getSelectedItem();
        try {
            AppContext.DataAccess.assignReference(
                    AppContext.Session, reference.id, String.valueOf((int) this.note.numero));
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.note.referenciaId = reference.id;
        this.txtBilling.setText(reference.nombre);
    }

    /**
     * Picks one of the client's addresses and resolves its commune and its region, which is stored
     * as ciudad. Address, commune id and commune name are written into the note's ship-to.
     * Cancelling returns before anything changes.
     */
    private void pickShipTo(ActionEvent a) {
        Comuna comuna;
        String regionName;
        AddressSelectDialog addressDialog = new AddressSelectDialog(
                this, true, this.note.clientId);
        DeliveryPlace place = (DeliveryPlace) addressDialog.getSelectedAddress();
        if (place == null) {
            return;
        }
        try {
            comuna = AppContext.DataAccess.loadComuna(
                    AppContext.Session, place.comunaId);
            regionName = AppContext.DataAccess.getRegionName(
                    AppContext.Session, comuna.idRegion);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // If the box was unchecked, checking it fires updateShipTo, which copies the client's own
        // address. The lines below then overwrite that copy with the chosen place.
        this.chkShipTo.setSelected(true);
        this.txtDespacho.setText(
                place.address + ", " + comuna.nombre);
        this.note.direccionDespacho.direccion = place.address;
        this.note.direccionDespacho.comunaId = place.comunaId;
        this.note.direccionDespacho.comuna = comuna.nombre;
        this.note.direccionDespacho.ciudad = regionName;
        // The address is marked permanent when the dialog reports it as new or the place is
        // already permanent; otherwise it is marked not permanent.
        if (addressDialog.isNewAddress() || place.permanente == 1) {
            this.note.direccionDespacho.permanente = 1;
        } else {
            this.note.direccionDespacho.permanente = 0;
        }
        this.updateEnabledState();
    }

    /**
     * Copies the client's own address and commune into the ship-to. The ship-to is cleared before
     * the lookups, so a failed lookup leaves it empty. When the box was unchecked, checking it
     * runs updateShipTo, which makes the same copy first.
     */
    private void copyClientShipTo(ActionEvent e) {
        Sucursal client;
        String comunaName;
        this.chkShipTo.setSelected(true);
        this.note.direccionDespacho.limpiarDireccion();
        try {
            client = AppContext.DataAccess.findClient(
                    AppContext.Session, this.note.cliente.id);
            comunaName = AppContext.DataAccess.getCommuneName(
                    AppContext.Session, client.idComuna);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.note.direccionDespacho.direccion = client.direccion;
        this.note.direccionDespacho.comunaId = client.idComuna;
        this.note.direccionDespacho.comuna = comunaName;
        this.txtDespacho.setText(client.direccion + ", " + comunaName);
        this.updateEnabledState();
    }

    /**
     * Routes through updateShipTo, which does nothing while refreshForm holds the updating flag.
     */
    private void onShipToChanged(ItemEvent e) {
        this.updateShipTo();
        this.updateEnabledState();
    }

    /**
     * Finds the line through the 1-based getDetalle(row + 1) and deletes it by its own note
     * number, type and linea. The note is reloaded afterwards.
     */
    private void deleteDetail(ActionEvent evt) {
        int row = this.tablaDetalles.getSelectedRow();
        if (row == -1) {
            return;
        }
        DocumentLine line = this.note.getDetalle(row + 1);
        if (!UtilI.confirm(this, "Est\u00e1 seguro de ELIMINAR el detalle seleccionado?")) {
            return;
        }
        try {
            AppContext.DataAccess.deleteLine(
                    AppContext.Session, line.numeroNota, line.tipoNota, line.linea);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        if (!this.loadNote(this.note.numero, this.note.tipo)) {
            return;
        }
        this.updateEnabledState();
    }

    /**
     * When checked, it clears the ship-to, loads the client's address and commune, and marks it
     * active. When unchecked, it marks the ship-to inactive and clears it. If a lookup fails on
     * check, the address stays cleared and activa keeps its old value.
     */
    private void updateShipTo() {
        Sucursal client;
        String comunaName;
        if (this.updating) {
            return;
        }
        if (this.chkShipTo.isSelected()) {
            this.note.direccionDespacho.limpiarDireccion();
            try {
                client = AppContext.DataAccess.findClient(
                        AppContext.Session, this.note.cliente.id);
                comunaName = AppContext.DataAccess.getCommuneName(
                        AppContext.Session, client.idComuna);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            this.note.direccionDespacho.activa = 1;
            this.note.direccionDespacho.direccion = client.direccion;
            this.note.direccionDespacho.comunaId = client.idComuna;
            this.note.direccionDespacho.comuna = comunaName;
            this.txtDespacho.setText(
                    client.direccion + ", " + comunaName);
        } else {
            this.note.direccionDespacho.activa = 0;
            this.note.direccionDespacho.limpiarDireccion();
            this.txtDespacho.setText("");
        }
        this.updateEnabledState();
    }

    /**
     * Fetches the links by the note's internal id, not its number. On failure the table keeps the
     * previous list.
     */
    private void reloadRelatedDocs() {
        try {
            this.relatedDocs = AppContext.DataAccess.findRelatedDocuments(
                    AppContext.Session, this.note.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.fillRelatedTable();
        this.updateEnabledState();
    }

    /**
     * The three widths sum to 100: 32 + 36 + 32.
     */
    private void fillRelatedTable() {
        Informe emptyTable;
        int[] widths = new int[3];
        widths[0] = 32;
        widths[1] = 36;
        widths[2] = 32;
        if (this.relatedDocs != null) {
            UtilI.fillTable(this.tablaDocs, widths,
                    this.relatedDocs);
        } else {
            emptyTable = new Informe();
            String[] columns = new String[3];
            columns[0] = "Fecha";
            columns[1] = "Tipo Doc.";
            columns[2] = "N\u00b0 Doc.";
            emptyTable.setTitulosColumnas(columns);
            UtilI.fillTable(this.tablaDocs, widths, emptyTable);
        }
    }

    /*
     *  VARIABLES
     */
    private JButton btnAnular;
    private JButton btnArrivalDate;
    private JButton btnArrivalTime;
    private JButton btnBranch;
    private JButton btnBoleta;
    private JButton btnBuscar;
    private JButton btnCancelar;
    private JButton btnClearArrivalDate;
    private JButton btnClearArrivalTime;
    private JButton btnClearDeliveryDate;
    private JButton btnClearLiquidator;
    private JButton btnClearSpareParts;
    private JButton btnCopyShipTo;
    private JButton btnCostCenter;
    private JButton btnCotizacion;
    private JButton btnDeliveryDate;
    private JButton btnEliminar;
    private JButton btnFactura;
    private JButton btnGuardar;
    private JButton btnGuia;
    private JButton btnImprimir;
    private JButton btnIssueDate;
    private JButton btnLiquidator;
    private JButton btnMenu;
    private JButton btnModificar;
    /**
     * Its font also serves as a marker: bold while item lines have different delivery dates, plain
     * otherwise.
     */
    private JButton btnMultipleDates;
    private JButton btnPaymentTerms;
    private JButton btnPickBilling;
    private JButton btnPreview;
    private JButton btnPurchaseOrderDate;
    private JButton btnRemoveRelated;
    private JButton btnSeller;
    private JButton btnShipTo;
    private JButton btnSpareParts;
    private JButton btnViewData;
    /**
     * saveNote reads this box to set immediateDelivery, whatever the note held before.
     */
    private JCheckBox chkImmediate;
    private JCheckBox chkShipTo;
    private JCheckBox chkVerified;
    /**
     * Groups rbFactura and rbBoleta so that at most one document type is requested.
     */
    private ButtonGroup documentTypeGroup;
    private JLabel lblAgregar;
    private JLabel lblAtencion;
    private JLabel lblCentroCosto;
    private JLabel lblCliente;
    private JLabel lblCondEntrega;
    private JLabel lblCondPago;
    private JLabel lblCotizacion;
    private JLabel lblDctoGlobal;
    private JLabel lblDocsRelacionados;
    private JLabel lblEmision;
    private JLabel lblEmite;
    private JLabel lblEnvioRepuestos;
    private JLabel lblEstado;
    private JLabel lblExento;
    private JLabel lblFechaEntrega;
    private JLabel lblFechaLlegada;
    private JLabel lblFechaOrden;
    private JLabel lblHora;
    private JLabel lblImpuesto;
    private JLabel lblIva;
    private JLabel lblLiquidador;
    private JLabel lblLugarEntrega;
    private JLabel lblMoneda;
    private JLabel lblNeto;
    private JLabel lblNumero;
    private JLabel lblObservaciones;
    private JLabel lblOrdenCompra;
    private JLabel lblPatente;
    private JLabel lblRecargoGlobal;
    private JLabel lblSiniestro;
    private JLabel lblSucursal;
    private JLabel lblTotal;
    private JLabel lblVendedor;
    private JMenuItem miCorregirCliente;
    private JMenuItem miCorregirNumero;
    private JMenuItem miDescuento;
    private JMenuItem miEliminarDetalle;
    private JMenuItem miEnviarEmail;
    private JMenuItem miFacturar;
    private JMenuItem miItemLibre;
    private JMenuItem miModificarCantidad;
    private JMenuItem miModificarDetalles;
    private JMenuItem miModificarPrecio;
    private JMenuItem miProducto;
    private JMenuItem miRecargo;
    private JMenuItem miServicio;
    private JMenuItem miVerDireccion;
    private JMenu menuAgregarDetalle;
    private JPanel panelAtencion;
    private JPanel panelBotonesDocs;
    private JPanel panelCentroCosto;
    private JPanel panelCondEntrega;
    private JPanel panelCotizacion;
    private JPanel panelDatos;
    private JPanel panelDespacho;
    private JPanel panelDetalles;
    private JPanel panelDocs;
    private JPanel panelEnvio;
    private JPanel panelFechaEntrega;
    private JPanel panelFechas;
    private JPanel panelLiquidador;
    private JPanel panelLlegada;
    private JPanel panelLugar;
    private JPanel panelMain;
    private JPanel panelMasDatos;
    private JPanel panelMasDatosInterno;
    private JPanel panelNotas;
    private JPanel panelOrdenCompra;
    private JPanel panelPatente;
    private JPanel panelRelacionados;
    private JPanel panelSiniestro;
    private JPanel panelSucursal;
    private JPanel panelTipoDoc;
    private JPanel panelTotales;
    private JPanel panelVendedor;
    private JPopupMenu popupMenu;
    private JRadioButton rbBoleta;
    private JRadioButton rbFactura;
    private JScrollPane scrollDetalles;
    private JScrollPane scrollDocs;
    private JScrollPane scrollMasDatos;
    private JScrollPane scrollNotas;
    private JScrollPane scrollObservaciones;
    private Separator separator1;
    private Separator separator2;
    private Separator separator3;
    private JTabbedPane tabsDetalle;
    private JTabbedPane tabsPrincipal;
    /**
     * Row i shows note line i. Handlers convert the row to 1-based positions for getDetalle and
     * deleteLine.
     */
    private JTable tablaDetalles;
    /**
     * Its row indexes are used directly against relatedDocs to read tipoDoc and idDoc.
     */
    private JTable tablaDocs;
    private JTextField txtAtencion;
    /**
     * Shows the billing reference name; it is hidden in initialize along with btnPickBilling.
     */
    private JTextField txtBilling;
    private JTextField txtCentroCosto;
    private JTextField txtCliente;
    private JTextField txtCondEntrega;
    private JTextField txtCondPago;
    private JTextField txtCotizacion;
    private JTextField txtDescGlobal;
    private JTextField txtDespacho;
    private JTextField txtEmision;
    private JTextField txtEnvioRepuestos;
    /**
     * Clicking it acts on pending or rejected approvals through onStatusClick.
     */
    private JTextField txtEstado;
    private JTextField txtExento;
    /**
     * Shows the single delivery date, 'varias' when the item lines' dates differ, or blank for
     * immediate or no date.
     */
    private JTextField txtFechaEntrega;
    private JTextField txtFechaLlegada;
    private JTextField txtFechaOrden;
    private JTextField txtHoraLlegada;
    private JTextField txtImpuesto;
    private JTextField txtIva;
    private JTextField txtLiquidador;
    private JTextField txtLugarEntrega;
    private JTextField txtMoneda;
    private JTextArea txtNotas;
    private JTextField txtNeto;
    private JTextField txtNumero;
    private JTextArea txtObservaciones;
    private JTextField txtOrdenCompra;
    private JTextField txtPatente;
    private JTextField txtRecargoGlobal;
    private JTextField txtSiniestro;
    private JTextField txtSucursal;
    private JTextField txtTotal;
    private JTextField txtVendedor;
}
