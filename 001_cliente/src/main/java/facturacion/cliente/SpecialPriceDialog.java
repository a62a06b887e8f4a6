/*
 * Lets the user set a special net or gross price for one client and product, starting from the
 * settings returned by AppContext.DataAccess.getSpecialPrice. The document type in those settings
 * decides which price field can be edited, and the other is derived from it using the tax rate,
 * tax mode and scale of the same settings. Pressing Enter in a field or accepting fills the
 * counterpart, then both texts are validated and parsed. The parsed prices are kept only on a
 * successful accept, so callers read them through getNetPrice and getGrossPrice after the dialog
 * closes and get null otherwise.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PriceSettings;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class SpecialPriceDialog 
	extends JDialog implements ActionListener, WindowListener {

	/**
	 * Loaded once in loadPrices and read by every later method for document type, tax mode, tax
	 * rate and scale.
	 */
	private PriceSettings priceSettings;

	/**
	 * Both stay null unless validateAndAccept succeeds; cancelling, closing the window or a load
	 * failure leave them null.
	 */
	private BigDecimal netPrice = null;
	private BigDecimal grossPrice = null;

	/**
	 * Crea una nueva instancia del Dialog SpecialPriceDialog que ayuda a elegir 
	 * un precio especial tipo descuento, para los parámetros dados.
	 * @param parent ventana padre que dispara esta función, necesaria para la 
	 * característica de modal.
	 * @param modal si se muestra modal o no.
	 * @param clientId cliente a quien se le venderá
	 * @param productId lo que se venderá al cliente
	 */
	public SpecialPriceDialog(JDialog parent, boolean modal, 
			int clientId, int productId) {
		super(parent, modal);
		loadPrices(clientId, productId);
	}

	private void loadPrices(int clientId, int productId) {
		// Components are built before fetching so the fields exist when they are filled below.
		buildComponents();
		
		String clientName, productName;
		
		try {
			priceSettings = AppContext.DataAccess.getSpecialPrice(
				AppContext.Session, clientId, productId);
			clientName = AppContext.DataAccess.getClientName(
				AppContext.Session, clientId);			
			productName = AppContext.CatalogService.getProductName(
				AppContext.Session, productId);
		} catch (Exception ex) {
			// If any of the three lookups fails, the dialog is disposed without having been shown
			// and both prices stay null.
			UtilI.showError(this, ex);
			setVisible(false);
			dispose();
			return;
		}
		
		clientField.setText(clientName);
		productField.setText(productName);
		
		// The fields are prefilled only when a stored price is non-zero; with both at zero they
		// stay empty, which lets the compute methods fill the counterpart of whichever one is
		// typed.
		if (priceSettings.price.net.compareTo(BigDecimal.ZERO) != 0 
		|| priceSettings.price.gross.compareTo(BigDecimal.ZERO) != 0) {
			UtilI.setFieldText(netField, Util.formatPlain(Util.round(priceSettings.price.net, Informe.N_DEC_MIN_VISTOS_PREC)));
			UtilI.setFieldText(grossField, Util.formatPlain(Util.round(priceSettings.price.gross, Informe.N_DEC_MIN_VISTOS_PREC)));
		}
		
		// Editability must be set before focus is chosen: the net field gets focus unless it is
		// read-only, which happens for GROSS_PRICED documents.
		updateEditable();

		// ver qué campo se puede usar
		if (netField.isEditable())
			netField.requestFocus();
		else
			grossField.requestFocus();

		UtilI.showWindow(this);
	}
	
	/** Define con true o false si algún campo es modificable, según
	 * {@link PriceSettings#documentType priceSettings.documentType}: habrá un
	 * campo que debe seguir ese documento.
	 */
	private void updateEditable() {
		// GROSS_PRICED makes net read-only and NET_PRICED makes gross read-only; any other
		// document type leaves both editable.
		netField.setEditable(
			priceSettings.documentType != DocumentTypes.GROSS_PRICED);
		grossField.setEditable(
			priceSettings.documentType != DocumentTypes.NET_PRICED);
	}

	// <editor-fold defaultstate="collapsed" 
	//           desc=" Generated Code ">//GEN-BEGIN:initComponents
	private void buildComponents() {
		mainPanel = new JPanel();
		instructionLabel = new JLabel();
		netField = new JTextField();
		buttonPanel = new JPanel();
		acceptButton = new JButton();
		cancelButton = new JButton();
		netDollarLabel = new JLabel();
		grossDollarLabel = new JLabel();
		grossField = new JTextField();
		netLabel = new JLabel();
		grossLabel = new JLabel();
		clientLabel = new JLabel();
		clientField = new JTextField();
		productLabel = new JLabel();
		productField = new JTextField();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Precio Especial");
		addWindowListener(this);

		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		mainPanel.setPreferredSize(new java.awt.Dimension(180, 200));
		mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		instructionLabel.setText("Indique el PRECIO a usar :");
		instructionLabel.setVerticalAlignment(SwingConstants.TOP);
		instructionLabel.setVerticalTextPosition(SwingConstants.TOP);
		mainPanel.add(instructionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 117, -1, -1));

		netField.setHorizontalAlignment(JTextField.RIGHT);
		netField.addActionListener(this);
		mainPanel.add(netField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 72, -1));

		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

		acceptButton.setText("Aceptar");
		acceptButton.addActionListener(this);

		buttonPanel.add(acceptButton);

		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);

		buttonPanel.add(cancelButton);

		mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(72, 252, 225, 27));

		netDollarLabel.setText("$");
		mainPanel.add(netDollarLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 144, -1, -1));

		grossDollarLabel.setText("$");
		mainPanel.add(grossDollarLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 171, -1, -1));

		grossField.setHorizontalAlignment(JTextField.RIGHT);
		grossField.addActionListener(this);
		mainPanel.add(grossField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 171, 72, -1));

		netLabel.setText("(neto)");
		mainPanel.add(netLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 144, -1, -1));

		grossLabel.setText("(c/IVA)");
		mainPanel.add(grossLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 171, -1, -1));

		clientLabel.setText("Para el Cliente:");
		mainPanel.add(clientLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

		clientField.setEditable(false);
		mainPanel.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 261, -1));

		productLabel.setText("respecto al Producto:");
		mainPanel.add(productLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

		productField.setEditable(false);
		mainPanel.add(productField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, 261, -1));

		getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 306, 288));

		pack();
	}//GEN-END:initComponents

	public void actionPerformed(java.awt.event.ActionEvent evt) {
		if (evt.getSource() == netField)
			onNetEntered(evt);
		else if (evt.getSource() == acceptButton)
			accept(evt);
		else if (evt.getSource() == cancelButton)
			cancel(evt);
		else if (evt.getSource() == grossField)
			onGrossEntered(evt);
	}

	public void windowActivated(java.awt.event.WindowEvent evt) {
	}

	public void windowClosed(java.awt.event.WindowEvent evt) {
	}

	public void windowClosing(java.awt.event.WindowEvent evt) {
		if (evt.getSource() == this)
			closeWindow(evt);
	}

	public void windowDeactivated(java.awt.event.WindowEvent evt) {
	}

	public void windowDeiconified(java.awt.event.WindowEvent evt) {
	}

	public void windowIconified(java.awt.event.WindowEvent evt) {
	}

	public void windowOpened(java.awt.event.WindowEvent evt) {
	}

	private void accept(java.awt.event.ActionEvent evt) {
		validateAndAccept();
	}

	private void validateAndAccept() {
		// For the two priced types the read-only side is recomputed from the editable one, because
		// the guards in the compute methods never keep an existing value for that type; other
		// types keep both texts as typed.
		if (priceSettings.documentType == DocumentTypes.NET_PRICED)
			computeGrossFromNet();
		else if (priceSettings.documentType == DocumentTypes.GROSS_PRICED)
			computeNetFromGross();

		// Both texts must pass Validador.esBD, which per the messages allows up to six decimals;
		// the first failure shows a message and leaves the dialog open with the prices unset.
		if (!Validador.esBD(
			netField.getText(), 0L, true, 6)) {
			UtilI.showMessage(this, "Indique un correcto precio neto, máximo "
				+ "6 decimales.");
			return;
		}
			
		if (!Validador.esBD(
			grossField.getText(), 0L, true, 6)) {
			UtilI.showMessage(this, "Indique un correcto precio bruto, máximo "
				+ "6 decimales.");
			return;
		}
		
		netPrice = UtilI.getDecimal(netField);
		grossPrice = UtilI.getDecimal(grossField);
		
		setVisible(false);
		dispose();
	}//GEN-LAST:event_accept

	private void cancel(java.awt.event.ActionEvent evt) {
		setVisible(false);
		dispose();
	}//GEN-LAST:event_cancel

	public BigDecimal getNetPrice() {
		return netPrice;
	}

	public BigDecimal getGrossPrice() {
		return grossPrice;
	}

	private void closeWindow(java.awt.event.WindowEvent evt) {
		//GEN-FIRST:event_closeWindow
		setVisible(false);
		dispose();
	}//GEN-LAST:event_closeWindow

	private void onNetEntered(java.awt.event.ActionEvent evt) {
		// Enter in a read-only field changes nothing; otherwise the counterpart is derived and
		// focus moves to the Aceptar button.
		if (!netField.isEditable())
			return;
		computeGrossFromNet();
		acceptButton.requestFocus();
	}//GEN-LAST:event_onNetEntered

	private void onGrossEntered(java.awt.event.ActionEvent evt) {
		if (!grossField.isEditable())
			return;
		computeNetFromGross();
		acceptButton.requestFocus();
	}//GEN-LAST:event_onGrossEntered

	private void computeNetFromGross() {
		// An existing net value is kept unless the document is GROSS_PRICED, where net always
		// follows gross; for other types only an empty net field is filled.
		if (netField.getText().length() != 0 
		&& priceSettings.documentType != DocumentTypes.GROSS_PRICED)
			// había un valor que no debe reemplazarse
			return;
			
		// Invalid gross text leaves net untouched without a message; validateAndAccept checks the
		// fields again on accept.
		if (!Validador.esBD(grossField.getText(), 
			0L, false, DocumentTypes.PRICE_DECIMALS))
			return;
		
		// taxMode 1 copies the text unchanged. Otherwise, for example, gross 119 with taxRate 19
		// and scale 2 gives 11900 / 119 = 100.00, divided half-up at the scale and rounded again
		// to it for display.
		if (priceSettings.taxMode == 1) 
			// opera con neto directamente
			netField.setText(grossField.getText());
		else {
			// neto = bruto * 100 / (100 + % IVA)
			BigDecimal dec = Util.toBigDecimal(grossField.getText())
				.multiply(new BigDecimal(100))
				.divide(priceSettings.taxRate.add(new BigDecimal("100")),
					priceSettings.scale, BigDecimal.ROUND_HALF_UP);
			netField.setText(Util.formatPlain(Util.round(dec, priceSettings.scale)));
		}
	}

	private void computeGrossFromNet() {
		// An existing gross value is kept only when the document is not NET_PRICED and gross is
		// editable; for NET_PRICED gross always follows net.
		if (grossField.getText().length() != 0 
		&& priceSettings.documentType != DocumentTypes.NET_PRICED
		&& grossField.isEditable())
			// había un valor que no debe reemplazarse
			return;
		
		// Invalid net text leaves gross untouched.
		if (!Validador.esBD(netField.getText(), 
			0L, false, DocumentTypes.PRICE_DECIMALS))
			return;
		
		// taxMode 1 copies the text unchanged. Otherwise, for example, net 100 with taxRate 19 and
		// scale 2 gives 100 × 119 / 100 = 119.00, rounded half-up at the scale.
		if (priceSettings.taxMode == 1)
			// opera con neto directamente
			grossField.setText(netField.getText());
		else {
			// bruto = neto * (100 + % IVA) / 100
			BigDecimal dec = Util.toBigDecimal(netField.getText())
				.multiply(priceSettings.taxRate.add(new BigDecimal("100")))
				.divide(new BigDecimal(100),
					priceSettings.scale, BigDecimal.ROUND_HALF_UP);
			grossField.setText(Util.formatPlain(Util.round(dec, priceSettings.scale)));
		}
	}

	// <editor-fold defaultstate="collapsed" 
	// desc=" Variables Declaration ">//GEN-BEGIN:variables
	private javax.swing.JButton acceptButton;
	private javax.swing.JButton cancelButton;
	private javax.swing.JLabel netDollarLabel;
	private javax.swing.JLabel instructionLabel;
	private javax.swing.JLabel clientLabel;
	private javax.swing.JLabel grossDollarLabel;
	private javax.swing.JLabel netLabel;
	private javax.swing.JLabel grossLabel;
	private javax.swing.JLabel productLabel;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JTextField clientField;
	private javax.swing.JTextField grossField;
	private javax.swing.JTextField netField;
	private javax.swing.JTextField productField;
	// </editor-fold>//GEN-END:variables

}
