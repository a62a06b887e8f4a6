/*
 * Lets the user pick one sales channel. Channels are fetched through AppContext.DataAccess for the
 * status chosen with the radio buttons and narrowed by name with the search text. loadChannels
 * fetches the list into channels, and fillTable builds tableData from the channels whose names
 * match, keeping each channel id as an extra that is read back by table row. Accept, Enter or a
 * double click on a row re-fetches the full SalesChannel by that id, while Agregar Nuevo takes the
 * channel returned by ChannelMaintenanceDialog. Either path stores the channel in selected and
 * disposes the dialog, after which the caller reads getSelected.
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

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.SalesChannel;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Handles its own widget events: each listener method routes by event source to one handler, and
 * the empty ones exist only to satisfy the interfaces.
 */
public class SalesChannelDialog extends javax.swing.JDialog implements ActionListener,
												ItemListener,
												KeyListener,
												MouseListener,
												WindowListener
{
	/**
	 * The chosen channel or the maintenance dialog's result; it stays null after Cancel, a window
	 * close or a failed fetch.
	 */
	private Object selected;
	/**
	 * The rows currently shown, with each channel id kept as the extra id, so table row i is
	 * tableData row i; null until the first fillTable.
	 */
	private Informe tableData;
	/**
	 * Starts empty, so fillTable can build an empty table even when the first fetch fails.
	 */
	private Vector channels = new Vector();
	
	/** Creates new form SalesChannelDialog */
	public SalesChannelDialog(javax.swing.JDialog parent, 
									boolean modal)
	{
		super(parent, modal);
		
		initComponents();
		
		table.getSelectionModel().addListSelectionListener(new SalesChannelSelectionListener(this));
		
		searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
		
		// Load errors are handled inside loadChannels, so the dialog still opens when the fetch
		// fails.
		loadChannels();
		
		updateButtons();
		
		UtilI.showWindow(this);
	}
	
	/**
	 * Package visible for SalesChannelSelectionListener; Accept is enabled exactly when a row is
	 * selected.
	 */
	final void updateButtons()
	{
		int row;
		
		row = table.getSelectedRow();
		acceptButton.setEnabled(row != -1);
		
		// Add is turned off when reutil.Permiso.ok refuses 433; nothing here turns it back on, so
		// once off it stays off.
		if(!reutil.Permiso.ok(433))
			addButton.setEnabled(false);
	}
	
	/**
	 * Fetches channels for the status picked by the radio buttons, with Active as the default. On
	 * error the message is shown, channels keeps its previous value, and the table is left as it
	 * was, or shown empty if it was never filled.
	 */
	private void loadChannels()
	{
		int status;
		
		status = DocumentTypes.ACTIVE;
		if(inactiveButton.isSelected())
			status = DocumentTypes.INACTIVE;
		else if(bothButton.isSelected())
			status = DocumentTypes.ALL;
		
		try{
			
			channels = AppContext.DataAccess.getSalesChannels(AppContext.Session,
																status);
		}
		catch(Exception e)
		{
			UtilI.showError(this, e);
			if(tableData == null)
				fillTable();
			return;
		}
		
		fillTable();
	}
	
	/**
	 * Filters by name only; the observation is shown but not searched.
	 */
	final void fillTable()
	{
		String[] columns;
		int i;
		SalesChannel ch;
		Vector v;
		int[] widths;
		boolean ok;
		String filter, searchCriteria;
		
		try{
			
			// If reading the search text fails, the error is shown and both tableData and the
			// table stay as they were.
			searchCriteria = searchField.getDocument().getText(0, searchField.getDocument().getLength());
		}
		catch(Exception e)
		{
			UtilI.showError(this, e);
			return;
		}
		
		filter = Util.formatearMay(Util.formatear(searchCriteria));
		
		// Created without titles; they are set only after the rows are added and the id column has
		// been moved out.
		tableData = new Informe();
		
		for(i = 0; i < channels.size(); i++)
		{
			ch = (SalesChannel) channels.get(i);
			
			ok = false;
			
			// A channel is kept only when Util.matches accepts its name against the filter.
			if(Util.matches(filter, ch.name))
				ok = true;
			
			if(!ok)
				continue;
			
			v = new Vector();
			v.add(ch.name);
			v.add(ch.observation);
			// The third element is the id, moved into the extras by pasarAExtra and read back by
			// selectCurrent.
			v.add(ch.id);
			
			tableData.agregarFila(v);
		}
		
		// After the move, the two remaining columns line up with the two titles set next.
		tableData.pasarAExtra(2, "id");
		
		columns = new String[2];
		columns[0] = "Nombre";
		columns[1] = "Observación";
		
		tableData.setTitulosColumnas(columns);

		// One width per visible column, Nombre first and then Observación.
		widths = new int[2];
		widths[0] = 40;
		widths[1] = 60;
		
		UtilI.fillTable(table, widths, tableData);
	}
	
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        statusGroup = new javax.swing.ButtonGroup();
        contentPanel = new javax.swing.JPanel();
        scrollPane = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        addButton = new javax.swing.JButton();
        buttonPanel = new javax.swing.JPanel();
        acceptButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        searchLabel = new javax.swing.JLabel();
        searchField = new javax.swing.JTextField();
        listLabel = new javax.swing.JLabel();
        filterPanel = new javax.swing.JPanel();
        radioPanel = new javax.swing.JPanel();
        activeButton = new javax.swing.JRadioButton();
        inactiveButton = new javax.swing.JRadioButton();
        bothButton = new javax.swing.JRadioButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Canal de Venta");
        addWindowListener(this);

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {

            }
        ));
        table.addKeyListener(this);
        table.addMouseListener(this);

        scrollPane.setViewportView(table);

        contentPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, 558, 171));

        addButton.setText("Agregar Nuevo");
        addButton.addActionListener(this);

        contentPanel.add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 279, -1, -1));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 7));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        buttonPanel.add(acceptButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        buttonPanel.add(cancelButton);

        contentPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(333, 270, 243, 45));

        searchLabel.setText("Busque por Nombre :");
        contentPanel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        // Only a key listener is attached: Enter in this field does nothing, and the down arrow
        // goes to onArrowDown.
        searchField.addKeyListener(this);

        contentPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 110, -1));

        listLabel.setText("o seleccione de la lista :");
        contentPanel.add(listLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        filterPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        radioPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        statusGroup.add(activeButton);
        activeButton.setSelected(true);
        activeButton.setText("Activos");
        activeButton.addItemListener(this);

        radioPanel.add(activeButton);

        statusGroup.add(inactiveButton);
        inactiveButton.setText("Inactivos");
        inactiveButton.addItemListener(this);

        radioPanel.add(inactiveButton);

        statusGroup.add(bothButton);
        bothButton.setText("Ambos");
        bothButton.addItemListener(this);

        radioPanel.add(bothButton);

        filterPanel.add(radioPanel);

        contentPanel.add(filterPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 243, 351, -1));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 594, 315));

        pack();
    }
    
    public void actionPerformed(ActionEvent evt)
    {
        if(evt.getSource() == addButton)
            onAddNew(evt);
        else if(evt.getSource() == acceptButton)
			onAccept(evt);
        else if(evt.getSource() == cancelButton)
			onCancel(evt);
    }
    
    /**
     * Both the deselected and the newly selected button fire here; the isSelected check in each
     * handler means one reload per switch.
     */
    public void itemStateChanged(ItemEvent evt)
    {
        if(evt.getSource() == activeButton)
            onActiveSelected(evt);
        else if(evt.getSource() == inactiveButton)
            onInactiveSelected(evt);
        else if(evt.getSource() == bothButton)
            onBothSelected(evt);
    }
    
    public void keyPressed(KeyEvent evt)
    {
        if(evt.getSource() == table)
            onEnterKey(evt);
        else if(evt.getSource() == searchField)
            onArrowDown(evt);
    }
    
    public void keyReleased(KeyEvent evt)
    {
    }
    
    public void keyTyped(KeyEvent evt)
    {
    }
    
    public void mouseClicked(MouseEvent evt)
    {
        if(evt.getSource() == table)
            onMouseClick(evt);
    }
    
    public void mouseEntered(MouseEvent evt)
    {
    }
    
    public void mouseExited(MouseEvent evt)
    {
    }
    
    public void mousePressed(MouseEvent evt)
    {
    }
    
    public void mouseReleased(MouseEvent evt)
    {
    }
    
    public void windowActivated(WindowEvent evt)
    {
    }
    
    public void windowClosed(WindowEvent evt)
    {
    }
    
    public void windowClosing(WindowEvent evt)
    {
        if(evt.getSource() == this)
            onWindowClosing(evt);
    }
    
    public void windowDeactivated(WindowEvent evt)
    {
    }
    
    public void windowDeiconified(WindowEvent evt)
    {
    }
    
    public void windowIconified(WindowEvent evt)
    {
    }
    
    public void windowOpened(WindowEvent evt)
    {
    }
    
    private void onEnterKey(KeyEvent evt)
    {
        // No selection check is needed here, because selectCurrent returns without effect when no
        // row is selected.
        if(evt.getKeyCode() != KeyEvent.VK_ENTER)
            return;
        
        selectCurrent();
    }
    
    private void onMouseClick(MouseEvent evt)
    {
        // A double click with no selected row also reaches selectCurrent, which then does nothing.
        if(evt.getClickCount() != 2)
            return;
        
        selectCurrent();
    }
    
    /**
     * The maintenance result is stored as the selection directly, without the fetch that
     * selectCurrent does; a null result keeps this dialog open.
     */
    private void onAddNew(ActionEvent evt)
    {
        ChannelMaintenanceDialog maintenance;
        
        maintenance = new ChannelMaintenanceDialog(this, true, -1, true);
	
        if(maintenance.getResult() == null)
            return;
        
        selected = maintenance.getResult();
        
        setVisible(false);
        dispose();
    }
    
    private void onAccept(ActionEvent evt)
    {
        selectCurrent();
    }
    
    private void onCancel(ActionEvent evt)
    {
        setVisible(false);
        dispose();
    }
	
	/**
	 * Looks the channel up again by the id stored in the selected row's extras. On a fetch error
	 * the message is shown, selected keeps its value and the dialog stays open.
	 */
	private void selectCurrent()
	{
        int row;
        int id;
		
        row = table.getSelectedRow();
        
        if(row == -1)
            return;
        
        id = tableData.getExtraInt(row, "id");
		
        try{
            
            selected = AppContext.DataAccess.getSalesChannel(AppContext.Session,
                                             id);
        }
        catch(Exception e)
        {
            UtilI.showError(this, e);
            return;
        }
		
        setVisible(false);
        dispose();
	}
    
    /**
     * Null unless a row was accepted or a new channel was added.
     */
    public Object getSelected()
    {
        return selected;
    }
    
    private void onWindowClosing(WindowEvent evt)
    {
        setVisible(false);
        dispose();
    }
    
    private void onArrowDown(KeyEvent evt)
    {
        int row;
        
        // From the search field, the down arrow selects row 0 when nothing is selected, and
        // otherwise the next row, staying on the last. With 5 rows and row 4 selected nothing
        // moves, yet focus still goes to the table.
        if(evt.getKeyCode() == KeyEvent.VK_DOWN)
        {
            row = table.getSelectedRow();
            
            if(row == -1)
            {
                if(tableData.size() > 0)
                    table.setRowSelectionInterval(0, 0);
            }
            else
            {
                if(row < tableData.size() - 1)
                    table.setRowSelectionInterval(row + 1, row + 1);
            }
            
            table.requestFocus();
        }
    }
    
    private void onActiveSelected(ItemEvent evt)
    {
        if(activeButton.isSelected())
        {
            // Reloads for the new status and reapplies the current search text through fillTable,
            // then re-evaluates Accept and returns focus to the search field.
            loadChannels();
			
            updateButtons();
			
            searchField.requestFocus();
        }
    }
    
    private void onInactiveSelected(ItemEvent evt)
    {
        if(inactiveButton.isSelected())
        {
            loadChannels();
			
            updateButtons();
			
            searchField.requestFocus();
        }
    }
    
    private void onBothSelected(ItemEvent evt)
    {
        if(bothButton.isSelected())
        {
            loadChannels();
			
            updateButtons();
			
            searchField.requestFocus();
        }
    }
    
    // Variables declaration
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton addButton;
    private javax.swing.JRadioButton activeButton;
    private javax.swing.JRadioButton inactiveButton;
    private javax.swing.JRadioButton bothButton;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JLabel searchLabel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JTextField searchField;
    private javax.swing.ButtonGroup statusGroup;
    private javax.swing.JLabel listLabel;
    private javax.swing.JPanel radioPanel;
    private javax.swing.JTable table;
    private javax.swing.JScrollPane scrollPane;
    // End of variables declaration
    
}
