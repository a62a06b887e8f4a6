/*
 * Shows and edits two print options kept by AppContext.CatalogService: an uppercase-only flag for
 * tax documents, stored as an int where 1 means on, and the issuing city. The constructor builds
 * the widgets, loads both values and then shows the window. The dialog is the listener for its own
 * three buttons. An int state switches between view (2), where only Modificar is enabled, and edit
 * (4), where the inputs, Guardar and Cancelar are enabled; updateControls applies it after each
 * change.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;

public class OtherSettingsDialog extends javax.swing.JDialog implements
		ActionListener {

	/** Creates new form OtherSettingsDialog */
	public OtherSettingsDialog(JFrame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		loadSettings();
		reutil.UtilI.showWindow(this);
	}

	/**
	 * Reads both values in order. If either call fails, the error is shown and the method returns
	 * early, leaving state and controls as they were. It switches to view mode only after both
	 * calls succeed.
	 */
	private void loadSettings() {
		int modo;
		try {
			modo = AppContext.CatalogService.getUppercaseMode(AppContext.Session);
		} catch (Exception e) {
			reutil.UtilI.showError(this, e);
			return;
		}
		// Any stored mode other than 1 leaves the box unchecked.
		uppercaseCheck.setSelected(modo == 1);
		String dato;
		try {
			dato = AppContext.CatalogService.getIssueCity(AppContext.Session);
		} catch (Exception e) {
			reutil.UtilI.showError(this, e);
			return;
		}
		cityField.setText(dato);
		state = 2;
		updateControls();
	}

	private void updateControls() {
		uppercaseCheck.setEnabled(state == 4);
		cityField.setEditable(state == 4);
		editButton.setEnabled(state == 2);
		saveButton.setEnabled(state == 4);
		cancelButton.setEnabled(state == 4);
	}

	private void initComponents() {
		mainPanel = new javax.swing.JPanel();
		buttonPanel = new javax.swing.JPanel();
		editButton = new javax.swing.JButton();
		saveButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		uppercaseCheck = new javax.swing.JCheckBox();
		cityLabel = new javax.swing.JLabel();
		cityField = new javax.swing.JTextField();

		getContentPane().setLayout(new AbsoluteLayout());

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Otros aspectos en impresi\u00f3n");
		mainPanel.setLayout(new AbsoluteLayout());

		editButton.setText("Modificar");
		editButton.addActionListener(this);
		buttonPanel.add(editButton);

		saveButton.setText("Guardar");
		saveButton.addActionListener(this);
		buttonPanel.add(saveButton);

		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);

		mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 126, 315,
				36));

		uppercaseCheck.setText("Usar s\u00f3lo May\u00fasculas en Doc. Tributarios");
		mainPanel.add(uppercaseCheck, new AbsoluteConstraints(18, 27,
				-1, -1));

		cityLabel.setText("Ciudad de Emis\u00f3n");
		mainPanel
				.add(cityLabel, new AbsoluteConstraints(18, 72, -1, -1));

		mainPanel
				.add(cityField, new AbsoluteConstraints(126, 72, 153, -1));

		getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0,
				315, 171));

		pack();
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Dispatches by comparing the event source to each button, because this one listener is
		// registered on all three.
		if (event.getSource() == editButton)
			enterEditMode(event);
		else if (event.getSource() == saveButton)
			saveSettings(event);
		else if (event.getSource() == cancelButton)
			onCancelClicked(event);
	}

	/**
	 * Discards edits by re-reading the stored values, which also returns to view mode when the
	 * reads succeed.
	 */
	private void onCancelClicked(ActionEvent event) {
		loadSettings();
	}

	/**
	 * The checkbox maps to 1 or 0, and the city text passes through reutil.Util.formatear before
	 * both setters are called. If a call fails, the dialog stays in edit mode so the user can
	 * retry or cancel.
	 */
	private void saveSettings(ActionEvent event) {
		int modo = 0;
		if (uppercaseCheck.isSelected())
			modo = 1;
		String dato = reutil.Util.formatear(cityField.getText());
		try {
			AppContext.CatalogService.setUppercaseMode(AppContext.Session, modo);
			AppContext.CatalogService.setIssueCity(AppContext.Session, dato);
		} catch (Exception e) {
			reutil.UtilI.showError(this, e);
			return;
		}
		state = 2;
		updateControls();
	}

	private void enterEditMode(ActionEvent event) {
		state = 4;
		updateControls();
	}

	/**
	 * 1 before any load, 2 for viewing, 4 for editing; no other values are assigned.
	 */
	private int state = 1;

	private javax.swing.JButton cancelButton;

	private javax.swing.JButton saveButton;

	private javax.swing.JButton editButton;

	private javax.swing.JCheckBox uppercaseCheck;

	private javax.swing.JLabel cityLabel;

	private javax.swing.JPanel mainPanel;

	private javax.swing.JPanel buttonPanel;

	private javax.swing.JTextField cityField;
}
