package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Storekeeper;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * SelectStorekeeperDialog — dialog for selecting a storekeeper (bodeguero)
 * from the list of bodegueros.
 *
 * <p>
 * The dialog displays the bodegueros in a searchable list. The user can:
 * <ul>
 *   <li>Type a RUT in the search field and press Enter to look it up</li>
 *   <li>Filter by RUT prefix or partial name in the search field</li>
 *   <li>Double-click a row or press Enter to accept the selected storekeeper</li>
 *   <li>Click "Agregar Nuevo" to create a new storekeeper</li>
 *   <li>Click "Cancelar" to close without making a selection</li>
 * </ul>
 *
 * <p>
 * The selected {@link Storekeeper} is stored in {@link #selected} and returned via
 * {@link #getSelected()} after the dialog closes.
 */
public class SelectStorekeeperDialog extends JDialog
        implements ActionListener, KeyListener, MouseListener, WindowListener {

    /**
     * The selected {@link Storekeeper}, or {@code null}
     * if the dialog was cancelled.
     */
    private Object selected;

    /**
     * Full list of storekeepers loaded from the server.
     */
    private Vector storekeepers = new Vector();

    /**
     * Holds the columns RUT and Nombre plus the internal
     * {@code idBodeguero} column used for the id lookup.
     */
    private Informe tableModel = null;

    private JButton acceptButton;
    private JButton addNewButton;
    private JButton cancelButton;
    private ButtonGroup buttonGroup;
    private JLabel searchLabel;
    private JLabel listLabel;
    private JPanel contentPanel;
    private JScrollPane tableScroll;
    private JTable storekeeperTable;
    private JTextField searchField;

    /**
     * Constructs the dialog with the given parent and modality.
     *
     * @param dialog       parent dialog
     * @param modal        {@code true} for modal behavior
     */
    public SelectStorekeeperDialog(JDialog dialog, boolean modal) {
        // Unlike the warehouse dialog, queries here use AppContext.Session, not a caller-supplied
        // filter.
        super(dialog, modal);
        setUp();
    }

    /**
     * Builds the complete UI, registers listeners, loads data,
     * and centers the dialog.
     */
    private void setUp() {
        initComponents();
        storekeeperTable.getSelectionModel().addListSelectionListener(
                new StorekeeperSelectionListener(this));
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
        loadStorekeepers();
        updateButtons();
        searchField.requestFocus();
        UtilI.showWindow(this);
    }

    /**
     * Enables the accept button only when a row is selected, and disables
     * the add-new button when permission 704 is not granted.
     */
    /* package */ final void updateButtons() {
        // -1 means no row is selected.
        acceptButton.setEnabled(storekeeperTable.getSelectedRow() != -1);
        // The button is only ever disabled here, never re-enabled. With the permission granted it
        // keeps its initial enabled state.
        if (!Permiso.ok(704)) {
            addNewButton.setEnabled(false);
        }
    }

    /**
     * Fetches all storekeepers from the server and populates
     * {@link #storekeepers}, then refreshes the visible table
     * via {@link #fillTable()}.
     */
    private void loadStorekeepers() {
        try {
            // On failure an error is shown and the table is not rebuilt.
            storekeepers = AppContext.DataAccess.getStorekeepers(AppContext.Session);
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        fillTable();
    }

    /**
     * Rebuilds the visible storekeeper table from {@link #storekeepers}
     * using the text of the search field. Dots and dashes are ignored; a
     * storekeeper is listed when its RUT starts with the text or when its
     * name matches it.
     */
    /* package */ final void fillTable() {
        // Built without column names; the id column and visible headers are set after the rows.
        tableModel = new Informe();
        Vector currentRow;
        boolean pass = false;
        String text;
        try {
            // Document.getText declares BadLocationException, so the read is wrapped even though
            // 0..length is in range.
            text = searchField.getDocument().getText(0, searchField.getDocument().getLength());
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // Dots and dashes are stripped from both the filter and each RUT, so "1.234-5" and "12345"
        // match the same rows. Empty text lists everyone.
        text = Util.formatearMay(Util.formatear(text).replace(".", "").replace("-", ""));
        for (int i = 0; i < storekeepers.size(); i++) {
            Storekeeper b = (Storekeeper) storekeepers.get(i);
            pass = false;
            // Match by RUT prefix
            if (b.person.rut.toUpperCase().replace(".", "").replace("-", "").startsWith(text)) {
                pass = true;
            }
            else if (Util.matches(text, b.person.name)) {
                pass = true;
            }
            if (pass) {
                currentRow = new Vector();
                currentRow.add(b.person.rut);
                currentRow.add(b.person.name);
                // The person id sits in a third, unheaded column for acceptSelectedRow.
                currentRow.add(Integer.valueOf(b.person.id));
                tableModel.agregarFila(currentRow);
            }
        }
        // This name must match the "idBodeguero" key read in acceptSelectedRow.
        tableModel.pasarAExtra(2, "idBodeguero");
        // Only two visible headers are given, for the RUT and name columns.
        tableModel.setTitulosColumnas(new String[] {"RUT", "Nombre"});
        // Widths for the two visible columns; together they add up to 100.
        int[] columnWidths = {16, 84};
        UtilI.fillTable(storekeeperTable, columnWidths, tableModel);
    }

    /**
     * Builds and lays out all Swing components using AbsoluteLayout.
     */
    private void initComponents() {
        buttonGroup = new ButtonGroup();
        contentPanel = new JPanel();
        cancelButton = new JButton();
        acceptButton = new JButton();
        addNewButton = new JButton();
        listLabel = new JLabel();
        searchField = new JTextField();
        searchLabel = new JLabel();
        tableScroll = new JScrollPane();
        storekeeperTable = new JTable();

        getContentPane().setLayout(new AbsoluteLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Bodeguero");
        addWindowListener(this);
        contentPanel.setLayout(new AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        contentPanel.add(cancelButton, new AbsoluteConstraints(477, 432, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        contentPanel.add(acceptButton, new AbsoluteConstraints(396, 432, -1, -1));

        addNewButton.setText("Agregar Nuevo");
        addNewButton.addActionListener(this);

        contentPanel.add(addNewButton, new AbsoluteConstraints(18, 432, -1, -1));

        listLabel.setText("o seleccione de la lista :");

        contentPanel.add(listLabel, new AbsoluteConstraints(18, 54, -1, -1));

        searchField.addActionListener(this);
        searchField.addKeyListener(this);

        contentPanel.add(searchField, new AbsoluteConstraints(18, 27, 110, -1));

        searchLabel.setText("Busque por RUT o parte del nombre :");

        contentPanel.add(searchLabel, new AbsoluteConstraints(18, 9, -1, -1));

        // This placeholder model only exists until fillTable loads its ReportData during setUp.
        storekeeperTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {
                },
                new String [] {
                    "RUT", "Razón Social"
                }
        ));
        storekeeperTable.addKeyListener(this);
        storekeeperTable.addMouseListener(this);

        tableScroll.setViewportView(storekeeperTable);

        contentPanel.add(tableScroll, new AbsoluteConstraints(18, 72, 531, 351));

        // The outer panel is 567x468, which pack() uses as the dialog's content size.
        getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 567, 468));

        pack();
    }

    /**
     * Routes {@link java.awt.event.ActionEvent}s to the appropriate handler
     * based on the source component.
     *
     * @param e the action event
     */
    public void actionPerformed(ActionEvent e) {
        // One listener serves all buttons and the field, so events are routed by source identity.
        if (e.getSource() == cancelButton) {
            onCancelClicked(e);
        }
        else if (e.getSource() == acceptButton) {
            onAcceptClicked(e);
        }
        else if (e.getSource() == addNewButton) {
            openAddNewDialog(e);
        }
        else if (e.getSource() == searchField) {
            searchByRut(e);
        }
    }

    /**
     * Routes key-press events on the search field (arrow-down) and on the
     * storekeeper table (Enter) to the respective handlers.
     *
     * @param e the key event
     */
    public void keyPressed(KeyEvent e) {
        if (e.getSource() == searchField) {
            handleArrowDown(e);
        }
        else if (e.getSource() == storekeeperTable) {
            handleEnterKey(e);
        }
    }

    /**
     * No-op implementation required by the {@link KeyListener} interface.
     *
     * @param e the key event
     */
    public void keyReleased(KeyEvent e) {
    }

    /**
     * No-op implementation required by the {@link KeyListener} interface.
     *
     * @param e the key event
     */
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Delegates mouse-click events on the storekeeper table to
     * {@link #handleRowDoubleClick(MouseEvent)}.
     *
     * @param e the mouse event
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == storekeeperTable) {
            handleRowDoubleClick(e);
        }
    }

    /**
     * No-op implementation required by the {@link MouseListener} interface.
     *
     * @param e the mouse event
     */
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * No-op implementation required by the {@link MouseListener} interface.
     *
     * @param e the mouse event
     */
    public void mouseExited(MouseEvent e) {
    }

    /**
     * No-op implementation required by the {@link MouseListener} interface.
     *
     * @param e the mouse event
     */
    public void mousePressed(MouseEvent e) {
    }

    /**
     * No-op implementation required by the {@link MouseListener} interface.
     *
     * @param e the mouse event
     */
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * No-op implementation required by the {@link WindowListener} interface.
     *
     * @param e the window event
     */
    /* window listener */
    public void windowActivated(WindowEvent e) {
    }

    /**
     * No-op implementation required by the {@link WindowListener} interface.
     *
     * @param e the window event
     */
    public void windowClosed(WindowEvent e) {
    }

    /**
     * Delegates the window-closing event to {@link #closeDialog(WindowEvent)}.
     *
     * @param e the window event
     */
    public void windowClosing(WindowEvent e) {
        if (e.getSource() == this) {
            closeDialog(e);
        }
    }

    /**
     * No-op implementation required by the {@link WindowListener} interface.
     *
     * @param e the window event
     */
    public void windowDeactivated(WindowEvent e) {
    }

    /**
     * No-op implementation required by the {@link WindowListener} interface.
     *
     * @param e the window event
     */
    public void windowDeiconified(WindowEvent e) {
    }

    /**
     * No-op implementation required by the {@link WindowListener} interface.
     *
     * @param e the window event
     */
    public void windowIconified(WindowEvent e) {
    }

    /**
     * No-op implementation required by the {@link WindowListener} interface.
     *
     * @param e the window event
     */
    public void windowOpened(WindowEvent e) {
    }

    /**
     * Response to a double-click on a storekeeper table row.
     *
     * @param e the mouse event containing click count
     */
    private void handleRowDoubleClick(MouseEvent e) {
        // A double click also delivers a first event with count 1, which returns here.
        if (e.getClickCount() != 2) {
            return;
        }
        // Double-clicking empty space below the rows leaves no selection.
        if (storekeeperTable.getSelectedRow() == -1) {
            return;
        }
        acceptSelectedRow();
    }

    /**
     * Response to pressing Enter on the storekeeper table while a row is selected.
     *
     * @param e the key event
     */
    private void handleEnterKey(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_ENTER) {
            return;
        }
        if (storekeeperTable.getSelectedRow() == -1) {
            return;
        }
        acceptSelectedRow();
    }

    /**
     * Moves the table selection down one row when the Down-arrow key is pressed on
     * the search field, then moves focus to the table.
     *
     * @param e the key event
     */
    private void handleArrowDown(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_DOWN) {
            return;
        }
        // Moves to the first row when none is selected, stops at the last row, and does nothing on
        // an empty table.
        int sel = storekeeperTable.getSelectedRow();
        if (sel == -1) {
            if (tableModel != null && tableModel.size() > 0) {
                storekeeperTable.setRowSelectionInterval(0, 0);
            }
        }
        else {
            if (sel < tableModel.size() - 1) {
                storekeeperTable.setRowSelectionInterval(sel + 1, sel + 1);
            }
        }
        // With focus on the table, a following Enter reaches handleEnterKey and accepts the row.
        storekeeperTable.requestFocus();
    }

    /**
     * Looks up the storekeeper whose RUT matches the text in the
     * search field. If found, stores the result in {@link #selected} and
     * closes the dialog. If no match is found, shows a warning.
     *
     * @param e the action event
     */
    private void searchByRut(ActionEvent e) {
        // The field is rewritten with the formatted RUT, which also refilters the list. The lookup
        // uses that formatted text.
        searchField.setText(Util.formatRut(searchField.getText()));
        Storekeeper buyer;
        try {
            buyer = AppContext.DataAccess.findStorekeeperByRut(AppContext.Session, searchField.getText());
        }
        catch (Exception e1) {
            UtilI.showError(this, e1);
            return;
        }
        if (buyer == null) {
            // Not found leaves the dialog open and selected unchanged.
            UtilI.showWarning(this, "No hay bodeguero con ese RUT");
        }
        else {
            selected = buyer;
            setVisible(false);
            dispose();
        }
    }

    /**
     * Opens a {@link BodegueroDialog} to allow the user to create a new
     * storekeeper. If the dialog returns a non-{@code null} result, that result is
     * stored in {@link #selected} and this dialog is closed.
     *
     * @param e the action event
     */
    private void openAddNewDialog(ActionEvent e) {
        // The result is read as soon as the constructor returns. A null result leaves this dialog
        // open.
        BodegueroDialog newDlg = new BodegueroDialog(this, true, -1, true);
        if (newDlg.getResultado() == null) {
            return;
        }
        selected = newDlg.getResultado();
        setVisible(false);
        dispose();
    }

    /**
     * Accepts the currently selected table row.
     *
     * @param e the action event
     */
    private void onAcceptClicked(ActionEvent e) {
        acceptSelectedRow();
    }

    /**
     * Closes the dialog without making a selection.
     *
     * @param e the action event
     */
    private void onCancelClicked(ActionEvent e) {
        setVisible(false);
        dispose();
    }

    /**
     * Determines the id of the storekeeper at the currently
     * selected table row, fetches the entity from the server, stores it in
     * {@link #selected}, and closes the dialog.
     */
    private void acceptSelectedRow() {
        int selectedRow = storekeeperTable.getSelectedRow();
        // The row index comes from the table; the id is read by column name from the model built
        // in fillTable.
        int id = tableModel.getExtraInt(selectedRow, "idBodeguero");
        try {
            // The storekeeper is fetched by id from the server instead of taken from the list.
            selected = AppContext.DataAccess.getStorekeeper(AppContext.Session, id);
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            // On error the dialog stays open and selected keeps its previous value.
            return;
        }
        setVisible(false);
        dispose();
    }

    /**
     * Returns the storekeeper selected by the user, or {@code null} if no
     * selection was made (e.g., the dialog was cancelled).
     *
     * @return selected {@link Storekeeper}, or {@code null} if no selection was made
     *         (e.g., the dialog was cancelled)
     */
    public Object getSelected() {
        return selected;
    }

    /**
     * Hides and disposes the dialog.
     *
     * @param e the window event
     */
    private void closeDialog(WindowEvent e) {
        // Closing from the window frame keeps whatever selected already holds.
        setVisible(false);
        dispose();
    }
}
