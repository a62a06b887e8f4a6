/*
 * Lets the user pick an area from a list filtered by status, or create a new one, and gives the
 * result to the caller through getSelectedValue. The constructor builds the widgets, loads the
 * list for the selected status radio, sets the button state and then shows the window. Accept,
 * Enter on the list and a double-click all copy the list item into selectedValue and call
 * confirmSelection. That method swaps the item for the area fetched by id and closes the dialog.
 * Switching radios reloads the list, and the add button opens AreaDialog and closes with its
 * result.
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

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The dialog is the listener for all of its own widgets, and each callback below tells them apart
 * by comparing event.getSource(). A new widget therefore needs both a registration in
 * initComponents and a branch in the matching callback.
 */
public class AreaPickerDialog extends javax.swing.JDialog
	implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener, ListSelectionListener {

	/**
	 * Holds the list item at first, then the full area from getArea or the result of AreaDialog. A
	 * failed confirm clears it to null.
	 */
	private Object selectedValue;

	/** Creates new form AreaPickerDialog */
	public AreaPickerDialog(javax.swing.JDialog parent, boolean modal) {
		super(parent, modal);
		initComponents();

		// initComponents must run first, because loadAreas reads the radio buttons and fills
		// areaList.
		loadAreas();
		updateButtonState();

		reutil.UtilI.showWindow(this);
	}

	/**
	 * Accept is enabled only while a list row is selected, since index -1 means none. The add
	 * button is disabled when reutil.Permiso.ok(417) fails, and nothing in this class enables it
	 * again.
	 */
	private void updateButtonState() {
		acceptButton.setEnabled(areaList.getSelectedIndex() != -1);

		if (!reutil.Permiso.ok(417))
			addButton.setEnabled(false);
	}

	/**
	 * Picks the status code from the radio group, defaulting to ACTIVE, and replaces the list
	 * contents with the areas returned for it. On a failed fetch the error is shown and the
	 * previous list stays as it was.
	 */
	private void loadAreas() {
		int status;

		status = facturacion.ent.DocumentTypes.ACTIVE;
		if (inactiveRadio.isSelected())
			status = facturacion.ent.DocumentTypes.INACTIVE;
		else if (bothRadio.isSelected())
			status = facturacion.ent.DocumentTypes.BOTH;

		Vector data;
		try {
			data = facturacion.app.AppContext.DataAccess.getAreas(facturacion.app.AppContext.Session, status);
		} catch (Exception e) {
			reutil.UtilI.showError(this, e);
			return;
		}

		areaList.setListData(data);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		statusGroup = new javax.swing.ButtonGroup();
		mainPanel = new javax.swing.JPanel();
		cancelButton = new javax.swing.JButton();
		listScrollPane = new javax.swing.JScrollPane();
		areaList = new javax.swing.JList();
		acceptButton = new javax.swing.JButton();
		filterPanel = new javax.swing.JPanel();
		radioPanel = new javax.swing.JPanel();
		activeRadio = new javax.swing.JRadioButton();
		inactiveRadio = new javax.swing.JRadioButton();
		bothRadio = new javax.swing.JRadioButton();
		addButton = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Seleccione Área");
		addWindowListener(this);

		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);

		mainPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 324, -1, -1));

		areaList.addKeyListener(this);
		areaList.addListSelectionListener(this);
		areaList.addMouseListener(this);

		listScrollPane.setViewportView(areaList);

		mainPanel.add(listScrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, 300, 252));

		acceptButton.setText("Aceptar");
		acceptButton.addActionListener(this);

		mainPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 324, -1, -1));

		filterPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

		radioPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

		statusGroup.add(activeRadio);
		activeRadio.setSelected(true);
		activeRadio.setText("Activas");
		activeRadio.addItemListener(this);

		radioPanel.add(activeRadio);

		statusGroup.add(inactiveRadio);
		inactiveRadio.setText("Inactivas");
		inactiveRadio.addItemListener(this);

		radioPanel.add(inactiveRadio);

		statusGroup.add(bothRadio);
		bothRadio.setText("Ambas");
		bothRadio.addItemListener(this);

		radioPanel.add(bothRadio);

		filterPanel.add(radioPanel);

		mainPanel.add(filterPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 270, 297, -1));

		addButton.setText("Agregar Nueva");
		addButton.addActionListener(this);

		mainPanel.add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 324, -1, -1));

		getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 340, 360));

		pack();
	}//GEN-END:initComponents

	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == cancelButton)
			onCancel(event);
		else if (event.getSource() == acceptButton)
			onAccept(event);
		else if (event.getSource() == addButton)
			openNewArea(event);
	}

	/**
	 * Within a ButtonGroup, a switch fires a deselect event on the old radio and a select event on
	 * the new one. The handlers check isSelected, so only the new radio triggers a reload, once
	 * per switch.
	 */
	public void itemStateChanged(ItemEvent event) {
		if (event.getSource() == activeRadio)
			onActiveFilterSelected(event);
		else if (event.getSource() == inactiveRadio)
			onInactiveFilterSelected(event);
		else if (event.getSource() == bothRadio)
			onBothFilterSelected(event);
	}

	public void keyPressed(KeyEvent event) {
		if (event.getSource() == areaList)
			onEnterKey(event);
	}

	public void keyReleased(KeyEvent event) {
	}

	public void keyTyped(KeyEvent event) {
	}

	public void mouseClicked(MouseEvent event) {
		if (event.getSource() == areaList)
			onDoubleClick(event);
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}

	public void mousePressed(MouseEvent event) {
	}

	public void mouseReleased(MouseEvent event) {
	}

	public void windowActivated(WindowEvent event) {
	}

	public void windowClosed(WindowEvent event) {
	}

	public void windowClosing(WindowEvent event) {
		if (event.getSource() == this)
			closeDialog(event);
	}

	public void windowDeactivated(WindowEvent event) {
	}

	public void windowDeiconified(WindowEvent event) {
	}

	public void windowIconified(WindowEvent event) {
	}

	public void windowOpened(WindowEvent event) {
	}

	/**
	 * Unlike RoomListSelectionListener, this also runs while the selection is still adjusting, so
	 * the button state is refreshed during a drag too.
	 */
	public void valueChanged(ListSelectionEvent event) {
		if (event.getSource() == areaList)
			onSelectionChanged(event);
	}

	/**
	 * A null result leaves this dialog open with its list unchanged. Otherwise that result becomes
	 * the selected value as is, without the getArea call that confirmSelection makes.
	 */
	private void openNewArea(ActionEvent event) {
		AreaDialog ad;

		ad = new AreaDialog(this, true, true);

		if (ad.getResult() == null)
			return;

		selectedValue = ad.getResult();

		setVisible(false);
		dispose();
	}

	private void onBothFilterSelected(ItemEvent event) {
		if (bothRadio.isSelected()) {
			loadAreas();
			updateButtonState();
		}
	}

	private void onInactiveFilterSelected(ItemEvent event) {
		if (inactiveRadio.isSelected()) {
			loadAreas();
			updateButtonState();
		}
	}

	private void onActiveFilterSelected(ItemEvent event) {
		if (activeRadio.isSelected()) {
			loadAreas();
			updateButtonState();
		}
	}

	private void onEnterKey(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.VK_ENTER && areaList.getSelectedValue() != null) {
			selectedValue = areaList.getSelectedValue();
			confirmSelection();
			return;
		}
	}

	/**
	 * selectedValue must hold a facturacion.ent.Area here, since its id is used to fetch the full
	 * area. If the fetch fails, selectedValue becomes null and the dialog stays open, so a later
	 * cancel returns null rather than the stale list item.
	 */
	private void confirmSelection() {
		try {
			selectedValue = facturacion.app.AppContext.DataAccess.getArea(
				facturacion.app.AppContext.Session, ((facturacion.ent.Area)selectedValue).id);
		} catch (Exception e) { selectedValue = null; reutil.UtilI.showError(this, e); return; }
		setVisible(false);
		dispose();
	}

	/**
	 * Keeps the selected row scrolled into view, for example after the arrow keys move past the
	 * visible rows.
	 */
	private void onSelectionChanged(ListSelectionEvent event) {
		updateButtonState();

		if (areaList.getSelectedIndex() != -1)
			areaList.ensureIndexIsVisible(areaList.getSelectedIndex());
	}

	private void onAccept(ActionEvent event) {
		if (areaList.getSelectedIndex() == -1)
			return;

		selectedValue = areaList.getSelectedValue();
		confirmSelection();

	}

	/**
	 * Only a click count of exactly 2 confirms. A single click just selects the row, and a third
	 * quick click (count 3) does nothing.
	 */
	private void onDoubleClick(MouseEvent event) {
		if (areaList.getSelectedIndex() == -1)
			return;

		if (event.getClickCount() == 2) {
			selectedValue = areaList.getSelectedValue();
			confirmSelection();
		}
	}

	/**
	 * Leaves selectedValue untouched. Every successful path closes the dialog itself, so the value
	 * is null whenever cancel can be pressed.
	 */
	private void onCancel(ActionEvent event) {
		setVisible(false);
		dispose();
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton acceptButton;
	private javax.swing.JList areaList;
	private javax.swing.JButton addButton;
	private javax.swing.JButton cancelButton;
	private javax.swing.ButtonGroup statusGroup;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JScrollPane listScrollPane;
	private javax.swing.JPanel radioPanel;
	private javax.swing.JPanel filterPanel;
	private javax.swing.JRadioButton activeRadio;
	private javax.swing.JRadioButton bothRadio;
	private javax.swing.JRadioButton inactiveRadio;
	// End of variables declaration//GEN-END:variables

	public Object getSelectedValue() {
		// Null when the dialog was cancelled or closed, or when the last getArea call failed.
		// Otherwise it is the fetched area or the AreaDialog result.
		return selectedValue;
	}

	/** Closes the dialog */
	private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
		setVisible(false);
		dispose();
	}//GEN-LAST:event_closeDialog

}
