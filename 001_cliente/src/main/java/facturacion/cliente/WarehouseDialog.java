/*
 * Lets a user look up, add, edit and delete warehouse records through AppContext.DataAccess, using
 * a numeric state: 1 empty, 2 a stored warehouse shown, 3 adding and 4 editing. refreshButtons
 * derives every enabled and editable flag from state and from the current storage record. Opened
 * from a frame, the dialog shows the default warehouse from DocumentTypes when one can be loaded.
 * Text fields reach storage only on save, but the commune and branch pickers write comunaId and
 * branchId straight into storage, which is why cancel reloads the record from the data layer.
 * Linking a branch copies its address and commune into the form and locks those two inputs until
 * the branch link is cleared.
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
import facturacion.ent.DocumentTypes;
import facturacion.ent.Warehouse;
import reutil.Sucursal;
import reutil.Comuna;
import reutil.UtilI;

public class WarehouseDialog extends JDialog implements ActionListener, WindowListener {

    /**
     * Screen mode 1 to 4; save inserts only when this is 3 and updates otherwise.
     */
    private int state;
    /**
     * The current record. The pickers write comunaId and branchId into it directly, and save
     * copies the text fields into it before the insert or update. It stays null only if the first
     * load fails.
     */
    private Warehouse storage;
    /**
     * When true, refreshButtons disposes the dialog whenever state is not 3.
     */
    private boolean selectMode = false;
    /**
     * Set only after a successful save, to the record that was saved.
     */
    private Object result = null;

    private JButton addButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton comunaButton;
    private JButton deleteButton;
    private JButton saveButton;
    private JButton editButton;
    private JButton clearBranchButton;
    private JButton branchButton;
    private JCheckBox activeCheckBox;
    private JLabel nameLabel;
    private JLabel noteLabel;
    private JLabel addressLabel;
    private JLabel observationLabel;
    private JLabel comunaLabel;
    private JLabel phonesLabel;
    private JLabel faxLabel;
    private JLabel mobileLabel;
    private JLabel codeLabel;
    private JLabel branchLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JTextField mobileField;
    private JTextField codeField;
    private JTextField comunaField;
    private JTextField addressField;
    private JTextField faxField;
    private JTextField phoneField;
    private JTextField phone2Field;
    private JTextField nameField;
    private JTextField observationField;
    private JTextField branchField;

    /**
     * Always passes -1, which initialize replaces with the default warehouse id.
     */
    public WarehouseDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initialize(-1);
    }

    /**
     * With no code given, the default warehouse from DocumentTypes is shown. The empty state 1 is
     * reached if that id is also -1 or if the warehouse could not be loaded.
     */
    private void initialize(int storageCode) {
        buildComponents();

        // In select mode the form opens blank and ready for adding, and refreshButtons keeps it
        // open only while state is 3.
        if (selectMode) {
            loadWarehouse(-1);
            state = 3;
        } else {
            if (storageCode == -1) {
                storageCode = DocumentTypes.defaultWarehouse.id;
            }
            loadWarehouse(storageCode);
            if (storageCode == -1 || storage == null) {
                state = 1;
            } else {
                state = 2;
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

        // States 3 and 4 unlock the inputs, with the branch-related exceptions below; states 1 and
        // 2 are read-only.
        activeCheckBox.setEnabled(state == 3 || state == 4);
        searchButton.setEnabled(state == 2 || state == 1);
        addButton.setEnabled(state == 2 || state == 1);
        cancelButton.setEnabled(state == 3 || state == 4);
        editButton.setEnabled(state == 2);
        saveButton.setEnabled(state == 3 || state == 4);
        // Each condition here tests state before it reads storage, so when a failed first load
        // leaves storage null in state 1 the && stops before storage is read. A stored warehouse
        // with id 0 can be viewed and edited but not deleted.
        deleteButton.setEnabled(state == 2 && storage.id != 0);

        // A locked warehouse (locked == 1) can be viewed but neither edited nor deleted; search
        // and add stay available.
        if (state == 2 && storage.locked == 1) {
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }

        // With a branch linked, address and commune come from that branch, so their field and
        // picker stay locked. For example, after pickBranch sets a non-zero branchId in state 3,
        // only clearBranchButton unlocks them again.
        comunaButton.setEnabled((state == 3 || state == 4) && storage.branchId == 0);

        codeField.setEditable(state == 3 || state == 4);
        nameField.setEditable(state == 3 || state == 4);
        addressField.setEditable((state == 3 || state == 4) && storage.branchId == 0);
        phoneField.setEditable(state == 3 || state == 4);
        phone2Field.setEditable(state == 3 || state == 4);
        faxField.setEditable(state == 3 || state == 4);
        mobileField.setEditable(state == 3 || state == 4);
        observationField.setEditable(state == 3 || state == 4);
        branchButton.setEnabled(state == 3 || state == 4);
        // Clearing is offered only while a branch is linked (branchId > 0).
        clearBranchButton.setEnabled((state == 3 || state == 4) && storage.branchId > 0);
    }

    private void loadWarehouse(int storageCode) {
        // -1 gives a fresh Warehouse and a blank form.
        if (storageCode == -1) {
            storage = new Warehouse();

            activeCheckBox.setSelected(false);
            codeField.setText("");
            nameField.setText("");
            addressField.setText("");
            comunaField.setText("");
            phoneField.setText("");
            phone2Field.setText("");
            faxField.setText("");
            mobileField.setText("");
            branchField.setText("");
            observationField.setText("");
            return;
        }

        Warehouse loaded;
        String _comuna;
        String _comunaSuc = "";
        try {
            // All lookups go into locals first, so if the warehouse, the commune name or the
            // branch name fails to load, storage and the form keep their previous contents.
            loaded = AppContext.DataAccess.findWarehouse(AppContext.Session, storageCode);

            _comuna = AppContext.DataAccess.getCommuneName(AppContext.Session, loaded.comunaId);
            // The branch name is looked up only when a branch is linked; otherwise the branch
            // field is blanked.
            if (loaded.branchId > 0) {
                _comunaSuc = AppContext.CatalogService.getBranchName(AppContext.Session, loaded.branchId);
            }
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        storage = loaded;
        // Status 0 shows as active; save maps the checkbox back to 0 or 1.
        activeCheckBox.setSelected(storage.status == 0);
        codeField.setText(storage.code);
        nameField.setText(storage.name);
        addressField.setText(storage.address);
        comunaField.setText(_comuna);
        phoneField.setText(storage.phone);
        phone2Field.setText(storage.phone2);
        faxField.setText(storage.fax);
        mobileField.setText(storage.mobile);
        branchField.setText(_comunaSuc);
        observationField.setText(storage.observation);
    }

    private void buildComponents() {

        mainPanel = new JPanel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        addressLabel = new JLabel();
        addressField = new JTextField();
        comunaField = new JTextField();
        comunaLabel = new JLabel();
        comunaButton = new JButton();
        observationField = new JTextField();
        observationLabel = new JLabel();
        phonesLabel = new JLabel();
        faxLabel = new JLabel();
        mobileLabel = new JLabel();
        phoneField = new JTextField();
        phone2Field = new JTextField();
        faxField = new JTextField();
        mobileField = new JTextField();
        buttonPanel = new JPanel();
        searchButton = new JButton();
        deleteButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        activeCheckBox = new JCheckBox();
        codeLabel = new JLabel();
        codeField = new JTextField();
        branchLabel = new JLabel();
        branchField = new JTextField();
        clearBranchButton = new JButton();
        branchButton = new JButton();
        noteLabel = new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Bodegas");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        nameLabel.setText("Nombre");
        mainPanel.add(nameLabel, new AbsoluteConstraints(27, 54, -1, -1));
        mainPanel.add(nameField, new AbsoluteConstraints(126, 54, 153, -1));

        addressLabel.setText("Dirección");
        mainPanel.add(addressLabel, new AbsoluteConstraints(27, 108, -1, -1));

        // Pressing Enter in the address field opens the commune picker through onAddressEnter.
        addressField.addActionListener(this);
        mainPanel.add(addressField, new AbsoluteConstraints(126, 108, 270, -1));

        // The commune and branch fields are display-only; their values change only through the
        // picker buttons.
        comunaField.setEditable(false);
        mainPanel.add(comunaField, new AbsoluteConstraints(126, 135, 153, -1));

        comunaLabel.setText("Comuna");
        mainPanel.add(comunaLabel, new AbsoluteConstraints(27, 135, -1, -1));

        comunaButton.setText("...");
        comunaButton.addActionListener(this);
        mainPanel.add(comunaButton, new AbsoluteConstraints(279, 135, -1, -1));

        mainPanel.add(observationField, new AbsoluteConstraints(126, 243, 360, -1));

        observationLabel.setText("Observación");
        mainPanel.add(observationLabel, new AbsoluteConstraints(27, 243, -1, -1));

        phonesLabel.setText("Fonos");
        mainPanel.add(phonesLabel, new AbsoluteConstraints(27, 162, -1, -1));

        faxLabel.setText("Fax");
        mainPanel.add(faxLabel, new AbsoluteConstraints(27, 189, -1, -1));

        mobileLabel.setText("Celular");
        mainPanel.add(mobileLabel, new AbsoluteConstraints(27, 216, -1, -1));

        mainPanel.add(phoneField, new AbsoluteConstraints(126, 162, 90, -1));
        mainPanel.add(phone2Field, new AbsoluteConstraints(225, 162, 90, -1));
        mainPanel.add(faxField, new AbsoluteConstraints(126, 189, 90, -1));
        mainPanel.add(mobileField, new AbsoluteConstraints(126, 216, 90, -1));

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

        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 324, 522, 36));

        activeCheckBox.setText("Activa");
        mainPanel.add(activeCheckBox, new AbsoluteConstraints(432, 9, -1, -1));

        codeLabel.setText("Código");
        mainPanel.add(codeLabel, new AbsoluteConstraints(27, 27, -1, -1));
        mainPanel.add(codeField, new AbsoluteConstraints(126, 27, 99, -1));

        branchLabel.setText("Sucursal (*)");
        mainPanel.add(branchLabel, new AbsoluteConstraints(27, 81, -1, -1));

        branchField.setEditable(false);
        mainPanel.add(branchField, new AbsoluteConstraints(126, 81, 270, -1));

        clearBranchButton.setText("x");
        clearBranchButton.addActionListener(this);
        mainPanel.add(clearBranchButton, new AbsoluteConstraints(450, 81, -1, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);
        mainPanel.add(branchButton, new AbsoluteConstraints(396, 81, -1, -1));

        noteLabel.setText("(*) Indique sucursal sólo si comparte MISMA DIRECCIÓN con la bodega.");
        mainPanel.add(noteLabel, new AbsoluteConstraints(18, 288, -1, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 522, 369));

        pack();
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == addressField) {
            onAddressEnter(event);
        } else if (event.getSource() == comunaButton) {
            pickComuna(event);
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
        } else if (event.getSource() == clearBranchButton) {
            clearBranch(event);
        } else if (event.getSource() == branchButton) {
            pickBranch(event);
        }
    }

    public void windowActivated(WindowEvent event) {
    }

    public void windowClosed(WindowEvent event) {
    }

    public void windowClosing(WindowEvent event) {
        // The window already disposes on close; closeDialog hides and disposes it as well.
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

    private void pickComuna(ActionEvent event) {
        CommuneSelectDialog communeSelectDialog = new CommuneSelectDialog(this, true);
        // Closing the picker without a choice leaves storage and the form unchanged.
        if (communeSelectDialog.getSelected() == null) {
            return;
        }
        Comuna comuna = (Comuna) communeSelectDialog.getSelected();

        // comunaId is written into storage right away rather than at save, so in state 4 only
        // cancel's reload undoes it.
        storage.comunaId = comuna.id;
        comunaField.setText(comuna.nombre);

        phoneField.requestFocus();
    }

    private void onAddressEnter(ActionEvent event) {
        // The commune button is enabled only in states 3 and 4 with no branch linked, so Enter in
        // the address field does nothing otherwise.
        if (comunaButton.isEnabled()) {
            pickComuna(null);
        }
    }

    private void search(ActionEvent event) {
        WarehouseSelectDialog warehouseSelectDialog = new WarehouseSelectDialog(this, true);

        if (warehouseSelectDialog.getResult() == null) {
            return;
        }

        this.storage = (Warehouse) warehouseSelectDialog.getResult();

        // The selection is reloaded by id so the commune and branch names are fetched and the form
        // shows the stored values.
        loadWarehouse(storage.id);

        state = 2;
        refreshButtons();
    }

    private void add(ActionEvent event) {
        loadWarehouse(-1);

        state = 3;
        refreshButtons();

        // The checkbox is ticked after refreshButtons runs, so a new warehouse starts as active.
        activeCheckBox.setSelected(true);
        codeField.requestFocus();
    }

    private void edit(ActionEvent event) {
        state = 4;

        refreshButtons();
    }

    private void delete(ActionEvent actionEvent) {
        if (!UtilI.confirm(this, "Está seguro de eliminarla?")) {
            return;
        }

        try {
            // storage is the warehouse on screen; delete is enabled only in state 2 for an
            // unlocked warehouse with a non-zero id.
            AppContext.DataAccess.deleteWarehouse(AppContext.Session, storage.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        loadWarehouse(-1);

        state = 1;
        refreshButtons();
    }

    private void cancel(ActionEvent event) {
        if (state == 4) {
            // The pickers may already have changed comunaId and branchId on storage, so edits are
            // undone by reloading the record from the data layer. From state 3 there is no stored
            // record, so the form is cleared.
            loadWarehouse(storage.id);
            state = 2;
        } else {
            loadWarehouse(-1);
            state = 1;
        }

        refreshButtons();
    }

    private void save(ActionEvent event) {
        // Validar datos
        UtilI.commitEdits(this);

        // Checks run in order: code, name, address, commune. The first missing value is reported
        // and its control gets focus.
        if (codeField.getText().length() == 0) {
            UtilI.showMessage(this, "Debe indicar el CÓDIGO");
            codeField.requestFocus();
            return;
        }

        if (nameField.getText().length() == 0) {
            UtilI.showMessage(this, "Debe indicar el NOMBRE");
            nameField.requestFocus();
            return;
        }

        if (addressField.getText().length() == 0) {
            UtilI.showMessage(this, "Debe indicar la DIRECCIÓN");
            addressField.requestFocus();
            return;
        }

        // The commune is checked on storage rather than on comunaField, because only the commune
        // and branch pickers set comunaId.
        if (storage.comunaId == 0) {
            UtilI.showMessage(this, "Debe indicar la COMUNA");
            comunaButton.requestFocus();
            return;
        }

        // Pasar datos
        storage.status = 0;
        if (!activeCheckBox.isSelected()) {
            storage.status = 1;
        }
        // branchId and comunaId are not copied here, because the pickers have already set them on
        // storage.
        storage.code = codeField.getText();
        storage.name = nameField.getText();
        storage.observation = observationField.getText();
        storage.address = addressField.getText();
        storage.phone = phoneField.getText();
        storage.phone2 = phone2Field.getText();
        storage.fax = faxField.getText();
        storage.mobile = mobileField.getText();


        try {
            if (state == 3) {
                // The id returned by the insert is kept on storage, so later edits and deletes
                // address that row.
                storage.id = AppContext.DataAccess.insertWarehouse(AppContext.Session, storage);
            } else {
                AppContext.DataAccess.updateWarehouse(AppContext.Session, storage);
            }
        } catch (Exception e) {
            // On failure the dialog keeps its state and the entered data so the user can retry.
            UtilI.showError(this, e);
            return;
        }

        // Moving to state 2 makes the record read-only again, and edit and delete become available
        // unless it is locked.
        result = storage;
        state = 2;
        refreshButtons();
    }

    private void closeDialog(WindowEvent event) {
        setVisible(false);
        dispose();
    }

    private void clearBranch(ActionEvent event) {
        // Only the link is dropped. The address and commune copied from the branch stay in place,
        // and refreshButtons unlocks them for editing.
        this.storage.branchId = 0;
        branchField.setText("");
        refreshButtons();
    }

    private void pickBranch(ActionEvent event) {
        SeleccionSucursalDialog seleccionSucursalDialog = new SeleccionSucursalDialog(this, true);
        // A cancelled pick changes nothing.
        if (seleccionSucursalDialog.obtenerSucursal() == null) {
            return;
        }

        Sucursal branch = (Sucursal) seleccionSucursalDialog.obtenerSucursal();
        // branchId and the branch name are set, and the form is refreshed, before the commune
        // lookup. If that lookup fails, the branch stays linked while address and commune keep
        // their previous values.
        this.storage.branchId = branch.id;
        branchField.setText(branch.nombre);
        refreshButtons();

        String comuna;
        try {
            comuna = AppContext.DataAccess.getCommuneName(AppContext.Session, branch.idComuna);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // The branch's address and commune replace the warehouse's own, which fits the on-screen
        // note that a branch should be linked only when it shares the same address.
        addressField.setText(branch.direccion);
        comunaField.setText(comuna);
        this.storage.comunaId = branch.idComuna;

        // Focus moves to the phone field only while adding.
        if (state == 3) {
            phoneField.requestFocus();
        }
    }
}
