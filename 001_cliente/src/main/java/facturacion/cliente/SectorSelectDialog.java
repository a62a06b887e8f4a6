/*
 * Lets the user pick a dispatch sector from a searchable list, or create one, and hands the choice
 * back to the owner. It follows the same flow as the insurance picker: build the widgets, load
 * records, filter them by the search text, accept a row or a newly saved record, then let the
 * owner read the result through getSelectedEntity. Here the status radio panel is hidden, so
 * loading uses the default active status. The search text is matched only against the first
 * column, and the down-arrow handler does nothing while no rows are shown.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import facturacion.app.AppContext;
import reutil.UtilI;

/**
 * Serves as the listener for its own buttons, radios, keys, mouse and window, and dispatches by
 * event source to private handlers.
 */
public class SectorSelectDialog extends javax.swing.JDialog implements java.awt.event.ActionListener, 
java.awt.event.ItemListener, java.awt.event.KeyListener, java.awt.event.MouseListener,
java.awt.event.WindowListener 
{
	/**
	 * Holds the sector read back at index 0 by getSelectedEntity. It is filled either by the first
	 * successful fetch or by the add-new dialog.
	 */
	private java.util.Vector selectedEntities = new java.util.Vector();
	/**
	 * Ids of accepted rows in selection order. getSelectedEntity uses only the first one.
	 */
	private java.util.Vector selectedIds = new java.util.Vector();
	/**
	 * Full list from the last successful listDispatchSectors call. It is unchanged when a reload
	 * throws.
	 */
	private reutil.Informe sectorData = null;
	/**
	 * Rows now in the table. acceptSelection looks up ids in it by table row index, so it must
	 * match the table row for row.
	 */
	private reutil.Informe filteredData = null;
	
    /**
     * On a setup failure, the dialog is disposed before showWindow runs, and getSelectedEntity
     * returns null because no id was recorded.
     */
    public SectorSelectDialog(javax.swing.JDialog parent, boolean modal) {
        super(parent, modal);

		if (!setup()) {
			dispose();
			return;
		}
		
		updateButtons();

		UtilI.showWindow(this);
    }
    
	/**
	 * Widgets come first, then the listeners, then the data, and updateButtons runs only after the
	 * table is filled. Returns false only when the sector load fails.
	 */
	private boolean setup() {
		buildUi();

		// Hiding the panel leaves the radios unreachable, so activeRadio keeps its default
		// selection and each load asks for active sectors.
		filterPanel.setVisible(false);
		
		table.getSelectionModel().addListSelectionListener(new SectorSelectionListener(this));

		searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
		
		if (!loadSectors()) {
			 return false;
		}
		
		updateButtons();
		
		/* La búsqueda tiene el foco por omisión */
		searchField.requestFocus();
		
		return true;
	}
	
	/**
	 * Accept needs a selected row. The add button is disabled whenever Permiso.ok(9554) is false,
	 * and this method never enables it. It is package-visible so SectorSelectionListener can reach
	 * it.
	 */
	final void updateButtons() {
		acceptButton.setEnabled(table.getSelectedRow() != -1);
		
		if (!reutil.Permiso.ok(9554)) {
			addButton.setEnabled(false);
		}
	}
	
	/**
	 * Picks the status from the radios: active by default, otherwise inactive or all. If the
	 * service throws, the error is shown, false is returned, and the previous data and table stay
	 * as they were.
	 */
	private boolean loadSectors() {
		int status = facturacion.ent.DocumentTypes.STATUS_ACTIVE;
		
		if (inactiveRadio.isSelected()) {
			status = facturacion.ent.DocumentTypes.STATUS_INACTIVE;
		}
		else if (bothRadio.isSelected()) {
			status = facturacion.ent.DocumentTypes.STATUS_ALL;
		}
		
		try {
			sectorData = AppContext.DataAccess.listDispatchSectors(AppContext.Session, status);
		}
		catch (Exception ee) {
			UtilI.showError(this, ee);
			return false;
		}

		fillTable();

		return true;
	}
	
	/**
	 * Rebuilds filteredData from sectorData using the current search text, then loads it into the
	 * table. Because it is not private, other classes in this package can ask for a refilter.
	 */
	final void fillTable() {
        String[] headings = { "Nombre", "Descripción" };
        filteredData = new reutil.Informe(headings);
		String strSearch = "";
		
		try {
			strSearch = searchField.getDocument().getText(0, searchField.getDocument().getLength());
		}
		catch (Exception ee) {
			UtilI.showError(this, ee);
			return;
		}
		
		// The search text is passed through formatearMay twice before matching.
		strSearch = reutil.Util.formatearMay(reutil.Util.formatearMay(strSearch));

		for (int i=0; i<sectorData.size(); i++) {
			boolean insert = false;
			String code = "" + sectorData.get(i, 0);
			String descr = "" + sectorData.get(i, 1);
			
			// Only the first column, headed Nombre, is tested with Util.matches. The description
			// is carried along but never searched.
			if (reutil.Util.matches(strSearch, code)) {
				insert = true;
			}
			
			if (insert) {
				// Each row is id, name and description. The id column is then handed to
				// pasarAExtra(0, "id"), and acceptSelection reads it back with getExtra.
				Vector row = new Vector();
				row.add(sectorData.getExtra(i, "id"));
				row.add(code);
				row.add(descr);
				filteredData.agregarFila(row);
			}
		}

		filteredData.pasarAExtra(0, "id");
		int[] widths = { 30, 70 };
		UtilI.fillTable(table, widths, filteredData);
	}
 
    /**
     * Builds and places all widgets with AbsoluteLayout and wires this dialog as their listener.
     * It must run before any field is used.
     */
    private void buildUi() {
        statusGroup = new javax.swing.ButtonGroup();
        contentPanel = new javax.swing.JPanel();
        listLabel = new javax.swing.JLabel();
        searchField = new javax.swing.JTextField();
        searchLabel = new javax.swing.JLabel();
        filterPanel = new javax.swing.JPanel();
        radioPanel = new javax.swing.JPanel();
        activeRadio = new javax.swing.JRadioButton();
        inactiveRadio = new javax.swing.JRadioButton();
        bothRadio = new javax.swing.JRadioButton();
        tableScroll = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        addButton = new javax.swing.JButton();
        buttonPanel = new javax.swing.JPanel();
        acceptButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Sector Despacho");
        addWindowListener(this);

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        listLabel.setText("o seleccione de la lista :");
        contentPanel.add(listLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        searchField.addActionListener(this);
        searchField.addKeyListener(this);

        contentPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 110, -1));

        searchLabel.setText("Busque por parte del nombre :");
        contentPanel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        filterPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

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

        filterPanel.add(radioPanel);

        // The filter panel is still laid out here, but setup hides it right after this method
        // returns.
        contentPanel.add(filterPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 333, 351, -1));

        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Código", "Descripción", "Stock"
            }
        ));
        table.addMouseListener(this);
        table.addKeyListener(this);
        tableScroll.setViewportView(table);

        // The table area is taller than in the insurance dialog, and the buttons below sit lower
        // to match.
        contentPanel.add(tableScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, 450, 252));

        addButton.setText("Agregar Nuevo");
        addButton.addActionListener(this);

        contentPanel.add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 369, -1, -1));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        buttonPanel.add(acceptButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        buttonPanel.add(cancelButton);

        contentPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 369, 252, 36));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 486, 405));

        pack();
    }

    /**
     * Unknown sources fall through and are ignored.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == searchField) {
            onSearchAction(e);
        }
        else if (e.getSource() == addButton) {
            onAddNew(e);
        }
        else if (e.getSource() == acceptButton) {
            onAcceptAction(e);
        }
        else if (e.getSource() == cancelButton) {
            onCancelAction(e);
        }
    }

    /**
     * Fires for both the deselected and the selected radio, and each handler keeps only the
     * selected one. With the panel hidden, only a programmatic change would reach this method.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == activeRadio) {
        	onActiveFilter(e);
        }
        else if (e.getSource() == inactiveRadio) {
            onInactiveFilter(e);
        }
        else if (e.getSource() == bothRadio) {
            onBothFilter(e);
        }
    }

    /**
     * Down arrow in the search field moves into the table; Enter in the table accepts the selected
     * row.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getSource() == searchField) {
			moveDownInTable(e);
        }
        else if (e.getSource() == table) {
			handleEnterKey(e);
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == table) {
			handleTableClick(e);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        if (e.getSource() == this)
            closeDialog(e);
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    /**
     * A double click accepts through the same path as Enter and the accept button, provided a row
     * is selected.
     */
    private void handleTableClick(MouseEvent e) {
		// si es double click
		if (e.getClickCount() != 2)
			return;
		
		// y hay un row seleccionado
		if (table.getSelectedRow() == -1)
			return;
			
		// el código para aceptar la selección es el mismo
		acceptSelection();
    }
	
	/**
	 * Appends the id of each selected row, then hides and disposes the dialog. For example, with
	 * rows 0 and 1 selected, two ids are added, but getSelectedEntity later uses only the first.
	 * With no rows selected, the dialog stays open.
	 */
	private void acceptSelection() {
		int selRows[] = UtilI.getSelectedRows(table);

		if (selRows == null || selRows.length == 0) {
			return;
		}
		
		for (int i=0; i<selRows.length; i++) {
			int curRow = selRows[i];
			selectedIds.add(filteredData.getExtra(curRow, "id"));
		}
		
        setVisible(false);
        dispose();
    }

    /**
     * Key code 10 is KeyEvent.VK_ENTER. Any other key is ignored.
     */
    private void handleEnterKey(KeyEvent e) {
        if (e.getKeyCode() == 10) {
			// si hay un row seleccionado
			if (table.getSelectedRow() != -1) {
				acceptSelection();
			}
        }
    }

    /**
     * Reloads for all statuses and puts focus back in the search field.
     */
    private void onBothFilter(ItemEvent e) {
    	// no recargar si no es el que está seleccionado, es solo uno
		if (!bothRadio.isSelected()) {
			return;
		}
    	
		loadSectors();
		updateButtons();
		searchField.requestFocus();
	}

    /**
     * Reloads for inactive sectors and puts focus back in the search field.
     */
    private void onInactiveFilter(ItemEvent e) {    
    	// no recargar si no es el que está seleccionado, es solo uno
		if (!inactiveRadio.isSelected()) {
			return;
		}

		loadSectors();
		updateButtons();
		searchField.requestFocus();
    }

    /**
     * Reloads for active sectors and puts focus back in the search field.
     */
    private void onActiveFilter(ItemEvent e) {    
    	// no recargar si no es el que está seleccionado, es solo uno
		if (!activeRadio.isSelected()) {
			return;
		}

		loadSectors();
		updateButtons();
		searchField.requestFocus();
    }

    /**
     * With 4 rows shown: no selection goes to row 0, row 2 moves to row 3, and row 3, the last
     * row, stays selected.
     */
    private void moveDownInTable(KeyEvent e) {
		// si no es flecha abajo, salir
		if (e.getKeyCode() != 40) {
			return;
		}
		
		// These two checks return before focus moves, so with no rows shown the cursor stays in
		// the search field.
		if (filteredData == null) {
			return;
		}
		
		if (filteredData.size() <= 0) {
			return;
		}
					
		int selRow = table.getSelectedRow();
		
		if (selRow == -1) {
			if (filteredData.size() > 0) {
				table.setRowSelectionInterval(0, 0);
			}
		}
		else if (selRow < filteredData.size()-1) {
			table.setRowSelectionInterval(selRow+1, selRow+1);
		}
		
		// poner foco en la tabla
		table.requestFocus();
	}

    /**
     * Rewrites the text with Util.formatear. An empty result stops here. Otherwise, if exactly one
     * row passed the filter, it is selected and accepted, and the dialog closes.
     */
    private void onSearchAction(ActionEvent e) {
		
		searchField.setText(reutil.Util.formatear(searchField.getText()));
	
		// ver que haya un texto escrito
		if (searchField.getText().length() == 0) {
			return;
		}

		if (filteredData.size() != 1) {
			return;
		}
		
		table.setRowSelectionInterval(0, 0);
		acceptSelection();
    }

    private void onAcceptAction(ActionEvent e) {
		acceptSelection();
    }

    private void onCancelAction(ActionEvent e) {
        setVisible(false);
        dispose();
    }

    /**
     * Called by the owner after the dialog closes. The first call loads the sector for the first
     * accepted id through getDispatchSector and caches it, and later calls return the cached
     * object. Returns null when nothing was accepted or when the service throws, after showing the
     * error. A null result clears the ids, so later calls also return null without asking again.
     */
    public facturacion.ent.DispatchSector getSelectedEntity() {
		
		if (selectedEntities.size() > 0) {
			return (facturacion.ent.DispatchSector)selectedEntities.get(0);
		}
		
		if (selectedIds.size() == 0) {
			return null;
		}
		
		facturacion.ent.DispatchSector sel = null;
			
		try {
			sel = AppContext.DataAccess.getDispatchSector(AppContext.Session, ((Integer)selectedIds.get(0)).intValue());
		}
		catch (Exception ee) {
			UtilI.showError(this, ee);
			return null;
		}
	
		if (sel != null) {
			selectedEntities.add(sel);
		}
		else {
			selectedIds.clear();
		}
		
		return sel;
	}

    private void closeDialog(WindowEvent e) {
        setVisible(false);
        dispose();
    }

    /**
     * Opens DispatchSectorDialog. If nothing was saved, this dialog stays open. Otherwise the
     * saved sector becomes both the first id and the cached entity, so getSelectedEntity returns
     * it without a service call, and this dialog closes.
     */
    private void onAddNew(ActionEvent e) {
        DispatchSectorDialog ii = new DispatchSectorDialog(this, true, -1, true);
        
        if (ii.getSaved() == null) {
            return;
        }
        
        facturacion.ent.DispatchSector sel = ii.getSaved();
        selectedIds.add(Integer.valueOf(sel.id));
        selectedEntities.add(sel);
        
        setVisible(false);
        dispose();
    }


    private javax.swing.JButton acceptButton;
    private javax.swing.JButton addButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.ButtonGroup statusGroup;
    private javax.swing.JLabel searchLabel;
    private javax.swing.JLabel listLabel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JScrollPane tableScroll;
    private javax.swing.JPanel radioPanel;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JRadioButton activeRadio;
    private javax.swing.JRadioButton bothRadio;
    private javax.swing.JRadioButton inactiveRadio;
    private javax.swing.JTable table;
    private javax.swing.JTextField searchField;
}
