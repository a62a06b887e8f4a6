/*
 * Maintains the departments of one client through a dialog with the same four states as the bank
 * account form. setDepartment and the action handlers change the state and call updateButtons,
 * which enables controls per state and also turns off Add, Edit and Delete when Permiso.ok(802) is
 * false. The department field holds the record shown or being edited, and saveDepartment copies
 * the two text fields into it before inserting or updating. In readOnly mode the dialog opens
 * adding and disposes itself as soon as the state leaves 3. getResult returns a department only
 * after an insert.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import facturacion.app.AppContext;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

public class DepartmentDialog extends javax.swing.JDialog implements  ActionListener
{
    // 1: nothing loaded, 2: department shown, 3: adding, 4: editing
    int state = 1;
    /**
     * The client whose departments are searched and to which new or saved departments are
     * attached.
     */
    int clientId;
    facturacion.ent.Department department;
    // when set, the dialog opens straight into adding and closes as soon as it leaves that state
    boolean readOnly = false;
    /**
     * Set only when an insert succeeds; updates leave it unchanged.
     */
    Object result = null;
    
    public DepartmentDialog (JDialog parent, boolean modal, int clientId, boolean readOnly)
    {
        super(parent, modal);
        
        // Components come first, because newDepartment and setDepartment write into the text
        // fields. clientId is then set before newDepartment copies it into the new department.
        buildComponents();
        this.clientId = clientId;
        this.readOnly = readOnly;
        // readOnly starts an add in state 3. Otherwise setDepartment(null) clears the form and
        // sets state 1.
        if (readOnly)
            newDepartment(null);
        else
            setDepartment(null);
        updateButtons();
        
        UtilI.showWindow(this);
    }

    private void updateButtons()
    {
        if (readOnly && state != 3) {
            setVisible(false);
            dispose();
            return;
        }
        
        btnSearch.setEnabled(state == 1 || state == 2);
        
        btnAdd.setEnabled(state == 1 || state == 2);
        btnEdit.setEnabled(state == 2);
        btnDelete.setEnabled(state == 2);
        
        btnSave.setEnabled(state == 3 || state == 4);
        btnCancel.setEnabled(state == 3 || state == 4);
        
        txtCode.setEditable(state == 3 || state == 4);
        txtDescription.setEditable(state == 3 || state == 4);

        // The permission check runs after the state rules and only turns buttons off. Without
        // permission, Search, Save and Cancel still follow the state.
        if (!Permiso.ok(802)) {
            btnAdd.setEnabled(false);
            btnEdit.setEnabled(false);
            btnDelete.setEnabled(false);
        }        
    }

    /**
     * On a failed fetch it returns before setDepartment, so department, the fields and the state
     * keep their current values.
     */
    private void loadDepartment(int departmentId)
    {
        facturacion.ent.Department department;

        try {
            department = AppContext.DataAccess.getDepartment(AppContext.Session, departmentId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        setDepartment(department);
    }

    /**
     * A null department clears the fields and sets state 1; anything else is shown in state 2.
     * Both paths refresh the buttons.
     */
    private void setDepartment(facturacion.ent.Department department)
    {
        this.department = department;
        if (department == null) {
            txtCode.setText("");
            txtDescription.setText("");
            state = 1;
            updateButtons();
            return;
        }
        
        txtCode.setText(department.code);
        txtDescription.setText(department.description);
        state = 2;
        updateButtons();        
    }

    private void buildComponents()
    {
        mainPanel = new JPanel();
        txtDescription = new JTextField();
        lblDescription = new JLabel();
        lblCode = new JLabel();
        txtCode = new JTextField();
        btnSearch = new JButton();
        buttonPanel = new JPanel();
        btnDelete = new JButton();
        btnAdd = new JButton();
        btnEdit = new JButton();
        btnSave = new JButton();
        btnCancel = new JButton();

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Departamentos del Mandante");
        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        txtDescription.addActionListener(this);
        mainPanel.add(txtDescription, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 70, 306, -1));

        lblDescription.setText("Descripción");
        mainPanel.add(lblDescription, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 70, -1, -1));

        lblCode.setText("Código");
        mainPanel.add(lblCode, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 40, -1, -1));
        mainPanel.add(txtCode, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 40, 110, -1));

        btnSearch.setText("Buscar");
        btnSearch.addActionListener(this);
        mainPanel.add(btnSearch, new org.netbeans.lib.awtextra.AbsoluteConstraints(370, 10, -1, -1));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 11, 5));

        btnDelete.setText("Eliminar");
        btnDelete.addActionListener(this);
        buttonPanel.add(btnDelete);

        btnAdd.setText("Agregar");
        btnAdd.addActionListener(this);
        buttonPanel.add(btnAdd);

        btnEdit.setText("Modificar");
        btnEdit.addActionListener(this);
        buttonPanel.add(btnEdit);

        btnSave.setText("Guardar");
        btnSave.addActionListener(this);
        buttonPanel.add(btnSave);

        btnCancel.setText("Cancelar");
        btnCancel.addActionListener(this);
        buttonPanel.add(btnCancel);

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, 441, 27));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 460, 160));

        pack();
    }

    public void actionPerformed(ActionEvent ae)
    {
        if (ae.getSource() == txtDescription) {
            submitOnEnter(ae);
        } else if (ae.getSource() == btnSearch) {
            searchDepartment(ae);
        } else if (ae.getSource() == btnDelete) {
            deleteDepartment(ae);
        } else if (ae.getSource() == btnAdd) {
            newDepartment(ae);
        } else if (ae.getSource() == btnEdit) {
            editDepartment(ae);
        } else if (ae.getSource() == btnSave) {
            saveDepartment(ae);
        } else if (ae.getSource() == btnCancel) {
            cancelEdit(ae);
        }
    }

    /**
     * Enter in the description field saves only while Save is enabled, that is while adding or
     * editing.
     */
    private void submitOnEnter(ActionEvent ae)
    {
        if (btnSave.isEnabled())
            saveDepartment(null);
    }

    private void searchDepartment(ActionEvent ae)
    {
        SelectDepartmentDialog dlg = new SelectDepartmentDialog(this, true, this.clientId);
        if (dlg.getSelection() == null)
            return;
        
        setDepartment(dlg.getSelection());
        updateButtons();
    }

    private void editDepartment(ActionEvent ae)
    {
        state = 4;
        updateButtons();        
    }

    /**
     * Adding (3) discards the new department. Editing re-fetches it by id so the form drops any
     * unsaved text.
     */
    private void cancelEdit(ActionEvent ae)
    {
        if (state == 3)
            setDepartment(null);
        else
            loadDepartment(department.id);        
    }

    private void deleteDepartment(ActionEvent ae)
    {
        if (!UtilI.confirm(this, "Está seguro de eliminarlo?"))
            return;

        try {
            AppContext.DataAccess.deleteDepartment(AppContext.Session, department.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        setDepartment(null);
    }

    private void saveDepartment(ActionEvent ae)
    {
        // Both fields are rewritten with Util.formatearMay's output before the empty checks, so
        // the checks, the stored values and the visible text all match.
        txtCode.setText(Util.formatearMay(txtCode.getText()));
        txtDescription.setText(Util.formatearMay(txtDescription.getText()));

        if (txtCode.getText().length() == 0) {
            UtilI.showWarning(this, "Debe indicar un código");
            return;
        }
        
        if (txtDescription.getText().length() == 0) {
            UtilI.showWarning(this, "Debe indicar un descripcion");
            return;
        }

        // clientId is written again here so an edited department is stored under this dialog's
        // client.
        department.clientId = clientId;
        department.code = txtCode.getText();
        department.description = txtDescription.getText();

        // Only an insert sets the new id and result; an update keeps the id and leaves result
        // untouched. A failure returns with the state unchanged so the user can retry.
        if (state == 3) {
            try {
                department.id = AppContext.DataAccess.insertDepartment(AppContext.Session, department);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            result = department;
        } else {
            try {
                AppContext.DataAccess.updateDepartment(AppContext.Session, department);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }            
        }
       
        state = 2;
        updateButtons();
    }

    /**
     * Prepares a fresh department tied to clientId, with empty fields, state 3 and focus on the
     * code field.
     */
    private void newDepartment(ActionEvent ae)
    {
        department = new facturacion.ent.Department();
        department.clientId = this.clientId;
        txtCode.setText("");
        txtDescription.setText("");
        state = 3;
        updateButtons();
        txtCode.requestFocus();
    }

    /**
     * The cast is from result, which only ever holds a Department or null.
     */
    public facturacion.ent.Department getResult ()
    {
        return (facturacion.ent.Department)result;
    }

    private JButton btnAdd;
    private JButton btnSearch;
    private JButton btnCancel;
    private JButton btnDelete;
    private JButton btnSave;
    private JButton btnEdit;
    private JLabel lblDescription;
    private JLabel lblCode;
    private JPanel buttonPanel;
    private JPanel mainPanel;
    private JTextField txtCode;
    private JTextField txtDescription;
}
