/*
 * Records a bank transfer into a destination account, creating a new PaymentDetail or editing a
 * copy of an existing one, and returns it through getResult. A new transfer always starts by
 * opening the account picker; with no account picked, the dialog is disposed unseen. Picking an
 * account stores its id, bank and number in the working copy. On accept, an edit that changes none
 * of the amount, number or account yields null, as do cancel and window close.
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
import javax.swing.SwingConstants;

import facturacion.app.AppContext;
import facturacion.ent.BankAccount;
import facturacion.ent.PaymentDetail;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Validador;
import reutil.Util;
import reutil.UtilI;

public class TransferDialog extends JDialog 
                                implements ActionListener, WindowListener        
{

  /**
   * Working copy returned by getResult; nulled on every cancelling path.
   */
  private PaymentDetail payment = new PaymentDetail();
  /**
   * Set only when editing; read only by confirm when mode is 4.
   */
  private PaymentDetail original = null;
  private int mode = 3;    // 4 al editar un pago existente
  /**
   * Locks only the amount; the picker and the number field stay usable.
   */
  private boolean readOnly = false;

  /**
   * New transfer: there is no default account here, so the picker opens right away, and the window
   * is shown only if an account was chosen.
   */
  public TransferDialog(JDialog parent, boolean modal)
  {
    super(parent, modal);
    buildUi();
    onBrowse(null);
    // A blank account means the picker was cancelled or the bank lookup failed, so getResult
    // returns null.
    if (accountField.getText().length() == 0){
      payment = null;
      dispose();
      return;
    }
    UtilI.showWindow(this);
  }
  
  /**
   * Edit mode: copies every transfer field, including bank, account number, date and description,
   * so that the caller's object stays unchanged.
   */
  public TransferDialog(JDialog parent, boolean modal, PaymentDetail payment, boolean readOnly){
    
    super(parent, modal);
    buildUi();
    // Reference used only by confirm to detect an unchanged edit.
    original = payment;
    this.readOnly = readOnly;
    this.payment.amount = payment.amount;
    this.payment.paymentId = payment.paymentId;
    this.payment.accountId = payment.accountId;
    this.payment.bankId = payment.bankId;
    this.payment.accountNumber = payment.accountNumber;
    this.payment.date = payment.date;
    this.payment.number = payment.number;
    this.payment.invoiceId = payment.invoiceId;
    this.payment.description = payment.description;
    populateFields();
    // Mode 4 enables the unchanged-edit check in confirm; it is set after populateFields and
    // before updateControls.
    mode = 4;
    updateControls();
    UtilI.showWindow(this);
  }
  
  /**
   * Shows the account as "bank - number" from two lookups, then the number and amount. The amount
   * must be non-null, is printed through Util.formatPlain, and is left blank when zero.
   */
  private void populateFields()  {
    accountField.setText("");
    if (payment.accountId != 0 ){
      BankAccount account;
      String bank;
      try {
        account = AppContext.DataAccess.getBankAccount(AppContext.Session, payment.accountId);
        bank = AppContext.DataAccess.getBankName(AppContext.Session, account.bankId);
      } catch (Exception e) {
        // A lookup failure returns early, leaving the number and amount fields empty.
        UtilI.showError(this, e);
        return;
      }
      accountField.setText(bank + " - " + account.number);
    }
    numberField.setText(payment.number);
    if (payment.amount.compareTo(BigDecimal.ZERO) != 0)
      amountField.setText(Util.formatPlain(payment.amount));
  }
  
  /**
   * Modes 3 and 4 are the only ones used, so every control stays enabled and only the amount
   * depends on readOnly.
   */
  private void updateControls(){
    browseButton.setEnabled(mode == 4 || mode == 3);
    acceptButton.setEnabled(mode == 4 || mode == 3);
    cancelButton.setEnabled(mode == 4 || mode == 3);
    numberField.setEditable(mode == 4 || mode == 3);
    amountField.setEditable(
			(mode == 4 || mode == 3) && !readOnly);
  }
  
  /**
   * Every interactive component reports to actionPerformed, which is why Enter in the amount or
   * number field confirms.
   */
  private void buildUi()
  {

    mainPanel = new JPanel();
    destinationLabel = new JLabel();
    amountLabel = new JLabel();
    amountField = new JTextField();
    currencyLabel = new JLabel();
    numberLabel = new JLabel();
    numberField = new JTextField();
    buttonPanel = new JPanel();
    acceptButton = new JButton();
    cancelButton = new JButton();
    accountField = new JTextField();
    browseButton = new JButton();
    optionalLabel = new JLabel();

    // A title-bar close disposes the dialog after windowClosing has discarded the result.
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setTitle("Datos de la Transferencia");
    addWindowListener(this);

    getContentPane().setLayout(new AbsoluteLayout());

    mainPanel.setLayout(new AbsoluteLayout());

    destinationLabel.setText("Cuenta destino");
    mainPanel.add(destinationLabel, new AbsoluteConstraints(27, 27, -1, -1));

    amountLabel.setText("Monto");
    mainPanel.add(amountLabel, new AbsoluteConstraints(27, 54, -1, -1));

    amountField.setHorizontalAlignment(SwingConstants.RIGHT);
    amountField.addActionListener(this);

    mainPanel.add(amountField, new AbsoluteConstraints(117, 54, 110, -1));

    currencyLabel.setText("$");
    mainPanel.add(currencyLabel, new AbsoluteConstraints(108, 54, -1, -1));

    numberLabel.setText("Número");
    mainPanel.add(numberLabel, new AbsoluteConstraints(27, 81, -1, -1));

    numberField.setHorizontalAlignment(SwingConstants.RIGHT);
    numberField.addActionListener(this);

    mainPanel.add(numberField, new AbsoluteConstraints(117, 81, 110, -1));

    acceptButton.setText("Aceptar");
    acceptButton.addActionListener(this);

    buttonPanel.add(acceptButton);

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);

    buttonPanel.add(cancelButton);

    mainPanel.add(buttonPanel, new AbsoluteConstraints(99, 135, 261, 36));

    // Not typeable; the account is set only through the picker.
    accountField.setEditable(false);
    mainPanel.add(accountField, new AbsoluteConstraints(117, 27, 225, -1));

    browseButton.setText("...");
    browseButton.addActionListener(this); 
    mainPanel.add(browseButton, new AbsoluteConstraints(342, 27, -1, -1));

    optionalLabel.setText("(opcional)");
    mainPanel.add(optionalLabel, new AbsoluteConstraints(234, 81, -1, -1));

    getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 430, 180));

    pack();
  }
  
  /**
   * Matches the event source by identity; unknown sources do nothing.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == amountField)
    {
      onAmountAction(e);
    }
    else if (e.getSource() == numberField)
    {
      onNumberAction(e);
    }
    else if (e.getSource() == acceptButton)
    {
      onAccept(e);
    }
    else if (e.getSource() == cancelButton)
    {
      onCancel(e);
    }
    else if (e.getSource() == browseButton)
    {
      onBrowse(e);
    }
  }
  
  @Override
  public void windowActivated(WindowEvent e)
  {
    
  }
  
  @Override
  public void windowClosed(WindowEvent e)
  {
    
  }
  
  /**
   * Only this dialog's close is handled, and it discards the transfer like Cancelar.
   */
  @Override
  public void windowClosing(WindowEvent e)
  {
    if (e.getSource() == this)
    {
      onWindowClose(e);
    }
  }
  
  @Override
  public void windowDeactivated(WindowEvent e)
  {
    
  }
  
  @Override
  public void windowDeiconified(WindowEvent e)
  {
    
  }
  
  @Override
  public void windowIconified(WindowEvent e)
  {
    
  }
  
  @Override
  public void windowOpened(WindowEvent e)
  {
    
  }
  
  private void onNumberAction(ActionEvent e)
  {
    confirm();
  }
  
  private void onAmountAction(ActionEvent e)
  {
    confirm();
  }
  
  /**
   * Null result tells the caller the transfer was abandoned.
   */
  private void onCancel(ActionEvent e)
  {
    payment = null;
    setVisible(false);
    dispose();
  }
  
  private void onAccept(ActionEvent e)
  {
    confirm();
  }
  
  /**
   * Requires a destination account, then requires the amount text to pass Validador.esInt with 1
   * before parsing it. Any failure shows a message and keeps the dialog open.
   */
  private void confirm(){
    UtilI.commitEdits(this);
    if (payment.accountId == 0){
      UtilI.showMessage(this, "Indique la cuenta de destino");
      return;
    }
    if (!Validador.esInt(amountField.getText(), 1)){
      UtilI.showMessage(this, "El monto debe ser entero mayor que cero");
      return;
    }    
    payment.amount = UtilI.getDecimal(amountField);
    payment.number = numberField.getText();    
    
    //persiste con cambios
    if (mode == 4 && 
        ((payment.amount == null ? original.amount == null
            : original.amount != null && payment.amount.compareTo(original.amount) == 0) &&
        payment.number.equals(original.number) &&
        payment.accountId == original.accountId)) payment = null;
  
    // An edit matching the original in amount by value, number and account has been nulled by now.
    // For example, 1000 / "55" / account 9 accepted unchanged returns null, while choosing account
    // 10 returns the copy.
    setVisible(false);
    dispose();
  }
        
  /**
   * Returns null after a cancel, window close, missing account or unchanged edit. Otherwise it
   * returns the working copy, which keeps the original's paymentId, date and description when
   * editing.
   */
  public PaymentDetail getResult(){
    return payment;
  }
  
  private void onWindowClose(WindowEvent e)
  {
    payment = null;
    setVisible(false);
    dispose();
  }
  
  /**
   * Opens the picker; a null choice leaves everything as it was. It is also called by the
   * new-transfer constructor with a null event.
   */
  private void onBrowse(ActionEvent e)
  {
    AccountSelectDialog dlg 
      = new AccountSelectDialog(this, true, BankAccount.DEFAULT_TYPE);
    if (dlg.getResult() == null) return;
    BankAccount account = (BankAccount)dlg.getResult();
    String bank;
    try
    {
      bank = AppContext.DataAccess.getBankName(AppContext.Session, account.bankId);
    } catch (Exception ex)
    {
      // If the bank name cannot be read, no account field is updated, so a new transfer stays
      // without an account.
      UtilI.showError(this, ex);
      return;
    }
    accountField.setText(bank + " - " + account.number);
    payment.accountId = account.id;
    payment.bankId = account.bankId; // the receipt's grid shows the bank and account of the transfer
    payment.accountNumber = account.number;
    // Moves focus to the amount, the next value to enter.
    amountField.requestFocus();
  }
    
  private JButton acceptButton;
  private JButton cancelButton;
  private JButton browseButton;
  private JLabel optionalLabel;
  private JLabel destinationLabel;
  private JLabel amountLabel;
  private JLabel currencyLabel;
  private JLabel numberLabel;
  private JPanel mainPanel;
  private JPanel buttonPanel;
  private JTextField accountField;
  private JTextField amountField;
  private JTextField numberField;
  
}
