/*
 * Maintains one sale-insurance catalog record (a code, a name and an active flag) through the mode
 * state machine: 1 idle, 2 viewing, 3 adding and 4 editing. initialize builds the widgets, loads a
 * record through AppContext.CatalogService and picks the first mode. Each handler then sets mode
 * and calls updateControls to enable the matching buttons and fields. loadInsurance moves data
 * from the service into insurance and the form, and save validates the form and writes it back
 * through insert or update. With closeWhenDone set, the dialog acts as a one-shot add form whose
 * result is read through getSaved.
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
import facturacion.ent.Aseguramiento;
import reutil.UtilI;

public class SaleInsuranceDialog extends JDialog implements ActionListener, WindowListener {
    
    // 1 = idle, 2 = showing a record, 3 = adding, 4 = editing
    private int mode;
    private Aseguramiento insurance;
    // opens straight into add mode and closes as soon as it leaves it
    private boolean closeWhenDone = false;
    /**
     * Holds the last successfully saved record; null if nothing was saved.
     */
    private Object saved = null;
    private JButton addButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton saveButton;
    private JButton editButton;
    private JCheckBox activeBox;
    private JLabel nameLabel;
    private JLabel codeLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JTextField codeField;
    private JTextField nameField;

    /**
     * Passing openAdd opens the add form directly and closes the dialog once that mode is left;
     * preloadId of -1 means no record to show.
     */
    public SaleInsuranceDialog(JDialog parent, boolean modal, int preloadId, boolean openAdd) {
        super(parent, modal);
        closeWhenDone = openAdd;
        initialize(preloadId);
    }

    public SaleInsuranceDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initialize(-1);
    }

    /**
     * buildUi has to precede loadInsurance, which writes into the fields. Any preloadId other than
     * -1 selects mode 2, and with closeWhenDone set that mode closes the dialog in updateControls.
     */
    private void initialize(int preloadId) {
        buildUi();
        loadInsurance(preloadId);

        if (preloadId != -1) {
            mode = 2;
        } else {
            mode = 1;
            if (closeWhenDone) onAdd(null);
        }
        updateControls();
        UtilI.showWindow(this);
    }

    /**
     * With closeWhenDone set, every mode except 3 disposes the dialog instead of updating it.
     * Otherwise, while idle or viewing only add and search are usable, plus edit and delete when
     * the shown record has a non-zero id. While adding or editing, save, cancel, the active box
     * and both fields are enabled.
     */
    private void updateControls() {
        if (closeWhenDone && mode != 3) {
            setVisible(false);
            dispose();
            return;
        }
        addButton.setEnabled(mode == 2 || mode == 1);
        searchButton.setEnabled(mode == 2 || mode == 1);
        cancelButton.setEnabled(mode == 3 || mode == 4);
        editButton.setEnabled(mode == 2 && insurance.id != 0);
        saveButton.setEnabled(mode == 3 || mode == 4);
        deleteButton.setEnabled(mode == 2 && insurance.id != 0);
        activeBox.setEnabled(mode == 3 || mode == 4);
        codeField.setEditable(mode == 3 || mode == 4);
        nameField.setEditable(mode == 3 || mode == 4);
    }

    /**
     * -1 resets to a new empty record and a blank form. Other ids are fetched from the service; if
     * the fetch throws, the error is shown and the previous record and form contents stay as they
     * were.
     */
    private void loadInsurance(int id) {
        if (id == -1) {
            insurance = new Aseguramiento();
            activeBox.setSelected(false);
            codeField.setText("");
            nameField.setText("");
        } else {
            try {
                insurance = facturacion.app.AppContext.CatalogService.getSaleInsurance(facturacion.app.AppContext.Session, id);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            // Status 0 ticks the active box; save maps it back the same way.
            activeBox.setSelected(insurance.status == 0);
            codeField.setText("" + insurance.code);
            nameField.setText(insurance.name);
        }
    }

    /**
     * Only nameField gets this dialog as its action listener, so Enter in the name field saves
     * while Enter in the code field does nothing.
     */
    private void buildUi() {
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
        activeBox = new JCheckBox();
        codeLabel = new JLabel();
        codeField = new JTextField();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mantención de (tipos/niveles de)\"Seguros de Venta\"");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        nameLabel.setText("Nombre");
        mainPanel.add(nameLabel, new AbsoluteConstraints(27, 63, -1, -1));

        nameField.addActionListener(this);
        mainPanel.add(nameField, new AbsoluteConstraints(108, 63, 351, -1));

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

        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 108, 513, 36));

        activeBox.setText("Activo");
        mainPanel.add(activeBox, new AbsoluteConstraints(441, 9, -1, -1));

        codeLabel.setText("Código");
        mainPanel.add(codeLabel, new AbsoluteConstraints(27, 36, -1, -1));
        mainPanel.add(codeField, new AbsoluteConstraints(108, 36, 81, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 513, 153));

        pack();
    }

    /**
     * Dispatch is by reference comparison of the event source, so each component needs its own
     * branch here.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == nameField) {
            onFieldEnter(e);
        } else if (e.getSource() == searchButton) {
            onSearch(e);
        } else if (e.getSource() == deleteButton) {
            onDelete(e);
        } else if (e.getSource() == addButton) {
            onAdd(e);
        } else if (e.getSource() == editButton) {
            onEdit(e);
        } else if (e.getSource() == saveButton) {
            onSave(e);
        } else if (e.getSource() == cancelButton) {
            onCancel(e);
        }
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    /**
     * The default close operation already disposes the window, and closeWindow also hides and
     * disposes it.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        if (e.getSource() == this) closeWindow(e);
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    private void onFieldEnter(ActionEvent evt) {
        save();
    }

    /**
     * Uses the selection right after the selector is constructed. A failed load leaves insurance
     * as the same object, so the reference check keeps the current mode.
     */
    private void onSearch(ActionEvent evt) {
        InsuranceSelectDialog dialog = new InsuranceSelectDialog(this, true);
        if (dialog.getSelectedEntity() == null) return;
        Aseguramiento previous = insurance;
        loadInsurance(dialog.getSelectedEntity().id);
        if (insurance == previous) return;
        mode = 2;
        updateControls();
    }

    /**
     * The box is ticked after loadInsurance(-1) has cleared it, so new insurances default to
     * active.
     */
    private void onAdd(ActionEvent evt) {
        loadInsurance(-1);
        activeBox.setSelected(true);
        mode = 3;
        updateControls();
        codeField.requestFocus();
    }

    private void onEdit(ActionEvent evt) {
        mode = 4;
        updateControls();
    }

    /**
     * A confirmed, successful delete blanks the form and returns to idle; on a service error the
     * record stays displayed in mode 2.
     */
    private void onDelete(ActionEvent evt) {
        if (!UtilI.confirm(this, "Está seguro de eliminarlo?")) return;
        try {
            facturacion.app.AppContext.CatalogService.deleteSaleInsurance(facturacion.app.AppContext.Session, insurance.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadInsurance(-1);
        mode = 1;
        updateControls();
    }

    /**
     * From editing, the record is fetched again by id to drop unsaved changes; from adding, the
     * form is blanked. In closeWhenDone mode, either path leaves mode 3 and the dialog closes.
     */
    private void onCancel(ActionEvent evt) {
        if (mode == 4) {
            loadInsurance(insurance.id);
            mode = 2;
        } else {
            loadInsurance(-1);
            mode = 1;
        }
        updateControls();
    }

    private void onSave(ActionEvent evt) {
        save();
    }

    /**
     * Checks run in order, and the first failure returns without touching insurance: an empty
     * code, an empty name, then a code longer than 12 characters. Example: a 13-character code
     * shows the warning and puts focus back on the code field, while exactly 12 passes. Mode 3
     * inserts and keeps the returned id; other modes update the existing row.
     */
    public void save() {
        UtilI.commitEdits(this);

        if (UtilI.warnIfEmpty(this, codeField, "Debe indicar un CÓDIGO")) return;
        if (UtilI.warnIfEmpty(this, nameField, "Debe indicar un NOMBRE")) return;

        if (codeField.getText().length() > 12) {
            UtilI.showWarning(this, "El CÓDIGO sólo puede tener hasta 12 caracteres.");
            codeField.requestFocus();
            return;
        }

        insurance.code = codeField.getText();
        insurance.name = nameField.getText();
        // An unticked box saves status 1, which loadInsurance shows as inactive.
        insurance.status = activeBox.isSelected() ? 0 : 1;

        try {
            if (mode == 3) {
                insurance.id = facturacion.app.AppContext.CatalogService.insertSaleInsurance(facturacion.app.AppContext.Session, insurance);
            } else {
                facturacion.app.AppContext.CatalogService.updateSaleInsurance(facturacion.app.AppContext.Session, insurance);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // Reached only after the service call succeeded. With closeWhenDone set, the switch to
        // mode 2 closes the dialog, leaving this record for getSaved.
        saved = insurance;
        mode = 2;
        updateControls();
    }

    /**
     * Returns the saved record as a plain Object, or null when nothing was saved.
     */
    public Object getSaved() {
        return saved;
    }

    private void closeWindow(WindowEvent evt) {
        setVisible(false);
        dispose();
    }
}
