/*
 * Swing dialog for maintaining die-type records: a name, an active flag and a yes/no choice of
 * whether a work order with this type may carry a strike count, read and written through
 * AppContext.CatalogService. Handlers load or clear the die field, set state to 1 (no record), 2
 * (viewing), 3 (adding) or 4 (editing), then call refreshButtons, which enables the controls for
 * that state. save validates the inputs, copies them into die and inserts or updates it. In
 * autoClose mode the dialog opens in add mode and disposes itself once state leaves 3, leaving the
 * saved die in getResult.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Die;
import reutil.UtilI;

public class DieTypeDialog extends JDialog implements ActionListener, WindowListener {

    // 1: sin registro, 2: consultando, 3: agregando, 4: modificando
    private int state;
    /**
     * Record being shown and the one sent to insert, update and delete; it stays null if the first
     * load fails, since loadDie keeps the previous value on error.
     */
    private Die die;
    /**
     * True when the dialog is used only to add one die: initialize forces add mode and
     * refreshButtons disposes the dialog whenever state is not 3.
     */
    private boolean autoClose;
    private Object result;  // último registro guardado
    private JButton btnAdd;
    private JButton btnSearch;
    private JButton btnCancel;
    private JButton btnDelete;
    /**
     * Groups rbYes and rbNo so at most one is selected; loadDie(-1) clears it, so a new die has no
     * answer until the user picks one.
     */
    private ButtonGroup buttonGroup;
    private JButton btnSave;
    private JButton btnEdit;
    private JCheckBox chkActive;
    private JLabel lblName;
    private JLabel lblStrikes;
    private JPanel pnlMain;
    private JPanel pnlButtons;
    private JRadioButton rbNo;
    private JRadioButton rbYes;
    private JTextField txtName;


    /**
     * Standalone use: blank record, state 1, auto-close off.
     */
    public DieTypeDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initialize(-1, false);
    }

    /**
     * dieId -1 opens blank; with autoClose true any loaded die is discarded, because initialize
     * then calls onAdd.
     */
    public DieTypeDialog(JDialog parent, boolean modal, int dieId, boolean autoClose) {
        super(parent, modal);
        initialize(dieId, autoClose);
    }


    /**
     * Widgets are built before loadDie fills them, state is set before refreshButtons reads it,
     * and the dialog is shown last.
     */
    private void initialize(int dieId, boolean autoClose) {
        buildLayout();

        this.autoClose = autoClose;
        loadDie(dieId);
        // The die != null check keeps state 1 when the first load failed; in state 1
        // refreshButtons never reaches die.id, since each && stops at the state test.
        if(dieId != -1 && die != null) {
            state = 2;
        } else {
            state = 1;
        }
        // State 3 here keeps the refreshButtons call below from disposing the dialog before it is
        // shown.
        if(autoClose) {
            onAdd(null);
        }
        refreshButtons();
        // centramos el dialog:
        UtilI.showWindow(this);
    }

    /**
     * Search and add are enabled in states 1 and 2, save, cancel and all inputs in states 3 and 4,
     * and edit and delete only in state 2 with a non-zero die.id.
     */
    private void refreshButtons() {
        if (this.autoClose && this.state != 3) {
            // autoclose implica que al incorporar un nombre, luego sale sin preguntar
            setVisible(false);
            dispose();
            return;
        }
        btnSearch.setEnabled(state == 2 || state == 1);
        btnAdd.setEnabled(state == 2 || state == 1);
        btnCancel.setEnabled(state == 3 || state == 4);
        btnEdit.setEnabled(state == 2 && die.id != 0);
        btnSave.setEnabled(state == 3 || state == 4);
        btnDelete.setEnabled(state == 2 && die.id != 0);
        chkActive.setEnabled(state == 3 || state == 4);
        txtName.setEditable(state == 3 || state == 4);
        rbYes.setEnabled(state == 3 || state == 4);
        rbNo.setEnabled(state == 3 || state == 4);
    }

    /**
     * On a service error the message is shown and die and the fields keep their previous contents.
     */
    private void loadDie(int dieId) {
        if (dieId == -1) {
            // agregar nuevo:
            die = new Die ();
            chkActive.setSelected(false);
            txtName.setText("");
            buttonGroup.clearSelection();
            return;
        }
        try {
            die = AppContext.CatalogService.getDie(AppContext.Session, dieId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // status 0 means active; any other value leaves Activo unchecked.
        chkActive.setSelected((die.status == 0));
        txtName.setText(die.name);
        // Only 1 means strikes are allowed; any other stored value shows No.
        if (die.allowsStrikes == 1) {
            rbYes.setSelected(true);
        } else {
            rbNo.setSelected(true);
        }
    }


    private void buildLayout() {
        buttonGroup = new ButtonGroup();
        pnlMain = new JPanel();
        lblName = new JLabel();
        txtName = new JTextField();
        pnlButtons = new JPanel();
        btnSearch = new JButton();
        btnDelete = new JButton();
        btnAdd = new JButton();
        btnEdit = new JButton();
        btnSave = new JButton();
        btnCancel = new JButton();
        chkActive = new JCheckBox();
        lblStrikes = new JLabel();
        rbYes = new JRadioButton();
        rbNo = new JRadioButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Tipos de Troquel");
        // The close box reaches windowClosing through this listener, in addition to
        // DISPOSE_ON_CLOSE.
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        pnlMain.setLayout(new AbsoluteLayout());

        lblName.setText("Nombre");
        pnlMain.add(lblName, new AbsoluteConstraints(27, 45, -1, -1));

        // Enter in the name field goes to actionPerformed and saves when the field is editable.
        txtName.addActionListener(this);
        pnlMain.add(txtName, new AbsoluteConstraints(126, 45, 324, -1));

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

        pnlMain.add(pnlButtons, new AbsoluteConstraints(0, 117, 495, 36));

        chkActive.setText("Activo");
        pnlMain.add(chkActive, new AbsoluteConstraints(423, 9, -1, -1));

        lblStrikes.setText("Admite N°golpes?");
        pnlMain.add(lblStrikes, new AbsoluteConstraints(27, 72, -1, -1));

        // Both radios join buttonGroup, the group that clearSelection in loadDie resets.
        buttonGroup.add(rbYes);
        rbYes.setText("Sí");
        pnlMain.add(rbYes, new AbsoluteConstraints(126, 69, -1, -1));

        buttonGroup.add(rbNo);
        rbNo.setText("No");
        pnlMain.add(rbNo, new AbsoluteConstraints(171, 69, -1, -1));

        getContentPane().add(pnlMain, new AbsoluteConstraints(0, 0, 495, 162));

        pack();
    }


    /**
     * Dispatches by event source; buildLayout registers this dialog on every button and on the
     * name field.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == txtName) {
            onNameEntered(e);
        } else if (e.getSource() == btnSearch) {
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
        }
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
        if (e.getSource() == this) {
            closeWindow(e);
        }
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }


    /**
     * The field is editable only in states 3 and 4, so Enter never saves while viewing.
     */
    private void onNameEntered(ActionEvent e) {
        if (this.txtName.isEditable()) {
            save();
        }
    }

    /**
     * The selection is read when the modal picker's constructor returns; null changes nothing,
     * otherwise the die is fetched again by id and shown in state 2.
     */
    private void onSearch(ActionEvent e) {
        DieDialog dlg = new DieDialog(this, true);
        if (dlg.getSelected() == null) {
            return;
        }
        loadDie(((Die) dlg.getSelected()).id);
        state = 2;
        refreshButtons();
    }

    /**
     * New dies default to active: the box is checked after loadDie(-1) cleared it, while the radio
     * pair stays unselected.
     */
    private void onAdd(ActionEvent e) {
        loadDie(-1);
        chkActive.setSelected(true);
        state = 3;
        refreshButtons();
        txtName.requestFocus();
    }

    private void onEdit(ActionEvent e) {
        state = 4;
        refreshButtons();
    }

    /**
     * Deletes by die.id after confirmation; on a service error the record and state are kept.
     */
    private void onDelete(ActionEvent e) {
        if (!UtilI.confirm(this, "Está seguro de eliminarlo?")) {
            return;
        }
        try {
            AppContext.CatalogService.deleteDie(AppContext.Session, die.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadDie(-1);
        state = 1;
        refreshButtons();
    }


    /**
     * Cancelling an edit refetches the stored die, dropping field changes; cancelling an add goes
     * blank in state 1, which in autoClose mode closes the dialog with result null.
     */
    private void onCancel(ActionEvent e) {
        if (state == 4) {
            loadDie(die.id);
            state = 2;
        } else {
            loadDie(-1);
            state = 1;
        }
        refreshButtons();
    }

    private void onSave(ActionEvent e) {
        save();
    }

    /**
     * Checks run in order: name, then strike choice, then the service call. Each failed check
     * shows a message and returns before die is modified, leaving state unchanged. Only a
     * zero-length name is rejected. Example: Sí selected and Activo unchecked give allowsStrikes 1
     * and status 1.
     */
    private void save() {
        UtilI.commitEdits(this);
        if (txtName.getText().length() == 0) {
            UtilI.showMessage(this, "Debe indicar un nombre. Posteriormente distinguirá los tipos de cliente por su nombre.");
            txtName.requestFocus();
            return;
        }
        if (rbYes.isSelected()) {
            die.allowsStrikes = 1;
        } else if (rbNo.isSelected()){
            die.allowsStrikes = 0;
        } else {
            UtilI.showMessage(this, "Debe indicar si en una Orden de Trabajo con este tipo de troquel, se puede o no indicar N° de Golpes.");
            return;
        }
        die.status = 0;
        if (!chkActive.isSelected()) {
            die.status = 1;      // Si esta inactivo se almacena un 1...
        }
        die.name = txtName.getText();
        try {
            // Keeping the returned id means a later save of the same die updates it instead of
            // inserting a duplicate.
            if (state == 3) {
                die.id = AppContext.CatalogService.insertDie(AppContext.Session, die);  // lo inserta y nos retorna tambien el NEW-IDENTITY-VALUE generado para ese registro
            } else {
                AppContext.CatalogService.updateDie(AppContext.Session, die);      // actualiza...
            }
        } catch (Exception ex) {
            // On failure state stays 3 or 4, so the inputs stay editable for a retry and result is
            // unchanged.
            UtilI.showError(this, ex);
            return;
        }
        // Moving to state 2 closes an autoClose dialog through refreshButtons, with result already
        // set.
        this.result = die;
        state = 2;
        refreshButtons();
    }

    /**
     * Null until a save succeeds; in autoClose mode it holds the die saved just before the dialog
     * closed.
     */
    public Object getResult() {
        return result;
    }

    /**
     * Hides and disposes the dialog without saving; result keeps what the last save stored.
     */
    private void closeWindow(WindowEvent windowEvent) {
        setVisible(false);
        dispose();
    }

}
