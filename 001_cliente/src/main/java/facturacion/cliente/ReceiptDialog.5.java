package facturacion.cliente;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import facturacion.app.AppContext;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.Balance;
import facturacion.ent.Branch;
import facturacion.ent.BotellonesMovimiento;
import facturacion.ent.Client;
import facturacion.ent.CreditNote;
import facturacion.ent.DispensadorMovimiento;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.DocumentoResultado;
import facturacion.ent.Invoice;
import facturacion.ent.NotaVenta;
import facturacion.ent.NotaVentaResultado;
import facturacion.ent.PaymentCondition;
import facturacion.ent.PriceList;
import facturacion.ent.PrintRequest;
import facturacion.ent.Quote;
import facturacion.ent.Seller;
import facturacion.ent.Settings;
import facturacion.ent.Vehicle;
import facturacion.ent.WorkOrder5;
import reutil.Impresora;
import reutil.Sucursal;
import reutil.Fecha;
import reutil.PanelLogo;
import reutil.Validador;
import reutil.Permiso;
import reutil.Imprimidor;
import reutil.Util;
import reutil.UtilI;

/**
 * Dialog that fills an Invoice from a quote, sales notes or a work order, and then prints, queues
 * or opens it.
 */
public class ReceiptDialog extends JDialog implements ActionListener, ComponentListener, ItemListener, KeyListener, MouseListener, MouseMotionListener, WindowListener {    

    private int editMode;
    private boolean loaded = false;
    private Client client = new Client();
    private Sucursal dataSource;
    private PriceList caja = null;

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
    private int indice = 0;
    Vector payments = new Vector();
    private BigDecimal change = BigDecimal.ZERO;
    private PaymentCondition customer;
    private Branch branch;
    private Settings config;
    private Balance creditLine = new Balance();
    private CreditSituationDialog creditDialog = null;
    long pendingId = 0;
    private boolean modoEdicion = false;
    private boolean imprimirPendiente = false;
    private boolean cambiado = false;
    private PanelLogo capaEspera = null;
    public PriceAuthDialog callback = null;
    public CreditShortageDialog controller = null;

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
                UtilI.showException(this, e);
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
                UtilI.showException(this, e);
                return;
            }
            // A printer installed on this machine prints directly and nothing is queued. Otherwise
            // the request is queued through DataAccess.
            if (Util.contains(cliente.printerName, impresorasValidas)) {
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
                    UtilI.showException(this, e);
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
            UtilI.showException(this, e);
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
                it.price = it.specialPrice;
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
            UtilI.showException(this, e);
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
            UtilI.showException(this, e);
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
        if (nv.currency != Util.LOCAL_CURRENCY) {
            try {
                BigDecimal tipoCambio = AppContext.CatalogService.getExchangeRate(AppContext.Session, new Fecha(), nv.currency);
                tipoCambio = UtilI.askDecimal(this, "Tipo de Cambio para N.V. N°" + nv.number + "? (doc.está en " + Util.getCurrencyName(nv.currency) + ")",
                        tipoCambio, 0, false, 2);
                if (tipoCambio == null) {
                    return false;
                }
                nv.applyExchangeRate(tipoCambio);
                DocumentLine.applyExchangeRate(lines, tipoCambio);
            } catch (Exception e) {
                UtilI.showException(this, e);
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
                    UtilI.showException(this, e);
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
            it.referenceQuantity = Util.normalize(it.quantity);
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
                UtilI.showException(this, e);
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
            UtilI.showException(this, e);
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
            UtilI.showException(this, e);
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
                it.price = it.specialPrice;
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


    private JButton btnAgregarItem;
    private JButton btnAgregar;
    private JButton btnAnular;
    private JButton addClientButton;
    private JButton addLineButton;
    private JButton btnFocoPago;
    private JButton btnCliente;
    private JButton btnDocumento;
    private JCheckBox cashCheck;
    private JLabel lblCliente;
    private JLabel lblNombreCorto;
    private JLabel lblBotellonesEnviados;
    private JLabel documentTypeLabel;
    private JMenuItem itemAgregarDevolucion;
    private JPanel panelBotonesNavegacion;
    private JPanel panelContenido;
    private JTabbedPane panelPestanas;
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
    private JTextField customerField;
    private JTextField channelDetailField;
    private JTextField commentField;
    private JTextField bankNameField;
    private JTextField observationField;
    private JTextField cardNumberField;
    private JTextField amountField;
   
}
