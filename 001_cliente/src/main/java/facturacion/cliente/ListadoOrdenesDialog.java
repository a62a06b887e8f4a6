/*
 * Lets the user view and change the stored print layout of the work-order list: text blocks, logo
 * placement, client fields, footer items, paper size and fonts. The constructor builds the Swing
 * controls and fills the font combos, then loadSettings fetches a WorkOrderConfig through
 * AppContext.CatalogService and copies each field into a control. The dialog is its own action and
 * item listener, and it routes clicks and toggles to small handlers that mostly recompute which
 * controls are enabled. Edits stay in the controls until saveSettings validates them, writes them
 * into the shared settings object and sends that object to the service; Cancelar reloads from the
 * service instead.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.WorkOrderConfig;
import reutil.TablaDoc;
import reutil.EtiqCont;
import reutil.VObtEtiqConts;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * One object holds both the widgets and the settings being edited, and the integer editMode
 * decides what the user can touch. Every control's state is set in updateEnabledState, so a new
 * control must be added there too, or it keeps Swing's default enabled state in view mode.
 */
public class ListadoOrdenesDialog extends JDialog implements ActionListener, ItemListener
{
/**
 * Mode flag read only by updateEnabledState. It is 1 until a load succeeds, with everything
 * disabled; 2 after a successful load or save, with only Modificar active; and 4 while editing,
 * set by enterEditMode. No other value is ever assigned.
 */
private int editMode = 1;
/**
 * The configuration being shown. It is null until the first successful load and replaced on each
 * reload. saveSettings and openItemsEditor edit it in place, so unsaved changes can sit in it
 * until the next reload.
 */
private WorkOrderConfig settings = null;
private javax.swing.JButton cancelButton;
private javax.swing.JButton defineButton;
private javax.swing.ButtonGroup alignGroup;
private javax.swing.ButtonGroup spareGroupOne;
private javax.swing.ButtonGroup modeGroup;
private javax.swing.ButtonGroup spareGroupTwo;
private javax.swing.JButton saveButton;
private javax.swing.JButton editButton;
private javax.swing.JComboBox gridCombo;
private javax.swing.JComboBox fontSizeCombo;
private javax.swing.JComboBox detailSizeCombo;
private javax.swing.JComboBox fontNameCombo;
private javax.swing.JCheckBox cityCheck;
private javax.swing.JCheckBox communeCheck;
private javax.swing.JCheckBox itemCodeCheck;
private javax.swing.JCheckBox itemNumberCheck;
private javax.swing.JCheckBox logoCheck;
private javax.swing.JCheckBox uppercaseCheck;
private javax.swing.JCheckBox addressCheck;
private javax.swing.JCheckBox faxCheck;
private javax.swing.JCheckBox phoneCheck;
private javax.swing.JCheckBox centerCheck;
private javax.swing.JCheckBox titleCheck;
private javax.swing.JLabel maxSizeLabel;
private javax.swing.JLabel clientDataLabel;
private javax.swing.JLabel orientationLabel;
private javax.swing.JLabel footerLine2Label;
private javax.swing.JLabel modalityLabel;
private javax.swing.JLabel singleLineHintLabel;
private javax.swing.JLabel fontTypeLabel;
private javax.swing.JLabel detailSizeLabel;
private javax.swing.JLabel printAreaLabel;
private javax.swing.JLabel printAreaNoteLabel;
private javax.swing.JLabel gridLabel;
private javax.swing.JLabel footerLine1Label;
private javax.swing.JLabel fontSizeLabel;
private javax.swing.JLabel spacingLabel;
private javax.swing.JLabel firstLineLabel;
private javax.swing.JLabel adjustLabel;
private javax.swing.JLabel paperSizeLabel;
private javax.swing.JPanel detailsPanel;
private javax.swing.JPanel footerPanel;
private javax.swing.JPanel footerItemsPanel;
private javax.swing.JPanel footerButtonPanel;
private javax.swing.JPanel buttonPanel;
private javax.swing.JPanel topTextPanel;
private javax.swing.JPanel generalPanel;
private javax.swing.JPanel leftTextPanel;
private javax.swing.JPanel defaultTextPanel;
private javax.swing.JPanel beforeDetailsPanel;
private javax.swing.JPanel contentPanel;
private javax.swing.JPanel afterDetailsPanel;
private javax.swing.JPanel topTextBorderPanel;
private javax.swing.JPanel clientDataPanel;
private javax.swing.JPanel stylePanel;
private javax.swing.JPanel pagePanel;
private javax.swing.JScrollPane footerItemsScroll;
private javax.swing.JScrollPane beforeDetailsScroll;
private javax.swing.JScrollPane afterDetailsScroll;
private javax.swing.JScrollPane topTextScroll;
private javax.swing.JScrollPane defaultTextScroll;
private javax.swing.JTabbedPane mainTabs;
private javax.swing.JTabbedPane detailTabs;
private javax.swing.ButtonGroup spareGroupThree;
private javax.swing.ButtonGroup orientationGroup;
private javax.swing.JRadioButton horizontalRadio;
private javax.swing.JRadioButton rightRadio;
private javax.swing.JRadioButton leftRadio;
private javax.swing.JRadioButton singleLineRadio;
private javax.swing.JRadioButton seriesRadio;
private javax.swing.JRadioButton verticalRadio;
private javax.swing.JTable itemsTable;
private javax.swing.JTextField adjustXField;
private javax.swing.JTextField adjustYField;
private javax.swing.JTextField logoMaxHeightField;
private javax.swing.JTextField logoMaxWidthField;
private javax.swing.JTextField lineSpacingField;
private javax.swing.JTextField paperWidthField;
private javax.swing.JTextField paperHeightField;
private javax.swing.JTextArea afterDetailsArea;
private javax.swing.JTextField singleLineField;
private javax.swing.JTextArea beforeDetailsArea;
private javax.swing.JTextArea defaultTextArea;
private javax.swing.JTextArea topTextArea;
private javax.swing.JTextField firstLineXField;
private javax.swing.JTextField firstLineYField;
private javax.swing.JTextField printAreaField;

/**
 * Order matters here. buildUi must run first because every later line touches its controls. The
 * font combos must be filled before loadSettings so setSelectedItem can find the stored name and
 * size; a non-editable JComboBox ignores values missing from its list and keeps its current
 * selection.
 */
public ListadoOrdenesDialog(JFrame parent, boolean modal)
{
	super(parent, modal);
	this.buildUi();
	this.fontNameCombo.addItem("Arial");
	this.fontNameCombo.addItem("Helvetica");
	this.fontNameCombo.addItem("MS Sans Serif");
	this.fontNameCombo.addItem("Tahoma");
	this.fontNameCombo.addItem("Times New Roman");
	// Sizes 8 to 24 are added as two-digit strings: 8 becomes "08", 12 stays "12". loadSettings
	// pads the stored size the same way so the strings match, and saveSettings turns the selection
	// back into an int with Integer.parseInt.
	for (int i = 8; i <= 24; i++)
	{
		String i_s = i + "";
		if (i < 10) {
			i_s = "0" + i_s;
		}
		this.fontSizeCombo.addItem(i_s);
	}
	this.loadSettings();
	// The window appears only after the controls hold the loaded values, or after a load error has
	// been reported.
	UtilI.showWindow(this);
}

/**
 * Copies a freshly fetched configuration into the controls and ends in view mode. On a service
 * exception the error is shown and editMode is left as it was. On first open the dialog therefore
 * stays fully disabled. When called from Cancelar it stays in editing mode with the current field
 * contents.
 */
private void loadSettings()
{
	try
	{
		this.settings = AppContext.CatalogService.loadWorkOrderListConfig(AppContext.Session);
	}
	catch (Exception ex)
	{
		UtilI.showError(this, ex);
		this.updateEnabledState();
		return;
	}
	// Text areas get their text through Util.toDisplayText, and saveSettings stores it back
	// through Util.formatear; these two calls are the read and write sides of each stored text
	// block.
	this.topTextArea.setText(Util.toDisplayText(this.settings.topText));
	// setFieldInt shows 0 as an empty field, and parseFieldInt reads an empty field back as 0, so
	// a zero coordinate makes a load-save round trip as a blank field.
	this.setFieldInt(this.firstLineXField, this.settings.firstLineX);
	this.setFieldInt(this.firstLineYField, this.settings.firstLineY);
	// Unlike the coordinates, spacing is shown as a plain number, so a stored 0 appears as "0".
	// saveSettings requires this field to pass Validador.esInt with argument 1 before it will
	// save.
	this.lineSpacingField.setText("" + this.settings.lineSpacing);
	// Each stored flag is an int, and only 1 checks the box; saveSettings writes back 0 or 1.
	// Selecting logoCheck also fires the item listener, which recomputes enabled state with the
	// current editMode.
	this.titleCheck.setSelected(this.settings.firstLineTitle == 1);
	this.centerCheck.setSelected(this.settings.centerLines == 1);
	this.logoCheck.setSelected(this.settings.printLogo == 1);
	// Left is selected first as the default because both buttons share alignGroup. Calling
	// setSelected(false) on rightRadio when logoRight is not 1 cannot deselect it within the
	// group. Without this line, a right choice left over from an edit before Cancelar would
	// remain.
	this.leftRadio.setSelected(true);
	this.rightRadio.setSelected(this.settings.logoRight == 1);
	this.setFieldInt(this.logoMaxWidthField, this.settings.logoMaxWidth);
	this.setFieldInt(this.logoMaxHeightField, this.settings.logoMaxHeight);
	this.beforeDetailsArea.setText(Util.toDisplayText(this.settings.textBeforeDetails));
	this.afterDetailsArea.setText(Util.toDisplayText(this.settings.textAfterDetails));
	this.defaultTextArea.setText(Util.toDisplayText(this.settings.textLeftOfTotals));
	// Padding matches the "08" to "11" entries built in buildUi. A stored 9 selects "09", while a
	// value outside 8 to 11 leaves the previous selection in place.
	if (this.settings.detailFontSize < 10)
	{
		this.detailSizeCombo.setSelectedItem("0" + this.settings.detailFontSize);
	}
	else
	{
		this.detailSizeCombo.setSelectedItem("" + this.settings.detailFontSize);
	}
	this.singleLineField.setText(this.settings.footerText);
	// Only 1 means single-line mode; any other value picks the series mode. Either selection fires
	// its toggle handler, which refreshes the Definir... button and the single-line field.
	if (this.settings.footerSingleLine == 1)
	{
		this.singleLineRadio.setSelected(true);
	}
	else
	{
		this.seriesRadio.setSelected(true);
	}
	this.addressCheck.setSelected(this.settings.showAddress == 1);
	this.communeCheck.setSelected(this.settings.showCommune == 1);
	this.cityCheck.setSelected(this.settings.showCity == 1);
	this.phoneCheck.setSelected(this.settings.showPhone == 1);
	this.faxCheck.setSelected(this.settings.showFax == 1);
	this.itemNumberCheck.setSelected(this.settings.showItemNumbers == 1);
	this.itemCodeCheck.setSelected(this.settings.showItemCodes == 1);
	// Selecting an orientation radio fires onHorizontalToggled or onVerticalToggled. Those
	// handlers swap the paper size fields and write 216 into one of them, so the paper width and
	// height must be set afterwards to overwrite whatever the swap left.
	if (this.settings.landscape == 1)
	{
		this.horizontalRadio.setSelected(true);
	}
	else
	{
		this.verticalRadio.setSelected(true);
	}
	// The print area is shown only when it differs from the paper height; saveSettings does the
	// reverse and stores the paper height when the field is blank. Height 279 with area 279 shows
	// an empty field, while area 140 shows "140".
	this.printAreaField.setText("");
	if (this.settings.paperHeight != this.settings.printAreaSize)
	{
		this.printAreaField.setText("" + this.settings.printAreaSize);
	}
	// Maps the stored style to combo positions: 0 to index 0, TablaDoc.ESTILORAYAS_SOLO1RAYA to
	// index 1, and any other value to index 2. saveSettings writes index 2 back as
	// TablaDoc.ESTILORAYAS_NINGUNARAYA, so any other stored value changes on the next save.
	if (this.settings.gridStyle == 0)
	{
		this.gridCombo.setSelectedIndex(0);
	}
	else if (this.settings.gridStyle == TablaDoc.ESTILORAYAS_SOLO1RAYA)
	{
		this.gridCombo.setSelectedIndex(1);
	}
	else
	{
		this.gridCombo.setSelectedIndex(2);
	}
	// Must come after the orientation radios above, which may already have rewritten these two
	// fields.
	this.paperWidthField.setText("" + this.settings.paperWidth);
	this.paperHeightField.setText("" + this.settings.paperHeight);
	this.setFieldInt(this.adjustXField, this.settings.adjustX);
	this.setFieldInt(this.adjustYField, this.settings.adjustY);
	// A stored name outside the five names added in the constructor leaves the combo's current
	// selection, and saveSettings then stores that selection.
	this.fontNameCombo.setSelectedItem(this.settings.fontName);
	if (this.settings.fontSize < 10)
	{
		this.fontSizeCombo.setSelectedItem("0" + this.settings.fontSize);
	}
	else
	{
		this.fontSizeCombo.setSelectedItem("" + this.settings.fontSize);
	}
	this.uppercaseCheck.setSelected(this.settings.uppercaseDetails == 1);
	// The footer table is refilled from settings.footerItems, and the mode then switches to view,
	// where Modificar is the only active button.
	this.fillItemsTable();
	this.editMode = 2;
	this.updateEnabledState();
}

/**
 * Rebuilds the two-column footer table from settings.footerItems, one row per EtiqCont holding its
 * etiqueta and contenido. The Informe and the column widths 35 and 65 are passed to
 * UtilI.fillTable. An empty vector gives a table with headers only.
 */
private void fillItemsTable()
{
	Informe rd = new Informe(new String[] {"Etiqueta", "Contenido"});
	for (EtiqCont i: (Vector<EtiqCont>) this.settings.footerItems)
	{
		Vector row = new Vector();
		row.add(i.etiqueta);
		row.add(i.contenido);
		rd.agregarFila(row);
	}
	int widths[] = new int[] {35, 65};
	UtilI.fillTable(this.itemsTable, widths, rd);
}

/**
 * Sets every control's enabled or editable state from editMode and the current radio and checkbox
 * choices. It is called after each mode change and from the item handlers. It only toggles these
 * flags, so it can run on every item event without changing any value.
 */
private void updateEnabledState()
{
	this.fontNameCombo.setEnabled(this.editMode == 4);
	this.fontSizeCombo.setEnabled(this.editMode == 4);
	this.uppercaseCheck.setEnabled(this.editMode == 4);
	this.topTextArea.setEditable(this.editMode == 4);
	this.firstLineXField.setEditable(this.editMode == 4);
	this.firstLineYField.setEditable(this.editMode == 4);
	this.lineSpacingField.setEditable(this.editMode == 4);
	this.titleCheck.setEnabled(this.editMode == 4);
	this.centerCheck.setEnabled(this.editMode == 4);
	this.logoCheck.setEnabled(this.editMode == 4);
	// Logo side and size controls need both edit mode and a checked logoCheck, which is why
	// toggling logoCheck runs this method again.
	this.rightRadio.setEnabled(this.logoCheck.isSelected() && this.editMode == 4);
	this.leftRadio.setEnabled(this.logoCheck.isSelected() && this.editMode == 4);
	this.logoMaxWidthField.setEditable(this.logoCheck.isSelected() && this.editMode == 4);
	this.logoMaxHeightField.setEditable(this.logoCheck.isSelected() && this.editMode == 4);
	this.addressCheck.setEnabled(this.editMode == 4);
	this.communeCheck.setEnabled(this.editMode == 4);
	this.cityCheck.setEnabled(this.editMode == 4);
	this.phoneCheck.setEnabled(this.editMode == 4);
	this.faxCheck.setEnabled(this.editMode == 4);
	this.beforeDetailsArea.setEditable(this.editMode == 4);
	this.afterDetailsArea.setEditable(this.editMode == 4);
	this.defaultTextArea.setEditable(this.editMode == 4);
	this.detailSizeCombo.setEnabled(this.editMode == 4);
	this.itemNumberCheck.setEnabled(this.editMode == 4);
	this.itemCodeCheck.setEnabled(this.editMode == 4);
	this.seriesRadio.setEnabled(this.editMode == 4);
	this.singleLineRadio.setEnabled(this.editMode == 4);
	// Only one footer input is active at a time: Definir... in series mode, and the text field in
	// single-line mode.
	this.defineButton.setEnabled(this.editMode == 4 && this.seriesRadio.isSelected());
	this.singleLineField.setEditable(this.editMode == 4 && this.singleLineRadio.isSelected());
	this.horizontalRadio.setEnabled(this.editMode == 4);
	this.verticalRadio.setEnabled(this.editMode == 4);
	this.printAreaField.setEditable(this.editMode == 4);
	this.gridCombo.setEnabled(this.editMode == 4);
	this.paperWidthField.setEditable(this.editMode == 4);
	this.paperHeightField.setEditable(this.editMode == 4);
	this.adjustXField.setEditable(this.editMode == 4);
	this.adjustYField.setEditable(this.editMode == 4);
	// Modificar is enabled only in view mode, and Guardar and Cancelar only while editing; in mode
	// 1 all three are off.
	this.editButton.setEnabled(this.editMode == 2);
	this.saveButton.setEnabled(this.editMode == 4);
	this.cancelButton.setEnabled(this.editMode == 4);
}

/**
 * Creates every control and places it at fixed pixel coordinates with the NetBeans AbsoluteLayout,
 * then puts the radio buttons in their groups. It registers this dialog as listener on the five
 * toggles and four buttons that actionPerformed and itemStateChanged dispatch on. A control added
 * here also needs a branch there and a line in updateEnabledState.
 */
private void buildUi()
{
        spareGroupOne = new javax.swing.ButtonGroup();
        orientationGroup = new javax.swing.ButtonGroup();
        spareGroupThree = new javax.swing.ButtonGroup();
        modeGroup = new javax.swing.ButtonGroup();
        spareGroupTwo = new javax.swing.ButtonGroup();
        alignGroup = new javax.swing.ButtonGroup();
        contentPanel = new javax.swing.JPanel();
        mainTabs = new javax.swing.JTabbedPane();
        topTextPanel = new javax.swing.JPanel();
        topTextBorderPanel = new javax.swing.JPanel();
        topTextScroll = new javax.swing.JScrollPane();
        topTextArea = new javax.swing.JTextArea();
        lineSpacingField = new javax.swing.JTextField();
        firstLineYField = new javax.swing.JTextField();
        firstLineLabel = new javax.swing.JLabel();
        spacingLabel = new javax.swing.JLabel();
        firstLineXField = new javax.swing.JTextField();
        fontSizeLabel = new javax.swing.JLabel();
        fontSizeCombo = new javax.swing.JComboBox<>();
        titleCheck = new javax.swing.JCheckBox();
        centerCheck = new javax.swing.JCheckBox();
        rightRadio = new javax.swing.JRadioButton();
        leftRadio = new javax.swing.JRadioButton();
        logoCheck = new javax.swing.JCheckBox();
        maxSizeLabel = new javax.swing.JLabel();
        logoMaxWidthField = new javax.swing.JTextField();
        logoMaxHeightField = new javax.swing.JTextField();
        detailsPanel = new javax.swing.JPanel();
        detailTabs = new javax.swing.JTabbedPane();
        beforeDetailsPanel = new javax.swing.JPanel();
        beforeDetailsScroll = new javax.swing.JScrollPane();
        beforeDetailsArea = new javax.swing.JTextArea();
        afterDetailsPanel = new javax.swing.JPanel();
        afterDetailsScroll = new javax.swing.JScrollPane();
        afterDetailsArea = new javax.swing.JTextArea();
        leftTextPanel = new javax.swing.JPanel();
        defaultTextPanel = new javax.swing.JPanel();
        defaultTextScroll = new javax.swing.JScrollPane();
        defaultTextArea = new javax.swing.JTextArea();
        uppercaseCheck = new javax.swing.JCheckBox();
        itemCodeCheck = new javax.swing.JCheckBox();
        itemNumberCheck = new javax.swing.JCheckBox();
        detailSizeLabel = new javax.swing.JLabel();
        detailSizeCombo = new javax.swing.JComboBox<>();
        clientDataPanel = new javax.swing.JPanel();
        clientDataLabel = new javax.swing.JLabel();
        addressCheck = new javax.swing.JCheckBox();
        communeCheck = new javax.swing.JCheckBox();
        cityCheck = new javax.swing.JCheckBox();
        phoneCheck = new javax.swing.JCheckBox();
        faxCheck = new javax.swing.JCheckBox();
        footerPanel = new javax.swing.JPanel();
        footerItemsPanel = new javax.swing.JPanel();
        footerItemsScroll = new javax.swing.JScrollPane();
        itemsTable = new javax.swing.JTable();
        footerButtonPanel = new javax.swing.JPanel();
        defineButton = new javax.swing.JButton();
        footerLine1Label = new javax.swing.JLabel();
        footerLine2Label = new javax.swing.JLabel();
        singleLineField = new javax.swing.JTextField();
        seriesRadio = new javax.swing.JRadioButton();
        singleLineRadio = new javax.swing.JRadioButton();
        modalityLabel = new javax.swing.JLabel();
        singleLineHintLabel = new javax.swing.JLabel();
        generalPanel = new javax.swing.JPanel();
        stylePanel = new javax.swing.JPanel();
        fontTypeLabel = new javax.swing.JLabel();
        fontNameCombo = new javax.swing.JComboBox<>();
        gridLabel = new javax.swing.JLabel();
        gridCombo = new javax.swing.JComboBox<>();
        pagePanel = new javax.swing.JPanel();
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
        printAreaNoteLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing the window disposes the dialog without saving anything.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Órdenes de Trabajo");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        topTextPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        topTextBorderPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Texto en parte superior del documento :"));
        topTextBorderPanel.setLayout(new java.awt.BorderLayout());

        topTextArea.setFont(new java.awt.Font("Courier", 0, 12));
        topTextArea.setLineWrap(true);
        topTextScroll.setViewportView(topTextArea);

        topTextBorderPanel.add(topTextScroll, java.awt.BorderLayout.CENTER);

        topTextPanel.add(topTextBorderPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 27, 549, 180));

        lineSpacingField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        topTextPanel.add(lineSpacingField, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 288, 54, -1));

        firstLineYField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        topTextPanel.add(firstLineYField, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 261, 54, -1));

        firstLineLabel.setText("Posición inicio 1a línea(en mm)");
        topTextPanel.add(firstLineLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 261, -1, -1));

        spacingLabel.setText("Distancia vertical entre línea y línea");
        topTextPanel.add(spacingLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 288, -1, -1));

        firstLineXField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        topTextPanel.add(firstLineXField, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 261, 54, -1));

        fontSizeLabel.setText("Tamaño de la letra");
        topTextPanel.add(fontSizeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 234, -1, -1));

        topTextPanel.add(fontSizeCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 234, 54, -1));

        titleCheck.setText("Primera línea es título (irá más grande y en negritas)");
        titleCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        titleCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        topTextPanel.add(titleCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 315, -1, -1));

        centerCheck.setText("Centrar las líneas del texto entre sí");
        centerCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        centerCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        topTextPanel.add(centerCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 342, -1, -1));

        alignGroup.add(leftRadio);
        leftRadio.setText("izquierdo");
        leftRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        leftRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        topTextPanel.add(leftRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 378, -1, -1));

        alignGroup.add(rightRadio);
        rightRadio.setText("derecho");
        rightRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rightRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        topTextPanel.add(rightRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 378, -1, -1));

        logoCheck.setText("Si hay logo, imprimirlo al costado:");
        logoCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        logoCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        logoCheck.addItemListener(this);
        topTextPanel.add(logoCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 378, -1, -1));

        maxSizeLabel.setText("en máximas dimensiones:");
        topTextPanel.add(maxSizeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 360, -1, -1));

        topTextPanel.add(logoMaxWidthField, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 378, 45, -1));

        topTextPanel.add(logoMaxHeightField, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 378, 45, -1));

        mainTabs.addTab("Texto Parte Superior", topTextPanel);

        detailsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        beforeDetailsPanel.setLayout(new java.awt.BorderLayout());

        beforeDetailsArea.setFont(new java.awt.Font("Courier", 0, 12));
        beforeDetailsArea.setLineWrap(true);
        beforeDetailsScroll.setViewportView(beforeDetailsArea);

        beforeDetailsPanel.add(beforeDetailsScroll, java.awt.BorderLayout.CENTER);

        detailTabs.addTab("ANTES de Detalles", beforeDetailsPanel);

        afterDetailsPanel.setLayout(new java.awt.BorderLayout());

        afterDetailsArea.setFont(new java.awt.Font("Courier", 0, 12));
        afterDetailsArea.setLineWrap(true);
        afterDetailsScroll.setViewportView(afterDetailsArea);

        afterDetailsPanel.add(afterDetailsScroll, java.awt.BorderLayout.CENTER);

        detailTabs.addTab("DESPUÉS de Detalles y Totales", afterDetailsPanel);

        leftTextPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        defaultTextPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Texto por defecto"));
        defaultTextPanel.setLayout(new java.awt.BorderLayout());

        defaultTextArea.setFont(new java.awt.Font("Courier", 0, 12));
        defaultTextArea.setLineWrap(true);
        defaultTextScroll.setViewportView(defaultTextArea);

        defaultTextPanel.add(defaultTextScroll, java.awt.BorderLayout.CENTER);

        leftTextPanel.add(defaultTextPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 9, 495, 171));

        detailTabs.addTab("A la IZQUIERDA de Totales", leftTextPanel);

        detailsPanel.add(detailTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, 504, 225));

        uppercaseCheck.setText("Imprimir los detalles en MAYÚSCULAS");
        detailsPanel.add(uppercaseCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 279, -1, -1));

        itemCodeCheck.setText("Mostrar columna con los CÓDIGOS de ÍTEMS");
        detailsPanel.add(itemCodeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 306, -1, -1));

        itemNumberCheck.setText("Mostrar columna con los NÚMEROS de ÍTEM");
        detailsPanel.add(itemNumberCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 333, -1, -1));

        detailSizeLabel.setText("Porte texto de detalles:");
        detailsPanel.add(detailSizeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(351, 279, -1, -1));

        // Fixed detail sizes; loadSettings pads stored values to match these strings, and
        // saveSettings parses them back to 8 through 11.
        detailSizeCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "08", "09", "10", "11" }));
        detailsPanel.add(detailSizeCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 279, -1, -1));

        mainTabs.addTab("Detalles y Totales", detailsPanel);

        clientDataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        clientDataLabel.setText("Indique si los siguientes datos del cliente se deben desplegar o no :");
        clientDataPanel.add(clientDataLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 108, -1, -1));

        addressCheck.setText("Dirección");
        clientDataPanel.add(addressCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 162, -1, -1));

        communeCheck.setText("Comuna");
        clientDataPanel.add(communeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 189, -1, -1));

        cityCheck.setText("Ciudad");
        clientDataPanel.add(cityCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 216, -1, -1));

        phoneCheck.setText("Fono");
        clientDataPanel.add(phoneCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 243, -1, -1));

        faxCheck.setText("Fax");
        clientDataPanel.add(faxCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 270, -1, -1));

        mainTabs.addTab("Datos Cliente", clientDataPanel);

        footerPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        footerItemsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Ítems al pié de página"));
        footerItemsPanel.setLayout(new java.awt.BorderLayout());

        // The model starts empty with the same headers; fillItemsTable replaces its contents once
        // settings are loaded.
        itemsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Etiqueta", "Contenido"
            }
        ));
        footerItemsScroll.setViewportView(itemsTable);

        footerItemsPanel.add(footerItemsScroll, java.awt.BorderLayout.CENTER);

        footerButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        defineButton.setText("Definir...");
        defineButton.addActionListener(this);
        footerButtonPanel.add(defineButton);

        footerItemsPanel.add(footerButtonPanel, java.awt.BorderLayout.SOUTH);

        footerPanel.add(footerItemsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 117, 369, 225));

        footerLine1Label.setText("Aquí puede ir información de su empresa, como por ej. fono, fax, etc.,");
        footerPanel.add(footerLine1Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        footerLine2Label.setText("para el caso que no desee usar para todo eso la parte superior del documento.");
        footerPanel.add(footerLine2Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

        footerPanel.add(singleLineField, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 378, 504, -1));

        modeGroup.add(seriesRadio);
        // Series mode is selected before its listener is registered two lines below, so no item
        // event fires during construction.
        seriesRadio.setSelected(true);
        seriesRadio.setText("Usar una serie de ítems");
        seriesRadio.addItemListener(this);
        footerPanel.add(seriesRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 72, -1, -1));

        modeGroup.add(singleLineRadio);
        singleLineRadio.setText("Usar una sola línea de texto");
        singleLineRadio.addItemListener(this);
        footerPanel.add(singleLineRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 72, -1, -1));

        modalityLabel.setText("Modalidad :");
        footerPanel.add(modalityLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        singleLineHintLabel.setForeground(new java.awt.Color(0, 0, 255));
        singleLineHintLabel.setText("Una sola línea de texto");
        footerPanel.add(singleLineHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 360, -1, -1));

        mainTabs.addTab("Pié de Página", footerPanel);

        generalPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        stylePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Estilo", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        stylePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        fontTypeLabel.setText("Tipo de Letra");
        stylePanel.add(fontTypeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        stylePanel.add(fontNameCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 27, 162, -1));

        gridLabel.setText("Cuadriculado");
        stylePanel.add(gridLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));

        // loadSettings and saveSettings both map grid styles by the position of these three
        // entries (0, 1 and 2), so their order must not change.
        gridCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "mucho", "poco", "muy poco" }));
        stylePanel.add(gridCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 54, 99, -1));

        generalPanel.add(stylePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 270, 324, 90));

        pagePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Hoja", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        pagePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        paperSizeLabel.setText("Porte (mm)");
        pagePanel.add(paperSizeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));

        paperWidthField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        pagePanel.add(paperWidthField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 90, 45, -1));

        paperHeightField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        pagePanel.add(paperHeightField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 90, 45, -1));

        adjustLabel.setText("Ajuste X, Y");
        pagePanel.add(adjustLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 144, -1, -1));

        adjustXField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        pagePanel.add(adjustXField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 144, 45, -1));

        adjustYField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        pagePanel.add(adjustYField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 144, 45, -1));

        // Both orientation radios notify this dialog, and its handlers swap the width and height
        // fields on each change.
        orientationGroup.add(horizontalRadio);
        horizontalRadio.setText("Horizontal");
        horizontalRadio.addItemListener(this);
        pagePanel.add(horizontalRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 54, -1, -1));

        orientationGroup.add(verticalRadio);
        verticalRadio.setText("Vertical");
        verticalRadio.addItemListener(this);
        pagePanel.add(verticalRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 54, -1, -1));

        orientationLabel.setText("Imprimir en Orientación :");
        pagePanel.add(orientationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        printAreaLabel.setText("Porte área impresión(*)");
        pagePanel.add(printAreaLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 117, -1, -1));

        printAreaField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        pagePanel.add(printAreaField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 117, 45, -1));

        generalPanel.add(pagePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 36, 243, 180));

        printAreaNoteLabel.setText("(*) Porte área de impresión es opcional y es para que la impresión ocupe por ejemplo, media hoja.");
        generalPanel.add(printAreaNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 225, -1, -1));

        mainTabs.addTab("General", generalPanel);

        contentPanel.add(mainTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 567, 441));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        editButton.setText("Modificar");
        editButton.addActionListener(this);
        buttonPanel.add(editButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        contentPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 459, 405, -1));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 585, 495));

        pack();
    }

/**
 * Dispatches the four buttons by comparing the event source with each field; events from any other
 * source are ignored.
 */
@Override
public void actionPerformed(ActionEvent e)
{
	if (e.getSource() == this.defineButton)
	{
		this.openItemsEditor(e);
	}
	else if (e.getSource() == this.editButton)
	{
		this.enterEditMode(e);
	}
	else if (e.getSource() == this.saveButton)
	{
		this.saveSettings(e);
	}
	else if (e.getSource() == this.cancelButton)
	{
		this.reloadSettings(e);
	}
}

/**
 * Dispatches the five toggles. A click on a grouped radio fires a DESELECTED event on the old
 * button and a SELECTED event on the new one, so the radio handlers check their own button's
 * state.
 */
@Override
public void itemStateChanged(ItemEvent e)
{
        if (e.getSource() == this.logoCheck)
        {
        	this.onLogoToggled(e);
        }
        else if (e.getSource() == this.seriesRadio)
        {
        	this.onSeriesToggled(e);
        }
        else if (e.getSource() == this.singleLineRadio)
        {
        	this.onSingleLineToggled(e);
        }
        else if (e.getSource() == this.horizontalRadio)
        {
        	this.onHorizontalToggled(e);
        }
        else if (e.getSource() == this.verticalRadio)
        {
        	this.onVerticalToggled(e);
        }
}

/**
 * Runs on both check and uncheck, so the logo side and size controls follow the box.
 */
private void onLogoToggled(ItemEvent e)
{
	this.updateEnabledState();
}

/**
 * Acts only when this button becomes selected. The deselection event that reaches this handler
 * when single-line mode is chosen is ignored, because onSingleLineToggled already does the
 * refresh.
 */
private void onSeriesToggled(ItemEvent e)
{
	if (this.seriesRadio.isSelected())
	{
		this.updateEnabledState();
	}
}

/**
 * Mirror of onSeriesToggled for the single-line button.
 */
private void onSingleLineToggled(ItemEvent e)
{
	if (this.singleLineRadio.isSelected())
	{
		this.updateEnabledState();
	}
}

/**
 * On switching to vertical, the old width moves to the height field and the width becomes 216:
 * width 279 and height 216 turn into width 216 and height 279. The isSelected check stops this
 * button's deselection event from swapping a second time. The state refresh still runs for both
 * events.
 */
private void onVerticalToggled(ItemEvent e)
{
        if (this.verticalRadio.isSelected())
        {
                String temp = this.paperWidthField.getText();
                this.paperWidthField.setText("216");
                this.paperHeightField.setText(temp);
        }
        this.updateEnabledState();
}

/**
 * Mirror of onVerticalToggled: the old height becomes the width and the height becomes 216, so
 * width 216 and height 279 turn into width 279 and height 216.
 */
private void onHorizontalToggled(ItemEvent e)
{
        if (this.horizontalRadio.isSelected())
        {
                String temp = this.paperHeightField.getText();
                this.paperHeightField.setText("216");
                this.paperWidthField.setText(temp);
        }
        this.updateEnabledState();
}

/**
 * Opens the modal VObtEtiqConts editor on the current footer items. A null result means nothing
 * changes; otherwise the returned items replace settings.footerItems and the table is redrawn. The
 * new items reach the service only when Guardar succeeds, and Cancelar discards them by reloading.
 */
private void openItemsEditor(ActionEvent e)
{
	VObtEtiqConts itemsEditor = new VObtEtiqConts(this, true, this.settings.footerItems);
	if (itemsEditor.get() == null)
	{
		return;
	}
	this.settings.footerItems = itemsEditor.get();
	this.fillItemsTable();
}

/**
 * Cancelar discards every edit, including footer items changed through Definir..., by fetching the
 * configuration again; on success it returns to view mode.
 */
private void reloadSettings(ActionEvent e)
{
	this.loadSettings();
}

/**
 * Validates the form, copies it into settings and saves through the service. Any failed check
 * shows a message and returns, leaving the dialog in edit mode. The flags, logo sizes and detail
 * font size are written to settings before the later checks run. An early return therefore leaves
 * those values changed in the in-memory object until Cancelar reloads it. After a successful save
 * the mode goes back to view.
 */
private void saveSettings(ActionEvent e)
{
	// Runs before any control is read.
	UtilI.commitEdits(this);
	// The text blocks are converted here but assigned to settings only after every check has
	// passed.
	String topText = Util.formatear(this.topTextArea.getText());
	this.settings.firstLineTitle = 0;
	if (this.titleCheck.isSelected())
	{
		this.settings.firstLineTitle = 1;
	}
	this.settings.centerLines = 0;
	if (this.centerCheck.isSelected())
	{
		this.settings.centerLines = 1;
	}
	this.settings.printLogo = 0;
	if (this.logoCheck.isSelected())
	{
		this.settings.printLogo = 1;
	}
	this.settings.logoRight = 0;
	if (this.rightRadio.isSelected())
	{
		this.settings.logoRight = 1;
	}
	// Logo sizes are checked and stored only when the logo is printed; otherwise both are reset to
	// 0, which loadSettings shows as blank fields.
	if (this.settings.printLogo == 1)
	{
		if (this.checkPositivePair(this.logoMaxWidthField, this.logoMaxHeightField, "Espacio máximo reservado para el logo"))
		{
			return;
		}
		this.settings.logoMaxWidth = this.parseFieldInt(this.logoMaxWidthField);
		this.settings.logoMaxHeight = this.parseFieldInt(this.logoMaxHeightField);
	}
	else
	{
		this.settings.logoMaxWidth = this.settings.logoMaxHeight = 0;
	}
	String beforeDetailsText = Util.formatear(this.beforeDetailsArea.getText());
	String afterDetailsText = Util.formatear(this.afterDetailsArea.getText());
	String defaultCellText = Util.formatear(this.defaultTextArea.getText());
	// The combo holds only "08" to "11", so this always parses to a value from 8 through 11.
	int detailFontSize = Integer.parseInt(this.detailSizeCombo.getSelectedItem() + "");
	this.settings.detailFontSize = detailFontSize;
	if (!Validador.esInt(this.lineSpacingField.getText(), 1))
	{
		UtilI.showWarning(this, "Ingrese una cantidad correcta para interlineado.");
		return;
	}
	// Two blank fields pass checkPositivePair, so the blank-X test that follows is what makes the
	// first-line position mandatory.
	if (this.checkPositivePair(this.firstLineXField, this.firstLineYField, "Posición de 1a línea del Texto en Esquina"))
	{
		return;
	}
	if (this.firstLineXField.getText().length() == 0)
	{
		UtilI.showWarning(this, "Debe indicar la posición de la primera línea del Texto en la Esquina.");
		return;
	}
	// The paper size may be left blank in both fields, in which case 0 is stored for each.
	if (this.checkPositivePair(this.paperWidthField, this.paperHeightField, "Porte"))
	{
		return;
	}
	// Passing the same field twice turns the pair check into a single-field check: blank is
	// allowed, and any other text must pass Validador.esInt with argument 1.
	if (this.checkPositivePair(this.printAreaField, this.printAreaField, "Porte área impresión"))
	{
		return;
	}
	// Blank adjustments are allowed and stored as 0. A filled X is checked with Validador.esInt
	// against -150 and 150, and a filled Y against -200 and 200.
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
	this.settings.landscape = 0;
	if (this.horizontalRadio.isSelected())
	{
		this.settings.landscape = 1;
	}
	this.settings.paperWidth = this.parseFieldInt(this.paperWidthField);
	this.settings.paperHeight = this.parseFieldInt(this.paperHeightField);
	this.settings.adjustX = this.parseFieldInt(this.adjustXField);
	this.settings.adjustY = this.parseFieldInt(this.adjustYField);
	// A blank print area falls back to the paper height parsed just above, so these lines must
	// stay in this order; loadSettings later hides the field again when the two values match.
	this.settings.printAreaSize = (this.printAreaField.getText().length() != 0) ? this.parseFieldInt(this.printAreaField) : this.settings.paperHeight;
	// Index 0, 1 and 2 map to 0, TablaDoc.ESTILORAYAS_SOLO1RAYA and
	// TablaDoc.ESTILORAYAS_NINGUNARAYA, mirroring the mapping in loadSettings.
	if (this.gridCombo.getSelectedIndex() == 0)
	{
		this.settings.gridStyle = 0;
	}
	else if (this.gridCombo.getSelectedIndex() == 1)
	{
		this.settings.gridStyle = TablaDoc.ESTILORAYAS_SOLO1RAYA;
	}
	else
	{
		this.settings.gridStyle = TablaDoc.ESTILORAYAS_NINGUNARAYA;
	}
	// Concatenating with "" turns the selected combo entry into its string; the size string is
	// then parsed, so "09" becomes 9.
	this.settings.fontName = this.fontNameCombo.getSelectedItem() + "";
	this.settings.fontSize = Integer.parseInt(this.fontSizeCombo.getSelectedItem() + "");
	this.settings.uppercaseDetails = 0;
	if (this.uppercaseCheck.isSelected())
	{
		this.settings.uppercaseDetails = 1;
	}
	// All five client flags are reset to 0 first, and each checked box then sets its own flag to
	// 1.
	this.settings.showAddress = this.settings.showCommune = this.settings.showCity = this.settings.showPhone = this.settings.showFax = 0;
	if (this.addressCheck.isSelected())
	{
		this.settings.showAddress = 1;
	}
	if (this.communeCheck.isSelected())
	{
		this.settings.showCommune = 1;
	}
	if (this.cityCheck.isSelected())
	{
		this.settings.showCity = 1;
	}
	if (this.phoneCheck.isSelected())
	{
		this.settings.showPhone = 1;
	}
	if (this.faxCheck.isSelected())
	{
		this.settings.showFax = 1;
	}
	this.settings.topText = topText;
	this.settings.firstLineX = this.parseFieldInt(this.firstLineXField);
	this.settings.firstLineY = this.parseFieldInt(this.firstLineYField);
	// The spacing text already passed Validador.esInt above, which is why it goes straight to
	// Integer.parseInt here.
	this.settings.lineSpacing = Integer.parseInt(this.lineSpacingField.getText());
	this.settings.textAfterDetails = afterDetailsText;
	this.settings.textBeforeDetails = beforeDetailsText;
	this.settings.textLeftOfTotals = defaultCellText;
	this.settings.showItemCodes = 0;
	if (this.itemCodeCheck.isSelected())
	{
		this.settings.showItemCodes = 1;
	}
	this.settings.showItemNumbers = 0;
	if (this.itemNumberCheck.isSelected())
	{
		this.settings.showItemNumbers = 1;
	}
	// The single-line text is stored whichever mode is chosen, so switching to series mode keeps
	// it for later.
	this.settings.footerText = this.singleLineField.getText();
	this.settings.footerSingleLine = 0;
	if (this.singleLineRadio.isSelected())
	{
		this.settings.footerSingleLine = 1;
	}
	// On a service failure the error is shown and the dialog stays in edit mode with all values
	// still in the controls, so Guardar can be pressed again.
	try
	{
		AppContext.CatalogService.saveWorkOrderListConfig(AppContext.Session, this.settings);
	}
	catch (Exception ex)
	{
		UtilI.showError(this, ex);
		return;
	}
	this.editMode = 2;
	this.updateEnabledState();
}

/**
 * Returns true when the caller must abort. Two blank fields count as valid and return false.
 * Otherwise both texts go through Validador.esInt with argument 1, and a failure shows an error
 * naming nameOfFields. With "10" and "", the empty text goes through that check as well.
 */
private boolean checkPositivePair(JTextField f1, JTextField f2, String nameOfFields)
{
	if (f1.getText().length() == 0 && f2.getText().length() == 0)
	{
		return false;
	}
	if (!Validador.esInt(f1.getText(), 1) || !Validador.esInt(f2.getText(), 1))
	{
		UtilI.showError(this, "Deben haber enteros positivos en " + nameOfFields);
		return true;
	}
	return false;
}

/**
 * Inverse of setFieldInt: blank becomes 0, and any other text goes straight to Integer.parseInt.
 * Every call in saveSettings follows a validation of that field.
 */
private int parseFieldInt(JTextField f)
{
	if (f.getText().length() == 0)
	{
		return 0;
	}
	return Integer.parseInt(f.getText());
}

/**
 * Zero is shown as an empty field so that parseFieldInt reads it back as 0; any other value,
 * negative adjustments included, is shown as its number.
 */
private void setFieldInt(JTextField f, int value)
{
	if (value == 0)
	{
		f.setText("");
	}
	else
	{
		f.setText(value + "");
	}
}

/**
 * Editing only unlocks the controls; settings is not touched until Guardar succeeds or a footer
 * edit through Definir... replaces its items.
 */
private void enterEditMode(ActionEvent e)
{
	this.editMode = 4;
	this.updateEnabledState();
}
}
