/*
 * Records one client payment against a single pending document, picked by its number and document
 * kind. The constructors store that pair, and initialize builds the form, loads the client and
 * settings, and calls loadPendingDocs. loadPendingDocs queries the client's debts, keeps only the
 * matching row, and starts a fresh Payment that keeps the chosen date. Each payment-type button
 * opens a modal sub-dialog and stores its result in the shared payment. It then calls
 * updateDetailPanel, which ends in refreshTotals and allocatePayment, and refreshState. save
 * validates and sends the payment to CatalogService, then reloads the debts, and the dialog closes
 * once nothing is left to pay.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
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

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.AccountAllocation;
import facturacion.ent.AccountPayment;
import facturacion.ent.BankAccount;
import facturacion.ent.Client;
import facturacion.ent.ClientSettings;
import facturacion.ent.CreditNote;
import facturacion.ent.DebtInfo;
import facturacion.ent.DebtItem;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Payment;
import facturacion.ent.PaymentAllocation;
import facturacion.ent.PaymentDetail;
import reutil.Fecha;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Registra el pago de un cliente sobre un solo documento.
 */
public class PaymentDialog3 extends javax.swing.JDialog implements ActionListener, KeyListener, MouseListener, WindowListener  {

    /**etapa del formulario: 1 inicial, 2 una vez cargados los documentos por pagar.*/
    private int stage=1;

    /**el cliente del documento.*/
    private Client document;
    /**el id del documento a pagar. */
    private long sourceId=-1;
    /**el tipo del documento a pagar. */
    private int sourceKind=-1;

    /**
     * Holds DebtItem entries; after loadPendingDocs only rows whose number equals sourceId and
     * whose kind equals sourceKind remain, and several methods read index 0 as the document being
     * paid, so they assume the vector is not empty.
     */
    private Vector pendingDocs=new Vector();

    /**El pago que se va a registrar. Se crea uno nuevo al registrar un pago.*/
    private Payment payment=new Payment();
    /**El último pago que fue registrado a través de este formulario.*/
    private Payment savedPayment=null;

    /**Información de los documentos con deuda pendiente
     */
    private Informe debtModel=new Informe();

    /**información sobre el detalle de una modalidad de pago (cheque, transferencia, etc.)*/
    private Informe detailModel;

    /**en true si ya se guardó el pago*/
    private boolean saved=false;
    /**
     * Loaded in initialize from DocumentTypes.settings; refreshState and save read its
     * printPayments flag to decide whether printing is offered.
     */
    private ClientSettings settings=null;

    /**contiene el resultado de la última consulta de documentos
     * por cobrar.
     */
    private DebtInfo documentQuery;

    /**
     * One button per payment type plus date, save, print, add-destination and view-client buttons;
     * all are routed through actionPerformed by comparing the event source.
     */
    private JButton addButton;
    private JButton chequeButton;
    private JButton depositButton;
    private JButton discountButton;
    private JButton cashButton;
    private JButton dateButton;
    private JButton saveButton;
    private JButton printButton;
    private JButton otherButton;
    private JButton creditCardButton;
    private JButton debitCardButton;
    private JButton transferButton;
    private JButton valeVistaButton;
    private JButton viewDataButton;
    private ButtonGroup paymentTypeGroup;

    /**
     * Labels and panels are laid out once in buildLayout; only savedIdLabel, detailPanel's title
     * and destinationSection's visibility change afterwards.
     */
    private JLabel clientLabel;
    private JLabel commentLabel;
    private JLabel destinationLabel;
    private JLabel paymentTypeLabel;
    private JLabel saveLabel;
    private JLabel documentLabel;
    private JLabel totalLabel;
    private JLabel dollarLabel;
    private JPanel mainPanel;
    private JPanel paymentTypePanel;
    private JPanel destinationPanel;
    private JPanel buttonPanel;
    private JPanel addPanel;
    private JScrollPane destinationScroll;
    /**label que indica que fecha de recibo se debe indicar*/
    private JLabel dateLabel;
    /**
     * Shows the id of the last saved payment; refreshState shows it only while saved is true and
     * the current payment has no type chosen yet.
     */
    private JLabel savedIdLabel;
    /**
     * Wraps the destination-account table and its add button; shown only when accounts are enabled
     * and the current payment type allows destination accounts.
     */
    private JPanel destinationSection;

    /**
     * detailPanel's border is created as a TitledBorder in buildLayout, which updateDetailPanel
     * relies on when it casts the border for card payments.
     */
    private JPanel detailPanel;
    private JScrollPane documentScroll;
    private JScrollPane detailScroll;
    /**
     * Double-clicking this table reopens the sub-dialog of the current payment type so its data
     * can be corrected.
     */
    private JTable detailTable;
    /**
     * Shows the single pending document with its amount, paid, debt and the part of the current
     * payment assigned to it.
     */
    private JTable documentTable;
    /**
     * Rows follow the order of payment.destinations, so a selected row index doubles as an index
     * into that list for deletion.
     */
    private JTable destinationTable;
    private JTextField commentField;
    private JTextField dateField;
    /**
     * Read-only; refreshTotals writes the payment amount here.
     */
    private JTextField totalField;
    private JTextField clientField;

    /** Constructs a new dialog. */
    public PaymentDialog3( JFrame parent, boolean modal, long sourceId, int sourceKind, int idClient, String paymentType) {
        // The document number and kind are stored before initialize runs because loadPendingDocs
        // filters the debts with them; if initialize fails the dialog is disposed without ever
        // being shown.
        super( parent,modal);
        this.sourceId=sourceId;
        this.sourceKind=sourceKind;
        if(!initialize(idClient,paymentType)){
            dispose();
            return;
        }
        UtilI.showWindow(this);
    }

    /** Constructs a new dialog. */
    public PaymentDialog3( JDialog parent, boolean modal, long sourceId, int sourceKind, int idClient, String paymentType) {
        // Same as the frame-parented constructor, but owned by another dialog.
        super( parent,modal);
        this.sourceId=sourceId;
        this.sourceKind=sourceKind;
        if(!initialize(idClient,paymentType)){
            dispose();
            return;
        }

        UtilI.showWindow(this);
    }

    /** carga la información inicial: el cliente del documento y, si se indicó un medio de pago
     * específico (cheque, etc.), abre su cuadro
     */
    private boolean initialize(int idClient, String paymentType) {
        // The components must exist before anything below touches them.
        buildLayout();
        // Deposit and transfer are hidden as a pair when bank payments are turned off globally.
        if( AppContext.hideBankPayments ){
            depositButton.setVisible(false);
            transferButton.setVisible(false);
        }

        destinationSection.setVisible( AppContext.accountsEnabled );
        // se indica la fecha hoy
        payment.date=new Fecha();
        // Today's date is the default receipt date; loadPendingDocs carries it over into each new
        // Payment.
        dateField.setText(""+payment.date);

        // se carga el cliente del documento actual
        try{
            // Any failure loading the client or document types shows the error and returns false,
            // so the constructor disposes the dialog.
            document=AppContext.DataAccess.getClient(AppContext.Session,idClient);
            DocumentTypes.load();
            settings=DocumentTypes.settings;
        }catch(Exception ex){
            UtilI.showError(this,ex);
            return false;
        }
        // The client name fills the read-only client field.
        clientField.setText(document.name);

        // se cargan los documentos por pagar
        loadPendingDocs();
        // This also catches a failed debt query, since pendingDocs then keeps its initial empty
        // vector.
        if(pendingDocs.size()==0){
            UtilI.showMessage(this,"El documento ya está pagado.");
            return false;
        }
        // Stage 2 lets refreshState enable the view-data button.
        stage=2;

        refreshState();
        // si se indicó un tipo de pago específico abre su cuadro
        if(paymentType!=null){
            // Codes CH, TC and TD open the cheque, credit-card or debit-card dialog right away;
            // any other code is ignored and the user picks a type by hand.
            if(paymentType.equals("CH"))
                chequePayment(null);
            else if(paymentType.equals("TC"))
                creditCardPayment(null);
            else if(paymentType.equals("TD"))
                debitCardPayment(null);
        }

        // Only a loaded client with a pending document reaches this point.
        return true;
    }

    /**actualiza el estado de los controles con habilitado o visible según corresponda*/
    private void refreshState(){
        // After a save, loadPendingDocs replaces the payment, so the label shows while the user
        // has not yet started another payment.
        savedIdLabel.setVisible(saved && payment.type.length()==0);
        // el botón ver datos está desactivado a menos que stage=2
        viewDataButton.setEnabled(stage==2);
        // botón guardar según si total a pagar es distinto de cero
        saveButton.setEnabled(payment.amount.compareTo(BigDecimal.ZERO)!=0);
        // With printing enabled, save and print take turns: print appears only once the saved
        // label is visible and save is disabled, and save is hidden while print shows.
        if( settings.printPayments ){
            // botón imprimir solo tras guardar y con guardar deshabilitado
            printButton.setVisible(savedIdLabel.isVisible() && !saveButton.isEnabled());
            // botón guardar solo si no hay imprimir visible
            saveButton.setVisible(!printButton.isVisible());
        }else
            printButton.setVisible(false);

        // Editing the comment needs a pending document and a chosen payment type;
        // commentFieldAction checks this before saving on Enter. Once the permission check below
        // disables the other-payment button, nothing here enables it again.
        commentField.setEditable( pendingDocs.size()!=0 && payment.type.length()!=0 );
        // destinos de la cuenta solo si están activados y el tipo de pago va a cuentas
        destinationSection.setVisible( AppContext.accountsEnabled && payment.allowsDestinationAccounts() );
        // botón: si no tiene el permiso lo desactiva
        if( !Permiso.ok(226) )
            otherButton.setEnabled(false);
    }

    /** Construye los componentes del formulario.
     */
    private void buildLayout() {
        // Every component is instantiated before any layout or listener work below.
        paymentTypeGroup = new ButtonGroup();
        mainPanel = new JPanel();
        documentScroll = new JScrollPane();
        documentTable = new JTable();
        documentLabel = new JLabel();
        commentLabel = new JLabel();
        totalField = new JTextField();
        dateLabel = new JLabel();
        dateField = new JTextField();
        dateButton = new JButton();
        detailPanel = new JPanel();
        detailScroll = new JScrollPane();
        detailTable = new JTable();
        paymentTypeLabel = new JLabel();
        commentField = new JTextField();
        saveLabel = new JLabel();
        totalLabel = new JLabel();
        dollarLabel = new JLabel();
        clientLabel = new JLabel();
        clientField = new JTextField();
        viewDataButton = new JButton();
        paymentTypePanel = new JPanel();
        cashButton = new JButton();
        chequeButton = new JButton();
        valeVistaButton = new JButton();
        creditCardButton = new JButton();
        debitCardButton = new JButton();
        transferButton = new JButton();
        depositButton = new JButton();
        discountButton = new JButton();
        otherButton = new JButton();
        destinationSection = new JPanel();
        destinationPanel = new JPanel();
        destinationScroll = new JScrollPane();
        destinationTable = new JTable();
        addPanel = new JPanel();
        addButton = new JButton();
        destinationLabel = new JLabel();
        savedIdLabel = new JLabel();
        buttonPanel = new JPanel();
        saveButton = new JButton();
        printButton = new JButton();

        // Closing disposes the dialog; windowClosing also routes through closeDialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Registro de Pago sobre Documento");
        addWindowListener(this);
        // AbsoluteLayout places every component at fixed pixel coordinates, so moving or resizing
        // one means editing its constraints by hand.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        documentScroll.setViewportView(documentTable);

        // The document table is only 60 pixels high, enough for the single document row this
        // dialog keeps.
        mainPanel.add(documentScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, 710, 60));

        documentLabel.setText("DOCUMENTO A PAGAR :");
        mainPanel.add(documentLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        commentLabel.setForeground(new java.awt.Color(25, 25, 255));
        commentLabel.setText("3.- COMENTARIO");
        mainPanel.add(commentLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 234, -1, -1));

        totalField.setEditable(false);
        totalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        mainPanel.add(totalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(549, 351, 99, -1));

        dateLabel.setForeground(new java.awt.Color(0, 0, 250));
        dateLabel.setText("1.- INDIQUE FECHA DE RECIBO");
        mainPanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 153, -1, -1));

        dateField.setEditable(false);
        mainPanel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 153, 90, -1));

        dateButton.setText("...");
        dateButton.addActionListener(this);

        mainPanel.add(dateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 153, -1, -1));

        // This titled border is later retitled per payment type, either through
        // UtilI.setBorderTitle or by casting it to TitledBorder.
        detailPanel.setBorder(BorderFactory.createTitledBorder(null, "Datos del...", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        detailPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        detailTable.setToolTipText("puede hacer doble click para corregir dato.");
        // The dialog itself listens for mouse clicks; mouseClicked forwards only detail-table
        // clicks.
        detailTable.addMouseListener(this);

        detailScroll.setViewportView(detailTable);

        detailPanel.add(detailScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 20, 690, 50));

        mainPanel.add(detailPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 260, 710, 80));

        paymentTypeLabel.setForeground(new java.awt.Color(0, 0, 255));
        paymentTypeLabel.setText("2.- ¿TIPO DE PAGO?");
        mainPanel.add(paymentTypeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 189, -1, -1));

        commentField.setEditable(false);
        // Pressing Enter in the comment field fires an action event that ends in save.
        commentField.addActionListener(this);

        mainPanel.add(commentField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 234, 580, -1));

        saveLabel.setForeground(new java.awt.Color(0, 0, 255));
        saveLabel.setText("Y GUARDAR");
        mainPanel.add(saveLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(351, 351, -1, -1));

        totalLabel.setText("-> Total a Pagar :");
        mainPanel.add(totalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(430, 350, -1, -1));

        dollarLabel.setText("$");
        mainPanel.add(dollarLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(540, 350, -1, -1));

        clientLabel.setText("CLIENTE :");
        mainPanel.add(clientLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        clientField.setEditable(false);
        mainPanel.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 306, -1));

        viewDataButton.setText("ver datos");
        viewDataButton.addActionListener(this);

        mainPanel.add(viewDataButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 36, -1, -1));

        paymentTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));

        // Button labels are the user-visible payment types; updateDetailPanel highlights the one
        // matching payment.type.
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

        mainPanel.add(paymentTypePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(150, 176, 576, 54));

        destinationSection.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        destinationPanel.setLayout(new BorderLayout());

        // Placeholder model; refreshDestinationTable replaces it with the real destination rows.
        destinationTable.setModel(new DefaultTableModel(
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
        // Key presses here reach destinationKeyPressed, which removes the selected destination on
        // Delete.
        destinationTable.addKeyListener(this);

        destinationScroll.setViewportView(destinationTable);

        destinationPanel.add(destinationScroll, "Center");

        addPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        addButton.setText("Agregar...");
        addButton.addActionListener(this);

        addPanel.add(addButton);

        destinationPanel.add(addPanel, "South");

        destinationSection.add(destinationPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 27, 300, 80));

        destinationLabel.setForeground(new java.awt.Color(0, 0, 255));
        destinationLabel.setText("4.- ¿CUENTA DE DESTINO?");
        destinationSection.add(destinationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, -1, -1));

        // This section overlaps the lower left of mainPanel; refreshState toggles its visibility.
        mainPanel.add(destinationSection, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 342, 324, 117));

        // Placeholder text, overwritten with the real id when a payment is saved.
        savedIdLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        savedIdLabel.setForeground(new java.awt.Color(0, 199, 0));
        savedIdLabel.setText("Guardado con ID ..");
        mainPanel.add(savedIdLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(549, 387, -1, -1));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);

        buttonPanel.add(saveButton);

        printButton.setText("Imprimir");
        printButton.addActionListener(this);

        buttonPanel.add(printButton);

        // Save and print share this panel, and refreshState shows only one of them when printing
        // is enabled.
        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(648, 351, 207, 27));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 756, 459));

        // pack sizes the dialog from the absolute constraints of mainPanel.
        pack();
    }

    /** despacha los eventos de botones y del campo de comentario.
     */
    public void actionPerformed(ActionEvent evt) {
        // Dispatches by event-source identity; sources not listed are ignored.
        if(evt.getSource()==saveButton){
            saveAction(evt);
        }else if(evt.getSource()==dateButton){
            chooseDate(evt);
        }else if(evt.getSource()==commentField){
            commentFieldAction(evt);
        }else if(evt.getSource()==viewDataButton){
            showClientData(evt);
        }else if(evt.getSource()==cashButton){
            cashPayment(evt);
        }else if(evt.getSource()==chequeButton){
            chequePayment(evt);
        }else if(evt.getSource()==valeVistaButton){
            valeVistaPayment(evt);
        }else if(evt.getSource()==creditCardButton){
            creditCardPayment(evt);
        }else if(evt.getSource()==debitCardButton){
            debitCardPayment(evt);
        }else if(evt.getSource()==transferButton){
            transferPayment(evt);
        }else if(evt.getSource()==depositButton){
            depositPayment(evt);
        }else if(evt.getSource()==discountButton){
            discountPayment(evt);
        }else if(evt.getSource()==otherButton){
            otherPayment(evt);
        }else if(evt.getSource()==addButton){
            addDestination(evt);
        }else if(evt.getSource()==printButton){
            printPayment(evt);
        }
    }

    /** recibe las teclas pulsadas en la tabla de destinos
     */
    public void keyPressed(KeyEvent evt) {
        // Only the destination table registers this listener, but the source is checked anyway.
        if(evt.getSource()==destinationTable)
            destinationKeyPressed(evt);
    }

    public void keyReleased(KeyEvent evt) {     }

    public void keyTyped(KeyEvent evt) {    }

    /** reacciona a los clicks en la tabla de detalle del pago.
     */
    public void mouseClicked(MouseEvent evt) {
        // Only detail-table clicks matter; single clicks are filtered out further on.
        if( evt.getSource() == detailTable )
            detailTableClicked(evt);
    }

    public void mouseEntered(MouseEvent evt) { }

    public void mouseExited(MouseEvent evt) {   }

    public void mousePressed(MouseEvent evt) {    }

    public void mouseReleased(MouseEvent evt) {    }

    public void windowActivated(WindowEvent evt) { }

    public void windowClosed(WindowEvent evt) { }

    public void windowClosing(WindowEvent evt) {
        // The same close path runs as for DISPOSE_ON_CLOSE, hiding and disposing the dialog.
        if( evt.getSource() == this )
            closeDialog(evt);
    }

    public void windowDeactivated(WindowEvent evt) { }

    public void windowDeiconified(WindowEvent evt) {  }

    public void windowIconified(WindowEvent evt) {  }

    public void windowOpened(WindowEvent evt) {  }

    /**muestra los datos del cliente*/
    private void showClientData(ActionEvent evt) {
        // Opens the client's record non-modally so this dialog stays usable; the returned dialog
        // is not kept.
        ClientDialog clientDialog = new ClientDialog(this,false, document.id,false);
    }

    /** procesa doble click en la tabla de detalle de pago. muestra los datos del tipo de pago para poder corregirlos.
     */
    private void detailTableClicked(MouseEvent evt) {
        // Only double clicks reopen the detail dialog.
        if( evt.getClickCount()!=2 ) return;

        // Each branch reopens the sub-dialog prefilled with the current detail; a null result
        // means cancel and leaves the payment unchanged. Types with no branch, such as cash or
        // other, just refresh the view.
        if(payment.type.equals("CH")){
            ChequeDialog chequeDialog = new ChequeDialog(this,true,payment.detail,false);
            if(chequeDialog.getCheque()==null) return;
            payment.setCheque(chequeDialog.getCheque());
        }else if(payment.type.equals("VV")){
            BankDraftDialog draftDialog = new BankDraftDialog(this,true,payment.detail,false);
            if(draftDialog.getResult()==null) return;
            payment.setBankDraft(draftDialog.getResult());
        }else if(payment.type.equals("TR")){
            TransferDialog transferDialog = new TransferDialog(this,true,payment.detail,false);
            if(transferDialog.getResult()==null) return;
            payment.setTransfer(transferDialog.getResult());
        }else if(payment.type.equals("DEF")){
            DepositDialog depositDialog = new DepositDialog(this,true,payment.detail,false);
            if(depositDialog.getResult()==null) return;
            payment.setDeposit(depositDialog.getResult());
        }else if(payment.type.equals("TC")){
            CardPaymentDialog cardPaymentDialog = new CardPaymentDialog(this,true,payment.detail,false);
            if(cardPaymentDialog.getPayment()==null) return;
            payment.setCreditCard(cardPaymentDialog.getPayment());
        }else if(payment.type.equals("TD")){
            DebitPaymentDialog debitPaymentDialog = new DebitPaymentDialog(this,true,payment.detail,false);
            if(debitPaymentDialog.getResult()==null) return;
            payment.setDebitCard(debitPaymentDialog.getResult());
        }else if(payment.type.equals("DE")){
            // The discount dialog receives the whole payment rather than its detail, unlike the
            // other branches.
            DiscountDialog discountDialog = new DiscountDialog(this,true,payment,3);
            if(discountDialog.getDocumento()==null) return;
            payment.setDiscount(discountDialog.getDocumento());
        }
        // The detail, the totals and the allocation are redrawn after any accepted correction.
        updateDetailPanel();
        refreshState();
        commentField.requestFocus();
    }

    /**
     * Enter in the comment field saves only once the field is editable, meaning a payment type has
     * been chosen.
     */
    private void commentFieldAction(ActionEvent evt) {
        if(commentField.isEditable())
            save();
    }

    /** recibe el pago por OTRO tipo */
    private void otherPayment(ActionEvent evt) {
        // Suggested amount is total minus paid of the document, e.g. 100000 minus 30000 gives
        // 70000; unlike the Deuda column built in reloadDebts, this difference is not floored at
        // zero.
        BigDecimal saldo=( (DebtItem)pendingDocs.get(0) ).total.subtract( ( (DebtItem)pendingDocs.get(0) ).paid );
        AmountInputDialog amountDialog=new AmountInputDialog(this,true,saldo);
        // A null amount means the user cancelled.
        if(amountDialog.getMonto()==null) return;
        payment.setOther(amountDialog.getMonto());
        updateDetailPanel();
        refreshState();
        commentField.requestFocus();
    }

    /** recibe el pago por vale vista
     */
    private void valeVistaPayment(ActionEvent evt) {
        // The vale vista dialog gets no suggested amount, unlike cash, cheque and card payments.
        BankDraftDialog draftDialog = new BankDraftDialog(this,true);
        PaymentDetail result = draftDialog.getResult();
        // Cancelling leaves the previous payment type in place.
        if(result==null) return;
        payment.setBankDraft(result);
        updateDetailPanel();
        refreshState();
        commentField.requestFocus();
    }

    /** recibe el pago por descuento o nota de crédito. */
    private void discountPayment(ActionEvent evt) {
        // The dialog is given the current payment and returns another Payment whose data is copied
        // in through setDiscount.
        DiscountDialog discountDialog = new DiscountDialog(this,true,payment,3);
        if(discountDialog.getDocumento()==null) return;
        Payment discountPayment=discountDialog.getDocumento();
        payment.setDiscount(discountPayment);
        updateDetailPanel();
        // Destinations are redrawn after a discount, as after cash, so the table matches
        // payment.destinations.
        refreshDestinationTable();
        refreshState();
        commentField.requestFocus();
    }

    /** muestra el cuadro donde se puede cambiar la fecha de recibo del pago.
     */
    private void chooseDate(ActionEvent evt) {
        // The date dialog starts from the payment's current date; null means cancel.
        reutil.VObtFecha dateDialog = new reutil.VObtFecha(this,true,"Ingrese la fecha",payment.date);
        if(dateDialog.get()==null) return;
        payment.date=dateDialog.get();
        // save later parses dateField back into payment.date, so the field and the payment must
        // stay in step.
        dateField.setText(""+payment.date);
    }

    /** guarda el registro del pago.
     */
    private void saveAction(ActionEvent evt) {
        // guarda el pago
        save();
   }

    /**
     * Shared by the save button and Enter in the comment field.
     */
    private void save(){
        // The enabled check blocks Enter from saving a payment that refreshState has disabled for
        // a zero amount.
        if(!saveButton.isEnabled()) return;
        // Pending cell edits are committed first so the values read below are current.
        UtilI.commitEdits(this);

        // verifica si el tipo de pago requiere un comentario
        if(commentField.getText().length()==0 && payment.requiresComment() ){
            // Focus returns to the comment field so the user can type the required comment.
            UtilI.showMessage(this,"Para el tipo de pago indicado, debe indicar un comentario para especificar mejor.");
            commentField.requestFocus();
            return;
        }

        // Total debt is the sum of column 6, which reloadDebts floors at zero per document.
        BigDecimal totalDeuda=BigDecimal.ZERO;
        for(int i=0;i<pendingDocs.size();i++)
            totalDeuda=totalDeuda.add( debtModel.getBigDecimal(i,6));
        // Overpaying needs confirmation; the excess goes to the debt id the server returns. For a
        // 120000 payment against 100000 of debt, allocatePayment assigns 100000 and the extra
        // allocation adds 20000.
        if(payment.amount.compareTo(totalDeuda)>0){
            if(!UtilI.confirm(this,"Está intentando pagar MÁS ($"+Util.getCifraConPuntos(payment.amount)+") que el total de la deuda ($"+Util.getCifraConPuntos(totalDeuda)+").\n"+
                     "FÍJESE BIEN.\nDesea guardar el pago así nomás de todas maneras?") )
                return;
            // el excedente se asigna al documento que indique el servidor
            PaymentAllocation allocation=new PaymentAllocation();
            allocation.amount=payment.amount.subtract(totalDeuda);
            try{
                // The server lookup comes before allocatePayment, so a failed lookup returns with
                // the allocations untouched.
                allocation.debtId=AppContext.CatalogService.getFirstDebtId(AppContext.Session,document.id);
            }catch(Exception ex){
                UtilI.showError(this,ex);
                return;
            }
            // allocatePayment clears the allocation list, so it must run before the excess is
            // added or the excess would be lost.
            allocatePayment();
            payment.allocations.add(allocation);
        }

        // The date is re-read from the field text and the comment is taken as typed, possibly
        // empty.
        payment.date=new Fecha(dateField.getText());
        payment.comment=commentField.getText();

        // si el pago va completo a cuentas, a menos que sea en efectivo, se asigna a la cuenta del detalle
        if( payment.hasSingleAccount() && !payment.type.equals("EF") ){
            payment.destinations.clear();
            AccountAllocation dest=new AccountAllocation();
            dest.accountId=payment.detail.accountId;
            dest.amount=payment.amount;
            dest.kind=1;
            payment.destinations.add(dest);
        }
        // el total del pago debe coincidir con el asignado a destinos
        BigDecimal destino=payment.getAccountsTotal();
        if(destino.compareTo(payment.amount)>0){
            UtilI.showWarning(this,"El monto enviado a cuentas es MAYOR al monto del pago.");
            return;
        }else if(destino.compareTo(BigDecimal.ZERO)>0 && destino.compareTo(payment.amount)<0)
            if(!UtilI.confirm(this, "El monto enviado a cuentas es MENOR al monto del pago.\nDesea aún así guardar?"))
                return;

        // se paga sobre el primer documento mostrado
        try{
            // The payment is saved under the kind of the single pending document, and the id the
            // server returns is stored on it.
            payment.id=AppContext.CatalogService.savePayment(AppContext.Session,payment,((DebtItem)pendingDocs.get(0)).kind);
        }catch(Exception ex){
            UtilI.showError(this,ex);
            return;
        }
        // savedPayment keeps this object even after loadPendingDocs swaps in a fresh payment, so
        // printing later uses the saved data.
        savedPayment=payment;
        // The id shows in the green label, formatted by Util.getCifraConPuntos.
        savedIdLabel.setText("Guardado con ID "+Util.getCifraConPuntos((long)payment.id));
        saved=true;
        // si desde settings está puesto imprimir pago, pregunta e imprime
        if(settings.printPayments && UtilI.confirm(this,"El pago está guardado. Desea imprimirlo?") ){
            PaymentPrinter pp=new PaymentPrinter(this,null);
            pp.setPayment(payment);
            pp.printPayment();
        }

        // recarga los documentos pendientes
        loadPendingDocs();
    }

    /** recibe el pago en efectivo, con el saldo adeudado como monto sugerido */
    private void cashPayment(ActionEvent evt) {
        // The suggested cash amount is the document's remaining balance, total minus paid.
        BigDecimal saldo=( (DebtItem)pendingDocs.get(0)).total.subtract( ( (DebtItem)pendingDocs.get(0) ).paid );
        AmountInputDialog amountDialog=new AmountInputDialog(this,true,saldo);
        if(amountDialog.getMonto()==null) return;
        // A null amount cancels before the payment is touched.
        payment.setCash(amountDialog.getMonto());
        // limpia todo envío a cuentas
        payment.destinations.clear();
        // The destination table is redrawn empty after the clear; save also skips the
        // single-account rule for cash (EF).
        updateDetailPanel();
        refreshDestinationTable();
        refreshState();
        commentField.requestFocus();
    }

    /** De acuerdo con el total del pago, define a qué documentos asignarlo según su deuda.
     */
    private void allocatePayment() {
        // Clearing first makes the method safe to call repeatedly, as refreshTotals does on every
        // detail update.
        payment.allocations.clear();
        // A zero amount leaves no allocations.
        if(payment.amount.compareTo(BigDecimal.ZERO)==0)
            return;

        // Fills debts greedily in list order: a 70000 payment over debts 50000 and 40000 yields
        // 50000 and then 20000. Debts of zero are skipped, and any amount beyond the total debt
        // stays unallocated for save to handle.
        BigDecimal totalPago=payment.amount;
        for(int i=0;i<pendingDocs.size();i++){
            // determina la deuda de este elemento
            BigDecimal deuda=debtModel.getBigDecimal(i,6);
            // si la deuda del documento actual cubre el resto del pago, se le asigna todo y se sale
            if(deuda.compareTo(totalPago)>=0){
                PaymentAllocation pa=new PaymentAllocation();
                pa.amount=totalPago;
                pa.debtId=( (DebtItem)pendingDocs.get(i)).id;
                payment.allocations.add(pa);
                return;
            // si el documento tiene deuda, se le asigna su deuda y se descuenta del total
            }else if(deuda.compareTo(BigDecimal.ZERO)!=0 ){
                PaymentAllocation pa=new PaymentAllocation();
                pa.amount=deuda;
                pa.debtId=( (DebtItem)pendingDocs.get(i)).id;
                payment.allocations.add(pa);
                totalPago=totalPago.subtract(deuda);
            }
        }
    }

    /** muestra el total del pago y lo asignado a cada documento */
    private void refreshTotals() {
        // The total field shows the current amount before allocations are rebuilt.
        totalField.setText(Util.getCifraConPuntos(payment.amount));
        allocatePayment();
        // For each document, the allocations whose debtId matches its id are summed into column 7
        // (A pagar).
        for(int i=0;i<pendingDocs.size();i++){
            DebtItem element=( (DebtItem)pendingDocs.get(i) );
            BigDecimal pagado=BigDecimal.ZERO;
            for(int j=0;j<payment.allocations.size();j++){
                PaymentAllocation alloc=(PaymentAllocation)payment.allocations.get(j);
                // Ids are compared with ==, so several allocations to one document, such as an
                // overpayment's excess, add up.
                if(alloc.debtId==element.id)
                    pagado=pagado.add(alloc.amount);
            }
            debtModel.set(i,7,pagado);
        }
        // Titles and number formatting are applied again before the table is refilled from the
        // updated model.
        String columnNames[] = { "Doc.", "Número", "Fecha Emisión", "Fecha Vcto", "Monto", "Pagado", "Deuda", "A pagar"};
        debtModel.setTitulosColumnas(columnNames);
        debtModel.formatearCifras(new int[]{4,5,6,7});
        int minWidths[]={9,13,13,13,13,13,13,13};
        UtilI.fillTable(documentTable,minWidths,debtModel);
    }

    /** consulta los documentos por pagar del cliente, deja solo el documento a pagar
     * y reinicia el pago. Si no queda nada por pagar cierra el cuadro.
     */
    private void loadPendingDocs() {
        // The flag and -1 arguments are passed to getDebtInfo as given; on failure the error is
        // shown and the current state is kept.
        try{
            documentQuery=AppContext.CatalogService.getDebtInfo(AppContext.Session, document.id, false, true, false, -1);
        }catch(Exception ex){
            UtilI.showError(this,ex);
            return;
        }
        // pendingDocs now refers to the query's own vector, so the filtering below also changes
        // documentQuery.debts.
        pendingDocs=documentQuery.debts;
        // selecciona el documento en cuestión
        for(int i=0;i<pendingDocs.size();i++){
            DebtItem debt=(DebtItem)pendingDocs.get(i);
            // Rows that do not match both the document number and kind are removed, and i is
            // decremented so the row that shifts into the same index is still checked.
            if( debt.number!=sourceId || debt.kind!=sourceKind ){
                pendingDocs.removeElementAt(i);
                i--;
            }
        }
        // With nothing left to pay, for example after a save that settles the document, the dialog
        // hides and disposes itself.
        if(pendingDocs.size()==0){
            setVisible(false);
            dispose();
            return;
        }

        // Comment and debt table are reset before the payment is replaced.
        commentField.setText("");
        reloadDebts();

        // limpia todo lo marcado para volver a empezar, manteniendo la fecha
        Fecha today=payment.date;
        payment=new Payment();
        if(today==null) today=new Fecha();
        payment.date=today;
        dateField.setText(""+payment.date);
        // The new payment is tied to the dialog's client.
        payment.clientId=document.id;

        // The detail, destinations and controls are redrawn for the empty payment;
        // updateDetailPanel also recomputes the allocations with it.
        updateDetailPanel();
        refreshDestinationTable();
        refreshState();
    }

    /** refresca toda la tabla de documentos con el contenido de pendingDocs y actualiza lo asignado del pago.
     */
    private void reloadDebts(){
        // The model is rebuilt from scratch on each reload with the same eight columns
        // refreshTotals uses.
        debtModel=new Informe();
        String columnNames[] = { "Doc.", "Número", "Fecha Emisión", "Fecha Vcto", "Monto", "Pagado", "Deuda", "A pagar"};
        debtModel.setTitulosColumnas(columnNames);
        debtModel.formatearCifras(new int[]{4,5,6,7});
        for(int i=0;i<pendingDocs.size();i++){
            DebtItem element=( (DebtItem)pendingDocs.get(i) );
            Vector row=new Vector();
            BigDecimal pagado=element.paid;
            // Debt is floored at zero: a total of 100000 with 120000 paid shows 0, which also
            // keeps it out of save's total and allocatePayment.
            BigDecimal deuda=element.total.subtract(pagado);
            if(deuda.compareTo(BigDecimal.ZERO)<0)
                deuda=BigDecimal.ZERO;
            row.add(DocumentTypes.getAbbreviation(element.kind));
            row.add(element.number);
            row.add(element.issueDate);
            row.add(element.dueDate);
            row.add(element.total);
            row.add(pagado);
            row.add(deuda);
            // lo asignado del pago se completa en refreshTotals
            row.add(0);
            debtModel.agregarFila(row);
        }
        int minWidths[]={9,13,13,13,13,13,13,13};
        // The table is filled once here and again by refreshTotals after allocation.
        UtilI.fillTable(documentTable,minWidths,debtModel);
        refreshTotals();
        repaint();
    }

    /** recibe el pago con cheque */
    private void chequePayment(java.awt.event.ActionEvent evt) {
        // The cheque dialog receives the accounts and banks from the last debt query plus the
        // document's pending amount, so documentQuery must already be loaded.
        ChequeDialog chequeDialog = new ChequeDialog(this,true,documentQuery.chequeAccounts,documentQuery.chequeBanks,((DebtItem)this.pendingDocs.get(0)).getPending());
        PaymentDetail result=chequeDialog.getCheque();
        if( result==null ) return;
        payment.setCheque(result);
        updateDetailPanel();
        refreshState();
        commentField.requestFocus();
    }

    /** marca el botón del tipo de pago elegido y muestra sus datos en el panel de detalle.
     */
    private void updateDetailPanel() {
        // All type buttons reset to black, then only the one matching payment.type turns red.
        cashButton.setForeground(new Color(0,0,0));
        chequeButton.setForeground(new Color(0,0,0));
        valeVistaButton.setForeground(new Color(0,0,0));
        depositButton.setForeground(new Color(0,0,0));
        discountButton.setForeground(new Color(0,0,0));
        creditCardButton.setForeground(new Color(0,0,0));
        debitCardButton.setForeground(new Color(0,0,0));
        transferButton.setForeground(new Color(0,0,0));
        otherButton.setForeground(new Color(0,0,0));
        if(payment.type.equals("EF"))
            cashButton.setForeground(new Color(255,40,40));
        else if(payment.type.equals("CH"))
            chequeButton.setForeground(new Color(255,40,40));
        else if(payment.type.equals("VV"))
            valeVistaButton.setForeground(new Color(255,40,40));
        else if(payment.type.equals("DEF"))
            depositButton.setForeground(new Color(255,40,40));
        else if(payment.type.equals("DE"))
            discountButton.setForeground(new Color(255,40,40));
        else if(payment.type.equals("TC"))
            creditCardButton.setForeground(new Color(255,40,40));
        else if(payment.type.equals("TD"))
            debitCardButton.setForeground(new Color(255,40,40));
        else if(payment.type.equals("TR"))
            transferButton.setForeground(new Color(255,40,40));
        else if(payment.type.equals("OT"))
            otherButton.setForeground(new Color(255,40,40));

        // data is always a new model, even when the detail table ends up hidden.
        Informe data=new Informe();
        detailScroll.setVisible(true);
        // Cheque rows show account, number, date, bank name and place; a failed bank-name lookup
        // shows the error and returns early, skipping detailModel and the totals refresh.
        if(payment.type.equals("CH")){
            UtilI.setBorderTitle(detailPanel,"Datos del Cheque");
            Vector row=new Vector();
            row.add(payment.detail.account);
            row.add(payment.detail.number);
            row.add(payment.detail.date);
            String bankName;
            try{
                bankName=AppContext.DataAccess.getBankName(AppContext.Session,payment.detail.bankId);
            }catch(Exception ex){
                UtilI.showError(this,ex);
                return;
            }
            row.add(bankName);
            row.add(payment.detail.place);
            data.agregarFila(row);
            data.setTitulosColumnas(new String[]{"Cuenta","Número","Fecha","Banco","Plaza"});
            int minWidths[]={12,12,12,44,20};
            UtilI.fillTable(detailTable,minWidths,data);
        }else if(payment.type.equals("VV")){
            UtilI.setBorderTitle(detailPanel,"Datos del Vale Vista");
            Vector row=new Vector();
            row.add(payment.detail.account);
            row.add(payment.detail.number);
            String bankName;
            try{
                bankName=AppContext.DataAccess.getBankName(AppContext.Session,payment.detail.bankId);
            }catch(Exception ex){
                UtilI.showError(this,ex);
                return;
            }
            row.add(bankName);
            row.add(payment.detail.place);
            data.agregarFila(row);
            data.setTitulosColumnas(new String[]{"Cuenta","Número","Banco","Plaza"});
            int minWidths[]={12,12,56,20};
            UtilI.fillTable(detailTable,minWidths,data);
        }else if(payment.type.equals("TC")){
            ( (TitledBorder)detailPanel.getBorder()).setTitle("Datos de Tarjeta de Crédito");
            BankAccount ba;
            String bankName;
            Vector row=new Vector();
            try{
                ba=AppContext.DataAccess.getBankAccount(AppContext.Session,payment.detail.accountId);
                bankName=AppContext.DataAccess.getBankName(AppContext.Session,ba.bankId);
            }catch(Exception ex){
                UtilI.showError(this,ex);
                return;
            }
            row.add(payment.detail.number);
            row.add(ba.number);
            row.add(bankName);
            data.agregarFila(row);
            data.setTitulosColumnas(new String[]{"N°Oper.","N°Cuenta Destino","Banco"});
            int minWidths[]={30,30,40};
            UtilI.fillTable(detailTable,minWidths,data);
        }else if(payment.type.equals("TD")){
            ( (TitledBorder)detailPanel.getBorder()).setTitle("Datos de Tarjeta de Débito");
            BankAccount ba;
            String bankName;
            Vector row=new Vector();
            try{
                ba=AppContext.DataAccess.getBankAccount(AppContext.Session,payment.detail.accountId);
                bankName=AppContext.DataAccess.getBankName(AppContext.Session,ba.bankId);
            }catch(Exception ex){
                UtilI.showError(this,ex);
                return;
            }
            row.add(payment.detail.number);
            row.add(ba.number);
            row.add(bankName);
            data.agregarFila(row);
            data.setTitulosColumnas(new String[]{"N°Oper.","N°Cuenta Destino","Banco"});
            int minWidths[]={30,30,40};
            UtilI.fillTable(detailTable,minWidths,data);
        }else if(payment.type.equals("DE")){
            Vector row=new Vector();
            // A discount with a credit note lists that note; without one a single No hay row is
            // shown.
            if(payment.creditNoteId!=0){
                UtilI.setBorderTitle(detailPanel,"Datos de la Nota de Crédito");
                CreditNote cn;
                try{
                    cn=AppContext.DataAccess.getCreditNote(AppContext.Session,payment.creditNoteId);
                }catch(Exception ex){
                    UtilI.showError(this,ex);
                    return;
                }
                row.add(DocumentTypes.getName(cn.kind));
                row.add(cn.issueDate);
                row.add(cn.number);
                row.add(cn.amount);
                data.agregarFila(row);
                data.setTitulosColumnas(new String[]{"Tipo Doc.","Fecha Emisión","Número N.Crédito","Monto N.Crédito"});
                // Only the number and amount columns of the credit-note row are formatted as
                // figures.
                data.formatearCifras(new int[]{2,3});
                int minWidths[]={30,24,23,23};
                UtilI.fillTable(detailTable,minWidths,data);
            }else{
                UtilI.setBorderTitle(detailPanel,"Datos del Descuento");
                row.add("No hay");
                data.agregarFila(row);
                data.setTitulosColumnas(new String[]{"Nota de Crédito"});
                int minWidths[]={100};
                UtilI.fillTable(detailTable,minWidths,data);
            }
        }else{
            // Cash, other and no type have no detail table, so the scroll area is hidden.
            UtilI.setBorderTitle(detailPanel,"");
            detailScroll.setVisible(false);
        }
        // detailModel is written only here, always with the table just built.
        detailModel=data;
        // actualiza lo asignado a los documentos
        refreshTotals();
        repaint();
    }

    /** cierra el cuadro */
    private void closeDialog(WindowEvent evt) {
        // Hides before disposing, the same sequence loadPendingDocs uses.
        setVisible(false);
        dispose();
    }

    /**acepta la tecla Delete para borrar destinos
     */
    private void destinationKeyPressed(KeyEvent evt) {
        // Without a pending document there is nothing to edit.
        if(pendingDocs.size()==0) return;
        // 127 is the Java key code for Delete (KeyEvent.VK_DELETE); other keys are ignored.
        if(evt.getKeyCode()!=127) return;
        int row=destinationTable.getSelectedRow();
        // No selected row means nothing to remove.
        if(row==-1) return;
        // Removing by table row index works because refreshDestinationTable adds rows in the order
        // of payment.destinations.
        payment.destinations.remove(row);
        refreshDestinationTable();
        refreshState();
    }

    /** permite agregar destinos para pagos a cuentas.
     */
    private void addDestination(ActionEvent evt) {
        // Only accounts in the PAYMENT_DESTINATIONS group can be chosen; null means cancel.
        AccountSelectDialog accountDialog = new AccountSelectDialog(this,true,BankAccount.PAYMENT_DESTINATIONS);
        if(accountDialog.getResult()==null) return;
        BankAccount retention=(BankAccount)accountDialog.getResult();
        // The amount prompt defaults to the full payment and uses the chosen account's currency;
        // null means cancel.
        BigDecimal monto=UtilI.askDecimal(this, "Monto?", payment.amount,0L,false,retention.currency);
        if(monto==null) return;
        // si se indicó el total del pago
        if(monto.compareTo(payment.amount)==0)
            payment.resetDestinations();
        // Unlike the entry save builds, this one gets no kind.
        AccountAllocation ppe = new AccountAllocation();
        ppe.accountId=retention.id;
        ppe.amount=monto;
        payment.destinations.add(ppe);
        refreshDestinationTable();
        refreshState();
    }

    /** crea un pago por transferencia bancaria
     */
    private void transferPayment(ActionEvent evt) {
        // The transfer dialog gets no suggested amount; a null result cancels.
        TransferDialog transferDialog = new TransferDialog(this,true);
        if(transferDialog.getResult()==null) return;
        payment.setTransfer(transferDialog.getResult());
        updateDetailPanel();
        refreshState();
        commentField.requestFocus();
    }

    /** crea un pago por depósito en efectivo
     */
    private void depositPayment(ActionEvent evt) {
        // The deposit dialog likewise opens without a suggested amount.
        DepositDialog depositDialog = new DepositDialog(this,true);
        if(depositDialog.getResult()==null) return;
        payment.setDeposit(depositDialog.getResult());
        updateDetailPanel();
        refreshState();
        commentField.requestFocus();
    }

    /** ingresa un pago por tarjeta de crédito
     */
    private void creditCardPayment(ActionEvent evt) {
        // The credit-card dialog is seeded with the document's pending amount.
        CardPaymentDialog cardPaymentDialog = new CardPaymentDialog(this,true,((DebtItem)this.pendingDocs.get(0)).getPending());
        if(cardPaymentDialog.getPayment()==null) return;
        payment.setCreditCard(cardPaymentDialog.getPayment());
        updateDetailPanel();
        refreshState();
        commentField.requestFocus();
    }

    /** ingresa un pago por tarjeta de débito
     */
    private void debitCardPayment(ActionEvent evt) {
        // The debit-card dialog is seeded with the pending amount, as credit card is.
        DebitPaymentDialog debitPaymentDialog = new DebitPaymentDialog(this,true,((DebtItem)this.pendingDocs.get(0)).getPending());
        if(debitPaymentDialog.getResult()==null) return;
        payment.setDebitCard(debitPaymentDialog.getResult());
        updateDetailPanel();
        refreshState();
        commentField.requestFocus();
    }

    /** imprime el pago recién guardado.
     */
    private void printPayment(ActionEvent evt) {
        // The print button appears only after a successful save, so savedPayment is set by then.
        PaymentPrinter pp=new PaymentPrinter(this,null);
        try{
            // An error setting up the printout is shown and nothing is printed.
            pp.setPayment(savedPayment);
        }catch(Exception ex){
            UtilI.showError(this,ex);
            return;
        }
        pp.printPayment();
    }

    /** muestra los pagos a cuentas en la tabla de destinos.
     */
    private void refreshDestinationTable(){
        // Destinations are rebuilt from payment.destinations into a fresh model each time.
        String columnNames[] = { "Banco cuenta","Número cuenta" ,"Monto"};
        Informe transferColData=new Informe(columnNames);
        transferColData.formatearCifras(new int[]{2});
        // One row per entry of payment.destinations.
        for(int i=0;i<payment.destinations.size();i++){
            // Each destination's account is looked up, and its bank name only when bankId is
            // nonzero.
            AccountAllocation trans=(AccountAllocation)payment.destinations.get(i);
            BankAccount ba=null;
            String bankName="";
            try{
                ba=AppContext.DataAccess.getBankAccount(AppContext.Session,trans.accountId);
                if(ba.bankId!=0)
                    bankName=AppContext.DataAccess.getBankName(AppContext.Session,ba.bankId);
            }catch(Exception ex){
                // A failed lookup shows the error and leaves the table as it was.
                UtilI.showError(this,ex);
                return;
            }
            Vector row=new Vector();
            // Account kind 1 shows as CAJA and kind 2 as CAJA CHICA, with no account number; any
            // other kind shows its bank name and account number.
            if(ba.kind==1){
                row.add("CAJA");
                row.add("n/a");
            }else if(ba.kind==2){
                row.add("CAJA CHICA");
                row.add("n/a");
            }else{
                row.add(bankName);
                row.add(ba.number);
            }
            row.add(trans.amount);
            transferColData.agregarFila(row);
        }
        int minWidths[]={35,35,30};
        // The amount column is formatted as a figure before the table is refilled.
        UtilI.fillTable(destinationTable,minWidths,transferColData);
    }

    /**
     * null until a save succeeds; afterwards the most recently saved payment.
     */
    public Payment getSavedPayment(){
        return savedPayment;
    }

}
