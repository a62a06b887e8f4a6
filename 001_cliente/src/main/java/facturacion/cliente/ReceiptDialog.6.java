package facturacion.cliente;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.Balance;
import facturacion.ent.BotellonesMovimiento;
import facturacion.ent.BranchOffice;
import facturacion.ent.Client;
import facturacion.ent.DispensadorMovimiento;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.NotaVenta;
import facturacion.ent.Order;
import facturacion.ent.Payment;
import facturacion.ent.PaymentDetail;
import facturacion.ent.PriceList;
import facturacion.ent.Quote;
import facturacion.ent.SalesChannel;
import facturacion.ent.SaveResult;
import facturacion.ent.WorkOrder5;
import reutil.Sucursal;
import reutil.Fecha;
import reutil.PanelLogo;
import reutil.TextEditor;
import reutil.Hora;
import reutil.Util;
import reutil.UtilI;
import reutil.VObtQueOpcion;

/**
 * Dialog that builds a receipt, collects its payments and saves it through AppContext.DataAccess.
 * It can also reload, renumber or void-and-rebuild a saved document. payments holds Payment
 * objects and lines holds NotaVenta objects; both are cast on use.
 */
public class ReceiptDialog extends javax.swing.JDialog implements ActionListener, ComponentListener, ItemListener, KeyListener, MouseListener, MouseMotionListener, WindowListener
{
    private int editMode;

    private boolean allowSameCompany = false;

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
    private Quote charge = null;
    private Vector lines = new Vector();
    private WorkOrder5 cashierChoice = null;
    private int clientMode = 1;

    Vector payments = new Vector();
    private BranchOffice branch;
    private boolean confirmed = false;
    private Order detailItem = null;
    private Balance creditLine = new Balance();
    private CreditSituationDialog creditDialog = null;

    long contador = 0;
    private boolean modoEdicion = false;
    private boolean imprimirPendiente = false;
    private boolean cambiado = false;
    private boolean closing = false;

    public PriceAuthDialog callback = null;

    public CreditShortageDialog controller = null;

    private PanelLogo capaEspera = null;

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

                UtilI.showException(this, e);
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
                            UtilI.warn(this, "Como hay pagos con y sin tarjeta, se generará una boleta y un registro de C.P.E. (en otra ventana)");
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
            UtilI.showException(this, e);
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

            UtilI.showException(this, e);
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
            UtilI.warn(this, "Ingrese un _número_ válido");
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
            UtilI.showException(this, ex);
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
            UtilI.showException(this, ex);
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
            UtilI.showException(this, ex);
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
            UtilI.showException(this, ex);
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
            UtilI.showException(this, ex);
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
            UtilI.showException(this, ex);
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

            if(b.enviados != 0)
            {
                txtBotellonesEnviados.setText("" + b.enviados);
            }
            if(b.buenos != 0)
            {
                txtBotellonesBuenos.setText("" + b.buenos);
            }
            if(b.malos != 0)
            {
                txtBotellonesMalos.setText("" + b.malos);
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
            UtilI.showException(this, ex);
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
                UtilI.showException(this, ex);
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
        UtilI.showBusy(this);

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
            UtilI.showException(this, ex);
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

    private JButton btnBuscarCliente;
    private JButton btnAnterior;
    private JButton btnEditarTextoInicio;
    private JButton btnEditarTextoFinal;
    private JButton btnLimpiarRecargo;
    private JButton btnSiguiente;
    private JButton btnBuscarSeller;
    private JButton btnGuardarBoleta;
    private JButton btnCancelar;
    private JButton btnBuscarCanalVenta;
    private JButton btnCasaMatriz;
    private JButton btnQuitarCanalVenta;
    private JButton btnAgregarItem;
    private JButton btnEliminarItem;
    private JButton btnUsarFormatoXls;
    private JButton btnReordenarItem;
    private ButtonGroup grupoTipoDocumento;
    private JButton btnBuscarConceptoContable;
    private JButton btnAgregarItemAlt;
    private JButton btnBuscarCentroCosto;
    private JButton btnVerPe;
    private JButton btnImprimirTicket;
    private JButton btnFocoPago;
    private JCheckBox chkOkCanalVenta;
    private JCheckBox chkImprimirAlGuardar;
    private JCheckBox cashCheck;
    private JLabel lblTotalAPagar;
    private JLabel lblPasoNumero;
    private JLabel lblTotalOtrasFormas;
    private JLabel lblRecargoGlobal;
    private JLabel lblArriendoVariable;
    private JLabel lblEmision;
    private JLabel lblCliente;
    private JLabel lblRut;
    private JLabel lblCasoPruebas;
    private JLabel lblNombreCorto;
    private JLabel lblCorreoElectronico;
    private JLabel lblComentarioPago;
    private JPanel panelDocumento;
    private JPanel panelItems;
    private JPanel panelPago;
    private JPopupMenu menuDetalle;
    private JRadioButton cashRadio;
    private JRadioButton checkRadio;
    private JRadioButton cardRadio;
    private JRadioButton debitRadio;
    private JScrollPane scrollDetalle;
    private JTextField txtComentario;
    private JTextField txtFormaPago2;
    private JTextField txtBotellonesEnviados;
    private JTextField txtBotellonesBuenos;
    private JTextField txtBotellonesMalos;
    private JTextField txtDispEnviadosFijo;
    private JTextField txtDispEnviadosVariable;
    private JTextField txtDispEnviadosComodato;
    private JTextField txtDispRetiradosFijo;
    private JTextField txtDispRetiradosVariable;
    private JTextField txtDispRetiradosComodato;
    private JTextField txtClasificacion;
    private JTextField txtIdentificador;
    private JTextField txtConceptoContable;
    private JTextField txtNombre;
    private JTextField txtComentario2;
    private JTextField txtOrdenCompra;
    private JTextField txtNombreNota;
    private JTextField txtBoletaNueva;
    private JTextField txtObservacion;
    private JTextField txtNombreSucursal;
    private JTextField txtIdCentroCosto;
}
