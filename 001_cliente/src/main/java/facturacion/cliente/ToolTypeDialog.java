/*
 * A Swing form that maintains tool types, each with a name and an active flag, stored as
 * ItemRecord entries through AppContext.CatalogService. The mode field drives it. loadRecord fills
 * the shared record and the form, the handlers change mode, and updateState enables controls and
 * then turns off add, edit and delete when reutil.Permiso.ok(419) is false. save formats and
 * checks the name, inserts in mode 3 or updates otherwise, and exposes the saved record via
 * getResult. With autoAdd the dialog opens in adding mode and closes as soon as the mode leaves 3.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import reutil.Util;
import reutil.UtilI;

public class ToolTypeDialog extends javax.swing.JDialog implements ActionListener, WindowListener {
    // 1: sin registro, 2: mostrando registro, 3: agregando, 4: modificando
    private int mode = 1;
    /**
     * Entity being shown. loadRecord replaces it only on a successful fetch, which onSearch checks
     * through its id.
     */
    private facturacion.ent.ItemRecord record;
    /**
     * When true, updateState closes the dialog once mode is not 3.
     */
    private boolean autoAdd = false;
    /**
     * Set by a successful save, and null if the dialog closes without one.
     */
    private Object result;


    public ToolTypeDialog(javax.swing.JFrame parent, boolean modal) {
        super(parent, modal);
        init();
    }

    public ToolTypeDialog(javax.swing.JDialog parent, boolean modal, boolean autoAdd) {
        super(parent, modal);
        // autoAdd is set before init, because init reads it to decide whether to start in add
        // mode.
        this.autoAdd = autoAdd;
        init();
    }

    /**
     * The dialog always starts from a blank entity, since it takes no id to preload.
     */
    private void init() {
        buildComponents();
        loadRecord(-1);
        if (autoAdd) { onAdd(null); }

        updateState();
        UtilI.showWindow(this);
    }

    private void updateState() {
        // Under autoAdd, leaving add mode closes the dialog before any control is touched. Save
        // moves to mode 2 and cancel to mode 1.
        if (autoAdd && mode != 3) { setVisible(false); dispose(); return; }
        btnSearch.setEnabled(mode == 2 || mode == 1);
        btnAdd.setEnabled( mode == 2 || mode == 1);
        btnCancel.setEnabled(mode == 3 || mode ==4);
        // Edit and delete need only mode 2 here, not a particular id.
        btnEdit.setEnabled(mode == 2);
        btnDelete.setEnabled(mode==2);
        btnSave.setEnabled(mode == 3 || mode == 4);
        chkActive.setEnabled(mode == 3 || mode == 4);
        txtName.setEditable(mode==3||mode==4);
        
        // This permission check runs last, so it overrides the mode-based settings above. Search,
        // Save and Cancel are not affected by it.
        if (!reutil.Permiso.ok(419)) {
            btnDelete.setEnabled(false);
            btnAdd.setEnabled(false);
            btnEdit.setEnabled(false);
        }
    }

    /**
     * -1 installs a new entity, blanks the name and unchecks Activo. Any other id is fetched from
     * the service. On error the failure is reported, and record and the form keep their previous
     * contents. Status 0 is shown as checked.
     */
    private void loadRecord(int eqtype_id) {
        if (eqtype_id==-1) { record = new facturacion.ent.ItemRecord();
        chkActive.setSelected(false); txtName.setText("");
        return; }

        try { record = facturacion.app.AppContext.CatalogService.getItemRecord(facturacion.app.AppContext.Session, eqtype_id); }
        catch (Exception e) { UtilI.showError(this, e); return; }

        chkActive.setSelected(record.status==0); txtName.setText(record.name);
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

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Tipos de Herramientas");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        pnlMain.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        lblName.setText("Nombre");
        pnlMain.add(lblName, new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 45, -1, -1));
        txtName.addActionListener(this);
        pnlMain.add(txtName, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 45, 280, -1));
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
        pnlMain.add(pnlButtons, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 99, 531, 36));
        chkActive.setText("Activo");
        chkActive.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkActive.setMargin(new java.awt.Insets(0, 0, 0, 0));
        pnlMain.add(chkActive, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 9, -1, -1));
        getContentPane().add(pnlMain, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 531, 144));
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
    private javax.swing.JPanel pnlMain;
    private javax.swing.JPanel pnlButtons;
    private javax.swing.JTextField txtName;
    // End of variables declaration


    @Override
    public void actionPerformed(ActionEvent event) {
        // Dispatches by source. Among the text fields only the name field is registered, so Enter
        // there arrives as an action event.
        if (event.getSource() == txtName) { onNameEnter(event); }
        else if (event.getSource() == btnSearch) { onSearch(event); }
        else if (event.getSource() == btnDelete) { onDelete(event); }
        else if (event.getSource() == btnAdd) { onAdd(event); }
        else if (event.getSource() == btnEdit) { onEdit(event); }
        else if (event.getSource() == btnSave) { onSave(event); }
        else if (event.getSource() == btnCancel) { onCancel(event); }
    }


    @Override
    public void windowActivated(WindowEvent windowEvent) { }
    @Override
    public void windowClosed(WindowEvent windowEvent) { }

    @Override
    public void windowClosing(WindowEvent windowEvent) {
        // Hides and disposes the dialog when its own window is being closed.
        if (windowEvent.getSource() == this) { closeDialog(windowEvent); }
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
     * Enter in the name field saves only while Save is enabled, which is in modes 3 and 4.
     */
    private void onNameEnter(java.awt.event.ActionEvent evt) {
        if (btnSave.isEnabled()) save();
    }

    private void onSearch(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onSearch
        // The search dialog's result is read right after construction, and null means nothing was
        // chosen.
        EquipmentTypeDialog dialog = new EquipmentTypeDialog(this, true);
        if (dialog.getResult() == null) return;
        int id = ((facturacion.ent.ItemRecord)dialog.getResult()).id;
        loadRecord( id );
        // A failed fetch leaves record untouched. So when its id differs from the chosen one, the
        // mode and controls stay as they were.
        if (record.id != id) return;
        mode = 2;
        updateState();
    }//GEN-LAST:event_onSearch

    private void onAdd(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onAdd
        loadRecord(-1); mode = 3; updateState();
        // A new tool type starts active, with focus on the name field.
        chkActive.setSelected(true);
        txtName.requestFocus();
    }//GEN-LAST:event_onAdd

    private void onEdit(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onEdit
        mode = 4;
        updateState();
    }//GEN-LAST:event_onEdit

    private void onDelete(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onDelete
        // Deletes the current id after confirmation. A service error keeps the record and the
        // mode.
        if (!UtilI.confirm(this, "Está seguro de eliminarlo?")) return;
        try { facturacion.app.AppContext.CatalogService.deleteItemRecord(facturacion.app.AppContext.Session, record.id); }
        catch (Exception e) { UtilI.showError(this, e); return; }

        loadRecord(-1); mode = 1;
        updateState();
    }//GEN-LAST:event_onDelete

    private void onCancel(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onCancel
        // Cancelling an edit fetches the stored values again, while cancelling an add clears the
        // form. Under autoAdd the resulting mode closes the dialog with result still null.
        if (mode == 4) { loadRecord(record.id); mode=2; }
        else { loadRecord(-1); mode = 1; }
        updateState();
    }//GEN-LAST:event_onCancel

    private void onSave(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onSave
        save();
    }//GEN-LAST:event_onSave

    private void save() {
        // The name goes through Util.formatear and is written back into the field first, so the
        // emptiness check and the stored name both use the formatted text.
        txtName.setText(Util.formatear(txtName.getText()));

        if (txtName.getText().length() == 0) {
            UtilI.showWarning(this, "Debe indicar un nombre.");
            return;
        }

        record.name = txtName.getText();

        // Checked Activo stores status 0 and unchecked stores 1, mirroring loadRecord.
        record.status = 0; if (!chkActive.isSelected()) record.status=1;
        // Mode 3 inserts and keeps the returned id, and any other mode updates. On failure the
        // error is shown and the mode is kept, so the user can retry.
        try { if (this.mode == 3) { record.id = facturacion.app.AppContext.CatalogService.insertItemRecord(facturacion.app.AppContext.Session, record); }
            else { facturacion.app.AppContext.CatalogService.updateItemRecord(facturacion.app.AppContext.Session, record); } }
        catch (Exception e) { UtilI.showError(this, e); return; }

        // Publishing the record and returning to mode 2 lets updateState close an autoAdd dialog
        // with a result.
        result = record;
        mode = 2;
        updateState();
    }

    public Object getResult() { return result; }

    private void closeDialog(java.awt.event.WindowEvent evt) {
        this.setVisible(false); dispose();
    }

}
