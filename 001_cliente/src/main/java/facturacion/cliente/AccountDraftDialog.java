/*
 * Modal Swing dialog that collects an origin bank account, a whole amount and a document number
 * into a PaymentDetail. The first constructor starts a new entry: it preloads
 * DocumentTypes.draftAccount or opens the account browser, and it closes without showing if no
 * account results. The second constructor edits a copy of an existing detail. Buttons, and Enter
 * in the amount or number field, all route through actionPerformed. Accept or Enter reaches
 * confirm, which validates the input and publishes the detail through getResult, while cancel or
 * closing the window leaves the result null.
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
import facturacion.ent.BankAccount;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PaymentDetail;
import reutil.Validador;
import reutil.UtilI;

public class AccountDraftDialog extends JDialog implements ActionListener, WindowListener {

  /**
   * Working copy edited by the dialog; in edit mode it is a copy of the caller's detail, so
   * picking another account and then cancelling leaves the caller's object untouched.
   */
  private PaymentDetail detail = new PaymentDetail();
  private PaymentDetail original = null;
  /**
   * Set to detail only after confirm passes every check; stays null on cancel, on window close, or
   * when the constructor disposes early.
   */
  private PaymentDetail result = null;
  // 3=entrada; 4=modificación
  private int mode = 3;
  /**
   * When true the amount field is read-only, so the amount brought in by the edit constructor
   * cannot be changed.
   */
  private boolean amountLocked = false;

  /**
   * Passes true to the superclass, so the dialog is modal whatever value modal holds.
   */
  public AccountDraftDialog(JDialog parent, boolean modal) {
    super(parent, true);
    buildUi();
    // A preconfigured draft account fills the field without asking; if its bank lookup fails the
    // field stays empty and the browser opens next.
    if (DocumentTypes.draftAccount != null) {
      setOriginAccount(DocumentTypes.draftAccount);
    }
    if (accountField.getText().length()==0) {
      // forzado de browsing
      browseOriginAccount(null);
    }
    // Still empty means the user dismissed the browser, so the dialog is disposed before it is
    // shown and getResult returns null.
    if (accountField.getText().length()==0) {
      dispose();
      return;
    }
    updateButtonStates();
    UtilI.showWindow(this);
  }

  public AccountDraftDialog(JDialog parent, boolean modal, PaymentDetail original, boolean amountLocked) {
    super(parent, true);
    buildUi();
    this.original = original;
    this.amountLocked = amountLocked;
    // Edits go to a copy, and populateFields must run after this so the fields show the copied
    // values.
    detail = original.copy();
    populateFields();
    mode = 4;
    updateButtonStates();
    UtilI.showWindow(this);
  }

  /**
   * Fills the fields from detail, showing the account as bank name, a dash and the account number.
   * A failed lookup shows the error and returns, leaving number and amount blank; detail.amount
   * must be non-null for the zero test.
   */
  private void populateFields() {
    accountField.setText("");
    if (detail.originAccountId != 0) {
      try {
        BankAccount account = AppContext.DataAccess.getBankAccount(AppContext.Session, detail.originAccountId);
        String bankNick = AppContext.DataAccess.getBankName(AppContext.Session, account.bankId);
        accountField.setText(bankNick+" - "+account.number);
      } catch (Exception ex) {
        UtilI.showError(this, ex);
        return;
      }
    }
    numberField.setText(detail.number);
    // A zero amount leaves the field blank rather than showing 0: an amount of 0 shows nothing,
    // while 2500 shows 2500.
    if (detail.amount.compareTo(BigDecimal.ZERO)!=0) {
      amountField.setText(""+detail.amount);
    }
  }

  private void updateButtonStates() {
    // Both modes enable every control, so only amountLocked and the number-required setting change
    // what the user can do.
    browseOriginButton.setEnabled(mode==4 || mode==3);
    acceptButton.setEnabled(mode==4 || mode==3);
    cancelButton.setEnabled(mode==4 || mode==3);
    numberField.setEditable(mode==4 || mode==3);
    amountField.setEditable((mode==4 || mode==3) && !amountLocked);
    // The "(opcional)" hint shows only when the draft number is not required, matching the check
    // in confirm.
    optionalLabel.setVisible(!DocumentTypes.accountDraft.numberRequired);
  }

  private void buildUi() {
    mainPanel = new JPanel();
    accountLabel = new JLabel();
    amountLabel = new JLabel();
    amountField = new JTextField();
    dollarLabel = new JLabel();
    numberLabel = new JLabel();
    numberField = new JTextField();
    buttonPanel = new JPanel();
    acceptButton = new JButton();
    cancelButton = new JButton();
    accountField = new JTextField();
    browseOriginButton = new JButton();
    optionalLabel = new JLabel();

    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Datos del Vale Vista");
    addWindowListener(this);

    getContentPane().setLayout(new AbsoluteLayout());

    mainPanel.setLayout(new AbsoluteLayout());

    accountLabel.setText("Cuenta");
    mainPanel.add(accountLabel, new AbsoluteConstraints(27, 27, -1, -1));

    amountLabel.setText("Monto");
    mainPanel.add(amountLabel, new AbsoluteConstraints(27, 54, -1, -1));

    amountField.setHorizontalAlignment(SwingConstants.RIGHT);
    amountField.addActionListener(this);
    mainPanel.add(amountField, new AbsoluteConstraints(99, 54, 110, -1));

    dollarLabel.setText("$");
    mainPanel.add(dollarLabel, new AbsoluteConstraints(90, 54, -1, -1));

    numberLabel.setText("Número");
    mainPanel.add(numberLabel, new AbsoluteConstraints(27, 81, -1, -1));

    numberField.setHorizontalAlignment(SwingConstants.RIGHT);
    numberField.addActionListener(this);
    mainPanel.add(numberField, new AbsoluteConstraints(99, 81, 110, -1));

    acceptButton.setText("Aceptar");
    acceptButton.addActionListener(this);

    buttonPanel.add(acceptButton);

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);

    buttonPanel.add(cancelButton);

    mainPanel.add(buttonPanel, new AbsoluteConstraints(99, 135, 261, 36));

    accountField.setEditable(false);
    mainPanel.add(accountField, new AbsoluteConstraints(99, 27, 243, -1));

    browseOriginButton.setText("...");
    browseOriginButton.addActionListener(this);
    mainPanel.add(browseOriginButton, new AbsoluteConstraints(342, 27, -1, -1));

    optionalLabel.setText("(opcional)");
    mainPanel.add(optionalLabel, new AbsoluteConstraints(216, 81, -1, -1));

    getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 430, 180));

    pack();
  }

  /**
   * Dispatches by comparing the event source with the widget references; pressing Enter in
   * amountField or numberField arrives here too.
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
   * Checks run in order and stop at the first failure with a message: an origin account is chosen,
   * the amount text is accepted by Validador.esInt with bound 1, and the number is non-empty when
   * the document type requires it. Only then are amount and number copied into detail and the
   * dialog closed.
   */
  private void confirm() {
    // Pushes pending text edits before the fields are read.
    UtilI.commitEdits(this);
    if (detail.originAccountId == 0) {
      UtilI.showMessage(this, "Indique la cuenta de origen");
      return;
    }
    if (!Validador.esInt(amountField.getText(), 1)) {
      UtilI.showMessage(this, "El monto debe ser entero mayor que cero");
      return;
    }
    if (DocumentTypes.accountDraft.numberRequired && numberField.getText().length()==0) {
      UtilI.showMessage(this, "Indique el número del documento");
      numberField.requestFocus();
      return;
    }
    // The amount is parsed only after validation, so getDecimal sees text that esInt already
    // accepted.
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
   * Opens the account selector limited to BankAccount.ACCOUNT_TYPE; a null result from a cancelled
   * selector keeps the current account.
   */
  private void browseOriginAccount(ActionEvent ev) {
    AccountSelectDialog accountDialog = new AccountSelectDialog(this, true, BankAccount.ACCOUNT_TYPE);
    if (accountDialog.getResult() == null) {
      return;
    }
    setOriginAccount((BankAccount) accountDialog.getResult());
  }

  /**
   * Looks up the bank name first; if that throws, the error is shown and neither the field nor
   * detail.originAccountId changes. On success, focus moves to the amount field for the next
   * input.
   */
  private void setOriginAccount(BankAccount account) {
    String bankNick = null;
    try {
      bankNick = AppContext.DataAccess.getBankName(AppContext.Session, account.bankId);
    } catch(Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    accountField.setText(bankNick+" - "+account.number);
    detail.originAccountId = account.id;
    amountField.requestFocus();
  }

  /**
   * Widgets created in buildUi and compared by reference in actionPerformed.
   */
  private JButton acceptButton;
  private JButton cancelButton;
  private JButton browseOriginButton;
  private JLabel accountLabel;
  private JLabel amountLabel;
  private JLabel dollarLabel;
  private JLabel numberLabel;
  private JPanel mainPanel;
  private JPanel buttonPanel;
  private JLabel optionalLabel;
  private JTextField accountField;
  private JTextField amountField;
  private JTextField numberField;
}
