/*
 * Maintains accounting concepts with a four-mode form: the mode field (empty, showing, adding,
 * modifying) decides which buttons work, and each handler sets the mode and then calls
 * updateButtons. loadConcept reads a concept through AppContext.DataAccess or resets the form to a
 * blank one. saveConcept checks the name, maps the active box to a status and inserts or updates
 * according to the mode. Opened with add set, the dialog starts in adding mode and closes itself
 * once the mode leaves adding, leaving the saved concept in getResult.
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
import facturacion.ent.Concept;
import reutil.UtilI;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class ConceptDialog
        extends JDialog
        implements ActionListener, WindowListener
{
    // 1: empty, 2: showing a concept, 3: adding, 4: modifying
    private int mode;
    /**
     * The concept on screen. It is null only if the first load fails, since a later failed load
     * keeps the previous object.
     */
    private Concept concept;
    /**
     * Holds the last successfully saved concept and stays null if nothing was saved.
     */
    private Object result = null;
    /**
     * When set, the dialog serves a single add: updateButtons closes it as soon as the mode is not
     * adding.
     */
    private boolean addOnOpen = false;


    /**
     * An id of -1 starts with an empty form; add true together with id -1 opens directly in adding
     * mode.
     */
    public ConceptDialog(JDialog dialog, boolean modal, int id, boolean add)
    {
        super(dialog, modal);

        addOnOpen = add;

        initialize(id);
    }

    public ConceptDialog(JFrame frame, boolean modal)
    {
        super(frame, modal);

        initialize(-1);
    }


    private void initialize(int id)
    {
        buildLayout();
        loadConcept(id);

        // A loaded id is shown (mode 2); if this first read failed, concept is still null and the
        // form stays empty (mode 1).
        if (id != -1)
            mode = concept != null ? 2 : 1;
        else
        {
            mode = 1;

            // startAdd sets mode 3 before the updateButtons call below, so an add-only dialog does
            // not close itself on opening.
            if (addOnOpen)
                startAdd(null);
        }

        updateButtons();
        UtilI.showWindow(this);
    }

    private void updateButtons()
    {
        // An add-only dialog closes here after a save (mode 2) or a cancel (mode 1), and also on
        // opening when an id was given.
        if (addOnOpen && mode != 3)
        {
            setVisible(false);
            dispose();

            return;
        }

        // Browsing modes 1 and 2 allow search and add; modes 3 and 4 allow save, cancel and
        // editing of the name and active flag; edit and delete need a shown concept.
        searchButton.setEnabled(mode == 2 || mode == 1);
        addButton.setEnabled(mode == 2 || mode == 1);
        cancelButton.setEnabled(mode == 3 || mode == 4);
        editButton.setEnabled(mode == 2);
        saveButton.setEnabled(mode == 3 || mode == 4);
        deleteButton.setEnabled(mode == 2);
        activeCheck.setEnabled(mode == 3 ||
                mode == 4);
        nameField.setEditable(mode == 3 ||
                mode == 4);
    }

    private void loadConcept(int id)
    {
        // An id of -1 resets to a blank concept with cleared fields. Otherwise the concept is
        // read, and on failure the error is shown and the current concept and fields are kept.
        if (id == -1)
        {
            concept = new Concept();

            activeCheck.setSelected(false);
            nameField.setText("");

            return;
        }

        try
        {
            concept = AppContext.DataAccess.getConcept(AppContext.Session, id);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        // status 0 means active
        activeCheck.setSelected(concept.status == 0);
        nameField.setText(concept.name);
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

        getContentPane().setLayout(new AbsoluteLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Conceptos Contables");
        addWindowListener(this);
        mainPanel.setLayout(new AbsoluteLayout());


        nameLabel.setText("Nombre");
        mainPanel.add(nameLabel, new AbsoluteConstraints(27, 36, -1, -1));

        nameField.addActionListener(this);
        mainPanel.add(nameField, new AbsoluteConstraints(108, 36, 351, -1));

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

        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 81, 513, 36));

        activeCheck.setText("Activo");
        mainPanel.add(activeCheck, new AbsoluteConstraints(441, 9, -1, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 513, 126));

        pack();
    }
  /*****[ ~GUI ]*****/


  /*****[ Events ]*****/
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == nameField)
            saveIfEnabled(e);
        else if (e.getSource() == searchButton)
            searchConcept(e);
        else if (e.getSource() == deleteButton)
            deleteConcept(e);
        else if (e.getSource() == addButton)
            startAdd(e);
        else if (e.getSource() == editButton)
            startEdit(e);
        else if (e.getSource() == saveButton)
            saveConcept(e);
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
     * Enter in the name field saves, but only in modes 3 and 4, where Save is enabled.
     */
    private void saveIfEnabled(ActionEvent e)
    {
        if (saveButton.isEnabled())
            saveConcept(null);
    }

    private void searchConcept(ActionEvent e)
    {
        ConceptSelectDialog dialog;

        dialog = new ConceptSelectDialog(this, true);

        //if result is null, selection was cancelled
        if (dialog.getSelectedConcept() == null)
            return;

        // Kept to detect a failed load: loadConcept leaves concept unchanged when the read throws,
        // so the same reference means nothing new was shown and the mode is kept.
        Concept previous = concept;

        loadConcept(dialog.getSelectedConcept().id);
        if (concept == previous)
            return;

        mode = 2;
        updateButtons();
    }

    private void startAdd(ActionEvent e)
    {
        loadConcept(-1);

        // loadConcept(-1) clears the check box, so it is set again here to make new concepts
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

    private void deleteConcept(ActionEvent e)
    {
        // A failed delete shows the error and keeps the concept on screen; a successful one clears
        // the form to mode 1.
        boolean confirmed = UtilI.confirm(this, "Está seguro de eliminarlo?");

        if (!confirmed)
            return;

        try
        {
            AppContext.DataAccess.deleteConcept(AppContext.Session, concept.id);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        loadConcept(-1);

        mode = 1;
        updateButtons();
    }

    private void cancelEdit(ActionEvent e)
    {
        // Modifying is undone by rereading the concept from storage; adding is undone by clearing
        // to an empty form.
        if (mode == 4)
        {
            loadConcept(concept.id);
            mode = 2;
        }
        else
        {
            loadConcept(-1);
            mode = 1;
        }

        updateButtons();
    }

    private void saveConcept(ActionEvent e)
    {
        // UtilI.commitEdits runs before any field is read or validated.
        UtilI.commitEdits(this);

        // Returns without saving when warnIfEmpty reports the name as empty.
        if (UtilI.warnIfEmpty(this, nameField, "Debe indicar un nombre"))
            return;

        concept.name = nameField.getText();
        // Status 0 means active and 1 inactive, mirroring loadConcept; for example, an unchecked
        // box saves status 1.
        concept.status = 0;
        if (!activeCheck.isSelected())
            concept.status = 1;

        try
        {
            // Mode 3 inserts and keeps the returned id, so later edits and deletes target the new
            // row; mode 4 updates in place.
            if (mode == 3)
                concept.id = AppContext.DataAccess.insertConcept(AppContext.Session, concept);
            else
                AppContext.DataAccess.updateConcept(AppContext.Session, concept);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        // Set only after a successful write; an add-only dialog then closes through the change to
        // mode 2.
        result = concept;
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
