/*
 * Edits a full vehicle record: brand, model and client picked in selection dialogs, plus typed
 * plate, year, mileage, chassis and engine. A numeric mode drives updateControls, and each handler
 * changes vehicle or mode and then calls it to set which buttons and fields are usable. Brand,
 * model and client are kept on vehicle only as ids; their names are fetched through
 * AppContext.DataAccess for display, while records are read and written through
 * AppContext.CatalogService. Adding opens brand selection, which leads into model selection and
 * then focus on the plate. In lookup-only use the dialog closes once it leaves adding mode, and
 * getResult returns the saved vehicle or null.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.Vehicle;
import reutil.Validador;
import reutil.Permiso;
import reutil.UtilI;

/**
 * Full vehicle edit
 */
public class VehicleEditDialog extends javax.swing.JDialog implements ActionListener {
    /**
     * Receives brand, model and client ids as soon as they are picked, but typed values only when
     * a save passes validation; a brandId or modelId of 0 means nothing chosen yet.
     */
    private Vehicle vehicle = new Vehicle();
    /**
     * Stays null until a save succeeds, then holds the saved vehicle for the caller to read
     * through getResult.
     */
    private Object result = null;
    /**
     * When true, updateControls disposes the dialog whenever mode is not 3, so it stays open only
     * while adding.
     */
    private boolean lookupOnly = false;
    private int mode = 1; // 1 - searching, 2 - browsing, 3 - adding, 4 - editing
    
    /** Creates a new vehicle form */
    public VehicleEditDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        // Starts with an empty form in mode 1.
        loadVehicle(-1);
        
        updateControls();
        
        UtilI.showWindow(this);
    }
    
    /** Creates a new vehicle form */
    public VehicleEditDialog(JDialog parent, boolean modal, int vehicleId, boolean lookupOnly) {
        super(parent, modal);
        initComponents();
        
        // Set before onAdd so every later updateControls call sees it; in lookup mode the dialog
        // starts adding and opens brand selection at once.
        this.lookupOnly = lookupOnly;
        
        if (lookupOnly) {
            onAdd(null);
        }
        else {
            // If the fetch fails, loadVehicle only shows the error, so mode keeps its initial
            // value 1.
            loadVehicle(vehicleId);
        }

        updateControls();
        
        UtilI.showWindow(this);
    }
    
    private void updateControls() {
        // In lookup mode a successful save (mode 2) and a cancel of the add (mode 1) both reach
        // this branch and close the dialog.
        if (lookupOnly && mode != 3) {
            setVisible(false);
            dispose();
            return;
        }
        
        // Modes 1 and 2 allow search and add, only mode 2 allows edit and delete, and modes 3 and
        // 4 allow save and cancel.
        searchButton.setEnabled(mode == 1 || mode == 2);
        addButton.setEnabled(mode == 1 || mode == 2);
        editButton.setEnabled(mode == 2);
        deleteButton.setEnabled(mode == 2);
        saveButton.setEnabled(mode == 3 || mode == 4);
        cancelButton.setEnabled(mode == 3 || mode == 4);
        
        // The model button also depends on brandId, so every change of brand must be followed by
        // an updateControls call to enable it.
        brandButton.setEnabled(mode == 3 || mode == 4);
        modelButton.setEnabled((mode == 3 || mode == 4) && (vehicle.brandId != 0)); // model only enable if brand is selected
        clientButton.setEnabled(mode == 3 || mode == 4);

        // Brand, model and client fields are not in this list: initComponents makes them read-only
        // and they change through the selection dialogs.
        plateField.setEditable(mode == 3 || mode == 4);
        yearField.setEditable(mode == 3 || mode == 4);
        mileageField.setEditable(mode == 3 || mode == 4);
        chassisField.setEditable(mode == 3 || mode == 4);
        engineField.setEditable(mode == 3 || mode == 4);
        
        // Runs after the mode rules so it overrides them: when the check fails, add, edit and
        // delete stay disabled in every mode.
        if (!Permiso.ok(735)) {
            addButton.setEnabled(false);
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
    }
    
    private void loadVehicle(int vehicleId) {      
        // An id of -1 means no record: a new empty Vehicle, cleared fields and mode 1.
        if (vehicleId == -1) {
            vehicle = new Vehicle();

            //clear all fields
            UtilI.clearFields(this, true);
            
            mode = 1;
            updateControls();
            
            return;
        }
        
        // On a failed fetch the previous vehicle, field texts and mode are all kept.
        try {
            vehicle = AppContext.CatalogService.getVehicle(AppContext.Session, vehicleId);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        fillFields();
        
        mode = 2;
        updateControls();
    }
    
    private void fillFields() {
        // Clearing first leaves no stale text in fields that are not set below.
        UtilI.clearFields(this, true); //clear all fields 
        
        String sBrandName, sModelName, sClientName;
        
        try {
            // All name lookups run before any field is filled, so a failure in any of them shows
            // the error and leaves every field blank after the clear above.
            sBrandName = AppContext.DataAccess.getBrandName(AppContext.Session, vehicle.brandId);
            // A model id of 0 or less skips the lookup and shows an empty model name.
            if (vehicle.modelId > 0)
                sModelName = AppContext.DataAccess.getModelName(AppContext.Session, vehicle.modelId);
            else
                sModelName = "";
            sClientName = AppContext.DataAccess.getClientName(AppContext.Session, vehicle.clientId);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        } 
        
        brandField.setText(sBrandName);
        modelField.setText(sModelName);
        plateField.setText(vehicle.plate);
        // Concatenation turns the numbers into text, e.g. a year of 2004 becomes "2004".
        yearField.setText("" + vehicle.year);
        mileageField.setText("" + vehicle.mileage);
        chassisField.setText(vehicle.chassis);
        engineField.setText(vehicle.engine);
        clientField.setText(sClientName);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        mainPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        clientLabel = new javax.swing.JLabel();
        clientField = new javax.swing.JTextField();
        buttonPanel = new javax.swing.JPanel();
        deleteButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        brandLabel = new javax.swing.JLabel();
        clientButton = new javax.swing.JButton();
        modelLabel = new javax.swing.JLabel();
        yearLabel = new javax.swing.JLabel();
        chassisLabel = new javax.swing.JLabel();
        engineLabel = new javax.swing.JLabel();
        mileageLabel = new javax.swing.JLabel();
        plateLabel = new javax.swing.JLabel();
        brandField = new javax.swing.JTextField();
        modelField = new javax.swing.JTextField();
        yearField = new javax.swing.JTextField();
        chassisField = new javax.swing.JTextField();
        engineField = new javax.swing.JTextField();
        mileageField = new javax.swing.JTextField();
        plateField = new javax.swing.JTextField();
        brandButton = new javax.swing.JButton();
        modelButton = new javax.swing.JButton();
        brandRequired = new javax.swing.JLabel();
        modelRequired = new javax.swing.JLabel();
        plateRequired = new javax.swing.JLabel();
        yearRequired = new javax.swing.JLabel();
        mileageRequired = new javax.swing.JLabel();
        clientRequired = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ficha Vehículo");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        // Absolute constraints are x, y, width and height; -1 keeps the component's preferred
        // size.
        mainPanel.add(searchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 9, -1, -1));

        clientLabel.setText("Cliente");
        mainPanel.add(clientLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 225, -1, -1));

        // Filled only by a client selection or by fillFields; saveVehicle tests this text to
        // decide whether a client was chosen.
        clientField.setEditable(false);
        mainPanel.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 225, 324, -1));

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

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 288, 504, 36));

        brandLabel.setText("Marca");
        mainPanel.add(brandLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

        clientButton.setText("...");
        clientButton.addActionListener(this);
        mainPanel.add(clientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 225, -1, -1));

        modelLabel.setText("Modelo");
        mainPanel.add(modelLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

        yearLabel.setText("Año");
        mainPanel.add(yearLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 117, -1, -1));

        chassisLabel.setText("N°Chasis");
        mainPanel.add(chassisLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 171, -1, -1));

        engineLabel.setText("N°Motor");
        mainPanel.add(engineLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 198, -1, -1));

        mileageLabel.setText("Kilometraje");
        mainPanel.add(mileageLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 144, -1, -1));

        plateLabel.setText("Patente");
        mainPanel.add(plateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));

        brandField.setEditable(false);
        mainPanel.add(brandField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 36, 153, -1));

        modelField.setEditable(false);
        mainPanel.add(modelField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 63, 153, -1));
        mainPanel.add(yearField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 117, 72, -1));
        mainPanel.add(chassisField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 171, 153, -1));
        mainPanel.add(engineField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 198, 153, -1));
        mainPanel.add(mileageField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 144, 72, -1));

        plateField.setFont(new java.awt.Font("Tahoma", 1, 11));
        mainPanel.add(plateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 90, 72, -1));

        brandButton.setText("...");
        brandButton.addActionListener(this);
        mainPanel.add(brandButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 36, -1, -1));

        modelButton.setText("...");
        modelButton.addActionListener(this);
        mainPanel.add(modelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 63, -1, -1));

        // The "(*)" markers sit beside brand, model, plate, year, mileage and client, the fields
        // saveVehicle requires; chassis and engine have none.
        brandRequired.setText("(*)");
        mainPanel.add(brandRequired, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 36, -1, -1));

        modelRequired.setText("(*)");
        mainPanel.add(modelRequired, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

        plateRequired.setText("(*)");
        mainPanel.add(plateRequired, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 90, -1, -1));

        yearRequired.setText("(*)");
        mainPanel.add(yearRequired, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 117, -1, -1));

        mileageRequired.setText("(*)");
        mainPanel.add(mileageRequired, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 144, -1, -1));

        clientRequired.setText("(*)");
        mainPanel.add(clientRequired, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 225, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 504, 333));

        pack();
    }
    
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Dispatch compares the event source by identity; no text field registers this listener
        // here, so only the save button leads to saveVehicle.
        if (evt.getSource() == searchButton) {
            searchVehicle(evt);
        }
        else if (evt.getSource() == deleteButton) {
            onDelete(evt);
        }
        else if (evt.getSource() == addButton) {
            onAdd(evt);
        }
        else if (evt.getSource() == editButton) {
            onEdit(evt);
        }
        else if (evt.getSource() == saveButton) {
            onSave(evt);
        }
        else if (evt.getSource() == cancelButton) {
            onCancel(evt);
        }
        else if (evt.getSource() == clientButton) {
            onSelectClient(evt);
        }
        else if (evt.getSource() == brandButton) {
            onSelectBrand(evt);
        }
        else if (evt.getSource() == modelButton) {
            onSelectModel(evt);
        }
    }
    
    private void searchVehicle(ActionEvent evt) {
        // The choice is read right after the selection dialog is built; null means nothing was
        // picked, and the current record and mode are kept.
        VehicleSelectDialog frmCarSearch = new VehicleSelectDialog(this, true);
        
        if (frmCarSearch.getSelectedVehicle() == null) {
            return;
        }
        
        // Replaces the whole record, ids included, with the selected object.
        vehicle = (Vehicle) frmCarSearch.getSelectedVehicle();

        fillFields();
        
        mode = 2;
        updateControls();
    }
    
    private void onEdit(ActionEvent evt) {
        // Editing keeps the current vehicle and only unlocks fields and selection buttons.
        mode = 4;
        updateControls();
    }
    
    private void onCancel(ActionEvent evt) {
        // Cancelling an add clears the form; cancelling an edit reloads the record by id, so ids
        // picked in the selection dialogs during the edit are replaced by the stored ones.
        if (mode == 3) {
            loadVehicle(-1);
        }
        else {
            loadVehicle(vehicle.id);
        }
    }
    
    private void onDelete(ActionEvent evt) {
        if (!UtilI.confirm(this, "Está seguro de eliminarlo?"))
            return;
        
        try {
            // Deletes by the id of the browsed record; on failure the record stays shown in mode
            // 2.
            AppContext.CatalogService.deleteVehicle(AppContext.Session, vehicle.id);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        } 
        
        // After a delete the form returns to an empty search state.
        loadVehicle(-1);
    }
    
    private void onSave(ActionEvent evt) {
        saveVehicle();
    }
    
    private void onAdd(ActionEvent evt) {
        // Clears to a new Vehicle with brandId and modelId 0, then switches to adding so the
        // selection buttons are enabled before brand selection opens.
        loadVehicle(-1);
        mode = 3;
        updateControls();
        
        // If brand or model selection is dismissed, the ids stay 0 and the user picks them later
        // with the "..." buttons.
        onSelectBrand(null);
    }
    
    private void onSelectBrand(ActionEvent evt) {
        // Picking nothing returns with brand and model unchanged.
        MarcaSelectionDialog frmBrandSearch = new MarcaSelectionDialog(this, true);
        
        if (frmBrandSearch.getSeleccionado() == null)
            return;

        facturacion.ent.Brand brand = (facturacion.ent.Brand) frmBrandSearch.getSeleccionado();
        
        // Any brand choice clears the model, even when the same brand is picked again, so a model
        // picked under a previous brand is not kept.
        vehicle.brandId = brand.id;
        brandField.setText(brand.name);
        
        vehicle.modelId = 0;
        modelField.setText("");
        
        updateControls(); //to enable select model button

        // Model selection follows straight away, with the new brandId passed to the model dialog.
        onSelectModel(null);
    }
    
    private void onSelectClient(ActionEvent evt) {
        // Picking nothing leaves the client id and field as they were.
        ClientSelectDialog frmClientSearch = new ClientSelectDialog(this, true);
        
        if (frmClientSearch.getResult() == null)
            return;

        facturacion.ent.Client client = (facturacion.ent.Client) frmClientSearch.getResult();
        
        // Only the id is stored on vehicle; the name goes to the read-only field.
        vehicle.clientId = client.id;
        clientField.setText(client.name);
        
        updateControls();
    }
    
    private void onSelectModel(ActionEvent evt) {
        // Reached from the model button only when brandId is non-zero, or from onSelectBrand right
        // after a brand was set.
        ModelSelectionDialog frmModelSearch = new ModelSelectionDialog(this, true, vehicle.brandId);
        
        if (frmModelSearch.getSelected() == null)
            return;
        
        facturacion.ent.Model model = (facturacion.ent.Model) frmModelSearch.getSelected();
        // The model is assigned before the brand check below, so it stays set even if that check
        // fails.
        vehicle.modelId = model.id;
        modelField.setText(model.name);
        
        // A model from another brand moves the vehicle to that brand, e.g. brandId 3 with a model
        // whose brandId is 5 ends as brandId 5 with that brand's name shown.
        if (vehicle.brandId != model.brandId) {
            String sBrandName;
            try {
                // On failure the method returns with the new model already set while brandId and
                // brandField keep the previous brand.
                sBrandName = AppContext.DataAccess.getBrandName(AppContext.Session, model.brandId);
            }
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            } 
            
            vehicle.brandId = model.brandId;
            brandField.setText(sBrandName);
        }
        
        // Refreshes enabled states now that brandId may have changed.
        updateControls();
        
        plateField.requestFocus();
    }
    
    private void saveVehicle() {
        // Returns when save is disabled, that is outside modes 3 and 4.
        if (!saveButton.isEnabled()) return;
        
        UtilI.commitEdits(this);
        
        // Checks follow the on-screen order: brand, model, plate, year, mileage, client. The first
        // failure warns, moves focus to the control that sets the value, and stops before anything
        // typed is copied into vehicle.
        if (vehicle.brandId == 0) {
            UtilI.showWarning(this, "Debe indicar la MARCA");
            brandButton.requestFocus();
            return;
        }
        
        if (vehicle.modelId == 0) {
            UtilI.showWarning(this, "Debe indicar el MODELO");
            modelButton.requestFocus();
            return;
        }
        
        if (plateField.getText().length() == 0) {
            UtilI.showWarning(this, "Debe indicar la PATENTE");
            plateField.requestFocus();
            return;
        }

        // Year must be exactly four characters: "98" is rejected here, while "1987" goes on to the
        // Validador check with 1950.
        if (yearField.getText().length() != 4) {
            UtilI.showWarning(this, "Debe indicar el AÑO");
            yearField.requestFocus();
            return;
        }
        
        if (!Validador.esInt(yearField.getText(), 1950)) {
            UtilI.showWarning(this, "Debe indicar un AÑO correcto");
            yearField.requestFocus();
            return;
        }
        
        // Mileage is first checked for emptiness, then handed to Validador with 0.
        if (mileageField.getText().length() == 0) {
            UtilI.showWarning(this, "Debe indicar el KILOMETRAJE");
            mileageField.requestFocus();
            return;
        }

        if (!Validador.esInt(mileageField.getText(), 0)) {
            UtilI.showWarning(this, "Debe indicar un correcto KILOMETRAJE");
            mileageField.requestFocus();
            return;
        }
        
 
        // Client is checked through the read-only field's text rather than through clientId.
        if (clientField.getText().length() == 0) {
            UtilI.showWarning(this, "Debe indicar el CLIENTE");
            clientButton.requestFocus();
            return;
        }
        
        //save controls data
        vehicle.plate = plateField.getText().toUpperCase();
        // parseInt runs only after both Validador checks above accepted the year and mileage
        // texts.
        vehicle.year = Integer.parseInt(yearField.getText());
        vehicle.mileage = Integer.parseInt(mileageField.getText());
        // Chassis and engine are saved even when empty.
        vehicle.chassis = chassisField.getText(); //optional
        vehicle.engine = engineField.getText(); //optional
        

        if (mode == 3) {
            try {
                // The returned id goes onto vehicle, so a later cancel or edit of this record
                // reloads and updates it by that id.
                vehicle.id = AppContext.CatalogService.insertVehicle(AppContext.Session, vehicle);
            }
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            } 
        }
        else { // editing        
            try {
                // Mode 4 updates the record under its existing id; on failure the new values stay
                // on vehicle and mode stays 4.
                AppContext.CatalogService.updateVehicle(AppContext.Session, vehicle);
            }
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            } 
        }
        
        // Reached only after the service call succeeded; mode 2 shows the saved record, and in
        // lookup mode the following updateControls closes the dialog.
        result = vehicle;
        mode = 2;
        
        updateControls();
    }    
    
    public Object getResult() {
        // Null when the dialog closed without a successful save.
        return result;
    }

    // Variables declaration
    private javax.swing.JButton addButton;
    private javax.swing.JButton brandButton;
    private javax.swing.JTextField brandField;
    private javax.swing.JLabel brandLabel;
    private javax.swing.JLabel brandRequired;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JTextField chassisField;
    private javax.swing.JLabel chassisLabel;
    private javax.swing.JButton clientButton;
    private javax.swing.JTextField clientField;
    private javax.swing.JLabel clientLabel;
    private javax.swing.JLabel clientRequired;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton editButton;
    private javax.swing.JTextField engineField;
    private javax.swing.JLabel engineLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JButton modelButton;
    private javax.swing.JTextField modelField;
    private javax.swing.JLabel modelLabel;
    private javax.swing.JLabel modelRequired;
    private javax.swing.JTextField mileageField;
    private javax.swing.JLabel mileageLabel;
    private javax.swing.JLabel mileageRequired;
    private javax.swing.JTextField plateField;
    private javax.swing.JLabel plateLabel;
    private javax.swing.JLabel plateRequired;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton searchButton;
    private javax.swing.JTextField yearField;
    private javax.swing.JLabel yearLabel;
    private javax.swing.JLabel yearRequired;
    // End of variables declaration
}
