package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

import reutil.UtilI;

/**
 * Form for entering, searching, modifind, and deleting contact modes.
 *
 *
 */
public class ContactModeDialog
    extends JDialog
    implements ActionListener, WindowListener
{
    /**
     * Form state: 1 nothing loaded, 2 a stored item shown, 3 adding, 4 editing. init sets it
     * before any button state is computed.
     */
    private int mode;

    private facturacion.ent.ClientSummary contactMode;

    /**
     * Taken from reallyAdd. When true, the dialog serves one insert and closes itself as soon as
     * mode leaves 3.
     */
    private boolean closeWhenDone;

    /**
     * Last contact item saved successfully; null until a save succeeds.
     */
    private Object result;

    private javax.swing.JButton addButton;

    private javax.swing.JButton searchButton;

    private javax.swing.JButton cancelButton;

    private javax.swing.JButton deleteButton;

    private javax.swing.JButton saveButton;

    private javax.swing.JButton editButton;

    private javax.swing.ButtonGroup buttonGroup;

    private javax.swing.JCheckBox activeBox;

    private javax.swing.JLabel descriptionLabel;

    private javax.swing.JLabel shortNameLabel;

    private javax.swing.JPanel formPanel;

    private javax.swing.JPanel buttonPanel;

    private javax.swing.JTextField descriptionField;

    private javax.swing.JTextField shortNameField;

    /** Creates new form. */
    public ContactModeDialog(
        javax.swing.JFrame parent, 
        boolean modal
    )
    {
        super(parent, modal);

        // Opens a blank form in mode 1 without quick-add.
        init(-1, false);
    }

    /** Creates new form. */
    public ContactModeDialog(
        javax.swing.JDialog parent, 
        boolean modal,
        int contactModeId,
        boolean reallyAdd
    )
    {
        super(parent, modal);

        init(contactModeId, reallyAdd);
    }

    /**
     * Initialize the rest.
     */
    private void init(int contactModeId, boolean reallyAdd)
    {
        initComponents();

        // Must be set before startAdd and updateButtons read it.
        closeWhenDone = reallyAdd;

        // -1 gives a blank item and mode 1, while another id is loaded and gives mode 2. With
        // reallyAdd, startAdd then clears the form, so a given id is not kept.
        loadContactMode(contactModeId);

        if (contactModeId != -1)
        {
            mode = 2;
        }
        else
        {
            mode = 1;
        }

        if (reallyAdd)
        {
            // startAdd never reads evt, so null is passed.
            startAdd( /*evt*/null);
        }

        // In quick-add mode is 3 here, so the dialog stays open for the insert.
        updateButtons();

        UtilI.showWindow(this);
    }

    /**
     * Enables or disable some buttons depending of the mode (mode==1 no
     * contactMode loaded, mode==2 contactMode loaded)
     */
    private void updateButtons()
    {
        // Save sets mode 2 and cancel sets mode 1, so either ends the quick-add dialog; getResult
        // shows which one happened.
        if (closeWhenDone && mode != 3)
        {
            /*
             * Modo de ingreso rápido de modos de contacto, ideado para
             * ingresar uno por código y nada más. Si ya no se está agregando,
             * se cierra inmediatamente.
             */
            setVisible(false);

            dispose();

            return;
        }

        searchButton.setEnabled((mode == 2) || (mode == 1));
        addButton.setEnabled((mode == 2) || (mode == 1));
        cancelButton.setEnabled((mode == 3) || (mode == 4));
        // Edit and delete need an id other than 0, so any nonzero id enables them.
        editButton.setEnabled((mode == 2) &&
            (contactMode.id
                 != 0)
            /* number>0?puede modificar:no puede */);
        saveButton.setEnabled((mode == 3) || (mode == 4));
        deleteButton.setEnabled((mode
            == 2) && (contactMode.id
                  != 0)
            /* number>0?puede borrar:no puede */);
        activeBox.setEnabled((mode == 3) || (mode == 4));
        // The text stays visible but read-only outside modes 3 and 4.
        descriptionField.setEditable((mode == 3) ||
            (mode == 4));
        shortNameField.setEditable((mode == 3) || (mode == 4));
    }

    /**
     * Loads the contactMode given by the id parameters. If id==-1, resets the
     * form.
     *
     * @param id
     *            Id of the contactMode to be loaded.
     */
    private void loadContactMode(int id)
    {
        // -1 resets to an unsaved item with empty fields; other ids are read from the database.
        if (id == -1)
        {
            /*
             * Reset the form.
             */
            contactMode = new facturacion.ent.ClientSummary();

            activeBox.setSelected(false);

            descriptionField.setText("");

            shortNameField.setText("");

            return;
        }

        try
        {
            // If this throws, the previous item and field text remain.
            contactMode = facturacion.app.AppContext.DataAccess.getContactItem(facturacion.app.AppContext.Session, id);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);

            return;
        }

        /*
         * Start showing the contactMode!
         */
        activeBox.setSelected(contactMode.status == 0);

        /*
         * Muestra en pantalla la info recien obtenida.
         */
        descriptionField.setText(contactMode.description);

        /*
         * Draw the short name.
         */
        shortNameField.setText(contactMode.shortName);
    }

    /**
     * Initialize the components used in the form.
     */
    private void initComponents()
    {
        buttonGroup = new javax.swing.ButtonGroup();
        formPanel = new javax.swing.JPanel();
        descriptionLabel = new javax.swing.JLabel();
        descriptionField = new javax.swing.JTextField();
        buttonPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        activeBox = new javax.swing.JCheckBox();
        shortNameLabel = new javax.swing.JLabel();
        shortNameField = new javax.swing.JTextField();

        // Closing disposes the dialog here too, and windowClosing also calls close.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Modos de Contacto con Clientes");addWindowListener(this);

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        formPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        descriptionLabel.setText("Descripción");
        formPanel.add(descriptionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

        descriptionField.addActionListener(this);
        formPanel.add(descriptionField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 63, 342, -1));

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

        formPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 117, 513, 36));

        activeBox.setText("Activo");
        formPanel.add(activeBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 9, -1, -1));

        shortNameLabel.setText("Nombre Corto");
        formPanel.add(shortNameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

        shortNameField.addActionListener(this);
        formPanel.add(shortNameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 36, 99, -1));

        getContentPane().add(formPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 513, 162));

        pack();
    }

    /**
     * Handle events from all of their components.
     *
     * @param evt
     *            Information sobre el evt.
     *
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        if (evt.getSource() == descriptionField)
        {
            onDescriptionEnter(evt);
        }
        else if (evt.getSource() == searchButton)
        {
            search(evt);
        }
        else if (evt.getSource() == deleteButton)
        {
            delete(evt);
        }
        else if (evt.getSource() == addButton)
        {
            startAdd(evt);
        }
        else if (evt.getSource() == editButton)
        {
            edit(evt);
        }
        else if (evt.getSource() == saveButton)
        {
            onSave(evt);
        }
        else if (evt.getSource() == cancelButton)
        {
            cancel(evt);
        }
        else if (evt.getSource() == shortNameField)
        {
            onShortNameEnter(evt);
        }
    }

    /**
     * @param evt
     *            Información sobre el evt
     *
     */
    @Override
    public void windowActivated(WindowEvent evt)
    {

    }

    /**
     * @param evt
     *            Información sobre el evt
     *
     */
    @Override
    public void windowClosed(WindowEvent evt)
    {

    }

    /**
     * @param evt
     *            Información sobre el evt
     *
     */
    @Override
    public void windowClosing(WindowEvent evt)
    {
        if (evt.getSource() == this)
        {
            close(evt);
        }
    }

    /**
     * @param evt
     *            Información sobre el evt
     *
     */
    @Override
    public void windowDeactivated(WindowEvent evt)
    {

    }

    /**
     * @param evt
     *            Información sobre el evt
     *
     */
    @Override
    public void windowDeiconified(WindowEvent evt)
    {

    }

    /**
     * @param evt
     *            Información sobre el evt
     *
     */
    @Override
    public void windowIconified(WindowEvent evt)
    {

    }

    /**
     * @param evt
     *            Información sobre el evt
     *
     */
    @Override
    public void windowOpened(WindowEvent evt)
    {

    }

    private void onDescriptionEnter(java.awt.event.ActionEvent evt)
    {
        // Enter saves only when Save is enabled, that is in modes 3 and 4.
        if (saveButton.isEnabled())
        {
            save();
        }
    }

    private void search(java.awt.event.ActionEvent evt)
    {
        /*
         * A contactMode has to be selected
         */
        ContactSelectionDialog td = new ContactSelectionDialog(this, true);

        // A cancelled selection leaves the form and mode unchanged.
        if (td.getSelected() == null)
        {
            /*
             * He cancelled
             */
            return;
        }

        loadContactMode((((facturacion.ent.ClientSummary) td.getSelected())).id);

        mode = 2;

        updateButtons();
    }

    /**
     * Stes up the form to create a new contactMode. Does not create the
     * contactMode until someone actually presses Save.
     */
    private void startAdd(java.awt.event.ActionEvent evt)
    {
        // Clears to a blank item; a new entry starts active.
        loadContactMode( -1);

        activeBox.setSelected(true);

        /*
         * That was apparently a success! Change modes.
         */
        mode = 3;

        updateButtons();

        /*
         * Ready for take off!
         */
        shortNameField.requestFocus();
    }

    /**
     * Switches to edit mode.
     */
    private void edit(java.awt.event.ActionEvent evt)
    {
        // Mode 4 keeps contactMode.id, so save updates that row instead of inserting.
        mode = 4;

        updateButtons();
    }

    /**
     * Borra el contactMode actualmente mostrado.
     */
    private void delete(java.awt.event.ActionEvent evt)
    {
        // Reachable only in mode 2 with a nonzero id.
        if (!UtilI.confirm(this, "Está seguro de eliminarlo?"))
        {
            return;
        }

        /*
         * Borrar el registro
         */
        try
        {
            facturacion.app.AppContext.DataAccess.deleteContactItem(facturacion.app.AppContext.Session, contactMode.id);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);

            return;
        }

        /*
         * The operation succeeded. Continue modifying things in the dialog.
         */
        loadContactMode( -1);

        mode = 1;

        updateButtons();
    }

    private void cancel(java.awt.event.ActionEvent evt)
    {
        if (mode == 4)
        {
            // Cancelling an edit reloads the stored row and drops typed changes, while cancelling
            // an add clears the form. With closeWhenDone either path closes the dialog.
            loadContactMode(contactMode.id);

            mode = 2;
        }
        else
        {
            loadContactMode( -1);

            mode = 1;
        }

        updateButtons();
    }

    private void onSave(java.awt.event.ActionEvent evt)
    {
        save();
    }

    /**
     * Attempts to save whatever info is in the form into the database.
     */
    private void save()
    {
        /*
         * First of all, clear the previous field marks.
         */
        UtilI.commitEdits(this);

        /*
         * Hooks for data verification.
         */
        if (shortNameField.getText().length() == 0)
        {
            // Only the short name is required, and only its length is checked, so spaces pass. The
            // description may be empty.
            UtilI.showWarning(this, "Debe indicar un NOMBRE CORTO.");

            return;
        }

        /*
         * Load the info to the tuple.
         */
        contactMode.status = 0;

        // status 0 is active and 1 inactive, matching loadContactMode.
        if (!activeBox.isSelected())
        {
            contactMode.status = 1;
        }

        contactMode.description = descriptionField.getText();

        contactMode.shortName = shortNameField.getText();

        /*
         * Save it.
         */
        try
        {
            if (mode == 3)
            {
                // Mode 3 inserts and keeps the new id for later edit, delete or cancel; mode 4
                // updates.
                contactMode.id = facturacion.app.AppContext.DataAccess.insertContactItem(facturacion.app.AppContext.Session, contactMode);
            }
            else
            {
                facturacion.app.AppContext.DataAccess.updateContactItem(facturacion.app.AppContext.Session, contactMode);
            }
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);

            // On failure mode stays 3 or 4, so the user can correct the form and retry.
            return;
        }

        /*
         * The operation succeeded.
         */
        result = contactMode;

        /*
         * Leave the rest of the dialog in a sane state.
         */
        mode = 2;

        // With closeWhenDone this closes the dialog, since mode is no longer 3.
        updateButtons();
    }

    /**
     * Returns the result of the dialog. The result is the contactMode object
     * that was just created or modified last time Save was pressed or null if
     * cancellation occurred.
     *
     * @return Resultado del diálogo
     *
     */
    public Object getResult()
    {
        // Null only when no save succeeded. Later cancels or deletes do not reset it.
        return result;
    }

    /**
     * Closes the dialog.
     */
    private void close(java.awt.event.WindowEvent evt)
    {
        setVisible(false);

        dispose();
    }

    private void onShortNameEnter(java.awt.event.ActionEvent evt)
    {
        if (saveButton.isEnabled())
        {
            // Enter in the short-name field saves under the same rule as the description field.
            save();
        }
    }
}
