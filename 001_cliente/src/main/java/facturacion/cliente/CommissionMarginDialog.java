/*
 * Swing dialog to search, create, edit and delete a margin-based commission rule whose ranges pair
 * a minimum margin percentage with a commission percentage. A numeric mode governs the workflow:
 * actionPerformed routes each component to a handler, the handler updates current or mode, and
 * updateButtons then enables just the controls valid for that mode. Range changes stay in memory
 * on current until save sends the whole rule to AppContext.CatalogService, and deleteRecord
 * removes the stored rule. MarginSelectionListener calls updateButtons back on each settled
 * selection change so the range buttons follow the selected row.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.MarginRange;
import facturacion.ent.MarginRule2;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class CommissionMarginDialog extends JDialog implements ActionListener {
	
	/** 
	 * state. 1 = normal, 2 = record found, 3 = add mode, 4 = edit mode
	 */
	private int mode = 1;
	
	/**
	 * Rule shown in the form. Range handlers change its ranges list in place, so cancel must
	 * reload it from the service to drop unsaved range changes.
	 */
	private MarginRule2 current;
	
    private String[] columnNames = {
    		"% Margen mínimo", 
    		"% Comisión", 
    } ;
	
    /**
     * Set only by the addNow path. updateButtons then disposes the dialog the moment mode leaves
     * 3, after a successful save or a cancel.
     */
    private boolean disposeWhenDone = false;
    
    /**
     * Opens an empty form in mode 1.
     */
    public CommissionMarginDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initialize(-1, false);
    }

    /**
     * With an id other than -1 it loads that rule. With id -1 and addNow true it opens in add mode
     * and closes itself when the add ends; the caller then reads getResult.
     */
    public CommissionMarginDialog(JDialog parent, boolean modal, int id, boolean addNow) {
        super(parent, modal);
        initialize(id, addNow);
    }

    private void initialize(int id, boolean addNow) {
        // Components must exist before the listener, model and loadRecord below use them.
        buildComponents();
        
        rangeTable.getSelectionModel().addListSelectionListener(new MarginSelectionListener(this));
		// Replaces the two-column model from buildComponents with one headed by columnNames.
		rangeTable.setModel(new DefaultTableModel(new Vector(), Util.toVector(columnNames)));
        
    	if(id != -1) {
    		loadRecord(id);
    		mode = 2;
    	} else if(addNow) {
    		disposeWhenDone = true;
    		startAdd(null);
    	}
    	// Runs before showWindow so the window opens with controls matching mode.
    	updateButtons();
    	UtilI.showWindow(this);
    }
    
    /**
     * Package-visible so MarginSelectionListener can call it.
     */
    final void updateButtons() {
    	// In the addNow flow, leaving add mode ends the dialog; the return avoids touching widgets
    	// of a disposed window.
    	if(disposeWhenDone && mode != 3) {
    		setVisible(false);
    		dispose();
    		return;
    	}    
    	searchButton.setEnabled(mode == 1 || mode == 2);
    	addButton.setEnabled(mode == 1 || mode == 2);
        editButton.setEnabled(mode == 2);
        deleteButton.setEnabled(mode == 2);

        saveButton.setEnabled(mode == 3 || mode == 4);
        cancelButton.setEnabled(mode == 3 || mode == 4);
        activeCheckBox.setEnabled(mode == 3 || mode == 4);
        addRangeButton.setEnabled(mode == 3 || mode == 4);
        // Editing a range needs an edit mode and a selected row.
        editRangeButton.setEnabled(addRangeButton.isEnabled() && rangeTable.getSelectedRow() != -1);
        // Uses > 0, so the first row can never be removed with this button.
        deleteRangeButton.setEnabled(addRangeButton.isEnabled() && rangeTable.getSelectedRow() > 0);

        nameField.setEditable(mode == 3 || mode == 4);
        notesField.setEditable(mode == 3 || mode == 4);
    }

	/**
	 * With id -1 it creates a blank MarginRule2 and clears fields and table. Otherwise it fetches
	 * the rule and copies name, notes, flag and ranges into the form. A fetch error is shown and
	 * current is left unassigned, which searchRecord relies on.
	 */
	private void loadRecord(int id) {
		if(id == -1) {
			current = new MarginRule2();
			nameField.setText("");
			notesField.setText("");
			rangeTable.setModel(new DefaultTableModel(new Vector(), Util.toVector(columnNames)));
			return;
		}
		
		try {
			current = AppContext.CatalogService.getMarginRule(AppContext.Session, id);
		} catch(Exception e) {
			UtilI.showError(this, e);
			return;
		}
		nameField.setText(current.name);
		notesField.setText(current.notes);
		// Ticked when active is 0, matching the encoding written by save.
		activeCheckBox.setSelected(current.active == 0);
		fillRangeTable();
	}
	
	/**
	 * Redraws the table from current.ranges, one row per range in list order, so the selected row
	 * index doubles as the list index. The margin is rounded to Informe.N_DEC_MIN_VISTOS_PREC
	 * decimals and the commission to 2.
	 */
	private void fillRangeTable() {
		Informe data = new Informe(columnNames);
		// Both columns are treated as numbers and shown with at least 2 decimals.
		data.formatearCifras(new int[] {0, 1} );
		data.setMinDec(0, 2);
		data.setMinDec(1, 2);
		for (int i = 0; i < current.ranges.size(); i++) {
			MarginRange rd = (MarginRange)current.ranges.get(i);
			Vector row = new Vector();
			row.add(Util.round(rd.margin, Informe.N_DEC_MIN_VISTOS_PREC));
			row.add(Util.round(rd.commission, 2));
			data.agregarFila(row);
		}
		
   		int widths[] = {
   		50, 50
		};
		UtilI.fillTable(rangeTable, widths, data);
	}

    /**
     * Places every widget at fixed AbsoluteLayout coordinates and makes this dialog the
     * ActionListener of the name field and each button. The notes field and check box have none.
     */
    private void buildComponents() {
        contentPanel = new JPanel();
        nameField = new JTextField();
        nameLabel = new JLabel();
        searchButton = new JButton();
        buttonPanel = new JPanel();
        deleteButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        rangesLabel = new JLabel();
        tableScrollPane = new JScrollPane();
        rangeTable = new JTable();
        rangeButtonPanel = new JPanel();
        deleteRangeButton = new JButton();
        addRangeButton = new JButton();
        editRangeButton = new JButton();
        helpButton = new JButton();
        notesLabel = new JLabel();
        notesField = new JTextField();
        activeCheckBox = new JCheckBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Comisiones según rango de Margen");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        nameField.addActionListener(this);
        contentPanel.add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 207, -1));

        
        nameLabel.setText("Nombre");
        contentPanel.add(nameLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(18,18,-1,-1));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        
        contentPanel.add(searchButton,new org.netbeans.lib.awtextra.AbsoluteConstraints(396,9,-1,-1));

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        buttonPanel.add(deleteButton);

        addButton.setText("Agregar");
        addButton.addActionListener(this);
        buttonPanel.add(addButton);

        editButton.setText("Modificar");
        editButton.addActionListener(this);
        buttonPanel.add(editButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        contentPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 288, 477, 36));

        rangesLabel.setText("Rangos :");
        contentPanel.add(rangesLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(18,117,-1,-1));

        // Replaced in initialize by a model built from columnNames.
        rangeTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                
            },
            new String [] {
                "Desde", "Factor"
            } 
            
        ));        
        
        tableScrollPane.setViewportView(rangeTable);
        contentPanel.add(tableScrollPane,new org.netbeans.lib.awtextra.AbsoluteConstraints(18,135,441,99));

        rangeButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        deleteRangeButton.setText("Eliminar");
        deleteRangeButton.addActionListener(this);
        rangeButtonPanel.add(deleteRangeButton);

        addRangeButton.setText("Agregar");
        addRangeButton.addActionListener(this);
        rangeButtonPanel.add(addRangeButton);

        editRangeButton.setText("Modificar");
        editRangeButton.addActionListener(this);
        rangeButtonPanel.add(editRangeButton);

        contentPanel.add(rangeButtonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 234, 450, 30));

        helpButton.setText("?");
        helpButton.addActionListener(this);
        contentPanel.add(helpButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 108, -1, -1));

        notesLabel.setText("Observación");
        contentPanel.add(notesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        contentPanel.add(notesField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, 441, -1));

        activeCheckBox.setText("Activa");
        contentPanel.add(activeCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 9, -1, -1));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 477, 324));

        pack();
    }
       
	
	/**
	 * Compares the event source by reference with each registered component; unknown sources do
	 * nothing.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == nameField) {
			onNameAction(e);
		} else if(e.getSource() == searchButton) {
			searchRecord(e);
		} else if(e.getSource() == deleteButton) {
			deleteRecord(e);
		} else if(e.getSource() == addButton) {
			startAdd(e);
		} else if(e.getSource() == editButton) {
			startEdit(e);
		} else if(e.getSource() == saveButton) {
			save(e);
		} else if(e.getSource() == cancelButton) {
			cancel(e);
		} else if(e.getSource() == deleteRangeButton) {
			deleteRange(e);
		} else if(e.getSource() == addRangeButton) {
			addRange(e);
		} else if(e.getSource() == editRangeButton) {
			editRange(e);
		} else if(e.getSource() == helpButton) {
			showHelp(e);
		}
	}

	private void showHelp(ActionEvent e) {
		UtilI.showMessage(this, 
			"Puede ingresar varios rangos según el % de margen aplicado en la venta\n" +
			"a productos c/r a su valor de costo.\n\n" +
			"Por ejemplo, una única dupla que diga 1% margen, 5% comisión,\n" +
			"asignaría un 5% de comisión para cualquier valor de venta siempre y cuando se margine al menos un 1%.");
		
	}

	/**
	 * Changes the selected range in place. The duplicate test runs only if the margin changed, so
	 * an unchanged value does not collide with the range itself. For example, with ranges 1 and 3,
	 * changing 1 to 3 warns and stops, while keeping 1 moves on to the commission prompt. Both
	 * fields are assigned only after both prompts return non-null, so cancelling either leaves the
	 * range as it was.
	 */
	private void editRange(ActionEvent e) {
		// Works because editRangeButton is enabled only with a selected row whose index equals the
		// list index.
		MarginRange rd = (MarginRange)current.ranges.get(rangeTable.getSelectedRow());
    	BigDecimal from = UtilI.askDecimal(this, "% Margen Mínimo?", rd.margin, 0L, true, 2);
    	if(from == null) return;
    	if(rd.margin.compareTo(from) != 0) {
    		for (Iterator i = current.ranges.iterator(); i.hasNext();) {
				MarginRange ar = (MarginRange) i.next();
				if(ar.margin.compareTo(from) != 0) continue;
				UtilI.showWarning(this, "El rango ya está agregado");
				return;
			}
    	}
    	
		BigDecimal fact = UtilI.askDecimal(this, "% Comisión?", rd.commission, 0L, true, 2);
		if(fact == null) return;
		rd.margin = from;
		rd.commission = fact;
		// Runs after both fields change so normalize sees the edited pair before the redraw.
		current.normalize();
		fillRangeTable();
		updateButtons();
	}

	/**
	 * Removes by row index, valid because fillRangeTable preserves list order.
	 */
	private void deleteRange(ActionEvent e) {
		current.ranges.remove(rangeTable.getSelectedRow());
		fillRangeTable();
		updateButtons();
	}

	/**
	 * Prompts for the margin and rejects it if any range already has an equal value. compareTo
	 * ignores scale, so 1 and 1.00 collide. Only then does it ask for the commission and pass a
	 * new range to current.addRange. Focus returns to the add button for the next entry.
	 */
	private void addRange(ActionEvent e) {
		BigDecimal from = UtilI.askDecimal(this, "% Margen Mínimo?", "", 0L, true, 2);
		if(from == null) return;
		for (Iterator i = current.ranges.iterator(); i.hasNext();) {
			MarginRange rd = (MarginRange)i.next();
			if(rd.margin.compareTo(from) != 0) continue;
			UtilI.showWarning(this, "El rango ya está agregado");
			return;
		}
		BigDecimal fact = UtilI.askDecimal(this, "% Comisión?", "", 0L, true, 2);
		if(fact == null) return;
		MarginRange rd = new MarginRange();
		rd.margin = from;
		rd.commission = fact;
		current.addRange(rd);
		fillRangeTable();
		updateButtons();
		addRangeButton.requestFocus();
	}

	/**
	 * Enter in the name field saves only while saveButton is enabled, which is modes 3 and 4.
	 */
	private void onNameAction(ActionEvent e) {
		if(saveButton.isEnabled()) {
			save(null);
		}
	}

	/**
	 * A null selection leaves everything unchanged.
	 */
	private void searchRecord(ActionEvent e) {
		SeleccionReglaComisionDialog d = new SeleccionReglaComisionDialog(this, true);
		if(d.getSelectedValue() == null) return;
		MarginRule2 before = current;
		loadRecord(((MarginRule2)d.getSelectedValue()).id);
		// loadRecord does not assign current when the fetch fails, so an unchanged reference means
		// the load failed and mode is kept.
		if(current == before) return;
		mode = 2;
		updateButtons();
	}

	/**
	 * Only flips mode; updateButtons unlocks the fields and range buttons.
	 */
	private void startEdit(ActionEvent e) {
		mode = 4;
		updateButtons();
	}

	/**
	 * In add mode the unsaved rule is dropped and the form blanked. Otherwise the stored rule is
	 * fetched again by id, discarding in-memory range edits.
	 */
	private void cancel(ActionEvent e) {
		if(mode == 3) {
			loadRecord(-1);
			mode = 1;
		} else {
			loadRecord(current.id);
			mode = 2;
		}
		updateButtons();
	}

	/**
	 * Asks for confirmation first. A service error keeps form and mode; success blanks the form
	 * and returns to mode 1.
	 */
	private void deleteRecord(ActionEvent e) {
		if(!UtilI.confirm(this, "Está seguro de eliminarla?")) return;
		try {
			AppContext.CatalogService.deleteMarginRule(AppContext.Session, current.id);
		} catch(Exception exc) {
			UtilI.showError(this, exc);
			return;
		}
		loadRecord(-1);		
		mode = 1;
		updateButtons();
	}

	/**
	 * Form values are copied into current before the checks, so a rejected save still leaves them
	 * on current. Mode 3 inserts and stores the returned id, so later edits from mode 4 update
	 * that record; other modes update. A service error leaves the dialog in its edit mode for a
	 * retry, and result changes only after success.
	 */
	private void save(ActionEvent e) {
		// Runs before the fields are read.
		UtilI.commitEdits(this);
		current.name = nameField.getText();
		current.notes = notesField.getText();
		// 0 marks the rule as active
		current.active = 1;
		if(activeCheckBox.isSelected()) current.active = 0;
		if(nameField.getText().length() == 0) {
			UtilI.showMessage(this, "Debe indicar un nombre");
			return;
		}
    	if(current.ranges.size() == 0) {
    		UtilI.showMessage(this, "Debe indicar algún rango");
    		return;
    	}
		
		if(mode == 3) {
			try {
				current.id = AppContext.CatalogService.insertMarginRule(AppContext.Session, current);
			} catch(Exception exc) {
				UtilI.showError(this, exc);
				return;
			}
		} else {
			try {
				AppContext.CatalogService.updateMarginRule(AppContext.Session, current);
			} catch(Exception exc) {
				UtilI.showError(this, exc);
				return;
			}
		}
		this.result = current;
		mode = 2;
		updateButtons();
	}

	/**
	 * loadRecord(-1) supplies a fresh rule and an empty table before mode becomes 3.
	 */
	private void startAdd(ActionEvent e) {
		loadRecord(-1);
		mode = 3;
		fillRangeTable();
		updateButtons();
		// New rules default to active; set after updateButtons has enabled the box for mode 3.
		activeCheckBox.setSelected(true);
		nameField.requestFocus();
	}

	/**
	 * Returns the last saved rule or null; read by callers once an addNow dialog has closed.
	 */
	public Object getResult() {
		return result;
	}

	/**
	 * Null until a save succeeds.
	 */
	private Object result;
	private JButton addButton;
    private JButton addRangeButton;
    private JButton helpButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton deleteRangeButton;
    private JButton saveButton;
    private JButton editButton;
    private JButton editRangeButton;
    private JCheckBox activeCheckBox;
    private JLabel rangesLabel;
    private JLabel nameLabel;
    private JLabel notesLabel;
    private JPanel buttonPanel;
    private JPanel contentPanel;
    private JPanel rangeButtonPanel;
    private JScrollPane tableScrollPane;
    private JTable rangeTable;
    private JTextField nameField;
    private JTextField notesField;
}
