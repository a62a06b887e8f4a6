/*
 * Lets the user pick a client contact mode from a filterable table or create a new one, and keeps
 * the outcome in a field the caller reads through getSelected. Construction builds the widgets,
 * loads the contacts for the status chosen by the radio buttons through AppContext.DataAccess, and
 * fills the table. Switching the radio buttons queries again, while fillTable only narrows the
 * in-memory list against the search text. Picking a row fetches the full item by its hidden id.
 * Every exit with a result, as well as cancel or window close, hides and disposes the dialog.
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
import facturacion.ent.ClientSummary;
import facturacion.ent.DocumentTypes;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * One instance handles its own action, item, key, window and mouse events and dispatches each by
 * comparing the event source with its fields. The button fields are named differently from their
 * labels: acceptButton reads "Agregar Nuevo", cancelButton reads "Aceptar" and addButton reads
 * "Cancelar".
 */
public class ContactSelectionDialog
    extends JDialog
    implements ActionListener , ItemListener , KeyListener , WindowListener ,
               MouseListener
{
	/**
	 * Result for the caller, set only by selectCurrent or onAddNew, so it stays null when the
	 * dialog is cancelled or closed without a pick.
	 */
	private Object selected;
	/**
	 * Rows currently shown, rebuilt by each fillTable call; selectCurrent and onArrowDown treat
	 * its row indices and size as the table's.
	 */
	private Informe tableModel = null;
    /**
     * ClientSummary entries from the last successful load; fillTable filters this list locally, so
     * only loadContacts goes to the data layer.
     */
    private Vector contacts = new Vector();

    public ContactSelectionDialog(JDialog parent, boolean modal)
    {
    	super(parent, modal);
        initialize();
    }

    /**
     * Order matters: the components must exist before listeners are attached and the table is
     * filled, and the buttons are set after the first load so they match the initial selection.
     */
    private void initialize()
    {
        // setup form :
        createComponents();

        // setup events :
        table.getSelectionModel().addListSelectionListener(new ContactSelectionListener2(this));
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));

        // fill table :
        loadContacts();
        updateButtons();

        // first focus here :
        searchField.requestFocus();

        // center here :
        UtilI.showWindow(this);
    }

    /**
     * Aceptar (cancelButton) follows whether a row is selected. "Agregar Nuevo" (acceptButton) is
     * disabled when Permiso.ok(808) fails and is never re-enabled here, so it stays off for the
     * dialog's life.
     */
    final void updateButtons()
    {
        boolean sel =  ( table.getSelectedRow() != -1 );
        cancelButton.setEnabled(sel);
    	if (! (Permiso.ok(808))) {
			acceptButton.setEnabled(false);
		}
    }
    
    
    
    /**
     * Maps the radio buttons to a DocumentTypes status code, with ACTIVE as the default, then
     * fetches and shows the list. On a data access failure the error is shown and the previous
     * contacts and table stay as they were.
     */
    private void loadContacts()
    {
        int code = DocumentTypes.ACTIVE;
        
        if( inactiveRadio.isSelected() )
			code = DocumentTypes.INACTIVE;
		else if( bothRadio.isSelected() )
			code = DocumentTypes.BOTH;

        try
        {
        		contacts = AppContext.DataAccess.getContactModes(AppContext.Session, code);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        fillTable();
    }

    /**
     * Rebuilds tableModel from contacts, keeping a contact when the search text, after
     * Util.formatear and Util.formatearMay, matches its short name or, failing that, its
     * description. Each kept row holds the id, short name and description in that order.
     */
    final void fillTable()
    {
    	this.tableModel = new Informe();
        // filter :
        String f = "";
        try
        {
        f = searchField.getDocument().getText(0, searchField.getDocument().
                                                  getLength());
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        f = Util.formatearMay(Util.formatear(f));
        
        for( int i = 0; i < contacts.size(); i++ )
        {
            ClientSummary c = (ClientSummary)contacts.get(i);
            boolean add = false;
            if( Util.matches(f,c.shortName) )
                add = true;
            // check description :
            else if( Util.matches(f,c.description) )
                add = true;

            if( add )
            {
                Vector row = new Vector();
                row.add(Integer.valueOf(c.id));
                row.add(c.shortName);
                row.add(c.description);
                tableModel.agregarFila(row);
            }
        }

        // set headers :
        tableModel.pasarAExtra(0, "id");
        String cols[] = { "Nombre corto", "Descripción"};
        tableModel.setTitulosColumnas(cols);
        int sizes[] =
            { 22, 78 };
        UtilI.fillTable(table, sizes, tableModel);
    }

    private ButtonGroup statusGroup;
    private JPanel mainPanel;
    private JButton acceptButton;
    private JLabel searchLabel;
    private JTextField searchField;
    private JLabel listLabel;
    private JScrollPane scrollPane;
    private JTable table;
    private JPanel radioContainer;
    private JPanel radioPanel;
    private JRadioButton inactiveRadio;
    private JRadioButton activeRadio;
    private JRadioButton bothRadio;
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JButton addButton;

    /**
     * Places every widget at fixed coordinates with AbsoluteLayout inside a 531 by 459 main panel
     * and registers this dialog as the listener for each of them.
     */
    private void createComponents()
    {
        this.statusGroup = new ButtonGroup();
        this.mainPanel = new JPanel();
        this.acceptButton = new JButton();
        this.searchLabel = new JLabel();
        this.searchField = new JTextField();
        this.listLabel = new JLabel();
        this.scrollPane = new JScrollPane();
        this.table = new JTable();
        this.radioContainer = new JPanel();
        this.radioPanel = new JPanel();
        this.activeRadio = new JRadioButton();
        this.inactiveRadio = new JRadioButton();
        this.bothRadio = new JRadioButton();
        this.buttonPanel = new JPanel();
        this.cancelButton = new JButton();
        this.addButton = new JButton();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Seleccione Modo de Contacto con Cliente");
        addWindowListener(this);

        this.getContentPane().setLayout(new AbsoluteLayout());
        this.mainPanel.setLayout(new AbsoluteLayout());

        this.acceptButton.setText("Agregar Nuevo");
        this.acceptButton.addActionListener(this);
        this.mainPanel.add(this.acceptButton,
            new AbsoluteConstraints(18, 423, -1, -1));

        this.searchLabel.setText("o seleccione de la lista :");
        this.mainPanel.add(this.searchLabel,
            new AbsoluteConstraints(18, 54, -1, -1));

        this.searchField.addActionListener(this);
        this.searchField.addKeyListener(this);
        this.mainPanel.add(this.searchField,
            new AbsoluteConstraints(18, 27, 110, -1));

        this.listLabel.setText("Busque por parte de nombre corto o descripción:");
        this.mainPanel.add(this.listLabel,
            new AbsoluteConstraints(18, 9, -1, -1));

        this.table.setModel(new DefaultTableModel(new Object[][]
        {
        },
        new String[]
        {
            "RUT", "Razón Social"
        }));
        this.table.addKeyListener(this);
        this.table.addMouseListener(this);
        this.scrollPane.setViewportView(this.table);

        this.mainPanel.add(this.scrollPane,
            new AbsoluteConstraints(18, 72, 495, 306));

        this.radioContainer.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
        this.radioPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

        this.statusGroup.add(this.activeRadio);
        // Activos starts selected, matching the ACTIVE default in loadContacts, so the first load
        // lists active contacts.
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

        this.radioContainer.add(this.radioPanel);

        this.mainPanel.add(this.radioContainer,
            new AbsoluteConstraints(216, 378, 297, -1));

        this.buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        this.cancelButton.setText("Aceptar");
        this.cancelButton.addActionListener(this);
        this.buttonPanel.add(this.cancelButton);

        this.addButton.setText("Cancelar");
        this.addButton.addActionListener(this);
        this.buttonPanel.add(this.addButton);

        this.mainPanel.add(this.buttonPanel,
            new AbsoluteConstraints(270, 414, 243, 36));

        this.getContentPane().add(this.mainPanel,
            new AbsoluteConstraints(0, 0, 531, 459));

        pack();
    }

    /**
     * Dispatch by source: acceptButton opens the new-contact dialog, Enter in the search field
     * reaches onSearchAction, cancelButton accepts the selected row and addButton cancels.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == acceptButton)
            onAddNew(e);
        else if (e.getSource() == searchField)
            this.onSearchAction(e);
        else if(e.getSource() == cancelButton)
        	onAccept(e);
        else if(e.getSource() == addButton)
        	onCancel(e);
    }

    /**
     * ItemEvents fire for the button losing selection as well as for the one gaining it. Each
     * handler checks isSelected, so a switch triggers one reload, not two.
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
            onTableDoubleClick(e);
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

    /**
     * Only a double click with a selected row picks it; single clicks just change the selection.
     */
    private void onTableDoubleClick(MouseEvent e)
    {
        if (e.getClickCount() != 2)
            return;
        if (table.getSelectedRow() == -1)
            return;
        this.selectCurrent();
    }

    private void onTableEnter(KeyEvent e)
    {
        if (e.getKeyCode() != KeyEvent.VK_ENTER)
            return;
        if (table.getSelectedRow() == -1)
            return;
        this.selectCurrent ();
    }

    /**
     * With no selection, Down selects row 0 if there are rows; otherwise it advances one row and
     * stops at the last. For example, with 3 rows and row 2 selected, the selection stays on 2.
     * Focus moves to the table in every case, even when the table is empty.
     */
    private void onArrowDown(KeyEvent e)
    {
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

    private void onSearchAction(ActionEvent e)
    {
    }

    /**
     * The ContactModeDialog result is read right after construction. A null result leaves this
     * dialog open; otherwise that result becomes selected and this dialog closes.
     */
    private void onAddNew(ActionEvent e)
    {
        ContactModeDialog dialog = new ContactModeDialog(this, true, -1, true);
        if (dialog.getResult() == null)
            return;
            
        selected = dialog.getResult();
        setVisible(false);
        dispose();
    }

    private void onAccept(ActionEvent e)
    {
        selectCurrent();
    }

    private void onCancel(ActionEvent e)
    {
        setVisible(false);
        dispose();
    }
    
    /**
     * Precondition: a row is selected. The Enter and double-click handlers check this, and
     * updateButtons enables Aceptar only while a row is selected. The stored result is the item
     * fetched again by id, not the ClientSummary. If the fetch fails, the dialog stays open and
     * selected is unchanged.
     */
    private void selectCurrent()
    {
        int row = table.getSelectedRow();
        int id = ((Integer)tableModel.getExtra(row,"id")).intValue();
        try
        {
            selected = AppContext.DataAccess.getContactItem(AppContext.Session, id);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        setVisible(false);
        
        dispose();
        
    }
    public Object getSelected()
    {
    	return selected;
    }

    private void onClose(WindowEvent e)
    {
        setVisible(false);
        dispose();
    }

    /**
     * Reloads from the data layer because the status filter is applied by the query, then
     * refreshes the buttons for the new table.
     */
    private void onActiveSelected(ItemEvent e)
    {
        if (activeRadio.isSelected())
        {
            this.loadContacts();
            updateButtons();
        }

    }

    private void onInactiveSelected(ItemEvent e)
    {
        if (inactiveRadio.isSelected())
        {
            this.loadContacts();
            updateButtons();
        }

    }

    private void onBothSelected(ItemEvent e)
    {
        if (bothRadio.isSelected())
        {
            this.loadContacts();
            updateButtons();
        }

    }
}
