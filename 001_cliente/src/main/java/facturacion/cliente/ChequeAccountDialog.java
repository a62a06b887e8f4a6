/*
 * Collects a cheque drawn on one of the user's own bank accounts (date, source account, amount and
 * optional number) and returns it as a PaymentDetail. Each new-cheque constructor first runs the
 * date picker and then the account picker, disposing the dialog at once if either is left empty.
 * The edit constructor instead loads an existing detail into the fields. All buttons and Enter
 * presses route through actionPerformed. Every accepting path ends in submit, which validates the
 * form, writes the fields into the working detail and exposes it through getResult.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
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
import reutil.VObtFecha;
import reutil.Validador;
import reutil.UtilI;

public class ChequeAccountDialog extends javax.swing.JDialog
        implements java.awt.event.ActionListener,
        java.awt.event.WindowListener {
    /**
     * Working detail that the pickers and submit write into. It is blank for a new cheque. The
     * edit constructor replaces it with cheque.copy(), so edits go to that copy and not to the
     * instance the caller passed in.
     */
    private facturacion.ent.PaymentDetail cheque = new facturacion.ent.PaymentDetail();
    private facturacion.ent.PaymentDetail original = null;
    /**
     * Only submit assigns this. It therefore stays null after cancel, after the window is closed,
     * or when a constructor disposes early, and callers of getResult see null in each of those
     * cases.
     */
    private facturacion.ent.PaymentDetail result = null;
    // 3 for a new cheque, 4 when editing an existing one
    private int mode = 3;
    /**
     * When true, the amount field cannot be edited, but the date, account and number can still be
     * changed.
     */
    private boolean readOnly = false;

    /**
     * New cheque with a preset amount. For example, importe 1500 shows "1500" before the pickers
     * run. Steps: the date picker, then the default account if one is configured, then the account
     * picker only if no account name is shown yet.
     */
    public ChequeAccountDialog(JDialog parent, boolean modal, BigDecimal importe) {
        super(parent, modal);
        initComponents();
        amountField.setText("" + importe);
        openDateDialog(null);
        // A cancelled date picker leaves the field empty, so the dialog is disposed without ever
        // being shown.
        if (dateField.getText().length() == 0) {
            dispose();
            return;
        }
        // setAccount fills the account text only if the bank name lookup succeeds. On failure the
        // field stays empty and the picker below is offered instead.
        if (DocumentTypes.defaultAccount != null) {
            setAccount(DocumentTypes.defaultAccount);
        }
        if (accountTextField.getText().length() == 0) {
            openAccountDialog(null);
        }
        // The account is still missing after both the default and the picker, so the dialog is
        // abandoned and getResult stays null.
        if (accountTextField.getText().length() == 0) {
            dispose();
            return;
        }
        updateEnabled();
        amountField.requestFocus();
        UtilI.showWindow(this);
    }

    /**
     * Same flow as the constructor above, but without a preset amount or default account: the
     * account picker always opens.
     */
    public ChequeAccountDialog(JDialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        openDateDialog(null);
        if (dateField.getText().length() == 0) {
            dispose();
            return;
        }
        openAccountDialog(null);
        if (accountTextField.getText().length() == 0) {
            dispose();
            return;
        }
        updateEnabled();
        amountField.requestFocus();
        UtilI.showWindow(this);
    }

    /**
     * Edit or view mode: loads an existing detail into the form. The pickers are not reopened,
     * because the stored date and account are shown directly.
     */
    public ChequeAccountDialog(JDialog parent, boolean modal, facturacion.ent.PaymentDetail cheque,
                               boolean readOnly) {
        super(parent, modal);
        initComponents();
        original = cheque;
        this.readOnly = readOnly;
        this.cheque = cheque.copy();
        fillFields();
        mode = 4;
        updateEnabled();
        UtilI.showWindow(this);
    }

    /**
     * Copies the working detail into the fields. The account line is rebuilt as "bank name -
     * account number" from two data-access lookups. An accountId of 0 or a failed lookup leaves
     * that field blank.
     */
    private void fillFields() {
        if (cheque.date != null) {
            dateField.setText("" + cheque.date);
        }
        accountTextField.setText("");
        if (cheque.accountId != 0) {
            BankAccount account;
            String proveedor;
            try {
                account = AppContext.DataAccess.getBankAccount(AppContext.Session, cheque.accountId);
                proveedor = AppContext.DataAccess.getBankName(AppContext.Session, account.bankId);
                accountTextField.setText(proveedor + " - " + account.number);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
            }
        }

        numberField.setText(cheque.number);
        amountField.setText("");
        // A zero amount leaves the field empty rather than showing 0.
        if (cheque.amount.compareTo(BigDecimal.ZERO) != 0) {
            amountField.setText("" + cheque.amount);
        }
    }

    /**
     * Both mode values enable everything. The only restriction is readOnly, which locks the
     * amount.
     */
    private void updateEnabled() {
        dateButton.setEnabled(mode == 4 || mode == 3);
        accountButton.setEnabled(mode == 4 || mode == 3);
        acceptButton.setEnabled(mode == 4 || mode == 3);
        cancelButton.setEnabled(mode == 4 || mode == 3);
        numberField.setEditable(mode == 4 || mode == 3);
        amountField.setEditable((mode == 4 || mode == 3) &&
                               !readOnly);
        // The same accountRequired flag decides whether submit demands a number, so the
        // "(opcional)" hint is shown exactly when the number may be left blank.
        numberOptionalLabel.setVisible(!DocumentTypes.ownChequeRules.accountRequired);
    }

    private javax.swing.JPanel contentPanel;
    private javax.swing.JLabel accountLabel;
    private javax.swing.JLabel amountLabel;
    private javax.swing.JTextField amountField;
    private javax.swing.JLabel numberLabel;
    private javax.swing.JTextField numberField;
    private javax.swing.JLabel dateLabel;
    private javax.swing.JTextField dateField;
    private javax.swing.JButton dateButton;
    private JLabel dollarLabel;
    private JPanel buttonPanel;
    private JButton acceptButton;
    private JButton cancelButton;
    private JTextField accountTextField;
    private JButton accountButton;
    private JLabel numberOptionalLabel;

    private void initComponents() {
        contentPanel = new JPanel();
        accountLabel = new JLabel();
        amountLabel = new JLabel();
        amountField = new JTextField();
        dateLabel = new JLabel();
        dollarLabel = new JLabel();
        numberLabel = new JLabel();
        numberField = new JTextField();
        dateField = new JTextField();
        dateButton = new JButton();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();
        accountTextField = new JTextField();
        accountButton = new JButton();
        numberOptionalLabel = new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Datos del Cheque.");
        addWindowListener(this);

        getContentPane().setLayout(new AbsoluteLayout());

        contentPanel.setLayout(new AbsoluteLayout());

        accountLabel.setText("Cuenta");
        contentPanel.add(accountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27,
                63, -1, -1));

        amountLabel.setText("Monto");
        contentPanel.add(amountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27,
                90, -1, -1));

        amountField.setHorizontalAlignment(SwingConstants.RIGHT);
        amountField.addActionListener(this);
        contentPanel.add(amountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99,
                90, 110, -1));

        dateLabel.setText("Fecha");
        contentPanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27,
                36, -1, -1));

        dollarLabel.setText("$");
        contentPanel.add(dollarLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(90,
                90, -1, -1));

        numberLabel.setText("N\u00famero");
        contentPanel.add(numberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27,
                117, -1, -1));

        numberField.setHorizontalAlignment(SwingConstants.RIGHT);
        numberField.addActionListener(this);
        contentPanel.add(numberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99,
                117, 110, -1));

        dateField.setEditable(false);
        contentPanel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(
                99, 36, 108, -1));

        dateButton.setText("...");
        dateButton.addActionListener(this);
        contentPanel.add(dateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(
                207, 36, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        contentPanel.add(buttonPanel, new AbsoluteConstraints(108, 171, 234, 36));

        accountTextField.setEditable(false);
        contentPanel.add(accountTextField, new AbsoluteConstraints(99, 63, 243, -1));

        accountButton.setText("...");
        accountButton.addActionListener(this);
        contentPanel.add(accountButton, new AbsoluteConstraints(342, 63, -1, -1));

        numberOptionalLabel.setText("(opcional)");
        contentPanel.add(numberOptionalLabel, new AbsoluteConstraints(216, 117, -1, -1));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(
                0, 0, 414, 216));

        pack();
    }

    /**
     * Enter in the amount or number field submits just like Aceptar. The two "..." buttons reopen
     * the date and account pickers.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == amountField) {
            onDateAction(e);
        } else if (e.getSource() == numberField) {
            onNumberAction(e);
        } else if (e.getSource() == dateButton) {
            openDateDialog(e);
        } else if (e.getSource() == acceptButton) {
            onAcceptAction(e);
        } else if (e.getSource() == cancelButton) {
            onCancelAction(e);
        } else if (e.getSource() == accountButton) {
            openAccountDialog(e);
        }
    }

    public void windowActivated(java.awt.event.WindowEvent windowEvent) {
    }

    public void windowClosed(java.awt.event.WindowEvent windowEvent) {
    }

    /**
     * Closing the window disposes the dialog without touching result, so it counts as a cancel.
     */
    public void windowClosing(java.awt.event.WindowEvent windowEvent) {
        if (windowEvent.getSource() == this) {
            closeDialog(windowEvent);
        }
    }

    public void windowDeactivated(java.awt.event.WindowEvent windowEvent) {
    }

    public void windowDeiconified(java.awt.event.WindowEvent windowEvent) {
    }

    public void windowIconified(java.awt.event.WindowEvent windowEvent) {
    }

    public void windowOpened(java.awt.event.WindowEvent windowEvent) {
    }

    private void onNumberAction(ActionEvent e) {
        submit();
    }

    /**
     * Opens the picker on the current date. If it returns null, the previous date and field text
     * are kept, which is how the constructors detect a cancel.
     */
    private void openDateDialog(ActionEvent evt) {
        VObtFecha dlg = new VObtFecha(this, true, cheque.date);
        if (dlg.get() == null) {
            return;
        }
        cheque.date = dlg.get();
        dateField.setText("" + cheque.date);
    }

    private void onDateAction(ActionEvent e) {
        submit();
    }

    /**
     * Clearing the working detail has no effect on result, which is already null unless submit
     * ran.
     */
    private void onCancelAction(ActionEvent e) {
        cheque = null;
        setVisible(false);
        dispose();
    }

    private void onAcceptAction(ActionEvent e) {
        submit();
    }

    /**
     * Shared by Aceptar and Enter in the text fields. Each failed check shows a message and
     * returns, leaving the dialog open for correction.
     */
    private void submit() {
        UtilI.commitEdits(this);
        if (dateField.getText().length() == 0) {
            UtilI.showMessage(this, "Indique la fecha del cheque");
            return;
        }
        // Checks the stored id, not the text field. The id is only nonzero after setAccount
        // succeeds.
        if (cheque.accountId == 0) {
            UtilI.showMessage(this, "Indique la cuenta de origen");
            return;
        }
        if (!Validador.esLong(amountField.getText(), 1L)) {
            UtilI.showMessage(this, "El monto debe ser entero mayor que cero");
            return;
        }
        // A number is only required when ownChequeRules.accountRequired is set. Otherwise an empty
        // string is stored as the number.
        if (DocumentTypes.ownChequeRules.accountRequired && numberField.getText().length() == 0) {
            UtilI.showMessage(this, "Indique el n\u00famero del documento");
            numberField.requestFocus();
            return;
        }
        // Date and account were already written by the pickers, so only the amount and number are
        // copied from the fields here.
        cheque.amount = UtilI.getDecimal(amountField);
        cheque.number = numberField.getText();
        result = cheque;
        setVisible(false);
        dispose();
    }

    public facturacion.ent.PaymentDetail getResult() {
        return result;
    }

    private void closeDialog(java.awt.event.WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    private void openAccountDialog(ActionEvent e) {
        // The picker's result is cast to BankAccount. A null result means the user backed out, and
        // the current account is kept.
        AccountSelectDialog dlg = new AccountSelectDialog(this, true, BankAccount.PICKER_TYPE);
        if (dlg.getResult() == null) {
            return;
        }
        setAccount((BankAccount) dlg.getResult());
    }

    /**
     * Resolves the bank name before changing anything, so a lookup failure leaves both the shown
     * account and accountId unchanged. On success it moves focus to the amount as the next field
     * to fill.
     */
    private void setAccount(BankAccount account) {
        String proveedor;
        try {
            proveedor = AppContext.DataAccess.getBankName(AppContext.Session, account.bankId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        accountTextField.setText(proveedor + " - " + account.number);
        cheque.accountId = account.id;
        amountField.requestFocus();
    }
}
