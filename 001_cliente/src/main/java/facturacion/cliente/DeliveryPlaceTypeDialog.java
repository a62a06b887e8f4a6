/*
 * Swing dialog for maintaining delivery-place type records: a name and an active flag, read and
 * written through AppContext.CatalogService. Each handler loads or clears the place field, sets
 * state to 1 (no record), 2 (viewing), 3 (adding) or 4 (editing), then calls refreshButtons, which
 * enables the controls allowed in that state. save copies the fields into place and either inserts
 * or updates it. In autoClose mode the dialog opens straight into adding and disposes itself as
 * soon as state leaves 3, with the saved record available from getResult.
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
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DeliveryPlaceType;
import reutil.UtilI;

public class DeliveryPlaceTypeDialog extends JDialog implements ActionListener, WindowListener {

    // 1: sin registro, 2: consultando, 3: agregando, 4: modificando
    private int state;
    /**
     * Record currently shown; loadPlace replaces it, save fills it from the fields, and its id is
     * what delete and the edit-cancel reload use.
     */
    private DeliveryPlaceType place;
    /**
     * When true the dialog is used only to add one record: initialize forces add mode and
     * refreshButtons disposes the dialog once state is anything but 3, that is after a save or a
     * cancel.
     */
    private boolean autoClose;
    /**
     * Stays null until a save succeeds, so after a cancel it is still null.
     */
    private Object result;  // último registro guardado
    private JButton btnAdd;
    private JButton btnSearch;
    private JButton btnCancel;
    private JButton btnDelete;
    private JButton btnSave;
    private JButton btnEdit;
    private ButtonGroup buttonGroup;
    private JCheckBox chkActive;
    private JLabel lblName;
    private JPanel pnlMain;
    private JPanel pnlButtons;
    private JTextField txtName;


    /**
     * Standalone use: starts on a blank record in state 1 with auto-close off.
     */
    public DeliveryPlaceTypeDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initialize(-1,false);
    }

    /**
     * deliveryPlaceId -1 opens a blank record; with autoClose true any loaded record is replaced
     * by a blank one, because initialize then calls onAdd.
     */
    public DeliveryPlaceTypeDialog(JDialog parent, boolean modal, int deliveryPlaceId, boolean autoClose) {
        super(parent, modal);
        initialize(deliveryPlaceId,autoClose);
    }


    /**
     * Order matters: the widgets must exist before loadPlace writes into them, and state must be
     * set before refreshButtons reads it; UtilI.showWindow runs last so the dialog appears fully
     * set up.
     */
    private void initialize(int deliveryPlaceId, boolean autoClose) {
        buildLayout();
        this.autoClose = autoClose;
        loadPlace(deliveryPlaceId);
        // Any id other than -1 counts as a loaded record, even if the service call inside
        // loadPlace failed.
        if(deliveryPlaceId != -1) {
            state = 2;
        } else {
            state = 1;
        }
        // onAdd moves to state 3, so the refreshButtons call below does not dispose the dialog
        // before it is shown.
        if(autoClose) {
            onAdd(null);
        }
        refreshButtons();
        // centramos el dialog:
        UtilI.showWindow(this);
    }

    /**
     * Search and add are allowed in states 1 and 2, save, cancel and the inputs in states 3 and 4,
     * and edit and delete only in state 2 when place.id is non-zero.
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
        btnEdit.setEnabled(state == 2 && place.id != 0);
        btnSave.setEnabled(state == 3 || state == 4);
        btnDelete.setEnabled(state == 2 && place.id != 0);
        chkActive.setEnabled(state == 3 || state == 4);
        txtName.setEditable(state == 3 || state == 4);
    }

    /**
     * -1 means a blank new record. If the service call fails, the error is shown and place and the
     * fields keep their previous contents, or place becomes a blank record if there was none.
     */
    private void loadPlace(int deliveryPlaceId) {
        if (deliveryPlaceId == -1) {
            // agregar nuevo:
            place = new DeliveryPlaceType();
            chkActive.setSelected(false);
            txtName.setText("");
            return;
        }
        try {
            place = AppContext.CatalogService.getDeliveryPlaceType(AppContext.Session, deliveryPlaceId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            if (place == null) {
                place = new DeliveryPlaceType();
            }
            return;
        }
        // status 0 means active, so any other stored value leaves the box unchecked.
        chkActive.setSelected((place.status == 0));
        txtName.setText(place.name);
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

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Tipos de Lugares de Entrega a Cliente");
        // The close box reaches windowClosing through this listener, in addition to
        // DISPOSE_ON_CLOSE.
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        pnlMain.setLayout(new AbsoluteLayout());

        lblName.setText("Nombre");
        pnlMain.add(lblName, new AbsoluteConstraints(27, 45, -1, -1));

        // Pressing Enter in the name field fires actionPerformed, which saves when the field is
        // editable.
        txtName.addActionListener(this);
        pnlMain.add(txtName, new AbsoluteConstraints(108, 45, 351, -1));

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

        pnlMain.add(pnlButtons, new AbsoluteConstraints(0, 81, 495, 36));

        chkActive.setText("Activo");
        pnlMain.add(chkActive, new AbsoluteConstraints(423, 9, -1, -1));

        getContentPane().add(pnlMain, new AbsoluteConstraints(0, 0, 495, 126));

        pack();
    }


    /**
     * Dispatches by event source; buildLayout registers this dialog as the listener of every
     * button and of the name field.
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
     * The field is editable only in states 3 and 4, so Enter while viewing does nothing.
     */
    private void onNameEntered(ActionEvent e) {
        if (this.txtName.isEditable()) {
            save();
        }
    }

    /**
     * The picker is built modal and its selection is read as soon as its constructor returns; null
     * leaves the current record and state untouched, otherwise the chosen record is fetched again
     * by id and shown in state 2.
     */
    private void onSearch(ActionEvent e) {
        DeliveryPlaceDialog dlg = new DeliveryPlaceDialog(this, true);
        if (dlg.getSelected() == null) {
            return;
        }
        loadPlace(((DeliveryPlaceType)dlg.getSelected()).id);
        state = 2;
        refreshButtons();
    }

    /**
     * New records default to active: the box is checked after loadPlace(-1) cleared it.
     */
    private void onAdd(ActionEvent e) {
        loadPlace(-1);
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
     * Deletes by place.id after confirmation; if the service throws, the record and state stay as
     * they were, so the user can retry.
     */
    private void onDelete(ActionEvent e) {
        if (!UtilI.confirm(this, "Está seguro de eliminarlo?")) {
            return;
        }
        try {
            AppContext.CatalogService.deleteDeliveryPlaceType(AppContext.Session, place.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadPlace(-1);
        state = 1;
        refreshButtons();
    }


    /**
     * Cancelling an edit (state 4) refetches the record by id, dropping unsaved field changes;
     * cancelling an add returns to a blank record in state 1, which in autoClose mode closes the
     * dialog with result still null.
     */
    private void onCancel(ActionEvent e) {
        if (this.state == 4) {
            this.loadPlace(this.place.id);
            this.state = 2;
        } else {
            loadPlace(-1);
            state = 1;
        }
        refreshButtons();
    }

    private void onSave(ActionEvent e) {
        save();
    }

    /**
     * commitEdits runs before the fields are read. Only a zero-length name is rejected, so a name
     * of spaces passes. Example: Activo unchecked gives status 1, checked gives 0.
     */
    private void save() {
        UtilI.commitEdits(this);
        if (txtName.getText().length() == 0) {
            UtilI.showMessage(this, "Debe indicar un nombre.");
            return;
        }
        place.status = 0;
        if (!chkActive.isSelected()) {
            place.status = 1;
        }
        place.name = txtName.getText();
        try {
            // Keeping the id returned by insert means a later save of this record goes to update
            // instead of inserting a duplicate.
            if (state == 3) {
                place.id = AppContext.CatalogService.insertDeliveryPlaceType(AppContext.Session, place);  // lo inserta y nos retorna tambien el NEW-IDENTITY-VALUE generado para ese registro
            } else {
                AppContext.CatalogService.updateDeliveryPlaceType(AppContext.Session, place);      // actualiza...
            }
        } catch (Exception ex) {
            // On failure state stays 3 or 4, so the fields stay editable for a retry and result
            // keeps its previous value.
            UtilI.showError(this, ex);
            return;
        }
        // Moving to state 2 is what closes an autoClose dialog through refreshButtons, with result
        // already set.
        this.result = place;
        state = 2;
        refreshButtons();
    }

    /**
     * In autoClose mode this is the record saved just before the dialog closed.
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
