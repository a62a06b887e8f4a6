/*
 * Lets the user pick a purchase reason from a list. A status radio group (active, inactive or
 * both) decides what loadReasons fetches, and filterTable narrows it by matching the search text
 * against each name. The table shows name and observation and keeps each reason's id as a hidden
 * extra value. Confirming a row fetches the full reason by that id into selected; the new-reason
 * button can instead take the result of PurchaseMotiveDialog. getSelected stays null unless one of
 * these succeeds.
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

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PurchaseReason;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class PurchaseReasonDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener {

    /**
     * Last list fetched for the chosen status; filterTable reads only from this list, so changing
     * the search text needs no new fetch.
     */
    private java.util.Vector reasons = new java.util.Vector();
    /**
     * The rows currently shown; a selected row index of reasonTable is looked up here to get its
     * hidden id.
     */
    private Informe tableModel = new Informe();
    /**
     * Stays null when the dialog is cancelled or closed, or when fetching the chosen reason fails.
     */
    private Object selected;

    public PurchaseReasonDialog(JDialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Registered after initComponents so both the table selection listener and the search
        // field listener attach to existing components.
        reasonTable.getSelectionModel().addListSelectionListener(new PurchaseReasonSelectionListener(this));
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
        loadReasons();
        updateButtons();
        UtilI.showWindow(this);
    }

    /**
     * Accept is enabled only while a row is selected. New is disabled when Permiso.ok(1433) fails,
     * and nothing here ever enables it again.
     */
    final void updateButtons() {
        selectButton.setEnabled(reasonTable.getSelectedRow() != -1);
        if (!Permiso.ok(1433)) {
            newButton.setEnabled(false);
        }
    }

    /**
     * Maps the selected radio to a status filter, defaulting to active. On a fetch error the
     * message is shown and the table keeps its previous rows.
     */
    private void loadReasons() {
        int filter = DocumentTypes.ACTIVE;
        if (inactiveRadio.isSelected()) {
            filter = DocumentTypes.INACTIVE;
        } else if (bothRadio.isSelected()) {
            filter = DocumentTypes.BOTH;
        }
        try {
            reasons = AppContext.DataAccess.findReasons(AppContext.Session, filter);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        filterTable();
    }

    /**
     * Reads the whole search text, passes it through Util.formatear twice, and keeps only the
     * reasons whose name Util.matches accepts, rebuilding tableModel from scratch each time.
     */
    final void filterTable() {
        String filterText;
        try {
            filterText = searchField.getDocument().getText(0, searchField.getDocument().getLength());
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        String filter = Util.formatear(Util.formatear(filterText));
        tableModel = new Informe();
        for (int i = 0; i < reasons.size(); i++) {
            PurchaseReason reason = (PurchaseReason) reasons.get(i);
            boolean matchesFilter = false;
            if (Util.matches(filter, reason.name)) {
                matchesFilter = true;
            }
            if (!matchesFilter) {
                continue;
            }
            Vector row = new Vector();
            row.add(reason.name);
            row.add(reason.observation);
            row.add(reason.id);
            tableModel.agregarFila(row);
        }
        // Moves the third column (the id) into the hidden extra value named "id", so only name and
        // observation are displayed while confirmSelection can still read the id.
        tableModel.pasarAExtra(2, "id");
        String[] names = {"Nombre", "Observación"};
        tableModel.setTitulosColumnas(names);
        int[] widths = {40, 60};
        UtilI.fillTable(reasonTable, widths, tableModel);
    }

    private void initComponents() {
        filterGroup = new ButtonGroup();
        contentPanel = new JPanel();
        tableScrollPane = new JScrollPane();
        reasonTable = new JTable();
        newButton = new JButton();
        buttonPanel = new JPanel();
        selectButton = new JButton();
        cancelButton = new JButton();
        searchLabel = new JLabel();
        searchField = new JTextField();
        listLabel = new JLabel();
        filterPanel = new JPanel();
        radioPanel = new JPanel();
        activeRadio = new JRadioButton();
        inactiveRadio = new JRadioButton();
        bothRadio = new JRadioButton();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Motivo de Compra");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());
        contentPanel.setLayout(new AbsoluteLayout());
        // Placeholder model of four empty rows; filterTable replaces it through UtilI.fillTable.
        reasonTable.setModel(new DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {

            }
        ));
        reasonTable.addKeyListener(this);
        reasonTable.addMouseListener(this);
        tableScrollPane.setViewportView(reasonTable);
        contentPanel.add(tableScrollPane, new AbsoluteConstraints(18, 72, 558, 171));
        newButton.setText("Agregar Nuevo");
        newButton.addActionListener(this);
        contentPanel.add(newButton, new AbsoluteConstraints(18, 279, -1, -1));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 7));
        selectButton.setText("Aceptar");
        selectButton.addActionListener(this);
        buttonPanel.add(selectButton);
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        contentPanel.add(buttonPanel, new AbsoluteConstraints(333, 270, 243, 45));
        searchLabel.setText("Busque por Nombre :");
        contentPanel.add(searchLabel, new AbsoluteConstraints(18, 9, -1, -1));
        searchField.addKeyListener(this);
        contentPanel.add(searchField, new AbsoluteConstraints(18, 27, 110, -1));
        listLabel.setText("o seleccione de la lista :");
        contentPanel.add(listLabel, new AbsoluteConstraints(18, 54, -1, -1));
        filterPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
        radioPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));
        // The group makes the three radios mutually exclusive; Active is preselected, so the first
        // load uses the active filter.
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
        contentPanel.add(filterPanel, new AbsoluteConstraints(234, 243, 351, -1));
        getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 594, 315));
        pack();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == newButton) {
            addNewReason(e);
        } else if (e.getSource() == selectButton) {
            selectReason(e);
        } else if (e.getSource() == cancelButton) {
            cancel(e);
        }
    }

    /**
     * Item events fire both for the radio being deselected and for the one being selected; each
     * handler checks isSelected, so one switch reloads only once.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == activeRadio) {
            onActiveFilter(e);
        } else if (e.getSource() == inactiveRadio) {
            onInactiveFilter(e);
        } else if (e.getSource() == bothRadio) {
            onBothFilter(e);
        }
    }

    /**
     * Enter on the table confirms the selection, and the Down arrow in the search field moves into
     * the table.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getSource() == reasonTable) {
            handleEnterKey(e);
        } else if (e.getSource() == searchField) {
            handleArrowDown(e);
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == reasonTable) {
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

    private void handleEnterKey(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_ENTER) {
            return;
        }
        confirmSelection();
    }

    private void handleDoubleClick(MouseEvent e) {
        if (e.getClickCount() != 2) {
            return;
        }
        confirmSelection();
    }

    /**
     * Opens PurchaseMotiveDialog with -1 and true. A null result keeps this dialog open; otherwise
     * that result becomes selected and this dialog closes.
     */
    private void addNewReason(ActionEvent event) {
        PurchaseMotiveDialog dialog = new PurchaseMotiveDialog(this, true, -1, true);
        if (dialog.getResult() == null) {
            // Cancelado
            return;
        }
        selected = dialog.getResult();
        setVisible(false);
        dispose();
    }

    private void selectReason(ActionEvent event) {
        confirmSelection();
    }

    private void cancel(ActionEvent event) {
        setVisible(false);
        dispose();
    }

    /**
     * Does nothing without a selected row. Otherwise it reads the hidden id of that row and
     * fetches the reason by id; on a fetch error the message is shown and the dialog stays open.
     */
    private void confirmSelection() {
        int selectedRow = reasonTable.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        int id = tableModel.getExtraInt(selectedRow, "id");
        try {
            selected = AppContext.DataAccess.findPurchaseReason(AppContext.Session, id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        setVisible(false);
        dispose();
    }

    public Object getSelected() {
        return selected;
    }

    private javax.swing.JRadioButton activeRadio;
    private javax.swing.JButton cancelButton;
    private javax.swing.JRadioButton bothRadio;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel filterPanel;
    private javax.swing.ButtonGroup filterGroup;
    private javax.swing.JRadioButton inactiveRadio;
    private javax.swing.JLabel listLabel;
    private javax.swing.JButton newButton;
    private javax.swing.JTable reasonTable;
    private javax.swing.JScrollPane tableScrollPane;
    private javax.swing.JPanel radioPanel;
    private javax.swing.JButton selectButton;
    private javax.swing.JTextField searchField;
    private javax.swing.JLabel searchLabel;

    private void closeDialog(WindowEvent event) {
        setVisible(false);
        dispose();
    }

    /**
     * With no selection, selects the first row if there is one; otherwise it moves down one row
     * and stops at the last (with 3 rows, row 2 stays selected). Focus always moves to the table.
     */
    private void handleArrowDown(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.VK_DOWN) {
            return;
        }
        int selectedRow = reasonTable.getSelectedRow();
        if (selectedRow == -1) {
            if (tableModel.size() > 0) {
                reasonTable.setRowSelectionInterval(0, 0);
            }
        } else {
            if (selectedRow < tableModel.size() - 1) {
                reasonTable.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
            }
        }
        reasonTable.requestFocus();
    }

    /**
     * Reloads for the new status, refreshes the buttons and returns focus to the search field; the
     * inactive and both handlers below work the same way.
     */
    private void onActiveFilter(ItemEvent event) {
        if (activeRadio.isSelected()) {
            loadReasons();
            updateButtons();
            searchField.requestFocus();
        }
    }

    private void onInactiveFilter(ItemEvent event) {
        if (inactiveRadio.isSelected()) {
            loadReasons();
            updateButtons();
            searchField.requestFocus();
        }
    }

    private void onBothFilter(ItemEvent event) {
        if (bothRadio.isSelected()) {
            loadReasons();
            updateButtons();
            searchField.requestFocus();
        }
    }
}
