package facturacion.cliente;

import java.awt.Window;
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
import java.util.Iterator;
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

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Warehouse;
import reutil.Comuna;
import reutil.Usuario;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * SelectWarehouseDialog — dialog for selecting a warehouse from a searchable,
 * filterable list.
 *
 * <p>
 * A status radio-button group (Activas / Inactivas / Ambas) filters the list,
 * and a free-text search field accepts a warehouse code for an exact lookup or
 * partial text against the warehouse name. Pressing Enter or double-clicking a
 * row accepts the selection.
 *
 * <p>
 * The selected warehouse is stored in {@link #selected} and returned via
 * {@link #getSelected()} after the dialog closes.
 */
public class SelectWarehouseDialog
        extends JDialog
        implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener {

    /**
     * The selected warehouse, or {@code null} if the dialog was
     * cancelled.
     */
    private Object selected;

    /**
     * Full list of warehouses loaded from the server for the current status
     * filter.
     */
    private Vector warehouses = new Vector();

    /**
     * Communes used to resolve commune names for display.
     */
    private Vector catalog;

    /**
     * Holds the visible rows in the table with the internal {@code Id} column.
     */
    private Informe tableModel = null;

    /**
     * Query filter forwarded from the caller and passed to the server queries.
     */
    private Usuario context;

    private JButton acceptButton;
    private JButton cancelButton;
    private ButtonGroup statusGroup;
    private JLabel searchLabel;
    private JLabel listLabel;
    private JPanel contentPanel;
    private JScrollPane tableScroll;
    private JPanel radioPanel;
    private JPanel radioWrapper;
    private JRadioButton activeRadio;
    private JRadioButton bothRadio;
    private JRadioButton inactiveRadio;
    private JTable warehouseTable;
    private JTextField searchField;

    /**
     * Constructs the dialog with the given parent, modality, and query filter.
     *
     * @param dialog parent dialog
     * @param modal {@code true} for modal behavior
     * @param context query filter passed to the server queries
     */
    public SelectWarehouseDialog(JDialog dialog, boolean modal, Usuario context) {
        // The constructor builds and fills the dialog but does not show it; the caller makes it
        // visible and then reads getSelected().
        super(dialog, modal);
        this.context = context;
        setUp();
    }

    /**
     * Builds the complete UI, registers listeners, loads data, and centers the
     * dialog.
     *
     * <p>
     * Sequence:
     * <ol>
     * <li>{@link #initComponents()} — construct widgets</li>
     * <li>Register programmatic listeners (table selection, search field
     * document)</li>
     * <li>{@link #loadWarehouses()} — fetch data and fill the table</li>
     * <li>{@link #updateAcceptButton()} — enable/disable the accept button
     * based on selection</li>
     * <li>Focus on the search field</li>
     * <li>{@link UtilI#center(java.awt.Window)} — center the dialog</li>
     * </ol>
     */
    private void setUp() {
        initComponents();
        // Registered on the selection model so every row change, from keyboard, mouse or code,
        // re-evaluates the Aceptar button.
        warehouseTable.getSelectionModel().addListSelectionListener(new WarehouseSelectionListener2(this));
        // Listening on the document catches every edit, including the setText in searchWarehouse,
        // not only user typing.
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
        loadWarehouses();
        // Sets the starting state of Aceptar, since the selection listener only reacts to later
        // changes.
        updateAcceptButton();
        searchField.requestFocus();
        // Centering comes after pack() in initComponents, so the final size is known.
        UtilI.showWindow(this);
    }

    /**
     * Enables the accept button only when a table row is selected.
     */
    /* package */ final void updateAcceptButton() {
        // JTable reports -1 when no row is selected.
        acceptButton.setEnabled(warehouseTable.getSelectedRow() != -1);
    }

    /**
     * Fetches warehouses from the server using the current status filter and
     * populates {@link #warehouses}, then refreshes the visible table via
     * {@link #fillTable()}.
     *
     * <p>
     * The status filter (active / inactive / both) is passed to the query as
     * {@link DocumentTypes#STATUS_ACTIVE},
     * {@link DocumentTypes#STATUS_INACTIVE}, or
     * {@link DocumentTypes#STATUS_BOTH}.
     */
    private void loadWarehouses() {
        // Active is the default, matching activeRadio being preselected in initComponents.
        int type = DocumentTypes.STATUS_ACTIVE;
        if (inactiveRadio.isSelected()) {
            type = DocumentTypes.STATUS_INACTIVE;
        } else if (bothRadio.isSelected()) {
            type = DocumentTypes.STATUS_BOTH;
        }
        try {
            // Warehouses and communes are both reloaded on every status change, because fillTable
            // needs both.
            warehouses = AppContext.DataAccess.getWarehouses(context, type);
            catalog = AppContext.DataAccess.getCommunes(context);
        } catch (Exception e) {
            // On failure an error is shown and the table is not rebuilt.
            UtilI.showError(this, e);
            return;
        }
        fillTable();
    }

    /**
     * Rebuilds the warehouse table from {@link #warehouses} using the current
     * filter text.
     *
     * <p>
     * A warehouse is listed when its code starts with the filter text or when
     * {@link Util#contains} matches the filter text against its name. The
     * commune column shows the name of the warehouse's commune looked up in
     * {@link #catalog}.
     *
     * <p>
     * An {@code Id} column at position 4 stores the warehouse id used by
     * {@link #resolveSelectedRow()}. Column widths: 14, 22, 47 and 17.
     */
    /* package */ final void fillTable() {
        String[] columnNames = {"Código", "Nombre", "Dirección", "Comuna"};
        tableModel = new Informe(columnNames);
        Warehouse element;
        boolean addRow;
        Vector row;
        String text;
        try {
            // Document.getText declares BadLocationException, so the read must sit inside a try
            // even though 0..length is always in range.
            text = searchField.getDocument().getText(0, searchField.getDocument().getLength());
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // Leading and trailing blanks are ignored. An empty filter lists every warehouse, because
        // any code startsWith("").
        text = Util.formatearMay(Util.formatear(text));
        for (Iterator it = warehouses.iterator(); it.hasNext();) {
            element = (Warehouse) it.next();
            addRow = false;
            // Only the code is uppercased, so the normalized filter text is compared against an
            // uppercase code. The name test runs only when the code does not match, so a warehouse
            // is added at most once.
            if (element.code.toUpperCase().startsWith(text)) {
                addRow = true;
            } else if (Util.matches(text, element.name)) {
                addRow = true;
            }
            if (addRow) {
                row = new Vector();
                row.add(element.code);
                row.add(element.name);
                row.add(element.address);
                // The commune name is resolved from catalog by the warehouse's commune id for each
                // listed row.
                row.add(Comuna.getPorId(catalog, element.comunaId).nombre);
                // The id goes in a fifth column beyond the four headers, so rows can be mapped
                // back to a Warehouse.
                row.add(Integer.valueOf(element.id));
                tableModel.agregarFila(row);
            }
        }
        // This name must match the "Id" key read in resolveSelectedRow.
        tableModel.pasarAExtra(4, "Id");
        // Only the four named columns get widths; together they add up to 100.
        int[] columnWidths = {14, 22, 47, 17};
        UtilI.fillTable(warehouseTable, columnWidths, tableModel);
    }

    /**
     * Builds and lays out all Swing components using AbsoluteLayout.
     */
    private void initComponents() {
        statusGroup = new ButtonGroup();
        contentPanel = new JPanel();
        cancelButton = new JButton();
        acceptButton = new JButton();
        listLabel = new JLabel();
        searchField = new JTextField();
        searchLabel = new JLabel();
        radioWrapper = new JPanel();
        radioPanel = new JPanel();
        activeRadio = new JRadioButton();
        inactiveRadio = new JRadioButton();
        bothRadio = new JRadioButton();
        tableScroll = new JScrollPane();
        warehouseTable = new JTable();

        // The window's close button goes through windowClosing and closeDialog, which leave
        // selected untouched.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Bodega");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        contentPanel.setLayout(new AbsoluteLayout());
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        contentPanel.add(cancelButton, new AbsoluteConstraints(522, 468, -1, -1));
        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        contentPanel.add(acceptButton, new AbsoluteConstraints(441, 468, -1, -1));
        listLabel.setText("o seleccione de la lista :");
        contentPanel.add(listLabel, new AbsoluteConstraints(18, 63, -1, -1));
        // Enter in the field fires an ActionEvent for the exact code lookup. The key listener
        // handles the Down arrow.
        searchField.addActionListener(this);
        searchField.addKeyListener(this);
        contentPanel.add(searchField, new AbsoluteConstraints(18, 36, 110, -1));
        searchLabel.setText("Busque por CÓDIGO o parte del nombre :");
        contentPanel.add(searchLabel, new AbsoluteConstraints(18, 18, -1, -1));
        radioWrapper.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));
        radioPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));
        statusGroup.add(activeRadio);
        // The default is selected before the item listener is attached, so no reload fires during
        // construction. setUp does the first load.
        activeRadio.setSelected(true);
        activeRadio.setText("Activas");
        activeRadio.addItemListener(this);
        radioPanel.add(activeRadio);
        statusGroup.add(inactiveRadio);
        inactiveRadio.setText("Inactivas");
        inactiveRadio.addItemListener(this);
        radioPanel.add(inactiveRadio);
        statusGroup.add(bothRadio);
        bothRadio.setText("Ambas");
        bothRadio.addItemListener(this);
        radioPanel.add(bothRadio);
        radioWrapper.add(radioPanel);
        contentPanel.add(radioWrapper, new AbsoluteConstraints(252, 432, 351, -1));
        // This placeholder model only exists until fillTable loads its ReportData during setUp.
        warehouseTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{},
                new String[]{"Código", "Descripción", "Stock"}
        ));
        warehouseTable.addKeyListener(this);
        warehouseTable.addMouseListener(this);
        tableScroll.setViewportView(warehouseTable);
        contentPanel.add(tableScroll, new AbsoluteConstraints(18, 81, 576, 351));
        // The outer panel is 612x504, which pack() uses as the dialog's content size.
        getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 612, 504));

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
        } else if (e.getSource() == acceptButton) {
            onAcceptClicked(e);
        } else if (e.getSource() == searchField) {
            searchWarehouse(e);
        }
    }

    /**
     * Routes {@link java.awt.event.ItemEvent}s to the appropriate handler based
     * on the source component.
     *
     * @param e the item event
     */
    public void itemStateChanged(ItemEvent e) {
        // A radio switch fires DESELECTED on the old button and SELECTED on the new one. Each
        // handler checks isSelected, so the list reloads once.
        if (e.getSource() == activeRadio) {
            onActiveSelected(e);
        } else if (e.getSource() == inactiveRadio) {
            onInactiveSelected(e);
        } else if (e.getSource() == bothRadio) {
            onBothSelected(e);
        }
    }

    /**
     * Handles key-press events on the search field and the warehouse table.
     *
     * @param e the key event
     */
    public void keyPressed(KeyEvent e) {
        if (e.getSource() == searchField) {
            // Down arrow is handled only from the search field, and Enter only on the table. Enter
            // in the field arrives as an ActionEvent instead.
            handleArrowDown(e);
        } else if (e.getSource() == warehouseTable) {
            handleEnterKey(e);
        }
    }

    /**
     * No-op required by the {@link KeyListener} interface.
     */
    public void keyReleased(KeyEvent e) {
    }

    /**
     * No-op required by the {@link KeyListener} interface.
     */
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Delegates warehouse-table click events to
     * {@link #handleRowDoubleClick}.
     *
     * @param e the mouse event
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == warehouseTable) {
            handleRowDoubleClick(e);
        }
    }

    /**
     * No-op required by the {@link MouseListener} interface.
     */
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * No-op required by the {@link MouseListener} interface.
     */
    public void mouseExited(MouseEvent e) {
    }

    /**
     * No-op required by the {@link MouseListener} interface.
     */
    public void mousePressed(MouseEvent e) {
    }

    /**
     * No-op required by the {@link MouseListener} interface.
     */
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * No-op required by the {@link WindowListener} interface.
     */
    /* window listener */
    public void windowActivated(WindowEvent e) {
    }

    /**
     * No-op required by the {@link WindowListener} interface.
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
     * No-op required by the {@link WindowListener} interface.
     */
    public void windowDeactivated(WindowEvent e) {
    }

    /**
     * No-op required by the {@link WindowListener} interface.
     */
    public void windowDeiconified(WindowEvent e) {
    }

    /**
     * No-op required by the {@link WindowListener} interface.
     */
    public void windowIconified(WindowEvent e) {
    }

    /**
     * No-op required by the {@link WindowListener} interface.
     */
    public void windowOpened(WindowEvent e) {
    }

    /**
     * Handles a double-click on a warehouse table row.
     *
     * <p>
     * Returns immediately for single-clicks or when no row is selected. On
     * double-click with a selection, resolves the row to a {@link Warehouse} via
     * {@link #resolveSelectedRow()} and accepts it via
     * {@link #acceptSelection()}.
     *
     * @param e the mouse event
     */
    private void handleRowDoubleClick(MouseEvent e) {
        // A double click also delivers a first event with count 1, which returns here.
        if (e.getClickCount() != 2) {
            return;
        }
        // Double-clicking empty space below the rows leaves no selection.
        if (warehouseTable.getSelectedRow() == -1) {
            return;
        }
        // Must run before acceptSelection, which reads the id from selected.
        resolveSelectedRow();
        acceptSelection();
    }

    /**
     * Maps the currently selected table row to the corresponding
     * {@link Warehouse} in {@link #warehouses} using the {@code Id}
     * column, and stores the result in {@link #selected}.
     */
    private void resolveSelectedRow() {
        int row = warehouseTable.getSelectedRow();
        Warehouse element;
        int id = ((Integer) tableModel.getExtra(row, "Id")).intValue();
        for (Iterator it = warehouses.iterator(); it.hasNext();) {
            element = (Warehouse) it.next();
            // Ids are matched by linear scan; the first warehouse with that id wins.
            if (element.id == id) {
                selected = element;
                break;
            }
        }
    }

    /**
     * Accepts the current selection when Enter is pressed on the table.
     *
     * @param e the key event
     */
    private void handleEnterKey(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_ENTER) {
            return;
        }
        if (warehouseTable.getSelectedRow() == -1) {
            return;
        }
        resolveSelectedRow();
        acceptSelection();
    }

    /**
     * Reloads the warehouse list using the "Ambas" (both active and inactive)
     * status filter.
     *
     * @param e the item event
     */
    private void onBothSelected(ItemEvent e) {
        // Ignores the DESELECTED event this button gets when another radio is chosen.
        if (bothRadio.isSelected()) {
            loadWarehouses();
            // The rows were rebuilt, so the enabled state of Aceptar is recomputed.
            updateAcceptButton();
            searchField.requestFocus();
        }
    }

    /**
     * Reloads the warehouse list using the "Inactivas" status filter.
     *
     * @param e the item event
     */
    private void onInactiveSelected(ItemEvent e) {
        if (inactiveRadio.isSelected()) {
            loadWarehouses();
            updateAcceptButton();
            searchField.requestFocus();
        }
    }

    /**
     * Reloads the warehouse list using the "Activas" status filter.
     *
     * @param e the item event
     */
    private void onActiveSelected(ItemEvent e) {
        if (activeRadio.isSelected()) {
            loadWarehouses();
            updateAcceptButton();
            searchField.requestFocus();
        }
    }

    /**
     * Handles Down-arrow key on the search field by advancing the table
     * selection.
     *
     * <p>
     * If no row is selected, selects the first row. Otherwise, moves the
     * selection down by one row until the last row is reached. After updating
     * the selection the focus is transferred to the table.
     *
     * @param e the key event
     */
    private void handleArrowDown(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_DOWN) {
            return;
        }
        int sel = warehouseTable.getSelectedRow();
        if (sel == -1) {
            // With an empty table nothing is selected, but focus still moves to the table.
            if (tableModel.size() > 0) {
                warehouseTable.setRowSelectionInterval(0, 0);
            }
        } else if (sel < tableModel.size() - 1) {
            warehouseTable.setRowSelectionInterval(sel + 1, sel + 1);
        }
        // With focus on the table, a following Enter reaches handleEnterKey and accepts the row.
        warehouseTable.requestFocus();
    }

    /**
     * Re-fetches the currently selected warehouse from the server by its id,
     * stores it in {@link #selected}, and closes the dialog.
     */
    private void acceptSelection() {
        try {
            // Requires selected to hold a Warehouse set by resolveSelectedRow. It is replaced by a
            // fresh copy fetched by id.
            selected = AppContext.DataAccess.findWarehouse(context, ((Warehouse) selected).id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            // On error the dialog stays open.
            return;
        }
        // Hiding a modal dialog releases the caller blocked in setVisible(true), which can then
        // read getSelected().
        setVisible(false);
        dispose();
    }

    /**
     * Looks up the warehouse whose code matches the text in the search field
     * and either stores the result in {@link #selected} and closes the dialog,
     * or shows a warning if no match is found.
     *
     * <p>
     * Used when the user presses Enter in the search field after typing an
     * exact warehouse code (as opposed to filtering by name).
     *
     * @param e the action event
     */
    private void searchWarehouse(ActionEvent e) {
        // Rewriting the field fires document events, so the list is refiltered with the formatted
        // code too.
        searchField.setText(Util.formatear(searchField.getText()));
        // If formatting leaves nothing, Enter does nothing.
        if (searchField.getText().length() == 0) {
            return;
        }
        try {
            // selected is overwritten even when the lookup returns null.
            selected = AppContext.DataAccess.findWarehouseByCode(context, searchField.getText());
        } catch (Exception e1) {
            UtilI.showError(this, e1);
            return;
        }
        if (selected != null) {
            setVisible(false);
            dispose();
        } else {
            // Not found leaves the dialog open with selected null.
            UtilI.showWarning(this, "No se encuentra bodega con ese código.");
        }
    }

    /**
     * Resolves the selected row and accepts it.
     *
     * @param e the action event
     */
    private void onAcceptClicked(ActionEvent e) {
        // Aceptar is enabled only while a row is selected, so there is a row to resolve.
        resolveSelectedRow();
        acceptSelection();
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
     * Returns the warehouse chosen by the user, or {@code null} if the
     * dialog was cancelled or no selection was made.
     *
     * @return the selected warehouse, or {@code null}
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
