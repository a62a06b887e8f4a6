/*
 * A Swing dialog that records a credit-card payment: a destination bank account, a whole-number
 * amount and an optional operation number, returned as a PaymentDetail through getPayment. Two
 * constructors start a new payment through initForAmount. It takes the account preselected in
 * DocumentTypes or opens AccountSelectDialog, and it disposes the window without showing it when
 * no account results. The third constructor edits a field copy of an existing PaymentDetail in
 * mode 4. Bank and account text comes from AppContext.DataAccess. Cancel, close and an unchanged
 * edit all leave getPayment returning null.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.BankAccount;
import facturacion.ent.PaymentDetail;
import reutil.Validador;
import reutil.UtilI;

public class CardPaymentDialog extends JDialog implements ActionListener, WindowListener {
    /**
     * This is the working object that validateAndSave fills. It is set to null whenever the dialog
     * ends without a usable result, so getPayment also serves as the cancel signal.
     */
    private PaymentDetail payment=new PaymentDetail();
    /**
     * Holds the PaymentDetail passed to the edit constructor. It is only read, to tell whether the
     * user changed anything.
     */
    private PaymentDetail original=null;
    /**
     * 3 marks a new payment and 4 marks an edit. Only 4 triggers the no-change check in
     * validateAndSave, and both enable the same controls in updateEditability.
     */
    private int mode=3;
    /**
     * When true, only the amount field is locked; the account button and operation number stay
     * usable.
     */
    private boolean readOnly=false;

    public CardPaymentDialog(JDialog parent, boolean bln) {
        // The dialog is always modal, because the bln argument is not passed on.
        super(parent, true);
        initForAmount((BigDecimal)null);
    }
    public CardPaymentDialog(JDialog parent, boolean bln, BigDecimal amount) {
        super(parent, true);
        initForAmount(amount);
    }
    private void initForAmount(BigDecimal amount){
        initComponents();
        // A null amount leaves the field blank for the user to fill.
        if (amount!=null) amountField.setText(""+amount);
        // Si hay una cuenta preseleccionada, se usa la misma
        if (facturacion.ent.DocumentTypes.preselectedAccount!=null) applyAccount(facturacion.ent.DocumentTypes.preselectedAccount);
        // The user is asked to choose an account right away if there is no preselected account or
        // its bank lookup failed.
        if (accountField.getText().length()==0) onChooseAccount(null);
        // An empty field here means the chooser was dismissed or the bank lookup failed. payment
        // becomes null and the window is disposed before it is ever shown, so callers must check
        // getPayment for null.
        if (accountField.getText().length()==0) { // No se seleccionó
            payment=null;
            this.dispose();
            return;
        }
        UtilI.showWindow(this);
    }
    public CardPaymentDialog(JDialog parent, boolean bln, PaymentDetail payment, boolean readOnly) {
        super(parent, true);
        initComponents();
        this.original=payment;
        this.readOnly=readOnly;
        // Copying field by field into the fresh PaymentDetail means edits land on the working
        // object and not on the caller's, which stays available as original for comparison.
        this.payment.amount=payment.amount;
        this.payment.operation=payment.operation;
        this.payment.note=payment.note;
        this.payment.accountId=payment.accountId;
        this.payment.extra=payment.extra;
        // Si hay una cuenta preseleccionada, se usa la misma
        if (this.payment.accountId==0 && facturacion.ent.DocumentTypes.preselectedAccount!=null){
            this.payment.accountId=facturacion.ent.DocumentTypes.preselectedAccount.id;
        }
        populateFields();
        mode=4;
        updateEditability();
        // Focus goes to the amount only when the amount can be changed and an account is already
        // set.
        if (!readOnly && this.payment.accountId!=0) {
            amountField.requestFocus(); // select the amount
            amountField.selectAll();
        }
        UtilI.showWindow(this);
    }
    private void populateFields(){
        accountField.setText("");
        // The account text is built as "bank name - account name", the same format applyAccount
        // uses.
        if (payment.accountId!=0){
            try{
                facturacion.ent.BankAccount selected=AppContext.DataAccess.getBankAccount(AppContext.Session, payment.accountId);
                String num=AppContext.DataAccess.getBankName(AppContext.Session, selected.bankId);
                String info=num+" - "+selected.name;
                accountField.setText(info);
            } catch(Exception ex){UtilI.showError(this, ex); return;}
        }
        operationField.setText(payment.operation);
        // An amount of 0 leaves the field blank instead of showing 0.
        if (payment.amount.compareTo(BigDecimal.ZERO)!=0) {
            amountField.setText(""+payment.amount);
        }
    }
    private void updateEditability(){
        // Modes 3 and 4 both enable every control, so the readOnly flag on the amount field is the
        // only thing that varies here.
        accountButton.setEnabled(mode==4 || mode==3);
        acceptButton.setEnabled(mode==4 || mode==3);
        cancelButton.setEnabled(mode==4 || mode==3);
        operationField.setEditable(mode==4 || mode==3);
        amountField.setEditable((mode==4 || mode==3) && !readOnly);
    }
    private void initComponents() {
        mainPanel = new JPanel();
        accountLabel = new JLabel();
        amountLabel = new JLabel();
        amountField = new JTextField();
        dollarLabel = new JLabel();
        operationNumberLabel = new JLabel();
        operationField = new JTextField();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();
        accountField = new JTextField();
        accountButton = new JButton();
        optionalLabel = new JLabel();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Datos del Pago con T.Crédito");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        accountLabel.setText("Cuenta destino");
        mainPanel.add(accountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));
        amountLabel.setText("Monto");
        mainPanel.add(amountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));
        amountField.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        amountField.addActionListener(this);
        mainPanel.add(amountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 54, 110, -1));
        dollarLabel.setText("$");
        mainPanel.add(dollarLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 54, -1, -1));
        operationNumberLabel.setText("Número Op.");
        mainPanel.add(operationNumberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 81, -1, -1));
        operationField.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        operationField.addActionListener(this);
        mainPanel.add(operationField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 81, 110, -1));
        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 135, 261, 36));
        // The account text is display-only; it changes only through the "..." button or the
        // preselected account.
        accountField.setEditable(false);
        mainPanel.add(accountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 27, 225, -1));
        accountButton.setText("...");
        accountButton.addActionListener(this);
        mainPanel.add(accountButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(342, 27, -1, -1));
        optionalLabel.setText("(opcional)");
        mainPanel.add(optionalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 81, -1, -1));
        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 430, 180));
        pack();
    }
    /**
     * Enter in either text field submits just like Aceptar. The "..." button opens the account
     * chooser.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource()==amountField) onAmountEnter (event);
        else
        if (event.getSource()==operationField) onOperationEnter (event);
        else
        if (event.getSource()==acceptButton) onAccept (event);
        else
        if (event.getSource()==cancelButton) onCancel (event);
        else
        if (event.getSource()==accountButton) onChooseAccount (event);
    }
    public void windowActivated(WindowEvent event) {
    }
    public void windowClosed(WindowEvent event) {
    }
    public void windowClosing(WindowEvent event) {
        if (event.getSource()==this) closeDialog (event);
    }
    public void windowDeactivated(WindowEvent event) {
    }
    public void windowDeiconified(WindowEvent event) {
    }
    public void windowIconified(WindowEvent event) {
    }
    public void windowOpened(WindowEvent event) {
    }
    private void onOperationEnter(ActionEvent event) {  
        validateAndSave();
    }
    private void onAmountEnter(ActionEvent event) {  
        validateAndSave();
    }
    private void onCancel(ActionEvent event) {  
        // Setting payment to null is what makes getPayment report the cancel.
        payment=null; // Señalamos que se canceló
        this.setVisible(false);
        this.dispose();
    }
    private void onAccept(ActionEvent event) {  
        validateAndSave();
    }
    private void validateAndSave() {
        UtilI.commitEdits(this);
        // The account is checked first because accountId is set only by applyAccount or the edit
        // constructor, never by typing.
        if (payment.accountId==0){
            UtilI.showMessage(this, "Indique la cuenta de destino");
            return;
        }
        // Validador.esInt is called with 1 as the bound, and the message states the rule as a
        // whole number above zero. Nothing is written to payment until this and the account check
        // pass.
        if (!Validador.esInt(amountField.getText(), 1)) {
            UtilI.showMessage(this, "El monto debe ser entero mayor que cero");
            return;
        }
        payment.amount=UtilI.getDecimal(amountField);
        payment.operation=operationField.getText();
        // In edit mode, two amounts count as equal when they are the same reference (including
        // both null) or when compareTo returns 0. So 100 and 100.00 match even though
        // BigDecimal.equals would see different scales. If the amount, operation text and
        // accountId all match the original, payment becomes null, so the caller gets null for both
        // cancel and no change. A null original.operation never equals the field text, so it
        // counts as a change.
        if (mode==4) {
            if ((payment.amount==original.amount
                || (payment.amount!=null && original.amount!=null && payment.amount.compareTo(original.amount)==0))
            && payment.operation.equals(original.operation)
            && payment.accountId==original.accountId
            ) payment=null; // Esto quiere decir que no se cambió nada, entonces se retorna NULL
        }
        this.setVisible(false);
        this.dispose();
    }
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton accountButton;
    private javax.swing.JLabel optionalLabel;
    private javax.swing.JLabel accountLabel;
    private javax.swing.JLabel amountLabel;
    private javax.swing.JLabel dollarLabel;
    private javax.swing.JLabel operationNumberLabel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JTextField accountField;
    private javax.swing.JTextField amountField;
    private javax.swing.JTextField operationField;

    /**
     * Returns null after cancel, window close, no account chosen at startup, or an unchanged edit.
     * Otherwise it returns the filled working copy.
     */
    public PaymentDetail getPayment() {
        return payment;
    }
    private void closeDialog(WindowEvent event) {
        // The window close button is treated exactly like Cancelar.
        payment=null; // Señalamos que se canceló
        this.setVisible(false);
        this.dispose();
    }

    private void onChooseAccount(ActionEvent event) {  
        // BankAccount.ALL is passed to the chooser. A null result means the chooser was dismissed,
        // and the current account stays as it was.
        AccountSelectDialog dlg=new AccountSelectDialog(this, true, BankAccount.ALL);
        if (dlg.getResult()==null) return;
        BankAccount selected=(BankAccount)dlg.getResult();
        applyAccount(selected);
    }
    /**
     * The account is set only after its bank name resolves. An exception or a null name leaves
     * both accountField and payment.accountId unchanged. Both initForAmount, for the preselected
     * account, and onChooseAccount use this method.
     */
    private void applyAccount(BankAccount selected){
        String info;
        try{
            info=AppContext.DataAccess.getBankName(AppContext.Session, selected.bankId);
        } catch(Exception ex){UtilI.showError(this, ex); return;}
        if (info==null) return;
        accountField.setText(info+" - "+selected.name);
        payment.accountId=selected.id;
        // Focus moves to the amount, the next field to fill once an account is set.
        amountField.requestFocus();
    }
}
