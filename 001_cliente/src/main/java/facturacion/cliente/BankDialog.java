/*
 * Lets a user look up, add, edit and delete a single bank record through AppContext.DataAccess.
 * The int state drives the screen: 1 means nothing is loaded, 2 a stored bank is shown, 3 a new
 * bank is being entered and 4 the shown bank is being edited. Every action sets state and then
 * calls refreshButtons, which derives each button's and field's enabled or editable flag from it.
 * loadBank fills the form from the data layer, or clears it for -1, and save copies the form into
 * banco and inserts it in state 3 or updates it otherwise. In select mode the dialog closes as
 * soon as state leaves 3, so the caller reads the newly saved bank, or null, from getResult.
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
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.Bank;
import reutil.UtilI;

public class BankDialog extends JDialog implements ActionListener, WindowListener {

    /**
     * The record behind the form; save copies the text fields into it only when the user saves.
     */
    Bank banco;
    /**
     * Screen mode 1 to 4 as described above; save inserts only when this is 3 and updates for any
     * other value.
     */
    int state;
    /**
     * When true, refreshButtons disposes the dialog whenever state is not 3, so the dialog stays
     * open only while a new bank is being entered.
     */
    boolean selectMode = false;
    /**
     * Set only by a successful save, so it stays null when the user cancels or closes the dialog.
     */
    Object result = null;

    private JButton addButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton saveButton;
    private JButton editButton;
    private JCheckBox activeCheckBox;
    private JLabel nameLabel;
    private JLabel codeLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JTextField codeField;
    private JTextField nameField;

    public BankDialog(JDialog parent, boolean modal, int codigoBanco, boolean soloSeleccionar) {
        super(parent, modal);
        selectMode = soloSeleccionar;
        initialize(codigoBanco);
    }

    public BankDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initialize(-1);
    }

    private void initialize(int codigoBanco) {
        buildComponents();
        loadBank(codigoBanco);
        // A failed load on first open leaves banco null, which gives state 1 instead of 2.
        if (codigoBanco != -1) {
            state = banco != null ? 2 : 1;
        } else {
            state = 1;
            if (selectMode) {
                // add switches to state 3 before the refreshButtons call below, so a select-mode
                // dialog stays open instead of closing at once.
                add((ActionEvent) null);
            }
        }
        refreshButtons();
        UtilI.showWindow(this);
    }

    private void refreshButtons() {
        if (selectMode && state != 3) {
            setVisible(false);
            dispose();
            return;
        }
        // States 1 and 2 lock the fields and allow search and add, and edit and delete also need a
        // shown bank (state 2); states 3 and 4 unlock the fields and allow only save and cancel.
        searchButton.setEnabled(state == 2 || state == 1);
        addButton.setEnabled(state == 2 || state == 1);
        cancelButton.setEnabled(state == 3 || state == 4);
        editButton.setEnabled(state == 2);
        saveButton.setEnabled(state == 3 || state == 4);
        deleteButton.setEnabled(state == 2);
        activeCheckBox.setEnabled(state == 3 || state == 4);

        codeField.setEditable(state == 3 || state == 4);
        nameField.setEditable(state == 3 || state == 4);
    }

    private void loadBank(int codigoBanco) {
        // -1 starts a blank Bank with an empty form; the checkbox is left unchecked here, and add
        // ticks it afterwards.
        if (codigoBanco == -1) {
            banco = new Bank();
            activeCheckBox.setSelected(false);
            codeField.setText("");
            nameField.setText("");
            return;
        }

        try {
            banco = AppContext.DataAccess.getBank(AppContext.Session, codigoBanco);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // Status 0 shows as active; save maps the checkbox back the same way.
        activeCheckBox.setSelected(banco.status == 0);
        nameField.setText(banco.name);
        codeField.setText(banco.code);
    }

    private void buildComponents() {
        mainPanel = new JPanel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        codeLabel = new JLabel();
        codeField = new JTextField();
        buttonPanel = new JPanel();
        searchButton = new JButton();
        deleteButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        activeCheckBox = new JCheckBox();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Bancos");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        nameLabel.setText("Nombre");
        mainPanel.add(nameLabel, new AbsoluteConstraints(27, 45, -1, -1));

        // Pressing Enter in either text field saves, through onNameEnter and onCodeEnter.
        nameField.addActionListener(this);
        mainPanel.add(nameField, new AbsoluteConstraints(108, 45, 342, -1));

        codeLabel.setText("Código");
        mainPanel.add(codeLabel, new AbsoluteConstraints(27, 72, -1, -1));

        codeField.setToolTipText("No es cualquier código, los bancos tienen un código.");
        codeField.addActionListener(this);
        mainPanel.add(codeField, new AbsoluteConstraints(108, 72, 90, -1));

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

        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 108, 504, 36));

        activeCheckBox.setText("Activo");
        mainPanel.add(activeCheckBox, new AbsoluteConstraints(423, 9, -1, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 504, 150));

        pack();
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == nameField) {
            onNameEnter(event);
        } else if (event.getSource() == codeField) {
            onCodeEnter(event);
        } else if (event.getSource() == searchButton) {
            search(event);
        } else if (event.getSource() == deleteButton) {
            delete(event);
        } else if (event.getSource() == addButton) {
            add(event);
        } else if (event.getSource() == editButton) {
            edit(event);
        } else if (event.getSource() == saveButton) {
            save(event);
        } else if (event.getSource() == cancelButton) {
            cancel(event);
        }
    }

    public void windowActivated(WindowEvent event) {
    }

    public void windowClosed(WindowEvent event) {
    }

    public void windowClosing(WindowEvent event) {
        if (event.getSource() == this) {
            closeDialog(event);
        }
    }

    public void windowDeactivated(WindowEvent event) {
    }

    public void windowDeiconified(WindowEvent event) {
    }

    public void windowIconified(WindowEvent event) {
    }

    public void windowOpened(WindowEvent event) {
    }

    private void onCodeEnter(ActionEvent event) {
        // Save is enabled only in states 3 and 4, so Enter in a read-only field does nothing.
        if (saveButton.isEnabled()) {
            save(null);
        }
    }

    private void onNameEnter(ActionEvent event) {
        if (saveButton.isEnabled()) {
            save(null);
        }
    }

    private void search(ActionEvent event) {
        BankSelectDialog dialog = new BankSelectDialog(this, true);

        if (dialog.getResult() == null) {
            return;
        }

        banco = dialog.getResult();

        // The picked bank is reloaded by id so the form shows the stored values.
        loadBank(banco.id);

        state = 2;
        refreshButtons();
    }

    private void add(ActionEvent event) {
        loadBank(-1);
        activeCheckBox.setSelected(true);
        state = 3;
        refreshButtons();
        nameField.requestFocus();
    }

    private void edit(ActionEvent event) {
        state = 4;
        refreshButtons();
    }

    private void delete(ActionEvent event) {
        if (!UtilI.confirm(this, "Está seguro de eliminarlo?")) {
            return;
        }

        try {
            // banco is the bank on screen, because delete is enabled only in state 2.
            AppContext.DataAccess.deleteBank(AppContext.Session, banco.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        loadBank(-1);
        state = 1;
        refreshButtons();
    }

    private void cancel(ActionEvent event) {
        // Edits live only in the text fields until save, so reloading banco.id discards them. From
        // state 3 there is no stored record to go back to, so the form is cleared.
        if (state == 4) {
            loadBank(banco.id);
            state = 2;
        } else {
            loadBank(-1);
            state = 1;
        }

        refreshButtons();
    }

    private void save(ActionEvent event) {
        // Validar datos
        UtilI.commitEdits(this);

        // Only the name is required; an empty code is saved as entered.
        if (nameField.getText().length() == 0) {
            UtilI.showMessage(this, "Debe indicar el nombre");
            nameField.requestFocus();
            return;
        }

        // Pasar datos
        banco.name = nameField.getText();
        banco.code = codeField.getText();
        // Ticked maps to status 0 and unticked to 1; for example, a bank unticked before saving is
        // stored with status 1.
        banco.status = 0;
        if (!activeCheckBox.isSelected()) {
            banco.status = 1;
        }

        try {
            if (state == 3) {
                // The id returned by the insert is kept, so later edits and deletes in this dialog
                // target the new row.
                banco.id = AppContext.DataAccess.insertBank(AppContext.Session, banco);
            } else {
                AppContext.DataAccess.updateBank(AppContext.Session, banco);
            }
        } catch (Exception e) {
            // On failure the dialog stays in state 3 or 4 with the entered data, so the user can
            // correct it and retry.
            UtilI.showError(this, e);
            return;
        }

        // Moving to state 2 makes refreshButtons close a select-mode dialog, leaving the saved
        // bank for getResult.
        result = banco;
        state = 2;
        refreshButtons();
    }

    public Object getResult() {
        return result;
    }

    /**
     * Reached from windowClosing; result keeps whatever value it already had.
     */
    private void closeDialog(WindowEvent event) {
        setVisible(false);
        dispose();
    }

}
