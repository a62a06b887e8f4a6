package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.ClientSummary;
import facturacion.ent.DocumentTypes;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The ContactSelectDialog2 is a dialog screen that allows the user to search and 
 * select an existing contact from the database, as a reference.
 */
public class ContactSelectDialog2 extends JDialog
   implements ActionListener, ItemListener, KeyListener, MouseListener, 
   	WindowListener
{
	/**
	 * Holds the ClientSummary records from the last successful query. refreshTable filters this
	 * list on every call without querying again.
	 */
	private Vector items			= new Vector();		// Contact
	private Informe tableModel 	= null;
	/**
	 * Stays null unless a record is accepted from the table or created with the new button, so
	 * callers read null as cancelled.
	 */
	private Object result			= null; 
 
	/** 
	 * Start Dialog
	 *
	 * @param parent
	 * @param modal
	 */    
	public ContactSelectDialog2(JDialog parent, boolean modal) 
	{
		super (parent, modal);

		// Builds the components, runs the first query and centers the window. The dialog is not
		// made visible here; the caller has to do that.
		init();
	}

	/**
	 * Inicializa componentes Swing.
	 */
	private void init()
	{
		// Init visual components
		initComponents();

		// Add listeners
		table.getSelectionModel().addListSelectionListener(
			new ContactSelectionListener3(this));
		
		searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));

		// Execute query
		loadItems();
			
		// Update buttons state
		updateButtons();

        //  Set initial focus
        searchField.requestFocus();

		// Center screen
		UtilI.showWindow(this);
	}

	/**
	 * Mantiene botones con valores correctos.
	 */
	final void updateButtons()
	{
		// Package-private so ContactSelectionListener3 can call it on each settled selection
		// change. Accept must stay disabled with no selection, because acceptSelection reads the
		// id of the selected row without checking it.
		acceptButton.setEnabled(table.getSelectedRow() != -1);
	}

	/**
	 * Carga tabla con datos del almacen.
	 */
	private void loadItems()
	{
		// The radio group keeps exactly one of the three buttons selected. Active is both the
		// initial choice and the fallback.
		int status = DocumentTypes.STATUS_ACTIVE;

		if (inactiveRadio.isSelected())
			status = DocumentTypes.STATUS_INACTIVE;
		else if (bothRadio.isSelected())
			status = DocumentTypes.STATUS_ALL;

		// Query database
		try
		{
				// On failure the error is shown and the method returns, so items keeps its
				// previous contents.
				items = AppContext.DataAccess.getContactModes(AppContext.Session,
      		status);	
		}
		catch(Exception ex)
		{
			UtilI.showError(this, ex);

			return;
		} 

		// Load items into table
		refreshTable();
	}

	/**
	 * Refresh contents of table according to search string.
	 */
	final void refreshTable()
	{
		// A new model is built on every call. Row indexes in the table, the row count used by the
		// down-arrow handling and the id lookup in acceptSelection all refer to this model.
		tableModel = new Informe();

		// Get search text
		String text = null;

		try
		{
            // Reads the whole document, from offset 0 up to its length.
            text = searchField.getDocument().getText(0,
            	searchField.getDocument().getLength());
		}
		catch(Exception ex)
		{
			UtilI.showError(this, ex);

			return;
		}

		// Normalize search text
		text = Util.formatearMay(Util.formatear(text)); 
   
		for (int i = 0; i < items.size(); i ++)
		{
			ClientSummary item =
				(ClientSummary)items.get(i);

			// Check for match
			boolean match = false;

			// A contact is listed when the search text matches its short name or its description.
			// The else branch means each contact adds at most one row.
			if (Util.matches(text, item.shortName)) // name
				match = true;
			else if (Util.matches(text, item.description)) // description
				match = true;

			if (match)
			{
				// Each row carries three values: id, short name and description. Only two headings
				// and two widths follow, for the two text columns. The id is registered through
				// setIdColumn and read back by the name "id" in acceptSelection.
				Vector row = new Vector();

				// Add data to row
				row.add(new Integer(item.id)); // id
				row.add(item.shortName);
				row.add(item.description);

				// Add row to model
				tableModel.agregarFila(row);
			} 
		}	

		// Set id column
		tableModel.pasarAExtra(0, "id");

		// Add column headings
		tableModel.setTitulosColumnas(new String[]
			{ "Nombre corto", "Descripci\u00f3n"});

		// Load model into table
		int[] perc = new int[] { 22, 78 };
		// Widths are percentages: 22 + 78 = 100.
		UtilI.fillTable(table, perc, tableModel);	
	}

	/**
	 * Initialize components.
	 */
	private void initComponents()
	{
		this.modeGroup = new javax.swing.ButtonGroup();
		this.contentPanel = new javax.swing.JPanel();
		this.newButton = new javax.swing.JButton();
		this.listLabel = new javax.swing.JLabel();
		this.searchField = new javax.swing.JTextField();
		this.searchLabel = new javax.swing.JLabel();
		this.scrollPane = new javax.swing.JScrollPane();
		this.table = new javax.swing.JTable();
		this.modePanel = new javax.swing.JPanel();
		this.radioPanel = new javax.swing.JPanel();
		this.activeRadio = new javax.swing.JRadioButton();
		this.inactiveRadio = new javax.swing.JRadioButton();
		this.bothRadio = new javax.swing.JRadioButton();
		this.buttonPanel = new javax.swing.JPanel();
		this.acceptButton = new javax.swing.JButton();
		this.cancelButton = new javax.swing.JButton();

		// The window button disposes the dialog. windowClosing also routes to closeWindow, and
		// neither path changes result.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Seleccione Modo de Contacto con Cliente");
		addWindowListener(this);
		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		newButton.setText("Agregar Nuevo");
		newButton.addActionListener(this);
		contentPanel.add(newButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 423, -1, -1));

		listLabel.setText("o seleccione de la lista :");
		contentPanel.add(listLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

		searchField.addActionListener(this);
		searchField.addKeyListener(this);
		contentPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 110, -1));

		searchLabel.setText("Busque por parte de nombre corto o descripci\u00f3n:");
		contentPanel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

		// Initial model only. refreshTable, run from init, passes its own model with other
		// headings to UtilI.fillTable.
		table.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {},
			new String [] {

				"RUT", "Raz\u00f3n Social"
			}
					));
		table.addKeyListener(this);
		table.addMouseListener(this);
		scrollPane.setViewportView(table);
		contentPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, 495, 306));

		modePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

		radioPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

		modeGroup.add(activeRadio);
		// Selected before the item listener is attached a few lines below, so no reload fires
		// while components are still being built. init runs the first loadItems itself.
		activeRadio.setSelected(true);
		activeRadio.setText("Activos");
		activeRadio.addItemListener(this);
		radioPanel.add(activeRadio);

		modeGroup.add(inactiveRadio);
		inactiveRadio.setText("Inactivos");
		inactiveRadio.addItemListener(this);
		radioPanel.add(inactiveRadio);

		modeGroup.add(bothRadio);
		bothRadio.setText("Ambos");
		bothRadio.addItemListener(this);
		radioPanel.add(bothRadio);

		modePanel.add(radioPanel);

		contentPanel.add(modePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 378, 297, -1));

		buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

		acceptButton.setText("Aceptar");
		acceptButton.addActionListener(this);
		buttonPanel.add(acceptButton);

		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);

		contentPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 414, 243, 36));

		getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 531, 459));

		pack();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(java.awt.event.ActionEvent ae)
	{
		if (ae.getSource() == newButton)
		    newButtonPressed(ae);
		else if (ae.getSource() == searchField)
		    searchFieldAction(ae);
		else if (ae.getSource() == acceptButton)
		    acceptButtonPressed(ae);
		else if (ae.getSource() == cancelButton)
		    cancelButtonPressed(ae);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	public void itemStateChanged(java.awt.event.ItemEvent ie)
	{
		// Switching radios fires a deselect event on one button and a select event on another.
		// Each handler reloads only when its own button is selected, so one switch runs one query.
		if (ie.getSource() == activeRadio)
		    activeRadioChanged(ie);
		else if (ie.getSource() == inactiveRadio)
		    inactiveRadioChanged(ie);
		else if (ie.getSource() == bothRadio)
		    bothRadioChanged(ie);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(java.awt.event.KeyEvent ke)
	{
		if (ke.getSource() == searchField)
		    searchFieldKeyPressed(ke);
		else if (ke.getSource() == table)
		    tableKeyPressed(ke);
	}


	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(java.awt.event.KeyEvent ke)
	{

	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(java.awt.event.KeyEvent ke)
	{

	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(java.awt.event.MouseEvent me)
	{
		if (me.getSource() == table)
		    tableMouseClicked(me);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(java.awt.event.MouseEvent me)
	{

	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(java.awt.event.MouseEvent me)
	{

	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(java.awt.event.MouseEvent me)
	{

	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(java.awt.event.MouseEvent me)
	{

	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
	 */
	public void windowActivated(java.awt.event.WindowEvent we)
	{

	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
	 */
	public void windowClosed(java.awt.event.WindowEvent we)
	{

	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
	 */
	public void windowClosing(java.awt.event.WindowEvent we)
	{
		if (we.getSource() == this)
		{
		    closeWindow(we);
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
	 */
	public void windowDeactivated(java.awt.event.WindowEvent we)
	{

	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
	 */
	public void windowDeiconified(java.awt.event.WindowEvent we)
	{

	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
	 */
	public void windowIconified(java.awt.event.WindowEvent we)
	{

	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
	 */
	public void windowOpened(java.awt.event.WindowEvent we)
	{

	}

	/**
	 * Called after mouse clicked in table.
	 * 
	 * @param me
	 */
	private void tableMouseClicked(java.awt.event.MouseEvent me)
	{
		// If double clicked, then process event
		if (me.getClickCount() == 2
				&& table.getSelectedRow() != -1)
		{
		    // Relies on the selected-row check above, since acceptSelection does not check again.
		    acceptSelection();
		
			return;
		}
	}

	/**
	 * Called after key pressed.
	 * 
	 * @param ke
	 */
	private void tableKeyPressed(java.awt.event.KeyEvent ke)
	{
		// If key is RETURN then process event
		if (ke.getKeyCode() == KeyEvent.VK_ENTER
				&& table.getSelectedRow() != -1)
		{
		    acceptSelection();	
			
			return;
		}
	}
	private void searchFieldKeyPressed(java.awt.event.KeyEvent ke)
	{
		// Down arrow in the search field selects the first row, or the next one. At the last row
		// the selection stays where it is. Focus moves to the table even when it is empty.
		if (ke.getKeyCode() == KeyEvent.VK_DOWN)
		{
            // Select first available row (or next)
            int selectedRow = table.getSelectedRow();

 			if (selectedRow == -1)
            {
                // Select first row
                if (tableModel.size() > 0)
                	table.setRowSelectionInterval(0, 0);
            }
			else if (selectedRow < tableModel.size() - 1)
            {
                // Select next row
            	table.setRowSelectionInterval(
                    selectedRow + 1, selectedRow + 1);
            }

            // Move focus to table
            table.requestFocus();
		}
	}
	private void searchFieldAction(ActionEvent ae)
	{
		return;
	}

	/**
	 * Called after new button pressed.
	 * 
	 * @param ae
	 */
	private void newButtonPressed(ActionEvent ae)
	{
		// Execute dialog
		ContactMethodDialog dlg =
			new ContactMethodDialog(this, true, -1, true);

		// If user selected item then accept result
		if (dlg.getResult() == null)
		    return;
  
		// A null result from the new-record dialog leaves this dialog open. Otherwise the created
		// record becomes the result directly, without going through the table.
		result = dlg.getResult();

		// Close dialog
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * Called after OK button pressed.
	 * 
	 * @param ae
	 */
	private void acceptButtonPressed(ActionEvent ae)
	{
		acceptSelection();
	}       

	/**
	 * Cancel selection, by just closing dialog.
	 * 
	 * @param ae
	 */
	private void cancelButtonPressed(ActionEvent ae)
	{
		this.setVisible(false);
		this.dispose();
	}
    
    /**
     * Accept selected item.
     */
	private void acceptSelection()
	{
		// Query database
		int row = table.getSelectedRow();
		// Every caller checks for a selected row or depends on Accept being enabled only when one
		// exists. The id comes from column 0, which refreshTable registers as "id".
		int id = ((Integer)tableModel.getExtra(row,
			"id")).intValue();

		try
		{
			// Fetches the full record by id instead of returning the summary row. On failure the
			// dialog stays open and result is left unchanged.
			result = AppContext.DataAccess.getContactItem(AppContext.Session,
				 id);
		}
		catch(Exception ex)
		{
			UtilI.showError(this, ex);

			return;
		}

		// Close dialog
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * Returns dialog result.
	 * 
	 * @return
	 */
	public Object getResult()
	{
		// Null after cancel, window close, or a new-record dialog that returned nothing.
		return(result);
	}
	
	/**
	 * Called after "x" on window header pressed.
	 * 
	 * @param wevt
	 */
	private void closeWindow(WindowEvent wevt)
	{
		// Close dialog
		this.setVisible(false);
      	this.dispose();
	}

	/**
	 * Called after Contact mode changed.
	 * 
	 * @param ie
	 */
	private void activeRadioChanged(java.awt.event.ItemEvent ie)
	{
		if (activeRadio.isSelected())
		{
			// Query database
			loadItems();

			// Update buttons state
			updateButtons();
		}
	}

	/* Same as activeRadioChanged.			*/
	private void inactiveRadioChanged(java.awt.event.ItemEvent ie)
	{
		if (inactiveRadio.isSelected())
		{
			// Query database
			loadItems();

			// Update buttons state
			updateButtons();
		}
	}

	/* Same as activeRadioChanged.			*/
	private void bothRadioChanged(java.awt.event.ItemEvent ie)
	{
		if (bothRadio.isSelected())
		{
			// Query database
			loadItems();

			// Update buttons state
			updateButtons();
		}
	}
	// Variables declaration - do not modify
	private javax.swing.JButton acceptButton;
	private javax.swing.JRadioButton activeRadio;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JRadioButton bothRadio;
	private javax.swing.JButton cancelButton;
	private javax.swing.JPanel contentPanel;
	private javax.swing.JRadioButton inactiveRadio;
	private javax.swing.JLabel listLabel;
	private javax.swing.ButtonGroup modeGroup;
	private javax.swing.JPanel modePanel;
	private javax.swing.JButton newButton;
	private javax.swing.JPanel radioPanel;
	private javax.swing.JScrollPane scrollPane;
	private javax.swing.JTextField searchField;
	private javax.swing.JLabel searchLabel;
	private javax.swing.JTable table;
	// End of variables declaration

}
