/*
 * Lets the user pick a room of one area, either by typing a name or from a table filtered by
 * status and name prefix, and returns it through getSelectedValue. loadRooms fetches the rooms
 * into roomData, and filterRooms builds filteredRooms from the matching rows and fills roomTable.
 * Accept, Enter in the table and a double-click look up the selected row's id with getRoom. Enter
 * in the search field calls findRoomByName, and the add button or F2 opens RoomDialog. Each
 * success stores its result and closes the dialog.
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

import reutil.Informe;

public class RoomPickerDialog extends javax.swing.JDialog 
		implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener {

	private Object selectedValue;
	/**
	 * The area whose rooms are listed, searched by name and passed to RoomDialog.
	 */
	private int areaId;
	/**
	 * Every room fetched for the current status, before the name filter is applied. It is replaced
	 * by each successful loadRooms.
	 */
	private Informe	roomData		= null;
	/**
	 * The rows shown in roomTable, one per matching room, with its id kept under "id". Table row
	 * indexes are used directly as indexes into it.
	 */
	private Informe	filteredRooms	= null;

	/** Creates new form RoomPickerDialog */
	public RoomPickerDialog(javax.swing.JDialog parent, boolean modal, int areaId) {
		super(parent, modal);
		// Stored before setupDialog, because loadRooms inside it already needs the area id.
		this.areaId = areaId;
		setupDialog();
	}

	private void setupDialog() {
		initComponents();
		// The selection listener calls updateButtonState back. Both listeners are added after
		// initComponents, once the widgets exist.
		roomTable.getSelectionModel().addListSelectionListener(new RoomListSelectionListener(this));
		searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));

		loadRooms();

		updateButtonState();
		searchField.requestFocus();
		reutil.UtilI.showWindow(this);
	}

	/**
	 * Package-visible so RoomListSelectionListener can call it. The add button is disabled when
	 * reutil.Permiso.ok(664) fails and is never enabled again in this class, which also blocks F2
	 * through openNewRoom.
	 */
	final void updateButtonState() {
		acceptButton.setEnabled(roomTable.getSelectedRow() != -1);

		if (!reutil.Permiso.ok(664))
			addButton.setEnabled(false);
	}

	/**
	 * Status comes from the radios, defaulting to ACTIVE. On a failed fetch the error is shown,
	 * and roomData and the table keep their previous contents.
	 */
	private void loadRooms() {
		int status;

		status = facturacion.ent.DocumentTypes.ACTIVE;
		if (inactiveRadio.isSelected())
			status = facturacion.ent.DocumentTypes.INACTIVE;
		else if (bothRadio.isSelected())
			status = facturacion.ent.DocumentTypes.BOTH;

		try {
			roomData = facturacion.app.AppContext.DataAccess.getRooms(facturacion.app.AppContext.Session, areaId, status);
		} catch (Exception e) {
			reutil.UtilI.showError(this, e);
			return;
		}

		filterRooms();
	}

	/**
	 * Rebuilds filteredRooms from scratch on each call. The search text and each name both pass
	 * through reutil.Util.formatearMay twice before the prefix test, and the table shows the
	 * transformed name namev, not the raw one.
	 */
	final void filterRooms() {
		filteredRooms = new Informe();

		String s;
		try {
			s = searchField.getDocument().getText(0, searchField.getDocument().getLength());
		} catch (Exception e) { reutil.UtilI.showError(this, e); return; }
		String search = reutil.Util.formatearMay(reutil.Util.formatearMay(s));

		for (int i = 0; i < roomData.size(); i++) {
			boolean add = false;

			// The "" + turns any cell value into a String, and a null cell becomes "null".
			String name = "" + roomData.get(i, 0);
			String namev = reutil.Util.formatearMay(reutil.Util.formatearMay(name));

			if (namev.startsWith(search))
				add = true;

			if (add) {
				// Column 0 holds the displayed name and column 1 the room id, which pasarAExtra(1,
				// "id") works on. confirmSelection reads the id back with getExtra(row, "id"), so
				// both keys must stay the same.
				Vector row = new Vector();
				row.add(namev);
				row.add(roomData.getExtra(i, "id"));

				filteredRooms.agregarFila(row);
			}
		}

		filteredRooms.pasarAExtra(1, "id");

		String[] columns = new String[1];
		columns[0] = "Nombre";
		filteredRooms.setTitulosColumnas(columns);

		int[] widths = new int[1];

		widths[0] = 100;
		reutil.UtilI.fillTable(roomTable, widths, filteredRooms);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
        statusGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        acceptButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        listLabel = new javax.swing.JLabel();
        searchField = new javax.swing.JTextField();
        searchLabel = new javax.swing.JLabel();
        tableScrollPane = new javax.swing.JScrollPane();
        roomTable = new javax.swing.JTable();
        radioPanel = new javax.swing.JPanel();
        activeRadio = new javax.swing.JRadioButton();
        inactiveRadio = new javax.swing.JRadioButton();
        bothRadio = new javax.swing.JRadioButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Habitación");
        addWindowListener(this);

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        mainPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 468, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        mainPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 468, -1, -1));

        addButton.setText("Agregar Nueva");
        addButton.addActionListener(this);

        mainPanel.add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 468, -1, -1));

        listLabel.setText("o seleccione de la lista :");
        mainPanel.add(listLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        searchField.addActionListener(this);
        searchField.addKeyListener(this);

        mainPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 110, -1));

        searchLabel.setText("Busque por nombre :");
        mainPanel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        roomTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "RUT", "Razón Social"
            }
        ));
        roomTable.addKeyListener(this);
        roomTable.addMouseListener(this);

        tableScrollPane.setViewportView(roomTable);

        mainPanel.add(tableScrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, 351, 360));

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

        mainPanel.add(radioPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 432, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 387, 504));

        pack();
    }//GEN-END:initComponents

	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == cancelButton)
			onCancel(event);
		else if (event.getSource() == acceptButton)
			onAccept(event);
		else if (event.getSource() == addButton)
			onAddNewRoom(event);
		else if (event.getSource() == searchField)
			searchByName(event);
	}

	public void itemStateChanged(ItemEvent event) {
		if (event.getSource() == activeRadio)
			onActiveFilterSelected(event);
		else if (event.getSource() == inactiveRadio)
			onInactiveFilterSelected(event);
		else if (event.getSource() == bothRadio)
			onBothFilterSelected(event);
	}

	public void keyPressed(KeyEvent event) {
		if (event.getSource() == searchField)
			onKeyNavigation(event);
		else if (event.getSource() == roomTable)
			onEnterKey(event);
	}

	public void keyReleased(KeyEvent event) {
	}

	public void keyTyped(KeyEvent event) {
	}

	public void mouseClicked(MouseEvent event) {
		if (event.getSource() == roomTable)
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

	private void onDoubleClick(MouseEvent event) {
		if (event.getClickCount() == 2 && roomTable.getSelectedRow() != -1) {
			confirmSelection();
			return;
		}
	}

	private void onEnterKey(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.VK_ENTER && roomTable.getSelectedRow() != -1) {
			confirmSelection();
			return;
		}
	}

	/**
	 * The isSelected check limits the reload to the newly selected radio. Focus then returns to
	 * the search field so typing can continue.
	 */
	private void onBothFilterSelected(ItemEvent event) {
		if (bothRadio.isSelected()) {
			loadRooms();
			updateButtonState();
			searchField.requestFocus();
		}
	}

	private void onInactiveFilterSelected(ItemEvent event) {
		if (inactiveRadio.isSelected()) {
			loadRooms();
			updateButtonState();
			searchField.requestFocus();
		}
	}

	private void onActiveFilterSelected(ItemEvent event) {
		if (activeRadio.isSelected()) {
			loadRooms();
			updateButtonState();
			searchField.requestFocus();
		}
	}

	/**
	 * Down moves the selection one row and then focuses the table. With no selection it picks row
	 * 0 if any rows exist; otherwise it advances unless already on the last row. With 3 rows and
	 * row 2 selected, 2 < 2 is false, so the selection stays on row 2. F2 is checked only when the
	 * Down branch is not taken, so it works even before filteredRooms exists.
	 */
	private void onKeyNavigation(KeyEvent event) {
		if (filteredRooms != null && event.getKeyCode() == KeyEvent.VK_DOWN) {
			int row = roomTable.getSelectedRow();
			if (row == -1) {
				if (filteredRooms.size() > 0)
					roomTable.setRowSelectionInterval(0, 0);
			} else {
				if (row < (filteredRooms.size() - 1))
					roomTable.setRowSelectionInterval(row + 1, row + 1);
			}
			roomTable.requestFocus();
		}
		else if (event.getKeyCode() == KeyEvent.VK_F2)
			openNewRoom();
	}

	/**
	 * Commits pending edits first, then searches by the raw field text, not the transformed form
	 * that filterRooms uses. A null result shows a message and keeps the dialog open.
	 */
	private void searchByName(ActionEvent event) {
		reutil.UtilI.commitEdits(this);
		facturacion.ent.Room r;
		try {
			r = facturacion.app.AppContext.DataAccess.findRoomByName(facturacion.app.AppContext.Session, areaId, searchField.getText());
		} catch (Exception e) {
			reutil.UtilI.showError(this, e);
			return;
		}

		if (r == null) {
			reutil.UtilI.showMessage(this, "No hay Habitación con ese nombre");
			return;
		}
		
		selectedValue = r;

		setVisible(false);
		dispose();
	}

	private void onAddNewRoom(ActionEvent event) {
		openNewRoom();
	}

	/**
	 * The addButton check makes F2 obey the same permission as the button. A null RoomDialog
	 * result keeps this dialog open; otherwise that result is returned as is, without a getRoom
	 * call.
	 */
	private void openNewRoom() {
		if (!addButton.isEnabled())
			return;

		RoomDialog rm = new RoomDialog(this, true, -1, true, areaId);

		if (rm.getResult() == null)
			return;

		selectedValue = rm.getResult();

		setVisible(false);
		dispose();
	}

	private void onAccept(ActionEvent event) {
		confirmSelection();
	}

	private void onCancel(ActionEvent event) {
		setVisible(false);
		dispose();
	}

	/**
	 * Maps the selected table row to filteredRooms by index, reads its id and fetches the full
	 * room. On failure the error is shown, selectedValue is left alone and the dialog stays open.
	 */
	private void confirmSelection() {
		int idx = roomTable.getSelectedRow();
		int custId = ((Integer)filteredRooms.getExtra(idx, "id")).intValue();

		try {
			selectedValue = facturacion.app.AppContext.DataAccess.getRoom(facturacion.app.AppContext.Session, custId);
		} catch (Exception e) {
			reutil.UtilI.showError(this, e);
			return;
		}

		setVisible(false);
		dispose();
	}

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton acceptButton;
    private javax.swing.JRadioButton activeRadio;
    private javax.swing.JButton addButton;
    private javax.swing.JRadioButton bothRadio;
    private javax.swing.JButton cancelButton;
    private javax.swing.JRadioButton inactiveRadio;
    private javax.swing.JLabel listLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel radioPanel;
    private javax.swing.JTable roomTable;
    private javax.swing.JTextField searchField;
    private javax.swing.JLabel searchLabel;
    private javax.swing.ButtonGroup statusGroup;
    private javax.swing.JScrollPane tableScrollPane;
    // End of variables declaration//GEN-END:variables

	public Object getSelectedValue() {
		// Null when the dialog was cancelled or closed. Otherwise it is the room from
		// findRoomByName or getRoom, or the RoomDialog result.
		return selectedValue;
	}

	/** Closes the dialog */
	private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
		setVisible(false);
		dispose();
	}

}
