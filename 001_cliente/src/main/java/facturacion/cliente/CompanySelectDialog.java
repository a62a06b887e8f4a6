/*
 * Lets the user pick a transport company from a list that narrows as they type. Construction
 * builds the widgets, attaches a selection handler and a search-document listener, loads the
 * companies for the status chosen by the radio buttons and shows the window. loadResults fetches
 * the full list from DataAccess into results, and fillTable keeps only the entries whose short
 * name or name matches the search text, rebuilding the table with each row's id kept out of sight.
 * Choosing a row (Accept, Enter or double-click) or adding a company stores the record in selected
 * and disposes the dialog; getSelected then returns it, or null when nothing was chosen.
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

import reutil.Util;
import reutil.UtilI;

public class CompanySelectDialog extends javax.swing.JDialog
    implements ActionListener, ItemListener, KeyListener, MouseListener,
        WindowListener
{
    /**
     * Every company of the chosen status, as returned by listTransportCompanies. Only loadResults
     * fills it, at setup and on a status change; fillTable filters it in memory without another
     * fetch.
     */
    private Vector results = new Vector();
    /**
     * Rows currently shown, rebuilt by each fillTable. selectCurrentRow reads ids from it by the
     * JTable's selected row index, and handleArrowDown uses its size as the row count.
     */
    private reutil.Informe resultTable = null;

    /**
     * This dialog's selection result is stored here.
     */
    private Object selected;

    /** Creates a new instance of CompanySelectDialog */
    public CompanySelectDialog(javax.swing.JDialog parent, boolean modal)
    {
        super(parent, modal);
        setup();
    }

    /**
     * Order matters: initComponents creates the table and search field that the next two lines
     * attach listeners to, and loadResults reads the radio buttons it builds. refreshButtons then
     * disables Accept because no row is selected yet, and the window is shown last so it opens
     * with data already in place.
     */
    private void setup()
    {
        initComponents();

        resultsTable.getSelectionModel().addListSelectionListener(
            new CompanySelectionHandler(this));
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));

        loadResults();
        refreshButtons();
        searchField.requestFocus();
        UtilI.showWindow(this);
    }

    /**
     * Accept is enabled only while a table row is selected. Agregar Nueva is disabled when
     * permission check 121 fails; nothing here enables it again, so once disabled it stays so for
     * the dialog's life.
     */
    final void refreshButtons()
    {
        acceptButton.setEnabled(resultsTable.getSelectedRow() != -1);

        if (!reutil.Permiso.ok(121))
            addNewButton.setEnabled(false);
    }

    /**
     * Maps the radio buttons to a status constant, active by default, and replaces results with
     * the fetched list. On a failure the error is shown and fillTable is skipped, so the table
     * keeps its previous rows.
     */
    private void loadResults()
    {
        int status = facturacion.ent.Constants.STATUS_ACTIVE;
        if (inactiveRadio.isSelected())
            status = facturacion.ent.Constants.STATUS_INACTIVE;
        else if (bothRadio.isSelected())
            status = facturacion.ent.Constants.STATUS_ALL;

        try
        {
            results = facturacion.app.AppContext.DataAccess.listTransportCompanies(
                facturacion.app.AppContext.Session, status);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        fillTable();
    }

    /**
     * Rebuilds the table from results, using the search text read straight from the field's
     * document. A company is kept when Util.matches accepts the query against its short name or,
     * failing that, its full name. Each kept row holds id, short name and name.
     */
    final void fillTable()
    {
        resultTable = new reutil.Informe();
        String query;
        try
        {
            query = searchField.getDocument().getText(0,
                searchField.getDocument().getLength());
        } catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        query = Util.formatearMay(Util.formatearMay(query));
        for (int i=0; i<results.size(); ++i)
        {
            facturacion.ent.TransportCompany cust =
                (facturacion.ent.TransportCompany)results.get(i);
            boolean add = false;
            if (Util.matches(query, cust.shortName))
                add = true;
            else if (Util.matches(query, cust.name))
                add = true;
            if (add)
            {
                Vector row = new Vector();
                row.add(cust.id);
                row.add(cust.shortName);
                row.add(cust.name);
                resultTable.agregarFila(row);
            }
        }

        // The id is set aside under the extra key "id", leaving two titled columns sized 22 and
        // 78; selectCurrentRow reads the id back under that key.
        resultTable.pasarAExtra(0, "id");
        resultTable.setTitulosColumnas(new String[] { "Nombre corto", "Nombre" });
        int[] cellWidths = new int[] { 22, 78 };
        UtilI.fillTable(resultsTable, cellWidths, resultTable);
    }

    /**
     * Places the widgets at fixed AbsoluteLayout coordinates and registers the dialog itself as
     * listener on buttons, search field, table, radios and window, so each handler below
     * dispatches on the event source.
     */
    private void initComponents()
    {
        statusGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        addNewButton = new javax.swing.JButton();
        hintLabel = new javax.swing.JLabel();
        searchField = new javax.swing.JTextField();
        searchLabel = new javax.swing.JLabel();
        tableScroll = new javax.swing.JScrollPane();
        resultsTable = new javax.swing.JTable();
        filterPanel = new javax.swing.JPanel();
        radioPanel = new javax.swing.JPanel();
        activeRadio = new javax.swing.JRadioButton();
        inactiveRadio = new javax.swing.JRadioButton();
        bothRadio = new javax.swing.JRadioButton();
        buttonPanel = new javax.swing.JPanel();
        acceptButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Empresa Transporte");
        addWindowListener(this);

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        addNewButton.setText("Agregar Nueva");
        addNewButton.addActionListener(this);

        mainPanel.add(addNewButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 423, -1, -1));

        hintLabel.setText("o seleccione de la lista :");
        mainPanel.add(hintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        searchField.addActionListener(this);
        searchField.addKeyListener(this);

        mainPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 110, -1));

        searchLabel.setText("Busque por parte de nombre o nombre corto :");
        mainPanel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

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

        mainPanel.add(tableScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, 495, 306));

        filterPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        radioPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        // The ButtonGroup makes the three status radios mutually exclusive.
        statusGroup.add(activeRadio);
        // Activos is selected before its item listener is added, so no itemStateChanged fires
        // during construction; the first load happens in setup and matches loadResults' active
        // default.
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

        mainPanel.add(filterPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 378, 297, -1));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        buttonPanel.add(acceptButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 414, 243, 36));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 531, 459));

        pack();
    }

    /**
     * One listener serves all four action sources, so the source decides which handler runs.
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // ActionListener
        if (evt.getSource() == addNewButton)
            addNew(evt);

        else if (evt.getSource() == searchField)
            onSearchAction(evt);

        else if (evt.getSource() == acceptButton)
            confirmSelection(evt);

        else if (evt.getSource() == cancelButton)
            cancel(evt);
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
     * In the search field Down moves into the table; in the table Enter picks the selected row.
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

    /**
     * A double-click on the table picks the selected row.
     */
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
     * Closing with the window button goes through close, which leaves selected untouched, so
     * getSelected yields null unless a choice was already stored.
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

    /**
     * Needs exactly two clicks and a selected row; the row check keeps selectCurrentRow from
     * reading row -1.
     */
    private void handleTableClick(java.awt.event.MouseEvent evt)
    {
        if (evt.getClickCount() == 2 && resultsTable.getSelectedRow() != -1)
            selectCurrentRow();
    }

    /**
     * Enter picks the row only when one is selected, for the same reason as the double-click
     * check.
     */
    private void handleTableEnter(java.awt.event.KeyEvent evt)
    {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER && resultsTable.getSelectedRow() != -1)
            selectCurrentRow();
    }

    /**
     * With no selection Down picks the first row if any exist; otherwise it advances one row but
     * stops at the last. With 3 rows and row 2 selected, the selection stays on row 2. Focus moves
     * to the table even when nothing could be selected.
     */
    private void handleArrowDown(java.awt.event.KeyEvent evt)
    {
        if (evt.getKeyCode() == KeyEvent.VK_DOWN)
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
    }

    private void onSearchAction(ActionEvent evt)
    {

    }

    /**
     * Opens the company detail dialog with id -1 and reads getResultado right after construction.
     * A null result leaves this dialog open; otherwise that result becomes the selection and this
     * dialog closes.
     */
    private void addNew(ActionEvent evt)
    {
        EmpresaTransporteDialog dlg = new EmpresaTransporteDialog(
            this, true, -1, true);
        if (dlg.getResultado() == null)
            return;
        selected = dlg.getResultado();
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Accept is enabled only with a selected row (see refreshButtons), which selectCurrentRow
     * relies on.
     */
    private void confirmSelection(ActionEvent evt)
    {
        selectCurrentRow();
    }

    /**
     * Leaves selected as it is, null unless a choice was already stored.
     */
    private void cancel(ActionEvent evt)
    {
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Maps the selected row to its hidden id, then loads the full company through obtenerEmpresa,
     * so callers get that record rather than the table row. Callers must make sure a row is
     * selected. If the lookup fails, the error is shown and the dialog stays open with selected
     * unchanged.
     */
    private void selectCurrentRow()
    {
        int row = resultsTable.getSelectedRow();
        int id = (Integer)resultTable.getExtra(row, "id");
        try
        {
            selected = facturacion.app.AppContext.DataAccess.obtenerEmpresa(
                facturacion.app.AppContext.Session, id);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        this.setVisible(false);
        this.dispose();
    }

    /**
     * Returns the record stored by selectCurrentRow or addNew, or null after Cancel or a window
     * close.
     */
    public Object getSelected()
    {
        return selected;
    }

    private void close(WindowEvent evt)
    {
        this.setVisible(false);
        this.dispose();
    }

    /**
     * ItemListener fires both for the radio losing selection and for the one gaining it; checking
     * isSelected limits each switch to a single reload, done by the newly chosen radio.
     */
    private void onActiveChosen(java.awt.event.ItemEvent evt)
    {
        if (activeRadio.isSelected())
        {
            loadResults();
            // refreshButtons follows the reload because the rebuilt table may no longer hold a
            // selection.
            refreshButtons();
        }
    }

    /**
     * Same single-reload guard as onActiveChosen, for the inactive status.
     */
    private void onInactiveChosen(java.awt.event.ItemEvent evt)
    {
        if (inactiveRadio.isSelected())
        {
            loadResults();
            refreshButtons();
        }
    }

    /**
     * Same single-reload guard, for listing both statuses.
     */
    private void onBothChosen(java.awt.event.ItemEvent evt)
    {
        if (bothRadio.isSelected())
        {
            loadResults();
            refreshButtons();
        }
    }

    private javax.swing.JRadioButton activeRadio;
    private javax.swing.JRadioButton bothRadio;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton addNewButton;
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JLabel hintLabel;
    private javax.swing.JRadioButton inactiveRadio;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel radioPanel;
    private javax.swing.JTable resultsTable;
    private javax.swing.JTextField searchField;
    private javax.swing.JLabel searchLabel;
    private javax.swing.JScrollPane tableScroll;
    private javax.swing.ButtonGroup statusGroup;
}
