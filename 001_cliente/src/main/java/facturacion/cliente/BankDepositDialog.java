/*
 * Runs a dialog for viewing, inserting, editing and deleting one bank deposit, driven by an
 * integer mode (1 none, 2 viewing, 3 inserting, 4 editing). updateButtonStates turns that mode
 * into enabled buttons, editable fields and the visibility of the control tab. Picker dialogs
 * write date, account and type straight into the deposit object, while saveDeposit reads amount
 * and description from their text fields only when it runs. Loading and saving go through
 * facturacion.app.AppContext.DataAccess with the shared session. Each action sets mode and then
 * calls updateButtonStates, which is also where an auto-closing dialog disposes itself once it
 * leaves insert mode.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import reutil.Util;
import reutil.UtilI;

public class BankDepositDialog extends JDialog
implements ActionListener, WindowListener {
    
    // Modes: 1 Select/None, 2 ReadOperations, 3 Insert, 4 Edit.
    private int mode = 1;
    
    /**
     * The deposit currently shown or being entered. The picker handlers set its date, accountId
     * and typeId directly. loadDeposit replaces it with a new object or with one fetched by id.
     */
    private facturacion.ent.BankDeposit deposit;
    
    /**
     * When true, the dialog opens in insert mode and closes itself the first time
     * updateButtonStates sees a mode other than 3, that is after a successful save or a cancelled
     * insert.
     */
    private boolean autoClose;
    /**
     * Set to the deposit after each successful insert or update; stays null if nothing was saved.
     */
    private Object savedDeposit;
    
    /** Creates new form BankDepositDialog */
    public BankDepositDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        // The id -1 means no deposit is loaded, so setupMode starts a new entry and the dialog is
        // shown in insert mode.
        setupMode(-1,false);
        reutil.UtilI.showWindow(this);
    }
    
    /**
     * Loads the deposit with the given id and shows it in mode 2. If autoClose is set, a new entry
     * is started at once instead, with the loaded deposit's date carried over. showWindow comes
     * last so all fields and button states are set before the dialog appears.
     */
    public BankDepositDialog(JDialog parent, boolean modal, int idDeposit, boolean autoClose) {
        super(parent,modal);
        setupMode(idDeposit,autoClose);
        reutil.UtilI.showWindow(this);
    }
    
    /**
     * Components must exist before loadDeposit writes into the text fields. Trace for id 7 with
     * autoClose false: loadDeposit(7), mode becomes 2, no new entry, viewing buttons. Trace for id
     * -1: loadDeposit(-1), mode stays 1, then addDeposit moves it to 3.
     */
    private void setupMode(int idDeposit, boolean autoClose) {
        buildComponents();
        
        this.autoClose = autoClose;
        
        loadDeposit(idDeposit);
        if( idDeposit != -1 ) mode = 2;
        
        if( autoClose || idDeposit == -1 ) {
            // A new deposit is started when none was requested,
            // and always when the dialog closes automatically.
            this.addDeposit(null);
        }
        updateButtonStates();
    }
    
    /**
     * Returns before touching any control once an auto-closing dialog is disposed. Otherwise modes
     * 3 and 4 enable the inputs and Save/Cancel, modes 1 and 2 enable Add, and only mode 2 enables
     * Edit and Delete.
     */
    private void updateButtonStates() {
        // With autoClose the dialog closes as soon as it leaves insert mode.
        if( autoClose && mode!=3 ) {
            this.setVisible(false);
            this.dispose();
            return;
        }
        
        btnAdd.setEnabled( mode==2 || mode==1 );
        btnCancel.setEnabled( mode==3 || mode==4 );
        btnEdit.setEnabled( mode==2 );
        btnSave.setEnabled( mode==3 || mode==4 );
        btnDelete.setEnabled( mode==2 );
        
        // Specific
        btnSelectDate.setEnabled( mode==3 || mode==4 );
        // The account can be picked only while inserting, so an edit keeps the deposit's original
        // account.
        btnSelectAccount.setEnabled( mode==3 );
        btnSelectType.setEnabled( mode==3 || mode==4 );
        
        txtAmount.setEditable( mode==3 || mode==4 );
        txtDescription.setEditable( mode==3 || mode==4 );
        
        // The control tab, with registration date and user, is visible only while a stored deposit
        // is being viewed.
        panelControl.setVisible( mode==2 );
        
        // Permissions
        if( !reutil.Permiso.ok(450) ) {
            // When reutil.Permiso.ok(450) is false, these four buttons are turned off after the
            // mode rules and override them, so the dialog cannot change data. Cancel and the
            // pickers keep their mode-based state.
            btnAdd.setEnabled(false);
            btnEdit.setEnabled(false);
            btnDelete.setEnabled(false);
            btnSave.setEnabled(false);
        }
    }
    
    /**
     * Id -1 resets the dialog to a blank new deposit. Any other id fetches the deposit first, then
     * its account and its type name for display. If any fetch throws, the error is shown and the
     * text fields keep their previous contents, although deposit may already hold the fetched
     * record.
     */
    private void loadDeposit(int idDeposit) {
        facturacion.ent.BankAccount account;
        String type;
        
        if( idDeposit == -1 ) {
            deposit = new facturacion.ent.BankDeposit();
            txtDate.setText("");
            txtAccountName.setText("");
            txtAmount.setText("");
            txtType.setText("");
            txtDescription.setText("");
            txtUser.setText("");
            txtRegisteredDate.setText("");
            return;
        }
        
        try {
            deposit = facturacion.app.AppContext.DataAccess.getBankDeposit(facturacion.app.AppContext.Session, idDeposit);
            account = facturacion.app.AppContext.DataAccess.getBankAccount(facturacion.app.AppContext.Session, deposit.accountId );
            type = facturacion.app.AppContext.CatalogService.getDepositTypeName(facturacion.app.AppContext.Session, deposit.typeId );
        }
        catch(Exception x) {
            UtilI.showError(this,x);
            return;
        }
        
        // Date, amount and registration date are shown by string concatenation, so their toString
        // forms appear as they are.
        txtDate.setText(""+deposit.date);
        txtAccountName.setText(account.name);
        txtType.setText(type);
        txtAmount.setText(""+deposit.amount);
        txtDescription.setText(deposit.description);
        txtRegisteredDate.setText(""+deposit.registeredDate);
        txtUser.setText(deposit.user);
    }
    
    /**
     * Builds the two tabs and the button row with absolute positions. It registers this dialog as
     * the listener for every button and for the amount and description fields, which
     * actionPerformed tells apart by source.
     */
    private void buildComponents() {
        buttonGroup = new ButtonGroup();
        tabs = new JTabbedPane();
        panelData = new JPanel();
        txtDate = new JTextField();
        lblDate = new JLabel();
        txtAmount = new JTextField();
        txtType = new JTextField();
        lblDescription = new JLabel();
        lblCurrency = new JLabel();
        txtDescription = new JTextField();
        btnSelectDate = new JButton();
        lblAmount = new JLabel();
        lblType = new JLabel();
        btnSelectType = new JButton();
        lblAccount = new JLabel();
        txtAccountName = new JTextField();
        btnSelectAccount = new JButton();
        panelControl = new JPanel();
        lblRegisteredDate = new JLabel();
        txtRegisteredDate = new JTextField();
        txtUser = new JTextField();
        lblUser = new JLabel();
        panelButtons = new JPanel();
        btnDelete = new JButton();
        btnAdd = new JButton();
        btnEdit = new JButton();
        btnSave = new JButton();
        btnCancel = new JButton();
        
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Abono en Cuenta Bancaria");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        
        panelData.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        
        // Date, account and type fields are read-only; their values come only from the picker
        // buttons beside them.
        txtDate.setEditable(false);
        panelData.add(txtDate, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 18, 90, -1));
        
        lblDate.setText("Fecha");
        panelData.add(lblDate, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));
        
        txtAmount.addActionListener(this);
        panelData.add(txtAmount, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 72, 90, -1));
        
        txtType.setEditable(false);
        panelData.add(txtType, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 99, 180, -1));
        
        lblDescription.setText("Descripción");
        panelData.add(lblDescription, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 126, -1, -1));
        
        lblCurrency.setText("$");
        panelData.add(lblCurrency, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 72, -1, -1));
        
        txtDescription.addActionListener(this);
        panelData.add(txtDescription, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 126, 324, -1));
        
        btnSelectDate.setText("...");
        btnSelectDate.addActionListener(this);
        panelData.add(btnSelectDate, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 18, -1, -1));
        
        lblAmount.setText("Monto");
        panelData.add(lblAmount, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, -1, -1));
        
        lblType.setText("Tipo");
        panelData.add(lblType, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 99, -1, -1));
        
        btnSelectType.setText("...");
        btnSelectType.addActionListener(this);
        panelData.add(btnSelectType, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 99, -1, -1));
        
        lblAccount.setText("Cuenta");
        panelData.add(lblAccount, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 45, -1, -1));
        
        txtAccountName.setEditable(false);
        panelData.add(txtAccountName, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 45, 135, -1));
        
        btnSelectAccount.setText("...");
        btnSelectAccount.addActionListener(this);
        panelData.add(btnSelectAccount, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 45, -1, -1));
        
        tabs.addTab("Datos", panelData);
        
        panelControl.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        
        lblRegisteredDate.setText("Fecha Registro");
        panelControl.add(lblRegisteredDate, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 54, -1, -1));
        
        txtRegisteredDate.setEditable(false);
        panelControl.add(txtRegisteredDate, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 54, 126, -1));
        
        txtUser.setEditable(false);
        panelControl.add(txtUser, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 81, 126, -1));
        
        lblUser.setText("Usuario (ag)");
        panelControl.add(lblUser, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 81, -1, -1));
        
        tabs.addTab("Datos Control", panelControl);
        
        getContentPane().add(tabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 504, 207));
        
        panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 10, 5));
        
        btnDelete.setText("Eliminar");
        btnDelete.addActionListener(this);
        panelButtons.add(btnDelete);
        
        btnAdd.setText("Agregar");
        btnAdd.addActionListener(this);
        panelButtons.add(btnAdd);
        
        btnEdit.setText("Modificar");
        btnEdit.addActionListener(this);
        panelButtons.add(btnEdit);
        
        btnSave.setText("Guardar");
        btnSave.addActionListener(this);
        panelButtons.add(btnSave);
        
        btnCancel.setText("Cancelar");
        btnCancel.addActionListener(this);
        panelButtons.add(btnCancel);
        
        getContentPane().add(panelButtons, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 216, 504, 36));
        
        pack();
    }
    
    /**
     * Dispatches by event source. Enter in the amount field opens the type picker and Enter in the
     * description saves. Together with the focus moves in each picker handler, this gives a
     * keyboard path of date, account, amount, type, description and save.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        if( ev.getSource() == txtAmount ) {
            onAmountEntered(ev);
        }
        else if( ev.getSource() == txtDescription ) {
            onDescriptionEntered(ev);
        }
        else if( ev.getSource() == btnSelectDate ) {
            selectDate(ev);
        }
        else if( ev.getSource() == btnSelectType ) {
            selectDepositType(ev);
        }
        else if( ev.getSource() == btnSelectAccount ) {
            selectAccount(ev);
        }
        else if( ev.getSource() == btnDelete )
            deleteDeposit(ev);
        else if( ev.getSource() == btnAdd )
            addDeposit(ev);
        else if( ev.getSource() == btnEdit )
            editDeposit(ev);
        else if( ev.getSource() == btnSave )
            onSaveClicked(ev);
        else if( ev.getSource() == btnCancel )
            cancelEdit(ev);
    }
    
    @Override
    public void windowActivated(WindowEvent ev) {}
    @Override
    public void windowClosed(WindowEvent ev) {}
    
    @Override
    public void windowClosing(java.awt.event.WindowEvent ev) {
        // Only closing events whose source is this dialog hide and dispose it.
        if( ev.getSource() == this ) {
            closeDialog(ev);
        }
    }
    
    @Override
    public void windowDeactivated(WindowEvent ev) {}
    
    @Override
    public void windowDeiconified(WindowEvent ev) {}
    
    @Override
    public void windowIconified(WindowEvent ev) {}
    
    @Override
    public void windowOpened(WindowEvent ev) {}
    
    // Other events
    
    private void onDescriptionEntered(ActionEvent ev) {
        // Saving on Enter follows the Save button's state, so it does nothing while viewing or
        // without permission.
        if( btnSave.isEnabled() )
            saveDeposit();
    }
    
    /**
     * A null selection means the picker was dismissed, and the deposit is left unchanged. The
     * chosen record's id goes into deposit.typeId, which saveDeposit checks against 0 and 1.
     */
    private void selectDepositType(ActionEvent ev) {
        CreditTypeDialog typeDialog = new CreditTypeDialog(this,true);
        if( typeDialog.getSelected() == null )
            return;
        
        facturacion.ent.BankAccountTypeRecord type;
        
        type = (facturacion.ent.BankAccountTypeRecord)typeDialog.getSelected();
        deposit.typeId = type.id;
        txtType.setText(type.name);
        txtDescription.requestFocus();
    }
    
    /**
     * Opens the picker on the deposit's current date. After a choice, focus moves to the account
     * button, the next step in the entry order.
     */
    private void selectDate(ActionEvent ev) {
        reutil.VObtFecha picker;
        picker = new reutil.VObtFecha(this,true,deposit.date);
        if( picker.get() == null ) return;
        deposit.date = picker.get();
        txtDate.setText(""+deposit.date);
        btnSelectAccount.requestFocus();
    }
    
    /**
     * From mode 1, the new entry gets a freshly constructed reutil.Fecha as its date. From any
     * other mode, tmp keeps the old deposit before loadDeposit replaces it, so deposits entered
     * one after another share one date. setupMode calls this with a null event.
     */
    private void addDeposit(ActionEvent ev) {
        if( mode==1 ) {
            loadDeposit(-1);
            deposit.date = new reutil.Fecha();
            txtDate.setText(""+deposit.date);
        } else {
            facturacion.ent.BankDeposit tmp = deposit;
            loadDeposit(-1);
            deposit.date = tmp.date;
            txtDate.setText(""+tmp.date);
        }
        mode=3;
        updateButtonStates();
        txtAmount.requestFocus();
    }
    
    /**
     * Only changes the mode; the fields already hold the loaded values, and Cancel reloads them
     * from storage.
     */
    private void editDeposit(ActionEvent ev) {
        mode=4;
        updateButtonStates();
    }
    
    /**
     * After confirmation, deletes by deposit.id. On failure, the error is shown and the deposit
     * stays shown in mode 2. On success, the form is cleared and mode becomes 1.
     */
    private void deleteDeposit(ActionEvent ev) {
        if( !UtilI.confirm(this,"Está seguro de eliminarlo?") )
            return;
        
        try {
            facturacion.app.AppContext.DataAccess.deleteBankDeposit( facturacion.app.AppContext.Session, deposit.id );
        }
        catch(Exception x) {
            UtilI.showError(this,x); return;
        }
        
        loadDeposit( -1 );
        mode=1;
        updateButtonStates();
    }
    
    /**
     * Cancelling an edit reloads the deposit by id, dropping any picker choices already written
     * into the object. Cancelling an insert clears the form and goes to mode 1, not back to a
     * deposit that was shown before Add. With autoClose, cancelling the insert closes the dialog.
     */
    private void cancelEdit(ActionEvent ev) {
        if( mode==4 ) {
            loadDeposit( deposit.id );
            mode=2;
        } else {
            loadDeposit( -1 );
            mode=1;
        }
        updateButtonStates();
    }
    
    private void onSaveClicked(ActionEvent ev) {
        saveDeposit();
    }
    
    /**
     * Checks run in the order date, account, amount, type, description; the first failure shows a
     * message and returns with mode unchanged. Example: type 1 with an empty description stops at
     * the last check. Mode 3 inserts and stores the returned id in deposit.id, so a later edit,
     * delete or cancel reload addresses the new row; mode 4 updates.
     */
    private void saveDeposit() {
        UtilI.commitEdits(this); // Trigger edits in course
        
        if( deposit.date ==null ) {
            UtilI.showMessage(this,"Debe indicar una fecha");
            return;
        }
        
        if( deposit.accountId == 0 ) {
            UtilI.showWarning(this,"Debe indicar la cuenta");
            return;
        }
        
        // The amount text must pass reutil.Validador.esLong with 1L before it is parsed with
        // Util.getLong below.
        if( !reutil.Validador.esLong(txtAmount.getText(),1L) ) {
            UtilI.showMessage(this,"Debe indicar un monto");
            return;
        }
        
        if( deposit.typeId == 0 ) {
            UtilI.showWarning(this,"Debe indicar el tipo");
            return;
        }
        
        if( deposit.typeId==1 && txtDescription.getText().length()==0 ) {
            UtilI.showWarning(this,"Para el tipo indicado, debe indicar una descripción");
            return;
        }
        
        // Only description and amount are copied from the fields here; the pickers already set
        // date, account and type on the deposit.
        deposit.description = txtDescription.getText();
        deposit.amount = Util.getLong(txtAmount.getText());
        
        try {
            if( mode==3 ) {
                deposit.id = facturacion.app.AppContext.DataAccess.insertBankDeposit(facturacion.app.AppContext.Session,deposit);
            } else {
                facturacion.app.AppContext.DataAccess.updateBankDeposit(facturacion.app.AppContext.Session,deposit);
            }
        }
        catch(Exception x) {
            UtilI.showError(this,x); return;
        }
        
        // Moving to mode 2 shows the saved deposit read-only, or closes an auto-closing dialog.
        savedDeposit = deposit;
        mode=2;
        updateButtonStates();
    }
    
    private void closeDialog(java.awt.event.WindowEvent ev) {
        this.setVisible(false);
        this.dispose();
    }
    
    /**
     * Lists accounts with BankAccount.DEFAULT_FILTER. A null result leaves the deposit unchanged;
     * otherwise the account id is stored and focus moves to the amount field.
     */
    private void selectAccount(ActionEvent ev) {
        AccountSelectDialog sd;
        facturacion.ent.BankAccount account;
        sd = new AccountSelectDialog(this,true,facturacion.ent.BankAccount.DEFAULT_FILTER);
        if( sd.getResult() == null ) return;
        account = (facturacion.ent.BankAccount)sd.getResult();
        deposit.accountId = account.id;
        txtAccountName.setText(account.name);
        txtAmount.requestFocus();
    }
    
    /**
     * Enter in the amount field opens the type picker, the next step after the amount. The picker
     * does not use the event, so null is passed.
     */
    private void onAmountEntered(ActionEvent ev) {
        selectDepositType(null);
    }
    
    // Attributes
    private ButtonGroup buttonGroup;
    private JPanel panelButtons;
    private JPanel panelControl;
    private JPanel panelData;
    private JTabbedPane tabs;
    private JButton btnAdd;
    private JButton btnCancel;
    private JButton btnDelete;
    private JButton btnEdit;
    private JButton btnSave;
    private JButton btnSelectAccount;
    private JButton btnSelectDate;
    private JButton btnSelectType;
    private JLabel lblAccount;
    private JLabel lblAmount;
    private JLabel lblCurrency;
    private JLabel lblDate;
    private JLabel lblDescription;
    private JLabel lblRegisteredDate;
    private JLabel lblType;
    private JLabel lblUser;
    private JTextField txtAccountName;
    private JTextField txtAmount;
    private JTextField txtDate;
    private JTextField txtDescription;
    private JTextField txtRegisteredDate;
    private JTextField txtType;
    private JTextField txtUser;
    // End of variables declaration

}
