/*
 * Swing dialog for browsing, creating, editing and deleting one employee record, with its cargo
 * assignments and a photo preview. Two state codes drive it: mode for the employee and itemMode
 * for the selected cargo. updateButtons recomputes every enabled and editable flag from them after
 * each transition. loadEmployee pulls a record from AppContext.DataAccess into the fields.
 * saveEmployee validates the fields, copies them back into the same Employee object and inserts or
 * updates it; cargo edits only change employee.cargos in memory until then. When the dialog is
 * built with the close flag, it opens on a blank new record, closes itself as soon as mode leaves
 * 3, and the caller reads the saved or found employee from getResult.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import facturacion.app.AppContext;
import facturacion.ent.Cargo;
import facturacion.ent.Employee;
import facturacion.ent.EmployeeAssignment;
import facturacion.ent.EmployeePhoto;
import reutil.Sucursal;
import reutil.ObservadorLibreI;
import reutil.Comuna;
import reutil.Archivo;
import reutil.PanelLogo;
import reutil.Validador;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

public class EmployeeDetailDialog extends javax.swing.JDialog implements ActionListener, FocusListener, MouseListener, WindowListener, ListSelectionListener, ObservadorLibreI {

    // 1 = empty, 2 = showing an employee, 3 = new employee, 4 = editing
    private int mode;
    /**
     * Record currently shown or edited. loadEmployee replaces it with a fresh object on every load
     * or clear, so any unsaved edits held in it, including cargo changes, are dropped.
     */
    private Employee employee;
    /**
     * When true, the dialog starts in new-record mode and updateButtons disposes it the first time
     * it runs with mode other than 3 (after a save, a cancel or a RUT match).
     */
    private boolean closeWhenDone = false;
    /**
     * Employee last saved, or found by RUT while creating; stays null when the dialog closes
     * without either, and is returned by getResult.
     */
    private Object result = null;
    // same values as mode, for the selected cargo
    private int itemMode = 1;
    /**
     * Assignment shown in the cargo tab: either the selected list entry or, after addItem, a new
     * one not yet in employee.cargos.
     */
    private EmployeeAssignment assignment = null;
    private PanelLogo photoPanel;
    private javax.swing.JButton addButton;
    private javax.swing.JButton addItemButton;
    private javax.swing.JButton searchButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton cancelItemButton;
    private javax.swing.JButton comunaButton;
    private javax.swing.JButton viewPhotosButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton deleteItemButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton saveItemButton;
    private javax.swing.JButton editButton;
    private javax.swing.JButton editItemButton;
    private javax.swing.JButton clearBranchButton;
    private javax.swing.JButton branchButton;
    private javax.swing.JCheckBox activeCheck;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JLabel cargosLabel;
    private javax.swing.JLabel notesLabel;
    private javax.swing.JLabel codeLabel;
    private javax.swing.JLabel cargoNotesLabel;
    private javax.swing.JLabel cargoLabel;
    private javax.swing.JLabel branchLabel;
    private javax.swing.JLabel phone1Label;
    private javax.swing.JLabel rutLabel;
    private javax.swing.JLabel emailLabel;
    private javax.swing.JLabel phone2Label;
    private javax.swing.JLabel mobileLabel;
    private javax.swing.JLabel addressLabel;
    private javax.swing.JLabel comunaLabel;
    private javax.swing.JLabel faxLabel;
    private javax.swing.JPanel dataPanel;
    private javax.swing.JPanel bottomPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel cargoPanel;
    private javax.swing.JPanel cargoButtonPanel;
    private javax.swing.JPanel viewPhotosPanel;
    private javax.swing.JScrollPane notesScroll;
    private javax.swing.JScrollPane cargoListScroll;
    private javax.swing.JScrollPane cargoNotesScroll;
    private javax.swing.JTabbedPane tabs;
    private javax.swing.JList cargoList;
    private javax.swing.JPanel photoHolder;
    private javax.swing.JTextField cargoField;
    private javax.swing.JTextField mobileField;
    private javax.swing.JTextField codeField;
    private javax.swing.JTextField comunaField;
    private javax.swing.JTextArea notesArea;
    private javax.swing.JTextField addressField;
    private javax.swing.JTextField emailField;
    private javax.swing.JTextField faxField;
    private javax.swing.JTextField phone1Field;
    private javax.swing.JTextField phone2Field;
    private javax.swing.JTextField nameField;
    private javax.swing.JTextArea cargoNotesArea;
    private javax.swing.JTextField rutField;
    private javax.swing.JTextField branchField;

    /**
     * Opens the dialog on the employee with id initial, or empty when initial is -1.
     */
    public EmployeeDetailDialog(javax.swing.JDialog parent, boolean modal,
            int initial) {
        super(parent, modal);
        initialize(initial);
    }

    /**
     * Same as above, but close = true makes the dialog a one-shot "create employee" form that
     * closes after the first save or match.
     */
    public EmployeeDetailDialog(javax.swing.JDialog parent, boolean modal,
            int initial, boolean close) {
        super(parent, modal);
        closeWhenDone = close;
        initialize(initial);
    }

    /**
     * Opens with no employee loaded (id -1), in the empty mode.
     */
    public EmployeeDetailDialog(javax.swing.JFrame parent, boolean modal) {
        super(parent, modal);
        initialize(-1);
    }

    /**
     * Components must exist before the permission check, because dispose runs on the built dialog.
     * Either permission code 4001 or 4002 lets it continue. mode becomes 2 only when the loaded id
     * equals the requested one, since a failed load falls back to a blank record.
     */
    private void initialize(int initial) {
        buildUi();
        if (!Permiso.ok(4001)
                && !Permiso.ok(4002)) {
            UtilI.showMessage(this, "No tiene permiso para ver datos de empleados");
            dispose();
            return;
        }
        // The photo panel reports clicks back through observar, which opens the gallery.
        photoPanel = new PanelLogo(photoHolder, null);
        photoHolder.add( photoPanel, BorderLayout.CENTER );
        photoPanel.setObservador(this);
        loadEmployee(initial);
        if (initial != -1 && employee.id == initial) {
            mode = 2;
            if (employee.cargos.size() != 0) {
                cargoList.setSelectedIndex(0);
            }
        } else {
            mode = 1;
        }
        // startNew sets mode 3, so the updateButtons call below does not close a close-on-done
        // dialog.
        if (closeWhenDone) {
            startNew(null);
        }
        updateButtons();
        UtilI.showWindow(this);
    }

    /**
     * Single place that maps (mode, itemMode, permission) to control state; every transition must
     * call it afterwards. Example: mode 4 with itemMode 2 on a non-special cargo enables save,
     * cancel, add-item and edit-item, and disables search, add and edit.
     */
    private void updateButtons() {
        // Any state other than new means the one-shot form is finished, so it hides and disposes
        // instead of updating controls.
        if (closeWhenDone && mode != 3) {
            setVisible(false);
            dispose();
            return;
        }
        activeCheck.setEnabled(mode == 3
                || mode == 4);
        searchButton.setEnabled(mode == 2
                || mode == 1);
        addButton.setEnabled(mode == 2
                || mode == 1);
        editButton.setEnabled(mode == 2);
        saveButton.setEnabled(mode == 3
                || mode == 4);
        cancelButton.setEnabled(saveButton.isEnabled());
        // A record whose RUT is the literal "(oficina)" can never be deleted from here.
        deleteButton.setEnabled(mode == 2
                && !employee.rut.equals("(oficina)"));
        // Item buttons all require saveButton to be enabled, so cargos change only while the
        // employee itself is in new or edit mode. Cargos for which Cargo.isSpecial is true can be
        // viewed here but not deleted or edited.
        deleteItemButton.setEnabled(saveButton.isEnabled()
                && itemMode == 2
                && !Cargo.isSpecial(assignment.cargo.id));
        addItemButton.setEnabled(saveButton.isEnabled()
                && (itemMode == 2
                || itemMode == 1));
        editItemButton.setEnabled(saveButton.isEnabled()
                && itemMode == 2
                && !Cargo.isSpecial(assignment.cargo.id));
        saveItemButton.setEnabled(saveButton.isEnabled()
                && (itemMode == 3
                || itemMode == 4));
        cancelItemButton.setEnabled(saveItemButton.isEnabled());
        comunaButton.setEnabled(mode == 3
                || mode == 4);
        branchButton.setEnabled(mode == 3
                || mode == 4);
        // The clear button only makes sense once a branch is set, i.e. branchId is non-zero.
        clearBranchButton.setEnabled((mode == 3
                || mode == 4) &&
                !(employee.branchId == 0));
        // Because && binds tighter than ||, RUT and name are always editable in mode 3, but in
        // mode 4 only when employee.id is not 1.
        rutField.setEditable(mode == 3
                || mode == 4
                && !(employee.id == 1));
        nameField.setEditable(mode == 3
                || mode == 4
                && !(employee.id == 1));
        addressField.setEditable(saveButton.isEnabled());
        phone1Field.setEditable(saveButton.isEnabled());
        phone2Field.setEditable(saveButton.isEnabled());
        faxField.setEditable(saveButton.isEnabled());
        mobileField.setEditable(saveButton.isEnabled());
        emailField.setEditable(saveButton.isEnabled());
        notesArea.setEditable(saveButton.isEnabled());
        // Freezing the list while an item is being added or edited (itemMode 3 or 4) keeps the
        // selection, and so assignment, from changing under the open edit.
        cargoList.setEnabled(mode != 1
                && (itemMode == 2
                || itemMode == 1));
        codeField.setEnabled(saveItemButton.isEnabled());
        cargoNotesArea.setEnabled(saveItemButton.isEnabled());
        viewPhotosButton.setEnabled(mode == 2);
        // without permission 4001 the data can only be viewed
        if (!Permiso.ok(4001)) {
            addButton.setEnabled(false);
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
    }

    /**
     * Loads employee id into every field, or with id -1 resets to a new blank Employee. Any
     * failure of the record or commune lookup falls back to the blank state through a recursive
     * call with -1. The -1 branch does not call updateButtons, so callers set mode and refresh the
     * controls themselves.
     */
    private void loadEmployee(int id) {
        if (id == -1) {
            employee = new Employee();
            activeCheck.setSelected(false);
            rutField.setText("");
            nameField.setText("");
            addressField.setText("");
            comunaField.setText("");
            phone1Field.setText("");
            phone2Field.setText("");
            faxField.setText("");
            mobileField.setText("");
            emailField.setText("");
            branchField.setText("");
            notesArea.setText("");
            cargoList.setListData(new Vector());
            cargoField.setText("");
            codeField.setText("");
            cargoNotesArea.setText("");
            photoPanel.setImagen((BufferedImage) null);
            return;
        }
        try {
            employee = AppContext.DataAccess.getEmployee(AppContext.Session,
                    id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            loadEmployee(-1);
            return;
        }
        // The checkbox shows "active", so it is checked when the stored inactive flag is 0.
        activeCheck.setSelected(employee.inactive == 0);
        rutField.setText(employee.rut);
        nameField.setText(employee.name);
        addressField.setText(employee.address);
        try {
            comunaField.setText(
                    AppContext.DataAccess.getCommuneName(AppContext.Session,
                    employee.comunaId));
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            loadEmployee(-1);
            return;
        }
        phone1Field.setText(employee.phone1);
        phone2Field.setText(employee.phone2);
        faxField.setText(employee.fax);
        mobileField.setText(employee.mobile);
        emailField.setText(employee.email);
        notesArea.setText(Util.toDisplayText(employee.notes));
        branchField.setText("");
        // A branchId of 0 means no branch; the name is fetched only for a real id.
        if (employee.branchId != 0) {
            try {
                branchField.setText(
                        AppContext.CatalogService.getBranchName(
                        AppContext.Session, employee.branchId));
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        }
        // Replacing the list data clears the selection, and selecting index 0 fires valueChanged,
        // which runs loadAssignment and sets itemMode to 2.
        cargoList.setListData(employee.cargos);
        if (employee.cargos.size() != 0) {
            cargoList.setSelectedIndex(0);
        }
        loadPhotos();
    }

    /**
     * Syncs the cargo fields and itemMode with the list selection: -1 clears them and sets
     * itemMode 1, otherwise the selected EmployeeAssignment becomes assignment with itemMode 2.
     * Selection changes made by code trigger it as well, so it also closes an add or edit of an
     * item.
     */
    private void loadAssignment() {
        if (cargoList.getSelectedIndex() == -1) {
            cargoField.setText("");
            codeField.setText("");
            cargoNotesArea.setText("");
            itemMode = 1;
            updateButtons();
            return;
        }
        assignment = (EmployeeAssignment) employee.cargos.get(
                cargoList.getSelectedIndex());
        cargoField.setText(assignment.cargo.name);
        codeField.setText(assignment.code);
        cargoNotesArea.setText(Util.toDisplayText(assignment.notes));
        itemMode = 2;
        updateButtons();
    }

    /**
     * Builds the fixed-position form with AbsoluteLayout pixel coordinates: a "Datos" tab, a
     * "Cargo" tab and a bottom button bar. Every control reports to this dialog, and
     * actionPerformed dispatches by source.
     */
    private void buildUi() {
        mainPanel = new javax.swing.JPanel();
        tabs = new javax.swing.JTabbedPane();
        dataPanel = new javax.swing.JPanel();
        nameLabel = new javax.swing.JLabel();
        nameField = new javax.swing.JTextField();
        phone1Label = new javax.swing.JLabel();
        rutLabel = new javax.swing.JLabel();
        phone1Field = new javax.swing.JTextField();
        phone2Field = new javax.swing.JTextField();
        phone2Label = new javax.swing.JLabel();
        rutField = new javax.swing.JTextField();
        mobileLabel = new javax.swing.JLabel();
        mobileField = new javax.swing.JTextField();
        addressLabel = new javax.swing.JLabel();
        addressField = new javax.swing.JTextField();
        comunaField = new javax.swing.JTextField();
        comunaButton = new javax.swing.JButton();
        comunaLabel = new javax.swing.JLabel();
        notesLabel = new javax.swing.JLabel();
        faxField = new javax.swing.JTextField();
        faxLabel = new javax.swing.JLabel();
        emailLabel = new javax.swing.JLabel();
        emailField = new javax.swing.JTextField();
        notesScroll = new javax.swing.JScrollPane();
        notesArea = new javax.swing.JTextArea();
        activeCheck = new javax.swing.JCheckBox();
        branchLabel = new javax.swing.JLabel();
        branchField = new javax.swing.JTextField();
        branchButton = new javax.swing.JButton();
        clearBranchButton = new javax.swing.JButton();
        viewPhotosPanel = new javax.swing.JPanel();
        viewPhotosButton = new javax.swing.JButton();
        photoHolder = new javax.swing.JPanel();
        cargoPanel = new javax.swing.JPanel();
        cargosLabel = new javax.swing.JLabel();
        codeLabel = new javax.swing.JLabel();
        cargoNotesLabel = new javax.swing.JLabel();
        cargoListScroll = new javax.swing.JScrollPane();
        cargoList = new javax.swing.JList();
        codeField = new javax.swing.JTextField();
        cargoNotesScroll = new javax.swing.JScrollPane();
        cargoNotesArea = new javax.swing.JTextArea();
        cargoButtonPanel = new javax.swing.JPanel();
        deleteItemButton = new javax.swing.JButton();
        addItemButton = new javax.swing.JButton();
        editItemButton = new javax.swing.JButton();
        saveItemButton = new javax.swing.JButton();
        cancelItemButton = new javax.swing.JButton();
        cargoLabel = new javax.swing.JLabel();
        cargoField = new javax.swing.JTextField();
        bottomPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing with the window button disposes the dialog, and windowClosing also hides and
        // disposes it through close.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Datos de Empleados");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        dataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        nameLabel.setText("Nombre");
        dataPanel.add(nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 45, -1, -1));

        dataPanel.add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 45, 378, -1));

        phone1Label.setText("Fono 1");
        dataPanel.add(phone1Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 126, -1, -1));

        rutLabel.setText("RUT");
        dataPanel.add(rutLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        dataPanel.add(phone1Field, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 126, 90, -1));

        dataPanel.add(phone2Field, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 153, 90, -1));

        phone2Label.setText("Fono 2");
        dataPanel.add(phone2Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 153, -1, -1));

        rutField.setToolTipText("Ingrese el RUT completo.");
        // The RUT field is the only one with both action and focus listeners, so Enter or leaving
        // the field runs lookupRut.
        rutField.addActionListener(this);
        rutField.addFocusListener(this);
        dataPanel.add(rutField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 18, 100, -1));

        mobileLabel.setText("Celular");
        dataPanel.add(mobileLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 207, -1, -1));

        dataPanel.add(mobileField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 207, 90, -1));

        addressLabel.setText("Direccion");
        dataPanel.add(addressLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, -1, -1));

        addressField.addActionListener(this);
        dataPanel.add(addressField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 72, 378, -1));

        comunaField.setEditable(false);
        dataPanel.add(comunaField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 99, 126, -1));

        comunaButton.setText("...");
        comunaButton.addActionListener(this);
        dataPanel.add(comunaButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 99, -1, -1));

        comunaLabel.setText("Comuna");
        dataPanel.add(comunaLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 99, -1, -1));

        notesLabel.setText("Observaciones");
        dataPanel.add(notesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 288, -1, -1));

        dataPanel.add(faxField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 180, 90, -1));

        faxLabel.setText("Fax");
        dataPanel.add(faxLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 180, -1, -1));

        emailLabel.setText("E-mail");
        dataPanel.add(emailLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 234, -1, -1));

        dataPanel.add(emailField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 234, 180, -1));

        notesArea.setLineWrap(true);
        notesScroll.setViewportView(notesArea);

        dataPanel.add(notesScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 288, 378, 90));

        activeCheck.setText("Activo");
        activeCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        activeCheck.setFocusable(false);
        activeCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        dataPanel.add(activeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 9, -1, -1));

        branchLabel.setText("Sucursal");
        dataPanel.add(branchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 261, -1, -1));

        branchField.setEditable(false);
        dataPanel.add(branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 261, 279, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);
        dataPanel.add(branchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 261, -1, -1));

        clearBranchButton.setText("x");
        clearBranchButton.addActionListener(this);
        dataPanel.add(clearBranchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 261, -1, -1));

        viewPhotosPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 3));

        viewPhotosButton.setText("Ver más / definir...");
        viewPhotosButton.addActionListener(this);
        viewPhotosPanel.add(viewPhotosButton);

        dataPanel.add(viewPhotosPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 225, 189, -1));

        // The 1-pixel black line border on each side is why showPhoto scales to the holder size
        // minus 2.
        photoHolder.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        photoHolder.setLayout(new java.awt.BorderLayout());
        dataPanel.add(photoHolder, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 99, 171, 126));

        tabs.addTab("Datos", dataPanel);

        cargoPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cargosLabel.setText("Cargos");
        cargoPanel.add(cargosLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        codeLabel.setText("Código");
        cargoPanel.add(codeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 126, -1, -1));

        cargoNotesLabel.setText("Observaciones");
        cargoPanel.add(cargoNotesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 153, -1, -1));

        cargoList.addListSelectionListener(this);
        cargoListScroll.setViewportView(cargoList);

        cargoPanel.add(cargoListScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 198, 63));

        cargoPanel.add(codeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 126, 99, -1));

        cargoNotesScroll.setViewportView(cargoNotesArea);

        cargoPanel.add(cargoNotesScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 153, 369, 90));

        deleteItemButton.setText("Eliminar");
        deleteItemButton.addActionListener(this);
        cargoButtonPanel.add(deleteItemButton);

        addItemButton.setText("Agregar");
        addItemButton.addActionListener(this);
        cargoButtonPanel.add(addItemButton);

        editItemButton.setText("Modificar");
        editItemButton.addActionListener(this);
        cargoButtonPanel.add(editItemButton);

        saveItemButton.setText("Guardar");
        saveItemButton.addActionListener(this);
        cargoButtonPanel.add(saveItemButton);

        cancelItemButton.setText("Cancelar");
        cancelItemButton.addActionListener(this);
        cargoButtonPanel.add(cancelItemButton);

        cargoPanel.add(cargoButtonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 270, 486, 36));

        cargoLabel.setText("Cargo");
        cargoPanel.add(cargoLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 99, -1, -1));

        cargoField.setEditable(false);
        cargoPanel.add(cargoField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 99, 198, -1));

        tabs.addTab("Cargo", cargoPanel);

        mainPanel.add(tabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 513, 423));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        bottomPanel.add(searchButton);

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        bottomPanel.add(deleteButton);

        addButton.setText("Agregar");
        addButton.addActionListener(this);
        bottomPanel.add(addButton);

        editButton.setText("Modificar");
        editButton.addActionListener(this);
        bottomPanel.add(editButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        bottomPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        bottomPanel.add(cancelButton);

        mainPanel.add(bottomPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 432, 513, 36));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 1, 513, 468));

        pack();
    }

    /**
     * Routes each button or field event to its handler by comparing the source reference; only
     * components registered in buildUi can arrive here.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == rutField) {
            onRutAction(evt);
        } else if (evt.getSource() == addressField) {
            onAddressAction(evt);
        } else if (evt.getSource() == comunaButton) {
            pickComuna(evt);
        } else if (evt.getSource() == branchButton) {
            pickBranch(evt);
        } else if (evt.getSource() == clearBranchButton) {
            clearBranch(evt);
        } else if (evt.getSource() == viewPhotosButton) {
            viewPhotos(evt);
        } else if (evt.getSource() == deleteItemButton) {
            deleteItem(evt);
        } else if (evt.getSource() == addItemButton) {
            addItem(evt);
        } else if (evt.getSource() == editItemButton) {
            editItem(evt);
        } else if (evt.getSource() == saveItemButton) {
            saveItem(evt);
        } else if (evt.getSource() == cancelItemButton) {
            cancelItem(evt);
        } else if (evt.getSource() == searchButton) {
            search(evt);
        } else if (evt.getSource() == deleteButton) {
            deleteEmployee(evt);
        } else if (evt.getSource() == addButton) {
            startNew(evt);
        } else if (evt.getSource() == editButton) {
            editEmployee(evt);
        } else if (evt.getSource() == saveButton) {
            saveEmployee(evt);
        } else if (evt.getSource() == cancelButton) {
            cancelEdit(evt);
        }
    }

    public void focusGained(FocusEvent evt) {
    }

    /**
     * Leaving the RUT field formats it and, in new mode, checks for an existing employee with that
     * RUT.
     */
    public void focusLost(FocusEvent evt) {
        if (evt.getSource() == rutField) {
            onRutFocusLost(evt);
        }
    }

    public void windowActivated(WindowEvent evt) {
    }

    public void windowClosed(WindowEvent evt) {
    }

    /**
     * The source check keeps close limited to this dialog's own window events.
     */
    public void windowClosing(WindowEvent evt) {
        if (evt.getSource() == this) {
            close(evt);
        }
    }

    public void windowDeactivated(WindowEvent evt) {
    }

    public void windowDeiconified(WindowEvent evt) {
    }

    public void windowIconified(WindowEvent evt) {
    }

    public void windowOpened(WindowEvent evt) {
    }

    /**
     * Fires for user clicks and for selection changes caused by setListData, setSelectedIndex or
     * setSelectedValue.
     */
    public void valueChanged(ListSelectionEvent evt) {
        if (evt.getSource() == cargoList) {
            onCargoSelected(evt);
        }
    }

    /**
     * Changes only the in-memory record; the store is touched only when saveEmployee runs.
     */
    private void clearBranch(ActionEvent evt) {
        employee.branchId = 0;
        branchField.setText("");
        updateButtons();
    }

    /**
     * A null result from obtenerSucursal means the picker closed without a choice, and nothing
     * changes.
     */
    private void pickBranch(ActionEvent evt) {
        SeleccionSucursalDialog Dialog = new SeleccionSucursalDialog(this, true);
        if (Dialog.obtenerSucursal() == null) {
            return;
        }
        Sucursal b = (Sucursal) Dialog.obtenerSucursal();
        employee.branchId = b.id;
        branchField.setText(b.nombre);
        updateButtons();
    }

    /**
     * Edits the selected assignment in place; saveItem writes into the same object already held in
     * employee.cargos.
     */
    private void editItem(ActionEvent evt) {
        itemMode = 4;
        updateButtons();
    }

    /**
     * Checks run in order: no choice, a cargo already on the employee (hasCargo), then a special
     * cargo. Each one aborts with a warning. The new assignment enters itemMode 3 but joins
     * employee.cargos only in saveItem.
     */
    private void addItem(ActionEvent evt) {
        CargoSelectDialog Dialog = new CargoSelectDialog(this, true);
        if (Dialog.getSelectedValue() == null) {
            return;
        }
        Cargo cargo = (Cargo) Dialog.getSelectedValue();
        if (employee.hasCargo(cargo.id)) {
            UtilI.showWarning(this, "El Cargo ya está agregado");
            return;
        }
        if (Cargo.isSpecial(cargo.id)) {
            UtilI.showWarning(this, "Dicho Cargo debe ser asignado en la ficha "
                    + "especial para el cargo, no en este módulo");
            return;
        }
        assignment = new EmployeeAssignment();
        assignment.cargo = cargo;
        codeField.setText("");
        cargoNotesArea.setText("");
        cargoField.setText(assignment.cargo.name);
        itemMode = 3;
        updateButtons();
        codeField.requestFocus();
    }

    /**
     * Resetting the list data clears the selection, and the resulting valueChanged runs
     * loadAssignment, which sets itemMode to 1 and refreshes the buttons.
     */
    private void deleteItem(ActionEvent evt) {
        employee.cargos.remove(assignment);
        cargoList.setListData(employee.cargos);
    }

    /**
     * Restores the fields from the current selection. A pending new assignment is discarded
     * because it never entered employee.cargos.
     */
    private void cancelItem(ActionEvent evt) {
        loadAssignment();
    }

    /**
     * The code is normalized by Util.formatearMay first, and an empty result is rejected. Only
     * itemMode 3 appends to employee.cargos; itemMode 4 already edited the listed object.
     * Reselecting the assignment fires valueChanged, which sets itemMode back to 2.
     */
    private void saveItem(ActionEvent evt) {
        codeField.setText(Util.formatearMay(codeField.getText()));
        if (codeField.getText().length() == 0) {
            UtilI.showMessage(this, "Debe indicar un código");
            return;
        }
        assignment.code = codeField.getText();
        assignment.notes = Util.formatear(cargoNotesArea.getText());
        if (itemMode == 3) {
            employee.cargos.add(assignment);
        }
        cargoList.setListData(employee.cargos);
        cargoList.setSelectedValue(assignment, true);
    }

    private void onCargoSelected(ListSelectionEvent evt) {
        loadAssignment();
    }

    private void onRutFocusLost(FocusEvent evt) {
        lookupRut();
    }

    /**
     * Always formats the RUT text, but searches only while creating (mode 3). On a match the form
     * switches to the existing record in mode 2 and marks it as the result, which closes a
     * one-shot dialog. If that load fails, loadEmployee left a blank record, the ids differ, and
     * mode stays 3.
     */
    private void lookupRut() {
        rutField.setText(Util.formatRut(rutField.getText()));
        if (mode != 3) {
            return;
        }
        Employee e;
        try {
            e = AppContext.DataAccess.findEmployeeByRut(
                    AppContext.Session, rutField.getText());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        if (e == null) {
            return;
        }
        loadEmployee(e.id);
        if (employee.id != e.id) {
            updateButtons();
            return;
        }
        result = employee;
        mode = 2;
        updateButtons();
    }

    private void onRutAction(ActionEvent evt) {
        lookupRut();
    }

    /**
     * Pressing Enter in the address opens the commune picker, but only in new or edit mode, when
     * comunaButton is enabled.
     */
    private void onAddressAction(ActionEvent evt) {
        if (comunaButton.isEnabled()) {
            pickComuna(null);
        }
    }

    /**
     * Falls back to mode 1 when the chosen id could not be loaded, because loadEmployee then left
     * a blank record with a different id.
     */
    private void search(ActionEvent evt) {
        EmployeeSelectDialog Dialog = new EmployeeSelectDialog(
                this, true, Employee.ENTITY_TYPE);
        if (Dialog.getSelectedId() == -1) {
            return;
        }
        loadEmployee(Dialog.getSelectedId());
        mode = employee.id == Dialog.getSelectedId() ? 2 : 1;
        updateButtons();
    }

    /**
     * Sets comunaId directly on the record; saveEmployee refuses to save while it is still 0.
     */
    private void pickComuna(ActionEvent evt) {
        CommuneSelectDialog Dialog = new CommuneSelectDialog(this, true);
        if (Dialog.getSelected() == null) {
            return;
        }
        Comuna c = (Comuna) Dialog.getSelected();
        employee.comunaId = c.id;
        comunaField.setText(c.nombre);
        phone1Field.requestFocus();
    }

    /**
     * mode is set before the clear so the later updateButtons sees mode 3. The active box is
     * checked after loadEmployee(-1), because that call unchecks it.
     */
    private void startNew(ActionEvent evt) {
        mode = 3;
        loadEmployee(-1);
        updateButtons();
        activeCheck.setSelected(true);
        rutField.requestFocus();
    }

    /**
     * Only switches state; the fields already hold the record and become editable through
     * updateButtons.
     */
    private void editEmployee(ActionEvent evt) {
        mode = 4;
        updateButtons();
    }

    /**
     * Runs only after the user confirms. A failed delete leaves the record and mode unchanged.
     */
    private void deleteEmployee(ActionEvent evt) {
        if (!UtilI.confirm(this, "Está seguro de eliminarlo?")) {
            return;
        }
        try {
            AppContext.DataAccess.deleteEmployee(
                    AppContext.Session, employee.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadEmployee(-1);
        mode = 1;
        updateButtons();
    }

    /**
     * Editing (mode 4) reloads the stored record, dropping field and cargo edits, and falls back
     * to mode 1 if that reload fails. Creating (mode 3) just clears the form.
     */
    private void cancelEdit(ActionEvent evt) {
        if (mode == 4) {
            int id = employee.id;
            loadEmployee(id);
            mode = employee.id == id ? 2 : 1;
        } else {
            loadEmployee(-1);
            mode = 1;
        }
        updateButtons();
    }

    /**
     * Validation runs in order: RUT (only while the field is editable), name, address, commune and
     * optional e-mail, and it stops at the first failure. Fields are then copied into employee.
     * Mode 3 inserts and takes the returned id; otherwise it updates. Example: a blank e-mail
     * passes, but "abc" fails Validador.esEmail.
     */
    private void saveEmployee(ActionEvent evt) {
        // Flushes pending text-component edits before the field values are read.
        UtilI.commitEdits(this);
        if (rutField.isEditable()) {
            rutField.setText(Util.formatRut(rutField.getText()));
            if (!Validador.esRutConPuntos(rutField.getText())) {
                UtilI.showWarning(this, "El RUT no es correcto");
                return;
            }
        }
        if (nameField.getText().length() == 0) {
            UtilI.showWarning(this, "Debe indicar el nombre");
            return;
        }
        if (addressField.getText().length() == 0) {
            UtilI.showWarning(this, "Debe indicar la direccion");
            return;
        }
        if (employee.comunaId == 0) {
            UtilI.showWarning(this, "Debe indicar la comuna");
            return;
        }
        if (emailField.getText().length() != 0
                && !Validador.esEmail(emailField.getText())) {
            UtilI.showWarning(this, "El e-mail no es correcto");
            return;
        }
        employee.inactive = 0;
        if (!activeCheck.isSelected()) {
            employee.inactive = 1;
        }
        employee.rut = rutField.getText();
        employee.name = nameField.getText();
        employee.address = addressField.getText();
        employee.phone1 = phone1Field.getText();
        employee.phone2 = phone2Field.getText();
        employee.fax = faxField.getText();
        employee.mobile = mobileField.getText();
        employee.email = emailField.getText();
        employee.notes = Util.formatear(notesArea.getText());
        try {
            if (mode == 3) {
                employee.id =
                        AppContext.DataAccess.insertEmployee(AppContext.Session,
                        employee);
            } else {
                AppContext.DataAccess.updateEmployee(AppContext.Session,
                        employee);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        result = employee;
        mode = 2;
        updateButtons();
    }

    /**
     * Meant to be read after the dialog closes; null if nothing was saved or matched.
     */
    public Object getResult() {
        return result;
    }

    private void close(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    public void mouseClicked(java.awt.event.MouseEvent evt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void mousePressed(java.awt.event.MouseEvent evt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void mouseReleased(java.awt.event.MouseEvent evt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void mouseEntered(java.awt.event.MouseEvent evt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void mouseExited(java.awt.event.MouseEvent evt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Opens the gallery for the current id and then reloads the photo list, so additions or
     * removals made there appear in the preview.
     */
    private void viewPhotos(ActionEvent evt) {
        try {
            new PhotoGallery(this, true, employee.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadPhotos();
        updateButtons();
    }

    /**
     * Replaces employee.photos from the store and redraws the preview. On failure the old list and
     * image stay as they were.
     */
    private void loadPhotos() {
        try {
            employee.photos =
                    AppContext.DataAccess.getEmployeePhotos(AppContext.Session,
                    employee.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        showPhoto();
        updateButtons();
    }

    // shows the first photo scaled to the holder panel
    private void showPhoto() {
        // Only photos.get(0) is shown. Its image bytes are loaded by imageId and decoded with
        // ImageIO, and a missing image record blanks the panel. Scaling uses the holder's current
        // size minus the border, e.g. 171x126 gives 169x124.
        Archivo p = null;
        if (employee.photos.size() == 0) {
            photoPanel.setImagen((BufferedImage) null);
            return;
        }
        try {
            p = AppContext.DataAccess.loadImage(
                    AppContext.Session,
                    ((EmployeePhoto) employee.photos.get(0)).imageId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        if (p == null) {
            photoPanel.setImagen((BufferedImage) null);
            return;
        }
        BufferedImage i = null;
        BufferedImage j = null;
        try {
            i = ImageIO.read(new ByteArrayInputStream(p.datos));
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        j = Util.getImagenEscalada(i, photoHolder.getWidth() - 2, photoHolder.getHeight() - 2);
        photoPanel.setImagen(j);
        repaint();
    }

    /**
     * Callback from the photo panel: a PanelLogo.CLICK while a saved record is shown (mode 2)
     * opens the same gallery as viewPhotosButton, and the photos are then reloaded. Every other
     * action code or mode is ignored, and the return value is always null.
     */
    @Override
    public Object observar( Object sender, int actionCode, Object details ) {
        if( actionCode == PanelLogo.CLICK && mode == 2 ) {
            try {
                new PhotoGallery(this, true, employee.id);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return null;
            }
            loadPhotos();
            updateButtons();
        }
        return null;
    }

}
