/*
 * Shows a dialog for the default options that quotations use: folio start and increment, default
 * validity in days, default line format, print modality, revision numbering, extended product
 * detail, currency prompts and a purchase order field. The constructor builds the Swing tree and
 * drops the modality tab. loadSettings then reads each value through AppContext.CatalogService
 * with the current AppContext.Session and pushes it into the controls. A small view/edit cycle
 * lives in the state field: Modificar starts editing, Guardar validates and writes all ten values
 * in one saveQuotationOptions call, and Cancelar reloads from the service. updateEditableState
 * maps state to usable controls and runs after every state change.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import reutil.UtilI;

/**
 * The dialog is its own ActionListener for the three buttons, so every button click arrives in
 * actionPerformed and is routed by comparing the event source.
 */
public class QuotationOptionsDialog extends JDialog implements ActionListener {

  /**
   * The modal flag goes straight to JDialog. With a modal dialog, showWindow presumably blocks
   * until it closes, so all loading must finish before that last call.
   */
  public QuotationOptionsDialog(JFrame parent, boolean modal) {
    super(parent, modal);
    // buildComponents must run first because it creates every field used below; removing the tab
    // or loading settings before it would hit null references.
    buildComponents();
    // Only the tab is removed from the pane; the modality radios still exist and are set by
    // loadSettings and read by onSave, so the stored modality is written back unchanged unless it
    // was a value other than 1 (see loadSettings).
    tabbedPane.remove(modalityPanel);
    loadSettings();
    UtilI.showWindow(this);
  }
  
  /**
   * Reads all settings into locals first and only touches the controls once every call has
   * succeeded, so a failure part way never leaves the form half refreshed.
   */
  private void loadSettings() {
    int startNumber, increment, validityDays, formatType,
        modality, useRevisionNumber, image, allowCurrencyOption, forcedCurrencyOption, includeSO;
    // Ten separate service calls, each given the shared AppContext.Session. The last five go
    // through getIntParameter with a parameter key, and each is treated as a 1/0 flag below.
    try {
      startNumber = facturacion.app.AppContext.CatalogService.getQuotationFolioStart(facturacion.app.AppContext.Session);
      increment = facturacion.app.AppContext.CatalogService.getQuotationFolioIncrement(facturacion.app.AppContext.Session);
      validityDays = facturacion.app.AppContext.CatalogService.getQuotationValidityDays(facturacion.app.AppContext.Session);
      formatType = facturacion.app.AppContext.CatalogService.getQuotationFormat(facturacion.app.AppContext.Session);
      modality = facturacion.app.AppContext.CatalogService.getQuotationPrintMode(facturacion.app.AppContext.Session);
      useRevisionNumber = facturacion.app.AppContext.CatalogService.getIntParameter(facturacion.app.AppContext.Session,
          "usarNRevisionCot");
      image = facturacion.app.AppContext.CatalogService.getIntParameter(facturacion.app.AppContext.Session,
          "conDetalleExtendido");
      allowCurrencyOption = facturacion.app.AppContext.CatalogService.getIntParameter(facturacion.app.AppContext.Session,
          "opcionTipoMonedaCot");
      forcedCurrencyOption = facturacion.app.AppContext.CatalogService.getIntParameter(facturacion.app.AppContext.Session,
          "confirmarTipoMonedaCot");
      includeSO = facturacion.app.AppContext.CatalogService.getIntParameter(facturacion.app.AppContext.Session,
          "cotConOC");
    }
    catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }
    // Only 1 means partial; any other stored value selects total. onSave writes total back as 0,
    // so a stored 2 would become 0 after the next save.
    if (modality == 1) {
      partialModeRadio.setSelected(true);
    }
    else {
      totalModeRadio.setSelected(true);
    }
    // Numbers are shown with string concatenation, so a start of 100 appears as "100" and onSave
    // can parse it back with Integer.parseInt.
    startNumberField.setText("" + startNumber);
    incrementField.setText("" + increment);
    validityDaysField.setText("" + validityDays);
    // 0 selects standard 1, and each ItemGroup constant selects its matching radio. Any other
    // value falls to standard 2, which is the choice onSave stores as ItemGroup.DESCRIPTION_PRICE.
    // The checks run in order, so the first matching branch wins.
    if (formatType == 0) {
      standard1FormatRadio.setSelected(true);
    }
    else if (formatType == facturacion.ent.ItemGroup.QUANTITY_DESCRIPTION_TOTAL) {
      totalOnlyFormatRadio.setSelected(true);
    }
    else if (formatType == facturacion.ent.ItemGroup.SQUARE_METERS) {
      m2FormatRadio.setSelected(true);
    }
    else if (formatType == facturacion.ent.ItemGroup.SQUARE_CENTIMETERS) {
      cm2FormatRadio.setSelected(true);
    }
    else if (formatType == facturacion.ent.ItemGroup.DIMENSIONS_UNIT_PRICE) {
      priceDimensionsFormatRadio.setSelected(true);
    }
    else {
      standard2FormatRadio.setSelected(true);
    }
    // Flags are checked with == 1, so 0 or any unexpected value leaves the box unchecked. Saving
    // then stores 0 for that flag.
    useRevisionCheckBox.setSelected(useRevisionNumber == 1);
    // The image option is held by a two-button group. Setting one of them is what guarantees a
    // selection, since a ButtonGroup starts with nothing selected.
    if (image == 1) {
      yesImageRadio.setSelected(true);
    }
    else {
      noImageRadio.setSelected(true);
    }
    allowCurrencyCheckBox.setSelected(allowCurrencyOption == 1);
    forceCurrencyCheckBox.setSelected(forcedCurrencyOption == 1);
    includePurchaseOrderCheckBox.setSelected(includeSO == 1);
    // A successful load always ends in viewing mode. That is how both the first display and
    // Cancelar lock the form again.
    state = 2;
    updateEditableState();
  }
  
  // state 2 = viewing, state 4 = editing
  private void updateEditableState() {
    totalModeRadio.setEnabled(state == 4);
    partialModeRadio.setEnabled(state == 4);
    startNumberField.setEditable(state == 4);
    incrementField.setEditable(state == 4);
    validityDaysField.setEditable(state == 4);
    useRevisionCheckBox.setEnabled(state == 4);
    standard1FormatRadio.setEnabled(state == 4);
    totalOnlyFormatRadio.setEnabled(state == 4);
    m2FormatRadio.setEnabled(state == 4);
    cm2FormatRadio.setEnabled(state == 4);
    priceDimensionsFormatRadio.setEnabled(state == 4);
    standard2FormatRadio.setEnabled(state == 4);
    yesImageRadio.setEnabled(state == 4);
    noImageRadio.setEnabled(state == 4);
    allowCurrencyCheckBox.setEnabled(state == 4);
    forceCurrencyCheckBox.setEnabled(state == 4);
    // The notes text area is absent from this list, so it is never locked in either state. Its
    // text is informational and never read back.
    includePurchaseOrderCheckBox.setEnabled(state == 4);
    modifyButton.setEnabled(state == 2);
    saveButton.setEnabled(state == 4);
    cancelButton.setEnabled(state == 4);
  }
  
  /**
   * Creates every component, then lays them out with the NetBeans AbsoluteLayout at fixed pixel
   * positions. Any new control needs explicit coordinates that avoid the existing ones, and pack()
   * sizes the window from the fixed 405x378 main panel.
   */
  private void buildComponents() {
    formatButtonGroup = new ButtonGroup();
    modeButtonGroup = new ButtonGroup();
    imageButtonGroup = new ButtonGroup();
    // This fourth group is created but no button is added to it anywhere in the shown code.
    spareButtonGroup = new ButtonGroup();
    mainPanel = new JPanel();
    buttonPanel = new JPanel();
    modifyButton = new JButton();
    saveButton = new JButton();
    cancelButton = new JButton();
    tabbedPane = new JTabbedPane();
    modalityPanel = new JPanel();
    modalityLabel = new JLabel();
    totalModeRadio = new JRadioButton();
    partialModeRadio = new JRadioButton();
    totalNoteLine1Label = new JLabel();
    totalNoteLine2Label = new JLabel();
    partialNoteLine1Label = new JLabel();
    partialNoteLine2Label = new JLabel();
    preprintedNoteLabel = new JLabel();
    ignoredOptionsLabel1 = new JLabel();
    ignoredOptionsLabel2 = new JLabel();
    totalStarLabel = new JLabel();
    partialStarLabel = new JLabel();
    formatPanel = new JPanel();
    standard1FormatRadio = new JRadioButton();
    totalOnlyFormatRadio = new JRadioButton();
    m2FormatRadio = new JRadioButton();
    priceDimensionsFormatRadio = new JRadioButton();
    formatLabel = new JLabel();
    formatNoteLine1Label = new JLabel();
    formatNoteLine2Label = new JLabel();
    standard2FormatRadio = new JRadioButton();
    cm2FormatRadio = new JRadioButton();
    folioPanel = new JPanel();
    folioBorderPanel = new JPanel();
    startNumberLabel = new JLabel();
    incrementLabel = new JLabel();
    startNumberField = new JTextField();
    incrementField = new JTextField();
    validityLabel = new JLabel();
    validityDaysField = new JTextField();
    daysLabel = new JLabel();
    validityNoteLabel = new JLabel();
    useRevisionCheckBox = new JCheckBox();
    revisionNoteLine1Label = new JLabel();
    revisionNoteLine2Label = new JLabel();
    otherPanel = new JPanel();
    productDataLabel = new JLabel();
    productDataDetailLabel = new JLabel();
    defaultQuestionLabel = new JLabel();
    noImageRadio = new JRadioButton();
    yesImageRadio = new JRadioButton();
    notesPanel = new JPanel();
    notesScrollPane = new JScrollPane();
    notesTextArea = new JTextArea();
    currencyPanel = new JPanel();
    allowCurrencyCheckBox = new JCheckBox();
    forceCurrencyCheckBox = new JCheckBox();
    includePurchaseOrderCheckBox = new JCheckBox();

    // DISPOSE_ON_CLOSE releases the dialog when closed, so closing it during editing simply drops
    // unsaved changes without calling onCancel.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Opciones sobre Cotizaciones");
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    // A centred FlowLayout with 12 px gaps keeps the three buttons together, and the strip sits at
    // y=342 under the 324 px tall tabbed pane.
    buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 12, 5));

    modifyButton.setText("Modificar");
    modifyButton.addActionListener(this);
    buttonPanel.add(modifyButton);

    saveButton.setText("Guardar");
    saveButton.addActionListener(this);
    buttonPanel.add(saveButton);

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);

    mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 342, 405, 36));

    modalityPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    modalityLabel.setText("Indique la modalidad de impresión");
    modalityPanel.add(modalityLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

    // Each radio joins its ButtonGroup before being placed, so only one print modality can be
    // selected. The same pattern is used for the format and image radios.
    modeButtonGroup.add(totalModeRadio);
    totalModeRadio.setText("TOTAL");
    totalModeRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    totalModeRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
    modalityPanel.add(totalModeRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 63, -1, -1));

    modeButtonGroup.add(partialModeRadio);
    partialModeRadio.setText("PARCIAL");
    partialModeRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    partialModeRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
    modalityPanel.add(partialModeRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 63, -1, -1));

    totalNoteLine1Label.setText("La impresión total imprime todo el contenido de la cotización,");
    modalityPanel.add(totalNoteLine1Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 108, -1, -1));

    totalNoteLine2Label.setText("y la numeración la da el programa.");
    modalityPanel.add(totalNoteLine2Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 126, -1, -1));

    partialNoteLine1Label.setText("La impresión parcial sólo imprime datos relevantes,");
    modalityPanel.add(partialNoteLine1Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 153, -1, -1));

    partialNoteLine2Label.setText("de igual forma que las facturas, por ejemplo.");
    modalityPanel.add(partialNoteLine2Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 171, -1, -1));

    preprintedNoteLabel.setText("La numeración se asume pre-impresa.");
    modalityPanel.add(preprintedNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 189, -1, -1));

    ignoredOptionsLabel1.setText("En esta modalidad, el resto de estas opciones se ignorarán,");
    modalityPanel.add(ignoredOptionsLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 207, -1, -1));

    ignoredOptionsLabel2.setText("excepto la validez por defecto.");
    modalityPanel.add(ignoredOptionsLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 225, -1, -1));

    totalStarLabel.setText("*");
    modalityPanel.add(totalStarLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 108, -1, -1));

    partialStarLabel.setText("*");
    modalityPanel.add(partialStarLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 153, -1, -1));

    // The modality tab is added like the others but is taken out again in the constructor right
    // after this method returns.
    tabbedPane.addTab("Modalidad Impresión", modalityPanel);

    formatPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    // The six format radios share formatButtonGroup, so exactly one becomes selected once
    // loadSettings runs. Their visual order depends on the y values, not on the order they are
    // added, which is why standard 2 appears second at y=81 even though it is added later.
    formatButtonGroup.add(standard1FormatRadio);
    standard1FormatRadio.setText("Cantidad, Descripción, Precio U., Total (ESTÁNDAR 1)");
    formatPanel.add(standard1FormatRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 54, -1, -1));

    formatButtonGroup.add(totalOnlyFormatRadio);
    totalOnlyFormatRadio.setText("Cantidad, Descripción, Total");
    formatPanel.add(totalOnlyFormatRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 108, -1, -1));

    formatButtonGroup.add(m2FormatRadio);
    m2FormatRadio.setText("Cantidad, Dimensiones, Descripción, M2, $ x M2, Total");
    formatPanel.add(m2FormatRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 135, -1, -1));

    formatButtonGroup.add(priceDimensionsFormatRadio);
    priceDimensionsFormatRadio.setText("Cantidad, Dimensiones, Descripción, Precio U., Total");
    formatPanel.add(priceDimensionsFormatRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 189, -1, -1));

    formatLabel.setText("Indique el FORMATO a usar POR DEFECTO :");
    formatPanel.add(formatLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

    formatNoteLine1Label.setText("El despliegue de Nos., Códigos y Desctos U. no depende de esto,");
    formatPanel.add(formatNoteLine1Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 234, -1, -1));

    formatNoteLine2Label.setText("excepto el tercero, que no acepta descuentos unitarios.");
    formatPanel.add(formatNoteLine2Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 252, -1, -1));

    formatButtonGroup.add(standard2FormatRadio);
    standard2FormatRadio.setText("Descripción, Precio (ESTÁNDAR 2)");
    formatPanel.add(standard2FormatRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 81, -1, -1));

    formatButtonGroup.add(cm2FormatRadio);
    cm2FormatRadio.setText("Cantidad, Dimensiones, Descripción, CM2, $ x CM2, Total");
    formatPanel.add(cm2FormatRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 162, -1, -1));

    tabbedPane.addTab("Formato x defecto", formatPanel);

    folioPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    // The titled border groups the start number and increment fields visually; it does not affect
    // how their values are validated or saved.
    folioBorderPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Truncado de Folio", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
    folioBorderPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    startNumberLabel.setText("Inicio de Numeración");
    folioBorderPanel.add(startNumberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

    incrementLabel.setText("Incremento");
    folioBorderPanel.add(incrementLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

    // Right alignment suits the numeric values these fields hold. Their 54 px width is fixed by
    // the AbsoluteConstraints.
    startNumberField.setHorizontalAlignment(JTextField.RIGHT);
    folioBorderPanel.add(startNumberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 36, 54, -1));

    incrementField.setHorizontalAlignment(JTextField.RIGHT);
    folioBorderPanel.add(incrementField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 63, 54, -1));

    folioPanel.add(folioBorderPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 27, 261, 99));

    validityLabel.setText("Validez por defecto");
    folioPanel.add(validityLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 153, -1, -1));

    validityDaysField.setHorizontalAlignment(JTextField.RIGHT);
    folioPanel.add(validityDaysField, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 153, 54, -1));

    daysLabel.setText("días");
    folioPanel.add(daysLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 153, -1, -1));

    validityNoteLabel.setText("Esto significa que, en el módulo de emisión de Cotizaciones,");
    folioPanel.add(validityNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 225, -1, -1));

    useRevisionCheckBox.setText("Usar N° de Revisión");
    folioPanel.add(useRevisionCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 198, -1, -1));

    revisionNoteLine1Label.setText("si usa la opción que permite hacerla a partir de otra cotización");
    folioPanel.add(revisionNoteLine1Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 243, -1, -1));

    revisionNoteLine2Label.setText("para modificar, quedará registro de como estaba antes.");
    folioPanel.add(revisionNoteLine2Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 261, -1, -1));

    tabbedPane.addTab("Folio y Otros", folioPanel);

    otherPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    productDataLabel.setText("Es posible mostrar más datos del producto en las cotizaciones:");
    otherPanel.add(productDataLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 18, -1, -1));

    productDataDetailLabel.setText("una imagen, la descripción extendida y el link a ficha técnica.");
    otherPanel.add(productDataDetailLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

    defaultQuestionLabel.setText("Por defecto quiere que sea así?");
    otherPanel.add(defaultQuestionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

    imageButtonGroup.add(noImageRadio);
    noImageRadio.setText("No");
    otherPanel.add(noImageRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 90, -1, -1));

    imageButtonGroup.add(yesImageRadio);
    yesImageRadio.setText("Sí");
    otherPanel.add(yesImageRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, -1, -1));

    notesPanel.setBorder(BorderFactory.createTitledBorder("Observaciones"));
    notesPanel.setLayout(new BorderLayout());

    // Line wrap with 20 columns and 5 rows, inside a scroll pane, lets the long note fit the
    // 369x144 titled panel.
    notesTextArea.setColumns(20);
    notesTextArea.setFont(new java.awt.Font("Courier New", 0, 12));
    notesTextArea.setLineWrap(true);
    notesTextArea.setRows(5);
    notesTextArea.setText("La imagen a mostrar es la principal del producto.\nNo se " +
    "guarda una copia aparte para la cotización, lo que implica que si usted modifica " +
    "la imagen del producto en su ficha, se modificarán las imágenes desplegadas para " +
    "ese producto en cotizaciones ya hechas.\nEl nombre de la opción se llama \"Detalle " +
    "extendido\".");
    notesScrollPane.setViewportView(notesTextArea);

    notesPanel.add(notesScrollPane, BorderLayout.CENTER);

    otherPanel.add(notesPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 135, 369, 144));

    // Both this panel and the currency panel use the same tab title, so the tabs are told apart
    // only by position.
    tabbedPane.addTab("Otros", otherPanel);

    currencyPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    allowCurrencyCheckBox.setText("Dar opción de usar otro tipo de moneda.");
    currencyPanel.add(allowCurrencyCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 90, -1, -1));

    forceCurrencyCheckBox.setText("Obligar a usuario a especificar la moneda.");
    currencyPanel.add(forceCurrencyCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 117, -1, -1));

    includePurchaseOrderCheckBox.setText("Incluir campo 'Orden de Compra'");
    currencyPanel.add(includePurchaseOrderCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 144, -1, -1));

    tabbedPane.addTab("Otros", currencyPanel);

    // The tabbed pane fills the top of the main panel at 396x324, which leaves the 36 px button
    // strip below it.
    mainPanel.add(tabbedPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, 9, 396, 324));

    getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 405, 378));

    pack();
  }
  
  /**
   * Dispatch is by reference equality on the event source. A new button added with this listener
   * needs its own branch here, or its clicks are ignored silently.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == modifyButton) {
      onModify(e);
    }
    else if (e.getSource() == saveButton) {
      onSave(e);
    }
    else if (e.getSource() == cancelButton) {
      onCancel(e);
    }
  }
  
  /**
   * Discards edits by rereading everything from the service. On success that also returns to
   * viewing mode. If the reload fails, the dialog stays in editing mode with the typed values
   * intact.
   */
  private void onCancel(ActionEvent e) {
    loadSettings();
  }
  
  /**
   * Validation runs field by field and stops at the first failure, with state still 4, so the user
   * can fix the value and press Guardar again. No service call happens until all three fields
   * pass.
   */
  private void onSave(ActionEvent e) {
    // Start number and increment are checked with 1 as the second argument of
    // reutil.Validador.esInt, while validity days below are checked with 0.
    if (!reutil.Validador.esInt(startNumberField.getText(), 1)) {
      UtilI.showMessage(this, "Ingrese un inicio de numeración de folio correcto.");
      return;
    }
    if (!reutil.Validador.esInt(incrementField.getText(), 1)) {
      UtilI.showMessage(this, "Ingrese un incremento de folio correcto.");
      return;
    }
    if (!reutil.Validador.esInt(validityDaysField.getText(), 0)) {
      UtilI.showMessage(this, "Ingrese un número de días correcto.");
      return;
    }
    // Parsing happens only after all three checks pass. For example, "100", "2" and "30" become
    // 100, 2 and 30 for the save call.
    int startNumber = Integer.parseInt(startNumberField.getText());
    int increment = Integer.parseInt(incrementField.getText());
    int validityDays = Integer.parseInt(validityDaysField.getText());
    // The format starts at 0, which stands for standard 1. That value is kept when standard 1 is
    // selected or when no format radio is selected. Otherwise the first selected radio in this
    // chain picks its ItemGroup constant, so with the m2 radio chosen the value becomes
    // ItemGroup.SQUARE_METERS.
    int formatType = 0;
    if (totalOnlyFormatRadio.isSelected()) {
      formatType = facturacion.ent.ItemGroup.QUANTITY_DESCRIPTION_TOTAL;
    }
    else if (m2FormatRadio.isSelected()) {
      formatType = facturacion.ent.ItemGroup.SQUARE_METERS;
    }
    else if (cm2FormatRadio.isSelected()) {
      formatType = facturacion.ent.ItemGroup.SQUARE_CENTIMETERS;
    }
    else if (priceDimensionsFormatRadio.isSelected()) {
      formatType = facturacion.ent.ItemGroup.DIMENSIONS_UNIT_PRICE;
    }
    else if (standard2FormatRadio.isSelected()) {
      formatType = facturacion.ent.ItemGroup.DESCRIPTION_PRICE;
    }
    // Booleans from the controls are turned into the same 1/0 integers that loadSettings compares
    // with 1. A value saved here therefore reloads to the same selection.
    int modality = 0;
    if (partialModeRadio.isSelected()) {
      modality = 1;
    }
    int useRevisionNumber = 0;
    if (useRevisionCheckBox.isSelected()) {
      useRevisionNumber = 1;
    }
    int image = 0;
    if (yesImageRadio.isSelected()) {
      image = 1;
    }
    int allowCurrencyOption = allowCurrencyCheckBox.isSelected() ? 1 : 0;
    int forcedCurrencyOption = forceCurrencyCheckBox.isSelected() ? 1 : 0;
    int includeSO = includePurchaseOrderCheckBox.isSelected() ? 1 : 0;
    // All ten values go in a single call, in the same order as they were read in loadSettings.
    // Whether they are stored together is up to the service.
    try {
      facturacion.app.AppContext.CatalogService.saveQuotationOptions(facturacion.app.AppContext.Session, startNumber, increment,
          validityDays, formatType, modality, useRevisionNumber, image, allowCurrencyOption,
          forcedCurrencyOption, includeSO);
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    // Only after a successful save does the dialog return to viewing. The fields already show what
    // was saved, so nothing is reloaded.
    state = 2;
    updateEditableState();
  }
  
  /**
   * Enables all option controls and puts the cursor in the validity field, the first input on the
   * folio tab the user is likely to change.
   */
  private void onModify(ActionEvent e) {
    state = 4;
    updateEditableState();
    validityDaysField.requestFocus();
  }
  
  /**
   * Starts at 1, which none of the checks in updateEditableState match. The value becomes 2 only
   * after the first successful load, and 4 only through Modificar.
   */
  private int state = 1;
  private javax.swing.JButton cancelButton;
  /**
   * Holds the Sí/No pair for showing extended product detail. The selection maps to the image
   * flag, 1 for Sí and 0 for No.
   */
  private javax.swing.ButtonGroup imageButtonGroup;
  private javax.swing.ButtonGroup spareButtonGroup;
  private javax.swing.ButtonGroup formatButtonGroup;
  private javax.swing.ButtonGroup modeButtonGroup;
  private javax.swing.JButton saveButton;
  private javax.swing.JButton modifyButton;
  private javax.swing.JCheckBox includePurchaseOrderCheckBox;
  private javax.swing.JCheckBox forceCurrencyCheckBox;
  private javax.swing.JCheckBox allowCurrencyCheckBox;
  private javax.swing.JCheckBox useRevisionCheckBox;
  private javax.swing.JLabel validityLabel;
  private javax.swing.JLabel totalNoteLine2Label;
  private javax.swing.JLabel partialNoteLine1Label;
  private javax.swing.JLabel partialNoteLine2Label;
  private javax.swing.JLabel preprintedNoteLabel;
  private javax.swing.JLabel ignoredOptionsLabel1;
  private javax.swing.JLabel ignoredOptionsLabel2;
  private javax.swing.JLabel totalStarLabel;
  private javax.swing.JLabel partialStarLabel;
  private javax.swing.JLabel validityNoteLabel;
  private javax.swing.JLabel revisionNoteLine1Label;
  private javax.swing.JLabel daysLabel;
  private javax.swing.JLabel revisionNoteLine2Label;
  private javax.swing.JLabel productDataLabel;
  private javax.swing.JLabel productDataDetailLabel;
  private javax.swing.JLabel defaultQuestionLabel;
  private javax.swing.JLabel startNumberLabel;
  private javax.swing.JLabel incrementLabel;
  private javax.swing.JLabel formatLabel;
  private javax.swing.JLabel formatNoteLine1Label;
  private javax.swing.JLabel formatNoteLine2Label;
  private javax.swing.JLabel modalityLabel;
  private javax.swing.JLabel totalNoteLine1Label;
  private javax.swing.JPanel mainPanel;
  private javax.swing.JPanel buttonPanel;
  private javax.swing.JPanel folioBorderPanel;
  private javax.swing.JPanel folioPanel;
  private javax.swing.JPanel formatPanel;
  private javax.swing.JPanel otherPanel;
  private javax.swing.JPanel notesPanel;
  private javax.swing.JPanel currencyPanel;
  private javax.swing.JScrollPane notesScrollPane;
  private javax.swing.JTextArea notesTextArea;
  /**
   * This panel is built and added in buildComponents, but the constructor removes it from the
   * tabbed pane, so its radios are never shown even though their values are still loaded and
   * saved.
   */
  private javax.swing.JPanel modalityPanel;
  private javax.swing.JTabbedPane tabbedPane;
  private javax.swing.JRadioButton noImageRadio;
  private javax.swing.JRadioButton yesImageRadio;
  private javax.swing.JRadioButton totalOnlyFormatRadio;
  private javax.swing.JRadioButton standard2FormatRadio;
  private javax.swing.JRadioButton cm2FormatRadio;
  private javax.swing.JRadioButton priceDimensionsFormatRadio;
  private javax.swing.JRadioButton m2FormatRadio;
  private javax.swing.JRadioButton standard1FormatRadio;
  private javax.swing.JRadioButton partialModeRadio;
  private javax.swing.JRadioButton totalModeRadio;
  /**
   * The text of these three fields is parsed only in onSave and only after validation. Between
   * loads it can hold any string the user typed.
   */
  private javax.swing.JTextField validityDaysField;
  private javax.swing.JTextField incrementField;
  private javax.swing.JTextField startNumberField;

}
