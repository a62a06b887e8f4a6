/*
 * Lets the user pick a service product. Services are loaded by status into Items, then filtered
 * locally into the TModel report as the search text changes. A picked row is mapped back through
 * its hidden id to the matching Product2 in Items, and that product is fetched again with
 * getProduct before the dialog closes. Enter in the search field instead looks a product up by
 * exact code and accepts it only when its type is 4. The Add button opens ComplexProductEditor.
 * Result holds the choice, is cleared on cancel or close, and is read through getResult.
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
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Each widget event is routed by its source to a private handler.
 */
public class ServiceSearchDialog extends JDialog
	implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener
{
	/**
	 * Setup does all the work, including showing the window as its final step.
	 */
	public ServiceSearchDialog(JDialog Parent, boolean Modality)
	{
		super(Parent, Modality);
		Setup();
	}
	
	private void Setup()
	{
		initComponents();
		// Package-private updateButtons is reached through this listener.
		table.getSelectionModel().addListSelectionListener(new RowSelectionListener10(this));
		searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
		// Fills Items and the table before the button states are worked out, so Accept starts
		// disabled.
		loadItems();
		updateButtons();
		searchField.requestFocus();
		UtilI.showWindow(this);
	}
	
	final void updateButtons()
	{
		// Add is disabled only when both permission checks fail. Nothing re-enables it.
		if(! Permiso.ok(103) && ! Permiso.ok(180))
		{
			addButton.setEnabled(false);
		}
		acceptButton.setEnabled(table.getSelectedRow() != -1);
	}

	private void loadItems()
	{
		// Defaults to active services, matching the radio that starts selected.
		int Status = DocumentTypes.STATUS_ACTIVE;
		if(inactiveRadio.isSelected())
		{
			Status = DocumentTypes.STATUS_INACTIVE;
		}
		else if(bothRadio.isSelected())
		{
			Status = DocumentTypes.STATUS_ALL;
		}
		
		try
		{
			// On failure the error is shown and Items keeps its previous contents. Items starts as
			// an empty Vector, so filterTable never iterates over null.
			Items = AppContext.CatalogService.listServices(AppContext.Session, Status);
		}
		catch(Exception Ex)
		{
			UtilI.showError(this, Ex);
			return ;
		}
		
		filterTable();
	}
	
	/**
	 * Rebuilds TModel from the cached Items on every call, without a service call. A service is
	 * listed when its upper-cased code starts with the normalized pattern, or its normalized,
	 * upper-cased description contains it. Example: for a pattern that normalizes to "SE", code
	 * "se01" matches because "SE01" starts with "SE".
	 */
	final void filterTable()
	{
		String[] Cols = { "Código", "Descripción" };
		TModel = new Informe(Cols);
		
		String Pattern = "" ;
		try
		{
			 // Reads the text through the Document. If that fails, the error is shown and the
			 // table keeps its previous rows.
			 Pattern = searchField.getDocument().getText(0, searchField.getDocument().getLength());
		 }
		 catch(Exception Ex)
		 {
		 	UtilI.showError(this, Ex);
		 	return ;
		}

		Pattern = Util.formatearMay(Util.formatearMay(Pattern));
		
		Product2 Prod;
		for(Enumeration E = Items.elements(); E.hasMoreElements();)
		{
			Prod = (Product2) E.nextElement();
			boolean Match = false;
			if(Prod.code.toUpperCase().startsWith(Pattern))
			{
				Match = true;
			}
			else if(Util.formatearMay(Prod.description).toUpperCase().indexOf(Pattern) != -1)
			{
				Match = true;
			}
		
			if(Match)
			{
				// Values are added in order: code, description, then the product id used later by
				// selectCurrent.
				Vector Row = new Vector();
				Row.add(Prod.code);
				Row.add(Prod.description);
				Row.add(Integer.valueOf(Prod.id));
				TModel.agregarFila(Row);
			}
		}
		
		// the third value of each row is the hidden key column
		TModel.pasarAExtra(2, "id");
		// One width for each of the two visible columns left once the id is moved out.
		int[] Widths = new int[]{15, 85};
		UtilI.fillTable(table, Widths, TModel);
	}
	
    /**
     * The active radio is selected before its listener is added, so building the widgets triggers
     * no load.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        statusGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        acceptButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        searchLabel = new javax.swing.JLabel();
        searchField = new javax.swing.JTextField();
        hintLabel = new javax.swing.JLabel();
        tableScroll = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        radioPanel = new javax.swing.JPanel();
        activeRadio = new javax.swing.JRadioButton();
        inactiveRadio = new javax.swing.JRadioButton();
        bothRadio = new javax.swing.JRadioButton();

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Servicio");
        addWindowListener(this);
        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 468, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        mainPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 468, -1, -1));

        addButton.setText("Agregar Nuevo");
        addButton.addActionListener(this);
        mainPanel.add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 468, -1, -1));

        searchLabel.setText("o seleccione de la lista :");
        mainPanel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        // Enter here runs the exact-code lookup in onSearch. The key listener lets the Down arrow
        // move into the table.
        searchField.addActionListener(this);
        searchField.addKeyListener(this);
        mainPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 110, -1));

        hintLabel.setText("Busque por CÓDIGO o palabra :");
        mainPanel.add(hintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Código", "Descripción", "Stock"
            }
        ));
        table.addKeyListener(this);
        table.addMouseListener(this);

        tableScroll.setViewportView(table);

        mainPanel.add(tableScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, 513, 360));

        radioPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        statusGroup.add(activeRadio);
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

        mainPanel.add(radioPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(333, 432, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 549, 504));

        pack();
    }//GEN-END:initComponents

    //PUBLIC METHODS
	//Listener handling methods
	public void actionPerformed(ActionEvent E)
	{
		if(E.getSource() == cancelButton)
		{
			onCancel(E);
		}
		else if(E.getSource() == acceptButton)
		{
			onAccept(E);
		}
		else if(E.getSource() == addButton)
		{
			onAddNew(E);
		}
		else if(E.getSource() == searchField)
		{
			onSearch(E);
		}
	}
	public void itemStateChanged(ItemEvent E)
	{
		if(E.getSource() == activeRadio)
		{
			onActiveSelected(E);
		}
		else if(E.getSource() == inactiveRadio)
		{
			onInactiveSelected(E);
		}
		else if(E.getSource() == bothRadio)
		{
			onBothSelected(E);
		}
	}
	
	/**
	 * Search-field keys go to the arrow handler and table keys to the Enter handler. Each handler
	 * filters the key code itself.
	 */
	public void keyPressed(KeyEvent E)
	{
		if(E.getSource() == searchField)
		{
			onTableArrowDown(E);
		}
		else if(E.getSource() == table)
		{
			onTableEnter(E);
		}
	}
	public void keyReleased(KeyEvent E)
	{
	}
	public void keyTyped(KeyEvent E)
	{
	}

	public void mouseClicked(MouseEvent E)
	{
		if(E.getSource() == table)
		{
			onTableClick(E);
		}
	}
	public void mouseEntered(MouseEvent E)
	{
	}
	public void mouseExited(MouseEvent E)
	{
	}
	public void mousePressed(MouseEvent E)
	{
	}
	public void mouseReleased(MouseEvent E)
	{
	}
	
	public void windowActivated(WindowEvent E)
	{
	}
	public void windowClosed(WindowEvent E)
	{
	}
	public void windowClosing(WindowEvent E)
	{
		if(E.getSource() == this)
		{
			onClose(E);
		}
	}
	public void windowDeactivated(WindowEvent E)
	{
	}
	public void windowDeiconified(WindowEvent E)
	{
	}
	public void windowIconified(WindowEvent E)
	{
	}
	public void windowOpened(WindowEvent E)
	{
	}

	private void onTableClick(MouseEvent E)
	{
		if(E.getClickCount() != 2)
		{
			return ;
		}
		if(table.getSelectedRow() == -1)
		{
			return ;
		}
		// selectCurrent puts the listed Product2 into Result, and acceptSelection then replaces it
		// with the fetched product.
		selectCurrent();
		acceptSelection();
	}
	
	/**
	 * Finds the Product2 in Items whose id equals the hidden id of the selected row, by a linear
	 * scan that stops at the first match.
	 */
	private void selectCurrent()
	{
		int Selected = table.getSelectedRow();
		int ProductId = ((Integer) TModel.getExtra(Selected, "id")).intValue();

		Product2 Prod;
		for(Enumeration E = Items.elements(); E.hasMoreElements();)
		{
			Prod = (Product2) E.nextElement();
			if(Prod.id == ProductId)
			{
				Result = Prod;
				break ;
			}
		}
	}
	
	private void onTableEnter(KeyEvent E)
	{
		if(E.getKeyCode() != KeyEvent.VK_ENTER)
		{
			return ;
		}
		if(table.getSelectedRow() == -1)
		{
			return ;
		}
		selectCurrent();
		acceptSelection();
	}
	
	/**
	 * Reloads only for the select event, not the deselect event, then returns focus to the search
	 * field so typing can continue.
	 */
	private void onActiveSelected(ItemEvent E)
	{
		if(activeRadio.isSelected())
		{
			loadItems();
			updateButtons();
			searchField.requestFocus();
		}		
	}
	
	private void onInactiveSelected(ItemEvent E)
	{
		if(inactiveRadio.isSelected())
		{
			loadItems();
			updateButtons();
			searchField.requestFocus();
		}		
	}
	
	private void onBothSelected(ItemEvent E)
	{
		if(bothRadio.isSelected())
		{
			loadItems();
			updateButtons();
			searchField.requestFocus();
		}		
	}
	
	/**
	 * Down in the search field selects row 0 when nothing is selected, otherwise the next row, and
	 * never goes past the last row. With 5 rows and row 4 selected, the selection stays on row 4.
	 * Focus then moves to the table so Enter accepts.
	 */
	private void onTableArrowDown(KeyEvent E)
	{
		if(E.getKeyCode() == KeyEvent.VK_DOWN)
		{
			int Current = table.getSelectedRow();
			if(Current == -1)
			{
				if(TModel.size() > 0)
				{
					table.setRowSelectionInterval(0, 0);
				}
			}
			else if(Current < TModel.size() - 1)
			{
				table.setRowSelectionInterval(Current + 1, Current + 1);
			}
			table.requestFocus();
		}
	}

	/**
	 * Expects Result to hold the Product2 chosen by selectCurrent. If getProduct fails, the dialog
	 * stays open and Result still holds the listed item.
	 */
	private void acceptSelection()
	{
		try
		{
			Result = AppContext.CatalogService.getProduct(AppContext.Session, ((Product2) Result).id);
		}
		catch(Exception Ex)
		{
			UtilI.showError(this, Ex);
			return ;
		}
		setVisible(false);
		dispose();		
	}
	
	/**
	 * The text is normalized by Util.formatear and written back. If it is empty afterwards,
	 * nothing is looked up. A found product is accepted only when its type is 4. Otherwise Result
	 * is set back to null and the same not-found message is shown as for a missing code.
	 */
	private void onSearch(ActionEvent E)
	{
		searchField.setText(Util.formatear(searchField.getText()));
		if(searchField.getText().length() == 0)
		{
			return ;
		}
		
		try
		{
			Result = AppContext.CatalogService.findProductByCode(AppContext.Session, searchField.getText());
		}
		catch(Exception Ex)
		{
			UtilI.showError(this, Ex);
			return ;
		}
		if(Result != null)
		{		
			if(((Product2) Result).type == 4)
			{
				setVisible(false);
				dispose();
				return ;
			}
			else
			{
				Result = null;
			}
		}
		UtilI.showMessage(this, "No se encuentra servicio con ese código.");
	}
	
	/**
	 * The editor's result is taken as the chosen service, and the dialog closes. If the editor
	 * returns null, this dialog stays open.
	 */
	private void onAddNew(ActionEvent E)
	{
		ComplexProductEditor D = new ComplexProductEditor(this, true, -1, -1);
		if(D.getResult() == null)
		{
			return ;
		}
		
		Result = D.getResult();
		setVisible(false);
		dispose();
	}
	
	private void onAccept(ActionEvent E)
	{
		// Relies on Accept being enabled only while a row is selected.
		selectCurrent();
		acceptSelection();
	}
	
	private void onCancel(ActionEvent E)
	{
		// Clearing Result drops a listed item left behind by a failed getProduct, so the caller
		// gets null.
		Result = null;
		setVisible(false);
		dispose();
	}
	
	/**
	 * Returns null after cancel or close. Otherwise it returns the value from getProduct,
	 * findProductByCode or the editor, cast to Product2.
	 */
	public Product2 getResult()
	{
		return (Product2) Result;
	}
	
	private void onClose(WindowEvent E)
	{
		// Same as Cancel, including clearing Result.
		Result = null;
		setVisible(false);
		dispose();
	}
	
	//MEMBERS
	private Object Result;
	/**
	 * Services from the last successful listServices call. filterTable and selectCurrent cast each
	 * element to Product2.
	 */
	private Vector Items = new Vector();
	/**
	 * Filtered view built by filterTable. Its row order matches the table rows, which is what lets
	 * getExtra use the table row index.
	 */
	private Informe TModel = null; 

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton addButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.ButtonGroup statusGroup;
    private javax.swing.JLabel searchLabel;
    private javax.swing.JLabel hintLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JScrollPane tableScroll;
    private javax.swing.JPanel radioPanel;
    private javax.swing.JRadioButton activeRadio;
    private javax.swing.JRadioButton bothRadio;
    private javax.swing.JRadioButton inactiveRadio;
    private javax.swing.JTable table;
    private javax.swing.JTextField searchField;
    // End of variables declaration//GEN-END:variables
}
