/*
 * A Swing form for viewing, adding, editing and deleting one expense type through
 * AppContext.CatalogService. An integer mode drives the flow. loadRecord fills the shared record
 * field and the form, the button handlers change mode, and updateState then enables buttons and
 * fields to match it. save copies the form into record, inserts it in mode 3 or updates it
 * otherwise, and publishes it through getResult. With autoAdd the dialog opens straight into
 * adding and closes itself as soon as the mode leaves 3, whether after a save or a cancel.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import reutil.UtilI;

public class ExpenseTypeDialog extends javax.swing.JDialog implements ActionListener, WindowListener {
    // 1: sin registro, 2: mostrando registro, 3: agregando, 4: modificando
    private int mode;
    /**
     * Entity currently shown. loadRecord replaces it, and save fills it from the form before
     * sending it to the service.
     */
    private facturacion.ent.ExpenseType record;
    /**
     * When true, the dialog exists for a single insert, and updateState closes it once mode is no
     * longer 3.
     */
    private boolean autoAdd;
    /**
     * Set only by a successful save, so it stays null if the dialog is closed without saving.
     */
    private Object result;


    public ExpenseTypeDialog(javax.swing.JFrame parent, boolean modal) {
        super(parent, modal);
        // -1 means there is no record to show, so a dialog opened from a frame starts empty in
        // mode 1.
        init(-1, false);
    }

    public ExpenseTypeDialog(javax.swing.JDialog parent, boolean modal, int expensetype_id, boolean autoAdd) {
        super(parent, modal);
        init(expensetype_id, autoAdd);
    }

    /**
     * The components must exist before loadRecord writes into them. Mode becomes 2 only when an id
     * was given and a record is held, and 1 otherwise. For autoAdd, onAdd then switches to mode 3
     * before the final updateState and showWindow.
     */
    private void init(int exptype_id, boolean autoAdd) {
        buildComponents();
        this.autoAdd = autoAdd;
        loadRecord(exptype_id);
        if (exptype_id!=-1 && record!=null) { this.mode = 2; }
        else { this.mode=1; }
        if (autoAdd) { onAdd(null); }

        updateState();
        UtilI.showWindow(this);
    }

    private void updateState() {
        // Under autoAdd, any mode other than adding ends the dialog. Save sets mode 2 and cancel
        // sets mode 1, and both close it here before any control is touched.
        if (autoAdd && mode != 3) { setVisible(false); dispose(); return; }

        // BOTONES =================
        btnSearch.setEnabled(mode == 2 || mode == 1);
        btnAdd.setEnabled( mode == 2 || mode == 1);
        btnCancel.setEnabled(mode == 3 || mode ==4);
        // Edit and delete also stay off while record.id is 0.
        btnEdit.setEnabled(mode == 2 && record.id!=0);
        btnSave.setEnabled(mode == 3 || mode == 4);
        btnDelete.setEnabled(mode==2 && record.id!=0);

        // The inputs are editable only while adding or modifying.
        chkActive.setEnabled(mode == 3 || mode == 4);
        txtName.setEditable(mode==3||mode==4);
        txtObservation.setEditable(mode==3||mode==4);
    }

    /**
     * -1 installs a fresh entity and clears the form through UtilI.clearFields. Any other value is
     * fetched from the service. If the fetch throws, the error is shown, and record and the form
     * keep their previous contents. Status 0 is shown as Activo checked.
     */
    private void loadRecord(int doc_type) {
        if (doc_type==-1) { record = new facturacion.ent.ExpenseType();
        chkActive.setSelected(false); UtilI.clearFields(this, true); return; }

        try { record = facturacion.app.AppContext.CatalogService.getExpenseType(facturacion.app.AppContext.Session, doc_type); }
        catch (Exception e) { UtilI.showError(this, e); return; }

        chkActive.setSelected(record.status==0); txtName.setText(record.name); txtObservation.setText(record.observation);
    }


    private void buildComponents() {
        group = new javax.swing.ButtonGroup();
        pnlMain = new javax.swing.JPanel();
        lblName = new javax.swing.JLabel();
        txtName = new javax.swing.JTextField();
        pnlButtons = new javax.swing.JPanel();
        btnSearch = new javax.swing.JButton();
        btnDelete = new javax.swing.JButton();
        btnAdd = new javax.swing.JButton();
        btnEdit = new javax.swing.JButton();
        btnSave = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();
        chkActive = new javax.swing.JCheckBox();
        lblObservation = new javax.swing.JLabel();
        txtObservation = new javax.swing.JTextField();
        lblOptional = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Tipos de Gastos");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        pnlMain.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        lblName.setText("Nombre");
        pnlMain.add(lblName, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 45, -1, -1));
        txtName.addActionListener(this);
        pnlMain.add(txtName, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 45, 270, -1));
        btnSearch.setText("Buscar");
        btnSearch.addActionListener(this);
        pnlButtons.add(btnSearch);
        btnDelete.setText("Eliminar");
        btnDelete.addActionListener(this);
        pnlButtons.add(btnDelete);
        btnAdd.setText("Agregar");
        btnAdd.addActionListener(this);
        pnlButtons.add(btnAdd);
        btnEdit.setText("Modificar");
        btnEdit.addActionListener(this);
        pnlButtons.add(btnEdit);
        btnSave.setText("Guardar");
        btnSave.addActionListener(this);
        pnlButtons.add(btnSave);
        btnCancel.setText("Cancelar");
        btnCancel.addActionListener(this);
        pnlButtons.add(btnCancel);
        pnlMain.add(pnlButtons, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 117, 495, 36));
        chkActive.setText("Activo");
        pnlMain.add(chkActive, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 9, -1, -1));
        lblObservation.setText("Obs");
        pnlMain.add(lblObservation, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 72, -1, -1));
        txtObservation.addActionListener(this);
        pnlMain.add(txtObservation, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 72, 270, -1));
        lblOptional.setText("(opcional)");
        pnlMain.add(lblOptional, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 72, -1, -1));
        getContentPane().add(pnlMain, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 495, 162));
        pack();
    }


    // Variables declaration - do not modify
    private javax.swing.JButton btnAdd;
    private javax.swing.JButton btnSearch;
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnDelete;
    private javax.swing.JButton btnSave;
    private javax.swing.JButton btnEdit;
    private javax.swing.ButtonGroup group;
    private javax.swing.JCheckBox chkActive;
    private javax.swing.JLabel lblName;
    private javax.swing.JLabel lblObservation;
    private javax.swing.JLabel lblOptional;
    private javax.swing.JPanel pnlMain;
    private javax.swing.JPanel pnlButtons;
    private javax.swing.JTextField txtName;
    private javax.swing.JTextField txtObservation;
    // End of variables declaration


    @Override
    public void actionPerformed(ActionEvent event) {
        // Routes every registered event by its source component. Pressing Enter in either text
        // field also arrives here as an action event.
        if (event.getSource() == txtName) { onNameEnter(event); }
        else if (event.getSource() == btnSearch) { onSearch(event); }
        else if (event.getSource() == btnDelete) { onDelete(event); }
        else if (event.getSource() == btnAdd) { onAdd(event); }
        else if (event.getSource() == btnEdit) { onEdit(event); }
        else if (event.getSource() == btnSave) { onSave(event); }
        else if (event.getSource() == btnCancel) { onCancel(event); }
        else if (event.getSource() == txtObservation) { onObservationEnter(event); }
    }


    @Override
    public void windowActivated(WindowEvent windowEvent) { }
    @Override
    public void windowClosed(WindowEvent windowEvent) { }

    @Override
    public void windowClosing(WindowEvent windowEvent) {
        // Hides and disposes the dialog when its own window is being closed.
        if (windowEvent.getSource() == this) { closeWindow(windowEvent); }
    }

    @Override
    public void windowDeactivated(WindowEvent windowEvent) { }
    @Override
    public void windowDeiconified(WindowEvent windowEvent) { }
    @Override
    public void windowIconified(WindowEvent windowEvent) { }
    @Override
    public void windowOpened(WindowEvent windowEvent) { }


    /**
     * Enter in the name field saves only while the field is editable, which is in modes 3 and 4.
     */
    private void onNameEnter(java.awt.event.ActionEvent evt) {
        if (txtName.isEditable()) save();
    }

    /**
     * The search dialog's result is read right after its constructor returns, and null means
     * nothing was picked, so the current state is kept. Only the chosen id is used, and the record
     * is fetched again from the service.
     */
    private void onSearch(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onSearch
        ExpenseTypeDialog2 dialog = new ExpenseTypeDialog2(this, true);
        if (dialog.getResult() == null) return;
        loadRecord( ((facturacion.ent.ExpenseType)dialog.getResult()).id );
        mode = 2;
        updateState();
    }//GEN-LAST:event_onSearch

    private void onAdd(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onAdd
        loadRecord(-1);
        // loadRecord(-1) leaves Activo unchecked, so a new expense type is marked active here by
        // default.
        chkActive.setSelected(true);
        mode = 3;
        updateState();
        txtName.requestFocus();
    }//GEN-LAST:event_onAdd

    private void onEdit(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onEdit
        mode = 4;
        updateState();
    }//GEN-LAST:event_onEdit

    /**
     * Deletes by record.id after confirmation. On a service error the shown record and mode stay
     * unchanged.
     */
    private void onDelete(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onDelete
        if (!UtilI.confirm(this, "Está seguro de eliminarlo?")) return;
        try { facturacion.app.AppContext.CatalogService.deleteExpenseType(facturacion.app.AppContext.Session, record.id); }
        catch (Exception e) { UtilI.showError(this, e); return; }

        // After a delete the form returns to an empty mode 1.
        loadRecord(-1); mode = 1;
        updateState();
    }//GEN-LAST:event_onDelete

    private void onCancel(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onCancel
        // Cancelling an edit fetches the stored record again to discard typed changes. Cancelling
        // an add clears the form instead. Under autoAdd the resulting mode makes updateState close
        // the dialog with result still null.
        if (mode == 4) { loadRecord(record.id); mode=2; }
        else { loadRecord(-1); mode = 1; }
        updateState();
    }//GEN-LAST:event_onCancel

    private void onSave(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onSave
        save();
    }//GEN-LAST:event_onSave

    private void save() {
        // Pending edits are committed before the fields are read. An empty name stops the save
        // with a warning.
        UtilI.commitEdits(this);
        if (txtName.getText().length()==0) {
            UtilI.showWarning(this, "Debe indicar un nombre. Posteriormente distinguirá los tipos de gastos por su nombre.");
            return; }

        // Unchecked Activo stores status 1 and checked stores 0, matching how loadRecord shows
        // status 0 as checked.
        record.status = 0; if (!chkActive.isSelected()) record.status=1;
        record.name = txtName.getText();
        record.observation = txtObservation.getText();
        
        // Mode 3 inserts and keeps the id returned by the service, so edit and delete work on the
        // new row afterwards. Other modes update in place. A failure leaves mode unchanged, so the
        // user can retry.
        try { if (this.mode == 3) { record.id = facturacion.app.AppContext.CatalogService.insertExpenseType(facturacion.app.AppContext.Session, record); }
            else { facturacion.app.AppContext.CatalogService.updateExpenseType(facturacion.app.AppContext.Session, record); } }
        catch (Exception e) { UtilI.showError(this, e); return; }

        // Only a successful save gets here. Switching to mode 2 then makes updateState close an
        // autoAdd dialog.
        result = record;
        mode = 2;
        updateState();
    }

    public Object getResult() { return result; }

    private void closeWindow(java.awt.event.WindowEvent evt) {
        this.setVisible(false); dispose();
    }


    /**
     * Same guard as the name field: Enter saves only while the field is editable.
     */
    private void onObservationEnter(java.awt.event.ActionEvent evt) {
        if (txtObservation.isEditable()) save();
    }

}
