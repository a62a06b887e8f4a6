/*
 * Modal picker for a chart-of-accounts entry, chosen in one of three ways: typing an account
 * number and pressing Enter, choosing a row from a filtered list, or creating a new account.
 * loadAccounts reads the accounts for the status set by the radio buttons into the accounts
 * vector. filterRows rebuilds the table from that cached vector using the search text, so
 * narrowing the list makes no further data request. A row choice goes through CaptureSelection,
 * which finds the Account by the row's hidden id, and then through confirmSelection, which reloads
 * the full chart account before closing. The outcome stays in selectedAccount for
 * getSelectedAccount.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Account;
import facturacion.ent.DocumentTypes;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class ChartAccountDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener {

    /**
     * Typed as Object because it is filled from several sources: a list entry, a data-access
     * lookup, or the maintenance dialog's result. getSelectedAccount casts it to Account.
     */
    private Object selectedAccount;
    /**
     * Cache of the last successful loadAccounts read. It starts empty so that filterRows can run
     * before any load succeeds.
     */
    private Vector accounts = new Vector();

    public ChartAccountDialog(javax.swing.JDialog parent, boolean modal) {
        super(parent, modal);
        // Setup runs in this order: widgets, then the listeners that use them, the first load,
        // button state and focus; the window is shown last.
        Setup();
    }

    private void Setup() {
        initComponents();
        table.getSelectionModel().addListSelectionListener(new ChartAccountTableListener(this));
        // Add listener to detect changes in search field
        searchField.getDocument().addDocumentListener(
                new SearchDocumentListener(this));
        loadAccounts();
        updateButtons();
        // Focus starts in the search field so the user can type at once.
        searchField.requestFocus();
        UtilI.showWindow((Window) (this));
    }

    final void updateButtons() {
        // Accept button enabled if a row is selected
        acceptButton.setEnabled(table.getSelectedRow() != -1);
        // Permission 427 gates account creation. This code only ever disables the button and never
        // enables it again.
        if (!Permiso.ok(427)) {
            newButton.setEnabled(false);
        }
    }

    private void loadAccounts() {
        // ACTIVE is the default and matches the radio selected in initComponents.
        int status = DocumentTypes.ACTIVE;
        // Status filter
        if (inactiveRadio.isSelected()) {
            status = DocumentTypes.INACTIVE;
        } else if (bothRadio.isSelected()) {
            status = DocumentTypes.ALL;
        }

        try {
            accounts = AppContext.DataAccess.getAccounts(AppContext.Session, status);
        } catch (Exception ex) {
            // On failure, accounts keeps the previous list and the table is not rebuilt.
            UtilI.showError(this, ex);
            return;
        }
        filterRows();
    }

    /**
     * Model behind the table. Every filterRows call builds a new one, so row indexes and hidden
     * ids always refer to the latest filter.
     */
    private Informe tableModel = null;

    /**
     * Rebuilds rows only from the cached accounts; nothing is read again from data access.
     */
    final void filterRows() {
        // Create new table model with allready read accounts
        String columns[] = new String[]{"Corr", "N\u00famero", "Nombre"};
        tableModel = new Informe(columns);

        String s = null;
        // Reads the full text of the search field's document.
        try {
            s = searchField.getDocument().getText(0,
                    searchField.getDocument().getLength());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // The search text goes through Util.formatear twice before matching.
        s = Util.formatear(Util.formatear(s));

        for (int i = 0; i < accounts.size(); i++) {
            Account acct = (Account) accounts.get(i);
            boolean add = false;
            // A row matches if the account number, as text, starts with the search text, or if
            // Util.matches accepts the name. Example: for search 12, number 1205 matches by
            // prefix, while 312 needs a name match. If the normalized text is empty, every number
            // passes the prefix test and all cached accounts are listed.
            if ((acct.number + "").startsWith(s)) {
                add = true;
            } else if (Util.matches(s, acct.name)) {
                add = true;
            }

            if (add) {
                Vector row = new Vector();
                // A correlative of zero or less shows as a blank cell instead of a number.
                if (acct.correlative > 0) {
                    row.add(new Integer(acct.correlative));
                } else {
                    row.add("");
                }

                row.add(new Integer(acct.number));
                row.add(acct.name);
                // This id is moved out of view by pasarAExtra below, and CaptureSelection reads it
                // back.
                row.add(new Integer(acct.id));  // Id column (hidden)
                tableModel.agregarFila(row);
            }
        }

        // Add Id column (hidden)
        tableModel.pasarAExtra(3, "Id");
        tableModel.setCollapsible("Corr", true);

        // Two widths are given for the visible columns.
        int widths[] = new int[]{18, 82};
        UtilI.fillTable(table, widths, tableModel);
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        statusGroup = new ButtonGroup();
        mainPanel = new JPanel();
        cancelButton = new JButton();
        acceptButton = new JButton();
        newButton = new JButton();
        listLabel = new JLabel();
        searchField = new JTextField();
        searchLabel = new JLabel();
        filterPanel = new JPanel();
        radioPanel = new JPanel();
        activeRadio = new JRadioButton();
        inactiveRadio = new JRadioButton();
        bothRadio = new JRadioButton();
        scrollPane = new JScrollPane();
        table = new JTable();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Seleccione Cuenta Contable");
        addWindowListener(this);

        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton, new AbsoluteConstraints(405, 468, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        mainPanel.add(acceptButton, new AbsoluteConstraints(324, 468, -1, -1));

        newButton.setText("Agregar Nueva");
        newButton.addActionListener(this);
        mainPanel.add(newButton, new AbsoluteConstraints(18, 468, -1, -1));

        listLabel.setText("o seleccione de la lista :");
        mainPanel.add(listLabel, new AbsoluteConstraints(18, 63, -1, -1));

        // Enter in this field reaches onSearchAction through actionPerformed, and the key listener
        // handles the Down arrow.
        searchField.addActionListener(this);
        searchField.addKeyListener(this);
        mainPanel.add(searchField, new AbsoluteConstraints(18, 36, 110, -1));

        searchLabel.setText("Busque por N\u00daMERO o parte del nombre :");
        mainPanel.add(searchLabel, new AbsoluteConstraints(18, 18, -1, -1));

        // Alignment 2 is FlowLayout.RIGHT, and alignment 1 below is CENTER.
        filterPanel.setLayout(new FlowLayout(2, 5, 1));

        radioPanel.setLayout(new FlowLayout(1, 5, 1));

        // The group keeps one status radio selected, and Activas starts selected.
        statusGroup.add(activeRadio);
        activeRadio.setSelected(true);
        activeRadio.setText("Activas");
        activeRadio.addItemListener(this);
        radioPanel.add(activeRadio);

        statusGroup.add(inactiveRadio);
        inactiveRadio.setText("Inactivas");
        inactiveRadio.addItemListener(this);
        radioPanel.add(inactiveRadio);

        statusGroup.add(bothRadio);
        bothRadio.setText("Ambas");
        bothRadio.addItemListener(this);
        radioPanel.add(bothRadio);

        filterPanel.add(radioPanel);

        mainPanel.add(filterPanel, new AbsoluteConstraints(90, 432, 396, -1));

        // Empty placeholder model that filterRows replaces.
        table.setModel(new DefaultTableModel(new Object[][]{

        }, new String[]{
            "C\u00f3digo", "Descripci\u00f3n", "Stock"
        }));
        // The table's key listener turns Enter into a selection.
        table.addKeyListener(this);
        table.addMouseListener(this);
        scrollPane.setViewportView(table);

        mainPanel.add(scrollPane, new AbsoluteConstraints(18, 81, 459, 351));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 495, 504));

        pack();
    }//GEN-END:initComponents

    // ACTIONS ______________________________________________________________
    public void actionPerformed(ActionEvent evt) {
        // Buttons and Enter in the search field share this method, and the event source picks the
        // handler.
        if (evt.getSource() == cancelButton) {
            onCancel(evt);
        } else if (evt.getSource() == acceptButton) {
            onAccept(evt);
        } else if (evt.getSource() == newButton) {
            onNewAccount(evt);
        } else if (evt.getSource() == searchField) {
            onSearchAction(evt);
        }
    }

    /**
     * Each status radio has its own handler, and each handler reloads only when its button is the
     * one now selected.
     */
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == activeRadio) {
            onActiveSelected(evt);
        } else if (evt.getSource() == inactiveRadio) {
            onInactiveSelected(evt);
        } else if (evt.getSource() == bothRadio) {
            onBothSelected(evt);
        }
    }

    public void keyPressed(KeyEvent evt) {
        // Key events from the search field and from the table share this method. Each handler
        // ignores keys other than its own.
        if (evt.getSource() == searchField) {
            onDownKey(evt);
        } else if (evt.getSource() == table) {
            onEnterKey(evt);
        }
    }

    public void keyReleased(KeyEvent evt) {
    }

    public void keyTyped(KeyEvent evt) {
    }

    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == table) {
            onMouseDoubleClick(evt);
        }
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    public void mousePressed(MouseEvent evt) {
    }

    public void mouseReleased(MouseEvent evt) {
    }

    public void windowActivated(WindowEvent evt) {
    }

    public void windowClosed(WindowEvent evt) {
    }

    public void windowClosing(WindowEvent evt) {
        if (evt.getSource() == this) {
            onWindowClosing(evt);
        }
    }

    public void windowDeactivated(WindowEvent evt) {
    }

    public void windowDeiconified(WindowEvent evt) {
    }

    public void windowIconified(WindowEvent evt) {
    }

    public void windowOpened(WindowEvent evt) {
    }//GEN-BEGIN:initComponentsDeclaration
    private JButton acceptButton;
    private JButton newButton;
    private JButton cancelButton;
    private ButtonGroup statusGroup;
    private JLabel searchLabel;
    private JLabel listLabel;
    private JPanel mainPanel;
    private JScrollPane scrollPane;
    private JPanel radioPanel;
    private JPanel filterPanel;
    private JRadioButton activeRadio;
    private JRadioButton bothRadio;
    private JRadioButton inactiveRadio;
    private JTable table;
    private JTextField searchField;
    // End of variables declaration//GEN-END:initComponentsDeclaration

    private void onMouseDoubleClick(MouseEvent evt) {
        // Mouse double click on table
        if (evt.getClickCount() != 2) {
            return;
        }

        if (table.getSelectedRow() == -1) {
            return;
        }

        // Same two steps as the Accept button and the Enter key.
        CaptureSelection();
        confirmSelection();
    }

    /**
     * Precondition: a row is selected, as its callers check or as the enabled Accept button
     * implies. It searches the cached accounts one by one for the row's hidden id. If no account
     * matches, selectedAccount keeps its earlier value.
     */
    private void CaptureSelection() {
        // Capture selection from table model in selectedAccount
        int selectedRow = table.getSelectedRow();
        int selectedId = ((Integer) tableModel.getExtra(selectedRow, "Id")).intValue();
        // Find selected account in accounts list
        for (int i = 0; i < accounts.size(); i++) {
            Account account = (Account) accounts.get(i);
            if (account.id == selectedId) {
                selectedAccount = account;
                break;
            }
        }
    }

    /**
     * Enter on a selected row acts like Accept.
     */
    private void onEnterKey(KeyEvent evt) {
        // Key pressed on table
        if (evt.getKeyCode() != KeyEvent.VK_ENTER) {
            return;
        }

        if (table.getSelectedRow() == -1) {
            return;
        }

        CaptureSelection();
        confirmSelection();
    }

    /**
     * Item events fire both for the radio losing selection and for the one gaining it. The
     * isSelected check lets only the newly selected one reload, so each change reads data once.
     */
    private void onBothSelected(ItemEvent evt) {
        // Both radio button selected
        if (bothRadio.isSelected()) {
            loadAccounts();
            updateButtons();
            searchField.requestFocus();
        }
    }

    private void onInactiveSelected(ItemEvent evt) {
        // Inactive radio button selected
        if (inactiveRadio.isSelected()) {
            loadAccounts();
            updateButtons();
            searchField.requestFocus();
        }
    }

    private void onActiveSelected(ItemEvent evt) {
        // Active radio button selected
        if (activeRadio.isSelected()) {
            loadAccounts();
            updateButtons();
            searchField.requestFocus();
        }
    }

    /**
     * Down in the search field moves the selection one row down, never past the last row, and
     * gives focus to the table so that Enter then confirms. Example: with 3 rows and row 2
     * selected, nothing moves; with no selection, row 0 is selected.
     */
    private void onDownKey(KeyEvent evt) {
        // Down key on searchField
        //down arrow - move selection down
        if (evt.getKeyCode() != KeyEvent.VK_DOWN) {
            return;
        }

        // tableModel stays null until filterRows first completes.
        if (tableModel == null) {
            return;
        }

        int selection = table.getSelectedRow();
        if (selection == -1) {
            // No selection yet - select first row
            if (tableModel.size() > 0) {
                table.setRowSelectionInterval(0, 0);
            }
        } else {
            if (selection < (tableModel.size() - 1)) {
                table.setRowSelectionInterval(selection + 1, selection + 1);
            }
        }

        table.requestFocus();
    }

    /**
     * Replaces the list entry with the record returned by getChartAccount for its id. On failure,
     * the error is shown and the dialog stays open, with selectedAccount still holding the list
     * entry.
     */
    private void confirmSelection() {
        try {
            selectedAccount = AppContext.DataAccess.getChartAccount(AppContext.Session,
                    ((Account) selectedAccount).id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        setVisible(false);
        dispose();
    }

    /**
     * The normalized text is written back into the field before it is checked.
     */
    private void onSearchAction(ActionEvent evt) {
        // Enter on search field
        searchField.setText(Util.formatear(searchField.getText()));

        // Enter on an empty field does nothing.
        if (searchField.getText().length() == 0) {
            return;
        }

        // Check proper format
        if (!Validador.esInt(searchField.getText(), 1)) {
            UtilI.showWarning(this, "Indique un N\u00daMERO");
            return;
        }
        // Read account with that number
        int acctNumber = Integer.parseInt(searchField.getText());

        // This path skips confirmSelection and stores the lookup result directly.
        try {
            selectedAccount = AppContext.DataAccess.findAccountByNumber(AppContext.Session,
                    acctNumber);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // A null lookup keeps the dialog open with a message and leaves selectedAccount null.
        if (selectedAccount != null) {
            setVisible(false);
            dispose();
        } else {
            UtilI.showMessage(this,
                    "No se encuentra cuenta contable con ese n\u00famero.");
        }
    }

    private void onNewAccount(ActionEvent evt) {
        // New Account wanted !
        AccountMaintenanceDialog dialog = new AccountMaintenanceDialog(this,
                true, -1,
                true);
        // A null result means no account was created, and the picker stays open.
        if (dialog.getResult() == null) {
            return;
        }

        selectedAccount = dialog.getResult();
        setVisible(false);
        dispose();
    }

    private void onAccept(ActionEvent evt) {
        // Accept button clicked
        CaptureSelection();
        // CaptureSelection needs a selected row, and the Accept button is only enabled when there
        // is one.
        confirmSelection();
    }

    private void onCancel(ActionEvent evt) {
        // Cancel button clicked
        setVisible(false);
        dispose();
    }

    /**
     * Returns null if the dialog closed before any account was stored.
     */
    public Account getSelectedAccount() {
        return (Account) selectedAccount;
    }

    private void onWindowClosing(WindowEvent evt) {
        // Cerrar esta forma (click en la X)
        setVisible(false);
        dispose();
    }
}
