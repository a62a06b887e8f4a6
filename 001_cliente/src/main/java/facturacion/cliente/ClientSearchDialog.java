/*
 * Lets the user find a client by typing part of its name, limited to active, inactive or both, and
 * returns the record fetched for the chosen row. initialize builds the widgets, attaches a
 * ClientTableSelectionListener2 and a SearchDocumentListener, loads the list and shows the dialog
 * through UtilI.showWindow. loadClients asks AppContext.CatalogService for an Informe matching the
 * selected status radio, and filterTable rebuilds tableModel from it using the search text.
 * acceptSelection reads the selected row's hidden id and fetches the result through
 * AppContext.DataAccess. The add button and F2 open a ClientTypeDialog whose result is returned as
 * is.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Modal picker for a client type. The caller reads getSelectedItem after the dialog closes; it is
 * null when the dialog was cancelled or closed.
 */
public class ClientSearchDialog extends javax.swing.JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener {

    /**
     * Holds either the record from getCustomerType or the ClientTypeDialog result; cancel and
     * close never set it.
     */
    private Object selectedItem;

    /**
     * Full list from the last successful findClients call; filterTable reads rows from it and
     * returns at once while it is still null.
     */
    private Informe clients = null;

    /**
     * Rows currently in the table, rebuilt on every filterTable call; acceptSelection maps a
     * selected table row back to its id through it, so its row order has to match the table's.
     */
    private Informe tableModel = null;

    private JButton acceptButton;
    private JButton newButton;
    private JButton cancelButton;
    private ButtonGroup statusGroup;
    private JLabel searchLabel;
    private JLabel listLabel;
    private JPanel contentPanel;
    private JScrollPane tableScrollPane;
    private JPanel statusPanel;
    private JRadioButton activeRadio;
    private JRadioButton bothRadio;
    private JRadioButton inactiveRadio;
    private JTable clientTable;
    private JTextField searchField;

    public ClientSearchDialog(JDialog parent, boolean modal) {
        super(parent, modal);
        this.initialize();
    }

    private void initialize() {
        this.initComponents();

        // Attached after initComponents, since the selection model and the document both belong to
        // components created there.
        this.clientTable.getSelectionModel().addListSelectionListener(new ClientTableSelectionListener2(this));
        this.searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));

        this.loadClients();
        this.updateButtons();
        this.searchField.requestFocus();

        UtilI.showWindow(this);
    }

    /**
     * Package-visible so ClientTableSelectionListener2 can call it on each settled selection
     * change. The add button is switched off when Permiso.ok(9550) is false and nothing in this
     * class turns it back on, so once off it stays off for the dialog's lifetime.
     */
    final void updateButtons() {
        this.acceptButton.setEnabled(this.clientTable.getSelectedRow() != -1);

        if (!Permiso.ok(9550))
            this.newButton.setEnabled(false);
    }

    private void loadClients() {
        // ACTIVE is the fallback and matches activeRadio being preselected in initComponents;
        // choosing Ambos, for example, sends DocumentTypes.BOTH.
        int type = DocumentTypes.ACTIVE;

        if (this.inactiveRadio.isSelected())
            type = DocumentTypes.INACTIVE;
        else if (this.bothRadio.isSelected())
            type = DocumentTypes.BOTH;

        // If the lookup throws, the error is shown and clients and the table keep what they held
        // before, so a status switch can leave the previous list on screen.
        try {
            this.clients = AppContext.CatalogService.findClients(AppContext.Session, type);

        } catch (Exception exception) {
            UtilI.showError(this, exception);
            return;

        }

        this.filterTable();
    }

    /**
     * Package-visible so other classes in this package can trigger a refilter; each call starts
     * from a new Informe, so rows never accumulate across calls.
     */
    final void filterTable() {
        if (this.clients == null)
            return;

        this.tableModel = new Informe();

        String filter = "";

        try {
            // Reads from offset 0 for the document's full length, so the filter is the entire
            // field content.
            filter = this.searchField.getDocument().getText(0, this.searchField.getDocument().getLength());

        } catch (Exception exception) {
            UtilI.showError(this, exception);
            return;

        }

        // The filter and each name go through the same Util.formatearMay, so both sides are
        // compared in the same form.
        filter = Util.formatearMay(filter);

        for (int i = 0; i < this.clients.size(); i++) {
            // String concatenation turns any cell value into text, including null, which becomes
            // "null".
            String cellText = "" + this.clients.get(i, 0);

            boolean add = false;

            String normalized = Util.formatearMay(cellText);

            // rows whose name starts with the filter or matches it are shown
            if (normalized.startsWith(filter))
                add = true;
            else if (Util.matches(filter, normalized))
                add = true;

            if (add) {
                // Column 0 holds the visible name and column 1 the client's id, taken from the
                // source row's extra data under "id".
                Vector row = new Vector();

                row.add(cellText);
                row.add(this.clients.getExtra(i, "id"));

                this.tableModel.agregarFila(row);
            }
        }

        // Column 1 is handed to pasarAExtra under the key "id", which acceptSelection reads back
        // with getExtra; only the name column gets a title and a width.
        this.tableModel.pasarAExtra(1, "id");
        this.tableModel.setTitulosColumnas(new String[]{"Nombre"});

        int[] widths = new int[]{100};

        UtilI.fillTable(this.clientTable, widths, this.tableModel);

    }

    private void initComponents() {

        this.statusGroup = new ButtonGroup();
        this.contentPanel = new JPanel();
        this.cancelButton = new JButton();
        this.acceptButton = new JButton();
        this.newButton = new JButton();

        this.listLabel = new JLabel();
        this.searchField = new JTextField();
        this.searchLabel = new JLabel();
        this.tableScrollPane = new JScrollPane();
        this.clientTable = new JTable();
        this.statusPanel = new JPanel();
        this.activeRadio = new JRadioButton();
        this.inactiveRadio = new JRadioButton();
        this.bothRadio = new JRadioButton();

        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle("Seleccione Tipo de Cliente");
        this.addWindowListener(this);

        this.getContentPane().setLayout(new AbsoluteLayout());

        this.contentPanel.setLayout(new AbsoluteLayout());

        this.cancelButton.setText("Cancelar");
        this.cancelButton.addActionListener(this);
        this.contentPanel.add(this.cancelButton, new AbsoluteConstraints(504, 468, -1, -1));

        this.acceptButton.setText("Aceptar");
        this.acceptButton.addActionListener(this);
        this.contentPanel.add(this.acceptButton, new AbsoluteConstraints(423, 468, -1, -1));

        this.newButton.setText("Agregar Nuevo");
        this.newButton.addActionListener(this);
        this.contentPanel.add(this.newButton, new AbsoluteConstraints(18, 468, -1, -1));

        this.listLabel.setText("o seleccione de la lista :");
        this.contentPanel.add(this.listLabel, new AbsoluteConstraints(18, 54, -1, -1));

        this.searchField.addKeyListener(this);
        this.contentPanel.add(this.searchField, new AbsoluteConstraints(18, 27, 110, -1));

        this.searchLabel.setText("Busque por parte del nombre :");
        this.contentPanel.add(this.searchLabel, new AbsoluteConstraints(18, 9, -1, -1));

        this.clientTable.setModel(new DefaultTableModel(
                new Object[][]{
                },
                new String[]{
                        "RUT", "Razón Social"
                }
        ));
        this.clientTable.addKeyListener(this);
        this.clientTable.addMouseListener(this);
        this.tableScrollPane.setViewportView(this.clientTable);

        this.contentPanel.add(this.tableScrollPane, new AbsoluteConstraints(18, 72, 558, 360));

        this.statusPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

        // The three radios share statusGroup, so one is selected at a time and each switch fires a
        // deselect event on the old button and a select event on the new one.
        this.statusGroup.add(this.activeRadio);
        this.activeRadio.setSelected(true);
        this.activeRadio.setText("Activos");
        this.activeRadio.addItemListener(this);
        this.statusPanel.add(this.activeRadio);

        this.statusGroup.add(this.inactiveRadio);
        this.inactiveRadio.setText("Inactivos");
        this.inactiveRadio.addItemListener(this);
        this.statusPanel.add(this.inactiveRadio);

        this.statusGroup.add(this.bothRadio);
        this.bothRadio.setText("Ambos");
        this.bothRadio.addItemListener(this);
        this.statusPanel.add(this.bothRadio);

        this.contentPanel.add(this.statusPanel, new AbsoluteConstraints(378, 432, -1, -1));

        this.getContentPane().add(this.contentPanel, new AbsoluteConstraints(0, 0, 594, 504));

        this.pack();
    }

    public void actionPerformed(java.awt.event.ActionEvent event) {
        if (event.getSource() == this.cancelButton)
            onCancelClicked(event);
        else if (event.getSource() == this.acceptButton)
            onAcceptClicked(event);
        else if (event.getSource() == this.newButton)
            onNewClicked(event);
    }

    /**
     * Each radio handler acts only once its own button is selected; without that isSelected check,
     * the deselect event of the old button would cause a second reload.
     */
    public void itemStateChanged(java.awt.event.ItemEvent event) {
        if (event.getSource() == this.activeRadio)
            onActiveSelected(event);
        else if (event.getSource() == this.inactiveRadio)
            onInactiveSelected(event);
        else if (event.getSource() == this.bothRadio)
            onBothSelected(event);
    }

    public void keyPressed(java.awt.event.KeyEvent event) {
        if (event.getSource() == this.searchField)
            onSearchKey(event);
        else if (event.getSource() == this.clientTable)
            onTableEnter(event);
    }

    public void keyReleased(java.awt.event.KeyEvent event) {
    }

    public void keyTyped(java.awt.event.KeyEvent event) {
    }

    public void mouseClicked(java.awt.event.MouseEvent event) {
        if (event.getSource() == this.clientTable)
            onTableDoubleClick(event);
    }

    public void mouseEntered(java.awt.event.MouseEvent event) {
    }

    public void mouseExited(java.awt.event.MouseEvent event) {
    }

    public void mousePressed(java.awt.event.MouseEvent event) {
    }

    public void mouseReleased(java.awt.event.MouseEvent event) {
    }

    public void windowActivated(java.awt.event.WindowEvent event) {
    }

    public void windowClosed(java.awt.event.WindowEvent event) {
    }

    public void windowClosing(java.awt.event.WindowEvent event) {
        if (event.getSource() == this)
            onClosing(event);
    }

    public void windowDeactivated(java.awt.event.WindowEvent event) {
    }

    public void windowDeiconified(java.awt.event.WindowEvent event) {
    }

    public void windowIconified(java.awt.event.WindowEvent event) {
    }

    public void windowOpened(java.awt.event.WindowEvent event) {
    }

    /**
     * Both the double click and Enter need a selected row, because acceptSelection indexes
     * tableModel with it.
     */
    private void onTableDoubleClick(java.awt.event.MouseEvent event) {
        if (event.getClickCount() == 2) {
            int index = this.clientTable.getSelectedRow();

            if (index != -1)
                this.acceptSelection();

        }
    }

    private void onTableEnter(java.awt.event.KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_ENTER) {
            int index = this.clientTable.getSelectedRow();

            if (index != -1)
                this.acceptSelection();

        }
    }


    private void onBothSelected(java.awt.event.ItemEvent event) {

        if (this.bothRadio.isSelected()) {
            this.loadClients();
            this.updateButtons();
            this.searchField.requestFocus();
        }
    }

    private void onInactiveSelected(java.awt.event.ItemEvent event) {

        if (this.inactiveRadio.isSelected()) {
            this.loadClients();
            this.updateButtons();
            this.searchField.requestFocus();
        }
    }


    private void onActiveSelected(java.awt.event.ItemEvent event) {

        if (this.activeRadio.isSelected()) {
            this.loadClients();
            this.updateButtons();
            this.searchField.requestFocus();
        }
    }

    /**
     * Down arrow moves from the search field into the table: with no selection it picks row 0,
     * otherwise it advances one row and stops at the last, so with 3 rows and row 2 selected the
     * selection stays on 2. Focus moves to the table either way, and the tableModel check skips
     * this before any list has loaded.
     */
    private void onSearchKey(java.awt.event.KeyEvent event) {

        if (this.tableModel != null && event.getKeyCode() == KeyEvent.VK_DOWN) {

            int index = this.clientTable.getSelectedRow();

            if (index == -1) {

                if (this.tableModel.size() > 0)
                    this.clientTable.setRowSelectionInterval(0, 0);
            } else {

                if (index < this.tableModel.size() - 1)
                    this.clientTable.setRowSelectionInterval(index + 1, index + 1);

            }

            this.clientTable.requestFocus();

        } else if (event.getKeyCode() == KeyEvent.VK_F2)
            this.addNewClient();

    }

    private void onNewClicked(java.awt.event.ActionEvent event) {
        this.addNewClient();
    }

    /**
     * Shared by the add button and F2; the isEnabled check matters for F2, which reaches here even
     * when updateButtons has disabled the button. A null ClientTypeDialog result keeps this dialog
     * open, otherwise that result becomes selectedItem directly with no getCustomerType lookup.
     */
    private void addNewClient() {

        if (!this.newButton.isEnabled())
            return;

        ClientTypeDialog dialog = new ClientTypeDialog(ClientSearchDialog.this, true, -1, true);

        if (dialog.getResult() == null)
            return;

        this.selectedItem = dialog.getResult();

        ClientSearchDialog.this.setVisible(false);
        ClientSearchDialog.this.dispose();

    }

    /**
     * Relies on updateButtons enabling accept only while a row is selected, which keeps
     * getSelectedRow from being -1 in acceptSelection.
     */
    private void onAcceptClicked(java.awt.event.ActionEvent event) {
        this.acceptSelection();
    }

    private void onCancelClicked(java.awt.event.ActionEvent event) {
        ClientSearchDialog.this.setVisible(false);
        ClientSearchDialog.this.dispose();
    }

    private void acceptSelection() {

        int index = this.clientTable.getSelectedRow();
        // The cast unboxes the stored value, so whatever was kept under "id" has to be an Integer.
        int clientId = (Integer) this.tableModel.getExtra(index, "id");

        // On failure the dialog stays open with selectedItem unchanged, so the user can pick again
        // or cancel.
        try {
            this.selectedItem = AppContext.DataAccess.getCustomerType(AppContext.Session, clientId);

        } catch (Exception exception) {
            UtilI.showError(this, exception);
            return;
        }

        ClientSearchDialog.this.setVisible(false);
        ClientSearchDialog.this.dispose();
    }

    public Object getSelectedItem() {
        return this.selectedItem;
    }

    /**
     * Same outcome as cancel: selectedItem is not set.
     */
    private void onClosing(java.awt.event.WindowEvent event) {
        this.setVisible(false);
        dispose();
    }

}
