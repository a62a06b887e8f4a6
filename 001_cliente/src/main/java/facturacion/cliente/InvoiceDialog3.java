package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Cobranza;
import facturacion.ent.CreditNote;
import facturacion.ent.DetalleSolicitud;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.NotaVenta;
import reutil.Fecha;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

/**
 * Emisión de Factura a partir de documentos ya emitidos (guías de despacho, órdenes de trabajo,
 * ticket, nota de venta). Each reference is a CreditNote carrying a number and a type. The
 * documents are loaded, must belong to one client, and their lines and totals make the invoice.
 * Issuing checks prices (PriceAuthDialog through DialogWaitWorker) and credit (CreditShortageDialog
 * through EsperaSwingWorker) before the invoice is stored; the references go with it, each marked
 * in its state whether the document stays invoiced ("Queda facturada?").
 */
public class InvoiceDialog3 extends JDialog implements ActionListener {

    /** Documents to invoice, as given by the caller. */
    private Vector referencias = new Vector();
    /** The loaded documents, one per reference and in the same order. */
    private Vector documentos = new Vector();
    /** The invoice being issued; the authorization dialogs are built on it. */
    Invoice authContext = new Invoice();
    /** Open price-authorization dialog, or null. */
    PriceAuthDialog authDialog = null;
    /** Open credit-shortage dialog, or null. */
    CreditShortageDialog creditDialog = null;
    /** Amount authorized in the credit-shortage dialog; 0 until one is given. */
    long authorizedAmount = 0;
    /** Row of the documents table whose lines are shown; -1 shows the lines of all documents. */
    private int filaSeleccionada = -1;
    /** True while an authorization dialog is open. */
    private boolean esperando = false;

    private JPanel mainPanel;
    private JLabel clientLabel;
    private JLabel totalLabel;
    private JScrollPane documentsScroll;
    private JTable documentsTable;
    private JScrollPane linesScroll;
    private JTable linesTable;
    private JButton issueButton;
    private JButton cancelButton;

    public InvoiceDialog3(JDialog parent, boolean modal, Vector referencias) {
        super(parent, modal);
        init(referencias);
    }

    public InvoiceDialog3(JDialog parent, boolean modal, CreditNote referencia) {
        super(parent, modal);
        Vector v = new Vector();
        v.add(referencia);
        init(v);
    }

    /**
     * One reference of the given type per id.
     */
    public InvoiceDialog3(JDialog parent, boolean modal, int tipo, Vector ids) {
        super(parent, modal);
        Vector v = new Vector();
        for (int i = 0; i < ids.size(); i++) {
            v.add(new CreditNote(((Number) ids.get(i)).longValue(), tipo));
        }
        init(v);
    }

    /**
     * A note not saved yet (the price query's lines) for the given client, sold at the user's branch by the user's
     * seller. Like the documents the other constructors take, it must have a client (an id above
     * 1) and a total, or the window closes telling so. The note has no reference to mark.
     */
    public InvoiceDialog3(JDialog parent, boolean modal, int clientId, NotaVenta nota) {
        super(parent, modal);
        initComponents();
        Invoice doc = nota.toInvoice();
        doc.clientId = clientId;
        doc.branchId = DocumentTypes.defaultBranch.id;
        if (clientId <= 1 || doc.totals.total.signum() <= 0) {
            UtilI.showError(this, clientId <= 1 ? "Debe indicar el Cliente." : "Debe agregar algún Detalle.");
            dispose();
            return;
        }
        try {
            doc.clientName = AppContext.DataAccess.getClientName(AppContext.Session, clientId);
            facturacion.ent.Seller vendedor = AppContext.CatalogService.getSellerOfUser(AppContext.Session, AppContext.Session.idEmpleado);
            if (doc.sellerId == 0 && vendedor != null)
                doc.sellerId = vendedor.user.id;
            authContext.documentType = tipoFactura();
        } catch (Exception e) {
            UtilI.showError(this, e);
            dispose();
            return;
        }
        authContext.issueDate = new Fecha();
        agregarDocumento(doc, DocumentTypes.getName(DocumentTypes.NOTA_VENTA), null);
        refreshView();
        refreshControls();
        UtilI.showWindow(this);
    }

    /** The sale invoice type chosen in Opciones de Facturas de Venta (tipoFacturaPD); FACTURA while none is. */
    private static int tipoFactura() throws Exception {
        int tipo = AppContext.DataAccess.getInvoiceSettings(AppContext.Session).getInt("tipoFacturaPD");
        return tipo == 0 ? DocumentTypes.FACTURA : tipo;
    }

    private void init(Vector refs) {
        initComponents();
        if (!cargarDocumentos(refs)) {
            dispose();
            return;
        }
        refreshView();
        refreshControls();
        UtilI.showWindow(this);
    }

    /**
     * Loads every referenced document and builds the invoice from them. False (after telling the
     * user) when a document is missing, is a sales note not of today for a user restricted by 7004,
     * or the documents are of different clients.
     */
    private boolean cargarDocumentos(Vector refs) {
        Fecha hoy;
        try {
            authContext.documentType = tipoFactura();
            hoy = AppContext.DataAccess.getCurrentDate(AppContext.Session);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }
        authContext.issueDate = new Fecha();
        for (int i = 0; i < refs.size(); i++) {
            CreditNote ref = (CreditNote) refs.get(i);
            // The list windows fill number and type; the order lists fill documentId and documentType.
            long numero = ref.number != 0 ? ref.number : ref.documentId;
            int tipo = ref.type != 0 ? ref.type : ref.documentType;
            Invoice doc;
            try {
                doc = AppContext.DataAccess.findDocument(AppContext.Session, numero, tipo);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return false;
            }
            if (doc == null) {
                UtilI.showError(this, "NO EXISTE " + DocumentTypes.getName(tipo) + " N°" + numero);
                return false;
            }
            if (tipo == DocumentTypes.NOTA_VENTA && doc.date.compareTo(hoy) != 0 && Permiso.ok(7004)) { // 7004: la restricción de no facturar notas de venta que no sean del día
                UtilI.showMessage(this, "La Nota de Venta tiene fecha " + doc.date + " (no es de hoy)\n\n"
                        + "No tiene permiso para facturar Nota de Venta que no sea de hoy.");
                return false;
            }
            if (i > 0 && doc.clientId != authContext.clientId) {
                UtilI.showError(this, "Los documentos a facturar deben ser de un mismo cliente");
                return false;
            }
            ref.number = numero;
            ref.type = tipo;
            referencias.add(ref);
            agregarDocumento(doc, DocumentTypes.getName(tipo) + " " + numero, Boolean.TRUE);
        }
        return refs.size() > 0;
    }

    /** Adds a document's lines and totals to the invoice; the first one gives the client, seller and payment condition. */
    private void agregarDocumento(Invoice doc, String nombre, Boolean quedaFacturada) {
        if (documentos.isEmpty()) {
            authContext.clientId = doc.clientId;
            authContext.clientName = doc.clientName;
            authContext.branchId = doc.branchId;
            authContext.sellerId = doc.sellerId;
            authContext.paymentConditionId = doc.paymentConditionId;
            authContext.ivaMode = doc.ivaMode;
            authContext.priceMode = doc.withVat(); // its lines' prices with VAT or net, as the first document gives them (a guide's "Precios c/IVA")
        }
        documentos.add(doc);
        authContext.lines.addAll(doc.lines);
        authContext.totals.net = authContext.totals.net.add(doc.totals.net);
        authContext.totals.exempt = authContext.totals.exempt.add(doc.totals.exempt);
        authContext.totals.vat = authContext.totals.vat.add(doc.totals.vat);
        authContext.totals.total = authContext.totals.total.add(doc.totals.total);
        ((DefaultTableModel) documentsTable.getModel()).addRow(new Object[]{nombre, doc.clientName, quedaFacturada});
        clientLabel.setText("Cliente: " + authContext.clientName);
        totalLabel.setText("Total: $ " + Util.getCifraConPuntos(authContext.totals.total));
    }

    private void initComponents() {
        mainPanel = new JPanel();
        clientLabel = new JLabel();
        totalLabel = new JLabel();
        documentsScroll = new JScrollPane();
        documentsTable = new JTable();
        linesScroll = new JScrollPane();
        linesTable = new JTable();
        issueButton = new JButton();
        cancelButton = new JButton();

        getContentPane().setLayout(new AbsoluteLayout());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Emisión de Factura");
        mainPanel.setLayout(new AbsoluteLayout());

        mainPanel.add(clientLabel, new AbsoluteConstraints(18, 12, 500, -1));

        documentsTable.setModel(new ColumnClassTableModel4(this, new Object[][]{},
                new String[]{"Número", "Observación", "Queda facturada?"}));
        documentsTable.getSelectionModel().addListSelectionListener(new ChangeSelectionListener(this));
        // A click in another column of the same row shows that document's lines again.
        documentsTable.getColumnModel().getSelectionModel().addListSelectionListener(new CatalogSelectionListener(this));
        documentsScroll.setViewportView(documentsTable);
        mainPanel.add(documentsScroll, new AbsoluteConstraints(18, 36, 680, 110));

        linesTable.setModel(new DefaultTableModel(new Object[][]{},
                new String[]{"Código", "Descripción", "Cantidad", "Precio", "Total"}));
        linesTable.getSelectionModel().addListSelectionListener(new FilaSeleccionListener(this));
        linesScroll.setViewportView(linesTable);
        mainPanel.add(linesScroll, new AbsoluteConstraints(18, 156, 680, 180));

        mainPanel.add(totalLabel, new AbsoluteConstraints(480, 346, 218, -1));

        issueButton.setText("Emitir");
        issueButton.addActionListener(this);
        mainPanel.add(issueButton, new AbsoluteConstraints(297, 376, -1, -1));

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton, new AbsoluteConstraints(378, 376, -1, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 720, 412));
        pack();
    }

    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == issueButton)
            openDialog(false, false);
        else if (evt.getSource() == cancelButton)
            dispose();
    }

    /** Remembers the document row whose lines are to be shown. */
    final void captureSelection() {
        filaSeleccionada = documentsTable.getSelectedRow();
    }

    /** Shows the lines of the selected document, or of all documents when none is selected. */
    final void refreshView() {
        DefaultTableModel model = (DefaultTableModel) linesTable.getModel();
        model.setRowCount(0);
        Vector lines = filaSeleccionada == -1 ? authContext.lines : ((Invoice) documentos.get(filaSeleccionada)).lines;
        for (int i = 0; i < lines.size(); i++) {
            DocumentLine l = (DocumentLine) lines.get(i);
            model.addRow(new Object[]{l.code, l.description, l.quantity, Util.getCifraConPuntos(l.unitPrice), Util.getCifraConPuntos(l.lineType == 2 ? l.total.negate() : l.total)}); // a discount takes off
        }
    }

    /** Issuing waits while an authorization dialog is open. */
    final void refreshControls() {
        issueButton.setEnabled(!esperando && documentos.size() > 0);
    }

    /** Called by the workers when their authorization dialog closes. */
    final void restoreAfterDialog() {
        esperando = false;
        refreshControls();
    }

    /**
     * Issues the invoice. preciosAutorizados skips the price check and creditoAutorizado the credit
     * check; the workers call back with the flag of the check they authorized set.
     */
    void openDialog(boolean preciosAutorizados, boolean creditoAutorizado) {
        UtilI.commitEdits(this);
        if (!preciosAutorizados) {
            Vector detalles = new Vector();
            for (int i = 0; i < authContext.lines.size(); i++)
                detalles.add(new DetalleSolicitud((DocumentLine) authContext.lines.get(i)));
            Cobranza cobranza;
            try {
                cobranza = AppContext.DataAccess.checkPrices(AppContext.Session, authContext.documentType, authContext.branchId, detalles, authContext.clientId, authContext.ivaMode, null);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            if (cobranza.requiereAutorizacion()) {
                esperando = true;
                refreshControls();
                new DialogWaitWorker(this, this, cobranza, creditoAutorizado).execute();
                return;
            }
        }
        if (!creditoAutorizado && authContext.clientId > 1) {
            long disponible;
            try {
                disponible = AppContext.DataAccess.getCreditBalance(AppContext.Session, authContext.clientId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            if (authContext.totals.total.compareTo(new BigDecimal(Math.max(disponible, authorizedAmount))) > 0) {
                esperando = true;
                refreshControls();
                new EsperaSwingWorker(this, this, authContext, true).execute();
                return;
            }
        }
        DefaultTableModel model = (DefaultTableModel) documentsTable.getModel();
        authContext.references.clear();
        for (int i = 0; i < referencias.size(); i++) {
            CreditNote ref = (CreditNote) referencias.get(i);
            ref.state = Boolean.TRUE.equals(model.getValueAt(i, 2)) ? 1 : 0;
            authContext.references.add(ref);
        }
        try {
            authContext.number = AppContext.DataAccess.saveInvoice(AppContext.Session, authContext).number;
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        UtilI.showMessage(this, "Se emitió la Factura N°" + authContext.number);
        dispose();
    }
}
