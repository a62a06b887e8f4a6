/*
 * A dialog that edits one product's price, for the list chosen by listIndex, as a net amount and a
 * gross amount with tax, and lets the user pick whether margin, price or delta should govern. The
 * constructor loads the product price, fills both fields and decides which one is editable from
 * the product's price mode. Pressing Enter in an editable field recomputes the other field from
 * the tax rates. Aceptar recomputes the dependent field, validates both, stores the two results
 * and the chosen mode, and disposes the dialog. Callers then read getNetPrice, getGrossPrice and
 * getSelectedMode; null prices mean the user never accepted.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PriceList;
import facturacion.ent.Product2;
import facturacion.ent.Tax;
import reutil.Validador;
import reutil.Util;
import reutil.UtilI;

public class PriceChangeDialog extends javax.swing.JDialog implements ActionListener, WindowListener {
  /**
   * Loaded once in the constructor and read by every later method; it stays null if loading fails.
   */
  private Product2 item;
  /**
   * Both results stay null until confirm succeeds, which is how callers tell that the user did not
   * accept.
   */
  private BigDecimal netPriceResult = null;
  private BigDecimal grossPriceResult = null;
  /**
   * Stays -1 when the keep option is selected or the dialog was not accepted; otherwise it holds a
   * PriceList mode constant.
   */
  private int selectedMode = -1;

  /**
   * In simplified mode modePanel is hidden, which leaves keepRadio selected, so selectedMode comes
   * out as -1. If loading fails, the dialog is disposed and the constructor returns before
   * showWindow, so it never appears. deltaRadio is enabled only when createAllowed is true.
   */
  public PriceChangeDialog (javax.swing.JDialog parent, boolean modal, int productId, boolean createAllowed, int listIndex){
    super(parent, modal);
    initComponents();
    modePanel.setVisible(!AppContext.simplifiedMode);
    try{
      this.item = AppContext.DataAccess.loadProductPrice(AppContext.Session, productId, listIndex);
    }
    catch(Exception ex){
      UtilI.showError(this, ex);
      this.setVisible(false);
      this.dispose();
      return;
    }
    // Both stored prices are rounded with reutil.Informe.N_DEC_MIN_VISTOS_PREC before they are
    // formatted into the fields.
    UtilI.setFieldText(this.netField, Util.formatPlain(Util.round(item.netPrice, reutil.Informe.N_DEC_MIN_VISTOS_PREC)));
    UtilI.setFieldText(this.grossField, Util.formatPlain(Util.round(item.grossPrice, reutil.Informe.N_DEC_MIN_VISTOS_PREC)));
    this.updateFieldsEditable();
    this.deltaRadio.setEnabled(createAllowed);
    UtilI.showWindow(this);
  }

  /**
   * A gross-mode product locks the net field, and a net-mode product locks the gross field.
   * PRICE_MODE_BOTH leaves both fields editable and shows the warning that the other price is
   * recalculated only on Enter. Any other mode value leaves both fields editable without the
   * warning.
   */
  private void updateFieldsEditable(){
    this.netField.setEditable(this.item.priceMode != DocumentTypes.PRICE_MODE_GROSS);
    this.grossField.setEditable(this.item.priceMode != DocumentTypes.PRICE_MODE_NET);
    this.warningLabel.setVisible(this.item.priceMode == DocumentTypes.PRICE_MODE_BOTH);
  }
  // <editor-fold defaultstate="collapsed" desc=" Generated Code "> 
  private void initComponents() {//GEN-BEGIN:initComponents

    modeGroup = new javax.swing.ButtonGroup();
    mainPanel = new javax.swing.JPanel();
    priceLabel = new javax.swing.JLabel();
    netField = new javax.swing.JTextField();
    buttonPanel = new javax.swing.JPanel();
    acceptButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();
    netDollarLabel = new javax.swing.JLabel();
    grossDollarLabel = new javax.swing.JLabel();
    grossField = new javax.swing.JTextField();
    netSuffixLabel = new javax.swing.JLabel();
    grossSuffixLabel = new javax.swing.JLabel();
    modePanel = new javax.swing.JPanel();
    keepRadio = new javax.swing.JRadioButton();
    priceRadio = new javax.swing.JRadioButton();
    marginRadio = new javax.swing.JRadioButton();
    modeHintLabel = new javax.swing.JLabel();
    deltaRadio = new javax.swing.JRadioButton();
    warningLabel = new javax.swing.JLabel();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Modificación de PRECIO");
    addWindowListener(this);
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    mainPanel.setPreferredSize(new java.awt.Dimension(180, 200));
    mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    priceLabel.setText("Indique el PRECIO a usar :");
    priceLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
    priceLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
    mainPanel.add(priceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

    netField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    netField.addActionListener(this);

    mainPanel.add(netField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 45, 72, -1));

    buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 2));

    acceptButton.setText("Aceptar");
    acceptButton.addActionListener(this);

    buttonPanel.add(acceptButton);

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);

    buttonPanel.add(cancelButton);

    mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 297, 225, 36));

    netDollarLabel.setText("$");
    mainPanel.add(netDollarLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 45, -1, -1));

    grossDollarLabel.setText("$");
    mainPanel.add(grossDollarLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 72, -1, -1));

    grossField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    grossField.addActionListener(this);

    mainPanel.add(grossField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 72, 72, -1));

    netSuffixLabel.setText("(neto)");
    mainPanel.add(netSuffixLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 45, -1, -1));

    grossSuffixLabel.setText("(c/IVA)");
    mainPanel.add(grossSuffixLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 72, -1, -1));

    modePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    modeGroup.add(keepRadio);
    // The default choice, which confirm maps to -1.
    keepRadio.setSelected(true);
    keepRadio.setText("Que siga igual como está.");
    modePanel.add(keepRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 117, -1, -1));

    modeGroup.add(priceRadio);
    priceRadio.setText("El PRECIO");
    modePanel.add(priceRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 63, -1, -1));

    modeGroup.add(marginRadio);
    marginRadio.setText("El MARGEN");
    modePanel.add(marginRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 36, -1, -1));

    modeHintLabel.setText("Indique QUÉ MANDARÁ (margen o precio)");
    modePanel.add(modeHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, -1, -1));

    modeGroup.add(deltaRadio);
    deltaRadio.setText("El DELTA");
    modePanel.add(deltaRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 90, -1, -1));

    mainPanel.add(modePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, 288, 162));

    warningLabel.setForeground(new java.awt.Color(255, 0, 0));
    warningLabel.setText("SÓLO si aprieta ENTER en precio, se recalculará el otro.");
    mainPanel.add(warningLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 99, -1, -1));

    getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 324, 333));

    pack();
  }//GEN-END:initComponents

  /**
   * Enter in netField or grossField arrives here, just like the button clicks.
   */
  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == netField)
      this.onNetFieldAction(evt);
    else if (evt.getSource() == acceptButton)
      this.onAccept(evt);
    else if (evt.getSource() == cancelButton)
      this.onCancel(evt);
    else if (evt.getSource() == grossField)
      this.onGrossFieldAction(evt);
  }

  public void windowActivated(WindowEvent evt) {
  }

  public void windowClosed(WindowEvent evt) {
  }

  public void windowClosing(WindowEvent evt) {
    if (evt.getSource() == this)
      this.onWindowClosing(evt);
  }

  public void windowDeactivated(WindowEvent evt) {
  }

  public void windowDeiconified(WindowEvent evt) {
  }

  public void windowIconified(WindowEvent evt) {
  }

  public void windowOpened(WindowEvent evt) {
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton acceptButton;
  private javax.swing.JButton cancelButton;
  private javax.swing.ButtonGroup modeGroup;
  private javax.swing.JLabel netDollarLabel;
  private javax.swing.JLabel priceLabel;
  private javax.swing.JLabel modeHintLabel;
  private javax.swing.JLabel grossDollarLabel;
  private javax.swing.JLabel netSuffixLabel;
  private javax.swing.JLabel grossSuffixLabel;
  private javax.swing.JPanel buttonPanel;
  private javax.swing.JLabel warningLabel;
  private javax.swing.JPanel mainPanel;
  private javax.swing.JPanel modePanel;
  private javax.swing.JRadioButton deltaRadio;
  private javax.swing.JRadioButton keepRadio;
  private javax.swing.JRadioButton marginRadio;
  private javax.swing.JRadioButton priceRadio;
  private javax.swing.JTextField grossField;
  private javax.swing.JTextField netField;
  // End of variables declaration//GEN-END:variables

  // </editor-fold>
  private void onAccept(ActionEvent evt) {
    this.confirm();
  }

  /**
   * In net or gross mode the locked field is first recomputed from the editable one, so the stored
   * pair stays consistent even if the user never pressed Enter. In PRICE_MODE_BOTH both values are
   * taken exactly as typed.
   */
  private void confirm() {
    if (this.item.priceMode == DocumentTypes.PRICE_MODE_NET)
      this.recalcGrossFromNet();
    else if (this.item.priceMode == DocumentTypes.PRICE_MODE_GROSS)
      this.recalcNetFromGross();
    // Validation runs after the recalculation, so an invalid editable value leaves the other field
    // unchanged and is reported here. According to the messages, at most 6 decimals are accepted.
    if (!Validador.esBD(this.netField.getText(), 0L, true, 6)){
      UtilI.showError(this, "Indique un correcto precio neto, máximo 6 decimales.");
      return;
    }
    if (!Validador.esBD(this.grossField.getText(), 0L, true, 6)){
      UtilI.showError(this, "Indique un correcto precio bruto, máximo 6 decimales.");
      return;
    }
    this.netPriceResult = UtilI.getDecimal(this.netField);
    this.grossPriceResult = UtilI.getDecimal(this.grossField);
    // Maps the selected radio button to a PriceList constant; the keep option falls through to -1.
    if(this.marginRadio.isSelected())
      this.selectedMode = PriceList.MODE_MARGIN;
    else if (this.priceRadio.isSelected())
      this.selectedMode = PriceList.MODE_PRICE;
    else if (this.deltaRadio.isSelected())
      this.selectedMode = PriceList.MODE_DELTA;
    else
      this.selectedMode = -1;
    // The dialog closes only after both prices and the mode are stored, so the getters are
    // complete once it is gone.
    this.setVisible(false);
    this.dispose();
  }

  private void onCancel(ActionEvent evt) {
    this.setVisible(false);
    this.dispose();
  }

  public BigDecimal getNetPrice() {
    return this.netPriceResult;
  }

  public BigDecimal getGrossPrice() {
    return this.grossPriceResult;
  }

  public int getSelectedMode(){
    return this.selectedMode;
  }

  private void onWindowClosing(WindowEvent evt) {
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Ignores Enter in a locked field. Otherwise it recomputes gross and moves focus to Aceptar.
   */
  private void onNetFieldAction(ActionEvent evt) {
    if (!this.netField.isEditable())
      return;
    this.recalcGrossFromNet();
    this.acceptButton.requestFocus();
  }

  private void onGrossFieldAction(ActionEvent evt) {
    if (!this.grossField.isEditable())
      return;
    this.recalcNetFromGross();
    this.acceptButton.requestFocus();
  }

  /**
   * Computes net = gross × 100 / (100 + taxRate, plus the first additional tax rate when
   * AppContext.useExtraTaxes is on), divided at item.scale decimals with rounding mode 4,
   * ROUND_HALF_UP. For example, gross 121 with rate 21 gives 12100 / 121 = 100; adding a rate of 3
   * gives 12100 / 124 = 97.58 at scale 2. Invalid text returns silently and leaves netField
   * untouched.
   */
  private void recalcNetFromGross() {
    if (!Validador.esBD(this.grossField.getText(), 0L, false, DocumentTypes.MAX_DECIMALS))
      return;
    // For a tax-exempt product (taxExempt == 1) the text is copied unchanged, so net equals gross.
    if (this.item.taxExempt == 1) {
      this.netField.setText(this.grossField.getText());
      return;
    }
    // Multiplying by 100 first lets the percentage sum act as the divisor directly.
    BigDecimal gross = Util.toBigDecimal(this.grossField.getText()).
                       multiply(new BigDecimal(100));
    BigDecimal gap = this.item.taxRate.add(new BigDecimal(100));
    // Only the first additional tax is added, and only when extra taxes are enabled.
    if (AppContext.useExtraTaxes && this.item.taxData.additionalTaxes.size()>0)
      gap = gap.add(((Tax)this.item.taxData.additionalTaxes.get(0)).rate);
    BigDecimal net = gross.divide(gap,this.item.scale, 4);
    this.netField.setText(Util.formatPlain(Util.round(net, 0)));
  }

  /**
   * The inverse of recalcNetFromGross: gross = net × (100 + taxRate, plus the first additional
   * rate when enabled) / 100, at item.scale decimals with half-up rounding. For example, net 100
   * with rate 21 gives 12100 / 100 = 121.00 at scale 2.
   */
  private void recalcGrossFromNet() {
    if (!Validador.esBD(this.netField.getText(), 0L, false,
                           DocumentTypes.MAX_DECIMALS))
      return;
    if (this.item.taxExempt == 1) {
      this.grossField.setText(this.netField.getText());
      return;
    }
    BigDecimal net = Util.toBigDecimal(this.netField.getText());
    BigDecimal gap = this.item.taxRate.add(new BigDecimal(100));
    if (AppContext.useExtraTaxes && this.item.taxData.additionalTaxes.size()>0)
      gap = gap.add(((Tax)this.item.taxData.additionalTaxes.get(0)).rate);
    // Multiplying before dividing leaves a single rounding step, at the final division.
    BigDecimal gross = net.multiply(gap).
                       divide(new BigDecimal(100), this.item.scale, 4);
    this.grossField.setText(Util.formatPlain(Util.round(gross, 0)));
  }
}
