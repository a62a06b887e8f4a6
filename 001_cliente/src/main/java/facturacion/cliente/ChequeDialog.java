/*
 * Collects a cheque from another bank (date, bank, amount, cheque number, account number and
 * plaza) and returns it as a PaymentDetail through getCheque. The new-cheque constructors
 * optionally prefill account, plaza and amount, then force the date picker and the bank picker,
 * abandoning the dialog if either is left empty. The edit constructor copies six fields of an
 * existing detail and reopens only the pickers whose values are missing. submit enforces the
 * chequeRules flags, and in edit mode it returns null when nothing changed. As a result, getCheque
 * is non-null only for an accepted new or altered cheque.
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
import facturacion.ent.Bank;
import facturacion.ent.DocumentTypes;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.UtilI;

public class ChequeDialog extends javax.swing.JDialog
        implements java.awt.event.ActionListener,
        java.awt.event.WindowListener {
    /**
     * Working detail and also the returned value. Cancel, close, an early abort or an unchanged
     * edit all set it to null.
     */
    private facturacion.ent.PaymentDetail cheque = new facturacion.ent.PaymentDetail();
    /**
     * Kept only so submit can compare the edited values against the ones passed in.
     */
    private facturacion.ent.PaymentDetail original = null;
    // 3 for a new cheque, 4 when editing an existing one
    private int mode = 3;
    private boolean readOnly = false;

    /**
     * Every constructor passes true to super, so the modal argument is ignored and the dialog is
     * always modal.
     */
    public ChequeDialog(JDialog parent, boolean modal) {
        super(parent, true);
        initComponents();
        openDateDialog(null);
        // The date picker was cancelled, so the detail is cleared before disposing and getCheque
        // returns null.
        if (dateField.getText().length() == 0) {
            cheque = null;
            dispose();
            return;
        }
        openBankDialog(null);
        if (bankField.getText().length() == 0) {
            cheque = null;
            dispose();
            return;
        }
        updateEnabled();
        UtilI.showWindow(this);
    }

    /**
     * Prefills the account number and plaza when non-null. The amount is prefilled only when
     * strictly positive: 0 or a negative importe leaves the field blank, and a null importe is
     * skipped.
     */
    public ChequeDialog(JDialog parent, boolean modal, String cta, String plaza,
                        BigDecimal importe) {
        super(parent, true);
        initComponents();
        if (cta != null) {
            accountField.setText(cta);
        }
        if (plaza != null) {
            plazaField.setText(plaza);
        }
        if (importe != null && importe.compareTo(BigDecimal.ZERO) > 0) {
            amountField.setText("" + importe);
        }
        openDateDialog(null);
        if (dateField.getText().length() == 0) {
            cheque = null;
            dispose();
            return;
        }
        openBankDialog(null);
        if (bankField.getText().length() == 0) {
            cheque = null;
            dispose();
            return;
        }
        updateEnabled();
        UtilI.showWindow(this);
    }

    public ChequeDialog(JDialog parent, boolean modal, String cta, String plaza) {
        super(parent, true);
        initComponents();
        if (cta != null) {
            accountField.setText(cta);
        }
        if (plaza != null) {
            plazaField.setText(plaza);
        }
        openDateDialog(null);
        if (dateField.getText().length() == 0) {
            cheque = null;
            dispose();
            return;
        }
        openBankDialog(null);
        if (bankField.getText().length() == 0) {
            cheque = null;
            dispose();
            return;
        }
        updateEnabled();
        UtilI.showWindow(this);
    }

    /**
     * Unlike the constructor above, importe is not null-checked here before compareTo.
     */
    public ChequeDialog(JDialog parent, boolean modal, BigDecimal importe) {
        super(parent, true);
        initComponents();
        if (importe.compareTo(BigDecimal.ZERO) > 0) {
            amountField.setText("" + importe);
        }
        openDateDialog(null);
        if (dateField.getText().length() == 0) {
            cheque = null;
            dispose();
            return;
        }
        openBankDialog(null);
        if (bankField.getText().length() == 0) {
            cheque = null;
            dispose();
            return;
        }
        updateEnabled();
        UtilI.showWindow(this);
    }

    /**
     * Copies amount, bankId, account, number, date and plaza into the fresh detail one by one. Any
     * other field keeps the PaymentDetail defaults.
     */
    public ChequeDialog(JDialog parent, boolean modal, facturacion.ent.PaymentDetail cheque,
                        boolean readOnly) {
        super(parent, true);
        initComponents();
        original = cheque;
        this.readOnly = readOnly;
        this.cheque.amount = cheque.amount;
        this.cheque.bankId = cheque.bankId;
        this.cheque.account = cheque.account;
        this.cheque.number = cheque.number;
        this.cheque.date = cheque.date;
        this.cheque.plaza = cheque.plaza;
        fillFields();
        mode = 4;
        updateEnabled();
        // These checks read the passed-in detail, which at this point holds the same date, bankId
        // and amount as the copy. A detail saved without a date or bank gets the matching picker,
        // and cancelling it discards the edit.
        if (cheque.date == null) {
            openDateDialog(null);
            if (dateField.getText().length() == 0) {
                this.cheque = null;
                dispose();
                return;
            }
        }
        if (cheque.bankId == 0) {
            openBankDialog(null);
            if (bankField.getText().length() == 0) {
                this.cheque = null;
                dispose();
                return;
            }
        }
        // When an amount is already present, focus goes to the cheque number, presumably the next
        // missing piece. Otherwise it goes to the amount.
        if (cheque.amount.compareTo(BigDecimal.ZERO) > 0) {
            numberField.requestFocus();
        } else {
            amountField.requestFocus();
        }
        UtilI.showWindow(this);
    }

    /**
     * A failed bank name lookup shows the error and leaves the bank field empty. submit then
     * refuses to accept until a bank is picked again.
     */
    private void fillFields() {
        if (cheque.date != null) {
            dateField.setText("" + cheque.date);
        }
        if (cheque.bankId != 0) {
            String bank;
            try {
                bank = AppContext.DataAccess.getBankName(AppContext.Session, cheque.bankId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                bank = "";
            }
            bankField.setText(bank);
        }
        numberField.setText(cheque.number);
        // A zero amount leaves the field empty instead of showing 0.
        if (cheque.amount.compareTo(BigDecimal.ZERO) != 0) {
            amountField.setText("" + cheque.amount);
        }
        accountField.setText(cheque.account);
        plazaField.setText(cheque.plaza);
    }

    /**
     * Both mode values enable every control, and readOnly locks only the amount. Each "(opcional)"
     * label is the inverse of the chequeRules flag that submit checks for that field.
     */
    private void updateEnabled() {
        dateButton.setEnabled(mode == 4 || mode == 3);
        bankButton.setEnabled(mode == 4 || mode == 3);
        acceptButton.setEnabled(mode == 4 || mode == 3);
        cancelButton.setEnabled(mode == 4 || mode == 3);
        numberField.setEditable(mode == 4 || mode == 3);
        amountField.setEditable((mode == 4 || mode == 3) &&
                               !readOnly);
        accountField.setEditable(mode == 4 || mode == 3);
        // The bank and date fields were made non-editable in initComponents, so they can only
        // change through the pickers.
        plazaField.setEditable(mode == 4 || mode == 3);
        numberOptionalLabel.setVisible(!DocumentTypes.chequeRules.numberRequired);
        accountOptionalLabel.setVisible(!DocumentTypes.chequeRules.accountRequired);
        plazaOptionalLabel.setVisible(!DocumentTypes.chequeRules.plazaRequired);
    }

    private javax.swing.JPanel contentPanel;
    private javax.swing.JLabel bankLabel;
    private javax.swing.JLabel amountLabel;
    private javax.swing.JTextField amountField;
    private javax.swing.JLabel numberLabel;
    private javax.swing.JTextField numberField;
    private javax.swing.JLabel dateLabel;
    private javax.swing.JTextField dateField;
    private javax.swing.JButton dateButton;
    private javax.swing.JTextField bankField;
    private javax.swing.JButton bankButton;
    private JLabel dollarLabel;
    private JPanel buttonPanel;
    private JButton acceptButton;
    private JButton cancelButton;
    private JLabel accountLabel;
    private JTextField accountField;
    private JLabel accountOptionalLabel;
    private JLabel numberOptionalLabel;
    private JLabel plazaLabel;
    private JTextField plazaField;
    private JLabel plazaOptionalLabel;

    private void initComponents() {
        contentPanel = new JPanel();
        accountLabel = new JLabel();
        accountField = new JTextField();
        bankLabel = new JLabel();
        amountLabel = new JLabel();
        amountField = new JTextField();
        dateLabel = new JLabel();
        dollarLabel = new JLabel();
        numberLabel = new JLabel();
        numberField = new JTextField();
        dateField = new JTextField();
        dateButton = new JButton();
        bankField = new JTextField();
        bankButton = new JButton();
        accountOptionalLabel = new JLabel();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();
        numberOptionalLabel = new JLabel();
        plazaLabel = new JLabel();
        plazaField = new JTextField();
        plazaOptionalLabel = new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Datos del Cheque.");
        addWindowListener(this);

        getContentPane().setLayout(new AbsoluteLayout());

        contentPanel.setLayout(new AbsoluteLayout());

        accountLabel.setText("N\u00b0Cuenta");
        contentPanel.add(accountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27,
                144, -1, -1));

        accountField.addActionListener(this);
        contentPanel.add(accountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108,
                144, 110, -1));

        bankLabel.setText("Banco");
        contentPanel.add(bankLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27,
                63, -1, -1));

        amountLabel.setText("Monto");
        contentPanel.add(amountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27,
                90, -1, -1));

        amountField.setHorizontalAlignment(SwingConstants.RIGHT);
        amountField.addActionListener(this);
        contentPanel.add(amountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108,
                90, 110, -1));

        dateLabel.setText("Fecha");
        contentPanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27,
                36, -1, -1));

        dollarLabel.setText("$");
        contentPanel.add(dollarLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(99,
                90, -1, -1));

        numberLabel.setText("N\u00b0Cheque");
        contentPanel.add(numberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27,
                117, -1, -1));

        numberField.setHorizontalAlignment(SwingConstants.RIGHT);
        numberField.addActionListener(this);
        contentPanel.add(numberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108,
                117, 110, -1));

        dateField.setEditable(false);
        contentPanel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(
                108, 36, 108, -1));

        dateButton.setText("...");
        dateButton.addActionListener(this);
        contentPanel.add(dateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(
                216, 36, -1, -1));

        bankField.setEditable(false);
        contentPanel.add(bankField, new org.netbeans.lib.awtextra.AbsoluteConstraints(
                108, 63, 234, -1));

        bankButton.setText("...");
        bankButton.addActionListener(this);
        contentPanel.add(bankButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(
                342, 63, -1, -1));

        accountOptionalLabel.setText("(opcional)");
        contentPanel.add(accountOptionalLabel, new AbsoluteConstraints(225, 144, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        contentPanel.add(buttonPanel, new AbsoluteConstraints(81, 207, 234, 36));

        numberOptionalLabel.setText("(opcional)");
        contentPanel.add(numberOptionalLabel, new AbsoluteConstraints(225, 117, -1, -1));

        plazaLabel.setText("Plaza");
        contentPanel.add(plazaLabel, new AbsoluteConstraints(27, 171, -1, -1));

        plazaField.addActionListener(this);
        contentPanel.add(plazaField, new AbsoluteConstraints(108, 171, 108, -1));

        plazaOptionalLabel.setText("(opcional)");
        contentPanel.add(plazaOptionalLabel, new AbsoluteConstraints(225, 171, -1, -1));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(
                0, 0, 414, 243));

        pack();
    }

    /**
     * Enter in any of the four text fields submits. The "..." buttons reopen the date and bank
     * pickers.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == accountField) {
            onAccountAction(e);
        } else if (e.getSource() == amountField) {
            onAmountAction(e);
        } else if (e.getSource() == numberField) {
            onNumberAction(e);
        } else if (e.getSource() == dateButton) {
            openDateDialog(e);
        } else if (e.getSource() == bankButton) {
            openBankDialog(e);
        } else if (e.getSource() == acceptButton) {
            onAcceptAction(e);
        } else if (e.getSource() == cancelButton) {
            onCancelAction(e);
        } else if (e.getSource() == plazaField) {
            onPlazaAction(e);
        }
    }

    public void windowActivated(java.awt.event.WindowEvent windowEvent) {
    }

    public void windowClosed(java.awt.event.WindowEvent windowEvent) {
    }

    /**
     * Closing the window is treated like cancel and clears the detail.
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

    private void onAccountAction(ActionEvent e) {
        submit();
    }

    /**
     * A null picker result keeps the previous bank. On success both the shown name and bankId are
     * updated, and focus moves to the amount only for a new cheque.
     */
    private void openBankDialog(ActionEvent evt) {
        BankSelectDialog dlg = new BankSelectDialog(this, true);
        if (dlg.getResult() == null) {
            return;
        }
        Bank result = dlg.getResult();
        bankField.setText(result.name);
        cheque.bankId = result.id;
        if (mode == 3) {
            amountField.requestFocus();
        }
    }

    /**
     * Opens the picker on the current date. A null return leaves the date and field untouched,
     * which the constructors read as a cancel.
     */
    private void openDateDialog(ActionEvent evt) {
        VObtFecha dlg = new VObtFecha(this, true, cheque.date);
        if (dlg.get() == null) {
            return;
        }
        cheque.date = dlg.get();
        dateField.setText("" + cheque.date);
    }

    private void onAmountAction(ActionEvent e) {
        submit();
    }

    private void onCancelAction(ActionEvent e) {
        cheque = null;
        setVisible(false);
        dispose();
    }

    private void onAcceptAction(ActionEvent e) {
        submit();
    }

    /**
     * Validates in a fixed order (date, bank, amount, then number, account and plaza as far as
     * chequeRules requires them) and stops at the first failure with a message. Focus moves to the
     * offending field for the last three checks.
     */
    private void submit() {
        UtilI.commitEdits(this);
        if (dateField.getText().length() == 0) {
            UtilI.showMessage(this, "Indique la fecha del cheque");
            return;
        }
        // Tests the shown bank name rather than bankId, so a bank whose name could not be loaded
        // also fails here.
        if (bankField.getText().length() == 0) {
            UtilI.showMessage(this, "Indique el banco");
            return;
        }
        if (!Validador.esLong(amountField.getText(), 1L)) {
            UtilI.showMessage(this, "El monto debe ser entero mayor que cero");
            return;
        }
        if (DocumentTypes.chequeRules.numberRequired && numberField.getText().length() == 0) {
            UtilI.showMessage(this, "Indique el N\u00daMERO del documento");
            numberField.requestFocus();
            return;
        }
        if (DocumentTypes.chequeRules.accountRequired && accountField.getText().length() == 0) {
            UtilI.showMessage(this, "Indique el n\u00famero de CUENTA");
            accountField.requestFocus();
            return;
        }
        if (DocumentTypes.chequeRules.plazaRequired && plazaField.getText().length() == 0) {
            UtilI.showMessage(this, "Indique la PLAZA del documento");
            plazaField.requestFocus();
            return;
        }
        // The four text fields are written into the detail before the comparison, so empty
        // optional fields are stored as empty strings.
        cheque.amount = UtilI.getDecimal(amountField);
        cheque.number = numberField.getText();
        cheque.account = accountField.getText();
        cheque.plaza = plazaField.getText();
        // an edit that changed nothing yields no result
        if (mode == 4 &&
            cheque.amount.compareTo(original.amount) == 0 &&
            cheque.number.equals(original.number) &&
            cheque.account.equals(original.account) &&
            cheque.plaza.equals(original.plaza) &&
            cheque.bankId == original.bankId &&
            original.date != null &&
            cheque.date.compareTo(original.date) == 0) {
            // For example, an edit reopened with amount 500, number "123" and the same account,
            // plaza, bank and date compares equal on every field. The detail is then nulled, and
            // the caller gets the same null as for a cancel. If the original had no date, the
            // check fails and the edited detail is returned.
            cheque = null;
        }
        setVisible(false);
        dispose();
    }

    /**
     * Read after the dialog closes. Null means cancelled, abandoned or unchanged, and non-null
     * means a validated cheque.
     */
    public facturacion.ent.PaymentDetail getCheque() {
        return cheque;
    }

    private void closeDialog(java.awt.event.WindowEvent evt) {
        cheque = null;
        setVisible(false);
        dispose();
    }

    private void onPlazaAction(ActionEvent e) {
        submit();
    }
}
