/*
 * Edits one bank account through a Swing dialog driven by a four-value state field. Each action
 * handler changes the account field and the state, then calls updateButtons to enable or lock the
 * controls for that state. loadAccount fills the form either from a blank account or from two
 * data-access fetches, and save copies the form back into the same account object before inserting
 * or updating it. In readOnly mode the dialog opens already adding, and updateButtons disposes it
 * once the state leaves adding, so a save or a cancel ends it. getResult then returns the saved
 * account, or null if nothing was saved.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import reutil.VObtTipoMoneda;
import reutil.Util;
import reutil.UtilI;

/**
 * Listens to its own buttons, to the number field and to its own window events; actionPerformed
 * routes each action by its event source.
 */
public class BankAccountDialog extends javax.swing.JDialog implements ActionListener, WindowListener
{
    // 1: nothing loaded, 2: account shown, 3: adding, 4: editing
    private int state;
    /**
     * The account being shown or edited. pickBank, pickCurrency and save write into it directly.
     * It stays null until loadAccount either builds a blank account or completes both fetches.
     */
    private facturacion.ent.BankAccount account;
    // when set, the dialog opens straight into adding and closes as soon as it leaves that state
    private boolean readOnly = false;
    /**
     * Set only by a successful save; it stays null when the dialog is closed or cancelled without
     * saving.
     */
    private Object result = null;
    
    /**
     * An iAccount of -1 opens a blank form. Any other value is fetched and shown. readOnly skips
     * loading and starts an add at once.
     */
    public BankAccountDialog(JDialog parent, boolean modal, int iAccount, boolean readOnly)
    {
        super(parent, modal);
        this.readOnly = readOnly;
        initialize(iAccount);
    }

    /**
     * Always opens with a blank account in state 1, with readOnly left false.
     */
    public BankAccountDialog(JFrame parent, boolean modal)
    {
        super(parent, modal);
        initialize(-1);
    }

    private void initialize(int iAccount)
    {
        // Components must exist first, because both newAccount and loadAccount write into the text
        // fields and check boxes.
        buildComponents();
        
        // newAccount sets state 3 itself and opens the bank picker before the dialog is shown.
        if (readOnly) {
            newAccount(null);
        } else {
            loadAccount(iAccount);
            // -1 means a blank account. Any other value is fetched and shown in state 2, unless
            // the fetch fails, which leaves the dialog in state 1.
            if (iAccount == -1 || account == null) {
                state = 1;
            } else {
                state = 2;
            }
        }
        updateButtons();


        UtilI.showWindow(this);        
    }
    
    /**
     * Maps state to controls. States 1 and 2 allow Search and Add. State 2 alone allows Edit and
     * Delete. States 3 and 4 unlock the form fields and allow Save and Cancel.
     */
    private void updateButtons()
    {
        // In readOnly mode any state other than adding ends the dialog, so a save (state 2) or a
        // cancel (state 1) closes it.
        if (readOnly && state != 3) {
            setVisible(false);
            dispose();
            return;
        }
        
        btnSearch.setEnabled(state == 2 || state == 1);
       
        btnAdd.setEnabled(state == 2 || state == 1);
        btnCancel.setEnabled(state == 3 || state == 4);

        btnEdit.setEnabled(state == 2);
        btnSave.setEnabled(state == 3 || state == 4);
        // account.id stays 0 until insertBankAccount returns one, so an account not yet stored
        // can't be deleted. The state test runs first, so account is only read in state 2, where
        // one is loaded.
        btnDelete.setEnabled(state == 2 && account.id != 0);
        
        txtNumber.setEditable(state == 3 || state == 4);
        btnBrowseBank.setEnabled(state == 3 || state == 4);
        radioChecking.setEnabled(state == 3 || state == 4);
        radioSavings.setEnabled(state == 3 || state == 4);
        radioOther.setEnabled(state == 3 || state == 4);
        chkActive.setEnabled(state == 3 || state == 4);
        chkOtherScreens.setEnabled(state == 3 || state == 4);
        chkCreditCard.setEnabled(state == 3 || state == 4);
        chkDebitReceived.setEnabled(state == 3 || state == 4);
        chkDebitPayment.setEnabled(state == 3 || state == 4);
        chkCheck.setEnabled(state == 3 || state == 4);
        chkVoucher.setEnabled(state == 3 || state == 4);
        chkTransfer.setEnabled(state == 3 || state == 4);
        
        btnBrowseCurrency.setEnabled(state == 3 || state == 4);
    }
    
    private void loadAccount(int iAccount)
    {
        // Builds a fresh account and clears the form. chkActive is cleared here, and newAccount
        // checks it again afterwards.
        if (iAccount == -1) {
            account = new facturacion.ent.BankAccount();
            txtNumber.setText("");
            txtBank.setText("");
            txtCurrency.setText("");
            radioChecking.setSelected(true);
            chkActive.setSelected(false);
            chkOtherScreens.setSelected(false);
            chkCreditCard.setSelected(false);
            
            chkDebitReceived.setSelected(false);
            chkDebitPayment.setSelected(false);
            chkCheck.setSelected(false);
            chkVoucher.setSelected(false);
            chkTransfer.setSelected(false);
            return;
        }
        
        // If either fetch fails, account keeps its previous value and the fields are left as they
        // were.
        facturacion.ent.BankAccount loaded;
        try {
            loaded = AppContext.DataAccess.getBankAccount(AppContext.Session, iAccount);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        String sBank;
        try {
            sBank =  AppContext.DataAccess.getBankName(AppContext.Session, loaded.bankId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Assigned only after both fetches succeed. searchAccount relies on this by comparing
        // references to see whether the load took effect.
        account = loaded;
        txtNumber.setText(account.number);
        txtBank.setText(sBank);
        
        // Type 2 selects savings, 1 selects checking, and any other value selects Other. save
        // writes Other back as 3, so an account stored with type 0 becomes type 3 after its next
        // save.
        if (account.type == 2) {
            radioSavings.setSelected(true);
        } else if (account.type == 1) {
            radioChecking.setSelected(true);
        } else {
            radioOther.setSelected(true);
        }
        
        // The box shows the inverse of inactive: it is checked when inactive is 0 and unchecked
        // for any other value.
        chkActive.setSelected(account.inactive == 0);
        // Each default flag is shown as checked only when it is exactly 1.
        chkOtherScreens.setSelected(account.defaultOtherScreens == 1);
        chkCreditCard.setSelected(account.defaultCreditReceipts == 1);
        
        chkDebitReceived.setSelected(account.defaultDebitReceipts == 1);
        chkDebitPayment.setSelected(account.defaultDebitPayments == 1);
        chkCheck.setSelected(account.defaultChequePayments == 1);
        chkVoucher.setSelected(account.defaultVoucherPayments == 1);
        chkTransfer.setSelected(account.defaultTransferPayments == 1);


        // The currency field shows the name Util.currencyName gives for the stored currency code.
        txtCurrency.setText(Util.currencyName(account.currency));
    }
 
    /**
     * Creates and places every control at fixed coordinates with AbsoluteLayout. It registers this
     * dialog as listener for each button, the number field and window events, and neither reads
     * nor sets state.
     */
    private void buildComponents()
    {
        typeGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        lblBank = new javax.swing.JLabel();
        txtBank = new javax.swing.JTextField();
        btnBrowseBank = new javax.swing.JButton();
        chkActive = new javax.swing.JCheckBox();
        buttonPanel = new javax.swing.JPanel();
        btnSearch = new javax.swing.JButton();
        btnDelete = new javax.swing.JButton();
        btnAdd = new javax.swing.JButton();
        btnEdit = new javax.swing.JButton();
        btnSave = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();
        lblNumber = new javax.swing.JLabel();
        txtNumber = new javax.swing.JTextField();
        lblType = new javax.swing.JLabel();
        radioChecking = new javax.swing.JRadioButton();
        radioSavings = new javax.swing.JRadioButton();
        radioOther = new javax.swing.JRadioButton();
        chkOtherScreens = new javax.swing.JCheckBox();
        chkCreditCard = new javax.swing.JCheckBox();
        chkDebitReceived = new javax.swing.JCheckBox();
        chkDebitPayment = new javax.swing.JCheckBox();
        lblDefault = new javax.swing.JLabel();
        lblCurrency = new javax.swing.JLabel();
        txtCurrency = new javax.swing.JTextField();
        btnBrowseCurrency = new javax.swing.JButton();
        chkVoucher = new javax.swing.JCheckBox();
        chkTransfer = new javax.swing.JCheckBox();
        chkCheck = new javax.swing.JCheckBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Definición de Cuentas Bancarias Propias");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblBank.setText("Banco");
        mainPanel.add(lblBank, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 36, -1, -1));

        txtBank.setEditable(false);
        mainPanel.add(txtBank, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 207, -1));

        btnBrowseBank.setText("...");
        btnBrowseBank.addActionListener(this);
        mainPanel.add(btnBrowseBank, new org.netbeans.lib.awtextra.AbsoluteConstraints(342, 36, -1, -1));

        chkActive.setText("Activa");
        mainPanel.add(chkActive, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 9, -1, -1));

        btnSearch.setText("Buscar");
        btnSearch.addActionListener(this);
        buttonPanel.add(btnSearch);

        btnDelete.setText("Eliminar");
        btnDelete.addActionListener(this);
        buttonPanel.add(btnDelete);

        btnAdd.setText("Agregar");
        btnAdd.addActionListener(this);
        buttonPanel.add(btnAdd);

        btnEdit.setText("Modificar");
        btnEdit.addActionListener(this);
        buttonPanel.add(btnEdit);

        btnSave.setText("Guardar");
        btnSave.addActionListener(this);
        buttonPanel.add(btnSave);

        btnCancel.setText("Cancelar");
        btnCancel.addActionListener(this);
        buttonPanel.add(btnCancel);

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 351, 531, 36));

        lblNumber.setText("Número");
        mainPanel.add(lblNumber, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 63, -1, -1));

        // Pressing Enter in the number field reaches save through onNumberEntered.
        txtNumber.addActionListener(this);
        mainPanel.add(txtNumber, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 117, -1));

        lblType.setText("Tipo");
        mainPanel.add(lblType, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 90, -1, -1));

        // All three type radios share typeGroup, so selecting one clears the others; checking
        // starts selected.
        typeGroup.add(radioChecking);
        radioChecking.setSelected(true);
        radioChecking.setText("Cte.");
        radioChecking.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        radioChecking.setMargin(new java.awt.Insets(0, 0, 0, 0));
        mainPanel.add(radioChecking, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, -1, -1));

        typeGroup.add(radioSavings);
        radioSavings.setText("Ahorro");
        radioSavings.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        radioSavings.setMargin(new java.awt.Insets(0, 0, 0, 0));
        mainPanel.add(radioSavings, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 90, -1, -1));

        typeGroup.add(radioOther);
        radioOther.setText("Otro");
        radioOther.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        radioOther.setMargin(new java.awt.Insets(0, 0, 0, 0));
        mainPanel.add(radioOther, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 90, -1, -1));

        chkOtherScreens.setText("en otras pantallas");
        mainPanel.add(chkOtherScreens, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 279, -1, -1));

        chkCreditCard.setText("Para pagos recibidos con tarjetas de crédito");
        mainPanel.add(chkCreditCard, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 117, -1, -1));

        chkDebitReceived.setText("Para pagos recibidos con tarjetas de débito");
        mainPanel.add(chkDebitReceived, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 144, -1, -1));

        chkDebitPayment.setText("Para pagos efectuados con tarjetas de débito");
        mainPanel.add(chkDebitPayment, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 171, -1, -1));

        lblDefault.setText("Por defecto:");
        mainPanel.add(lblDefault, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 117, -1, -1));

        lblCurrency.setText("Moneda");
        mainPanel.add(lblCurrency, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 306, -1, -1));

        txtCurrency.setEditable(false);
        mainPanel.add(txtCurrency, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 306, 117, -1));

        btnBrowseCurrency.setText("...");
        btnBrowseCurrency.addActionListener(this);
        mainPanel.add(btnBrowseCurrency, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 306, -1, -1));

        chkVoucher.setText("Para pagos efectuados con vales vista");
        mainPanel.add(chkVoucher, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 225, -1, -1));

        chkTransfer.setText("Para pagos efectuados por transferencia");
        mainPanel.add(chkTransfer, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 252, -1, -1));

        chkCheck.setText("Para pagos efectuados con cheques");
        mainPanel.add(chkCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 198, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 531, 396));

        pack();
    }
    
    /**
     * Dispatches by comparing the event source against each control by reference. Sources not
     * listed are ignored.
     */
    public void actionPerformed(ActionEvent ae)
    {
        if (ae.getSource() == btnBrowseBank) {
            pickBank(ae);
        } else if (ae.getSource() == btnSearch) {
            searchAccount(ae);
        } else if (ae.getSource() == btnDelete) {
            deleteAccount(ae);
        } else if (ae.getSource() == btnAdd) {
            newAccount(ae);
        } else if (ae.getSource() == btnEdit) {
            editAccount(ae);
        } else if (ae.getSource() == btnSave) {
            onSave(ae);
        } else if (ae.getSource() == btnCancel) {
            cancelEdit(ae);
        } else if (ae.getSource() == txtNumber) {
            onNumberEntered(ae);
        } else if (ae.getSource() == btnBrowseCurrency) {
            pickCurrency(ae);
        }
    }

    public void windowActivated(WindowEvent evt)
    {
    }

    public void windowClosed(WindowEvent evt)
    {
    }

    /**
     * Only events for this dialog itself close it.
     */
    public void windowClosing(WindowEvent evt)
    {
        if (evt.getSource() == this)
            closeDialog(evt);
    }

    public void windowDeactivated(WindowEvent evt)
    {
    }

    public void windowDeiconified(WindowEvent evt)
    {
    }

    public void windowIconified(WindowEvent evt)
    {
    }

    public void windowOpened(WindowEvent evt)
    {
    }

    /**
     * A null result means the picker was dismissed, which leaves bankId and the bank text
     * unchanged. newAccount calls this with null, so every new account starts by choosing its
     * bank.
     */
    private void pickBank(ActionEvent ae)
    {
        BankSelectDialog dlg = new BankSelectDialog(this, true);
        if (dlg.getResult() == null)
            return;
        facturacion.ent.Bank bank = dlg.getResult();
        account.bankId = bank.id;

        txtBank.setText(bank.name);
        txtNumber.requestFocus();
    }
    
    private void searchAccount(ActionEvent ae)
    {
        AccountSelectDialog dlg = new AccountSelectDialog(this, true, facturacion.ent.BankAccount.ENTITY);
        if (dlg.getResult() == null)
            return;
        facturacion.ent.BankAccount picked = (facturacion.ent.BankAccount)dlg.getResult();
        facturacion.ent.BankAccount previous = account;
        loadAccount(picked.id);
        // loadAccount leaves account untouched when either fetch fails, so an identical reference
        // means nothing was loaded and the state must stay as it was.
        if (account == previous)
            return;
        state = 2;
        updateButtons();
    }
    
    /**
     * Starts an add: a blank account with ownerType 3 and peso currency, Active checked, and state
     * 3, then it opens the bank picker right away.
     */
    private void newAccount(ActionEvent ae)
    {
        loadAccount(-1);
        account.ownerType = 3;
        account.currency = Util.MONEDA_PESOS;
        txtCurrency.setText("Pesos");
        
        chkActive.setSelected(true);

        state = 3;
        updateButtons();
        pickBank(null);
        
    }
    
    /**
     * Only unlocks the fields, since the account and the form already hold the shown values.
     */
    private void editAccount(ActionEvent ae)
    {   
        state = 4;
        updateButtons();
    }
    
    /**
     * After a successful delete the form resets to a blank account in state 1. A failure keeps the
     * account shown in state 2.
     */
    private void deleteAccount(ActionEvent ae)
    {
        if (!UtilI.confirm(this, "Está seguro de eliminarla?"))
            return;
        
        try {
            AppContext.DataAccess.deleteBankAccount(AppContext.Session, account.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }        
        
        loadAccount(-1);
        state = 1;
        updateButtons();        
    }
    
    /**
     * From editing (4) it re-fetches the stored account to discard form changes and returns to
     * state 2. From adding (3) it clears to a blank account in state 1, which in readOnly mode
     * closes the dialog.
     */
    private void cancelEdit(ActionEvent ae)
    {
        if (state == 4) {
            loadAccount(account.id);
            state = 2;
        } else {
            loadAccount(-1);
            state = 1;
        }
        updateButtons();
    }
    
    private void onSave(ActionEvent ae)
    {
        save();
    }
    
    private void save ()
    {
        // Enter in the number field also reaches here, so this check limits saving to adding and
        // editing, the only states where Save is enabled.
        if (!btnSave.isEnabled())
            return;
        
        UtilI.commitEdits(this);
        
        // A blank number, or a bankId still 0, stops the save with a warning and moves focus to
        // the control to fix. Nothing is written to account before these checks pass.
        if (txtNumber.getText().length() == 0) {
            UtilI.showWarning(this, "Debe indicar el número de cuenta");
            txtNumber.requestFocus();
            return;
        }
        if (account.bankId == 0) {
            UtilI.showWarning(this, "Debe indicar el banco");
            btnBrowseBank.requestFocus();
            return;
        }
        
        account.number = txtNumber.getText();
        if (radioChecking.isSelected()) {
            account.type = 1;
        } else if (radioSavings.isSelected()) {
            account.type = 2;
        } else {
            account.type = 3;
        }
        
        account.inactive = 0;
        if (!chkActive.isSelected())
            account.inactive = 1;
        
        // The four older flags are cleared together and then set from their boxes, while the last
        // three are assigned directly. Either way each flag ends as 1 when its box is checked and
        // 0 otherwise.
        account.defaultOtherScreens = account.defaultCreditReceipts = account.defaultDebitReceipts = account.defaultDebitPayments = 0;
        if (chkOtherScreens.isSelected())
            account.defaultOtherScreens = 1;
        if (chkCreditCard.isSelected())
            account.defaultCreditReceipts = 1;
        if (chkDebitReceived.isSelected())
            account.defaultDebitReceipts = 1;
        if (chkDebitPayment.isSelected())
            account.defaultDebitPayments = 1;
        account.defaultChequePayments = chkCheck.isSelected() ? (byte)1 : 0;
        account.defaultVoucherPayments = chkVoucher.isSelected() ? (byte)1 : 0;
        account.defaultTransferPayments = chkTransfer.isSelected() ? (byte)1 : 0;
        
        try {
            // State 3 inserts the account and keeps the returned id, which enables Delete
            // afterwards; any other state updates the existing account. On failure the state stays
            // unchanged so the user can retry.
            if (state == 3)
                account.id = AppContext.DataAccess.insertBankAccount(AppContext.Session, account);
            else
                AppContext.DataAccess.updateBankAccount(AppContext.Session, account);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }   
        
        // result is set only after the store call succeeds. In readOnly mode the move to state 2
        // then closes the dialog, so the caller reads the new account from getResult.
        result = account;
        
        state = 2;
        updateButtons();
    }

    public Object getResult ()
    {
        return result;
    }

    private void closeDialog(WindowEvent evt)
    {
        setVisible(false);
        dispose();
    }

    private void onNumberEntered(ActionEvent ae)
    {
        save();
    }

    /**
     * A value of -1 from the picker means no selection. Otherwise the code goes into account and
     * its name into the currency field.
     */
    private void pickCurrency(ActionEvent ae)
    {
        VObtTipoMoneda s = new VObtTipoMoneda(this, true);
        if (s.get() == -1)
            return;
        
        account.currency = s.get();
        txtCurrency.setText(Util.currencyName(s.get()));
    }

    private javax.swing.JButton btnAdd;
    private javax.swing.JButton btnBrowseBank;
    private javax.swing.JButton btnSearch;
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnDelete;
    private javax.swing.ButtonGroup typeGroup;
    private javax.swing.JButton btnSave;
    private javax.swing.JButton btnEdit;
    private javax.swing.JButton btnBrowseCurrency;
    private javax.swing.JCheckBox chkActive;
    private javax.swing.JCheckBox chkOtherScreens;
    private javax.swing.JCheckBox chkCheck;
    private javax.swing.JCheckBox chkCreditCard;
    private javax.swing.JCheckBox chkDebitPayment;
    private javax.swing.JCheckBox chkDebitReceived;
    private javax.swing.JCheckBox chkTransfer;
    private javax.swing.JCheckBox chkVoucher;
    private javax.swing.JLabel lblBank;
    private javax.swing.JLabel lblDefault;
    private javax.swing.JLabel lblCurrency;
    private javax.swing.JLabel lblNumber;
    private javax.swing.JLabel lblType;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JRadioButton radioSavings;
    private javax.swing.JRadioButton radioChecking;
    private javax.swing.JRadioButton radioOther;
    private javax.swing.JTextField txtBank;
    private javax.swing.JTextField txtCurrency;
    private javax.swing.JTextField txtNumber;
}
