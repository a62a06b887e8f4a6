/*
 * Swing dialog that maintains customer-type records, each a name plus an active flag, through
 * AppContext.DataAccess and AppContext.Session. The integer mode drives the form: 1 empty, 2 a
 * stored record shown, 3 adding, 4 editing. Each handler reloads or saves item, sets mode and
 * calls updateButtons to enable the matching controls. Searching opens ClientSearchDialog and
 * loads the chosen record by id. With closeWhenDone the dialog opens straight into add mode and
 * disposes itself once a save moves it out of mode 3, leaving the saved record in getResult.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.UtilI;

public class ClientTypeDialog extends JDialog implements ActionListener, WindowListener {

    // estado - modo (ver cada uno en su OnEvent)
    private int mode;

    // current item (update, save)
    private facturacion.ent.CustomerType item;

    /**
     * When true the dialog is a one-shot add form; it can be set only through the JDialog
     * constructor.
     */
    private boolean closeWhenDone;
    /**
     * Last record saved successfully; null until a save succeeds.
     */
    private Object result;

    public ClientTypeDialog(JFrame owner, boolean modal) {
        super(owner, modal);

        // Opened from a frame, the dialog starts with an empty form and stays open after saves.
        initialize(-1, false);
    }

    public ClientTypeDialog(JDialog owner, boolean modal, int idSale, boolean closeWhenDone) {
        super(owner, modal);
        initialize(idSale, closeWhenDone);
    }

    private void initialize(int idSale, boolean closeWhenDone) {
        buildUi();

        // Must be set before onNew and updateButtons below read it.
        this.closeWhenDone = closeWhenDone;
        loadRecord(idSale);
        // item starts null, so it is still null here only when the fetch in loadRecord threw;
        // loading a blank record then gives later handlers a non-null item to work on.
        if (item == null) {
            // the record could not be fetched; start with a blank form
            loadRecord(-1);
            mode = 1;
        } else if (idSale != -1) {
            mode = 2;
        } else {
            mode = 1;
        }

        // Whatever idSale loaded, closeWhenDone replaces it with a blank record in mode 3, so the
        // dialog stays open for the add.
        if (closeWhenDone) {
            onNew(null);
        }

        updateButtons();
        UtilI.showWindow(this);
    }

    private void updateButtons() {
        // in closeWhenDone mode the dialog closes as soon as it leaves add mode
        if (closeWhenDone && mode != 3) {
            setVisible(false);
            dispose();
            return;
        }

        // Search and add need no add or edit in progress; cancel and save are offered only while
        // adding or editing.
        searchButton.setEnabled(mode == 2 || mode == 1);
        addButton.setEnabled(mode == 2 || mode == 1);

        cancelButton.setEnabled(mode == 3 || mode == 4);
        // Besides mode 2, edit and delete need a non-zero id on the current item.
        editButton.setEnabled(mode == 2 && item.id != 0);
        saveButton.setEnabled(mode == 3 || mode == 4);
        deleteButton.setEnabled(mode == 2 && item.id != 0);

        // The checkbox and name field accept changes only in modes 3 and 4.
        activeCheck.setEnabled(mode == 3 || mode == 4);
        nameField.setEditable(mode == 3 || mode == 4);
    }

    private void loadRecord(int idSale) {
        // -1 stands for a blank form: a new CustomerType, an unticked active box and an empty
        // name.
        if (idSale == -1) {
            item = new facturacion.ent.CustomerType();

            activeCheck.setSelected(false);
            nameField.setText("");

            return;
        }

        try {
            item = facturacion.app.AppContext.DataAccess.getCustomerType(facturacion.app.AppContext.Session, idSale);
        } catch (Exception ex) {
            // On failure the error is shown, and item and the fields keep their earlier values.
            UtilI.showError(this, ex);
            return;
        }

        // copy data
        activeCheck.setSelected(item.status == 0);
        nameField.setText(item.name);
    }

    private void buildUi() {
        buttonGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        nameLabel = new javax.swing.JLabel();
        nameField = new javax.swing.JTextField();
        buttonPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        activeCheck = new javax.swing.JCheckBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Tipos de Cliente");
        addWindowListener(this);
        // Fixed pixel positions; a -1 width or height takes the component's preferred size.
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        nameLabel.setText("Nombre");
        mainPanel.add(nameLabel, new AbsoluteConstraints(27, 45, -1, -1));

        nameField.addActionListener(this);
        mainPanel.add(nameField, new AbsoluteConstraints(108, 45, 351, -1));

        // buttonPanel keeps the default FlowLayout of a new JPanel, so the buttons line up in the
        // order they are added.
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

        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 81, 495, 36));

        activeCheck.setText("Activo");
        mainPanel.add(activeCheck, new AbsoluteConstraints(423, 9, -1, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 495, 126));

        pack();
    }

    public void actionPerformed(ActionEvent e) {
        // One listener serves every control; the event source selects the handler.
        if (e.getSource() == nameField) {
            ClientTypeDialog.this.onNameEnter(e);
        }
        else if (e.getSource() == searchButton) {
            ClientTypeDialog.this.onSearch(e);
        }
        else if (e.getSource() == deleteButton) {
            ClientTypeDialog.this.onDelete(e);
        }
        else if (e.getSource() == addButton) {
            ClientTypeDialog.this.onNew(e);
        }
        else if (e.getSource() == editButton) {
            ClientTypeDialog.this.onEdit(e);
        }
        else if (e.getSource() == saveButton) {
            ClientTypeDialog.this.onSave(e);
        }
        else if (e.getSource() == cancelButton) {
            ClientTypeDialog.this.onCancel(e);
        }
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
        // Closing the window only hides and disposes it; nothing is saved.
        if (e.getSource() == this) {
            ClientTypeDialog.this.closeDialog(e);
        }
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    private void onNameEnter(ActionEvent e) {
        // Enter in the name field saves only while the field is editable, that is in modes 3 and
        // 4.
        if (nameField.isEditable()) {
            save();
        }
    }

    private void onSearch(ActionEvent e) {
        // search records
        ClientSearchDialog dlgSearch = new ClientSearchDialog(this, true);

        // user cancelled
        if (dlgSearch.getSelectedItem() == null) {
            return;
        }

        // The chosen item is fetched again by id, so the form shows the stored values.
        loadRecord(((facturacion.ent.CustomerType)dlgSearch.getSelectedItem()).id);

        mode = 2;
        updateButtons();
    }

    private void onNew(ActionEvent e) {
        loadRecord(-1);

        // a new or blank record shows the active checkbox checked by default
        activeCheck.setSelected(true);

        mode = 3;
        updateButtons();

        // Focus goes to the name field, so the user can type and press Enter to save.
        nameField.requestFocus();
    }

    private void onEdit(ActionEvent e) {
        mode = 4;
        updateButtons();
    }

    private void onDelete(ActionEvent e) {
        // The delete runs only after the user confirms.
        if (!UtilI.confirm(this, "Está seguro de eliminarlo?")) return;

        try {
            facturacion.app.AppContext.DataAccess.deleteCustomerType(facturacion.app.AppContext.Session, item.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // A successful delete leaves a blank form in mode 1; a failed one keeps the record and the
        // mode.
        loadRecord(-1);

        mode = 1;
        updateButtons();
    }

    private void onCancel(ActionEvent e) {
        // Cancelling an edit reloads the stored record and drops the changes; cancelling an add
        // returns to a blank form.
        if (mode == 4) {
            loadRecord(item.id);
            mode = 2;
        } else {
            loadRecord(-1);
            mode = 1;
        }
        updateButtons();
    }

    private void onSave(ActionEvent e) {
        save();
    }

    private void save() {
        // Pending edits are committed before the name is read.
        UtilI.commitEdits(this);
        // An empty name stops the save with a warning; a name made only of spaces passes this
        // check.
        if (nameField.getText().length() == 0) {
            UtilI.showWarning(this, "Debe indicar un nombre. Posteriormente distinguirá los tipos de cliente por su nombre.");
            return;
        }

        // Status is taken from the checkbox: ticked gives 0, unticked gives 1.
        item.status = 0;
        if (!activeCheck.isSelected()) item.status = 1;

        item.name = nameField.getText();

        try {
            // Mode 3 inserts the record and keeps the returned id on item, so later saves of the
            // same record update it; mode 4 updates the existing record.
            if (mode == 3) {
                item.id = facturacion.app.AppContext.DataAccess.addCustomerType(facturacion.app.AppContext.Session, item);
            } else {
                facturacion.app.AppContext.DataAccess.updateCustomerType(facturacion.app.AppContext.Session, item);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // Reached only after the store call succeeds; a failure keeps the dialog in its current
        // mode with the typed values.
        result = item;

        mode = 2;
        // With closeWhenDone set, this call disposes the dialog because mode is no longer 3.
        updateButtons();
    }

    /**
     * Returns the last saved CustomerType object, or null if nothing was saved.
     */
    public Object getResult() {
        return result;
    }

    private void closeDialog(WindowEvent e) {
        // Same effect as closing from the title bar: the dialog is hidden and released without
        // saving.
        setVisible(false);
        dispose();
    }

    private javax.swing.JButton addButton;
    private javax.swing.JButton searchButton;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton editButton;
    private javax.swing.JCheckBox activeCheck;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JTextField nameField;
}
