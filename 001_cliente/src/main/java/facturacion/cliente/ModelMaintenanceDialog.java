package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

import reutil.Permiso;
import reutil.UtilI;

/**
 * Form for entering, searching, modifind, and deleting models.
 *
 *
 */
public class ModelMaintenanceDialog
    extends JDialog
    implements ActionListener, WindowListener
{
    /**
     * Form state: 1 nothing loaded, 2 a stored model shown, 3 entering a new model, 4 editing the
     * shown one. updateButtons derives every enabled flag from it, so change it only together with
     * a call to updateButtons.
     */
    private int mode = 1;

    private facturacion.ent.Model model;

    /**
     * When true the dialog exists for one insert only. updateButtons closes it as soon as mode
     * leaves 3, after a save (mode 2) or a cancel (mode 1).
     */
    private boolean quickAdd = false;

    /**
     * Last model saved successfully. It is null until a save succeeds; cancel and delete do not
     * reset it.
     */
    private Object result = null;

    private javax.swing.JButton addButton;

    private javax.swing.JButton searchButton;

    private javax.swing.JButton cancelButton;

    private javax.swing.JButton deleteButton;

    private javax.swing.ButtonGroup buttonGroup;

    private javax.swing.JButton saveButton;

    private javax.swing.JButton browseButton;

    private javax.swing.JButton editButton;

    private javax.swing.JCheckBox activeBox;

    private javax.swing.JLabel brandLabel;

    private javax.swing.JLabel nameLabel;

    private javax.swing.JPanel formPanel;

    private javax.swing.JPanel buttonPanel;

    private javax.swing.JPanel emptyPanel;

    private javax.swing.JTextField brandField;

    private javax.swing.JTextField nameField;

    /**
     * Creates new form.
     *
     * @param parent
     *            Parent frame.
     * @param modal
     *            Specifies whether dialog blocks user input to other top-level
     *            windows when shown.
     */
    public ModelMaintenanceDialog(
        javax.swing.JFrame parent, 
        boolean modal
    )
    {
        super(parent, modal);

        initComponents();

        // Starts with a blank model, so search, which reads model.brandId in mode 1, always has an
        // object to read.
        loadModel( -1);

        updateButtons();

        UtilI.showWindow(this);
    }

    /** Creates new form. */
    public ModelMaintenanceDialog(
        javax.swing.JDialog parent, 
        boolean modal,
        int editModelId,
        int newModelBrandId,
        boolean quickAdd
    )
    {
        super(parent, modal);

        initComponents();

        loadModel(editModelId);

        if (editModelId != -1)
        {
            mode = 2;
        }
        else if (quickAdd)
        {
            /*
             * This dialog was barely shown to enter a model by code where the
             * brand is known.
             */
            this.quickAdd = true;

            // If the brand lookup fails, startAdd returns before setting mode 3, so the
            // updateButtons call below closes the dialog at once with no result, and it is not
            // shown.
            startAdd(newModelBrandId);
        }

        updateButtons();

        if (isDisplayable())
            UtilI.showWindow(this);
    }

    /**
     * Enables or disable some buttons depending of the mode (mode==1 no model
     * loaded, mode==2 model loaded) (mode ==3 new model)
     */
    private void updateButtons()
    {
        // Must run before any button is touched. In quick-add, leaving mode 3 by save or cancel,
        // or never reaching it, ends the dialog; getResult then tells the caller whether a model
        // was saved.
        if (quickAdd && mode != 3)
        {
            /*
             * Modo de ingreso rápido. Si ya no se está agregando un modelo,
             * se cierra inmediatamente.
             */
            setVisible(false);

            dispose();

            return;
        }

        searchButton.setEnabled((mode == 2) || (mode == 1));
        addButton.setEnabled((mode == 2) || (mode == 1));
        // Edit and delete need a stored model, so any id not above 0 keeps them off.
        editButton.setEnabled((mode == 2) &&
            (model.id > 0) /*
                 * number>0?puede
                 * modificar:no
                 * puede
                 */);
        deleteButton.setEnabled((mode == 2) &&
            ((model.id > 0) /*
                 * number>0?puede
                 * borrar:no
                 * puede
                 */));
        saveButton.setEnabled((mode == 3) || (mode == 4));
        cancelButton.setEnabled((mode == 3) || (mode == 4));
        activeBox.setEnabled((mode == 3) || (mode == 4));
        // The brand can change only while adding. In mode 4 it stays as loaded, and brandField
        // itself is read-only.
        browseButton.setEnabled(mode == 3);
        nameField.setEnabled((mode == 3) || (mode == 4));


        // Control de usuario

        if (!Permiso.ok( 1400 ) 
        &&  !Permiso.ok( 214 ) )
        {
          // Placed after the mode rules so it overrides them. Without permission 1400 or 214, add,
          // edit and delete stay off whatever the mode, while search is unaffected.
          deleteButton.setEnabled( false );
          addButton.setEnabled( false );
          editButton.setEnabled( false );
        }
        
    }

    /**
     * Loads the model given by the id parameters. If id==-1, resets the form.
     *
     * @param id
     *            Id of the model to be loaded.
     */
    private void loadModel(int id)
    {
        // id -1 resets to an unsaved model with empty fields; any other id is read from the
        // database.
        if (id == -1)
        {
            /*
             * Reset the form.
             */
            model = new facturacion.ent.Model();

            activeBox.setSelected(false);

            brandField.setText("");

            nameField.setText("");

            return;
        }

        try
        {
            // If this throws, model keeps its previous object and the fields keep their previous
            // text.
            model = facturacion.app.AppContext.DataAccess.getModel(facturacion.app.AppContext.Session, id);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        /*
         * Start showing the model!
         */
        activeBox.setSelected(model.status == 0);

        // > -----------------------
        // > Busca la marca asociada al modelo cargado
        // > -----------------------
        facturacion.ent.Brand brand = null;

        try
        {
            // If this throws, model already holds the new record and the Activo box is updated,
            // but brand and name still show the previous text.
            brand = facturacion.app.AppContext.DataAccess.getBrand(facturacion.app.AppContext.Session, model.brandId);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        // > -----------------------
        // > Muestra en pantalla la info recien obtenida
        // > -----------------------
        brandField.setText(brand.name);

        nameField.setText(model.name);
    }

    /**
     * Initialize the components used in the form.
     */
    private void initComponents()
    {
        buttonGroup = new javax.swing.ButtonGroup();
        formPanel = new javax.swing.JPanel();
        nameLabel = new javax.swing.JLabel();
        nameField = new javax.swing.JTextField();
        activeBox = new javax.swing.JCheckBox();
        buttonPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        emptyPanel = new javax.swing.JPanel();
        brandLabel = new javax.swing.JLabel();
        brandField = new javax.swing.JTextField();
        browseButton = new javax.swing.JButton();

        // The dialog listens to its own window events so windowClosing can dispose it.
        setTitle("Mantención de Modelos");addWindowListener(this);

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        formPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        nameLabel.setText("Nombre");
        // Fixed pixel positions; a width or height of -1 uses the component's preferred size.
        formPanel.add(nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

        nameField.addActionListener(this);
        formPanel.add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 63, 369, -1));

        activeBox.setText("Activo");
        formPanel.add(activeBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 9, -1, -1));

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

        formPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 117, 540, 36));

        formPanel.add(emptyPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 144, 387, 36));

        brandLabel.setText("Marca");
        formPanel.add(brandLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

        // Read-only: the brand is set only through the browse button, which also stores its id in
        // model.brandId.
        brandField.setEditable(false);
        formPanel.add(brandField, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 36, 207, -1));

        browseButton.setText("...");
        browseButton.addActionListener(this);
        formPanel.add(browseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 36, -1, -1));

        getContentPane().add(formPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 540, 153));

        pack();
    }

    /**
     * @param evt
     *            Información sobre el evt.
     *
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        if (evt.getSource() == nameField)
        {
            onNameEnter(evt);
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
            onAdd(evt);
        }
        else if (evt.getSource() == editButton)
        {
            startEdit(evt);
        }
        else if (evt.getSource() == saveButton)
        {
            onSave(evt);
        }
        else if (evt.getSource() == cancelButton)
        {
            cancel(evt);
        }
        else if (evt.getSource() == browseButton)
        {
            browseBrand(evt);
        }
    }

    /**
     * @param evt
     *            Información sobre el evt.
     *
     */
    @Override
    public void windowActivated(WindowEvent evt)
    {

    }

    /**
     * @param evt
     *            Información sobre el evt.
     *
     */
    @Override
    public void windowClosed(WindowEvent evt)
    {

    }

    /**
     * @param evt
     *            Información sobre el evt.
     *
     */
    @Override
    public void windowClosing(WindowEvent evt)
    {
        // JDialog's default close operation only hides the window, so the dialog is disposed here.
        if (evt.getSource() == this)
        {
            close(evt);
        }
    }

    /**
     * @param evt
     *            Información sobre el evt.
     *
     */
    @Override
    public void windowDeactivated(WindowEvent evt)
    {

    }

    /**
     * @param evt
     *            Información sobre el evt.
     *
     */
    @Override
    public void windowDeiconified(WindowEvent evt)
    {

    }

    /**
     * @param evt
     *            Información sobre el evt.
     *
     */
    @Override
    public void windowIconified(WindowEvent evt)
    {

    }

    /**
     * @param evt
     *            Información sobre el evt.
     *
     */
    @Override
    public void windowOpened(WindowEvent evt)
    {

    }

    private void browseBrand(java.awt.event.ActionEvent evt)
    {
        selectBrand();
    }

    /**
     * Changes only the brand of the model on screen. A cancelled selection leaves model.brandId
     * and brandField unchanged.
     */
    private void selectBrand()
    {
        /*
         * The brand has to be selected
         */
        MarcaSelectionDialog td = new MarcaSelectionDialog(this, true);

        if (td.getSeleccionado() == null)
        {
            /*
             * He pressed cancel.
             */
            return;
        }

        facturacion.ent.Brand brand = (facturacion.ent.Brand) td.getSeleccionado();

        model.brandId = brand.id;

        brandField.setText(brand.name);

        nameField.requestFocus();
    }

    private void onNameEnter(java.awt.event.ActionEvent evt)
    {
        // Enter in the name field saves only in modes 3 and 4, the only modes where Save is
        // enabled.
        if (saveButton.isEnabled())
        {
            save();
        }
    }

    private void search(java.awt.event.ActionEvent evt)
    {
        // A model already on screen limits the search to its brand without asking. brandId 0 means
        // none is set, and the user must pick one first.
        int brandId = model.brandId;

        if (brandId == 0)
        {
            /*
             * The brand has to be selected
             */
            MarcaSelectionDialog td = new MarcaSelectionDialog(this, true);

            if (td.getSeleccionado() == null)
            {
                /*
                 * He pressed cancel.
                 */
                return;
            }

            brandId = ((facturacion.ent.Brand) td.getSeleccionado()).id;
        }

        /*
         * A brand has been selected!
         */
        ModelSelectionDialog ms = new ModelSelectionDialog(this, true, brandId);

        if (ms.getSelected() == null)
        {
            /*
             * He cancelled this too!
             */
            return;
        }

        /*
         * we got a model
         */
        loadModel((((facturacion.ent.Model) ms.getSelected())).id);

        // Set even if loadModel reported an error. Edit and delete then depend on the id of
        // whatever model remains.
        mode = 2;

        updateButtons();
    }

    /**
     * Stes up the form to create a new model. Does not create the model until
     * someone actually presses Save.
     */
    private void onAdd(java.awt.event.ActionEvent evt)
    {
        /*
         * Have the user select a brand for the new model
         */
        int brandId = -1;

        // In mode 1 brandId stays -1, so startAdd leaves the brand unset and then asks for one.
        if (mode == 2)
        {
            /*
             * There was a model on screen. suggest its brand as the brand for
             * the new model.
             */
            brandId = model.brandId;
        }

        startAdd(brandId);
    }

    /**
     * Saves the data in the form.
     */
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
         * Validations.
         */
        if (model.brandId == 0)
        {
            // brandId 0 means no brand was chosen, for instance after cancelling the brand
            // selection in startAdd.
            UtilI.showMessage(this, "Indique la Marca.");

            return;
        }

        // Stops when checkEmpty returns true; nothing has been copied into model yet.
        if (UtilI.warnIfEmpty(this, nameField, "Ingrese el nombre del Modelo."))
        {
            return;
        }

        /*
         * Load the info to the tuple
         */
        model.name = nameField.getText();

        // status 0 is active and 1 inactive; loadModel maps them back to the Activo box the same
        // way.
        model.status = 0;

        if (!activeBox.isSelected())
        {
            model.status = 1;
        }

        /*
         * Save it
         */
        try
        {
            if (mode == 3)
            {
                // Mode 3 inserts and keeps the returned id, so later edit, delete or cancel act on
                // the new row. Mode 4 updates the row with model.id.
                model.id = facturacion.app.AppContext.DataAccess.insertModel(facturacion.app.AppContext.Session, model);
            }
            else
            {
                facturacion.app.AppContext.DataAccess.updateModel(facturacion.app.AppContext.Session, model);
            }
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);

            // On failure mode stays 3 or 4, so the user can correct the form and save again.
            return;
        }

        /*
         * The operation succeeded. Change the dialog result.
         */
        result = model;

        /*
         * Get back to work!
         */
        mode = 2;

        // In quick-add this call closes the dialog, since mode is no longer 3.
        updateButtons();
    }

    /**
     * Cancelar el modo agregar o modificar y dejar la pantalla como estaba
     * antes de apretar agregar o modificar.
     */
    private void cancel(java.awt.event.ActionEvent evt)
    {
        if (mode == 4)
        {
            // Cancelling an edit reloads the stored row and drops typed changes. Cancelling an add
            // returns to an empty form, which in quick-add closes the dialog.
            loadModel(model.id);

            mode = 2;
        }
        else
        {
            loadModel( -1);

            mode = 1;
        }

        updateButtons();
    }

    /**
     * Borra el modelo actualmente mostrado.
     */
    private void delete(java.awt.event.ActionEvent evt)
    {
        if (!UtilI.confirm(this, "Está seguro de eliminar?"))
        {
            return;
        }

        /*
         * Borrar el registro
         */
        try
        {
            // Reachable only in mode 2 with model.id above 0 and one of the required permissions.
            facturacion.app.AppContext.DataAccess.deleteModel(facturacion.app.AppContext.Session, model.id);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);

            return;
        }

        /*
         * The operation succeeded. Continue modifying things in the dialog.
         */
        loadModel( -1);

        mode = 1;

        updateButtons();
    }

    /**
     * Sets up the form to create a new model. Does not create the model for
     * real until someone actually presses Save.
     *
     * @param brandId
     *            Id of the default brand to use for the model, -1 ask the user.
     */
    private void startAdd(int brandId)
    {
        loadModel( -1);

        // -1 leaves the brand unset so selectBrand asks below; any other id is looked up and shown
        // as the brand.
        if (brandId != -1)
        {
            /*
             * Use the given brand as the brand for the new model.
             */
            facturacion.ent.Brand brand = null;

            try
            {
                brand = facturacion.app.AppContext.DataAccess.getBrand(facturacion.app.AppContext.Session, brandId);
            }
            catch (Exception ex)
            {
                UtilI.showError(this, ex);

                // Returning here skips mode 3, so the form stays reset in the old mode. In
                // quick-add the constructor then closes the dialog.
                return;
            }

            model.brandId = brand.id;

            brandField.setText(brand.name);
        }

        // A new model starts active.
        activeBox.setSelected(true);

        /*
         * That was apparently a success! Change modes.
         */
        mode = 3;

        updateButtons();

        /*
         * Ready for take off!
         */
        nameField.requestFocus();

        /*
         * Si la marca aún está en 0, pedir que escoja la marca 
         * para este nuevo modelo
         */
        if (model.brandId == 0)
        {
          // Asked after switching to mode 3, so the form is already in add state. Cancelling
          // leaves brandId 0, and save refuses until a brand is chosen.
          selectBrand();
        }

    }

    /**
     * Enablea data entry on the fields of the form, so someone can modify the
     * model.
     */
    private void startEdit(java.awt.event.ActionEvent evt)
    {
        /*
         * Enable all fields.
         */
        mode = 4;

        // Mode 4 keeps model.id, so save updates instead of inserting.
        updateButtons();
    }

    /**
     * Returns the result of the dialog. The result is the model object that was
     * just created or modified last time Save was pressed or null if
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
}
