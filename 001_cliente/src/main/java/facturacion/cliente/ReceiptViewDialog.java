/*
 * Swing dialog that looks up a sales receipt, shows it across three tabs, and lets an authorised
 * user edit its header data, dates, related documents and line details, then save, void, delete,
 * preview, print or email it. loadDocument fetches an InvoiceRecord, keeps it in loadedDoc and its
 * document in receipt, and showDocument copies both into the fields; saveDocument copies the
 * editable fields back and sends receipt to AppContext.DataAccess. The mode field drives the
 * controls: search and load move it to 2, Modificar to 4, save or cancel back to 2, and delete or
 * a failed reload to 1. updateButtonStates must run after every change to mode or receipt. Pickers
 * change receipt without a server call here, while number, type, client, void, delete and
 * related-document actions write to the server at once.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.BotellonesMovimiento;
import facturacion.ent.Client;
import facturacion.ent.Concept;
import facturacion.ent.ConfigImpresion;
import facturacion.ent.CostCenter;
import facturacion.ent.DispensadorMovimiento;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.InvoiceRecord;
import facturacion.ent.ItemRef;
import facturacion.ent.Payment;
import facturacion.ent.PaymentCondition;
import facturacion.ent.PaymentType;
import facturacion.ent.PrintRequest;
import facturacion.ent.Product2;
import facturacion.ent.SalesChannel;
import facturacion.ent.Seller;
import reutil.Impresora;
import reutil.Sucursal;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.PdfViewer;
import reutil.Permiso;
import reutil.Informe;
import reutil.Imprimidor;
import reutil.TextEditor;
import reutil.Util;
import reutil.UtilI;

/**
 * Acts as both ActionListener and MouseListener for its own components, so every registration in
 * buildUi passes this and each handler dispatches by comparing the event source with the component
 * fields.
 */
public class ReceiptViewDialog extends JDialog implements ActionListener, MouseListener {
    // 1 = no document loaded, 2 = viewing, 4 = editing
    private int mode;
    /**
     * Server record for the loaded receipt; besides the document it supplies the accounting
     * period, the related-documents report, the print format and the displayMode used when drawing
     * the details table. Only a successful loadDocument sets it, and deleteDocument leaves it
     * pointing at the deleted record.
     */
    private InvoiceRecord loadedDoc;
    /**
     * The Invoice being shown or edited; after loadDocument it is the same object as
     * loadedDoc.document, so edits made through pickers and line dialogs are what saveDocument
     * sends. The JFrame constructor starts it as a blank Invoice so updateButtonStates can read
     * its flags before any load.
     */
    private Invoice receipt;
    private JButton btnQuote;
    private JButton btnDeliveryNote;
    private JButton btnSaleNote;
    private JButton btnVoid;
    private JButton btnSearch;
    private JButton btnChannel;
    private JButton btnCancel;
    private JButton btnCostCenter;
    private JButton btnConcept;
    private JButton btnPaymentTerms;
    private JButton btnDelete;
    private JButton btnIssueDate;
    private JButton btnDueDate;
    private JButton btnSave;
    private JButton btnPrint;
    private JButton btnMore;
    private JButton btnModify;
    private JButton btnPeriod;
    private JButton btnPreview;
    private JButton btnClearChannel;
    private JButton btnRemoveRelated;
    private JButton btnBranch;
    private JButton btnSeller;
    private JButton btnViewData;
    private JLabel lblNumber;
    private JLabel lblObservations;
    private JLabel lblDollar;
    private JLabel lblIssueDate;
    private JLabel lblGlobalCharge;
    private JLabel lblDocType;
    private JLabel lblComment;
    private JLabel lblAdd;
    private JLabel lblDueDate;
    private JLabel lblTotal;
    private JLabel lblSentDispensers;
    private JLabel lblReturnedDispensers;
    private JLabel lblDispensers;
    private JLabel lblFixedRent;
    private JLabel lblVariableRent;
    private JLabel lblLoan;
    private JLabel lblBadReturned;
    private JLabel lblGoodReturned;
    private JLabel lblSentBottles;
    private JLabel lblBottles;
    private JLabel lblSubtotal;
    private JPanel mainPanel;
    private JPanel docsPanel;
    private JPanel docButtonsPanel;
    private JPanel dispensersPanel;
    private JPanel totalsPanel;
    private JPanel rootPanel;
    private JPanel commentPanel;
    private JPanel detailsPanel;
    private JPanel bottlesPanel;
    private JPanel relatedPanel;
    private JScrollPane obsScroll;
    private JScrollPane relatedScroll;
    private JTabbedPane mainTabs;
    private JLabel lblAttention;
    private JLabel lblAccountingPeriod;
    private JLabel lblBranchCode;
    private JLabel lblSalesChannel;
    private JLabel lblCostCenter;
    private JLabel lblAccountConcept;
    private JLabel lblQuote;
    private JLabel lblDiscount;
    private JLabel lblDispatchTo;
    private JLabel lblPaymentTerms;
    private JLabel lblPurchaseOrder;
    private JLabel lblClient;
    private JLabel lblRelatedDocs;
    private JLabel lblSeller;
    /**
     * Context menu items for corrections and email; they live in contextMenu, which the ... button
     * opens, and are enabled only in mode 2, some only for receipts that are not voided.
     */
    private JMenuItem menuSendEmail;
    private JMenuItem menuFixClient;
    private JMenuItem menuFixNumber;
    private JMenuItem menuFixType;
    private JMenuItem menuViewAddress;
    private JPanel attentionPanel;
    private JPanel bottlesTabPanel;
    private JPanel channelPanel;
    private JPanel costCenterPanel;
    private JPanel conceptPanel;
    /**
     * Holds the net cost field; updateButtonStates shows or hides it from permission 713 on every
     * call, independent of mode.
     */
    private JPanel netCostPanel;
    private JPanel quotePanel;
    private JPanel dispatchPanel;
    private JPanel datesPanel;
    /**
     * Titled box stacking the header rows of the Más Datos tab; it is placed inside moreDataTab by
     * setBounds and by UtilI.centerPanel in init, not by a layout manager.
     */
    private JPanel moreDataBox;
    private JPanel relatedButtonsPanel;
    private JPanel orderPanel;
    private JPanel moreDataTab;
    private JPanel periodPanel;
    private JPanel branchPanel;
    private JPanel sellerPanel;
    private JPopupMenu contextMenu;
    private JScrollPane detailsScroll;
    /**
     * Lower tab pane of the main tab; it initially holds the details tab and the bottles and
     * dispensers tab, but init removes the latter.
     */
    private JTabbedPane bottomTabs;
    /**
     * Line details of the receipt; its model is replaced by InvoiceHelper.layoutItemTable each
     * time refreshDetailsTable runs, and double clicks open a line editor.
     */
    private JTable detailsTable;
    /**
     * Related documents of the receipt; its rows come from loadedDoc.relatedDocs, whose idDoc
     * extra value per row identifies each document for opening and unlinking.
     */
    private JTable relatedTable;
    private JTextField attentionField;
    private JTextField channelField;
    /**
     * Bottle and dispenser count fields are free text: showDocument fills them only for non-zero
     * counts of the first movement, and saveDocument parses them back into fresh movement objects.
     */
    private JTextField sentBottlesField;
    private JTextField goodReturnedField;
    private JTextField badReturnedField;
    private JTextField fixedSentField;
    private JTextField variableSentField;
    private JTextField loanSentField;
    private JTextField fixedReturnedField;
    private JTextField variableReturnedField;
    private JTextField loanReturnedField;
    private JTextField costCenterField;
    private JTextField clientField;
    private JTextField commentField;
    private JTextField conceptField;
    private JTextField paymentTermsField;
    private JTextField netCostField;
    private JTextField quoteField;
    private JTextField discountField;
    private JTextField dispatchField;
    private JTextField issueDateField;
    private JTextField dueDateField;
    private JTextField numberField;
    private JTextArea observationsArea;
    private JTextField orderField;
    private JTextField accountingPeriodField;
    private JTextField globalChargeField;
    private JTextField subtotalField;
    private JTextField branchField;
    private JTextField docTypeField;
    private JTextField totalField;
    private JTextField sellerField;

    /**
     * Opens with no document: init receives the -1 sentinel, starts a blank receipt in mode 1 and
     * immediately runs the search dialog so the user can choose one.
     */
    public ReceiptViewDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        init(-1L, -1);
    }

    /**
     * Opens a specific receipt identified by number and document type; if it cannot be loaded,
     * loadDocument shows why and the dialog still opens, in mode 1.
     */
    public ReceiptViewDialog(JDialog parent, boolean modal, long docNumber, int docType) {
        super(parent, modal);
        init(docNumber, docType);
    }

    /**
     * Shared setup for both constructors. buildUi must run first because every later step touches
     * the components it creates, and the window is shown last, after mode and the control states
     * are settled.
     */
    private void init(long docNumber, int docType) {
        buildUi();
        // The bottles and dispensers tab is built and then taken out of the tab pane here, so its
        // fields exist and are still written by showDocument and read by saveDocument without
        // being visible to the user.
        this.bottomTabs.remove(this.bottlesTabPanel);
        // moreDataTab has a null layout and moreDataBox gets fixed bounds in buildUi; this helper
        // receives both panels to place the box inside the tab.
        UtilI.centerPanel(this.moreDataBox, this.moreDataTab);
        // -1 is the sentinel the JFrame constructor passes when no document was requested.
        if (docNumber == -1L) {
            this.receipt = new Invoice();
            this.mode = 1;
            updateButtonStates();
            // Passing null is harmless because searchDocument never reads its event argument. If
            // the user cancels the search, the dialog remains in mode 1, where the mode block of
            // updateButtonStates leaves only Buscar enabled.
            searchDocument((ActionEvent) null);
        } else {
            // loadDocument reports its own failures, so this branch only has to pick the mode that
            // matches the outcome.
            if (loadDocument(docNumber, docType)) {
                this.mode = 2;
            } else {
                this.mode = 1;
            }
            updateButtonStates();
        }
        UtilI.showWindow(this);
    }

    /**
     * Recomputes every control's enabled or editable state from mode, the receipt's flags and user
     * permissions. The first block sets each control from mode alone; every later block only
     * disables, so those blocks may be reordered among themselves but must stay after the mode
     * block or they would be overwritten. Call it after any change to mode, receipt, the
     * related-table selection or the issue date.
     */
    private void updateButtonStates() {
        // Cancelar and Guardar are the only buttons that leave mode 4, so they are enabled in that
        // mode and in no other.
        this.btnCancel.setEnabled(this.mode == 4);
        this.btnSearch.setEnabled(this.mode == 2 || this.mode == 1);
        this.btnPreview.setEnabled(this.mode == 2);
        this.btnPrint.setEnabled(this.mode == 2);
        this.btnModify.setEnabled(this.mode == 2);
        this.btnSave.setEnabled(this.mode == 4);
        this.btnDelete.setEnabled(this.mode == 2);
        this.btnVoid.setEnabled(this.mode == 2);
        this.btnIssueDate.setEnabled(this.mode == 4);
        this.btnDueDate.setEnabled(this.mode == 4);
        this.btnPaymentTerms.setEnabled(this.mode == 4);
        // The branch can be changed only while editing and only by users holding permission 3.
        this.btnBranch.setEnabled(this.mode == 4 && Permiso.ok(3));
        // Bottle and dispenser counts become editable only in mode 4, matching saveDocument, which
        // is the only reader of their text.
        this.sentBottlesField.setEditable(this.mode == 4);
        this.goodReturnedField.setEditable(this.mode == 4);
        this.badReturnedField.setEditable(this.mode == 4);
        this.fixedSentField.setEditable(this.mode == 4);
        this.loanSentField.setEditable(this.mode == 4);
        this.variableSentField.setEditable(this.mode == 4);
        this.fixedReturnedField.setEditable(this.mode == 4);
        this.loanReturnedField.setEditable(this.mode == 4);
        this.variableReturnedField.setEditable(this.mode == 4);
        // The ... button, and through it the context menu, is usable only while a receipt is being
        // viewed.
        this.btnMore.setEnabled(this.mode == 2);
        this.menuFixNumber.setEnabled(this.mode == 2);
        this.menuFixType.setEnabled(this.mode == 2);
        // Client-related actions also require that the receipt is not voided (nullified 0); the
        // view-data button additionally needs a client id other than 1.
        this.menuFixClient.setEnabled(this.mode == 2 && this.receipt.nullified == 0);
        this.menuViewAddress.setEnabled(this.mode == 2 && this.receipt.nullified == 0);
        this.btnViewData.setEnabled(this.mode == 2 && this.receipt.nullified == 0 && this.receipt.clientId != 1);
        this.menuSendEmail.setEnabled(this.mode == 2 && this.receipt.nullified == 0);
        this.btnChannel.setEnabled(this.mode == 4);
        // The clear button is enabled only when a channel is set; pickChannel and clearChannel
        // call back here so it follows the current salesChannelId.
        this.btnClearChannel.setEnabled(this.mode == 4 && this.receipt.salesChannelId != 0);
        this.btnCostCenter.setEnabled(this.mode == 4);
        this.btnConcept.setEnabled(this.mode == 4);
        this.btnPeriod.setEnabled(this.mode == 4);
        this.btnSeller.setEnabled(this.mode == 4);
        this.attentionField.setEditable(this.mode == 4);
        this.commentField.setEditable(this.mode == 4);
        this.quoteField.setEditable(this.mode == 4);
        this.dispatchField.setEditable(this.mode == 4);
        this.orderField.setEditable(this.mode == 4);
        // Quitar needs a selected related-document row because removeRelated reads that row index
        // directly; the related table's click handler refreshes the states so this follows the
        // selection.
        int row = this.relatedTable.getSelectedRow();
        this.btnRemoveRelated.setEnabled(this.mode == 2 && row != -1);
        // Linking quotations, sale notes and guides is done in view mode, straight on the server,
        // and is refused for voided receipts.
        this.btnQuote.setEnabled(this.mode == 2 && this.receipt.nullified == 0);
        this.btnSaleNote.setEnabled(this.mode == 2 && this.receipt.nullified == 0);
        this.btnDeliveryNote.setEnabled(this.mode == 2 && this.receipt.nullified == 0);
        this.observationsArea.setEditable(this.mode == 4);
        // A voided receipt (nullified 1) can be neither modified, previewed, printed nor voided
        // again, whatever the mode.
        if (this.receipt != null && this.receipt.nullified == 1) {
            this.btnModify.setEnabled(false);
            this.btnPreview.setEnabled(false);
            this.btnPrint.setEnabled(false);
            this.btnVoid.setEnabled(false);
        }
        this.netCostPanel.setVisible(Permiso.ok(713));
        // Users without permission 130 may still change a receipt if they hold 131 and its issue
        // date is today; the test compares the issue date field's text with today's Fecha turned
        // into a string. Example: a user with 131 but not 130 looking at yesterday's receipt gets
        // modify, delete, void, both corrections and the related-document buttons disabled, even
        // in mode 2.
        if (!Permiso.ok(130) && (!Permiso.ok(131) || !this.issueDateField.getText().equals("" + new Fecha()))) {
            this.btnModify.setEnabled(false);
            this.btnDelete.setEnabled(false);
            this.btnVoid.setEnabled(false);
            this.menuFixNumber.setEnabled(false);
            this.menuFixType.setEnabled(false);
            this.btnRemoveRelated.setEnabled(false);
            this.btnQuote.setEnabled(false);
            this.btnSaleNote.setEnabled(false);
            this.btnDeliveryNote.setEnabled(false);
        }
        // Permissions 7005, 7001 and 7007 work the other way round: holding them removes void and
        // delete, printing, and payment-terms selection respectively.
        if (Permiso.ok(7005)) {
            this.btnVoid.setEnabled(false);
            this.btnDelete.setEnabled(false);
        }
        if (Permiso.ok(7001)) {
            this.btnPrint.setEnabled(false);
        }
        if (Permiso.ok(7007)) {
            this.btnPaymentTerms.setEnabled(false);
        }
    }

    /**
     * Creates every component, wires each button and menu item to this dialog as listener, and
     * places them with absolute coordinates. It only builds the view and puts no receipt data in
     * it; showDocument and updateButtonStates supply that afterwards.
     */
    private void buildUi() {
        this.contextMenu = new JPopupMenu();
        this.menuViewAddress = new JMenuItem();
        this.menuFixNumber = new JMenuItem();
        this.menuFixType = new JMenuItem();
        this.menuFixClient = new JMenuItem();
        this.menuSendEmail = new JMenuItem();
        this.rootPanel = new JPanel();
        this.mainTabs = new JTabbedPane();
        this.mainPanel = new JPanel();
        this.lblNumber = new JLabel();
        this.numberField = new JTextField();
        this.lblClient = new JLabel();
        this.clientField = new JTextField();
        this.datesPanel = new JPanel();
        this.lblIssueDate = new JLabel();
        this.lblDueDate = new JLabel();
        this.issueDateField = new JTextField();
        this.btnIssueDate = new JButton();
        this.dueDateField = new JTextField();
        this.btnDueDate = new JButton();
        this.lblPaymentTerms = new JLabel();
        this.paymentTermsField = new JTextField();
        this.btnPaymentTerms = new JButton();
        this.btnViewData = new JButton();
        this.commentPanel = new JPanel();
        this.lblComment = new JLabel();
        this.commentField = new JTextField();
        this.lblDocType = new JLabel();
        this.docTypeField = new JTextField();
        this.totalsPanel = new JPanel();
        this.lblSubtotal = new JLabel();
        this.subtotalField = new JTextField();
        this.lblDiscount = new JLabel();
        this.discountField = new JTextField();
        this.globalChargeField = new JTextField();
        this.lblGlobalCharge = new JLabel();
        this.lblTotal = new JLabel();
        this.totalField = new JTextField();
        this.netCostPanel = new JPanel();
        this.lblDollar = new JLabel();
        this.netCostField = new JTextField();
        this.bottomTabs = new JTabbedPane();
        this.detailsPanel = new JPanel();
        this.detailsScroll = new JScrollPane();
        this.detailsTable = new JTable();
        this.bottlesTabPanel = new JPanel();
        this.dispensersPanel = new JPanel();
        this.variableReturnedField = new JTextField();
        this.variableSentField = new JTextField();
        this.loanSentField = new JTextField();
        this.loanReturnedField = new JTextField();
        this.fixedReturnedField = new JTextField();
        this.fixedSentField = new JTextField();
        this.lblSentDispensers = new JLabel();
        this.lblReturnedDispensers = new JLabel();
        this.lblDispensers = new JLabel();
        this.lblFixedRent = new JLabel();
        this.lblVariableRent = new JLabel();
        this.lblLoan = new JLabel();
        this.bottlesPanel = new JPanel();
        this.badReturnedField = new JTextField();
        this.lblBadReturned = new JLabel();
        this.lblGoodReturned = new JLabel();
        this.goodReturnedField = new JTextField();
        this.sentBottlesField = new JTextField();
        this.lblSentBottles = new JLabel();
        this.lblBottles = new JLabel();
        this.moreDataTab = new JPanel();
        this.moreDataBox = new JPanel();
        this.attentionPanel = new JPanel();
        this.lblAttention = new JLabel();
        this.attentionField = new JTextField();
        this.channelPanel = new JPanel();
        this.lblSalesChannel = new JLabel();
        this.channelField = new JTextField();
        this.btnChannel = new JButton();
        this.btnClearChannel = new JButton();
        this.costCenterPanel = new JPanel();
        this.lblCostCenter = new JLabel();
        this.costCenterField = new JTextField();
        this.btnCostCenter = new JButton();
        this.conceptPanel = new JPanel();
        this.lblAccountConcept = new JLabel();
        this.conceptField = new JTextField();
        this.btnConcept = new JButton();
        this.quotePanel = new JPanel();
        this.lblQuote = new JLabel();
        this.quoteField = new JTextField();
        this.dispatchPanel = new JPanel();
        this.lblDispatchTo = new JLabel();
        this.dispatchField = new JTextField();
        this.orderPanel = new JPanel();
        this.lblPurchaseOrder = new JLabel();
        this.orderField = new JTextField();
        this.periodPanel = new JPanel();
        this.lblAccountingPeriod = new JLabel();
        this.accountingPeriodField = new JTextField();
        this.btnPeriod = new JButton();
        this.branchPanel = new JPanel();
        this.lblBranchCode = new JLabel();
        this.branchField = new JTextField();
        this.btnBranch = new JButton();
        this.sellerPanel = new JPanel();
        this.lblSeller = new JLabel();
        this.btnSeller = new JButton();
        this.sellerField = new JTextField();
        this.docsPanel = new JPanel();
        this.lblObservations = new JLabel();
        this.obsScroll = new JScrollPane();
        this.observationsArea = new JTextArea();
        this.relatedPanel = new JPanel();
        this.relatedScroll = new JScrollPane();
        this.relatedTable = new JTable();
        this.relatedButtonsPanel = new JPanel();
        this.docButtonsPanel = new JPanel();
        this.lblAdd = new JLabel();
        this.btnQuote = new JButton();
        this.btnSaleNote = new JButton();
        this.btnDeliveryNote = new JButton();
        this.btnRemoveRelated = new JButton();
        this.lblRelatedDocs = new JLabel();
        this.btnDelete = new JButton();
        this.btnSearch = new JButton();
        this.btnModify = new JButton();
        this.btnSave = new JButton();
        this.btnCancel = new JButton();
        this.btnVoid = new JButton();
        this.btnPreview = new JButton();
        this.btnPrint = new JButton();
        this.btnMore = new JButton();
        // Each context menu item is routed through actionPerformed like a button; the menu itself
        // is opened from mousePressed on the ... button.
        this.menuViewAddress.setText("Ver la Dirección en el Documento");
        this.menuViewAddress.addActionListener(this);
        this.contextMenu.add(this.menuViewAddress);
        this.menuFixNumber.setText("Corregir el Número del Documento");
        this.menuFixNumber.addActionListener(this);
        this.contextMenu.add(this.menuFixNumber);
        this.menuFixType.setText("Corregir el Tipo del Documento");
        this.menuFixType.addActionListener(this);
        this.contextMenu.add(this.menuFixType);
        this.menuFixClient.setText("Corregir el Cliente del Documento");
        this.menuFixClient.addActionListener(this);
        this.contextMenu.add(this.menuFixClient);
        this.menuSendEmail.setText("Enviar por E-mail");
        this.menuSendEmail.addActionListener(this);
        this.contextMenu.add(this.menuSendEmail);
        // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window disposes of the dialog.
        setDefaultCloseOperation(2);
        setTitle("Consulta de Boleta");
        // AbsoluteLayout places components at the x, y, width and height given in each
        // AbsoluteConstraints; -1 keeps the component's preferred size in that dimension.
        getContentPane().setLayout(new AbsoluteLayout());
        this.rootPanel.setLayout(new AbsoluteLayout());
        this.mainPanel.setLayout(new AbsoluteLayout());
        // Style 1 is Font.BOLD, so the header captions are bold 12-point Tahoma.
        this.lblNumber.setFont(new Font("Tahoma", 1, 12));
        this.lblNumber.setText("Número");
        this.mainPanel.add(this.lblNumber, new AbsoluteConstraints(234, 9, -1, -1));
        this.numberField.setEditable(false);
        this.mainPanel.add(this.numberField, new AbsoluteConstraints(234, 27, 70, -1));
        this.lblClient.setFont(new Font("Tahoma", 1, 12));
        this.lblClient.setText("Cliente");
        this.mainPanel.add(this.lblClient, new AbsoluteConstraints(324, 9, -1, -1));
        this.clientField.setEditable(false);
        this.mainPanel.add(this.clientField, new AbsoluteConstraints(324, 27, 288, -1));
        // The two zeros are the default title justification and position; the title is drawn in
        // blue.
        this.datesPanel.setBorder(BorderFactory.createTitledBorder(null, "Fechas", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        this.datesPanel.setLayout(new AbsoluteLayout());
        this.lblIssueDate.setText("Emisión");
        this.datesPanel.add(this.lblIssueDate, new AbsoluteConstraints(27, 27, -1, -1));
        this.lblDueDate.setText("Vencimiento");
        this.datesPanel.add(this.lblDueDate, new AbsoluteConstraints(27, 81, -1, -1));
        this.issueDateField.setEditable(false);
        this.datesPanel.add(this.issueDateField, new AbsoluteConstraints(108, 27, 108, -1));
        this.btnIssueDate.setText("...");
        this.btnIssueDate.addActionListener(this);
        this.datesPanel.add(this.btnIssueDate, new AbsoluteConstraints(216, 27, -1, -1));
        this.dueDateField.setEditable(false);
        this.datesPanel.add(this.dueDateField, new AbsoluteConstraints(108, 81, 108, -1));
        this.btnDueDate.setText("...");
        this.btnDueDate.addActionListener(this);
        this.datesPanel.add(this.btnDueDate, new AbsoluteConstraints(216, 81, -1, -1));
        this.lblPaymentTerms.setText("Cond. Pago");
        this.datesPanel.add(this.lblPaymentTerms, new AbsoluteConstraints(27, 54, -1, -1));
        this.paymentTermsField.setEditable(false);
        this.datesPanel.add(this.paymentTermsField, new AbsoluteConstraints(108, 54, 108, -1));
        this.btnPaymentTerms.setText("...");
        this.btnPaymentTerms.addActionListener(this);
        this.datesPanel.add(this.btnPaymentTerms, new AbsoluteConstraints(216, 54, -1, -1));
        // The dates box groups issue date, payment terms and due date, whose picker buttons all
        // end in applyPaymentDays to keep the due date consistent.
        this.mainPanel.add(this.datesPanel, new AbsoluteConstraints(27, 63, 279, 117));
        this.btnViewData.setText("ver datos");
        this.btnViewData.addActionListener(this);
        this.mainPanel.add(this.btnViewData, new AbsoluteConstraints(612, 27, -1, -1));
        this.commentPanel.setLayout(new BorderLayout());
        this.lblComment.setText("Comentario   ");
        this.commentPanel.add(this.lblComment, BorderLayout.WEST);
        this.commentField.setPreferredSize(new Dimension(350, 19));
        this.commentPanel.add(this.commentField, BorderLayout.CENTER);
        // The comment row uses a BorderLayout so the field takes the width left after the label.
        this.mainPanel.add(this.commentPanel, new AbsoluteConstraints(27, 405, 675, -1));
        this.lblDocType.setFont(new Font("Tahoma", 1, 12));
        this.lblDocType.setText("Tipo Documento");
        this.mainPanel.add(this.lblDocType, new AbsoluteConstraints(36, 9, -1, -1));
        this.docTypeField.setEditable(false);
        this.mainPanel.add(this.docTypeField, new AbsoluteConstraints(36, 27, 180, -1));
        this.totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        this.totalsPanel.setLayout(new AbsoluteLayout());
        this.lblSubtotal.setText("SubTotal");
        this.totalsPanel.add(this.lblSubtotal, new AbsoluteConstraints(198, 27, -1, -1));
        this.subtotalField.setEditable(false);
        // Alignment 4 is SwingConstants.RIGHT, so the amounts line up on the right.
        this.subtotalField.setHorizontalAlignment(4);
        this.totalsPanel.add(this.subtotalField, new AbsoluteConstraints(270, 27, 80, -1));
        this.lblDiscount.setText("Dcto global");
        this.totalsPanel.add(this.lblDiscount, new AbsoluteConstraints(198, 54, -1, -1));
        this.discountField.setEditable(false);
        this.discountField.setHorizontalAlignment(4);
        this.totalsPanel.add(this.discountField, new AbsoluteConstraints(270, 54, 80, -1));
        this.globalChargeField.setEditable(false);
        this.globalChargeField.setHorizontalAlignment(4);
        this.totalsPanel.add(this.globalChargeField, new AbsoluteConstraints(270, 81, 80, -1));
        this.lblGlobalCharge.setText("Rcgo global");
        this.totalsPanel.add(this.lblGlobalCharge, new AbsoluteConstraints(198, 81, -1, -1));
        this.lblTotal.setText("Total");
        this.totalsPanel.add(this.lblTotal, new AbsoluteConstraints(198, 108, -1, -1));
        this.totalField.setEditable(false);
        this.totalField.setHorizontalAlignment(4);
        this.totalsPanel.add(this.totalField, new AbsoluteConstraints(270, 108, 81, -1));
        this.netCostPanel.setBorder(BorderFactory.createTitledBorder("Costo Neto"));
        this.netCostPanel.setLayout(new AbsoluteLayout());
        this.lblDollar.setText("$");
        this.netCostPanel.add(this.lblDollar, new AbsoluteConstraints(18, 27, -1, -1));
        this.netCostField.setEditable(false);
        this.netCostField.setHorizontalAlignment(4);
        this.netCostPanel.add(this.netCostField, new AbsoluteConstraints(27, 27, 81, -1));
        // The net cost panel sits inside the totals box; updateButtonStates switches its
        // visibility from permission 713.
        this.totalsPanel.add(this.netCostPanel, new AbsoluteConstraints(9, 72, 126, 63));
        this.mainPanel.add(this.totalsPanel, new AbsoluteConstraints(333, 63, 369, 144));
        this.detailsPanel.setLayout(new BorderLayout());
        // Starts with an empty model; refreshDetailsTable later lays out the real rows through
        // InvoiceHelper.layoutItemTable.
        this.detailsTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        // Double clicks on a line reach editDetailLine through mouseClicked.
        this.detailsTable.addMouseListener(this);
        this.detailsScroll.setViewportView(this.detailsTable);
        this.detailsPanel.add(this.detailsScroll, BorderLayout.CENTER);
        this.bottomTabs.addTab("Detalles", this.detailsPanel);
        this.bottlesTabPanel.setLayout(new AbsoluteLayout());
        this.dispensersPanel.setLayout(new AbsoluteLayout());
        this.variableReturnedField.setHorizontalAlignment(4);
        this.dispensersPanel.add(this.variableReturnedField, new AbsoluteConstraints(189, 72, 54, -1));
        this.variableSentField.setHorizontalAlignment(4);
        this.dispensersPanel.add(this.variableSentField, new AbsoluteConstraints(189, 45, 54, -1));
        this.loanSentField.setHorizontalAlignment(4);
        this.dispensersPanel.add(this.loanSentField, new AbsoluteConstraints(270, 45, 54, -1));
        this.loanReturnedField.setHorizontalAlignment(4);
        this.dispensersPanel.add(this.loanReturnedField, new AbsoluteConstraints(270, 72, 54, -1));
        this.fixedReturnedField.setHorizontalAlignment(4);
        this.dispensersPanel.add(this.fixedReturnedField, new AbsoluteConstraints(117, 72, 54, -1));
        this.fixedSentField.setHorizontalAlignment(4);
        this.dispensersPanel.add(this.fixedSentField, new AbsoluteConstraints(117, 45, 54, -1));
        this.lblSentDispensers.setText("Enviados");
        this.dispensersPanel.add(this.lblSentDispensers, new AbsoluteConstraints(45, 45, -1, -1));
        this.lblReturnedDispensers.setText("Retirados");
        this.dispensersPanel.add(this.lblReturnedDispensers, new AbsoluteConstraints(45, 72, -1, -1));
        this.lblDispensers.setForeground(new Color(0, 0, 255));
        this.lblDispensers.setText("DISPENSADORES:");
        this.dispensersPanel.add(this.lblDispensers, new AbsoluteConstraints(0, 9, -1, -1));
        this.lblFixedRent.setText("Arr.FIJO");
        this.dispensersPanel.add(this.lblFixedRent, new AbsoluteConstraints(117, 27, -1, -1));
        this.lblVariableRent.setText("Arr.VARIABLE");
        this.dispensersPanel.add(this.lblVariableRent, new AbsoluteConstraints(189, 27, -1, -1));
        this.lblLoan.setText("Comodato");
        this.dispensersPanel.add(this.lblLoan, new AbsoluteConstraints(270, 27, -1, -1));
        this.bottlesTabPanel.add(this.dispensersPanel, new AbsoluteConstraints(234, 9, 360, 99));
        this.bottlesPanel.setLayout(new AbsoluteLayout());
        this.badReturnedField.setHorizontalAlignment(4);
        this.bottlesPanel.add(this.badReturnedField, new AbsoluteConstraints(108, 99, 54, -1));
        this.lblBadReturned.setText("Ret.Malos");
        this.bottlesPanel.add(this.lblBadReturned, new AbsoluteConstraints(27, 99, -1, -1));
        this.lblGoodReturned.setText("Ret.Buenos");
        this.bottlesPanel.add(this.lblGoodReturned, new AbsoluteConstraints(27, 72, -1, -1));
        this.goodReturnedField.setHorizontalAlignment(4);
        this.bottlesPanel.add(this.goodReturnedField, new AbsoluteConstraints(108, 72, 54, -1));
        this.sentBottlesField.setHorizontalAlignment(4);
        this.sentBottlesField.setPreferredSize(new Dimension(36, 20));
        this.bottlesPanel.add(this.sentBottlesField, new AbsoluteConstraints(108, 45, 54, -1));
        this.lblSentBottles.setText("Enviados");
        this.bottlesPanel.add(this.lblSentBottles, new AbsoluteConstraints(27, 45, -1, -1));
        this.lblBottles.setForeground(new Color(0, 0, 255));
        this.lblBottles.setText("BOTELLONES:");
        this.bottlesPanel.add(this.lblBottles, new AbsoluteConstraints(0, 9, -1, -1));
        this.bottlesTabPanel.add(this.bottlesPanel, new AbsoluteConstraints(27, 9, 180, 126));
        this.bottomTabs.addTab("Botellones y Dispensadores", this.bottlesTabPanel);
        // The lower tab pane fills the space between the totals box and the comment row of the
        // main tab.
        this.mainPanel.add(this.bottomTabs, new AbsoluteConstraints(27, 207, 675, 189));
        this.mainTabs.addTab("Datos Principales", this.mainPanel);
        // Null layout: moreDataBox is positioned by its own setBounds call rather than by a layout
        // manager.
        this.moreDataTab.setLayout(null);
        this.moreDataBox.setBorder(BorderFactory.createTitledBorder(null, "Más Datos", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        // Axis 1 is BoxLayout.Y_AXIS, stacking the field rows vertically in the order they are
        // added.
        this.moreDataBox.setLayout(new BoxLayout(this.moreDataBox, 1));
        this.attentionPanel.setLayout(new AbsoluteLayout());
        this.lblAttention.setText("Atención");
        this.attentionPanel.add(this.lblAttention, new AbsoluteConstraints(18, 9, -1, -1));
        this.attentionPanel.add(this.attentionField, new AbsoluteConstraints(153, 9, 315, -1));
        this.moreDataBox.add(this.attentionPanel);
        this.channelPanel.setLayout(new AbsoluteLayout());
        this.lblSalesChannel.setText("Canal de Venta");
        this.channelPanel.add(this.lblSalesChannel, new AbsoluteConstraints(18, 9, -1, -1));
        this.channelField.setEditable(false);
        this.channelPanel.add(this.channelField, new AbsoluteConstraints(153, 9, 315, -1));
        this.btnChannel.setText("...");
        this.btnChannel.addActionListener(this);
        this.channelPanel.add(this.btnChannel, new AbsoluteConstraints(468, 9, 45, -1));
        this.btnClearChannel.setText("x");
        this.btnClearChannel.addActionListener(this);
        this.channelPanel.add(this.btnClearChannel, new AbsoluteConstraints(522, 9, -1, -1));
        this.moreDataBox.add(this.channelPanel);
        this.costCenterPanel.setLayout(new AbsoluteLayout());
        this.lblCostCenter.setText("Centro de Costo");
        this.costCenterPanel.add(this.lblCostCenter, new AbsoluteConstraints(18, 9, -1, -1));
        this.costCenterField.setEditable(false);
        this.costCenterPanel.add(this.costCenterField, new AbsoluteConstraints(153, 9, 315, -1));
        this.btnCostCenter.setText("...");
        this.btnCostCenter.addActionListener(this);
        this.costCenterPanel.add(this.btnCostCenter, new AbsoluteConstraints(468, 9, -1, -1));
        this.moreDataBox.add(this.costCenterPanel);
        this.conceptPanel.setLayout(new AbsoluteLayout());
        this.lblAccountConcept.setText("Concepto Contable");
        this.conceptPanel.add(this.lblAccountConcept, new AbsoluteConstraints(18, 4, -1, -1));
        this.conceptField.setEditable(false);
        this.conceptPanel.add(this.conceptField, new AbsoluteConstraints(153, 5, 315, -1));
        this.btnConcept.setText("...");
        this.btnConcept.addActionListener(this);
        this.conceptPanel.add(this.btnConcept, new AbsoluteConstraints(468, 5, -1, -1));
        this.moreDataBox.add(this.conceptPanel);
        this.quotePanel.setLayout(new AbsoluteLayout());
        this.lblQuote.setText("Cotización");
        this.quotePanel.add(this.lblQuote, new AbsoluteConstraints(18, 9, -1, -1));
        this.quotePanel.add(this.quoteField, new AbsoluteConstraints(153, 9, 110, -1));
        this.moreDataBox.add(this.quotePanel);
        this.dispatchPanel.setLayout(new AbsoluteLayout());
        this.lblDispatchTo.setText("Despacho a");
        this.dispatchPanel.add(this.lblDispatchTo, new AbsoluteConstraints(18, 9, -1, -1));
        this.dispatchPanel.add(this.dispatchField, new AbsoluteConstraints(153, 9, 315, -1));
        this.moreDataBox.add(this.dispatchPanel);
        this.orderPanel.setLayout(new AbsoluteLayout());
        this.lblPurchaseOrder.setText("Orden de Compra");
        this.orderPanel.add(this.lblPurchaseOrder, new AbsoluteConstraints(18, 9, -1, -1));
        this.orderPanel.add(this.orderField, new AbsoluteConstraints(153, 9, 110, -1));
        this.moreDataBox.add(this.orderPanel);
        this.periodPanel.setLayout(new AbsoluteLayout());
        this.lblAccountingPeriod.setText("Período Contable");
        this.periodPanel.add(this.lblAccountingPeriod, new AbsoluteConstraints(18, 9, -1, -1));
        this.accountingPeriodField.setEditable(false);
        this.periodPanel.add(this.accountingPeriodField, new AbsoluteConstraints(153, 9, 144, -1));
        this.btnPeriod.setText("...");
        this.btnPeriod.addActionListener(this);
        this.periodPanel.add(this.btnPeriod, new AbsoluteConstraints(297, 9, 45, -1));
        this.moreDataBox.add(this.periodPanel);
        this.branchPanel.setLayout(new AbsoluteLayout());
        this.lblBranchCode.setText("Sucursal");
        this.branchPanel.add(this.lblBranchCode, new AbsoluteConstraints(18, 9, -1, -1));
        this.branchField.setEditable(false);
        this.branchPanel.add(this.branchField, new AbsoluteConstraints(153, 9, 144, -1));
        this.btnBranch.setText("...");
        this.btnBranch.addActionListener(this);
        this.branchPanel.add(this.btnBranch, new AbsoluteConstraints(297, 9, 45, -1));
        this.moreDataBox.add(this.branchPanel);
        this.sellerPanel.setLayout(new AbsoluteLayout());
        this.lblSeller.setText("Vendedor");
        this.sellerPanel.add(this.lblSeller, new AbsoluteConstraints(18, 9, -1, -1));
        this.btnSeller.setText("...");
        this.btnSeller.addActionListener(this);
        this.sellerPanel.add(this.btnSeller, new AbsoluteConstraints(468, 9, -1, -1));
        this.sellerField.setEditable(false);
        this.sellerPanel.add(this.sellerField, new AbsoluteConstraints(153, 9, 315, -1));
        this.moreDataBox.add(this.sellerPanel);
        this.moreDataTab.add(this.moreDataBox);
        this.moreDataBox.setBounds(99, 27, 576, 315);
        this.mainTabs.addTab("Más Datos", this.moreDataTab);
        this.docsPanel.setLayout(new AbsoluteLayout());
        this.lblObservations.setText("Observaciones :");
        this.docsPanel.add(this.lblObservations, new AbsoluteConstraints(18, 270, -1, -1));
        this.observationsArea.setColumns(20);
        this.observationsArea.setRows(5);
        this.obsScroll.setViewportView(this.observationsArea);
        this.docsPanel.add(this.obsScroll, new AbsoluteConstraints(18, 288, 693, 126));
        this.relatedPanel.setLayout(new BorderLayout());
        // RelatedDocsTableModel receives this dialog and three column titles; refreshRelatedTable
        // later refills the table from loadedDoc.relatedDocs.
        this.relatedTable.setModel(new RelatedDocsTableModel(this, new Object[0][], new String[]{"Número", "Observación", "Queda facturada?"}));
        // Clicks on this table refresh the button states and, on a double click, open the related
        // document.
        this.relatedTable.addMouseListener(this);
        this.relatedScroll.setViewportView(this.relatedTable);
        this.relatedPanel.add(this.relatedScroll, BorderLayout.CENTER);
        this.relatedButtonsPanel.setLayout(new BorderLayout());
        // FlowLayout(1, 1, 2) means centred alignment with a 1-pixel horizontal and 2-pixel
        // vertical gap.
        this.docButtonsPanel.setLayout(new FlowLayout(1, 1, 2));
        this.lblAdd.setText("Agregar");
        this.docButtonsPanel.add(this.lblAdd);
        this.btnQuote.setText("Cotización");
        this.btnQuote.addActionListener(this);
        this.docButtonsPanel.add(this.btnQuote);
        this.btnSaleNote.setText("Nota Venta");
        this.btnSaleNote.addActionListener(this);
        this.docButtonsPanel.add(this.btnSaleNote);
        this.btnDeliveryNote.setText("Guía");
        this.btnDeliveryNote.addActionListener(this);
        this.docButtonsPanel.add(this.btnDeliveryNote);
        this.btnRemoveRelated.setText("Quitar");
        this.btnRemoveRelated.addActionListener(this);
        this.docButtonsPanel.add(this.btnRemoveRelated);
        this.relatedButtonsPanel.add(this.docButtonsPanel, BorderLayout.EAST);
        this.relatedPanel.add(this.relatedButtonsPanel, BorderLayout.SOUTH);
        this.docsPanel.add(this.relatedPanel, new AbsoluteConstraints(144, 63, 396, 189));
        this.lblRelatedDocs.setText("Documentos relacionados : (directamente)");
        this.docsPanel.add(this.lblRelatedDocs, new AbsoluteConstraints(144, 45, -1, -1));
        this.mainTabs.addTab("Documentos relacionados y Observaciones", this.docsPanel);
        this.rootPanel.add(this.mainTabs, new AbsoluteConstraints(5, 5, 740, 470));
        this.btnDelete.setText("Eliminar");
        this.btnDelete.addActionListener(this);
        this.rootPanel.add(this.btnDelete, new AbsoluteConstraints(100, 480, -1, -1));
        this.btnSearch.setText("Buscar");
        this.btnSearch.addActionListener(this);
        this.rootPanel.add(this.btnSearch, new AbsoluteConstraints(20, 480, -1, -1));
        this.btnModify.setText("Modificar");
        this.btnModify.addActionListener(this);
        this.rootPanel.add(this.btnModify, new AbsoluteConstraints(260, 480, -1, -1));
        this.btnSave.setText("Guardar");
        this.btnSave.addActionListener(this);
        this.rootPanel.add(this.btnSave, new AbsoluteConstraints(350, 480, -1, -1));
        this.btnCancel.setText("Cancelar");
        this.btnCancel.addActionListener(this);
        this.rootPanel.add(this.btnCancel, new AbsoluteConstraints(440, 480, -1, -1));
        this.btnVoid.setText("Anular");
        this.btnVoid.addActionListener(this);
        this.rootPanel.add(this.btnVoid, new AbsoluteConstraints(180, 480, -1, -1));
        this.btnPreview.setText("Preview");
        this.btnPreview.addActionListener(this);
        this.rootPanel.add(this.btnPreview, new AbsoluteConstraints(530, 480, -1, -1));
        this.btnPrint.setText("Imprimir");
        this.btnPrint.addActionListener(this);
        this.rootPanel.add(this.btnPrint, new AbsoluteConstraints(610, 480, -1, -1));
        this.btnMore.setText("...");
        // This button registers a mouse listener instead of an action listener, so mousePressed
        // can open the popup at the position of the press.
        this.btnMore.addMouseListener(this);
        this.rootPanel.add(this.btnMore, new AbsoluteConstraints(690, 480, -1, -1));
        // The root panel holds the three tabs and the bottom row of action buttons at fixed
        // coordinates.
        getContentPane().add(this.rootPanel, new AbsoluteConstraints(0, 0, 750, 510));
        pack();
    }

    /**
     * Routes each event by comparing its source with the component fields; each branch returns, so
     * exactly one handler runs, and a source matching no field is ignored. The concept button is
     * tested last, after the email menu item.
     */
    @Override // java.awt.event.ActionListener
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.btnIssueDate) {
            pickIssueDate(e);
            return;
        }
        if (e.getSource() == this.btnDueDate) {
            pickDueDate(e);
            return;
        }
        if (e.getSource() == this.btnPaymentTerms) {
            pickPaymentTerms(e);
            return;
        }
        if (e.getSource() == this.btnViewData) {
            viewCustomer(e);
            return;
        }
        if (e.getSource() == this.btnChannel) {
            pickChannel(e);
            return;
        }
        if (e.getSource() == this.btnClearChannel) {
            clearChannel(e);
            return;
        }
        if (e.getSource() == this.btnCostCenter) {
            pickCostCenter(e);
            return;
        }
        if (e.getSource() == this.btnPeriod) {
            pickAccountingPeriod(e);
            return;
        }
        if (e.getSource() == this.btnBranch) {
            pickBranch(e);
            return;
        }
        if (e.getSource() == this.btnSeller) {
            pickSeller(e);
            return;
        }
        if (e.getSource() == this.btnQuote) {
            addQuotation(e);
            return;
        }
        if (e.getSource() == this.btnSaleNote) {
            addSaleNote(e);
            return;
        }
        if (e.getSource() == this.btnDeliveryNote) {
            addDeliveryNote(e);
            return;
        }
        if (e.getSource() == this.btnRemoveRelated) {
            removeRelated(e);
            return;
        }
        if (e.getSource() == this.btnDelete) {
            deleteDocument(e);
            return;
        }
        if (e.getSource() == this.btnSearch) {
            searchDocument(e);
            return;
        }
        if (e.getSource() == this.btnModify) {
            enableEdit(e);
            return;
        }
        if (e.getSource() == this.btnSave) {
            saveDocument(e);
            return;
        }
        if (e.getSource() == this.btnCancel) {
            cancelEdit(e);
            return;
        }
        if (e.getSource() == this.btnVoid) {
            voidDocument(e);
            return;
        }
        if (e.getSource() == this.btnPreview) {
            previewDocument(e);
            return;
        }
        if (e.getSource() == this.btnPrint) {
            printDocument(e);
            return;
        }
        if (e.getSource() == this.menuViewAddress) {
            showAddress(e);
            return;
        }
        if (e.getSource() == this.menuFixNumber) {
            changeDocumentNumber(e);
            return;
        }
        if (e.getSource() == this.menuFixType) {
            changeDocumentType(e);
            return;
        }
        if (e.getSource() == this.menuFixClient) {
            assignClient(e);
            return;
        }
        if (e.getSource() == this.menuSendEmail) {
            sendByEmail(e);
        } else if (e.getSource() == this.btnConcept) {
            pickConcept(e);
        }
    }

    /**
     * Single and double clicks both arrive here; the handlers ignore anything but a double click.
     * For the related table the button states are refreshed first, so Quitar follows the row just
     * clicked even on a single click.
     */
    @Override // java.awt.event.MouseListener
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == this.detailsTable) {
            editDetailLine(e);
        } else if (e.getSource() == this.relatedTable) {
            updateButtonStates();
            openRelatedDocument(e);
        }
    }

    @Override // java.awt.event.MouseListener
    public void mouseEntered(MouseEvent e) {
    }

    @Override // java.awt.event.MouseListener
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Only the ... button uses the press event; both tables are handled in mouseClicked.
     */
    @Override // java.awt.event.MouseListener
    public void mousePressed(MouseEvent e) {
        if (e.getSource() == this.btnMore) {
            showContextMenu(e);
        }
    }

    @Override // java.awt.event.MouseListener
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Lets the user pick a payment condition, looks up its payment type on the server and stores
     * both on the receipt. The due date is then recomputed from whatever paymentDays the receipt
     * holds after setPaymentCondition. A failed lookup shows the error and leaves the receipt
     * unchanged.
     */
    private void pickPaymentTerms(ActionEvent e) {
        PaymentTermSearchDialog dlg = new PaymentTermSearchDialog(this, true);
        if (dlg.getResult() == null) {
            return;
        }
        PaymentCondition selected = (PaymentCondition) dlg.getResult();
        PaymentType paymentType;
        try {
            paymentType = AppContext.CatalogService.getPaymentType(AppContext.Session, selected.paymentTypeId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.receipt.setPaymentCondition(selected, paymentType);
        this.paymentTermsField.setText(selected.description);
        applyPaymentDays(this.receipt.paymentDays);
    }

    /**
     * Reassigns the receipt to another client on the server after a confirmation, keyed by the
     * current number and type, then reloads it so the client name and the client-dependent button
     * states reflect the change. If the reload fails, the previous data stays on screen.
     */
    private void assignClient(ActionEvent e) {
        ClientSelectDialog dlg = new ClientSelectDialog(this, true, true);
        if (dlg.getResult() == null) {
            return;
        }
        Client client = (Client) dlg.getResult();
        if (!UtilI.confirm(this, "Está SEGURO de asignar al cliente " + client.name)) {
            return;
        }
        try {
            AppContext.DataAccess.changeClient(AppContext.Session, this.receipt.number, this.receipt.docType, client.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        if (!loadDocument(this.receipt.number, this.receipt.docType)) {
            return;
        }
        updateButtonStates();
    }

    /**
     * Changes only receipt.periodId and the shown text; the new period reaches the server with the
     * next save.
     */
    private void pickAccountingPeriod(ActionEvent e) {
        AccountingPeriodPicker dlg = new AccountingPeriodPicker(this, true);
        if (dlg.getSelected() == null) {
            return;
        }
        AccountingPeriod period = (AccountingPeriod) dlg.getSelected();
        this.receipt.periodId = period.id;
        this.accountingPeriodField.setText("" + period);
    }

    /**
     * Moves the receipt to another of the four receipt types offered, after checking that its
     * lines fit the new type; -1 from the chooser means cancelled.
     */
    private void changeDocumentType(ActionEvent e) {
        int[] availableTypes = {DocumentTypes.BOLETA, DocumentTypes.BOLETA_EXENTA, DocumentTypes.BOLETA_ELECTRONICA, DocumentTypes.BOLETA_EXENTA_ELECTRONICA};
        DocumentTypeChooser dlg = new DocumentTypeChooser(this, true, availableTypes);
        if (dlg.getSelectedId() == -1) {
            return;
        }
        int newType = dlg.getSelectedId();
        if (!UtilI.confirm(this, "Está seguro de modificar el tipo del documento a\n" + DocumentTypes.getName(newType) + "?")) {
            return;
        }
        // An exempt type requires a zero net total. A non-exempt type is refused when the receipt
        // has exempt lines and no net lines, while a receipt with neither kind passes both checks.
        // Example: a receipt whose lines are all exempt, net total 0, may become an exempt type
        // but not a taxable one.
        if (DocumentTypes.isExempt(newType)) {
            if (this.receipt.totals.net.compareTo(BigDecimal.ZERO) != 0) {
                UtilI.showMessage(this, "Para documento de tipo EXENTO, no puede haber NETO.");
                return;
            }
        } else if (this.receipt.hasExemptLines() && !this.receipt.hasNetLines()) {
            UtilI.showMessage(this, "TODOS los productos y servicios en el documento son EXENTOS,\n el tipo del documento entonces debe ser EXENTO.");
            return;
        }
        try {
            // The server call is keyed by the current type, so receipt.docType changes only after
            // it succeeds; assigning it earlier would send the new type as the key.
            AppContext.DataAccess.changeDocType(AppContext.Session, this.receipt.number, this.receipt.docType, newType);
        } catch (Exception e2) {
            UtilI.showError(this, e2);
            return;
        }
        this.docTypeField.setText(DocumentTypes.getName(newType));
        this.receipt.docType = newType;
    }

    /**
     * Opens the client's data non-modally; the button is enabled only for a loaded, non-voided
     * receipt whose client id is not 1.
     */
    private void viewCustomer(ActionEvent e) {
        new ClientDialog(this, false, this.receipt.clientId, false);
    }

    /**
     * Shows the address stored on the receipt itself, in a modal dialog.
     */
    private void showAddress(ActionEvent e) {
        new AddressDialog(this, true, this.receipt);
    }

    /**
     * Asks for a new number, checks it with Validador.esInt and a confirmation, then renumbers on
     * the server. A null input means the user cancelled. As with the type change, the server call
     * uses the old number as its key, so the local number is updated only afterwards.
     */
    private void changeDocumentNumber(ActionEvent e) {
        String input = JOptionPane.showInputDialog(this, "Nuevo número para la boleta:");
        if (input == null) {
            return;
        }
        if (!Validador.esInt(input, 0)) {
            UtilI.showWarning(this, "Ingrese un _número_ para la boleta");
            return;
        }
        int newNumber = Integer.parseInt(input);
        if (!UtilI.confirm(this, "Está seguro de modificar el número de la boleta a " + newNumber + "?")) {
            return;
        }
        try {
            AppContext.DataAccess.changeNumber(AppContext.Session, this.receipt.number, this.receipt.docType, newNumber);
        } catch (Exception e2) {
            UtilI.showError(this, e2);
            return;
        }
        this.numberField.setText("" + newNumber);
        this.receipt.number = newNumber;
    }

    /**
     * Opens the popup at the point where the ... button was pressed, relative to that button.
     */
    private void showContextMenu(MouseEvent e) {
        this.contextMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Adds the chosen cost center to the receipt's list rather than replacing it, then rebuilds
     * the field text from the whole list.
     */
    private void pickCostCenter(ActionEvent e) {
        CostCenterDialog2 dlg = new CostCenterDialog2(this, true);
        if (dlg.getResult() == null) {
            return;
        }
        CostCenter cc = (CostCenter) dlg.getResult();
        this.receipt.addCostCenter(cc.id);
        refreshCostCenterText();
    }

    /**
     * Builds a '; '-separated text from every cost center id on the receipt, putting each center's
     * code before its name when the code is non-empty. Example: centers with code 10 and name
     * Ventas and with an empty code and name Bodega give '10 Ventas; Bodega'. A failed lookup
     * shows the error and leaves the field unchanged, without a partial text.
     */
    private void refreshCostCenterText() {
        Vector v = this.receipt.getCostCenterIds();
        String text = "";
        for (int j = 0; j < v.size(); j++) {
            int codigo = ((Integer) v.get(j)).intValue();
            try {
                String intdesc = AppContext.DataAccess.getCostCenterCode(AppContext.Session, codigo);
                String desc = AppContext.DataAccess.getCostCenterName(AppContext.Session, codigo);
                if (j > 0) {
                    text = text + "; ";
                }
                if (intdesc.length() > 0) {
                    text = text + intdesc + " " + desc;
                } else {
                    text = text + desc;
                }
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        }
        this.costCenterField.setText(text);
    }

    /**
     * Stores the employee id behind the chosen seller and copies the seller's commission into the
     * receipt's sales data, so both travel with the next save.
     */
    private void pickSeller(ActionEvent e) {
        SellerSelectionDialog dlg = new SellerSelectionDialog(this, true);
        if (dlg.getSelected() == null) {
            return;
        }
        Seller selected = (Seller) dlg.getSelected();
        this.receipt.sellerId = selected.employee.id;
        this.receipt.salesData.commission = selected.commission;
        this.sellerField.setText(selected.employee.name);
    }

    /**
     * Chooses a preview renderer in priority order: with electronic invoicing on, electronic types
     * go to ElectronicPrinter with showPreview(true); otherwise, when altBoletaPreview is on, an
     * electronic boleta goes to ElectronicPrinter with showPreview(false); every other case uses
     * InvoicePrinter5. Both ElectronicPrinter routes load the print configuration and call prepare
     * before use.
     */
    private void previewDocument(ActionEvent e) {
        if (AppContext.electronicInvoicing && DocumentTypes.isElectronic(this.receipt.docType)) {
            ConfigImpresion config;
            try {
                config = AppContext.CatalogService.getPrintConfig(AppContext.Session);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            config.prepare();
            ElectronicPrinter dlg = new ElectronicPrinter(this, null, config);
            dlg.setDocument(this.receipt);
            dlg.setPages(1, false);
            dlg.showPreview(true);
            return;
        }
        if (AppContext.altBoletaPreview && this.receipt.docType == DocumentTypes.BOLETA_ELECTRONICA) {
            ConfigImpresion config2;
            try {
                config2 = AppContext.CatalogService.getPrintConfig(AppContext.Session);
            } catch (Exception ex2) {
                UtilI.showError(this, ex2);
                return;
            }
            config2.prepare();
            ElectronicPrinter dlg2 = new ElectronicPrinter(this, null, config2);
            dlg2.setDocument(this.receipt);
            dlg2.setPages(1, false);
            dlg2.showPreview(false);
            return;
        }
        InvoicePrinter5 ipr = new InvoicePrinter5(this, null);
        // Exempt types switch InvoicePrinter5 with reloadAsType2 before the document is loaded
        // into it.
        if (DocumentTypes.isExempt(this.receipt.docType)) {
            ipr.reloadAsType2();
        }
        ipr.loadDocument(this.receipt);
        ipr.openPreview();
    }

    /**
     * Voids the receipt on the server after checking its payment status. A payment that also
     * covers other documents blocks voiding outright; payments of its own only change the
     * confirmation text, warning that they will be removed too.
     */
    private void voidDocument(ActionEvent e) {
        int payIsComposed;
        try {
            payIsComposed = AppContext.CatalogService.getPaymentStatus(AppContext.Session, this.receipt.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        if (payIsComposed == Payment.SHARED_PAYMENT) {
            UtilI.showMessage(this, "No se puede anular la boleta porque registra un PAGO que también abarca otros documentos.");
            return;
        }
        if (payIsComposed == Payment.HAS_PAYMENTS) {
            if (!UtilI.confirm(this, "Está seguro de ANULAR esta boleta?\n\nLa boleta registra PAGOS y éstos también se eliminarán.")) {
                return;
            }
        } else if (!UtilI.confirm(this, "Está seguro de ANULAR esta boleta?")) {
            return;
        }
        try {
            // The call is keyed by number and type, like the other server changes in this dialog.
            AppContext.DataAccess.voidDocument(AppContext.Session, this.receipt.number, this.receipt.docType, -1);
        } catch (Exception e2) {
            UtilI.showError(this, e2);
            return;
        }
        // Reloads so the screen shows the voided state, which updateButtonStates then uses to
        // disable modify, print, preview and void. If the reload fails, the dialog drops to mode
        // 1.
        if (!loadDocument(this.receipt.number, this.receipt.docType)) {
            UtilI.showMessage(this, "La boleta se anuló, pero no se pudo volver a recuperar.");
            this.mode = 1;
            updateButtonStates();
            return;
        }
        this.mode = 2;
        updateButtonStates();
    }

    /**
     * Opens the editor that fits the double-clicked line. The current mode is passed to every
     * editor, and for product, document and discount lines the result is written back only outside
     * mode 2, so in view mode it is discarded.
     */
    private void editDetailLine(MouseEvent e) {
        if (e.getClickCount() != 2) {
            return;
        }
        int row = this.detailsTable.getSelectedRow();
        if (row == -1) {
            return;
        }
        // getLine takes the table row; getLinePosition converts the same row to the line's
        // position in the receipt, which replaceLine needs.
        DocumentLine line = this.receipt.getLine(row);
        // Type 10 and 11 lines carry the receipt's initial and final text; a non-null result
        // replaces initialText or finalText and the table is redrawn.
        if (line.lineType == 10) {
            TextEditor textEdit = new TextEditor(this, true, "Texto Inicial", line.text, this.mode, false);
            if (textEdit.getText() == null) {
                return;
            }
            this.receipt.initialText = textEdit.getText();
            refreshDetailsTable();
            updateButtonStates();
            return;
        }
        if (line.lineType == 11) {
            TextEditor textEdit2 = new TextEditor(this, true, "Texto Final", line.text, this.mode, false);
            if (textEdit2.getText() == null) {
                return;
            }
            this.receipt.finalText = textEdit2.getText();
            refreshDetailsTable();
            updateButtonStates();
            return;
        }
        // Lines with a negative quantity are not opened at all.
        if (line.quantity.compareTo(BigDecimal.ZERO) < 0) {
            return;
        }
        DocumentLine newLine;
        // Type 0 opens ProductLineDialog, type 4 DocumentLineDialog, and every other type
        // DocumentDiscountDialog; each returns null when dismissed.
        if (line.lineType == 0) {
            ProductLineDialog dlg = new ProductLineDialog(this, true, line, this.receipt, this.mode);
            if (dlg.getResult() == null) {
                return;
            }
            newLine = (DocumentLine) dlg.getResult();
        } else if (line.lineType == 4) {
            DocumentLineDialog dlg2 = new DocumentLineDialog(this, true, line, this.receipt, this.mode);
            if (dlg2.getResult() == null) {
                return;
            }
            newLine = (DocumentLine) dlg2.getResult();
        } else {
            DocumentDiscountDialog dlg3 = new DocumentDiscountDialog(this, true, line, this.mode);
            if (dlg3.getResult() == null) {
                return;
            }
            newLine = dlg3.getResult();
        }
        int pos = this.receipt.getLinePosition(row);
        // After a replacement the totals fields and the details table are refreshed through
        // refreshTotals.
        if (this.mode != 2) {
            this.receipt.replaceLine(newLine, pos);
            refreshTotals();
        }
        updateButtonStates();
    }

    /**
     * Rebuilds the details table from receipt.getDisplayLines. Fonts are initialised first, from
     * the loaded record's print format when it has one and from the type alone otherwise; a
     * failure stops the refresh. Each row's first cell shows a line number or range and, for
     * product lines, the second cell lists origin references.
     */
    private void refreshDetailsTable() {
        try {
            if (this.loadedDoc != null && this.loadedDoc.format != null) {
                InvoicePrinter5.initFontsFor(this.receipt.docType, this.loadedDoc.format);
            } else {
                InvoicePrinter5.initFonts(this.receipt.docType);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        Vector v = this.receipt.getDisplayLines();
        Informe data = new Informe();
        int linNumber = 1;
        for (int j = 0; j < v.size(); j++) {
            DocumentLine line = (DocumentLine) v.get(j);
            if (line.lineType == 10) {
                String numerador = linNumber + ".-";
                Vector lineas = InvoicePrinter5.textToLines(this.receipt.initialText);
                if (lineas.size() > 1) {
                    numerador = linNumber + "-" + ((linNumber + lineas.size()) - 1) + ".-";
                    linNumber = (linNumber + lineas.size()) - 1;
                }
                // Text rows are added as a full row with the text in the Ítem column and blanks
                // elsewhere.
                data.agregarComoFila(new Object[]{numerador, "", "", "", this.receipt.initialText, "", "", ""});
            } else if (line.lineType == 11) {
                String numerador2 = linNumber + ".-";
                Vector lineas2 = InvoicePrinter5.textToLines(this.receipt.finalText);
                if (lineas2.size() > 1) {
                    numerador2 = linNumber + "-" + ((linNumber + lineas2.size()) - 1) + ".-";
                    linNumber = (linNumber + lineas2.size()) - 1;
                }
                data.agregarComoFila(new Object[]{numerador2, "", "", "", this.receipt.finalText, "", "", ""});
            } else {
                Object[] values = new Object[8];
                if (Product2.isProduct(line.lineType)) {
                    Vector lineas3 = InvoicePrinter5.textToLines(line.text);
                    if (lineas3.size() > 1) {
                        values[0] = linNumber + "-" + ((linNumber + lineas3.size()) - 1) + ".-";
                        linNumber = (linNumber + lineas3.size()) - 1;
                    } else {
                        values[0] = linNumber + ".-";
                    }
                    String text = "";
                    for (int i = 0; i < line.originRefs.size(); i++) {
                        if (text.length() > 0) {
                            text = text + ",";
                        }
                        ItemRef ir = (ItemRef) line.originRefs.get(i);
                        text = text + DocumentTypes.getPrefix(ir.docType) + ir.number + "-" + ir.lineNumber;
                    }
                    for (int i2 = 0; i2 < line.extraRefs.size(); i2++) {
                        if (text.length() > 0) {
                            text = text + ",";
                        }
                        ItemRef ir2 = (ItemRef) line.extraRefs.get(i2);
                        text = text + DocumentTypes.getPrefix(ir2.docType) + ir2.number + "-" + ir2.lineNumber;
                    }
                    // A free-text origin note, marked with (*), is shown only when the line has no
                    // references of either kind.
                    if (line.originRefs.size() == 0 && line.extraRefs.size() == 0 && line.originNote.length() > 0) {
                        text = "(*)" + line.originNote;
                    }
                    values[1] = text;
                }
                data.agregarFila(Util.toVector(values));
            }
            // The counter advances for every display line, including non-product lines that show
            // no number.
            linNumber++;
        }
        data.setTitulosColumnas(new String[]{"Línea", "Det.Orig", "Cantidad", "Código", "Ítem", "Precio Unit.", "desc", "Total"});
        try {
            // Whether the loaded record's displayMode is 1 is passed to the layout helper as a
            // flag.
            InvoiceHelper.layoutItemTable(this.detailsTable, data, v, this.loadedDoc.displayMode == 1);
        } catch (Exception ex2) {
            UtilI.showError(this, ex2);
        }
    }

    /**
     * Fetches the receipt by number and type and, if the user may see it, makes it current and
     * shows it. Returns false with a message on any failure, leaving receipt and loadedDoc as they
     * were, so callers set mode only on true.
     */
    private boolean loadDocument(long docNumber, int docType) {
        InvoiceRecord rec;
        try {
            rec = AppContext.DataAccess.getBoleta(AppContext.Session, docNumber, docType);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        if (rec == null) {
            UtilI.showMessage(this, "NO EXISTE " + DocumentTypes.getName(docType) + " " + docNumber);
            return false;
        }
        // Permission 140 or 130 allows any receipt; otherwise 131 is needed, and then only
        // receipts issued today may be opened. Example: a user holding only 131 who opens
        // yesterday's receipt gets the second message.
        if (!Permiso.ok(140) && !Permiso.ok(130)) {
            if (!Permiso.ok(131)) {
                UtilI.showMessage(this, "No tiene permiso para consultar boletas emitidas");
                return false;
            }
            if (!UtilFechas.esHoy(rec.document.issueDate)) {
                UtilI.showMessage(this, "No tiene permiso para consultar boleta emitida de fecha no actual");
                return false;
            }
        }
        // Both fields are replaced together so receipt always matches loadedDoc.document right
        // after a load.
        this.receipt = rec.document;
        this.loadedDoc = rec;
        showDocument();
        return true;
    }

    /**
     * Clears the dialog's fields and redraws both tables from the current state;
     * refreshRelatedTable also calls updateButtonStates.
     */
    private void resetView() {
        UtilI.clearFields(this, true);
        refreshRelatedTable();
        refreshDetailsTable();
    }

    /**
     * Copies receipt and loadedDoc into the fields after clearing them. A receipt numbered 0 is
     * left blank. Each group of server lookups stops the fill on error, so later fields stay
     * empty.
     */
    private void showDocument() {
        resetView();
        if (this.receipt.number == 0L) {
            return;
        }
        this.docTypeField.setText(DocumentTypes.getName(this.receipt.docType));
        this.numberField.setText("" + this.receipt.number);
        this.issueDateField.setText("" + this.receipt.issueDate);
        try {
            String branchName = AppContext.CatalogService.getBranchName(AppContext.Session, this.receipt.branchId);
            this.branchField.setText(branchName);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // For a voided receipt only type, number, issue date and branch are shown, with a banner
        // in the client field; dates, totals and the remaining fields stay blank.
        if (this.receipt.nullified == 1) {
            this.clientField.setText("***  N U L A  ***");
            return;
        }
        this.dueDateField.setText("" + this.receipt.dueDate);
        try {
            String text = AppContext.DataAccess.getClientName(AppContext.Session, this.receipt.clientId);
            this.clientField.setText(text);
            String chann = AppContext.DataAccess.getSalesChannelName(AppContext.Session, this.receipt.salesChannelId);
            this.channelField.setText(chann);
        } catch (Exception e2) {
            UtilI.showError(this, e2);
            return;
        }
        this.netCostField.setText("" + this.receipt.totals.netCost);
        // The subtotal is derived as total plus global discount minus global surcharge, the amount
        // before those global adjustments. Example: total 10000, discount 500 and surcharge 200
        // show 10300.
        this.subtotalField.setText("" + this.receipt.totals.total.add(this.receipt.totals.globalDiscount).subtract(this.receipt.totals.globalSurcharge));
        this.discountField.setText("" + this.receipt.totals.globalDiscount);
        this.globalChargeField.setText("" + this.receipt.totals.globalSurcharge);
        this.totalField.setText(Util.getSValorTotalPantalla(this.receipt.totals.total, this.receipt.currency));
        this.attentionField.setText(this.receipt.attention);
        try {
            String costCenter = AppContext.DataAccess.getCostCenterName(AppContext.Session, this.receipt.costCenterId);
            this.costCenterField.setText(costCenter);
            // The concept name is looked up only for a non-zero concept id; a zero leaves the
            // cleared field empty.
            if (this.receipt.conceptId != 0) {
                String concept = AppContext.DataAccess.getConceptName(AppContext.Session, this.receipt.conceptId);
                this.conceptField.setText(concept);
            }
        } catch (Exception ex3) {
            UtilI.showError(this, ex3);
            return;
        }
        this.commentField.setText(this.receipt.comment);
        this.paymentTermsField.setText(this.receipt.paymentTerms);
        this.quoteField.setText(this.receipt.quotation);
        this.dispatchField.setText(this.receipt.dispatchTo);
        this.orderField.setText(this.receipt.purchaseOrder);
        // The period text comes from the loaded record, not from receipt.periodId, so a period
        // picked during editing is not shown again until the receipt is reloaded.
        this.accountingPeriodField.setText("" + this.loadedDoc.period);
        this.observationsArea.setText(Util.toDisplayText(this.receipt.observations));
        try {
            String slr = AppContext.DataAccess.getSellerName(AppContext.Session, this.receipt.sellerId);
            this.sellerField.setText(slr);
        } catch (Exception e3) {
            UtilI.showError(this, e3);
            return;
        }
        // Only the first bottle and the first dispenser movement are shown, and zero counts are
        // left blank, which saveDocument reads back as empty fields.
        if (this.receipt.bottleMovements.size() > 0) {
            BotellonesMovimiento bot = (BotellonesMovimiento) this.receipt.bottleMovements.get(0);
            if (bot.sent != 0) {
                this.sentBottlesField.setText("" + bot.sent);
            }
            if (bot.returnedGood != 0) {
                this.goodReturnedField.setText("" + bot.returnedGood);
            }
            if (bot.returnedBad != 0) {
                this.badReturnedField.setText("" + bot.returnedBad);
            }
        }
        if (this.receipt.dispenserMovements.size() > 0) {
            DispensadorMovimiento disp = (DispensadorMovimiento) this.receipt.dispenserMovements.get(0);
            if (disp.fixedRentSent != 0) {
                this.fixedSentField.setText("" + disp.fixedRentSent);
            }
            if (disp.loanSent != 0) {
                this.loanSentField.setText("" + disp.loanSent);
            }
            if (disp.variableRentSent != 0) {
                this.variableSentField.setText("" + disp.variableRentSent);
            }
            if (disp.fixedRentReturned != 0) {
                this.fixedReturnedField.setText("" + disp.fixedRentReturned);
            }
            if (disp.loanReturned != 0) {
                this.loanReturnedField.setText("" + disp.loanReturned);
            }
            if (disp.variableRentReturned != 0) {
                this.variableReturnedField.setText("" + disp.variableRentReturned);
            }
        }
    }

    /**
     * Same totals formulas as showDocument, used after a line edit; it also redraws the details
     * table.
     */
    private void refreshTotals() {
        this.netCostField.setText("" + this.receipt.totals.netCost);
        this.subtotalField.setText("" + this.receipt.totals.total.add(this.receipt.totals.globalDiscount).subtract(this.receipt.totals.globalSurcharge));
        this.discountField.setText("" + this.receipt.totals.globalDiscount);
        this.globalChargeField.setText("" + this.receipt.totals.globalSurcharge);
        this.totalField.setText(Util.getSValorTotalPantalla(this.receipt.totals.total, this.receipt.currency));
        refreshDetailsTable();
    }

    /**
     * Refetches related documents by receipt id into loadedDoc and redraws the table; needed after
     * each add or remove, since those write only to the server.
     */
    private void reloadRelated() {
        try {
            this.loadedDoc.relatedDocs = AppContext.DataAccess.findRelatedDocuments(AppContext.Session, this.receipt.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        refreshRelatedTable();
    }

    /**
     * Without a related-documents report, a blank three-column report is used so the table still
     * has three columns; the same int array goes to fillTable in both cases. Button states are
     * refreshed because Quitar depends on the table's selection.
     */
    private void refreshRelatedTable() {
        int[] t1 = {32, 36, 32};
        if (this.loadedDoc != null && this.loadedDoc.relatedDocs != null) {
            UtilI.fillTable(this.relatedTable, t1, this.loadedDoc.relatedDocs);
        } else {
            Informe data = new Informe();
            data.setTitulosColumnas(new String[]{" ", " ", " "});
            UtilI.fillTable(this.relatedTable, t1, data);
        }
        updateButtonStates();
    }

    /**
     * Applies the same payment-status rules as voidDocument but deletes the receipt on the server.
     * Afterwards the dialog swaps in a blank Invoice, clears the view and returns to mode 1.
     */
    private void deleteDocument(ActionEvent e) {
        int pays;
        try {
            pays = AppContext.CatalogService.getPaymentStatus(AppContext.Session, this.receipt.id);
        } catch (Exception e2) {
            UtilI.showError(this, e2);
            return;
        }
        if (pays == Payment.SHARED_PAYMENT) {
            UtilI.showMessage(this, "No se puede eliminar la boleta porque registra un PAGO que también abarca otros documentos.");
            return;
        }
        if (pays == Payment.HAS_PAYMENTS) {
            if (!UtilI.confirm(this, "Está seguro de ELIMINAR esta boleta?\n\nLa boleta registra PAGOS y éstos también se eliminarán.")) {
                return;
            }
        } else if (!UtilI.confirm(this, "Está seguro de ELIMINAR esta boleta?")) {
            return;
        }
        try {
            AppContext.DataAccess.deleteDocument(AppContext.Session, this.receipt.number, this.receipt.docType);
        } catch (Exception e3) {
            UtilI.showError(this, e3);
            return;
        }
        this.receipt = new Invoice();
        showDocument();
        this.mode = 1;
        updateButtonStates();
    }

    /**
     * The single place where the due date is derived: it stores the day count and sets dueDate to
     * issueDate plus that many days. Example: 30 days from an issue date D gives D + 30, which is
     * also written to the due date field.
     */
    private void applyPaymentDays(int payCondition) {
        this.receipt.paymentDays = payCondition;
        this.receipt.dueDate = UtilFechas.sumarDias(this.receipt.issueDate, payCondition);
        this.dueDateField.setText("" + this.receipt.dueDate);
    }

    /**
     * Turns the chosen due date back into a day count from the issue date and stores it through
     * applyPaymentDays, so paymentDays and dueDate stay consistent. A negative difference, which
     * the warning treats as a due date before the issue date, is refused.
     */
    private void pickDueDate(ActionEvent e) {
        VObtFecha dlg = new VObtFecha(this, true, this.receipt.dueDate);
        if (dlg.get() == null) {
            return;
        }
        int payCondition = UtilFechas.getDiasDif(dlg.get(), this.receipt.issueDate);
        if (payCondition < 0) {
            UtilI.showWarning(this, "La fecha de vencimiento no puede ser anterior a la de emisión");
        } else {
            applyPaymentDays(payCondition);
        }
    }

    /**
     * Without permission 130 only today's date is accepted. After the change the existing day
     * count is reapplied, so the due date moves with the issue date. Example: with 30 payment
     * days, moving the issue date forward two days moves the due date two days as well.
     */
    private void pickIssueDate(ActionEvent e) {
        VObtFecha dlg = new VObtFecha(this, true, this.receipt.issueDate);
        if (dlg.get() == null) {
            return;
        }
        if (!Permiso.ok(130) && !UtilFechas.esHoy(dlg.get())) {
            UtilI.showWarning(this, "No tiene permiso para crear boletas de venta de fecha no actual.");
            return;
        }
        this.receipt.issueDate = dlg.get();
        this.issueDateField.setText("" + this.receipt.issueDate);
        applyPaymentDays(this.receipt.paymentDays);
    }

    /**
     * Validates the count fields, copies the editable fields into receipt and saves it. On success
     * the dialog returns to mode 2; on any error it stays in mode 4, with the offending field
     * focused or the error shown.
     */
    private void saveDocument(ActionEvent e) {
        UtilI.commitEdits(this);
        // Both movement lists are cleared and rebuilt from the fields, so each save replaces the
        // stored movements instead of adding to them.
        this.receipt.bottleMovements.clear();
        this.receipt.dispenserMovements.clear();
        BotellonesMovimiento bot = new BotellonesMovimiento();
        DispensadorMovimiento disp = new DispensadorMovimiento();
        // Empty fields are skipped and keep the new object's default; a non-empty one must pass
        // Validador.esInt or the save stops with focus on that field. The same rule repeats for
        // each of the nine count fields.
        if (this.sentBottlesField.getText().length() > 0) {
            if (!Validador.esInt(this.sentBottlesField.getText(), 0)) {
                UtilI.showMessage(this, "Indique correcta cantidad de botellones enviados");
                this.sentBottlesField.requestFocus();
                return;
            }
            bot.sent = Integer.parseInt(this.sentBottlesField.getText());
        }
        if (this.goodReturnedField.getText().length() > 0) {
            if (!Validador.esInt(this.goodReturnedField.getText(), 0)) {
                UtilI.showMessage(this, "Indique correcta cantidad de botellones retirados buenos");
                this.goodReturnedField.requestFocus();
                return;
            }
            bot.returnedGood = Integer.parseInt(this.goodReturnedField.getText());
        }
        if (this.badReturnedField.getText().length() > 0) {
            if (!Validador.esInt(this.badReturnedField.getText(), 0)) {
                UtilI.showMessage(this, "Indique correcta cantidad de botellones retirados malos");
                this.badReturnedField.requestFocus();
                return;
            }
            bot.returnedBad = Integer.parseInt(this.badReturnedField.getText());
        }
        if (this.fixedSentField.getText().length() > 0) {
            if (!Validador.esInt(this.fixedSentField.getText(), 0)) {
                UtilI.showMessage(this, "Indique correcta cantidad de dispensadores enviados en arriendo fijo");
                this.fixedSentField.requestFocus();
                return;
            }
            disp.fixedRentSent = Integer.parseInt(this.fixedSentField.getText());
        }
        if (this.loanSentField.getText().length() > 0) {
            if (!Validador.esInt(this.loanSentField.getText(), 0)) {
                UtilI.showMessage(this, "Indique correcta cantidad de dispensadores enviados en comodato");
                this.loanSentField.requestFocus();
                return;
            }
            disp.loanSent = Integer.parseInt(this.loanSentField.getText());
        }
        if (this.variableSentField.getText().length() > 0) {
            if (!Validador.esInt(this.variableSentField.getText(), 0)) {
                UtilI.showMessage(this, "Indique correcta cantidad de dispensadores enviados en arriendo variable");
                this.variableSentField.requestFocus();
                return;
            }
            disp.variableRentSent = Integer.parseInt(this.variableSentField.getText());
        }
        if (this.fixedReturnedField.getText().length() > 0) {
            if (!Validador.esInt(this.fixedReturnedField.getText(), 0)) {
                UtilI.showMessage(this, "Indique correcta cantidad de dispensadores retirados en arriendo fijo");
                this.fixedReturnedField.requestFocus();
                return;
            }
            disp.fixedRentReturned = Integer.parseInt(this.fixedReturnedField.getText());
        }
        if (this.loanReturnedField.getText().length() > 0) {
            if (!Validador.esInt(this.loanReturnedField.getText(), 0)) {
                UtilI.showMessage(this, "Indique correcta cantidad de dispensadores retirados en comodato");
                this.loanReturnedField.requestFocus();
                return;
            }
            disp.loanReturned = Integer.parseInt(this.loanReturnedField.getText());
        }
        if (this.variableReturnedField.getText().length() > 0) {
            if (!Validador.esInt(this.variableReturnedField.getText(), 0)) {
                UtilI.showMessage(this, "Indique correcta cantidad de dispensadores retirados en arriendo variable");
                this.variableReturnedField.requestFocus();
                return;
            }
            disp.variableRentReturned = Integer.parseInt(this.variableReturnedField.getText());
        }
        // A movement is kept only when hasData reports something in it, so a save with all count
        // fields blank stores no movement at all.
        if (bot.hasData()) {
            this.receipt.bottleMovements.add(bot);
        }
        if (disp.hasData()) {
            this.receipt.dispenserMovements.add(disp);
        }
        // Header texts are taken from the fields only here; picker-driven values such as branch,
        // channel, seller and period were already stored on receipt when chosen.
        this.receipt.purchaseOrder = this.orderField.getText();
        this.receipt.paymentTerms = this.paymentTermsField.getText();
        this.receipt.attention = this.attentionField.getText();
        this.receipt.dispatchTo = this.dispatchField.getText();
        this.receipt.quotation = this.quoteField.getText();
        this.receipt.comment = this.commentField.getText();
        // Observations go through Util.formatear on the way out, while showDocument displays them
        // through Util.toDisplayText.
        this.receipt.observations = Util.formatear(this.observationsArea.getText());
        try {
            AppContext.DataAccess.saveInvoice(AppContext.Session, this.receipt);
        } catch (Exception e2) {
            UtilI.showError(this, e2);
            return;
        }
        this.mode = 2;
        updateButtonStates();
    }

    /**
     * Discards in-memory edits by reloading the receipt from the server; if the reload fails, the
     * dialog stays in mode 4.
     */
    private void cancelEdit(ActionEvent e) {
        if (!loadDocument(this.receipt.number, this.receipt.docType)) {
            return;
        }
        this.mode = 2;
        updateButtonStates();
    }

    /**
     * Switches to mode 4 without copying anything; the fields already show the receipt and become
     * editable through updateButtonStates.
     */
    private void enableEdit(ActionEvent e) {
        this.mode = 4;
        updateButtonStates();
    }

    /**
     * Prints by one of three routes: electronic documents, when electronic invoicing is on, open
     * through InvoiceHelper; with directPrinting, InvoicePrinter5 prints to the default printer;
     * otherwise a printer is chosen and the receipt is printed locally or sent to the server as a
     * PrintRequest.
     */
    private void printDocument(ActionEvent e) {
        if (AppContext.electronicInvoicing && DocumentTypes.isElectronic(this.receipt.docType)) {
            try {
                // When a copies setting is on, the user is asked for a count, with 2 or 3 passed
                // according to which setting is set; a count of 0 or less cancels printing.
                if (AppContext.printTwoCopies || AppContext.printThreeCopies) {
                    int cantCopias;
                    if (AppContext.printTwoCopies) {
                        cantCopias = UtilI.askInteger(this, "Cuantas Copias?", 2, 1);
                    } else {
                        cantCopias = UtilI.askInteger(this, "Cuantas Copias?", 3, 1);
                    }
                    if (cantCopias <= 0) {
                        return;
                    } else {
                        InvoiceHelper.openDocumentMode(this, this.receipt.getKey(), cantCopias, false);
                        return;
                    }
                }
                // With no copies setting, the electronic document opens through InvoiceHelper by
                // the receipt's key.
                InvoiceHelper.openDocument(this, this.receipt.getKey(), true, false);
                return;
            } catch (Exception e2) {
                UtilI.showError(this, e2);
                return;
            }
        }
        if (AppContext.directPrinting) {
            InvoicePrinter5 ipr = new InvoicePrinter5(this, null);
            ipr.loadDocument(this.receipt);
            ipr.printDefault();
            return;
        }
        // Types in FIXED_FORMAT_TYPES use the printer tied to their type; others ask the user to
        // choose one, and cancelling stops printing.
        Impresora dest = DocumentTypes.getPrinter(this.receipt.docType);
        if (!DocumentTypes.FIXED_FORMAT_TYPES.contains(this.receipt.docType)) {
            ClientSelectDialog4 dlg2 = new ClientSelectDialog4(this, true);
            if (dlg2.getSelectedClient() == null) {
                return;
            }
            dest = (Impresora) dlg2.getSelectedClient();
        }
        PrintRequest req = new PrintRequest();
        req.number = this.receipt.number;
        req.docType = this.receipt.docType;
        req.formatId = dest.id;
        // Answering no to hiding product codes sets showCodes to 1, which makes omitCodigo false
        // for a local print.
        if (!UtilI.confirm(this, "Ocultar códigos de productos?")) {
            req.showCodes = 1;
        }
        Vector avail;
        try {
            avail = Imprimidor.getNombresImpCualquiera();
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // If the chosen printer's full name is among the printers available here, the receipt is
        // printed locally; otherwise the request is submitted to the server.
        if (Util.estaAqui(dest.nombreCompleto, avail)) {
            InvoicePrinter5 ipr2 = new InvoicePrinter5(this, null);
            ipr2.loadDocument(this.receipt);
            ipr2.omitCodigo = req.showCodes == 0;
            ipr2.printTo(dest.nombreCompleto);
            return;
        }
        try {
            AppContext.DataAccess.submitPrintRequest(AppContext.Session, req);
        } catch (Exception e3) {
            UtilI.showError(this, e3);
        }
    }

    /**
     * Asks for a receipt number and type; -1 means cancelled. Mode becomes 2 only when the load
     * succeeds, so a failed search keeps the previous mode and screen.
     */
    private void searchDocument(ActionEvent e) {
        BoletaDialog spnb = new BoletaDialog(this, true);
        if (spnb.getNumero() == -1L) {
            return;
        }
        if (!loadDocument(spnb.getNumero(), spnb.getTipo())) {
            return;
        }
        this.mode = 2;
        updateButtonStates();
    }

    /**
     * Renders the receipt to a PDF named after its number in the temp directory, shows it in a
     * viewer, and opens a new mail to the client's email address with the number in the subject.
     */
    private void sendByEmail(ActionEvent e) {
        InvoicePrinter5 ipr = new InvoicePrinter5(this, null);
        ipr.loadDocument(this.receipt);
        try {
            ipr.saveAsPdf(Util.getTempDir() + File.separator + "boleta_" + this.receipt.number + ".pdf");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        File fi = new File(Util.getTempDir() + File.separator + "boleta_" + this.receipt.number + ".pdf");
        // Collapses doubled path separators by mapping separators to '>' and back. Example:
        // C:\Temp\\boleta_5.pdf becomes C:\Temp\boleta_5.pdf. The path is then wrapped in quotes
        // for PdfViewer.
        String filePath = fi.getAbsolutePath().replace(File.separatorChar, '>').replace(">>", ">").replace('>', File.separatorChar);
        new PdfViewer(this, false, "\"" + filePath + "\"");
        UtilI.composeEmail(this.receipt.client.email, "Boleta No." + this.receipt.number, "");
        updateButtonStates();
    }

    /**
     * Changes only the receipt's branch id and the shown name; the button is reachable only in
     * mode 4 with permission 3.
     */
    private void pickBranch(ActionEvent e) {
        SeleccionSucursalDialog dlg = new SeleccionSucursalDialog(this, true);
        if (dlg.obtenerSucursal() == null) {
            return;
        }
        Sucursal branch = (Sucursal) dlg.obtenerSucursal();
        this.receipt.branchId = branch.id;
        this.branchField.setText(branch.nombre);
    }

    /**
     * Sets the channel and refreshes the states so the clear button becomes available.
     */
    private void pickChannel(ActionEvent e) {
        SalesChannelDialog dlg = new SalesChannelDialog(this, true);
        if (dlg.getSelected() == null) {
            return;
        }
        SalesChannel chann = (SalesChannel) dlg.getSelected();
        this.receipt.salesChannelId = chann.id;
        this.channelField.setText(chann.name);
        updateButtonStates();
    }

    /**
     * Channel id 0 means no channel; updateButtonStates disables the clear button for it.
     */
    private void clearChannel(ActionEvent e) {
        this.receipt.salesChannelId = 0;
        this.channelField.setText("");
        updateButtonStates();
    }

    /**
     * On a double click opens the selected related document by the idDoc extra value stored for
     * that row in the related-documents report.
     */
    private void openRelatedDocument(MouseEvent e) {
        if (e.getClickCount() != 2) {
            return;
        }
        int row = this.relatedTable.getSelectedRow();
        if (row == -1) {
            return;
        }
        InvoiceHelper.openDocumentById(this, false, this.loadedDoc.relatedDocs.getExtraInt(row, "idDoc").intValue());
    }

    /**
     * Links a chosen quotation to this receipt on the server, keyed by the receipt's number and
     * type; -1 from the dialog means cancelled. The table is then reloaded from the server.
     */
    private void addQuotation(ActionEvent e) {
        CotizacionDialog dlg = new CotizacionDialog(this, true);
        if (dlg.getCodigo() == -1) {
            return;
        }
        int codigo = dlg.getCodigo();
        try {
            AppContext.DataAccess.addRelatedDocument(AppContext.Session, this.receipt.number, this.receipt.docType, codigo);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        reloadRelated();
        updateButtonStates();
    }

    /**
     * Uses the guide number dialog to choose the document and links it by its guide id, the same
     * way addDeliveryNote does; -1 as number means cancelled.
     */
    private void addSaleNote(ActionEvent e) {
        GuideNumberDialog dlg = new GuideNumberDialog(this, true);
        if (dlg.getGuideNumber() == -1L) {
            return;
        }
        int codigo = dlg.getGuideId();
        try {
            AppContext.DataAccess.addRelatedDocument(AppContext.Session, this.receipt.number, this.receipt.docType, codigo);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        reloadRelated();
        updateButtonStates();
    }

    /**
     * A guide number of -1 means the dialog was cancelled; only the guide id is sent to the server
     * to create the link.
     */
    private void addDeliveryNote(ActionEvent e) {
        GuideNumberDialog dlg = new GuideNumberDialog(this, true);
        if (dlg.getGuideNumber() == -1L) {
            return;
        }
        long codigoUnico = dlg.getGuideNumber();
        int guideType = dlg.getGuideType();
        int guideId = dlg.getGuideId();
        try {
            AppContext.DataAccess.addRelatedDocument(AppContext.Session, this.receipt.number, this.receipt.docType, guideId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        reloadRelated();
        updateButtonStates();
    }

    /**
     * The row comes from the current selection, which updateButtonStates requires before enabling
     * Quitar; its idDoc value identifies the document to unlink.
     */
    private void removeRelated(ActionEvent e) {
        if (!UtilI.confirm(this, "Está seguro de dejar de relacionar el documento?")) {
            return;
        }
        int row = this.relatedTable.getSelectedRow();
        int idTarget = ((Integer) this.loadedDoc.relatedDocs.getExtra(row, "idDoc")).intValue();
        try {
            AppContext.DataAccess.removeRelatedDocument(AppContext.Session, this.receipt.number, this.receipt.docType, idTarget);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        reloadRelated();
        updateButtonStates();
    }

    /**
     * Changes only receipt.conceptId and the shown name; the concept reaches the server with the
     * next save.
     */
    private void pickConcept(ActionEvent e) {
        ConceptSelectDialog dlg = new ConceptSelectDialog(this, true);
        if (dlg.getSelectedConcept() == null) {
            return;
        }
        Concept concept = dlg.getSelectedConcept();
        this.receipt.conceptId = concept.id;
        this.conceptField.setText(concept.name);
    }
}
