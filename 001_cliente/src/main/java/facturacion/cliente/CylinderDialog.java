/*
 * A Swing dialog that finds, shows, adds, edits and deletes one Cylinder through
 * AppContext.DataAccess. The record lives in cylinder and the form state lives in mode. Each
 * handler loads or writes the record, sets mode, and then calls updateButtons. updateButtons
 * enables the controls that fit that mode. When the dialog was opened for adding, it instead
 * closes the dialog once mode leaves add. Searching goes through CylinderDialog2, whose result
 * gives the id to load, and a successful save stores the cylinder in result for getResult.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.ent.Cylinder;
import facturacion.app.AppContext;
import reutil.Validador;
import reutil.Util;
import reutil.UtilI;

/**
 *
 * @see CylinderDialog2
 */
public class CylinderDialog extends JDialog implements ActionListener, WindowListener {
    /**
     * Form state, one of the four codes listed in updateButtons; each handler sets it just before
     * calling updateButtons.
     */
    private int mode;
    /**
     * Record backing the form: a new empty Cylinder after a clear, the fetched row after a load,
     * and left unchanged when a fetch fails.
     */
    private Cylinder cylinder;
    /**
     * When true, the dialog works as a one-shot add form. A save (mode 2) or a cancel (mode 1)
     * makes updateButtons close it.
     */
    private boolean autoAdd;
    /**
     * Null until a save succeeds; after that, the saved cylinder.
     */
    private Object result;

    public CylinderDialog(JFrame f, boolean modal) {
        super(f,modal);
        initialize(-1, false);
    }

    public CylinderDialog(JDialog f, boolean modal, int cylinderid, boolean adding) {
        super(f, modal);
        initialize(cylinderid, adding);
    }

    private void initialize(int cylinderid, boolean adding) {
        initComponents();
        autoAdd = adding;
        loadCylinder(cylinderid);
        // A failed fetch leaves cylinder null here, because nothing has assigned it yet, so the
        // dialog falls back to search mode. An id of -1 gives a blank Cylinder and also search
        // mode.
        if (cylinderid != -1 && cylinder != null)
            mode = 2; // view
        else
            mode = 1; // search
        // onAdd sets mode 3 before the updateButtons call below, so a dialog opened for adding is
        // not closed straight away.
        if (adding)
            onAdd(null);
        updateButtons();
        UtilI.showWindow(this);
    }

    private void updateButtons() {
        // Example: the dialog is opened with adding true, so mode is 3 and the form stays open. A
        // successful save then sets mode 2, and this branch hides and disposes the dialog.
        if (autoAdd && mode != 3) { // only close if not currently adding
            this.setVisible(false);
            this.dispose();
            return;
        }

        // mode:
        // 1=search
        // 2=view
        // 3=add
        // 4=edit

        searchButton.setEnabled(mode==2 || mode==1);
        addButton.setEnabled(mode==2 || mode==1);
        cancelButton.setEnabled(mode==3 || mode==4);
        // The && reads cylinder.id only in mode 2. A cylinder whose id is 0 can't be edited or
        // deleted.
        editButton.setEnabled(mode==2 && cylinder.id != 0);
        saveButton.setEnabled(mode==3 || mode==4);
        deleteButton.setEnabled(mode==2 && cylinder.id != 0);

        activeCheckBox.setEnabled(mode==3 || mode==4);
        measureField.setEditable(mode==3 || mode==4);
    }

    /**
     * An id of -1 clears the form to a new Cylinder. Any other id is fetched, and its status and
     * measure are copied into the form. The checkbox is ticked only for status 0, the same mapping
     * that saveCylinder writes back.
     */
    private void loadCylinder(int cylinderid) {
        if (cylinderid == -1) {
            cylinder = new Cylinder();
            activeCheckBox.setSelected(false);
            measureField.setText("");
            return;
        }
        try {
            cylinder = AppContext.DataAccess.getCylinder(AppContext.Session, cylinderid);
        }
        catch(Exception e) {
            UtilI.showError(this, e);
            return; // leave active check box untouched
        }
        activeCheckBox.setSelected(cylinder.status == 0);
        measureField.setText(Util.formatPlain(cylinder.measure));
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        buttonGroup = new javax.swing.ButtonGroup();
        formPanel = new javax.swing.JPanel();
        measureLabel = new javax.swing.JLabel();
        measureField = new javax.swing.JTextField();
        buttonPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        activeCheckBox = new javax.swing.JCheckBox();
        zLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Z Cilindros");
        addWindowListener(this);
        // Fixed-position layout: each component sits at the coordinates in its
        // AbsoluteConstraints, and pack sizes the window from them.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        formPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        measureLabel.setText("Medida:");
        formPanel.add(measureLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 45, -1, -1));

        measureField.addActionListener(this);
        formPanel.add(measureField, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 45, 81, -1));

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

        formPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 90, 495, 36));

        activeCheckBox.setText("Activo");
        formPanel.add(activeCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 9, -1, -1));

        zLabel.setText("Z");
        formPanel.add(zLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 45, -1, -1));

        getContentPane().add(formPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 495, 135));

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Dispatches by event source, and pressing Enter in measureField also arrives here.
        if (ae.getSource() == measureField)
            onMeasureSubmit(ae);
        else if (ae.getSource() == searchButton)
            onSearch(ae);
        else if (ae.getSource() == deleteButton)
            onDelete(ae);
        else if (ae.getSource() == addButton)
            onAdd(ae);
        else if (ae.getSource() == editButton)
            onEdit(ae);
        else if (ae.getSource() == saveButton)
            onSave(ae);
        else if (ae.getSource() == cancelButton)
            onCancel(ae);
    }

    @Override
    public void windowActivated(WindowEvent e) { }

    @Override
    public void windowClosed(WindowEvent e) { }

    @Override
    public void windowClosing(WindowEvent e) {
        // Closing through the window frame hides and disposes the dialog, the same as other exits.
        if (e.getSource() == this)
            closeWindow(e);
    }

    @Override
    public void windowDeactivated(WindowEvent e) { }

    @Override
    public void windowDeiconified(WindowEvent e) { }

    @Override
    public void windowIconified(WindowEvent e) { }

    @Override
    public void windowOpened(WindowEvent e) { }

    private void onMeasureSubmit(ActionEvent ae) {
        // validations will be performed later
        if (!measureField.isEditable())
            return;
        saveCylinder();
    }

    private void onSearch(ActionEvent ae) {
        // The modal selector is opened on this dialog, and its result is read once the constructor
        // returns. Null leaves the current cylinder and mode as they were.
        CylinderDialog2 cylSelect = new CylinderDialog2(this, true);
        if (cylSelect.getResult() == null)
            return;
        // The chosen cylinder is fetched again by id instead of being used as returned.
        loadCylinder(((Cylinder) cylSelect.getResult()).id);
        mode = 2;
        updateButtons();
    }

    private void onAdd(ActionEvent ae) {
        // Clearing first gives a fresh Cylinder, so the save takes the add path. The checkbox is
        // then ticked so that new cylinders default to active.
        loadCylinder(-1);
        activeCheckBox.setSelected(true);
        mode = 3;
        updateButtons();
        measureField.requestFocus();
    }

    private void onEdit(ActionEvent ae) {
        mode = 4;
        updateButtons();
    }

    private void onDelete(ActionEvent ae) {
        // If the user declines or the delete fails, nothing changes. On success the form is
        // cleared and goes back to search.
        if (!UtilI.confirm(this, "Está seguro de eliminarlo?")) return;

        try {
            AppContext.DataAccess.deleteCylinder(AppContext.Session, cylinder.id);
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        loadCylinder(-1);
        mode = 1;
        updateButtons();
    }

    private void onCancel(ActionEvent ae) {
        if (mode == 4) { // edit ==> view
            // Fetching by id again throws away any field changes made during the edit.
            loadCylinder(cylinder.id);
            mode = 2;
        }
        else { // add ==> search
            // Cancelling an add throws away the blank record and goes back to search. If autoAdd
            // is set, updateButtons then closes the dialog.
            loadCylinder(-1);
            mode = 1;
        }
        updateButtons();
    }

    private void onSave(ActionEvent ae) {
        saveCylinder();
    }

    private void saveCylinder() {
        // Pending edits are committed before the text is read. An empty measure or one rejected by
        // Validador.esBD stops the save with a warning, and nothing is written.
        UtilI.commitEdits(this);
        if (measureField.getText().length()==0) {
            UtilI.showWarning(this,
                       "Debe indicar una medida. "
                     + "Posteriormente distinguirá a los cilindros por su medida.");
            return;
        }
        if (!Validador.esBD(measureField.getText(), BigDecimal.ZERO, false, 0)) {
            UtilI.showWarning(this, "Debe indicar una medida correcta.");
            return;
        }

        // Status is 0 when the checkbox is ticked and 1 otherwise, the reverse of loadCylinder's
        // check.
        cylinder.status = 0;
        if (!activeCheckBox.isSelected())
            cylinder.status = 1;

        cylinder.measure = Util.toBigDecimal(measureField.getText());

        try {
            // In add mode the id returned by addCylinder is kept, so a later edit, delete or
            // cancel-from-edit works on the new row. The only other mode that reaches here is 4,
            // which sends an update.
            if (mode == 3) // adding
                cylinder.id = AppContext.DataAccess.addCylinder(AppContext.Session, cylinder);
            else // editing
                AppContext.DataAccess.updateCylinder(AppContext.Session, cylinder);
        }
        catch(Exception e) {
            // On failure, mode and result keep their values, so the user can correct the form and
            // save again.
            UtilI.showError(this, e);
            return;
        }
        // result is set only after a successful write.
        result = cylinder;
        mode = 2;
        updateButtons();
    }

    public Object getResult() {
        return result;
    }

    private void closeWindow(WindowEvent e) {
        // Hides and disposes without touching result, so getResult still returns the last saved
        // cylinder.
        this.setVisible(false);
        this.dispose();
    }

    // Variables declaration
    private javax.swing.JCheckBox activeCheckBox;
    private javax.swing.JButton addButton;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton editButton;
    private javax.swing.JPanel formPanel;
    private javax.swing.JTextField measureField;
    private javax.swing.JLabel measureLabel;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton searchButton;
    private javax.swing.JLabel zLabel;
    // End of variables declaration

}
