/*
 * Dialog that records a production order number as void on a chosen issue date. Enter in the
 * number field opens the date chooser, and the Registrar button checks both inputs and calls
 * registerVoidProductionOrder. On success the number is cleared for the next entry while the date
 * is kept.
 */
package facturacion.cliente;

import facturacion.app.AppContext;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.UtilI;

public class ProductionOrderVoidDialog extends javax.swing.JDialog implements java.awt.event.ActionListener {

	/**
	 * Null until a date is chosen, which blocks registration; a cancelled chooser leaves it
	 * unchanged.
	 */
	private Fecha mNewDate;

	public ProductionOrderVoidDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		numberField.requestFocus();
		UtilI.showWindow(this);
	}

	private void initComponents() {
		mainPanel = new javax.swing.JPanel();
		numberLabel = new javax.swing.JLabel();
		numberField = new javax.swing.JTextField();
		registerButton = new javax.swing.JButton();
		dateLabel = new javax.swing.JLabel();
		dateField = new javax.swing.JTextField();
		dateButton = new javax.swing.JButton();

		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Registro de Orden de Producci\u00f3n Nula");
		mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		numberLabel.setText("N\u00famero Orden :");
		mainPanel.add(numberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

		numberField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		numberField.addActionListener(this);
		mainPanel.add(numberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 27, 90, -1));

		registerButton.setText("Registrar");
		registerButton.addActionListener(this);

		mainPanel.add(registerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 100, -1, -1));

		dateLabel.setText("Fecha Emisi\u00f3n :");
		mainPanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

		dateField.setEditable(false);
		dateField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		mainPanel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 54, 90, -1));

		dateButton.setText("...");
		dateButton.addActionListener(this);
		mainPanel.add(dateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 54, -1, -1));

		getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 279, 135));

		pack();
	}

	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt) {
		if (evt.getSource() == numberField)
			onNumberEntered(evt);
		else if (evt.getSource() == registerButton)
			onRegister(evt);
		else if (evt.getSource() == dateButton)
			chooseDate(evt);
	}

	/**
	 * Enter moves straight to picking the date; the number is only checked on registering.
	 */
	private void onNumberEntered(java.awt.event.ActionEvent evt) {
		chooseDate(null);
	}

	private void chooseDate(java.awt.event.ActionEvent evt) {
		// The chooser opens on the current date; a null result means it was cancelled.
		VObtFecha p = new VObtFecha(this, true, mNewDate);
		if (p.get() == null)
			return;
		mNewDate = p.get();
		// The field is read-only and only shows the chosen Fecha as text.
		dateField.setText("" + mNewDate);
		registerButton.requestFocus();
	}

	private void onRegister(java.awt.event.ActionEvent evt) {
		// The number is checked before the date, so only the first missing input is reported.
		if (!Validador.esInt(numberField.getText(), 1)) {
			UtilI.showWarning(this, "Ingrese un n\u00famero de orden de producci\u00f3n.");
			return;
		}
		if (mNewDate == null) {
			UtilI.showWarning(this, "Ingrese una fecha.");
			return;
		}

		// Parsing follows the esInt check, so text it rejects never reaches parseInt.
		int number = Integer.parseInt(numberField.getText());
		try {
			AppContext.CatalogService.registerVoidProductionOrder(AppContext.Session,
					(long) number, mNewDate);
		}
		catch (Exception e) {
			// On failure both inputs stay as they were so the user can retry.
			UtilI.showError(this, e);
			return;
		}
		UtilI.showMessage(this,
				"Se ha registrado la orden de producci\u00f3n "
					+ number + " como NULA.");
		// Only the number is cleared; mNewDate is kept so consecutive orders reuse the same date.
		numberField.setText("");
		numberField.requestFocus();
	}

	private javax.swing.JPanel mainPanel;
	private javax.swing.JLabel numberLabel;
	private javax.swing.JTextField numberField;
	private javax.swing.JButton registerButton;
	private javax.swing.JLabel dateLabel;
	private javax.swing.JTextField dateField;
	private javax.swing.JButton dateButton;
}
