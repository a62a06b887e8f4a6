/*
 * Edits a deposit: a date, an amount, an optional receipt number, one destination account, an
 * observation, and a list of source items that each pair an account with an amount. The dialog
 * moves between four modes, and updateButtons turns the current mode plus a permission check into
 * the enabled and editable state of every control. Opening with an id loads that record in view
 * mode, and opening without one starts a new deposit. Handlers write the user's picks straight
 * into the shared deposit object, and onSave validates it and inserts or updates it through
 * AppContext.DataAccess.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.BankAccount;
import facturacion.ent.Deposit;
import facturacion.ent.DepositItem;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class DepositDialog2 extends JDialog implements ActionListener, KeyListener,
        WindowListener {

    /**
     * SHOW means no record is loaded and only Agregar is on, VIEW shows a saved record, and NEW
     * and EDIT unlock the inputs.
     */
    private static final int MODE_SHOW = 1;

    private static final int MODE_VIEW = 2;

    private static final int MODE_NEW = 3;

    private static final int MODE_EDIT = 4;

    /**
     * Starts as SHOW, and each later assignment is followed by updateButtons so the widgets match
     * the mode.
     */
    private int mode = MODE_SHOW;

    /**
     * The deposit currently shown or edited; fetchRecord replaces it, and the handlers write input
     * into it before save.
     */
    private Deposit deposit;

    /** Creates new DepositDialog2 */
    public DepositDialog2(JDialog parent, boolean modal, int id) {
        super(parent, modal);
        // Opens the record with this id, where -1 starts a new deposit instead.
        loadRecord(id);
    }

    /**
     * Opens straight into NEW mode with a blank deposit.
     */
    public DepositDialog2(JFrame parent, boolean modal) {
        super(parent, modal);
        loadRecord(-1);
    }

    /**
     * The UI must exist before fetchRecord fills fields. If loading fails, the dialog is disposed
     * without ever being shown; otherwise it enters VIEW, or NEW through startNew.
     */
    private void loadRecord(int id) {
        buildUi();
        if (id != -1) {
            if (!fetchRecord(id)) {
                dispose();
                return;
            } else {
                mode = MODE_VIEW;
                updateButtons();
            }
        } else {
            startNew();
        }
        UtilI.showWindow(this);
    }

    /**
     * With -1 it installs a blank Deposit, clears the fields and empties the table, returning
     * false although nothing failed; the callers that pass -1 ignore the result. Otherwise it
     * returns true only when the lookup neither throws nor returns null, after fillFields has
     * copied the record into the widgets.
     */
    private boolean fetchRecord(int id) {
        if (id == -1) {
            // nuevo
            deposit = new Deposit();
            UtilI.clearFields(this, true);
            refreshItems();
            return false;
        }
        try {
            deposit = AppContext.DataAccess
                    .findDeposit(AppContext.Session, id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }
        if (deposit == null) {
            UtilI.showMessage(this, "NO EXISTE el depósito indicado.");
            return false;
        }
        fillFields();
        return true;
    }

    /**
     * Shows the destination as 'bank name - account name'. If either lookup throws, an error is
     * shown and the method returns before any field is touched.
     */
    private void fillFields() {
        BankAccount acc;
        String owner;
        try {
            acc = AppContext.DataAccess.getBankAccount(AppContext.Session,
                    deposit.destinationId);
            owner = AppContext.DataAccess.getBankName(AppContext.Session,
                    acc.bankId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        destinationField.setText(owner + " - " + acc.name);

        receiptField.setText("" + deposit.date);
        receiptNumberField.setText("");
        // A receipt number of 0 means none, so the field is left blank.
        if (deposit.receiptNumber != 0L)
            receiptNumberField.setText("" + deposit.receiptNumber);
        amountField.setText("" + deposit.amount);
        observationField.setText(deposit.observation);

        refreshItems();
    }

    /**
     * Rebuilds the source table from deposit.items in list order, so table row i is item i, which
     * onItemKey relies on when it deletes by selected row. Each item's account is looked up for
     * its label; a lookup error shows a message and returns before the table is refilled.
     */
    private void refreshItems() {
        String[] names = { "Caja", "Monto" };
        Informe data = new Informe(names);
        // Column 1, the amount column, is passed to formatearCifras.
        data.formatearCifras(new int[] { 1 });

        for (int i = 0; i < deposit.items.size(); i++) {
            DepositItem item = (DepositItem) deposit.items.get(i);

            BankAccount acc;
            try {
                acc = AppContext.DataAccess.getBankAccount(
                        AppContext.Session, item.accountId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }

            Vector row = new Vector();
            // An account kind of 1 is labelled CAJA, and any other kind is labelled CAJA CHICA.
            if (acc.kind == 1) {
                row.add("CAJA");
            } else {
                row.add("CAJA CHICA");
            }
            row.add(item.amount);

            data.agregarFila(row);
        }

        int[] sizes = { 50, 50 };
        UtilI.fillTable(itemsTable, sizes, data);
    }

    /**
     * Agregar is on in SHOW or VIEW, Modificar and Eliminar only in VIEW, and Guardar, Cancelar
     * and every input only in NEW or EDIT. The permission check on 454 runs last and can only
     * switch off Agregar, Modificar and Eliminar.
     */
    private void updateButtons() {
        addButton.setEnabled(mode == MODE_VIEW || mode == MODE_SHOW);
        saveButton.setEnabled(mode == MODE_NEW || mode == MODE_EDIT);
        editButton.setEnabled(mode == MODE_VIEW);
        deleteButton.setEnabled(mode == MODE_VIEW);
        cancelButton.setEnabled(mode == MODE_NEW || mode == MODE_EDIT);

        searchReceiptButton.setEnabled(mode == MODE_NEW || mode == MODE_EDIT);
        amountField.setEditable(mode == MODE_NEW || mode == MODE_EDIT);
        receiptNumberField.setEditable(mode == MODE_NEW || mode == MODE_EDIT);
        addItemButton.setEnabled(mode == MODE_NEW || mode == MODE_EDIT);
        searchDestinationButton.setEnabled(mode == MODE_NEW || mode == MODE_EDIT);
        observationField.setEditable(mode == MODE_NEW || mode == MODE_EDIT);

        if (!Permiso.ok(454)) {
            addButton.setEnabled(false);
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }

    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    // //GEN-BEGIN:initComponents
    private void buildUi() {
        buttonGroup = new javax.swing.ButtonGroup();
        formPanel = new javax.swing.JPanel();
        receiptLabel = new javax.swing.JLabel();
        receiptField = new javax.swing.JTextField();
        searchReceiptButton = new javax.swing.JButton();
        amountLabel = new javax.swing.JLabel();
        currencyLabel = new javax.swing.JLabel();
        amountField = new javax.swing.JTextField();
        dateLabel = new javax.swing.JLabel();
        receiptNumberField = new javax.swing.JTextField();
        buttonPanel = new javax.swing.JPanel();
        addButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        destinationLabel = new javax.swing.JLabel();
        destinationField = new javax.swing.JTextField();
        searchDestinationButton = new javax.swing.JButton();
        originLabel = new javax.swing.JLabel();
        tablePanel = new javax.swing.JPanel();
        tableScroll = new javax.swing.JScrollPane();
        itemsTable = new javax.swing.JTable();
        addPanel = new javax.swing.JPanel();
        addItemButton = new javax.swing.JButton();
        observationLabel = new javax.swing.JLabel();
        observationField = new javax.swing.JTextField();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Depósito en Efectivo");
        // The dialog is its own window listener, so closing the window goes through windowClosing
        // to onWindowClose.
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        formPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        receiptLabel.setText("No. Boleta");
        formPanel.add(receiptLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 81, -1,
                -1));

        // The date field stays read-only; the date changes only through the '...' button beside it
        // and VObtFecha.
        receiptField.setEditable(false);
        formPanel.add(receiptField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 27, 90,
                -1));

        searchReceiptButton.setText("...");
        searchReceiptButton.addActionListener(this);
        formPanel.add(searchReceiptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(207,
                27, -1, -1));

        amountLabel.setText("Monto");
        formPanel.add(amountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1,
                -1));

        currencyLabel.setText("$");
        formPanel.add(currencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 54,
                -1, -1));

        amountField.setEditable(false);
        formPanel.add(amountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 54, 90,
                -1));

        dateLabel.setText("Fecha");
        formPanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1,
                -1));

        // Pressing Enter in the receipt-number field moves on to picking the destination account.
        receiptNumberField.addActionListener(this);
        formPanel.add(receiptNumberField,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 81, 90, -1));

        addButton.setText("Agregar");
        addButton.addActionListener(this);
        buttonPanel.add(addButton);

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        buttonPanel.add(deleteButton);

        editButton.setText("Modificar");
        editButton.addActionListener(this);
        buttonPanel.add(editButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        formPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 288, 486,
                36));

        destinationLabel.setText("Cuenta Destino");
        formPanel.add(destinationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27,
                108, -1, -1));

        destinationField.setEditable(false);
        formPanel.add(destinationField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117,
                108, 189, -1));

        searchDestinationButton.setText("...");
        searchDestinationButton.addActionListener(this);
        formPanel.add(searchDestinationButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(
                306, 108, -1, -1));

        originLabel.setText("Caja Origen");
        formPanel.add(originLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 135, -1,
                -1));

        tablePanel.setLayout(new java.awt.BorderLayout());

        // Placeholder model, shown until refreshItems fills the table through UtilI.fillTable.
        itemsTable
                .setModel(new javax.swing.table.DefaultTableModel(
                        new Object[][] { { null, null, null, null },
                                { null, null, null, null },
                                { null, null, null, null },
                                { null, null, null, null } }, new String[] {
                                "Title 1", "Title 2", "Title 3", "Title 4" }));
        // Key presses on the table are how a source item is deleted (Delete key, see onItemKey).
        itemsTable.addKeyListener(this);
        tableScroll.setViewportView(itemsTable);

        tablePanel.add(tableScroll, java.awt.BorderLayout.CENTER);

        addPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT,
                0, 0));

        addItemButton.setText("Agregar...");
        addItemButton.addActionListener(this);
        addPanel.add(addItemButton);

        tablePanel.add(addPanel, java.awt.BorderLayout.SOUTH);

        formPanel.add(tablePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 135,
                300, 80));

        observationLabel.setText("Observación");
        formPanel.add(observationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 225,
                -1, -1));

        formPanel.add(observationField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117,
                225, 297, -1));

        getContentPane().add(formPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0,
                486, 333));

        pack();
    }// </editor-fold>
    // //GEN-END:initComponents

    public void actionPerformed(ActionEvent evt) {
        // Dispatches on the event source, so each control registered in buildUi maps to exactly
        // one handler.
        if (evt.getSource() == searchReceiptButton) {
            onSearchReceipt(evt);
        } else if (evt.getSource() == receiptNumberField) {
            onReceiptFieldAction(evt);
        } else if (evt.getSource() == addButton) {
            onAddClick(evt);
        } else if (evt.getSource() == deleteButton) {
            onDelete(evt);
        } else if (evt.getSource() == editButton) {
            onEdit(evt);
        } else if (evt.getSource() == saveButton) {
            onSave(evt);
        } else if (evt.getSource() == cancelButton) {
            onCancel(evt);
        } else if (evt.getSource() == searchDestinationButton) {
            onSearchDestination(evt);
        } else if (evt.getSource() == addItemButton) {
            onAddItem(evt);
        }
    }

    /**
     * Only the items table is routed; the other key callbacks do nothing.
     */
    public void keyPressed(KeyEvent evt) {
        if (evt.getSource() == itemsTable) {
            onItemKey(evt);
        }
    }

    public void keyReleased(KeyEvent evt) {
    }

    public void keyTyped(KeyEvent evt) {
    }

    public void windowActivated(WindowEvent evt) {
    }

    public void windowClosed(WindowEvent evt) {
    }

    /**
     * Closing disposes the dialog in any mode, without saving or asking.
     */
    public void windowClosing(WindowEvent evt) {
        if (evt.getSource() == this) {
            onWindowClose(evt);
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

    private void onAddClick(ActionEvent evt) {
        startNew();
    }

    /**
     * fetchRecord(-1) must run first because it replaces deposit; the date and kind are then set
     * on the new object.
     */
    private void startNew() {
        fetchRecord(-1);

        deposit.date = new Fecha();
        deposit.kind = 1;
        receiptField.setText("" + deposit.date);

        mode = MODE_NEW;
        updateButtons();

        amountField.requestFocus();
    }

    /**
     * Cancel is only enabled in NEW or EDIT. Cancelling a new deposit drops it and returns to
     * SHOW; cancelling an edit reloads the saved record by id, discarding in-memory changes, and
     * returns to VIEW.
     */
    private void onCancel(ActionEvent evt) {
        if (mode == MODE_NEW) {
            fetchRecord(-1);
            mode = MODE_SHOW;
        } else {
            fetchRecord(deposit.id);
            mode = MODE_VIEW;
        }
        updateButtons();
    }

    private void onEdit(ActionEvent evt) {
        mode = MODE_EDIT;
        updateButtons();
    }

    /**
     * After confirmation the record is deleted and the dialog closes; on an error it stays open as
     * it was.
     */
    private void onDelete(ActionEvent evt) {
        if (!UtilI.confirm(this, "Está seguro de eliminarlo?")) {
            return;
        }
        try {
            AppContext.DataAccess.deleteDeposit(AppContext.Session, deposit.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        setVisible(false);
        dispose();
    }

    /**
     * VObtFecha opens seeded with the current date; a null result leaves the deposit unchanged.
     */
    private void onSearchReceipt(ActionEvent evt) {
        VObtFecha dialog = new VObtFecha(this, true, deposit.date);
        if (dialog.get() == null) {
            return;
        }
        deposit.date = dialog.get();
        receiptField.setText("" + deposit.date);

        amountField.requestFocus();
    }

    private void onReceiptFieldAction(ActionEvent evt) {
        // Passes null as the event, which onSearchDestination never reads.
        onSearchDestination((ActionEvent) null);
    }

    /**
     * Checks run in order: the amount, the optional receipt number, at least one source item, a
     * destination (id 0 means none), then that the items match the amount. The amount and receipt
     * number are written into deposit before the later checks, so a rejected save still leaves
     * them changed in memory.
     */
    private void onSave(ActionEvent evt) {
        UtilI.commitEdits(this);

        if (!Validador.esLong(amountField.getText(), 1L)) {
            UtilI.showMessage(this, "Ingrese un correcto MONTO");
            return;
        }
        deposit.amount = UtilI.getDecimal(amountField);

        deposit.receiptNumber = 0L;
        if (receiptNumberField.getText().length() != 0) {
            if (!Validador.esLong(receiptNumberField.getText(), 1L)) {
                UtilI.showMessage(this,
                        "Ingrese un correcto NÚMERO DE BOLETA");
                return;
            }
            deposit.receiptNumber = Util.getLong(receiptNumberField.getText());
        }

        if (deposit.items.size() == 0) {
            UtilI.showMessage(this, "Ingrese la cuenta de ORIGEN");
            return;
        }

        if (deposit.destinationId == 0) {
            UtilI.showMessage(this, "Ingrese la cuenta de DESTINO");
            return;
        }

        // compareTo ignores scale, so items of 100.00 and 50 match an amount of 150, while an
        // amount of 140 is rejected.
        if (deposit.total().compareTo(deposit.amount) != 0) {
            UtilI.showMessage(this,
                    "El monto sacado de origen NO COINCIDE con el depositado.");
            return;
        }

        deposit.observation = observationField.getText();

        try {
            // A new deposit takes the id returned by insertDeposit, so a later edit, cancel or
            // delete works on that id.
            if (mode == MODE_NEW) {
                deposit.id = AppContext.DataAccess.insertDeposit(
                        AppContext.Session, deposit);
            } else {
                AppContext.DataAccess
                        .updateDeposit(AppContext.Session, deposit);
            }
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // On success the dialog stays open in VIEW; on a storage error the mode is unchanged, so
        // the user can retry.
        mode = MODE_VIEW;
        updateButtons();
    }

    private void onWindowClose(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * Delete removes the selected source item only while editing; with no selection (-1) nothing
     * happens.
     */
    private void onItemKey(KeyEvent evt) {
        if (mode != MODE_NEW && mode != MODE_EDIT) {
            return;
        }
        if (evt.getKeyCode() != KeyEvent.VK_DELETE) {
            return;
        }
        int row = itemsTable.getSelectedRow();
        if (row == -1) {
            return;
        }

        deposit.items.remove(row);
        refreshItems();
        updateButtons();
    }

    private void onAddItem(ActionEvent evt) {
        addItem();
    }

    /**
     * Picks a source account from BANK_ACCOUNTS, then asks for its amount, offering the amount
     * field's text as the default so one item can carry the whole deposit. Dismissing either
     * dialog adds nothing.
     */
    private void addItem() {
        AccountSelectDialog dialog = new AccountSelectDialog(this, true,
                BankAccount.BANK_ACCOUNTS);
        if (dialog.getResult() == null) {
            return;
        }

        BankAccount acc = (BankAccount) dialog.getResult();

        BigDecimal amount = UtilI.askDecimal(this, "Monto?", amountField.getText(), 0L,
                false, Util.AMOUNT_FORMAT);
        if (amount == null) {
            return;
        }

        DepositItem item = new DepositItem();
        item.accountId = acc.id;
        item.amount = amount;
        deposit.items.add(item);

        refreshItems();
        updateButtons();

        observationField.requestFocus();
    }

    /**
     * Picks the destination from UNDEF_ACCOUNTS; the id is stored only after the bank-name lookup
     * succeeds. With no source items yet, it continues straight into addItem.
     */
    private void onSearchDestination(ActionEvent evt) {
        AccountSelectDialog dialog = new AccountSelectDialog(this, true,
                BankAccount.UNDEF_ACCOUNTS);
        if (dialog.getResult() == null) {
            return;
        }

        BankAccount acc = (BankAccount) dialog.getResult();

        String owner;
        try {
            owner = AppContext.DataAccess.getBankName(AppContext.Session,
                    acc.bankId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        deposit.destinationId = acc.id;
        destinationField.setText(owner + " - " + acc.name);

        if (deposit.items.size() == 0) {
            addItem();
        }
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Variables ">
    // //GEN-BEGIN:variables
    // Variables declaration - do not modify
    private javax.swing.JButton addButton;

    private javax.swing.JButton addItemButton;

    private javax.swing.JPanel addPanel;

    private javax.swing.JTextField amountField;

    private javax.swing.JLabel amountLabel;

    private javax.swing.ButtonGroup buttonGroup;

    private javax.swing.JPanel buttonPanel;

    private javax.swing.JButton cancelButton;

    private javax.swing.JLabel currencyLabel;

    private javax.swing.JLabel dateLabel;

    private javax.swing.JButton deleteButton;

    private javax.swing.JTextField destinationField;

    private javax.swing.JLabel destinationLabel;

    private javax.swing.JButton editButton;

    private javax.swing.JPanel formPanel;

    private javax.swing.JTable itemsTable;

    private javax.swing.JLabel originLabel;

    private javax.swing.JTextField receiptField;

    private javax.swing.JLabel receiptLabel;

    private javax.swing.JTextField receiptNumberField;

    private javax.swing.JButton saveButton;

    private javax.swing.JButton searchDestinationButton;

    private javax.swing.JButton searchReceiptButton;

    private javax.swing.JTextField observationField;

    private javax.swing.JLabel observationLabel;

    private javax.swing.JScrollPane tableScroll;

    private javax.swing.JPanel tablePanel;

    // End of variables declaration//GEN-END:variables
}
