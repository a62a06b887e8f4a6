/*
 * Lets the user pick an expense type from a table that is loaded by status and narrowed by a name
 * search, and returns the full record through getResult. setup builds the widgets, attaches a
 * selection listener and a listener on the search field's document, loads the data and focuses the
 * search field. reloadData fetches the whole list into expenseData. filterTable copies the
 * matching rows, with their ids kept as an extra column, into filteredData and the table.
 * acceptSelected maps the selected table row back to an id through filteredData and loads that
 * record, while the add-new path takes its result from a nested ExpenseTypeDialog.
 */
package facturacion.cliente;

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

import javax.swing.JDialog;

import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class ExpenseTypeDialog2 extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener {
    public ExpenseTypeDialog2(JDialog owner, boolean modal) {
        super(owner, modal);
        setup();
    }

    private void setup() {
        initComponents();
        // The selection listener calls back updateButtonState. Both listeners work on widgets, so
        // they are attached only after initComponents has created them.
        expenseTable.getSelectionModel().addListSelectionListener(new ExpenseSelectionListener(this));
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
        reloadData();
        updateButtonState();

        // Focus goes to the search field before the window is shown, so typing starts a search
        // straight away.
        searchField.requestFocus();
        UtilI.showWindow(this);
    }

    /**
     * Package-visible for ExpenseSelectionListener. Accept is enabled only while a table row is
     * selected. Add-new is disabled when reutil.Permiso.ok(2003) returns false, and nothing here
     * enables it again; openNewExpense uses that enabled state as its gate.
     */
    final void updateButtonState() {
        acceptButton.setEnabled(expenseTable.getSelectedRow() != -1);
        if (!reutil.Permiso.ok(2003)) {
            addNewButton.setEnabled(false);
        }
    }

    /**
     * Loads the full expense list for the chosen status radio, active by default, then reapplies
     * the current search text. On a loading error the old data and table are left as they were.
     */
    private void reloadData() {
        int status = facturacion.ent.DocumentTypes.STATUS_ACTIVE;
        if (radioInactive.isSelected()) {
            status = facturacion.ent.DocumentTypes.STATUS_INACTIVE;
        } else if (radioBoth.isSelected()) {
            status = facturacion.ent.DocumentTypes.STATUS_BOTH;
        }

        try {
            expenseData = facturacion.app.AppContext.CatalogService.getExpenseTypes(facturacion.app.AppContext.Session, status);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        filterTable();
    }

    /**
     * Rebuilds filteredData from expenseData on each call, so the table shows a subset of the last
     * loaded list in the same order.
     */
    final void filterTable() {
        filteredData = new reutil.Informe();
        String filter = null;
        try {
            filter = searchField.getDocument().getText(0, searchField.getDocument().getLength());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // The filter and each name both pass through Util.formatearMay, so they are compared in
        // the same form.
        filter = Util.formatearMay(filter);

        for (int row = 0; row < expenseData.size(); row++) {
            // String concatenation turns a null cell into the text "null" instead of throwing.
            String nombre = "" + expenseData.get(row, 0);
            String nota = "" + expenseData.get(row, 1);
            boolean match = false;

            String processedName = Util.formatearMay(nombre);
            // A prefix match is tried first; Util.matches is consulted only when the name does not
            // start with the filter.
            if (processedName.startsWith(filter)) {
                match = true;
            } else {
                if (Util.matches(filter, processedName)) {
                    match = true;
                }
            }

            if (match) {
                // Each kept row holds name, note and the id from the loaded row's extra column.
                // The id goes last, at index 2, the position that pasarAExtra names below.
                Vector currentRow = new Vector();
                currentRow.add(nombre);
                currentRow.add(nota);
                currentRow.add(expenseData.getExtra(row, "id"));
                filteredData.agregarFila(currentRow);
            }
        }

        // Name the id column, then set the headers and widths of the shown columns
        filteredData.pasarAExtra(2, "id");
        filteredData.setTitulosColumnas(new String[]{"Nombre", "Obs"});
        int[] widths = {40, 60};
        // The table's row indexes must keep matching filteredData rows, because acceptSelected
        // reads the id at the table's selected row index.
        UtilI.fillTable(expenseTable, widths, filteredData);
    }

    private void initComponents() {
        typeGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        acceptButton = new javax.swing.JButton();
        addNewButton = new javax.swing.JButton();
        listLabel = new javax.swing.JLabel();
        searchField = new javax.swing.JTextField();
        searchLabel = new javax.swing.JLabel();
        tableScroll = new javax.swing.JScrollPane();
        expenseTable = new javax.swing.JTable();
        filterPanel = new javax.swing.JPanel();
        radioActive = new javax.swing.JRadioButton();
        radioInactive = new javax.swing.JRadioButton();
        radioBoth = new javax.swing.JRadioButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Tipo de Gasto");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        mainPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 468, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        mainPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 468, -1, -1));

        addNewButton.setText("Agregar Nuevo");
        addNewButton.addActionListener(this);

        mainPanel.add(addNewButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 468, -1, -1));

        listLabel.setText("o seleccione de la lista :");

        mainPanel.add(listLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        // Key events from the field drive Down-arrow navigation into the table and F2 for a new
        // entry.
        searchField.addKeyListener(this);

        mainPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 110, -1));

        searchLabel.setText("Busque por parte del nombre :");

        mainPanel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        // Starts with an empty placeholder model; filterTable fills the table during setup.
        expenseTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{
                    },
                new String[]{
                    "RUT", "Raz\u00f3n Social"
                }
        ));
        expenseTable.addKeyListener(this);
        expenseTable.addMouseListener(this);

        tableScroll.setViewportView(expenseTable);

        mainPanel.add(tableScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, 558, 360));

        filterPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        // Activos is selected before its item listener is added, so no reload fires while the
        // other radios and the table are still being created.
        typeGroup.add(radioActive);
        radioActive.setSelected(true);
        radioActive.setText("Activos");
        radioActive.addItemListener(this);

        filterPanel.add(radioActive);

        typeGroup.add(radioInactive);
        radioInactive.setText("Inactivos");
        radioInactive.addItemListener(this);

        filterPanel.add(radioInactive);

        typeGroup.add(radioBoth);
        radioBoth.setText("Ambos");
        radioBoth.addItemListener(this);

        filterPanel.add(radioBoth);

        mainPanel.add(filterPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 432, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 594, 504));

        pack();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == cancelButton) {
            onCancel(e);
        } else if (e.getSource() == acceptButton) {
            onAccept(e);
        } else if (e.getSource() == addNewButton) {
            onAddNew(e);
        }
    }

    /**
     * A radio switch fires deselect and select events; only the handler of the newly selected
     * button reloads, so each switch runs one catalog query.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == radioActive) {
            onActiveFilterChanged(e);
        } else if (e.getSource() == radioInactive) {
            onInactiveFilterChanged(e);
        } else if (e.getSource() == radioBoth) {
            onBothFilterChanged(e);
        }
    }

    /**
     * The same handler serves both widgets, so the source picks between search-field navigation
     * and table confirmation.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getSource() == searchField) {
            onSearchKey(e);
        } else if (e.getSource() == expenseTable) {
           onTableEnter(e);
        }
    }


    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == expenseTable) {
            onTableDoubleClick(e);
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
     * Confirms only on exactly two clicks, and only when a row is selected.
     */
    private void onTableDoubleClick(MouseEvent evt) {
        if (evt.getClickCount() == 2 && expenseTable.getSelectedRow() != -1) {
            acceptSelected();
        }
    }

    private void onTableEnter(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER && expenseTable.getSelectedRow() != -1) {
            acceptSelected();
        }
    }

    /**
     * Reloads, refreshes the buttons and returns focus to the search field, so the user can keep
     * typing after changing the status.
     */
    private void onBothFilterChanged(ItemEvent evt) {
        if (radioBoth.isSelected()) {
            reloadData();
            updateButtonState();
            searchField.requestFocus();
        }
    }

    private void onInactiveFilterChanged(ItemEvent evt) {
        if (radioInactive.isSelected()) {
            reloadData();
            updateButtonState();
            searchField.requestFocus();
        }
    }

    private void onActiveFilterChanged(ItemEvent evt) {
        if (radioActive.isSelected()) {
            reloadData();
            updateButtonState();
            searchField.requestFocus();
        }
    }

    /**
     * Down arrow moves navigation from the search field into the table. With no selection it
     * selects row 0 if there are any rows; otherwise it moves one row down and stops at the last
     * row. For example, with 5 rows and row 4 selected, the selection stays on row 4. In every
     * Down case focus moves to the table. The null check skips this before the first successful
     * load.
     */
    private void onSearchKey(KeyEvent evt) {
        if (filteredData != null && evt.getKeyCode() == KeyEvent.VK_DOWN) {
            int lastSelectedIndex = expenseTable.getSelectedRow();
            if (lastSelectedIndex == -1) {
                if (filteredData.size() > 0) {
                    expenseTable.setRowSelectionInterval(0, 0);
                }
            } else {
                if (lastSelectedIndex < filteredData.size() - 1) {
                    expenseTable.setRowSelectionInterval(lastSelectedIndex + 1, lastSelectedIndex + 1);

                }
            }
            expenseTable.requestFocus();
        } else if (evt.getKeyCode() == KeyEvent.VK_F2) {
            openNewExpense();
        }
    }

    private void onAddNew(ActionEvent evt) {
        openNewExpense();
    }

    /**
     * Shared by the button and F2. The enabled check makes F2 obey the same permission gate as the
     * button. A non-null result from the nested ExpenseTypeDialog becomes this dialog's result and
     * closes it.
     */
    private void openNewExpense() {
        if(!addNewButton.isEnabled())
            return;

        ExpenseTypeDialog dlg = new ExpenseTypeDialog(this, true, -1, true);
        if(dlg.getResult() == null) {
            return;
        }

        result = dlg.getResult();
        setVisible(false);
        dispose();
    }

    private void onAccept(ActionEvent evt) {
        acceptSelected();
    }

    private void onCancel(ActionEvent evt) {
        setVisible(false);
        dispose();
    }


    /**
     * Double click and Enter check for a selected row before calling this; the accept button
     * relies on updateButtonState having disabled it when none is selected. The row index looks up
     * the id kept in filteredData, and the unboxing cast needs that id to be a non-null Integer.
     * Only a successful load closes the dialog; after an error the message is shown and the dialog
     * stays open.
     */
    private void acceptSelected() {
        int selectedRow = expenseTable.getSelectedRow();
        int id = (Integer) filteredData.getExtra(selectedRow, "id");

        try {
            result = facturacion.app.AppContext.CatalogService.getExpenseType(facturacion.app.AppContext.Session, id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        setVisible(false);
        dispose();
    }

    /**
     * Null unless the accept path or the add-new path has assigned it; callers read it after the
     * dialog closes.
     */
    public Object getResult() {
        return result;
    }

    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    private javax.swing.JButton acceptButton;
    private javax.swing.JButton addNewButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JTable expenseTable;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JLabel listLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JRadioButton radioActive;
    private javax.swing.JRadioButton radioBoth;
    private javax.swing.JRadioButton radioInactive;
    private javax.swing.JTextField searchField;
    private javax.swing.JLabel searchLabel;
    private javax.swing.JScrollPane tableScroll;
    private javax.swing.ButtonGroup typeGroup;

    private Object result;
    /**
     * Full list from the last successful load, stays null until then. filteredData, also null
     * until the first filterTable run, holds the rows currently shown, with their ids in the extra
     * column.
     */
    private Informe expenseData = null;

    private Informe filteredData = null;
}
