/*
 * Collects a cash deposit, which is a bank account plus an amount, in a modal dialog that shows
 * itself from its constructor, so the caller reads getResult after the constructor returns. The
 * creation constructor first opens an account selector and drops the dialog if nothing is chosen.
 * The maintenance constructor copies an existing deposit into the working object, fills the
 * controls and sets the button states. The account is set only through the selector and the amount
 * only through its text field, and validateAndSave checks both before closing. Every path that
 * produces no new or changed deposit leaves deposit null, and getResult returns it as is.
 */
package facturacion.cliente;

import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.math.BigDecimal;

public class DepositDialog extends javax.swing.JDialog implements ActionListener, WindowListener {

    /**
     * Working object that the dialog edits and getResult returns. It is set to null on cancel, on
     * window close, when creation ends without an account, and in maintenance mode when nothing
     * changed.
     */
    private facturacion.ent.PaymentDetail deposit = new facturacion.ent.PaymentDetail();
    /**
     * Deposit given to the maintenance constructor. Only validateAndSave reads it, to detect an
     * unchanged amount and account; in creation mode it stays null and is never read.
     */
    private facturacion.ent.PaymentDetail originalDeposit = null;
    // 3: creación, 4: mantenimiento
    private int mode = 3;
    /**
     * When true, updateButtonStates makes the amount field non-editable, but the account search
     * button stays enabled.
     */
    private boolean readOnly = false;
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton searchButton;
    private javax.swing.JLabel accountLabel;
    private javax.swing.JLabel amountLabel;
    private javax.swing.JLabel dollarLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JTextField accountField;
    private javax.swing.JTextField amountField;

    /** Constructor de creación */
    public DepositDialog(javax.swing.JDialog parent, boolean modal) {
        super(parent, modal);
        initComponents();

        // Opens the account selector before the dialog is shown. An empty account field afterwards
        // means either no account was chosen or the bank name lookup failed.
        onSearchAccount(null);
        if (accountField.getText().length() == 0) {
            // Null marks the creation as abandoned, and the dialog is disposed without ever being
            // shown.
            deposit = null;
            dispose();
            return;
        }

        reutil.UtilI.showWindow(this);
    }

    /** Constructor de mantenimiento */
    public DepositDialog(javax.swing.JDialog parent, boolean modal,
            facturacion.ent.PaymentDetail original, boolean readOnly) {
        super(parent, modal);
        initComponents();

        originalDeposit = original;
        this.readOnly = readOnly;

        // Copies the original field by field into the separate deposit instance, so edits go to
        // that object and originalDeposit keeps the values the no-change check compares against.
        deposit.amount = original.amount;
        deposit.paymentType = original.paymentType;
        deposit.accountId = original.accountId;
        deposit.date = original.date;
        deposit.number = original.number;
        deposit.reference = original.reference;
        deposit.status = original.status;

        loadFields();
        mode = 4;
        updateButtonStates();

        reutil.UtilI.showWindow(this);
    }

    // -------------------------- private methods ------------------------------
    /** Popula controles con datos de objeto 'deposit' */
    private void loadFields() {
        // inicializar campos
        accountField.setText("");

        // An account id of 0 means no account, so the account field stays blank.
        if (deposit.accountId != 0) {
            facturacion.ent.BankAccount account;
            String bankName;
            try {
                account = facturacion.app.AppContext.DataAccess.getBankAccount(
                        facturacion.app.AppContext.Session, deposit.accountId);
                bankName = facturacion.app.AppContext.DataAccess.getBankName(
                        facturacion.app.AppContext.Session, account.bankId);
            } catch (Exception ex) {
                // A failed lookup shows the error and returns before the amount is filled in,
                // which leaves both fields empty.
                reutil.UtilI.showError(this, ex);
                return;
            }
            accountField.setText(bankName + " - " + account.number);
        }
        // A zero amount leaves the field blank instead of showing 0.
        if (deposit.amount.compareTo(BigDecimal.ZERO) != 0) {
            amountField.setText("" + deposit.amount);
        }
    }

    /** Actualiza habilitación/deshabilitación de botones según modo y origen */
    private void updateButtonStates() {
        // mode is only ever 3 or 4, so all three buttons end up enabled, and the amount field is
        // editable exactly when readOnly is false.
        searchButton.setEnabled(
            mode == 4 ||
            mode == 3);

        acceptButton.setEnabled(
            mode == 4 ||
            mode == 3);

        cancelButton.setEnabled(
            mode == 4 ||
            mode == 3);

        // controles deshabilitados si readOnly o mode!=4/3
        amountField.setEditable(
                (mode == 4 ||
                 mode == 3) && !readOnly);
    }

    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        accountLabel = new javax.swing.JLabel();
        amountLabel = new javax.swing.JLabel();
        amountField = new javax.swing.JTextField();
        dollarLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        acceptButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        accountField = new javax.swing.JTextField();
        searchButton = new javax.swing.JButton();

        // With DISPOSE_ON_CLOSE the dialog is disposed after windowClosing has already cleared
        // deposit through onWindowClosing.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Datos de Depósito efectivo");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        accountLabel.setText("Cuenta");
        mainPanel.add(accountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        amountLabel.setText("Monto");
        mainPanel.add(amountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));

        amountField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        amountField.addActionListener(this);
        mainPanel.add(amountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 54, 110, -1));

        dollarLabel.setText("$");
        mainPanel.add(dollarLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 54, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        buttonPanel.add(acceptButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 99, 261, 36));

        accountField.setEditable(false);
        mainPanel.add(accountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 27, 243, -1));

        searchButton.setText("...");
        searchButton.addActionListener(this);

        mainPanel.add(searchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(342, 27, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 430, 144));

        pack();
    }

    /**
     * One listener serves the amount field, both buttons and the search button. Pressing Enter in
     * the amount field submits the same way as Aceptar does.
     */
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        if (evt.getSource() == amountField) {
            onAmountEntered(evt);
        } else if (evt.getSource() == acceptButton) {
            onAccept(evt);
        } else if (evt.getSource() == cancelButton) {
            onCancel(evt);
        } else if (evt.getSource() == searchButton) {
            onSearchAccount(evt);
        }
    }

    public void windowActivated(java.awt.event.WindowEvent evt) {
    }

    public void windowClosed(java.awt.event.WindowEvent evt) {
    }

    public void windowClosing(java.awt.event.WindowEvent evt) {
        if (evt.getSource() == this) {
            onWindowClosing(evt);
        }
    }

    public void windowDeactivated(java.awt.event.WindowEvent evt) {
    }

    public void windowDeiconified(java.awt.event.WindowEvent evt) {
    }

    public void windowIconified(java.awt.event.WindowEvent evt) {
    }

    public void windowOpened(java.awt.event.WindowEvent evt) {
    }

    // ---------------------------- event handlers -----------------------------
    private void onAmountEntered(java.awt.event.ActionEvent evt) {
        validateAndSave();
    }

    private void onCancel(java.awt.event.ActionEvent evt) {
        deposit = null;
        this.setVisible(false);
        this.dispose();
    }

    private void onAccept(java.awt.event.ActionEvent evt) {
        validateAndSave();
    }

    /** Valida campos, guarda el resultado en 'deposit' y cierra el diálogo */
    private void validateAndSave() {
        // Commits pending text edits before any control value is read.
        reutil.UtilI.commitEdits(this);
        // The account is checked before the amount, so an empty form reports the missing account
        // first.
        if (deposit.accountId == 0) {
            reutil.UtilI.showMessage(this, "Indique la cuenta de origen");
            return;
        }
        // If esInt rejects the amount text, the dialog stays open. The amount is parsed only after
        // this check passes.
        if (!reutil.Validador.esInt(amountField.getText(), 1)) {
            reutil.UtilI.showMessage(this, "El monto debe ser entero mayor que cero");
            return;
        }
        deposit.amount = reutil.UtilI.getDecimal(amountField);

        // sin cambios respecto del original: no hay resultado
        if (mode == 4 &&
                deposit.amount != null &&
                deposit.amount.compareTo(originalDeposit.amount) == 0 &&
                deposit.accountId == originalDeposit.accountId) {
            deposit = null;
        }

        this.setVisible(false);
        this.dispose();
    }

    /** Retorna el depósito confeccionado por el usuario */
    public facturacion.ent.PaymentDetail getResult() {
        return deposit;
    }

    private void onWindowClosing(java.awt.event.WindowEvent evt) {
        // Closing the window is treated the same as cancelling.
        deposit = null;
        setVisible(false);
        this.dispose();
    }

    private void onSearchAccount(java.awt.event.ActionEvent evt) {
        // Opens the account selector modally with the default filter and reads its result once the
        // constructor returns. A null result leaves both the account field and accountId
        // unchanged.
        AccountSelectDialog sDialog = new AccountSelectDialog(
                this, true, facturacion.ent.BankAccount.DEFAULT_FILTER);
        if (sDialog.getResult() == null) return;

        facturacion.ent.BankAccount account = (facturacion.ent.BankAccount) sDialog.getResult();

        String bankName;
        // The bank name is fetched before anything is stored, so a failed lookup keeps the
        // previous account text and id.
        try {
            bankName = facturacion.app.AppContext.DataAccess.getBankName(
                    facturacion.app.AppContext.Session, account.bankId);
        } catch (Exception ex) {
            reutil.UtilI.showError(this, ex);
            return;
        }
        accountField.setText(bankName + " - " + account.number);
        deposit.accountId = account.id;

        // Moves focus to the amount, the next value the user must enter.
        amountField.requestFocus();
    }

}
