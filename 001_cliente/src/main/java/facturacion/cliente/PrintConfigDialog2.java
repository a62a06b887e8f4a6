/*
 * Edits one print configuration for letters and similar documents in a tabbed Swing dialog. load
 * fetches a record from the catalog service into the controls, save validates the controls and
 * writes them back by insert or update, and getSaved hands the last saved record to the caller.
 * The mode in nModo (1 empty, 2 showing, 3 adding, 4 editing) decides which controls are enabled,
 * and each handler that changes it calls updateControls afterwards. Both constructors build the UI
 * and then run init, and they show the window only when init succeeds; otherwise the dialog is
 * disposed unseen.
 */
package facturacion.cliente;

public class PrintConfigDialog2 extends javax.swing.JDialog
                                implements java.awt.event.ActionListener, java.awt.event.ItemListener
{
  /**
   * Opens with no record (id -1), so load only clears the fields and the dialog starts in mode 1.
   */
  public PrintConfigDialog2(javax.swing.JFrame pframe, boolean pbModal)
  {
    super(pframe, pbModal);
    initComponentsUI();

    boolean lbBusc = init(-1, false);
    if(lbBusc == false)
    {
      dispose();
      return;
    }

    reutil.UtilI.showWindow (this);
  }

  /**
   * Opens on record nId, or when lbAgregar is true starts adding a new record and closes itself
   * once that add is saved or cancelled. A failed fetch of nId disposes the dialog before it is
   * shown.
   */
  public PrintConfigDialog2(javax.swing.JDialog ordInit, boolean plbModal, int nId, boolean lbAgregar)
  {
    super (ordInit, plbModal);
    initComponentsUI();

    boolean lbBusc = init(nId, lbAgregar);
    if(lbBusc == false)
    {
      dispose();
      return;
    }

    reutil.UtilI.showWindow (this);
  }

  /**
   * Removing footerTab hides the footer tab from the user, although fillItems and the footer
   * handlers still update its controls.
   */
  private boolean init(int nId, boolean lbAgregar)
  {
    tabs.remove(footerTab);

    // Load fonts
    fontCombo.addItem ("Tahoma");
    fontCombo.addItem ("Helvetica");
    fontCombo.addItem ("MS Sans Serif");
    fontCombo.addItem ("Times New Roman");
   
    // The font names are added before load so that setSelectedItem in load can match the stored
    // font name; a false result here makes the constructor dispose the dialog.
    if(load(nId) == false)
      return false;
    if(lbAgregar == true)
    {
      // The close flag is set only after load, because load calls updateControls in mode 2 and
      // would otherwise close the dialog at once; add then moves to mode 3, where the flag does
      // not close.
      bCerrarCuandoTermina = true;
      add();
    }

    // Without lbAgregar this applies the current mode; with it nModo is already 3 and the dialog
    // stays open.
    updateControls();

    return true;
  }

  /**
   * An id of -1 clears the fields through UtilI.clearFields and keeps the current mode and record.
   * Any other id replaces rioPrintConfig with the fetched record, copies its values into the
   * controls and switches to mode 2. A fetch error is shown and returns false, leaving the
   * previous record and fields as they were.
   */
  private boolean load(int nId)
  {
    if(nId == -1)
    {
      reutil.UtilI.clearFields (this, true);
      return true;
    }

    try
    {
      rioPrintConfig = facturacion.app.AppContext.CatalogService.getPrintConfig(facturacion.app.AppContext.Session, nId);
    }
    catch(Exception ex) { reutil.UtilI.showError (this, ex);  return false; }

    nameField.setText(rioPrintConfig.name);
    // The stored flag is inverted for display: inactive 0 shows as a checked Activa box.
    activeCheck.setSelected(rioPrintConfig.inactive == 0);

    singleLineField.setText(rioPrintConfig.footerText);
    // footerMode 1 selects the single line; any other value falls back to the series of items.
    if(rioPrintConfig.footerMode == 1)
      singleLineRadio.setSelected(true);
    else seriesRadio.setSelected(true);

    // A rich-text error is only reported, so the rest of the record still loads and load still
    // returns true.
    try
    {
      reutil.UtilI.setRichText (bodyPane, rioPrintConfig.body);
    }
    catch(Exception e)
    {
      reutil.UtilI.showError (this, e);
    }

    // orientation 1 is horizontal and any other value vertical. Changing the radio fires the
    // orientation handlers, which swap the width and height texts, so the page sizes must be
    // written after this step or they could end up reversed.
    if(rioPrintConfig.orientation == 1)
      horizontalRadio.setSelected(true);
    else verticalRadio.setSelected(true);
    // Page sizes are shown as plain numbers, so a stored 0 appears as 0, unlike the offsets below,
    // which setIntValue leaves empty for 0.
    paperWidth.setText("" + rioPrintConfig.pageWidth);
    paperHeight.setText("" + rioPrintConfig.pageHeight);

    setIntValue(adjustX, rioPrintConfig.offsetX);
    setIntValue(adjustY, rioPrintConfig.offsetY);

    fontCombo.setSelectedItem(rioPrintConfig.fontName);

    fillItems();

    // Any successful fetch leaves the dialog in mode 2; search and cancel set the same mode again
    // after calling load.
    nModo = 2;
    updateControls();
    return true;
  }

  /**
   * Rebuilds the whole footer table from rioPrintConfig.footerItems. Each element must be a
   * reutil.EtiqCont or the cast throws.
   */
  private void fillItems()
  {
    // The column headers match the table model built in initComponentsUI; each footer item becomes
    // one row holding its label and then its content.
    reutil.Informe ireportData = new reutil.Informe(new String[] { "Etiqueta", "Contenido" });

    int n1 ,n2 = rioPrintConfig.footerItems.size();
    for(n1 = 0; n1 < n2; n1++)
    {
      reutil.EtiqCont annot = (reutil.EtiqCont)rioPrintConfig.footerItems.get(n1);
      java.util.Vector<Object> rec = new java.util.Vector<Object>();
      rec.add(annot.etiqueta);
      rec.add(annot.contenido);

      ireportData.agregarFila(rec);
    }

    // Relative widths for the label and content columns, passed to UtilI.fillTable with the rows;
    // they add up to 100.
    int anchos[] = new int[] { 35,  65 };
    reutil.UtilI.fillTable (itemsTable, anchos, ireportData);
  }

  /**
   * Derives every control's state from nModo: the record fields are editable in modes 3 and 4, the
   * footer-mode radios only in mode 4, Search and Add in modes 1 and 2, Modify only in mode 2, and
   * Save and Cancel in modes 3 and 4.
   */
  private void updateControls()
  {
    // A dialog opened only to add closes as soon as the mode leaves 3, which is after a successful
    // save (mode 2) or a cancel (mode 1).
    if(bCerrarCuandoTermina &&
       nModo != 3)
    {
      setVisible(false);
      dispose();
      return;
    }

    fontCombo.setEnabled(nModo == 3 || nModo == 4);
    nameField.setEditable(nModo == 3 || nModo == 4);
    activeCheck.setEnabled(nModo == 3 || nModo == 4);
    btnEditBody.setEnabled(nModo == 3 || nModo == 4);

    seriesRadio.setEnabled(nModo == 4);
    singleLineRadio.setEnabled(nModo == 4);
    // Define works only while the series radio is on, and the single-line field only while its
    // radio is on, so the radio handlers call this method to flip them. Both also need mode 4, so
    // a new record in mode 3 cannot change the footer setup.
    btnDefine.setEnabled(nModo == 4 && seriesRadio.isSelected());
    singleLineField.setEditable(nModo == 4 && singleLineRadio.isSelected());

    horizontalRadio.setEnabled(nModo == 3 || nModo == 4);
    verticalRadio.setEnabled(nModo == 3 || nModo == 4);
    paperWidth.setEditable(nModo == 3 || nModo == 4);
    paperHeight.setEditable(nModo == 3 || nModo == 4);
    adjustX.setEditable(nModo == 3 || nModo == 4);
    adjustY.setEditable(nModo == 3 || nModo == 4);

    btnSearch.setEnabled(nModo == 2 || nModo == 1);
    btnAdd.setEnabled(nModo == 2 || nModo == 1);
    btnEdit.setEnabled(nModo == 2);

    btnSave.setEnabled(nModo == 3 || nModo == 4);
    btnCancel.setEnabled(nModo == 3 || nModo == 4);
  }

  /**
   * Builds the body, footer and general tabs, the name row and the action bar with absolute
   * positions. Every button is routed through actionPerformed and every radio through
   * itemStateChanged, with verticalRadio registered for both kinds of event.
   */
  private void initComponentsUI()
  {
    orientationGroup = new javax.swing.ButtonGroup();
    buttonGroup1 = new javax.swing.ButtonGroup();
    buttonGroup2 = new javax.swing.ButtonGroup();
    buttonGroup3 = new javax.swing.ButtonGroup();
    buttonGroup4 = new javax.swing.ButtonGroup();
    mainPanel = new javax.swing.JPanel();
    tabs = new javax.swing.JTabbedPane();
    bodyPanel = new javax.swing.JPanel();
    jPanel4 = new javax.swing.JPanel();
    jScrollPane2 = new javax.swing.JScrollPane();
    bodyPane = new javax.swing.JTextPane();
    jPanel9 = new javax.swing.JPanel();
    btnEditBody = new javax.swing.JButton();
    sizeLabel = new javax.swing.JLabel();
    interlineHint = new javax.swing.JLabel();
    dateHint = new javax.swing.JLabel();
    logoHint = new javax.swing.JLabel();
    footerTab = new javax.swing.JPanel();
    footerPanel = new javax.swing.JPanel();
    footerScroll = new javax.swing.JScrollPane();
    itemsTable = new javax.swing.JTable();
    footerButtonPanel = new javax.swing.JPanel();
    btnDefine = new javax.swing.JButton();
    headerLine1 = new javax.swing.JLabel();
    headerLine2 = new javax.swing.JLabel();
    singleLineField = new javax.swing.JTextField();
    seriesRadio = new javax.swing.JRadioButton();
    singleLineRadio = new javax.swing.JRadioButton();
    modalityLabel = new javax.swing.JLabel();
    singleLineLabel = new javax.swing.JLabel();
    generalPanel = new javax.swing.JPanel();
    fontPanel = new javax.swing.JPanel();
    styleLabel = new javax.swing.JLabel();
    fontCombo = new javax.swing.JComboBox<String>();
    paperPanel = new javax.swing.JPanel();
    spaceHint = new javax.swing.JLabel();
    paperWidth = new javax.swing.JTextField();
    paperHeight = new javax.swing.JTextField();
    adjustLabel = new javax.swing.JLabel();
    adjustX = new javax.swing.JTextField();
    adjustY = new javax.swing.JTextField();
    horizontalRadio = new javax.swing.JRadioButton();
    verticalRadio = new javax.swing.JRadioButton();
    orientationLabel = new javax.swing.JLabel();
    buttonsPanel = new javax.swing.JPanel();
    btnAdd = new javax.swing.JButton();
    btnEdit = new javax.swing.JButton();
    btnSave = new javax.swing.JButton();
    btnCancel = new javax.swing.JButton();
    btnSearch = new javax.swing.JButton();
    nameLabel = new javax.swing.JLabel();
    nameField = new javax.swing.JTextField();
    activeCheck = new javax.swing.JCheckBox();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Configuración de Impresión de Cartas u otros Documentos especiales");
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    bodyPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    jPanel4.setBorder(javax.swing.BorderFactory.createTitledBorder("Cuerpo de la Carta"));
    jPanel4.setLayout(new java.awt.BorderLayout());

    // The body preview is read-only; its text changes only through editBody.
    bodyPane.setEditable(false);
    jScrollPane2.setViewportView(bodyPane);

    jPanel4.add(jScrollPane2, "Center");

    btnEditBody.setText("Modificar...");
    btnEditBody.addActionListener(this);
    jPanel9.add(btnEditBody);

    jPanel4.add(jPanel9, "South");

    bodyPanel.add(jPanel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 18, 540, 306));

    // These labels tell the user which tags the body text may contain: page break, line spacing,
    // the current date and the company logo.
    sizeLabel.setText("Un \"<SP>\" significa un salto de página.");
    bodyPanel.add(sizeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 369, -1, -1));

    interlineHint.setText("Un \"<INT1>\" o \"<INT1,5>\" o \"<INT2>\" etc. significa interlineado.");
    bodyPanel.add(interlineHint, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 387, -1, -1));

    dateHint.setText("Un \"<FECHA>\" significa la fecha del día.");
    bodyPanel.add(dateHint, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 351, -1, -1));

    logoHint.setText("Un \"<LOGO>\" significa logo de la empresa (el mismo de las facturas electrónicas).");
    bodyPanel.add(logoHint, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 333, -1, -1));

    tabs.addTab("Cuerpo", bodyPanel);

    footerTab.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    footerPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Ítems al pié de página"));
    footerPanel.setLayout(new java.awt.BorderLayout());

    itemsTable.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {

      },
      new String [] {
        "Etiqueta", "Contenido"
      }
    ));
    footerScroll.setViewportView(itemsTable);

    footerPanel.add(footerScroll, "Center");

    // Alignment 1 is FlowLayout.CENTER, with gaps of 5 horizontally and 1 vertically.
    footerButtonPanel.setLayout(new java.awt.FlowLayout(1, 5, 1));

    btnDefine.setText("Definir...");
    btnDefine.addActionListener(this);
    footerButtonPanel.add(btnDefine);

    footerPanel.add(footerButtonPanel, "South");

    footerTab.add(footerPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 117, 369, 225));

    headerLine1.setText("Aquí puede ir información de su empresa, como por ej. fono, fax, etc.,");
    footerTab.add(headerLine1, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

    headerLine2.setText("para el caso que no desee usar para todo eso la parte superior del documento.");
    footerTab.add(headerLine2, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

    footerTab.add(singleLineField, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 378, 504, -1));

    // seriesRadio starts selected so that the footer group always has one mode chosen before load
    // or add picks one from the record.
    buttonGroup1.add(seriesRadio);
    seriesRadio.setSelected(true);
    seriesRadio.setText("Usar una serie de ítems");
    seriesRadio.addItemListener(this);
    footerTab.add(seriesRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 72, -1, -1));

    buttonGroup1.add(singleLineRadio);
    singleLineRadio.setText("Usar una sola línea de texto");
    singleLineRadio.addItemListener(this);
    footerTab.add(singleLineRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 72, -1, -1));

    modalityLabel.setText("Modalidad :");
    footerTab.add(modalityLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

    singleLineLabel.setForeground(new java.awt.Color(0, 0, 255));
    singleLineLabel.setText("Una sola línea de texto");
    footerTab.add(singleLineLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 360, -1, -1));

    tabs.addTab("Pié de Página", footerTab);

    generalPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    fontPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Tipo de Letra en el documento (excepto cuerpo)", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
    fontPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    styleLabel.setText("Estilo");
    fontPanel.add(styleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 27, -1, -1));

    fontPanel.add(fontCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 171, -1));

    generalPanel.add(fontPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 252, 324, 63));

    paperPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Hoja", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
    paperPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    spaceHint.setText("Porte (mm)");
    paperPanel.add(spaceHint, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));

    paperWidth.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    paperPanel.add(paperWidth, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 90, 45, -1));

    paperHeight.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    paperPanel.add(paperHeight, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 90, 45, -1));

    adjustLabel.setText("Ajuste X, Y");
    paperPanel.add(adjustLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 117, -1, -1));

    adjustX.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    paperPanel.add(adjustX, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 117, 45, -1));

    adjustY.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    paperPanel.add(adjustY, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 117, 45, -1));

    // Neither orientation radio starts selected here; load and add choose one, which also triggers
    // the size swap handlers.
    orientationGroup.add(horizontalRadio);
    horizontalRadio.setText("Horizontal");
    horizontalRadio.addItemListener(this);
    paperPanel.add(horizontalRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 54, -1, -1));

    orientationGroup.add(verticalRadio);
    verticalRadio.setText("Vertical");
    verticalRadio.addItemListener(this);
    verticalRadio.addActionListener(this);
    paperPanel.add(verticalRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 54, -1, -1));

    orientationLabel.setText("Imprimir en Orientación :");
    paperPanel.add(orientationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

    generalPanel.add(paperPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 54, 243, 153));

    tabs.addTab("General", generalPanel);

    mainPanel.add(tabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 54, 567, 441));

    // Alignment 2 is FlowLayout.RIGHT, so the action buttons line up on the right.
    buttonsPanel.setLayout(new java.awt.FlowLayout(2, 5, 1));

    btnSearch.setText("Buscar");
    btnSearch.addActionListener(this);
    buttonsPanel.add(btnSearch);

    btnAdd.setText("Agregar");
    btnAdd.addActionListener(this);
    buttonsPanel.add(btnAdd);

    btnEdit.setText("Modificar");
    btnEdit.addActionListener(this);
    buttonsPanel.add(btnEdit);

    btnSave.setText("Guardar");
    btnSave.addActionListener(this);
    buttonsPanel.add(btnSave);

    btnCancel.setText("Cancelar");
    btnCancel.addActionListener(this);
    buttonsPanel.add(btnCancel);

    mainPanel.add(buttonsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 504, 567, -1));

    nameLabel.setText("Nombre");
    mainPanel.add(nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

    mainPanel.add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 18, 234, -1));

    activeCheck.setText("Activa");
    mainPanel.add(activeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 9, -1, -1));

    getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 585, 540));

    pack();
  }

  /**
   * Dispatches by event source to one handler per button; the verticalRadio action goes to an
   * empty handler, and its orientation work is done in itemStateChanged.
   */
  @Override
  public void actionPerformed(java.awt.event.ActionEvent ae)
  {
    if(ae.getSource() == btnEditBody)
      editBody(ae);
    else if(ae.getSource() == btnDefine)
      editItems(ae);
    else if(ae.getSource() == verticalRadio)
      verticalRadio_actionPerformed(ae);
    else if(ae.getSource() == btnSearch)
      search(ae);
    else if(ae.getSource() == btnAdd)
      add(ae);
    else if(ae.getSource() == btnEdit)
      edit(ae);
    else if(ae.getSource() == btnSave)
      save(ae);
    else if(ae.getSource() == btnCancel)
      cancel(ae);
  }

  /**
   * Item events arrive both for selection and for deselection, so each handler checks isSelected
   * itself before doing its main work.
   */
  @Override
  public void itemStateChanged(java.awt.event.ItemEvent ae)
  {
    if(ae.getSource() == seriesRadio)
      seriesRadio_itemStateChanged(ae);
    else if(ae.getSource() == singleLineRadio)
      singleLine_itemStateChanged(ae);
    else if(ae.getSource() == horizontalRadio)
      horizontal_itemStateChanged(ae);
    else if(ae.getSource() == verticalRadio)
      vertical_itemStateChanged(ae);
  }

  /**
   * Opens the rich-text editor on the current body, and a null result leaves everything unchanged.
   * Otherwise the new body goes into rioPrintConfig at once, before any save, so Cancel in mode 4
   * discards it only by fetching the record again.
   */
  private void editBody(java.awt.event.ActionEvent ae)
  {
    reutil.VObtTextoRico dlg = new reutil.VObtTextoRico(this, true, rioPrintConfig.body);
    if(dlg.get() == null)
      return;

    rioPrintConfig.body = dlg.get();

    try
    {
      reutil.UtilI.setRichText (bodyPane, rioPrintConfig.body);
    }
    catch(Exception e)
    {
      reutil.UtilI.showError (this, e);
      return;
    }

    updateControls();
  }

  private void verticalRadio_actionPerformed(java.awt.event.ActionEvent ae)
  {
  }

  private void seriesRadio_itemStateChanged(java.awt.event.ItemEvent ae)
  {
    if(seriesRadio.isSelected())
      updateControls();
  }

  private void singleLine_itemStateChanged(java.awt.event.ItemEvent ae)
  {
    if(singleLineRadio.isSelected())
      updateControls();
  }

  /**
   * Selecting vertical swaps the two size texts, so a horizontal 279 by 215 page becomes 215 by
   * 279; a deselection only refreshes the controls.
   */
  private void vertical_itemStateChanged(java.awt.event.ItemEvent ae)
  {
    if(verticalRadio.isSelected())
    {
      String temp = paperWidth.getText();
      paperWidth.setText(paperHeight.getText());
      paperHeight.setText(temp);
    }

    updateControls();
  }

  /**
   * Mirror of the vertical handler: selecting horizontal turns 215 by 279 into 279 by 215.
   */
  private void horizontal_itemStateChanged(java.awt.event.ItemEvent ae)
  {
    if(horizontalRadio.isSelected())
    {
      String temp = paperHeight.getText();
      paperHeight.setText(paperWidth.getText());
      paperWidth.setText(temp);
    }

    updateControls();
  }

  /**
   * Same pattern as editBody: the list returned by the editor replaces footerItems at once and the
   * table is rebuilt, while null keeps the current list.
   */
  private void editItems(java.awt.event.ActionEvent ae)
  {
    reutil.VObtEtiqConts dlg = new reutil.VObtEtiqConts(this, true, rioPrintConfig.footerItems);
    if(dlg.get() == null)
      return;

    rioPrintConfig.footerItems = dlg.get();
    fillItems();
  }

  /**
   * From mode 3 the new record is dropped: load(-1) clears the fields and the mode returns to 1,
   * which also closes a dialog opened for adding. From any other mode the record is fetched again
   * by id, discarding edits held both in the fields and in rioPrintConfig, such as a changed body
   * or footer list.
   */
  private void cancel(java.awt.event.ActionEvent ae)
  {
    if(nModo == 3)
    {
      load(-1);
      nModo = 1;
    }
    else
    {
      load(rioPrintConfig.id);
      nModo = 2;
    }

    updateControls();
  }

  /**
   * Checks run in order (name, page size, X offset, Y offset) and the first failure shows a
   * warning and returns without changing the mode. Most values are copied into rioPrintConfig only
   * after every check passes; the record is then inserted in mode 3 or updated otherwise.
   */
  private void save(java.awt.event.ActionEvent ae)
  {
    reutil.UtilI.commitEdits (this);

    rioPrintConfig.name = nameField.getText();
    if(rioPrintConfig.name.length() == 0)
    {
      reutil.UtilI.showWarning (this, "Indique el nombre");
      nameField.requestFocus();
      return;
    }

    // This dialog always stores 0 for both alignments, and below for the margins and gutter; none
    // of its controls sets them.
    rioPrintConfig.bottomAlign = 0;
    rioPrintConfig.rightAlign = 0;

    // Both size fields may be left empty together, and readInt then stores 0 for each.
    if(invalidPaper(paperWidth, paperHeight, "Porte"))
      return;

    // An empty offset is allowed and stored as 0; otherwise esInt must accept it within its range,
    // so 160 fails for X, whose range is -150 to 150, but passes for Y, whose range is -200 to
    // 200.
    if(adjustX.getText().length() != 0 &&
       false == reutil.Validador.esInt (adjustX.getText(), -150, 150))
    {
      reutil.UtilI.showWarning (this, "Ingrese una cantidad correcta en el Ajuste +X.");
      return;
    }

    if(adjustY.getText().length() != 0 &&
       false == reutil.Validador.esInt (adjustY.getText(), -200, 200))
    {
      reutil.UtilI.showWarning (this, "Ingrese una cantidad correcta en el Ajuste +Y.");
      return;
    }

    rioPrintConfig.orientation = 0;
    if(horizontalRadio.isSelected())
      rioPrintConfig.orientation = 1;

    // Each field read here was either empty, and so reads as 0, or passed an esInt check above.
    rioPrintConfig.pageWidth = readInt(paperWidth);
    rioPrintConfig.pageHeight = readInt(paperHeight);
    rioPrintConfig.offsetX = readInt(adjustX);
    rioPrintConfig.offsetY = readInt(adjustY);

    // The selected item is turned into text by string concatenation, which gives the text null
    // when nothing is selected.
    rioPrintConfig.fontName = fontCombo.getSelectedItem() + "";

    rioPrintConfig.gutter = rioPrintConfig.marginRight = rioPrintConfig.marginLeft = rioPrintConfig.marginBottom = rioPrintConfig.marginTop = 0;
    rioPrintConfig.footerText = singleLineField.getText();
    rioPrintConfig.footerMode = 0;
    if(singleLineRadio.isSelected())
      rioPrintConfig.footerMode = 1;
    // The checkbox is inverted back into the stored flag: checked gives inactive 0, unchecked
    // gives 1.
    rioPrintConfig.inactive = 0;
    if(activeCheck.isSelected() == false)
      rioPrintConfig.inactive = 1;

    try
    {
      // An insert stores the id returned by the service, so a later Modify and Save updates that
      // same record. On a service error the mode stays as it was, so the user can correct the
      // problem and save again.
      if(nModo == 3)
        rioPrintConfig.id = facturacion.app.AppContext.CatalogService.insertPrintConfig(facturacion.app.AppContext.Session, rioPrintConfig);
      else facturacion.app.AppContext.CatalogService.updatePrintConfig(facturacion.app.AppContext.Session, rioPrintConfig);
    }
    catch(Exception ex) { reutil.UtilI.showError (this, ex);  return; }

    // getSaved returns this object; it stays null until a save succeeds.
    rioPrintConfig_grabado = rioPrintConfig;
    nModo = 2;
    updateControls();
  }

  /**
   * Returns true after showing a message when the pair is invalid. Both fields empty is accepted;
   * otherwise both texts must pass Validador.esInt with 1 as its second argument, and info names
   * the pair in the message.
   */
  private boolean invalidPaper(javax.swing.JTextField txtW, javax.swing.JTextField txtH, String info)
  {
    if(txtW.getText().length() == 0 && txtH.getText().length() == 0)
      return false;

    if(false == (reutil.Validador.esInt (txtW.getText(), 1) &&
                 reutil.Validador.esInt (txtH.getText(), 1)))
    {
      reutil.UtilI.showMessage (this, "Deben haber enteros positivos en " + info);
      return true;
    }

    return false;
  }

  /**
   * An empty field reads as 0, the value setIntValue shows as empty, so offsets round-trip between
   * 0 and a blank field; any other text goes straight to Integer.parseInt, which throws on
   * non-numeric text.
   */
  private int readInt(javax.swing.JTextField txt)
  {
    if(txt.getText().length() == 0)
      return 0;

    return Integer.parseInt(txt.getText());
  }

  private void setIntValue(javax.swing.JTextField txt, int n)
  {
    if(n == 0)
      txt.setText("");
    else txt.setText(n + "");
  }

  /**
   * Modify is enabled only in mode 2, so a record is always loaded before editing starts; mode 4
   * also unlocks the footer-mode controls that mode 3 keeps locked.
   */
  private void edit(java.awt.event.ActionEvent ae)
  {
    nModo = 4;
    updateControls();
  }

  /**
   * Starts a new record in mode 3 with these defaults: single-line footer, a vertical 215 by 279
   * page and the active box checked. The sizes are written after verticalRadio is selected so the
   * swap handler cannot leave them reversed.
   */
  private void add()
  {
    rioPrintConfig = new facturacion.ent.PrintConfig();

    nModo = 3;
    updateControls();

    try
    {
      reutil.UtilI.setRichText (bodyPane, new java.util.Vector());
    }
    catch(Exception e)
    {
      reutil.UtilI.showError (this, e);
    }

    singleLineRadio.setSelected(true);
    verticalRadio.setSelected(true);
    paperWidth.setText("215");
    paperHeight.setText("279");
    activeCheck.setSelected(true);

    nameField.requestFocus();
  }

  /**
   * rioPrintConfig is the record being shown or edited and is changed in place by editBody,
   * editItems and save; rioPrintConfig_grabado is set only by a successful save.
   */
  private facturacion.ent.PrintConfig rioPrintConfig, rioPrintConfig_grabado;

  public facturacion.ent.PrintConfig getSaved() { return rioPrintConfig_grabado; }

  private void add(java.awt.event.ActionEvent ae)
  {
    add();
  }

  // 1 = empty, 2 = showing a record, 3 = adding, 4 = editing
  private int nModo = 1;
  /**
   * Set only by init when the dialog is opened to add; updateControls then disposes the dialog as
   * soon as the mode is not 3.
   */
  private boolean bCerrarCuandoTermina = false;

  /**
   * Lets the user pick a record in BaseSearchDialog, then uses only the id of the chosen
   * PrintConfig and fetches the full record again through load. No selection or a failed fetch
   * leaves the mode and fields unchanged.
   */
  private void search(java.awt.event.ActionEvent ae)
  {
    BaseSearchDialog dlg = new BaseSearchDialog(this, true);
    if(dlg.getSelected() == null)
      return;

    boolean lbBusc = load(((facturacion.ent.PrintConfig)dlg.getSelected()).id);
    if(lbBusc == false)
      return;

    nModo = 2;
    updateControls();
  }


  private javax.swing.JLabel adjustLabel;
  private javax.swing.JTextField adjustX;
  private javax.swing.JTextField adjustY;
  private javax.swing.JCheckBox activeCheck;
  private javax.swing.JTextPane bodyPane;
  private javax.swing.JPanel bodyPanel;
  private javax.swing.JButton btnAdd;
  private javax.swing.JButton btnCancel;
  private javax.swing.JButton btnDefine;
  private javax.swing.JButton btnSearch;
  private javax.swing.JButton btnSave;
  private javax.swing.ButtonGroup buttonGroup1;
  private javax.swing.ButtonGroup buttonGroup2;
  private javax.swing.ButtonGroup buttonGroup3;
  private javax.swing.ButtonGroup buttonGroup4;
  private javax.swing.JPanel buttonsPanel;
  private javax.swing.JLabel dateHint;
  private javax.swing.JButton btnEdit;
  private javax.swing.JButton btnEditBody;
  /**
   * Built and filled like the other tabs but removed from tabs in init.
   */
  private javax.swing.JPanel footerTab;
  private javax.swing.JPanel fontPanel;
  private javax.swing.JComboBox fontCombo;
  private javax.swing.JPanel footerButtonPanel;
  private javax.swing.JLabel headerLine1;
  private javax.swing.JLabel headerLine2;
  private javax.swing.JScrollPane footerScroll;
  private javax.swing.JPanel footerPanel;
  private javax.swing.JTable itemsTable;
  private javax.swing.JRadioButton horizontalRadio;
  private javax.swing.JLabel interlineHint;
  private javax.swing.JPanel jPanel4;
  private javax.swing.JPanel jPanel9;
  private javax.swing.JScrollPane jScrollPane2;
  private javax.swing.JLabel logoHint;
  private javax.swing.JPanel mainPanel;
  private javax.swing.JLabel modalityLabel;
  private javax.swing.JPanel generalPanel;
  private javax.swing.JTextField nameField;
  private javax.swing.JLabel nameLabel;
  private javax.swing.ButtonGroup orientationGroup;
  private javax.swing.JLabel orientationLabel;
  /**
   * Both size fields hold whole millimetres, per their label, and the orientation handlers swap
   * their texts.
   */
  private javax.swing.JTextField paperHeight;
  private javax.swing.JTextField paperWidth;
  private javax.swing.JPanel paperPanel;
  private javax.swing.JRadioButton seriesRadio;
  private javax.swing.JTextField singleLineField;
  private javax.swing.JLabel singleLineLabel;
  private javax.swing.JRadioButton singleLineRadio;
  private javax.swing.JLabel sizeLabel;
  private javax.swing.JLabel spaceHint;
  private javax.swing.JLabel styleLabel;
  private javax.swing.JTabbedPane tabs;
  private javax.swing.JRadioButton verticalRadio;
}
