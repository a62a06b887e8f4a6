package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;

import javax.swing.JDialog;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Esta clase representa un diálogo modal con los detalles de una
 * comisión martillo.
 *
 * Permite hacer búsquedas y mantenciones a las comisiones
 */
public class ComisionDialog extends JDialog implements ActionListener,
		WindowListener {
	// Constructor de la clase
	public ComisionDialog(JDialog p, boolean modal, int productoId,
			int categoriaId, boolean seleccion) {
		// Se inicializa esta ventana de diálogo
		super(p, modal);
		initComponents();
		this.directSelection = seleccion;
		// Se muestra según se haya definido producto o categoría de trabajo
		loadComision(productoId);
		// A product id other than -1 opens that commission for editing. -1 starts an empty
		// selection screen.
		if (productoId != -1 && product != null)
			mode = EDIT;
		else
			mode = SELECTION;
		if (categoriaId != -1)
			try {
				// If this lookup fails, the error is shown and category stays null.
				category = AppContext.DataAccess.getCategory(AppContext.Session, categoriaId);
			} catch (Exception e) {
				UtilI.showError(this, e);
			}
		// A given category or direct selection skips straight to adding a new commission. The mode
		// is set again after onAgregar so the constructor ends in CATEGORY_SELECTION.
		if (categoriaId != -1 || directSelection) {
			// Se pasa directamente a modo agregar
			onAgregar(null);
			mode = CATEGORY_SELECTION;
		}
		// Se muestra según el modo
		updateControls();
		// Se centra la ventana y se muestra
		UtilI.showWindow(this);
	}

	// Actualiza los controles según el modo de esta ventana
	private void updateControls() {
		// In direct selection, any move out of CATEGORY_SELECTION closes the dialog. A successful
		// save (which sets EDIT) closes it with resultado set, and cancel (which sets SELECTION)
		// closes it with resultado still null.
		if (directSelection && mode != CATEGORY_SELECTION) {
			setVisible(false);
			dispose();
			return;
		}
		addButton.setEnabled(mode == EDIT || mode == SELECTION);
		cancelButton.setEnabled(mode == CATEGORY_SELECTION
				|| mode == CATEGORY_EDIT);
		editButton.setEnabled(mode == EDIT);
		saveButton.setEnabled(mode == CATEGORY_SELECTION
				|| mode == CATEGORY_EDIT);
		deleteButton.setEnabled(mode == EDIT);
		searchButton.setEnabled(mode == EDIT || mode == SELECTION);
		activeCheck.setEnabled(mode == CATEGORY_SELECTION
				|| mode == CATEGORY_EDIT);
		descriptionField.setEditable(mode == CATEGORY_SELECTION
				|| mode == CATEGORY_EDIT);
		amountField.setEditable(mode == CATEGORY_SELECTION
				|| mode == CATEGORY_EDIT);
		percentField.setEditable(mode == CATEGORY_SELECTION
				|| mode == CATEGORY_EDIT);
		exemptRadio.setEnabled(mode == CATEGORY_SELECTION
				|| mode == CATEGORY_EDIT);
		netRadio.setEnabled(mode == CATEGORY_SELECTION
				|| mode == CATEGORY_EDIT);
		// Se tacha según los permisos
		if (!Permiso.ok(103)) {
			addButton.setEnabled(false);
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
	}

	// Permite cargar el producto que actúa como comisión martillo
	private void loadComision(int comisionId) {
		// -1 resets the screen to a blank product of kind 3 with IVA "NETO".
		if (comisionId == -1) {
			product = new Product2();
			product.kind = 3;
			activeCheck.setSelected(false);
			netRadio.setSelected(true);
			descriptionField.setText("");
			amountField.setText("");
			percentField.setText("");
		} else {
			// Se extraen los datos del producto
			try {
				product = AppContext.DataAccess.getProduct(AppContext.Session, comisionId);
			} catch (Exception e) {
				UtilI.showError(this, e);
				// On failure the previous product and field values are kept.
				return;
			}
			// inactive 0 means active. taxExempt 0 is shown as "NETO" and any other value as
			// "EXENTO".
			activeCheck.setSelected(product.inactive == 0);
			if (product.taxExempt == 0)
				netRadio.setSelected(true);
			else
				exemptRadio.setSelected(true);
			descriptionField.setText(product.description);
			// compareTo ignores scale, so 0.00 also counts as zero. A nonzero amount means a fixed
			// commission, and otherwise the percent is shown.
			if (product.amount.compareTo(new BigDecimal("0")) != 0) {
				UtilI.setFieldText(amountField, Util.getCifraConPuntos(product.amount,
						Informe.N_DEC_MIN_VISTOS_PREC));
				percentField.setText("");
			} else {
				amountField.setText("");
				UtilI.setFieldText(percentField, Util.formatPlain(Util.quitarCeros(product.percent)));
			}
		}
	}

	/**
	 * Inicializa los componentes del formulario.
	 */
	private void initComponents() {
		ivaGroup = new javax.swing.ButtonGroup();
		mainPanel = new javax.swing.JPanel();
		amountField = new javax.swing.JTextField();
		percentField = new javax.swing.JTextField();
		valueLabel = new javax.swing.JLabel();
		percentLabel = new javax.swing.JLabel();
		warningLabel = new javax.swing.JLabel();
		symbolLabel = new javax.swing.JLabel();
		descriptionLabel = new javax.swing.JLabel();
		descriptionField = new javax.swing.JTextField();
		ivaLabel = new javax.swing.JLabel();
		netRadio = new javax.swing.JRadioButton();
		exemptRadio = new javax.swing.JRadioButton();
		activeCheck = new javax.swing.JCheckBox();
		buttonPanel = new javax.swing.JPanel();
		searchButton = new javax.swing.JButton();
		deleteButton = new javax.swing.JButton();
		addButton = new javax.swing.JButton();
		editButton = new javax.swing.JButton();
		saveButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Detalles de la Comisión Martillo");
		addWindowListener(this);
		getContentPane().setLayout(new AbsoluteLayout());

		mainPanel.setLayout(new AbsoluteLayout());

		amountField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		amountField.addActionListener(this);
		mainPanel.add(amountField, new AbsoluteConstraints(360, 50, 70, -1));

		percentField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		percentField.addActionListener(this);
		mainPanel.add(percentField, new AbsoluteConstraints(260, 50, 50, -1));

		valueLabel.setText("Valor en % o en $");
		mainPanel.add(valueLabel, new AbsoluteConstraints(260, 30, -1, -1));

		percentLabel.setText("%");
		mainPanel.add(percentLabel, new AbsoluteConstraints(310, 50, -1, -1));

		warningLabel.setForeground(new java.awt.Color(255, 0, 0));
		warningLabel.setText("Ó");
		mainPanel.add(warningLabel, new AbsoluteConstraints(330, 50, -1, -1));

		symbolLabel.setText("$");
		mainPanel.add(symbolLabel, new AbsoluteConstraints(350, 50, -1, -1));

		descriptionLabel.setText("Descripción");
		mainPanel.add(descriptionLabel, new AbsoluteConstraints(20, 30, -1, -1));

		mainPanel.add(descriptionField, new AbsoluteConstraints(20, 50, 210, -1));

		ivaLabel.setText("Situación frente al IVA :");
		mainPanel.add(ivaLabel, new AbsoluteConstraints(20, 90, -1, -1));

		ivaGroup.add(netRadio);
		netRadio.setSelected(true);
		netRadio.setText("NETO");
		mainPanel.add(netRadio, new AbsoluteConstraints(170, 90, -1, -1));

		ivaGroup.add(exemptRadio);
		exemptRadio.setText("EXENTO");
		mainPanel.add(exemptRadio, new AbsoluteConstraints(170, 120, -1, -1));

		activeCheck.setText("Activo");
		mainPanel.add(activeCheck, new AbsoluteConstraints(477, 9, -1, -1));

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

		mainPanel.add(buttonPanel,
				new AbsoluteConstraints(0, 171, 549, 36));

		getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 550, 216));

		pack();
	}

	/**
	 * Permite manejar los eventos de acción producidos en esta
	 * ventana
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == saveButton) {
			onGuardar(e);
		} else if (e.getSource() == cancelButton) {
			onCancelar(e);
		} else if (e.getSource() == amountField) {
			onMontoEnter(e);
		} else if (e.getSource() == deleteButton) {
			onEliminar(e);
		} else if (e.getSource() == addButton) {
			onAgregar(e);
		} else if (e.getSource() == editButton) {
			onModificar(e);
		} else if (e.getSource() == percentField) {
			onPorcentajeEnter(e);
		} else if (e.getSource() == searchButton) {
			onBuscar(e);
		}
	}

	/**
	 * Permite manejar los eventos producidos en esta ventana
	 */
	public void windowActivated(WindowEvent e) {
	}

	/**
	 * Permite manejar los eventos producidos en esta ventana
	 */
	public void windowClosed(WindowEvent e) {
	}

	/**
	 * Permite manejar los eventos producidos en esta ventana
	 */
	public void windowClosing(WindowEvent e) {
		// Closing the window only disposes it; resultado keeps whatever the last save stored.
		if (e.getSource() == this) {
			onClose(e);
		}
	}

	/**
	 * Permite manejar los eventos producidos en esta ventana
	 */
	public void windowDeactivated(WindowEvent e) {
	}

	/**
	 * Permite manejar los eventos producidos en esta ventana
	 */
	public void windowDeiconified(WindowEvent e) {
	}

	/**
	 * Permite manejar los eventos producidos en esta ventana
	 */
	public void windowIconified(WindowEvent e) {
	}

	/**
	 * Permite manejar los eventos producidos en esta ventana
	 */
	public void windowOpened(WindowEvent e) {
	}

	// Evento que ocurre al presionar el botón de búsqueda de
	// Comisiones
	private void onBuscar(ActionEvent evt) {
		CommissionSelectDialog selector = new CommissionSelectDialog(this, true);
		if (selector.getSelectedValue() == null)
			return;
		int comisionId = selector.getSelectedValue().id;
		loadComision(comisionId);
		if (product != null && product.id == comisionId) {
			mode = EDIT;
			updateControls();
		}
	}

	// Evento que ocurre al presionar la tecla ENTER teniendo el
	// foco el campo de monto de comisión martillo
	private void onMontoEnter(ActionEvent evt) {
		// Enter saves only in the add and edit modes, where the field is editable.
		if (amountField.isEditable())
			save();
	}

	// Evento que ocurre al presionar la tecla ENTER teniendo el
	// foco el campo de porcentaje de la comisión martillo
	private void onPorcentajeEnter(ActionEvent evt) {
		if (percentField.isEditable())
			save();
	}

	// Evento que ocurre con el botón de agregar
	private void onAgregar(ActionEvent evt) {
		loadComision(-1);
		// loadComision(-1) clears the active check, so new commissions are switched back to active
		// here.
		activeCheck.setSelected(true);
		mode = CATEGORY_SELECTION;
		updateControls();
		descriptionField.requestFocus();
	}

	// Evento que ocurre con el botón de modificar
	private void onModificar(ActionEvent evt) {
		mode = CATEGORY_EDIT;
		updateControls();
	}

	// Evento que ocurre con el botón eliminar
	private void onEliminar(ActionEvent evt) {
		// Deletion requires confirmation. On failure the mode and the loaded product stay
		// unchanged.
		if (!UtilI.confirm(this, "Está SEGURO de eliminarlo?"))
			return;
		try {
			AppContext.DataAccess.deleteProduct(AppContext.Session, product.id);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		loadComision(-1);
		mode = SELECTION;
		updateControls();
	}

	// Evento que ocurre con el botón de cancelar
	private void onCancelar(ActionEvent evt) {
		// Cancelling an edit reloads the stored product by id, discarding unsaved changes.
		// Cancelling an add clears the screen back to selection.
		if (mode == CATEGORY_EDIT) {
			loadComision(product.id);
			mode = EDIT;
		} else {
			loadComision(-1);
			mode = SELECTION;
		}
		updateControls();
	}

	// Evento que ocurre con el botón de guardar
	private void onGuardar(ActionEvent evt) {
		save();
	}

	// Se graba el producto que representa la comisión martillo
	private void save() {
		// Se validan los datos
		UtilI.commitEdits(this);
		// The length check uses the raw field text.
		if (descriptionField.getText().length() == 0) {
			UtilI.showMessage(this, "Debe indicar una descripción");
			return;
		}
		// Exactly one of amount or percent must be filled. Both filled is rejected, and an empty
		// amount makes the percent mandatory.
		if (amountField.getText().length() != 0) {
			if (percentField.getText().length() != 0) {
				UtilI.showMessage(this,
						"Debe indicar sólo un monto en porcentaje Ó un monto fijo.");
				return;
			}
			if (!Validador.esBD(amountField.getText(), 0L, false,
					DocumentTypes.MAX_DECIMALES_PRECIO)) {
				UtilI.showMessage(this, "Debe indicar un precio. Máximo "
						+ DocumentTypes.MAX_DECIMALES_PRECIO + " decimales.");
				return;
			}
		} else {
			// Se valida el porcentaje
			if (!Validador.esPorcentaje(percentField.getText(), 2,
					false, true)) {
				UtilI.showMessage(this,
						"Ingrese un porcentaje de descuento mayor a cero. Máximo 2 decimales.");
				return;
			}
		}
		if (netRadio.isSelected())
			product.taxExempt = 0;
		else
			product.taxExempt = 1;
		product.inactive = 0;
		if (activeCheck.isSelected() == false)
			product.inactive = 1;
		product.description = descriptionField.getText();
		// Both values are zeroed before one is set, so at most one is nonzero. loadComision relies
		// on this when it treats a nonzero amount as a fixed commission.
		product.percent = new BigDecimal("0");
		product.amount = new BigDecimal("0");
		if (amountField.getText().length() != 0)
			product.amount = UtilI.getDecimal(amountField);
		else
			product.percent = UtilI.getDecimal(percentField);
		product.state = 1;
		product.origin = Product2.DEFAULT_ORIGIN;
		try {
			// CATEGORY_SELECTION inserts under the loaded category and keeps the new id.
			// CATEGORY_EDIT updates the existing product.
			if (mode == CATEGORY_SELECTION)
				product.id = AppContext.DataAccess.insert(AppContext.Session, product, category);
			else
				AppContext.DataAccess.update(AppContext.Session, product);
		} catch (Exception e) {
			// On failure the mode is kept, so the user can correct the data and save again.
			UtilI.showError(this, e);
			return;
		}
		resultado = product;
		// After a save the dialog returns to EDIT on the stored product, so a later cancel reloads
		// it by this id.
		mode = EDIT;
		updateControls();
	}

	// Permite obtener el producto que se está agregando como resultado
	public Object getResultado() {
		return resultado;
	}

	// Permite ocultar el diálogo al ser cerrado
	private void onClose(WindowEvent evt) {
		setVisible(false);
		dispose();
	}

	// Variables del formulario
	private javax.swing.JButton searchButton, cancelButton;
	private javax.swing.ButtonGroup ivaGroup;
	private javax.swing.JButton addButton;
	private javax.swing.JButton deleteButton;
	private javax.swing.JButton saveButton;
	private javax.swing.JButton editButton;
	private javax.swing.JCheckBox activeCheck;
	private javax.swing.JLabel symbolLabel;
	private javax.swing.JLabel ivaLabel, percentLabel;
	private javax.swing.JLabel descriptionLabel, valueLabel, warningLabel;
	private javax.swing.JPanel mainPanel, buttonPanel;
	private javax.swing.JRadioButton exemptRadio, netRadio;
	private javax.swing.JTextField descriptionField, percentField,
			amountField;
	// Variables de la ventana
	private Product2 product;
	private Category category;
	private int mode;
	private Object resultado;
	// Constantes
	private final int SELECTION = 1;
	private final int EDIT = 2;
	private final int CATEGORY_SELECTION = 3;
	private final int CATEGORY_EDIT = 4;
	private boolean directSelection;
}
