/*
 * Swing dialog for showing, creating, editing and deleting one fund request (Solicitud) together
 * with the account lines it draws money from. An int mode drives the whole screen: open starts
 * either a blank new request or a view of a saved one, the action handlers move between modes, and
 * updateButtons maps each mode to the buttons and fields that are live. loadRequest reads the
 * request and the employee, delivery form and cost center names it refers to through AppContext
 * services, and fillLines rebuilds the lines table from request.lines. Picker dialogs write ids
 * straight into the request, while amount, project and notes are copied from the fields only in
 * save, which validates and then inserts or updates.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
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
import facturacion.ent.BankAccount;
import facturacion.ent.CostCenter;
import facturacion.ent.DeliveryForm;
import facturacion.ent.Employee;
import facturacion.ent.RequestLine;
import facturacion.ent.Solicitud;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own action, key and window listener: every component registers this, and the
 * handlers below tell sources apart by object identity.
 */
public class FundRequestDialog extends JDialog implements ActionListener, KeyListener,
        WindowListener {
    /**
     * Screen state: 1 is a blank form where only Agregar is live, 2 is viewing a saved request, 3
     * is entering a new one, and 4 is editing a saved one. save inserts only in mode 3 and updates
     * in every other mode, so the mode must be right before save runs.
     */
    private int mode;
    /**
     * The request on screen. loadRequest replaces it as a whole, so unsaved changes such as picked
     * ids or added lines are lost whenever it runs.
     */
    private Solicitud request;
    /**
     * Built by fillLines with one row per entry of request.lines, in list order. Because the order
     * matches, onKeyDeleteLine can use a table row index as a list index.
     */
    private Informe tableModel;

    /**
     * Opens on a blank new request: id -1 makes open set mode 1 and then switch to add mode 3.
     */
    public FundRequestDialog(JFrame aFrame, boolean modal) {
        super(aFrame, modal);
        this.open(-1);
    }

    /**
     * Opens a saved request by id in view mode 2. Passing -1 here behaves like the other
     * constructor.
     */
    public FundRequestDialog(JDialog aFrame, boolean modal, int id) {
        super(aFrame, modal);
        this.open(id);
    }

    /**
     * loadRequest writes into the components, so buildComponents must run first. The lines section
     * (label, table and add button) is shown only when AppContext.accountsEnabled is set.
     */
    private void open(int id) {
        this.buildComponents();
        this.sourcesLabel.setVisible(AppContext.accountsEnabled);
        this.linesScroll.setVisible(AppContext.accountsEnabled);
        this.addLineButton.setVisible(AppContext.accountsEnabled);
        this.loadRequest(id);
        // For -1, mode 1 is set and then onAdd moves to mode 3. onAdd reloads the blank request a
        // second time and stamps a date on it.
        if (id == -1) {
            this.mode = 1;
            this.onAdd(null);
        } else {
            this.mode = 2;
        }
        this.updateButtons();
        UtilI.showWindow(this);
    }

    /**
     * Turns the mode into enabled and editable flags. For example, in mode 4 Guardar and Cancelar
     * are live, and date, delivery, cost center, project, notes and lines can change. The employee
     * button and the amount field stay locked, because they are enabled only in mode 3. Agregar is
     * live in modes 1 and 2; Modificar and Eliminar only in mode 2.
     */
    private void updateButtons() {
        this.addButton.setEnabled(this.mode == 2 || this.mode == 1);
        this.cancelButton.setEnabled(this.mode == 3 || this.mode == 4);
        this.editButton.setEnabled(this.mode == 2);
        this.saveButton.setEnabled(this.mode == 3 || this.mode == 4);
        this.deleteButton.setEnabled(this.mode == 2);
        this.amountField.setEditable(this.mode == 3);
        this.projectField.setEditable(this.mode == 3 || this.mode == 4);
        this.notesArea.setEditable(this.mode == 3 || this.mode == 4);
        this.employeeButton.setEnabled(this.mode == 3);
        this.dateButton.setEnabled(this.mode == 3 || this.mode == 4);
        this.deliveryButton.setEnabled(this.mode == 3 || this.mode == 4);
        this.costCenterButton.setEnabled(this.mode == 3 || this.mode == 4);
        this.addLineButton.setEnabled(this.mode == 3 || this.mode == 4);

        // This check comes after the mode rules, so it overrides them. When Permiso.ok(3000) is
        // false, the user cannot start an add, edit or delete, while save and cancel still follow
        // the mode.
        if (!Permiso.ok(3000)) {
            this.addButton.setEnabled(false);
            this.deleteButton.setEnabled(false);
            this.editButton.setEnabled(false);
        }
    }

    /**
     * Fills the form for the given id. An id of -1 means a new empty Solicitud, cleared fields and
     * a lines table rebuilt from the new request's lines.
     */
    private void loadRequest(int id) {
        if (id == -1) {
            this.request = new Solicitud();
            this.employeeField.setText("");
            this.rutField.setText("");
            this.amountField.setText("");
            this.dateField.setText("");
            this.deliveryField.setText("");
            this.costCenterField.setText("");
            this.projectField.setText("");
            this.notesArea.setText("");
            this.fillLines();
            return;
        }

        // If findRequest fails, this.request keeps its previous value. Each lookup after it shows
        // its error and returns at the first failure: the fields after that point keep their old
        // text, fillLines is not reached, and this.request is already the new request.
        try {
            this.request = AppContext.CatalogService.findRequest(AppContext.Session, id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        Employee employee;
        try {
            employee = AppContext.DataAccess.getEmployee(AppContext.Session, this.request.employeeId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        this.employeeField.setText(employee.name);
        this.rutField.setText(employee.rut);

        // Amount and date are shown through string concatenation, so their toString forms appear.
        this.amountField.setText("" + this.request.amount);
        this.dateField.setText("" + this.request.date);

        DeliveryForm delivery;
        try {
            delivery = AppContext.DataAccess.findDelivery(AppContext.Session, this.request.deliveryId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        this.deliveryField.setText(delivery.name);

        String costCenterName;
        try {
            costCenterName = AppContext.DataAccess.getCostCenterName(AppContext.Session, this.request.costCenterId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        this.costCenterField.setText(costCenterName);

        this.projectField.setText(this.request.project);
        // save writes the notes back through Util.formatear, so the notes text passes through
        // these two helpers on each load and save.
        this.notesArea.setText(Util.toDisplayText(this.request.notes));

        this.fillLines();
    }

    /**
     * Rebuilds the model from scratch on every call: on load, after adding a line and after
     * deleting one. Column index 2, the amount column, is passed to formatearCifras.
     */
    private void fillLines() {
        String header[] = new String[]{"Banco cuenta", "Número cuenta", "Monto"};
        this.tableModel = new Informe(header);
        this.tableModel.formatearCifras(new int[]{2});
        for (int i = 0; i < this.request.lines.size(); i++) {
            RequestLine line = (RequestLine) this.request.lines.get(i);
            String bankName = "";
            BankAccount account;
            // Each line needs one lookup for its account and, when bankId is non-zero, one more
            // for the bank name; with bankId 0 the name stays "". On any failure the error is
            // shown and the method returns before fillTable, so the table keeps the model it had
            // before.
            try {
                account = AppContext.DataAccess.getBankAccount(AppContext.Session, line.accountId);
                if (account.bankId != 0) {
                    bankName = AppContext.DataAccess.getBancoNombre(AppContext.Session, account.bankId);
                }
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }

            Vector row = new Vector();
            // Account types 1 and 2 show a fixed label with "n/a" as the number; any other type
            // shows the bank name and the account number. A type 2 account gives the row "CAJA
            // CHICA", "n/a", amount.
            if (account.type == 1) {
                row.add("CAJA");
                row.add("n/a");
            } else if (account.type == 2) {
                row.add("CAJA CHICA");
                row.add("n/a");
            } else {
                row.add(bankName);
                row.add(account.number);
            }
            row.add(line.amount);
            this.tableModel.agregarFila(row);
        }
        // One width per header column, in the same order as the header.
        int widths[] = new int[]{35, 35, 30};
        UtilI.fillTable(this.linesTable, widths, this.tableModel);
    }

    /**
     * Lays out every widget at fixed positions with AbsoluteLayout constraints (x, y, width,
     * height, where -1 keeps the preferred size). Each button registers this dialog as its
     * listener, and so do the two text fields driven by Enter.
     */
    private void buildComponents() {
        this.mainPanel = new JPanel();
        this.employeeLabel = new JLabel();
        this.employeeField = new JTextField();
        this.rutLabel = new JLabel();
        this.rutField = new JTextField();
        this.costCenterField = new JTextField();
        this.costCenterLabel = new JLabel();
        this.costCenterButton = new JButton();
        this.projectLabel = new JLabel();
        this.projectField = new JTextField();
        this.buttonPanel = new JPanel();
        this.deleteButton = new JButton();
        this.addButton = new JButton();
        this.editButton = new JButton();
        this.saveButton = new JButton();
        this.cancelButton = new JButton();
        this.employeeButton = new JButton();
        this.notesLabel = new JLabel();
        this.notesScroll = new JScrollPane();
        this.notesArea = new JTextArea();
        this.dateLabel = new JLabel();
        this.amountLabel = new JLabel();
        this.dateButton = new JButton();
        this.amountField = new JTextField();
        this.dateField = new JTextField();
        this.deliveryLabel = new JLabel();
        this.deliveryField = new JTextField();
        this.deliveryButton = new JButton();
        this.addLineButton = new JButton();
        this.linesTable = new JTable();
        this.linesScroll = new JScrollPane();
        this.sourcesLabel = new JLabel();

        // Closing the window disposes it through the default close operation and also goes through
        // windowClosing to onClose.
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setTitle("Solicitud de Fondos");
        this.addWindowListener(this);
        this.getContentPane().setLayout(new AbsoluteLayout());

        this.mainPanel.setLayout(new AbsoluteLayout());

        this.employeeLabel.setText("Empleado");
        this.mainPanel.add(this.employeeLabel, new AbsoluteConstraints(18, 54, -1, -1));

        this.employeeField.setEditable(false);
        this.mainPanel.add(this.employeeField, new AbsoluteConstraints(108, 54, 279, -1));

        this.rutLabel.setText("RUT");
        this.mainPanel.add(this.rutLabel, new AbsoluteConstraints(18, 81, -1, -1));

        this.rutField.setEditable(false);
        this.mainPanel.add(this.rutField, new AbsoluteConstraints(108, 81, 99, -1));

        this.costCenterField.setEditable(false);
        this.mainPanel.add(this.costCenterField, new AbsoluteConstraints(108, 162, 279, -1));

        this.costCenterLabel.setText("Centro Costo");
        this.mainPanel.add(this.costCenterLabel, new AbsoluteConstraints(18, 162, -1, -1));

        this.costCenterButton.setText("...");
        this.costCenterButton.addActionListener(this);
        this.mainPanel.add(this.costCenterButton, new AbsoluteConstraints(387, 162, -1, -1));

        this.projectLabel.setText("Proyecto");
        this.mainPanel.add(this.projectLabel, new AbsoluteConstraints(18, 189, -1, -1));

        // Enter in Proyecto ends the keyboard chain employee, amount, delivery, cost center,
        // project; it triggers a save through onEnterSave.
        this.projectField.addActionListener(this);
        this.mainPanel.add(this.projectField, new AbsoluteConstraints(108, 189, 378, -1));

        this.deleteButton.setText("Eliminar");
        this.deleteButton.addActionListener(this);
        this.buttonPanel.add(this.deleteButton);

        this.addButton.setText("Agregar");
        this.addButton.addActionListener(this);
        this.buttonPanel.add(this.addButton);

        this.editButton.setText("Modificar");
        this.editButton.addActionListener(this);
        this.buttonPanel.add(this.editButton);

        this.saveButton.setText("Guardar");
        this.saveButton.addActionListener(this);
        this.buttonPanel.add(this.saveButton);

        this.cancelButton.setText("Cancelar");
        this.cancelButton.addActionListener(this);
        this.buttonPanel.add(this.cancelButton);

        this.mainPanel.add(this.buttonPanel, new AbsoluteConstraints(0, 414, 513, 36));

        this.employeeButton.setText("...");
        this.employeeButton.addActionListener(this);
        this.mainPanel.add(this.employeeButton, new AbsoluteConstraints(387, 54, -1, -1));

        this.notesLabel.setText("Observaciones");
        this.mainPanel.add(this.notesLabel, new AbsoluteConstraints(18, 216, -1, -1));

        this.notesArea.setColumns(20);
        this.notesArea.setRows(3);
        this.notesScroll.setViewportView(this.notesArea);

        this.mainPanel.add(this.notesScroll, new AbsoluteConstraints(108, 216, 378, 72));

        this.dateLabel.setText("Fecha");
        this.mainPanel.add(this.dateLabel, new AbsoluteConstraints(18, 27, -1, -1));

        this.amountLabel.setText("Monto");
        this.mainPanel.add(this.amountLabel, new AbsoluteConstraints(18, 108, -1, -1));

        this.dateButton.setText("...");
        this.dateButton.addActionListener(this);
        this.mainPanel.add(this.dateButton, new AbsoluteConstraints(207, 27, -1, -1));

        // Enter in the amount field opens the delivery picker through onAmountEnter.
        this.amountField.addActionListener(this);
        this.mainPanel.add(this.amountField, new AbsoluteConstraints(108, 108, 99, -1));

        this.dateField.setEditable(false);
        this.mainPanel.add(this.dateField, new AbsoluteConstraints(108, 27, 99, -1));

        this.deliveryLabel.setText("Forma Entrega");
        this.mainPanel.add(this.deliveryLabel, new AbsoluteConstraints(18, 135, -1, -1));

        this.deliveryField.setEditable(false);
        this.mainPanel.add(this.deliveryField, new AbsoluteConstraints(108, 135, 144, -1));

        this.deliveryButton.setText("...");
        this.deliveryButton.addActionListener(this);
        this.mainPanel.add(this.deliveryButton, new AbsoluteConstraints(252, 135, -1, -1));

        this.addLineButton.setText("Agregar...");
        this.addLineButton.addActionListener(this);
        this.mainPanel.add(this.addLineButton, new AbsoluteConstraints(405, 378, -1, -1));

        // The table starts with a four-column model of empty rows. fillLines, which open runs
        // after this method, passes linesTable and the three-column model to UtilI.fillTable.
        this.linesTable.setModel(new DefaultTableModel(
                new Object[][]{
                        {null, null, null, null},
                        {null, null, null, null},
                        {null, null, null, null},
                        {null, null, null, null}
                },
                new String[]{
                        "Title 1", "Title 2", "Title 3", "Title 4"
                }
        ));
        // Lets the Delete key remove lines, through keyPressed.
        this.linesTable.addKeyListener(this);
        this.linesScroll.setViewportView(this.linesTable);

        this.mainPanel.add(this.linesScroll, new AbsoluteConstraints(108, 297, 378, 81));

        this.sourcesLabel.setText("Origen Fondos");
        this.mainPanel.add(this.sourcesLabel, new AbsoluteConstraints(18, 297, -1, -1));

        this.getContentPane().add(this.mainPanel, new AbsoluteConstraints(0, 0, 513, 450));

        // pack sizes the dialog to fit the 513 by 450 main panel.
        this.pack();
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Dispatches by event source; a source not listed here is ignored.
        if (evt.getSource() == this.costCenterButton) {
            this.onPickCostCenter(evt);
        } else if (evt.getSource() == this.projectField) {
            this.onEnterSave(evt);
        } else if (evt.getSource() == this.deleteButton) {
            this.onDelete(evt);
        } else if (evt.getSource() == this.addButton) {
            this.onAdd(evt);
        } else if (evt.getSource() == this.editButton) {
            this.onEdit(evt);
        } else if (evt.getSource() == this.saveButton) {
            this.onSave(evt);
        } else if (evt.getSource() == this.cancelButton) {
            this.onCancel(evt);
        } else if (evt.getSource() == this.employeeButton) {
            this.onPickEmployee(evt);
        } else if (evt.getSource() == this.dateButton) {
            this.onPickDate(evt);
        } else if (evt.getSource() == this.amountField) {
            this.onAmountEnter(evt);
        } else if (evt.getSource() == this.deliveryButton) {
            this.onPickDelivery(evt);
        } else if (evt.getSource() == this.addLineButton) {
            this.onAddLine(evt);
        }
    }

    @Override
    public void keyPressed(KeyEvent evt) {
        // Only key presses on the lines table are acted on.
        if (evt.getSource() == this.linesTable) {
            this.onKeyDeleteLine(evt);
        }
    }

    @Override
    public void keyReleased(KeyEvent evt) {
    }

    @Override
    public void keyTyped(KeyEvent evt) {
    }

    @Override
    public void windowActivated(WindowEvent evt) {
    }

    @Override
    public void windowClosed(WindowEvent evt) {
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        // Routes this window's closing to onClose.
        if (evt.getSource() == this) {
            this.onClose(evt);
        }
    }

    @Override
    public void windowDeactivated(WindowEvent evt) {
    }

    @Override
    public void windowDeiconified(WindowEvent evt) {
    }

    @Override
    public void windowIconified(WindowEvent evt) {
    }

    @Override
    public void windowOpened(WindowEvent evt) {
    }

    /**
     * Saves only while Guardar is enabled, that is in modes 3 and 4, so Enter while viewing does
     * nothing.
     */
    private void onEnterSave(ActionEvent evt) {
        if (this.saveButton.isEnabled()) {
            this.save();
        }
    }

    /**
     * The check on deliveryButton limits this to modes 3 and 4.
     */
    private void onAmountEnter(ActionEvent evt) {
        /* al entrar en monto va al campo forma entrega */
        if (this.deliveryButton.isEnabled()) {
            this.onPickDelivery(null);
        }
    }

    private void onPickDate(ActionEvent evt) {
        // The picker starts from the request's current date. A null result leaves both the request
        // and the field unchanged.
        VObtFecha dlg = new VObtFecha(this, true, this.request.date);
        if (dlg.get() == null) {
            return;
        }
        this.request.date = dlg.get();
        this.dateField.setText(this.request.date + "");
    }

    /**
     * Employee.ALL is passed to the selector. The selected employee's id goes into the request,
     * and its name and RUT go into the fields. Focus then moves to the amount, the next step of
     * the keyboard chain.
     */
    private void onPickEmployee(ActionEvent evt) {
        EmployeeSelectDialog dlg = new EmployeeSelectDialog(this, true, Employee.ALL);
        if (dlg.getSelectedEmployee() == null) {
            return;
        }
        Employee employee = dlg.getSelectedEmployee();
        this.request.employeeId = employee.id;
        this.employeeField.setText(employee.name);
        this.rutField.setText(employee.rut);
        this.amountField.requestFocus();
    }

    /**
     * Same pattern as the other pickers: a null result cancels, otherwise the result is cast to
     * CostCenter, its id and name are stored, and focus moves on to Proyecto.
     */
    private void onPickCostCenter(ActionEvent evt) {
        CostCenterDialog2 dlg = new CostCenterDialog2(this, true);
        if (dlg.getResult() == null) {
            return;
        }
        CostCenter costCenter = (CostCenter) dlg.getResult();
        this.request.costCenterId = costCenter.id;
        this.costCenterField.setText(costCenter.name);
        this.projectField.requestFocus();
    }

    /**
     * Starts a new request. loadRequest(-1) clears everything, then a fresh Fecha goes into the
     * request and the field, so save's date check passes unless the date is changed. The mode
     * becomes 3.
     */
    private void onAdd(ActionEvent evt) {
        this.loadRequest(-1);
        this.request.date = new Fecha();
        this.dateField.setText(this.request.date + "");
        this.mode = 3;
        this.updateButtons();
    }

    /**
     * Only changes the mode. The loaded request is edited in place, and onCancel restores it by
     * reloading.
     */
    private void onEdit(ActionEvent evt) {
        this.mode = 4;
        this.updateButtons();
    }

    /**
     * Nothing happens unless the user confirms. If the delete fails, the form and mode stay as
     * they were; on success the form is cleared to mode 1.
     */
    private void onDelete(ActionEvent evt) {
        if (!UtilI.confirm(this, "Está seguro de eliminarla?")) {
            return;
        }
        try {
            AppContext.CatalogService.deleteRequest(AppContext.Session, this.request.id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        this.loadRequest(-1);
        this.mode = 1;
        this.updateButtons();
    }

    /**
     * From mode 4, reloads the saved request by id, dropping changes held in memory such as added
     * or removed lines and picked ids, and returns to mode 2. From any other mode, clears the form
     * to a blank mode 1.
     */
    private void onCancel(ActionEvent evt) {
        if (this.mode == 4) {
            this.loadRequest(this.request.id);
            this.mode = 2;
        } else {
            this.loadRequest(-1);
            this.mode = 1;
        }
        this.updateButtons();
    }

    private void onSave(ActionEvent evt) {
        this.save();
    }

    /**
     * Each check stops at the first failure with a warning and moves focus to the control to fix,
     * in this order: employee, amount, date, delivery form.
     */
    private void save() {
        /*
         * Primero validar
         */
        UtilI.commitEdits(this);
        if (this.request.employeeId == 0) {
            UtilI.showWarning(this, "Debe indicar el empleado");
            this.employeeButton.requestFocus();
            return;
        }
        if (!Validador.esLong(this.amountField.getText(), 1L)) {
            UtilI.showWarning(this, "Debe indicar el monto");
            this.amountField.requestFocus();
            return;
        }
        if (this.request.date == null) {
            UtilI.showWarning(this, "Debe indicar la fecha");
            this.dateButton.requestFocus();
            return;
        }
        if (this.request.deliveryId == 0) {
            UtilI.showWarning(this, "Debe indicar la forma de entrega");
            this.deliveryButton.requestFocus();
            return;
        }
        // The parsed amount goes into the request before the sum check. A save rejected below
        // still leaves request.amount changed, though the next save reads it from the field again.
        this.request.amount = Util.getLong(this.amountField.getText());
        /*
         * las validaciones extras de monto en caso necesario las hacemos despues
         * de tener todos los datos.
         */

        long sumAmounts = this.request.sumAccounts();
        // Compares against the total from request.sumAccounts(). For example, with 100000
        // requested, a total of 120000 blocks the save, 80000 asks for confirmation, and 100000
        // passes without a prompt.
        if (sumAmounts > this.request.amount) {
            UtilI.showWarning(this, "El monto sacado de cuentas es MAYOR al monto solicitado.");
            return;
        } else if (sumAmounts < this.request.amount) {
            if (!UtilI.confirm(this, "El monto sacado de cuentas es MENOR al monto solicitado.\nDesea aún así guardar?")) {
                return;
            }
        }
        // Project and notes are copied from the fields only here, after every check has passed.
        this.request.project = this.projectField.getText();
        this.request.notes = Util.formatear(this.notesArea.getText());

        /* si todo ok guardamos */
        try {
            // In mode 3 the id returned by insertRequest is stored in request.id, so a later edit,
            // delete or cancel reload works on the new record; mode 4 updates instead. On failure
            // the mode is not changed, so the user can try saving again.
            if (this.mode == 3) {
                this.request.id = AppContext.CatalogService.insertRequest(AppContext.Session, this.request);
            } else {
                AppContext.CatalogService.updateRequest(AppContext.Session, this.request);
            }
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // After a successful save the screen returns to view mode 2.
        this.mode = 2;
        this.updateButtons();
    }

    private void onClose(WindowEvent evt) {
        // Hides the dialog, then disposes it.
        this.setVisible(false);
        this.dispose();
    }

    private void onPickDelivery(ActionEvent evt) {
        // A null selection cancels. Otherwise the form's id and name are stored and focus moves to
        // the cost center button.
        DeliveryFormDialog dlg = new DeliveryFormDialog(this, true);
        if (dlg.getSelected() == null) {
            return;
        }
        DeliveryForm form = (DeliveryForm) dlg.getSelected();
        this.request.deliveryId = form.id;
        this.deliveryField.setText(form.name);
        this.costCenterButton.requestFocus();
    }

    /**
     * First picks an account, then asks for an amount with askLong, passing the prompt, a null
     * default and 1L; a null from either step cancels with no change. The new line is appended to
     * request.lines and the table is rebuilt. The line is stored only when save runs.
     */
    private void onAddLine(ActionEvent evt) {
        AccountSelectDialog dlg = new AccountSelectDialog(this, true, BankAccount.ALL);
        if (dlg.getResult() == null) {
            return;
        }
        BankAccount account = (BankAccount) dlg.getResult();
        Long amount = UtilI.askLong(this, "Monto?", null, 1L);
        if (amount == null) {
            return;
        }
        RequestLine line = new RequestLine();
        line.accountId = account.id;
        line.amount = amount;
        this.request.lines.add(line);
        this.fillLines();
        this.updateButtons();
    }

    /**
     * Acts only in modes 3 and 4, only on the Delete key and only when a row is selected. The
     * selected row index is used directly as an index into request.lines, which works because
     * fillLines builds the rows in list order.
     */
    private void onKeyDeleteLine(KeyEvent evt) {
        if (this.mode != 3 && this.mode != 4) {
            return;
        }
        if (evt.getKeyCode() != KeyEvent.VK_DELETE) {
            return;
        }
        int selRow = this.linesTable.getSelectedRow();
        if (selRow == -1) {
            return;
        }
        this.request.lines.remove(selRow);
        this.fillLines();
        this.updateButtons();
    }

    /**
     * Created in buildComponents, which open runs before anything reads them.
     */
    private JButton addButton;
    private JButton addLineButton;
    private JButton cancelButton;
    private JButton costCenterButton;
    private JButton deleteButton;
    private JButton employeeButton;
    private JButton dateButton;
    private JButton deliveryButton;
    private JButton saveButton;
    private JButton editButton;
    private JLabel employeeLabel;
    private JLabel rutLabel;
    private JLabel projectLabel;
    private JLabel costCenterLabel;
    private JLabel notesLabel;
    private JLabel dateLabel;
    private JLabel deliveryLabel;
    private JLabel amountLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JScrollPane notesScroll;
    private JLabel sourcesLabel;
    private JScrollPane linesScroll;
    private JTable linesTable;
    private JTextField costCenterField;
    private JTextField employeeField;
    private JTextField dateField;
    private JTextField deliveryField;
    private JTextField amountField;
    private JTextArea notesArea;
    private JTextField projectField;
    private JTextField rutField;
}
