/*
 * Shows one client's card in a Swing dialog, and lets the user create or modify it, with its
 * branches and contacts listed beside the fields. initialize reads the RUT setting, optionally
 * loads a client, and sets the editing and closeWhenSaved flags, which refreshControls turns into
 * enabled fields and buttons. save checks the RUT, name and commune, copies the fields into
 * client, creates or updates it, and reloads it as stored. The branch and contact sub-dialogs are
 * each followed by a reload of the client.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.Contact;
import facturacion.ent.DocumentTypes;
import reutil.Sucursal;
import reutil.Util;
import reutil.UtilI;
import reutil.Validador;

/**
 * Ficha del cliente: shows a client, and adds or modifies one. With newMode the card opens blank
 * and closes once the new client is saved; with completeMode it opens the client for modification
 * and closes once it is saved. getResult is the saved client, or null if nothing was saved (in
 * completeMode, the client as loaded, so the caller can tell whether its data is complete).
 */
public class ClientDialog extends JDialog implements ActionListener {

    /**
     * The client on the card; an id above zero means it is stored. loadClient and the New button
     * replace it.
     */
    private Client client = new Client();
    /**
     * Stays null until a save succeeds or until completeMode starts with a loaded client.
     */
    private Object result;
    /**
     * True in newMode and completeMode. A save or a cancel then closes the dialog, and the New
     * button stays disabled.
     */
    private boolean closeWhenSaved;
    private boolean editing;
    /**
     * May already be true from the invoice constructor before initialize ORs in the setting.
     */
    private boolean rutRequired;
    /**
     * Raw vectors of Sucursal and Contact, refilled by loadClient. Their order gives the row order
     * of the two tables.
     */
    private Vector branches = new Vector();
    private Vector contacts = new Vector();

    public ClientDialog(JDialog owner, boolean modal) {
        // -1 loads nothing, because initialize only loads ids above zero.
        this(owner, modal, -1, false);
    }

    /**
     * id is the client to show, or -1 for none; newMode opens a blank card for a new client.
     */
    public ClientDialog(JDialog owner, boolean modal, int id, boolean newMode) {
        super(owner, modal);
        initialize(id, newMode, false);
    }

    public ClientDialog(JDialog owner, boolean modal, int id, boolean newMode, boolean completeMode) {
        super(owner, modal);
        initialize(id, newMode, completeMode);
    }

    /**
     * documentType is the document the new client is for: an invoice needs the RUT.
     */
    public ClientDialog(JDialog owner, boolean modal, int id, boolean newMode, int documentType) {
        super(owner, modal);
        // Set before initialize, which ORs the setting into it and then shows the dialog.
        if (DocumentTypes.isInvoice(documentType)) rutRequired = true;
        initialize(id, newMode, false);
    }

    private void initialize(int id, boolean newMode, boolean complete) {
        // Must come first: showClient and refreshControls use the components it creates.
        initComponents();
        try {
            // "Exigir RUT" (Opciones sobre Ficha Clientes)
            rutRequired |= AppContext.DataAccess.getCustomerSettings(AppContext.Session).getInt("exigirRUT") == 1;
        } catch (Exception e) {
            UtilI.showError(this, e);
        }
        closeWhenSaved = newMode || complete;
        // With 0 or -1 nothing is loaded. If loading fails, client stays the blank one from the
        // field initializer.
        if (id > 0) loadClient(id);
        if (newMode) {
            // newMode replaces any loaded client with a blank one before showing it.
            client = new Client();
            showClient();
            editing = true;
        } else if (complete && client.id > 0) {
            // The loaded client becomes the result at once, so a cancel, which closes in this
            // mode, still returns it to the caller.
            result = client;
            editing = true;
        }
        refreshControls();
        // Comes last, once the mode, the result and the controls are set.
        UtilI.showWindow(this);
    }

    private void loadClient(int id) {
        try {
            // If one of these calls throws, the values fetched before it stay assigned and the
            // form is not refreshed.
            client = AppContext.DataAccess.getClient(AppContext.Session, id);
            branches = AppContext.DataAccess.getClientBranches(AppContext.Session, id);
            contacts = AppContext.DataAccess.getClientContacts(AppContext.Session, id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        showClient();
    }

    private void showClient() {
        rutField.setText(client.rut);
        nameField.setText(client.name);
        shortNameField.setText(client.shortName);
        businessLineField.setText(client.businessLine);
        addressField.setText(client.address);
        communeField.setText(client.commune);
        cityField.setText(client.city);
        phoneField.setText(client.phone);
        faxField.setText(client.fax);
        emailField.setText(client.email);
        contactField.setText(client.contact);
        notesArea.setText(client.notes);

        // Both models are rebuilt on each call and are read-only. Rows follow the vectors' order,
        // so contactsTable row i is contacts.get(i).
        DefaultTableModel bm = new DefaultTableModel(new Object[] { "Sucursal", "Dirección" }, 0) {
            public boolean isCellEditable(int r, int c) { return false; }
        };
        for (int i = 0; i < branches.size(); i++) {
            Sucursal s = (Sucursal) branches.get(i);
            bm.addRow(new Object[] { s.nombre, s.direccion });
        }
        branchesTable.setModel(bm);

        DefaultTableModel cm = new DefaultTableModel(new Object[] { "Nombre", "Teléfono", "E-mail" }, 0) {
            public boolean isCellEditable(int r, int c) { return false; }
        };
        for (int i = 0; i < contacts.size(); i++) {
            Contact c = (Contact) contacts.get(i);
            cm.addRow(new Object[] { c.name, c.phone, c.email });
        }
        contactsTable.setModel(cm);
    }

    private void readFields() {
        client.rut = rutField.getText().trim();
        client.name = nameField.getText().trim();
        client.shortName = shortNameField.getText().trim();
        client.businessLine = businessLineField.getText().trim();
        client.address = addressField.getText().trim();
        // Compared before commune is overwritten, so an unchanged name keeps its communeId.
        // Changing the name from one commune to another sets communeId to 0.
        if (!communeField.getText().trim().equals(client.commune)) client.communeId = 0; // another commune: the server finds it by its name
        client.commune = communeField.getText().trim();
        client.city = cityField.getText().trim();
        client.phone = phoneField.getText().trim();
        client.fax = faxField.getText().trim();
        client.email = emailField.getText().trim();
        client.contact = contactField.getText().trim();
        // The notes are kept untrimmed, unlike every other field.
        client.notes = notesArea.getText();
    }

    /** Enables the fields and buttons for the card's state and the tables' selections. */
    void refreshControls() {
        JTextField[] fields = { rutField, nameField, shortNameField, businessLineField, addressField, communeField,
                cityField, phoneField, faxField, emailField, contactField };
        // The text fields and the notes area are editable only while editing.
        for (int i = 0; i < fields.length; i++) fields[i].setEditable(editing);
        notesArea.setEditable(editing);
        // A client counts as saved only once it has a positive id, so branches and contacts can be
        // opened only for a stored client.
        boolean saved = client.id > 0;
        newButton.setEnabled(!editing && !closeWhenSaved);
        modifyButton.setEnabled(!editing && saved);
        saveButton.setEnabled(editing);
        cancelButton.setEnabled(editing);
        branchesButton.setEnabled(!editing && saved);
        addContactButton.setEnabled(!editing && saved);
        // Package-private, unlike the other helpers, so other classes in the package can call it.
        viewContactButton.setEnabled(!editing && contactsTable.getSelectedRow() != -1);
    }

    private void save() {
        // The checks run in order (required RUT, RUT format, name). The first failure shows a
        // message and returns with editing still true.
        if (rutRequired && rutField.getText().trim().length() == 0) {
            UtilI.showMessage(this, "Debe ingresar el RUT del cliente.");
            return;
        }
        if (rutField.getText().trim().length() > 0) {
            // The formatted RUT is written back into the field, and the dotted form is what gets
            // validated.
            rutField.setText(Util.formatRut(rutField.getText().trim()));
            if (!Validador.esRutConPuntos(rutField.getText())) {
                UtilI.showMessage(this, "El RUT no es correcto");
                return;
            }
        }
        if (nameField.getText().trim().length() == 0) {
            UtilI.showMessage(this, "Debe ingresar la Razón Social del cliente.");
            return;
        }
        // Runs only after the checks, so a rejected RUT or name leaves client untouched. A
        // rejected commune, below, comes after this copy.
        readFields();
        try {
            // A one-element list is sent. A non-empty answer means the typed commune is not
            // registered. An empty commune skips the check.
            if (client.commune.length() > 0 && AppContext.DataAccess.findUnregisteredCommunes(AppContext.Session, new Vector(java.util.List.of(client.commune))).size() > 0) {
                UtilI.showWarning(this, "Debe indicar la comuna");
                return;
            }
            // Updates a stored client; a new one takes the id returned by createClient.
            if (client.id > 0)
                AppContext.DataAccess.updateClient(AppContext.Session, client);
            else
                client.id = AppContext.DataAccess.createClient(AppContext.Session, client);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // If this reload fails, client keeps the values just sent, with the new id.
        loadClient(client.id); // as stored: the commune named becomes its id
        result = client;
        editing = false;
        // In the closing modes the dialog ends here, with result set.
        if (closeWhenSaved) {
            close();
            return;
        }
        refreshControls();
    }

    private void cancelEdit() {
        editing = false;
        // In the closing modes, cancel closes and leaves result as it was: null in newMode, the
        // loaded client in completeMode.
        if (closeWhenSaved) {
            close();
            return;
        }
        // Drops the edits by reloading the stored client, or by clearing the card for an unsaved
        // one.
        if (client.id > 0) loadClient(client.id);
        else {
            client = new Client();
            showClient();
        }
        refreshControls();
    }

    private void close() {
        setVisible(false);
        dispose();
    }

    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src == newButton) {
            // The lists are cleared too, so the tables of the previous client do not stay beside
            // the blank card.
            client = new Client();
            branches = new Vector();
            contacts = new Vector();
            showClient();
            editing = true;
            refreshControls();
        } else if (src == modifyButton) {
            editing = true;
            refreshControls();
        } else if (src == saveButton) {
            save();
        } else if (src == cancelButton) {
            cancelEdit();
        } else if (src == closeButton) {
            close();
        } else if (src == branchesButton) {
            // Opened modal with the current id. The reload that follows refreshes the card and its
            // branch table.
            new ClienteSucursalDialog(this, true, client.id, false);
            loadClient(client.id);
            refreshControls();
        } else if (src == addContactButton) {
            new ClientContactDialog(this, true, client.id, -1, true);
            loadClient(client.id);
            refreshControls();
        } else if (src == viewContactButton) {
            // The table row index maps directly into contacts because showClient filled the rows
            // in vector order. The button is enabled only while a row is selected.
            Contact c = (Contact) contacts.get(contactsTable.getSelectedRow());
            new ClientContactDialog(this, true, client.id, c.id, false);
            loadClient(client.id);
            refreshControls();
        }
    }

    /**
     * The saved client; see the class comment for what it is in each mode.
     */
    public Object getResult() {
        // Typed as Object, so callers cast it to Client.
        return result;
    }

    private JTextField addField(JPanel panel, String label, int y, int width) {
        // The label sits 2 pixels lower than the field, and every field starts at x 110; a width
        // of -1 keeps the preferred size.
        panel.add(new JLabel(label), new AbsoluteConstraints(10, y + 2, -1, -1));
        JTextField field = new JTextField();
        panel.add(field, new AbsoluteConstraints(110, y, width, -1));
        return field;
    }

    private JButton addButton(JPanel panel, String text, int x, int y) {
        JButton button = new JButton(text);
        // Every button is routed to actionPerformed, which tells them apart by event source.
        button.addActionListener(this);
        panel.add(button, new AbsoluteConstraints(x, y, -1, -1));
        return button;
    }

    private void initComponents() {
        // Closing from the window frame disposes the dialog without changing result.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Datos de Clientes");
        getContentPane().setLayout(new AbsoluteLayout());

        JPanel mainPanel = new JPanel(new AbsoluteLayout());
        rutField = addField(mainPanel, "RUT", 10, 120);
        nameField = addField(mainPanel, "Razón Social", 35, 330);
        shortNameField = addField(mainPanel, "Nombre Corto", 60, 200);
        businessLineField = addField(mainPanel, "Giro", 85, 330);
        addressField = addField(mainPanel, "Dirección", 110, 330);
        communeField = addField(mainPanel, "Comuna", 135, 200);
        cityField = addField(mainPanel, "Ciudad", 160, 200);
        phoneField = addField(mainPanel, "Teléfono", 185, 150);
        faxField = addField(mainPanel, "Fax", 210, 150);
        emailField = addField(mainPanel, "E-mail", 235, 250);
        contactField = addField(mainPanel, "Contacto", 260, 250);

        mainPanel.add(new JLabel("Observaciones"), new AbsoluteConstraints(10, 287, -1, -1));
        notesArea = new JTextArea();
        mainPanel.add(new JScrollPane(notesArea), new AbsoluteConstraints(110, 285, 330, 50));

        mainPanel.add(new JLabel("Sucursales"), new AbsoluteConstraints(460, 10, -1, -1));
        branchesTable = new JTable();
        // Each selection model gets a listener that is given this dialog.
        branchesTable.getSelectionModel().addListSelectionListener(new TablaSeleccionListenerA(this));
        mainPanel.add(new JScrollPane(branchesTable), new AbsoluteConstraints(460, 30, 330, 120));
        branchesButton = addButton(mainPanel, "Sucursales...", 460, 155);

        mainPanel.add(new JLabel("Contactos"), new AbsoluteConstraints(460, 190, -1, -1));
        contactsTable = new JTable();
        contactsTable.getSelectionModel().addListSelectionListener(new TablaSeleccionListenerB(this));
        mainPanel.add(new JScrollPane(contactsTable), new AbsoluteConstraints(460, 210, 330, 100));
        addContactButton = addButton(mainPanel, "Agregar Contacto", 460, 315);
        viewContactButton = addButton(mainPanel, "Ver Contacto", 620, 315);

        newButton = addButton(mainPanel, "Nuevo", 10, 350);
        modifyButton = addButton(mainPanel, "Modificar", 100, 350);
        saveButton = addButton(mainPanel, "Grabar", 200, 350);
        cancelButton = addButton(mainPanel, "Cancelar", 290, 350);
        closeButton = addButton(mainPanel, "Cerrar", 700, 350);

        // The whole card is one panel laid out at fixed coordinates over 800 by 390 pixels.
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 800, 390));
        pack();
    }

    private JTextField rutField;
    private JTextField nameField;
    private JTextField shortNameField;
    private JTextField businessLineField;
    private JTextField addressField;
    private JTextField communeField;
    private JTextField cityField;
    private JTextField phoneField;
    private JTextField faxField;
    private JTextField emailField;
    private JTextField contactField;
    private JTextArea notesArea;
    private JTable branchesTable;
    private JTable contactsTable;
    private JButton branchesButton;
    private JButton addContactButton;
    private JButton viewContactButton;
    private JButton newButton;
    private JButton modifyButton;
    private JButton saveButton;
    private JButton cancelButton;
    private JButton closeButton;
}
