/*
 * Provides a modal dialog for looking up, adding, editing and deleting one chart-of-accounts entry
 * through AppContext.DataAccess. A numeric state chooses which buttons and fields are live, and
 * each handler changes state and then calls refreshEnabledState to apply it. loadAccount fills the
 * account field and the form, either from the data layer or blank for a new record. onSave copies
 * the form back into that same Account object and inserts or updates it, depending on the state.
 * When built with doClose, the dialog opens straight into add mode and disposes itself as soon as
 * it leaves that mode, and the caller reads the saved account through getResult.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Account;
import reutil.Validador;
import reutil.UtilI;

public class AccountMaintenanceDialog extends JDialog implements ActionListener, WindowListener {
    // 1 = sin seleccion, 2 = cuenta cargada, 3 = agregando, 4 = modificando
    private int state;
    private Account account;

    /**
     * When true, the dialog exists only for one add: refreshEnabledState disposes it whenever the
     * state is anything other than 3. The JFrame constructor leaves this false.
     */
    private boolean closeAfterAction = false;
    /**
     * Stays null until a save succeeds, and then holds the saved Account.
     */
    private Object result = null;

    public AccountMaintenanceDialog(JDialog parent, boolean modal, int id, boolean doClose) {
        super(parent, modal);
        closeAfterAction = doClose;
        configure(id);
    }

    public AccountMaintenanceDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        configure(-1);
    }

    /**
     * Order matters here: the widgets must exist before loadAccount writes to them. The
     * correlative row is laid out but hidden, yet onSave still reads it, so an empty hidden field
     * saves a correlative of 0.
     */
    private void configure(int id) {
        buildLayout();

        correlativeLabel.setVisible(false);
        correlativeField.setVisible(false);

        loadAccount(id);
        if (id != -1) {
            state = 2;
        } else {
            state = 1;

            // In single-add mode with no id, the dialog goes straight to state 3, so it stays open
            // for data entry instead of being disposed below.
            if (closeAfterAction) {
                onAdd(null);
            }
        }

        refreshEnabledState();
        // In single-add mode with an id given, the state is 2, so refreshEnabledState has already
        // disposed the dialog and it must not be shown.
        if (closeAfterAction && state != 3) {
            return;
        }
        UtilI.showWindow(this);
    }

    private void refreshEnabledState() {
        if (closeAfterAction) {
            if (state != 3) {
                setVisible(false);
                dispose();
                return;
            }
        }

        searchButton.setEnabled(state == 2 || state == 1);
        addButton.setEnabled(state == 2 || state == 1);

        cancelButton.setEnabled(state == 3 || state == 4);

        // Edit and delete also need a non-zero id, so a blank form in state 2 cannot be edited or
        // deleted.
        editButton.setEnabled(state == 2 && account.id != 0);
        saveButton.setEnabled(state == 3 || state == 4);
        deleteButton.setEnabled(state == 2 &&  account.id != 0);

        activeCheckBox.setEnabled(state == 3 || state == 4);

        numberField.setEditable(state == 3 || state == 4);
        correlativeField.setEditable(state == 3 || state == 4);
        nameField.setEditable(state == 3 || state == 4);

    }

    /**
     * An id of -1 means a new blank Account with the form cleared. If the fetch throws, the error
     * is shown and both the account field and the form keep their previous contents.
     */
    private void loadAccount(int id) {
        if (id == -1) {
            account = new Account();
            activeCheckBox.setSelected(false);
            numberField.setText("");
            correlativeField.setText("");
            nameField.setText("");
            return;
        }
        try {
            account = AppContext.DataAccess.getChartAccount(AppContext.Session, id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // A status of 0 means active; onSave writes 1 when the box is cleared.
        activeCheckBox.setSelected(account.status == 0);
        UtilI.enableComponents(this, true);
        numberField.setText("" + account.number);

        // A correlative of 0 or less leaves the field empty.
        if (account.correlative > 0) {
            correlativeField.setText("" + account.correlative);
        } else {
            correlativeField.setText("");
        }

        nameField.setText(account.name);
    }

    /**
     * Places every component at fixed pixel coordinates on an AbsoluteLayout; a width or height of
     * -1 lets that side take its preferred size.
     */
    private void buildLayout() {
        mainPanel = new JPanel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        buttonPanel = new JPanel();
        searchButton = new JButton();
        deleteButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        activeCheckBox = new JCheckBox();
        numberLabel = new JLabel();
        numberField = new JTextField();

        correlativeLabel = new JLabel();
        correlativeField = new JTextField();

        // Closing the window also runs windowClosing, which hides and disposes the dialog again
        // through closeDialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Cuentas Contables");
        addWindowListener(this);

        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        nameLabel.setText("Nombre");
        mainPanel.add(nameLabel, new AbsoluteConstraints(27, 72, -1, -1));

        nameField.addActionListener(this);

        mainPanel.add(nameField, new AbsoluteConstraints(108, 72, 351, -1));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);

        buttonPanel.add(searchButton);

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);

        buttonPanel.add(deleteButton);

        addButton.setText("Agregar");
        addButton.addActionListener(this);

        buttonPanel.add(addButton);

        editButton.setText("Modificar");
        editButton.addActionListener(this);

        buttonPanel.add(editButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);

        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 117, 513, 36));

        activeCheckBox.setText("Activa");
        mainPanel.add(activeCheckBox, new AbsoluteConstraints(441, 9, -1, -1));

        numberLabel.setText("Número");
        mainPanel.add(numberLabel, new AbsoluteConstraints(27, 45, -1, -1));

        mainPanel.add(numberField, new AbsoluteConstraints(108, 45, 81, -1));

        correlativeLabel.setText("Corr.");
        mainPanel.add(correlativeLabel, new AbsoluteConstraints(27, 18, -1, -1));

        mainPanel.add(correlativeField, new AbsoluteConstraints(108, 18, 81, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 513, 162));

        pack();
    }

    /**
     * Sends each event to its handler by comparing the source against each component.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == nameField) {
            onNameFieldAction(evt);
        } else if (evt.getSource() == searchButton) {
            onSearch(evt);
        } else if (evt.getSource() == deleteButton) {
            onDelete(evt);
        } else if (evt.getSource() == addButton) {
            onAdd(evt);
        } else if (evt.getSource() == editButton) {
            onEdit(evt);
        } else if (evt.getSource() == saveButton) {
            onSave(evt);
        } else if (evt.getSource() == cancelButton) {
            onCancel(evt);
        }
    }

    @Override
    public void windowActivated(WindowEvent winevt) {
    }

    @Override
    public void windowClosed(WindowEvent winevt) {
    }

    @Override
    public void windowClosing(WindowEvent winevt) {
        if (winevt.getSource() == this) {
            closeDialog(winevt);
        }
    }

    @Override
    public void windowDeactivated(WindowEvent winevt) {
    }

    @Override
    public void windowDeiconified(WindowEvent winevt) {
    }

    @Override
    public void windowIconified(WindowEvent winevt) {
    }

    @Override
    public void windowOpened(WindowEvent winevt) {
    }

    /**
     * Pressing Enter in the name field saves only in states 3 or 4, because only there is the save
     * button enabled.
     */
    private void onNameFieldAction(ActionEvent evt) {
        if (saveButton.isEnabled()) {
            onSave(null);
        }
    }

    /**
     * The selection is read right after the chooser is constructed; null means nothing was picked.
     */
    private void onSearch(ActionEvent evt) {
        ChartAccountDialog acSelectDiag = new ChartAccountDialog(this, true);
        if (acSelectDiag.getSelectedAccount() == null) {
            return;
        }
        Account previous = account;

        loadAccount(acSelectDiag.getSelectedAccount().id);
        // If the fetch failed, loadAccount left the old reference in place, so the state is not
        // changed and the previous record stays on screen.
        if (account == previous) {
            return;
        }
        state = 2;
        refreshEnabledState();

    }

    /**
     * loadAccount(-1) clears the active box, so a new account is then set back to active by
     * default.
     */
    private void onAdd(ActionEvent evt) {
        loadAccount(-1);
        activeCheckBox.setSelected(true);
        state = 3;
        refreshEnabledState();
        numberField.requestFocus();
    }

    private void onEdit(ActionEvent evt) {
        state = 4;
        refreshEnabledState();
    }

    private void onDelete(ActionEvent evt) {
        if (!UtilI.confirm(this, "Está seguro de eliminarlo?")) {
            return;
        }
        try {
            AppContext.DataAccess.deleteAccount(AppContext.Session, account.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadAccount(-1);
        state = 1;
        refreshEnabledState();
    }

    /**
     * Cancelling an edit reloads the record by id and drops changes that were typed but not saved.
     * Cancelling an add clears the form back to state 1. In single-add mode, that state change
     * makes refreshEnabledState dispose the dialog with result still null.
     */
    private void onCancel(ActionEvent evt) {
        if (state == 4) {
            loadAccount(account.id);
            state = 2;
        } else {
            loadAccount(-1);
            state = 1;
        }
        refreshEnabledState();
    }

    /**
     * Validates the correlative first, then the number, then the name, and stops at the first
     * failure after focusing the field concerned. The Account fields are written in place as
     * validation goes, so a failed attempt can leave account.correlative already changed in
     * memory.
     */
    private void onSave(ActionEvent evt) {
        UtilI.commitEdits(this);

        // An empty correlative field gives a correlative of 0; for example, a record loaded with
        // correlative -3 shows an empty field and is saved with 0.
        account.correlative = 0;
        if (correlativeField.getText().length() > 0) {
            if (!Validador.esInt(correlativeField.getText(), 1)) {
                UtilI.showMessage(this, "Debe indicar un correcto correlativo");
                correlativeField.requestFocus();
                return;
            }

            account.correlative = Integer.parseInt(correlativeField.getText());
        }

        if (!Validador.esInt(numberField.getText(), 1)) {
            UtilI.showMessage(this, "Debe indicar el NÚMERO de cuenta");
            numberField.requestFocus();
            return;
        }
        if (UtilI.warnIfEmpty(this, nameField, "Debe indicar un NOMBRE")) {
            return;
        }

        account.number = Integer.parseInt(numberField.getText());

        account.name = nameField.getText();
        account.status = 0;
        if (!activeCheckBox.isSelected()) {
            account.status = 1;
        }

        try {
            // An insert stores the returned id in the account, so after state 2 the edit and
            // delete buttons become enabled for the new record.
            if (state == 3) {
                account.id = AppContext.DataAccess.insertAccount(AppContext.Session, account);
            } else {
                AppContext.DataAccess.updateAccount(AppContext.Session, account);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // The result is set before refreshEnabledState runs, because in single-add mode that call
        // disposes the dialog, and the caller then reads the account through getResult.
        result = account;

        state = 2;
        refreshEnabledState();
    }

    public Object getResult() {
        return result;
    }

    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }
    private JButton addButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton saveButton;
    private JButton editButton;
    private JCheckBox activeCheckBox;
    private JLabel nameLabel;
    private JLabel numberLabel;
    private JTextField numberField;
    private JPanel mainPanel;
    private JPanel buttonPanel;

    private JLabel correlativeLabel;
    private JTextField correlativeField;

    private JTextField nameField;
}
