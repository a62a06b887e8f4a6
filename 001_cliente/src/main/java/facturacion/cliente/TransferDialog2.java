/*
 * Swing dialog that collects a transfer's origin account, whole amount, optional document number
 * and optional destination bank into a PaymentDetail. The entry constructor preloads
 * DocumentTypes.transferAccount or forces the account browser, and disposes before showing when no
 * origin account results. The edit constructor works on a copy of an existing detail. The browse
 * and clear buttons write destinationBankId into that copy at once and refresh the button states,
 * while Accept or Enter in the amount or number field runs confirm. Only a successful confirm sets
 * result, so cancel and window close report null.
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
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Bank;
import facturacion.ent.BankAccount;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PaymentDetail;
import reutil.Validador;
import reutil.Util;
import reutil.UtilI;

public class TransferDialog2 extends JDialog implements ActionListener, WindowListener {

  /**
   * Working copy that browse and clear change immediately; in edit mode it is a copy, so
   * cancelling still leaves the caller's detail unchanged.
   */
  private PaymentDetail detail = new PaymentDetail();
  private PaymentDetail original = null;
  // 3=entrada, 4=modificación
  private int mode = 3;
  /**
   * Stays null until confirm succeeds; getResult returns this rather than detail.
   */
  private PaymentDetail result = null;
  /**
   * When true the amount field is read-only, so the copied amount cannot be edited.
   */
  private boolean amountLocked = false;

  /**
   * Passes the modal flag through to the superclass.
   */
  public TransferDialog2(JDialog parent, boolean modal) {
    super(parent, modal);
    buildUi();
    // A preset origin account skips the browser unless its bank lookup fails, which leaves the
    // field empty and triggers browsing below.
    if (DocumentTypes.transferAccount != null) {
      setOriginAccount(DocumentTypes.transferAccount);
    }
    if (originField.getText().length() == 0) {
      // force browsing
      browseOriginAccount(null);
    }
    // Still empty after browsing means no origin account was chosen, so the dialog is disposed
    // unshown and getResult returns null.
    if (originField.getText().length() == 0) {
      dispose();
      return;
    }
    mode = 3;
    updateButtonStates();
    UtilI.showWindow(this);
  }

  public TransferDialog2(JDialog parent, boolean modal, PaymentDetail original, boolean amountLocked) {
    super(parent, modal);
    buildUi();
    this.original = original;
    this.amountLocked = amountLocked;
    // The copy is made before populateFields and updateButtonStates, so both the fields and the
    // clear button state come from the copied values.
    detail = original.copy();
    populateFields();
    mode = 4;
    updateButtonStates();
    UtilI.showWindow(this);
  }

  /**
   * Fills fields from detail in order: the origin as bank name, dash and account number; then the
   * destination bank name when its id is positive; then number and amount. Any lookup failure
   * shows the error and returns, leaving the later fields blank.
   */
  private void populateFields() {
    originField.setText("");
    if (detail.originAccountId != 0) {
      try {
        BankAccount account = AppContext.DataAccess.getBankAccount(AppContext.Session, detail.originAccountId);
        String bankNick = AppContext.DataAccess.getBankName(AppContext.Session, account.bankId);
        originField.setText(bankNick+" - "+account.number);
      } catch (Exception ex) {
        UtilI.showError(this, ex);
        return;
      }
    }
    bankField.setText("");
    if (detail.destinationBankId > 0) {
      try {
        String bankName = AppContext.DataAccess.getBankName(AppContext.Session, detail.destinationBankId);
        bankField.setText(bankName);
      } catch (Exception ex) {
        UtilI.showError(this, ex);
        return;
      }
    }
    numberField.setText(detail.number);
    // A zero amount leaves the field blank; other amounts are written through Util.formatPlain.
    if (detail.amount.compareTo(BigDecimal.ZERO)!=0) {
      amountField.setText(Util.formatPlain(detail.amount));
    }
  }

  private void updateButtonStates() {
    browseOriginButton.setEnabled(mode==4 || mode==3);
    acceptButton.setEnabled(mode==4 || mode==3);
    cancelButton.setEnabled(mode==4 || mode==3);
    numberField.setEditable(mode==4 || mode==3);
    amountField.setEditable((mode==4 || mode==3) && !amountLocked);
    browseBankButton.setEnabled(mode==3 || mode==4);
    // The clear button is usable only while a destination bank is set, so browseBank and clearBank
    // call this method again after changing destinationBankId.
    clearBankButton.setEnabled((mode==3 || mode==4) && detail.destinationBankId > 0);
  }

  private void buildUi() {
    mainPanel = new JPanel();
    originLabel = new JLabel();
    amountLabel = new JLabel();
    amountField = new JTextField();
    dollarLabel = new JLabel();
    numberLabel = new JLabel();
    numberField = new JTextField();
    buttonPanel = new JPanel();
    acceptButton = new JButton();
    cancelButton = new JButton();
    originField = new JTextField();
    browseOriginButton = new JButton();
    optionalNumberLabel = new JLabel();
    bankLabel = new JLabel();
    bankField = new JTextField();
    browseBankButton = new JButton();
    optionalBankLabel = new JLabel();
    clearBankButton = new JButton();

    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Datos de la Transferencia");
    addWindowListener(this);

    getContentPane().setLayout(new AbsoluteLayout());

    mainPanel.setLayout(new AbsoluteLayout());

    originLabel.setText("Cuenta origen");
    mainPanel.add(originLabel, new AbsoluteConstraints(27, 27, -1, -1));

    amountLabel.setText("Monto");
    mainPanel.add(amountLabel, new AbsoluteConstraints(27, 54, -1, -1));

    amountField.setHorizontalAlignment(SwingConstants.RIGHT);
    amountField.addActionListener(this);
    mainPanel.add(amountField, new AbsoluteConstraints(117, 54, 110, -1));

    dollarLabel.setText("$");
    mainPanel.add(dollarLabel, new AbsoluteConstraints(108, 54, -1, -1));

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

    mainPanel.add(buttonPanel, new AbsoluteConstraints(99, 162, 261, 36));

    originField.setEditable(false);
    mainPanel.add(originField, new AbsoluteConstraints(117, 27, 225, -1));

    browseOriginButton.setText("...");
    browseOriginButton.addActionListener(this);
    mainPanel.add(browseOriginButton, new AbsoluteConstraints(342, 27, -1, -1));

    optionalNumberLabel.setText("(opcional)");
    mainPanel.add(optionalNumberLabel, new AbsoluteConstraints(234, 81, -1, -1));

    bankLabel.setText("Banco destino");
    mainPanel.add(bankLabel, new AbsoluteConstraints(27, 108, -1, -1));

    bankField.setEditable(false);
    mainPanel.add(bankField, new AbsoluteConstraints(117, 108, 153, -1));

    browseBankButton.setText("...");
    browseBankButton.addActionListener(this);
    mainPanel.add(browseBankButton, new AbsoluteConstraints(270, 108, -1, -1));

    optionalBankLabel.setText("(opcional)");
    mainPanel.add(optionalBankLabel, new AbsoluteConstraints(369, 108, -1, -1));

    clearBankButton.setText("x");
    clearBankButton.addActionListener(this);
    mainPanel.add(clearBankButton, new AbsoluteConstraints(324, 108, -1, -1));

    getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 441, 207));

    pack();
  }

  /**
   * Dispatches by comparing the event source with the widget references; Enter in amountField or
   * numberField arrives here too.
   */
  public void actionPerformed(ActionEvent ev) {
    if (ev.getSource() == amountField) {
      onAmountEntered(ev);
    } else if (ev.getSource() == numberField) {
      onNumberEntered(ev);
    } else if (ev.getSource() == acceptButton) {
      onAccept(ev);
    } else if (ev.getSource() == cancelButton) {
      onCancel(ev);
    } else if (ev.getSource() == browseOriginButton) {
      browseOriginAccount(ev);
    } else if (ev.getSource() == browseBankButton) {
      browseBank(ev);
    } else if (ev.getSource() == clearBankButton) {
      clearBank(ev);
    }
  }

  public void windowActivated(WindowEvent ev) {
  }

  public void windowClosed(WindowEvent ev) {
  }

  public void windowClosing(WindowEvent ev) {
    if (ev.getSource() == this) {
      onWindowClose(ev);
    }
  }

  public void windowDeactivated(WindowEvent ev) {
  }

  public void windowDeiconified(WindowEvent ev) {
  }

  public void windowIconified(WindowEvent ev) {
  }

  public void windowOpened(WindowEvent ev) {
  }

  private void onNumberEntered(ActionEvent ev) {
    confirm();
  }

  private void onAmountEntered(ActionEvent ev) {
    confirm();
  }

  private void onCancel(ActionEvent ev) {
    setVisible(false);
    dispose();
  }

  private void onAccept(ActionEvent ev) {
    confirm();
  }

  /**
   * Checks only the origin account and the amount; the number and the destination bank are never
   * required here. The first failing check shows a message and returns. On success, amount and
   * number are written, detail becomes the result and the dialog closes.
   */
  private void confirm() {
    // Pushes pending edits so the fields read below are current.
    UtilI.commitEdits(this);
    if (detail.originAccountId == 0) {
      UtilI.showMessage(this, "Indique la cuenta de origen");
      return;
    }
    if (!Validador.esInt(amountField.getText(), 1)) {
      UtilI.showMessage(this, "El monto debe ser entero mayor que cero");
      return;
    }
    // getDecimal runs only after esInt with bound 1 has accepted the text.
    detail.amount = UtilI.getDecimal(amountField);
    detail.number = numberField.getText();
    result = detail;
    setVisible(false);
    dispose();
  }

  public PaymentDetail getResult() {
    return result;
  }

  private void onWindowClose(WindowEvent ev) {
    setVisible(false);
    dispose();
  }

  /**
   * Opens the account selector restricted to BankAccount.ACCOUNT_TYPE; a null result keeps the
   * current origin.
   */
  private void browseOriginAccount(ActionEvent ev) {
    AccountSelectDialog accountDialog = new AccountSelectDialog(this, true, BankAccount.ACCOUNT_TYPE);
    if (accountDialog.getResult() == null) {
      return;
    }
    setOriginAccount((BankAccount) accountDialog.getResult());
  }

  /**
   * A null result keeps the current destination; otherwise its id and name are stored, and the
   * refresh enables the clear button.
   */
  private void browseBank(ActionEvent ev) {
    BankSelectDialog bankDialog = new BankSelectDialog(this, true);
    if (bankDialog.getResult() == null) {
      return;
    }
    Bank bank = bankDialog.getResult();
    detail.destinationBankId = bank.id;
    bankField.setText(bank.name);
    updateButtonStates();
  }

  /**
   * Zero means no destination bank, matching the positive-id tests in populateFields and
   * updateButtonStates.
   */
  private void clearBank(ActionEvent ev) {
    detail.destinationBankId = 0;
    bankField.setText("");
    updateButtonStates();
  }

  /**
   * The bank name lookup comes first, and on failure nothing changes, so a preset account whose
   * lookup fails leaves the field empty and the constructor falls back to browsing. On success,
   * focus moves to the amount field.
   */
  private void setOriginAccount(BankAccount account) {
    String bankNick = null;
    try {
      bankNick = AppContext.DataAccess.getBankName(AppContext.Session, account.bankId);
    } catch(Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    originField.setText(bankNick+" - "+account.number);
    detail.originAccountId = account.id;
    amountField.requestFocus();
  }

  /**
   * Widgets created in buildUi and compared by reference in actionPerformed.
   */
  private JButton acceptButton;
  private JButton browseBankButton;
  private JButton cancelButton;
  private JButton browseOriginButton;
  private JButton clearBankButton;
  private JLabel optionalNumberLabel;
  private JLabel originLabel;
  private JLabel amountLabel;
  private JLabel bankLabel;
  private JLabel dollarLabel;
  private JLabel numberLabel;
  private JLabel optionalBankLabel;
  private JPanel mainPanel;
  private JPanel buttonPanel;
  private JTextField bankField;
  private JTextField originField;
  private JTextField amountField;
  private JTextField numberField;

}
