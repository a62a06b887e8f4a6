/*
 * Maintains one employee record observation: the dialog shows it, adds, edits, saves and deletes
 * it through AppContext.DataAccess. Two pieces of state are shared. The observation entity is
 * filled by the picker buttons and the text area. The mode field is set by each action before it
 * calls updateButtons, which enables only the controls that mode allows. Opening from a frame
 * starts in adding mode with today's date and the employee picker. Opening from another dialog
 * with an id loads that record in detail mode. Saving inserts or updates depending on whether the
 * mode is adding or editing.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import facturacion.app.AppContext;
import facturacion.ent.Employee;
import facturacion.ent.Observation;
import facturacion.ent.ObservationType;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

public class ObservationDialog extends javax.swing.JDialog implements ActionListener, WindowListener {

    /**
     * A frame parent gives no id, so load starts a new observation.
     */
    public ObservationDialog(javax.swing.JFrame parent, boolean modal) {
        super(parent, modal);
        load(-1);
    }

    /**
     * A dialog parent comes with a stored id; load shows that observation, or warns and disposes
     * if it no longer exists.
     */
    public ObservationDialog(javax.swing.JDialog parent, boolean modal,
                int id) {
        super(parent, modal);
        load(id);
    }

    /**
     * initComponents must run first because both loadObservation and startAdding write into the
     * fields. When the id cannot be loaded, the dialog is disposed and returns before showWindow,
     * so it is never displayed.
     */
    private void load(int id) {
        initComponents();

        if (id != -1) {
            if (! loadObservation(id)) {
                UtilI.showWarning(this, "YA NO EXISTE la Observación indicada");
                dispose();
                return;
            }
            mode = detailMode;
        }
        else {
            startAdding();
        }
        updateButtons();
        UtilI.showWindow(this);
    }

    /**
     * Sets every control's state from mode. Add works from detail or idle; edit and delete work
     * from detail only. Save, cancel, the three pickers and text editing work only while adding or
     * editing. For example, in detailMode add, edit and delete are on while save and cancel are
     * off.
     */
    private void updateButtons() {
        // When viewOnly is true, any mode other than adding closes and disposes the dialog instead
        // of updating controls.
        if (viewOnly && mode != addingMode) {
            setVisible(false);
            dispose();
            return;
        }
        addButton.setEnabled(mode == detailMode || mode == idleMode);
        cancelButton.setEnabled(mode == addingMode || mode == editingMode);
        editButton.setEnabled(mode == detailMode);
        saveButton.setEnabled(mode == addingMode || mode == editingMode);
        deleteButton.setEnabled(mode == detailMode);

        employeeButton.setEnabled(mode == addingMode || mode == editingMode);
        dateButton.setEnabled(mode == addingMode || mode == editingMode);
        typeButton.setEnabled(mode == addingMode || mode == editingMode);
        observationsArea.setEditable(mode == addingMode || mode == editingMode);

            // Without permission 706 or 705, add, edit and delete are turned off in every mode;
            // save and cancel still follow the mode.
            if (! Permiso.ok(706)
                    && ! Permiso.ok(705)) {
                addButton.setEnabled(false);
                editButton.setEnabled(false);
                deleteButton.setEnabled(false);
            }
    }

    /**
     * Returns true only when the record and its employee and type names were all read and shown.
     * An id of -1 is a reset, not a lookup: it sets a blank Observation, clears the fields,
     * switches to idle mode and returns false. On a lookup error or a missing record it returns
     * false without touching the fields. After a missing record, observation is null, which
     * onCancelClicked checks.
     */
    private boolean loadObservation(int id) {
        if (id == -1) {
            observation = new Observation();
            UtilI.clearFields(this, true);
            mode = idleMode;
            updateButtons();
            return false;
        }
        try {
            observation = AppContext.DataAccess.getObservation(AppContext.Session, id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        if (observation == null)
            return false;

        // Both names are read before any field is set, so a failure here leaves the fields as they
        // were.
        String empleado;
        String tipoObservacion;
        try {
            empleado = AppContext.DataAccess.getEmployeeName(AppContext.Session, observation.employeeId);
            tipoObservacion = AppContext.CatalogService.getObservationTypeName(AppContext.Session, observation.typeId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        
        dateField.setText("" + observation.date);
        employeeField.setText(empleado);
        typeField.setText(tipoObservacion);
        // Stored text passes through Util.toDisplayText for the text area; on the way back,
        // saveObservation runs the area's text through Util.formatear.
        observationsArea.setText(Util.toDisplayText(observation.text));
        mode = detailMode;
        updateButtons();
        return true;
    }

    /**
     * Places the fields, pickers and five action buttons at fixed coordinates and registers this
     * dialog as both action and window listener. The date, employee and type fields are read-only,
     * so they change only through their '...' pickers.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        employeeField = new javax.swing.JTextField();
        employeeLabel = new javax.swing.JLabel();
        dateLabel = new javax.swing.JLabel();
        dateField = new javax.swing.JTextField();
        buttonPanel = new javax.swing.JPanel();
        deleteButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        employeeButton = new javax.swing.JButton();
        dateButton = new javax.swing.JButton();
        observationsLabel = new javax.swing.JLabel();
        scrollPane = new javax.swing.JScrollPane();
        observationsArea = new javax.swing.JTextArea();
        typeLabel = new javax.swing.JLabel();
        typeField = new javax.swing.JTextField();
        typeButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Observaciones de Hoja de Vida");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        employeeField.setEditable(false);
        employeeField.setToolTipText("Posteriormente identificará al destino por este nombre");
        mainPanel.add(employeeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 54, 243, -1));

        employeeLabel.setText("Empleado");
        mainPanel.add(employeeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));

        dateLabel.setText("Fecha");
        mainPanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        dateField.setEditable(false);
        mainPanel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 27, 90, -1));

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

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 270, 558, 36));

        employeeButton.setText("...");
        employeeButton.addActionListener(this);

        mainPanel.add(employeeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 54, -1, -1));

        dateButton.setText("...");
        dateButton.addActionListener(this);

        mainPanel.add(dateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 27, -1, -1));

        observationsLabel.setText("Observaciones");
        mainPanel.add(observationsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 108, -1, -1));

        observationsArea.setColumns(20);
        observationsArea.setRows(5);
        scrollPane.setViewportView(observationsArea);

        mainPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 108, 405, 135));

        typeLabel.setText("Tipo");
        mainPanel.add(typeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 81, -1, -1));

        typeField.setEditable(false);
        mainPanel.add(typeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 81, 243, -1));

        typeButton.setText("...");
        typeButton.addActionListener(this);

        mainPanel.add(typeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 81, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 558, 315));

        pack();
    }//GEN-END:initComponents


    /**
     * Routes each button click to its handler by event source.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == deleteButton) {
            onDeleteClicked(evt);
        } else if (evt.getSource() == addButton) {
            onAddClicked(evt);
        } else if (evt.getSource() == editButton) {
            onEditClicked(evt);
        } else if (evt.getSource() == saveButton) {
            onSaveClicked(evt);
        } else if (evt.getSource() == cancelButton) {
            onCancelClicked(evt);
        } else if (evt.getSource() == employeeButton) {
            onPickEmployee(evt);
        } else if (evt.getSource() == dateButton) {
            onPickDate(evt);
        } else if (evt.getSource() == typeButton) {
            onPickType(evt);
        }
    }


    public void windowActivated(WindowEvent evt) {
    }


    public void windowClosed(WindowEvent evt) {
    }


    /**
     * Closing the window hides and disposes the dialog without saving, so unsaved edits are
     * dropped.
     */
    public void windowClosing(WindowEvent evt) {
        if (evt.getSource() == this) {
            closeDialog(evt);
        }
    }


    public void windowDeactivated(WindowEvent evt) {
    }


    public void windowDeiconified(WindowEvent evt) {
    }


    public void windowIconified(WindowEvent evt) {
    }


    public void windowOpened(WindowEvent evt) {
    }


    private void onAddClicked(ActionEvent evt) {
        startAdding();
    }

    /**
     * Resets through loadObservation(-1), dates the new observation today, and switches to adding
     * before it opens the employee picker. Because of that order, the picker buttons are already
     * enabled if the user cancels the picker.
     */
    private void startAdding() {
        loadObservation(-1);
        observation.date = new reutil.Fecha();
        dateField.setText("" + observation.date);
        mode = addingMode;
        updateButtons();
        pickEmployee();
    }

    /**
     * Editing keeps the loaded observation and field contents; cancelling reloads them from the
     * store.
     */
    private void onEditClicked(ActionEvent evt) {
        mode = editingMode;
        updateButtons();
        observationsArea.requestFocus();
    }

    /**
     * Deletes by the current observation id after confirmation. On failure the dialog stays in
     * detail mode on the same record; on success it resets to idle.
     */
    private void onDeleteClicked(ActionEvent evt) {
        if (! UtilI.confirm(this, "Está seguro de eliminarlo?"))
            return;
        try {
            AppContext.DataAccess.deleteObservation(AppContext.Session, observation.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadObservation(-1);
        mode = idleMode;
        updateButtons();
    }

    /**
     * While adding, the draft is dropped and the dialog goes idle. While editing, the observation
     * is reloaded by id to discard unsaved text. If the record has since vanished, loadObservation
     * leaves observation null, so the user is warned and the dialog resets to idle.
     */
    private void onCancelClicked(ActionEvent evt) {
        if (mode == addingMode) {
            loadObservation(-1);
            mode = idleMode;
        } else {
            loadObservation(observation.id);
            mode = detailMode;
            if (observation == null) {
                UtilI.showWarning(this, "YA NO EXISTE la Observación indicada");
                loadObservation(-1);
                mode = idleMode;
            }
        }
        updateButtons();
    }


    private void onSaveClicked(ActionEvent evt) {
        saveObservation();
    }

    /**
     * commitEdits runs first so pending edits are applied before the checks. An employeeId of 0
     * means no employee was picked and blocks the save, as does empty text; the type is not
     * required. Insert returns the new id, which is written back so a later edit, delete or cancel
     * targets the stored record; in editing mode the existing record is updated. A failure keeps
     * the current mode so the user can retry.
     */
    private void saveObservation() {
        UtilI.commitEdits(this);
        if (observation.employeeId == 0) {
            UtilI.showMessage(this, "Debe indicar el EMPLEADO.");
            return;
        }
        if (observationsArea.getText().length() == 0) {
            UtilI.showMessage(this, "Debe indicar las OBSERVACIONES.");
            return;
        }

        observation.text = Util.formatear(observationsArea.getText());
        try {
            if (mode == addingMode) {
               observation.id = AppContext.DataAccess.insertObservation(AppContext.Session, observation);
            } else {
                AppContext.DataAccess.updateObservation(AppContext.Session, observation);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // The saved observation is kept in result and the dialog moves to detail mode.
        result = observation;
        mode = detailMode;
        updateButtons();
    }

    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    private void onPickEmployee(ActionEvent evt) {
        pickEmployee();
    }

    /**
     * A cancelled picker changes nothing, and saving is refused while employeeId is 0.
     */
    private void pickEmployee() {
        EmployeeSelectDialog dlg = new EmployeeSelectDialog(this, true);
        if (dlg.getSelectedEmployee() == null) return;
        Employee empleado = dlg.getSelectedEmployee();
        observation.employeeId = empleado.id;
        employeeField.setText(empleado.fullName);
        observationsArea.requestFocus();
    }

    /**
     * The date picker opens on the observation's current date; cancel keeps that date.
     */
    private void onPickDate(ActionEvent evt) {
        reutil.VObtFecha dlg = new reutil.VObtFecha(this, true, observation.date);
        if (dlg.get() == null) return;
        observation.date = dlg.get();
        dateField.setText("" + observation.date);
        observationsArea.requestFocus();
    }

    /**
     * Only the type id goes into the observation; the type name is only shown in the field.
     */
    private void onPickType(ActionEvent evt) {
        ObservationTypeDialog2 dlg = new ObservationTypeDialog2(this, true);
        if (dlg.getSelectedItem() == null) return;
        ObservationType tipo = dlg.getSelectedItem();
        observation.typeId = tipo.id;
        typeField.setText("" + tipo.name);
        observationsArea.requestFocus();
    }

    private javax.swing.JButton addButton;
    private javax.swing.JButton cancelButton;

    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton editButton;
    private javax.swing.JButton employeeButton;
    private javax.swing.JButton dateButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton typeButton;

    private javax.swing.ButtonGroup buttonGroup;

    private javax.swing.JLabel dateLabel;
    private javax.swing.JLabel observationsLabel;
    private javax.swing.JLabel employeeLabel;
    private javax.swing.JLabel typeLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JScrollPane scrollPane;

    private javax.swing.JTextField employeeField;
    private javax.swing.JTextField dateField;
    private javax.swing.JTextArea observationsArea;
    private javax.swing.JTextField typeField;

    /**
     * Current mode, one of the four constants below. updateButtons reads it, save uses it to
     * choose insert or update, and cancel uses it to choose between reset and reload.
     */
    private int mode;
    /**
     * Observation being shown or edited. It is replaced on every reset or load, and is null after
     * a load of a record that no longer exists.
     */
    private Observation observation;
    private Object result;
    private boolean viewOnly;

    /**
     * idle means nothing is loaded, detail means a stored record is shown, adding means a new
     * draft, and editing means changes to a stored record.
     */
    private static final int
        idleMode = 1,
        detailMode = 2,
        addingMode = 3,
        editingMode = 4
    ;
}
