/*
 * A Swing form that maintains reference document types, each with a code, name, observation and
 * active flag, through AppContext.CatalogService. A four-state mode drives it. loadRecord fills
 * the shared record field and the form, the handlers switch mode, and updateState enables controls
 * to match, also locking edit and delete for numeric codes. save validates the code and name,
 * writes them into record, inserts in mode 3 or updates otherwise, and exposes the record through
 * getResult. When opened with id -1 and autoAdd, the dialog goes straight to adding and closes
 * itself once adding ends.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import reutil.UtilI;

public class ReferenceDocTypeDialog extends javax.swing.JDialog implements ActionListener, WindowListener {
    // 1: sin registro, 2: mostrando registro, 3: agregando, 4: modificando
    private int mode;
    /**
     * Entity being shown or edited. onSearch relies on a failed loadRecord leaving this same
     * object in place.
     */
    private facturacion.ent.DocType record;
    /**
     * Read by init and updateState. updateState closes the dialog whenever this is true and mode
     * is not 3.
     */
    private boolean autoAdd = false;
    /**
     * Holds the record after a successful save, and stays null otherwise.
     */
    private Object result = null;


    public ReferenceDocTypeDialog(javax.swing.JDialog parent, boolean modal, int doc_type, boolean autoAdd) {
        // autoAdd is assigned before init, because init may call onAdd and updateState, which both
        // read it.
        super(parent, modal); this.autoAdd = autoAdd;
        init(doc_type);
    }

    public ReferenceDocTypeDialog(javax.swing.JFrame parent, boolean modal) {
        super(parent, modal);
        // Opened from a frame, the dialog starts empty and never in autoAdd.
        init(-1);
    }

    private void init(int doc_type) {
        buildComponents();
        loadRecord(doc_type);
        // A given id leads to mode 2. If no record is held after loading, the form is reset to
        // mode 1. Only an empty start (-1) honours autoAdd by going straight to adding.
        if (doc_type!=-1) { this.mode = 2; if (record == null) { loadRecord(-1); this.mode = 1; } }
        else { this.mode=1;
            if (autoAdd) { onAdd(null); }
        }

        updateState();
        UtilI.showWindow(this);
    }

    private void updateState() {
        if (autoAdd && mode != 3) { setVisible(false); dispose(); return; }

        // BOTONES =================
        btnSearch.setEnabled(mode == 2 || mode == 1);
        btnAdd.setEnabled( mode == 2 || mode == 1);
        btnCancel.setEnabled(mode == 3 || mode ==4);
        btnEdit.setEnabled(mode == 2 && record.id!=0);
        btnSave.setEnabled(mode == 3 || mode == 4);
        btnDelete.setEnabled(mode==2 && record.id!=0);
        // This runs after the lines above, so any code that reutil.Validador.esInt accepts turns
        // off edit and delete even in mode 2. For example, a loaded code "801" can be viewed but
        // not changed or deleted.
        if (reutil.Validador.esInt(txtCode.getText())) { btnEdit.setEnabled(false); btnDelete.setEnabled(false); } // los códigos numéricos no se modifican ni eliminan

        chkActive.setEnabled(mode == 3 || mode == 4);
        // Code, name and observation are editable only in modes 3 and 4.
        txtCode.setEditable(mode==3||mode==4);
        txtName.setEditable(mode==3||mode==4);
        txtObservation.setEditable(mode==3||mode==4);
    }

    /**
     * -1 clears every field and installs a new entity. Any other id is fetched from the service.
     * On error the failure is reported and record keeps its previous object. The code is shown by
     * concatenating it onto an empty string.
     */
    private void loadRecord(int doc_type) {
        if (doc_type==-1) { record = new facturacion.ent.DocType(); 
        chkActive.setSelected(false); txtCode.setText(""); txtName.setText(""); txtObservation.setText(""); return; }

        try { record = facturacion.app.AppContext.CatalogService.getDocType(facturacion.app.AppContext.Session, doc_type); }
        catch (Exception e) { UtilI.showError(this, e); return; }

        chkActive.setSelected(record.status==0); txtCode.setText(""+record.code); txtName.setText(record.name); txtObservation.setText(record.observation);
    }


    private void buildComponents() {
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
        lblCode = new javax.swing.JLabel();
        txtCode = new javax.swing.JTextField();
        lblObservation = new javax.swing.JLabel();
        txtObservation = new javax.swing.JTextField();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Tipos de Documento especiales para referencia");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        pnlMain.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        lblName.setText("Nombre");
        pnlMain.add(lblName, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));
        txtName.addActionListener(this);
        pnlMain.add(txtName, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 63, 351, -1));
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
        pnlMain.add(pnlButtons, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 135, 522, 36));
        chkActive.setText("Activo");
        pnlMain.add(chkActive, new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 9, -1, -1));
        lblCode.setText("Código");
        pnlMain.add(lblCode, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));
        pnlMain.add(txtCode, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 36, 81, -1));
        lblObservation.setText("Observación");
        pnlMain.add(lblObservation, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));
        txtObservation.addActionListener(this);
        pnlMain.add(txtObservation, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 90, 351, -1));
        getContentPane().add(pnlMain, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 522, 180));
        pack();
    }


    // Variables declaration - do not modify
    private javax.swing.JButton btnAdd;
    private javax.swing.JButton btnSearch;
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnDelete;
    private javax.swing.JButton btnSave;
    private javax.swing.JButton btnEdit;
    private javax.swing.JCheckBox chkActive;
    private javax.swing.JLabel lblName;
    private javax.swing.JLabel lblCode;
    private javax.swing.JLabel lblObservation;
    private javax.swing.JPanel pnlMain;
    private javax.swing.JPanel pnlButtons;
    private javax.swing.JTextField txtCode;
    private javax.swing.JTextField txtName;
    private javax.swing.JTextField txtObservation;
    // End of variables declaration


    @Override
    public void actionPerformed(ActionEvent event) {
        // Dispatches by source. The code field has no listener registered, so only Enter in name
        // or observation reaches here.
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
     * Enter in the name field runs the same save as the Guardar button.
     */
    private void onNameEnter(java.awt.event.ActionEvent evt) {
        save();
    }

    private void onSearch(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onSearch
        // The search dialog's selection is read right after construction, and null means the user
        // picked nothing.
        DocumentSearchDialog dialog = new DocumentSearchDialog(this, true);
        if (dialog.getSelectedEntity() == null) return;
        // Keeping the old reference reveals a failed load. loadRecord replaces record only on
        // success, so an unchanged reference leaves the mode and controls as they were.
        facturacion.ent.DocType previous = record;
        loadRecord(dialog.getSelectedEntity().id);
        if (record == previous) return;
        mode = 2;
        updateState();
    }//GEN-LAST:event_onSearch

    private void onAdd(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onAdd
        loadRecord(-1);
        // A new type starts active, with focus on the code field, which is the first one save
        // validates.
        chkActive.setSelected(true);
        mode = 3;
        updateState();
        txtCode.requestFocus();
    }//GEN-LAST:event_onAdd

    private void onEdit(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onEdit
        mode = 4;
        updateState();
    }//GEN-LAST:event_onEdit

    private void onDelete(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onDelete
        // Deletes the current id after confirmation. A service error keeps the record and the
        // mode.
        if (!UtilI.confirm(this, "Está seguro de eliminarlo?")) return;
        try { facturacion.app.AppContext.CatalogService.deleteDocType(facturacion.app.AppContext.Session, record.id); }
        catch (Exception e) { UtilI.showError(this, e); return; }

        loadRecord(-1); mode = 1;
        updateState();
    }//GEN-LAST:event_onDelete

    private void onCancel(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onCancel
        // Cancelling an edit fetches the stored values again, while cancelling an add clears the
        // form. Under autoAdd the resulting mode closes the dialog with no result.
        if (mode == 4) { loadRecord(record.id); mode=2; }
        else { loadRecord(-1); mode = 1; }
        updateState();
    }//GEN-LAST:event_onCancel

    private void onSave(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onSave
        save();
    }//GEN-LAST:event_onSave

    /**
     * Checks run in order, and the first failure stops the save. Code and name must be non-empty,
     * the code may have at most 3 characters and must not be numeric, and the name may have at
     * most 50. For example, "AB1" passes, "12" is rejected as numeric, and "801" gets its own
     * warning without moving focus.
     */
    public void save() {
        UtilI.commitEdits(this);
        if (UtilI.warnIfEmpty(this, txtCode, "Debe indicar un CÓDIGO")) return;
        if (UtilI.warnIfEmpty(this, txtName, "Debe indicar un NOMBRE")) return;
        if (txtCode.getText().length()>3) { UtilI.showWarning(this, "El CÓDIGO sólo puede tener hasta 3 caracteres."); txtCode.requestFocus(); return; }
        if (reutil.Validador.esInt(txtCode.getText())) {
          if (txtCode.getText().equals("801")) UtilI.showWarning(this, "Usted está confundido. El código 801 se refiere a la ORDEN DE COMPRA.");
          else { UtilI.showWarning(this, "El CÓDIGO no puede ser numérico. Los códigos numéricos están reservados."); txtCode.requestFocus(); }
        return; }
        
        // The name length is checked only after all code rules pass. A 60-character name reports
        // "Ha usado 60." and puts focus on the name.
        if (txtName.getText().length() > 50) {
            UtilI.showTextDialog(this, true, "Favor indique un nombre de máximo 50 caraceres. Ha usado " + txtName.getText().length() + ".");
            txtName.requestFocus();
            return;
        }

        record.code = txtCode.getText();
        // The typed name is copied into both name and description.
        record.name = record.description = txtName.getText();
        record.observation = txtObservation.getText();

        // Checked Activo stores status 0 and unchecked stores 1, the inverse of how loadRecord
        // shows it.
        record.status = 1; if (chkActive.isSelected()) record.status = 0;

        // Mode 3 inserts and keeps the returned id, and any other mode updates. On failure the
        // error is shown and the dialog keeps its current mode.
        try { if (this.mode == 3) { record.id = facturacion.app.AppContext.CatalogService.insertDocType(facturacion.app.AppContext.Session, record); }
            else { facturacion.app.AppContext.CatalogService.updateDocType(facturacion.app.AppContext.Session, record); } }
        catch (Exception e) { UtilI.showError(this, e); return; }

        // Publishing the record and returning to mode 2 lets updateState close an autoAdd dialog
        // with a result.
        result = record;
        mode = 2;
        updateState();
    }

    public Object getResult() { return result; }

    private void closeWindow(java.awt.event.WindowEvent evt) {
        this.setVisible(false); dispose();
    }


    /**
     * Enter in the observation field also saves.
     */
    private void onObservationEnter(java.awt.event.ActionEvent evt) {
        save();
    }

}
