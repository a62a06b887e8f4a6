/*
 * Edits a single country record (name, customs code and an active flag) through a Swing dialog
 * backed by the catalog service. An integer state decides which buttons and fields are enabled:
 * empty, showing a record, adding, or modifying. Button actions go through actionPerformed to
 * handlers that call the service, reload the form through loadCountry and then refresh the
 * controls through updateButtons. In quick-add mode the dialog opens straight into adding and
 * disposes itself as soon as it leaves that state, so a caller can read getResult once the dialog
 * has closed.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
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

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Country;
import reutil.UtilI;

public class CountryDialog extends JDialog implements ActionListener, WindowListener {

    // 1 = empty, 2 = showing a record, 3 = adding, 4 = modifying
    private int state;
    /**
     * Record behind the form; replaced by a fresh Country whenever the form is cleared, and left
     * unchanged when a lookup fails.
     */
    private Country country;
    // the dialog closes as soon as it leaves the adding state
    private boolean quickAdd = false;
    /**
     * Set only after a successful insert or update, so it stays null if the dialog is cancelled or
     * closed without saving.
     */
    private Object result = null;
    private JButton addButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton saveButton;
    private JButton modifyButton;
    private JCheckBox activeCheckBox;
    private JLabel nameLabel;
    private JLabel customsCodeLabel;
    private JPanel formPanel;
    private JPanel buttonPanel;
    private JTextField customsCodeField;
    private JTextField nameField;

    /**
     * An id of -1 opens an empty form; any other id is fetched from the catalog service.
     */
    public CountryDialog(JDialog parent, boolean modal, int id, boolean quickAdd) {
        super(parent, modal);
        this.quickAdd = quickAdd;
        initialize(id);
    }

    public CountryDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initialize(-1);
    }

    /**
     * Controls must be built before loadCountry, which writes into them. With quickAdd set and an
     * id other than -1, state ends up 1 or 2, so updateButtons disposes the dialog and it is never
     * shown.
     */
    private void initialize(int id) {
        buildComponents();
        loadCountry(id);


        if (id != -1) {
            // country is still null only if the lookup threw, because the field starts null, so a
            // failed lookup falls back to the empty state.
            state = country != null ? 2 : 1;
        }
        else {
            state = 1;
            if (quickAdd) {
                onAdd(null);
            }
        }

        updateButtons();
        // Stops initialize from showing a dialog that updateButtons has just disposed.
        if (quickAdd && state != 3) {
            return;
        }
        UtilI.showWindow(this);
    }

    /**
     * Leaving state 3 in quick-add mode closes the dialog, which is how a save or a cancel ends a
     * quick add.
     */
    private void updateButtons() {
        if (quickAdd && state != 3) {
            setVisible(false);
            dispose();
            return;
        }

        searchButton.setEnabled(state == 2 || state == 1);
        addButton   .setEnabled(state == 2 || state == 1);

        cancelButton .setEnabled(state == 3 || state == 4);
        // Records with id 0 or 1 can be shown but never modified or deleted; for example id 1
        // leaves both buttons disabled.
        modifyButton .setEnabled(state == 2 && country.id > 1);
        saveButton   .setEnabled(state == 3 || state == 4);
        deleteButton .setEnabled(state == 2 && country.id > 1);

        activeCheckBox.setEnabled(state == 3 || state == 4);
        nameField    .setEditable(state == 3 || state == 4);
        customsCodeField    .setEditable(state == 3 || state == 4);
    }

    /**
     * On a service error, the error is shown and both the fields and country keep their previous
     * values.
     */
    private void loadCountry(int id) {
        if (id == -1) {
            country = new Country();
	    activeCheckBox.setSelected(false);
  	    nameField.setText("");
            customsCodeField.setText("");
            return;
        }
        try {
            country = AppContext.CatalogService.findCountry(AppContext.Session,  id);
        }
        catch (Exception e) {
            UtilI.showError(this,e ); 
            return;
        }
        // Status 0 means active and is shown as a ticked box; save writes the same mapping back.
        activeCheckBox.setSelected(country.status == 0);
        nameField.setText(country.name);
        customsCodeField.setText(country.customsCode);
    }

    private void buildComponents() {
        formPanel = new JPanel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        buttonPanel = new JPanel();
        searchButton = new JButton();
        deleteButton = new JButton();
        addButton = new JButton();
        modifyButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        activeCheckBox = new JCheckBox();
        customsCodeLabel = new JLabel();
        customsCodeField = new JTextField();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Países");
        addWindowListener(this);

        getContentPane().setLayout(new AbsoluteLayout());

        formPanel.setLayout(new AbsoluteLayout());

        nameLabel.setText("Nombre");
        formPanel.add(nameLabel, new AbsoluteConstraints(27, 45, -1, -1));

        nameField.addActionListener(this);
        formPanel.add(nameField, new AbsoluteConstraints(108, 45, 342, -1));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 8, 5));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        buttonPanel.add(searchButton);

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        buttonPanel.add(deleteButton);

        addButton.setText("Agregar");
        addButton.addActionListener(this);
        buttonPanel.add(addButton);

        modifyButton.setText("Modificar");
        modifyButton.addActionListener(this);
        buttonPanel.add(modifyButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        formPanel.add(buttonPanel, new AbsoluteConstraints(0, 117, 504, 36));

        activeCheckBox.setText("Activo");
        formPanel.add(activeCheckBox, new AbsoluteConstraints(423, 9, -1, -1));

        customsCodeLabel.setText("Cód.Aduana");
        formPanel.add(customsCodeLabel, new AbsoluteConstraints(27, 72, -1, -1));
        formPanel.add(customsCodeField, new AbsoluteConstraints(108, 72, 72, -1));

        getContentPane().add(formPanel, new AbsoluteConstraints(0, 0, 504, 162));

        pack();
    }

    /**
     * Pressing Enter in the name field also triggers a save, the same as the save button.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == nameField) {
            onNameEntered(e);
            return ;
        }
        if (e.getSource() == searchButton) {
            onSearch(e);
            return ;
        }
        if (e.getSource() == deleteButton) {
            onDelete(e);
            return ;
        }
        if (e.getSource() == addButton) {
            onAdd(e);
            return ;
        }
        if (e.getSource() == modifyButton) {
            onModify(e);
            return ;
        }
        if (e.getSource() == saveButton) {
            onSave(e);
            return ;
        }
        if (e.getSource() == cancelButton) {
            onCancel(e);
            return ;
        }
    }

    public void windowActivated(WindowEvent e) {}

    public void windowClosed(WindowEvent e) {}

    /**
     * Closing through the window frame also goes through closeWindow; result is not touched, so an
     * unsaved edit is lost.
     */
    public void windowClosing(WindowEvent e) {
        if (e.getSource() == this) {
            closeWindow(e);
            return ;
        }
    }

    public void windowDeactivated(WindowEvent e) {}

    public void windowDeiconified(WindowEvent e) {}

    public void windowIconified(WindowEvent e) {}

    public void windowOpened(WindowEvent e) {}

    private void onNameEntered(ActionEvent e) {
        save();
    }

    /**
     * The pick is re-fetched by id, so the form shows the stored record rather than the object
     * returned by the search dialog. A null result leaves the form and state as they were.
     */
    private void onSearch(ActionEvent e) {
        CountryDialog2 w = new CountryDialog2(this, true);
        if (w.getResult() == null)
            return ;
        country = (Country)w.getResult();
        loadCountry(country.id);
        state = 2;
        updateButtons();
    }

    private void onAdd(ActionEvent e) {
        loadCountry(-1);
	// loadCountry(-1) clears the box, so it is ticked again here to make new countries active by
	// default.
	activeCheckBox.setSelected(true);
        state = 3;
        updateButtons();
        nameField.requestFocus();
    }

    private void onModify(ActionEvent e) {
        state = 4;
        updateButtons();
    }

    /**
     * On failure the dialog stays in state 2 with the record still shown.
     */
    private void onDelete(ActionEvent e) {
        if (!UtilI.confirm(this, "Está seguro de eliminarlo?"))
            return ;

        try {
            AppContext.CatalogService.removeCountry(AppContext.Session, 
                country.id);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex ); 
            return ;
        }

        loadCountry(-1);
        state = 1;
        updateButtons();
    }

    /**
     * Cancelling a modification re-reads the record by id, which discards the typed changes
     * because they are only copied into country on save. Cancelling an add blanks the form, and in
     * quick-add mode this closes the dialog with a null result.
     */
    private void onCancel(ActionEvent e) {
        if (state == 4) {
            loadCountry(country.id);
            state = 2;
        }
        else {
            loadCountry(-1);
            state = 1;
        }
        updateButtons();
    }

    private void onSave(ActionEvent e) {
        save();
    }

    /**
     * No state check is made here, so the insert or update branch is chosen purely by whether
     * state is 3.
     */
    private void save() {
        // Pending text-field edits are committed before the fields are read.
        UtilI.commitEdits(this);
        if (nameField.getText().length() == 0) {
            UtilI.showWarning(this, "Debe indicar el nombre");
            nameField.requestFocus();
            return ;
        }
        country.name = nameField.getText();
        country.customsCode = customsCodeField.getText();

	country.status = activeCheckBox.isSelected() ? 0 : 1;

        try {
            // An insert returns the new id, which is stored so that later modify or delete calls
            // target the new row.
            if (state == 3) 
                country.id = AppContext.CatalogService.insertCountry(
                    AppContext.Session, country);
            else
                AppContext.CatalogService.updateCountry(AppContext.Session, 
                    country);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex ); 
            return ;
        }
        result = country;
        // Returning to state 2 triggers the quick-add close in updateButtons once result has been
        // set.
        state = 2;
        updateButtons();
    }

    public Object getResult() { 
        return result;
    }

    private void closeWindow(WindowEvent e) {
        setVisible(false);
        dispose();
    }
}
