/*
 * Shows a picker that lists either commission rules or margin rules, chosen once by the
 * discountRules flag, filtered by active, inactive or both status. Construction runs init, which
 * builds the widgets, loads the rules through the catalog service, fills the table and then shows
 * the window. Each row keeps the rule id hidden as an extra value. Aceptar, Enter or a double
 * click reads that id, fetches the full rule and stores it in selectedValue before closing. The
 * add button opens an editor dialog and takes its result as the selection, while Cancelar or
 * closing the window leaves getSelectedValue null.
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
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteLayout;

public class SeleccionReglaComisionDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener {

	/**
	 * Null until a rule is fetched by id or created through the add button; getSelectedValue
	 * returns it after the dialog closes.
	 */
	private Object selectedValue;
	/** True to pick the discount rules (CommissionRule) instead of the margin rules (MarginRule2). */
	private boolean discountRules = false;
	/**
	 * Rules from the last successful load: CommissionRule objects when discountRules is true,
	 * MarginRule2 objects otherwise, and fillTable casts each element on that basis.
	 */
	private Vector rules = new Vector();

	/**
	 * Rebuilt on every fillTable; its hidden Id value maps a visible row index back to a rule id.
	 */
	private reutil.Informe tableModel = null;
	/**
	 *  Creates new form SeleccionReglaComisionDialog
	 *
	 *@param  parent  JDialog padre
	 *@param  modal   Si es modal o no es modal
	 */
	public SeleccionReglaComisionDialog(JDialog parent, boolean modal) {
		super(parent, modal);
		init();
	}


	/**
	 * discountRules is set before init because the first load inside init already reads it to
	 * choose which kind of rule to query.
	 */
	public SeleccionReglaComisionDialog(JDialog parent, boolean modal, boolean discountRules) {
		super(parent, modal);
		this.discountRules = discountRules;
		init();
	}


	/**
	 * The selection listener is registered before loading so that later selection changes keep
	 * Aceptar in step. updateButtons is still called directly to set the initial state without
	 * waiting for a selection event. Showing the window comes last, after the table is filled.
	 */
	private void init() {
		initComponents();
		table.getSelectionModel().addListSelectionListener(new ReglaSelectionListener(this));
		loadRules();
		updateButtons();
		reutil.UtilI.showWindow(this);
	}


	/**
	 * Aceptar is enabled only while a row is selected. The add button is disabled when
	 * reutil.Permiso.ok(129) returns false, and nothing here enables it again, so once disabled it
	 * stays off while the dialog lives.
	 */
	final void updateButtons() {
		acceptButton.setEnabled(table.getSelectedRow()!= -1);
		if (!reutil.Permiso.ok(129)) {
			addButton.setEnabled(false);
		}
	}


	private void loadRules() {
		// The three radios share one ButtonGroup, so at most one is selected; active is the
		// fallback whenever neither of the other two is selected.
		int status = facturacion.ent.DocumentTypes.STATUS_ACTIVE;
		if (inactiveRadio.isSelected()) {
			status = facturacion.ent.DocumentTypes.STATUS_INACTIVE;
		} else if (bothRadio.isSelected()) {
			status = facturacion.ent.DocumentTypes.STATUS_BOTH;
		}
		
		// If the query throws, the error is shown and the previous rules and table stay as they
		// were, because fillTable is skipped.
		try {
			rules = discountRules ? facturacion.app.AppContext.CatalogService.listCommissionRules(facturacion.app.AppContext.Session, status)
				: facturacion.app.AppContext.CatalogService.listMarginRules(facturacion.app.AppContext.Session, status);
		} catch (Exception ex) {
			reutil.UtilI.showError(this, ex);
			return;
		}

		fillTable();
	}


	/**
	 * Each row carries name, notes and id, one value more than the two column names. pasarAExtra
	 * moves index 2, the id, under the key Id, and confirmSelection reads it back with getExtra.
	 * Example: a rule with id 7 shows only its name and notes, and selecting that row yields 7.
	 */
	private void fillTable() {
		String colNamesVec[] = {"Nombre", "Obs"};
		tableModel = new reutil.Informe(colNamesVec);
            
		for (Iterator it = this.rules.iterator(); it.hasNext(); ) {
			Object rule = it.next();
			boolean add = true;
			if (add && discountRules) {
				facturacion.ent.CommissionRule c = (facturacion.ent.CommissionRule) rule;
				tableModel.agregarFila(new Vector(java.util.Arrays.asList(c.name, c.notes, Integer.valueOf(c.id))));
			} else if (add) {
				facturacion.ent.MarginRule2 r = (facturacion.ent.MarginRule2) rule;
				Vector row = new Vector();
				row.add(r.name);
				row.add(r.obs);
				row.add(Integer.valueOf(r.id));
				tableModel.agregarFila(row);
			}
		}

		tableModel.pasarAExtra(2, "Id");

		// Widths for Nombre and Obs, in that order, handed to reutil.UtilI.fillTable together with
		// the new model.
		int colSizes[] = {25, 75};
		reutil.UtilI.fillTable(table, colSizes, tableModel);
	}


	/**
	 *  Builds the form components.
	 */
	private void initComponents() {
		statusGroup = new ButtonGroup();
		mainPanel = new JPanel();
		cancelButton = new JButton();
		acceptButton = new JButton();
		addButton = new JButton();
		filterContainer = new JPanel();
		filterPanel = new JPanel();
		activeRadio = new JRadioButton();
		inactiveRadio = new JRadioButton();
		bothRadio = new JRadioButton();
		scrollPane = new JScrollPane();
		table = new JTable();

		// Both DISPOSE_ON_CLOSE and the windowClosing handler end in dispose; neither path sets
		// selectedValue.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Seleccione Regla Comisión");
		addWindowListener(this);
		getContentPane().setLayout(new AbsoluteLayout());

		mainPanel.setLayout(new AbsoluteLayout());

		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);
		mainPanel.add(cancelButton,
				new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 243, -1, -1));

		acceptButton.setText("Aceptar");
		acceptButton.addActionListener(this);
		mainPanel.add(acceptButton,
				new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 243, -1, -1));

		addButton.setText("Agregar Nueva");
		addButton.addActionListener(this);
		mainPanel.add(addButton,
				new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 243, -1, -1));

		filterContainer.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

		filterPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

		// Grouping makes the radios exclusive: selecting one deselects the previous one, and each
		// change raises item events handled in itemStateChanged.
		statusGroup.add(activeRadio);
		activeRadio.setSelected(true);
		activeRadio.setText("Activas");
		activeRadio.addItemListener(this);
		filterPanel.add(activeRadio);

		statusGroup.add(inactiveRadio);
		inactiveRadio.setText("Inactivas");
		inactiveRadio.addItemListener(this);
		filterPanel.add(inactiveRadio);

		statusGroup.add(bothRadio);
		bothRadio.setText("Ambos");
		bothRadio.addItemListener(this);
		filterPanel.add(bothRadio);

		filterContainer.add(filterPanel);

		mainPanel.add(filterContainer,
				new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 207, 351, -1));

		table.setModel(new DefaultTableModel(new Object [][] {}, new String [] {"Código", "Descripción", "Stock"}));
		table.addKeyListener(this);
		table.addMouseListener(this);
		scrollPane.setViewportView(table);

		mainPanel.add(scrollPane,
				new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, 414, 180));

		getContentPane().add(mainPanel,
				new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 450, 279));

		pack();
	}


	/**
	 *  Acciones de los botones
	 *
	 *@param  e  Evento generado
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == cancelButton) {
			onCancel(e);
		} else if (e.getSource() == acceptButton) {
			onAccept(e);
		} else if (e.getSource() == addButton) {
			onAddNew(e);
		}
	}


	/**
	 * A switch raises one event for the radio being deselected and one for the radio being
	 * selected. Each handler reloads only when its radio is now selected, so going from Activas to
	 * Ambos triggers exactly one reload.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == activeRadio) {
			onActiveFilterChanged(e);
		} else if (e.getSource() == inactiveRadio) {
			onInactiveFilterChanged(e);
		} else if (e.getSource() == bothRadio) {
			onBothFilterChanged(e);
		}
	}


	/**
	 * Only key presses on the table are handled; handleEnterKey ignores every key except Enter.
	 */
	public void keyPressed(KeyEvent e) {
		if (e.getSource() == table) {
			handleEnterKey(e);
		}
	}


	public void keyReleased(KeyEvent e) {
	}


	public void keyTyped(KeyEvent e) {
	}


	public void mouseClicked(MouseEvent e) {
		if (e.getSource() == table) {
			handleDoubleClick(e);
		}
	}


	public void mouseEntered(MouseEvent e) {
	}


	public void mouseExited(MouseEvent e) {
	}


	public void mousePressed(MouseEvent e) {
	}


	public void mouseReleased(MouseEvent e) {
	}


	public void windowActivated(WindowEvent e) {
	}


	public void windowClosed(WindowEvent e) {
	}


	public void windowClosing(WindowEvent e) {
		if (e.getSource() == this) {
			closeDialog(e);
		}
	}


	public void windowDeactivated(WindowEvent e) {
	}


	public void windowDeiconified(WindowEvent e) {
	}


	public void windowIconified(WindowEvent e) {
	}


	public void windowOpened(WindowEvent e) {
	}


	/**
	 * A single click only changes the selection. A second click confirms, provided a row is
	 * selected.
	 */
	private void handleDoubleClick(MouseEvent e) {
		if (e.getClickCount() != 2) {
			return;
		}
		if (table.getSelectedRow() == -1) {
			return;
		}

		confirmSelection();
	}


	/**
	 * Fetches the full rule by its hidden id instead of reusing the listed entry, so selectedValue
	 * holds the catalog service's current copy. If the fetch fails, the error is shown and the
	 * dialog stays open.
	 */
	private void confirmSelection() {
		int row = table.getSelectedRow();
		if (row == -1) {
			return;
		}

		// fillTable stored the id as an Integer under Id, which is what this cast expects.
		int id = ((Integer) tableModel.getExtra(row, "Id")).intValue();

		try {
			selectedValue = discountRules ? facturacion.app.AppContext.CatalogService.getCommissionRule(facturacion.app.AppContext.Session, id)
				: facturacion.app.AppContext.CatalogService.getMarginRule(facturacion.app.AppContext.Session, id);
		} catch (Exception ex) {
			reutil.UtilI.showError(this, ex);
			return;
		}

		setVisible(false);
		dispose();

	}


	private void handleEnterKey(KeyEvent e) {
		if (e.getKeyCode() != KeyEvent.VK_ENTER) {
			return;

		}
		if (table.getSelectedRow() == -1) {
			return;
		}

		confirmSelection();
	}


	/**
	 * After the reload, updateButtons sets Aceptar to match the refreshed table.
	 */
	private void onBothFilterChanged(ItemEvent e) {
		if (bothRadio.isSelected()) {
			loadRules();
			updateButtons();
		}
	}


	private void onInactiveFilterChanged(ItemEvent e) {
		if (inactiveRadio.isSelected()) {
			loadRules();
			updateButtons();
		}
	}


	private void onActiveFilterChanged(ItemEvent e) {
		if (activeRadio.isSelected()) {
			loadRules();
			updateButtons();
		}
	}


	/**
	 * Opens the editor that matches discountRules, passing -1 and true as they stand. A null
	 * result keeps the picker open. Any other result becomes the selection directly, without a
	 * fetch, and the picker closes.
	 */
	private void onAddNew(ActionEvent e) {
		Object result = discountRules ? new CommissionDiscountDialog(this, true, -1, true).getResult()
			: new CommissionMarginDialog(this, true, -1, true).getResult();
		if (result == null) {
			return;
		}

		selectedValue = result;
		setVisible(false);
		dispose();
	}


	/**
	 *  Acción del botón Aceptar.
	 *
	 *@param  e  Evento generado
	 */
	private void onAccept(ActionEvent e) {
		confirmSelection();
	}


	/**
	 *  Acción del botón Cancelar.
	 *
	 *@param  e  Evento generado
	 */
	private void onCancel(ActionEvent e) {
		setVisible(false);
		dispose();
	}


	/**
	 *  Devuelve el objeto seleccionado en la tabla
	 *
	 *@return    Objeto seleccionado en la tabla
	 */
	public Object getSelectedValue() {
		return this.selectedValue;
	}


	/**
	 *  Cierre del formulario
	 *
	 *@param  e  Evento generado
	 */
	private void closeDialog(WindowEvent e) {
		setVisible(false);
		dispose();
	}
	// Variables declaration
	private JButton acceptButton;
	private JButton addButton;
	private JButton cancelButton;
	private ButtonGroup statusGroup;
	private JPanel mainPanel;
	private JScrollPane scrollPane;
	private JPanel filterPanel;
	private JPanel filterContainer;
	private JRadioButton activeRadio;
	private JRadioButton bothRadio;
	private JRadioButton inactiveRadio;
	private JTable table;
	// End of variables declaration
}
