/*
 * Lets the user reassign the surplus of a client's payment across that client's pending debts and
 * saves the resulting allocations. The constructor checks that the payment's last allocation is
 * the client's surplus document, then loads the debts into the table through rebuildTable.
 * Selecting rows triggers DebtSelectionListener, which calls updateAssignments,
 * updateSelectedTotal and refreshButtons. updateAssignments spreads the amount greedily over the
 * selected rows in table order and writes the result into column 7. The arrow buttons reorder
 * debts and so change which debts get paid first. Saving moves the selection to the top, checks
 * every selected row receives something, then sends current.allocations.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;

import facturacion.app.AppContext;
import facturacion.ent.DebtItem;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Payment;
import facturacion.ent.PaymentAllocation;
import reutil.Fecha;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class PaymentReassignDialog extends javax.swing.JDialog implements ActionListener, MouseListener, WindowListener {

    /**
     * Working payment that holds the amount to reassign and the allocations built by
     * distributeAmount. These allocations are what savePayments sends.
     */
    private Payment current = new Payment();
    private Payment payment;
    /**
     * The payment's last allocation, treated as the surplus. Its amount is the upper bound for the
     * reassigned amount.
     */
    private PaymentAllocation excess;
    /**
     * Debts in display order, so index i matches table row i. The move methods reorder this vector
     * and then rebuild the table from it.
     */
    private Vector<DebtItem> debts = new Vector<DebtItem>();
    /**
     * Replaced on every rebuildTable. Column 6 is the remaining debt, clamped at zero, and column
     * 7 is the amount to pay. distributeAmount, updateAssignments and savePayments depend on that
     * layout.
     */
    private Informe debtTableModel = new Informe();
    /**
     * True while updateAssignments rewrites the table. DebtSelectionListener ignores selection
     * events while it is set, so a refresh cannot start another recalculation.
     */
    boolean updating = false;

    /**
     * Permite reasignar el sobrante de un pago.
     */
    @SuppressWarnings("unchecked")
    public PaymentReassignDialog(javax.swing.JDialog parent, boolean modal, Payment aPayment) {
        super(parent, modal);
        // Components must exist before the checks below, because warnings and errors use this
        // dialog as their parent.
        initComponents();

        // The surplus is taken to be the last allocation. If allocations is empty, lastElement
        // throws before the try block is reached.
        excess = (PaymentAllocation) aPayment.allocations.lastElement();

        // The dialog continues only if the client's surplus debt id matches the document of that
        // last allocation. On a mismatch or a lookup error it is disposed before the listener is
        // attached or the window is shown.
        try {
            //Verificar si el pago que está leyendo, tiene sobrante.
            if (AppContext.CatalogService.getSurplusDebtId(AppContext.Session, aPayment.clientId) != excess.documentId) {
                UtilI.showWarning(this, "El pago referido NO tiene sobrante.");
                dispose();
                return;
            }
        } catch (Exception e) {
            UtilI.showError(this, e);
            dispose();
            return;
        }

        // payment is assigned only after the surplus check passes; loadDebts, savePayments and
        // onChangeAmount all read it.
        payment = aPayment;
        idField.setText(aPayment.id + "");
        dateField.setText(aPayment.date + "");
        excessField.setText(Util.getSValorTotalPantalla(excess.amount, aPayment.currency));
        assignField.setText(Util.getSValorTotalPantalla(excess.amount, aPayment.currency));
        // By default the whole surplus is reassigned. The user can lower it through
        // onChangeAmount.
        current.amount = excess.amount;
        try {
            String name = AppContext.DataAccess.getClientName(AppContext.Session, aPayment.clientId);
            clientField.setText(name);
        } catch (Exception e) {
            UtilI.showError(this, e);
            dispose();
            return;
        }

        // The listener is attached after the checks and before loading. Selection events raised
        // while updateAssignments runs are ignored because the updating flag is set.
        debtTable.getSelectionModel().addListSelectionListener(new DebtSelectionListener(this));
        loadDebts();
        refreshButtons();
        UtilI.showWindow(this);
    }

    final void refreshButtons() {
        // Save needs a nonzero amount and at least one selected row. With amount 0,
        // distributeAmount builds no allocations.
        saveButton.setEnabled((current.amount.compareTo(BigDecimal.ZERO) != 0) && (debtTable.getSelectedRow() != -1));

        int[] rows = UtilI.getSelectedRows(debtTable);
        // Enabled unless the selection is already a block at the top. For rows {0,1}, the last row
        // 1 is not greater than 1, so the button is disabled. For rows {0,2}, 2 is greater than 1,
        // so it is enabled.
        moveTopButton.setEnabled((rows.length != 0) && (rows[rows.length - 1] > (rows.length - 1)));
        moveUpButton.setEnabled((rows.length != 0) && (rows[rows.length - 1] > (rows.length - 1)));
        // Enabled unless the selection is already a block at the bottom. With 5 debts and rows
        // {3,4}, 3 is not less than 5-2, so the button is disabled.
        moveDownButton.setEnabled((rows.length != 0) && (rows[0] < (debts.size() - rows.length)));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        excessField = new javax.swing.JTextField();
        excessLabel = new javax.swing.JLabel();
        dollarLabelExcess = new javax.swing.JLabel();
        assignField = new javax.swing.JTextField();
        assignLabel = new javax.swing.JLabel();
        dollarLabelAssign = new javax.swing.JLabel();
        amountDialogButton = new javax.swing.JButton();
        tableScrollPane = new javax.swing.JScrollPane();
        debtTable = new javax.swing.JTable();
        buttonPanel = new javax.swing.JPanel();
        saveHintLabel = new javax.swing.JLabel();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        clientLabel = new javax.swing.JLabel();
        clientField = new javax.swing.JTextField();
        idLabel = new javax.swing.JLabel();
        idField = new javax.swing.JTextField();
        dateLabel = new javax.swing.JLabel();
        dateField = new javax.swing.JTextField();
        debtLabel = new javax.swing.JLabel();
        selectHintLabel = new javax.swing.JLabel();
        orderHintLabel = new javax.swing.JLabel();
        arrowPanel = new javax.swing.JPanel();
        moveTopButton = new javax.swing.JButton();
        moveUpButton = new javax.swing.JButton();
        moveDownButton = new javax.swing.JButton();
        modifyHintLabel = new javax.swing.JLabel();
        historyButton = new javax.swing.JButton();
        totalDebtLabel = new javax.swing.JLabel();
        totalAssignLabel = new javax.swing.JLabel();
        totalSelectedLabel = new javax.swing.JLabel();
        totalSelectedField = new javax.swing.JTextField();
        totalAssignField = new javax.swing.JTextField();
        totalDebtField = new javax.swing.JTextField();

        // Every button, the table and the window send their events to this dialog. Dispatch
        // happens by source in actionPerformed, mouseClicked and windowClosing.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Reasignación de Sobrante de Pago");
        addWindowListener(this);
        // The absolute layout places each component at the fixed pixel position and size given in
        // its constraints; -1 keeps the preferred size.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        excessField.setEditable(false);
        mainPanel.add(excessField, new org.netbeans.lib.awtextra.AbsoluteConstraints(612, 18, 81, -1));

        excessLabel.setText("Monto Sobrante");
        mainPanel.add(excessLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 18, -1, -1));

        dollarLabelExcess.setText("$");
        mainPanel.add(dollarLabelExcess, new org.netbeans.lib.awtextra.AbsoluteConstraints(603, 18, -1, -1));

        assignField.setEditable(false);
        mainPanel.add(assignField, new org.netbeans.lib.awtextra.AbsoluteConstraints(612, 45, 81, -1));

        assignLabel.setText("Monto a Reasignar");
        mainPanel.add(assignLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 45, -1, -1));

        dollarLabelAssign.setText("$");
        mainPanel.add(dollarLabelAssign, new org.netbeans.lib.awtextra.AbsoluteConstraints(603, 45, -1, -1));

        amountDialogButton.setText("...");
        amountDialogButton.addActionListener(this);
        mainPanel.add(amountDialogButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(693, 45, -1, -1));

        debtTable.setToolTipText("Seleccione y presione las flechitas para cambiar orden.");
        debtTable.addMouseListener(this);
        tableScrollPane.setViewportView(debtTable);

        mainPanel.add(tableScrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 108, 720, 162));

        buttonPanel.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT, 8, 0));

        saveHintLabel.setForeground(new java.awt.Color(0, 0, 255));
        saveHintLabel.setText("y Guardar ->   ");
        buttonPanel.add(saveHintLabel);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 378, 279, 36));

        clientLabel.setText("Cliente");
        mainPanel.add(clientLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 45, -1, -1));

        clientField.setEditable(false);
        mainPanel.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 45, 387, -1));

        idLabel.setText("ID Pago");
        mainPanel.add(idLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        idField.setEditable(false);
        mainPanel.add(idField, new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 18, 63, -1));

        dateLabel.setText("Fecha");
        mainPanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 18, -1, -1));

        dateField.setEditable(false);
        mainPanel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 18, 81, -1));

        debtLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        debtLabel.setText("DEUDA DEL CLIENTE :");
        mainPanel.add(debtLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 90, -1, -1));

        selectHintLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        selectHintLabel.setForeground(new java.awt.Color(0, 0, 255));
        selectHintLabel.setText("2.- SELECCIONE LO QUE SE VA A PAGAR,");
        mainPanel.add(selectHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 279, -1, -1));

        orderHintLabel.setForeground(new java.awt.Color(0, 0, 255));
        orderHintLabel.setText("Si quiere use las flechitas para ordenar.");
        mainPanel.add(orderHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 297, -1, -1));

        arrowPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 5, 1));

        moveTopButton.setText("<-<-");
        moveTopButton.setToolTipText("Seleccione deuda y con esto se moverá al principio");
        moveTopButton.addActionListener(this);
        arrowPanel.add(moveTopButton);

        moveUpButton.setText("<-");
        moveUpButton.setToolTipText("Seleccione deuda y con esto se moverá una fila arriba");
        moveUpButton.addActionListener(this);
        arrowPanel.add(moveUpButton);

        moveDownButton.setText("->");
        moveDownButton.setToolTipText("Seleccione deuda y con esto se moverá una fila abajo");
        moveDownButton.addActionListener(this);
        arrowPanel.add(moveDownButton);

        mainPanel.add(arrowPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 279, 207, 27));

        modifyHintLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        modifyHintLabel.setForeground(new java.awt.Color(0, 0, 255));
        modifyHintLabel.setText("1.- MODIFIQUE MONTO A REASIGNAR SI ES NECESARIO");
        mainPanel.add(modifyHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(333, 81, -1, -1));

        historyButton.setText("ver historial");
        historyButton.addActionListener(this);
        mainPanel.add(historyButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 18, -1, -1));

        totalDebtLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        totalDebtLabel.setText("Total Deuda :   $");
        mainPanel.add(totalDebtLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 279, 135, -1));

        totalAssignLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        totalAssignLabel.setText("Total a Reasignar :   $");
        mainPanel.add(totalAssignLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 306, 135, -1));

        totalSelectedLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        totalSelectedLabel.setText("Total Seleccionado :   $");
        mainPanel.add(totalSelectedLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 333, 135, -1));

        totalSelectedField.setEditable(false);
        totalSelectedField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        mainPanel.add(totalSelectedField, new org.netbeans.lib.awtextra.AbsoluteConstraints(648, 333, 90, -1));

        totalAssignField.setEditable(false);
        totalAssignField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        mainPanel.add(totalAssignField, new org.netbeans.lib.awtextra.AbsoluteConstraints(648, 306, 90, -1));

        totalDebtField.setEditable(false);
        totalDebtField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        mainPanel.add(totalDebtField, new org.netbeans.lib.awtextra.AbsoluteConstraints(648, 279, 90, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 756, 414));

        pack();
    }

    /**
     * Routes each button to its handler by comparing the event source with the component fields.
     */
    public void actionPerformed(ActionEvent evt) {

        if (evt.getSource() == this.cancelButton) {
            onCancel(evt);
        } else if (evt.getSource() == this.saveButton) {
            onSave(evt);
        } else if (evt.getSource() == this.moveTopButton) {
            moveAllToTop(evt);
        } else if (evt.getSource() == this.moveUpButton) {
            moveUp(evt);
        } else if (evt.getSource() == this.moveDownButton) {
            moveDown(evt);
        } else if (evt.getSource() == this.historyButton) {
            showHistory(evt);
        } else if (evt.getSource() == this.amountDialogButton) {
            onChangeAmount(evt);
        }

    }

    /**
     * Only clicks on the debt table are handled; onTableDoubleClick keeps only double clicks.
     */
    public void mouseClicked(MouseEvent evt) {

        if (evt.getSource() == this.debtTable) {
            onTableDoubleClick(evt);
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

    /**
     * Closing the window does the same as Cancel: it hides and disposes the dialog without saving.
     */
    public void windowClosing(WindowEvent evt) {

        if (evt.getSource() == this) {
            onDialogClosing(evt);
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
     * Sums amount minus paid over the selected debts. Unlike column 6 in rebuildTable, a negative
     * difference is not clamped here. An overpaid debt of 100 with 120 paid lowers the total by
     * 20.
     */
    final void updateSelectedTotal() {
        int rows[] = debtTable.getSelectedRows();
        if (rows.length == 0) {
            // An empty selection shows a fixed zero text instead of a formatted figure.
            totalSelectedField.setText("0.-");
            return;
        }
        BigDecimal t = BigDecimal.ZERO;
        for (int row : rows) {
            DebtItem item = debts.get(row);
            t = t.add(item.amount.subtract(item.paid));
        }
        totalSelectedField.setText(Util.getCifraConPuntos(t));
    }

    @SuppressWarnings("unchecked")
    private void onSave(ActionEvent evt) {

        savePayments();

    }

    private void onCancel(ActionEvent evt) {

        setVisible(false);
        dispose();

    }

    @SuppressWarnings("unchecked")
    private void savePayments() {

        // Pending edits are committed before the table is read.
        UtilI.commitEdits(this);

        //Los seleccionados quedan al principio de la tabla.
        moveAllToTop((ActionEvent) null);

        // After moveAllToTop, the selected debts occupy rows 0 to n-1, so the loop below can read
        // the first n rows.
        int rows = debtTable.getSelectedRowCount();

        if (rows == 0) {
            UtilI.showWarning(this, "Debe seleccionar deudas a pagar");
            return;
        }

        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < rows; i++) {
            BigDecimal v = debtTableModel.getBigDecimal(i, 6);
            BigDecimal v2 = debtTableModel.getBigDecimal(i, 7);
            // A selected row with nothing to pay means the amount ran out earlier in the order, or
            // the row has no remaining debt. For example, with 100 spread over 60, 50 and 30, the
            // third row gets 0 and saving stops with a warning.
            if (v2.compareTo(BigDecimal.ZERO) == 0) {
                UtilI.showWarning(this, "Ha seleccionado deudas en exceso, fíjese bien primero.");
                return;
            }
            total = total.add(v);
        }

        try {
            // Sends the allocations computed by the last updateAssignments for this payment. On
            // error the dialog stays open so the user can retry.
            AppContext.CatalogService.reassignSurplus(AppContext.Session, payment.id, current.allocations);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        UtilI.showMessage(this, "Listo.");
        setVisible(false);
        dispose();

    }

    private void onDialogClosing(WindowEvent evt) {

        setVisible(false);
        dispose();

    }

    /**
     * Only a double click with a selected row opens the debt's document. The number and type of
     * the first selected row are used.
     */
    private void onTableDoubleClick(MouseEvent e) {
        if (e.getClickCount() != 2) {
            return;
        }
        int row = debtTable.getSelectedRow();
        if (row == -1) {
            return;
        }
        InvoiceHelper.openRecordDialog(this, false, debts.get(row).number, debts.get(row).docType);
    }

    /**
     * Each selected row, in ascending order, is moved to position i. Moved items only come from
     * lower indices, so the index of the next selected row is unaffected. Example: [A,B,C,D] with
     * rows {1,3} becomes [B,A,C,D] and then [B,D,A,C], keeping the relative order.
     */
    private void moveAllToTop(ActionEvent evt) {
        int[] rows = UtilI.getSelectedRows(debtTable);
        for (int i = 0; i < rows.length; i++) {
            DebtItem item = debts.get(rows[i]);
            debts.remove(rows[i]);
            debts.add(i, item);
        }
        // rebuildTable rebuilds the model, so the selection is restored afterward. Setting the
        // selection fires DebtSelectionListener, which recomputes column 7 for the new order.
        rebuildTable();
        //Mantener selección.
        debtTable.setRowSelectionInterval(0, rows.length - 1);
        refreshButtons();

    }

    private void moveUp(ActionEvent evt) {
        int[] rows = UtilI.getSelectedRows(debtTable);
        // A row stays only when it and every selected row before it already fill the top.
        // Otherwise it moves up one place. Example: [A,B,C,D] with rows {0,2} becomes [A,C,B,D],
        // and the selection becomes rows {0,1}.
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != i) {
                DebtItem item = debts.get(rows[i]);
                debts.remove(rows[i]);
                debts.add(rows[i] - 1, item);
            }
        }
        rebuildTable();
        //Mantener selección.
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] == i) {
                debtTable.addRowSelectionInterval(rows[i], rows[i]);
            } else {
                debtTable.addRowSelectionInterval(rows[i] - 1, rows[i] - 1);
            }
        }
        refreshButtons();

    }

    private void moveDown(ActionEvent evt) {
        int[] rows = UtilI.getSelectedRows(debtTable);
        // Rows are walked from the bottom so a moved row cannot land on a selected row that has
        // not been processed yet. A row stays when it and the selected rows after it already fill
        // the bottom. With 4 debts and rows {1,3}, row 3 stays and row 1 moves to 2, giving
        // [A,C,B,D].
        for (int i = rows.length - 1; i >= 0; i--) {
            if (rows[i] != (debts.size() - ((rows.length - i)))) {
                DebtItem item = debts.get(rows[i]);
                debts.remove(rows[i]);
                debts.add(rows[i] + 1, item);
            }
        }
        rebuildTable();
        //Mantener selección.
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] == (debts.size() - ((rows.length - i)))) {
                debtTable.addRowSelectionInterval(rows[i], rows[i]);
            } else {
                debtTable.addRowSelectionInterval(rows[i] + 1, rows[i] + 1);
            }
        }
        refreshButtons();

    }

    /**
     * Distribución por orden de visualización.
     */
    @SuppressWarnings("unchecked")
    private void distributeAmount() {
        //Aca redistribuir.
        current.allocations.clear();
        // A zero amount leaves no allocations; refreshButtons then keeps Save disabled.
        if (current.amount.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }

        // Greedy fill in table order over the selected rows, using the clamped remaining debt from
        // column 6. Example: 100 over debts of 30, 50 and 40 gives 30, 50 and 20, then returns. If
        // the amount exceeds the selected debt, the excess stays unallocated.
        BigDecimal remaining = current.amount;
        int[] rows = UtilI.getSelectedRows(debtTable);
        for (int i = 0; i < rows.length; i++) {
            int r = rows[i];
            BigDecimal ptr = debtTableModel.getBigDecimal(r, 6);
            // The remaining amount fits within this debt, so this is the last allocation and later
            // selected rows get nothing.
            if (ptr.compareTo(remaining) >= 0) {
                PaymentAllocation pa = new PaymentAllocation();
                pa.amount = remaining;
                pa.documentId = debts.get(r).id;
                current.allocations.add(pa);
                return;
            } else if (ptr.compareTo(BigDecimal.ZERO) != 0) {
                //Usar lo que se pueda.
                PaymentAllocation pa = new PaymentAllocation();
                pa.amount = ptr;
                pa.documentId = debts.get(r).id;
                current.allocations.add(pa);
                remaining = remaining.subtract(ptr);
            }
        }

    }

    /**
     * Actualiza los montos asignados.
     */
    @SuppressWarnings("unchecked")
    final void updateAssignments() {
        // Set before any table change so the selection events raised by the refresh do not start
        // another recalculation.
        updating = true;
        // Shows the requested amount, not the sum actually allocated, which can be smaller.
        totalAssignField.setText(Util.getCifraConPuntos(current.amount));

        //Calculamos distribución y la reflejamos en tabla.
        distributeAmount();

        //Limpiar.
        for (int i = 0; i < debts.size(); i++) {
            debtTableModel.set(i, 7, 0);
        }

        //Poner los seleccionados.
        int[] rows = UtilI.getSelectedRows(debtTable);
        for (int i = 0; i < rows.length; i++) {
            int r = rows[i];

            DebtItem debt = debts.get(r);
            BigDecimal assigned = BigDecimal.ZERO;
            // Adds every allocation whose document id matches this debt.
            for (int j = 0; j < current.allocations.size(); j++) {
                PaymentAllocation alloc = (PaymentAllocation) current.allocations.get(j);
                if (alloc.documentId == debt.id) {
                    assigned = assigned.add(alloc.amount);
                }
            }
            debtTableModel.set(r, 7, assigned);

        }
        UtilI.refreshTable(debtTable, debtTableModel);

        updating = false;
    }

    private void loadDebts() {

        try {
            // Fetches the client's pending debts; the meaning of the two flags is defined by
            // getPendingDebts. On failure the table stays empty and current.clientId is not set.
            debts = AppContext.CatalogService.getPendingDebts(AppContext.Session, payment.clientId, false, true);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        rebuildTable();

        // An existing date on current is kept; otherwise today's date is used.
        Fecha fecha = current.date;
        current.clientId = payment.clientId;
        if (fecha == null) {
            fecha = new Fecha();
        }
        current.date = fecha;
        // refreshAll and the explicit call below repeat updateAssignments. Each call clears and
        // recomputes all allocations, so the repetition gives the same result.
        refreshAll();

        afterLoad();

        updateAssignments();
        refreshButtons();

    }

    private void rebuildTable() {

        //Un DataSource en memorio para guardar la deuda.
        BigDecimal total = BigDecimal.ZERO;
        // A new model is built each time, so column 7 starts at 0 until updateAssignments fills it
        // again for the current selection.
        debtTableModel = new Informe();
        debtTableModel.setTitulosColumnas(new String[]{
                    "Doc.", "Número", "Fecha Emisión", "Fecha Vcto", "Monto", "Pagado", "Deuda", "A pagar"});
        debtTableModel.formatearCifras(new int[]{4, 5, 6, 7});
        for (int i = 0; i < debts.size(); i++) {
            DebtItem debt = debts.get(i);
            Vector v = new Vector();
            BigDecimal pagado = debt.paid;
            BigDecimal deuda = debt.amount.subtract(pagado);
            //Si es negativo.
            if (deuda.compareTo(BigDecimal.ZERO) < 0) {
                deuda = BigDecimal.ZERO;
            }
            total = total.add(deuda);
            v.add(DocumentTypes.getLabel(debt.docType));
            v.add(debt.number);
            v.add(debt.issueDate);
            v.add(debt.dueDate);
            v.add(debt.amount);
            v.add(pagado);
            v.add(deuda);
            // Starts the amount to pay at zero; updateAssignments sets it afterward.
            v.add(0);
            debtTableModel.agregarFila(v);
        }
        totalDebtField.setText(Util.getCifraConPuntos(total));
        // Column widths, one per column and in the same order as the titles.
        int cols[] = {
            12, 12, 12, 12, 13, 13, 13, 13
        };
        UtilI.fillTable(debtTable, cols, debtTableModel);

        updateAssignments();

    }

    private void refreshAll() {

        updateAssignments();

    }

    private void showHistory(ActionEvent evt) {
        // Shows the payment list for the client set by loadDebts, beside this dialog.
        new ListadoPagos(this, false, current.clientId);
    }

    private void onChangeAmount(ActionEvent evt) {
        // The current amount is the suggested value. A null result means the user cancelled, and
        // nothing changes.
        BigDecimal monto = UtilI.askDecimal(this, "Monto a Asignar?",
                current.amount, 0L, false, 6);
        if (monto == null) {
            return;
        }

        //No puede ser superior al sobrante.
        if (monto.compareTo(((PaymentAllocation) payment.allocations.lastElement()).amount) > 0) {
            UtilI.showWarning(this, "El monto a asignar no puede superar el monto sobrante total.");
            return;
        }

        // The new amount is redistributed at once, and the totals and buttons are refreshed to
        // match.
        current.amount = monto;
        assignField.setText(Util.getSValorTotalPantalla(current.amount, payment.currency));
        updateAssignments();
        this.updateSelectedTotal();
        refreshButtons();

    }

    private void afterLoad() {
    }

    /**
     * Components created in initComponents; only the fields, the table and the buttons are changed
     * after construction.
     */
    private javax.swing.JButton amountDialogButton;
    private javax.swing.JPanel arrowPanel;
    private javax.swing.JTextField assignField;
    private javax.swing.JLabel assignLabel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JTextField clientField;
    private javax.swing.JLabel clientLabel;
    private javax.swing.JLabel dateLabel;
    private javax.swing.JTextField dateField;
    private javax.swing.JLabel debtLabel;
    private javax.swing.JTable debtTable;
    private javax.swing.JLabel dollarLabelAssign;
    private javax.swing.JLabel dollarLabelExcess;
    private javax.swing.JTextField excessField;
    private javax.swing.JLabel excessLabel;
    private javax.swing.JButton historyButton;
    private javax.swing.JLabel idLabel;
    private javax.swing.JTextField idField;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JLabel modifyHintLabel;
    private javax.swing.JButton moveDownButton;
    private javax.swing.JButton moveTopButton;
    private javax.swing.JButton moveUpButton;
    private javax.swing.JLabel orderHintLabel;
    private javax.swing.JButton saveButton;
    private javax.swing.JLabel saveHintLabel;
    private javax.swing.JLabel selectHintLabel;
    private javax.swing.JTextField totalAssignField;
    private javax.swing.JLabel totalAssignLabel;
    private javax.swing.JTextField totalDebtField;
    private javax.swing.JLabel totalDebtLabel;
    private javax.swing.JTextField totalSelectedField;
    private javax.swing.JLabel totalSelectedLabel;
    private javax.swing.JScrollPane tableScrollPane;
}
