/*
 * Lets the user split a fixed total among the active branches, keeping the per-branch amounts in a
 * working list of BranchAllocation entries. The constructor stores the copy() result of each
 * initial allocation, loads the branches, fills the table and shows the window. Assign, remove,
 * split, double-click and Enter all change amounts through setAmount, then call refreshTable and
 * updateButtons so the table and the buttons follow the list. Accepting succeeds only when the
 * amounts add up exactly to the total, and getAssignments returns the list only after that,
 * otherwise null. Mode 2 blocks editing and disables Cancel.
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
import java.math.BigDecimal;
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
import facturacion.ent.BranchAllocation;
import facturacion.ent.DocumentTypes;
import reutil.Sucursal;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class BranchAmountDialog extends JDialog implements ActionListener, KeyListener, MouseListener, WindowListener {

    /**
     * Branches in table row order: row indexes taken from branchTable are used directly as indexes
     * into this vector.
     */
    private Vector branches;
    /**
     * Working allocations with at most one entry per branch id; setAmount drops an entry whose
     * amount becomes zero, so a branch without an entry shows 0.
     */
    private Vector assignments = new Vector();
    /**
     * Set only by acceptSelection after the sum check passes; getAssignments returns null while it
     * is false, so a cancelled or closed dialog yields null.
     */
    private boolean accepted = false;
    private BigDecimal totalAmount = BigDecimal.ZERO;
    /**
     * Value 2 disables assigning, removing, splitting and Cancel, and makes editAmount a no-op;
     * any other value, including the default 3, leaves them enabled.
     */
    private int mode = 3;

    public BranchAmountDialog(JDialog parent, boolean modal, BigDecimal totalAmount, Vector initialAssignments, int mode) {
        super(parent, modal);
        initComponents();
        // Registered once the table exists so button states follow every completed selection
        // change from here on.
        branchTable.getSelectionModel().addListSelectionListener(new BranchTableSelectionListener(this));
        this.mode = mode;
        this.totalAmount = totalAmount;
        assignments = new Vector();
        for (int i = 0; i < initialAssignments.size(); i++) {
            assignments.add(((BranchAllocation) initialAssignments.get(i)).copy());
        }
        totalField.setText(Util.getCifraConPuntos(totalAmount));
        // If the branches cannot be loaded, the error is shown and the dialog is disposed before
        // the table is filled; accepted stays false, so getAssignments returns null.
        try {
            branches = AppContext.CatalogService.getBranches(AppContext.Session, DocumentTypes.ACTIVE);
        } catch (Exception e) {
            UtilI.showError(this, e);
            dispose();
            return;
        }
        refreshTable();
        updateButtons();
        UtilI.showWindow(this);
    }

    /**
     * Split needs at least two selected rows. Accept is enabled as soon as any allocation exists,
     * even when the amounts do not match the total, because acceptSelection checks the sum itself.
     */
    final void updateButtons() {
        int[] rows = branchTable.getSelectedRows();
        assignButton.setEnabled(mode != 2 && rows.length != 0);
        removeButton.setEnabled(mode != 2 && rows.length != 0);
        splitButton.setEnabled(mode != 2 && rows.length > 1);
        acceptButton.setEnabled(assignments.size() > 0);
        cancelButton.setEnabled(mode != 2);
    }

    /**
     * Finds the allocation for the branch at this table row by a linear search on branch id;
     * returns null when that branch has no nonzero amount.
     */
    private BranchAllocation findAssignmentForRow(int index) {
        int branchId = ((Sucursal) branches.get(index)).id;
        for (int i = 0; i < assignments.size(); i++) {
            BranchAllocation allocation = (BranchAllocation) assignments.get(i);
            if (allocation.branchId == branchId) {
                return allocation;
            }
        }
        return null;
    }

    /**
     * Rebuilds the whole table from branches and assignments on each call, so every edit path
     * calls it after changing amounts; the amount column shows the allocation amount or the
     * integer 0.
     */
    private void refreshTable() {
        String[] columns = {"Tipo", "Nombre", "Monto"};
        Informe data = new Informe(columns);
        for (int i = 0; i < branches.size(); i++) {
            Sucursal branch = (Sucursal) branches.get(i);
            Vector row = new Vector();
            // Branch id 1 is labelled as the head office and every other id as a branch.
            if (branch.id == 1) {
                row.add("CASA MATRIZ");
            } else {
                row.add("SUCURSAL");
            }
            row.add(branch.nombre);
            BranchAllocation allocation = findAssignmentForRow(i);
            if (allocation != null) {
                row.add(allocation.amount);
            } else {
                row.add(0);
            }
            data.agregarFila(row);
        }
        int[] widths = new int[] {30, 40, 30};
        UtilI.fillTable(branchTable, widths, data);
        // Focus moves to Accept after each rebuild, so Enter after an edit does not reach the
        // table's key handler.
        acceptButton.requestFocus();
    }

    private void initComponents() {
        mainPanel = new JPanel();
        tableScrollPane = new JScrollPane();
        branchTable = new JTable();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();
        amountButtonPanel = new JPanel();
        selectionLabel = new JLabel();
        assignButton = new JButton();
        removeButton = new JButton();
        splitButton = new JButton();
        instructionLabel = new JLabel();
        hintLabel = new JLabel();
        totalLabel = new JLabel();
        currencyLabel = new JLabel();
        totalField = new JTextField();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Montos por Sucursal");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());
        mainPanel.setLayout(new AbsoluteLayout());
        // Empty placeholder model; refreshTable replaces the contents through UtilI.fillTable.
        branchTable.setModel(new DefaultTableModel(
            new Object[][] {

            },
            new String [] {

            }
        ));
        branchTable.addKeyListener(this);
        branchTable.addMouseListener(this);
        tableScrollPane.setViewportView(branchTable);
        mainPanel.add(tableScrollPane, new AbsoluteConstraints(20, 65, 468, 216));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        mainPanel.add(buttonPanel, new AbsoluteConstraints(225, 342, 270, 36));
        amountButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
        selectionLabel.setText("A sucursal(es) seleccionada(s):");
        amountButtonPanel.add(selectionLabel);
        assignButton.setText("Asignar $...");
        assignButton.addActionListener(this);
        amountButtonPanel.add(assignButton);
        removeButton.setText("Quitar $");
        removeButton.addActionListener(this);
        amountButtonPanel.add(removeButton);
        splitButton.setText("Repartir el $");
        splitButton.addActionListener(this);
        amountButtonPanel.add(splitButton);
        mainPanel.add(amountButtonPanel, new AbsoluteConstraints(18, 288, 477, 36));
        instructionLabel.setText("Indique cuanto monto por Sucursal.");
        mainPanel.add(instructionLabel, new AbsoluteConstraints(18, 18, -1, -1));
        hintLabel.setText("Puede hacer doble click para modificar monto.");
        mainPanel.add(hintLabel, new AbsoluteConstraints(18, 36, -1, -1));
        totalLabel.setText("Monto a Repartir");
        mainPanel.add(totalLabel, new AbsoluteConstraints(306, 36, -1, -1));
        currencyLabel.setText("$");
        mainPanel.add(currencyLabel, new AbsoluteConstraints(405, 36, -1, -1));
        totalField.setEditable(false);
        totalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        mainPanel.add(totalField, new AbsoluteConstraints(414, 36, 72, -1));
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 504, 378));
        pack();
    }

    /**
     * Sends each button press to its handler by comparing the event source with the button fields.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == acceptButton) {
            acceptSelection(e);
        } else if (e.getSource() == cancelButton) {
            cancel(e);
        } else if (e.getSource() == assignButton) {
            assignAmount(e);
        } else if (e.getSource() == removeButton) {
            removeAmount(e);
        } else if (e.getSource() == splitButton) {
            splitAmount(e);
        }
    }

    public void keyPressed(KeyEvent e) {
        if (e.getSource() == branchTable) {
            handleEnterKey(e);
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == branchTable) {
            handleDoubleClick(e);
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
        if (e.getSource() == this) {
            closeDialog(e);
        }
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    /**
     * Enter on the table opens the amount prompt for the current selection; other keys are
     * ignored.
     */
    private void handleEnterKey(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_ENTER) {
            return;
        }
        if (branchTable.getSelectedRow() != -1) {
            editAmount();
            return;
        }
    }

    private void handleDoubleClick(MouseEvent e) {
        if (e.getClickCount() != 2) {
            return;
        }
        if (branchTable.getSelectedRow() != -1) {
            editAmount();
            return;
        }
    }

    /**
     * Sums every allocation and compares the result with compareTo, so scale does not matter (1000
     * equals 1000.00). For example, with a total of 1000 and allocations of 600 and 300, the
     * message reports 900 instead of 1000 and the dialog stays open.
     */
    private void acceptSelection(ActionEvent event) {
        if (assignments.size() == 0) {
            UtilI.showMessage(this, "Debe indicar los montos correspondientes a cada sucursal.");
            return;
        }
        BigDecimal total = BigDecimal.ZERO;
        for (BranchAllocation allocation : (Vector<BranchAllocation>) assignments) {
            total = total.add(allocation.amount);
        }
        if (totalAmount.compareTo(total) != 0) {
            UtilI.showMessage(this, "El monto indicado suma " + total + " en vez de " + totalAmount);
            return;
        }
        accepted = true;
        setVisible(false);
        dispose();
    }

    /**
     * Closes without setting accepted, so the caller gets null from getAssignments.
     */
    private void cancel(ActionEvent event) {
        setVisible(false);
        dispose();
    }

    /**
     * Returns the live working vector itself once accepted, not a new one.
     */
    public Vector getAssignments() {
        if (accepted) {
            return assignments;
        } else {
            return null;
        }
    }

    private javax.swing.JButton acceptButton;
    private javax.swing.JButton assignButton;
    private javax.swing.JPanel amountButtonPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JTable branchTable;
    private javax.swing.JLabel currencyLabel;
    private javax.swing.JLabel hintLabel;
    private javax.swing.JLabel instructionLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JButton removeButton;
    private javax.swing.JLabel selectionLabel;
    private javax.swing.JButton splitButton;
    private javax.swing.JScrollPane tableScrollPane;
    private javax.swing.JTextField totalField;
    private javax.swing.JLabel totalLabel;

    /**
     * Closing the window behaves like Cancel: accepted stays false.
     */
    private void closeDialog(WindowEvent event) {
        setVisible(false);
        dispose();
    }

    private void assignAmount(ActionEvent event) {
        editAmount();
    }

    /**
     * With exactly one selected row, the prompt is prefilled with that branch's amount; with
     * several rows it starts empty. A null answer leaves everything unchanged, and any other
     * answer is written to every selected row.
     */
    private void editAmount() {
        if (mode == 2) {
            return;
        }
        int[] rows = branchTable.getSelectedRows();
        BigDecimal current = null;
        BranchAllocation allocation = null;
        if (rows.length == 1) {
            allocation = findAssignmentForRow(rows[0]);
        }
        if (allocation != null) {
            current = allocation.amount;
        }
        BigDecimal newAmount = UtilI.askDecimal(
                this,
                "Monto?",
                current,
                0L,
                false,
                Util.AMOUNT_FORMAT);
        if (newAmount == null) {
            return;
        }
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            setAmount(((Sucursal) branches.get(row)).id, newAmount);
        }
        // With exactly two branches, the other one receives the remainder
        if (branches.size() == 2) {
            // Only a single-row edit fills the other branch. With a total of 1000, entering 700 on
            // row 0 gives row 1 300. Entering 1200 gives max(-200, 0) = 0, which removes row 1's
            // allocation.
            if (rows.length == 1) {
                int selectedIndex = rows[0];
                // With two rows, 1 - index maps 0 to 1 and 1 to 0.
                int otherIndex = 1 - selectedIndex;
                setAmount(((Sucursal) branches.get(otherIndex)).id, totalAmount.subtract(newAmount).max(BigDecimal.ZERO));
            }
        }
        refreshTable();
        updateButtons();
    }

    /**
     * Setting zero through setAmount removes the allocations of the selected branches, so they
     * show 0 after the refresh.
     */
    private void removeAmount(ActionEvent event) {
        int[] rows = branchTable.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            setAmount(((Sucursal) branches.get(row)).id, BigDecimal.ZERO);
        }
        refreshTable();
        updateButtons();
    }

    /**
     * First clears every branch, so unselected branches lose their amounts, then gives the total
     * to the selected rows only.
     */
    private void splitAmount(ActionEvent event) {
        for (int i = 0; i < branches.size(); i++) {
            setAmount(((Sucursal) branches.get(i)).id, BigDecimal.ZERO);
        }
        int[] rows = branchTable.getSelectedRows();
        // The per-row share is rounded to 0 decimals with HALF_DOWN. A total of 1000 over 3 rows
        // gives 333, and the first row gets 1000 - 333*2 = 334. A total of 10 over 4 rows gives
        // 2.5, rounded down to 2, and the first row gets 10 - 2*3 = 4. Either way the amounts add
        // up to the total.
        BigDecimal rowValue = totalAmount.divide(new BigDecimal(rows.length), 0, BigDecimal.ROUND_HALF_DOWN);
        // The first selected row absorbs the rounding difference
        BigDecimal firstValue = totalAmount.subtract(rowValue.multiply(new BigDecimal(rows.length - 1)));
        for (int i = 0; i < rows.length; i++) {
            int branchId = ((Sucursal) branches.get(rows[i])).id;
            BigDecimal value = firstValue;
            if (i > 0) {
                value = rowValue;
            }
            setAmount(branchId, value);
        }
        refreshTable();
        updateButtons();
    }

    /**
     * Updates the branch's existing entry, or removes it when the value is zero (compared with
     * compareTo, so 0.00 also counts). A new entry is added only for a nonzero value, which keeps
     * at most one entry per branch id and no zero entries.
     */
    private void setAmount(int branchId, BigDecimal value) {
        for (int i = 0; i < assignments.size(); i++) {
            BranchAllocation allocation = (BranchAllocation) assignments.get(i);
            if (allocation.branchId == branchId) {
                if (value.compareTo(BigDecimal.ZERO) == 0) {
                    assignments.remove(i);
                } else {
                    allocation.amount = value;
                }
                return;
            }
        }
        if (value.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }
        BranchAllocation allocation = new BranchAllocation();
        allocation.branchId = branchId;
        allocation.amount = value;
        assignments.add(allocation);
    }
}
