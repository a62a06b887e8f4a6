/*
 * Maintains special dispatch addresses through a four-state mode (NONE, VIEW, ADD, EDIT). Each
 * handler loads or clears the current DeliveryAddress, sets the mode and calls updateButtons to
 * enable the controls for it. Stored records go through AppContext.DataAccess. The commune is
 * chosen in CommuneSelectDialog, and only its id is kept in the address while its name is shown
 * read-only. onSaveAction validates RUT, name, address, commune and e-mail before copying the
 * fields into the address. In select mode the dialog opens in ADD and closes once the mode leaves
 * ADD, so getResult holds the saved address, or null when the user cancels first.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.DeliveryAddress;
import reutil.Comuna;
import reutil.Validador;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

/*
 * En modo select, al guardar, buscar o cancelar se sale automaticamente.
 */
public class SpecialDispatchAddressDialog extends JDialog implements ActionListener, FocusListener, WindowListener {

    /**
     * Mode values read by updateButtons: VIEW shows a stored record, ADD and EDIT make every typed
     * field editable, and NONE shows an empty form.
     */
    private static final int NONE = 1;
    private static final int VIEW = 2;
    private static final int ADD = 3;
    private static final int EDIT = 4;
    /**
     * Without permission 1102, add, edit and delete are disabled; search is disabled only when
     * both 1102 and 1104 are missing.
     */
    private static final int PID_DIRECCION_CLIENTE_INGRESAR = 1102;
    private static final int PID_LUGAR_ESPECIAL_DESPACHO = 1104;

    private int mode;
    /**
     * Address being shown or edited; onSaveAction treats a comunaId of 0 as no commune chosen.
     */
    private DeliveryAddress address;
    /**
     * Null until a save succeeds; afterwards it keeps that saved object even if later edits are
     * cancelled, since cancel reloads into a new object.
     */
    private Object result;
    private boolean selectMode = false;
    private JButton addButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton pickButton;
    private JButton deleteButton;
    private JButton saveButton;
    private JButton editButton;
    private JLabel nameLabel;
    private JLabel emailLabel;
    private JLabel observationLabel;
    private JLabel contactLabel;
    private JLabel shortNameLabel;
    private JLabel phonesLabel;
    private JLabel rutLabel;
    private JLabel businessLabel;
    private JLabel noteLabel;
    private JLabel cellLabel;
    private JLabel addressLabel;
    private JLabel communeLabel;
    private JLabel faxLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JScrollPane scrollPane;
    private JTextField contactField;
    private JTextField cellField;
    private JTextField communeField;
    private JTextArea observationArea;
    private JTextField addressField;
    private JTextField emailField;
    private JTextField faxField;
    private JTextField phone1Field;
    private JTextField phone2Field;
    private JTextField businessField;
    private JTextField nameField;
    private JTextField shortNameField;
    private JTextField rutField;

    /**
     * An id of -1 starts empty, and any other id is loaded. In select mode the mode is ADD
     * whatever the id, so a save there inserts a new record.
     */
    public SpecialDispatchAddressDialog(JDialog parent, boolean modal, int id, boolean selectMode) {
        super(parent, modal);
        this.selectMode = selectMode;
        initialize(id);
    }

    /**
     * Frame-parent variant: never in select mode, it starts empty in NONE.
     */
    public SpecialDispatchAddressDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initialize(-1);
    }

    /**
     * Components must exist before loadRecord writes into them, and the mode is set after loading
     * so that updateButtons sees the final state.
     */
    private void initialize(int id) {

        initComponents();

        loadRecord(id);

        if (selectMode) {
            this.mode = ADD;
            updateButtons();
            rutField.requestFocus();
        } else {

            if (id != -1) {
                this.mode = VIEW;
            } else {
                this.mode = NONE;
            }

            updateButtons();
        }

        UtilI.showWindow(this);
    }

    /**
     * In select mode any mode but ADD closes the dialog. Otherwise search and add work only in
     * VIEW or NONE, and save, cancel, the commune picker and every typed field only in ADD or
     * EDIT. The permission checks run last so they override the mode.
     */
    private void updateButtons() {

        if (selectMode && mode != ADD) {
            setVisible(false);
            dispose();
            return;
        }

        searchButton.setEnabled(mode == VIEW || mode == NONE);
        addButton.setEnabled(mode == VIEW || mode == NONE);
        cancelButton.setEnabled(mode == ADD || mode == EDIT);
        editButton.setEnabled(mode == VIEW);
        saveButton.setEnabled(mode == ADD || mode == EDIT);
        deleteButton.setEnabled(mode == VIEW);
        pickButton.setEnabled(mode == ADD || mode == EDIT);
        rutField.setEditable(mode == ADD || mode == EDIT);
        nameField.setEditable(mode == ADD || mode == EDIT);
        shortNameField.setEditable(mode == ADD || mode == EDIT);
        addressField.setEditable(mode == ADD || mode == EDIT);
        phone1Field.setEditable(mode == ADD || mode == EDIT);
        phone2Field.setEditable(mode == ADD || mode == EDIT);
        faxField.setEditable(mode == ADD || mode == EDIT);
        cellField.setEditable(mode == ADD || mode == EDIT);
        contactField.setEditable(mode == ADD || mode == EDIT);
        emailField.setEditable(mode == ADD || mode == EDIT);
        businessField.setEditable(mode == ADD || mode == EDIT);
        observationArea.setEditable(mode == ADD || mode == EDIT);

        if (!Permiso.ok(PID_DIRECCION_CLIENTE_INGRESAR)
                && !Permiso.ok(PID_LUGAR_ESPECIAL_DESPACHO)) {
            searchButton.setEnabled(false);
        }

        if (!Permiso.ok(PID_DIRECCION_CLIENTE_INGRESAR)) {
            addButton.setEnabled(false);
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }


    }

    /**
     * An id of -1 replaces the address with a new one and blanks every field. If the fetch fails,
     * the old address and fields stay. If the commune lookup fails, address already holds the new
     * record but the phone through observation fields keep their previous text.
     */
    private void loadRecord(int id) {

        if (id == -1) {

            address = new DeliveryAddress();

            rutField.setText("");
            nameField.setText("");
            shortNameField.setText("");
            addressField.setText("");
            communeField.setText("");
            phone1Field.setText("");
            phone2Field.setText("");
            faxField.setText("");
            cellField.setText("");
            contactField.setText("");
            emailField.setText("");
            businessField.setText("");
            observationArea.setText("");

            return;
        }

        try {
            address = AppContext.DataAccess.getDispatchAddress(AppContext.Session, id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        rutField.setText(address.rut);
        nameField.setText(address.name);
        shortNameField.setText(address.shortName);
        addressField.setText(address.address);

        try {
            String dato = AppContext.DataAccess.getCommuneName(AppContext.Session, address.comunaId);
            communeField.setText(dato);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        phone1Field.setText(address.phone1);
        phone2Field.setText(address.phone2);
        faxField.setText(address.fax);
        cellField.setText(address.cell);
        contactField.setText(address.contact);
        emailField.setText(address.email);
        businessField.setText(address.business);
        // The stored observation passes through Util.toDisplayText for the text area; onSaveAction
        // passes the area text through Util.formatear before storing it.
        observationArea.setText(Util.toDisplayText(address.observation));
    }

    private void initComponents() {
        mainPanel = new JPanel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        rutLabel = new JLabel();
        businessLabel = new JLabel();
        businessField = new JTextField();
        searchButton = new JButton();
        rutField = new JTextField();
        observationLabel = new JLabel();
        addressLabel = new JLabel();
        addressField = new JTextField();
        communeField = new JTextField();
        pickButton = new JButton();
        communeLabel = new JLabel();
        phonesLabel = new JLabel();
        phone1Field = new JTextField();
        phone2Field = new JTextField();
        faxLabel = new JLabel();
        faxField = new JTextField();
        cellLabel = new JLabel();
        cellField = new JTextField();
        emailLabel = new JLabel();
        emailField = new JTextField();
        contactLabel = new JLabel();
        contactField = new JTextField();
        shortNameLabel = new JLabel();
        shortNameField = new JTextField();
        scrollPane = new JScrollPane();
        observationArea = new JTextArea();
        noteLabel = new JLabel();
        buttonPanel = new JPanel();
        deleteButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Direcciones de Despacho Especiales");
        addWindowListener(this);

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        nameLabel.setText("Nombre");
        mainPanel.add(nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));
        mainPanel.add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 54, 310, -1));

        rutLabel.setText("RUT");
        mainPanel.add(rutLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        businessLabel.setText("Giro");
        mainPanel.add(businessLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 108, -1, -1));
        mainPanel.add(businessField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 108, 310, -1));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        mainPanel.add(searchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(350, 20, -1, -1));

        rutField.setToolTipText("Ingrese el RUT completo.");
        // Leaving the RUT field reformats its text through focusLost.
        rutField.addFocusListener(this);
        mainPanel.add(rutField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 100, -1));

        observationLabel.setText("Observaciones");
        mainPanel.add(observationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 324, -1, -1));

        addressLabel.setText("Direccion");
        mainPanel.add(addressLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 135, -1, -1));

        // Enter in the address field opens the commune picker when it is allowed.
        addressField.addActionListener(this);
        mainPanel.add(addressField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 135, 310, -1));

        // Read-only; the commune is set only through the "..." picker, which also fills comunaId.
        communeField.setEditable(false);
        mainPanel.add(communeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 162, 153, -1));

        pickButton.setText("...");
        pickButton.addActionListener(this);
        mainPanel.add(pickButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 162, -1, -1));

        communeLabel.setText("Comuna");
        mainPanel.add(communeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 162, -1, -1));

        phonesLabel.setText("Fonos");
        mainPanel.add(phonesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 189, -1, -1));
        mainPanel.add(phone1Field, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 189, 90, -1));
        mainPanel.add(phone2Field, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 189, 90, -1));

        faxLabel.setText("Fax");
        mainPanel.add(faxLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 216, -1, -1));
        mainPanel.add(faxField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 216, 90, -1));

        cellLabel.setText("Celular");
        mainPanel.add(cellLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 243, -1, -1));
        mainPanel.add(cellField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 243, 90, -1));

        emailLabel.setText("E-mail");
        mainPanel.add(emailLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 297, -1, -1));
        mainPanel.add(emailField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 297, 234, -1));

        contactLabel.setText("Contacto");
        mainPanel.add(contactLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 270, -1, -1));
        mainPanel.add(contactField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 270, 234, -1));

        shortNameLabel.setText("Nombre corto");
        mainPanel.add(shortNameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 81, -1, -1));
        mainPanel.add(shortNameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 81, 153, -1));

        // Wraps long observations inside the fixed 310 by 70 scroll area.
        observationArea.setLineWrap(true);
        scrollPane.setViewportView(observationArea);

        mainPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 324, 310, 70));

        noteLabel.setText("obs: No cree lugar de despacho para sus bodegas ni sucursales de clientes.");
        mainPanel.add(noteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 459, -1, -1));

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

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(1, 414, 459, 36));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 460, 486));

        pack();
    }

    /**
     * Routes each event by comparing its source with the component fields; Enter in the address
     * field is handled here as well.
     */
    public void actionPerformed(ActionEvent event) {

        if (event.getSource() == searchButton) {
            onSearchAction(event);
        } else if (event.getSource() == addressField) {
            onAddressEnter(event);
        } else if (event.getSource() == pickButton) {
            onPickCommune(event);
        } else if (event.getSource() == deleteButton) {
            onDeleteAction(event);
        } else if (event.getSource() == addButton) {
            onAddAction(event);
        } else if (event.getSource() == editButton) {
            onEditAction(event);
        } else if (event.getSource() == saveButton) {
            onSaveAction(event);
        } else if (event.getSource() == cancelButton) {
            onCancelAction(event);
        }
    }

    public void focusGained(FocusEvent event) {
    }

    public void focusLost(FocusEvent event) {

        if (event.getSource() == rutField) {
            onRutFocusLost(event);
        }
    }

    public void windowActivated(WindowEvent event) {
    }

    public void windowClosed(WindowEvent event) {
    }

    public void windowClosing(WindowEvent event) {

        if (event.getSource() == this) {
            onWindowClose(event);
        }
    }

    public void windowDeactivated(WindowEvent event) {
    }

    public void windowDeiconified(WindowEvent event) {
    }

    public void windowIconified(WindowEvent event) {
    }

    public void windowOpened(WindowEvent event) {
    }

    /**
     * Util.formatRut reformats whatever was typed; validity is checked only by onSaveAction.
     */
    private void onRutFocusLost(FocusEvent event) {
        rutField.setText(Util.formatRut(rutField.getText()));
    }

    /**
     * pickButton is enabled only in ADD or EDIT, so Enter in the address field does nothing in
     * VIEW or NONE.
     */
    private void onAddressEnter(ActionEvent event) {

        if (pickButton.isEnabled()) {
            onPickCommune(null);
        }
    }

    /**
     * The chosen address is reloaded by id so that every field, including the commune name, comes
     * from storage. The mode then becomes VIEW, which in select mode closes the dialog.
     */
    private void onSearchAction(ActionEvent event) {

        ShippingAddressDialog dialog = new ShippingAddressDialog(this, true);

        if (dialog.getResult() == null) {
            return;
        }

        this.address = (DeliveryAddress) dialog.getResult();
        loadRecord(address.id);
        this.mode = VIEW;
        updateButtons();
    }

    /**
     * Only the commune id goes into the address and the name is only displayed; focus moves on to
     * the first phone field. A cancelled pick changes nothing.
     */
    private void onPickCommune(ActionEvent event) {

        CommuneSelectDialog dialog = new CommuneSelectDialog(this, true);

        if (dialog.getSelected() == null) {
            return;
        }

        Comuna com = (Comuna) dialog.getSelected();
        address.comunaId = com.id;

        communeField.setText(com.nombre);

        phone1Field.requestFocus();
    }

    /**
     * Clears first, then asks whether the place is the company's own. On yes, the RUT, name, short
     * name and business fields are prefilled from AppContext.Company and focus goes to the
     * address. On no, the user starts at the RUT.
     */
    private void onAddAction(ActionEvent event) {

        loadRecord(-1);

        if (UtilI.confirm(this, "Es una instalación, bodega propia, o cualquier lugar en el cual las especies siguen en sus manos?\n"
                + "Es decir, las guías de despacho serían a nombre de " + AppContext.Company + "?")) {

            rutField.setText(AppContext.Company.rut);
            nameField.setText(AppContext.Company.nombre);
            shortNameField.setText(AppContext.Company.nombreCorto);
            businessField.setText(AppContext.Company.giro);

            addressField.requestFocus();

        } else {
            rutField.requestFocus();
        }

        // loadRecord(-1) has already given a fresh address with no commune, so the commune must
        // still be picked before saving.
        this.mode = ADD;
        updateButtons();
    }

    private void onEditAction(ActionEvent event) {
        mode = EDIT;
        updateButtons();
    }

    /**
     * Deletes the shown address by id after confirmation; if the delete throws, the record stays
     * shown in VIEW.
     */
    private void onDeleteAction(ActionEvent event) {

        if (!UtilI.confirm(this, "Está seguro de eliminarla?")) {
            return;
        }

        try {
            AppContext.DataAccess.deleteDispatchAddress(AppContext.Session, address.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        loadRecord(-1);
        mode = NONE;
        updateButtons();
    }

    /**
     * EDIT reloads the stored record by id to drop typed changes and returns to VIEW. Otherwise
     * the form clears to NONE, which in select mode closes the dialog with no result.
     */
    private void onCancelAction(ActionEvent event) {

        if (mode == EDIT) {
            loadRecord(address.id);
            this.mode = VIEW;
        } else {
            loadRecord(-1);
            this.mode = NONE;
        }

        updateButtons();
    }

    /**
     * Checks run in order, and the first failure shows a message and returns with the mode
     * unchanged. The RUT is reformatted before Validador.esRutConPuntos sees it, so typed text is
     * checked in its formatted form. E-mail is optional: empty text passes, and only non-empty
     * text must pass Validador.esEmail.
     */
    private void onSaveAction(ActionEvent event) {

        UtilI.commitEdits(this);

        rutField.setText(Util.formatRut(rutField.getText()));

        if (!Validador.esRutConPuntos(rutField.getText())) {
            UtilI.showMessage(this, "El RUT no es correcto");
            return;
        }
        if (nameField.getText().length() == 0) {
            UtilI.showMessage(this, "Debe indicar el nombre");
            return;
        }
        if (addressField.getText().length() == 0) {
            UtilI.showMessage(this, "Debe indicar la direccion");
            return;
        }
        // comunaId is set only by the commune picker or by loading a stored record, so 0 here
        // means none was picked for a new address.
        if (address.comunaId == 0) {
            UtilI.showMessage(this, "Debe indicar la comuna");
            return;
        }
        if (emailField.getText().length() != 0 && !Validador.esEmail(emailField.getText())) {
            UtilI.showMessage(this, "El e-mail no es correcto");
            return;
        }

        // Fields are copied only after every check passes, so a rejected save leaves the address
        // as it was, apart from any commune already picked.
        address.rut = rutField.getText();
        address.name = nameField.getText();
        address.shortName = shortNameField.getText();
        address.address = addressField.getText();
        address.phone1 = phone1Field.getText();
        address.phone2 = phone2Field.getText();
        address.fax = faxField.getText();
        address.cell = cellField.getText();
        address.contact = contactField.getText();
        address.email = emailField.getText();
        address.business = businessField.getText();
        address.observation = Util.formatear(observationArea.getText());

        try {

            if (mode == ADD) {
                // The id returned by the insert is stored back so that later edit, delete or
                // cancel address this record.
                address.id = AppContext.DataAccess.insertDispatchAddress(AppContext.Session, address);
            } else {
                AppContext.DataAccess.updateDispatchAddress(AppContext.Session, address);
            }

        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // Set before updateButtons, because in select mode the switch to VIEW closes the dialog.
        result = address;
        mode = VIEW;
        updateButtons();
    }

    private void onWindowClose(WindowEvent event) {
        setVisible(false);
        dispose();
    }

    public Object getResult() {
        return result;
    }
}
