/*
 * Maintains internal surcharge concepts with a four-mode form: the mode field (empty, showing,
 * adding, modifying) decides which buttons work, and every handler sets it before calling
 * updateButtons. loadSurcharge fills the form from AppContext.DataAccess or clears it to a blank
 * SurchargeConcept. searchSurcharge picks an entry through a selection dialog, and saveSurcharge
 * validates the name and inserts or updates according to the mode. Opened with add set, the dialog
 * acts as a one-shot add form that closes once the mode leaves adding, leaving the saved surcharge
 * in getResult.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.SurchargeConcept;
import reutil.UtilI;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class SurchargeConceptDialog
        extends JDialog
        implements ActionListener, WindowListener
{
    // 1: empty, 2: showing a concept, 3: adding, 4: modifying
    private int mode;
    /**
     * The surcharge on screen. A failed read keeps the previous object, and on the first load that
     * previous value is null.
     */
    private SurchargeConcept surcharge;
    /**
     * Holds the last successfully saved surcharge and stays null otherwise.
     */
    private Object result = null;
    /**
     * When set, updateButtons closes the dialog as soon as the mode is not adding.
     */
    private boolean addOnOpen = false;


    /**
     * An id of -1 starts with an empty form; add true together with id -1 opens directly in adding
     * mode.
     */
    public SurchargeConceptDialog(JDialog dialog, boolean modal, int id, boolean add)
    {
        super(dialog, modal);

        addOnOpen = add;

        initialize(id);
    }

    public SurchargeConceptDialog(JFrame frame, boolean modal)
    {
        super(frame, modal);

        initialize(-1);
    }



    private void initialize(int id)
    {
        buildLayout();
        loadSurcharge(id);

        // With addOnOpen and an id other than -1 the mode is 2, so updateButtons closes the dialog
        // at once. A surcharge that could not be read leaves the dialog empty (mode 1).
        if (id != -1 && surcharge != null)
            mode = 2;
        else
        {
            mode = 1;

            // startAdd moves to mode 3 before updateButtons runs, so an add-only dialog stays
            // open.
            if (addOnOpen)
                startAdd(null);
        }

        updateButtons();
        UtilI.showWindow(this);
    }

    private void updateButtons()
    {
        // An add-only dialog closes here after a save (mode 2) or a cancel (mode 1).
        if (addOnOpen && mode != 3)
        {
            setVisible(false);
            dispose();

            return;
        }

        searchButton.setEnabled(mode == 2 || mode == 1);
        addButton.setEnabled(mode == 2 || mode == 1);
        cancelButton.setEnabled(mode == 3 || mode == 4);
        // Edit and delete also require an id above 0, so a shown surcharge without a stored id can
        // be neither modified nor deleted.
        editButton.setEnabled(mode == 2 && surcharge.id > 0);
        saveButton.setEnabled(mode == 3 || mode == 4);
        deleteButton.setEnabled(mode == 2 && surcharge.id > 0);
        activeCheck.setEnabled(mode == 3 ||
                mode == 4);
        nameField.setEditable(mode == 3 ||
                mode == 4);
    }

    private void loadSurcharge(int id)
    {
        // An id of -1 resets to a blank surcharge with cleared fields. Otherwise the surcharge is
        // read, and on failure the error is shown and the current object and fields are kept.
        if (id == -1)
        {
            surcharge = new SurchargeConcept();

            activeCheck.setSelected(false);
            nameField.setText("");

            return;
        }

        try
        {
            surcharge = AppContext.DataAccess.getSurchargeConcept(AppContext.Session, id);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        // status 0 means active
        activeCheck.setSelected(surcharge.status == 0);
        nameField.setText(surcharge.name);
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
    private JCheckBox activeCheck;


    private void buildLayout()
    {
        mainPanel = new JPanel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        buttonPanel = new JPanel();
        searchButton = new JButton();
        deleteButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        activeCheck = new JCheckBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Conceptos de Recargos Internos");
        addWindowListener(this);

        getContentPane().setLayout(new AbsoluteLayout());
        mainPanel.setLayout(new AbsoluteLayout());


        nameLabel.setText("Nombre");
        mainPanel.add(nameLabel, new AbsoluteConstraints(27, 45, -1, -1));

        nameField.addActionListener(this);
        mainPanel.add(nameField, new AbsoluteConstraints(108, 45, 342, -1));

        // FlowLayout(1, 8, 5) centres the buttons with 8-pixel horizontal and 5-pixel vertical
        // gaps.
        buttonPanel.setLayout(new java.awt.FlowLayout(1, 8, 5));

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

        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 108, 504, 36));

        activeCheck.setText("Activo");
        mainPanel.add(activeCheck, new AbsoluteConstraints(423, 9, -1, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 504, 150));

        pack();
    }
  /*****[ ~GUI ]*****/


  /*****[ Events ]*****/
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == nameField)
            onNameEnter(e);
        else if (e.getSource() == searchButton)
            searchSurcharge(e);
        else if (e.getSource() == deleteButton)
            deleteSurcharge(e);
        else if (e.getSource() == addButton)
            startAdd(e);
        else if (e.getSource() == editButton)
            startEdit(e);
        else if (e.getSource() == saveButton)
            onSaveButton(e);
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


    private void onNameEnter(ActionEvent e)
    {
        // Enter in the name field follows the same save path as the Save button.
        saveSurcharge();
    }

    private void searchSurcharge(ActionEvent e)
    {
        // The selection is read as soon as the constructor returns; a non-null result is cast to
        // SurchargeConcept.
        ClientSelectDialog2 dialog =
                new ClientSelectDialog2(this, true);

        //if result is null, selection was cancelled
        if (dialog.getSelectedObject() == null)
            return;

        surcharge = (SurchargeConcept)dialog.getSelectedObject();

        // Reloaded by id so the form shows the stored values of the chosen entry.
        loadSurcharge(surcharge.id);

        mode = 2;
        updateButtons();
    }

    private void startAdd(ActionEvent e)
    {
        loadSurcharge(-1);

        // loadSurcharge(-1) clears the check box, so it is set again here to make new surcharges
        // active by default.
        activeCheck.setSelected(true);

        mode = 3;
        updateButtons();
        nameField.requestFocus();
    }

    private void startEdit(ActionEvent e)
    {
        mode = 4;
        updateButtons();
    }

    private void deleteSurcharge(ActionEvent e)
    {
        // A failed delete shows the error and keeps the surcharge on screen; a successful one
        // clears the form to mode 1.
        boolean confirmed = UtilI.confirm(this, "Está seguro de eliminarlo?");

        if (!confirmed)
            return;

        try
        {
            AppContext.DataAccess.deleteSurchargeConcept(AppContext.Session, surcharge.id);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        loadSurcharge(-1);

        mode = 1;
        updateButtons();
    }

    private void cancelEdit(ActionEvent e)
    {
        // Modifying is undone by rereading the surcharge from storage; adding is undone by
        // clearing to an empty form.
        if (mode == 4)
        {
            loadSurcharge(surcharge.id);
            mode = 2;
        }
        else
        {
            loadSurcharge(-1);
            mode = 1;
        }

        updateButtons();
    }


    private void onSaveButton(ActionEvent e)
    {
        saveSurcharge();
    }

    private void saveSurcharge()
    {
        // UtilI.commitEdits runs before the name is read or checked.
        UtilI.commitEdits(this);

        // An empty name stops the save and puts focus back in the field.
        if (nameField.getText().length() == 0)
        {
            UtilI.showMessage(this,
                                "Debe indicar el nombre");
            nameField.requestFocus();
            return;
        }

        surcharge.name = nameField.getText();
        // A checked box stores status 0 (active) and an unchecked one stores 1, matching how
        // loadSurcharge reads it back.
        surcharge.status = (activeCheck.isSelected() ? 0 : 1);

        try
        {
            // Mode 3 inserts and keeps the returned id, which lets edit and delete become
            // available once the id is above 0; other modes update in place.
            if (mode == 3)
                surcharge.id = AppContext.DataAccess.insertSurchargeConcept(AppContext.Session, surcharge);
            else
                AppContext.DataAccess.updateSurchargeConcept(AppContext.Session, surcharge);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        // Set only after a successful write; an add-only dialog then closes through the change to
        // mode 2.
        result = surcharge;
        mode = 2;
        updateButtons();
    }



    public Object getResult()
    {
        return result;
    }

    private void closeDialog(WindowEvent evt)
    {
        setVisible(false);
        dispose();
    }
}
