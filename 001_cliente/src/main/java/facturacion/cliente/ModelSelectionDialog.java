/*
 * Lets the user pick a product model for one customer, filtered by active or inactive status and
 * by part of the model name, and hands the choice back through getSelected. The constructor builds
 * the widgets, wires the listeners, loads models from AppContext.DataAccess into items and renders
 * them with fillTable. A radio change reloads items from the data source, while fillTable only
 * filters the list already held. Aceptar, Enter and a double click all run selectCurrent, which
 * maps the table row back to a Model through its hidden id, then acceptSelection, which re-reads
 * that model and closes the dialog. Agregar Nuevo opens ModelMaintenanceDialog and returns its
 * result instead.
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
import facturacion.ent.Model;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class ModelSelectionDialog
    extends JDialog
    implements ActionListener , ItemListener , KeyListener , MouseListener,
               WindowListener
{
    /**
     * Holds the models from the last successful getModels call; fillTable filters this list and
     * selectCurrent searches it by id. A failed load leaves it unchanged.
     */
    private Vector items = new Vector();
    /**
     * Rebuilt on every fillTable call; each row's id is kept as the extra value "Id" rather than
     * as a visible column.
     */
    private Informe tableModel = null;
    private int customerId;
    /**
     * Set by selectCurrent, then replaced by the re-read Model in acceptSelection or by the
     * maintenance dialog's result in onAddNew; stays null if the dialog closes before any of these
     * run.
     */
    private Object selected;

    public ModelSelectionDialog(JDialog parent, boolean modal, int customerId)
    {
        super(parent, modal);
        // A customer id of 0 is stored as -1, and -1 is the value passed on to getModels and
        // ModelMaintenanceDialog.
        if( customerId == 0 )
        	customerId = -1;
        
        this.customerId = customerId;
        initialize();
    }

    private void initialize()
    {
        // setup form :
        createComponents();
        // setup events :
        table.getSelectionModel().addListSelectionListener(new ParentSelectionListener(this));
        // Both listeners are attached only after createComponents, because table and searchField
        // are null until it runs; ParentSelectionListener keeps Aceptar in step with the row
        // selection.
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
        // fill table :
        loadItems();
        // Runs after the first load so that Aceptar starts disabled while no row is selected and
        // Agregar Nuevo reflects the permission checks.
        updateButtons();
        // first focus here :
        searchField.requestFocus();
        // center here :
        UtilI.showWindow(this);
    }

    /**
     * Aceptar is enabled only while a table row is selected. Agregar Nuevo is disabled when
     * neither permission check 1400 nor 214 passes; nothing in this method enables it.
     */
    final void updateButtons()
    {
        acceptButton.setEnabled(table.getSelectedRow() != -1);
        if (! (Permiso.ok(1400) ||
               Permiso.ok(214)))
            addButton.setEnabled(false);
    }

    private void loadItems()
    {
        // The status code sent to getModels follows the radio buttons and defaults to active; they
        // share statusGroup, so only one can be selected at a time.
        int code = DocumentTypes.ACTIVE;
        if (inactiveRadio.isSelected())
            code = DocumentTypes.INACTIVE;
        else if (bothRadio.isSelected())
            code = DocumentTypes.BOTH;

        try
        {
            items = AppContext.DataAccess.getModels(AppContext.Session,
                customerId, code);
        }
        catch (Exception ex)
        {
            // On a failed load the error is shown, and both items and the table keep their
            // previous contents.
            UtilI.showError(this, ex);
            return;
        }
        fillTable();
     }

    final void fillTable()
    {
        // Only brand and model name are visible columns; the id added as each row's first value is
        // registered as the extra "Id" by pasarAExtra below, which is how selectCurrent recovers
        // it.
        String[] columnNames = new String[]
            {"Marca", "Modelo"};
        this.tableModel = new Informe(columnNames);
        // filter :
        String f = "";
        try
        {
            f = searchField.getDocument().getText(0,
                searchField.getDocument().getLength());
        }
        catch (Exception ex)
        {
        	UtilI.showError(this, ex);
            return;
        }
        // The text is normalised by Util.formatear and matched as a substring of the upper-cased
        // model name, so the brand plays no part in the filter: a filter that formatear returns as
        // "ROL" matches a model named "Corolla" because "COROLLA" contains it.
        f = Util.formatear(f);

        for (Model model : (Vector<Model>)items)
        {
            boolean add = false;
            if( model.name.toUpperCase().indexOf(f) != -1 )
            	add = true;

            if( add )
            {
            	Vector row = new Vector();
            	row.add(Integer.valueOf(model.id));
            	try
                {
            		// The brand name is looked up once for each matching row; any failure stops
            		// the rebuild before UtilI.fillTable runs, so the table keeps showing its
            		// previous rows.
            		row.add(AppContext.DataAccess.getBrandName(AppContext.Session, model.brandId));
                }
            	catch (Exception ex)
                {
                  	UtilI.showError(this, ex);
                    return;
                }
            	row.add(model.name);
                this.tableModel.agregarFila(row);
            }
        }

        // set headers :
        tableModel.pasarAExtra(0, "Id");
        // Widths for the two visible columns, Marca and Modelo, in that order.
        int sizes[] =
        {
            35, 65
        };

        UtilI.fillTable(table, sizes, tableModel);
    }

    private JPanel mainPanel;
    private JScrollPane scrollPane;
    private JTable table;
    private JLabel searchLabel;
    private JTextField searchField;
    private JButton cancelButton;
    private JButton acceptButton;
    private JButton addButton;
    private JLabel listLabel;
    private JRadioButton inactiveRadio;
    private JRadioButton activeRadio;
    private JRadioButton bothRadio;
    private ButtonGroup statusGroup;
    private JPanel radioContainer;
    private JPanel radioPanel;

    private void createComponents()
    {
        this.statusGroup = new ButtonGroup();
        this.mainPanel = new JPanel();
        this.cancelButton = new JButton();
        this.acceptButton = new JButton();
        this.addButton = new JButton();
        this.listLabel = new JLabel();
        this.searchField = new JTextField();
        this.searchLabel = new JLabel();
        this.radioContainer = new JPanel();
        this.radioPanel = new JPanel();
        this.activeRadio = new JRadioButton();
        this.inactiveRadio = new JRadioButton();
        this.bothRadio = new JRadioButton();
        this.scrollPane = new JScrollPane();
        this.table = new JTable();
        getContentPane().setLayout(new AbsoluteLayout());

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Seleccione Modelo");
        addWindowListener(this);
        this.mainPanel.setLayout(new AbsoluteLayout());

        this.cancelButton.setText("Cancelar");
        this.cancelButton.addActionListener(this);
        this.mainPanel.add(this.cancelButton,
                           new AbsoluteConstraints(333, 468, -1, -1));

        this.acceptButton.setText("Aceptar");
        this.acceptButton.addActionListener(this);
        this.mainPanel.add(this.acceptButton,
                           new AbsoluteConstraints(252, 468, -1, -1));

        this.addButton.setText("Agregar Nuevo");
        this.addButton.addActionListener(this);
        this.mainPanel.add(this.addButton,
                           new AbsoluteConstraints(18, 468, -1, -1));
        this.listLabel.setText("o seleccione de la lista :");
        this.mainPanel.add(this.listLabel,
                           new AbsoluteConstraints(18, 63, -1, -1));

        // The key listener lets the Down arrow move from the search field into the table (see
        // onArrowDown).
        this.searchField.addKeyListener(this);
        this.mainPanel.add(this.searchField,
                           new AbsoluteConstraints(18, 36, 110, -1));
        this.searchLabel.setText("Busque por parte del nombre :");
        this.mainPanel.add(this.searchLabel,
                           new AbsoluteConstraints(18, 18, -1, -1));

        this.radioContainer.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

        this.radioPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

        this.statusGroup.add(this.activeRadio);
        // Activos is preselected before its item listener is attached, so building the form
        // triggers no reload; initialize performs the first load itself.
        this.activeRadio.setSelected(true);
        this.activeRadio.setText("Activos");
        this.activeRadio.addItemListener(this);
        this.radioPanel.add(this.activeRadio);

        this.statusGroup.add(this.inactiveRadio);
        this.inactiveRadio.setText("Inactivos");
        this.inactiveRadio.addItemListener(this);

        this.radioPanel.add(this.inactiveRadio);

        this.statusGroup.add(this.bothRadio);
        this.bothRadio.setText("Ambos");
        this.bothRadio.addItemListener(this);
        this.radioPanel.add(this.bothRadio);

        this.radioContainer.add(radioPanel);
        this.mainPanel.add(radioContainer,
                           new AbsoluteConstraints(144, 432, 270, -1));

        // Placeholder model with no rows; fillTable replaces it on the first load.
        this.table.setModel(new DefaultTableModel(new Object[][]
            {

        }, new String[]
            {
            "Código", "Descripción", "Stock"
        }));
        // Enter and a double click on the table both accept the selected row.
        this.table.addKeyListener(this);
        this.table.addMouseListener(this);
        this.scrollPane.setViewportView(this.table);

        this.mainPanel.add(scrollPane,
                           new AbsoluteConstraints(18, 81, 387, 351));

        getContentPane().add(mainPanel,
                             new AbsoluteConstraints(0, 0, 423, 504));

        pack();
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == cancelButton)
            onCancel(e);
        else if (e.getSource() == acceptButton)
            onAccept(e);
        else if (e.getSource() == addButton)
            onAddNew(e);

    }

    /**
     * A radio switch fires one event for the button being deselected and one for the button being
     * selected; each handler reloads only when its own button is now selected, so a switch loads
     * once.
     */
    public void itemStateChanged(ItemEvent e)
    {
        if (e.getSource() == activeRadio)
            onActiveSelected(e);
        else if (e.getSource() == inactiveRadio)
            onInactiveSelected(e);
        else if (e.getSource() == bothRadio)
            onBothSelected(e);
    }

    /**
     * Down is handled only from the search field and Enter only from the table; any other key is
     * ignored by the handlers' own key-code checks.
     */
    public void keyPressed(KeyEvent e)
    {
        if (e.getSource() == searchField)
            onArrowDown(e);
        else if (e.getSource() == table)
            onTableEnter(e);
    }

    public void keyReleased(KeyEvent e)
    {
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public void mouseClicked(MouseEvent e)
    {
        if (e.getSource() == table)
            this.onTableDoubleClick(e);
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowClosed(WindowEvent e)
    {
    }

    public void windowClosing(WindowEvent e)
    {
        if (e.getSource() == this)
            onClose(e);
    }

    public void windowDeactivated(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowOpened(WindowEvent e)
    {
    }

    private void onTableDoubleClick(MouseEvent e)
    {
        // Only the second click of a double click acts; the first click has already selected the
        // row through the table's own mouse handling, so the row check below normally passes.
        if (e.getClickCount() != 2)
            return;
        if (table.getSelectedRow() == -1)
            return;
        this.selectCurrent();
        this.acceptSelection();
    }

    private void selectCurrent()
    {
        // The selected row is mapped to the id stored under "Id", then items is scanned for the
        // Model with that id; if none matches, selected keeps its previous value.
        int row = table.getSelectedRow();
        int id = tableModel.getExtraInt(row, "Id");
        for (Model item : (Vector<Model>)items)
        {
            if( item.id == id )
            {
                selected = item;
                break;
            }
        }
    }

    private void onTableEnter(KeyEvent e)
    {
        if (e.getKeyCode() != KeyEvent.VK_ENTER)
            return;
        if (table.getSelectedRow() == -1)
            return;

        this.selectCurrent();
        this.acceptSelection();
    }

    private void onActiveSelected(ItemEvent e)
    {
        if (activeRadio.isSelected())
        {
            this.loadItems();
            updateButtons();
            searchField.requestFocus();
        }
    }

    private void onInactiveSelected(ItemEvent e)
    {
        if (inactiveRadio.isSelected())
        {
            this.loadItems();
            updateButtons();
            searchField.requestFocus();
        }

    }

    private void onBothSelected(ItemEvent e)
    {
        if (bothRadio.isSelected())
        {
            this.loadItems();
            updateButtons();
            searchField.requestFocus();
        }

    }

    private void onArrowDown(KeyEvent e)
    {
        // With no selection, Down selects the first row if there is one; otherwise it moves one
        // row down and stops at the last: with 5 rows and row 4 selected, the selection stays on
        // 4. Focus moves to the table on every Down press, even when the table is empty.
        if (e.getKeyCode() == KeyEvent.VK_DOWN)
        {
            int row = table.getSelectedRow();
            if (row == -1)
            {
                if (tableModel.size() > 0)
                    table.setRowSelectionInterval(0, 0);
            }
            else
            {
                if (row < tableModel.size() - 1)
                    table.setRowSelectionInterval(row + 1, row + 1);
            }
            table.requestFocus();
        }
    }

    private void acceptSelection()
    {
        try
        {
            // Replaces the list entry with a fresh copy fetched by id; if the fetch fails, the
            // dialog stays open and selected still holds the list entry.
            selected = AppContext.DataAccess.getModel(AppContext.Session,
            		((Model)selected).id);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        // Hiding before dispose ends a modal show; selected is a plain field, so getSelected still
        // answers after dispose.
        setVisible(false);
        dispose();
    }


    /**
     * If ModelMaintenanceDialog returns no result, the picker stays open. Otherwise the new model becomes
     * the selection and the dialog closes without a reload.
     */
    private void onAddNew(ActionEvent e)
    {
        // The maintenance dialog gets this dialog's customerId, already -1 for customer 0. Its
        // result is read right after construction, so this relies on that dialog having closed by
        // the time its constructor returns.
        ModelMaintenanceDialog dialog = new ModelMaintenanceDialog(this, true, -1, customerId
                                    , true);
        if (dialog.getResult() == null)
            return;
        selected = dialog.getResult();
        setVisible(false);
        dispose();
    }

    private void onAccept(ActionEvent e)
    {
        // Reached only when Aceptar is enabled, which updateButtons allows only while a row is
        // selected, so selectCurrent has a row to read.
        this.selectCurrent();
        this.acceptSelection();
    }

    private void onCancel(ActionEvent e)
    {
        // Cancelling closes the dialog without clearing selected.
        setVisible(false);
        dispose();
    }

    public Object getSelected()
    {
        // Returns the value last stored by selectCurrent, acceptSelection or onAddNew, or null if
        // none of them ran.
        return selected;
    }

    private void onClose(WindowEvent e)
    {
        // Same steps as onCancel, for the window's close box.
        setVisible(false);
        dispose();
    }
}
