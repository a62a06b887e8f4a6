/*
 * Lets the user maintain the locales of one mandante, given by mandanteId, in a dialog using modes
 * 1 to 4 for empty, viewing, adding and modifying. Handlers update current and mode, and
 * updateControls turns the mode into button and field states. It also disables add, edit and
 * delete when the permission check fails, and in close-when-done use it closes the dialog once
 * mode is no longer 3. Data goes through AppContext.DataAccess. During modify, the code from
 * before editing is kept in originalCode so the update and cancel can find the stored record.
 * getResult returns a newly inserted locale.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.LocalItem;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

public class LocaleDialog extends JDialog implements ActionListener {
    // 1: sin selección, 2: consultando, 3: agregando, 4: modificando
    int mode = 1;
    /**
     * Code of current when modify began; it is passed to updateLocal and used by cancel, because
     * the code field itself may have been changed.
     */
    String originalCode;
    /**
     * Every lookup, search and insert is limited to this mandante.
     */
    int mandanteId;
    LocalItem current;
    /**
     * When true the dialog starts in add mode and closes as soon as mode is anything but 3.
     */
    boolean closeWhenDone = false;
    /**
     * Set only when an insert succeeds; updates leave it unchanged.
     */
    Object result = null;

    /**
     * With closeWhenDone the dialog opens on an empty new locale; otherwise it starts with no
     * selection and mode 1.
     */
    public LocaleDialog(JDialog parent, boolean modal, int mandanteId, boolean closeWhenDone) {
        super(parent, modal);
        initComponents();
        this.mandanteId = mandanteId;
        this.closeWhenDone = closeWhenDone;

        if( closeWhenDone )
            //la primera vez presentar el cuadro de agregar nuevo
            onAdd( null);
        else
            setCurrent( null);
        updateControls();
        UtilI.showWindow( this);
    }

    private void updateControls() {
        // si debe cerrarse cuando termine, cerrar si no está agregando, que terminó
        if( closeWhenDone && mode != 3 )
        {
            setVisible(false);
            dispose();
            return;
        }
        searchButton.setEnabled(mode == 1 || mode == 2);
        addButton.setEnabled(mode == 1 || mode == 2);
        // A locale with an empty code cannot be edited or deleted. current is not null here,
        // because mode 2 is set only by setCurrent with a non-null item or by onSave after an add
        // or modify.
        editButton.setEnabled(mode == 2 && current.code.length() != 0);
        deleteButton.setEnabled(mode == 2 && current.code.length() != 0);
        saveButton.setEnabled(mode == 3 || mode == 4);
        cancelButton.setEnabled(mode == 3 || mode == 4);
        codeField.setEditable(mode == 3 || mode == 4);
        nameField.setEditable(mode == 3 || mode == 4);
        // The permission check runs after the mode rules and overrides them; without the
        // permission, only search, save and cancel can be enabled.
        if( !Permiso.ok(802) )
        {
            addButton.setEnabled(false);
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
    }

    /**
     * Reloads all locales of the mandante and shows the first one whose code equals code. If none
     * matches or the fetch fails, current and the fields stay as they were.
     */
    private void selectByCode(String code) {
        Vector items;
        try {
            items = AppContext.DataAccess.getLocales(AppContext.Session, mandanteId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            LocalItem l = (LocalItem) items.get(i);
            if (l.code.equals(code)) {
                setCurrent(l);
                break;
            }
        }
    }


    /**
     * A null value clears the fields and returns to mode 1, while a locale fills them and enters
     * view mode. Either way updateControls runs, which in close-when-done use also closes the
     * dialog.
     */
    private void setCurrent(LocalItem l) {
        current = l;
        if (l == null) {
            codeField.setText("");
            nameField.setText("");
            mode = 1;
            updateControls();
            return;
        }
        codeField.setText(l.code);
        nameField.setText(l.name);
        mode = 2;
        updateControls();
    }

    
    /**
     * The code and name fields start editable until updateControls sets them by mode; only the
     * name field reacts to Enter.
     */
    private void initComponents() {
        formPanel = new JPanel();
        nameField = new JTextField();
        nameLabel = new JLabel();
        codeLabel = new JLabel();
        codeField = new JTextField();
        searchButton = new JButton();
        buttonPanel = new JPanel();
        deleteButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();

        getContentPane().setLayout(new AbsoluteLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Locales del Mandante");

        formPanel.setLayout(new AbsoluteLayout());

        nameField.addActionListener(this);
        formPanel.add(nameField, new AbsoluteConstraints(110, 70, 279, -1));

        nameLabel.setText("Nombre");
        formPanel.add(nameLabel, new AbsoluteConstraints(30, 70, -1, -1));

        codeLabel.setText("Código");
        formPanel.add(codeLabel, new AbsoluteConstraints(30, 40, -1, -1));

        formPanel.add(codeField, new AbsoluteConstraints(110, 40, 110, -1));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        formPanel.add(searchButton, new AbsoluteConstraints(370, 10, -1, -1));

        buttonPanel.setLayout(new FlowLayout(1, 11, 5));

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

        formPanel.add(buttonPanel, new AbsoluteConstraints(9, 117, 441, 27));

        getContentPane().add(formPanel, new AbsoluteConstraints(0, 0, 460, 160));

        pack();
    }
    
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == nameField)
            onNameEntered(e);
        else if (e.getSource() == searchButton)
            onSearch(e);
        else if (e.getSource() == deleteButton)
            onDelete(e);
        else if (e.getSource() == addButton)
            onAdd(e);
        else if (e.getSource() == editButton)
            onEdit(e);
        else if (e.getSource() == saveButton)
            onSave(e);
        else if (e.getSource() == cancelButton)
            onCancel(e);
    }

    /**
     * Enter in the name field saves only while the save button is enabled, that is in add or
     * modify mode.
     */
    private void onNameEntered(ActionEvent e) {
        if (saveButton.isEnabled())
            onSave(null);
    }

    /**
     * The picker is modal; a null result means nothing was chosen and the current locale stays.
     */
    private void onSearch(ActionEvent e) {
        LocalListDialog picker = new LocalListDialog(this, true, mandanteId);
        if (picker.getResult() == null)
            return;
        setCurrent(picker.getResult());
        updateControls();
    }


    /**
     * Remembers the code before editing, so cancel and the update can still find the stored locale
     * if the code is changed.
     */
    private void onEdit(ActionEvent e) {
        originalCode = current.code;
        mode = 4;
        updateControls();
    }
    
    /**
     * Cancelling an add clears the form; cancelling a modify reloads the stored locale by its
     * original code, discarding typed values.
     */
    private void onCancel(ActionEvent e) {
        if (mode == 3)
            setCurrent(null);
        else
            selectByCode(originalCode);
    }

    /**
     * Deletes by id after confirmation and clears the form on success; on failure the locale stays
     * shown.
     */
    private void onDelete(ActionEvent e) {
        if (!UtilI.confirm(this,
                                         "Está seguro de eliminarlo?"))
            return;
        try {
            AppContext.DataAccess.deleteLocal(AppContext.Session, current.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        setCurrent(null);
    }

    /**
     * Both fields are passed through Util.formatear and written back, so the empty checks and the
     * stored values use that text. Add inserts and keeps the returned id, and modify updates with
     * originalCode. A failed call leaves the mode unchanged, and success enters view mode.
     */
    private void onSave(ActionEvent e) {
        codeField.setText(Util.formatear(codeField.getText()));
        nameField.setText(Util.formatear(nameField.getText()));        
        if (codeField.getText().length() == 0) {
            UtilI.showWarning( this,
                                   "Debe indicar un código");
            return;
        }
        if (nameField.getText().length() == 0) {
            UtilI.showWarning( this,
                                   "Debe indicar un nombre");
            return;
        }
        if (mode == 3) {
            current.mandanteId = mandanteId;
            current.code = codeField.getText();
            current.name = nameField.getText();
            try {
                current.id = AppContext.DataAccess.insertLocal(AppContext.Session, current);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            // Only inserts set result, so a close-when-done caller gets the new locale.
            result = current;
        } else {
            current.code = codeField.getText();
            current.name = nameField.getText();
            try {
                AppContext.DataAccess.updateLocal(AppContext.Session, current, originalCode);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        }
        mode = 2;
        updateControls();
    }
    
    /**
     * current gets the mandante here as well as at save, and focus goes to the code field for
     * entry.
     */
    private void onAdd(ActionEvent e) {
        current = new LocalItem();
        current.mandanteId = mandanteId;
        codeField.setText("");
        nameField.setText("");
        mode = 3;
        updateControls();
        codeField.requestFocus();
    }

    /**
     * Null unless an insert succeeded.
     */
    public LocalItem getResult() {
        return (LocalItem)result;
    }
    
    private JButton addButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton saveButton;
    private JButton editButton;
    private JLabel nameLabel;
    private JLabel codeLabel;
    private JPanel buttonPanel;
    private JPanel formPanel;
    private JTextField codeField;
    private JTextField nameField;

    
}
