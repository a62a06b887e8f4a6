/*
 * Modal picker that lists the balance corrections of one bank account and returns the one the user
 * picks. The constructor builds the widgets, loads the account's corrections into a table and
 * shows the dialog. The "..." button can swap in another account through AccountSelectDialog. Each
 * row keeps its correction id as a hidden extra; Accept or a double-click turns that id into a
 * full record through CatalogService.findBalance and stores it for getResult. tableModel is shared
 * state, since a selected row index only means something against the model the table is showing.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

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
import facturacion.app.AppContext;
import facturacion.ent.AccountBalance;
import facturacion.ent.BankAccount;
import reutil.Informe;
import reutil.UtilI;

public class BalanceCorrectionSelectDialog extends JDialog implements ActionListener, MouseListener, WindowListener {

    /**
     * Holds the record fetched on acceptance. Cancelling, closing with the X or a failed lookup
     * leave it null, so callers read null as no choice.
     */
    private Object result = null;

    public BalanceCorrectionSelectDialog(javax.swing.JDialog parent, boolean modal, int accountId) {
        super(parent, modal);
        // The widgets must exist before the selection listener is attached and before the table is
        // filled.
        initComponents();
        table.getSelectionModel().addListSelectionListener(new CorrectionTableListener(this));
        // An accountId of -1 opens the dialog with no account and an empty table.
        loadCorrection(accountId);
        // Sets Accept from the current selection before the dialog is shown.
        updateButtons();
        // Shown last, once the table already holds the account's corrections.
        UtilI.showWindow((Window) (this));
    }

    /**
     * Resolves the id to a BankAccount first. If that read fails, the error is shown and the table
     * keeps the model built in initComponents.
     */
    private void loadCorrection(int accountId) {
        if (accountId == -1) {
            populateTable((BankAccount) null);
            return;
        }

        BankAccount account;
        try {
            account = AppContext.DataAccess.getBankAccount(AppContext.Session, accountId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        populateTable(account);
    }

    /**
     * Model behind the table. AcceptSelection reads the hidden Id of the selected row from it, so
     * it has to match what the table displays.
     */
    private Informe tableModel = null;

    private void populateTable(BankAccount account) {
        // Kept so that a failed read below can restore the model the table still displays, which
        // keeps row indexes and hidden ids in step.
        Informe previousModel = tableModel;
        tableModel = new Informe(new String[]{"Fecha", "Saldo Inicial"});
        int columnsInStatus[] = new int[1];
        columnsInStatus[0] = 1;
        // Column 1, Saldo Inicial, is handed to formatearCifras; column 0 holds the dates.
        tableModel.formatearCifras(columnsInStatus);
        // With no account, an empty model is shown and no Id extra is created. That is harmless,
        // because an empty table has no row to select.
        if (account == null) {
            accountField.setText("");
            int widths[] = new int[]{50, 50};
            UtilI.fillTable(table, widths, tableModel);
            return;
        }

        String accountName;
        try {
            accountName = AppContext.DataAccess.getAccountName(AppContext.Session, account);
        } catch (Exception ex) {
            tableModel = previousModel;
            UtilI.showError(this, ex);
            return;
        }
        accountField.setText(accountName);

        Vector corrections;
        try {
            corrections = AppContext.CatalogService.getBalanceCorrections(AppContext.Session, account.accountId);
        } catch (Exception ex) {
            tableModel = previousModel;
            UtilI.showError(this, ex);
            return;
        }

        AccountBalance  ab;
        // Each AccountBalance becomes a three-value row, and pasarAExtra below moves the third
        // value out of view. Example: a correction with initial balance 1500 and id 7 gives the
        // row (date, 1500, 7); it shows two columns and keeps 7 as its Id extra.
        for (int i = 0; i < corrections.size(); i++) {
            ab = (AccountBalance) corrections.get(i);
            tableModel.agregarComoFila(new Object[]{
                        ab.date,  // Fecha
                        new Long(ab.initialBalance),  // Saldo Inicial
                        new Integer(ab.id)   // Id
                    });
        }

        // Add Id column (hidden)
        tableModel.pasarAExtra(2, "Id");
        // Two widths, one for each visible column.
        int widths[] = new int[]{50, 50};
        UtilI.fillTable(table, widths, tableModel);
        // Scrolls far down so that the last corrections in the list are in view.
        scrollPane.getViewport().setViewPosition(new Point(0, 1000000));
    }

    /**
     * Package-visible so that CorrectionTableListener can call it after each settled selection
     * change.
     */
    final void updateButtons() {
        // Accept button enabled if a row is selected
        acceptButton.setEnabled(table.getSelectedRow() != -1);
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        mainPanel = new JPanel();
        scrollPane = new JScrollPane();
        table = new JTable();
        accountLabel = new JLabel();
        accountField = new JTextField();
        browseButton = new JButton();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Seleccione Correcci\u00f3n de Saldo");
        // Closing with the window X is routed through windowClosing and onWindowClosing.
        addWindowListener(this);

        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        // A placeholder model only; populateTable installs the real one through UtilI.fillTable.
        table.setModel(new DefaultTableModel(new Object[][]{
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null}
        }, new String[]{
            "Title 1", "Title 2", "Title 3", "Title 4"
        }));
        // Double-clicks on the table accept a row through onMouseDoubleClick.
        table.addMouseListener(this);
        scrollPane.setViewportView(table);

        mainPanel.add(scrollPane, new AbsoluteConstraints(9, 63, 234, 306));

        accountLabel.setText("Cuenta :");
        mainPanel.add(accountLabel, new AbsoluteConstraints(9, 9, -1, -1));

        // Read-only; the account changes only through the "..." button.
        accountField.setEditable(false);
        mainPanel.add(accountField, new AbsoluteConstraints(9, 27, 189, -1));

        browseButton.setText("...");
        browseButton.addActionListener(this);
        mainPanel.add(browseButton, new AbsoluteConstraints(198, 27, -1, -1));

        // Alignment 2 is FlowLayout.RIGHT, so the buttons sit at the right edge.
        buttonPanel.setLayout(new FlowLayout(2));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new AbsoluteConstraints(9, 369, 243, 27));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 252, 405));

        pack();
    }//GEN-END:initComponents

    // ACTIONS ______________________________________________________________
    public void actionPerformed(ActionEvent evt) {
        // One listener serves all three buttons, and the event source picks the handler.
        if (evt.getSource() == cancelButton) {
            onCancel(evt);
        } else if (evt.getSource() == acceptButton) {
            onAccept(evt);
        } else if (evt.getSource() == browseButton) {
            onBrowse(evt);
        }
    }

    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == table) {
            // Every click arrives here; onMouseDoubleClick ignores all but the second click of a
            // pair.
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
    private JLabel accountLabel;
    private JTextField accountField;
    private JButton browseButton;
    private JButton cancelButton;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JScrollPane scrollPane;
    private JTable table;
    // End of variables declaration//GEN-END:initComponentsDeclaration

    private void onAccept(ActionEvent evt) {
        // Accept button clicked
        AcceptSelection();
    }

    /**
     * Closes without touching result, so getResult returns null afterwards.
     */
    private void onCancel(ActionEvent evt) {
        // Cancel button clicked
        setVisible(false);
        dispose();
    }

    /**
     * Precondition: a row is selected. The Accept button is only enabled then, and the
     * double-click path checks for it. The cast to Integer matches the Integer id stored for each
     * row in populateTable.
     */
    private void AcceptSelection() {
        int selectedRow = table.getSelectedRow();
        int selectedId = ((Integer) tableModel.getExtra(selectedRow, "Id")).intValue();
        try {
            // On failure, the error is shown and the dialog stays open with result unchanged, so
            // the user can retry or cancel.
            result = AppContext.CatalogService.findBalance(AppContext.Session, selectedId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        setVisible(false);
        dispose();
    }

    public Object getResult() {
        // Return result
        return result;
    }

    private void onWindowClosing(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    private void onBrowse(ActionEvent evt) {
        // Browse for one account
        AccountSelectDialog dialog = new AccountSelectDialog(this, true, BankAccount.SELECT_TYPE);
        // A null result means no account was picked, and the current list stays.
        if (dialog.getResult() == null) {
            return;
        }

        populateTable((BankAccount) dialog.getResult());
        // The rows were replaced, so Accept is re-evaluated against the new table.
        updateButtons();
    }

    private void onMouseDoubleClick(MouseEvent evt) {
        // Mouse double click on table
        if (evt.getClickCount() != 2) {
            // The first click of a pair only selects the row.
            return;
        }

        // Guards AcceptSelection, which needs a selected row.
        if (table.getSelectedRow() == -1) {
            return;
        }

        AcceptSelection();
    }
}
