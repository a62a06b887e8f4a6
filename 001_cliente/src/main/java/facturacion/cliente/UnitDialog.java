/*
 * Swing dialog for maintaining unit records: a required short name of at most 8 characters and an
 * optional description, read and written through AppContext.CatalogService. Handlers load or clear
 * the unit field, set state to 1 (no record), 2 (viewing), 3 (adding) or 4 (editing), then call
 * refreshButtons to enable the matching controls. Pressing Enter in either text field saves only
 * while Guardar is enabled. In autoClose mode the dialog is shown only when it starts in add mode
 * and disposes itself once state leaves 3, with the saved unit available from getResult.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Unidad;
import reutil.UtilI;

public class UnitDialog extends JDialog  implements ActionListener, WindowListener {
    // 1: sin registro, 2: consultando, 3: agregando, 4: modificando
    private int state;
    /**
     * Unit shown and sent to insert, update or delete; a failed load leaves it holding its
     * previous value.
     */
    private Unidad unit;
    /**
     * initialize reads this flag, which is why the JDialog constructor assigns it before calling
     * initialize.
     */
    private boolean autoClose=false;
    /**
     * Stays null until a save succeeds, so a cancel leaves it null.
     */
    private Object result=null;  // último registro guardado
    private JButton btnAdd;
    private JButton btnHelp;
    private JButton btnSearch;
    private JButton btnCancel;
    private JButton btnDelete;
    private JButton btnSave;
    private JButton btnEdit;
    private JLabel lblDescription;
    private JLabel lblPrintable;
    private JLabel lblShortName;
    private JLabel lblOptional;
    private JPanel pnlMain;
    private JPanel pnlButtons;
    private JTextField txtDescription;
    private JTextField txtShortName;


    /**
     * unidadId -1 opens blank; with autoClose a blank start goes straight to add mode, while a
     * real id leaves state 2, which refreshButtons turns into an immediate dispose without the
     * dialog ever being shown.
     */
    public UnitDialog(JDialog parent, boolean modal, int unidadId, boolean autoClose) {
        super(parent, modal);
        this.autoClose=autoClose;
        initialize(unidadId);
    }

    /**
     * Standalone use: blank record, state 1, auto-close off.
     */
    public UnitDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initialize(-1);
    }

    /**
     * onAdd runs only for a blank start, so autoClose combined with a real id ends in state 2.
     */
    private void initialize(int unidadId) {
        buildLayout();
        loadUnit(unidadId);
        if(unidadId != -1) {
            this.state = 2;
        } else {
            this.state = 1;
            if(autoClose) {
                onAdd(null);
            }
        }
        refreshButtons();
        // Example: autoClose with unidadId 5 gives state 2, refreshButtons has already disposed
        // the dialog, and this test skips showing it; with unidadId -1 state is 3 and the dialog
        // is shown.
        if(!autoClose || state == 3) {
            UtilI.showWindow(this);  // centramos el form en la pantalla...
        }
    }

    /**
     * Edit and delete depend only on state 2 here, with no check of unit.id; the text fields are
     * editable only in states 3 and 4.
     */
    private void refreshButtons() {
        if(autoClose && state != 3) {
            setVisible(false);
            this.dispose();
            return;
        }
        btnSearch.setEnabled(state == 2 || state == 1);
        btnAdd.setEnabled(state == 2 || state == 1);
        btnCancel.setEnabled(state == 3 || state == 4);   
        btnEdit.setEnabled(state == 2);
        btnSave.setEnabled(state == 3 || state == 4);
        btnDelete.setEnabled(state == 2);
        txtShortName.setEditable(state == 3 || state == 4);
        txtDescription.setEditable(state == 3 || state == 4);

    }

    /**
     * A service error shows the message and keeps unit and both fields as they were.
     */
    private void loadUnit(int unitId) {
        if (unitId == -1) {
            unit = new Unidad();
            txtShortName.setText("");
            txtDescription.setText("");
            return;
        }
        try {
            unit = AppContext.CatalogService.getUnidad(AppContext.Session, unitId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        } 
        txtShortName.setText(unit.shortName);
        txtDescription.setText(unit.description);
    }


    private void buildLayout() {
        pnlMain = new JPanel();
        lblDescription = new JLabel();
        txtDescription = new JTextField();
        lblShortName = new JLabel();
        txtShortName = new JTextField();
        pnlButtons = new JPanel();
        btnSearch = new JButton();
        btnDelete = new JButton();
        btnAdd = new JButton();
        btnEdit = new JButton();
        btnSave = new JButton();
        btnCancel = new JButton();
        lblPrintable = new JLabel();
        lblOptional = new JLabel();
        btnHelp = new JButton();
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Unidades");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());
        pnlMain.setLayout(new AbsoluteLayout());
        lblDescription.setText("Descripción");
        pnlMain.add(lblDescription, new AbsoluteConstraints(27, 54, -1, -1));
        // Enter in the description field goes to onDescriptionEntered through actionPerformed.
        txtDescription.addActionListener(this);
        pnlMain.add(txtDescription, new AbsoluteConstraints(108, 54, 324, -1));
        lblShortName.setText("Nombre Corto");
        pnlMain.add(lblShortName, new AbsoluteConstraints(27, 27, -1, -1));
        // Enter in the short-name field goes to onShortNameEntered through actionPerformed.
        txtShortName.addActionListener(this);
        pnlMain.add(txtShortName, new AbsoluteConstraints(108, 27, 90, -1));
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
        pnlMain.add(pnlButtons, new AbsoluteConstraints(0, 108, 522, 36));
        lblPrintable.setText("(éste es el imprimible)");
        pnlMain.add(lblPrintable, new AbsoluteConstraints(198, 27, -1, -1));
        lblOptional.setText("(opcional)");
        pnlMain.add(lblOptional, new AbsoluteConstraints(432, 54, -1, -1));
        btnHelp.setText("?");
        // The ? button only shows a fixed informational message.
        btnHelp.addActionListener(this);
        pnlMain.add(btnHelp, new AbsoluteConstraints(468, 9, -1, -1));
        getContentPane().add(pnlMain, new AbsoluteConstraints(0, 0, 522, 150));
        pack();
    }


    /**
     * Dispatches by event source; buildLayout registers this dialog on every button and on both
     * text fields.
     */
    public void actionPerformed(ActionEvent e) {
         if (e.getSource() == txtDescription) {
            onDescriptionEntered(e);
        } else
         if (e.getSource() == txtShortName) {
            onShortNameEntered(e);
        } else
         if (e.getSource() == btnSearch) {
            onSearch(e);
        } else if (e.getSource() == btnDelete) {
            onDelete(e);
        } else if (e.getSource() == btnAdd) {
            onAdd(e);
        } else if (e.getSource() == btnEdit) {
            onEdit(e);
        } else if (e.getSource() == btnSave) {
            onSave(e);
        } else if (e.getSource() == btnCancel) {
            onCancel(e);
        } else if (e.getSource() == btnHelp) {
            onHelp(e);
        }
    }

    public void windowActivated(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    public void windowClosing(WindowEvent e) {
        if(e.getSource()==this) {
            closeWindow(e);            
        }
    }
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}

    
    /**
     * Guardar is enabled only in states 3 and 4, so Enter while viewing does nothing.
     */
    private void onShortNameEntered(ActionEvent e) {
        if (this.btnSave.isEnabled()) { // verificamos que sea uno editable...
            onSave(null);
        }       
    }
    
    /**
     * Same rule as the short-name field: Enter saves only while Guardar is enabled.
     */
    private void onDescriptionEntered(ActionEvent e) {
        if (this.btnSave.isEnabled()) { // verificamos que sea uno editable...
            onSave(null);
        }
    }

    /**
     * The picked object is stored in unit before the reload, so if getUnidad fails unit still
     * holds the selection while the fields keep the old text. A null selection changes nothing.
     */
    private void onSearch(ActionEvent e) {
        UnidadSelectionDialog dlg = new UnidadSelectionDialog(this, true);
        if (dlg.getSelected() == null) {
            return;
        }
        unit = (Unidad) dlg.getSelected();
        loadUnit(unit.id);
        state = 2;
        refreshButtons();
    }

    /**
     * Focus goes to the short name, the only required field.
     */
    private void onAdd(ActionEvent e) {
        loadUnit(-1);
        state = 3;
        refreshButtons();
        txtShortName.requestFocus();
    }

    private void onEdit(ActionEvent e) {
        state = 4;
        refreshButtons();
    }

    /**
     * Deletes by unit.id after confirmation; an error leaves the record and state unchanged for a
     * retry.
     */
    private void onDelete(ActionEvent e) {
        if (!UtilI.confirm(this, "Está seguro de eliminarla?")) {
            return;
        }
        try {
            AppContext.CatalogService.deleteUnidad(AppContext.Session, unit.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        this.loadUnit(-1);
        this.state = 1;
        refreshButtons();
    }  
                
    /**
     * Cancelling an edit refetches the stored unit, dropping field changes; cancelling an add
     * clears to state 1, which closes an autoClose dialog with result null.
     */
    private void onCancel(ActionEvent e) {
        if (state == 4) {
            loadUnit(unit.id);
            state = 2;
        } else {
            loadUnit(-1);
            state = 1;
        }
        this.refreshButtons();
    }  
 
    /**
     * commitEdits runs before the fields are read, and a true return from warnIfEmpty stops the
     * save. Length counts characters: a short name of 8 passes, 9 is refused and focus returns to
     * the field. The description is copied as typed, empty allowed.
     */
    private void onSave(ActionEvent e) {
        UtilI.commitEdits(this);
        if (UtilI.warnIfEmpty(this, txtShortName, "Debe indicar un NOMBRE CORTO")) {
            return;
        }
        if (txtShortName.getText().length() > 8) {
            UtilI.showWarning(this, "Favor indique unidades de máximo 8 caracteres");
            txtShortName.requestFocus();
            return;
        }
        unit.shortName = txtShortName.getText();
        unit.description = txtDescription.getText();
        try {
            // Storing the returned id lets later saves of this unit update it instead of inserting
            // again.
            if (this.state == 3) {
                unit.id = AppContext.CatalogService.insertUnidad(AppContext.Session, unit);  // lo inserta y nos retorna tambien el NEW-IDENTITY-VALUE generado para ese registro
            } else {
                AppContext.CatalogService.updateUnidad(AppContext.Session, unit);      // actualiza...
            }
        } catch (Exception ex) {
            // On failure state stays 3 or 4, so the fields stay editable for a retry and result is
            // unchanged.
            UtilI.showError(this, ex);
            return;
        }
        // Moving to state 2 closes an autoClose dialog through refreshButtons, with result already
        // set.
        this.result=unit;
        state = 2;
        this.refreshButtons();
    }
 
    /**
     * In autoClose mode this is the unit saved just before the dialog closed.
     */
    public Object getResult() {
        return this.result;
    }

    /**
     * Hides and disposes the dialog without saving; result keeps what the last save stored.
     */
    private void closeWindow(WindowEvent windowEvent) {
        setVisible(false);        
        dispose();        
    }

    /**
     * Only displays a message; no state or field changes.
     */
    private void onHelp(ActionEvent e) {
        UtilI.showMessage(this,"En un DTE enviado por sistema (XML), la unidad sólo se incluye si es de hasta 4 caracteres");
    }
}
