/*
 * Builds a dialog with tabs for price settings and lets the user view and change them. The
 * settings are how prices are entered, how they are shown in details and with how many decimals,
 * the multiply-or-divide type for list margins, quantity factors and report margins, the three
 * default price lists, and whether quantities of a repeated product add up. Each of the four
 * working sections has its own cycle: a load method reads values through the AppContext services
 * into the widgets, Modificar unlocks them, Guardar writes them back, and Cancelar reloads them. A
 * state integer per section records its phase, and refreshEnabledState turns the four integers
 * into enabled flags for every control. All button clicks reach actionPerformed, which routes them
 * by source; the radio buttons have no listeners and are read only when saving.
 */
package facturacion.cliente;

import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PriceList;
import reutil.Validador;
import reutil.UtilI;

/**
 * Serves as the single ActionListener for every button created in buildComponents. Values the user
 * changes stay in the widgets and in the three PriceList fields until the matching save method
 * sends them to a service.
 */
public class PriceOptionsDialog extends JDialog implements ActionListener {

  /**
   * Phase of each section. 1 means its load has not yet succeeded, 2 means it shows stored values
   * with only Modificar enabled, and 4 means it is being edited with the inputs, Guardar and
   * Cancelar enabled. No other value is ever assigned. At 1, refreshEnabledState enables none of
   * the section's controls, so a failed load leaves that section fully locked, Modificar included.
   */
  private int marginState = 1, priceState = 1, defaultListState = 1, sumState = 1;
  /**
   * Price lists currently chosen for facturas, boletas and informes. Their name fills the
   * read-only fields and their id is what saveDefault sends. They change when loaded or picked,
   * before any save.
   */
  private PriceList facturaList, boletaList, informeList;

  // The "Otros" tab is built but not shown.
  public PriceOptionsDialog(JFrame parentFrame, boolean modal) {
    super(parentFrame, modal);
    // Must run first: every load method and refreshEnabledState use widget fields that stay null
    // until buildComponents assigns them.
    buildComponents();
    // otherPanel and its widgets are still built, but only the four tabs with load and save logic
    // remain visible; actionPerformed routes no events from its controls.
    tabbedPane.remove(otherPanel);
    // The loads are independent. One that fails shows its error and returns early, leaving its
    // section at state 1 while the others still reach state 2.
    loadPriceOptions();
    loadMarginOptions();
    loadDefaultLists();
    loadPondOptions();
    // Called last, so the window appears with values already filled and controls enabled according
    // to the loaded states.
    UtilI.showWindow(this);
  }

  // load the current price entry options
  private void loadPriceOptions() {
    int priceOption, detailOption, decimals;
    try {
      // All three values are fetched before any widget is touched, so a failure partway leaves the
      // form as it was and priceState unchanged.
      priceOption = AppContext.CatalogService.getPriceEntryMode(AppContext.Session);
      detailOption = AppContext.CatalogService.getDetailPriceMode(AppContext.Session);
      decimals = AppContext.CatalogService.getPriceDecimals(AppContext.Session);
    } catch (Exception e) { UtilI.showError(this, e); return; }
    // A code that matches none of the DocumentTypes constants selects nothing. On the first load
    // the group then shows no choice; on a reload the previous selection stays.
    if (priceOption == DocumentTypes.PRICE_NET) priceNetRadio.setSelected(true);
    if (priceOption == DocumentTypes.PRICE_WITH_VAT) priceGrossIncludedRadio.setSelected(true);
    if (priceOption == DocumentTypes.PRICE_BOTH) priceBothRadio.setSelected(true);
    if (detailOption == DocumentTypes.PRICE_NET) detailNetRadio.setSelected(true);
    if (detailOption == DocumentTypes.PRICE_WITH_VAT) detailGrossRadio.setSelected(true);
    // Concatenating with an empty string turns the int into text, e.g. 2 becomes "2", which
    // savePrice later validates and parses back.
    decimalsField.setText("" + decimals);
    // Reaching this line means the load succeeded, which is what moves the section out of its
    // locked state 1.
    priceState = 2; refreshEnabledState();
  }

  // load default lists, and load them into the form
  private void loadDefaultLists() {
    try {
      facturaList = AppContext.DataAccess.getFacturaList(AppContext.Session);
      boletaList = AppContext.DataAccess.getBoletaList(AppContext.Session);
      informeList = AppContext.DataAccess.getInformeList(AppContext.Session);
    } catch (Exception e) { UtilI.showError(this, e); return; }
    // Only the name is shown; the whole object is kept so that saveDefault can send its id without
    // another lookup.
    facturaField.setText(facturaList.name);
    boletaField.setText(boletaList.name);
    informeField.setText(informeList.name);
    defaultListState = 2; refreshEnabledState();
  }

  // get default margin or pond options
  private void loadMarginOptions() {
    // marginOption2 holds the report margin type and marginOption3 the quantity factor type, in
    // the order of the fetches below rather than the order of the widgets.
    String marginOption1, marginOption2, marginOption3;
    try {
      marginOption1 = AppContext.CatalogService.getListMarginType(AppContext.Session);
      marginOption3 = AppContext.CatalogService.getQuantityFactorType(AppContext.Session);
      marginOption2 = AppContext.CatalogService.getReportMarginType(AppContext.Session);
    } catch (Exception e) { UtilI.showError(this, e); return; }
    // Multiply is selected first as the default, so any code other than "D" (such as the "M" that
    // saveMargin writes) shows as multiply; a "D" then overrides it within the same button group.
    marginListMultiplyRadio.setSelected(true);
    qtyMultiplyRadio.setSelected(true);
    marginReportMultiplyRadio.setSelected(true);
    if (marginOption1.equals("D")) marginListDivideRadio.setSelected(true);
    if (marginOption3.equals("D")) qtyDivideRadio.setSelected(true);
    if (marginOption2.equals("D")) marginReportDivideRadio.setSelected(true);
    marginState = 2; refreshEnabledState();
  }

  // get default sum pond options
  private void loadPondOptions() {
    int sumPond;
    try {
      sumPond = AppContext.CatalogService.getQuantitySumMode(AppContext.Session);
    } catch (Exception e) { UtilI.showError(this, e); return; }
    // Only 0 means independent; any other value, such as the 1 that savePond writes, selects
    // sumable.
    if (sumPond == 0)
      pondIndependentRadio.setSelected(true);
    else
      pondSumRadio.setSelected(true);
    sumState = 2; refreshEnabledState();
  }

  /**
   * Recomputes every section from its state each time, so calling it after one state change is
   * enough and leaves the other sections as they were. Inputs, Guardar and Cancelar need state 4;
   * Modificar needs exactly 2. decimalsField uses setEditable rather than setEnabled, so its text
   * stays readable while locked. The three list fields are never made editable here; the "..."
   * buttons are the only way to change them.
   */
  private void refreshEnabledState() {
    detailNetRadio.setEnabled(priceState == 4);
    detailGrossRadio.setEnabled(priceState == 4);
    priceNetRadio.setEnabled(priceState == 4);
    priceGrossIncludedRadio.setEnabled(priceState == 4);
    priceBothRadio.setEnabled(priceState == 4);
    decimalsField.setEditable(priceState == 4);
    editPriceButton.setEnabled(priceState == 2);
    savePriceButton.setEnabled(priceState == 4);
    cancelPriceButton.setEnabled(priceState == 4);
    marginListMultiplyRadio.setEnabled(marginState == 4);
    marginListDivideRadio.setEnabled(marginState == 4);
    marginReportMultiplyRadio.setEnabled(marginState == 4);
    marginReportDivideRadio.setEnabled(marginState == 4);
    qtyMultiplyRadio.setEnabled(marginState == 4);
    qtyDivideRadio.setEnabled(marginState == 4);
    // The recalculation choice can be made only while margins are being edited, which matches
    // saveMargin's requirement that one of these two be selected.
    recalcMarginOnlyRadio.setEnabled(marginState == 4);
    recalcPricesRadio.setEnabled(marginState == 4);
    editMarginButton.setEnabled(marginState == 2);
    saveMarginButton.setEnabled(marginState == 4);
    cancelMarginButton.setEnabled(marginState == 4);
    pickFacturaButton.setEnabled(defaultListState == 4);
    pickBoletaButton.setEnabled(defaultListState == 4);
    pickInformeButton.setEnabled(defaultListState == 4);
    editDefaultButton.setEnabled(defaultListState == 2);
    saveDefaultButton.setEnabled(defaultListState == 4);
    cancelDefaultButton.setEnabled(defaultListState == 4);
    pondIndependentRadio.setEnabled(sumState == 4);
    pondSumRadio.setEnabled(sumState == 4);
    editPondButton.setEnabled(sumState == 2);
    savePondButton.setEnabled(sumState == 4);
    cancelPondButton.setEnabled(sumState == 4);
  }

  /**
   * Creates every widget and places it at fixed pixel coordinates. It adds radios to button groups
   * so each group allows one selection, and registers this dialog as listener on each button. It
   * reads no stored data; values come only from the load methods.
   */
  private void buildComponents() {
    marginButtonGroup = new javax.swing.ButtonGroup();
    qtyButtonGroup = new javax.swing.ButtonGroup();
    reportButtonGroup = new javax.swing.ButtonGroup();
    priceButtonGroup = new javax.swing.ButtonGroup();
    pondButtonGroup = new javax.swing.ButtonGroup();
    detailButtonGroup = new javax.swing.ButtonGroup();
    otherButtonGroup = new javax.swing.ButtonGroup();
    recalcButtonGroup = new javax.swing.ButtonGroup();
    rootPanel = new javax.swing.JPanel();
    tabbedPane = new javax.swing.JTabbedPane();
    pricePanel = new javax.swing.JPanel();
    priceGeneralLabel = new javax.swing.JLabel();
    priceNetRadio = new javax.swing.JRadioButton();
    priceGrossIncludedRadio = new javax.swing.JRadioButton();
    priceBothRadio = new javax.swing.JRadioButton();
    priceButtonPanel = new javax.swing.JPanel();
    editPriceButton = new javax.swing.JButton();
    savePriceButton = new javax.swing.JButton();
    cancelPriceButton = new javax.swing.JButton();
    decimalsLabel = new javax.swing.JLabel();
    decimalsField = new javax.swing.JTextField();
    priceDetailLabel = new javax.swing.JLabel();
    detailNetRadio = new javax.swing.JRadioButton();
    detailGrossRadio = new javax.swing.JRadioButton();
    marginPanel = new javax.swing.JPanel();
    marginTypeLabel = new javax.swing.JLabel();
    marginListMultiplyRadio = new javax.swing.JRadioButton();
    marginListDivideRadio = new javax.swing.JRadioButton();
    helpMarginButton = new javax.swing.JButton();
    qtyPondLabel = new javax.swing.JLabel();
    qtyMultiplyRadio = new javax.swing.JRadioButton();
    qtyDivideRadio = new javax.swing.JRadioButton();
    helpQtyButton = new javax.swing.JButton();
    marginButtonPanel = new javax.swing.JPanel();
    editMarginButton = new javax.swing.JButton();
    saveMarginButton = new javax.swing.JButton();
    cancelMarginButton = new javax.swing.JButton();
    marginHelpLabel = new javax.swing.JLabel();
    marginRecalcLabel = new javax.swing.JLabel();
    recalcMarginOnlyRadio = new javax.swing.JRadioButton();
    recalcPricesRadio = new javax.swing.JRadioButton();
    reportMarginLabel = new javax.swing.JLabel();
    marginReportMultiplyRadio = new javax.swing.JRadioButton();
    marginReportDivideRadio = new javax.swing.JRadioButton();
    defaultPanel = new javax.swing.JPanel();
    boletaLabel = new javax.swing.JLabel();
    boletaField = new javax.swing.JTextField();
    facturaField = new javax.swing.JTextField();
    pickFacturaButton = new javax.swing.JButton();
    facturaLabel = new javax.swing.JLabel();
    pickBoletaButton = new javax.swing.JButton();
    defaultListLabel = new javax.swing.JLabel();
    defaultButtonPanel = new javax.swing.JPanel();
    editDefaultButton = new javax.swing.JButton();
    saveDefaultButton = new javax.swing.JButton();
    cancelDefaultButton = new javax.swing.JButton();
    helpPanel = new javax.swing.JPanel();
    helpScrollPane = new javax.swing.JScrollPane();
    helpTextArea = new javax.swing.JTextArea();
    informeLabel = new javax.swing.JLabel();
    informeField = new javax.swing.JTextField();
    pickInformeButton = new javax.swing.JButton();
    pondPanel = new javax.swing.JPanel();
    pondButtonPanel = new javax.swing.JPanel();
    editPondButton = new javax.swing.JButton();
    savePondButton = new javax.swing.JButton();
    cancelPondButton = new javax.swing.JButton();
    pondLabelLine1 = new javax.swing.JLabel();
    pondLabelLine2 = new javax.swing.JLabel();
    pondIndependentRadio = new javax.swing.JRadioButton();
    pondSumRadio = new javax.swing.JRadioButton();
    pondLabelLine3 = new javax.swing.JLabel();
    pondLabelLine4 = new javax.swing.JLabel();
    pondLabelLine5 = new javax.swing.JLabel();
    pondLabelLine6 = new javax.swing.JLabel();
    pondLabelLine0 = new javax.swing.JLabel();
    otherPanel = new javax.swing.JPanel();
    otherLabelLine1 = new javax.swing.JLabel();
    otherLabelLine2 = new javax.swing.JLabel();
    otherLabelLine3 = new javax.swing.JLabel();
    otherLabelLine4 = new javax.swing.JLabel();
    otherDiscountRadio1 = new javax.swing.JRadioButton();
    otherDiscountRadio2 = new javax.swing.JRadioButton();
    otherLabelLine5 = new javax.swing.JLabel();

    // Closing through the window frame disposes the dialog without saving, so unsaved edits in any
    // section are dropped.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Opciones sobre Precios");
    getContentPane().setLayout(new AbsoluteLayout());

    rootPanel.setLayout(new AbsoluteLayout());

    pricePanel.setLayout(new AbsoluteLayout());

    priceGeneralLabel.setText("PRECIOS a ser indicados por el usuario en general:");
    pricePanel.add(priceGeneralLabel, new AbsoluteConstraints(18, 18, -1, -1));

    // priceButtonGroup and detailButtonGroup are separate, so the entry mode and the detail mode
    // each keep their own single choice.
    priceButtonGroup.add(priceNetRadio);
    priceNetRadio.setText("Precios NETOS (los con IVA se deducirán)");
    pricePanel.add(priceNetRadio, new AbsoluteConstraints(72, 45, -1, -1));

    priceButtonGroup.add(priceGrossIncludedRadio);
    priceGrossIncludedRadio.setText("Precios CON IVA INCLUIDO (NETOS se deducirán)");
    pricePanel.add(priceGrossIncludedRadio, new AbsoluteConstraints(72, 72, -1, -1));

    priceButtonGroup.add(priceBothRadio);
    priceBothRadio.setText("Ambos (actualización puede ser independiente)");
    pricePanel.add(priceBothRadio, new AbsoluteConstraints(72, 99, -1, -1));

    priceButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 12, 5));

    editPriceButton.setText("Modificar");
    editPriceButton.addActionListener(this);
    priceButtonPanel.add(editPriceButton);

    savePriceButton.setText("Guardar");
    savePriceButton.addActionListener(this);
    priceButtonPanel.add(savePriceButton);

    cancelPriceButton.setText("Cancelar");
    cancelPriceButton.addActionListener(this);
    priceButtonPanel.add(cancelPriceButton);

    pricePanel.add(priceButtonPanel, new AbsoluteConstraints(0, 306, 423, 36));

    decimalsLabel.setText("Decimales para precios cuando se hacen algunas conversiones:");
    pricePanel.add(decimalsLabel, new AbsoluteConstraints(18, 225, -1, -1));

    decimalsField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    pricePanel.add(decimalsField, new AbsoluteConstraints(171, 252, 54, -1));

    priceDetailLabel.setText("PRECIOS en detalle de facturas y otros, excepto boletas:");
    pricePanel.add(priceDetailLabel, new AbsoluteConstraints(18, 135, -1, -1));

    detailButtonGroup.add(detailNetRadio);
    detailNetRadio.setText("Precios NETOS");
    pricePanel.add(detailNetRadio, new AbsoluteConstraints(72, 162, -1, -1));

    detailButtonGroup.add(detailGrossRadio);
    detailGrossRadio.setText("Precios C/IVA Incluido");
    pricePanel.add(detailGrossRadio, new AbsoluteConstraints(72, 189, -1, -1));

    // Tabs are added in this order: prices, margins, default lists, quantity weighting, others.
    // The constructor later removes the last one.
    tabbedPane.addTab("Precios NETOS o C/IVA", pricePanel);

    marginPanel.setLayout(new AbsoluteLayout());

    marginTypeLabel.setText("Tipo Margen de Lista de Precios :");
    marginPanel.add(marginTypeLabel, new AbsoluteConstraints(18, 18, -1, -1));

    marginButtonGroup.add(marginListMultiplyRadio);
    marginListMultiplyRadio.setText("Se multiplica");
    marginPanel.add(marginListMultiplyRadio, new AbsoluteConstraints(99, 45, -1, -1));

    marginButtonGroup.add(marginListDivideRadio);
    marginListDivideRadio.setText("Se divide");
    marginPanel.add(marginListDivideRadio, new AbsoluteConstraints(207, 45, -1, -1));

    helpMarginButton.setText("?");
    helpMarginButton.addActionListener(this);
    marginPanel.add(helpMarginButton, new AbsoluteConstraints(315, 45, -1, -1));

    qtyPondLabel.setText("Tipo Factor de Ponderamiento de Precios según Cantidad :");
    marginPanel.add(qtyPondLabel, new AbsoluteConstraints(18, 144, -1, -1));

    qtyButtonGroup.add(qtyMultiplyRadio);
    qtyMultiplyRadio.setText("Se multiplica");
    marginPanel.add(qtyMultiplyRadio, new AbsoluteConstraints(99, 171, -1, -1));

    qtyButtonGroup.add(qtyDivideRadio);
    qtyDivideRadio.setText("Se divide");
    marginPanel.add(qtyDivideRadio, new AbsoluteConstraints(207, 171, -1, -1));

    helpQtyButton.setText("?");
    helpQtyButton.addActionListener(this);
    marginPanel.add(helpQtyButton, new AbsoluteConstraints(315, 171, -1, -1));

    marginButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 12, 5));

    editMarginButton.setText("Modificar");
    editMarginButton.addActionListener(this);
    marginButtonPanel.add(editMarginButton);

    saveMarginButton.setText("Guardar");
    saveMarginButton.addActionListener(this);
    marginButtonPanel.add(saveMarginButton);

    cancelMarginButton.setText("Cancelar");
    cancelMarginButton.addActionListener(this);
    marginButtonPanel.add(cancelMarginButton);

    marginPanel.add(marginButtonPanel, new AbsoluteConstraints(9, 306, 405, 36));

    marginHelpLabel.setText("Presione los botones con '?' si necesita explicación.");
    marginPanel.add(marginHelpLabel, new AbsoluteConstraints(18, 207, -1, -1));

    marginRecalcLabel.setText("Al modificar el tipo de margen lista de precios, se deben recalcular:");
    marginPanel.add(marginRecalcLabel, new AbsoluteConstraints(18, 225, -1, -1));

    // recalcButtonGroup gets no value from any load; editMargin clears it and saveMargin reads it
    // to decide which recalculation to request.
    recalcButtonGroup.add(recalcMarginOnlyRadio);
    recalcMarginOnlyRadio.setText("márgenes");
    marginPanel.add(recalcMarginOnlyRadio, new AbsoluteConstraints(117, 252, -1, -1));

    recalcButtonGroup.add(recalcPricesRadio);
    recalcPricesRadio.setText("precios");
    marginPanel.add(recalcPricesRadio, new AbsoluteConstraints(207, 252, -1, -1));

    reportMarginLabel.setText("Tipo Margen en Informes Rentabilidad :");
    marginPanel.add(reportMarginLabel, new AbsoluteConstraints(18, 81, -1, -1));

    reportButtonGroup.add(marginReportMultiplyRadio);
    marginReportMultiplyRadio.setText("Se multiplica");
    marginPanel.add(marginReportMultiplyRadio, new AbsoluteConstraints(99, 108, -1, -1));

    reportButtonGroup.add(marginReportDivideRadio);
    marginReportDivideRadio.setText("Se divide");
    marginPanel.add(marginReportDivideRadio, new AbsoluteConstraints(207, 108, -1, -1));

    tabbedPane.addTab("Márgenes", marginPanel);

    defaultPanel.setLayout(new AbsoluteLayout());

    boletaLabel.setText("para BOLETAS(2)");
    defaultPanel.add(boletaLabel, new AbsoluteConstraints(45, 72, -1, -1));

    // The list fields are read-only, so their text changes only through loadDefaultLists or the
    // pick buttons, which keeps each shown name in step with its stored PriceList.
    boletaField.setEditable(false);
    defaultPanel.add(boletaField, new AbsoluteConstraints(162, 72, 153, -1));

    facturaField.setEditable(false);
    facturaField.setToolTipText("Esta bodega se usará por defecto en varios lugares");
    defaultPanel.add(facturaField, new AbsoluteConstraints(162, 45, 153, -1));

    pickFacturaButton.setText("...");
    pickFacturaButton.addActionListener(this);
    defaultPanel.add(pickFacturaButton, new AbsoluteConstraints(315, 45, -1, -1));

    facturaLabel.setText("para FACTURAS(1)");
    defaultPanel.add(facturaLabel, new AbsoluteConstraints(45, 45, -1, -1));

    pickBoletaButton.setText("...");
    pickBoletaButton.addActionListener(this);
    defaultPanel.add(pickBoletaButton, new AbsoluteConstraints(315, 72, -1, -1));

    defaultListLabel.setForeground(new java.awt.Color(0, 0, 255));
    defaultListLabel.setText("Listas de Precios por defecto:");
    defaultPanel.add(defaultListLabel, new AbsoluteConstraints(27, 18, -1, -1));

    defaultButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 12, 5));

    editDefaultButton.setText("Modificar");
    editDefaultButton.addActionListener(this);
    defaultButtonPanel.add(editDefaultButton);

    saveDefaultButton.setText("Guardar");
    saveDefaultButton.addActionListener(this);
    defaultButtonPanel.add(saveDefaultButton);

    cancelDefaultButton.setText("Cancelar");
    cancelDefaultButton.addActionListener(this);
    defaultButtonPanel.add(cancelDefaultButton);

    defaultPanel.add(defaultButtonPanel, new AbsoluteConstraints(9, 306, 405, 36));

    helpPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Ayuda"));
    helpPanel.setLayout(new java.awt.BorderLayout());

    helpTextArea.setColumns(20);
    helpTextArea.setEditable(false);
    helpTextArea.setFont(new java.awt.Font("Monospaced", 0, 11));
    helpTextArea.setLineWrap(true);
    helpTextArea.setRows(5);
    // The numbers (1), (2) and (3) in this text match the captions of facturaLabel, boletaLabel
    // and informeLabel on the same tab.
    helpTextArea.setText("Al emitir una factura, boleta, u otros documentos, por defecto se usa una determinada lista de precios para los productos a agregar al documento.\nLa lista de precios que se usa, es la que se encuentre asignada al cliente.\n\nCuando usted registra un NUEVO CLIENTE en el programa, a dicho cliente, por defecto, se le asignará la lista (1), A MENOS QUE usted se encuentre EMITIENDO una BOLETA, en cuyo caso se le asignaría la lista (2).\n\nEn el caso de las BOLETAS SIN CLIENTE, se usa por defecto la lista (2).\n\nPor último, la lista (3) es la que se selecciona por defecto en otras pantallas, normalmente informes.");
    helpScrollPane.setViewportView(helpTextArea);

    helpPanel.add(helpScrollPane, java.awt.BorderLayout.CENTER);

    defaultPanel.add(helpPanel, new AbsoluteConstraints(9, 135, 405, 153));

    informeLabel.setText("para INFORMES(3)");
    defaultPanel.add(informeLabel, new AbsoluteConstraints(45, 99, -1, -1));

    informeField.setEditable(false);
    defaultPanel.add(informeField, new AbsoluteConstraints(162, 99, 153, -1));

    pickInformeButton.setText("...");
    pickInformeButton.addActionListener(this);
    defaultPanel.add(pickInformeButton, new AbsoluteConstraints(315, 99, -1, -1));

    tabbedPane.addTab("Lista por Defecto", defaultPanel);

    pondPanel.setLayout(new AbsoluteLayout());

    pondButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 12, 5));

    editPondButton.setText("Modificar");
    editPondButton.addActionListener(this);
    pondButtonPanel.add(editPondButton);

    savePondButton.setText("Guardar");
    savePondButton.addActionListener(this);
    pondButtonPanel.add(savePondButton);

    cancelPondButton.setText("Cancelar");
    cancelPondButton.addActionListener(this);
    pondButtonPanel.add(cancelPondButton);

    pondPanel.add(pondButtonPanel, new AbsoluteConstraints(0, 306, 414, 36));

    pondLabelLine1.setText("Cuando se repite el mismo producto en más de un detalle,");
    pondPanel.add(pondLabelLine1, new AbsoluteConstraints(18, 117, -1, -1));

    pondLabelLine2.setText("hay que decidir si las cantidades del producto son sumables,");
    pondPanel.add(pondLabelLine2, new AbsoluteConstraints(18, 135, -1, -1));

    pondButtonGroup.add(pondIndependentRadio);
    pondIndependentRadio.setText("Las cantidades son independientes.");
    pondIndependentRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    pondIndependentRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
    pondPanel.add(pondIndependentRadio, new AbsoluteConstraints(108, 198, -1, -1));

    pondButtonGroup.add(pondSumRadio);
    pondSumRadio.setText("Las cantidades son sumables.");
    pondSumRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    pondSumRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
    pondPanel.add(pondSumRadio, new AbsoluteConstraints(108, 225, -1, -1));

    pondLabelLine3.setText("que cuentan con limitaciones al descuento que pueden otorgar,");
    pondPanel.add(pondLabelLine3, new AbsoluteConstraints(18, 63, -1, -1));

    pondLabelLine4.setText("se debe validar que los valores del documento no queden");
    pondPanel.add(pondLabelLine4, new AbsoluteConstraints(18, 81, -1, -1));

    pondLabelLine5.setText("por debajo de lo permitido.");
    pondPanel.add(pondLabelLine5, new AbsoluteConstraints(18, 99, -1, -1));

    pondLabelLine6.setText("para efectos de la ponderación de su precio, si aplica.");
    pondPanel.add(pondLabelLine6, new AbsoluteConstraints(18, 153, -1, -1));

    pondLabelLine0.setText("Respecto a cotizaciones y notas de venta emitidas por vendedores");
    pondPanel.add(pondLabelLine0, new AbsoluteConstraints(18, 45, -1, -1));

    tabbedPane.addTab("Pond. x Cantidad", pondPanel);

    otherPanel.setLayout(new AbsoluteLayout());

    otherLabelLine1.setText("En principio es posible dar descuento en una venta de tres formas:");
    otherPanel.add(otherLabelLine1, new AbsoluteConstraints(18, 36, -1, -1));

    otherLabelLine2.setText("bajando el precio unitario, indicando un descuento unitario(al detalle),");
    otherPanel.add(otherLabelLine2, new AbsoluteConstraints(18, 54, -1, -1));

    otherLabelLine3.setText("Los usuarios es posible restringirlos en los valores finales,");
    otherPanel.add(otherLabelLine3, new AbsoluteConstraints(18, 126, -1, -1));

    otherLabelLine4.setText("pero podría ud considerar conveniente restringir también la forma.");
    otherPanel.add(otherLabelLine4, new AbsoluteConstraints(18, 144, -1, -1));

    otherDiscountRadio1.setText("permitir bajar el precio de cualquier forma");
    otherPanel.add(otherDiscountRadio1, new AbsoluteConstraints(45, 189, -1, -1));

    otherDiscountRadio2.setText("permitir sólo bajarlo con descuentos unitarios");
    otherPanel.add(otherDiscountRadio2, new AbsoluteConstraints(45, 216, -1, -1));

    otherLabelLine5.setText("o dando un descuento global al documento.");
    otherPanel.add(otherLabelLine5, new AbsoluteConstraints(18, 72, -1, -1));

    tabbedPane.addTab("Otros", otherPanel);

    // The tabbed pane and the root panel share the same 441 by 396 bounds, and pack then sizes the
    // dialog around them.
    rootPanel.add(tabbedPane, new AbsoluteConstraints(2, 1, 441, 396));

    getContentPane().add(rootPanel, new AbsoluteConstraints(0, 0, 441, 396));

    pack();
  }

  /**
   * Compares the event source by identity with each button in turn. A source that matches none of
   * them is ignored. The event is passed along, but none of the handlers reads it.
   */
  @Override
  public void actionPerformed(java.awt.event.ActionEvent evt) {
    if (evt.getSource() == editPriceButton) { editPrice(evt); }
    else if (evt.getSource() == savePriceButton) { savePrice(evt); }
    else if (evt.getSource() == cancelPriceButton) { cancelPriceEdit(evt); }
    else if (evt.getSource() == helpMarginButton) { showMarginHelp(evt); }
    else if (evt.getSource() == helpQtyButton) { showQtyHelp(evt); }
    else if (evt.getSource() == editMarginButton) { editMargin(evt); }
    else if (evt.getSource() == saveMarginButton) { saveMargin(evt); }
    else if (evt.getSource() == cancelMarginButton) { cancelMarginEdit(evt); }
    else if (evt.getSource() == pickFacturaButton) { pickFactura(evt); }
    else if (evt.getSource() == pickBoletaButton) { pickBoleta(evt); }
    else if (evt.getSource() == editDefaultButton) { editDefault(evt); }
    else if (evt.getSource() == saveDefaultButton) { saveDefault(evt); }
    else if (evt.getSource() == cancelDefaultButton) { cancelDefaultEdit(evt); }
    else if (evt.getSource() == pickInformeButton) { pickInforme(evt); }
    else if (evt.getSource() == editPondButton) { editPond(evt); }
    else if (evt.getSource() == savePondButton) { savePond(evt); }
    else if (evt.getSource() == cancelPondButton) { cancelPondEdit(evt); }
  }

  private void cancelPondEdit(java.awt.event.ActionEvent evt) {
    // Reloading discards the radio choice made while editing.
    loadPondOptions();
    // Set again here because loadPondOptions returns early on failure. In that case the section
    // still returns to view mode, but the edited, unsaved selection stays on screen.
    sumState = 2; refreshEnabledState();
  }

  private void savePond(java.awt.event.ActionEvent evt) {
    // Encodes the choice as 0 for independent and 1 for sumable, the values loadPondOptions tells
    // apart by comparing with 0.
    int pond = 0;
    if (pondSumRadio.isSelected()) pond = 1;
    try {
      AppContext.CatalogService.setQuantitySumMode(AppContext.Session, pond);
    } catch (Exception e) { UtilI.showError(this, e); return; }
    sumState = 2; refreshEnabledState();
  }

  private void editPond(java.awt.event.ActionEvent evt) {
    // Only unlocks the controls; nothing is read or written until Guardar or Cancelar.
    sumState = 4; refreshEnabledState();
  }

  private void cancelPriceEdit(java.awt.event.ActionEvent evt) {
    // Restores the stored modes and decimals over any unsaved edits. The next line returns the
    // section to view mode even if the reload fails.
    loadPriceOptions();
    priceState = 2; refreshEnabledState();
  }

  private void editPrice(java.awt.event.ActionEvent evt) {
    priceState = 4; refreshEnabledState();
  }

  private void savePrice(java.awt.event.ActionEvent evt) {
    // Confirmation comes before anything else, so declining leaves the section in edit mode
    // without running validation.
    if (!UtilI.confirm(this, "Está completamente SEGURO?")) return;
    // Each mode starts as net. The detail mode becomes with-VAT only when its radio is selected.
    // The entry mode becomes with-VAT or both from the other two radios. A group with nothing
    // selected therefore sends net.
    int displayDetails = DocumentTypes.PRICE_NET;
    if (detailGrossRadio.isSelected()) displayDetails = DocumentTypes.PRICE_WITH_VAT;
    int updatePrices = DocumentTypes.PRICE_NET;
    if (priceGrossIncludedRadio.isSelected()) updatePrices = DocumentTypes.PRICE_WITH_VAT;
    else if (priceBothRadio.isSelected()) updatePrices = DocumentTypes.PRICE_BOTH;
    // Validation runs after the confirmation and before any service call, and parseInt on the next
    // line relies on it. The error text gives 0 to 6 as the allowed range. If the check fails the
    // save stops and the section stays editable.
    if (!Validador.esInt(decimalsField.getText(), 0, 6)) {
      UtilI.showError(this, "Ingrese cantidad de decimales válida, de 0 a 6."); return;
    }
    int decimals = Integer.parseInt(decimalsField.getText());
    try {
      // All three values are sent in one call, so they are stored together; a failure keeps state
      // 4 and the edited values.
      AppContext.CatalogService.savePriceModes(AppContext.Session, updatePrices, displayDetails, decimals);
    } catch (Exception e) { UtilI.showError(this, e); return; }
    priceState = 2; refreshEnabledState();
  }

  private void showQtyHelp(java.awt.event.ActionEvent evt) {
    // Explains the quantity factor radios: with multiply the factors multiply the list prices,
    // with divide the prices are divided by them.
    UtilI.showMessage(this, "Si se marca \"se multiplica\", entonces los factores presentes en una ponderación\nde precios según cantidad definida, multiplican los precios originales en las listas de precios.\nSi se marca \"se divide\" entonces los precios se dividen por las constantes a definir.");
  }

  private void showMarginHelp(java.awt.event.ActionEvent evt) {
    // Worked example from the text: cost 1,000 and margin 30% gives 1,000 × 1.30 = 1,300 under
    // multiply, and 1,000 / (1 − 0.30) = 1,428.57, shown as 1,429, under divide.
    UtilI.showMessage(this, "Si se marca \"se multiplica\", entonces los márgenes definidos en listas de precios\ndefinen porcentaje sobre los precios de costo. Por ejemplo, si precio de costo es $ 1.000,\ny margen es 30%, entonces el valor de venta sería $ 1.300.\nSi se marca \"se divide\", entonces dichos márgenes definen un porcentaje del valor\nde venta. Por ejemplo, si precio de costo es $ 1.000, y margen es 30%,\nentonces el valor de venta sería $ 1.429 (o sea, 1.000 / 0.70).");
  }

  private void cancelMarginEdit(java.awt.event.ActionEvent evt) {
    // Reloads the three types, discarding unsaved radio changes. The recalculation choice is left
    // as it is here; editMargin clears it on the next edit.
    loadMarginOptions();
    marginState = 2; refreshEnabledState();
  }

  private void editMargin(java.awt.event.ActionEvent evt) {
    marginState = 4; refreshEnabledState();
    // Clearing the recalculation choice on every entry into edit mode forces the user to choose
    // margins or prices again, because saveMargin will not save without one.
    recalcButtonGroup.clearSelection();
  }

  private void saveMargin(java.awt.event.ActionEvent evt) {
    // Two guards come first. A recalculation option must be selected, and then the user must
    // accept a confirmation whose wording depends on whether prices or only margins will be
    // recalculated. Selecting nothing or declining returns with the section still editable.
    if (recalcMarginOnlyRadio.isSelected() || recalcPricesRadio.isSelected()) {
      if (recalcPricesRadio.isSelected()) {
        if (!UtilI.confirm(this, "Está SEGURO? Si ha efectuado cambios a los tipos de márgenes,\nSE RECALCULARÁN los precios de venta de los productos.")) return;
      } else {
        if (!UtilI.confirm(this, "Está SEGURO? Si ha efectuado cambios a los tipos de márgenes,\nSE RECALCULARÁN los valores de MÁRGENES de venta de los productos.")) return;
      }
    } else {
      UtilI.showMessage(this, "Por favor indique opción, sobre si recalcular precios o sólo márgenes.");
      return;
    }
    // recalcular
    String marginType = "M", pondType = "M", reportType = "M";
    if (marginListDivideRadio.isSelected()) marginType = "D";
    if (qtyDivideRadio.isSelected()) pondType = "D";
    if (marginReportDivideRadio.isSelected()) reportType = "D";
    try {
      // The last argument is true when the prices radio is selected and false when only margins
      // are to be recalculated. On failure the section stays at state 4.
      AppContext.CatalogService.saveMarginTypes(AppContext.Session, marginType, pondType, reportType, recalcPricesRadio.isSelected());
    } catch (Exception e) { UtilI.showError(this, e); return; }
    marginState = 2; refreshEnabledState();
  }

  private void pickFactura(java.awt.event.ActionEvent evt) {
    // The same selector arguments are used for all three pick buttons, so any list it offers can
    // fill any of the three slots.
    PriceListDialog menu = new PriceListDialog(this, true, PriceList.TYPE, false);
    // A null result leaves the current choice untouched.
    if (menu.getResult() == null) return;
    // The chosen list is only kept in memory and shown. It is not stored until saveDefault, and
    // cancelDefaultEdit replaces it with the stored one.
    facturaList = (PriceList)menu.getResult();
    facturaField.setText(facturaList.name);
  }

  private void editDefault(java.awt.event.ActionEvent evt) {
    // Enables the three "..." buttons along with Guardar and Cancelar; the list fields themselves
    // stay read-only.
    defaultListState = 4; refreshEnabledState();
  }

  private void saveDefault(java.awt.event.ActionEvent evt) {
    try {
      // Sends the ids of all three current lists together, including those not picked again. On
      // failure the section stays at state 4 with the picked names still shown.
      AppContext.DataAccess.saveDefaultLists(AppContext.Session, facturaList.id, boletaList.id, informeList.id);
    } catch (Exception e) { UtilI.showError(this, e); return; }
    defaultListState = 2; refreshEnabledState();
  }

  private void cancelDefaultEdit(java.awt.event.ActionEvent evt) {
    // Reloads the stored lists into both the fields and the three PriceList variables, undoing any
    // picks. The next line returns to view mode even if the reload fails.
    loadDefaultLists();
    defaultListState = 2; refreshEnabledState();
  }

  private void pickBoleta(java.awt.event.ActionEvent evt) {
    // Same flow as pickFactura: a null result keeps the current boleta list, and a new one is held
    // only until saveDefault stores it.
    PriceListDialog menu = new PriceListDialog(this, true, PriceList.TYPE, false);
    if (menu.getResult() == null) return;
    boletaList = (PriceList)menu.getResult();
    boletaField.setText(boletaList.name);
  }

  private void pickInforme(java.awt.event.ActionEvent evt) {
    // Same flow as the other pickers. The list chosen here becomes the one selected by default in
    // other screens once it is saved.
    PriceListDialog menu = new PriceListDialog(this, true, PriceList.TYPE, false);
    if (menu.getResult() == null) return;
    informeList = (PriceList)menu.getResult();
    informeField.setText(informeList.name);
  }

  /**
   * Each widget below is created once in buildComponents and kept for the life of the dialog. The
   * load methods write into them, and the save methods read from them directly.
   */
  private javax.swing.JLabel informeLabel;
  private javax.swing.JTextField informeField;
  private javax.swing.JButton pickInformeButton;
  private javax.swing.JLabel facturaLabel;
  private javax.swing.JLabel pondLabelLine1;
  private javax.swing.JLabel pondLabelLine2;
  private javax.swing.JLabel pondLabelLine3;
  private javax.swing.JLabel pondLabelLine4;
  private javax.swing.JLabel pondLabelLine5;
  private javax.swing.JLabel pondLabelLine6;
  private javax.swing.JLabel pondLabelLine0;
  private javax.swing.JPanel rootPanel;
  private javax.swing.JLabel otherLabelLine1;
  private javax.swing.JLabel otherLabelLine2;
  private javax.swing.JLabel boletaLabel;
  private javax.swing.JLabel defaultListLabel;
  private javax.swing.JLabel marginHelpLabel;
  private javax.swing.JLabel otherLabelLine3;
  private javax.swing.JLabel otherLabelLine4;
  private javax.swing.JLabel otherLabelLine5;
  private javax.swing.JLabel marginRecalcLabel;
  private javax.swing.JLabel marginTypeLabel;
  private javax.swing.JLabel qtyPondLabel;
  private javax.swing.JLabel reportMarginLabel;
  private javax.swing.JLabel priceDetailLabel;
  private javax.swing.JLabel priceGeneralLabel;
  private javax.swing.JLabel decimalsLabel;
  private javax.swing.JRadioButton priceGrossIncludedRadio;
  private javax.swing.JPanel helpPanel;
  private javax.swing.JPanel marginPanel;
  private javax.swing.JPanel defaultPanel;
  private javax.swing.JPanel marginButtonPanel;
  private javax.swing.JPanel pricePanel;
  private javax.swing.JPanel priceButtonPanel;
  private javax.swing.JPanel pondPanel;
  private javax.swing.JPanel pondButtonPanel;
  private javax.swing.JPanel defaultButtonPanel;
  private javax.swing.JRadioButton otherDiscountRadio1;
  private javax.swing.JRadioButton otherDiscountRadio2;
  private javax.swing.JScrollPane helpScrollPane;
  private javax.swing.JPanel otherPanel;
  private javax.swing.JRadioButton pondIndependentRadio;
  private javax.swing.JRadioButton pondSumRadio;
  private javax.swing.ButtonGroup otherButtonGroup;
  private javax.swing.JTabbedPane tabbedPane;
  private javax.swing.JTextArea helpTextArea;
  private javax.swing.JTextField boletaField;
  private javax.swing.JTextField facturaField;
  private javax.swing.JTextField decimalsField;
  private javax.swing.JRadioButton priceNetRadio;
  private javax.swing.JRadioButton priceBothRadio;
  private javax.swing.JRadioButton detailNetRadio;
  private javax.swing.JRadioButton detailGrossRadio;
  private javax.swing.JRadioButton marginReportDivideRadio;
  private javax.swing.JRadioButton marginReportMultiplyRadio;
  private javax.swing.JRadioButton marginListDivideRadio;
  private javax.swing.JRadioButton marginListMultiplyRadio;
  private javax.swing.JRadioButton qtyDivideRadio;
  private javax.swing.JRadioButton qtyMultiplyRadio;
  /**
   * These two radios belong to recalcButtonGroup. Their selection is never loaded from a service
   * and only decides which recalculation saveMargin requests.
   */
  private javax.swing.JRadioButton recalcMarginOnlyRadio;
  private javax.swing.JRadioButton recalcPricesRadio;
  private javax.swing.ButtonGroup priceButtonGroup;
  private javax.swing.ButtonGroup qtyButtonGroup;
  private javax.swing.ButtonGroup marginButtonGroup;
  private javax.swing.ButtonGroup reportButtonGroup;
  private javax.swing.ButtonGroup detailButtonGroup;
  private javax.swing.ButtonGroup pondButtonGroup;
  private javax.swing.JButton pickFacturaButton;
  private javax.swing.JButton pickBoletaButton;
  private javax.swing.ButtonGroup recalcButtonGroup;
  private javax.swing.JButton helpMarginButton;
  private javax.swing.JButton helpQtyButton;
  private javax.swing.JButton editPriceButton;
  private javax.swing.JButton savePriceButton;
  private javax.swing.JButton cancelPriceButton;
  private javax.swing.JButton editMarginButton;
  private javax.swing.JButton saveMarginButton;
  private javax.swing.JButton cancelMarginButton;
  private javax.swing.JButton editDefaultButton;
  private javax.swing.JButton saveDefaultButton;
  private javax.swing.JButton cancelDefaultButton;
  private javax.swing.JButton editPondButton;
  private javax.swing.JButton savePondButton;
  private javax.swing.JButton cancelPondButton;

}
