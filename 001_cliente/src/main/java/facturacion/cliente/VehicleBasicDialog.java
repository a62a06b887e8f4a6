/*
 * Shows a form for a basic vehicle record, holding only a plate and a model text, that moves
 * between searching, browsing, adding and editing through the mode field. Clicks, and Enter in the
 * model field, go through actionPerformed to a handler. Each handler replaces vehicle or changes
 * mode and then calls updateControls, which enables buttons and field editing for that mode.
 * Records are read, inserted, updated and deleted through AppContext.CatalogService with
 * AppContext.Session; on a failed call the error is shown and mode stays as it was. In lookup-only
 * use the dialog starts in adding mode and disposes itself once mode leaves adding, after which
 * getResult gives the saved vehicle or null.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.Vehicle2;
import reutil.Permiso;
import reutil.UtilI;

public class VehicleBasicDialog extends JDialog implements ActionListener {
    /**
     * Current record shown in the form: replaced on load, search or clear, and the object whose
     * plate and description saveVehicle fills before sending it to the service.
     */
    private Vehicle2 vehicle = new Vehicle2();
    /**
     * Stays null until a save succeeds, then holds the saved vehicle for the caller to read
     * through getResult.
     */
    private Object result = null;
    /**
     * When true, updateControls disposes the dialog whenever mode is not 3, so the dialog stays
     * open only while adding.
     */
    private boolean lookupOnly = false;
    private int mode = 1; // 1 - searching, 2 - browsing, 3 - adding, 4 - editing
    
    /** Creates a new vehicle form */
    public VehicleBasicDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        // Starts with an empty form in mode 1.
        loadVehicle(-1);
        
        updateControls();
        
        UtilI.showWindow(this);
    }
    
    /** Creates a new vehicle form */
    public VehicleBasicDialog(JDialog parent, boolean modal, int vehicleId, boolean lookupOnly) {
        super(parent, modal);
        initComponents();
        
        // Must be set before onAdd runs, because every updateControls call from here on checks it.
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
        // 4 allow save, cancel and typing.
        searchButton.setEnabled(mode == 1 || mode == 2);
        addButton.setEnabled(mode == 1 || mode == 2);
        editButton.setEnabled(mode == 2);
        deleteButton.setEnabled(mode == 2);
        saveButton.setEnabled(mode == 3 || mode == 4);
        cancelButton.setEnabled(mode == 3 || mode == 4);

        plateField.setEditable(mode == 3 || mode == 4);
        modelField.setEditable(mode == 3 || mode == 4);
        
        // Runs after the mode rules so it overrides them: when the check fails, add, edit and
        // delete stay disabled in every mode.
        if (!Permiso.ok(599)) {
            addButton.setEnabled(false);
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
    }
    
    private void loadVehicle(int vehicleId) {      
        // An id of -1 means no record: a new empty Vehicle2, cleared fields and mode 1.
        if (vehicleId == -1) {
            vehicle = new Vehicle2();

            //clear all fields
            UtilI.clearFields(this, true);
            
            mode = 1;
            updateControls();
            
            return;
        }
        
        // On a failed fetch the previous vehicle, field texts and mode are all kept.
        try {
            vehicle = AppContext.CatalogService.getBasicVehicle(AppContext.Session, vehicleId);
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
        // Clearing first leaves no stale text in any field that is not set below.
        UtilI.clearFields(this, true); //clear all fields 
        
        modelField.setText(vehicle.description);
        plateField.setText(vehicle.plate);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        mainPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        buttonPanel = new javax.swing.JPanel();
        deleteButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        modelLabel = new javax.swing.JLabel();
        plateLabel = new javax.swing.JLabel();
        modelField = new javax.swing.JTextField();
        plateField = new javax.swing.JTextField();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ficha Vehículo");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        // Absolute constraints are x, y, width and height; -1 keeps the component's preferred
        // size.
        mainPanel.add(searchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 9, -1, -1));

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

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 117, 477, 36));

        modelLabel.setText("Modelo");
        mainPanel.add(modelLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

        plateLabel.setText("Patente");
        mainPanel.add(plateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

        // Enter in the model field fires an action that ends in saveVehicle; plateField registers
        // no listener, so Enter there triggers nothing here.
        modelField.addActionListener(this);
        mainPanel.add(modelField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 63, 306, -1));

        plateField.setFont(new java.awt.Font("Tahoma", 1, 11));
        mainPanel.add(plateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 36, 72, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 477, 162));

        pack();
    }
    
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Dispatch compares the event source by identity with each component that registered this
        // listener.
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
        else if (evt.getSource() == modelField) {
            onModelEnter(evt);
        }
    }
    
    private void searchVehicle(ActionEvent evt) {
        // The choice is read right after the selection dialog is built; null means nothing was
        // picked, and the current record and mode are kept.
        VehicleSelectDialogSimple frmCarSearch = new VehicleSelectDialogSimple(this, true);
        
        if (frmCarSearch.getSelectedVehicle() == null) {
            return;
        }
        
        vehicle = (Vehicle2) frmCarSearch.getSelectedVehicle();

        fillFields();
        
        mode = 2;
        updateControls();
    }
    
    private void onEdit(ActionEvent evt) {
        // Editing keeps the current vehicle and only unlocks the fields and save/cancel.
        mode = 4;
        updateControls();
    }
    
    private void onCancel(ActionEvent evt) {
        // Cancelling an add clears the form; cancelling an edit reloads the record by id,
        // replacing any typed text with the stored values.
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
            AppContext.CatalogService.deleteBasicVehicle(AppContext.Session, vehicle.id);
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
        // A fresh Vehicle2 keeps the previous id out of the insert. The mode 1 set by
        // loadVehicle is then overridden to 3.
        loadVehicle(-1);
        mode = 3;
        updateControls();
        
        // Plate is the first field saveVehicle checks.
        plateField.requestFocus();
    }
    
    private void onModelEnter(ActionEvent evt) {
        saveVehicle();
    }
    
    private void saveVehicle() {
        // Needed because Enter in the model field also reaches this method; in modes 1 and 2 save
        // is disabled, so nothing is saved.
        if (!saveButton.isEnabled()) return;
        
        UtilI.commitEdits(this);

        // Only empty text fails, so a plate made of spaces passes; plate is checked before model,
        // so with both empty only the plate warning shows.
        if (plateField.getText().length() == 0) {
            UtilI.showWarning(this, "Debe indicar la PATENTE");
            plateField.requestFocus();
            return;
        }
        
        if (modelField.getText().length() == 0) {
            UtilI.showWarning(this, "Debe indicar el MODELO");
            modelField.requestFocus();
            return;
        }

        //save controls data
        vehicle.plate = plateField.getText();
        // Values are copied into vehicle before the service call and stored as typed, so a failed
        // insert or update still leaves them on the object.
        vehicle.description = modelField.getText();
        
        if (mode == 3) {
            try {
                // The returned id goes onto vehicle, so a later cancel or edit of this record
                // reloads and updates it by that id.
                vehicle.id = AppContext.CatalogService.insertBasicVehicle(AppContext.Session, vehicle);
            }
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            } 
        }
        else { // editing        
            try {
                // Any mode other than 3 that passes the save guard is 4, which updates the record
                // under its existing id.
                AppContext.CatalogService.updateBasicVehicle(AppContext.Session, vehicle);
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
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton editButton;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JTextField modelField;
    private javax.swing.JLabel modelLabel;
    private javax.swing.JTextField plateField;
    private javax.swing.JLabel plateLabel;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton searchButton;
    // End of variables declaration
}
