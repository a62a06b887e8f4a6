/*
 * Records one supplier payment against the outstanding debts of a single document, given by its id
 * and type. initialize loads purchase settings and, when a supplier id is given, fetches that
 * supplier; loadDebts then keeps only the debts of that document and starts a fresh Payment. Each
 * payment-type button opens a sub-dialog that fills the shared payment. refreshPaymentDetails
 * redraws the detail table and calls refreshDebtTable, which reruns allocateAmounts so the "A
 * pagar" column follows the amount. savePayment checks the allocations, the comment and the origin
 * accounts, saves through CatalogService, then calls loadDebts again so the next payment starts
 * from the remaining debt.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.border.TitledBorder;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.AccountPayment;
import facturacion.ent.BankAccount;
import facturacion.ent.ClientSettings;
import facturacion.ent.CreditNote;
import facturacion.ent.DebtItem;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Payment;
import facturacion.ent.PaymentAllocation;
import facturacion.ent.PaymentDetail;
import facturacion.ent.Supplier2;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Dialog
 * para manejar los pagos por documento.
 */
public class PaymentDialog2 extends JDialog
    implements ActionListener, KeyListener, MouseListener, WindowListener{

    /** modo de operación: 1=entrada por datos de la deuda, 2=entrada por datos del proveedor. */
    private int mode=1;
    /** el proveedor al que se le pagará. */
    private Supplier2 document;
    /** ID del documento cuyas deudas se muestran. */
    private long documentId=-1;
    /** tipo del documento cuyas deudas se muestran. */
    private int documentType=-1;
    /** las deudas a la que se le aplicará el pago. */
    private Vector debts = new Vector();
    /** datos de las deudas mostradas en la tabla. */
    private Informe debtTableModel = new Informe();
    /** el pago que se está editando. */
    private Payment payment = new Payment();
    /** el pago guardado. */
    private Payment savedPayment=null;
    /** si se guardó o no*/
    private boolean saved=false;
    /** la configuración cargada. */
    private ClientSettings settings = null;
    /**
     * Components created and positioned in buildComponents; the buttons, tables and the comment
     * field send their events to this dialog, which dispatches them by source.
     */
    private javax.swing.JButton addButton;
    private javax.swing.JButton chequeButton;
    private javax.swing.JButton depositButton;
    private javax.swing.JButton discountButton;
    private javax.swing.JButton cashButton;
    private javax.swing.JButton dateButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton otherButton;
    private javax.swing.JButton creditCardButton;
    private javax.swing.JButton debitCardButton;
    private javax.swing.JButton transferButton;
    private javax.swing.JButton valeVistaButton;
    private javax.swing.JButton viewDocumentButton;
    private javax.swing.ButtonGroup paymentTypeGroup;
    /**
     * These two buttons sit in bottomPanel, which initialize hides right after building, and no
     * listener is attached to them.
     */
    private javax.swing.JButton firstBottomButton;
    private javax.swing.JButton secondBottomButton;
    private javax.swing.JLabel commentLabel;
    private javax.swing.JLabel currencyLabel;
    private javax.swing.JLabel paymentTypeLabel;
    private javax.swing.JLabel saveLabel;
    private javax.swing.JLabel sourceAccountLabel;
    private javax.swing.JLabel documentLabel;
    private javax.swing.JLabel totalLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel paymentTypePanel;
    private javax.swing.JPanel accountPanel;
    private javax.swing.JPanel accountButtonPanel;
    private javax.swing.JScrollPane accountScroll;
    private javax.swing.JLabel dateLabel;
    private javax.swing.JLabel savedLabel;
    private javax.swing.JLabel supplierLabel;
    private javax.swing.JPanel sourcePanel;
    private javax.swing.JPanel detailPanel;
    private javax.swing.JPanel bottomPanel;
    private javax.swing.JScrollPane debtScroll;
    private javax.swing.JScrollPane detailScroll;
    private javax.swing.JTable detailTable;
    private javax.swing.JTable debtTable;
    private javax.swing.JTable accountTable;
    private javax.swing.JTextField commentField;
    private javax.swing.JTextField dateField;
    private javax.swing.JTextField totalField;
    private javax.swing.JTextField documentField;

    ////////////////////////////////////////////////////////////////
    /////// constructores

    /**
     * Crea una nueva instancia.
     * @param father el padre de este diálogo
     * @param modal si <code>true</code>, el dialogo será modal.
     * @param documentId el ID del documento cuya deuda se paga.
     * @param documentType el tipo del documento cuya deuda se paga.
     * @param supplierId el proveedor cuya deuda cancelar, si es distinto de -1.
     */
    public PaymentDialog2(JFrame father, boolean modal, long documentId, int documentType, int supplierId) {
        // The document id and type must be stored before initialize, because loadDebts discards
        // every debt whose documentId or documentType differs from them.
        super(father, modal);
        this.documentId = documentId;
        this.documentType = documentType;

        // A null payment type means no payment method is preselected when the dialog opens.
        initialize(supplierId, null);
    }

    /**
     * Crea una nueva instancia.
     * @param father el padre de este diálogo
     * @param modal si <code>true</code>, el dialogo será modal.
     * @param facturaId el ID del documento cuya deuda se paga.
     * @param facturaTipo el tipo del documento cuya deuda se paga.
     * @param supplierId el proveedor cuya deuda cancelar, si es distinto de -1.
     */
    public PaymentDialog2(JDialog father, boolean modal, long facturaId, int facturaTipo, int supplierId) {
        super(father, modal);
        this.documentId = facturaId;
        this.documentType = facturaTipo;

        // Same setup as the JFrame-owned constructor, with no payment method preselected.
        initialize(supplierId, null);
    }

    /**
     * Crea una nueva instancia.
     * @param father el padre de este diálogo
     * @param modal si <code>true</code>, el dialogo será modal.
     * @param facturaId el ID del documento cuya deuda se paga.
     * @param facturaTipo el tipo del documento cuya deuda se paga.
     * @param supplierId el proveedor cuya deuda cancelar, si es distinto de -1.
     * @param paymentMode el modo de pago con el que inicializar.
     */
    public PaymentDialog2(JDialog father, boolean modal, long facturaId, int facturaTipo, int supplierId, String paymentMode) {
        super(father, modal);
        this.documentId = facturaId;
        this.documentType = facturaTipo;

        // A paymentMode of "CH", "TC" or "TD" opens the cheque, credit card or debit card dialog
        // before the window is shown; any other value is ignored.
        initialize(supplierId, paymentMode);
    }

    /**
     * Método Inicializador del dialogo.
     * @param supplierId el proveedor cuya deuda cancelar, si es distinto de -1.
     * @param paymentType el tipo de pago con el que inicializar.
     */
    private void initialize(int supplierId, String paymentType) {
        // Components must exist first, since every later step writes into their fields.
        buildComponents();
        bottomPanel.setVisible(false);

        // Settings come from the purchase document types; if loading fails the dialog is disposed
        // and returns before it is ever shown.
        try {
            DocumentTypes.loadPurchases();
            settings = DocumentTypes.settings;
        } catch(Exception e) {
            UtilI.showError(this, e);
            dispose();
            return;
        }

        // First pass at the origin-account panel; updateControls later narrows it to payment types
        // that show an origin account.
        sourcePanel.setVisible(AppContext.accountsEnabled);

        // The payment date defaults to today; loadDebts carries this date over when it replaces
        // the payment object.
        payment.date = new Fecha();
        dateField.setText(payment.date+"");

        // si se está inicializando por proveedor, buscar su nombre.
        if(supplierId != -1){
            // The fetched supplier is kept in the field named document and later supplies the id
            // for loading debts, viewing data and finding the balance debt.
            try {
                document = AppContext.CatalogService.getSupplier(AppContext.Session, supplierId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                dispose();
                return;
            }
            documentField.setText(document.name);
            // With a supplier id of -1 this branch is skipped, so debts stays empty, document
            // stays null and mode stays 1.
            loadDebts();
            // No matching debt for this document means there is nothing to pay here, so the user
            // is told why and the dialog is closed without being displayed.
            if(debts.size()==0){
                if(DocumentTypes.isPurchaseOrder(documentType))
                    UtilI.showMessage(this, "No hay deuda que pagar o no corresponde cancelar por aquí o la Orden de Compra ya tiene factura y se debe pagar la factura.");
                else
                    UtilI.showMessage(this, "No hay deuda que pagar o no corresponde cancelar por aquí.");
                dispose();
                return;
            }
            // Mode 2 marks that a supplier was loaded, which enables the button that shows the
            // supplier's data.
            mode = 2;
        }

        // Runs after the debts and the initial payment are in place, so the enabled states reflect
        // real data.
        updateControls();

        // Preselection runs after updateControls; each add method calls updateControls itself once
        // the sub-dialog returns.
        if(paymentType!=null){
            if(paymentType.equals("CH")) addCheque(null);
            else if(paymentType.equals("TC")) addCreditCard(null);
            else if(paymentType.equals("TD")) addDebitCard(null);
        }
        
        // The window is displayed only after every earlier step succeeded; each failure path above
        // returns before reaching this line.
        UtilI.showWindow(this);
    }

    /**
     * Activa o desactiva los controles, según el estado en que se encuentran.
     */
    private void updateControls() {
        // The "saved" label shows only after at least one save and while the current payment still
        // has an empty type code.
        savedLabel.setVisible(saved && payment.typeCode.length()==0);

        viewDocumentButton.setEnabled(mode == 2);
        // A zero amount keeps saving disabled; savePayment checks this same flag, so it also
        // guards saving through Enter in the comment field.
        saveButton.setEnabled(payment.amount.compareTo(BigDecimal.ZERO)!=0);
        // The comment can be typed only when there are debts and a payment type has been chosen;
        // onCommentAction saves only while this holds.
        commentField.setEditable(debts.size()!=0 && payment.typeCode.length()!=0);
        
        // Recomputed on each call because the payment type can change, and only some types show an
        // origin account.
        sourcePanel.setVisible(AppContext.accountsEnabled &&
                payment.showsOriginAccount());

        // Permission checks come last so they override the mode-based enabling set just above.
        if(!Permiso.ok(1102) && !Permiso.ok(1104))
            viewDocumentButton.setEnabled(false);
        if(!Permiso.ok(1226))
            otherButton.setEnabled(false);
    }

    
    /**
     * Builds and places every component with absolute coordinates, registers this dialog as their
     * listener, and packs the window to fit.
     */
    private void buildComponents() {
        paymentTypeGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        documentField = new javax.swing.JTextField();
        debtScroll = new javax.swing.JScrollPane();
        debtTable = new javax.swing.JTable();
        saveButton = new javax.swing.JButton();
        documentLabel = new javax.swing.JLabel();
        supplierLabel = new javax.swing.JLabel();
        viewDocumentButton = new javax.swing.JButton();
        totalField = new javax.swing.JTextField();
        currencyLabel = new javax.swing.JLabel();
        dateLabel = new javax.swing.JLabel();
        dateField = new javax.swing.JTextField();
        dateButton = new javax.swing.JButton();
        detailPanel = new javax.swing.JPanel();
        detailScroll = new javax.swing.JScrollPane();
        detailTable = new javax.swing.JTable();
        commentLabel = new javax.swing.JLabel();
        paymentTypeLabel = new javax.swing.JLabel();
        saveLabel = new javax.swing.JLabel();
        totalLabel = new javax.swing.JLabel();
        commentField = new javax.swing.JTextField();
        paymentTypePanel = new javax.swing.JPanel();
        cashButton = new javax.swing.JButton();
        chequeButton = new javax.swing.JButton();
        valeVistaButton = new javax.swing.JButton();
        creditCardButton = new javax.swing.JButton();
        debitCardButton = new javax.swing.JButton();
        transferButton = new javax.swing.JButton();
        depositButton = new javax.swing.JButton();
        discountButton = new javax.swing.JButton();
        otherButton = new javax.swing.JButton();
        sourcePanel = new javax.swing.JPanel();
        accountPanel = new javax.swing.JPanel();
        accountScroll = new javax.swing.JScrollPane();
        accountTable = new javax.swing.JTable();
        accountButtonPanel = new javax.swing.JPanel();
        addButton = new javax.swing.JButton();
        sourceAccountLabel = new javax.swing.JLabel();
        bottomPanel = new javax.swing.JPanel();
        firstBottomButton = new javax.swing.JButton();
        secondBottomButton = new javax.swing.JButton();
        savedLabel = new javax.swing.JLabel();

        // Closing the window disposes it; windowClosing also routes to close, which hides and
        // disposes it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Registro de Pago sobre Documento");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        documentField.setEditable(false);
        mainPanel.add(documentField, new AbsoluteConstraints(18, 36, 297, -1));

        // Keys and clicks on the debt table only trigger updateControls.
        debtTable.addKeyListener(this);
        debtTable.addMouseListener(this);

        debtScroll.setViewportView(debtTable);
        mainPanel.add(debtScroll, new AbsoluteConstraints(20, 90, 710, 70));

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        mainPanel.add(saveButton, new AbsoluteConstraints(657, 378, -1, -1));

        documentLabel.setText("DOCUMENTO A PAGAR :");
        mainPanel.add(documentLabel, new AbsoluteConstraints(20, 70, -1, -1));

        supplierLabel.setBackground(new java.awt.Color(255, 0, 102));
        supplierLabel.setText("PROVEEDOR :");
        mainPanel.add(supplierLabel, new AbsoluteConstraints(18, 18, -1, -1));

        viewDocumentButton.setText("ver datos");
        viewDocumentButton.addActionListener(this);
        mainPanel.add(viewDocumentButton, new AbsoluteConstraints(315, 36, -1, -1));

        totalField.setEditable(false);
        totalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        mainPanel.add(totalField, new AbsoluteConstraints(558, 378, 99, -1));

        currencyLabel.setText("$");
        mainPanel.add(currencyLabel, new AbsoluteConstraints(549, 378, -1, -1));

        dateLabel.setForeground(new java.awt.Color(0, 0, 250));
        dateLabel.setText("1.- INDIQUE FECHA DE EMISIÓN");
        mainPanel.add(dateLabel, new AbsoluteConstraints(18, 180, -1, -1));

        dateField.setEditable(false);
        mainPanel.add(dateField, new AbsoluteConstraints(200, 180, 90, -1));

        dateButton.setText("...");
        dateButton.addActionListener(this);
        mainPanel.add(dateButton, new AbsoluteConstraints(290, 180, -1, -1));

        // The border must stay a TitledBorder, because refreshPaymentDetails casts it to set the
        // title for each payment type.
        detailPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Datos del...", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        detailPanel.setLayout(new AbsoluteLayout());

        // A double click on this table reopens the dialog of the current payment type through
        // editDetail.
        detailTable.setToolTipText("puede hacer doble click para corregir dato.");
        detailTable.addMouseListener(this);

        detailScroll.setViewportView(detailTable);

        detailPanel.add(detailScroll, new AbsoluteConstraints(10, 20, 690, 50));

        mainPanel.add(detailPanel, new AbsoluteConstraints(10, 290, 720, 80));

        paymentTypeLabel.setForeground(new java.awt.Color(0, 0, 255));
        paymentTypeLabel.setText("2.- ¿TIPO DE PAGO?");
        mainPanel.add(paymentTypeLabel, new AbsoluteConstraints(18, 216, -1, -1));

        commentLabel.setForeground(new java.awt.Color(25, 25, 255));
        commentLabel.setText("3.- COMENTARIO");
        mainPanel.add(commentLabel, new AbsoluteConstraints(18, 261, -1, -1));

        saveLabel.setForeground(new java.awt.Color(0, 0, 255));
        saveLabel.setText("Y GUARDAR");
        mainPanel.add(saveLabel, new AbsoluteConstraints(351, 378, -1, -1));

        totalLabel.setText("-> Total a Pagar :");
        mainPanel.add(totalLabel, new AbsoluteConstraints(432, 378, -1, -1));

        commentField.setEditable(false);
        // Pressing Enter in the comment field fires an action event, which onCommentAction treats
        // as a save request.
        commentField.addActionListener(this);
        mainPanel.add(commentField, new AbsoluteConstraints(153, 261, 576, -1));

        paymentTypePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 2));

        cashButton.setText("EFECTIVO");
        cashButton.addActionListener(this);
        paymentTypePanel.add(cashButton);

        chequeButton.setText("CHEQUE");
        chequeButton.addActionListener(this);
        paymentTypePanel.add(chequeButton);

        valeVistaButton.setText("VALE VISTA");
        valeVistaButton.setToolTipText("Vale Vista");
        valeVistaButton.addActionListener(this);
        paymentTypePanel.add(valeVistaButton);

        creditCardButton.setText("TARJ.CRÉDITO");
        creditCardButton.addActionListener(this);
        paymentTypePanel.add(creditCardButton);

        debitCardButton.setText("TARJ.DÉBITO");
        debitCardButton.addActionListener(this);
        paymentTypePanel.add(debitCardButton);

        transferButton.setText("TRANSFERENCIA");
        transferButton.setToolTipText("Transferencia");
        transferButton.addActionListener(this);
        paymentTypePanel.add(transferButton);

        depositButton.setText("DEPÓSITO EFECTIVO");
        depositButton.setToolTipText("Depósito Efectivo");
        depositButton.addActionListener(this);
        paymentTypePanel.add(depositButton);

        discountButton.setText("DESCUENTO/NC");
        discountButton.addActionListener(this);
        paymentTypePanel.add(discountButton);

        otherButton.setText("OTRO");
        otherButton.addActionListener(this);
        paymentTypePanel.add(otherButton);

        mainPanel.add(paymentTypePanel, new AbsoluteConstraints(144, 207, 585, 54));

        sourcePanel.setLayout(new AbsoluteLayout());

        accountPanel.setLayout(new java.awt.BorderLayout());

        // Placeholder model with empty rows; refreshAccountTable replaces it with the payment's
        // account rows.
        accountTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        // Pressing Delete on a selected row removes that account payment through
        // removeSelectedAccount.
        accountTable.addKeyListener(this);
        accountScroll.setViewportView(accountTable);

        accountPanel.add(accountScroll, java.awt.BorderLayout.CENTER);

        accountButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 0, 0));

        addButton.setText("Agregar...");
        addButton.addActionListener(this);
        accountButtonPanel.add(addButton);

        accountPanel.add(accountButtonPanel, java.awt.BorderLayout.SOUTH);

        sourcePanel.add(accountPanel, new AbsoluteConstraints(9, 27, 300, 80));

        sourceAccountLabel.setForeground(new java.awt.Color(0, 0, 255));
        sourceAccountLabel.setText("4.- ¿CUENTA DE ORIGEN?");
        sourcePanel.add(sourceAccountLabel, new AbsoluteConstraints(9, 9, -1, -1));

        // Visibility of this panel is set in initialize and updateControls, not here.
        mainPanel.add(sourcePanel, new AbsoluteConstraints(9, 378, 324, 117));

        bottomPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        firstBottomButton.setText("jButton1");
        bottomPanel.add(firstBottomButton);

        secondBottomButton.setText("jButton2");
        bottomPanel.add(secondBottomButton);

        mainPanel.add(bottomPanel, new AbsoluteConstraints(468, 441, 270, 36));

        // The placeholder text is replaced with the real payment id each time a save succeeds.
        savedLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        savedLabel.setForeground(new java.awt.Color(0, 199, 0));
        savedLabel.setText("Guardado con ID ..");
        mainPanel.add(savedLabel, new AbsoluteConstraints(558, 414, -1, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 760, 490));

        // Sizes the dialog from the absolute layout constraints of the content pane.
        pack();
    }

    ////////////////////////////////////////////////////////////////
    /////// manejo de eventos de la interfaz

    /**
     * Maneja el evento del botón.
     * @param evt el evento que ocurrió.
     */
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        // Dispatch compares the event source by identity with each component registered in
        // buildComponents; a source not listed is ignored.
        if(evt.getSource() == saveButton) onSave(evt);
        else if(evt.getSource() == viewDocumentButton) viewDocument(evt);
        else if(evt.getSource() == dateButton) chooseDate(evt);
        else if(evt.getSource() == commentField) onCommentAction(evt);
        else if(evt.getSource() == cashButton) addCashPayment(evt);
        else if(evt.getSource() == chequeButton) addCheque(evt);
        else if(evt.getSource() == valeVistaButton) addValeVista(evt);
        else if(evt.getSource() == creditCardButton) addCreditCard(evt);
        else if(evt.getSource() == debitCardButton) addDebitCard(evt);
        else if(evt.getSource() == transferButton) addTransfer(evt);
        else if(evt.getSource() == depositButton) addDeposit(evt);
        else if(evt.getSource() == discountButton) addDiscount(evt);
        else if(evt.getSource() == otherButton) addOtherPayment(evt);
        else if(evt.getSource() == addButton) addBankAccount(evt);
    }

    /**
     * Maneja eventos cuando se presiona (no pulsa) la tecla del teclado.
     * @param evt el evento que ocurrió.
     */
    public void keyPressed(java.awt.event.KeyEvent evt) {
        // Deletion listens on keyPressed, while the debt table refresh listens on keyReleased.
        if(evt.getSource() == accountTable) removeSelectedAccount(evt);
    }

    /**
     * maneja cuando se suelta una tecla del teclado.
     * @param evt el evento que ocurrió.
     */
    public void keyReleased(java.awt.event.KeyEvent evt) {
        // Releasing a key on the debt table only refreshes the enabled state of the controls.
        if(evt.getSource() == debtTable) updateAfterKey(evt);
    }

    /**
     * maneja cuando se tipea algo del teclado.
     * @param evt el evento que ocurrió.
     */
    public void keyTyped(java.awt.event.KeyEvent evt) {}

    ///////////////////////////////////////////////////////////////////

    /**
     * Maneja el evento del mouse.
     * @param evt el evento que ocurrió.
     */
    public void mouseClicked(java.awt.event.MouseEvent evt) {
        // Clicks on the debt table refresh controls; clicks on the detail table go to editDetail,
        // which acts only on double clicks.
        if(evt.getSource() == debtTable) updateAfterClick(evt);
        else if(evt.getSource() == detailTable) editDetail(evt);
    }

    /**
     * Maneja cuando el mouse entra algún componente.
     * @param evt el evento que ocurrió.
     */
    public void mouseEntered(java.awt.event.MouseEvent evt) {}

    /**
     * Maneja cuando el mouse sale de algún componente.
     * @param evt el evento que ocurrió.
     */
    public void mouseExited(java.awt.event.MouseEvent evt) {}

    /**
     * Maneja cuando se presiona el botón del mouse.
     * @param evt el evento que ocurrió.
     */
    public void mousePressed(java.awt.event.MouseEvent evt) {}

    /**
     * Maneja cuando se suelta el botón del mouse.
     * @param evt el evento que ocurrió.
     */
    public void mouseReleased(java.awt.event.MouseEvent evt) {}

    ///////////////////////////////////////////////////////////////////

    /**
     * Maneja cuando la ventana se activa (toma foco).
     * @param evt el evento que ocurrió.
     */
    public void windowActivated(java.awt.event.WindowEvent evt) {}

    /**
     * Maneja cuando la ventana se cierra.
     * @param evt el evento que ocurrió.
     */
    public void windowClosed(java.awt.event.WindowEvent evt) {}

    /**
     * Maneja cuando la ventana se cierra.
     * @param evt el evento que ocurrió.
     */
    public void windowClosing(java.awt.event.WindowEvent evt) {
        // Closing is handled only when the event comes from this dialog itself.
        if(evt.getSource() == this) close(evt);
    }

    /**
     * Maneja cuando la ventana se desactiva (pierde foco).
     * @param evt el evento que ocurrió.
     */
    public void windowDeactivated(java.awt.event.WindowEvent evt) {}

    /**
     * Maneja cuando la ventana se deminimiza.
     * @param evt el evento que ocurrió.
     */
    public void windowDeiconified(java.awt.event.WindowEvent evt) {}

    /**
     * Maneja cuando la ventana se minimiza.
     * @param evt el evento que ocurrió.
     */
    public void windowIconified(java.awt.event.WindowEvent evt) {}

    /**
     * Maneja cuando la ventana se abre.
     * @param evt el evento que ocurrió.
     */
    public void windowOpened(java.awt.event.WindowEvent evt) {}


    /////////////////////////////////////////////////////////////////////////////////

    /**
     * edita el detalle.
     * @param evt el evento que ocurrió.
     */
    private void editDetail(MouseEvent evt){
        // Single clicks are ignored so that selecting a row does not reopen the editor.
        if(evt.getClickCount()!=2) return;

        // Each type reopens its own dialog seeded with the current detail; a null result means
        // cancelled, and the payment is left unchanged.
        if(payment.typeCode.equals("CH")){
            ChequeAccountDialog d = new ChequeAccountDialog(this, true, payment.detail, false);
            if(d.getResult()==null) return;
            payment.setCheque(d.getResult());
        }
        else if(payment.typeCode.equals("VV")){
            BankDraftDialog d = new BankDraftDialog(this, true, payment.detail, false);
            if(d.getResult()==null) return;
            payment.setValeVista(d.getResult());
        }
        else if(payment.typeCode.equals("TR")){
            TransferDialog2 d = new TransferDialog2(this, true, payment.detail, false);
            if(d.getResult()==null) return;
            payment.setTransfer(d.getResult());
        }
        else if(payment.typeCode.equals("TD")){
            DebitSourceDialog d = new DebitSourceDialog(this, payment.detail, false);
            if(d.getResult()==null) return;
            payment.setCard(d.getResult());
        }
        else if(payment.typeCode.equals("TC")){
            // A credit card payment holds only an amount, so editing asks for a new amount from
            // scratch.
            AmountDialog d = new AmountDialog(this, true);
            if(d.getAmount()==null) return;
            payment.setCard(d.getAmount());
        }
        else if(payment.typeCode.equals("DE")){
            // The discount dialog receives the whole current payment and returns a payment whose
            // values setDiscount copies in.
            DiscountDialog d = new DiscountDialog(this, true, payment, 3);
            if(d.getDocumento()==null) return;
            payment.setDiscount(d.getDocumento());
        }

        // Refreshing the detail also reruns the debt allocation, so the "A pagar" column follows
        // the edited amount.
        refreshPaymentDetails();
        updateControls();
        commentField.requestFocus();
    }

    /**
     * Maneja la entrada final del comentario, que equivale a guardar.
     * @param evt el evento que ocurrió.
     */
     private void onCommentAction(ActionEvent evt){
            //es el enter?
     if(commentField.isEditable())
     savePayment();
     }

     /**
      * Agrega un pago de tipo otro.
      * @param evt el evento que ocurrió.
      */
     private void addOtherPayment(ActionEvent evt){
     // The suggested amount is the pending balance of the first listed debt; for example an amount
     // of 100000 with 40000 paid suggests 60000.
     BigDecimal debt = ((DebtItem)debts.get(0)).amount.subtract(((DebtItem)debts.get(0)).paid);
     AmountInputDialog dialogo=new AmountInputDialog(this, true, debt);
     if(dialogo.getMonto()==null) return;

        // The entered amount is stored through setChequeDetail; the account table is then redrawn
        // from the payment's account rows.
        payment.setChequeDetail(dialogo.getMonto());
        refreshPaymentDetails();
        refreshAccountTable();
        updateControls();
        commentField.requestFocus();
     }

    /**
     * Agrega un vale vista.
     * @param evt el evento que ocurrió.
     */
    private void addValeVista(ActionEvent evt){
        // A null result from the bank draft dialog means cancelled, and the payment is left as it
        // was.
        PaymentDetail d = new BankDraftDialog(this, true).getResult();
        if(d==null) return;
        payment.setValeVista(d);
        refreshPaymentDetails();
        updateControls();
        commentField.requestFocus();
    }

    /**
     * Agrega el descuento.
     * @param evt el evento que ocurrió.
     */
    private void addDiscount(ActionEvent evt){
        // The dialog gets the current payment and a null document means the user cancelled.
        DiscountDialog dialogo = new DiscountDialog(this, true, payment, 3);
        if(dialogo.getDocumento()==null) return;
        Payment newPayment = dialogo.getDocumento();
        payment.setDiscount(newPayment);
        // Account rows are cleared so none left over from an earlier payment type remain on a
        // discount.
        payment.clearAccountPayments();
        refreshPaymentDetails();
        refreshAccountTable();
        updateControls();
        commentField.requestFocus();
    }

    /**
     * Elige la fecha del pago.
     * @param evt el evento que ocurrió.
     */
    private void chooseDate(ActionEvent evt){
        // The dialog starts at the current payment date; a null result means cancelled and keeps
        // the old date.
        VObtFecha dialogo = new VObtFecha(this, true, payment.date);
        if(dialogo.get()==null) return;
        payment.date = dialogo.get();
        dateField.setText(payment.date+"");
    }

    /**
     * Muestra los datos del proveedor.
     * @param evt el evento que ocurrió.
     */
    private void viewDocument(ActionEvent evt){
        // Opens the supplier's data in a non-modal dialog; the button is enabled only in mode 2,
        // where document was loaded.
        new SupplierDialog(this, false, document.id, false);
    }

    /**
     * Quita la cuenta seleccionada al presionar suprimir en la tabla de cuentas.
     * @param evt el evento que ocurrió.
     */
    private void removeSelectedAccount(KeyEvent evt){
        // With no debts there is no payment in progress, so deletions are ignored.
        if(debts.size()==0) return;

        if(evt.getKeyCode()!=KeyEvent.VK_DELETE) return;

        // The row index equals the index in accountPayments, because refreshAccountTable builds
        // rows in list order; -1 means no row is selected.
        int selected = accountTable.getSelectedRow();
        if(selected==-1) return;
        payment.accountPayments.remove(selected);
        refreshAccountTable();
        updateControls();
    }

    /**
     * actualiza los controles luego de hacer click en la tabla.
     * @param evt el evento que ocurrió.
     */
    private void updateAfterClick(MouseEvent evt){
        // A click on the debt table changes no data, only the enabled state of the controls.
        updateControls();
    }

    /**
     * maneja el botón de guardar.
     * @param evt el evento que ocurrió.
     */
    private void onSave(ActionEvent evt){
        // Saving from the button and from Enter in the comment field both go through savePayment.
        savePayment();
    }

    /**
     * Guarda el pago.
     */
    private void savePayment(){
        // Honours the same rule as the button, so a zero amount is never saved even when Enter is
        // pressed in the comment field.
        if(!saveButton.isEnabled()) return;
        // Allocations are rebuilt from the current amount before any check, so stale ones are
        // never saved.
        allocateAmounts();

        // si intenta pagar más que la deuda existente, pedir confirmación
        // y asignar el exceso aparte.
        BigDecimal debtTotal = BigDecimal.ZERO;
        // Sums column 7 ("A pagar"), which refreshDebtTable filled from the allocations; for
        // pending debts of 30000 and 20000 and an amount of 60000 this sums to 50000.
        for(int i=0; i<debts.size(); i++)
            debtTotal = debtTotal.add(debtTableModel.getBigDecimal(i, 7));
        // An amount above the total being applied is allowed only after the user confirms.
        if(payment.amount.compareTo(debtTotal)>0){
            if(!UtilI.confirm(this,
                "Está intentando pagar MÁS ($"+Util.getCifraConPuntos(payment.amount)+") que el total de la deuda ($"+Util.getCifraConPuntos(debtTotal)+").\n"+
                "FÍJESE BIEN.\n"+
                "Desea guardar el pago así nomás de todas maneras?"))
                return;
            // The excess goes in its own allocation to the supplier's balance debt; in the example
            // above that is 60000 - 50000 = 10000.
            PaymentAllocation a = new PaymentAllocation();
            a.amount = payment.amount.subtract(debtTotal);
            try {
                // If the balance debt cannot be found the error is shown and nothing is saved.
                a.debtId = AppContext.CatalogService.getBalanceDebtId(AppContext.Session, document.id);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            payment.allocations.add(a);
        }

        // The comment is passed through Util.formatear and written back, so the text saved is the
        // text shown.
        commentField.setText(Util.formatear(commentField.getText()));
        // Payment types that require a comment cannot be saved with an empty one; focus returns to
        // the field.
        if(commentField.getText().length()==0 && payment.requiresComment()){
            UtilI.showMessage(this,"Para el tipo de pago indicado, debe indicar un comentario para especificar mejor.");
            commentField.requestFocus();
            return;
        }
        payment.comment=commentField.getText();

        // el pago completo se saca de la cuenta del detalle.
        if(payment.needsSingleAccount()){
            payment.accountPayments.clear();
            AccountPayment p = new AccountPayment();
            p.accountId = payment.detail.accountId;
            p.amount = payment.amount;
            p.type = 1;
            payment.accountPayments.add(p);
        }
        // Taking more from the accounts than the payment amount is always refused.
        BigDecimal totalAccounts = payment.getAccountsTotal();
        if(totalAccounts.compareTo(payment.amount)>0){
            UtilI.showWarning(this, "El monto sacado de cuentas es MAYOR al monto del pago.");
            return;
        }
        // When accounts cover part of the amount, for example 30000 of 50000, the user must
        // confirm unless the type allows partial coverage; a zero account total passes with no
        // question.
        if(totalAccounts.compareTo(BigDecimal.ZERO)>0 && totalAccounts.compareTo(payment.amount)<0 &&
           !payment.allowsPartial() &&
            !UtilI.confirm(this, "El monto sacado de cuentas es MENOR al monto del pago.\nDesea aún así guardar?"))
                return;

        try {
            // The service returns the new id, which is stored in the payment before it is kept as
            // the saved one.
            payment.id = AppContext.CatalogService.savePayment(AppContext.Session, payment);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // savedPayment keeps this object, while loadDebts below puts a new Payment into the
        // payment field, so the saved one is not overwritten.
        savedPayment = payment;
        savedLabel.setText("Guardado con ID "+Util.getCifraConPuntos(payment.id));
        saved=true;

        // Printing is offered only when the loaded settings enable it, and only after the save
        // succeeded.
        if(settings.printPayments)
            if(UtilI.confirm(this, "El pago está guardado. Desea imprimirlo?")){
                PaymentPrinter printer = new PaymentPrinter(this, null);
                printer.setPayment(payment);
                printer.printPayment();
            }
        // Reloads the debts so the paid amounts are current and starts a new payment; if no debt
        // of this document remains, loadDebts closes the dialog.
        loadDebts();
    }

    /**
     * Agrega cash payment.
     * @param evt el evento que ocurrió.
     */
    private void addCashPayment(ActionEvent evt){
        // The suggested amount is the first debt's total minus what was already paid, for example
        // 80000 - 30000 = 50000.
        BigDecimal debt = ((DebtItem)debts.get(0)).amount.subtract(((DebtItem)debts.get(0)).paid);
        AmountInputDialog dialogo = new AmountInputDialog(this, true, debt);
        if(dialogo.getMonto()==null) return;

        payment.setCash(dialogo.getMonto());
        // When the settings name a default account, a row is added that draws the whole cash
        // amount from it.
        if(settings.defaultAccount!=null){
            AccountPayment p = new AccountPayment();
            p.accountId = settings.defaultAccount.id;
            p.amount = payment.amount;
            payment.accountPayments.add(p);
        }
        refreshPaymentDetails();
        refreshAccountTable();
        updateControls();
        commentField.requestFocus();
    }

    /**
     * distribuye los montos según corresponda.
     */
    private void allocateAmounts(){
        // Cleared first so that repeated calls from refreshDebtTable and savePayment never pile up
        // allocations.
        payment.allocations.clear();
        // A zero amount leaves the payment with no allocations at all.
        if(payment.amount.compareTo(BigDecimal.ZERO)==0) return;

 // se reparte el monto entre las deudas, en orden.
     BigDecimal salida = payment.amount;
     // Greedy pass in table order over column 6 ("Deuda"): with pending 30000 and 20000 and an
     // amount of 40000, the first gets 30000 and the second the remaining 10000, then the loop
     // returns.
     for(int i=0; i<debts.size(); i++){
     
     BigDecimal debt = debtTableModel.getBigDecimal(i, 6);
     // Using >= means a debt exactly equal to the remainder takes it all and ends the pass.
     if(debt.compareTo(salida)>=0){
     PaymentAllocation a = new PaymentAllocation();
     a.amount = salida;
     a.debtId = ((DebtItem)debts.get(i)).id;
     payment.allocations.add(a);
     return;
     }
     else if(debt.compareTo(BigDecimal.ZERO)!=0){
     PaymentAllocation a = new PaymentAllocation();
     a.amount = debt;
     a.debtId = ((DebtItem)debts.get(i)).id;
     payment.allocations.add(a);
     salida = salida.subtract(debt);
     }
     }
     }
       /**
     * Actualiza la tabla de deudas.
     */
    private void refreshDebtTable(){
        // The total shown is the full payment amount, not the sum of the allocations.
        totalField.setText(Util.getCifraConPuntos(payment.amount));
        // Allocations are recomputed first so column 7 below matches the current amount.
        allocateAmounts();
        
        // Each debt's "A pagar" value is the sum of all allocations that carry its id.
        for(int i=0; i<debts.size(); i++){
            DebtItem f = (DebtItem)debts.get(i);
            BigDecimal totalDebt = BigDecimal.ZERO;
            for(int j=0;j<payment.allocations.size(); j++){
                PaymentAllocation a = (PaymentAllocation)payment.allocations.get(j);
                if(a.debtId == f.id)
                    totalDebt = totalDebt.add(a.amount);
            }
            debtTableModel.set(i, 7, totalDebt);
        }
        
        // Relative widths for the eight columns built in fillDebtTable.
        int anchos[] = {9, 13, 13, 13, 13, 13, 13, 13};
        UtilI.fillTable(debtTable, anchos, debtTableModel);
    }

    /**
     * carga las deudas.
     */
    private void loadDebts(){
        try {
            // Loads every debt of the supplier, with two false flags for the service; the loop
            // below keeps only the debts of this document.
            debts = AppContext.CatalogService.getDebts(AppContext.Session, document.id, false, false);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Removing while looping forward needs i-- so the element that slides into slot i is still
        // checked.
        for(int i=0; i<debts.size(); i++){
            DebtItem f = (DebtItem)debts.get(i);
            if(f.documentId != documentId ||
                    f.documentType != documentType){
                debts.removeElementAt(i);
                i--;
            }
        }

        // When nothing of this document is left to pay, the dialog is hidden and disposed.
        if(debts.size()==0){
            setVisible(false);
            dispose();
            return;
        }
        // The comment of the previous payment is cleared before the new one starts.
        commentField.setText("");

        // The table model is rebuilt before the payment is replaced; its column 6 feeds
        // allocateAmounts.
        fillDebtTable();

        // A new Payment replaces the old one but keeps its date, or today if it had none, so
        // consecutive payments share the chosen date.
        Fecha d = payment.date;
        payment = new Payment();
        if(d==null)
            d = new Fecha();
        payment.date = d;
        dateField.setText(payment.date+"");
        // The new payment is tied to the loaded supplier before any type is chosen.
        payment.supplierId = document.id;

        // Redraws the detail and account tables and the controls for the empty payment.
        refreshPaymentDetails();
        refreshAccountTable();
        updateControls();
    }

    /**
     * Llena la tabla de deudas.
     */
    private void fillDebtTable(){
        // Column 6 ("Deuda") and column 7 ("A pagar") are read by index in allocateAmounts and
        // savePayment, so the order matters.
        String titulos[] = {"Doc.", "Número", "Fecha Emisión", "Fecha Vcto", "Monto", "Pagado", "Deuda", "A pagar"};
        debtTableModel = new Informe(titulos);

        for(int i=0; i<debts.size(); i++){
            DebtItem f = (DebtItem)debts.get(i);
            Vector fila = new Vector();

     BigDecimal pagado = f.paid;
     BigDecimal deuda = f.amount.subtract(pagado);
     // A debt paid beyond its amount shows zero pending, for example 10000 with 12000 paid gives
     // 0, so allocateAmounts skips it.
     if(deuda.compareTo(BigDecimal.ZERO)<0) deuda = BigDecimal.ZERO;

            fila.add(DocumentTypes.getAbbreviation(f.documentType));
            fila.add(Long.valueOf(f.documentId));
            fila.add(f.issueDate);
            fila.add(f.dueDate);
            fila.add(f.amount);//monto
            fila.add(pagado);
            fila.add(deuda);
            // Placeholder for "A pagar", overwritten by refreshDebtTable with the allocated sum.
            fila.add(Integer.valueOf(0));
            debtTableModel.agregarFila(fila);
        }
        
        int anchos[] = {9, 13, 13, 13, 13, 13, 13, 13};
        UtilI.fillTable(debtTable, anchos, debtTableModel);
        // Fills column 7 right away from the current payment's allocations.
        refreshDebtTable();

        repaint();
    }

    /**
     * Agrega cheque.
     * @param evt el evento que ocurrió.
     */
    private void addCheque(ActionEvent evt){
        // The pending balance of the first debt is passed to the cheque dialog as its starting
        // amount.
        BigDecimal debt = ((DebtItem)debts.get(0)).amount.subtract(((DebtItem)debts.get(0)).paid);
        // A null result means the cheque dialog was cancelled.
        PaymentDetail p = new ChequeAccountDialog(this, true, debt).getResult();
        if(p == null) return;
        payment.setCheque(p);
        refreshPaymentDetails();
        updateControls();
        commentField.requestFocus();
    }

    /**
     * actualiza la tabla de detalle de los pagos.
     */
    private void refreshPaymentDetails(){
        Informe datos;

        // All type buttons are reset to black so that only the current type is highlighted in red
        // below.
        cashButton.setForeground(new Color(0,0,0));
        chequeButton.setForeground(new Color(0,0,0));
        valeVistaButton.setForeground(new Color(0,0,0));
        depositButton.setForeground(new Color(0,0,0));
        creditCardButton.setForeground(new Color(0,0,0));
        debitCardButton.setForeground(new Color(0,0,0));
        discountButton.setForeground(new Color(0,0,0));
        transferButton.setForeground(new Color(0,0,0));
        otherButton.setForeground(new Color(0,0,0));

        if(payment.typeCode.equals("EF")){
            cashButton.setForeground(new Color(255, 40, 40));
        }else if(payment.typeCode.equals("CH")){
            chequeButton.setForeground(new Color(255,40,40));
        }else if(payment.typeCode.equals("VV")){
            valeVistaButton.setForeground(new Color(255, 40, 40));
        }else if(payment.typeCode.equals("DEF")){
            depositButton.setForeground(new Color(255, 40, 40));
        }else if(payment.typeCode.equals("DE")){
            discountButton.setForeground(new Color(255,40,40));
        }else if(payment.typeCode.equals("TC")){
            creditCardButton.setForeground(new Color(255,40,40));
        }else if(payment.typeCode.equals("TD")){
            debitCardButton.setForeground(new Color(255,40,40));
        }else if(payment.typeCode.equals("TR")){
            transferButton.setForeground(new Color(255,40, 40));
        }else if(payment.typeCode.equals("OT")){
            otherButton.setForeground(new Color(255, 40, 40));
        }
        // A fresh model is built on each call; the scroll pane is shown now and hidden again for
        // types without detail rows.
        datos = new Informe();
        detailScroll.setVisible(true);

        // Cheque detail needs the account record and its bank name; if either lookup fails the
        // error is shown and the rest of the refresh, including the debt table, is skipped.
        if(payment.typeCode.equals("CH")){
       BankAccount cueProp;
          String banco;

            ((TitledBorder)detailPanel.getBorder()).setTitle("Datos del Cheque");

            Vector fila = new Vector();

            try {
                cueProp = AppContext.DataAccess.getAccount(AppContext.Session, payment.detail.accountId);
                banco = AppContext.DataAccess.getBankName(AppContext.Session, cueProp.bankId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }

       fila.add(payment.detail.number);
       fila.add(cueProp.number);
       fila.add(banco);
       fila.add(payment.detail.date);
            datos.agregarFila(fila);
            // Only the cheque row adds a fourth column with the cheque date.
            datos.setTitulosColumnas(new String[] {"N°Cheque", "N°Cuenta", "Banco", "Fecha"});

            int anchos[] = {20, 20, 40, 20};
            UtilI.fillTable(detailTable, anchos, datos);
        }
        else if(payment.typeCode.equals("VV")){
            BankAccount cueProp;
            String banco;

            ((TitledBorder)detailPanel.getBorder()).setTitle("Datos del Vale Vista");
            
            Vector fila = new Vector();

        // Same account and bank lookup as for a cheque, with the same early return on failure.
        try {
            cueProp = AppContext.DataAccess.getAccount(AppContext.Session, payment.detail.accountId);
            banco = AppContext.DataAccess.getBankName(AppContext.Session, cueProp.bankId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        fila.add(payment.detail.number);   
        fila.add(cueProp.number);
        fila.add(banco);

            datos.agregarFila(fila);
            datos.setTitulosColumnas(new String[] {"N°Cheque", "N°Cuenta", "Banco"});

            int anchos[] = {20, 20, 60};
            UtilI.fillTable(detailTable, anchos, datos);
        }
        else if(payment.typeCode.equals("TR")){
            BankAccount cueProp;
            String banco;

            ((TitledBorder)detailPanel.getBorder()).setTitle("Datos de Transferencia");

            Vector fila = new Vector();

            // Transfer detail shows the origin account and its bank from the detail's account id.
            try {
                cueProp = AppContext.DataAccess.getAccount(AppContext.Session, payment.detail.accountId);
                banco = AppContext.DataAccess.getBankName(AppContext.Session, cueProp.bankId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }

            fila.add(payment.detail.number);
            fila.add(cueProp.number);
            fila.add(banco);

            datos.agregarFila(fila);
            datos.setTitulosColumnas(new String[] {"N°Transferencia", "N°Cuenta Origen", "Banco"});

            int anchos[] = {30, 30, 40};
            UtilI.fillTable(detailTable, anchos, datos);
        }
        else if(payment.typeCode.equals("TD")){
            BankAccount cueProp;
            String banco;

            ((TitledBorder)detailPanel.getBorder()).setTitle("Datos de Tarjeta de Débito");

            Vector fila = new Vector();

            // Debit card detail uses the same account lookup, with the operation number in the
            // first column.
            try {
                cueProp = AppContext.DataAccess.getAccount(AppContext.Session, payment.detail.accountId);
                banco = AppContext.DataAccess.getBankName(AppContext.Session, cueProp.bankId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }

            fila.add(payment.detail.number);
            fila.add(cueProp.number);
            fila.add(banco);

            datos.agregarFila(fila);
            datos.setTitulosColumnas(new String[] {"N°Oper.", "N°Cuenta Origen", "Banco"});

            int anchos[] = {30, 30, 40};
            UtilI.fillTable(detailTable, anchos, datos);
        }
        else if(payment.typeCode.equals("DE")){
            Vector fila = new Vector();
            // A non-zero creditNoteId means the discount is backed by a credit note, whose data is
            // fetched and shown; otherwise a single "No hay" row is shown.
            if(payment.creditNoteId!=0){
                UtilI.setBorderTitle(detailPanel, "Datos de la Nota de Crédito");
                CreditNote n;
                try {
                    n = AppContext.DataAccess.getCreditNote(AppContext.Session, payment.creditNoteId);
                } catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
                fila.add(DocumentTypes.getName(n.documentType));
                fila.add(n.issueDate);
                fila.add(Long.valueOf(n.number));
                fila.add(n.amount);
                datos.agregarFila(fila);
                datos.setTitulosColumnas(new String[]{"Tipo Doc.", "Fecha Emisión", "Número N.Crédito", "Monto N.Crédito"});
                // Columns 2 and 3 are passed to formatearCifras; the others keep their raw values.
                datos.formatearCifras(new int[]{2, 3});
                int anchos[] = {30, 24, 23, 23};
                UtilI.fillTable(detailTable, anchos, datos);
            }
            else{
                UtilI.setBorderTitle(detailPanel, "Datos del Descuento");
                fila.add("No hay");
                datos.agregarFila(fila);
                datos.setTitulosColumnas(new String[]{"Nota de Crédito"});
                int anchos[] = {100};
                UtilI.fillTable(detailTable, anchos, datos);
            }
        }
        else{
            ((TitledBorder)detailPanel.getBorder()).setTitle("");
            detailScroll.setVisible(false);
        }
        // Runs last so the total field and the "A pagar" column reflect the amount of the payment
        // just shown.
        refreshDebtTable();
        repaint();
    }

    /**
     * devuelve el pago guardado.
     * @return el pago que se guardó.
     */
    public Payment getSavedPayment(){
        // Null until a save succeeds; after several saves it returns the latest one.
        return savedPayment;
    }

    /**
     * Cierra la ventana.
     * @param evt el evento que ocurrió.
     */
    private void close(WindowEvent evt){
        // Hides and then disposes the dialog; the window listener and DISPOSE_ON_CLOSE both lead
        // here on close.
        setVisible(false);
        dispose();
    }

    /**
     * actualiza los controles luego de soltar una tecla en la tabla de deudas.
     * @param evt el evento que ocurrió.
     */
    private void updateAfterKey(KeyEvent evt){
        // A key released on the debt table changes no data, only the enabled state of the
        // controls.
        updateControls();
    }

    /**
     * agrega cuenta de banco.
     * @param evt el evento que ocurrió.
     */
    private void addBankAccount(ActionEvent evt){
        AccountSelectDialog dialogo = null;
        // The account filter follows what the payment type allows: bank and cash gives all
        // accounts, bank only gives bank accounts, cash only gives cash accounts, and neither
        // opens no dialog.
        if(payment.allowsBank()){
            if(payment.allowsCaja()) dialogo = new AccountSelectDialog(this, true, BankAccount.FILTER_ALL);
            else dialogo = new AccountSelectDialog(this, true, BankAccount.FILTER_BANK);
        }
        else if(payment.allowsCaja())
            dialogo = new AccountSelectDialog(this, true, BankAccount.FILTER_CASH);
        else return;

        // A null result means no account was picked.
        if(dialogo.getResult()==null) return;
        BankAccount p = (BankAccount)dialogo.getResult();
        
        // The suggested amount is the full payment, with as many decimals as the picked account's
        // currency takes. A null answer means cancelled.
        BigDecimal monto = UtilI.askDecimal(this, "Monto?", payment.amount, 0L, false, p.decimals);
        if(monto==null) return;

        // Entering exactly the full amount replaces every earlier account row; for an amount of
        // 50000, entering 50000 leaves one row, while entering 20000 is added beside the existing
        // rows.
        if(monto.compareTo(payment.amount)==0) payment.clearAccountPayments();

        // The new row links the picked account id to the entered amount.
        AccountPayment d = new AccountPayment();
        d.accountId = p.id;
        d.amount = monto;
        payment.accountPayments.add(d);

        refreshAccountTable();
        updateControls();
    }

    
    /**
     * Agrega transferencia.
     * @param evt el evento que ocurrió.
     */
    private void addTransfer(ActionEvent evt){
        // A null result means the transfer dialog was cancelled.
        TransferDialog2 dialogo = new TransferDialog2(this, true);
        if(dialogo.getResult()==null) return;

        payment.setTransfer(dialogo.getResult());
        refreshPaymentDetails();
        updateControls();
        commentField.requestFocus();
    }

    /**
     * agrega depósito.
     * @param evt el evento que ocurrió.
     */
    private void addDeposit(ActionEvent evt){
        // Unlike cash, the deposit dialog opens with no suggested amount.
        AmountInputDialog dialogo = new AmountInputDialog(this);
        if(dialogo.getMonto()==null) return;

        payment.setDeposit(dialogo.getMonto());
        // As with cash, a configured default account receives a row for the whole deposited
        // amount.
        if(settings.defaultAccount!=null){
            AccountPayment p = new AccountPayment();
            p.accountId = settings.defaultAccount.id;
            p.amount = payment.amount;
            payment.accountPayments.add(p);
        }
        refreshPaymentDetails();
        refreshAccountTable();
        updateControls();
        commentField.requestFocus();
    }

    
    /**
     * agrega tarjeta de crédito.
     * @param evt el evento que ocurrió.
     */
    private void addCreditCard(ActionEvent evt){
        // A credit card payment records only the entered amount; null means cancelled.
        AmountDialog dialogo = new AmountDialog(this, true);
        if(dialogo.getAmount()==null) return;

        payment.setCard(dialogo.getAmount());
        refreshPaymentDetails();
        updateControls();
        commentField.requestFocus();
    }

    /**
     * agrega tarjeta de débito.
     * @param evt el evento que ocurrió.
     */
    private void addDebitCard(ActionEvent evt){
        // The debit dialog returns the detail with the source account; null means cancelled.
        DebitSourceDialog dialogo = new DebitSourceDialog(this);
        if(dialogo.getResult()==null) return;

        // Stored through setCard, the same method used for credit card amounts.
        payment.setCard(dialogo.getResult());
        refreshPaymentDetails();
        updateControls();
        commentField.requestFocus();
    }

    /**
     * refresca la tabla de cuentas de bancos.
     */
    private void refreshAccountTable(){
        // The table is rebuilt from scratch in list order, which removeSelectedAccount relies on
        // to map rows to account payments.
        String titulos[] = {"Banco cuenta", "Número cuenta", "Monto"};
        String nombre;
        BankAccount c;
        Informe model = new Informe(titulos);
        // Only column 2, the amount, is passed to formatearCifras.
        model.formatearCifras(new int[]{2});
        for(int i=0; i<payment.accountPayments.size(); i++){
            AccountPayment p = (AccountPayment)payment.accountPayments.get(i);
            nombre = "";
            try {
                c = AppContext.DataAccess.getAccount(AppContext.Session, p.accountId);
                // The bank name is looked up only for accounts with a non-zero bank id; other
                // accounts keep an empty name.
                if(c.bankId!=0)
                    nombre = AppContext.DataAccess.getBankName(AppContext.Session, c.bankId);
            } catch (Exception ex) {
                // On a lookup error the message is shown and the table keeps its previous
                // contents.
                UtilI.showError(this, ex);
                return;
            }
            Vector fila = new Vector();
            // Kind 1 is shown as "CAJA" and kind 2 as "CAJA CHICA", with "n/a" in place of a
            // number; any other kind shows the bank name and the account number.
            if(c.kind==1){
                fila.add("CAJA");
                fila.add("n/a");
            }
            else if(c.kind==2){
                fila.add("CAJA CHICA");
                fila.add("n/a");
            }
            else{
                fila.add(nombre);
                fila.add(c.number);
            }
            fila.add(p.amount);
            model.agregarFila(fila);
        }
        // Relative widths for the bank, number and amount columns.
        int anchos[] = {35, 35, 30};
        UtilI.fillTable(accountTable, anchos, model);
    }
}
