/*
 * Modal chooser that queries findServiceStatuses for the status picked in the radio group, shows
 * the rows whose short name or name match the search text, and remembers the id the user confirms.
 * The constructor builds the UI, attaches listeners and runs the first query; only when that query
 * succeeds is the window shown. Radio changes requery into resultSet, and fillResults filters
 * resultSet into tableModel and the table. Confirming by double click, Enter or Aceptar stores the
 * id and disposes; getSelectedItem later loads the record once and caches it. Agregar Nuevo
 * delegates to EstadoCotizacionAltDialog and adopts its result as the selection.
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

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.StatusConstants;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class ServiceLookupDialog extends javax.swing.JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener
{
	/**
	 * Holds the full record, loaded lazily by getSelectedItem or assigned by onAddNew.
	 */
	private Object selectedItem;
	/**
	 * Stays -1 unless a row is confirmed or a new record is added.
	 */
	private int selectedId=-1;
	private Vector selectedIds = new Vector();
	/**
	 * Raw result of the last status query; re-filtering reads only this field.
	 */
	private Informe resultSet=null;
	/**
	 * The filtered rows behind the table; row indexes from the table are resolved to ids through
	 * this model.
	 */
	private Informe tableModel=null;
	/**
	 * Only the first selected row counts while this is false.
	 */
	private boolean multiSelect=false;
	
	private javax.swing.JButton acceptButton;
	private javax.swing.JButton newButton;
	private javax.swing.JButton cancelButton;
	private javax.swing.ButtonGroup statusGroup;
	private javax.swing.JLabel searchLabel;
	private javax.swing.JLabel listLabel;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JScrollPane scrollPane;
	private javax.swing.JPanel radioPanel;
	private javax.swing.JPanel filterPanel;
	private javax.swing.JRadioButton activeRadio;
	private javax.swing.JRadioButton bothRadio;
	private javax.swing.JRadioButton inactiveRadio;
	private javax.swing.JTable table;
	private javax.swing.JTextField searchField;
	
	/** Creates new form ServiceLookupDialog */
	public ServiceLookupDialog(JDialog owner, boolean modal)
	{
		super(owner, modal);
		// A failed first query has already shown its error; the dialog is disposed and never
		// shown.
		if (!initialize()) { dispose();return; }
		UtilI.showWindow(this);
	}
	
	private boolean initialize()
	{
		buildUi();
		table.getSelectionModel().addListSelectionListener(
		new ServiceSelectionListener(this));
		
		searchField.getDocument().addDocumentListener(
		new SearchDocumentListener(this));
		
		// Depends on buildUi having created the radios and the table.
		if (!queryItems()) return false;
		
		updateButtonState();
		searchField.requestFocus();
		return true;
	}
	
	final void updateButtonState()
	{
		acceptButton.setEnabled(table.getSelectedRow()!=-1);
		// When Permiso.ok rejects 833 the add button is disabled, and no code here turns it back
		// on.
		if (!Permiso.ok(833)) newButton.setEnabled(false);
	}
	
	private boolean queryItems()
	{
		// ACTIVE matches the preselected Activos radio; the other radios map to INACTIVE or ALL.
		int status = StatusConstants.ACTIVE;
		if (inactiveRadio.isSelected())status = StatusConstants.INACTIVE;
		else if (bothRadio.isSelected())status = StatusConstants.ALL;
		try{
		// No text criterion is sent; matching against the search text happens in fillResults.
		resultSet = AppContext.DataAccess.findServiceStatuses(AppContext.Session, (String) null, status);
		}catch(Exception ex){
		// On failure the previous resultSet and table are kept, and false makes initialize abort.
		UtilI.showError(this, ex);
		return false;
		}
		
		fillResults();
		return true;
	}
	
	final void fillResults()
	{
		String[] labels = { "Nombre Corto", "Nombre"};
		tableModel = new Informe(labels);
		String sText ="";
		try
		{
			// If reading the field fails, the method shows the error and returns before filling
			// the table.
			sText = searchField.getDocument().getText(0,searchField.getDocument().getLength());
		}
		catch(Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}
		
		sText = Util.formatear(Util.formatear(sText));
		
		// Each row is tested against the normalized text, first by short name and then by name,
		// and is kept on either match.
		for (int i=0;i<resultSet.size();i++)
		{
			boolean add = false;
			// String concatenation turns a null cell into the literal "null", which is then
			// matched like any other text.
			String shortName = ""+resultSet.get(i,0);
			String name = ""+resultSet.get(i,1);
			int id = resultSet.getExtraInt(i,"id");
			if (Util.matches(sText,shortName)) add = true;
			else if (Util.matches(sText,name)) add = true;
			if (!add) continue;
			
			Vector row = new Vector();
			row.add(shortName);
			row.add(name);
			// The id is the third value, index 2, the one named in pasarAExtra.
			row.add(id);
			
			tableModel.agregarFila(row);
		}
		tableModel.pasarAExtra(2, "Id");
		// Two widths, one per visible column.
		int[] widths ={ 15,85};
		UtilI.fillTable(table, widths, tableModel);
	}
	
	private void buildUi()
	{
		statusGroup = new javax.swing.ButtonGroup();
		mainPanel = new javax.swing.JPanel();
		cancelButton = new javax.swing.JButton();
		acceptButton = new javax.swing.JButton();
		listLabel = new javax.swing.JLabel();
		searchField = new javax.swing.JTextField();
		searchLabel = new javax.swing.JLabel();
		filterPanel = new javax.swing.JPanel();
		radioPanel = new javax.swing.JPanel();
		activeRadio = new javax.swing.JRadioButton();
		inactiveRadio = new javax.swing.JRadioButton();
		bothRadio = new javax.swing.JRadioButton();
		scrollPane = new javax.swing.JScrollPane();
		table = new javax.swing.JTable();
		newButton = new javax.swing.JButton();
		
		// The title-bar close also goes through windowClosing, which leaves any earlier selection
		// as it was.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
setTitle("Seleccione Estado");
addWindowListener(this);
		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
		
		cancelButton.setText("Cancelar");
cancelButton.addActionListener(this);
		mainPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 468, -1, -1));
		
		acceptButton.setText("Aceptar");
acceptButton.addActionListener(this);
		mainPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 468, -1, -1));
		
		listLabel.setText("o seleccione de la lista :");
		mainPanel.add(listLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));
		
		searchField.addActionListener(this);
searchField.addKeyListener(this);
		mainPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 110, -1));
		
		searchLabel.setText("Busque por parte del nombre o nombre corto :");
		mainPanel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));
		
		filterPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));
		
		radioPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));
		
		statusGroup.add(activeRadio);
// Preselected before addItemListener, so no query fires while the UI is built.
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
		
		mainPanel.add(filterPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 432, 351, -1));
		
		table.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {
				
			},
			new String [] {
				"C\u00f3digo", "Descripci\u00f3n", "Stock"
			}
		));
// Enter and double click on the table both end in confirmSelection.
table.addKeyListener(this);
table.addMouseListener(this);
		scrollPane.setViewportView(table);
		
		mainPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, 576, 351));
		
		newButton.setText("Agregar Nuevo");
newButton.addActionListener(this);
		mainPanel.add(newButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 468, -1, -1));
		
		getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 612, 504));
		
		pack();
	}

@Override
public void actionPerformed(ActionEvent event)
{
	if(event.getSource()==cancelButton){
		onCancelAction(event);
	} else if(event.getSource()==acceptButton){
		onAcceptAction(event);
	} else if(event.getSource()==searchField){
		onSearchAction(event);
	} else if(event.getSource()==newButton){
	onAddNew(event);}
}


/**
 * Each radio change produces a deselection and a selection event; the handlers act only on the
 * button that became selected.
 */
@Override
public void itemStateChanged(ItemEvent event)
{
	if(event.getSource()==activeRadio){
		onActiveSelected(event);
	} else if(event.getSource()==inactiveRadio){
		onInactiveSelected(event);
	} else if(event.getSource()==bothRadio){
	onBothSelected(event);}
}


/**
 * Down arrow moves from the search field into the table, and Enter in the table confirms.
 */
@Override
public void keyPressed(KeyEvent event)
{
	if(event.getSource()==searchField){
		handleDownKey(event);
	} else if(event.getSource()==table){
	handleEnterKey(event);}
}


@Override
public void keyReleased(KeyEvent event)
{
}


@Override
public void keyTyped(KeyEvent event)
{
}


@Override
public void mouseClicked(MouseEvent event)
{
	if(event.getSource()==table){
	handleDoubleClick(event);}
}


@Override
public void mouseEntered(MouseEvent event)
{
}


@Override
public void mouseExited(MouseEvent event)
{
}


@Override
public void mousePressed(MouseEvent event)
{
}


@Override
public void mouseReleased(MouseEvent event)
{
}


@Override
public void windowActivated(WindowEvent event)
{
}


@Override
public void windowClosed(WindowEvent event)
{
}


@Override
public void windowClosing(WindowEvent event)
{
	if(event.getSource()==this){
	closeDialog(event);}
}


@Override
public void windowDeactivated(WindowEvent event)
{
}


@Override
public void windowDeiconified(WindowEvent event)
{
}


@Override
public void windowIconified(WindowEvent event)
{
}


@Override
public void windowOpened(WindowEvent event)
{
}




/**
 * Acts only when the click count is exactly 2; single clicks just change the selection.
 */
private void handleDoubleClick(MouseEvent event)
{
	if (event.getClickCount()!=2) return;
	if (table.getSelectedRow()==-1)return;
	confirmSelection();
}


/**
 * Example: rows {2, 5} selected with multiSelect false store the id of row 2 only. A null or empty
 * row array returns and leaves the dialog open.
 */
private void confirmSelection()
{
	int[] rows = UtilI.getSelectedRows(table);
	if (rows==null) return;
	if (rows.length==0) return;
	
	if (!multiSelect)
	selectedId = tableModel.getExtraInt(rows[0],"id");
	else
	{
		selectedIds = new Vector();
		
		for (int i=0;i<rows.length;i++)
		{
			int idx = rows[i];
			int id = tableModel.getExtraInt(idx,"id");
			selectedIds.add(id);
		}
		// The first collected id is mirrored into selectedId.
		selectedId = (Integer)selectedIds.get(0);
	}
	// selectedId and selectedItem can still be read after disposal.
	setVisible(false);
	dispose();
}



private void handleEnterKey(KeyEvent event)
{
	if (event.getKeyCode()!=KeyEvent.VK_ENTER)return;
	if (table.getSelectedRow()==-1)return;
	confirmSelection();
}


/**
 * The isSelected guard keeps one radio switch from running the query twice.
 */
private void onBothSelected(ItemEvent event)
{
	if (!bothRadio.isSelected()) return;
	
	queryItems();
	updateButtonState();
	// Focus goes back to the search field so filtering can continue.
	searchField.requestFocus();
}

private void onInactiveSelected(ItemEvent event)
{
	if (!inactiveRadio.isSelected()) return;
	
	queryItems();
	updateButtonState();
	searchField.requestFocus();
}

private void onActiveSelected(ItemEvent event)
{
	if (!activeRadio.isSelected()) return;
	
	queryItems();
	updateButtonState();
	searchField.requestFocus();
}




/**
 * With 4 rows: no selection selects row 0, row 1 moves to row 2, and row 3, the last row, stays
 * put.
 */
private void handleDownKey(KeyEvent event)
{
	if (event.getKeyCode()!=KeyEvent.VK_DOWN) return;
	int idx = table.getSelectedRow();
	if (idx==-1)
	{
		if (tableModel.size()>0)
		table.setRowSelectionInterval(0,0);
	}
	else if (idx<tableModel.size()-1)
	table.setRowSelectionInterval(idx+1,idx+1);
	
	// Focus moves to the table even when it is empty.
	table.requestFocus();
}

private void onSearchAction(ActionEvent event)
{
	
}



private void onAcceptAction(ActionEvent event)
{
	confirmSelection();
}

private void onCancelAction(ActionEvent event)
{
	setVisible(false);
	dispose();
}

public int getSelectedId()
{
	return selectedId;
}



/**
 * A failed fetch shows the error and returns null without caching, so the next call retries.
 */
public Object getSelectedItem()
{
	if (selectedItem!=null)return selectedItem;
	if (selectedId==-1) return null;
	try{
	selectedItem = AppContext.DataAccess.getQuoteStatus(AppContext.Session, selectedId);
	}catch(Exception ex){
	UtilI.showError(this, ex);
	return null;}
	return selectedItem;
}

private void closeDialog(java.awt.event.WindowEvent evt)
{
	setVisible(false);
	dispose();
}

private void onAddNew(ActionEvent evt)
{
	EstadoCotizacionAltDialog dialog = new EstadoCotizacionAltDialog(ServiceLookupDialog.this, 
	true, -1, true);
	// No result means nothing was added, and the dialog stays open.
	if (dialog.getResult()==null) return;
	
	// A result that is not a reutil.Estado throws ClassCastException here.
	reutil.Estado entity = (reutil.Estado)dialog.getResult();
	// Storing the entity directly means getSelectedItem returns it without a fetch.
	selectedItem = entity; selectedId = entity.id;
	setVisible(false); dispose();
}


}
