/*
 * Shows and edits the print layout for received payments in a Swing dialog with four tabs: header
 * text, footer, signatures and copies, and general page and style settings. The constructor builds
 * the widgets and fills the font lists. loadConfig then reads a PrintConfig6 from
 * AppContext.CatalogService and copies each of its fields into a widget. The shared state field is
 * 1 before any load, 2 (read-only) after a load, and 4 once Modificar is pressed. It returns to 2
 * after a successful save or a Cancel reload, and updateEnabledState maps it onto every control.
 * save validates the widgets, writes them back into the same config object and sends it to the
 * service, while the footer items and signatures are replaced in config by their own sub-dialogs
 * before saving.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.PrintConfig6;
import reutil.TablaDoc;
import reutil.EtiqCont;
import reutil.VObtEtiqConts;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Acts as its own ActionListener and ItemListener, and both callbacks dispatch by comparing the
 * event source with the button and radio fields.
 */
public class PrintConfigDialog6 extends JDialog implements ActionListener,ItemListener
{
  /**
   * Only 1, 2 and 4 are ever assigned. 1 is set by the constructor and is what remains if the
   * first load fails.
   */
  private int state; /* 
                       1: Muestra nada
                       2: Muestra datos, pero no modificables
                       4: Data editable
                      */

  private PrintConfig6 config=null;


  private javax.swing.JButton cancelButton;
  private javax.swing.JButton defineItemsButton;
  private javax.swing.JButton defineSignaturesButton;
  private javax.swing.ButtonGroup spareButtonGroup1;
  private javax.swing.ButtonGroup spareButtonGroup2;
  /**
   * Holds multiItemsRadio and singleLineRadio, so exactly one footer mode can be selected.
   */
  private javax.swing.ButtonGroup modalityGroup;
  private javax.swing.ButtonGroup spareButtonGroup4;
  private javax.swing.JButton saveButton;
  private javax.swing.JButton modifyButton;
  private javax.swing.JComboBox gridComboBox;
  /**
   * Filled by the constructor with zero-padded sizes "08" to "24". Stored values are matched
   * against these strings and parsed back to int.
   */
  private javax.swing.JComboBox fontSizeComboBox;
  /**
   * Its list is "08" to "11", set in initComponents, and loadConfig pads the stored pitch to match
   * those strings.
   */
  private javax.swing.JComboBox fontPitchComboBox;
  private javax.swing.JComboBox fontNameComboBox;
  /**
   * Hidden in the constructor, but its value is still loaded into it and saved from it.
   */
  private javax.swing.JCheckBox uppercaseCheckBox;
  private javax.swing.JCheckBox centerLinesCheckBox;
  private javax.swing.JCheckBox titleLineCheckBox;
  private javax.swing.JLabel orientationLabel;
  private javax.swing.JLabel footerSecondLineLabel;
  private javax.swing.JLabel modalityLabel;
  private javax.swing.JLabel singleLineLabel;
  private javax.swing.JLabel copiesTextLabel;
  private javax.swing.JLabel fontNameLabel;
  private javax.swing.JLabel fontPitchLabel;
  private javax.swing.JLabel printAreaLabel;
  private javax.swing.JLabel footnoteLabel;
  private javax.swing.JLabel gridLabel;
  private javax.swing.JLabel footerInfoLabel;
  private javax.swing.JLabel fontSizeLabel;
  private javax.swing.JLabel lineSpacingLabel;
  private javax.swing.JLabel firstLinePositionLabel;
  private javax.swing.JLabel adjustLabel;
  private javax.swing.JLabel paperSizeLabel;
  private javax.swing.JPanel footerPanel;
  private javax.swing.JPanel itemsPanel;
  private javax.swing.JPanel itemsButtonPanel;
  private javax.swing.JPanel buttonPanel;
  private javax.swing.JPanel headerPanel;
  private javax.swing.JPanel signaturesPanel;
  private javax.swing.JPanel generalPanel;
  private javax.swing.JPanel signaturesTablePanel;
  private javax.swing.JPanel signaturesButtonPanel;
  private javax.swing.JPanel mainPanel;
  private javax.swing.JPanel headerTextPanel;
  private javax.swing.JPanel stylePanel;
  private javax.swing.JPanel paperPanel;
  private javax.swing.JScrollPane itemsScrollPane;
  private javax.swing.JScrollPane headerTextScrollPane;
  private javax.swing.JScrollPane signaturesScrollPane;
  private javax.swing.JTabbedPane tabbedPane;
  private javax.swing.ButtonGroup spareButtonGroup3;
  /**
   * Holds the horizontal and vertical radios. Neither starts selected, so loadConfig picks one.
   */
  private javax.swing.ButtonGroup orientationGroup;
  private javax.swing.JRadioButton horizontalRadio;
  private javax.swing.JRadioButton singleLineRadio;
  private javax.swing.JRadioButton multiItemsRadio;
  private javax.swing.JRadioButton verticalRadio;
  private javax.swing.JTable itemsTable;
  private javax.swing.JTable signaturesTable;
  private javax.swing.JTextField adjustXField;
  private javax.swing.JTextField adjustYField;
  private javax.swing.JTextField copiesTextField;
  private javax.swing.JTextField lineSpacingField;
  private javax.swing.JTextField paperWidthField;
  private javax.swing.JTextField paperHeightField;
  private javax.swing.JTextField singleLineField;
  private javax.swing.JTextArea headerTextArea;
  private javax.swing.JTextField firstLinePositionXField;
  private javax.swing.JTextField firstLinePositionYField;
  /**
   * An empty field means the print area equals the paper height; see loadConfig and save.
   */
  private javax.swing.JTextField printAreaField;

  /** Creates new form PrintConfigDialog6 */
  public PrintConfigDialog6(JFrame parent, boolean modal)
  {
    super(parent,modal);

    state=1;
    // Must run first, because every line after it uses the widgets it creates.
    initComponents();

    uppercaseCheckBox.setVisible(false);//@GENERALIZAR ESTO A TODAS Y ACABAR DE UNA VEZ

    // loadConfig selects config.fontName from this list. Because the combo box is not editable, a
    // stored name that is not in the list leaves the current selection unchanged.
    fontNameComboBox.addItem("Helvetica");
    fontNameComboBox.addItem("MS Sans Serif");
    fontNameComboBox.addItem("Tahoma");
    fontNameComboBox.addItem("Times New Roman");

    // Zero-pads to two digits so that, for example, 8 becomes "08", which matches the padding
    // loadConfig applies. save parses "08" back to 8.
    for(int i=8;i<=24;i++)
    {
      String s=""+i;

      if(i<10)
        s="0"+s;

      fontSizeComboBox.addItem(s);
    }

    // Runs after the combo lists are filled, so that setSelectedItem can find the stored values.
    loadConfig();
    UtilI.showWindow(this);
  }


  /**
   * Rereads the configuration from the service and overwrites every widget, so it serves both the
   * first load and Cancel. On a read failure it shows the error and returns early, leaving config,
   * the widgets and state as they were.
   */
  private void loadConfig()
  {
    try
    {
      config=AppContext.CatalogService.readPaymentPrintConfig(AppContext.Session);
    }
    catch(Exception e)
    {
      UtilI.showError(this,e);
      return;
    }

    // Header text passes through Util.toDisplayText here, and save runs Util.formatear on the way
    // back.
    headerTextArea.setText(Util.toDisplayText(config.headerText));
    // writeIntField shows 0 as an empty field, which is the inverse of readIntField.
    writeIntField(firstLinePositionXField,config.firstLineX);
    writeIntField(firstLinePositionYField,config.firstLineY);
    lineSpacingField.setText(""+config.lineSpacing);
    // Flags are stored as ints: 1 checks the box and any other value leaves it unchecked.
    titleLineCheckBox.setSelected(config.firstLineIsTitle==1);
    centerLinesCheckBox.setSelected(config.centerLines==1);

    // Pads to the "08".."11" entries, so 9 becomes "09" and 10 stays "10". A value outside the
    // list leaves the selection unchanged.
    if(config.fontPitch<10)
      fontPitchComboBox.setSelectedItem("0"+config.fontPitch);
    else
      fontPitchComboBox.setSelectedItem(""+config.fontPitch);

    singleLineField.setText(config.footerLine);

    // Selecting a radio here fires itemStateChanged, which reruns updateEnabledState with the
    // current state.
    if(config.footerSingleLine==1)
      singleLineRadio.setSelected(true);
    else
      multiItemsRadio.setSelected(true);

    // If the selection changes, the radio's listener swaps the paper size fields. The width and
    // height are written further down for that reason: those writes overwrite whatever the swap
    // produced.
    if(config.horizontal==1)
      horizontalRadio.setSelected(true);
    else
      verticalRadio.setSelected(true);

    // Starts blank and is filled only when the print area differs from the paper height. For
    // example, height 279 with area 140 shows 140, while area 279 leaves the field blank.
    printAreaField.setText("");

    if(config.paperHeight!=config.printAreaHeight)
      printAreaField.setText(""+config.printAreaHeight);

    // Maps 0 to index 0, ESTILORAYAS_SOLO1RAYA to index 1 and any other value to index 2. save
    // maps index 2 back to ESTILORAYAS_NINGUNARAYA.
    if(config.grid==0)
      gridComboBox.setSelectedIndex(0);
    else if(config.grid==TablaDoc.ESTILORAYAS_SOLO1RAYA)
      gridComboBox.setSelectedIndex(1);
    else
      gridComboBox.setSelectedIndex(2);

    // Written after the orientation radios, so that a swap triggered by selecting a radio does not
    // survive.
    writeIntField(paperWidthField,config.paperWidth);
    writeIntField(paperHeightField,config.paperHeight);
    writeIntField(adjustXField,config.adjustX);
    writeIntField(adjustYField,config.adjustY);

    fontNameComboBox.setSelectedItem(config.fontName);

    if(config.fontSize<10)
      fontSizeComboBox.setSelectedItem("0"+config.fontSize);
    else
      fontSizeComboBox.setSelectedItem(""+config.fontSize);

    uppercaseCheckBox.setSelected(config.uppercase==1);
    copiesTextField.setText(config.copiesText);

    // Both tables are rebuilt from the lists now held in config.
    loadItemsTable();
    loadSignaturesTable();

    // After a Cancel from editing this also leaves edit mode, because the state drops from 4 to 2.
    state=2;
    updateEnabledState();
  }


  /**
   * Builds a two-column Informe with one row per footer item, taking etiqueta and contenido from
   * each item, and hands it to UtilI.fillTable with widths 35 and 65. It is called after every
   * load and after the items sub-dialog returns a list.
   */
  private void loadItemsTable()
  {
    Informe t=new Informe(new String[] {"Etiqueta","Contenido"});

    for(EtiqCont i : (Vector<EtiqCont>)config.footerItems)
    {
      Vector row=new Vector();
      row.add(i.etiqueta);
      row.add(i.contenido);

      t.agregarFila(row);
    }

    int[] width={35,65};
    UtilI.fillTable(itemsTable,width,t);
  }


  /**
   * Same as loadItemsTable, but for config.signatures, with the headers Nombre and Cargo and
   * widths 50 and 50.
   */
  private void loadSignaturesTable()
  {
    Informe t=new Informe(new String[] {"Nombre","Cargo"});

    for(EtiqCont i : (Vector<EtiqCont>)config.signatures)
    {
      Vector row=new Vector();
      row.add(i.etiqueta);
      row.add(i.contenido);

      t.agregarFila(row);
    }

    int[] width={50,50};
    UtilI.fillTable(signaturesTable,width,t);
  }


  /**
   * Recomputes each control's enabled or editable flag from state, and only state 4 allows edits.
   * Two controls also depend on the footer mode: defineItemsButton needs multi-items and
   * singleLineField needs single-line. This is why the radio handlers call this method again.
   */
  private void updateEnabledState()
  {
    fontNameComboBox.setEnabled(state==4);
    fontSizeComboBox.setEnabled(state==4);
    uppercaseCheckBox.setEnabled(state==4);

    headerTextArea.setEditable(state==4);
    firstLinePositionXField.setEditable(state==4);
    firstLinePositionYField.setEditable(state==4);
    lineSpacingField.setEditable(state==4);
    titleLineCheckBox.setEnabled(state==4);
    centerLinesCheckBox.setEnabled(state==4);
    fontPitchComboBox.setEnabled(state==4);
    
    multiItemsRadio.setEnabled(state==4);
    singleLineRadio.setEnabled(state==4);

    defineItemsButton.setEnabled(state==4 && multiItemsRadio.isSelected());
    defineSignaturesButton.setEnabled(state==4);
    singleLineField.setEditable(state==4 && singleLineRadio.isSelected());

    horizontalRadio.setEnabled(state==4);
    verticalRadio.setEnabled(state==4);
    printAreaField.setEditable(state==4);
    gridComboBox.setEnabled(state==4);
    paperWidthField.setEditable(state==4);
    paperHeightField.setEditable(state==4);
    adjustXField.setEditable(state==4);
    adjustYField.setEditable(state==4);

    copiesTextField.setEditable(state==4);

    // Modificar is usable only while read-only (2), and Guardar and Cancelar only while editing
    // (4).
    modifyButton.setEnabled(state==2);
    saveButton.setEnabled(state==4);
    cancelButton.setEnabled(state==4);

  }


/**
 * This method is called from within the constructor to
 * initialize the form.
 */
private void initComponents() // GEN-BEGIN:initComponents
{

    spareButtonGroup2 = new javax.swing.ButtonGroup();
    orientationGroup = new javax.swing.ButtonGroup();
    spareButtonGroup3 = new javax.swing.ButtonGroup();
    modalityGroup = new javax.swing.ButtonGroup();
    spareButtonGroup4 = new javax.swing.ButtonGroup();
    spareButtonGroup1 = new javax.swing.ButtonGroup();
    mainPanel = new javax.swing.JPanel();
    tabbedPane = new javax.swing.JTabbedPane();
    headerPanel = new javax.swing.JPanel();
    headerTextPanel = new javax.swing.JPanel();
    headerTextScrollPane = new javax.swing.JScrollPane();
    headerTextArea = new javax.swing.JTextArea();
    lineSpacingField = new javax.swing.JTextField();
    firstLinePositionYField = new javax.swing.JTextField();
    firstLinePositionLabel = new javax.swing.JLabel();
    lineSpacingLabel = new javax.swing.JLabel();
    firstLinePositionXField = new javax.swing.JTextField();
    fontSizeLabel = new javax.swing.JLabel();
    fontSizeComboBox = new javax.swing.JComboBox<String>();
    titleLineCheckBox = new javax.swing.JCheckBox();
    centerLinesCheckBox = new javax.swing.JCheckBox();
    footerPanel = new javax.swing.JPanel();
    itemsPanel = new javax.swing.JPanel();
    itemsScrollPane = new javax.swing.JScrollPane();
    itemsTable = new javax.swing.JTable();
    itemsButtonPanel = new javax.swing.JPanel();
    defineItemsButton = new javax.swing.JButton();
    footerInfoLabel = new javax.swing.JLabel();
    footerSecondLineLabel = new javax.swing.JLabel();
    singleLineField = new javax.swing.JTextField();
    multiItemsRadio = new javax.swing.JRadioButton();
    singleLineRadio = new javax.swing.JRadioButton();
    modalityLabel = new javax.swing.JLabel();
    singleLineLabel = new javax.swing.JLabel();
    signaturesPanel = new javax.swing.JPanel();
    copiesTextLabel = new javax.swing.JLabel();
    copiesTextField = new javax.swing.JTextField();
    signaturesTablePanel = new javax.swing.JPanel();
    signaturesScrollPane = new javax.swing.JScrollPane();
    signaturesTable = new javax.swing.JTable();
    signaturesButtonPanel = new javax.swing.JPanel();
    defineSignaturesButton = new javax.swing.JButton();
    generalPanel = new javax.swing.JPanel();
    stylePanel = new javax.swing.JPanel();
    fontNameLabel = new javax.swing.JLabel();
    fontNameComboBox = new javax.swing.JComboBox<String>();
    gridLabel = new javax.swing.JLabel();
    fontPitchLabel = new javax.swing.JLabel();
    fontPitchComboBox = new javax.swing.JComboBox<String>();
    gridComboBox = new javax.swing.JComboBox<String>();
    paperPanel = new javax.swing.JPanel();
    paperSizeLabel = new javax.swing.JLabel();
    paperWidthField = new javax.swing.JTextField();
    paperHeightField = new javax.swing.JTextField();
    adjustLabel = new javax.swing.JLabel();
    adjustXField = new javax.swing.JTextField();
    adjustYField = new javax.swing.JTextField();
    horizontalRadio = new javax.swing.JRadioButton();
    verticalRadio = new javax.swing.JRadioButton();
    orientationLabel = new javax.swing.JLabel();
    printAreaLabel = new javax.swing.JLabel();
    printAreaField = new javax.swing.JTextField();
    footnoteLabel = new javax.swing.JLabel();
    uppercaseCheckBox = new javax.swing.JCheckBox();
    buttonPanel = new javax.swing.JPanel();
    modifyButton = new javax.swing.JButton();
    saveButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();

    // Closing the window disposes it without saving any pending edits.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Configuración de Impresión de Pagos recibidos");
    // Every panel using this layout places children at fixed coordinates given as (x, y, width,
    // height), where -1 means the preferred size.
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    headerPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    headerTextPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Texto en parte superior del documento :"));
    headerTextPanel.setLayout(new java.awt.BorderLayout());

    headerTextArea.setFont(new java.awt.Font("Courier", 0, 12));
    headerTextArea.setLineWrap(true);
    headerTextScrollPane.setViewportView(headerTextArea);

    headerTextPanel.add(headerTextScrollPane, java.awt.BorderLayout.CENTER);

    headerPanel.add(headerTextPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 27, 549, 180));

    lineSpacingField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    headerPanel.add(lineSpacingField, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 288, 54, -1));

    firstLinePositionYField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    headerPanel.add(firstLinePositionYField, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 261, 54, -1));

    firstLinePositionLabel.setText("Posición inicio 1a línea(en mm)");
    headerPanel.add(firstLinePositionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 261, -1, -1));

    lineSpacingLabel.setText("Distancia vertical entre línea y línea");
    headerPanel.add(lineSpacingLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 288, -1, -1));

    firstLinePositionXField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    headerPanel.add(firstLinePositionXField, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 261, 54, -1));

    fontSizeLabel.setText("Tamaño de la letra");
    headerPanel.add(fontSizeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 234, -1, -1));

    headerPanel.add(fontSizeComboBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 234, 54, -1));

    titleLineCheckBox.setText("Primera línea es título (irá más grande y en negritas)");
    titleLineCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    titleLineCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
    headerPanel.add(titleLineCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 315, -1, -1));

    centerLinesCheckBox.setText("Centrar las líneas del texto entre sí");
    centerLinesCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    centerLinesCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
    headerPanel.add(centerLinesCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 342, -1, -1));

    tabbedPane.addTab("Texto Parte Superior", headerPanel);

    footerPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    itemsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Ítems al pié de página"));
    itemsPanel.setLayout(new java.awt.BorderLayout());

    // Placeholder empty model, which loadItemsTable replaces once the configuration is read.
    itemsTable.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {

      },
      new String [] {
        "Etiqueta", "Contenido"
      }
    ));
    itemsScrollPane.setViewportView(itemsTable);

    itemsPanel.add(itemsScrollPane, java.awt.BorderLayout.CENTER);
    FlowLayout flowLayout2 = new java.awt.FlowLayout(1, 5, 1);
    itemsButtonPanel.setLayout(flowLayout2);

    defineItemsButton.setText("Definir...");
    // All buttons register this dialog, and actionPerformed routes the event by its source.
    defineItemsButton.addActionListener(this);

    itemsButtonPanel.add(defineItemsButton);


    itemsPanel.add(itemsButtonPanel, java.awt.BorderLayout.SOUTH);

    footerPanel.add(itemsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 117, 369, 207));

    footerInfoLabel.setText("Aquí puede ir información de su empresa, como por ej. fono, fax, etc.,");
    footerPanel.add(footerInfoLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

    footerSecondLineLabel.setText("para el caso que no desee usar para todo eso la parte superior del documento.");
    footerPanel.add(footerSecondLineLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

    footerPanel.add(singleLineField, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 360, 504, -1));

    modalityGroup.add(multiItemsRadio);
    // Selected before the listener is attached, so no item event fires while the dialog is being
    // built.
    multiItemsRadio.setSelected(true);
    multiItemsRadio.setText("Usar una serie de ítems");
    multiItemsRadio.addItemListener(this);

    footerPanel.add(multiItemsRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 72, -1, -1));

    modalityGroup.add(singleLineRadio);
    singleLineRadio.setText("Usar una sola línea de texto");
    singleLineRadio.addItemListener(this);

    footerPanel.add(singleLineRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 72, -1, -1));

    modalityLabel.setText("Modalidad :");
    footerPanel.add(modalityLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

    singleLineLabel.setForeground(new java.awt.Color(0, 0, 255));
    singleLineLabel.setText("Una sola línea de texto");
    footerPanel.add(singleLineLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 342, -1, -1));

    tabbedPane.addTab("Pié de Página", footerPanel);

    signaturesPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    copiesTextLabel.setText("Texto abajo para copias (por ej.: \"Copia 1: ..., Copia 2: ...\")");
    signaturesPanel.add(copiesTextLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 333, -1, -1));

    signaturesPanel.add(copiesTextField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 351, 504, -1));

    signaturesTablePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Firmas"));
    signaturesTablePanel.setLayout(new java.awt.BorderLayout());

    signaturesTable.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {

      },
      new String [] {
        "Etiqueta", "Contenido"
      }
    ));
    signaturesScrollPane.setViewportView(signaturesTable);

    signaturesTablePanel.add(signaturesScrollPane, java.awt.BorderLayout.CENTER);
    signaturesButtonPanel.setLayout(new java.awt.FlowLayout(1, 5, 1));

    defineSignaturesButton.setText("Definir...");
    defineSignaturesButton.addActionListener(this);

    signaturesButtonPanel.add(defineSignaturesButton);


    signaturesTablePanel.add(signaturesButtonPanel, java.awt.BorderLayout.SOUTH);

    signaturesPanel.add(signaturesTablePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 63, 360, 216));

    tabbedPane.addTab("Firmas y copias", signaturesPanel);

    generalPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    stylePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Estilo", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
    stylePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    fontNameLabel.setText("Tipo de Letra");
    stylePanel.add(fontNameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

    stylePanel.add(fontNameComboBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 27, 162, -1));

    gridLabel.setText("Cuadriculado");
    stylePanel.add(gridLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 81, -1, -1));

    fontPitchLabel.setText("Porte letra:");
    stylePanel.add(fontPitchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));

    fontPitchComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "08", "09", "10", "11" }));
    stylePanel.add(fontPitchComboBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 54, -1, -1));

    // The index order matters, because loadConfig and save translate indexes 0, 1 and 2 to grid
    // values.
    gridComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "mucho", "poco", "muy poco" }));
    stylePanel.add(gridComboBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 81, 99, -1));

    generalPanel.add(stylePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 261, 324, 117));

    paperPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Hoja", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
    paperPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    paperSizeLabel.setText("Porte (mm)");
    paperPanel.add(paperSizeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));

    paperWidthField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    paperPanel.add(paperWidthField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 90, 45, -1));

    paperHeightField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    paperPanel.add(paperHeightField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 90, 45, -1));

    adjustLabel.setText("Ajuste X, Y");
    paperPanel.add(adjustLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 144, -1, -1));

    adjustXField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    paperPanel.add(adjustXField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 144, 45, -1));

    adjustYField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    paperPanel.add(adjustYField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 144, 45, -1));

    // Both orientation radios report to itemStateChanged, which swaps the paper size fields.
    orientationGroup.add(horizontalRadio);
    horizontalRadio.setText("Horizontal");
    horizontalRadio.addItemListener(this);

    paperPanel.add(horizontalRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 54, -1, -1));

    orientationGroup.add(verticalRadio);
    verticalRadio.setText("Vertical");
    verticalRadio.addItemListener(this);

    paperPanel.add(verticalRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 54, -1, -1));

    orientationLabel.setText("Imprimir en Orientación :");
    paperPanel.add(orientationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

    printAreaLabel.setText("Porte área impresión(*)");
    paperPanel.add(printAreaLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 117, -1, -1));

    printAreaField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
    paperPanel.add(printAreaField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 117, 45, -1));

    generalPanel.add(paperPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 36, 243, 180));

    footnoteLabel.setText("(*) Porte área de impresión es opcional y es para que la impresión ocupe por ejemplo, media hoja.");
    generalPanel.add(footnoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 225, -1, -1));

    uppercaseCheckBox.setText("Imprimir todo en MAYÚSCULAS");
    generalPanel.add(uppercaseCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 387, -1, -1));

    tabbedPane.addTab("General", generalPanel);

    mainPanel.add(tabbedPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 567, 441));
    FlowLayout flowLayout1 = new java.awt.FlowLayout(2, 5, 1);
    buttonPanel.setLayout(flowLayout1);

    modifyButton.setText("Modificar");
    modifyButton.addActionListener(this);

    buttonPanel.add(modifyButton);

    saveButton.setText("Guardar");
    saveButton.addActionListener(this);

    buttonPanel.add(saveButton);

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);

    buttonPanel.add(cancelButton);


    mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 459, 405, -1));


    getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 585, 495));

    // Sizes the dialog to the absolute bounds given to mainPanel.
    pack();
}

  // GEN-END:initComponents


  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Compares by identity with each button field, and a source matching none of them is ignored.
    if(e.getSource()==defineItemsButton)
      editItems(e);
    else if(e.getSource()==defineSignaturesButton)
      editSignatures(e);
    else if(e.getSource()==modifyButton)
      startEditing(e);
    else if(e.getSource()==saveButton)
      save(e);
    else if(e.getSource()==cancelButton)
      cancel(e);
  }


  @Override
  public void itemStateChanged(ItemEvent e)
  {
    // A click that switches radios in one group fires two events, one for the deselected radio and
    // one for the selected one. The handlers check isSelected to tell them apart.
    if(e.getSource()==multiItemsRadio)
      onMultiItemsSelected(e);
    else if(e.getSource()==singleLineRadio)
      onSingleLineSelected(e);
    else if(e.getSource()==horizontalRadio)
      onHorizontalSelected(e);
    else if(e.getSource()==verticalRadio)
      onVerticalSelected(e);
  }


  /**
   * Reacts only on the selection event, so that in state 4 the items button becomes usable and the
   * single-line field read-only.
   */
  private void onMultiItemsSelected(ItemEvent e)
  {
    if(multiItemsRadio.isSelected())
    {
      updateEnabledState();
    }
  }


  /**
   * Reacts only on the selection event, making the single-line field editable in state 4 and
   * disabling the items button.
   */
  private void onSingleLineSelected(ItemEvent e)
  {
    if(singleLineRadio.isSelected())
    {
      updateEnabledState();
    }
  }


  /**
   * On selection, the old width text moves to the height field and the width becomes 216. For
   * example, width "279" and height "216" become width "216" and height "279".
   */
  private void onVerticalSelected(ItemEvent e)
  {
    //@GENERALIZAR ESTO
    if(verticalRadio.isSelected())
    {
      String s=paperWidthField.getText();
      paperWidthField.setText("216");
      paperHeightField.setText(s);
    }

    updateEnabledState();
  }


  /**
   * The mirror of onVerticalSelected: the old height text moves to the width field and the height
   * becomes 216. For example, width "216" and height "279" become width "279" and height "216".
   */
  private void onHorizontalSelected(ItemEvent e)
  {
    //@GENERALIZAR ESTO
    if(horizontalRadio.isSelected())
    {
      String s=paperHeightField.getText();
      paperHeightField.setText("216");
      paperWidthField.setText(s);
    }

    updateEnabledState();
  }


  /**
   * Opens the modal VObtEtiqConts dialog on the current footer items. A null result keeps the old
   * list; otherwise the list in config is replaced and the table refreshed. The change only
   * reaches the service on Save, and Cancel drops it by rereading.
   */
  private void editItems(ActionEvent e)
  {
    VObtEtiqConts dlg=new VObtEtiqConts(this,true,config.footerItems);
    if(dlg.get()==null)
      return;

    config.footerItems=dlg.get();
    loadItemsTable();
  }


  /**
   * Rereading from the service discards unsaved widget edits and sub-dialog changes, and on
   * success returns the state to 2.
   */
  private void cancel(ActionEvent e)
  {
    loadConfig();
  }


  /**
   * Validates the text fields, aborting with a message on the first failure, then copies every
   * widget into config and saves it. On success the dialog returns to read-only.
   */
  private void save(ActionEvent e)
  {
    // Runs before any field text is read below.
    UtilI.commitEdits(this);

    String headerText=Util.formatear(headerTextArea.getText());

    // These flags and the pitch are assigned before validation. A rejected save therefore leaves
    // them changed in the in-memory config until Cancel rereads it.
    config.firstLineIsTitle=0;

    if(titleLineCheckBox.isSelected())
      config.firstLineIsTitle=1;

    config.centerLines=0;

    if(centerLinesCheckBox.isSelected())
      config.centerLines=1;

    // Parses the padded entry, so "09" becomes 9.
    config.fontPitch=Integer.parseInt(""+fontPitchComboBox.getSelectedItem());

    // Checked with Validador.esInt and the argument 1. The later Integer.parseInt of this field
    // relies on this check having passed.
    if(!Validador.esInt(lineSpacingField.getText(),1))
    {
      UtilI.showWarning(this,"Ingrese una cantidad correcta para interlineado.");
      return;
    }

    // The pair check passes when both fields are blank, which is why the next check separately
    // requires X to be filled.
    if(validatePositivePair(firstLinePositionXField,firstLinePositionYField,"Posición de 1a línea del Texto en Esquina"))
      return;

    if(firstLinePositionXField.getText().length()==0)
    {
      UtilI.showWarning(this,"Debe indicar la posición de la primera línea del Texto en la Esquina.");
      return;
    }

    // Both size fields may be left blank, which readIntField later stores as 0.
    if(validatePositivePair(paperWidthField,paperHeightField,"Porte"))
      return;

    // Passes the same field twice, so only the single print area field is checked, and only when
    // it has text.
    if(validatePositivePair(printAreaField,printAreaField,"Porte área impresión"))
      return;

    // A blank adjustment is allowed and stored as 0. Otherwise the text must pass esInt with the
    // bounds -150 and 150 (-200 and 200 for Y).
    if(adjustXField.getText().length()!=0 && !Validador.esInt(adjustXField.getText(),-150,150))
    {
      UtilI.showWarning(this,"Ingrese una cantidad correcta en el Ajuste +X.");
      return;
    }

    if(adjustYField.getText().length()!=0 && !Validador.esInt(adjustYField.getText(),-200,200))
    {
      UtilI.showWarning(this,"Ingrese una cantidad correcta en el Ajuste +Y.");
      return;
    }

    // Stored as 1 for horizontal and 0 for vertical, matching the test in loadConfig.
    config.horizontal=0;

    if(horizontalRadio.isSelected())
      config.horizontal=1;

    // readIntField turns blank fields into 0.
    config.paperWidth=readIntField(paperWidthField);
    config.paperHeight=readIntField(paperHeightField);
    config.adjustX=readIntField(adjustXField);
    config.adjustY=readIntField(adjustYField);
    // A blank print area falls back to the paper height, mirroring loadConfig. For example, height
    // 279 with a blank field stores 279, which shows as blank on the next load.
    config.printAreaHeight=printAreaField.getText().length()!=0?readIntField(printAreaField):config.paperHeight;
    
    // Inverse of the index mapping in loadConfig.
    if(gridComboBox.getSelectedIndex()==0)
      config.grid=0;
    else if(gridComboBox.getSelectedIndex()==1)
      config.grid=TablaDoc.ESTILORAYAS_SOLO1RAYA;
    else
      config.grid=TablaDoc.ESTILORAYAS_NINGUNARAYA;
    
    config.fontName=""+fontNameComboBox.getSelectedItem();
    // Parses the padded size string, so "08" becomes 8.
    config.fontSize=Integer.parseInt(""+fontSizeComboBox.getSelectedItem());
    config.uppercase=0;

    if(uppercaseCheckBox.isSelected())
      config.uppercase=1;

    config.headerText=headerText;

    config.firstLineX=readIntField(firstLinePositionXField);
    config.firstLineY=readIntField(firstLinePositionYField);
    config.lineSpacing=Integer.parseInt(lineSpacingField.getText());

    // The single-line text is kept whichever mode is chosen, so switching modes later does not
    // lose it.
    config.footerLine=singleLineField.getText();
    config.footerSingleLine=0;

    if(singleLineRadio.isSelected())
      config.footerSingleLine=1;

    config.copiesText=copiesTextField.getText();

    // On failure the error is shown and the state stays 4, so the user can correct the fields and
    // save again; config already holds the new values.
    try
    {
      AppContext.CatalogService.savePaymentPrintConfig(AppContext.Session,config);
    }
    catch(Exception ex)
    {
      UtilI.showError(this,ex);
      return;
    }

    state=2;
    updateEnabledState();
  }


  /**
   * Returns true when the caller must abort. If either field has text, both must pass
   * Validador.esInt with the argument 1, and otherwise a message naming text is shown. Two blank
   * fields return false.
   */
  private boolean validatePositivePair(JTextField x,JTextField y,String text)
  {
    if(x.getText().length()!=0 || y.getText().length()!=0)
    {
      if(!Validador.esInt(x.getText(),1) || !Validador.esInt(y.getText(),1))
      {
        UtilI.showMessage(this,"Deben haber enteros positivos en "+text);
        return true;
      }
    }

    return false;
  }


  /**
   * Returns 0 for blank text, otherwise Integer.parseInt, which throws on non-numeric text. This
   * is why save validates each field before reading it.
   */
  private int readIntField(JTextField f)
  {
    if(f.getText().length()==0)
      return 0;

    return Integer.parseInt(f.getText());
  }


  /**
   * Shows 0 as blank, the inverse of readIntField, so a 0 round-trips through an empty field.
   */
  private void writeIntField(JTextField f,int n)
  {
    if(n==0)
      f.setText("");
    else
      f.setText(""+n);
  }


  /**
   * Switching to 4 unlocks every input, plus Guardar and Cancelar.
   */
  private void startEditing(ActionEvent e)
  {
    state=4;
    updateEnabledState();
  }


  /**
   * Like editItems, but for signatures. It also passes the column titles Nombre and Cargo and one
   * boolean per column to VObtEtiqConts, and a null result keeps the old list.
   */
  private void editSignatures(ActionEvent e)
  {
    VObtEtiqConts dlg=new VObtEtiqConts(this,true,config.signatures,new String[] {"Nombre","Cargo"},new boolean[] {false,true});
    if(dlg.get()==null)
      return;

    config.signatures=dlg.get();
    loadSignaturesTable();
  }


}
