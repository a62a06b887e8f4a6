/*
 * Shows one company branch at a time and lets the user create, edit, delete it or assign it a
 * price list. The `branch` field holds the record on screen, and `mode` records the dialog state:
 * 1 for a blank form, 2 for a loaded branch, 3 while adding and 4 while modifying. Every button
 * and the address field send their events to actionPerformed, which calls one handler. Each
 * handler changes `branch` and `mode` and then calls refreshButtons to enable or disable the
 * controls. Reads go through AppContext.DataAccess and writes through AppContext.CatalogService,
 * and any exception is shown to the user.
 */
package facturacion.cliente;

import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.PriceList;
import facturacion.ent.Warehouse;
import reutil.Sucursal;
import reutil.Comuna;
import reutil.Validador;
import reutil.Permiso;
import reutil.UtilI;

/**
 * CRUD para la sucursales de la empresa
 */
public class BranchDialog extends JDialog implements ActionListener {
    /**
     * Record currently on screen; loadBranch replaces it, and the picker handlers write ids into
     * it before Save. It must be non-null whenever refreshButtons runs, because that method reads
     * branch.id and branch.idListaUnica.
     */
    private Sucursal branch;
    /**
     * Dialog state: 1 blank form, 2 existing branch shown, 3 adding a new branch, 4 modifying the
     * shown branch; onSave uses 3 to choose insert over update.
     */
    private int mode = 1;

    /** Creates new form BranchDialog */
    public BranchDialog(JDialog parent, boolean modal) {
        super(parent, modal);
        // This constructor accepts either permission 1 or permission 2; without both it disposes
        // and returns before any component is built or the window is shown.
        if (!Permiso.ok(1) && !Permiso.ok(2)) {
            UtilI.showWarning(this, "No tiene asignado permiso para ver más datos de la empresa");
            dispose();
            return;
        }
        initComponents();
        // Starts with a blank record so refreshButtons has a non-null branch; mode stays at its
        // initial 1.
        loadBranch(-1);
        refreshButtons();
        UtilI.showWindow(this);
    }

    /**
     * Opens directly on one branch: the index is passed to DataAccess.getBranch, the same call
     * onSearchBranch makes with a branch id. Passing -1 gives the blank form instead. This
     * constructor requires permission 1.
     */
    public BranchDialog(JDialog parent, boolean modal, int branchIndex) {
        super(parent, modal);
        if (!Permiso.ok(1)) {
            UtilI.showWarning(this, "No tiene asignado permiso para ver más datos de la empresa");
            dispose();
            return;
        }
        initComponents();
        if (branchIndex != -1) {
            // loadBranch has already shown the error, so a failed load just closes the dialog
            // without showing it.
            if (!loadBranch(branchIndex)) {
                setVisible(false);
                dispose();
                return;
            }
            mode = 2;
        } else
            loadBranch(-1);
        refreshButtons();
        UtilI.showWindow(this);
    }

    /**
     * Sets every control from mode and the loaded branch, then applies the permission limits last
     * so they override the mode-based settings.
     */
    private void refreshButtons() {
        // Oculta la lista de precios si no está habilitada
        if (!AppContext.priceListsEnabled) {
            priceListField.setVisible(false);
            priceListButton.setVisible(false);
            priceListLabel.setVisible(false);
            clearPriceListButton.setVisible(false);
        }
        // Search and Add stay available only outside editing (modes 1 and 2), so an unsaved add or
        // modify cannot be abandoned silently.
        searchButton.setEnabled(mode == 1 || mode == 2);
        addButton.setEnabled(mode == 1 || mode == 2);
        modifyButton.setEnabled(mode == 2);
        // The branch with id 1 can never be deleted; deleting needs a loaded branch (mode 2).
        deleteButton.setEnabled(mode == 2 && branch.id != 1);
        saveButton.setEnabled(mode == 3 || mode == 4);
        cancelButton.setEnabled(mode == 3 || mode == 4);
        communeButton.setEnabled(mode == 3 || mode == 4);
        warehouseButton.setEnabled(mode == 3 || mode == 4);
        returnWarehouseButton.setEnabled(mode == 3 || mode == 4);

        // Because && binds tighter than ||, this reads mode == 3 || (mode == 4 && id != 1): a new
        // branch can always edit the name, but when modifying, branch 1 keeps name and SII code
        // read-only. Example: mode 4 with id 1 gives false, and mode 3 gives true.
        nameField.setEditable(mode == 3 || mode == 4 && branch.id != 1);
        siiCodeField.setEditable(mode == 3 || mode == 4 && branch.id != 1);
        internalCodeField.setEditable(mode == 3 || mode == 4);
        addressField.setEditable(mode == 3 || mode == 4);
        phone1Field.setEditable(mode == 3 || mode == 4);
        phone2Field.setEditable(mode == 3 || mode == 4);
        faxField.setEditable(mode == 3 || mode == 4);
        cellField.setEditable(mode == 3 || mode == 4);
        emailField.setEditable(mode == 3 || mode == 4);
        activeCheckBox.setEnabled(mode == 3 || mode == 4);
        // Assigning a price list writes to the service at once using branch.id, so it is allowed
        // only for a loaded, saved branch (mode 2) and not during add or modify.
        priceListButton.setEnabled(mode == 2);
        // Clearing makes sense only when a list is assigned, which here means an id greater than
        // 0.
        clearPriceListButton.setEnabled(mode == 2 && branch.idListaUnica > 0);

        // Without permission 2 the user can only browse, even in mode 2; Save and Cancel are not
        // affected by this block.
        if (!Permiso.ok(2)) {
            addButton.setEnabled(false);
            modifyButton.setEnabled(false);
            deleteButton.setEnabled(false);
            priceListButton.setEnabled(false);
        }
    }

    /**
     * With -1, resets to a new empty record and returns true without touching mode or the buttons,
     * so callers set mode and call refreshButtons. Otherwise it fetches the branch and its
     * commune, warehouse and price-list names, and ends in mode 2. On any fetch error it shows the
     * error and returns false. By then branch has already been replaced and the fields may be only
     * partly filled.
     */
    private boolean loadBranch(int branchIndex) {
        if (branchIndex == -1) {
            branch = new Sucursal();
            UtilI.clearFields(this, true);
            // A new branch defaults to active, since onSave maps a ticked box to inactiva 0.
            activeCheckBox.setSelected(true);
            return true; // Se crea una sucursal nueva
        }
        try {
            branch = AppContext.DataAccess.getBranch(AppContext.Session, branchIndex);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        // The stored flag is inverted: inactiva 0 means active, mirrored when saving.
        activeCheckBox.setSelected(branch.inactiva == 0);
        nameField.setText(branch.nombre);
        // Branch 1 never shows an SII code; onSave stores 0 for it instead of parsing the field.
        siiCodeField.setText("");
        if (branch.id != 1) siiCodeField.setText("" + branch.codigoSII);
        internalCodeField.setText(branch.codigo);
        addressField.setText(branch.direccion);
        String commune;
        try {
            commune = AppContext.DataAccess.getCommuneName(AppContext.Session, branch.idComuna);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        communeField.setText(commune);
        phone1Field.setText(branch.fono1);
        phone2Field.setText(branch.fono2);
        faxField.setText(branch.fax);
        cellField.setText(branch.celular);
        emailField.setText(branch.email);

        // priceList starts empty so a branch with no list (id 0 or below) clears the field and
        // skips the lookup.
        String warehouse, returnWarehouse, priceList = "";
        try {
            warehouse = AppContext.DataAccess.getWarehouseName(AppContext.Session, branch.idBodega);
            returnWarehouse = AppContext.DataAccess.getWarehouseName(AppContext.Session, branch.idBodegaDev);
            if (branch.idListaUnica > 0)
                priceList = AppContext.DataAccess.getPriceListName(AppContext.Session, branch.idListaUnica);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        warehouseField.setText(warehouse);
        returnWarehouseField.setText(returnWarehouse);
        priceListField.setText(priceList);

        // A successful load always leaves the dialog in view mode with refreshed controls,
        // whatever the caller does next.
        mode = 2;
        refreshButtons();
        return true;
    }

    /**
     * Builds the form with fixed pixel positions, sets each label's text and registers this dialog
     * as listener for every button and for the address field.
     */
    private void initComponents() {
        mainPanel = new JPanel();
        communeLabel = new JLabel();
        communeField = new JTextField();
        communeButton = new JButton();
        addressLabel = new JLabel();
        addressField = new JTextField();
        buttonPanel = new JPanel();
        searchButton = new JButton();
        deleteButton = new JButton();
        addButton = new JButton();
        modifyButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        codeSiiLabel = new JLabel();
        internalCodeLabel = new JLabel();
        phone1Label = new JLabel();
        phone1Field = new JTextField();
        phone2Field = new JTextField();
        phone2Label = new JLabel();
        cellField = new JTextField();
        cellLabel = new JLabel();
        emailField = new JTextField();
        faxField = new JTextField();
        faxLabel = new JLabel();
        emailLabel = new JLabel();
        siiCodeField = new JTextField();
        internalCodeField = new JTextField();
        nameLabel = new JLabel();
        nameField = new JTextField();
        warehouseLabel = new JLabel();
        warehouseField = new JTextField();
        warehouseButton = new JButton();
        defaultWarehouseLabel = new JLabel();
        returnWarehouseLabel = new JLabel();
        returnWarehouseField = new JTextField();
        returnWarehouseButton = new JButton();
        defaultReturnWarehouseLabel = new JLabel();
        activeCheckBox = new JCheckBox();
        priceListLabel = new JLabel();
        priceListField = new JTextField();
        priceListButton = new JButton();
        clearPriceListButton = new JButton();

        // Closing the window disposes the dialog; there is no unsaved-changes prompt.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Sucursales de la Empresa");
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        communeLabel.setText("Comuna");
        mainPanel.add(communeLabel, new AbsoluteConstraints(27, 135, -1, -1));

        // Commune, warehouse and price-list text fields are display only: their values come from
        // picker dialogs, which also set the matching id on branch.
        communeField.setEditable(false);
        mainPanel.add(communeField, new AbsoluteConstraints(126, 135, 153, -1));

        communeButton.setText("...");
        communeButton.addActionListener(this);
        mainPanel.add(communeButton, new AbsoluteConstraints(279, 135, -1, -1));

        addressLabel.setText("Dirección");
        mainPanel.add(addressLabel, new AbsoluteConstraints(27, 108, -1, -1));

        // Pressing Enter in the address field opens the commune picker (see onAddressAction),
        // chaining address entry to the next field.
        addressField.addActionListener(this);
        mainPanel.add(addressField, new AbsoluteConstraints(126, 108, 333, -1));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        buttonPanel.add(searchButton);

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        buttonPanel.add(deleteButton);

        addButton.setText("Agregar");
        addButton.addActionListener(this);
        buttonPanel.add(addButton);

        modifyButton.setText("Modificar");
        modifyButton.addActionListener(this);
        buttonPanel.add(modifyButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 351, 540, 36));

        codeSiiLabel.setText("Código SII");
        mainPanel.add(codeSiiLabel, new AbsoluteConstraints(27, 54, -1, -1));

        internalCodeLabel.setText("Código Interno");
        mainPanel.add(internalCodeLabel, new AbsoluteConstraints(27, 81, -1, -1));

        phone1Label.setText("Fono 1");
        mainPanel.add(phone1Label, new AbsoluteConstraints(27, 162, -1, -1));

        mainPanel.add(phone1Field, new AbsoluteConstraints(126, 162, 108, -1));

        mainPanel.add(phone2Field, new AbsoluteConstraints(351, 162, 108, -1));

        phone2Label.setText("Fono 2");
        mainPanel.add(phone2Label, new AbsoluteConstraints(279, 162, -1, -1));

        mainPanel.add(cellField, new AbsoluteConstraints(351, 189, 108, -1));

        cellLabel.setText("Celular");
        mainPanel.add(cellLabel, new AbsoluteConstraints(279, 189, -1, -1));

        mainPanel.add(emailField, new AbsoluteConstraints(126, 216, 333, -1));

        mainPanel.add(faxField, new AbsoluteConstraints(126, 189, 108, -1));

        faxLabel.setText("Fax");
        mainPanel.add(faxLabel, new AbsoluteConstraints(27, 189, -1, -1));

        emailLabel.setText("E-mail");
        mainPanel.add(emailLabel, new AbsoluteConstraints(27, 216, -1, -1));

        mainPanel.add(siiCodeField, new AbsoluteConstraints(126, 54, 117, -1));

        mainPanel.add(internalCodeField, new AbsoluteConstraints(126, 81, 117, -1));

        nameLabel.setText("Nombre");
        mainPanel.add(nameLabel, new AbsoluteConstraints(27, 27, -1, -1));

        mainPanel.add(nameField, new AbsoluteConstraints(126, 27, 153, -1));

        warehouseLabel.setText("Bodega");
        mainPanel.add(warehouseLabel, new AbsoluteConstraints(27, 243, -1, -1));

        warehouseField.setEditable(false);
        mainPanel.add(warehouseField, new AbsoluteConstraints(126, 243, 153, -1));

        warehouseButton.setText("...");
        warehouseButton.addActionListener(this);
        mainPanel.add(warehouseButton, new AbsoluteConstraints(279, 243, -1, -1));

        defaultWarehouseLabel.setText("(por defecto)");
        mainPanel.add(defaultWarehouseLabel, new AbsoluteConstraints(333, 243, -1, -1));

        returnWarehouseLabel.setText("Bod. Dev.Prod.");
        mainPanel.add(returnWarehouseLabel, new AbsoluteConstraints(27, 270, -1, -1));

        returnWarehouseField.setEditable(false);
        mainPanel.add(returnWarehouseField, new AbsoluteConstraints(126, 270, 153, -1));

        returnWarehouseButton.setText("...");
        returnWarehouseButton.addActionListener(this);
        mainPanel.add(returnWarehouseButton, new AbsoluteConstraints(279, 270, -1, -1));

        defaultReturnWarehouseLabel.setText("(por defecto)");
        mainPanel.add(defaultReturnWarehouseLabel, new AbsoluteConstraints(333, 270, -1, -1));

        activeCheckBox.setText("Activa");
        mainPanel.add(activeCheckBox, new AbsoluteConstraints(450, 9, -1, -1));

        priceListLabel.setText("Lista Precios");
        mainPanel.add(priceListLabel, new AbsoluteConstraints(27, 297, -1, -1));

        priceListField.setEditable(false);
        mainPanel.add(priceListField, new AbsoluteConstraints(126, 297, 153, -1));

        priceListButton.setText("...");
        priceListButton.addActionListener(this);
        mainPanel.add(priceListButton, new AbsoluteConstraints(279, 297, -1, -1));

        clearPriceListButton.setText("x");
        clearPriceListButton.addActionListener(this);
        mainPanel.add(clearPriceListButton, new AbsoluteConstraints(333, 297, -1, -1));

        // Content pane size matches mainPanel; pack then sizes the dialog from these constraints.
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 540, 396));

        pack();
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        // Handlers are chosen by comparing the event source with each component reference, so a
        // new control needs its own branch here as well as a listener.
        if (evt.getSource() == communeButton)
            onPickCommune(evt);
        else if (evt.getSource() == addressField)
            onAddressAction(evt);
        else if (evt.getSource() == searchButton)
            onSearchBranch(evt);
        else if (evt.getSource() == deleteButton)
            onDelete(evt);
        else if (evt.getSource() == addButton)
            onAdd(evt);
        else if (evt.getSource() == modifyButton)
            onModify(evt);
        else if (evt.getSource() == saveButton)
            onSave(evt);
        else if (evt.getSource() == cancelButton)
            onCancel(evt);
        else if (evt.getSource() == warehouseButton)
            onPickWarehouse(evt);
        else if (evt.getSource() == returnWarehouseButton)
            onPickReturnWarehouse(evt);
        else if (evt.getSource() == priceListButton)
            onPickPriceList(evt);
        else if (evt.getSource() == clearPriceListButton)
            onClearPriceList(evt);
    }

    /**
     * A null selection means the search dialog was closed without choosing; the shown branch is
     * kept.
     */
    private void onSearchBranch(java.awt.event.ActionEvent evt) {
        SeleccionSucursalDialog searchDialog = new SeleccionSucursalDialog(this, true);
        if (searchDialog.obtenerSucursal() == null) return;
        // loadBranch sets mode 2 itself on success; on failure the error has been shown and the
        // buttons are refreshed anyway.
        loadBranch(((Sucursal) searchDialog.obtenerSucursal()).id);
        refreshButtons();
    }

    /**
     * Only changes state: fields become editable over the values already loaded, and Cancel
     * reloads them from the data source.
     */
    private void onModify(java.awt.event.ActionEvent evt) {
        mode = 4;
        refreshButtons();
    }

    private void onAddressAction(java.awt.event.ActionEvent evt) {
        // Acts only while editing, since the commune button is enabled only in modes 3 and 4.
        if (communeButton.isEnabled()) onPickCommune(evt);
    }

    /**
     * Writes the chosen commune id straight into branch, so a cancelled edit is undone only by the
     * reload in onCancel.
     */
    private void onPickCommune(java.awt.event.ActionEvent evt) {
        CommuneSelectDialog communeSelect = new CommuneSelectDialog(this, true);
        if (communeSelect.getSelected() == null) return;
        Comuna commune = (Comuna) communeSelect.getSelected();
        communeField.setText(commune.nombre);
        branch.idComuna = commune.id;
        // Moves focus to the field laid out right below the commune row.
        phone1Field.requestFocus();
    }

    /**
     * Cancelling an add returns to a blank form (mode 1). Cancelling a modify reloads the branch
     * by id, which throws away edited text and any picked ids.
     */
    private void onCancel(java.awt.event.ActionEvent evt) {
        if (mode == 3) {
            loadBranch(-1);
            mode = 1;
        } else {
            loadBranch(branch.id);
            mode = 2;
        }
        refreshButtons();
    }

    /**
     * Deletes by id after the user confirms; if the service call fails the branch stays on screen
     * and the mode is unchanged.
     */
    private void onDelete(java.awt.event.ActionEvent evt) {
        if (!UtilI.confirm(this, "Está seguro de eliminarla?")) return;
        try {
            AppContext.CatalogService.deleteBranch(AppContext.Session, branch.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // After a successful delete the form is blanked and the dialog returns to mode 1.
        loadBranch(-1);
        mode = 1;
        refreshButtons();
    }

    /**
     * Runs the checks in order; the first failing one warns and returns, leaving the mode
     * unchanged so the user can correct the form. Only after every check passes are the fields
     * copied into branch and sent to insert (mode 3) or update.
     */
    private void onSave(java.awt.event.ActionEvent evt) {
        UtilI.commitEdits(this);
        // Valida que los datos estén bien ingresados
        if (branch.id != 1 && !Validador.esInt(siiCodeField.getText(), 1)) {
            UtilI.showWarning(this, "Debe indicar el código de la Sucursal dado por el SII.");
            siiCodeField.requestFocus();
            return;
        }
        if (addressField.getText().length() == 0) {
            UtilI.showWarning(this, "Debe indicar la DIRECCIÓN");
            return;
        }
        // Commune and both warehouses come only from pickers, so an id of 0 here means the picker
        // was never used for this record.
        if (branch.idComuna == 0) {
            UtilI.showWarning(this, "Debe indicar la COMUNA");
            return;
        }
        if (branch.idBodega == 0) {
            UtilI.showWarning(this, "Debe indicar la BODEGA");
            return;
        }
        if (branch.idBodegaDev == 0) {
            UtilI.showWarning(this, "Debe indicar la BODEGA para productos devueltos");
            return;
        }
        // Field values are copied into branch only after validation, so a rejected save leaves the
        // record as it was, apart from ids already set by the pickers.
        branch.inactiva = activeCheckBox.isSelected() ? 0 : 1;
        branch.nombre = nameField.getText();
        branch.codigoSII = branch.id != 1 ? Integer.parseInt(siiCodeField.getText()) : 0;
        branch.codigo = internalCodeField.getText();
        branch.direccion = addressField.getText();
        branch.fono1 = phone1Field.getText();
        branch.fono2 = phone2Field.getText();
        branch.fax = faxField.getText();
        branch.celular = cellField.getText();
        branch.email = emailField.getText();
        if (mode == 3) {
            // Sucursal nueva
            try {
                // The id returned by the insert is kept on branch so later Save, Delete and
                // price-list calls target the new row instead of inserting again.
                branch.id = AppContext.CatalogService.insertBranch(AppContext.Session, branch);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        } else {
            // Sucursal existente
            try {
                AppContext.CatalogService.updateBranch(AppContext.Session, branch);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        }
        // After saving, the dialog shows the saved values in view mode without reloading them from
        // the data source.
        mode = 2;
        refreshButtons();
    }

    /**
     * Starts from a blank record so a new branch never inherits ids picked for the branch shown
     * before.
     */
    private void onAdd(java.awt.event.ActionEvent evt) {
        loadBranch(-1);
        mode = 3;
        refreshButtons();
        nameField.requestFocus();
    }

    /**
     * Sets the default warehouse id on branch; it reaches storage only through Save.
     */
    private void onPickWarehouse(java.awt.event.ActionEvent evt) {
        WarehouseSelectDialog warehouseSelect = new WarehouseSelectDialog(this, true);
        if (warehouseSelect.getResult() == null) return;
        Warehouse warehouse = (Warehouse) warehouseSelect.getResult();
        branch.idBodega = warehouse.id;
        warehouseField.setText(warehouse.name);
    }

    /**
     * Same as the default warehouse picker, but stores the warehouse used for returned products in
     * idBodegaDev.
     */
    private void onPickReturnWarehouse(java.awt.event.ActionEvent evt) {
        WarehouseSelectDialog warehouseSelect = new WarehouseSelectDialog(this, true);
        if (warehouseSelect.getResult() == null) return;
        Warehouse warehouse = (Warehouse) warehouseSelect.getResult();
        branch.idBodegaDev = warehouse.id;
        returnWarehouseField.setText(warehouse.name);
    }

    /**
     * Unlike the other pickers, this one commits at once through assignBranchPriceList with the
     * current branch id after an extra confirmation, independent of Save.
     */
    private void onPickPriceList(java.awt.event.ActionEvent evt) {
        PriceListDialog priceListDialog = new PriceListDialog(this, true, PriceList.TYPE, false);
        if (priceListDialog.getResult() == null) return;
        PriceList priceList = (PriceList) priceListDialog.getResult();
        // Confirmar la asignación de la lista
        if (!UtilI.confirm(this,
                "Está SEGURO de asignar a esta sucursal la lista de precios " + priceList.name + "?\n\n" +
                "Tendrá prioridad sobre cualquier otra lista global asignada a cliente"))
            return;
        try {
            AppContext.CatalogService.assignBranchPriceList(AppContext.Session, branch.id, priceList.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // The local record and field are updated only after the service accepted the assignment,
        // so the screen never shows a list that failed to save.
        branch.idListaUnica = priceList.id;
        priceListField.setText(priceList.name);
        refreshButtons();
    }

    /**
     * Sends -1 to the service to remove the assignment, but stores 0 locally; both fall under the
     * greater-than-0 test used for loading and for enabling this button.
     */
    private void onClearPriceList(java.awt.event.ActionEvent evt) {
        if (!UtilI.confirm(this, "Está SEGURO de desasignar lalista de precios a la sucursal?"))
            return;
        try {
            AppContext.CatalogService.assignBranchPriceList(AppContext.Session, branch.id, -1);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        branch.idListaUnica = 0;
        priceListField.setText("");
        refreshButtons();
    }

    // Variables declaration - do not modify
    private JButton addButton;
    private JTextField addressField;
    private JLabel addressLabel;
    private JCheckBox activeCheckBox;
    private JPanel buttonPanel;
    private JTextField cellField;
    private JLabel cellLabel;
    private JButton cancelButton;
    private JLabel codeSiiLabel;
    private JButton communeButton;
    private JTextField communeField;
    private JLabel communeLabel;
    private JLabel defaultReturnWarehouseLabel;
    private JLabel defaultWarehouseLabel;
    private JButton clearPriceListButton;
    private JButton deleteButton;
    private JTextField emailField;
    private JLabel emailLabel;
    private JTextField faxField;
    private JLabel faxLabel;
    private JTextField internalCodeField;
    private JLabel internalCodeLabel;
    private JButton modifyButton;
    private JPanel mainPanel;
    private JTextField nameField;
    private JLabel nameLabel;
    private JLabel phone1Label;
    private JTextField phone1Field;
    private JTextField phone2Field;
    private JLabel phone2Label;
    /**
     * Only loadBranch, onPickPriceList and onClearPriceList write this field, always alongside
     * branch.idListaUnica.
     */
    private JTextField priceListField; /**< lista de precios para la sucursal, si es que la tiene */
    private JLabel priceListLabel;
    private JButton priceListButton;
    private JButton returnWarehouseButton;
    private JLabel returnWarehouseLabel;
    private JTextField returnWarehouseField;
    private JButton saveButton;
    private JButton searchButton;
    /**
     * Left blank and read-only for branch 1 while modifying; for other branches its text must pass
     * Validador.esInt before saving.
     */
    private JTextField siiCodeField;
    private JButton warehouseButton;
    private JLabel warehouseLabel;
    private JTextField warehouseField;
    // End of variables declaration
}
