/*
 * Swing dialog that edits one DocumentLine's quantity, real quantity, description and unit price.
 * The constructor builds the widgets, shows the line's values, and sets visibility, editability
 * and focus from the mode and the showPrice flag before passing the window to UtilI.showWindow.
 * Accept and Enter in any of the three text fields go through actionPerformed to confirm, which
 * checks the fields in order and only when all pass writes the values back into the same
 * DocumentLine object it received and stores it as the result. Cancel or closing the window leaves
 * the result null, so getResult tells callers whether the edit was accepted.
 */
package facturacion.cliente;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DescriptionTemplate;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.ProductionOrder;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Modes 2, 3 and 4 are handled differently: 2 disables editing and the buttons, 3 edits quantity
 * and price with real quantity hidden, and 4 edits the description and, for some document types,
 * the real quantity.
 */
public class LineItemDialog2 extends JDialog implements ActionListener, KeyListener {
	/**
	 * Edited in place: confirm writes straight into this object, and getResult returns the same
	 * reference.
	 */
	private DocumentLine line;
	/**
	 * Only its type field is read, to decide whether real quantity is editable and whether confirm
	 * must validate it.
	 */
	private ProductionOrder docType;
	/**
	 * Stays null until confirm passes every check, so a null result after the dialog closes means
	 * it was cancelled or closed.
	 */
	private Object result = null;
	private int mode;
	/**
	 * Controls whether pricePanel is shown and, in mode 3, whether focus ends on the price field
	 * or on Accept.
	 */
	private boolean showPrice;
	private JButton cancelButton;
	private ButtonGroup optionGroup;
	private ButtonGroup secondaryGroup;
	private JButton acceptButton;
	private JButton defaultDescButton;
	private JButton productDataButton;
	private JLabel descriptionLabel;
	private JPanel mainPanel;
	private JScrollPane descriptionScroll;
	private JLabel quantityLabel;
	private JLabel realQuantityLabel;
	private JLabel currencyLabel;
	private JLabel unitPriceLabel;
	private JLabel useDefaultLabel;
	private JLabel viewProductLabel;
	private JPanel pricePanel;
	private JTextField quantityField;
	private JTextField realQuantityField;
	private JTextArea descriptionArea;
	private JTextField unitPriceField;

	/**
	 * All work happens in populate, so by the time the constructor returns the dialog is built,
	 * filled and handed to UtilI.showWindow.
	 */
	public LineItemDialog2(final JDialog parent, final boolean modal,
			final DocumentLine line, final ProductionOrder docType,
			final int mode, final boolean showPrice) {
		super(parent, modal);
		this.populate(line, docType, mode, showPrice);
	}

	/**
	 * buildUi must run first because every later step touches the widgets it creates, and
	 * this.mode must be stored before applyModeState reads it.
	 */
	private void populate(final DocumentLine line, final ProductionOrder docType,
			final int mode, final boolean showPrice) {
		this.buildUi();
		this.line = line;
		this.docType = docType;
		this.mode = mode;
		this.showPrice = showPrice;
		normalizeVisibility(mode, docType, showPrice);

		// A zero price is shown as a literal "0" instead of being formatted; for example, 12.5 is
		// rounded to the displayed-price decimals and formatted.
		if (line.unitPrice.compareTo(BigDecimal.ZERO) != 0) {
			this.unitPriceField.setText(Util.formatPlain(Util.round(line.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
		} else {
			this.unitPriceField.setText("0");
		}
		this.descriptionArea.setText(Util.toDisplayText(line.description));
		// A zero quantity leaves the field empty, and in mode 3 restoreQuantityFocus then fills it
		// with "1". Real quantity, below, is filled even when zero.
		if (line.quantity.compareTo(new BigDecimal("0")) != 0) {
			this.quantityField.setText(Util.formatPlain(Util.round(line.quantity, Informe.N_DEC_MIN_VISTOS_CANT)));
		}
		this.realQuantityField.setText(Util.formatPlain(Util.round(line.realQuantity, Informe.N_DEC_MIN_VISTOS_CANT)));
		this.applyModeState();
		// In mode 3 the price field, or the Accept button when prices are hidden, is asked for
		// focus after restoreQuantityFocus, unless the line is new and its quantity was prefilled.
		if (mode == 3) {
			this.restoreQuantityFocus();
			if (line.quantity.compareTo(BigDecimal.ZERO) == 0) {
				// Keep the focus on the prefilled, selected quantity.
			} else if (showPrice) {
				this.unitPriceField.requestFocus();
			} else {
				this.acceptButton.requestFocus();
			}
		} else if (mode == 4) {
			this.descriptionArea.requestFocus();
		}

		UtilI.showWindow(this);
	}

	/**
	 * Real quantity is hidden in mode 3, where confirm copies the quantity into it. It is editable
	 * only in mode 4, and only for document types other than TYPE_WITHOUT_REAL_QUANTITY. Hiding
	 * pricePanel hides the price label, field and currency sign together.
	 */
	private void normalizeVisibility(final int mode, final ProductionOrder docType, final boolean showPrice) {
		this.realQuantityLabel.setVisible(mode != 3);
		this.realQuantityField.setVisible(mode != 3);
		this.realQuantityField.setEditable(mode == 4 && docType.type != ProductionOrder.TYPE_WITHOUT_REAL_QUANTITY);
		this.pricePanel.setVisible(showPrice);
	}

	/**
	 * Quantity and price are editable only in mode 3. Mode 2 also locks the description and
	 * disables Accept, Cancel and the default-description button. The product-data button is not
	 * disabled in any mode.
	 */
	private void applyModeState() {
		this.quantityField.setEditable(this.mode == 3);
		this.descriptionArea.setEditable(this.mode != 2);
		this.unitPriceField.setEditable(this.mode == 3);
		this.acceptButton.setEnabled(this.mode != 2);
		this.cancelButton.setEnabled(this.mode != 2);
		this.defaultDescButton.setEnabled(this.mode != 2);
	}

	/**
	 * For a new line (quantity zero) it prefills "1" and selects it so that typing replaces it.
	 * Otherwise focus goes to the price when its label is visible and a description exists, and to
	 * the description when not.
	 */
	private void restoreQuantityFocus() {
		final BigDecimal quantity = this.line.quantity;
		if (quantity.compareTo(new BigDecimal("0")) == 0) {
			this.quantityField.setText("1");
			this.quantityField.requestFocus();
			this.quantityField.selectAll();
			return;
		}

		final boolean hasVisiblePrice = this.unitPriceLabel.isVisible();
		final boolean hasDescription = this.descriptionArea.getText().length() != 0;
		if (hasVisiblePrice && hasDescription) {
			this.unitPriceField.requestFocus();
			this.unitPriceField.selectAll();
		} else {
			this.descriptionArea.requestFocus();
		}
	}

	/**
	 * Places each widget at fixed coordinates with AbsoluteLayout, where a width or height of -1
	 * means the preferred size. The dialog listens for actions on every button and text field, and
	 * for keys only on the description area.
	 */
	private void buildUi() {
		this.optionGroup = new ButtonGroup();
		this.secondaryGroup = new ButtonGroup();
		this.mainPanel = new JPanel();
		this.acceptButton = new JButton();
		this.cancelButton = new JButton();
		this.quantityField = new JTextField();
		this.quantityLabel = new JLabel();
		this.descriptionScroll = new JScrollPane();
		this.descriptionArea = new JTextArea();
		this.descriptionLabel = new JLabel();
		this.productDataButton = new JButton();
		this.viewProductLabel = new JLabel();
		this.useDefaultLabel = new JLabel();
		this.defaultDescButton = new JButton();
		this.pricePanel = new JPanel();
		this.currencyLabel = new JLabel();
		this.unitPriceLabel = new JLabel();
		this.unitPriceField = new JTextField();
		this.realQuantityLabel = new JLabel();
		this.realQuantityField = new JTextField();
		this.getContentPane().setLayout(new AbsoluteLayout());
		// 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window disposes it without
		// touching result.
		this.setDefaultCloseOperation(2);
		this.setTitle("Detalle del Producto en el Documento");
		this.mainPanel.setLayout(new AbsoluteLayout());
		this.acceptButton.setText("Aceptar");
		this.acceptButton.addActionListener(this);
		this.mainPanel.add(
				this.acceptButton,
				new AbsoluteConstraints(522, 288, -1, -1));
		this.cancelButton.setText("Cancelar");
		this.cancelButton.addActionListener(this);
		this.mainPanel.add(
				this.cancelButton,
				new AbsoluteConstraints(603, 288, -1, -1));
		// 4 is SwingConstants.RIGHT, which right-aligns the number.
		this.quantityField.setHorizontalAlignment(4);
		this.quantityField.addActionListener(this);
		this.mainPanel.add(
				this.quantityField,
				new AbsoluteConstraints(18, 36, 90, -1));
		this.quantityLabel.setText("Cantidad");
		this.mainPanel.add(
				this.quantityLabel,
				new AbsoluteConstraints(18, 18, -1, -1));
		// Style 0 is Font.PLAIN.
		this.descriptionArea.setFont(new Font("Monospaced", 0, 12));
		this.descriptionArea.setLineWrap(true);
		this.descriptionArea.addKeyListener(this);
		this.descriptionScroll.setViewportView(this.descriptionArea);
		this.mainPanel.add(
				this.descriptionScroll,
				new AbsoluteConstraints(126, 36, 441, 144));
		this.descriptionLabel.setText("Descripción");
		this.mainPanel.add(
				this.descriptionLabel,
				new AbsoluteConstraints(126, 18, -1, -1));
		this.productDataButton.setText("...");
		this.productDataButton.addActionListener(this);
		this.mainPanel.add(
				this.productDataButton,
				new AbsoluteConstraints(126, 261, -1, -1));
		this.viewProductLabel.setText("Ver datos del producto");
		this.mainPanel.add(
				this.viewProductLabel,
				new AbsoluteConstraints(180, 261, -1, -1));
		this.useDefaultLabel.setText("Usar descripción por defecto del producto");
		this.mainPanel.add(
				this.useDefaultLabel,
				new AbsoluteConstraints(180, 234, -1, -1));
		this.defaultDescButton.setText("...");
		this.defaultDescButton.addActionListener(this);
		this.mainPanel.add(
				this.defaultDescButton,
				new AbsoluteConstraints(126, 234, -1, -1));
		this.pricePanel.setLayout(new AbsoluteLayout());
		this.currencyLabel.setText("$");
		this.pricePanel.add(
				this.currencyLabel,
				new AbsoluteConstraints(9, 27, -1, -1));
		this.unitPriceLabel.setText("Precio U.");
		this.pricePanel.add(
				this.unitPriceLabel,
				new AbsoluteConstraints(18, 9, -1, -1));
		this.unitPriceField.setHorizontalAlignment(4);
		this.unitPriceField.addActionListener(this);
		this.pricePanel.add(
				this.unitPriceField,
				new AbsoluteConstraints(18, 27, 80, -1));
		this.mainPanel.add(
				this.pricePanel,
				new AbsoluteConstraints(576, 9, 108, 63));
		this.realQuantityLabel.setText("Cantidad Real");
		this.mainPanel.add(
				this.realQuantityLabel,
				new AbsoluteConstraints(18, 63, -1, -1));
		this.realQuantityField.setHorizontalAlignment(4);
		this.realQuantityField.addActionListener(this);
		this.mainPanel.add(
				this.realQuantityField,
				new AbsoluteConstraints(18, 81, 90, -1));
		this.getContentPane().add(
				this.mainPanel,
				new AbsoluteConstraints(0, 0, 693, 324));
		// pack sizes the dialog from the preferred size the absolute layout reports.
		this.pack();
	}

	/**
	 * Dispatches on the event source. The three text fields each end in confirm, so Enter in any
	 * of them acts like Accept, except in mode 2, where confirm returns at once.
	 */
	@Override
	public void actionPerformed(final ActionEvent ev) {
		if (ev.getSource() == this.acceptButton) {
			this.onAccept(ev);
			return;
		}
		if (ev.getSource() == this.cancelButton) {
			this.onCancel(ev);
			return;
		}
		if (ev.getSource() == this.quantityField) {
			this.onQuantityAction(ev);
			return;
		}
		if (ev.getSource() == this.productDataButton) {
			this.showProductData(ev);
			return;
		}
		if (ev.getSource() == this.defaultDescButton) {
			this.loadDefaultDescription(ev);
			return;
		}
		if (ev.getSource() == this.unitPriceField) {
			this.onUnitPriceAction(ev);
			return;
		}
		if (ev.getSource() == this.realQuantityField) {
			this.confirmFromRealQuantity(ev);
		}
	}

	/**
	 * Only the description area has this dialog as its key listener; the source check keeps other
	 * sources out of the F1 handling.
	 */
	@Override
	public void keyPressed(final KeyEvent ev) {
		if (ev.getSource() == this.descriptionArea) {
			this.onDescriptionKey(ev);
		}
	}

	@Override
	public void keyReleased(final KeyEvent evt) {
	}

	@Override
	public void keyTyped(final KeyEvent evt) {
	}

	private void confirmFromRealQuantity(final ActionEvent ev) {
		this.confirm();
	}

	/**
	 * F1 (key code 112) in an editable description opens CommentChooser and appends the chosen
	 * template text to the end of the current description. A null selection from the chooser
	 * leaves the text unchanged.
	 */
	private void onDescriptionKey(final KeyEvent ev) {
		if (!this.descriptionArea.isEditable()) {
			return;
		}
		if (ev.getKeyCode() != 112/* F1 */) {
			return;
		}

		final CommentChooser ck = new CommentChooser(this, true);
		if (ck.getSelection() == null) {
			return;
		}
		final DescriptionTemplate comment = (DescriptionTemplate) ck.getSelection();
		this.descriptionArea.setText(this.descriptionArea.getText()
				+ Util.toDisplayText(comment.text));
		this.descriptionArea.requestFocus();
	}

	/**
	 * Replaces the description with the catalog's default for this product rather than appending
	 * to it. On any exception the error is shown and the current text is kept.
	 */
	private void loadDefaultDescription(final ActionEvent ev) {
		final String defaultDescription;
		try {
			defaultDescription = AppContext.CatalogService.getDefaultDescription(
					AppContext.Session, this.line.productId);
		} catch (final Exception e) {
			UtilI.showError(this, e);
			return;
		}

		this.descriptionArea.setText(Util.toDisplayText(defaultDescription));
	}

	/**
	 * Nothing is read back from the product-detail dialog, so the line is not changed here.
	 */
	private void showProductData(final ActionEvent ev) {
		new ProductDetailDialog(this, true, this.line.productId);
	}

	private void onQuantityAction(final ActionEvent ev) {
		this.confirm();
	}

	private void onUnitPriceAction(final ActionEvent ev) {
		this.confirm();
	}

	/**
	 * Closes without setting result, so getResult stays null.
	 */
	private void onCancel(final ActionEvent ev) {
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * In mode 2 Accept only closes and leaves result null; other modes validate and save through
	 * confirm.
	 */
	private void onAccept(final ActionEvent ev) {
		if (this.mode == 2) {
			this.setVisible(false);
			this.dispose();
			return;
		}

		this.confirm();
	}

	/**
	 * The checks run in the order quantity, real quantity, unit price, description. The first
	 * failure shows a warning and returns, leaving the line and the open dialog unchanged.
	 */
	private void confirm() {
		// Mode 2 is view-only: Enter in a field must not write into the line.
		if (this.mode == 2) {
			return;
		}
		UtilI.commitEdits(this);
		if (!Validador.esBD(this.quantityField.getText(), 0L, false,
				DocumentTypes.QUANTITY_DECIMALS)) {
			UtilI.showWarning(
					this,
					"Ingrese la cantidad. Máximo " + DocumentTypes.QUANTITY_DECIMALS
							+ " decimales.");
			return;
		}

		// In mode 3 the hidden real-quantity field is overwritten with the typed quantity, so
		// typing "3" saves both quantity and realQuantity as 3. Other modes validate real quantity
		// unless the document type has none.
		if (this.mode == 3) {
			this.realQuantityField.setText(this.quantityField.getText());
		} else if (this.docType.type != ProductionOrder.TYPE_WITHOUT_REAL_QUANTITY
				&& !Validador.esBD(this.realQuantityField.getText(),
						0L, false, DocumentTypes.QUANTITY_DECIMALS)) {
			UtilI.showWarning(
					this,
					"Ingrese la cantidad real. Máximo "
							+ DocumentTypes.QUANTITY_DECIMALS + " decimales.");
			return;
		}
		// The price check passes true where both quantity checks pass false.
		if (!Validador.esBD(this.unitPriceField.getText(), 0L,
				true, DocumentTypes.PRICE_DECIMALS)) {
			UtilI.showWarning(
					this,
					"Ingrese el precio unitario. Máximo "
							+ DocumentTypes.PRICE_DECIMALS + " decimales.");
			return;
		}

		// The description is normalized by Util.formatear and must still be non-empty afterwards,
		// so text that formatear reduces to empty is rejected.
		final String comment = Util.formatear(this.descriptionArea.getText());
		if (comment.length() == 0) {
			UtilI.showWarning(this, "Debe ingresar una descripción");
			return;
		}

		// Validacion OK, copiar valores.
		this.line.quantity = Util.round(Util.toBigDecimal(this.quantityField.getText()), DocumentTypes.QUANTITY_DECIMALS);
		// The stored values are rounded to the DocumentTypes decimals, not to the display decimals
		// that populate used to fill the fields.
		this.line.realQuantity = Util.round(Util.toBigDecimal(this.realQuantityField.getText()), DocumentTypes.QUANTITY_DECIMALS);
		this.line.description = comment;
		this.line.unitPrice = BigDecimal.ZERO;
		// total is reset to zero here; it is not recomputed from quantity and price.
		this.line.total = BigDecimal.ZERO;
		this.line.unitPrice = Util.round(Util.toBigDecimal(this.unitPriceField.getText()), DocumentTypes.PRICE_DECIMALS);

		// status is set to 0 on every accepted edit.
		this.line.status = 0;
		// The same line object that was passed in becomes the result.
		this.result = this.line;
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * Returns the edited line after a successful confirm, and null in every other case.
	 */
	public Object getResult() {
		return this.result;
	}

}
