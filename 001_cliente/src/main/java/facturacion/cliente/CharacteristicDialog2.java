/*
 * Lets the user pick one or more characteristics from a table loaded through
 * AppContext.DataAccess, narrowed by a status radio group and by the search text. loadItems
 * fetches the rows for the chosen status into allData. fillTable then copies the rows that match
 * the search into filteredData, keeping each id as an extra column that the selection code reads
 * back by row index. A selection can end in four ways, each of which stores the id and disposes
 * the dialog: Accept, Enter or a double click on the table; Enter in the search field with a code
 * that findCharacteristicByCode finds; or adding a new characteristic. Callers then read
 * getSelectedId, or getSelectedItems, which fetches full Characteristic objects for the stored
 * ids.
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
import facturacion.ent.Characteristic;
import facturacion.ent.DocumentTypes;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Handles its own widget events: each listener method routes by event source to one on* handler,
 * and the empty ones exist only to satisfy the interfaces.
 */
public class CharacteristicDialog2 extends javax.swing.JDialog implements ActionListener,
																ItemListener,
																KeyListener,
																MouseListener,
																WindowListener
{
	
	private Object found;		// se encontró caracteristica con este código
	/**
	 * Id of the chosen characteristic, -1 until a selection is stored; in multi-select mode it
	 * holds the first entry of selectedIds.
	 */
	private int selectedId;
	/**
	 * Rebuilt on each multi-select accept, while searchByCode and onAddNew append to it rather
	 * than replace it.
	 */
	private Vector selectedIds;
	/**
	 * Cache for getSelectedItems, filled on its first successful call and returned unchanged while
	 * it is non-empty.
	 */
	private Vector selectedItems;
	
	/**
	 * allData holds every row fetched for the current status; filteredData holds the subset shown,
	 * so table row i is filteredData row i.
	 */
	private reutil.Informe allData, filteredData;
	
	/**
	 * When false, only the first selected row is read on accept, even if the table lets several
	 * rows be selected.
	 */
	private boolean multiSelect;
	
	
	/** Creates new form CharacteristicDialog2 */
	public CharacteristicDialog2(javax.swing.JDialog parent, boolean modal)
	{
		super(parent, modal);
		
		selectedIds = new Vector();
		selectedId = -1;
		allData = filteredData = null;
		multiSelect = false;
		
		// A failed first load disposes the dialog before it is ever shown, so getSelectedId
		// returns -1.
		if(!initialize())
		{
			dispose();
			return;
		}
		
		UtilI.showWindow(this);
	}
	
	public CharacteristicDialog2(javax.swing.JDialog parent, boolean modal, boolean multSelect, 
									Vector ids)
	{
		super(parent, modal);
		
		selectedIds = new Vector();
		selectedId = -1;
		allData = filteredData = null;
		
		multiSelect = multSelect;
		
		if(!initialize())
		{
			dispose();
			return;
		}
		
		if(multiSelect)
			setTitle("Seleccione Característica(s)");
		
		// Preselection runs after initialize has filled the table and before the window is shown.
		// addRowSelectionInterval adds to the selection, so matches at rows 0 and 3 leave both
		// rows selected.
		if(ids != null && ids.size() > 0)
		{
			int i, id;
			
			for(i = 0; i < filteredData.size(); i++)
			{
				id = filteredData.getExtraInt(i, "id").intValue();
				
				if(Util.estaAqui(id, ids))
				{
					table.addRowSelectionInterval(i, i);
				}
			}
		}
		
		UtilI.showWindow(this);
	}
	
	private boolean initialize()
	{
		// Components must exist before the listeners are attached and before loadItems reads the
		// radio buttons and the search field.
		initComponents();
		
		table.getSelectionModel().addListSelectionListener(new CharacteristicSelectionListener(this));
		
		searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
		
		// A false return makes the calling constructor dispose the dialog.
		if(!loadItems())
			return false;
		
		updateButtons();
		
		searchField.requestFocus();
		
		return true;
	}
	
	/**
	 * Package visible so CharacteristicSelectionListener can call it after each settled selection
	 * change; Accept is enabled exactly when some row is selected.
	 */
	final void updateButtons()
	{
		int row;
		
		row = table.getSelectedRow();
		
		acceptButton.setEnabled(row != -1);
	}
	
	private boolean loadItems()
	{
		int status;
		
		// Active is the fallback when neither Inactive nor Both is selected, and it is the button
		// selected at start.
		status = DocumentTypes.ACTIVE;
		if(inactiveButton.isSelected())
			status = DocumentTypes.INACTIVE;
		else if(bothButton.isSelected())
			status = DocumentTypes.ALL;
		
		try{
			
			allData =	AppContext.DataAccess.getCharacteristicsTable(AppContext.Session,
																				status);
		}
		catch(Exception e)
		{
			// On error allData keeps its previous contents and the table is not refilled; the
			// radio handlers ignore the false return.
			UtilI.showError(this, e);
			return false;
		}
		
		fillTable();
		
		return true;
	}
	
	/**
	 * Rebuilds filteredData from allData on every call, so the search text is always applied to
	 * the full list fetched for the current status.
	 */
	final void fillTable()
	{
		int i, id;
		String sCode, name, filter, criteria;
		Vector v;
		int[] widths;
		boolean ok;
		
		String[] columns = new String[2];
		columns[0] = "Código";
		columns[1] = "Nombre";
		filteredData = new Informe(columns);
		
		try{
			
			// The text is read through the document; if that fails, the error is shown and the
			// table is not refilled.
			criteria = searchField.getDocument().getText(0, searchField.getDocument().getLength());
		}
		catch(Exception e)
		{
			UtilI.showError(this, e);
			return;
		}
		
		// The criteria pass through Util.formatear and then Util.formatearMay before being
		// compared.
		filter = Util.formatearMay(Util.formatear(criteria));
		
		for(i = 0; i < allData.size(); i++)
		{
			ok = false;
			
			// String concatenation turns each cell into text, so a null cell becomes the text null
			// instead of failing.
			sCode = "" + allData.get(i, 0);
			name  = "" + allData.get(i, 1);
			id = allData.getExtraInt(i, "id");
			
			// A row is kept when its upper-cased code starts with the filter or when Util.matches
			// accepts the name. With filter AB, for example, code ab12 is kept because AB12 starts
			// with AB, whatever the name.
			if(sCode.toUpperCase().startsWith(filter))
				ok = true;
			else if(Util.matches(filter, name))
				ok = true;
			
			if(!ok)
				continue;
			
			v = new Vector();
			v.add(sCode);
			v.add(name);
			// The third element carries the id; pasarAExtra below moves it out of the visible
			// columns.
			v.add(Integer.valueOf(id));	// id
			
			filteredData.agregarFila(v);
		}
		
		// After this only the two titled columns remain visible, and the id stays attached to its
		// row.
		filteredData.pasarAExtra(2, "Id");
		
		// One width per visible column, in the same order as the column titles.
		widths = new int[2];
		widths[0] = 11;
		widths[1] = 89;
		
		UtilI.fillTable(table, widths, filteredData);
	}
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        statusGroup = new javax.swing.ButtonGroup();
        contentPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        acceptButton = new javax.swing.JButton();
        listLabel = new javax.swing.JLabel();
        searchField = new javax.swing.JTextField();
        searchLabel = new javax.swing.JLabel();
        filterPanel = new javax.swing.JPanel();
        radioPanel = new javax.swing.JPanel();
        activeButton = new javax.swing.JRadioButton();
        inactiveButton = new javax.swing.JRadioButton();
        bothButton = new javax.swing.JRadioButton();
        scrollPane = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        addButton = new javax.swing.JButton();

        // Closing from the window frame also reaches windowClosing, which hides and disposes the
        // dialog the same way Cancel does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Característica");
        addWindowListener(this);

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        contentPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 468, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        contentPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 468, -1, -1));

        listLabel.setText("o seleccione de la lista :");
        contentPanel.add(listLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        // Enter in the search field raises an action event, which actionPerformed routes to
        // searchByCode.
        searchField.addActionListener(this);
        // Key presses here go to onArrowDown, so the down arrow moves from the field into the
        // table.
        searchField.addKeyListener(this);

        contentPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 110, -1));

        searchLabel.setText("Busque por código o parte del nombre :");
        contentPanel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        filterPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        radioPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        statusGroup.add(activeButton);
        // Active starts selected, so the first load asks for active characteristics.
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

        contentPanel.add(filterPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 432, 351, -1));

        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Código", "Descripción", "Stock"
            }
        ));
        // Key presses on the table go to onEnterKey, and mouse clicks go to onMouseClick.
        table.addKeyListener(this);
        table.addMouseListener(this);

        scrollPane.setViewportView(table);

        contentPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, 576, 351));

        addButton.setText("Agregar Nuevo");
        addButton.addActionListener(this);

        contentPanel.add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 468, -1, -1));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 612, 504));

        pack();
    }
    
    public void actionPerformed(ActionEvent evt)
    {
        if(evt.getSource() == cancelButton)
            onCancel(evt);
        else if(evt.getSource() == acceptButton)
            onAccept(evt);
        else if(evt.getSource() == searchField)
            searchByCode(evt);
        else if(evt.getSource() == addButton)
            onAddNew(evt);
    }
    
    public void itemStateChanged(ItemEvent evt)
    {
        // Both the deselected and the newly selected button fire here; the isSelected check in
        // each handler means one reload per switch.
        if(evt.getSource() == activeButton)
            onActiveSelected(evt);
        else if(evt.getSource() == inactiveButton)
            onInactiveSelected(evt);
        else if(evt.getSource() == bothButton)
            onBothSelected(evt);
    }
    
    public void keyPressed(KeyEvent evt)
    {
        // One KeyListener serves both components, so the source decides between arrow-down and
        // Enter handling.
        if(evt.getSource() == searchField)
            onArrowDown(evt);
        else if(evt.getSource() == table)
            onEnterKey(evt);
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
    
    private void onMouseClick(MouseEvent evt)
    {
        // Only a double click accepts; a single click just changes the selection.
        if(evt.getClickCount() != 2)
            return;
        
        if(table.getSelectedRow() == -1)
            return;
        
        acceptSelection();
    }
	
	private void acceptSelection()
	{
		int[] rows;
		int i, row, id;
		
		// With no selected rows nothing is stored and the dialog stays open.
		rows = UtilI.getSelectedRows(table);
		
		if(rows == null || rows.length == 0)
			return;
		
		// In single mode only selectedId is set, from the first selected row; selectedIds is left
		// as it was.
		if(!multiSelect)
			selectedId = filteredData.getExtraInt(rows[0], "id");
		else
		{
			// A new list, so selectedIds holds exactly the accepted rows, in the order
			// UtilI.getSelectedRows returns them.
			selectedIds = new Vector();
			
			for(i = 0; i < rows.length; i++)
			{
				row = rows[i];
				
				id = filteredData.getExtraInt(row, "id");
				
				selectedIds.add(Integer.valueOf(id));
			}
			
			// the first id also serves as the single selection
			selectedId = ((Integer)selectedIds.get(0)).intValue();
		}
		
		
		// Hiding and then disposing ends the dialog; selectedId and selectedIds remain readable
		// afterwards.
		setVisible(false);
		
		dispose();
	}
    
    private void onEnterKey(KeyEvent evt)
    {
        // Enter on the table accepts only when a row is selected; any other key is ignored.
        if(evt.getKeyCode() != KeyEvent.VK_ENTER || 
            table.getSelectedRow() == -1)
            return;
        
        acceptSelection();
    }
    
    private void onBothSelected(ItemEvent evt)
    {
        // Reloads for the new status, reapplies the current search text through fillTable,
        // re-evaluates Accept and returns focus to the search field.
        if(bothButton.isSelected())
        {
            loadItems();
            
            updateButtons();
			
            searchField.requestFocus();
        }
    }
    
    private void onInactiveSelected(ItemEvent evt)
    {
        if(inactiveButton.isSelected())
        {
            loadItems();
            
            updateButtons();
			
            searchField.requestFocus();
        }
    }
    
    private void onActiveSelected(ItemEvent evt)
    {
        if(activeButton.isSelected())
        {
            loadItems();
            
            updateButtons();
			
            searchField.requestFocus();
        }
    }
    
    private void onArrowDown(KeyEvent evt)
    {
        int row;
        
        // From the search field, the down arrow selects row 0 when nothing is selected, and
        // otherwise the next row, stopping at the last. With 3 rows and row 2 selected, the
        // selection stays on row 2.
        if(evt.getKeyCode() == KeyEvent.VK_DOWN)
        {
            row = table.getSelectedRow();
            
            if(row == -1)
            {
                if(filteredData.size() > 0)
                    table.setRowSelectionInterval(0, 0);
            }
            else
            {
                if(row < filteredData.size() - 1)
                    table.setRowSelectionInterval(row + 1, row + 1);
            }
            
            // Focus moves to the table even when the selection could not move, so a following
            // Enter goes to onEnterKey.
            table.requestFocus();
        }
    }
    
    private void searchByCode(ActionEvent evt)
    {
        // The field is rewritten through Util.formatearMay, and the rewritten text is what gets
        // looked up.
        searchField.setText(Util.formatearMay(searchField.getText()));
        
        // An empty field does nothing: no lookup and no message.
        if(searchField.getText().length() == 0)
            return;
        
        try{
            
            // On a lookup error the message is shown and the dialog stays open with found
            // unchanged.
            found = AppContext.DataAccess.findCharacteristicByCode(AppContext.Session,
                                                       searchField.getText());
        }
        catch(Exception e)
        {
            UtilI.showError(this, e);
            return;
        }
        
        // A match closes the dialog with it as the selection, as a row accepted would.
        if(found != null)
        {
            selectedId = ((Characteristic) found).id;
            // Appended, so any id already in selectedIds stays ahead of this one.
            selectedIds.add(Integer.valueOf(selectedId));
            setVisible(false);
            
            dispose();
            
            return;
        }
        
        // No match leaves the dialog open, so the user can edit the code or pick from the list.
        UtilI.showMessage(this, "No se encuentra característica con ese código.");
    }
    
    private void onAccept(ActionEvent evt)
    {
        acceptSelection();
    }
    
    private void onCancel(ActionEvent evt)
    {
        setVisible(false);
        
        dispose();
    }
    
    public int getSelectedId()
    {
        return selectedId;
    }
	
	/**
	 * Fetches a Characteristic for each id in selectedIds, in the same order. It returns null when
	 * no ids were stored, as after Cancel or a single-mode accept. If any fetch fails it also
	 * returns null and drops the partial list, so the next call starts over.
	 */
	public Vector getSelectedItems()
	{
		int i, id;
		Characteristic ch;
		
		if(selectedItems != null && selectedItems.size() > 0)
			return selectedItems;
		
		if(selectedIds == null || selectedIds.size() == 0)
			return null;
		
		selectedItems = new Vector();
		
		for(i = 0; i < selectedIds.size(); i++)
		{
			id = ((Integer)selectedIds.get(i)).intValue();
			
			try{
				
				ch = AppContext.DataAccess.getCharacteristic(AppContext.Session,
																					id);
			}
			catch(Exception e)
			{
				UtilI.showError(this, e);
				selectedItems = null;
				return null;
			}
			
			selectedItems.add(ch);
		}
		
		return selectedItems;
	}
    
    /**
     * Same effect as Cancel: selectedId stays -1 unless something was stored earlier.
     */
    private void onWindowClosing(WindowEvent evt)
    {
        setVisible(false);
        
        dispose();
    }
    
    /**
     * A new characteristic is the selection, like a code match, and closes the dialog. If the
     * maintenance dialog returns nothing, this one stays open.
     */
    private void onAddNew(ActionEvent evt)
    {
        CharacteristicDialog pd;
        
        pd = new CharacteristicDialog(this,
                                            true,
                                            -1,
                                            true);
        
        if(pd.getResult() == null)
            return;
        
        // The result is cast to Characteristic to take its id, just as a code match is.
        found = pd.getResult();
        selectedId = ((Characteristic) found).id;
        selectedIds.add(Integer.valueOf(selectedId));
        
        setVisible(false);
        
        dispose();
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
    private javax.swing.JTextField searchField;
    private javax.swing.ButtonGroup statusGroup;
    private javax.swing.JLabel listLabel;
    private javax.swing.JPanel radioPanel;
    private javax.swing.JTable table;
    private javax.swing.JScrollPane scrollPane;
    // End of variables declaration
    
}
