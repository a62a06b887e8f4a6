/*
 * Edits one dispatch-sector catalog record through a small state machine held in mode. The
 * constructors call initialize, which builds the widgets, loads the requested record through
 * AppContext.CatalogService and picks the starting mode. Each button handler then changes mode and
 * calls updateControls, which enables the controls for that mode. loadSector fills both the sector
 * field and the form, and save copies the form back into sector before inserting or updating it.
 * When closeWhenDone is set, the dialog starts in add mode and disposes itself as soon as mode
 * leaves 3, leaving the stored record for getSaved.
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

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.ent.DispatchSector;
import reutil.UtilI;

public class DispatchSectorDialog extends JDialog implements ActionListener, WindowListener {
    
    // 1 = idle, 2 = showing a record, 3 = adding, 4 = editing
    private int mode;
    private DispatchSector sector;
    // opens straight into add mode and closes as soon as it leaves it
    private boolean closeWhenDone = false;
    /**
     * Set only after a successful insert or update, so it stays null if the dialog is closed
     * without saving.
     */
    private Object saved = null;
    private JButton addButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton saveButton;
    private JButton editButton;
    private JCheckBox activeBox;
    private JLabel descriptionLabel;
    private JLabel shortNameLabel;
    private JLabel requiredLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JTextField descriptionField;
    private JTextField shortNameField;

   
    /**
     * preloadId of -1 means no record to show; openAdd makes the dialog start in add mode and
     * close once that mode ends.
     */
    public DispatchSectorDialog(JDialog parent, boolean modal, int preloadId, boolean openAdd) {
        super(parent, modal);
        closeWhenDone = openAdd;
        initialize(preloadId);
    }

    public DispatchSectorDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initialize(-1);
    }

    /**
     * buildUi must run first because loadSector writes into the fields it creates. The active box
     * is hidden here, so users never toggle it: onAdd ticks it for new sectors, and edited sectors
     * keep the status they were loaded with.
     */
    private void initialize(int preloadId) {
        buildUi();
        activeBox.setVisible(false);
        loadSector(preloadId);

        // A failed load on first open leaves sector null, so the dialog falls back to idle. With
        // closeWhenDone set, a found record gives mode 2, which makes updateControls dispose the
        // dialog at once.
        if (preloadId != -1 && sector != null) {
            mode = 2;
        } else {
            mode = 1;
            if (closeWhenDone) onAdd(null);
        }

        updateControls();
        UtilI.showWindow(this);
    }

    /**
     * Called after every mode change. With closeWhenDone set, any mode other than 3 (after a save,
     * a cancel or a start without add) closes the dialog instead. Otherwise add and search are
     * enabled while idle or viewing, save, cancel and the fields only while adding or editing, and
     * edit and delete only while viewing a record whose id is not 0.
     */
    private void updateControls() {
        if (closeWhenDone && mode != 3) {
            setVisible(false);
            dispose();
            return;
        }
        addButton.setEnabled(mode == 2 || mode == 1);
        searchButton.setEnabled(mode == 2 || mode == 1);
        cancelButton.setEnabled(mode == 3 || mode == 4);
        editButton.setEnabled(mode == 2 && sector.id != 0);
        saveButton.setEnabled(mode == 3 || mode == 4);
        deleteButton.setEnabled(mode == 2 && sector.id != 0);
        activeBox.setEnabled(mode == 3 || mode == 4);
        shortNameField.setEditable(mode == 3 || mode == 4);
        descriptionField.setEditable(mode == 3 || mode == 4);
    }

    /**
     * An id of -1 gives a blank sector and an empty form. Any other id is fetched from the
     * service; on failure the error is shown and both sector and the form keep their earlier
     * contents, which onSearch detects by comparing references.
     */
    private void loadSector(int id) {
        if (id == -1) {
            sector = new DispatchSector();
            activeBox.setSelected(false);
            shortNameField.setText("");
            descriptionField.setText("");
        } else {
            try {
                sector = facturacion.app.AppContext.CatalogService.getDispatchSector(facturacion.app.AppContext.Session, id);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            // Status 0 means active, the same mapping that save writes back.
            activeBox.setSelected(sector.status == 0);
            shortNameField.setText("" + sector.shortName);
            descriptionField.setText(sector.description);
        }
    }

    /**
     * Components are placed with AbsoluteConstraints(x, y, width, height), where -1 keeps the
     * preferred size. Both text fields use this dialog as their action listener, so pressing Enter
     * in either one runs save.
     */
    private void buildUi() {
        mainPanel = new JPanel();
        descriptionLabel = new JLabel();
        descriptionField = new JTextField();
        buttonPanel = new JPanel();
        searchButton = new JButton();
        deleteButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        activeBox = new JCheckBox();
        shortNameLabel = new JLabel();
        shortNameField = new JTextField();
        requiredLabel = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Definición de Sectores de Despacho");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        descriptionLabel.setText("Descripción");
        mainPanel.add(descriptionLabel, new AbsoluteConstraints(27, 63, -1, -1));

        descriptionField.addActionListener(this);
        mainPanel.add(descriptionField, new AbsoluteConstraints(108, 63, 351, -1));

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

        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 108, 513, 36));

        activeBox.setText("Activo");
        mainPanel.add(activeBox, new AbsoluteConstraints(441, 9, -1, -1));

        shortNameLabel.setText("Nombre corto");
        mainPanel.add(shortNameLabel, new AbsoluteConstraints(27, 36, -1, -1));

        shortNameField.addActionListener(this);
        mainPanel.add(shortNameField, new AbsoluteConstraints(108, 36, 108, -1));

        requiredLabel.setText("(*)");
        mainPanel.add(requiredLabel, new AbsoluteConstraints(216, 36, -1, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 513, 153));

        pack();
    }

    /**
     * Routes each event by comparing its source with the stored component references; both text
     * fields end up in save.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == descriptionField) {
            onFieldEnter(e);
        } else if (e.getSource() == searchButton) {
            onSearch(e);
        } else if (e.getSource() == deleteButton) {
            onDelete(e);
        } else if (e.getSource() == addButton) {
            onAdd(e);
        } else if (e.getSource() == editButton) {
            onEdit(e);
        } else if (e.getSource() == saveButton) {
            onSave(e);
        } else if (e.getSource() == cancelButton) {
            onCancel(e);
        } else if (e.getSource() == shortNameField) {
            onShortNameAction(e);
        }
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    /**
     * DISPOSE_ON_CLOSE already disposes the window, and closeWindow also hides and disposes it.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        if (e.getSource() == this) closeWindow(e);
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    private void onFieldEnter(ActionEvent evt) {
        save();
    }

    /**
     * The selection is read right after the selector is constructed. If loading the chosen id
     * fails, sector is still the previous object, so the mode and controls stay as they were.
     */
    private void onSearch(ActionEvent evt) {
        SectorSelectDialog dialog = new SectorSelectDialog(this, true);
        if (dialog.getSelectedEntity() == null) return;
        DispatchSector previous = sector;
        loadSector(dialog.getSelectedEntity().id);
        if (sector == previous) return;
        mode = 2;
        updateControls();
    }

    /**
     * loadSector(-1) clears the active box, so it is ticked afterwards to make new records active
     * by default.
     */
    private void onAdd(ActionEvent evt) {
        loadSector(-1);
        activeBox.setSelected(true);
        mode = 3;
        updateControls();
        shortNameField.requestFocus();
    }

    private void onEdit(ActionEvent evt) {
        mode = 4;
        updateControls();
    }

    /**
     * Only reachable in mode 2 with a non-zero id. A successful delete blanks the form and returns
     * to idle, while a failed delete keeps the record on screen.
     */
    private void onDelete(ActionEvent evt) {
        if (!UtilI.confirm(this, "Está seguro de eliminarlo?")) {
            return;
        }
        try {
            facturacion.app.AppContext.CatalogService.deleteDispatchSector(facturacion.app.AppContext.Session, sector.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadSector(-1);
        mode = 1;
        updateControls();
    }

    /**
     * Cancelling an edit reloads the stored record by id, which discards typed changes. Cancelling
     * an add blanks the form. With closeWhenDone set, both branches leave mode 3, so the dialog
     * closes.
     */
    private void onCancel(ActionEvent evt) {
        if (mode == 4) {
            loadSector(sector.id);
            mode = 2;
        } else {
            loadSector(-1);
            mode = 1;
        }
        updateControls();
    }

    private void onSave(ActionEvent evt) {
        save();
    }

    /**
     * An empty short name aborts with a warning and changes nothing. Mode 3 inserts and stores the
     * returned id in sector, so a later edit updates that same row; any other mode updates. A
     * service error keeps the current mode so the user can retry. Example: adding NORTE saves
     * status 0, because onAdd ticked the hidden box, and moves to mode 2.
     */
    public void save() {
        UtilI.commitEdits(this);

        if (UtilI.warnIfEmpty(this, shortNameField, "Debe indicar un NOMBRE CORTO")) return;

        sector.shortName = shortNameField.getText();
        sector.description = descriptionField.getText();
        sector.status = activeBox.isSelected() ? 0 : 1;

        try {
            if (mode == 3) {
                sector.id = facturacion.app.AppContext.CatalogService.insertDispatchSector(facturacion.app.AppContext.Session, sector);
            } else {
                facturacion.app.AppContext.CatalogService.updateDispatchSector(facturacion.app.AppContext.Session, sector);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        saved = sector;
        mode = 2;
        updateControls();
    }

    /**
     * Returns null until a save succeeds.
     */
    public DispatchSector getSaved() {
        return (DispatchSector) saved;
    }

    private void closeWindow(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    private void onShortNameAction(ActionEvent evt) {
        save();
    }
}
