/*
 * Modal picker for quote categories. It fetches categories from AppContext.DataAccess, filtered by
 * the active, inactive or both radio buttons, and lists those whose upper-cased name contains the
 * search text. Changing a radio button refetches through loadCategories, which ends in fillTable.
 * The search field, Down arrow, Enter and double-click take the user from typing to a table row.
 * Accepting maps the selected row back to a Category2 by its hidden id (resolveSelected), then
 * reloads it by id in finish before closing. The Agregar button instead takes the result of a
 * QuoteCategoryDialog, and the accept button is enabled only while a row is selected, kept in step
 * by CategorySelectionListener.
 */
package facturacion.cliente;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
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

import facturacion.app.AppContext;
import facturacion.ent.Category2;
import facturacion.ent.DocumentTypes;

/**
 * The dialog is its own listener for buttons, radio buttons, keys, mouse and window events, and
 * each handler dispatches on evt.getSource() to a private method.
 */
public class CategorySearchDialog extends javax.swing.JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener {

    /**
     * Null until a category is accepted or added; then it holds the Category2 reloaded by finish,
     * or the object returned by QuoteCategoryDialog.getResult.
     */
    private Object selected;
    /**
     * Categories from the last successful fetch. fillTable filters this list and resolveSelected
     * searches it by id, so every element must be a Category2.
     */
    private Vector category = new Vector();
    /**
     * Rebuilt on each fillTable call; its hidden "Id" data maps a visible table row back to an
     * entry of category.
     */
    private reutil.Informe tableModel = null;

    /**
     * Creates new form CategorySearchDialog
     */
    public CategorySearchDialog(JDialog parent, boolean modal) {
        super(parent, modal);
        init();
    }

    /**
     * Components must exist before listeners are attached and before loadCategories fills the
     * table. The accept button state is computed only after the first fill, and showWindow is
     * called last, once the list is ready.
     */
    private void init() {
        initComponents();
        table.getSelectionModel().addListSelectionListener(new CategorySelectionListener(this));
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
        loadCategories();
        updateAcceptEnabled();
        searchField.requestFocus();
        reutil.UtilI.showWindow(this);
    }

    /**
     * Package-visible so CategorySelectionListener can call it after each settled selection
     * change; a selected row of -1 means nothing is selected, so accept is disabled.
     */
    final void updateAcceptEnabled() {
        acceptButton.setEnabled(table.getSelectedRow() != -1);
    }

    /**
     * Maps the radio buttons to a status, ACTIVE by default, INACTIVE or ALL, and refetches. On
     * failure the error is shown and both the previous list and the table stay as they were.
     */
    private void loadCategories() {
        int status = DocumentTypes.ACTIVE;
        if (inactiveRadio.isSelected()) {
            status = DocumentTypes.INACTIVE;
        } else if (bothRadio.isSelected()) {
            status = DocumentTypes.ALL;
        }
        try {
            category = AppContext.DataAccess.getQuoteCategories(AppContext.Session, status);
        } catch (Exception e) {
            reutil.UtilI.showError(this, e);
            return;
        }
        fillTable();
    }

    /**
     * Builds a fresh one-column model from category, keeping only entries whose upper-cased name
     * contains the search text after reutil.Util.formatearMay. An empty search text keeps every
     * entry, because indexOf("") returns 0. Each row carries the id first and the name second.
     */
    final void fillTable() {
        String[] header = {"Categorías"};
        tableModel = new reutil.Informe(header);
        String text = "";
        // If reading the whole document fails, the error is shown and the table keeps its previous
        // model.
        try {
            text = searchField.getDocument().getText(0, searchField.getDocument().getLength());
        } catch (Exception e) {
            reutil.UtilI.showError(this, e);
            return;
        }
        text = reutil.Util.formatearMay(text);
        Category2 currentCategory;
        for (int k = 0; k < category.size(); k++) {
            currentCategory = (Category2) category.get(k);
            boolean visible = false;
            if (currentCategory.name.toUpperCase().indexOf(text) != -1) {
                visible = true;
            }
            if (visible) {
                Vector row = new Vector();
                row.add(currentCategory.id);
                row.add(currentCategory.name);
                tableModel.agregarFila(row);
            }
        }
        // Moves the id values out of the visible columns into extra data keyed "Id". The single
        // header column then shows the name, while resolveSelected can read the id back with
        // getExtra.
        tableModel.pasarAExtra(0, "Id");
        int[] ancho = {100};
        // One width entry, because only the name column stays visible.
        reutil.UtilI.fillTable(table, ancho, tableModel);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        filterGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        acceptButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        listLabel = new javax.swing.JLabel();
        searchField = new javax.swing.JTextField();
        searchLabel = new javax.swing.JLabel();
        filterPanel = new javax.swing.JPanel();
        radioPanel = new javax.swing.JPanel();
        activeRadio = new javax.swing.JRadioButton();
        inactiveRadio = new javax.swing.JRadioButton();
        bothRadio = new javax.swing.JRadioButton();
        scrollPane = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Categoría");
        addWindowListener(this);

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        mainPanel.add(cancelButton,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 468, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        mainPanel.add(acceptButton,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 468, -1, -1));

        addButton.setText("Agregar");
        addButton.addActionListener(this);

        mainPanel.add(addButton,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 468, -1, -1));

        listLabel.setText("o seleccione de la lista :");
        mainPanel.add(listLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        searchField.addKeyListener(this);

        mainPanel.add(searchField,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 110, -1));

        searchLabel.setText("Busque por parte del nombre :");
        mainPanel.add(searchLabel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        filterPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT,
                5, 1));

        radioPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER,
                5, 1));

        filterGroup.add(activeRadio);
        activeRadio.setSelected(true);
        activeRadio.setText("Activos");
        activeRadio.addItemListener(this);

        radioPanel.add(activeRadio);

        filterGroup.add(inactiveRadio);
        inactiveRadio.setText("Inactivos");
        inactiveRadio.addItemListener(this);

        radioPanel.add(inactiveRadio);

        filterGroup.add(bothRadio);
        bothRadio.setText("Ambos");
        bothRadio.addItemListener(this);

        radioPanel.add(bothRadio);

        filterPanel.add(radioPanel);

        mainPanel.add(filterPanel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 432, 270, -1));

        table.setModel(new javax.swing.table.DefaultTableModel(new Object[][]{
                },
                new String[]{
                    "Código", "Descripción", "Stock"
                }));
        table.addKeyListener(this);
        table.addMouseListener(this);

        scrollPane.setViewportView(table);

        mainPanel.add(scrollPane,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, 324, 351));

        getContentPane().add(mainPanel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 360, 504));

        pack();
    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {
        if (evt.getSource() == cancelButton) {
            cancel(evt);
        } else if (evt.getSource() == acceptButton) {
            acceptSelection(evt);
        } else if (evt.getSource() == addButton) {
            openAddDialog(evt);
        }
    }

    /**
     * ItemEvents fire both for the radio button losing selection and for the one gaining it. Each
     * handler checks isSelected, so only one reload happens per switch.
     */
    public void itemStateChanged(java.awt.event.ItemEvent evt) {
        if (evt.getSource() == activeRadio) {
            onActiveSelected(evt);
        } else if (evt.getSource() == inactiveRadio) {
            onInactiveSelected(evt);
        } else if (evt.getSource() == bothRadio) {
            onBothSelected(evt);
        }
    }

    /**
     * Keys in the search field go to Down-arrow handling, and keys in the table go to Enter
     * handling.
     */
    public void keyPressed(java.awt.event.KeyEvent evt) {
        if (evt.getSource() == searchField) {
            onArrowDown(evt);
        } else if (evt.getSource() == table) {
            onEnterPressed(evt);
        }
    }

    public void keyReleased(java.awt.event.KeyEvent evt) {
    }

    public void keyTyped(java.awt.event.KeyEvent evt) {
    }

    public void mouseClicked(java.awt.event.MouseEvent evt) {
        if (evt.getSource() == table) {
            onRowDoubleClick(evt);
        }
    }

    public void mouseEntered(java.awt.event.MouseEvent evt) {
    }

    public void mouseExited(java.awt.event.MouseEvent evt) {
    }

    public void mousePressed(java.awt.event.MouseEvent evt) {
    }

    public void mouseReleased(java.awt.event.MouseEvent evt) {
    }

    public void windowActivated(java.awt.event.WindowEvent evt) {
    }

    public void windowClosed(java.awt.event.WindowEvent evt) {
    }

    public void windowClosing(java.awt.event.WindowEvent evt) {
        if (evt.getSource() == this) {
            closeDialog(evt);
        }
    }

    public void windowDeactivated(java.awt.event.WindowEvent evt) {
    }

    public void windowDeiconified(java.awt.event.WindowEvent evt) {
    }

    public void windowIconified(java.awt.event.WindowEvent evt) {
    }

    public void windowOpened(java.awt.event.WindowEvent evt) {
    }

    /**
     * Only a double click with a row selected accepts; single clicks just move the selection.
     */
    private void onRowDoubleClick(java.awt.event.MouseEvent evt) {
        if (evt.getClickCount() != 2) {
            return;
        }
        if (table.getSelectedRow() == -1) {
            return;
        }
        resolveSelected();
        finish();
    }

    /**
     * Reads the hidden id of the selected row and takes the first entry in category with that id.
     * If no entry matches, selected keeps its previous value. Double-click and Enter check for a
     * selected row before calling this, and the accept button is disabled without one.
     */
    private void resolveSelected() {
        int row = table.getSelectedRow();
        int id = ((Integer) tableModel.getExtra(row, "Id")).intValue();
        Category2 currentCategory;
        for (int k = 0; k < category.size(); k++) {
            currentCategory = (Category2) category.get(k);
            if (currentCategory.id == id) {
                selected = currentCategory;
                break;
            }
        }
    }

    /**
     * Enter with a row selected accepts it the same way as a double click. Other keys are left to
     * the table's normal handling.
     */
    private void onEnterPressed(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER && table.getSelectedRow() != -1) {
            resolveSelected();
            finish();
            return;
        }
    }

    private void onBothSelected(java.awt.event.ItemEvent evt) {
        if (bothRadio.isSelected()) {
            loadCategories();
            updateAcceptEnabled();
            searchField.requestFocus();
        }
    }

    private void onInactiveSelected(java.awt.event.ItemEvent evt) {
        if (inactiveRadio.isSelected()) {
            loadCategories();
            updateAcceptEnabled();
            searchField.requestFocus();
        }
    }

    private void onActiveSelected(java.awt.event.ItemEvent evt) {
        if (activeRadio.isSelected()) {
            loadCategories();
            updateAcceptEnabled();
            searchField.requestFocus();
        }
    }

    /**
     * Down arrow in the search field moves into the list. With no selection it selects row 0 if
     * there is one, otherwise it selects the next row and stops at the last one; with 3 rows and
     * row 2 selected, the selection stays on row 2. Focus then moves to the table, so Enter is
     * handled by onEnterPressed.
     */
    private void onArrowDown(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_DOWN) {
            int row = table.getSelectedRow();
            if (row == -1) {
                if (tableModel.size() > 0) {
                    table.setRowSelectionInterval(0, 0);
                }
            } else if (row < tableModel.size() - 1) {
                table.setRowSelectionInterval(row + 1, row + 1);
            }
            table.requestFocus();
        }
    }

    /**
     * If reloading the chosen category fails, the error is shown and the dialog stays open, so the
     * user can retry or cancel.
     */
    private void finish() {
        // reload the chosen category by its id
        try {
            selected = AppContext.DataAccess.findCategory(AppContext.Session,
                    ((Category2) selected).id);
        } catch (Exception e) {
            reutil.UtilI.showError(this, e);
            return;
        }
        setVisible(false);
        dispose();
    }

    /**
     * A category created in QuoteCategoryDialog becomes the selection directly, without the reload
     * in finish. A null result means nothing was added, and this dialog stays open.
     */
    private void openAddDialog(java.awt.event.ActionEvent evt) {
        QuoteCategoryDialog dialog = new QuoteCategoryDialog(this, true, -1, true);
        if (dialog.getResult() == null) {
            return;
        }
        selected = dialog.getResult();
        setVisible(false);
        dispose();
    }

    private void acceptSelection(java.awt.event.ActionEvent evt) {
        resolveSelected();
        finish();
    }

    /**
     * Cancel and window closing leave selected untouched, so getSelected stays null unless a
     * selection was already resolved.
     */
    private void cancel(java.awt.event.ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    public Object getSelected() {
        return selected;
    }

    private void closeDialog(java.awt.event.WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    // Variables declaration
    private JButton acceptButton;
    private JButton addButton;
    private JButton cancelButton;
    private ButtonGroup filterGroup;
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
    // End of variables declaration
}
