/*
 * A company picker that loads a company list from AppContext.CatalogService, shows it as a
 * filterable table and records the company the user settles on. The constructor builds the
 * components, wires the listeners, loads the list through a source chosen by mode, and then shows
 * the window through UtilI.showWindow. The user can accept a row by double-click, Enter or
 * Aceptar, look a company up by RUT by pressing Enter in the search field, or create one through
 * OtherCompanyDialog. Each path that succeeds stores the result in selectedCompany and disposes
 * the dialog. The caller reads the result through getSelectedCompany, which stays null when the
 * dialog is cancelled or closed before any path succeeds.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.JScrollPane;

import facturacion.app.AppContext;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Permiso;
import reutil.OtraEmpresa;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * One instance is the listener for its own buttons, text field, table and window, so each handler
 * routes events by comparing the event source with the component fields.
 */
public class CompanySelectDialog2 extends JDialog implements ActionListener, KeyListener, MouseListener, WindowListener
            {
// Data
private Object selectedCompany;
/**
 * Holds the OtraEmpresa entries as loaded. filterCompanies only reads it to build the visible
 * rows, and selectCompanyFromRow searches it by id, so row indexes never point into this list
 * directly.
 */
private Vector companies = new Vector();
/**
 * -1 comes from the two-argument constructor and loads the price-list-access companies. Any
 * positive value hides "Agregar Nueva", auto-accepts a list with exactly one company, and picks
 * the stock or default company list.
 */
private int mode = -1;
/**
 * loadCompanies tests only for MODE_ALTERNATE, so 1 or any other positive mode takes the
 * default-companies branch.
 */
public static int MODE_DEFAULT = 1;
public static int MODE_ALTERNATE = 2;

// Constructors
public CompanySelectDialog2(javax.swing.JDialog owner, boolean modal)
            {
            super(owner, modal);


            // Create components:
            initialize();
            }

public CompanySelectDialog2(javax.swing.JDialog owner, boolean modal, int mode)
            {
            super(owner, modal);

            // This must be set before initialize, because initialize and loadCompanies read mode.
            this.mode = mode;


            // Create components:
            initialize();
            }

/**
 * The steps run in a fixed order: components must exist before listeners are attached and before
 * loadCompanies fills the table, and the single-company shortcut must run before showWindow so the
 * dialog can close without being shown.
 */
private void initialize()
            {
            // Create components:
            createComponents();

            if (mode > 0)
                {
                newButton.setVisible(false);
                }

            // Add listeners to components:
            companyTable.getSelectionModel().addListSelectionListener
                (new CompanySelectionListener(this));
            // SearchDocumentListener receives this dialog and is attached to the search text's
            // document, so it is notified of each change to the filter text.
            searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));

            // Load companies into table:
            loadCompanies();

            // With a positive mode and one company, row 0 is selected and accepted right away, and
            // the return skips showWindow. If the lookup in acceptSelection fails, the dialog is
            // still never shown by this path.
            if (mode > 0 && companies.size() == 1)
                {
                companyTable.setRowSelectionInterval(0, 0);
                acceptSelection();
                return;
                }

            // Update buttons:
            updateButtons();

            // request focus on search field:
            searchField.requestFocus();

            // Show dialog:
            UtilI.showWindow(this);
            }

/**
 * Package-private so that CompanySelectionListener can call it after each settled selection
 * change. Aceptar is enabled only while a row is selected. Nothing here re-enables "Agregar Nueva"
 * once Permiso.ok(4) has disabled it.
 */
final void updateButtons()
            {
            selectButton.setEnabled(companyTable.getSelectedRow() != -1);

            if (Permiso.ok(4) == false)
                {
                newButton.setEnabled(false);
                }
            }

/**
 * When the catalog call throws, the error is shown and filtering is skipped. tableModel then stays
 * null and the table keeps the empty placeholder model from createComponents.
 */
private void loadCompanies()
            {
            // Get list of companies:
            try
                {
                if (mode  > 0)
                    {
                    if (mode == MODE_ALTERNATE)
                        {
                        companies = AppContext.CatalogService.getStockCompanies(AppContext.Session);
                        }
                    else
                        {
                        companies = AppContext.CatalogService.getDefaultCompanies(AppContext.Session);
                        }
                    }
                else
                    {
                    companies = AppContext.CatalogService.getPriceListAccess(AppContext.Session);
                    }
                }
            catch (Exception ex)
                {
                UtilI.showError(this, ex);
                return;
                }

            // Filter and show list, if any:
            filterCompanies();
            }

/**
 * Rebuilds a new Informe from the full company list on every call, so earlier filters never narrow
 * later ones. An entry is listed when its upper-cased RUT starts with the upper-cased filter, or
 * when Util.matches accepts its name. Either test alone is enough.
 */
final void filterCompanies()
            {
            // Set headings:
            String[] headings = { "RUT", "Nombre" };

            // Create filtered company list:
            tableModel = new Informe(headings);
            Vector row;
            String filter;

            // get current search filter:
            try
                {
                // Reads the text through the document rather than getText, the same source
                // SearchDocumentListener observes. On failure the previous table is left as it
                // was.
                filter = searchField.getDocument().getText(0, searchField.getDocument().getLength());
                }
            catch (Exception ex)
                {
                UtilI.showError(this, ex);
                return;
                }

            filter = Util.formatear(filter);
            filter = Util.formatear(filter);

            for (Iterator iter = companies.iterator(); iter.hasNext(); )
                {
                // Get next entry:
                OtraEmpresa entry = (OtraEmpresa)iter.next();

                // Assume we're not listing this company:
                boolean listIt = false;

                // See if entry matches filter:
                if (entry.rut.toUpperCase().startsWith(Util.formatearMay(filter)))
                    { listIt = true; }
                else if (Util.matches(filter, entry.nombre))
                    { listIt = true; }


                if (listIt == true)
                    {
                    row = new Vector();
                    row.add(entry.rut);
                    row.add(entry.nombre);
                    // The id is added as a third column so the row can be mapped back to its
                    // OtraEmpresa after filtering reorders or drops rows.
                    row.add(entry.id);
                    tableModel.agregarFila(row);
                    }
                }

            // Hide id column:
            tableModel.pasarAExtra(2, "Id");

            // Display table:
            int[] columnWidths = { 20, 80 };
            // The widths cover only the two visible columns, RUT and Nombre.
            UtilI.fillTable(companyTable, columnWidths, tableModel);
            }

// Components
    private JButton cancelButton;
    private JButton selectButton;
    private JButton newButton;
    private JLabel filterLabel;
    private JLabel listLabel;
    private JPanel contentPanel;
    private ButtonGroup buttonGroup;
    private JScrollPane scrollPane;
    private javax.swing.JTable companyTable;
    private javax.swing.JTextField searchField;

    /**
     * Every component is placed with AbsoluteLayout coordinates, so moving or resizing one means
     * editing its AbsoluteConstraints. The three-column table model set here is only a placeholder
     * until filterCompanies calls UtilI.fillTable.
     */
    private void createComponents()
    {

        buttonGroup = new javax.swing.ButtonGroup();
        contentPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        selectButton = new javax.swing.JButton();
        newButton = new javax.swing.JButton();
        listLabel = new javax.swing.JLabel();
        searchField = new javax.swing.JTextField();
        filterLabel = new javax.swing.JLabel();
        scrollPane = new javax.swing.JScrollPane();
        companyTable = new javax.swing.JTable();

        // DISPOSE_ON_CLOSE works together with windowClosing below, which also hides and disposes
        // the dialog without touching selectedCompany.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Empresa");
        addWindowListener(this);

        getContentPane().setLayout(new AbsoluteLayout());

        contentPanel.setLayout(new AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        contentPanel.add(cancelButton, new AbsoluteConstraints(360, 468, -1, -1));

        selectButton.setText("Aceptar");
        selectButton.addActionListener(this);
        contentPanel.add(selectButton, new AbsoluteConstraints(279, 468, -1, -1));

        newButton.setText("Agregar Nueva");
        newButton.addActionListener(this);
        contentPanel.add(newButton, new AbsoluteConstraints(18, 468, -1, -1));

        listLabel.setText("o seleccione de la lista :");
        contentPanel.add(listLabel, new AbsoluteConstraints(18, 63, -1, -1));

        // The action listener sends Enter to onSearch. The key listener sends the down arrow to
        // onSearchKeyPressed.
        searchField.addActionListener(this);
        searchField.addKeyListener(this);
        contentPanel.add(searchField, new AbsoluteConstraints(18, 36, 110, -1));

        filterLabel.setText("Busque por RUT o parte del nombre :");
        contentPanel.add(filterLabel, new AbsoluteConstraints(18, 18, -1, -1));

        companyTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][]
            {

            },
            new String []
            {
                "Código", "Descripción", "Stock"
            }
        ));
        // The key listener lets Enter accept a row. The mouse listener lets a double-click accept
        // one.
        companyTable.addKeyListener(this);
        companyTable.addMouseListener(this);
        scrollPane.setViewportView(companyTable);

        contentPanel.add(scrollPane, new AbsoluteConstraints(18, 81, 414, 351));

        getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 450, 504));

        pack();
    }

// Event handling
public void actionPerformed(ActionEvent event)
            {
            // Each source maps to exactly one handler. Events from any other source are ignored.
            if (event.getSource()==cancelButton) { onCancel(event); }
            else if (event.getSource()==selectButton) { onSelect(event); }
            else if (event.getSource()==newButton) { onAddNew(event); }
            else if (event.getSource()==searchField) { onSearch(event); }
            }

/**
 * Only key presses are handled. Release and typed events are left empty.
 */
public void keyPressed(KeyEvent event)
            {
            if (event.getSource() == searchField)
                {
                onSearchKeyPressed(event);
                }
            else if (event.getSource() == companyTable)
                {
                onTableKeyPressed(event);
                }
            }

public void keyReleased(KeyEvent event)
            {
            }

public void keyTyped(KeyEvent event)
            {
            }

public void mouseClicked(MouseEvent event)
            {
            if (event.getSource() == companyTable)
                {
                onTableClicked(event);
                }
            }

public void mouseEntered(MouseEvent event)
            {
            }

public void mouseExited(MouseEvent event)
            {
            }

public void mousePressed(MouseEvent event)
            {
            }

public void mouseReleased(MouseEvent event)
            {
            }

public void windowActivated(WindowEvent event){ }
public void windowClosed(WindowEvent event){ }
/**
 * The source check limits handling to this dialog's own closing event.
 */
public void windowClosing(WindowEvent event){ if (event.getSource()==this){ onWindowClosing(event); } }
public void windowDeactivated(WindowEvent event){ }
public void windowDeiconified(WindowEvent event){ }
public void windowIconified(WindowEvent event){ }
public void windowOpened(WindowEvent event){ }
/**
 * Swing has already selected the row under the pointer when the second click arrives. A
 * double-click on empty table space, with no selection, does nothing.
 */
private void onTableClicked(MouseEvent event)
            {
            // Double-click?
            if (event.getClickCount() != 2)
                {
                return;
                }

            // Clicked on a row?
            if (companyTable.getSelectedRow() == -1)
                {
                return;
                }

            acceptSelection();
            }

/**
 * Maps the selected table row to its company: it reads the hidden Id and scans companies for an
 * equal id, stopping at the first match. When nothing matches, selectedCompany keeps its earlier
 * value.
 */
private void selectCompanyFromRow()
                {
                // Get row selected and id for company:
                int row = companyTable.getSelectedRow();
                // Unboxes the Integer stored by filterCompanies. This expects a row to be selected
                // and tableModel to be built.
                int id = (Integer)tableModel.getExtra(row, "Id");

                // Find company in list and select it:
                for (Iterator iter = companies.iterator(); iter.hasNext(); )
                    {
                    OtraEmpresa entry = (OtraEmpresa)iter.next();
                    if (entry.id == id)
                        {
                        selectedCompany = entry;
                        break;
                        }
                    }
                }

/**
 * Enter with no row selected is ignored, and other keys fall through unchanged.
 */
private void onTableKeyPressed(KeyEvent event)
                {
                // Press enter to select from table:
                if (event.getKeyCode() == KeyEvent.VK_ENTER)
                    {
                    // Clicked on a row?
                    if (companyTable.getSelectedRow() == -1)
                        {
                        return;
                        }
                    acceptSelection();
                    return;
                    }
                }

/**
 * The down arrow hands navigation from the search field to the table. With no selection, the first
 * row is selected if there is one. Otherwise the selection moves one row down, stopping at the
 * last row: with 3 rows and row 2 selected, 2 < 2 is false, so row 2 stays selected.
 */
private void onSearchKeyPressed(KeyEvent event)
                {
                // Down arrow selects next entry in table:
                if (event.getKeyCode() == KeyEvent.VK_DOWN)
                    {
                    int row = companyTable.getSelectedRow();

                    if (row == -1)
                        {
                        // Select first row, if any:
                        if (tableModel != null && tableModel.size() > 0)
                            {
                            companyTable.setRowSelectionInterval(0, 0);
                            }
                        }
                    else if (row < tableModel.size() - 1)
                        {
                        // Select next row down:
                        companyTable.setRowSelectionInterval(row+1, row+1);
                        }

                    // Focus moves to the table even when nothing was selected, so later arrows and
                    // Enter go to onTableKeyPressed.
                    companyTable.requestFocus();
                    }
                }

/**
 * Works in two stages: selectCompanyFromRow first finds the list entry, and its id is then passed
 * to findPriceListAccess. The returned record replaces the entry, so callers get the catalog's
 * full record rather than the list item. The dialog closes only after the lookup succeeds.
 */
private void acceptSelection()
                {
                // Select company from row:
                selectCompanyFromRow();

                // Obtain full information for the company:
                try
                    {
                    selectedCompany = AppContext.CatalogService.findPriceListAccess
                        (AppContext.Session, ((OtraEmpresa)selectedCompany).id);
                    }
                catch (Exception ex)
                    {
                    // On failure the dialog stays open and the list entry set above is cleared.
                    selectedCompany = null;
                    UtilI.showError(this, ex);
                    return;
                    }

                // Exit dialog:
                setVisible(false);
                dispose();
                }

/**
 * Util.formatRut normalises the typed RUT and writes it back into the field, so the user sees the
 * form that was searched. A blank result does nothing.
 */
private void onSearch(ActionEvent event)
                {
                // Set up RUT number for search:
                searchField.setText(Util.formatRut(searchField.getText()));

                if (searchField.getText().length() == 0)
                    {
                    return;
                    }

                // Look for company:
                try
                    {
                    // A null return means no match. selectedCompany is then null, and the warning
                    // below keeps the dialog open.
                    selectedCompany = AppContext.CatalogService.findCompanyByRut
                        (AppContext.Session, searchField.getText());
                    }
                catch (Exception ex)
                    {
                    UtilI.showError(this, ex);
                    return;
                    }

                // Found?
                if (selectedCompany != null)
                    {
                    // Exit dialog:
                    setVisible(false);
                    dispose();
                    return;
                    }
                UtilI.showWarning(this, "No se encuentra empresa con ese RUT.");
                }

/**
 * Null until the first successful filterCompanies, then replaced on every refilter. Its row order
 * matches the table's rows, which selectCompanyFromRow and the down-arrow handler rely on.
 */
private Informe tableModel = null;

/**
 * The nested OtherCompanyDialog is owned by this dialog and created as modal. A null result leaves
 * this dialog open with its selection untouched. A non-null result is stored directly, without the
 * findPriceListAccess lookup used for table rows.
 */
private void onAddNew(ActionEvent event)
                {
                // Display dialog:
                OtherCompanyDialog ccd = new OtherCompanyDialog(this, true, -1, true);
                if (ccd.getResult() == null)
                    {
                    return;
                    }

                // Selected company:
                selectedCompany = ccd.getResult();

                // Close dialog:
                setVisible(false);
                dispose();
                }

private void onSelect(ActionEvent event)
                {
                acceptSelection();
                }

/**
 * Cancel does not clear selectedCompany; an earlier failed accept has already cleared it.
 */
private void onCancel(ActionEvent event)
                {
                // Exit dialog:
                setVisible(false);
                dispose();
                }

/**
 * Returns Object because the value comes from whichever path set it: findPriceListAccess,
 * findCompanyByRut or OtherCompanyDialog.getResult. Callers must cast to match.
 */
public Object getSelectedCompany() { return selectedCompany; }

/**
 * Closing the window behaves like Cancelar: it hides and disposes without changing
 * selectedCompany.
 */
private void onWindowClosing(WindowEvent event)
            {
            // Same as canceling:
            setVisible(false);
            dispose();
            }

}
