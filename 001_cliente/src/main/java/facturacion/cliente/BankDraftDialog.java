/*
 * Modal Swing dialog that collects a bank, amount, document number, account number and plaza into
 * a PaymentDetail. The two entry constructors open the bank selector at once and dispose without
 * showing if no bank is chosen. The third constructor edits fields copied from an existing detail
 * and keeps that detail to detect changes. Accept, or Enter in any text field, runs confirm, which
 * validates the input and writes the fields into detail. getResult returns detail itself, which is
 * set to null on cancel, on window close, when no bank is chosen, or when an edit changes nothing.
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
import facturacion.ent.DocumentTypes;
import facturacion.ent.PaymentDetail;
import reutil.Validador;
import reutil.UtilI;

public class BankDraftDialog extends JDialog implements ActionListener, WindowListener {

  /**
   * Doubles as the result, because getResult returns it; every exit other than a successful,
   * changed confirm sets it to null.
   */
  private PaymentDetail detail = new PaymentDetail();
  // si es modo modificación (mode=4), original tiene un puntero al detalle original
  // que se puede usar para verificar si se hicieron cambios
  private PaymentDetail original = null;
  // 3=entrada ; 4=modificación
  private int mode = 3;
  /**
   * When true the amount field is read-only, keeping the amount copied in by the edit constructor.
   */
  private boolean amountLocked = false;

  /**
   * Passes true to the superclass, so the dialog is modal whatever value modal holds.
   */
  public BankDraftDialog(JDialog parent, boolean modal) {
    super(parent, true);
    buildUi();
    // browseBank runs while mode is still 3, so choosing a bank here also moves focus to the
    // amount field.
    browseBank(null);
    // An empty bank field means the selector was dismissed; detail is set to null so getResult
    // reports nothing.
    if (bankField.getText().length()==0) {
      detail = null;
      dispose();
      return;
    }
    updateButtonStates();
    UtilI.showWindow(this);
  }

  public BankDraftDialog(JDialog parent, boolean modal, String initialAccount) {
    super(parent, true);
    buildUi();
    // The account number is filled in before the bank selector opens, so the field already holds
    // it when the dialog appears.
    accountField.setText(initialAccount);
    browseBank(null);
    if (bankField.getText().length()==0) {
      detail = null;
      dispose();
      return;
    }
    updateButtonStates();
    UtilI.showWindow(this);
  }

  public BankDraftDialog(JDialog parent, boolean modal, PaymentDetail original, boolean amountLocked) {
    super(parent, true);
    buildUi();
    this.original = original;
    this.amountLocked = amountLocked;
    // Copies six fields one by one into the fresh detail instead of reusing original, so original
    // stays unchanged and any other PaymentDetail fields keep their fresh values. additionalInfo
    // has no widget, so it passes through untouched.
    detail.amount = original.amount;
    detail.bankId = original.bankId;
    detail.accountNumber = original.accountNumber;
    detail.number = original.number;
    detail.additionalInfo = original.additionalInfo;
    detail.plaza = original.plaza;
    // populateFields does not read mode, so setting mode to 4 afterwards only matters for
    // updateButtonStates.
    populateFields();
    mode = 4;
    updateButtonStates();
    UtilI.showWindow(this);
  }

  /**
   * A failed bank lookup shows the error and returns, leaving number, amount, account and plaza
   * blank. detail.amount must be non-null for the zero test, and a zero amount leaves its field
   * empty.
   */
  private void populateFields() {
    if (detail.bankId != 0) {
      try {
        Bank bank = AppContext.DataAccess.getBank(AppContext.Session, detail.bankId);
        bankField.setText(bank.name);
      } catch (Exception ex) {
        UtilI.showError(this, ex);
        return;
      }
    }
    documentField.setText(detail.number);
    if (detail.amount.compareTo(BigDecimal.ZERO)!=0) {
      amountField.setText(""+detail.amount);
    }
    accountField.setText(detail.accountNumber);
    plazaField.setText(detail.plaza);
  }

  private void updateButtonStates() {
    // Both modes enable every control; only amountLocked and the number-required setting change
    // the form.
    browseBankButton.setEnabled(mode==4 || mode==3);
    acceptButton.setEnabled(mode==4 || mode==3);
    cancelButton.setEnabled(mode==4 || mode==3);
    documentField.setEditable(mode==4 || mode==3);
    amountField.setEditable((mode==4 || mode==3) && !amountLocked);
    accountField.setEditable(mode==4 || mode==3);
    // The document "(opcional)" hint tracks DocumentTypes.bankDraft.numberRequired, while the
    // account and plaza hints always show because confirm never requires those fields.
    optionalDocumentLabel.setVisible(!DocumentTypes.bankDraft.numberRequired);
  }

  private void buildUi() {
    mainPanel = new JPanel();
    accountNumberLabel = new JLabel();
    accountField = new JTextField();
    bankLabel = new JLabel();
    amountLabel = new JLabel();
    amountField = new JTextField();
    dollarLabel = new JLabel();
    documentLabel = new JLabel();
    documentField = new JTextField();
    bankField = new JTextField();
    browseBankButton = new JButton();
    optionalAccountLabel = new JLabel();
    plazaLabel = new JLabel();
    plazaField = new JTextField();
    optionalPlazaLabel = new JLabel();
    buttonPanel = new JPanel();
    acceptButton = new JButton();
    cancelButton = new JButton();
    optionalDocumentLabel = new JLabel();

    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Datos del Vale Vista");
    addWindowListener(this);

    getContentPane().setLayout(new AbsoluteLayout());

    mainPanel.setLayout(new AbsoluteLayout());

    accountNumberLabel.setText("N°Cuenta");
    mainPanel.add(accountNumberLabel, new AbsoluteConstraints(27, 108, -1, -1));

    accountField.addActionListener(this);
    mainPanel.add(accountField, new AbsoluteConstraints(99, 108, 110, -1));

    bankLabel.setText("Banco");
    mainPanel.add(bankLabel, new AbsoluteConstraints(27, 27, -1, -1));

    amountLabel.setText("Monto");
    mainPanel.add(amountLabel, new AbsoluteConstraints(27, 54, -1, -1));

    amountField.setHorizontalAlignment(SwingConstants.RIGHT);
    amountField.addActionListener(this);
    mainPanel.add(amountField, new AbsoluteConstraints(99, 54, 110, -1));

    dollarLabel.setText("$");
    mainPanel.add(dollarLabel, new AbsoluteConstraints(90, 54, -1, -1));

    documentLabel.setText("Número");
    mainPanel.add(documentLabel, new AbsoluteConstraints(27, 81, -1, -1));

    documentField.setHorizontalAlignment(SwingConstants.RIGHT);
    documentField.addActionListener(this);
    mainPanel.add(documentField, new AbsoluteConstraints(99, 81, 110, -1));

    bankField.setEditable(false);
    mainPanel.add(bankField, new AbsoluteConstraints(99, 27, 252, -1));

    browseBankButton.setText("...");
    browseBankButton.addActionListener(this);
    mainPanel.add(browseBankButton, new AbsoluteConstraints(351, 27, -1, -1));

    optionalAccountLabel.setText("(opcional)");
    mainPanel.add(optionalAccountLabel, new AbsoluteConstraints(216, 108, -1, -1));

    plazaLabel.setText("Plaza");
    mainPanel.add(plazaLabel, new AbsoluteConstraints(27, 135, -1, -1));

    plazaField.addActionListener(this);
    mainPanel.add(plazaField, new AbsoluteConstraints(99, 135, 110, -1));

    optionalPlazaLabel.setText("(opcional)");
    mainPanel.add(optionalPlazaLabel, new AbsoluteConstraints(216, 135, -1, -1));

    acceptButton.setText("Aceptar");
    acceptButton.addActionListener(this);

    buttonPanel.add(acceptButton);

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);

    buttonPanel.add(cancelButton);

    mainPanel.add(buttonPanel, new AbsoluteConstraints(99, 189, 261, 36));

    optionalDocumentLabel.setText("(opcional)");
    mainPanel.add(optionalDocumentLabel, new AbsoluteConstraints(216, 81, -1, -1));

    getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 430, 234));

    pack();
  }

  public void actionPerformed(ActionEvent ev) {
    if (ev.getSource() == accountField) {
      onAccountEntered(ev);
    } else if (ev.getSource() == amountField) {
      onAmountEntered(ev);
    } else if (ev.getSource() == documentField) {
      onDocumentEntered(ev);
    } else if (ev.getSource() == browseBankButton) {
      browseBank(ev);
    } else if (ev.getSource() == plazaField) {
      onPlazaEntered(ev);
    } else if (ev.getSource() == acceptButton) {
      onAccept(ev);
    } else if (ev.getSource() == cancelButton) {
      onCancel(ev);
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

  private void onPlazaEntered(ActionEvent ev) {
    confirm();
  }

  private void onDocumentEntered(ActionEvent ev) {
    confirm();
  }

  private void onAccountEntered(ActionEvent ev) {
    confirm();
  }

  /**
   * Opens the bank selector; a null result keeps the current bank. The chosen name fills the
   * read-only field, which confirm later tests to decide whether a bank was chosen.
   */
  private void browseBank(ActionEvent ev) {
    BankSelectDialog bankDialog = new BankSelectDialog(this, true);
    if (bankDialog.getResult() == null) {
      return;
    }
    Bank bank = bankDialog.getResult();
    bankField.setText(bank.name);
    detail.bankId = bank.id;
    // pasar a monto solo si el banco se ha seleccionado estando en la pantalla de entrada
    if (mode==3) {
      amountField.requestFocus();
    }
  }

  private void onAmountEntered(ActionEvent ev) {
    confirm();
  }

  private void onCancel(ActionEvent ev) {
    detail = null;
    setVisible(false);
    dispose();
  }

  private void onAccept(ActionEvent ev) {
    confirm();
  }

  /**
   * Validation stops at the first failing check with a message: the bank field is non-empty, the
   * amount is accepted by Validador.esInt with bound 1, and the document number is present when
   * required. Account and plaza are optional and are copied as typed, even when empty.
   */
  private void confirm() {
    // Pushes pending edits so the text read below is current.
    UtilI.commitEdits(this);
    // verificaciones
    if (bankField.getText().length() == 0) {
      UtilI.showMessage(this, "Indique el banco");
      return;
    }
    if (!Validador.esInt(amountField.getText(), 1)) {
      UtilI.showMessage(this, "El monto debe ser entero mayor que cero");
      return;
    }
    if (DocumentTypes.bankDraft.numberRequired && documentField.getText().length()==0) {
      UtilI.showMessage(this, "Indique el número del documento");
      documentField.requestFocus();
      return;
    }
    detail.amount = UtilI.getDecimal(amountField);
    detail.number = documentField.getText();
    detail.accountNumber = accountField.getText();
    detail.plaza = plazaField.getText();
    // mode==4 is tested first, so original is non-null in the rest of the test. Amounts match by
    // reference or by compareTo, which ignores scale, so an original of 1000.00 and a typed 1000
    // count as equal. number, accountNumber and plaza use equals, so a null value in original
    // counts as a change.
    if (mode==4
        && (detail.amount == original.amount
            || (detail.amount != null && original.amount != null && detail.amount.compareTo(original.amount) == 0))
        && detail.number.equals(original.number)
        && detail.accountNumber.equals(original.accountNumber) && detail.plaza.equals(original.plaza)
        && detail.bankId == original.bankId) {
      // sin cambios
      detail = null;
    }
    setVisible(false);
    dispose();
  }

  /**
   * Null unless confirm ran and, in edit mode, at least one compared field differed from original.
   */
  public PaymentDetail getResult() {
    return detail;
  }

  private void onWindowClose(WindowEvent ev) {
    // se ignoran los cambios
    detail = null;
    setVisible(false);
    dispose();
  }

  /**
   * Widgets created in buildUi and compared by reference in actionPerformed.
   */
  private JButton acceptButton;
  private JButton browseBankButton;
  private JButton cancelButton;
  private JLabel accountNumberLabel;
  private JLabel bankLabel;
  private JLabel amountLabel;
  private JLabel dollarLabel;
  private JLabel documentLabel;
  private JLabel optionalAccountLabel;
  private JLabel plazaLabel;
  private JLabel optionalPlazaLabel;
  private JPanel mainPanel;
  private JPanel buttonPanel;
  private JLabel optionalDocumentLabel;
  private JTextField bankField;
  private JTextField accountField;
  private JTextField amountField;
  private JTextField documentField;
  private JTextField plazaField;

}
