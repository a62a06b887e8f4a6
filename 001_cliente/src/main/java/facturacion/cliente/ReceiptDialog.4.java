package facturacion.cliente;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.Balance;
import facturacion.ent.Client;
import facturacion.ent.Cobranza;
import facturacion.ent.CommercialData;
import facturacion.ent.DetalleSolicitud;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.Order;
import facturacion.ent.Payment;
import facturacion.ent.PaymentAllocation;
import facturacion.ent.PaymentCondition;
import facturacion.ent.PriceList;
import facturacion.ent.Product2;
import facturacion.ent.Seller;
import facturacion.ent.Settings;
import reutil.UtilFechas;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

public class ReceiptDialog extends JDialog implements ActionListener, ComponentListener, ItemListener, KeyListener, MouseListener, MouseMotionListener, WindowListener {

    //<editor-fold defaultstate="collapsed" desc="variables y constantes">

    private int step = 0;
    private int editMode;

    private boolean allowSameCompany = false;
    private Client client = new Client();
    private reutil.Sucursal dataSource;
    private PriceList client2 = null;
    private PriceList caja = null;
    Invoice document;
    private ActualizadorStock cart = null;
    private int mode = 0;
    private Vector items;
    private InvoicePrinter5 clientSection;
    private ElectronicPrinter pageFitter;
    private boolean busy = false;
    private boolean cancelled = false;
    private Vector lines = new Vector();
    private AccountingPeriod currentCatalog = null;
    /**
     * 0 makes a client mandatory in step 0.
     */
    private int clientMode = 1; // flag para el CLIENTE
    private int indice = 0;
    Vector payments = new Vector(); // Payment
    private BigDecimal change = BigDecimal.ZERO;
    private PaymentCondition customer;
    private Settings config;
    /**
     * While false, step 4 fetches the next folio number.
     */
    private boolean confirmed = false;
    private Order detailItem = null;
    private Balance creditLine = new Balance();
    private CreditInfoDialog creditDialog = null;
    /**
     * Second threshold for the first credit check, alongside availableCredit.
     */
    long contador = 0;
    private boolean cambiado = false;
    /**
     * Set when continuing past missing stock; turns on auto allocation at step 2.
     */
    private boolean closing = false;

    public Contexto callback = null;
    public CreditShortageDialog controller = null;
    private JButton btnCambiarPago;
    private JButton addButton;
    private JCheckBox channelConfirm;
    private JCheckBox chkCondPagoOpcion;
    private JCheckBox chkEmisionOpcion;
    private JLabel lblMensajePago;
    private JLabel lblPaso1Agregar;
    private JLabel documentTypeLabel;
    private JLabel lblMontoBoleta;
    private JPanel customerPanel;
    private JPanel detailPanel;
    private JPanel electronicPanel;
    private JRadioButton cashRadio;
    private JRadioButton checkRadio;
    private JRadioButton cardRadio;
    private JRadioButton debitRadio;
    private JRadioButton radioSinTarjeta;
    private JTable itemsTable;
    private JTextField channelField;
    private JTextField txtBodegaEntrada;
    private JTextField classificationField;
    private JTextField codeField;
    private JTextField barcodeField;
    private JTextField channelDetailField;
    private JTextField commentField;
    private JTextField dateField;
    private JTextField numberField;
    private JTextField bankNameField;
    private JTextField folioField;
    private JTextField observationField;
    private JTextField salesmanField;
    private JTextField amountField;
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
        UtilI.stopEditing(this);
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
                UtilI.showMessage(this, true, "Ha cambiado el tipo de documento a uno con iva. Se recalcularán los precios a los por defecto.\n\n(los detalles de tipo Producto, y no ítem libre)");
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
                        UtilI.showException(this, ex);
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
                    UtilI.showException(this, ee);
                    return;
                }
                document.clientId = client.id;

            } else {
                // cliente genérico
                document.commercialData = new CommercialData();
                document.clientId = 1;
            }

            // The emission-date confirmation is shown only from the configured date onward.
            if (DocumentTypes.defaults.dateConfirmationFrom!=null && new reutil.Fecha().compare(DocumentTypes.defaults.dateConfirmationFrom)>=0)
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
            if (DocumentTypes.defaults.dateConfirmationFrom!=null && new reutil.Fecha().compare(DocumentTypes.defaults.dateConfirmationFrom)>=0)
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
                    UtilI.showException(this, exception);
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

            lblMontoBoleta.setText("MONTO BOLETA :  $ " + Util.formatAmount(document.totals.total));

            // The confirmation is asked only when a cart already exists and the user has
            // permission 530. With no cart, or without that permission, the stock update is always
            // rebuilt. A rebuild also resets the entry warehouse to the configured one, or to the
            // default.
            if (mode == 1 && !serialOption && (cart == null || !Permiso.has(530)
                    || UtilI.confirm(this, "Desea regenerar automáticamente la actualización de stock?"))) {
                try {
                    this.cart = new ActualizadorStock(document.productLines, new Vector(), false, items);
                } catch (Exception ee) {
                    UtilI.showException(this, ee);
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
                        UtilI.showException(this, ee);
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
                    UtilI.showException(this, ee);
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
                            UtilI.showMessageDialog(this, false, "Crédito sobrepasado",
                                    "El cliente " + client.name+"\n"+
                                    "no tiene suficiente saldo de crédito.\n\n"+
                                    "El monto de la boleta es $ "+ Util.formatAmount(document.totals.total)+"\n\n"+
                                    "Debiera abonar al menos   $ "+ Util.formatAmount((document.totals.total.subtract(new BigDecimal(creditLine.availableCredit))))
                                    , 400, 190);
                        }
                        else {

                            UtilI.showMessageDialog(this, false, "Crédito sobrepasado",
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
                    UtilI.showException(this, ee);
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
                    UtilI.showException(this, exception);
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
                    UtilI.showException(this, ee);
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

//</editor-fold>

}
