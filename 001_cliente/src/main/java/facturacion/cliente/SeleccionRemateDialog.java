/*
 * Lets the user pick a remate from a table. Without a preset, the list is filtered by active,
 * inactive or both status; with a preset id, only the remates tied to that preset are listed. init
 * builds the widgets, loads the list through the catalog service, fills the table, scrolls toward
 * the bottom and then shows the window. Each row keeps the remate id as a hidden extra. Aceptar,
 * Enter or a double click reads that id, fetches the full remate and stores it as the selection
 * before closing, while cancelling or closing leaves getSelectedValue null.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.Point;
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
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteLayout;

public class SeleccionRemateDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener {

	private Object selectedValue;
	/**
	 * Remate objects from the last successful load; fillTable casts each element to
	 * facturacion.ent.Remate.
	 */
	private Vector rules = new Vector();
	/**
	 * Package-private and passed as the last argument to both listing calls; nothing in this class
	 * changes it.
	 */
	boolean includeInactive = false;
	/**
	 * Zero means no preset, so the status radios apply. Any other value lists remates by that
	 * preset and disables the Inactivos and Ambos radios.
	 */
	private int presetId = 0;

	private reutil.Informe tableModel = null;
	/**
	 *  Creates new form SeleccionRemateDialog
	 *
	 *@param  parent  JDialog padre
	 *@param  modal   Si es modal o no es modal
	 */
	public SeleccionRemateDialog(JDialog parent, boolean modal) {
		super(parent, modal);
		init();
	}


	/**
	 * presetId is assigned before init because the first load and the first button update both
	 * read it.
	 */
	public SeleccionRemateDialog(JDialog parent, boolean modal, int presetId) {
		super(parent, modal);
		this.presetId = presetId;
		init();
	}


	/**
	 * Unlike the rule picker, the selection listener is added after the first load. updateButtons
	 * is then called directly to set the initial state.
	 */
	private void init() {
		initComponents();
		loadRemates();
		table.getSelectionModel().addListSelectionListener(new RemateSelectionListener(this));
		updateButtons();
		reutil.UtilI.showWindow(this);
	}


	/**
	 * With a preset only Activos stays usable. The preset query does not take the status at all.
	 */
	final void updateButtons() {
		acceptButton.setEnabled(table.getSelectedRow()!= -1);
		inactiveRadio.setEnabled(presetId == 0);
		bothRadio.setEnabled(presetId == 0);
	}


	private void loadRemates() {

		int status = facturacion.ent.DocumentTypes.STATUS_ACTIVE;
		if (inactiveRadio.isSelected()) {
			status = facturacion.ent.DocumentTypes.STATUS_INACTIVE;
		} else if (bothRadio.isSelected()) {
			status = facturacion.ent.DocumentTypes.STATUS_BOTH;
		}

		try {
			// The computed status reaches only the non-preset query; the preset branch passes
			// presetId instead.
			if (presetId == 0) {
				rules = facturacion.app.AppContext.CatalogService.listRemates(facturacion.app.AppContext.Session, status, includeInactive);
			} else {
				rules = facturacion.app.AppContext.CatalogService.listRematesByPreset(facturacion.app.AppContext.Session, presetId, includeInactive);
			}
		} catch (Exception ex) {
			// On failure the old list stays, and both fillTable and the scroll step are skipped.
			reutil.UtilI.showError(this, ex);
			return;
		}

		fillTable();

		// Show last row
		scrollPane.getViewport().setViewPosition(new Point(0, 1000000));
	}


	/**
	 * Rows hold id, number, date and comment. pasarAExtra moves index 0 under the key id, which
	 * leaves the three named columns visible. Example: remate 12 shows its number, date and
	 * comment, and confirmSelection gets 12 back through getExtraInt.
	 */
	private void fillTable() {
		String colNamesVec[] = {"Número", "Fecha", "Comentario"};
		tableModel =  new reutil.Informe(colNamesVec);

		for (int i = 0; i < rules.size(); i++) {
			facturacion.ent.Remate remate = (facturacion.ent.Remate) rules.get(i);

			tableModel.agregarComoFila(new Object[] {
					Integer.valueOf(remate.id),
					remate.number,
					remate.date,
					remate.comment
			});
		}

		tableModel.pasarAExtra(0, "id");

		// Widths for Número, Fecha and Comentario, in that order.
		int colSizes[] = {20,20,60};
		reutil.UtilI.fillTable(table, colSizes, tableModel);
	}


	/**
	 *  Builds the form components.
	 */
	private void initComponents() {
		statusGroup = new ButtonGroup();
		mainPanel = new JPanel();
		label = new JLabel();
		scrollPane = new JScrollPane();
		table = new JTable();
		filterPanel = new JPanel();
		activeRadio = new JRadioButton();
		inactiveRadio = new JRadioButton();
		bothRadio = new JRadioButton();
		buttonPanel = new JPanel();
		acceptButton = new JButton();
		cancelButton = new JButton();

		getContentPane().setLayout(new AbsoluteLayout());

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Seleccione Remate");
		addWindowListener(this);

		mainPanel.setLayout(new AbsoluteLayout());

		label.setText("Seleccione de la lista :");
		mainPanel.add(label,
				new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

		table.setModel(new DefaultTableModel(new Object [][] {}, new String [] {"Número", "Fecha", "Comentario"}));
		table.addKeyListener(this);
		table.addMouseListener(this);
		scrollPane.setViewportView(table);

		mainPanel.add(scrollPane,
				new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 441, 225));

		filterPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

		// The radios share statusGroup, so they are exclusive, and every change raises item events
		// handled in itemStateChanged.
		statusGroup.add(activeRadio);
		activeRadio.setSelected(true);
		activeRadio.setText("Activos");
		activeRadio.addItemListener(this);
		filterPanel.add(activeRadio);

		statusGroup.add(inactiveRadio);
		inactiveRadio.setText("Inactivos");
		inactiveRadio.addItemListener(this);
		filterPanel.add(inactiveRadio);

		statusGroup.add(bothRadio);
		bothRadio.setText("Ambos");
		bothRadio.addItemListener(this);
		filterPanel.add(bothRadio);

		mainPanel.add(filterPanel,
				new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 261, -1, -1));

		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		acceptButton.setText("Aceptar");
		acceptButton.addActionListener(this);
		buttonPanel.add(acceptButton);

		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);

		mainPanel.add(buttonPanel,
				new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 297, 225, 36));

		getContentPane().add(mainPanel,
				new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 477, 342));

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
		}
	}


	/**
	 * A switch raises events for both the deselected and the selected radio. Only the handler
	 * whose radio is now selected reloads, so each switch causes exactly one reload.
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


	/**
	 * Closing from the window frame disposes the dialog without setting selectedValue, just like
	 * Cancelar.
	 */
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
	 * Only a double click with a selected row confirms; single clicks just move the selection.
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
	 * After reloading, updateButtons syncs Aceptar with the refreshed table and reapplies the
	 * preset rule to the radios.
	 */
	private void onBothFilterChanged(ItemEvent e) {
		if (bothRadio.isSelected()) {
			loadRemates();
			updateButtons();
		}
	}


	private void onInactiveFilterChanged(ItemEvent e) {
		if (inactiveRadio.isSelected()) {
			loadRemates();
			updateButtons();
		}
	}


	private void onActiveFilterChanged(ItemEvent e) {
		if (activeRadio.isSelected()) {
			loadRemates();
			updateButtons();
		}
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
	 * Relies on callers for a valid row: Aceptar is enabled only while a row is selected, and the
	 * Enter and double-click handlers return early when none is.
	 */
	private void confirmSelection() {
		int row = table.getSelectedRow();
		int id = tableModel.getExtraInt(row, "id");
		try {
			// Fetches the current remate by id. If the fetch throws, the error is shown and the
			// dialog stays open.
			selectedValue = facturacion.app.AppContext.CatalogService.getRemate(facturacion.app.AppContext.Session, id);
		} catch (Exception ex) {
			reutil.UtilI.showError(this, ex);
			return;
		}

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
	private JButton cancelButton;
	private ButtonGroup statusGroup;
	private JLabel label;
	private JPanel mainPanel;
	private JPanel buttonPanel;
	private JPanel filterPanel;
	private JRadioButton activeRadio;
	private JRadioButton bothRadio;
	private JRadioButton inactiveRadio;
	private JScrollPane scrollPane;
	private JTable table;
	// End of variables declaration
}
