/*
 * Shows a four-tab dialog of defaults for sale invoices and credit/debit notes, read with
 * AppContext.DataAccess.getInvoiceSettings and written with saveInvoiceSettings for the current
 * session. The state field drives it: loadPreferences fills every control and switches to viewing
 * (2), Modificar switches to editing (4), Guardar converts the controls and returns to viewing,
 * and Cancelar reloads. Radio groups map to DocumentTypes codes or to 0/1/2 in both directions,
 * checkboxes map to 1 or 0, and the copies combo maps index to count by adding one.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Valores;
import reutil.UtilI;

/**
 * <p>Titulo: facturacion.cliente.InvoiceOptionsDialog </p>
 * <p>Descripcion: Opciones sobre Facturas de Venta y Notas de Crédito/Débito</p>
 */

public class InvoiceOptionsDialog extends JDialog implements ActionListener {

  // 2: viewing saved values, 4: editing
  private int state = 1;

  /**
   * Unlike CustomerOptionsDialog, the window is shown even if loadPreferences fails; then state
   * stays 1 and updateState has not run.
   */
  public InvoiceOptionsDialog(JFrame owner, boolean model) {
    super(owner, model);
    initComponents();
    // This checkbox is hidden here, yet it is still loaded, enabled by updateState and saved like
    // the other boxes.
    quantityProductModeCheckBox.setVisible(false);
    // When AppContext.noElectronicExportNotes is set, the electronic export radios of both note
    // types are hidden; they stay in their button groups, and loadPreferences still selects them
    // for any unmatched stored note type.
    if (AppContext.noElectronicExportNotes) {
      creditExportElecRadio.setVisible(false);
      debitExportElecRadio.setVisible(false);
    }
    loadPreferences();
    UtilI.showWindow(this);
  }

  /**
   * Reads all settings in one call and applies them in two phases: checkboxes, combo and dispatch
   * radios inside the try, then the three document-type radio groups after it.
   */
  private void loadPreferences() {
    // These locals are assigned inside the try; the return in the catch is what lets Java's
    // definite-assignment rules accept them when the radio mapping below reads them.
    int saleInvoiceType;
    int creditNoteType;
    int debitNoteType;

    try {

      // Each int flag below shows as checked only when it equals exactly 1.
      Valores setting = AppContext.DataAccess.getInvoiceSettings(AppContext.
          Session);
      saleInvoiceType = setting.getInt(
          "tipoFacturaPD");

      confirmPaymentCheckBox.setSelected(setting.getInt(
          "confirmarCPFV") == 1);
      confirmSalesChannelCheckBox.setSelected(setting.getInt(
          "confirmarCanalVentaF") == 1);
      indicateSalesChannelCheckBox.setSelected(setting.getInt(
          "indicarCanalVentaF") == 1);
      quickCodeCheckBox.setSelected(
          setting.getInt("campoCodigoRapidoFV") ==
          1);
      stockWarningCheckBox.setSelected(
          setting.getInt(
          "mostrarAvisoSinStockEnPasoDetallesF") ==
          1);
      askProductFirstCheckBox.setSelected(
          setting.getInt("pedirProductoPrimeroFV") ==
          1);
      quantityProductModeCheckBox.setSelected(
          setting.getInt("modalidadCantYProdF") ==
          1);
      warnUnpaidCheckBox.setSelected(
          setting.getInt("avisarAlTerminarSinPagoFV") ==
          1);
      showPricesCheckBox.setSelected(
          setting.getInt("mostrarPreciosAlBuscarPOSF") ==
          1);
      readReceiverCheckBox.setSelected(setting.getInt("accesoFVReceptor") == 1);
      // The stored copy count becomes a zero-based index: 1 selects "1" at index 0 and 3 selects
      // "3" at index 2. JComboBox.setSelectedIndex throws IllegalArgumentException below -1 or
      // past the last item, so a stored count above 3 lands in the catch, skipping the remaining
      // settings and the radio mapping; a count of 0 gives -1 and clears the selection.
      copiesComboBox.setSelectedIndex(setting.getInt("nCopiasN") - 1);

      // Stored values 0 and 1 pick No and Sí; every other value, including the 2 that onSave
      // writes for ninguna, picks ninguna.
      int dispatchOption = setting.getInt("despachoF");
      if (dispatchOption == 0)
        dispatchNoRadio.setSelected(true);
      else if (dispatchOption == 1)
        dispatchYesRadio.setSelected(true);
      else
        dispatchNoneRadio.setSelected(true);
      // The three guide-invoicing defaults shown on the Facturas(más) tab.
      guideNumberDescCheckBox.setSelected(setting.getInt("factGNDesc") == 1);
      groupSameDescCheckBox.setSelected(setting.getInt("factGAgrupDistDesc") == 1);
      groupSamePriceCheckBox.setSelected(setting.getInt("factGAgrupDistPrec") == 1);

      creditNoteType = setting.getInt("tipoNotaCreditoPD");
      debitNoteType = setting.getInt("tipoNotaDebitoPD");
      quickCodeNoteCheckBox.setSelected(
          setting.getInt("campoCodigoRapidoNCDV") ==
          1);
      askProductFirstNoteCheckBox.setSelected(
          setting.getInt("pedirProductoPrimeroNCDV") ==
          1);
    }
    catch (Exception ex) {
      // On error state keeps its previous value, so a failed Cancelar stays in editing, possibly
      // with some controls already overwritten by values read before the exception.
      UtilI.showError(this, ex);
      return;
    }

    // setSelected(true) on a grouped radio clears the others in its ButtonGroup. Any code other
    // than the three tested ones selects EXENTA ELEC., which onSave writes back as
    // ELECTRONIC_EXEMPT_INVOICE.
    if (saleInvoiceType == DocumentTypes.INVOICE)
      withVatRadio.setSelected(true);
    else if (saleInvoiceType == DocumentTypes.EXEMPT_INVOICE)
      exemptRadio.setSelected(true);
    else if (saleInvoiceType == DocumentTypes.ELECTRONIC_INVOICE)
      withVatElecRadio.setSelected(true);
    else
      exemptElecRadio.setSelected(true);

    // Any credit-note code other than the three tested ones falls through to the electronic export
    // radio, which onSave writes as ELECTRONIC_EXPORT_CREDIT_NOTE.
    if (creditNoteType == DocumentTypes.CREDIT_NOTE)
      creditNormalRadio.setSelected(true);
    else if (creditNoteType == DocumentTypes.ELECTRONIC_CREDIT_NOTE)
      creditElecRadio.setSelected(true);
    else if (creditNoteType == DocumentTypes.EXPORT_CREDIT_NOTE)
      creditExportRadio.setSelected(true);
    else
        creditExportElecRadio.setSelected(true);

    // Same fallback for debit notes: unmatched codes select the electronic export radio, saved as
    // ELECTRONIC_EXPORT_DEBIT_NOTE.
    if (debitNoteType == DocumentTypes.DEBIT_NOTE)
      debitNormalRadio.setSelected(true);
    else if (debitNoteType == DocumentTypes.ELECTRONIC_DEBIT_NOTE)
      debitElecRadio.setSelected(true);
    else if (debitNoteType == DocumentTypes.EXPORT_DEBIT_NOTE)
      debitExportRadio.setSelected(true);
    else
      debitExportElecRadio.setSelected(true);

    // Reached only when every control has been filled from the stored settings.
    state = 2;
    updateState();
  }

  /**
   * Every option control, hidden ones included, is enabled only in editing (4), Modificar only in
   * viewing (2), and Guardar and Cancelar only in editing; any other state, such as the initial 1,
   * disables them all. A control added in initComponents must also be listed here, or it stays
   * enabled, as Swing components are by default, while viewing.
   */
  private void updateState() {

    withVatRadio.setEnabled(state == 4);
    exemptRadio.setEnabled(state == 4);
    withVatElecRadio.setEnabled(state == 4);
    exemptElecRadio.setEnabled(state == 4);
    confirmPaymentCheckBox.setEnabled(state == 4);
    confirmSalesChannelCheckBox.setEnabled(state == 4);
    indicateSalesChannelCheckBox.setEnabled(state == 4);
    quickCodeCheckBox.setEnabled(state == 4);
    stockWarningCheckBox.setEnabled(state == 4);
    askProductFirstCheckBox.setEnabled(state == 4);
    quantityProductModeCheckBox.setEnabled(state == 4);
    warnUnpaidCheckBox.setEnabled(state == 4);
    readReceiverCheckBox.setEnabled(state == 4);
    dispatchNoRadio.setEnabled(state == 4);
    dispatchYesRadio.setEnabled(state == 4);
    dispatchNoneRadio.setEnabled(state == 4);
    guideNumberDescCheckBox.setEnabled(state == 4);
    groupSameDescCheckBox.setEnabled(state == 4);
    groupSamePriceCheckBox.setEnabled(state == 4);
    creditNormalRadio.setEnabled(state == 4);
    creditElecRadio.setEnabled(state == 4);
    debitNormalRadio.setEnabled(state == 4);
    debitElecRadio.setEnabled(state == 4);
    creditExportRadio.setEnabled(state == 4);
    creditExportElecRadio.setEnabled(state == 4);
    debitExportRadio.setEnabled(state == 4);
    debitExportElecRadio.setEnabled(state == 4);
    quickCodeNoteCheckBox.setEnabled(state == 4);
    askProductFirstNoteCheckBox.setEnabled(state == 4);
    showPricesCheckBox.setEnabled(state == 4);

    copiesComboBox.setEnabled(state == 4);

    modifyButton.setEnabled(state == 2);
    saveButton.setEnabled(state == 4);
    cancelButton.setEnabled(state == 4);
  }

  private void initComponents() {
    // Four ButtonGroups make the invoice type, credit-note type, debit-note type and dispatch
    // radios mutually exclusive within each set.
    invoiceTypeGroup = new ButtonGroup();
    creditNoteTypeGroup = new ButtonGroup();
    debitNoteTypeGroup = new ButtonGroup();
    dispatchGroup = new ButtonGroup();
    mainPanel = new JPanel();
    tabbedPane = new JTabbedPane();
    invoicePanel = new JPanel();
    invoiceTypePanel = new JPanel();
    withVatRadio = new JRadioButton();
    exemptRadio = new JRadioButton();
    withVatElecRadio = new JRadioButton();
    exemptElecRadio = new JRadioButton();
    showPricesCheckBox = new JCheckBox();
    confirmPaymentCheckBox = new JCheckBox();
    indicateSalesChannelCheckBox = new JCheckBox();
    confirmSalesChannelCheckBox = new JCheckBox();
    quickCodeCheckBox = new JCheckBox();
    stockWarningCheckBox = new JCheckBox();
    askProductFirstCheckBox = new JCheckBox();
    quantityProductModeCheckBox = new JCheckBox();
    warnUnpaidCheckBox = new JCheckBox();
    readReceiverCheckBox = new JCheckBox();
    moreInvoicePanel = new JPanel();
    dispatchLabel = new JLabel();
    dispatchNoRadio = new JRadioButton();
    dispatchYesRadio = new JRadioButton();
    dispatchNoneRadio = new JRadioButton();
    startupLabel = new JLabel();
    dispatchGuidesLabel = new JLabel();
    defaultsLabel = new JLabel();
    guideNumberDescCheckBox = new JCheckBox();
    groupSamePriceCheckBox = new JCheckBox();
    groupSameDescCheckBox = new JCheckBox();
    groupLabel = new JLabel();
    creditDebitPanel = new JPanel();
    askProductFirstNoteCheckBox = new JCheckBox();
    creditNoteTypeLabel = new JLabel();
    creditNormalRadio = new JRadioButton();
    creditElecRadio = new JRadioButton();
    debitNoteTypeLabel = new JLabel();
    debitNormalRadio = new JRadioButton();
    debitElecRadio = new JRadioButton();
    quickCodeNoteCheckBox = new JCheckBox();
    debitExportRadio = new JRadioButton();
    debitExportElecRadio = new JRadioButton();
    creditExportRadio = new JRadioButton();
    creditExportElecRadio = new JRadioButton();
    othersPanel = new JPanel();
    copiesLabel = new JLabel();
    copiesNoteLabel = new JLabel();
    copiesComboBox = new JComboBox();
    restartNoticeLabel = new JLabel();
    buttonPanel = new JPanel();
    modifyButton = new JButton();
    saveButton = new JButton();
    cancelButton = new JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Opciones de Facturas de Venta, y Notas de Crédito/Débito");
    getContentPane().setLayout(new AbsoluteLayout());

    mainPanel.setLayout(new AbsoluteLayout());

    invoicePanel.setLayout(new AbsoluteLayout());

    // The titled border uses plain (style 0) 11-point Tahoma with a blue title.
    invoiceTypePanel.setBorder(BorderFactory.createTitledBorder(null,
        "Tipo de Factura por defecto",
        TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
        new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    invoiceTypePanel.setLayout(new AbsoluteLayout());

    invoiceTypeGroup.add(withVatRadio);
    withVatRadio.setText("CON IVA");
    // The two non-electronic invoice radios get zero border and margin, unlike the electronic pair
    // below them.
    withVatRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    withVatRadio.setMargin(new Insets(0, 0, 0, 0));
    // A width and height of -1 in AbsoluteConstraints lets the component take its preferred size.
    invoiceTypePanel.add(withVatRadio,
                         new AbsoluteConstraints(45, 36, -1, -1));

    invoiceTypeGroup.add(exemptRadio);
    exemptRadio.setText("EXENTA");
    exemptRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    exemptRadio.setMargin(new Insets(0, 0, 0, 0));
    invoiceTypePanel.add(exemptRadio, new AbsoluteConstraints(171, 36, -1, -1));

    invoiceTypeGroup.add(withVatElecRadio);
    withVatElecRadio.setText("CON IVA ELEC.");
    invoiceTypePanel.add(withVatElecRadio,
                         new AbsoluteConstraints(45, 54, -1, -1));

    invoiceTypeGroup.add(exemptElecRadio);
    exemptElecRadio.setText("EXENTA ELEC.");
    invoiceTypePanel.add(exemptElecRadio,
                         new AbsoluteConstraints(171, 54, -1, -1));

    invoicePanel.add(invoiceTypePanel, new AbsoluteConstraints(18, 18, 306, 99));

    showPricesCheckBox.setText("Mostrar Precios al Buscar Producto/Servicio");
    invoicePanel.add(showPricesCheckBox,
                     new AbsoluteConstraints(27, 351, -1, -1));

    confirmPaymentCheckBox.setText("Obligar a confirmar Condición de Pago");
    invoicePanel.add(confirmPaymentCheckBox,
                     new AbsoluteConstraints(27, 135, -1, -1));

    indicateSalesChannelCheckBox.setText("Obligar a indicar Canal de Venta");
    invoicePanel.add(indicateSalesChannelCheckBox,
                     new AbsoluteConstraints(27, 189, -1, -1));

    confirmSalesChannelCheckBox.setText("Obligar a confirmar Canal de Venta");
    invoicePanel.add(confirmSalesChannelCheckBox,
                     new AbsoluteConstraints(27, 162, -1, -1));

    quickCodeCheckBox.setText("Usar Modalidad Campo Código Rápido");
    invoicePanel.add(quickCodeCheckBox, new AbsoluteConstraints(27, 216, -1, -1));

    stockWarningCheckBox.setText(
        "Detallar falta de Stock al terminar de agregar detalles");
    invoicePanel.add(stockWarningCheckBox,
                     new AbsoluteConstraints(27, 270, -1, -1));

    askProductFirstCheckBox.setText(
        "Al agregar detalle, preguntar Producto primero");
    invoicePanel.add(askProductFirstCheckBox,
                     new AbsoluteConstraints(27, 297, -1, -1));

    quantityProductModeCheckBox.setText(
        "Usar Modalidad Cantidad y Producto");
    invoicePanel.add(quantityProductModeCheckBox,
                     new AbsoluteConstraints(27, 243, -1, -1));

    warnUnpaidCheckBox.setText("Avisar si uno termina sin registrar Pago");
    invoicePanel.add(warnUnpaidCheckBox, new AbsoluteConstraints(27, 324, -1, -1));

    readReceiverCheckBox.setText(
        "Permitir leer Factura de Venta en razón social receptora");
    invoicePanel.add(readReceiverCheckBox,
                     new AbsoluteConstraints(27, 378, -1, -1));

    // Tabs are added in this order: Facturas, Facturas(más), Notas de Crédito y Débito and Otros.
    tabbedPane.addTab("Facturas", invoicePanel);

    moreInvoicePanel.setLayout(new AbsoluteLayout());

    dispatchLabel.setText(
        "Opción de \"C/Despacho?\" marcada por defecto:");
    moreInvoicePanel.add(dispatchLabel, new AbsoluteConstraints(27, 27, -1, -1));

    // The order No, Sí, ninguna matches the codes 0, 1 and 2 used by loadPreferences and onSave.
    dispatchGroup.add(dispatchNoRadio);
    dispatchNoRadio.setText("No");
    moreInvoicePanel.add(dispatchNoRadio, new AbsoluteConstraints(72, 54, -1, -1));

    dispatchGroup.add(dispatchYesRadio);
    dispatchYesRadio.setText("Sí");
    moreInvoicePanel.add(dispatchYesRadio,
                         new AbsoluteConstraints(126, 54, -1, -1));

    dispatchGroup.add(dispatchNoneRadio);
    dispatchNoneRadio.setText("ninguna");
    moreInvoicePanel.add(dispatchNoneRadio,
                         new AbsoluteConstraints(180, 54, -1, -1));

    startupLabel.setText(
        "Al prender pantalla de facturación, y c/respecto a");
    moreInvoicePanel.add(startupLabel, new AbsoluteConstraints(27, 90, -1, -1));

    dispatchGuidesLabel.setText(
        "facturación de guías de despacho, las sgtes opciones");
    moreInvoicePanel.add(dispatchGuidesLabel,
                         new AbsoluteConstraints(27, 108, -1, -1));

    defaultsLabel.setText("se marcarán por defecto:");
    moreInvoicePanel.add(defaultsLabel, new AbsoluteConstraints(27, 126, -1, -1));

    guideNumberDescCheckBox.setText(
        "agregar n° de guías al final de descripción de c/detalle");
    moreInvoicePanel.add(guideNumberDescCheckBox,
                         new AbsoluteConstraints(45, 153, -1, -1));

    groupSamePriceCheckBox.setText(
        "aunque tenga distintos precios en guías");
    moreInvoicePanel.add(groupSamePriceCheckBox,
                         new AbsoluteConstraints(45, 225, -1, -1));

    groupSameDescCheckBox.setText(
        "aunque tenga distintas descripciones en guías");
    moreInvoicePanel.add(groupSameDescCheckBox,
                         new AbsoluteConstraints(45, 198, -1, -1));

    groupLabel.setText("agrupar el mismo producto asignado:");
    moreInvoicePanel.add(groupLabel, new AbsoluteConstraints(45, 180, -1, -1));

    tabbedPane.addTab("Facturas(más)", moreInvoicePanel);

    creditDebitPanel.setLayout(new AbsoluteLayout());

    askProductFirstNoteCheckBox.setText(
        "Al agregar detalle, preguntar Producto primero");
    creditDebitPanel.add(askProductFirstNoteCheckBox,
                         new AbsoluteConstraints(36, 324, -1, -1));

    creditNoteTypeLabel.setText("Tipo Nota Crédito por Defecto:");
    creditDebitPanel.add(creditNoteTypeLabel,
                         new AbsoluteConstraints(36, 54, -1, -1));

    creditNoteTypeGroup.add(creditNormalRadio);
    creditNormalRadio.setText("Normal");
    creditDebitPanel.add(creditNormalRadio, new AbsoluteConstraints(90, 90, -1, -1));

    creditNoteTypeGroup.add(creditElecRadio);
    creditElecRadio.setText("Electrónica");
    creditDebitPanel.add(creditElecRadio, new AbsoluteConstraints(189, 90, -1, -1));

    debitNoteTypeLabel.setText("Tipo Nota Débito por Defecto:");
    creditDebitPanel.add(debitNoteTypeLabel,
                         new AbsoluteConstraints(36, 171, -1, -1));

    debitNoteTypeGroup.add(debitNormalRadio);
    debitNormalRadio.setText("Normal");
    creditDebitPanel.add(debitNormalRadio, new AbsoluteConstraints(90, 207, -1, -1));

    debitNoteTypeGroup.add(debitElecRadio);
    debitElecRadio.setText("Electrónica");
    creditDebitPanel.add(debitElecRadio, new AbsoluteConstraints(189, 207, -1, -1));

    quickCodeNoteCheckBox.setText("Usar Modalidad Campo Código Rápido");
    creditDebitPanel.add(quickCodeNoteCheckBox,
                         new AbsoluteConstraints(36, 297, -1, -1));

    debitNoteTypeGroup.add(debitExportRadio);
    debitExportRadio.setText("Exportación");
    creditDebitPanel.add(debitExportRadio, new AbsoluteConstraints(90, 234, -1, -1));

    debitNoteTypeGroup.add(debitExportElecRadio);
    debitExportElecRadio.setText("Exportación Electrónica");
    creditDebitPanel.add(debitExportElecRadio,
                         new AbsoluteConstraints(189, 234, -1, -1));

    creditNoteTypeGroup.add(creditExportRadio);
    creditExportRadio.setText("Exportación");
    creditDebitPanel.add(creditExportRadio,
                         new AbsoluteConstraints(90, 117, -1, -1));

    creditNoteTypeGroup.add(creditExportElecRadio);
    creditExportElecRadio.setText("Exportación Electrónica");
    creditDebitPanel.add(creditExportElecRadio,
                         new AbsoluteConstraints(189, 117, -1, -1));

    tabbedPane.addTab("Notas de Crédito y Débito", creditDebitPanel);

    othersPanel.setLayout(new AbsoluteLayout());

    copiesLabel.setText("Cuantas copias normales imprimir?");
    othersPanel.add(copiesLabel, new AbsoluteConstraints(45, 63, -1, -1));

    copiesNoteLabel.setText("(aparte de la cedible)");
    othersPanel.add(copiesNoteLabel, new AbsoluteConstraints(45, 81, -1, -1));

    // The items are the counts 1 to 3, so the selected index plus one is the copy count onSave
    // stores.
    copiesComboBox.setModel(new DefaultComboBoxModel(new String[] {"1", "2", "3"}));
    othersPanel.add(copiesComboBox, new AbsoluteConstraints(162, 117, 54, -1));

    restartNoticeLabel.setText(
        "(requiere ingresar nuevamente al programa)");
    othersPanel.add(restartNoticeLabel, new AbsoluteConstraints(45, 153, -1, -1));

    tabbedPane.addTab("Otros", othersPanel);

    // The tabbed pane fills the top 441 px and the button panel sits below it at y 450.
    mainPanel.add(tabbedPane, new AbsoluteConstraints(0, 0, 414, 441));

    // FlowLayout alignment 1 is FlowLayout.CENTER, with 10 px horizontal and 5 px vertical gaps.
    buttonPanel.setLayout(new FlowLayout(1, 10, 5));

    modifyButton.setText("Modificar");
    modifyButton.addActionListener(this);
    buttonPanel.add(modifyButton);

    saveButton.setText("Guardar");
    saveButton.addActionListener(this);
    buttonPanel.add(saveButton);

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);

    mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 450, 369, 36));

    getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 414, 486));

    pack();
  }

  /**
   * Dispatches by event source to the three buttons registered in initComponents; other sources
   * are ignored.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == modifyButton)
      onModify(e);
    else if (e.getSource() == saveButton)
      onSave(e);
    else if (e.getSource() == cancelButton)
      onCancel(e);
  }

  /**
   * Discards edits by reloading stored values; when the read succeeds this also returns to
   * viewing.
   */
  private void onCancel(ActionEvent e) {
    loadPreferences();
  }

  /**
   * Reads every control into local ints without side effects, then makes one save call; state
   * changes only after that call returns normally.
   */
  private void onSave(ActionEvent e) {
    int saleInvoiceType;
    int confirmPaymentInt;
    int confirmSalesChannelInt;
    int indicateSalesChannelInt;
    int quickCodeInt;
    int stockWarningInt;
    int askProductFirstInt;
    int quantityProductModeInt;
    int warnUnpaidInt;
    int dispatchOption;
    int guideNumberDescInt;
    int groupSameDescInt;
    int groupSamePriceInt;
    int creditNoteType;
    int debitNoteType;
    int quickCodeNoteInt;
    int askProductFirstNoteInt;
    int showPricesInt;
    int readReceiverInt;
    int copies;

    // Starts from DocumentTypes.INVOICE, so the CON IVA radio needs no test and the same code is
    // written if no invoice radio is selected.
    saleInvoiceType = DocumentTypes.INVOICE;
    if (exemptRadio.isSelected())
      saleInvoiceType = DocumentTypes.EXEMPT_INVOICE;
    else if (withVatElecRadio.isSelected())
      saleInvoiceType = DocumentTypes.ELECTRONIC_INVOICE;
    else if (exemptElecRadio.isSelected())
      saleInvoiceType = DocumentTypes.ELECTRONIC_EXEMPT_INVOICE;

    // These four flags are cleared and then set from their boxes, giving the same 1/0 encoding as
    // the conditional expressions below.
    confirmPaymentInt = 0;
    confirmSalesChannelInt = 0;
    indicateSalesChannelInt = 0;
    quickCodeInt = 0;
    if (confirmPaymentCheckBox.isSelected())
      confirmPaymentInt = 1;
    if (confirmSalesChannelCheckBox.isSelected())
      confirmSalesChannelInt = 1;
    if (indicateSalesChannelCheckBox.isSelected())
      indicateSalesChannelInt = 1;
    if (quickCodeCheckBox.isSelected())
      quickCodeInt = 1;
    stockWarningInt = stockWarningCheckBox.isSelected() ? 1 : 0;
    askProductFirstInt = askProductFirstCheckBox.isSelected() ? 1 : 0;
    quantityProductModeInt = quantityProductModeCheckBox.isSelected() ? 1 : 0;
    warnUnpaidInt = warnUnpaidCheckBox.isSelected() ? 1 : 0;

    // Dispatch is encoded 0 for No (also when nothing is selected), 1 for Sí and 2 for ninguna.
    dispatchOption = 0;
    if (dispatchYesRadio.isSelected())
      dispatchOption = 1;
    else if (dispatchNoneRadio.isSelected())
      dispatchOption = 2;
    guideNumberDescInt = guideNumberDescCheckBox.isSelected() ? 1 : 0;
    groupSameDescInt = groupSameDescCheckBox.isSelected() ? 1 : 0;
    groupSamePriceInt = groupSamePriceCheckBox.isSelected() ? 1 : 0;

    // Note codes default to the normal note type and are replaced by the first selected
    // alternative, mirroring the mapping in loadPreferences.
    creditNoteType = DocumentTypes.CREDIT_NOTE;
    if (creditElecRadio.isSelected())
      creditNoteType = DocumentTypes.ELECTRONIC_CREDIT_NOTE;
    else if (creditExportRadio.isSelected())
      creditNoteType = DocumentTypes.EXPORT_CREDIT_NOTE;
    else if (creditExportElecRadio.isSelected())
      creditNoteType = DocumentTypes.ELECTRONIC_EXPORT_CREDIT_NOTE;

    debitNoteType = DocumentTypes.DEBIT_NOTE;
    if (debitElecRadio.isSelected())
      debitNoteType = DocumentTypes.ELECTRONIC_DEBIT_NOTE;
    else if (debitExportRadio.isSelected())
      debitNoteType = DocumentTypes.EXPORT_DEBIT_NOTE;
    else if (debitExportElecRadio.isSelected())
      debitNoteType = DocumentTypes.ELECTRONIC_EXPORT_DEBIT_NOTE;
    quickCodeNoteInt = quickCodeNoteCheckBox.isSelected() ? 1 : 0;
    askProductFirstNoteInt = askProductFirstNoteCheckBox.isSelected() ? 1 : 0;
    showPricesInt = showPricesCheckBox.isSelected() ? 1 : 0;
    readReceiverInt = readReceiverCheckBox.isSelected() ? 1 : 0;
    // Index 0 gives 1 copy and index 2 gives 3; with no selection the index is -1 and 0 is stored.
    copies = copiesComboBox.getSelectedIndex() + 1;
    try {
      // The arguments are positional ints, so their order matters: the sales-channel indicate flag
      // comes before confirm, showPrices before the quantity-product flag, and group-by-price
      // before group-by-description, unlike the declaration order above; swapping any two would
      // store one setting under the other.
      AppContext.DataAccess.saveInvoiceSettings(AppContext.Session,
                                 saleInvoiceType, confirmPaymentInt,
                                 indicateSalesChannelInt,
                                 confirmSalesChannelInt,
                                 quickCodeInt,
                                 stockWarningInt,
                                 askProductFirstInt,
                                 showPricesInt,
                                 quantityProductModeInt,
                                 warnUnpaidInt,
                                 creditNoteType,
                                 debitNoteType,
                                 quickCodeNoteInt,
                                 askProductFirstNoteInt,
                                 readReceiverInt,
                                 dispatchOption,
                                 guideNumberDescInt,
                                 groupSamePriceInt,
                                 groupSameDescInt,
                                 copies);
    }
    catch (Exception ex) {
      // A failed write leaves the dialog in editing with the user's choices intact for another
      // attempt or Cancelar.
      UtilI.showError(this, ex);
      return;
    }
    state = 2;
    updateState();
  }

  /**
   * Switches to editing from whatever the controls currently show.
   */
  private void onModify(ActionEvent e) {
    state = 4;
    updateState();
  }

  /**
   * Each group only enforces single selection; loadPreferences sets and onSave reads the
   * individual radios, not the group.
   */
  private ButtonGroup invoiceTypeGroup;
  private ButtonGroup creditNoteTypeGroup;
  private ButtonGroup debitNoteTypeGroup;
  private ButtonGroup dispatchGroup;
  private JPanel mainPanel;
  private JTabbedPane tabbedPane;
  private JPanel invoicePanel;
  private JPanel invoiceTypePanel;
  private JRadioButton withVatRadio;
  private JRadioButton exemptRadio;
  private JRadioButton withVatElecRadio;
  private JRadioButton exemptElecRadio;
  private JCheckBox showPricesCheckBox;
  private JCheckBox confirmPaymentCheckBox;
  private JCheckBox indicateSalesChannelCheckBox;
  private JCheckBox confirmSalesChannelCheckBox;
  private JCheckBox quickCodeCheckBox;
  private JCheckBox stockWarningCheckBox;
  private JCheckBox askProductFirstCheckBox;
  private JCheckBox quantityProductModeCheckBox;
  private JCheckBox warnUnpaidCheckBox;
  private JCheckBox readReceiverCheckBox;
  private JPanel moreInvoicePanel;
  private JLabel dispatchLabel;
  private JRadioButton dispatchNoRadio;
  private JRadioButton dispatchYesRadio;
  private JRadioButton dispatchNoneRadio;
  private JLabel startupLabel;
  private JLabel defaultsLabel;
  private JLabel dispatchGuidesLabel;
  private JCheckBox guideNumberDescCheckBox;
  private JCheckBox groupSamePriceCheckBox;
  private JCheckBox groupSameDescCheckBox;
  private JLabel groupLabel;
  private JPanel creditDebitPanel;
  private JCheckBox askProductFirstNoteCheckBox;
  private JLabel creditNoteTypeLabel;
  private JRadioButton creditNormalRadio;
  private JRadioButton creditElecRadio;
  private JLabel debitNoteTypeLabel;
  private JRadioButton debitNormalRadio;
  private JRadioButton debitElecRadio;
  private JCheckBox quickCodeNoteCheckBox;
  private JRadioButton debitExportRadio;
  private JRadioButton debitExportElecRadio;
  private JRadioButton creditExportRadio;
  private JRadioButton creditExportElecRadio;
  private JPanel othersPanel;
  private JLabel copiesLabel;
  private JLabel copiesNoteLabel;
  /**
   * Holds the strings 1 to 3; only its selected index is read or written.
   */
  private JComboBox copiesComboBox;
  private JLabel restartNoticeLabel;
  private JPanel buttonPanel;
  private JButton modifyButton;
  private JButton saveButton;
  private JButton cancelButton;

}
