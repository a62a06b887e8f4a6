/*
 * Lets the user find an e-mail account by typing part of its address, then pick one from a
 * filtered table, add a new one, or cancel. SearchDocumentListener watches the search field's
 * document. refreshResults either queries the data layer or, when the new text contains the
 * previous search text, only refilters the cached results through populateTable. Each table row
 * keeps its id as an extra, which acceptSelection uses to fetch the full account into result.
 * getResult returns that account as a reutil.CuentaEmail, or null when the dialog was cancelled.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.UtilI;

/**
 * Implements every listener interface itself and routes each event by comparing getSource with its
 * own components.
 */
public class EmailSelectDialog extends JDialog implements ActionListener, ItemListener, KeyListener,
        MouseListener, WindowListener {

    /**
     * Set by acceptSelection or onAddNew and null until then, so callers treat null as cancelled.
     */
    private Object result;

    /**
     * Rows currently shown, built by populateTable; acceptSelection reads each row's id from its
     * "Id" extra.
     */
    private reutil.Informe tableModel = null;
    /**
     * Last non-null data-layer result, which refreshResults can refilter without a new query.
     */
    private reutil.Informe results = null;
    /**
     * Status of the query that filled results; it starts at -1 and is set back to -1 when a query
     * returns null.
     */
    private int lastStatusFilter = -1;
    /**
     * Search text of that query; a new text that contains it lets refreshResults skip the query.
     */
    private String lastSearchText = "";

    public EmailSelectDialog(JDialog parent, boolean mode) {
        super(parent, mode);
        initListeners();
    }

    /**
     * Widgets must exist before the listeners attach. The first refreshResults runs before
     * showWindow, so the table is already filled when the dialog appears.
     */
    private void initListeners() {
        buildComponents();
        // With the status radios hidden the user cannot change them, so searches use the active
        // filter preselected in buildComponents.
        filterPanel.setVisible(false);
        table.getSelectionModel().addListSelectionListener(new EmailSelectionListener(this));
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));

        refreshResults();
        updateButtonState();
        searchField.requestFocus();

        UtilI.showWindow(this);
    }

    /**
     * Called by EmailSelectionListener after each settled selection change. Permission 722 gates
     * adding; this method only ever disables the add button and never re-enables it.
     */
    final void updateButtonState() {
        acceptButton.setEnabled(table.getSelectedRow() != -1);
        if (reutil.Permiso.ok(722) == false) {
            addButton.setEnabled(false);
        }
    }

    /**
     * Reads the status radios and the search text, then either reuses the cached results or asks
     * the data layer.
     */
    final void refreshResults() {
        System.out.println("0: " + System.currentTimeMillis());
        // Active is used unless one of the other radios is selected.
        int statusType = facturacion.ent.DocumentTypes.STATUS_ACTIVE;
        if (inactiveRadio.isSelected()) {
            statusType = facturacion.ent.DocumentTypes.STATUS_INACTIVE;
        } else if (bothRadio.isSelected()) {
            statusType = facturacion.ent.DocumentTypes.STATUS_ALL;
        }

        String searchText = "";

        try {
            // Reading the document can throw, so an error is shown and the refresh is abandoned.
            searchText = searchField.getDocument().getText(0, searchField.getDocument().getLength());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // a search that only narrows the previous one filters the results already loaded
        if (lastStatusFilter == statusType) {
            // Example: after a query for "ana", typing "anab" contains "ana" and only refilters
            // locally. Deleting back to "an" does not contain it, so the data layer is queried
            // again. Any text that contains the old text qualifies, not only text extended at the
            // end.
            if (searchText.indexOf(lastSearchText) != -1) {
                populateTable();
                return;
            }
        }

        try {
            results = facturacion.app.AppContext.DataAccess.searchEmails(facturacion.app.AppContext.Session, searchText, statusType);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // With no results the table and its label are hidden and lastStatusFilter is cleared, so
        // the next refresh cannot reuse the cache.
        if (results == null) {
            tableScroll.setVisible(false);
            resultsLabel.setVisible(false);
            lastStatusFilter = -1;
            return;
        }

        tableScroll.setVisible(true);
        resultsLabel.setVisible(true);
        // The cache keys are stored only after a non-null result.
        lastStatusFilter = statusType;
        lastSearchText = searchText;

        populateTable();
    }

    /**
     * Rebuilds tableModel from the cached results, matched against the field's current text rather
     * than the text of the query, which is what lets a narrower search reuse older results.
     */
    private void populateTable() {
        String[] cols = {"E-mail"};
        tableModel = new reutil.Informe(cols);
        String searchText = "";
        try {
            searchText = searchField.getDocument().getText(0, searchField.getDocument().getLength());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        searchText = reutil.Util.formatearMay(searchText);
        searchText = reutil.Util.formatearMay(searchText); // THE SEARCHING WILL BE CASE INSENSITIVES

        boolean isValid = false;

        // Each address in column 0 is kept when its upper-cased form starts with the processed
        // search text, or otherwise when reutil.Util.matches accepts it.
        for (int i = 0; i < results.size(); i++) {
            isValid = false;
            if (("" + results.get(i, 0)).toUpperCase().startsWith(searchText)) {
                isValid = true;
            } else if (reutil.Util.matches(searchText, "" + results.get(i, 0))) {
                isValid = true;
            }

            if (isValid) {
                Vector v = new Vector();
                v.add(results.get(i, 0));
                // The row id is added as a second value so pasarAExtra can store it under the "Id"
                // extra, which acceptSelection reads back.
                v.add(results.getExtra(i, "Id"));
                tableModel.agregarFila(v);
            }
        }
        tableModel.pasarAExtra(1, "Id");

        int[] colPorc = {100};
        UtilI.fillTable(table, colPorc, tableModel);
    }

    /**
     * Places the widgets at fixed pixel positions and registers the dialog as listener on each
     * control. The table model set here is only an initial empty one.
     */
    private void buildComponents() {

        statusGroup = new ButtonGroup();
        mainPanel = new JPanel();
        addButton = new JButton();
        resultsLabel = new JLabel();
        searchField = new JTextField();
        searchLabel = new JLabel();
        filterPanel = new JPanel();
        radioPanel = new JPanel();
        activeRadio = new JRadioButton();
        inactiveRadio = new JRadioButton();
        bothRadio = new JRadioButton();
        tableScroll = new JScrollPane();
        table = new JTable();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Seleccione E-mail");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());
        mainPanel.setLayout(new AbsoluteLayout());
        addButton.setText("Agregar Nuevo");
        addButton.addActionListener(this);
        mainPanel.add(addButton, new AbsoluteConstraints(18, 306, -1, -1));
        resultsLabel.setText("o seleccione de la lista :");
        mainPanel.add(resultsLabel, new AbsoluteConstraints(18, 63, -1, -1));
        searchField.addActionListener(this);
        searchField.addKeyListener(this);
        mainPanel.add(searchField, new AbsoluteConstraints(18, 36, 110, -1));
        searchLabel.setText("Busque por parte del E-mail :");
        mainPanel.add(searchLabel, new AbsoluteConstraints(18, 18, -1, -1));
        filterPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
        radioPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));
        statusGroup.add(activeRadio);
        activeRadio.setSelected(true);
        activeRadio.setText("Activos");
        activeRadio.addItemListener(this);
        radioPanel.add(activeRadio);
        statusGroup.add(inactiveRadio);
        inactiveRadio.setText("Inactivos");
        inactiveRadio.addItemListener(this);
        radioPanel.add(inactiveRadio);
        statusGroup.add(bothRadio);
        bothRadio.setText("Ambos");
        bothRadio.addItemListener(this);
        radioPanel.add(bothRadio);
        filterPanel.add(radioPanel);
        mainPanel.add(filterPanel, new AbsoluteConstraints(36, 270, 351, -1));
        table.setModel(new DefaultTableModel(
                new Object[][]{},
                new String[]{"Código", "Descripción", "Stock"}));
        table.addKeyListener(this);
        table.addMouseListener(this);
        tableScroll.setViewportView(table);
        mainPanel.add(tableScroll, new AbsoluteConstraints(18, 81, 360, 189));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        mainPanel.add(buttonPanel, new AbsoluteConstraints(153, 306, 225, 36));
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 396, 342));
        pack();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == addButton) {
            onAddNew(e);
        } else if (e.getSource() == searchField) {
            onSearchAction(e);
        } else if (e.getSource() == acceptButton) {
            onAcceptAction(e);
        } else if (e.getSource() == cancelButton) {
            onCancelAction(e);
        }
    }

    /**
     * A button group fires for the radio losing selection and for the radio gaining it, so each
     * handler checks isSelected and refreshes only once per switch.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == activeRadio) {
            onActiveSelected(e);
        } else if (e.getSource() == inactiveRadio) {
            onInactiveSelected(e);
        } else if (e.getSource() == bothRadio) {
            onBothSelected(e);
        }
    }

    /**
     * Key presses on the search field and on the table are routed separately; only Down in the
     * field and Enter in the table act.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getSource() == searchField) {
            onSearchKeyPress(e);
        } else if (e.getSource() == table) {
            onTableKeyPress(e);
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == table) {
            onTableMouseClick(e);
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

    /**
     * Closing the window ends the same way as Cancelar and leaves result as it was.
     */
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
     * The mouse and Enter handlers reach this only with a row selected, and Aceptar is enabled
     * only while a row is selected. The id comes from the row's "Id" extra in tableModel. On a
     * data-layer error the dialog stays open.
     */
    private void acceptSelection() {
        int row = table.getSelectedRow();
        int id = (Integer) tableModel.getExtra(row, "Id");

        try {
            result = facturacion.app.AppContext.DataAccess.getEmailAccount(facturacion.app.AppContext.Session, id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        this.setVisible(false);
        this.dispose();
    }

    private void onTableKeyPress(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_ENTER) {
            if (table.getSelectedRow() != -1) {
                acceptSelection();
                return;
            }
        }
    }

    /**
     * Each radio handler also returns focus to the search field so typing can continue.
     */
    private void onBothSelected(ItemEvent event) {
        if (bothRadio.isSelected()) {
            refreshResults();
            updateButtonState();
            searchField.requestFocus();
        }
    }

    private void onInactiveSelected(ItemEvent event) {
        if (inactiveRadio.isSelected()) {
            refreshResults();
            updateButtonState();
            searchField.requestFocus();
        }
    }

    private void onActiveSelected(ItemEvent event) {
        if (activeRadio.isSelected()) {
            refreshResults();
            updateButtonState();
            searchField.requestFocus();
        }
    }

    /**
     * Down moves from the search field into the table. With no selection it selects the first row
     * if one exists; otherwise it moves down one row and stops at the last. Focus then goes to the
     * table.
     */
    private void onSearchKeyPress(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_DOWN) {
            int row = table.getSelectedRow();
            if (row == -1) {
                if (tableModel != null && tableModel.size() > 0) {
                    table.setRowSelectionInterval(0, 0);
                }
            } else if (row < tableModel.size() - 1) {
                table.setRowSelectionInterval(row + 1, row + 1);
            }
            table.requestFocus();
        }
    }

    private void onSearchAction(ActionEvent event) {
    }

    /**
     * Creates an EmailAccountDialog and reads its result once the constructor returns. Without a
     * result this dialog stays open; otherwise the new account becomes the result and the dialog
     * closes.
     */
    private void onAddNew(ActionEvent event) {
        EmailAccountDialog dlg = new EmailAccountDialog(this, true, -1, true);
        if (dlg.getResult() == null) return;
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
     * Casts to reutil.CuentaEmail, so result must hold that type or null; null means cancelled or
     * closed.
     */
    public reutil.CuentaEmail getResult() {
        return (reutil.CuentaEmail) result;
    }

    private void closeDialog(WindowEvent event) {
        this.setVisible(false);
        this.dispose();
    }

    private JButton acceptButton;
    private JButton addButton;
    private JButton cancelButton;
    private ButtonGroup statusGroup;
    private JLabel searchLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JLabel resultsLabel;
    private JPanel radioPanel;
    private JPanel filterPanel;
    private JRadioButton activeRadio;
    private JRadioButton bothRadio;
    private JRadioButton inactiveRadio;
    private JScrollPane tableScroll;
    private JTable table;
    private JTextField searchField;
}
