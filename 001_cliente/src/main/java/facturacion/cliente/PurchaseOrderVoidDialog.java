/*
 * Dialog that marks a purchase order as void in one of two modes chosen by radio buttons. In
 * Registrada mode, the default, the number is looked up and the order voided after checks for
 * existence, earlier voiding, permission, payments shared with other documents and a confirmation.
 * In Nueva mode the number is recorded as void with the issue date from the date panel, which
 * layoutObjets shows only in that mode while moving the Registrar button and resizing the window.
 * Both modes end by clearing the number for the next entry.
 */
package facturacion.cliente;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Payment;
import facturacion.ent.PurchaseOrder;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

public class PurchaseOrderVoidDialog extends javax.swing.JDialog implements java.awt.event.ActionListener, java.awt.event.ItemListener {

	/**
	 * Set in the constructor and only replaced by a non-null choice, so it is never null when
	 * registering.
	 */
	private Fecha mNewDate;

	public PurchaseOrderVoidDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		mNewDate = new Fecha();
		dateField.setText("" + mNewDate);
		// Runs after initComponents because it reads the radio selection; with Registrada selected
		// the date panel starts hidden.
		layoutObjets();
		numberField.requestFocus();
		UtilI.showWindow(this);
	}

	/**
	 * The button is removed and re-added because AbsoluteLayout fixes a position when a component
	 * is added; the two modes differ by 105 in both button y and window height.
	 */
	private void layoutObjets() {
		datePanel.setVisible(newButton.isSelected());
		if (newButton.isSelected()) {
			mainPanel.remove(registerButton);
			mainPanel.add(registerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 270, -1, -1));
			setSize(getWidth(), 344);
		}
		else {
			mainPanel.remove(registerButton);
			mainPanel.add(registerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 165, -1, -1));
			setSize(getWidth(), 239);
		}
	}

	private void initComponents() {
		buttonGroup = new javax.swing.ButtonGroup();
		typeGroup = new javax.swing.ButtonGroup();
		mainPanel = new javax.swing.JPanel();
		numberLabel = new javax.swing.JLabel();
		numberField = new javax.swing.JTextField();
		registerButton = new javax.swing.JButton();
		datePanel = new javax.swing.JPanel();
		searchButton = new javax.swing.JButton();
		dateField = new javax.swing.JTextField();
		dateLabel = new javax.swing.JLabel();
		dateInstructionLabel = new javax.swing.JLabel();
		typeLabel = new javax.swing.JLabel();
		newButton = new javax.swing.JRadioButton();
		registeredButton = new javax.swing.JRadioButton();
		identifyLabel = new javax.swing.JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Registro de Orden de Compra Nula");
		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		numberLabel.setText("N\u00b0 de Orden");
		mainPanel.add(numberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 117, -1, -1));

		numberField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		numberField.addActionListener(this);
		mainPanel.add(numberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 117, 90, -1));

		registerButton.setText("Registrar");
		registerButton.addActionListener(this);
		// This y of 261 is replaced by layoutObjets in the constructor.
		mainPanel.add(registerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 261, -1, -1));

		datePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		searchButton.setText("...");
		searchButton.addActionListener(this);
		datePanel.add(searchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 36, -1, -1));

		dateField.setEditable(false);
		dateField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		datePanel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 90, -1));

		dateLabel.setText("Fecha Emisi\u00f3n");
		datePanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 36, -1, -1));

		dateInstructionLabel.setForeground(new java.awt.Color(0, 0, 255));
		dateInstructionLabel.setText("3.- INDIQUE FECHA EMISI\u00d3N");
		datePanel.add(dateInstructionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 0, -1, -1));

		mainPanel.add(datePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 162, 351, 72));

		typeLabel.setForeground(new java.awt.Color(0, 0, 255));
		typeLabel.setText("1.- Es NUEVA o YA REGISTRADA?");
		mainPanel.add(typeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

		typeGroup.add(newButton);
		newButton.setText("Nueva");
		newButton.addItemListener(this);
		mainPanel.add(newButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 45, -1, -1));

		typeGroup.add(registeredButton);
		// Selected before its item listener is attached, so no event fires during setup; the
		// constructor lays out instead.
		registeredButton.setSelected(true);
		registeredButton.setText("Registrada");
		registeredButton.addItemListener(this);
		mainPanel.add(registeredButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 45, -1, -1));

		identifyLabel.setForeground(new java.awt.Color(0, 0, 255));
		identifyLabel.setText("2.- IDENTIF\u00cdQUELA:");
		mainPanel.add(identifyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, -1, -1));

		getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 369, 306));

		pack();
	}

	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt) {
		if (evt.getSource() == numberField)
			onNumberEntered(evt);
		else if (evt.getSource() == registerButton)
			onRegister(evt);
		else if (evt.getSource() == searchButton)
			chooseDate(evt);
	}

	@Override
	public void itemStateChanged(java.awt.event.ItemEvent evt) {
		// Both selection and deselection fire here; the handlers act only on the newly selected
		// button, so the layout runs once per switch.
		if (evt.getSource() == newButton)
			onNewSelected(evt);
		else if (evt.getSource() == registeredButton)
			onRegisteredSelected(evt);
	}

	private void onNumberEntered(java.awt.event.ActionEvent evt) {
		// Enter asks for a date in Nueva mode but registers at once in Registrada mode, where no
		// date is used.
		if (newButton.isSelected())
			chooseDate(null);
		else
			register();
	}

	private void chooseDate(java.awt.event.ActionEvent evt) {
		VObtFecha p = new VObtFecha(this, true, mNewDate);
		if (p.get() == null)
			return;
		mNewDate = p.get();
		dateField.setText("" + mNewDate);
		registerButton.requestFocus();
	}

	private void onRegister(java.awt.event.ActionEvent evt) {
		register();
	}

	private void register() {
		// An empty number and a non-numeric one get separate warnings, and focus returns to the
		// field.
		if (numberField.getText().length() == 0) {
			UtilI.showWarning(this, "Ingrese el N\u00daMERO de la orden.");
			numberField.requestFocus();
			return;
		}
		if (!Validador.esInt(numberField.getText(), 1)) {
			UtilI.showWarning(this, "Ingrese el N\u00daMERO correcto de la orden.");
			numberField.requestFocus();
			return;
		}

		int number = Integer.parseInt(numberField.getText());
		int typeID = DocumentTypes.PURCHASE_ORDER;
		// look for document
		if (!newButton.isSelected()) {
			// Stays -1 when nothing has been paid, so the shared-payment check below passes.
			int paymentID = -1;
			try {
				PurchaseOrder info = AppContext.CatalogService.findDocument(AppContext.Session,
						(long) number, typeID);
				if (info == null) {
					UtilI.showWarning(this, "NO EXISTE " + DocumentTypes.getName(typeID)
						+ " N\u00b0" + number + " registrada.");
					return;
				}
				// A voided flag of 1 marks an order already annulled.
				if (info.voided == 1) {
					UtilI.showWarning(this, "La " + DocumentTypes.getName(typeID)
						+ " N\u00b0 " + number + " YA est\u00e1 ANULADA.");
					return;
				}

				// check if user has permission
				if (!Permiso.ok(1150)
						&& !Permiso.ok(1151)
						&& !(Permiso.ok(1152)
							&& info.fecha.esHoy())) {
					// Reached unless the user has 1150 or 1151, or has 1152 and the order was issued today.
					// The order's own issue date is checked, since the date panel is hidden in this mode.
					UtilI.showWarning(this, "No tiene permiso para anular la "
						+ DocumentTypes.getName(typeID)
						+ " N\u00b0 " + number);
					return;
				}

				// check if involved in a payment
				if (info.paidAmount.compareTo(java.math.BigDecimal.ZERO) > 0) {
					try {
						paymentID = AppContext.CatalogService.getPaymentStatus(AppContext.Session,
								info.id);

					}
					catch (Exception e) {
						UtilI.showError(this, e);
						return;
					}
				}
				// Voiding is refused when the order's payment also covers other documents.
				if (paymentID == Payment.SHARED_PAYMENT) {
					UtilI.showWarning(this, "No se puede anular la orden de compra porque registra un PAGO que tambi\u00e9n abarca otros documentos.");
					return;
				}

				// The supplier name is fetched only for the confirmation text; answering no
				// returns with nothing changed.
				String supplierName = AppContext.CatalogService.getSupplierName(AppContext.Session,
						info.supplierId);
				if (!UtilI.confirm(this,
						"Est\u00e1 seguro de ANULAR esta Orden de Compra?\n\n"
							+ "Confirme tambi\u00e9n que haya seleccionado la Orden de Compra correcta:\n\n"
							+ "N\u00famero : " + Util.getCifraConPuntos((long) number)
							+ "\nFecha  : "
							+ info.fecha
							+ "\nProveedor : "
							+ supplierName))
					return;

				// void document
				AppContext.CatalogService.voidDocument(AppContext.Session,
						(long) number, typeID);
			}
			catch (Exception e) {
				// Any failure in the lookup, supplier query or voiding is shown and keeps the
				// entered number.
				UtilI.showError(this, e);
				return;
			}
		}
		else {
			// Nueva path: no lookup or permission check; the number is recorded as void with
			// mNewDate.
			try {
				AppContext.CatalogService.registerVoidDocument(AppContext.Session, number, typeID,
						mNewDate);
			}
			catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
		}

		// Reached only on success in either mode; the date is kept for the next entry.
		UtilI.showMessage(this, "Se ha registrado la "
			+ DocumentTypes.getName(typeID) + " N\u00b0" + number
			+ " como NULA.");
		numberField.setText("");
		numberField.requestFocus();
	}

	private void onNewSelected(java.awt.event.ItemEvent evt) {
		if (newButton.isSelected()) {
			layoutObjets();
			// Focus returns to the number, the first input in both modes.
			numberField.requestFocus();
		}
	}

	private void onRegisteredSelected(java.awt.event.ItemEvent evt) {
		if (registeredButton.isSelected()) {
			layoutObjets();
			numberField.requestFocus();
		}
	}

	private javax.swing.JLabel dateInstructionLabel;
	private javax.swing.JPanel datePanel;
	private javax.swing.JTextField dateField;
	private javax.swing.JLabel dateLabel;
	private javax.swing.JButton registerButton;
	private javax.swing.JButton searchButton;
	private javax.swing.JTextField numberField;
	private javax.swing.JLabel numberLabel;
	private javax.swing.JPanel mainPanel;

	private javax.swing.JLabel identifyLabel;
	private javax.swing.JRadioButton registeredButton;
	private javax.swing.JRadioButton newButton;
	private javax.swing.JLabel typeLabel;
	private javax.swing.ButtonGroup buttonGroup;
	private javax.swing.ButtonGroup typeGroup;
}
