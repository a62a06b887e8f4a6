/*
 * Maintains communes through a mode field (empty, showing, adding, modifying), and that mode
 * decides which buttons are enabled; every button handler changes the mode and then calls
 * updateButtons. loadCommune fills the form from AppContext.DataAccess or resets it to a blank
 * Comuna. pickCity sets the commune's city from a search dialog, and saveCommune inserts or
 * updates according to the mode. In pick mode the dialog opens ready to add and closes itself as
 * soon as the mode leaves adding, so getResult then holds the saved commune or null.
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

import facturacion.app.AppContext;
import reutil.Ciudad;
import reutil.Comuna;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class CommuneDialog
        extends JDialog
        implements ActionListener, WindowListener
{
    // 1: empty, 2: showing a commune, 3: adding, 4: modifying
    private int mode;
    /**
     * The commune being shown or edited: a blank Comuna after loadCommune(-1), replaced only by a
     * successful load, given its city id by pickCity and its id by an insert.
     */
    private Comuna commune;
    /**
     * When true the dialog starts in adding mode, and updateButtons closes it once the mode
     * becomes anything else, as happens after a save or a cancel.
     */
    private boolean pickMode = false;
    /**
     * Null until a save succeeds, then the saved commune, handed out by getResult.
     */
    private Object result;



    /**
     * A communeId of -1 means start with an empty form; pickMode true opens straight into adding.
     */
    public CommuneDialog(JDialog dialog, boolean modal,
                         int communeId, boolean pickMode)
    {
        super(dialog, modal);

        this.pickMode = pickMode;

        initialize(communeId);
    }

    /**
     * Opens over a frame with no commune loaded and pick mode off.
     */
    public CommuneDialog(JFrame frame, boolean modal)
    {
        super(frame, modal);

        initialize(-1);
    }



    /**
     * The layout must exist before loadCommune runs, because loading writes into the text fields.
     */
    private void initialize(int communeId)
    {
        buildLayout();
        loadCommune(communeId);

        if (pickMode)
        {
            // Pick mode always starts in adding mode, whatever communeId was loaded.
            mode = 3;
            updateButtons();
            nameField.requestFocus();
        }
        else
        {
            // A given id shows the loaded commune (mode 2); -1 leaves the form empty (mode 1).
            if (communeId != -1)
                mode = 2;
            else
                mode = 1;

            updateButtons();
        }

        // Shown only after the mode and buttons are set, so the first view already matches the
        // mode.
        UtilI.showWindow(this);
    }

    private void updateButtons()
    {
        // Checked first: in pick mode, leaving adding mode (a save sets 2, a cancel sets 1) closes
        // the dialog instead of refreshing the buttons.
        if (pickMode && mode != 3)
        {
            setVisible(false);
            dispose();

            return;
        }

        // Search and add belong to the browsing modes 1 and 2; save, cancel, city browsing and
        // name editing only to adding (3) or modifying (4); edit and delete need a shown commune
        // (2).
        searchButton.setEnabled(mode == 2 || mode == 1);
        addButton.setEnabled(mode == 2 || mode == 1);
        cancelButton.setEnabled(mode == 3 || mode == 4);
        editButton.setEnabled(mode == 2);
        saveButton.setEnabled(mode == 3 || mode == 4);
        deleteButton.setEnabled(mode == 2);
        browseCityButton.setEnabled(mode == 3 || mode == 4);
        nameField.setEditable(mode == 3 ||
                mode == 4);

        // Applied after the mode rules, so when Permiso.ok(400) is false, add, edit and delete
        // stay disabled in every mode.
        if (!Permiso.ok(400))
        {
            addButton.setEnabled(false);
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
    }

    /**
     * An id of -1 resets to a blank commune with empty fields. Otherwise the commune and then its
     * city are read; if either read throws, the error is shown and the current commune and fields
     * are left as they were.
     */
    private void loadCommune(int communeId)
    {
        if (communeId == -1)
        {
            commune = new Comuna();

            nameField.setText("");
            cityField.setText("");

            return;
        }


        Ciudad city;
        Comuna loaded;

        try
        {
            loaded = AppContext.DataAccess.loadComuna(AppContext.Session, communeId);

            // The city is looked up separately because the commune carries only its city id, while
            // the form shows the city name.
            city = AppContext.DataAccess.getCity(AppContext.Session, loaded.idCiudad);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        // Assigned only after both reads succeed, so a failed city lookup never leaves a
        // half-loaded commune.
        commune = loaded;
        nameField.setText(commune.nombre);
        cityField.setText(city.nombre);
    }


    /*****[ GUI ]*****/
    private JPanel mainPanel;
    private JLabel nameLabel;
    private JTextField nameField;
    private JButton searchButton;
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JButton addButton;
    private JButton deleteButton;
    private JButton editButton;
    private JButton saveButton;
    private JTextField cityField;
    private JButton browseCityButton;
    private JLabel cityLabel;

    private void buildLayout()
    {
        mainPanel = new JPanel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        searchButton = new JButton();
        cityField = new JTextField();
        browseCityButton = new JButton();
        cityLabel = new JLabel();
        buttonPanel = new JPanel();
        deleteButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();

        // AbsoluteLayout places each component at the fixed x, y, width and height in its
        // constraints; -1 keeps the preferred size.
        getContentPane().setLayout(new AbsoluteLayout());
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        setTitle("Mantención de Comunas");
        addWindowListener(this);
        mainPanel.setLayout(new AbsoluteLayout());


        nameLabel.setText("Nombre");
        mainPanel.add(nameLabel, new AbsoluteConstraints(27, 36, -1, -1));

        nameField.addActionListener(this);
        mainPanel.add(nameField, new AbsoluteConstraints(108, 36, 216, -1));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        mainPanel.add(searchButton, new AbsoluteConstraints(360, 9, -1, -1));

        // Read-only: the city can only be set through the browse button, which also stores its id
        // on the commune.
        cityField.setEditable(false);
        mainPanel.add(cityField, new AbsoluteConstraints(108, 63, 216, -1));

        browseCityButton.setText("...");
        browseCityButton.addActionListener(this);
        mainPanel.add(browseCityButton, new AbsoluteConstraints(324, 63, -1, -1));

        cityLabel.setText("Ciudad");
        mainPanel.add(cityLabel, new AbsoluteConstraints(27, 63, -1, -1));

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

        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 108, 441, 36));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 441, 144));

        pack();
    }
  /*****[ ~GUI ]*****/


  /*****[ Events ]*****/
    public void actionPerformed(ActionEvent e)
    {
        // Routes each event by its source component; Enter in the name field leads to the city
        // picker rather than to saving.
        if (e.getSource() == nameField)
            browseCityIfEnabled(e);
        else if (e.getSource() == searchButton)
            searchCommune(e);
        else if (e.getSource() == browseCityButton)
            pickCity(e);
        else if (e.getSource() == deleteButton)
            deleteCommune(e);
        else if (e.getSource() == addButton)
            startAdd(e);
        else if (e.getSource() == editButton)
            startEdit(e);
        else if (e.getSource() == saveButton)
            saveCommune(e);
        else if (e.getSource() == cancelButton)
            cancelEdit(e);
    }

    public void windowActivated(WindowEvent windowEvent) {}
    public void windowClosed(WindowEvent windowEvent) {}
    public void windowClosing(WindowEvent windowEvent)
    {
        if (windowEvent.getSource() == this)
            closeDialog(windowEvent);
    }

    public void windowDeactivated(WindowEvent windowEvent) {}
    public void windowDeiconified(WindowEvent windowEvent) {}
    public void windowIconified(WindowEvent windowEvent) {}
    public void windowOpened(WindowEvent windowEvent) {}


    /**
     * Enter in the name field opens the city picker, but only while the browse button is enabled,
     * that is in modes 3 and 4.
     */
    private void browseCityIfEnabled(ActionEvent e)
    {
        if (browseCityButton.isEnabled())
            pickCity(null);
    }

    private void searchCommune(ActionEvent e)
    {
        CommuneSelectDialog dialog;

        // The selection is read as soon as the constructor returns; a null selection means the
        // search was cancelled.
        dialog = new CommuneSelectDialog(this, true);

        //if result is null, selection was cancelled
        if (dialog.getSelected() == null)
            return;

        loadCommune(dialog.getSelectedId());

        // A failed load leaves the previous commune in place, so an id that differs from the
        // selection means the load failed and the mode is kept.
        if (commune.id != dialog.getSelectedId())
            return;

        mode = 2;
        updateButtons();
    }

    private void pickCity(ActionEvent e)
    {
        ItemSearchDialog dialog;

        dialog = new ItemSearchDialog(this, true);

        //if result is null, selection was cancelled
        if (dialog.getSelectedItem() == null)
            return;

        //result will be a city
        Ciudad city = (Ciudad)dialog.getSelectedItem();

        // Only the id is stored on the commune; the name goes to the read-only field for display,
        // and focus moves to Save as the next step.
        commune.idCiudad = city.id;
        cityField.setText(city.nombre);
        saveButton.requestFocus();
    }

    private void startAdd(ActionEvent e)
    {
        // Resets to a blank commune before switching to adding, so the next save inserts a new
        // record.
        loadCommune(-1);

        mode = 3;
        updateButtons();
        nameField.requestFocus();
    }

    private void startEdit(ActionEvent e)
    {
        // Editing keeps the loaded commune; saving then updates it because the mode is 4.
        mode = 4;
        updateButtons();
    }

    private void deleteCommune(ActionEvent e)
    {
        // On a failed delete the error is shown and the commune stays displayed; on success the
        // form is cleared to mode 1.
        boolean confirmed = UtilI.confirm(this, "Está seguro de eliminarla?");

        if (!confirmed)
            return;

        try
        {
            AppContext.DataAccess.deleteCommune(AppContext.Session, commune.id);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        loadCommune(-1);

        mode = 1;
        updateButtons();
    }

    private void cancelEdit(ActionEvent e)
    {
        // Modifying is undone by rereading the commune from storage, which discards the edits;
        // adding is undone by clearing to an empty form.
        if (mode == 4)
        {
            loadCommune(commune.id);
            mode = 2;
        }
        else
        {
            loadCommune(-1);
            mode = 1;
        }

        updateButtons();
    }

    private void saveCommune(ActionEvent e)
    {
        // The name is replaced by its Util.formatear form first, so both the empty check and the
        // stored name use the formatted text.
        nameField.setText(Util.formatear(nameField.getText()));

        if (nameField.getText().length() == 0)
        {
            UtilI.showMessage(this,
                                "Debe indicar el nombre");
            return;
        }

        // A city id of 0 is taken to mean no city was chosen.
        if (commune.idCiudad == 0)
        {
            UtilI.showMessage(this,
                                "Debe indicar su ciudad");
            return;
        }

        commune.nombre = nameField.getText();

        try
        {
            // Mode 3 inserts and keeps the returned id, so later edits or deletes target the new
            // row; mode 4 updates in place.
            if (mode == 3)
                commune.id = AppContext.DataAccess.insertCommune(AppContext.Session, commune);
            else
                AppContext.DataAccess.updateCommune(AppContext.Session, commune);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        // Set only after a successful write. In pick mode the change to mode 2 then closes the
        // dialog, leaving this value for getResult.
        result = commune;
        mode = 2;
        updateButtons();
    }



    private void closeDialog(WindowEvent evt)
    {
        setVisible(false);
        dispose();
    }

    /**
     * Returns the last saved commune as an Object, or null when nothing was saved.
     */
    public Object getResult()
    {
        return result;
    }
}
