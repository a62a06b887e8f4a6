/*
 * Lets the user pick an account from a table, add a new one, or cancel. The constructor builds the
 * widgets and fixes the account kind codes in statusTypes. It then calls loadAccounts, which
 * queries the data layer with those codes and the active, inactive or both radio choice, and fills
 * the table. AccountSelectionListener enables Aceptar once a row is selected. Aceptar, Enter or a
 * double click fetch the full account by id into result and close the dialog, and getResult
 * returns that object, or null when the dialog was cancelled or closed.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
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
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.UtilI;

/**
 * Implements every listener interface itself and routes each event by comparing getSource with its
 * own components.
 */
public class AccountSelectDialog extends JDialog implements ActionListener, ItemListener, KeyListener,
        MouseListener, WindowListener {

    /**
     * Accounts from the last successful load, in the same order as the table rows; acceptSelection
     * maps a selected row index straight into this list.
     */
    private Vector rows;
    /**
     * Account kind codes passed to getAccounts; their count and first element also decide which
     * columns loadAccounts keeps.
     */
    private Vector statusTypes;
    /**
     * Chosen or newly created account; stays null if the dialog is cancelled or closed, which is
     * how callers tell the two outcomes apart.
     */
    private Object result = null;

    /**
     * accountType is compared with BankAccount.ONLY_BANKS and ONLY_CASH, and any other value lists
     * all three kinds. Components must exist before the selection listener is attached and before
     * loadAccounts reads the radio buttons.
     */
    public AccountSelectDialog(JDialog parent, boolean mode, int accountType) {
        super(parent, mode);
        buildComponents();
        table.getSelectionModel().addListSelectionListener(new AccountSelectionListener(this));
        // account kinds: 3 = bank, 1 = cash, 2 = petty cash
        statusTypes = new Vector();
        // The codes go in a fixed order (3 alone, or 1 then 2) because loadAccounts recognises the
        // bank-only and cash-only cases only by the list's size and first element.
        if (accountType == facturacion.ent.BankAccount.ONLY_BANKS) {
            statusTypes.add(Integer.valueOf(3));
        } else if (accountType == facturacion.ent.BankAccount.ONLY_CASH) {
            statusTypes.add(Integer.valueOf(1));
            statusTypes.add(Integer.valueOf(2));
        } else {
            statusTypes.add(Integer.valueOf(3));
            statusTypes.add(Integer.valueOf(1));
            statusTypes.add(Integer.valueOf(2));
        }
        // Cash-only lists hide the add button, whose handler creates a BankAccountDialog.
        if (accountType==facturacion.ent.BankAccount.ONLY_CASH) addButton.setVisible(false);

        loadAccounts();
        // Permission 414 gates adding accounts; without it the button stays visible but disabled.
        if (reutil.Permiso.ok(414) == false) {
            addButton.setEnabled(false);
        }
        // Sets Aceptar's enabled state from the current selection before the dialog is shown.
        updateButtonState();
        UtilI.showWindow(this);
    }

    /**
     * Package-private so AccountSelectionListener can call it each time the selection settles;
     * Aceptar is enabled only while a row is selected.
     */
    final void updateButtonState() {
        acceptButton.setEnabled(table.getSelectedRow() != -1);
    }

    /**
     * Rebuilds the table from the data layer using statusTypes and the radio choice. On any
     * data-layer error, including a failed bank-name lookup partway through, the error is shown
     * and the method returns before fillTable and before rows is replaced, so the previous table
     * and rows stay as they were.
     */
    private void loadAccounts() {

        // Active is the default when neither of the other radios is selected.
        int selectedStatus = facturacion.ent.DocumentTypes.STATUS_ACTIVE;
        if (inactiveRadio.isSelected()) {
            selectedStatus = facturacion.ent.DocumentTypes.STATUS_INACTIVE;
        } else if (bothRadio.isSelected()) {
            selectedStatus = facturacion.ent.DocumentTypes.STATUS_ALL;
        }

        Vector fetched;
        try {
            fetched = facturacion.app.AppContext.DataAccess.getAccounts(facturacion.app.AppContext.Session, statusTypes, selectedStatus);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        String[] cols = {"Tipo", "Banco", "N°Cuenta"};
        reutil.Informe model = new reutil.Informe(cols);

        for (int i = 0; i < fetched.size(); i++) {
            facturacion.ent.BankAccount account = (facturacion.ent.BankAccount) fetched.get(i);
            Vector v = new Vector();
            // Only bank accounts have a bank name and number, and the bank name costs a separate
            // data-layer call for each row.
            if (account.type == 3) {
                v.add("BANCO");
                String bankName = "";
                try {
                    bankName = facturacion.app.AppContext.DataAccess.getBankName(facturacion.app.AppContext.Session, account.bankId);
                } catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
                v.add(bankName);
                v.add(account.number);
            } else {
                if (account.type == 1) {
                    v.add("CAJA");
                } else if (account.type == 2) {
                    v.add("CAJA CHICA");
                }
                v.add("n/a");
                v.add("n/a");
            }
            model.agregarFila(v);
        }
        // Assigned only after every row is built, so rows and the table are replaced together.
        rows = fetched;

        // Example: ONLY_BANKS gives [3], so the Tipo column is dropped and Banco and N°Cuenta
        // split the width 50/50. ONLY_CASH gives [1, 2], so both bank columns go and Tipo takes
        // 100%. The mixed list keeps all three columns at 34/33/33.
        if (statusTypes.size() == 1 && ((Integer) statusTypes.get(0)).intValue() == 3) {
            model.eliminarColumna(0, true);
            int[] colPorc = {50, 50};
            UtilI.fillTable(table, colPorc, model);
        } else if (statusTypes.size() == 2 && ((Integer) statusTypes.get(0)).intValue() == 1) {
            // Column 2 is removed before column 1 so that index 1 still refers to Banco when it is
            // removed.
            model.eliminarColumna(2, true);
            model.eliminarColumna(1, true);
            int[] colPorc = {100};
            UtilI.fillTable(table, colPorc, model);
        } else {
            int[] colPorc = {34, 33, 33};
            UtilI.fillTable(table, colPorc, model);
        }
    }

    /**
     * Places the widgets at fixed pixel positions and registers the dialog as listener on each
     * control, so events reach the dispatch methods below.
     */
    private void buildComponents() {

        statusGroup = new ButtonGroup();
        mainPanel = new JPanel();
        tableScroll = new JScrollPane();
        table = new JTable();
        addButton = new JButton();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();
        filterPanel = new JPanel();
        activeRadio = new JRadioButton();
        inactiveRadio = new JRadioButton();
        bothRadio = new JRadioButton();
        getContentPane().setLayout(new AbsoluteLayout());
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Cuenta");
        addWindowListener(this);
        mainPanel.setLayout(new AbsoluteLayout());
        // Starts with an empty model; loadAccounts fills the table later.
        table.setModel(new DefaultTableModel(
                new Object[][]{},
                new String[]{}));
        table.addKeyListener(this);
        table.addMouseListener(this);
        tableScroll.setViewportView(table);
        mainPanel.add(tableScroll, new AbsoluteConstraints(20, 20, 477, 243));
        addButton.setText("Agregar Cuenta");
        addButton.addActionListener(this);
        mainPanel.add(addButton, new AbsoluteConstraints(18, 306, -1, -1));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        mainPanel.add(buttonPanel, new AbsoluteConstraints(288, 306, 216, 27));
        filterPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        statusGroup.add(activeRadio);
        // Active is preselected, so the first load lists active accounts.
        activeRadio.setSelected(true);
        activeRadio.setText("Activas");
        activeRadio.addItemListener(this);
        filterPanel.add(activeRadio);
        statusGroup.add(inactiveRadio);
        inactiveRadio.setText("Inactivas");
        inactiveRadio.addItemListener(this);
        filterPanel.add(inactiveRadio);
        statusGroup.add(bothRadio);
        bothRadio.setText("Ambas");
        bothRadio.addItemListener(this);
        filterPanel.add(bothRadio);
        mainPanel.add(filterPanel, new AbsoluteConstraints(234, 270, 270, -1));
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 513, 342));
        pack();
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == addButton) {
            onAddAccount(event);
        } else if (event.getSource() == acceptButton) {
            onAcceptAction(event);
        } else if (event.getSource() == cancelButton) {
            onCancelAction(event);
        }
    }

    /**
     * A button group fires one event for the radio losing selection and one for the radio gaining
     * it. Each handler checks isSelected, so the list reloads only once per switch.
     */
    public void itemStateChanged(ItemEvent event) {
        if (event.getSource() == activeRadio) {
            onActiveSelected(event);
        } else if (event.getSource() == inactiveRadio) {
            onInactiveSelected(event);
        } else if (event.getSource() == bothRadio) {
            onBothSelected(event);
        }
    }

    /**
     * Only Enter on the table is handled here.
     */
    public void keyPressed(KeyEvent event) {
        if (event.getSource() == table) {
            onTableKeyPress(event);
        }
    }

    public void keyReleased(KeyEvent event) {
    }

    public void keyTyped(KeyEvent event) {
    }

    public void mouseClicked(MouseEvent event) {
        if (event.getSource() == table) {
            onTableMouseClick(event);
        }
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    public void mousePressed(MouseEvent event) {
    }

    public void mouseReleased(MouseEvent event) {
    }

    public void windowActivated(WindowEvent event) {
    }

    public void windowClosed(WindowEvent event) {
    }

    /**
     * Closing the window ends the same way as Cancelar and leaves result unchanged.
     */
    public void windowClosing(WindowEvent event) {
        if (event.getSource() == this) {
            closeDialog(event);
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

    private void onBothSelected(ItemEvent event) {
        if (bothRadio.isSelected()) {
            loadAccounts();
            updateButtonState();
        }
    }

    private void onInactiveSelected(ItemEvent event) {
        if (inactiveRadio.isSelected()) {
            loadAccounts();
            updateButtonState();
        }
    }

    private void onActiveSelected(ItemEvent event) {
        if (activeRadio.isSelected()) {
            loadAccounts();
            updateButtonState();
        }
    }

    /**
     * Enter accepts the selected row and does nothing when no row is selected.
     */
    private void onTableKeyPress(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_ENTER) {
            if (table.getSelectedRow() != -1) {
                acceptSelection();
                return;
            }
        }
    }

    /**
     * A double click accepts the row, which the first click of the pair has already selected.
     */
    private void onTableMouseClick(MouseEvent event) {
        if (event.getClickCount() == 2) {
            if (table.getSelectedRow() != -1) {
                acceptSelection();
                return;
            }
        }
    }

    /**
     * Creates a BankAccountDialog and reads its getResult after the constructor returns. Without a
     * result this dialog stays open; otherwise the new account becomes this dialog's result and
     * the dialog closes.
     */
    private void onAddAccount(ActionEvent event) {
        BankAccountDialog dlg = new BankAccountDialog(this, true, -1, true);
        if (dlg.getResult() == null) {
            return;
        }
        result = dlg.getResult();
        this.setVisible(false);
        this.dispose();
    }

    private void onAcceptAction(ActionEvent event) {
        acceptSelection();
    }

    private void onCancelAction(ActionEvent event) {
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Maps the selected table row to its entry in rows, then fetches the full account by id from
     * the data layer. On error the dialog stays open with result unchanged; on success it hides
     * and disposes itself.
     */
    private void acceptSelection() {
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        int accountID = ((facturacion.ent.BankAccount) rows.get(row)).id;

        try {
            result = facturacion.app.AppContext.DataAccess.getAccount(facturacion.app.AppContext.Session, accountID);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        this.setVisible(false);
        this.dispose();
    }

    /**
     * Null means the dialog was cancelled, closed, or never got a successful selection.
     */
    public Object getResult() {
        return result;
    }

    private void closeDialog(WindowEvent event) {
        this.setVisible(false);
        this.dispose();
    }

    private JButton acceptButton;
    private JButton addButton;
    private JButton cancelButton;
    private ButtonGroup statusGroup;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JScrollPane tableScroll;
    private JPanel filterPanel;
    private JRadioButton activeRadio;
    private JRadioButton bothRadio;
    private JRadioButton inactiveRadio;
    private JTable table;
}
