/*
 * Shows one stock-movement line (a VoucherDetail) in a modal dialog and lets the user set its
 * quantity, unit price and warehouse. The constructor passes straight into loadDetalle, which
 * builds the controls, sets the type radios from tipo, fetches the warehouse name and product
 * description through AppContext, fills the fields, applies the mode and focus, and then shows the
 * window. Button presses and ENTER in the fields are routed by actionPerformed, and most of them
 * lead to save. When its checks pass, save writes the values into a copy of the detail, stores it
 * in resultado and closes the dialog. The caller reads getResultado afterwards, which stays null
 * if the dialog was cancelled or never saved.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;

import javax.swing.JDialog;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DescriptionTemplate;
import facturacion.ent.DocumentTypes;
import facturacion.ent.VoucherDetail;
import facturacion.ent.Warehouse;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Esta clase representa un diálogo Modal en el area de facturación.
 * Permite ver y editar el detalle de un movimiento de bodega.
 */
public class VoucherDetailDialog extends JDialog implements ActionListener,
		KeyListener {
	/**
	 * detalle is the working copy that save fills in and returns; detalleOriginal keeps the object
	 * the caller passed in.
	 */
	private VoucherDetail detalle, detalleOriginal;
	private Object resultado = null;
	/**
	 * tipo is the movement kind, compared against the DocumentTypes constants. It decides which
	 * type radio is fixed, whether the price panel shows, and whether the warehouse search is
	 * offered.
	 */
	private int tipo;
	/**
	 * In the shown code, mode 2 makes the dialog read-only, mode 3 lets quantity and price be
	 * edited, and mode 4 lets only the quantity be edited.
	 */
	private int modo;

	// "Constructor" de la clase
	public VoucherDetailDialog(JDialog p, boolean modal, int t, VoucherDetail det, int modo) {
		// Se inicializa esta ventana de diálogo
		super(p, modal);
		// tipo has to be set before loadDetalle, because the radio setup and the price-panel
		// visibility read it.
		tipo = t;
		loadDetalle(det, modo);
	}

	// Permite cargar un detalle en la ventana
	private void loadDetalle(VoucherDetail det, int modo) {
		// The components are built here rather than in the constructor, and this must come first
		// because every line below touches them.
		initComponents();
		// Se configura la ventana
		if (tipo == DocumentTypes.TIPO_ENTRADA) {
			inRadio.setSelected(true);
			outRadio.setEnabled(false);
			transferRadio.setEnabled(false);
			priceLabel.setText("Costo U.");
		} else if (tipo == DocumentTypes.TIPO_SALIDA) {
			outRadio.setSelected(true);
			inRadio.setEnabled(false);
			transferRadio.setEnabled(false);
		} else if (tipo == DocumentTypes.TIPO_TRASPASO) {
			outRadio.setEnabled(false);
			inRadio.setEnabled(false);
			transferRadio.setSelected(true);
		} else {
			// Ajuste
			transferRadio.setEnabled(false);
			// For any type not matched above, the sign of the stored quantity picks the radio: a
			// positive quantity selects Entrada, while zero or a negative quantity selects Salida.
			if (det.quantity.compareTo(BigDecimal.ZERO) > 0)
				inRadio.setSelected(true);
			else
				outRadio.setSelected(true);
		}
		// Se inicializan los parámetros del detalle a mostrar
		detalle = det.copy();
		// The dialog edits only the object returned by det.copy(), so a cancelled dialog leaves
		// the caller's det as it was.
		detalleOriginal = det;
		// The modo parameter shadows the field, so this assignment is what updateControls and save
		// actually read.
		this.modo = modo;
		// Se muestra el precio según la configuración y el tipo
		pricePanel.setVisible(AppContext.priceMode && tipo == DocumentTypes.TIPO_ENTRADA);

		// If either lookup fails, the error is shown and the dialog is disposed before the fields
		// are filled or the window is shown.
		try {
			String bodega = AppContext.DataAccess.getWarehouseName(AppContext.Session, det.warehouseId);
			String desc = AppContext.CatalogService.getDescription(AppContext.Session, det.productId);
			warehouseField.setText(bodega);
			descriptionArea.setText(Util.toDisplayText(desc));
		} catch (Exception e) {
			UtilI.showError(this, e);
			setVisible(false);
			dispose();
			return;
		}
		// A zero unit price leaves the price field empty instead of showing 0.
		if (det.unitPrice.compareTo(BigDecimal.ZERO) != 0)
			priceField.setText(Util.formatPlain(Util.round(det.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
		// The quantity is shown without its sign. For example, a stored -5 appears as 5, and save
		// can negate it again for an adjustment.
		BigDecimal quant = det.quantity.abs();
		if (quant.compareTo(BigDecimal.ZERO) != 0)
			quantityField.setText(Util.formatPlain(Util.quitarCeros(quant, Informe.N_DEC_MIN_VISTOS_CANT)));
		// Se muestra según el modo
		updateControls();
		// In mode 3, an empty quantity is prefilled with 1 and selected. Otherwise focus goes to
		// the price when the price panel is shown, or else to the quantity.
		if (modo == 3) {
			if (quant.compareTo(BigDecimal.ZERO) == 0) {
				quantityField.setText("1");
				quantityField.requestFocus();
				quantityField.selectAll();
			} else if (AppContext.priceMode && pricePanel.isVisible()) {
				priceField.requestFocus();
				priceField.selectAll();
			} else {
				quantityField.requestFocus();
			}
		} else if (modo == 4) {
			quantityField.requestFocus();
		}
		// Se centra la ventana y se muestra
		UtilI.showWindow(this);
	}

	// Actualiza los controles, según el modo de la ventana
	private void updateControls() {
		// Only modes 3 and 4 allow editing. The price is editable only in mode 3, and the
		// warehouse can never be changed on a transfer.
		quantityField.setEditable(modo == 3 || modo == 4);
		priceField.setEditable(modo == 3);
		searchWarehouseButton.setEnabled((modo == 3 || modo == 4)
				&& tipo != DocumentTypes.TIPO_TRASPASO);
		// Mode 2 is view-only, so both Aceptar and Cancelar are disabled.
		acceptButton.setEnabled(modo != 2);
		cancelButton.setEnabled(modo != 2);
		if (modo == 2) {
			inRadio.setEnabled(false);
			outRadio.setEnabled(false);
			transferRadio.setEnabled(false);
		}
		// Whenever Permiso.ok(7022) returns true, the warehouse search is disabled, overriding the
		// mode check above.
		if (Permiso.ok(7022)) {
			searchWarehouseButton.setEnabled(false);
		}
	}

	/**
	 * Inicializa los componentes del formulario.
	 */
	private void initComponents() {
		typeGroup = new javax.swing.ButtonGroup();
		mainPanel = new javax.swing.JPanel();
		quantityField = new javax.swing.JTextField();
		quantityLabel = new javax.swing.JLabel();
		descriptionLabel = new javax.swing.JLabel();
		searchDescriptionButton = new javax.swing.JButton();
		viewDataLabel = new javax.swing.JLabel();
		warehouseLabel = new javax.swing.JLabel();
		warehouseField = new javax.swing.JTextField();
		searchWarehouseButton = new javax.swing.JButton();
		buttonPanel = new javax.swing.JPanel();
		acceptButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		pricePanel = new javax.swing.JPanel();
		priceField = new javax.swing.JTextField();
		priceLabel = new javax.swing.JLabel();
		currencyLabel = new javax.swing.JLabel();
		netLabel = new javax.swing.JLabel();
		typeLabel = new javax.swing.JLabel();
		typePanel = new javax.swing.JPanel();
		inRadio = new javax.swing.JRadioButton();
		outRadio = new javax.swing.JRadioButton();
		transferRadio = new javax.swing.JRadioButton();
		descriptionPanel = new javax.swing.JScrollPane();
		descriptionArea = new javax.swing.JTextArea();
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Detalle del Movimiento");
		getContentPane().setLayout(new AbsoluteLayout());
		mainPanel.setLayout(new AbsoluteLayout());
		quantityField.addActionListener(this);
		mainPanel.add(quantityField, new AbsoluteConstraints(90, 72, 81, -1));
		quantityLabel.setText("Cantidad");
		mainPanel.add(quantityLabel, new AbsoluteConstraints(18, 72, -1, -1));
		descriptionLabel.setText("Descripción");
		mainPanel.add(descriptionLabel, new AbsoluteConstraints(18, 99, -1, -1));
		searchDescriptionButton.setText("...");
		searchDescriptionButton.addActionListener(this);
		mainPanel.add(searchDescriptionButton, new AbsoluteConstraints(90, 261, -1, -1));
		viewDataLabel.setText("Ver datos del producto");
		mainPanel.add(viewDataLabel, new AbsoluteConstraints(144, 261, -1, -1));
		warehouseLabel.setText("Bodega");
		mainPanel.add(warehouseLabel, new AbsoluteConstraints(18, 45, -1, -1));
		// The warehouse name cannot be typed in; it changes only through onBuscarBodega.
		warehouseField.setEditable(false);
		mainPanel.add(warehouseField, new AbsoluteConstraints(90, 45, 126, -1));
		searchWarehouseButton.setText("...");
		searchWarehouseButton.addActionListener(this);
		mainPanel.add(searchWarehouseButton, new AbsoluteConstraints(216, 45, -1, -1));
		buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		acceptButton.setText("Aceptar");
		acceptButton.addActionListener(this);
		buttonPanel.add(acceptButton);
		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		mainPanel.add(buttonPanel, new AbsoluteConstraints(333, 279, 216, 36));
		pricePanel.setLayout(new AbsoluteLayout());
		priceField.addActionListener(this);
		pricePanel.add(priceField, new AbsoluteConstraints(81, 9, 80, -1));
		priceLabel.setText("Precio U.");
		pricePanel.add(priceLabel, new AbsoluteConstraints(9, 9, -1, -1));
		currencyLabel.setText("$");
		pricePanel.add(currencyLabel, new AbsoluteConstraints(72, 9, -1, -1));
		netLabel.setText("(neto)");
		pricePanel.add(netLabel, new AbsoluteConstraints(162, 9, -1, -1));
		mainPanel.add(pricePanel, new AbsoluteConstraints(9, 207, 288, 45));
		typeLabel.setText("Tipo");
		mainPanel.add(typeLabel, new AbsoluteConstraints(18, 18, -1, -1));
		typePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		typeGroup.add(inRadio);
		inRadio.setText("Entrada");
		typePanel.add(inRadio);
		typeGroup.add(outRadio);
		outRadio.setText("Salida");
		typePanel.add(outRadio);
		typeGroup.add(transferRadio);
		transferRadio.setText("Traspaso");
		typePanel.add(transferRadio);
		mainPanel.add(typePanel, new AbsoluteConstraints(81, 9, 243, 36));
		descriptionArea.setColumns(20);
		// The description area is created read-only, and onKeyF1 returns early while it stays that
		// way.
		descriptionArea.setEditable(false);
		descriptionArea.setLineWrap(true);
		descriptionArea.setRows(5);
		// The key listener lets F1 pressed in the description area open the template chooser.
		descriptionArea.addKeyListener(this);
		descriptionPanel.setViewportView(descriptionArea);
		mainPanel.add(descriptionPanel, new AbsoluteConstraints(90, 99, 441, 108));
		getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 558, 324));
		pack();
	}

	/**
	 * Permite manejar los eventos producidos en esta ventana de
	 * diálogo
	 */
	public void actionPerformed(ActionEvent e) {
		// ENTER in the quantity or price field saves just like Aceptar does, so any of the three
		// can close the dialog with a result.
		if (e.getSource() == quantityField)
			onCantidadEnter(e);
		else if (e.getSource() == searchDescriptionButton)
			openDescripcionSelector(e);
		else if (e.getSource() == searchWarehouseButton)
			onBuscarBodega(e);
		else if (e.getSource() == acceptButton)
			onAceptar(e);
		else if (e.getSource() == cancelButton)
			onCancelar(e);
		else if (e.getSource() == priceField)
			onPrecioEnter(e);
	}

	/**
	 * Permite manejar los eventos de teclado producidos en esta
	 * ventana
	 */
	public void keyPressed(KeyEvent e) {
		// Every key press in the description area reaches onKeyF1, which filters out all keys
		// except F1.
		if (e.getSource() == descriptionArea)
			onKeyF1(e);
	}

	/**
	 * Permite manejar los eventos de teclado producidos en esta
	 * ventana
	 */
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Permite manejar los eventos de teclado producidos en esta
	 * ventana
	 */
	public void keyTyped(KeyEvent e) {
	}

	// Se muestran los datos del producto del detalle
	private void openDescripcionSelector(ActionEvent evt) {
		new ProductDetailDialog(this, true, detalle.productId);
	}

	// Al presionar ENTER en la cantidad se procede a grabar el
	// detalle, si este es válido.
	private void onCantidadEnter(ActionEvent evt) {
		save();
	}

	// Evento que ocurre al presionar el botón cancelar
	// Se cierra la ventana sin guardar.
	private void onCancelar(ActionEvent evt) {
		setVisible(false);
		dispose();
	}

	private void onAceptar(ActionEvent evt) {
		save();
	}

	// Evento que ocurre con el botón de buscar bodega
	private void onBuscarBodega(ActionEvent evt) {
		WarehouseSelectDialog selector = new WarehouseSelectDialog(this, true);
		// A null result means the selector was closed without a choice, and the current warehouse
		// is kept.
		if (selector.getResult() == null)
			return;
		Warehouse b = (Warehouse) selector.getResult();
		// Only the copy's warehouse id is changed. The caller sees it only if save later succeeds.
		detalle.warehouseId = b.id;
		warehouseField.setText(b.name);
		quantityField.requestFocus();
	}

	private void onPrecioEnter(ActionEvent evt) {
		save();
	}

	// Manejador de eventos del teclado que ocurre para los
	// campos del editor de texto para el comentario de los
	// conceptos
	private void onKeyF1(KeyEvent evt) {
		// The selected template text is appended to the current description, not put in its place.
		if (!descriptionArea.isEditable())
			return;
		if (evt.getKeyCode() != KeyEvent.VK_F1)
			return;
		CommentChooser selector = new CommentChooser(this, true);
		if (selector.getSelection() == null)
			return;
		DescriptionTemplate c = (DescriptionTemplate) selector.getSelection();
		descriptionArea.setText(descriptionArea.getText() + Util.toDisplayText(c.text));
		descriptionArea.requestFocus();
	}

	// Permite grabar los cambios hechos en el detalle
	private void save() {
		// Se valida el método de ingreso
		UtilI.commitEdits(this);
		// The quantity must pass this check before anything is written. On failure, the dialog
		// stays open and detalle is left unchanged.
		if (!Validador.esBD(quantityField.getText(), 0L, false,
				DocumentTypes.MAX_DECIMALES_CANTIDAD)) {
			UtilI.showMessage(this, "Ingrese la cantidad. Máximo "
					+ DocumentTypes.MAX_DECIMALES_CANTIDAD + " decimales.");
			return;
		}
		// An invalid price is an error only when price mode is on and the movement is an Entrada.
		// In every other case the field is reset to 0, so the conversion below yields zero.
		if (!Validador.esBD(priceField.getText(), 0L, true,
				DocumentTypes.MAX_DECIMALES_PRECIO)) {
			if (AppContext.priceMode && tipo == DocumentTypes.TIPO_ENTRADA) {
				UtilI.showMessage(this, "Ingrese el precio unitario. Máximo "
						+ DocumentTypes.MAX_DECIMALES_PRECIO + " decimales.");
				return;
			}
			priceField.setText("0");
		}
		// The description is checked after Util.formatear has processed it, and an empty result
		// stops the save.
		String desc = Util.formatear(descriptionArea.getText());
		if (desc.length() == 0) {
			UtilI.showMessage(this, "Debe ingresar una descripción");
			return;
		}
		// Ahora se procede a almacenar el nuevo detalle
		detalle.quantity = Util.toBigDecimal(quantityField.getText());
		// When tipo is TIPO_AJUSTE_SALIDA and Salida is selected, the entered positive amount is
		// negated. For example, typing 5 stores -5.
		if (tipo == DocumentTypes.TIPO_AJUSTE_SALIDA && outRadio.isSelected())
			// Es una salida de un ajuste, se niega
			detalle.quantity = detalle.quantity.negate();
		detalle.description = desc;
		// The discount is always reset to zero. The zero unit price is then replaced by the parsed
		// price field, which is 0 when the check above reset it.
		detalle.unitPrice = BigDecimal.ZERO;
		detalle.discount = BigDecimal.ZERO;
		detalle.unitPrice = Util.toBigDecimal(priceField.getText());
		// Se almacena el resultado
		resultado = detalle;
		// Closing right after setting resultado makes a successful save the only way getResultado
		// returns a value.
		setVisible(false);
		dispose();
	}

	// Permite obtener el detalle creado
	public VoucherDetail getResultado() {
		// The result is null when the dialog was cancelled, failed to load, or never passed the
		// save checks.
		if (resultado == null)
			return null;
		else
			return (VoucherDetail) resultado;
	}

	// Variables del formulario
	private javax.swing.JButton searchWarehouseButton, cancelButton;
	private javax.swing.ButtonGroup typeGroup;
	private javax.swing.JButton acceptButton;
	private javax.swing.JButton searchDescriptionButton;
	private javax.swing.JLabel typeLabel, netLabel, descriptionLabel;
	private javax.swing.JPanel mainPanel, typePanel, buttonPanel;
	private javax.swing.JScrollPane descriptionPanel;
	private javax.swing.JLabel warehouseLabel;
	private javax.swing.JLabel quantityLabel;
	private javax.swing.JLabel currencyLabel, priceLabel, viewDataLabel;
	private javax.swing.JPanel pricePanel;
	private javax.swing.JRadioButton inRadio, outRadio, transferRadio;
	private javax.swing.JTextField warehouseField, quantityField;
	private javax.swing.JTextArea descriptionArea;
	private javax.swing.JTextField priceField;
}
