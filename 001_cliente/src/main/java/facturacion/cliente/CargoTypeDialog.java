/*
 * Swing dialog for viewing, adding, editing and deleting charge-type records through
 * AppContext.DataAccess with the current AppContext.Session. State lives in the integer mode (1
 * empty form, 2 a stored record shown, 3 adding, 4 editing) and in item, the record on screen.
 * Each action handler changes the form or the store, sets mode, then calls updateButtons, which
 * enables the controls for that mode. When closeWhenDone is set, the dialog acts as a one-shot add
 * form: it opens in add mode, disposes itself as soon as mode leaves 3, and the caller reads the
 * saved record through getResult.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.UtilI;

/**
 * ABM de CargoType
 */
public class CargoTypeDialog extends JDialog implements ActionListener,
		WindowListener {

	/**
	 * Form state: 1 empty, 2 showing a stored record, 3 adding a new record, 4 editing the shown
	 * record; onSave uses 3 to choose add over update.
	 */
	private int mode;
	/**
	 * Record bound to the form; replaced by each successful loadRecord call and written back by
	 * onSave.
	 */
	private facturacion.ent.ChargeType item;
	/**
	 * Only the JDialog constructor can set this; the JFrame constructor leaves it false.
	 */
	private boolean closeWhenDone = false;
	/**
	 * Set only after a successful save, so it stays null if the dialog closes without saving.
	 */
	private Object result = null;

	public CargoTypeDialog(JDialog owner, boolean modal, int idContact,
			boolean closeWhenDone) {
		super(owner, modal);

		// Assigned before initialize because updateButtons, called at its end, reads it.
		this.closeWhenDone = closeWhenDone;

		initialize(idContact);
	}

	public CargoTypeDialog(JFrame owner, boolean modal) {
		super(owner, modal);

		initialize(-1);
	}

	private void initialize(int idContact) {
		buildUi();

		loadRecord(idContact);

		// item starts null and keeps that value when the first fetch throws, so a failed load
		// falls back to the empty mode 1 instead of mode 2.
		if (idContact != -1) {
			mode = (item != null) ? 2 : 1;
		} else {
			mode = 1;
			// onNew switches to mode 3, so the updateButtons call below keeps the one-shot dialog
			// open.
			if (closeWhenDone) {
				onNew(null);
			}
		}

		updateButtons();
		UtilI.showWindow(this);
	}

	private void updateButtons() {
		// in closeWhenDone mode the dialog closes as soon as it leaves add mode
		if (closeWhenDone && mode != 3) {
			setVisible(false);
			dispose();
			return;
		}

		// Search and add are offered only when no add or edit is pending; unsaved input must be
		// saved or cancelled before another record is loaded.
		searchButton.setEnabled(mode == 2 || mode == 1);
		addButton.setEnabled(mode == 2 || mode == 1);

		cancelButton.setEnabled(mode == 3 || mode == 4);
		// Edit and delete also stay disabled for the record whose id is 1.
		editButton.setEnabled(mode == 2 && item.id != 1);
		saveButton.setEnabled(mode == 3 || mode == 4);
		deleteButton.setEnabled(mode == 2 && item.id != 1);

		activeCheck.setEnabled(mode == 3 || mode == 4);
		nameField.setEditable(mode == 3 || mode == 4);
	}

	private void loadRecord(int idContact) {
		// An id of -1 gives a blank form with a fresh ChargeType and the active box cleared; onNew
		// ticks it afterwards.
		if (idContact == -1) {
			item = new facturacion.ent.ChargeType();

			activeCheck.setSelected(false);
			nameField.setText("");

			return;
		}

		try {
			item = facturacion.app.AppContext.DataAccess
					.getChargeType(facturacion.app.AppContext.Session, idContact);
		} catch (Exception ex) {
			// On a failed fetch the error is shown, and item and the fields keep their previous
			// values.
			UtilI.showError(this, ex);
			return;
		}

		// copy data
		activeCheck.setSelected(item.status == 0);
		nameField.setText(item.name);
	}

	private void buildUi() {
		mainPanel = new JPanel();
		nameLabel = new JLabel();
		nameField = new JTextField();
		buttonPanel = new JPanel();
		searchButton = new JButton();
		deleteButton = new JButton();
		addButton = new JButton();
		editButton = new JButton();
		saveButton = new JButton();
		cancelButton = new JButton();
		activeCheck = new JCheckBox();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Mantención de Tipos de Cargos en Cuenta");
		addWindowListener(this);
		// Components sit at fixed pixel positions; a -1 width or height gives the component its
		// preferred size.
		getContentPane().setLayout(new AbsoluteLayout());

		mainPanel.setLayout(new AbsoluteLayout());

		nameLabel.setText("Nombre");
		mainPanel.add(nameLabel, new AbsoluteConstraints(27, 36, -1, -1));

		nameField.addActionListener(this);
		mainPanel.add(nameField, new AbsoluteConstraints(108, 36, 351, -1));

		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 8, 5));

		searchButton.setText("Buscar");
		searchButton.addActionListener(this);
		buttonPanel.add(searchButton);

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

		mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 81, 513, 36));

		activeCheck.setText("Activo");
		mainPanel.add(activeCheck, new AbsoluteConstraints(441, 9, -1, -1));

		getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 513, 126));

		pack();
	}

	public void actionPerformed(ActionEvent e) {
		// All controls share this one listener, so the event source decides which handler runs.
		if (e.getSource() == nameField) {
			onNameEnter(e);
		} else if (e.getSource() == searchButton) {
			onSearch(e);
		} else if (e.getSource() == deleteButton) {
			onDelete(e);
		} else if (e.getSource() == addButton) {
			onNew(e);
		} else if (e.getSource() == editButton) {
			onEdit(e);
		} else if (e.getSource() == saveButton) {
			onSave(e);
		} else if (e.getSource() == cancelButton) {
			onCancel(e);
		}
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
		// Closing from the title bar hides and disposes the dialog; nothing is saved and result
		// keeps its last value.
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

	private void onNameEnter(ActionEvent e) {
		// the user entered a new name
		if (saveButton.isEnabled()) {
			onSave(null);
		}
	}

	private void onSearch(ActionEvent e) {
		// search records
		DebitTypeDialog dlgSearch = new DebitTypeDialog(this, true);

		// user cancelled
		if (dlgSearch.getSelected() == null) {
			return;
		}
		// The selected record is fetched again by id, so the fields show the stored values.
		item = (facturacion.ent.ChargeType) dlgSearch
				.getSelected();
		loadRecord(item.id);

		mode = 2;
		updateButtons();
	}

	private void onNew(ActionEvent e) {
		// loadRecord(-1) clears the active box, so it is ticked again here for new records.
		loadRecord(-1);

		activeCheck.setSelected(true);
		mode = 3;
		updateButtons();

		nameField.requestFocus();
	}

	private void onEdit(ActionEvent e) {
		mode = 4;
		updateButtons();
	}

	private void onDelete(ActionEvent e) {
		// Nothing is deleted unless the user confirms.
		if (!UtilI.confirm(this,
				"Está seguro de eliminarlo?"))
			return;

		try {
			facturacion.app.AppContext.DataAccess.deleteChargeType(facturacion.app.AppContext.Session, item.id);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		// After a deletion the form is cleared and returns to mode 1; if the call fails, the
		// record and mode stay as they were.
		loadRecord(-1);

		mode = 1;
		updateButtons();
	}

	private void onCancel(ActionEvent e) {
		// Cancelling an edit reloads the stored record and drops the changes; cancelling an add
		// clears the form.
		if (mode == 4) {
			loadRecord(item.id);
			mode = 2;
		} else {
			loadRecord(-1);
			mode = 1;
		}
		updateButtons();
	}

	private void onSave(ActionEvent e) {
		// Pending edits are committed first so that getText below sees the typed value.
		UtilI.commitEdits(this);
		// Stops here when UtilI.warnIfEmpty reports an empty name.
		if (UtilI.warnIfEmpty(this, nameField,
				"Debe indicar un nombre"))
			return;

		item.name = nameField.getText();

		item.status = 0;
		if (!activeCheck.isSelected()) {
			item.status = 1;
		}

		try {
			// In add mode the id returned by addChargeType is stored on item, so a later edit of
			// the same record goes to updateChargeType.
			if (mode == 3) {
				item.id = facturacion.app.AppContext.DataAccess.addChargeType(
						facturacion.app.AppContext.Session, item);
			} else {
				facturacion.app.AppContext.DataAccess.updateChargeType(
						facturacion.app.AppContext.Session, item);
			}
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		// result and mode change only after the store call succeeds; on failure the dialog stays
		// in add or edit mode with the typed values.
		result = item;

		mode = 2;
		// With closeWhenDone set, this call closes the dialog because mode is no longer 3.
		updateButtons();
	}

	/**
	 * Returns the last saved ChargeType object, or null if nothing was
	 * saved.
	 */
	public Object getResult() {
		return result;
	}

	private void closeDialog(WindowEvent e) {
		setVisible(false);
		dispose();
	}

	private JButton addButton;
	private JButton searchButton;
	private JButton cancelButton;
	private JButton deleteButton;
	private JButton saveButton;
	private JButton editButton;
	private JCheckBox activeCheck;
	private JLabel nameLabel;
	private JPanel mainPanel;
	private JPanel buttonPanel;
	private JTextField nameField;
}
