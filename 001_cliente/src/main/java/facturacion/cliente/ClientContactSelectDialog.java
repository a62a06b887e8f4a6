/*
 * Lets the user pick one contact of a client, or add a new one, and hands it back through
 * getResult. Construction loads the client and its contacts, builds a filtered table, and shows
 * the window. The listeners installed in setup tie edits of the search field and selection changes
 * in the table back to this dialog. Accept, Enter on the table and a double click all end in
 * selectContact, which fetches the full contact by its id. Agregar Nuevo opens ClientContactDialog
 * and takes that dialog's result instead. Either way the result is set before the window is
 * disposed, so callers read it after the dialog closes.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.ent.Client;
import facturacion.ent.DocumentTypes;
import facturacion.app.AppContext;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class ClientContactSelectDialog
extends JDialog
implements ActionListener, KeyListener, MouseListener, WindowListener {

    /**
     * i is the client whose contacts are listed, and flag is passed to JDialog as the modal flag.
     * setup does all of the loading and shows the window.
     */
    public ClientContactSelectDialog(JDialog jdialog, boolean flag, int i) {
        super(jdialog, flag);
        allContactsModel = null;
        result = null;
        client = null;
        hasClient = false;
        clientId = i;
        setup();
    }

    private void setup() {
        initComponents();
        table.getSelectionModel().addListSelectionListener(new ContactSelectionListener(this));
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
        loadClient();
        // Without permission 102, adding is allowed only when the client was loaded, is owned by
        // the session's employee (ownerUserId equals idEmpleado) and has status 0. For example, a
        // client owned by another employee disables the button.
        if(!reutil.Permiso.ok(102) && (!hasClient || client.ownerUserId != AppContext.Session.idEmpleado || client.status != 0))
            addButton.setEnabled(false);
        updateButtons();
        searchField.requestFocus();
        UtilI.showWindow(this);
    }

    final void updateButtons() {
        // This method can only disable addButton, never enable it, so a button turned off in setup
        // stays off. Accept needs a selected row.
        acceptButton.setEnabled(table.getSelectedRow() != -1);
        // Without 102, adding also needs secondary permissions switched on in the settings and
        // permission 767.
        if(!reutil.Permiso.ok(102) && (!AppContext.secondaryPermissionEnabled || !reutil.Permiso.ok(767)))
            addButton.setEnabled(false);
    }

    private void loadClient() {
        try {
            // A null client leaves hasClient false. On a failed read the contacts are not loaded,
            // and the table keeps its initial empty model.
            client = AppContext.DataAccess.getClient(AppContext.Session, clientId);
            hasClient = client != null;
        } catch (Exception exception) {
            UtilI.showError(this, exception);
            return;
        }
        loadContacts();
    }

    private void loadContacts() {
        try {
            // On failure filterContacts is not reached and allContactsModel stays null.
            allContactsModel = AppContext.DataAccess.getContacts(AppContext.Session, clientId, DocumentTypes.CONTACT);
        } catch (Exception exception) {
            UtilI.showError(this, exception);
            return;
        }
        filterContacts();
    }

    final void filterContacts() {
        filteredModel = new Informe();
        String pattern;
        try {
            pattern=searchField.getDocument().getText(0, searchField.getDocument().getLength());
        } catch (Exception exception) {
            UtilI.showError(this, exception);
            return;
        }
        // The pattern goes through Util.formatear and then Util.formatearMay before Util.matches
        // compares it with each contact's name in column 0.
        String s = Util.formatearMay(Util.formatear(pattern));
        boolean flag;
        // A null allContactsModel yields an empty table. Each matching row is built as id, name,
        // column 1 and column 2; the id is then moved to an extra, leaving three visible columns.
        for(int i = 0; allContactsModel != null && i < allContactsModel.size(); i++) {
            String contactName = "" + allContactsModel.get(i, 0);
            flag = false;
            if(Util.matches(s, contactName))
                flag = true;
            if(flag) {
                String s3 = "" + allContactsModel.get(i, 1);
                String s4 = "" + allContactsModel.get(i, 2);
                int id = ((Integer)allContactsModel.getExtra(i, "id")).intValue();
                Vector v = new Vector();
                v.add(Integer.valueOf(id));
                v.add(contactName);
                v.add(s3);
                v.add(s4);
                filteredModel.agregarFila(v);
            }
        }

        // the first column, the contact id, goes to the extra "id" that the selection reads
        filteredModel.pasarAExtra(0, "id");
        String columns[] = {
            "Nombre", "Cargo", "Observaci\u00f3n"
        };
        filteredModel.setTitulosColumnas(columns);
        // There is one width per visible column, in the same order as the titles.
        int anchos[] = {
            25, 20, 55
        };
        UtilI.fillTable(table, anchos, filteredModel);
    }

    private void initComponents() {
        buttonGroup = new ButtonGroup();
        mainPanel = new JPanel();
        addButton = new JButton();
        listLabel = new JLabel();
        searchField = new JTextField();
        searchLabel = new JLabel();
        scrollPane = new JScrollPane();
        table = new JTable();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();

        // 2 is WindowConstants.DISPOSE_ON_CLOSE.
        setDefaultCloseOperation(2);
        setTitle("Seleccione Contacto");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        addButton.setText("Agregar Nuevo");
        addButton.addActionListener(this);

        mainPanel.add(addButton, new AbsoluteConstraints(18, 333, -1, -1));

        listLabel.setText("o seleccione de la lista :");
        mainPanel.add(listLabel, new AbsoluteConstraints(18, 54, -1, -1));

        searchField.addActionListener(this);
        searchField.addKeyListener(this);
        mainPanel.add(searchField, new AbsoluteConstraints(18, 27, 110, -1));

        searchLabel.setText("Busque por parte del nombre :");
        mainPanel.add(searchLabel, new AbsoluteConstraints(18, 9, -1, -1));

        // fillTable in filterContacts replaces this model. These two columns are seen only if the
        // contacts could not be loaded.
        table.setModel(new DefaultTableModel(
            new Object[0][],
            new String[] {
                "RUT", "Raz\u00f3n Social"
            }
        ));
        table.addKeyListener(this);
        table.addMouseListener(this);
        scrollPane.setViewportView(table);

        mainPanel.add(scrollPane, new AbsoluteConstraints(18, 72, 504, 252));

        // 2 is FlowLayout.RIGHT, so the buttons align to the panel's right edge.
        buttonPanel.setLayout(new FlowLayout(2, 5, 0));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new AbsoluteConstraints(297, 333, 225, 27));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 540, 369));

        pack();
    }


    public void actionPerformed(ActionEvent actionevent) {
        if(actionevent.getSource() == addButton)
            onAddNew(actionevent);
        else
        if(actionevent.getSource() == searchField)
            onSearchAction(actionevent);
        else
        if(actionevent.getSource() == acceptButton)
            onAccept(actionevent);
        else
        if(actionevent.getSource() == cancelButton)
            onCancel(actionevent);
    }

    public void keyPressed(KeyEvent keyevent) {
        // Keys in the search field move into the list, while keys in the table pick a contact.
        if(keyevent.getSource() == searchField)
            onArrowDown(keyevent);
        else
        if(keyevent.getSource() == table)
            onEnterKey(keyevent);
    }

    public void keyReleased(KeyEvent keyevent) {
    }

    public void keyTyped(KeyEvent keyevent) {
    }

    public void mouseClicked(MouseEvent mouseevent) {
        if(mouseevent.getSource() == table)
            onDoubleClick(mouseevent);
    }

    public void mouseEntered(MouseEvent mouseevent) {
    }

    public void mouseExited(MouseEvent mouseevent) {
    }

    public void mousePressed(MouseEvent mouseevent) {
    }

    public void mouseReleased(MouseEvent mouseevent) {
    }

    public void windowActivated(WindowEvent windowevent) {
    }

    public void windowClosed(WindowEvent windowevent) {
    }

    public void windowClosing(WindowEvent windowevent) {
        if(windowevent.getSource() == this)
            onClose(windowevent);
    }

    public void windowDeactivated(WindowEvent windowevent) {
    }

    public void windowDeiconified(WindowEvent windowevent) {
    }

    public void windowIconified(WindowEvent windowevent) {
    }

    public void windowOpened(WindowEvent windowevent) {
    }

    private void onDoubleClick(MouseEvent mouseevent) {
        if(mouseevent.getClickCount() == 2 && table.getSelectedRow() != -1)
            selectContact();
        else
            return;
    }

    private void onEnterKey(KeyEvent keyevent) {
        // 10 is KeyEvent.VK_ENTER.
        if(keyevent.getKeyCode() == 10 && table.getSelectedRow() != -1)
            selectContact();
        else
            return;
    }

    private void onArrowDown(KeyEvent keyevent) {
        // 40 is KeyEvent.VK_DOWN. It selects the first row when none is selected, otherwise the
        // next row, stopping at the last. For example, with 3 rows and row 2 selected, the
        // selection stays on row 2.
        if(keyevent.getKeyCode() == 40) {
            int i = table.getSelectedRow();
            if(i == -1) {
                if(filteredModel.size() > 0)
                    table.setRowSelectionInterval(0, 0);
            } else
            if(i < filteredModel.size() - 1)
                table.setRowSelectionInterval(i + 1, i + 1);
            // Focus moves to the table so that Enter there picks the selected contact.
            table.requestFocus();
        }
    }

    /**
     * Enter in the search field does nothing, because filtering already follows each edit of its
     * document.
     */
    private void onSearchAction(ActionEvent actionevent) {
    }

    private void onAddNew(ActionEvent actionevent) {
        // If the new-contact dialog gives no result, this list stays open. Otherwise its result
        // becomes this dialog's result and this dialog closes.
        ClientContactDialog clientcontactdialog = new ClientContactDialog(this, true, clientId, -1, true);
        if(clientcontactdialog.getResult() == null) {
            return;
        } else {
            result = clientcontactdialog.getResult();
            setVisible(false);
            dispose();
            return;
        }
    }

    private void onAccept(ActionEvent actionevent) {
        selectContact();
    }

    private void onCancel(ActionEvent actionevent) {
        setVisible(false);
        dispose();
    }

    private void selectContact() {
        int selectedrow = table.getSelectedRow();
        // The view row is used directly as the filteredModel row, since the table is not sorted.
        // onAccept relies on updateButtons enabling Accept only while a row is selected.
        int id = ((Integer)filteredModel.getExtra(selectedrow, "id")).intValue();
        try {
            // If the fetch fails, the error is shown and the dialog stays open with result
            // unchanged.
            result = AppContext.DataAccess.getContact(AppContext.Session, id);
        } catch (Exception exception) {
            UtilI.showError(this, exception);
            return;
        }
        setVisible(false);
        dispose();
    }

    /**
     * This is null after Cancelar, after closing the window, or when nothing was chosen or added.
     */
    public Object getResult() {
        return result;
    }

    private void onClose(WindowEvent windowevent) {
        setVisible(false);
        dispose();
    }

    private Informe filteredModel;
    private Informe allContactsModel;
    private Object result;
    private Client client;
    private boolean hasClient;
    private int clientId;
    private JButton acceptButton;
    private JButton addButton;
    private JButton cancelButton;
    private ButtonGroup buttonGroup;
    private JLabel searchLabel;
    private JLabel listLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JScrollPane scrollPane;
    private JTable table;
    private JTextField searchField;
}
