/*
 * Collects one factoring payment in a modal Swing dialog and inserts it through
 * AppContext.CatalogService, linking it to a document id or, when that is -1, to a subdocument id.
 * The user sets a date, picks a payment type with one of the type buttons (each opens its own
 * entry dialog or amount prompt), may add a comment and may split the amount over destination bank
 * accounts. Every handler writes into the shared Payment cpy and then calls refreshPaymentView,
 * refreshAccountTable or refreshState, which redraw the form from cpy. Saving checks the comment
 * and the allocation totals, inserts the payment, and then either closes the dialog with the
 * payment in selectedItem or resets the form for another entry.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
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
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.AccountAllocation;
import facturacion.ent.BankAccount;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Payment;
import facturacion.ent.PaymentDetail;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own listener for every button, for Enter in the comment field, for clicks on
 * the detail table, for key presses on the account table and for the window, and it dispatches by
 * event source.
 */
public class PaymentRecordDialog extends JDialog implements ActionListener, KeyListener, MouseListener, WindowListener {
    /**
     * The payment being built. Handlers change it and the refresh methods redraw the form from it.
     * resetForm replaces it with a new Payment but carries the date over.
     */
    private Payment cpy = new Payment();
    /**
     * When true, a successful save stores the payment in selectedItem and closes the dialog; when
     * false, the form is cleared for another entry. It starts true and no code in this class
     * changes it.
     */
    private boolean returnOnlyId = true;
    /**
     * Receives the saved payment just before the dialog closes. It stays null if the dialog is
     * closed without a save.
     */
    private Object selectedItem = null;
    /**
     * -1 means no document was given, and save then links the payment through subdocumentId
     * instead. The same test picks the window title.
     */
    private int documentId = -1;
    private int subdocumentId= -1;
    /**
     * Set after the first successful insert and never cleared. refreshState uses it to show the
     * saved-ID label once the form has been reset.
     */
    private boolean hasChanged = false;
    
    
    /**
     * Builds and shows the dialog at once. Callers pass -1 for whichever id does not apply;
     * documentId takes precedence whenever it is not -1.
     */
    public PaymentRecordDialog(JDialog parent, boolean modal, int documentId, int subdocumentId) {
        super(parent, modal);
        this.documentId= documentId;
        this.subdocumentId= subdocumentId;
        initialize();
    }

    private void initialize() {
        // The components must exist before any step below touches them, because the component
        // fields start out null.
        buildComponents();
        
        // The title set in buildComponents is replaced here, depending on which id the payment
        // will be linked to.
        if(documentId!=-1) {
            setTitle("Registro de Pago del Factoring (de facturas)");
        }
        else {
            setTitle("Registro de Pago del Factoring (de cheques)");
        }
         
        try{
            // If the document types cannot be loaded, the error is shown and the dialog is
            // disposed before it is ever displayed.
            DocumentTypes.load();
        }
        catch(Exception e) {
            UtilI.showError(this, e);
            dispose();
            return;
        }
        
        
        // With restricted payment types, the deposit and transfer buttons are hidden, so those two
        // types cannot be chosen from this form.
        if(AppContext.restrictPaymentTypes) {
            // quitar depósito efectivo
            this.depositButton.setVisible(false);
            // quitar transferencia
            this.transferButton.setVisible(false);
        }

        
        // si está habilitada la opción, se muestra la cuenta destino
        destinationPanel.setVisible(AppContext.accountsEnabled);
        
        // Today's date is shown first. resetForm then rewrites the field from the initial
        // payment's date, or from today if that payment has none.
        dateField.setText(""+new Fecha());
        resetForm();
        refreshState();
        UtilI.showWindow(this);
    }
    
    /**
     * Derives enabled and visible states from cpy and hasChanged alone, so it must run after every
     * change to the payment. The saved-ID label appears only after a save, once no type is chosen,
     * which is the state right after resetForm. Guardar is disabled only for a zero amount; a
     * negative amount still enables it.
     */
    private void refreshState() {
        savedIdLabel.setVisible(hasChanged && cpy.type.length() == 0);
        saveButton.setEnabled(cpy.amount.compareTo(BigDecimal.ZERO) != 0);
        commentField.setEditable(cpy.type.length() != 0);
        
        destinationPanel.setVisible(AppContext.accountsEnabled && cpy.allowsDestinationAccounts());
        
        // Manual account allocation requires a chosen type and is refused for type DE.
        addAccountButton.setEnabled(cpy.type.length() != 0 &&
                cpy.type.compareTo("DE") != 0);
    }

    /**
     * Creates every widget and places it at fixed pixel positions with AbsoluteLayout. All
     * listeners are this dialog, so actionPerformed, mouseClicked and keyPressed tell components
     * apart by object identity.
     */
    @SuppressWarnings({"deprecation", "unchecked"})
    private void buildComponents() {
        mainPanel = new JPanel();
        saveButton = new JButton();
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
        saveHintLabel = new JLabel();
        totalLabel = new JLabel();
        paymentTypePanel = new JPanel();
        cashButton = new JButton();
        checkButton = new JButton();
        voucherButton = new JButton();
        creditCardButton = new JButton();
        debitCardButton = new JButton();
        transferButton = new JButton();
        depositButton = new JButton();
        otherButton = new JButton();
        destinationPanel = new JPanel();
        destinationLabel = new JLabel();
        accountScroll = new JScrollPane();
        accountTable = new JTable();
        addAccountButton = new JButton();
        savedIdLabel = new JLabel();

        // Closing through the window frame also reaches windowClosing, which disposes the dialog
        // as well.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Registro de Pago del Factoring (por facturas)");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        mainPanel.add(saveButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(639, 324, -1, -1));

        commentLabel.setForeground(new Color(25, 25, 255));
        commentLabel.setText("3.- COMENTARIO");
        mainPanel.add(commentLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 126, -1, -1));

        totalField.setEditable(false);
        // 4 is SwingConstants.RIGHT, so the amount is right-aligned.
        totalField.setHorizontalAlignment(4);
        mainPanel.add(totalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(639, 252, 90, -1));

        dateLabel.setForeground(new Color(0, 0, 250));
        dateLabel.setText("1.- INDIQUE FECHA RECIBO");
        mainPanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 18, -1, -1));

        dateField.setEditable(false);
        mainPanel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, 99, -1));

        dateButton.setText("...");
        dateButton.addActionListener(this);
        mainPanel.add(dateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 36, -1, -1));

        detailPanel.setBorder(BorderFactory.createTitledBorder(null, "Datos del Cheque/Vale Vista", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
        detailPanel.setLayout(new BorderLayout());

        // A double-click here reopens the detail dialog for the current payment type through
        // editDetailOnDoubleClick.
        detailTable.setToolTipText("puede hacer doble click para corregir dato.");
        detailTable.addMouseListener(this);
        detailScroll.setViewportView(detailTable);

        detailPanel.add(detailScroll, "Center");

        mainPanel.add(detailPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 153, 720, 80));

        paymentTypeLabel.setForeground(new Color(0, 0, 255));
        paymentTypeLabel.setText("2.- ¿TIPO DE PAGO?");
        mainPanel.add(paymentTypeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 81, -1, -1));

        // Read-only until a payment type is chosen; refreshState turns editing on. Enter here
        // fires actionPerformed, which saves when Guardar is enabled.
        commentField.setEditable(false);
        commentField.addActionListener(this);
        mainPanel.add(commentField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 126, 567, -1));

        saveHintLabel.setForeground(new Color(0, 0, 255));
        saveHintLabel.setText("Y GUARDAR     ->    - >");
        mainPanel.add(saveHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 324, -1, -1));

        totalLabel.setHorizontalAlignment(4);
        totalLabel.setText("Total Pago :   $");
        mainPanel.add(totalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 252, 135, -1));

        // Alignment 0 is FlowLayout.LEFT; with a 5-pixel horizontal gap, the type buttons sit in
        // one left-aligned row.
        paymentTypePanel.setLayout(new FlowLayout(0, 5, 0));

        cashButton.setText("EFECTIVO");
        cashButton.addActionListener(this);
        paymentTypePanel.add(cashButton);

        checkButton.setText("CHEQUE");
        checkButton.addActionListener(this);
        paymentTypePanel.add(checkButton);

        voucherButton.setText("VALE VISTA");
        voucherButton.setToolTipText("Vale Vista");
        voucherButton.addActionListener(this);
        paymentTypePanel.add(voucherButton);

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

        otherButton.setText("OTRO");
        otherButton.addActionListener(this);
        paymentTypePanel.add(otherButton);

        mainPanel.add(paymentTypePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 72, 585, 54));

        destinationPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        destinationLabel.setForeground(new Color(0, 0, 255));
        destinationLabel.setText("4.- ¿CUENTA DE DESTINO?");
        destinationPanel.add(destinationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 0, -1, -1));

        // The columns match those rebuilt by refreshAccountTable. The key listener lets the Delete
        // key remove the selected allocation.
        accountTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{"Banco cuenta", "Número cuenta", "Monto"}));
        accountTable.addKeyListener(this);
        accountScroll.setViewportView(accountTable);

        destinationPanel.add(accountScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 18, 306, 63));

        addAccountButton.setText("Agregar...");
        addAccountButton.addActionListener(this);
        destinationPanel.add(addAccountButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 18, -1, -1));

        mainPanel.add(destinationPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 270, 423, 90));

        // Style 1 is bold. refreshState hides the label until a payment has been saved and the
        // form reset, and save replaces the placeholder text with the real id.
        savedIdLabel.setFont(new Font("Tahoma", 1, 11));
        savedIdLabel.setForeground(new Color(0, 199, 0));
        savedIdLabel.setText("Guardado con ID ..");
        mainPanel.add(savedIdLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(576, 306, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 760, 369));

        pack();
    }

    /**
     * Compares the event source with each component reference; any source not listed is ignored.
     */
    public void actionPerformed(ActionEvent evt) {
        if(evt.getSource()==saveButton) {
            onSave(evt);
        }
        else if(evt.getSource()==dateButton) {
            onDateChoose(evt);
        }
        else if(evt.getSource()==commentField) {
            onCommentAction(evt);
        } 
        else if(evt.getSource()==cashButton) {
            onCashPayment(evt);
        }
        else if(evt.getSource()==checkButton) {
            onCheckPayment(evt);
        }
        else if(evt.getSource()==voucherButton) {
            onVoucherPayment(evt);
        }
        else if(evt.getSource()==creditCardButton) {
            onCreditCardPayment(evt);
        }
        else if(evt.getSource()==debitCardButton) {
            onDebitCardPayment(evt);
        }
        else if(evt.getSource()==transferButton) {
            onTransferPayment(evt);
        }
        else if(evt.getSource()==depositButton) {
            onDepositPayment(evt);
        }
        else if(evt.getSource()==otherButton) {
            onOtherPayment(evt);
        }
        else if(evt.getSource()==addAccountButton) {
            onAddAccount(evt);
        }
    }

    /**
     * Only the account table registers this listener for keys; the check keeps other sources out.
     */
    public void keyPressed(KeyEvent evt) {
        if(evt.getSource()==accountTable) {
            removeAccountRow(evt);
        }
    }

    public void keyReleased(KeyEvent evt) {
    }

    public void keyTyped(KeyEvent evt) {
    }

    /**
     * Only the detail table is handled; editDetailOnDoubleClick itself filters out clicks that are
     * not double-clicks.
     */
    public void mouseClicked(MouseEvent evt) {
        if(evt.getSource()==detailTable) {
            editDetailOnDoubleClick(evt);
        }
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    public void mousePressed(MouseEvent evt) {
    }

    public void mouseReleased(MouseEvent evt) {
    }

    public void windowActivated(WindowEvent evt) {
    }

    public void windowClosed(WindowEvent evt) {
    }

    /**
     * Routes the frame's close button to closeDialog. selectedItem stays null unless a save has
     * already closed the dialog.
     */
    public void windowClosing(WindowEvent evt) {
        if(evt.getSource()==this) {
            closeDialog(evt);
        }
    }

    public void windowDeactivated(WindowEvent evt) {
    }

    public void windowDeiconified(WindowEvent evt) {
    }

    public void windowIconified(WindowEvent evt) {
    }

    public void windowOpened(WindowEvent evt) {
    }

    /**
     * Reopens the entry dialog for the current type, pre-filled with cpy.detail and with false as
     * the last argument, and stores the edited detail back through that type's setter. A null
     * result means cancel and returns before any refresh, leaving the payment untouched. Types
     * with no branch, such as EF or OT, change nothing, but the view is still refreshed.
     */
    private void editDetailOnDoubleClick(MouseEvent evt) {
        if(evt.getClickCount()!=2) return;
        
        if(cpy.type.equals("CH")) {
            ChequeDialog dlg= new ChequeDialog(this, true, cpy.detail, false);
            if(dlg.getCheque()==null) return;
            cpy.setCheque(dlg.getCheque());
        }
        else if(cpy.type.equals("VV")) {
            BankDraftDialog dlg= new BankDraftDialog(this, true, cpy.detail, false);
            if(dlg.getResult()==null) return;
            cpy.setBankDraft(dlg.getResult());
        }
        else if(cpy.type.equals("TR")) {
            TransferDialog dlg= new TransferDialog(this, true, cpy.detail, false);
            if(dlg.getResult()==null) return;
            cpy.setTransfer(dlg.getResult());
        }
        else if(cpy.type.equals("DEF")) {
            DepositDialog dlg= new DepositDialog(this, true, cpy.detail, false);
            if(dlg.getResult()==null) return;
            cpy.setDeposit(dlg.getResult());
        }
        else if(cpy.type.equals("TC")) {
            CardPaymentDialog dlg= new CardPaymentDialog(this, true, cpy.detail, false);
            if(dlg.getPayment()==null) return;
            cpy.setCreditCard(dlg.getPayment());
        }
        else if(cpy.type.equals("TD")) {
            DebitPaymentDialog dlg= new DebitPaymentDialog(this, true, cpy.detail, false);
            if(dlg.getResult()==null) return;
            cpy.setDebitCard(dlg.getResult());
        }

        // The setter may have changed the amount or the detail, so the view and button states are
        // recomputed, and focus moves to the comment as the next step toward saving.
        refreshPaymentView();
        refreshState();
        commentField.requestFocus();
    }

    /**
     * Enter in the comment field acts as Guardar, but only while that button is enabled, meaning
     * the amount is non-zero.
     */
    private void onCommentAction(ActionEvent evt) {
        if(saveButton.isEnabled()) {
            save();
        } 
    }

    /**
     * Asks only for an amount; a null result means the user cancelled. Unlike the cash handler,
     * this keeps any existing account allocations.
     */
    private void onOtherPayment(ActionEvent evt) {
        AmountInputDialog dlg= new AmountInputDialog(this);
        if(dlg.getMonto()==null) return;
        cpy.setOther(dlg.getMonto());
        refreshPaymentView();
        refreshState();
        commentField.requestFocus();
    }

    /**
     * The detail for this type comes from BankDraftDialog; a null result returns without touching
     * the payment.
     */
    private void onVoucherPayment(ActionEvent evt) {
        BankDraftDialog dlg= new BankDraftDialog(this, true);
        PaymentDetail p= dlg.getResult();
        if(p==null) return;
        cpy.setBankDraft(p);
        refreshPaymentView();
        refreshState();
        commentField.requestFocus();
    }

    /**
     * Opens the date picker at the payment's current date; only a non-null choice replaces
     * cpy.date and the field text. save later parses the field text again, so the two must agree.
     */
    private void onDateChoose(ActionEvent evt) {
        VObtFecha dlg= new VObtFecha(this, true, cpy.date);
        if(dlg.get()==null) return;
        cpy.date= dlg.get();
        dateField.setText(""+cpy.date);
    }

    private void onSave(ActionEvent evt) {
        save();
    }
    
    /**
     * Validates and inserts cpy, then closes the dialog or resets the form. Each failed check
     * returns with the dialog still open and nothing stored.
     */
    private void save() {
        UtilI.commitEdits(this);
        // establecer el documento con que se relaciona 
        if(documentId!=-1) {
            cpy.documentId= documentId;
        }
        else {
            cpy.subdocumentId= subdocumentId;            
        }
        // para ciertos tipos de pago hay que ingresar comentario
        if(commentField.getText().length()==0 && 
           (cpy.type.equals("OT")||cpy.type.equals("DE"))) {
            // Types OT and DE need a comment; an empty field stops the save and moves focus to it.
            UtilI.showWarning(this, "Para el tipo de pago indicado, debe "+
                    "indicar un comentario para especificar mejor.");
            commentField.requestFocus();
            return;
        }
        // si hay una sola cuenta a asociar
        if(cpy.hasSingleAccount() && !cpy.type.equals("EF")) {
            // dejar solo una cuenta
            cpy.allocations.clear();
            // todo el monto por esa cuenta es asignado
            AccountAllocation a= new AccountAllocation();
            // When hasSingleAccount() holds and the type is not cash (EF), any manual allocations
            // are dropped and replaced by one allocation of the full amount to the detail's bank
            // account, with allocationType 1. Example: a payment of 50,000 ends up with a single
            // allocation of 50,000.
            a.bankAccountId= cpy.detail.bankAccountId;
            a.amount= cpy.amount;
            a.allocationType= 1;
            // se agrega
            cpy.allocations.add(a);
        }
        // monto dividido en cuentas
        BigDecimal montov= cpy.getAccountsTotal();
        // verificar que no supere el total
        if(montov.compareTo(cpy.amount)>0) {
            // Allocations above the payment amount are rejected. Example: a payment of 100,000
            // with allocations of 70,000 and 40,000 totals 110,000 and stops here.
            UtilI.showError(this, "El monto enviado a cuentas es MAYOR al monto del pago.");
            return;
        }
        if(montov.compareTo(BigDecimal.ZERO)>0 &&
           montov.compareTo(cpy.amount) < 0) {
            // A positive total below the amount needs confirmation. With 100,000 paid and 60,000
            // allocated the user is asked; a total of zero (no allocations) or of exactly 100,000
            // saves without asking.
            if(!UtilI.confirm(this, "El monto enviado a cuentas es MENOR al monto "+
                    "del pago."+"\n"+"Desea aún así guardar?")) {
                return;
            }
        }
        // asignar fecha
        cpy.date= new Fecha(dateField.getText());
        // indicar comentario si hay
        cpy.comment= commentField.getText();
        // insertar el pago
        try {
            // The date is read again from the field text and the comment is copied just before
            // this call, and the returned id is stored on cpy. On failure the error is shown and
            // the dialog stays open for another try.
            cpy.id= AppContext.CatalogService.insertPayment(AppContext.Session, cpy);
        }
        catch(Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // mostrar identificador si corresponde
        savedIdLabel.setText("Guardado con ID "+ Util.getCifraConPuntos(cpy.id));
        // se ha guardado
        hasChanged= true;
        // si hay que asignar al seleccionado
        if(returnOnlyId) {
            // finishSave runs only on this path, before the payment becomes selectedItem and the
            // dialog is disposed.
            cpy.finishSave();
            selectedItem = cpy;
            dispose();
        }
        else {
            // Otherwise a new payment replaces cpy; with hasChanged set and the type now empty,
            // refreshState shows the saved-ID label.
            resetForm();
        }
    }

    /**
     * Cash clears every account allocation and redraws the account table; save also skips the
     * automatic single-account allocation for type EF.
     */
    private void onCashPayment(ActionEvent evt) {
        AmountInputDialog dlg= new AmountInputDialog(this);
        if(dlg.getMonto()==null) return;
        cpy.setCash(dlg.getMonto());
        cpy.allocations.clear();
        refreshPaymentView();
        refreshAccountTable();
        refreshState();
        commentField.requestFocus();
    }

    /**
     * Starts a new payment that keeps the previous date, or today if the old payment had none,
     * then redraws every part of the form. The comment text is cleared here because refreshState
     * only toggles whether it can be edited.
     */
    private void resetForm() {
        commentField.setText("");
        // nuevo pago
        Fecha f= cpy.date;
        cpy= new Payment();
        if(f==null) f=new Fecha();
        cpy.date=f;
        dateField.setText(""+cpy.date);
        refreshPaymentView();
        refreshAccountTable();
        refreshState();
    }
  
    /**
     * Cheque details come from ChequeDialog; cancelling leaves the current payment as it was.
     */
    private void onCheckPayment(ActionEvent evt) {
        ChequeDialog cd= new ChequeDialog(this, true);
        PaymentDetail ch= cd.getCheque();
        if(ch==null)return;
        cpy.setCheque(ch);

        refreshPaymentView();
        refreshState();
        commentField.requestFocus();
    }

    /**
     * Redraws the type buttons, the detail table and the total from cpy. Every button is first
     * reset to black and only the one matching cpy.type is painted red, so choosing a new type
     * clears the old highlight.
     */
    private void refreshPaymentView() {
        // todos los botones sin color
        cashButton.setForeground(new java.awt.Color(0, 0, 0));
        checkButton.setForeground(new java.awt.Color(0, 0, 0));
        voucherButton.setForeground(new java.awt.Color(0, 0, 0));
        depositButton.setForeground(new java.awt.Color(0, 0, 0));
        creditCardButton.setForeground(new java.awt.Color(0, 0, 0));
        debitCardButton.setForeground(new java.awt.Color(0, 0, 0));
        transferButton.setForeground(new java.awt.Color(0, 0, 0));
        otherButton.setForeground(new java.awt.Color(0, 0, 0));
        // el seleccionado es pintado de rojo
        if(cpy.type.equals("EF"))
            cashButton.setForeground(new java.awt.Color(255, 40, 40));
        else if(cpy.type.equals("CH"))
            checkButton.setForeground(new java.awt.Color(255, 40, 40));
        else if(cpy.type.equals("VV"))
            voucherButton.setForeground(new java.awt.Color(255, 40, 40)); 
        else if(cpy.type.equals("DEF"))
            depositButton.setForeground(new java.awt.Color(255, 40, 40));
        else if(cpy.type.equals("TC"))
            creditCardButton.setForeground(new java.awt.Color(255, 40, 40));
        else if(cpy.type.equals("TD"))
            debitCardButton.setForeground(new java.awt.Color(255, 40, 40));
        else if(cpy.type.equals("TR"))
            transferButton.setForeground(new java.awt.Color(255, 40, 40));
        else if(cpy.type.equals("OT"))
            otherButton.setForeground(new java.awt.Color(255, 40, 40));
        
        // tabla con detalle del pago
        Informe rd= new Informe();
        // The detail table is shown for CH, VV, TD and TC; any other type, including an empty one,
        // hides it.
        detailScroll.setVisible(true);
        if(cpy.type.equals("CH")) {
            UtilI.setBorderTitle(detailPanel, "Datos del Cheque");

            Vector v= new Vector();
            v.add(cpy.detail.account);
            v.add(cpy.detail.number);
            v.add(cpy.detail.date);
            String bname="";
            try{
                // The bank name is looked up through the data access service. On failure the error
                // is shown and the method returns early, leaving the table and the total as they
                // were.
                bname= AppContext.DataAccess.getBankName(AppContext.Session, 
                    cpy.detail.bankId);
            }catch(Exception e) {
                UtilI.showError(this, e);
                return;
            }
            v.add(bname);
            v.add(cpy.detail.place);
            rd.agregarFila(v);
            rd.setTitulosColumnas(new String[]{"Cuenta","Número","Fecha","Banco","Plaza"});
            // The widths add up to 100 across the five columns, as each width set in this method
            // does.
            int widths[]={12,12,12,44,20};
            UtilI.fillTable(detailTable, widths, rd);
        }
        else if(cpy.type.equals("VV")) {
            UtilI.setBorderTitle(detailPanel, "Datos del Vale Vista");

            Vector v= new Vector();
            v.add(cpy.detail.account);
            v.add(cpy.detail.number);
            String bname="";
            try{
                bname= AppContext.DataAccess.getBankName(AppContext.Session, 
                    cpy.detail.bankId);
            }catch(Exception e) {
                UtilI.showError(this, e);
                return;
            }
            v.add(bname);
            v.add(cpy.detail.place);
            rd.agregarFila(v);
            rd.setTitulosColumnas(new String[]{"Cuenta","Número","Banco","Plaza"});
            int widths[]={12,12,56,20};
            UtilI.fillTable(detailTable, widths, rd);
        }
        else if(cpy.type.equals("TD")) {
            UtilI.setBorderTitle(detailPanel, "Datos de Tarjeta Débito");

            Vector v= new Vector();
            BankAccount a=null;
            String bname="";
            try {
                // Card payments hold a destination bank account id, so the account is fetched
                // first and its bankId is used for the bank name. The row shows the operation
                // number, the account number and the bank.
                a= AppContext.DataAccess.getBankAccount(AppContext.Session, cpy.detail.bankAccountId);
                bname= AppContext.DataAccess.getBankName(AppContext.Session, a.bankId);
            }
            catch(Exception e) {
                UtilI.showError(this, e);
                return;
            }
            v.add(cpy.detail.number);
            v.add(a.number);
            v.add(bname);
            rd.agregarFila(v);
            rd.setTitulosColumnas(new String[]{"N°Oper.","N°Cuenta Destino","Banco"});
            int widths[]={20,30,50};
            UtilI.fillTable(detailTable, widths, rd);            
        }
        else if(cpy.type.equals("TC")) {
            // Same lookups and columns as the debit-card branch, under a credit-card title.
            UtilI.setBorderTitle(detailPanel, "Datos de Tarjeta Crédito");

            Vector v= new Vector();
            BankAccount a=null;
            String bname="";
            try {
                a= AppContext.DataAccess.getBankAccount(AppContext.Session, cpy.detail.bankAccountId);
                bname= AppContext.DataAccess.getBankName(AppContext.Session, a.bankId);
            }
            catch(Exception e) {
                UtilI.showError(this, e);
                return;
            }
            v.add(cpy.detail.number);
            v.add(a.number);
            v.add(bname);
            rd.agregarFila(v);
            rd.setTitulosColumnas(new String[]{"N°Oper.","N°Cuenta Destino","Banco"});
            int widths[]={20,30,50};
            UtilI.fillTable(detailTable, widths, rd);            
        }
        else detailScroll.setVisible(false);
        
        // mostrar el monto del pago
        totalField.setText("");
        
        
        // The total stays blank until a type is chosen; after that it shows cpy.amount as
        // formatted by Util.getCifraConPuntos.
        if(cpy.type.length()!=0) {
            totalField.setText(Util.getCifraConPuntos(cpy.amount));
        }
    }

    /**
     * Hides, then disposes. selectedItem is not set, so a dialog closed this way yields null.
     */
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * The selected row index is used directly as the allocation index. This holds because
     * refreshAccountTable adds one row per allocation, in list order. With no row selected,
     * nothing happens.
     */
    private void removeAccountRow(KeyEvent evt) {
        // tecla suprimir
        if(evt.getKeyCode()!=127) return;
        int row= accountTable.getSelectedRow();
        if(row==-1) return;
        cpy.allocations.remove(row);
        refreshAccountTable();
        refreshState();
    }

    /**
     * Picks an account of BankAccount.DEFAULT_TYPE, then asks for an amount pre-filled with the
     * full payment amount; cancelling either step adds nothing. Adding the same account twice
     * creates two separate allocations. Totals are checked only later, in save. allocationType is
     * not set here.
     */
    private void onAddAccount(ActionEvent evt) {
        AccountSelectDialog as= new AccountSelectDialog(this, true, 
                BankAccount.DEFAULT_TYPE);
        if(as.getResult()==null) return;
        BankAccount ba= (BankAccount)as.getResult();
        
        BigDecimal ma= UtilI.askDecimal(this, "Monto?", cpy.amount, 0, false, 
                Util.AMOUNT_FORMAT);
        if(ma==null) return;
        AccountAllocation aa= new AccountAllocation();
        
        aa.bankAccountId= ba.id;
        aa.amount= ma;
        
        cpy.allocations.add(aa);
        refreshAccountTable();
        refreshState();
    }

    /**
     * Transfer details come from TransferDialog. Existing allocations are kept and the account
     * table is not redrawn.
     */
    private void onTransferPayment(ActionEvent evt) {
        TransferDialog dlg= new TransferDialog(this, true);
        PaymentDetail p= dlg.getResult();
        if(p==null) return;
        cpy.setTransfer(p);
        refreshPaymentView();
        refreshState();
        commentField.requestFocus();
    }

    /**
     * Deposit details come from DepositDialog. When restrictPaymentTypes hides its button, this
     * handler cannot be reached from the form.
     */
    private void onDepositPayment(ActionEvent evt) {
        DepositDialog dlg= new DepositDialog(this, true);
        PaymentDetail p= dlg.getResult();
        if(p==null) return;
        cpy.setDeposit(p);
        refreshPaymentView();
        refreshState();
        commentField.requestFocus();
    }

    /**
     * Credit-card details come from CardPaymentDialog, whose accessor is getPayment; a null result
     * means cancel.
     */
    private void onCreditCardPayment(ActionEvent evt) {
        CardPaymentDialog dlg= new CardPaymentDialog(this, true);
        PaymentDetail p= dlg.getPayment();
        if(p==null) return;
        cpy.setCreditCard(p);
        refreshPaymentView();
        refreshState();
        commentField.requestFocus();
    }

    /**
     * Debit-card details come from DebitPaymentDialog; a null result leaves the payment unchanged.
     */
    private void onDebitCardPayment(ActionEvent evt) {
        DebitPaymentDialog dlg= new DebitPaymentDialog(this, true);
        PaymentDetail p= dlg.getResult();
        if(p==null) return;
        cpy.setDebitCard(p);
        refreshPaymentView();
        refreshState();
        commentField.requestFocus();
    }

    /**
     * Rebuilds the allocation table from cpy.allocations, one row per allocation in list order,
     * showing the bank name, the account number and the amount. Each row needs two lookups; if one
     * fails, the error is shown and the table keeps its previous contents.
     */
    private void refreshAccountTable() {
        String[] cols= {"Banco cuenta", "Número cuenta","Monto"};
        Informe rd= new Informe(cols);
        rd.formatearCifras(new int[]{2});
        for(int i= 0; i<cpy.allocations.size(); i++) {
            AccountAllocation aa= (AccountAllocation)cpy.allocations.get(i);
            BankAccount ba=null;
            String bbname="";
            try {
                ba= AppContext.DataAccess.getBankAccount(AppContext.Session, 
                        aa.bankAccountId);
                bbname= AppContext.DataAccess.getBankName(AppContext.Session,
                        ba.bankId);
            }
            catch(Exception e) {
                UtilI.showError(this, e);
                return;
            }
            Vector v= new Vector();
            v.add(bbname);
            v.add(ba.number);
            v.add(aa.amount);
            
            rd.agregarFila(v);
        }
        int[] w={35,35,30};
        UtilI.fillTable(accountTable, w, rd);
    }

    //<editor-fold defaultstate="collapsed" desc=" Variables declaration ">                          
    private JButton addAccountButton;
    private JButton checkButton;
    private JButton depositButton;
    private JButton cashButton;
    private JButton dateButton;
    private JButton saveButton;
    private JButton otherButton;
    private JButton creditCardButton;
    private JButton debitCardButton;
    private JButton transferButton;
    private JButton voucherButton;
    private JLabel commentLabel;
    private JLabel destinationLabel;
    private JLabel paymentTypeLabel;
    private JLabel saveHintLabel;
    private JLabel totalLabel;
    private JPanel mainPanel;
    private JPanel paymentTypePanel;
    private JScrollPane accountScroll;
    private JLabel dateLabel;
    private JLabel savedIdLabel;
    private JPanel destinationPanel;
    private JPanel detailPanel;
    private JScrollPane detailScroll;
    private JTable detailTable;
    private JTable accountTable;
    private JTextField commentField;
    private JTextField dateField;
    private JTextField totalField;
    // End of variables declaration   
    //</editor-fold>            
    
}
