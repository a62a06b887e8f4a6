/*
 * Maintains workstation records, each a name and an IP address, in a Swing dialog backed by the
 * catalog service, with records looked up by name rather than by a numeric id. An integer state
 * selects the empty, viewing, adding and modifying modes. updateButtons enables controls by that
 * state and then removes add, modify and delete when permission 300 is missing. Handlers call the
 * service, reload the form through loadWorkstation and refresh the controls. The name in effect
 * when modifying starts is kept so that an update or a cancel can still find the stored row after
 * the name field has changed.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Workstation;
import reutil.Permiso;
import reutil.UtilI;

public class WorkstationDialog extends JDialog implements ActionListener, WindowListener {

    /**
     * Captured by onModify; the update uses it to identify the stored row, and cancel reloads by
     * it even if the name was edited.
     */
    private String originalName = null;
    // 1 = empty, 2 = showing a record, 3 = adding, 4 = modifying
    private int state;
    /**
     * Stays null if the initial lookup throws, since the field has no initializer.
     */
    private Workstation workstation;
    // the dialog closes as soon as it leaves the adding state
    private boolean quickAdd;
    /**
     * Null until a successful insert or update.
     */
    private Object result;
    private JButton addButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton saveButton;
    private JButton modifyButton;
    private ButtonGroup buttonGroup;
    private JLabel nameLabel;
    private JLabel ipLabel;
    private JPanel formPanel;
    private JPanel buttonPanel;
    private JTextField ipField;
    private JTextField nameField;

    public WorkstationDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initialize(null, false);
    }
    
    /**
     * In quick-add mode the dialog always starts adding, even when a name is given.
     */
    public WorkstationDialog(JDialog parent, boolean modal, String name, boolean quickAdd) {
        super(parent, modal);
        initialize(name, quickAdd);
    }

    /**
     * Unlike the country dialog, quickAdd is applied after the controls are built and before the
     * load, and the dialog is always shown because onAdd leaves it in state 3.
     */
    private void initialize(String name, boolean quickAdd) {
        buildComponents();
        this.quickAdd = quickAdd;
        loadWorkstation(name); 

        // A lookup that threw leaves workstation null, which sends the form to the empty state.
        if (name != null && workstation != null) {
            state = 2;
        }
        else {
            state = 1;
        }
        if (quickAdd) {
            onAdd(null);
        }

        updateButtons();
        UtilI.showWindow(this);
    }

    /**
     * Leaving state 3 in quick-add mode disposes the dialog, which ends a quick add after a save
     * or a cancel.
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
        modifyButton .setEnabled(state == 2);
        saveButton   .setEnabled(state == 3 || state == 4);
        deleteButton .setEnabled(state == 2);

        nameField    .setEditable(state == 3 || state == 4);
        ipField   .setEditable(state == 3 || state == 4);
        
        // Runs after the state-based enabling so the permission check overrides it; search, save
        // and cancel still follow the state.
        if (!Permiso.ok(300) ) {
            addButton   .setEnabled(false);
            modifyButton .setEnabled(false);
            deleteButton .setEnabled(false);
        }
    }

    /**
     * A null name clears the form; otherwise the record is fetched by name, and on an error the
     * previous values remain.
     */
    private void loadWorkstation(String name) {
        if (name == null) {
            workstation = new Workstation();
            nameField.setText("");
            ipField.setText("");
            return;
        }
        try {
            workstation = AppContext.CatalogService.findWorkstation(AppContext.Session, name);
        }
        catch (Exception e) {
            UtilI.showError(this,e ); 
            return;
        }
        
        nameField.setText(workstation.name);
        ipField.setText(workstation.ip);
    }

    private void buildComponents() {
        buttonGroup = new ButtonGroup();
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
        ipLabel = new JLabel();
        ipField = new JTextField();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Estaciones de Trabajo");
        addWindowListener(this);

        getContentPane().setLayout(new AbsoluteLayout());

        formPanel.setLayout(new AbsoluteLayout());

        nameLabel.setText("Nombre");
        formPanel.add(nameLabel, new AbsoluteConstraints(99, 27, -1, -1));

        nameField.addActionListener(this);
        formPanel.add(nameField, new AbsoluteConstraints(189, 27, 216, -1));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 3, 5));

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

        formPanel.add(buttonPanel, new AbsoluteConstraints(0, 108, 522, 36));

        ipLabel.setText("IP");
        formPanel.add(ipLabel, new AbsoluteConstraints(99, 54, -1, -1));

        ipField.addActionListener(this);
        formPanel.add(ipField, new AbsoluteConstraints(189, 54, 99, -1));

        getContentPane().add(formPanel, new AbsoluteConstraints(0, 0, 522, 153));

        pack();
    }

    /**
     * Enter in either the name field or the IP field saves.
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
        if (e.getSource() == ipField) {
            onIpEntered(e);
            return ;
        }
    }

    public void windowActivated(WindowEvent e) {}

    public void windowClosed(WindowEvent e) {}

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

    private void onSearch(ActionEvent e) {
        WorkstationDialog2 w = new WorkstationDialog2(this, true);
        
        if (w.getResult() == null)
            return ;
        
        // Re-fetches by the chosen name; a null result leaves the form and state unchanged.
        loadWorkstation( ((Workstation)w.getResult()).name);
        state = 2;
        updateButtons();
    }

    /**
     * The cast picks the String overload for the null argument.
     */
    private void onAdd(ActionEvent e) {
        loadWorkstation((String)null);
        state = 3;
        updateButtons();
        nameField.requestFocus();
    }

    private void onModify(ActionEvent e) {
        // Recorded before editing starts so that a renamed workstation can still be located by the
        // update and by cancel.
        originalName = nameField.getText();
        state = 4;
        updateButtons();
    }

    private void onDelete(ActionEvent e) {
        if (!UtilI.confirm(this, "Está seguro de eliminarla?"))
            return ;

        try {
            // Deletion is by name; on failure the record stays shown in state 2.
            AppContext.CatalogService.removeWorkstation(AppContext.Session, 
                workstation.name);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex ); 
            return ;
        }

        loadWorkstation((String)null);
        state = 1;
        updateButtons();
    }

    private void onCancel(ActionEvent e) {
        if (state == 4) {
            // Re-reading by the name saved at the start of the modification discards the edits.
            // Cancelling an add blanks the form, and in quick-add mode this closes the dialog with
            // a null result.
            loadWorkstation(originalName);
            state = 2;
        }
        else {
            loadWorkstation((String)null);
            state = 1;
        }
        updateButtons();
    }

    private void onSave(ActionEvent e) {
        save();
    }

    private void save() {
        // Ignores Enter in a field while viewing or when the form is empty, since both fields fire
        // save.
        if (state != 3 && state != 4)
            return ;
        UtilI.commitEdits(this);
        // Both name and IP are required; neither is checked for format or uniqueness here.
        if (nameField.getText().length() == 0) {
            UtilI.showWarning(this, 
                "Debe indicar un NOMBRE de estación.\n"+
                "No es obligatorio que coincida con nombre en la red.\n"+
                "En último caso puede repetir IP.");
            return ;
        }
        if (ipField.getText().length() == 0) {
            UtilI.showWarning(this, "Debe indicar la IP.");
            return ;
        }
        workstation.name = nameField.getText();
        workstation.ip = ipField.getText();

        try {
            // An insert stores no returned value, so the record keeps whatever identity its name
            // gives it. An update passes originalName alongside the edited object so the service
            // can match the old row.
            if (state == 3)
                AppContext.CatalogService.insertWorkstation(AppContext.Session,
                    workstation);
            else
                AppContext.CatalogService.updateWorkstation(AppContext.Session,
                    workstation, originalName);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex ); 
            return ;
        }
        
        result = workstation;
        
        // In quick-add mode the following updateButtons closes the dialog, and the caller then
        // reads result.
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

    private void onIpEntered(ActionEvent e) {
        save();
    }
}
