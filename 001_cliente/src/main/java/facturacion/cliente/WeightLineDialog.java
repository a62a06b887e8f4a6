/*
 * Swing dialog that edits a DocumentLine's quantity, weight in kilos and description, working on a
 * copy of the given line. The constructor builds the widgets, fills them from the caller's line,
 * sets editability and focus by mode, and passes the window to UtilI.showWindow. Accept and Enter
 * in the quantity or weight field run confirm, which validates the fields, writes them into the
 * copy and stores the copy as the result. Cancel or closing the window leaves the result null. F1
 * in the description opens a template chooser, and the two "..." buttons load the product's
 * extended description or open its details.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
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
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class WeightLineDialog extends JDialog implements ActionListener, KeyListener {
	/**
	 * Only this copy is written by confirm; the caller's object is never changed here, and only
	 * getResult carries the edits back.
	 */
	private DocumentLine line;
	/**
	 * Stays null unless confirm passes every check.
	 */
	private Object result = null;
	private int mode;

	public WeightLineDialog(final JDialog parent, final boolean modal,
			final DocumentLine line, final int mode) {
		super(parent, modal);
		this.buildUi();
		// Se trabaja sobre una copia de la línea.
		this.line = line.copy();
		this.mode = mode;
		// The fields are filled from the caller's line, and a zero quantity or weight leaves its
		// field empty.
		this.descriptionArea.setText(Util.toDisplayText(line.description));

		if (line.quantity.compareTo(new BigDecimal("0")) != 0) {
			this.quantityField.setText(Util.formatPlain(Util.round(line.quantity, Informe.N_DEC_MIN_VISTOS_CANT)));
		}
		if (line.weight.compareTo(new BigDecimal("0")) != 0) {
			this.weightField.setText(Util.formatPlain(Util.round(line.weight, Informe.N_DEC_MIN_VISTOS_CANT)));
		}

		// Mode 2 makes every field read-only and also disables Accept and Cancel.
		this.quantityField.setEditable(mode != 2);
		this.weightField.setEditable(mode != 2);
		this.descriptionArea.setEditable(mode != 2);
		this.acceptButton.setEnabled(mode != 2);
		this.cancelButton.setEnabled(mode != 2);
		// The default-description button also requires a product id other than 0, because its
		// catalog lookup uses that id.
		this.defaultDescButton.setEnabled(mode != 2 && this.line.productId != 0);
		// In mode 3 a new line (quantity zero) gets "1" prefilled and selected, and an existing
		// line puts focus on the weight field. Mode 4 focuses the description.
		if (mode == 3) {
			if (line.quantity.compareTo(new BigDecimal("0")) == 0) {
				this.quantityField.setText("1");
				this.quantityField.requestFocus();
				this.quantityField.selectAll();
			} else {
				this.weightField.requestFocus();
			}
		} else if (mode == 4) {
			this.descriptionArea.requestFocus();
		}

		UtilI.showWindow(this);
	}

	/**
	 * Uses the same absolute layout as the other dialog, but Accept and Cancel sit in a FlowLayout
	 * panel. Alignment 2 is FlowLayout.RIGHT, with a horizontal gap of 5 and a vertical gap of 1.
	 */
	private void buildUi() {
		this.optionGroup = new ButtonGroup();
		this.secondaryGroup = new ButtonGroup();
		this.mainPanel = new JPanel();
		this.descriptionScroll = new JScrollPane();
		this.descriptionArea = new JTextArea();
		this.descriptionLabel = new JLabel();
		this.productDataButton = new JButton();
		this.viewProductLabel = new JLabel();
		this.useDefaultLabel = new JLabel();
		this.defaultDescButton = new JButton();
		this.buttonPanel = new JPanel();
		this.acceptButton = new JButton();
		this.cancelButton = new JButton();
		this.weightPanel = new JPanel();
		this.quantityLabel = new JLabel();
		this.quantityField = new JTextField();
		this.weightLabel = new JLabel();
		this.weightField = new JTextField();
		// 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window leaves result null.
		this.setDefaultCloseOperation(2);
		this.setTitle("Detalle del Producto en el Documento");
		this.getContentPane().setLayout(new AbsoluteLayout());
		this.mainPanel.setLayout(new AbsoluteLayout());
		this.descriptionArea.setFont(new Font("Monospaced", 0, 12));
		this.descriptionArea.setLineWrap(true);
		this.descriptionArea.addKeyListener(this);
		this.descriptionScroll.setViewportView(this.descriptionArea);
		this.mainPanel.add(
				this.descriptionScroll,
				new AbsoluteConstraints(116, 36, 446, 144));
		this.descriptionLabel.setText("Descripción");
		this.mainPanel.add(
				this.descriptionLabel,
				new AbsoluteConstraints(117, 18, -1, -1));
		this.productDataButton.setText("...");
		this.productDataButton.addActionListener(this);
		this.mainPanel.add(
				this.productDataButton,
				new AbsoluteConstraints(117, 234, -1, -1));
		this.viewProductLabel.setText("Ver datos del producto");
		this.mainPanel.add(
				this.viewProductLabel,
				new AbsoluteConstraints(171, 234, -1, -1));
		this.useDefaultLabel.setText("Usar descripción por defecto del producto");
		this.mainPanel.add(
				this.useDefaultLabel,
				new AbsoluteConstraints(171, 207, -1, -1));
		this.defaultDescButton.setText("...");
		this.defaultDescButton.addActionListener(this);
		this.mainPanel.add(
				this.defaultDescButton,
				new AbsoluteConstraints(117, 207, -1, -1));
		this.buttonPanel.setLayout(new FlowLayout(2, 5, 1));
		this.acceptButton.setText("Aceptar");
		this.acceptButton.addActionListener(this);
		this.buttonPanel.add(this.acceptButton);
		this.cancelButton.setText("Cancelar");
		this.cancelButton.addActionListener(this);
		this.buttonPanel.add(this.cancelButton);
		this.mainPanel.add(
				this.buttonPanel,
				new AbsoluteConstraints(351, 279, 216, 27));
		this.weightPanel.setLayout(new AbsoluteLayout());
		this.quantityLabel.setText("Cantidad");
		this.weightPanel.add(
				this.quantityLabel,
				new AbsoluteConstraints(9, 9, -1, -1));
		this.quantityField.setHorizontalAlignment(4);
		this.quantityField.addActionListener(this);
		this.weightPanel.add(
				this.quantityField,
				new AbsoluteConstraints(9, 27, 81, -1));
		this.weightLabel.setText("Kilos");
		this.weightPanel.add(
				this.weightLabel,
				new AbsoluteConstraints(9, 54, -1, -1));
		this.weightField.setHorizontalAlignment(4);
		this.weightField.addActionListener(this);
		this.weightPanel.add(
				this.weightField,
				new AbsoluteConstraints(9, 72, 81, -1));
		this.mainPanel.add(
				this.weightPanel,
				new AbsoluteConstraints(9, 9, 99, 126));
		this.getContentPane().add(
				this.mainPanel,
				new AbsoluteConstraints(0, 0, 585, 315));
		this.pack();
	}

	/**
	 * Accept and Enter in either number field all end in confirm.
	 */
	@Override
	public void actionPerformed(final ActionEvent ev) {
		if (ev.getSource() == this.productDataButton) {
			this.showProductData(ev);
			return;
		}
		if (ev.getSource() == this.defaultDescButton) {
			this.loadDefaultDescription(ev);
			return;
		}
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
		if (ev.getSource() == this.weightField) {
			this.onWeightAction(ev);
		}
	}

	/**
	 * Works only while the description is editable: F1 opens CommentChooser and appends the chosen
	 * template text. A null selection changes nothing.
	 */
	@Override
	public void keyPressed(final KeyEvent ev) {
		if (ev.getSource() != this.descriptionArea) {
			return;
		}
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

	@Override
	public void keyReleased(final KeyEvent evt) {
	}

	@Override
	public void keyTyped(final KeyEvent evt) {
	}

	/**
	 * Loads the catalog's extended description and replaces the current text with it. On exception
	 * the error is shown and the text is kept.
	 */
	private void loadDefaultDescription(final ActionEvent ev) {
		String temp;
		try {
			temp = AppContext.CatalogService.loadExtendedDescription(AppContext.Session,
					this.line.productId);
		} catch (final Exception e) {
			UtilI.showError(this, e);
			return;
		}

		this.descriptionArea.setText(Util.toDisplayText(temp));
	}

	private void showProductData(final ActionEvent ev) {
		new ProductDetailDialog(this, true, this.line.productId);
	}

	private void onQuantityAction(final ActionEvent ev) {
		this.confirm();
	}

	/**
	 * Closes without setting result.
	 */
	private void onCancel(final ActionEvent ev) {
		this.setVisible(false);
		this.dispose();
	}

	private void onAccept(final ActionEvent ev) {
		this.confirm();
	}

	private void onWeightAction(final ActionEvent ev) {
		this.confirm();
	}

	/**
	 * The Accept button's enabled state serves as the read-only test, so in mode 2 Enter in a
	 * field does nothing.
	 */
	private void confirm() {
		if (!this.acceptButton.isEnabled()) {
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

		// Weight is optional: it starts at zero, and an empty field keeps it at zero. Non-empty
		// text must pass the same check as quantity, so blank kilos saves 0 and "12.5" saves 12.5
		// when it is within the decimal limit.
		this.line.weight = BigDecimal.ZERO;
		if (this.weightField.getText().length() != 0) {
			if (!Validador.esBD(this.weightField.getText(), 0L,
					false, DocumentTypes.QUANTITY_DECIMALS)) {
				UtilI.showWarning(
						this,
						"Ingrese los kilos. Máximo "
								+ DocumentTypes.QUANTITY_DECIMALS + " decimales.");
				return;
			}
			// Weight is read through UtilI.getDecimal, while the quantity below is parsed with
			// Util.toBigDecimal and stored without rounding.
			this.line.weight = UtilI.getDecimal(this.weightField);
		}

		// The description is normalized by Util.formatear and must be non-empty afterwards.
		final String comment = Util.formatear(this.descriptionArea.getText());
		if (comment.length() == 0) {
			UtilI.showWarning(this, "Debe ingresar una descripción");
			return;
		}

		// Validacion OK, copiar valores.
		this.line.quantity = Util.toBigDecimal(this.quantityField.getText());
		this.line.description = comment;

		// The copy becomes the result; no price, total or status field is set here.
		this.result = this.line;
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * Returns the edited copy after a successful confirm, and null in every other case.
	 */
	public Object getResult() {
		return this.result;
	}

	/**
	 * The widget fields are declared after the methods, and buildUi creates each of them.
	 */
	private ButtonGroup optionGroup;
	private ButtonGroup secondaryGroup;
	private JButton acceptButton;
	private JButton cancelButton;
	private JTextField quantityField;
	private JTextField weightField;
	private JLabel quantityLabel;
	private JLabel weightLabel;
	private JPanel mainPanel;
	private JButton defaultDescButton;
	private JButton productDataButton;
	private JTextArea descriptionArea;
	private JScrollPane descriptionScroll;
	private JLabel descriptionLabel;
	private JLabel useDefaultLabel;
	private JLabel viewProductLabel;
	private JPanel buttonPanel;
	private JPanel weightPanel;
}
