/*
 * Shows and edits the stored print settings for cover letters: header text and spacing, rich body
 * text, footer items or a single footer line, paper size, orientation, offsets, font and where the
 * sender appears. The constructor builds the Swing form, fills the font combos and calls loadForm.
 * loadForm fetches a CoverLetterPrintConfig through AppContext.DataAccess, copies it into the
 * controls and puts the dialog in viewing state. Modificar switches to editing, Guardar validates
 * the fields, copies them back and saves through the same data access, and Cancelar reloads from
 * storage. The state field and updateControls decide which controls respond, and item listeners
 * refresh them when dependent choices change.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.CoverLetterPrintConfig;
import facturacion.ent.Units;
import reutil.EtiqCont;
import reutil.VObtEtiqConts;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;
import reutil.VObtTextoRico;

public class CoverLetterPrintDialog extends JDialog
  implements ActionListener, ItemListener
{
  // 2 = viewing, 4 = editing
  private int state = 1;

  /**
   * Holds the record being edited. The body editor and the footer-item editor write into it at
   * once, before Guardar, and loadForm replaces it whenever it succeeds.
   */
  private CoverLetterPrintConfig config = null;
  private JButton cancelButton;
  private JButton defineItemsButton;
  private ButtonGroup spareButtonGroup;
  private ButtonGroup alignGroup;
  private ButtonGroup footerModeGroup;
  private ButtonGroup sideGroup;
  private JButton saveButton;
  private JButton modifyButton;
  private JButton editBodyButton;
  private JComboBox fontSizeCombo;
  private JComboBox fontNameCombo;
  private JCheckBox logoCheckBox;
  private JCheckBox centerLinesCheckBox;
  private JCheckBox titleCheckBox;
  private JLabel intervalHintLabel;
  private JLabel orientationLabel;
  private JLabel footerHintLabel2;
  private JLabel signerPositionLabel;
  private JLabel footerModeLabel;
  private JLabel singleLineLabel;
  private JLabel sideQuestionLabel;
  private JLabel styleLabel;
  private JLabel footerInfoLabel;
  private JLabel fontSizeLabel;
  private JLabel lineSpacingLabel;
  private JLabel firstLineLabel;
  private JLabel adjustLabel;
  private JLabel paperLabel;
  private JLabel pageBreakHintLabel;
  private JPanel bodyPanel;
  private JPanel footerPanel;
  private JPanel footerItemsPanel;
  private JPanel footerButtonPanel;
  private JPanel buttonBarPanel;
  private JPanel headerPanel;
  private JPanel generalPanel;
  private JPanel bodyButtonPanel;
  private JPanel contentPanel;
  private JPanel bodyTextPanel;
  private JPanel headerTextPanel;
  private JPanel fontPanel;
  private JPanel sheetPanel;
  private JScrollPane footerTableScroll;
  private JScrollPane bodyScroll;
  private JScrollPane headerScroll;
  private JTabbedPane tabbedPane;
  private JPanel signerPanel;
  private ButtonGroup signerGroup;
  private ButtonGroup orientationGroup;
  private JRadioButton horizontalRadio;
  private JRadioButton rightAlignRadio;
  private JRadioButton leftAlignRadio;
  private JRadioButton singleLineRadio;
  private JRadioButton itemsRadio;
  private JRadioButton signerAttRadio;
  private JRadioButton signerAttFirmaRadio;
  private JRadioButton signerFirmaRadio;
  private JRadioButton signerTopRadio;
  private JRadioButton rightSideRadio;
  private JRadioButton leftSideRadio;
  private JRadioButton verticalRadio;
  private JTable itemsTable;
  private JTextField adjustXField;
  private JTextField adjustYField;
  private JTextPane bodyPane;
  private JTextField lineSpacingField;
  private JTextField paperWidthField;
  private JTextField paperHeightField;
  private JTextField singleLineField;
  private JTextArea headerArea;
  private JTextField firstLineField;
  private JTextField verticalSpacingField;

  /**
   * The order matters. buildUi creates the combos, and they must hold their items before loadForm
   * selects the stored font name and size. Sizes are added as two-digit text from "08" to "24", so
   * 8 becomes "08" and 12 stays "12".
   */
  public CoverLetterPrintDialog(JFrame owner, boolean modal)
  {
    super(owner, modal);
    buildUi();
    this.fontNameCombo.addItem("Arial");
    this.fontNameCombo.addItem("Helvetica");
    this.fontNameCombo.addItem("MS Sans Serif");
    this.fontNameCombo.addItem("Tahoma");
    this.fontNameCombo.addItem("Times New Roman");
    for (int i = 8; i <= 24; ++i)
    {
      String str = "" + i;
      if (i < 10)
        str = "0" + str;
      this.fontSizeCombo.addItem(str);
    }
    loadForm();
    UtilI.showWindow(this);
  }

  /**
   * The settings are fetched first. If that throws, the error is shown and nothing is copied, so
   * the controls and state keep whatever they held before. The same method serves the Cancel
   * button, which discards unsaved edits by rereading storage.
   */
  private void loadForm()
  {
    try
    {
      this.config = AppContext.DataAccess.getCoverLetterPrintConfig(AppContext.Session);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }
    this.headerArea.setText(Util.toDisplayText(this.config.headerText));

    // Both values go through setIntField, so a stored 0 shows as an empty field. The second value
    // comes from verticalSpacingField, which sits beside firstLineField on the "Posición inicio 1a
    // línea" row, not on the line-spacing row.
    setIntField(this.firstLineField, this.config.firstLineX);
    setIntField(this.verticalSpacingField, this.config.firstLineY);
    this.lineSpacingField.setText("" + this.config.lineSpacing);
    this.titleCheckBox.setSelected(this.config.firstLineIsTitle == 1);
    this.centerLinesCheckBox.setSelected(this.config.centerLines == 1);
    this.logoCheckBox.setSelected(this.config.printLogo == 1);
    // The left radio is selected first on purpose. The two radios share alignGroup, so
    // setSelected(true) on the right one clears the left one. setSelected(false) on the right one
    // changes nothing, which leaves left selected. With logoOnRight 0, left ends up selected.
    this.leftAlignRadio.setSelected(true);
    this.rightAlignRadio.setSelected(this.config.logoOnRight == 1);
    this.singleLineField.setText(this.config.footerLine);
    if (this.config.footerSingleLine == 1)
      this.singleLineRadio.setSelected(true);
    else
      this.itemsRadio.setSelected(true);

    try
    {
      // A failure here only reports the error. Loading goes on with the other settings.
      UtilI.setRichText(this.bodyPane, this.config.bodyText);
    } catch (Exception e) {
      UtilI.showError(this, e);
    }

    // Maps the stored code to one of the four signer radios. 0 is the top box, two Units constants
    // are the other bottom choices, and any other value selects the "Atte y espacio para Firma"
    // radio. saveForm writes the same codes back.
    if (this.config.signerPosition == 0)
      this.signerTopRadio.setSelected(true);
    else if (this.config.signerPosition == Units.SIGNER_BOTTOM_REGARDS)
      this.signerAttRadio.setSelected(true);
    else if (this.config.signerPosition == Units.SIGNER_BOTTOM_SIGNATURE)
      this.signerFirmaRadio.setSelected(true);
    else {
      this.signerAttFirmaRadio.setSelected(true);
    }
    // Must run after the signer radios are set. Selecting signerTopRadio fires onSignerTopChanged,
    // which forces the right side, and this line puts back the stored side.
    if (this.config.signerOnLeft == 1)
      this.leftSideRadio.setSelected(true);
    else {
      this.rightSideRadio.setSelected(true);
    }
    // Selecting an orientation radio fires the swap handlers, which exchange the paper width and
    // height fields. Those fields are written only after this, so the swap cannot leave the stored
    // values reversed.
    if (this.config.landscape == 1)
      this.horizontalRadio.setSelected(true);
    else {
      this.verticalRadio.setSelected(true);
    }
    this.paperWidthField.setText("" + this.config.paperWidth);
    this.paperHeightField.setText("" + this.config.paperHeight);
    setIntField(this.adjustXField, this.config.adjustX);
    setIntField(this.adjustYField, this.config.adjustY);

    this.fontNameCombo.setSelectedItem(this.config.fontName);

    // The stored size is padded to match the combo items. For example, 9 selects "09" and 11
    // selects "11".
    if (this.config.fontSize < 10)
      this.fontSizeCombo.setSelectedItem("0" + this.config.fontSize);
    else {
      this.fontSizeCombo.setSelectedItem("" + this.config.fontSize);
    }
    loadItemsTable();

    // Viewing state is reached only when the fetch succeeded. updateControls then disables every
    // editing control and enables only Modificar.
    this.state = 2;
    updateControls();
  }

  /**
   * Rebuilds the footer table from config.footerItems. Each element is cast to EtiqCont and
   * becomes a row of its label and content. An empty vector gives a table with headers and no
   * rows. The widths {35, 65} are passed to UtilI.fillTable with the Informe.
   */
  private void loadItemsTable() {
    Informe tableData = new Informe(new String[] { "Etiqueta", "Contenido" });

    Vector items = this.config.footerItems;

    for (Object item : items) {
      EtiqCont annotation = (EtiqCont) item;

      Vector row = new Vector();
      row.add(annotation.etiqueta);
      row.add(annotation.contenido);
      tableData.agregarFila(row);
    }

    int[] columnWidths = { 35, 65 };
    UtilI.fillTable(this.itemsTable, columnWidths, tableData);
  }

  /**
   * Everything editable follows state == 4 (editing), and Modificar follows state == 2 (viewing).
   * Some controls also depend on other choices. The logo alignment radios need the logo box
   * ticked. Definir needs items mode, and the single-line field needs single-line mode. The side
   * radios are off when the sender goes in the top box. The item listeners call this again
   * whenever one of those choices changes.
   */
  private void updateControls()
  {
    this.fontNameCombo.setEnabled(this.state == 4);
    this.fontSizeCombo.setEnabled(this.state == 4);
    this.headerArea.setEditable(this.state == 4);
    this.firstLineField.setEditable(this.state == 4);
    this.verticalSpacingField.setEditable(this.state == 4);
    this.lineSpacingField.setEditable(this.state == 4);
    this.titleCheckBox.setEnabled(this.state == 4);
    this.centerLinesCheckBox.setEnabled(this.state == 4);
    this.logoCheckBox.setEnabled(this.state == 4);
    this.leftAlignRadio.setEnabled((this.logoCheckBox.isSelected()) && (this.state == 4));
    this.rightAlignRadio.setEnabled((this.logoCheckBox.isSelected()) && (this.state == 4));
    this.editBodyButton.setEnabled(this.state == 4);
    this.itemsRadio.setEnabled(this.state == 4);
    this.singleLineRadio.setEnabled(this.state == 4);
    this.defineItemsButton.setEnabled((this.state == 4) && (this.itemsRadio.isSelected()));
    this.singleLineField.setEditable((this.state == 4) && (this.singleLineRadio.isSelected()));

    this.signerTopRadio.setEnabled(this.state == 4);
    this.signerAttRadio.setEnabled(this.state == 4);
    this.signerFirmaRadio.setEnabled(this.state == 4);
    this.signerAttFirmaRadio.setEnabled(this.state == 4);
    this.leftSideRadio.setEnabled((this.state == 4) && (!this.signerTopRadio.isSelected()));
    this.rightSideRadio.setEnabled((this.state == 4) && (!this.signerTopRadio.isSelected()));
    this.horizontalRadio.setEnabled(this.state == 4);
    this.verticalRadio.setEnabled(this.state == 4);
    this.paperWidthField.setEditable(this.state == 4);
    this.paperHeightField.setEditable(this.state == 4);
    this.adjustXField.setEditable(this.state == 4);
    this.adjustYField.setEditable(this.state == 4);
    this.modifyButton.setEnabled(this.state == 2);
    this.saveButton.setEnabled(this.state == 4);
    this.cancelButton.setEnabled(this.state == 4);
  }

  /**
   * Creates every control and places it with NetBeans AbsoluteLayout. In each constraint the first
   * two numbers are x and y, and a width or height of -1 means the component's preferred size. The
   * five tabs are header, body, footer, general (font and sheet) and others (sender position). A
   * button bar with Modificar, Guardar and Cancelar sits below them, and the dialog itself is
   * registered as the item and action listener.
   */
  private void buildUi()
  {
    this.spareButtonGroup = new ButtonGroup();
    this.orientationGroup = new ButtonGroup();
    this.signerGroup = new ButtonGroup();
    this.footerModeGroup = new ButtonGroup();
    this.sideGroup = new ButtonGroup();
    this.alignGroup = new ButtonGroup();

    this.contentPanel = new JPanel();
    this.tabbedPane = new JTabbedPane();
    this.headerPanel = new JPanel();
    this.headerTextPanel = new JPanel();
    this.headerScroll = new JScrollPane();
    this.headerArea = new JTextArea();
    this.lineSpacingField = new JTextField();
    this.verticalSpacingField = new JTextField();
    this.firstLineLabel = new JLabel();
    this.lineSpacingLabel = new JLabel();
    this.firstLineField = new JTextField();
    this.fontSizeLabel = new JLabel();
    this.fontSizeCombo = new JComboBox();
    this.titleCheckBox = new JCheckBox();
    this.centerLinesCheckBox = new JCheckBox();
    this.leftAlignRadio = new JRadioButton();
    this.rightAlignRadio = new JRadioButton();
    this.logoCheckBox = new JCheckBox();
    this.bodyPanel = new JPanel();
    this.bodyTextPanel = new JPanel();
    this.bodyScroll = new JScrollPane();
    this.bodyPane = new JTextPane();
    this.bodyButtonPanel = new JPanel();
    this.editBodyButton = new JButton();
    this.pageBreakHintLabel = new JLabel();
    this.intervalHintLabel = new JLabel();
    this.footerPanel = new JPanel();
    this.footerItemsPanel = new JPanel();
    this.footerTableScroll = new JScrollPane();
    this.itemsTable = new JTable();
    this.footerButtonPanel = new JPanel();
    this.defineItemsButton = new JButton();
    this.footerHintLabel2 = new JLabel();
    this.singleLineLabel = new JLabel();
    this.singleLineField = new JTextField();
    this.itemsRadio = new JRadioButton();
    this.singleLineRadio = new JRadioButton();
    this.footerModeLabel = new JLabel();
    this.footerInfoLabel = new JLabel();
    this.generalPanel = new JPanel();
    this.fontPanel = new JPanel();
    this.styleLabel = new JLabel();
    this.fontNameCombo = new JComboBox();
    this.sheetPanel = new JPanel();
    this.paperLabel = new JLabel();
    this.paperWidthField = new JTextField();
    this.paperHeightField = new JTextField();
    this.adjustLabel = new JLabel();
    this.adjustXField = new JTextField();
    this.adjustYField = new JTextField();
    this.horizontalRadio = new JRadioButton();
    this.verticalRadio = new JRadioButton();
    this.orientationLabel = new JLabel();
    this.signerPanel = new JPanel();
    this.signerPositionLabel = new JLabel();
    this.signerTopRadio = new JRadioButton();
    this.signerAttRadio = new JRadioButton();
    this.signerAttFirmaRadio = new JRadioButton();
    this.signerFirmaRadio = new JRadioButton();
    this.leftSideRadio = new JRadioButton();
    this.rightSideRadio = new JRadioButton();
    this.sideQuestionLabel = new JLabel();
    this.buttonBarPanel = new JPanel();
    this.modifyButton = new JButton();
    this.saveButton = new JButton();
    this.cancelButton = new JButton();

    // In Swing's WindowConstants, 2 is DISPOSE_ON_CLOSE, so closing the window disposes it without
    // saving.
    setDefaultCloseOperation(2);
    setTitle("Configuración de Impresión de Cartas de Presentación");
    getContentPane().setLayout(new AbsoluteLayout());

    this.contentPanel.setLayout(new AbsoluteLayout());

    this.headerPanel.setLayout(new AbsoluteLayout());

    this.headerTextPanel.setBorder(BorderFactory.createTitledBorder("Texto en parte superior del documento :"));
    this.headerTextPanel.setLayout(new BorderLayout());

    this.headerArea.setFont(new Font("Courier", 0, 12));
    this.headerArea.setLineWrap(true);
    this.headerScroll.setViewportView(this.headerArea);

    this.headerTextPanel.add(this.headerScroll, "Center");

    this.headerPanel.add(this.headerTextPanel, new AbsoluteConstraints(9, 27, 549, 180));

    // SwingConstants value 4 is RIGHT, so the numeric fields are right-aligned.
    this.lineSpacingField.setHorizontalAlignment(4);

    this.headerPanel.add(this.lineSpacingField, new AbsoluteConstraints(288, 288, 54, -1));

    this.verticalSpacingField.setHorizontalAlignment(4);

    this.headerPanel.add(this.verticalSpacingField, new AbsoluteConstraints(288, 261, 54, -1));

    this.firstLineLabel.setText("Posición inicio 1a línea(en mm)");
    this.headerPanel.add(this.firstLineLabel, new AbsoluteConstraints(27, 261, -1, -1));

    this.lineSpacingLabel.setText("Distancia vertical entre línea y línea");
    this.headerPanel.add(this.lineSpacingLabel, new AbsoluteConstraints(27, 288, -1, -1));

    this.firstLineField.setHorizontalAlignment(4);

    this.headerPanel.add(this.firstLineField, new AbsoluteConstraints(225, 261, 54, -1));

    this.fontSizeLabel.setText("Tamaño de la letra");
    this.headerPanel.add(this.fontSizeLabel, new AbsoluteConstraints(27, 234, -1, -1));
    this.headerPanel.add(this.fontSizeCombo, new AbsoluteConstraints(225, 234, 54, -1));

    this.titleCheckBox.setText("Primera línea es título (irá más grande y en negritas)");
    this.titleCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.titleCheckBox.setMargin(new Insets(0, 0, 0, 0));
    this.headerPanel.add(this.titleCheckBox, new AbsoluteConstraints(9, 315, -1, -1));

    this.centerLinesCheckBox.setText("Centrar las líneas del texto entre sí");
    this.centerLinesCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.centerLinesCheckBox.setMargin(new Insets(0, 0, 0, 0));
    this.headerPanel.add(this.centerLinesCheckBox, new AbsoluteConstraints(9, 342, -1, -1));

    this.alignGroup.add(this.leftAlignRadio);
    this.leftAlignRadio.setText("izquierdo");
    this.leftAlignRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.leftAlignRadio.setMargin(new Insets(0, 0, 0, 0));
    this.headerPanel.add(this.leftAlignRadio, new AbsoluteConstraints(225, 369, -1, -1));

    this.alignGroup.add(this.rightAlignRadio);
    this.rightAlignRadio.setText("derecho");
    this.rightAlignRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.rightAlignRadio.setMargin(new Insets(0, 0, 0, 0));
    this.headerPanel.add(this.rightAlignRadio, new AbsoluteConstraints(297, 369, -1, -1));

    this.logoCheckBox.setText("Si hay logo, imprimirlo al costado:");
    this.logoCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.logoCheckBox.setMargin(new Insets(0, 0, 0, 0));
    // Only this, the footer-mode radios, the orientation radios and signerTopRadio get item
    // listeners. These are the choices that updateControls or the paper-size swap depend on.
    this.logoCheckBox.addItemListener(this);

    this.headerPanel.add(this.logoCheckBox, new AbsoluteConstraints(9, 369, -1, -1));

    this.tabbedPane.addTab("Parte Superior", this.headerPanel);

    this.bodyPanel.setLayout(new AbsoluteLayout());

    this.bodyTextPanel.setBorder(BorderFactory.createTitledBorder("Cuerpo de la Carta"));
    this.bodyTextPanel.setLayout(new BorderLayout());

    // The body is never typed in here. It changes only through the rich-text editor that
    // editBodyButton opens.
    this.bodyPane.setEditable(false);
    this.bodyScroll.setViewportView(this.bodyPane);

    this.bodyTextPanel.add(this.bodyScroll, "Center");

    this.editBodyButton.setText("Modificar...");
    this.editBodyButton.addActionListener(this);

    this.bodyButtonPanel.add(this.editBodyButton);

    this.bodyTextPanel.add(this.bodyButtonPanel, "South");

    this.bodyPanel.add(this.bodyTextPanel, new AbsoluteConstraints(9, 18, 540, 333));

    this.pageBreakHintLabel.setText("Un \"<SP>\" significa un salto de página.");
    this.bodyPanel.add(this.pageBreakHintLabel, new AbsoluteConstraints(18, 369, -1, -1));

    this.intervalHintLabel.setText("Un \"<INT1>\" o \"<INT1,5>\" o \"<INT2>\" etc. significa interlineado.");
    this.bodyPanel.add(this.intervalHintLabel, new AbsoluteConstraints(18, 387, -1, -1));

    this.tabbedPane.addTab("Cuerpo", this.bodyPanel);

    this.footerPanel.setLayout(new AbsoluteLayout());

    this.footerItemsPanel.setBorder(BorderFactory.createTitledBorder("Ítems al pié de página"));
    this.footerItemsPanel.setLayout(new BorderLayout());

    // Starts with an empty two-column model. loadItemsTable fills it later.
    this.itemsTable.setModel(new DefaultTableModel(new Object[0][], new String[] { "Etiqueta", "Contenido" }));
    this.footerTableScroll.setViewportView(this.itemsTable);

    this.footerItemsPanel.add(this.footerTableScroll, "Center");

    // FlowLayout alignment 1 is CENTER. The button bar below uses 2, which is RIGHT.
    this.footerButtonPanel.setLayout(new FlowLayout(1, 5, 1));

    this.defineItemsButton.setText("Definir...");
    this.defineItemsButton.addActionListener(this);

    this.footerButtonPanel.add(this.defineItemsButton);

    this.footerItemsPanel.add(this.footerButtonPanel, "South");

    this.footerPanel.add(this.footerItemsPanel, new AbsoluteConstraints(99, 117, 369, 225));

    this.footerInfoLabel.setText("Aquí puede ir información de su empresa, como por ej. fono, fax, etc.,");
    this.footerPanel.add(this.footerInfoLabel, new AbsoluteConstraints(18, 18, -1, -1));

    this.footerHintLabel2.setText("para el caso que no desee usar para todo eso la parte superior del documento.");
    this.footerPanel.add(this.footerHintLabel2, new AbsoluteConstraints(18, 36, -1, -1));
    this.footerPanel.add(this.singleLineField, new AbsoluteConstraints(27, 378, 504, -1));

    this.footerModeGroup.add(this.itemsRadio);
    // Items mode is the default until loadForm applies the stored footerSingleLine.
    this.itemsRadio.setSelected(true);
    this.itemsRadio.setText("Usar una serie de ítems");
    this.itemsRadio.addItemListener(this);

    this.footerPanel.add(this.itemsRadio, new AbsoluteConstraints(126, 72, -1, -1));

    this.footerModeGroup.add(this.singleLineRadio);
    this.singleLineRadio.setText("Usar una sola línea de texto");
    this.singleLineRadio.addItemListener(this);

    this.footerPanel.add(this.singleLineRadio, new AbsoluteConstraints(279, 72, -1, -1));

    this.footerModeLabel.setText("Modalidad :");
    this.footerPanel.add(this.footerModeLabel, new AbsoluteConstraints(18, 63, -1, -1));

    this.singleLineLabel.setForeground(new Color(0, 0, 255));
    this.singleLineLabel.setText("Una sola línea de texto");
    this.footerPanel.add(this.singleLineLabel, new AbsoluteConstraints(27, 360, -1, -1));

    this.tabbedPane.addTab("Pié de Página", this.footerPanel);

    this.generalPanel.setLayout(new AbsoluteLayout());

    this.fontPanel.setBorder(BorderFactory.createTitledBorder(null, "Tipo de Letra en el documento (excepto cuerpo)", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));

    this.fontPanel.setLayout(new AbsoluteLayout());

    this.styleLabel.setText("Estilo");
    this.fontPanel.add(this.styleLabel, new AbsoluteConstraints(36, 27, -1, -1));
    this.fontPanel.add(this.fontNameCombo, new AbsoluteConstraints(108, 27, 171, -1));

    this.generalPanel.add(this.fontPanel, new AbsoluteConstraints(117, 252, 324, 63));

    this.sheetPanel.setBorder(BorderFactory.createTitledBorder("Hoja"));
    this.sheetPanel.setLayout(new AbsoluteLayout());

    this.paperLabel.setText("Porte (mm)");
    this.sheetPanel.add(this.paperLabel, new AbsoluteConstraints(27, 90, -1, -1));

    this.paperWidthField.setHorizontalAlignment(4);

    this.sheetPanel.add(this.paperWidthField, new AbsoluteConstraints(108, 90, 45, -1));

    this.paperHeightField.setHorizontalAlignment(4);

    this.sheetPanel.add(this.paperHeightField, new AbsoluteConstraints(162, 90, 45, -1));

    this.adjustLabel.setText("Ajuste X, Y");
    this.sheetPanel.add(this.adjustLabel, new AbsoluteConstraints(27, 117, -1, -1));

    this.adjustXField.setHorizontalAlignment(4);

    this.sheetPanel.add(this.adjustXField, new AbsoluteConstraints(108, 117, 45, -1));

    this.adjustYField.setHorizontalAlignment(4);

    this.sheetPanel.add(this.adjustYField, new AbsoluteConstraints(162, 117, 45, -1));

    this.orientationGroup.add(this.horizontalRadio);
    this.horizontalRadio.setText("Horizontal");
    this.horizontalRadio.addItemListener(this);

    this.sheetPanel.add(this.horizontalRadio, new AbsoluteConstraints(126, 54, -1, -1));

    this.orientationGroup.add(this.verticalRadio);
    this.verticalRadio.setText("Vertical");
    this.verticalRadio.addItemListener(this);
    // verticalRadio also reports actions, which actionPerformed sends to onVerticalAction.
    this.verticalRadio.addActionListener(this);

    this.sheetPanel.add(this.verticalRadio, new AbsoluteConstraints(54, 54, -1, -1));

    this.orientationLabel.setText("Imprimir en Orientación :");
    this.sheetPanel.add(this.orientationLabel, new AbsoluteConstraints(27, 27, -1, -1));

    this.generalPanel.add(this.sheetPanel, new AbsoluteConstraints(153, 54, 243, 153));

    this.tabbedPane.addTab("General", this.generalPanel);

    this.signerPanel.setLayout(new AbsoluteLayout());

    this.signerPositionLabel.setText("Indique DONDE desplegar el Vendedor emisor de la Carta :");
    this.signerPanel.add(this.signerPositionLabel, new AbsoluteConstraints(18, 144, -1, -1));

    this.signerGroup.add(this.signerTopRadio);
    this.signerTopRadio.setText("En el recuadro superior derecho como el último campo");
    this.signerTopRadio.addItemListener(this);

    this.signerPanel.add(this.signerTopRadio, new AbsoluteConstraints(189, 171, -1, -1));

    this.signerGroup.add(this.signerAttRadio);
    this.signerAttRadio.setText("En la parte de abajo, con un Atte.");

    this.signerPanel.add(this.signerAttRadio, new AbsoluteConstraints(189, 198, -1, -1));

    this.signerGroup.add(this.signerAttFirmaRadio);
    this.signerAttFirmaRadio.setText("En la parte de abajo, con un Atte y espacio para Firma");

    this.signerPanel.add(this.signerAttFirmaRadio, new AbsoluteConstraints(189, 252, -1, -1));

    this.signerGroup.add(this.signerFirmaRadio);
    this.signerFirmaRadio.setText("En la parte de abajo, con espacio para Firma");

    this.signerPanel.add(this.signerFirmaRadio, new AbsoluteConstraints(189, 225, -1, -1));

    this.sideGroup.add(this.leftSideRadio);
    this.leftSideRadio.setText("Izquierda");
    this.leftSideRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.leftSideRadio.setMargin(new Insets(0, 0, 0, 0));
    this.signerPanel.add(this.leftSideRadio, new AbsoluteConstraints(54, 225, -1, -1));

    this.sideGroup.add(this.rightSideRadio);
    this.rightSideRadio.setText("Derecha");
    this.rightSideRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.rightSideRadio.setMargin(new Insets(0, 0, 0, 0));
    this.signerPanel.add(this.rightSideRadio, new AbsoluteConstraints(54, 252, -1, -1));

    this.sideQuestionLabel.setText("A la izquierda o la derecha?");
    this.signerPanel.add(this.sideQuestionLabel, new AbsoluteConstraints(18, 198, -1, -1));

    this.tabbedPane.addTab("Otros", this.signerPanel);

    this.contentPanel.add(this.tabbedPane, new AbsoluteConstraints(9, 9, 567, 441));

    this.buttonBarPanel.setLayout(new FlowLayout(2, 5, 1));

    this.modifyButton.setText("Modificar");
    this.modifyButton.addActionListener(this);

    this.buttonBarPanel.add(this.modifyButton);

    this.saveButton.setText("Guardar");
    this.saveButton.addActionListener(this);

    this.buttonBarPanel.add(this.saveButton);

    this.cancelButton.setText("Cancelar");
    this.cancelButton.addActionListener(this);

    this.buttonBarPanel.add(this.cancelButton);

    this.contentPanel.add(this.buttonBarPanel, new AbsoluteConstraints(171, 459, 405, -1));

    getContentPane().add(this.contentPanel, new AbsoluteConstraints(0, 0, 585, 495));

    pack();
  }

  /**
   * Sends each item event to its handler by comparing the source with the listening controls.
   * Events from any other source are ignored. Both radios of a group fire here, the one being
   * cleared and the one being selected, so the handlers check isSelected themselves.
   */
  @Override
  public void itemStateChanged(ItemEvent event)
  {
    if (event.getSource() == this.logoCheckBox)
      onLogoChanged(event);
    else if (event.getSource() == this.itemsRadio)
      onItemsModeChanged(event);
    else if (event.getSource() == this.singleLineRadio)
      onSingleLineModeChanged(event);
    else if (event.getSource() == this.horizontalRadio)
      swapHorizontalAdjust(event);
    else if (event.getSource() == this.verticalRadio)
      swapVerticalAdjust(event);
    else if (event.getSource() == this.signerTopRadio)
      onSignerTopChanged(event);
  }

  /**
   * Sends button clicks and the vertical radio's action event to their handlers by source.
   */
  @Override
  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == this.editBodyButton)
      editBody(event);
    else if (event.getSource() == this.defineItemsButton)
      editItems(event);
    else if (event.getSource() == this.verticalRadio)
      onVerticalAction(event);
    else if (event.getSource() == this.modifyButton)
      setEditMode(event);
    else if (event.getSource() == this.saveButton)
      saveForm(event);
    else if (event.getSource() == this.cancelButton)
      reloadForm(event);
  }

  /**
   * Opens the modal rich-text editor on the current body. A null result leaves everything as it
   * was. Otherwise the new text goes into config at once, before Guardar, and is shown in
   * bodyPane. If showing it fails, the error is reported and updateControls is skipped, but config
   * already holds the new text.
   */
  private void editBody(ActionEvent event)
  {
    VObtTextoRico editor = new VObtTextoRico(this, true, this.config.bodyText);
    if (editor.get() == null) {
      return;
    }
    this.config.bodyText = editor.get();
    try {
      UtilI.setRichText(this.bodyPane, this.config.bodyText);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }

    updateControls();
  }

  private void onVerticalAction(ActionEvent event)
  {
  }

  private void onLogoChanged(ItemEvent event)
  {
    updateControls();
  }

  /**
   * When the sender moves to the top box, the side is forced to the right before updateControls
   * disables both side radios. A save made then stores signerOnLeft as 0.
   */
  private void onSignerTopChanged(ItemEvent event)
  {
    if (this.signerTopRadio.isSelected()) {
      this.rightSideRadio.setSelected(true);
    }

    updateControls();
  }

  /**
   * Reacts only to the selection event, so the deselection event of the same radio does not
   * refresh the controls a second time.
   */
  private void onItemsModeChanged(ItemEvent event)
  {
    if (this.itemsRadio.isSelected()) {
      updateControls();
    }
  }

  /**
   * Same rule as onItemsModeChanged: single-line mode enables the single-line field and disables
   * Definir through updateControls.
   */
  private void onSingleLineModeChanged(ItemEvent event)
  {
    if (this.singleLineRadio.isSelected()) {
      updateControls();
    }
  }

  /**
   * Changing orientation exchanges the two paper fields. For example, width 216 and height 279
   * become 279 and 216 when vertical becomes selected. Only the radio that becomes selected swaps,
   * and the other radio's deselection event only refreshes the controls. Each change of
   * orientation therefore swaps exactly once.
   */
  private void swapVerticalAdjust(ItemEvent event)
  {
    if (this.verticalRadio.isSelected()) {
      String str = this.paperWidthField.getText();
      this.paperWidthField.setText(this.paperHeightField.getText());
      this.paperHeightField.setText(str);
    }
    updateControls();
  }

  /**
   * Mirror of swapVerticalAdjust for the landscape radio. The same two text values are exchanged
   * when this radio becomes selected.
   */
  private void swapHorizontalAdjust(ItemEvent event)
  {
    if (this.horizontalRadio.isSelected()) {
      String str = this.paperHeightField.getText();
      this.paperHeightField.setText(this.paperWidthField.getText());
      this.paperWidthField.setText(str);
    }
    updateControls();
  }

  /**
   * Opens the modal editor for label/content pairs on the current footer items. A non-null result
   * replaces config.footerItems and redraws the table, and a null result keeps the old items. Like
   * the body, the change lives only in config until Guardar.
   */
  private void editItems(ActionEvent event)
  {
    VObtEtiqConts editor = new VObtEtiqConts(this, true, this.config.footerItems);

    if (editor.get() == null) {
      return;
    }
    this.config.footerItems = editor.get();
    loadItemsTable();
  }

  private void reloadForm(ActionEvent event)
  {
    loadForm();
  }

  /**
   * UtilI.commitEdits runs before any field is read. The checkbox and logo flags are copied into
   * config before validation, so when a check below returns early they stay changed in memory.
   * Nothing is stored, and Cancelar rereads them.
   */
  private void saveForm(ActionEvent event) {
    UtilI.commitEdits(this);

    // The header text is passed through Util.formatear here and stored only near the end, after
    // every check has passed.
    String str = Util.formatear(this.headerArea.getText());
    this.config.firstLineIsTitle = 0;
    if (this.titleCheckBox.isSelected()) {
      this.config.firstLineIsTitle = 1;
    }
    this.config.centerLines = 0;
    if (this.centerLinesCheckBox.isSelected()) {
      this.config.centerLines = 1;
    }
    this.config.printLogo = 0;
    if (this.logoCheckBox.isSelected()) {
      this.config.printLogo = 1;
    }
    this.config.logoOnRight = 0;
    if (this.rightAlignRadio.isSelected()) {
      this.config.logoOnRight = 1;
    }
    // Line spacing must pass Validador.esInt with a second argument of 1. Only then is it parsed
    // further down.
    if (!Validador.esInt(this.lineSpacingField.getText(), 1))
    {
      UtilI.showWarning(this, "Ingrese una cantidad correcta para interlineado.");
      return;
    }
    // isInvalidPair accepts two empty fields, and the next check rejects an empty first-line
    // field. In effect both fields are required. For example, "" and "" passes the pair check and
    // then stops at the warning below.
    if (isInvalidPair(this.firstLineField, this.verticalSpacingField, "Posición de 1a línea del Texto en Esquina"))
    {
      return;
    }
    if (this.firstLineField.getText().length() == 0)
    {
      UtilI.showWarning(this, "Debe indicar la posición de la primera línea del Texto en la Esquina.");
      return;
    }
    // Unlike the first-line position, paper size may be left entirely empty. getIntField then
    // stores 0 for both dimensions.
    if (isInvalidPair(this.paperWidthField, this.paperHeightField, "Porte"))
    {
      return;
    }
    // The offsets are optional. Empty text skips the range check, and getIntField later stores 0.
    // Otherwise X is checked against -150..150 and Y against -200..200.
    if (this.adjustXField.getText().length() != 0)
    {
      if (!Validador.esInt(this.adjustXField.getText(), -150, 150))
      {
        UtilI.showWarning(this, "Ingrese una cantidad correcta en el Ajuste +X.");
        return;
      }
    }
    if (this.adjustYField.getText().length() != 0)
    {
      if (!Validador.esInt(this.adjustYField.getText(), -200, 200))
      {
        UtilI.showWarning(this, "Ingrese una cantidad correcta en el Ajuste +Y.");
        return;
      }
    }
    this.config.landscape = 0;
    if (this.horizontalRadio.isSelected()) {
      this.config.landscape = 1;
    }
    // Starts from 0, the code loadForm maps to the top box. It is then overwritten by whichever
    // bottom radio is selected, so it stays 0 only when signerTopRadio is the selection.
    this.config.signerPosition = 0;
    if (this.signerAttRadio.isSelected())
      this.config.signerPosition = Units.SIGNER_BOTTOM_REGARDS;
    else if (this.signerFirmaRadio.isSelected())
      this.config.signerPosition = Units.SIGNER_BOTTOM_SIGNATURE;
    else if (this.signerAttFirmaRadio.isSelected())
      this.config.signerPosition = Units.SIGNER_BOTTOM_REGARDS_SIGNATURE;
    if (this.leftSideRadio.isSelected())
      this.config.signerOnLeft = 1;
    else {
      this.config.signerOnLeft = 0;
    }
    this.config.paperWidth = getIntField(this.paperWidthField);
    this.config.paperHeight = getIntField(this.paperHeightField);

    this.config.adjustX = getIntField(this.adjustXField);
    this.config.adjustY = getIntField(this.adjustYField);
    this.config.fontName = ("" + this.fontNameCombo.getSelectedItem());

    // The combo items are zero-padded text. parseInt reads "08" as 8, matching the padding
    // loadForm adds.
    this.config.fontSize = Integer.parseInt("" + this.fontSizeCombo.getSelectedItem());
    // The five spare fields are reset to 0 on every save, whatever was loaded.
    this.config.spareFifth = 0;
    this.config.spareFourth = 0;
    this.config.spareThird = 0;
    this.config.spareSecond = 0;
    this.config.spareFirst = 0;
    this.config.headerText = str;
    this.config.firstLineX = getIntField(this.firstLineField);
    this.config.firstLineY = getIntField(this.verticalSpacingField);

    this.config.lineSpacing = Integer.parseInt(this.lineSpacingField.getText());
    this.config.footerLine = this.singleLineField.getText();
    this.config.footerSingleLine = 0;
    if (this.singleLineRadio.isSelected()) {
      this.config.footerSingleLine = 1;
    }
    try
    {
      // A failed save shows the error and returns while the state is still 4, so the user can
      // correct it and press Guardar again. Only a successful save goes back to viewing.
      AppContext.DataAccess.saveCoverLetterPrintConfig(AppContext.Session, this.config);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }

    this.state = 2;
    updateControls();
  }

  // Both fields empty is accepted; otherwise both must hold positive integers.
  private boolean isInvalidPair(JTextField first, JTextField second, String description) {
    if ((first.getText().length() == 0) && (second.getText().length() == 0))
    {
      return false; }
    if ((Validador.esInt(first.getText(), 1)) && (Validador.esInt(second.getText(), 1)))
    {
      return false; }
    UtilI.showMessage(this, "Deben haber enteros positivos en " + description);

    return true;
  }

  /**
   * Inverse of setIntField: empty text reads as 0. Non-empty text is passed straight to
   * Integer.parseInt, so callers run the validation first.
   */
  private int getIntField(JTextField field)
  {
    return field.getText().length() == 0 ? 0 : Integer.parseInt(field.getText());
  }

  /**
   * Shows 0 as an empty field, so "not set" and 0 look the same on screen and in storage.
   */
  private void setIntField(JTextField field, int value)
  {
    if (value == 0)
      field.setText("");
    else
      field.setText("" + value);
  }

  /**
   * Only switches to editing. config and the fields are left alone until Guardar writes them or
   * Cancelar reloads them.
   */
  private void setEditMode(ActionEvent event)
  {
    this.state = 4;
    updateControls();
  }
}
