/*
 * Edits one product's entry in one price list, either as a percentage delta over the base list's
 * price or as explicit net and gross sale prices. The constructor loads the list, its rounding
 * table when either rounding flag is set, the decimal scale, the price mode and the product's
 * line. It then fills the read-only base fields and the editable delta and price fields. Pressing
 * Enter in the delta or a price field recalculates the others: the delta drives both prices
 * through updatePricesFromDelta, while a price drives the other price and the delta through the
 * net/gross conversions and updateDeltaFromPrice. Guardar validates, recalculates once more and
 * persists either the delta factor or the two prices, closing only when the save succeeds.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.ItemLine;
import facturacion.ent.PriceList;
import facturacion.ent.Product2;
import facturacion.ent.Tax;
import reutil.Validador;
import reutil.Informe;
import reutil.CException;
import reutil.Util;
import reutil.UtilI;

public class PriceDeltaDialog extends JDialog
							   implements ActionListener, ItemListener, WindowListener {

	public PriceDeltaDialog(JDialog parent, boolean modal,
			Product2 p,
			int idPriceList) {
		super(parent, modal);
		initComponents();
		product = p;
		codeField.setText(p.code);
		descriptionField.setText(p.description);
		ItemLine mainPl = null;
		ItemLine pl;
		// Any failure here, including a list that no longer exists, shows the error and disposes
		// the dialog before it is ever shown.
		try {
			priceList = AppContext.DataAccess.getPriceList(AppContext.Session, idPriceList, false);
			if (priceList == null) {
				throw new CException("YA NO EXISTE la lista de precios seleccionada.");
			}
			// The rounding table is fetched only when net or gross rounding is on; otherwise
			// priceListItems stays empty.
			if (priceList.roundNet == 1
				|| priceList.roundGross == 1) {
				priceListItems = AppContext.CatalogService.obtenerRedondeos(AppContext.Session);
			}
			decimals = AppContext.CatalogService.getDecimals(AppContext.Session);
			priceMode = AppContext.CatalogService.getPriceMode(AppContext.Session);
			pl = AppContext.DataAccess.getItemLine(AppContext.Session, idPriceList, p.id);
			// Without a base list, the two base fields stay empty.
			if (priceList.baseListId > 0) {
				// prices of the base list this one derives from
				mainPl = AppContext.DataAccess.getItemLine(AppContext.Session, priceList.baseListId, p.id);
				// Only basePriceField feeds the calculations; grossBaseField is display only,
				// because buildPriceVector recomputes the base gross from the base net.
				basePriceField.setText(Util.formatPlain(Util.round(mainPl.netPrice, 0)));
				grossBaseField.setText(Util.getCifraConPuntos(Util.round(mainPl.grossPrice, 0)));
			}
		} catch (Exception ex) {
			UtilI.showError(this,ex);
			dispose();
			return;
		}
		priceListField.setText(priceList.name);

		// Only the field matching the price mode stays editable; the other one is derived from it.
		if (priceMode == DocumentTypes.PRICE_MODE_NET) {
			grossSaleField.setEditable(false);
			grossSaleField.setFocusable(false);
		} else if (priceMode == DocumentTypes.PRICE_MODE_GROSS) {
			netSaleField.setEditable(false);
			netSaleField.setFocusable(false);
		}

		// the stored factor is shown as a percentage
		UtilI.setDecimal(deltaField,
			Util.quitarCeros(pl.factor.subtract(BigDecimal.ONE).multiply(new BigDecimal(100))));

		UtilI.setDecimal(netSaleField, Util.round(pl.netPrice,
																	 Informe.N_DEC_MIN_VISTOS_PREC));
		UtilI.setDecimal(grossSaleField, Util.round(pl.grossPrice,
																	   Informe.N_DEC_MIN_VISTOS_PREC));
		// Any stored mode other than delta opens with the price option selected, so the dialog
		// starts with one option chosen.
		if (pl.mode == PriceList.MODE_DELTA) {
			deltaButton.setSelected(true);
		} else {
			priceButton.setSelected(true);
		}
		refresh();
		UtilI.showWindow(this);
	}

	private void refresh() {

	}

	private void initComponents() {
		buttonGroup= new ButtonGroup();
		contentPanel= new JPanel();
		instructionLabel= new JLabel();
		deltaButton= new JRadioButton();
		priceButton= new JRadioButton();
		buttonPanel= new JPanel();
		saveButton= new JButton();
		cancelButton= new JButton();
		descriptionField= new JTextField();
		basePriceLabel= new JLabel();
		basePriceField= new JTextField();
		netSaleField= new JTextField();
		grossSaleField= new JTextField();
		grossBaseLabel= new JLabel();
		netSaleLabel= new JLabel();
		grossSaleLabel= new JLabel();
		netBaseLabel= new JLabel();
		saleLabel= new JLabel();
		codeLabel= new JLabel();
		priceListLabel= new JLabel();
		priceListField= new JTextField();
		descriptionLabel= new JLabel();
		codeField= new JTextField();
		deltaLabel= new JLabel();
		deltaField= new JTextField();
		percentHintLabel= new JLabel();
		grossBaseField= new JTextField();

		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		this.setTitle("Modificación de Delta y Precio");
		this.addWindowListener(this);

		getContentPane().setLayout(new AbsoluteLayout());

		contentPanel.setPreferredSize(new java.awt.Dimension(180, 200));
		contentPanel.setLayout(new AbsoluteLayout());

		instructionLabel.setText("Indique QUÉ MANDARÁ (delta o precio)");
		contentPanel.add(instructionLabel, new AbsoluteConstraints(18, 279, -1, -1));

		buttonGroup.add(deltaButton);
		deltaButton.setText("El DELTA");
		deltaButton.addItemListener(this);
		contentPanel.add(deltaButton, new AbsoluteConstraints(90, 306, -1, -1));

		buttonGroup.add(priceButton);
		priceButton.setText("El PRECIO");
		priceButton.addItemListener(this);
		contentPanel.add(priceButton, new AbsoluteConstraints(90, 333, -1, -1));

		buttonPanel.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT, 10, 5));

		saveButton.setText("Guardar");
		saveButton.addActionListener(this);
		buttonPanel.add(saveButton);

		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);

		contentPanel.add(buttonPanel, new AbsoluteConstraints(207, 378, 225, 36));

		descriptionField.setEditable(false);
		contentPanel.add(descriptionField, new AbsoluteConstraints(90, 81, 324, -1));

		basePriceLabel.setText("Precio base");
		contentPanel.add(basePriceLabel, new AbsoluteConstraints(18, 135, -1, -1));

		basePriceField.setEditable(false);
		basePriceField.setHorizontalAlignment(SwingConstants.RIGHT);
		basePriceField.addActionListener(this);
		contentPanel.add(basePriceField, new AbsoluteConstraints(90, 135, 72, -1));

		netSaleField.setHorizontalAlignment(SwingConstants.RIGHT);
		netSaleField.addActionListener(this);
		contentPanel.add(netSaleField, new AbsoluteConstraints(90, 216, 72, -1));

		grossSaleField.setHorizontalAlignment(SwingConstants.RIGHT);
		grossSaleField.addActionListener(this);
		contentPanel.add(grossSaleField, new AbsoluteConstraints(90, 243, 72, -1));

		grossBaseLabel.setText("(bruto)");
		contentPanel.add(grossBaseLabel, new AbsoluteConstraints(162, 162, -1, -1));

		netSaleLabel.setText("(neto)");
		contentPanel.add(netSaleLabel, new AbsoluteConstraints(162, 216, -1, -1));

		grossSaleLabel.setText("(bruto)");
		contentPanel.add(grossSaleLabel, new AbsoluteConstraints(162, 243, -1, -1));

		netBaseLabel.setText("(neto)");
		contentPanel.add(netBaseLabel, new AbsoluteConstraints(162, 135, -1, -1));

		saleLabel.setText("$ Venta");
		contentPanel.add(saleLabel, new AbsoluteConstraints(18, 216, -1, -1));

		codeLabel.setText("Código");
		contentPanel.add(codeLabel, new AbsoluteConstraints(18, 54, -1, -1));

		priceListLabel.setText("Lista Precios");
		contentPanel.add(priceListLabel, new AbsoluteConstraints(18, 27, -1, -1));

		priceListField.setEditable(false);
		contentPanel.add(priceListField, new AbsoluteConstraints(90, 27, 144, -1));

		descriptionLabel.setText("Descripción");
		contentPanel.add(descriptionLabel, new AbsoluteConstraints(18, 81, -1, -1));

		codeField.setEditable(false);
		contentPanel.add(codeField, new AbsoluteConstraints(90, 54, 144, -1));

		deltaLabel.setText("Delta");
		contentPanel.add(deltaLabel, new AbsoluteConstraints(18, 189, -1, -1));

		deltaField.setHorizontalAlignment(SwingConstants.RIGHT);
		deltaField.addActionListener(this);
		contentPanel.add(deltaField, new AbsoluteConstraints(90, 189, 72, -1));

		percentHintLabel.setText("(en %, negativo si es descuento)");
		contentPanel.add(percentHintLabel, new AbsoluteConstraints(162, 189, -1, -1));

		grossBaseField.setEditable(false);
		grossBaseField.setHorizontalAlignment(SwingConstants.RIGHT);
		contentPanel.add(grossBaseField, new AbsoluteConstraints(90, 162, 72, -1));

		getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 432, 414));

		pack();
	}

	/**
	 * Enter in an action-wired field routes to that field's handler; codeField, descriptionField
	 * and priceListField have no listener.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() ==  saveButton) {
			onSave(e);
		} else if (e.getSource() ==  cancelButton) {
			onCancel(e);
		}else if (e.getSource() ==  basePriceField) {
			onBasePriceEntered(e);
		}  else if (e.getSource() ==  netSaleField) {
			onNetPriceEntered(e);
		}  else if (e.getSource() ==  grossSaleField) {
			onGrossPriceEntered(e);
		} else if (e.getSource() ==  deltaField) {
			onDeltaEntered(e);
		}

	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == deltaButton) {
			onDeltaSelected(e);
		} else if (e.getSource() ==  priceButton) {
			onPriceSelected (e);
		}
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	/**
	 * Disposes the dialog as cancel does; nothing is saved.
	 */
	public void windowClosing(WindowEvent e) {
		if (e.getSource() ==  this) {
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

	private JButton saveButton;

	private JButton cancelButton;

	private javax.swing.ButtonGroup buttonGroup;

	private JLabel netSaleLabel;

	private JLabel codeLabel;

	private JLabel priceListLabel;

	private JLabel descriptionLabel;

	private JLabel instructionLabel;

	private JLabel basePriceLabel;

	private JLabel grossBaseLabel;

	private JLabel grossSaleLabel;

	private JLabel netBaseLabel;

	private JLabel saleLabel;

	private JPanel buttonPanel;

	private JLabel percentHintLabel;

	private JLabel deltaLabel;

	private JPanel contentPanel;

	private JRadioButton deltaButton;

	private JRadioButton priceButton;

	private JTextField codeField;

	private JTextField deltaField;

	private JTextField descriptionField;

	private JTextField priceListField;

	private JTextField grossBaseField;

	private JTextField basePriceField;

	private JTextField grossSaleField;

	private JTextField netSaleField;

	private Product2 product = null;

	private PriceList priceList = null;

	/**
	 * Rounding table passed to PriceList.priceFromMargin; it is empty unless the list rounds net
	 * or gross prices.
	 */
	private Vector priceListItems = new Vector();

	/**
	 * Scale for the net/gross division and for the margin functions; the constructor replaces it
	 * with the value from the catalog service.
	 */
	private int decimals = 6;

	/**
	 * Decides whether the user types net or gross prices; the other price field becomes read-only
	 * and is derived.
	 */
	private int priceMode = DocumentTypes.PRICE_MODE_NET;

	private void onSave(ActionEvent e) {
		save();
	}

	private void save() {
		UtilI.commitEdits(this);
		// Only the inputs of the chosen option are validated. The delta is saved with at most 4
		// decimals, while recalculation accepts 6.
		if (deltaButton.isSelected()) {
			if (!Validador.esBD(deltaField.getText(),-100L,true, 4)) {
				UtilI.showError(this,"Indique un correcto delta, máximo 4 decimales.");
				return;
			}
		} else {
			// In NET mode only the net price is checked, in GROSS mode only the gross price, and
			// in any other mode both.
			if (priceMode != DocumentTypes.PRICE_MODE_GROSS
				&& !Validador.esBD(netSaleField.getText(),0L,false, 6)) {
				UtilI.showError(this,"Indique un correcto Precio Neto, máximo 6 decimales.");
				netSaleField.requestFocus();
				return;
			}
			if (priceMode != DocumentTypes.PRICE_MODE_NET
				&& !Validador.esBD(grossSaleField.getText(),0L,false, 6)) {
				UtilI.showError(this,"Indique un correcto Precio Bruto, máximo 6 decimales.");
				grossSaleField.requestFocus();
				return;
			}

		}
		// Brings the derived fields in line with the typed one before the values are read back.
		recalculate();
		// The factor d below undoes the percentage shown by the constructor: a delta of 15 becomes
		// 15 / 100 = 0.150000, plus 1 = 1.150000, and -100 becomes 0.
		BigDecimal delta = null;
		BigDecimal netSale = null;
		BigDecimal grossSale = null;

		// percentage entered by the user turned into a multiplying factor
		BigDecimal d = Util.toBigDecimal(deltaField.getText()).divide(new BigDecimal(100), 6, RoundingMode.HALF_UP).add(
			BigDecimal.ONE);
		BigDecimal n = Util.toBigDecimal(netSaleField.getText());
		BigDecimal g = Util.toBigDecimal(grossSaleField.getText());
		// Stays -1 only if neither button is selected, in which case the else branch below still
		// saves prices.
		int mode = -1;

		if (deltaButton.isSelected()) {
			mode = PriceList.MODE_DELTA;
		} else if (priceButton.isSelected()) {
			mode = PriceList.MODE_PRICE;
		}

		// Delta mode stores only the factor; price mode stores both the net and gross prices,
		// whether typed or derived.
		try {
			if (mode == PriceList.MODE_DELTA) {
				AppContext.DataAccess.saveDelta(AppContext.Session,
												Util.vector(product.id),
												priceList.id,
												d,
												mode);
			} else {
				AppContext.DataAccess.savePrices(AppContext.Session,
												Util.vector(product.id),
												priceList.id, n, g,
												mode);
			}
		} catch (Exception ex) {
			// On failure the dialog stays open with the user's input intact.
			UtilI.showError(this,ex);
			return;
		}
		setVisible(false);
		dispose();

	}

	private void onCancel(ActionEvent e) {
		setVisible(false);
		dispose();
	}

	private void closeDialog(WindowEvent e) {
		setVisible(false);
		dispose();
	}

	private void onDeltaSelected(ItemEvent e) {
		if (deltaButton.isSelected()) {
			deltaField.requestFocus();
		}
	}

	private void onPriceSelected(ItemEvent e) {
		if (priceButton.isSelected()) {
			// Focus goes to whichever price field is editable under the price mode.
			if (priceMode != DocumentTypes.PRICE_MODE_GROSS) {
				netSaleField.requestFocus();
			} else {
				grossSaleField.requestFocus();
			}
		}
	}

	/**
	 * Applies the same base-price rule as applyDelta, then recalculates.
	 */
	private void onBasePriceEntered(ActionEvent e) {
		UtilI.commitEdits(this);
		if (!Validador.esBD(basePriceField.getText(), new BigDecimal("0.1"), true, 6)) {
			UtilI.showWarning(this,"Indique Precio base mayor o igual a 0.1. Máximo 6 decimales.");
			return;
		}
		recalculate();
	}

	private void onNetPriceEntered(ActionEvent e) {

		if (!Validador.esBD(netSaleField.getText(),0L,false, 6)) {
			UtilI.showError(this,"Indique un correcto precio neto, máximo 6 decimales.");
			return;
		}
		// Order matters: gross is derived first, then the delta from the net price, then
		// recalculate settles the fields according to the selected option.
		updateGrossFromNet();
		updateDeltaFromPrice();
		recalculate();
	}

	private void onGrossPriceEntered(ActionEvent e) {

		if (!Validador.esBD(grossSaleField.getText(),0L,false, 6)) {
			UtilI.showError(this,"Indique un correcto precio bruto, máximo 6 decimales.");
			return;
		}
		// Mirrors the net handler: net is derived first, then the delta, then everything is
		// recalculated.
		updateNetFromGross();
		updateDeltaFromPrice();
		recalculate();
	}

	private void onDeltaEntered(ActionEvent e) {
		applyDelta();

	}

	/**
	 * The base price must be at least 0.1, and here the delta must be at least -100 with up to 6
	 * decimals.
	 */
	private void applyDelta() {
		UtilI.commitEdits(this);
		if (!Validador.esBD(basePriceField.getText(), new BigDecimal("0.1"), true, 6)) {
			UtilI.showWarning(this,"Indique precio base mayor o igual a 0.1. Máximo 6 decimales.");
			basePriceField.requestFocus();
			return;
		}
		if (!Validador.esBD(deltaField.getText(),-100L,true, 6)) {
			UtilI.showError(this,"Indique un correcto margen, máximo 6 decimales.");
			return;
		}
		updatePricesFromDelta();
	}

	/**
	 * Returns [base net, base gross], or null when the base price fails the check. Only tax kind 0
	 * adds IVA to get the gross base; otherwise gross equals net. The division uses scale 6 and
	 * rounding mode 4 (BigDecimal.ROUND_HALF_UP). Example with ivaRate 19: 1000 × 119 / 100 =
	 * 1190.000000, stripped to 1190.
	 */
	private Vector buildPriceVector () {
		if (!Validador.esBD(basePriceField.getText(), new BigDecimal("0.1"), true, 6)) {
			return null;
		}
		BigDecimal old = Util.toBigDecimal(basePriceField.getText());
		BigDecimal g = old;
		if (product.taxInfo.kind == 0) {
			g = Util.quitarCeros(old.multiply(new BigDecimal(100).add(DocumentTypes.ivaRate)).divide(
				new BigDecimal(100), 6, 4));
		}
		return Util.toVector(new Object[] {old, g});
	}

	/**
	 * With delta selected, the prices follow the delta. Otherwise the read-only price is derived
	 * from the editable one and the delta from the net price; in a mode other than NET or GROSS,
	 * only the delta is updated. Each branch returns early, leaving the fields as they were, when
	 * the text it checks fails validation.
	 */
	private void recalculate() {
		UtilI.commitEdits(this);
		if (deltaButton.isSelected()) {
			if (!Validador.esBD(deltaField.getText(),-100L,true, 6)) {
				return;
			}
			updatePricesFromDelta();
		} else {
			if (priceMode == DocumentTypes.PRICE_MODE_GROSS) {
				if (!Validador.esBD(netSaleField.getText(),0L,false, 6)) {
					return;
				}
				updateNetFromGross();
			} else if (priceMode == DocumentTypes.PRICE_MODE_NET) {
				if (!Validador.esBD(grossSaleField.getText(),0L,false, 6)) {
					return;
				}
				updateGrossFromNet();
			}
			updateDeltaFromPrice();
		}
	}

	/**
	 * Needs a net price of at least 0.1. The delta shown is PriceList.marginFromPrice of the net
	 * price against the base net price, with the fixed "M" and zero arguments used throughout this
	 * dialog, at the decimals scale.
	 */
	private void updateDeltaFromPrice() {
		if (!Validador.esBD(netSaleField.getText(), new BigDecimal("0.1"), true, 6)) {
			return;
		}
		BigDecimal old = Util.toBigDecimal(basePriceField.getText());
		BigDecimal delta = PriceList.marginFromPrice(Util.toBigDecimal(netSaleField.getText()),
			old,
																						 "M",
																						 BigDecimal.ZERO,
																						 BigDecimal.ZERO,
																						 decimals);
		UtilI.setDecimal(deltaField, delta);
	}

	/**
	 * Applies the same delta separately to base net and base gross, so the new gross is not
	 * derived from the new net here. Each price goes through the rounding table only when its own
	 * list flag, roundNet or roundGross, is 1.
	 */
	private void updatePricesFromDelta () {
		Vector v = buildPriceVector();
		if (v == null) {
			return;
		}
		BigDecimal old = (BigDecimal) v.get(0);
		BigDecimal g = (BigDecimal) v.get(1);
		BigDecimal delta = UtilI.getDecimal(deltaField);
		BigDecimal zero = BigDecimal.ZERO;
		BigDecimal n = PriceList.priceFromMargin(old, delta, "M", BigDecimal.ZERO, zero, decimals, priceListItems,
																	priceList.roundNet == 1);
		BigDecimal gNew = PriceList.priceFromMargin(g, delta, "M", BigDecimal.ZERO, zero, decimals, priceListItems,
																 priceList.roundGross == 1);
		n = Util.quitarCeros(n);
		gNew = Util.quitarCeros(gNew);
		UtilI.setDecimal(netSaleField, n);
		UtilI.setDecimal(grossSaleField, gNew);
	}

	private void updateNetFromGross() {
		// Net is overwritten only when the field is empty or the mode is GROSS, so a typed net
		// price survives in the other modes.
		if (netSaleField.getText().length() != 0 && priceMode != DocumentTypes.PRICE_MODE_GROSS) {
			return;
		}
		if (!Validador.esBD(grossSaleField.getText(),0L,false, DocumentTypes.PRICE_DECIMALS)) {
			return;
		}
		// for this tax kind net and gross are the same
		if (product.taxInfo.kind == 1) {
			netSaleField.setText(grossSaleField.getText());
			return;
		}
		// The divisor is 100 + ivaRate, plus the first extra tax's rate when extra taxes are on.
		// Example with ivaRate 19: 1190 × 100 / 119 = 1000.000000 at 6 decimals; with an extra
		// rate of 10, 119000 / 129 = 922.480620 with HALF_UP.
		BigDecimal m = Util.toBigDecimal(grossSaleField.getText()).multiply(new BigDecimal(100));
		BigDecimal d = DocumentTypes.ivaRate.add(new BigDecimal(100));
		if (AppContext.useExtraTaxes
			&& product.taxInfo.taxes.size() > 0) {
			d = d.add(((Tax) product.taxInfo.taxes.get(0)).rate);
		}
		// The quotient is passed through Util.round with 0 before being formatted into the field.
		netSaleField.setText(Util.formatPlain(Util.round(m.divide(d, decimals, 4), 0)));
	}

	private void updateGrossFromNet() {
		// Gross is left alone when it already has text, the mode is not NET and the field is
		// editable; in NET mode it is always recomputed.
		if (grossSaleField.getText().length() != 0 && priceMode != DocumentTypes.PRICE_MODE_NET && grossSaleField.isEditable()) {
			return;
		}
		if (!Validador.esBD(netSaleField.getText(),0L,false, DocumentTypes.PRICE_DECIMALS)) {
			return;
		}
		// for this tax kind net and gross are the same
		if (product.taxInfo.kind == 1) {
			grossSaleField.setText(netSaleField.getText());
			return;
		}
		BigDecimal m = Util.toBigDecimal(netSaleField.getText());
		BigDecimal d = DocumentTypes.ivaRate.add(new BigDecimal(100));
		if (AppContext.useExtraTaxes
			&& product.taxInfo.taxes.size() > 0) {
			d = d.add(((Tax) product.taxInfo.taxes.get(0)).rate);
		}
		// Gross is net × (100 + ivaRate, plus the first extra rate when it applies) / 100; for
		// example 1000 × 119 / 100 = 1190.000000 with ivaRate 19, then Util.round with 0.
		m = m.multiply(d);
		grossSaleField.setText(Util.formatPlain(Util.round(m.divide(new BigDecimal(100), decimals, 4), 0)));
	}
}
