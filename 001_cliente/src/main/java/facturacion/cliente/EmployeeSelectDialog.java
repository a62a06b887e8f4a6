/*
 * Runs an employee search dialog whose searches are driven by a background polling thread, not
 * directly by input events. Every 20 ms run compares the search text and status filter, which the
 * UI code writes into volatile fields, with the last values searched, and on a change posts a
 * SearchTask that calls search on the event thread. search either refuses too short a query,
 * narrows the previous result in memory, or fetches a new one from DataAccess, and fillTable shows
 * the matching rows. Every choosing or cancelling path sets finished, which the thread turns into
 * a dispose on the event thread; getSelectedEmployee then loads the chosen record when it is
 * needed.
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

import javax.swing.SwingUtilities;

import reutil.Util;
import reutil.UtilI;

/**
 * Dialog to select an employee from a searchable list.
 * <p>
 * The dialog shows a text box at the top where the user can type a RUT
 * or part of a name. A table is shown below this section with the
 * employees that match the search. The user then selects one of these
 * items and presses the Accept button to select the item. Alternatively,
 * there is an Add New button which shows the EmployeeDialog which allows
 * the user to add a new employee.
 * <p>
 * There are also options to list only the employees that are active,
 * inactive or include all of them.
 */
public class EmployeeSelectDialog extends javax.swing.JDialog
    implements ActionListener, ItemListener, KeyListener, MouseListener,
        WindowListener, Runnable
{
    /**
     * Id of the chosen employee, -1 while none; set by row selection, a RUT or name match, or the
     * add dialog, and resolved to a record by getSelectedEmployee.
     */
    private int selectedId = -1;
    /**
     * Employee record, set directly when acceptSelection fetched it by RUT or cached by
     * getSelectedEmployee; when set it takes precedence over selectedId.
     */
    private Object selectedObject = null;
    /**
     * Full result of the last DataAccess search; fillTable narrows it locally when a later query
     * contains the one that produced it.
     */
    private reutil.Informe searchResult = null;
    /**
     * Rows currently shown, with each employee id held under the extra key "Id"; null until the
     * first fillTable, which handleArrowDown and acceptSelection check for.
     */
    private reutil.Informe resultTable = null;
    /**
     * Employee kind passed to searchEmployees; it also picks the seller or employee title.
     */
    private int employeeKind;
    private boolean includeOffice = false;
    /**
     * Holds a count from Catalogs.count for the "Empleado" table; when it exceeds
     * SEARCH_ROW_LIMIT, search refuses queries of one character or less.
     */
    private int employeeTypeId;
    /**
     * Status and query of the last search handled. They are volatile because search writes them on
     * the event thread while run reads them on the polling thread to detect changes; -1 makes the
     * next poll count as a change.
     */
    private volatile int lastKind = -1;
    private volatile String lastQuery = "";
    /**
     * Query that produced searchResult, or null when the last fetch found nothing; only search
     * reads or writes it, on the event thread.
     */
    private String lastFilter = null;
    /**
     * Latest search text, copied from the field by readSearchText and polled by run.
     */
    private volatile String queryText = "";
    /**
     * Set by every select, add, cancel and close path; once run sees it, the loop stops and the
     * dialog is disposed.
     */
    private volatile boolean finished = false;
    /**
     * Status filter chosen with the radio buttons, kept by the event thread for the polling thread.
     */
    private volatile int statusKind = facturacion.ent.Constants.STATUS_ACTIVE;

    public EmployeeSelectDialog(javax.swing.JDialog parent, boolean modal, int kind)
    {
        super(parent, modal);
        setup(kind, false);
    }

    public EmployeeSelectDialog(javax.swing.JDialog parent, boolean modal)
    {
        super(parent, modal);
        // Defaults to KIND_EMPLOYEE without the "(oficina)" entry.
        setup(facturacion.ent.Employee.KIND_EMPLOYEE, false);
    }

    /**
     * Show a dialog that may include the "(oficina)" employee.
     * @param parent The parent dialog.
     * @param modal Whether the dialog is modal.
     * @param withOffice Whether the "(oficina)" employee should be included
     * among the search results.
     */
    public EmployeeSelectDialog(javax.swing.JDialog parent, boolean modal, boolean withOffice)
    {
        super(parent, modal);
        setup(facturacion.ent.Employee.KIND_EMPLOYEE, withOffice);
    }

    /**
     * Titles are set after initComponents, which sets its own default title that would otherwise
     * overwrite them. No search runs directly here; searching is left to the polling thread
     * started below.
     */
    private void setup(int kind, boolean withOffice)
    {
        initComponents();
        this.employeeKind = kind;
        includeOffice = withOffice;

        if (kind == facturacion.ent.Employee.KIND_SELLER)
            setTitle("Seleccione Vendedor");
        else
            setTitle("Seleccione Empleado");
        notFoundLabel.setVisible(false);
        // The count is read once here; search compares it against SEARCH_ROW_LIMIT on every call.
        employeeTypeId = facturacion.app.Catalogs.count(reutil.Cacheado.getIdTabla("Empleado"));
        resultsTable.getSelectionModel().addListSelectionListener(
            new TableSelectionHandler2(this));
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));

        // Background thread that watches the search text and the filter.
        new Thread(this).start();

        refreshButtons();
        searchField.requestFocus();
        UtilI.showWindow(this);
    }

    /**
     * Accept is enabled only with a selected row. Agregar Nuevo is disabled when permission check
     * 4001 fails and is never enabled again here; openAddDialog relies on that state for the F2
     * shortcut.
     */
    final void refreshButtons()
    {
        acceptButton.setEnabled(resultsTable.getSelectedRow() != -1);

        if (!reutil.Permiso.ok(4001))
            addNewButton.setEnabled(false);
    }

    /**
     * Copies the field's text into the volatile queryText so the polling thread can see it; on a
     * read failure the error is shown and queryText keeps its previous value.
     */
    final void readSearchText()
    {
        try
        {
            queryText = searchField.getDocument().getText(0,
                searchField.getDocument().getLength());
        } catch (Exception ex)
        {
            UtilI.showError(this, ex);
        }
    }

    /**
     * Polls the search text and the status filter and schedules a search
     * on the event thread whenever either changes. Closes the dialog once
     * a selection has been made.
     */
    @Override
    public void run()
    {
        while (true)
        {
            if (finished)
            {
                disposeLater();
                return;
            }

            // finished is checked again after the pause, so a choice made during the sleep ends
            // the loop without posting another search.
            Util.pausa(20);

            if (finished)
            {
                disposeLater();
                return;
            }

            // Each shared field is read once into a local, so the comparison and the posted task
            // use the same snapshot even if the UI changes them meanwhile.
            int kind = statusKind;

            String query = queryText;

            // The comparison ignores case, so changing only letter case, e.g. "ana" to "Ana",
            // triggers no search.
            if (query.equalsIgnoreCase(lastQuery) && kind == lastKind)
                continue;
            SwingUtilities.invokeLater(new SearchTask(this, this, kind, query));
        }
    }

    /**
     * Hiding and disposing are posted to the event thread because run executes on the polling
     * thread, and Swing components are to be changed only on the event thread.
     */
    private void disposeLater()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                EmployeeSelectDialog.this.setVisible(false);
                EmployeeSelectDialog.this.dispose();
            }
        });
    }

    /**
     * Search for employees given a search term.
     * @param kind Status filter of the search (active, inactive or both).
     * @param query Search text, a RUT or part of a name.
     */
    void search(int kind, String query)
    {
        boolean mustSelectOffice = false;
        // A query of at most one character after trimming, e.g. " a ", is refused when the
        // employee count exceeds SEARCH_ROW_LIMIT; the table gives way to the "SEA MÁS ESPECÍFICO"
        // label.
        if (!mustSelectOffice && query.trim().length() <= 1 &&
            employeeTypeId > facturacion.ent.Constants.SEARCH_ROW_LIMIT)
        {
            tableScroll.setVisible(false);
            hintLabel.setVisible(false);
            notFoundLabel.setVisible(true);
            // Resetting lastKind keeps the shortcuts below from treating the next query as a
            // refinement of this refused one, so a real fetch follows.
            lastKind = -1;
            return;
        }

        // Optimize the search so that we avoid unnecessary queries
        if (lastKind == kind)
        {
            // A query that contains the one behind searchResult is treated as a narrowing and
            // filtered locally: with lastFilter "ana", the query "mariana" reuses the stored
            // result without a fetch.
            if (lastFilter != null &&
                query.indexOf(lastFilter) != -1)
            {
                fillTable(query);
                lastQuery = query;
                return;
            }
            else if (!mustSelectOffice && lastFilter == null &&
                query.indexOf(lastQuery) != -1)
            {
                // When the last fetch found nothing and the new query contains that query, e.g.
                // "xyz" then "xyzw", the fetch is skipped and the not-found label stays; only
                // lastQuery is updated, so the poller stops reposting it.
                lastQuery = query;
                return;
            }
        }
        // Both are recorded before fetching, so after a failed fetch the poller does not retry
        // until the text or status changes.
        lastKind = kind;
        lastQuery = query;

        if (mustSelectOffice)
        {
            searchResult = facturacion.ent.Constants.officeData;
        }
        else
        {
            try
            {
                searchResult = facturacion.app.AppContext.DataAccess.searchEmployees(
                    facturacion.app.AppContext.Session, kind, query, employeeKind,
                    includeOffice);
            } catch (Exception ex)
            {
                UtilI.showError(this, ex);
                return;
            }
        }

        // A null result means nothing was found. The table gives way to the label, and lastFilter
        // is cleared so later narrowing cannot reuse a stale result.
        if (searchResult == null)
        {
            tableScroll.setVisible(false);
            hintLabel.setVisible(false);
            notFoundLabel.setVisible(true);
            lastFilter = null;
        }
        else
        {
            tableScroll.setVisible(true);
            hintLabel.setVisible(true);
            notFoundLabel.setVisible(false);
            // Recording the query that produced searchResult enables the local narrowing above.
            lastFilter = query;
            fillTable(query);
        }
    }
    /**
     * Fills the table with the rows of the last search result whose RUT
     * starts with the given text or whose name matches it. The "(oficina)"
     * entry is skipped unless it is included.
     */
    private void fillTable(String query)
    {
        resultTable = new reutil.Informe();
        // Dots and dashes are stripped from the formatted query and from each RUT, so a stored
        // "12.345.678-9" is compared as "123456789". A RUT must start with the key, whereas names
        // go through Util.matches.
        String key = Util.formatearMay(Util.formatearMay(query).replace(".", "").replace("-", ""));
        for (int i=0; i<searchResult.size(); ++i)
        {
            String rut = ""+searchResult.get(i, 0);
            String custName = ""+searchResult.get(i, 1);

            // The "(oficina)" row is dropped unless the dialog was built with withOffice.
            if (!includeOffice && rut.equals("(oficina)"))
                continue;

            boolean add = false;

            if (rut.replace(".", "").replace("-", "").startsWith(key))
                add = true;
            else if (Util.matches(key, custName))
                add = true;

            if (add)
            {
                Vector row = new Vector();
                row.add(searchResult.get(i, 0)); // RUT
                row.add(searchResult.get(i, 1)); // name
                row.add(searchResult.getExtra(i, "Id")); // ID of entity
                resultTable.agregarFila(row);
            }
        }

        // The id is set aside under the extra key "Id", leaving RUT and name as the two titled
        // columns, sized 16 and 84; selectCurrentRow reads ids back under that key.
        resultTable.pasarAExtra(2, "Id");
        resultTable.setTitulosColumnas(new String[] { "RUT", "Nombre" });
        int[] cellWidths = new int[] { 16, 84 };
        UtilI.fillTable(resultsTable, cellWidths, resultTable);
    }

    /**
     * Places the widgets at fixed coordinates and registers the dialog as listener on each;
     * notFoundLabel sits beside the search field and is shown or hidden by search.
     */
    private void initComponents()
    {
        statusGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        acceptButton = new javax.swing.JButton();
        addNewButton = new javax.swing.JButton();
        hintLabel = new javax.swing.JLabel();
        searchField = new javax.swing.JTextField();
        searchLabel = new javax.swing.JLabel();
        tableScroll = new javax.swing.JScrollPane();
        resultsTable = new javax.swing.JTable();
        filterPanel = new javax.swing.JPanel();
        activeRadio = new javax.swing.JRadioButton();
        inactiveRadio = new javax.swing.JRadioButton();
        bothRadio = new javax.swing.JRadioButton();
        notFoundLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Empleado");
        addWindowListener(this);

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        mainPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 468, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        mainPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 468, -1, -1));

        addNewButton.setText("Agregar Nuevo");
        addNewButton.addActionListener(this);

        mainPanel.add(addNewButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 468, -1, -1));

        hintLabel.setText("o seleccione de la lista :");
        mainPanel.add(hintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        searchField.addActionListener(this);
        searchField.addKeyListener(this);

        mainPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 110, -1));

        searchLabel.setText("Busque por RUT o parte del nombre :");
        mainPanel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        resultsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "RUT", "Razón Social"
            }
        ));
        resultsTable.addKeyListener(this);
        resultsTable.addMouseListener(this);

        tableScroll.setViewportView(resultsTable);

        mainPanel.add(tableScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, 549, 351));

        filterPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        statusGroup.add(activeRadio);
        // Activos is selected before its listener is attached, so no item event fires during
        // construction and statusKind keeps its active default.
        activeRadio.setSelected(true);
        activeRadio.setText("Activos");
        activeRadio.addItemListener(this);

        filterPanel.add(activeRadio);

        statusGroup.add(inactiveRadio);
        inactiveRadio.setText("Inactivos");
        inactiveRadio.addItemListener(this);

        filterPanel.add(inactiveRadio);

        statusGroup.add(bothRadio);
        bothRadio.setText("Ambos");
        bothRadio.addItemListener(this);

        filterPanel.add(bothRadio);

        mainPanel.add(filterPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(333, 432, 243, -1));

        notFoundLabel.setForeground(new java.awt.Color(255, 0, 0));
        notFoundLabel.setText("<-  SEA MÁS ESPECÍFICO");
        mainPanel.add(notFoundLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 585, 504));

        pack();
    }

    /**
     * Enter in the search field goes to acceptSelection, which tries to resolve the typed RUT or
     * name directly.
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // ActionListener
        if (evt.getSource() == cancelButton)
            cancel(evt);

        else if (evt.getSource() == acceptButton)
            confirmSelection(evt);

        else if (evt.getSource() == addNewButton)
            addNew(evt);

        else if (evt.getSource() == searchField)
            acceptSelection(evt);
    }

    @Override
    public void itemStateChanged(ItemEvent evt)
    {
        // ItemListener
        if (evt.getSource() == activeRadio)
        {
            onActiveChosen(evt);
        }

        else if (evt.getSource() == inactiveRadio)
        {
            onInactiveChosen(evt);
        }

        else if (evt.getSource() == bothRadio)
        {
            onBothChosen(evt);
        }
    }

    /**
     * In the search field Down moves into the table and F2 opens the add dialog; in the table
     * Enter picks the row.
     */
    @Override
    public void keyPressed(KeyEvent evt)
    {
        // KeyListener
        if (evt.getSource() == searchField)
        {
            handleArrowDown(evt);
        }
        else if (evt.getSource() == resultsTable)
        {
            handleTableEnter(evt);
        }
    }

    @Override
    public void keyReleased(KeyEvent evt)
    {
        // KeyListener
    }

    @Override
    public void keyTyped(KeyEvent evt)
    {
        // KeyListener
    }

    @Override
    public void mouseClicked(MouseEvent evt)
    {
        // MouseListener
        if (evt.getSource() == resultsTable)
        {
            handleTableClick(evt);
        }
    }

    @Override
    public void mouseEntered(MouseEvent evt)
    {
        // MouseListener
    }

    @Override
    public void mouseExited(MouseEvent evt)
    {
        // MouseListener
    }

    @Override
    public void mousePressed(MouseEvent evt)
    {
        // MouseListener
    }

    @Override
    public void mouseReleased(MouseEvent evt)
    {
        // MouseListener
    }

    @Override
    public void windowActivated(WindowEvent evt)
    {
        // WindowListener
    }

    @Override
    public void windowClosed(WindowEvent evt)
    {
        // WindowListener
    }

    /**
     * Closing with the window button goes through close, which also stops the polling thread.
     */
    @Override
    public void windowClosing(WindowEvent evt)
    {
        // WindowListener
        if (evt.getSource() == this)
            close(evt);
    }

    @Override
    public void windowDeactivated(WindowEvent evt)
    {
        // WindowListener
    }

    @Override
    public void windowDeiconified(WindowEvent evt)
    {
        // WindowListener
    }

    @Override
    public void windowIconified(WindowEvent evt)
    {
        // WindowListener
    }

    @Override
    public void windowOpened(WindowEvent evt)
    {
        // WindowListener
    }

    private void handleTableClick(MouseEvent evt)
    {
        // The selected-row check keeps selectCurrentRow from reading row -1.
        if (evt.getClickCount() == 2 && resultsTable.getSelectedRow() != -1)
            selectCurrentRow();
    }

    private void handleTableEnter(KeyEvent evt)
    {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER && resultsTable.getSelectedRow() != -1)
            selectCurrentRow();
    }

    /**
     * Only records the new status in statusKind; the polling thread notices the change and posts
     * the search, so no fetch happens during this call. The isSelected check ignores the event of
     * the radio losing selection.
     */
    private void onBothChosen(ItemEvent evt)
    {
        if (bothRadio.isSelected())
        {
            statusKind = facturacion.ent.Constants.STATUS_ALL;
            refreshButtons();
            // Focus returns to the search field so typing can go on after clicking a radio.
            searchField.requestFocus();
        }
    }

    /**
     * Same as onBothChosen, for the inactive status.
     */
    private void onInactiveChosen(ItemEvent evt)
    {
        if (inactiveRadio.isSelected())
        {
            statusKind = facturacion.ent.Constants.STATUS_INACTIVE;
            refreshButtons();
            searchField.requestFocus();
        }
    }

    /**
     * Same as onBothChosen, for the active status.
     */
    private void onActiveChosen(ItemEvent evt)
    {
        if (activeRadio.isSelected())
        {
            statusKind = facturacion.ent.Constants.STATUS_ACTIVE;
            refreshButtons();
            searchField.requestFocus();
        }
    }

    private void handleArrowDown(KeyEvent evt)
    {
        // resultTable is null until the first fillTable, so Down does nothing before then. With no
        // selection row 0 is chosen; with 3 rows and row 2 selected, the selection stays put.
        if (resultTable != null && evt.getKeyCode() == KeyEvent.VK_DOWN)
        {
            int selectedRow = resultsTable.getSelectedRow();
            if (selectedRow == -1)
            {
                if (resultTable.size() > 0)
                    resultsTable.setRowSelectionInterval(0, 0);
            }
            else if (selectedRow < resultTable.size() - 1)
            {
                resultsTable.setRowSelectionInterval(
                    selectedRow+1, selectedRow+1);
            }
            resultsTable.requestFocus();
        }
        else if (evt.getKeyCode() == KeyEvent.VK_F2)
        {
            // F2 is a shortcut for Agregar Nuevo; openAddDialog applies the same enabled state as
            // the button.
            openAddDialog();
        }
    }

    /**
     * Handles Enter in the search field. The text is formatted as a RUT and
     * looked up in the current results; when there are no results the
     * employee is fetched by that RUT.
     */
    private void acceptSelection(ActionEvent evt)
    {
        UtilI.commitEdits(this);

        // The field is rewritten in RUT format first, so both the RUT comparison and the lookup
        // below use that form.
        searchField.setText(Util.formatRut(searchField.getText()));

        // If the query is empty then it is not useful
        if (searchField.getText().length() == 0)
            return;

        facturacion.ent.Employee employee = null;

        // Without withOffice, typing "(oficina)" ends at the not-found message.
        if (!includeOffice && searchField.getText().equals("(oficina)"))
        {
            employee = null;
        }
        else if (resultTable != null)
        {
            // A RUT match wins over a name match: every row is checked by RUT before any row is
            // checked by name, and the name check ignores case.
            for (int i=0; i<resultTable.size(); ++i)
            {
                String rut = ""+resultTable.get(i, 0);
                if (searchField.getText().equals(rut))
                {
                    selectedId = resultTable.getExtraInt(i, "id");
                    finished = true;
                    return;
                }
            }
            for (int i=0; i<resultTable.size(); ++i)
            {
                String name = ""+resultTable.get(i, 1);
                if (searchField.getText().equalsIgnoreCase(name))
                {
                    selectedId = resultTable.getExtraInt(i, "id");
                    finished = true;
                    return;
                }
            }
        }
        else
        {
            // The direct lookup runs only while resultTable is still null; once a table exists,
            // text that matches no row ends at the not-found message.
            try
            {
                employee = facturacion.app.AppContext.DataAccess.findEmployeeByRut(
                    facturacion.app.AppContext.Session, searchField.getText());
            }
            catch (Exception ex)
            {
                UtilI.showError(this, ex);
                return;
            }
        }

        if (employee == null)
        {
            UtilI.showMessage(this, "No hay empleado con ese RUT");
            return;
        }
        // A RUT lookup stores the whole record, so getSelectedEmployee needs no further fetch.
        selectedObject = employee;
        finished = true;
    }

    private void addNew(ActionEvent evt)
    {
        openAddDialog();
    }

    /**
     * Guarded by the button's enabled state, so the F2 path keeps the permission rule from
     * refreshButtons. The detail dialog is opened with id -1 and its result read right after
     * construction; null leaves this dialog open, otherwise the result's id is stored and finished
     * closes the dialog.
     */
    private void openAddDialog()
    {
        if (!addNewButton.isEnabled())
            return;

        EmployeeDetailDialog dlg = new EmployeeDetailDialog(this, true, -1, true);

        if (dlg.getResult() == null)
            return;
        selectedId = ((facturacion.ent.Employee)dlg.getResult()).id;
        finished = true;
    }

    private void confirmSelection(ActionEvent evt)
    {
        selectCurrentRow();
    }

    /**
     * Only sets finished; the polling thread disposes the dialog on its next pass, leaving
     * selectedId at -1 unless it was set earlier.
     */
    private void cancel(ActionEvent evt)
    {
        finished = true;
    }

    /**
     * Stores only the id and lets getSelectedEmployee fetch the record later; callers check that a
     * row is selected first.
     */
    private void selectCurrentRow()
    {
        int row = resultsTable.getSelectedRow();
        selectedId = (Integer)resultTable.getExtra(row, "Id");
        finished = true;
    }

    /**
     * Returns the cached or directly fetched record first; otherwise it loads the record by
     * selectedId and caches it, so repeated calls fetch once. Returns null when nothing was
     * chosen, or when the load fails after the error is shown.
     */
    public facturacion.ent.Employee getSelectedEmployee()
    {
        if (selectedObject != null)
            return (facturacion.ent.Employee)selectedObject;
        if (selectedId == -1)
            return null;
        try
        {
            selectedObject = facturacion.app.AppContext.DataAccess.getEmployee(
                facturacion.app.AppContext.Session, selectedId);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return null;
        }
        return (facturacion.ent.Employee)selectedObject;
    }

    /**
     * Prefers the held record's id, else selectedId, which is -1 when nothing was chosen.
     */
    public int getSelectedId()
    {
        if (selectedObject != null)
            return ((facturacion.ent.Employee)selectedObject).id;
        else
            return selectedId;
    }

    /**
     * Sets finished so the polling thread ends, then disposes at once, since window events arrive
     * on the event thread.
     */
    private void close(WindowEvent evt)
    {
        finished = true;
        this.setVisible(false);
        this.dispose();
    }

    private javax.swing.JButton acceptButton;
    private javax.swing.JRadioButton activeRadio;
    private javax.swing.JButton addNewButton;
    private javax.swing.JRadioButton bothRadio;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JLabel hintLabel;
    private javax.swing.JRadioButton inactiveRadio;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JLabel notFoundLabel;
    private javax.swing.JTable resultsTable;
    private javax.swing.JTextField searchField;
    private javax.swing.JLabel searchLabel;
    private javax.swing.JScrollPane tableScroll;
    private javax.swing.ButtonGroup statusGroup;
}
