/*
 * Provides a dialog for entering, viewing, editing and deleting a single bank account charge,
 * driven by a mode field that decides which controls are usable. configure either loads a stored
 * charge or clears the form, and updateEnabledState then maps the mode to button and field states.
 * Each action handler changes the mode and the shared Charge object, then calls updateEnabledState
 * again. The date, account and type pickers write straight into the charge and show the chosen
 * value in read-only fields, while amount and description are copied from their fields only in
 * validateAndSave. Lookups and storage go through AppContext.DataAccess and
 * AppContext.CatalogService with AppContext.Session.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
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

import facturacion.app.AppContext;
import facturacion.ent.BankAccount;
import facturacion.ent.Charge;
import facturacion.ent.ChargeType;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

/**
 * One listener serves every button, both editable fields and the window itself, with events routed
 * through actionPerformed and windowClosing.
 */
public class BankChargeDialog extends JDialog implements ActionListener, WindowListener {
    private int mode = 1; // 1 = empty, 2 = viewing a saved charge, 3 = adding new, 4 = modifying existing
    /**
     * Working record shared by every handler. The pickers set date, account and type on it
     * directly, and loadCharge(-1) replaces it with a fresh Charge.
     */
    private Charge charge;
    /**
     * When true, the dialog only supports one addition: updateEnabledState disposes it as soon as
     * mode leaves 3, so a save (to mode 2) or a cancel (to mode 1) closes it.
     */
    private boolean readOnly;
    /**
     * Set to the charge after each successful insert or update.
     */
    private Object lastSaved;

    /**
     * Opens empty: chargeId -1 clears the form and starts an addition, so the dialog appears in
     * mode 3 with a new Fecha() as the date.
     */
    public BankChargeDialog(JFrame padre, boolean modal) {
        super(padre, modal);
        configure(-1, false);
        UtilI.showWindow(this);
    }

    /**
     * Opens a stored charge by id. With readOnly set, it also goes straight into adding and reuses
     * that charge's date.
     */
    public BankChargeDialog(JDialog padre, boolean modal, int chargeId, boolean readOnly) {
        super(padre, modal);
        configure(chargeId, readOnly);
        UtilI.showWindow(this);
    }

    /**
     * Order matters here. Components must exist before loadCharge writes to them, and mode must
     * already be 2 so startAdd carries the loaded charge's date into the new one.
     * updateEnabledState runs last to apply whatever mode results. If loadCharge fails it sets
     * mode 1, and startAdd then falls back to a new Fecha().
     */
    private void configure(int chargeId, boolean readOnly) {
        initComponents();

        this.readOnly = readOnly;

        if(chargeId != -1)
            mode = 2;

        loadCharge(chargeId);

        // Example: readOnly with chargeId 7 loads charge 7 in mode 2. startAdd then clears the
        // form but keeps charge 7's date and moves to mode 3.
        if(readOnly || chargeId == -1)
            startAdd((ActionEvent)null);

        updateEnabledState();
    }
    
    /**
     * Mode 1 allows only adding. Mode 2 allows adding, editing and deleting (saveButton) and shows
     * the control panel. Modes 3 and 4 unlock the date and type pickers, amount, description, save
     * (modifyButton) and cancel. The account picker (deleteButton) is enabled only in mode 3, so
     * an edit keeps the charge's account.
     */
    private void updateEnabledState() {
        // In read-only use, any mode other than 3 closes the dialog instead of refreshing it. The
        // return skips the remaining setters on the disposed window.
        if(readOnly && mode != 3) {
            setVisible(false);
            dispose();
            return;
        }
        
        addButton.setEnabled(mode==2 || mode==1);
        cancelButton.setEnabled(mode==3 || mode==4);
        editButton.setEnabled(mode==2);
        modifyButton.setEnabled(mode==3 || mode==4);
        saveButton.setEnabled(mode==2);
        dateButton.setEnabled(mode==3 || mode==4);
        deleteButton.setEnabled(mode==3);
        typeButton.setEnabled(mode==3 || mode==4);

        amountField.setEditable(mode==3 || mode==4);
        descriptionField.setEditable(mode==3 || mode==4);

        // Registration date and user belong only to a stored charge, so the control panel is
        // hidden outside mode 2.
        controlPanel.setVisible(mode==2);

        // Runs after the mode rules so that, when Permiso.ok(450) is false, add, edit, delete and
        // save stay disabled in every mode. Cancel and the pickers are not affected.
        if(!Permiso.ok(450)) {
            addButton.setEnabled(false);
            editButton.setEnabled(false);
            saveButton.setEnabled(false);
            modifyButton.setEnabled(false);
        }
    }

    /**
     * -1 resets to a new empty Charge with blank fields. Any other id fetches the charge, its bank
     * account and its type name before any field is written, so a failed lookup never leaves a
     * half-filled form.
     */
    private void loadCharge(int chargeId) {
        if(chargeId == -1) { // clear
            charge = new Charge();
            dateField.setText("");
            accountField.setText("");
            amountField.setText("");
            typeField.setText("");
            descriptionField.setText("");

            registeredDateField.setText("");
            userField.setText("");
            return;
        }

        BankAccount account;
        String tName;
        try {
            charge = AppContext.DataAccess.getCharge(AppContext.Session, chargeId);
            account = AppContext.DataAccess.getBankAccount(AppContext.Session, charge.account);
            
            tName = AppContext.CatalogService.getChargeTypeName(AppContext.Session, charge.type);
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            loadCharge(-1);
            mode = 1;
            return;
        }

        dateField.setText(""+charge.date);
        accountField.setText(account.name);
        typeField.setText(tName);
        amountField.setText(""+charge.amount);
        descriptionField.setText(charge.description);

        registeredDateField.setText(""+charge.registeredDate);
        userField.setText(charge.user);
    }

    /**
     * Builds a data tab and a control tab above a centred button row, all placed at absolute
     * positions. Only amount and description are typed; date, account and type are filled through
     * the "..." buttons beside them.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroup = new ButtonGroup();
        tabbedPane = new JTabbedPane();
        dataPanel = new JPanel();
        dateField = new JTextField();
        dateLabel = new JLabel();
        amountField = new JTextField();
        typeField = new JTextField();
        descriptionLabel = new JLabel();
        currencySignLabel = new JLabel();
        descriptionField = new JTextField();
        dateButton = new JButton();
        amountLabel = new JLabel();
        typeLabel = new JLabel();
        typeButton = new JButton();
        accountLabel = new JLabel();
        accountField = new JTextField();
        deleteButton = new JButton();
        controlPanel = new JPanel();
        registeredDateLabel = new JLabel();
        registeredDateField = new JTextField();
        userLabel = new JLabel();
        userField = new JTextField();
        buttonPanel = new JPanel();
        saveButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        modifyButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Cargo en Cuenta Bancaria");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        dataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        dateField.setEditable(false);
        dataPanel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 18, 90, -1));

        dateLabel.setText("Fecha");
        dataPanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        // Enter in amount opens the type picker, and Enter in description saves. Together with the
        // pickers' focus moves, this gives a keyboard path: date, account, amount, type,
        // description, save.
        amountField.addActionListener(this);
        dataPanel.add(amountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 72, 90, -1));

        typeField.setEditable(false);
        dataPanel.add(typeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 99, 180, -1));

        descriptionLabel.setText("Descripción");
        dataPanel.add(descriptionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 126, -1, -1));

        currencySignLabel.setText("$");
        dataPanel.add(currencySignLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 72, -1, -1));

        descriptionField.addActionListener(this);
        dataPanel.add(descriptionField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 126, 324, -1));

        dateButton.setText("...");
        dateButton.addActionListener(this);
        dataPanel.add(dateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 18, -1, -1));

        amountLabel.setText("Monto");
        dataPanel.add(amountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, -1, -1));

        typeLabel.setText("Tipo");
        dataPanel.add(typeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 99, -1, -1));

        typeButton.setText("...");
        typeButton.addActionListener(this);
        dataPanel.add(typeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 99, -1, -1));

        accountLabel.setText("Cuenta");
        dataPanel.add(accountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 45, -1, -1));

        accountField.setEditable(false);
        dataPanel.add(accountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 45, 135, -1));

        // This "..." button beside the account field opens the account picker through pickAccount.
        deleteButton.setText("...");
        deleteButton.addActionListener(this);
        dataPanel.add(deleteButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 45, -1, -1));

        tabbedPane.addTab("Datos", dataPanel);

        controlPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        registeredDateLabel.setText("Fecha Registro");
        controlPanel.add(registeredDateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 54, -1, -1));

        registeredDateField.setEditable(false);
        controlPanel.add(registeredDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 54, 126, -1));

        userLabel.setText("Usuario (ag)");
        controlPanel.add(userLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 81, -1, -1));

        userField.setEditable(false);
        controlPanel.add(userField, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 81, 126, -1));

        tabbedPane.addTab("Datos Control", controlPanel);

        getContentPane().add(tabbedPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 504, 207));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));

        // Captioned Eliminar, this button deletes the shown charge through deleteCharge.
        saveButton.setText("Eliminar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        addButton.setText("Agregar");
        addButton.addActionListener(this);
        buttonPanel.add(addButton);

        editButton.setText("Modificar");
        editButton.addActionListener(this);
        buttonPanel.add(editButton);

        // Captioned Guardar, this button validates and stores the charge through saveCharge.
        modifyButton.setText("Guardar");
        modifyButton.addActionListener(this);
        buttonPanel.add(modifyButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 216, 504, 36));

        pack();
    }//GEN-END:initComponents

    /**
     * One listener receives every control's event, so the handler is chosen by comparing the event
     * source.
     */
    public void actionPerformed(ActionEvent evt) {//GEN-FIRST:event_actionPerformed
        if(evt.getSource() == amountField) {
            onAmountEnter(evt);
        } else if(evt.getSource() == descriptionField) {
            saveOnEnter(evt);
        } else if(evt.getSource() == dateButton) {
            pickDate(evt);
        } else if(evt.getSource() == typeButton) {
            pickType(evt);
        } else if(evt.getSource() == saveButton) {
            deleteCharge(evt);
        } else if(evt.getSource() == addButton) {
            startAdd(evt);
        } else if(evt.getSource() == editButton) {
            startEdit(evt);
        } else if(evt.getSource() == modifyButton) {
            saveCharge(evt);
        } else if(evt.getSource() == cancelButton) {
            cancelEdit(evt);
        } else if(evt.getSource() == deleteButton) {
            pickAccount(evt);
        }
    }//GEN-LAST:event_actionPerformed

    public void windowActivated(WindowEvent evt) {//GEN-FIRST:event_windowActivated
    }//GEN-LAST:event_windowActivated

    public void windowClosed(WindowEvent evt) {//GEN-FIRST:event_windowClosed
    }//GEN-LAST:event_windowClosed

    /**
     * Only this dialog's own closing event is handled: it hides and disposes the window.
     */
    public void windowClosing(WindowEvent evt) {//GEN-FIRST:event_windowClosing
        if(evt.getSource() == this) {
            closeWindow(evt);
        }
    }//GEN-LAST:event_windowClosing

    public void windowDeactivated(WindowEvent evt) {//GEN-FIRST:event_windowDeactivated
    }//GEN-LAST:event_windowDeactivated

    public void windowDeiconified(WindowEvent evt) {//GEN-FIRST:event_windowDeiconified
    }//GEN-LAST:event_windowDeiconified

    public void windowIconified(WindowEvent evt) {//GEN-FIRST:event_windowIconified
    }//GEN-LAST:event_windowIconified

    public void windowOpened(WindowEvent evt) {//GEN-FIRST:event_windowOpened
    }//GEN-LAST:event_windowOpened

    /**
     * Enter saves only while the save button is enabled, that is in modes 3 or 4 and when
     * Permiso.ok(450) holds.
     */
    private void saveOnEnter(ActionEvent evt) {
        if(modifyButton.isEnabled())
            validateAndSave();
    }
    
    /**
     * The picker's result is read right after it is constructed. A null selection leaves the
     * charge and the field unchanged. Otherwise only the type id goes into the charge, and the
     * name is just displayed.
     */
    private void pickType(ActionEvent evt) {
        DebitTypeDialog w = new DebitTypeDialog(this, true);

        if(w.getSelected() == null)
            return;

        ChargeType t = (ChargeType)w.getSelected();

        charge.type = t.id;

        typeField.setText(t.name);

        descriptionField.requestFocus();
    }
    
    /**
     * Opens the date picker with the current charge date. A null result keeps the old date;
     * otherwise focus moves on to the account picker button.
     */
    private void pickDate(ActionEvent evt) {
        VObtFecha w = new VObtFecha(this, true, charge.date);

        if(w.get() == null)
            return;
        
        charge.date = w.get();

        dateField.setText(""+charge.date);

        deleteButton.requestFocus();
    }

    /**
     * From mode 1 the new charge gets a new Fecha(). From any other mode it inherits the date of
     * the charge it replaces, so consecutive entries keep the same date. Example: after saving a
     * charge (mode 2), Agregar starts the next one with that date and an empty amount.
     */
    private void startAdd(ActionEvent evt) {
        if(mode == 1) {
            loadCharge(-1);
            charge.date = new Fecha();
            dateField.setText(""+charge.date);
        } else {
            // The old reference must be kept because loadCharge(-1) replaces charge.
            Charge save = charge;
            loadCharge(-1);
            charge.date = save.date;
            dateField.setText(""+save.date);
        }

        mode = 3;
        updateEnabledState();

        amountField.requestFocus();
    }
    
    /**
     * Only unlocks the fields. The pickers change the charge in place and nothing is stored until
     * save; cancelEdit reloads from storage to discard the changes.
     */
    private void startEdit(ActionEvent evt) {
        mode = 4;
        updateEnabledState();
    }
 
    /**
     * Deletes by charge.id after confirmation. On failure the form and mode stay as they were; on
     * success the form is cleared to mode 1.
     */
    private void deleteCharge(ActionEvent evt) {
        if(!UtilI.confirm(this, "Está seguro de eliminarlo?"))
            return;
        
        try {
            AppContext.DataAccess.deleteCharge(AppContext.Session, charge.id);
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        loadCharge(-1);
        mode = 1;
        updateEnabledState();

    }
    
    /**
     * Cancelling an edit (mode 4) reloads the stored charge to drop unsaved picks. Cancelling an
     * addition (mode 3) clears to mode 1.
     */
    private void cancelEdit(ActionEvent evt) {
        if(mode == 4) {
            mode = 2;
            loadCharge(charge.id);
        } else {
            loadCharge(-1);
            mode = 1;
        }

        updateEnabledState();
    }

    private void saveCharge(ActionEvent evt) {
        validateAndSave();
    }
    
    /**
     * Checks run in the order date, account, amount, type, description and stop at the first
     * failure, so the user sees one message at a time. Date, account and type are checked on the
     * charge because the pickers already stored them; amount and description are read from their
     * fields.
     */
    private void validateAndSave() {
        UtilI.commitEdits(this);

        if(charge.date == null) {
            UtilI.showMessage(this, "Debe indicar una fecha");
            return;
        }

        // An account or type of 0 counts as not chosen.
        if(charge.account == 0) {
            UtilI.showWarning(this, "Debe indicar la cuenta");
            return;
        }

        if(!Validador.esLong(amountField.getText(), 1L)) {
            UtilI.showMessage(this, "Debe indicar un monto");
            return;
        }

        if(charge.type == 0) {
            UtilI.showWarning(this, "Debe indicar el tipo");
            return;
        }

        // Type 1 is the only type checked here for a non-empty description.
        if(charge.type == 1 && descriptionField.getText().length() == 0) {
            UtilI.showWarning(this, "Para el tipo indicado, debe indicar una descripción");
            return;
        }
        
        charge.description = descriptionField.getText();
        charge.amount = Util.toBigDecimal(amountField.getText());

        try {
            // Mode 3 inserts and stores the returned id in the charge, so a later edit or delete
            // from mode 2 acts on the new row. Mode 4 updates the existing row. On failure the
            // mode is unchanged, so the user can correct the input and retry.
            if(mode == 3) {
                int newId = AppContext.DataAccess.insertCharge(AppContext.Session, charge);
                charge.id = newId;
            } else
                AppContext.DataAccess.updateCharge(AppContext.Session, charge);
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // After a save the dialog shows the charge in mode 2; in read-only use this closes the
        // dialog.
        lastSaved = charge;
        mode = 2;
        updateEnabledState();
    }
    
    private void closeWindow(WindowEvent evt) {
        setVisible(false);
        
        dispose();
    }

    /**
     * A null result changes nothing. Otherwise the account id goes into the charge, its name into
     * the field, and focus moves to amount.
     */
    private void pickAccount(ActionEvent evt) {
        AccountSelectDialog dlg = new AccountSelectDialog(this, true, BankAccount.DEFAULT_FILTER);
        
        if(dlg.getResult() == null)
            return;
        
        BankAccount account = (BankAccount)dlg.getResult();
        charge.account = account.id;
        accountField.setText(account.name);

        amountField.requestFocus();
    }
    
    /**
     * Enter in amount opens the type picker only while that picker is usable.
     */
    private void onAmountEnter(ActionEvent evt) {
        if(typeButton.isEnabled())
            pickType((ActionEvent)null);
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton addButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton saveButton;
    private JButton dateButton;
    private ButtonGroup buttonGroup;
    private JButton modifyButton;
    private JButton editButton;
    private JButton typeButton;
    private JLabel descriptionLabel;
    private JLabel amountLabel;
    private JLabel dateLabel;
    private JLabel currencySignLabel;
    private JLabel accountLabel;
    private JLabel registeredDateLabel;
    private JLabel userLabel;
    private JPanel dataPanel;
    private JPanel buttonPanel;
    private JTabbedPane tabbedPane;
    private JLabel typeLabel;
    private JPanel controlPanel;
    private JTextField accountField;
    private JTextField descriptionField;
    private JTextField registeredDateField;
    private JTextField dateField;
    private JTextField amountField;
    private JTextField typeField;
    private JTextField userField;
    // End of variables declaration//GEN-END:variables
}
